/*
 * Holds child widgets with at most one selected child, routes touches to them and draws them,
 * optionally skipping children outside the clip. Selecting a child makes it focusable, and the
 * previously selected child loses focusability. handleTouch tries the selected child first, then
 * children hit directly from last to first, then the nearest child whose margin holds the point,
 * and clears the selection when none takes the touch. draw shifts children by this group's
 * position and, after setClipMargin, skips children that lie fully outside the clip widened by the
 * margin.
 */
package unnamed;

public class ItemGroup extends PaddedWidget {
  protected int selectedIndex = -1;
  private boolean clipEnabled;
  private int clipMargin;

  /**
   * Scratch shared by every instance; it receives the current clip rectangle in draw.
   */
  private static int[] clipRect = new int[4];

  public void removeChildren() {
    super.removeChildren();

    selectedIndex = -1;
  }

  public void setFocusable(boolean focusable) {
    super.setFocusable(focusable);

    Widget selectedItem = getSelectedItem();

    if (selectedItem != null) {
      selectedItem.setFocusable(focusable);
    }
  }

  public Widget getSelectedItem() {
    return getChild(selectedIndex);
  }

  protected void setSelectedIndex(int selectedIndex) {
    // The old selection loses focusability before the index changes; -1 leaves no child selected.
    if (this.selectedIndex >= 0) {
      Widget previous = getChild(this.selectedIndex);

      if (previous != null) {
        previous.setFocusable(false);
      }
    }

    this.selectedIndex = selectedIndex;

    Widget current = getChild(this.selectedIndex);

    if (current != null) {
      current.setFocusable(true);
    }
  }

  public int handleTouch(int type, int x, int y) {
    // The touch point is moved into this group's content space by subtracting its position and its
    // padding at indices 0 and 2.
    int localX = x - ( bounds[0] + getPaddingAt(0) );
    int localY = y - ( bounds[1] + getPaddingAt(2) );

    Widget selected = getSelectedItem();

    if (selected != null && selected.isEnabled() && (selectedIndex != -1)) {
      int result = selected.handleTouch(type, localX, localY);

      // A result of 1 or more keeps the touch with the selected child, and 2 or more also clears
      // the selection.
      if (result >= 1) {
        if (result >= 2) {
          setSelectedIndex(-1);
        }

        return result;
      }
    }

    Widget child;

    // Children are scanned from the last one down, so later-added children, which are drawn on
    // top, get the touch first. The loop ends when getChild returns null.
    for (int j = childCount() - 1; (child = getChild(j)) != null; --j) {
      if (child.contains(localX, localY) && child.isEnabled()) {
        int result = child.handleTouch(type, localX, localY);

        if (result != 0) {
          setSelectedIndex(j);

          return result;
        }
      }
    }

    int nearestIndex = -1;
    int nearestDist = Integer.MAX_VALUE;

    // No child was hit directly; pick the nearest one whose margin contains the point
    for (int j = childCount() - 1; (child = getChild(j)) != null; --j) {
      if (child.isEnabled() && !child.contains(localX, localY)) {
        // The child's getValue() serves as the margin around its bounds within which a near miss
        // still counts.
        if (RectOps.rectContainsPointMargin(
          child.bounds, localX, localY, child.getValue()))
        {
          int centerX = child.bounds[0] + (child.bounds[2] / 2);
          int centerY = child.bounds[1] + (child.bounds[3] / 2);

          // Distance is measured to the child's centre; a centre at (10, 10) and a point at (13,
          // 14) give 5.
          int dist = MathUtil.sqrt(
            (centerX - localX) * (centerX - localX) +
            (centerY - localY) * (centerY - localY));

          if (dist < nearestDist) {
            nearestDist = dist;
            nearestIndex = j;
          }
        }
      }
    }

    if (nearestIndex >= 0) {
      child = getChild(nearestIndex);

      if (child == null) {
        return 0;
      }

      int result = child.handleTouch(type, localX, localY);

      if (result != 0) {
        setSelectedIndex(nearestIndex);

        return result;
      }
    }

    setSelectedIndex(-1);

    return 0;
  }

  public boolean copyBoundsIfFocusable(int[] bounds) {
    // Only the selected child can report its bounds. On success they are shifted by this group's
    // position into the parent's space.
    if (selectedIndex >= 0) {
      Widget selectedItem = getSelectedItem();

      if (selectedItem != null) {
        if (selectedItem.copyBoundsIfFocusable(bounds)) {
          bounds[0] += this.bounds[0];
          bounds[1] += this.bounds[1];

          return true;
        }
      }
    }

    return false;
  }

  public void setClipMargin(int clipMargin) {
    // Culling is switched on by the first call and is never switched off.
    this.clipEnabled = true;
    this.clipMargin = clipMargin;
  }

  public void draw(int x, int y) {
    if (!isEnabled()) {
      return;
    }

    if (GraphicsContext.supportsTransform()) {
      GraphicsContext.setColor(0x00ff00);
      GraphicsUtil.setClipRect(bounds);
    }

    GraphicsContext.getClip(clipRect);

    // The clip is widened by clipMargin on each side, and children overlapping this widened area
    // are drawn.
    int left = (clipRect[0] - clipMargin);
    int right = (clipRect[0] + clipRect[2] + clipMargin);
    int top = (clipRect[1] - clipMargin);
    int bottom = (clipRect[1] + clipRect[3] + clipMargin);

    Widget child;

    int originX = (bounds[0] + x);
    int originY = (bounds[1] + y);

    for (int i = 0; (child = getChild(i)) != null; ++i) {
      if (clipEnabled) {
        int childX = (originX + child.bounds[0]);
        int childY = (originY + child.bounds[1]);

        // Overlap test: the child's left edge is before right, and its right edge (x + width) is
        // at or past left. With left 0 and width 20, x may run from -20 up to right - 1.
        if (childX >= (left - child.bounds[2]) && childX < right &&
            childY >= (top - child.bounds[3]) && childY < bottom) {
          child.draw(originX, originY);
        }
      } else {
        child.draw(originX, originY);
      }
    }
  }
}
