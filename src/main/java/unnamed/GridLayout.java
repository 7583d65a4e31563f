/*
 * Lays children out on a grid of columns and rows; addItem places each child at a cell with a span
 * and an optional anchor per axis. For each axis (0 for columns, 1 for rows), trackSizes holds
 * cumulative track end positions, so a track starts at the previous entry and its size is the
 * difference. layout measures the children, grows tracks from the smallest span upward until every
 * child fits, then positions and sizes each child. The widget's own size is the last track end
 * plus padding. When transforms are supported, draw also outlines the track boundaries.
 */
package unnamed;

public class GridLayout extends CachedItemGroup {
  /**
   * Extra length added to each child's extent when sizing tracks; half of it is placed before the
   * child.
   */
  protected int spacing;

  private IntList2[] trackSizes = new IntList2[] {
    new IntList2(), new IntList2()
  };

  private boolean[] trackStretched = new boolean[2];

  protected int getDataLength() {
    // Slots 0-1 hold the column and row, 2-3 the spans and 4-5 the anchors.
    return 8;
  }

  public int getRowCount() {
    return trackSizes[1].size();
  }

  public void removeChildren() {
    super.removeChildren();

    trackSizes[0].clear();
    trackSizes[1].clear();
  }

  public void addChild(Widget child) {
    // Intentionally ignored; children are added with a grid position
  }

  public void addToLastRow(Widget child) {
    // Places the child in column 0 of a new row just after the current last row.
    addItem(child, 0, getRowCount(), 1, 1);
  }

  public void addItem(Widget child, int column, int row) {
    addItem(child, column, row, 1, 1);
  } 

  public void addItem(Widget child, int column, int row, int colSpan, int rowSpan) {
    addItem(child, column, row, colSpan, rowSpan, -1, -1);
  }

  public void addItem(Widget child, int column, int row, int colSpan, int rowSpan, int hAnchor, int vAnchor) {
    // The slot must be filled before super.addChild, because allocItemData uses the child count as
    // the index the child is about to receive.
    int[] data = allocItemData();

    data[0] = column;
    data[1] = row;
    data[2] = colSpan;
    data[3] = rowSpan;
    data[4] = hAnchor;
    data[5] = vAnchor;

    super.addChild(child);

    int columnEnd = (column + colSpan);

    // Zero-sized tracks are appended until each axis reaches the child's last spanned track;
    // column 2 with span 2 needs four columns.
    while (trackSizes[0].size() < columnEnd) {
      trackSizes[0].add(0);
    }

    int rowEnd = (row + rowSpan);

    while (trackSizes[1].size() < rowEnd) {
      trackSizes[1].add(0);
    }
  }

