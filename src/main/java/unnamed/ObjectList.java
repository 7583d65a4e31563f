package unnamed;

public class ObjectList {

    // parts[0] = &count  (int[])
    // parts[1] = items  (Object[])
    private Object[] parts = { new int[1], new Object[8] };

    private int getCount() {
        return ((int[])parts[0])[0];
    }

    private int addToCount(int n) {
        return ((int[])parts[0])[0] += n;
    }

    private Object[] getItems() {
        return (Object[])parts[1];
    }

    /**
     * Only resets the count; old references stay in the array until they are overwritten.
     */
    public void clear() {
        ((int[])parts[0])[0] = 0;
    }

    public int size() {
        return getCount();
    }

    public int add(Object o) {
        // Doubles capacity when full; it starts at 8 slots, so it is never 0.
        if (getCount() == getItems().length) {
            // grow
            Object[] grown = new Object[getCount() << 1];
            GameUtils.copyArray(getItems(), 0, grown, 0, getCount());
            this.parts[1] = grown;
        }

        final int n = getCount();
        getItems()[n] = o;
        addToCount(1);
        return n;
    }

    /*
        Similar to this.add(o) except that it reuses the first null slot if
        there is one, instead of appending.
    */
    public int addReusingSlot(Object o) {
        // Any null slot below size() is filled before appending, including nulls stored with add.
        int idx = indexOf(null, 0);

        if (idx >= 0) {
            getItems()[idx] = o;
            return idx;
        }

        return add(o);
    }

    public Object get(int i) {
        // negative indices count from the end
        return getItems()[(i >= 0) ? i : (getCount() + i)];
    }

    /**
     * Shifts later items down one; addToCount returns the new count, which is the old last index,
     * and that slot is nulled.
     */
    public Object remove(int i) {
        Object[] os = getItems();
        // A negative i counts from the end.
        if (i < 0) i = getCount() + i;
        Object o = os[i];

        // shift later elements down by one
        GameUtils.copyArray(os, i + 1, os, i, getCount() - i - 1);

        // clear dup
        os[addToCount(-1)] = null;

        return o;
    }

    /**
     * Null is matched by ==, others by equals; a from at or past size() returns -1.
     */
    public int indexOf(Object o, int from) {
        Object[] os = getItems();

        for (int i = from, n = getCount(); i < n; ++i) {
            if (o == null) {
                if (os[i] == null) {
                    return i;
                }
            } else {
                if (o.equals(os[i])) {
                    return i;
                }
            }
        }
        return -1;
    }
}
