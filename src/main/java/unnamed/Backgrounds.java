/*
 * onLanding extends a combo while each landing climbs two or more floors and closes it on a
 * smaller climb, and updateFeedback closes one that has had no climb for more than 28 ticks;
 * closing passes the square of the length to ScrollingTrack.addBonus, in updateFeedback only from
 * length 4. refreshText turns the length into two centred lines chosen through thresholds, which
 * paintFeedback draws blinking in the colour nextColor sweeps. While a combo runs, updateFeedback
 * also ramps Bounds.value, and reset returns all the shared static state to its start.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Tracks streaks of landings whose floor jumps ahead, turns them into bonus and feedback text,
 * and animates the text colour
 */
public final class Backgrounds {
    /**
     * Tick of the latest climb of two or more floors; the 28-tick window in updateFeedback and the
     * Bounds.value ramp both count from it.
     */
    private static long lastJumpTick;
    public static int lastFloor;
    public static boolean comboActive;
    private static int floor;
    private static int prevFloor;
    /**
     * Descending and read from the largest down, so index i pairs with primaryKeys[i] and
     * secondaryKeys[i]; 4 is the shortest combo that gets text.
     */
    public static int[] thresholds = { 200, 140, 100, 70, 50, 35, 25, 15, 7, 4 };
    private static final int[] primaryKeys = { 124, 122, 120, 118, 116, 114, 112, 110, 108, 106 };
    private static final int[] secondaryKeys = { 125, 123, 121, 119, 117, 115, 113, 111, 109, 107 };
    /**
     * Total floors climbed in the running combo; comboCount keeps a copy for paintCounter after
     * this is cleared.
     */
    public static int comboLength;
    private static int comboCount;
    public static long startMillis;
    /**
     * idle is true while no combo jump is in progress, and wasIdle keeps the idle value from just
     * before the latest jump, so a combo turns pending only on a second jump in a row.
     */
    private static boolean wasIdle = true;
    private static boolean idle = true;
    private static boolean comboPending = false;
    static boolean bonusReady = false;
    private static boolean showPending = false;
    public static int textColor = 16720675;
    private static int colorR = 0;
    private static int colorG = 255;
    private static int colorB = 145;
    private static boolean colorUp = true;
    private static int textY;
    private static int primaryX;
    private static int secondaryX;
    private static String primaryText;
    private static String secondaryText;
    private static boolean showText;
    private static boolean showCounter;
    private static int blinkTick;

    public static final void onLanding(final int floor) {
        Backgrounds.floor = floor;
        boolean comboGoesOn;
        // A climb under two floors, a drop, or the same floor while idle ends the combo; otherwise
        // it continues. Example: lastFloor 3, landing on 5 adds 2 to comboLength; landing next on
        // 6 ends it and passes 4 to addBonus.
        if (Backgrounds.floor - Backgrounds.lastFloor < 2 && (Backgrounds.floor - Backgrounds.lastFloor != 0 || Backgrounds.idle)) {
            if (Backgrounds.comboActive) {
                // A pending combo that ends on a landing still has its text shown and lifts
                // GameMain.bonus to its length if that is higher.
                if (Backgrounds.comboPending) {
                    Backgrounds.showPending = true;
                    if (GameMain.bonus < Backgrounds.comboLength) {
                        GameMain.bonus = Backgrounds.comboLength;
                    }
                }
                Backgrounds.idle = true;
                if (!Backgrounds.showPending) {
                    Backgrounds.showCounter = false;
                }
                Backgrounds.comboPending = false;
            }
            Backgrounds.comboActive = false;
            ScrollingTrack.addBonus(Backgrounds.comboLength * Backgrounds.comboLength);
            // Moves the jump tick 28 ticks earlier so the window checked in updateFeedback counts
            // as over once a tick has passed.
            Backgrounds.lastJumpTick -= 28L;
            Bounds.value = Bounds.fullValue;
            Backgrounds.lastFloor = Backgrounds.floor;
            // must run before comboLength is cleared, since it reads it
            refreshText();
            if (Backgrounds.comboLength < 4) {
                Backgrounds.showCounter = false;
            }
            Backgrounds.comboLength = 0;
            comboGoesOn = false;
        }
        else {
            if (Backgrounds.floor - Backgrounds.lastFloor >= 2) {
                Backgrounds.lastJumpTick = GameMain.tickCount;
                Backgrounds.wasIdle = Backgrounds.idle;
                Backgrounds.idle = false;
            }
            // Needs the previous jump to have left wasIdle false and this landing to be above
            // prevFloor.
            if (!Backgrounds.idle && !Backgrounds.wasIdle && Backgrounds.floor - Backgrounds.prevFloor > 0) {
                Backgrounds.comboPending = true;
                Backgrounds.bonusReady = true;
                Backgrounds.showPending = true;
            }
            Backgrounds.comboLength += Backgrounds.floor - Backgrounds.lastFloor;
            Backgrounds.comboCount = Backgrounds.comboLength;
            Backgrounds.showCounter = true;
            Backgrounds.lastFloor = Backgrounds.floor;
            comboGoesOn = true;
        }
        Backgrounds.comboActive = comboGoesOn;
        Backgrounds.prevFloor = floor;
    }

