/**
 * Measures and draws text with a bitmap font whose glyph data comes from an IntKeyTable keyed by
 * character code plus one. Each lookup overwrites the shared glyphMetrics array with the glyph's
 * width and its x and y offsets, so the values hold only until the next call. Widths add
 * charSpacing after each glyph found, and characters missing from the table add nothing. Drawing
 * shifts the pen by originX and originY, limits each glyph to a cellHeight-tall box through
 * RectStack, and draws imageId offset by the glyph's offsets.
 */
public final class TextRenderer implements TextRenderer2 {
    public IntKeyTable font;

    public int imageId;

    public int cellHeight;

    public int originX;

    public int originY;

    public int charSpacing;

    public int baseline;

    public int lineHeight;

    public int padding;

    public int flags;

    public int alignment;

    public int[] glyphMetrics;

    public TextRenderer() {
        this.glyphMetrics = new int[3];
    }

    public final int getLineHeight() {
        return this.baseline;
    }

    public final int getAscent() {
        return this.charSpacing;
    }

    public final int getDescent() {
        return this.lineHeight;
    }

    public final int charWidth(char ch) {
        // The key is the code plus one, so 'A' (65) is looked up as 66. A missing glyph gives 0,
        // with no spacing.
        if(this.font.lookupEntry(ch + 1, this.glyphMetrics)) {
            return this.charSpacing + this.glyphMetrics[0];
        }

        return 0;
    }

    public final int stringWidth(String text) {
        // Spacing follows every found glyph, including the last. Glyphs 5 and 6 wide with spacing
        // 1 give 13.
        int length = text.length();
        if(length == 0) {
            return 0;
        }

        int index = 0;
        int width = 0;
        while(index < length) {
            char ch = text.charAt(index);
            if(this.font.lookupEntry(ch + 1, this.glyphMetrics)) {
                width += this.glyphMetrics[0] + this.charSpacing;
            }

            ++index;
        }

        return width;
    }

    /**
     * Only measures: it sums the widths of count characters starting at start and draws nothing.
     * start + count must not pass the end of text.
     */
    public final int drawTextAt(String text, int start, int count) {
        if(count <= 0) {
            return 0;
        }

        int width = 0;
        int offset;
        for(offset = 0; offset < count; ++offset) {
            char ch = text.charAt(start + offset);
            if(this.font.lookupEntry(ch + 1, this.glyphMetrics)) {
                width += this.glyphMetrics[0] + this.charSpacing;
            }
        }

        return width;
    }

    public final void drawChar(char ch, int x, int y) {
        // The origin shifts the pen, and with it the clip, as in drawTextInBox.
        int drawX = x - this.originX;
        int drawY = y - this.originY;
        if(this.font.lookupEntry(ch + 1, this.glyphMetrics)) {
            int glyphWidth = this.glyphMetrics[0];
            int offsetX = this.glyphMetrics[1];
            int offsetY = this.glyphMetrics[2];
            // The image is drawn only when intersectRect reports overlap with the glyph box, and
            // popRect follows that draw; with no overlap nothing is drawn or popped.
            if(RectStack.intersectRect(drawX, drawY, glyphWidth, this.cellHeight)) {
                Gfx.drawImage(this.imageId, drawX - offsetX, drawY - offsetY);
                RectStack.popRect();
                return;
            }
            else {
                return;
            }
        }
        else {
            return;
        }
    }

    public final void drawText(String text, int x, int y) {
        this.drawTextInBox(text, 0, text.length(), x, y);
    }

    public final void drawTextInBox(String text, int start, int length, int x, int y) {
        int penX = x - this.originX;
        int penY = y - this.originY;
        int clipX = Gfx.getClipX();
        // end is exclusive; drawText passes the whole string.
        int end = start + length;
        int index;
        // Skip the glyphs that end left of the clip area.
        for(index = start; (index < end); ++index) {
            char ch = text.charAt(index);
            if(this.font.lookupEntry(ch + 1, this.glyphMetrics)) {
                int glyphWidth = this.glyphMetrics[0];
                // The first glyph reaching the clip's left edge stops the skipping, with penX at
                // that glyph's left side.
                if(penX + glyphWidth >= clipX) {
                    break;
                }
                else {
                    penX += glyphWidth + this.charSpacing;
                }
            }
        }

        int clipRight = clipX + Gfx.getClipWidth();
        int current = index;
        // Stops once the pen passes the clip's right edge, so the remaining characters are not
        // looked up.
        while((current < end) && (penX < clipRight)) {
            int ch = text.charAt(current);
            if(this.font.lookupEntry(ch + 1, this.glyphMetrics)) {
                int glyphWidth = this.glyphMetrics[0];
                if(RectStack.intersectRect(penX, penY, glyphWidth, this.cellHeight)) {
                    int offsetX = this.glyphMetrics[1];
                    int offsetY = this.glyphMetrics[2];
                    Gfx.drawImage(this.imageId, penX - offsetX, penY - offsetY);
                    RectStack.popRect();
                }

                penX += glyphWidth + this.charSpacing;
            }

            ++current;
        }
    }
}
