package unnamed;

import java.util.Vector;

import telvavio.Midlet;

/**
 * Sparks left behind by a combo jump. Table 64 gives, per mode, the most sparks alive at once
 * (primaryValue), how far each drifts down per update (secondaryValue), the tile row (tile) and
 * its frame count, which is also a spark's life in updates (extraValue).
 */
public final class Effects {

    public static Vector entities;
    public static int primaryValue;
    public static int secondaryValue;
    public static int extraValue;
    public static int tile;

    private Effects() {
    }

    public static final void spawnEffect(int x, int y) {
        // Once primaryValue sparks are alive, further spawns are dropped, not queued.
        if (entities.size() < primaryValue) {
            Entity spark = new Entity(Midlet.instance);
            spark.x = x;
            spark.y = y;
            entities.addElement(spark);
        }
    }

    /**
     * Moves every spark down with the scroll and its drift, steps its frame, and drops it after
     * its last frame.
     */
    public static final void update() {
        // Walking backwards keeps removeElementAt from skipping the next spark.
        for (int i = entities.size() - 1; i >= 0; --i) {
            Entity spark = (Entity) entities.elementAt(i);
            spark.y += secondaryValue + ScrollingTrack.currentSpeed;
            // frame runs from 0 to extraValue - 1, so a spark lives extraValue updates.
            if (++spark.frame >= extraValue) {
                entities.removeElementAt(i);
            }
        }
    }
}
