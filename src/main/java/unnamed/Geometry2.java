/*
 * Geometry helpers for the stage: angle wrapping, overlap tests on rectangles stored as x, y, w, h
 * in int arrays, segment crossing and circle-versus-rectangle hits. rectsOverlap and
 * rectsOverlapOffset delegate to rectsOverlapAt, overlapArea first gates on rectsOverlap, and
 * rectsIntersectEdges feeds edge pairs to segmentsIntersect.
 */
package unnamed;

public class Geometry2 {
    public static float normalizeAngle(float degrees) {
        // Maps any angle into 0 to 360; if mod leaves a negative remainder, adding 360 moves it
        // into range, so -30 becomes 330.
        float result = FloatMath.mod(degrees, 360.0F);
        if (result < 0.0F)
            result += 360.0F;
        return result;
    }

    public static boolean rectsOverlap(int[] rectA, int[] rectB) {
        return rectsOverlapAt(rectA, 0, 0, 0, rectB, 0, 0, 0);
    }

    public static boolean rectsOverlapOffset(int[] rectA, int offsetA, int[] rectB, int offsetB) {
        return rectsOverlapAt(rectA, 0, 0, offsetA, rectB, 0, 0, offsetB);
    }

    /**
     * Each rectangle is read from startIdx and shifted by its translate pair; the X spans are
     * intersected first, and the method returns false as soon as one span is empty.
     */
    public static boolean rectsOverlapAt(int[] rectA, int translateXA, int translateYA, int startIdxA, int[] rectB,
            int translateXB, int translateYB, int startIdxB) {
        int left = (translateXA + rectA[startIdxA + 0]) >= (translateXB + rectB[startIdxB + 0])
                ? (translateXA + rectA[startIdxA + 0])
                : (translateXB + rectB[startIdxB + 0]);
        int right = (translateXA + rectA[startIdxA + 0] + rectA[startIdxA + 2]) <= (translateXB + rectB[startIdxB + 0]
                + rectB[startIdxB + 2]) ? (translateXA + rectA[startIdxA + 0] + rectA[startIdxA + 2])
                        : (translateXB + rectB[startIdxB + 0] + rectB[startIdxB + 2]);
        // Strict > means rectangles that only share an edge still overlap: x 0 w 10 and x 10 w 5
        // give left 10 equal to right 10.
        if (left > right)
            return false;
        int top = (translateYA + rectA[startIdxA + 1]) >= (translateYB + rectB[startIdxB + 1])
                ? (translateYA + rectA[startIdxA + 1])
                : (translateYB + rectB[startIdxB + 1]);
        int bottom = (translateYA + rectA[startIdxA + 1] + rectA[startIdxA + 3]) <= (translateYB + rectB[startIdxB + 1]
                + rectB[startIdxB + 3]) ? (translateYA + rectA[startIdxA + 1] + rectA[startIdxA + 3])
                        : (translateYB + rectB[startIdxB + 1] + rectB[startIdxB + 3]);
        return top <= bottom;
    }

    public static int overlapArea(int[] rectA, int[] rectB) {
        if (!rectsOverlap(rectA, rectB))
            return 0;
        int left = rectA[0] >= rectB[0] ? rectA[0] : rectB[0];
        int right = (rectA[0] + rectA[2]) <= (rectB[0] + rectB[2]) ? (rectA[0] + rectA[2]) : (rectB[0] + rectB[2]);
        int top = rectA[1] >= rectB[1] ? rectA[1] : rectB[1];
        int bottom = (rectA[1] + rectA[3]) <= (rectB[1] + rectB[3]) ? (rectA[1] + rectA[3]) : (rectB[1] + rectB[3]);
        // Example: (0,0,10,10) and (5,5,10,10) intersect in a 5 by 5 square, area 25;
        // edge-touching rectangles pass the overlap test but yield 0.
        return (right - left) * (bottom - top);
    }

