/*
 * In-place helpers for three-component float vectors, each changing only its first argument.
 */
package unnamed;

public class Vec3Math {
    
    // v = 0
    public static void setZero(float[] v) {
        v[0] = 0;
        v[1] = 0;
        v[2] = 0;
    }

    // v += o
    public static void add(float[] v, float[] o) {
        v[0] += o[0];
        v[1] += o[1];
        v[2] += o[2];
    }

    // v *= s
    public static void scale(float[] v, float s) {
        v[0] *= s;
        v[1] *= s;
        v[2] *= s;
    }

    /**
     * Sets v to o's three components; v and o may be the same array.
     */
    public static void copy(float[] v, float[] o) {
        v[0] = o[0];
        v[1] = o[1];
        v[2] = o[2];
    }

}
