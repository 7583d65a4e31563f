/**
 * Draws and animates a hex board of 7 columns by 5 rows, plus the three cell rows that
 * TouchController shifts during a drag. Each cell's byte in tileTypes picks its sprite. A cell may
 * also hold an Entity from EntityPool list 2 that replaces the plain draw with a scale-in or a
 * ten-step animation, and update frees that Entity when it is done. A wave wobble starts when
 * Battle.openCount gets within 2 of 29.
 */
public final class TileRenderer implements Drawable {

	// Tiles stuff
	private static BitGrid map;
	private static byte[] tileTypes;
	/**
	 * One slot per map cell; null means the cell is drawn from its type alone.
	 */
	protected static Entity[] tileStates;
	private static int[] viewport = new int[4];
	private static int[] tmpPos = new int[2];
	private static int[] tmpScratch = new int[3];

	private static int frameTime;
	public static int tickCounter;

	private static float waveAmplitude;
	private static float waveOffset;

	public static void init(BitGrid map, byte[] tileTypes) {
		TileRenderer.map = map;
		TileRenderer.tileTypes = tileTypes;
		tileStates = new Entity[map.area()];
		EntityPool.clearList(2);
		waveOffset = 0.0f;
		waveAmplitude = 0.0f;
	}

	public static void computeScreenPos(int[] tempPos, int col, int row) {
		// Odd rows shift half a cell right: cell (2,1) lands at x = 81 + 40 * 5 = 281 and y = 46 +
		// 67 = 113.
		tempPos[0] = 81 + 40 * ((col << 1) + (row & 1));
		tempPos[1] = 46 + row * 67;
	}

	public static void render(int time) {
		frameTime = time;
		RectStack.setFullRect(TileRenderer.viewport);
		RectStack.fillRectTiled(2, TileRenderer.viewport);
		RectStack.drawSprite(2, null, 0, 0, 4096, 4096);
		ArrayFill.fillInts(tmpScratch, 0);

		int row = 5;
		while (--row >= 0) {
			for (int col = 0; col < 7; col++) {
				int index = row * map.width + col;
				byte type;
				if ((type = tileTypes[index]) != 0) {
					int x = 81 + 40 * ((col << 1) + (row & 1));
					int y = 46 + row * 67;
					boolean flagged = Battle.hasFlag(index, 1);
					// While a drag is engaged, flagged cells are left to the segment drawing
					// below, except type 2 cells, which stay in place.
					if (!TouchController.engaged || !flagged || type == 2) {
						// wobble the tiles while the wave effect is running
						if (type != 2 && waveAmplitude != 0.0F) {
							// Phases come from the cell position masked to 0..63, so neighbouring
							// cells move out of step.
							int phaseX = x + y & 0x3f;
							int phaseY = x * 3 + (y << 1) & 0x3f;
							x = (int) (x + waveOffset * (float) Math.sin(phaseX * waveAmplitude));
							y = (int) (y + waveOffset * (float) Math.cos(phaseY * waveAmplitude));
						}
						drawTile(index, x, y);
					}
				}
			}
		}

		if (TouchController.engaged) {
			int touchCol = TouchController.touchPos[0];
			int touchRow = TouchController.touchPos[1];
			int screenX = 81 + 40 * ((touchCol << 1) + (touchRow & 1));
			int screenY = 46 + touchRow * 67;

			for (int segment = 0; segment < 3; segment++) {
				float angle = TouchController.segmentAngles[segment];
				float fraction = angle - (float) Math.floor(angle);
				// cursor starts at -floor(angle) - 1 and indexes segmentCells modulo span, so the
				// row wraps as it shifts; fraction adds the part of the shift smaller than one
				// cell.
				int cursor = -(int) (float) Math.floor(angle) - 1;
				int span = TouchController.segmentEnd[segment] - TouchController.segmentStart[segment];

				for (int step = TouchController.segmentStart[segment]; step <= TouchController.segmentEnd[segment]; step++) {
					int mapIndex = TouchController.segmentCells[segment][MathUtil2.mod(cursor, span)];
					if (-1 - cursor != TouchController.segmentStart[segment]) {
						int px = screenX - (int) (TouchController.offsets[segment][0] * (step + fraction));
						int py = screenY - (int) (TouchController.offsets[segment][1] * (step + fraction));

						if (tileTypes[mapIndex] != 2) {
							drawTile(mapIndex, px, py);
						}
					}

					cursor++;
					HexGrid.stepHexCursor(tmpPos, segment);
				}
			}

			// The touched cell is drawn last, moved by the sum of all three segment shifts.
			int offsetX = 0;
			int offsetY = 0;
			for (int segment = 0; segment < 3; segment++) {
				float angle = TouchController.segmentAngles[segment];
				offsetX -= (int) (TouchController.offsets[segment][0] * angle);
				offsetY -= (int) (TouchController.offsets[segment][1] * angle);
			}

			drawTile(map.toIndex(TouchController.touchPos), screenX + offsetX, screenY + offsetY);
		}

		RectStack.drawSprite(3, null, 0, 0, 4096, 0);
		RectStack.drawSprite(4, null, 0, 0, 4096, 8192);
		RectStack.drawSprite(5, null, 0, 0, 0, 4096);
		RectStack.drawSprite(6, null, 0, 0, 8192, 4096);
	}

