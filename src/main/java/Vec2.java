/**
 * Static helpers for 2D vectors held in float arrays of at least two entries. Each method either
 * changes its first argument in place or returns a scalar, so callers reuse arrays instead of
 * allocating new ones.
 */
public final class Vec2
{
    public static void setZero(final float[] array) {
        array[0] = 0.0f;
        array[1] = 0.0f;
    }
    
    /**
     * Same effect as setZero.
     */
    public static void clear(final float[] array) {
        array[0] = 0.0f;
        array[1] = 0.0f;
    }
    
    public static void add(final float[] array, final float[] array2) {
        array[0] += array2[0];
        array[1] += array2[1];
    }
    
    /**
     * Adds array2 times n into array: (1, 2) plus (3, 4) at 0.5 gives (2.5, 4).
     */
    public static void addScaled(final float[] array, final float[] array2, final float n) {
        array[0] += array2[0] * n;
        array[1] += array2[1] * n;
    }
    
    public static void subtract(final float[] array, final float[] array2) {
        array[0] -= array2[0];
        array[1] -= array2[1];
    }
    
    public static void scale(final float[] array, final float n) {
        array[0] *= n;
        array[1] *= n;
    }
    
    /**
     * Divides both components; an n of 0 gives infinities or NaN under float rules.
     */
    public static void divide(final float[] array, final float n) {
        array[0] /= n;
        array[1] /= n;
    }
    
    /**
     * Writes array2 - array3 into array. Each component depends only on its own index, so array
     * may be one of the inputs.
     */
    public static void difference(final float[] array, final float[] array2, final float[] array3) {
        array[0] = array2[0] - array3[0];
        array[1] = array2[1] - array3[1];
    }
    
    public static void scaleTo(final float[] array, final float[] array2, final float n) {
        array[0] = array2[0] * n;
        array[1] = array2[1] * n;
    }
    
    public static float dot(final float[] array, final float[] array2) {
        return array[0] * array2[0] + array[1] * array2[1];
    }
    
    public static float lengthSquared(final float[] array) {
        return array[0] * array[0] + array[1] * array[1];
    }
    
    public static float length(final float[] array) {
        return (float)Math.sqrt(array[0] * array[0] + array[1] * array[1]);
    }
    
    /**
     * The squared distance skips the square root: (0, 0) to (3, 4) gives 25, and distance returns
     * 5.
     */
    public static float distanceSquared(final float[] array, final float[] array2) {
        final float n;
        final float n2;
        return (n = array[0] - array2[0]) * n + (n2 = array[1] - array2[1]) * n2;
    }
    
    public static float distance(final float[] array, final float[] array2) {
        return (float)Math.sqrt(distanceSquared(array, array2));
    }
    
    public static void copy(final float[] array, final float[] array2) {
        array[0] = array2[0];
        array[1] = array2[1];
    }
    
    public static void set(final float[] array, final float n, final float n2) {
        array[0] = n;
        array[1] = n2;
    }
}
