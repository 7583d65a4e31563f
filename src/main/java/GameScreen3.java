/**
 * Runs one level screen: each tick advances the level, the renderer and a pooled list of animated
 * entities, then checks the time warning and the end of the level. onStart clears the one-time
 * warning flag, and onIdle clears the entity pool and stops the level. createElement and
 * configureElement hook into map loading to build layers and to seed their tile and image tables.
 * Each tick counts as 20 ms: timers grow by 20 and positions move by velocity × 20 / 1000, so
 * velocities are per second.
 */
public final class GameScreen3 extends GameScreen2 implements ElementFactory, Updatable {
    /**
     * Set once per start, so the low-time message appears at most once until onStart runs again.
     */
    private boolean timeWarningShown;

    public GameScreen3() {
        super(2, 4);
    }

    public final void onStart() {
        timeWarningShown = false;
    }

    public final void onDraw() {
        Renderer.reset();
        Level.startLevel(level);
    }

    public final int getCount() {
        return 0;
    }

    protected final String getTitle() {
        // Raises the stored value to levelScore before formatting.
        if (GameScreen2.levelScore > getCurrentValue()) {
            setValue(GameScreen2.levelScore);
        }
        // Fills format 151 with the level score, the stored value (now at least that score), the
        // move count and the formatted elapsed time.
        return StringFormatter.formatArray(151, new String[]{Integer.toString(GameScreen2.levelScore),
            Integer.toString(getCurrentValue()),
            Integer.toString(Level.moves),
            GameScreen2.formatScore(Level.elapsed)});
    }

    public final void onIdle() {
        EntityPool.clearAll();
        Level.stop();
    }

    public final void onResume() {
        Renderer.measure();
    }

    public final void onPointerPressed(int screen, int type) {
        boolean b = (screen == 16);
        // Only screen 16 with type 10 ends the screen; other presses are ignored.
        if (b && type == 10) {
            finishWith(true, null, 0);
        }
    }

    public final void onKeyAction(int action, int index, int type) {
        // Input is forwarded to the level only while it is unfinished.
        if (!Level.finished) {
            Level.onPointer(action, index, type);
        }
    }

    public final void onActivate(boolean canceled) {
        Level.update();
        Renderer.update();
        Entity head = EntityPool.getHead(2);
        // The list is circular with head as its sentinel; next is saved first because type 17
        // entities may be released inside the loop.
        for (Entity entity = head.next; entity != head;) {
            Entity next = entity.next;
            int[] d = entity.state;
            int m = entity.type;
            if (m == 16) {
                int state = entity.variant;
                // Type 16: d[4] is elapsed time and d[5] the duration; nothing moves or changes
                // frame until d[4] passes the delay d[6].
                if (d[4] < d[5]) {
                    d[4] += 20;
                    float[] p = entity.position;
                    float[] dv = entity.velocity;
                    if (d[4] > d[6]) {
                        // Frame index cycles through d[2] frames of d[3] ms each: with d[4] 260,
                        // d[6] 20, d[3] 120 and d[2] 5 it is (240 / 120) % 5 = 2.
                        d[1] = ((d[4] - d[6]) / d[3]) % d[2];
                        p[0] += dv[0] * 20.0F / 1000.0F;
                        p[1] += dv[1] * 20.0F / 1000.0F;
                    }
                } else if (state == 1 && Level.solved) {
                    // jitter the position and restart with a new animation
                    entity.variant = 2;
                    // The entity becomes variant 2 and only variant 1 reaches this branch, so each
                    // entity restarts here at most once.
                    float[] p = entity.position;
                    int max = 20;
                    float r = p[0];
                    int f = 10;
                    // x moves by nextRandom(20) minus 10 and y by nextRandom(22) minus 11 around
                    // the old spot.
                    int u = Platform.nextRandom(max);
                    p[0] = r - f + u;
                    max = 22;
                    r = p[1];
                    f = 11;
                    u = Platform.nextRandom(max);
                    p[1] = r - f + u;
                    // Restarts the timer: 600 ms total, 5 frames of 120 ms, no delay, with frame
                    // and elapsed time back at 0.
                    entity.state[5] = 600;
                    entity.state[0] = 145;
                    entity.state[2] = 5;
                    entity.state[3] = 120;
                    entity.state[4] = 0;
                    entity.state[1] = 0;
                    entity.state[6] = 0;
                }
            }
            if (m == 17) {
                // Type 17: d[2] counts elapsed time against the lifetime d[1]; the entity returns
                // to the pool once the lifetime is reached and drifts by its velocity until then.
                if (d[2] >= d[1]) {
                    EntityPool.release(entity.index);
                } else {
                    d[2] += 20;
                    float[] p = entity.position;
                    float[] dv = entity.velocity;
                    p[0] += dv[0] * 20.0F / 1000.0F;
                    p[1] += dv[1] * 20.0F / 1000.0F;
                }
            }
            entity = next;
        }
        if (canceled) {
            // These checks run only when canceled is true. Integer math sets the warning at 67% of
            // the limit: a limit of 3000 triggers at elapsed 3000 × 67 / 100 = 2010.
            if (!timeWarningShown && Level.elapsed >= (Level.limit * 67) / 100) {
                timeWarningShown = true;
                MessageOverlay.showMessageById(119);
            }
            // Once finished, solved decides whether finish gets true with 131 or false with 132.
            if (Level.finished) {
                if (Level.solved) {
                    finish(true, 131);
                } else {
                    finish(false, 132);
                }
            }
        }
    }

    public final void onDeactivate(boolean isGame) {
        Renderer.draw(isGame);
    }

    public final MapLayer createElement(String dataType, String name) {
        return DataFactory.createByType(dataType, name);
    }

    public final void configureElement(MapLayer element) {
        if (element instanceof BackgroundLayer) {
            BackgroundLayer bg = (BackgroundLayer) element;
            if ("background".equals(bg.name)) {
                // Only the layer named "background" is given tiles, built by
                // PixelBlender.collectSorted.
                IntList tiles = PixelBlender.collectSorted(104, 105);
                bg.tiles = tiles;
            }
        } else if (element instanceof ImageDataChunk) {
            ImageDataChunk image = (ImageDataChunk) element;
            if ("stonesbgimages".equals(image.name)) {
                // fillSpan(256, 106, 117) maps 12 consecutive free keys from 256 onward to values
                // 106 through 117, which readFrom then uses to keep or drop rows.
                image.fillSpan(256, 106, 117);
            }
        }
    }
}
