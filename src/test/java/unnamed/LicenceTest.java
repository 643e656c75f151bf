/*
 * Runs the game behind the licence wrapper with demo limits. A 3-unit timeout ends on the buy
 * form, whose SMS send is refused. A limit of one session lets the first run play, while a second
 * run in a fresh JVM on the same home folder gets the form and leaves a file with "demo" in its
 * path.
 */
package unnamed;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LicenceTest extends PhoneTest {

    static String shown() {
        // Expects a Form whose first item is a StringItem; otherwise the casts fail.
        Form form = (Form) display().getCurrent();
        return form.getTitle() + ": " + ((StringItem) form.get(0)).getText();
    }

    @Test
    public void theDemoEndsOnTheBuyFormWhoseSmsTheEmulatorRefuses() {
        // The percent-encoded UTF-8 in Code shows up decoded in the form text.
        start("Demo-Timeout: 3", "Code: CLIMB%C3%A9");
        until("the buy form", () -> display().getCurrent() instanceof Form);
        MCF_LicenseChecker checker = ((MCF_LicenseMidlet) telvavio.Midlet.instance).licenseChecker;
        assertFalse(checker.childStarted);
        assertEquals("Demo over: The demo is over. To buy the full game, send the code CLIMBé by SMS to 12345."
                + " Choose OK to send it now.", shown());
        command("OK");
        until("the error form", () -> shown().startsWith("Message not sent"));
        command("Exit");
        // Exit leaves the checker in state 1.
        until("the end", () -> (Integer) read(checker, "state") == 1);
    }

    @Test
    public void aStartPastTheSessionLimitGoesStraightToTheBuyForm() throws Exception {
        Path home = Files.createTempDirectory("phone");
        assertEquals("game", relaunch(home, "play", "Demo-Sessions: 1"));
        assertEquals("form Demo over", relaunch(home, "play", "Demo-Sessions: 1"));
        assertTrue(Files.walk(home).anyMatch(path -> path.toString().contains("demo")));
    }
}
