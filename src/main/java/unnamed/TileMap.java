/*
 * Holds a row-major byte grid of palette indices, with bounds-checked access, stamping of mask
 * sprites into it and pixel drawing of its non-zero cells.
 */
package unnamed;

public class TileMap {

    public final int width;
    public final int height;

    private BitArray mask;
    private final int size;
    private final byte[] cells;

    public TileMap(int width, int height) {
        this.width = width;
        this.height = height;
        this.size = width * height;
        this.cells = new byte[size];
    }

    public int get(int x, int y) {
        int i = y * width + x;
        if (x < 0 || x >= width
                || y < 0 || y >= height)
            return 0;
        return cells[i];
    }

    public void set(int v, int x, int y) {
        int i = y * width + x;
        if (x < 0 || x >= width
                || y < 0 || y >= height)
            return;
        cells[i] = (byte) v;
    }

    public void drawSprite(int color, int sprite, int x, int y) {
        // Only sprite ids 145 to 156 are drawn; id 147 uses resource 13.
        if (sprite < 145 || sprite >= 145 + 12)
            return;

        // The mask is created once and cleared per call, then filled by AudioOutput.drawResource
        // as a hashA-wide, hashB-tall bitmap read row by row.
        if (mask == null)
            mask = new BitArray(AudioOutput.checksum);
        mask.clear();
        AudioOutput.drawResource(mask, 11 + (sprite - 145),
                0, 0, AudioOutput.hashA, AudioOutput.hashB);
        for (int px = 0; px < AudioOutput.hashA; px++) {
            for (int py = 0; py < AudioOutput.hashB; py++) {
                int bit = mask.bit(py * AudioOutput.hashA + px);
                if (bit > 0) {
                    set(color, x + px, y + py);
                }
            }
        }
    }

    public void drawCells(int[] palette, int bx, int by) {
        if (!GraphicsContext.supportsTransform())
            return;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int value = get(x, y);
                // Cells holding 0 or a negative byte, such as 200 stored as -56, are skipped;
                // value v takes palette[v - 1] forced opaque.
                if (value > 0) {
                    GraphicsContext.drawPixel(bx + x, by + y,
                            0xFF000000 | palette[value - 1]);
                }
            }
        }
    }

}
