/**
 * Builds a piece from hex cells picked out of a tile map and keeps its sprite and screen position.
 * create scans the map twice, counting and then filling. The constructor measures pixel bounds,
 * traces outlines, stores offsets relative to an even-aligned minimum and renders an image.
 * Positions are 13-bit fixed point: moveTo jumps, while setTargetPos followed by repeated
 * stepToTarget glides, and needsRedraw stays true until the two meet.
 */
public final class BoardPiece implements Updatable
{
    public int cellCount;
    public int[][] cellOffsets;
    public int[] minOffset;
    public int[] maxOffset;
    public int[] pivot = new int[2];
    public int rotationIndex;
    public int[] minPos;
    public int[] screenPos = new int[2];
    public int[] targetScreenPos = new int[2];
    public int[] screenOrigin = new int[2];
    public int gridHandle;
    public int[][][] boundaries;
    public int cols, rows;
    public boolean placed;
    public boolean inPlace;

    /**
     * Shared by every instance as minDistanceSq's work buffer and overwritten on each call.
     */
    private static int[] scratch = new int[2];

    private BoardPiece(int[][] cells, int materialIndex, int cols, int rows, boolean addToGrid) {
        this.cols = cols;
        this.rows = rows;
        minPos = new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE};
        int[] maxPos = {Integer.MIN_VALUE, Integer.MIN_VALUE};
        minOffset = new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE};
        maxOffset = new int[]{-1, -1};

        cellCount = cells.length;
        cellOffsets = new int[cellCount][2];

        for (int ci = 0; ci < cellCount; ci++) {
            int cx = cells[ci][0];
            int cy = cells[ci][1];
            cellOffsets[ci][0] = cx;
            cellOffsets[ci][1] = cy;

            // Renderer.scratch is read at axis and axis + 2; the upper pixel bound adds twice the
            // second value to the first.
            Renderer.cellToPixel(cx, cy, Renderer.scratch);
            for (int axis = 0; axis < 2; axis++) {
                minPos[axis] = MathUtil2.min(minPos[axis], Renderer.scratch[axis]);
                maxPos[axis] = MathUtil2.max(maxPos[axis], Renderer.scratch[axis] + (Renderer.scratch[axis + 2] << 1));
                minOffset[axis] = MathUtil2.min(minOffset[axis], cellOffsets[ci][axis]);
            }
        }

        // Traced before the offsets are shifted, so boundaries hold absolute grid coordinates.
        boundaries = HexGrid.traceBoundaries(cellOffsets);

        // keep row parity when shifting cells
        minOffset[0] &= ~1;
        minOffset[1] &= ~1;

        // getCellX and getCellY add minOffset back; a lowest column of 3 becomes base 2, so column
        // 3 is stored as 1.
        for (int ci = 0; ci < cellOffsets.length; ci++)
            for (int axis = 0; axis < 2; axis++) cellOffsets[ci][axis] -= minOffset[axis];

        int bmpW = maxPos[0] - minPos[0], bmpH = maxPos[1] - minPos[1];
        int[] pixels = new int[bmpW * bmpH];
        // Drawing at origin (-minPos) puts the top-left pixel bound at bitmap (0, 0).
        Renderer.drawUnit(pixels, bmpW, this, -minPos[0], -minPos[1]);
        gridHandle = Gfx.createImageFromRgb(pixels, bmpW, bmpH, true);

        // moveTo sets position and target together, so no glide starts; screenOrigin then keeps
        // this fixed-point start.
        moveTo(Renderer.offsetX + minPos[0] - 40, Renderer.offsetY + minPos[1] - 35);
        Platform.copyArray(screenPos, 0, screenOrigin, 0, 2);
    }

    public static BoardPiece create(TileMapData map, int materialIndex, int cols, int rows) {
        int found = 0;
        int[][] cells = null;

        // first pass counts, second pass fills
        for (int pass = 0; pass < 2; pass++) {
            found = 0;
            // idx covers a 10-wide, 9-tall block of tile coordinates, skipping tiles outside the
            // map; a negative materialIndex accepts any non-negative tile.
            for (int idx = 0; idx < 90; idx++) {
                int tmX = idx % 10;
                int tmY = idx / 10;

                if (tmX < 0 || tmX >= map.width || tmY < 0 || tmY >= map.height) continue;
                if (materialIndex < 0) {
                    if (map.tiles[tmY][tmX] < 0) continue;
                } else {
                    if (map.tiles[tmY][tmX] != materialIndex) continue;
                }

                // Tile (x, y) maps to hex column 10 - (1 for even x, 2 for odd x) - y and row x;
                // tile (3, 2) becomes hex (6, 3).
                int hexX = 10 - (tmX % 2 == 0 ? 1 : 2) - tmY;
                int hexY = tmX;
                if (hexX < 0 || hexX >= 10 || hexY < 0 || hexY >= 9) continue;

                if (pass == 1) {
                    cells[found][0] = hexX;
                    cells[found][1] = hexY;
                    if (materialIndex >= 0) {
                        // Only a specific material marks Level.occupied, indexed row-major with 10
                        // columns.
                        Level.occupied[hexX + hexY * 10] = 1;
                    }
                }
                found++;
            }
            // Both passes apply the same filters, so the array sized here is filled exactly; zero
            // matches returns null below.
            if (pass == 0) cells = new int[found][2];
        }

        if (found > 0) return new BoardPiece(cells, materialIndex, cols, rows, true);
        return null;
    }

    public final int getCellX(int ci) { return minOffset[0] + cellOffsets[ci][0]; }
    public final int getCellY(int ci) { return minOffset[1] + cellOffsets[ci][1]; }

    public final int getScreenX() { return FixedPoint.toInt(screenPos[0]); }
    public final int getScreenY() { return FixedPoint.toInt(screenPos[1]); }

    public final void moveTo(int x, int y) {
        setTargetPos(x, y);
        Platform.copyArray(targetScreenPos, 0, screenPos, 0, 2);
    }

    public final void setTargetPos(int x, int y) {
        targetScreenPos[0] = FixedPoint.fromInt(x);
        targetScreenPos[1] = FixedPoint.fromInt(y);
    }

    public final void stepToTarget() {
        Interpolator.moveIntsToward(screenPos, targetScreenPos, 512, 2048);
    }

    public final boolean isBlocked(int ox, int oy) {
        // ox and oy are pixels within the piece's image; with no image or out of range the point
        // is free, otherwise it is blocked when alpha exceeds 32.
        if (gridHandle <= 0) return false;
        if (ox < 0 || ox >= Gfx.getImageWidth(gridHandle)) return false;
        if (oy < 0 || oy >= Gfx.getImageHeight(gridHandle)) return false;
        return (Gfx.getPixel(gridHandle, ox, oy) >>> 24) > 32;
    }

    public final boolean needsRedraw() {
        for (int axis = 0; axis < 2; axis++) {
            if (targetScreenPos[axis] != screenPos[axis]) return true;
        }
        return false;
    }

    public final int minDistanceSq(int x, int y) {
        // Keeps the smallest squared distance to any cell position from getCellScreenPos, so x and
        // y must be in that same image-local space.
        int best = Integer.MAX_VALUE;

        for (int ci = 0; ci < cellCount; ci++) {
            getCellScreenPos(scratch, ci);
            scratch[0] -= x;
            scratch[1] -= y;

            int err;
            if ((err = scratch[0] * scratch[0] + scratch[1] * scratch[1]) < best) best = err;
        }

        return best;
    }

    public final void getCellScreenPos(int[] out, int ci) {
        int cx = getCellX(ci);
        int cy = getCellY(ci);

        // Columns are 40 pixels and rows 35 apart, shifted by minPos into image space; odd rows
        // move 20 right, so cell (2, 1) with minPos (0, 0) gives (160, 92).
        out[0] = 20 + (cx + 1) * 40 - minPos[0];
        out[1] = 22 + (cy + 1) * 35 - minPos[1];

        if (cy % 2 != 0) out[0] += 20;
    }
}
