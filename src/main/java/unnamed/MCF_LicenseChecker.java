package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * <p>Conditionally runs the content of a MIDlet.</p>
 *
 * <p>The game runs as a demo limited by the application properties
 * <code>Demo-Sessions</code> and <code>Demo-Timeout</code>.
 * Afterwards the user is asked to send an SMS with the property
 * <code>Code</code> to the number in <code>Short-Number</code>.</p>
 *
 * <p>Texts are loaded from <code>MCF_texts.txt</code>, one per line.
 * They may contain <code>&lt;name&gt;</code> sequences, which are replaced
 * by the application property of that name.</p>
 */
public final class MCF_LicenseChecker implements Runnable, CommandListener {

    /**
     * True only while the game itself runs inside the demo window; MCF_LicenseMidlet forwards
     * lifecycle calls only while this is set.
     */
    public boolean childStarted = false;

    private MCF_LicenseMidlet app;

    /*
     * Set once the checker thread has been started.
     */
    private boolean started = false;

    /*
     * Current state of this object.
     */
    private int state;

    /*
     * Next state may be set to change at the end
     * of this round.
     * Zero means do not change the state.
     */
    private int nextState;

    /*
     * Screen currently shown by the checker.
     */
    private javax.microedition.lcdui.Displayable curScreen;

    private String[] texts;
    private int formPositiveAction;
    private int formNegativeAction;
    private javax.microedition.lcdui.Command cmdPositive;
    private javax.microedition.lcdui.Command cmdNegative;

    /*
     * Stores user interaction.
     */
    private int key;
    /**
     * Internal codes written by commandAction, not device key codes; turn reads them on its next
     * round.
     */
    private static final int KEY_OK = -6;
    private static final int KEY_BACK = -7;

    /*
     * Data files.
     */
    private static final String RMS_NAME = "demo";
    private static final String TEXT_FILE = "MCF_texts.txt";

    private static final int TXT_SENDING_CAPTION = 0;
    private static final int TXT_WAIT_PLEASE = 1;
    private static final int TXT_DEMO_CAPTION = 2;
    private static final int TXT_DEMO_TEXT = 3;
    private static final int TXT_THANKS_CAPTION = 4;
    private static final int TXT_THANKS_TEXT = 5;
    private static final int TXT_ERROR_SMS_CAPTION = 6;
    private static final int TXT_ERROR_SMS_TEXT = 7;
    private static final int TXT_OK = 8;
    private static final int TXT_EXIT = 9;

    /*
     * Each state object has an integer ID.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_EXIT = 1;
    private static final int STATE_QUESTION = 2;
    private static final int STATE_THANKS = 3;
    private static final int STATE_ERROR_SMS = 4;
    private static final int STATE_SEND_SMS = 5;

    private String debugInfo;

    /**
     * Creates a checker for the given MIDlet.
     */
    public MCF_LicenseChecker(MCF_LicenseMidlet app) {
        this.app = app;
    }

    /**
     * Called by <code>MCF_LicenseMidlet</code>; starts the checker thread once.
     */
    public void startApp() {
        if (!started) {
            started = true;
            new Thread(this).start();
        }
    }

    public void run() {
        /*
         * Negative means no time limit.
         * 0 means no demo is available any more
         * and the user is just asked to buy or exit.
         */
        long startTime;
        // Also resets the unlocked flag and may count this session in the record store.
        long endTime = getTimeLimit();

        if (endTime != 0) {
            // Must be set before app.startApp so that the MIDlet's own startApp forwards to the
            // game.
            childStarted = true;
            app.startApp();
            if (endTime < 0) {
                // With no timeout the game keeps running and the checker thread ends without
                // showing any screen.
                return;
            }
            startTime = System.currentTimeMillis();

            // The first condition ends the demo if the clock moves backwards. Example: a 60 s
            // timeout ends once 60,000 ms have passed.
            while (startTime <= System.currentTimeMillis() && startTime + endTime > System.currentTimeMillis()) {
                Thread.yield();
                try {
                    Thread.sleep(MCF_Constants.SLEEP);
                } catch (Exception e) {
                }
                ;
            }
            // The game is paused, and lifecycle forwarding stops, before the checker takes over
            // the display.
            app.pauseApp();
            childStarted = false;
        }

        /*
         * Show the checker screens until the exit state is reached.
         */
        while (state != STATE_EXIT) {
            // State changes only at the start of a round, so a screen set during turn is built on
            // the next pass.
            if (nextState > 0) {
                init();
            }
            turn();
            /*
             * Change screen if the current is not the one set by this.
             */
            Thread.yield();
            try {
                Thread.sleep(MCF_Constants.SLEEP);
            } catch (Exception e) {
            }
            ;
            // Takes the screen back if something else, such as a paused game, has replaced it.
            if (Display.getDisplay(app).getCurrent() != curScreen && curScreen != null) {
                setCurrent(curScreen);
            }
        }
    }

