/**
 * Table of direction pairs and a helper that maps directions to circle slots.
 */
public final class CircleAngles {
    public static float[] circleTable;

    /** Copies a random pair of the first 100 table pairs into {@code out[0..1]}. */
    public static void pickCirclePoint(float[] out) {
        // The pair index is doubled, so circleTable needs at least 200 floats.
        int i = Platform.nextRandom(100) << 1;
        out[0] = circleTable[i];
        out[1] = circleTable[i + 1];
    }

    /** Maps a 2D direction to a slot on an N-position circle; rounds to the nearest slot unless {@code biased}. */
    public static int angleToIndex(float[] dir, int positions, boolean biased) {
        // Adding positions keeps the value positive so the cast floors; mod wraps it. With 16
        // positions, direction (1,0) gives 4 + 16 + 0.5 = 20.5, so slot 4.
        return MathUtil2.mod((int) (positions * FloatMath.atan2(dir[0], -dir[1]) / 6.2831855f + positions + (biased ? 0f : 0.5f)), positions);
    }
}
