/**
 * 战斗状态：逐帧更新实体并统计各类数量。
 */
public final class Combat implements GameObject {
    /**
     * Four-int rectangle filled by RectStack.setFullRect in reset. isWalkable tests against it,
     * and tick destroys type 2 and type 3 entities whose position leaves it.
     */
    public static int[] counts;
    protected static int activeCount;
    /**
     * Only the first activeCount entries are read, and each one is subtracted from budget at the
     * end of tick.
     */
    protected static int[] slots;
    protected static float[][] paths;
    private static float[] cursor;
    /**
     * Negative after clearCursor, which means there is no earlier sample. Otherwise trackCursor
     * keeps it at most 1, and tick eases it toward 0.
     */
    private static float cursorSpeed;
    /**
     * Live entity count per type, zeroed and rebuilt on each tick. Its six entries cover types 0
     * to 5.
     */
    public static int[] limits;
    public static int kills;
    public static int escapes;
    private static int hits;
    public static int spawned;
    public static int reached;
    private static int pending;
    public static int budget;
    public static boolean dirty;

    static {
        counts = new int[4];
        slots = new int[8];
        paths = new float[8][2];
        cursor = new float[2];
        limits = new int[6];
    }

    /**
     * 重设战斗统计状态。
     */
    public static void reset() {
        Spawner.resetTimer();
        // The counts rectangle goes back to the full rect, so type 2 and type 3 entities may roam
        // the whole area again.
        RectStack.setFullRect(counts);
        kills = 0;
        escapes = 0;
        reached = 0;
        hits = 0;
        spawned = 0;
        pending = 0;
        budget = 0;
        dirty = true;
    }

    /**
     * 清除光标追踪器。
     *
     * <p>将光标速度设为 -1，下次追踪时重新开始。
     */
    public static void clearCursor() {
        cursorSpeed = -1.0F;
    }

    /**
     * 根据移动距离更新光标速度。
     *
     * @param x X座標
     * @param y Y座標
     */
    public static void trackCursor(int x, int y) {
        // Speed grows by 0.005 per unit moved since the last sample, capped at 1. A 100-unit move
        // from 0.2 gives 0.7. The first sample after clearCursor has no earlier position, so speed
        // jumps straight to 1.
        if (cursorSpeed >= 0.0F) {
            float dx = cursor[0] - x;
            float dy = cursor[1] - y;
            float dist = (float) Math.sqrt(dx * dx + dy * dy);
            cursorSpeed = MathUtil.min(cursorSpeed + dist * 0.005F, 1.0F);
        } else {
            cursorSpeed = 1.0F;
        }
        // The sample is stored even on the first call, so the next call can measure its distance
        // from here.
        cursor[0] = x;
        cursor[1] = y;
    }

