/*
 * Runs timed sprite effects kept as particles in one ParticlePool group chosen at construction.
 * update advances a local tick by 20 and calls ParticlePool.removeTimedOut with it. It also lets
 * group 40 emitters spawn missiles and makes groups 39 and 42 rise. render draws each particle
 * from its group, start time, lifetime and the three slotIndexes values set by the spawn methods.
 * Start times are compared with this tick, so effects only animate while update is called.
 * setOffset records a camera offset for groups 43 and 44, then renders.
 */
package unnamed;

public class ParticleSystem implements Skin {
	private int[] cameraOffset = new int[2];
	private int layer;
	public int tick;

	public ParticleSystem(int particleGroup) {
		this.layer = particleGroup;
	}

	public void reset() {
		tick = 0;
		ParticlePool.freeGroup(layer);
	}

	public final void update() {
		tick += 20;
		ParticlePool.removeTimedOut(tick, layer);
		Particle p = null;
		while ((p = ParticlePool.nextInGroup(p, layer)) != null) {
			switch (p.group) {
				case 40: {
					// Slot 1 counts down to the next spawn attempt, and slot 0 is read as the
					// spawn radius.
					int interval = p.slotIndexes[1];
					interval -= 20;
					if (interval <= 0) {
						interval = GameUtils.randomInt(600);
						// Create a point in the current ring dimensions
						float dx = FloatMath.nextRandom() * 2 - 1;
						float dy = FloatMath.nextRandom() * 2 - 1;
						// Rejection test: only points inside the unit circle spawn, so about one
						// attempt in five produces nothing, and the countdown restarts anyway.
						if (dx * dx + dy * dy < 1) {
							float radius = p.slotIndexes[0];
							spawnTarget(p.position[0] + dx * radius, p.position[1] + dy * radius);
						}
					}
					p.slotIndexes[1] = interval;
					break;
				}
				case 42: 
				case 39: {
					p.position[1] += -0.3f;
					break;
				}
			}
		}
	}

	// Stores the camera offset used by some sprites, then renders
	public final void setOffset(int x, int y) {
		cameraOffset[0] = x;
		cameraOffset[1] = y;
		render();
	}

