/*
 * Paints a grid of image cells stretched over the rectangle passed to setBounds; the factories
 * build 3x3, 1x3 and 3x1 grids. Cell images are consecutive ids from baseIndex in row-major order.
 * distributeSizes writes each column and row size into a static PrefixGrid shared by all
 * instances, so each setBounds call rewrites it. setBounds then tiles every cell with its image.
 * When textureId is non-zero, it draws only the four corners as images and fills the rest with
 * that colour instead.
 */
package unnamed;

public class NinePatchDrawable implements Rectangular {
  /**
   * setGrid enlarges this buffer so it can hold the largest grid configured so far.
   */
  private static PrefixGrid scratchBuffer = new PrefixGrid(3, 3);

  /**
   * Receives each cell's rectangle from scratchBuffer.fillRect just before that cell is drawn.
   */
  private static int[] cellRect = new int[4];

  private int baseIndex;

  private int textureId;

  protected int padding;

  private int[] gridSize = new int[2];

  /**
   * One weight per column and one per row; weight 0 keeps the cell at its image size.
   */
  private int[][] cellWeights = new int[2][];

  public static NinePatchDrawable createNinePatch(int baseIndex) {
    NinePatchDrawable ninePatch = new NinePatchDrawable();

    ninePatch.setGrid(baseIndex, 3, 3);
    // Only the middle column and middle row stretch; corners and edges keep their image sizes.
    ninePatch.setCellWeight(0, 1, 1);
    ninePatch.setCellWeight(1, 1, 1);

    return ninePatch;
  }

  public static NinePatchDrawable createVerticalStrip(int baseIndex) {
    NinePatchDrawable stripDrawable = new NinePatchDrawable();

    stripDrawable.setGrid(baseIndex, 1, 3);
    stripDrawable.setCellWeight(1, 1, 1);

    return stripDrawable;
  }

  public static NinePatchDrawable createHorizontalStrip(int baseIndex) {
    NinePatchDrawable stripDrawable = new NinePatchDrawable();

    stripDrawable.setGrid(baseIndex, 3, 1);
    stripDrawable.setCellWeight(0, 1, 1);

    return stripDrawable;
  }

  public void setGrid(int baseIndex, int gridWidth, int gridHeight) {
    this.baseIndex = baseIndex;

    this.gridSize[0] = gridWidth;
    this.gridSize[1] = gridHeight;

    this.cellWeights[0] = new int[gridWidth];
    this.cellWeights[1] = new int[gridHeight];

    ensureScratchCapacity(gridWidth, gridHeight);
  }

  private static void ensureScratchCapacity(int gridWidth, int gridHeight) {
    int bufferWidth = scratchBuffer.getWidth();
    int bufferHeight = scratchBuffer.getHeight();

    if (bufferWidth < gridWidth || bufferHeight < gridHeight) {
      // The buffer only grows, taking the larger old or requested size in each axis.
      scratchBuffer = new PrefixGrid(MathUtil.max(bufferWidth, gridWidth),
        MathUtil.max(bufferHeight, gridHeight));
    }
  }

  public void setCellWeight(int orientation, int index, int weight) {
    cellWeights[orientation][index] = weight;
  }

  public void setTextureId(int textureId) {
    this.textureId = textureId;
  }

  public void setPadding(int padding) {
    this.padding = padding;
  }

  public int getWidth() {
    return 0;
  }

  public int getHeight() {
    return 0;
  }

