/*
 * Draws each child of the target repeatedly as tiles across this view, one child at a time over
 * the whole area, so later children stack above earlier ones.
 */
package unnamed;

public class TileLayer2 extends ScrollView {

    public TileLayer2(Widget target) {
        super(target);
    }

    public void draw(int ox, int oy) {

        if (this.target == null)
            return;

        final int tw = target.bounds[2];
        final int th = target.bounds[3];

        // A zero tile size would keep x or y from advancing, so it returns before looping.
        if (tw == 0 || th == 0)
            return;

        final int l = ox + bounds[0];
        final int t = oy + bounds[1];

        if (clipToBounds && !GraphicsUtil.clipToRect(l, t, bounds[2], bounds[3]))
            return;

        // An unlocked axis gets a single tile; a locked axis repeats in steps of the target size,
        // e.g. view width 100, tile 40, target x 0 gives three columns.
        final int ex = axisLocked[0] ? l - target.bounds[0] + bounds[2] : l + 1;
        final int ey = axisLocked[1] ? t - target.bounds[1] + bounds[3] : t + 1;

        for (int n = 0, c = target.childCount(); n < c; n++) {
            int y = t;
            while (y < ey) {
                int x = l;
                while (x < ex) {
                    drawTile(x, y, n);
                    x += tw;
                }
                y += th;
            }
        }

        if (clipToBounds)
            GraphicsUtil.popClip();
    }

    private void drawTile(int cx, int cy, int layer) {
        target.getChild(layer).draw(
                cx + target.bounds[0],
                cy + target.bounds[1]);
    }

}
