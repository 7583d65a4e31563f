/*
 * Draws the garden phase and moves short-lived animation particles. setFrame stores the frame time
 * that addEntity stamps on new particles and that drawSprites uses to age them. drawSprites walks
 * particle list 2 and draws each particle by its group: 0 for trees, 1 for small items, 2 for
 * enemies, 4 for ground glows and 5 for effect animations. The other draw methods read shared
 * state from Stage and GestureInput.
 */
package unnamed;

/**
 * Renders all game sprites for the garden phase.
 * <p>
 * Entry points: {@link #setFrame} (advances entities), {@link #drawSprites}
 * (by type), {@link #drawHint} (overlay), {@link #drawMarkers} (HUD).
 */
public class SpriteRenderer implements Screen {

    private static final float[] tmpPos = new float[2];
    private static final float[] tmpDir = new float[2];
    private static int frameTime;

    /** Sets the current frame time and moves all type-5 particles by their velocity. */
    public static void setFrame(int frame) {
        frameTime = frame;
        Particle p = null;

        while ((p = ParticlePool.nextInGroup(p, 2)) != null) {
            if (p.group == 5) {
                // One velocity step per call with no time scaling; effects added with a null
                // direction stay put.
                Vec3Math.add(p.position, p.velocity);
            }
        }
    }

    /** Draws the background frame image. */
    public static void drawFrame() {
        GraphicsContext.drawImageAt(GameScreen2.menuY, 0, 0);
    }

