package com.zennolor.jp.apcpbdhdcam.security.model;

/**
 * Process-wide state of the security start-up screens.
 * StartUpBlankActivity resets the system UI flag each time start-up goes on to the GetId screen;
 * Eula asks whether the license notice has to be shown with the EULA.
 */
public class SecurityModel {

    private static SecurityModel instance;

    /**
     * Whether the start-up system UI (the license notice shown with the EULA) has been shown in
     * this process. Starts false, so the first EULA screen of a process shows the notice.
     */
    private boolean systemUiShown = false;

    private SecurityModel() {
    }

    public static synchronized SecurityModel getInstance() {
        if (instance == null) {
            instance = new SecurityModel();
        }
        return instance;
    }

    public synchronized void setSystemUiShown(boolean shown) {
        systemUiShown = shown;
    }

    /**
     * The license notice is required until the start-up system UI has been shown.
     */
    public synchronized boolean isLicenseNoticeRequired() {
        return !systemUiShown;
    }
}
