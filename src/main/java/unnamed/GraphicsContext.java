/*
 * Static drawing state that routes all rendering to one active lcdui Graphics. setDisplay creates
 * the ImageBank renderer and setScreen selects the screen as target, so both must run before
 * drawing or any image call. setTarget swaps the active Graphics between the screen and a
 * renderer-held image, then resets color, alpha and clip; colors go through a DirectGraphics
 * wrapper so alpha is applied. Text calls dispatch per font slot between a system Font and a
 * TextFont loaded by loadFont.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ============================================================
//                    GraphicsContext (Render)
// ============================================================

/**
 * Static render hub. Owns the screen Graphics, the current draw target,
 * color/alpha and clip state, the font table and the render state flag
 * changed via {@link #setState}.
 */
public class GraphicsContext {

	private static Display display;
	public static Graphics screenGraphics;
	private static int screenW, screenH;
	private static int targetId;
	private static Image offscreenImage;
	public static Graphics activeGraphics;
	private static DirectGraphics directGraphics;
	/**
	 * Size of the current target: a fixed 240 by 320 for the screen, the image's own size
	 * otherwise.
	 */
	public static int width, height;
	/**
	 * Subtracted from pointer coordinates by AccelInput.pushPointer.
	 */
	public static int offsetX, offsetY;
	private static int color;
	public static int alpha;
	/**
	 * Clip as x, y, width, height, mirroring what applyClip last set on activeGraphics.
	 */
	private static int[] clipRect = new int[4];
	/**
	 * Each slot is null, an lcdui Font, or an object the text methods cast to TextFont.
	 */
	private static Object[] fontTable = new Object[30];
	private static boolean needsRedraw;

	public static int state;
	public static PlatformBridge renderer;
	private static int[] pixelBuf = new int[1];

	public static void markDirty() {
		needsRedraw = true;
	}

	public static void setTarget(int id) {
		targetId = id;
		// Id 0 is the screen; any other id must already be registered with renderer so imageObject
		// can return its Image.
		if (id == 0) {
			offscreenImage = null;
			activeGraphics = screenGraphics;
			width = 240;
			height = 320;
		} else {
			offscreenImage = (Image) renderer.imageObject(id);
			activeGraphics = offscreenImage.getGraphics();
			width = offscreenImage.getWidth();
			height = offscreenImage.getHeight();
		}
		// The DirectGraphics wrapper belongs to one Graphics, so it is re-derived for each new
		// target before resetState reapplies color and clip to it.
		directGraphics = DirectUtils.getDirectGraphics(activeGraphics);
		resetState();
	}

	/** Sets state 1 and restores alpha/color/clip to their defaults. */
	public static void resetState() {
		setState(1);
		color = 0xFFFFFF;
		alpha = 0xFF;
		applyColor();
		clipRect[0] = 0;
		clipRect[1] = 0;
		clipRect[2] = width;
		clipRect[3] = height;
		applyClip();
	}

	/**
	 * Switches to state <code>newState</code>; entering state 2 resets the
	 * {@link MatrixStack}. No-op when already in the requested state.
	 */
	public static void setState(int newState) {
		// The early return means repeated setState(2) calls do not clear the matrix stack again.
		if (newState == state) {
			return;
		}
		state = newState;
		switch (state) {
			case 2:
				MatrixStack.begin();
				break;
		}
	}

	/** No-op. */
	public static void releaseTarget(int targetIndex) {
	}

	public static int getWidth() {
		return width;
	}

	public static int getHeight2() {
		return height;
	}

	public static void fillBackground(int argb) {
		setColor(argb);
		// setColor forces alpha to 0xFF, so the top byte of argb has no effect here.
		fillRect(0, 0, width, height);
	}

	public static int getColor() {
		// Alpha 0x80 and color 0x123456 give 0x80123456.
		return (alpha << 24) | color;
	}

	public static int getAlpha() {
		return alpha;
	}

	public static void setColor(int rgb) {
		color = rgb & 0xFFFFFF;
		alpha = 0xFF;
		applyColor();
	}

	public static void setColorArgb(int argb) {
		color = argb & 0xFFFFFF;
		// The shift sign-extends, and the mask keeps only the top byte: 0x80FF0000 gives alpha
		// 0x80 and color 0xFF0000.
		alpha = (argb >> 24) & 0xFF;
		applyColor();
	}

	public static void setAlphaColor(int a, int argb) {
		color = argb & 0xFFFFFF;
		alpha = a & 0xFF;
		applyColor();
	}

	public static void setAlpha(int a) {
		alpha = a & 0xFF;
		applyColor();
	}

	public static void applyColor() {
		if (alpha < 0xFF) {
			// setARGBColor on the DirectGraphics sets the color of activeGraphics, so later fills,
			// lines and arcs use this alpha.
			directGraphics.setARGBColor(color | (alpha << 24));
		} else {
			directGraphics.setARGBColor(color | 0xFF000000);
		}
	}

	public static void fillRect(int x, int y, int w, int h) {
		activeGraphics.fillRect(x, y, w, h);
	}

