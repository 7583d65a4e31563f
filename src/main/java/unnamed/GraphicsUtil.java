/*
 * Clip, alignment, tiling and line-breaking helpers over GraphicsContext, with rectangles held as
 * int[4] {x, y, w, h}. pushClip and popClip save and restore the clip on a fixed stack. clipToRect
 * narrows the clip and leaves a pushed entry that the caller must pop only when it returns true.
 * Alignment factors are 13-bit fixed point, so 0 means the near edge, 4096 the centre and 8192 the
 * far edge.
 */
package unnamed;

public class GraphicsUtil {
	/**
	 * Holds the clip drawWarpedImage restores after every cell.
	 */
	private static int[] scratchRect = new int[4];

	/**
	 * Has room for eight saved clips, so every push must be matched by a pop.
	 */
	private static int[][] clipStack = new int[8][4];

	private static int clipDepth;

	// Clipping Helpers

	public static void resetClip() {
		GraphicsContext.setClip(0, 0, GraphicsContext.getWidth(),
				GraphicsContext.getHeight2());
	}

	public static void readClip(int[] rect) {
		rect[0] = GraphicsContext.getClipX();
		rect[1] = GraphicsContext.getClipY();
		rect[2] = GraphicsContext.getClipWidth();
		rect[3] = GraphicsContext.getClipHeight();
	}

	public static void writeClip(int[] rect) {
		GraphicsContext.setClip(rect[0], rect[1], rect[2], rect[3]);
	}

	// Clip Stack

	public static int[] pushClip() {
		// Returns the stack slot itself rather than a copy, so a later push at the same depth
		// overwrites it.
		int[] is = clipStack[clipDepth++];
		readClip(is);
		return is;
	}

	public static void popClip() {
		writeClip(clipStack[--clipDepth]);
	}

	public static boolean intersectClipRect(int[] rect) {
		return clipToRect(rect[0], rect[1], rect[2], rect[3]);
	}

	// Core Clipping Logic

	public static boolean clipToRect(int x, int y, int w, int h) {
		int[] saved = pushClip();

		// The slot just above the pushed one serves as working space for the intersection.
		int[] current = clipStack[clipDepth];
		GameUtils.copyInts(saved, 0, current, 0, 4);

		for (int axis = 0; axis < 2; axis++) {
			int pos = axis == 0 ? x : y;
			int size = axis == 0 ? w : h;

			// First trims the far edge and then the near edge; for example, a clip of x=0, w=100
			// against x=10, w=50 becomes x=10, w=50.
			int overflow = current[axis] + current[axis + 2] - (pos + size);
			if (overflow > 0) {
				current[axis + 2] -= overflow;
			}

			int underflow = pos - current[axis];
			if (underflow > 0) {
				current[axis] += underflow;
				current[axis + 2] -= underflow;
			}

			// On an empty intersection the push is undone without restoring, since the clip was
			// never changed, so the caller must not pop.
			if (current[axis + 2] <= 0) {
				--clipDepth;
				return false;
			}
		}

		writeClip(current);
		return true;
	}

	// Visibility Tests

	public static boolean isRectVisible(int x, int y, int w, int h) {
		return rangesOverlap(x, w, GraphicsContext.getClipX(),
				GraphicsContext.getClipWidth())
				&& rangesOverlap(y, h, GraphicsContext.getClipY(),
						GraphicsContext.getClipHeight());
	}

	public static boolean rangesOverlap(int a, int lenA, int b, int lenB) {
		// Ranges are half-open, so ranges that only touch do not overlap: 0..10 and 10..20 give
		// false.
		return a + lenA > b && a < b + lenB;
	}

	// Drawing Helpers

	public static void fillScreen() {
		GraphicsContext.fillRect(0, 0, GraphicsContext.getWidth(),
				GraphicsContext.getHeight2());
	}

