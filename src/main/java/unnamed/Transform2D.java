/*
 * Keeps a stack of eight 2x3 affine matrices, stored row-major as a, b, tx, c, d, ty, mapping
 * points through the top one as (a*x + b*y + tx, c*x + d*y + ty). resetMatrix puts identity at
 * depth 0; translate, rotate and scale multiply on the right, so later calls act in the already
 * transformed space. pushMatrix copies the top into the next slot and popMatrix returns to it.
 */
package unnamed;

public class Transform2D {

    private static float[] pointA = new float[2];
    private static float[] pointB = new float[2];
    private static float[] pointC = new float[2];
    private static float[][] matrixStack = new float[8][6];
    private static int stackDepth;

    public static void resetMatrix() {
        stackDepth = 0;
        float[] m = matrixStack[stackDepth];
        m[0] = 1.0f;
        m[1] = 0.0f;
        m[2] = 0.0f;

        m[3] = 0.0f;
        m[4] = 1.0f;
        m[5] = 0.0f;
    }

    public static void pushMatrix() {
        // Depth 7 is the last slot, so at most seven nested pushes fit after reset.
        GameUtils.copyArray(matrixStack[stackDepth], 0, matrixStack[stackDepth + 1], 0, 6);
        stackDepth++;
    }

    public static void popMatrix() {
        stackDepth--;
    }

    public static void translate(float[] p) {
        translate(p[0], p[1]);
    }

    public static void translate(float x, float y) {
        float[] m = matrixStack[stackDepth];
        // Translation goes through the linear part: after scale(2, 2), translate(1, 0) moves tx by
        // 2.
        m[2] += x * m[0] + y * m[1];
        m[5] += x * m[3] + y * m[4];
    }

    public static void rotate(float degrees) {
        float[] m = matrixStack[stackDepth];
        float c = FloatMath.cos(degrees);
        float s = FloatMath.sin(degrees);
        float m0 = c * m[0] + s * m[1];
        float m1 = -s * m[0] + c * m[1];
        float m3 = c * m[3] + s * m[4];
        float m4 = -s * m[3] + c * m[4];
        m[0] = m0;
        m[1] = m1;
        m[3] = m3;
        m[4] = m4;
    }

    public static void scale(float x, float y) {
        float[] m = matrixStack[stackDepth];
        m[0] *= x;
        m[1] *= y;
        m[3] *= x;
        m[4] *= y;
    }

    private static void transformPoint(float[] dest, float x, float y) {
        float[] m = matrixStack[stackDepth];
        dest[0] = m[0] * x + m[1] * y + m[2];
        dest[1] = m[3] * x + m[4] * y + m[5];
    }

    public static void drawPolygon(float[][] triangles) {
        // Each row holds one triangle as six floats; corners go through the current matrix, are
        // truncated to ints and drawn from the last triangle to the first.
        for (int i = triangles.length; --i >= 0;) {
            float[] t = triangles[i];
            transformPoint(pointA, t[0], t[1]);
            transformPoint(pointB, t[2], t[3]);
            transformPoint(pointC, t[4], t[5]);
            GraphicsContext.fillTriangle(
                    (int) pointA[0], (int) pointA[1],
                    (int) pointB[0], (int) pointB[1],
                    (int) pointC[0], (int) pointC[1]);
        }
    }

    public static void transformInto(float[] out, float x, float y) {
        float[] m = matrixStack[stackDepth];
        out[0] = m[0] * x + m[1] * y + m[2];
        out[1] = m[3] * x + m[4] * y + m[5];
    }


}
