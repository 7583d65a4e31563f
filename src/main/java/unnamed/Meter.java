package unnamed;

/**
 * Collects float values into a growable array.
 *
 * <p>Space is reserved via {@link ArrayUtil#insertGapFloat}; the backing
 * array starts at size 4.</p>
 */
public class Meter {
    private int size;
    private float[] items;

    public Meter() {
        items = new float[4];
    }

    public void add(float value) {
        int index = reserve(size, 1);
        items[index] = value;
    }

    /**
     * Opens count slots at index and returns index; items takes the array insertGapFloat returns.
     * Unlike IntList2, the slots are not cleared.
     */
    public int reserve(int index, int count) {
        items = ArrayUtil.insertGapFloat(items, size, index, count);
        size += count;
        return index;
    }

    public float[] toArray() {
        float[] copy = new float[size];
        GameUtils.copyArray(items, 0, copy, 0, size);
        return copy;
    }
}
