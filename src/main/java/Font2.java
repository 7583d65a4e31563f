/**
 * Measures and draws bitmap text from per-character tables indexed directly by the char value, so
 * each char passed in must be below every table's length. A width is each glyph's advance plus
 * letterSpacing: with letterSpacing 1 and advances 5 and 6, "ab" measures 2 + 11 = 13. drawText
 * and drawTextInBox step x by that same amount after each drawChar, so drawn text matches its
 * measured width. drawChar skips the space character unless shadowed, in which case it first fills
 * a rect of the glyph's advance by glyphWidth. It then lowers y by lineHeight minus glyphTop, and
 * only when RectStack.intersectRect returns true does it draw glyphImage shifted back by the glyph
 * offsets (X read unsigned, 0 to 255) and pop that rect afterwards.
 */
public final class Font2 implements TextRenderer2 {
    public byte letterSpacing;
    public byte lineHeight;
    public byte descent;
    public byte[] glyphOffsetX;
    public short[] glyphOffsetY;
    public byte[] glyphAdvance;
    public byte[] glyphWidth;
    public byte[] glyphTop;
    public int glyphImage;
    public boolean shadowed;

    public final int getLineHeight() {
        return lineHeight + descent;
    }

    public final int getAscent() {
        return 0;
    }

    public final int getDescent() {
        return lineHeight;
    }

    public final int charWidth(char c) {
        return glyphAdvance[c] + letterSpacing;
    }

    public final int stringWidth(String s) {
        int width = letterSpacing * s.length();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            width += glyphAdvance[c];
        }
        return width;
    }

    public final int drawTextAt(String s, int offset, int end) {
        int width = letterSpacing * end;
        for (int i = 0; i < end; i++) {
            char c = s.charAt(offset + i);
            width += glyphAdvance[c];
        }
        return width;
    }

    public final void drawChar(char c, int x, int y) {
        if (!shadowed && c == 32) {
            return;
        }
        byte w = glyphAdvance[c];
        byte h = glyphWidth[c];
        if (shadowed) {
            Gfx.fillRect(x, y, w, h);
        }
        byte baseline = glyphTop[c];
        y += lineHeight - baseline;
        if (RectStack.intersectRect(x, y, w, h)) {
            int offsetX = glyphOffsetX[c] & 0xff;
            short offsetY = glyphOffsetY[c];
            x -= offsetX;
            y -= offsetY;
            Gfx.drawImage(glyphImage, x, y);
            RectStack.popRect();
        }
    }

    public final void drawText(String s, int x, int y) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            drawChar(c, x, y);
            x += glyphAdvance[c] + letterSpacing;
        }
    }

    public final void drawTextInBox(String s, int offset, int len, int x, int y) {
        for (int i = 0; i < len; i++) {
            char c = s.charAt(offset + i);
            drawChar(c, x, y);
            x += glyphAdvance[c] + letterSpacing;
        }
    }
}
