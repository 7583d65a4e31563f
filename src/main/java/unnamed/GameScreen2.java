package unnamed;

public class GameScreen2 extends BaseCanvas implements GameEventListener {
	public static AbstractLevelScreen state;
	public static int tickCounter;
	public static final int[] itemIds = { 1, 3, 6, 24, 5, 4, 27, 28, 2, 15 };
	public static int[] itemCodes = { 554, 0, 627, 0, 556, 0 };
	public static MarkupRenderer renderer = new MarkupRenderer();
	private int[] viewport = new int[4];
	private int[] pointerPos = new int[2];
	private TextFlow drawer = new TextFlow();
	public static int menuY;
	public static boolean busy;
	public static boolean demoMode;
	public static GameScreen2 instance;
	public static boolean cheatsEnabled;
	public static int gameTypeMask;
	public static boolean accelerometerEnabled;
	public static int accumulatedA;
	public static int accumulatedB;

	public GameScreen2() {
		instance = this;
		// Five bits, one per game type 0..4, all enabled at first.
		gameTypeMask = 31;
		String disabled = (String) GameUtils.getProperty("disable_game_types");
		if (disabled != null) {
			String types = "raftp";
			for (int i = 0; i < disabled.length(); ++i) {
				int type = types.indexOf(disabled.charAt(i));
				// the first game type cannot be disabled
				if (type != -1 && type != 0) {
					// Clears the bit for each listed letter; e.g. "ap" clears bits 1 and 4,
					// turning 31 into 13. Unknown letters and repeats change nothing.
					gameTypeMask &= ~(1 << type);
				}
			}
		}
		accelerometerEnabled = true;
		if ("true".equals(GameUtils.getProperty("disable_accelerometer"))) {
			accelerometerEnabled = false;
		}
		GameSave.hintsOn = isAccelerometerOn();
		GameUtils.showScreen(1);
	}

	public int handleCommand(final int stateId, final int param, final int arg) {
		if (stateId == 11) {
			return 0;
		}
		int result = 0;
		// Every state except 11 loads 10 and 7 first, and 11, 6 and 8 after the switch.
		this.beginLoading();
		this.loadResource(10);
		this.loadResource(7);

		switch (stateId) {
		case 0: {
			ScreenDrawer.init();
			GameScreen2.renderer.setItemIds(GameScreen2.itemIds);
			GameScreen2.renderer.setItemCodes(GameScreen2.itemCodes);
			AudioOutput.load();

			// Save data and tables load only when arg is 0.
			if (arg == 0) {
				DirectionTable.init();
				GameSave.load();
				AudioTrack.setEnabled(GameSave.musicOn);
			}
			GameScreen2.demoMode = TextDecoder.decode(3).equals("0");
			GameScreen2.cheatsEnabled = (GameUtils.getProperty("cheats") != null);
			if (GameScreen2.accelerometerEnabled) {
				// Probes support by switching the feature on and then straight off; unsupported
				// devices end with the accelerometer flag false.
				GameScreen2.accelerometerEnabled = AccelInput.setFeature("acceleration", true);
				if (GameScreen2.accelerometerEnabled) {
					AccelInput.setFeature("acceleration", false);
				}
			}
			// Hints stay off whenever no accelerometer is available.
			if (!GameScreen2.accelerometerEnabled) {
				GameSave.hintsOn = GameScreen2.accelerometerEnabled;
			}
			// Returns early, so state 0 never loads the trailing resources 11, 6 and 8.
			return 0;
		}
		case 4: {
			this.loadResource(9);
			EffectPlayer.load();
			break;
		}
		case 5: {
			this.loadResource(9);
			break;
		}
		case 20: {
			this.loadResource(12);
			LevelLoader.load(arg);
			break;
		}
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 29:
		case 32:
		case 33: {
			if (stateId == 26) {
				// Needs state set, since its rank picks the resource.
				this.loadResource(GameScreen2.state.getRank());
				AudioTrack.play(0);
			} else {
				this.loadResource(12);
			}
			break;
		}
		case 34: {
			AudioTrack.play(2);
			this.loadResource(12);
			MenuScreen.load(stateId, param, arg, ((AbstractLevelScreen) GameScreen2.state).count);
			break;
		}
		case 35: {
			this.loadResource(GameScreen2.state.getRank());
			AudioTrack.play(3 + GameScreen2.state.id);
			// arg 10 goes straight back to state 10; otherwise a positive phase picks the next
			// level, a return to state 3 or a restart.
			if (arg == 10) {
				BaseCanvas.returnToState(10);
			} else if (GameScreen2.state.phase > 0) {
				if (GameSave.hasLevel()) {
					nextLevel(GameScreen2.state.phase);
				} else if (GameScreen2.state.phase == 3) {
					BaseCanvas.returnToState(GameScreen2.state.phase);
				} else {
					restartLevel();
				}
			}
			// Returns 1 only while the level state is still active.
			if (GameScreen2.state.active) {
				result = 1;
			}
			break;
		}
		default:
			break;
		}
		this.loadResource(11);
		this.loadResource(6);
		this.loadResource(8);
		return result;
	}

