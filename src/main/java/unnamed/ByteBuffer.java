/*
 * Big-endian byte buffer over an array, with one position shared by reads and writes and a limit.
 * Writes advance the position and grow the array through ensureCapacity; flip then sets the limit
 * to the bytes written and rewinds so they can be read back, and clear reopens the whole array.
 */
package unnamed;

public class ByteBuffer implements ByteSource{
    private final boolean growable;
    private byte[] data;
    private int position;
    private int limit;

    public ByteBuffer() {
        this.data = new byte[1];
        this.limit = this.data.length;
        this.growable = true;
    }

    public ByteBuffer(byte[] data) {
        this.data = data;
        this.limit = this.data.length;
        this.growable = false;
    }

    public static ByteBuffer allocate() {
        return new ByteBuffer();
    }

    public static ByteBuffer wrap(byte[] data) {
        return new ByteBuffer(data);
    }

    public void flush() {
    }

    public int remaining() {
        return this.limit - this.position;
    }

    public void flip() {
        this.limit = this.position;
        this.position = 0;
    }

    public void clear() {
        this.position = 0;
        this.limit = this.data.length;
    }

    public byte readByte() {
        return this.data[this.position++];
    }

    public void writeByte(int b) {
        this.ensureCapacity(this.position + 1);
        this.data[this.position++] = (byte) b;
    }

    public boolean readBoolean() {
        // Bytes 1 to 127 read as true; 0 and bytes 128 to 255, which are negative as a Java byte,
        // read as false.
        return this.readByte() > 0;
    }

    public void writeBoolean(boolean b) {
        this.writeByte(b ? 1 : 0);
    }

    public short readShort() {
        // The high byte comes first, and masking each byte with 255 stops sign extension, e.g.
        // bytes 1 and 2 give 258.
        return (short) ((this.data[this.position++] & 255) << 8 | this.data[this.position++] & 255);
    }

    public void writeShort(int s) {
        this.ensureCapacity(this.position + 2);
        this.data[this.position++] = (byte) (255 & s >> 8);
        this.data[this.position++] = (byte) (255 & s);
    }

    public int readInt() {
        return (this.data[this.position++] & 255) << 24 | (this.data[this.position++] & 255) << 16 | (this.data[this.position++] & 255) << 8 | this.data[this.position++] & 255;
    }

    public void writeInt(int i) {
        this.ensureCapacity(this.position + 4);
        this.data[this.position++] = (byte) (255 & i >> 24);
        this.data[this.position++] = (byte) (255 & i >> 16);
        this.data[this.position++] = (byte) (255 & i >> 8);
        this.data[this.position++] = (byte) (255 & i);
    }

    public float readFloat() {
        return Float.intBitsToFloat(this.readInt());
    }

    public void writeFloat(float f) {
        this.writeInt(Float.floatToIntBits(f));
    }

    public final int readVarInt() {
        byte b = this.data[this.position++];

        int i;
        // Counts the first byte's leading 1 bits, at most three; that count i makes the whole
        // value 1, 2, 4 or 8 bytes long.
        for (i = 0; i < 3 && (b & 128 >> i) != 0; ++i) {}

        // Masks off the first byte's i top bits; the rest start the value.
        int r = b & 255 >> i;

        // Shifts in 2^i − 1 more bytes, e.g. bytes 129, 2 give i = 1, r = 1, then 258; with i = 3
        // the earliest bits of the seven shifted bytes fall off the int.
        for (int j = 1 << i; --j > 0; r = r << 8 | 255 & this.data[this.position++]) {}

        return r;
    }

    public char readChar() {
        return (char) ((this.data[this.position++] & 255) << 8 | this.data[this.position++] & 255);
    }

    public final String readString() {
        int length = this.readVarInt();
        char[] chars = new char[length];

        for (int i = 0; i < length; ++i) chars[i] = (char) this.readVarInt();

        return new String(chars);
    }

    public void readBytes(byte[] buf, int off, int len) {
        GameUtils.copyBytes(this.data, this.position, buf, off, len);
        this.position += len;
    }

    public void writeBytes(byte[] buf, int off, int len) {
        this.ensureCapacity(this.position + len);
        GameUtils.copyBytes(buf, off, this.data, this.position, len);
        this.position += len;
    }

    private void ensureCapacity(int length) {
        // Raising the limit to the end of the write keeps remaining from going negative before
        // flip.
        if (this.limit < length)
            this.limit = length;

        int currentLength = this.data.length;

        if (currentLength < length) {
            int newLength = Math.max(currentLength, 1);

            // Doubles from the current length, or from 1 for an empty array, until it fits, e.g. 5
            // bytes needing 9 grow to 10; the old bytes are copied and position is unchanged.
            for (; newLength < length; newLength <<= 1) {}

            byte[] newData = new byte[newLength];
            GameUtils.copyBytes(this.data, 0, newData, 0, this.data.length);
            this.data = newData;
        }
    }

}
