/*
 * Plays a round through key input: it waits for mode 2, checks that holding right moves the
 * character right and fire moves it up, climbs floors, then waits for mode 1 after the fall.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RoundTest extends PhoneTest {

    @Test
    public void walkingAndJumpingClimbTheFloorsAndFallingOffEndsTheRound() {
        startToMenu(0, LOW_SCREEN);
        choose(44);
        until("the round", () -> GameController.mode == 2);
        int x = Config.getPosX();
        hold(RIGHT, 300);
        assertTrue(Config.getPosX() > x);
        int y = Config.getPosY();
        hold(FIRE, 120);
        assertTrue(Config.getPosY() < y);
        climb(1);
        // One climbed floor gives distance 1 and score 10.
        assertEquals(1, GameMain.distance);
        assertEquals(10, ScrollingTrack.getScore());
        climb(3);
        until("the fall off the bottom", () -> GameController.mode == 1);
        assertTrue(GameMain.levelDone);
        assertTrue(Config.getPosY() > GameMain.screenHeight - Config.height - 30);
    }
}
