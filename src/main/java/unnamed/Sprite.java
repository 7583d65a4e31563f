/*
 * Simulates and draws one moving enemy whose type code (2000, 3000, 4000 or 5000) selects its
 * movement, reactions and look; `reset` marks the slot unused with type -1. `spawn` or `init`
 * first places and registers it in `Stage2.touchInput` under ids `id`..`id+9`. After that,
 * `update` advances timers, steers and moves it each tick, and `chooseBehavior` and `react` switch
 * its timed state. `render` culls it against the screen and draws it. A timed state ends inside
 * `update`: when the timer passes the duration, the sprite goes to `nextState`, and type 4000
 * spawns another type-4000 entity as its state 2 expires.
 */
package unnamed;

public class Sprite implements StageHooks {
    /**
     * Static scratch buffers are shared by every instance, so they only hold values between calls
     * inside a single method.
     */
    private static float[] scratchPos = new float[4];
    private static int[] scratchRect = new int[4];
    private static int[] scratchCandidate = new int[4];
    /**
     * Triples of (x, y, angle) for the six parts drawn around a type-5000 body, in the body's
     * rotated frame.
     */
    private static final float[] partOffsets = new float[] { -6.0F, -21.0F, -90.0F, 6.0F, -21.0F, -90.0F, -15.000001F, -9.0F, 210.0F, 15.000001F, -9.0F, -30.0F, -15.000001F, 9.0F, 150.0F, 15.000001F, 9.0F, 30.0F };
    /**
     * Pairs of (x, y) per part, added to that part's base offset to place its second sprite.
     */
    private static final float[] limbOffsets = new float[] { 0.0F, -9.0F, 0.0F, -9.0F, -7.2000003F, -4.2000003F, 7.2000003F, -4.2000003F, -7.2000003F, 4.2000003F, 7.2000003F, 4.2000003F };
    /**
     * Sprite ids taken in pairs by part / 2 * 2, so parts 0-1 use 399/407 and parts 2-3 and 4-5
     * both use 383/391.
     */
    private static final int[] partSpriteIds = new int[] { 399, 407, 383, 391, 383, 391 };
    /**
     * Rectangle as {x, y, width, height}. Movement keeps its centre on `position`.
     */
    private int[] bounds = new int[4];
    private float heading;
    private float targetHeading;
    private float moveStrength;
    private float targetSpeed;
    private float[] stepVector = new float[2];
    private float[] position = new float[2];
    private boolean turning;
    private float turnRate;
    private float maxTurn;
    /**
     * `state` 0 is idle, 1 is a timed reaction and 2 is the type-4000 launch wind-up. `stateTimer`
     * counts up by 20 per `update`.
     */
    private int state;
    private int stateTimer;
    private int stateDuration;
    private int nextState;
    public int type;
    public int index;
    public int id;
    private float aimAngle;
    private int spawnCount;
    public int cooldown;

    public Sprite() {
        this.reset();
    }

    public void reset() {
        this.type = -1;
    }

    public boolean spawn(int type, int index) {
        this.setup(type, index);
        return this.commitPosition(type, index);
    }

    /**
     * Takes the rectangle from `src` and the spawn count from `count` instead of searching for a
     * free spot, then re-registers under the new id.
     */
    public void init(int type, int index, int[] src, int count) {
        this.setup(type, index);
        this.spawnCount = count;

        for(int k = 0; k < 4; ++k) {
            this.bounds[k] = src[k];
        }

        this.releaseSlots();
        this.register();
    }

