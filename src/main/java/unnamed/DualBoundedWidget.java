/*
 * Scrollbar for a ScrollView: each draw reads the visible span along one axis as two fractions,
 * places an optional background over the full bounds, and places the content over that span.
 */
package unnamed;

public class DualBoundedWidget extends PaddedWidget {
    protected Rectangular content;
    protected Rectangular background;
    protected boolean drawBackground = true;
    protected ScrollView scrollView;
    protected int axis;
    protected int[] fractions = new int[2];

    public void setContent(Rectangular content) {
        this.content = content;
    }

    public void setBackground(Rectangular background) {
        this.background = background;
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

    public void setScrollView(ScrollView scrollView, int axis) {
        this.scrollView = scrollView;
        this.axis = axis;
    }

    public void draw(int x, int y) {
        int px = x + bounds[0];
        int py = y + bounds[1];
        boolean hasScroll = scrollView.computeScrollbar(fractions, axis);

        // A scrolling view places the background even when drawBackground is false; scrollView
        // must be set, and content is placed only while it scrolls.
        if (this.background != null && (hasScroll || this.drawBackground)) {
            this.background.setBounds(px, py, bounds[2], bounds[3]);
        }

        if (hasScroll) {
            if (axis == 0) {
                // Fractions are in 65536ths of the bar length, e.g. 0.25 to 0.75 of a 200-wide bar
                // puts content at 50 with length 100.
                int start = FixedMath.toInt(fractions[0] * bounds[2]);
                int length = FixedMath.toInt(fractions[1] * bounds[2]) - start;
                this.content.setBounds(px + start, py, length, bounds[3]);
            } else {
                int start = FixedMath.toInt(fractions[0] * bounds[3]);
                int length = FixedMath.toInt(fractions[1] * bounds[3]) - start;
                this.content.setBounds(px, py + start, bounds[2], length);
            }
        }
    }
}
