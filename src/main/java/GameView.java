/*
 * Declares a game view: owning game, MIDP Canvas, refresh and size.
 */
import javax.microedition.lcdui.Canvas;

public interface GameView
{
    public abstract void setGame(GameMidlet game);
    public abstract Canvas getCanvas();
    public abstract void refresh();
    public abstract int getWidth();
    public abstract int getHeight();
}
