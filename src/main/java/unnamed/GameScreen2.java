/*
 * Drives a game's screens through numbered states held on the Feedback stack: it prepares each
 * state, builds its menu page on entry, tears it down on exit, and turns touches, key presses and
 * idle ticks into state pushes or calls on the current level screen. Level play goes through
 * startLevel, which stores the game type and stage in GameData, creates the matching screen in the
 * shared static state, activates it and pushes state 35. Menus are assembled with PageBuilder
 * between finishPage and flushToScreen, and the action ids they carry come back through
 * onGestureEnd into handleMenuAction. Painting walks the stack recursively so overlay pages are
 * drawn over the screen beneath them.
 */
package unnamed;

public class GameScreen2 extends Feedback implements GameEventListener {
	/**
	 * Current level screen, created by setState and set to null on entering state 20 and leaving
	 * state 34; states 26, 34 and 35 dereference it, so one must exist before they run.
	 */
	public static AbstractLevelScreen state;
	/**
	 * Grows by 20 on every onIdle call; pointer element 6 flips its image each time bit 9 changes,
	 * that is every 512 units or about 26 ticks.
	 */
	public static int tickCounter;
	public static final int[] itemIds = { 1, 3, 6, 24, 5, 4, 27, 28, 2, 15 };
	public static int[] itemCodes = { 554, 0, 627, 0, 556, 0 };
	public static MarkupRenderer renderer = new MarkupRenderer();
	/**
	 * Scratch rectangle: index 0 is used as the left edge and index 2 as the width when onProgress
	 * computes the bar split.
	 */
	private int[] viewport = new int[4];
	/**
	 * Last gesture coordinates, stored even for key 66, which is otherwise ignored.
	 */
	private int[] pointerPos = new int[2];
	/**
	 * Text laid out on entering state 5 and drawn centred by renderLayer for that state.
	 */
	private TextFlow drawer = new TextFlow();
	/**
	 * Holds the value GraphicsContext.createImage returns for a screen-sized image when state 0 is
	 * entered.
	 */
	public static int menuY;
	/**
	 * Set to true by every onEnter call.
	 */
	public static boolean busy;
	/**
	 * True when resource string 3 is exactly "0"; set while preparing state 0.
	 */
	public static boolean demoMode;
	public static GameScreen2 instance;
	/**
	 * True when the "cheats" property exists at all; it adds the Debug, Unlock All and Win menu
	 * entries.
	 */
	public static boolean cheatsEnabled;
	/**
	 * Bit n set means game type n is offered; starts at 31, bits 0 to 4, and the constructor
	 * clears bits named in disable_game_types.
	 */
	public static int gameTypeMask;
	public static boolean accelerometerEnabled;
	/**
	 * Running sums of the horizontal and vertical deltas of every game key received by onKeyEvent.
	 */
	public static int accumulatedA;
	public static int accumulatedB;
	/** Save-record version; GameData.load ignores a record written under another. */
	public static final int versionCode = 1;

	/**
	 * Registers the singleton used by resetView, so resetView works only after this runs. Each
	 * character of disable_game_types is looked up in "raftp" and its index clears that bit; for
	 * "ap" indexes 1 and 4 give 31 & ~2 & ~16 = 13. Unknown characters are skipped.
	 */
	public GameScreen2() {
		instance = this;
		gameTypeMask = 31;
		String disabled = (String) GameUtils.getProperty("disable_game_types");
		if (disabled != null) {
			String types = "raftp";
			for (int i = 0; i < disabled.length(); ++i) {
				int type = types.indexOf(disabled.charAt(i));
				// the first game type cannot be disabled
				if (type != -1 && type != 0) {
					gameTypeMask &= ~(1 << type);
				}
			}
		}
		accelerometerEnabled = true;
		// Only the exact string "true" disables the accelerometer; any other value or no property
		// keeps it on.
		if ("true".equals(GameUtils.getProperty("disable_accelerometer"))) {
			accelerometerEnabled = false;
		}
		// Hints default to accelerometer availability; state 0 may later force them off.
		GameData.hintsOn = isAccelerometerOn();
		GameUtils.showScreen(1);
	}

