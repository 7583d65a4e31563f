/**
 * Open-addressing hashtable with linear probing over one flat int array; each entry is a
 * non-zero int key followed by a fixed number of int values. Key 0 marks an empty slot.
 */
public final class IntKeyTable {
    private int[] table;

    /** @param valueLength ints per entry. @param maxEntries worst-case entry count. */
    public IntKeyTable(int valueLength, int maxEntries) {
        int cells = valueLength + 1;
        // Slots are at least four times maxEntries. For 100 entries, log2Floor(99) + 3 = 9 gives
        // 512 slots, so a probe always finds an empty slot.
        int bits = BitUtil.log2Floor(maxEntries - 1) + 3;
        table = new int[4 + (1 << bits) * cells];
        table[0] = valueLength;
        table[1] = cells;
        table[2] = bits;
        table[3] = 1 << bits;
    }

    /** Insert an entry (the caller must make sure a slot is free). */
    public final void insertEntry(int key, int[] value) {
        int nEL = table.length;
        int pi = table[1];
        int tz = hashSlot(key);
        while (table[tz] != 0) {
            if ((tz += pi) >= nEL) {
                // Probing wraps to index 4, just past the four header ints.
                tz = 4;
            }
        }
        table[tz] = key;
        int nVS = table[0];
        Platform.copyArray(value, 0, table, tz + 1, nVS);
    }

    /** Look up and fill {@code value} with the entry's values; returns whether it was found. */
    public final boolean lookupEntry(int key, int[] value) {
        int nEL = table.length;
        int pi = table[1];
        int tz = hashSlot(key);
        while (table[tz] != key) {
            if (table[tz] == 0) {
                return false;
            }
            if ((tz += pi) >= nEL) {
                tz = 4;
            }
        }
        int nVS = table[0];
        Platform.copyArray(table, tz + 1, value, 0, nVS);
        return true;
    }

    private int hashSlot(int key) {
        int bt = table[2];
        // Slot number times ints per entry, plus the 4-int header, gives the array index.
        return (((key << 2) + ((key & 3) << (bt - 2))) & ((1 << bt) - 1)) * table[1] + 4;
    }
}
