/*
 * Builds whole screens out of one fixed set of shared static widgets, with flushPage as the root
 * that every screen is placed into. A menu screen starts with addCodeBlock, which resets the grid
 * state and puts the scrollable pathA stack into flushPage; addLineText and its variants then
 * create buttons and place them into paintFill. The other builders fill the text flows of the
 * shared blocks, arrange them in the pageBuffer grid, and either show it at once or leave that to
 * endSection or endTable. Because every screen reuses the same widget instances, building one
 * screen overwrites the content of the last, so only one screen exists at a time. Each builder
 * that rebuilds flushPage adds flushCmd back as its last child, so the bar items added by addBar
 * outlive screen changes until flushBuffer clears them.
 */
package unnamed;

public class PageBuilder implements Skin {

	public static final NinePatchDrawable FONT_SMALL = NinePatchDrawable.createNinePatch(524);
	public static final NinePatchDrawable FONT_LARGE = NinePatchDrawable.createNinePatch(533);
	public static final NinePatchDrawable FONT_MEDIUM = NinePatchDrawable.createNinePatch(499);
	public static final NinePatchDrawable FONT_TINY = NinePatchDrawable.createNinePatch(508);
	public static final NinePatchDrawable FONT_HEADING;
	public static final NinePatchDrawable FONT_BODY;
	public static final GridLayout paintSolid = new GridLayout();
	public static final GridLayout paintFill = new GridLayout();
	public static final StackLayout pathA = new StackLayout();
	public static final ScrollView pathB = new ScrollView();
	public static final Rectangular lineStyle = NinePatchDrawable.createVerticalStrip(542);
	public static final Rectangular lineStyleB = NinePatchDrawable.createHorizontalStrip(548);
	public static final Rectangular lineStyleC = NinePatchDrawable.createHorizontalStrip(551);
	public static final Rectangular lineStyleD = NinePatchDrawable.createVerticalStrip(545);
	public static final DualBoundedWidget shapeCmd = new DualBoundedWidget();
	public static final BoundedWidget headerBlock = new BoundedWidget(FONT_SMALL);
	public static final ScrollBox bodyBlock = new ScrollBox(new TextFlow());
	public static final GridLayout pageBuffer = new GridLayout();
	public static final ScrollBox titleBlock = new ScrollBox(new TextFlow());
	public static final ScrollBox dateBlock = new ScrollBox(new TextFlow());
	public static final ScrollBox footerBlock = new ScrollBox(new TextFlow());
	public static final BoundedWidget lineRule = new BoundedWidget(new BorderDrawable(0xFFFFFF));
	public static final BorderDrawable colorDark = new BorderDrawable(0x9CCE39);
	public static final BoundedWidget ruleDark = new BoundedWidget(colorDark);
	public static final ClickableWidget gapBlock = new ClickableWidget();
	public static final ClickableWidget gapBlockB = new ClickableWidget();
	public static final SpriteWidget ruleAdd = new SpriteWidget();
	public static final StackLayout flushCmd = new StackLayout();
	public static final StackLayout flushPage = new StackLayout();
	/**
	 * Width passed to initLayout; divided by columns in columnWidth to give each button's minimum
	 * width.
	 */
	private static int layoutWidth;
	/**
	 * Number of items already placed in the current grid row when there is more than one column;
	 * reset to 0 when a row fills.
	 */
	private static int stepCount;
	/**
	 * Grid row that the next item goes into when there is more than one column.
	 */
	private static int slotIndex;
	/**
	 * Starts at 1 so that emitAt and columnWidth work even before the first initLayout call.
	 */
	private static int columns = 1;
	public static boolean hasBorder;

