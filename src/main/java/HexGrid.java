/**
 * Hex grid geometry where odd rows sit half a cell right of even rows. stepHexCursor moves a
 * column/row cursor to a neighbour in one of six directions, and containsHex uses it to test
 * neighbours in a cell list. traceBoundaries walks around a cell set with both, producing loops of
 * (column, row, direction) edges. findNearestHex snaps screen pixels to a cell, while
 * angleToSector and getHexVertex tie directions to hexagon corners.
 */
public final class HexGrid
{

    /**
     * Corner pairs (x, y) of a unit hexagon, in the order of stepHexCursor's directions: 0 is left,
     * 3 is right, 1 and 2 lie toward row + 1, 4 and 5 toward row - 1.
     */
    public static final float[] hexVertices = {-1.0F, 0.0F,
            -0.5F, 0.8660254F,
            0.5F, 0.8660254F,
            1.0F, 0.0F,
            0.5F, -0.8660254F,
            -0.5F, -0.8660254F};

    public static void stepHexCursor(int[] cursor, int entryDir)
    {
        if (entryDir % 3 == 0) {
            // Directions 0 and 3 only change the column, by -1 and +1.
            cursor[0] += ((entryDir + 1) / 3 & 1) * 2 - 1;
        } else {
            // Directions 1 and 2 go to row + 1, 4 and 5 to row - 1; from even row (4, 2),
            // direction 1 reaches (3, 3) and 2 reaches (4, 3), while from odd row (4, 3) they
            // reach (4, 4) and (5, 4).
            int family = (entryDir + 1) / 3;
            // odd and even rows are shifted against each other
            if ((cursor[1] ^ family) % 2 == 0) {
                cursor[0] += (family & 1) * 2 - 1;
            }
            cursor[1] += 1 - ((entryDir / 3 & 1) * 2);
        }
    }

    public static boolean findNearestHex(int[] coordBuf, int screenX, int screenY, int marginInX, int hexWidth, int hexHeight) {
        // Rows are 67 pixels apart and columns 80, odd rows offset by 40, and each candidate row's
        // column rounds to its nearest centre; point (100, 30) tests (1, 0) at distance² 1300 and
        // (1, 1) at 1769, so (1, 0) wins.
        int rowHigh = screenY / 67;
        int rowLow = rowHigh + 1;
        int colHigh = (screenX - ((rowHigh & 1) - 1) * 40) / 80;
        int colLow = (screenX - ((rowLow & 1) - 1) * 40) / 80;

        int distHigh = squaredDist(screenX, screenY, (colHigh * 2 + (rowHigh & 1)) * 40, rowHigh * 67);
        int distLow = squaredDist(screenX, screenY, (colLow * 2 + (rowLow & 1)) * 40, rowLow * 67);

        // Ties go to the lower row; coordBuf is left untouched when neither centre is within
        // distance² 6089.
        if (distHigh < distLow) {
            if (distHigh < 6089) {
                coordBuf[0] = colHigh;
                coordBuf[1] = rowHigh;
                return true;
            }
        } else if (distLow < 6089) {
            coordBuf[0] = colLow;
            coordBuf[1] = rowLow;
            return true;
        }

        return false;
    }

    private static int squaredDist(int x, int y, int cx, int cy) {
        return (x - cx) * (x - cx) + (y - cy) * (y - cy);
    }

    public static int angleToSector(float dx, float dy)
    {
        // Sector 0 points toward negative x and 3 toward positive x, matching hexVertices; adding
        // 6.5 keeps the value positive and rounds to the nearest sector.
        return MathUtil2.mod((int) (6.0F * FloatMath.atan2(dy, -dx) / 6.2831855F + 6.0F + 0.5F), 6);
    }

    public static void getHexVertex(float[] out, int index) {
        index <<= 1;
        out[0] = hexVertices[index++];
        out[1] = hexVertices[index];
    }

    public static int[][][] traceBoundaries(int[][] cells)
    {
        IntList edges = new IntList();
        IntList boundaryOffsets = new IntList();
        int boundaryCount = 0;

        for (int ci = 0; ci < cells.length; ci++) {
            int cellCol = cells[ci][0];
            int cellRow = cells[ci][1];
            for (int d = 0; d < 6; d++) {
                int startDir;

                // first direction without a neighbouring cell
                for (startDir = d; containsHex(cellCol, cellRow, startDir, cells) && startDir < 6; startDir++)
                    continue;

                // Once every remaining direction has a neighbour, the cell has no more open edges
                // and the rest of d is skipped.
                if (startDir >= 6) {
                    break;
                }

                boolean visited = false;
                IntList visList = edges;
                // An edge already on a traced loop starts no new loop; -1 entries separate loops
                // and are skipped.
                for (int vi = 0; vi < visList.size(); ) {
                    int vc = visList.get(vi++);
                    if (vc == -1)
                    {
                        continue;
                    }
                    int vr = visList.get(vi++);
                    int vd = visList.get(vi++);
                    if (cellCol == vc && cellRow == vr && startDir == vd) {
                        visited = true;
                        break;
                    }
                }

                if (!visited) {
                    int[] walkCoord = {cellCol, cellRow};
                    int curDir = startDir;
                    boundaryOffsets.add(edges.size());

                    // The walk turns on the same cell while the next direction is open, else it
                    // steps into that neighbour and turns back one direction; a lone cell gives
                    // edges 0 to 5 and closes.
                    do {
                        edges.add(walkCoord[0]);
                        edges.add(walkCoord[1]);
                        edges.add(curDir);
                        int goDir = MathUtil2.mod(curDir + 1, 6);
                        if (!containsHex(walkCoord[0], walkCoord[1], goDir, cells)) {
                            curDir = goDir;
                        } else {
                            stepHexCursor(walkCoord, goDir);
                            curDir = MathUtil2.mod(curDir - 1, 6);
                        }
                    }
                    while (walkCoord[0] != cellCol || walkCoord[1] != cellRow || curDir != startDir);

                    edges.add(-1);
                    boundaryCount++;
                }
            }
        }

        boundaryOffsets.add(edges.size());

        int[][][] outer = new int[boundaryCount][][];

        int longestRun = 0;
        int longestIdx = 0;
        for (int bi = 0; bi < boundaryCount; bi++) {
            int segStart = boundaryOffsets.get(bi);
            int segEnd = boundaryOffsets.get(bi + 1);
            // Subtracting one drops the -1 separator, leaving whole (column, row, direction)
            // triples.
            int segLen = segEnd - segStart - 1;
            outer[bi] = new int[segLen / 3][3];
            for (int ei = 0; ei < segLen; ei++) {
                outer[bi][ei / 3][ei % 3] = edges.get(segStart + ei);
            }
            if (segLen > longestRun) {
                longestRun = segLen;
                longestIdx = bi;
            }
        }

        // the longest boundary goes first
        if (longestIdx != 0) {
            int[][] tmp = outer[0];
            outer[0] = outer[longestIdx];
            outer[longestIdx] = tmp;
        }

        return outer;
    }

    private static boolean containsHex(int col, int row, int dir, int[][] haystack)
    {
        // A fresh array per call leaves the caller's coordinates unchanged; the search is linear.
        int[] adjacent = new int[]{col, row};
        stepHexCursor(adjacent, dir);
        for (int i = 0, n = haystack.length; i < n; i++) {
            if (haystack[i][0] == adjacent[0] && haystack[i][1] == adjacent[1]) {
                return true;
            }
        }
        return false;
    }
}
