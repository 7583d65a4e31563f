/**
 * Lowest set bit index and floor of log base 2 for ints; both return -1 for zero.
 */
public final class BitUtil
{

    public static int trailingZeros(int i)
    {
        int n = 0;
        while (i != 0)
        {
            if ((i & 1) != 0) return n;
            n++;
            i >>>= 1;
        }
        return -1;
    }


    public static int log2Floor(int x)
    {
        if (x == 0) return -1;
        int bits = 4;
        int result = 0;
        while (true)
        {
            int n = 1 << bits;
            // Tests exponents 16, 8, 4, 2, 1 in turn; for x = 40 only the shifts by 4 and 1
            // happen, giving 4 + 1 = 5.
            if (x >= 1 << n)
            {
                x >>= n;
                result |= 1;
            }
            if (--bits < 0) return result;
            result <<= 1;
        }
    }

}
