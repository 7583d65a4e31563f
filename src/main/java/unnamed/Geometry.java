/*
 * Places an image or a string inside a box given as x, y, width, height, giving it a 16.16
 * fixed-point fraction of the box's spare room on each axis and then adding the margins.
 */
package unnamed;

public class Geometry
{
    public static int scaleDelta(int d, int size, int scale)
    {
        // Spare room times the fraction, e.g. box 100, item 40 and scale 0x8000 give 60 * 32768 >>
        // 16 = 30, which centres the item.
        return ((d - size) * scale) >> 16;
    }

    public static int crossDifference(int xA, int yB, int xB, int yA)
    {
        // Difference of two products shifted down by 16, as for 16.16 fixed-point operands.
        return (xA * xB - yA * yB) >> 16;
    }

    public static void drawAnchored(int imageId, int[] xywh)
    {
        // 0x8000 is one half on both axes, so the image is centred in the box.
        drawPositioned(imageId, xywh, 0x8000, 0x8000, 0, 0);
    }

    public static void drawScaled(int imageId, int[] xywh, int sx, int sy)
    {
        drawPositioned(imageId, xywh, sx, sy, 0, 0);
    }

    // A scale of zero aligns left, a scale of 1 (0x10000) aligns right.
    public static void drawPositioned(int imageId, int[] xywh, int sx, int sy, int marginx, int marginy)
    {
        int width = GraphicsContext.getImageWidth(imageId);
        int height = GraphicsContext.getImageHeight(imageId);

        int dw = xywh[2];
        int dh = xywh[3];

        int absx = xywh[0] + (Geometry.scaleDelta(dw, width, sx));
        int absy = xywh[1] + (Geometry.scaleDelta(dh, height, sy));
        GraphicsContext.drawImageAt(imageId, marginx + absx, marginy + absy);
    }

    public static void drawTextPositioned(int font, String str, int[] xywh, int sx, int sy, int marginx, int marginy)
    {
        int width = GraphicsContext.stringWidth(font, str);
        int height = GraphicsContext.getFontHeight(font);

        int dw = xywh[2];
        int dh = xywh[3];

        int absx = xywh[0] + (Geometry.scaleDelta(dw, width, sx));
        int absy = xywh[1] + (Geometry.scaleDelta(dh, height, sy));
        GraphicsContext.drawString(font, str, marginx + absx, marginy + absy);
    }
}
