/*
 * Object stack on a doubling array that starts at 8 slots. pop nulls the slot it vacates, and
 * clear pops every item, so no references stay behind. get accepts negative indices counted from
 * the top, as in get(-1) for the last pushed item.
 */
package unnamed;

public class ObjectStack {
    
    private int size;
    private Object[] items = new Object[8];

    public void clear() {
        while (size > 0) {
            pop();
        }
    }

    public int getSize() {
        return size;
    }

    public int push(Object o) {
        if (size == items.length) {
            Object[] tArr = new Object[size << 1];
            GameUtils.copyArray(items, 0, tArr, 0, size);
            items = tArr;
        }

        items[size++] = o;
        return size - 1;
    }

    public void insert(Object o, int i) {
        if (size == items.length) {
            Object[] tArr = new Object[size << 1];
            GameUtils.copyArray(items, 0, tArr, 0, size);
            items = tArr;
        }

        GameUtils.copyArray(items, i, items, i + 1, size - i);

        ++size;

        items[i] = o;
    }

    public Object get(int i) {
        return items[(i >= 0) ? i : (size + i)];
    }

    public Object pop() {
        Object o = items[--size];
        items[size] = null;
        return o;
    }

}