	static {
		FONT_HEADING = new NinePatchDrawable();
		FONT_HEADING.setGrid(524, 3, 2);
		FONT_HEADING.setCellWeight(0, 1, 1);
		FONT_HEADING.setCellWeight(1, 1, 1);
		FONT_BODY = new NinePatchDrawable();
		FONT_BODY.setGrid(493, 3, 2);
		FONT_BODY.setCellWeight(0, 1, 1);
		FONT_BODY.setCellWeight(1, 0, 1);
		dateBlock.setPadding(0, 5);
		footerBlock.setPadding(0, 5);
		gapBlockB.setClickCode(128);
		// flag is always 1, so both texture ids below are always set.
		int flag = 1;
		FONT_SMALL.setPadding(10);
		if (flag != 0) FONT_SMALL.setTextureId(-1);
		FONT_LARGE.setPadding(10);
		if (flag != 0) FONT_LARGE.setTextureId(-989855744);
		FONT_MEDIUM.setPadding(3);
		FONT_TINY.setPadding(3);
		pathA.setStacked(true);
	}

	/**
	 * Adds the pathA content with the title row, then the scroll view and bar overlay, without
	 * clearing flushPage first. The body flow gets font 1 and a tab, and the footer flow gets a
	 * tab at 32768.
	 */
	public  static void buildPage() {
		setupPage(true);
		flushPage.addOverlay(pathB);
		flushPage.addOverlay(flushCmd);
		TextFlow scroll = bodyBlock.getScroller();
		scroll.setFont(1);
		scroll.appendTab(0);
		footerBlock.getScroller().appendTab(32768);
	}

	/**
	 * Empties both grids and rebuilds pathA with a FONT_LARGE backing and paintSolid inside it.
	 * paintSolid gets an optional title and an 8-high spacer, then paintFill, which holds the
	 * emitted buttons. Nothing is added to paintFill here; initLayout empties it.
	 */
	private static void setupPage(boolean withTitle) {
		paintSolid.removeChildren();
		pathA.removeChildren();
		pathA.addOverlay(new BoundedWidget(FONT_LARGE));
		pathA.addItem(paintSolid, 32768, 32768);
		if (withTitle) {
			paintSolid.addToLastRow(titleBlock);
			paintSolid.addToLastRow(new FixedSizeWidget(0, 8));
		}
		paintSolid.addToLastRow(paintFill);
	}

	/**
	 * Clears the bar items, then leaves flushPage holding only flushCmd, so no screen content is
	 * shown. Auto-scroll is turned on for the four text blocks only when GameScreen2.demoMode is
	 * false.
	 */
	public static void finishPage() {
		flushBuffer();
		flushPage.removeChildren();
		flushPage.addOverlay(flushCmd);
		bodyBlock.setAutoScroll(!GameScreen2.demoMode);
		titleBlock.setAutoScroll(!GameScreen2.demoMode);
		dateBlock.setAutoScroll(!GameScreen2.demoMode);
		footerBlock.setAutoScroll(!GameScreen2.demoMode);
	}

	public static void flushBuffer() {
		flushCmd.removeChildren();
	}

	/**
	 * Needs to be called again whenever the graphics size changes, since the root size is only set
	 * here.
	 */
	public static void flushToScreen() {
		flushPage.setSize(GraphicsContext.getWidth(), GraphicsContext.getHeight2());
	}

	public static void addHeader(short stringId) {
		addCodeLine(stringId, 202);
	}

	public static void addPlainLine(short stringId) {
		addCodeBlock(stringId, 202, false);
	}

	/**
	 * Makes the same call as addPlainLine.
	 */
	public static void addBarcode(short stringId, boolean inverted) {
		addCodeBlock(stringId, 202, false);
	}

	public static void addCodeLine(short stringId, int width) {
		addCodeBlock(stringId, width, false);
	}

	/**
	 * Order matters. initLayout must run before any emit so that columns and layoutWidth are set
	 * for the buttons. setupPage must run before pathA is attached to pathB. A negative stringId
	 * leaves titleBlock out of the grid, though its text is still laid out. flushPage ends up with
	 * the scroll view, then shapeCmd, then flushCmd.
	 */
	public static void addCodeBlock(short stringId, int width, boolean inverted) {
		initLayout(width, inverted ? 1 : 1);
		setupPage(stringId >= 0);
		addLabelValue(TextTable.getString(stringId), 8, width);
		pathB.setTarget(pathA);
		pathB.recenter();
		shapeCmd.setContent(lineStyle);
		shapeCmd.setBackground(lineStyleD);
		shapeCmd.setDrawBackground(false);
		// shapeCmd is linked to pathB and takes its content and background from the two vertical
		// strips. Its height is the screen height less 48, for example 272 on a 320-high screen.
		shapeCmd.setScrollView(pathB, 1);
		shapeCmd.setSize(5, GraphicsContext.getHeight2() - 28 - 20);
		flushPage.removeChildren();
		flushPage.addOverlay(pathB);
		flushPage.addItem(shapeCmd, 65536, 0, -2, 2);
		flushPage.addOverlay(flushCmd);
	}

