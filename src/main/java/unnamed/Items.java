package unnamed;

/**
 * The items that rise from the character while the power-up runs; positions and speeds in 10-bit
 * fixed point, one slot each for GameMain's 50.
 */
public final class Items {

    /**
     * Parallel arrays: index i of each array describes the same item.
     */
    public static int[] xs;
    public static int[] ys;
    public static int[] speeds;
    public static int[] lifetimes;
    public static boolean[] active;
    public static long lastSpawnTime;
    public static long spawnDelay;

    private Items() {
    }
}
