/*
 * Clickable widget that draws an icon sized to the image plus padding; when animated it alternates
 * between two icon ids as update advances a tick counter.
 */
package unnamed;

public class AnimatedClickableWidget extends ClickableWidget {
    protected int iconId;
    protected int activeIconId;
    protected boolean animated;
    protected int animationTick;

    public AnimatedClickableWidget(int clickCode) {
        this.clickCode = clickCode;
    }

    public void setIconId(int iconId) {
        this.activeIconId = this.iconId = iconId;
    }

    public void layout() {
        bounds[2] = GraphicsContext.getImageWidth(iconId) + getHorizontalPadding();
        bounds[3] = GraphicsContext.getImageHeight(iconId) + getVerticalPadding();
    }

    public void update() {
        this.animationTick += 20;
    }

    public void draw(int p0, int p1) {
        if (!enabled) return;

        boolean focused = this.focusable;

        // update adds 20 per call, so the icon flips every 24 updates: ticks 0 to 460 show
        // activeIconId, and ticks 480 to 940 show iconId.
        if (animated) focused = (animationTick / 480) % 2 == 0;

        copyBoundsTo(scratch, p0, p1);
        Geometry.drawAnchored(focused ? activeIconId : iconId, scratch);

        if (GraphicsContext.supportsTransform()) {
            drawDefault(p0, p1);
        }
    }
}
