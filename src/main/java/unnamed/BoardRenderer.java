/*
 * Draws a six-column, five-row hex board and animates the pieces on it. init must run first: it
 * stores the grid and tile-type array and sizes the per-cell particle slots that markPiece fills
 * and expirePieces clears. drawBoard then paints cell backgrounds, then pieces through drawPiece,
 * then the cells TouchController is dragging, then outlines of flag-2 cells. updateBob is called
 * separately with the game time. It expires pieces, sets the wobble that drawBoard applies when
 * the board is nearly full, and advances animTick, which drives the tile blink in drawPiece.
 */
package unnamed;

public class BoardRenderer
    implements Entity
{
    private static Grid map;
    private static byte[] tileTypes;
    /**
     * One slot per grid cell, sized from map.area(); a non-null entry makes drawPiece play that
     * cell's animation instead of drawing its plain tile.
     */
    protected static Particle[] units;
    private static int[] cellPos = new int[4];
    private static int[] cellSize = new int[2];
    /**
     * Time passed to the last drawBoard; drawPiece measures each piece's elapsed time against it.
     */
    private static int currentTime;
    /**
     * Goes up by 20 on each updateBob call and is reset to 0 while a touch is held; drawPiece
     * swaps flag-2 tiles to their alternate sprite while animTick % 1000 is above 750.
     */
    public static int animTick;
    /**
     * Phase multiplier for the wobble; 0 turns the wobble off in drawBoard.
     */
    static float bobAmount;
    /**
     * Wobble radius in pixels, eased toward its target by updateBob.
     */
    static float bobOffset;

    /**
     * drawPiece and expirePieces index units by cell, so this must run before either. Pool group 2
     * is the group number getOrCreatePiece passes when it allocates, and that group is freed here.
     */
    public static void init(Grid mapGrid, byte[] types) {
        BoardRenderer.map = mapGrid;
        BoardRenderer.tileTypes = types;

        units = new Particle[mapGrid.area()];
        ParticlePool.freeGroup(2);
        bobOffset = 0.0f;
        bobAmount = 0.0f;
    }

    /** Hex cell centres: odd rows are shifted by half a column. */
    public static void cellToScreen(int[] out, int col,
            int row) {
        // Example: col 2, row 1 gives x = 25 + 27 * (4 + 1) = 160 and y = 30 + 45 = 75. drawBoard
        // repeats this formula inline.
        out[0] = 25
                + (27
                        * ((col * 2) + (row & 1)));

        out[1] = 30
                + (45
                        * row);
    }

    /**
     * Each pass visits rows 4 down to 0 and columns 0 to 5. The time is stored first because
     * drawPiece reads it.
     */
    public static void drawBoard(int time) {
        currentTime = time;
        GraphicsUtil.resetRect(cellPos);
        GraphicsUtil.fillRectTiled(1, cellPos);

        // Cell backgrounds first, pieces on top
        int dy = 5;

        while (--dy >= 0) {
            for (int dx = 0; dx < 6; dx++) {
                int index = map.toIndex(dx, dy);

                if (tileTypes[index] != 0) {
                    // The row-derived value goes in the x argument and the column-derived value in
                    // y, so board columns run down the screen; drawPiece and the outline pass swap
                    // the same way.
                    drawSpriteCentered(
                            6,
                            30
                                    + (45
                                            * dy),
                            25
                                    + (27
                                            * ((dx * 2)
                                                    + (dy & 1))));
                }
            }
        }

        dy = 5;

        while (--dy >= 0) {
            for (int dx = 0; dx < 6; dx++) {
                int index = map.toIndex(dx, dy);
                byte cell = tileTypes[index];

                if (cell != 0) {
                    int x = 25
                            + (27
                                    * ((dx * 2)
                                            + (dy & 1)));
                    int y = 30
                            + (45
                                    * dy);

                    // While moving, cells with flag 1 are drawn by the touch pass below
                    boolean flagged = Board.hasFlag(index, 1);
                    // Type-2 cells are drawn here even when flagged, and the touch pass below
                    // skips type 2.
                    if (!TouchController.moving || !flagged
                            || cell == 2) {
                        if ((cell != 2)
                                && (bobAmount != 0.0f)) {
                            // Each cell's phase comes from its pixel position masked to 0..63.
                            // Example: x 160, y 75 gives phaseX 235 & 63 = 43 and phaseY 630 & 63
                            // = 54. Type-2 cells never wobble.
                            int phaseX = 0x3f & ((x + y));
                            int phaseY = 0x3f
                                    & (((x * 3) + (y * 2)));

                            x = (int) (x + (bobOffset * FloatMath
                                    .sin((float) (phaseX)
                                            * bobAmount)));

                            y = (int) (y + (bobOffset * FloatMath
                                    .cos((float) (phaseY)
                                            * bobAmount)));
                        }

                        drawPiece(index, x, y);
                    }
                }
            }
        }

        if (TouchController.moving) {
            int touchCol = TouchController.touchPos[0];
            int touchRow = TouchController.touchPos[1];

            int touchX = 25
                    + (27
                            * ((touchCol * 2) + (touchRow & 1)));
            int touchY = 30
                    + (45
                            * touchRow);

            // For each of three directions, the cells listed in sideCells[side] are redrawn, each
            // pushed along directions[side] by its step plus the fractional part of the drag
            // offset.
            for (int side = 0; side < 3; side++) {

                float offset = TouchController.sideOffset[side];
                // Example: offset 1.25 gives fraction 0.25 and a starting slot of -2; offset -0.5
                // gives fraction 0.5 and slot 0.
                float fraction = offset
                        - FloatMath.floor(offset);
                int slot = -(int) FloatMath.floor(offset)
                        - 1;
                int span = TouchController.sideLimit[side]
                        - TouchController.sideCount[side];

                for (int step = TouchController.sideCount[side]; step <= TouchController.sideLimit[side]; step++) {

                    // slot goes up once per step, and MathUtil.wrap maps it onto a sideCells index
                    // using span.
                    int slotIndex = MathUtil.wrap(slot,
                            span);

                    int cellIndex = TouchController.sideCells[side][slotIndex];

                    // One step is skipped when -1 - slot equals sideCount[side]. Example: with
                    // offset 0 the slot starts at -1, so with sideCount 0 the first step is
                    // skipped.
                    if ((-1
                            - slot) != TouchController.sideCount[side]) {

                        int pieceX = touchX
                                - (int) (TouchController.directions[side][0]
                                        * (step
                                                + fraction));

                        int pieceY = touchY
                                - (int) (TouchController.directions[side][1]
                                        * (step
                                                + fraction));

                        if (tileTypes[cellIndex] != 2) {

                            drawPiece(cellIndex, pieceX, pieceY);
                        }
                    }
                    slot++;

                    HexMath.stepDirection(
                            cellSize, side);
                }
            }

            // The touched cell moves by the sum of all three offsets along their directions, each
            // truncated to int separately.
            int shiftX = 0;
            int shiftY = 0;

            for (int side = 0; side < 3; side++) {

                float offset = TouchController.sideOffset[side];
                shiftX -= (int) (TouchController.directions[side][0]
                        * offset);
                shiftY -= (int) (TouchController.directions[side][1]
                        * offset);
            }

            drawPiece(
                    map.toIndex(
                            TouchController.touchPos),
                    touchX + shiftX,
                    touchY + shiftY);
        }

        GraphicsUtil.drawImageAligned(
                2, null, 0, 0, 4096, 0);

        GraphicsUtil.drawImageAligned(
                3, null, 0, 0, 4096,
                8192);

        GraphicsUtil.drawImageAligned(
                4, null, 0, 0, 0, 4096);

        GraphicsUtil.drawImageAligned(
                5, null, 0, 0, 8192,
                4096);

        // With transform support, each flag-2 cell gets a white circle 60 pixels across, centred
        // on the cell with the axes swapped.
        if (GraphicsContext.supportsTransform()) {
            dy = 5;

            while (--dy >= 0) {
                for (int dx = 0; dx < 6; dx++) {
                    if (Board.hasFlag(map.toIndex(dx, dy), 2)) {
                        int x = 25
                                + (27
                                        * ((dx * 2)
                                                + (dy & 1)));

                        int y = 30
                                + (45
                                        * dy);

                        GraphicsContext.setColor(0xFFFFFF);

                        GraphicsContext
                                .drawOval(y - 30,
                                        x - 30, 60,
                                        60);
                    }
                }
            }
        }
    }

    /**
     * Indexes outside units are ignored. A cell with a particle is drawn only when that particle's
     * group is 1 or 2. A cell with no particle shows its plain tile, which switches to type + 7 on
     * flag-2 cells while animTick % 1000 is above 750.
     */
    private static void drawPiece(int cell, int x, int y) {
        // Board axes are swapped on screen
        int posX = x;
        int posY = y;

        if (cell < 0 || (cell >= units.length)) {
            return;
        }

        Particle piece = units[cell];
        if (piece != null) {

            int elapsed = currentTime - piece.startTime;
            if ((piece.group == 1)
                    || (piece.group == 2)) {
                int lifetime = piece.lifetime;

                // elapsed is passed to MathUtil.limit with lifetime - 1.
                int progress = MathUtil.limit(elapsed,
                        lifetime - 1);

                // Kind 1 grows the cell's current tile sprite from nothing to full size. Example:
                // progress 150 of lifetime 300 draws it at half width and height.
                if (piece.kind == 1) {

                    int sprite = 7
                            + (tileTypes[cell]
                                    - 2);

                    int width = (GraphicsContext
                            .getImageWidth(sprite) * progress)
                            / lifetime;

                    int height = (GraphicsContext
                            .getImageHeight(sprite)
                            * progress) / lifetime;

                    GraphicsContext.drawImageScaled(sprite,
                            posY - width / 2,
                            posX - height / 2, width,
                            height);
                } else {
                    // Other kinds play ten frames. Frames 0 to 3 show the type saved by markPiece
                    // and later frames show the current type; sprite 23 + frame is laid on top
                    // once elapsed is positive. Example: progress 240 of lifetime 500 gives frame
                    // 4.
                    int frame = (10 * progress) / lifetime;
                    if (frame >= 10) {
                        return;
                    }

                    drawTileSprite(
                            frame > 3 ? tileTypes[cell]
                                    : piece.kind,
                            posY, posX);

                    if (elapsed > 0) {

                        drawSpriteCentered(
                                23 + frame, posY, posX);
                    }
                }
            }
        } else {
            int type = tileTypes[cell];

            if ((animTick % 1000 > 750)
                    && Board.hasFlag(cell, 2)) {

                type += 7;
            }
            drawTileSprite(type, posY, posX);
        }
    }

    /**
     * Types below 2 draw nothing; type t uses sprite 5 + t, so type 2 uses sprite 7.
     */
    private static void drawTileSprite(int type, int x,
            int y) {
        if (type >= 2) {

            drawSpriteCentered(7 + (type - 2), x, y);
        }
    }

    /**
     * Centres the image on (x, y) using integer halves of its width and height.
     */
    private static void drawSpriteCentered(int sprite, int x,
            int y) {
        GraphicsContext.drawImageAt(sprite,
                x - (GraphicsContext
                        .getImageWidth(sprite) / 2),
                y - (GraphicsContext
                        .getImageHeight(sprite) / 2));
    }

    /**
     * Reverses cellToScreen: it removes the (25, 30) origin, passes the same 27 and 45 spacings to
     * HexMath.findNearestHex and returns that call's result.
     */
    public static boolean isCellAt(int[] out, int x,
            int y) {
        return HexMath.findNearestHex(out,
                x - 25,
                y - 30,
                27,
                45,
                2754);
    }

    /**
     * Starts a timed animation, reusing the cell's particle if it already has one. kind saves the
     * tile type at this moment, so drawPiece can show it for the first frames after tileTypes
     * changes. Group 1 lasts 300 time units; any other group lasts 500.
     */
    public static void markPiece(int cell, int group,
            int startTime) {
        Particle piece = getOrCreatePiece(cell);

        piece.group = group;
        piece.kind = tileTypes[cell];
        piece.startTime = startTime;
        piece.lifetime = group == 1 ? 300 : 500;
    }

    private static Particle getOrCreatePiece(int cell) {
        Particle piece = units[cell];

        if (piece == null) {
            piece = units[cell] = ParticlePool.allocate(
                    18, 2);
        }

        return piece;
    }

    /**
     * Expires finished pieces first. The wobble applies only when 2 or fewer of 24 cells are
     * unfilled. Once the game state reports started, the phase is fixed at 3 with radius 25.
     * Otherwise the phase is (2 - remaining) plus Board.accumulator mod 1, so remaining 1 and
     * accumulator 3.4 give 1.4. The target radius is twice bobAmount as it stood before this call
     * overwrites it.
     */
    public static void updateBob(int time) {
        expirePieces(time);

        float amount = 0.0f;
        float offset = 0.0f;

        int remaining = 24 - Board.filledCount;

        if (remaining <= 2) {

            if (GameScreen2.state.isStarted()) {
                amount = 3.0f;
                offset = 25.0f;
            } else {
                amount = (2 - remaining) + FloatMath.mod(
                        Board.accumulator, 1.0f);

                offset = bobAmount * 2.0f;
            }
        }
        bobAmount = amount;
        // The radius eases toward its target through Interpolation.approach instead of jumping to
        // it.
        bobOffset = (Interpolation.approach(bobOffset,
                offset, 0.1f, 0.2f));

        if (TouchController.active
                && !TouchController.released) {
            animTick = 0;
        } else {
            animTick += 20;
        }
    }

    /**
     * Timed pieces (lifetime > 0) are freed and their slot cleared once time - startTime reaches
     * lifetime. For the other pieces, position is eased toward acceleration on each call. Once
     * both coordinates match exactly, the piece is freed unless flag bit 1 is set.
     */
    public static final void expirePieces(int time) {
        int index = map.area();
        while (--index >= 0) {
            Particle piece = units[index];
            if (piece != null) {
                int lifetime = piece.lifetime;

                if (lifetime > 0) {
                    if ((lifetime > 0)
                            && ((time
                                    - piece.startTime) >= piece.lifetime)) {

                        ParticlePool.free(piece.handle);

                        units[index] = null;
                    }
                } else if ((piece.position[0] == piece.acceleration[0])
                        && (piece.position[1] == piece.acceleration[1])) {

                    if ((piece.flagBits
                            & 1) == 0) {
                        ParticlePool.free(piece.handle);
                        units[index] = null;
                    }
                } else {
                    SmoothUtil.approachFloats(
                            piece.position,
                            piece.acceleration, 0.2f,
                            1.0f);
                }
            }
        }
    }
}
