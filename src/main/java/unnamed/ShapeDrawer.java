package unnamed;

/**
 * Provides primitive shape drawing operations including gradient fills,
 * circle outlines, and run-length encoded mask drawing.
 */
public class ShapeDrawer {

	/**
	 * Fills a rectangular column by interpolating color between two endpoint
	 * colors at 4-pixel vertical intervals.
	 * @param startColor - ARGB color at the top of the range
	 * @param endColor - ARGB color at the bottom of the range
	 * @param x - column x coordinate
	 * @param y - top y coordinate
	 * @param width - fill width
	 * @param length - total fill height
	 */
	public static void drawLineRange(int startColor, int endColor, int x, int y,
			int width, int length) {
		int offset;
		// Bands are 4 pixels high, with t from 0 to 255. The last band, 1 to 4 rows high for
		// length >= 1, always uses endColor. Example: length 10 draws bands at 0 and 4, then 2
		// rows at 8.
		for (offset = 0; offset < length - 4; offset += 4) {
			GraphicsContext.setColor(GraphicsUtil.lerpValue(startColor,
					endColor, (offset << 8) / length));
			GraphicsContext.fillRect(x, y + offset, width, 4);
		}
		GraphicsContext.setColor(endColor);
		GraphicsContext.fillRect(x, y + offset, width, length - offset);
	}

	/**
	 * Draws a circle outline using symmetric horizontal and vertical line segments.
	 * The radius is incremented by one before plotting.
	 * @param centerX - circle center x coordinate
	 * @param centerY - circle center y coordinate
	 * @param radius - circle radius in pixels
	 */
	public static void drawCircle(int centerX, int centerY, int radius) {
		radius++;
		int rSq = radius * radius << 0xd;
		int prevY = radius;
		int prevX = 0;
		for (int x = 0; x < radius; x++) {
			// (x<<1|1)^2 << 11 equals (x + 0.5)^2 scaled by 8192, the same scale as rSq, so each
			// column is sampled at its pixel centre.
			int yy = FixedPoint.sqrt(rSq - ((x << 1 | 1) * (x << 1 | 1) << 0xb))
					+ 4096 >> 13;
			// Each drop in height draws the columns since prevX as horizontal spans in all four
			// quadrants. It then draws the matching vertical spans mirrored across the diagonal.
			// Drawing stops once the spans meet the diagonal.
			if (yy < prevY) {
				GraphicsContext.fillHLine(centerX - x, centerY + yy - 1,
						x - prevX);
				GraphicsContext.fillHLine(centerX + prevX, centerY + yy - 1,
						x - prevX);
				GraphicsContext.fillHLine(centerX - x, centerY - yy, x - prevX);
				GraphicsContext.fillHLine(centerX + prevX, centerY - yy,
						x - prevX);
				if (prevY - 1 <= prevX)
					return;
				GraphicsContext.fillVLine(centerX - yy, centerY + prevX,
						x - prevX);
				GraphicsContext.fillVLine(centerX + yy - 1, centerY + prevX,
						x - prevX);
				GraphicsContext.fillVLine(centerX - yy, centerY - x, x - prevX);
				GraphicsContext.fillVLine(centerX + yy - 1, centerY - x,
						x - prevX);
				prevX = x;
				prevY = yy;
			}
		}
	}

	/**
	 * Draws a run-length encoded mask, either onto the screen or into a bit buffer.
	 * The RLE format uses alternating transparent and opaque runs with 8-bit
	 * counts (or a 16-bit extended count when the 8-bit value reaches 0xFF).
	 * @param bits - destination bit buffer (may be null to fill on screen)
	 * @param x - destination x offset
	 * @param y - destination y offset
	 * @param stride - row stride for the bit buffer
	 * @param maxRows - maximum row count for the destination buffer
	 * @param data - RLE-encoded image data
	 * @param offset - byte index in data of the 4-byte width/height header
	 */
	public static void drawRleImage(BitArray bits, int x, int y, int stride,
			int maxRows, byte[] data, int offset) {
		// The header holds width and height as big-endian 16-bit values.
		int width = (data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF;

		int height = (data[offset + 2] & 0xFF) << 8 | data[offset + 3]
				& 0xFF;

		int total = width * height;
		int painting = 0;
		offset += 4;
		int col = 0;
		int row = 0;
		int pixelCount = 0;
		// Decoding also stops at the end of data, so a short stream leaves the rest of the mask
		// unpainted.
		while (row < height && pixelCount < total
				&& offset < data.length) {
			int run = data[offset++] & 0xFF;
			// A count byte of 255 is followed by a big-endian 16-bit count, so a run of exactly
			// 255 needs this form.
			if (run == 255) {
				run = (data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF;
				offset += 2;
			}
			// A run may wrap across row ends.
			while (run > 0) {
				int len = run;
				if (col + len > width)
					len = width - col;
				if (painting != 0) {
					int px = x + col;
					int py = y + row;
					if (bits == null)
						GraphicsContext.fillRect(px, py, len, 1);
					else if (py >= 0 && py < maxRows) {
						int x0 = MathUtil.clamp(px, 0, stride);
						bits.setRange(py * stride + x0, MathUtil.clamp(
								px + len, 0, stride) - x0);
					}
				}
				col += len;
				run -= len;
				if (col == width) {
					col = 0;
					row++;
				}
			}
			// Runs alternate, starting with a transparent run. A zero-length run still toggles.
			painting = painting == 0 ? 1 : 0;
		}
	}
}