	public static void drawRect(int x, int y, int w, int h) {
		// lcdui drawRect covers width + 1 by height + 1 pixels, so subtracting one outlines
		// exactly w by h: w = 10 covers x to x + 9.
		activeGraphics.drawRect(x, y, w - 1, h - 1);
	}

	public static void drawLine(int x1, int y1, int x2, int y2) {
		activeGraphics.drawLine(x1, y1, x2, y2);
	}

	public static void fillHLine(int x, int y, int w) {
		activeGraphics.fillRect(x, y, w, 1);
	}

	public static void fillVLine(int x, int y, int h) {
		activeGraphics.fillRect(x, y, 1, h);
	}

	public static void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		activeGraphics.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	public static void fillOval(int x, int y, int w, int h) {
		activeGraphics.fillArc(x, y, w, h, 0, 360);
	}

	public static void drawOval(int x, int y, int w, int h) {
		activeGraphics.drawArc(x, y, w, h, 0, 360);
	}

	public static int getImageWidth(int id) {
		return renderer.getImageWidth(id);
	}

	public static int getImageHeight(int id) {
		return renderer.getImageHeight(id);
	}

	public static void drawImageAt(int id, int x, int y) {
		renderer.drawImage(id, x, y);
	}

	public static void drawImageRegion(int img, int srcX, int srcY, int srcW, int srcH, int transform, int dstX, int dstY) {
		// drawSprite takes dstX, dstY and transform ahead of the source rectangle.
		renderer.drawSprite(img, dstX, dstY, transform, srcX, srcY, srcW, srcH);
	}

	public static void drawImageScaled(int id, int x, int y, int w, int h) {
		renderer.drawImageScaled(id, x, y, w, h);
	}

	/** Creates an off-screen image and returns a host-managed handle. */
	public static int createImage(int w, int h, boolean direct) {
		Image img;
		// The direct path creates an ARGB image filled with 0, fully transparent; the other path
		// creates a mutable lcdui image.
		if (direct) {
			img = DirectUtils.createImage(w, h, 0);
		} else {
			img = Image.createImage(w, h);
		}
		// The returned id can be passed to setTarget to draw into the image.
		return renderer.addImage(img);
	}

	public static int createImageFromRgb(int[] pixels, int stride, int height, boolean argb) {
		// Argument order differs from renderer.addRgbImage; the height parameter shadows the
		// static field.
		return renderer.addRgbImage(stride, height, argb, pixels);
	}

	public static void releaseImage(int id) {
		renderer.releaseImage(id);
	}

	public static void drawPixel(int x, int y, int color) {
		pixelBuf[0] = color;
		// drawRGB with alpha processing uses the alpha byte of color and ignores the current color
		// state.
		activeGraphics.drawRGB(pixelBuf, 0, 0, x, y, 1, 1, true);
	}

	// ================= Text drawing =================

	public static int getFontHeight(int fontIndex) {
		if (fontTable[fontIndex] instanceof Font) {
			return ((Font) fontTable[fontIndex]).getHeight();
		}
		return ((TextFont) fontTable[fontIndex]).getLineHeight();
	}

	public static int getFontAscent(int fontIndex) {
		if (fontTable[fontIndex] instanceof Font) {
			// System fonts report ascent 0; drawChar and drawSubstring place them with anchor 0,
			// which lcdui treats as top-left.
			return 0;
		}
		return ((TextFont) fontTable[fontIndex]).getAscent();
	}

	public static int getFontLineHeight(int fontIndex) {
		if (fontTable[fontIndex] instanceof Font) {
			return getFontHeight(fontIndex);
		}
		return ((TextFont) fontTable[fontIndex]).getLineSpacing();
	}

	public static int charWidth2(int fontIndex, char ch) {
		if (fontTable[fontIndex] instanceof Font) {
			return ((Font) fontTable[fontIndex]).charWidth(ch);
		}
		return ((TextFont) fontTable[fontIndex]).charWidth(ch);
	}

	public static int stringWidth(int fontIndex, String str) {
		return substringWidth(fontIndex, str, 0, str.length());
	}

	public static int substringWidth(int fontIndex, String str, int offset, int len) {
		if (fontTable[fontIndex] instanceof Font) {
			Font f = (Font) fontTable[fontIndex];
			int w = f.substringWidth(str, offset, len);
			// a trailing soft hyphen is rendered as '-'
			if (len > 0 && str.charAt(offset + len - 1) == 173) {
				w = f.substringWidth(str, offset, len - 1) + f.charWidth('-');
			}
			return w;
		}
		return ((TextFont) fontTable[fontIndex]).stringWidth(str, offset, len);
	}

	public static void drawChar(int fontIndex, char ch, int x, int y) {
		if (fontTable[fontIndex] instanceof Font) {
			Font f = (Font) fontTable[fontIndex];
			activeGraphics.setFont(f);
			activeGraphics.drawChar(ch, x, y, 0);
		} else {
			((TextFont) fontTable[fontIndex]).drawChar(ch, x, y);
		}
	}

	public static void drawString(int fontIndex, String str, int x, int y) {
		drawSubstring(fontIndex, str, 0, str.length(), x, y);
	}

