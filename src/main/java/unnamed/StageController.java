/*
 * Runs the game flow as a state machine over numbered states, each with substates. setState
 * records the previous state and enters substate 0, and runScene builds that scene's page.
 * Pass-through scenes call advance from inside runScene, so one setState call can recurse through
 * several states. advance moves to the next substate while getStepCount allows it, and otherwise
 * picks the next state. tick drives the timed states and adds 20 to elapsed per call.
 */
package unnamed;

public class StageController implements GameEventListener {

	public static int state;
	public static int subState;
	public static int previousState;
	public static int previousSubState;
	/**
	 * Both counters restart at 0 on every substate entry.
	 */
	public static int elapsed;
	public static long timer;
	private static String pendingText;

	/**
	 * The level to centre on after the selection tour; set by LevelLoader.selectItems.
	 */
	static int levelIndex;
	/**
	 * Reused as the substate count for state 50, and as the fallback for state 31 when the tier is
	 * outside 0–4.
	 */
	static int tier;
	static boolean pendingSave;
	public static int delta;

	private static void onSceneEnter(int state, int subState) {

	}

	public static void setState(int s) {
		previousState = state;
		state = s;
		enterSubState(0);
	}

	private static void enterSubState(int s) {
		previousSubState = subState;
		subState = s;

		elapsed = 0;
		timer = 0;

		// previousState is 0 before the first transition, so no exit hook runs then.
		if (previousState > 0) {
			onSceneEnter(previousState, previousSubState);
		}

		runScene(state, subState);
	}

	/**
	 * States not listed return 0, so advance skips the substate step and goes straight to the
	 * state switch.
	 */
	private static int getStepCount(int state) {
		switch (state) {

		case 20:
			return 3;
		case 31:
			switch (GameData.currentLevel().getTier()) {
			case 0:
				return 2;
			case 1:
				return 2;
			case 2:
				return 2;
			case 3:
				return 2;
			case 4:
				return 2;
			}
			return tier;
		case 50:
			return tier;

		}

		return 0;
	}

	public static void advance(boolean proceed) {
		int max = getStepCount(state);
		if (proceed && subState + 1 < max) {
			// Set equal to the current state so the exit hook sees the state being left, not the
			// one before.
			previousState = state;
			enterSubState(subState + 1);
			return;
		}
		switch (state) {

		case 5:
			setState(10);
			break;
		case 10:
			setState(11);
			break;
		case 11:
			setState(20);
			break;

		case 20:
			// State 20's scene advances itself through its 3 substates, and the map is loaded once
			// they are done.
			LevelLoader.ensureLoaded();
			setState(21);
			break;

		case 21: {
			GameScreen2.applyItem(LevelLoader.findItemById(0));
			setState(30);
		}
			break;

		case 30:
			if (proceed) {
				setState(31);
				break;
			}
			setState(70);
			break;
		case 31:
			// The scene for 35 is shown before the level is marked finished, which happens only
			// when nothing is selected.
			setState(35);
			if (GameScreen2.hasSelection() == false) {
				GameData.markFinished();
				LevelLoader.selectItems();
				GameData.save();
			}
			break;
		case 35:
			if (proceed) {
				pendingSave = GameData.hasLevel() && GameData.levelFinished;
				setState(38);
				break;
			}
			setState(70);
			break;
		case 38:
			if (proceed) {
				setState(40);
			}
			break;
		case 40:
			if (proceed) {
				setState(50);
			}
			break;
		case 50:
			if (proceed) {
				// These totals are stored only after state 50 compares against them, so each hint
				// appears once.
				GameData.turns = GameData.sumLevelCounts();
				GameData.moves = GameData.countLevelsAtLeast(3);
				GameData.save();
				setState(51);
			}
			break;
		case 51:
			if (proceed) {
				setState(60);
			}
			break;
		case 60:
			if (proceed) {
				setState(70);
			}
			break;
		case 70:
			if (proceed && GameView2.getPicked() != -1) {
				Unit3 item = LevelLoader.findItemById(GameView2.getPicked());
				// Tiers below 5 open the level screen; higher tiers show a description in 71,
				// which returns to 70.
				if (item.getTier() < 5) {
					GameScreen2.applyItem(item);
					setState(30);
				} else {
					setState(71);
				}
			}

			break;
		case 71:
			setState(70);
			break;

		default:
			setState(0);
			break;

		}
	}

