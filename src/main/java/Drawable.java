/**
 * Declares no members beyond those inherited from GameContext.
 */
public interface Drawable extends GameContext {
}
