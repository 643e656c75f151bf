package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the game as a phone does, from its JAD behind the licence wrapper, in MicroEmulator
 * without a window, and plays it with the phone's keys. The game keeps its state in statics, so
 * each test class runs in a JVM of its own.
 */
public abstract class PhoneTest {

    /**
     * MicroEmulator codes of the direction and soft keys. Digit and symbol keys are passed as
     * their characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final String JAD = "src/main/jad/game.jad";
    /** A screen 120 pixels high: the floors scroll once the character is three floors up. */
    static final String LOW_SCREEN = "FORCEDSCREENHEIGHT: 120";
    /** Record stores in memory, or "file" for stores kept across runs under user.home. */
    static String recordStores = "memory";

    /** Starts the game from the project's JAD with these attributes put in or replaced. */
    static void start(String... attributes) {
        try {
            StringBuilder jad = new StringBuilder();
            for (String line : Files.readAllLines(Paths.get(JAD))) {
                boolean replaced = false;
                for (String attribute : attributes) {
                    // A JAD line is dropped when it starts with a given attribute's name and
                    // colon, so the given value replaces it. An attribute with no colon matches
                    // every line.
                    replaced |= line.startsWith(attribute.substring(0, attribute.indexOf(':') + 1));
                }
                jad.append(replaced ? "" : line + "\n");
            }
            for (String attribute : attributes) {
                jad.append(attribute).append("\n");
            }
            Path file = Files.createTempFile("game", ".jad");
            Files.write(file, jad.toString().getBytes(StandardCharsets.UTF_8));
            // The system class loader puts the game's statics in the same classes the tests read.
            Headless.main(new String[] { "--usesystemclassloader", "--rms", recordStores, "--propertiesjad",
                    file.toString(), "unnamed.MCF_LicenseMidlet" });
            // The emulator comes up on its own after this call returns, so wait until the display
            // exists.
            until("the display", () -> MIDletBridge.getMIDletAccess() != null && display() != null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the game and answers the first-start questions: this language, then sound off. */
    static void startToMenu(int language, String... attributes) {
        start(attributes);
        until("the language question", () -> GameController.mode == 1 && GameController.currentScreen == 29);
        // language is the number of presses down from the first entry.
        for (int i = 0; i < language; ++i) {
            press(DOWN);
        }
        press(FIRE);
        skipToMenu();
    }

    /** Skips the splash screens, answers "off" to the sound question and waits for the menu. */
    static void skipToMenu() {
        until("the sound question", () -> {
            // '5' is pressed at every check to skip each splash screen as it comes up.
            press('5');
            return GameController.mode == 1 && GameController.currentScreen == 30;
        });
        // Down then fire picks the second answer, off.
        press(DOWN);
        press(FIRE);
        until("the main menu", () -> GameController.currentScreen == 0);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int key) {
        display().keyPressed(key);
        // The pauses give the loop frames to see the key down and then the release.
        pause(120);
        display().keyReleased(key);
        pause(200);
    }

    static void hold(int key, int millis) {
        display().keyPressed(key);
        pause(millis);
        display().keyReleased(key);
        pause(100);
    }

    static void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits up to 30 s for the condition, checking it every frame or so. */
    static void until(String what, BooleanSupplier condition) {
        // After 30 s the assertion fails and names what was awaited.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            pause(90);
        }
    }

    /** A private field of the game: static when owner is a class, else the owner's own. */
    static Object read(Object owner, String name) {
        try {
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // A null target reads a static field.
            return field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void write(Object owner, String name, Object value) {
        try {
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner instanceof Class ? null : owner, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs a private method of the game: static when owner is a class, else the owner's own. */
    static Object call(Object owner, String name, Object... arguments) {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        for (java.lang.reflect.Method method : type.getDeclaredMethods()) {
            // The first method with this name and number of arguments is taken. Overloads with the
            // same count cannot be told apart.
            if (method.getName().equals(name) && method.getParameterCount() == arguments.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(owner instanceof Class ? null : owner, arguments);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    static int cursor() {
        return (Integer) read(GameController.class, "cursor");
    }

    /** The label of item i of the current screen. */
    static int label(int i) {
        // & 0xFF reads the label byte unsigned, so labels 128 to 255 do not come out negative.
        return GameController.itemTables[GameController.currentScreen][i][0] & 0xFF;
    }

    /** Moves the cursor to the item with that label on the current screen and selects it. */
    static void choose(int label) {
        // A label that is not on the screen keeps the loop pressing down until the 30 s limit
        // fails the test.
        until("item " + label, () -> {
            if (label(cursor()) == label) {
                return true;
            }
            press(DOWN);
            return false;
        });
        press(FIRE);
    }

    /** Runs the command with that label on the form the phone shows, as its soft key would. */
    static void command(String label) {
        Displayable form = display().getCurrent();
        try {
            // getCommands is not public, so it is reached by reflection.
            java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            for (Object command : (Vector<?>) commands.invoke(form)) {
                if (((Command) command).getLabel().equals(label)) {
                    display().commandAction((Command) command, form);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError("no command " + label);
    }

    /**
     * Starts the game to the main menu and holds its loop, as the busy message does, so that a
     * test alone drives the game's rules.
     */
    static void bootAndHold() {
        startToMenu(0);
        holdLoop();
    }

    /** Starts a round as the Play command does, with the loop held. */
    static void newRound() {
        GameMain.startGame(true);
        holdLoop();
    }

    static void holdLoop() {
        // While busy is set the loop holds. The pause lets a frame that is already running finish.
        write(GameController.class, "busy", true);
        pause(200);
    }

    /**
     * Plays as a player would: climbs to the lowest platform in reach, with a standing jump to the
     * next floor and a longer run the more floors a jump has to clear, until the round is over or the floor is
     * reached.
     */
    static void climb(int floor) {
        long end = System.currentTimeMillis() + 90000;
        while (GameController.mode == 2 && GameMain.distance < floor) {
            assertTrue("the round went on for too long", System.currentTimeMillis() < end);
            int from = GameMain.state;
            RoadSprite next = null;
            // Looks up to four steps above the current one for a visible platform; if there is
            // none, it waits for the floors to scroll.
            for (int step = from + 1; step <= from + 4 && next == null; ++step) {
                RoadSprite platform = ScrollingTrack.findItem(step);
                next = platform != null && !platform.isHidden() ? platform : null;
            }
            if (next == null) {
                pause(100);
                continue;
            }
            // Aims at the platform's centre less 8: position 40 and size 32 give 48.
            int target = next.getPosition() + next.getSize() / 2 - 8;
            int direction = target > Config.getPosX() ? RIGHT : LEFT;
            // A platform more than one step up gets a run of 200 ms per step before the jump, so
            // 400 ms for two steps.
            if (next.getStep() > from + 1) {
                display().keyPressed(direction);
                pause(200 * (next.getStep() - from));
                hold(FIRE, 120);
                pause(100);
                display().keyReleased(direction);
                pause(400);
            } else if (Math.abs(target - Config.getPosX()) > 10) {
                hold(direction, 120);
            } else {
                hold(FIRE, 120);
                pause(400);
            }
        }
    }

    /** Plays rounds from the main menu on a low screen until one ends on that screen. */
    static void playUntil(int screen) {
        // At most 8 rounds, each aiming for floor 3.
        for (int round = 0; round < 8; ++round) {
            choose(44);
            until("the round", () -> GameController.mode == 2);
            climb(3);
            until("the end of the round", () -> GameController.mode == 1);
            if (GameController.currentScreen == screen) {
                return;
            }
            press(RIGHT_SOFT);
            until("the main menu", () -> GameController.currentScreen == 0);
        }
        throw new AssertionError("no round ended on screen " + screen);
    }

    /**
     * Runs Relaunch in a JVM of its own, with record stores on disk under home, and gives what it
     * reported.
     */
    static String relaunch(Path home, String phase, String... attributes) throws Exception {
        // Four JVM arguments, the main class, home and phase joined by a space, then the
        // attributes. home must contain no space, because Relaunch splits on it.
        String[] command = new String[4 + attributes.length + 2];
        command[0] = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        command[1] = "-Djava.awt.headless=true";
        command[2] = "-cp";
        command[3] = System.getProperty("java.class.path");
        command[4] = "unnamed.Relaunch";
        command[5] = home + " " + phase;
        System.arraycopy(attributes, 0, command, 6, attributes.length);
        // Errors are merged into the output, so reading that one stream drains everything the
        // child writes.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String result = null;
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line = out.readLine(); line != null; line = out.readLine()) {
            // The last RESULT line wins; with none, the result is null.
            result = line.startsWith("RESULT ") ? line.substring(7) : result;
        }
        process.waitFor();
        return result;
    }
}