    /**
     * Switches to the next state and shows its screen.
     */
    private void init() {
        // Clears any key left from the previous screen so it cannot trigger the new one.
        key = 0;
        state = nextState;
        nextState = 0;
        switch (state) {
            case STATE_EXIT:
                // The loop in run still exits because state is now STATE_EXIT.
                app.notifyDestroyed();
                break;

            case STATE_QUESTION:
                initForm(TXT_DEMO_CAPTION, TXT_DEMO_TEXT, TXT_OK, STATE_SEND_SMS, TXT_EXIT, STATE_EXIT);
                break;

            case STATE_SEND_SMS:
                // Has no commands, so the user cannot leave while turn sends the message.
                initForm(TXT_SENDING_CAPTION, TXT_WAIT_PLEASE, -1, -1, -1, -1);
                break;

            case STATE_THANKS:
                initForm(TXT_THANKS_CAPTION, TXT_THANKS_TEXT, TXT_OK, STATE_EXIT, -1, -1);
                break;

            case STATE_ERROR_SMS:
                initForm(TXT_ERROR_SMS_CAPTION, TXT_ERROR_SMS_TEXT, TXT_OK, STATE_SEND_SMS, TXT_EXIT, STATE_EXIT);
                break;
        }
    }

    /**
     * Called periodically.
     */
    private void turn() {
        switch (state) {
            case STATE_INIT:
                // Texts must be loaded before the first form is built, because getString returns
                // null until then.
                loadTexts();
                nextState = STATE_QUESTION;
                break;

            case STATE_SEND_SMS:
                // Runs again each round until nextState moves on. Any failure, including missing
                // properties, leads to the error screen.
                sendSMS();
                break;

            default:
                // A negative action means the form has no command for that key, so it is ignored.
                if (key == KEY_OK && formPositiveAction >= 0) {
                    nextState = formPositiveAction;
                }
                if (key == KEY_BACK && formNegativeAction >= 0) {
                    nextState = formNegativeAction;
                }
                break;
        }
    }


    /*
     * Sends the "Code" property by SMS to the "Short-Number" property.
     */
    private void sendSMS() {
        String sending = app.getAppProperty("Short-Number");
        String text = app.getAppProperty("Code");

        try {
            String addr = "sms://" + sending;

            MessageConnection mc = (MessageConnection) Connector.open(addr);
            TextMessage txt = (TextMessage) mc.newMessage(MessageConnection.TEXT_MESSAGE);
            txt.setAddress(addr);
            txt.setPayloadText(text);
            mc.send(txt);
            mc.close();

            nextState = STATE_THANKS;
        } catch (Throwable e) {
            nextState = STATE_ERROR_SMS;
        }
    }

    /**
     * Initialize a form.
     *
     * @param caption title
     * @param text body
     * @param positive index of positive label at Command
     * @param positiveAction next state on positive key
     * @param negative index of negative label at Command
     * @param negativeAction next state on negative key
     */
    private void initForm(int caption, int text, int positive, int positiveAction, int negative, int negativeAction) {
        Form form = new Form(getString(caption));
        form.append(getString(text));
        // A negative index means no command. The matching field is cleared so stale commands are
        // not matched in commandAction.
        if (positive >= 0) {
            cmdPositive = new javax.microedition.lcdui.Command(getString(positive),
                                                               javax.microedition.lcdui.Command.OK,
                                                               0);
            form.addCommand(cmdPositive);
        } else {
            cmdPositive = null;
        }
        if (negative >= 0) {
            cmdNegative = new javax.microedition.lcdui.Command(getString(negative),
                                                               javax.microedition.lcdui.Command.BACK,
                                                               1);
            form.addCommand(cmdNegative);
        } else {
            cmdNegative = null;
        }
        form.setCommandListener(this);
        formPositiveAction = positiveAction;
        formNegativeAction = negativeAction;

        setCurrent(form);
    }

