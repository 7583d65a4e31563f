/**
 * Draws the board screen each frame: the background prebuilt by loadBackground into startState,
 * the unplaced pieces in the z-order kept in order, the pool-2 entities, the effect layers, the
 * optional message box, the time bar and the score. measure centres a 420 by 324 design area on
 * the target, and cellToPixel turns hex cell coordinates into pixel positions for the drawing
 * code. drawUnit blends a piece's cells and outline into a pixel buffer. drawSelection, drawLines
 * and cellToPixel write results through the shared scratch array.
 */
public final class Renderer implements Updatable {

    public static int screenWidth, screenHeight;
    private static int designWidth, designHeight;
    public static int  offsetX, offsetY;
    /**
     * Piece indices in drawing order; later entries are drawn on top.
     */
    public static int[] order = new int[10];
    /**
     * While the level is solved it counts 0 to 480 in steps of 20 and wraps at 500.
     */
    private static int tick;
    public static final int[] scratch = new int[4];
    public static final EffectManager layers = new EffectManager();

   

    public static void reset() {
        measure();
        tick = 0;
        layers.reset();
    }


    public static void measure() {

        screenWidth = Gfx.getTargetWidth();
        screenHeight = Gfx.getTargetHeight();

        designWidth = 420;
        designHeight = 324;
        
        // With a 480-pixel-wide target, (480 - 420) >> 1 puts offsetX at 30.
        offsetX = (screenWidth - designWidth) >> 1;
        offsetY = (screenHeight - designHeight) >> 1;
    }


    public static void update() {
        layers.update();

        if(Level.solved) {
            tick += 20;
            if(tick >= 500) {
                tick = 0;
            }
        }
    }


    public static void draw(boolean box) {
        Gfx.drawImage(GameController.startState, 0, 0);
        for (int i0 = 0; i0 < Level.pieceCount; i0++) {
            int m = order[i0];
            drawSelection(Level.pieces[m].getScreenX(),  Level.pieces[m].getScreenY(), m);
        }

        Entity head = EntityPool.getHead(2);
        Entity entity;
        for (entity = head.next; entity != head; entity = entity.next)
            entity.sortKey = entity.position[1];
        EntityPool.sortByTime(2);
        for (entity = head.next; entity != head; entity = entity.next ) {
            int type = entity.type;
            if( type == 0x10) {
                int state = entity.variant;
                // Image state[0] + state[1] is drawn centred while state[4] lies strictly between
                // state[6] and state[5]; afterwards, variant 2 shows image 149 instead.
                if( entity.state[4] > entity.state[6] && entity.state[4] < entity.state[5] ) {
                    int dim = entity.state[1] + entity.state[0];

                    int x = (int) (entity.position[0]);
                    int y = (int) (entity.position[1]);

                    int mx = Gfx.getImageWidth(dim) >> 1;
                    int my = Gfx.getImageHeight(dim) >> 1;
                    Gfx.drawImage(dim, x - mx, y - my);


                } else if( entity.state[4] >= entity.state[5] && state == 2 ) {
                   

                    int x = (int) (entity.position[0]);
                    int y = (int) (entity.position[1]);

                    int mx = Gfx.getImageWidth(149) >> 1;
                    int my = Gfx.getImageHeight(149) >> 1;
                    Gfx.drawImage(149, x - mx, y - my);

                }
            } else if( type == 17 ) {
                // state[0] holds the index of the piece drawn at the entity's position.
                drawSelection((int) (entity.position[0]), (int) (entity.position[1]), entity.state[0]);
            }
        }


        layers.render();
        if( box ) MessageOverlay.draw();
        HudRenderer3.drawTimeBar(Level.limit - Level.elapsed, Level.limit);
        GameScreen2.drawScore(true);
    }


    public static void resetOrder()
    {
        for (int i = 0; i < order.length; i++)
            order[i] = i;
    }


    public static void moveToFront(BoardPiece piece)
    {
        for (int i = 0; i < Level.pieceCount; i++) {
            int a = order[i];
            if (Level.pieces[a] == piece) {
                // Later entries shift down one place and the piece goes last: with order
                // [0,1,2,3], moving piece 1 gives [0,2,3,1].
                for (int j = i; j < (Level.pieceCount - 1); j++)
                    order[j] = order[j + 1];
             
                order[(Level.pieceCount - 1)] = a;
                break;
            }
        }
    }



