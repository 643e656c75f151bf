package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The music player. play only asks for a track; update, run by the game loop, starts it while the
 * volume is above 0. A device without sound leaves the player closed and the game goes on.
 */
public final class Animator {

    private Player player;
    private int track = -1;
    private int pendingTrack = -1;
    private boolean pendingLoop;
    private int volume;

    /**
     * A track already playing goes on unless restart is set.
     */
    public final void play(int track, boolean restart, boolean loop) {
        if (restart || track != this.track || player == null) {
            pendingTrack = track;
            pendingLoop = loop;
        }
    }

    public final void stop() {
        pendingTrack = -1;
        track = -1;
        if (player != null) {
            player.close();
            player = null;
        }
    }

    /**
     * Levels run from 0 (off) to 100; the effects level is kept with the music level, as no
     * effects are played.
     */
    public final void setVolume(int musicLevel, int effectsLevel) {
        volume = musicLevel;
        if (volume == 0) {
            stop();
        } else if (player != null) {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
        }
    }

    public final void update() {
        // A request made while the volume is 0 is kept, and it starts on the first update after
        // the volume is raised.
        if (pendingTrack < 0 || volume == 0) {
            return;
        }
        // The request is copied first because stop clears pendingTrack.
        int next = pendingTrack;
        boolean loop = pendingLoop;
        stop();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/snd/" + next + ".wav"), "audio/x-wav");
            player.realize();
            // -1 loops without end and 1 plays once.
            player.setLoopCount(loop ? -1 : 1);
            track = next;
            // This applies the current level to the new player's VolumeControl.
            setVolume(volume, volume);
            player.start();
        } catch (Throwable e) {
            stop();
        }
    }
}
