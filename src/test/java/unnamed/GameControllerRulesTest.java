/*
 * Starts once to the main menu and checks GameController rules through the running loop. It covers
 * list movement on the pause and options screens and insertion into the high-score table. Each
 * test ends back at the main menu, so the other can start from there.
 */
package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class GameControllerRulesTest extends PhoneTest {

    @BeforeClass
    public static void boot() {
        startToMenu(0);
    }

    @Test
    public void listsSkipDisabledItemsWrapUpwardAndStopAtTheLastShownItem() {
        choose(44);
        until("the round", () -> GameController.mode == 2);
        press(RIGHT_SOFT);
        until("the pause page", () -> GameController.currentScreen == 9);
        // Item 1 of the pause page has 0 at index 3. DOWN skips it and lands on the item labelled
        // 11.
        assertEquals(0, GameController.itemTables[9][1][3]);
        press(DOWN);
        assertEquals(11, label(cursor()));
        press(FIRE);
        until("the options", () -> GameController.currentScreen == 15);
        assertEquals(4, label(cursor()));
        // UP from label 4 gives label 3, and DOWN from 3 leaves the cursor on 3.
        press(UP);
        assertEquals(3, label(cursor()));
        press(DOWN);
        assertEquals(3, label(cursor()));
        press(RIGHT_SOFT);
        until("the pause page", () -> GameController.currentScreen == 9);
        choose(49);
        until("the main menu", () -> GameController.currentScreen == 0);
    }

    @Test
    public void scoresRankAboveLowerOnesAndPushThemDown() {
        int[][] values = (int[][]) read(GameController.class, "highScoreValues");
        String[][] names = (String[][]) read(GameController.class, "highScoreNames");
        // Seeds the first table with five scores, one of which is 30.
        values[0] = new int[] { 50, 30, 20, 10, 5 };
        names[0] = new String[] { "AAA", "BBB", "CCC", "DDD", "EEE" };
        // A score of 30 ranks at index 1, ahead of the existing 30.
        GameController.recordResults(0, 30, null, 1, 0, null, 2, 0, null);
        assertEquals(1, read(GameController.class, "scoreRank"));
        write(GameController.class, "nameBuffer", new StringBuffer("ZZ "));
        // Command 38 commits nameBuffer at that rank. The new 30 goes in at index 1, the rest move
        // down one place, and the last entry, 5 with EEE, drops off, leaving DDD at index 4.
        call(GameController.class, "handleCommand", 38, -1);
        assertArrayEquals(new int[] { 50, 30, 30, 20, 10 }, values[0]);
        assertEquals("ZZ ", names[0][1]);
        assertEquals("DDD", names[0][4]);
        // A score of 4 is below all five, so there is no rank (-1) and the game goes to screen 10,
        // then on to the tables on screen 18.
        GameController.recordResults(0, 4, null, 1, 0, null, 2, 0, null);
        assertEquals(-1, read(GameController.class, "scoreRank"));
        assertEquals(10, read(GameController.class, "returnScreen"));
        until("the tables", () -> GameController.currentScreen == 18);
        press(RIGHT_SOFT);
        until("the main menu", () -> GameController.currentScreen == 0);
    }
}
