/**
 * Level screen showing up to 20 numbered items in a grid five wide, each with its star count. init
 * fixes the item count, the animation start and the grid sizes, and build registers one touch
 * rectangle per item. advance steps the slide-in, and render draws the level icon, the title and
 * the items. pick enters an item only when its unlocked bit is set.
 */
public final class Scene implements GameContext
{
    private static int itemCount;
    private static String title;
    private static int[] cellRects = new int[4];
    /**
     * Animation clock: progress is animTime / 800, so 40 advance calls complete the slide-in.
     */
    private static int animTime;
    private static LayoutSolver layout;
    
    static {
        layout = new LayoutSolver(7, 5);
    }
    
    /**
     * The count is capped at 20. Level 0 starts animTime at 0 so items slide in; any other level
     * starts at 10000, already past the end.
     */
    public static void init(final int level, final int count) {
        Scene.itemCount = count;
        if (Scene.itemCount > 20) {
            Scene.itemCount = 20;
        }
        if (level == 0) {
            Scene.animTime = 0;
        }
        else {
            Scene.animTime = 10000;
        }
        layout.setCount(1, 0, Gfx.getFontHeight(11) << 1);
        // The five item columns get twice the share of the two outer columns; rows get weights 0,
        // 1, 1, 1, 1, so row 0 takes no share of the spare height.
        layout.distribute(0, Gfx.getTargetWidth(), new int[] { 1, 2, 2, 2, 2, 2, 1 });
        layout.distribute(1, Gfx.getTargetHeight(), new int[] { 0, 1, 1, 1, 1 });
    }
    
    /**
     * Item index maps to column index % 5 + 1 and row index / 5 + 1, so item 7 is in column 3, row
     * 2. Below full progress the cell is pushed away from its centred spot by (1 - progress) of
     * the gap: with final x 40, centred x 100 and progress 0, it is drawn at 40 - 60 = -20.
     */
    private static void layoutCell(final int[] rect, final int index, final float progress) {
        layout.getBounds(rect, index % 5 + 1, index / 5 + 1);
        if (progress < 1.0f) {
            final int deltaX = (Gfx.getTargetWidth() - rect[2]) / 2 - rect[0];
            final int deltaY = (Gfx.getTargetHeight() - rect[3]) / 2 - rect[1];
            rect[0] -= (int)(deltaX * (1.0f - progress));
            rect[1] -= (int)(deltaY * (1.0f - progress));
        }
    }
    
    public static void build() {
        SlotPanel.setSlot(10, null, 409);
        title = ResourceArchive.getString(53 + GameState.level);
        for (int i = 0; i < itemCount; ++i) {
            // Hit rectangles use the final positions and ignore the slide-in.
            layoutCell(cellRects, i, 1.0f);
            TouchInput.addRect(i, cellRects);
        }
    }
    
    public static void pick(final int x, final int y, final int type) {
        final int index;
        // A hit must land on a registered item whose bit is set for this level; any other touch
        // still gets an effect, with index -1.
        if ((index = TouchInput.hitTest(x, y, type)) >= 0 && index < itemCount && GameState.isBit(GameState.level, index)) {
            GameController.enterScreen(GameState.level, index);
            GameController.addEffect(x, y, type, index);
            return;
        }
        GameController.addEffect(x, y, type, -1);
    }
    
    public static void advance() {
        animTime += 20;
    }
    
    public static void render() {
        final float progress;
        // Audio is unpaused on every frame while the slide-in runs.
        if ((progress = animTime * 1.0f / 800.0f) < 1.0f) {
            AudioPlayer.setPaused(false);
        }
        HudRenderer3.drawFaded(HudRenderer3.levelIcon(null, GameState.level), progress);
        if (progress >= 1.0f) {
            final LayoutSolver layout = Scene.layout;
            final int[] rect = Scene.cellRects;
            final int n = 0;
            final int[] array = rect;
            final LayoutSolver layoutSolver = layout;
            // The title rectangle is assembled directly from the solver's cell values.
            array[n] = layoutSolver.cells[1][0];
            array[1] = layoutSolver.cells[1][1] + layoutSolver.cells[5][n];
            array[2] = layoutSolver.cells[1][2];
            array[3] = layoutSolver.cells[3][n];
            RectStack.drawString(8, title, Scene.cellRects, 0, 0, 4096, 4096);
        }
        for (int i = 0; i < itemCount; ++i) {
            layoutCell(Scene.cellRects, i, animTime * 1.0f / 800.0f);
            drawItem(i, Scene.cellRects[0] + Scene.cellRects[2] / 2, Scene.cellRects[1] + Scene.cellRects[3] / 2, true);
        }
    }
    
    /**
     * With showStars true, a locked item gets the second glyph and no text; otherwise its number
     * and star count are drawn centred on x, y.
     */
    public static void drawItem(final int index, final int x, final int y, final boolean showStars) {
        final boolean unlocked;
        RectStack.drawCentered(((unlocked = GameState.isBit(GameState.level, index)) || !showStars) ? '\u0195' : '\u0196', x, y);
        if (!showStars || unlocked) {
            final String label = Integer.toString(index + 1);
            Gfx.drawString(10, label, x - Gfx.getStringWidth(10, label) / 2, y - 1 - Gfx.getFontHeight(10) / 2);
            final String temp = Integer.toString(GameState.stars[GameState.level][index]);
            // Centres the star icon, the gap and the count together: the text width plus 22,
            // halved.
            final int startX = x - (Gfx.getStringWidth(9, temp) + 16 + 6 >> 1);
            final int startY = y + 21;
            Gfx.drawImage(403, startX, startY - 5);
            Gfx.drawImage(402, startX + 14, startY - 2);
            Gfx.drawString(9, temp, startX + 14 + 8, startY - Gfx.getFontHeight(9) / 2);
        }
    }
}
