/**
 * Builds a level from one table row and an archived map, then runs it. loadLevel fills the shared
 * Spawner2 state: map cells with cleared borders, a bounds rectangle and its centre, 4x4-cell food
 * slots that are weighted and then seeded with berries, and the walker pool; it also creates the
 * trail vector field. update decays every trail vector, can tick Spawner2, and removes walkers
 * that became blocked. onTouch turns pointer drags into trail splats and markers. loadLevel must
 * run before update or onTouch, because both read trail and the pool that it creates.
 */
public final class GameLevel implements Globals, Renderable {
    private static boolean dragging;
    private static float[] dragDelta = new float[2];
    public static VectorField trail;
    private static float[] dragOrigin = new float[2];
    private static int dragTime;
    private static int dragCounter;
    private static int[] dragStart = new int[2];
    private static float[] touchPoint = new float[2];
    public static int timeLimit;

    /**
     * Builds a level from seven ints at levelTable[offset..offset+6]: map resource (read as
     * resource 6 + value), walker limit, time limit in seconds, berry goal, per-berry spawn limit,
     * cap on random berries, and cap on foodTarget.
     */
    public static void loadLevel(int[] levelTable, int offset) {
        int imgIdx = levelTable[offset];
        // The map resource sits six entries past the table's index, so index 2 loads resource 8.
        byte[] levelData = ResourceArchive.readBytes(6 + imgIdx);
        EntryList el = new EntryList("ants");
        GameScreen2.stateMachine.clear();
        // The bytes are written into the shared stateMachine buffer and flipped before el.load
        // reads them.
        GameScreen2.stateMachine.writeBytes(levelData, levelData.length);
        GameScreen2.stateMachine.flip();
        el.load(GameScreen2.stateMachine, (GameScreen) GameController.screen);
        int spawnLimit = levelTable[offset + 1];

        // Seconds are scaled by 1000, so 90 becomes 90000.
        timeLimit = levelTable[offset + 2] * 1000;
        int foodGoal = levelTable[offset + 3];
        int foodSpawnLimit = levelTable[offset + 4];
        int meta1 = levelTable[offset + 5];
        int meta2 = levelTable[offset + 6];

        Spawner2.allocated = 0;
        Spawner2.nextId = 0;
        Spawner2.lastId = foodSpawnLimit;
        Spawner2.hits = 0;
        Spawner2.consumed = 0;
        Spawner2.delivered = 0;
        Spawner2.timerState = new int[3];
        Spawner2.screenWidth = Gfx.getTargetWidth();
        Spawner2.screenHeight = Gfx.getTargetHeight();

        int texId = GameController.startState;
        // The background and image layers are drawn once into the render target numbered
        // startState, and then drawing returns to target 0.
        Gfx.setTarget(texId);
        Gfx.setColor(0xFF0000);
        RectStack.resetClipFull();
        MapLayer background = el.findEntry("background");
        background.draw(0, 0);
        el.findEntry("images").draw(0, 0);
        Gfx.setTarget(0);

        TileMapData map = (TileMapData) el.findEntry("map");
        Spawner2.mapWidth = map.width;
        Spawner2.mapHeight = map.height;
        Spawner2.cellStates = map.tiles;

        // Raw cell values 0 to 3 map to -1, -2, -4 and -5. Raw 2 (-4) feeds bounds and raw 3 (-5)
        // becomes 0, and negative raw cells also become 0 and mark their food slot.
        int[] sides = {-1, -2, -4, -5};
        // Border depths, in order: top rows, bottom rows, left columns and right columns. They are
        // cleared to raw 0 before mapping, so they end up as -1.
        int[] borders = {6, 2, 2, 2};

        for (int col = 0; col < Spawner2.mapWidth; col++) {
            for (int row = 0; row < borders[0]; row++) {
                Spawner2.cellStates[row][col] = 0;
            }
            for (int row = 0; row < borders[1]; row++) {
                Spawner2.cellStates[Spawner2.mapHeight - 1 - row][col] = 0;
            }
        }
        for (int row = 0; row < Spawner2.mapHeight; row++) {
            for (int col = 0; col < borders[2]; col++) {
                Spawner2.cellStates[row][col] = 0;
            }
            for (int col = 0; col < borders[3]; col++) {
                Spawner2.cellStates[row][Spawner2.mapWidth - 1 - col] = 0;
            }
        }

        TileMapData fl = (TileMapData) el.findEntry("food");
        Spawner2.slotCols = fl.width;
        Spawner2.slotRows = fl.height;
        Spawner2.slots = new int[Spawner2.slotRows][Spawner2.slotCols][4];

        // Min/max sentinels for columns and rows of raw-2 cells. An untouched min column means
        // none were found.
        Spawner2.bounds = new int[]{Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE};
        for (int row = 0; row < Spawner2.mapHeight; row++) {
            for (int col = 0; col < Spawner2.mapWidth; col++) {
                int state = Spawner2.cellStates[row][col];
                int mapped;
                if (state < 0) {
                    mapped = 0;
                } else {
                    mapped = sides[state];
                }

                if (mapped == -4) {
                    Spawner2.bounds[0] = MathUtil2.min(Spawner2.bounds[0], col);
                    Spawner2.bounds[1] = MathUtil2.max(Spawner2.bounds[1], col);
                    Spawner2.bounds[2] = MathUtil2.min(Spawner2.bounds[2], row);
                    Spawner2.bounds[3] = MathUtil2.max(Spawner2.bounds[3], row);
                    mapped = 0;
                } else if (mapped == -5) {
                    mapped = 0;
                } else if (mapped == 0) {
                    // Each slot covers a 4x4 block of cells, so the food map needs at least
                    // mapHeight/4 rows and mapWidth/4 columns.
                    Spawner2.slots[row / 4][col / 4][0] = 1;
                }

                Spawner2.cellStates[row][col] = mapped;
            }
        }

        // With no raw-2 cells, a centred square of side mapWidth >> 3 is used. The shift applies
        // after the subtraction, so mapWidth 64 gives side 8 at x = (64 - 8) >> 1 = 28.
        if (Spawner2.bounds[0] == Integer.MAX_VALUE) {
            int quarter = Spawner2.mapWidth >> 3;
            Spawner2.bounds = new int[]{Spawner2.mapWidth - quarter >> 1, Spawner2.mapHeight - quarter >> 1, quarter, quarter};
        } else {
            // Converted to [x, y, width, height]. Width is max minus min plus one, so columns
            // 10..14 give 5.
            int dx = Spawner2.bounds[1] - Spawner2.bounds[0] + 1;
            int dy = Spawner2.bounds[3] - Spawner2.bounds[2] + 1;
            Spawner2.bounds[1] = Spawner2.bounds[2];
            Spawner2.bounds[2] = dx;
            Spawner2.bounds[3] = dy;
        }

        // Centre of bounds scaled by 4. Bounds 28, 28, 8, 8 give 4*(28+4) = 128 on each axis.
        Spawner2.spawnTable = new int[]{4 * (Spawner2.bounds[0] + Spawner2.bounds[2] / 2),
                                   4 * (Spawner2.bounds[1] + Spawner2.bounds[3] / 2)};

        for (int row = 0; row < Spawner2.mapHeight; row++) {
            for (int col = 0; col < Spawner2.mapWidth; col++) {
                if (Spawner2.cellStates[row][col] == -4) {
                    Spawner2.cellStates[row][col] = 5;
                } else if (Spawner2.cellStates[row][col] == 0) {
                    // Cells that mapped to 0 become 2. Any food slot containing a cell for which
                    // inBounds holds loses its flag, which keeps random berries out of that area.
                    Spawner2.cellStates[row][col] = 2;
                }
                if (Spawner2.inBounds(col, row)) {
                    Spawner2.slots[row / 4][col / 4][0] = 0;
                }
            }
        }

        ImageDataChunk berryTree = (ImageDataChunk) el.findEntry("berry");

        // Place initial berries
        for (int i = 0; i < foodGoal && i < berryTree.tileTable.size(); i++) {
            int px = berryTree.tileTable.getX(i);
            int py = berryTree.tileTable.getY(i);
            Spawner2.setSlot((px + 22) / 16, (py + 22) / 16, px + 22, py + 22, 0x54);
        }

        // Compute slot weights for random placement
        int totalWeight = 0;
        int activeSlots = 0;
        for (int row = 0; row < Spawner2.slotRows; row++) {
            for (int col = 0; col < Spawner2.slotCols; col++) {
                // Only flagged slots whose entry 3 is still zero are weighted.
                if (Spawner2.slots[row][col][0] > 0 && Spawner2.slots[row][col][3] == 0) {
                    int count = 0;
                    int originCol = col << 2;
                    int originRow = row << 2;
                    for (int by = 0; by < 4; by++) {
                        for (int bx = 0; bx < 4; bx++) {
                            int tx = originCol + bx;
                            int ty = originRow + by;
                            if (tx >= 0 && tx < Spawner2.mapWidth && ty >= 0 && ty < Spawner2.mapHeight) {
                                if (Spawner2.cellStates[ty][tx] > 0) {
                                    count++;
                                }
                            }
                        }
                    }
                    int weight = fl.tiles[row][col] + 1;
                    int slotWeight = (count << 8) / 16;
                    // The weight is count*16*(food tile + 1)/8. Sixteen open cells on tile 0 give
                    // 32 and are kept. Eight open cells on tile 0 give 16 and are dropped by the
                    // floor of 32.
                    int val = slotWeight * weight / 8;
                    if (val < 32) {
                        val = 0;
                    }
                    Spawner2.slots[row][col][0] = val;
                    if (val > 0) {
                        totalWeight += val;
                        activeSlots++;
                    }
                }
            }
        }

        // At most meta1 berries are placed, and never more than there are weighted slots.
        int spawnCount = MathUtil2.min(activeSlots, meta1);
        if (spawnCount > 0) {
            while (Spawner2.hits < spawnCount) {
                // Weighted pick: the draw is reduced by each eligible slot's weight until it
                // reaches 0 or below. The chosen slot's weight then leaves the total.
                int rnd = Platform.nextRandom(totalWeight);
                int accum = rnd;
                outer:
                for (int row = 0; row < Spawner2.slotRows; row++) {
                    for (int col = 0; col < Spawner2.slotCols; col++) {
                        int val = Spawner2.slots[row][col][0];
                        if (val > 0 && Spawner2.slots[row][col][3] == 0) {
                            accum -= val;
                            if (accum <= 0) {
                                int berryType = 0x51 + Platform.nextRandom(3);
                                // Slots are 16 units wide. The berry sits 4 in, plus half of a
                                // random value.
                                int x = (col << 4) + 4 + Platform.nextRandom(16) * 50 / 100;
                                int y = (row << 4) + 4 + Platform.nextRandom(16) * 50 / 100;
                                Spawner2.setSlot(col, row, x, y, berryType);
                                totalWeight -= val;
                                break outer;
                            }
                        }
                    }
                }
                // hits advances on every pass, so the loop always ends with hits equal to
                // spawnCount.
                Spawner2.hits++;
            }
        }

        for (int row = 0; row < Spawner2.slotRows; row++) {
            for (int col = 0; col < Spawner2.slotCols; col++) {
                // Slots still flagged but with no berry (entry 3 not positive) lose their weight.
                if (Spawner2.slots[row][col][0] > 0 && Spawner2.slots[row][col][3] <= 0) {
                    Spawner2.slots[row][col][0] = 0;
                }
            }
        }

        // Since hits equals spawnCount here, this is the smaller of spawnCount and meta2.
        Spawner2.foodTarget = MathUtil2.min(Spawner2.hits, meta2);

        trail = new VectorField(Gfx.getTargetWidth(), Gfx.getTargetHeight(), 10.0f);
        // Room for every walker: spawnLimit plus foodSpawnLimit for each goal berry, so 10 + 3*5 =
        // 25.
        Spawner2.pool = new Walker[spawnLimit + foodGoal * foodSpawnLimit];
        Spawner2.startTimer(spawnLimit, 0);
        dragging = false;
    }

