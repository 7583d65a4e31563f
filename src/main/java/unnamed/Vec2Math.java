/*
 * In-place helpers for two-component int vectors; each writes into its first argument and returns
 * nothing.
 */
package unnamed;

public class Vec2Math {

    // v = 0
    public static void setZero(int[] v) {
        v[0] = 0;
        v[1] = 0;
    }

    // v += o
    public static void add(int[] v, int[] o) {
        v[0] += o[0];
        v[1] += o[1];
    }

    // v *= s
    public static void scale(int[] v, int s) {
        v[0] *= s;
        v[1] *= s;
    }
    
    // v = a - b
    public static void subtract(int[] v, int[] a, int[] b) {
        v[0] = a[0] - b[0];
        v[1] = a[1] - b[1];
    }

    /**
     * Overwrites both components of v with those of o.
     */
    public static void copy(int[] v, int[] o) {
        v[0] = o[0];
        v[1] = o[1];
    }

}
