/*
 * Checks the combo rules of Backgrounds on a game booted once for the class with a round begun:
 * how long jumps build comboLength and pay a bonus when the streak breaks, which praise each
 * length earns, and how the text colour steps.
 */
package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BackgroundsRulesTest extends PhoneTest {

    @BeforeClass
    public static void boot() {
        bootAndHold();
        newRound();
    }

    @Test
    public void aStreakOfLongJumpsEarnsItsSquareAndIsPraised() {
        // State is shared across tests, so each streak test resets first.
        Backgrounds.reset();
        Backgrounds.onLanding(2);
        Backgrounds.onLanding(5);
        assertEquals(5, Backgrounds.comboLength);
        Backgrounds.onLanding(6);
        assertEquals(0, Backgrounds.comboLength);
        assertEquals(5, GameMain.bonus);
        ScrollingTrack.setLevel(6);
        // Level 6 gives 60, and the broken streak of 5 adds its square, 25.
        assertEquals(60 + 25, ScrollingTrack.getScore());
        assertEquals("Good", read(Backgrounds.class, "primaryText"));
    }

    @Test
    public void oneLongJumpAloneIsNoStreak() {
        Backgrounds.reset();
        GameMain.bonus = 0;
        // A jump of 3 breaks nothing yet, and 4 alone is not counted as a streak.
        Backgrounds.onLanding(3);
        Backgrounds.onLanding(4);
        assertEquals(0, GameMain.bonus);
        assertEquals(0, Backgrounds.comboLength);
    }

    @Test
    public void theBestTierReachedGivesThePraise() {
        assertEquals("", Backgrounds.getPrimaryText(3));
        assertEquals("Good", Backgrounds.getPrimaryText(4));
        assertEquals("Splendid", Backgrounds.getPrimaryText(60));
        assertEquals("combo!!!", Backgrounds.getSecondaryText(1000));
    }

    @Test
    public void theTextColourSweepsFromGreenToRedAndBack() {
        Backgrounds.reset();
        int color = 0;
        for (int i = 0; i < 18; ++i) {
            color = Backgrounds.nextColor();
        }
        // Eighteen colour steps after a reset reach this value.
        assertEquals(0xFF0091, color);
        assertEquals(0xF00F91, Backgrounds.nextColor());
    }
}
