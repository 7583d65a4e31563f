package unnamed;

/**
 * Reads a sequence of integer values: seek to the value at an index, then read on from there.
 */
public interface ValueAccessor {
    void seek(int position);

    int readVarInt();
}
