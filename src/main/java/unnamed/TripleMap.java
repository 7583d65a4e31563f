package unnamed;

/*
    Array based map holding a list of objects (strings or integers) and a
    flat list of index triples into that object list. A triple links the
    object at its first index to the object at its second index.
 */
public class TripleMap {

    // readFrom(ByteBuffer) assumes supported types are strings or integers
    private ObjectList objects;
    /**
     * Three ints per triple; only the first two are read here, as indices into objects.
     */
    private IntList triples;

    public TripleMap() {
        clear();
    }

    public void clear() {
        objects = new ObjectList();
        triples = new IntList();
    }

    public int size() {
        return objects.size();
    }

    public Object getObject(int i) {
        // Returns null for any index outside 0 .. size() - 1.
        if (i < 0 || i >= objects.size()) {
            // out of bounds
            return null;
        }

        return objects.get(i);
    }

    /*
        Returns the number of triples whose first index refers to the object.
    */
    public int count(Object o) {
        // An object that is not in the list gets index -1 from indexOf.
        if (o == null) return 0;
        return countTriples(objects.indexOf(o, 0), 0);
    }

    public Object lookup(Object o, int i) {
        if (o == null || i < 0) {
            // invalid object
            return null;
        }

        // i selects the i-th matching triple, counting from 1; i of 0 also returns the first
        // match.
        int index = objects.indexOf(o, 0);
        if (index < 0) {
            // object not in the list
            return null;
        }
        int triple = findTriple(index, -1, i);

        if (triple != -1) {
            // found triple
            return objects.get(triples.get(triple + 1));
        }

        return null;
    }

    private int findTriple(int i, int i1, int i2) {
        for (int i3 = 0, n = triples.size(); i3 < n; i3 += 3) {
            final int first = triples.get(i3 + 0),
                      second = triples.get(i3 + 1);

            // A negative first or second argument matches any value; i2 is decremented only on a
            // match because of the && short circuit.
            if ((i < 0 || i == first) && (i1 < 0 || i1 == second) && --i2 <= 0)
            {
                // match
                return i3;
            }
        }

        return -1;
    }

    private int countTriples(int i, int i1) {
        int count = 0;

        for (int i3 = 0, n = triples.size(); i3 < n; i3 += 3) {
            // i1 picks the field to compare: 0 for the first index, 1 for the second.
            if (i == triples.get(i3 + i1)) {
                ++count;
            }
        }

        return count;
    }

    public void readFrom(ByteBuffer in) {
        // clear() replaces both lists, so earlier contents are dropped rather than merged.
        clear();

        // Layout: object count, then one kind byte per object (2 for a string, 1 for an int); any
        // other kind adds no object.
        for (int i = 0, n = in.readInt(); i < n; ++i) {
            byte kind = in.readByte();

            if (kind == 2) {
                objects.add(in.readString());
            } else if (kind == 1) {
                objects.add(new Integer(in.readInt()));
            }
        }

        // The count is of ints, not triples; findTriple steps by three, so it expects a multiple
        // of three.
        for (int i = 0, n = in.readInt(); i < n; ++i) {
            triples.add(in.readInt());
        }
    }
}
