package unnamed;

/**
 * Placed images. grid holds one entry per kept row: (image id, x, y, anchor), which QuadBuffer
 * returns through getX, getY and getZ. sources is a flat list of (key, image id) pairs.
 */
public class ImageData extends DataBlock {
    public QuadBuffer grid = new QuadBuffer();
    private IntList sources = new IntList();

    public ImageData(String name) {
        super(name, "ImageData");
    }

    /**
     * Body: int columns, int row count, then the rows, columns ints each: x, y, source key and,
     * with four columns, the packed anchor. Rows whose key maps to no image are dropped, so the
     * maps must be set before this runs.
     */
    public void read(ByteBuffer in) {
        int columns = in.readInt();
        int rows = in.readInt();
        int[] row = new int[columns];
        for (int i = 0; i < rows; i++) {
            for (int c = 0; c < columns; c++) row[c] = in.readInt();
            int imageId = imageOf(row[2]);
            if (imageId != -1) grid.addQuad(imageId, row[0], row[1], columns == 4 ? row[3] : 0);
        }
    }

    public void mapSingle(int key, int imageId) {
        mapSpan(key, imageId, imageId);
    }

    /**
     * Maps keys from key onward to images first to last. Only the start key moves past keys
     * already mapped: mapSingle(100, 101) then mapSingle(100, 102) maps 100 and 101.
     */
    public void mapSpan(int key, int first, int last) {
        while (imageOf(key) != -1) key++;
        for (int id = first; id <= last; id++, key++) {
            sources.add(key);
            sources.add(id);
        }
    }

    private int imageOf(int key) {
        for (int i = 0; i < sources.size(); i += 2) {
            if (sources.get(i) == key) return sources.get(i + 1);
        }
        return -1;
    }

    // The key mapped to imageId, or -1.
    public int findSource(int imageId) {
        for (int i = 0; i < sources.size(); i += 2) {
            if (sources.get(i + 1) == imageId) return sources.get(i);
        }
        return -1;
    }

    public void draw() {
        grid.drawQuads(0, 0);
    }
}
