public final class FloatUtil
{
  /**
   * Clamps a fraction to [0, 1].
   */
  public static final float clamp(float x)
  {
    return MathUtil.clamp(x, 1F);
  }
}
