package unnamed;

/**
 * A table of strings grouped in rows, each with a type index.
 *
 * <p>{@link StringTable#find} searches all rows for a string and writes its
 * row, column and type index to an output array.</p>
 */
public class StringTable {
    private String[] keys;
    private String[][] values;
    private byte[][] indices;

    public int rowCount() {
        return keys.length;
    }

    public int columnCount(int row) {
        return values[row].length;
    }

    public String stringAt(int row, int col) {
        return values[row][col];
    }

    public int indexAt(int row, int col) {
        return indices[row][col];
    }

    /**
     * Scans rows in order and the first equal string wins. result needs three slots and receives
     * the row, column and type index. A null key or no match returns false and leaves result
     * untouched.
     */
    public boolean find(int[] result, String key) {
        if (key != null) {
            int rows = rowCount();
            for (int row = 0; row < rows; row++) {
                int cols = columnCount(row);
                for (int col = 0; col < cols; col++) {
                    if (key.compareTo(stringAt(row, col)) == 0) {
                        result[0] = row;
                        result[1] = col;
                        result[2] = indexAt(row, col);
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
