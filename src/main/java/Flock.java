/**
 * Behaviour for flocking agents.
 */
public final class Flock implements GameObject {
    /**
     * Spawn clock shared by all flocks; each updateFlock call adds 20, and it goes back to 0 only
     * when a flock is spawned.
     */
    private static int timer;
    /**
     * Scratch vector shared by updateFlock, steer and steerToward, so no value in it outlives one
     * call; steer also uses it as dodge, and it has three slots because Vec3 calls work on it.
     */
    private static float[] velocity = new float[3];
    private static float[] tempVec = new float[3];

    /**
     * Update flocks.
     */
    public static void updateFlock() {
        timer += 20;
        // The spawn interval blends layout values 16 and 17 by the current count: with max 4,
        // current 1, values 1000 and 200, diff is 3*1000 + 1*200 = 3200, so the timer must reach
        // 800.
        int current = Combat.limits[3],
            max = GardenScreen.getLayoutValue(15),
            diff = (max - current)
                * GardenScreen.getLayoutValue(16)
                + current * GardenScreen.getLayoutValue(17);
        // The count test comes first, so with current 0 and max 0 or less, the division by max is
        // never reached.
        if ((current < max)
                && (timer >= diff / max)) {
            timer = 0;
            // Type 3 is the type steer checks for when keeping flocks apart.
            Entity flock = Combat.spawnEntity(3);
            // retry until placed off walls and away from the paths
            while (true) {
                // Places the flock 78 units beyond a random screen edge at height 0, re-rolling
                // while that point is on a type 2 (wall) tile.
                do {
                    Spawner.initBody(flock, 78, 78, 0, 1f);
                }
                while (Combat.isTileOfType(2, flock.position));
                float[] position = flock.position, pos;
                boolean noObstacle = true;
                for (int i = 0; i < GardenScreen.pathTracker.size(); i++) {
                    pos = (float[]) GardenScreen.pathTracker.get(i);
                    // 22500 is 150 squared, so any tracked path point within 150 units rejects the
                    // spot and the whole placement is retried.
                    if (Vec2.distanceSquared(position, pos) < 22500f) {
                        noObstacle = false;
                        break;
                    }
                }
                if (noObstacle) {
                    // start cooldown
                    flock.state[5] = 500;

                    // Waypoint: a circle point scaled by up to ±150 units, moved to the flock,
                    // then pushed 100 velocity steps ahead; steerToward then clips it at the first
                    // wall.
                    CircleAngles.pickCirclePoint(velocity);
                    Vec2.scale(velocity, randomSignedFloat() * 200f);
                    Vec2.add(velocity, flock.position);
                    Vec2.addScaled(velocity, flock.velocity, 100f);
                    Vec2.copy(flock.steering, flock.position);
                    steerToward(flock, velocity[0],
                            velocity[1], velocity);
                    return;
                }
            }
        }
    }

    /**
     * Random value between -0.75 and 0.75.
     */
    private static float randomSignedFloat() {
        // nextFloat lies in [0, 1), so the result lies in [-0.75, 0.75).
        return (Platform.random.nextFloat() - 0.5f) * 1.5f;
    }

