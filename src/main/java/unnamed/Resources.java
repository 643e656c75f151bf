package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's resources: the strings of the selected language with their placeholders, the
 * numbered tables, the screens and soft keys, the images, the step-by-step load behind the
 * loading bar, and the record stores. All of it is read from the JAR: /lang/TAG.txt (line n is
 * string n, "\n" a line break, %0 to %9 the placeholders), /tables.txt, /screens.txt and
 * /img/ID.png.
 */
public final class Resources {

    public static int selectedIndex;
    private static String[] strings;
    private static String[] replaced;
    /**
     * Indexed by string id, so ids from 256 up cannot take placeholder values.
     */
    private static String[][] params = new String[256][];
    private static final String[] labels = new String[24];
    private static String[] pageRows = new String[0];
    private static int pageRowCount;

    private static final Object[] tables = new Object[80];
    private static final int[] columns = new int[80];

    /** Images by id: those loaded for good, and the splash images held while they show. */
    public static final Image[] primaryCache = new Image[64];
    public static final Image[] secondaryCache = new Image[64];
    private static final int[] kinds = new int[64];

    private static int loadState;
    private static int loadedParts;

    private static String[] keys;
    private static byte[][] staged;
    private static int recordCount;

    private Resources() {
    }

    // ---------------------------------------------------------------- strings

