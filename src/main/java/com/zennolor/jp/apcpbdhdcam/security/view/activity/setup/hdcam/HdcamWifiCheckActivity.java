/*
 * Shows progress while the camera is sent the access point details. onCreate turns off scanning
 * and sends NOTIFY_AP_INFO. startScan posts a task each second on this class's own handler that
 * moves a 179-step bar forward while NOTIFY_AP_INFO_TIMER runs and fills it once the timer stops,
 * and stopScan removes that task. handleRequestResult answers the association error dialog by
 * resetting setup and reconnecting to the stored SSID, and passes every other request to the base
 * class.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

/**
 * A screen for checking HD camera WiFi connection.
 */
@Deprecated
public class HdcamWifiCheckActivity extends BaseActivity {
    
	// Interface : BaseActivity

	@Override
	public void stopScan() {
		// The progress task lives on handler6, not the inherited handler, so it is removed there.
		handler6.removeCallbacks(progressTask);
		progressTask = null;
	}

	@Override
	public void handleRequestResult(ViewManager.TransitionRequest request, DialogInterface dialog, int which) {
		if(request.code == R.string.connect_associate_err) {
			// Setup and the network connection are reset before the mode is set and the reconnect
			// to the stored SSID is issued.
			appController.resetSetupIfNeeded();
			networkManager.resetConnection();
			networkManager.setMode(4);
			networkManager.connectWifi(appSettings.getSsid(), "00000000",
					16, null, null, null, null);
		} else {
			super.handleRequestResult(request, dialog, which);
		}
	}

	@Override
	public void startScan() {
		// Starts at 1 because the first tick runs one second after startScan; after ten ticks the
		// bar reads 10 of 179.
		elapsedSeconds = 1;
		ProgressBar bar = (ProgressBar)findViewById(R.id.progressBar);
		bar.setMax(179);
		bar.incrementProgressBy(0);  //Set ProgressBar State
		progressTask = new Runnable() {
			   public void run() {
				   // The task reposts itself only while the notify timer runs, so the chain ends
				   // once the timer stops.
				   if (modelInterface.isTimerStart(TIMER_TYPE.NOTIFY_AP_INFO_TIMER)) {
					   //ProgressBar Up while the AP info notification timer runs
					   progressBar.setProgress(elapsedSeconds);
					   elapsedSeconds++;
					   handler6.postDelayed(this, 1000L);
				   }
				   else {
					   //Set ProgressBar MAX
					   progressBar.setProgress(179);
				   }
			   }
		};
		handler6.postDelayed(progressTask, 1000L);
	}

    @Override
	public void onGeofenceToggled() {
	}

    @Override
	public void onGeofenceEditClicked() {
	}

    @Override
	public void onTemperatureHelpClick() {
	}

    // Overrides : Activity

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setSetupTitle();
		setActionBarTitle(R.string.hdcam_hd_camera_setup);

        setContentView(R.layout.wifi_check);

		progressBar = (ProgressBar)findViewById(R.id.progressBar);

		// Scanning is turned off in the app settings before the NOTIFY_AP_INFO request is sent.
		appSettings.setScanEnabled(false);                  //Disabled scanning

		appController.selectTab(UiEvent.NOTIFY_AP_INFO);
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onKeyUp");
		// Back is swallowed while the connection state is 0, 1 or 3; in any other state the base
		// class handles it.
		if((appSettings.getConnectionState() == 0 ||
				appSettings.getConnectionState() == 1 ||
				appSettings.getConnectionState() == 3)
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {
		    return true;
		}
		return (super.onKeyUp(keyCode, event));
	}

	@Override
	protected void onUserLeaveHint() {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
		if (appController.getScreenState() == ScreenId.HDCAM_WIFI_CHECK) {
			// The leave hint reaches the base class only when this app is on top or the activity
			// is stopped; otherwise the method returns with no cleanup.
			if(isTopAppThisApp() || isStopped()) {
	        	super.onUserLeaveHint();
	        } else {
	        	return;
	        }
			
			if(isTopScreen() == false) {
				//If Top Activity is not this Activity, clean up Activity.
                appController.clearCurrentActivity(this);
                appController.selectTab(UiEvent.INITIAL);
                appController.finishAllActivities();
			}
		} else {
			// On any other screen only the Soft AP timeout timer is stopped.
			modelInterface.stopTimer(TIMER_TYPE.SOFTAP_TIMEOUT_TIMER);
		}
	}

	@Override
	public void refreshView() {
		//Nop
	}

	// Internal methods and data
	
	private ProgressBar progressBar;
	private int elapsedSeconds = 0;
	/**
	 * Created when the field is set up, so it is tied to the looper of the thread that builds the
	 * activity.
	 */
	private Handler handler6 = new Handler();
	private Runnable progressTask = null;
}
