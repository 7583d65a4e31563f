/*
 * Models one stone, or the whole board, as a set of cells on a grid whose odd rows shift by half a
 * cell. The constructor measures the pixel bounds of the cells through SceneRenderer.computeCell
 * and traces their outlines. It stores the cells relative to an even-aligned origin and can render
 * them into an image handle plus a hit mask. Positions are fixed-point: setTargetPos sets a goal,
 * animate eases pos toward it, and setPos jumps straight there. create builds a stone by scanning
 * a TileData in two passes.
 */
package unnamed;

public class LevelNode implements EffectsBase {
	/**
	 * The colour index passed to create; -1 for the board stone.
	 */
	public int id;
	public int cellCount;
	public int[][] shapeS;
	public int[] origin;
	public int[] restPos;
	/**
	 * The column and row last passed to markCells in Levels.
	 */
	public int[] gridPos = new int[2];
	/**
	 * The running sum of markCells deltas; above zero while the stone's cells are counted on the
	 * board.
	 */
	public int markCount;
	public int[] boundsMin;
	/**
	 * pos, target and homePos hold fixed-point x, y. homePos is the position that board offsets
	 * are measured from.
	 */
	public int[] pos = new int[2];
	public int[] target = new int[2];
	public int[] homePos = new int[2];
	public int tileHandle;
	public BitGrid tileMask;
	public int[][][] segments;
	public Picture image;
	/**
	 * 0 when create was asked to use a mask, 12 otherwise.
	 */
	public int expand;
	public boolean hidden;
	/**
	 * True only after a markCells call that added the stone and found that it fits.
	 */
	public boolean placed;
	/**
	 * Shared scratch buffer for nearestCellDistance.
	 */
	private static int[] tmpPoint = new int[2];

