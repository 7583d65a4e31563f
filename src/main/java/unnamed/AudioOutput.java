/*
 * Draws heads-up display pieces through GraphicsContext and GraphicsUtil: framed bars, numeric
 * counters with icons, rich-text banners built on TextFlow, time-driven animated icons, run-length
 * images from packed resources, and a vector arrow built with Transform2D. Every method is static.
 * The scratch rectangles and the 3x3 PrefixGrid are shared, so drawProgress and drawFrame
 * overwrite each other's scratch state and must not run concurrently. loadResources must run
 * before drawResource, because it fills the arrays that drawResource searches.
 */
package unnamed;

/**
 * Shared HUD drawing helpers.
 *
 * <p>Draws framed progress bars, value and fraction counters, text banners,
 * animated timer icons, packed resource images and a segmented arrow.</p>
 */
public class AudioOutput implements Skin {
    /**
     * Scratch rectangles laid out as {x, y, width, height}. scratchA receives grid cells in
     * drawFrame, and scratchB holds the bar bounds built by drawProgress.
     */
    private static int[] scratchA = new int[4];
    private static int[] scratchB = new int[4];
    /**
     * Three-by-three layout reused by every drawFrame call; only its middle row is ever drawn.
     */
    private static PrefixGrid grid = new PrefixGrid(3, 3);
    private static TaskQueue effects = new TaskQueue(4);

