/*
 * Converts pixel rectangles laid out as {x, y, width, height} into cell ranges and limits
 * rectangles against a divisor. The convenience overloads pass their numbers through static
 * scratch arrays.
 */
package unnamed;

public class RectUtil {
  private static int[] sizeScratch = new int[2];
  private static int[] spacingScratch = new int[2];

  public static final void toCellRect(int[] to, int[] from, int x, int y, int cellSize) {
    sizeScratch[0] = x;
    sizeScratch[1] = y;
    spacingScratch[0] = cellSize;
    spacingScratch[1] = cellSize;

    toCellRect(to, from, sizeScratch, spacingScratch);
  }

  public static final void toCellRect(int[] to, int[] from, int[] offset, int[] divisor) {
    for (int i = 2; --i >= 0; ) {
      // to[i] is the first cell touched and to[i + 2] is one past the last. With x 5, width 20,
      // offset 0 and cell size 10, that gives first 0 and end 24 / 10 + 1 = 3.
      to[i] = (from[i] - offset[i]) / divisor[i];
      to[i + 2] = ((from[i] + from[i + 2]) - offset[i] - 1) / divisor[i] + 1;
    }
  }

  public static final void divideRect(int[] rect, int x, int y) {
    sizeScratch[0] = x;
    sizeScratch[1] = y;

    divideRect(rect, sizeScratch);
  }

  public static final void divideRect(int[] rect, int[] divisor) {
    for (int i = 2; --i >= 0; ) {
      rect[i] = MathUtil.limit(rect[i], divisor[i]);
      rect[i + 2] = MathUtil.limit(rect[i + 2], divisor[i]);
    }
  }
}
