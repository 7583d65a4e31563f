package unnamed;

/**
 * Font of kind 5: glyphs cut from one image. Glyph keys are the char code plus one, and a lookup
 * fills glyph with width, x and y in the image. Chars with no glyph add no width and draw nothing.
 */
public class BitmapFont implements TextFont {
    private IntHashTable glyphs;
    private int imageId;
    private int rowHeight;
    private int lineSpacing;
    private int spacing;
    private int originX;
    private int originY;
    private int lineHeight;
    private int[] glyph = new int[3];

    /**
     * Reads a big-endian glyph count, eight metric bytes and two unused chars, then per glyph its
     * char and width. The glyphs lie left to right in the image, wrapping to a new row of
     * rowHeight at the image width.
     */
    public void init(int imageId, byte[] glyphData) {
        this.imageId = imageId;
        ByteBuffer in = ByteBuffer.wrap(glyphData);
        int count = in.readShort() & 0xFFFF;
        rowHeight = in.readByte();
        lineSpacing = in.readByte();
        spacing = in.readByte();
        originX = in.readByte();
        spacing -= originX + in.readByte();
        in.readByte();
        originY = in.readByte();
        lineHeight = rowHeight - originY - in.readByte();
        in.readChar();
        in.readChar();
        glyphs = new IntHashTable(3, count);
        int x = 0;
        int y = 0;
        int imageWidth = GraphicsContext.getImageWidth(imageId);
        while (in.remaining() > 0) {
            char c = in.readChar();
            glyph[0] = in.readByte();
            if (x + glyph[0] > imageWidth) {
                x = 0;
                y += rowHeight;
            }
            glyph[1] = x;
            glyph[2] = y;
            glyphs.put(c + 1, glyph);
            x += glyph[0];
        }
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getAscent() {
        return spacing;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public int charWidth(char c) {
        return glyphs.tryGet(c + 1, glyph) ? glyph[0] + spacing : 0;
    }

    public int stringWidth(String s, int off, int len) {
        int w = 0;
        for (int i = off; i < off + len; i++) {
            w += charWidth(s.charAt(i));
        }
        return w;
    }

    public void drawChar(char c, int x, int y) {
        // Only the glyph's cell of the image shows through the clip.
        if (glyphs.tryGet(c + 1, glyph) && GraphicsUtil.clipToRect(x, y, glyph[0], rowHeight)) {
            GraphicsContext.drawImageAt(imageId, x - glyph[1] + originX, y - glyph[2] + originY);
            GraphicsUtil.popClip();
        }
    }

    public void drawString(String s, int off, int len, int x, int y) {
        for (int i = off; i < off + len; i++) {
            char c = s.charAt(i);
            drawChar(c, x, y);
            x += charWidth(c);
        }
    }
}
