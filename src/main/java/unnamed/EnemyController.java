/*
 * Spawns enemies at the screen edges and drives each one through a small state machine of
 * wandering, being pushed away, following a target, approaching it and striking it. update() runs
 * once per step: it counts down a shared cooldown, advances the spawn timer and spawns a linked
 * enemy/glow pair through initEntity. updateEntity then moves one enemy per call, using
 * findNearest and getEngagement to pick and check its target. All methods share the static dirVec
 * scratch vector and the cooldown, which blocks targeting while it is above zero.
 */
package unnamed;

public class EnemyController implements Screen {
    /**
     * Scratch 2D direction overwritten by initEntity, Stage.applyPull and
     * DirectionTable.randomDirection; its contents only hold within one call.
     */
    private static float[] dirVec = new float[2];
    private static int spawnTimer;
    private static int cooldown;

    public static void resetSpawnTimer() {
        spawnTimer = 0;
    }

    public static void update() {
        // Each call counts as 20 time units; cooldown is floored at 0 so getEngagement's "cooldown
        // > 0" test ends exactly when it runs out.
        cooldown -= 20;

        if (cooldown < 0) {
            cooldown = 0;
        }

        spawnTimer += 20;

        int enemyCount = Stage.kindCounts[2];
        int maxEnemies = GardenScene.getMapInt(5);

        // The spawn interval blends map values 6 and 7 by how full the stage is. Example: max 4,
        // count 1, map6 2000, map7 8000 gives (2000*3 + 8000*1)/4 = 3500 units.
        int countFactor = maxEnemies - enemyCount;
        int minInterval = GardenScene.getMapInt(6) * countFactor;
        int maxInterval = GardenScene.getMapInt(7) * enemyCount;

        // The count test runs first and short-circuits, so the division only happens when
        // maxEnemies is greater than enemyCount.
        if (enemyCount < maxEnemies && spawnTimer >= (minInterval + maxInterval) / maxEnemies) {
            spawnTimer = 0;

            Particle enemy = Stage.obtainUnit(2);
            // Border 16, top border 83 and starting height 67, which is the wander height
            // updateEntity steers toward.
            initEntity(enemy, 16, 83, 67.0F, GardenScene.getMapFloat(10));

            Particle glow = Stage.obtainUnit(4);
            // Enemy and glow store each other's handle in slot 0; updateEntity copies the enemy's
            // x and y to the glow, and the renderer reads the enemy's velocity through it.
            enemy.slotIndexes[0] = glow.handle;
            glow.slotIndexes[0] = enemy.handle;

            // The glow's z stays 0 because updateEntity only copies x and y to it.
            Vec3Math.setZero(glow.position);
        }
    }

    public static void initEntity(Particle enemy, int border, int topBorder, float z, float speed) {
        int screenWidth = GraphicsContext.getWidth();
        int screenHeight = GraphicsContext.getHeight2();

        // Places the enemy just outside one screen edge, picked by a random direction, and aims
        // its velocity back inward.
        enemy.flagBits = 0;

        int angleIndex = GameUtils.randomInt(4);

        dirVec[0] = MathUtil.fixedSin(angleIndex);
        dirVec[1] = MathUtil.fixedCos(angleIndex);

        float verticalRatio = FloatMath.abs(dirVec[0]);
        float horizontalRatio = FloatMath.abs(dirVec[1]);

        // For a direction (1,0) x becomes W/2 + (W+border)/2 = W + border/2, just past the right
        // edge, while y = H * random. The abs terms push the position off the edge along the main
        // axis and spread it randomly along the other axis.
        enemy.position[0] = verticalRatio * screenWidth / 2.0F +
                dirVec[0] * (screenWidth + border) / 2.0F +
                horizontalRatio * screenWidth * FloatMath.nextRandom();

        enemy.position[1] = horizontalRatio * screenHeight / 2.0F +
                dirVec[1] * (screenHeight + topBorder) / 2.0F +
                verticalRatio * screenHeight * FloatMath.nextRandom();

        enemy.position[2] = z;

        // Velocity points opposite to the spawn direction, so the enemy moves into the screen.
        enemy.velocity[0] = -dirVec[0] * speed;
        enemy.velocity[1] = -dirVec[1] * speed;

        Vec2.setZero(enemy.acceleration);
    }

