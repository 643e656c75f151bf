/*
 * Walks the options screen. Sound is turned on at volume 50, then off at volume 0 with no player.
 * Auto jump is switched off, the left key is mapped to '7', the character is set to 2 and the
 * start floor to 0. Label 51 then resets all of them, and the reset value is read back from saved
 * settings.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class OptionsTest extends PhoneTest {

    @Test
    public void optionsChangeSoundControlsKeysCharacterAndStartFloorAndResetThem() {
        startToMenu(0);
        choose(11);
        until("the options", () -> GameController.currentScreen == 15);
        choose(4);
        assertEquals("Sound: On", Resources.getString(4));
        Object animator = read(GameController.class, "animator");
        assertEquals(50, read(animator, "volume"));
        choose(4);
        assertEquals("Sound: Off", Resources.getString(4));
        assertEquals(0, read(animator, "volume"));
        assertNull(read(animator, "player"));

        choose(5);
        assertEquals(0, KeyTable.autoJump);
        assertEquals("Auto jump: Off", Resources.getString(5));

        choose(33);
        choose(6);
        until("the key question", () -> GameController.currentScreen == 20);
        assertEquals("Left: press a key", Resources.getString(6));
        press('7');
        until("the keys", () -> GameController.currentScreen == 19);
        // The '7' key's mask, 4096, is ORed with the left bit 8, as the default 520 is 512|8.
        assertEquals(4096 | 8, KeyTable.keyMasks[0]);
        assertEquals("Left: 7", Resources.getString(6));
        press(RIGHT_SOFT);

        choose(16);
        choose(56);
        until("the options", () -> GameController.currentScreen == 15);
        assertEquals(2, Config.level);

        choose(50);
        until("the start floors", () -> GameController.currentScreen == 27);
        press(FIRE);
        until("the options", () -> GameController.currentScreen == 15);
        assertEquals(0, ScrollingTrack.startLevel);

        choose(51);
        until("the main menu", () -> GameController.currentScreen == 0);
        assertEquals(520, KeyTable.keyMasks[0]);
        assertEquals(1, KeyTable.autoJump);
        assertEquals(0, Config.level);
        // Slot 11 of the saved settings holds the reset left-key mask.
        assertEquals(520, Resources.readSettings(0)[11]);
    }
}
