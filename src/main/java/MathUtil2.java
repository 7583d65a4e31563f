/**
 * Integer helpers: min, max, abs, sign, a modulo with results from 0 to m - 1 for positive m,
 * clamping, rounding and four-way direction deltas.
 */
public final class MathUtil2
{
  private static final int[] directionDeltas = new int[] { 0, 1, 0, -1 };

  public static final int min(int a, int b)
  {
    if (a < b) return a; else return b;
  }

  public static final int max(int a, int b)
  {
    if (a > b) return a; else return b;
  }

  public static final int abs(int i)
  {
    if (i < 0)
      return -i;
    else
      return i;
  }

  public static final int sign(float f)
  {
    if (f == 0) return 0;
    if (f < 0) return -1;
    return 1;
  }

  public static final int mod(int n, int m)
  {
    int r = n % m;
    // mod(-1, 6) is 5, so stepping back from direction 0 wraps to 5.
    if (r < 0) return r + m;
    return r;
  }

  public static final int clamp(int n, int x)
  {
    if (n < 0) return 0;
    if (n > x) return x;
    return n;
  }

  public static final int clampZeroTo300(int n)
  {
    if (n < 0) return 0;
    if (n > 300) return 300;
    return n;
  }

  public static int roundToInt(float x)
  {
    // 2.5 rounds to 3 and -2.5 to -3.
    return (int)(x < 0 ? x - 0.5f : x + 0.5f);
  }

  // floor division by 400
  public static int cellIndex400(int pos)
  {
    // -1 becomes -400, giving -1; -400 becomes -799, still -1.
    if (pos < 0) pos = pos - 400 + 1;
    return pos / 400;
  }

  public static int dirX(int direction)
  {
    // Directions 0 to 3 give (0, 1), (1, 0), (0, -1), (-1, 0); & 3 wraps any other value,
    // negatives included.
    return directionDeltas[direction & 3];
  }

  public static int dirY(int direction)
  {
    return directionDeltas[(direction + 1) & 3];
  }
}