	public void onPause(final int stateId, final int param) {
		if (stateId == 35) {
			GameScreen2.state.pause();
		}
	}

	public void onEnterState(final int stateId) {
		LayoutState.reset();
		ScreenDrawer.beginMenu();
		GameScreen2.busy = true;
		switch (stateId) {
		case 0: {
			// Switching to 5 and then pushing 4 leaves 4 on top of 5, so leaving 4 shows 5
			// underneath.
			GameScreen2.menuY = GraphicsContext.computeLayout(GraphicsContext.getWidth(), GraphicsContext.getHeight(), true);
			BaseCanvas.switchState(5);
			BaseCanvas.pushState(4);
			break;
		}
		case 4: {
			EffectPlayer.start();
			AudioTrack.play(1);
			break;
		}
		case 5: {
			this.drawer.clear();
			this.drawer.setFont(23);
			this.drawer.setAnchor(32768);
			GameScreen2.renderer.format(this.drawer, TextTable.get((short) 194));
			this.drawer.setWidth(GraphicsContext.getWidth() * 95 / 100, false);
			break;
		}
		case 11: {
			// Phase 7 counts as finished: the continue key gets a different label and shows even
			// without a saved level.
			final boolean finished = GameScreen2.state.phase == 7;

			if (finished || (GameSave.hasLevel() && !GameSave.isLastStage())) {
				ScreenDrawer.addSoftKey(39, 1, 566);
				if (finished) {
					ScreenDrawer.addSoftKey(32, 0, 564);
				} else {
					ScreenDrawer.addSoftKey(32, 0, 567);
				}
			}
			// The set is finished before the save below so the saved data includes it.
			if (GameSave.hasLevel() && GameSave.isLastStage() && GameScreen2.state.phase == 3) {
				GameSave.finishSet();
			}
			GameSave.save();
			ScreenDrawer.finishSoftKeys();
			break;
		}
		case 12: {
			ScreenDrawer.clearMenu();
			break;
		}
		case 14: {
			ScreenDrawer.clearMenu();
			ScreenDrawer.addSoftKey(32, 1, 563);
			ScreenDrawer.addSoftKey(36, 0, 567);
			break;
		}
		case 20: {
			AudioTrack.play(2);
			// State is cleared here and must be set again through startLevel before state 35 uses
			// it.
			GameScreen2.state = null;
			LevelLoader.enter();
			break;
		}
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 29:
		case 32:
		case 33: {
			this.buildMenu(stateId);
			break;
		}
		case 30: {
			ScreenDrawer.clearMenu();
			if (!ScreenDrawer.hasBorder) {
			}
			break;
		}
		case 34: {
			MenuScreen.enter();
			break;
		}
		case 35: {
			GameScreen2.state.enter();
			break;
		}
		default:
			break;
		}
		// State 34 leaves the menu open after entering.
		if (stateId != 34) {
			ScreenDrawer.endMenu();
		}
	}

