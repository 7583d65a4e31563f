/**
 * Keeps a stack of up to eight 2x3 affine matrices, stored row-major as a, b, tx, c, d, ty, and
 * fills triangles through the top one. resetStack must run first because the arrays start zeroed.
 * pushMatrix copies the top into the next slot, so later translate, rotate and scale calls can be
 * undone with popMatrix.
 */
public final class MatrixStack
{
	private static float[] scratchA = new float[2];
	private static float[] scratchB = new float[2];
	private static float[] scratchC = new float[2];
	private static float[][] matrixStack = new float[8][6];
	private static int stackTop;

	public static void resetStack()
	{
		stackTop = 0;
		float[] matrix = matrixStack[stackTop];
		matrix[0] = 1.0F;
		matrix[1] = 0.0F;
		matrix[2] = 0.0F;
		matrix[3] = 0.0F;
		matrix[4] = 1.0F;
		matrix[5] = 0.0F;
	}

	public static void pushMatrix()
	{
		Platform.copyArray(matrixStack[stackTop], 0, matrixStack[stackTop + 1], 0, 6);
		++stackTop;
	}

	public static void popMatrix()
	{
		--stackTop;
	}

	public static void translate(float[] point)
	{
		translate(point[0], point[1]);
	}

	/**
	 * The offset is in the current local frame: it passes through the linear part before being
	 * added to tx and ty.
	 */
	public static void translate(float x, float y)
	{
		float[] matrix = matrixStack[stackTop];
		matrix[2] += x * matrix[0] + y * matrix[1];
		matrix[5] += x * matrix[3] + y * matrix[4];
	}

	/**
	 * Multiplies the top on the right by a rotation, so only the linear columns change and the
	 * translation stays put.
	 */
	public static void rotate(float angle)
	{
		float[] top = matrixStack[stackTop];
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		float m0 = cos * top[0] + sin * top[1];
		float m1 = -sin * top[0] + cos * top[1];
		float m3 = cos * top[3] + sin * top[4];
		float m4 = -sin * top[3] + cos * top[4];
		top[0] = m0;
		top[1] = m1;
		top[3] = m3;
		top[4] = m4;
	}

	public static void scale(float x, float y)
	{
		float[] top = matrixStack[stackTop];
		top[0] *= x;
		top[1] *= y;
		top[3] *= x;
		top[4] *= y;
	}

	private static void transformPoint(float[] out, float x, float y)
	{
		float[] top = matrixStack[stackTop];
		out[0] = top[0] * x + top[1] * y + top[2];
		out[1] = top[3] * x + top[4] * y + top[5];
	}

	/**
	 * Each entry holds one triangle as three x, y pairs; corners are transformed and truncated to
	 * int before filling.
	 */
	public static void drawPolygon(float[][] vertices)
	{
		for (int i = vertices.length; --i >= 0;)
		{
			float[] vertex = vertices[i];
			transformPoint(scratchA, vertex[0], vertex[1]);
			transformPoint(scratchB, vertex[2], vertex[3]);
			transformPoint(scratchC, vertex[4], vertex[5]);
			Gfx.fillTriangle((int) scratchA[0], (int) scratchA[1], (int) scratchB[0], (int) scratchB[1], (int) scratchC[0], (int) scratchC[1]);
		}
	}
}
