/*
 * Holds one particle's motion, timing, flags and payload, plus prev and next links for the
 * circular group lists kept by ParticlePool.
 */
package unnamed;

public class Particle {

    public static final int SLOT_COUNT = MathUtil.max(6, 7);

    public int handle;
    public int group;
    public int kind;
    public final float[] position = new float[3];
    public final float[] velocity = new float[3];
    public final float[] acceleration = new float[3];
    public final int[] slotIndexes = new int[SLOT_COUNT];
    public Object payload;
    public int startTime;
    public int lifetime;
    public int flagBits;

    public Particle prev;
    public Particle next;
    public float sortKey;

    /**
     * Builds a group sentinel: unused handle, self-linked, with the lowest sort key so sorting
     * stops at it.
     */
    public Particle() {
        this.handle = -1;
        this.prev = this.next = this;
        this.sortKey = Integer.MIN_VALUE;
    }

    /**
     * Pool entries start unlinked, with null prev and next.
     */
    public Particle(int idx) {
        this.handle = idx;
    }

    public void addFlag(int v) {
        flagBits |= v;
    }

    public boolean hasFlag(int v) {
        return (flagBits & v) != 0;
    }

}
