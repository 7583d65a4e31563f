/**
 * Lays out a table of x columns and y rows. cells[0] holds the counts, cells[2] and cells[3] the
 * column widths and row heights, cells[4] and cells[5] their running offsets, and cells[1] the
 * origin followed by the overall width and height. Size changes call recompute to refresh the
 * offsets and totals.
 */
public final class LayoutSolver
{
	public int[][] cells = new int[6][];

	public LayoutSolver(int x, int y)
	{
		this.cells[0] = new int[]
		{x, y};
		this.cells[1] = new int[4];
		this.cells[2] = new int[x];
		this.cells[3] = new int[y];
		this.cells[4] = new int[x];
		this.cells[5] = new int[y];
	}

	/**
	 * Each axis needs at least one cell, since the total reads index count - 1.
	 */
	public final void recompute()
	{
		for (int i = 0; i < 2; ++i)
		{
			int cellCount = this.cells[0][i];
			this.cells[i + 4][0] = 0;

			for (int j = 1; j < cellCount; ++j)
			{
				this.cells[i + 4][j] = this.cells[i + 4][j - 1] + this.cells[i + 2][j - 1];
			}

			this.cells[1][i + 2] = this.cells[i + 4][cellCount - 1] + this.cells[i + 2][cellCount - 1];
		}
	}

	public final void setCount(int axis, int index, int value)
	{
		this.cells[axis + 2][index] = value;
		this.recompute();
	}

	/**
	 * Weight-0 cells keep their size and are subtracted from available; the rest share what is
	 * left by weight. Shrinking sum and available at each step pushes rounding onto later cells:
	 * 10 over weights 1, 1, 1 gives 3, 3, 4.
	 */
	public final void distribute(int axis, int available, int[] weights)
	{
		int cellCount = this.cells[0][axis];
		int sum = 0;

		int i;
		for (i = 0; i < cellCount; ++i)
		{
			if (weights[i] == 0)
			{
				available -= this.cells[axis + 2][i];
			}
			else
			{
				sum += weights[i];
			}
		}

		for (i = 0; i < cellCount; ++i)
		{
			if (weights[i] > 0)
			{
				int spread = available * weights[i] / sum;
				sum -= weights[i];
				available -= spread;
				this.cells[axis + 2][i] = spread;
			}
		}

		this.recompute();
	}

	public final void setTotals(int x, int y)
	{
		this.cells[1][0] = x;
		this.cells[1][1] = y;
	}

	public final void getBounds(int[] out, int x, int y)
	{
		out[0] = this.cells[1][0] + this.cells[4][x];
		out[1] = this.cells[1][1] + this.cells[5][y];
		out[2] = this.cells[2][x];
		out[3] = this.cells[3][y];
	}
}
