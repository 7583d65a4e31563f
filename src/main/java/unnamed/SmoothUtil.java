package unnamed;

/**
 * Low-level smoothing and clamping helpers.
 */
public class SmoothUtil {

	// ================= Multi-axis approach =================

	public static final void approachInts(int[] values, int[] targets, int smooth, int deadZone) {
		// All axes move by the same fraction k, taken from the axis farthest from its target, so
		// they arrive together. Once k reaches 8192, every value is copied from its target.
		int n = values.length;
		int worst = 0;
		for (int i = 0; i < n; i++) {
			int diff = MathUtil.abs(targets[i] - values[i]);
			if (diff > worst) {
				worst = diff;
			}
		}
		int k = smooth + FixedPoint.divide(deadZone, worst);
		if (k >= 8192) {
			for (int i = 0; i < n; i++) {
				values[i] = targets[i];
			}
		} else {
			for (int i = 0; i < n; i++) {
				values[i] += FixedPoint.multiply(k, targets[i] - values[i]);
			}
		}
	}

	public static void approachFloats(float[] values, float[] targets, float smooth, float deadZone) {
		int n = values.length;
		float worst = 0;
		for (int i = 0; i < n; i++) {
			float diff = FloatMath.abs(targets[i] - values[i]);
			if (diff > worst) {
				worst = diff;
			}
		}
		// deadZone / worst grows as the largest gap shrinks. For example, smooth 0.25, deadZone 1
		// and worst 8 give k 0.375, while worst 1 gives k 1.25, so the values snap. A zero worst
		// with positive deadZone gives an infinite k and a copy.
		float k = smooth + deadZone / worst;
		if (k >= 1) {
			for (int i = 0; i < n; i++) {
				values[i] = targets[i];
			}
		} else {
			for (int i = 0; i < n; i++) {
				values[i] += k * (targets[i] - values[i]);
			}
		}
	}

	public static final void approachFixed(int[] values, int[] targets, int smooth, int deadZone) {
		int n = values.length;
		int worst = 0;
		for (int i = 0; i < n; i++) {
			int diff = MathUtil.abs(targets[i] - values[i]);
			if (diff > worst) {
				worst = diff;
			}
		}
		// k is 16.16 fixed point, so 0x10000 is one whole remaining distance.
		int k = smooth + FixedMath.div(deadZone, worst);
		if (k >= 0x10000) {
			for (int i = 0; i < n; i++) {
				values[i] = targets[i];
			}
		} else {
			for (int i = 0; i < n; i++) {
				values[i] += FixedMath.mul(k, targets[i] - values[i]);
			}
		}
	}

	/**
	 * Damped approach - creeps toward target with a fractional dead-zone.
	 */
	public static final float dampFloat(float value, float target, float smooth, float deadZone) {
		// The step is smooth times the distance plus a constant deadZone, and it never overshoots.
		// For example, value 0, target 10, smooth 0.5 and deadZone 1 give 6. A zero delta returns
		// target when deadZone is not negative.
		float delta = target - value;
		float sign = FloatMath.sign(delta);
		float mag = sign * delta;
		float k = smooth * mag + deadZone;
		if (k >= mag) {
			return target;
		}
		return value + sign * k;
	}

	// ================= Range resolution =================

	/**
	 * Fits an axis-aligned range, stored as positions followed by sizes,
	 * to a target area and per-axis size limits.
	 *
	 * <ul>
	 *   <li>{@code bounds = null} — each axis is resized to its limit,
	 *       keeping the range's center.</li>
	 *   <li>{@code bounds = int[]} — an axis with zero size is first moved
	 *       to the center of the target; an axis already at or above its
	 *       limit is left alone. The range is then unioned with the target
	 *       widened by {@code margin}. If the union exceeds the limit, the
	 *       range is resized to the limit around its center and shifted
	 *       back inside the union.</li>
	 * </ul>
	 *
	 * @param range      positions followed by sizes — modified in place
	 * @param bounds     target area in the same layout, or {@code null}
	 * @param limits     per-axis maximum size
	 * @param margin     padding added around the target on union
	 */
	public static final void resolveRange(int[] range, int[] bounds, int[] limits, int margin) {
		// range holds all positions and then all sizes, so its length is twice the axis count.
		int axes = range.length >> 1;
		for (int a = 0; a < axes; a++) {
			if (bounds == null) {
				// Set the size to the limit, keeping the original center.
				range[a] += (range[a + axes] - limits[a]) >> 1;
				range[a + axes] = limits[a];
			} else {
				if (range[a + axes] == 0) {
					// Zero size: start from the center of the target.
					range[a] = bounds[a] + (bounds[a + axes] >> 1);
				} else if (range[a + axes] >= limits[a]) {
					// An axis already at or above its limit skips the union entirely.
					continue;
				}
				// Union the range with the target area, then either fit to the
				// limit (by centering) or take the union.
				int x0 = MathUtil.min(range[a], bounds[a] - margin);
				int x1 = MathUtil.max(range[a] + range[a + axes], bounds[a] + bounds[a + axes] + margin);

				int size = x1 - x0;
				if (size > limits[a]) {
					// Centering moves the position by half the shrink. For example, position 10,
					// size 40 and limit 20 give position 20.
					range[a] += (range[a + axes] - limits[a]) >> 1;
					range[a + axes] = limits[a];
					// This pulls the limited range back inside [x0, x1].
					if (x0 > range[a]) {
						range[a] = x0;
					} else if (x1 < range[a] + range[a + axes]) {
						range[a] = x1 - range[a + axes];
					}
				} else {
					range[a] = x0;
					range[a + axes] = size;
				}
			}
		}
	}
}