	public final void render() {
		Particle p = null;
		while ((p = ParticlePool.nextInGroup(p, layer)) != null) {
			switch (p.group) {
				case 35: {
					// Pulsing ring: the frame counts up and back down over the lifetime
					int x = (int) (p.position[0] - 6 + 0.5f);
					int y = (int) (p.position[1] - 6 + 0.5f);

					int animIndex = MathUtil.wrap(tick - p.startTime, p.lifetime);
					// The second half is folded back so the frame rises then falls. With lifetime
					// 2000, animIndex 1500 becomes 500, giving frame min(kind, 20).
					if (animIndex >= p.lifetime / 2) {
						animIndex = p.lifetime - animIndex;
					}
					int spriteFrame = MathUtil.min(p.kind, (animIndex * 2) * 5 * 8 / p.lifetime);
					GraphicsContext.drawImageAt(95 + spriteFrame, x, y);
					break;
				}
				case 36: 
				case 41: 
				case 43: 
				case 44: {
					int timeDiff = tick - p.startTime;
					if (timeDiff >= 0 && timeDiff < p.lifetime) {
						// Slot 2 is the number of frame steps over the lifetime and slot 1 the
						// number of frames.
						int imageIndex = p.slotIndexes[2] * timeDiff / p.lifetime;
						if (p.group == 41 || p.group == 43) {
							// Ping-pong: with 5 frames the period is 8, and steps 0..7 map to
							// 0,1,2,3,4,3,2,1. spawnMissile's 9 steps over 750 play that sequence
							// and end on frame 0.
							imageIndex %= ((p.slotIndexes[1] - 1) * 2);
							if (imageIndex >= p.slotIndexes[1]) {
								imageIndex = p.slotIndexes[1] * 2 - imageIndex - 2;
							}
						} else {
							// Plain looping through the frames.
							imageIndex %= p.slotIndexes[1];
						}
						int spriteId = p.slotIndexes[0] + imageIndex;
						int x = (int) p.position[0] - GraphicsContext.getImageWidth(spriteId) / 2;
						int y = (int) p.position[1] - GraphicsContext.getImageHeight(spriteId) / 2;
						if (p.group == 43 || p.group == 44) {
							x += cameraOffset[0];
							y += cameraOffset[1];
						}
						GraphicsContext.drawImageAt(spriteId, x, y);
					}
					break;
				}
				case 42: {
					int timeDiff = tick - p.startTime;
					if (timeDiff >= 0 && timeDiff < 800) {
						// Eight frames spread over the first 800 ticks.
						int spriteId = 597 + 8 * timeDiff / 800;
						int x = (int) p.position[0];
						int y = (int) p.position[1];
						GraphicsContext.drawImageAt(spriteId, x - GraphicsContext.getImageWidth(spriteId) / 2, y - GraphicsContext.getImageHeight(spriteId) / 2);
					}
					// The counter is drawn for as long as the particle stays in the pool, also
					// after the sprite animation ends.
					AudioOutput.drawCounter((int) p.position[0], (int) p.position[1], p.slotIndexes[0]);
					break;
				}
				case 45: {
					int timeDiff = tick - p.startTime;
					if (timeDiff >= 0 && timeDiff < p.lifetime) {
						int spriteId = p.slotIndexes[0];
						int homeX = FloatMath.roundToInt(p.position[0]);
						int homeY = FloatMath.roundToInt(p.position[1]);
						int x;
						int y;
						if (timeDiff <= 200) {
							// Move from spawnpoint to player
							int posX = FloatMath.roundToInt(Stage2.player.pos[0]);
							int posY = FloatMath.roundToInt(Stage2.player.pos[1]);
							// Linear blend over 200 ticks: at timeDiff 50 the point is a quarter
							// of the way from home to the player.
							x = (homeX * (200 - timeDiff) + posX * timeDiff) / 200;
							y = (homeY * (200 - timeDiff) + posY * timeDiff) / 200;
						} else {
							// Move to next track point, etc
							int segment = (timeDiff - 200) / 100;
							timeDiff = timeDiff - 200;
							int frameTime = timeDiff - segment * 100;
							int nextX = FloatMath.roundToInt(GameScene.trailPoints[segment][0]);
							int nextY = FloatMath.roundToInt(GameScene.trailPoints[segment][1]);
							int prevX = segment > 0 ? FloatMath.roundToInt(GameScene.trailPoints[segment - 1][0]) : FloatMath.roundToInt(Stage2.player.pos[0]);
							int prevY = segment > 0 ? FloatMath.roundToInt(GameScene.trailPoints[segment - 1][1]) : FloatMath.roundToInt(Stage2.player.pos[1]);
							x = (prevX * (100 - frameTime) + nextX * frameTime) / 100;
							y = (prevY * (100 - frameTime) + nextY * frameTime) / 100;
						}
						GraphicsContext.drawImageAt(spriteId, GameScene.toScreenX(x) - (GraphicsContext.getImageWidth(spriteId) >> 1), GameScene.toScreenY(y) - (GraphicsContext.getImageHeight(spriteId) >> 1));
					}
					break;
				}
				case 46: {
					float timeDiff = tick - p.startTime;
					if (timeDiff < 0 || timeDiff >= p.lifetime) {
						// continue jumps to the next particle of the while loop, not just out of
						// the switch.
						continue;
					}
					int posX = (int) p.position[0];
					int posY = (int) p.position[1];
					int spriteId = p.slotIndexes[0];
					int scale = p.slotIndexes[1];
					// Horizontal sway whose amplitude and period are both set by slot 1.
					int x = (int) (posX + FloatMath.sin(timeDiff / (scale * 20)) * scale);
					if (spriteId == 481) {
						int scrollDist = p.slotIndexes[2];
						// The particle rises by slot 2 over its lifetime.
						float y = posY - ((float) timeDiff) / p.lifetime * scrollDist;
						GraphicsContext.drawImageAt(spriteId, GameScene.toScreenX(x) - (GraphicsContext.getImageWidth(spriteId) >> 1), GameScene.toScreenY((int) y) - (GraphicsContext.getImageHeight(spriteId) >> 1));
					} else {
						// This depends only on lifetime, so a particle keeps one frame.
						// spawnDebris's lifetime of 800 gives 0.
						int index = (p.lifetime / 100) % 2;
						// Rise distance per sprite. Any other sprite stays at its height.
						int scrollDist = 0;
						if (spriteId == 475) {
							scrollDist = 30;
						} else if (spriteId == 477) {
							scrollDist = 40;
						} else if (spriteId == 479) {
							scrollDist = 50;
						}
						float y = posY - ((float) timeDiff) / p.lifetime * scrollDist;
						GraphicsContext.drawImageAt(spriteId + index, GameScene.toScreenX(x) - (GraphicsContext.getImageWidth(spriteId) >> 1), GameScene.toScreenY((int) y) - (GraphicsContext.getImageHeight(spriteId) >> 1));
					}
					break;
				}
			}
		}
	}

