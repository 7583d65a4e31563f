/** Draws the world sprites, timed sprite effects and the gesture arrow. */
public final class HudRenderer implements GameObject {

	/** Screen position the arrow starts from: [x, y]. */
	private final static float[] tmpScreen = new float[2];

	/** Direction filled in by the gesture tracker: [x, y]. */
	private final static float[] tmpWorld = new float[2];

	/** The arrow head polygon. */
	private final static float[][] arrowShape = {{0f, -1f, 1f, 0f, 0f, 1f}};

	/** One arrow shaft segment, as two triangles. */
	private final static float[][] pointerShapes = {{0f, -0.5f, 1f, -0.5f, 1f, 0.5f}, {1f, 0.5f, 0f, 0.5f, 0f, -0.5f}};

	/**
	 * Frame time set by setCurrentTime. Effects store it as their start, and case 5 measures their
	 * age against it.
	 */
	private static int currentTime;

	/**
	 * @param time
	 */
	public static void setCurrentTime(int time) {
		// Each call also moves every type 5 entity in list 2 by its velocity. Bursts and rings
		// have zero velocity and stay put.
		currentTime = time;

		Entity entity = null;
		while ((entity = EntityPool.nextInList(entity, 2)) != null) if (entity.type == 5) {
			Vec3.add(entity.position, entity.velocity);
		}
	}

	public static void drawBackground() {
		Gfx.drawImage(GameController.startState, 0, 0);
	}

