/*
 * Scatters particles over an area 1.5 times the viewport and centred on it. Each draw offsets them
 * by the caller's x and y plus a time-based sine sway, then wraps them into that area with
 * MathUtil.wrap. init must run before draw.
 */
package unnamed;

/**
 * Renders drifting particles that wrap within a padded area around the viewport.
 *
 * <p>Each particle sways on both axes with a sine of the current time plus a
 * per-particle phase. Particles are drawn as an image when one is set,
 * otherwise as single pixels.</p>
 */
public class ParticleEmitter {
    /**
     * Holds each particle's {x, y} inside the padded area; these are fixed after init.
     */
    public int[][] positions;
    public int count;
    public int spriteId;
    public int flags;
    public float speed;
    private int areaWidth;
    private int areaHeight;
    /**
     * Top-left of the padded area in screen space, which is negative: width 240 gives areaWidth
     * 360 and originX -60.
     */
    private int originX;
    private int originY;
    private int swayX;
    private int swayY;
    /**
     * Divisors that turn the particle index into a phase: index / 0.01 gives particle 3 an x phase
     * of 300.
     */
    private float phaseStepX = 0.01f;
    private float phaseStepY = 0.027f;

    public void init(int count, int spriteId, int flags, float speed, float scale) {
        this.positions = new int[count][2];
        this.count = count;
        this.spriteId = spriteId;
        this.flags = flags;
        areaWidth = (int) (1.5f * GraphicsContext.getWidth());
        areaHeight = (int) (1.5f * GraphicsContext.getHeight2());
        originX = (GraphicsContext.getWidth() - areaWidth) / 2;
        originY = (GraphicsContext.getHeight2() - areaHeight) / 2;
        for (int index = 0; index < this.count; index++) {
            this.positions[index][0] = GameUtils.randomInt(areaWidth);
            this.positions[index][1] = GameUtils.randomInt(areaHeight);
        }
        this.speed = speed;
        // Sway amplitudes in px: scale 1 and speed 2 give 30 horizontally and 10 vertically.
        swayX = FloatMath.roundToInt(15.0f * scale * speed);
        swayY = FloatMath.roundToInt(5.0f * scale * speed);
    }

    public void draw(int x, int y) {
        // Time in seconds from the shared game timer, so all particles sway in step.
        float time = GameScreen2.state.timer / 1000.0f;
        // spriteId is used as the drawing colour.
        GraphicsContext.setColor(spriteId);
        for (int index = 0; index < count; index++) {
            int dx = (int) (swayX * FloatMath.sin(index / phaseStepX + time));
            int dy = (int) (swayY * FloatMath.sin(index / phaseStepY + time));
            int px = MathUtil.wrap(x + positions[index][0] + dx, areaWidth);
            int py = MathUtil.wrap(y + positions[index][1] + dy, areaHeight);
            // A flags value above 0 is drawn as an image id, offset by the area origin and skipped
            // when fully off screen. Otherwise a single pixel is drawn at the wrapped position
            // with no origin offset.
            if (flags > 0) {
                int screenX = originX + px;
                int screenY = originY + py;
                int imageWidth = GraphicsContext.getImageWidth(flags);
                int imageHeight = GraphicsContext.getImageHeight(flags);
                if (screenX + imageWidth >= 0 && screenY + imageHeight >= 0 && screenX < GraphicsContext.getWidth() && screenY < GraphicsContext.getHeight2()) {
                    GraphicsContext.drawImageAt(flags, screenX, screenY);
                }
            } else if (px >= 0 && py >= 0 && px < GraphicsContext.getWidth() && py < GraphicsContext.getHeight2()) {
                GraphicsContext.fillRect(px, py, 1, 1);
            }
        }
    }
}
