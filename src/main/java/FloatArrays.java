/**
 * Element-wise helpers on float arrays: copy, in-place add, and linear interpolation into a
 * target; add loops over the target's length, interpolation over the from array's length.
 */
public final class FloatArrays {
   public static void copyFloats(float[] target, float[] source) {
      Platform.copyArray(source, 0, target, 0, source.length);
   }

   public static void addFloats(float[] target, float[] addend) {
      int position = target.length;

      while(--position >= 0) {
         target[position] += addend[position];
      }

   }

   public static void lerpFloats(float[] target, float[] from, float[] to, float amount) {
      int position = from.length;

      while(--position >= 0) {
         // An amount of 0 gives from and 1 gives to; from 2, to 6, amount 0.25 gives 1.5 + 1.5 =
         // 3.
         target[position] = from[position] * (1.0F - amount) + to[position] * amount;
      }

   }
}
