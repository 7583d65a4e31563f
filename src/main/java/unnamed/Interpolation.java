/*
 * Moves cur a fraction factor of the way to target, at least min_diff, never overshooting; e.g.
 * cur 9.5, target 10, factor 0.1, min_diff 2 steps by 2 and clamps to 10.
 */
package unnamed;

public class Interpolation {

    public static float approach(float cur, float target, float factor, float min_diff) {
        if (cur == target)
            return cur;
        float v = (target - cur) * factor;
        if (FloatMath.abs(v) < min_diff) {
            v = v < 0.0f ? -min_diff : min_diff;
        }
        float nv = cur + v;
        if (v < 0.0f && nv < target) {
            nv = target;
        } else if (v > 0.0f && nv > target) {
            nv = target;
        }
        return nv;
    }

}
