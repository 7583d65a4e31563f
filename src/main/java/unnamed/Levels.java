/*
 * Holds the static state of one puzzle level. It builds the stones from a level resource, spreads
 * them into side slots and moves the selected stone under pointer drags. It snaps free stones onto
 * board cells. tileSet marks the target cells, and hitCounts counts the stones covering each one.
 * The level counts as solved when every target cell is covered and no stone is moving. startLevel
 * must run before updateLevel and onPointer, which GameScreen4 calls each update and on input. A
 * chain of placements raises the pending score; 150 updates without a placement reset the chain.
 */
package unnamed;

public class Levels implements EffectsBase {
	/**
	 * 10 columns by 9 rows; 1 marks a cell that some coloured stone's cells map to.
	 */
	public static byte[] tileSet;
	/**
	 * Per-cell sum of markCells deltas; a cell is covered when its count is 1.
	 */
	public static byte[] hitCounts;
	public static LevelNode selectedStone;
	public static LevelNode[] stones;
	/**
	 * Built from every board cell; used to centre the board, and not part of stones.
	 */
	public static LevelNode boardStone;
	public static boolean[] puzzleVisited;
	public static boolean puzzleSolved;
	/**
	 * Grows by 20 each update until the level ends.
	 */
	public static int elapsedTicks;
	public static int maxTicks;
	public static boolean timedOut;
	public static int selectedStage;
	public static int moveCount;
	/**
	 * -1 when no drag is in progress; otherwise the pointer point that drag deltas are measured
	 * from.
	 */
	private static int dragStartX;
	private static int dragStartY;
	private static int touchX;
	private static int touchY;
	public static int stoneCount;
	/**
	 * Scratch buffers: puzzleCells holds a cell's pixel point, candidates the drag bounds
	 * rectangle.
	 */
	private static int[] puzzleCells = new int[2];
	private static int[] candidates = new int[4];

	/**
	 * Placements since the last resetHits; maxMatches is the highest chain already scored this
	 * level.
	 */
	private static int sessionMatches;
	private static int maxMatches;
	/**
	 * Set to IDLE_LIMIT on each placement and lowered by IDLE_TICK per update; reaching zero
	 * resets the chain after 150 updates.
	 */
	private static int idleTicks;
	private static final int IDLE_LIMIT = 3000;
	private static final int IDLE_TICK = 20;

	private static final int[][][] slots;

	static {
		// slots[i] holds 2*(i+1) points: the first i+1 at x=30, the rest at x=210, spaced evenly
		// down 320. For example, i=1 gives y 106 and 213 on each side.
		slots = new int[6][][];
		for (int i = 0; i < 6; i++) {
			int sz = i + 1;
			slots[i] = new int[sz * 2][2];
			float step = 1.0f / (sz + 1);
			for (int j = 0; j < slots[i].length; j++) {
				slots[i][j][0] = j < ((i + 1)) ? 30 : 210;
				slots[i][j][1] = (int)(((j % (sz)) + 1) * step * 320);
			}
		}
	}

	public static void startLevel(int stage) {
		freeStones();
		boardStone = null;
		sessionMatches = 0;
		maxMatches = 0;
		idleTicks = 0;
		selectedStage = stage;
		// Allocated before loadLevel, which sets the target cells through LevelNode.create.
		tileSet = new byte[90];
		hitCounts = new byte[90];
		ArrayUtil.fillBytes(tileSet, 0);
		loadLevel(stage);
		arrangeStones();
		SceneRenderer.resetOrder();
		SceneRenderer.loadBackground(96 + GameScreen2.state.valueAt(1));
		puzzleVisited = new boolean[stoneCount];
		for (int i = 0; i < stoneCount; i++) {
			puzzleVisited[i] = false;
		}
		dragStartX = -1;
		dragStartY = -1;
		puzzleSolved = false;
		elapsedTicks = 0;
		// For example, valueAt(0)=60 gives 60000 ticks, which is 3000 updates at 20 ticks each.
		maxTicks = GameScreen2.state.valueAt(0) * 1000;
		timedOut = false;
		selectedStone = null;
		moveCount = 0;
	}

	public static void unloadLevel() {
		freeStones();
	}

	public static void updateLevel() {
		puzzleSolved = isSolved();
		// timedOut is also set on a solve and marks the level finished; the guard runs
		// Effects.spawnAll once.
		if ((puzzleSolved || elapsedTicks > maxTicks) && !timedOut) {
			Effects.spawnAll();
			timedOut = true;
		}

		// Stones keep easing after the end, which lets the solve check see them settle.
		for (int i = 0; i < stoneCount; i++) {
			stones[i].animate();
		}

		if (!timedOut) {
			elapsedTicks += 20;
		}

		tickPenalty();
	}