	public static void addTitledRow(String title, String body, Rectangular source, int clickCode, boolean flag) {
		addTitledRowGap(title, body, source, clickCode, 0, flag);
	}

	public static void addTitledRowGap(String title, String body, Rectangular source, int clickCode, int spriteId, boolean flag) {
		addTitledRowFull(title, body, source, clickCode, spriteId, flag, 202);
	}

	/**
	 * Fills pageBuffer as three rows: an optional title in row 0, an optional sprite in row 1 and
	 * the body in row 2. headerBlock spans all three rows behind them, and when clickCode is
	 * positive, gapBlock also spans all three rows to take clicks. A null title leaves
	 * titleBlock's old text untouched and out of the grid. Nothing is put on screen here;
	 * addSummary does that.
	 */
	public static void addTitledRowFull(String title, String body, Rectangular source, int clickCode, int spriteId, boolean bordered, int width) {
		headerBlock.setSource(source);
		headerBlock.setPadding(0, 0);
		pageBuffer.removeChildren();
		pageBuffer.setVerticalPaddingAll(32);
		pageBuffer.addItem(headerBlock, 0, 0, 1, 3);
		if (title != null) {
			addLabelValue(title, 4, width);
			pageBuffer.addItem(titleBlock, 0, 0);
			titleBlock.setPadding(0, 8);
		}
		if (spriteId > 0) {
			ruleAdd.setSpriteId(spriteId);
			ruleAdd.setAllPaddings(-10, -10, 0, 8);
			pageBuffer.addItem(ruleAdd, 0, 1);
		}
		TextFlow text = bodyBlock.getScroller();
		text.reset();
		if (body != null) {
			// Every line break in body is turned into "{n4}" markup before the renderer parses the
			// text.
			StringBuffer buffer = new StringBuffer(body);
			StringUtil.replaceAllString(buffer, "\n", "{n4}");
			GameScreen2.renderer.render(text, buffer.toString());
		}
		if (bordered) {
			text.appendNewline();
			text.setScale(32768);
			AudioOutput.setFontLarge(text);
		}
		PageBuilder.hasBorder = bordered;
		text.layout(width, false);
		pageBuffer.addItem(bodyBlock, 0, 2);
		if (clickCode > 0) {
			gapBlock.setClickCode(clickCode);
			pageBuffer.addItem(gapBlock, 0, 0, 1, 3);
		}
	}

	/**
	 * Shows pageBuffer in the scroll view. The layout must come before recenter so that the scroll
	 * view knows the content size. shapeCmd is sized to the screen height less 4.
	 */
	public static void addSummary() {
		pathB.setTarget(pageBuffer);
		pageBuffer.layout();
		pathB.recenter();
		shapeCmd.setContent(lineStyle);
		shapeCmd.setBackground(lineStyleD);
		shapeCmd.setDrawBackground(false);
		shapeCmd.setScrollView(pathB, 1);
		shapeCmd.setSize(5, GraphicsContext.getHeight2() - 4);
		flushPage.removeChildren();
		flushPage.addOverlay(pathB);
		flushPage.addItem(shapeCmd, 65536, 0, -2, 2);
		flushPage.addOverlay(flushCmd);
	}

