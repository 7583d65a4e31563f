/*
 * Padded widget drawing one sprite sized to the image plus padding; drawMode 0 draws it anchored
 * in the padded box, and other modes draw the whole image with that mode, centered.
 */
package unnamed;

public class SpriteWidget extends PaddedWidget {
    private int[] tmpBounds = new int[4];
    protected int spriteId;
    protected int drawMode = 0;

    public void setSpriteId(int spriteId) {
        this.spriteId = spriteId;
    }

    public int getSpriteSize(int i) {
        // When the bit of value 4 is set in drawMode, index 0 returns the height and index 1 the
        // width.
        if ((drawMode & 4) == i * 4)
            return GraphicsContext.getImageWidth(spriteId);
        else
            return GraphicsContext.getImageHeight(spriteId);
    }

    public void layout() {
        // Ids of 0 or below mean no sprite: layout keeps the old size and draw paints nothing.
        if (spriteId > 0) {
            bounds[2] = getSpriteSize(0) + getHorizontalPadding();
            bounds[3] = getSpriteSize(1) + getVerticalPadding();
        }

    }

    public void draw(int x, int y) {
        if (!isEnabled()) return;

        if (spriteId > 0) {
            copyBoundsTo(tmpBounds, x, y);
            applyPadding(tmpBounds);
            releaseHandle();
            if (drawMode == 0) {
                Geometry.drawAnchored(spriteId, tmpBounds);
            } else {
                int imageWidth = GraphicsContext.getImageWidth(spriteId);
                int imageHeight = GraphicsContext.getImageHeight(spriteId);
                // E.g. a padded box 100 wide and a sprite 60 wide give drawX = left + 20.
                int drawX = tmpBounds[0] + (tmpBounds[2] - getSpriteSize(0)) / 2;
                int drawY = tmpBounds[1] + (tmpBounds[3] - getSpriteSize(1)) / 2;
                GraphicsContext.drawImageRegion(spriteId, 0, 0, imageWidth, imageHeight, drawMode, drawX, drawY);
            }
        }

    }
}
