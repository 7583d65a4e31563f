/**
 * Row-major byte grid of width × height cells: getCell reads cells[y * width + x] and returns 0
 * for any coordinate outside the grid, such as (-1, 0) or (width, 0).
 */
public final class ByteGrid {
  
  public final int width;
  public final int height;
  private final int cellCount;
  public final byte[] cells;
  
  public ByteGrid(int width, int height) {
    this.width = width;
    this.height = height;
    this.cellCount = width * height;
    this.cells = new byte[cellCount];
  }
  
  public final int getCell(int x, int y) {
    int idx = y * this.width + x;
    if (x >= 0 && x < this.width && y >= 0 && y < this.height) {
      return this.cells[idx];
    } else {
      return 0;
    }
  }
}