    public static boolean segmentsIntersect(float ax1, float ay1, float ax2, float ay2, float bx1, float by1,
            float bx2, float by2) {
        float dx = ax2 - ax1;
        float dy = -(ay2 - ay1);
        // Holds, by a cross-product ratio, the fraction along segment B at which it crosses the
        // line through A.
        float alongA = ((ax1 - bx1) * dy + (ay1 - by1) * dx) / ((bx2 - bx1) * dy + (by2 - by1) * dx);
        // Fraction along A where it meets the line through B, ends excluded.
        float fractionOnA = ((bx1 - ax1) * -(by2 - by1) + (by1 - ay1) * (bx2 - bx1))
                / ((ax2 - ax1) * -(by2 - by1) + (ay2 - ay1) * (bx2 - bx1));
        // Both fractions must lie strictly between 0 and 1, so contact at an endpoint fails;
        // parallel segments divide by zero, and the NaN or infinity produced fails these
        // comparisons too.
        return alongA > 0.0F && alongA < 1.0F && fractionOnA > 0.0F && fractionOnA < 1.0F;
    }

    public static boolean rectsIntersectEdges(int[] rectA, int[] rectB) {
        int[] xsA = new int[4];
        int[] ysA = new int[4];
        int[] xsB = new int[4];
        int[] ysB = new int[4];

        xsA[0] = rectA[0];
        xsA[1] = rectA[0] + rectA[2];
        xsA[2] = rectA[0];
        xsA[3] = rectA[0] + rectA[2];
        ysA[0] = rectA[1];
        ysA[1] = rectA[1];
        ysA[2] = rectA[1] + rectA[3];
        ysA[3] = rectA[1] + rectA[3];

        xsB[0] = rectB[0];
        xsB[1] = rectB[0] + rectB[2];
        xsB[2] = rectB[0];
        xsB[3] = rectB[0] + rectB[2];
        ysB[0] = rectB[1];
        ysB[1] = rectB[1];
        ysB[2] = rectB[1] + rectB[3];
        ysB[3] = rectB[1] + rectB[3];

        // Corners run top-left, top-right, bottom-left, bottom-right, so these index pairs give
        // the top, left, right and bottom edges.
        int[] fromCorner = new int[] { 0, 0, 1, 2 };
        int[] toCorner = new int[] { 1, 2, 3, 3 };

        // Tries all 16 edge pairs; since segmentsIntersect ignores endpoint and parallel contact,
        // nested rectangles or collinear shared edges return false.
        for (int edge = 0; edge < 4; edge++) {
            int ax1 = xsA[fromCorner[edge]];
            int ay1 = ysA[fromCorner[edge]];
            int ax2 = xsA[toCorner[edge]];
            int ay2 = ysA[toCorner[edge]];
            for (int other = 0; other < 4; other++) {
                if (segmentsIntersect(ax1, ay1, ax2, ay2, xsB[fromCorner[other]], ysB[fromCorner[other]],
                        xsB[toCorner[other]], ysB[toCorner[other]]))
                    return true;
            }
        }
        return false;
    }

    public static boolean circleHitsRect(int[] rect, int rectOffset, int[] circle, int circleOffset) {
        // The circle's diameter is its width; the centre uses the same radius on both axes
        int halfW = circle[circleOffset + 2] / 2;
        int circleCenterX = circle[circleOffset + 0] + halfW;
        int circleCenterY = circle[circleOffset + 1] + halfW;

        // Clamping the centre into the rectangle gives the rectangle's nearest point; a centre
        // already inside leaves distance 0.
        int clampedX = circleCenterX;
        int clampedY = circleCenterY;
        int rectLeft = rect[rectOffset + 0];
        int rectRight = rectLeft + rect[rectOffset + 2];
        int rectTop = rect[rectOffset + 1];
        int rectBottom = rectTop + rect[rectOffset + 3];

        if (clampedX < rectLeft)
            clampedX = rectLeft;
        if (clampedX > rectRight)
            clampedX = rectRight;
        if (clampedY < rectTop)
            clampedY = rectTop;
        if (clampedY > rectBottom)
            clampedY = rectBottom;

        int distSq = (circleCenterX - clampedX) * (circleCenterX - clampedX)
                + (circleCenterY - clampedY) * (circleCenterY - clampedY);
        int radiusSq = halfW * halfW;
        // Strict comparison means exact tangency misses, and an odd width 21 gives radius 10.
        // Example: circle (0,0,20) has centre (10,10), radius 10; against rect (15,0,10,10) the
        // nearest point is (15,10), distance squared 25 below 100, a hit.
        return distSq < radiusSq;
    }
}
