/**
 * Named, typed layer that fills itself from a stream. Drawing is optional.
 */
public abstract class MapLayer {
    public String name;
    public String type;
    
    public MapLayer(final String name, final String type) {
        this.name = name;
        this.type = type;
    }
    
    public void draw(final int x, final int y) {
    }
    
    public abstract void readFrom(final ByteStream2 stream);
}
