/*
 * Runs the stone puzzle screen. It loads the stone sprites into shared static fields, starts the
 * level through Levels, and forwards pointer input to Levels until the level has ended. On every
 * update it advances the level, renderer and effects. On transition updates it shows a message
 * once 67% of the time has passed, and another when the level ends, chosen by whether the puzzle
 * was solved. After play, fillTable writes the results rows.
 */
package unnamed;

// Puzzle screen where stones are dragged onto the board.
public class GameScreen4 extends AbstractLevelScreen implements EffectsBase, DataLoader {

	public static Picture[] tileImages;
	public static Picture[] bgImages;
	public static Picture decoImage;
	public static BitGrid frameImage;

	public static final int[] spriteIds = {
			52, 53, 54, 55, 56, 57, 58, 59, 60, 61,
			62, 63, 64, 65, 66, 67, 68, 69, 70, 71,
			72, 73, 74, 75
	};
	/**
	 * Assigned in the static block at the end of the class, from the length of spriteIds.
	 */
	public static final int spriteCount;

	public GameScreen4() {
		super(2, 4, 20);
	}

	/**
	 * Raises the stored best to pendingTotal when it is higher, so the best row never shows less
	 * than the current total. It fills four rows of label, value and format cell, then returns
	 * that row count.
	 */
	protected int fillTable(String[][] rows) {
		if (AbstractLevelScreen.pendingTotal > getBest()) {
			setBest(AbstractLevelScreen.pendingTotal);
		}
		rows[0][0] = TextTable.getString((short) 62);
		rows[0][1] = Integer.toString(AbstractLevelScreen.pendingTotal);
		rows[0][2] = "{i1}{s4}{i0}";
		rows[1][0] = TextTable.getString((short) 66);
		rows[1][1] = Integer.toString(getBest());
		rows[1][2] = "{i1}{s4}{i0}";
		rows[2][0] = TextTable.getString((short) 61);
		rows[2][1] = Integer.toString(Levels.moveCount);
		rows[3][0] = TextTable.getString((short) 60);
		rows[3][1] = formatScore(Levels.elapsedTicks);
		rows[3][2] = TextTable.getString((short) 17);
		return 4;
	}

	/**
	 * Clearing the flag lets the 67% time message appear again.
	 */
	public void tick() {
		bonusShown = false;
	}

	protected int getLevelCount() {
		return 0;
	}

	/**
	 * loadImages must come before Levels.startLevel, because loadLevel reads bgImages and
	 * decoImage.
	 */
	public void onLoad() {
		SceneRenderer.reset();
		loadImages();
		Levels.startLevel(level);
		Effects.initialize();
	}

	public static void fillBackground(BackgroundLayerData layer) {
		// Layers with any other name are left unchanged.
		if ("background".equals(layer.name)) {
			layer.setTiles(AbstractLevelScreen.rangeSet(100, 100));
		}
	}
	public static void drawDecos(ImageData image) {
		String name = image.name;
		if ("stonesbgimages".equals(name)) {
			image.mapSpan(256, 103, 104);
		} else if ("bg-decos1".equals(name) || "bg-decos2".equals(name)) {
			image.mapSingle(100, 101);
			image.mapSingle(100, 102);

		}
	}

	public DataBlock createData(String typeName, String name) {
		return DataTypeFactory.newDataByType(typeName, name);
	}

	/**
	 * Dispatches on the block's runtime type; blocks of any other type are ignored.
	 */
	public void registerData(DataBlock block) {
		if (block instanceof BackgroundLayerData) {
			fillBackground((BackgroundLayerData) block);
		} else if (block instanceof ImageData) {
			GameScreen4.drawDecos((ImageData) block);
		}
	}

	public void onEnter() {
		Effects.clearEffects();
		Levels.unloadLevel();
		unloadImages();
	}

	public void onUnload() {
		SceneRenderer.centerView();
	}

	public void handleEvent(int type, int x, int y) {
		// Input is dropped once the level has ended. timedOut is set on a solve as well as on a
		// timeout.
		if (!Levels.timedOut) {
			Levels.onPointer(type, x, y);
		}
	}

	public void onStateChange(boolean transition) {
		Levels.updateLevel();
		SceneRenderer.tick();
		Effects.updateEffects();
		if (transition) {
			// Multiplying before dividing keeps the precision. For example, maxTicks 60000 gives a
			// threshold of 40200.
			if (!bonusShown && Levels.elapsedTicks >= Levels.maxTicks * 67 / 100) {
				bonusShown = true;
				MessageBox.showId((short)146);
			}
			// The level has ended; puzzleSolved separates a solve from a plain timeout.
			if (Levels.timedOut) {
				if (Levels.puzzleSolved) {
					this.resetScore();
					this.showMessageById(true, (short)139, 4000);
				} else {
					this.showMessageById(false, (short)145, 4000);
				}
			}
		}

		ParticlePool.removeExpired(2);
	}

	public void resetScore() {
	}

	public void onFinish(boolean transition) {
		SceneRenderer.render(transition);
	}


	public void loadImages() {
		ByteBuffer bank = AbstractLevelScreen.assets;

		tileImages = new Picture[spriteCount];
		for (int i = 0; i < spriteCount; i++) {
			tileImages[i] = Picture.load(bank, spriteIds[i]);
		}

		// The frame sprite becomes a bit mask rather than a picture.
		frameImage = Picture.load(bank, 51).toMaskExact(-1);
		GameScreen4.bgImages = new Picture[2];
		GameScreen4.bgImages[0] = Picture.load(bank, 23);
		GameScreen4.bgImages[1] = Picture.load(bank, 24);
		GameScreen4.decoImage = Picture.load(bank, 25);
	}


	/**
	 * Dropping the references lets the pictures be collected when the level is left.
	 */
	public void unloadImages() {
		tileImages = null;
		frameImage = null;
		bgImages   = null;
		decoImage  = null;
	}

	/**
	 * Set when the time message is shown and cleared by tick.
	 */
	private boolean bonusShown;

	static {
		// spriteIds is declared earlier, so its initializer has already run here; with 24 ids,
		// spriteCount is 24.
		int n = GameScreen4.spriteIds.length;
		spriteCount = n;
	}

}
