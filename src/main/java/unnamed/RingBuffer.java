package unnamed;

/*
    A ring buffer of fixed-size int rows stored in a single flat array.
 */
public class RingBuffer {

    /**
     * Live rows run from head up to tail, wrapping at rowCount; head == tail means the buffer is
     * empty.
     */
    private int head;
    private int tail;
    private int rowSize;
    private int rowCount;
    private int[] data;

    public RingBuffer(int rowSize, int rowCount) {
        this.rowSize = rowSize;
        this.rowCount = rowCount;
        this.data = new int[rowSize * rowCount];
    }

    /*
        Removes the row at the given index (relative to the head) and copies
        its values into the given output array, then closes the gap.
    */
    public void removeAt(int[] out, int index) {
        // index counts from head and must be below size(); it wraps modulo rowCount.
        int row = (head + index) % rowCount;

        // remove row
        GameUtils.copyArray(data, row * rowSize, out, 0, rowSize);

        // close the gap
        if (row < tail) {
            // When the row lies before tail, the rows after it shift down one and tail steps back.
            GameUtils.copyArray(data, ((row + 1) % rowCount) * rowSize, 
                data, (row * rowSize), (tail - row) * rowSize);
            tail = (tail - 1) % rowCount;
        } else {
            // Otherwise the rows from head up to the row shift up one and head steps forward.
            GameUtils.copyArray(data, head * rowSize,
                data, (head + 1) * rowSize, (row - head) * rowSize);
            head = (head + 1) % rowCount;
        }
    }

    /*
        Returns false if the ring buffer was full, and didn't add the new row.
    */
    public boolean offer(int[] in) {
        // One slot always stays unused so that a full buffer (next == head) differs from an empty
        // one, so it holds at most rowCount - 1 rows.
        int next = (tail + 1) % rowCount;

        if (head == next) {
            // full ring buffer
            return false;
        }

        GameUtils.copyArray(in, 0, data, tail * rowSize, rowSize);
        tail = next;
        return true;
    }

    /*
        Copies the row at the given index (relative to the head) into the
        output array without removing it.
    */
    public void peekAt(int[] out, int index) {
        GameUtils.copyArray(data, ((head + index) % rowCount) * rowSize, out, 0, rowSize);
    }

    public int size() {
        // Adding rowCount keeps the difference non-negative after wrapping; e.g. head 3, tail 1
        // and rowCount 4 give 2.
        return (tail - head + rowCount) % rowCount;
    }

}
