/**
 * Garden drag and fling. state is 0 after a press, 1 while dragging and 2 once flung; moves are
 * ignored in 2 until the next press. Pointer codes: 32 press, 35 move, 33 release.
 */
public final class GestureTracker {
    public static Entity marker;
    public static int state;
    private static long pressTime;
    public static long lastTime;
    private static float[] start = new float[2];
    private static float[] current = new float[2];
    private static float[] dir = new float[2];

    public static void reset() {
        pressTime = 0;
        lastTime = 0;
    }

    // A drag held for 150 ms or more flings without waiting for release.
    public static void update() {
        if (state == 1 && pressTime > 0 && Platform.currentTimeMillis() - pressTime >= 150) {
            fling();
        }
    }

    public static void onInput(int type, int x, int y) {
        if (type == 32) {
            start[0] = x;
            start[1] = y;
            pressTime = 0;
            lastTime = 0;
            marker = null;
            state = 0;
        } else if (type == 35 && state != 2) {
            current[0] = x;
            current[1] = y;
            if (state == 0) {
                // Dragging starts after 8 px; the start point moves there, so the fling vector
                // excludes that slack.
                if (Vec2.distanceSquared(start, current) >= 64) {
                    pressTime = Platform.currentTimeMillis();
                    Vec2.copy(start, current);
                    state = 1;
                }
            } else if (state == 1) {
                lastTime = Platform.currentTimeMillis();
            }
            if (marker == null) {
                marker = Combat.findNearest(x, y + 23, 52.8f, true);
            }
        } else if (type == 33 && state != 2 && pressTime > 0) {
            fling();
        }
    }

    // The state ends at 2 even when nothing was dragged or the power was zero.
    private static void fling() {
        if (marker != null && lastTime - pressTime > 0) {
            float power = computeSpeedFactor(dir);
            if (power > 0) {
                FlockBehavior.applyForce(marker, power, dir, 1);
            } else {
                lastTime = 0;
            }
        }
        state = 2;
    }

    /**
     * Fills dirOut with the unit vector from the current point back to the start, so the fling goes
     * opposite to the drag, and returns the power (0 when there is no drag).
     */
    public static float computeSpeedFactor(float[] dirOut) {
        int duration = (int) (lastTime - pressTime);
        if (duration <= 0) {
            return 0;
        }
        Vec2.difference(dirOut, start, current);
        float norm = Vec2.length(dirOut);
        if (norm == 0) {
            return 0;
        }
        Vec2.divide(dirOut, norm);
        // The power curve is blended by how long the drag took.
        float weight = duration / 150f;
        float inverse = 1 - weight;
        float powerMax = 2.6f * inverse + 3f * weight;
        float powerMin = 1f * inverse + 1f * weight;
        float kSteps = 200f * inverse + 213f * weight;
        float kMin = 21f * inverse + 45f * weight;
        if (norm < kMin) {
            return powerMin;
        }
        if (norm >= kSteps) {
            return powerMax;
        }
        norm = (norm - kMin) / (kSteps - kMin);
        return powerMin * (1 - norm) + powerMax * norm;
    }
}
