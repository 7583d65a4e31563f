/*
 * Advances and draws the pooled particles of group 2 in 20 ms steps, telling two kinds apart by
 * their group field: 16 for frame-animated sprites and 17 for reward badges that fly off screen.
 * spawnAll creates sprites over a 10-wide hex grid of level cells and badges for unplaced stones;
 * updateEffects ages and moves them, and renderEffects orders them by vertical position and draws
 * them. Each particle's slotIndexes holds its timing: for sprites the base frame, current frame,
 * frame count, ms per frame, age, lifetime and start delay at indexes 0 to 6; for badges the stone
 * index, duration and age.
 */
package unnamed;

public class Effects implements EffectsBase {

	public static void initialize() {
		// nothing to set up for effects
	}

	// update all particle state: physics step, appearance changes, lifecycle expiry
	public static void updateEffects() {
		Particle head = ParticlePool.groupHead(2);
		Particle node = head.next;
		while (node != head) {
			// The successor is read first because a finished badge is freed below, which may
			// unlink this node.
			Particle next = node.next;
			int[] ints = node.slotIndexes;
			int group = node.group;

			// swirls
			if (group == 16) {
				int kind = node.kind;

				if (ints[4] >= ints[5]) {
					// An expired kind 1 sprite waits for Levels.puzzleSolved and then restarts as kind
					// 2.
					if (kind == 1 && Levels.puzzleSolved) {
						resetSprite(node);
					}
				} else {
					// Age grows by the 20 ms step; moveEntity then animates and moves only once
					// the start delay has passed.
					ints[4] += 20;
					moveEntity(ints, node.position, node.velocity);
				}
			}
			
			// rewards (structs)
            if (group == 17) {
                // Badges live for ints[1] ms, 1000 from spawnBadge, and are freed on the first
                // update at or past it.
                if (ints[2] >= ints[1]) {
                    ParticlePool.free(node.handle);
                } else {
					ints[2] += 20;
                	// Velocity is in pixels per second, scaled down to the 20 ms step.
                	node.position[0] += node.velocity[0] * 20.0f / 1000.0f;
					node.position[1] += node.velocity[1] * 20.0f / 1000.0f;
				}
            }

			node = next;
		}
	}

	// draw all particles into screen buffer, called each frame
	public static void renderEffects() {
		Particle head = ParticlePool.groupHead(2);
		Particle node = head.next;
		while (node != head) {
			// Sort keys come from the y position so sortGroup can order the drawing by height on
			// screen.
			node.sortKey = node.position[1] + 0.0f;
			node = node.next;
		}
		ParticlePool.sortGroup(2);

		node = head.next;
		while (node != head) {
			int group = node.group;
			if (group == 16) {
				int kind = node.kind;
				int[] ints = node.slotIndexes;
				// A sprite is drawn only after its delay and before its lifetime ends, centered on
				// its position; past its lifetime a kind 2 sprite keeps showing image 133, and a
				// kind 0 or 1 sprite shows nothing.
				if (ints[4] > ints[6] && ints[4] < ints[5]) {
					int sprite = ints[1] + ints[0];
					int x = (int)node.position[0];
					int y = (int)node.position[1];
					GraphicsContext.drawImageAt(sprite, x - (GraphicsContext.getImageWidth(sprite) >> 1), y - (GraphicsContext.getImageHeight(sprite) >> 1));
				} else if (ints[4] >= ints[5] && kind == 2) {
					int x = (int)node.position[0];
					int y = (int)node.position[1];
					GraphicsContext.drawImageAt(133, x - (GraphicsContext.getImageWidth(133) >> 1), y - (GraphicsContext.getImageHeight(133) >> 1));
				}
			} else if (group == 17) {
				SceneRenderer.drawSprite((int)node.position[0], (int)node.position[1], node.slotIndexes[0]);
			}
			node = node.next;
		}
	}

	// release every particle in the engine back to the pool
	public static void clearEffects() {
		ParticlePool.clearAll();
	}

	// move an entity by direction and advance its animation frame
	private static void moveEntity(int[] ints, float[] position, float[] velocity) {
		int age = ints[4];
		int lifetime = ints[6];
		if (age > lifetime) {
			// The frame cycles through ints[2] frames of ints[3] ms each, counted from the end of
			// the delay: age 400, delay 0, stride 80 and 6 frames give (400/80)%6 = 5.
			ints[1] = ((age - lifetime) / ints[3]) % ints[2];
			position[0] += velocity[0] * 20.0f / 1000.0f;
			position[1] += velocity[1] * 20.0f / 1000.0f;
		}
	}

	// allocate a sprite particle from the pool
	private static Particle createSprite(int kind, int level, float x, float y, float vx, float vy, int lifetime, int baseFrame, int frameCount, int frameStride) {
		return createSpriteFull(kind, level, x, y, vx, vy, lifetime, baseFrame, frameCount, frameStride, 0);
	}

