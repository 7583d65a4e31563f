/*
 * Builds and holds the ant level's world. loadLevel draws the level's layers into an offscreen
 * target and rasterizes marker images into cellScent, a grid of 2-pixel cells. It finds the nest
 * rectangle, then scores each 16-pixel cell of cellData and picks food spots at random, weighted
 * by score. cellData holds per cell [amount, draw x, draw y, image kind], where kind 0 is empty,
 * 90 is a berry and -1 is eaten. The other methods read and change these grids during play. The
 * spawner, kept in spawnState, adds ants over time. Everything is static, so loadLevel must run
 * first.
 */
package unnamed;

public class WorldMap implements Actor {
    public static int screenWidth;
    public static int screenHeight;
    public static int gridWidth;
    public static int gridHeight;
    public static byte[][] cellScent;
    public static int levelWidth;
    public static int levelHeight;
    public static int[][][] cellData;
    public static int[] nestBounds;
    public static int[] nestCenter;
    public static int foodTaken;
    public static int pickups;
    public static int antsOut;
    public static int antsTarget;
    public static Mouse[] ants;
    public static int antCount;
    public static int antIds;
    public static int spawnSize;
    /**
     * [ants still to spawn, ticks between ants, ticks gathered].
     */
    private static int[] spawnState;
    public static boolean loaded;