    public void commandAction(javax.microedition.lcdui.Command cmd, javax.microedition.lcdui.Displayable displayable) {
        // Ignores commands from screens that are no longer current. Only the key is recorded; the
        // checker thread acts on it.
        if (displayable == curScreen && cmd != null) {
            if (cmd == cmdPositive) {
                key = KEY_OK;
            } else if (cmd == cmdNegative) {
                key = KEY_BACK;
            }
        }
    }

    /**
     * Sets displayable screen (updates screen variable,
     * displays it, and yields).
     */
    private void setCurrent(javax.microedition.lcdui.Displayable screen) {
        curScreen = screen;
        Display.getDisplay(app).setCurrent(screen);
        Thread.yield();
    }

    /**
     * Loads available texts.
     */
    private void loadTexts() {
        // If the resource is missing, getResource returns null, and utf8 then throws in the String
        // fallback.
        String txts = utf8(getResource(TEXT_FILE));
        // One text per line.
        // Allows "\\n" for new lines, and <app-property> sequences.
        //
        // Remove carriage returns.
        //
        int carReturn = txts.indexOf('\r');
        // CR characters are removed first so that CRLF files split into the same lines as LF
        // files.
        while (carReturn >= 0) {
            txts = txts.substring(0, carReturn) + txts.substring(carReturn + 1);
            carReturn = txts.indexOf('\r');
        }
        // Process lines
        //
        int i = 0;
        while (i < txts.length()) {
            int j = txts.indexOf('\n', i);
            if (j < 0) {
                // The last line needs no trailing newline. A trailing newline does not add an
                // empty final entry.
                j = txts.length();
            }
            String line = txts.substring(i, j);
            // Replace escaped line breaks.
            //
            int esc = line.indexOf("\\n");
            while (esc >= 0) {
                // Example: the text a\nb becomes "a", a real line break, then "b".
                line = line.substring(0, esc) + '\n' + line.substring(esc + 2);
                esc = line.indexOf("\\n");
            }
            // Store text.
            //
            texts = addToArray(texts, line);
            // Go on.
            //
            i = j + 1;
        }
    }

    /**
     * Returns a string from the resource array (after it was loaded).
     * Each <code>&lt;name&gt;</code> sequence is replaced by the URI-decoded
     * application property of that name, if it exists.
     *
     * @param i line number (starts at zero)
     */
    private String getString(int i) {
        // Out-of-range indexes, and calls before the texts are loaded, give null.
        if (i < 0 || texts == null || i >= texts.length) {
            return null;
        }
        String res = texts[i];

        // Replace controlled values.
        int start = res.indexOf('<');
        while (start >= 0) {
            int end = res.indexOf('>', start);
            if (start < end) {
                String property = res.substring(start + 1, end);
                // An unknown property leaves the tag as it is and the search continues after its
                // '>'.
                property = decodeURI(app.getAppProperty(property));
                if (property != null) {
                    // The search resumes at the replaced position, so a value containing '<' is
                    // expanded again.
                    res = res.substring(0, start) + property + res.substring(end + 1);
                } else {
                    start = end;
                }
            } else {
                // A '<' with no later '>' ends the substitution.
                break;
            }
            start = res.indexOf('<', start);
        }

        return res;
    }

