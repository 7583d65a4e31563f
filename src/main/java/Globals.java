/**
 * Interface constant impl is one GameController, created when Globals initializes and shared by
 * implementers.
 */
public interface Globals
{
	ScriptRunner impl = new GameController();
}
