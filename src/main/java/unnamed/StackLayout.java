/*
 * Places all children in the same area, each set by an eight-int data slot. Slots 0-1 hold a pixel
 * offset, 2-3 and 4-5 the two anchors passed to Geometry.crossDifference, and 6-7 the overlay
 * flags. When stacked, layout sizes this group to its largest child and positions every child;
 * otherwise the inherited layout runs. setSize applies a given size, lays the children out again
 * and repositions them. maxSize keeps the largest child value and is what getValue reports.
 */
package unnamed;

public class StackLayout extends CachedItemGroup {
  protected int maxSize = 0;

  protected boolean stacked;

  public void setStacked(boolean stacked) {
    this.stacked = stacked;
  }

  protected int getDataLength() {
    return 8;
  }

  public void addChild(Widget child) {
    // Uses anchor 32768 in both axes with no offset.
    addItem(child, 32768, 32768, 0, 0);
  }

  public void addItem(Widget child, int anchorX, int anchorY) {
    addItem(child, anchorX, anchorY, 0, 0);
  }

  public void addItem(Widget child, int anchorX, int anchorY, int deltaX, int deltaY) {
    // The same anchors are used for both crossDifference inputs.
    addItem(child, anchorX, anchorY, anchorX, anchorY, deltaX, deltaY);
  }

  public void addItem(Widget child,
    int anchorSrcX, int anchorSrcY, int anchorDstX, int anchorDstY,
    int deltaX, int deltaY)
  {
    // The slot is allocated before super.addChild so its index matches the child's.
    int[] data = allocItemData();

    data[2] = anchorSrcX;
    data[3] = anchorSrcY;
    data[4] = anchorDstX;
    data[5] = anchorDstY;
    data[0] = deltaX;
    data[1] = deltaY;

    super.addChild(child);
  }

  public void addOverlay(Widget child) {
    int[] data = allocItemData();

    // Overlay children keep zero anchors and offsets from the zeroed slot and take this group's
    // width and height.
    data[6] = 1;
    data[7] = 1;

    super.addChild(child);
  }

  public void layout() {
    if (stacked) {
      bounds[2] = 0;
      bounds[3] = 0;

      Widget child;

      for (int i = 0; (child = getChild(i)) != null; ++i) {
        child.layout();

        for (int orientation = 0; orientation < 2; ++orientation) {
          // Each dimension becomes the largest child size along that axis.
          bounds[2 + orientation] = MathUtil.max(bounds[2 + orientation],
            child.getSize(orientation));
        }
      }

      positionItems();
    } else {
      super.layout();
    }
  }

  public void setSize(int width, int height) {
    bounds[2] = width;
    bounds[3] = height;

    // maxSize only grows here; only setValue can lower it.
    updateMaxSize();
    positionItems();
  }

  private void updateMaxSize() {
    Widget child;

    for (int i = 0; (child = getChild(i)) != null; ++i) {
      child.layout();

      if (child.getValue() > maxSize) {
        maxSize = child.getValue();
      }
    }
  }

  private void positionItems() {
    Widget child;

    for (int i = 0; (child = getChild(i)) != null; ++i) {
      int[] data = getItemData(i);

      // Overlay items take this group's size along the flagged axes
      if (data[6] > 0 || data[7] > 0) {
        // Each flagged axis takes this group's size, while an unflagged axis keeps the child's own
        // size.
        child.setSize(
          ((data[6] > 0) ? bounds : child.bounds)[2],
          ((data[7] > 0) ? bounds : child.bounds)[3]);
      }

      for (int orientation = 0; orientation < 2; ++orientation) {
        // The position along each axis is crossDifference of the group and child sizes under the
        // two anchors, plus the offset.
        child.bounds[orientation] =
          Geometry.crossDifference(bounds[2 + orientation],
            child.bounds[2 + orientation], data[2 + orientation],
            data[4 + orientation]) + data[0 + orientation];
      }
    }
  }

  public void setValue(int value) {
    maxSize = value;
  }

  public int getValue() {
    return maxSize;
  }
}
