/*
 * Packed ARGB helpers. They replace or scale the alpha byte across pixel arrays, test whether any
 * pixel is not fully opaque, and blend one colour over another.
 */
package unnamed;

public class ColorOps {
	public static void fillAlpha(int[] src, int[] dst, int count, int alpha) {
		int alphaBits = alpha << 24;
		while (--count >= 0)
			dst[count] = 0xFFFFFF & src[count] | alphaBits;
	}

	public static void multiplyAlpha(int[] src, int[] dst, int count,
			int alpha) {
		// The alpha byte is shifted down to a<<8, then multiplied by (alpha+1)<<8, and only the
		// top byte is kept, giving a*(alpha+1)>>8; for example, a=255 and alpha=127 yields 127.
		int factor = (alpha + 1) << 8;
		while (--count >= 0) {
			int pixel = src[count];
			dst[count] = pixel & 0xFFFFFF | (
				(pixel & ~0xFFFFFF) >>> 16) * factor & ~0xFFFFFF;
		}
	}

	public static boolean hasTranslucent(int[] pixels) {
		int length = pixels.length;
		while (--length >= 0)
			if ((pixels[length] & ~0xFFFFFF) != -16777216)
				return true;
		return false;
	}

	public static int blendColor(int dst, int src) {
		int srcAlpha = src >>> 24;
		if (srcAlpha == 0)
			return dst;

		int dstAlpha = dst >>> 24;
		if (srcAlpha == 255 || dstAlpha == 0)
			return src;

		// totalAlpha is the result alpha times 256; for example, sa=128 and da=255 give 65408,
		// which becomes 255 once bits 8 to 15 are kept.
		int totalAlpha = (srcAlpha << 8) + (256 - srcAlpha) * dstAlpha;
		int srcWeight = (srcAlpha << 16) / totalAlpha;
		int dstWeight = 256 - srcWeight;

		// Red and blue are blended in a single multiply because eight spare bits separate them,
		// green is blended on its own, and >>>8 divides out the 256-based weights.
		return totalAlpha << 16 & ~0xFFFFFF | ((src & 0xFF00FF) * srcWeight + (
			dst & 0xFF00FF) * dstWeight & ~0xFF00FF | (src & 0xFF00) * srcWeight
				+ (dst & 0xFF00) * dstWeight & 0xFF0000) >>> 8;
	}
}
