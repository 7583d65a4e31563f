/*
 * Float helpers, mostly thin wrappers over java.lang.Math, plus inverse-trig approximations: atan2
 * reduces its input to atan of a non-negative ratio, atan turns that into an acos argument, and
 * acos evaluates a square root times a cubic.
 */
package unnamed;

public class FloatMath {

	public static final float abs(float a) {
		return a > 0 ? a : -a;
	}

	public static final float sign(float a) {
		return a > 0 ? 1 : a < 0 ? -1 : 0;
	}

	/**
	 * Halves round upward: 2.5 gives 3, and -2.5 gives -2.
	 */
	public static final float round(float x) {
		return (float) Math.floor(x + .5f);
	}

	public static final float floor(float x) {
		return (float) Math.floor(x);
	}

	/**
	 * A negative remainder is shifted up by b, so mod(-1, 3) gives 2.
	 */
	public static final float mod(float a, float b) {
		float c = a % b;
		return c < 0 ? c + b : c;
	}

	public static final float min(float a, float b) {
		return Math.min(a, b);
	}

	public static final float max(float a, float b) {
		return Math.max(a, b);
	}

	public static final float clamp(float x, float min, float max) {
		if (x > max) {
			return max;
		}
		if (x < min) {
			return min;
		}
		return x;
	}

	public static final float clampZeroMax(float x, float max) {
		if (x > max) {
			return max;
		}
		if (x < 0) {
			return 0;
		}
		return x;
	}

	public static final float sqrt(float x) {
		return (float) Math.sqrt(x);
	}

	public static final float magnitude(float dx, float dy) {
		return sqrt(dx * dx + dy * dy);
	}

	public static final float toRadians(float degrees) {
		return degrees * 0.0174533f;
	}

	public static final float toDegrees(float radians) {
		return radians * (float) (180 / Math.PI);
	}

	public static final float sin(float angle) {
		return (float) Math.sin(angle);
	}

	public static final float cos(float angle) {
		return (float) Math.cos(angle);
	}

	// -------------------------------------------------------------------
	// acos approximation (square root times a polynomial)
	// -------------------------------------------------------------------

	public static final float acos(float x) {
		// At x = 1 the root is zero, so the result is exactly pi/2.
		final float half_pi = 1.5707963267948966f; // pi / 2

		float sqrtVal = sqrt(1 - x);

		float poly = 1.5707288f + x * (-0.2121144f + x * (0.074261f + x * -0.0187293f));

		return half_pi - sqrtVal * poly;
	}

	// -------------------------------------------------------------------
	// atan approximation using acos
	// -------------------------------------------------------------------

	public static final float atan(float x) {
		// For x = 1 the argument is about 0.7071 and the result about 0.7854, near pi/4.
		return acos(x / sqrt(x * x + 1));
	}

	// -------------------------------------------------------------------
	// atan2 approximation using atan
	// -------------------------------------------------------------------

	public static final float atan2(float x, float y) {
		final float pi = (float) Math.PI;
		final float half_pi = 1.5707963267948966f;

		// x = 0 gives 0 or pi by the sign of y; y = 0 gives plus or minus pi/2, which also keeps x
		// / y below from dividing by zero.
		if (x == 0) {
			if (y >= 0)
				return 0;
			if (y < 0)
				return pi;
		} else if (y == 0) {
			return x > 0 ? half_pi : -half_pi;
		}

		// The signs pick the quadrant: x = 1, y = -1 gives pi - pi/4 = 3pi/4.
		float at = atan(abs(x / y));

		if (y > 0) {
			return x > 0 ? at : -at;
		} else {
			return x > 0 ? pi - at : at - pi;
		}
	}

	public static final float intToFloat(int i) {
		return (float)i;
	}

	public static final int roundToInt(float f) {
		return (int) Math.floor(f + .5f);
	}

	public static final int floorToInt(float f) {
		return (int) Math.floor(f);
	}

	/**
	 * Value in [0, 1) from the shared GameUtils.rnd.
	 */
	public static final float nextRandom() {
		return GameUtils.rnd.nextFloat();
	}
}
