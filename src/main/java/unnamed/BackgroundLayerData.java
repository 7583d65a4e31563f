package unnamed;

/**
 * Background fill. Body: boolean hidden, int colour (used when the tile index is negative), int
 * index into the tile list that setTiles gives.
 */
public class BackgroundLayerData extends DataBlock {
    private boolean hidden;
    private int color;
    private int tileIndex;
    private IntList tiles;

    public BackgroundLayerData(String name) {
        super(name, "BackgroundLayerData");
    }

    public void setTiles(IntList tiles) {
        this.tiles = tiles;
    }

    public void read(ByteBuffer in) {
        hidden = in.readBoolean();
        color = in.readInt();
        tileIndex = in.readInt();
    }

    public void draw() {
        if (hidden) return;
        if (tileIndex < 0) {
            GraphicsContext.setColor(color);
            GraphicsUtil.fillScreen();
            return;
        }
        int image = tiles.get(tileIndex);
        int w = GraphicsContext.getImageWidth(image);
        int h = GraphicsContext.getImageHeight(image);
        // Centres the tiling, one part tile out on each edge: width 240 and tile 100 give columns
        // at -80, 20, 120 and 220.
        int x = GraphicsContext.getWidth() % w >> 1;
        int y = GraphicsContext.getHeight2() % h >> 1;
        if (x > 0) x -= w;
        if (y > 0) y -= h;
        GraphicsUtil.tileImage(image, x, y, GraphicsContext.getWidth() - x, GraphicsContext.getHeight2() - y);
    }
}