    /**
     * Tags of Localization.LANGUAGES without a strings file read as the first language.
     */
    public static final void selectIndex(int index) {
        selectedIndex = index;
        String text = readText("/lang/" + Localization.LANGUAGES[index] + ".txt");
        // A missing file reads as null; the first language stands in for it.
        if (text == null) {
            text = readText("/lang/" + Localization.LANGUAGES[0] + ".txt");
        }
        Vector lines = new Vector();
        int start = 0;
        // <= keeps the piece after a final newline, so line n stays string n: "a\nb\n" gives "a",
        // "b" and "".
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            // Turns the two characters \ and n into a line break; the search restarts from the
            // start, which ends because the inserted break is no backslash.
            for (int esc = line.indexOf("\\n"); esc >= 0; esc = line.indexOf("\\n")) {
                line = line.substring(0, esc) + '\n' + line.substring(esc + 2);
            }
            lines.addElement(line);
            start = end + 1;
        }
        strings = new String[lines.size()];
        lines.copyInto(strings);
        // Fresh for each language, so setLabel replacements end when a language is selected.
        replaced = new String[strings.length];
    }

    public static final void selectByName(String tag) {
        // A tag not in the list leaves the language as it was.
        for (int i = 0; i < Localization.LANGUAGES.length; ++i) {
            if (Localization.LANGUAGES[i].equals(tag)) {
                selectIndex(i);
            }
        }
    }

    /**
     * String id with its placeholders filled from the values put for it; -1 is the empty string.
     * A string without placeholders is returned as it is stored, so callers may compare it by
     * reference.
     */
    public static final String getString(int id) {
        if (id < 0) {
            return "";
        }
        // A setLabel replacement wins over the file text.
        String text = replaced[id] != null ? replaced[id] : strings[id];
        if (text.indexOf('%') < 0) {
            return text;
        }
        StringBuffer filled = new StringBuffer();
        String[] values = params[id];
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            // n is the digit after the '%'; any other character gives a value outside 0 to 9 and
            // the '%' stays as text, as does a '%' at the very end.
            int n = i + 1 < text.length() ? text.charAt(i + 1) - '0' : -1;
            if (c == '%' && n >= 0 && n <= 9) {
                // A placeholder without a value disappears: "%0 of %1" with only "3" put gives "3
                // of ".
                if (values != null && n < values.length && values[n] != null) {
                    filled.append(values[n]);
                }
                ++i;
            } else {
                filled.append(c);
            }
        }
        return filled.toString();
    }

    public static final String getText(int id) {
        return getString(id);
    }

    public static final void putString(int id, String value) {
        putStrings(id, new String[] { value });
    }

    public static final void putPair(int id, String first, String second) {
        putStrings(id, new String[] { first, second });
    }

    public static final void putStrings(int id, String[] values) {
        // The array is kept, not copied, and stays across language changes until replaced.
        params[id] = values;
    }

    /**
     * Replaces the text of string id until another language is selected.
     */
    public static final void setLabel(int id, String text) {
        replaced[id] = text;
    }

    // ---------------------------------------------------------------- labels and page rows

    /**
     * Keeps row i's text cut to the longest start that fits width.
     */
    public static final void cacheLabel(String text, int i, int width, Font font) {
        int length = text.length();
        // Drops one character at a time from the end; when not even one fits, the label is empty.
        while (length > 0 && font.substringWidth(text, 0, length) > width) {
            --length;
        }
        labels[i] = text.substring(0, length);
    }

    public static final String getLabel(int i) {
        return labels[i];
    }

    public static final void setRowCount(int count) {
        // Discards the previous page's rows; getLabelId can keep at most count rows.
        pageRows = new String[count];
        pageRowCount = 0;
    }

    /**
     * Keeps one wrapped line of a text page and gives the id getItemName reads it back by.
     */
    public static final int getLabelId(String text) {
        pageRows[pageRowCount] = text;
        return pageRowCount++;
    }

    public static final String getItemName(int id) {
        return pageRows[id];
    }

    // ---------------------------------------------------------------- measures

    public static final int measureWidth(String text, Font font) {
        return font.stringWidth(text);
    }

    public static final int measureRange(String text, int start, int length, Font font) {
        return font.substringWidth(text, start, length);
    }

    public static final int measureChar(char c, Font font) {
        return font.charWidth(c);
    }

    public static final int measureId(int id, Font font) {
        return font.stringWidth(getString(id));
    }

    public static final int fontHeight(Font font) {
        return font.getHeight();
    }

    // ---------------------------------------------------------------- tables

    /**
     * Entry index of a table read as one list; table 62 is kept as bytes.
     */
    public static final int getValue(int table, int index) {
        Object values = tables[table];
        // Byte entries come back signed: 200 read into a byte table returns -56.
        return values instanceof byte[] ? ((byte[]) values)[index] : ((int[]) values)[index];
    }

    public static final int getValue(int table, int row, int column) {
        // Row-major: with 3 columns, row 2 column 1 is entry 7.
        return getValue(table, row * columns[table] + column);
    }

    public static final int getTableValue(int table, int row, int column) {
        return getValue(table, row, column);
    }

    public static final int getRowCount(int table) {
        // Whole rows only; entries past the last full row are not counted.
        return getArrayLength(table) / columns[table];
    }

    public static final int[] getIntArray(int table) {
        // Throws ClassCastException for a table read with the bytes flag.
        return (int[]) tables[table];
    }

    public static final int getArrayLength(int table) {
        Object values = tables[table];
        return values instanceof byte[] ? ((byte[]) values).length : ((int[]) values).length;
    }

    /**
     * The bytes of a byte table themselves, so a change to them is what later reads see.
     */
    public static final byte[] getRecord(int table) {
        return (byte[]) tables[table];
    }

    /**
     * The two bytes at offset, high byte first.
     */
    public static final int readValue(byte[] row, int offset) {
        // Masking stops sign extension: bytes 0x01 and 0x2C give 300.
        return (row[offset] & 0xFF) << 8 | row[offset + 1] & 0xFF;
    }

    // ---------------------------------------------------------------- images

    public static final Image loadImage(int id) {
        if (primaryCache[id] == null) {
            // A failed load stays null and is tried again on the next call.
            primaryCache[id] = createImage(id);
        }
        return primaryCache[id];
    }

    public static final Image getImage(int id) {
        // A held splash image hides the one loaded for good under the same id.
        return secondaryCache[id] != null ? secondaryCache[id] : loadImage(id);
    }

    public static final int getWidth(int id) {
        return getImage(id).getWidth();
    }

    public static final int getHeight(int id) {
        return getImage(id).getHeight();
    }

    /**
     * 1 an image, 4 a sprite sheet, 5 an id that has nothing to draw.
     */
    public static final int getKind(int id) {
        // Ids not listed in table 1, and negative ids, read as 5.
        return id < 0 || kinds[id] == 0 ? 5 : kinds[id];
    }

    public static final void holdImage(int id) {
        // Loads its own copy each time rather than reusing primaryCache.
        secondaryCache[id] = createImage(id);
    }

    public static final void releaseImage(int id) {
        secondaryCache[id] = null;
    }

    public static final boolean hasIcon(int id) {
        return secondaryCache[id] != null;
    }

    public static final void release(Image[] cache) {
        for (int i = 0; i < cache.length; ++i) {
            cache[i] = null;
        }
    }

    private static Image createImage(int id) {
        try {
            return Image.createImage("/img/" + id + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- loading

    public static final int getLoadState() {
        return loadState;
    }

    public static final int getLoadedParts() {
        return loadedParts;
    }

    /**
     * Loads the next part: the tables, then the screens, then each image of table 1 that loads at
     * boot. The images are listed in the tables, so the total is known from the first part on.
     */
    public static final void advanceLoad() {
        if (loadedParts == 0) {
            readTables(readText("/tables.txt"));
            // Column 0 of table 1 is the image id, column 1 its kind.
            for (int row = 0; row < getRowCount(1); ++row) {
                kinds[getValue(1, row, 0)] = getValue(1, row, 1);
            }
        } else if (loadedParts == 1) {
            readScreens(readText("/screens.txt"));
        } else if (getValue(1, loadedParts - 2, 2) != 0) {
            loadImage(getValue(1, loadedParts - 2, 0));
        }
        // Known only once the tables are read, so it is set again each part: 10 rows give 12
        // parts.
        int parts = getRowCount(1) + 2;
        GameController.setLoadTotal(parts);
        GameController.onLoadProgress(++loadedParts);
        // Only the part that reaches the total marks the load done and ticks the controller.
        if (loadedParts == parts) {
            loadState = 1;
            GameController.tick();
        }
    }

    /**
     * Blocks "table ID COLUMNS [bytes]" followed by the values, row after row; # starts a
     * comment.
     */
    private static void readTables(String text) {
        Vector words = words(text);
        for (int i = 0; i < words.size(); ) {
            // Word i is the "table" keyword and is not checked; i + 1 is the id, i + 2 the column
            // count.
            int table = Integer.parseInt((String) words.elementAt(i + 1));
            columns[table] = Integer.parseInt((String) words.elementAt(i + 2));
            boolean bytes = i + 3 < words.size() && "bytes".equals(words.elementAt(i + 3));
            i += bytes ? 4 : 3;
            int end = i;
            // A block's values run to the next "table" word or the end of the text.
            while (end < words.size() && !"table".equals(words.elementAt(end))) {
                ++end;
            }
            int[] values = new int[end - i];
            byte[] small = new byte[end - i];
            for (int j = 0; j < values.length; ++j) {
                values[j] = Integer.parseInt((String) words.elementAt(i + j));
                // The byte copy keeps only the low 8 bits: 300 becomes 44.
                small[j] = (byte) values[j];
            }
            tables[table] = bytes ? (Object) small : values;
            i = end;
        }
    }

    /**
     * Lines "soft ID LABEL TYPE COMMAND", "screen ID TITLE KIND LEFT RIGHT" and
     * "item LABEL COMMAND ARGUMENT CODE", an item belonging to the screen above it. Soft keys and
     * screens are listed in the order of their ids.
     */
    private static void readScreens(String text) {
        Vector words = words(text);
        Vector soft = new Vector();
        Vector screens = new Vector();
        Vector items = new Vector();
        for (int i = 0; i < words.size(); ) {
            String kind = (String) words.elementAt(i);
            // screen lines carry five numbers, soft and item lines four.
            int[] v = new int[kind.equals("screen") ? 5 : 4];
            for (int j = 0; j < v.length; ++j) {
                v[j] = Integer.parseInt((String) words.elementAt(i + 1 + j));
            }
            if (kind.equals("soft")) {
                // The soft key's own id is dropped, so its place in the file is its id; the label
                // takes two bytes, high first, as readValue reads them.
                soft.addElement(new byte[] { (byte) (v[1] >> 8), (byte) v[1], (byte) v[2], (byte) v[3] });
            } else if (kind.equals("screen")) {
                // The screen id is dropped likewise; title, kind and the two soft keys take one
                // byte each, so values above 127 wrap.
                screens.addElement(new byte[] { (byte) v[1], (byte) v[2], (byte) v[3], (byte) v[4] });
                // Each screen opens its own item list; an item line before the first screen line
                // throws NoSuchElementException from lastElement.
                items.addElement(new Vector());
            } else {
                ((Vector) items.lastElement())
                        .addElement(new byte[] { (byte) v[0], (byte) v[1], (byte) v[2], 1, (byte) v[3] });
            }
            i += v.length + 1;
        }
        GameLoop.itemTable = new byte[soft.size()][];
        soft.copyInto(GameLoop.itemTable);
        GameController.screenDefs = new byte[screens.size()][];
        screens.copyInto(GameController.screenDefs);
        GameController.itemTables = new byte[screens.size()][][];
        for (int s = 0; s < screens.size(); ++s) {
            Vector rows = (Vector) items.elementAt(s);
            GameController.itemTables[s] = new byte[rows.size()][];
            rows.copyInto(GameController.itemTables[s]);
        }
    }

    private static Vector words(String text) {
        Vector words = new Vector();
        int start = -1;
        boolean comment = false;
        // Runs one past the end with a made-up newline so the last word is kept.
        for (int i = 0; i <= text.length(); ++i) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            // A comment runs from '#' to the end of its line; a '#' right after a word ends that
            // word.
            comment = c == '#' || comment && c != '\n';
            // Spaces, tabs, newlines and other control characters all separate words.
            if (c > ' ' && !comment) {
                if (start < 0) {
                    start = i;
                }
            } else if (start >= 0) {
                words.addElement(text.substring(start, i));
                start = -1;
            }
        }
        return words;
    }

    private static String readText(String name) {
        try {
            InputStream in = Resources.class.getResourceAsStream(name);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            StringBuffer lines = new StringBuffer(text.length());
            // Carriage returns are stripped so CRLF files split into the same lines.
            for (int i = 0; i < text.length(); ++i) {
                if (text.charAt(i) != '\r') {
                    lines.append(text.charAt(i));
                }
            }
            return lines.toString();
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- record stores

    /**
     * Names the record stores; store n keeps one record.
     */
    public static final void setKeys(String[] names) {
        keys = names;
        staged = new byte[names.length][];
    }

    /**
     * The record of store n, or null when nothing was stored; create makes the store if it is
     * missing.
     */
    public static final byte[] readRecord(int n, boolean create) {
        byte[] data = null;
        try {
            // Each store keeps a single record, at id 1.
            RecordStore store = RecordStore.openRecordStore(keys[n], create);
            if (store.getNumRecords() > 0) {
                data = store.getRecord(1);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
        // Any failure counts as nothing stored: data stays null and the count reads 1.
        recordCount = data == null ? 1 : 0;
        return data;
    }

    /**
     * What the last read found: 1 when nothing was stored, 0 when a record was read.
     */
    public static final int getRecordCount() {
        return recordCount;
    }

    public static final int[] readSettings(int n) {
        byte[] data = readRecord(n, false);
        if (data == null) {
            return null;
        }
        // Four bytes per int and leftover bytes ignored: 10 bytes give 2 values.
        int[] values = new int[data.length / 4];
        DataInputStream in = openReader(data);
        try {
            for (int i = 0; i < values.length; ++i) {
                values[i] = in.readInt();
            }
        } catch (Exception e) {
        }
        closeStream(in);
        return values;
    }

    public static final void putInts(int n, int[] values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < values.length; ++i) {
                out.writeInt(values[i]);
            }
        } catch (Exception e) {
        }
        // Only staged; nothing reaches the store until commit or flush.
        putBytes(n, bytes.toByteArray());
    }

    public static final void putBytes(int n, byte[] data) {
        // A later put for the same store replaces the earlier one.
        staged[n] = data;
    }

    /**
     * Writes what was put for store n.
     */
    public static final void commit(int n) {
        byte[] data = staged[n];
        if (data == null) {
            return;
        }
        try {
            RecordStore store = RecordStore.openRecordStore(keys[n], true);
            // Overwrites record 1 when present, else adds it, which on an empty store becomes
            // record 1.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
            // Cleared only after a successful write, so a failed commit is tried again at the next
            // flush.
            staged[n] = null;
        } catch (Exception e) {
        }
    }

    public static final void deleteRecord(int n) {
        // Dropping the staged data keeps a later flush from recreating the store.
        staged[n] = null;
        try {
            RecordStore.deleteRecordStore(keys[n]);
        } catch (Exception e) {
        }
    }

    /**
     * Writes whatever was put and not yet committed; runs on pause and exit.
     */
    public static final void flush() {
        // Does nothing before setKeys; resetAll below needs it first.
        for (int n = 0; keys != null && n < keys.length; ++n) {
            commit(n);
        }
    }

    public static final void resetAll() {
        for (int n = 0; n < keys.length; ++n) {
            deleteRecord(n);
        }
    }

    public static final DataInputStream openReader(byte[] data) {
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    public static final void closeStream(Object stream) {
        try {
            // Any failure to close, including a null stream, is ignored.
            if (stream instanceof InputStream) {
                ((InputStream) stream).close();
            } else {
                ((OutputStream) stream).close();
            }
        } catch (Exception e) {
        }
    }

    // ---------------------------------------------------------------- rectangles

    /**
     * Keeps the edges x, y, x + w, y + h.
     */
    public static final void setRect(int[] rect, int x, int y, int w, int h) {
        rect[0] = x;
        rect[1] = y;
        // Right and bottom are exclusive edges: x 10 with w 5 keeps 10 and 15.
        rect[2] = x + w;
        rect[3] = y + h;
    }

    public static final void copyRect(int[] to, int[] from) {
        System.arraycopy(from, 0, to, 0, 4);
    }

    public static final void intersectRect(int[] rect, int[] other) {
        // May leave right <= left; isEmptyRect tells.
        rect[0] = Math.max(rect[0], other[0]);
        rect[1] = Math.max(rect[1], other[1]);
        rect[2] = Math.min(rect[2], other[2]);
        rect[3] = Math.min(rect[3], other[3]);
    }

    public static final boolean isEmptyRect(int[] rect) {
        return rect[2] <= rect[0] || rect[3] <= rect[1];
    }
}
