/*
 * Steps a frame counter from firstFrame through lastFrame and back, advancing once every delay
 * calls to play; getFrame reads it.
 */
package unnamed;

/**
 * Loops the frames firstFrame..lastFrame of a character tile, one step every delay plays.
 */
public final class Animation {

    private final int firstFrame;
    private final int lastFrame;
    private final int delay;
    private int frame;
    private int ticks;

    public Animation(int tile, int firstFrame, int lastFrame, int delay) {
        this.firstFrame = firstFrame;
        this.lastFrame = lastFrame;
        this.delay = delay;
        this.frame = firstFrame;
    }

    public final void play() {
        // With delay 3 the frame advances on the third, sixth and ninth play; a delay of 0 or 1
        // advances on every call.
        if (++ticks >= delay) {
            ticks = 0;
            frame = frame >= lastFrame ? firstFrame : frame + 1;
        }
    }

    public final int getFrame() {
        return frame;
    }
}
