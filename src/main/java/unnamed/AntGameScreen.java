/*
 * Runs one ant level. startLevel reads the level data, has WorldMap build the map and spawn the
 * first ants, and creates a scent field covering the screen. updateFrame then fades the field,
 * advances the spawner and moves every ant, while onTouch turns finger drags into scent laid along
 * the path. All state is static and shared with WorldMap and GameRenderer, so startLevel must run
 * before the other two methods.
 */
package unnamed;

public class AntGameScreen implements Services, Actor {
    public static boolean dragging;
    private static float[] dragDelta;
    public static ScentField scentField;
    private static float[] dragStart;
    private static int sprayTick;
    private static int sprayCounter;
    public static int[] lastTouch;
    public static float[] scentVector;
    public static int durationMs;

    public static void startLevel(ByteBuffer reader, int count, int berries, int times, int durationSec, int targetFood, int antTarget) {
        DataGroup data = new DataGroup("ants");
        data.readWith(reader, (LevelScreen)GameScreen2.state);
        // Kept in milliseconds because GameRenderer.render subtracts the elapsed timer from it to
        // draw the time bar.
        durationMs = durationSec * 1000;
        WorldMap.loadLevel(data, berries, times, targetFood, antTarget);
        // Grid points sit 6.6 pixels apart, so a 240-pixel-wide screen gets (int)(240 / 6.6) + 1 =
        // 37 columns.
        scentField = new ScentField(GraphicsContext.getWidth(), GraphicsContext.getHeight2(), 6.6000004f);
        // Holds the first ants plus berries * times more, since each collected berry spawns times
        // ants through WorldMap.spawnSize.
        WorldMap.ants = new Mouse[count + berries * times];
        // With a delay of 0 the spawner places all count ants during this call.
        WorldMap.spawnAnts(count, 0);
        AntGameScreen.dragging = false;
    }

    public static void updateFrame(boolean timerDue) {
        scentField.decay();
        // Each due timer advances the spawner clock by one tick, and berry spawns need 50 ticks
        // per ant.
        if (timerDue) {
            WorldMap.tickSpawner(1);
        }
        for (int i = 0; i < WorldMap.ants.length; ++i) {
            Mouse ant = WorldMap.ants[i];
            if (ant == null) continue;
            ant.updateMovement();
            Mouse mouse = WorldMap.ants[i];
            // An ant whose onObstacle flag is set after moving gets a flash and a label. Its slot
            // is then freed for the spawner to reuse, and antCount drops.
            if (!mouse.onObstacle) continue;
            GameRenderer.particles.spawnFlash(mouse.position);
            GameRenderer.showNestLabel(mouse.position);
            WorldMap.ants[i].idleTick();
            WorldMap.ants[i] = null;
            --WorldMap.antCount;
        }
    }

    public static void onTouch(int action, int x, int y) {
        if (action == 64) {
            AntGameScreen.dragging = true;
            AntGameScreen.dragStart[0] = x;
            AntGameScreen.dragStart[1] = y;
            sprayTick = 0;
            sprayCounter = 0;
            lastTouch[0] = x;
            lastTouch[1] = y;
            AntGameScreen.scentField.sample(scentVector, x, y);
        } else if ((action == 67 || action == 65) && AntGameScreen.dragging) {
            AntGameScreen.dragDelta[0] = x;
            AntGameScreen.dragDelta[1] = y;
            // dragDelta becomes the vector from the last point where scent was laid to the touch.
            // Moves under 6 pixels (36 squared) lay nothing, so they build up until the gap is
            // large enough.
            Vec2.subtract(AntGameScreen.dragDelta, AntGameScreen.dragStart);
            float mag = Vec2.lengthSquared(dragDelta);
            if (mag > 36.0f) {
                float t;
                float len = FloatMath.sqrt(mag);
                Vec2.scale(AntGameScreen.dragDelta, 1.0f / len);
                // lay scent along the drag path in 6 pixel steps
                for (t = 0.0f; t < len; t += 6.0f) {
                    // For a 20-pixel gap, scent is laid at t = 0, 6, 12 and 18, each point shifted
                    // 3 pixels on both axes.
                    float nx = AntGameScreen.dragStart[0] + AntGameScreen.dragDelta[0] * t + 3.0f;
                    float ny = AntGameScreen.dragStart[1] + AntGameScreen.dragDelta[1] * t + 3.0f;
                    AntGameScreen.scentField.splat(AntGameScreen.dragDelta, nx, ny);
                    float wx = (float)(nx + (FloatMath.nextRandom() - 0.5) * 20.0);
                    float wy = (float)(ny + (FloatMath.nextRandom() - 0.5) * 20.0);
                    // While sprayTick is under 50 the counter resets to 0, so a ring appears every
                    // second step. From 50 to 99 it resets to 1, giving a ring every third step,
                    // so rings thin out as a drag goes on.
                    if (sprayCounter-- < 0) {
                        GameRenderer.particles.spawnRing(wx, wy);
                        sprayCounter = sprayTick / 50;
                    }
                    ++sprayTick;
                }
                // t ends at the first multiple of 6 not below len, so the start point moves that
                // far along the drag, for example 24 pixels for a 20-pixel gap.
                AntGameScreen.dragStart[0] = AntGameScreen.dragStart[0] + AntGameScreen.dragDelta[0] * t;
                int n = 1;
                AntGameScreen.dragStart[n] = AntGameScreen.dragStart[n] + AntGameScreen.dragDelta[n] * t;
            }
        }
        // On release (65) the last segment is still laid above before the drag ends.
        if (action == 65) {
            AntGameScreen.dragging = false;
        }
    }

    static {
        AntGameScreen.dragDelta = new float[2];
        AntGameScreen.dragStart = new float[2];
        AntGameScreen.lastTouch = new int[2];
        AntGameScreen.scentVector = new float[2];
    }
}
