/*
 * Draws a hex-grid board scene in layers: a prebuilt backdrop, stones in drawOrder, effect layers,
 * an optional message, and a bar showing the ticks left. centerView places a fixed 294×221 board
 * in the middle of the screen. computeCell turns hex columns and rows into pixel positions for the
 * piece, outline, tile and selection drawing. loadBackground draws named background blocks into
 * the GameScreen2.menuY image, and drawBackdrop copies that image to the screen each frame.
 */
package unnamed;

public class SceneRenderer implements EffectsBase {
    public static int screenWidth, screenHeight;

    public static int boardWidth, boardHeight;

    public static int offsetX, offsetY;

    public static final ParticleSystem effects = new ParticleSystem(3);

    public static void reset() {
        centerView();
        flashTimer = 0;
        effects.reset();
    }

    public static void centerView() {
        boardWidth = 294;
        boardHeight = 221;

        screenWidth = GraphicsContext.getWidth();
        screenHeight = GraphicsContext.getHeight2();

        // Subtraction binds tighter than the shift. A 320-wide screen gives (320 - 294) >> 1 = 13.
        offsetX = screenWidth - boardWidth >> 1;
        offsetY = screenHeight - boardHeight >> 1;
    }

    private static int flashTimer;

    public static void tick() {
        effects.update();
        if (Levels.timedOut) {
            // The timer moves only while Levels.timedOut is set, and holds its value otherwise. At
            // 20 per tick and a wrap at 500, one cycle lasts 25 ticks.
            flashTimer += 20;
            if (flashTimer >= 500) {
                flashTimer = 0;
            }
        }
    }

    /** Main scene drawing routine. */
    public static void render(boolean drawMessage) {
        drawBackdrop();
        drawUnits();
        Effects.renderEffects();
        effects.render();
        
        if(drawMessage) MessageBox.render(0, 0);
        
        // Passes the ticks left and the total, so the bar shrinks as elapsedTicks grows.
        AudioOutput.drawProgress(Levels.maxTicks - Levels.elapsedTicks, Levels.maxTicks);
        AbstractLevelScreen.setSoundEnabled(true);
    }

    private static void drawBackdrop() {
        GraphicsContext.drawImageAt(GameScreen2.menuY, 0, 0);
    }

    /**
     * Holds 10 slots, so Levels.stoneCount must not exceed 10. Entries later in the array are drawn on
     * top.
     */
    public static int[] drawOrder = new int[10];

    private static void drawUnits() {
        for (int i = 0; i < Levels.stoneCount; i++) {
            // drawOrder maps each draw position to a stone index, so drawing follows the order
            // array and not the stones array.
            int index = drawOrder[i];
            drawSprite(Levels.stones[index].getX(),
                    Levels.stones[index].getY(), index);
        }
    }

    public static void resetOrder() {
        // Sets the identity order, in which each slot draws the stone with the same index.
        for (int i = 0; i < drawOrder.length; i++) drawOrder[i] = i;
    }

    public static void removeFromOrder(LevelNode node) {
        // Moves the node's index to the last active slot and shifts the rest down, so the node is
        // drawn on top. For example, order [2,0,1] with stone 0 removed becomes [2,1,0]. A node
        // that is not among the first stoneCount entries leaves the order as it is.
        for (int i = 0; i < Levels.stoneCount; i++) {
            int index = drawOrder[i];
            if (Levels.stones[index] == node) {
                for (int j = i; j < Levels.stoneCount - 1; j++) {
                    drawOrder[j] = drawOrder[j + 1];
                }
                drawOrder[Levels.stoneCount - 1] = index;
                return;
            }
        }
    }

    public static void drawPieces(Picture pic, LevelNode node, int x, int y) {
        int[] cell = new int[4];
        int px, py;
        for (int k = 0; k < node.cellCount; k++) {
            computeCell(node.cellColumn(k),
                    node.cellRow(k), cell);
            px = x + cell[0];
            py = y + cell[1];
            pic.drawMasked(node.image,
                    GameScreen4.frameImage, px, py);
        }
        for (int k = 0; k < node.segments.length; k++) {
            drawCycle(pic, node.segments[k], x, y, node.expand);
        }
    }

    public static void drawSprite(int x, int y, int index) {
        LevelNode node = Levels.stones[index];
        if(node.hidden) return;
        
        GraphicsContext.drawImageAt(node.tileHandle, x, y);
        if (node == Levels.selectedStone) {
            // Subtracting boundsMin makes the outline's cell coordinates relative to the sprite's
            // top-left corner.
            drawOutline(node, x - node.boundsMin[0],
                    y - node.boundsMin[1]);
        }
        if(GraphicsContext.supportsTransform()) {
            GraphicsContext.setColor(0xFFFF);
            GraphicsContext.drawRect(x, y,
                    GraphicsContext.getImageWidth(node.tileHandle),
                    GraphicsContext.getImageHeight(node.tileHandle));
        }
    }