    /**
     * Update a flock entity; always returns false.
     */
    protected static boolean steer(Entity flock) {
        // A nonzero velocity keeps the later divisions by its length defined.
        if (flock.velocity[0] == 0 && flock.velocity[1] == 0) {
            flock.velocity[0] = 0.01f;
        }

        // without cooldown, or by chance, pick a new waypoint
        boolean noCooldown = flock.state[5] == 0;
        // With no cooldown a new waypoint is picked on every call; otherwise only when
        // nextRandom(100) returns 0. The offset from the current steering point is at most 0.75 *
        // 20 = 15 units.
        if (noCooldown || Platform.nextRandom(100) == 0) {
            CircleAngles.pickCirclePoint(velocity);
            float weight = randomSignedFloat();
            Vec2.scale(velocity, weight * 2 * 10f);
            Vec2.add(velocity, flock.steering);
            steerToward(flock, velocity[0], velocity[1], velocity);
        }

        // steer towards the waypoint
        float[] dodge = velocity, dodgeDir = tempVec;
        Vec2.difference(dodge, flock.steering, flock.position);
        float waypointDistSq = Vec2.lengthSquared(dodge), dist;
        // 225 is 15 squared: within 15 units of the waypoint there is no steering push.
        if (waypointDistSq < 225f) {
            Vec2.clear(dodge);
        }
        else {
            dist = (float) Math.sqrt(waypointDistSq);

            // normal of the velocity, turned towards the waypoint
            Vec2.copy(dodgeDir, flock.velocity);
            // Turning (x, y) into (-y, x) gives the perpendicular of the velocity; it is flipped
            // below if it faces away from the waypoint.
            float temp = dodgeDir[1];
            dodgeDir[1] = dodgeDir[0];
            dodgeDir[0] = -temp;
            float cross = Vec2.dot(dodgeDir, dodge);

            if (cross < 0f) {
                Vec2.scale(dodgeDir, -1);
            }
            // Half the perpendicular plus half the velocity, divided by its length, gives a unit
            // turning direction.
            Vec2.scale(dodgeDir, 0.5f); // 1/2 dir
            Vec2.addScaled(dodgeDir, flock.velocity, 0.5f);
            Vec2.divide(dodgeDir, Vec2.length(dodgeDir));

            // cosine between the waypoint direction and the velocity
            float k = (float) Math.sqrt(Vec2.lengthSquared(flock.velocity));
            // cross becomes the cosine between waypoint offset and velocity; a waypoint behind the
            // flock gives no forward push.
            if ((cross = Vec2.dot(dodge, flock.velocity) / (k * dist)) < 0) {
                cross = 0;
                Vec2.clear(dodge);
            }
            else {
                // Factor dot(v, d) / |v|^2 is the projection coefficient of the offset on the
                // velocity.
                Vec2.scaleTo(dodge, flock.velocity,
                        Vec2.dot(flock.velocity, dodge) /
                        Vec2.lengthSquared(flock.velocity));
                dist = (float) Math.sqrt(Vec2.lengthSquared(dodge));
                // Factor 0.001*dist / (0.01*dist + 0.010000001) rises towards 0.1 with distance:
                // at dist 100 it is about 0.099.
                Vec2.scale(dodge, 0.01f * dist * 0.1f
                        / (0.01f * dist + 0.010000001f));
                Vec2.scale(dodge, cross * cross);
            }
            // dist here is the waypoint distance in the near branch, but the projected length
            // after it was reassigned above.
            Vec2.scale(dodge, 1f / dist);
            // Turning weight is min((1 - cos) / 0.02, 1) * 0.05: at cosine 0.99 it is 0.025, from
            // cosine 0.98 down it is the full 0.05.
            Vec2.addScaled(dodge, dodgeDir, Math.min(
                        (1 - cross) / 0.02f, 1) * 0.05f);
        }

        // attraction, which uses up the cooldown
        float attract;
        if ((attract = Combat.steerToward(tempVec, flock, 13)) > 0
                && flock.state[5] > 0) {
            // Cooldown drains by the truncated attraction times ten, e.g. 0.25 removes 2, and is
            // clamped at 0.
            flock.state[5] -= (int) (attract * 10f);
            if (flock.state[5] <= 0) {
                flock.state[5] = 0;
            }
            // velocity is the same array as dodge, so this pull reaches the flock's velocity
            // through the addition below.
            Vec2.addScaled(velocity, tempVec, 0.15f);
            Vec2.addScaled(flock.steering, tempVec, 1f);
        }

        // keep apart from other flocks
        Entity other = flock;
        // The walk starts at this flock and applies each push to both members, equal and opposite.
        while ((other = EntityPool.nextInList(other, 2)) != null) {
            if (other.type == 3) {
                Vec2.difference(tempVec, other.position, flock.position);
                float distSquared;
                if ((distSquared = Vec2.lengthSquared(tempVec)) < 1600f) {
                    float d = (float) Math.sqrt(distSquared);
                    // Within 40 units (1600 is 40 squared) the push shrinks linearly to 0 at 40:
                    // at d = 20 it is 0.2 along the unit offset.
                    Vec2.scale(tempVec, (40f - d) / 40f * 0.4f / d);
                    Vec2.subtract(flock.velocity, tempVec);
                    Vec2.add(other.velocity, tempVec);
                }
            }
        }

        Vec2.add(flock.velocity, dodge);

        // pull the speed towards the cap
        float fac, cap = noCooldown ? 2f : 1f,
            len = (float) Vec2.length(flock.velocity);
        // Speeds under 1 are set to exactly 1; others close a tenth of the gap to the cap, e.g.
        // speed 3 with cap 2 becomes 2.9. The cap uses the cooldown as it was before attraction
        // drained it.
        if (len > 0) {
            if (len < 1) {
                fac = 1 / len;
            }
            else {
                fac = 1 + 0.1f * (cap - len) / len;
            }
            Vec2.scale(flock.velocity, fac);
        }

        // move by the speed above 1, unless blocked by a wall
        float k = (float) Vec2.length(flock.velocity), step =
            (k - 1f);
        // Only speed above 1 moves the flock: at speed 2 it moves 1 unit along its velocity.
        if (k > 1f) {
            Vec2.copy(dodge, flock.position);
            Vec2.addScaled(dodge, flock.velocity, step / k);
            boolean blocked = Combat.isTileOfType(2, dodge);
            if (blocked) {
                // The blocked flock keeps 1% of its speed, which the next call raises back to 1.
                Vec2.scale(flock.velocity, 0.01f); // reduce
            }
            else {
                Vec2.copy(flock.position, dodge);

                // advance the animation, with a ring on each quarter turn
                int old = flock.state[4];
                // The phase is a 16.16 turn; each unit of step adds 0.02 turn, about 1310.
                flock.state[4] = MathUtil2.mod(old +
                        (int) (step * 0.02f * 65536f), 65536);
                // Shifting left 2 then right 16 yields the quarter (0 to 3) of the turn, so a
                // change means a quarter boundary was crossed and a ring appears up to 10 units
                // away.
                if ((old << 2) >> 16 !=
                        (flock.state[4] << 2) >> 16) {
                    CircleAngles.pickCirclePoint(dodge);
                    Vec3.scale(dodge,
                            Platform.random.nextFloat() * 10f);
                    Vec3.add(dodge, flock.position);
                    HudRenderer.addRing(dodge);
                }
            }
        }

        // periodic direction line while without cooldown
        if (flock.state[5] == 0) {
            int timer;
            // True when adding 20 to state[1] crosses a multiple of 800, e.g. from 780 to 800.
            if (((timer = flock.state[1]) / 800) != ((timer + 20) / 800)) {
                Vec3.copy(tempVec, flock.position);
                // The line starts 25 units ahead along the velocity at height 39.
                Vec2.addScaled(tempVec, flock.velocity, 25f / k);
                tempVec[2] = 39f;
                if (k > 1f) {
                    Vec2.copy(dodge, flock.velocity);
                    Vec2.scale(dodge, step / k);
                    HudRenderer.addLine(tempVec, dodge);
                }
                else {
                    HudRenderer.addLine(tempVec, null);
                }
            }
        }

        // hit the closest entity when within range
        if ((other = Combat.findClosest(flock.position, true)) != null) {
            float otherDist = Vec2.distanceSquared(flock.position,
                    other.position);
            if (otherDist < 1600f) {
                FlockBehavior.killAgent(other, true);
                GardenScreen.viewport.spawn(36, other.position[0],
                        other.position[1] - 17f, 468, 6, 6, 1000);
            }
        }
        return false;
    }

