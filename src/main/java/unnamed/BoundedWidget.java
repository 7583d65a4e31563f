/*
 * Wraps a Rectangular: layout sizes the widget to the source plus padding, and each draw pushes
 * the padded on-screen rectangle back into the source through setBounds.
 */
package unnamed;

public class BoundedWidget extends PaddedWidget {
    private Rectangular source;
    /**
     * Shadows PaddedWidget's flag: isEnabled and setEnabled here use only this field.
     */
    private boolean active = true;

    public BoundedWidget(Rectangular source) {
        setSource(source);
    }

    public void setSource(Rectangular source) {
        this.source = source;
    }

    public void layout() {
        bounds[2] = source.getWidth() + getHorizontalPadding();
        bounds[3] = source.getHeight() + getVerticalPadding();
    }

    public void setSize(int width, int height) {
        super.setSize(width, height);
    }

    public boolean isEnabled() {
        return active;
    }

    public void setEnabled(boolean enabled) {
        active = enabled;
    }

    public void draw(int x, int y) {
        if (!isEnabled()) return;

        copyBoundsTo(scratch, x, y);
        applyPadding(scratch);
        releaseHandle();
        source.setBounds(scratch[0], scratch[1], scratch[2], scratch[3]);
    }
}
