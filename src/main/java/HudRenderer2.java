/**
 * The ants mode's field, nest, HUD and effects. The nest is image 85, and a flash steps through
 * images 86 to 88 over 20 updates.
 */
public final class HudRenderer2 {
    public static final EffectManager particles = new EffectManager();
    private static float[] sample = new float[2];
    // Flash step, -1 when idle.
    private static int flash = -1;

    public static void reset() {
        flash = -1;
        particles.reset();
    }

    public static void triggerFlash() {
        flash = 0;
    }

    public static void update() {
        if (flash >= 0 && ++flash >= 20) {
            flash = -1;
        }
        // Each update one random screen point gets a ring where the trail is strong enough. 0.04
        // is the squared length, so the threshold is a length of 0.2.
        float x = Platform.random.nextFloat() * Spawner2.screenWidth;
        float y = Platform.random.nextFloat() * Spawner2.screenHeight;
        GameLevel.trail.sample(sample, x, y);
        if (Vec2.lengthSquared(sample) >= 0.04f) {
            particles.addMarker(x, y);
        }
        Entity entity = EntityPool.nextInList(null, 3);
        while (entity != null) {
            Entity ring = entity;
            // The next entry is fetched before ring can be released.
            entity = EntityPool.nextInList(ring, 3);
            if (ring.type == 35) {
                GameLevel.trail.sample(sample, ring.position[0], ring.position[1]);
                float lenSq = Vec2.lengthSquared(sample);
                if (lenSq >= 0.04f) {
                    // Rings drift along the trail. A length of 0.2 caps the frame at 0, and a
                    // length of 1 at 5.
                    Vec2.addScaled(ring.position, sample, 0.264f);
                    ring.variant = (int) (((float) Math.sqrt(lenSq) - 0.2f) / 0.8f * 5.0f);
                } else {
                    EntityPool.release(ring.index);
                }
            }
        }
        particles.update();
    }

    public static void render(boolean top, int elapsed) {
        Gfx.drawImage(GameController.startState, 0, 0);
        // Slots with units left draw their image at the stored corner.
        for (int row = 0; row < Spawner2.slotRows; row++) {
            for (int col = 0; col < Spawner2.slotCols; col++) {
                int[] slot = Spawner2.slots[row][col];
                if (slot[0] > 0 && slot[3] > 0) {
                    Gfx.drawImage(slot[3], slot[1], slot[2]);
                }
            }
        }
        for (int i = 0; i < Spawner2.pool.length; i++) {
            if (Spawner2.pool[i] != null) {
                Spawner2.pool[i].render();
            }
        }
        particles.render();
        int image = flash < 0 ? 85 : 86 + 3 * flash / 20;
        int[] nest = Spawner2.spawnTable;
        Gfx.drawImage(image, nest[0] - Gfx.getImageWidth(image) / 2, nest[1] - Gfx.getImageHeight(image) / 2);
        // Deliveries out of the goal, 7 pixels above the nest centre.
        HudRenderer3.drawPair(Spawner2.delivered, Spawner2.foodTarget, nest[0], nest[1] - 7);
        if (top) {
            MessageOverlay.draw();
        }
        HudRenderer3.drawTimeBar(GameLevel.timeLimit - elapsed, GameLevel.timeLimit);
        GameScreen2.drawScore(true);
    }
}
