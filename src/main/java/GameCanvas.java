/*
 * Connects an LCDUI canvas to the game. It goes full screen once the game is attached, turns hide
 * and show into pause and start, and forwards key and pointer callbacks as numbered events, with
 * key codes also mapped to game keys. It also asks the game to render each frame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements GameView
{
    private static GameMidlet game;
    
    /**
     * Stores the game in a static field that every callback dereferences, so this must run before
     * any key, pointer, show or paint callback.
     */
    public final void setGame(final GameMidlet gameMidlet) {
        GameCanvas.game = gameMidlet;
        this.setFullScreenMode(true);
    }
    
    public final Canvas getCanvas() {
        return this;
    }
    
    /**
     * serviceRepaints blocks until the pending paint, and with it renderFrame, has finished.
     */
    public final void refresh() {
        this.repaint();
        this.serviceRepaints();
    }
    
    public final void hideNotify() {
        GameCanvas.game.pauseApp();
    }
    
    public final void showNotify() {
        GameCanvas.game.startApp();
    }
    
    public final void keyPressed(final int n) {
        GameCanvas.game.postInputEvent(16, n, KeyMapper.toGameKey(this, n));
    }
    
    public final void keyReleased(final int n) {
        GameCanvas.game.postInputEvent(17, n, KeyMapper.toGameKey(this, n));
    }
    
    public final void pointerPressed(final int n, final int n2) {
        GameCanvas.game.postTimedEvent(32, n, n2);
    }
    
    public final void pointerReleased(final int n, final int n2) {
        GameCanvas.game.postTimedEvent(33, n, n2);
    }
    
    public final void pointerDragged(final int n, final int n2) {
        GameCanvas.game.postTimedEvent(35, n, n2);
    }
    
    public final void paint(final Graphics graphics) {
        GameCanvas.game.renderFrame(graphics);
    }
}
