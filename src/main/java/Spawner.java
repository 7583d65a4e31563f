/**
 * Spawning and movement of spawned entities and their guidelines.
 */
public final class Spawner implements GameObject {
    /**
     * Shared scratch vector; initBody writes a spawn heading into it and updateSpawned reuses it
     * for attraction and wandering.
     */
    private static float[] heading = new float[2];
    private static int spawnTimer;

    /**
     * Reset timer.
     */
    public static void resetTimer() {
        spawnTimer = 0;
    }

    /**
     * Attempt to spawn.
     */
    public static void trySpawn() {
        // The timer advances by 20 per call, so the spawn intervals below are in the same units.
        spawnTimer += 20;
        int current = Combat.limits[2],
            thres = GardenScreen.getLayoutValue(7);
        // diff / thres blends from layout 8 when empty to layout 9 near the cap, e.g. thres 10,
        // current 5, 1000 and 3000: (5*1000 + 5*3000) / 10 = 2000.
        int diff = (thres - current) * GardenScreen.getLayoutValue(8)
                + current * GardenScreen.getLayoutValue(9);
        // The && short-circuits, so diff / thres is only evaluated when current < thres.
        if ((current < thres) && (spawnTimer >= diff / thres)) {
            spawnTimer = 0;
            Entity spawned = Combat.spawnEntity(2);
            // Enters 25 units outside a vertical edge or 125 outside a horizontal one, at height
            // 100.
            initBody(spawned, 25, 125, 100f,
                    GardenScreen.getLayoutFloat(12));

            Entity guideline = Combat.spawnEntity(4);
            // The two entities hold each other's index; updateSpawned finds its guideline through
            // state[0].
            spawned.state[0] = guideline.index; // Save guideline index in spawn
            guideline.state[0] = spawned.index; // Save spawn index in guideline
            // Only x and y are copied from the spawn each update, so the guideline's z stays 0.
            Vec3.setZero(guideline.position); // place guidelines at origin
        }
    }

    /**
     * Place an entity just outside a random screen edge, moving inwards.
     */
    public static void initBody(Entity spawned, int outBoundsX, int outBoundsY,
            float z, float velocity) {
        int width = Gfx.getTargetWidth(), height = Gfx.getTargetHeight();
        spawned.flags = 0;
        int dir = Platform.nextRandom(4);
        heading[0] = MathUtil2.dirY(dir);
        heading[1] = MathUtil2.dirX(dir);
        // For an axis heading such as (1, 0), width 480 and outBoundsX 25: x = 240 + 252.5 =
        // 492.5, half the margin past the right edge; y is random over the height.
        spawned.position[0] = width * Math.abs(heading[0]) / 2
                + (width + outBoundsX) * heading[0] / 2
                + width * Math.abs(heading[1]) * Platform.random.nextFloat();
        spawned.position[1] = height * Math.abs(heading[1]) / 2
                + (height + outBoundsY) * heading[1] / 2
                + height * Math.abs(heading[0]) * Platform.random.nextFloat();
        spawned.position[2] = z;
        // Velocity is opposite to the heading, so the entity moves into the screen.
        spawned.velocity[0] = -heading[0] * velocity;
        spawned.velocity[1] = -heading[1] * velocity;
        Vec2.setZero(spawned.steering);
    }

