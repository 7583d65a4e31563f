/**
 * Moves one agent over a grid of 4-pixel cells in Spawner2.cellStates: -1 cells are walls, -2
 * cells can be entered but set blocked, and other cells hold a count that drops by one on entry
 * and rises by one on leaving. update blends the velocity from the trail field, a random circle
 * point and a soft speed cap, then moves half a velocity step through tryMove. Outside the
 * inBounds area the walker triggers the 4-by-4-cell slots around it and takes a target from one of
 * them; entering that area while holding one delivers it through release. stuck makes it leave the
 * area before it can deliver again.
 */
public final class Walker implements Renderable {

    private static float[] tmp = new float[2];

    public float[] pos = new float[2];
    private float[] vel = new float[2], heading = new float[2];
    private float targetAngle, angle;
    private float[] force = new float[2];
    private int[] cell = {-1, -1};
    public boolean blocked;
    private int targetId = -1;
    private boolean stuck, moving;
    


    public Walker(int seed) {
        release();
        // release runs first, so construction never counts a delivery; positions within 25 of the
        // spawn point are tried until one is accepted.
        while (!tryMove(Spawner2.spawnTable[0] + Platform.nextRandom(50) - 25,
                Spawner2.spawnTable[1] + Platform.nextRandom(50) - 25));
        Vec2.setZero(vel);
        Vec2.setZero(force);
    }


    public final void update() {
        // After a failed or blocked move, the velocity is cut to a fifth.
        if (moving) Vec2.scale(vel, 0.2f);
        GameLevel.trail.sample(tmp, pos[0], pos[1]);
        Vec2.addScaled(vel, tmp, 0.1f);
        CircleAngles.pickCirclePoint(tmp);
        Vec2.addScaled(vel, tmp, 0.2f);
        float value;
        // Speeds above 1 lose a fifth of the excess: at speed 2 the vector is scaled by -0.2 * 1 /
        // 2 = -0.1, leaving 1.8.
        if ((value = Vec2.lengthSquared(vel)) > 1.0f) {
            value = (float) Math.sqrt(value);
            Vec2.scaleTo(tmp, vel, -0.2f * (value - 1.0f) / value);
            Vec2.add(vel, tmp);
        }
        Vec2.scale(force, 0.9f);
        Vec2.addScaled(force, vel, 0.100000024f);


        // moving is true when the move was refused or landed on a -2 cell.
        moving = !(tryMove(pos[0] + 0.5f * vel[0],
            pos[1] + 0.5f * vel[1]) && !blocked);
        if (Vec2.distanceSquared(heading, vel) > 0.3f) {
            Vec2.copy(heading, vel);
            // y is negated for the screen; 36 steps of 10 degrees each, so a velocity of (0, -1)
            // gives pi/2 and step 9.
            value = FloatMath.atan2(-vel[1], vel[0]);
            value = (value * 36) / 6.2831855f;
            targetAngle = MathUtil2.mod((int)(value + 36 + 0.5f), 36);
        }
        if (angle != targetAngle) {
            // The signed difference is taken in [-18, 18), so the angle turns half a step per
            // update the shorter way round.
            if (Math.abs(value = FloatMath.modPositive(targetAngle - angle + 18.0f, 36.0f)
                - 18.0f) < 0.5f)
                angle = targetAngle;
            else if (value < 0.0f) angle -= 0.5f;
            else if (value > 0.0f) angle += 0.5f;
            angle = FloatMath.modPositive(angle, 36.0f);
        }
    }


