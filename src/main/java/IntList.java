/**
 * Growable list of ints that keeps its count in data[0][0] and its elements in data[1], both in
 * one array of arrays. get, removeAt and insert treat a negative index as counted from the end.
 * add grows the storage by doubling, while insert grows it through shift to just the size needed.
 */
public final class IntList {
   // data[0][0] holds the element count, data[1] the backing storage
   public int[][] data;

   public IntList() {
      this.data = new int[][]{{0}, new int[4]};
   }

   public final int size() {
      return this.data[0][0];
   }

   public final void clear() {
      this.data[0][0] = 0;
   }

   public final int get(int index) {
      // A negative index counts from the end: with 5 elements, get(-1) reads slot 4.
      return this.data[1][index < 0?this.data[0][0] + index:index];
   }

   public final int removeAt(int index) {
      if(index < 0) {
         index += this.data[0][0];
      }

      int value = this.data[1][index];
      this.shift(index, -1);
      return value;
   }

   // Moves the elements from index on by delta places, growing the storage when needed.
   private void shift(int index, int delta) {
      int count = this.data[0][0];
      int[][] data = this.data;
      int[] values = this.data[1];
      int start = index;
      Object array = values;
      if(delta >= 0) {
         // Storage grows to exactly count+delta, unlike add, which doubles.
         if(Platform.arrayLength(array) < count + delta) {
            Object grown = Platform.newArray(array, count + delta);
            Platform.copyArray(array, 0, grown, 0, count);
            array = grown;
         }
      } else {
         // Removing starts the copy after the removed slots: index 2 with delta -1 copies from 3
         // down to 2, moving count-3 elements.
         start -= delta;
      }

      // Inserting copies from index upward by delta, which opens a gap at index for the caller to
      // fill.
      Platform.copyArray(array, start, array, start + delta, count - start);
      data[1] = (int[])array;
      this.data[0][0] += delta;
   }

   public final void add(int value) {
      int newSize = ++this.data[0][0];
      int capacity = this.data[1].length;
      if(newSize > capacity) {
         // Capacity doubles until it covers the new size: capacity 4 and size 5 give 8.
         for(; capacity < newSize; capacity <<= 1) {
         }

         int[] grown = new int[capacity];
         Platform.copyArray(this.data[1], 0, grown, 0, this.data[1].length);
         this.data[1] = grown;
      }

      int size = this.data[0][0];
      this.data[1][size - 1] = value;
   }

   public final void insert(int index, int value) {
      if(index < 0) {
         index += this.data[0][0];
      }

      this.shift(index, 1);
      this.data[1][index] = value;
   }

   public final int[] toArray() {
      int[] result = new int[this.data[0][0]];
      Platform.copyArray(this.data[1], 0, result, 0, this.data[0][0]);
      return result;
   }

   /**
    * The first argument is ignored; the search returns the first matching index, or -1 if none
    * matches.
    */
   public final int indexOf(int unused, int value) {
      int count = this.data[0][0];

      for(int i = 0; i < count; ++i) {
         if(this.data[1][i] == value) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Only the first count elements are compared, so capacity and slots past the count don't affect
    * equality.
    */
   public final boolean equals(Object other) {
      if(other instanceof IntList) {
         IntList otherList = (IntList)other;
         int[][] otherData = otherList.data;
         int count;
         if((count = this.data[0][0]) == otherData[0][0]) {
            for(int i = 0; i < count; ++i) {
               if(this.data[1][i] != otherData[1][i]) {
                  return false;
               }
            }

            return true;
         }
      }

      return false;
   }

   public final String toString() {
      return TextUtil.formatRange(this.data[1], 0, this.data[0][0]);
   }
}
