/**
 * Small 2D point helper.
 */
public final class PointUtil
{
	/**
	 * Copies only indices 0 and 1, so both arrays need at least two elements.
	 */
	public static void copyPoint(int[] dst, int[] src)
	{
		dst[0] = src[0];
		dst[1] = src[1];
	}
}
