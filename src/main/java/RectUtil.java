/**
 * Helpers for {@code [x,y,w,h]} int rects.
 */
public final class RectUtil {


    /** Grow/shrink all sides of a {@code [x,y,w,h]} rect. */
    public static void inflateRect(int[] r, int delta) {
        r[0] -= delta;
        r[1] -= delta;
        // Both opposite sides move, so size changes by twice delta: [10,10,20,20] with delta 3
        // becomes [7,7,26,26].
        r[2] += delta << 1;
        r[3] += delta << 1;
    }

    /** Sets the rect origin to (sx - w, sy - h) scaled by fixed-point factors (8192 = 1). */
    public static void scaleRectAt(int[] r, int sx, int sy, int num, int den) {
        // Only the origin is set; width and height stay unchanged.
        r[0] = ((num * (sx - r[2])) >> 13);
        r[1] = ((den * (sy - r[3])) >> 13);
    }

    public static boolean rectContains(int[] r, int x, int y) {
        return x >= r[0] && y >= r[1] && x < r[0] + r[2] && y < r[1] + r[3];
    }

    /** Containment against the same rect grown by 60 units in every direction. */
    public static boolean rectNearContains(int[] r, int x, int y) {
        // The bounds are half-open, the same as rectContains.
        return x >= r[0] - 60 && y >= r[1] - 60 && x < r[0] + r[2] + 60 && y < r[1] + r[3] + 60;
    }
}
