/*
 * Keeps up to four falling platform strips in parallel arrays indexed by slot; init must run
 * before the other methods, since it creates the arrays. showPopup fills a slot, update drops each
 * active strip with growing speed plus the track scroll until it passes the screen bottom, and
 * draw repeats the table 65 tile across each strip's width inside a clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Crumbled platforms falling away: ScrollingTrack hands each one over when it disappears, and it
 * drops faster every update until it leaves the screen.
 */
public final class Hud {

    private static final int POPUPS = 4;
    private static int[] xs;
    private static int[] ys;
    private static int[] widths;
    private static int[] speeds;
    private static int[] frames;
    private static boolean[] active;

    private Hud() {
    }

    public static final void init() {
        xs = new int[POPUPS];
        ys = new int[POPUPS];
        widths = new int[POPUPS];
        speeds = new int[POPUPS];
        frames = new int[POPUPS];
        active = new boolean[POPUPS];
    }

    public static final void reset() {
        for (int i = 0; i < POPUPS; ++i) {
            active[i] = false;
        }
    }

    /**
     * Takes a free slot, or the first one when all are falling; frame is the platform's variant.
     */
    public static final void showPopup(int x, int y, int width, int frame) {
        int slot = 0;
        // Scanning from the top index down leaves slot at the lowest inactive index; with none
        // free it stays 0 and that strip is overwritten.
        for (int i = POPUPS - 1; i >= 0; --i) {
            if (!active[i]) {
                slot = i;
            }
        }
        xs[slot] = x;
        ys[slot] = y;
        widths[slot] = width;
        speeds[slot] = 0;
        frames[slot] = frame;
        active[slot] = true;
    }

    public static final void update() {
        for (int i = 0; i < POPUPS; ++i) {
            if (active[i]) {
                // Speed grows by one per update, so with no scroll a strip falls 1, 2, 3 pixels, 6
                // in all after three updates.
                ys[i] += ++speeds[i] + ScrollingTrack.currentSpeed;
                active[i] = ys[i] <= GameMain.screenHeight;
            }
        }
    }

    public static final void draw(Graphics g) {
        int tile = Resources.getTableValue(65, GameMain.mode, 0);
        int tileWidth = GameLoop.getTileWidth(tile);
        for (int i = 0; i < POPUPS; ++i) {
            if (active[i]) {
                // The clip cuts the last tile to the strip's width; pushing and popping keeps the
                // clip set outside untouched.
                GameLoop.pushClipRegion(g);
                g.clipRect(xs[i], ys[i], widths[i], GameLoop.getTileHeight(tile));
                for (int x = xs[i]; x < xs[i] + widths[i]; x += tileWidth) {
                    GameLoop.drawClippedTile(g, tile, x, ys[i], frames[i]);
                }
                GameLoop.popClipRegion(g);
            }
        }
    }
}
