/*
 * Boots the game through every loading part, one each for the tables and screens plus one per
 * table 1 row, answers the language question, waits for a splash and reaches the main menu.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BootTest extends PhoneTest {

    @Test
    public void bootsThroughTheLoadingBarAndTheFirstQuestionsToTheMainMenu() {
        start();
        until("the language question", () -> GameController.mode == 1 && GameController.currentScreen == 29
                && "Choose your language".equals(Resources.getString(27)));
        assertEquals(Resources.getRowCount(1) + 2, Resources.getLoadedParts());
        press(FIRE);
        until("a splash screen", () -> Resources.hasIcon(2));
        skipToMenu();
        assertEquals("Main menu", Resources.getString(15));
        assertEquals("Play", Resources.getString(label(0)));
        assertTrue(GameLoop.getCanvas().isShown());
    }
}
