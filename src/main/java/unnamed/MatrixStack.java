package unnamed;

/**
 * Stack of 2D affine matrices, reset when the transform state is entered.
 */
public class MatrixStack {

	private static int count;
	/**
	 * Holds 96 slots, but begin only ever allocates slot 0, lazily, and reuses it.
	 */
	private static AffineMatrix[] stack = new AffineMatrix[3 * 32];
	private static AffineMatrix current;
	private static int depth;
	private static int index;
	private static int[] scratch = new int[2];

	public static void init() {
	}

	public static void begin() {
		GraphicsContext.releaseTarget(2);
		count = 0;
		depth = 0;
		if (stack[0] == null) {
			stack[0] = new AffineMatrix();
		}
		current = stack[0];
		current.setIdentity();
		// index starts at -1 on every begin.
		index = -1;
		ArrayUtil.fillArray(scratch, 0);
	}
}
