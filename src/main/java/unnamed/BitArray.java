package unnamed;

public class BitArray {
    
    private int size;
    private int[] words;

    public BitArray(int size) {
        allocate(size);
    }

    private void allocate(int size) {
        // One int per started group of 32 bits; e.g. size 33 gives 2 words, and size 0 gives 0
        // words because -1 >> 5 is -1.
        words = new int[(((size - 1) >> 5) + 1)];
        this.size = size;
    }

    /*
        Returns the number of bits the array was created for.
    */
    public int getSize() {
        return size;
    }

    private int wordCount(int size) {
        return ((size - 1) >> 5) + 1;
    }

    public int cardinality() {
        // Counts every bit in every word, including any set past size in the last word.
        int n = wordCount(size), count = 0;

        for (int i = 0; i < n; ++i) {
            count += BitUtil.bitCount(words[i]);
        }

        return count;
    }

    /*
        Sets all bits to 0.
    */
    public void clear() {
        for (int i = 0, n = wordCount(size); i < n; ++i) {
            words[i] = 0;
        }
    }

    public void set(int i) {
        // i >> 5 picks the word and i & 31 the bit; e.g. i = 37 sets bit 5 of word 1.
        words[i >> 5] |= 1 << (i & 31);
    }

    public void unset(int i) {
        words[i >> 5] &= ~(1 << (i & 31));
    }

    /**
     * Sets n bits starting at i; n <= 0 changes nothing.
     */
    public void setRange(int i, int n) {
        for (int k = 0; k < n; ++k) {
            set(i + k);
        }
    }

    /**
     * Returns 0 or 1 rather than a boolean.
     */
    public int bit(int i) {
        return (words[i >> 5] >> (i & 31)) & 1;
    }

    /*
        This doesn't check if you're trying to check bits outside the size of
        the BitArray
    */
    public boolean isSet(int i) {
        return (words[i >> 5] >> (i & 31) & 1) != 0;
    }

    public int firstSetBit() {
        for (int i = 0, n = wordCount(size); i < n; ++i) {
            if (words[i] != 0) {
                // Word index times 32 plus the position of the lowest set bit; returns -1 when no
                // bit is set.
                return (i << 5) | BitUtil.trailingZeros(words[i]);
            }
        }

        return -1;
    }

    /*
        Finds the nth set bit.
        i.e selectNth(2) will find the third set bit, 0 is the first.
    */
    public int selectNth(int i) {
        // Whole words are skipped by subtracting their bit counts until i falls inside one word.
        final int length = words.length;
        
        for (int w = 0; w < length; ++w) {
            final int cnt = BitUtil.bitCount(words[w]);

            if (i < cnt) {
                int bitIndex = 0;
                int bits = words[w];

                // When size & 31 is 0 the last word is full and no mask applies; e.g. size 40
                // keeps only 8 bits.
                if (w == length - 1 && (size & 31) != 0) {
                    // the last word may hold bits beyond size
                    bits &= (1 << (size & 31)) - 1;
                }

                while (true) {
                    // i drops by one at each set bit and goes negative exactly at the wanted bit.
                    if ((bits & 1) == 1) {
                        --i;
                    }

                    if (i < 0) {
                        return (w << 5) + bitIndex;
                    }

                    // The unsigned shift lets bits reach 0 even when bit 31 is set, which ends the
                    // loop.
                    bits >>>= 1;
                    if (bits == 0) {
                        // the remaining set bits lie beyond size
                        return -1;
                    }

                    ++bitIndex;
                }
            }

            i -= cnt;
        }

        // i >= cardinality()
        return -1;
    }


}
