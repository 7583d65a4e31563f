package unnamed;

public class BitUtil
{
    /**
     * Example: 0xF0 gives 4. The final mask keeps 6 bits, enough for 32.
     */
    public static int bitCount(int i)
    {
        // Parallel bit count.
        i = i - ((i >>> 1) & 0x55555555);
        i = (i & 0x33333333) + ((i >>> 2) & 0x33333333);
        i = (i + (i >>> 4)) & 0x0f0f0f0f;
        i = i + (i >>> 8);
        i = i + (i >>> 16);
        return i & 0x3f;
    }

    /**
     * Returns -1 for 0; 8 gives 3.
     */
    public static int trailingZeros(int n)
    {
        // returns index of lowest occupied bit
        int counter = 0;
        while(n != 0)
        {
            if((n & 1) != 0)
                return counter;
            n >>>= 1;
            counter++;
        }
        return -1;
    }

    public static int highestBitIndex(int x)
    {
        // Binary search for the highest set bit; returns -1 if no bit is set.
        if(x == 0)
            return -1;
        // m always covers bits b + p and up; >> must sign-extend so those upper bits stay set.
        int m = 0xffff0000;
        int b = 0;

        int p = 0x10; // 16, 8, 4, 2, 1

        while(p > 0)
        {
            if((x & m) == (0))
            {
                m >>= p >> 1;
            }
            else
            {
                m <<= p >> 1;
                b |= p;
            }
            p >>= 1;
        }
        return b;
    }
}