    public static void update(boolean tick) {
        // Pairs are read from the end. The two pre-decrements leave i on the x entry when the pair
        // is written back.
        for (int i = trail.vectorCount; i > 0; ) {
            trail.scratch[1] = trail.vectors[--i];
            trail.scratch[0] = trail.vectors[--i];
            if (trail.scratch[0] != 0.0f || trail.scratch[1] != 0.0f) {
                // Each nonzero vector shrinks by 0.02% and then loses 0.0002 of length. A length
                // of 1 ends near 0.9996, and anything at or below 0.0002 after scaling is zeroed.
                Vec2.scale(trail.scratch, 0.999800f);
                float lenSq = Vec2.lengthSquared(trail.scratch);
                if (lenSq <= 3.9999996e-08F) {
                    trail.vectors[i] = 0.0f;
                    trail.vectors[i + 1] = 0.0f;
                } else {
                    float len = (float) Math.sqrt(lenSq);
                    Vec2.scale(trail.scratch, (len - 0.000200f) / len);
                    trail.vectors[i] = trail.scratch[0];
                    trail.vectors[i + 1] = trail.scratch[1];
                }
            }
        }

        if (tick) {
            Spawner2.tick(1);
        }

        int i = 0;
        while (i < Spawner2.pool.length) {
            Walker w = Spawner2.pool[i];
            if (w != null) {
                w.update();
                // A blocked walker leaves a flash at its position, and its slot and allocation are
                // freed.
                if (w.blocked) {
                    HudRenderer2.particles.spawnFlash(w.pos);
                    Spawner2.pool[i] = null;
                    Spawner2.allocated--;
                }
            }
            i++;
        }
    }

