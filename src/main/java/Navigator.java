/**
 * Drives a camera over a horizontally wrapping background whose width per row comes from
 * curveTable. The camera lives in a CubicBezier filter: getPos samples it, trackPoint and
 * moveToScreen start animations, updateTiming feeds the clock and stops finished ones, and
 * advanceCurve stretches a running one. World x counts turns while camera x uses 1800 per turn.
 * initTables must run before any conversion, and many calls overwrite the static buffers.
 */
public final class Navigator implements GameContext
{
    // per-row wrap width of the horizontal projection
    private static short[] curveTable = new short[1000];
    private static float[] targetPos = new float[2];
    private static CubicBezier filter = new CubicBezier(600.0F);
    private static float[] pos = new float[2];
    private static float[] origin = new float[2];
    private static int[] cellA = new int[2];
    private static int[] cellB = new int[2];
    private static int lastTime;

    public static void initTables()
    {
        for (int i = 0; i < 1000; i++)
        {
            // (i - 500) << 1 binds before the division, so norm runs from -1000/1010 to 998/1010
            // and every entry is positive: 1800 at row 500, 252 at row 0.
            float norm = (i - 500 << 1) / 1010.0F;
            curveTable[i] = (short) (int) ((float) Math.sqrt(1.0F - norm * norm) * 1800.0F);
        }
        filter.setInitial(GameState.cameraPos);
    }

    public static void wrapHeading()
    {
        filter.evaluate(pos);
        // 1800 is one full turn, so wrapping x shows the same view while keeping values bounded.
        pos[0] = FloatMath.modPositive(pos[0], 1800.0F);
        filter.setInitial(pos);
    }

    public static void setTargetFromScreen(int a, int b)
    {
        // Freezes the animation at the current camera, then stores the world point under screen
        // (a, b) in targetPos for moveToScreen.
        getPos(pos);
        filter.setInitial(pos);
        screenToWorld(targetPos, pos, a, b);
    }

    public static void moveToScreen(int a, int b)
    {
        worldToScreen(pos, targetPos, a, b);
        filter.begin(pos, 200);
    }

    public static void advanceCurve()
    {
        CubicBezier c = filter;

        if (!c.running || c.currentTime >= c.endTime) return;

        // With start 0, end 1000 and now 700, split gets 0.7, 300 remains and k becomes 5.
        if (c.currentTime > c.startTime)
            c.split((float) (c.currentTime - c.startTime) / (c.endTime - c.startTime));

        float remaining = c.endTime - c.currentTime;
        int duration = 1500;
        float k = duration / remaining;

        // rescale the tangent to the new duration
        for (int i = c.controlPoints[1].length; --i >= 0;)
            c.controlPoints[1][i] -= c.controlPoints[0][i];
        // Scaling P1 - P0 by k keeps the start velocity, 3(P1 - P0) over the duration, unchanged
        // as the remaining time becomes 1500.
        for (int i = c.controlPoints[1].length; --i >= 0;)
            c.controlPoints[1][i] *= k;
        FloatArrays.addFloats(c.controlPoints[1], c.controlPoints[0]);

        for (int i = c.controlPoints[1].length; --i >= 0;)
            c.controlPoints[2][i] = c.controlPoints[1][i] - c.controlPoints[0][i];
        FloatArrays.addFloats(c.controlPoints[2], c.controlPoints[0]);
        FloatArrays.copyFloats(c.controlPoints[3], c.controlPoints[2]);

        c.startTime = c.currentTime;
        c.endTime = c.startTime + duration;
    }

    public static void trackPoint(float[] p)
    {
        getPos(origin);
        worldToScreen(pos, p, Gfx.getTargetWidth() / 2, Gfx.getTargetHeight() / 2);
        // take the shorter way around the wrapped axis
        pos[0] = origin[0] + FloatMath.modPositive(pos[0] - origin[0] + 900.0F, 1800.0F) - 900.0F;
        // Origin x 100 and target 1750 give -50, 150 units left instead of 1650 right; the
        // animation lasts that distance plus 250.
        float delta = Vec2.distance(origin, pos);

        filter.begin(pos, (int) (delta + 250.0F));
    }

