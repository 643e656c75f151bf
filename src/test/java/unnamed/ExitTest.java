/*
 * Walks the exit path from the main menu. Label 46 brings screen 24, and label 57 on that screen
 * brings screen 25 with the thanks text. Screen 7 then follows with the HUD hidden, and finally
 * the game loop stops running.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ExitTest extends PhoneTest {

    @Test
    public void exitAsksThenThanksThenClosesTheGame() {
        startToMenu(0);
        choose(46);
        until("the quit question", () -> GameController.currentScreen == 24);
        choose(57);
        until("the thanks", () -> GameController.currentScreen == 25);
        assertEquals("Thank you for playing Tower Climber!\nSee you soon!", Resources.getString(25));
        until("the closing screen", () -> GameController.currentScreen == 7);
        assertFalse((Boolean) read(GameController.class, "hudVisible"));
        until("the end", () -> !GameLoop.running);
    }
}
