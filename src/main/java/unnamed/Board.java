package unnamed;

/**
 * Holds the hex board as static state, so every method assumes init has run. Cell values are 0 off
 * the board, 1 empty, 2 wall, 3 and 4 placed by update, and 5 and up for pieces that can be
 * matched.
 */
public class Board implements Entity {
	public static Grid engine;
	public static byte[] cells;       // cell state per hex
	public static byte[] flags;        // per-cell flag bits (1 line, 2 clearable, 4 visited, 8 scored)

	/**
	 * Shared by sweep, selectCell and floodRegion, so its contents never survive a call into
	 * another of them.
	 */
	private static int[] scratch = new int[2]; // temp coordinate buffer

	public static int score; // player's accumulated score
	public static int timer;  // countdown (ms) until the combo counter resets
	public static int moves;
	public static int combo;
	public static int threshold;

	public static int[] params; // cell-type weight distribution parameters

	static float accumulator; // fractional spawn accumulator

	// level parameters
	private static int[] config = new int[11];

	public static int filledCount;
	public static boolean alerted;

	private static IntList frontier = new IntList(); // flood-fill BFS frontier

	/**
	 * Reads 11 level values and then 6 weights from coords at offset, so coords needs at least
	 * offset + 17 entries. It recreates the grid and buffers, so update must run after it.
	 */
	public static void init(int[] coords, int offset) {
		params = new int[6];

		GameUtils.copyInts(coords, offset, config, 0, 11);

		GameUtils.copyInts(coords, offset + 11, params, 0, 6);

		score = 0;
		threshold = config[2];

		alerted = false;

		engine = new Grid(6, 5);
		cells = engine.createBuffer();
		flags = engine.createBuffer();

		filledCount = 0;
		accumulator = 0;

		timer = 0;
		moves = 0;
		combo = 0;
	}

	public static void update() {
		// reset board and mark the playable hex shape
		engine.fill(cells, 0);
		engine.fillRect(cells, 1, 1, 0, 4);
		engine.fillRect(cells, 1, 0, 1, 5);
		engine.fillRect(cells, 1, 0, 2, 6);
		engine.fillRect(cells, 1, 0, 3, 5);
		engine.fillRect(cells, 1, 1, 4, 4);

		// turn playable cells selected by the mask into walls
		int count = 0;
		// Bit k of the mask turns the k-th playable cell, counted in index order, into a wall.
		// Off-board cells don't advance the count. Example: mask 5 walls the first and third
		// playable cells.
		int mask = config[8];
		for (int idx = 0; idx < 30; idx++) {
			if (cells[idx] != 0) {
				if ((mask & 1 << count) != 0) {
					cells[idx] = 2;
				}
				count++;
			}
		}

		// place the level's preset cells of type 3 and 4
		int spawnMoves = config[10];
		while (spawnMoves-- > 0) {
			setCell(3, false);
		}

		int bombs = config[9];
		while (bombs-- > 0) {
			setCell(4, false);
		}
	}

	/**
	 * Assumes one call per 20 ms, since the combo timer and the spawn rate both step by 20. Cells
	 * of value 2 or more count as filled, walls included.
	 */
	public static void tick(int elapsed) {
		// count filled cells
		filledCount = 0;
		int idx = 30;
		while (--idx >= 0) {
			if (cells[idx] >= 2) {
				filledCount++;
			}
		}

		// reset the combo when the timer expires
		if (timer > 0) {
			timer -= 20;

			if (timer <= 0) {
				moves = 0;
				timer = 0;

				// The combo is over, so clearing flag 8 lets every cell pop a score again.
				Session.engine.clearScores();
				clearFlags(8);
			}
		}

		// Spawn rate per minute is config[5] while fewer than config[4] cells are filled, and
		// config[6] otherwise.
		int range = config[filledCount < config[4] ? 5 : 6];

		// Adds config[7] per minute of elapsed time. Example: 120000 ms with config[7] = 5 adds
		// 10.
		int speedTerm = elapsed * config[7] / 60000;
		int perMin = range + speedTerm;
		// This is the per-tick share of perMin. Example: perMin 30 adds 0.01, so one piece spawns
		// every 100 ticks (2 s). The fractional part carries over to later ticks.
		accumulator += 20 * perMin / 60000.0f;

		int steps = (int)FloatMath.floor(accumulator);
		boolean stepped = steps > 0;
		accumulator -= steps;

		// spawn new piece, show game-over if board is full
		while (steps-- > 0) {

			// show game-over when board is full
			if (filledCount == 24) {
				GameScreen2.state.showMessageById(false, (short)142, 4000);
				// Returning here also skips resolve for this tick.
				return;
			}

			setCell(randomValue(), true);
		}

		if (stepped) {
			resolve();
		}
	}

