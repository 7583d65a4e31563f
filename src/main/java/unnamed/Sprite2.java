package unnamed;

/**
 * A drawable canvas element.
 *
 * <p>Its bounds are x, y, width and height; the anchor offset shifts the
 * position by a fraction (in 1/8192 units) of the size. The type selects
 * drawing an image, a filled rectangle, a shape range or a tiled image.</p>
 */
public class Sprite2 {
    protected int type;
    protected int[] transform;
    protected int[] offset;
    protected int[] frames;
    protected CanvasScene owner;

    public Sprite2(int type) {
        transform = new int[4];
        this.type = type;
        offset = new int[2];
    }

    public void setOwner(CanvasScene owner) {
        this.owner = owner;
    }

    /**
     * Keeps the array itself, so later changes to it show up when drawing.
     */
    public void setFrames(int[] frames) {
        this.frames = frames;
    }

    /**
     * Copies the first four values, so the caller may reuse its array.
     */
    public void setTransform(int[] values) {
        GameUtils.copyArray(values, 0, transform, 0, 4);
    }

    public void setOffset(int x, int y) {
        offset[0] = x;
        offset[1] = y;
    }

    /**
     * offset is a fraction of the size in 1/8192 units: width 64 with offset 4096 moves x left by
     * 32, centring the element.
     */
    public int getX() {
        return transform[0] - (transform[2] * offset[0] >> 13);
    }

    public int getY() {
        return transform[1] - (transform[3] * offset[1] >> 13);
    }

    /**
     * Types 0 to 3 need frames; unknown types draw nothing.
     */
    public void draw(int x, int y) {
        int drawX = x + getX();
        int drawY = y + getY();
        int width = transform[2];
        int height = transform[3];
        switch (type) {
            case 0:
                // frames[0] is a key into the owner's spriteList, so the owner must be set.
                GraphicsContext.drawImageAt(owner.spriteList.findValue(frames[0]), drawX, drawY);
                break;
            case 1:
                GraphicsContext.setColor(frames[0]);
                GraphicsContext.fillRect(drawX, drawY, width, height);
                break;
            case 2:
                ShapeDrawer.drawLineRange(frames[0], frames[1], drawX, drawY, width, height);
                break;
            case 3:
                GraphicsUtil.tileImage(frames[0], drawX, drawY, width, height);
                break;
            default:
                break;
        }
    }
}
