/*
 * Growable int list whose count lives in a one-element array at storage[0] and whose items live in
 * storage[1], with capacity starting at 4. add goes through grow, which raises the count first and
 * then doubles the backing array until it fits, so the new item lands at count minus one. Negative
 * indices in get and insertAt count back from the end, so get(-1) is the last item.
 */
package unnamed;

public class IntList {
    
    // storage[0] = &count (int[])
    // storage[1] = items (int[])
    private int[][] storage;

    private void allocate(int capacity) {
        int[] count = new int[1];
        count[0] = 0;
        storage = new int[][] {
            count, 
            new int[capacity]
        };
    }

    public IntList() {
        allocate(4);
    }

    public int size() {
        return storage[0][0];
    }

    public void clear() {
        storage[0][0] = 0;
    }

    public int get(int i) {
        return storage[1][(i < 0)
            ? (storage[0][0] + i)
            : i];
    }

    // opens a gap of n elements at index i
    public void insertRange(int i, int n) {
        final int oldSize = storage[0][0];
        storage[1] = ArrayUtil.insertGap(storage[1], oldSize, i, n);
        storage[0][0] += n;
    }

    public void add(int v) {
        grow(1);
        int newSize = storage[0][0];
        storage[1][newSize - 1] = v;
    }

    // changes the count by n, doubling the capacity as needed
    private void grow(int n) {
        storage[0][0] += n;

        if (n > 0) {
            final int newSize = storage[0][0];
            int length = storage[1].length;

            if (newSize > length) {
                // Doubles until the new count fits, e.g. capacity 4 and count 5 gives 8; the whole
                // old array is copied across.
                while (length < newSize) {
                    length <<= 1;
                }

                int[] newItems = new int[length];
                GameUtils.copyArray(storage[1], 0, newItems, 0, storage[1].length);
                storage[1] = newItems;
            }
        }
    }

    public int[] toArray() {
        int[] out = new int[storage[0][0]];
        GameUtils.copyArray(storage[1], 0, out, 0, storage[0][0]);
        return out;
    }

    public int indexOf(int from, int v) {
        for (int i = from, n = storage[0][0]; i < n; ++i) {
            if (storage[1][i] == v) {
                return i;
            }
        }

        return -1;
    }

    // inserts v at its sorted position, unless it is already present
    public void addSorted(int v) {
        final int n = storage[0][0];
        int i = 0;

        // Assuming the list is ascending, this skips smaller items; for {2, 5}, v = 4 stops at
        // index 1 and inserts there, while v = 5 stops and returns with no change.
        while (i < n) {
            if (storage[1][i] < v) {
                ++i;
            } else {
                if (storage[1][i] > v) {
                    insertAt(i, v);
                }

                return;
            }
        }

        add(v);
    }

    public void insertAt(int i, int v) {
        if (i < 0) i = storage[0][0] + i;
        insertRange(i, 1);
        storage[1][i] = v;
    }

}