    /**
     * `id` packs type and index, so type 4000 with index 3 gets 4030. `releaseSlots` clears
     * `id`..`id+9`, so ids of one type stay 10 apart.
     */
    private void setup(int type, int index) {
        this.type = type;
        this.index = index;
        this.id = type + index * 10;
        this.heading = GameUtils.randomInt(360);
        this.targetHeading = this.heading;
        this.moveStrength = 0.0F;
        this.targetSpeed = 0.0F;
        this.resetState();
        this.turnRate = 0.05F;
        this.maxTurn = 5.0F;
        this.aimAngle = 0.0F;
        this.spawnCount = 0;
        this.cooldown = 0;
        if (type == 5000) {
            this.turnRate = 0.02F;
            this.maxTurn = 2.0F;
        } else if (type == 2000) {
            this.stateTimer = GameUtils.randomInt(5000);
        }

    }

    /**
     * The arguments are not read. On success, `position` is set to the centre of the chosen
     * `bounds`.
     */
    private boolean commitPosition(int x, int y) {
        if (this.findFreeSpot()) {
            this.position[0] = (float)(this.bounds[0] + (this.bounds[2] >> 1));
            this.position[1] = (float)(this.bounds[1] + (this.bounds[3] >> 1));
            return true;
        } else {
            return false;
        }
    }

    private void resetState() {
        this.state = 0;
        this.stateTimer = 0;
        this.stateDuration = 0;
        this.nextState = 0;
    }

    private void setState(int newState) {
        this.resetState();
        this.state = newState;
    }

    private void setStateFull(int newState, int duration, int next) {
        this.resetState();
        this.state = newState;
        this.stateDuration = duration;
        this.nextState = next;
    }

    /**
     * Old touch entries are cleared before the search, so the sprite cannot collide with its own
     * previous registration.
     */
    private boolean findFreeSpot() {
        this.releaseSlots();
        this.setSize(this.bounds);
        // Half-size plus 10 keeps the chosen top-left far enough from the area's right and bottom
        // edges for the whole 50x50 body to fit.
        int halfW = this.bounds[2] / 2 + 10;
        int halfH = this.bounds[3] / 2 + 10;
        // The probe rectangle is the body grown by 30 on each side (60 in total), so a spot only
        // counts as free with that clearance.
        this.scratchRect[2] = this.bounds[2] + 60;
        this.scratchRect[3] = this.bounds[3] + 60;
        int spare = 0;
        boolean free;

        // Try random spots inside the area, with a 30px margin around the body, until one is clear.
        do {
            this.bounds[0] = Stage2.areaRect[0] + GameUtils.randomInt(Stage2.areaRect[2] - 2 * halfW);
            this.bounds[1] = Stage2.areaRect[1] + GameUtils.randomInt(Stage2.areaRect[3] - 2 * halfH);
            this.scratchRect[0] = this.bounds[0] - 30;
            this.scratchRect[1] = this.bounds[1] - 30;
            free = Stage2.touchInput.countOverlaps(this.scratchRect, 0, -1, -1) == 0;
        } while(!free && spare++ < 100);

        if (free) {
            this.register();
        }

        return free;
    }

    private void releaseSlots() {
        for(int i = 0; i < 10; ++i) {
            Stage2.touchInput.remove(this.type, this.id + i);
        }

    }

    /**
     * Adds one circle of radius 15 at the body centre for the four known types. Any other type is
     * left unregistered.
     */
    private void register() {
        int centerX = this.bounds[0] + this.bounds[2] / 2;
        int centerY = this.bounds[1] + this.bounds[3] / 2;
        if (this.type == 5000) {
            Stage2.touchInput.addCircle(3, this.id, centerX, centerY, 15.000001F, this);
        } else if (this.type == 2000) {
            Stage2.touchInput.addCircle(3, this.id, centerX, centerY, 15.000001F, this);
        } else if (this.type == 4000) {
            Stage2.touchInput.addCircle(3, this.id, centerX, centerY, 15.000001F, this);
        } else if (this.type == 3000) {
            Stage2.touchInput.addCircle(3, this.id, centerX, centerY, 15.000001F, this);
        }

    }

    private void setSize(int[] size) {
        size[2] = 50;
        size[3] = 50;
    }

