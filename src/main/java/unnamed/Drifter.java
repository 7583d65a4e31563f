/*
 * Keeps a static pool of drifting objects that spawn at random spots away from the player, float
 * with damped motion, are pulled back when they leave Stage2.areaRect, and are drawn as a rotating
 * sprite. spawn must run before updateAll, drawAll or the per-index accessors, since it sizes the
 * pool and sets count. Each update turns acceleration into velocity and velocity into position on
 * every axis. It then recomputes a wobbling 36-pixel box and re-registers it as a circle in
 * Stage2.touchInput, under group 4, with the pool index as slot and the instance as payload. nudge
 * and steer let callers push an instance by adding to its acceleration.
 */
package unnamed;

public class Drifter implements StageHooks {
   /**
    * Shared pool that only grows, so it can hold more instances than count.
    */
   private static Drifter[] instances;
   /**
    * Number of live entries set by spawn; update, draw and clearExtra loops stop here.
    */
   private static int count;
   public static int cursor;
   // rows: x axis, y axis, rotation; columns: position, velocity, acceleration
   private float[][] state = new float[3][3];
   /**
    * Advances 0.05 per update and drives the sine and cosine wobble in updateBounds.
    */
   private float phase;
   /**
    * Set randomly by spawn; it only shapes the wobble, not the motion.
    */
   private float speed;
   private boolean active;
   private int[] bounds = new int[4];

   private Drifter() {
      this.reset();
   }

   private void reset() {
      for(int row = 0; row < 3; ++row) {
         for(int col = 0; col < 3; ++col) {
            this.state[row][col] = 0.0F;
         }
      }

      this.active = false;
      this.phase = this.speed = 0.0F;
   }

   private void updateBounds() {
      // The box is 36 by 36 and centred on the position plus a wobble of up to 10 pixels in x and
      // 8 in y; adding 0.5 before the cast rounds non-negative values, and subtracting 18 turns
      // the centre into the top-left corner. With x 100, phase 0 and speed 0 the sine is 0, so
      // bounds[0] is 100 - 18 = 82.
      this.bounds[0] = (int)(this.state[0][0] + FloatMath.sin(this.phase + this.speed * 6.2831855F) * 10.0F + 0.5F) - 18;
      this.bounds[1] = (int)(this.state[1][0] + FloatMath.cos(this.phase * 0.678F * this.speed) * 8.0F + 0.5F) - 18;
      this.bounds[2] = 36;
      this.bounds[3] = 36;
   }

   public static void resetAll() {
      if(instances != null) {
         for(int i = 0; i < instances.length; ++i) {
            // Walks the whole array, including entries past count.
            instances[i].reset();
         }

      }
   }

   public static void spawn(int poolSize) {
      count = poolSize;
      // The pool is rebuilt only when it is too small; a smaller request reuses the existing
      // objects.
      if(instances == null || count > instances.length) {
         instances = new Drifter[count];

         for(int i = 0; i < count; ++i) {
            instances[i] = new Drifter();
         }
      }

      resetAll();
      int i = 0;

      for(; i < count; ++i) {
         Drifter inst = instances[i];
         float playerX = Stage2.player.pos[0];
         float playerY = Stage2.player.pos[1];
         float safeDist = 50.0F;
         boolean bx = false;
         boolean by = false;

         // pick a random spot that is not too close to the player
         do {
            inst.state[0][0] = (float)GameUtils.randomInt(Stage2.viewRect[2]);
            inst.state[1][0] = (float)GameUtils.randomInt(Stage2.viewRect[3]);
            // A spot is rejected only when both x and y lie within 50 of the player, so the
            // excluded zone is a square 100 across.
            bx = inst.state[0][0] > playerX - safeDist && inst.state[0][0] < playerX + safeDist;
            by = inst.state[1][0] > playerY - safeDist && inst.state[1][0] < playerY + safeDist;
         } while(bx && by);

         inst.state[2][0] = (float)GameUtils.randomInt(360);
         // Spin velocity is 5 times the draw minus 50, over 100; a draw of 10 gives 5 * -40 / 100
         // = -2.0.
         inst.state[2][1] = (float)(5 * (GameUtils.randomInt(100) - 50)) / 100.0F;
         inst.speed = (float)GameUtils.randomInt(1000) * 0.001F;
         inst.active = true;
         inst.state[0][1] = (float)GameUtils.randomInt(100) / 50.0F;
         inst.state[1][1] = (float)GameUtils.randomInt(100) / 50.0F;
         // Registers the hit circle right away, so touch input sees the drifter before its first
         // update.
         submit(i);
      }

      cursor = 0;
   }

