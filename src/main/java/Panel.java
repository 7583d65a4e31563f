/**
 * Labelled rectangle for layout: bounds holds x, y, width and height, and offset the content's
 * position inside it. The text constructor sizes bounds to the label in font 8, fitTo widens it to
 * a minimum size, and layout pads it for image 349, then calls RectUtil.inflateRect with 10 and
 * shifts offset by 10.
 */
public final class Panel {
   int state;
   public String label;
   public int labelIndex;
   public int focusId;
   public int[] bounds = new int[4];
   public int[] offset = new int[2];

   Panel() {
   }

   public Panel(int textId) {
      this.labelIndex = textId;
      if (textId > 0) {
         this.label = ResourceArchive.getString(textId);
      } else {
         this.label = "";
      }

      this.bounds[2] = Gfx.getStringWidth(8, this.label);
      this.bounds[3] = Gfx.getFontHeight(8);
      this.focusId = 0;
   }

   public final void fitTo(int width, int height) {
      int extra;
      // Extra space is split so the content stays centred: a label 40 wide fitted to 60 adds 10 to
      // offset and 20 to width; smaller targets leave the panel unchanged.
      if ((extra = width - this.bounds[2]) > 0) {
         this.offset[0] += extra / 2;
         this.bounds[2] += extra;
      }

      if ((extra = height - this.bounds[3]) > 0) {
         this.offset[1] += extra / 2;
         this.bounds[3] += extra;
      }

   }

   final void layout(int flags) {
      this.focusId = 349;
      int imageWidth = Gfx.getImageWidth(349);
      int imageHeight = Gfx.getImageHeight(349);
      // Half of each image dimension is added on both sides, so width grows by twice (imageWidth
      // >> 1) while offset moves by that half once.
      int bottomPad = imageHeight >> 1;
      int topPad = imageHeight >> 1;
      int rightPad = imageWidth >> 1;
      int leftPad = imageWidth >> 1;
      Panel panel;
      int[] rect = (panel = this).bounds;
      rect[0] -= leftPad;
      rect[2] += leftPad + rightPad;
      rect[1] -= topPad;
      rect[3] += topPad + bottomPad;
      panel.offset[0] += imageWidth >> 1;
      panel.offset[1] += imageHeight >> 1;
      RectUtil.inflateRect(this.bounds, 10);
      panel.offset[0] += 10;
      panel.offset[1] += 10;
   }
}