    /**
     * Unwraps `heading` so the later approach turns the short way. Example: with heading 350 and
     * target 10, the difference of 340 exceeds 180 and the target is not above 180, so heading
     * becomes -10 and turns up through 0 to 10. With heading 10 and target 350, heading becomes
     * 370.
     */
    public void setHeading(float angle) {
        this.heading = Geometry2.normalizeAngle(this.heading);
        this.targetHeading = Geometry2.normalizeAngle(angle);
        if (FloatMath.abs(this.targetHeading - this.heading) > 180.0F) {
            if (this.targetHeading > 180.0F) {
                this.heading += 360.0F;
            } else {
                this.heading -= 360.0F;
            }
        }

    }

    public void update() {
        this.stateTimer += 20;
        if (this.cooldown > 0) {
            this.cooldown -= 20;
            if (this.cooldown < 0) {
                this.cooldown = 0;
            }
        }

        float dx;
        float dy;
        float dist;
        // A duration of 0 means the state never times out. `setState` clears the duration, so the
        // switch fires once; a 1400 duration, for example, ends after 70 updates.
        if (this.stateDuration > 0 && this.stateTimer >= this.stateDuration) {
            if (this.state == 2) {
                this.launch();
            }

            this.setState(this.nextState);
        }

        if (this.type == 2000) {
            if (this.state == 1) {
                this.heading += 10.0F;
            } else {
                this.heading += 1.0F;
            }

            // Type 2000 only spins. Keeping the target equal to the heading stops the smoothing
            // step below from pulling it back.
            this.targetHeading = this.heading;
        } else if (this.type == 5000) {
            if (this.state == 1) {
                this.heading += 10.0F;
                this.targetSpeed = 0.75F;
            } else {
                dx = Stage2.player.pos[0] - this.position[0];
                dy = Stage2.player.pos[1] - this.position[1];
                // Skipped when the sprite is level with the player on either axis, so the heading
                // is left unchanged there.
                if (dx != 0.0F && dy != 0.0F) {
                    this.setHeading(FloatMath.toDegrees(FloatMath.atan2(dy, dx)));
                }

                dist = FloatMath.sqrt(dx * dx + dy * dy);
                if (dist < 200.0F) {
                    this.targetSpeed = 0.15F;
                } else {
                    this.targetSpeed = 0.0F;
                }
            }
        } else if (this.type == 3000) {
            if (this.state == 1) {
                // While fleeing, type 3000 brakes until its heading reaches the flee direction set
                // by `react`, then darts off at 0.75 at once.
                if (this.targetHeading != this.heading) {
                    this.targetSpeed = 0.0F;
                } else {
                    this.moveStrength = 0.75F;
                    this.targetSpeed = 0.75F;
                }
            } else {
                dx = Stage2.player.pos[0] - this.position[0];
                dy = Stage2.player.pos[1] - this.position[1];
                dist = FloatMath.sqrt(dx * dx + dy * dy);
                // A chase starts only within 100 of the player and off cooldown. Once `turning` is
                // set, the sprite keeps tracking while it stays within 250.
                if (dx != 0.0F && dy != 0.0F && (dist < 100.0F || this.turning) && this.cooldown == 0) {
                    this.setHeading(FloatMath.toDegrees(FloatMath.atan2(dy, dx)));
                    this.turning = true;
                }

                if (dist < 250.0F && this.turning) {
                    this.targetSpeed = 0.75F;
                } else {
                    this.targetSpeed = 0.5F;
                    this.turning = false;
                    float px = this.position[0];
                    float py = this.position[1];
                    // A wandering type 3000 that has left the view rectangle turns back toward the
                    // player.
                    if (px < (float)Stage2.viewRect[0] || px >= (float)(Stage2.viewRect[0] + Stage2.viewRect[2]) || py < (float)Stage2.viewRect[1] || py >= (float)(Stage2.viewRect[1] + Stage2.viewRect[3])) {
                        this.setHeading(FloatMath.toDegrees(FloatMath.atan2(dy, dx)));
                    }
                }
            }
        }

        if (!Stage2.player.alive) {
            this.targetSpeed = 0.0F;
        }

        if (this.targetHeading != this.heading) {
            // Smoothing uses the per-type rates from `setup` (0.05/5 by default, 0.02/2 for type
            // 5000), so type 5000 turns more slowly.
            this.heading = Interpolation.approach(this.heading, this.targetHeading, this.turnRate, this.maxTurn);
        }

        if (this.targetSpeed != this.moveStrength) {
            this.moveStrength = Interpolation.approach(this.moveStrength, this.targetSpeed, 0.01F, 0.01F);
        }

        // `computeStep` already scales by `moveStrength`, and it is applied once more here, so the
        // displacement per tick is moveStrength squared: 0.75 moves 0.5625.
        if (this.moveStrength != 0.0F) {
            float drawHeading = this.heading;
            // During a type-5000 reaction the direction switches every 375 timer units: backward,
            // forward along the target, then +90 and -90 for the rest of the 1500 duration.
            if (this.type == 5000 && this.state == 1) {
                if (this.stateTimer < 375) {
                    drawHeading = this.targetHeading + 180.0F;
                } else if (this.stateTimer < 750) {
                    drawHeading = this.targetHeading;
                } else if (this.stateTimer < 1125) {
                    drawHeading = this.targetHeading + 90.0F;
                } else {
                    drawHeading = this.targetHeading - 90.0F;
                }
            }

            this.computeStep(drawHeading, this.moveStrength);
            float nextX = this.position[0] + this.moveStrength * this.stepVector[0];
            float nextY = this.position[1] + this.moveStrength * this.stepVector[1];
            this.position[0] = nextX;
            this.position[1] = nextY;
            // Bounds are rebuilt from the rounded float position, and the touch circle is
            // refreshed so hit tests follow the movement.
            this.bounds[0] = FloatMath.roundToInt(this.position[0]) - (this.bounds[2] >> 1);
            this.bounds[1] = FloatMath.roundToInt(this.position[1]) - (this.bounds[3] >> 1);
            this.register();
        }

    }

