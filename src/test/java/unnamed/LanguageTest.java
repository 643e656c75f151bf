/*
 * Starts without a language attribute, so the chooser on screen 29 appears. The strings switch to
 * the highlighted language before anything is chosen. Picking index 1 translates the menu, and
 * item 96 in the options reopens the chooser.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LanguageTest extends PhoneTest {

    @Test
    public void theChooserShowsEachLanguageInItselfAndTranslatesTheGame() {
        start();
        until("the language question", () -> GameController.mode == 1 && GameController.currentScreen == 29);
        press(DOWN);
        press(DOWN);
        // After two DOWNs the strings are in the language at index 2; UP and FIRE then pick index
        // 1.
        assertEquals("Scegli la lingua", Resources.getString(27));
        assertEquals("Scegli", Resources.getString(38));
        press(UP);
        press(FIRE);
        skipToMenu();
        assertEquals(1, Resources.selectedIndex);
        assertEquals("Menu principal", Resources.getString(15));
        choose(11);
        choose(96);
        until("the language page", () -> GameController.currentScreen == 29);
        choose(81);
        until("the options", () -> GameController.currentScreen == 15);
        assertEquals("Ton: Aus", Resources.getString(4));
    }
}