	public static void onPointer(int type, int x, int y) {
		// Only codes 64, 65 and 67 act; any other code just clears the drag start.
		boolean down = type == 64;
		boolean up = type == 65;
		boolean drag = type == 67;
		touchX = x;
		touchY = y;
		if (down) {
			dragStartX = -1;
			dragStartY = -1;
			int hit = hitTestStones(x, y);
			// A miss leaves selectedStone unchanged, which is null after a normal release.
			if (hit >= 0) {
				selectedStone = stones[hit];
				pickUpStone(selectedStone);
			}
			if (selectedStone != null) {
				dragStartX = x;
				dragStartY = y;
				// Taking the stone out of the draw order while it is held.
				SceneRenderer.removeFromOrder(selectedStone);
			}
		} else if (drag && selectedStone != null) {
			int dx = x - dragStartX;
			int dy = y - dragStartY;
			// The drag start advances only when the move is accepted. A rejected move keeps the
			// old start, so later deltas add up from it.
			if (canPlace(selectedStone, dx, dy)) {
				dragStartX = x;
				dragStartY = y;
			}
		} else if (up && selectedStone != null) {
			LevelNode released = selectedStone;
			selectedStone = null;
			dragStartX = -1;
			dragStartY = -1;
			// Every release counts as a move, whether or not the stone lands.
			moveCount++;
			releaseStone(released);
		} else {
			dragStartX = -1;
			dragStartY = -1;
		}
	}

	/**
	 * Checks stones topmost first by walking drawOrder backwards. If no mask is hit, it picks the
	 * stone with the closest cell centre within squared distance 3600, that is 60 pixels.
	 */
	private static int hitTestStones(int x, int y) {
		int n = stoneCount;
		while (--n >= 0) {
			int idx = SceneRenderer.drawOrder[n];
			LevelNode stone = stones[idx];
			if (stone.hitTest(x - stone.getX(), y - stone.getY())) {
				return idx;
			}
		}

		// fallback: nearest cell
		int nearest = -1;
		int best = 3600;
		n = stoneCount;
		while (--n >= 0) {
			LevelNode stone = stones[n];
			int d = stone.nearestCellDistance(x - stone.getX(), y - stone.getY());
			if (d < best) {
				best = d;
				nearest = n;
			}
		}
		return nearest;
	}

	private static boolean isSolved() {
		for (int i = 0; i < 90; i++) {
			if (tileSet[i] == 1 && hitCounts[i] == 0) {
				return false;
			}
		}
		for (int i = 0; i < stoneCount; i++) {
			if (stones[i].isMoving()) {
				return false;
			}
		}
		return true;
	}

	// Places the stones in shuffled order into the slots at the left and right edges.
	private static void arrangeStones() {
		int[] order = new int[stoneCount];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		ArrayUtil.shuffle(order);
		boolean odd = (stoneCount & 1) == 1;
		int half = (stoneCount + 1) / 2 - 1;
		// For example, with 5 stones half is 2, so the first 2 stones use slots[1] on the left and
		// the next 3 use slots[2] from index 3 on the right; with 4 stones all use slots[1].
		int[][] layout = slots[odd ? half - 1 : half];
		int slot = 0;
		for (int i = 0; i < stoneCount; i++) {
			placeInSlot(order[i], layout[slot][0], layout[slot][1]);
			slot++;
			if (odd && i + 1 == stoneCount / 2) {
				slot++;
				// The extra slot++ skips the last left slot of the larger layout, so the rest
				// continue at its first right slot.
				layout = slots[half];
			}
		}
	}

	private static void placeInSlot(int index, int x, int y) {
		int width = GraphicsContext.getImageWidth(stones[index].tileHandle);
		int height = GraphicsContext.getImageHeight(stones[index].tileHandle);
		// Centres the stone image on the slot point.
		stones[index].setPos(x - (width >> 1), y - (height >> 1));
	}

	/**
	 * Rounds to the nearest multiple, with halves away from zero: gridDiv(14, 28) is 1,
	 * gridDiv(-14, 28) is -1, and gridDiv(13, 28) is 0.
	 */
	private static int gridDiv(int value, int cellSize) {
		if (value >= 0) {
			return (value + (cellSize >> 1)) / cellSize;
		}
		return (value - (cellSize >> 1)) / cellSize;
	}

