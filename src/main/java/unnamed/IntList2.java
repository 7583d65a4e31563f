/*
 * Keeps a growable list of ints whose space comes from ArrayUtil.insertGap. insert opens count
 * zero-filled slots at index, and every adding method goes through it, so size counts all slots
 * opened.
 */
package unnamed;

/**
 * A growable int list.
 *
 * <p>Starts with capacity 4. Space opened by {@link IntList2#insert} is
 * zero-filled; {@link IntList2#fill} assigns one value to all elements.</p>
 */
public class IntList2 {
    private int size;
    private int[] items;

    public IntList2() {
        items = new int[4];
    }

    public void clear() {
        size = 0;
    }

    public int size() {
        return size;
    }

    public int last() {
        return get(size - 1);
    }

    public int get(int index) {
        return items[index];
    }

    public void add(int value) {
        int index = insert(size, 1);
        items[index] = value;
    }

    public void addRange(int[] values, int start, int count) {
        int oldSize = size;
        insert(size, count);
        GameUtils.copyArray(values, start, items, oldSize, count);
    }

    public void addAll(int[] values) {
        addRange(values, 0, values.length);
    }

    public void addAll2(int[] values) {
        addAll(values);
    }

    public void set(int index, int value) {
        items[index] = value;
    }

    /**
     * Example: with size 3, insert(1, 2) raises size to 5 with items[1] and items[2] zeroed. The
     * returned index lets callers write into the opened slots.
     */
    public int insert(int index, int count) {
        items = ArrayUtil.insertGap(items, size, index, count);
        size += count;
        if (count > 0) ArrayUtil.fillRange(items, index, count, 0);
        return index;
    }

    /**
     * Returns the backing array itself, which may be longer than size.
     */
    public int[] items() {
        return items;
    }

    public void fill(int value) {
        ArrayUtil.fillRange(items, 0, size, value);
    }

    public int[] toArray() {
        int[] copy = new int[size];
        GameUtils.copyArray(items, 0, copy, 0, size);
        return copy;
    }
}
