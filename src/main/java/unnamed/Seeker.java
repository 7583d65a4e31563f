/*
 * Steers a point around the play area by easing its heading toward a target angle and its speed
 * toward a turn-dependent cap. tick() runs update() before move() each step. move() advances the
 * point, reflects the target heading when it crosses an area edge, and snaps toward the view
 * centre when it leaves the view or stays outside too long. It also records a breadcrumb trail,
 * and type 1000 registers a touch circle ahead of itself.
 */
package unnamed;

public class Seeker
    implements StageHooks
{
    /**
     * Bit 1 marks being outside the area horizontally and bit 2 vertically; 0 is inside and 255
     * marks a forced return.
     */
    public int mode;
    /**
     * Grows by 20 per move while outside with the heading settled; past 500 it can force a return.
     */
    public int stuckTicks;
    public float[] pos = new float[2];
    public float[] dir = new float[2];
    public int type;
    public int level;
    public float angle;
    public float speed;
    public float targetAngle;
    public float turnSpeed;
    /**
     * Ring of 20 x,y pairs; trailIndex is the next pair to overwrite.
     */
    public int[] trail = new int[40];
    public int trailIndex;
    public boolean alive;

    /**
     * The trail is filled with copies of the start point so it has no stale entries before real
     * movement.
     */
    public void reset(int type, int level, float x, float y)
    {
        this.type = type;
        this.level = level;
        alive = true;
        mode = 0;
        pos[0] = x;
        pos[1] = y;
        for(int i = 0; i < trail.length; i += 2)
        {
            trail[i] = (int)x;
            trail[i + 1] = (int)y;
        }

        trailIndex = 0;
        stuckTicks = 0;
    }

    /**
     * Sets the new target and moves the current angle by 360 when needed, so easing takes the
     * short way. Example: angle 350, target 10 differ by 340, so angle becomes -10 and eases up to
     * 10.
     */
    public void turnTo(float target)
    {
        angle = Geometry2.normalizeAngle(angle);
        targetAngle = Geometry2.normalizeAngle(target);
        if(FloatMath.abs(targetAngle - angle) > 180F)
            if(targetAngle > 180F)
                angle += 360F;
            else
                angle -= 360F;
    }

    /**
     * Turns instantly with no easing, then runs update() once so dir matches the new angle.
     */
    public void jumpTo(float target)
    {
        (new StringBuffer()).append("").append(target).toString();
        targetAngle = Geometry2.normalizeAngle(target);
        angle = targetAngle;
        update();
    }

    public void update()
    {
        float f = 0.05F;
        // Mode 3, outside on both axes, doubles the easing rate so the turn back is faster.
        if(mode == 3)
            f *= 2.0F;
        angle = Interpolation.approach(angle, targetAngle, f, 5F);
        float f1 = angleDiff(angle, targetAngle);
        if(!alive)
        {
            turnSpeed = 0.0F;
        } else
        {
            // Once aligned, the speed cap eases toward 3. While still turning it eases toward 1,
            // and with hints on a gap under 5 degrees leaves the cap unchanged.
            if(f1 == 0.0F)
            {
                turnSpeed = Interpolation.approach(turnSpeed, 3F, 0.01F, 0.01F);
            } else
            if(!GameData.hintsOn)
                turnSpeed = Interpolation.approach(turnSpeed, 1.0F, 0.02F, 0.02F);
            else
            if(f1 >= 10F)
                turnSpeed = Interpolation.approach(turnSpeed, 1.0F, 0.02F, 0.02F);
            else
            if(f1 >= 5F)
                turnSpeed = Interpolation.approach(turnSpeed, 1.0F, 0.01F, 0.005F);
        }
        // Speed follows the cap; when not alive the cap is 0, so it eases to a stop at a slower
        // rate.
        speed = Interpolation.approach(speed, turnSpeed, alive ? 0.05F : 0.02F, alive ? 0.01F : 0.01F);
        updateDirection(angle, speed);
    }

    /**
     * Smallest separation between two angles. Example: 350 and 10 swap to 10 and 350, giving
     * min(340, 20) = 20.
     */
    private float angleDiff(float f, float f1)
    {
        f = Geometry2.normalizeAngle(f);
        f1 = Geometry2.normalizeAngle(f1);
        if(f > f1)
        {
            float f2 = f;
            f = f1;
            f1 = f2;
        }
        return FloatMath.min(f1 - f, FloatMath.abs(360F - (f1 - f)));
    }

    /**
     * Only the angle, converted from degrees, sets the unit vector; the speed argument does not.
     */
    private void updateDirection(float f, float f1)
    {
        float f2 = FloatMath.toRadians(f);
        dir[0] = FloatMath.cos(f2);
        dir[1] = FloatMath.sin(f2);
    }

    private void move()
    {
        float f = pos[0] + speed * dir[0];
        float f1 = pos[1] + speed * dir[1];
        pos[0] = f;
        pos[1] = f1;
        // Coming back inside the area from any outside mode resets the mode and the stuck counter.
        if(mode > 0 && f >= (float)Stage2.areaRect[0] && f < (float)(Stage2.areaRect[0] + Stage2.areaRect[2]) && f1 >= (float)Stage2.areaRect[1] && f1 < (float)(Stage2.areaRect[1] + Stage2.areaRect[3]))
        {
            mode = 0;
            stuckTicks = 0;
        } else
        {
            // bit 1: outside horizontally, bit 2: outside vertically
            int i = 0;
            if(f < (float)Stage2.areaRect[0] || f >= (float)(Stage2.areaRect[0] + Stage2.areaRect[2]))
                i |= 1;
            if(f1 < (float)Stage2.areaRect[1] || f1 >= (float)(Stage2.areaRect[1] + Stage2.areaRect[3]))
                i |= 2;
            if(i != mode)
            {
                // reflect the heading off the edge that was just crossed
                float f2 = targetAngle;
                // Only a newly crossed axis reflects. Horizontal gives 180 - a, so 30 becomes 150;
                // vertical gives -a.
                if((mode & 1) == 0)
                {
                    if(f < (float)Stage2.areaRect[0])
                        f2 = 180F - f2;
                    else
                    if(f >= (float)(Stage2.areaRect[0] + Stage2.areaRect[2]))
                        f2 = 180F - f2;
                }
                if((mode & 2) == 0)
                {
                    if(f1 < (float)Stage2.areaRect[1])
                        f2 = -f2;
                    else
                    if(f1 >= (float)(Stage2.areaRect[1] + Stage2.areaRect[3]))
                        f2 = -f2;
                }
                mode = i;
                turnTo(f2);
            }
        }
        boolean flag = false;
        if(mode != 0 && angle == targetAngle)
            stuckTicks += 20;
        // After more than 500, an outside point whose heading is not axis-aligned (cos or sin
        // strictly between -1 and 1) is sent back.
        if(stuckTicks > 500 && mode != 0)
        {
            float f3 = FloatMath.cos(FloatMath.toRadians(angle));
            float f4 = FloatMath.sin(FloatMath.toRadians(angle));
            if((f < (float)Stage2.areaRect[0] || f >= (float)(Stage2.areaRect[0] + Stage2.areaRect[2])) && f3 > -1F && f3 < 1.0F)
                flag = true;
            if((f1 < (float)Stage2.areaRect[1] || f1 >= (float)(Stage2.areaRect[1] + Stage2.areaRect[3])) && f4 > -1F && f4 < 1.0F)
                flag = true;
        }
        // Leaving the view, or being stuck, aims the point straight at the view centre; mode 255
        // then stops reflection until it is back inside.
        if(f < (float)Stage2.viewRect[0] || f >= (float)(Stage2.viewRect[0] + Stage2.viewRect[2]) || f1 < (float)Stage2.viewRect[1] || f1 >= (float)(Stage2.viewRect[1] + Stage2.viewRect[3]) || flag)
        {
            // head straight back towards the centre of the view
            float f5 = Stage2.viewRect[0] + Stage2.viewRect[2] / 2 - f;
            float f6 = Stage2.viewRect[1] + Stage2.viewRect[3] / 2 - f1;
            float f7 = FloatMath.atan2(f6, f5);
            jumpTo(FloatMath.toDegrees(f7));
            mode = 255;
            stuckTicks = 0;
        }
        if(dir[0] != 0.0F || dir[1] != 0.0F)
        {
            // Looks at the previous pair; a new pair is written only after moving 15 (225 squared)
            // from it.
            int j = MathUtil.wrap(trailIndex - 2, trail.length);
            int k = (int)pos[0] - trail[j];
            int l = (int)pos[1] - trail[j + 1];
            if(k * k + l * l >= 225)
            {
                trail[trailIndex] = (int)pos[0];
                trail[trailIndex + 1] = (int)pos[1];
                trailIndex = (trailIndex + 2) % trail.length;
            }
        }
        // Uses the position before any jump this step and places the circle 6 ahead along dir.
        if(type == 1000)
        {
            float f8 = 10.200001F;
            float f9 = 6F;
            Stage2.touchInput.addCircle(1, 20, f + f9 * dir[0], f1 + f9 * dir[1], 15.6F, this);
        }
    }

    /**
     * True only when inside the area and the stage is neither full nor dead.
     */
    public boolean canRest()
    {
        return mode == 0 && !Stage2.isFull() && !Stage2.isDead();
    }

    /**
     * update() must come first so move() uses the freshly eased dir and speed.
     */
    public void tick()
    {
        update();
        move();
    }

    /**
     * Lays the trail behind the current position, 12 apart along -x with a small sine wiggle in y;
     * the last pair holds the position itself.
     */
    public void resetTrail()
    {
        for(int i = 0; i < trail.length; i += 2)
        {
            float f = FloatMath.sin(i / 2);
            trail[trail.length - i - 2] = (int)(pos[0] - (float)(i * 10) * 0.6F);
            trail[trail.length - i - 1] = (int)(pos[1] - 10F * f * 0.6F);
        }

    }
}