  public void setBounds(int x, int y, int width, int height) {
    x -= padding;
    y -= padding;
    // Padding widens the painted area on every side, so padding 4 turns width 100 at x into width
    // 108 at x - 4. An empty result draws nothing.
    width += (padding << 1);
    height += (padding << 1);

    if (width <= 0 || height <= 0) {
      return;
    }

    distributeSizes(width, height);

    scratchBuffer.setOffset(x, y);

    if (textureId != 0) {
      int gridWidth = this.gridSize[0];
      int gridHeight = this.gridSize[1];

      scratchBuffer.fillRect(cellRect, 0, 0);

      int topLeftX = cellRect[0];
      int topLeftY = cellRect[1];
      int topLeftRight = cellRect[0] + cellRect[2];
      int topLeftBottom = cellRect[1] + cellRect[3];

      // Top corners are drawn only when the top row ends at or below y 0, and bottom corners only
      // when the bottom row starts above getHeight2().
      if (topLeftBottom >= 0) {
        GraphicsUtil.fillRectTiled(baseIndex, cellRect);

        scratchBuffer.fillRect(cellRect, gridWidth - 1, 0);
        GraphicsUtil.fillRectTiled(baseIndex + gridWidth - 1, cellRect);
      }

      scratchBuffer.fillRect(cellRect, gridWidth - 1, gridHeight - 1);

      int bottomRightX = cellRect[0];
      int bottomRightY = cellRect[1];
      int bottomRightRight = cellRect[0] + cellRect[2];
      int bottomRightBottom = cellRect[1] + cellRect[3];

      if (bottomRightY < GraphicsContext.getHeight2()) {
        // Cell (i, j) uses image baseIndex + i + j * gridWidth, so the bottom-right cell of a 3x3
        // grid uses baseIndex + 8.
        GraphicsUtil.fillRectTiled(baseIndex + gridWidth - 1 + (gridHeight - 1) * gridWidth,
          cellRect);

        scratchBuffer.fillRect(cellRect, 0, gridHeight - 1);
        GraphicsUtil.fillRectTiled(baseIndex + (gridHeight - 1) * gridWidth, cellRect);
      }

      GraphicsContext.setColorArgb(textureId);

      // centre column, then the left and right middle strips
      GraphicsContext.fillRect(topLeftRight, topLeftY,
        bottomRightX - topLeftRight, bottomRightBottom - topLeftY);
      GraphicsContext.fillRect(topLeftX, topLeftBottom,
        topLeftRight - topLeftX, bottomRightY - topLeftBottom);
      GraphicsContext.fillRect(bottomRightX, topLeftBottom,
        bottomRightRight - bottomRightX, bottomRightY - topLeftBottom);

      GraphicsContext.setColor(0);
    } else {
      // With no fill colour, every cell is tiled with its own image.
      for (int j = 0; j < gridSize[1]; ++j) {
        for (int i = 0; i < gridSize[0]; ++i) {
          scratchBuffer.fillRect(cellRect, i, j);
          GraphicsUtil.fillRectTiled(baseIndex + i + j * gridSize[0],
            cellRect);
        }
      }
    }
  }

  /**
   * Sizes for both axes are written into scratchBuffer, and updatePrefix runs once at the end.
   */
  private void distributeSizes(int width, int height) {
    for (int orientation = 0; orientation < 2; ++orientation) {
      int cellCount = 0;
      int reservedLength = 0;

      for (int i = 0; i < gridSize[orientation]; ++i) {
        int cellWeight = cellWeights[orientation][i];

        if (cellWeight == 0) {
          int cellSize = (orientation == 0) ?
            GraphicsContext.getImageWidth(baseIndex + i) :
            GraphicsContext.getImageHeight(baseIndex + i * gridSize[0]);

          scratchBuffer.setSizeQuiet(orientation, i, cellSize);

          reservedLength += cellSize;
        }

        cellCount += cellWeight;
      }

      int length = (orientation == 0) ? width : height;

      if (reservedLength > length) {
        // The fixed cells don't fit, so shrink them proportionally
        // and give the weighted cells nothing.

        for (int i = 0; i < gridSize[orientation]; ++i) {
          if (cellWeights[orientation][i] == 0) {
            int cellSize = (orientation == 0) ?
              GraphicsContext.getImageWidth(baseIndex + i) :
              GraphicsContext.getImageHeight(baseIndex + i * gridSize[0]);

            // Each fixed cell takes its share of what is left, and both totals then drop, so the
            // sizes add up exactly to length. Fixed 30 and 30 in 40 give 40 * 30 / 60 = 20, then
            // 20 * 30 / 30 = 20.
            int newSize = length * cellSize / reservedLength;

            scratchBuffer.setSizeQuiet(orientation, i, newSize);

            reservedLength -= cellSize;
            length -= newSize;
          } else {
            scratchBuffer.setSizeQuiet(orientation, i, 0);
          }
        }
      } else {
        length -= reservedLength;

        for (int i = 0; i < gridSize[orientation]; ++i) {
          int cellWeight = cellWeights[orientation][i];

          if (cellWeight > 0) {
            // Weighted cells share the rest in the same way: 50 with weights 1 and 2 gives 50 * 1
            // / 3 = 16, then 34 * 2 / 2 = 34.
            int cellSize = length * cellWeight / cellCount;
            scratchBuffer.setSizeQuiet(orientation, i, cellSize);

            cellCount -= cellWeight;
            length -= cellSize;
          }
        }
      }
    }

    scratchBuffer.updatePrefix();
  }
}
