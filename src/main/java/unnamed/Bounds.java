package unnamed;

/**
 * The combo timer bar: tile drawn at x, y and covered from offsetX, offsetY by a black bar width
 * wide and value high; value runs from 0 back up to fullValue while a streak lasts.
 */
public final class Bounds {

    /**
     * All fields are static, so the game has exactly one timer bar.
     */
    public static int tile;
    public static int x;
    public static int y;
    public static int offsetX;
    public static int offsetY;
    public static int width;
    public static int value;
    public static int fullValue;

    private Bounds() {
    }
}
