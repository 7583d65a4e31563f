package unnamed;

/**
 * Fixed-point arithmetic helpers.
 */
public class FixedMath {

	// ================= Core arithmetic =================

	/**
	 * Fixed-point multiplication via a 64-bit intermediate.
	 */
	public static final int mul(int a, int b) {
		// The 64-bit product keeps the 16.16 multiply from overflowing before the shift. For
		// example, 0x18000 * 0x20000 gives 0x30000 (1.5 * 2 = 3).
		return (int) ((((long) a * (long) b) >> 16));
	}

	/**
	 * Fixed-point division. Guards against overflow of the pre-shift so
	 * common-case dividends stay in int.
	 */
	public static final int div(int a, int b) {
		if (b == 0) {
			// Division by zero saturates to the int limit matching the dividend's sign.
			return (a >= 0) ? Integer.MAX_VALUE : Integer.MIN_VALUE;
		}
		int result;
		// overflow check, prevent overflow if dividend is bigger than 16 bit, do a long calculation then
		if (a < 0x8000 && a > -0x8000) {
			result = (a << 16) / b;
		} else {
			result = (int) (((long) a << 16) / b);
		}
		return result;
	}

	/**
	 * Delegates to {@link MathUtil#wrap}.
	 */
	public static int remainder(int a, int b) {
		return MathUtil.wrap(a, b);
	}

	// ================= Conversion =================

	public static final int fromInt(int integer) {
		return integer << 16;
	}

	public static int toInt(int toConvert) {
		// Rounds to nearest with halves away from zero: 0x8000 gives 1 and -0x8000 gives -1.
		return (toConvert + (1 << 15) - (toConvert < 0 ? 1 : 0)) >> 16;
	}
}
