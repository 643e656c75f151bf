/*
 * Types # 2 0 0 3 on the menu twice and checks that toggle 1 and its message go to "FPS On" and
 * then "FPS Off", and that a sequence differing in one digit leaves the toggle off.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ToggleTest extends PhoneTest {

    @Test
    public void theHiddenKeySequenceSwitchesAToggleOnAndOff() {
        startToMenu(0);
        for (int key : new int[] { '#', '2', '0', '0', '3' }) {
            press(key);
        }
        assertTrue(GameLoop.isToggled(1));
        assertEquals("FPS On", read(GameLoop.class, "messageText"));
        for (int key : new int[] { '#', '2', '0', '0', '3' }) {
            press(key);
        }
        assertFalse(GameLoop.isToggled(1));
        assertEquals("FPS Off", read(GameLoop.class, "messageText"));
        for (int key : new int[] { '#', '2', '1', '0', '3' }) {
            press(key);
        }
        assertFalse(GameLoop.isToggled(1));
    }
}
