/*
 * Holds compile-time switches and timing values, such as the 50 ms polling sleep used by the
 * license checker.
 */
package unnamed;

public class MCF_Constants {

    public static final boolean DEBUG_MODE = false;
    public static final boolean ADD_DEBUG_INFO = true;
    public static final int DEBUG_PAUSE = 10000;

    public static final boolean FAKE_SERVER = false;

    public static final int SLEEP = 50;

    public static final boolean SIMPLE_UTF_CONVERSION = false;

    public static final boolean UNLOCKABLE_DEMO = false;
    public static final byte UNLOCK_VALUE = '6';

    public static final int WAIT_AFTER_SMS = 30000;

    /**
     * Durations are in milliseconds: one hour, five minutes and 365 days. The L suffixes keep the
     * products in long arithmetic, because 365 days (31,536,000,000 ms) exceeds int range.
     */
    public static final long DONT_RESEND_SMS_TIME = 60L * 60L * 1000L;
    public static final long DONT_RECONNECT_TIME = 5L * 60L * 1000L;
    public static final long MAX_PREPAID_TIME = 365L * 24L * 60L * 60L * 1000L;

}
