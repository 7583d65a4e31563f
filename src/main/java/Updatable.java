/**
 * Declares no members of its own and only extends GameContext.
 */
public interface Updatable extends GameContext {
}
