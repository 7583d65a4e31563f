/*
 * Central drawing layer. Every draw goes to one current Graphics, which is either the screen or a
 * dynamic image chosen by setTarget, while color, alpha and clip live in static fields that are
 * reset on each retarget. Images are addressed by integer ids: ids below 526 index loaded images,
 * and ids from 526 index up to 50 runtime images. The sprite table can give a loaded id an offset
 * and a size. Translucent draws go through a per-id ARGB cache. Font slots hold either system
 * fonts or bitmap renderers that loadFont builds from packed resource data. setGraphics must run
 * before drawing, and loadSpriteTable before any lookup of an id below 526.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Gfx
{
    /**
     * Screen Graphics and size are kept so that setTarget(0) can switch back to the screen after
     * drawing into an image.
     */
    private static Graphics screenGraphics;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * The dynamic image being drawn into, or null while the screen is the target.
     */
    private static Image targetImage;
    /**
     * The Graphics used by every draw call; each setTarget replaces it.
     */
    protected static Graphics currentGraphics;
    /**
     * Nokia DirectGraphics wrapper over currentGraphics, used only for ARGB colors when alpha is
     * below 255.
     */
    private static DirectGraphics directGraphics;
    private static int targetWidth;
    private static int targetHeight;
    /**
     * Current RGB without alpha; applyColor combines it with alpha.
     */
    private static int color;
    /**
     * Current alpha from 0 to 255; below 255, colors switch to ARGB and image draws take the
     * blended drawRGB path.
     */
    private static int alpha;
    /**
     * Clip stored as x, y, width, height, mirrored here so the getters and intersectClip never
     * query Graphics.
     */
    private static int[] clipRect;
    private static Image[] images;
    private static Image[] dynamicImages;
    /**
     * Both arrays are indexed by the full id (526 + 50 = 576 slots), so loaded and dynamic images
     * share them. Bit 0 of a flag means the image has at least one pixel that is not fully opaque.
     */
    private static int[][] pixelCache;
    private static int[] imageFlags;
    /**
     * Each slot holds either an LCDUI Font or a bitmap renderer, and every font method branches on
     * instanceof Font.
     */
    private static Object[] fonts;
    private static boolean ready;
    /**
     * Maps a sprite id to four values: x offset, y offset, width and height. spriteRegion is the
     * scratch array that lookups fill.
     */
    private static IntKeyTable spriteTable;
    private static int[] spriteRegion;
    /**
     * Reusable ARGB scratch buffer for translucent draws; it starts with one entry.
     */
    private static int[] rgbBuffer;
    
    static {
        clipRect = new int[4];
        Gfx.images = new Image[526];
        Gfx.dynamicImages = new Image[50];
        Gfx.pixelCache = new int[576][];
        Gfx.imageFlags = new int[576];
        Gfx.fonts = new Object[13];
        Gfx.rgbBuffer = new int[1];
    }
    
    /**
     * Raises a flag that is only read through isReady; clearReady lowers it.
     */
    public static void markReady() {
        Gfx.ready = true;
    }
    
    /**
     * Switches drawing to the screen (0) or to a dynamic image id (526 and up). It resets color to
     * opaque white and the clip to the whole target, so state set for the previous target never
     * carries over.
     */
    public static void setTarget(final int surface) {
        if (surface == 0) {
            Gfx.targetImage = null;
            currentGraphics = Gfx.screenGraphics;
            targetWidth = Gfx.screenWidth;
            targetHeight = Gfx.screenHeight;
        }
        else {
            // The slot is the surface id minus 526, so surface 527 draws into dynamicImages[1].
            currentGraphics = (Gfx.targetImage = Gfx.dynamicImages[surface - 526]).getGraphics();
            // The surface is about to change, so its ARGB copy and alpha bit are rebuilt on next use.
            Gfx.pixelCache[surface] = null;
            Gfx.imageFlags[surface] = 0;
            targetWidth = Gfx.targetImage.getWidth();
            targetHeight = Gfx.targetImage.getHeight();
        }
        // Fetched again because each DirectGraphics wraps one specific Graphics.
        directGraphics = DirectUtils.getDirectGraphics(currentGraphics);
        Gfx.color = 16777215;
        Gfx.alpha = 255;
        applyColor();
        Gfx.clipRect[0] = 0;
        Gfx.clipRect[1] = 0;
        Gfx.clipRect[2] = Gfx.targetWidth;
        Gfx.clipRect[3] = Gfx.targetHeight;
        applyClip();
    }
    
    public static int getTargetWidth() {
        return Gfx.targetWidth;
    }
    
    public static int getTargetHeight() {
        return Gfx.targetHeight;
    }
    
    /**
     * Opaque color: the high byte of rgb is dropped and alpha is forced to 255, so 0x80FF0000
     * draws solid red.
     */
    public static void setColor(final int rgb) {
        Gfx.color = (rgb & 16777215);
        Gfx.alpha = 255;
        applyColor();
    }
    
    /**
     * Splits an ARGB value: 0x80FF0000 gives color 0xFF0000 and alpha 128, so later fills blend.
     */
    public static void setColorAlpha(final int argb) {
        Gfx.color = (argb & 16777215);
        Gfx.alpha = argb >>> 24;
        applyColor();
    }
    
    /**
     * Keeps the current RGB and replaces only alpha with the low 8 bits of n, so 256 wraps to 0.
     */
    public static void setAlpha(final int n) {
        Gfx.alpha = (n & 255);
        applyColor();
    }
    
    /**
     * Below 255 the color goes through DirectGraphics as ARGB, because Graphics.setColor carries
     * no alpha; at 255 the plain call is used.
     */
    private static void applyColor() {
        if (Gfx.alpha < 255) {
            directGraphics.setARGBColor(Gfx.color | Gfx.alpha << 24);
            return;
        }
        currentGraphics.setColor(Gfx.color);
    }
    
    public static void fillRect(final int n, final int n2, final int n3, final int n4) {
        currentGraphics.fillRect(n, n2, n3, n4);
    }
    
    /**
     * A one-pixel-tall horizontal run of width n3 starting at n, n2.
     */
    public static void fillLine(final int n, final int n2, final int n3) {
        currentGraphics.fillRect(n, n2, n3, 1);
    }
    
    public static void fillTriangle(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        currentGraphics.fillTriangle(n, n2, n3, n4, n5, n6);
    }
    
    /**
     * Ids in the sprite table report the region's size; other ids, including all dynamic ids,
     * report the whole image's size.
     */
    public static int getImageWidth(final int id) {
        if (id < 526 && Gfx.spriteTable.lookupEntry(id, Gfx.spriteRegion)) {
            return Gfx.spriteRegion[2];
        }
        return getImage(id).getWidth();
    }
    
    public static int getImageHeight(final int id) {
        if (id < 526 && Gfx.spriteTable.lookupEntry(id, Gfx.spriteRegion)) {
            return Gfx.spriteRegion[3];
        }
        return getImage(id).getHeight();
    }
    
    /**
     * Draws with the top-left anchor at x, y, after shifting by the sprite region's offset. At
     * full alpha this is a plain drawImage. Otherwise every pixel of the whole image, not just the
     * region's size, is rebuilt with the current alpha and drawn through drawRGB with alpha
     * processing.
     */
    public static void drawImage(final int id, int x, int y) {
        int n2 = 0;
        if (id < 526 && Gfx.spriteTable.lookupEntry(id, Gfx.spriteRegion)) {
            x += Gfx.spriteRegion[0];
            y += Gfx.spriteRegion[1];
        }
        final Image image = getImage(id);
        if (Gfx.alpha < 255) {
            final int width = image.getWidth();
            final int height = image.getHeight();
            final int[] pixels = getPixels(id);
            // The shared buffer only grows: a 32 by 32 image needs 1024 entries, and smaller
            // images then reuse that buffer.
            final int size = width * height;
            if (Gfx.rgbBuffer.length < size) {
                Gfx.rgbBuffer = new int[size];
            }
            int j = width * height;
            if ((Gfx.imageFlags[id] & 0x1) != 0) {
                // the image has its own alpha channel: scale it by the current alpha
                final int n7 = Gfx.alpha + 1 << 8;
                while (--j >= 0) {
                    final int n8 = pixels[j];
                    Gfx.rgbBuffer[j] = (n8 & 0xFFFFFF) | (((n8 & 0xFF000000) >>> 16) * n7 & 0xFF000000);
                }
            }
            else {
                // Images with no alpha of their own take the current alpha uniformly, so alpha 64
                // sets every pixel's top byte to 64.
                final int n7 = Gfx.alpha << 24;
                while (--j >= 0) {
                    Gfx.rgbBuffer[j] = (pixels[j] & 0xFFFFFF) | n7;
                }
            }
            currentGraphics.drawRGB(Gfx.rgbBuffer, 0, width, x, y, width, height, true);
            return;
        }
        currentGraphics.drawImage(image, x, y, n2);
    }
    
    /**
     * Maps to Graphics.drawRegion with the source at 0, 0. Here n and n2 are the source width and
     * height, n3 the transform, and n4 and n5 the destination, with a top-left anchor. No sprite
     * offset is applied.
     */
    public static void drawRegion(final int id, final int n, final int n2, final int n3, final int n4, final int n5) {
        currentGraphics.drawRegion(getImage(id), 0, 0, n, n2, n3, n4, n5, 0);
    }
    
    /**
     * Refreshes spriteRegion for sprite-table ids before RectStack.drawTiled runs; a width or
     * height below 1 draws nothing.
     */
    public static void drawSpriteRect(final int id, final int n, final int n2, final int n3, final int n4) {
        if (id < 526) {
            Gfx.spriteTable.lookupEntry(id, Gfx.spriteRegion);
        }
        if (n3 < 1 || n4 < 1) {
            return;
        }
        RectStack.drawTiled(id, n, n2, n3, n4);
    }
    
    /**
     * Ids from 526 up map to dynamicImages[id - 526], so id 530 is dynamic slot 4.
     */
    protected static Image getImage(final int n) {
        if (n >= 526) {
            return Gfx.dynamicImages[n - 526];
        }
        return Gfx.images[n];
    }
    
    /**
     * Returns the cached ARGB copy, reading it from the image on first use. That first read also
     * sets flag bit 0 if any pixel is not fully opaque, which decides how drawImage blends.
     */
    private static int[] getPixels(final int id) {
        int[] array;
        if ((array = Gfx.pixelCache[id]) == null) {
            final Image image = getImage(id);
            final int width = image.getWidth();
            final int height = image.getHeight();
            Gfx.pixelCache[id] = array = new int[width * height];
            image.getRGB(array, 0, width, 0, 0, width, height);
            final int[] pixelCache = Gfx.pixelCache[id];
            int j = pixelCache.length;
            boolean b2;
            // mark the image if any pixel is not fully opaque
            while (true) {
                if (--j < 0) {
                    b2 = false;
                    break;
                }
                // The scan runs from the last pixel and stops at the first translucent one.
                if ((pixelCache[j] & 0xFF000000) != 0xFF000000) {
                    b2 = true;
                    break;
                }
            }
            if (b2) {
                Gfx.imageFlags[id] |= 0x1;
            }
            return array;
        }
        return array;
    }
    
    /**
     * Takes the lowest free dynamic slot and returns its id, slot + 526. The Nokia createImage
     * call with ARGB 0 yields a fully transparent surface.
     */
    public static int createBlankImage(final int n, final int n2, final boolean b) {
        int i;
        for (i = 0; Gfx.dynamicImages[i] != null; ++i) {}
        Gfx.dynamicImages[i] = DirectUtils.createImage(n, n2, 0);
        return i + 526;
    }
    
    /**
     * Uses the same slot search; createRGBImage with processAlpha true keeps the array's alpha.
     */
    public static int createImageFromRgb(final int[] array, final int n, final int n2, final boolean b) {
        int i;
        for (i = 0; Gfx.dynamicImages[i] != null; ++i) {}
        Gfx.dynamicImages[i] = Image.createRGBImage(array, n, n2, true);
        return i + 526;
    }
    
    /**
     * Frees the slot for the next create call and drops its ARGB copy; ids below 526 are ignored.
     */
    public static void releaseDynamicImage(final int n) {
        if (n >= 526) {
            Gfx.dynamicImages[n - 526] = null;
            Gfx.pixelCache[n] = null;
        }
    }
    
    /**
     * Returns the ARGB value at y * width + x from the cached copy. Sprite-table ids first shift
     * the point by the region offset and return 0 outside the whole image; other ids are indexed
     * without that check.
     */
    public static int getPixel(final int id, int x, int y) {
        int n2 = 0;
        final Image image;
        final int width = (image = getImage(id)).getWidth();
        if (id < 526 && Gfx.spriteTable.lookupEntry(id, Gfx.spriteRegion)) {
            final int height = image.getHeight();
            x += Gfx.spriteRegion[0];
            y += Gfx.spriteRegion[1];
            if (x < 0 || y < 0 || x >= width || y >= height) {
                return 0;
            }
        }
        return getPixels(id)[y * width + x];
    }
    
    /**
     * System fonts report Font height; bitmap fonts report their line height.
     */
    public static int getFontHeight(final int n) {
        if (Gfx.fonts[n] instanceof Font) {
            return ((Font)Gfx.fonts[n]).getHeight();
        }
        return ((TextRenderer2)Gfx.fonts[n]).getLineHeight();
    }
    
    /**
     * Reads slot 8 only, and a system font there yields 0.
     */
    public static int getFontAscent() {
        if (Gfx.fonts[8] instanceof Font) {
            return 0;
        }
        return ((TextRenderer2)Gfx.fonts[8]).getAscent();
    }
    
    /**
     * System fonts return their full height; bitmap fonts return their descent.
     */
    public static int getFontLineHeight(final int n) {
        if (Gfx.fonts[n] instanceof Font) {
            return getFontHeight(n);
        }
        return ((TextRenderer2)Gfx.fonts[n]).getDescent();
    }
    
    /**
     * Always measures with font slot 8, whatever font the caller draws with.
     */
    public static int getCharWidth(final char c) {
        if (Gfx.fonts[8] instanceof Font) {
            return ((Font)Gfx.fonts[8]).charWidth(c);
        }
        return ((TextRenderer2)Gfx.fonts[8]).charWidth(c);
    }
    
    public static int getStringWidth(final int n, final String s) {
        if (Gfx.fonts[n] instanceof Font) {
            return ((Font)Gfx.fonts[n]).stringWidth(s);
        }
        return ((TextRenderer2)Gfx.fonts[n]).stringWidth(s);
    }
    
    /**
     * For bitmap fonts the width comes from the renderer's drawTextAt, called with the same start
     * and length.
     */
    public static int getSubstringWidth(final int n, final String s, final int n2, final int n3) {
        if (Gfx.fonts[n] instanceof Font) {
            return ((Font)Gfx.fonts[n]).substringWidth(s, n2, n3);
        }
        return ((TextRenderer2)Gfx.fonts[n]).drawTextAt(s, n2, n3);
    }
    
    /**
     * Draws with the font in slot 8 regardless of n; system fonts are anchored top-left.
     */
    public static void drawChar(final int n, final char c, final int n2, final int n3) {
        if (Gfx.fonts[8] instanceof Font) {
            final Font font;
            Gfx.currentGraphics.setFont(font = (Font)Gfx.fonts[8]);
            Gfx.currentGraphics.drawChar(c, n2, n3, 0);
            return;
        }
        ((TextRenderer2)Gfx.fonts[8]).drawChar(c, n2, n3);
    }
    
    /**
     * System fonts are set on the Graphics before each draw, because another slot may have been
     * set last; anchor 0 is top-left.
     */
    public static void drawString(final int n, final String s, final int n2, final int n3) {
        if (Gfx.fonts[n] instanceof Font) {
            final Font font;
            Gfx.currentGraphics.setFont(font = (Font)Gfx.fonts[n]);
            Gfx.currentGraphics.drawString(s, n2, n3, 0);
            return;
        }
        ((TextRenderer2)Gfx.fonts[n]).drawText(s, n2, n3);
    }
    
    /**
     * For system fonts, n2 and n3 are the offset and length and n4, n5 the position; bitmap fonts
     * receive all four values as given.
     */
    public static void drawSubstring(final int n, final String s, final int n2, final int n3, final int n4, final int n5) {
        if (Gfx.fonts[n] instanceof Font) {
            final Font font;
            Gfx.currentGraphics.setFont(font = (Font)Gfx.fonts[n]);
            Gfx.currentGraphics.drawSubstring(s, n2, n3, n4, n5, 0);
            return;
        }
        ((TextRenderer2)Gfx.fonts[n]).drawTextInBox(s, n2, n3, n4, n5);
    }
    
    /**
     * Must run before any drawing: it stores the screen and calls setTarget(0), which sets
     * currentGraphics, color and clip.
     */
    public static void setGraphics(final Graphics screenGraphics, final int screenWidth, final int screenHeight) {
        Gfx.screenGraphics = screenGraphics;
        Gfx.screenWidth = screenWidth;
        Gfx.screenHeight = screenHeight;
        setTarget(0);
    }
    
    public static int getClipX() {
        return Gfx.clipRect[0];
    }
    
    public static int getClipY() {
        return Gfx.clipRect[1];
    }
    
    public static int getClipWidth() {
        return Gfx.clipRect[2];
    }
    
    public static int getClipHeight() {
        return Gfx.clipRect[3];
    }
    
    /**
     * Copies x, y, width, height into the first four entries of array, which must hold at least
     * four.
     */
    public static void getClip(final int[] array) {
        System.arraycopy(Gfx.clipRect, 0, array, 0, 4);
    }
    
    /**
     * Replaces the clip outright; intersectClip narrows it instead.
     */
    public static void setClip(final int n, final int n2, final int n3, final int n4) {
        Gfx.clipRect[0] = n;
        Gfx.clipRect[1] = n2;
        Gfx.clipRect[2] = n3;
        Gfx.clipRect[3] = n4;
        applyClip();
    }
    
    private static void applyClip() {
        currentGraphics.setClip(Gfx.clipRect[0], Gfx.clipRect[1], Gfx.clipRect[2], Gfx.clipRect[3]);
    }
    
    /**
     * Narrows the clip one axis at a time: it first trims the far edge to the new rectangle's end,
     * then moves the near edge up to its start. Clip 0, 0, 240, 320 with 10, 20, 100, 50: on x the
     * width is trimmed to 110, then shifted to x 10 with width 100; on y the result is y 20,
     * height 50.
     */
    public static void intersectClip(final int n, final int n2, final int n3, final int n4) {
        for (int i = 0; i < 2; ++i) {
            final int n5 = (i == 0) ? n : n2;
            final int n6 = (i == 0) ? n3 : n4;
            final int n7;
            // Positive when the clip ends past the new rectangle's end.
            if ((n7 = Gfx.clipRect[i] + Gfx.clipRect[i + 2] - (n5 + n6)) > 0) {
                final int[] clipRect = Gfx.clipRect;
                final int n8 = i + 2;
                clipRect[n8] -= n7;
            }
            final int n9;
            // Positive when the new rectangle starts inside the clip.
            if ((n9 = n5 - Gfx.clipRect[i]) > 0) {
                final int[] clipRect2 = Gfx.clipRect;
                final int n10 = i;
                clipRect2[n10] += n9;
                final int[] clipRect3 = Gfx.clipRect;
                final int n11 = i + 2;
                clipRect3[n11] -= n9;
            }
        }
        applyClip();
    }
    
    /**
     * Builds the sprite table from resource table 0. Each record is five ints: an id, then x, y,
     * width and height, each narrowed to short. Capacity is records * 4 values, so 50 ints give 10
     * records and a capacity of 40.
     */
    public static void loadSpriteTable() {
        Gfx.spriteRegion = new int[4];
        final int[] readIntsFromTable;
        final int[] array = readIntsFromTable = ResourceArchive.readIntsFromTable(0);
        Gfx.spriteTable = new IntKeyTable(4, array.length / 5 << 2);
        int n2 = 0;
        while (n2 < array.length) {
            final int n = array[n2++];
            for (int i = 0; i < 4; ++i) {
                // The cast keeps the low 16 bits as a signed value, so 65535 becomes -1.
                Gfx.spriteRegion[i] = (short)array[n2++];
            }
            Gfx.spriteTable.insertEntry(n, Gfx.spriteRegion);
        }
    }
    
    /**
     * Fills font slot n from resource (4, n), whose first int picks the kind. Kind 1 gives a
     * system font or TextStyle, kind 2 a run-encoded Font2, and kind 5 a packed-glyph
     * TextRenderer. Any other kind leaves the slot unchanged.
     */
    protected static void loadFont(final int n) {
        final int[] ints;
        final int n2;
        if ((n2 = (ints = ResourceArchive.readInts(ResourceArchive.buildPath(4, n)))[0]) == 1) {
            final int n3 = ints[1];
            final int n4 = ints[2];
            final int n5 = ints[3];
            // When both extra values are -1 the slot gets a device font; the masks pull out the
            // face (0x60), style (0x7) and size (0x18) bits, matching the LCDUI Font constants.
            if (n4 == -1 && n5 == -1) {
                Gfx.fonts[n] = Font.getFont(n3 & 0x60, n3 & 0x7, n3 & 0x18);
                return;
            }
            Object fonts = new TextStyle(n3, n4, n5);
            Gfx.fonts[n] = fonts;
            return;
        }
        else {
            if (n2 != 2 && n2 != 5) {
                new StringBuffer().append("Unknown font type: ").append(ints[0]).toString();
                return;
            }
            final int n3 = ints[1];
            final int n4 = ints[2];
            final int n5 = ints[3];
            Object fonts;
            // Glyph image n4 is loaded before parsing because both kinds refer to it by id, and
            // TextRenderer also reads its width.
            ResourceArchive.ensureLoaded(2, n4);
            final byte[] bytes = ResourceArchive.readBytes(n3);
            if (n2 == 2) {
                final Font2 font2 = new Font2();
                fonts = font2;
                font2.glyphImage = n4;
                final ByteStream2 wrap = ByteStream2.wrap(bytes);
                // Per-character tables indexed directly by char code, with 10000 entries each.
                font2.glyphOffsetX = new byte[10000];
                font2.glyphOffsetY = new short[10000];
                font2.glyphAdvance = new byte[10000];
                font2.glyphWidth = new byte[10000];
                font2.glyphTop = new byte[10000];
                // Header: the glyph count as a short, then letter spacing, line height and descent
                // bytes.
                int remaining = wrap.readShort();
                font2.letterSpacing = wrap.readByte();
                font2.lineHeight = wrap.readByte();
                font2.descent = wrap.readByte();
                // glyphs are stored in runs of consecutive characters
                while (remaining > 0) {
                    // Each run is a length byte and a big-endian 16-bit first character, followed
                    // by 6-byte glyph records for consecutive codes. The count drops once per
                    // glyph, and runs repeat until every glyph is read.
                    int runLength = wrap.readByte() & 0xFF;
                    char c = (char)((wrap.data[wrap.position++] & 0xFF) << 8 | wrap.data[wrap.position++] & 0xFF);
                    while (runLength-- > 0) {
                        font2.glyphOffsetX[c] = wrap.readByte();
                        font2.glyphOffsetY[c] = wrap.readShort();
                        font2.glyphAdvance[c] = wrap.readByte();
                        font2.glyphWidth[c] = wrap.readByte();
                        font2.glyphTop[c] = wrap.readByte();
                        --remaining;
                        ++c;
                    }
                }
                // Any nonzero third value turns on shadowing.
                font2.shadowed = (n5 != 0);
            }
            else {
                final TextRenderer textRenderer = new TextRenderer();
                fonts = textRenderer;
                final int imageId = n4;
                textRenderer.imageId = imageId;
                final ByteStream byteStream = new ByteStream(bytes);
                // Big-endian 16-bit glyph count, used as the table's capacity.
                final short font = (short)((byteStream.readByte() & 0xFF) << 8 | byteStream.readByte() & 0xFF);
                textRenderer.cellHeight = byteStream.readByte();
                textRenderer.lineHeight = byteStream.readByte();
                textRenderer.charSpacing = byteStream.readByte();
                textRenderer.originX = byteStream.readByte();
                textRenderer.padding = byteStream.readByte();
                textRenderer.flags = byteStream.readByte();
                textRenderer.originY = byteStream.readByte();
                textRenderer.alignment = byteStream.readByte();
                // Derived metrics: cellHeight 16, originY 2 and alignment 1 give baseline 13.
                // charSpacing and flags are then reduced by the origin, padding and alignment
                // bytes.
                textRenderer.baseline = textRenderer.cellHeight - textRenderer.originY - textRenderer.alignment;
                textRenderer.charSpacing -= textRenderer.originX + textRenderer.padding;
                textRenderer.flags -= textRenderer.originY + textRenderer.alignment;
                // Two 16-bit values are skipped.
                byteStream.readChar();
                byteStream.readChar();
                // Each entry holds a glyph's width and its x and y in the image.
                textRenderer.font = new IntKeyTable(3, font);
                short next = 0;
                short next2 = 0;
                final int imageWidth = getImageWidth(imageId);
                // lay glyphs out left to right, wrapping to a new row at the image width
                while (byteStream.getLimit() - byteStream.getPosition() > 0) {
                    final char next3 = byteStream.readChar();
                    textRenderer.glyphMetrics[0] = (short)byteStream.readByte();
                    // A glyph that would cross the image width starts a new row, cellHeight lower.
                    // At x 120 in a 128-wide image, a 10-wide glyph moves to x 0.
                    if (next + textRenderer.glyphMetrics[0] > imageWidth) {
                        next = 0;
                        next2 += textRenderer.cellHeight;
                    }
                    textRenderer.glyphMetrics[1] = next;
                    textRenderer.glyphMetrics[2] = next2;
                    // Keys are the char code plus one, so 'A' (65) is stored under 66.
                    textRenderer.font.insertEntry(next3 + 1, textRenderer.glyphMetrics);
                    next += textRenderer.glyphMetrics[0];
                }
            }
            Gfx.fonts[n] = fonts;
            return;
        }
    }
    
    protected static void unloadFont(final int n) {
        Gfx.fonts[n] = null;
    }
    
    protected static boolean isFontLoaded(final int n) {
        if (Gfx.fonts[n] != null) {
            return true;
        }
        return false;
    }
    
    /**
     * A failed decode leaves the slot as it was.
     */
    public static void loadImage(final int n, final InputStream inputStream) {
        try {
            final Image image = Image.createImage(inputStream);
            Gfx.images[n] = image;
        }
        catch (IOException ex) {}
    }
    
    /**
     * Also clears the ARGB copy and flag, so a later image in the same slot is scanned again.
     */
    public static void unloadImage(final int n) {
        Gfx.images[n] = null;
        Gfx.pixelCache[n] = null;
        Gfx.imageFlags[n] = 0;
    }
    
    public static boolean isReady() {
        return Gfx.ready;
    }
    
    public static void clearReady() {
        Gfx.ready = false;
    }
}