	public static boolean isWaiting() {
		return state == 11 || state == 70;
	}

	public static void draw() {

		PageBuilder.flushBuffer();

		switch (state) {

		case 11:
			if (LevelLoader.hasPointer())
				PageBuilder.addBar(65, 0, 567);
			PageBuilder.addBar(34, 1, 565);
			break;
		case 30:
			PageBuilder.addBar(65, 0, 567);
			PageBuilder.addBar(66, 1, 563);

			break;
		case 60:
			PageBuilder.addBar(68, 0, 567);
			break;

		case 70:
			PageBuilder.addBar(64, 0, 562);
			PageBuilder.addBar(34, 1, 565);
			break;
		}

		PageBuilder.flushToScreen();

	}

	public static void tick() {
		elapsed += 20;

		switch (state) {

		case 5:
			// 500 is reached after 25 ticks.
			if (elapsed >= 500) {
				advance(true);
			}
			break;

		case 40:
			// For example, turns 2 gives 1600 + 800 + 3000 = 5400, which takes 270 ticks.
			if (elapsed >= 1600 + GameData.turns * 400 + 3000) {
				advance(true);
			}
			break;

		case 60:
			tickTimer();
			break;
		default:
			break;
		}
	}

	/**
	 * timer only grows while GameView2 is not ready. 800 is reached after 40 such calls.
	 */
	private static void tickTimer() {
		if (GameView2.isAnimating() == false)
			timer += 20;

		// When more selected levels remain, nextLevel resets timer; otherwise the next state is
		// entered, which resets it.
		if (timer >= 800) {
			nextLevel(false);
		}
	}

	public static void nextLevel(boolean force) {
		// Setting the index to the array length skips the rest of the tour.
		if (force)
			LevelLoader.selectedIndex = LevelLoader.selectedIds.length;

		// selectedIndex starts at -1, so the first call shows entry 0. With 3 ids, calls show 0, 1
		// and 2, and the fourth call ends the tour.
		if (LevelLoader.selectedIndex + 1 < LevelLoader.selectedIds.length) {
			GameView2
					.centerOn(LevelLoader.findItemById(LevelLoader.selectedIds[++LevelLoader.selectedIndex]).card);
			timer = 0;
			GameView2.drawFrame();
		} else {
			LevelLoader.selectedIds = null;
			LevelLoader.selectedIndex = -1;
			// switch to selected level
			GameView2.centerOn(LevelLoader.findItemById(levelIndex).card);
			GameView2.drawFrame();
			// Called from state 60, this moves the flow to 70.
			advance(true);
		}
	}

	public static void onInput(int kind, int code, int value) {
	}

	public static void drawElement(int element, int x, int y) {
	}

	public static int getItemFlags(Unit3 item) {
		int flags = 0;

		// Bit 1 marks an unlocked level, bit 2 the picked one, and bit 4 the level currently shown
		// in the tour.
		if (item.upgradeLevel >= 1) {
			flags = 1;
			if (GameView2.getPicked() == item.code) {
				flags |= 2;
			}
		}

		if (LevelLoader.selectedIds != null) {
			for (int i = 0; i < LevelLoader.selectedIds.length; i++) {
				if (LevelLoader.selectedIds[i] == item.code) {
					if (i == LevelLoader.selectedIndex) {
						flags |= 4;

					} else {
						if (i > LevelLoader.selectedIndex) {
							// Levels later in the tour get no flags until the tour reaches them.
							flags = 0;
						}
					}
					return flags;
				}
			}
		}

		return flags;

	}

