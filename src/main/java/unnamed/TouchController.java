package unnamed;

/**
 * Turns press, drag and release into either a tap on a cell or a shift of a whole hex line.
 */
public class TouchController implements Entity {

	private static Grid game;

    // Three drag axes expressed as pixel vectors
	public static int[][] directions = new int[][] {
		{ -54, 0 },
		{ -27, 45 },
		{ 27, 45 }
	};

	public static boolean active; // is a press on a movable cell in progress?
	public static int[] touchPos = new int[2];// cell coordinates of active touch
	private static int[] startPos = new int[2];// initial pixel pos at press (for threshold detection)
	public static boolean moving; // is a line shift still animating?

	public static boolean[] sideActive = new boolean[3];
	public static float[] sideOffset = new float[3];
	public static int[] sideCount = new int[3];
	public static int[] sideLimit = new int[3];
	public static int[][] sideCells = new int[3][8];

	public static int[] dragVector = new int[2]; // axis vector of the current drag direction
	public static boolean released; // true while pointer hasn't crossed tap threshold yet
	public static boolean dragged; // true once on a committed drag (beyond tap threshold)
	private static int dirIndex;
	private static float dragDelta;
    // direction vector of the current axis
	public static float[] pathVector = new float[2];
	private static float[] offset = new float[2];
	private static int[] pathCells = new int[2];

	public static void setGame(Grid grid) {
		game = grid;
		active = false;
	}

	public static void onPointer(int type, int x, int y) {
		int px = x;
		int py = y;

		// initiate on pointer down
		if (type == 64) {
			boolean valid = BoardRenderer.isCellAt(touchPos, py, px);
			if (valid) {
				int cell = game.getCell(Board.cells, touchPos[0], touchPos[1]);
				// Off-board and wall cells can't start a press.
				if (cell != 0 && cell != 2) {
					active = true;
					released = true;
					dragged = false;
					startPos[0] = py;
					startPos[1] = px;
					dirIndex = -1;
					Vec2.setZero(pathVector);
					Board.clearFlags(1);

					// For each of the three axes through the pressed cell, flag 1 marks the line
					// and sideCells lists it. A wall anywhere on the line locks it.
					for (int side = 0; side < 3; side++) {
						sideOffset[side] = 0.0f;

						// find current path and how many cells vulnerable to shifting
						Vec2Math.copy(pathCells, touchPos);
						int walked = 0;
						int count = 0;
						sideActive[side] = true;

						// walk along each direction
						while ((walked = Board.walk(pathCells, side, walked)) > 0) {
							int cellIndex = game.toIndex(pathCells);

							// mark as part of a movable line
							Board.setFlag(cellIndex, 1);
							sideCells[side][count] = cellIndex;

							count++;

							// walls lock the line
							if (Board.cells[cellIndex] == 2) {
								sideActive[side] = false;
							}
						}

						// how far the line reaches each way
						sideCount[side] = -Board.sweep(touchPos, side);
						sideLimit[side] = Board.sweep(touchPos, (side + 3) % 6) - 1;
					}

					moving = true;
				}
			}
		} else if (type == 67) {
			// handle dragging
			if (active) {
				offset[0] = startPos[0] - py;
				offset[1] = startPos[1] - px;

				if (!dragged) {
					float distSq = Vec2.lengthSquared(offset);
					// 729 = 27² and 2916 = 54². Moving more than 27 px rules out a tap, and more
					// than 54 px fixes the axis so it stops following the pointer.
					if (released && distSq > 729.0f) {
						released = false;
					} else if (distSq > 2916.0f) {
						dragged = true;
					}

					// Opposite sectors share an axis, and the sign of dragDelta gives the way.
					int idx = HexMath.angleToSector(offset[0], offset[1]) % 3;

					if (idx != dirIndex) {
						dirIndex = idx;
						Vec2Math.copy(dragVector, directions[dirIndex]);
					}
				}

				if (dirIndex >= 0) {
					float len = Vec2.length(dragVector);
					HexMath.getDirection(pathVector, dirIndex);
					// The drag is projected on the axis and divided by the axis vector's length.
					// Release rounds it to whole shifts.
					dragDelta = Vec2.dot(pathVector, offset) / len;
				}
			}
		} else if (type == 65) {
			// handle release
			if (released) {
				// valid tap
				if (game.containsPoint(touchPos) && Board.cells[game.toIndex(touchPos)] >= 5) {
					Board.selectCell(touchPos);
					Board.resolve();
					BoardRenderer.animTick = 0;
				}
			} else if (active && dirIndex >= 0) {
				// swipe
				if (!sideActive[dirIndex % 3]) {
					// A locked line doesn't shift.
					dragDelta = 0.0f;
				}
				// The direction is taken before rounding, so a drag under half a step rounds to 0
				// and shifts nothing.
				int dir = dragDelta < 0 ? -1 : 1;
				dragDelta = FloatMath.round(dragDelta);
				float loop = dragDelta;
				// The shifted pieces start drawn where the finger left them, and updateAnim then
				// eases the offset back to 0.
				sideOffset[dirIndex] -= loop;

				int side = dir < 0 ? dirIndex + 3 : dirIndex;

				// Each pass rotates the line by one cell: every cell takes the piece of its
				// neighbour toward side, and the far-end piece wraps to the other end. Cells and
				// their render units move together.
				while (loop != 0) {
					Vec2Math.copy(pathCells, touchPos);
					int walked = Board.walk(pathCells, side, 0);
					int cellIndex = game.toIndex(pathCells);
					byte carried = Board.cells[cellIndex];
					Particle carriedUnit = BoardRenderer.units[cellIndex];
					while (true) {
						walked = Board.walk(pathCells, side, walked);
						if (walked < 0) {
							break;
						}
						int nextIndex = game.toIndex(pathCells);
						byte nextType = Board.cells[nextIndex];
						Board.cells[nextIndex] = carried;
						carried = nextType;
						Particle nextUnit = BoardRenderer.units[nextIndex];
						BoardRenderer.units[nextIndex] = carriedUnit;
						carriedUnit = nextUnit;
					}
					Board.cells[cellIndex] = carried;
					BoardRenderer.units[cellIndex] = carriedUnit;
					loop -= dir;
				}

				Board.resolve();
				BoardRenderer.animTick = 0;
			}
			active = false;
			dragged = false;
			dragDelta = 0.0f;
		}
	}

	// smoothen animations
	public static void updateAnim() {
        boolean outOfOffset = false;
        for (int side = 0; side < 3; side++) {
            float target = 0.0f;
            if (side == dirIndex) {
                // A locked line nudges at most 0.15 of a step.
                if (!sideActive[dirIndex % 3] && FloatMath.abs(dragDelta) > 0.15f) {
                    target = FloatMath.sign(dragDelta) * 0.15f;
                } else {
                    target = dragDelta;
                }
            }
            sideOffset[side] = SmoothUtil.dampFloat(sideOffset[side], target, 0.1f, 0.04f);
            if (sideOffset[side] != target) {
                outOfOffset = true;
            }
        }

        // moving stays true until the finger is up and all three offsets have settled.
        if (!active && !outOfOffset) {
		    moving = false;
        }
	}
}
