/*
 * Stores one 2D vector per grid point, with points spaced cellSize pixels apart across the screen.
 * splat adds a direction around a point with strong falloff, and sample reads a bilinear blend at
 * any position. decay fades every vector a little per call, and draw shows each nonzero vector as
 * a short line. Splatting caps each vector at length 1, and decay only shrinks vectors.
 */
package unnamed;

public class ScentField {
    // one (x, y) vector per grid point
    private float[] cells;
    private int cols;
    private int rows;
    private float cellSize;
    private int dataLength;
    private float[] scratch = new float[2];

    public ScentField(int screenW, int screenH, float cellSize) {
        // The +1 keeps a grid point at or beyond the far screen edge.
        cols = (int)((float)screenW / cellSize) + 1;
        rows = (int)((float)screenH / cellSize) + 1;
        this.cellSize = cellSize;
        // Two floats per point in row-major order, so point (ix, iy) starts at (iy * cols + ix) *
        // 2.
        dataLength = cols * rows * 2;
        cells = new float[dataLength];
    }

    public void sample(float[] out, float x, float y) {
        // The upper bound cols - 2 keeps ix + 1 and iy + 1 inside the grid, so positions past the
        // edge read the border cells.
        float gx = FloatMath.clampZeroMax(x / cellSize, cols - 2);
        float gy = FloatMath.clampZeroMax(y / cellSize, rows - 2);
        Vec2.setZero(out);
        int ix = (int) gx;
        int iy = (int) gy;
        float fx1 = gx - (float) ix;
        float fy1 = gy - (float) iy;
        float fx0 = 1.0f - fx1;
        float fy0 = 1.0f - fy1;
        // The shift binds more loosely than the addition, so this is (ix + iy * cols) * 2.
        int idx = ix + iy * cols << 1;
        // The four weights sum to 1. With fx1 = 0.25 and fy1 = 0, the left point gives 0.75 and
        // the right point 0.25.
        addScaledCell(out, idx, fy0 * fx0);
        addScaledCell(out, idx + 2, fy0 * fx1);
        addScaledCell(out, (idx += cols * 2), fy1 * fx0);
        addScaledCell(out, idx + 2, fy1 * fx1);
    }

    public void addScaledCell(float[] out, int idx, float weight) {
        out[0] += cells[idx] * weight;
        out[1] += cells[idx + 1] * weight;
    }

    public void splat(float[] dir, float x, float y) {
        splatRadius(dir, x, y, 3.0f);
    }

    /**
     * radius is in grid units, not pixels. Each point inside it gets dir divided by len and then
     * by dist, that is by the cube of its distance, so a point 2 units away receives dir / 8.
     */
    public void splatRadius(float[] dir, float x, float y, float radius) {
        int iy;
        float gx = x / cellSize;
        float gy = y / cellSize;
        int maxX = (int)(gx + radius);
        int maxY = (int)(gy + radius);
        for (iy = (int)(gy - radius); iy <= maxY; ++iy) {
            if (iy < 0 || iy >= rows) continue;
            for (int ix = (int)(gx - radius); ix <= maxX; ++ix) {
                float dist;
                if (ix < 0 || ix >= cols || !((dist = (gx - (float) ix) * (gx - (float) ix) + (gy - (float) iy) * (gy - (float) iy)) < radius * radius)) continue;
                float len = FloatMath.sqrt(dist);
                // Clamping to 0.5 caps the factor at 1 / (0.5 * 0.25) = 8 for points right under
                // the splat.
                if (len < 0.5f) {
                    len = 0.5f;
                    dist = 0.25f;
                }
                Vec2.copy(scratch, dir);
                Vec2.scale(scratch, 1.0f / len);
                Vec2.scale(scratch, 1.0f / dist);
                int idx = iy * cols + ix << 1;
                scratch[0] = scratch[0] + cells[idx];
                scratch[1] = scratch[1] + cells[idx + 1];
                float mag = Vec2.lengthSquared(scratch);
                // A sum longer than 1 is rescaled to length 1, so repeated splats saturate rather
                // than grow.
                if (mag > 1.0f) {
                    Vec2.scale(scratch, 1.0f / FloatMath.sqrt(mag));
                }
                cells[idx] = scratch[0];
                cells[idx + 1] = scratch[1];
            }
        }
    }

    public void decay() {
        int n = dataLength;
        // Walks backwards through the pairs, reading y and then x as the index drops.
        while (n > 0) {
            scratch[1] = cells[--n];
            scratch[0] = cells[--n];
            if (scratch[0] == 0.0f && scratch[1] == 0.0f) continue;
            Vec2.scale(scratch, 0.9998f);
            float mag = Vec2.lengthSquared(scratch);
            // A vector of length 0.0002 or less is zeroed, because the subtraction below would
            // otherwise flip its direction.
            if (mag <= 3.9999996e-08f) {
                cells[n + 0] = 0.0f;
                cells[n + 1] = 0.0f;
                continue;
            }
            float len = FloatMath.sqrt(mag);
            // Each call keeps 0.9998 of the length and then takes 0.0002 off, so a vector of
            // length 1 becomes about 0.9996.
            Vec2.scale(scratch, (len - 0.0002f) / len);
            cells[n + 0] = scratch[0];
            cells[n + 1] = scratch[1];
        }
    }

    public void draw(int ox, int oy) {
        int n = dataLength;
        int y = rows;
        // Rows and columns count down in step with the backwards data index.
        while (--y >= 0) {
            int x = cols;
            while (--x >= 0) {
                scratch[1] = cells[--n];
                scratch[0] = cells[--n];
                if (scratch[0] == 0.0f && scratch[1] == 0.0f) continue;
                float fx1 = (float)ox + (float)x * cellSize;
                float fy1 = (float)oy + (float)y * cellSize;
                // The line starts at the grid point, and a vector of length 1 draws one cell long.
                GraphicsContext.drawLine((int)fx1, (int)fy1, (int)(fx1 + scratch[0] * cellSize), (int)(fy1 + scratch[1] * cellSize));
            }
        }
    }
}
