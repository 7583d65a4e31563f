package unnamed;

public class Session implements Entity {

	// particle engine
	public static final ParticleSystem engine = new ParticleSystem(3);

	// reset all particles for a fresh level
	public static void restart() {
		engine.reset();
	}

	public static void save() {
		// update engine and board per frame
		engine.update();
		BoardRenderer.updateBob(engine.tick);
	}

	// draws board, particles and the optional message box overlay
	public static void conclude(boolean won, int timer, int frameTicks, int target) {
		// The board is drawn first so that particles and the message box land on top of it.
		BoardRenderer.drawBoard(engine.tick);
		engine.render();

		if (won) {
			MessageBox.render(0, 0);
		}

		AbstractLevelScreen.setSoundEnabled(false);

		AudioOutput.drawFraction(Board.score, target, 33);
	}
}
