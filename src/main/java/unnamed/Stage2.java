/*
 * Keeps one stage's whole state in static fields: viewport and play rectangles, a HitboxRegistry
 * of boxes, the Seeker player, 45 enemy slots and progress counters. startStage resets these and
 * spawns enemies, the herd and drifters. updateStage advances timers by 20 ms per call, turns herd
 * parts inside the player's box into progress, and resolves the collision pairs the registry
 * reports. Progress is kept in tenths: maxProgress and maxTime are ten times their inputs, and the
 * display getters divide by 10.
 */
package unnamed;

public class Stage2 implements StageHooks {
    // Stage state: player, enemies, herd and progress.

    public static int[] viewRect;
    public static int[] areaRect;
    public static HitboxRegistry touchInput;   // spatial index for touch/collision test

    /**
     * Kept by addProgress within -1 to maxProgress; -1 is dead and maxProgress is full.
     */
    public static int progress;
    public static float fillAmount;       // progress smoothed over time
    public static int maxProgress;
    public static int maxTime;
    public static int idleTimer;          // ms since last combo step
    public static int comboCount;
    public static Seeker player;

    /**
     * spawnEnemies fills all slots; slot i gets id i + 1, and updateStage only updates sprites
     * whose type is above 0.
     */
    public static Sprite[] enemies;
    public static int enemyCount;
    public static int targetCount;        // number of type-3000 enemies listed in targetIndices
    public static int[] targetIndices;

    /**
     * findPairs writes colliding entry pairs here, two ints per pair.
     */
    private static int[] eventBuffer;
    private static int[] hitBuffer;      // [x, y, w, h]
    /**
     * Drops by 20 per update; a hit on the player is penalised only once it is 0 or below.
     */
    public static int fireCooldown;
    public static int fireDelay;          // cooldown in ms after the player is hit
    private static float smoothedProgress; // display progress, approached gradually
    private static float[] tempVec;
    private static float[] enemyPos;
    private static float[] enemyVel;
    public static boolean inputLocked;

    static {
        viewRect = new int[4];
        areaRect = new int[4];
        enemies = new Sprite[45];
        eventBuffer = new int[100];
        hitBuffer = new int[4];
        tempVec = new float[2];
        enemyPos = new float[2];
        enemyVel = new float[2];
        fireDelay = 1000;
        player = new Seeker();
        touchInput = new HitboxRegistry();
        targetIndices = new int[45];
    }

    public static void startStage(int width, int height, int goalCount, float spawnSpread,
            int timeLimit, int herdBirds, int initialBoids,
            int enemyAcornWhite, int enemySpirits, int enemyZones, int originBoids) {

        // Viewport is 80 larger than the play area
        viewRect[0] = 0;
        viewRect[1] = 0;
        viewRect[2] = width + 80;
        viewRect[3] = height + 80;

        // Play area centered within viewport with a small margin
        areaRect[0] = 40;
        areaRect[1] = 40;
        areaRect[2] = width;
        areaRect[3] = height;

        touchInput.clear();

        progress = 0;
        fillAmount = 0.0F;
        maxProgress = goalCount * 10; // internal units; display shows goalCount
        maxTime = timeLimit * 10;     // internal units

        inputLocked = false;
        comboCount = 0;
        idleTimer = 0;

        // Position player near center
        int centerX = areaRect[0] + areaRect[2] / 2;
        // The player starts horizontally centred, a quarter of the area height (at least 120)
        // below its top: height 516 gives y 40 + 129 = 169.
        int centerY = areaRect[1] + MathUtil.max(areaRect[3] / 4, 120);
        player.reset(1000, 0, centerX, centerY);
        player.resetTrail();
        player.turnTo(0.0F);
        player.turnSpeed = 1.0F;
        // Copying target angle and turn speed makes the player start already facing 0 at speed 1,
        // with no turning in.
        player.angle = player.targetAngle;
        player.speed = player.turnSpeed;
        player.update();

        // Add a box near the player; its width grows with maxProgress
        int catchHalfH = 10;
        int catchMinHalfW = 40;
        // Example: goalCount 15 gives maxProgress 150 and 100 + 900, clamped to 160, so the box is
        // 200 wide and 20 tall.
        int catchExtraW = MathUtil.clamp(100 + maxProgress * 6, 120, 160);
        int catchRectKey = 1;
        touchInput.addBox(catchRectKey, 40,
                centerX - catchMinHalfW, centerY - catchHalfH,
                catchMinHalfW + catchExtraW, catchHalfH * 2, null);

        // Spawn enemies: configure enemy type slots then compute spawn positions
        enemyCount = 0;
        targetCount = 0;
        spawnEnemies(new int[] { 2000, enemyAcornWhite, 3000, enemySpirits, 4000, enemyZones, 5000, originBoids });
        targetCount = collectEnemies(targetIndices, 3000); // enemies of type 3000

        // The box exists only while enemies spawn and is gone before the herd and drifters are set
        // up.
        touchInput.remove(catchRectKey, 40); // remove the box added above

        // Set up the herd, retrying up to 10 times until it has the requested size
        Herd.setScale(spawnSpread);
        int spawnTries = 0;
        // ++spawnTries is pre-incremented, so respawn runs at most 10 times; after that the herd
        // keeps whatever count the last attempt produced.
        do {
            Herd.respawn(timeLimit, herdBirds);
        } while (Herd.count() != timeLimit && ++spawnTries < 10);

        Drifter.spawn(initialBoids);
        fireCooldown = 0;
        smoothedProgress = 0.0F;
    }

