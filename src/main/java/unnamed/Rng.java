package unnamed;

/**
 * Seeded generator for the platform layout, so a round follows from its seed alone.
 */
public final class Rng {

    public static int seed = 1;
    public static int current = 1;

    private Rng() {
    }

    /**
     * Linear congruential step; the result drops the sign bit, so callers can take % of it.
     */
    public static int next() {
        current = current * 1103515245 + 12345;
        // Shifting and masking to 30 bits gives 0 to 2^30 - 1; current itself wraps on overflow.
        return (current >>> 1) & 0x3fffffff;
    }
}