    private boolean tryMove(float i, float j) {
        // Positions off the screen are refused; the bottom edge itself is allowed.
        if( !(i >= 0 && j >= 0 && i < Spawner2.screenWidth && j <= Spawner2.screenHeight) ) return false;

        float fi = i, fj = j;
        int cellX = (int) fi / 4;
        int cellY = (int) fj / 4;
   
        // Moves within the same cell change no counters.
        if( cellX == cell[0] && cellY == cell[1] ) {
            pos[0] = fi;
            pos[1] = fj;
            return true;
        }

        int c = -1;
        if( cellX >= 0 && cellX < Spawner2.mapWidth && cellY >= 0 && cellY < Spawner2.mapHeight )
            c = Spawner2.cellStates[cellY][cellX];
        boolean off = c == -2;

        // Walls refuse the move and push back a tenth of the velocity into the trail.
        if( c == -1 ) {
            Vec2.scaleTo(tmp, vel, -0.1f);
            GameLevel.trail.splat(tmp, fi, fj, 1.0f);
            return false;
        }

        boolean entered;
        if (Spawner2.cellStates[cellY][cellX] > 0) {
            Spawner2.cellStates[cellY][cellX]--;
            entered = true;
        } else entered = false;

        // A cell with no count left refuses entry unless it is a -2 cell.
        if( !(entered || off) )
            return false;
        int y = cell[1]; cell[1] = cellY;
        int x = cell[0]; cell[0] = cellX;

        // The cell being left gets its count back; the first accepted move has no previous cell.
        if (x >= 0)
            Spawner2.cellStates[y][x]++;

        blocked = off;

        if( blocked ) {
            Vec2.scaleTo(tmp, vel, -0.5f);
            GameLevel.trail.splat(tmp, fi, fj, 1.0f);
        } else {
            boolean inSlot = Spawner2.inBounds(cellX, cellY);
            // While stuck, the only change is clearing stuck once the walker is out of the area.
            if( stuck ) {
                if( !inSlot )
                    stuck = false;
            } else if( inSlot ) {
                release();
            } else {

                // Slots span 4 by 4 cells, 16 pixels.
                cellX /= 4;
                cellY /= 4;


                x = cellX;
                y = cellY;
                Spawner2.triggerSlot(x, y);
                if (x > 0)
                    Spawner2.triggerSlot(x - 1, y);
                if (y > 0)
                    Spawner2.triggerSlot(x, y - 1);
                if (x + 1 < Spawner2.slotCols)
                    Spawner2.triggerSlot(x + 1, y);
                if (y + 1 < Spawner2.slotRows)
                    Spawner2.triggerSlot(x, y + 1);


                // Only one target is held at a time; the slot itself is tried first, then left,
                // up, right and down.
                if( targetId == -1 ) {
                    targetId = Spawner2.takeSlot(cellX, cellY);
                    if( targetId == -1 && cellX > 0 )
                        targetId = Spawner2.takeSlot(cellX-1, cellY);
                    if( targetId == -1 && cellY > 0 )
                        targetId = Spawner2.takeSlot(cellX, cellY-1);
                    if( targetId == -1 && cellX+1 < Spawner2.slotCols)
                        targetId = Spawner2.takeSlot(cellX+1, cellY);
                    if( targetId == -1 && cellY+1 < Spawner2.slotRows)
                        targetId = Spawner2.takeSlot(cellX, cellY+1);
                    if (targetId != -1)
                        HudRenderer2.particles.spawnFlash(pos);
                }
            }
        }
        pos[0] = fi;
        pos[1] = fj;
        return true;
    }

    public final void render() {
        int x = (int) pos[0], y = (int) pos[1];
        // One image per heading step, starting at 45.
        Gfx.drawImage(45 + (int) angle, x - 13, y - 13);
        if( targetId != -1 ) {
            Gfx.drawImage(targetId, x - (Gfx.getImageWidth(targetId)/2), 
                y - Gfx.getImageHeight(targetId)/2 );
        }
    }


    /**
     * Counts a delivery only when a target is held; past foodTarget it also scores one point with a
     * label jittered by up to 5.
     */
    private void release() {
        if (targetId != -1) {
            Spawner2.delivered++;
            HudRenderer2.triggerFlash();
            if( Spawner2.delivered > Spawner2.foodTarget ) {
                GameScreen2.addScore(1);
                HudRenderer3.showBannerDefault( (int) pos[0] + Platform.nextRandom(10) - 5,
                    (int) pos[1] + Platform.nextRandom(10) - 5);        
            }

        }
        targetId = -1;
        // stuck stops a second delivery until the walker has left the inBounds area.
        stuck = true;
    }



}