    public static void updateStage() {
        Drifter.clearExtra();
        // Each call counts as 20 ms, so a combo is flushed once more than 700 ms pass without
        // flushCombo resetting idleTimer.
        idleTimer += 20;
        if (idleTimer > 700 && comboCount > 0)
            flushCombo();
        if (fireCooldown > 0)
            fireCooldown -= 20;

        player.tick();

        int i;
        for (i = 0; i < enemies.length; i++) {
            Sprite enemy = enemies[i];
            if (enemy != null && enemy.type > 0)
                enemy.update();
        }

        Herd.decayLifetimes();
        // hitBuffer receives the bounds of the player box; herd parts popped inside it become
        // progress unless input is locked after a loss.
        touchInput.readBounds(hitBuffer, touchInput.findEntry(1, 20)); // bounds of box type 1, tag 20

        if (!inputLocked) {
            addProgress(Herd.popInRect(hitBuffer));
        }

        fillAmount = SmoothUtil.dampFloat(fillAmount, progress, 0.02F, 0.1F);
        // Shown progress rises by at most 1/30 per call and falls by at most 0.05, so a one-point
        // gain takes 30 calls and a loss 20.
        if (getDisplayProgress() > smoothedProgress)
            smoothedProgress = FloatMath.min(getDisplayProgress(), smoothedProgress + 0.033333335F);
        else if (getDisplayProgress() < smoothedProgress)
            smoothedProgress = FloatMath.max(getDisplayProgress(), smoothedProgress - 0.05F);

        int pairCount = touchInput.findPairs(eventBuffer, true, false);
        // pairCount counts ints, not pairs, hence the step of 2.
        for (i = 0; i < pairCount; i += 2) {
            int entry1 = eventBuffer[i];
            int entry2 = eventBuffer[i + 1];
            int flags1 = touchInput.getFlags(entry1);
            int flags2 = touchInput.getFlags(entry2);
            int tag1 = touchInput.getTag(entry1);
            int tag2 = touchInput.getTag(entry2);

            // Collisions of the player's box (type 1)
            if (flags1 == 1 && player.alive) {
                switch (tag1) {
                // Player box (tag 20): penalty depends on the other box's tag
                case 20:
                    int pts;
                    // A hit costs progress only when the cooldown has run out and player.mode is
                    // 0; setting fireCooldown to fireDelay then blocks further penalties, 1000 ms
                    // by default.
                    if (flags2 == 3 && fireCooldown <= 0 && player.mode == 0) {
                        pts = 0;

                        // Penalty by tag range, in tenths: 50 from 5000 up, 5 for 4000s, 10 for
                        // 3000s, 15 for 2000s, 0 below.
                        if (tag2 >= 5000) {
                            pts = 50;
                        } else if (tag2 >= 4000) {
                            pts = 5;
                        } else if (tag2 >= 3000) {

                            pts = 10;
                            Sprite target = null;

                            for (int i2 = 0; i2 < enemies.length; i2++) {
                                Sprite enemy = enemies[i2];
                                if (enemy.type > 0 && enemy.hasId(tag2)) {
                                    target = enemy;
                                    break;
                                }
                            }

                            // The matching enemy gets cooldown 500, veers by randomInt(45) degrees
                            // to a random side and stops pushing forward.
                            if (target != null) {
                                target.cooldown = 500;
                                int newHeading = GameUtils.randomInt(2) == 0 ? 1 : -1;
                                target.setHeading(target.getHeading() + newHeading * GameUtils.randomInt(45));
                                target.setMoveStrength(0.0F);
                            }

                        } else if (tag2 >= 2000) {
                            pts = 15;
                        }

                        addProgress(-pts);
                        fireCooldown = fireDelay;

                        Sprite hit = (Sprite) touchInput.getPayload(entry2);
                        if (hit != null) {
                            hit.chooseBehavior();
                        }

                        player.turnSpeed = 1.0F;
                        player.turnTo(player.targetAngle + 180.0F);

                        // Lost progress returns as herd parts, capped so Herd.totalParts stays
                        // within maxTime: pts 15, maxTime 100 and 92 parts spawns 8 parts in one
                        // group, groups being the ceiling of parts / 10.
                        int boidsToSpawn = MathUtil.min(pts, maxTime - Herd.totalParts());
                        if (boidsToSpawn > 0) {
                            Herd.spawnAll(true, (boidsToSpawn + 10 - 1) / 10, boidsToSpawn);
                        }
                    } else if (flags2 == 4) { // touched a boid: slow down, steer the boid and turn the player

                        // Speed moves 10% of the way toward 1 and is floored there: 2.0 becomes
                        // 1.9.
                        player.speed -= 0.1F * (player.speed - 1.0F);

                        if (player.speed < 1.0F) {
                            player.speed = 1.0F;
                        }
                        player.turnSpeed = player.speed;

                        tempVec[0] = Drifter.getX(tag2) - player.pos[0];
                        tempVec[1] = Drifter.getY(tag2) - player.pos[1];
                        Drifter.steer(tag2, tempVec, player.dir, true);

                        // atan2(x, -y) measures the bearing to the drifter with 0 along negative
                        // y; the player then turns 30 degrees one way or the other from its
                        // current angle.
                        float toFlockDeg = FloatMath
                                .toDegrees(FloatMath.atan2(tempVec[0], -tempVec[1]));

                        float normalizedToFlock = Geometry2.normalizeAngle(toFlockDeg);

                        float curDeg = Geometry2.normalizeAngle(player.angle);

                        float playerYawDeg = normalizedToFlock - curDeg;

                        if (playerYawDeg < 180.0F) {
                            playerYawDeg += 360.0F;
                        } else if (playerYawDeg > 180.0F) {
                            playerYawDeg -= 360.0F;
                        }

                        playerYawDeg = Geometry2.normalizeAngle(playerYawDeg);

                        if (playerYawDeg < 90.0F) {

                            player.turnTo(Geometry2.normalizeAngle(curDeg + 30.0F));

                        } else {
                            player.turnTo(Geometry2.normalizeAngle(curDeg - 30.0F));

                        }
                    }

                    // Effect 18 units ahead of the player
                    Drifter.cursor += 20;
                    float offsetX = player.dir[0] * 18.0F * 1.0F;
                    float offsetY = player.dir[1] * 18.0F * 1.0F;
                    // Runs for every tag-20 pair, penalty or not; Drifter.cursor is raised by 20
                    // only around this call and reset to 0 after.
                    GameScene.effects.spawnDebris(player.pos[0] + offsetX, player.pos[1] + offsetY);
                    Drifter.cursor = 0;
                    break;
                default:
                    break;
                }
            }

            // Enemy/boid collision: scatter boid from enemy
            if (flags1 == 3 && flags2 == 4) {
                Sprite hitSprite = null;
                for (int i2 = 0; i2 < enemies.length; i2++) {
                    Sprite enemy = enemies[i2];
                    if (enemy.type > 0 && enemy.hasId(tag1)) {
                        hitSprite = enemy;
                        break;
                    }
                }
                // The enemy whose id equals tag1 reacts to the drifter's offset, and the drifter
                // is steered with the enemy's heading as a cos/sin vector.
                enemyPos = hitSprite.getPosition();
                tempVec[0] = Drifter.getX(tag2) - enemyPos[0];
                tempVec[1] = Drifter.getY(tag2) - enemyPos[1];
                hitSprite.react(tempVec[0], tempVec[1]);
                enemyVel[0] = FloatMath.cos(hitSprite.getHeading());
                enemyVel[1] = FloatMath.sin(hitSprite.getHeading());
                if (tag1 >= 3000 && tag1 < 2000) {
                    Vec2.normalize(tempVec);
                    Vec2.scale(tempVec, 0.001F);
                }
                Drifter.steer(tag2, tempVec, enemyVel, false);
            }
        }

        separateOverlaps();
        Drifter.updateAll();
    }

