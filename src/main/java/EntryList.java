/**
 * Named container of map layers. Layout (big-endian ints, ByteStream2 strings): int entry count,
 * then per entry: string type, string name, int body length, body (read by the layer's readFrom).
 * An entry whose type the factory does not know is skipped by its length. A layer is configured
 * before it reads, since ImageDataChunk drops rows whose key has no mapping yet.
 */
public final class EntryList {
    public String name;
    private ObjectList entries = new ObjectList();

    public EntryList(String name) {
        this.name = name;
    }

    public final void load(ByteStream2 in, ElementFactory f) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String type = in.readString();
            String entryName = in.readString();
            int length = in.readInt();
            MapLayer layer = f.createElement(type, entryName);
            if (layer == null) {
                in.position += length;
                continue;
            }
            f.configureElement(layer);
            layer.readFrom(in);
            entries.add(layer);
        }
    }

    // Returns null when no entry has this name.
    public final MapLayer findEntry(String entryName) {
        for (int i = 0; i < entries.size(); i++) {
            MapLayer layer = (MapLayer) entries.get(i);
            if (layer.name.equals(entryName)) {
                return layer;
            }
        }
        return null;
    }
}