	// Board cell (column, row) nearest to the stone's target position; odd rows are shifted by half a cell.
	private static int[] gridCell(LevelNode stone) {
		int dx = FixedPoint.toInt(stone.target[0]) - FixedPoint.toInt(stone.homePos[0]);
		int row = gridDiv(FixedPoint.toInt(stone.target[1]) - FixedPoint.toInt(stone.homePos[1]), 24);
		boolean evenOrigin = stone.origin[1] % 2 == 0;
		int column;
		if (row % 2 == 0) {
			column = gridDiv(dx, 28);
		} else {
			// For example, dx=30 on an odd row with an even origin gives gridDiv(44, 28)=2, minus
			// 1, so column 1.
			column = gridDiv(dx + (evenOrigin ? 1 : -1) * 14, 28) + (evenOrigin ? -1 : 1);
		}
		return new int[]{column, row};
	}

	private static boolean canPlace(LevelNode stone, int dx, int dy) {
		GraphicsUtil.resetRect(candidates);
		// The bounds rectangle is reset and then inflated by -10.
		RectOps.inflateRect(candidates, -10);
		int x = stone.getX() + dx;
		int y = stone.getY() + dy;
		for (int i = 0; i < stone.cellCount; i++) {
			stone.translatePixel(puzzleCells, i);
			puzzleCells[0] += x;
			puzzleCells[1] += y;
			// A single cell centre inside the bounds is enough to move the whole stone.
			if (RectOps.rectContainsPoint(candidates, puzzleCells[0], puzzleCells[1])) {
				stone.setPos(x, y);
				return true;
			}
		}
		return false;
	}

	private static void pickUpStone(LevelNode stone) {
		// Removes the held stone's marks at its stored grid cell; if that removal reports a fit,
		// the placement chain is reset.
		if (stone.markCount > 0 && markCells(stone, stone.gridPos[0], stone.gridPos[1], -1)) {
			resetHits();
		}
		snapNearbyStones();
	}

	private static void releaseStone(LevelNode stone) {
		// selectedStone is already null here, so the released stone takes part in snapping.
		snapNearbyStones();
		if (stone.placed && (stone.target[0] != stone.restPos[0] || stone.target[1] != stone.restPos[1])) {
			GameUtils.copyArray(stone.target, 0, stone.restPos, 0, 2);
		}
	}

	/**
	 * Snaps each free stone except the held one, and skips stones already placed. Old marks are
	 * removed before marking at the nearest cell. A failed fit still leaves its counts, which the
	 * next pass removes through markCount.
	 */
	private static void snapNearbyStones() {
		for (int i = 0; i < stoneCount; i++) {
			LevelNode stone = stones[i];
			if (stone != selectedStone && !stone.placed) {
				int[] cell = gridCell(stone);
				if (stone.markCount > 0) {
					markCells(stone, cell[0], cell[1], -1);
				}
				if (markCells(stone, cell[0], cell[1], 1)) {
					int px = cell[0] * 28;
					int py = cell[1] * 24;
					// abs is needed because Java's % keeps the sign, so -1 % 2 is -1.
					if (MathUtil.abs(cell[1]) % 2 == 1) {
						if ((stone.origin[1] + cell[1]) % 2 != 0) {
							px += 14;
						} else {
							px -= 14;
						}
					}
					// The target is set, not pos, so the stone eases into the cell through
					// animate.
					stone.setTargetPos(FixedPoint.toInt(stone.homePos[0]) + px, FixedPoint.toInt(stone.homePos[1]) + py);
					SceneRenderer.drawSelection(stone);
					onStonePlaced(stone);
				}
			}
		}
	}

	// Adds delta to the hit counts of the board cells under the stone; true if every cell lies on the board exactly once.
	private static boolean markCells(LevelNode stone, int column, int row, int delta) {
		boolean fits = true;
		for (int c = 0; c < stone.cellCount; c++) {
			int x = column + stone.cellColumn(c);
			int y = row + stone.cellRow(c);
			// An odd shape row on an odd board row moves x by one, in a direction set by the
			// parity of origin[0].
			if (row % 2 != 0 && stone.shapeS[c][1] % 2 != 0) {
				if (stone.origin[0] % 2 == 0) {
					x++;
				} else {
					x--;
				}
			}
			boolean cellFits = false;
			int index = x + y * 10;
			// Cells off the board or outside the target are left uncounted and make the whole fit
			// fail.
			if (x >= 0 && x < 10 && y >= 0 && y < 9 && tileSet[index] == 1) {
				hitCounts[index] += delta;
				// A cell fits only if its count stays 0 or 1, so overlapping stones make fits
				// false.
				cellFits = hitCounts[index] >= 0 && hitCounts[index] <= 1;
			}
			fits &= cellFits;
		}
		stone.markCount += delta;
		stone.gridPos[0] = column;
		stone.gridPos[1] = row;
		// A removal always leaves the stone unplaced.
		stone.placed = fits && delta > 0;
		return fits;
	}