  public void layout() {
    // Size and track ends are reset so every layout starts afresh; with no children the size stays
    // zero, without padding.
    bounds[2] = 0;
    bounds[3] = 0;

    trackSizes[0].fill(0);
    trackSizes[1].fill(0);

    if (childCount() == 0) {
      return;
    }

    Widget child;

    // Each child is laid out first so its measured size is ready, and value is raised to the
    // largest child value.
    for (int i = 0; (child = getChild(i)) != null; ++i) {
      child.layout();

      if (child.getValue() > value) {
        value = child.getValue();
      }
    }

    for (int orientation = 0; orientation < 2; ++orientation) {
      // Children are handled in rising span order, single-track ones first, so wider children only
      // add what narrower ones left missing. Every span must be at least 1, or remaining never
      // reaches zero.
      for (int span = 0, remaining = childCount(); remaining > 0; ) {
        ++span;

        for (int i = 0; (child = getChild(i)) != null; ++i) {
          int[] data = getItemData(i);

          if (data[2 + orientation] == span) {
            --remaining;

            // The child needs its measured extent plus spacing across the tracks that start at its
            // cell.
            spreadTrack(orientation,
              data[orientation], span, child.bounds[2 + orientation] + spacing);
          }
        }
      }

      if (trackStretched[orientation]) {
        int size = 0;

        for (int i = 0; (child = getChild(i)) != null; ++i) {
          size = MathUtil.max(size, getTrackSpan(orientation, i, 1));
        }

        trackSizes[orientation].fill(size);
      }
    }

    for (int i = 0; (child = getChild(i)) != null; ++i) {
      int[] data = getItemData(i);

      int[] size = new int[2];

      for (int orientation = 0; orientation < 2; ++orientation) {
        int index = data[orientation];
        // Space across the child's tracks minus spacing; adding spacing / 2 to the start below
        // splits that gap evenly on both sides.
        int trackSpan = getTrackSpan(orientation, index, data[2 + orientation]) - spacing;

        int anchor = data[4 + orientation];

        int delta;

        // A negative anchor stretches the child over its tracks
        if (anchor >= 0) {
          size[orientation] = child.bounds[orientation + 2];
          // With an anchor the child keeps its measured size and is shifted within its tracks by
          // scaleDelta.
          delta = Geometry.scaleDelta(trackSpan, size[orientation], anchor);
        } else {
          size[orientation] = trackSpan;
          delta = 0;
        }

        child.bounds[orientation] =
          getTrackStart(orientation, index) + (spacing / 2) + delta;
      }

      child.setSize(size[0], size[1]);
    }

    // The last cumulative entry equals the total grid extent along that axis.
    bounds[2] =
      trackSizes[0].last() + getHorizontalPadding();
    bounds[3] =
      trackSizes[1].last() + getVerticalPadding();
  }

  protected void spreadTrack(int orientation, int index, int span, int length) {
    // Nothing changes when the tracks already cover length. Otherwise length is dealt out from the
    // last track backwards. For 10 over three tracks, the last track is offered 10 / 3 = 3, the
    // middle 7 / 2 = 3 and the first the remaining 4, so rounding leftovers fall to earlier
    // tracks.
    if (getTrackSpan(orientation, index, span) < length) {
      while (span > 0) {
        int delta = length / span--;
        growTrack(orientation, index + span, delta);
        length -= delta;
      }
    }
  }

  protected void growTrack(int orientation, int index, int length) {
    // A track is only ever grown, never shrunk.
    if (getTrackSpan(orientation, index, 1) < length) {
      extendTrack(orientation, index, length);
    }
  }

  protected void extendTrack(int orientation, int index, int length) {
    // Because entries are cumulative, growing one track shifts its end and every later end by the
    // same delta.
    int delta = length - getTrackSpan(orientation, index, 1);
    int size = trackSizes[orientation].size();

    for (; index < size; ) {
      trackSizes[orientation].set(index,
        trackSizes[orientation].get(index) + delta);

      ++index;
    }
  }

  protected int getTrackSpan(int orientation, int index, int span) {
    // Distance from the start of track index to the end of track index + span - 1.
    return trackSizes[orientation].get(index + span - 1) 
      - getTrackStart(orientation, index);
  }

  protected int getTrackStart(int orientation, int index) {
    // Track 0 starts at 0; any other track starts where the previous one ends.
    return (index == 0) ? 0 : trackSizes[orientation].get(index - 1);
  }

  public void draw(int x, int y) {
    x += getPaddingAt(0);
    y += getPaddingAt(2);

    super.draw(x, y);

    x += bounds[0];
    y += bounds[1];

    if (!isEnabled()) {
      return;
    }

    // Draws the left and top edges plus one line at each track end, in a fixed colour.
    if (GraphicsContext.supportsTransform() && childCount() > 0) {
      int width = trackSizes[0].last();
      int height = trackSizes[1].last();

      GraphicsContext.setColor(0xccccff);

      GraphicsContext.fillVLine(x, y, height);

      int columnCount = trackSizes[0].size();

      for (int i = 0; i < columnCount; ++i) {
        GraphicsContext.fillVLine(x + trackSizes[0].get(i), y, height);
      }

      GraphicsContext.fillHLine(x, y, width);

      int rowCount = trackSizes[1].size();

      for (int i = 0; i < rowCount; ++i) {
        GraphicsContext.fillHLine(x, y + trackSizes[1].get(i), width);
      }
    }
  }

}