    /**
     * Reset cooldown for an entity.
     */
    public static void resetCooldown(Entity entity) {
        // With cooldown 0, steer re-picks waypoints on every call and uses speed cap 2.
        entity.state[5] = 0;
    }

    /**
     * Set the steering point towards (x, y), stopping before the first
     * wall met after leaving the starting wall region.
     */
    private static void steerToward(Entity flock, float x,
                                    float y, float[] dir) {
        Vec2.copy(flock.steering, flock.position);
        Vec2.set(dir, x, y);
        Vec2.subtract(dir, flock.position);
        float len = Vec2.length(dir);
        // dir becomes a 5-unit step towards (x, y), taken len / 5 + 1 times, e.g. 5 steps for len
        // 23.
        Vec2.scale(dir, 5f / len);
        int max = (int) (len / 5f) + 1;
        // Starting true lets the march leave a wall region it starts in; the first free tile
        // clears it.
        boolean tileWas = true;
        boolean tile;
        while (max-- > 0) {
            tile = Combat.isTileOfType(2,
                    flock.steering);
            if (!tileWas || tile) {
                // The first wall met after free ground stops the march one step back, outside the
                // wall.
                if (!tileWas && tile) {
                    Vec2.subtract(flock.steering, dir);
                    return;
                }
            }
            else {
                tileWas = false;
            }
            Vec2.add(flock.steering, dir);
        }
        // With no such wall, the steering point is the full target.
        Vec2.set(flock.steering, x, y);
    }
}