	public static void drawSprites() {

		Entity entity = null;
		while ((entity = EntityPool.nextInList(entity, 2)) != null) {
			int x = (int) entity.position[0];
			int y = (int) entity.position[1];
			// Lifts sprites by a third of the third coordinate; added to y where used.
			int z = (int) (-0.33f * entity.position[2]);

			switch (entity.type) {
				case 0:
					int dir = entity.state[2];
					if (dir == 4)
						dir = 0;

					int spriteId = 0;

					// Type 0 directions map to images: 5 and up go to 292 onward, and 0 to 2 take
					// three frames each from 280 (direction 1, frame 2 gives 285). Direction 3
					// gives 288.
					if (dir >= 5)
						spriteId = dir - 5 + 292;
					 else if (dir <= 2) {
						int frame = MathUtil2.clamp(entity.state[1] / 200, 2);

						spriteId = 280 + dir * 3 + frame;

					} else
						spriteId = 288;

					// For 288, image 289 is drawn plus a tail offset by steering: 290 while
					// state[3] + state[5] is positive, otherwise 291.
					if (spriteId == 288) {
						Gfx.drawImage(289, x - 65, y - 79);

						int tailX = (int) entity.steering[0];
						int tailY = (int) entity.steering[1];
						int tailFrame = (entity.state[3] + entity.state[5] > 0) ? 290 : 291;

						Gfx.drawImage(tailFrame, x + tailX - 65, y + tailY - 79);
					}
					 else
						 Gfx.drawImage(spriteId, x - 65, y - 79);
					break;
				case 1:
					int type = entity.state[1];
					int spriteId1 = 0;

					if (entity.state[2] == 0)
						spriteId1 = 302;
					 else
						spriteId1 = 298 + entity.state[4];


					if (entity.state[2] == 0 || entity.state[2] == 1) {

							// Modes 0 and 1 draw at the offset of the entity named by state[3].
							// Below 1000, the size grows with state[1]: 500 gives 4 by 6.
							Entity e = EntityPool.getEntity(entity.state[3]);

						int x1 = x + (int) e.steering[0];
						int y1 = y + (int) e.steering[1];

						if (type < 1000) {
							int w = (9 * type) / 1000;
							int h = (12 * type) / 1000;

							Gfx.drawSpriteRect(spriteId1, x1 - w / 2, y1 + z - h / 2, w, h);
						} else
							 Gfx.drawImage(spriteId1, x1 - 4, y1 + z - 6);
					 } else if (entity.state[2] == 4) {
						// Mode 4 shrinks instead: state[1] 1000 gives 5 by 6.
						int w = 9 - (9 * type) / 2000;
						int h = 12 - (12 * type) / 2000;

						Gfx.drawSpriteRect(spriteId1, x - w / 2, y + z - h / 2, w, h);
					} else if (entity.state[2] == 2) {
						Gfx.setColorAlpha(0x40000000);
						// translucent disc of radius 5 drawn from horizontal spans
						int x2 = x;
						int y2 = y;
						// This is radius 5 squared in 13-bit fixed point. Row k gets the root of
						// 25 minus (k + 0.5) squared, rounded by the added 4096.
						int r = 25 << 13;
						int lx = 5;
						int lk = 0;

						for (int k = 0; k < 5; k++) {
							int rx = FixedPoint.sqrt(r - (((k << 1) + 1) * ((k << 1) + 1) << 11)) + 4096 >> 13;

							if (rx < lx) {
								Gfx.fillLine(x2 - lk, y2 - 1 + lx, lk << 1);
								Gfx.fillLine(x2 - lk, y2 - lx, lk << 1);

								if (lx - 1 <= lk) break;

								Gfx.fillRect(x2 - rx, y2 + lk, rx << 1, k - lk);
								Gfx.fillRect(x2 - rx, y2 - k, rx << 1, k - lk);

								lk = k;
								lx = rx;
							}

						}

						Gfx.setColor(0xffffff);

						Gfx.drawImage(spriteId1, x - 4, y + z - 6);
					}
					 else
						 Gfx.drawImage(spriteId1, x - 4, y + z - 6);
					break;

				case 2: {
					// If state[4] is at least 2 << 20, there are 8 slots and frame 27 or 28 by bit
					// 15. Below 196608, there are 16 slots and the frame is a quarter of the low
					// 16 bits (3 folded to 1) times 9, so 0x8000 gives 18.
					int ranking = entity.state[4];
					int frames = 0;
					int frame = 0;

					if (ranking >= 2 << 20)
					{
						frames = 8;
						frame = 27 + (ranking >> 15 & 1);
					} else if (ranking < 196608)
					{
						frames = 16;
						frame = (ranking & 0xffff) << 2 >> 16;

						if (frame > 2)
							frame = 1;

						frame *= 9;
					} else {
						frames = 16;
						frame = 0;
					}

					int i = CircleAngles.angleToIndex(entity.velocity, frames, false);
					int mirror = 0;

					// Slots past half are mirrored: with 16 slots, 10 becomes 7.
					if (i > frames / 2) {
						mirror = 2;
						i = frames - i + 1;
					}
					 frame = frame + 219 + i;

					Gfx.drawRegion(frame, 50, 50, mirror, x - 25, y + z - 25);

					break;
				}
				case 3: {
					// Uses 12 slots without rounding. Slots 6 to 11 mirror 5 to 0, each owning
					// four images, so slot 8 starts at 268.
					int i = CircleAngles.angleToIndex(entity.velocity, 12, true);
					int mirror = 0;
					int frame = 0;

					if (i < 6) {
						mirror = 0;
						frame = 256 + (i << 2);
					} else {
						mirror = 2;
						frame = 256 + ((12 - i - 1) << 2);
					}

					// The top two of state[4]'s low 16 bits pick the image: 0x8000 gives 2.
					int offset = entity.state[4] << 2 >> 16;

					int w = Gfx.getImageWidth(frame);

					Gfx.drawRegion(frame + offset, w, Gfx.getImageHeight(frame), mirror, x - w / 2, y + z - w / 2 - 10);
					break;
				}
				case 4: {
				Entity e = EntityPool.getEntity(entity.state[0]);

				int particleId = 0;

					int i = CircleAngles.angleToIndex(e.velocity, 16, false);
					int mirror = 0;

					if (i > 8) {
						mirror = 2;
						i = 16 - i + 1;
					}
					 particleId = i + 210;

					Gfx.drawRegion(particleId, 50, 50, mirror, x - 25, y - 25);
					break;
				}
				case 5: {
					int t = currentTime - entity.startTime;

					if (t >= 0 && t < entity.duration) {
						// A burst 500 ms into its 1000 ms shows 306. Nothing is drawn outside the
						// lifetime, and the entity is not removed here.
						int frame = entity.state[0] + entity.state[2] * t / entity.duration;

								Gfx.drawImage(frame, x - Gfx.getImageWidth(frame) / 2, y + z - Gfx.getImageHeight(frame) / 2);
					}
					break;
				}
			}
		}
	}