	// allocate a sprite particle with starting delay
	private static Particle createSpriteFull(int kind, int level, float x, float y, float vx, float vy, int lifetime, int baseFrame, int frameCount, int frameStride, int delay) {
		Particle particle = ParticlePool.allocate(16, 2);
		particle.group = kind;
		particle.kind = level;
		float[] position = particle.position;
		float[] velocity = particle.velocity;

		position[0] = x;
		position[1] = y;
		velocity[0] = vx;
		velocity[1] = vy;
		int[] ints = particle.slotIndexes;
		ArrayUtil.fillArray(ints, 0);
		ints[5] = lifetime;
		ints[0] = baseFrame;
		ints[2] = frameCount;
		ints[3] = frameStride;
		ints[4] = 0;
		ints[1] = 0;
		ints[6] = delay;
		// The delay is kept in ints[6], which holds off drawing and movement, and is also added to
		// startTime.
		particle.startTime += delay;
		return particle;
	}

	// spawn a brief marker burst at the given position
	public static void spawnMarker(int x, int y, float dirX, float dirY) {
		// Lifetime 480 matches 6 frames of 80 ms, so the burst plays once; as kind 0 it is neither
		// drawn nor restarted after expiring.
		Particle particle = createSprite(16, 0, x + 28, y + 24, dirX * (GameUtils.randomInt(112)), dirY * (GameUtils.randomInt(96)), 480, 611, 6, 80);
		particle.lifetime = 480;
	}

	// spawn a feedback effect at a hex cell
	private static void spawnCell(int team, int index, int delay) {
		int originX = SceneRenderer.offsetX;
		int originY = SceneRenderer.offsetY;
		originX += 14;
		originY += 12;
		// Cells sit in a 10-wide grid of 28 by 24 pixel slots with odd rows shifted half a cell
		// right: index 13 gives column 3, row 1, so x = offsetX + 14 + 84 + 14.
		int col = index % 10;
		int row = index / 10;
		int x = originX + col * 28;
		int y = originY + row * 24;
		if (row % 2 == 1) {
			x += 14;
		}
		// Lifetime includes the delay, leaving 960 ms visible, which is 12 frames of 80 ms; team 0
		// sprites become kind 1 and so restart once the puzzle is solved.
		createSpriteFull(16, team == 0 ? 1 : 0, x, y, 0.0f, 0.0f, 960 + delay, team == 1 ? 105 : 117, 12, 80, delay);
	}

	// spawn a reward effect flying off from the map node
	private static void spawnBadge(int i) {
		LevelNode node = Levels.stones[i];
		Particle particle = ParticlePool.allocate(16, 2);
		particle.group = 17;
		float[] position = particle.position;
		float[] velocity = particle.velocity;
		int x = node.getX();
		int y = node.getY();

		position[0] = x;
		position[1] = y;
		// Each axis sends the badge away from the screen center far enough to leave the screen
		// within its 1000 ms life: with width 480 and x 100, vx is -340 and the badge ends at x
		// -240.
		velocity[0] = x < SceneRenderer.screenWidth >> 1 ? -(x + (SceneRenderer.screenWidth >> 1)) : SceneRenderer.screenWidth - x + (SceneRenderer.screenWidth >> 1);
		velocity[1] = y < SceneRenderer.screenHeight >> 1 ? -(y + (SceneRenderer.screenHeight >> 1)) : SceneRenderer.screenHeight - y + (SceneRenderer.screenHeight >> 1);

		int[] ints = particle.slotIndexes;
		ArrayUtil.fillArray(ints, 0);
		ints[1] = 1000;
		ints[0] = i;
		node.hidden = true;
	}

	// spawn effects for every level
	public static void spawnAll() {
		for (int i = 0; i < 90; i++) {
			// Delay grows 200 ms per column plus a row term from integer division: i 25 gives 200
			// * (5 + 26/10/2) = 1200.
			int delay = 200 * ((i % 10) + ((i + 1) / 10) / 2);

			// tileSet is tested first, so each cell gets at most one sprite.
			if (Levels.tileSet[i] == 1) {
				spawnCell(0, i, delay);
			} else if (Levels.hitCounts[i] == 1) {
				spawnCell(1, i, delay);
			}
		}

		for (int i = 0; i < Levels.stoneCount; i++) {
			if (!Levels.stones[i].placed) {
				spawnBadge(i);
			}
		}
	}

	// recycle an expired particle with random jitter
	private static void resetSprite(Particle particle) {
		particle.kind = 2;
		float[] position = particle.position;
		// Each axis shifts by -7 plus GameUtils.randomInt(14).
		position[0] = position[0] - 7.0f + GameUtils.randomInt(14);
		position[1] = position[1] - 7.0f + GameUtils.randomInt(14);
		// The new timing plays 5 frames of 120 ms from base 129, filling the 600 ms lifetime
		// exactly, with no delay.
		particle.slotIndexes[5] = 600;
		particle.slotIndexes[0] = 129;
		particle.slotIndexes[2] = 5;
		particle.slotIndexes[3] = 120;
		particle.slotIndexes[4] = 0;
		particle.slotIndexes[1] = 0;
		particle.slotIndexes[6] = 0;
	}

}