    /**
     * Draws all particles, switching on their type.
     */
    public static void drawSprites() {
        Particle p = null;

        while ((p = ParticlePool.nextInGroup(p, 2)) != null) {
            int x = (int) p.position[0];
            int y = (int) p.position[1];
            // Height raises the sprite on screen. Example: z 67 gives lift -22.
            int lift = (int) (-0.33F * p.position[2]);
            switch (p.group) {
                case 0: {
                    int state = p.slotIndexes[2];
                    float glow = 0.0F;
                    // State 4 draws like state 0. States 0–2 grow the shadow by (state +
                    // timer/500)/3, capped at 1; state 1 at 250 ms gives 0.5, so rx 18 and ry 15.
                    if (state == 4) {
                        state = 0;
                    } else if (state == 3) {
                        glow = 1.0F;
                    } else if (state <= 2) {
                        glow = FloatMath.clampZeroMax((state + p.slotIndexes[1] / 500.0F) / 3.0F, 1.0F);
                    }
                    if (glow > 0.0F) {
                        GraphicsContext.setColorArgb(0x33000000);
                        int rx = (int) (30.0F * glow * 1.2);
                        int ry = (int) (30.0F * glow);
                        GraphicsContext.fillOval(x - rx, y - ry, rx * 2, ry * 2);
                        GraphicsContext.setColor(0);
                    }
                    int spriteId;
                    if (state >= 5) {
                        spriteId = state - 5 + 215;
                    } else if (state <= 2) {
                        // Two frames per state, alternating every 200 ms of the timer.
                        spriteId = 203 + state * 3 + MathUtil.wrap(p.slotIndexes[1] / 200, 2);
                    } else {
                        spriteId = 211;
                    }
                    if (spriteId == 211) {
                        GraphicsContext.drawImageAt(212, x - 43, y - 51);
                        // Acceleration is used here as a pixel offset for the overlay image; the
                        // overlay choice depends on slots 3 and 5.
                        int offX = (int) p.acceleration[0];
                        int offY = (int) p.acceleration[1];
                        GraphicsContext.drawImageAt(p.slotIndexes[3] + p.slotIndexes[5] > 0 ? 213 : 214, x + offX - 43, y + offY - 51);
                    } else {
                        GraphicsContext.drawImageAt(spriteId, x - 43, y - 51);
                    }
                    if (GraphicsContext.supportsTransform()) {
                        GraphicsContext.setColor(0x00FFFFFF);
                        GraphicsContext.fillRect(x - 1, y - 1, 2, 2);
                    }
                    break;
                }
                case 1: {
                    int time = p.slotIndexes[1];
                    int mode = p.slotIndexes[2];
                    int spriteId;
                    if (mode == 0) {
                        spriteId = 225;
                    } else {
                        // Modes 0 and 1 sit on the particle named by slot 3, offset by its
                        // acceleration, and grow to 6x8 over 1000 ms; at 500 ms they are 3x4.
                        spriteId = 221 + p.slotIndexes[4];
                    }
                    if (mode == 0 || mode == 1) {
                        Particle other = ParticlePool.get(p.slotIndexes[3]);
                        int tx = x + (int) other.acceleration[0];
                        int ty = y + (int) other.acceleration[1];
                        if (time < 1000) {
                            int w = 6 * time / 1000;
                            int h = 8 * time / 1000;
                            GraphicsContext.drawImageScaled(spriteId, tx - w / 2, ty + lift - h / 2, w, h);
                        } else {
                            GraphicsContext.drawImageAt(spriteId, tx - 3, ty + lift - 4);
                        }
                    } else if (p.slotIndexes[2] == 4) {
                        // Mode 4 blinks every 250 ms for 2 s, then shrinks over the next 2 s; 1000
                        // ms into the shrink it is 3x4.
                        if (time < 2000) {
                            if ((time / 250 & 1) == 0) {
                                GraphicsContext.drawImageAt(spriteId, x - 3, y + lift - 4);
                            }
                        } else {
                            int elapsed = time - 2000;
                            int sizeW = 6 - 6 * elapsed / 2000;
                            int sizeH = 8 - 8 * elapsed / 2000;
                            GraphicsContext.drawImageScaled(spriteId, x - sizeW / 2, y + lift - sizeH / 2, sizeW, sizeH);
                        }
                    } else if (p.slotIndexes[2] == 2) {
                        GraphicsContext.setColorArgb(0x40000000);
                        GraphicsContext.fillOval(x - 4, y - 4, 8, 8);
                        GraphicsContext.setColor(0x00FFFFFF);
                        GraphicsContext.drawImageAt(spriteId, x - 3, y + lift - 4);
                    } else {
                        GraphicsContext.drawImageAt(spriteId, x - 3, y + lift - 4);
                    }
                    break;
                }
                case 2: {
                    int flags = p.slotIndexes[4];
                    int size;
                    int frameBase;
                    // Phase flag 0x200000 from a striking enemy selects 8 directions, and bit 15
                    // (half a frame) picks frame 27 or 28.
                    if (flags >= 2097152) {
                        size = 8;
                        frameBase = 27 + (flags >> 15 & 1);
                    } else if (flags < 196608) {
                        size = 16;
                        // Quarter of the fractional phase gives 0–3, with 3 mapped back to 1, so
                        // the frames run 0, 1, 2, 1.
                        int phase = (flags & 0x0000FFFF) * 4 >> 16;
                        if (phase > 2) {
                            phase = 1;
                        }
                        frameBase = 9 * phase;
                    } else {
                        size = 16;
                        frameBase = 0;
                    }
                    int dir = DirectionTable.quantizeAngleSigned(p.velocity, size, false);
                    int flip;
                    // The second half of the directions is mirrored. Example: size 16, dir 12
                    // becomes 5 with flip 2.
                    if (dir <= size / 2) {
                        flip = 0;
                    } else {
                        flip = 2;
                        dir = size - dir + 1;
                    }
                    GraphicsContext.drawImageRegion(166 + frameBase + dir, 0, 0, 33, 33, flip, x - 16, y + lift - 16);
                    if (GraphicsContext.supportsTransform()) {
                        GraphicsContext.setColor(0x00FFFFFF);
                        GraphicsContext.fillRect(x - 1, y + lift - 1, 2, 2);
                    }
                    break;
                }
                case 4: {
                    // A glow has no heading of its own, so it faces along its linked enemy's
                    // velocity; no lift because it stays on the ground.
                    Particle enemy = ParticlePool.get(p.slotIndexes[0]);
                    int steps = 16;
                    int dir = DirectionTable.quantizeAngleSigned(enemy.velocity, steps, false);
                    int flip;
                    if (dir <= 8) {
                        flip = 0;
                    } else {
                        flip = 2;
                        dir = 16 - dir + 1;
                    }
                    GraphicsContext.drawImageRegion(157 + dir, 0, 0, 33, 33, flip, x - 16, y - 16);
                    break;
                }
                case 5: {
                    int age = frameTime - p.startTime;
                    if (age >= 0 && age < p.lifetime) {
                        // Example for addEffect: 7 frames over 1000 ms, at age 500 frame 3 gives
                        // sprite 229. Particles outside their lifetime are skipped here, not
                        // freed.
                        int frameIdx = p.slotIndexes[2] * age / p.lifetime;
                        int spriteId = p.slotIndexes[0] + frameIdx;
                        GraphicsContext.drawImageAt(spriteId, x - GraphicsContext.getImageWidth(spriteId) / 2, y + lift - GraphicsContext.getImageHeight(spriteId) / 2);
                    }
                    break;
                }
            }
        }
    }

