/*
 * Keeps a pool of small clusters of sprite parts, places each new cluster inside the visible area
 * without overlapping the others, removes parts that fall in a rectangle, and draws what remains.
 * Each Herd holds up to ten parts as local offsets, which place() turns into world coordinates
 * once it finds a spot. Live herds hang off the activeHead sentinel, and spawn() links each new
 * herd in at the front. Herds that fail placement or lose all their parts go back onto the
 * freePool sentinel for reuse. place() leaves the candidate's full extents in
 * GameScene.tempBounds, and collidesWithAny() reads them back, so that value has to stay untouched
 * between the two calls.
 */
package unnamed;

public class Herd
    implements StageHooks
{

    /**
     * Sentinel node whose next is the first live herd; the sentinel itself holds no parts and
     * loops skip it by stepping to next first.
     */
    private static Herd activeHead = new Herd();
    /**
     * Sentinel for recycled herds; obtain() takes from here before allocating a new Herd.
     */
    private static Herd freePool = new Herd();
    /**
     * Both counts are only recorded by respawn(); nothing shown reads them back.
     */
    private static int herdCount;
    private static int partCount;
    /**
     * Multiplies the spacing rings in place(); the fixed 180 box and the 10 margin do not use it.
     */
    private static float scale = 1.0F;
    private Herd prev;
    private Herd next;
    // triples of x, y and sprite id; a sprite id of 0 marks an empty slot
    private int points[] = new int[30];
    /**
     * Placement rectangle as x, y, width, height, padded by a 10 margin on each side around all
     * parts.
     */
    public int bounds[] = new int[4];
    /**
     * Rectangle around the origin part and the first two rings only; it is the one tested against
     * other herds' drawBounds.
     */
    public int drawBounds[] = new int[4];
    /**
     * Set to 1000 for herds spawned near the player; draw() holds parts back until
     * decayLifetimes() brings it down.
     */
    public int lifetime;
    /**
     * Shared 6 by 6 probe rectangle reused by collidesWithMap(), so that method is not reentrant.
     */
    private static int tmpRect[] = new int[4];

    private Herd()
    {
    }

    /**
     * Empties all ten slots (coordinates -1, sprite 0) and zeroes bounds, links and lifetime;
     * drawBounds keeps its old values until place() rewrites it.
     */
    public void clear()
    {
        for(int i = 0; i < points.length; i += 3)
        {
            points[i + 0] = -1;
            points[i + 1] = -1;
            points[i + 2] = 0;
        }

        GameUtils.fillInts(bounds, 0, bounds.length, 0);
        prev = null;
        next = null;
        lifetime = 0;
    }

    /**
     * Builds a cluster of i parts around a part at the origin, then searches up to 1000 times for
     * a position; flag selects searching near the player first and marks the herd with a lifetime.
     * The result is whether a position passed isPlaceable(); the points are moved into world
     * coordinates either way.
     */
    public boolean place(boolean flag, int i)
    {
        clear();
        float f = 1.002F;
        float f1 = f * scale;
        points[0] = 0;
        points[1] = 0;
        points[2] = pickSprite();
        // 180 * 1.002 is 180.36, which truncates to 180: every part must sit in the square from
        // -90 to 89 around the origin part.
        int j = (int)(180F * f);
        // For i = 10 this adds (10 - 1) / 3 = 3 parts per inner ring, giving 7 parts; the third
        // scatter then adds 10 - 7 = 3 more and fills all ten slots. At scale 1 the ring radii
        // truncate to 15-20, 22-35 and 30-45.
        scatter((i - 1) / 3, (int)(15F * f1), (int)(20F * f1), j);
        scatter((i - 1) / 3, (int)(22F * f1), (int)(35F * f1), j);
        computeBounds(drawBounds);
        scatter(i - countParts(), (int)(30F * f1), (int)(45F * f1), j);
        // Must come after the last scatter and before the search loop, because collidesWithAny()
        // reads these full extents to shift the candidate's parts.
        computeBounds(GameScene.tempBounds);
        // Offset of the inner-ring box from the full box, used to keep drawBounds at the same
        // relative spot wherever bounds lands.
        int k = drawBounds[0] - GameScene.tempBounds[0];
        int l = drawBounds[1] - GameScene.tempBounds[1];
        int i1 = (int)(10F * f);
        int j1 = (int)(10F * f);
        // The view rectangle shrunk by 10 on each side, so a herd never touches the view's edge.
        int ai[] = {
            Stage2.viewRect[0] + i1, Stage2.viewRect[1] + i1, Stage2.viewRect[2] - i1 * 2, Stage2.viewRect[3] - i1 * 2
        };
        bounds[2] = GameScene.tempBounds[2] + j1 * 2;
        bounds[3] = GameScene.tempBounds[3] + j1 * 2;
        int k1 = 0;
        boolean flag1;
        do
        {
            // The first 201 attempts of a near-player spawn use the widening window; after that,
            // and always when flag is false, the position is uniform over the inset view.
            if(!flag || k1 > 200)
            {
                bounds[0] = ai[0] + GameUtils.randomInt(ai[2] - bounds[2]);
                bounds[1] = ai[1] + GameUtils.randomInt(ai[3] - bounds[3]);
                drawBounds[0] = bounds[0] + k + j1;
                drawBounds[1] = bounds[1] + l + j1;
                // After 500 failed attempts the check relaxes: the herd-to-herd drawBounds test is
                // dropped and map contacts use the layer-2 test instead of layer 10.
                flag1 = isPlaceable(k1 > 500);
            } else
            {
                // try near the player, widening the search area with each attempt
                int l1 = (int)Stage2.player.pos[0];
                int j2 = (int)Stage2.player.pos[1];
                // The window grows by k1 percent of the herd's size, capped at the inset view.
                // Example: width 100 at attempt 50 gives a 150-wide window centred on the player
                // and clamped inside the view, leaving 50 of random slack.
                int k2 = Math.min(ai[2], bounds[2] + (k1 * bounds[2]) / 100);
                bounds[0] = Math.max(ai[0], Math.min(l1 - k2 / 2, (ai[0] + ai[2]) - k2));
                int i2 = Math.min(ai[3], bounds[3] + (k1 * bounds[3]) / 100);
                bounds[1] = Math.max(ai[1], Math.min(j2 - i2 / 2, (ai[1] + ai[3]) - i2));
                int j3 = k2 - bounds[2];
                int k3 = i2 - bounds[3];
                if(j3 > 0)
                    bounds[0] += GameUtils.randomInt(j3);
                if(k3 > 0)
                    bounds[1] += GameUtils.randomInt(k3);
                drawBounds[0] = bounds[0] + k + j1;
                drawBounds[1] = bounds[1] + l + j1;
                flag1 = isPlaceable(true);
            }
        } while(!flag1 && ++k1 < 1000);
        // Local offsets become world coordinates: the full box's left edge lands on bounds[0] plus
        // the 10 margin.
        for(int k4 = 0; k4 < points.length; k4 += 3)
        {
            points[k4 + 0] += (bounds[0] - GameScene.tempBounds[0]) + j1;
            points[k4 + 1] += (bounds[1] - GameScene.tempBounds[1]) + j1;
        }

        if(flag)
            lifetime = 1000;
        return flag1;
    }

    /**
     * Adds i parts, each at a random distance in [j, k) from a randomly chosen existing part. A
     * candidate is retried until it lies inside the square of side l around the origin and is at
     * least j away from every occupied slot.
     */
    private void scatter(int i, int j, int k, int l)
    {
        for(int i1 = 0; i1 < i; i1++)
        {
            int k1;
            int j2;
            boolean flag;
            do
            {
                // Anchors on an existing part so every new part joins the cluster; at least the
                // origin part exists, so a slot is always found.
                int j1 = pickRandomSlot();
                int l2 = j + GameUtils.randomInt(k - j);
                int i2 = GameUtils.randomInt(360);
                k1 = points[j1 + 0] + FloatMath.roundToInt(FloatMath.cos(i2) * (float)l2);
                j2 = points[j1 + 1] + FloatMath.roundToInt(FloatMath.sin(i2) * (float)l2);
                flag = k1 >= -l / 2 && k1 < l / 2 && j2 >= -l / 2 && j2 < l / 2;
                for(int j3 = 0; flag && j3 < points.length; j3 += 3)
                {
                    if(points[j3 + 2] == 0)
                        continue;
                    int k3 = points[j3 + 0] - k1;
                    int l3 = points[j3 + 1] - j2;
                    // Squared distances avoid a square root; for j = 15 every pair must be at
                    // least 225 apart squared.
                    flag &= (k3 * k3 + l3 * l3) >= (j * j);
                }

            } while(!flag);
            // Takes the lowest empty slot, so at most ten parts fit.
            int l1 = findFreeSlot();
            points[l1 + 0] = k1;
            points[l1 + 1] = j2;
            points[l1 + 2] = pickSprite();
        }

    }

    /**
     * Writes x, y, width, height of the occupied parts. The min and max start at 0, so the box
     * always includes the origin.
     */
    private void computeBounds(int ai[])
    {
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        for(int i1 = 0; i1 < points.length; i1 += 3)
        {
            if(points[i1 + 2] == 0)
                continue;
            int j1 = points[i1 + 0];
            int k1 = points[i1 + 1];
            if(j1 < i)
                i = j1;
            if(j1 > j)
                j = j1;
            if(k1 < k)
                k = k1;
            if(k1 > l)
                l = k1;
        }

        ai[0] = i;
        ai[1] = k;
        ai[2] = j - i;
        ai[3] = l - k;
    }

    /**
     * Rejects a spot that meets the play area's edges, that hits map geometry per part, or whose
     * parts come within 20 of another herd's parts. When flag is false it also rejects overlap
     * with any live herd's drawBounds.
     */
    private boolean isPlaceable(boolean flag)
    {
        if(Geometry2.rectsIntersectEdges(Stage2.areaRect, bounds))
            return false;
        if(!flag)
        {
            // A cheap whole-box test comes first, and the per-part probe only runs when the box
            // overlaps something.
            if(Stage2.touchInput.countOverlaps(bounds, 10, -1, -1) != 0 && collidesWithMap(this, 10))
                return false;
            for(Herd herd = activeHead; (herd = herd.next) != null;)
                if(Geometry2.rectsOverlap(drawBounds, herd.drawBounds))
                    return false;

        }
        if(flag && Stage2.touchInput.countOverlaps(bounds, 2, -1, -1) != 0 && collidesWithMap(this, 2))
            return false;
        // Runs in both modes, so part-to-part spacing with other herds is never relaxed.
        return !collidesWithAny(this);
    }

    public int countParts()
    {
        int i = 0;
        for(int j = 0; j < points.length; j += 3)
            if(points[j + 2] != 0)
                i++;

        return i;
    }

    /**
     * Starts at a random slot and walks up to ten slots with wraparound, returning the first
     * occupied one, or -1 if all are empty.
     */
    private int pickRandomSlot()
    {
        int i = GameUtils.randomInt(10) * 3;
        for(int j = 0; j < 10; j++)
        {
            if(points[i + 2] != 0)
                return i;
            i = (i + 3) % points.length;
        }

        return -1;
    }

    private int findFreeSlot()
    {
        for(int i = 0; i < points.length; i += 3)
            if(points[i + 2] == 0)
                return i;

        return -1;
    }

    public static void setScale(float f)
    {
        scale = f;
    }

    public static void respawn(int herdCount, int partCount)
    {
        // Both lists are dropped rather than pooled. Then herdCount herds are spawned sharing
        // partCount parts.
        freePool.next = null;
        activeHead.next = null;
        Herd.herdCount = herdCount;
        Herd.partCount = partCount;
        spawnAll(false, herdCount, partCount);
    }

    /**
     * Returns the placed herd linked in at the front of the active list, or null after putting it
     * back in the pool.
     */
    private static Herd spawn(boolean flag, int i)
    {
        Herd herd = obtain();
        if(!herd.place(flag, i))
        {
            recycle(herd);
            return null;
        }
        // prev is set here but only next is followed by the list walks in this class.
        herd.prev = activeHead;
        herd.next = activeHead.next;
        if(herd.next != null)
            herd.next.prev = herd;
        activeHead.next = herd;
        return herd;
    }

    /**
     * Splits j parts as evenly as possible over i herds, with the remainder going to later herds.
     * Example: j = 25, i = 3 gives 25/3 = 8, then 17/2 = 8, then 9/1 = 9. A failed spawn still
     * uses up its share.
     */
    public static void spawnAll(boolean flag, int i, int j)
    {
        for(int k = 0; k < i; k++)
        {
            int l = j / (i - k);
            spawn(flag, l);
            j -= l;
        }

    }

    /**
     * True when any part of the candidate, whose points are still local, comes within 20 of a
     * placed part of a live herd whose bounds overlap. Other herds' points are already in world
     * coordinates.
     */
    private static boolean collidesWithAny(Herd herd)
    {
        for(Herd herd1 = activeHead; (herd1 = herd1.next) != null;)
        {
            if(!Geometry2.rectsOverlap(herd.bounds, herd1.bounds))
                continue;
            int ai[] = herd.points;
            int ai1[] = herd1.points;
            int i = ai.length;
            int j = ai1.length;
            // candidate parts are still local; shift them as place() will
            int i2 = (herd.bounds[0] - GameScene.tempBounds[0]) + ((herd.bounds[2] - GameScene.tempBounds[2]) >> 1);
            int j2 = (herd.bounds[1] - GameScene.tempBounds[1]) + ((herd.bounds[3] - GameScene.tempBounds[3]) >> 1);
            for(int k = 0; k < i; k += 3)
            {
                if(ai[k + 2] == 0)
                    continue;
                for(int l = 0; l < j; l += 3)
                {
                    if(ai1[l + 2] == 0)
                        continue;
                    int i1 = ai[k + 0] + i2;
                    int j1 = ai[k + 1] + j2;
                    int k1 = ai1[l + 0];
                    int l1 = ai1[l + 1];
                    // 400 is 20 squared: parts closer than 20 collide.
                    if((i1 - k1) * (i1 - k1) + (j1 - l1) * (j1 - l1) < 400)
                        return true;
                }

            }

        }

        return false;
    }

    /**
     * Probes a 6 by 6 square at each part, placed from the centre of bounds plus the part's
     * offset, against touchInput layer i.
     */
    private static boolean collidesWithMap(Herd herd, int i)
    {
        int ai[] = herd.points;
        int j = ai.length;
        int ai1[] = tmpRect;
        tmpRect[3] = 6;
        ai1[2] = 6;
        for(int k = 0; k < j; k += 3)
        {
            if(ai[k + 2] == 0)
                continue;
            tmpRect[0] = (herd.bounds[0] + (herd.bounds[2] >> 1) + ai[k + 0]) - (tmpRect[2] >> 1);
            tmpRect[1] = (herd.bounds[1] + (herd.bounds[3] >> 1) + ai[k + 1]) - (tmpRect[3] >> 1);
            if(Stage2.touchInput.countOverlaps(tmpRect, i, -1, -1) != 0)
                return true;
        }

        return false;
    }

    public static int count()
    {
        int i = 0;
        for(Herd herd = activeHead; (herd = herd.next) != null; i++);
        return i;
    }

    public static int totalParts()
    {
        int i = 0;
        for(Herd herd = activeHead; (herd = herd.next) != null;)
            i += herd.countParts();

        return i;
    }

    /**
     * Removes every part whose position lies in the half-open rectangle and returns how many went.
     * Each one spawns a number effect at its spot and flushes the combo. Herds left with no parts
     * are unlinked and returned to the pool.
     */
    public static int popInRect(int ai[])
    {
        Herd herd = activeHead;
        int i = 0;
        Herd herd2;
        for(; herd.next != null; herd = herd2)
        {
            herd2 = herd.next;
            if(Geometry2.rectsOverlap(ai, herd2.bounds))
            {
                for(int j = 0; j < herd2.points.length; j += 3)
                {
                    if(herd2.points[j + 2] == 0)
                        continue;
                    int k = herd2.points[j + 0];
                    int l = herd2.points[j + 1];
                    if(k < ai[0] || k >= ai[0] + ai[2] || l < ai[1] || l >= ai[1] + ai[3])
                        continue;
                    i++;
                    // The sprite id is read before the slot is cleared below; the shown value is
                    // the next display step, capped at the maximum.
                    GameScene.effects.spawnNumber(herd2.points[j + 2], k, l, Math.min(Stage2.getDisplayProgress() + 1, Stage2.getMaxDisplay()));
                    herd2.points[j + 2] = 0;
                    Stage2.flushCombo();
                }

                // Unlinking only rewrites the predecessor's next.
                if(herd2.countParts() == 0)
                {
                    herd.next = herd2.next;
                    recycle(herd2);
                    // stay on the same predecessor so the following herd is still visited
                    herd2 = herd;
                }
            }
        }

        return i;
    }

    /**
     * Takes 20 off each positive lifetime; 1000 reaches exactly 0 after 50 calls.
     */
    public static void decayLifetimes()
    {
        Herd herd = activeHead;
        Herd herd2;
        for(; herd.next != null; herd = herd2)
        {
            herd2 = herd.next;
            if(herd2.lifetime > 0)
                herd2.lifetime -= 20;
        }

    }

    /**
     * Draws every visible part centred on its point, shifted by the camera offset (i, j), with a
     * small wobble.
     */
    public static void draw(int i, int j)
    {
        // Converts the config value to a phase, reading 1024 as one full turn of 2π and then
        // scaling by 0.2.
        float f = AccelerationScreen.getConfigValue() * 6.2831855F / 1024F * 0.2F;
        int k = GraphicsContext.getWidth();
        int l = GraphicsContext.getHeight2();
        for(Herd herd = activeHead; (herd = herd.next) != null;)
        {
            int ai[] = herd.points;
            int i1 = herd.points.length;
            int j1 = 0;
            for(int k1 = 0; k1 < i1; k1 += 3)
            {
                int l1 = ai[k1 + 2];
                if(l1 == 0)
                    continue;
                int i2 = i + ai[k1 + 0];
                int j2 = j + ai[k1 + 1];
                // Culls parts more than 40 or 43 beyond the screen. j1 counts occupied parts and
                // rises even for culled ones. Part j1 is hidden until lifetime is at most j1 *
                // 100, so the tenth part appears at 900 and the first only at 0.
                if(i2 + 40 >= 0 && i2 - 40 < k && j2 + 43 >= 0 && j2 - 43 < l && herd.lifetime <= (j1 * 1000) / 10)
                {
                    int k2 = GraphicsContext.getImageWidth(l1);
                    int l2 = GraphicsContext.getImageHeight(l1);
                    // Each offset swings by up to 3 pixels, and the slot index shifts its phase so
                    // parts do not move in step.
                    GraphicsContext.drawImageAt(l1, (i2 + (int)(FloatMath.sin(f + (float)k1 * 0.1F) * 3F + 0.5F)) - (k2 >> 1), (j2 + (int)(FloatMath.cos(0.8F * f + (float)k1 * 0.1F) * 3F + 0.5F)) - (l2 >> 1));
                }
                j1++;
            }

            // When supportsTransform() is true, outlines drawBounds and bounds in two colours as
            // well.
            if(GraphicsContext.supportsTransform())
            {
                GraphicsContext.setColor(65535);
                GraphicsContext.drawRect(herd.drawBounds[0] + i, herd.drawBounds[1] + j, herd.drawBounds[2], herd.drawBounds[3]);
                GraphicsContext.setColor(0xffff00);
                GraphicsContext.drawRect(herd.bounds[0] + i, herd.bounds[1] + j, herd.bounds[2], herd.bounds[3]);
            }
        }

    }

    /**
     * Returns sprite id 245 or 246, chosen by randomInt(2); 0 is never returned, because 0 marks
     * an empty slot.
     */
    private static int pickSprite()
    {
        if(GameUtils.randomInt(2) == 0)
            return 245;
        else
            return 246;
    }

    /**
     * Pops the head of the free list, or allocates a new herd when the pool is empty; the herd is
     * not cleared here because place() clears it.
     */
    private static Herd obtain()
    {
        if(freePool.next != null)
        {
            Herd herd = freePool.next;
            freePool.next = herd.next;
            return herd;
        } else
        {
            return new Herd();
        }
    }

    /**
     * Clears the herd before pushing it so its parts no longer count.
     */
    private static void recycle(Herd herd)
    {
        herd.clear();
        herd.next = freePool.next;
        freePool.next = herd;
    }
}