    /**
     * Update method for 'spawned' entity; always returns false.
     * Phases (state[2]):
     *  0: idle, looking for a target
     *  1: escaping, returns to idle
     *  2: attracted, returns to idle after some time
     *  3: moving towards the target
     *  4: closing in on the target
     *  5: removing the target
     */
    protected static boolean updateSpawned(Entity spawned) {
        // target stays null in phases 0 to 2; it is only dereferenced when state[2] is 3 or more.
        Entity target = null;
        // steering strength while attracted
        float walk = GardenScreen.getLayoutFloat(13),
            // strength of attraction
            attract = walk > 0 ? Combat.steerToward(heading, spawned, 0) : 0;

        // attraction overrides the current phase
        if ((attract > 0) && (spawned.state[2] != 2)) {
            // state[1] is the phase clock; every phase change here resets it to 0.
            spawned.state[2] = 2;
            spawned.state[1] = 0;
        }

        switch (spawned.state[2]) {
        case 0: // in idle state, look for a target close-by...
            // Targets are searched only once the clock reaches 500, not on every update.
            if (spawned.state[1] >= 500) {
                spawned.state[1] = 0;
                target = null;
                Entity candidate = null;
                float range = GardenScreen.getLayoutValue(10),
                    dist,
                    score,
                    scoreMin = Float.MAX_VALUE;
                int p;
                // getPhase gives 0 for anything but type 1, so only those entities can become
                // targets.
                while ((candidate = EntityPool.nextInList(candidate, 2)) != null) {
                    // candidate *must* be in relevant state
                    if (((p = getPhase(candidate)) > 0) && ((dist = Vec2.distanceSquared(
                                spawned.position, candidate.position)) < range * range)) {
                        // prefer higher phase numbers and those who are close-by
                        score = dist / p;
                        // range is compared squared against the squared distance; with p always 1
                        // the nearest candidate in range wins.
                        if (score < scoreMin) {
                            target = candidate;
                            scoreMin = score;
                        }
                    }
                }

                if (target != null) {
                    spawned.state[2] = 3;
                    // state[3] keeps the target index for phases 3 to 5.
                    spawned.state[3] = target.index;
                }
            }
            break;
        case 1: // escaping, cycle back to idle state
            if (spawned.state[1] >= 0) {
                spawned.state[2] = 0; // back to idle state,
                spawned.state[1] = 0;
            }
            break;
        case 2: // in attracted state, return to idle after some time
            if (spawned.state[1] >= GardenScreen.getLayoutValue(11)) {
                spawned.state[2] = 0; // PHASE_IDLE
                spawned.state[1] = 0;
            }
            break;
        case 3: // move towards the target, close in when enough time has passed
            if (spawned.state[1] >= GardenScreen.getLayoutValue(14)) {
                spawned.state[1] = 0;
                spawned.state[2] = 4; // PHASE_COMBINE
            }
            break;
        case 4: // closing in on the target
            target = EntityPool.getEntity(spawned.state[3]);
            // cancel if target is no longer in a relevant state
            if (getPhase(target) == 0) {
                spawned.state[2] = 0; // PHASE_IDLE
                spawned.state[1] = 0;
                spawned.state[3] = -1;
                break;
            }
            if (spawned.state[1] >= 500) {
                spawned.state[1] = 0;
                float diff = Vec2.distanceSquared(spawned.position, target.position);
                // Squared distance, so this means within 6 units.
                if (diff < (6 * 6)) {
                    spawned.state[2] = 5; // PHASE_COMBINED
                }
            }
            break;
        case 5: // remove the target and escape
            if (spawned.state[1] >= 0) {
                spawned.state[1] = 0;
                target = EntityPool.getEntity(spawned.state[3]);

                // Only type 1 targets are removed; otherwise the phase stays 5 and removal is
                // retried on the next update.
                if (target.type == 1) {
                    int link = target.state[3];
                    if (link >= 0) {
                        Entity guideline = EntityPool.getEntity(link);
                        // The guideline's state[3] works as a count of its linked targets.
                        guideline.state[3] -= 1;
                        HudRenderer.addBurst(target.position);
                    }
                    // Linked entities are released while the target index is still valid.
                    Combat.releaseLinked(target);
                    EntityPool.release(target.index);
                    // state[3] still holds the released index, but phase 1 never reads it.
                    spawned.state[2] = 1; // PHASE_ESCAPE
                    ++Combat.escapes;
                }
            }
            break;
        }

        // update steering and positioning, based on the phase
        spawned.steering[2] = 0;
        float targetHeight,
            cooldown = 0, // cruising speed
            friction = 0.02f; // speed correction rate
        if (spawned.state[2] >= 3) { // phases with a target
            target = EntityPool.getEntity(spawned.state[3]);
            Vec2.difference(spawned.steering, target.position, spawned.position);
            float dist = Vec2.length(spawned.steering);
            Vec2.divide(spawned.steering, dist);
            if (spawned.state[2] == 3) { // phase-move-to-target
                // Phase 3 pulls weakly and cruises at height 140; phases 4 and 5 pull ten times
                // harder and match the target's height.
                Vec2.scale(spawned.steering, 0.002f);
                targetHeight = 140f;
            }
            else { // approach-target
                Vec2.scale(spawned.steering, 0.02f);
                targetHeight = target.position[2]; // follow target
            }
        }
        else { // default movement
            if (attract > 0) {
                // This scales the shared heading too, and steering is replaced rather than
                // accumulated while attracted.
                Vec2.scale(heading, walk);
                Vec2.copy(spawned.steering, heading);
            }
            else {
                CircleAngles.pickCirclePoint(heading);
                Vec2.addScaled(spawned.steering, heading, 0.01f);
            }

            // Wandering settles at a steering length of at most 0.09: s = 0.9 * (s + 0.01).
            Vec2.scale(spawned.steering, 0.9f);

            targetHeight = 100f;
            // Cruising speed applies only in phases 0 to 2; with a target, speed is pulled towards
            // 0.
            cooldown = GardenScreen.getLayoutFloat(12);
        }

        // Height spring: 40 units below 140 adds 0.12 of upward velocity.
        spawned.steering[2] = 0.003f * (targetHeight -
                spawned.position[2]);
        Vec3.add(spawned.velocity, spawned.steering);
        float speed = Vec2.length(spawned.velocity);
        if (spawned.state[2] >= 4) { // near target exert brakes...
            float dist = Vec2.distance(target.position, spawned.position);
            // Braking grows near the target: friction 1 at distance 0, 0.1 at distance 9.
            friction = 1 / (dist + 1f);
        }
        // The new speed is speed + friction * (cooldown - speed), e.g. 3 with cruise 1 and
        // friction 0.02 gives 2.96.
        Vec2.scale(spawned.velocity, 1 +
                friction * (cooldown - speed) / speed);
        // Vertical speed is damped separately because the 2D scale leaves z alone.
        spawned.velocity[2] *= 0.9f;
        Vec3.add(spawned.position, spawned.velocity);

        // animation frame, reset while closing in
        if (spawned.state[2] == 4) {
            // state[4] is 16.16 fixed point, with the frame number in the upper bits.
            spawned.state[4] = 0;
        }
        else {
            // rotate at different rates depending on phase
            int rot = 3932;
            if (spawned.state[2] == 2) {
                // 3932 / 65536 is about 0.06 frames per update; the attracted phase turns twice as
                // fast.
                rot *= 2;
            }

            int fps = spawned.state[2] == 2 || spawned.state[2] == 5 ? 1 : 8;
            spawned.state[4] += rot;
            // Wraps after 8 frames, or after 1 frame in phases 2 and 5.
            spawned.state[4] = MathUtil2.mod(spawned.state[4], (fps << 16));
            // PHASECOMBINE
            if (spawned.state[2] == 5) {
                // After wrapping at 1 << 16, OR-ing sets the frame to exactly 32.
                spawned.state[4] |= (32 << 16);
            }
        }

        // update guideline position as well
        Entity guideline = EntityPool.getEntity(spawned.state[0]);
        // The guideline follows only x and y.
        guideline.position[0] = spawned.position[0];
        guideline.position[1] = spawned.position[1];
        return false;
    }


    // priority of a possible target; 0 means it is not a target
    private static int getPhase(Entity target) {
        int phase = 0; //PHASENONE
        int state = target.state[2];
        // Only type 1 entities in state 2 or 3 qualify, and both score 1.
        if (target.type == 1) {
            if (state == 1) {
                phase = 0; // PHASENONE
            }
            else if (state == 2) {
                phase = 1; // PHASEATTRACT
            }
            else if (state == 3) {
                phase = 1; // PHASEATTRACT
            }
        }
        return phase;
    }
}