	private static String buildTierHint() {
		// turns holds the total saved at the last visit, so a hint is produced only for a
		// threshold newly crossed. For example, with {20, 40, 60, 80}, total 45 and turns 30, the
		// third test matches and yields text 55 with "40" and "60".
		int total = GameData.sumLevelCounts();
		int[] list = GameData.itemList;
		if (total >= 2 && GameData.turns < 2) {
			return TextTable.formatWithArg((short) 56, Integer.toString(list[0]));
		} else {
			if (total >= list[0] && GameData.turns < list[0]) {
				String[] args = new String[] { Integer.toString(list[0]), Integer.toString(list[1]) };

				return TextTable.formatWithArgs((short) 57, args);
			} else {
				if (total >= list[1] && GameData.turns < list[1]) {
					String[] args = new String[] { Integer.toString(list[1]), Integer.toString(list[2]) };

					return TextTable.formatWithArgs((short) 55, args);
				} else {
					if (total >= list[2] && GameData.turns < list[2]) {
						String[] args = new String[] { Integer.toString(list[2]), Integer.toString(list[3]) };

						return TextTable.formatWithArgs((short) 54, args);
					} else {
						if (total >= list[3] && GameData.turns < list[3]) {
							return TextTable.formatWithArg((short) 53, Integer.toString(list[3]));
						}
					}
				}

			}
		}
		return null;
	}

