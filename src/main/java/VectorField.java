/**
 * Keeps a grid of 2D vectors over a width-by-height area with square cells, stored as x,y float
 * pairs row by row. sample blends the four grid points around a position. splat adds a force to
 * the grid points within a radius, weighted by inverse distance cubed, and caps each updated
 * vector at length 1. Positions use the same units as width and height and become grid coordinates
 * by dividing by cellSize.
 */
public final class VectorField {
    float[] vectors;

    private int cellsX;

    private int cellsY;

    private float cellSize;

    int vectorCount;

    float[] scratch;

    public VectorField(int width, int height, float cellSize) {
        super();
        this.scratch = new float[2];
        // There is one more point than whole cells, so both edges have a point; width 100 and
        // cellSize 10 give 11 columns.
        this.cellsX = ((int)(((float)width) / cellSize)) + 1;
        this.cellsY = ((int)(((float)height) / cellSize)) + 1;
        this.cellSize = cellSize;
        // Two floats per point, so an 11 by 11 grid holds 242.
        this.vectors = new float[(this.cellsX * this.cellsY << 1)];
        this.vectorCount = this.vectors.length;
    }

    public final void sample(float[] out, float x, float y) {
        // The upper bound of cellsX - 2 keeps column + 1 inside the grid for the right-hand
        // neighbour.
        float cellX = MathUtil.clamp(x / this.cellSize, this.cellsX - 2);
        float cellY = MathUtil.clamp(y / this.cellSize, this.cellsY - 2);
        Vec2.setZero(out);
        int column = ((int)cellX);
        int row = ((int)cellY);
        // For example, x = 25 and cellSize 10 give 2.5: column 2 with fraction 0.5, so columns 2
        // and 3 each weigh 0.5.
        float fracX = cellX - (((float)column));
        float fracY = cellY - (((float)row));
        float invX = 1f - fracX;
        float invY = 1f - fracY;
        // Bilinear blend of the four surrounding cells.
        int index = (row * this.cellsX + column) << 1;
        this.accumulate(out, index, invY * invX);
        this.accumulate(out, index + 2, invY * fracX);
        // One row down is cellsX points, that is cellsX * 2 floats.
        index += this.cellsX << 1;
        this.accumulate(out, index, fracY * invX);
        this.accumulate(out, index + 2, fracY * fracX);
    }

    private void accumulate(float[] out, int index, float weight) {
        out[0] += this.vectors[index++] * weight;
        out[1] += this.vectors[index] * weight;
    }

    public final void splat(float[] force, float x, float y, float radius) {
        int index;
        float cellX = x / this.cellSize;
        float cellY = y / this.cellSize;
        // Radius is in cells. The loops cover the square around the point, and the distance test
        // trims it to a disc; the range checks skip points outside the grid.
        int maxColumn = (((int)(cellX + radius)));
        int maxRow = (((int)(cellY + radius)));
        int row = (((int)(cellY - radius)));
        while(row <= maxRow) {
            if((row >= 0) && (row < this.cellsY)) {
                int column = (((int)(cellX - radius)));
                while(column <= maxColumn) {
                    if((column >= 0) && (column < this.cellsX)) {
                        float dx = cellX - ((float)column);
                        float dy = cellY - ((float)row);
                        float distSq = dx * dx + dy * dy;
                        if(distSq < radius * radius) {
                            float dist = (float)Math.sqrt(distSq);
                            // A distance floor of 0.5 bounds the weight at 1 / (0.5 * 0.25) = 8
                            // times the force.
                            if(dist < 0.5f) {
                                dist = 0.5f;
                                distSq = 0.25f;
                            }

                            Vec2.copy(this.scratch, force);
                            // Scaling by 1/dist and then by 1/dist² gives 1/dist³; at a distance
                            // of 2 the force is divided by 8.
                            Vec2.scale(this.scratch, 1f / dist);
                            Vec2.scale(this.scratch, 1f / distSq);
                            index = (row * this.cellsX + column) << 1;
                            this.scratch[0] += this.vectors[index];
                            this.scratch[1] += this.vectors[index + 1];
                            float lengthSq;
                            // A sum longer than 1 is scaled to length 1, so repeated splats cannot
                            // grow a vector past unit length.
                            if((lengthSq = Vec2.lengthSquared(this.scratch)) > 1f) {
                                Vec2.scale(this.scratch, 1f / (((float)Math.sqrt(lengthSq))));
                            }

                            this.vectors[index] = this.scratch[0];
                            this.vectors[index + 1] = this.scratch[1];
                        }
                    }

                    ++column;
                }
            }

            ++row;
        }
    }
}