    public static void drawUnit(int[] src, int si, BoardPiece piece, int dx, int dy) {
        int[] cxy = new int[4];
        for(int j = 0; j < piece.cellCount; j++) {
            cellToPixel(piece.getCellX(j), piece.getCellY(j), cxy);
            int sx = dx + cxy[0];
            int sy = dy + cxy[1];
            int texture = piece.cols;
            int texW = Gfx.getImageWidth(texture);
            int texH = Gfx.getImageHeight(texture);
            // The mask is clipped to the target's right and bottom edges.
            int w = MathUtil2.min(Gfx.getImageWidth(150), Gfx.getTargetWidth() - sx);
            int h = MathUtil2.min(Gfx.getImageHeight(150), Gfx.getTargetHeight() - sy);
            // image 150 is the cell mask; the texture is tiled into its -1 pixels
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    if (Gfx.getPixel(150, x, y) == -1)
                        PixelBlender.blendAt(src, si, sx + x, sy + y,
                            Gfx.getPixel(texture, MathUtil2.mod(sx + x, texW), MathUtil2.mod(sy + y, texH)));
        }
        int[][] boundaries;
        for (int j = 0, n = piece.boundaries.length; j < n; j++) {
            boundaries = piece.boundaries[j];
            // Each boundary is a closed loop of {column, row, direction}; i runs to n1 and wraps
            // to entry 0, so the closing edge is drawn too.
            for(int i = 1, n1 = boundaries.length, prevDirection = boundaries[0][2];i<=n1;i++) {
                int nBounds = i % n1;
                int i0 = boundaries[nBounds][0];
                int j0 = boundaries[nBounds][1];
                int dir = boundaries[nBounds][2];

                // A turn of +1 from the previous direction draws the edge from the cell itself;
                // any other edge is drawn from the neighbour across it, facing dir + 4: after
                // direction 1, direction 4 steps across and becomes (4 + 4) mod 6 = 2, using image
                // rows + 5.
                boolean inv = dir == MathUtil2.mod(prevDirection + 1, 6);
                prevDirection = dir;
                if ( !inv ) {
                    int[] step = new int[] { i0, j0 };
                    HexGrid.stepHexCursor(step, dir);
                    i0 = step[0];
                    j0 = step[1];
                    dir = MathUtil2.mod(dir + 3 + 1, 6);
                }


                cellToPixel(i0, j0, scratch);
                // Two line images per direction, 12 in all, starting at piece.rows.
                int line = piece.rows + (dir << 1) + (inv ? 0 : 1);
                int lx = dx + scratch[0];
                int ly = dy + scratch[1];
                int lw = Gfx.getImageWidth(line);
                int lh = Gfx.getImageHeight(line);
                for (int y = 0; y < lh; y++)
                    for (int x = 0; x < lw; x++)
                        PixelBlender.blendAt(src, si, lx + x, ly + y, Gfx.getPixel(line, x, y));
            }
        }
    }
    

    private static void drawSelection(int x, int y, int cursor) {
        BoardPiece piece;
        // Placed pieces are not drawn here.
        if( (piece = Level.pieces[cursor]).placed ) return;
        Gfx.drawImage(piece.gridHandle, x,  y);  
        if( piece != Level.selected ) return;
        // Subtracting minPos maps the piece's cell coordinates onto its image at x, y.
        int x0 = x - piece.minPos[0];
        int y0 = y - piece.minPos[1];
        int[][] pt;
        for(int i = 0, l = piece.boundaries.length; i < l; i++ ) {
            pt = piece.boundaries[i];
            for( int j = 0, n = pt.length; j < n; j ++ ) {
                int x1 = pt[j][0];
                int y1 = pt[j][1];
                int dir = pt[j][2];
                cellToPixel(x1, y1, scratch);
                // One edge image per direction, starting at image 175.
                Gfx.drawImage(dir + 175, x0 + scratch[0], y0 + scratch[1]);
            }
        }

    }

    public static void cellToPixel(int aCellX, int aCellY, int[] points) {
        int dim1 = 20;
        int dim2 = 22;
        int dim  = 40;
        int step = 35;

        int y = dim2 + aCellY * step;
        // Odd rows shift right by half a cell: cell (2, 3) gives x = 20 + 80 + 20 = 120 and y = 22
        // + 105 = 127.
        int x = dim1 + aCellX * dim + ((aCellY & 1) != 0 ? (dim >> 1) : 0);

        points[0] = x;
        points[1] = y;

        // Arrays of four or more also receive the cell width and the row step.
        if( points.length >= 4 ) {
            points[2] = dim;
            points[3] = step;
        }
    }



    public static void drawLines(BoardPiece piece) {
        int dx = piece.getScreenX() - piece.minPos[0];
        int dy = piece.getScreenY() - piece.minPos[1];
        int[][] pt = piece.boundaries[0];
        // Uses every third entry of the first boundary.
        for(int i = 0; i < pt.length; i+=3 ) {
            int cx = pt[i][0];
            int cy = pt[i][1];
            int dir = pt[i][2] << 1;
            cellToPixel(cx, cy, scratch);
            int x = dx + scratch[0];
            int y = dy + scratch[1];
            
            float vx = HexGrid.hexVertices[dir];
            float vy = HexGrid.hexVertices[dir+1];
            // Each entity of type 0x10 starts near the cell, offset by 40 and 35, with a random
            // speed along the hex vertex for its direction.
            SpriteLayout.createSprite(0x010, 0, x + 40, y + 35, vx * Platform.nextRandom(160), vy * Platform.nextRandom(140), 480, 468, 6, 80, 0);
        }

    }


    public static void loadBackground(int id) {
        
        byte[] data = ResourceArchive.readBytes(id);

        EntryList animation = new EntryList("stonesbg");
        // The stream is cleared, written and flipped before load reads it.
        GameScreen2.stateMachine.clear();
        GameScreen2.stateMachine.writeBytes(data, data.length);
        GameScreen2.stateMachine.flip();
        animation.load(GameScreen2.stateMachine, (GameScreen3)GameController.screen);

        // The background is drawn into startState, which draw copies to the screen each frame.
        Gfx.setTarget(GameController.startState);
        Gfx.setColor(0);
        
        RectStack.resetClipFull();
        animation.findEntry("background").draw(0, 0);
        animation.findEntry("stonesbgimages").draw(0, 0);

        // The anchor is drawn only when gridHandle is above 0.
        if( Level.anchor.gridHandle > 0 )
            Gfx.drawImage(Level.anchor.gridHandle, Level.anchor.getScreenX(), Level.anchor.getScreenY());

        // Target 0 is restored so later drawing no longer lands in startState.
        Gfx.setTarget(0);
    }
    
}
