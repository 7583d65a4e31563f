/*
 * Abstract platform layer for images addressed by integer ids: loading, unloading and releasing,
 * registering image objects or pixel arrays for new ids, sizes, and drawing; only drawSprite has a
 * body, and it does nothing.
 */
package unnamed;

public abstract class PlatformBridge {
    public abstract void releaseImage(int id);

    public void drawSprite(int id, int x, int y, int transform, int cropX, int cropY, int w, int h) {
    }

    public abstract Object imageObject(int id);

    public abstract boolean isImageLoaded(int id);

    public abstract void loadImage(int id);

    public abstract void unloadImage(int id);

    public abstract int getImageWidth(int id);

    public abstract int addImage(Object image);

    public abstract int addRgbImage(int w, int h, boolean alpha, int[] pixels);

    public abstract void drawImage(int id, int x, int y);

    public abstract void drawImageScaled(int id, int x, int y, int w, int h);

    public abstract int getImageHeight(int id);
}