    public static void loadLevel(DataGroup data, int berries, int spawnSize, int targetFood, int antTarget) {
        antCount = 0;
        antIds = 0;
        WorldMap.spawnSize = spawnSize;
        foodTaken = 0;
        pickups = 0;
        antsOut = 0;
        spawnState = new int[3];
        screenWidth = GraphicsContext.getWidth();
        screenHeight = GraphicsContext.getHeight2();
        loaded = false;
        // The level picture is drawn once into this target, and renderMap draws it back as the
        // background.
        GraphicsContext.setTarget(GameScreen2.menuY);
        GraphicsContext.setColor(16711680);
        GraphicsUtil.fillScreen();
        data.getChild("background").draw();
        data.getChild("shadow").draw();
        data.getChild("images").draw();
        GameScreen2.resetView();
        int screenW = GraphicsContext.getWidth();
        int screenH = GraphicsContext.getHeight2();
        // Each grid cell covers 2 by 2 pixels, rounded up, so a 241-pixel width gives 121 cells.
        gridWidth = (screenW + 2 - 1) / 2;
        gridHeight = (screenH + 2 - 1) / 2;
        cellScent = new byte[gridHeight][gridWidth];
        // pairs of (cell value, first image type); a pair's range ends at the next pair's type
        int[] spec = {-1, 40, -2, 46, -4, 48, 0, 49};
        BitArray mask = new BitArray(screenW * screenH);
        // A cell takes the pass value when any of its up to four pixels is set.
        int minBits = MathUtil.max(1, 0);
        // There are three passes, for values -1, -2 and -4. The last pair only closes the range,
        // and later passes overwrite earlier ones where markers overlap.
        for (int s = 0; s + 2 < spec.length; s += 2) {
            mask.clear();
            for (int src = 0; src < 2; ++src) {
                ImageData img = (ImageData)data.getChild(src == 0 ? "images" : "nest");
                for (int i = 0; i < img.grid.size(); ++i) {
                    int t = img.grid.getX(i);
                    // Only images of a type inside the current pass's range, and within 40 to 48,
                    // are drawn into the mask.
                    if (t < spec[s + 1] || t >= spec[s + 3] || t < 40 || t >= 49) continue;
                    AudioOutput.drawResource(mask, t - 40 + 2, img.grid.getY(i), img.grid.getZ(i), screenW, screenH);
                }
            }
            for (int gy = 0; gy < gridHeight; ++gy) {
                for (int gx = 0; gx < gridWidth; ++gx) {
                    int count = 0;
                    // The bounds checks handle the half-covered last cell on odd screen sizes.
                    for (int y = 0; y < 2 && gy * 2 + y < screenH; ++y) {
                        int base = (gy * 2 + y) * screenW + gx * 2;
                        for (int x = 0; x < 2 && gx * 2 + x < screenW; ++x) {
                            count += mask.bit(base + x);
                        }
                    }
                    if (count < minBits) continue;
                    cellScent[gy][gx] = (byte)spec[s];
                }
            }
        }
        TileData foodTile = (TileData)data.getChild("food");
        levelWidth = foodTile.width;
        levelHeight = foodTile.height;
        cellData = new int[levelHeight][levelWidth][4];
        // The bounds start as min x, max x, min y and max y sentinels and shrink or grow over
        // every nest cell.
        nestBounds = new int[]{Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE};
        for (int gy = 0; gy < gridHeight; ++gy) {
            for (int gx = 0; gx < gridWidth; ++gx) {
                byte scent = cellScent[gy][gx];
                // Nest cells widen the bounds and are then cleared to 0, like unmarked cells.
                if (scent == -4) {
                    nestBounds[0] = MathUtil.min(nestBounds[0], gx);
                    nestBounds[1] = MathUtil.max(nestBounds[1], gx);
                    nestBounds[2] = MathUtil.min(nestBounds[2], gy);
                    nestBounds[3] = MathUtil.max(nestBounds[3], gy);
                    scent = 0;
                } else if (scent == -5) {
                    scent = 0;
                } else if (scent == 0) {
                    int cy = gy / 8;
                    int cx = gx / 8;
                    WorldMap.cellData[cy][cx][0] = 1;
                }
                cellScent[gy][gx] = scent;
            }
        }
        // With no nest marker, a centred square nest gridWidth / 8 cells wide is used. A 120 by
        // 160 grid gives size 15 at (52, 72).
        if (nestBounds[0] == Integer.MAX_VALUE) {
            int size = gridWidth >> 3;
            nestBounds = new int[]{gridWidth - size >> 1, gridHeight - size >> 1, size, size};
        } else {
            // turn min/max bounds into x, y, width, height
            int w = nestBounds[1] - nestBounds[0] + 1;
            int h = nestBounds[3] - nestBounds[2] + 1;
            nestBounds[1] = nestBounds[2];
            nestBounds[2] = w;
            nestBounds[3] = h;
        }
        // The nest centre in pixels is the grid centre times 2.
        nestCenter = new int[]{2 * (nestBounds[0] + nestBounds[2] / 2), 2 * (nestBounds[1] + nestBounds[3] / 2)};
        for (int gy = 0; gy < gridHeight; ++gy) {
            for (int gx = 0; gx < gridWidth; ++gx) {
                if (cellScent[gy][gx] == -4) {
                    cellScent[gy][gx] = 5;
                } else if (cellScent[gy][gx] == 0) {
                    cellScent[gy][gx] = 2;
                }
                // Candidate cells overlapping the nest are dropped.
                if (!WorldMap.inNest(gx, gy)) continue;
                int cy = gy / 8;
                int cx = gx / 8;
                WorldMap.cellData[cy][cx][0] = 0;
            }
        }
        ImageData berryData = (ImageData)data.getChild("berry");
        for (int i = 0; i < berries && i < berryData.grid.size(); ++i) {
            int x = berryData.grid.getY(i);
            int y = berryData.grid.getZ(i);
            // Berries get kind 90, centred at the level point plus 15, in the 16-pixel cell
            // holding that point. Their nonzero kind keeps them out of the food scoring below.
            WorldMap.setCellData((x + 15) / 16, (y + 15) / 16, x + 15, y + 15, 90);
        }
        int totalFood = 0;
        int count = 0;
        for (int j = 0; j < levelHeight; ++j) {
            for (int i = 0; i < levelWidth; ++i) {
                // Only candidates without an image kind are scored.
                if (cellData[j][i][0] <= 0 || cellData[j][i][3] != 0) continue;
                int cov = 0;
                int ox = i * 8;
                int oy = j * 8;
                for (int py = 0; py < 8; ++py) {
                    for (int px = 0; px < 8; ++px) {
                        int x = ox + px;
                        int y = oy + py;
                        // Counts the cell's grid cells that hold a positive value, which after the
                        // loop above are the unmarked ones now set to 2.
                        if (!WorldMap.inBounds(x, y) || cellScent[y][x] <= 0) continue;
                        ++cov;
                    }
                }
                // The score is coverage out of 64 scaled to 256, times the food tile value plus 1,
                // divided by 8. Full coverage with tile value 3 gives 256 * 4 / 8 = 128.
                int units = foodTile.cells[j][i] + 1;
                int units2 = (cov << 8) / 64 * units / 8;
                // Weak cells are dropped. Eight covered cells with tile value 0 score 4 and become
                // 0.
                if (units2 < 32) {
                    units2 = 0;
                }
                cellData[j][i][0] = units2;
                if (units2 <= 0) continue;
                totalFood += units2;
                ++count;
            }
        }
        // Each pick removes its cell's weight from the total and gives the cell a kind, so no cell
        // is picked twice, and there can be no more picks than candidates.
        int need = MathUtil.min(count, targetFood);
        if (need > 0) {
            while (foodTaken < need) {
                int r2 = GameUtils.randomInt(totalFood);
                totalFood -= WorldMap.takeFoodUnits(r2);
                ++foodTaken;
            }
        }
        // Candidates left unpicked get no food.
        for (int j = 0; j < levelHeight; ++j) {
            for (int i = 0; i < levelWidth; ++i) {
                if (cellData[j][i][0] <= 0 || cellData[j][i][3] > 0) continue;
                cellData[j][i][0] = 0;
            }
        }
        // The ants target cannot exceed the number of food piles placed.
        antsTarget = MathUtil.min(foodTaken, antTarget);
    }

