/*
 * Checks GameLoop's static helpers with the loop held. These are key codes mapped to bit masks,
 * soft keys traded when swapped, the clip stack, fixed-point arithmetic and random ranges.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GameLoopRulesTest extends PhoneTest {

    @BeforeClass
    public static void boot() {
        bootAndHold();
    }

    @Test
    public void keysMapToTheirMasksAndSoftKeysTradePlacesWhenSwapped() {
        GameLoop.clearKeys();
        GameLoop.onKeyPressed('4');
        GameLoop.onKeyPressed(LEFT);
        GameLoop.onKeyPressed('#');
        // '4', LEFT and '#' each set their own bit, and keyState is their OR.
        assertEquals(0x200 | 0x8 | 0x10000, read(GameLoop.class, "keyState"));
        GameLoop.onKeyReleased('4');
        assertTrue(GameLoop.isKeyReleased(0x200));
        // Unswapped, the left soft key is consumed as 131072; with swapSoftKeys on, the same key
        // gives 262144.
        GameLoop.onKeyPressed(-6);
        assertEquals(131072, GameLoop.consumeSoftKeys());
        GameLoop.swapSoftKeys = true;
        GameLoop.onKeyPressed(-6);
        GameLoop.setSoftKeys(1, 9);
        GameLoop.swapSoftKeys = false;
        assertEquals(262144, GameLoop.consumeSoftKeys());
        assertEquals(9, GameLoop.leftSoftItem);
        // keyName maps a mask back to a key: 520 gives "4", 65536|8 gives "#", and a lone 8 gives
        // "-".
        assertEquals("4", KeyTable.keyName(520));
        assertEquals("#", KeyTable.keyName(65536 | 8));
        assertEquals("-", KeyTable.keyName(8));
    }

    @Test
    public void theClipStackNarrowsTheClipAndRestoresIt() {
        Graphics g = Image.createImage(50, 50).getGraphics();
        GameLoop.pushClipRegion(g);
        // Clipping 50×50 to (10, 10, 100, 5) leaves x 10, width 40 and height 5, and returns true
        // because the area is not empty.
        assertTrue(GameLoop.intersectClip(g, 10, 10, 100, 5));
        assertEquals(10, g.getClipX());
        assertEquals(40, g.getClipWidth());
        assertEquals(5, g.getClipHeight());
        GameLoop.pushClipRegion(g);
        // The band at y 30 misses the current clip of y 10 to 15, so the result is false; each pop
        // restores the clip from the matching push.
        assertFalse(GameLoop.intersectClip(g, 0, 30, 50, 5));
        GameLoop.popClipRegion(g);
        assertEquals(5, g.getClipHeight());
        GameLoop.popClipRegion(g);
        assertEquals(0, g.getClipX());
        assertEquals(50, g.getClipWidth());
        assertEquals(50, g.getClipHeight());
    }

    @Test
    public void fixedPointAndRandomRangesKeepTheirBounds() {
        // One is 1024 in fixed point: 1.5 × 2 = 3 gives 3072, 3 / 2 gives 1536, and -1 × 0.5 gives
        // -512.
        assertEquals(3072, GameLoop.fixedMul(1536, 2048));
        assertEquals(1536, GameLoop.fixedDiv(3072, 2048));
        assertEquals(-512, GameLoop.fixedMul(-1024, 512));
        assertEquals(50, GameMain.scaleTo(200, 25));
        assertEquals(5, GameLoop.secondsPart(125000));
        // An empty range returns its lower bound, and the upper bound is never returned.
        assertEquals(5, GameLoop.randomRange(5, 5));
        for (int i = 0; i < 500; ++i) {
            int value = GameLoop.randomRange(-3, 4);
            assertTrue(value >= -3 && value < 4);
            assertTrue(Rng.next() >= 0);
        }
    }
}
