/*
 * Builds the level map: it reads node positions from resource 120 and the level graph from
 * resource 121, then builds one Unit3 per level. On a first run (GameData.levelIds is null) it
 * places each level on a free node and scores candidates by distance and label overlap; otherwise
 * it restores placements from the saved GameData arrays. The loaded state sits in static fields
 * that StageController and GameView2 read directly: nodes, items, levelTable, pointer, selectedIds
 * and selectedIndex. Level id 0 is moved to pointer.position, so updatePointer must set pointer
 * before the first load.
 */
package unnamed;

public class LevelLoader implements GameEventListener {
	/**
	 * Grown one element at a time by addNode and searched linearly; stays null until the first
	 * node is read.
	 */
	public static ItemInfo[] nodes;
	/**
	 * Reference point built from GameData.viewOffset; null means no saved view offset.
	 */
	public static ItemInfo pointer;
	public static SpriteWidget hud = new SpriteWidget();
	public static TripleMap levelTable;
	public static Unit3[] items;
	/**
	 * Ids of levels unlocked by the last completed level, toured one at a time by
	 * StageController.nextLevel; selectedIndex -1 means none shown yet.
	 */
	public static int[] selectedIds;
	public static int selectedIndex = -1;
	/**
	 * Scratch label rectangles reused by every pickNode call, so pickNode must not run on two
	 * threads at once.
	 */
	public static int[] rectA = new int[4];
	public static int rectB[] = new int[4];

	public static void reset() {
		// Clearing these makes the next ensureLoaded reload nodes, table and items from the
		// resources.
		pointer = null;
		nodes = null;
		items = null;
		levelTable = null;
		selectedIds = null;
		selectedIndex = -1;
		GameView2.onResume();
	}

	public static void ensureLoaded() {

		// Nodes are loaded first because loadItems places levels by iterating nodes.
		if (nodes == null) {
			loadNodes();
		}

		if (items == null) {
			loadItems();
			// Saved right after loading so a first-run placement, which is random, is kept for
			// later sessions.
			GameData.save();
		}

	}

	public static void onPrepare(int stateId) {
	}

	public static void refresh() {
		if (GameData.hasLevel()) {

			// Only a pending level can unlock new entries, so selection runs before nextStep
			// clears it.
			selectItems();
		}
		GameView2.initMap();
		nextStep();
		StageController.draw();
		hud.setSpriteId(628);

		GameView2.drawFrame();
	}

	private static void loadNodes() {
		byte[] buffer = ResourceLoader.readBytes(120);

		ByteBuffer in = ByteBuffer.wrap(buffer);
		int id = 0;
		// Each record is x and y as floats, then rank and slot as ints; the node id is the
		// record's position, counting from 0.
		while (in.remaining() > 0) {
			float x = in.readFloat();
			float y = in.readFloat();

			int rank = in.readInt();
			int slot = in.readInt();

			ItemInfo n = new ItemInfo(id, x, y, rank, slot);
			addNode(n);

			id++;
		}
	}

	private static void addNode(ItemInfo node) {
		if (nodes == null) {
			nodes = new ItemInfo[] { node };
		} else {
			int len = nodes.length;
			// Copies the whole array on each add, so loading n nodes costs about n²/2 reference
			// copies.
			ItemInfo[] temp = new ItemInfo[len + 1];
			GameUtils.copyArray(nodes, 0, temp, 0, len);
			temp[len] = node;
			nodes = temp;
		}
	}