    /**
     * Places the image centre 4 pixels into the cell plus half of randomInt(16), on each axis.
     */
    private static void placeFood(int cellX, int cellY, int kind) {
        int sc = 25;
        setCellData(cellX, cellY, cellX * 16 + 16 * sc / 100 + GameUtils.randomInt(16) * (100 - 2 * sc) / 100, cellY * 16 + 16 * sc / 100 + GameUtils.randomInt(16) * (100 - 2 * sc) / 100, kind);
    }

    private static void setCellData(int cellX, int cellY, int px, int py, int kind) {
        WorldMap.cellData[cellY][cellX][0] = 1;
        // Stores the top-left corner so the image is centred on (px, py). The amount is set to 1,
        // so each pile is taken in one pickup.
        WorldMap.cellData[cellY][cellX][1] = px - GraphicsContext.getImageWidth(kind) / 2;
        WorldMap.cellData[cellY][cellX][2] = py - GraphicsContext.getImageHeight(kind) / 2;
        WorldMap.cellData[cellY][cellX][3] = kind;
    }

    /**
     * Subtracts candidate weights in row order until r reaches 0 or less, places food of kind 87
     * to 89 in that cell and returns its weight for the caller to remove from the total.
     */
    private static int takeFoodUnits(int r) {
        for (int j = 0; j < levelHeight; ++j) {
            for (int i = 0; i < levelWidth; ++i) {
                int units = cellData[j][i][0];
                if (units <= 0 || cellData[j][i][3] != 0) continue;
                r -= units;
                if (r <= 0) {
                    placeFood(i, j, 87 + GameUtils.randomInt(3));
                    return units;
                }
            }
        }
        // 0 is returned when r exceeds the sum of the weights left, which leaves the total
        // unchanged.
        return 0;
    }

    public static boolean inBounds(int x, int y) {
        return x >= 0 && x < gridWidth && y >= 0 && y < gridHeight;
    }

    /**
     * Lowers a positive cell by one and reports whether it did. Cells at 0 or below stay
     * unchanged.
     */
    public static boolean decrementCell(int x, int y) {
        byte v = cellScent[y][x];
        if (v > 0) {
            cellScent[y][x] = (byte)(v - 1);
            return true;
        }
        return false;
    }

    /**
     * There is no upper limit here; the byte cast wraps past 127.
     */
    public static void incrementCell(int x, int y) {
        int n = y;
        cellScent[n][x] = (byte)(cellScent[n][x] + 1);
    }

