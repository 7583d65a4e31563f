/**
 * Stores fixed four-int records back to back in one IntList, so record n starts at index n * 4.
 * addRecord returns the new record's index, and the getters read its first three values; for
 * example, record 2's Y sits at index 10.
 */
public final class RecordTable
{
    public IntList store;
    
    public RecordTable() {
        this.store = new IntList();
    }
    
    public final int size() {
        return this.store.size() / 4;
    }
    
    public final int addRecord(final int a, final int b, final int c, final int d) {
        final int count = this.size();
        this.store.add(a);
        this.store.add(b);
        this.store.add(c);
        this.store.add(d);
        return count;
    }
    
    public final int getId(final int n) {
        return this.store.get(n << 2);
    }
    
    public final int getX(final int n) {
        return this.store.get((n << 2) + 1);
    }
    
    public final int getY(final int n) {
        return this.store.get((n << 2) + 2);
    }
}
