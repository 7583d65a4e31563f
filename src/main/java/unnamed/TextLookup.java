package unnamed;

/**
 * Maps string keys to int values.
 *
 * <p>Keys and values are held in a parallel {@link ObjectList2} and
 * {@link IntList2}; a key is found with
 * {@link ArrayUtil#binarySearchString}, falling back to a default value
 * when it is missing.</p>
 */
public class TextLookup {
    private ObjectList2 keys = new ObjectList2();
    private IntList2 values = new IntList2();

    public void reset() {
        keys.clear();
        values.clear();
    }

    public int indexOf(String key) {
        return indexOf(key, 0);
    }

    /**
     * keys must stay sorted for binarySearchString. A miss returns defaultValue, which is 0
     * through indexOf(key).
     */
    public int indexOf(String key, int defaultValue) {
        int index = ArrayUtil.binarySearchString(key, keys.items(), 0, keys.size());
        return index < 0 ? defaultValue : values.get(index);
    }
}
