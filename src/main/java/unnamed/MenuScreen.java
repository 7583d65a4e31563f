package unnamed;

public class MenuScreen implements GameEventListener {

	private static final int colorBuffer[] = new int[4];
	private static int slotCount;
	private static int scrollOffset;
	private static ScreenSlot[] slots = new ScreenSlot[20];
	public static final PixelBuffer pixelBuffer = new PixelBuffer();
	public static boolean dirty;

	public static int[] cachedValues = new int[4];

	static {
		pixelBuffer.setSpacing(32);
	}

	/**
	 * slotCount is capped at 20, the length of slots.
	 */
	public static void initSlots(int slot, int flag, int levelId, int count) {

		// Flags 33 and 23 keep the view from being set from cachedValues on the next frame.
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
			slots[i] = new ScreenSlot(i);

		}

	}

	public static void buildScreen() {

		ScreenDrawer.addBar(32, 1, 563);

		ScreenDrawer.pageBuffer.clear();

		ScreenDrawer.pageBuffer.setOffset(0);

		String fmtText = TextTable.getString(TextTable.altButtonStrings[GameSave.unlockedLevel]);

		DrawCommands st2 = ScreenDrawer.titleBlock.getCommands();
		st2.reset();

		ScreenDrawer.titleBlock.setLineGap(5);

		st2.appendTab(0x8000);

		st2.setColor(4);
		st2.appendText(fmtText);
		st2.layout(DisplayUtil.getWidth(), false);

		ScreenDrawer.lineRule.setPadding(-40, 0);

		ScreenDrawer.pageBuffer.place(ScreenDrawer.lineRule, 0, 0);
		ScreenDrawer.pageBuffer.place(ScreenDrawer.titleBlock, 0, 0);

		ScreenDrawer.paintFill.clear();

		ScreenDrawer.headerBlock.setColors(ScreenDrawer.headerStyle);

		for (int i = 0; i < slotCount; i++) {
			ScreenSlot slot = slots[i];
			if (GameSave.hasFlag(GameSave.unlockedLevel, i))

				slot.buildItem(GameSave.cellGrid[GameSave.unlockedLevel][i]);

			else
				slot.clearLayout();

			// i % 2 lays the slots out in two columns.
			ScreenDrawer.paintFill.placeItem(slot, i, i % 2, 2, 1);

		}

		ScreenDrawer.shapeCmd.setSource(ScreenDrawer.lineStyleB);
		ScreenDrawer.shapeCmd.setCount(ScreenDrawer.pathB);
		ScreenDrawer.shapeCmd.setWrap(true);
		ScreenDrawer.shapeCmd.place(pixelBuffer, 0);

		ScreenDrawer.shapeCmd.setWidth(DisplayUtil.getWidth() * 6 / 10, 9);

		pixelBuffer.setCenter(ScreenDrawer.paintFill);
		ScreenDrawer.flushPage.clear();

		ScreenDrawer.flushPage.place(ScreenDrawer.pageBuffer, 0, 0);
		ScreenDrawer.flushPage.addChild(pixelBuffer);

		ScreenDrawer.flushPage.placeAligned(ScreenDrawer.shapeCmd, 0x8000, 0x8000, 0, 113);
		ScreenDrawer.flushPage.addChild(ScreenDrawer.flushCmd);

		renderFrame();
	}

	/**
	 * When dirty, the view bounds come from cachedValues once, and dirty is then cleared.
	 * Otherwise slot 0 is drawn into colorBuffer and its result is used.
	 */
	public static void renderFrame() {
		ScreenDrawer.paintFill.endFrame();

		ScreenDrawer.flushPage.setSize(DisplayUtil.getWidth(), DisplayUtil.getHeight());

		if (dirty) {
			ArrayUtil.copyArray(cachedValues, 0, colorBuffer, 0, 4);

			dirty = false;
		} else {
			slots[0].draw(colorBuffer, 0, 0);
		}
		pixelBuffer.centerOnBounds(colorBuffer);

		pixelBuffer.snapBack();
	}

	/**
	 * Only the center is kept; entries 2 and 3 are zeroed.
	 */
	public static void captureValues() {
		cachedValues[0] = pixelBuffer.getCenter(0);
		cachedValues[1] = pixelBuffer.getCenter(1);
		cachedValues[3] = cachedValues[2] = 0;
	}

	public static void scrollStep() {
		scrollOffset += 20;

	}

}
