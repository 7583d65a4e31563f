/*
 * Stores a width-by-height grid of single bits packed into an int array, mapping (x, y) to one
 * word and a bit position inside it for getBit and setBit.
 */
package unnamed;

public class BitGrid {

    public final int width;
    public final int height;
    private final int rowStride;
    private final int length;
    private final int[] bits;

    public BitGrid(int width, int height) {
        this.width = width;
        this.height = height;
        // For widths 1 to 32 this gives 1, e.g. width 20: (19 & 0xffffffe0) + 1 = 1.
        this.rowStride = ((width - 1) & 0xffffffe0) + 1;
        this.length = rowStride * height;
        this.bits = new int[length];
    }

    public int getBit(int x, int y) {
        int i = y * rowStride + (x >> 5);
        if (i < 0 || i >= length)
            return 0;
        return (bits[i] >> (x & 31)) & 1;
    }

    public void setBit(int v, int x, int y) {
        int i = y * rowStride + (x >> 5);
        if (i < 0 || i >= length)
            return;
        int m = 1 << (x & 31);
        if (v == 0)
            bits[i] &= ~m;
        else
            bits[i] |= m;
    }

}
