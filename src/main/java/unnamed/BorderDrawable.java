/*
 * Paints a filled rectangle into the area passed to setBounds, framed by a border when borderWidth
 * is positive, and reports the attached widget's size as its own. Colours with a zero top byte go
 * through setColor and all others through setColorArgb. The colour that was current before drawing
 * is put back through setColorArgb at the end.
 */
package unnamed;

public class BorderDrawable implements Rectangular {
  private int fillColor, borderColor, borderWidth;

  private Widget target = null;

  public BorderDrawable(int fillColor) {
    this.fillColor = fillColor;
  }

  public int getWidth() {
    // Without an attached target the reported size is zero in both axes.
    return (target != null) ? target.getSize(0) : 0;
  }

  public int getHeight() {
    return (target != null) ? target.getSize(1) : 0;
  }

  public void setBounds(int x, int y, int width, int height) {
    int savedColor = GraphicsContext.getColor();

    if ((fillColor & 0xff000000) == 0) {
      GraphicsContext.setColor(fillColor);
    } else {
      GraphicsContext.setColorArgb(fillColor);
    }

    GraphicsContext.fillRect(x, y, width, height);

    if (borderWidth > 0) {
      if ((borderColor & 0xff000000) == 0) {
        GraphicsContext.setColor(borderColor);
      } else {
        GraphicsContext.setColorArgb(borderColor);
      }

      // The top and bottom bands span the full width. The side bands start below the top band and
      // are height - 2 * borderWidth tall, so the corners are not painted twice: width 10, height
      // 6 and border 2 give 2x2 sides at y + 2.
      GraphicsContext.fillRect(x, y, width, borderWidth);
      GraphicsContext.fillRect(x, y + height - borderWidth, width, borderWidth);
      // -- vertical
      GraphicsContext.fillRect(x, y + borderWidth, borderWidth, height - 2 * borderWidth);
      GraphicsContext.fillRect(x + width - borderWidth, y + borderWidth,
        borderWidth, height - 2 * borderWidth);
    }

    GraphicsContext.setColorArgb(savedColor);
  }
}
