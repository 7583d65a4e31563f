/**
 * Stores objects in a list and directed edges as flat int triples whose first two ints are the
 * source and target node indices; only those two are read here. Degree and neighbor lookups scan
 * every triple linearly, and clear replaces both lists with new empty ones.
 */
public final class Graph {
    public ObjectList nodes;
    /**
     * Three ints per edge, so toString reports size / 3 edges.
     */
    public IntList edges;

    public Graph() {
        clear();
    }

    public final void clear() {
        nodes = new ObjectList();
        edges = new IntList();
    }

    public final Object getNode(int index) {
        if (index >= 0 && index < nodes.size()) {
            return nodes.get(index);
        } else {
            return null;
        }
    }

    public final int getDegree(Object node) {
        if (node != null) {
            int edgeIndex = nodes.indexOf(node, 0);
            int count = 0;
            int edgeLen = edges.size();
            for (int i = 0; i < edgeLen; i += 3) {
                // Counts triples whose source equals the node's position in nodes.
                if (edgeIndex == edges.get(i)) {
                    count++;
                }
            }
            return count;
        } else {
            return 0;
        }
    }

    public final Object getNeighbor(Object node, int index) {
        if (node == null || index < 0) {
            return null;
        }
        int edgeIndex = nodes.indexOf(node, 0);
        int remaining = index;
        int edgeLen = edges.size();
        int foundIndex = -1;
        for (int i = 0; i < edgeLen; i += 3) {
            int fromIndex = edges.get(i);
            // A negative edgeIndex makes every edge count, not only the node's own.
            if (edgeIndex < 0 || edgeIndex == fromIndex) {
                remaining--;
                // For index 1 or more, remaining reaches zero on the index-th match: index 2
                // returns the target of the second matching edge.
                if (remaining <= 0) {
                    foundIndex = i;
                    break;
                }
            }
        }
        if (foundIndex != -1) {
            int toIndex = edges.get(foundIndex + 1);
            return nodes.get(toIndex);
        } else {
            return null;
        }
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Nodes ");
        sb.append(nodes.size());
        sb.append(", edges ");
        sb.append(edges.size() / 3);
        return sb.toString();
    }
}
