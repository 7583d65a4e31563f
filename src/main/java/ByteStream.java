/**
 * Growable byte buffer that is read sequentially.
 */
public final class ByteStream {
    /** {int[] {position, limit}, byte[] buffer} */
    private Object[] data;

    /** Default constructor. */
    public ByteStream() {
        // The position/limit pair and the buffer sit in one array; the default stream has a limit
        // of 4 with four zero bytes.
        this.data = new Object[] {
            new int[] {0, 4}, new byte[4]
        };
    }

    /** Constructor that accepts byte array. */
    public ByteStream(byte[] __data) {
        this.data = new Object[] {
            new int[] {0, __data.length}, __data
        };
    }

    /** Returns a reference to the actual array. */
    private byte[] getBytes() {
        return (byte[]) this.data[1];
    }

    // GETs
    // ------------------------------------//
    public final int getLimit() {
        return ((int[]) this.data[0])[1];
    }
    public final int getPosition() {
        return ((int[]) this.data[0])[0];
    }


    // READ
    // ------------------------------------//
    /**
     * Returns signed byte from current index, and increments position,
     * growing the limit and the data array if necessary.
     */
    public final byte readByte() {
        // The position always advances, even when reading past the limit.
        int index = ((int[]) this.data[0])[0]++;
        // Reading past the limit extends it; the new bytes read as 0.
        if (index + 1 > this.getLimit()) {
            byte[] bytes = this.getBytes();
            int arrSize = bytes.length;
            if (index + 1 > arrSize) {
                // resize array by doubling if exceeded
                int n = arrSize > 0 ? arrSize : 1;
                // The size doubles until it exceeds index + 1, e.g. length 4 and index 4 give 8.
                while (n <= (index + 1)) {
                    n <<= 1;
                }
                byte[] old = bytes;
                bytes = new byte[n];
                Platform.copyArray(old, 0, bytes, 0, arrSize);
                this.data[1] = bytes;
            }
            // new limit is index counter.
            ((int[]) this.data[0])[1] = index + 1;
        }
        return this.getBytes()[index];
    }

    /** Returns a big-endian 16-bit unsigned value ('char', actually) */
    public final char readChar() {
        // Java evaluates the left operand first, so the first byte is the high one; & 0xFF stops
        // sign extension.
        return (char) (((readByte() & 0xFF) << 8) | (readByte() & 0xFF));
    }


    // MISC
    // ------------------------------------//
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        int pos = this.getPosition(),
            limit = this.getLimit();
        int arrSize = this.getBytes().length;
        buf.append("[");
        buf.append(pos);
        buf.append("/");
        buf.append(limit);
        buf.append("/");
        buf.append(arrSize);
        buf.append(":");
        // Format "[pos/limit/size:bytes]", showing at most 32 bytes, with "|" before the byte at
        // the position and ".." when truncated.
        int listLength = MathUtil2.min(limit, 32);
        for (int i = 0; i < listLength; i++) {
            if ((i > 0) && (i == pos))
                buf.append("|");
            buf.append( TextUtil.toHex(this.getBytes()[i], 2));
        }
        if (limit > listLength) buf.append("..");
        buf.append("]");

        return buf.toString();
    }
}
