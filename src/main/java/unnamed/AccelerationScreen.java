/*
 * Runs one level of the tilt-steered stage by reading a 13-int config row, scaling the play area
 * to the screen and passing setup to Stage2. Each state change turns the player toward the tilt
 * angle and advances Stage2 and the scene. It then decides win, loss or timeout from Stage2's
 * progress and the inherited timer. When GameData.hintsOn is false, touch drags steer instead, and
 * the result table reports score, best, progress and the winning time.
 */
package unnamed;

/**
 * Screen for the tilt-steered stage. Level config has 13 ints per level.
 */
public class AccelerationScreen extends AbstractLevelScreen implements StageHooks {

	/** Whether hint message 146 has been shown. */
	private boolean bonusShown;

	/** Timer value captured on win, shown in the result table. */
	private int savedCount;

	/** Time limit in ms, from config entry [2]. */
	public static int levelDuration;

	/** Level data; 13 ints per level. */
	public static int[] levelData;

	public AccelerationScreen() {
		super(4, 1, 20);
	}

	/**
	 * Resets the per-run flags and reloads levelData; startLevel reads that array, so it must be
	 * loaded before a level starts.
	 */
	public void tick() {
		loadValues();
		bonusShown = false;
		savedCount = 0;
		levelData = ResourceLoader.getAltIntTable(4);
	}

	public void onLoad() {
		if (GameScreen2.isAccelerometerOn())
			AccelInput.setFeature("acceleration", true);
		startLevel(level);
	}

	public void onUnload() {
	}

	public void onStateChange(boolean checkResult) {
		// Read tilt and apply to player direction
		if (GameScreen2.isAccelerometerOn() && GameData.hintsOn) {
			float tiltAngleDeg = TiltInput.readTiltAngle();
			// -999 is treated as no reading, and the heading changes only while the player's
			// canRest allows it.
			if (tiltAngleDeg != -999.0F && Stage2.player.canRest())
				Stage2.player.turnTo(tiltAngleDeg);
		}

		Stage2.updateStage();
		GameScene.tick();

		if (checkResult) {
			// With GameData.skipIntro set, both the time limit and the full/dead checks are
			// skipped; only the hint can still appear.
			if (GameData.skipIntro || timer < levelDuration) {
				if (!GameData.skipIntro && (Stage2.isFull() || Stage2.isDead())) {
					if (GameScreen2.isAccelerometerOn())
						AccelInput.setFeature("acceleration", false);

					if (Stage2.isDead()) {
						showMessageById(false, (short) 144, 4000);
					} else {
						savedCount = timer;
						showMessageById(true, (short) 139, 4000);
					}
					// Setting idleTimer past 700 sends flushCombo into its payout branch, so a
					// running combo above 5 is paid before the level ends; comboCount 8 adds a
					// bonus of 3.
					Stage2.idleTimer = 701;
					Stage2.flushCombo();
				} else if (!bonusShown && timer >= (levelDuration * 67) / 100) {
					bonusShown = true;
					MessageBox.showId((short) 146);
				}
			} else {
				if (GameScreen2.isAccelerometerOn())
					AccelInput.setFeature("acceleration", false);

				showMessageById(false, (short) 145, 4000);
				Stage2.idleTimer = 701;
				Stage2.flushCombo();
			}
		}
	}

	public void showMessageById(boolean won, short textId, int duration) {
		Stage2.player.alive = false;
		// Marks the player dead, which stops updateStage's player-box collisions; a loss also
		// locks input so herd parts stop adding progress.
		Stage2.inputLocked = !won;
		super.showMessageById(won, textId, duration);
	}

	/** Renders the scene and, if supported, the tilt angle and acceleration values. */
	public void onFinish(boolean renderFlag) {
		GameScene.render(renderFlag);
		AbstractLevelScreen.setSoundEnabled(true);

		// Debug overlay in font 6 starting at y 30: rounded tilt angle, then X, Y and Z
		// acceleration, each one font height lower.
		if (GraphicsContext.supportsTransform()) {
			int lineH = GraphicsContext.getFontHeight(6);
			int y = 30;
			int angleInt = FloatMath.roundToInt(TiltInput.readTiltAngle());
			GraphicsContext.drawString(6, new StringBuffer().append("").append(angleInt).toString(), 0, y);
			GraphicsContext.drawString(6, new StringBuffer().append("X:").append(AccelInput.getAccel(0)).toString(), 0,
					y + lineH);
			GraphicsContext.drawString(6, new StringBuffer().append("Y:").append(AccelInput.getAccel(1)).toString(), 0,
					y + lineH * 2);
			GraphicsContext.drawString(6, new StringBuffer().append("Z:").append(AccelInput.getAccel(2)).toString(), 0,
					y + lineH * 3);
		}
	}

