/**
 * Stores a width-by-height grid of byte cells in a flat row-major buffer, with cell (x, y) at
 * index y * width + x. toIndex and toCoords convert between the two forms, and reads outside the
 * grid return 0 instead of indexing.
 */
public final class BitGrid
{
	public int width = 7;
	private int height = 5;

	public final int area()
	{
		return this.width * this.height;
	}

	public final byte[] newBuffer()
	{
		return new byte[this.width * this.height];
	}

	/**
	 * Writes 1 into count cells of row originY, from originX + count - 1 down to originX, and
	 * skips any cell that falls off the grid.
	 */
	public final void setCell(byte[] buffer, int value, int originX, int originY, int count)
	{
		int x = originX + count;
		while (--x >= originX)
		{
			if (x >= 0 && x < this.width && originY >= 0 && originY < this.height)
			{
				buffer[originY * this.width + x] = 1;
			}
		}
	}

	public final int toIndex(int[] cell)
	{
		return cell[1] * this.width + cell[0];
	}

	public final void toCoords(int[] out, int index)
	{
		out[0] = index % this.width;
		out[1] = index / this.width;
	}

	public final int getCell(byte[] buffer, int[] coords)
	{
		return getCell(buffer, coords[0], coords[1]);
	}

	public final int getCell(byte[] buffer, int x, int y)
	{
		return x >= 0 && x < this.width && y >= 0 && y < this.height ? buffer[y * this.width + x] : 0;
	}

	public final boolean isInside(int[] coords)
	{
		int x = coords[0];
		int y = coords[1];
		return x >= 0 && x < this.width && y >= 0 && y < this.height;
	}
}