	public static void tileImage(int imageId, int x, int y, int width,
			int height) {
		int tileW = GraphicsContext.getImageWidth(imageId);
		int tileH = GraphicsContext.getImageHeight(imageId);

		int remainingH = height;

		for (int dy = 0; dy < height; dy += tileH) {
			int drawH = remainingH < tileH ? remainingH : tileH;
			int remainingW = width;

			for (int dx = 0; dx < width; dx += tileW) {
				int drawW = remainingW < tileW ? remainingW : tileW;

				// Edge tiles that only partly fit are drawn from the image origin at reduced size,
				// while full tiles are drawn whole.
				if (drawH < tileH || drawW < tileW) {
					GraphicsContext.drawImageRegion(imageId, 0, 0, drawW, drawH,
							0, x + dx, y + dy);
				} else {
					GraphicsContext.drawImageAt(imageId, x + dx, y + dy);
				}

				remainingW -= drawW;
			}

			remainingH -= drawH;
		}
	}

	public static void drawWarpedImage(int imageId, int x, int y, int destW,
			int destH) {
		// Splits the destination into 4x4 cells in 13-bit fixed point. Each cell is clipped and
		// the whole image is drawn shifted by (dest - image)/3 per step, so the last cell lines
		// the image's far edge up with the destination's far edge. Adding 4096 before >>13 rounds
		// to the nearest pixel.
		int cellW = (destW << 13) / 4;
		int cellH = (destH << 13) / 4;
		int dxStep = (destW - GraphicsContext.getImageWidth(imageId) << 13) / 3;
		int dyStep = (destH - GraphicsContext.getImageHeight(imageId) << 13) / 3;

		GraphicsContext.getClip(scratchRect);

		int rowY = y << 13;
		int rowWarp = rowY;
		for (int row = 0; row < 4; row++) {
			int colX = x << 13;
			int colWarp = colX;
			for (int col = 0; col < 4; col++) {
				int x0 = colX + 4096 >> 13;
				int y0 = rowY + 4096 >> 13;
				GraphicsContext.intersectClip(x0, y0,
						(colX + cellW + 4096 >> 13) - x0,
						(rowY + cellH + 4096 >> 13) - y0);
				GraphicsContext.drawImageAt(imageId, colWarp + 4096 >> 13,
						rowWarp + 4096 >> 13);
				// The clip is restored after each cell because intersectClip only narrows it.
				GraphicsContext.setClip(scratchRect[0], scratchRect[1],
						scratchRect[2], scratchRect[3]);
				colX += cellW;
				colWarp += dxStep;
			}
			rowY += cellH;
			rowWarp += dyStep;
		}
	}

	public static void drawImageAligned(int imageId, int[] area, int x, int y,
			int alignX, int alignY) {
		int areaW, areaH;
		// A null area means the whole screen, with x and y used as absolute positions.
		if (area == null) {
			areaW = GraphicsContext.getWidth();
			areaH = GraphicsContext.getHeight2();
		} else {
			x += area[0];
			y += area[1];
			areaW = area[2];
			areaH = area[3];
		}
		// Offsets by the spare space times the factor; for example, an area of 200, an image of 50
		// and 4096 give 150*4096>>13 = 75.
		GraphicsContext.drawImageAt(imageId, x + (
				(areaW - GraphicsContext.getImageWidth(imageId)) * alignX >> 13),
				y + (
					(areaH - GraphicsContext.getImageHeight(imageId)) * alignY
							>> 13));
	}

	public static void drawAlignedText(int fontId, String text, int[] area,
			int x, int y, int alignX, int alignY) {
		int areaW, areaH;
		if (area == null) {
			areaW = GraphicsContext.getWidth();
			areaH = GraphicsContext.getHeight2();
		} else {
			x += area[0];
			y += area[1];
			areaW = area[2];
			areaH = area[3];
		}
		GraphicsContext.drawString(fontId, text,
				x + textOffsetX(text, fontId, areaW, alignX),
				y + alignOffset(fontId, areaH, alignY));
	}