   public static void updateAll() {
      for(int i = 0; i < count; ++i) {
         Drifter inst = instances[i];
         if(inst.active) {
            // Axis 2 is rotation: it gets no boundary pull, so its acceleration only decays while
            // its velocity turns the angle.
            for(int axis = 0; axis < 3; ++axis) {
               float[] rowData = inst.state[axis];
               float nudge = 0.0F;
               float strength = 0.01F;
               boolean outOfBounds = false;
               if(axis == 0) {
                  GraphicsContext.getImageWidth(460);
                  // Past the left or top edge adds 0.01 to acceleration each frame, past the right
                  // or bottom edge subtracts it, pulling the drifter back inside.
                  if(rowData[0] < Stage2.areaRect[0]) {
                     nudge += strength;
                     outOfBounds = true;
                  } else if(rowData[0] > Stage2.areaRect[0] + Stage2.areaRect[2]) {
                     nudge -= strength;
                     outOfBounds = true;
                  }
               } else if(axis == 1) {
                  if(rowData[0] < Stage2.areaRect[1]) {
                     nudge += strength;
                     outOfBounds = true;
                  } else if(rowData[0] > Stage2.areaRect[1] + Stage2.areaRect[3]) {
                     nudge -= strength;
                     outOfBounds = true;
                  }
               }

               // Acceleration decays 5% and takes the pull, then velocity decays 5% and takes the
               // acceleration, then position moves, so a new pull shows in the same frame.
               // Acceleration 0, velocity 1 and pull 0.01 give acceleration 0.01, velocity 0.96
               // and a position step of 0.96.
               rowData[2] = 0.95F * rowData[2] + nudge;
               rowData[1] = rowData[1] * 0.95F + rowData[2];
               rowData[0] += rowData[1];
               // The 1.8 clamp is skipped while outside, so the pull can build past it until the
               // drifter is back in the area.
               if(!outOfBounds) {
                  rowData[2] = FloatMath.clamp(rowData[2], -1.8F, 1.8F);
               }
            }

            inst.updateBounds();
            submit(i);
            // Phase moves after submit, so the box drawn this frame matches the one registered.
            inst.phase += 0.05F;
         }
      }

   }

   public static void drawAll(int scrollX, int scrollY) {
      int halfW = GraphicsContext.getImageWidth(460) / 2;
      int halfH = GraphicsContext.getImageHeight(460) / 2;
      int viewW = GraphicsContext.getWidth();
      int viewH = GraphicsContext.getHeight2();

      for(int i = 0; i < count; ++i) {
         Drifter inst = instances[i];
         if(inst.active) {
            int dx = scrollX + inst.bounds[0];
            int dy = scrollY + inst.bounds[1];
            int screenRight = dx + inst.bounds[2];
            int screenBottom = dy + inst.bounds[3];
            // Drawn only when the scrolled box overlaps the screen rectangle.
            if(screenRight >= 0 && dx < viewW && screenBottom >= 0 && dy < viewH) {
               float angle = inst.state[2][0];
               int cx = dx + inst.bounds[2] / 2;
               int cy = dy + inst.bounds[3] / 2;
               // Image 460 is centred on the box centre using the half sizes read above.
               GraphicsContext.drawImageAt(460, cx - halfW, cy - halfH);
               GameScene.drawRotatedSprite(461, cx, cy, angle, 8);
               // The hit box outline is drawn only when supportsTransform is true.
               if(GraphicsContext.supportsTransform()) {
                  GraphicsContext.setColor('\uffff');
                  GraphicsContext.drawOval(dx, dy, inst.bounds[2], inst.bounds[3]);
               }
            }
         }
      }

   }

   /**
    * Refreshes bounds, then registers a circle of radius 18 at the box centre, keyed by group 4
    * and the pool index.
    */
   private static void submit(int idx) {
      Drifter inst = instances[idx];
      inst.updateBounds();
      int screenX = inst.bounds[0] + inst.bounds[2] / 2;
      int screenY = inst.bounds[1] + inst.bounds[3] / 2;
      Stage2.touchInput.addCircle(4, idx, screenX, screenY, 18.0F, inst);
   }

   /**
    * Zeros the spin acceleration of each live entry; spin velocity is kept.
    */
   public static void clearExtra() {
      for(int i = 0; i < count; ++i) {
         instances[i].state[2][2] = 0.0F;
         instances[i].state[2][2] = 0.0F;
      }

   }

   public static float getX(int idx) {
      return instances[idx].state[0][0];
   }

   public static float getY(int idx) {
      return instances[idx].state[1][0];
   }

   /**
    * Adds straight to x and y acceleration; the next updateAll folds it into velocity.
    */
   public static void nudge(int idx, float dx, float dy) {
      instances[idx].state[0][2] += dx;
      instances[idx].state[1][2] += dy;
   }

   /**
    * Pushes along the unit vector of direction with strength one third of the velocity's length.
    * direction must be non-zero, or the division yields NaN. Direction (3,4) and velocity (0,6)
    * give unit (0.6,0.8), strength 2 and a nudge of (1.2,1.6).
    */
   public static void steer(int self, float[] direction, float[] velocity, boolean ignored) {
      float tx = direction[0];
      float ty = direction[1];
      float mag = FloatMath.sqrt(tx * tx + ty * ty);
      float nx = tx / mag;
      float ny = ty / mag;
      float speed = FloatMath.sqrt(velocity[0] * velocity[0] + velocity[1] * velocity[1]) / 3.0F;
      nudge(self, nx * speed, ny * speed);
   }
}
