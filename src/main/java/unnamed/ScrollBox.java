/*
 * Padded widget around a TextFlow: layout takes the flow's width plus padding, reflows at that
 * width, then takes its height plus padding; draw offsets the flow by the left and top padding.
 */
package unnamed;

public class ScrollBox extends PaddedWidget {
    private TextFlow scroller;
    private boolean autoScroll;

    public ScrollBox(TextFlow scroller) {
        setScroller(scroller);
    }

    public TextFlow getScroller() {
        return this.scroller;
    }

    public void setScroller(TextFlow scroller) {
        this.scroller = scroller;
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public void layout() {
        if (scroller != null) {
            bounds[2] = this.scroller.getWidth() + getHorizontalPadding();
            this.scroller.layout(this.bounds[2], false);
            this.bounds[3] = this.scroller.getHeight() + getVerticalPadding();
        }

    }

    public void setSize(int width, int height) {
        super.setSize(width, height);

        // setSize reflows at the full given width, padding included, as layout does.
        if (this.scroller != null)
            this.scroller.layout(width, false);

    }

    public void draw(int x, int y) {
        int drawX = x + (this.bounds[0] + getPaddingAt(0));
        int drawY = y + (this.bounds[1] + getPaddingAt(2));
        // draw has no null check, so a scroller must be set.
        this.scroller.drawAligned(drawX, drawY, this.autoScroll);
    }
}
