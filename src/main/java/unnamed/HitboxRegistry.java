/*
 * Stores boxes and circles as 6-int records in one flat list, with payloads in a parallel list at
 * index position / 6. Records are keyed by group and slot. Adding with an existing key overwrites
 * that record, remove marks it free with -1, and freed records are reused before the list grows.
 * Positions returned by findEntry and findPairs are int offsets that the read and get methods take
 * back. findPairs reports overlapping pairs and uses lastGroup and cooldown to hold back repeats
 * of the same pair for a number of calls.
 */
package unnamed;

import java.util.Arrays;

public class HitboxRegistry {
   // each record takes 6 ints: x, y, w, h, flags|group, slot
   private IntList2 entries = new IntList2();
   /**
    * The payload for the record at offset pos sits at index pos / 6.
    */
   private ObjectList2 payloads = new ObjectList2();
   /**
    * Per record, the slot of the partner from its last findPairs hit, or -1 once its cooldown has
    * run out.
    */
   private int[] lastGroup = new int[100];
   /**
    * Per-record countdown set to 500 on a hit and lowered by 20 per findPairs call.
    */
   private int[] cooldown = new int[100];

   public void clear() {
      this.entries.clear();
      this.payloads.clear();
   }

   public void addBox(int group, int slot, float x, float y, float w, float h, Object payload) {
      // The sign bit marks a box; the low 28 bits carry the group.
      this.addEntry(group | Integer.MIN_VALUE, slot, (int)x, (int)y, (int)w, (int)h, payload);
   }

   public void addCircle(int group, int slot, float cx, float cy, float r, Object payload) {
      int rr = (int)r;
      // Bit 30 marks a circle, which is stored as its bounding square: centre (50,40) with radius
      // 18 gives x 32, y 22, w 36, h 36.
      this.addEntry(group | 1073741824, slot, (int)cx - rr, (int)cy - rr, rr * 2, rr * 2, payload);
   }

   private void addEntry(int flagsAndGroup, int slot, int x, int y, int w, int h, Object payload) {
      int[] rec = new int[]{x, y, w, h, flagsAndGroup, slot};
      int[] data = this.entries.items();
      int used = this.entries.size();
      // findEntry ignores the shape bits, so a box and a circle with the same group and slot share
      // one record.
      int hit = this.findEntry(flagsAndGroup, slot);
      if(hit == -1) {
         // reuse a freed record if there is one
         for(int i = 0; i < used; i += 6) {
            if(data[i + 4] == -1) {
               hit = i;
               break;
            }
         }
      }

      if(hit != -1) {
         System.arraycopy(rec, 0, data, hit, 6);
         this.payloads.set(hit / 6, payload);
      } else {
         // Once the records reach the length of the per-record arrays, the arrays grow to twice
         // that count: 600 used ints are 100 records, giving length 200.
         if(used / 6 >= this.lastGroup.length) {
            this.lastGroup = Arrays.copyOf(this.lastGroup, used / 3);
            this.cooldown = Arrays.copyOf(this.cooldown, used / 3);
         }
         this.entries.addAll(rec);
         this.payloads.push(payload);
      }

   }

   public int findEntry(int group, int slot) {
      // The mask keeps the low 28 bits, which hold the group number.
      int g = group & 268435455;
      int[] data = this.entries.items();
      int used = this.entries.size();

      for(int i = 0; i < used; i += 6) {
         if(data[i + 4] != -1 && (data[i + 4] & 268435455) == g && data[i + 5] == slot) {
            return i;
         }
      }

      return -1;
   }

   public void remove(int group, int slot) {
      int hit = this.findEntry(group, slot);
      this.removeAt(hit);
   }

   private void removeAt(int pos) {
      // A -1 position from a missed lookup is ignored; a freed record's payload stays in place
      // until the record is reused.
      if(pos != -1 && pos < this.entries.size()) {
         int[] data = this.entries.items();
         data[pos + 4] = -1;
         data[pos + 5] = -1;
      }

   }

   public void readBounds(int[] dest, int pos) {
      GameUtils.copyInts(this.entries.items(), pos, dest, 0, 4);
   }

   public int getFlags(int pos) {
      // Returns the group number with the shape bits removed.
      int f = this.entries.items()[pos + 4] & 268435455;
      return f;
   }