    private void computeStep(float angle, float speed) {
        float rad = FloatMath.toRadians(angle);
        this.stepVector[0] = FloatMath.cos(rad) * speed;
        this.stepVector[1] = FloatMath.sin(rad) * speed;
    }

    /**
     * Spawns a new type-4000 entity 30 units along `aimAngle`, passing this sprite's `spawnCount`,
     * then pushes this sprite 30 units the opposite way. The two split apart from one spot.
     */
    private void launch() {
        float rad = FloatMath.toRadians(this.aimAngle);
        float dx = FloatMath.cos(rad);
        float dy = FloatMath.sin(rad);
        int dist = FloatMath.roundToInt(30.0F);

        for(int k = 0; k < 4; ++k) {
            scratchRect[k] = this.bounds[k];
        }

        scratchRect[0] += FloatMath.roundToInt(dx * (float)dist);
        scratchRect[1] += FloatMath.roundToInt(dy * (float)dist);
        Stage2.addEnemy(4000, scratchRect, this.spawnCount);
        int back = -dist;
        this.bounds[0] += FloatMath.roundToInt(dx * (float)back);
        this.bounds[1] += FloatMath.roundToInt(dy * (float)back);
        this.register();
    }

    /**
     * For type 4000 this only acts from state 0. It launches when fewer than 44 enemies exist and
     * this sprite has spawned fewer than 2 times; otherwise it runs an 800-long reaction.
     */
    public void chooseBehavior() {
        if (this.type == 2000) {
            this.setStateFull(1, 1500, 0);
        } else if (this.type == 5000) {
            this.setStateFull(1, 1500, 0);
        } else if (this.type == 4000) {
            if (this.state != 2 && this.state != 1) {
                if (Stage2.enemyCount < 44 && this.spawnCount < 2) {
                    ++this.spawnCount;
                    // Aiming starts perpendicular to the player's angle, so the split happens
                    // sideways to the player.
                    this.aimAngle = Stage2.player.angle + 90.0F;
                    int attempt = 0;
                    boolean searching = false;

                    // Turn the aim in 10-degree steps until neither side overlaps another type-4000 entity.
                    while(!searching && attempt <= 9) {
                        float rad = FloatMath.toRadians(this.aimAngle);
                        boolean hit = false;
                        int side = 0;

                        while(side < 2 && !hit) {
                            for(int k = 0; k < 4; ++k) {
                                scratchCandidate[k] = this.bounds[k];
                            }

                            // Side 0 probes along the aim and side 1 along the opposite direction,
                            // matching where `launch` puts the child and where it moves this
                            // sprite.
                            float ox = FloatMath.cos(side == 0 ? rad : rad + 3.1415927F) * 30.0F;
                            float oy = FloatMath.sin(side == 0 ? rad : rad + 3.1415927F) * 30.0F;
                            float size = 10.0F;
                            // The probe is shrunk by 10 and shifted by 5, so the rectangle is
                            // inset by 5 on each side around the offset position.
                            scratchCandidate[0] = (int)((float)scratchCandidate[0] + (ox + size / 2.0F));
                            scratchCandidate[1] = (int)((float)scratchCandidate[1] + (oy + size / 2.0F));
                            scratchCandidate[2] = (int)((float)scratchCandidate[2] - size);
                            scratchCandidate[3] = (int)((float)scratchCandidate[3] - size);

                            // Scans every type-4000 slot id (4000..4990 in steps of 10) except
                            // this sprite's own. The first overlap ends the scan.
                            for(int slot = 4000; slot < 5000; slot += 10) {
                                if (slot != 4000 + this.index * 10) {
                                    int found = Stage2.touchInput.findEntry(3, slot);
                                    if (found != -1) {
                                        Stage2.touchInput.readBounds(scratchRect, found);
                                        hit |= Geometry2.rectsOverlap(scratchCandidate, scratchRect);
                                        if (hit) {
                                            break;
                                        }
                                    }
                                }
                            }

                            ++side;
                        }

                        if (hit) {
                            searching = false;
                            this.aimAngle += 10.0F;
                            ++attempt;
                        } else {
                            searching = true;
                        }
                    }

                    // The 1400-long state 2 ends in `update`, which calls `launch`. `drawBody`
                    // animates the split over the same 1400.
                    this.setStateFull(2, 1400, 0);
                } else {
                    this.setStateFull(1, 800, 0);
                }
            }
        }

    }

