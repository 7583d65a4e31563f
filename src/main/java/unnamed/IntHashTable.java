/*
 * Keys are placed by hashing to a slot start and probing forward one stride at a time, wrapping to
 * 0 at the array end. tryGet follows the same probe sequence and stops at the matching key or at
 * the first empty slot. The slot count is always a power of two derived from count, and each slot
 * spans stride = valueLength + 1 ints.
 */
package unnamed;

/*
    Open addressing hash table mapping int keys to fixed-length int values.
    Each slot holds the key followed by its value. A key of 0 marks an
    empty slot.
*/
public class IntHashTable {
    
    private final int valueLength;
    private final int stride;
    private final int sizeBits;
    private final int capacity;
    private final int[] slots;

    public IntHashTable(int valueLength, int count) {
        this.valueLength = valueLength;
        this.stride = valueLength + 1;
        this.sizeBits = BitUtil.highestBitIndex(count - 1) + 3;
        this.capacity = 1 << sizeBits;
        this.slots = new int[capacity * stride];
    }

    public void put(int key, int[] value) {
        final int length = slots.length;
        int idx = hash(key);

        while (slots[idx] != 0) {
            idx += stride;
            if (idx >= length) idx = 0;
        }

        slots[idx] = key;
        GameUtils.copyArray(value, 0, slots, idx + 1, valueLength);
    }

    public boolean tryGet(int key, int[] out) {
        final int length = slots.length;
        int idx = hash(key);
        
        while (slots[idx] != key) {
            if (slots[idx] == 0) {
                return false;
            }

            idx += stride;
            if (idx >= length) idx = 0;
        }

        GameUtils.copyArray(slots, idx + 1, out, 0, valueLength);

        return true;
    }

    /**
     * Mixes the key's low two bits into the top of the sizeBits range, masks the result to a slot
     * number, then scales it by stride to get an array offset; for example, with sizeBits 4,
     * stride 3 and key 5: 20 + (1 << 2) = 24, which masks to 8, giving offset 24.
     */
    private int hash(int key) {
        int mask = (1 << sizeBits) - 1;
        return (((key << 2) + ((key & 3) << (sizeBits - 2))) & mask) * stride;
    }

}
