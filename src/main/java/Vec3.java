/**
 * Static in-place helpers for 3D vectors held in float arrays of at least three entries; each one
 * changes its first argument.
 */
public final class Vec3
{
    public static void setZero(final float[] array) {
        array[0] = 0.0f;
        array[1] = 0.0f;
        array[2] = 0.0f;
    }
    
    public static void add(final float[] array, final float[] array2) {
        array[0] += array2[0];
        array[1] += array2[1];
        array[2] += array2[2];
    }
    
    public static void scale(final float[] array, final float n) {
        array[0] *= n;
        array[1] *= n;
        array[2] *= n;
    }
    
    /**
     * Copies array2 into array; the first argument is the destination.
     */
    public static void copy(final float[] array, final float[] array2) {
        array[0] = array2[0];
        array[1] = array2[1];
        array[2] = array2[2];
    }
}
