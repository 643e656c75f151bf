/*
 * Runs the front end of a MIDP game on static state: a boot sequence, table-driven menu pages,
 * high-score and name-entry screens, and the hand-off into gameplay. The field mode picks what
 * update() and paint() serve: 0 steps through loading, splash images and first-run prompts, 1
 * shows a menu page, and 2 hands over to GameMain. A page is a screenDefs row plus an itemTables
 * list. openPage fills it in, moveSelection places the cursor, and layoutScroll computes the
 * scrolled window in 10-bit fixed point. Key presses become command numbers that handleCommand
 * dispatches. Options persist as a 24-int record 0 and scores as record 1.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import telvavio.Midlet;

/**
 * Only one instance is made, in start(). It serves as the CommandListener of the name TextBox,
 * while every other member is static.
 */
public final class GameController implements CommandListener
{
    /**
     * Language name from Localization.detectLanguage in loadManifest, or null. When it is set,
     * boot selects the language by this name and removes the entry with label id 96 from page 15.
     */
    private static String deviceLanguage;
    public static boolean paused;
    /**
     * Which KeyTable.keyMasks entry screen 20 rewrites. Values 0, 1, 2 and 4 have their own cases,
     * and any other value falls through to entry 3.
     */
    private static int bindingIndex;
    private static boolean loaded;
    private static boolean confirmPending;
    private static boolean soundOn;
    private static boolean soundAvailable;
    /**
     * Trimmed JAD values for MIDlet-Name, MIDlet-Vendor and MIDlet-Version, in that order, filled
     * by loadManifest.
     */
    private static String[] manifestInfo = new String[3];
    /**
     * One row per screen: [0] title string id (-1 for none), [1] page kind, and [2] and [3] the
     * left and right soft-key slots (-1 for none).
     */
    protected static byte[][] screenDefs;
    /**
     * Per-screen item rows: [0] label id, [1] command, [2] argument, [3] enabled flag rewritten by
     * openPage, and [4] the rule byte that decides that flag.
     */
    protected static byte[][][] itemTables;
    protected static byte[] spriteIds;
    protected static byte[][] spriteMap;
    /**
     * Splash timer. It holds the start time from GameLoop.getElapsedTime, the limit in the same
     * units, and the splash index waiting on it (-1 when none is pending).
     */
    private static long timerStart;
    private static int timeout;
    private static int pendingAction;
    private static int elapsed;
    private static int frameCount;
    /**
     * 0 is the boot sequence, 1 menu pages and 2 gameplay. Only setState assigns it.
     */
    public static int mode;
    /**
     * Boot step counter read by update() in mode 0. advanceStep and a few commands move it
     * forward.
     */
    private static int step;
    /**
     * Starts at 6 from the static initializer. openPage assigns it only after it has finished
     * using the previous value.
     */
    public static int currentScreen;
    /**
     * Selected row of the current page. On kind 2 and 5 pages, layoutScroll treats it as the top
     * visible row instead.
     */
    private static int cursor;
    /**
     * On kind 1 pages, which hide disabled rows, this is the selection's position counted among
     * visible rows only; scrolling uses it.
     */
    private static int visibleCount;
    /**
     * Target scroll in pixels. 0 shows the top, and negative values move the list up as far as
     * -maxScroll. A positive value centres a list that is shorter than the window.
     */
    private static int scrollOffset;
    /**
     * Displayed scroll in 10-bit fixed point (pixels << 10). layoutScroll eases it toward
     * scrollOffset << 10.
     */
    private static int scrollPos;
    /**
     * For each screen, the screen that command 24 returns to. openPage with keepPos writes the
     * caller here.
     */
    private static byte[] savedPositions;
    /**
     * For each screen, the cursor row restored when that page opens again.
     */
    private static byte[] lastCursor;
    /**
     * Full pixel widths of the current page's labels, from measureItems. A width beyond textWidth
     * starts the item marquee.
     */
    private static int[] itemWidths;
    /**
     * Guards onExit so that only its first call after entering gameplay leaves play. setState(2)
     * clears it.
     */
    private static boolean transitionDone;
    private static int listTop;
    private static int listBottom;
    private static int listHeight;
    private static int maxScroll;
    private static boolean canScrollUp;
    private static boolean canScrollDown;
    private static boolean leftEnabled;
    private static boolean rightEnabled;
    /**
     * Rows built by buildPage for kind 2 pages, one per wrapped line of text; null on other pages.
     */
    private static byte[][] subMenuItems;
    /**
     * Screen opened after a game ends, and the countdown that update() ticks down before opening
     * it. setReturnState sets both together.
     */
    private static int returnScreen;
    private static int autoReturnTimer;
    private static String[] labels;
    private static String[] valueTexts;
    /**
     * Six tables of five entries, best first. The index is the category (0 score, 1 floor, 2
     * combo) plus 3 times GameMain.mode.
     */
    private static String[][] highScoreNames;
    private static int[][] highScoreValues;
    /**
     * trySlot remembers the table and value for each category here, so saveScore can insert them
     * after the name has been entered.
     */
    private static int lastScoreTable;
    private static int lastScore;
    private static int lastFloorTable;
    private static int lastFloor;
    private static int lastComboTable;
    private static int lastCombo;
    /**
     * Name-entry mode: 0 gives upper-case letters, 1 the letters as stored in keypadLetters, 2 the
     * digit at the end of each key's group. modeCycle is the mode that row 0 cycles through.
     */
    private static int inputMode;
    private static int modeCycle;
    /**
     * Editing position in nameBuffer, kept between 0 and maxCursor by moveCursor.
     */
    private static int cursorPos;
    private static int maxCursor;
    /**
     * The three-character player name, padded with spaces.
     */
    private static StringBuffer nameBuffer;
    private static String lastName;
    /**
     * Page geometry from layoutMetrics, in pixels from the top of the screen. textWidth is the
     * screen width minus 8.
     */
    private static int contentTop;
    private static int contentBottom;
    private static int footerTop;
    private static int softKeyTop;
    private static int headerHeight;
    public static int scrollAnchor;
    private static int arrowSpace;
    private static int textWidth;
    /**
     * Text drawn at the bottom left while busy is set.
     */
    private static String overlayText;
    /**
     * Image drawn below the title, or -1 for none. iconRight picks which margin it sits against.
     */
    private static int iconIndex;
    private static int iconOffset;
    private static boolean iconRight;
    // marquee states: [0] active, [1] position, [2] upper bound, [3] lower bound, [4] start delay, [5] direction
    private static final int[][] scrollStates;
    /**
     * Persisted options (record 0). Indices used here: 0 volume (0 or 50), 1 a toggle, 2 language
     * index (5 means none chosen yet), 5 game mode, 6 level, 7 and 8 start level per mode, 9 and
     * 10 highest start level per mode, 11 to 15 key masks, 16 auto-jump, and 19 to 21 the name's
     * characters.
     */
    private static int[] settings;
    /**
     * showMessage sets it and resumeRender clears it. While it is true, paint draws only the
     * message and update does nothing. Being volatile, a write on one thread is seen by the thread
     * running paint or update.
     */
    private static volatile boolean busy;
    private static int busyTicks;
    private static boolean needsRefresh;
    private static long roundStart;
    private static int elapsedSeconds;
    /**
     * Sound player created at boot step 3. update, animatorStep and stopAnimator skip it while it
     * is null.
     */
    private static Animator animator;
    private static GameController instance;
    private static Font menuFont;
    /**
     * Multi-tap state. keyRepeat counts update ticks until the pending letter is committed (-1
     * when idle), currentChar is that letter, charIndex is its place in the key's group, and
     * lastKeyGroup is the digit key last pressed.
     */
    private static int keyRepeat;
    private static char currentChar;
    private static int charIndex;
    private static int lastKeyGroup;
    /**
     * Letters cycled by each digit key. The last character of each group is the key's digit, which
     * input mode 2 uses.
     */
    private static char[][] keypadLetters;
    /**
     * Scale of the load progress bar: the bar is full when loadProgress equals loadTotal (80 by
     * default).
     */
    private static int loadTotal;
    private static int loadProgress;
    /**
     * Native text box and its two commands while the system name editor is shown. commandAction
     * clears all three.
     */
    private static TextBox nameBox;
    private static Command okCommand;
    private static Command cancelCommand;
    /**
     * Which categories of the last game made their tables, and their 0-based ranks (-1 for none).
     * recordResults sets them through trySlot.
     */
    private static boolean scoreRecord;
    private static boolean floorRecord;
    private static boolean comboRecord;
    private static boolean needsSave;
    private static int scoreRank;
    private static int floorRank;
    private static int comboRank;
    /**
     * When false, the scroll arrows are not drawn. It is set through setHudVisible.
     */
    private static boolean hudVisible;
    
    private GameController() {
    }
    
    /**
     * Creates the listener instance before starting GameLoop on its own thread, because command 4
     * hands that instance to the TextBox.
     */
    public static void start() {
        GameController.instance = new GameController();
        final Thread gameThread;
        (gameThread = new Thread(new GameLoop())).start();
    }
    
    /**
     * Acts only while GameLoop.running is set. It shows message 138 in the busy overlay, flushes
     * Resources and stops the sound, then clears the running flag.
     */
    public static void pause() {
        if (GameLoop.running) {
            showMessage(138);
            Resources.flush();
            stopAnimator();
            GameLoop.running = false;
        }
    }
    