    /** Draws the selection ring around the active target. */
    public static void drawSelection(boolean highlight) {
        if (Stage.tension > 0.0F) {
            GraphicsContext.setColor(highlight ? 0x00FFFF00 : 0x00FFFFFF);
            // Inner radius tension*20, outer tension*40; tension 0.5 gives 10 and 20.
            ShapeDrawer.drawCircle((int) Stage.targetPosition[0],
                    (int) Stage.targetPosition[1],
                    (int) (Stage.tension * 40.0F / 2.0F));
            ShapeDrawer.drawCircle((int) Stage.targetPosition[0],
                    (int) Stage.targetPosition[1],
                    (int) (Stage.tension * 40.0F));
        }
    }

    /**
     * Renders the drag arrow hint at the dragged unit.
     * <p>
     * While the gesture phase is 1 it is drawn at full alpha; otherwise it
     * stays for 1500 ms after release, fading out over the last 500 ms.
     * Nothing is drawn when idle, without a dragged unit, or with zero
     * fling power.
     */
    public static void drawHint() {
        if (GestureInput.phase == 0) {
            return;
        }

        int elapsed;
        if (GestureInput.phase == 1) {
            elapsed = 0;
        } else {
            elapsed = (int) (GameUtils.elapsedMillis() - GestureInput.releaseTime);
            if (elapsed >= 1500) {
                return;
            }
        }

        if (GestureInput.dragged == null) {
            return;
        }

        tmpPos[0] = 0.0F;
        tmpPos[1] = 0.0F;
        Vec2.add(tmpPos, GestureInput.dragged.position);
        // Drawn 23 pixels above the dragged unit.
        tmpPos[1] -= 23.0F;

        float dist = GestureInput.flingPower(tmpDir);
        if (dist == 0.0F) {
            return;
        }

        // lo is 1 and the upper bound is 3, so t = 2*(dist - 1); dist 2 gives t 2.
        float lo = FloatMath.min(1.0F, 1.0F);
        float t = (dist - lo) / (FloatMath.max(2.6F, 3.0F) - lo) * 4.0F;

        // Values of 256 or more, reached in phase 1 or with elapsed under 1000, leave alpha
        // unchanged. Elapsed 1250 gives 127.
        int alpha = (1500 - elapsed) * 255 / 500;
        GraphicsContext.setColor(0x00FFFFFF);
        if (alpha < 256) GraphicsContext.setAlpha(alpha);
        AudioOutput.drawRing(tmpPos, tmpDir, 1.0F, t);
        GraphicsContext.setAlpha(255);
    }

    /** Spawns a 7-frame animation at the given position. */
    public static void addEffect(float[] pos) {
        addEntity(pos, null, 226, 7, 1000);
    }

    /** Spawns a 6-frame animation at the given position. */
    public static void addSpark(float[] pos) {
        addEntity(pos, null, 233, 6, 1000);
    }

    /** Allocates a type-5 animation particle with the given parameters. */
    public static void addEntity(float[] pos, float[] dir, int spriteId, int state, int lifetime) {
        // Type 5 in list 2, the list setFrame and drawSprites walk; start time is the last frame
        // set by setFrame.
        Particle p = ParticlePool.allocate(5, 2);
        Vec3Math.copy(p.position, pos);

        if (dir == null) {
            Vec3Math.setZero(p.velocity);
        } else {
            Vec3Math.copy(p.velocity, dir);
        }

        p.startTime = frameTime;
        p.lifetime = lifetime;
        p.slotIndexes[0] = spriteId;
        // Slot 2 holds the frame count that drawSprites spreads over the lifetime.
        p.slotIndexes[2] = state;
    }

    /** Draws a bar at each slot position showing how far it is filled. */
    public static void drawMarkers() {
        int mapWidth = GardenScene.getMapInt(0);

        for (int index = 0; index < Stage.slotCount; index++) {
            int x = (int) Stage.slotPositions[index][0];
            int y = (int) Stage.slotPositions[index][1];
            // Slot values start at the level value in onLoad, so capacity minus the value is
            // passed as the filled amount.
            AudioOutput.drawPair(mapWidth - Stage.slotValues[index], mapWidth, x, y);
        }
    }

}