	private static void loadItems() {

		int count = GameScreen2.countEnabledTypes();
		// These thresholds are read by StageController.buildTierHint; for example, 3 enabled types
		// give {20, 40, 50, 60}, and any count outside 2–5 falls to the last list.
		if (count == 5)
			GameData.itemList = new int[] { 25, 50, 75, 100 };
		else if (count == 4)
			GameData.itemList = new int[] { 20, 40, 60, 80 };
		else if (count == 3)
			GameData.itemList = new int[] { 20, 40, 50, 60 };
		else if (count == 2)
			GameData.itemList = new int[] { 20, 30, 35, 40 };
		else
			GameData.itemList = new int[] { 10, 15, 18, 20 };

		ByteBuffer in = ByteBuffer.wrap(ResourceLoader.readBytes(121));
		levelTable = new TripleMap();
		levelTable.readFrom(in);

		// A null levelIds means no saved placement exists, so levels are placed fresh; the else
		// branch restores them.
		if (GameData.levelIds == null) {
			// pick initial levels
			int missing = 0;

			items = new Unit3[(int) levelTable.size()];

			GameData.levelIds = new int[items.length];
			GameData.levelStars = new int[items.length];
			GameData.levelTimes = new int[items.length];
			GameData.levelExtras = new int[items.length];
			// Entries stay -1 for levels that get no node, and the restore branch treats -1 as "no
			// node".
			ArrayUtil.fillArray(GameData.levelIds, -1);
			for (int i = 0; i < items.length; i++) {
				Object key = levelTable.getObject(i);

				int id = ((Integer) key).intValue();

				int[] neighborIds = new int[levelTable.count(key)];

				for (int j = 0; j < neighborIds.length; j++) {
					Integer nId = (Integer) levelTable.lookup(key, j);
					neighborIds[j] = nId.intValue();

				}

				GameData.levelExtras[i] = -1;

				ItemInfo node = null;
				// avoidOverlaps true first; pickNode itself retries without overlap checks when no
				// candidate is found.
				node = pickNode(id, true);
				if (node != null) {
					if (id == 0) {
						node.setPosition(pointer.position[0], pointer.position[1]);
					}

					GameData.levelIds[i] = id;
					// The node's kind is saved here, and the restore branch finds the node again
					// with findNodeById.
					GameData.levelTimes[i] = node.kind;
					GameData.levelExtras[i] = node.quantity;

					int state = 0;
					// The start level begins unlocked at state 1; every other placed level starts
					// at 0.
					if (id == 0)
						state = 1;

					items[i] = new Unit3(node, id);
					items[i].upgrade(state);

				} else {
					missing++;
				}
			}

			// For each mark value 1–7, it scans all levels from a random start and wraps around,
			// then keeps only the first level holding that mark and resets the others to -1. With
			// 10 levels and start 7, the order is 7, 8, 9, 0, …, 6.
			for (int i = 1; i <= 7; i++) {

				int startIndex = GameUtils.randomInt(items.length);

				int firstIndex = -1;
				for (int j = 0; j < items.length; j++) {
					int p = (startIndex + j) % items.length;
					if (GameData.levelExtras[p] == i) {
						if (firstIndex < 0)
							firstIndex = p;
						else
							GameData.levelExtras[p] = -1;

					}
				}

			}

		} else {

			items = new Unit3[(int) GameData.levelIds.length];

			for (int i = 0; i < items.length; i++) {
				Object key = levelTable.getObject(i);
				if (key == null)
					continue;

				int id = ((Integer) key).intValue();

				int[] neighborIds = new int[levelTable.count(key)];

				for (int j = 0; j < neighborIds.length; j++) {
					Integer nId = (Integer) levelTable.lookup(key, j);
					if (nId != null)
						neighborIds[j] = nId.intValue();

				}

				// The node is looked up by the saved kind, not by the level id.
				ItemInfo node = GameData.levelIds[i] == -1 ? null : findNodeById(GameData.levelTimes[i]);

				if (node == null) {

				}

				else {
					if (id == 0) {
						node.setPosition(pointer.position[0], pointer.position[1]);
						GameView2.setViewCenter(pointer.position);
					}

					items[i] = new Unit3(node, id);
					// Sets the saved star level directly, without calling upgrade() as the
					// first-run path does.
					items[i].upgradeLevel = GameData.levelStars[i];
				}

			}

		}

		// Prerequisites are linked after both branches, because updateItemState may raise items to
		// level 3.
		loadPrereqs();

		for (int i = 0; i < items.length; i++) {
			if (items[i] == null)
				continue;
			int state = GameData.levelExtras[i];
			items[i].setMarks(state);
		}

	}

