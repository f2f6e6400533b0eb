/*
 * Startup router with no layout of its own, which finishes on every path. It reads "eulaagreed"
 * and "privacy_notice_displayed". If either step is outstanding, it opens Eula. Otherwise it opens
 * StartUpGetIdActivity with any shared text, starts the security service, and creates or cancels
 * its timer. In both cases it marks the app as started.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.startup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.GeneralSettingUtility;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.model.SecurityModel;
import com.zennolor.jp.apcpbdhdcam.security.util.SecurityServiceManager;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

/**
 * This Activity acts as Gatekeeper, if EULA agreed then it will proceed.
 * Otherwise, will open EULA Activity
 */
public class StartUpBlankActivity extends Activity {

    /**
     * Fetch the data received from Share Intent.
     *
     * @return the shared text
     */
    private String getSharedText() {
        Intent intent = getIntent();
        String action = intent.getAction();
        // Only an ACTION_SEND intent with a non-empty EXTRA_TEXT yields text; every other case
        // returns "", so the extra passed on is never null.
        if (Intent.ACTION_SEND.equals(action)) {
            final Bundle data = intent.getExtras();
            if (data != null) {
                final String sharedText = data.getString(Intent.EXTRA_TEXT);
                if (sharedText != null && !sharedText.isEmpty()) {
                    return sharedText;
                }
            }
        }
        return "";
    }

    /**
     * Open GetId Activity
     */
    protected void openGetId() {
        Intent intent = new Intent();
        intent.setClassName(this.getPackageName(), "com.zennolor.jp.apcpbdhdcam.security.view.startup.StartUpGetIdActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The key is the literal "EXTRA_TEXT", not the Intent.EXTRA_TEXT constant, so the receiver
        // must read this same literal.
        intent.putExtra("EXTRA_TEXT", getSharedText());
        startActivity(intent);
    }

    /**
     * Open EULA Activity
     */
    protected void openEula() {
        Intent intent = new Intent();
        intent.setClassName(this.getPackageName(), "com.zennolor.jp.apcpbdhdcam.security.view.startup.Eula");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a stored value of exactly 1 counts as agreed, while Eula treats any non-zero value
        // as agreed.
        boolean agreed = (1== GeneralSettingUtility.getInt(getContentResolver(),
                "eulaagreed", 0));
        if (agreed) {
            CameraLogger.logDebug("StartUpBlankActivity EULA_AGREED");
            /*
            * Need to check whether privacy Notice is displayed or not. If not, open Eula Activity
            */
            if(GeneralSettingUtility.getInt(getContentResolver(), "privacy_notice_displayed", 0)==0) {
                // Open EULA Activity
                CameraLogger.logDebug("StartUpBlankActivity start INT100");
                // Eula's agreed branch is the one that shows the one-time log upload dialog and
                // then sends the user back here.
                openEula();
            } else {
                // Open GetId Activity
                CameraLogger.logDebug("StartUpBlankActivity INT100 is displayed");

                SecurityModel.getInstance().setSystemUiShown(false);
                // System UI is marked hidden before the id screen is opened.
                openGetId();

                // The service is started first, because the timer logic below acts only when
                // isServiceStarted reports true.
                SecurityServiceManager.getInstance().startService();

                // If the service is not started, nothing happens. In the initial state, the timer
                // is always created. Otherwise it is created only during demo offboarding and
                // cancelled in every other case.
                if(!ModelInterface.getInstance().isInitial() ){
                    if (SecurityServiceManager.getInstance().isServiceStarted()) {
                        if(!SecurityServiceManager.getInstance().isDemoOffboarding()) {
                            SecurityServiceManager.getInstance().cancelTimer();
                        }else {
                            SecurityServiceManager.getInstance().createTimer();
                        }
                    }
                }else{
                    if (SecurityServiceManager.getInstance().isServiceStarted()) {
                        SecurityServiceManager.getInstance().createTimer();
                    }
                }
            }
        } else {
            CameraLogger.logDebug("StartUpBlankActivity start eula");
            // Open Eula Activity
            openEula();
        }

        // Close current activity
        finish();
        // This runs on every path, including when Eula was opened instead of the id screen.
        ViewManager.getInstance().setAppStarted(true);
    }
}
