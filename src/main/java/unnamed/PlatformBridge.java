package unnamed;

/**
 * Platform hooks a subclass supplies; every method is abstract except drawSprite, which has an
 * empty default body.
 */
public abstract class PlatformBridge {
    public abstract void setClip(int height);

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void drawSprite(int param0, int param1, int param2, int param3, int param4, int param5, int param6, int param7) {
    }

    public abstract Object loadResource(int param0);

    public abstract boolean isKeyDown(int param0);

    public abstract void startTimer(int param0);

    public abstract void stopTimer(int param0);

    public abstract int readSetting(int param0);

    public abstract int hashOf(Object param0);

    public abstract int queryState(int param0, int param1, boolean param2, int[] param3);

    public abstract void drawPixel(int x, int y, int color);

    public abstract void fillArea(int x, int y, int width, int height, int color);

    public abstract int readStatus(int param0);
}
