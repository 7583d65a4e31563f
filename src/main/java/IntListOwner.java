/**
 * Owns a fresh IntList; applyFlag unloads archive entry id from group 2 only when it is available.
 */
public final class IntListOwner {
    IntList list;
    int initialCapacity = 4;

    public IntListOwner() {
        this.list = new IntList();
    }

    static void applyFlag(int id) {
        if (ResourceArchive.isAvailable(2, id)) {
            ResourceArchive.unload(2, id);
        }
    }
}
