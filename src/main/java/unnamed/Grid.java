/*
 * Treats a caller-supplied byte array as a row-major width-by-height grid; Grid holds only the
 * dimensions, so one instance can serve many buffers made by createBuffer. Reads outside the grid
 * return 0 and writes outside it are dropped.
 */
package unnamed;

public class Grid {

    public int width;
    public int height;

    public Grid(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int area() {
        return width * height;
    }

    public byte[] createBuffer() {
        return new byte[width * height];
    }

    public void fill(byte[] array, int cell) {
        ArrayUtil.fillBytes(array, cell);
    }

    public void fillRect(byte[] array, int v, int x, int y, int n) {
        int ex = x + n;
        // Writes cells x+n-1 down to x in row y; setCell drops any that fall outside, and an n of
        // 0 or less writes nothing.
        while (--ex >= x) {
            setCell(array, v, ex, y);
        }
    }

    public int toIndex(int[] xy) {
        return xy[1] * width + xy[0];
    }

    public int toIndex(int x, int y) {
        return y * width + x;
    }

    /**
     * Inverse of toIndex: with width 5, index 13 gives (3, 2).
     */
    public void toCoords(int[] dest, int index) {
        dest[0] = index % width;
        dest[1] = index / width;
    }

    public int getCell(byte[] array, int[] xy) {
        return getCell(array, xy[0], xy[1]);
    }

    public int getCell(byte[] array, int x, int y) {
        if (x < 0 || x >= width || y < 0 || y >= height)
            return 0;
        return array[y * width + x];
    }

    public void setCell(byte[] array, int v, int x, int y) {
        if (x < 0 || x >= width || y < 0 || y >= height)
            return;
        array[y * width + x] = (byte) v;
    }

    public boolean containsPoint(int[] xy) {
        return containsXY(xy[0], xy[1]);
    }

    public boolean containsXY(int x, int y) {
        return x >= 0 && x < width && y >= 0 && y < height;
    }

}
