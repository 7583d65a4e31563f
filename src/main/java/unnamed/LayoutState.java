/*
 * Holds one static nine-entry array, a counter and a dirty flag; resetState zeroes the array
 * except entries 4 and 7, which become -1, and advanceOffset adds 20 to entry 0 only while entry 8
 * is 1 or 2.
 */
package unnamed;

public class LayoutState
{
    private static int counter;
    private static int[] state;
    private static boolean dirty;

    static
    {
        state = new int[9];
    }

    public static void resetAll()
    {
        resetCounter();
        resetState();
    }

    public static void resetCounter()
    {
        counter = 0;
    }

    public static void resetState()
    {
        ArrayUtil.fillArray(state, 0);
        state[4] = -1;
        state[7] = -1;
        dirty = false;
    }

    public static boolean isActive()
    {
        return state[8] == 1 || state[8] == 2;
    }

    public static void advanceOffset()
    {
        if(isActive())
            state[0] += 20;
    }
}
