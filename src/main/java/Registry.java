/**
 * Exposes one shared GameCanvas instance as the GameView service constant.
 */
public interface Registry {
   GameView service = new GameCanvas();
}
