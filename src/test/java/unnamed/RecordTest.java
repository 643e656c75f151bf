/*
 * Plays rounds on a 120-pixel screen until one ends on screen 32, then command 4 opens the name
 * text box. Confirming an empty box leaves three spaces, and keypad entry follows. Pressing '2'
 * twice gives B, which is kept once the cursor moves to 1, and '9' adds W. The left soft key
 * saves, and the table on screen 33 shows BW with the score, with string 162 in the next row.
 */
package unnamed;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RecordTest extends PhoneTest {

    @Test
    public void aRecordAsksForTheNameThenShowsItWithTheScoreInTheTable() {
        startToMenu(0, LOW_SCREEN);
        playUntil(32);
        int score = ScrollingTrack.getScore();
        call(GameController.class, "handleCommand", 4, -1);
        until("the text box", () -> display().getCurrent() instanceof TextBox);
        ((TextBox) display().getCurrent()).setString("");
        command(Resources.getString(74));
        // An emptied box leaves a name of three spaces.
        assertEquals("   ", read(GameController.class, "nameBuffer").toString());
        press('2');
        press('2');
        until("B", () -> read(GameController.class, "nameBuffer").toString().startsWith("B"));
        // The letter is kept only once the cursor has moved on to position 1, so the next key
        // starts a new letter.
        until("the letter to be kept", () -> (Integer) read(GameController.class, "cursorPos") == 1);
        press('9');
        until("W", () -> read(GameController.class, "nameBuffer").toString().startsWith("BW"));
        press(LEFT_SOFT);
        until("the high-score tables", () -> GameController.currentScreen == 18);
        choose(59);
        until("the score table", () -> GameController.currentScreen == 33);
        assertEquals("Best scores", Resources.getString(15));
        String[] names = (String[]) read(GameController.class, "labels");
        String[] values = (String[]) read(GameController.class, "valueTexts");
        assertEquals("BW", names[0]);
        assertEquals(String.valueOf(score), values[0]);
        assertEquals(Resources.getString(162), names[1]);
    }
}
