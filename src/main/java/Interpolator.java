/**
 * Helpers that move values toward targets.
 */
public final class Interpolator {
	/** Moves each element of a toward b by a fixed-point fraction (8192 = 1) of speed plus damp over the largest gap. */
	public static final void moveIntsToward(int[] a, int[] b, int speed, int damp) {
		int n = a.length;
		int big = 0;
		int i;
		for (i = 0; i < n; i++) {
			int d = b[i] - a[i];
			if (d < 0) d = -d;
			if (d > big) big = d;
		}
		// Once the step reaches 8192, a is copied from b rather than stepped, so it never
		// overshoots.
		int f = speed + FixedPoint.divide(damp, big);

		if (f >= 8192) {
			for (i = 0; i < n; i++) a[i] = b[i];
		} else {
			for (i = 0; i < n; i++) a[i] += FixedPoint.multiply(f, b[i] - a[i]);
		}
	}
	
	/** Float form of {@link #moveIntsToward}; the fraction is speed plus the reciprocal of the largest gap. */
	public static void moveFloatsToward(float[] a, float[] b, float speed, float damp) {
		int n = a.length;
		float big = 0;
		int i;
		for (i = 0; i < n; i++) {
			float d = b[i] - a[i];
			if (d < 0) d = -d;
			if (d > big) big = d;
		}
		// When all gaps are zero, 1f/big is infinity, so the copy branch runs.
		float f = speed + 1f / big;
		
		if (f >= 1f) {
			for (i = 0; i < n; i++) a[i] = b[i];
		} else {
			for (i = 0; i < n; i++) a[i] += f * (b[i] - a[i]);
		}
	}

	/** Moves a toward b by rate times the gap plus floor, without overshooting b. */
	public final static float smoothApproach(float a, float b, float rate, float floor) {
		float sgn = MathUtil2.sign(b - a);
		float step = rate * (sgn * (b - a)) + floor;

		// When the step reaches the remaining gap, b is returned, so a never passes b.
		if (step >= sgn * (b - a)) return b;

		return a + sgn * step;
	}
}
