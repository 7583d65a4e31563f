/**
 * The "TileData" layer: a grid of small signed values indexed [row][col]. Stream body: int width,
 * int height, then width * height signed bytes, row by row.
 */
public final class TileMapData extends MapLayer {
    public int width;
    public int height;
    public int[][] tiles;

    public TileMapData(String name) {
        super(name, "TileData");
    }

    public final void readFrom(ByteStream2 stream) {
        width = stream.readInt();
        height = stream.readInt();
        tiles = new int[height][width];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                tiles[row][col] = stream.readByte();
            }
        }
    }
}
