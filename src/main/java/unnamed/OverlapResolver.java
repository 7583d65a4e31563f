/*
 * Pushes apart overlapping children of a widget in one pass: every intersecting pair adds opposite
 * half-shifts along its axis of least overlap, and the summed shifts are applied to the bounds
 * only after all pairs are checked, so detection uses the original positions.
 */
package unnamed;

public class OverlapResolver {

    private static int[][] offsets;

    public static void resolve(Widget parent) {
        int count = parent.childCount();
        // The static offsets array is reused across calls, growing only when there are more
        // children; otherwise it is zeroed.
        if (offsets == null || offsets.length < count)
            offsets = new int[count][2];
        else
            ArrayUtil.fillRows(offsets, 0);

        Widget wa = null;
        Widget wb;
        for (int a = 0; (wa = parent.getChild(a)) != null; a++) {
            for (int b = a + 1; (wb = parent.getChild(b)) != null; b++) {
                int[] ra = wa.bounds;
                int[] rb = wb.bounds;
                if (RectOps.rectsIntersect(ra, rb)) {
                    int ax = -RectOps.separationDistance(ra, rb, 0);
                    int ay = -RectOps.separationDistance(ra, rb, 1);
                    // Select the smallest distance to move, then select an
                    // axis.
                    int axis;
                    int dist;
                    if (ax < ay) {
                        axis = 0;
                        dist = RectOps.centerOffset(rb, ra, axis) > 0 ? ax : -ax;
                    } else {
                        axis = 1;
                        dist = RectOps.centerOffset(rb, ra, axis) > 0 ? ay : -ay;
                    }
                    // Integer halving drops an odd unit: a distance of 5 moves each widget by 2.
                    offsets[a][axis] += dist / 2;
                    offsets[b][axis] -= dist / 2;
                }
            }
        }

        Widget w = null;
        int i = 0;
        while ((w = parent.getChild(i)) != null) {
            int[] b = w.bounds;
            b[0] += offsets[i][0];
            b[1] += offsets[i][1];
            i++;
        }
    }

}
