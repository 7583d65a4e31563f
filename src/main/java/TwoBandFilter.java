/**
 * setInput stores a point in stages[4], and computeOutputs compares each axis with
 * stages[3][2..3]. It splits the difference into a halved negative part and a positive part, both
 * in 13-bit fixed point, and copies the negative parts on to stages[1] and stages[0].
 */
public final class TwoBandFilter {

   public int[][] stages = new int[5][];

   public TwoBandFilter()
   {
      stages[0] = new int[2];
      stages[1] = new int[2];
      stages[2] = new int[4];
      stages[3] = new int[4];
      stages[4] = new int[2];
   }

   public final void setInput(int x, int y) {
      this.stages[4][0] = x;
      this.stages[4][1] = y;
      this.computeOutputs();
   }

   public final void computeOutputs() {
      for (int i = 0; i < 2; i++) {
         int diff = this.stages[4][i] - this.stages[3][i + 2];
         if (diff < 0)
         {
            // The arithmetic shift halves rounding down: -3 gives -2, stored as -16384.
            this.stages[2][i] = diff >> 1;
            this.stages[2][i + 2] = 0;
         } else
         {
            this.stages[2][i] = 0;
            this.stages[2][i + 2] = diff;
         }

         // convert to 13-bit fixed point
         this.stages[2][i] <<= 13;
         this.stages[2][i + 2] <<= 13;

         this.stages[1][i] = this.stages[2][i];
      }

      this.stages[0][0] = this.stages[1][0];
      this.stages[0][1] = this.stages[1][1];
   }
}
