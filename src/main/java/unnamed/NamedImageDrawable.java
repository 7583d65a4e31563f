/*
 * Draws one string in the font given by imageId inside the rectangle passed to setBounds, and uses
 * that string's width and the font height as its size. A null string reports zero size and draws
 * nothing.
 */
package unnamed;

public class NamedImageDrawable implements Rectangular {
  private int imageId;
  private String resourceName;

  public NamedImageDrawable(int imageId, String resourceName) {
    setResource(imageId, resourceName);
  }

  public void setResource(int imageId, String resourceName) {
    this.imageId = imageId;
    this.resourceName = resourceName;
  }

  public int getWidth() {
    return (resourceName == null) ? 0 :
      GraphicsContext.stringWidth(imageId, resourceName);
  }

  public int getHeight() {
    return (resourceName == null) ? 0 :
      GraphicsContext.getFontHeight(imageId);
  }

  public void setBounds(int x, int y, int newWidth, int newHeight) {
    if (resourceName != null) {
      // The offset in each axis comes from scaleDelta over the free space, using factor 32768.
      x += Geometry.scaleDelta(newWidth, getWidth(), 32768);
      y += Geometry.scaleDelta(newHeight, getHeight(), 32768);

      GraphicsContext.drawString(imageId, resourceName, x, y);
    }
  }
}
