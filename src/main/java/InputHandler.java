/**
 * Turns touch events into map navigation and quest selection, and draws the markers for quest
 * entries. onInput handles three input codes. Code 32 records the press point and, in GameFlow
 * state 70, selects the nearest starred entry. Code 33 ends a press and counts it as a tap when
 * elapsed is at least 500 and the finger moved less than 20 pixels. Code 35 drags the map and
 * drops the selection after 20 pixels. A confirmed tap either places the player (state 11) or
 * stores the selected id as the pending action (state 70), which getPending reads and clearPending
 * resets.
 */
public final class InputHandler implements GameContext {

	private static int[] lastTouch = new int[2];
	static int selectedId; // -1 = NONE
	/**
	 * Result of a confirmed tap: 1 after placing the player, the selected packedId in state 70, or
	 * -1 once cleared.
	 */
	private static int pendingAction;
	/**
	 * Scratch point that Navigator.toScreenCoords fills with screen x and y; shared by render and
	 * onInput.
	 */
	private static int[] tmpPoint = new int[2];

	public static void reset() {
		Navigator.initTables();
		selectedId = -1;
	}

	public static void resetPalette() {
		GameState.cameraPos[0] = 700.0F;
		GameState.cameraPos[1] = 120.0F;
		Navigator.initTables();
	}

	public static void trackUnit(Unit unit) {
		Navigator.trackPoint(unit.position);
	}

	public static void clearAll() {
		Navigator.updateTiming();
	}

	public static void render(boolean pauseOverlay) {
		Navigator.drawGrid();
		if (!pauseOverlay) {
			int px;
			int py;
			int flags;
			QuestProgress entry;

			if (AudioPlayer.entities == null && AudioPlayer.hasPlayer()) {
				Navigator.toScreenCoords(tmpPoint, GameState.position);
				AudioPlayer.drawHud(tmpPoint[0], tmpPoint[1]);
			}

			if (AudioPlayer.entities != null) {
				// Pass 0 draws the icons of every flagged entry and pass 1 draws the location
				// names, so no later entry's icons cover a label.
				for (int pass = 0; pass < 2; pass++) {
					for (int i = 0; i < AudioPlayer.entities.length; i++) {
						if (AudioPlayer.entities[i] != null) {
							Navigator.toScreenCoords(tmpPoint, AudioPlayer.entities[i].location.position);
							px = tmpPoint[0];
							py = tmpPoint[1];
							flags = GameFlow.getEntryFlags(AudioPlayer.entities[i]);
							entry = AudioPlayer.entities[i];

							if (pass == 0) {
								if (flags != 0) {
									// The bits above 8 of packedId hold a tier, and tier 4 picks
									// the alternate base and star icons and gets no quest icon or
									// label; packedId 0x305 gives tier 3, so icons[1] is 476 + 3 =
									// 479.
									boolean topTier = entry.packedId >> 8 == 4;
									int[] icons = new int[]{topTier ? 474 : 475, 476 + (entry.packedId >> 8), -1, -1};

									if (entry.packedId == 0) {
										icons[1] = 484;
									}

									// Offsets are subtracted from y when drawing, so a positive
									// value raises the icon and a negative one lowers it.
									int[] iconOffsets = new int[icons.length];

									if ((flags & 2) != 0) {
										icons[0] = 492;
									}

									// With zero stars every slot is blanked, though slot 3 is set
									// again below for tiers under 4.
									if (0 == entry.stars) {
										ArrayFill.fillInts(icons, -1);
									}

									if (1 == entry.stars) {
										icons[2] = topTier ? 482 : 481;
										long millis = Platform.currentTimeMillis() % 1000L;
										// Bobs the star over a one-second cosine cycle of
										// amplitude 5; min caps it at 0, so the star only dips
										// down by up to 5 pixels and never rises.
										iconOffsets[2] = MathUtil2.min(0, (int) ((float) Math.cos(6.2831855F * millis / 1000.0F) * 5.0F));
									} else if (2 != entry.stars) {
										icons[0] = -1;
									}

									// blink the middle icon
									if ((flags & 4) != 0 && (Platform.currentTimeMillis() >> 8) % 2L == 0L) {
										icons[2] = -1;
									}

									if (entry.packedId >> 8 < 4) {
										icons[3] = 485 + entry.getDisplayQuest();
										iconOffsets[3] = -36;
									}

									for (int i2 = 0; i2 < icons.length; i2++) {
										if (icons[i2] > 0) {
											// Each icon is centered on the entry's screen point;
											// ids of 0 or below, including the -1 blanks, are
											// skipped.
											Gfx.drawImage(icons[i2], px - (Gfx.getImageWidth(icons[i2]) >> 1), py - (Gfx.getImageHeight(icons[i2]) >> 1) - iconOffsets[i2]);
										}
									}
								}
							} else if (flags != 0 && entry.packedId >> 8 < 4) {
								AudioPlayer.drawCentered(ResourceArchive.getString(entry.location.kind), px, py);
							}
						}
					}
				}
			}
		}

		if (!pauseOverlay) {
			GameFlow.render();
		}
	}