	/** Events 64 and 67: rotate player toward the drag point. */
	public void handleEvent(int id, int x, int y) {
		if (!GameData.hintsOn) {
			if (Stage2.player.canRest() && (id == 64 || id == 67)) {
				int dx = AccelInput.getDragX() - GameScene.playerToScreen(0);
				int dy = AccelInput.getDragY() - GameScene.playerToScreen(1);

				// Turns only when the drag point is at least 20 pixels from the player on screen
				// (20 squared is 400), toward atan2 of the offset in degrees.
				if (dx * dx + dy * dy >= 400)
					Stage2.player.turnTo(FloatMath.toDegrees(FloatMath.atan2(dy, dx)));
			}
		}
	}

	protected int getLevelCount() {
		return Stage2.maxProgress;
	}

	protected String getTitle() {
		String[] titleArgs = { Integer.toString(Stage2.maxProgress), Integer.toString(Stage2.maxTime),
				Integer.toString(levelDuration / 1000) };
		return TextTable.formatWithArgs(TextTable.menuStrings[id], titleArgs);
	}

	protected int fillTable(String[][] table) {
		int score = MathUtil.max(0, AbstractLevelScreen.pendingTotal);
		if (score > getBest())
			setBest(score);

		table[0][0] = TextTable.getString((short) 62);
		table[0][1] = Integer.toString(score);
		table[0][2] = "{i1}{s4}{i0}";

		table[1][0] = TextTable.getString((short) 66);
		table[1][1] = Integer.toString(getBest());
		table[1][2] = "{i1}{s4}{i0}";

		table[2][0] = TextTable.getString((short) 63);
		table[2][1] = new StringBuffer().append(Stage2.getLevel()).append("/").append(Stage2.maxProgress).toString();

		table[3][0] = TextTable.getString((short) 60);
		table[3][1] = formatOrDefault(savedCount, "--");
		table[3][2] = TextTable.getString((short) 17);

		return 4;
	}

	public void startLevel(int level) {
		int[] cfg = levelData;
		int b = level * 13;

		// Scale the screen up so its area is at least cfg[1] * 1000
		float scale = FloatMath.max(1.0F, FloatMath.sqrt(cfg[b + 1] * 1000.0F
				/ (GraphicsContext.getWidth() * GraphicsContext.getHeight2())));
		// Example: cfg[1] 200 on a 240 by 320 area gives sqrt(200000 / 76800), about 1.61, so w
		// 387 and h 516; larger screens keep scale 1.
		int w = FloatMath.roundToInt(scale * GraphicsContext.getWidth());
		int h = FloatMath.roundToInt(scale * GraphicsContext.getHeight2());

		int targetCount = cfg[b + 5];
		float arraySize = MathUtil.clamp(cfg[b + 4], 20, 250) * 0.01F;
		int timeLimit = MathUtil.max(targetCount * 10, cfg[b + 3]);

		// Ceiling division turns the unit total into tens: 95 becomes 10, which startStage stores
		// as maxTime 100 and uses as the herd size to reach, with 95 passed as the part count.
		Stage2.startStage(w, h, targetCount, arraySize,
				(timeLimit + 10 - 1) / 10, timeLimit, cfg[b + 12],
				cfg[b + 6], cfg[b + 7], cfg[b + 9], cfg[b + 10]);

		levelDuration = cfg[b + 2] * 1000;
		GameScene.initScene();
	}

	public static int getConfigValue() {
		return GameScreen2.state.getTimer();
	}

	public void onKey(int keyCode) {
		if (keyCode == 3)
			Stage2.addProgress(MathUtil.max(10, Stage2.maxProgress / 3));
		else
			super.onKey(keyCode);
	}
}
