/**
 * Float helpers: a remainder kept in [0, divisor) for a positive divisor, and an atan2 that
 * answers the axis cases exactly and otherwise places a polynomial approximation in the right
 * quadrant.
 */
public final class FloatMath {
    public static final float modPositive(float value, float divisor) {
        // For example, -7 % 3 is -1, and adding 3 gives 2.
        value %= divisor;
        if(value < 0f) {
            value += divisor;
        }

        return value;
    }

    public static float atan2(float y, float x) {
        if(y == 0f) {
            if(x >= 0f) {
                return 0f;
            }

            if(x < 0f) {
                return 3.1415927f;
            }
        }
        else if(x == 0f) {
            if(y > 0f) {
                return 1.5707964f;
            }

            return -1.5707964f;
        }

        // |y/x| is the tangent of the angle to the x axis, in the range 0 to π/2.
        float value = (float)Math.abs(y / x);
        // Sine of the angle, then a polynomial arcsine approximation.
        value /= ((float)Math.sqrt(value * value + 1f));
        value = 1.5707964f - ((float)Math.sqrt(1f - value)) * (1.5707288f + value * (-0.2121144f + value * (0.074261f + value * -0.0187293f)));
        // For x > 0 the reference angle keeps the sign of y; for x < 0 it is mirrored about π or
        // -π.
        if(x > 0f) {
            if(y > 0f) {
                return value;
            }

            return -value;
        }

        if(y > 0f) {
            return 3.1415927f - value;
        }

        return value - 3.1415927f;
    }
}
