/*
 * Loads and runs a garden level: onLoad reads the level's bytes and per-level map values, draws
 * the static layers into an off-screen target and fills Stage slots, trees and a tile buffer.
 * onStateChange advances the simulation and checks for win or stall messages, handleEvent routes
 * touch input, and onFinish draws every layer in order. The map values loaded here are read by the
 * static getters all through the enemy and renderer code, so onLoad must run before they are used.
 * registerData is called while parsing and maps layer tile ids.
 */
package unnamed;

public class GardenScene extends AbstractLevelScreen implements Screen, DataLoader {
    private boolean hintShown;
    /**
     * One row of per-level tuning values copied in onLoad; getMapFloat treats entries as 16.16
     * fixed point.
     */
    protected static int[] mapData;
    protected static TileMap buffer;
    public static final ParticleSystem batch = new ParticleSystem(3);
    private static final int[] emptyIds = null;
    public static ObjectList treeList = new ObjectList();

    public GardenScene() {
        super(3, 14, 20);
    }

    public static int getMapInt(int index) {
        return mapData[index];
    }

    public static float getMapFloat(int index) {
        // Example: 98304 / 65536 = 1.5.
        return (float)mapData[index] / 65536.0F;
    }

    public int getLevelCount() {
        return this.valueAt(0);
    }

    /**
     * Fills three rows of label, value and suffix, updating the stored best first so row 1 already
     * shows a new record; returns the row count.
     */
    protected int fillTable(String[][] table) {
        if (pendingTotal> this.getBest()) {
            this.setBest(pendingTotal);
        }

        table[0][0] = TextTable.getString((short)62);
        table[0][1] = Integer.toString(pendingTotal);
        table[0][2] = "{i1}{s4}{i0}";
        table[1][0] = TextTable.getString((short)66);
        table[1][1] = Integer.toString(this.getBest());
        table[1][2] = "{i1}{s4}{i0}";
        table[2][0] = TextTable.getString((short)60);
        table[2][1] = formatScore(timer);
        table[2][2] = TextTable.getString((short)17);
        return 3;
    }

    public void tick() {
        resetScore();
    }

    private static void resetScore() {
        // Recreated at current screen size so onLoad's sprite drawing targets a buffer that
        // matches the display.
        buffer = new TileMap(GraphicsContext.getWidth(), GraphicsContext.getHeight2());
    }

    public void onLoad() {
        byte[] currentLevel = ResourceLoader.readBytes(100 + level);
        mapData = new int[this.stride];
        // Row `level` of the flat values table, stride entries wide.
        GameUtils.copyInts(values, level * this.stride, mapData, 0, this.stride);
        DataGroup garden = new DataGroup("garden");
        assets.clear();
        assets.writeBytes(currentLevel, 0, currentLevel.length);
        assets.flip();
        // Parsing calls back into registerData on the active state, which maps tile ids before the
        // layers are drawn.
        garden.readWith(assets, (GardenScene) GameScreen2.state);
        GraphicsContext.setTarget(GameScreen2.menuY);
        garden.getChild("background").draw();
        garden.getChild("gardenimages").draw();
        GameScreen2.resetView();
        batch.reset();
        treeList.clear();
        this.hintShown = false;
        Stage.reset();
        GestureInput.resetTimes();
        // Must be zeroed before the loop, which increments it for each slot tile.
        Stage.slotCount = 0;
        ImageData gardenImages = (ImageData)garden.getChild("gardenimages");

        for(int index = 0; index < gardenImages.grid.size(); ++index) {
            // In this grid getX holds the tile id and getY/getZ hold the position.
            int tileId = gardenImages.grid.getX(index);
            int x = gardenImages.grid.getY(index);
            int y = gardenImages.grid.getZ(index);
            int kind = 0;
            // Tile ranges set the cell kind: 145–147 give 3, 148–151 give 1, 152–155 give 2, and
            // 156 is a slot whose kind is 4 plus its index. Any other tile gives 0.
            if (tileId >= 145 && tileId < 148) {
                kind = 3;
            } else if (tileId >= 148 && tileId < 152) {
                kind = 1;
            } else if (tileId >= 152 && tileId < 156) {
                kind = 2;
            } else if (tileId == 156) {
                kind = 4 + Stage.slotCount;
                int imgW = GraphicsContext.getImageWidth(tileId);
                int imgH = GraphicsContext.getImageHeight(tileId);
                // Slot centre is the tile corner plus half the image size.
                Stage.slotPositions[Stage.slotCount][0] = x + imgW / 2;
                Stage.slotPositions[Stage.slotCount][1] = y + imgH / 2;
                ++Stage.slotCount;
            }

            buffer.drawSprite(kind, tileId, x, y);
        }

        ArrayUtil.fillArray(Stage.slotValues, this.valueAt(0));
        ParticlePool.freeGroup(2);
        ImageData trees = (ImageData)garden.getChild("trees");

        for(int index = 0; index < trees.grid.size(); ++index) {
            // Only source indexes 0–2, the three tree images mapped in configureLayer, spawn
            // trees; other entries are skipped.
            int tileId = trees.findSource(trees.grid.getX(index));
            switch (tileId) {
            case 0:
            case 1:
            case 2:
                // Offset 43,51 matches the renderer drawing group 0 sprites at x-43, y-51.
                int x = trees.grid.getY(index) + 43;
                int y = trees.grid.getZ(index) + 51;
                Unit2.spawn(x, y, tileId - 0);
                float[] pos = new float[2];
                pos[0] = (float)x;
                pos[1] = (float)y;
                treeList.add(pos);
            }
        }

    }