    private static final float[][] triangleShape = {{0.0f, -1.0f, 1.0f, 0.0f, 0.0f, 1.0f}};
    private static final float[][] arrowShapes = {{0.0f, -0.5f, 1.0f, -0.5f, 1.0f, 0.5f}, {1.0f, 0.5f, 0.0f, 0.5f, 0.0f, -0.5f}};
    /**
     * Resource ids read by loadResources. Index i here matches index i in resourceData and
     * resourceFlags.
     */
    public static int[] resourceIds = new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22};
    private static byte[][] resourceData;
    public static int[] resourceFlags;
    /**
     * Running greatest common divisors over all loaded images: hashA over widths, hashB over
     * heights, and checksum over the hashA*hashB products.
     */
    public static int hashA;
    public static int hashB;
    public static int checksum;

    /**
     * Fits a three-piece horizontal frame into bounds. The end columns take the image width and
     * the middle column takes the remainder, so width 100 with an 8-px image gives 8, 84, 8. The
     * middle row is the image height, and the rows above and below split the leftover height
     * evenly, which centres it. Pieces spriteId, spriteId+1 and spriteId+2 are tiled into the
     * three middle-row cells.
     */
    public static void drawFrame(int[] bounds, int spriteId) {
        int imageWidth = GraphicsContext.getImageWidth(spriteId);
        int imageHeight = GraphicsContext.getImageHeight(spriteId);
        grid.setSize(0, 0, imageWidth);
        grid.setSize(0, 2, imageWidth);
        grid.setSize(0, 1, bounds[2] - imageWidth * 2);
        grid.setSize(1, 1, imageHeight);
        int offsetY = (bounds[3] - imageHeight) / 2;
        grid.setSize(1, 0, offsetY);
        grid.setSize(1, 2, offsetY);
        grid.setOffset(bounds[0], bounds[1]);
        for (int index = 0; index < 3; index++) {
            grid.fillRect(scratchA, index, 1);
            GraphicsUtil.fillRectTiled(spriteId + index, scratchA);
        }
    }

    /**
     * Draws one bar twice under complementary clips: sprite 517 on the left part, sized by max -
     * value, and sprite 520 on the rest, with marker 523 at the split. max must be non-zero.
     */
    public static void drawProgress(int value, int max) {
        scratchB[2] = GraphicsContext.getWidth() - 16;
        scratchB[3] = 4;
        scratchB[1] = GraphicsContext.getHeight2() >> 6;
        // Parses as (width - barWidth) >> 1, so the bar sits 8 px from each edge.
        scratchB[0] = GraphicsContext.getWidth() - scratchB[2] >> 1;
        // Example: screen width 240 gives barWidth 224. Value 4 of max 10 gives leftWidth 6*224/10
        // = 134 and split 134 + 8 = 142.
        int leftWidth = (max - value) * scratchB[2] / max;
        int split = leftWidth + scratchB[0];
        GraphicsContext.setClip(0, 0, split, GraphicsContext.getHeight2());
        drawFrame(scratchB, 517);
        GraphicsContext.setClip(split, 0, GraphicsContext.getWidth() - split, GraphicsContext.getHeight2());
        drawFrame(scratchB, 520);
        GraphicsUtil.resetClip();
        // The marker is skipped at both ends, where the whole bar is one sprite.
        if (value > 0 && value < max) {
            GraphicsUtil.drawImageAligned(523, scratchB, leftWidth, 0, 0, 4096);
        }
    }

    public static void drawPulse(float phase, boolean highlight) {
        // Folds the fractional part of phase into a 0..3..0 bounce, where buckets 0,1,2,3,4,5 map
        // to 0,1,2,3,2,1. Example phase 2.7: 0.7*6 = 4.2, truncated to 4 and folded to 2, so label
        // 2 is drawn 2 px higher.
        int shade = (int) (FloatMath.mod(phase, 1.0f) * 6.0f);
        if (shade > 3) {
            shade = 6 - shade;
        }
        drawLabel(554, FloatMath.floorToInt(phase), highlight, 0, 0, -shade);
    }

    /**
     * Draws an icon followed by a number in font 28. fraction is in 1/8192 units and slides the
     * group from x = 6 at 0 to a 6-px right margin at 8192. highlight lowers the baseline from 24
     * to 34, and offsetY moves only the text.
     */
    public static void drawLabel(int iconId, int value, boolean highlight, int fraction, int unused, int offsetY) {
        String text = Integer.toString(value);
        int imageWidth = GraphicsContext.getImageWidth(iconId);
        int imageHeight = GraphicsContext.getImageHeight(iconId);
        int totalWidth = imageWidth + 10 + 1 + GraphicsContext.stringWidth(28, text) + 4;
        int baseY = 24;
        if (highlight) {
            baseY += 10;
        }
        int iconY = baseY - 9;
        int textY = baseY - GraphicsContext.getFontLineHeight(28);
        int x = 6 + ((GraphicsContext.getWidth() - totalWidth - 12) * fraction >> 13);
        GraphicsContext.drawImageAt(iconId, x, iconY - imageHeight / 2);
        GraphicsContext.drawString(28, text, x + (imageWidth + 2), textY + offsetY);
    }

    /**
     * Right-aligns value/max with a 5-px margin. The value uses font 28 and the slash and max use
     * font 27; each string is lifted by its own line height so all three share the baseline at y
     * 24.
     */
    public static void drawFraction(int value, int max, int icon) {
        String text = Integer.toString(value);
        String slash = "/";
        String maxText = Integer.toString(max);
        int valueWidth = GraphicsContext.stringWidth(28, text);
        int slashWidth = GraphicsContext.stringWidth(27, slash);
        int maxWidth = GraphicsContext.stringWidth(27, maxText);
        int x = GraphicsContext.getWidth() - 5 - valueWidth - slashWidth - maxWidth;
        GraphicsContext.drawString(28, text, x, 24 - GraphicsContext.getFontLineHeight(28));
        GraphicsContext.drawString(27, slash, x + valueWidth, 24 - GraphicsContext.getFontLineHeight(27));
        GraphicsContext.drawString(27, maxText, x + valueWidth + slashWidth, 24 - GraphicsContext.getFontLineHeight(27));
        if (icon > 0) {
            // Centres the icon against the height of font 27 and places it just left of the value.
            int y = 24 - GraphicsContext.getFontLineHeight(27) + (GraphicsContext.getFontHeight(27) - GraphicsContext.getImageHeight(icon)) / 2;
            GraphicsContext.drawImageAt(icon, x - GraphicsContext.getImageWidth(icon), y);
        }
    }

    /**
     * Uses the same layout as drawFraction with no icon, showing fraction rounded. The value text
     * bobs by the same 0..3..0 shade as drawPulse, and highlight lowers all three strings by 10
     * px.
     */
    public static void drawPercentFraction(float fraction, int max, int unused, boolean highlight) {
        String text = Integer.toString(FloatMath.roundToInt(fraction));
        String slash = "/";
        String maxText = Integer.toString(max);
        int valueWidth = GraphicsContext.stringWidth(28, text);
        int slashWidth = GraphicsContext.stringWidth(27, slash);
        int maxWidth = GraphicsContext.stringWidth(27, maxText);
        int x = GraphicsContext.getWidth() - 5 - valueWidth - slashWidth - maxWidth;
        int offset = 0;
        int shade = (int) (FloatMath.mod(fraction, 1.0f) * 6.0f);
        if (shade > 3) {
            shade = 6 - shade;
        }
        if (highlight) {
            offset += 10;
        }
        GraphicsContext.drawString(28, text, x, 24 - GraphicsContext.getFontLineHeight(28) + offset - shade);
        GraphicsContext.drawString(27, slash, x + valueWidth, 24 - GraphicsContext.getFontLineHeight(27) + offset);
        GraphicsContext.drawString(27, maxText, x + valueWidth + slashWidth, 24 - GraphicsContext.getFontLineHeight(27) + offset);
    }

    /**
     * Centres the value and "/max" as one group on centerX, with the baseline 30 px below baseY.
     */
    public static void drawPair(int value, int max, int centerX, int baseY) {
        String text = "" + value;
        String slashMax = "" + ('/') + max;
        int valueWidth = GraphicsContext.stringWidth(28, text);
        int slashWidth = GraphicsContext.stringWidth(27, slashMax);
        int x = centerX + -(valueWidth + slashWidth) / 2;
        baseY += 30;
        GraphicsContext.drawString(28, text, x, baseY - GraphicsContext.getFontLineHeight(28));
        GraphicsContext.drawString(27, slashMax, x + valueWidth, baseY - GraphicsContext.getFontLineHeight(27));
    }

    public static TextFlow createTextBuffer(int fontSize, int color, int width) {
        return createTextBufferAt(fontSize, color, width, 0);
    }

    /**
     * Both builders apply the same scale, tab and colour settings to their MessageBox banner; only
     * the kind of banner differs.
     */
    public static TextFlow createTextBufferAt(int fontSize, int color, int width, int offset) {
        TextFlow flow = MessageBox.createBanner(fontSize, color, width, offset);
        flow.setScale(32768);
        flow.appendTab(32768);
        flow.setColor(6);
        return flow;
    }

    public static TextFlow createBoldTextBuffer(int fontSize, int color, int width, int offset) {
        TextFlow flow = MessageBox.createShadowBanner(fontSize, color, width, offset);
        flow.setScale(32768);
        flow.appendTab(32768);
        flow.setColor(6);
        return flow;
    }

    /**
     * Appends the optional text and a line break. For a positive count it then adds the icon, or
     * the small sprite when icon is 554. For counts above 1 it also adds image 555 and the number.
     */
    public static void drawTextRun(TextFlow flow, String text, int count, int icon) {
        if (text != null) {
            flow.appendText(text);
            flow.appendNewline();
        }
        if (count > 0) {
            if (icon == 554) {
                setFontSmall(flow);
            } else {
                flow.appendImage(icon);
            }
            if (count > 1) {
                flow.appendImage(555);
                flow.appendText(Integer.toString(count));
            }
        }
    }

    /**
     * Lays out the run across the full screen width; the final true is passed on to
     * TextFlow.layout.
     */
    public static void drawTextLine(String text, int fontSize, int color, int count, int icon, int width) {
        TextFlow flow = createTextBuffer(fontSize, color, width);
        drawTextRun(flow, text, count, icon);
        flow.layout(GraphicsContext.getWidth(), true);
    }

    public static void drawTextCentered(String text, int fontSize, int color, int count) {
        drawTextLine(text, fontSize, color, count, 554, 1500);
    }

    public static void drawTextAtRight(int fontSize, int color, int count) {
        drawTextLine(null, fontSize, color, count, 554, 1500);
    }

    /**
     * Inserts one space before the last three digits only: 1234567 gives "1234 567", and 999 is
     * returned as is.
     */
    public static String formatNumber(int value) {
        String text = Integer.toString(value);
        int splitIndex = text.length() - 3;
        if (splitIndex > 0) {
            return "" + text.substring(0, splitIndex) + ' ' + text.substring(splitIndex);
        }
        return text;
    }

    public static void setFontLarge(TextFlow flow) {
        flow.appendSprite(4, 60, 49);
    }

    public static void setFontSmall(TextFlow flow) {
        flow.appendSprite(5, 27, 27);
    }

    /**
     * Six frames starting at image 586 advance at 6 per second, so one cycle lasts a second. At
     * 1500 ms the index is 9 % 6 = 3, which is image 589. drawTimerRight uses twelve frames from
     * 574 at 12 per second.
     */
    public static void drawTimerLeft(int x, int y) {
        GraphicsContext.drawImageAt(586 + MathUtil.wrap((int) (GameUtils.currentTimeMillis() * 6 / 1000 % 6), 6), x, y);
    }

    public static void drawTimerRight(int x, int y) {
        GraphicsContext.drawImageAt(574 + MathUtil.wrap((int) (GameUtils.currentTimeMillis() * 12 / 1000 % 12), 12), x, y);
    }

    /**
     * Advances the shared effects queue by one step.
     */
    public static void flushFrame() {
        effects.update();
    }

    public static void release() {
    }

    /**
     * Centres a 10-px icon slot plus the text on centerX; the text is vertically centred on y.
     */
    public static void drawCounter(int centerX, int y, int value) {
        String text = Integer.toString(value);
        int x = centerX - (10 + GraphicsContext.stringWidth(28, text)) / 2;
        GraphicsContext.drawImageAt(605, x, y - 5);
        x += 10;
        GraphicsContext.drawString(28, text, x, y - GraphicsContext.getFontHeight(28) / 2);
    }

    /**
     * Each resource starts with 4 header bytes. Bytes 1..3 form a 24-bit big-endian value kept in
     * resourceFlags, and byte 0 is skipped. The rest is stored as the image, whose first four
     * bytes are its 16-bit big-endian width and height.
     */
    public static void loadResources() {
        int length = resourceIds.length;
        resourceData = new byte[length][];
        resourceFlags = new int[length];
        hashA = 0;
        hashB = 0;
        checksum = 0;
        for (int index = 0; index < length; index++) {
            byte[] data = ResourceLoader.readBytes(resourceIds[index]);
            resourceFlags[index] = (data[1] & 255) << 16 | (data[2] & 255) << 8 | data[3] & 255;
            resourceData[index] = new byte[data.length - 4];
            GameUtils.copyArray(data, 4, resourceData[index], 0, resourceData[index].length);
            int width = (resourceData[index][0] & 255) << 8 | resourceData[index][1] & 255;
            int height = (resourceData[index][2] & 255) << 8 | resourceData[index][3] & 255;
            // Folds each size into the running GCDs, which restart at 0 on every load.
            hashA = MathUtil.gcd(width, hashA);
            hashB = MathUtil.gcd(height, hashB);
            checksum = MathUtil.gcd(hashA * hashB, checksum);
        }
    }

    /**
     * Searches resourceIds linearly; an id not in the list draws nothing.
     */
    public static void drawResource(BitArray bits, int id, int x, int y, int width, int height) {
        for (int index = 0; index < resourceIds.length; index++) {
            if (resourceIds[index] == id) {
                ShapeDrawer.drawRleImage(bits, x, y, width, height, resourceData[index], 0);
                return;
            }
        }
    }

    // Draws a chain of arrow segments along the reversed direction, ending in a triangular tip.
    public static void drawRing(float[] origin, float[] direction, float radius, float progress) {
        // Sets up the frame: the origin is moved back 19.8/radius along direction, the x axis is
        // rotated to point away from direction, and everything is scaled 9.9 times.
        Transform2D.resetMatrix();
        Transform2D.translate(origin);
        Transform2D.translate(-direction[0] * 19.800001f / radius, -direction[1] * 19.800001f / radius);
        Transform2D.rotate(FloatMath.atan2(-direction[1], -direction[0]));
        Transform2D.scale(9.900001f, 9.900001f);
        // Each whole unit of progress draws the unit rectangle from arrowShapes squeezed to 0.9
        // length, then steps one unit. Example progress 2.5: two full segments, a 0.4-long partial
        // one, and the tip at 2.5.
        for (; progress >= 1.0f; progress -= 1.0f) {
            Transform2D.pushMatrix();
            Transform2D.scale(0.9f, 1.0f);
            Transform2D.drawPolygon(arrowShapes);
            Transform2D.popMatrix();
            Transform2D.translate(1.0f, 0.0f);
        }
        // A remainder of 0.1 or less draws no partial segment. A partial segment is shortened by
        // 0.1, keeping the same 0.1 gap before the tip that full segments leave.
        if (progress > 0.1f) {
            Transform2D.pushMatrix();
            Transform2D.scale(progress - 0.1f, 1.0f);
            Transform2D.drawPolygon(arrowShapes);
            Transform2D.popMatrix();
        }
        Transform2D.translate(progress, 0.0f);
        Transform2D.drawPolygon(triangleShape);
    }
}
