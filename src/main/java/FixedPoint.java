// Fixed-point helpers with 13 fractional bits.
public abstract class FixedPoint
{
  static
  {
    int[] table = {5461, 3276, 2340, 1820, 1489, 1254, 1212};
    int[] coefficients = {1365, -23, 0};
  }

  public static final int fromInt(int value)
  {
    // Negates before shifting so negative values scale by magnitude; 3 becomes 24576.
    if (value < 0)
      return -(-value << 13);
    else
      return value << 13;
  }

  public static final int toInt(int value)
  {
    // Shifting the magnitude truncates toward zero: -1.5 (-12288) gives -1 rather than -2.
    if (value < 0)
      return -(-value >> 13);
    else
      return value >> 13;
  }

  public static final int multiply(int a, int b)
  {
    // The long product avoids overflow; 1.5 times 2.0 is 12288 * 16384 >> 13 = 24576, which is
    // 3.0.
    return (int)((long)a * (long)b >> 13);
  }

  public static final int divide(int a, int b)
  {
    // Division by zero saturates to the extreme matching a's sign.
    if (b == 0)
    {
      if (a < 0)
        return Integer.MIN_VALUE;
      else
        return Integer.MAX_VALUE;
    }

    // small values fit into int arithmetic
    if (a >= 0)
    {
      if (a < 0x40000) return (a << 13) / b;
    }
    else
    {
      if (a > -0x40000) return (a << 13) / b;
    }

    return (int)(((long)a << 13) / (long)b);
  }

  // Newton iteration, eight steps
  public static final int sqrt(int x)
  {
    // Starts at (x + 1.0) / 2, which is never below the root for x of zero or more.
    int y = (x + 8192) >> 1;
    y = (y + divide(x, y)) >> 1;
    y = (y + divide(x, y)) >> 1;
    y = (y + divide(x, y)) >> 1;
    y = (y + divide(x, y)) >> 1;
    y = (y + divide(x, y)) >> 1;
    y = (y + divide(x, y)) >> 1;
    y = (y + divide(x, y)) >> 1;
    y = (y + divide(x, y)) >> 1;
    return y;
  }
}
