/**
 * Maps a layer type name to a new MapLayer: TileData, ImageData and BackgroundLayerData each get
 * their own class built with the given name, any other type gives null, and configureElement
 * leaves layers unchanged.
 */
public final class DataFactory implements ElementFactory {

    public static MapLayer createByType(String type, String name) {
        if( type.equals("TileData") ) {
            return new TileMapData(name);
        } else if( type.equals("ImageData" )) {
            return new ImageDataChunk(name);
        } else if( type.equals("BackgroundLayerData")) {
            return new BackgroundLayer(name);
        } else {
            return null;
        }
    }


    public final MapLayer createElement(String aTypeName, String aName) {
        return createByType(aTypeName, aName);
    }

    public final void configureElement(MapLayer layer) {}

}