	public static int textOffsetX(String text, int fontId, int areaW,
			int alignX) {
		return (areaW - GraphicsContext.stringWidth(fontId, text)) * alignX
				>> 13;
	}

	public static int alignOffset(int fontId, int areaHeight, int alignFactor) {
		return (areaHeight - GraphicsContext.getFontHeight(fontId)) * alignFactor
				>> 13;
	}

	public static void fillRectTiled(int imageId, int[] rect) {
		int tileW = GraphicsContext.getImageWidth(imageId);
		int tileH = GraphicsContext.getImageHeight(imageId);
		// Pops only when the intersection was not empty, which matches clipToRect's contract;
		// tiles that overhang the rectangle are cut by the clip.
		if (intersectClipRect(rect)) {
			int bottom = rect[1] + rect[3];
			int right = rect[0] + rect[2];
			for (int y = rect[1]; y < bottom; y += tileH)
				for (int x = rect[0]; x < right; x += tileW)
					GraphicsContext.drawImageAt(imageId, x, y);
			popClip();
		}
	}

	public static void setClipRect(int[] rect) {
		GraphicsContext.drawRect(rect[0], rect[1], rect[2], rect[3]);
	}

	public static int lerpValue(int fromColor, int toColor, int t) {
		return ColorBlend.alphaBlend(fromColor, toColor, t);
	}

	/**
	 * Finds the next line of text that fits maxWidth, starting the scan at range[0]. On success,
	 * range holds [start, end) with surrounding wrap spaces trimmed. It returns false when
	 * maxWidth is not positive, when only wrap spaces remain, or when no break fits and forceFit
	 * is off.
	 */
	public static boolean fitTextLine(int[] range, int fontId, String text,
			int maxWidth, boolean forceFit) {
		if (maxWidth <= 0)
			return false;

		int totalLen = text.length();

		int start = range[0];

		while (start < totalLen && isWrapSpace(text.charAt(start)))
			start++;
		if (start >= totalLen)
			return false;

		int lastBreak = 0;
		int end = start;
		while (end < totalLen) {
			char ch = text.charAt(end++);
			char next = end < totalLen ? text.charAt(end) : '\0';

			boolean isNewline = next == '\n';
			boolean isSpace = ch == ' ';
			boolean isWrapSpace = isSpace || isWrapSpace(ch);
			boolean isSoftHyphen = ch == 173;
			boolean isCjk = StringUtil.isCjkIdeograph(next);
			// Width is measured only at break candidates: after a space, newline, zero-width space
			// or soft hyphen, before a newline or CJK ideograph, and at the end of the text.
			if (!(isNewline | end == totalLen | isWrapSpace | isSoftHyphen
					| isCjk))
				continue;

			int width = GraphicsContext.substringWidth(fontId, text, start,
					end - start);
			boolean tooWide = width > maxWidth;

			if (tooWide) {
				// If the line overflows, it falls back to the last break that fitted; with no such
				// break, forceFit cuts one character at a time but keeps at least one.
				if (lastBreak > 0) {
					end = lastBreak;
					break;
				}
				if (!forceFit)
					return false;
			}

			// A newline ahead ends the line here even when there is width to spare.
			if (isNewline | tooWide) {
				while (width > maxWidth && end > start + 1)
					width = GraphicsContext.substringWidth(fontId, text, start,
							--end - start);
				break;
			}

			lastBreak = end;
		}

		// The trim stops at start at the latest, because the character at start is never a wrap
		// space.
		while (isWrapSpace(text.charAt(end - 1)))
			--end;

		range[0] = start;
		range[1] = end;
		return true;
	}

	public static boolean isWrapSpace(char c) {
		boolean isSpace = c == ' ';
		boolean isNewline = c == '\n';
		boolean isZwsp = c == '\u200b';
		return isSpace || isNewline || isZwsp;
	}

	public static void resetRect(int[] rect) {
		rect[0] = 0;
		rect[1] = 0;
		rect[2] = GraphicsContext.getWidth();
		rect[3] = GraphicsContext.getHeight2();
	}
}
