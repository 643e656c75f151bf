package unnamed;

import telvavio.Midlet;

/*
 * Runs the game only while the license checker allows it.
 */
public class MCF_LicenseMidlet extends Midlet {

    public MCF_LicenseChecker licenseChecker = new MCF_LicenseChecker(this);

    /**
     * Starts the license checker and, if it allows, the game.
     */
    public void startApp() {
        licenseChecker.startApp();

        // The first call returns before the thread sets childStarted, so the game starts from the
        // checker thread through the call to app.startApp.
        if (licenseChecker.childStarted) {
            try {
                // Exceptions from the game are caught so they cannot stop the checker.
                super.startApp();
            } catch (Exception e) {
            }
            ;
        }
    }

    public void pauseApp() {
        if (licenseChecker.childStarted) {
            try {
                super.pauseApp();
            } catch (Exception e) {
            }
            ;
        }
    }

    /**
     * Lifecycle calls reach the game only while the demo window is open.
     */
    public void destroyApp(boolean b) {
        if (licenseChecker.childStarted) {
            try {
                super.destroyApp(b);
            } catch (Exception e) {
            }
            ;
        }
    }

}
