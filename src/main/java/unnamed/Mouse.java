/*
 * Simulates one wandering agent on a grid of 2-pixel cells. It carries at most one item from the
 * tiles around it back to the nest. updateMovement mixes a scent-field sample, a random direction
 * and a speed limit into velocity, then asks moveTo for the step. moveTo claims and releases cells
 * through WorldMap counters, pushes scent when it is off-grid or on an obstacle, and handles
 * pickup and nest entry. enterNest counts a delivery when an item is carried. draw picks a sprite
 * from angle, which turns toward one of 36 directions.
 */
package unnamed;

public class Mouse implements Actor {
   public static float[] scratchVector = new float[2];
   public float[] position = new float[2];
   public float[] velocity = new float[2];
   private float[] lastDirection;
   private float targetAngle;
   private float angle;
   public float[] smoothVelocity = new float[2];
   /**
    * -1 means no cell is held yet; moveTo releases the old cell only when cell[0] >= 0.
    */
   public int[] cell = {-1, -1};
   public boolean onObstacle;
   public final int mouseId;
   /**
    * Image index of the carried item as returned by pickUpFoodAt, or -1 when empty.
    */
   public int targetBerry;
   public boolean atNest;
   private boolean blocked;

   public Mouse(int id) {
      this.lastDirection = new float[2];
      this.mouseId = id;
      this.targetBerry = -1;
      // Entering with no item counts nothing and sets atNest. The loop then retries points offset
      // by randomInt(50) - 25 around nestCenter until moveTo accepts one.
      this.enterNest();

      while(!this.moveTo((float)(WorldMap.nestCenter[0] + GameUtils.randomInt(50) - 25), (float)(WorldMap.nestCenter[1] + GameUtils.randomInt(50) - 25))) {
      }

      Vec2.setZero(this.velocity);
      Vec2.setZero(this.smoothVelocity);
   }

   public void updateMovement() {
      // A rejected or obstacle step last frame damps velocity to 20% before new forces are added.
      if (this.blocked) {
         Vec2.scale(this.velocity, 0.2F);
      }

      AntGameScreen.scentField.sample(scratchVector, this.position[0], this.position[1]);
      Vec2.addScaled(this.velocity, scratchVector, 0.1F);
      DirectionTable.randomDirection(scratchVector);
      Vec2.addScaled(this.velocity, scratchVector, 0.2F);
      float lengthSquared = Vec2.lengthSquared(this.velocity);
      if (lengthSquared > 1.0F) {
         // Pull the speed back towards 1.
         float length = FloatMath.sqrt(lengthSquared);
         // Example: length 2 gives a factor of -0.2 * 1 / 2 = -0.1, so velocity shrinks to 0.9
         // times, length 1.8.
         Vec2.setScaled(scratchVector, this.velocity, -0.2F * (length - 1.0F) / length);
         Vec2.add(this.velocity, scratchVector);
      }

      Vec2.scale(this.smoothVelocity, 0.9F);
      // Exponential average that keeps 90% of the old value each frame.
      Vec2.addScaled(this.smoothVelocity, this.velocity, 0.100000024F);
      // Each step covers a third of velocity. Landing on an obstacle counts as blocked even though
      // the move succeeds.
      if (!this.moveTo(this.position[0] + this.velocity[0] * 0.33F, this.position[1] + this.velocity[1] * 0.33F) || this.onObstacle) {
         this.blocked = true;
      } else {
         this.blocked = false;
      }

      // The target only changes once direction moves by more than 0.3, so small wobbles keep the
      // sprite steady.
      if (Vec2.distance(this.lastDirection, this.velocity) > 0.3F) {
         Vec2.copy(this.lastDirection, this.velocity);
         this.targetAngle = DirectionTable.quantizeAngle(this.velocity, 36);
      }

      if (this.angle != this.targetAngle) {
         // Turn half a step at a time along the shorter way round the 36 directions.
         float delta = FloatMath.mod(this.targetAngle - this.angle + 18.0F, 36.0F) - 18.0F;
         if (FloatMath.abs(delta) < 0.5F) {
            this.angle = this.targetAngle;
         } else if (delta < 0.0F) {
            this.angle -= 0.5F;
         } else if (delta > 0.0F) {
            this.angle += 0.5F;
         }

         this.angle = FloatMath.mod(this.angle, 36.0F);
      }

   }

