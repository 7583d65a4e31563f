/*
 * Lays out and draws a clickable widget showing text, an optional icon and an optional background
 * image, with normal and active variants picked at draw time. The setters return the button so
 * calls can be chained. layout() writes the width and height into bounds[2] and bounds[3], and
 * draw() reads those bounds, so layout must run after any setter that changes sizes.
 */
package unnamed;

public class Button extends ClickableWidget {

    protected String text;
    protected int colorNormal;
    protected int colorActive;
    protected Rectangular imageNormal;
    protected Rectangular imageActive;
    protected int iconId;
    protected int iconGap;
    protected int iconOffsetX;

    protected int paddingX;
    protected int paddingY;

    protected int minWidth;
    protected int minHeight;

    public Button(int clickCode, String s) {
        this.clickCode = clickCode;
        this.text = s;
    }

    public Button setImages(Rectangular normal, Rectangular active) {
        this.imageNormal = normal;
        this.imageActive = active;
        return this;
    }

    public Button setColors(int normal, int active) {
        this.colorNormal = normal;
        this.colorActive = active;
        return this;
    }

    public Button setIcon(int id, int gap, int offsetX) {
        this.iconId = id;
        this.iconGap = gap;
        this.iconOffsetX = offsetX;
        return this;
    }

    public Button setPadding2(int x, int y) {
        this.paddingX = x;
        this.paddingY = y;
        return this;
    }

    public Button setMinSize(int width, int height) {
        this.minWidth = width;
        this.minHeight = height;
        return this;
    }

    public void layout() {
        // Width is the text width plus padding on both sides plus icon gap and offset, raised to
        // minWidth; e.g. text 50, paddingX 4, gap 20, offset 0 gives 78, and a minWidth of 100
        // lifts it to 100.
        bounds[2] = MathUtil.max(minWidth,
                GraphicsContext.stringWidth(colorNormal, text) + paddingX * 2 + iconGap + iconOffsetX);
        bounds[3] = MathUtil.max(minHeight,
                GraphicsContext.getFontHeight(colorNormal) + paddingY * 2);
        // A background image can only enlarge the button, never shrink it below the text-based
        // size.
        if (imageNormal != null) {
            bounds[2] = MathUtil.max(bounds[2], imageNormal.getWidth());
            bounds[3] = MathUtil.max(bounds[3], imageNormal.getHeight());
        }
    }

    public void draw(int ox, int oy) {

        if (!isEnabled())
            return;

        // copyBoundsTo fills the shared PaddedWidget.scratch array from the bounds and the origin;
        // both the image bounds and the clip rectangle below read it.
        copyBoundsTo(PaddedWidget.scratch, ox, oy);

        // isFocusable() selects the active image here and the active text colour below.
        Rectangular image = isFocusable() ? imageActive : imageNormal;
        if (image != null)
            image.setBounds(
                    PaddedWidget.scratch[0],
                    PaddedWidget.scratch[1],
                    PaddedWidget.scratch[2],
                    PaddedWidget.scratch[3]);

        if (iconId > 0) {
            int imageWidth = GraphicsContext.getImageWidth(iconId);
            int tw = Geometry.scaleDelta(iconGap, imageWidth, 32768);
            Geometry.drawPositioned(iconId, bounds, 0, 32768,
                    ox + iconOffsetX + tw, oy);
            Geometry.drawTextPositioned(
                    isFocusable() ? colorActive : colorNormal,
                    text, bounds, 0, 32768,
                    ox + paddingX + iconGap + iconOffsetX, oy);
        } else if (text != null) {
            Geometry.drawTextPositioned(
                    isFocusable() ? colorActive : colorNormal,
                    text, bounds, 32768, 32768, ox, oy);
        }

        if (GraphicsContext.supportsTransform()) {
            GraphicsContext.setColorArgb(0xFFFF00FF);
            GraphicsUtil.setClipRect(PaddedWidget.scratch);
        }
    }

}