    public static final void updateFeedback() {
        // More than 28 ticks without a climb closes a pending combo; addBonus and new text follow
        // only for lengths of 4 or more.
        if (GameMain.tickCount - Backgrounds.lastJumpTick > 28L) {
            if (Backgrounds.comboPending) {
                if (GameMain.bonus < Backgrounds.comboLength) {
                    GameMain.bonus = Backgrounds.comboLength;
                }
                Backgrounds.idle = true;
                Backgrounds.comboPending = false;
                Backgrounds.comboActive = false;
                if (Backgrounds.comboLength >= 4) {
                    ScrollingTrack.addBonus(Backgrounds.comboLength * Backgrounds.comboLength);
                    refreshText();
                }
                if (Backgrounds.comboLength < 4 || !Backgrounds.showText) {
                    Backgrounds.showCounter = false;
                }
                Backgrounds.comboLength = 0;
            }
            // With no text on screen the counter and combo length are cleared as well, even for a
            // combo that never became pending.
            if (!Backgrounds.showText) {
                Backgrounds.showCounter = false;
                Backgrounds.comboLength = 0;
                Backgrounds.idle = true;
                Backgrounds.comboActive = false;
            }
            Backgrounds.wasIdle = false;
        }
        if (Backgrounds.comboActive) {
            final int ticks;
            // while a combo runs, Bounds.value ramps linearly over 28 ticks: 14 ticks with
            // fullValue 100 give 50
            if ((ticks = (int)(GameMain.tickCount - Backgrounds.lastJumpTick)) >= 28) {
                Bounds.value = Bounds.fullValue;
            }
            else {
                Bounds.value = ticks * Bounds.fullValue / 28;
            }
        }
        else {
            Bounds.value = Bounds.fullValue;
        }
        if (Backgrounds.showText) {
            if (Backgrounds.startMillis == 0L) {
                Backgrounds.startMillis = System.currentTimeMillis();
            }
            // The text is removed only when blinkTick is a multiple of 4, the count on which
            // paintFeedback also skips drawing it.
            if (System.currentTimeMillis() - Backgrounds.startMillis > 1000L && Backgrounds.blinkTick % 4 == 0) {
                Backgrounds.showText = false;
                Backgrounds.showCounter = false;
                Backgrounds.startMillis = 0L;
            }
            Backgrounds.textColor = nextColor();
        }
    }

    private static final void refreshText() {
        // getPrimaryText returns this same literal when no threshold matches, so below 4 nothing
        // changes and the earlier text and positions stay.
        if (getPrimaryText(Backgrounds.comboLength) != "") {
            Backgrounds.primaryText = getPrimaryText(Backgrounds.comboLength);
            Backgrounds.secondaryText = getSecondaryText(Backgrounds.comboLength);
            if (Backgrounds.showPending) {
                Backgrounds.showText = true;
                Backgrounds.blinkTick = 0;
                Backgrounds.showPending = false;
            }
            // The shift applies after the subtraction, centring each item: screen width 240 and a
            // text width of 100 give x 70.
            Backgrounds.textY = GameMain.screenHeight - GameLoop.boldFont.getHeight() >> 1;
            Backgrounds.primaryX = GameMain.screenWidth - GameLoop.boldFont.stringWidth(Backgrounds.primaryText) >> 1;
            Backgrounds.secondaryX = GameMain.screenWidth - GameLoop.boldFont.stringWidth(Backgrounds.secondaryText) >> 1;
        }
    }

