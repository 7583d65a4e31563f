/*
 * Turns accelerometer readings into a tilt angle in degrees, or -999 when both axes are below
 * threshold; setRegion and reset do nothing.
 */
package unnamed;

public class TiltInput implements Skin {

    public static void setRegion(int x, int y, int width, int height) {
    }

    public static void reset() {
    }

    public static float readTiltAngle() {
        float threshold = 4.0f;
        float toX = 0.0f;
        float toY = 0.0f;

        toX = -AccelInput.getAccel(0) / 20;
        // Y is offset by 650 and floored at -1000 before scaling, e.g. 750 gives 5.
        toY = Math.max(AccelInput.getAccel(1) - 650, -1000.0f) / 20.0f;
        if ((toX != 0 || toY != 0) &&
                (FloatMath.abs(toX) >= threshold ||
                        FloatMath.abs(toY) >= threshold)) {
            return Geometry2.normalizeAngle(FloatMath.toDegrees(
                    FloatMath.atan2(toY, toX)));
        }
        return -999;
    }

}
