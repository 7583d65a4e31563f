/**
 * Marker type: a GameContext that declares no members of its own.
 */
public interface GameObject extends GameContext {
}
