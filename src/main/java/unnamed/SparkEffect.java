package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SparkEffect {

    /*
        Spark visual effect: a sprite with a red spark line,
        plus a title text that scrolls upward while the effect runs.
    */

    // Color of the title text; cycles over time via palette
    private static int textColor = 0xff2323;

    // Sprite tile index (depends on the game mode)
    private static int spriteTile;

    // Spark beam length
    private static int lineLength;

    // Base coordinates of the spark beam, relative to the sprite
    private static int baseX;
    private static int baseY;

    // Sprite render offsets
    private static int offsetX;
    private static int offsetY;

    // Active state of the effect
    private static boolean running;

    // Sprite shake while active
    private static boolean shaking;

    // Endpoints of the spark beam line
    private static int startX;
    private static int startY;
    private static int endX;
    private static int endY;

    // Vertical scroll offset for the title text
    private static int scrollY;

    // Title font height; the effect stops once the text has scrolled above it
    private static int scrollLimit;

    public static final void initPositions() {
        // Only mode 0 uses tile 30; every other mode uses 45.
        spriteTile = GameMain.mode == 0 ? 30 : 45;
        lineLength = Resources.getTableValue(76, GameMain.mode, 0);
        baseX      = Resources.getTableValue(76, GameMain.mode, 1);
        baseY      = Resources.getTableValue(76, GameMain.mode, 2);
        offsetX    = Resources.getTableValue(76, GameMain.mode, 3);
        offsetY    = Resources.getTableValue(76, GameMain.mode, 4);
    }

    public static final void reset() {
        shaking = false;
        running = false;
    }

    public static final void start() {
        running = true;
        System.currentTimeMillis();
        shaking = true;
        // Starting one pixel below the screen keeps the text hidden until it scrolls in.
        scrollY = GameMain.screenHeight + 1;
    }

    // Renders the scrolling title text
    public static final void drawTitle(Graphics g) {
        if (running) {
            g.setFont(GameLoop.boldFont);
            g.setColor(textColor);
            String text = new StringBuffer().append(Resources.getText(94)).append(" ").append(Resources.getText(95)).toString();
            int textWidth = GameLoop.boldFont.stringWidth(text);
            // Set on each draw; until drawTitle runs, the stop test compares against the field's
            // previous value.
            scrollLimit = GameLoop.boldFontHeight;
            // The text is centred horizontally; anchor 0 draws it from its top-left corner.
            g.drawString(text, (GameMain.screenWidth - textWidth) >> 1, scrollY, 0);
        }
    }

    // Advances vertical scroll each frame and cycles the text palette color
    public static final void update() {
        if (running) {
            scrollY -= 6;
        }
        if (running) {
            textColor = Backgrounds.nextColor();
        }
    }

    private static void drawSpark(Graphics g, boolean updateEndpoints) {
        int shake = 0;
        if (SparkEffect.shaking) {
            // nextInt() may be negative, so abs(x%3) is 0..2 and the shake is -1, 0 or 1 pixels on
            // both axes.
            shake = Math.abs(GameMain.rng.nextInt()%3)-1;
        }
        // Draw the base sprite at (offsetX, offsetY)
        GameLoop.drawTile(spriteTile, offsetX+shake, offsetY+shake, 0);

        // Unless paused and if the endpoint flag is set, recompute spark direction
        if (!GameMain.isPausedMenu && updateEndpoints) {
            int jitter = shake;
            int period = Resources.getArrayLength(78);
            // The direction index advances once per 100 ms of elapsed time.
            int phaseB = (int) (GameMain.elapsedTotal / 100);
            int rawCos = Resources.getIntArray(78)[phaseB % period];
            // A quarter period ahead of the same index gives the second component, so one table
            // serves both axes.
            int rawSin = Resources.getIntArray(78)[(phaseB + period / 4) % period];
            int lineDeltaX = lineLength * rawCos;
            // Negated because screen y grows downward, so a positive table value points the line
            // up.
            int lineDeltaY = -lineLength * rawSin;
            startX = baseX + offsetX + jitter;
            startY = baseY + offsetY + jitter;
            // Table 78 entries are scaled by 1024, so ">> 10" divides back to pixels; e.g. length
            // 20 and entry 512 give a 10-pixel offset.
            endX   = baseX + offsetX + jitter + (lineDeltaX >> 10);
            endY   = baseY + offsetY + jitter + (lineDeltaY >> 10);
        }

        // Draw the two-pixel-wide red spark line
        g.setColor(0xff0000);
        g.drawLine(startX, startY, endX, endY);
        // The right-shifted and down-shifted copies thicken the line to two pixels in both
        // directions.
        g.drawLine(startX+1, startY, endX+1, endY);
        g.drawLine(startX, startY+1, endX, endY+1);

        // Stop once the text has fully exited the top of the screen
        if (SparkEffect.running && scrollY < -scrollLimit) {
            SparkEffect.running = false;
            SparkEffect.shaking = false;
        }
    }

    public static final void render(Graphics g) {
        if (GameMain.hasStarted) {
            // Keep updating the spark endpoint
            drawSpark(g, true);
            return;
        }

        if (Config.getPosY() > GameMain.screenHeight - Config.margin) {
            // Stop updating the spark endpoint
            drawSpark(g, false);
            return;
        }

        // Draw sprite then a short vertical spark line
        GameLoop.drawTile(spriteTile, offsetX, offsetY, 0);
        g.setColor(0xff0000);
        g.drawLine(baseX + offsetX, baseY + offsetY,
                   baseX + offsetX, baseY + offsetY - lineLength);
        g.drawLine(baseX + 1 + offsetX, baseY + offsetY,
                   baseX + 1 + offsetX, baseY + offsetY - lineLength);
    }
}
