package telvavio;

import javax.microedition.midlet.MIDlet;

import unnamed.Entity;
import unnamed.GameController;
import unnamed.GameLoop;

/*
 * Games applications are classes extended from this.
 */
public class Midlet extends MIDlet {

    /**
     * Set by the first startApp call and never cleared, so later startApp calls skip
     * initialisation.
     */
    public static Midlet instance;

    /**
     * Mandatory method for a MIDlet. <p>
     *
     * Initialize the display and load game information.
     *
     * @see {@link #instance}
     * @see {@link #startAppBackup}
     * @see {@link unnamed.GameLoop#initDisplay}
     * @see {@link unnamed.GameController#loadManifest}
     * @see {@link unnamed.GameController#start}
     */
    protected void startApp() {
        // Runs on every startApp call, including resumes after pauseApp, before the restart check
        // below.
        new Entity(this);

        // Restart avoid
        if (instance == null) {
            instance = this;
            GameLoop.initDisplay(this);
            GameController.loadManifest();
            GameController.start();
        }
    }

    public void pauseApp() {
        GameLoop.flushOutput();
    }

    public void destroyApp(boolean unconditional) {
        GameController.pause();
    }

    /**
     * Has the same once-only guard as startApp but does not create an Entity; the parameter is not
     * used.
     */
    protected void startAppBackup(Midlet gameMidlet) {

        if (instance == null) {
            instance = this;
            GameLoop.initDisplay(this);

            GameController.loadManifest();
            GameController.start();
        }

    }

}