	public void onExitState(final int stateId) {
		switch (stateId) {
		case 4: {
			EffectPlayer.stop();
			break;
		}
		case 5: {
			AudioTrack.play(0);
			break;
		}
		case 20: {
			AudioOutput.release();
			break;
		}
		case 34: {
			// Leaving 34 drops the level state; later use of state needs setState first.
			GameScreen2.state = null;
			break;
		}
		case 35: {
			GameScreen2.state.exit();
			break;
		}
		default:
			break;
		}
	}

	public void onSystemEvent(final int stateId, final int param, final int event) {
		switch (event) {
		case 18: {
			AudioTrack.setEnabled(GameSave.musicOn);
			break;
		}
		// Event 19 mutes audio and, during play, opens the pause menu; event 18 restores audio
		// from the saved music setting.
		case 19: {
			AudioTrack.setEnabled(false);
			if (stateId == 35) {
				BaseCanvas.pushState(26);
			}
			break;
		}
		default:
			break;
		}
	}

	public void onResume(final int stateId, final int param) {
		switch (stateId) {
		case 35: {
			GameScreen2.state.resume();
			break;
		}
		default:
			break;
		}
	}

	public void onSensorInput(final int stateId, final int sensorX, final int sensorY, final int sensorZ, final int direction) {
		TiltInput.onSensor(sensorX, sensorY, sensorZ, direction);
		GameScreen2.accumulatedA += DirectionDelta.deltaX(direction);
		GameScreen2.accumulatedB += DirectionDelta.deltaY(direction);
	}

