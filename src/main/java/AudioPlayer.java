/**
 * Holds the world map nodes and the quest progress entries, loaded from resources 63 to 65.
 */
public final class AudioPlayer implements GameContext {


    /** Drops all loaded map state. */
    public static void clearState() {
        // Resets every static field to its unloaded value, so the next loadLevelData reads
        // resources 63 and 64 again. The GameState arrays are left as they are, so that reload
        // takes the restore branch instead of placing nodes anew.
        player = null;
        nodes = null;
        entities = null;
        stage = null;
        selectedIds = null;
        lastSelection = -1;
        InputHandler.resetPalette();
    }

    /**
     * Null until loadLevelData reads resource 63. Then it holds one Unit per record in record
     * order, so a node's index equals the id it was built with.
     */
    private static Unit[] nodes;
    /**
     * Null when createPlayerNode found no saved position. pickBestNode and the id 0 placement read
     * its position, so loadLevelData must only run while it is set; updateStage ensures this.
     */
    public static Unit player;
    /**
     * Quest graph from resource 64. Its vertices are the quest ids that entities and
     * confirmSelection look up.
     */
    private static Graph stage;
    /**
     * One slot per graph vertex, at the same index as GameState.ids, counts, times and extras. A
     * slot stays null when its vertex got no map node.
     */
    public static QuestProgress[] entities;
    public static int[] selectedIds;
    public static int lastSelection = -1;

