package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws tiles of kind 4: the first frame of a sheet whose frames stand step pixels apart.
 */
public final class SpriteRenderer {

    private SpriteRenderer() {
    }

    public static final void drawSprite(Graphics g, Image sheet, int x, int y, int w, int h, int step,
            boolean mirror, int anchor) {
        // The source starts at 0, 0 and is capped at step wide, so a larger w never shows the next
        // frame.
        g.drawRegion(sheet, 0, 0, Math.min(w, step), h, mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                x, y, anchor);
    }
}
