/*
 * Drives the life cycle of units (group 0) and their fragments. slotIndexes[1] is a timer, [2] a
 * state, and [3] either a unit's attached-fragment count or a fragment's anchor handle. [5] is a
 * unit's number of fragments still to attach. A unit waits through states 0 and 1, spawns
 * fragments in state 2, and in state 3 attaches them one at a time while the touch pull offsets
 * it. releaseLinked launches the attached fragments. updateLaunched then grows them, flies them
 * with gravity, bounces them, and settles them as new units or removes them.
 */
package unnamed;

public class Unit2 implements Screen
{
	private static float[] direction = new float[3];
	private static float[] averageBuffer = new float[3];
	public static int shotCounter;

	protected static Particle spawn(float x, float y, int state)
	{
		Particle p = Stage.obtainUnit(0);
		p.position[0] = x;
		p.position[1] = y;
		setupUnit(p, state);
		return p;
	}

	protected static void setupUnit(Particle p, int state)
	{
		ArrayUtil.fillArray(p.slotIndexes, 0);
		p.group = 0;
		p.position[2] = 0;
		Vec2.setZero(p.acceleration);
		p.slotIndexes[2] = state;

		p.slotIndexes[1] = 0;
		// The pending fragment count comes from map value 2 and is doubled on cells of type 3 or
		// higher, which also set flag 1.
		p.slotIndexes[5] = GardenScene.getMapInt(2);
		if (Stage.cellIndexAt(p.position) >= 3) {
			p.addFlag(1);
			p.slotIndexes[5] *= 2;
		}
	}

	protected static boolean updateUnit(Particle p)
	{
		int timer = p.slotIndexes[1];
		switch (p.slotIndexes[2]) {
		// State 0 falls through to 1, so a unit spends 500 timer units in each before reaching
		// state 2.
		case 0:
		
		case 1:

			if (timer >= 500) {
				p.slotIndexes[1] = 0;
				p.slotIndexes[2]++;
			}
			break;

		case 2:
			if (timer >= 400) {
				p.slotIndexes[1] = 0;
				p.slotIndexes[2]++;
				if (p.slotIndexes[5] > 0) {
					int n = p.slotIndexes[5];
					while (--n >= 0) {
						spawnFragment(p);
					}
				}
			}
			break;

		case 3:
			// A fragment is attached when some are still pending and either none is attached yet
			// or the timer has reached map value 3.
			if (p.slotIndexes[5] > 0 && (p.slotIndexes[3] == 0 || timer >= GardenScene.getMapInt(3))) {
				p.slotIndexes[1] = 0;
				attachToParent(p);
			}
			if (Stage.applyPull(direction, p, 3 * ((1 << 3)) - 1) > 0) {
				Vec2.addScaled(p.acceleration, direction, 4f);
			}
			// After the pull is added, acceleration is eased back toward zero each update.
			Vec3Math.setZero(direction);
			SmoothUtil.approachFloats(p.acceleration, direction, 0.3f, 1f);
			break;
		}
		return false;
	}

	private static void spawnFragment(Particle p)
	{
		Particle u = Stage.obtainUnit(1);
		u.flagBits = 0;
		u.slotIndexes[2] = 0;
		u.slotIndexes[3] = p.handle;
		DirectionTable.randomDirection(direction);
		float rnd = FloatMath.nextRandom();
		// Fragments land at a random angle up to 13.2 units from the unit. Their height matches
		// the sortKey offset Stage gives units.
		u.position[0] = p.position[0] + direction[0] * rnd * 13.200001f;
		u.position[1] = p.position[1] + direction[1] * rnd * 13.200001f;
		u.position[2] = 69.69697f;
	}