    /**
     * Slot use: [0] linked glow handle, [1] state timer, [2] state, [3] target handle, [4]
     * animation phase. Returns false on every path.
     */
    protected static boolean updateEntity(Particle enemy) {
        boolean inCooldown = false;
        if (cooldown > 0) {
            inCooldown = true;
        }

        float repulsion = GardenScene.getMapFloat(11);
        float pullDistance = 0.0F;
        if (repulsion > 0.0F) {
            // applyPull writes the push direction into dirVec; a positive result forces state 2
            // and restarts its timer, unless the enemy is already in state 2.
            pullDistance = Stage.applyPull(dirVec, enemy, 0);
        }

        if (pullDistance > 0.0F && enemy.slotIndexes[2] != 2) {
            enemy.slotIndexes[2] = 2;
            enemy.slotIndexes[1] = 0;
        }

        switch (enemy.slotIndexes[2]) {
            case 0:
                int effectThreshold = 500;

                // Wandering enemies look for a target at most once per 500 timer units, and never
                // during cooldown.
                if (enemy.slotIndexes[1] >= effectThreshold) {
                    enemy.slotIndexes[1] = 0;

                    if (!inCooldown) {
                        int requiredEffect = GardenScene.getMapInt(8);
                        Particle effector = findNearest(enemy.position, requiredEffect);

                        if (effector != null) {
                            enemy.slotIndexes[2] = 3;
                            enemy.slotIndexes[3] = effector.handle;
                        }
                    }
                }
                break;
            case 1:
                // State 1 follows a strike and falls back to wandering as soon as the timer is
                // non-negative.
                if (enemy.slotIndexes[1] >= 0) {
                    enemy.slotIndexes[2] = 0;
                    enemy.slotIndexes[1] = 0;
                }
                break;
            case 2:
                int repelDuration = GardenScene.getMapInt(9);

                if (enemy.slotIndexes[1] >= repelDuration) {
                    enemy.slotIndexes[2] = 0;
                    enemy.slotIndexes[1] = 0;
                }
                break;
            case 3:
                int followDuration = GardenScene.getMapInt(12);
                if (enemy.slotIndexes[1] >= followDuration) {
                    enemy.slotIndexes[1] = 0;
                    enemy.slotIndexes[2] = 4;
                }
                break;
            case 4:
                Particle targetGlow = ParticlePool.get(enemy.slotIndexes[3]);
                int engagement = getEngagement(targetGlow);

                if (engagement == 0) {
                    enemy.slotIndexes[2] = 0;
                    enemy.slotIndexes[1] = 0;
                    enemy.slotIndexes[3] = -1;
                } else {
                    // Checks every 500 units whether the target is within 8 units (squared
                    // distance 64) and, if so, moves on to strike.
                    if (enemy.slotIndexes[1] >= 500) {
                        enemy.slotIndexes[1] = 0;
                        float dist = Vec2.distanceSquared(enemy.position, targetGlow.position);

                        if (dist < 64.0F) {
                            enemy.slotIndexes[2] = 5;
                        }
                    }
                }
                break;
            case 5:
                if (enemy.slotIndexes[1] >= 0) {
                    enemy.slotIndexes[1] = 0;
                    Particle particleTarget = ParticlePool.get(enemy.slotIndexes[3]);

                    // The strike only happens while the target is still group 1. It lowers the
                    // counter in slot 3 of the particle whose handle the target holds in slot 3,
                    // frees the target and starts the cooldown from map value 13.
                    if (particleTarget.group == 1) {
                        int glowHandle = particleTarget.slotIndexes[3];

                        if (glowHandle >= 0) {
                            ParticlePool.get(glowHandle).slotIndexes[3]--;
                            SpriteRenderer.addEffect(particleTarget.position);
                        }

                        Stage.wakeUnitsAround(particleTarget);
                        ParticlePool.free(particleTarget.handle);

                        enemy.slotIndexes[2] = 1;
                        Stage.hitCount++;

                        setCooldown(GardenScene.getMapInt(13));
                    }
                }
                break;
        }

        enemy.acceleration[2] = 0.0F;
        Particle followTarget = null;
        float targetSpeed = 0.0F;
        float maxHeight = 93.0F;
        float distance;

        // In following states acceleration is a unit vector toward the target, scaled by 0.002 in
        // state 3 and by 0.02 later. The height goal is 93 in state 3 and the target's own height
        // afterwards.
        if (enemy.slotIndexes[2] >= 3) {
            followTarget = ParticlePool.get(enemy.slotIndexes[3]);
            Vec2.subtract(enemy.acceleration, followTarget.position, enemy.position);
            distance = Vec2.length(enemy.acceleration);
            Vec2.divide(enemy.acceleration, distance);
            float accelScale;

            if (enemy.slotIndexes[2] == 3) {
                accelScale = 0.002F;
                maxHeight = 93.0F;
            } else {
                accelScale = 0.02F;
                maxHeight = followTarget.position[2];
            }

            Vec2.scale(enemy.acceleration, accelScale);
        } else {
            // Other states either take the repulsion push or a small random nudge, then damp
            // acceleration by 0.9 and aim for height 67 and the map's cruise speed.
            if (pullDistance > 0.0F) {
                Vec2.scale(dirVec, repulsion);
                Vec2.add(enemy.acceleration, dirVec);
            } else {
                DirectionTable.randomDirection(dirVec);
                Vec2.addScaled(enemy.acceleration, dirVec, 0.01F);
            }

            Vec2.scale(enemy.acceleration, 0.9F);
            maxHeight = 67.0F;
            targetSpeed = GardenScene.getMapFloat(10);
        }

        // Spring toward maxHeight. Example: z 60 with goal 67 adds 0.021 to vertical velocity.
        enemy.acceleration[2] = 0.003F * (maxHeight - enemy.position[2]);
        Vec3Math.add(enemy.velocity, enemy.acceleration);
        distance = Vec2.length(enemy.velocity);

        float speedFactor = 0.02F;
        if (enemy.slotIndexes[2] >= 4) {
            if (followTarget == null) {
                return false;
            }
            // From state 4 on the speed gain is 1/(1+distance) while targetSpeed stays 0, so the
            // scale is 1 - 1/(1+d). At d = 3 the velocity shrinks to 0.75 of its length, and it
            // nearly stops at the target.
            speedFactor = 1.0F / (1.0F + Vec2.distance(followTarget.position, enemy.position));
        }

        // Pulls the horizontal speed toward targetSpeed. With factor 0.02 and targetSpeed 0 the
        // scale is 0.98 per step.
        Vec2.scale(enemy.velocity, 1.0F + speedFactor * (targetSpeed - distance) / distance);
        enemy.velocity[2] *= 0.9F;
        Vec3Math.add(enemy.position, enemy.velocity);

        if (enemy.slotIndexes[2] == 4) {
            enemy.slotIndexes[4] = 0;
        } else {
            // Phase is 16.16 fixed point, so 3932 per step advances about 0.06 of a frame. It is
            // wrapped to 8 frames, or to 1 frame while repelled or striking.
            int animationSpeed = 3932;
            if (enemy.slotIndexes[2] == 2) {
                animationSpeed *= 2;
            }

            int frameCount = (enemy.slotIndexes[2] == 2 || enemy.slotIndexes[2] == 5) ? 1 : 8;
            enemy.slotIndexes[4] = MathUtil.wrap(enemy.slotIndexes[4] + animationSpeed, frameCount * 65536);

            if (enemy.slotIndexes[2] == 5) {
                // Bit 0x200000 tells SpriteRenderer to use the 8-direction strike frames.
                enemy.slotIndexes[4] |= 0x200000;
            }
        }

        Particle spriteParticle = ParticlePool.get(enemy.slotIndexes[0]);
        spriteParticle.position[0] = enemy.position[0];
        spriteParticle.position[1] = enemy.position[1];

        return false;
    }

