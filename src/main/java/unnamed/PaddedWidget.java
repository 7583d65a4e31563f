/*
 * Base for leaf widgets: an enabled flag, an integer value, an optional alpha handle, and paddings
 * indexed left, right, top, bottom. Subclasses add padding to their measured size in layout and
 * take it off again with applyPadding when drawing. scratch is one static array shared by all
 * instances, so its contents last only until the next call that fills it.
 */
package unnamed;

public abstract class PaddedWidget extends Widget {
    protected static final int[] scratch = new int[4];
    protected boolean enabled = true;
    protected boolean focusable;
    protected int value = 0;
    protected int handle = -1;
    protected int[] padding;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    protected void releaseHandle() {
        if (handle >= 0) {
            GraphicsContext.setAlpha(handle);
        }
    }

    public boolean isFocusable() {
        return focusable;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int newValue) {
        this.value = newValue;
    }

    public void setPaddingAt(int i, int p1) {
        if (this.padding == null) {
            // Created on first set, so unpadded widgets keep it null and every getter reports 0;
            // entries never set stay 0.
            this.padding = new int[4];
        }

        this.padding[i] = p1;

    }

    public void setHorizontalPaddingAll(int p) {
        setHorizontalPadding(p, p);
    }

    public void setHorizontalPadding(int p1, int p2) {
        setPaddingAt(0, p1);
        setPaddingAt(1, p2);
    }

    public void setVerticalPaddingAll(int p) {
        setVerticalPadding(p, p);
    }

    public void setVerticalPadding(int p1, int p2) {
        setPaddingAt(2, p1);
        setPaddingAt(3, p2);
    }

    public void setPaddingAll(int p) {
        setHorizontalPaddingAll(p);
        setVerticalPaddingAll(p);
    }

    /**
     * p1 goes to both horizontal sides and p2 to both vertical sides.
     */
    public void setPadding(int p1, int p2) {
        setHorizontalPaddingAll(p1);
        setVerticalPaddingAll(p2);
    }

    public void setAllPaddings(int p1, int p2, int p3, int p4) {
        setPaddingAt(0, p1);
        setPaddingAt(1, p2);
        setPaddingAt(2, p3);
        setPaddingAt(3, p4);
    }

    public int getHorizontalPadding() {
        return this.padding == null ? 0 : this.padding[0] + this.padding[1];
    }

    public int getVerticalPadding() {
        return this.padding == null ? 0 : this.padding[2] + this.padding[3];
    }

    public int getPaddingAt(int i) {
        return this.padding == null ? 0 : this.padding[i];
    }

    /**
     * E.g. bounds 10, 20, 100, 50 with padding 4 on every side become 14, 24, 92, 42.
     */
    public void applyPadding(int[] r1) {
        if (this.padding != null) {
            r1[0] += getPaddingAt(0);
            r1[1] += getPaddingAt(2);
            r1[2] -= getHorizontalPadding();
            r1[3] -= getVerticalPadding();
        }

    }

    protected void drawDefault(int x, int y) {
        drawRect(x, y, -65281);
    }

    protected void drawRect(int x, int y, int color) {
        copyBoundsTo(scratch, x, y);
        GraphicsContext.setColorArgb(color);
        GraphicsUtil.setClipRect(scratch);
        // A positive value also passes the rectangle grown by value, with a second color;
        // ClickableWidget uses the same value as its hit margin.
        if (value > 0) {
            RectOps.inflateRect(scratch, value);
            GraphicsContext.setColorArgb(-256);
            GraphicsUtil.setClipRect(scratch);
        }

    }
}
