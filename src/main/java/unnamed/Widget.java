/*
 * Base widget with bounds x, y, width, height relative to its parent's origin and an optional
 * stack of children. layout, update and draw each walk the children in order; draw hands each
 * child the parent's origin plus bounds[0] and bounds[1]. handleTouch, getValue and isFocusable
 * report nothing by default.
 */
package unnamed;

public class Widget {
    public final int[] bounds = new int[4];
    public ObjectStack children;

    public int childCount() {
        return children == null ? 0 : children.getSize();
    }

    public Widget getChild(int i) {
        // Out-of-range indices give null, which ends the child loops below.
        return children != null && i >= 0 && i < children.getSize() ? ((Widget) children.get(i)) : null;
    }

    public void addChild(Widget wgt) {
        // Created on first add, so a childless widget keeps it null.
        if (children == null)
            children = new ObjectStack();

        children.push(wgt);
    }

    public void removeChildren() {
        if (children != null) children.clear();
    }

    public void layout() {
        Widget child = null;

        for (int i = 0; (child = getChild(i)) != null; ++i)
            child.layout();

    }

    public void setSize(int width, int height) {
        bounds[2] = width;
        bounds[3] = height;
    }

    public int getSize(int i) {
        return bounds[2 + i];
    }

    public final void copyBoundsTo(int[] r1, int x, int y) {
        r1[0] = bounds[0] + x;
        r1[1] = bounds[1] + y;
        r1[2] = bounds[2];
        r1[3] = bounds[3];
    }

    public int getValue() {
        return 0;
    }

    public boolean contains(int x, int y) {
        int i = x - bounds[0];
        int i2 = y - bounds[1];
        // Half-open in parent coordinates: x counts from bounds[0] up to but not including
        // bounds[0] + width.
        return ((i < 0 || i2 < 0) || i >= bounds[2] || i2 >= bounds[3]) ? false : true;
    }

    public int handleTouch(int paramA, int paramB, int paramC) {
        return 0;
    }

    public void update() {
        if (!isEnabled()) return;

        Widget child = null;

        for (int i = 0; (child = getChild(i)) != null; ++i)
            child.update();

    }

    public void draw(int x, int y) {
        if (!isEnabled()) return;

        if (GraphicsContext.supportsTransform()) {
            GraphicsContext.setColor(65280);
            GraphicsUtil.setClipRect(bounds);
        }

        Widget child = null;

        for (int i = 0; (child = getChild(i)) != null; ++i) child.draw(bounds[0] + x, bounds[1] + y);

    }

    public boolean isFocusable() {
        return false;
    }

    public void setFocusable(boolean focusable) {
    }

    public boolean copyBoundsIfFocusable(int[] r1) {
        // Copies bounds with no offset only when focusable; ScrollView uses this to ease onto a
        // touched target.
        if (isFocusable()) {
            copyBoundsTo(r1, 0, 0);
            return true;
        }

        return false;
    }

    public boolean isEnabled() {
        return true;
    }
}