    /**
     * Handles a hit given as a direction vector (dx, dy). Types 2000, 5000 and 4000 do not restart
     * a reaction already running, while type 3000 restarts its flee on every call.
     */
    public void react(float dx, float dy) {
        if (this.type == 2000) {
            if (this.state != 1) {
                this.setStateFull(1, 1500, 0);
            }
        } else if (this.type == 5000) {
            if (this.state != 1) {
                this.setStateFull(1, 1500, 0);
            }
        } else if (this.type == 4000) {
            if (this.state != 1) {
                this.setStateFull(1, 800, 0);
            }
        } else if (this.type == 3000) {
            this.setStateFull(1, 1500, 0);
            // Flees directly away from the hit vector. `moveStrength` is set to 0.25 so the sprite
            // starts moving now, and `update` then brakes it until the turn completes.
            this.targetHeading = Geometry2.normalizeAngle(FloatMath.toDegrees(FloatMath.atan2(dy, dx)) + 180.0F);
            this.moveStrength = 0.25F;
            this.targetSpeed = 0.75F;
        }

    }

    public void render(int offsetX, int offsetY) {
        int x1 = offsetX + this.bounds[0];
        int y1 = offsetY + this.bounds[1];
        int x2 = x1 + this.bounds[2];
        int y2 = y1 + this.bounds[3];
        int cx = (x1 + x2) / 2;
        int cy = (y1 + y2) / 2;
        int screenW = GraphicsContext.getWidth();
        int screenH = GraphicsContext.getHeight2();
        // Drawing is skipped unless the offset bounds intersect the screen.
        if (x2 >= 0 && x1 < screenW && y2 >= 0 && y1 < screenH) {
            this.drawBody((int)this.heading, cx, cy);
        }

        // When transforms are supported, an outline of the bounds is drawn as well.
        if (GraphicsContext.supportsTransform()) {
            GraphicsContext.setColor(16711935);
            GraphicsContext.drawRect(offsetX + this.bounds[0], offsetY + this.bounds[1], this.bounds[2], this.bounds[3]);
        }

    }