	private static void attachToParent(Particle p)
	{
		Particle anc = null;
		while ((anc = ParticlePool.nextInGroup(anc, 2)) != null) {
			if (anc.group == 1) {
				// Only the first free fragment (state 0) anchored to p is attached per call. Its
				// timer is capped at 1000 so it does not start fully grown.
				if (anc.slotIndexes[3] == p.handle && anc.slotIndexes[2] == 0) {
					p.slotIndexes[3]++;
					if (p.slotIndexes[5] > 0) {
						p.slotIndexes[5]--;
					}
					anc.slotIndexes[2] = 1;
					if (anc.slotIndexes[1] > 1000) {
						anc.slotIndexes[1] = 1000;
					}
					break;
				}
			}
		}
	}

	/**
	 * The parameter direction hides the static scratch array, so the array is written as
	 * Unit2.direction below.
	 */
	public static void releaseLinked(Particle parent, float speed, float[] direction, float dexterity)
	{
		int count = 0;
		Particle p = null;
		Vec2.setZero(averageBuffer);
		// The first pass marks each attached fragment and sums its position. The centroid needs
		// the full count before any fragment is launched.
		while ((p = ParticlePool.nextInGroup(p, 2)) != null) {
			if (p.group == 1 && p.slotIndexes[2] == 1 && p.slotIndexes[3] == parent.handle) {
				count++;
				Vec2.add(averageBuffer, p.position);
				p.addFlag(2);
			}
		}

		if (count == 0) {
			return;
		}

		Vec2.divide(averageBuffer, count);

		p = null;
		while ((p = ParticlePool.nextInGroup(p, 2)) != null) {
			if (p.group == 1 && p.slotIndexes[2] == 1 && p.slotIndexes[3] == parent.handle) {
				p.slotIndexes[2] = 2;
				p.slotIndexes[3] = -1;
				parent.slotIndexes[3]--;
				Vec2.copy(p.velocity, direction);
				// With speed 2 and dexterity 1, a fragment gets -2 times direction in the plane
				// and 8 upward, plus 0.02 times its offset from the centroid as spread.
				Vec2.scale(p.velocity, -speed / dexterity);
				p.velocity[2] = speed * ((1 << 2));
				Vec2.subtract(Unit2.direction, p.position, averageBuffer);
				Vec2.addScaled(p.velocity, Unit2.direction, speed * 0.01f);
			}
		}
	}

