/*
 * Builds 100 unit vectors spaced evenly around the circle, each angle moved at random by up to
 * 0.0209 radians either way, so randomDirection picks one by table lookup. initTable must run
 * first. The quantize methods map a vector back to one of count sectors.
 */
package unnamed;

public class DirectionTable {
    public static float[] directionTable;

    public static void initTable() {
        float step = 0.020943953f;
        directionTable = new float[200];
        int idx = 0;
        for (int i = 0; i < 100; ++i) {
            float angle = 6.2831855f * i / 100.0f - step + FloatMath.nextRandom() * 2.0f * step;
            DirectionTable.directionTable[idx++] = FloatMath.cos(angle);
            DirectionTable.directionTable[idx++] = FloatMath.sin(angle);
        }
    }

    public static void randomDirection(float[] out) {
        int i = GameUtils.randomInt(100) << 1;
        out[0] = DirectionTable.directionTable[i];
        out[1] = DirectionTable.directionTable[i + 1];
    }

    public static int quantizeAngle(float[] vec, int count) {
        float angle = FloatMath.atan2(-vec[1], vec[0]);
        // Adding count keeps negative angles positive before truncation, and the 0.5 rounds to the
        // nearest sector.
        return MathUtil.wrap((int)(angle * count / 6.2831855f + count + 0.5f), count);
    }

    public static int quantizeAngleSigned(float[] vec, int count, boolean signed) {
        float angle = FloatMath.atan2(vec[0], -vec[1]);
        // Here the angle is zero for (0, -1); signed truncates instead of rounding.
        return MathUtil.wrap((int)(angle * count / 6.2831855f + count + (signed ? 0.0f : 0.5f)), count);
    }
}
