/*
 * Runs a paced game loop on its own thread and feeds canvas paints and key events into
 * GameController, with all state held in static fields shared by the loop thread and the event
 * thread. Key presses set bits in keyState. Each loop pass copies keyState into heldKeys under the
 * class lock, drops the bits of released keys and calls GameController.update, after which the
 * consume methods clear bits from keyState. paintFrame draws the controller's frame, then soft-key
 * labels, an optional frame-rate figure and a timed centre message, and it re-arms the next
 * update. Tile drawing reads record 62, whose offset and frame-height columns precomputeLayout
 * resolves, and the clip helpers keep a stack of saved clip rectangles.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import telvavio.Midlet;

public final class GameLoop implements Runnable {

    /**
     * The loop in run continues while this is true; volatile so that a write from another thread
     * is seen by the loop thread.
     */
    protected static volatile boolean running;
    private static int    frameCount;
    private static long   elapsedTime;
    public  static int   screenWidth;
    public  static int   screenHeight;
    /**
     * Set by setScreenSize after the first size change. From then on applySize ignores every call,
     * including later ones made through setScreenSize.
     */
    private static boolean    sizeLocked;
    /**
     * Copy of pendingKeys taken at each release; cleared only by resetReleasedKeys.
     */
    private static int    releasedKeys;
    /**
     * Keys released since the last loop pass. run removes them from keyState and then zeroes this.
     */
    private static int    pendingKeys;
    /**
     * Bits of pressed keys: 0x1 up, 0x2 right, 0x4 down, 0x8 left, 0x10 fire, 0x20 and 0x40 to
     * 0x4000 for keys 0 to 9, 0x8000 star, 0x10000 pound.
     */
    private static int    keyState;
    /**
     * Snapshot of keyState taken at the start of the latest update; the isHeld and consume methods
     * test this copy.
     */
    private static int    heldKeys;
    private static Canvas canvas;
    private static Graphics   graphics;
    public  static final Font     boldFont      = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public  static final Font     titleFont     = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public  static final Font     smallFont      = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    static {
        // the medium font is requested once but not kept
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    public  static final int     boldFontHeight      = Resources.fontHeight(boldFont);
    public  static final int     titleFontHeight     = Resources.fontHeight(titleFont);
    public  static final int     smallFontHeight      = Resources.fontHeight(smallFont);
    /**
     * 131072 or 262144 per soft key, depending on swapSoftKeys; read and cleared by
     * consumeSoftKeys.
     */
    private static int         pendingSoftKeys;
    public  static byte[][]  itemTable;
    /**
     * Row of itemTable drawn at the bottom-left corner, or -1 for none; rightSoftItem is the same
     * for the bottom-right corner.
     */
    public  static int         leftSoftItem = -1;
    public  static int         rightSoftItem = -1;
    public  static Font         currentFont = smallFont;
    public  static boolean  softKeysHidden;
    public  static boolean   swapSoftKeys;
    /**
     * Eight saved clips. A ninth nested push without a pop throws ArrayIndexOutOfBoundsException.
     */
    private static final int[][]    clipStack = new int[8][4];
    /**
     * Index of the top saved clip; -1 when the stack is empty.
     */
    private static int          clipStackDepth = -1;
    private static final int[]      currentClip = new int[4];
    private static final int[]      scratchClip = new int[4];
    public  static long      frameDelta;
    private static long     lastFpsSample;
    private static long          lastUpdateTime;
    /**
     * Counts down the frames left before the next frame-rate sample, one sample per 16 painted
     * frames.
     */
    private static int          fpsCounter = 0x10;
    private static String     fpsText;
    private static String   messageText;
    private static int          messageTimer;
    /**
     * Six bits flipped by the key sequence in onKeyPressed; bit 1 turns on the frame-rate display.
     */
    private static int            toggleMask;
    /**
     * Masks, in order, for pound, 2, 0 and 0 as keyToMask produces them.
     */
    private static final int[] comboSequence = { 1 << 16, 1 << 7, 1 << 5, 1 << 5 };
    private static int        comboIndex;
    private static long             loopTime;
    private static long        frameStartTime;
    private static long     sleepMillis;
    private static boolean frameDone;
    /**
     * Integer.MAX_VALUE means no key is down; onKeyReleased restores it.
     */
    public  static int    lastKeyCode = Integer.MAX_VALUE;
    private static Random       random = new Random();

    /**
     * Acts only when the size differs. applySize runs before the lock is set, so the first change
     * is stored.
     */
    protected static final void setScreenSize(int width, int height) {
        if (width != screenWidth || height != screenHeight) {
            applySize(width, height);
            sizeLocked = true;
        }
    }

    /*
     * Update cached screen dimensions.
     * Guarded by sizeLocked so it's a no-op once [setScreenSize]
     * has fixed the screen size.
     */
    public static final void applySize(int newWidth, int newHeight) {
        if (!sizeLocked) {
            screenWidth = newWidth;
            screenHeight = newHeight;
        }
    }

    /**
     * Must run before the loop or a paint starts: updateElapsed dereferences canvas without a null
     * check.
     */
    public static final void initDisplay(MIDlet midlet) {
        canvas = new GameCanvas();
        Display.getDisplay(midlet).setCurrent(canvas);
    }

    public static final void clearKeys() {
        // Clears pressed, released and held bits and the soft keys, but not releasedKeys.
        pendingKeys = pendingSoftKeys = keyState = heldKeys = 0;
    }

    public static final int consumeSoftKeys() {
        int result  = pendingSoftKeys;
            pendingSoftKeys = 0;
        return result;
    }

    /**
     * Keeps g in graphics, so that the drawTile, clip and text helpers called from
     * GameController.paint draw on this frame.
     */
    public static final void paintFrame(Graphics g) {
        graphics = g;
        synchronized (g) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            // Anything thrown while the controller paints is discarded, so the overlays and the
            // frame bookkeeping still run.
            try {
                GameController.paint(graphics);
            } catch (Throwable ignored) {
            }
            if (!softKeysHidden) {
                if (leftSoftItem != -1) {
                    // Column 2 of an item row chooses the rendering: a negative value draws text
                    // from the row's value, otherwise it is a tile type.
                    byte type = itemTable[leftSoftItem][2];
                    int col  = 0;
                    int row   = screenHeight - 1;
                    if (type < 0) {
                        // The label is the string whose id is read from column 0 of the row; it is
                        // inset 3 pixels from the bottom-left corner.
                        String text = Resources.getString(Resources.readValue(itemTable[leftSoftItem], 0));
                        graphics.setFont(currentFont);
                        GameMain.drawLabel(graphics, col + 3, row, text, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        drawTileFlagged(type, col + 3, row, true, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                if (rightSoftItem != -1) {
                    byte type = itemTable[rightSoftItem][2];
                    int col  = screenWidth - 1 - 2;
                    int row   = screenHeight - 1;
                    if (type < 0) {
                        String text = Resources.getString(Resources.readValue(itemTable[rightSoftItem], 0));
                        graphics.setFont(currentFont);
                        GameMain.drawLabel(graphics, col, row, text, Graphics.BOTTOM | Graphics.RIGHT);
                    } else {
                        drawTileFlagged(type, col, row, true, Graphics.BOTTOM | Graphics.RIGHT);
                    }
                }
            }
            long now = System.currentTimeMillis();
            if (isToggled(1)) {
                if (--fpsCounter == 0) {
                    fpsCounter = 0x10;
                    // Time taken by the last 16 frames; shifting it right by 4 gives the average
                    // per frame.
                    int  delta   = (int) (now - lastFpsSample);
                    lastFpsSample   = now;
                    int  frameMillis = delta >> 4;
                    if (frameMillis > 0) {
                        // Because + binds before >>, this is (1024000 / ms + 512) >> 10, which is
                        // 1000 / ms rounded. For 87 ms: 11770 + 512 = 12282, then >> 10 = 11.
                        int fps = 1024000 / frameMillis + 512 >> 10;
                        fpsText = Integer.toString(fps);
                    }
                }
                if (fpsText != null) {
                    graphics.setColor(-1);
                    graphics.setFont(smallFont);
                    graphics.drawString(fpsText, 20, 20, Graphics.TOP | Graphics.LEFT);
                }
            }
            updateElapsed(now);
            if (messageTimer > 0) {
                // setColor uses only the low 24 bits, so this is black and -1 is white; the band
                // is centred vertically and spans the full width.
                graphics.setColor(-16777216);
                graphics.fillRect(0, (screenHeight >> 1) - 2, screenWidth, smallFontHeight + 4);
                graphics.setColor(-1);
                graphics.setFont(smallFont);
                graphics.drawString(messageText, screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                // The message stays up for messageTimer painted frames, 100 when onKeyPressed sets
                // it.
                --messageTimer;
            }
            ++frameCount;
            // Re-arms run, so the controller gets at most one update per painted frame.
            frameDone = false;
        }
    }

    public static final void updateTimer() {
        long now = System.currentTimeMillis();
        updateElapsed(now);
    }

    /**
     * Adds time to elapsedTime only while the canvas is shown. A step of 1392 ms or more, such as
     * after a pause, is dropped, but lastUpdateTime still moves forward. Example: a step of 40 ms
     * adds 40, a step of 3000 ms adds nothing. Math.abs keeps a clock moving backwards from
     * subtracting time.
     */
    private static final void updateElapsed(long now) {
        if (canvas.isShown()) {
            long elapsed = Math.abs(now - lastUpdateTime);
            if (elapsed < 1392L) {
                elapsedTime += elapsed;
            }
            lastUpdateTime = now;
        }
    }

    /**
     * bit is an index from 0 to 5, as set by the key sequence.
     */
    public static final boolean isToggled(int bit) {
        return (toggleMask & 1 << bit) != 0;
    }

    public static final long getElapsedTime() {
        return elapsedTime;
    }

    public static final void repaintCanvas() {
        if (canvas != null) {
            canvas.repaint();
            // serviceRepaints blocks until the pending paint has run, so paintFrame completes
            // inside this call.
            canvas.serviceRepaints();
        }
    }

    /**
     * Called for each key press. While the controller state is non-zero, pressing pound, 2, 0, 0
     * arms a toggle. The next press is then matched against column 0 of the six rows of table 5. A
     * match flips the row's bit and shows the row's name from column 1 followed by string 98 when
     * switched on or 99 when switched off.
     */
    public static final void onKeyPressed(int key) {
        lastKeyCode = key;
        int mapped = keyToMask(key);
        if (GameController.getState() != 0) {
            if (comboIndex == comboSequence.length) {
                int i = 0;
                while (i < 6) {
                    if (mapped == Resources.getTableValue(5, i, 0)) {
                        int bit  = 1 << i;
                        int note;
                        if ((toggleMask & bit) != 0) {
                            toggleMask &= ~bit;
                            note   = 99;
                        } else {
                            toggleMask |= bit;
                            note = 98;
                        }
                        messageText = Resources.getString(Resources.getTableValue(5, i, 1)) + " " + Resources.getString(note);
                        messageTimer = 100;
                        repaintCanvas();
                        Thread.yield();
                        GameController.refresh();
                        break;
                    }
                    ++i;
                }
                // Resetting before the check below lets the press that ended a toggle start a new
                // sequence. The length test above also keeps comboSequence from being indexed past
                // its end.
                comboIndex = 0;
            }
            if (comboSequence[comboIndex] == mapped) {
                ++comboIndex;
            } else {
                comboIndex = 0;
            }
        }
        if (mapped != 0) {
            // Same lock as run's snapshot and the synchronized onKeyReleased, so no bit is lost
            // between the read and the write.
            synchronized (GameLoop.class) {
                keyState |= mapped;
            }
        } else {
            // The soft keys map to mask 0, so they are kept apart from keyState; swapSoftKeys
            // exchanges their bits.
            if (key == -6) {
                pendingSoftKeys |= (swapSoftKeys ? 262144 : 131072);
            }
            if (key == -7) {
                pendingSoftKeys |= (swapSoftKeys ? 131072 : 262144);
            }
        }
    }

    /**
     * The released bit stays in keyState until the next loop pass, so a quick press and release
     * still shows in heldKeys for one update.
     */
    public static final synchronized void onKeyReleased(int key) {
        lastKeyCode = Integer.MAX_VALUE;
        releasedKeys = pendingKeys |= keyToMask(key);
    }

    public static final boolean isKeyReleased(int mask) {
        return (releasedKeys & mask) != 0;
    }

    public static final void resetReleasedKeys() {
        releasedKeys = 0;
    }

    /**
     * Reports and discards any pending input, including soft keys, so a single press only passes
     * one check.
     */
    public static final boolean hasPendingInput() {
        boolean result   = keyState != 0;
        if (result) {
            clearKeys();
            return true;
        }
        if (consumeSoftKeys() != 0) {
            return true;
        }
        return false;
    }

    public static final boolean isHeld(int mask) {
        return (heldKeys & mask) != 0;
    }

    /**
     * Tests the snapshot but clears keyState. After a consumed press, the key counts again only
     * after a new press event.
     */
    public static final boolean consumeHeldKey(int mask) {
        if (isHeld(mask)) {
            keyState &= ~mask;
            return true;
        }
        return false;
    }

    public static final boolean consumeUpKey() {
        // 0x81 is up or key 2.
        if ((0x81 & heldKeys) != 0) {
            keyState &= ~0x81;
            return true;
        }
        return false;
    }
    public static final boolean consumeDownKey() {
        // 0x2004 is down or key 8.
        if ((0x2004 & heldKeys) != 0) {
            keyState &= ~0x2004;
            return true;
        }
        return false;
    }
    public static final boolean consumeFireKey() {
        // 0x410 is fire or key 5.
        if ((0x410 & heldKeys) != 0) {
            keyState &= ~0x410;
            return true;
        }
        return false;
    }
    /**
     * Maps the canvas game action to a direction or fire bit. If getGameAction throws for an
     * unmapped code, the result is 0.
     */
    private static final int gameActionForKey(int key) {
        int ga = 0;
        try {
            ga = canvas.getGameAction(key);
        } catch (Exception ignored) {
        }
        return switch (ga) {
            case Canvas.UP    -> 0x1;
            case Canvas.LEFT  -> 0x8;
            case Canvas.RIGHT -> 0x2;
            case Canvas.DOWN  -> 0x4;
            case Canvas.FIRE  -> 0x10;
            default            -> 0;
        };
    }
    /**
     * Digit, star and pound keys take priority over game actions. Key codes -6 and -7 return 0
     * without a game-action lookup, so onKeyPressed handles them as soft keys.
     */
    private static final int keyToMask(int key) {
        int gameKey;
        switch (key) {
            case Canvas.KEY_NUM1: gameKey = 0x40; break;
            case Canvas.KEY_NUM2: gameKey = 0x80; break;
            case Canvas.KEY_NUM3: gameKey = 0x100; break;
            case Canvas.KEY_NUM4: gameKey = 0x200; break;
            case Canvas.KEY_NUM5: gameKey = 0x400; break;
            case Canvas.KEY_NUM6: gameKey = 0x800; break;
            case Canvas.KEY_NUM7: gameKey = 0x1000; break;
            case Canvas.KEY_NUM8: gameKey = 0x2000; break;
            case Canvas.KEY_NUM9: gameKey = 0x4000; break;
            case Canvas.KEY_NUM0: gameKey = 0x20; break;
            case Canvas.KEY_STAR: gameKey = 0x8000; break;
            case Canvas.KEY_POUND: gameKey = 0x10000; break;
            default:       gameKey = 0; break;
        }
        if (gameKey != 0) {
            return gameKey;
        }
        if (key == -6 || key == -7) {   return 0; }
        return gameActionForKey(key);
    }

    public static final void flushOutput() {
        try {
            GameController.onExit();
        } catch (Exception ignored) {
        }
    }

    /**
     * elapsedTime starts at the wall-clock time, so getElapsedTime is an absolute time that
     * advances only while the canvas is shown.
     */
    public final void run() {
        running = true;
        long now = System.currentTimeMillis();
        frameStartTime = now;
        lastUpdateTime  = now;
        elapsedTime     = now;
        while (running) {
            // Until paintFrame clears frameDone, the controller is not updated again; a frame that
            // is never painted holds further updates back.
            if (!frameDone) {
                try {
                    synchronized (GameLoop.class) {
                        heldKeys = keyState;
                        keyState &= ~pendingKeys;
                        pendingKeys = 0;
                    }
                    GameController.update();
                } catch (Throwable ignored) {
                }
                frameDone = true;
            }
            if (frameDone) {
                repaintCanvas();
            }
            loopTime = System.currentTimeMillis();
            // The time since the last wake, covering update and paint. With 30 ms of work the
            // sleep is 57 ms; with 100 ms it is clamped to 2 ms, so the loop still yields.
            frameDelta = Math.abs(loopTime - frameStartTime);
            // Adaptive frame pacing: aim for 87ms per frame, sleeping between 2 and 87ms
            long target = 87L - frameDelta;
            sleepMillis = target < 2L ? 2L : target > 87L ? 87L : target;
            try {
                Thread.sleep(sleepMillis);
            } catch (InterruptedException ignored) {
            }
            frameStartTime = System.currentTimeMillis();
        }
        // Reached only after running turns false; it ends the MIDlet.
        Midlet.instance.notifyDestroyed();
    }

    /**
     * With swapSoftKeys, each item is drawn in the opposite corner.
     */
    public static final void setSoftKeys(int left, int right) {
        leftSoftItem = swapSoftKeys ? right : left;
        rightSoftItem = swapSoftKeys ? left : right;
    }

    public static final void drawTile(int type, int col, int row, int anchor) {
        drawTileOn(graphics, type, col, row, true, anchor);
    }

    public static final void drawTileFlagged(int type, int col, int row, boolean mirror, int anchor) {
        drawTileOn(graphics, type, col, row, true, anchor);
    }

    /**
     * Kind 1 draws the whole image at the anchor. Kind 4 passes the image width and height to
     * SpriteRenderer. Other kinds draw nothing.
     */
    public static final void drawTileOn(Graphics g, int type, int col, int row, boolean mirror, int anchor) {
        int kind = Resources.getKind(type);
        if (kind == 1) {
            Image img = Resources.getImage(type);
            g.drawImage(img, col, row, anchor);
        } else if (kind == 4) {
            int w = Resources.getWidth(type);
            Image sheet = Resources.getImage(type);
            int h = Resources.getHeight(type);
            SpriteRenderer.drawSprite(g, sheet, col, row, w, h, w, mirror, anchor);
        } else if (kind == 5) {
            // kind 5: nothing to draw
        }
    }

    public static final void drawTileClipped(int type, int col, int row, int frameOffset) {
        drawClippedTile(graphics, type, col, row, frameOffset);
    }

    /**
     * Sentinels in the offset columns of record 62, replaced by precomputeLayout: -2 centres on an
     * axis, -3 means the right edge, -5 means the bottom edge.
     */
    private static final byte TILE_ANCHOR_CENTER_X = -2;
    private static final byte TILE_ANCHOR_RIGHT_X = -3;
    private static final byte TILE_ANCHOR_CENTER_Y = -2;
    private static final byte TILE_ANCHOR_BOTTOM_Y = -5;

    /**
     * For each of the 23 five-byte entries with a non-negative type, stores the frame height,
     * which is the image height divided by the frame count, and turns the sentinel offsets into
     * pixels. Example: a 32x48 image with 3 frames and offsets -2, -5 gives fh 16, fx 16, fy 16.
     * The frame count must be non-zero, and results are cast to byte.
     */
    public static final void precomputeLayout() {
        byte[] table = Resources.getRecord(62); byte STRIDE = 5; byte COUNT = 23;
        byte OFF_TYPE = 0, OFF_FRAMES = 1, OFF_OFFSET_X = 2;
        byte OFF_OFFSET_Y = 3, OFF_FRAME_HEIGHT = 4;

        int i = 0;
        while (i < COUNT) {
            int base = i * STRIDE;
            byte type = table[base + OFF_TYPE];
            if (type >= 0) {
                byte ox = table[base + OFF_OFFSET_X];
                byte oy = table[base + OFF_OFFSET_Y];
                byte frames = table[base + OFF_FRAMES];
                int  tx   = Resources.getWidth(type);
                int  ty   = Resources.getHeight(type);
                int  fh   = ty / frames;
                int fx = 0;
                int fy = 0;
                if (ox == TILE_ANCHOR_CENTER_X) { fx = tx >> 1; }
                else if (ox == TILE_ANCHOR_RIGHT_X) { fx = tx; }
                else { fx = ox; }

                if (oy == TILE_ANCHOR_CENTER_Y) { fy = fh >> 1; }
                else if (oy == TILE_ANCHOR_BOTTOM_Y) { fy = fh; }
                else { fy = oy; }
                table[base + OFF_FRAME_HEIGHT] = (byte)fh;
                table[base + OFF_OFFSET_X] = (byte)fx;
                table[base + OFF_OFFSET_Y] = (byte)fy;
            }
            i++;
        }
    }
    /**
     * Offsets the anchor point by the entry's resolved offsets, then clips to one frame of width w
     * and height fh. Shifting the image up by position frames shows that frame. Example: with fh
     * 16 and position 2, rows 32 to 47 of the image appear. The on-screen path also skips drawing
     * when the clip is empty.
     */
    public static final void drawClippedTile(Graphics g, int tileIndex, int col, int row, int position) {
        byte[] table = Resources.getRecord(62); byte STRIDE = 5;
        byte OFF_TYPE = 0, OFF_OFFSET_X = 2;
        byte OFF_OFFSET_Y = 3, OFF_FRAME_HEIGHT = 4;
        int base  = tileIndex * STRIDE;
        int tile     = table[base + OFF_TYPE];
        int cx    = table[base + OFF_OFFSET_X];
        int cy    = table[base + OFF_OFFSET_Y];
        int  fh   = table[base + OFF_FRAME_HEIGHT];
        int w    = Resources.getWidth(tile);
        int dx     = col - cx;
        int dy     = row - cy;
        boolean offScreen  = g != graphics;
        if (offScreen) {
            pushClipRegion(g);
            g.clipRect(dx, dy, w, fh);
            drawTileOn(g, tile, dx, dy - position * fh, true, Graphics.TOP | Graphics.LEFT);
            popClipRegion(g);
        } else {
            pushClipRegion(graphics);
            if (clipIntersects(dx, dy, w, fh)) {
                drawTile(tile, dx, dy - position * fh, Graphics.TOP | Graphics.LEFT);
            }
            popClipRegion(graphics);
        }
    }

    public static final int getTileWidth(int tileIndex) {
        return Resources.getWidth(Resources.getTableValue(62, tileIndex, 0));
    }

    public static final int getTileHeight(int tileIndex) {
        // Column 4 holds the frame height only after precomputeLayout has run.
        return Resources.getTableValue(62, tileIndex, 4);
    }

    public static final int getTileFrames(int tileIndex) {
        return Resources.getTableValue(62, tileIndex, 1);
    }

    /**
     * Fixed-point multiply with 1.0 = 1024; the long product avoids overflow. Example: 1536 * 2048
     * >> 10 = 3072, that is 1.5 * 2 = 3.0.
     */
    public static final int fixedMul(int a, int b) {
        return (int)(((long)a * b) >> 10);
    }

    public static final int fixedDiv(int a, int b) {
        // Inverse of fixedMul: (3072 << 10) / 2048 = 1536. A zero b throws ArithmeticException.
        return (int)(((long)a << 10) / b);
    }

    /**
     * Returns a value from min up to max - 1 when max > min. Example: min 3, max 7 gives rand % 4
     * + 3, from 3 to 6. Equal bounds return early, which avoids a modulo by zero.
     */
    public static final int randomRange(int min, int max) {
        if (max == min) {
            return min;
        }
        int rand = random.nextInt();
        if (rand < 0) {
            rand = -rand;
        }
        rand %= max - min;
        return min + rand;
    }

    public static final int secondsPart(int milliseconds) {
        // Seconds within the current minute: 125000 ms gives 5000 / 1000 = 5.
        return milliseconds % 60000 / 1000;
    }

    public static final Canvas getCanvas() {
        return canvas;
    }

    public static final int getFrameCount() {
        return frameCount;
    }

    public static final int getScreenWidth() {
        return screenWidth;
    }

    public static final int getScreenHeight() {
        return screenHeight;
    }

    public static final void pushClip() {
        pushClipRegion(graphics);
    }

    /**
     * Saves g's current clip; each push needs a matching pop.
     */
    public static final void pushClipRegion(Graphics g) {
        int[] slot = clipStack[++clipStackDepth];
        Resources.setRect(slot, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    }

    public static final boolean clipIntersects(int x, int y, int w, int h) {
        return intersectClip(graphics, x, y, w, h);
    }

    /**
     * Intersects the top saved clip with the given rectangle and applies the result to g without
     * pushing. It returns false when nothing is left to draw, and the caller pops to restore.
     */
    public static final boolean intersectClip(Graphics g, int x, int y, int w, int h) {
        int[] row = clipStack[clipStackDepth];
        Resources.copyRect(currentClip, row);
        Resources.setRect(scratchClip, x, y, w, h);
        Resources.intersectRect(currentClip, scratchClip);
        restoreClip(g, currentClip);
        return !Resources.isEmptyRect(currentClip);
    }

    public static final void popClip() {
        popClipRegion(graphics);
    }

    public static final void popClipRegion(Graphics g) {
        int[] row = clipStack[clipStackDepth];
        restoreClip(g, row);
        clipStackDepth--;
    }

    /**
     * Elements 2 and 3 are read as far edges: subtracting elements 0 and 1 gives the width and
     * height.
     */
    private static void restoreClip(Graphics g, int[] row) {
        int x0 = row[0];
        int y0 = row[1];
        setClipRect(g, x0, y0, row[2] - x0, row[3] - y0);
    }

    public static final void setClipRect(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    /**
     * Measured with the font currently set on graphics.
     */
    public static final int stringWidth(String text) {
        return Resources.measureWidth(text, graphics.getFont());
    }

    public static final int getFontHeight() {
        return graphics.getFont().getHeight();
    }

    public static final void drawText(String text, int x, int y, int anchor) {
        // Every string is drawn top-centre, whatever the anchor.
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
    }
}
