/*
 * Runs the per-frame simulation over particle group 2, dispatching on each particle's group: 0
 * units, 1 launched fragments, 2 entities, 5 timed effects. update removes finished particles,
 * tallies survivors into kindCounts, sets escapedCount, bonus and dirty, and re-sorts the group by
 * sortKey. trackTouch and update keep a tension value and target point that applyPull turns into a
 * pull on nearby units. clearTension switches that pull off until the next touch. The grid helpers
 * read cell types from GardenScene.buffer.
 */
package unnamed;

public class Stage implements Screen
{
	public static int[] bounds = new int[4];
	protected static int slotCount;
	protected static int[] slotValues = new int[8];

	protected static float[][] slotPositions = new float[8][2];
	protected static float[] targetPosition = new float[2];
	protected static float tension;
	public static int[] kindCounts = new int[6];

	public static int lostCount;

	public static int hitCount;

	public static int successCount;

	public static int escapedCount;

	public static int brokenCount;

	public static int bonus;

	public static int leftover;
	public static boolean dirty;

	/**
	 * dirty starts true so the first frame after a reset is treated as changed.
	 */
	public static void reset()
	{
		EnemyController.resetSpawnTimer();
		GraphicsUtil.resetRect(bounds);
		lostCount = 0;
		hitCount = 0;
		escapedCount = 0;
		successCount = 0;
		brokenCount = 0;
		bonus = 0;
		leftover = 0;
		dirty = true;
	}

	public static void clearTension()
	{
		tension = -1;
	}

	public static void trackTouch(int x, int y)
	{
		// Tension grows by 0.005 per unit the touch moves, up to 1; a 40-unit move adds 0.2. The
		// first touch after clearTension jumps straight to 1.
		if (tension >= 0) {
			float dx = targetPosition[0] - x;
			float dy = targetPosition[1] - y;
			float dist = FloatMath.sqrt(dx * dx + dy * dy);
			tension = FloatMath.min(tension + dist * 0.005f, 1f);
		}
		else {
			tension = 1;
		}
		targetPosition[0] = x;
		targetPosition[1] = y;
	}

	public static void update(int now)
	{
		// A negative tension means no touch is active, so it is neither damped nor used by
		// applyPull.
		if (tension >= 0) {
			tension = SmoothUtil.dampFloat(tension, 0f, 0.01f, 0.005f);
		}

		EnemyController.update();

		escapedCount = 0;
		bonus = 0;
		dirty = false;
		ArrayUtil.fillArray(kindCounts, 0);
		Particle head = ParticlePool.groupHead(2);
		Particle next;
		// The loop reads next before freeing p, so removal does not break the walk. Every
		// particle's timer in slotIndexes[1] advances 20 per update, so 500 means 25 updates.
		for (Particle p = head.next; p != head; p = next) {
			p.sortKey = p.position[2] + p.position[1] * 0.001f;
			p.slotIndexes[1] += 20;

			boolean remove = false;
			switch (p.group) {
			case 0:
				remove = Unit2.updateUnit(p);
				if (!remove) {
					int type = p.slotIndexes[2];
					if (type <= 5) {
						p.sortKey += 69.69697f;
					}
					if (type == 3) {
						escapedCount++;
						int gain = p.slotIndexes[3] + p.slotIndexes[5];
						if (gain > 0) {
							bonus += gain;
							dirty = true;
						}
					}
					else if (type < 3) {
						dirty = true;
					}
				}
				break;

			case 1:
				p.sortKey += 1f;
				remove = Unit2.updateLaunched(p);
				if (remove) {
					successCount++;
				}
				else {
					dirty = true;
				}
				break;

			case 2:
				p.sortKey += 1f;
				remove = EnemyController.updateEntity(p);

				// Entities more than 60 units outside bounds are dropped whatever updateEntity
				// returned.
				if (!RectOps.rectContainsPointMargin(bounds, (int)p.position[0], (int)p.position[1], 60)) {
					remove = true;
				}
				break;

			case 5:

				p.sortKey += 1f;
				remove = now >= p.startTime + p.lifetime;
				break;
			}

			if (remove) {
				// An entity frees the extra pool slot kept in slotIndexes[0]; obtainUnit sets it
				// to -1 when there is none.
				int slot = (p.group == 2) ? p.slotIndexes[0] : -1;
				if (slot >= 0) {
					ParticlePool.free(slot);
				}
			}

			next = p.next;
			if (remove) {
				// Units and fragments still pointing at this handle are released before the handle
				// is freed and can be reused.
				wakeUnitsAround(p);
				ParticlePool.free(p.handle);
			}
			else {
				kindCounts[p.group]++;
			}
		}

		ParticlePool.sortGroup(2);

		// leftover is the total slot capacity, slotCount times map value 0, minus what each slot
		// still holds.
		leftover = slotCount * GardenScene.getMapInt(0);
		for (int i = 0; i < slotCount; i++) {
			leftover -= slotValues[i];
		}
	}