	/** Draws the gesture arrow above the marker, fading out over 1.5 seconds after release. */
	public static void drawArrow() {
		// In state 1 the arrow shows at full strength. In other states it vanishes 1500 ms after
		// lastTime.
		if (GestureTracker.state == 0)
			return;

		int time;
		if (GestureTracker.state == 1)
			time = 0;
		 else {
			time = (int) (Platform.nanoTime() / 1000000 - GestureTracker.lastTime);

			if (time >= 1500)
				return;
		}

		if (GestureTracker.marker == null)
			return;

		Vec2.copy(tmpScreen, GestureTracker.marker.position);
		tmpScreen[1] -= 35f;

		float r = GestureTracker.computeSpeedFactor(tmpWorld);

		if (r == 0f)
			return;

		float t = 1.2f;
		float minSpeed = 0f;
		// These constants reduce to len = (r - 1.2) / 3.3 * 4, so r 4.5 gives 4 units.
		float minDist = Math.min(1.4f, t);
		float maxSpeed = Math.max(4f, 4.5f);
		float maxDist = 4f;

		float invd = (r - minDist) / (maxSpeed - minDist) * maxDist;

		float len = invd;

		// Full opacity until 1000 ms, then a fade: at 1250 ms alpha is 127.
		int alpha = (1500 - time) * 255 / 500;

		Gfx.setColor(0xffffff);

		if (alpha < 256)
			Gfx.setAlpha(alpha);

		float[] pos = tmpScreen;
		float[] dir = tmpWorld;
		float r1 = 0f;

		// The origin sits 30 units back from the marker point along the direction. x points along
		// the negated direction, and one unit is 15 pixels.
		MatrixStack.resetStack();
		MatrixStack.translate(pos);
		MatrixStack.translate(-dir[0] * 30f, -dir[1] * 30f);
		MatrixStack.rotate(FloatMath.atan2(-dir[1], -dir[0]));
		MatrixStack.scale(15f, 15f);

		// Whole units are drawn 0.9 wide, leaving gaps. A remainder over 0.1 is drawn 0.1 shorter,
		// and the head goes at the end.
		while (len >= 1f) {
			MatrixStack.pushMatrix();
			MatrixStack.scale(0.9f, 1f);
			MatrixStack.drawPolygon(pointerShapes);
			MatrixStack.popMatrix();
			MatrixStack.translate(1f, 0f);
			len -= 1f;
		}

		if (len > 0.1f) {
			MatrixStack.pushMatrix();
			MatrixStack.scale(len - 0.1f, 1f);
			MatrixStack.drawPolygon(pointerShapes);
			MatrixStack.popMatrix();
		}

		MatrixStack.translate(len, 0f);
		MatrixStack.drawPolygon(arrowShape);

		Gfx.setAlpha(255);

	}

	/** Spawns a 1s effect (sprites 303.., 7 frames) at a world position. */
	public static void addBurst(float[] pos) {
		addEffect(pos, null, 303, 7, 1000);
	}

	/** Spawns a 1s effect (sprites 310.., 6 frames) at a world position. */
	public static void addRing(float[] pos) {
		addEffect(pos, null, 310, 6, 1000);
	}

	/** Spawns a 0.4s effect (sprites 316.., 4 frames) at a world position, moving along a direction. */
	public static void addLine(float[] pos, float[] dir) {
		addEffect(pos, dir, 316, 4, 400);
	}

	private static void addEffect(float[] pos, float[] dir, int sheet, int frames, int duration) {
		// setCurrentTime moves, and drawSprites draws, type 5 entities in list 2. state[0] and
		// state[2] hold the first image and the frame count.
		Entity entity = EntityPool.acquire(5, 2);

		Vec3.copy(entity.position, pos);

		if (dir == null)
				Vec3.setZero(entity.velocity);
		 else
			 Vec3.copy(entity.velocity, dir);

		entity.startTime = currentTime;
		entity.duration = duration;
		entity.state[0] = sheet;
		entity.state[2] = frames;
	}

	/** Draws one indicator per active combat path. */
	public static void drawTrail() {
		int decalX = GardenScreen.getLayoutValue(1);

		for (int i = 0; i < Combat.activeCount; i++) {
			int x = (int) Combat.paths[i][0];
			int y = (int) Combat.paths[i][1];

			HudRenderer3.drawPair(decalX - Combat.slots[i], decalX, x, y);
		}

	}

}
