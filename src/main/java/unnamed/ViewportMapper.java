/*
 * Places a rectangle in an area using 13-bit factors, where 8192 is the far edge.
 */
package unnamed;

public class ViewportMapper {

	public static void computeOffset(int[] rect, int areaW, int areaH,
			int scaleX, int scaleY) {
		rect[0] = (areaW - rect[2]) * scaleX >> 13;
		rect[1] = (areaH - rect[3]) * scaleY >> 13;
	}
}
