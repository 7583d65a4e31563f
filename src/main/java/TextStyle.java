/*
 * Wraps a MIDP Font as a text renderer that draws to Gfx.currentGraphics with an optional
 * one-pixel drop shadow. Each draw method sets the font, draws the shadow copy in shadowColor,
 * then draws the text in color on top, anchored at its top-left corner.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextStyle implements TextRenderer2 {

	private int color;
	private int shadowColor;
	private Font font;
	private int[] shadowOffsets;

	public TextStyle(int size, int color, int shadowColor) {
		this.color = color;
		// size packs MIDP Font constants: mask 0x60 holds the face, 0x7 the style and 0x18 the
		// size.
		this.font = Font.getFont(size & 0x60, size & 0x7, size & 0x18);
		// A shadowColor of -1 leaves shadowOffsets null, which turns the shadow off.
		if (shadowColor != -1) {
			this.shadowColor = shadowColor;
			// Offsets are stored as x,y pairs; this single pair shifts the shadow one pixel right
			// and one down.
			shadowOffsets = new int[2];
			shadowOffsets[0] = 1;
			shadowOffsets[1] = 1;
		}
	}

	public final int getLineHeight() {
		return this.font.getHeight();
	}

	public final int getAscent() {
		// Text is drawn with a top anchor, so the ascent is reported as 0 and the descent as the
		// full line height.
		return 0;
	}

	public final int getDescent() {
		return this.font.getHeight();
	}

	public final int charWidth(char c) {
		return this.font.charWidth(c);
	}

	public final int stringWidth(String text) {
		return this.font.stringWidth(text);
	}

	/**
	 * Returns the pixel width of length characters starting at offset; nothing is drawn.
	 */
	public final int drawTextAt(String str, int offset, int length) {
		return this.font.charsWidth(str.toCharArray(), offset, length);
	}

	public final void drawChar(char c, int x, int y) {
		Graphics g;
		(g = Gfx.currentGraphics).setFont(this.font);
		if (this.shadowOffsets != null) {
			g.setColor(shadowColor);
			for (int i = 0; i < this.shadowOffsets.length; i++) {
				// The index advances twice per pair: i++ reads the x offset, then the loop's own
				// i++ moves past the y offset.
				g.drawChar(c, x + this.shadowOffsets[i++], y + this.shadowOffsets[i], 0);
			}
		}

		// With color -1 the text keeps the colour last set: the shadow colour, or whatever
		// Gfx.currentGraphics already held.
		if (color != -1) {
			g.setColor(color);
		}

		g.drawChar(c, x, y, 0);
	}

	public final void drawText(String str, int x, int y) {
		Graphics g;
		(g = Gfx.currentGraphics).setFont(this.font);
		if (this.shadowOffsets != null) {
			g.setColor(this.shadowColor);
			for (int i = 0; i < this.shadowOffsets.length; i++) {
				g.drawString(str, x + this.shadowOffsets[i++], y + this.shadowOffsets[i], 0);
			}
		}

		if (this.color != -1) {
			g.setColor(this.color);
		}

		g.drawString(str, x, y, 0);
	}

	public final void drawTextInBox(String text, int offset, int length, int x, int y) {
		Graphics g;
		(g = Gfx.currentGraphics).setFont(font);
		char[] charArray = text.toCharArray();

		if (shadowOffsets != null) {
			g.setColor(this.shadowColor);

			for (int d = 0; d < shadowOffsets.length; d++) {
				g.drawChars(charArray, offset, length, x + shadowOffsets[d++], y + shadowOffsets[d], 0);
			}
		}

		if (this.color != -1) {
			g.setColor(this.color);
		}

		g.drawChars(charArray, offset, length, x, y, 0);
	}

}
