/*
 * Checks that the main menu wraps both ways: UP from the first item reaches label 46 and DOWN
 * returns to 44. The help page, label 28, is wrapped into rows that fit within the text width less
 * 30, and going back returns the cursor to 28.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuTest extends PhoneTest {

    @Test
    public void menusWrapAroundAndATextPageIsWrappedIntoRows() {
        startToMenu(0);
        press(UP);
        assertEquals(46, label(cursor()));
        press(DOWN);
        assertEquals(44, label(cursor()));
        choose(28);
        until("the help page", () -> GameController.currentScreen == 1);
        byte[][] rows = (byte[][]) read(GameController.class, "subMenuItems");
        assertTrue(rows.length > 5);
        int width = (Integer) read(GameController.class, "textWidth") - 30;
        StringBuilder text = new StringBuilder();
        for (byte[] row : rows) {
            // The row's first byte is read as unsigned and names the string for that line.
            String line = Resources.getItemName(row[0] & 0xFF);
            assertTrue(line, GameLoop.titleFont.stringWidth(line) <= width);
            text.append(line).append(' ');
        }
        assertTrue(text.toString().startsWith("Climb as high as you can. The floors scroll down"));
        press(RIGHT_SOFT);
        until("the main menu", () -> GameController.currentScreen == 0);
        assertEquals(28, label(cursor()));
    }
}
