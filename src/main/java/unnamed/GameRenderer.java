/*
 * Draws and animates the ant level. render paints the map, every live ant, the scent field where
 * transforms are supported, particles, the nest image with its counters, an optional message box
 * and the time bar. update advances the pulse timers and particles and lets particles drift along
 * the scent field. Each pulse timer holds a current frame and an end frame, with -1 marking it
 * idle. The banner helpers pop short labels near a world position.
 */
package unnamed;

public class GameRenderer implements Actor {
    public static int screenW;
    public static int screenH;
    public static boolean dirty;
    public static float[] mouseWorld;
    public static int[][] pulseTimers;
    private static int visibleCount;
    public static ParticleSystem particles;

    public static void reset() {
        GameRenderer.initViewport();
        for (int i = 0; i < pulseTimers.length; ++i) {
            // -1 marks a timer idle, so update skips it and render draws the resting nest image.
            GameRenderer.pulseTimers[i][0] = -1;
        }
        GameRenderer.particles.reset();
    }

    public static void onPause() {
    }

    public static void initViewport() {
        GameRenderer.onPause();
        screenW = GraphicsContext.getWidth();
        screenH = GraphicsContext.getHeight2();
        GameRenderer.markDirty();
    }

    public static void update() {
        for (int i = 0; i < pulseTimers.length; ++i) {
            // A running timer counts up until it reaches its end value, then goes idle again.
            // startPulse runs timer 0 for 20 frames.
            if (pulseTimers[i][0] < 0 || ++GameRenderer.pulseTimers[i][0] < GameRenderer.pulseTimers[i][1]) continue;
            GameRenderer.pulseTimers[i][0] = -1;
        }
        GameRenderer.updateFood();
        particles.update();
    }

    public static void render(boolean drawMessage, int timerMs) {
        GameRenderer.drawMap();
        for (int i = 0; i < WorldMap.ants.length; ++i) {
            if (WorldMap.ants[i] == null) continue;
            WorldMap.ants[i].draw();
        }
        if (GraphicsContext.supportsTransform()) {
            GraphicsContext.setColor(16777215);
            AntGameScreen.scentField.draw(0, 0);
        }
        particles.render();
        int n = 91;
        if (pulseTimers[0][0] >= 0) {
            // Over the 20 pulse frames, 3 * t / 20 steps through three images, one third of the
            // pulse each. For example, t = 13 gives 92 + 1.
            n = 92 + 3 * pulseTimers[0][0] / 20;
        }
        GraphicsContext.drawImageAt(n, WorldMap.nestCenter[0] - GraphicsContext.getImageWidth(n) / 2, WorldMap.nestCenter[1] - GraphicsContext.getImageHeight(n) / 2);
        // The two ant counts are drawn 7 pixels above the nest centre.
        AudioOutput.drawPair(WorldMap.antsOut, WorldMap.antsTarget, WorldMap.nestCenter[0], WorldMap.nestCenter[1] - 7);
        if (drawMessage) {
            MessageBox.render(0, 0);
        }
        // The bar shows the time left, durationMs minus the elapsed timerMs, out of the whole
        // duration.
        AudioOutput.drawProgress(AntGameScreen.durationMs - timerMs, AntGameScreen.durationMs);
        AbstractLevelScreen.setSoundEnabled(true);
    }

    public static void markDirty() {
        dirty = true;
    }

    private static void drawMap() {
        WorldMap.renderMap();
    }

    public static void startPulse() {
        pulseTimers[0][0] = 0;
        pulseTimers[0][1] = 20;
    }

    public static void updateFood() {
        // One random screen point is tested each frame. Where the scent there has length at least
        // 0.2 (0.04 squared), a ring particle is spawned.
        float x = FloatMath.nextRandom() * (float) WorldMap.screenWidth;
        float y = FloatMath.nextRandom() * (float)WorldMap.screenHeight;
        AntGameScreen.scentField.sample(mouseWorld, x, y);
        if (Vec2.lengthSquared(mouseWorld) >= 0.040000003f) {
            particles.spawnRing(x, y);
        }
        visibleCount = 0;
        // Group 3 is a circular list headed by root. The walk starts after the head and stops on
        // returning to it.
        Particle root = ParticlePool.groupHead(3);
        Particle p = root.next;
        while (p != root) {
            // next is read before free so the walk can go on after p is released.
            Particle next = p.next;
            if (p.group == 35) {
                AntGameScreen.scentField.sample(mouseWorld, p.position[0], p.position[1]);
                float len = Vec2.lengthSquared(mouseWorld);
                if (len >= 0.040000003f) {
                    // Particles move 0.264 times the scent vector per frame, so a full-strength
                    // scent of length 1 moves them 0.264 pixels.
                    p.position[0] += mouseWorld[0] * 0.26400003f;
                    p.position[1] += mouseWorld[1] * 0.26400003f;
                    // A length of 0.2 gives kind 0, and a length of 1, the cap set by
                    // splatRadius, gives 5.
                    p.kind = (int)((FloatMath.sqrt(len) - 0.2f) / 0.8f * 5.0f);
                } else {
                    // Once the scent under a particle falls below 0.2, the particle is released.
                    ParticlePool.free(p.handle);
                }
            }
            p = next;
            // Every particle in the list is counted, including those released in this pass.
            ++visibleCount;
        }
    }

    public static void showNestLabel(float[] pos) {
        // Places the label 18 pixels above the given point, with one image as its content.
        TextFlow flow = MessageBox.createBanner((int)pos[0], (int)pos[1] - 18, 2000, 0);
        flow.setScale(32768);
        flow.setColor(27);
        flow.appendImage(86);
        flow.layout(GraphicsContext.getWidth(), true);
    }

    public static void showNumber(int px, int py, int value) {
        // Shows the value as text followed by two images.
        TextFlow flow = MessageBox.createBanner(px, py, 3000, 0);
        flow.setScale(32768);
        flow.setColor(27);
        flow.appendText(Integer.toString(value));
        flow.appendImage(555);
        flow.appendImage(558);
        flow.layout(GraphicsContext.getWidth(), true);
    }

    public static void showFoodLabel(float[] pos) {
        TextFlow flow = MessageBox.createBanner((int)pos[0], (int)pos[1] - 13, 2000, 0);
        flow.setScale(32768);
        flow.setColor(27);
        flow.appendImage(558);
        flow.layout(GraphicsContext.getWidth(), true);
    }

    static {
        mouseWorld = new float[2];
        // Two timers of [current, end]; only timer 0 is used here.
        pulseTimers = new int[2][2];
        particles = new ParticleSystem(3);
    }
}