    /**
     * Acts only on a berry with amount left. It removes the berry and starts a delayed spawn of
     * spawnSize ants.
     */
    public static void collectFoodAt(int x, int y) {
        if (WorldMap.cellData[y][x][0] > 0 && WorldMap.cellData[y][x][3] == 90) {
            WorldMap.cellData[y][x][0] = 0;
            WorldMap.cellData[y][x][3] = 0;
            WorldMap.spawnAnts(spawnSize, 50);
            // The label sits at the cell's pixel centre plus 1, so x = 3 gives 57.
            GameRenderer.showNumber((x * 8 + 4) * 2 + 1, (y * 8 + 4) * 2 + 1, spawnSize);
        }
    }

    /**
     * Checks the cell and its four edge neighbours, skipping those outside the grid.
     */
    public static void collectNeighbors(int x, int y) {
        WorldMap.collectFoodAt(x, y);
        if (x > 0) {
            WorldMap.collectFoodAt(x - 1, y);
        }
        if (y > 0) {
            WorldMap.collectFoodAt(x, y - 1);
        }
        if (x + 1 < levelWidth) {
            WorldMap.collectFoodAt(x + 1, y);
        }
        if (y + 1 < levelHeight) {
            WorldMap.collectFoodAt(x, y + 1);
        }
    }

    /**
     * Returns the kind taken, or -1 when the cell is empty.
     */
    public static int pickUpFoodAt(int x, int y) {
        int units = cellData[y][x][0];
        int kind = -1;
        if (units > 0) {
            kind = cellData[y][x][3];
            ++pickups;
            // An emptied cell gets kind -1, so renderMap skips it and collectFoodAt no longer
            // matches it.
            if (--units == 0) {
                cellData[y][x][3] = -1;
            }
            cellData[y][x][0] = units;
        }
        return kind;
    }

    public static void renderMap() {
        GraphicsContext.drawImageAt(GameScreen2.menuY, 0, 0);
        for (int y = 0; y < levelHeight; ++y) {
            for (int x = 0; x < levelWidth; ++x) {
                int units = cellData[y][x][0];
                int kind = cellData[y][x][3];
                // Only cells with both an amount and a positive kind are drawn.
                if (units <= 0 || kind <= 0) continue;
                GraphicsContext.drawImageAt(kind, cellData[y][x][1], cellData[y][x][2]);
            }
        }
    }

    /**
     * nestBounds holds x, y, width and height in grid cells, with the far edges excluded.
     */
    public static boolean inNest(int x, int y) {
        int x0 = nestBounds[0];
        int y0 = nestBounds[1];
        return x >= x0 && x < x0 + nestBounds[2] && y >= y0 && y < y0 + nestBounds[3];
    }

    /**
     * Replaces any spawn still pending. With a delay of 0 the immediate tick places every ant;
     * with 50, the first ant waits for 50 ticks.
     */
    public static void spawnAnts(int count, int delay) {
        spawnState[0] = count;
        spawnState[1] = delay;
        spawnState[2] = 0;
        WorldMap.tickSpawner(0);
    }

    public static void tickSpawner(int dt) {
        int n = 0;
        // Only delayed spawns get a particle burst and a label.
        int burst = spawnState[1] <= 0 ? 0 : 1;
        spawnState[2] = spawnState[2] + dt;
        // A delay of 0 subtracts nothing, so the loop runs until the spawn count is used up.
        while (spawnState[0] > 0 && spawnState[2] >= spawnState[1]) {
            ++n;
            spawnState[2] = spawnState[2] - spawnState[1];
            int n2 = 0;
            --spawnState[n2];
        }
        // Ants are placed in free slots only. Ants counted this tick that find no free slot are
        // dropped and not retried, because the spawn count has already been lowered.
        for (int i = 0; n > 0 && i < ants.length; ++i) {
            if (ants[i] != null) continue;
            // Ant ids start at 1 and grow with each spawn.
            ants[i] = new Mouse(antIds + 1);
            ++antCount;
            ++antIds;
            --n;
            if (burst == 0) continue;
            GameRenderer.particles.spawnAtPoint(ants[i].position);
            GameRenderer.showFoodLabel(ants[i].position);
        }
    }
}