   public int getTag(int pos) {
      return this.entries.items()[pos + 5];
   }

   public Object getPayload(int pos) {
      return this.payloads.get(pos / 6);
   }

   public int countOverlaps(int[] area, int margin, int minGroup, int maxGroup) {
      // Widens area by margin on each side for the test and undoes this before returning;
      // {10,10,20,20} with margin 5 is tested as {5,5,30,30}.
      area[0] -= margin;
      area[1] -= margin;
      area[2] += 2 * margin;
      area[3] += 2 * margin;
      int count = 0;
      int[] data = this.entries.items();
      int used = this.entries.size();

      for(int i = 0; i < used; i += 6) {
         int idx = data[i + 4];
         if(idx != -1) {
            // A negative minGroup or maxGroup leaves that side unbounded.
            boolean passMin = minGroup < 0 || (idx & 268435455) >= minGroup;
            boolean passMax = maxGroup < 0 || (idx & 268435455) <= maxGroup;
            if(passMin && passMax && Geometry2.rectsOverlapOffset(data, i, area, 0)) {
               ++count;
            }
         }
      }

      area[0] += margin;
      area[1] += margin;
      area[2] -= 2 * margin;
      area[3] -= 2 * margin;
      return count;
   }

   public int findPairs(int[] results, boolean requireSameAxis, boolean ignoreCooldown) {
      int filled = 0;
      int[] data = this.entries.items();
      int used = this.entries.size();

      // Each hit writes two positions, the one with the smaller group first; scanning stops once
      // results is full.
      for(int i = 0; i < used && filled < results.length; i += 6) {
         for(int j = i + 6; j < used && filled < results.length; j += 6) {
            int gi = data[i + 4];
            int gj = data[j + 4];
            // With requireSameAxis true, records whose flag-and-group words are equal are not
            // paired.
            if(gi != -1 && gj != -1 && (!requireSameAxis || gi != gj)) {
               // Bounding rectangles must overlap, and each circle side must also pass
               // Geometry2.circleHitsRect against the other record.
               boolean overlapOK = Geometry2.rectsOverlapOffset(data, i, data, j) && ((gi & 1073741824) == 0 || Geometry2.circleHitsRect(data, j, data, i)) && ((gj & 1073741824) == 0 || Geometry2.circleHitsRect(data, i, data, j));
               // Unless ignoreCooldown is set, the pair is skipped while either record still holds
               // the other's slot from an earlier hit.
               boolean cooldownOK = !ignoreCooldown && (this.lastGroup[i / 6] == data[j + 5] || this.lastGroup[j / 6] == data[i + 5])?false:true;
               if(overlapOK && cooldownOK) {
                  if((gi & 268435455) <= (gj & 268435455)) {
                     results[filled++] = i;
                     results[filled++] = j;
                  } else {
                     results[filled++] = j;
                     results[filled++] = i;
                  }

                  this.lastGroup[i / 6] = data[j + 5];
                  this.lastGroup[j / 6] = data[i + 5];
                  this.cooldown[i / 6] = 500;
                  this.cooldown[j / 6] = 500;
               }
            }
         }

         // A record drops its last partner once its cooldown is used up, checked only when the
         // outer loop reaches it.
         if(this.lastGroup[i / 6] != -1 && this.cooldown[i / 6] <= 0) {
            this.lastGroup[i / 6] = -1;
         }
      }

      // Every positive cooldown drops by 20 per call, so 500 reaches 0 after 25 calls.
      for(int ci = 0; ci < this.cooldown.length; ++ci) {
         if(this.cooldown[ci] > 0) {
            this.cooldown[ci] -= 20;
         }
      }

      return filled;
   }

   public void drawAll(int camX, int camY) {
      int[] data = this.entries.items();
      int used = this.entries.size();

      for(int i = 0; i < used; i += 6) {
         int idx = data[i + 4];
         if(idx != -1) {
            // Circles are drawn as the oval inside their bounding square.
            if((idx & 1073741824) != 0) {
               GraphicsContext.drawOval(camX + data[i], camY + data[i + 1], data[i + 2], data[i + 3]);
            } else {
               GraphicsContext.drawRect(camX + data[i], camY + data[i + 1], data[i + 2], data[i + 3]);
            }
         }
      }

   }
}