    private static Particle findNearest(float[] position, float range) {
        float bestDistance = Float.MAX_VALUE;
        Particle nearest = null;
        Particle index = null;

        // Walks list 2 and keeps the engaged particle with the smallest squared distance divided
        // by engagement, ignoring anything outside range.
        while ((index = ParticlePool.nextInGroup(index, 2)) != null) {
            int engagement = getEngagement(index);

            if (engagement > 0) {
                float distSq = Vec2.distanceSquared(position, index.position);

                if (distSq < range * range) {
                    float score = distSq / engagement;

                    if (score < bestDistance) {
                        bestDistance = score;
                        nearest = index;
                    }
                }
            }
        }

        return nearest;
    }

    /**
     * Returns 0 for everything during cooldown. Otherwise it returns 1 only for group 1 particles
     * in state 2 or 3.
     */
    public static int getEngagement(Particle glow) {
        if (cooldown > 0) {
            return 0;
        } else {
            int engagement = 0;
            int state = glow.slotIndexes[2];

            if (glow.group == 1) {
                if (state == 1) {
                    engagement = 0;
                } else if (state == 2) {
                    engagement = 1;
                } else if (state == 3) {
                    engagement = 1;
                }
            }

            return engagement;
        }
    }

    private static void setCooldown(int value) {
        cooldown = value;
    }
}
