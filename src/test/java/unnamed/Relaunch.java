package unnamed;

import java.util.Arrays;

import javax.microedition.lcdui.Form;

/**
 * One run of the game in a JVM of its own, as a phone starts it again, with its record stores on
 * disk under the home folder given: PhoneTest.relaunch runs it and reads the line it reports.
 */
public class Relaunch extends PhoneTest {

    public static void main(String[] args) {
        // Home and phase arrive as one argument, joined by a space.
        String[] homeAndPhase = args[0].split(" ");
        // user.home is set before the start, so the "file" record stores go under this home.
        System.setProperty("user.home", homeAndPhase[0]);
        recordStores = "file";
        String[] attributes = Arrays.copyOfRange(args, 1, args.length);
        // "error" stays if the run throws; the trace goes to standard output, where the parent
        // reads it.
        String result = "error";
        try {
            result = run(homeAndPhase[1], attributes);
        } catch (Throwable e) {
            e.printStackTrace(System.out);
        }
        System.out.println("RESULT " + result);
        // Ends the JVM whatever threads the emulator left running, so the parent's wait returns.
        System.exit(0);
    }

    static String run(String phase, String[] attributes) {
        String result;
        switch (phase) {
            case "play":
                start(attributes);
                // A form means the buy form. Any mode other than 0 means the game itself has
                // started.
                until("the game or the buy form", () -> display().getCurrent() instanceof Form || GameController.mode != 0);
                result = display().getCurrent() instanceof Form ? "form " + display().getCurrent().getTitle() : "game";
                break;
            case "save":
                // Language 3, auto jump toggled off, character from label 55, then a record named
                // with a single '2' press, A.
                startToMenu(3, attributes);
                choose(11);
                choose(5);
                press(RIGHT_SOFT);
                choose(16);
                choose(55);
                playUntil(32);
                press('2');
                until("the letter", () -> GameController.itemTables != null && !String.valueOf(read(GameController.class, "nameBuffer")).trim().isEmpty());
                press(LEFT_SOFT);
                until("the high scores", () -> GameController.currentScreen == 18);
                result = state();
                break;
            default:
                start(attributes);
                skipToMenu();
                result = state();
                break;
        }
        return result;
    }

    /** Language, auto jump, character and the best score with its name. */
    static String state() {
        String[][] names = (String[][]) read(GameController.class, "highScoreNames");
        int[][] values = (int[][]) read(GameController.class, "highScoreValues");
        return Resources.selectedIndex + " " + KeyTable.autoJump + " " + Config.level + " " + names[0][0].trim() + " "
                + values[0][0];
    }
}