	private static void setCell(int value, boolean animate) {
		// A negative index means no cell was found, and the value is dropped.
		int index = RandomMatch.pickRandomMatch(cells, 1, -1, 0, cells.length);
		if (index < 0) {
			return;
		}

		if (animate) {
			BoardRenderer.markPiece(index, 1, Session.engine.tick);
		}

		cells[index] = (byte)value;
	}

	private static byte randomValue() {
		// Piece types start at 5, one for each weight in params.
		return (byte)(5 + RandomMatch.pickWeightedIndex(params));
	}

	public static void spawnPending() {
		// Starting pieces are config[3] minus the presets that update already placed.
		int count = config[3] - config[9] - config[10];
		while (count-- > 0) {
			setCell(randomValue(), true);
		}
	}

	// walks a line of cells: the first call moves to its far end, later calls step back one cell.
	// returns the walked length, or -1 once the line is left
	public static int walk(int[] coords, int direction, int length) {

		// start from most remote cell
		if (length == 0) {
			// An off-board cell ends the line just as the grid edge does. direction + 3 is the
			// opposite direction.
			while (engine.containsPoint(coords) && engine.getCell(cells, coords[0], coords[1]) != 0) {
				HexMath.stepDirection(coords, direction);
			}

			// step back to last valid tile
			HexMath.stepDirection(coords, direction + 3);

			return 1;
		}

		// step in reverse
		HexMath.stepDirection(coords, direction + 3);

		// advance while continuous
		boolean linked = engine.containsPoint(coords) && engine.getCell(cells, coords[0], coords[1]) > 0;
		// Returns -1 when the step leaves the grid or lands on an off-board cell, so one full pass
		// visits the whole line from the far end to the other end.
		return linked ? length + 1 : -1;
	}

	// counts occupied cells along one direction from a cell
	public static int sweep(int[] coords, int direction) {
		// Counts the starting cell too when it is occupied. coords itself is left unchanged.
		int count = 0;

		// step in while it's occupied
		Vec2Math.copy(scratch, coords);
		while (engine.containsPoint(scratch) && engine.getCell(cells, scratch) != 0) {
			HexMath.stepDirection(scratch, direction);
			count++;
		}

		return count;
	}

	// click handler invoked when player taps a cell, triggers match flood fill and scoring.
	public static void selectCell(int[] coords) {
		int index = engine.toIndex(coords);
		byte type = cells[index];

		// drop flags, select disconnected subset
		clearFlags(4);
		// floodRegion needs flag 4 clear. groupSize leaves out type 4 cells, but frontier also
		// holds them and the negative ring markers.
		int groupSize = floodRegion(frontier, index);
		int regionSize = frontier.size();

		// valid? score
		if (groupSize >= getThreshold()) {
			score += groupSize;

			int level = 0; // current BFS level (number of rings from seed)
			int didSpawn = 0;

			// Cells come in ring order, so the first threshold cells earn no bonus. Example:
			// threshold 3 and 5 cells give 2 bonus points.
			for (int k = 0; k < regionSize; k++) {
				int entry = frontier.get(k);

				// levels are encoded as negative numbers
				if (entry < 0) {
					level = -entry;
					continue;
				}

				// clear and emit particle effect
				int offset = level * 100; // delay proportional to BFS level for cascade effect
				BoardRenderer.markPiece(entry, 2, Session.engine.tick + offset);

				// get coordinates
				engine.toCoords(scratch, entry);
				BoardRenderer.cellToScreen(scratch, scratch[0], scratch[1]);

				// Flag 8 keeps a cell from popping another score until the combo timer runs out.
				if (!hasFlag(entry, 8)) {
					Session.engine.spawnScore(scratch[1], scratch[0], 0, 40);
					setFlag(entry, 8);
				}

				if (cells[entry] == 4) {
					// clearing this cell ends the level
					alerted = true;
				} else if (didSpawn >= getThreshold()) {

					// bonus for each cell beyond the threshold
					TextFlow popup = AudioOutput.createTextBufferAt(scratch[1], scratch[0], 1500, offset);
					AudioOutput.drawTextRun(popup, null, 1, 554);
					popup.layout(GraphicsContext.getWidth(), true);

					AbstractLevelScreen.addPending(1);
				}
				// Every region cell becomes empty, type 4 cells included.
				cells[entry] = 1;

				didSpawn++;
			}

			moves++;
			timer = 4000; // combo window of 4 seconds

			// A clear within 4 s of the previous one counts as a combo. The third clear in a row
			// earns 2.
			boolean wasCombo = moves > 1; // whether a combo was achieved
			int maxSwirl = 0; // number of cells of the cleared type left on the board
			int idx = 0;
			// Counted after the region was emptied, so only cells outside it remain.
			while ((idx = ArrayUtil.indexOfByte(cells, type, idx)) >= 0) {
				maxSwirl++;
				idx++;
			}
			boolean idle = maxSwirl == 0; // whether the cleared type is gone from the board

			int sumX = 0;
			int sumY = 0;
			int cellCount = 0;
			int j = regionSize;
			while (--j >= 0) {
				int entry = frontier.get(j);
				if (entry < 0) {
					continue;
				}
				int cx = entry % engine.width;
				int cy = entry / engine.width;
				BoardRenderer.cellToScreen(scratch, cx, cy);
				sumX += scratch[1];
				sumY += scratch[0];
				cellCount++;
			}

			// cellCount is at least 1 here, because the frontier always holds the seed.
			int avgX = sumX / cellCount;
			int avgY = sumY / cellCount;

			int linePitch = GraphicsContext.getFontHeight(6);

			// draw how many pending moves earned
			int earned = 0;
			int rx = avgX;
			int ry = avgY - linePitch / 2;

			// spawn combo text
			if (wasCombo) {
				earned += moves - 1;

				// Lifts the combo popup so it doesn't overlap the label announcing that the type
				// is gone.
				int offset = idle ? 24 : 0;
				Session.engine.spawnPopup(rx, ry - offset, moves);
			}

			ry += 24;

			// announce that the cleared type is gone
			if (idle) {
				earned += 3;

				TextFlow label = AudioOutput.createTextBuffer(rx, ry - 24, 1500);
				label.appendText(TextTable.getString((short)141));
				label.layout(GraphicsContext.getWidth(), true);
			}

			// grant the earned bonus
			if (earned > 0) {
				AbstractLevelScreen.addPending(earned);

				TextFlow popup = AudioOutput.createTextBuffer(rx, ry, 1500);
				AudioOutput.drawTextRun(popup, null, earned, 554);
				popup.layout(GraphicsContext.getWidth(), true);
			}
		}
	}

