package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * One spark of a combo jump: its position and the frame of the Effects tile it shows.
 */
public final class Entity {

    public int x;
    public int y;
    /**
     * Starts at 0. Effects.update drops the spark once this reaches extraValue.
     */
    public int frame;

    /**
     * The owner is the running MIDlet; a spark keeps nothing of it.
     */
    public Entity(MIDlet owner) {
    }
}