    private void drawBody(int angle, int cx, int cy) {
        if (this.type > 0) {
            float radius;
            float fade;
            int limbFrame;
            int seg;
            float swing;
            float seg8;
            int sx;
            int sy;
            int ax;
            int ay;
            if (this.type == 5000) {
                angle += 90;
                // Adding 90 to the angle aligns the sprite art with a heading of 0. The parts are
                // then placed through a translate-and-rotate matrix centred on the body.
                GameScene.drawRotatedSprite(375, cx, cy, angle, 8);
                Transform2D.resetMatrix();
                Transform2D.translate(cx, cy);
                Transform2D.rotate(FloatMath.toRadians(angle));

                for(int part = 0; part < 6; ++part) {
                    int spriteA = partSpriteIds[part / 2 * 2];
                    Transform2D.transformInto(scratchPos, partOffsets[part * 3], partOffsets[part * 3 + 1]);
                    GameScene.drawRotatedSprite(spriteA, FloatMath.roundToInt(scratchPos[0]), FloatMath.roundToInt(scratchPos[1]), angle + partOffsets[part * 3 + 2], 8);
                    int spriteB = partSpriteIds[part / 2 * 2 + 1];
                    Transform2D.transformInto(scratchPos, partOffsets[part * 3] + limbOffsets[part * 2], partOffsets[part * 3 + 1] + limbOffsets[part * 2 + 1]);
                    // Parts 2 and 3 swing with amplitude 70, the others with 40.
                    int reach = part >= 2 && part < 4 ? 70 : 40;
                    if (this.state == 1) {
                        // The phase mixes the pair index, a shared counter, the part number and a
                        // config value. In state 1 a term grows with `stateTimer`, so the limbs
                        // flail faster during a reaction.
                        swing = FloatMath.sin((float)(part / 2 * 2) + (float)GameScene.activeSprites + MathUtil.abs(part) / 10.0F + AccelerationScreen.getConfigValue() * 3.1415927F / 1500.0F + (float)this.stateTimer * 3.1415927F / 187.0F);
                    } else {
                        swing = FloatMath.sin((float)(part / 2 * 2) + (float)GameScene.activeSprites + MathUtil.abs(part) / 10.0F + AccelerationScreen.getConfigValue() * 3.1415927F / 1500.0F);
                    }

                    float offset = swing * (float)reach;
                    // Parts 4 and 5 have their swing shifted back by 40 degrees. Odd parts are
                    // mirrored so the left and right limbs move symmetrically.
                    if (part >= 4) {
                        offset -= 40.0F;
                    }

                    if (part % 2 == 1) {
                        offset = -offset;
                    }

                    GameScene.drawRotatedSprite(spriteB, FloatMath.roundToInt(scratchPos[0]), FloatMath.roundToInt(scratchPos[1]), angle + partOffsets[part * 3 + 2] + offset, 8);
                }
            } else if (this.type == 3000) {
                angle += 90;
                GameScene.drawRotatedSprite(417, cx, cy, angle, 16);
                Transform2D.resetMatrix();
                Transform2D.translate(cx, cy);
                Transform2D.rotate(FloatMath.toRadians(angle));
                Transform2D.transformInto(scratchPos, 0.0F, 13.8F);
                // The arm lags by twice the remaining turn, so it visibly swings while the heading
                // is still catching up.
                int armAngle = (int)((float)angle + 2.0F * (this.heading - this.targetHeading));
                GameScene.drawRotatedSprite(433, FloatMath.roundToInt(scratchPos[0]), FloatMath.roundToInt(scratchPos[1]), armAngle, 8);
            } else {
                int petals;
                if (this.type == 2000) {
                    if (this.state == 1) {
                        radius = 10.0F;
                        // In state 1, seg8 runs from 0 to 1 over the reaction with a linear fade,
                        // and the bounce radius is 10.
                        seg8 = (float)this.stateTimer / (float)this.stateDuration;
                        fade = 1.0F - seg8;
                    } else {
                        radius = 5.0F;
                        // Idle petals bounce only during the first 800 of every 5000-long cycle,
                        // since seg8 stays at 1 or above after that. Example: a timer of 200 gives
                        // seg8 0.25, sin(pi/2) = 1 and fade 0.5625, so each petal is pushed out an
                        // extra 5 * 0.5625 = 2.8125.
                        seg8 = (float)(this.stateTimer % 5000) / 800.0F;
                        fade = (1.0F - seg8) * (1.0F - seg8);
                    }

                    for(petals = 0; petals < 5; ++petals) {
                        Transform2D.resetMatrix();
                        // Five petals 72 degrees apart turn at a third of the heading and sit 13.2
                        // from the centre before the bounce offset.
                        Transform2D.rotate(FloatMath.toRadians(angle / 3 + petals * 72));
                        Transform2D.translate(0.0F, -13.200001F);
                        if (seg8 < 1.0F) {
                            Transform2D.translate(0.0F, -radius * FloatMath.sin(seg8 * 6.2831855F) * fade);
                        }

                        Transform2D.transformInto(scratchPos, 0.0F, 0.0F);
                        GameScene.drawRotatedSprite(441, cx + FloatMath.roundToInt(scratchPos[0]), cy + FloatMath.roundToInt(scratchPos[1]), angle / 3 + petals * 72, 16);
                    }
                } else {
                    if (this.type == 4000) {
                        if (this.state == 2) {
                            float rad = FloatMath.toRadians(this.aimAngle);
                            float dx = FloatMath.cos(rad);
                            float dy = FloatMath.sin(rad);

                            // Side 0 uses negative keyframe values and side 1 positive ones, so
                            // the two halves move apart along the aim direction.
                            for(int side = 0; side < 2; ++side) {
                                ax = 0;
                                ay = 0;
                                int k8 = side == 0 ? -FloatMath.roundToInt(8.0F) : FloatMath.roundToInt(8.0F);
                                int k20 = side == 0 ? -FloatMath.roundToInt(20.0F) : FloatMath.roundToInt(20.0F);
                                int k25 = side == 0 ? -FloatMath.roundToInt(25.0F) : FloatMath.roundToInt(25.0F);
                                int k35 = side == 0 ? -FloatMath.roundToInt(35.0F) : FloatMath.roundToInt(35.0F);
                                int k30 = side == 0 ? -FloatMath.roundToInt(30.0F) : FloatMath.roundToInt(30.0F);
                                int k30b = side == 0 ? -FloatMath.roundToInt(30.0F) : FloatMath.roundToInt(30.0F);
                                float outX = 0.0F;
                                float outY = 0.0F;
                                float inX = 0.0F;
                                float inY = 0.0F;
                                // Keyframed separation over the 1400 wind-up. ax moves 0, 8, 20,
                                // 35, 30 and ay moves 0, 25, 30 at times 200, 500, 800 and 1000;
                                // the last 400 add a wobble. Example: timer 350 on side 1 gives
                                // seg 150, ax = (8*150 + 20*150)/300 = 14 and ay = 25*150/300 = 12
                                // after integer division.
                                if (this.stateTimer <= 200) {
                                    ax = k8 * this.stateTimer / 200;
                                } else if (this.stateTimer <= 500) {
                                    seg = this.stateTimer - 200;
                                    ax = (k8 * (300 - seg) + k20 * seg) / 300;
                                    ay = k25 * seg / 300;
                                } else if (this.stateTimer <= 800) {
                                    seg = this.stateTimer - 500;
                                    ax = (k20 * (300 - seg) + k35 * seg) / 300;
                                    ay = (k25 * (300 - seg) + k30 * seg) / 300;
                                } else if (this.stateTimer <= 1000) {
                                    seg = this.stateTimer - 800;
                                    ax = (k35 * (200 - seg) + k30b * seg) / 200;
                                    ay = k30;
                                } else if (this.stateTimer <= 1400) {
                                    float t = 6.2831855F * (float)(this.stateTimer - 1000) / 400.0F;
                                    ax = k30b;
                                    ay = k30;
                                    float sideSign = side == 0 ? 1.0F : -1.0F;
                                    outX = FloatMath.cos(t * 1.1F) * 2.0F * sideSign;
                                    outY = FloatMath.sin(t) * sideSign;
                                    inX = (float)FloatMath.roundToInt(FloatMath.cos(-t * 1.1F) * 2.0F) * sideSign;
                                    inY = (float)FloatMath.roundToInt(FloatMath.sin(-t) * 2.0F) * sideSign;
                                }

                                // `limbFrame` and `seg` are reused here as the screen position of
                                // image 416, which follows ax. Image 415 follows ay, and the
                                // -23/-24 shifts the draw anchor for both images.
                                limbFrame = cx + FloatMath.roundToInt(dx * ((float)ax + inX));
                                seg = cy + FloatMath.roundToInt(dy * ((float)ax + inY));
                                GraphicsContext.drawImageAt(415, cx + FloatMath.roundToInt(dx * ((float)ay + outX)) - 23, cy + FloatMath.roundToInt(dy * ((float)ay + outY)) - 24);
                                GraphicsContext.drawImageAt(416, limbFrame - 23, seg - 24);
                            }
                        } else {
                            sx = cx;
                            sy = cy;
                            // `swing` runs from 0 to pi across the reaction and drives a small
                            // jitter of both halves. Outside state 1 the two images sit on the
                            // centre.
                            swing = 3.1415927F * (float)this.stateTimer / (float)this.stateDuration;
                            if (this.state == 1) {
                                cx = (int)((float)cx + FloatMath.cos(swing * 3.0F) * 3.0F);
                                cy = (int)((float)cy + FloatMath.sin(swing));
                                sx = cx + FloatMath.roundToInt(FloatMath.cos(-swing * 6.0F) * 4.0F);
                                sy = cy + FloatMath.roundToInt(FloatMath.sin(swing * 2.0F) * 2.0F);
                            }

                            GraphicsContext.drawImageAt(415, sx - 23, sy - 24);
                            GraphicsContext.drawImageAt(416, cx - 23, cy - 24);
                        }
                    } else if (GraphicsContext.supportsTransform()) {
                        GraphicsContext.setColor(16711680);
                        GraphicsContext.fillRect(cx, cy, 18, 18);
                    }

                }
            }
        }
    }

    public float getHeading() {
        return this.heading;
    }

    public void setMoveStrength(float moveStrength) {
        this.moveStrength = moveStrength;
    }

    /**
     * Returns the internal array itself, so writes by the caller move the sprite without updating
     * `bounds` or the touch registration.
     */
    public float[] getPosition() {
        return this.position;
    }

    public boolean hasId(int targetId) {
        return this.id == targetId;
    }
}