	private static void runScene(int state, int subState) {
		// Every scene starts from a finished page, and draw then adds the state's button bars.
		PageBuilder.finishPage();

		switch (state) {

		case 10:
			PageBuilder.addTitledRow(TextTable.getString((short) 48),
					TextTable.getString((short) 49), PageBuilder.FONT_SMALL, 65, true);
			PageBuilder.addSummary();
			break;
		case 11: {
			PageBuilder.addTotals(TextTable.getString((short) 48), -1, -1);
			PageBuilder.endSection();
		}
			break;

		case 20:
			advance(true);
			break;
		case 21:
			advance(true);
			break;

		case 30: {
			// A one-time skip: with data ready on the start level, the level screen is passed over
			// once.
			if (GameData.levelId == 0 && GameData.dataReady) {

				GameData.dataReady = false;
				advance(true);
				break;
			}

			Unit3 item = GameData.currentLevel();

			// Viewing a level raises it to at least 2, but never lowers it.
			if (item.upgradeLevel < 2) {
				item.upgrade(2);
			}

			String title = item.card.getLabel();

			StringBuffer leftFmt = new StringBuffer();
			leftFmt.append("{f5}");
			leftFmt.append(title);
			if (item.card.hasSubtitle() == true) {
				String sub = item.card.getSubtitle();
				if (sub != null) {
					leftFmt.append("{f1}");
					leftFmt.append(TextTable.getString((short) 171));
					leftFmt.append("{f1}");
					leftFmt.append(sub);
				}
			}

			TextFlow st2 = new TextFlow();
			st2.appendTab(0x8000);
			int count = item.countConnected();

			// The first count neighbors get image 641, the next one a sprite, and the rest image
			// 640.
			for (int i = 0; i < item.neighborCount(); i++) {
				if (i < count) {
					st2.appendImage(641);
				} else {
					if (i == count) {
						st2.appendSprite(6, 24, 23);
					} else {
						st2.appendImage(640);
					}
				}
			}

			short to = TextTable.buttonStrings[item.getTier()];

			String text = TextTable.getString(to);
			StringBuffer rightFmt = new StringBuffer();
			rightFmt.append(
					"{f9}{yc}{al}{t0}{ar}{i5}{n}{al}{t1}{ar}{i0}{s2}{i1}{s2}{t2}");
			StringUtil.replaceAllString(rightFmt, "{t0}", TextTable.getString((short) 11));
			StringUtil.replaceAllString(rightFmt, "{t1}", TextTable.getString((short) 66));
			StringUtil.replaceAllString(rightFmt, "{t2}", AudioOutput.formatNumber(item.sumScores()));

			int code = 632 + item.randomTier();
			GameScreen2.itemCodes[5] = code;
			int s = 0;

			s = 643 + 2 * (int) item.tier;
			PageBuilder.addThreeColumns(leftFmt.toString(), text, rightFmt.toString(), st2, s, 0);

			break;
		}
		case 31: {

			int tierIdx = (int) GameData.currentLevel().getTier();

			boolean b = subState == 0 ? GameData.markShown(tierIdx) : false;
			// A true result on substate 0 calls advance as many times as there are substates,
			// which passes through all of them and on to 35 without showing text.
			if (b == true) {

				int max = getStepCount(state);
				for (int i = 0; i < max; i++) {
					pendingText = null;
					advance(true);
				}
				break;
			}

			pendingText = TextTable.getString(TextTable.hudStrings[tierIdx * 3]);

			// Each tier has three strings: a title at tier * 3, and one body text per substate
			// after it.
			String text = TextTable.getString(TextTable.hudStrings[tierIdx * 3 + 1 + subState]);
			int s = 643 + 2 * tierIdx;
			s += subState;
			PageBuilder.addTitledRowGap(pendingText, text, PageBuilder.FONT_SMALL, 65, s, true);
			PageBuilder.addSummary();

			break;
		}
		case 38:

			advance(true);
			break;

		case 40: {
			delta = GameData.sumLevelCounts() - GameData.turns;
			// If no new levels were counted since the last visit, this scene is skipped.
			if (delta == 0) {
				advance(true);
				break;
			}
			TextTable.getString((short) 47);

			TextFlow st2 = new TextFlow();
			st2.setScale(0x8000);
			st2.appendTab(0x8000);
			st2.appendSprite(17 * 256, 1, 81);
			st2.appendNewline();
			st2.appendSprite(18 * 256, 1, 18);

			PageBuilder.addTextBlock(TextTable.getString((short) 47), st2);

			break;
		}

		case 50: {

			tier = 1;

			String text = null;

			int count = GameData.countLevelsAtLeast(3);
			// The first level to reach 3 shows two messages over two substates (tier = 2);
			// otherwise a threshold hint is shown, if there is one.
			if (count > GameData.moves) {
				if (count == 1) {
					text = TextTable.formatWithArg(subState == 0 ? (short) 52 : (short) 51, "{i2}");
					tier = 2;
				} else
					text = buildTierHint();

			}
			if (text != null) {
				PageBuilder.addTitledRow(null, text, PageBuilder.FONT_SMALL, 65, true);
				PageBuilder.addSummary();
			} else {
				advance(true);
			}
			break;
		}
		case 51: {
			GameView2.drawFrame();
			advance(true);
			break;
		}

		case 60: {
			GameView2.drawFrame();

			if (LevelLoader.selectedIds == null) {
				advance(true);

			} else {
				// The view starts on levelIndex, and tickTimer then steps through the selected
				// levels.
				GameView2.centerOn(LevelLoader.findItemById(levelIndex).card);
				timer = 0;
				tickTimer();
				PageBuilder.addTitle(TextTable.getString((short) 129));
			}
		}
			break;

		case 70:
			PageBuilder.addTotals(TextTable.getString((short) 69), GameData.score, GameData.turns);
			PageBuilder.endSection();

			LevelLoader.promoteItems();
			break;

		case 71: {
			Unit3 item = LevelLoader.findItemById(GameView2.getPicked());
			// Showing the description of a tier-5-or-above item raises it to 3.
			item.upgrade(3);
			PageBuilder.addTitledRow(null, item.card.describe(), PageBuilder.FONT_SMALL, 65, true);

			PageBuilder.addSummary();
		}
			break;

		}

		draw();

	}

}
