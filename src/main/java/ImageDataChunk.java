/**
 * Holds an image layer's placements: ranges maps keys to image ids, readFrom turns stream rows
 * into tileTable records through that map, and draw paints each record. Keys must be mapped by
 * fillRange or fillSpan before readFrom runs, since rows whose key has no mapping are read and
 * then dropped.
 */
public final class ImageDataChunk extends MapLayer {
    public RecordTable tileTable = new RecordTable();
    /**
     * Flat key/value pairs, kept sorted by key by fillRange.
     */
    public IntList ranges = new IntList();

    public ImageDataChunk(String name) {
        super(name, "ImageData");
    }

    public final void readFrom(ByteStream2 stream) {
        // Each row holds columns ints: x, y, key, and a packed offset when columns is 4; columns
        // must be at least 3.
        int columns = stream.readInt();
        int repeat = stream.readInt();
        int[] row = new int[columns];
        for (int i = 0; i < repeat; i++) {
            for (int c = 0; c < columns; c++) {
                row[c] = stream.readInt();
            }
            int index;
            if ((index = lookup(row[2])) != -1) {
                if (columns == 4) {
                    tileTable.addRecord(index, row[0], row[1], row[3]);
                } else {
                    tileTable.addRecord(index, row[0], row[1], 0);
                }
            }
        }
    }

    public final void fillRange(int keyStart, int value, int count) {
        int key = keyStart;
        // Moves the start past any run of already mapped keys, so a second fill continues after
        // the first block instead of overwriting it.
        while (lookup(key) != -1) {
            key++;
        }
        for (int i = 0; i < count; i++) {
            int key1 = key + i;
            int value1 = value + i;
            int pos;
            // keep the key/value pairs sorted by key
            for (pos = 0; ranges.size() > pos && ranges.get(pos) < key1; pos += 2) {
            }
            ranges.insert(pos, key1);
            ranges.insert(pos + 1, value1);
        }
    }

    public final void fillSpan(int key0, int key1, int value0) {
        // count is value0 − key1 + 1, so fillSpan(256, 106, 117) maps 12 keys to values 106
        // through 117.
        fillRange(key0, key1, value0 - key1 + 1);
    }

    private int lookup(int key) {
        for (int i = 0; i < ranges.size(); i += 2) {
            if (ranges.get(i) == key) {
                return ranges.get(i + 1);
            }
        }
        return -1;
    }

    public final void draw(int dx, int dy) {
        RecordTable t = tileTable;
        for (int i = 0; i < t.store.size(); i += 4) {
            int imageId = t.store.get(i);
            int tileX = t.store.get(i + 1);
            int tileY = t.store.get(i + 2);
            int offset = t.store.get(i + 3);
            if (offset != 0) {
                // The high 16 bits hold X and the low 16 hold Y, both in 1/8192 of the image
                // width: X 4096 on a 64-pixel-wide image shifts left by 4096 × 64 >> 13 = 32.
                int offsetX = (offset >> 16) & 0xFFFF;
                int offsetY = offset & 0xFFFF;
                if (offsetX != 0) {
                    tileX -= offsetX * Gfx.getImageWidth(imageId) >> 13;
                }
                if (offsetY != 0) {
                    tileY -= offsetY * Gfx.getImageWidth(imageId) >> 13;
                }
            }
            Gfx.drawImage(imageId, tileX, tileY);
        }
    }
}
