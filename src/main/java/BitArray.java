/**
 * Fixed-size bit set packed into ints: slot 0 keeps the bit count, and bit n sits in word (n >> 5)
 * + 1 at position n & 31. No method checks an index against the count.
 */
public final class BitArray {
   // Element 0 holds the bit count, the bit words follow it.
   public int[] bits;

   public BitArray(int bitCount) {
      int count = bitCount;
      // One slot for the count plus one word per started group of 32 bits: 33 bits give 2 + 1 = 3
      // ints, and a count of 0 gives (-1 >> 5) + 1 + 1 = 1, the count slot alone.
      int length = (count - 1 >> 5) + 1 + 1;
      this.bits = new int[length];
      this.bits[0] = count;
   }

   public final void clearAll() {
      int words = (this.bits[0] - 1 >> 5) + 1;

      for(int word = 1; word <= words; ++word) {
         this.bits[word] = 0;
      }

   }

   public final void set(int bit) {
      this.bits[(bit >> 5) + 1] |= 1 << (bit & 31);
   }

   public final void clear(int bit) {
      this.bits[(bit >> 5) + 1] &= ~(1 << (bit & 31));
   }

   public final int getBit(int bit) {
      return this.bits[(bit >> 5) + 1] >> (bit & 31) & 1;
   }

   public final boolean isSet(int bit) {
      return (this.bits[(bit >> 5) + 1] >> (bit & 31) & 1) != 0;
   }

   public final String toString() {
      char[] chars = new char[this.bits[0]];

      int bit;
      // Character i is '0' or '1' for bit i, so bit 0 comes first in the string.
      for(bit = chars.length; bit-- > 0; chars[bit] = (char)(48 + this.getBit(bit))) {
      }

      return new String(chars);
   }
}
