package unnamed;

public class DataTypeFactory {

    // Unknown type names give null, and DataGroup skips such entries.
    public static DataBlock newDataByType(String type, String name) {
        if (type.equals("TileData")) {
            return new TileData(name);
        } else if (type.equals("ImageData")) {
            return new ImageData(name);
        } else if (type.equals("BackgroundLayerData")) {
            return new BackgroundLayerData(name);
        }
        return null;
    }
}
