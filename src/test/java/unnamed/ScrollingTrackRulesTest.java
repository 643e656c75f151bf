/*
 * Drives the ScrollingTrack rules directly, with a fresh round before every test. The tests cover
 * speed steps over time and for a high character, the first twenty floors, a platform crumbling
 * and then falling in Hud, and the effects of touching a warning. Private fields are read and
 * written by name through PhoneTest's read and write helpers.
 */
package unnamed;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ScrollingTrackRulesTest extends PhoneTest {

    @BeforeClass
    public static void boot() {
        bootAndHold();
    }

    @Before
    public void startRound() {
        newRound();
    }

    @Test
    public void theSpeedStepsUpWithTimeAndCatchesUpWithAHighCharacter() {
        assertEquals(1, ScrollingTrack.computeSpeed(false));
        // At 65000 ms elapsed, five calls step the speed from 1 to 2, and warnCount ends at 4.
        GameMain.elapsedTotal = 65000;
        int[] speeds = new int[5];
        for (int i = 0; i < speeds.length; ++i) {
            speeds[i] = ScrollingTrack.computeSpeed(false);
        }
        assertEquals("[1, 1, 2, 2, 2]", java.util.Arrays.toString(speeds));
        assertEquals(4, read(ScrollingTrack.class, "warnCount"));
        // With the flag set, posY -5 gives speed 7 and posY 10 gives 4.
        write(Config.class, "posY", -5);
        assertEquals(7, ScrollingTrack.computeSpeed(true));
        write(Config.class, "posY", 10);
        assertEquals(4, ScrollingTrack.computeSpeed(true));
    }

    @Test
    public void theFirstFloorsKeepToTheirQuotasAndTheWalls() {
        GameMain.hasStarted = true;
        int ones = 0;
        for (int step = 1; step <= 20; ++step) {
            // Lanes are advanced until the floor for this step exists.
            while (ScrollingTrack.findItem(step) == null) {
                ScrollingTrack.advanceLanes(0, false);
            }
            RoadSprite platform = ScrollingTrack.findItem(step);
            int level = (Byte) read(platform, "level");
            // Each early floor has level 1 or 2 and lies between the side walls of width
            // getBgWidth; at most three have level 1.
            assertTrue("step " + step, level == 1 || level == 2);
            ones += level == 1 ? 1 : 0;
            assertTrue(platform.getPosition() >= ScrollingTrack.getBgWidth());
            assertTrue(platform.getPosition() + platform.getSize() <= GameMain.screenWidth - ScrollingTrack.getBgWidth());
        }
        assertTrue(ones <= 3);
    }

    @Test
    public void aPlatformCrumblesTwoAndAHalfSecondsAfterTheFirstTouchAndFallsAway() {
        // Speed 0 keeps the platform still, so only the elapsed time since the touch matters.
        ScrollingTrack.currentSpeed = 0;
        RoadSprite platform = ScrollingTrack.findItem(1);
        platform.markFlagged(true);
        platform.setTag(100);
        platform.setStartTime(System.currentTimeMillis() - 2400);
        ScrollingTrack.spawnEffects();
        assertFalse(platform.isHidden());
        // The platform still stands at 2400 ms and is hidden at 2600 ms.
        platform.setStartTime(System.currentTimeMillis() - 2600);
        ScrollingTrack.spawnEffects();
        assertTrue(platform.isHidden());
        // Hud's first falling slot starts at the tag value 100 and is at 103 after two updates; it
        // then falls until it is inactive below the screen.
        int[] ys = (int[]) read(Hud.class, "ys");
        assertEquals(100, ys[0]);
        Hud.update();
        Hud.update();
        assertEquals(103, ys[0]);
        while (((boolean[]) read(Hud.class, "active"))[0]) {
            Hud.update();
        }
        assertTrue(ys[0] > GameMain.screenHeight);
    }

    @Test
    public void touchingAWarningIconSetsOffItsEffectOnce() {
        RoadSprite platform = ScrollingTrack.findItem(1);
        // The character is placed over the platform's middle, less 8, at scroll offset - 25 -
        // height, so that checkCollision counts a touch.
        write(Config.class, "posX", platform.getPosition() + platform.getSize() / 2 - 8);
        Config.posY = ScrollingTrack.getScrollOffset() - 25 - Config.height;
        write(platform, "warning", true);
        write(platform, "warningValue", 2);
        GameMain.state = 1;
        ScrollingTrack.checkCollision();
        assertTrue(GameMain.powerUpActive);
        // A warning value of 2 turns on powerUpActive, sets dropStep to halfStepA and clears the
        // warning, so it fires only once.
        assertEquals(read(Config.class, "halfStepA"), read(Config.class, "dropStep"));
        assertFalse(platform.isWarning());
        write(platform, "warning", true);
        write(platform, "warningValue", 0);
        // A warning value of 0 sets warnActive only on a touch: 100 pixels higher it has no
        // effect, and back in place it triggers.
        Config.posY -= 100;
        ScrollingTrack.checkCollision();
        assertFalse(GameMain.warnActive);
        Config.posY += 100;
        ScrollingTrack.checkCollision();
        assertTrue(GameMain.warnActive);
    }
}
