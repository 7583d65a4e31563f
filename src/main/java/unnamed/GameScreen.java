/*
 * Display surface contract: canvas, size, repaint and a GameView listener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public interface GameScreen {

	void setListener(GameView listener);

	Canvas getCanvas();

	void repaint2();

	int getWidth();

	int getHeight();
}
