/*
 * Shows a waiting screen while access point information is sent to the device, with a progress bar
 * that advances once per second. onCreate clears the wifi-check-running flag and fires
 * NOTIFY_AP_INFO. resetView starts a Handler runnable that advances the bar while the notify timer
 * runs, and refreshView removes it. When an association error result comes back, setup is reset
 * and a Wi-Fi connection to the selected SSID is retried. Back is blocked in some connection
 * states, and leaving the app from this screen restores the stored SSID and goes to the home top
 * screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

@Deprecated
public class WifiCheckActivity extends BaseActivity implements View.OnClickListener {
	private ProgressBar progressBar;
	private int progress = 0;
	private Handler handler = new Handler();
	private Runnable progressRunnable = null;

	@Override
    public void verifyLink() {

    }

    @Override
    public void refreshView() {
        handler.removeCallbacks(progressRunnable);
        progressRunnable = null;
    }

    @Override
    public void handleRequestResult(TransitionRequest requestInfo, DialogInterface dialog, int which) {
        // Only the association error is handled here; every other result code goes to the base
        // class.
        if (requestInfo.code == R.string.connect_associate_err) {
            appController.resetSetupIfNeeded();
            networkManager.resetWifiState();
            networkManager.setSecurityType(4);
            // Reconnects to the selected SSID using security type 4 and the fixed key shown, with
            // the remaining arguments passed as null.
            networkManager.connectWifi(
                    appSettings.getSelectedSsid(),
                    "00000000",
                    4, 
                    null, null, null, null);
        } else {
            super.handleRequestResult(requestInfo, dialog, which);
        }
    }

    @Override
    public void resetView() {
        progress = 1;
        ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
        bar.setMax(179);
        bar.incrementProgressBy(0);

        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Same self-rescheduling loop as the soft AP screen, but driven by the notify
                // timer. When that timer stops, the bar jumps to its maximum of 179.
                if (modelInterface.isTimerStart(TIMER_TYPE.NOTIFY_AP_INFO_TIMER)) {
                    progressBar.setProgress(progress);
                    ++progress;
                    handler.postDelayed(this, 1000);
                } else {
                    progressBar.setProgress(179);
                }
            }
        };
        handler.postDelayed(progressRunnable, 1000);
	}

    @Override
    public void onGeofenceToggled() {}

    @Override
    public void onGeofenceEditClicked() {}

    @Override
    public void onTemperatureHelpClick() {}

	@Override
	public void onClick(View v) {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSetupTitle();
        setActionBarTitle(R.string.first_register_setup);
		setContentView(R.layout.wifi_check);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
        appSettings.setWifiCheckRunning(false);
		appController.selectTab(UiEvent.NOTIFY_AP_INFO);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onKeyUp");
		// In connection states 0, 1 and 3, back is swallowed so the user can't leave mid-check.
		// Other keys, and back in any other state, go to super.
		if((appSettings.getConnectionState() == 0) || 
				(appSettings.getConnectionState() == 1) ||
				(appSettings.getConnectionState() == 3)){
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Select SSID before leaving the screen
        if (appController.getScreenState() != ScreenId.WIFI_CHECK) {
            return;
        } else {
            networkManager.selectSsid(appSettings.getSsid());
            appController.clearCurrentActivity(this);
            appController.switchViewItem(UiEvent.START_HOMESECURITY_TOP);
        }
    }

}
