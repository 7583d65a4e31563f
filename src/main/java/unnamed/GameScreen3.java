/*
 * Runs a level on the hex board: tick loads Board from the level values, restarts the Session
 * particles, binds renderer and touch input to the new grid, lays out the board, then spawns the
 * starting pieces. onStateChange advances Board by the level timer, checks the outcome and updates
 * the particles on every call.
 */
package unnamed;

public class GameScreen3 extends AbstractLevelScreen implements Entity {

	public int target; // score target to reach for win
	private boolean warned;

	public GameScreen3() {
		super(0, 17, 20);
	}

	public void tick() {
		Board.init(values, baseIndex());
		Session.restart();
		BoardRenderer.init(Board.engine, Board.cells);
		Board.update();
		TouchController.setGame(Board.engine);

		target = valueAt(1);

		// valueAt(0) is scaled by 1000, so 90 becomes 90000.
		frameTicks = 1000 * valueAt(0);

		Board.spawnPending();
		// Resolving after the spawn flags any starting clusters already large enough to clear.
		Board.resolve();
	}

	public void onLoad() {
		// no extra preparation needed
	}

	public int getLevelCount() {
		return target;
	}

	// fill the result table
	protected int fillTable(String[][] table) {
		if (pendingTotal > getBest()) {
			setBest(pendingTotal);
		}

		table[0][0] = TextTable.getString((short)62);
		table[0][1] = Integer.toString(pendingTotal);
		table[0][2] = "{i1}{s4}{i0}";

		table[1][0] = TextTable.getString((short)66);
		table[1][1] = Integer.toString(getBest());
		table[1][2] = "{i1}{s4}{i0}";

		table[2][0] = TextTable.getString((short)60);
		table[2][1] = formatOrDefault(timer, "--");
		table[2][2] = TextTable.getString((short)17);

		return 3;
	}

	public void onUnload() {}

	public void handleEvent(int event, int x, int y) {
		TouchController.onPointer(event, x, y);
	}

	public void onStateChange(boolean enter) {
		if (enter) {
			TouchController.updateAnim();
			Board.tick(timer);

			boolean won = Board.score >= target;

			// The alert is tested first, so clearing a type 4 cell shows message 143 even when the
			// target is reached.
			if (Board.alerted) {
				showMessageById(false, (short)143, 4000);
			} else if (won) {
				showMessageById(true, (short)139, 4000);
			}
		}

		int remaining = target - Board.score;
		if (!warned && remaining <= 10) {
			MessageBox.show(TextTable.getString((short)140));
			warned = true;
		}

		Session.save();
	}

	public void onFinish(boolean won) {
		Session.conclude(won, timer, frameTicks, target);
	}
}
