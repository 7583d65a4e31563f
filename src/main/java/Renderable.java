/**
 * Marker interface that adds no members to GameContext.
 */
public interface Renderable extends GameContext
{
}