    /**
     * 推进战场时钟并更新各实体。
     *
     * @param timerState 当前时间
     */
    public static void tick(int timerState) {
        // Cursor influence eases toward 0 on each tick, so the pull in steerToward fades once the
        // cursor stops moving.
        cursorSpeed = Interpolator.smoothApproach(cursorSpeed, 0.0F, 0.01F, 0.005F);
        Spawner.trySpawn();
        Flock.updateFlock();
        // These per-tick tallies are cleared before the walk and rebuilt from each entity's state
        // during it.
        spawned = 0;
        pending = 0;
        dirty = false;
        ArrayFill.fillInts(limits, 0);
        Entity head;
        Entity next;
        // Walks the circular list 2 from its sentinel head. next is read before any release,
        // because release unlinks the entity and clears its links.
        for (Entity ent = (head = EntityPool.getHead(2)).next; ent != head; ent = next) {
            // The base draw key is depth plus a thousandth of y. Each type then adds its own
            // offset, which groups the types in the ascending sort at the end.
            ent.sortKey = ent.position[2] + ent.position[1] * 0.001F;
            ent.state[1] += 20;
            boolean destroyed = false;
            if (ent.type == 0) {
                destroyed = FlockBehavior.updateAgent(ent);
                int phase = ent.state[2];
                // Agents in phase 5 or lower get a large offset, which places them after the other
                // types once the list is sorted.
                if (phase <= 5) {
                    ent.sortKey += 106.0606F;
                }
                // A phase 3 agent counts toward spawned, and a positive state[3] plus state[5]
                // adds to pending. Phases below 3 only mark dirty.
                if (phase == 3) {
                    spawned++;
                    int gained = ent.state[3] + ent.state[5];
                    if (gained > 0) {
                        pending += gained;
                        dirty = true;
                    }
                } else if (phase < 3) {
                    dirty = true;
                }
            } else if (ent.type == 1) {
                ent.sortKey += 1.0F;
                destroyed = FlockBehavior.stepAgent(ent);
                if (destroyed) {
                    // A finished type 1 step counts as a hit. A type 1 step that continues marks
                    // the state dirty.
                    hits++;
                } else {
                    dirty = true;
                }
            } else if (ent.type == 2) {
                ent.sortKey += 1.0F;
                destroyed = Spawner.updateSpawned(ent);
                // Type 2 and type 3 entities are also destroyed once their truncated position
                // falls outside the counts rectangle, whatever their own update returned.
                if (!RectUtil.rectNearContains(counts, (int) ent.position[0], (int) ent.position[1])) {
                    destroyed = true;
                }
            } else if (ent.type == 3) {
                ent.sortKey += 39.0F;
                destroyed = Flock.steer(ent);
                if (!RectUtil.rectNearContains(counts, (int) ent.position[0], (int) ent.position[1])) {
                    destroyed = true;
                }
            } else if (ent.type == 5) {
                ent.sortKey += 1.0F;
                // Type 5 entities only expire, once timerState reaches startTime plus duration.
                destroyed = timerState >= ent.startTime + ent.duration;
            }
            if (destroyed) {
                // A destroyed type 2 entity also frees the pool slot held in its state[0].
                // spawnEntity leaves -1 there, which means there is none.
                int linkedIndex = ent.type == 2 ? ent.state[0] : -1;
                if (linkedIndex >= 0) {
                    EntityPool.release(linkedIndex);
                }
            }
            next = ent.next;
            if (destroyed) {
                // Other entities' references are cleared while this entity is still linked and its
                // index still valid, and only then does it return to the pool.
                releaseLinked(ent);
                EntityPool.release(ent.index);
            } else {
                // Only survivors are counted, so after the pass limits holds the live count for
                // each type.
                limits[ent.type]++;
            }
        }
        // Sorting after the walk means the next tick visits entities in the order of the keys just
        // set.
        EntityPool.sortByTime(2);
        // budget is activeCount times layout value 1, minus the slot amounts. With 3 slots, layout
        // 10 and slots 4, 2 and 0, it is 30 - 6 = 24.
        budget = activeCount * GardenScreen.getLayoutValue(1);
        for (int i = 0; i < activeCount; i++) {
            budget -= slots[i];
        }
    }

    /**
     * 解除其他实体对被释放实体的引用。
     *
     * @param released 被销毁的实体
     */
    public static void releaseLinked(Entity released) {
        Entity other = null;
        // Type 2 entities in phase 3 or higher that point at the released index fall back to phase
        // 0 with no target. Type 1 entities that point at it drop to phase 2 with no target and
        // zero velocity.
        while ((other = EntityPool.nextInList(other, 2)) != null) {
            if (other.type == 2) {
                if (other.state[2] >= 3 && other.state[3] == released.index) {
                    other.state[2] = 0;
                    other.state[3] = -1;
                }
            } else if (other.type == 1 && other.state[3] == released.index) {
                other.state[3] = -1;
                other.state[2] = 2;
                Vec3.setZero(other.velocity);
            }
        }
    }

    /**
     * 在指定半径内查找最近的、处于阶段 3 的代理。
     *
     * @param x       搜寻中心X座標
     * @param y       搜寻中心Y座標
     * @param radius  最大搜寻半徑
     * @param flag    未使用
     */
    public static Entity findNearest(int x, int y, float radius, boolean flag) {
        Entity ent = null;
        // Squared distances are compared, so radius 10 accepts only agents closer than 100 squared
        // units. Null is returned when none qualify.
        float bestDist = radius * radius;
        Entity best = null;
        while ((ent = EntityPool.nextInList(ent, 2)) != null) {
            if (ent.type != 0) {
                continue;
            }
            // Only type 0 agents in phase 3 with a nonzero state[3] are candidates.
            if (ent.state[2] != 3 || ent.state[3] == 0) {
                continue;
            }
            float dx = x - ent.position[0];
            float dy = y - ent.position[1];
            float distSq = dx * dx + dy * dy;
            if (distSq < bestDist) {
                bestDist = distSq;
                best = ent;
            }
        }
        return best;
    }