	/**
	 * Matches on kind and returns the first such node, or null.
	 */
	private static ItemInfo findNodeById(int kind) {
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] != null) {
				if (nodes[i].kind == kind) {
					return nodes[i];
				}
			}
		}

		return null;
	}

	private static ItemInfo pickNode(int id, boolean avoidOverlaps) {

		ItemInfo result = null;
		float bestScore = Float.NEGATIVE_INFINITY;
		int bestArea = 0;

		int padding = GraphicsContext.getFontHeight(7);
		int[] rectC = new int[4];
		// Only free nodes (slot -1) whose rank equals id >> 8 are candidates; for example, id
		// 0x203 needs rank 2.
		int rank = id >> 8;
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i].slot != -1)
				continue;
			if (nodes[i].rank != rank)
				continue;

			float score = GameView2.distance(pointer, nodes[i]);

			GameView2.toPixels(rectA, nodes[i].position);

			rectA[2] = GraphicsContext.stringWidth(7, nodes[i].getLabel());
			// The label rectangle is centred on the node's x: height is the font height, and width
			// is the text width plus half that height.
			rectA[0] -= rectA[2] / 2;
			rectA[3] = padding;
			rectA[2] += rectA[3] / 2;

			// The base score falls with distance from pointer: a distance value of 0 gives 1, and
			// 3 gives 0.5.
			score = 1 / FloatMath.sqrt(1 + score);

			boolean closeNode = false;
			int maxArea = 0;

			for (int j = 0; j < nodes.length; j++) {

				if (i == j)
					continue;

				// Only occupied nodes (slot ≥ 0) push a candidate away.
				if (nodes[j].slot < 0)
					continue;

				float temp = GameView2.distance(nodes[i], nodes[j]);

				if (avoidOverlaps) {

					GameView2.toPixels(rectB, nodes[j].position);
					rectB[2] = GraphicsContext.stringWidth(7, nodes[j].getLabel());
					rectB[0] -= rectB[2] / 2;
					rectB[3] = padding;
					rectB[2] += rectB[3] / 2;

					closeNode |= Geometry2.rectsOverlap(rectA, rectB);

					if (Geometry2.rectsOverlap(rectA, rectB)) {
						int area = Geometry2.overlapArea(rectA, rectB);

						if (maxArea < area) {
							maxArea = area;
						}
					}
				}

				// Below 1764 (42²), sqrt(temp) − 42 is negative and reaches 0 at the boundary; for
				// example, temp 400 adds 20 − 42 = −22.
				if (temp < 1764)
					score += FloatMath.sqrt(temp) - 42;
			}

			if (closeNode)
				score += -100 * maxArea;

			if (score > bestScore) {
				bestScore = score;

				result = nodes[i];
			}

		}

		if (result == null) {
			if (avoidOverlaps == false)
				return null;

			return pickNode(id, false);
		}

		// Marking the slot removes this node from later candidates and makes it count as occupied
		// in later overlap checks.
		result.slot = id;

		return result;
	}

	private static void loadPrereqs() {

		// Resource 122 holds five groups, each a count byte followed by that many bytes. For
		// example, [2, a, b, 1, c] gives tier 0 the bytes a, b and tier 1 the byte c.
		byte[] buffer = ResourceLoader.readBytes(122);
		int c = 0;
		int idx = 0;
		for (int i = 0; i < 5; i++) {
			c = buffer[idx++];
			int offset = idx;

			linkItems(i, buffer, offset, c);
			idx += c;
		}

	}

	private static void linkItems(int tier, byte[] data, int offset, int count) {
		IntList tmp = new IntList();
		// Variants 0–9 of the tier are tried; unplaced variants are skipped.
		for (int j = 0; j < 10; j++) {
			Unit3 item = findItem(tier, j);
			if (item == null) {
				continue;
			}

			tmp.clear();
			for (int i = 0; i < count; i++) {
				// The neighbor list holds positions within the group, not values. For example,
				// group [3, 1, 3] with variant 3 gives {0, 2}.
				if (data[offset + i] == item.getVariant()) {
					tmp.add(i);
				}
			}

			item.setNeighbors(tmp.toArray());
			updateItemState(item);
		}
	}

	private static void updateItemState(Unit3 item) {
		int count = item.neighborCount();
		if (count > 0) {
			boolean complete = true;
			for (int i = 0; i < count; i++) {
				int oId = item.neighborAt(i);
				// Each neighbor position is checked as a flag of the item's tier, so completion
				// needs every listed flag set.
				complete &= GameData.hasFlag(item.getTier(), oId);
			}

			// Only raises the level: items already at 3 or above, and items without neighbors, are
			// untouched.
			if (complete && item.upgradeLevel < 3)
				item.upgrade(3);

		}
	}

	public static Unit3 findItemById(int id) {
		for (int i = 0; i < items.length; i++) {
			if (items[i] == null) {
				continue;
			}
			// Matches on the level code and skips unplaced (null) entries.
			if (items[i].code == id) {
				return items[i];
			}
		}

		return null;
	}

	public static Unit3 findItem(int tier, int id) {
		for (int i = 0; i < items.length; i++) {
			if (items[i] == null) {
				continue;
			}
			if (items[i].getTier() == tier && items[i].getVariant() == id) {
				return items[i];
			}
		}

		return null;
	}

	public static void updateAll() {
		GameView2.onPause();
		StageController.tick();
	}

	public static void setActive(boolean active) {

		if (active) {
			// busy is set when deactivating, so the view is rebuilt only on a real
			// pause-and-resume cycle.
			if (GameScreen2.busy) {
				GraphicsContext.setTarget(GameScreen2.menuY);
				GameView2.setPaused(active);

				GameScreen2.resetView();
				GameScreen2.busy = false;
			}

			GraphicsContext.drawImageAt(GameScreen2.menuY, 0, 0);
		} else {

			GameScreen2.busy = true;
			GameView2.setPaused(active);

		}
	}

	public static void forwardTouch(int x, int y, int type) {
		// Touches reach the map only in states 11 and 70.
		if (StageController.isWaiting() == false)
			return;

		GameView2.handleTouch(x, y, type, true);

	}

	public static boolean hasPointer() {
		return pointer != null;
	}

	public static void selectItems() {
		if (GameData.levelFinished) {
			if (GameData.completeLevel()) {

				IntList tmp = new IntList();
				int i = 0;
				// Reads table entries under the finished level's key in order, until lookup
				// returns null.
				while (true) {
					Object keyRow = levelTable.lookup(new Integer(GameData.levelId), i);

					if (keyRow == null)
						break;

					int id = ((Integer) keyRow).intValue();

					Unit3 item = findItemById(id);
					if (item != null
							&& (item.upgradeLevel == 0) && tmp.indexOf(0, id) == -1 && GameScreen2.isGameTypeEnabled(item.tier)) {

						tmp.add(id);
					}
					i++;

				}

				if (tmp.size() > 0) {
					selectedIds = tmp.toArray();

					for (int j = 0; j < selectedIds.length; j++) {
						Unit3 item = findItemById(selectedIds[j]);
						// Unlocks each chosen level, and StageController later tours them in this
						// order.
						item.upgrade(1);
					}
					StageController.levelIndex = GameData.levelId;

				}

			}

			GameData.save();

			// proceed is true only for a finished level, so StageController may step to a further
			// substate.
			StageController.advance(true);
		} else {
			StageController.advance(false);
		}
	}

	public static void updatePointer() {
		// A view offset of (0, 0) means no pointer.
		if (GameData.viewOffset[0] == 0 && GameData.viewOffset[1] == 0)
			pointer = null;
		else
			pointer = new ItemInfo(-1, GameData.viewOffset[0], GameData.viewOffset[1], -1, -1);
	}

	public static void promoteItems() {

		if (GameData.loaded) {

			// One-shot: clearing the flag makes later calls do nothing.
			GameData.loaded = false;
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					items[i].upgrade(3);
				}
			}

		}

	}

	public static void nextStep() {

		if (GameData.hasLevel()) {
			// A pending level is consumed and saved; otherwise the flow goes to state 5 without a
			// pointer, or loads the map and goes to state 70.
			GameData.clearLevel();
			GameData.save();

		} else {

			if (hasPointer() == false) {

				StageController.setState(5);
			} else {
				LevelLoader.ensureLoaded();
				StageController.setState(70);
			}

		}

	}

}