    private static void separateOverlaps() {
        // Checks each pair of type-3000 enemies once; a pair within 10 units on both axes turns
        // each by randomInt(90) - 45 degrees, skipped while that sprite's cooldown is nonzero,
        // then sets cooldown 500.
        for (int i = 0; i < targetCount; i++) {
            for (int i2 = i + 1; i2 < targetCount; i2++) {
                Sprite a = enemies[targetIndices[i]];
                Sprite b = enemies[targetIndices[i2]];
                float[] posA = a.getPosition();
                float[] posB = b.getPosition();

                if (FloatMath.abs(posA[0] - posB[0]) < 10.0F && FloatMath.abs(posA[1] - posB[1]) < 10.0F) {
                    if (a.cooldown == 0) {
                        a.setHeading(a.getHeading() - 45.0F + GameUtils.randomInt(90));
                        a.cooldown = 500;
                    }

                    if (b.cooldown == 0) {
                        b.setHeading(b.getHeading() - 45.0F + GameUtils.randomInt(90));
                        b.cooldown = 500;
                    }
                }
            }
        }
    }

    public static void addProgress(int delta) {
        // Any drop below zero lands at -1, which isDead reports: progress 5 with delta -15 gives
        // -1. Gains stop at maxProgress, and a zero delta triggers neither effect.
        progress = MathUtil.clamp(progress + delta, -1, maxProgress);
        if (delta < 0)
            GameScene.triggerShake();
        else if (delta > 0)
            GameScene.triggerFlash();
    }

