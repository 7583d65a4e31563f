/*
 * Gives a child group one int array of per-child layout data, stored by child index and cleared
 * together with the children.
 */
package unnamed;

public abstract class CachedItemGroup extends ItemGroup {
  protected ObjectStack itemData = new ObjectStack();

  public void removeChildren() {
    super.removeChildren();

    itemData.clear();
  }

  protected abstract int getDataLength();

  protected int[] allocItemData() {
    // The slot sits at the index the next child will take, and it is zeroed so an array already
    // stored there starts clean.
    int[] data = getItemData(childCount());

    ArrayUtil.fillArray(data, 0);

    return data;
  }

  protected int[] getItemData(int index) {
    int[] data;

    // An index at or beyond the stored count gets a new array of getDataLength() ints inserted at
    // that index.
    if (itemData.getSize() <= index) {
      data = new int[getDataLength()];
      itemData.insert(data, index);
    } else {
      data = (int[])itemData.get(index);
    }

    return data;
  }
}
