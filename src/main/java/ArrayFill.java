/**
 * Fills each element of a byte or int array with one value; the byte version keeps only the
 * value's low 8 bits.
 */
public final class ArrayFill {
   public static void fillBytes(byte[] array, int value) {
      int position = array.length;

      while(--position >= 0) {
         array[position] = (byte)value;
      }

   }

   public static void fillInts(int[] array, int value) {
      int position = array.length;

      while(--position >= 0) {
         array[position] = value;
      }

   }
}