	public static void drawSubstring(int fontIndex, String str, int offset, int len, int x, int y) {
		if (fontTable[fontIndex] instanceof Font) {
			Font f = (Font) fontTable[fontIndex];
			activeGraphics.setFont(f);
			activeGraphics.drawSubstring(str, offset, len, x, y, 0);
			// a trailing soft hyphen is rendered as '-'
			if (len > 0 && str.charAt(offset + len - 1) == 173) {
				// The substring, soft hyphen included, is drawn first; '-' is then drawn at the
				// prefix width, where the hyphen falls.
				int xShift = substringWidth(fontIndex, str, offset, len - 1);
				activeGraphics.drawChar('-', x + xShift, y, 0);
			}
		} else {
			((TextFont) fontTable[fontIndex]).drawString(str, offset, len, x, y);
		}
	}

	public static int getClipX() {
		return clipRect[0];
	}

	public static int getClipY() {
		return clipRect[1];
	}

	public static int getClipWidth() {
		return clipRect[2];
	}

	public static int getClipHeight() {
		return clipRect[3];
	}

	public static void getClip(int[] out) {
		System.arraycopy(clipRect, 0, out, 0, 4);
	}

	public static void setClip(int x, int y, int w, int h) {
		clipRect[0] = x;
		clipRect[1] = y;
		clipRect[2] = w;
		clipRect[3] = h;
		applyClip();
	}

	private static void applyClip() {
		activeGraphics.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
	}

	public static void intersectClip(int x, int y, int w, int h) {
		// Pass 0 works on x and width, pass 1 on y and height, trimming the far edge and then the
		// near edge.
		for (int i = 0; i < 2; i++) {
			int nx = i == 0 ? x : y;
			int nw = i == 0 ? w : h;
			// Clip x 0 width 100 against x 20 width 50 gives excess 30 and width 70, then deficit
			// 20, ending at x 20 width 50. Without overlap the width can end up negative.
			int excess = clipRect[i] + clipRect[i + 2] - (nx + nw);
			if (excess > 0) {
				clipRect[i + 2] -= excess;
			}
			int deficit = nx - clipRect[i];
			if (deficit > 0) {
				clipRect[i] += deficit;
				clipRect[i + 2] -= deficit;
			}
		}
		applyClip();
	}

	public static boolean supportsTransform() {
		return false;
	}

	// ================= Setup =================

	public static void setDisplay(Display d) {
		// renderer is created only here, so this must run before setTarget with a non-zero id or
		// any image call.
		display = d;
		renderer = new ImageBank();
	}

	public static void setScreen(Graphics g, int w, int h) {
		screenGraphics = g;
		screenW = w;
		screenH = h;
		// Selecting target 0 builds the DirectGraphics wrapper and the default color and clip.
		setTarget(0);
	}

	/**
	 * Loads font slot <code>fontIndex</code> from its descriptor: kind 1 is a
	 * system font (or a {@link FontRenderer} when sizes are given), kind 5 a
	 * {@link BitmapFont} read from resource data.
	 */
	protected static void loadFont(int fontIndex) {
		// The descriptor is an int array read from ResourceLoader path group 4 at this font index;
		// its first entry picks the kind, and other kinds leave the slot unchanged.
		int[] desc = ResourceLoader.readIntResource(ResourceLoader.buildPath(4, fontIndex));
		int pos = 0;
		int kind = desc[pos++];
		if (kind == 1) {
			int style = desc[pos++];
			int param1 = desc[pos++];
			int param2 = desc[pos++];
			if (param1 == -1 && param2 == -1) {
				// The style int packs the lcdui face bits (mask 0x60), style bits (mask 7) and
				// size bits (mask 0x18).
				fontTable[fontIndex] = Font.getFont(style & 0x60, style & 7, style & 0x18);
			} else {
				FontRenderer customFont = new FontRenderer(style, param1, param2);
				fontTable[fontIndex] = customFont;
			}
		} else if (kind == 5) {
			int dataId = desc[pos++];
			int group = desc[pos++];
			int extra = desc[pos++];
			// The group is passed both to ensureLoaded before the bytes are read and to the font's
			// init.
			ResourceLoader.ensureLoaded(2, group);
			byte[] data = ResourceLoader.readBytes(dataId);
			BitmapFont bitmapFont = new BitmapFont();
			bitmapFont.init(group, data);
			fontTable[fontIndex] = bitmapFont;
		}
	}

	protected static void unloadFont(int fontIndex) {
		fontTable[fontIndex] = null;
	}

	protected static boolean isFontLoaded(int fontIndex) {
		return fontTable[fontIndex] != null;
	}

	public static void loadImage(int id) {
		renderer.loadImage(id);
	}

	public static void unloadImage(int id) {
		renderer.unloadImage(id);
	}

	public static boolean isImageLoaded(int id) {
		return renderer.isImageLoaded(id);
	}

	public static boolean isDirty() {
		// Set by markDirty and cleared only by clearDirty.
		return needsRedraw;
	}

	public static void clearDirty() {
		needsRedraw = false;
	}
}
