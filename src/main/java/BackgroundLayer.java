/**
 * Fills the draw target either with one image repeated in a centred grid or with a solid colour.
 * readFrom sets the hidden flag, fallback colour and tile index, and draw uses them. Both
 * constructors leave tiles null, so it must be assigned before draw runs with a non-negative
 * index. Tile width and height must be non-zero for the modulo steps.
 */
public final class BackgroundLayer extends MapLayer {
    private int tileIndex;

    private int fallbackColor;

    private boolean hidden;

    public IntList tiles;

    public BackgroundLayer(String name) {
        this(name, null);
    }

    private BackgroundLayer(String name, IntList tileList) {
        super(name, "BackgroundLayerData");
        this.tiles = null;
    }

    /**
     * Field order must match the stream: flag, fallback colour, tile index.
     */
    public final void readFrom(ByteStream2 stream) {
        this.hidden = stream.readBoolean();
        this.fallbackColor = stream.readInt();
        this.tileIndex = stream.readInt();
    }

    public final void draw(int x, int y) {
        if(this.hidden) {
            return;
        }

        // A negative tile index fills the whole target with the fallback colour instead of tiles.
        if(this.tileIndex < 0) {
            Gfx.setColor(this.fallbackColor);
            Gfx.fillRect(0, 0, Gfx.getTargetWidth(), Gfx.getTargetHeight());
            return;
        }

        int image = this.tiles.get(this.tileIndex);
        int tileWidth = Gfx.getImageWidth(image);
        int tileHeight = Gfx.getImageHeight(image);
        int targetWidth = Gfx.getTargetWidth();
        int targetHeight = Gfx.getTargetHeight();
        // This is half the leftover width. For a target 100 wide and a tile 30 wide, 100 % 30 =
        // 10, which halves to 5. Stepping back one tile gives -25, so 5 pixels of partial tile
        // show at each edge.
        int startX = targetWidth % tileWidth >> 1;
        int drawY = targetHeight % tileHeight >> 1;
        if(startX > 0) {
            startX -= tileWidth;
        }

        if(drawY > 0) {
            drawY -= tileHeight;
        }

        while(drawY < Gfx.getTargetHeight()) {
            int drawX = startX;
            while(drawX < Gfx.getTargetWidth()) {
                Gfx.drawImage(image, drawX, drawY);
                drawX += tileWidth;
            }

            drawY += tileHeight;
        }
    }
}
