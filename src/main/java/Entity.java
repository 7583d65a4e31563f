/**
 * Game entity with position, velocity, scale, a payload and list links.
 */ 
public final class Entity
{
    public int entityId;
    public int entityKind;
    public int entityFlags;
   
    public final float[] position;
    public final float[] velocity;
    public final float[] scale;
   
    private static int slotCount = MathUtil2.max(6, 7);
   
    public final int[] slots;
    public Object payload;
    public int tileX;
    public int tileY;
    public int flags;
    public Entity next;
    public Entity prev;
    public float bestScore;
   
    public Entity()
    {
        // Links point to itself, forming an empty circular list head. The id starts at -1.
        position  = new float[3];
        velocity = new float[3];
        scale      = new  float[3];
        slots    = new int[slotCount];
        entityId = -1;
        prev    = this;
        next    = this;
        // Lowest int as a float, so any real score beats it.
        bestScore = -2.1474836E09F;
    }
   
    /**
     * This form leaves next and prev null, and bestScore 0.
     */
    public Entity(int id)
    {
        position  = new float[3];
        velocity = new float[3];
        scale          = new float[3];
        slots = new int[slotCount];
        entityId = id;
    }

    public final void addFlags(int flagsVal)
    {
        flags |= flagsVal;
    }
   
    /**
     * Bit 2 of flags marks an active entity.
     */
    public final boolean isActive()
    {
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
        return (new StringBuffer()).append("[Entity ").append(entityId).append(", ").append(entityKind).append("]").toString();
    }
}
