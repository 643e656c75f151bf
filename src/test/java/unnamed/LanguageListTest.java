/*
 * Starts with a language list that holds only de-DE, so no chooser is shown. Index 3 is selected
 * and the menu is in German. The options screen holds no item labelled 96, and only language 3 is
 * marked as set.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LanguageListTest extends PhoneTest {

    @Test
    public void theOneLanguageTheDeviceListsIsTakenWithoutAsking() {
        start("HO-LangList: de-DE");
        skipToMenu();
        assertEquals(3, Resources.selectedIndex);
        assertEquals("Hauptmenü", Resources.getString(15));
        choose(11);
        for (byte[] item : GameController.itemTables[15]) {
            assertTrue(item[0] != 96);
        }
        assertTrue(Localization.isLangSet(3));
        assertFalse(Localization.isLangSet(0));
    }
}