	/**
	 * A negative subtotal or total leaves that part out; zero is still shown. The width is
	 * multiplied before dividing to keep precision: a width of 320 gives 320*95/100 = 304, where
	 * 320/100*95 would give 285. Only pageBuffer is filled; endSection must follow to put it on
	 * screen.
	 */
	public static void addTotals(String label, int subtotal, int total) {
		addLabelValue(label, 4, GraphicsContext.getWidth() * 95 / 100);
		titleBlock.getScroller().setLineGap(5);
		TextFlow text = footerBlock.getScroller();
		text.reset();
		text.appendSpacer(32768);
		if (subtotal >= 0) {
			text.appendImage(629);
			text.appendPadding(2);
			text.setColor(20);
			text.appendText(Integer.toString(subtotal));
		}
		if (total >= 0) {
			text.setScale(65536);
			text.appendImage(630);
			text.appendPadding(2);
			text.setColor(19);
			text.appendText(Integer.toString(total));
		}
		text.layout(GraphicsContext.getWidth() * 95 / 100, true);
		headerBlock.setSource(FONT_SMALL);
		lineRule.setPadding(-40, 0);
		ruleDark.setPadding(-40, 0);
		pageBuffer.removeChildren();
		pageBuffer.setVerticalPaddingAll(0);
		pageBuffer.addItem(lineRule, 0, 0);
		pageBuffer.addItem(titleBlock, 0, 0);
		// gapBlockB carries click code 128, set in the static block.
		pageBuffer.addItem(gapBlockB, 0, 0);
		pageBuffer.addItem(footerBlock, 0, 1);
	}

	/**
	 * Puts pageBuffer, as filled by addTotals or another builder, into flushPage in place of the
	 * previous screen.
	 */
	public static void endSection() {
		flushPage.removeChildren();
		flushPage.addItem(pageBuffer, 32768, 0);
		flushPage.addOverlay(flushCmd);
	}

	public static void addTitledRowDefault(String title, String body, Rectangular source, int clickCode, int spriteId, boolean flag) {
		addTitledRowFull(title, body, source, clickCode, spriteId, flag, 202);
	}

	/**
	 * Stacks pageBuffer as five rows: imageFlow, left text, optional sprite, middle text with an
	 * optional image, and right text. headerBlock spans rows 1 to 4, ruleDark sits behind row 3,
	 * and gapBlock with click code 65 covers all five rows. The result is shown at once.
	 */
	public static void addThreeColumns(String left, String middle, String right, TextFlow imageFlow, int spriteId, int imageId) {
		titleBlock.setPadding(0, 8);
		TextFlow text1 = titleBlock.getScroller();
		text1.reset();
		GameScreen2.renderer.render(text1, left);
		text1.layout(202, false);
		TextFlow text2 = dateBlock.getScroller();
		text2.reset();
		text2.setColor(14);
		text2.appendText(middle);
		if (imageId != 0) {
			text2.setScale(65536);
			text2.appendSpacer(32768);
			text2.appendImage(imageId);
			text2.appendSpacer(0);
		}
		text2.layout(202, false);
		TextFlow text3 = footerBlock.getScroller();
		text3.reset();
		GameScreen2.renderer.render(text3, right);
		text3.layout(202, false);
		// Replaces bodyBlock's text flow with the caller's flow.
		bodyBlock.setScroller(imageFlow);
		imageFlow.layout(202, false);
		headerBlock.setSource(FONT_SMALL);
		ruleDark.setSource(colorDark);
		headerBlock.setPadding(0, 0);
		ruleDark.setPadding(-10, 0);
		pageBuffer.removeChildren();
		pageBuffer.setVerticalPaddingAll(0);
		pageBuffer.addItem(headerBlock, 0, 1, 1, 4);
		pageBuffer.addItem(ruleDark, 0, 3);
		pageBuffer.addItem(bodyBlock, 0, 0);
		pageBuffer.addItem(titleBlock, 0, 1);
		if (spriteId > 0) {
			ruleAdd.setSpriteId(spriteId);
			ruleAdd.setPadding(-10, 0);
			pageBuffer.addItem(ruleAdd, 0, 2);
		}
		pageBuffer.addItem(dateBlock, 0, 3);
		pageBuffer.addItem(footerBlock, 0, 4);
		gapBlock.setClickCode(65);
		pageBuffer.addItem(gapBlock, 0, 0, 1, 5);
		flushPage.removeChildren();
		flushPage.addItem(pageBuffer, 32768, 13107);
		flushPage.addOverlay(flushCmd);
	}

