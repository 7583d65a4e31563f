/*
 * Works on a hex grid of offset rows, where (x, y) are column and row and direction numbers 0 to 5
 * name the six neighbours. stepDirection moves a cell one step, findNearestHex maps a pixel to a
 * cell, and angleToSector maps a vector to a direction. traceOutlines walks the boundary of a cell
 * set, testing neighbours with containsPoint and skipping edges already traced with containsEdge,
 * and returns (x, y, dir) edge triples.
 */
package unnamed;

public class HexMath {

    public static final float[] hexDirections = {
            -1.0f, 0.0f,
            -0.5f, 0.8660254f,
            0.5f, 0.8660254f,
            1.0f, 0.0f,
            0.5f, -0.8660254f,
            -0.5f, -0.8660254f,
    };

    public static void stepDirection(int[] pos, int dir) {
        if (dir % 3 == 0) {
            // left or right
            pos[0] += ((((dir + 1) / 3) & 1) * 2) - 1;
        } else {
            // Directions 1 and 2 go to row y+1, 4 and 5 to y-1; e.g. direction 1 from (2, 0)
            // reaches (1, 1), but from (2, 1) reaches (2, 2).
            int r = (dir + 1) / 3;
            // row parity decides whether x shifts
            if (((pos[1] ^ r) & 1) == 0)
                pos[0] += (r & 1) * 2 - 1;
            pos[1] += 1 - ((dir / 3) & 1) * 2;
        }
    }

    public static boolean findNearestHex(int[] dest, int x, int y, int hex_w, int hex_h, int maxSquaredDistance) {
        // Centres sit at (hex_w*(2*hx + (hy&1)), hex_h*hy), so odd rows shift by hex_w; only rows
        // hy and hy+1 are compared, ties going to hy+1. E.g. hex_w 10, hex_h 15, point (25, 20):
        // centre (30, 15) is 50 away squared, (20, 30) is 125, so (1, 1) wins if 50 <
        // maxSquaredDistance.
        int hy = y / hex_h;
        int hx = ((x - ((hy & 1) - 1) * hex_w) / (hex_w * 2));
        int hy2 = hy + 1;
        int hx2 = ((x - ((hy2 & 1) - 1) * hex_w) / (hex_w * 2));
        int a = squaredDistance(x, y, (hex_w * (hx * 2 + (hy & 1))), (hex_h * hy));
        int b = squaredDistance(x, y, (hex_w * (hx2 * 2 + (hy2 & 1))), (hex_h * hy2));
        if (a < b) {
            if (a < maxSquaredDistance) {
                dest[0] = hx;
                dest[1] = hy;
                return true;
            }
        } else {
            if (b < maxSquaredDistance) {
                dest[0] = hx2;
                dest[1] = hy2;
                return true;
            }
        }
        return false;
    }

    public static int squaredDistance(int x1, int y1, int x2, int y2) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        return dx * dx + dy * dy;
    }

    public static int angleToSector(float dx, float dy) {
        // Adding 6 keeps the value positive before truncation and 0.5 rounds to the nearest
        // sector; e.g. (dx, dy) = (-1, 0) gives 6.5, truncated to 6, wrapped to 0, matching
        // hexDirections entry 0.
        return MathUtil.wrap((int) (FloatMath.atan2(dy, -dx) * 6.0f / 6.2831855f
                + 6 + 0.5f), 6);
    }

    public static void getDirection(float[] dest, int dir) {
        int off = dir * 2;
        dest[0] = hexDirections[off++];
        dest[1] = hexDirections[off++];
    }

    /**
     * Scans triples (x, y, dir), skipping the -1 marker that closes each outline.
     */
    private static boolean containsEdge(IntList list, int x, int y, int dir) {
        int i = 0;
        while (i < list.size()) {
            int xx = list.get(i++);
            if (xx == -1)
                continue;
            int yy = list.get(i++);
            int dd = list.get(i++);
            if (x == xx && y == yy && dir == dd)
                return true;
        }
        return false;
    }

    public static int[][][] traceOutlines(int[][] positions) {
        IntList list = new IntList();
        IntList ranges = new IntList();
        int numOutlines = 0;
        for (int i = 0; i < positions.length; i++) {
            int x = positions[i][0];
            int y = positions[i][1];
            for (int dir = 0; dir < 6; dir++) {
                int e = dir;
                while (containsPoint(x, y, e, positions) && e < 6)
                    e++;
                if (e >= 6)
                    break;
                // An edge already on a traced outline belongs to that outline, so tracing it again
                // would duplicate it.
                if (containsEdge(list, x, y, e))
                    continue;
                int[] pos = { x, y };
                int d = e;
                ranges.add(list.size());
                do {
                    list.add(pos[0]);
                    list.add(pos[1]);
                    list.add(d);
                    // Turns to the next direction while that neighbour is empty; otherwise steps
                    // into the neighbour and turns back one, so the walk hugs the boundary until
                    // it returns to the starting cell and edge.
                    int nextDir = MathUtil.wrap(d + 1, 6);
                    if (!containsPoint(pos[0], pos[1], nextDir, positions)) {
                        d = nextDir;
                    } else {
                        stepDirection(pos, nextDir);
                        d = MathUtil.wrap(d - 1, 6);
                    }
                } while (pos[0] != x || pos[1] != y || d != e);
                list.add(-1);
                numOutlines++;
            }
        }
        ranges.add(list.size());
        int[][][] outlines = new int[numOutlines][][];
        int maxLength = 0;
        int longest = 0;
        for (int i = 0; i < numOutlines; i++) {

            int start = ranges.get(i);
            // Subtracting 1 drops the -1 marker, leaving a multiple of three entries.
            int size = ranges.get(i + 1) - start - 1;

            outlines[i] = new int[size / 3][3];
            for (int n = 0; n < size; n++) {
                outlines[i][n / 3][n % 3] = list.get(start + n);
            }
            if (size > maxLength) {
                maxLength = size;
                longest = i;
            }
        }

        // The outline with the most edges is swapped to index 0.
        if (longest != 0) {
            int[][] temp = outlines[0];
            outlines[0] = outlines[longest];
            outlines[longest] = temp;
        }

        return outlines;
    }

    public static boolean containsPoint(int x, int y, int dir, int[][] outline) {
        int[] c = { x, y };
        stepDirection(c, dir);
        for (int i = 0, l = outline.length; i < l; i++) {
            if (outline[i][0] == c[0] && outline[i][1] == c[1])
                return true;
        }
        return false;
    }
}
