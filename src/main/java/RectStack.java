/**
 * Clip-rectangle stack and drawing helpers over Gfx. pushRect saves the current clip in a fixed
 * stack and popRect restores it; intersectRect pushes, narrows the clip to a rectangle and stays
 * pushed only when the result is non-empty, so each true return needs exactly one popRect. The
 * draw helpers place images and text with 13-bit fixed-point fractions, where 8192 is 1.0 and 4096
 * one half.
 */
public final class RectStack {
   private static int[] currentRect = new int[4];
   private static int[][] rectStack = new int[8][4];
   private static int stackDepth = 0;

   public static void resetClip() {
      Gfx.setClip(0, 0, Gfx.getTargetWidth(), Gfx.getTargetHeight());
   }

   private static void applyRect(int[] rect) {
      Gfx.setClip(rect[0], rect[1], rect[2], rect[3]);
   }

   public static int[] pushRect() {
      int[] saved;
      // The stack holds 8 entries with no depth check, so a ninth nested push throws
      // ArrayIndexOutOfBoundsException.
      int[] rect = saved = rectStack[stackDepth++];
      saved[0] = Gfx.getClipX();
      rect[1] = Gfx.getClipY();
      rect[2] = Gfx.getClipWidth();
      rect[3] = Gfx.getClipHeight();
      return saved;
   }

   public static void popRect() {
      applyRect(rectStack[--stackDepth]);
   }

   public static boolean intersectRect(int x, int y, int width, int height) {
      int[] saved = pushRect();
      // The slot just above the saved entry serves as scratch for the narrowed clip, so the next
      // push overwrites it.
      int[] clip = rectStack[stackDepth];
      Platform.copyArray(saved, 0, clip, 0, 4);

      for(int axis = 0; axis < 2; ++axis) {
         int start = axis == 0 ? x : y;
         int extent = axis == 0 ? width : height;
         int overflow;
         // Per axis, the far edge is pulled back to the rectangle's end, then the near edge
         // forward to its start: clip x 0 width 100 against x 20 width 50 loses 30 on the right
         // and 20 on the left, leaving x 20 width 50.
         if ((overflow = clip[axis] + clip[axis + 2] - (start + extent)) > 0) {
            clip[axis + 2] -= overflow;
         }

         if ((overflow = start - clip[axis]) > 0) {
            clip[axis] += overflow;
            clip[axis + 2] -= overflow;
         }

         // The clip has not been applied yet, so dropping the pushed entry is enough to leave it
         // unchanged.
         if (clip[axis + 2] <= 0) {
            --stackDepth;
            return false;
         }
      }

      applyRect(clip);
      return true;
   }

   public static void resetClipFull() {
      Gfx.fillRect(0, 0, Gfx.getTargetWidth(), Gfx.getTargetHeight());
   }

   // Draws the image in a 4x4 grid of cells; positions use 13 fractional bits.
   public static void drawTiled(int image, int x, int y, int width, int height) {
      // Each cell is a quarter of the area while the image steps by a third of the slack, so the
      // first copy sits at the near edge and the fourth at the far edge: width 100 and image 40
      // give 25-wide cells with copies at 0, 20, 40 and 60.
      int cellWidth = (width << 13) / 4;
      int cellHeight = (height << 13) / 4;
      int stepX = (width - Gfx.getImageWidth(image) << 13) / 3;
      int stepY = (height - Gfx.getImageHeight(image) << 13) / 3;
      Gfx.getClip(currentRect);
      int cellY;
      int drawY = cellY = y << 13;

      for(int row = 0; row < 4; ++row) {
         int cellX;
         int drawX = cellX = x << 13;

         for(int column = 0; column < 4; ++column) {
            // Adding 4096 before the shift rounds to the nearest pixel, and cell clips come from
            // rounded edges, so neighbouring cells meet without gaps or overlap.
            int clipX = cellX + 4096 >> 13;
            int clipY = cellY + 4096 >> 13;
            Gfx.intersectClip(clipX, clipY, (cellX + cellWidth + 4096 >> 13) - clipX, (cellY + cellHeight + 4096 >> 13) - clipY);
            Gfx.drawImage(image, drawX + 4096 >> 13, drawY + 4096 >> 13);
            // Restoring after every cell is needed because intersectClip only narrows the clip.
            Gfx.setClip(currentRect[0], currentRect[1], currentRect[2], currentRect[3]);
            cellX += cellWidth;
            drawX += stepX;
         }

         cellY += cellHeight;
         drawY += stepY;
      }

   }

   /**
    * alignX and alignY are fractions of the free space: 0 aligns left or top, 4096 centres, 8192
    * aligns right or bottom; a null area means the whole target.
    */
   public static void drawSprite(int image, int[] area, int x, int y, int alignX, int alignY) {
      int areaWidth;
      int areaHeight;
      if (area == null) {
         areaWidth = Gfx.getTargetWidth();
         areaHeight = Gfx.getTargetHeight();
      } else {
         x += area[0];
         y += area[1];
         areaWidth = area[2];
         areaHeight = area[3];
      }

      Gfx.drawImage(image, x + ((areaWidth - Gfx.getImageWidth(image)) * alignX >> 13), y + ((areaHeight - Gfx.getImageHeight(image)) * alignY >> 13));
   }

   public static void drawCentered(int image, int x, int y) {
      // 4096 times a size shifted by 13 is half the size rounded down, so the image is centred on
      // x, y.
      Gfx.drawImage(image, x - (4096 * Gfx.getImageWidth(image) >> 13), y - (4096 * Gfx.getImageHeight(image) >> 13));
   }

   public static void drawString(int font, String text, int[] area, int x, int y, int alignX, int alignY) {
      int areaWidth;
      int areaHeight;
      if (area == null) {
         areaWidth = Gfx.getTargetWidth();
         areaHeight = Gfx.getTargetHeight();
      } else {
         x += area[0];
         y += area[1];
         areaWidth = area[2];
         areaHeight = area[3];
      }

      // Same alignment rule as drawSprite, using the string width and font height.
      Gfx.drawString(font, text, x + ((areaWidth - Gfx.getStringWidth(font, text)) * alignX >> 13), y + ((areaHeight - Gfx.getFontHeight(font)) * alignY >> 13));
   }

   public static void fillRectTiled(int image, int[] rect) {
      int tileWidth = Gfx.getImageWidth(image);
      int tileHeight = Gfx.getImageHeight(image);
      // Tiles start at the rect's top-left and the clip trims the last row and column; when the
      // rect misses the clip nothing is drawn or popped.
      if (intersectRect(rect[0], rect[1], rect[2], rect[3])) {
         int bottom = rect[1] + rect[3];
         int right = rect[0] + rect[2];

         for(int tileY = rect[1]; tileY < bottom; tileY += tileHeight) {
            for(int tileX = rect[0]; tileX < right; tileX += tileWidth) {
               Gfx.drawImage(image, tileX, tileY);
            }
         }

         popRect();
      }
   }

   public static void setFullRect(int[] rect) {
      rect[0] = 0;
      rect[1] = 0;
      rect[2] = Gfx.getTargetWidth();
      rect[3] = Gfx.getTargetHeight();
   }
}