	// scans for and flags all clusters big enough to clear
	public static void resolve() {
		// Clears leftover flag 4 first. Each cluster is then flooded only once, since seeds
		// already flagged 4 are skipped.
		clearFlags(2 | 4);

		int idx = engine.area();
		while (--idx >= 0) {

			// skip non-clearable cells and cells already grouped
			if (cells[idx] < 5 || hasFlag(idx, 4)) {
				continue;
			}

			// emit flag on valid clusters
			if (floodRegion(frontier, idx) >= getThreshold()) {
				int size = frontier.size();
				for (int k = 0; k < size; k++) {
					int entry = frontier.get(k);
					if (entry < 0) {
						continue;
					}
					// Type 4 cells in the cluster get flag 2 too.
					setFlag(entry, 2);
				}
			}
		}
	}

	// build cluster via breadth-first search
	private static int floodRegion(IntList region, int start) {
		byte target = cells[start];

		// expand out in a BFS pattern
		region.clear();
		region.add(start);
		setFlag(start, 4);
		int rings = 1; // BFS level counter (negated and appended between rings)
		int expanded = 1;
		int p = 0; // read pointer into frontier
		do {
			// insert new negative layer delimiter
			region.add(-rings++);

			// read forward until the next ring delimiter
			int cell;
			// Stops at the next marker, leaving p just past it.
			while ((cell = region.get(p++)) >= 0) {

				// type 4 cells join the region but don't spread it
				if (cells[cell] == 4) {
					continue;
				}

				// check the six neighbours
				for (int dir = 0; dir < 6; dir++) {
					engine.toCoords(scratch, cell);
					HexMath.stepDirection(scratch, dir);
					if (!engine.containsPoint(scratch)) {
						continue;
					}
					int n = engine.toIndex(scratch);

					// skip cells already in a group
					if (hasFlag(n, 4)) {
						continue;
					}
					int t = engine.getCell(cells, scratch);
					// Type 4 cells never get flag 4, so a search of the whole list keeps them from
					// being added twice. Other cells must match the seed's type.
					if (t == 4 ? region.indexOf(0, n) >= 0 : t != target) {
						continue;
					}

					// mark valid cell
					int next = engine.toIndex(scratch);
					region.add(next);
					if (t != 4) {
						setFlag(next, 4);
						expanded++;
					}
				}
			}
		} while (p < region.size()); // until no new cells were added
		return expanded;
	}

	public static void clearFlags(int mask) {
		int count = engine.area();
		while (--count >= 0) {
			flags[count] &= ~mask;
		}
	}

	// modify flag on a particular cell
	public static void setFlag(int index, int bit) { flags[index] |= bit; }
	public static boolean hasFlag(int index, int bit) { return (flags[index] & bit) != 0; }

	public static int getThreshold() {
		return threshold;
	}
}