    /**
     * Converts a UTF-8 byte array into a string.
     *
     * @param bytes byte array to convert
     * @return the decoded string, or the bytes in the default encoding on error
     */
    public String utf8(byte[] bytes) {
        try {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(bytesOut);
            // readUTF expects a two-byte length prefix. This caps the input at 65535 bytes and
            // uses the modified UTF-8 rules of DataInput.
            dataOut.writeShort(bytes.length);
            dataOut.write(bytes);
            ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytesOut.toByteArray());
            DataInputStream dataIn = new DataInputStream(bytesIn);

            return dataIn.readUTF();
        } catch (Exception e) {
        }
        // Falls back to the platform default encoding when the bytes are not readable as UTF.
        return new String(bytes);
    }

    /**
     * Decodes data from UTF-8 URI.
     */
    private String decodeURI(String value) {
        // Values without '%' are returned without going through a UTF round-trip.
        if (value == null || value.indexOf('%') < 0) {
            return value;
        }

        String res = null;
        try {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(bytesOut);
            int len = value.length();
            // Each %XX escape yields one byte from three characters. Example: "a%C3%A9" is 7
            // characters and gives 3 bytes.
            for (int i = 0; i < value.length(); ++i)
                if (value.charAt(i) == '%')
                    len -= 2;
            dataOut.writeShort(len);
            for (int i = 0; i < value.length(); ) {
                if (value.charAt(i) == '%') {
                    dataOut.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                    i += 3;
                } else {
                    // Only the low byte of each non-escaped char is written, so the input is
                    // expected to be ASCII.
                    dataOut.write(value.charAt(i));
                    ++i;
                }
            }
            byte[] bytes = bytesOut.toByteArray();
            res = new DataInputStream(new ByteArrayInputStream(bytes)).readUTF();
        } catch (Exception e) {
        }
        // Malformed escapes or invalid UTF give null, which getString treats as an unknown
        // property.
        return res;
    }

    /**
     * Loads a resource (including internal JAR).
     *
     * @param name file name
     * @return bytes
     */
    private byte[] getResource(String name) {
        // Class.getResourceAsStream resolves names without '/' relative to the class's package, so
        // a '/' is added to make the name absolute. An empty name throws here.
        if (name.charAt(0) != '/') {
            name = "/" + name;
        }
        try {
            InputStream in = (InputStream) app.getClass().getResourceAsStream(name);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream res = new ByteArrayOutputStream();

            int read = 1;
            while (read > 0) {
                // A null stream, when the resource is missing, throws here and makes the method
                // return null.
                read = in.read(buffer);
                if (read > 0) {
                    res.write(buffer, 0, read);
                }
            }

            return res.toByteArray();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Appends a String to an array.
     *
     * This static method creates an array if it is <code>null</code>,
     * extends the array by one and appends the String at the last position.
     *
     * @param array the array to extend
     * @param append the String to append
     * @return new array with appended String
     */
    private static String[] addToArray(String[] array, String append) {
        // Copies the whole array on each append, which costs quadratic time in the number of
        // lines.
        String[] res;
        if (array == null) {
            res = new String[1];
        } else {
            res = new String[array.length + 1];
            System.arraycopy(array, 0, res, 0, array.length);
        }
        res[res.length - 1] = append;
        return res;
    }

    private long getTimeLimit() {
        unlocked = false;
        int limit = -1;
        try {
            limit = Integer.parseInt(app.getAppProperty("Demo-Sessions"));
        } catch (Exception e) {
        }

        // RMS
        int val = 0;
        // Sessions are counted only when a positive limit is set. A limit of 0 keeps val at 0 and
        // never expires.
        if (limit > 0)
            val = loadAndSaveData(false);

        // Example: with Demo-Sessions=3, the fourth start reads val=4 and returns 0, which skips
        // the demo.
        if (limit >= 0 && val > limit) {
            return 0;
        }

        limit = -1;
        try {
            limit = Integer.parseInt(app.getAppProperty("Demo-Timeout"));
        } catch (Exception e) {
        }
        if (limit < 0) {
            return -1;
        }
        // Converts seconds to milliseconds as a long, avoiding int overflow.
        return limit * 1000l;
    }

    private boolean unlocked = false; // remember unlocked
    private int loadAndSaveData(boolean unlock) {
        RecordStore rms = null;
        int val = 1;
        try {
            rms = RecordStore.openRecordStore(RMS_NAME, false);
            // Uses the most recently added record ID as the counter record.
            byte[] rec = rms.getRecord(rms.getNextRecordID() - 1);
            val = 1 + (rec[0] & 0xff);
            // Stays at 255 because the counter is stored in one byte.
            val = Math.min(val, 0xff);
        } catch (Exception e) {
            // no counter stored yet
            try {
                // create record store
                rms = RecordStore.openRecordStore(RMS_NAME, true);
            } catch (Exception e2) {
            }
        }
        // Once unlocked, the counter is returned without being written again.
        if (unlocked)
            return val;

        if (unlock) {
            unlocked = true;
        }
        try {
            byte[] bytes = new byte[]{(byte) val};
            if (rms.getNumRecords() > 0) {
                rms.setRecord(rms.getNextRecordID() - 1, bytes, 0, bytes.length);
            } else {
                rms.addRecord(bytes, 0, bytes.length);
            }
            rms.closeRecordStore();
        } catch (Exception e) {
            // A failed write counts as fully used, which ends the demo once any limit is set.
            return 0xff;
        }
        return val;
    }

    /**
     * Debug output hook; does nothing in this build.
     */
    private void debug(String label) {
    }
}
