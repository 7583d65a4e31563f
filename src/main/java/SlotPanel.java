/**
 * Slot display manager - handles 3 slots
 */
public final class SlotPanel implements GameContext {
  
  /**
   * Font id for text slots; reset sets it to 8.
   */
  private static int iconId;
  private static int hoverIndex;
  private static int pressedIndex;
  /**
   * -1 means none; it is cleared at the start of every pointer event, so it holds only the latest
   * event's result.
   */
  private static int activatedIndex;
  private static int[] scratch;
  private static int defaultTimer;
  private static int[] slotKinds;
  private static String[] slotNames;
  /**
   * Minimum box width for each text slot, not a countdown.
   */
  private static int[] slotTimers;
  
  static {
    slotKinds = new int[3];
    slotNames = new String[3];
    slotTimers = new int[3];
    // Shared rectangle buffer whose slots 2 and 3 hold width and height, reused by hit testing and
    // painting.
    scratch = new int[4];
  }
  
  /** Reset slot panel state */
  public static void reset() {
    iconId = 8;
    defaultTimer = 200;
    activatedIndex = -1;
    pressedIndex = -1;
  }
  
  /** Clear all slots */
  public static void clearSlots() {
    for (int i = 0; i < 3; ++i) {
      slotKinds[i] = 0;
      slotNames[i] = null;
      slotTimers[i] = 0;
    }
  }
  
  /** Set a slot by ID */
  public static void setSlot(int slotId, String name, int sprite) {
    // slotId must be 10, 5 or 11; any other id gives index -1, and the store throws
    // ArrayIndexOutOfBoundsException.
    int idx = slotIndexFor(slotId);
    slotKinds[idx] = sprite;
    slotNames[idx] = name;
    slotTimers[idx] = defaultTimer;
  }
  
  /** Set a slot with placeholder text */
  public static void setPlaceholderSlot(int slotId) {
    // Writes index 0 (id 10) with string 41 and a 100-pixel minimum width.
    int idx = slotIndexFor(10);
    slotKinds[idx] = 0;
    slotNames[idx] = ResourceArchive.getString(41);
    slotTimers[idx] = 100;
  }
  
  /** Count active slots */
  public static int countSlots() {
    int count = 0;
    for (int i = 0; i < 3; ++i) {
      // A slot counts if it has a sprite or a label.
      if (slotKinds[i] > 0 || slotNames[i] != null) {
        ++count;
      }
    }
    return count;
  }
  
  /** Convert slot ID to array index (0, 1, or 2) */
  private static int slotIndexFor(int slotId) {
    if (slotId == 10) return 0;
    if (slotId == 11) return 2;
    if (slotId == 5)  return 1;
    return -1;
  }
  
  /** Convert array index back to slot ID */
  public static int slotIdFor(int index) {
    if (index == 0) return 10;
    if (index == 2) return 11;
    if (index == 1) return 5;
    return -1;
  }
  
  /** Load slot sprite position into rect - returns false if empty */
  public static boolean loadSlotSprite(int[] rect, int slotIndex) {
    int screenW = Gfx.getTargetWidth();
    int screenH = Gfx.getTargetHeight();
    // Each slot index adds 4096 to the horizontal anchor (0, 4096, 8192), the same values
    // paintSlots draws with, so hit areas match the drawn slots.
    int xOffset = slotIndex << 12;
    
    if (slotKinds[slotIndex] > 0) {
      rect[2] = Gfx.getImageWidth(slotKinds[slotIndex]);
      rect[3] = Gfx.getImageHeight(slotKinds[slotIndex]);
    } else if (slotNames[slotIndex] != null) {
      fillSlotText(rect, slotIndex);
    } else {
      return false;
    }
    
    RectUtil.scaleRectAt(rect, screenW, screenH, xOffset, 8192);
    return true;
  }
  
  /** Calculate text slot dimensions */
  private static void fillSlotText(int[] rect, int slotIndex) {
    String text = slotNames[slotIndex];
    // Width is the larger of the minimum and the text width plus 60: minimum 200 and text 100 give
    // 200.
    rect[2] = MathUtil2.max(slotTimers[slotIndex], Gfx.getStringWidth(iconId, text) + 60);
    rect[3] = Gfx.getFontHeight(iconId) + 40;
  }
  
  /** Handle pointer input on slots */
  public static boolean handlePointerEvent(int eventType, int x, int y) {
    int hovered = -1;
    // The first slot containing the point wins; empty slots are skipped.
    for (int i = 0; i < 3; ++i) {
      if (loadSlotSprite(scratch, i) && RectUtil.rectContains(scratch, x, y)) {
        hovered = i;
        break;
      }
    }
    hoverIndex = hovered;
    activatedIndex = -1;
    
    // While a press is held, every event is consumed. Release (33) activates only the slot
    // pressed: press slot 1, drag off and release gives -1.
    if (pressedIndex >= 0) {
      if (eventType == 33) {
        if (hoverIndex == pressedIndex) {
          activatedIndex = hoverIndex;
        } else {
          activatedIndex = -1;
        }
        pressedIndex = -1;
      }
      return true;
    }
    
    // A press (32) starts tracking even off a slot, but returns true only over one.
    if (eventType == 32) {
      pressedIndex = hoverIndex;
      return hoverIndex >= 0;
    }
    
    return false;
  }
  
  /** Get index of slot that was just activated (or -1) */
  public static int getActivatedSlot() {
    return activatedIndex;
  }
  
  /** Render slot panel */
  public static void paintSlots() {
    Gfx.setClip(0, 0, Gfx.getTargetWidth(), Gfx.getTargetHeight());
    Gfx.setColor(16777215);
    
    for (int i = 0; i < 3; ++i) {
      int xOffset = i << 12;
      // The highlight shows only while the pointer is still over the slot it pressed; sprite slots
      // then draw id + 1.
      boolean isPressed = (i == hoverIndex && i == pressedIndex);
      
      if (slotKinds[i] > 0) {
        RectStack.drawSprite(slotKinds[i] + (isPressed ? 1 : 0), null, 0, 0, xOffset, 8192);
      } else if (slotNames[i] != null) {
        int font = iconId;
        String label = slotNames[i];
        
        fillSlotText(scratch, i);
        RectUtil.scaleRectAt(scratch, Gfx.getTargetWidth(), Gfx.getTargetHeight(), xOffset, 8192);
        
        HudRenderer3.layoutGrid(scratch, isPressed ? 358 : 349);
        RectStack.drawString(font, label, scratch, 0, 0, 4096, 4096);
      }
    }
  }
}
