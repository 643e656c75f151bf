/*
 * Checks the Resources helpers on a game booted once and held by PhoneTest. It covers string
 * lookup with filled placeholders and language switching, labels cut to a width, record writes
 * that become readable only after commit or flush, table reads, and rectangle helpers. All tests
 * share the same Resources state, so the language test selects index 0 again before it ends.
 */
package unnamed;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ResourcesRulesTest extends PhoneTest {

    /**
     * The boot runs once for the class, so Resources state carries over between test methods,
     * which JUnit may run in any order.
     */
    @BeforeClass
    public static void boot() {
        bootAndHold();
    }

    @Test
    public void placeholdersShowTheValuesPutAndTextsCanBeReplacedUntilTheLanguageChanges() {
        Resources.putPair(26, "On", "7");
        assertEquals("Sound On (7 s)", Resources.getString(26));
        // Replacing only the first value leaves the second placeholder empty, which gives "( s)".
        Resources.putString(26, "Off");
        assertEquals("Sound Off ( s)", Resources.getString(26));
        // A negative id returns an empty string rather than failing.
        assertEquals("", Resources.getString(-1));
        // assertSame shows that repeated lookups return the same String instance.
        assertSame(Resources.getString(162), Resources.getString(162));
        // setLabel's text lasts only until selectIndex reloads the language, which brings back the
        // table's own text.
        Resources.setLabel(163, "abc");
        assertEquals("abc", Resources.getString(163));
        Resources.selectIndex(4);
        assertEquals("ABC", Resources.getString(163));
        // The value put earlier survives the language switch while the text around it changes.
        assertEquals("Sonido Off ( s)", Resources.getString(26));
        Resources.selectIndex(0);
    }

    @Test
    public void labelsAreCutToTheWidthTheyAreGiven() {
        Font font = GameLoop.titleFont;
        // The width limit is the width of "Reset ", so the label is cut to exactly that prefix,
        // while a limit of 500 leaves "Play" whole.
        Resources.cacheLabel("Reset all data", 3, font.stringWidth("Reset "), font);
        assertEquals("Reset ", Resources.getLabel(3));
        Resources.cacheLabel("Play", 4, 500, font);
        assertEquals("Play", Resources.getLabel(4));
    }

    @Test
    public void recordStoresWriteWhatWasPutAndTellWhenNothingIsStored() {
        // Deleting first makes the record start empty, whatever an earlier run stored.
        Resources.deleteRecord(0);
        // putInts only stages the values: nothing is readable and the count is 1 until commit
        // writes them and the count drops to 0.
        Resources.putInts(0, new int[] { 1, -2, 300000 });
        assertNull(Resources.readSettings(0));
        assertEquals(1, Resources.getRecordCount());
        Resources.commit(0);
        assertArrayEquals(new int[] { 1, -2, 300000 }, Resources.readSettings(0));
        assertEquals(0, Resources.getRecordCount());
        Resources.putBytes(1, new byte[] { 9, 8 });
        // Bytes put with putBytes become readable after flush.
        Resources.flush();
        assertArrayEquals(new byte[] { 9, 8 }, Resources.readRecord(1, false));
        Resources.deleteRecord(0);
        assertNull(Resources.readSettings(0));
        Resources.resetAll();
        assertNull(Resources.readRecord(1, false));
    }

    @Test
    public void tablesReadRowsColumnsAndTheTileRowsWorkedOutAtBoot() {
        assertEquals(10, Resources.getValue(61, 0, 3));
        assertEquals(11, Resources.getTableValue(61, 1, 3));
        assertEquals(4, Resources.getRowCount(73));
        assertEquals(16, Resources.getArrayLength(78));
        assertEquals(20, Resources.getTableValue(62, 11, 4));
        assertEquals(4, Resources.getTableValue(62, 0, 2));
        assertEquals(6, Resources.getTableValue(62, 22, 4));
        // readValue joins two bytes big-endian from the offset: bytes 1 and 2 give 0x0102.
        assertEquals(0x0102, Resources.readValue(new byte[] { 0, 1, 2 }, 1));
    }

    @Test
    public void rectanglesKeepTheirEdgesAndIntersect() {
        int[] rect = new int[4];
        // setRect stores left, top, right and bottom: 10 + 30 = 40 and 20 + 40 = 60.
        Resources.setRect(rect, 10, 20, 30, 40);
        assertArrayEquals(new int[] { 10, 20, 40, 60 }, rect);
        int[] other = new int[4];
        Resources.setRect(other, 30, 50, 100, 100);
        // The first rectangle is narrowed in place to the overlap: the larger left and top (30,
        // 50) and the smaller right and bottom (40, 60).
        Resources.intersectRect(rect, other);
        assertArrayEquals(new int[] { 30, 50, 40, 60 }, rect);
        assertFalse(Resources.isEmptyRect(rect));
        Resources.setRect(other, 45, 0, 5, 5);
        // x from 45 to 50 lies right of the remaining 30 to 40, so the overlap becomes empty.
        Resources.intersectRect(rect, other);
        assertTrue(Resources.isEmptyRect(rect));
    }
}
