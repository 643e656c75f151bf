/*
 * The right soft key pauses a round, and holding RIGHT while paused leaves x unchanged. A second
 * press resumes the round, after which RIGHT moves the character.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PauseTest extends PhoneTest {

    @Test
    public void theRightSoftKeyPausesTheRoundAndResumeGoesOn() {
        startToMenu(0);
        choose(44);
        until("the round", () -> GameController.mode == 2);
        press(RIGHT_SOFT);
        until("the pause page", () -> GameController.currentScreen == 9);
        assertTrue(GameMain.isPausedMenu);
        int x = Config.getPosX();
        hold(RIGHT, 300);
        assertEquals(x, Config.getPosX());
        press(RIGHT_SOFT);
        until("the round", () -> GameController.mode == 2);
        assertFalse(GameMain.isPausedMenu);
        hold(RIGHT, 300);
        assertTrue(Config.getPosX() > x);
    }
}
