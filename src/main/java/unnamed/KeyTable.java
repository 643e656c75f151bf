/*
 * Maps key bit masks to the label of a keypad key, and holds a shared table of masks.
 */
package unnamed;

public final class KeyTable {

    public static int autoJump = 1;
    /**
     * Each entry combines one or two bits, and keyName reports only the lowest bit it tests, so
     * 520 (512 + 8) yields "4" and 2050 (2048 + 2) yields "6".
     */
    public static int keyMasks[] = new int[]{
        520, 2050, 64, 256, 1040
    };

    /**
     * Tests bits in ascending order from 32 to 65536, so the lowest of them wins; bits below 32
     * are ignored.
     */
    public static String keyName(int mask) {
        if ((mask & 32) == 32) {
            return ("0");
        }
        if ((mask & 64) == 64) {
            return ("1");
        }
        if ((mask & 128) == 128) {
            return ("2");
        }
        if ((mask & 256) == 256) {
            return ("3");
        }
        if ((mask & 512) == 512) {
            return ("4");
        }
        if ((mask & 1024) == 1024) {
            return ("5");
        }
        if ((mask & 2048) == 2048) {
            return ("6");
        }
        if ((mask & 4096) == 4096) {
            return ("7");
        }
        if ((mask & 8192) == 8192) {
            return ("8");
        }
        if ((mask & 16384) == 16384) {
            return ("9");
        }
        if ((mask & 32768) == 32768) {
            return ("*");
        }
        if ((mask & 65536) == 65536) {
            return ("#");
        }

        // Reached when none of the tested bits is set, for example for mask 0.
        return Resources.getString(34);
    }

}