	private void handleMenuAction(final int stateId, final int action) {
		// actions 256..275 start a stage of the current game type directly
		if (action >= 256 && action < 276) {
			if (stateId == 34) {
				MenuScreen.close();
			}
			// Action 256 starts stage 0, action 275 stage 19.
			startLevel(GameSave.unlockedLevel, action - 256);
			return;
		}
		// actions tagged with 0x1000000 carry a text id in the low 24 bits
		if ((action & 0xFF000000) != 0x1000000) {
			switch (action) {
			case 32: {
				BaseCanvas.popState();
				break;
			}
			case 33: {
				GameScreen2.state.finish(1);
				BaseCanvas.popState();
				break;
			}
			case 34: {
				GameSave.save();
				GameUtils.requestQuit();
				break;
			}
			case 36: {
				// Pops the current state, returns to 10, then pops once more; this order decides
				// which state ends up on top.
				GameSave.clearProgress();
				BaseCanvas.popState();
				BaseCanvas.returnToState(10);
				BaseCanvas.popState();
				break;
			}
			case 37: {
				BaseCanvas.pushState(26);
				break;
			}
			case 39: {
				BaseCanvas.returnToState(10);
				break;
			}
			case 64: {
				BaseCanvas.pushState(22);
				break;
			}
			case 65: {
				StageController.chooseOption(true);
				break;
			}
			case 66: {
				StageController.chooseOption(false);
				break;
			}
			case 68: {
				StageController.chooseAlternative(true);
				break;
			}
			case 65538: {
				// Works only with cheats on; the view offset is set only when the loader is not
				// prepared yet.
				if (GameScreen2.cheatsEnabled) {
					if (!LevelLoader.isPrepared()) {
						GameSave.viewOffset[0] = 0.5f;
						GameSave.viewOffset[1] = 0.5f;
						LevelLoader.prepare();
					}
					GameSave.loaded = true;
					BaseCanvas.popState();
					BaseCanvas.returnToState(10);
				}
				break;
			}
			case 65544: {
				BaseCanvas.pushState(23);
				break;
			}
			case 65552:
			case 65553:
			case 65554:
			case 65555:
			case 65556: {
				GameSave.resetSelection();
				// 65552..65556 map to game types 0..4.
				GameSave.unlockedLevel = action - 65552;
				setState(GameSave.unlockedLevel);
				BaseCanvas.pushState(34);
				break;
			}
			case 65568:
			case 65569:
			case 65570:
			case 65571:
			case 65572:
			case 65573: {
				// 65568..65573 map to text entries 0..5; entry 0 is the general one, each type
				// follows at its index plus one.
				final int index = action - 65568;
				ScreenDrawer.showDialog(TextTable.getEntry(index, 0), TextTable.getEntry(index, 1), ScreenDrawer.FONT_SMALL, 32, true);
				BaseCanvas.pushState(30);
				break;
			}
			case 65585:
			case 65586:
			case 65587:
			case 65588:
			case 65589: {
				// Each type owns three hudStrings entries: 65585 reads 0..2, 65589 reads 12..14.
				showMessage(TextTable.hudStrings, (action - 65585) * 3, 3, ScreenDrawer.FONT_SMALL);
				BaseCanvas.pushState(30);
				break;
			}
			case 65601: {
				// The menu is rebuilt inside begin and end so the toggled label shows at once.
				GameSave.fastMode = !GameSave.fastMode;
				ScreenDrawer.beginMenu();
				buildMenu(stateId);
				ScreenDrawer.endMenu();
				break;
			}
			default:
				break;
			}
		} else {
			switch (action & 0xFFFFFF) {
			case 0: {
				BaseCanvas.popState();
				BaseCanvas.returnToState(10);
				break;
			}
			case 2: {
				BaseCanvas.pushState(24);
				break;
			}
			case 5: {
				openMoreGames();
				break;
			}
			case 10: {
				if (stateId == 22) {
					BaseCanvas.pushState(29);
					break;
				}
				// Offset by one to skip the general entry 0, matching the 65568 list.
				final int index = state.id + 1;
				ScreenDrawer.showDialog(TextTable.getEntry(index, 0), TextTable.getEntry(index, 1), ScreenDrawer.FONT_SMALL, 32, true);
				BaseCanvas.pushState(30);
				break;
			}
			case 13: {
				BaseCanvas.popState();
				break;
			}
			case 239:
			// Both ids toggle; the label shown reflects the current value, 240 when on and 239
			// when off.
			case 240: {
				setVibrationEnabled(!GameSave.hintsOn);
				ScreenDrawer.beginMenu();
				buildMenu(stateId);
				ScreenDrawer.endMenu();
				break;
			}
			case 246:
			case 247: {
				setSoundEnabled(!GameSave.musicOn);
				ScreenDrawer.beginMenu();
				buildMenu(stateId);
				ScreenDrawer.endMenu();
				break;
			}
			case 248: {
				ScreenDrawer.showDialog(TextTable.get((short) 248), TextTable.get((short) 241), ScreenDrawer.FONT_SMALL, 32, false);
				BaseCanvas.pushState(14);
				break;
			}
			case 249: {
				BaseCanvas.pushState(33);
				break;
			}
			case 250: {
				if (stateId == 26) {
					// Same three-entry layout as the 65585 actions.
					showMessage(TextTable.hudStrings, state.id * 3, 3, ScreenDrawer.FONT_SMALL);
					BaseCanvas.pushState(30);
					break;
				}
				BaseCanvas.pushState(32);
				break;
			}
			case 65544: {
				BaseCanvas.pushState(23);
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * texts[offset] is the title; entries offset+1 up to offset+count-1 form the body, joined by
	 * the "{n12}" markup. count must be at least 2.
	 */
	public static void showMessage(final short[] texts, final int offset, final int count, final Rectangular area) {
		final StringBuffer sb = new StringBuffer();
		sb.append(TextTable.get(texts[offset + 1]));
		for (int i = 2; i < count; ++i) {
			sb.append("{n12}");
			sb.append(TextTable.get(texts[offset + i]));
		}
		ScreenDrawer.showDialog(TextTable.get(texts[offset]), sb.toString(), area, 32, true);
	}

	/**
	 * An unknown type leaves state unchanged.
	 */
	public static void setState(final int type) {
		switch (type) {
		case 0: {
			GameScreen2.state = new GameScreen3();
			break;
		}
		case 1: {
			GameScreen2.state = new LevelScreen();
			break;
		}
		case 2: {
			GameScreen2.state = new GameScreen4();
			break;
		}
		case 3: {
			GameScreen2.state = new GardenScene();
			break;
		}
		case 4: {
			GameScreen2.state = new AccelerationScreen();
			break;
		}
		default:
			break;
		}
	}

	public void onInput(final int stateId, final int param, final int key, final int x, final int y) {
		this.pointerPos[0] = x;
		this.pointerPos[1] = y;
		// Key 66 only records the pointer position.
		if (key == 66) {
			return;
		}
		// A hit on the menu page takes precedence over the state's own input handling.
		final int action = ScreenDrawer.flushPage.hitTest(key, x, y);
		if (action > 0) {
			this.handleMenuAction(stateId, action);
			return;
		}
		switch (stateId) {
		case 4: {
			if (key == 64) {
				BaseCanvas.switchState(5);
			}
			break;
		}
		case 5: {
			if (key == 64) {
				BaseCanvas.switchState(20);
			}
			break;
		}
		case 20: {
			LevelLoader.handleInput(key, x, y);
			break;
		}
		case 35: {
			if (GameScreen2.state.acceptsInput()) {
				GameScreen2.state.handleInput(key, x, y);
			}
			break;
		}
		default:
			break;
		}
	}

	public void onUpdate(final int stateId) {
		// Adds 20 per update; state 5 moves on after 4000 of state time.
		GameScreen2.tickCounter += 20;
		switch (stateId) {
		case 4: {
			EffectPlayer.update();
			break;
		}
		case 5: {
			if (BaseCanvas.getStateTime() > 4000) {
				BaseCanvas.switchState(20);
			}
			break;
		}
		case 20: {
			LevelLoader.update();
			break;
		}
		case 34: {
			MenuScreen.update();
			break;
		}
		case 35: {
			GameScreen2.state.update();
			break;
		}
		default:
			break;
		}
		ScreenDrawer.flushPage.update();
		LayoutState.update();
		ParticlePool.update(4);
	}

	public void onPaint(final int stateId, final boolean redraw) {
		this.beginPaint();
		this.renderLayer(0, redraw, true);
		this.endPaint();
	}

	// paints the state stack from the given layer upwards
	private void renderLayer(final int layer, final boolean redraw, final boolean topLevel) {
		switch (BaseCanvas.getStateAt(layer)) {
		case 0: {
			return;
		}
		case 4: {
			EffectPlayer.paint();
			break;
		}
		case 5: {
			GraphicsContext.fillBackground(0);
			GraphicsUtil.beginFrame();
			GraphicsUtil.getViewport(this.viewport);
			Geometry.drawCentered(482, this.viewport, 32768, 32768);
			final int x = Geometry.align(GraphicsContext.getWidth(), this.drawer.getWidth(), 32768);
			final int y = Geometry.align(GraphicsContext.getHeight(), this.drawer.getHeight(), 55705);
			this.drawer.setPosition(x, y);
			break;
		}
		// Overlay states paint the next stacked layer with topLevel false, so only the outermost
		// call draws flushPage; paintOverlay runs once for each layer visited.
		case 11: {
			this.renderLayer(layer + 1, redraw, false);
			break;
		}
		case 12:
		case 14:
		case 30: {
			this.renderLayer(layer + 1, redraw, false);
			break;
		}
		case 20: {
			LevelLoader.paint(!topLevel);
			break;
		}
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 29:
		case 32:
		case 33: {
			this.renderLayer(layer + 1, redraw, false);
			break;
		}
		case 34: {
			this.renderLayer(layer + 1, redraw, false);
			break;
		}
		case 35: {
			GameScreen2.state.paint(topLevel);
			break;
		}
		default:
			break;
		}
		if (topLevel) {
			ScreenDrawer.flushPage.draw(0, 0);
		}
		TiltInput.paintOverlay();
	}

	public void drawElement(final int stateId, final int element, int x, final int y) {
		switch (stateId) {
		case 20: {
			if (element >= 4096 && element < 4146) {
				StageController.drawElement(element, x, y);
				break;
			}
			if (element == 4352) {
				final int fontHeight = GraphicsContext.getFontHeight(29);
				int textY = y + Geometry.align(61, fontHeight, 43690);
				int bonusTurns = 0;
				// Turns start moving into the counter 1600 after the stage step, one more every
				// 400, capped at delta; e.g. elapsed 2500 gives time 900 and 3 bonus turns.
				final int time = StageController.elapsed - 1600;
				if (time >= 0) {
					bonusTurns = time / 400 + 1;
					if (bonusTurns > StageController.delta) {
						bonusTurns = StageController.delta;
					} else {
						// bounce the counter while turns are being added
						int bounce = time % 400;
						if (bounce > 200) {
							bounce = 400 - bounce;
						}
						textY -= fontHeight * bounce / 400 / 4;
					}
				}
				final String text = Integer.toString(GameSave.turns + bonusTurns);
				final int textWidth = GraphicsContext.stringWidth(29, text);
				// Centres an 81-wide image, a 10 gap and the text as one block; the text then
				// starts 91 right of the image.
				x = GraphicsContext.getWidth() - 81 - textWidth - 10 >> 1;
				GraphicsContext.drawImage(642, x, y);
				x += 91;
				GraphicsContext.drawString(29, text, x, textY);
				break;
			}
			if (element == 4608) {
				final int delta = StageController.delta;
				// Centres delta icons 24 wide with 3 between; e.g. delta 4 takes 4 * 24 + 3 * 3 =
				// 105.
				x = GraphicsContext.getWidth() - delta * 24 - (delta - 1) * 3 >> 1;
				// Icons left in the row shrink as turns move into the counter, keeping row plus
				// counter consistent with delta.
				final int visible = MathUtil.limit(delta - MathUtil.divide(StageController.elapsed - 1600, 400) - 1, delta);
				for (int i = 0; i < visible; ++i) {
					GraphicsContext.drawImage(641, x, y);
					x += 27;
				}
			}
			break;
		}
		default:
			break;
		}
		switch (element) {
		case 4: {
			AudioOutput.drawLeftIcon(x, y);
			break;
		}
		case 5: {
			AudioOutput.drawRightIcon(x, y);
			break;
		}
		case 6: {
			// The image flips every 512 ticks, about every 26 updates at 20 per update.
			GraphicsContext.drawImage((GameScreen2.tickCounter >> 9) % 2 == 0 ? 640 : 641, x, y);
			break;
		}
		default:
			break;
		}
	}

	public void drawLoading(final int stateId, final int progress, final int total) {
		this.beginPaint();
		GraphicsContext.fillBackground(0);
		GraphicsUtil.beginFrame();
		if (stateId == 0) {
			return;
		}
		this.viewport[2] = 160;
		this.viewport[3] = 4;
		ViewportMapper.fit(this.viewport, GraphicsContext.getWidth(), GraphicsContext.getHeight(), 4096, 4096);
		// total must be nonzero; e.g. progress 3 of 4 over a 160-wide bar splits 120 past its left
		// edge.
		final int split = this.viewport[0] + progress * this.viewport[2] / total;
		GraphicsContext.setClip(0, 0, split, GraphicsContext.getHeight());
		AudioOutput.drawImageIn(this.viewport, 520);
		GraphicsContext.setClip(split, 0, GraphicsContext.getWidth() - split, GraphicsContext.getHeight());
		AudioOutput.drawImageIn(this.viewport, 517);
		GraphicsUtil.endFrame();
		// The sprite marks the split only while loading is under way.
		if (progress > 0 && progress < total) {
			GraphicsUtil.drawSprite(523, null, split, 0, 0, 4096);
		}
		if (ResourceLoader.isLoaded(4, 6)) {
			GraphicsUtil.drawLabel(6, TextTable.get((short) 6), null, 0, -20, 4096, 4096);
		}
		this.endPaint();
	}

	public static void setSoundEnabled(final boolean enabled) {
		GameSave.musicOn = enabled;
		GameSave.save();
		AudioTrack.setEnabled(GameSave.musicOn);
	}

	public static void setVibrationEnabled(final boolean enabled) {
		GameSave.hintsOn = enabled;
		GameSave.save();
	}

	public static void applyItem(final Unit3 item) {
		GameSave.selectLevel(item);
	}

	/**
	 * Starts the saved level as a side effect when one is available.
	 */
	public static boolean hasSelection() {
		final Unit3 currentLevel = GameSave.currentLevel();
		final int currentStageId = GameSave.currentStageId();
		if (currentStageId != -1) {
			startLevel(currentLevel.getTier(), currentStageId);
			return true;
		}
		return false;
	}

	public static void nextLevel(final int phase) {
		// Phase 3 moves to the next slot before the stage is looked up; stage id -1 means none
		// remains, so play returns to state 10.
		if (phase == 3) {
			final int levelSlot = GameSave.levelSlot + 1;
			GameSave.levelSlot = levelSlot;
		}
		final int currentStageId = GameSave.currentStageId();
		if (currentStageId != -1) {
			startLevel(GameSave.unlockedLevel, currentStageId);
		} else {
			BaseCanvas.returnToState(10);
		}
	}

	public static void restartLevel() {
		startLevel(GameSave.unlockedLevel, GameSave.bonus);
	}

	/**
	 * The type and stage are saved before the state is built, so a restart can rebuild the same
	 * level.
	 */
	public static void startLevel(final int type, final int stage) {
		GameSave.unlockedLevel = type;
		GameSave.bonus = stage;
		setState(type);
		state.setStage(stage);
		state.start();
		// Pushes 35 only when not already in play, so restarting never stacks a second play state.
		if (BaseCanvas.getCurrentState() != 35) {
			BaseCanvas.pushState(35);
		}
		GameSave.save();
	}

	private static void openMoreGames() {
		GameUtils.openUrl((String) GameUtils.getProperty("more_games_url"));
	}

	private void buildMenu(final int stateId) {
		int enabledTypes = countEnabledTypes();
		switch (stateId) {
		case 22: {
			ScreenDrawer.setTitle((short) 138);
			ScreenDrawer.addButton((short) 249, 571);
			ScreenDrawer.addButton((short) 10, 569);
			ScreenDrawer.addButton((short) 250, 569);
			ScreenDrawer.addButton((short) 2, 573);
			if ("on".equals(GameUtils.getProperty("more_games_status"))) {
				ScreenDrawer.addButton((short) 5, 570);
			}
			if (GameScreen2.cheatsEnabled) {
				ScreenDrawer.addDebugButton(65544, "Debug");
			}
			ScreenDrawer.addSoftKey(32, 1, 563);
			// States 22 and 26 add their own soft key and return before the list relayout and
			// scroller reset.
			return;
		}
		case 23: {
			ScreenDrawer.setListTitle((short) -1, true);
			// Row count includes the cheat row so the list knows its full length.
			final int rows = enabledTypes + 0 + (GameScreen2.cheatsEnabled ? 1 : 0);
			if (isGameTypeEnabled(0)) {
				ScreenDrawer.addListItem(65552, (short) 219, rows);
			}
			if (isGameTypeEnabled(1)) {
				ScreenDrawer.addListItem(65553, (short) 222, rows);
			}
			if (isGameTypeEnabled(2)) {
				ScreenDrawer.addListItem(65554, (short) 218, rows);
			}
			if (isGameTypeEnabled(3)) {
				ScreenDrawer.addListItem(65555, (short) 221, rows);
			}
			if (isGameTypeEnabled(4)) {
				ScreenDrawer.addListItem(65556, (short) 220, rows);
			}
			if (GameScreen2.cheatsEnabled) {
				ScreenDrawer.addDebugListItem(65538, "Unlock All", rows);
			}
			break;
		}
		case 24: {
			ScreenDrawer.setListTitle((short) 1, true);
			final int rows = 1 + (SoundSupport.isAvailable() ? 1 : 0) + (isAccelerometerOn() ? 1 : 0);
			ScreenDrawer.addOptionItem((short) 248, rows);
			if (SoundSupport.isAvailable()) {
				ScreenDrawer.addOptionItem(GameSave.musicOn ? (short) 246 : (short) 247, rows);
			}
			if (isAccelerometerOn()) {
				ScreenDrawer.addOptionItem(GameSave.hintsOn ? (short) 240 : (short) 239, rows);
			}
			break;
		}
		case 26: {
			ScreenDrawer.setPanelTitle((short) 4);
			ScreenDrawer.addButton((short) 13, 571);
			if (SoundSupport.isAvailable()) {
				ScreenDrawer.addButton(GameSave.musicOn ? (short) 246 : (short) 247, 573);
			}
			if (isAccelerometerOn() && state.id == 4) {
				ScreenDrawer.addButton(GameSave.hintsOn ? (short) 240 : (short) 239, 573);
			}
			ScreenDrawer.addButton((short) 10, 569);
			ScreenDrawer.addButton((short) 0, 572);
			if (GameScreen2.cheatsEnabled) {
				ScreenDrawer.addDebugButton(33, "Win");
			}
			ScreenDrawer.addSoftKey(32, 1, 563);
			return;
		}
		case 29: {
			ScreenDrawer.setListTitle((short) 9, true);
			ScreenDrawer.addListItem(65568, (short) 138, enabledTypes + 1);
			if (isGameTypeEnabled(0)) {
				ScreenDrawer.addListItem(65569, (short) 219, enabledTypes + 1);
			}
			if (isGameTypeEnabled(1)) {
				ScreenDrawer.addListItem(65570, (short) 222, enabledTypes + 1);
			}
			if (isGameTypeEnabled(2)) {
				ScreenDrawer.addListItem(65571, (short) 218, enabledTypes + 1);
			}
			if (isGameTypeEnabled(3)) {
				ScreenDrawer.addListItem(65572, (short) 221, enabledTypes + 1);
			}
			if (isGameTypeEnabled(4)) {
				ScreenDrawer.addListItem(65573, (short) 220, enabledTypes + 1);
			}
			break;
		}
		case 32: {
			ScreenDrawer.setListTitle((short) 157, true);
			if (isGameTypeEnabled(0)) {
				ScreenDrawer.addListItem(65585, (short) 219, enabledTypes);
			}
			if (isGameTypeEnabled(1)) {
				ScreenDrawer.addListItem(65586, (short) 206, enabledTypes);
			}
			if (isGameTypeEnabled(2)) {
				ScreenDrawer.addListItem(65587, (short) 195, enabledTypes);
			}
			if (isGameTypeEnabled(3)) {
				ScreenDrawer.addListItem(65588, (short) 203, enabledTypes);
			}
			if (isGameTypeEnabled(4)) {
				ScreenDrawer.addListItem(65589, (short) 200, enabledTypes);
			}
			break;
		}
		case 33: {
			ScreenDrawer.setListTitle((short) 249, true);
			if (isGameTypeEnabled(0)) {
				ScreenDrawer.addListItem(65552, (short) 219, enabledTypes);
			}
			if (isGameTypeEnabled(1)) {
				ScreenDrawer.addListItem(65553, (short) 222, enabledTypes);
			}
			if (isGameTypeEnabled(2)) {
				ScreenDrawer.addListItem(65554, (short) 218, enabledTypes);
			}
			if (isGameTypeEnabled(3)) {
				ScreenDrawer.addListItem(65555, (short) 221, enabledTypes);
			}
			if (isGameTypeEnabled(4)) {
				ScreenDrawer.addListItem(65556, (short) 220, enabledTypes);
			}
			break;
		}
		default:
			break;
		}
		ScreenDrawer.addSoftKey(32, 1, 563);
		ScreenDrawer.menuList.relayout();
		ScreenDrawer.scroller.reset();
	}

	// types from index 5 upwards cannot be disabled
	public static boolean isGameTypeEnabled(final int type) {
		return type >= 5 || (GameScreen2.gameTypeMask & 1 << type) != 0x0;
	}

	/**
	 * With mask 13, types 0, 2 and 3 count, giving 3.
	 */
	public static int countEnabledTypes() {
		int count = 0;
		for (int i = 0; i < 5; ++i) {
			if (isGameTypeEnabled(i)) {
				++count;
			}
		}
		return count;
	}

	public static boolean isAccelerometerOn() {
		return accelerometerEnabled;
	}

	private void beginPaint() {
		resetGraphics();
	}

	private void endPaint() {
	}

	private void resetGraphics() {
		GraphicsContext.reset(0);
	}

	/**
	 * Requires the constructor to have set instance.
	 */
	public static void resetView() {
		GameScreen2.instance.resetGraphics();
	}
}
