package unnamed;

/**
 * A growable object list used as a stack.
 *
 * <p>Starts with capacity 4 and doubles when full. Negative indexes passed
 * to {@link ObjectList2#get} count from the end.</p>
 */
public class ObjectList2 {
    private int size;
    private Object[] items;

    public ObjectList2() {
        items = new Object[4];
    }

    /**
     * Pops one by one so every dropped slot is nulled.
     */
    public void clear() {
        while (size > 0) pop();
    }

    public int size() {
        return size;
    }

    public Object pop() {
        // An empty pop returns null rather than throwing.
        if (size == 0) return null;
        Object value = items[--size];
        items[size] = null;
        return value;
    }

    /**
     * An index of -1 reads the last element.
     */
    public Object get(int index) {
        if (index < 0) index = size + index;
        return items[index];
    }

    public void set(int index, Object value) {
        items[index] = value;
    }

    /**
     * Doubles capacity when full (4, 8, 16) and returns the new element's index.
     */
    public int push(Object value) {
        if (size == items.length) {
            Object[] grown = new Object[size << 1];
            GameUtils.copyArray(items, 0, grown, 0, size);
            items = grown;
        }
        items[size++] = value;
        return size - 1;
    }

    public Object[] items() {
        return items;
    }
}