    public static void onTouch(int type, int x, int y) {
        // Type 32 starts a drag. Types 35 and 33 extend it, and 33 also ends it after the final
        // stretch is drawn.
        if (type == 32) {
            dragging = true;
            dragOrigin[0] = (float) x;
            dragOrigin[1] = (float) y;
            dragTime = 0;
            dragCounter = 0;
            dragStart[0] = x;
            dragStart[1] = y;
            trail.sample(touchPoint, x, y);
        } else {
            if (type == 35 || type == 33) {
                if (dragging) {
                    dragDelta[0] = (float) x;
                    dragDelta[1] = (float) y;
                    Vec2.subtract(dragDelta, dragOrigin);
                    float distSq = Vec2.lengthSquared(dragDelta);
                    // Nothing is drawn until the pointer is more than 6 units from the last
                    // origin.
                    if (distSq > 36.0f) {
                        float dist = (float) Math.sqrt(distSq);
                        Vec2.scale(dragDelta, 1.0f / dist);
                        float t = 0.0f;
                        // A splat is placed every 6 units along the stretch. Markers are jittered
                        // by up to 10 units each way and spaced every dragTime/50 steps, so after
                        // 100 steps one appears every third step.
                        while (t < dist) {
                            float px = dragOrigin[0] + dragDelta[0] * t + 3.0f;
                            float py = dragOrigin[1] + dragDelta[1] * t + 3.0f;
                            trail.splat(dragDelta, px, py, 3.0f);
                            float partX = (float) (px + (Platform.random.nextFloat() - 0.5) * 20.0);
                            float partY = (float) (py + (Platform.random.nextFloat() - 0.5) * 20.0);
                            if (dragCounter-- < 0) {
                                HudRenderer2.particles.addMarker(partX, partY);
                                dragCounter = dragTime / 50;
                            }
                            dragTime++;
                            t += 6.0f;
                        }
                        // The origin advances by whole 6-unit steps and can pass the pointer: a
                        // stretch of 10 moves it 12.
                        dragOrigin[0] += dragDelta[0] * t;
                        dragOrigin[1] += dragDelta[1] * t;
                    }
                }
            }
        }
        if (type == 33) {
            dragging = false;
        }
    }
}
