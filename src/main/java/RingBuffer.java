/**
 * Fixed queue of 16 four-int records stored after a four-int header in one int array; offer copies
 * a record in at the tail, and toString lists records from head to tail.
 */
public final class RingBuffer {
    // header: head, tail, record size, capacity; records follow
    public int[] data = new int[68];

    public RingBuffer() {
        data[2] = 4;
        data[3] = 16;
    }

    public final boolean offer(int[] packet) {
        // Full when advancing tail would meet head, so one slot stays empty and at most 15 records
        // fit.
        int nextTail = (data[1] + 1) % data[3];
        if (data[0] != nextTail) {
            Platform.copyArray(packet, 0, data, 4 + data[1] * data[2], data[2]);
            data[1] = nextTail;
            return true;
        }
        return false;
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer("[");
        if (data[0] != data[1]) {
            sb.append(TextUtil.formatRange(data, 4 + data[0] * data[2], data[2]));
            for (int i = (data[0] + 1) % data[3]; i != data[1]; i = (i + 1) % data[3]) {
                sb.append(", ");
                sb.append(TextUtil.formatRange(data, 4 + i * data[2], data[2]));
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
