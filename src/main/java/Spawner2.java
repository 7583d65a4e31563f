/**
 * Keeps a grid of item slots and a pool of Walker objects in static fields, and releases walkers
 * on a timer. Each slots[cell][slot] entry holds a count, a drawing x and y, and an image type.
 * setSlot fills an entry, takeSlot draws items from it, and triggerSlot clears a type 84 entry and
 * starts the timer. tick turns elapsed time into new walkers placed in empty pool entries.
 */
public final class Spawner2 implements Renderable {
   public static int screenWidth;
   public static int screenHeight;
   public static int mapWidth;
   public static int mapHeight;
   public static int[][] cellStates;
   public static int slotCols;
   public static int slotRows;
   public static int[][][] slots;
   public static int[] bounds;
   public static int[] spawnTable;
   public static int hits;
   public static int consumed;
   public static int delivered;
   public static int foodTarget;
   public static Walker[] pool;
   public static int allocated;
   public static int nextId;
   public static int lastId;
   static int[] timerState;

   static void setSlot(int slot, int cell, int x, int y, int type) {
      slots[cell][slot][0] = 1;
      // Stores the top-left corner so that the image of that type is centered on (x, y).
      slots[cell][slot][1] = x - Gfx.getImageWidth(type) / 2;
      slots[cell][slot][2] = y - Gfx.getImageHeight(type) / 2;
      slots[cell][slot][3] = type;
   }

   public static void triggerSlot(int slot, int cell) {
      if (slots[cell][slot][0] > 0 && slots[cell][slot][3] == 84) {
         slots[cell][slot][0] = 0;
         slots[cell][slot][3] = 0;
         startTimer(lastId, 50);
         // ((slot << 2) + 2 << 2) + 2 equals 16 * slot + 10; for example, slot 3 gives 58.
         HudRenderer2.particles.spawnScore(((slot << 2) + 2 << 2) + 2, ((cell << 2) + 2 << 2) + 2, lastId);
      }

   }

   public static int takeSlot(int slot, int cell) {
      int remaining = slots[cell][slot][0];
      int result = -1;
      if (remaining > 0) {
         result = slots[cell][slot][3];
         ++consumed;
         if (--remaining == 0) {
            // Taking the last item sets the type to -1; an empty slot returns -1 without changing
            // consumed.
            slots[cell][slot][3] = -1;
         }

         slots[cell][slot][0] = remaining;
      }

      return result;
   }

   public static boolean inBounds(int x, int y) {
      int left = bounds[0];
      int top = bounds[1];
      // Half-open bounds: x = left + width is already outside.
      if (x >= left && x < left + bounds[2] && y >= top && y < top + bounds[3]) {
         return true;
      } else {
         return false;
      }
   }

   public static void startTimer(int count, int interval) {
      timerState[0] = count;
      timerState[1] = interval;
      timerState[2] = 0;
      // tick(0) releases the whole count at once when the interval is 0; with a positive interval
      // nothing is released until time accumulates.
      tick(0);
   }

   // timerState: remaining count, interval, accumulated time
   public static void tick(int delta) {
      int spawned = 0;
      int hasInterval = timerState[1] > 0 ? 1 : 0;

      // With interval 50, count 5 and delta 120, two walkers are released and 20 ms carries over.
      for(timerState[2] += delta; timerState[0] > 0 && timerState[2] >= timerState[1]; timerState[0]--) {
         ++spawned;
         timerState[2] -= timerState[1];
      }

      // If the pool has no null entries left, the rest of this batch is dropped, because the count
      // was already reduced.
      for(int i = 0; spawned > 0 && i < pool.length; ++i) {
         if (pool[i] == null) {
            pool[i] = new Walker(nextId + 1);
            ++allocated;
            ++nextId;
            --spawned;
            if (hasInterval != 0) {
               HudRenderer2.particles.spawn(41, pool[i].pos[0], pool[i].pos[1], 449, 5, 9, 750);
            }
         }
      }

   }
}
