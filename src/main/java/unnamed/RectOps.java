package unnamed;

/**
 * Rectangle geometry operations for hit-testing, intersection, offset, and distance.
 */
public class RectOps {

	/**
	 * Expands a rectangle uniformly in all directions by expand pixels.
	 *
	 * @param rect   int[4] = {x, y, w, h}
	 * @param expand padding
	 */
	public static void inflateRect(int[] rect, int expand) {
		rect[0] -= expand;
		rect[1] -= expand;
		// Width and height grow by twice expand, because both sides move. Example: {10,10,20,20}
		// with 2 gives {8,8,24,24}.
		rect[2] += (expand << 1);
		rect[3] += (expand << 1);
	}

	/**
	 * Returns true if (x,y) lies inside rect (x, y, w, h).
	 */
	public static boolean rectContainsPoint(int[] rect, int x, int y) {
		// Half-open: the right and bottom edges are outside.
		return x >= rect[0] && y >= rect[1] && x < rect[0] + rect[2]
				&& y < rect[1] + rect[3];
	}

	/**
	 * Returns true if (x,y) lies inside rect expanded by margin on all sides.
	 */
	public static boolean rectContainsPointMargin(int[] rect, int x, int y,
			int margin) {
		return x >= rect[0] - margin && y >= rect[1] - margin && x < rect[0]
				+ rect[2] + margin && y < rect[1] + rect[3] + margin;
	}

	/**
	 * Returns true if rectA and rectB overlap on both axes.
	 */
	public static boolean rectsIntersect(int[] rectA, int[] rectB) {
		for (int i = 0; i < 2; i++) {
			// Rectangles whose edges only touch do not intersect.
			if (rectA[i] + rectA[i + 2] <= rectB[i]
					|| rectA[i] >= rectB[i] + rectB[i + 2])
				return false;
		}
		return true;
	}

	/**
	 * Returns the signed distance between the centers of rectB and rectA along axis
	 * (0 = x, 1 = y): center(B) - center(A).
	 */
	public static int centerOffset(int[] rectA, int[] rectB, int axis) {
		// The size difference is halved with integer division. Example: A x=0 w=10 and B x=20 w=4
		// gives 20 + (-6)/2 = 17.
		return rectB[axis] - rectA[axis] + (rectB[axis + 2]
				- rectA[axis + 2]) / 2;
	}

	/**
	 * Returns the gap between rectA and rectB along axis (0 = x, 1 = y).
	 * Positive value means they are separated; negative means they overlap.
	 */
	public static int separationDistance(int[] rectA, int[] rectB, int axis) {
		int best = Integer.MIN_VALUE;

		int candidate;
		// Whichever rectangle's truncated centre comes first sets the gap from its far edge to the
		// other's near edge. Example: A x=0 w=10 and B x=15 w=5 gives 5.
		if (rectA[axis] + rectA[axis + 2] / 2 < rectB[axis] + rectB[axis + 2]
				/ 2)
			candidate = rectB[axis] - rectA[axis] - rectA[axis + 2];
		else
			candidate = rectA[axis] - rectB[axis] - rectB[axis + 2];

		if (candidate > best)
			best = candidate;
		return best;
	}
}