	public static boolean updateLaunched(Particle p)
	{
		int timer = p.slotIndexes[1];
		switch (p.slotIndexes[2]) {
		case 1:
			// (3 << 4) >> 4 is 3, so growth runs 0 to 3. With map value 4 at 1000 and timer 600,
			// it is 2400 / 1000, which is 2.
			p.slotIndexes[4] = MathUtil.min(timer * ((1 << 2)) / GardenScene.getMapInt(4), (3 << 4) >> 4);
			if (timer >= GardenScene.getMapInt(4)) {
				Particle anchor = ParticlePool.get(p.slotIndexes[3]);
				anchor.slotIndexes[3]--;
				p.slotIndexes[2] = 2;
				p.slotIndexes[3] = -1;
				// A fragment that finishes growing detaches and starts state 2 at its position
				// plus the anchor's acceleration, with zero velocity.
				Vec3Math.add(p.position, anchor.acceleration);
				Vec3Math.setZero(p.velocity);
				SpriteRenderer.addEffect(p.position);
			}
			break;

		case 2:
			// Gravity takes 0.35 per update off vertical speed. Landing is handled only once
			// height reaches 0.
			p.velocity[2] -= 0.35f;
			Vec3Math.add(p.position, p.velocity);
			if (p.position[2] <= 0) {
				boolean wasFlag = p.hasFlag(2);
				if (!Stage.isWalkable(p.position)) {
					// Flag 2 marks fragments from releaseLinked, so only those reset shotCounter
					// when lost.
					if (wasFlag) {
						shotCounter = 0;
					}
					return true;
				}
				if (Stage.isCellOfType(2, p.position)) {
					GardenScene.batch.spawnFlash(p.position);
					if (wasFlag) {
						shotCounter = 0;
					}
					return true;
				}

				p.position[2] = 0;
				Vec2.setZero(direction);
				boolean hit = false;
				// Edges are 23 units from the left and from bounds[2], 42 from the top and 2 from
				// bounds[3]. Each hit edge pushes the fragment back in by 0.5.
				if (p.position[0] < 23f) {
					direction[0] = 1;
					hit = true;
				}
				else if (p.position[0] > Stage.bounds[2] - 23) {
					direction[0] = -1;
					hit = true;
				}
				if (p.position[1] < 42f) {
					direction[1] = 1;
					hit = true;
				}
				else if (p.position[1] > Stage.bounds[3] - 2) {
					direction[1] = -1;
					hit = true;
				}

				// bounce off the edges or when falling too fast
				if (hit || -p.velocity[2] > 5f) 
				{
					// Velocity keeps 30 percent with vertical reversed. A fast fall with no edge
					// hit bounces in place with a spark.
					Vec3Math.scale(p.velocity, 0.3f);
					p.velocity[2] *= -1;
					if (hit) {
						Vec2.scale(direction, 0.5f);
						Vec2.add(p.velocity, direction);
						break;
					}
					SpriteRenderer.addSpark(p.position);
					break;
				}
				if (!isClear(p.position)) {
					p.slotIndexes[2] = 4;
					if (wasFlag) {
						shotCounter = 0;
					}
				}
				else {
					if (Stage.isCellOfType(1, p.position)) {
						p.slotIndexes[2] = 4;
						if (wasFlag) {
							shotCounter = 0;
						}
					}
					else {
						p.slotIndexes[2] = 3;
						int cell = Stage.cellIndexAt(p.position);
						if (cell == 3) {
							p.addFlag(1);
							GardenScene.batch.spawnScore(p.position[0], p.position[1], 4000, 10);
						}
						// Cells of type 4 and up map to slot cell - 4. A 400 distance squared is
						// 20 units, which picks label 2 over 1.
						int slot = cell - 4;
						if (slot >= 0) {
							if (Stage.slotValues[slot] > 0) {
								Stage.slotValues[slot]--;
								GardenScene.drawLabel(null, (Vec2.distanceSquared(p.position, Stage.slotPositions[slot]) < 400f ? 2 : 1), p.position);
							}
							// A fragment settling in a slot becomes a unit in state 4, and
							// anything linked to its handle is released.
							setupUnit(p, 4);
							Stage.wakeUnitsAround(p);
						}
					}
				}
				p.slotIndexes[1] = 0;
			}
			break;

		case 3:
			if (!isClear(p.position)) {
				p.slotIndexes[1] = 0;
				p.slotIndexes[2] = 4;
				break;
			}
			// A landed fragment left clear past map value 1 becomes a new state-0 unit and counts
			// in brokenCount.
			if (timer > GardenScene.getMapInt(1)) {
				setupUnit(p, 0);
				Stage.wakeUnitsAround(p);
				Stage.brokenCount++;
			}
			break;

		case 4:
			// Expiring fragments are removed after 4000 timer units, which is 200 updates.
			if (timer > 4000) {
				return true;
			}
			break;
		}
		return false;
	}

	private static boolean isClear(float[] pos)
	{
		// Slot cells are always clear. Elsewhere, any unit within its radius blocks: 30, or 13
		// from state 5 up. State 4 uses 0, which never blocks because a distance squared is never
		// below 0.
		if (Stage.cellIndexAt(pos) - 4 >= 0) {
			return true;
		}
		Particle p = null;
		while ((p = ParticlePool.nextInGroup(p, 2)) != null) {
			if (p.group == 0) {
				float radius;
				int state = p.slotIndexes[2];
				if (state == 4) {
					radius = 0;
				}
				else if (state >= 5) {
					radius = 13f;
				}
				else {
					radius = 30f;
				}
				if (Vec2.distanceSquared(pos, p.position) < radius * radius) {
					return false;
				}
			}
		}
		return true;
	}
}
