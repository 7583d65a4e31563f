/**
 * 游戏关卡画面：达到目标数量即成功，标记失败时失败。
 */
public final class StageScreen extends GameScreen2 implements Drawable {
    private int goal;
    private boolean warned;

    public StageScreen() {
        super(0, 17);
    }

    @Override
    public final void onStart() {
        // Battle is initialised from this screen's data before the tile renderer and the touch
        // handler receive its grid and cells.
        Battle.init(data, getOffset());
        GameSession.initialize();
        TileRenderer.init(Battle.grid, Battle.cells);
        Battle.setup();
        TouchController.setHandler(Battle.grid);
        // The goal is data entry 1. getCount, the title and the win check all read it.
        goal = getData(1);
        Battle.spawnRemaining();
        Battle.resolve();
    }

    @Override
    public final void onDraw() {
    }

    public final int getCount() {
        return goal;
    }

    @Override
    protected final String getTitle() {
        // Raises the stored value to levelScore when exceeded. Then formats time, that value,
        // score/goal and elapsed (or "--").
        if (levelScore > getCurrentValue()) {
            setValue(levelScore);
        }
        return StringFormatter.formatArray(150,
                new String[]{
                        new StringBuffer().append("").append(levelScore).toString(),
                        new StringBuffer().append("").append(getCurrentValue()).toString(),
                        new StringBuffer().append(Battle.score).append("/").append(goal).toString(),
                        formatScoreOr(elapsed, "--")
                }
        );
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onPointerPressed(int x, int y) {
    }

    @Override
    public final void onKeyAction(int action, int x, int y) {
        TouchController.onTouch(action, x, y);
    }

    @Override
    public final void onActivate(boolean active) {
        if (active) {
            TouchController.updateSpin();
            Battle.advance(elapsed);
            boolean reachedGoal = Battle.score >= goal;
            // Failure is tested first, so a flagged battle ends as a loss even when the score also
            // reached the goal.
            if (Battle.flagged) {
                finish(false, 130);
            } else if (reachedGoal) {
                finish(true, 128);
            }
        }
        int remaining = goal - Battle.score;
        // The warning appears once per screen, when ten or fewer remain, and is checked whether or
        // not active is true. This class never resets warned.
        if (!warned && remaining <= 10) {
            StringBuffer buffer;
            TextUtil.replaceAllWithDefault(buffer = new StringBuffer(ResourceArchive.getString(121)), "{t0}");
            MessageOverlay.showMessage(buffer.toString());
            warned = true;
        }
        // Shutdown runs on every call, active or not.
        GameSession.shutdown();
    }

    @Override
    public final void onDeactivate(boolean active) {
        GameSession.restartGame(active, goal);
    }
}
