/**
 * Runs short-lived visual effects kept as entities in pool list 3, timed by its own millisecond
 * clock `time`, which update advances by 20 per call. The spawn helpers stamp each entity with the
 * current time, a duration and up to three state values. update moves or re-arms entities by type.
 * render turns each entity's age into an image index and position. Type 40 entities are emitters
 * that keep spawning type 41 effects, and clear releases only those emitters, so running effects
 * finish.
 */
public final class EffectManager implements GameContext {
   private int layer = 3;
   public int time;

   public final void reset() {
      this.time = 0;
      EntityPool.clearList(this.layer);
   }

   public final void update() {
      // Each call is one 20 ms step, and every startTime and duration in this class is measured on
      // this clock.
      this.time += 20;
      EntityPool.removeOutOfRange(this.time, this.layer);
      Entity entity = null;

      while((entity = EntityPool.nextInList(entity, this.layer)) != null) {
         if (entity.type == 40) {
            // Emitter: at random intervals spawn an effect at a random point inside its radius
            if ((entity.state[1] -= 20) <= 0) {
               // The countdown in state[1] is re-armed with Platform.nextRandom(600), so the gap
               // between spawn attempts varies.
               entity.state[1] = Platform.nextRandom(600);
               float f = Platform.random.nextFloat() * 2.0F - 1.0F;
               float f1 = Platform.random.nextFloat() * 2.0F - 1.0F;
               // The point drawn from the square [-1, 1] is kept only inside the unit circle and
               // is then scaled by the radius in state[0]; a rejected point means no spawn for
               // this interval, not a retry.
               if (f * f + f1 * f1 < 1.0F) {
                  float f2 = entity.state[0];
                  this.spawn(41, entity.position[0] + f * f2, entity.position[1] + f1 * f2, 449, 5, 9, 750);
               }
            }
         } else if (entity.type == 42) {
            // Score labels drift by -0.3 in y each step, and render reads this position for both
            // the animation and the tooltip.
            entity.position[1] += -0.3F;
         }
      }

   }

   public final void render() {
      Entity entity = null;

      while((entity = EntityPool.nextInList(entity, this.layer)) != null) {
         if (entity.type == 35) {
            // Adding 0.5 before the int cast rounds to nearest for non-negative coordinates.
            int x = (int)(entity.position[0] - 10.0F + 0.5F);
            int y = (int)(entity.position[1] - 10.0F + 0.5F);
            int d;
            // d rises with age and mirrors back down after half the duration: with duration 2000,
            // ages 500 and 1500 both give 500.
            if ((d = MathUtil2.clamp(this.time - entity.startTime, entity.duration)) >= entity.duration / 2) {
               d = entity.duration - d;
            }

            // 80 * d / duration peaks at 40 at the midpoint (d = 1000, duration 2000), is capped
            // by variant, and offsets the image index from 99.
            int alpha = MathUtil2.min(entity.variant, ((d << 1) * 5 << 3) / entity.duration);
            int frame = 0;
            Gfx.drawImage(alpha + 99, x, y);
         } else if (entity.type == 36 || entity.type == 41) {
            int elapsed;
            if ((elapsed = this.time - entity.startTime) >= 0 && elapsed < entity.duration) {
               // Spreads state[2] steps evenly over the duration: with state[2] = 9 and duration
               // 750, elapsed 749 gives step 8.
               int step = entity.state[2] * elapsed / entity.duration;
               int frame;
               if (entity.type == 41) {
                  // Ping-pong through the frames
                  if ((frame = step % (entity.state[1] - 1 << 1)) >= entity.state[1]) {
                     // A raw frame of state[1] or more is mirrored: with state[1] = 5 the period
                     // is 8, raw 6 becomes 10 - 6 - 2 = 2, and steps 0..8 give frames
                     // 0,1,2,3,4,3,2,1,0.
                     frame = (entity.state[1] << 1) - frame - 2;
                  }
               } else {
                  frame = step % entity.state[1];
               }

               int image = frame + entity.state[0];
               Gfx.drawImage(image, (int)entity.position[0] - Gfx.getImageWidth(image) / 2, (int)entity.position[1] - Gfx.getImageHeight(image) / 2);
            }
         } else if (entity.type == 42) {
            int x = (int)entity.position[0];
            int y = (int)entity.position[1];
            int elapsed;
            if ((elapsed = this.time - entity.startTime) >= 0 && elapsed < 800) {
               int image;
               // Eight frames over the first 800 ms: elapsed 0..99 gives image 454 and 700..799
               // gives 461; after that only the tooltip is drawn.
               Gfx.drawImage(image = (elapsed << 3) / 800 + 454, x - Gfx.getImageWidth(image) / 2, y - Gfx.getImageHeight(image) / 2);
            }

            HudRenderer3.drawTooltip(x, y, entity.state[0]);
         }
      }

   }

   public final void addMarker(float x, float y) {
      Entity entity;
      (entity = EntityPool.acquire(35, this.layer)).position[0] = x;
      entity.position[1] = y;
      entity.startTime = this.time;
      entity.duration = 2000;
   }

   public final Entity spawn(int kind, float x, float y, int p1, int p2, int p3, int duration) {
      Entity entity;
      (entity = EntityPool.acquire(kind, this.layer)).position[0] = (float)MathUtil2.roundToInt(x);
      entity.position[1] = (float)MathUtil2.roundToInt(y);
      entity.startTime = this.time;
      entity.duration = duration;
      entity.state[0] = p1;
      entity.state[1] = p2;
      entity.state[2] = p3;
      return entity;
   }

   public final void spawnFlash(float[] pos) {
      this.spawn(36, pos[0], pos[1], 463, 5, 5, 500);
   }

   public final void spawnSpark(float[] pos) {
      this.spawn(36, pos[0], pos[1], 89, 10, 10, 800);
   }

   public final void spawnScore(float x, float y, int value) {
      Entity entity;
      (entity = EntityPool.acquire(42, this.layer)).position[0] = (float)MathUtil2.roundToInt(x);
      entity.position[1] = (float)MathUtil2.roundToInt(y);
      entity.startTime = this.time;
      entity.duration = 1500;
      entity.state[0] = value;
   }

   public final void spawnTimer(float x, float y, int value, int value2) {
      Entity entity;
      (entity = EntityPool.acquire(40, this.layer)).position[0] = x;
      entity.position[1] = y;
      entity.startTime = this.time;
      entity.duration = 0;
      // state[0] is the spawn radius used by update, and state[1] = 0 makes the first update
      // attempt a spawn at once.
      entity.state[0] = value2;
      entity.state[1] = 0;
   }

   public final void clear() {
      Entity entity = EntityPool.nextInList((Entity)null, this.layer);

      while(entity != null) {
         Entity current;
         // The next entity is fetched before the current one may be released, so releasing does
         // not break the walk.
         entity = EntityPool.nextInList(current = entity, this.layer);
         if (current.type == 40) {
            EntityPool.release(current.index);
         }
      }

   }
}
