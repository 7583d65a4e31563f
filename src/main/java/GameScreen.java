/**
 * Runs one timed level round on top of GameScreen2. onStart loads data and clears the per-round
 * pause and warning state, and onDraw loads the level and resets the HUD. onActivate updates
 * GameLevel and the HUD and decides when the round ends, and onDeactivate renders the HUD with the
 * elapsed time. Touch goes to GameLevel, and layers built by DataFactory that are named
 * background, images, nest or berry get their image ids in configureElement.
 */
public final class GameScreen extends GameScreen2 implements ElementFactory, Renderable {
    private int pauseFrame;
    private boolean warned;
    
    public GameScreen() {
        super(1, 7);
    }
    
    public final void onPointerPressed(int id, int action) {
        if (action == 10) {
            this.finishWith(true, null, 0);
        }
    }
    
    protected final String getTitle() {
        // Keeps the stored value as a best score: it is raised to levelScore but never lowered
        // here.
        if (GameScreen2.levelScore > this.getCurrentValue()) {
            this.setValue(GameScreen2.levelScore);
        }
        // Message 149 is filled with the level score, the best, delivered/target (e.g. 3/10), and
        // formatScoreOr's result for pauseFrame with -- as its fallback.
        return StringFormatter.formatArray(149, new String[] { new StringBuffer().append("").append(GameScreen2.levelScore).toString(), new StringBuffer().append("").append(this.getCurrentValue()).toString(), new StringBuffer().append(Spawner2.delivered).append("/").append(Spawner2.foodTarget).toString(), GameScreen2.formatScoreOr(this.pauseFrame, "--") });
    }
    
    public final int getCount() {
        return Spawner2.foodTarget;
    }
    
    public final void onActivate(final boolean active) {
        GameLevel.update(active);
        HudRenderer2.update();
        if (active) {
            // The round ends on time-out, delivered matching hits, or no allocations. Only reaching
            // foodTarget counts as success with 133. Otherwise 134 is for no allocations and 135
            // for the rest.
            if (this.elapsed >= GameLevel.timeLimit || Spawner2.delivered == Spawner2.hits || Spawner2.allocated == 0) {
                if (Spawner2.delivered >= Spawner2.foodTarget) {
                    this.finish(true, 133);
                }
                else if (Spawner2.allocated == 0) {
                    this.finish(false, 134);
                }
                else {
                    this.finish(false, 135);
                }
            }
            else if (this.pauseFrame == 0) {
                if (Spawner2.delivered >= Spawner2.foodTarget) {
                    this.pauseFrame = this.elapsed;
                    MessageOverlay.showMessageById(120);
                }
                else if (!this.warned && this.elapsed >= GameLevel.timeLimit * 67 / 100) {
                    this.warned = true;
                    MessageOverlay.showMessageById(119);
                }
            }
        }
    }
    
    public final void onDeactivate(final boolean active) {
        HudRenderer2.render(active, this.elapsed);
    }
    
    public final void onDraw() {
        GameLevel.loadLevel(super.data, this.getOffset());
        HudRenderer2.reset();
    }
    
    public final MapLayer createElement(final String name, final String type) {
        return DataFactory.createByType(name, type);
    }
    
    public final void onStart() {
        this.loadData();
        // Per-round state is cleared after loading, so a replay starts with no warning and no
        // pause time.
        this.warned = false;
        this.pauseFrame = 0;
    }
    
    public final void onResume() {
    }
    
    public final void onKeyAction(final int x, final int y, final int action) {
        GameLevel.onTouch(x, y, action);
    }
    
    public final void configureElement(final MapLayer mapLayer) {
        if (mapLayer instanceof BackgroundLayer) {
            final BackgroundLayer backgroundLayer = (BackgroundLayer)mapLayer;
            if ("background".equals(((MapLayer)backgroundLayer).name)) {
                backgroundLayer.tiles = PixelBlender.collectSorted(34, 35);
            }
        }
        else if (mapLayer instanceof ImageDataChunk) {
            final ImageDataChunk imageDataChunk = (ImageDataChunk)mapLayer;
            final String name = ((MapLayer)imageDataChunk).name;
            if ("images".equals(name)) {
                imageDataChunk.fillSpan(256, 36, 41);
                imageDataChunk.fillSpan(512, 42, 43);
                imageDataChunk.fillSpan(768, 44, 44);
            }
            else if ("nest".equals(name)) {
                imageDataChunk.fillRange(0, 85, 1);
            }
            else if ("berry".equals(name)) {
                imageDataChunk.fillRange(0, 84, 1);
            }
        }
    }
}