    /**
     * 查找距指定位置最近、阶段小于 5 的代理。
     *
     * @param target 搜寻起始位置
     * @param flag   未使用
     */
    public static Entity findClosest(float[] target, boolean flag) {
        Entity ent = null;
        // There is no radius limit. The strict test lets the first agent found at the smallest
        // distance win ties.
        float bestDist = Float.MAX_VALUE;
        Entity best = null;
        while ((ent = EntityPool.nextInList(ent, 2)) != null) {
            if (ent.type != 0 || ent.state[2] >= 5) {
                continue;
            }
            float dist = Vec2.distanceSquared(target, ent.position);
            if (dist < bestDist) {
                bestDist = dist;
                best = ent;
            }
        }
        return best;
    }

    /**
     * 计算朝光标的引导力，写入 force 并返回其强度。
     *
     * @param force  输出 2D 向量
     * @param ent    代理
     * @param layout Y 方向偏移
     */
    public static float steerToward(float[] force, Entity ent, int layout) {
        if (cursorSpeed > 0.0F) {
            force[0] = cursor[0];
            // The target is the cursor shifted in y by a third of the entity's depth, plus layout.
            force[1] = cursor[1] - ent.position[2] * -0.33F + layout;
            float dist = Vec2.distanceSquared(force, ent.position);
            // Reach scales with cursor speed, up to 60 units at full speed.
            float range = cursorSpeed * 60.0F;
            if (dist < range * range) {
                Vec2.difference(force, ent.position, force);
                float len = Vec2.length(force);
                // Strength falls linearly from 2 at the target to 0 at the edge of reach and is
                // capped at 1. With reach 60 and distance 45 it is 2*15/60 = 0.5, and anything
                // within 30 gets 1.
                float strength = 2.0F * (60.0F * cursorSpeed - len) / (60.0F * cursorSpeed);
                if (strength > 1.0F) {
                    strength = 1.0F;
                }
                // The offset is divided by its own length before scaling, so the force written has
                // length cursorSpeed times strength, the value returned.
                Vec2.scale(force, cursorSpeed * strength / len);
                return cursorSpeed * strength;
            }
        }
        // When the cursor is idle or the entity is out of reach, the force is zeroed and 0 is
        // returned.
        Vec2.clear(force);
        return 0.0F;
    }

    /**
     * 检查世界座标是否在移动矩形内。
     *
     * @param pos 世界2D座标
     */
    public static boolean isWalkable(float[] pos) {
        // The position is rounded to whole units before the rectangle test.
        int bx = MathUtil2.roundToInt(pos[0]);
        int by = MathUtil2.roundToInt(pos[1]);
        return RectUtil.rectContains(counts, bx, by);
    }

    /**
     * 返回世界座标处的图块类型。
     *
     * @param pos 世界2D座标
     */
    public static int getTileIndex(float[] pos) {
        // Rounded coordinates are clamped into the grid, so a position off the map reads the
        // nearest edge cell.
        int tx = MathUtil2.clamp(MathUtil2.roundToInt(pos[0]), GardenScreen.grid.width - 1);
        int ty = MathUtil2.clamp(MathUtil2.roundToInt(pos[1]), GardenScreen.grid.height - 1);
        return GardenScreen.grid.getCell(tx, ty);
    }

    /**
     * 检查世界座标是否为指定类型的图块。
     *
     * @param type 待测图块类型
     * @param pos  世界2D座标
     */
    public static boolean isTileOfType(int type, float[] pos) {
        int tx = MathUtil2.clamp(MathUtil2.roundToInt(pos[0]), GardenScreen.grid.width - 1);
        int ty = MathUtil2.clamp(MathUtil2.roundToInt(pos[1]), GardenScreen.grid.height - 1);
        if (GardenScreen.grid.getCell(tx, ty) == type) {
            return true;
        }
        return false;
    }

    /**
     * 生成新实体并清零其状态数组。
     *
     * @param type 实体类型
     * @return 生成的实体
     */
    public static Entity spawnEntity(int type) {
        Entity ent;
        // The new entity is linked into list 2 with every state entry zeroed. state[0] is then set
        // to -1, so tick sees no linked entity.
        ArrayFill.fillInts((ent = EntityPool.acquire(type, 2)).state, 0);
        ent.state[0] = -1;
        return ent;
    }
}
