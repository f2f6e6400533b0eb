/*
 * Waiting screen that, two seconds after each resume, launches the external hmdect app in a mode
 * chosen from ViewManager's current screen id. One runnable is built in onCreate, posted in
 * onResume and removed in onPause, so it can only fire while the screen is in the foreground. If
 * the app is missing the activity finishes, and an unexpected screen id finishes through
 * ViewManager. A failed launch opens the security home. After a successful launch, the next pause
 * queues BACK_HMDECT as the next screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.util.app.HmdectLauncher;
import com.zennolor.jp.apcpbdhdcam.security.util.applaunch.AppLauncher;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

public class HdcamerasHnsLaunchActivity extends HdcamConnectBaseActivity {
    private Handler handler = new Handler();
    /**
     * Set only after AppLauncher reports success. onPause reads it.
     */
    private boolean launched = false;
    private Runnable launchRunnable;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdcameras_top_hns_launch);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        final Activity activity = this;
        this.launchRunnable = new Runnable() {
            @Override
            public void run() {
                // Does nothing if the activity is already finishing when the delay expires.
                if (!activity.isFinishing()) {
                    ScreenId screenId = ViewManager.getInstance().getScreenState();
                    if (!AppLauncher.isAppInstalled(activity, "com.zennolor.psn.android.hmdect")) {
                        HdcamerasHnsLaunchActivity.this.finish();
                        return;
                    }
                    HmdectLauncher launcher = new HmdectLauncher();
                    HmdectLauncher.HmdectMode mode;
                    // HDCAMERAS_HNS_LAUNCH maps to DEFAULT mode and
                    // HDCAMERAS_HNS_LAUNCH_FROM_SETUP maps to INIT.
                    switch (screenId) {
                        case HDCAMERAS_HNS_LAUNCH:
                            mode = HmdectLauncher.HmdectMode.DEFAULT;
                            break;
                        case HDCAMERAS_HNS_LAUNCH_FROM_SETUP:
                            mode = HmdectLauncher.HmdectMode.INIT;
                            break;
                        default:
                            ViewManager.getInstance().finishActivity();
                            return;
                    }
                    launcher.setMode(mode);
                    if (new AppLauncher(activity, launcher).launch()) {
                        HdcamerasHnsLaunchActivity.this.launched = true;
                    } else {
                        ViewManager.getInstance().openSecurityHome();
                    }
                }
            }
        };
    }

    @Override
    public boolean onKeyUp(int keycode, KeyEvent e) {
        CameraLogger.logTrace("onKeyUp");
        switch (keycode) {
            // back key is swallowed on this screen
            case 4:
                return true;
            default:
                return super.onKeyUp(keycode, e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending runnable means a pause within the two-second delay cancels the
        // launch until the next resume.
        this.handler.removeCallbacks(this.launchRunnable);
        if (this.launched) {
            // A pause after a successful launch sends the screen flow to BACK_HMDECT.
            this.screenController.setNextScreen(ScreenId.BACK_HMDECT);
            this.screenController.showPendingView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The launch is reposted on every resume, including each return to this screen.
        this.handler.postDelayed(this.launchRunnable, 2000);
    }

    @Override
    public void verifyLink() {
    }
}