	public LevelNode(int[][] cells, int id, Picture image, int expand, boolean buildImage) {
		this.image = image;
		this.expand = expand;
		// Starting at the extreme values lets the first cell set both min and max.
		boundsMin = new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE};
		int[] boundsMax = {Integer.MIN_VALUE, Integer.MIN_VALUE};
		origin = new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE};
		restPos = new int[]{-1, -1};
		cellCount = cells.length;
		shapeS = new int[cellCount][2];
		for (int i = 0; i < cellCount; i++) {
			int column = cells[i][0];
			int row = cells[i][1];
			shapeS[i][0] = column;
			shapeS[i][1] = row;
			SceneRenderer.computeCell(column, row, SceneRenderer.tmpPos);
			for (int k = 0; k < 2; k++) {
				boundsMin[k] = MathUtil.min(boundsMin[k], SceneRenderer.tmpPos[k]);
				// The upper bound adds twice the value that computeCell leaves in tmpPos[k + 2].
				boundsMax[k] = MathUtil.max(boundsMax[k], SceneRenderer.tmpPos[k] + (SceneRenderer.tmpPos[k + 2] << 1));
				origin[k] = MathUtil.min(origin[k], shapeS[i][k]);
			}
		}
		this.id = id;
		// Outlines are traced from the absolute cell coordinates, before the origin is subtracted.
		segments = HexMath.traceOutlines(shapeS);
		// keep the origin on even cells so the half-cell row shift is preserved
		origin[0] &= ~1;
		origin[1] &= ~1;
		// Cells become relative to the even origin. For example, minimum (3, 5) becomes origin (2,
		// 4), and cell (3, 5) is stored as (1, 1).
		for (int i = 0; i < shapeS.length; i++) {
			for (int k = 0; k < 2; k++) {
				shapeS[i][k] -= origin[k];
			}
		}
		if (buildImage) {
			int width = boundsMax[0] - boundsMin[0];
			int height = boundsMax[1] - boundsMin[1];
			Picture picture = new Picture(width, height);
			SceneRenderer.drawPieces(picture, this, -boundsMin[0], -boundsMin[1]);
			// A positive handle marks a built image; dispose checks for this.
			tileHandle = GraphicsContext.createImageFromRgb(picture.pixels, picture.width, picture.height, true);
			tileMask = picture.toMask(32);
		}
		// setPos also sets target, so the stone starts at rest. homePos records this start as the
		// base for board offsets.
		setPos(SceneRenderer.offsetX + boundsMin[0] - 28, SceneRenderer.offsetY + boundsMin[1] - 24);
		GameUtils.copyArray(pos, 0, homePos, 0, 2);
	}

	/**
	 * Pass 0 only counts the matching cells to size the array. Pass 1 repeats the same scan to
	 * fill it, so both passes must keep the same conditions.
	 */
	public static LevelNode create(TileData bricks, int colorIdx, Picture img, boolean useMask) {
		int cellCount = 0;
		int[][] shapes = (int[][]) null;

		for (int pass = 0; pass < 2; ++pass) {
			cellCount = 0;

			// Covers 90 indices: t is a column from 0 to 9 and s a row from 0 to 8.
			for (int ii = 0; ii < (10 - 1) * 10; ++ii) {
				int t = ii % 10;
				int s = ii / 10;

				if (bricks.boundsOp1(t, s)) {
					// A negative colorIdx selects every non-negative cell, which is the whole
					// board; otherwise only cells of that colour are selected.
					if (colorIdx < 0 && bricks.cells[s][t] >= 0 || colorIdx >= 0 && bricks.cells[s][t] == colorIdx) {
						int reticle = t;
						int rov = (reticle % 2 == 0) ? 1 : 2;
						// For example, t=0 with s=0 gives u=9, and t=1 with s=0 gives u=8. v=t, so
						// column 9 fails the v < 9 test.
						int u = 10 - rov - s;
						int v = reticle;

						if (u >= 0 && u < 10 && v >= 0 && v < 10 - 1) {
							if (pass == 1) {
								shapes[cellCount][0] = u;
								shapes[cellCount][1] = v;

								if (colorIdx >= 0) {
									// Only coloured stones mark target cells; the largest index is
									// 9 + 8 * 10 = 89, within the 90-cell tileSet.
									Levels.tileSet[u + v * 10] = 1;
								}
							}

							++cellCount;
						}
					}
				}
			}

			if (pass == 0) {
				shapes = new int[cellCount][2];
			}
		}

		if (cellCount > 0) {
			int expand = useMask ? 0 : 12;
			return new LevelNode(shapes, colorIdx, img, expand, true);
		} else {
			// Levels.addStone skips null, so a colour that does not appear adds no stone.
			return null;
		}
	}

	public int cellColumn(int index) {
		return origin[0] + shapeS[index][0];
	}

	public int cellRow(int index) {
		return origin[1] + shapeS[index][1];
	}

	public int getX() {
		return FixedPoint.toInt(pos[0]);
	}

	public int getY() {
		return FixedPoint.toInt(pos[1]);
	}

	public void setPos(int x, int y) {
		setTargetPos(x, y);
		snapToTarget();
	}

	public void setTargetPos(int x, int y) {
		target[0] = FixedPoint.fromInt(x);
		target[1] = FixedPoint.fromInt(y);
	}

	public void snapToTarget() {
		GameUtils.copyArray(target, 0, pos, 0, 2);
	}

	public void animate() {
		// Eases pos toward target each update; isMoving stays true until they are equal.
		SmoothUtil.approachInts(pos, target, 512, 2048);
	}

	public boolean hitTest(int pixelX, int pixelY) {
		// pixelX and pixelY are relative to the stone image. Without a mask nothing hits.
		if (tileMask != null) {
			return tileMask.getBit(pixelX, pixelY) != 0;
		}
		return false;
	}

	public boolean isMoving() {
		for (int i = 0; i < 2; i++) {
			// Compared exactly, so a stone counts as moving until SmoothUtil.approachInts lands pos on
			// target.
			if (target[i] != pos[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the squared distance, which avoids a square root. With no cells it returns
	 * Integer.MAX_VALUE.
	 */
	public int nearestCellDistance(int px, int py) {
		int best = Integer.MAX_VALUE;
		for (int i = 0; i < this.cellCount; i++) {
			translatePixel(tmpPoint, i);
			tmpPoint[0] -= px;
			tmpPoint[1] -= py;
			int dist = tmpPoint[0] * tmpPoint[0] + tmpPoint[1] * tmpPoint[1];
			if (dist < best) best = dist;
		}
		return best;
	}

	// Pixel position of a cell's center relative to the stone image; odd rows are shifted by half a cell.
	public void translatePixel(int[] out, int index) {
		int column = cellColumn(index);
		int row = cellRow(index);
		out[0] = 14 + (column + 1) * 28 - boundsMin[0];
		out[1] = 14 + (row + 1) * 24 - boundsMin[1];
		if (row % 2 != 0) {
			out[0] += 14;
		}
	}

	public void dispose() {
		// Resetting the handle to 0 makes a second call do nothing.
		if (tileHandle > 0) {
			GraphicsContext.releaseImage(tileHandle);
			tileHandle = 0;
		}
	}

}