    public static int getLevel() {
        return MathUtil.max(0, progress);
    }

    public static final float getFillRatio() {
        if (isDead())
            return 0.0F;
        return FloatMath.max(0.0F, fillAmount);
    }

    public static boolean isFull() {
        return progress >= maxProgress;
    }

    public static boolean isDead() {
        return progress < 0;
    }

    public static int getDisplayProgress() {
        // Integer division truncates: 149 shows 14, and -1 shows 0.
        return progress / 10;
    }

    public static int getMaxDisplay() {
        return maxProgress / 10;
    }

    public static float getSmoothedProgress() {
        return smoothedProgress;
    }

    public static void flushCombo() {
        // Within 700 ms of the previous call the combo grows; otherwise it ends, paying comboCount
        // - 5 for combos above 5 (8 pays 3) as floating text at the player and into the pending
        // total. idleTimer restarts either way.
        if (idleTimer < 700) {
            comboCount++;
        } else {
            if (comboCount > 5) {
                int bonus = (comboCount - 5) * 1;
                TextFlow bonusLabel = AudioOutput.createBoldTextBuffer((int) player.pos[0], (int) player.pos[1], 1500, 0);
                AudioOutput.drawTextRun(bonusLabel, null, bonus, 554);
                bonusLabel.layout(GraphicsContext.getWidth(), true);
                AbstractLevelScreen.addPending(bonus);
            }
            comboCount = 0;
        }
        idleTimer = 0;
    }

    /**
     * Takes type and count pairs; counts must total at most 45 or the slot index runs past the
     * array. Ids are slot + 1, so id 0 is never given out.
     */
    private static void spawnEnemies(int[] typesAndCounts) {
        int i;
        for (i = 0; i < enemies.length; i++) {
            if (enemies[i] != null)
                enemies[i].reset();
            else
                enemies[i] = new Sprite();
        }

        int slot;
        for (slot = 0, i = 0; i < typesAndCounts.length; i += 2) {
            int type = typesAndCounts[i];
            int count = typesAndCounts[i + 1];
            // count-- > 0 runs the body count times; a zero or negative count spawns none.
            while (count-- > 0) {
                enemies[slot].spawn(type, slot + 1);
                slot++;
            }
        }

        enemyCount = slot;
    }

    private static int collectEnemies(int[] outIndices, int targetType) {
        int count = 0;
        // Stops early once outIndices is full.
        for (int i = 0; i < enemies.length && count < outIndices.length; i++) {
            if (enemies[i].type == targetType)
                outIndices[count++] = i;
        }
        return count;
    }

    public static void addEnemy(int type, int[] data, int id2) {
        // Appends after the last filled slot with the next id; enemyCount must be below 45.
        enemies[enemyCount].init(type, enemyCount + 1, data, id2);
        enemyCount++;
    }
}
