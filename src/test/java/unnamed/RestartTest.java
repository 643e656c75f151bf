/*
 * Launches the game twice with one shared temporary home directory and checks that the second run
 * prints the same saved line as the first.
 */
package unnamed;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RestartTest extends PhoneTest {

    @Test
    public void settingsAndScoresAreKeptAcrossARestart() throws Exception {
        Path home = Files.createTempDirectory("phone");
        String saved = relaunch(home, "save", LOW_SCREEN);
        // The line holds three fixed numbers, a letter and a number of any length, and also serves
        // as the failure message.
        assertTrue(saved, saved.matches("3 0 1 A \\d+"));
        assertEquals(saved, relaunch(home, "check", LOW_SCREEN));
    }
}