	public static void loadLevel(int id) {
		stones = null;
		stoneCount = 0;
		ArrayUtil.fillBytes(tileSet, 0);
		// The level bytes are copied into the shared assets buffer and parsed from there, so the
		// buffer's earlier contents are lost.
		byte[] data = ResourceLoader.readBytes(76 + id);
		AbstractLevelScreen.assets.clear();
		AbstractLevelScreen.assets.writeBytes(data, 0, data.length);
		AbstractLevelScreen.assets.flip();
		DataGroup archive = new DataGroup("stones");
		archive.load(AbstractLevelScreen.assets);
		TileData tiles = (TileData) archive.getChild("tiles");
		// state.valueAt(2) selects one of the two stone pictures.
		Picture stoneImage = GameScreen4.bgImages[GameScreen2.state.valueAt(2)];
		for (int i = 0; i < 10; i++) {
			// Tries colours 0 to 9; colours with no cells produce null and are skipped.
			addStone(LevelNode.create(tiles, i, stoneImage, true));
		}
		boardStone = LevelNode.create(tiles, -1, GameScreen4.decoImage, false);
		if (boardStone == null) {
			return;
		}
		if (boardStone.tileHandle > 0) {
			// center the board on screen and move the stones along
			int top = 4;
			// The >> applies to the whole difference. For example, screen width 240 and image
			// width 200 give 20 + 3 = 23, minus the board's current x.
			int dx = 3 + (GraphicsContext.getWidth() - GraphicsContext.getImageWidth(boardStone.tileHandle) >> 1) - boardStone.getX();
			int dy = top + (GraphicsContext.getHeight2() - top - GraphicsContext.getImageHeight(boardStone.tileHandle) >> 1) - boardStone.getY();
			SceneRenderer.offsetX += dx;
			SceneRenderer.offsetY += dy;
			for (int i = 0; i < stoneCount; i++) {
				stones[i].setPos(stones[i].getX() + dx, stones[i].getY() + dy);
				// homePos is reset so that gridCell measures offsets from the centred position.
				GameUtils.copyArray(stones[i].pos, 0, stones[i].homePos, 0, 2);
			}
			boardStone.setPos(boardStone.getX() + dx, boardStone.getY() + dy);
		}
	}

	private static void addStone(LevelNode stone) {
		if (stone == null) {
			return;
		}
		// Grows the array by one on each call, keeping the existing stones in order.
		LevelNode[] grown = new LevelNode[stoneCount + 1];
		if (stoneCount > 0) {
			GameUtils.copyArray(stones, 0, grown, 0, stoneCount);
		}
		grown[stoneCount++] = stone;
		stones = grown;
		for (int i = 0; i < stoneCount; i++) {}
	}

	/**
	 * Releases each stone's image handle before dropping the array and the board stone.
	 */
	private static void freeStones() {
		if (stones != null) {
			for (int i = 0; i < stoneCount; i++) {
				stones[i].dispose();
			}
			stones = null;
			stoneCount = 0;
		}
		if (boardStone != null) {
			boardStone.dispose();
			boardStone = null;
		}
	}

	private static void onStonePlaced(LevelNode stone) {
		idleTicks = IDLE_LIMIT;
		for (int j = 0; j < stone.cellCount; j++) {
			stone.translatePixel(puzzleCells, j);
			int px = stone.getX() + puzzleCells[0];
			int py = stone.getY() + puzzleCells[1];
			SceneRenderer.effects.spawnScore((float) px, (float) py, 0, 14);
		}

		sessionMatches++;
		// A chain scores only from its second placement on and only when it beats the best chain
		// so far. For example, the third placement in a row adds 3 to the pending total.
		if (sessionMatches >= 2 && sessionMatches > maxMatches) {
			maxMatches = sessionMatches;
			AbstractLevelScreen.addPending(maxMatches);
			SceneRenderer.effects.spawnPopup(touchX, touchY, maxMatches);
			TextFlow popup = AudioOutput.createTextBuffer(touchX, touchY + 24, 1500);
			AudioOutput.drawTextRun(popup, null, maxMatches, 554);
			popup.layout(GraphicsContext.getWidth(), true);
		}
	}

	private static void tickPenalty() {
		// When idle, the countdown stays at zero until the next placement restarts it.
		if (idleTicks <= 0) return;

		idleTicks -= IDLE_TICK;
		if (idleTicks > 0) return;

		resetHits();
	}

	private static void resetHits() {
		SceneRenderer.effects.clearScores();
		sessionMatches = 0;
	}

}