	/**
	 * Always writes into titleBlock's flow, so it replaces any earlier title. A null label still
	 * lays out an empty flow at the given width.
	 */
	public static void addLabelValue(String label, int color, int width) {
		TextFlow text = titleBlock.getScroller();
		text.reset();
		if (label != null) {
			text.setColor(color);
			text.setScale(32768);
			GameScreen2.renderer.render(text, label);
		}
		text.layout(width, false);
	}

	public static void addTitle(String s) {
		addLabelValue(s, 4, GraphicsContext.getWidth() * 95 / 100);
		titleBlock.getScroller().setLineGap(5);
		pageBuffer.removeChildren();
		pageBuffer.setVerticalPaddingAll(0);
		pageBuffer.addItem(lineRule, 0, 0);
		pageBuffer.addItem(titleBlock, 0, 0);
		flushPage.removeChildren();
		flushPage.addItem(pageBuffer, 32768, 0);
		flushPage.addOverlay(flushCmd);
	}

	/**
	 * The footer shows the caller's flow in row 0. The body text sits in row 1 over headerBlock,
	 * followed by a line break and the large-font call.
	 */
	public static void addTextBlock(String s, TextFlow flow) {
		TextFlow text = bodyBlock.getScroller();
		text.reset();
		text.setScale(32768);
		GameScreen2.renderer.render(text, s);
		text.appendNewline();
		text.setScale(32768);
		AudioOutput.setFontLarge(text);
		text.layout(202, false);
		footerBlock.setScroller(flow);
		flow.layout(202, false);
		headerBlock.setSource(FONT_SMALL);
		headerBlock.setPadding(0, 0);
		pageBuffer.removeChildren();
		pageBuffer.setVerticalPaddingAll(0);
		pageBuffer.addItem(headerBlock, 0, 1);
		pageBuffer.addItem(footerBlock, 0, 0);
		pageBuffer.addItem(bodyBlock, 0, 1);
		gapBlock.setClickCode(65);
		pageBuffer.addItem(gapBlock, 0, 0, 1, 2);
		flushPage.removeChildren();
		flushPage.addItem(pageBuffer, 32768, 32768);
		flushPage.addOverlay(flushCmd);
	}

	/**
	 * Each row needs at least three entries, and rowCount must not exceed rows.length, or indexing
	 * throws. Entries 0 and 1 are drawn at scales 0 and 65536 in colours 21 and 22; entry 2 is
	 * optional and skipped when null. Rows after the first start with a line break and a gap of 6.
	 * A rowCount of 0 gives an empty table. endTable must follow to show the grid.
	 */
	public static void addTable(String title, String[][] rows, int rowCount, boolean withFooter) {
		TextFlow text = titleBlock.getScroller();
		titleBlock.getScroller().setLineGap(8);
		text.reset();
		text.setColor(4);
		text.setScale(32768);
		text.appendText(title);
		text.layout(202, false);
		TextFlow table = footerBlock.getScroller();
		table.reset();
		for (int row = 0; row < rowCount; row++) {
			if (row > 0) {
				table.appendNewline();
				table.appendBreak(6);
			}
			table.setScale(0);
			table.setColor(21);
			table.appendText(rows[row][0]);
			table.setScale(65536);
			table.setColor(22);
			table.appendText(rows[row][1]);
			if (rows[row][2] != null) {
				table.appendPadding(4);
				GameScreen2.renderer.render(table, rows[row][2]);
			}
		}
		if (withFooter) {
			table.appendNewline();
			table.setScale(32768);
			AudioOutput.setFontLarge(table);
		}
		table.layout(202, false);
		// headerBlock and ruleDark sit behind rows 0 and 1 with the two grid drawables from the
		// static block, and gapBlock with click code 32 covers both rows.
		headerBlock.setSource(FONT_HEADING);
		headerBlock.setPadding(-10, 0);
		ruleDark.setSource(FONT_BODY);
		ruleDark.setPadding(-10, 0);
		pageBuffer.removeChildren();
		pageBuffer.setVerticalPaddingAll(0);
		pageBuffer.addItem(headerBlock, 0, 0, 1, 1);
		pageBuffer.addItem(ruleDark, 0, 1, 1, 1);
		pageBuffer.addItem(titleBlock, 0, 0);
		pageBuffer.addItem(footerBlock, 0, 1);
		gapBlock.setClickCode(32);
		pageBuffer.addItem(gapBlock, 0, 0, 1, 2);
	}

