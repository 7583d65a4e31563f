/*
 * Reads variable-length integers from a byte array by logical position, using Utf8Index to map a
 * position to a byte offset. seek jumps to a position, and readVarInt reads at the current offset
 * and moves position and offset forward together.
 */
package unnamed;

public class VarIntReader implements ValueAccessor {

    private byte[] data;
    private Utf8Index index;
    private int position, offset;

    public VarIntReader(byte[] data) {
        this.data = data;
        this.index = Utf8Index.fromUtf8(data);
    }

    public void seek(int pos) {
        // The lookup runs only when the position actually changes.
        if(position != pos) {
            position = pos;
            offset = index.getOffset(this.position);
        }
    }
    
    /** Reads a base-128 value, most significant group first; the high bit marks continuation. */
    public int readVarInt() {
        position++;
        int value = 0, next;
        do {
            next = data[offset++] & 0xFF;
            if((next & 0x80) == 0) {
                return value | next;
            } else {
                // For bytes 0x81 then 0x05: value becomes 1 << 7 = 128, and then 128 | 5 = 133.
                value = (value | (next & 0x7F)) << 7;
            }
        } while(true);
    }
}