    public static boolean isMoving()
    {
        return filter.running;
    }

    private static void screenToWorld(float[] out, float[] base, int x, int y)
    {
        int row = y + (int) base[1];
        out[1] = row;
        // The row's width turns the pixel offset from screen centre into turns, which are added to
        // the camera's turns.
        out[0] = base[0] / 1800.0F + (float) (x - Gfx.getTargetWidth() / 2) / curveTable[row];
    }

    public static void fillScreenPos(float[] out, int x, int y)
    {
        getPos(pos);
        screenToWorld(out, pos, x, y);
    }

    public static void toScreenCoords(int[] out, float[] worldPos)
    {
        getPos(pos);
        out[1] = (int) (worldPos[1] - pos[1]);
        // The turn difference is wrapped into -0.5 to 0.5 to use the nearer copy; 0.25 on an
        // 1800-wide row lands 450 pixels right of centre.
        float dx = FloatMath.modPositive(worldPos[0] - pos[0] / 1800.0F + 0.5F, 1.0F) - 0.5F;
        out[0] = Gfx.getTargetWidth() / 2 + (int) (dx * curveTable[(int) worldPos[1]]);
    }

    private static void worldToScreen(float[] outPos, float[] in, int screenWidth, int screenHeight)
    {
        // Inverse of toScreenCoords: the camera that shows world point in at screen point
        // (screenWidth, screenHeight), its row clamped between 50 and 760 minus screen height.
        outPos[1] = MathUtil.clamp(-screenHeight + in[1], 50.0F, 760 - Gfx.getTargetHeight());
        outPos[0] = (float) (Gfx.getTargetWidth() / 2 - screenWidth) / curveTable[(int) in[1]] + in[0];
        outPos[0] *= 1800.0F;
    }

    public static float distanceSquaredCells(float[] a, float[] b)
    {
        toScreenCoords(cellA, a);
        toScreenCoords(cellB, b);
        int dx = cellA[0] - cellB[0];
        int dy = cellA[1] - cellB[1];
        return (dx * dx + dy * dy);
    }

    public static void setNormalizedPos(float[] v, float scalarA, float scalarB)
    {
        v[0] = scalarA;
        // b = 1 maps to row 0, b = 0.5 to row 250 and b = 0 to row 500.
        v[1] = 500 - 500 * scalarB;
    }

    public static void updateTiming()
    {
        lastTime = ScriptRunner.getElapsed();

        CubicBezier c = filter;
        c.currentTime = lastTime;

        // Once the end time passes, running is cleared, so isMoving reports false and advanceCurve
        // stops stretching.
        if (c.running && c.currentTime >= c.endTime)
        {
            FloatArrays.copyFloats(c.controlPoints[0], c.controlPoints[3]);
            FloatArrays.copyFloats(c.controlPoints[1], c.controlPoints[3]);
            c.running = false;
        }
    }

    public static void drawGrid()
    {
        getPos(pos);
        int startY = (int) pos[1];

        int baseY = startY;
        for (int y = baseY; y < baseY + Gfx.getTargetHeight(); y++)
        {
            int rowWidth = curveTable[y];
            int left = (int) (Gfx.getTargetWidth() / 2 - rowWidth * pos[0] / 1800.0f);

            int i = 0;
            // tile the background row by row
            for (int x = MathUtil2.mod(left + i, rowWidth) - rowWidth; x < Gfx.getTargetWidth(); x += rowWidth)
            {
                // The 1-pixel-high clip draws one row of image 497 per copy; the first copy starts
                // up to one row width left of the screen edge, so width 1800 and left 2000 start
                // at -1600.
                Gfx.setClip(x, y - startY, rowWidth, 1);
                Gfx.drawImage(497, x, -startY);
            }
        }

        RectStack.resetClip();

        if (ResourceArchive.isAvailable(2, 1)) Gfx.drawImage(1, 0, -startY);
    }

    public static void getPos(float[] outPos)
    {
        filter.evaluate(outPos);
        outPos[1] = (int) MathUtil.clamp(outPos[1], 50.0F, 760 - Gfx.getTargetHeight());
    }
}