    /** Loads the map nodes and the quest graph if they are not loaded yet. */
    public static void loadLevelData() {
        // Resource 63 is a run of 16-byte records, read until the stream is empty: two ints
        // holding float bits for the position, then two plain ints. The fourth constructor
        // argument steps by 6 per record, so record 2 gets 203.
        if (nodes == null) {
            ByteStream2 input3 = ByteStream2.wrap(ResourceArchive.readBytes(63));

            for (int id = 0; input3.remaining() > 0; id++) {
                float x = Float.intBitsToFloat(input3.readInt());
                float score = Float.intBitsToFloat(input3.readInt());
                int time = input3.readInt();
                int reward = input3.readInt();

                Unit object = null;

                Unit node = object = new Unit(id, x, score, 191 + id * 6, time, reward);
                Navigator.setNormalizedPos(object.position, x, score);

                // Each record copies the array into one a slot longer, so after n records nodes
                // has length n.
                if (nodes == null) {
                    nodes = new Unit[]{node};
                } else {
                    Unit[] copy = new Unit[nodes.length + 1];
                    Platform.copyArray(nodes, 0, copy, 0, nodes.length);
                    copy[nodes.length] = node;
                    nodes = copy;
                }
            }

        }
        if (entities == null) {
            ByteStream2 input4 = ByteStream2.wrap(ResourceArchive.readBytes(64));

            // The local shadows the field, so it is stored into AudioPlayer.stage at once; the
            // code below reads the field.
            Graph stage = new Graph();
            AudioPlayer.stage = stage;
            stage.clear();
            int vertexCount = input4.readInt();
            for (int i = 0; i < vertexCount; i++) {
                // Tag 2 adds a string vertex and tag 1 an Integer vertex; any other tag adds
                // nothing. The entity loops below cast every vertex to Integer, so they rely on
                // tag 1 vertices.
                byte tag = input4.readByte();
                if (tag == 2)
                    stage.nodes.add(input4.readString());
                else if (tag == 1)
                    stage.nodes.add(new Integer(input4.readInt()));
            }

            int edgeCount = input4.readInt();
            for (int i = 0; i < edgeCount; i++) {
                stage.edges.add(input4.readInt());
            }


            // With no saved placement, each vertex is placed on a map node now. Otherwise the else
            // branch rebuilds entries from the saved kinds.
            if (GameState.ids == null) {
                entities = new QuestProgress[AudioPlayer.stage.nodes.size()];

                GameState.ids = new int[entities.length];
                GameState.counts = new int[entities.length];
                GameState.times = new int[entities.length];
                GameState.extras = new int[entities.length];

                // -1 in ids marks a vertex without a node; the restore branch skips those entries.
                ArrayFill.fillInts(GameState.ids, -1);

                for (int index = 0; index < entities.length; index++) {
                    Object hash = AudioPlayer.stage.getNode(index);
                    int id = (Integer) hash;
                    int degree = AudioPlayer.stage.getDegree(hash);
                    int[] neighborIds = new int[degree];
                    for (int d = 0; d < degree; d++)
                        neighborIds[d] = (Integer) AudioPlayer.stage.getNeighbor(hash, d);
                    Unit node = null;

                        {
                            {
                                GameState.extras[index] = -1;
                                // pickBestNode marks its pick as taken, so vertices earlier in
                                // graph order choose first and later ones avoid that node.
                                if ((node = pickBestNode(id)) != null) {
                                    if (id == 0) {
                                        node.moveTo(player.position[0], player.position[1]);
                                    }
                                    GameState.ids[index] = id;
                                    // The node's kind is saved so that the restore branch can find
                                    // the same node with findNodeByType.
                                    GameState.times[index] = node.kind;
                                    GameState.extras[index] = node.reward;

                                    int star = 0;
                                    if (id == 0) {
                                        star = 1;
                                    }
                                    entities[index] = new QuestProgress(node, id);
                                    entities[index].updateStars(star);
                                }
                            }
                        }
                }    // end for loop


                // keep at most one entry per extra value 1..7, starting from a random index
                for (int i = 1; i <= 7; i++) {
                    // The scan starts at a random index and wraps, so the duplicate that survives
                    // is random. With 5 entries and rand 3 the order is 3, 4, 0, 1, 2; every match
                    // after the first is reset to -1.
                    int rand = Platform.nextRandom(entities.length);

                    int index = -1;

                    for (int j = 0; j < entities.length; j++) {

                        int j1 = (rand + j) % entities.length;

                        if (GameState.extras[j1] == i) {
                            if (index >= 0) {
                                GameState.extras[j1] = -1;
                            } else {
                                index = j1;
                            }
                        }
                    }
                }
            } else {
                // Restoring assumes the saved arrays have one entry per current graph vertex,
                // since getNode(j) is read for each saved index.
                entities = new QuestProgress[GameState.ids.length];

                for (int j = 0; j < entities.length; j++) {
                    Object object2 = AudioPlayer.stage.getNode(j);

                    int id = (Integer) object2;
                    int degree = AudioPlayer.stage.getDegree(object2);
                    int[] neighborIds = new int[degree];
                    for (int k = 0; k < degree; k++)
                        neighborIds[k] = (Integer) AudioPlayer.stage.getNeighbor(object2, k);

                    Unit node = null;
                    {
                        // The stored kind picks the first node with that kind. When none matches,
                        // or the id was never placed, the entry stays null.
                        if (GameState.ids[j] != -1 && (node = findNodeByType(GameState.times[j])) != null) {
                            // Unlike pickBestNode, this path does not set target on the node. As
                            // in the fresh branch, id 0 is moved onto the player.
                            if (id == 0)
                                node.moveTo(player.position[0], player.position[1]);

                            entities[j] = new QuestProgress(node, id);
                            // Stars are copied straight from the saved counts, without going
                            // through updateStars.
                            entities[j].stars = GameState.counts[j];
                        }
                    }
                }

            }

            // Runs after either branch, once every slot is set, and before the rewards are copied.
            applyBonuses();
            // In the fresh branch an entry whose extra value was a reset duplicate gets -1 here.
            for (int i = 0; i < entities.length; i++)
                if (entities[i] != null) {
                    int reward = GameState.extras[i];
                    entities[i].bestScore = (reward);
                }


            GameState.save();

        }
    }

