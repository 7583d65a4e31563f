package unnamed;

/**
 * Fixed-point helpers with 13 fractional bits; 1.0 is 8192.
 */
public class FixedPoint {

    public static int fromInt(int value) {
        return value < 0 ? -(-value << 13) : value << 13;
    }

    /**
     * Truncates toward zero.
     */
    public static int toInt(int value) {
        return value < 0 ? -(-value >> 13) : value >> 13;
    }

    public static int multiply(int a, int b) {
        return (int) ((long) a * b >> 13);
    }

    /**
     * Division by zero saturates by the sign of a.
     */
    public static int divide(int a, int b) {
        if (b == 0) {
            return a < 0 ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        }
        return (int) (((long) a << 13) / b);
    }

    /**
     * Newton iteration, eight steps from (x + 1.0) / 2.
     */
    public static int sqrt(int x) {
        int y = (x + 8192) >> 1;
        for (int i = 0; i < 8; i++) {
            y = (y + divide(x, y)) >> 1;
        }
        return y;
    }
}