	public static void endTable() {
		flushPage.removeChildren();
		flushPage.addItem(pageBuffer, 32768, 32768);
		flushPage.addOverlay(flushCmd);
	}

	public static void addLineText(int code, String text) {
		emit(newItem(code, text));
	}

	public static void addLineTextAt(int code, String text, int index) {
		emitAt(newItem(code, text), index);
	}

	public static void addShortLine(int code, short key, int index) {
		emitAt(newItem(code, TextTable.getString(key)), index);
	}

	/**
	 * The code is key ORed with bit 24. A short key is sign-extended first, so key 5 gives
	 * 0x1000005, but key -1 gives 0xFFFFFFFF, which is -1.
	 */
	public static void addGlyphLine(short key, int index) {
		emitAt(newItem(0x1000000 | key, TextTable.getString(key)), index);
	}

	/**
	 * Here index becomes the button's icon id, not a grid position, and the item is added with
	 * emit.
	 */
	public static void addGlyphLineAlt(short key, int index) {
		emit(newItemSized(0x1000000 | key, TextTable.getString(key), index));
	}

	/**
	 * The widget's x position in flushCmd is column times 65536, the same unit as the 65536 and
	 * 32768 values used elsewhere in this class.
	 */
	public static void addBar(int icon, int column, int frame) {
		AnimatedClickableWidget item = new AnimatedClickableWidget(icon);
		item.setIconId(frame);
		item.setPaddingAll(8);
		flushCmd.addItem(item, 65536 * column, 65536);
	}

	/**
	 * Every button gets the same colours, the FONT_MEDIUM and FONT_TINY images, and a minimum
	 * width of one column from the last initLayout.
	 */
	public static Button newItem(int code, String text) {
		Button button = new Button(code, text).setColors(9, 10).setImages(FONT_MEDIUM, FONT_TINY);
		button.setMinSize(columnWidth(), 0);
		button.setPadding2(14, 14);
		return button;
	}

	public static Button newItemSized(int code, String text, int icon) {
		Object placeholder = null;
		int unused = 0;
		NinePatchDrawable font = FONT_MEDIUM;
		Button button = new Button(code, text).setIcon(icon, 40, 10);
		button.setColors(9, 10);
		button.setImages(font, FONT_TINY);
		button.setMinSize(columnWidth(), 0);
		button.setPadding2(14, 14);
		return button;
	}

	/**
	 * Empties paintFill and restarts row filling at row 0, column 0. Must run before the first
	 * emit of a screen.
	 */
	private static void initLayout(int width, int cols) {
		paintFill.removeChildren();
		layoutWidth = width;
		stepCount = 0;
		slotIndex = 0;
		columns = cols;
	}

	private static void emit(Widget item) {
		emitAt(item, -1);
	}

	/**
	 * With one column, every item is appended to the last row of paintFill, and index is ignored.
	 */
	private static void emitAt(Widget item, int index) {
		if (columns == 1) {
			paintFill.addToLastRow(item);
		} else {
			// items fill rows of two-cell-wide slots; the item at the given odd position gets its own row
			int count = paintFill.childCount() + 1;
			if (count == index && count % 2 == 1) {
				if (stepCount > 0) {
					stepCount = 0;
					slotIndex++;
				}
				// The grid has 2*columns cells per row, so x = columns-1 centres a two-cell item.
				// With columns 2, items go at x 0 and 2 of a row, and a matching odd item goes
				// alone at x 1. If the current row is only partly filled, it is closed first so
				// the centred item starts a new row.
				paintFill.addItem(item, columns - 1, slotIndex, 2, 1);
				slotIndex++;
			} else {
				paintFill.addItem(item, stepCount * 2, slotIndex, 2, 1);
				if (++stepCount == columns) {
					stepCount = 0;
					slotIndex++;
				}
			}
		}
	}

	/**
	 * Uses integer division, so 202 split over 2 columns gives 101 per column, and any remainder
	 * is dropped.
	 */
	private static int columnWidth() {
		return layoutWidth / columns;
	}
}