    /**
     * Returns the first node whose kind equals type, or null. It ignores whether the node is
     * already taken.
     */
    private static Unit findNodeByType(int type) {
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] != null && nodes[i].kind == type) {
                return nodes[i];
            }
        }
        return null;
    }

    /**
     * Picks the free node of the id's tier that scores best (near the player, away from taken
     * nodes) and marks it as taken by the id.
     */
   private static Unit pickBestNode(int id) {
        Unit node = null;
        float bestScore = Float.NEGATIVE_INFINITY;

        // The tier is the id shifted right by 8: id 515 (0x203) has tier 2. Only free nodes
        // (target -1) of that tier are candidates, and null is returned when none exist.
        int tier = id >> 8;
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i].target != -1 || nodes[i].tier != tier)
                continue;

            // The base score is 1 at the player and falls with distance: a squared distance of 3
            // gives 0.5.
            float score = 1f / (float) Math.sqrt(Navigator.distanceSquaredCells(player.position, nodes[i].position) + 1);

            for (int j = 0; j < nodes.length; j++) {
                float dist = 48;
                float distSq;
                // Each taken node closer than 48 cells subtracts 48 minus its distance, so one at
                // 12 cells takes off 36. The candidate itself has target -1 and never counts.
                if (nodes[j].target >= 0 && (distSq = Navigator.distanceSquaredCells(nodes[i].position, nodes[j].position)) < dist * dist)
                    score += (float) Math.sqrt(distSq) - dist;
            }

            // Strict comparison keeps the earlier node on ties.
            if (score > bestScore) {
                bestScore = score;
                node = nodes[i];
            }
        }

        if (node != null)
            node.target = id;
        return node;
    }


    /** Assigns level ids to each quest per tier and gives 3 stars where all of them are done. */
    private static void applyBonuses() {
        // For each of 4 tiers, resource 65 holds a count byte followed by that many bytes, each
        // naming the quest index of one level.
        byte[] data = ResourceArchive.readBytes(65);

        int pos = 0;
        for (int tier = 0; tier < 4; tier++) {
            // per tier: a count, then one quest index per level
            byte questCount = data[pos++];
            IntList levelIds = new IntList();


            // Quest indexes 0 to 9 are tried. Each uses the first entity matching tier and index,
            // and quests without one are skipped.
            for (int q = 0; q < 10; q++) {
                int questType = q;
                int tierId = tier;
                QuestProgress questData = null;
                for (int i = 0; i < entities.length; i++) {
                    if (entities[i] != null && (entities[i].packedId >> 8) == tierId && entities[i].getQuestIndex() == questType) {
                        questData = entities[i];
                            break;
                        }
                    }

                QuestProgress questData1 = questData;

                if (questData1 != null) {
                    levelIds.clear();
                    // Level i belongs to the quest when byte i equals its quest index: bytes 0, 1,
                    // 0, 2 give quest 0 the levels 0 and 2.
                    for (int i = 0; i < questCount; i++) {
                        if (data[pos + i] == questData1.getQuestIndex())
                                levelIds.add(i);
                    }

                    questData1.levelIds = levelIds.toArray();

                    int levelCount = questData1.getLevelCount();
                    // With no levels the stars stay unchanged. Otherwise every level's bit under
                    // this tier must be set, and stars are only ever raised to 3.
                    if (levelCount > 0) {
                        boolean allCompleted = true;
                        for (int i = 0; i < levelCount; i++) {
                            int levelId = questData1.getLevelId(i);
                            allCompleted &= (GameState.isBit((questData1.packedId >> 8), levelId));
                        }

                        if (allCompleted && questData1.stars < 3)
                            questData1.updateStars(3);
                        }
                    }
                }

            // Moves past this tier's level bytes to the next tier's count.
            pos += questCount;
        }

    }

    /**
     * Linear search by packedId; returns null when nothing matches. entities must already be
     * loaded.
     */
    public static QuestProgress getEntityById(int entityId) {
        for (int i = 0; i < entities.length; i++)
            if (entities[i] != null && entities[i].packedId == entityId)
                return entities[i];
        return null;
    }

    public static void resetWorldView() {
        InputHandler.clearAll();
        GameFlow.update();
    }

    public static void setPaused(boolean paused) {
        if (paused) {
            // The paused screen is rendered into the startState image once after each unpause.
            // Every paused call then blits that cached image.
            if (GameController.needsRedraw2) {
                Gfx.setTarget(GameController.startState);
                InputHandler.render(true);
                Gfx.setTarget(0);
                GameController.needsRedraw2 = false;
            }

            Gfx.drawImage(GameController.startState, 0, 0);
        } else {
            GameController.needsRedraw2 = true;
            InputHandler.render(false);
        }
    }

    /**
     * @param action
     * @param x
     * @param y
     */
    public static void handleTouch(int action, int x, int y) {
        if (GameFlow.isWaiting()) {
            InputHandler.onInput(action, x, y, true);
            return;
        }

        GameFlow.handleInput(action, x, y);
    }

    /**
     * @param keyCode
     * @param actionCode
     */
    public static void pushPosition(int keyCode, int actionCode) {
        GameFlow.handleKey(keyCode, actionCode);
    }

    /** Finishes the current entry and opens its not yet started neighbours. */
    public static void confirmSelection() {
        // Nothing is completed or saved unless GameState.paused is set.
        if (GameState.paused) {
            if (GameState.completeCurrent()) {
                IntList available = new IntList();
                int index = 0;
                Object neighbor;
                // Walks the neighbours of the selected id by index until getNeighbor returns null.
                while ((neighbor = stage.getNeighbor(new Integer(GameState.selectedId), index++)) != null) {
                    int neighborId = (Integer) neighbor;
                    QuestProgress entity = getEntityById(neighborId);
                    // Only neighbours that have an entry and zero stars are opened; indexOf drops
                    // repeats.
                    if (entity != null && entity.stars == 0 && available.indexOf(0, neighborId) == -1)
                        available.add(neighborId);
                }

                if (available.size() > 0) {
                    selectedIds = available.toArray();
                    for (int i = 0; i < selectedIds.length; i++) {
                        QuestProgress entity = getEntityById(selectedIds[i]);
                        // Never null, because only ids that have an entry were added.
                        entity.updateStars(1);
                    }

                    GameFlow.fallbackIndex = GameState.selectedId;
                }
            }


            GameState.save();
            GameFlow.advance(true);
        } else
            GameFlow.advance(false);
    }

    /** Creates the player node from the saved position, or clears it when no position is saved. */
    public static void createPlayerNode() {
        // Both coordinates must be non-zero; a saved position with either coordinate exactly 0
        // counts as none.
        if (GameState.position[0] != 0f && GameState.position[1] != 0f)
            player = new Unit(-1, GameState.position[0], GameState.position[1], 179, -1, -1);
        else
            player = null;

    }

    public static boolean hasPlayer() {
        if (player != null)
            return true;

        return false;
    }

    public static boolean isLevelComplete() {
        // Throws if entities is unloaded or id 0 has no entry.
        if (getEntityById(0).stars >= 3)
            return true;

        return false;
    }

    public static void onAction(int selectedId) {
        // Slots are cleared on every action. Confirmation happens only for action 10 with a
        // current entry.
        SlotPanel.clearSlots();

        if (selectedId == 10 && GameState.hasCurrent()) {
            confirmSelection();
        }
    }

    public static void updateStage() {
        // With a current entry, it is cleared and saved. Otherwise the state becomes 5 when there
        // is no player, or level data is loaded and the state becomes 70. The HUD update and
        // heading wrap run in all cases.
        if (GameState.hasCurrent()) {
            GameState.clearCurrent();
            GameState.save();
        } else if (!hasPlayer())
            GameFlow.changeState(5);
        else {
            loadLevelData();
            GameFlow.changeState(70);

        }

        GameFlow.updateHud();

        Navigator.wrapHeading();
    }

    public static void drawHud(int x, int y) {
        if (GameFlow.isInteractive()) {
            RectStack.drawCentered(484, x, y);
            drawCentered(ResourceArchive.getString(179), x, y);
        }
    }

    public static void drawCentered(String text, int centerX, int y) {
        // Centres by subtracting half the width: text 40 wide at centerX 100 starts at 80, 16
        // below y.
        Gfx.drawString(7, text, centerX - (Gfx.getStringWidth(7, text) >> 1), y + 16);
    }

}