   public boolean moveTo(float x, float y) {
      boolean moved = false;
      // Accepts x in [0, screenWidth) and y in [0, screenHeight].
      if (x >= 0.0F && y >= 0.0F && x < (float)WorldMap.screenWidth && y <= (float)WorldMap.screenHeight) {
         boolean inNest = false;
         // Example: (13.7, 6.2) maps to cell (6, 3).
         int cellX = (int)x / 2;
         int cellY = (int)y / 2;
         // Staying in the held cell succeeds without touching any counters.
         if (cellX == this.cell[0] && cellY == this.cell[1]) {
            moved = true;
         }

         if (!moved) {
            // -1 stands for outside the grid and -2 marks an obstacle cell.
            byte cellValue = -1;
            if (cellX >= 0 && cellX < WorldMap.gridWidth && cellY >= 0 && cellY < WorldMap.gridHeight) {
               cellValue = WorldMap.cellScent[cellY][cellX];
            }

            boolean obstacle = false;
            if (cellValue == -2) {
               obstacle = true;
            }

            if (cellValue == -1) {
               // Off-grid points push scent against the velocity and reject the move.
               Vec2.setScaled(scratchVector, this.velocity, -0.1F);
               AntGameScreen.scentField.splatRadius(scratchVector, x, y, 1.0F);
            } else if (WorldMap.decrementCell(cellX, cellY) || obstacle) {
               if (this.cell[0] >= 0)
                  WorldMap.incrementCell(this.cell[0], this.cell[1]);
               this.cell[0] = cellX;
               this.cell[1] = cellY;
               this.onObstacle = obstacle;
               moved = true;
               if (this.onObstacle) {
                  // Obstacles push scent five times harder than off-grid points.
                  Vec2.setScaled(scratchVector, this.velocity, -0.5F);
                  AntGameScreen.scentField.splatRadius(scratchVector, x, y, 1.0F);
               } else {
                  inNest = WorldMap.inNest(cellX, cellY);
                  if (!this.atNest) {
                     if (inNest) {
                        this.enterNest();
                     } else {
                        // Food is looked up per tile of 8 by 8 cells, 16 pixels square.
                        int tileX = cellX / 8;
                        int tileY = cellY / 8;
                        WorldMap.collectNeighbors(tileX, tileY);
                        if (this.targetBerry == -1) {
                           this.targetBerry = WorldMap.pickUpFoodAt(tileX, tileY);
                           // The order is own tile, left, up, right, down, and the first food
                           // found wins. Left and up are only searched from tile 1 upward.
                           if (this.targetBerry == -1 && tileX > 0) {
                              this.targetBerry = WorldMap.pickUpFoodAt(tileX - 1, tileY);
                           }

                           if (this.targetBerry == -1 && tileY > 0) {
                              this.targetBerry = WorldMap.pickUpFoodAt(tileX, tileY - 1);
                           }

                           if (this.targetBerry == -1 && tileX + 1 < WorldMap.levelWidth) {
                              this.targetBerry = WorldMap.pickUpFoodAt(tileX + 1, tileY);
                           }

                           if (this.targetBerry == -1 && tileY + 1 < WorldMap.levelHeight) {
                              this.targetBerry = WorldMap.pickUpFoodAt(tileX, tileY + 1);
                           }

                           if (this.targetBerry != -1) {
                              // A flash marks the position where an item was picked up.
                              GameRenderer.particles.spawnFlash(this.position);
                           }
                        }
                     }
                  } else if (!inNest) {
                     this.leaveNest();
                  }
               }
            }
         }

         if (moved) {
            this.position[0] = x;
            this.position[1] = y;
            return true;
         }
      }

      return false;
   }

   public void draw() {
      int x = (int)this.position[0];
      int y = (int)this.position[1];
      // Sprite 50 plus the whole part of angle, e.g. 35.5 gives image 85, drawn offset 8 up and
      // left.
      GraphicsContext.drawImageAt(50 + (int)this.angle, x - 8, y - 8);
      if (this.targetBerry != -1) {
         GraphicsContext.drawImageAt(this.targetBerry, x - GraphicsContext.getImageWidth(this.targetBerry) / 2, y - GraphicsContext.getImageHeight(this.targetBerry) / 2);
      }

   }

   public void enterNest() {
      // Counts only when carrying and WorldMap.loaded is false. Past the target, each extra
      // delivery adds 1 to pending, e.g. the 11th with a target of 10.
      if (!WorldMap.loaded && this.targetBerry != -1) {
         ++WorldMap.antsOut;
         GameRenderer.startPulse();
         if (WorldMap.antsOut > WorldMap.antsTarget) {
            AbstractLevelScreen.addPending(1);
            AudioOutput.drawTextAtRight((int)this.position[0] + GameUtils.randomInt(10) - 5, (int)this.position[1] + GameUtils.randomInt(10) - 5, 1);
         }
      }

      // The item is dropped even when nothing was counted.
      this.targetBerry = -1;
      this.atNest = true;
   }

   public void leaveNest() {
      this.atNest = false;
   }

   public void idleTick() {
   }
}
