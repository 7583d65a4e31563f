/**
 * Game entity with position, velocity, steering, a payload and list links.
 */ 
public final class Entity
{
    public int index;
    public int type;
    public int variant;
   
    public final float[] position;
    public final float[] velocity;
    public final float[] steering;
   
    private static int slotCount = MathUtil2.max(6, 7);
   
    public final int[] state;
    public Object payload;
    public int startTime;
    public int duration;
    public int flags;
    public Entity next;
    public Entity prev;
    public float sortKey;
   
    public Entity()
    {
        position  = new float[3];
        velocity = new float[3];
        steering      = new  float[3];
        // Each entity gets slotCount int slots; slotCount is a single value shared by all
        // entities.
        state    = new int[slotCount];
        // -1 marks an entity with no index yet.
        index = -1;
        // Links to itself, so a fresh entity forms a one-element circular list; sortKey starts at
        // the float nearest the lowest int value.
        prev    = this;
        next    = this;
        sortKey = -2.1474836E09F;
    }
   
    /**
     * This form leaves next and prev null, and sortKey 0.
     */
    public Entity(int id)
    {
        position  = new float[3];
        velocity = new float[3];
        steering          = new float[3];
        state = new int[slotCount];
        index = id;
    }

    public final void addFlags(int flagsVal)
    {
        // Only sets bits; nothing here clears them.
        flags |= flagsVal;
    }
   
    public final boolean isActive()
    {
        // Active means the bit with value 2 is set in flags.
        if((flags & 2) != 0)
        {
            return true;
        } else
        {
            return false;
        }
    }


//Convert entity to String
    public final String toString()
    {
        return (new StringBuffer()).append("[Entity ").append(index).append(", ").append(type).append("]").toString();
    }
}
