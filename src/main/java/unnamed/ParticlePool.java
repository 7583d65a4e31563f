/*
 * Keeps particles in a static array indexed by handle, where a negative handle marks a free slot
 * that allocate reuses before appending. Groups 1 to 6 are circular doubly linked lists threaded
 * through prev and next, each with a sentinel head created on first use; iteration, expiry and
 * sorting walk these lists, and free unlinks a particle before marking its slot free.
 */
package unnamed;

public class ParticlePool implements Skin {

    public static Particle[] particles = new Particle[16];
    public static int count = 0;
    private static final Particle[] groupHeads = new Particle[6];

    public static Particle allocate(int type, int group) {
        int found = -1;
        Particle b = null;
        for (int i = 0; i < count; i++) {
            b = particles[i];
            if (b.handle < 0) {
                found = i;
                b.handle = i;
                break;
            }
        }

        if (found < 0) {
            found = count++;
            // With growth equal to the length, a full array of 16 becomes 32; the trailing copy
            // moves nothing because pivot equals count.
            if (found >= particles.length)
                particles = growArray(particles, found, particles.length,
                        particles.length);
            b = new Particle(found);
            particles[found] = b;
        }

        // A reused slot keeps its old motion, flags and sort key; only these fields are reset. The
        // type argument is stored in group, while the group argument picks the list.
        b.group = type;
        b.lifetime = 60000;
        b.startTime = GameScreen2.tickCounter;
        b.payload = null;

        if (group > 0) {
            if (groupHeads[group - 1] == null)
                groupHeads[group - 1] = new Particle();
            linkAfter(groupHeads[group - 1], b);
        }

        return b;
    }

    private static Particle[] growArray(Particle[] array, int count, int pivot, int growth) {
        Particle[] a;
        if (growth >= 0) {
            if (array.length < count + growth) {
                a = new Particle[count + growth];
                GameUtils.copyArray(array, 0, a, 0, count);
            } else {
                a = array;
            }
        } else {
            pivot -= growth;
            a = array;
        }
        GameUtils.copyArray(a, pivot, a, pivot + growth, count - pivot);
        return a;
    }

    public static void free(int idx) {
        Particle b = particles[idx];
        // Particles allocated with group 0 were never linked, so their prev stays null.
        if (b.prev != null)
            unlink(b);
        b.handle = -1;
        b.group = 0;
        b.payload = null;
    }

    public static void clearAll() {
        for (int i = 0; i < count; i++) {
            if (particles[i].handle != -1)
                free(i);
            particles[i] = null;
        }
        count = 0;
        for (int i = 1; i <= 5; i++) {
            if (groupHeads[i] != null) {
                groupHeads[i].next = groupHeads[i];
                groupHeads[i].prev = groupHeads[i];
            }
        }
    }

    public static final void freeGroup(int group) {
        Particle head = groupHead(group);
        // The next link is read before free, because unlink nulls it.
        Particle b = head.next;
        while (b != head) {
            int idx = b.handle;
            b = b.next;
            free(idx);
        }
    }

    public static final void removeExpired(int first) {
        Particle b = nextInGroup(null, first);
        while (b != null) {
            Particle next = nextInGroup(b, first);
            // Frees once age reaches lifetime: start 100, lifetime 50 frees at tick 150, whereas
            // removeTimedOut needs t of 151 and skips lifetimes of 0 or less.
            if (GameScreen2.tickCounter >= b.startTime + b.lifetime) {
                free(b.handle);
            }
            b = next;
        }
    }

    public static Particle get(int handle) {
        return particles[handle];
    }

    private static void linkAfter(Particle a, Particle b) {
        b.next = a.next;
        b.prev = a;
        a.next = b;
        b.next.prev = b;
    }

    private static void unlink(Particle b) {
        Particle prev = b.prev;
        Particle next = b.next;

        prev.next = next;
        next.prev = prev;

        b.next = null;
        b.prev = null;
    }

    public static Particle groupHead(int group) {
        // group must be 1 to 6; it indexes groupHeads at group - 1.
        if (groupHeads[group - 1] == null)
            groupHeads[group - 1] = new Particle();
        return groupHeads[group - 1];
    }

    /**
     * Insertion sort by ascending sortKey; equal keys keep their order and the head's minimum key
     * stops the backward search. E.g. keys 1, 3, 2: at 2 the walk passes 3, stops at 1 and relinks
     * 2 after it.
     */
    public static void sortGroup(int group) {
        Particle head = groupHead(group);
        Particle b = head.next;
        float prev = head.sortKey;
        while (b != head) {
            float key = b.sortKey;
            Particle next = b.next;
            if (key < prev) {
                Particle pos = b.prev;
                while (key < pos.sortKey) {
                    pos = pos.prev;
                }
                unlink(b);
                linkAfter(pos, b);
            } else {
                prev = key;
            }
            b = next;
        }
    }

    public static final void removeTimedOut(int t, int group) {
        Particle b = nextInGroup(null, group);
        while (b != null) {
            Particle next = nextInGroup(b, group);
            if (b.lifetime > 0) {
                if (t - b.startTime > b.lifetime)
                    free(b.handle);
            }
            b = next;
        }
    }

    public static Particle nextInGroup(Particle b, int group) {
        Particle head = groupHead(group);
        // Passing null starts at the first member; null comes back once the walk reaches the head.
        Particle next = b == null ? head.next : b.next;
        if (next == head)
            return null;
        return next;
    }

}