	/**
	 * BELOW ARE METHODS FOR INSERTING DATA INTO THE SYSTEM
	 */
	public void spawnRing(float x, float y) {
		Particle p = ParticlePool.allocate(35, layer);
		p.position[0] = x;
		p.position[1] = y;
		p.startTime = tick;
		// 2 seconds animation
		p.lifetime = 2000;
	}

	public Particle spawnSprite(int groupId, float x, float y, int spriteId, int changeTime, int spriteSwitch, int lifeTime) {
		Particle p = ParticlePool.allocate(groupId, layer);
		p.position[0] = FloatMath.floor(x);
		p.position[1] = FloatMath.floor(y);
		p.startTime = tick;
		p.lifetime = lifeTime;
		p.slotIndexes[0] = spriteId;
		p.slotIndexes[1] = changeTime;
		p.slotIndexes[2] = spriteSwitch;
		return p;
	}

	public void spawnFlash(float[] point) {
		// Five frames stepped five times over 500 ticks.
		spawnSprite(36, point[0], point[1], 606, 5, 5, 500);
	}

	public void spawnAtPoint(float[] point) {
		// Coordinates are truncated to whole numbers first.
		spawnTarget((int) point[0], (int) point[1]);
	}

	public void spawnPopup(float x, float y, int spriteId) {
		Particle p = ParticlePool.allocate(42, layer);
		p.position[0] = FloatMath.floor(x);
		p.position[1] = FloatMath.floor(y);
		p.startTime = tick;
		p.lifetime = 1500;
		p.slotIndexes[0] = spriteId;
	}

	public void spawnTarget(float x, float y) {
		spawnMissile(x, y, false);
	}

	public Particle spawnMissile(float x, float y, boolean rockets) {
		return spawnSprite(rockets ? 43 : 41, x, y, 592, 5, 9, 750);
	}

	public void spawnScore(float x, float y, int groupId, int spriteId) {
		Particle p = ParticlePool.allocate(40, layer);
		p.position[0] = x;
		p.position[1] = y;
		p.startTime = tick;
		// The groupId argument becomes the lifetime, and spriteId becomes the radius read by
		// update. Slot 1 at 0 makes the first spawn attempt happen on the next update.
		p.lifetime = groupId;
		p.slotIndexes[0] = spriteId;
		p.slotIndexes[1] = 0;
	}

	// Remove all score particles
	public final void clearScores() {
		Particle p = ParticlePool.nextInGroup(null, layer);
		while (p != null) {
			Particle rm = p;
			// The successor is fetched before rm is freed, so the walk never continues from a
			// freed particle.
			p = ParticlePool.nextInGroup(p, layer);
			if (rm.group == 40) {
				ParticlePool.free(rm.handle);
			}
		}
	}

	public final void spawnNumber(int num, int x, int y, int index) {
		// num is the sprite id. The lifetime covers the 200-tick approach plus index trail
		// segments of 100 each.
		spawnSprite(45, x, y, num, 1, 1, index * 100 + 200);
	}

	public void spawnDebris(float x, float y) {
		int spreadX = 20;
		// Five chunks spread over 20 pixels around x, each with a random sway of 1 to 8.
		spawnSprite(46, x + GameUtils.randomInt(spreadX) - spreadX / 2, y, 479, GameUtils.randomInt(8) + 1, 5, 800);
		spawnSprite(46, x + GameUtils.randomInt(spreadX) - spreadX / 2, y, 477, GameUtils.randomInt(8) + 1, 5, 800);
		spawnSprite(46, x + GameUtils.randomInt(spreadX) - spreadX / 2, y, 477, GameUtils.randomInt(8) + 1, 5, 800);
		spawnSprite(46, x + GameUtils.randomInt(spreadX) - spreadX / 2, y, 475, GameUtils.randomInt(8) + 1, 5, 800);
		spawnSprite(46, x + GameUtils.randomInt(spreadX) - spreadX / 2, y, 475, GameUtils.randomInt(8) + 1, 5, 800);

		for (int i = 0; i < 15; i++) {
			// Limit to [10, 40)
			int value = (int) (1f * (GameUtils.randomInt(30) + 10));
			// Small pieces: value sets both their rise distance and their lifetime. For example,
			// 25 rises 25 over 500 ticks.
			spawnSprite(46, x + GameUtils.randomInt(spreadX) - spreadX / 2, y + GameUtils.randomInt(10) + 5, 481, GameUtils.randomInt(3) + 2, value, value * 20);
		}
	}
}
