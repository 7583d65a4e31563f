/**
 * Growable object list whose count and element array both live in one Object array: slot 0 is a
 * one-int array holding the count, slot 1 the elements, starting at 8 and doubling when full.
 */
public final class ObjectList {
   private Object[] data = new Object[]{new int[1], new Object[8]};

   public final int size() {
      return ((int[])this.data[0])[0];
   }

   private int changeSize(int delta) {
      return ((int[])this.data[0])[0] += delta;
   }

   private Object[] getElements() {
      return (Object[])this.data[1];
   }

   /**
    * Only resets the count; old references stay in the array until overwritten.
    */
   public final void clear() {
      ((int[])this.data[0])[0] = 0;
   }

   public final int add(Object element) {
      if (this.size() == this.getElements().length) {
         Object[] grown;
         // Only the live elements are copied; the ninth add grows capacity from 8 to 16.
         Platform.copyArray(this.getElements(), 0, grown = new Object[this.size() << 1], 0, this.size());
         this.data[1] = grown;
      }

      int slot = this.size();
      this.getElements()[slot] = element;
      this.changeSize(1);
      return slot;
   }

   // A negative index counts back from the end.
   public final Object get(int index) {
      if (index < 0) {
         index = this.size() + index;
      }

      return this.getElements()[index];
   }

   public final Object remove(int index) {
      Object[] elements = this.getElements();
      if (index < 0) {
         index = this.size() + index;
      }

      Object removed = elements[index];
      Platform.copyArray(elements, index + 1, elements, index, this.size() - index - 1);
      // changeSize returns the new size, the index of the now-duplicated last slot, which is then
      // nulled; removing index 1 from size 5 shifts three elements down and clears slot 4.
      elements[this.changeSize(-1)] = null;
      return removed;
   }

   public final int indexOf(Object target, int start) {
      Object[] elements = this.getElements();
      int count = this.size();

      // Matches by equals, or by null identity when target is null; returns -1 if nothing from
      // start onward matches.
      while (start < count) {
         if (target == null) {
            if (elements[start] == null) {
               return start;
            }
         } else if (target.equals(elements[start])) {
            return start;
         }

         ++start;
      }

      return -1;
   }
}
