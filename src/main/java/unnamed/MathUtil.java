package unnamed;

/**
 * Integer helpers; the float functions live in FloatMath.
 */
public class MathUtil {

    public static int abs(int a) {
        return a < 0 ? -a : a;
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : v > hi ? hi : v;
    }

    /**
     * Clamps v to 0..max.
     */
    public static int limit(int v, int max) {
        return clamp(v, 0, max);
    }

    /**
     * Rounds toward negative infinity: divide(-1, 400) is -1.
     */
    public static int divide(int a, int b) {
        int q = a / b;
        return (a % b != 0 && (a < 0) != (b < 0)) ? q - 1 : q;
    }

    /**
     * Remainder with the sign of b: wrap(-1, 6) is 5.
     */
    public static int wrap(int a, int b) {
        int r = a % b;
        return r != 0 && (r < 0) != (b < 0) ? r + b : r;
    }

    public static int gcd(int a, int b) {
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return abs(a);
    }

    /**
     * Integer square root, rounded down.
     */
    public static int sqrt(int x) {
        int r = (int) Math.sqrt(x);
        while (r * r > x) r--;
        while ((r + 1) * (r + 1) <= x) r++;
        return r;
    }

    /**
     * Squared length of (dx, dy).
     */
    public static int distance(int dx, int dy) {
        return dx * dx + dy * dy;
    }

    /**
     * Sine of q quarter turns: 0, 1, 0, -1.
     */
    public static float fixedSin(int q) {
        return (q & 1) == 0 ? 0 : 1 - (q & 2);
    }

    public static float fixedCos(int q) {
        return fixedSin(q + 1);
    }

    /**
     * Inclusive of both ends; an empty range (hi = lo - 1) gives lo.
     */
    public static int randomInRange(int lo, int hi) {
        return lo + (int) (FloatMath.nextRandom() * (hi - lo + 1));
    }
}
