package unnamed;

// ============================================================
//                      AffineMatrix
// ============================================================

/**
 * Holds the six coefficients of a 2D affine transform plus a flags word.
 */
public class AffineMatrix {
	/**
	 * Identity puts 1 at indices 0 and 4, so the array reads as two rows of three.
	 */
	public float[] matrix = new float[6];
	public int flags;

	public AffineMatrix() {}

	public void setIdentity() {
		matrix[0] = 1; matrix[1] = 0;
		matrix[2] = 0; matrix[3] = 0;
		matrix[4] = 1; matrix[5] = 0;
		flags = 0;
	}
}