    public static void computeCell(int col, int row, int[] out) {
        int originX = 14;
        int originY = 14;
        // For column 2, row 1: x = 14 + 56 = 70, plus 14 for the odd row gives 84, and y = 14 + 24
        // = 38.
        int x = originX + col * 28;
        int y = originY + row * 24;
        // Odd rows are shifted by half a cell
        if (row % 2 != 0) x += 14;
        out[0] = x;
        out[1] = y;
        // An array shorter than 4 gets only the position, not the cell size.
        if(out.length >= 4) {
            out[2] = 28;
            out[3] = 24;
        }
    }

    public static final int[] tmpPos = new int[4];
    
    public static void drawCycle(Picture pic, int[][] outline, int x, int y,
            int base) {
        int x0 = outline[0][0], y0 = outline[0][1], dir = outline[0][2];
        int startIndex = 1;
        int startDir = dir;
        int nx, ny, ndir;
        // Each entry is {col, row, dir}. The steps run from 1 to length, and the last step wraps
        // to entry 0, so the first entry is drawn last. Each step compares its direction with the
        // direction of the entry before it.
        for (int step = 1; step <= outline.length; step++) {
            nx = outline[step % outline.length][0];
            ny = outline[step % outline.length][1];
            ndir = dir;
            dir = outline[step % outline.length][2];
            // The flag is true when this entry's direction equals MathUtil.wrap(previous + 1, 6).
            drawTile(pic, base, nx, ny, dir, dir == MathUtil.wrap(ndir + 1, 6),
                    x, y);
        }
    }

    public static void drawTile(Picture pic, int base, int col, int row,
            int dir, boolean straight, int offX, int offY) {
        // When the flag is false, the tile moves to the neighbouring cell in direction dir, and
        // dir turns by 4 steps around the six directions.
        if (!straight) {
            int[] pos = { col, row };
            HexMath.stepDirection(pos, dir);
            col = pos[0];
            row = pos[1];
            dir = MathUtil.wrap(dir + 3 + 1, 6);
        }
        computeCell(col, row, tmpPos);
        // Each direction has two images. For example, base 10, dir 2 and a false flag give image
        // 10 + 4 + 1 = 15.
        pic.drawPicture(GameScreen4.tileImages[base + (dir << 1)
                + (straight ? 0 : 1)], tmpPos[0] + offX, tmpPos[1] + offY);
    }

    public static void drawOutline(LevelNode node, int x, int y) {
        for (int k = 0; k < node.segments.length; k++) {
            int[][] ring = node.segments[k];
            for (int p = 0; p < ring.length; p++) {
                int col = ring[p][0], row = ring[p][1], frame = ring[p][2];
                computeCell(col, row, tmpPos);
                // Each outline point's third value is added to image id 134 to choose the frame.
                GraphicsContext.drawImageAt(134 + frame, tmpPos[0] + x,
                        tmpPos[1] + y);
            }
        }
    }

    public static void drawSelection(LevelNode node) {
        int baseX = node.getX() - node.boundsMin[0];
        int baseY = node.getY() - node.boundsMin[1];
        int[][] ring = node.segments[0];
        // Only every third point of the first ring spawns a marker. hexDirections stores x,y
        // pairs, so the direction is doubled to index it.
        for (int p = 0; p < ring.length; p += 3) {
            int col = ring[p][0], row = ring[p][1];
            int dirIndex = ring[p][2] << 1;
            computeCell(col, row, tmpPos);
            Effects.spawnMarker(tmpPos[0] + baseX, tmpPos[1] + baseY,
                    HexMath.hexDirections[dirIndex],
                    HexMath.hexDirections[dirIndex + 1]);
        }
    }

    public static void loadBackground(int id) {
        byte[] data = ResourceLoader.readBytes(id);

        DataGroup group = new DataGroup("stonesbg");
        // The shared assets buffer is cleared, filled with the resource bytes and flipped before
        // readWith parses it.
        AbstractLevelScreen.assets.clear();
        AbstractLevelScreen.assets.writeBytes(data, 0, data.length);
        AbstractLevelScreen.assets.flip();
        group.readWith(AbstractLevelScreen.assets, (GameScreen4) GameScreen2.state);

        // Drawing now goes into the menuY image, which drawBackdrop copies to the screen every
        // frame.
        GraphicsContext.setTarget(GameScreen2.menuY);
        GraphicsContext.setColor(0);
        GraphicsUtil.fillScreen();
        final String[] names = { "background", "bg-decos1", "bg-decos2",
                "stonesbgimages" };
        // Blocks are drawn in array order, so later names cover earlier ones. A name with no block
        // is skipped.
        for (int i = 0; i < names.length; i++) {
            DataBlock block = group.getChild(names[i]);
            if (block != null) block.draw();
        }
        // The board stone is drawn only when its tile handle is positive.
        if (Levels.boardStone.tileHandle > 0) {
            GraphicsContext.drawImageAt(Levels.boardStone.tileHandle,
                    Levels.boardStone.getX(), Levels.boardStone.getY());
        }
        
        if(GraphicsContext.supportsTransform()) {
            GraphicsContext.setColor(0xFFFF00);
            GraphicsContext.drawRect(Levels.boardStone.getX(),
                    Levels.boardStone.getY(), 
                    GraphicsContext.getImageWidth(Levels.boardStone.tileHandle), 
                    GraphicsContext.getImageHeight(Levels.boardStone.tileHandle));
        }

        GameScreen2.resetView();
    }
}