	public static void wakeUnitsAround(Particle source)
	{
		Particle p = null;
		// Entities chasing source (state 3 or more) go back to state 0. Fragments anchored to it
		// drop into the airborne state 2 with zero velocity.
		while ((p = ParticlePool.nextInGroup(p, 2)) != null) {
			if (p.group == 2) {
				if (p.slotIndexes[2] >= 3 && p.slotIndexes[3] == source.handle) {
					p.slotIndexes[2] = 0;
					p.slotIndexes[3] = -1;
				}
			}
			else if (p.group == 1) {
				if (p.slotIndexes[3] == source.handle) {
					p.slotIndexes[3] = -1;
					p.slotIndexes[2] = 2;
					Vec3Math.setZero(p.velocity);
				}
			}
		}
	}

	public static Particle findNearest(int x, int y, float range, boolean onlyLinked)
	{
		Particle p = null;
		Particle found = null;
		float r2 = range * range;
		while ((p = ParticlePool.nextInGroup(p, 2)) != null) {
			// Only state-3 units qualify, and r2 shrinks to each closer hit, so the nearest one
			// within range wins.
			if (p.group == 0 && p.slotIndexes[2] == 3) {
				// when requested, skip units without attached fragments
				if (onlyLinked && p.slotIndexes[3] == 0) {
					continue;
				}
				float dx = x - p.position[0];
				float dy = y - p.position[1];
				float d2 = dx * dx + dy * dy;
				if (d2 < r2) {
					found = p;
					r2 = d2;
				}
			}
		}
		return found;
	}

	public static float applyPull(float[] result, Particle p, int yadjust)
	{
		if (tension > 0) {
			result[0] = targetPosition[0];
			// Subtracting z * -0.33 raises the target by a third of the particle's height before
			// yadjust is added.
			result[1] = targetPosition[1] - p.position[2] * -0.33f + yadjust;
			float ll = Vec2.distanceSquared(result, p.position);
			float r = tension * 40f;
			if (ll < r * r) {
				Vec2.subtract(result, p.position, result);
				float l = Vec2.length(result);
				// rate falls from 2 at the target to 0 at radius 40 * tension and is capped at 1.
				// With tension 1 and a distance of 30, rate is 0.5 and the result vector has
				// length 0.5.
				float rate = 2f * (40f * tension - l) / (40f * tension);
				if (rate > 1f) {
					rate = 1f;
				}
				Vec2.scale(result, tension * rate / l);
				return tension * rate;
			}
		}

		Vec2.setZero(result);
		return 0;
	}

	public static boolean isWalkable(float[] pos)
	{
		int x = FloatMath.floorToInt(pos[0]);
		int y = FloatMath.floorToInt(pos[1]);
		return RectOps.rectContainsPoint(bounds, x, y);
	}

	public static int cellIndexAt(float[] pos)
	{
		// Coordinates are clamped only to the last column and row of the grid.
		int x = MathUtil.min(FloatMath.floorToInt(pos[0]), GardenScene.buffer.width - 1);
		int y = MathUtil.min(FloatMath.floorToInt(pos[1]), GardenScene.buffer.height - 1);
		return GardenScene.buffer.get(x, y);
	}

	public static boolean isCellOfType(int type, float[] pos)
	{
		int x = MathUtil.min(FloatMath.floorToInt(pos[0]), GardenScene.buffer.width - 1);
		int y = MathUtil.min(FloatMath.floorToInt(pos[1]), GardenScene.buffer.height - 1);
		return GardenScene.buffer.get(x, y) == type;
	}

	public static Particle obtainUnit(int kind)
	{
		Particle p = ParticlePool.allocate(kind, 2);
		// Reset slots let later code read a zero state and timer. Slot 0 set to -1 means no extra
		// pool slot is owned.
		ArrayUtil.fillArray(p.slotIndexes, 0);
		p.slotIndexes[0] = -1;
		return p;
	}

}
