/*
 * Minimal byte input: flush, a count of bytes remaining, and single-byte reads.
 */
package unnamed;

public interface ByteSource {
    void flush();

    int remaining();

    byte readByte();
}
