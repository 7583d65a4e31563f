/**
 * Adds no members; implementers reach the shared impl through Globals.
 */
public interface GameContext extends Globals
{
}
