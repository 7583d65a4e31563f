/*
 * Static helpers for primitive arrays: byte search and fills, range fills, in-place shuffles,
 * opening or closing gaps in partly used int and float arrays, and binary search over a sorted
 * range of strings. Copying and random picks are done by GameUtils.
 */
package unnamed;

public class ArrayUtil
{
    public static int indexOfByte(byte[] array, int key, int start)
    {
        int i = start;
        int len = array.length;
        while(i < len)
        {
            // Bytes are sign-extended before the compare, so only keys from -128 to 127 can match;
            // -1 means nothing matched from start onward.
            if(array[i] == key)
                return i;
            i++;
        }
        return -1;
    }

    public static void fillBytes(byte[] array, int value)
    {
        int i = array.length;
        while(--i >= 0)
            array[i] = (byte) value;
    }

    public static void fillRows(int[][] array, int value)
    {
        int i = array.length;
        while(--i >= 0)
            ArrayUtil.fillArray(array[i], value);
    }

    public static void fillArray(int[] array, int value)
    {
        int i = array.length;
        while(--i >= 0)
            array[i] = value;
    }

    public static void fillRange(int[] array, int offset, int count, int value)
    {
        int end = offset + count;
        for(int i = offset; i < end; i++)
            array[i] = value;
    }

    public static void shuffle(int[] array)
    {
        shuffleRange(array, 0, array.length);
    }

    public static void shuffleRange(int[] array, int offset, int end)
    {
        for(int i = offset; i < end - 1; i++)
        {
            // Slot i swaps with slot i + randomInt(end - i), taken from the part of the range not
            // yet fixed; the last slot never starts a step because it has nothing left to swap
            // with.
            int j = i + GameUtils.randomInt(end - i);
            int temp = array[i];
            array[i] = array[j];
            array[j] = temp;
        }
    }

    public static int[] insertGap(int[] array, int arrayLength, int offset, int slots)
    {
        // Positive slots open a gap at offset within the first arrayLength entries, doubling
        // capacity as needed, e.g. capacity 4 with 4 used and 3 slots grows to 8; negative slots
        // close -slots entries at offset. Callers must keep the returned array, which may be new.
        if(slots >= 0)
        {
            int newArrayLength = array.length;
            if(newArrayLength < arrayLength + slots)
            {
                do
                {
                    newArrayLength <<= 1;
                }
                while(newArrayLength < arrayLength + slots);

                int[] newArray = new int[newArrayLength];
                GameUtils.copyInts(array, 0, newArray, 0, arrayLength);
                array = newArray;
            }
        }
        else
            offset -= slots;

        // For removal, offset was moved past the removed entries, e.g. offset 2 and slots -1 shift
        // the entries from 3 onward down to 2.
        if(offset < arrayLength)
            GameUtils.copyInts(array, offset, array, offset + slots, arrayLength - offset);
        return array;
    }

    public static float[] insertGapFloat(float[] array, int arrayLength, int offset, int slots)
    {
        if(slots >= 0)
        {
            int newArrayLength = array.length;
            if(newArrayLength < arrayLength + slots)
            {
                do
                {
                    newArrayLength <<= 1;
                }
                while(newArrayLength < arrayLength + slots);

                float[] newArray = new float[newArrayLength];
                GameUtils.copyFloats(array, 0, newArray, 0, arrayLength);
                array = newArray;
            }
        }
        else
            offset -= slots;

        if(offset < arrayLength)
            GameUtils.copyFloats(array, offset, array, offset + slots, arrayLength - offset);
        return array;
    }

    public static int binarySearchString(String key, Object[] array, int offset, int length)
    {
        // Entries up to l compare below key and entries from r upward do not, so r ends on the
        // first entry not below key, which is the leftmost match.
        int l = offset - 1;
        int r = offset + length;

        while(r - l > 1)
        {
            int m = (r + l) / 2;
            String str = (String) array[m];
            if(str.compareTo(key) < 0)
                l = m;
            else
                r = m;
        }

        // An absent key returns ~insertion point, e.g. sorted a, c, e with key d leaves r at 2 and
        // returns ~2, which is -3.
        if(r == offset + length)
            return ~(offset + length);
        else
        {
            String str = (String) array[r];
            if(str.compareTo(key) == 0)
                return r;
            else
                return ~r;
        }
    }
}
