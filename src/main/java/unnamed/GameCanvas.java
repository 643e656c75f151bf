package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas the game draws on; it hands painting, keys, size and visibility to the
 * game.
 */
public final class GameCanvas extends Canvas {

    public GameCanvas() {
        // Full-screen mode is set before the size is read, so applySize gets the full-screen
        // dimensions.
        setFullScreenMode(true);
        GameLoop.applySize(getWidth(), getHeight());
    }

    protected final void paint(Graphics g) {
        GameLoop.paintFrame(g);
    }

    protected final void keyPressed(int keyCode) {
        GameLoop.onKeyPressed(keyCode);
    }

    /**
     * A release is recorded in pendingKeys, which the loop clears from the held keys.
     */
    protected final void keyReleased(int keyCode) {
        GameLoop.onKeyReleased(keyCode);
    }

    protected final void sizeChanged(int w, int h) {
        GameLoop.applySize(w, h);
    }

    /**
     * Coming back into view matters to a round only: it sets the soft keys of play.
     */
    protected final void showNotify() {
        if (GameController.getState() == 2) {
            GameMain.onFocusChanged(true);
        }
    }

    protected final void hideNotify() {
        // Unlike showNotify, hiding always notifies the game, whatever the state.
        GameMain.onFocusChanged(false);
    }
}
