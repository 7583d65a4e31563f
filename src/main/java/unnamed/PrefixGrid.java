package unnamed;

/*
    This acceleration structure is used for calculating the position of
    elements in a table. Sizes can be defined for each column and row. When a
    size changes, it affects the position of the elements after it. The offset
    of each column and row is calculated using prefix sums.
*/
public class PrefixGrid {

    // tables[0] = { width, height }
    // tables[1] = { x, y, totalWidth, totalHeight }
    // tables[2] = column sizes,  tables[3] = row sizes
    // tables[4] = column prefix,  tables[5] = row prefix
    private int[][] tables = new int[6][];

    public PrefixGrid(int width, int height) {
        int[] sizes = { width, height };
        this.tables[0] = sizes;
        this.tables[1] = new int[4];
        this.tables[2] = new int[width];
        this.tables[3] = new int[height];
        this.tables[4] = new int[width];
        this.tables[5] = new int[height];
    }

    public int getWidth() {
        return tables[0][0];
    }

    public int getHeight() {
        return tables[0][1];
    }

    public void updatePrefix() {
        for (int axis = 0; axis < 2; ++axis) {
            // Axis 0 handles columns and axis 1 rows; n is the width or the height.
            final int n = tables[0][0 + axis];
            tables[4 + axis][0] = 0;

            // Exclusive prefix sum, where offset k is the sum of the sizes before k; e.g. sizes 3,
            // 5, 2 give offsets 0, 3, 8.
            for (int k = 1; k < n; ++k) {
                tables[4 + axis][k] = tables[4 + axis][k - 1] +
                    tables[2 + axis][k - 1];
            }

            // The total is the last offset plus the last size, 10 in that example; this needs n >=
            // 1.
            tables[1][2 + axis] = tables[4 + axis][n - 1] +
                tables[2 + axis][n - 1];
        }
    }

    public void setSize(int axis, int index, int size) {
        tables[2 + axis][index] = size;
        // Every call recomputes both axes; for many changes, use setSizeQuiet and then call
        // updatePrefix once.
        updatePrefix();
    }

    /*
        Sets a size without recomputing the prefix sums.
    */
    public void setSizeQuiet(int axis, int index, int size) {
        // Offsets and totals stay stale until updatePrefix runs.
        tables[2 + axis][index] = size;
    }

    public void setOffset(int x, int y) {
        tables[1][0] = x;
        tables[1][1] = y;
    }

    /**
     * Writes {x, y, width, height} of cell (x, y) into out, shifted by the grid offset.
     */
    public void fillRect(int[] out, int x, int y) {
        out[0] = tables[1][0] + tables[4][x];
        out[1] = tables[1][1] + tables[5][y];
        out[2] = tables[2][x];
        out[3] = tables[3][y];
    }

}