	private static void drawTile(int index, int x, int y) {
		Entity tileState;
		if ((tileState = tileStates[index]) != null) {
			int age = frameTime - tileState.startTime;
			if (tileState.type == 1 || tileState.type == 2) {
				int duration = tileState.duration;
				int clamped = MathUtil2.clamp(age, duration - 1);
				int step;

				// Variant 1 grows the sprite from nothing to full size over the duration; a
				// 40-pixel sprite halfway through is 20 pixels wide and stays centered.
				if (tileState.variant == 1) {
					int imageId = tileTypes[index] - 2 + 7;

					int scaledW = Gfx.getImageWidth(imageId) * clamped / duration;
					int scaledH = Gfx.getImageHeight(imageId) * clamped / duration;
					Gfx.drawSpriteRect(imageId, x - scaledW / 2, y - scaledH / 2, scaledW, scaledH);
					return;
				}

				// Ten animation steps over the duration. Steps 0 to 3 show the old type kept in
				// variant, later steps show the current type, and a step of 10 or more draws
				// nothing.
				if ((step = (clamped * 10) / duration) >= 10) {
					return;
				}

				drawTypeIcon(step > 3 ? (int) tileTypes[index] : tileState.variant, x, y);
				if (age > 0) {
					// The overlay sprites 23 to 32 play only once age is positive.
					drawSprite(step + 23, x, y);
				}
			}
			return;
		}

		int type = tileTypes[index];
		// Cells flagged with bit 2 flash their alternate sprite (type + 7) for ticks 751 to 999 of
		// each 1000-tick cycle of tickCounter.
		if (tickCounter % 1000 > 750 && Battle.hasFlag(index, 1 << 1)) {
			type += 7;
		}
		drawTypeIcon(type, x, y);
	}

	private static void drawTypeIcon(int type, int x, int y) {
		// Types 0 and 1 have no sprite; type t draws sprite t + 5.
		if (type >= 2) {
			type -= 2;
			drawSprite(type + 7, x, y);
		}
	}

	private static void drawSprite(int id, int x, int y) {
		Gfx.drawImage(id, x - Gfx.getImageWidth(id) / 2, y - Gfx.getImageHeight(id) / 2);
	}

	public static boolean hitTest(int[] pos, int x, int y) {
		// Removes the board origin (81, 46) and finds the hex under the point using cell steps of
		// 40 and 67.
		return HexGrid.findNearestHex(pos, x - 81, y - 46, 40, 67, 6089);
	}

	public static void setTileState(int index, int state, int time) {
		Entity tileState;
		if ((tileState = TileRenderer.tileStates[index]) == null) {
			tileState = tileStates[index] = EntityPool.acquire(18, 2);
		}

		Entity comp = tileState;
		tileState.type = state;
		comp.variant = tileTypes[index];
		comp.startTime = time;
		// State 1 lasts 300 ticks and any other state 500. variant keeps the cell's type at this
		// moment, so the animation starts from it.
		comp.duration = state == 1 ? 300 : 500;
	}

	public static void update(int gameTicks) {
		int i = map.area();

		Entity tileState;

		while (--i >= 0) {
			if ((tileState = tileStates[i]) != null) {
				// Timed states expire once their duration has passed. Untimed ones move their
				// position toward steering and are freed on arrival, unless flag bit 1 is set.
				if (tileState.duration > 0) {
					if (tileState.duration > 0 && gameTicks - tileState.startTime >= tileState.duration) {
						EntityPool.release(tileState.index);
						tileStates[i] = null;
					}
				} else if (tileState.position[0] == tileState.steering[0] && tileState.position[1] == tileState.steering[1]) {
					if ((tileState.flags & 1) == 0) {
						EntityPool.release(tileState.index);
						tileStates[i] = null;
					}
				} else {
					Interpolator.moveFloatsToward(tileState.position, tileState.steering, 0.2f, 1.0f);
				}
			}
		}

		float targetOffset = 0.0F;
		float amplitude = 0.0F;
		// The wave starts when openCount is 27 or more (i = 29 - openCount is at most 2);
		// openCount 28 gives i = 1 and an amplitude of 1 plus Battle.fraction reduced modulo 1.
		if ((i = 29 - Battle.openCount) <= 2) {
			if (GameController.screen.isStarted()) {
				amplitude = 3.0F;
				targetOffset = 25.0F;
			} else {
				amplitude = 2 - i + FloatMath.modPositive(Battle.fraction, 1.0F);
				// waveAmplitude still holds the previous call's value here, so the target is twice
				// the last amplitude.
				targetOffset = 2.0F * waveAmplitude;
			}
		}

		waveAmplitude = amplitude;

		// ease the wave offset toward its target with a minimum step
		float step;
		float current = waveOffset;
		float maxStep = 0.2f;
		float ease = 0.1f;
		float targetVal = targetOffset;
		if (current != targetVal) {
			// Eases by 10% of the gap but at least 0.2 per call, snapping to the target on
			// overshoot: from 0 toward 25 the first step is 2.5, and from 24.9 the 0.2 step would
			// pass 25 and snaps to it.
			if (Math.abs(step = (targetVal - current) * ease) < maxStep) {
				step = step < 0.0f ? -maxStep : maxStep;
			}
			current += step;
			if (step < 0.0f && current < targetVal || step > 0.0f && current > targetVal) {
				current = targetVal;
			}
		}

		waveOffset = current;
		// While a touch is active with no tap pending, the flash cycle restarts at 0; otherwise it
		// advances by 20 per update.
		if (TouchController.active && !TouchController.tapPending) {
			tickCounter = 0;
			return;
		}

		tickCounter += 20;

	}

}