	public static void onInput(int inputType, int x, int y, boolean confirm) {
		int tapped = 0;
		int result = 0;

		if (inputType == 32) {
			lastTouch[0] = x;
			lastTouch[1] = y;
			selectedId = -1;
			if (GameFlow.state == 70) {
				QuestProgress entry = null;
				// Squared-distance cap, so only entries within 48 pixels of the touch (48 * 48 =
				// 2304) can be selected.
				int shortestDistance = 2304;

				for (int i = 0; i < AudioPlayer.entities.length; i++) {
					if (AudioPlayer.entities[i] != null && AudioPlayer.entities[i].stars >= 1) {
						Navigator.toScreenCoords(tmpPoint, AudioPlayer.entities[i].location.position);
						int dx = tmpPoint[0] - x;
						int dy = tmpPoint[1] - y;
						int distance;
						if ((distance = dx * dx + dy * dy) < shortestDistance) {
							shortestDistance = distance;
							entry = AudioPlayer.entities[i];
						}
					}
				}

				QuestProgress nearest = entry;
				if (entry != null) {
					selectedId = nearest.packedId;
				}
			}
			Navigator.setTargetFromScreen(x, y);
		} else if (inputType == 33) {
			Navigator.advanceCurve();
			// Distances stay squared: less than 400 means the release was under 20 pixels from the
			// press.
			if (GameFlow.elapsed >= 500) {
				int dx = lastTouch[0] - x;
				int dy = lastTouch[1] - y;
				if (dx * dx + dy * dy < 400) {
					tapped = 1;
				}
			}

			// Marks the selection and pending action to be reset at the end of onInput, after the
			// confirm block has run.
			result = 1;
		} else if (inputType == 35) {
			Navigator.moveToScreen(x, y);
			if (selectedId != -1) {
				int dx = lastTouch[0] - x;
				int dy = lastTouch[1] - y;
				// A drag more than 20 pixels from the press point drops the selection.
				if (dx * dx + dy * dy > 400) {
					result = 1;
				}
			}
		}

		if (confirm) {
			if (tapped != 0) {
				if (GameFlow.state == 11) {
					pendingAction = 1;
					// The tapped point becomes the player's map position, and the navigator then
					// tracks that position.
					Navigator.fillScreenPos(GameState.position, x, y);
					AudioPlayer.createPlayerNode();

					Navigator.trackPoint(GameState.position);
					GameFlow.updateHud();
				} else if (GameFlow.state == 70) {
					pendingAction = selectedId;
					GameFlow.advance(true);
				}
			}
		}

		if (result != 0) {
			pendingAction = -1;
			selectedId = -1;
		}

	}

	public static void clearPending() {
		pendingAction = -1;
	}

	public static int getPending() {
		return pendingAction;
	}


	public static boolean isBusy() {
		return Navigator.isMoving();
	}

	public static void readInput(ByteStream2 stream) {
		// Writes two zero floats so the record has the two-float layout that skipInput reads back.
		stream.writeFloat(0.0f);
		stream.writeFloat(0.0f);
	}

	public static void skipInput(ByteStream2 stream) {
		// Reads and discards the two floats so the stream stays aligned for whatever follows.
		Float.intBitsToFloat(stream.readInt());
		Float.intBitsToFloat(stream.readInt());
	}

}
