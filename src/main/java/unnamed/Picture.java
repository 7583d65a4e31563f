package unnamed;

/**
 * Pixels are stored row by row, so (x, y) lives at index y * width + x; width 10 puts (3, 2) at
 * 23.
 */
public class Picture {
	public final int width, height;
	// Offset added to the target position when this picture is drawn onto another
	public final int offsetX, offsetY;

	// ARGB value - 32 bits, 8 bits per value
	public final int[] pixels;

	// Constructor for new, editable pictures
	public Picture(int width, int height) {
		this.width = width;
		this.height = height;
		this.offsetX = 0;
		this.offsetY = 0;
		this.pixels = new int[width * height];
	}

	private Picture(int width, int height, int offsetX, int offsetY, int[] pixels) {
		this.width = width;
		this.height = height;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.pixels = pixels;
	}

	// Rewinds, reads values, doesn't check for validity of data. 
	// Values: width, height, offsets X/Y, each pixel value (always a 4byte int)
	public static Picture load(ByteBuffer reader, int resourceId) {
		byte[] data = ResourceLoader.readBytes(resourceId);
		
		// Whatever the reader held before is discarded, so the header is read from the start of
		// this resource's bytes.
		reader.clear();
		reader.writeBytes(data, 0, data.length);
		reader.flip();
		
		int w = reader.readInt();
		int h = reader.readInt();
		int ox = reader.readInt();
		int oy = reader.readInt();
		// The header is four ints (width, height, offset X, offset Y), followed by width * height
		// pixel ints. Nothing checks these values against the data length.
		int count = w * h;
		int[] px = new int[count];
		for (int i = 0; i < count; i++) {
			px[i] = reader.readInt();
		}
		return new Picture(w, h, ox, oy, px);
	}
	// Could overlap, must be blended
	public void drawPicture(Picture other, int screenX, int screenY) {
		screenX += other.offsetX;
		screenY += other.offsetY;
		// Only the right and bottom edges are clipped here. Pixels left of the left edge or whose
		// flat index falls outside the array are skipped below.
		final int w = MathUtil.min(this.width - screenX, other.width);
		final int h = MathUtil.min(this.height - screenY, other.height);
		final int[] otherPixels = other.pixels;
		final int otherWidth = other.width, otherHeight = other.height;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				final int pixelIndex = (screenY + y) * this.width + (screenX + x);
				if (screenX + x >= 0 && pixelIndex >= 0 && pixelIndex < this.pixels.length) {
					int color = otherPixels[y * otherWidth + x];
					// Now handle transparency in the overlapping picture
					this.pixels[pixelIndex] = ColorOps.blendColor(pixels[pixelIndex], color);
				}
			}
		}
	}

	// Draws the given picture, tiled, wherever the mask bit is set
	public void drawMasked(Picture other, BitGrid mask, int screenX, int screenY) {
		int w = MathUtil.min(this.width - screenX, mask.width);
		int h = MathUtil.min(this.height - screenY, mask.height);
		final int[] otherPixels = other.pixels;
		final int otherWidth = other.width, otherHeight = other.height;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (mask.getBit(x, y) == 1 && screenX + x >= 0 && screenY + y >= 0) {
					// The source wraps by target position, so the tile pattern stays fixed to the
					// target. With otherWidth 16, target column 35 reads source column 3.
					int otherX = (screenX + x) % otherWidth;
					int otherY = (screenY + y) % otherHeight;
					final int color = otherPixels[otherY * otherWidth + otherX];
					final int pixelIndex = (screenY + y) * this.width + (screenX + x);
					pixels[pixelIndex] = ColorOps.blendColor(pixels[pixelIndex], color);
				}
			}
		}
	}

	// Based on alpha threshhold
	public BitGrid toMask(int alphaThreshold) {
		BitGrid result = new BitGrid(this.width, this.height);
		for (int y = 0; y < this.height; y++) {
			for (int x = 0; x < this.width; x++) {
				int p = pixels[y * this.width + x];
				// alpha
				int a = (p >> 24) & 255;
				// The comparison is strict, so a threshold of 0 marks every pixel with non-zero
				// alpha.
				if (a > alphaThreshold) {
					result.setBit(1, x, y);
				}
			}
		}
		return result;
	}

	// Sets a bit wherever the pixel equals the given color exactly
	public BitGrid toMaskExact(int colorKey) {
		BitGrid result = new BitGrid(this.width, this.height);
		for (int y = 0; y < this.height; y++) {
			for (int x = 0; x < this.width; x++) {
				int p = pixels[y * this.width + x];
				// Clear bits are written too, so every cell is set by this call.
				result.setBit(p == colorKey ? 1 : 0, x, y);
			}
		}
		return result;
	}
}