	/**
	 * Prepares a state before it is shown and returns 1 only for state 35 while its level screen
	 * is active. State 11 returns at once without pausing; every other state pauses, waits on 10
	 * and 7, does its own preparation, then waits on 11, 6 and 8. State 0 returns early and skips
	 * that closing sequence.
	 */
	public int dispatchNext(final int stateId, final int param, final int arg) {
		if (stateId == 11) {
			return 0;
		}
		int result = 0;
		this.pause();
		this.waitFor(10);
		this.waitFor(7);

		switch (stateId) {
		case 0: {
			PageBuilder.buildPage();
			GameScreen2.renderer.setFontMap(GameScreen2.itemIds);
			GameScreen2.renderer.setColorMap(GameScreen2.itemCodes);
			AudioOutput.loadResources();

			// arg 0 means the first start: build the direction table, load the save and apply its
			// music setting; other values skip reloading.
			if (arg == 0) {
				DirectionTable.initTable();
				GameData.load();
				AudioTrack.setEnabled(GameData.musicOn);
			}
			GameScreen2.demoMode = ResourceLoader.getString(3).equals("0");
			GameScreen2.cheatsEnabled = (GameUtils.getProperty("cheats") != null);
			// Probes the hardware by enabling the acceleration feature; if that succeeds it is
			// switched straight back off, and if it fails the flag stays false for the rest of the
			// run.
			if (GameScreen2.accelerometerEnabled) {
				GameScreen2.accelerometerEnabled = AccelInput.setFeature("acceleration", true);
				if (GameScreen2.accelerometerEnabled) {
					AccelInput.setFeature("acceleration", false);
				}
			}
			// Without an accelerometer, hints are forced off whatever the save held.
			if (!GameScreen2.accelerometerEnabled) {
				GameData.hintsOn = GameScreen2.accelerometerEnabled;
			}
			return 0;
		}
		case 4: {
			this.waitFor(9);
			EffectPlayer.init();
			break;
		}
		case 5: {
			this.waitFor(9);
			break;
		}
		case 20: {
			this.waitFor(12);
			LevelLoader.onPrepare(arg);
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
				this.waitFor(GameScreen2.state.getRank());
				AudioTrack.playMusic(0);
			} else {
				this.waitFor(12);
			}
			break;
		}
		case 34: {
			AudioTrack.playMusic(2);
			this.waitFor(12);
			MenuScreen.initSlots(stateId, param, arg, ((AbstractLevelScreen) GameScreen2.state).count);
			break;
		}
		case 35: {
			this.waitFor(GameScreen2.state.getRank());
			// The track follows the game type, so a screen with id 2 plays track 5.
			AudioTrack.playMusic(3 + GameScreen2.state.id);
			// arg 10 leaves play through command 10. Otherwise a positive phase continues with
			// nextLevel when the save holds a level, passes phase 3 on as a command when it
			// doesn't, and restarts the stage for other phases.
			if (arg == 10) {
				Feedback.pushCommand(10);
			} else if (GameScreen2.state.phase > 0) {
				if (GameData.hasLevel()) {
					nextLevel(GameScreen2.state.phase);
				} else if (GameScreen2.state.phase == 3) {
					Feedback.pushCommand(GameScreen2.state.phase);
				} else {
					restartLevel();
				}
			}
			if (GameScreen2.state.active) {
				result = 1;
			}
			break;
		}
		default:
			break;
		}
		this.waitFor(11);
		this.waitFor(6);
		this.waitFor(8);
		return result;
	}

	/**
	 * Re-entering step of state 35 restarts the current level screen.
	 */
	public void onStep(final int stateId, final int param) {
		if (stateId == 35) {
			GameScreen2.state.restart();
		}
	}

	/**
	 * Builds a state's page: layout is reset and the previous page finished first, state-specific
	 * rows are added, then the page goes to the screen. State 34 skips the final flush because
	 * MenuScreen.buildScreen builds its own screen.
	 */
	public void onEnter(final int stateId) {
		LayoutState.resetAll();
		PageBuilder.finishPage();
		GameScreen2.busy = true;
		switch (stateId) {
		case 0: {
			GameScreen2.menuY = GraphicsContext.createImage(GraphicsContext.getWidth(), GraphicsContext.getHeight2(), true);
			// The loop to state 5 goes under note 4, so state 4 runs first and state 5 follows.
			Feedback.pushLoop(5);
			Feedback.pushNote(4);
			break;
		}
		case 4: {
			EffectPlayer.startScript();
			AudioTrack.playMusic(1);
			break;
		}
		case 5: {
			this.drawer.reset();
			this.drawer.setFont(23);
			this.drawer.appendTab(32768);
			GameScreen2.renderer.render(this.drawer, TextTable.getString((short) 194));
			// Text wraps at 95% of screen width; on a 240-pixel screen that is 228.
			this.drawer.layout(GraphicsContext.getWidth() * 95 / 100, false);
			break;
		}
		case 11: {
			// Phase 7 counts as finished. The bars are added when finished, or when a saved level
			// still has stages left after this one.
			final boolean finished = GameScreen2.state.phase == 7;

			if (finished || (GameData.hasLevel() && !GameData.isLastStage())) {
				PageBuilder.addBar(39, 1, 566);
				if (finished) {
					PageBuilder.addBar(32, 0, 564);
				} else {
					PageBuilder.addBar(32, 0, 567);
				}
			}
			// Clearing phase 3 on the last stage of a saved level marks the game finished before
			// the save below.
			if (GameData.hasLevel() && GameData.isLastStage() && GameScreen2.state.phase == 3) {
				GameData.markFinished();
			}
			GameData.save();
			PageBuilder.endTable();
			break;
		}
		case 12: {
			PageBuilder.endTable();
			break;
		}
		case 14: {
			PageBuilder.endTable();
			PageBuilder.addBar(32, 1, 563);
			PageBuilder.addBar(36, 0, 567);
			break;
		}
		case 20: {
			AudioTrack.playMusic(2);
			// Entering the level selector drops the previous level screen, so it is gone before
			// LevelLoader refreshes.
			GameScreen2.state = null;
			LevelLoader.refresh();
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
			PageBuilder.endTable();
			if (!PageBuilder.hasBorder) {
			}
			break;
		}
		case 34: {
			MenuScreen.buildScreen();
			break;
		}
		case 35: {
			GameScreen2.state.checkFinish();
			break;
		}
		default:
			break;
		}
		if (stateId != 34) {
			PageBuilder.flushToScreen();
		}
	}

	/**
	 * Leaving state 35 calls the level screen's onEnter, and leaving 34 discards the screen;
	 * nothing here recreates it.
	 */
	public void onExit(final int stateId) {
		switch (stateId) {
		case 4: {
			EffectPlayer.release();
			break;
		}
		case 5: {
			AudioTrack.playMusic(0);
			break;
		}
		case 20: {
			AudioOutput.release();
			break;
		}
		case 34: {
			GameScreen2.state = null;
			break;
		}
		case 35: {
			GameScreen2.state.onEnter();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Event 18 restores music to the saved setting, and event 19 silences it; during level play 19
	 * also pushes note 26.
	 */
	public void onEvent(final int stateId, final int param, final int event) {
		switch (event) {
		case 18: {
			AudioTrack.setEnabled(GameData.musicOn);
			break;
		}
		case 19: {
			AudioTrack.setEnabled(false);
			if (stateId == 35) {
				Feedback.pushNote(26);
			}
			break;
		}
		default:
			break;
		}
	}

	public void onRelease(final int stateId, final int param) {
		switch (stateId) {
		case 35: {
			GameScreen2.state.onUnload();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Forwards the raw key to TiltInput and adds the key's direction deltas to the two
	 * accumulators.
	 */
	public void onKeyEvent(final int stateId, final int data, final int kind, final int keyCode, final int gameKey) {
		TiltInput.setRegion(data, kind, keyCode, gameKey);
		GameScreen2.accumulatedA += DirectionDelta.keyToDeltaX(gameKey);
		GameScreen2.accumulatedB += DirectionDelta.keyToDeltaY(gameKey);
	}

	/**
	 * Decodes a touched page action: a stage shortcut, a plain code, or a code tagged with 0x01 in
	 * the top byte.
	 */
	private void handleMenuAction(final int stateId, final int action) {
		// actions 256..275 start a stage of the current game type directly
		if (action >= 256 && action < 276) {
			if (stateId == 34) {
				MenuScreen.captureValues();
			}
			// The stage is the action minus 256, so 259 starts stage 3 of the type stored in
			// GameData.unlockedLevel. In state 34 the menu values are captured before the level
			// replaces them.
			startLevel(GameData.unlockedLevel, action - 256);
			return;
		}
		// actions tagged with 0x1000000 carry a text id in the low 24 bits
		if ((action & 0xFF000000) != 0x1000000) {
			switch (action) {
			case 32: {
				Feedback.pushEnd();
				break;
			}
			case 33: {
				// Cheat "Win" entry in menu 26: sends key 1 to the level screen, then pops the
				// menu.
				GameScreen2.state.onKey(1);
				Feedback.pushEnd();
				break;
			}
			case 34: {
				GameData.save();
				GameUtils.requestQuit();
				break;
			}
			case 36: {
				GameData.newGame();
				Feedback.pushEnd();
				Feedback.pushCommand(10);
				Feedback.pushEnd();
				break;
			}
			case 37: {
				Feedback.pushNote(26);
				break;
			}
			case 39: {
				Feedback.pushCommand(10);
				break;
			}
			case 64: {
				Feedback.pushNote(22);
				break;
			}
			case 65: {
				StageController.advance(true);
				break;
			}
			case 66: {
				StageController.advance(false);
				break;
			}
			case 68: {
				StageController.nextLevel(true);
				break;
			}
			case 65538: {
				// The "Unlock All" cheat does nothing unless cheats are on; without a pointer
				// position, one is set at 0.5, 0.5 before the loader updates it.
				if (GameScreen2.cheatsEnabled) {
					if (!LevelLoader.hasPointer()) {
						GameData.viewOffset[0] = 0.5f;
						GameData.viewOffset[1] = 0.5f;
						LevelLoader.updatePointer();
					}
					GameData.loaded = true;
					Feedback.pushEnd();
					Feedback.pushCommand(10);
				}
				break;
			}
			case 65544: {
				Feedback.pushNote(23);
				break;
			}
			case 65552:
			case 65553:
			case 65554:
			case 65555:
			case 65556: {
				// Codes 65552 to 65556 pick game type 0 to 4 from menus 23 and 33; 65554 gives
				// type 2 and a GameScreen4. The saved level is cleared before the new screen is
				// created.
				GameData.clearLevel();
				GameData.unlockedLevel = action - 65552;
				setState(GameData.unlockedLevel);
				Feedback.pushNote(34);
				break;
			}
			case 65568:
			case 65569:
			case 65570:
			case 65571:
			case 65572:
			case 65573: {
				// Index 0 comes from the header row of menu 29 and indexes 1 to 5 from its game
				// type rows.
				final int index = action - 65568;
				PageBuilder.addTitledRow(TextTable.getLookupString(index, 0), TextTable.getLookupString(index, 1), PageBuilder.FONT_SMALL, 32, true);
				Feedback.pushNote(30);
				break;
			}
			case 65585:
			case 65586:
			case 65587:
			case 65588:
			case 65589: {
				// Each type owns three hudStrings entries, so 65587 starts at offset 6.
				showMessage(TextTable.hudStrings, (action - 65585) * 3, 3, PageBuilder.FONT_SMALL);
				Feedback.pushNote(30);
				break;
			}
			case 65601: {
				// Toggles and rebuilds the current menu in place with the finish, build, flush
				// order that onEnter uses.
				GameData.fastMode = !GameData.fastMode;
				PageBuilder.finishPage();
				buildMenu(stateId);
				PageBuilder.flushToScreen();
				break;
			}
			default:
				break;
			}
		} else {
			switch (action & 0xFFFFFF) {
			case 0: {
				Feedback.pushEnd();
				Feedback.pushCommand(10);
				break;
			}
			case 2: {
				Feedback.pushNote(24);
				break;
			}
			case 5: {
				openMoreGames();
				break;
			}
			case 10: {
				if (stateId == 22) {
					Feedback.pushNote(29);
					break;
				}
				// Lookup row 0 is the header text, so game type n reads row n + 1; menu 22 goes to
				// state 29 instead.
				final int index = state.id + 1;
				PageBuilder.addTitledRow(TextTable.getLookupString(index, 0), TextTable.getLookupString(index, 1), PageBuilder.FONT_SMALL, 32, true);
				Feedback.pushNote(30);
				break;
			}
			case 13: {
				Feedback.pushEnd();
				break;
			}
			case 239:
			// Both ids toggle, because the menu shows 240 while hints are on and 239 while off;
			// 246 and 247 do the same for music.
			case 240: {
				setVibrationEnabled(!GameData.hintsOn);
				PageBuilder.finishPage();
				buildMenu(stateId);
				PageBuilder.flushToScreen();
				break;
			}
			case 246:
			case 247: {
				setSoundEnabled(!GameData.musicOn);
				PageBuilder.finishPage();
				buildMenu(stateId);
				PageBuilder.flushToScreen();
				break;
			}
			case 248: {
				PageBuilder.addTitledRow(TextTable.getString((short) 248), TextTable.getString((short) 241), PageBuilder.FONT_SMALL, 32, false);
				Feedback.pushNote(14);
				break;
			}
			case 249: {
				Feedback.pushNote(33);
				break;
			}
			case 250: {
				// From the pause menu this shows the help for the running game type; other menus
				// push note 32.
				if (stateId == 26) {
					showMessage(TextTable.hudStrings, state.id * 3, 3, PageBuilder.FONT_SMALL);
					Feedback.pushNote(30);
					break;
				}
				Feedback.pushNote(32);
				break;
			}
			case 65544: {
				Feedback.pushNote(23);
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * texts[offset] becomes the title, and entries offset+1 to offset+count-1 become the body,
	 * joined by the "{n12}" markup. With count 3 that is one title and two body lines. Entry
	 * offset+1 is read even when count is below 2.
	 */
	public static void showMessage(final short[] texts, final int offset, final int count, final Rectangular area) {
		final StringBuffer sb = new StringBuffer();
		sb.append(TextTable.getString(texts[offset + 1]));
		for (int i = 2; i < count; ++i) {
			sb.append("{n12}");
			sb.append(TextTable.getString(texts[offset + i]));
		}
		PageBuilder.addTitledRow(TextTable.getString(texts[offset]), sb.toString(), area, 32, true);
	}

	/**
	 * Maps game types 0 to 4 to their screens; any other value leaves state untouched, including
	 * null.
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

	/**
	 * Records the position, then lets the visible page claim the touch; a positive action goes to
	 * handleMenuAction and ends handling. Unclaimed touches are handled by state: key 64 advances
	 * the intro states 4 and 5, the selector forwards the touch, and level play passes it on only
	 * while isDone is true.
	 */
	public void onGestureEnd(final int stateId, final int param, final int key, final int x, final int y) {
		this.pointerPos[0] = x;
		this.pointerPos[1] = y;
		if (key == 66) {
			return;
		}
		final int action = PageBuilder.flushPage.handleTouch(key, x, y);
		if (action > 0) {
			this.handleMenuAction(stateId, action);
			return;
		}
		switch (stateId) {
		case 4: {
			if (key == 64) {
				Feedback.pushLoop(5);
			}
			break;
		}
		case 5: {
			if (key == 64) {
				Feedback.pushLoop(20);
			}
			break;
		}
		case 20: {
			LevelLoader.forwardTouch(key, x, y);
			break;
		}
		case 35: {
			if (GameScreen2.state.isDone()) {
				GameScreen2.state.onEvent(key, x, y);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Advances the clock, updates the active state, then updates the page, the layout offset and
	 * the particle pool on every tick, whatever the state.
	 */
	public void onIdle(final int stateId) {
		GameScreen2.tickCounter += 20;
		switch (stateId) {
		case 4: {
			EffectPlayer.update();
			break;
		}
		case 5: {
			// The second intro screen moves on to the level selector by itself once Feedback
			// reports more than 4000 elapsed.
			if (Feedback.elapsedTotal() > 4000) {
				Feedback.pushLoop(20);
			}
			break;
		}
		case 20: {
			LevelLoader.updateAll();
			break;
		}
		case 34: {
			MenuScreen.scrollStep();
			break;
		}
		case 35: {
			GameScreen2.state.step();
			break;
		}
		default:
			break;
		}
		PageBuilder.flushPage.update();
		LayoutState.advanceOffset();
		ParticlePool.removeExpired(4);
	}

	public void onFlush(final int stateId, final boolean redraw) {
		this.beginPaint();
		this.renderLayer(0, redraw, true);
		this.endPaint();
	}

	// paints the state stack from the given layer upwards
	private void renderLayer(final int layer, final boolean redraw, final boolean topLevel) {
		switch (Feedback.peek(layer)) {
		case 0: {
			return;
		}
		case 4: {
			EffectPlayer.render();
			break;
		}
		case 5: {
			GraphicsContext.fillBackground(0);
			GraphicsUtil.resetClip();
			GraphicsUtil.readClip(this.viewport);
			Geometry.drawScaled(482, this.viewport, 32768, 32768);
			final int x = Geometry.scaleDelta(GraphicsContext.getWidth(), this.drawer.getWidth(), 32768);
			final int y = Geometry.scaleDelta(GraphicsContext.getHeight2(), this.drawer.getHeight(), 55705);
			this.drawer.draw(x, y);
			break;
		}
		// Overlay states paint the next stacked layer with topLevel false, so only the outermost
		// call draws flushPage; TiltInput.reset runs once for each layer visited.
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
			// The selector is told whether an overlay lies above it: the flag is true when it is
			// drawn from a lower layer.
			LevelLoader.setActive(!topLevel);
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
			GameScreen2.state.onFinish(topLevel);
			break;
		}
		default:
			break;
		}
		if (topLevel) {
			PageBuilder.flushPage.draw(0, 0);
		}
		TiltInput.reset();
	}

	/**
	 * Draws HUD elements requested by the page; state 20 adds the turn counter and turn icons, and
	 * elements 4 to 6 are drawn in every state.
	 */
	public void onPointerEvent(final int stateId, final int element, int x, final int y) {
		switch (stateId) {
		case 20: {
			if (element >= 4096 && element < 4146) {
				StageController.drawElement(element, x, y);
				break;
			}
			if (element == 4352) {
				// The bonus starts after 1600 and gains one every 400, capped at
				// StageController.delta. At elapsed 2500, time is 900 and the bonus is 900/400 + 1
				// = 3.
				final int fontHeight = GraphicsContext.getFontHeight(29);
				int textY = y + Geometry.scaleDelta(61, fontHeight, 43690);
				int bonusTurns = 0;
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
						// The lift peaks at bounce 200 as fontHeight/8; with bounce 100 it is
						// fontHeight/16. Once the cap is reached the text stays still.
						textY -= fontHeight * bounce / 400 / 4;
					}
				}
				final String text = Integer.toString(GameData.turns + bonusTurns);
				final int textWidth = GraphicsContext.stringWidth(29, text);
				// Centres the 81-pixel image plus a 10-pixel gap plus the text; the text then
				// starts 91 pixels to the right of the image.
				x = GraphicsContext.getWidth() - 81 - textWidth - 10 >> 1;
				GraphicsContext.drawImageAt(642, x, y);
				x += 91;
				GraphicsContext.drawString(29, text, x, textY);
				break;
			}
			if (element == 4608) {
				final int delta = StageController.delta;
				// Icons are 24 pixels wide with 3-pixel gaps, so four icons span 4*24 + 3*3 = 105
				// pixels, centred.
				x = GraphicsContext.getWidth() - delta * 24 - (delta - 1) * 3 >> 1;
				// From elapsed 1600 on, the count falls as the counter rises: at 2500 it is delta
				// - 2 - 1, matching a bonus of 3.
				final int visible = MathUtil.limit(delta - MathUtil.divide(StageController.elapsed - 1600, 400) - 1, delta);
				for (int i = 0; i < visible; ++i) {
					GraphicsContext.drawImageAt(641, x, y);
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
			AudioOutput.drawTimerLeft(x, y);
			break;
		}
		case 5: {
			AudioOutput.drawTimerRight(x, y);
			break;
		}
		case 6: {
			// Alternates images 640 and 641 each time tickCounter crosses a multiple of 512.
			GraphicsContext.drawImageAt((GameScreen2.tickCounter >> 9) % 2 == 0 ? 640 : 641, x, y);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Draws the loading bar; state 0 gets only a cleared screen. The bar is 160 by 4, placed by
	 * ViewportMapper, and split at x + progress*160/total; with x 40 and progress 3 of 4 the split
	 * is 160.
	 */
	public void onProgress(final int stateId, final int progress, final int total) {
		this.beginPaint();
		GraphicsContext.fillBackground(0);
		GraphicsUtil.resetClip();
		if (stateId == 0) {
			return;
		}
		this.viewport[2] = 160;
		this.viewport[3] = 4;
		ViewportMapper.computeOffset(this.viewport, GraphicsContext.getWidth(), GraphicsContext.getHeight2(), 4096, 4096);
		final int split = this.viewport[0] + progress * this.viewport[2] / total;
		GraphicsContext.setClip(0, 0, split, GraphicsContext.getHeight2());
		AudioOutput.drawFrame(this.viewport, 520);
		GraphicsContext.setClip(split, 0, GraphicsContext.getWidth() - split, GraphicsContext.getHeight2());
		AudioOutput.drawFrame(this.viewport, 517);
		GraphicsUtil.resetClip();
		if (progress > 0 && progress < total) {
			// The marker at the split appears only while loading is under way, not at 0 or at
			// completion.
			GraphicsUtil.drawImageAligned(523, null, split, 0, 0, 4096);
		}
		if (ResourceLoader.isLoaded(4, 6)) {
			GraphicsUtil.drawAlignedText(6, TextTable.getString((short) 6), null, 0, -20, 4096, 4096);
		}
		this.endPaint();
	}

	/**
	 * Stores, saves, then applies, so the saved value and the audio state match.
	 */
	public static void setSoundEnabled(final boolean enabled) {
		GameData.musicOn = enabled;
		GameData.save();
		AudioTrack.setEnabled(GameData.musicOn);
	}

	/**
	 * Stores the hints flag and saves it.
	 */
	public static void setVibrationEnabled(final boolean enabled) {
		GameData.hintsOn = enabled;
		GameData.save();
	}

	public static void applyItem(final Unit3 item) {
		GameData.selectLevel(item);
	}

	/**
	 * Starts the saved level's current stage at the level's tier and returns true; a stage id of
	 * -1 starts nothing and returns false.
	 */
	public static boolean hasSelection() {
		final Unit3 currentLevel = GameData.currentLevel();
		final int currentStageId = GameData.currentStageId();
		if (currentStageId != -1) {
			startLevel(currentLevel.getTier(), currentStageId);
			return true;
		}
		return false;
	}

	/**
	 * Phase 3 moves the saved slot forward before reading the stage id; if no stage follows,
	 * command 10 is pushed instead.
	 */
	public static void nextLevel(final int phase) {
		if (phase == 3) {
			final int levelSlot = GameData.levelSlot + 1;
			GameData.levelSlot = levelSlot;
		}
		final int currentStageId = GameData.currentStageId();
		if (currentStageId != -1) {
			startLevel(GameData.unlockedLevel, currentStageId);
		} else {
			Feedback.pushCommand(10);
		}
	}

	/**
	 * Replays the stored type and stage; GameData.bonusValue holds the stage that startLevel last
	 * stored.
	 */
	public static void restartLevel() {
		startLevel(GameData.unlockedLevel, GameData.bonusValue);
	}

	/**
	 * Order matters: the type and stage are stored, the screen is created and given its stage
	 * before activation, then state 35 is pushed only when not already on top, so a replay does
	 * not stack a second copy.
	 */
	public static void startLevel(final int type, final int stage) {
		GameData.unlockedLevel = type;
		GameData.bonusValue = stage;
		setState(type);
		state.setLevel(stage);
		state.activate();
		if (Feedback.peekTop() != 35) {
			Feedback.pushNote(35);
		}
		GameData.save();
	}

	private static void openMoreGames() {
		GameUtils.openUrl((String) GameUtils.getProperty("more_games_url"));
	}

	/**
	 * Adds the rows of a menu state; row counts passed to PageBuilder are computed first so every
	 * line shares them. Menus 22 and 26 add their own bar and return early, skipping the shared
	 * bar and layout at the end.
	 */
	private void buildMenu(final int stateId) {
		int enabledTypes = countEnabledTypes();
		switch (stateId) {
		case 22: {
			PageBuilder.addHeader((short) 138);
			PageBuilder.addGlyphLineAlt((short) 249, 571);
			PageBuilder.addGlyphLineAlt((short) 10, 569);
			PageBuilder.addGlyphLineAlt((short) 250, 569);
			PageBuilder.addGlyphLineAlt((short) 2, 573);
			if ("on".equals(GameUtils.getProperty("more_games_status"))) {
				PageBuilder.addGlyphLineAlt((short) 5, 570);
			}
			if (GameScreen2.cheatsEnabled) {
				PageBuilder.addLineText(65544, "Debug");
			}
			PageBuilder.addBar(32, 1, 563);
			return;
		}
		case 23: {
			PageBuilder.addBarcode((short) -1, true);
			// One row per enabled type plus one for the cheat entry.
			final int rows = enabledTypes + 0 + (GameScreen2.cheatsEnabled ? 1 : 0);
			if (isGameTypeEnabled(0)) {
				PageBuilder.addShortLine(65552, (short) 219, rows);
			}
			if (isGameTypeEnabled(1)) {
				PageBuilder.addShortLine(65553, (short) 222, rows);
			}
			if (isGameTypeEnabled(2)) {
				PageBuilder.addShortLine(65554, (short) 218, rows);
			}
			if (isGameTypeEnabled(3)) {
				PageBuilder.addShortLine(65555, (short) 221, rows);
			}
			if (isGameTypeEnabled(4)) {
				PageBuilder.addShortLine(65556, (short) 220, rows);
			}
			if (GameScreen2.cheatsEnabled) {
				PageBuilder.addLineTextAt(65538, "Unlock All", rows);
			}
			break;
		}
		case 24: {
			PageBuilder.addBarcode((short) 1, true);
			// The first row is always present; sound and accelerometer rows are added only when
			// supported, so the count can be 1 to 3.
			final int rows = 1 + (SoundPlayer.isSupported() ? 1 : 0) + (isAccelerometerOn() ? 1 : 0);
			PageBuilder.addGlyphLine((short) 248, rows);
			if (SoundPlayer.isSupported()) {
				PageBuilder.addGlyphLine(GameData.musicOn ? (short) 246 : (short) 247, rows);
			}
			if (isAccelerometerOn()) {
				PageBuilder.addGlyphLine(GameData.hintsOn ? (short) 240 : (short) 239, rows);
			}
			break;
		}
		case 26: {
			PageBuilder.addPlainLine((short) 4);
			PageBuilder.addGlyphLineAlt((short) 13, 571);
			if (SoundPlayer.isSupported()) {
				PageBuilder.addGlyphLineAlt(GameData.musicOn ? (short) 246 : (short) 247, 573);
			}
			if (isAccelerometerOn() && state.id == 4) {
				PageBuilder.addGlyphLineAlt(GameData.hintsOn ? (short) 240 : (short) 239, 573);
			}
			PageBuilder.addGlyphLineAlt((short) 10, 569);
			PageBuilder.addGlyphLineAlt((short) 0, 572);
			if (GameScreen2.cheatsEnabled) {
				PageBuilder.addLineText(33, "Win");
			}
			PageBuilder.addBar(32, 1, 563);
			return;
		}
		case 29: {
			PageBuilder.addBarcode((short) 9, true);
			// Counts the header row as well as one row per enabled game type.
			PageBuilder.addShortLine(65568, (short) 138, enabledTypes + 1);
			if (isGameTypeEnabled(0)) {
				PageBuilder.addShortLine(65569, (short) 219, enabledTypes + 1);
			}
			if (isGameTypeEnabled(1)) {
				PageBuilder.addShortLine(65570, (short) 222, enabledTypes + 1);
			}
			if (isGameTypeEnabled(2)) {
				PageBuilder.addShortLine(65571, (short) 218, enabledTypes + 1);
			}
			if (isGameTypeEnabled(3)) {
				PageBuilder.addShortLine(65572, (short) 221, enabledTypes + 1);
			}
			if (isGameTypeEnabled(4)) {
				PageBuilder.addShortLine(65573, (short) 220, enabledTypes + 1);
			}
			break;
		}
		case 32: {
			PageBuilder.addBarcode((short) 157, true);
			if (isGameTypeEnabled(0)) {
				PageBuilder.addShortLine(65585, (short) 219, enabledTypes);
			}
			if (isGameTypeEnabled(1)) {
				PageBuilder.addShortLine(65586, (short) 206, enabledTypes);
			}
			if (isGameTypeEnabled(2)) {
				PageBuilder.addShortLine(65587, (short) 195, enabledTypes);
			}
			if (isGameTypeEnabled(3)) {
				PageBuilder.addShortLine(65588, (short) 203, enabledTypes);
			}
			if (isGameTypeEnabled(4)) {
				PageBuilder.addShortLine(65589, (short) 200, enabledTypes);
			}
			break;
		}
		case 33: {
			PageBuilder.addBarcode((short) 249, true);
			if (isGameTypeEnabled(0)) {
				PageBuilder.addShortLine(65552, (short) 219, enabledTypes);
			}
			if (isGameTypeEnabled(1)) {
				PageBuilder.addShortLine(65553, (short) 222, enabledTypes);
			}
			if (isGameTypeEnabled(2)) {
				PageBuilder.addShortLine(65554, (short) 218, enabledTypes);
			}
			if (isGameTypeEnabled(3)) {
				PageBuilder.addShortLine(65555, (short) 221, enabledTypes);
			}
			if (isGameTypeEnabled(4)) {
				PageBuilder.addShortLine(65556, (short) 220, enabledTypes);
			}
			break;
		}
		default:
			break;
		}
		PageBuilder.addBar(32, 1, 563);
		PageBuilder.pathA.layout();
		PageBuilder.pathB.recenter();
	}

	// types from index 5 upwards cannot be disabled
	public static boolean isGameTypeEnabled(final int type) {
		return type >= 5 || (GameScreen2.gameTypeMask & 1 << type) != 0x0;
	}

	/**
	 * Counts types 0 to 4 only; with mask 13 that gives 3.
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

	/**
	 * Sets the drawing target to 0 before any painting.
	 */
	private void resetGraphics() {
		GraphicsContext.setTarget(0);
	}

	/**
	 * Relies on instance, which the constructor sets.
	 */
	public static void resetView() {
		GameScreen2.instance.resetGraphics();
	}
}
