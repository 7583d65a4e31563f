/**
 * Float counterparts of the MathUtil2 helpers.
 */
public final class MathUtil
{
  public static final float min(float a, float b)
  {
    return a < b ? a : b;
  }

  /**
   * Clamps to [min, max]; max wins when min exceeds it.
   */
  public static final float clamp(float x, float min, float max)
  {
    return x > max ? max : x < min ? min : x;
  }

  /**
   * Clamps to [0, max].
   */
  public static final float clamp(float x, float max)
  {
    return clamp(x, 0F, max);
  }
}
