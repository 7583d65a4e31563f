/*
 * Lays out a scrolling page of up to 20 item slots for the unlocked level and keeps the scroll
 * position across rebuilds. initSlots must run before buildScreen, because it creates the slot
 * objects that buildScreen fills. renderFrame centres the scroll view either on values saved by
 * captureValues or on the first slot's bounds.
 */
package unnamed;

public class MenuScreen implements GameEventListener {

	private static final int colorBuffer[] = new int[4];
	/**
	 * Capped at 20 to match the length of slots.
	 */
	private static int slotCount;
	private static int scrollOffset;
	private static ItemSlot[] slots = new ItemSlot[20];
	public static final ScrollView pixelBuffer = new ScrollView();
	public static boolean dirty;

	public static int[] cachedValues = new int[4];

	static {
		pixelBuffer.setSlack(32);
	}

	public static void initSlots(int slot, int flag, int levelId, int count) {

		// With any flag other than 33 or 23, the next renderFrame restores the position saved by
		// captureValues.
		dirty = flag != 33 && flag != 23;

		slotCount = count;
		if (slotCount > 20) {
			slotCount = 20;
		}

		if (levelId == 0)
			scrollOffset = 0;
		else
			scrollOffset = 10000;

		for (int i = 0; i < slotCount; i++) {
			slots[i] = new ItemSlot(i);

		}

	}

	public static void buildScreen() {

		PageBuilder.addBar(32, 1, 563);

		PageBuilder.pageBuffer.removeChildren();

		PageBuilder.pageBuffer.setVerticalPaddingAll(0);

		String fmtText = TextTable.getString(TextTable.altButtonStrings[GameData.unlockedLevel]);

		TextFlow st2 = PageBuilder.titleBlock.getScroller();
		st2.reset();

		PageBuilder.titleBlock.getScroller().setLineGap(5);

		st2.appendTab(0x8000);

		st2.setColor(4);
		st2.appendText(fmtText);
		st2.layout(GraphicsContext.getWidth(), false);

		PageBuilder.lineRule.setPadding(-40, 0);

		PageBuilder.pageBuffer.addItem(PageBuilder.lineRule, 0, 0);
		PageBuilder.pageBuffer.addItem(PageBuilder.titleBlock, 0, 0);

		PageBuilder.paintFill.removeChildren();

		PageBuilder.headerBlock.setSource(PageBuilder.FONT_SMALL);

		for (int i = 0; i < slotCount; i++) {
			ItemSlot slot = slots[i];
			// Slots without the unlock flag are cleared, so they keep their grid place with no
			// content.
			if (GameData.hasFlag(GameData.unlockedLevel, i))

				slot.buildItem(GameData.scoreTable[GameData.unlockedLevel][i]);

			else
				slot.clearLayout();

			PageBuilder.paintFill.addItem(slot, i, i % 2, 2, 1);

		}

		PageBuilder.shapeCmd.setContent(PageBuilder.lineStyleB);
		PageBuilder.shapeCmd.setBackground(PageBuilder.lineStyleC);
		PageBuilder.shapeCmd.setDrawBackground(true);
		PageBuilder.shapeCmd.setScrollView(pixelBuffer, 0);

		PageBuilder.shapeCmd.setSize(GraphicsContext.getWidth() * 6 / 10, 9);

		pixelBuffer.setTarget(PageBuilder.paintFill);
		PageBuilder.flushPage.removeChildren();

		PageBuilder.flushPage.addItem(PageBuilder.pageBuffer, 0, 0);
		PageBuilder.flushPage.addOverlay(pixelBuffer);

		PageBuilder.flushPage.addItem(PageBuilder.shapeCmd, 0x8000, 0x8000, 0, 113);
		PageBuilder.flushPage.addOverlay(PageBuilder.flushCmd);

		renderFrame();
	}

	public static void renderFrame() {
		PageBuilder.paintFill.layout();

		PageBuilder.flushPage.setSize(GraphicsContext.getWidth(), GraphicsContext.getHeight2());

		if (dirty) {
			// Used once: dirty is cleared, so later frames centre on the first slot again.
			GameUtils.copyArray(cachedValues, 0, colorBuffer, 0, 4);

			dirty = false;
		} else {
			slots[0].copyBoundsTo(colorBuffer, 0, 0);
		}
		pixelBuffer.centerOnBounds(colorBuffer);

		pixelBuffer.settle();
	}

	public static void captureValues() {
		cachedValues[0] = pixelBuffer.getCenter(0);
		cachedValues[1] = pixelBuffer.getCenter(1);
		// Zero width and height make the saved bounds a single point at the old centre.
		cachedValues[3] = cachedValues[2] = 0;
	}

	public static void scrollStep() {
		scrollOffset += 20;

	}

}