    /**
     * First match wins: n 30 fails 200 down to 35, matches 25 at index 6 and returns string 112; n
     * below 4 returns the empty literal.
     */
    public static final String getPrimaryText(final int n) {
        for (int i = 0; i < Backgrounds.primaryKeys.length; ++i) {
            if (n >= Backgrounds.thresholds[i]) {
                return Resources.getString(Backgrounds.primaryKeys[i]);
            }
        }
        return "";
    }

    /**
     * Walks the same thresholds with the odd keys, so n 30 gives string 113.
     */
    public static final String getSecondaryText(final int n) {
        for (int i = 0; i < Backgrounds.secondaryKeys.length; ++i) {
            if (n >= Backgrounds.thresholds[i]) {
                return Resources.getString(Backgrounds.secondaryKeys[i]);
            }
        }
        return "";
    }

    public static final void reset() {
        Bounds.value = Bounds.fullValue;
        Backgrounds.wasIdle = (Backgrounds.idle = true);
        Backgrounds.comboPending = false;
        Backgrounds.bonusReady = false;
        Backgrounds.showPending = false;
        Backgrounds.comboLength = 0;
        Backgrounds.lastJumpTick = 28L;
        Backgrounds.colorR = 0;
        Backgrounds.colorG = 255;
        Backgrounds.colorB = 145;
        Backgrounds.colorUp = true;
        Backgrounds.showText = false;
        Backgrounds.showCounter = false;
        Backgrounds.startMillis = 0L;
        Backgrounds.lastFloor = 0;
        Backgrounds.floor = 0;
        Backgrounds.prevFloor = 0;
        Backgrounds.comboActive = false;
    }

    /**
     * Sweeps red up and green down by 15 per call: from R 0, G 255 it takes 17 calls to reach R
     * 255, G 0; the 18th overshoots to 270, is clamped back to 255 and turns the sweep around, so
     * each end is held for one extra call.
     */
    public static final int nextColor() {
        if (Backgrounds.colorUp) {
            Backgrounds.colorR += 15;
            Backgrounds.colorG -= 15;
        }
        else {
            Backgrounds.colorR -= 15;
            Backgrounds.colorG += 15;
        }
        if (Backgrounds.colorR > 255) {
            Backgrounds.colorR = 255;
            Backgrounds.colorG = 0;
            Backgrounds.colorUp = false;
        }
        if (Backgrounds.colorR < 0) {
            Backgrounds.colorR = 0;
            Backgrounds.colorG = 255;
            Backgrounds.colorUp = true;
        }
        // Packs into 0xRRGGBB: R 30, G 225, B 145 give 0x1EE191.
        return (Backgrounds.colorR << 16 & 0xFF0000) | (Backgrounds.colorG << 8 & 0xFF00) | (Backgrounds.colorB & 0xFF);
    }

    public static final void paintCounter(final Graphics g) {
        if (Backgrounds.showCounter) {
            final Font font = GameMain.getFont(0);
            g.setColor(16777215);
            g.setFont(font);
            final int countWidth = font.stringWidth(new StringBuffer().append("").append(Backgrounds.comboCount).toString());
            // The count is right-aligned one pixel from the screen edge, with tile 26 placed 2
            // pixels to its left and centred on the font height.
            final int iconY = font.getHeight() - Resources.getHeight(26) >> 1;
            GameLoop.drawTile(26, GameMain.screenWidth - countWidth - Resources.getWidth(26) - 3, iconY, 0);
            g.drawString(new StringBuffer().append("").append(Backgrounds.comboCount).toString(), 0 + GameMain.screenWidth - countWidth - 1, 0, 0);
        }
    }

    public static final void paintFeedback(final Graphics g) {
        // blinkTick advances on each paint and every fourth frame skips the text to make it blink;
        // it is also hidden while GameMain.levelDone is set.
        ++Backgrounds.blinkTick;
        if (Backgrounds.showText && Backgrounds.blinkTick % 4 != 0 && !GameMain.levelDone) {
            g.setColor(Backgrounds.textColor);
            g.setFont(GameLoop.boldFont);
            g.drawString(Backgrounds.primaryText, Backgrounds.primaryX, Backgrounds.textY - GameLoop.boldFontHeight - 2, 0);
            g.drawString(Backgrounds.secondaryText, Backgrounds.secondaryX, Backgrounds.textY, 0);
        }
    }
}
