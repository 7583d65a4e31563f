package unnamed;

/**
 * A configuration store with type-checked key-value entries.
 *
 * <p>Values live in a 2D object array laid out like a {@link StringTable} of
 * keys. {@link ConfigStore#put} ignores values whose type does not match the
 * key's type index; {@link ConfigStore#load} reads key/int pairs from a
 * reader while it reports more entries.</p>
 */
public class ConfigStore {
    private StringTable table;
    private Object[][] values;
    /**
     * Scratch for StringTable.find, reused by every put.
     */
    private int[] lookup = new int[3];

    public void clear() {
        for (int row = 0; row < values.length; row++) {
            for (int col = 0; col < values[row].length; col++) {
                values[row][col] = null;
            }
        }
    }

    public void put(String key, int value) {
        put(key, new Integer(value));
    }

    /**
     * Unknown keys are ignored. Kinds 1 and 3 take Integer, kind 2 takes Float, and null clears an
     * entry of any kind.
     */
    public void put(String key, Object value) {
        if (table.find(lookup, key)) {
            int kind = lookup[2];
            if (value == null || kind == 1 && value instanceof Integer || kind == 2 && value instanceof Float || kind == 3 && value instanceof Integer) {
                values[lookup[0]][lookup[1]] = value;
            }
        }
    }

    /**
     * Clears first, so keys absent from the stream end up null. Each entry is a flag, a key and an
     * int; a false flag ends the list.
     */
    public void load(ByteBuffer reader) {
        clear();
        while (reader.readBoolean()) {
            put(reader.readString(), reader.readInt());
        }
    }
}
