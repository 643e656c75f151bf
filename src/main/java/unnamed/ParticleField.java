/*
 * Animates three groups (modes) of particles that rise up the screen, storing positions in 10-bit
 * fixed point; each mode has its own speed range and is drawn with its own frame of tile 22.
 * allocate must run before reset, because fresh arrays hold frame 0 rather than -1 and every slot
 * would count as live. reset clears all slots and seeds slot 0. update runs each tick: it moves
 * particles up, wraps them to the bottom, and adds one slot per mode each second until spawnCount
 * reaches 4. Once spawning stops, particles fall away, and the power-up flag is then cleared.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ParticleField {

    private static final int MODE_COUNT = 3;
    private static final int MAX_PARTICLES_PER_MODE = 6;
    private static final int PARTICLES_PER_SPAWN_CALL = 1;
    /**
     * 2048 in fixed point, which is 2 pixels per update.
     */
    private static final int MIN_SPEED = 1024 << 1;

    private static int[][] xPositions;  // [mode][particle] x * 2^10
    private static int[][] yPositions;  // [mode][particle] y * 2^10
    private static int[][] speeds;      // [mode][particle] speed * 2^10
    private static int[][] frames;      // [mode][particle] frame index, -1 = inactive
    private static boolean exhausted;   // no more particles to spawn
    private static int spawnCount;      // how many times spawn has been called
    private static long lastSpawnTime;  // timestamp of last spawn attempt

    private static int spawnIntervalMs = 1000;

    private static final int[] minSpeeds = {MIN_SPEED, MIN_SPEED, MIN_SPEED};
    /**
     * Upper bounds per mode are 6144, 4096 and 3072, that is 6, 4 and 3 pixels per update.
     */
    private static final int[] maxSpeeds = {MIN_SPEED * 3, MIN_SPEED << 1, MIN_SPEED * 3 >> 1};

    public static boolean isExhausted() {
        return exhausted;
    }
    public static void allocate() {
        xPositions = new int[MODE_COUNT][MAX_PARTICLES_PER_MODE];
        yPositions = new int[MODE_COUNT][MAX_PARTICLES_PER_MODE];
        speeds = new int[MODE_COUNT][MAX_PARTICLES_PER_MODE];
        frames = new int[MODE_COUNT][MAX_PARTICLES_PER_MODE];
    }

    private static void spawnRow(int rowIndex) {
        // With one particle per call, row n fills only slot n of each mode.
        final int base = rowIndex * PARTICLES_PER_SPAWN_CALL;
        final int end = base + PARTICLES_PER_SPAWN_CALL;

        for (int mode = 0; mode < MODE_COUNT; mode++) {
            for (int i = base; i < end; i++) {
                xPositions[mode][i] = GameLoop.randomRange(0, GameMain.screenWidth) << 10;
                // New particles start exactly on the bottom edge, so update does not count them as
                // active until their first move upward.
                yPositions[mode][i] = GameMain.screenHeight * (1 << 10);
                speeds[mode][i] = GameLoop.randomRange(minSpeeds[mode], maxSpeeds[mode]);
                // A random start staggers each particle's place in draw's offset table; any
                // non-negative value also marks the slot as live.
                frames[mode][i] = GameLoop.randomRange(0 , 2048);
            }
        }
    }
    public static void reset() {
        exhausted = false;
        spawnCount = 0;

        for (int mode = 0; mode < MODE_COUNT; mode++) {
            for (int i = 0; i < MAX_PARTICLES_PER_MODE; i++) {
                yPositions[mode][i] = 0;
                xPositions[mode][i] = 0;
                speeds[mode][i] = 0;
                frames[mode][i] = -1;
            }
        }

        spawnRow(spawnCount++);
        lastSpawnTime = System.currentTimeMillis();
    }

    public static void resume() {
        // Restarting the clock puts off the next spawn by 1000 ms and exhaustion by 5000 ms, both
        // counted from the resume.
        lastSpawnTime = System.currentTimeMillis();
        exhausted = false;
    }

    public static void update() {
        boolean anyActive = false;

        for (int mode = 0; mode < MODE_COUNT; mode++) {
            for (int i = 0; i < MAX_PARTICLES_PER_MODE; i++) {

                if (frames[mode][i] < 0) continue;

                yPositions[mode][i] -= speeds[mode][i];

                if (yPositions[mode][i] < (GameMain.screenHeight << 10)) {
                    anyActive = true;
                }

                if (!exhausted) {
                    // While spawning continues, a particle that passes the top reappears at the
                    // bottom at a new random x.
                    if (yPositions[mode][i] < 0) {
                        yPositions[mode][i] = GameMain.screenHeight << 10;
                        xPositions[mode][i] = GameLoop.randomRange(0, GameMain.screenWidth) << 10;
                        frames[mode][i]++;
                    }
                } else {
                    // No more spawning — let remaining particles drift off and animate fast
                    frames[mode][i]++;
                    // Combined with the subtraction above, the particle moves down by three times
                    // its speed, for example 6 px per update for speed 2048.
                    yPositions[mode][i] += speeds[mode][i] << 2;
                }
            }
        }

        // Try to spawn a new row after interval
        long now = System.currentTimeMillis();
        if (now - spawnIntervalMs > lastSpawnTime && spawnCount < 4) {
            spawnRow(spawnCount++);
            lastSpawnTime = now;
        }

        // After 5 seconds, no more spawning
        if (now - 5000 > lastSpawnTime) {
            exhausted = true;
            Config.useLargeSteps();
        }

        // Clear the power-up flag once every particle has left the screen
        if (!anyActive && exhausted) {
            GameMain.powerUpActive = false;
        }
    }

    public static void draw(Graphics g) {
        for (int mode = 0; mode < MODE_COUNT; mode++) {
            for (int i = 0; i < MAX_PARTICLES_PER_MODE; i++) {
                if (frames[mode][i] < 0) continue;

                int screenY = yPositions[mode][i] >> 10;

                // Table 77 offsets are added before the >> 10 shift, so they are in fixed point: a
                // value of 1024 moves the particle by one pixel.
                int rowCount = Resources.getArrayLength(77);
                int[] rowTable = Resources.getIntArray(77);
                int frameOffset = rowTable[(GameLoop.getFrameCount() + frames[mode][i]) % rowCount];

                GameLoop.drawClippedTile(g, 22, xPositions[mode][i] + frameOffset >> 10, screenY, mode);
            }
        }
    }
}