    /**
     * Draws the frame for the current mode. The busy overlay returns early and replaces
     * everything, including GameMain.drawOverlay, which every other path draws last.
     */
    protected static final void paint(final Graphics graphics) {
        if (GameController.busy) {
            final Graphics g = graphics;
            graphics.setColor(-16739073);
            g.fillRect(0, 0, GameLoop.screenWidth, GameLoop.screenHeight);
            ++GameController.busyTicks;
            if (GameController.overlayText != null) {
                drawText(g, GameLoop.smallFont, -22528, GameController.overlayText, 5, GameLoop.screenHeight - GameLoop.smallFontHeight - 5, Graphics.TOP | Graphics.LEFT);
            }
            return;
        }
        switch (GameController.mode) {
            case 0: {
                final Graphics g = graphics;
                // Boot screens before step 13 use the -1 fill; later steps use the same fill as
                // menu pages.
                graphics.setColor(GameController.step < 13 ? -1 : -16739073);
                g.fillRect(0, 0, GameLoop.screenWidth, GameLoop.screenHeight);
                // Splash indices 0 to 3 draw their image centred when Resources.hasIcon reports
                // it. Index 3 also asks GameMain for its exit dialog.
                if (GameController.pendingAction >= 0 && GameController.pendingAction <= 3) {
                    if (GameController.pendingAction == 3) {
                        GameMain.showExitDialog();
                    }
                    final int iconId;
                    if (Resources.hasIcon(iconId = mapScreen(GameController.pendingAction))) {
                        GameLoop.drawTile(iconId, GameLoop.screenWidth >> 1, GameLoop.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                // waiting is 1 on splash steps 11 to 13, where a prompt string replaces the
                // progress bar. busy is already false here, because the busy path returned
                // earlier.
                final int waiting = (GameController.step == 11 || GameController.step == 12 || GameController.step == 13) && !GameController.busy ? 1 : 0;
                if (GameController.step >= 2 && GameController.step <= 5 && waiting == 0) {
                    // Bar geometry scales with the screen in 1/1024 units. On a 240x320 screen:
                    // barW is 240*819>>10 = 191, barX is 23, innerW is 187, and barH and innerH
                    // are both 6.
                    int barW = GameLoop.screenWidth * 819 >> 10;
                    int barH = GameLoop.screenHeight * 20 >> 10;
                    final int barX = GameLoop.screenWidth * 102 >> 10;
                    final int barY = GameLoop.screenHeight * 1000 >> 10;
                    int innerW = GameLoop.screenWidth * 798 >> 10;
                    int innerH = GameLoop.screenHeight * 20 >> 10;
                    // Sizes are made even, and the inner bar at least 2 px smaller, so the margins
                    // halved below are whole pixels. In the example this gives barW 190, innerW
                    // 186, barH 6, innerH 4 and innerX 23 + 2 = 25.
                    if ((barW & 0x1) != 0x0) {
                        --barW;
                    }
                    if ((barH & 0x1) != 0x0) {
                        --barH;
                    }
                    if ((innerW & 0x1) != 0x0) {
                        --innerW;
                    }
                    if ((innerH & 0x1) != 0x0) {
                        --innerH;
                    }
                    if (barW - innerW < 2) {
                        innerW = barW - 2;
                    }
                    if (barH - innerH < 2) {
                        innerH = barH - 2;
                    }
                    // On short screens barH can round down below 4. It is then forced to a 4 px
                    // frame with a 2 px fill.
                    if (barH < 4) {
                        barH = 4;
                        innerH = 2;
                    }
                    final int innerX = barX + (barW - innerW >> 1);
                    final int innerY = barY + (barH - innerH >> 1);
                    final int scaledW;
                    // loadTotal is the full-scale value and loadProgress the current progress,
                    // both set from outside. With innerW=186, loadTotal=80 and loadProgress=40:
                    // scaledW = (186<<10)/80 = 2380, and fillW = 2380*40>>10 = 92, about half.
                    final int fillW = (scaledW = (innerW << 10) / GameController.loadTotal) * GameController.loadProgress >> 10;
                    // Both rectangles are drawn 5 px above barY.
                    g.setColor(-16700041);
                    g.fillRect(barX, barY - 5, barW, barH);
                    g.setColor(-5905921);
                    g.fillRect(innerX, innerY - 5, fillW, innerH);
                }
                else if (waiting != 0) {
                    // On the splash steps, a prompt string is drawn outlined and centred just
                    // above the bottom edge instead of the bar.
                    final int labelY = GameLoop.getScreenHeight() - GameLoop.smallFont.getHeight() - 5;
                    g.setFont(GameLoop.smallFont);
                    final String message = Resources.getString(159);
                    final int labelX = GameLoop.getScreenWidth() >> 1;
                    Localization.drawOutlinedText(g, message, labelX, labelY, Graphics.TOP | Graphics.HCENTER, -91354, 0);
                }
                ++GameController.frameCount;
                break;
            }
            case 1: {
                final int screen = GameController.currentScreen;
                final Graphics g = graphics;
                graphics.setColor(-16739073);
                g.fillRect(0, 0, GameLoop.screenWidth, GameLoop.screenHeight);
                // kind selects the body drawer below: 3 name entry, 6 results summary, 5 score
                // table, and the list renderers for the rest.
                final byte kind = GameController.screenDefs[screen][1];
                final byte[][] items;
                // A kind 2 page whose rows are not built yet leaves the switch here, so only the
                // background and GameMain.drawOverlay are drawn.
                if ((items = getItems(screen)) == null) {
                    break;
                }
                final int itemCount = items.length;
                GameMain.drawScreen(g, screen, GameController.cursor, 4, GameController.scrollAnchor - 4);
                if (GameController.iconIndex >= 0) {
                    // contentHeight() adds the icon height plus 4 to headerHeight, so this works
                    // out to headerHeight: the icon sits right under the title. With iconRight set
                    // it is placed at the left margin, otherwise against the right margin.
                    final int iconY = contentHeight() - Resources.getHeight(GameController.iconIndex) - 4;
                    int iconX;
                    if (GameController.iconRight) {
                        iconX = 4;
                    }
                    else {
                        iconX = GameLoop.screenWidth - Resources.getWidth(GameController.iconIndex) - 4;
                    }
                    g.drawImage(Resources.getImage(GameController.iconIndex), iconX, iconY, Graphics.TOP | Graphics.LEFT);
                }
                g.setColor(-5905921);
                final int labelId = getFirstId(screen);
                int labelX = 2;
                if (labelId != -1) {
                    // A title wider than textWidth is drawn at the title marquee's current
                    // position instead of x 2.
                    if (GameController.scrollStates[0][0] != 0) {
                        labelX = GameLoop.screenWidth - nextChar(GameController.scrollStates[0]);
                    }
                    drawText(g, GameLoop.boldFont, -1, Resources.getString(labelId), labelX, 2, Graphics.TOP | Graphics.LEFT);
                }
                // A page without rows still gets its title, but no list, clip or arrows.
                if (itemCount <= 0) {
                    break;
                }
                // Called with animate true on every frame, so the easing of scrollPos advances
                // once per paint.
                layoutScroll(screen, true, false);
                // Adding 512 rounds the fixed-point scroll to the nearest pixel. A scrollPos of
                // -18944 (-18.5 px) gives -18432 >> 10 = -18.
                final int listY = (GameController.scrollPos + 512 >> 10) + GameController.listTop;
                // The list body is clipped to the window layoutScroll computed. The clip is
                // restored before the arrows are drawn.
                GameLoop.pushClipRegion(g);
                GameLoop.intersectClip(g, 4, GameController.listTop, GameController.textWidth, GameController.listHeight);
                switch (kind) {
                    case 3: {
                        // Name entry draws its own rows and replaces this clip with the whole
                        // screen.
                        drawNameEntry(g, GameController.nameBuffer, 32, 3);
                        break;
                    }
                    case 6: {
                        final Graphics g2 = g;
                        Font font = GameLoop.titleFont;
                        // Falls back to the small font when four title-font rows would not fit
                        // between contentTop and contentBottom.
                        if (GameController.contentBottom - GameController.contentTop - 3 * (GameLoop.titleFontHeight + 2) < GameLoop.titleFontHeight + 2) {
                            font = GameLoop.smallFont;
                        }
                        g2.setFont(font);
                        int lineH;
                        // Rows drop from a 2 px gap to 1 px when three of them would overrun the
                        // space below the header and arrow band.
                        if ((lineH = g2.getFont().getHeight() + 2) * 3 > GameController.contentBottom - (contentHeight() + GameController.arrowSpace)) {
                            lineH = g2.getFont().getHeight() + 1;
                        }
                        // Centres the three rows vertically. With 120 px of content and 20 px
                        // rows, rowStartY is contentTop + 30.
                        final int rowStartY = GameController.contentTop + (GameController.contentBottom - GameController.contentTop - lineH * 3 >> 1);
                        final int iconW = Resources.getWidth(19);
                        final int iconH = Resources.getHeight(19);
                        int textOffsetY;
                        // Offset that lines icon 19 up with the text, taken from the height
                        // difference in either direction and raised 2 px.
                        if (font.getHeight() > iconH) {
                            textOffsetY = (font.getHeight() - iconH >> 1) - 2;
                        }
                        else {
                            textOffsetY = (iconH - font.getHeight() >> 1) - 2;
                        }
                        // The three results go into string slots 12 to 14 and are read back
                        // through getString.
                        Resources.putString(12, new StringBuffer().append("").append(ScrollingTrack.getScore()).toString());
                        Resources.putString(13, new StringBuffer().append("").append(GameMain.distance).toString());
                        Resources.putString(14, new StringBuffer().append("").append(GameMain.bonus).toString());
                        // The widest of the three values sets one shared column for the rank
                        // badges.
                        final int maxW = Math.max(Math.max(Math.max(0, font.stringWidth(Resources.getString(12))), font.stringWidth(Resources.getString(13))), font.stringWidth(Resources.getString(14)));
                        drawText(g2, font, -1, Resources.getString(12), 4, rowStartY, Graphics.TOP | Graphics.LEFT);
                        // A badge appears only with a rank and a non-zero value. Ranks are
                        // 0-based, so slot 0 is printed as 1.
                        if (GameController.scoreRank >= 0 && ScrollingTrack.getScore() > 0) {
                            GameLoop.drawTile(19, maxW + 4 + 2, rowStartY + textOffsetY, Graphics.TOP | Graphics.LEFT);
                            g2.drawString(new StringBuffer().append("").append(GameController.scoreRank + 1).toString(), maxW + 4 + 4 + iconW, rowStartY, Graphics.TOP | Graphics.LEFT);
                        }
                        final int rowY2 = rowStartY + lineH;
                        drawText(g2, font, -1, Resources.getString(13), 4, rowY2, Graphics.TOP | Graphics.LEFT);
                        if (GameController.floorRank >= 0 && GameMain.distance > 0) {
                            GameLoop.drawTile(19, maxW + 4 + 2, rowY2 + textOffsetY, Graphics.TOP | Graphics.LEFT);
                            g2.drawString(new StringBuffer().append("").append(GameController.floorRank + 1).toString(), maxW + 4 + 4 + iconW, rowY2, Graphics.TOP | Graphics.LEFT);
                        }
                        final int rowY3 = rowY2 + lineH;
                        drawText(g2, font, -1, Resources.getString(14), 4, rowY3, Graphics.TOP | Graphics.LEFT);
                        if (GameController.comboRank >= 0 && GameMain.bonus > 0) {
                            GameLoop.drawTile(19, maxW + 4 + 2, rowY3 + textOffsetY, Graphics.TOP | Graphics.LEFT);
                            g2.drawString(new StringBuffer().append("").append(GameController.comboRank + 1).toString(), maxW + 4 + 4 + iconW, rowY3, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    }
                    default: {
                        // kind 5 is the high-score table, screen 6 a plain centred list, and
                        // screens 27 and 28 the start-level pickers.
                        if (kind == 5) {
                            drawLabels(g, listY);
                            break;
                        }
                        if (screen == 6) {
                            drawList(g, items, itemCount, listY);
                            break;
                        }
                        if (screen != 27 && screen != 28) {
                            drawItems(g, screen, items, itemCount, listY);
                            break;
                        }
                        drawSpecial(g, screen, items, itemCount, listY);
                        break;
                    }
                }
                GameLoop.popClipRegion(g);
                // The arrows follow the flags set by layoutScroll. The up arrow sits just under
                // the header and icon, the down arrow just below scrollAnchor.
                if (GameController.hudVisible && GameController.canScrollUp) {
                    GameLoop.drawTileClipped(0, GameLoop.screenWidth >> 1, contentHeight() + 2, 0);
                }
                if (GameController.hudVisible && GameController.canScrollDown) {
                    GameLoop.drawTileClipped(0, GameLoop.screenWidth >> 1, GameController.scrollAnchor + 2, 1);
                }
                break;
            }
            // Gameplay drawing is left to GameMain.render.
            case 2:
                GameMain.render(graphics);
                break;
            default:
                break;
        }
        GameMain.drawOverlay(graphics);
    }
    
    /**
     * Shows splash index action for 2000 units of GameLoop.getElapsedTime. It releases the image
     * of the previous index and holds this one. For action 0, mapScreen(-1) is -1, so nothing is
     * released.
     */
    private static final void scheduleAction(final int action, final int delay) {
        GameController.timerStart = GameLoop.getElapsedTime();
        GameController.timeout = 2000;
        GameController.pendingAction = action;
        final int prev;
        if ((prev = mapScreen(action - 1)) >= 0) {
            Resources.releaseImage(prev);
        }
        // The held image has to be released in clearPending. Otherwise it stays held after the
        // screen advances.
        Resources.holdImage(mapScreen(GameController.pendingAction));
        GameLoop.repaintCanvas();
    }
    
    /**
     * Callers pass GameLoop.hasPendingInput as force, so a key ends the wait at once. Otherwise
     * elapsed is refreshed and compared with timeout.
     */
    private static final void tickTimer(final boolean force) {
        if (force) {
            clearPending();
            return;
        }
        if ((GameController.elapsed = (int)(GameLoop.getElapsedTime() - GameController.timerStart)) > GameController.timeout) {
            clearPending();
        }
    }
    
    /**
     * Ends the current splash: it moves the boot step on once and drops the image. It does nothing
     * when no action is pending, so repeated ticks cannot skip steps.
     */
    private static void clearPending() {
        if (GameController.pendingAction >= 0) {
            advanceStep();
            final int prev;
            if ((prev = mapScreen(GameController.pendingAction)) >= 0) {
                Resources.releaseImage(prev);
            }
            GameController.pendingAction = -1;
        }
    }
    
    /**
     * One logic tick, and nothing runs while the busy overlay is up. In mode 0 one boot step is
     * handled per call. The other modes update the sound, then soft keys, then page or gameplay
     * input.
     */
    protected static final void update() {
        if (GameController.busy) {
            return;
        }
        if (GameController.mode == 0) {
            switch (GameController.step) {
                case 0: {
                    // Step 0 clears any splash index left over.
                    GameController.pendingAction = -1;
                    advanceStep();
                    return;
                }
                case 1: {
                    // Registers four record names. Index 0 is read as settings and index 1 as the
                    // score tables below.
                    Resources.setKeys(new String[] { "opt", "his", "num", "rep1" });
                    GameController.settings = Resources.readSettings(0);
                    // When getRecordCount reports 1, defaults are used without being written. A
                    // stored array of the wrong length is deleted, replaced by fresh defaults and
                    // committed.
                    if (Resources.getRecordCount() == 1) {
                        resetSettings(true);
                    }
                    else if (GameController.settings.length != 24) {
                        Resources.deleteRecord(0);
                        resetSettings(true);
                        Resources.commit(0);
                    }
                    // After loading, the saved game mode, level, start level for that mode,
                    // unlocked levels, auto-jump and key masks are copied into the game's static
                    // fields.
                    loadScores();
                    GameMain.mode = GameController.settings[5];
                    Config.level = GameController.settings[6];
                    if (GameMain.mode == 0) {
                        ScrollingTrack.startLevel = GameController.settings[7];
                    }
                    else {
                        ScrollingTrack.startLevel = GameController.settings[8];
                    }
                    ScrollingTrack.maxStartLevel[0] = GameController.settings[9];
                    ScrollingTrack.maxStartLevel[1] = GameController.settings[10];
                    KeyTable.autoJump = GameController.settings[16];
                    KeyTable.keyMasks[0] = GameController.settings[11];
                    KeyTable.keyMasks[1] = GameController.settings[12];
                    KeyTable.keyMasks[2] = GameController.settings[13];
                    KeyTable.keyMasks[3] = GameController.settings[14];
                    KeyTable.keyMasks[4] = GameController.settings[15];
                    // A detected device language wins and is written to settings[2]. Otherwise the
                    // saved index is applied, with 5 (none chosen) treated as 0 for now.
                    // settings[2] keeps the 5, so step 6 still opens the language page.
                    int savedIndex = GameController.settings[2];
                    if (GameController.deviceLanguage != null) {
                        Resources.selectByName(GameController.deviceLanguage);
                        GameController.settings[2] = Resources.selectedIndex;
                    }
                    else {
                        if (savedIndex == 5) {
                            savedIndex = 0;
                        }
                        Resources.selectIndex(savedIndex);
                    }
                    Localization.loadBuyOptions();
                    advanceStep();
                    return;
                }
                case 2: {
                    // Step 2 feeds the loader one piece per tick while getLoadState is 0. It does
                    // not advance the step itself.
                    if (Resources.getLoadState() == 0) {
                        Resources.advanceLoad();
                        return;
                    }
                    break;
                }
                case 3: {
                    GameLoop.precomputeLayout();
                    // layoutMetrics follows precomputeLayout. The per-screen arrays are then sized
                    // to screenDefs, and savedPositions[0] is seeded with 24, so command 24 from
                    // the main menu opens screen 24.
                    layoutMetrics();
                    (GameController.savedPositions = new byte[GameController.screenDefs.length])[0] = 24;
                    GameController.lastCursor = new byte[GameController.screenDefs.length];
                    GameController.itemWidths = new int[24];
                    // Page 15 loses the entry labelled 96 when the language came from the device,
                    // and the entry labelled 4 when no sound is present. removeItem matches rows
                    // by label id.
                    if (GameController.deviceLanguage != null) {
                        removeItem(15, 96);
                    }
                    if (!GameController.soundAvailable) {
                        removeItem(15, 4);
                    }
                    loadMenuLabels();
                    // Expands table 33 into five copies of its first row, one for each high-score
                    // line that drawLabels draws.
                    final byte[] items = GameController.itemTables[33][0];
                    final byte[][] items5 = new byte[5][5];
                    for (int i = 0; i < 5; ++i) {
                        System.arraycopy(items, 0, items5[i], 0, 5);
                    }
                    GameController.itemTables[33] = items5;
                    GameController.animator = new Animator();
                    advanceStep();
                    return;
                }
                case 4: {
                    GameMain.initLayout();
                    advanceStep();
                    return;
                }
                case 5: {
                    // Step 5 waits until onLoadProgress has scheduled splash 0 and its timer has
                    // run out, or until a key ends it. With nothing pending, clearPending leaves
                    // the step unchanged.
                    tickTimer(GameLoop.hasPendingInput());
                    return;
                }
                case 6: {
                    // Step 6 opens the language list (screen 29) when no language was chosen.
                    // Command 45 later bumps the step and returns to mode 0.
                    if (GameController.settings[2] == 5) {
                        openPage(29, false);
                        return;
                    }
                    advanceStep();
                    return;
                }
                case 7: {
                    advanceStep();
                    return;
                }
                // Step 8 advances twice, so step 9, which only returns, is passed over here.
                case 8: {
                    advanceStep();
                    advanceStep();
                    return;
                }
                case 9: {
                    return;
                }
                case 10: {
                    advanceStep();
                    return;
                }
                // Steps 11 to 13 show splash indices 1 to 3 in turn. The first call schedules the
                // splash, later calls tick it, and clearPending moves on to the next step.
                case 11: {
                    if (GameController.pendingAction >= 0) {
                        tickTimer(GameLoop.hasPendingInput());
                        return;
                    }
                    scheduleAction(1, 2000);
                    return;
                }
                case 12: {
                    if (GameController.pendingAction >= 0) {
                        tickTimer(GameLoop.hasPendingInput());
                        return;
                    }
                    scheduleAction(2, 2000);
                    return;
                }
                case 13: {
                    if (GameController.pendingAction >= 0) {
                        tickTimer(GameLoop.hasPendingInput());
                        return;
                    }
                    scheduleAction(3, 2000);
                    return;
                }
                // When sound is present, step 14 asks about sound on screen 30, with its countdown
                // measured from roundStart. Without sound it moves straight on.
                case 14: {
                    if (GameController.soundAvailable) {
                        showSoundCountdown();
                        GameController.roundStart = GameLoop.getElapsedTime();
                        openPage(30, false);
                        return;
                    }
                    advanceStep();
                    return;
                }
                // Step 15 opens the main menu. openPage switches mode to 1, so the boot switch is
                // not reached again.
                case 15: {
                    openPage(0, false);
                    break;
                }
                default:
                    break;
            }
            return;
        }
        // From here on the mode is 1 or 2.
        if (GameController.animator != null) {
            GameController.animator.update();
        }
        boolean handled;
        final int pressed;
        // The consumed soft-key value is compared exactly. In menus, 131072 uses slot 2 and 262144
        // uses slot 3 when enabled. 524288 uses slot 3, or slot 2 on a kind 2 page that has no
        // right key.
        if ((pressed = GameLoop.consumeSoftKeys()) != 0) {
            switch (GameController.mode) {
                case 1: {
                    int command = -1;
                    if (pressed == 131072 && GameController.leftEnabled) {
                        command = 2;
                    }
                    if (pressed == 262144 && GameController.rightEnabled) {
                        command = 3;
                    }
                    if (pressed == 524288 && GameController.rightEnabled) {
                        command = 3;
                        if (GameController.screenDefs[GameController.currentScreen][1] == 2 && GameController.screenDefs[GameController.currentScreen][3] < 0) {
                            command = 2;
                        }
                    }
                    final byte slot;
                    // The slot byte indexes GameLoop.itemTable, whose column 3 holds the command.
                    // A slot of -1 does nothing.
                    if (command >= 0 && (slot = GameController.screenDefs[GameController.currentScreen][command]) >= 0) {
                        handleCommand(GameLoop.itemTable[slot][3], -1);
                    }
                    // Any soft key in mode 1 or 2 marks the tick as handled, so no other key is
                    // processed in the same call.
                    handled = true;
                    break;
                }
                case 2: {
                    // In gameplay, the two values that select slot 3 in menus run goBack. It opens
                    // page 9, or cuts the end-of-game countdown short.
                    if (pressed == 262144 || pressed == 524288) {
                        goBack(false);
                    }
                    handled = true;
                    break;
                }
                default: {
                    handled = false;
                    break;
                }
            }
        }
        else {
            handled = false;
        }
        // Skipped entirely while GameMain.tickExitTimers returns true.
        if (!handled && !GameMain.tickExitTimers()) {
            if (GameController.mode == 2) {
                // A negative autoReturnTimer means normal play. Otherwise it counts down once per
                // tick, and at 0 pending settings are saved and returnScreen opens. Meanwhile the
                // game keeps updating only while levelDone is set and Config.posY is within the
                // screen height.
                if (GameController.autoReturnTimer < 0) {
                    GameMain.updateInput();
                }
                else if (--GameController.autoReturnTimer == 0) {
                    if (GameController.needsSave) {
                        saveSettings();
                    }
                    openPage(GameController.returnScreen, false);
                }
                else if (GameMain.levelDone && Config.posY <= GameLoop.getScreenHeight()) {
                    GameMain.updateGame();
                }
            }
            if (GameController.mode == 1) {
                final byte kind;
                // Ordinary pages and name entry (kind 3) read different keys. Screen 20, the
                // key-binding prompt, has its own branch.
                if ((kind = GameController.screenDefs[GameController.currentScreen][1]) != 3 && GameController.currentScreen != 20) {
                    // Up and down move by one row, with wraparound and disabled rows skipped. Fire
                    // runs the selected row's command.
                    if (GameLoop.consumeUpKey()) {
                        moveSelection(GameController.currentScreen, GameController.cursor - 1, -1, false);
                    }
                    if (GameLoop.consumeDownKey()) {
                        moveSelection(GameController.currentScreen, GameController.cursor + 1, 1, false);
                    }
                    if (GameLoop.consumeFireKey()) {
                        selectItem();
                    }
                    // On the sound prompt (screen 30), once 9999 units have passed since
                    // roundStart, the boot step moves on and mode returns to 0 without an answer.
                    // Until then the countdown text and the page are refreshed every tick.
                    if (GameController.currentScreen == 30) {
                        if ((GameController.elapsedSeconds = (int)(GameLoop.getElapsedTime() - GameController.roundStart)) >= 9999) {
                            ++GameController.step;
                            setState(0);
                            return;
                        }
                        showSoundCountdown();
                        refresh();
                    }
                }
                else if (GameController.currentScreen != 20) {
                    // Name entry reads held keys: 1 and 4 move between rows, 32768 runs command 62
                    // to cycle the input mode, and 8 and 2 move the caret.
                    if (GameLoop.consumeHeldKey(1)) {
                        moveSelection(GameController.currentScreen, GameController.cursor - 1, -1, false);
                    }
                    if (GameLoop.consumeHeldKey(4)) {
                        moveSelection(GameController.currentScreen, GameController.cursor + 1, 1, false);
                    }
                    if (GameLoop.consumeHeldKey(32768)) {
                        handleCommand(62, -1);
                    }
                    if (GameLoop.consumeHeldKey(8)) {
                        moveCursor(-1);
                    }
                    if (GameLoop.consumeHeldKey(2)) {
                        moveCursor(1);
                    }
                    // A raw key code of -8 deletes. The code is then overwritten with
                    // Integer.MAX_VALUE so that one press deletes only once.
                    if (GameLoop.lastKeyCode == -8) {
                        deleteChar();
                        GameLoop.lastKeyCode = Integer.MAX_VALUE;
                    }
                    // multi-tap letter entry on the number keys
                    for (int k = 0; k <= 9; ++k) {
                        // Example in mode 0: pressing 2 writes 'A'. Pressing 2 again within 12
                        // ticks moves charIndex to 1 and replaces it with 'B'. Pressing 3 instead
                        // first moves the caret past the 'A', then writes 'D'.
                        if (GameLoop.consumeHeldKey(32 << k)) {
                            GameController.keyRepeat = 12;
                            if (k == GameController.lastKeyGroup && GameController.inputMode != 2) {
                                GameController.charIndex = ++GameController.charIndex % GameController.keypadLetters[k].length;
                            }
                            else {
                                if (GameController.currentChar != '\0') {
                                    moveCursor(1);
                                }
                                GameController.lastKeyGroup = k;
                                GameController.charIndex = 0;
                            }
                            GameController.currentChar = GameController.keypadLetters[k][GameController.charIndex];
                            // Mode 2 takes the key's digit and does not cycle on repeats. Mode 1
                            // keeps the stored lower-case letter.
                            if (GameController.inputMode == 0) {
                                GameController.currentChar = Character.toUpperCase(GameController.currentChar);
                            }
                            else if (GameController.inputMode == 2) {
                                GameController.currentChar = GameController.keypadLetters[k][GameController.keypadLetters[k].length - 1];
                            }
                            final char typed = GameController.currentChar;
                            final StringBuffer nameBuf;
                            (nameBuf = GameController.nameBuffer).setCharAt(GameController.cursorPos, typed);
                            // maxCursor follows the text length, so the caret may sit one place
                            // past the last filled character.
                            GameController.maxCursor = findLength(nameBuf);
                        }
                    }
                    // Once 12 ticks pass without a press, the letter is committed: the caret moves
                    // on and the edit state resets. keyRepeat then keeps falling below zero, so
                    // this fires once per press.
                    if (--GameController.keyRepeat == 0) {
                        moveCursor(1);
                        clearEdit();
                    }
                    // Soft keys follow the text. On screen 32 the left key shows only when the
                    // name is not blank, and the right key stays hidden.
                    if (GameController.currentScreen != 32) {
                        if (GameController.currentScreen == -1) {
                            if (isBlank(GameController.nameBuffer.toString())) {
                                GameLoop.setSoftKeys(-1, GameController.screenDefs[GameController.currentScreen][3]);
                                GameController.leftEnabled = false;
                                GameController.rightEnabled = true;
                                return;
                            }
                            GameLoop.setSoftKeys(GameController.screenDefs[GameController.currentScreen][2], GameController.screenDefs[GameController.currentScreen][3]);
                            GameController.leftEnabled = true;
                            GameController.rightEnabled = true;
                        }
                        return;
                    }
                    if (!isBlank(GameController.nameBuffer.toString())) {
                        GameLoop.setSoftKeys(GameController.screenDefs[GameController.currentScreen][2], -1);
                        GameController.leftEnabled = true;
                        GameController.rightEnabled = false;
                    }
                    else {
                        GameLoop.setSoftKeys(-1, -1);
                        GameController.leftEnabled = false;
                        GameController.rightEnabled = false;
                    }
                }
                else if (GameController.currentScreen == 20) {
                    // pick a key for the binding being edited
                    int keyBit = 0;
                    // Keys are tested in a fixed order, and only the first held one is taken.
                    if (GameLoop.consumeHeldKey(32)) {
                        keyBit = 32;
                    }
                    else if (GameLoop.consumeHeldKey(64)) {
                        keyBit = 64;
                    }
                    else if (GameLoop.consumeHeldKey(128)) {
                        keyBit = 128;
                    }
                    else if (GameLoop.consumeHeldKey(256)) {
                        keyBit = 256;
                    }
                    else if (GameLoop.consumeHeldKey(512)) {
                        keyBit = 512;
                    }
                    else if (GameLoop.consumeHeldKey(1024)) {
                        keyBit = 1024;
                    }
                    else if (GameLoop.consumeHeldKey(2048)) {
                        keyBit = 2048;
                    }
                    else if (GameLoop.consumeHeldKey(4096)) {
                        keyBit = 4096;
                    }
                    else if (GameLoop.consumeHeldKey(8192)) {
                        keyBit = 8192;
                    }
                    else if (GameLoop.consumeHeldKey(16384)) {
                        keyBit = 16384;
                    }
                    else if (GameLoop.consumeHeldKey(65536)) {
                        keyBit = 65536;
                    }
                    else if (GameLoop.consumeHeldKey(32768)) {
                        keyBit = 32768;
                    }
                    if (keyBit != 0) {
                        final int bit = keyBit;
                        switch (GameController.bindingIndex) {
                            case 0: {
                                // Each binding keeps a fixed game-action bit (left 8, right 2 or fire
                                // 16) next to the chosen key bit. Bindings 2 and 3 hold only the key bit.
                                KeyTable.keyMasks[0] = (bit | 0x8);
                                break;
                            }
                            case 1: {
                                KeyTable.keyMasks[1] = (bit | 0x2);
                                break;
                            }
                            case 2: {
                                KeyTable.keyMasks[2] = bit;
                                break;
                            }
                            case 4: {
                                KeyTable.keyMasks[4] = (bit | 0x10);
                                break;
                            }
                            default: {
                                KeyTable.keyMasks[3] = bit;
                                break;
                            }
                        }
                        // A key may belong to only one binding. Example: binding 1 set to 64 gives
                        // keyMasks[1] = 66, and a keyMasks[2] of 64 then loses that bit and
                        // becomes 0.
                        for (int j = 0; j < KeyTable.keyMasks.length; ++j) {
                            if (j != GameController.bindingIndex && (KeyTable.keyMasks[j] & bit) == bit) {
                                KeyTable.keyMasks[j] &= ~bit;
                            }
                        }
                        // settings keeps masks 0, 1, 4, 2 and 3 in slots 11, 12, 15, 13 and 14,
                        // the same layout resetSettings uses.
                        GameController.settings[11] = KeyTable.keyMasks[0];
                        GameController.settings[12] = KeyTable.keyMasks[1];
                        GameController.settings[15] = KeyTable.keyMasks[4];
                        GameController.settings[13] = KeyTable.keyMasks[2];
                        GameController.settings[14] = KeyTable.keyMasks[3];
                        saveSettings();
                        // After saving, command 24 returns to the screen that opened the prompt.
                        handleCommand(24, -1);
                    }
                }
            }
        }
    }
    
    /**
     * Draws the results rows and the name box for kind 3 pages, with the clip widened to the whole
     * screen. The rows mirror the kind 6 summary but start at x 7, from headerHeight down.
     */
    private static final void drawNameEntry(final Graphics graphics, final StringBuffer buffer, final int unusedA, final int unusedB) {
        Font font = GameLoop.titleFont;
        // Switches to the small font when seven title-font rows would not fit in the content area.
        if (GameController.contentBottom - GameController.contentTop - 6 * (GameLoop.titleFontHeight + 2) < GameLoop.titleFontHeight + 2) {
            font = GameLoop.smallFont;
        }
        graphics.setFont(font);
        final int lineH = graphics.getFont().getHeight() + 2;
        System.out.println("kkkkk");
        final int startY = GameController.headerHeight;
        GameLoop.pushClipRegion(graphics);
        GameLoop.setClipRect(graphics, 0, 0, GameLoop.screenWidth, GameLoop.screenHeight);
        final int rightEdge = GameController.textWidth - 1;
        final int iconW = Resources.getWidth(19);
        final int iconH = Resources.getHeight(19);
        int textOffsetY;
        if (font.getHeight() > iconH) {
            textOffsetY = (font.getHeight() - iconH >> 1) - 2;
        }
        else {
            textOffsetY = (iconH - font.getHeight() >> 1) - 2;
        }
        Resources.putString(12, new StringBuffer().append("").append(ScrollingTrack.getScore()).toString());
        Resources.putString(13, new StringBuffer().append("").append(GameMain.distance).toString());
        Resources.putString(14, new StringBuffer().append("").append(GameMain.bonus).toString());
        final int maxW = Math.max(Math.max(Math.max(0, font.stringWidth(Resources.getString(12))), font.stringWidth(Resources.getString(13))), font.stringWidth(Resources.getString(14)));
        drawText(graphics, font, -1, Resources.getString(12), 7, startY, Graphics.TOP | Graphics.LEFT);
        if (GameController.scoreRank >= 0 && ScrollingTrack.getScore() > 0) {
            GameLoop.drawTile(19, maxW + 7 + 2, startY + textOffsetY, Graphics.TOP | Graphics.LEFT);
            drawText(graphics, font, -1, new StringBuffer().append("").append(GameController.scoreRank + 1).toString(), maxW + 7 + 4 + iconW, startY, Graphics.TOP | Graphics.LEFT);
        }
        final int rowY2 = startY + lineH;
        drawText(graphics, font, -1, Resources.getString(13), 7, rowY2, Graphics.TOP | Graphics.LEFT);
        if (GameController.floorRank >= 0 && GameMain.distance > 0) {
            GameLoop.drawTile(19, maxW + 7 + 2, rowY2 + textOffsetY, Graphics.TOP | Graphics.LEFT);
            drawText(graphics, font, -1, new StringBuffer().append("").append(GameController.floorRank + 1).toString(), maxW + 7 + 4 + iconW, rowY2, Graphics.TOP | Graphics.LEFT);
        }
        final int rowY3 = rowY2 + lineH;
        drawText(graphics, font, -1, Resources.getString(14), 7, rowY3, Graphics.TOP | Graphics.LEFT);
        if (GameController.comboRank >= 0 && GameMain.bonus > 0) {
            GameLoop.drawTile(19, maxW + 7 + 2, rowY3 + textOffsetY, Graphics.TOP | Graphics.LEFT);
            drawText(graphics, font, -1, new StringBuffer().append("").append(GameController.comboRank + 1).toString(), maxW + 7 + 4 + iconW, rowY3, Graphics.TOP | Graphics.LEFT);
        }
        int entryY;
        // With the small font, one row's gap is left before the name field; with the title font,
        // two.
        if (font == GameLoop.smallFont) {
            entryY = rowY3 + lineH;
        }
        else {
            entryY = rowY3 + lineH * 2;
        }
        final String nameStr = buffer.toString().trim();
        // While keyRepeat is running, the caret width comes from the letter being typed; otherwise
        // it comes from the stored character.
        final char charAtCursor = buffer.charAt(GameController.cursorPos);
        int prefixW = 0;
        for (int i = 0; i < GameController.cursorPos; ++i) {
            prefixW += Resources.measureChar(buffer.charAt(i), font);
        }
        // When the caret would cross rightEdge, the text and caret shift left by the overflow.
        // caretX 60, charW 10 and rightEdge 65 give clipShift 5.
        int clipShift = 0;
        final int caretX = prefixW + 7 + 1;
        int charW;
        if (GameController.keyRepeat < 0) {
            charW = Resources.measureChar(charAtCursor, font);
        }
        else {
            charW = Resources.measureChar(GameController.currentChar, font);
        }
        if (caretX + charW > rightEdge) {
            clipShift = charW + caretX - rightEdge;
        }
        final int boxX = caretX - clipShift;
        final String hint = Resources.getString(firstByte(GameController.itemTables[32][0]));
        // centerX centres the name in a box three 'W' widths plus 5 px wide. With a 10 px 'W' and
        // a 20 px name it is (35 - 20) >> 1 = 7.
        final int centerX = font.charWidth('W') * 3 + 5 - font.stringWidth(nameStr) >> 1;
        final int boxY = entryY + lineH + 5;
        // blinking caret
        if ((GameLoop.getFrameCount() & 0x3) != 0x0) {
            graphics.setColor(-16700041);
            // On a space the caret is a vertical line; on a letter it is a filled block of the
            // letter's width. Both are drawn before the name, so the text lies on top.
            if (charAtCursor == ' ') {
                graphics.setColor(150, 150, 150);
                graphics.drawLine(boxX + centerX, boxY, boxX + centerX, boxY + lineH);
            }
            else {
                graphics.setColor(150, 150, 150);
                graphics.fillRect(boxX + centerX, boxY, charW, lineH);
            }
        }
        final int textY = entryY + 5;
        final int boxWidth = font.charWidth('W') * 3;
        drawText(graphics, font, -1, hint, 7, textY, Graphics.TOP | Graphics.LEFT);
        final int frameY = textY + lineH;
        graphics.setColor(-1);
        graphics.drawRect(7, frameY, boxWidth + 5, lineH);
        // The name is clipped to the row inside the frame.
        GameLoop.pushClip();
        GameLoop.clipIntersects(7, frameY, rightEdge, lineH);
        graphics.setColor(0);
        graphics.drawString(nameStr, (font.charWidth('W') * 3 + 5 - font.stringWidth(nameStr) >> 1) + 8 - clipShift, frameY + 1, Graphics.TOP | Graphics.LEFT);
        GameLoop.popClip();
        GameLoop.pushClip();
        graphics.setClip(0, 0, GameLoop.getScreenWidth(), GameLoop.getScreenHeight());
        // The input-mode label (string 163, set by the mode cycle) goes at the bottom right, and
        // the length counter, such as 2/3, at the bottom left.
        drawText(graphics, font, -1, Resources.getString(163), GameLoop.screenWidth - 4 - 8, GameController.contentBottom - lineH + 4 - 2, Graphics.TOP | Graphics.RIGHT);
        drawText(graphics, font, -1, new StringBuffer().append(String.valueOf(nameStr.length())).append("/").append(String.valueOf(3)).toString(), 12, GameController.contentBottom - lineH + 4 - 2, Graphics.TOP | Graphics.LEFT);
        GameLoop.popClip();
        GameLoop.popClipRegion(graphics);
    }
    
    /**
     * True when the first three characters of the name buffer hold nothing but spaces.
     */
    private static final boolean isNameEmpty() {
        if (formatName(GameController.nameBuffer.toString(), false).length() == 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Clearing keys first stops a press that ended one step from acting on the next.
     */
    private static final void advanceStep() {
        GameLoop.clearKeys();
        ++GameController.step;
    }
    
    /**
     * fresh also resets the language (to 5, none chosen), the volume from the JAD default, the
     * toggle in settings[1] and the name. Without fresh those stay as they are, which is how
     * command 46 keeps them.
     */
    private static final void resetSettings(final boolean fresh) {
        if (GameController.settings == null || GameController.settings.length != 24) {
            GameController.settings = new int[24];
        }
        if (fresh) {
            GameController.settings[2] = 5;
        }
        GameController.settings[16] = (KeyTable.autoJump = 1);
        // The defaults carry the fixed action bits the binding screen adds: 520 is 512 | 8, 2050
        // is 2048 | 2, and 1040 is 1024 | 16.
        GameController.settings[11] = (KeyTable.keyMasks[0] = 520);
        GameController.settings[12] = (KeyTable.keyMasks[1] = 2050);
        GameController.settings[15] = (KeyTable.keyMasks[4] = 1040);
        GameController.settings[13] = (KeyTable.keyMasks[2] = 64);
        GameController.settings[14] = (KeyTable.keyMasks[3] = 256);
        GameController.settings[5] = 0;
        GameController.settings[6] = 0;
        GameController.settings[7] = 0;
        GameController.settings[8] = 0;
        GameController.settings[9] = 0;
        GameController.settings[10] = 0;
        GameMain.mode = 0;
        Config.level = 0;
        ScrollingTrack.startLevel = 0;
        ScrollingTrack.maxStartLevel[0] = 0;
        ScrollingTrack.maxStartLevel[1] = 0;
        // The fresh block repeats the values above. What it adds are entries 0, 1 and 19 to 21.
        if (fresh) {
            GameController.settings[16] = 1;
            GameController.settings[11] = 520;
            GameController.settings[12] = 2050;
            GameController.settings[15] = 1040;
            GameController.settings[13] = 64;
            GameController.settings[14] = 256;
            GameController.settings[5] = 0;
            GameController.settings[6] = 0;
            GameController.settings[7] = 0;
            GameController.settings[8] = 0;
            GameController.settings[9] = 0;
            GameController.settings[10] = 0;
            // Volume is 50 when the JAD marks sound as on by default, and 0 otherwise.
            GameController.settings[0] = (GameController.soundOn ? 50 : 0);
            GameController.settings[1] = 0;
            GameController.nameBuffer = padName("   ", 19, 3);
        }
    }
    
    // pads the name to the given length and, for a positive offset, stores its characters in the settings
    private static final StringBuffer padName(final String name, final int offset, final int length) {
        // Example: padName("AB", 19, 3) returns "AB " and stores 65, 66 and 32 in settings 19 to
        // 21. setLength cuts a longer name to the given length.
        final StringBuffer buffer;
        (buffer = new StringBuffer(length)).insert(0, name);
        buffer.setLength(length);
        for (int i = name.length(); i < length; ++i) {
            buffer.setCharAt(i, ' ');
        }
        if (offset > 0) {
            for (int end = offset + length, i = offset; i < end; ++i) {
                GameController.settings[i] = buffer.charAt(i - offset);
            }
        }
        return buffer;
    }
    
    /**
     * Rebuilds the six score tables, then fills them from record 1 unless getRecordCount reports
     * 1. Each entry is three chars and one int, 10 bytes, so a full record is 300 bytes. A read
     * error keeps the entries already read, leaves the rest null and 0, and still closes the
     * stream.
     */
    private static final void loadScores() {
        GameController.highScoreNames = new String[6][5];
        GameController.highScoreValues = new int[6][5];
        final byte[] nameBytes = new byte[3];
        final byte[] record = Resources.readRecord(1, false);
        if (Resources.getRecordCount() != 1) {
            final DataInputStream stream = Resources.openReader(record);
            try {
                for (int i = 0; i < 6; ++i) {
                    for (int j = 0; j < 5; ++j) {
                        final char[] chars = new char[nameBytes.length];
                        for (int k = 0; k < nameBytes.length; ++k) {
                            chars[k] = stream.readChar();
                        }
                        GameController.highScoreNames[i][j] = new String(chars);
                        GameController.highScoreValues[i][j] = stream.readInt();
                    }
                }
            }
            catch (Exception e1) {
                return;
            }
            finally {
                Resources.closeStream(stream);
            }
        }
    }
    
    /**
     * Returns up to the first three characters, keeping inner spaces and trimming the ends; null
     * gives "". With requireAny, a name of only spaces returns "" early. Example: " A B" becomes "
     * A " and then "A".
     */
    private static final String formatName(final String name, final boolean requireAny) {
        int lastFilled = 0;
        StringBuffer buffer = null;
        if (name != null) {
            (buffer = new StringBuffer(3)).setLength(3);
            final int min = Math.min(3, name.length());
            for (int i = 0; i < min; ++i) {
                final char c;
                if ((c = name.charAt(i)) != ' ') {
                    lastFilled = i + 1;
                    buffer.setCharAt(i, c);
                }
                else {
                    buffer.setCharAt(i, ' ');
                }
            }
        }
        if (requireAny && lastFilled == 0) {
            return "";
        }
        if (buffer == null) {
            return "";
        }
        return buffer.toString().trim();
    }
    
    /**
     * Clears keys and stops sound. On the first call since setState(2), it then calls goBack,
     * which has an effect only in gameplay. The boot sequence, the sound prompt and kind 4 pages
     * return before that call, but transitionDone is still set.
     */
    protected static final void onExit() {
        GameLoop.clearKeys();
        stopAnimator();
        if (!GameController.transitionDone) {
            GameController.transitionDone = true;
            if (GameController.mode == 0 || (GameController.mode == 1 && GameController.currentScreen == 30)) {
                return;
            }
            if (GameController.mode != 2) {
                if (GameController.screenDefs[GameController.currentScreen][1] == 4) {
                    return;
                }
            }
            goBack(true);
        }
    }
    
    /**
     * In gameplay, a running end-of-game countdown is cancelled and returnScreen opens at once.
     * Otherwise the current time is stamped into GameMain.lastUpdateMs and page 9 opens.
     */
    private static void goBack(final boolean force) {
        if (GameController.mode == 2) {
            if (GameController.autoReturnTimer > 0) {
                GameController.autoReturnTimer = -1;
                openPage(GameController.returnScreen, false);
            }
            else {
                GameMain.lastUpdateMs = System.currentTimeMillis();
                openPage(9, false);
            }
        }
    }
    
    /**
     * Counts the characters before the first space. A full buffer gives length - 1, so the caret
     * stops on the last character. Examples: "AB " gives 2, "ABC" gives 2, "   " gives 0.
     */
    private static final int findLength(final StringBuffer buffer) {
        int count = 0;
        final int length = buffer.length();
        for (int i = 0; i < length && buffer.charAt(i) != ' '; ++i) {
            ++count;
        }
        if (count < length) {
            return count;
        }
        return length - 1;
    }
    
    /**
     * Drops any letter in progress. keyRepeat -1 stops the commit countdown, and a currentChar of
     * 0 tells the next press not to move the caret.
     */
    private static final void clearEdit() {
        GameController.keyRepeat = -1;
        GameController.currentChar = '\0';
        GameController.charIndex = -1;
        GameController.lastKeyGroup = 0;
    }
    
    /**
     * Deletes the character at the caret, shifts the rest left and pads with a space. A letter
     * still being typed is committed first. On a space past the start, the character before it is
     * deleted instead. Example: "AB " with the caret on the space becomes "A  " with the caret on
     * slot 1.
     */
    private static final void deleteChar() {
        final StringBuffer nameBuf;
        final int leadingSpace = ((nameBuf = GameController.nameBuffer).charAt(GameController.cursorPos) == ' ' && GameController.cursorPos > 0) ? 1 : 0;
        if (GameController.keyRepeat >= 0) {
            if (GameController.cursorPos == GameController.maxCursor) {
                moveCursor(1);
            }
            clearEdit();
        }
        final int last = nameBuf.length() - 1;
        if (leadingSpace != 0) {
            moveCursor(-1);
        }
        for (int i = GameController.cursorPos; i < last; ++i) {
            nameBuf.setCharAt(i, nameBuf.charAt(i + 1));
        }
        nameBuf.setCharAt(last, ' ');
        moveCursor(-1);
        if (leadingSpace != 0) {
            moveCursor(1);
        }
    }
    
    /**
     * maxCursor is recomputed first, so the clamp follows the current text.
     */
    private static final void moveCursor(final int delta) {
        GameController.maxCursor = findLength(GameController.nameBuffer);
        GameController.cursorPos = Math.max(0, Math.min(GameController.cursorPos + delta, GameController.maxCursor));
    }
    
    /**
     * When an icon is set, it adds its height plus 4 px.
     */
    private static int contentHeight() {
        int height = GameController.headerHeight;
        if (GameController.iconIndex >= 0) {
            height += Resources.getHeight(GameController.iconIndex);
            height += 4;
        }
        return height;
    }
    
    /**
     * The title id is masked to 0..255, and a byte of -1 means no title, so id 255 cannot be used
     * as a title.
     */
    private static final int getFirstId(final int screen) {
        final byte id;
        if ((id = GameController.screenDefs[screen][0]) != -1) {
            return id & 0xFF;
        }
        return -1;
    }
    
    /**
     * buildPage copies row 0 into every kind 2 row, so row 0's command runs whichever line is
     * selected. A cursor below 0 acts as command 24 (back).
     */
    private static void selectItem() {
        if (GameController.cursor >= 0) {
            final int index = (GameController.screenDefs[GameController.currentScreen][1] == 2) ? 0 : GameController.cursor;
            final byte[] item = GameController.itemTables[GameController.currentScreen][index];
            handleCommand(item[1] & 0xFF, item[2] & 0xFF);
            return;
        }
        handleCommand(24, -1);
    }
    
    /**
     * String slot 5 gets string 99 while auto-jump is off and 98 while it is on. The volume label
     * uses the same pair.
     */
    private static final void updateAutoJumpLabel() {
        if (KeyTable.autoJump == 0) {
            Resources.putString(5, Resources.getString(99));
        }
        else {
            Resources.putString(5, Resources.getString(98));
        }
    }
    
    public static final void select(final int command) {
        handleCommand(command, -1);
    }
    
    /**
     * Puts the on/off text and the remaining time from GameLoop.secondsPart(10999 -
     * elapsedSeconds) into pair slot 26.
     */
    private static final void showSoundCountdown() {
        String text;
        if (GameController.settings[0] == 0) {
            text = Resources.getString(99);
        }
        else {
            text = Resources.getString(98);
        }
        Resources.putPair(26, text, String.valueOf(GameLoop.secondsPart(10999 - GameController.elapsedSeconds)));
    }
    
    /**
     * Central dispatcher for item, soft-key and internal commands. arg is the row's argument byte,
     * or -1 when none applies. Commands not listed go to GameMain.handleKey.
     */
    private static void handleCommand(final int command, int arg) {
        switch (command) {
            case 1: {
                // openPage has just made 27 or 28 current, so this overwrites that page's back
                // link with 15. Command 22 does the same for page 17.
                if (GameMain.mode == 0) {
                    openPage(27, true);
                }
                else {
                    openPage(28, true);
                }
                GameController.savedPositions[GameController.currentScreen] = 15;
                return;
            }
            case 4: {
                // The system TextBox is limited to 3 characters. Its result arrives in
                // commandAction.
                GameController.nameBox = new TextBox(null, GameController.nameBuffer.toString().trim(), 3, TextField.ANY);
                GameController.okCommand = new Command(Resources.getString(74), Command.OK, 0);
                GameController.cancelCommand = new Command(Resources.getString(37), Command.BACK, 0);
                ((Displayable)GameController.nameBox).addCommand(GameController.okCommand);
                ((Displayable)GameController.nameBox).addCommand(GameController.cancelCommand);
                ((Displayable)GameController.nameBox).setCommandListener(GameController.instance);
                Display.getDisplay(Midlet.instance).setCurrent(GameController.nameBox);
                return;
            }
            case 5: {
                // The chosen start level is kept per game mode, in settings 7 or 8.
                ScrollingTrack.startLevel = arg;
                if (GameMain.mode == 0) {
                    GameController.settings[7] = arg;
                }
                else {
                    GameController.settings[8] = arg;
                }
                saveSettings();
                handleCommand(24, -1);
                return;
            }
            case 6: {
                openPage(18, true);
                return;
            }
            case 7: {
                openPage(18, true);
                return;
            }
            case 11: {
                // Key names for the five bindings go into list slot 20. The last line falls back
                // to string 134 when string 135 is wider than textWidth.
                final String[] values;
                (values = new String[6])[0] = KeyTable.keyName(KeyTable.keyMasks[0]);
                values[1] = KeyTable.keyName(KeyTable.keyMasks[1]);
                values[2] = KeyTable.keyName(KeyTable.keyMasks[4]);
                values[3] = KeyTable.keyName(KeyTable.keyMasks[2]);
                values[4] = KeyTable.keyName(KeyTable.keyMasks[3]);
                String text;
                final int measured;
                if ((measured = Resources.measureRange(text = Resources.getString(135), 0, text.length(), GameController.menuFont)) > GameController.textWidth) {
                    text = Resources.getString(134);
                }
                values[5] = text;
                Resources.putStrings(20, values);
                final String[] hints;
                (hints = new String[2])[0] = "";
                hints[1] = Resources.getString(129);
                Resources.putStrings(22, hints);
                Resources.putString(21, "*");
                openPage(3, true);
                return;
            }
            case 12: {
                // Each binding case stores its index, puts string 35 in its label slot (6 to 10,
                // the slots openPage fills for screen 19) and opens the key prompt.
                GameController.bindingIndex = 0;
                Resources.putString(6, Resources.getString(35));
                openPage(20, true);
                return;
            }
            case 13: {
                GameController.bindingIndex = 1;
                Resources.putString(7, Resources.getString(35));
                openPage(20, true);
                return;
            }
            case 15: {
                GameController.confirmPending = false;
                openPage(0, false);
                return;
            }
            case 16: {
                // Flips auto-jump, saves, and rebuilds the page so its label updates.
                if (KeyTable.autoJump == 0) {
                    GameController.settings[16] = 1;
                    KeyTable.autoJump = 1;
                }
                else {
                    GameController.settings[16] = 0;
                    KeyTable.autoJump = 0;
                }
                saveSettings();
                updateAutoJumpLabel();
                refresh();
                return;
            }
            case 17: {
                GameController.bindingIndex = 2;
                Resources.putString(8, Resources.getString(35));
                openPage(20, true);
                return;
            }
            case 18: {
                GameController.bindingIndex = 3;
                Resources.putString(9, Resources.getString(35));
                openPage(20, true);
                return;
            }
            case 19: {
                GameController.bindingIndex = 4;
                Resources.putString(10, Resources.getString(35));
                openPage(20, true);
                return;
            }
            case 20: {
                selectItem();
                return;
            }
            case 21: {
                Config.level = arg;
                GameController.settings[6] = arg;
                saveSettings();
                handleCommand(24, -1);
                return;
            }
            case 22: {
                openPage(17, true);
                GameController.savedPositions[GameController.currentScreen] = 15;
                return;
            }
            case 23: {
                handleCommand(24, -1);
                return;
            }
            case 24: {
                // Returns to the screen recorded for the current page. The other branch runs
                // command 25.
                if (GameController.savedPositions[GameController.currentScreen] != 254) {
                    openPage(GameController.savedPositions[GameController.currentScreen], false);
                    return;
                }
                handleCommand(25, -1);
                return;
            }
            case 25: {
                // Enters gameplay with the right soft key set to slot 9.
                GameLoop.setSoftKeys(-1, 9);
                setState(2);
                return;
            }
            case 26: {
                // 26 opens a page with a back link to the caller; 27 opens one without.
                openPage(arg, true);
                return;
            }
            case 27: {
                GameController.confirmPending = false;
                openPage(arg, false);
                return;
            }
            case 28: {
                // A failing start is printed, and gameplay mode is entered anyway.
                try {
                    if (arg == 0) {
                        GameMain.setMode(0);
                    }
                    if (arg == 1) {
                        GameMain.setMode(1);
                    }
                    GameMain.paused = false;
                    GameMain.startGame(true);
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }
                setState(2);
                return;
            }
            case 29: {
                // A mode change also loads that mode's saved start level.
                GameMain.mode = arg;
                if (arg == 0) {
                    ScrollingTrack.startLevel = GameController.settings[7];
                }
                else {
                    ScrollingTrack.startLevel = GameController.settings[8];
                }
                GameController.settings[5] = arg;
                saveSettings();
                handleCommand(24, -1);
                return;
            }
            case 37: {
                pause();
                return;
            }
            case 46: {
                // Reset: clears Resources data and restores the non-fresh defaults, so the
                // language, volume, toggle and name survive. It then reloads the score tables.
                showMessage(139);
                Resources.resetAll();
                resetSettings(false);
                GameController.loaded = false;
                loadScores();
                resumeRender();
                handleCommand(24, -1);
                return;
            }
            case 45: {
                // Applies language arg and rebuilds the labels. During boot (step below 14) it
                // also moves the boot on: it bumps the step, returns to mode 0 and runs one update
                // at once.
                Resources.selectIndex(arg);
                showMessage(137);
                GameController.settings[2] = Resources.selectedIndex;
                saveSettings();
                loadMenuLabels();
                resumeRender();
                if (GameController.step >= 14) {
                    handleCommand(24, -1);
                    return;
                }
                ++GameController.step;
                setState(0);
                update();
                return;
            }
            case 62: {
                // Only row 0 cycles the mode, through 0, 1, 2 and back to 0, relabelling string
                // 163 each time.
                if (GameController.cursor == 0) {
                    GameController.modeCycle = (GameController.modeCycle + 1) % 3;
                    Resources.setLabel(163, Resources.getString(164 + GameController.modeCycle));
                    GameController.inputMode = GameController.modeCycle;
                    clearEdit();
                }
                return;
            }
            case 38: {
                // Confirms the name: it is stored in settings 19 to 21 and saved. Each category
                // that made its table is then inserted at table category + 3 * mode, and page 18
                // opens. A blank name does nothing.
                if (!isBlank(GameController.lastName = GameController.nameBuffer.toString())) {
                    padName(GameController.lastName, 19, 3);
                    saveSettings();
                    if (GameController.scoreRecord) {
                        saveScore(0 + GameMain.mode * 3, GameController.lastName);
                    }
                    if (GameController.floorRecord) {
                        saveScore(1 + GameMain.mode * 3, GameController.lastName);
                    }
                    if (GameController.comboRecord) {
                        saveScore(2 + GameMain.mode * 3, GameController.lastName);
                    }
                    openPage(18, false);
                }
                return;
            }
            case 39: {
                // Goes back to hiding the left key once the name is empty.
                deleteChar();
                if (isBlank(GameController.nameBuffer.toString())) {
                    GameLoop.setSoftKeys(-1, GameController.screenDefs[GameController.currentScreen][3]);
                }
                return;
            }
            case 44: {
                // A negative argument shows table 0. The title comes from the category: tables 0
                // and 3 use string 66, 1 and 4 use string 67, and 2 and 5 use string 68.
                if (arg < 0) {
                    arg = 0;
                }
                fillHighScores(GameController.highScoreNames[arg], GameController.highScoreValues[arg]);
                switch (arg) {
                    case 0:
                    case 3: {
                        Resources.putString(15, Resources.getString(66));
                        openPage(33, true);
                        return;
                    }
                    case 1:
                    case 4: {
                        Resources.putString(15, Resources.getString(67));
                        openPage(33, true);
                        return;
                    }
                    case 2:
                    case 5: {
                        Resources.putString(15, Resources.getString(68));
                        openPage(33, true);
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 47: {
                // Toggles settings[arg] between 0 and 50 and applies settings[0] as the volume.
                // For index 0, the panel sound plays unless the page is 15 and page 15 was reached
                // from page 9.
                final int index = arg;
                final int value = GameController.settings[index];
                final int wasSound = (index == 0) ? 1 : 0;
                GameController.settings[index] = ((value == 0) ? 50 : 0);
                GameController.animator.setVolume(GameController.settings[0], GameController.settings[0]);
                if (wasSound != 0 && (GameController.currentScreen != 15 || GameController.savedPositions[15] != 9)) {
                    showPanel(true);
                }
                refresh();
                return;
            }
            case 30: {
                // The sound prompt's yes keeps a non-zero volume or sets 50, and no sets 0. Both
                // open the main menu and save.
                if (GameController.settings[0] == 0) {
                    GameController.settings[0] = 50;
                }
                openPage(0, false);
                saveSettings();
                refresh();
                return;
            }
            case 31: {
                GameController.settings[0] = 0;
                openPage(0, false);
                saveSettings();
                refresh();
                return;
            }
            case 48: {
                // Flips settings[1] between 0 and 1 without saving.
                GameController.settings[1] = (GameController.settings[1] == 0) ? 1 : 0;
                refresh();
                return;
            }
            default: {
                GameMain.handleKey(command);
                return;
            }
        }
    }
    
    /**
     * True for null and for any string of only spaces, including "".
     */
    private static final boolean isBlank(final String text) {
        if (text == null) {
            return true;
        }
        boolean blank = true;
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) != ' ') {
                blank = false;
                break;
            }
        }
        return blank;
    }
    
    /**
     * OK replaces nameBuffer's contents in place with the TextBox text, padded or cut to 3
     * characters. The settings are not touched until command 38. Both commands return to the
     * canvas, and all three references are dropped whichever command arrived.
     */
    @Override
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == GameController.okCommand) {
            GameController.nameBuffer.delete(0, GameController.nameBuffer.length());
            if (GameController.nameBox != null) {
                GameController.nameBuffer.append(padName(GameController.nameBox.getString(), -1, 3));
            }
            Display.getDisplay(Midlet.instance).setCurrent(GameLoop.getCanvas());
        }
        if (command == GameController.cancelCommand) {
            Display.getDisplay(Midlet.instance).setCurrent(GameLoop.getCanvas());
        }
        GameController.nameBox = null;
        GameController.okCommand = null;
        GameController.cancelCommand = null;
    }
    
    /**
     * Reopens the current menu page to re-evaluate enabled flags and labels. It then restores the
     * old cursor if that row still exists and is enabled; on kind 2 and 5 pages it restores it
     * without that check. It does nothing outside mode 1.
     */
    public static final void refresh() {
        if (GameController.mode == 1) {
            final int prevCursor = GameController.cursor;
            openPage(GameController.currentScreen, false);
            int restore = 1;
            final byte kind;
            if ((kind = GameController.screenDefs[GameController.currentScreen][1]) != 2 && kind != 5) {
                restore = (prevCursor < GameController.itemTables[GameController.currentScreen].length && GameController.itemTables[GameController.currentScreen][prevCursor][3] != 0) ? 1 : 0;
            }
            if (restore != 0) {
                moveSelection(GameController.currentScreen, prevCursor, 0, false);
            }
        }
    }
    
    /**
     * Maps a splash index to an image id: 0..3 give 1..4, and anything else gives -1.
     */
    private static final int mapScreen(final int index) {
        switch (index) {
            case 0: {
                return 1;
            }
            case 1: {
                return 2;
            }
            case 2: {
                return 3;
            }
            case 3: {
                return 4;
            }
            default: {
                return -1;
            }
        }
    }
    
    /**
     * Header height is the bold font height plus 3 px, or image 23's height on screen 0. Screens
     * 16 and 17 add half of tile 3's frame size plus an arrow band. The content bottom sits above
     * image 13's height plus 3 px, less one arrow band.
     */
    private static final void layoutMetrics() {
        GameController.arrowSpace = GameLoop.getTileFrames(0) + 3;
        GameController.headerHeight = 2 + GameLoop.boldFontHeight + 1;
        if (GameController.currentScreen == 0) {
            GameController.headerHeight = Resources.getHeight(23);
        }
        if (GameController.currentScreen == 16 || GameController.currentScreen == 17) {
            GameController.headerHeight += (GameLoop.getTileFrames(3) >> 1) + GameController.arrowSpace;
        }
        GameController.contentTop = GameController.headerHeight + GameController.arrowSpace;
        final int bottom = GameLoop.screenHeight - Resources.getHeight(13) - 2 - 1;
        GameController.softKeyTop = bottom;
        GameController.footerTop = bottom;
        GameController.scrollAnchor = (GameController.contentBottom = bottom - GameController.arrowSpace);
        GameController.textWidth = GameLoop.screenWidth - 8;
    }
    
    /**
     * Pair slot 1 gets the app name and version. List slot 19 gets strings 6 and 7, in reverse
     * order when GameLoop.swapSoftKeys is set.
     */
    private static final void loadMenuLabels() {
        Resources.putPair(1, GameController.manifestInfo[0], GameController.manifestInfo[2]);
        final boolean swap;
        final String first = (swap = GameLoop.swapSoftKeys) ? Resources.getString(7) : Resources.getString(6);
        final String second = swap ? Resources.getString(6) : Resources.getString(7);
        Resources.putStrings(19, new String[] { first, second });
        GameMain.showLicense();
    }
    
    /**
     * Removes from table 15 the first row whose label id equals id, by copying the other rows into
     * a shorter array. Nothing changes when no row matches.
     */
    private static final void removeItem(final int unused, final int id) {
        final byte[][] items;
        final int length = (items = GameController.itemTables[15]).length;
        int found = -1;
        for (int i = 0; i < length; ++i) {
            if (firstByte(items[i]) == id) {
                found = i;
                break;
            }
        }
        if (found >= 0) {
            final byte[][] kept = new byte[length - 1][];
            int n = 0;
            for (int i = 0; i < length; ++i) {
                if (i != found) {
                    kept[n++] = items[i];
                }
            }
            GameController.itemTables[15] = kept;
        }
    }
    
    /**
     * Plays track 6 and sets needsRefresh. openPage checks that flag before playing the track
     * again for the main menu, and stopAnimator clears it.
     */
    private static void showPanel(final boolean unused) {
        animatorStep(6, true, true);
        GameController.needsRefresh = true;
    }
    
    /**
     * Volume is reapplied from settings[0] first. A negative track only sets the volume.
     */
    private static void animatorStep(final int track, final boolean first, final boolean second) {
        if (GameController.animator != null) {
            GameController.animator.setVolume(GameController.settings[0], GameController.settings[0]);
            if (track >= 0) {
                GameController.animator.play(track, first, second);
            }
        }
    }
    
    /**
     * Any exception from the player is ignored, and needsRefresh is cleared either way.
     */
    public static final void stopAnimator() {
        try {
            if (GameController.animator != null) {
                GameController.animator.stop();
            }
        }
        catch (Exception e1) {}
        GameController.needsRefresh = false;
    }
    
    /**
     * Records the results of a finished game. The unlocked start levels are copied into settings,
     * and needsSave is set for the countdown in update(). A zero value does not count as a record.
     * With no record the game returns to screen 10, otherwise to name entry on screen 32.
     */
    public static final void recordResults(final int scoreTable, final int score, final byte[] unused1, final int floorTable, final int floor, final byte[] unused2, final int comboTable, final int combo, final byte[] unused3) {
        GameController.settings[9] = ScrollingTrack.maxStartLevel[0];
        GameController.settings[10] = ScrollingTrack.maxStartLevel[1];
        GameController.needsSave = true;
        GameController.scoreRecord = trySlot(scoreTable, score, null);
        GameController.floorRecord = trySlot(floorTable, floor, null);
        GameController.comboRecord = trySlot(comboTable, combo, null);
        if (score == 0) {
            GameController.scoreRecord = false;
        }
        if (floor == 0) {
            GameController.floorRecord = false;
        }
        if (combo == 0) {
            GameController.comboRecord = false;
        }
        if (!GameController.scoreRecord && !GameController.floorRecord && !GameController.comboRecord) {
            setReturnState(10);
            return;
        }
        setReturnState(32);
    }
    
    /**
     * Looks up the rank for one category and stores it. On a hit it also remembers the table and
     * value for saveScore. The rank is -1 when the value does not place.
     */
    private static final boolean trySlot(final int table, final int value, final byte[] unused) {
        final boolean found = findSlot(table, value) >= 0;
        switch (table) {
            case 0:
            case 3: {
                GameController.scoreRank = findSlot(table, value);
                if (found) {
                    GameController.lastScoreTable = table;
                    GameController.lastScore = value;
                }
                break;
            }
            case 1:
            case 4: {
                GameController.floorRank = findSlot(table, value);
                if (found) {
                    GameController.lastFloorTable = table;
                    GameController.lastFloor = value;
                }
                break;
            }
            case 2:
            case 5: {
                GameController.comboRank = findSlot(table, value);
                if (found) {
                    GameController.lastComboTable = table;
                    GameController.lastCombo = value;
                }
                break;
            }
            default:
                break;
        }
        return found;
    }
    
    /**
     * Returns the first slot whose stored value is 0 (empty) or not above value, so ties go ahead
     * of older entries. Example: [500, 300, 0, 0, 0] gives slot 1 for 300 and slot 2 for 100; a
     * full [500, 400, 300, 200, 100] gives -1 for 50.
     */
    private static int findSlot(final int kind, final int value) {
        int slot = -1;
        for (int i = 0; i < 5; ++i) {
            final int stored;
            if ((stored = GameController.highScoreValues[kind][i]) == 0 || stored <= value) {
                slot = i;
                break;
            }
        }
        return slot;
    }
    
    /**
     * kind picks the remembered table and value, and the slot is looked up again against the
     * current table.
     */
    private static final int saveScore(final int kind, final String name) {
        int table = 0;
        int value = 0;
        int slot = 0;
        switch (kind) {
            case 0:
            case 3: {
                table = GameController.lastScoreTable;
                value = GameController.lastScore;
                slot = findSlot(table, value);
                break;
            }
            case 1:
            case 4: {
                table = GameController.lastFloorTable;
                value = GameController.lastFloor;
                slot = findSlot(table, value);
                break;
            }
            case 2:
            case 5: {
                table = GameController.lastComboTable;
                value = GameController.lastCombo;
                slot = findSlot(table, value);
                break;
            }
            default:
                break;
        }
        final int[] values = GameController.highScoreValues[table];
        final String[] names = GameController.highScoreNames[table];
        if (slot >= 0) {
            // Entries from slot down to index 3 move down one place, and the fifth entry is
            // dropped. Example for slot 1: 3 moves to 4, 2 to 3 and 1 to 2, then the new value
            // goes in at 1.
            for (int i = 3; i >= slot; --i) {
                values[i + 1] = values[i];
                names[i + 1] = names[i];
            }
            values[slot] = value;
            // A name of only spaces is stored as string 161.
            if (!isNameEmpty()) {
                names[slot] = name;
            }
            else {
                names[slot] = Resources.getString(161);
            }
            // Writes all 30 entries in the loadScores layout (three chars, then an int), with
            // three spaces for a missing name, and commits record 1. An exception stops before the
            // record is stored but still returns the slot and closes the stream.
            final ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            final DataOutputStream dataOut = new DataOutputStream(bytesOut);
            final byte[] pad = new byte[3];
            for (int i = 0; i < 3; ++i) {
                pad[i] = 32;
            }
            try {
                for (int i = 0; i < 6; ++i) {
                    for (int j = 0; j < 5; ++j) {
                        final String entry;
                        if ((entry = GameController.highScoreNames[i][j]) == null) {
                            for (int c = 0; c < 3; ++c) {
                                dataOut.writeChar(32);
                            }
                        }
                        else {
                            final int len = entry.length();
                            for (int c = 0; c < len; ++c) {
                                dataOut.writeChar(entry.charAt(c));
                            }
                            for (int c = len; c < 3; ++c) {
                                dataOut.writeChar(32);
                            }
                        }
                        dataOut.writeInt(GameController.highScoreValues[i][j]);
                    }
                }
                dataOut.close();
                Resources.putBytes(1, bytesOut.toByteArray());
                Resources.commit(1);
            }
            catch (Exception e1) {
                return slot;
            }
            finally {
                Resources.closeStream(dataOut);
            }
        }
        return slot;
    }
    
    /**
     * Fills the five display rows for drawLabels. A positive value gives its name, shortened by
     * cacheLabel to the width left beside the value, together with the number. Other rows get the
     * string 162 placeholder and no value. Null input changes nothing and returns false.
     */
    private static final boolean fillHighScores(final String[] labelsIn, final int[] valuesIn) {
        if (labelsIn == null || valuesIn == null) {
            return false;
        }
        if (GameController.labels == null) {
            GameController.labels = new String[5];
            GameController.valueTexts = new String[5];
        }
        final int length = valuesIn.length;
        for (int i = 0; i < 5; ++i) {
            if (i < length && valuesIn[i] > 0) {
                final String valueText;
                final int valueW = Resources.measureWidth(valueText = String.valueOf(valuesIn[i]), GameLoop.titleFont);
                Resources.cacheLabel(formatName(labelsIn[i], true), i, GameController.textWidth - valueW - 8, GameLoop.titleFont);
                GameController.labels[i] = Resources.getLabel(i);
                GameController.valueTexts[i] = valueText;
            }
            else {
                GameController.labels[i] = Resources.getString(162);
                GameController.valueTexts[i] = null;
            }
        }
        return true;
    }
    
    /**
     * kind 2 pages draw the rows buildPage made; other pages use their table directly.
     */
    private static final byte[][] getItems(final int screen) {
        if (GameController.screenDefs[screen][1] != 2) {
            return GameController.itemTables[screen];
        }
        return GameController.subMenuItems;
    }
    
    /**
     * Only kind 1 pages hide disabled rows. Other kinds show them in the disabled colour.
     */
    private static boolean isVisibleItem(final int screen, final byte[][] items, final int index) {
        final int visible = (items[index][3] != 0) ? 1 : 0;
        if (GameController.screenDefs[screen][1] == 1 && visible == 0) {
            return false;
        }
        return true;
    }
    
    /**
     * Rows are spaced by the font height plus 2 px, as itemHeight assumes for scrolling. Rows at y
     * 0 or above are not drawn but still advance y, and drawing stops once y passes listBottom.
     */
    private static final void drawItems(final Graphics graphics, final int screen, final byte[][] items, final int count, final int startY) {
        final int centerX = GameLoop.screenWidth >> 1;
        int y = startY;
        final byte kind = GameController.screenDefs[screen][1];
        final Font font = (kind != 2) ? GameLoop.titleFont : GameController.menuFont;
        final int height = font.getHeight();
        final int[] scrollState = GameController.scrollStates[1];
        for (int i = 0; i < count; ++i) {
            if (kind != 1 || isVisibleItem(screen, items, i)) {
                final byte[] item = items[i];
                final int enabled = (items[i][3] != 0) ? 1 : 0;
                if (isVisibleItem(screen, items, i)) {
                    final int id;
                    if (y > 0 && (id = firstByte(item)) != -1) {
                        // The selected row is highlighted, except on kind 2 and 5 pages. A
                        // disabled row uses its own colour whether or not it is selected.
                        final int baseColor = (i == GameController.cursor && kind != 2 && kind != 5) ? -22528 : -1;
                        final int color = (enabled != 0) ? baseColor : -13883095;
                        if (kind != 2) {
                            // A selected label that is too wide scrolls with the item marquee.
                            // Other labels use the cached, shortened text, centred.
                            if (i == GameController.cursor && scrollState[0] != 0) {
                                final int x = GameLoop.screenWidth - nextChar(scrollState);
                                drawText(graphics, font, GameMain.colorFor(color, id), Resources.getString(id), x, y, Graphics.TOP | Graphics.LEFT);
                            }
                            else {
                                final int x = centerX - (Resources.measureWidth(Resources.getLabel(i), font) >> 1);
                                drawText(graphics, font, GameMain.colorFor(color, id), Resources.getLabel(i), x, y, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        else {
                            GameMain.drawText(graphics, GameController.menuFont, color, Resources.getItemName(id), centerX, y, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                    y += height;
                    y += 2;
                }
                if (y > GameController.listBottom) {
                    break;
                }
            }
        }
        // Screens 16 and 17 draw the frame of tile 3 chosen by the cursor just above the list's
        // top edge, with the clip widened to the full screen.
        if (GameController.currentScreen == 16 || GameController.currentScreen == 17) {
            final int frame = GameController.cursor;
            GameLoop.pushClip();
            int clipY;
            if (startY < graphics.getClipY()) {
                clipY = graphics.getClipY();
            }
            else {
                clipY = startY;
            }
            graphics.setClip(0, 0, GameLoop.getScreenWidth(), GameLoop.getScreenHeight());
            GameLoop.drawTileClipped(3, GameLoop.getScreenWidth() - GameLoop.getTileHeight(3) >> 1, clipY - GameController.arrowSpace - GameLoop.getTileFrames(3), frame);
            GameLoop.popClip();
        }
    }
    
    /**
     * Puts the selected row at the top: the offset is -index * factor, clamped to [-maxScroll, 0].
     * Example: factor 18, cursor 5 and maxScroll 54 give -90, clamped to -54.
     */
    private static final void clampScroll(final int factor) {
        if (GameController.screenDefs[GameController.currentScreen][1] == 1) {
            GameController.scrollOffset = -GameController.visibleCount * factor;
        }
        else {
            GameController.scrollOffset = -GameController.cursor * factor;
        }
        if (GameController.scrollOffset < -GameController.maxScroll) {
            GameController.scrollOffset = -GameController.maxScroll;
        }
        if (GameController.scrollOffset > 0) {
            GameController.scrollOffset = 0;
        }
    }
    
    /**
     * Computes the list window and the scroll. If all rows fit, the list is centred and no arrows
     * show. Otherwise the window is trimmed to whole rows, the offset chosen and scrollPos moved
     * toward it, eased when animate is set. recenter first puts the selection at the top.
     */
    private static final void layoutScroll(final int screen, final boolean animate, final boolean recenter) {
        GameController.canScrollUp = false;
        GameController.canScrollDown = false;
        final byte kind = GameController.screenDefs[screen][1];
        final byte[][] items;
        if ((items = getItems(screen)) == null) {
            return;
        }
        int length = items.length;
        if (screen == -1) {
            length = 5 * GameController.subMenuItems.length;
        }
        final int available = GameController.contentBottom - (contentHeight() + GameController.arrowSpace) - 4;
        int contentSize;
        final byte[][] sized;
        if ((sized = getItems(screen)) != null && sized.length > 0) {
            // kind 1 counts only enabled rows, matching what drawItems shows.
            if (GameController.screenDefs[screen][1] != 1) {
                contentSize = (screen == -1) ? itemHeight(sized[0]) * (5 + GameController.subMenuItems.length) : itemHeight(sized[0]) * sized.length;
            }
            else {
                final int unitH = itemHeight(sized[0]);
                int visibleTotal = 0;
                for (int k = 0; k < sized.length; ++k) {
                    if (sized[k][3] != 0) {
                        visibleTotal += unitH;
                    }
                }
                contentSize = visibleTotal;
            }
        }
        else {
            contentSize = GameLoop.titleFontHeight;
        }
        int total = contentSize;
        final int unit = itemHeight(items[0]);
        // The start-level pickers show only the unlocked levels, maxStartLevel + 1 rows.
        if (screen == 27) {
            total = (ScrollingTrack.maxStartLevel[0] + 1) * unit;
        }
        else if (screen == 28) {
            total = (ScrollingTrack.maxStartLevel[1] + 1) * unit;
        }
        GameController.listTop = contentHeight() + GameController.arrowSpace + 2;
        GameController.listHeight = GameController.contentBottom - 2 - GameController.listTop;
        if (available >= total) {
            // The positive offset is half the spare space: 100 px available and 60 px of rows give
            // 20 px.
            GameController.scrollPos = (GameController.scrollOffset = available - total >> 1) << 10;
            GameController.maxScroll = total - GameController.listHeight;
        }
        else {
            final int rowH = itemHeight(items[0]);
            final int fullHeight = GameController.listHeight;
            final int pageCount;
            // Example: a 100 px window with 18 px rows holds 5 rows (90 px), and the other 10 px
            // are split 5 above and 5 below.
            GameController.listHeight = (pageCount = fullHeight / rowH) * rowH;
            GameController.listTop += (fullHeight - GameController.listHeight) / 2;
            GameController.maxScroll = total - GameController.listHeight;
            if (kind != 2 && kind != 5) {
                if (recenter) {
                    clampScroll(rowH);
                }
                int selected;
                if (kind == 1) {
                    selected = GameController.visibleCount;
                }
                else {
                    selected = GameController.cursor;
                }
                // The window moves one row when the selection reaches an edge. With five rows
                // visible and offset 0, selecting row 4 (pageEnd - 1) moves the offset to 18 px,
                // so one row stays visible past the selection. With two or fewer rows visible, it
                // moves only once the selection leaves the window.
                int newOffset = -GameController.scrollOffset;
                final int pageStart = newOffset / rowH;
                final int pageEnd = pageStart + pageCount;
                if (pageCount > 2) {
                    if (selected <= pageStart) {
                        newOffset -= rowH;
                    }
                    if (selected >= pageEnd - 1) {
                        newOffset += rowH;
                    }
                }
                else {
                    if (selected < pageStart) {
                        newOffset -= rowH;
                    }
                    if (selected > pageEnd - 1) {
                        newOffset += rowH;
                    }
                }
                if (newOffset > GameController.maxScroll) {
                    newOffset = GameController.maxScroll;
                }
                if (newOffset < 0) {
                    newOffset = 0;
                }
                GameController.scrollOffset = -newOffset;
            }
            else {
                // On text pages the cursor is the top row. It is kept to at most length -
                // pageCount, so the last page stays full.
                if (GameController.cursor > length - pageCount) {
                    GameController.cursor = length - pageCount;
                }
                clampScroll(rowH);
            }
            if (animate) {
                final int delta;
                // Eases a quarter of the remaining distance per call and snaps once within 3
                // fixed-point units. From 0 toward -18432 (18 px) it goes -4608, then -8064, then
                // -10656.
                if ((delta = (GameController.scrollOffset << 10) - GameController.scrollPos) >= -3 && delta <= 3) {
                    GameController.scrollPos += delta;
                }
                else {
                    GameController.scrollPos += delta / 4;
                }
            }
            else {
                GameController.scrollPos = GameController.scrollOffset << 10;
            }
            GameController.canScrollUp = (GameController.scrollOffset < 0);
            // The up arrow is hidden when every row above the cursor is disabled.
            if (GameController.cursor > 0) {
                int allHidden = 1;
                for (int k = 0; k < GameController.cursor; ++k) {
                    allHidden = ((allHidden != 0 && items[k][3] == 0) ? 1 : 0);
                }
                if (allHidden != 0) {
                    GameController.canScrollUp = false;
                }
            }
            GameController.canScrollDown = (GameController.scrollOffset > -GameController.maxScroll);
        }
        GameController.listBottom = GameController.listTop + GameController.listHeight;
    }
    
    /**
     * Draws the level pickers on screens 27 and 28: one row per unlocked level, showing frame i of
     * tile 6 or 8, with marker image 28 to the left of the selected row.
     */
    private static final void drawSpecial(final Graphics graphics, final int screen, final byte[][] items, final int count, final int startY) {
        if (screen == 27 || screen == 28) {
            int rows = count;
            int imageId;
            if (screen == 27) {
                imageId = 6;
                rows = ScrollingTrack.maxStartLevel[0] + 1;
            }
            else if (screen == 28) {
                imageId = 8;
                rows = ScrollingTrack.maxStartLevel[1] + 1;
            }
            else {
                final byte idx = items[0][-1];
                imageId = GameController.spriteIds[GameController.spriteMap[idx][0]];
            }
            int y = startY;
            final int itemH = itemHeight(items[0]);
            final int iconW = Resources.getWidth(28);
            final int imageW = GameLoop.getTileHeight(imageId);
            final int iconH = Resources.getHeight(28);
            final int imageH = GameLoop.getTileFrames(imageId);
            int yOffset = 0;
            if (imageH < itemH) {
                yOffset = itemH - imageH >> 1;
            }
            // x centres the marker and tile together, but never lets x drop below the tile width
            // plus 8.
            int x = GameLoop.screenWidth - (imageW + 8 + iconW) >> 1;
            final int minX = imageW + 8;
            if (x < minX) {
                x = minX;
            }
            for (int i = 0; i < rows; ++i) {
                if (y > 0) {
                    if (screen != 27 && screen != 28) {
                        final byte[] item;
                        final byte key;
                        if ((key = (item = items[i])[-1]) >= 0) {
                            final int rowY = y + yOffset;
                            final int rowX = x + iconW + 8;
                            GameLoop.drawTileClipped(GameController.spriteIds[GameController.spriteMap[key][0]], rowX, rowY, GameController.spriteMap[key][1]);
                        }
                    }
                    else {
                        GameLoop.drawTileClipped(imageId, x + iconW + 8, y + yOffset, i);
                    }
                    if (i == GameController.cursor) {
                        GameLoop.drawTile(28, x, y + yOffset + (imageH - iconH >> 1) + 2, 0);
                    }
                }
                // Drawing stops after the first row that starts below the clip.
                if (y > graphics.getClipY() + graphics.getClipHeight()) {
                    return;
                }
                y += itemH;
            }
        }
    }
    
    /**
     * Screen 6's list: item names centred in the menu font, stopping once a row starts below the
     * clip.
     */
    private static final void drawList(final Graphics graphics, final byte[][] items, final int count, final int startY) {
        final int centerX = GameLoop.screenWidth >> 1;
        final int rows = count;
        int y = startY;
        final int itemH = itemHeight(items[0]);
        for (int i = 0; i < rows; ++i) {
            final byte[] item;
            final int id;
            if (y > 0 && (id = firstByte(item = items[i])) != -1) {
                GameMain.drawText(graphics, GameController.menuFont, -1, Resources.getItemName(id), centerX, y, Graphics.TOP | Graphics.HCENTER);
            }
            if (y > graphics.getClipY() + graphics.getClipHeight()) {
                break;
            }
            y += itemH;
        }
    }
    
    /**
     * Returns the marquee position in pixels, before moving it. Once the start delay in [4] has
     * run out, each call adds 1.5 px (1536 in fixed point) times the direction. The direction
     * flips at either bound, so the text slides back and forth.
     */
    private static final int nextChar(final int[] state) {
        final int value;
        final int result = (value = state[1]) >> 10;
        if (--state[4] < 0) {
            final int lo = state[2];
            final int hi = state[3];
            final int next = value + 1536 * state[5];
            state[1] = next;
            if (next >= lo || next < hi) {
                state[5] = -state[5];
            }
        }
        return result;
    }
    
    /**
     * Draws five score rows. A placeholder (compared by reference with string 162) is centred;
     * other rows get the name at the left and the value at the right.
     */
    private static final void drawLabels(final Graphics graphics, final int startY) {
        int y = startY;
        final Font font = GameLoop.titleFont;
        final String none = Resources.getString(162);
        for (int i = 0; i < 5; ++i) {
            final String label;
            if ((label = GameController.labels[i]) == none) {
                drawText(graphics, font, -1, label, GameLoop.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
            }
            else {
                drawText(graphics, font, -1, label, 8, y, Graphics.TOP | Graphics.LEFT);
                drawText(graphics, font, -1, GameController.valueTexts[i], GameLoop.screenWidth - 4 - 10, y, Graphics.TOP | Graphics.RIGHT);
            }
            y += GameLoop.titleFontHeight;
            y += 2;
        }
    }

    /**
     * Draws a shadow one pixel down and right in a fixed colour, then the text in color. The font
     * and colour stay set on graphics afterward.
     */
    public static final void drawText(final Graphics graphics, final Font font, final int color, final String text, final int x, final int y, final int anchor) {
        graphics.setFont(font);
        graphics.setColor(-16169597);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }
    
    /**
     * Row label id masked to 0..255, or -1 for a byte of -1.
     */
    private static final int firstByte(final byte[] item) {
        final byte b;
        if ((b = item[0]) != -1) {
            return b & 0xFF;
        }
        return -1;
    }

    /**
     * Indices 0 to 2 as in manifestInfo; larger ones give null.
     */
    public static String getManifestInfo(final int index) {
        if (index < 3) {
            return GameController.manifestInfo[index];
        }
        return null;
    }

    public static final int getCurrentScreen() {
        return GameController.currentScreen;
    }
    
    /**
     * One row height for every item: the title font height plus 2 px.
     */
    private static int itemHeight(final byte[] item) {
        return GameLoop.titleFontHeight + 2;
    }
    
    /**
     * Caches each label shortened to textWidth and records its full width for the marquee.
     * itemWidths has 24 entries, so a page measured here can hold at most 24 rows.
     */
    private static final void measureItems(final int screen) {
        final byte[][] items;
        final int count = (items = GameController.itemTables[screen]).length;
        for (int i = 0; i < count; ++i) {
            final byte[] item = items[i];
            final String label;
            Resources.cacheLabel(label = Resources.getString(firstByte(item)), i, GameController.textWidth, GameLoop.titleFont);
            final int width = 0 + Resources.measureWidth(label, GameLoop.titleFont);
            GameController.itemWidths[i] = width;
        }
    }
    
    /**
     * Switches mode. 2 starts play: timers are advanced, the onExit guard reset, levels 0 to 2 get
     * music tracks 7 to 9, and the soft keys are enabled. 1 stops play when coming from gameplay.
     * 0 clears the soft keys. softKeysHidden is set for modes 0 and 2.
     */
    private static final void setState(final int newState) {
        GameLoop.clearKeys();
        if (newState == 2) {
            GameMain.advanceTimers(System.currentTimeMillis());
            GameController.transitionDone = false;
            stopAnimator();
            if (Config.level == 0) {
                animatorStep(7, false, true);
            }
            if (Config.level == 1) {
                animatorStep(8, false, true);
            }
            if (Config.level == 2) {
                animatorStep(9, false, true);
            }
            GameController.leftEnabled = true;
            GameController.rightEnabled = true;
            GameMain.setRunning(true);
        }
        else if (newState == 1) {
            if (GameController.mode == 2) {
                stopAnimator();
                GameMain.setRunning(false);
            }
        }
        else if (newState == 0) {
            GameLoop.setSoftKeys(-1, -1);
        }
        GameLoop.softKeysHidden = (newState == 2 || newState == 0);
        GameController.mode = newState;
    }
    
    /**
     * Starts the 7-tick countdown that update() runs before leaving gameplay for target.
     */
    private static void setReturnState(final int target) {
        GameController.returnScreen = target;
        GameController.autoReturnTimer = 7;
    }
    
    /**
     * Opens a menu page. It first records return information using the old currentScreen, then
     * fills per-page strings and the cursor to restore. It re-evaluates each row's enabled flag
     * from its rule byte, switches to mode 1, builds wrapped rows for kind 2, and finally sets
     * currentScreen and lays out the page. keepPos sets the new page's back link to the caller.
     */
    public static final void openPage(final int screen, final boolean keepPos) {
        GameLoop.clearKeys();
        GameController.iconIndex = -1;
        GameController.iconOffset = 0;
        GameController.iconRight = false;
        if (keepPos) {
            if (GameController.screenDefs[GameController.currentScreen][1] != 2) {
                GameController.lastCursor[GameController.currentScreen] = (byte)GameController.cursor;
            }
            if (screen != GameController.currentScreen) {
                GameController.savedPositions[screen] = (byte)GameController.currentScreen;
            }
        }
        else {
            // Without keepPos, the old page's cursor is kept only when the page reopens itself, as
            // refresh does. Kind 4 pages start at row 0 the next time.
            byte saved = (byte)((GameController.currentScreen != screen) ? 0 : GameController.cursor);
            if (GameController.screenDefs[GameController.currentScreen][1] == 4) {
                saved = 0;
            }
            GameController.lastCursor[GameController.currentScreen] = saved;
        }
        if (screen == 19) {
            Resources.putString(6, KeyTable.keyName(KeyTable.keyMasks[0]));
            Resources.putString(7, KeyTable.keyName(KeyTable.keyMasks[1]));
            Resources.putString(8, KeyTable.keyName(KeyTable.keyMasks[2]));
            Resources.putString(9, KeyTable.keyName(KeyTable.keyMasks[3]));
            Resources.putString(10, KeyTable.keyName(KeyTable.keyMasks[4]));
        }
        // Leaving screen 24 sends the main menu's cursor back to row 0.
        if (GameController.currentScreen == 24) {
            GameController.lastCursor[0] = 0;
        }
        final boolean changed = screen != GameController.currentScreen || GameController.mode != 1;
        final int previous = GameController.currentScreen;
        final int target = screen;
        // The language list opens on the active language, unless that is 5 or the language came
        // from the device.
        if (GameController.deviceLanguage == null && target == 29 && Resources.selectedIndex != 5) {
            GameController.lastCursor[29] = (byte)Resources.selectedIndex;
        }
        if (target == 0) {
            Resources.putString(15, Resources.getString(104));
            Resources.putString(23, Resources.getString(-1));
        }
        // Pages 18 and 9 open at row 0. The pickers below open on the current value: start level,
        // binding, game mode or level.
        if (target == 18) {
            GameController.lastCursor[18] = 0;
        }
        if (target == 9) {
            GameController.lastCursor[9] = 0;
        }
        if (target == 27) {
            GameController.lastCursor[27] = (byte)ScrollingTrack.startLevel;
        }
        if (target == 28) {
            GameController.lastCursor[28] = (byte)ScrollingTrack.startLevel;
        }
        if (target == 20) {
            GameController.lastCursor[20] = (byte)GameController.bindingIndex;
        }
        if (target == 11) {
            GameController.lastCursor[11] = (byte)GameMain.mode;
        }
        if (target == 17) {
            GameController.lastCursor[17] = (byte)Config.level;
        }
        if (target == 16) {
            GameController.lastCursor[16] = (byte)Config.level;
        }
        final byte kind = GameController.screenDefs[target][1];
        // Leaving page 15 for the page it was opened from saves the settings.
        if (previous == 15 && target == GameController.savedPositions[15]) {
            saveSettings();
        }
        if (target == 15) {
            String label;
            if (GameController.settings[0] == 0) {
                label = Resources.getString(99);
            }
            else {
                label = Resources.getString(98);
            }
            Resources.putString(4, label);
        }
        if (target == 15) {
            updateAutoJumpLabel();
        }
        // kind 3: the name is rebuilt from settings 19 to 21, with a 0 read as a space. If that is
        // blank, the last name seen this session is used; otherwise the name becomes lastName.
        if (kind == 3) {
            clearEdit();
            GameController.inputMode = 0;
            final int len = 3;
            final StringBuffer buffer;
            (buffer = new StringBuffer(len)).setLength(len);
            for (int end = len + 19, i = 19; i < end; ++i) {
                if (GameController.settings[i] != 0) {
                    buffer.setCharAt(i - 19, (char)GameController.settings[i]);
                }
                else {
                    buffer.setCharAt(i - 19, ' ');
                }
            }
            GameController.nameBuffer = buffer;
            if (isNameEmpty() && GameController.lastName != null) {
                GameController.nameBuffer = padName(GameController.lastName, -1, 3);
            }
            else {
                GameController.lastName = GameController.nameBuffer.toString();
            }
        }
        final byte[][] items;
        // Rule byte [4]: 2 and 9 enable a row only when page 15's back link is 0, 3 only when that
        // table's best value is non-zero, and 4 never. Other codes are decided by
        // GameMain.isFeatureEnabled.
        for (int count = (items = GameController.itemTables[target]).length, j = 0; j < count; ++j) {
            final byte[] item = items[j];
            final byte code = item[4];
            final int idx = item[2] & 0xFF;
            boolean enabled;
            switch (code) {
                case 2: {
                    enabled = (GameController.savedPositions[15] == 0);
                    break;
                }
                case 3: {
                    enabled = (GameController.highScoreValues[idx][0] != 0);
                    break;
                }
                case 4: {
                    enabled = false;
                    break;
                }
                case 9: {
                    enabled = (GameController.savedPositions[15] == 0);
                    break;
                }
                default: {
                    enabled = GameMain.isFeatureEnabled(code);
                    break;
                }
            }
            item[3] = (byte)(enabled ? 1 : 0);
        }
        GameMain.showMenu(target);
        if (GameController.mode != 1) {
            setState(1);
        }
        // firstScreen is set for the main menu, which plays the panel sound at the end unless
        // needsRefresh is already set.
        final int firstScreen = (screen == 0) ? 1 : 0;
        GameController.subMenuItems = null;
        Resources.setRowCount(0);
        // Wrapped text pages are built now, with rows textWidth - 30 wide. Screens 1 and 6 show
        // message 137 while building.
        if (GameController.screenDefs[screen][1] == 2) {
            final boolean showBusy = screen == 1 || screen == 6;
            final int rowWidth = GameController.textWidth - 30;
            buildPage(screen, GameLoop.titleFont, rowWidth, showBusy);
        }
        // currentScreen changes only here, after every use of the old value. layoutMetrics reads
        // it, so this assignment comes first.
        GameController.currentScreen = screen;
        layoutMetrics();
        measureItems(screen);
        // changed is true for a new page or a mode change. It is passed as wrap, so the cursor
        // search may bounce off the list ends.
        moveSelection(screen, GameController.lastCursor[screen], 0, changed);
        layoutScroll(screen, false, false);
        if (screen == 32) {
            final byte[] defs = GameController.screenDefs[screen];
            if (!isBlank(GameController.nameBuffer.toString())) {
                GameLoop.setSoftKeys(defs[2], defs[3]);
            }
            else {
                GameLoop.setSoftKeys(-1, defs[3]);
            }
        }
        final int titleId;
        // A title wider than textWidth gets the title marquee.
        if ((titleId = getFirstId(screen)) != -1) {
            final int titleW = Resources.measureId(titleId, GameLoop.boldFont);
            setupIcon(GameController.scrollStates[0], titleW, 2);
        }
        else {
            GameController.scrollStates[0][0] = 0;
        }
        if (firstScreen != 0 && !GameController.needsRefresh) {
            showPanel(true);
        }
    }
    
    public static final void clearIcon(final int unused) {
        setIcon(-1, false);
    }
    
    public static final void setIcon(final int index, final boolean right) {
        GameController.iconIndex = index;
        GameController.iconRight = right;
    }
    
    /**
     * Writes the whole settings array to record 0 and commits it, then clears needsSave.
     */
    private static void saveSettings() {
        Resources.putInts(0, GameController.settings);
        Resources.commit(0);
        GameController.needsSave = false;
    }
    
    /**
     * Moves the cursor to targetCursor, stepping in dir past disabled rows, then updates the soft
     * keys, the item marquee and the name-entry state. wrap marks a fresh page: kind 1's visible
     * count is recounted and a search that runs off an end bounces. Without wrap, a failed search
     * keeps the old cursor.
     */
    private static final void moveSelection(final int screen, int targetCursor, int dir, final boolean wrap) {
        byte[][] items = GameController.itemTables[screen];
        int fallback = -1;
        final byte kind = GameController.screenDefs[screen][1];
        if (!wrap) {
            fallback = GameController.cursor;
        }
        else if (kind == 1) {
            GameController.visibleCount = 0;
            for (int i = 0; i < targetCursor; ++i) {
                if (isVisibleItem(screen, items, i)) {
                    ++GameController.visibleCount;
                }
            }
        }
        if (kind == 2) {
            items = GameController.subMenuItems;
        }
        int length = items.length;
        if (screen == 27) {
            length = ScrollingTrack.maxStartLevel[0] + 1;
        }
        else if (screen == 28) {
            length = ScrollingTrack.maxStartLevel[1] + 1;
        }
        final int outOfRange;
        // Lists (kinds other than 2, 5 and 3) wrap around: up from row 0 gives the last row, and
        // down from the last row gives 0. The other kinds clamp to the ends.
        if ((outOfRange = ((kind != 2 && kind != 5 && kind != 3 && (targetCursor < 0 || targetCursor >= length)) ? 1 : 0)) != 0) {
            if (targetCursor < 0) {
                targetCursor = length - 1;
            }
            if (targetCursor >= length) {
                targetCursor = 0;
            }
        }
        else {
            if (targetCursor < 0) {
                targetCursor = 0;
            }
            if (targetCursor >= length) {
                targetCursor = length - 1;
            }
        }
        // kind 1 also steps visibleCount in dir, with the same wraparound over the enabled rows.
        if (kind == 1) {
            int visibleTotal = 0;
            for (int i = 0; i < items.length; ++i) {
                if (isVisibleItem(screen, items, i)) {
                    ++visibleTotal;
                }
            }
            int next;
            if ((next = GameController.visibleCount + dir) < 0) {
                next = visibleTotal - 1;
            }
            if (next >= visibleTotal) {
                next = 0;
            }
            GameController.visibleCount = next;
        }
        // skip disabled entries
        if (kind != 2 && targetCursor >= 0) {
            // Without wrap, running off either end restores the previous cursor. With wrap, a
            // search past the last row restarts at row 0 and reverses direction.
            while (items[targetCursor][3] == 0) {
                if (dir == 0) {
                    dir = 1;
                }
                if ((targetCursor += dir) < 0) {
                    if (!wrap) {
                        targetCursor = fallback;
                        break;
                    }
                    targetCursor = 0;
                    dir = -dir;
                }
                if (targetCursor >= length) {
                    if (wrap) {
                        targetCursor = 0;
                        dir = -dir;
                        continue;
                    }
                    targetCursor = fallback;
                    break;
                }
            }
        }
        GameController.cursor = targetCursor;
        // The scroll is recomputed at once, with the selection put at the top, after a wraparound
        // jump or on a fresh page.
        if (outOfRange != 0 || wrap) {
            layoutScroll(screen, false, true);
        }
        GameController.leftEnabled = true;
        GameController.rightEnabled = true;
        // The language list has no right soft key unless it was opened from page 15.
        if (screen == 29 && GameController.savedPositions[screen] != 15) {
            GameController.rightEnabled = false;
        }
        final byte[] defs = GameController.screenDefs[screen];
        final byte softLeft = GameController.leftEnabled ? defs[2] : (byte)-1;
        final byte softRight = GameController.rightEnabled ? defs[3] : (byte)-1;
        final int curIdx = GameController.cursor;
        // On the language list, string slots 27 and 38 take the pair tied to the highlighted
        // option's argument (0 to 4).
        if (screen == 29 && GameController.itemTables[screen][curIdx][1] == 45) {
            switch (GameController.itemTables[screen][curIdx][2]) {
                case 0: {
                    Resources.setLabel(27, Resources.getString(154));
                    Resources.setLabel(38, Resources.getString(39));
                    break;
                }
                case 1: {
                    Resources.setLabel(27, Resources.getString(155));
                    Resources.setLabel(38, Resources.getString(40));
                    break;
                }
                case 2: {
                    Resources.setLabel(27, Resources.getString(157));
                    Resources.setLabel(38, Resources.getString(42));
                    break;
                }
                case 3: {
                    Resources.setLabel(27, Resources.getString(156));
                    Resources.setLabel(38, Resources.getString(41));
                    break;
                }
                case 4: {
                    Resources.setLabel(27, Resources.getString(158));
                    Resources.setLabel(38, Resources.getString(43));
                    break;
                }
                default:
                    break;
            }
        }
        GameLoop.setSoftKeys(softLeft, softRight);
        if (GameController.screenDefs[screen][1] != 2) {
            setupIcon(GameController.scrollStates[1], GameController.itemWidths[GameController.cursor], 0);
        }
        else {
            GameController.scrollStates[1][0] = 0;
        }
        // Row 0 of a name page uses the cycled mode, and any other row types digits. Each move
        // resets the caret to 0.
        if (kind == 3) {
            if (GameController.cursor == 0) {
                GameController.inputMode = GameController.modeCycle;
            }
            else {
                GameController.inputMode = 2;
            }
            Resources.setLabel(163, Resources.getString(164 + GameController.inputMode));
            clearEdit();
            GameController.cursorPos = 0;
            GameController.maxCursor = findLength(GameController.nameBuffer);
        }
    }
    
    /**
     * Starts a marquee only when value, a pixel width, exceeds textWidth. Positions are in fixed
     * point. The marquee starts at the lower bound, screenWidth - 4 - unused, so the text begins
     * at x 4 + unused. It reverses once the text's right end reaches screenWidth - 10 + unused,
     * after an initial delay of 20 calls.
     */
    private static final void setupIcon(final int[] state, final int value, final int unused) {
        state[0] = 0;
        if (value > GameController.textWidth) {
            state[0] = 1;
            state[2] = (value + 2 + 8 - unused << 10);
            state[3] = (GameLoop.screenWidth - 4 - unused << 10);
            state[4] = 20;
            state[1] = state[3];
            state[5] = 1;
        }
    }
    
    /**
     * Raises the busy overlay with message messageId, hides the soft keys and stops gameplay if it
     * is running. It then requests a repaint and sleeps 50 ms, ignoring an interrupted sleep.
     * resumeRender or resumeRenderAgain ends the overlay.
     */
    public static final void showMessage(final int messageId) {
        GameController.busy = true;
        GameController.overlayText = Resources.getString(messageId);
        GameLoop.setSoftKeys(-1, -1);
        GameLoop.softKeysHidden = true;
        GameController.busyTicks = 0;
        if (GameController.mode == 2) {
            GameMain.setRunning(false);
        }
        GameLoop.repaintCanvas();
        try {
            Thread.sleep(50L);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Ends the overlay. In gameplay it restarts the game; on a menu it reopens the page through
     * refresh.
     */
    private static final void resumeRender() {
        GameController.busy = false;
        GameLoop.clearKeys();
        GameLoop.softKeysHidden = (GameController.mode == 2);
        if (GameController.mode == 2) {
            GameMain.setRunning(true);
            return;
        }
        refresh();
    }
    
    /**
     * Same as resumeRender without the page refresh. buildPage uses it, since it runs inside
     * openPage.
     */
    public static final void resumeRenderAgain() {
        GameController.busy = false;
        GameLoop.softKeysHidden = (GameController.mode == 2);
        GameLoop.clearKeys();
        if (GameController.mode == 2) {
            GameMain.setRunning(true);
        }
    }
    
    // returns the index where the next wrapped line starts, or -1 at the end of the text
    private static final int measureEntry(int index, final String text, final Font font, final int maxW) {
        // Breaks only at characters at or below ' ', except that a break followed by '!', '?' or
        // ':' is skipped so the mark stays with the word before it. Each break is measured from
        // the start, and the last one that fits is kept; a newline or an overflow stops the scan.
        // A first word that is too wide is cut character by character. The +1 skips the break
        // character. Example with 6 px characters and 20 px: "ab cde" gives 3, then 6, then -1.
        int i = index;
        final int length = text.length();
        if (index >= length) {
            return -1;
        }
        final int start = index;
        while (true) {
            if (i < length) {
                if (text.charAt(i) > ' ') {
                    ++i;
                    continue;
                }
                final char next;
                if (i < length - 1 && ((next = text.charAt(i + 1)) == '!' || next == '?' || next == ':')) {
                    i += 2;
                    continue;
                }
            }
            final int width = Resources.measureRange(text, start, i - start, font);
            if (index == start && width > maxW) {
                do {
                    --i;
                } while (Resources.measureRange(text, start, i - start, font) > maxW);
                index = i;
                break;
            }
            if (width <= maxW) {
                index = i;
            }
            if (width > maxW || i >= length || text.charAt(i) == '\n') {
                break;
            }
            ++i;
        }
        if (index >= length) {
            return index;
        }
        return index + 1;
    }
    
    /**
     * Splits each row's text into wrapped lines, with an empty line after each row that produced
     * text. An empty piece is kept only right after a non-empty one. Each line becomes a copy of
     * row 0 whose label byte is the id from Resources.getLabelId.
     */
    private static final void buildPage(final int screen, final Font font, final int width, final boolean showBusy) {
        if (showBusy) {
            showMessage(137);
        }
        GameController.menuFont = font;
        final Vector pieces = new Vector();
        final byte[][] items;
        final int count = (items = GameController.itemTables[screen]).length;
        int pendingLen = 0;
        for (int i = 0; i < count; ++i) {
            final String text = Resources.getString(firstByte(items[i]));
            int end;
            for (int start = 0; start >= 0 && (end = measureEntry(start, text, font, width)) >= 0; start = end) {
                final String piece;
                final int pieceLen;
                if ((pieceLen = (piece = text.substring(start, end).trim()).length()) > 0 || pendingLen > 0) {
                    pieces.addElement(piece);
                }
                pendingLen = pieceLen;
            }
            if (pendingLen > 0) {
                pieces.addElement("");
                pendingLen = 0;
            }
        }
        final byte[] firstItem;
        final int itemLen = (firstItem = GameController.itemTables[screen][0]).length;
        int size;
        // Trims the list after its last non-empty line.
        for (int i = (size = pieces.size()) - 1; i >= 0; --i) {
            final String piece;
            if ((piece = (String)pieces.elementAt(i)).length() > 0) {
                size = i + 1;
                break;
            }
        }
        final byte[][] built = new byte[size][itemLen];
        Resources.setRowCount(size);
        for (int i = 0; i < size; ++i) {
            final byte[] row = built[i];
            System.arraycopy(firstItem, 0, row, 0, itemLen);
            final int id = Resources.getLabelId((String)pieces.elementAt(i));
            row[0] = (byte)id;
        }
        GameController.subMenuItems = built;
        if (showBusy) {
            resumeRenderAgain();
        }
    }
    
    /**
     * Sets the bar's full-scale value and repaints.
     */
    protected static final void setLoadTotal(final int total) {
        GameController.loadTotal = total;
        GameLoop.repaintCanvas();
    }
    
    /**
     * Once Resources has loaded more than one part and no splash is pending, splash 0 is
     * scheduled. The screen repaints when progress is a multiple of 32.
     */
    protected static final void onLoadProgress(final int progress) {
        GameController.loadProgress = progress;
        if (Resources.getLoadedParts() > mapScreen(0) && GameController.pendingAction < 0) {
            scheduleAction(0, 2000);
        }
        if ((progress & 0x1F) == 0x0) {
            GameLoop.repaintCanvas();
        }
        GameLoop.flushOutput();
    }
    
    /**
     * Public entry that advances the boot step by one.
     */
    protected static final void tick() {
        advanceStep();
    }
    
    /**
     * Reads JAD properties: name, vendor and version, then the device language, SOUNDDEFAULTOFF,
     * SOUNDNOTPRESENT, a forced screen size and SOFTKEYSWAP. Without these properties, sound
     * starts off, is marked present, and the measured screen size is kept.
     */
    public static final void loadManifest() {
        GameController.manifestInfo[0] = new StringBuffer().append(getAppProperty2("MIDlet-Name")).append("").toString();
        GameController.manifestInfo[1] = new StringBuffer().append(getAppProperty2("MIDlet-Vendor")).append("").toString();
        GameController.manifestInfo[2] = new StringBuffer().append(getAppProperty2("MIDlet-Version")).append("").toString();
        final int langIndex;
        if ((langIndex = Localization.detectLanguage()) != -1) {
            GameController.deviceLanguage = Localization.LANGUAGES[langIndex];
        }
        else {
            GameController.deviceLanguage = null;
        }
        final int screenW = GameLoop.screenWidth;
        final int screenH = GameLoop.screenHeight;
        GameController.soundOn = (getIntProperty("SOUNDDEFAULTOFF", 1) == 0);
        GameController.soundAvailable = (getIntProperty("SOUNDNOTPRESENT", 0) == 0);
        GameLoop.setScreenSize(getIntProperty("FORCEDSCREENWIDTH", screenW), getIntProperty("FORCEDSCREENHEIGHT", screenH));
        GameLoop.swapSoftKeys = (getIntProperty("SOFTKEYSWAP", 0) != 0);
    }
    
    /**
     * The MIDlet property for key, trimmed, or null when it is absent.
     */
    public static final String getAppProperty2(final String key) {
        String value;
        if ((value = ((MIDlet)Midlet.instance).getAppProperty(key)) != null) {
            value = value.trim();
        }
        return value;
    }
    
    /**
     * Accepts a decimal integer, or "Y" for 1 and "N" for 0. Any other text, or a missing key,
     * gives fallback.
     */
    private static int getIntProperty(final String key, final int fallback) {
        final String text = getAppProperty2(key);
        int result = fallback;
        if (text != null) {
            try {
                result = Integer.parseInt(text);
            }
            catch (NumberFormatException e1) {
                if (text.equals("Y")) {
                    result = 1;
                }
                else if (text.equals("N")) {
                    result = 0;
                }
            }
        }
        return result;
    }

    public static int getState() {
        return GameController.mode;
    }

    /**
     * Writes value into row 7 of screenDefs at offset.
     */
    public static void setSlotByte(final int index, final int offset, final byte value) {
        GameController.screenDefs[7][offset] = value;
    }

    public static void setHudVisible(final boolean visible) {
        GameController.hudVisible = visible;
    }

    static {
        GameController.paused = false;
        GameController.pendingAction = -1;
        GameController.currentScreen = 6;
        GameController.inputMode = 0;
        GameController.modeCycle = 0;
        // Two marquees: row 0 for the title and row 1 for the selected item.
        scrollStates = new int[2][6];
        GameController.needsRefresh = false;
        // The menu font is the title font until buildPage sets it.
        GameController.menuFont = GameLoop.titleFont;
        // Groups for digit keys 0 to 9, in order. Each group ends with its digit.
        GameController.keypadLetters = new char[][] { { '0' }, { '_', '1' }, { 'a', 'b', 'c', '2' }, { 'd', 'e', 'f', '3' }, { 'g', 'h', 'i', '4' }, { 'j', 'k', 'l', '5' }, { 'm', 'n', 'o', '6' }, { 'p', 'q', 'r', 's', '7' }, { 't', 'u', 'v', '8' }, { 'w', 'x', 'y', 'z', '9' } };
        GameController.loadTotal = 80;
        GameController.hudVisible = true;
    }
}
