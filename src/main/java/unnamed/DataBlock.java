package unnamed;

/**
 * One named, typed entry of a DataGroup. read gets the entry's body; draw paints it into the
 * current GraphicsContext target.
 */
public abstract class DataBlock {
    public String name;
    public String type;

    public DataBlock(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public abstract void read(ByteBuffer in);

    // A block with nothing to paint (TileData) keeps this empty.
    public void draw() {
    }
}
