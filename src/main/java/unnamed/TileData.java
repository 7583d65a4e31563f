package unnamed;

/**
 * A grid of small signed cell values indexed [row][col]. Body: int width, int height, then
 * width * height signed bytes, row by row (the root version's TileMapData reads the same).
 */
public class TileData extends DataBlock {
    public int width;
    public int height;
    public int[][] cells;

    public TileData(String name) {
        super(name, "TileData");
    }

    public void read(ByteBuffer in) {
        width = in.readInt();
        height = in.readInt();
        cells = new int[height][width];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) cells[row][col] = in.readByte();
        }
    }

    // true when (col, row) lies inside the grid
    public boolean boundsOp1(int col, int row) {
        return col >= 0 && col < width && row >= 0 && row < height;
    }
}