    public void onUnload() {
    }

    public void onStateChange(boolean checkResults) {
        GestureInput.releaseIfHeld();
        Stage.update(batch.tick);
        int remaining;
        if (checkResults) {
            if (Stage.slotCount > 0) {
                // With slots, the remaining amount is capacity per slot (map value 0) times slot
                // count minus what is left over; without slots it is the level value minus escaped
                // units.
                remaining = Stage.slotCount * getMapInt(0) - Stage.leftover;
            } else {
                remaining = this.valueAt(0) - Stage.escapedCount;
            }

            // Shown at most once per level, because hintShown is reset in onLoad, and only while
            // one slot or none holds a positive value.
            if (Stage.slotCount > 1 && !this.hintShown) {
                int filled = 0;

                for(int s = 0; s < Stage.slotCount; ++s) {
                    if (Stage.slotValues[s] > 0) {
                        ++filled;
                    }
                }

                if (filled <= 1) {
                    MessageBox.show(TextTable.getString(filled > 0 ? (short)149 : (short)148));
                    this.hintShown = true;
                }
            }

            if (remaining <= 0) {
                this.showMessageById(true, (short)139, 4000);
                Stage.clearTension();
            } else if (!Stage.dirty) {
                this.showMessageById(false, (short)150, 4000);
                Stage.clearTension();
            }
        }

        batch.update();
        SpriteRenderer.setFrame(batch.tick);
    }

    public void handleEvent(int event, int x, int y) {
        GestureInput.onTouch(event, x, y);
        // Events 64 and 67 feed touch tracking and 65 clears tension; every event first goes to
        // GestureInput.
        if (event != 64 && event != 67) {
            if (event == 65) {
                Stage.clearTension();
            }
        } else {
            Stage.trackTouch(x, y);
        }

    }

    /**
     * Draw order sets layering: frame, tile buffer, sprites, markers, particle batch, drag hint,
     * selection ring, then the banner on top.
     */
    public void onFinish(boolean showBanner) {
        SpriteRenderer.drawFrame();
        if (GraphicsContext.supportsTransform()) {
            buffer.drawCells(emptyIds, 0, 0);
        }

        SpriteRenderer.drawSprites();
        SpriteRenderer.drawMarkers();
        batch.render();
        SpriteRenderer.drawHint();
        if (GraphicsContext.supportsTransform()) {
            SpriteRenderer.drawSelection(false);
        }

        if (showBanner) {
            MessageBox.render(0, 0);
        }

        setSoundEnabled(false);
    }

    public static void configureBackground(BackgroundLayerData background) {
        if ("background".equals(background.name)) {
            background.setTiles(rangeSet(142, 142));
        }

    }

    public static void configureLayer(ImageData images) {
        String name = images.name;
        if ("gardenimages".equals(name)) {
            // Maps source 0 to the span 145–156 that onLoad classifies.
            images.mapSpan(0, 145, 156);
        } else if ("trees".equals(name)) {
            images.mapSingle(0, 205);
            images.mapSingle(1, 208);
            images.mapSingle(2, 211);
        } else if ("bg-decos1".equals(name) || "bg-decos2".equals(name)) {
            images.mapSingle(100, 143);
            images.mapSingle(100, 144);
        }

    }

    public DataBlock createData(String typeName, String name) {
        return DataTypeFactory.newDataByType(typeName, name);
    }

    public void registerData(DataBlock block) {
        if (block instanceof BackgroundLayerData) {
            configureBackground((BackgroundLayerData)block);
        } else if (block instanceof ImageData) {
            configureLayer((ImageData)block);
        }

    }

    public static void drawLabel(String text, int id, float[] pos) {
        // Registers the id before drawing the text centred at pos.
        addPending(id);
        AudioOutput.drawTextCentered(text, (int)pos[0], (int)pos[1], id);
    }
}
