/*
 * Two-component int vector helpers that update v in place through FixedMath.mul, plus a
 * component-wise equality test.
 */
package unnamed;

public class Vec2Fixed {
    
    public static boolean isEqual(int[] a, int[] b) {
        return a[0] == b[0] && a[1] == b[1];
    }
    
    public static void addScaled(int[] v, int[] o, int s) {
        v[0] += FixedMath.mul(o[0], s);
        v[1] += FixedMath.mul(o[1], s);
    }

    public static void scale(int[] v, int s) {
        v[0] = FixedMath.mul(v[0], s);
        v[1] = FixedMath.mul(v[1], s);
    }

}
