/*
 * Runs the scan for adding another HD camera during setup. On creation it clears earlier scan
 * results, asks the app controller for a rescan, starts the scan timeout timer one second later,
 * and ticks a 40-step progress bar once per second. Each refreshView call posts rescanIfNeeded to
 * the handler, which asks for another rescan only when no scan timer runs but a timeout timer
 * still does, so scanning repeats until a timeout stops. Back and leaving the app both stop the
 * three scan timers held by the model interface, and leaving during setup step 3 may also close
 * every activity.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A screen for scanning additional HD cameras.
 */
@Deprecated
public class HdcamSearchAddActivity extends BaseActivity {
	/**
	 * Daemon timer that drives the progress bar; it is cancelled once the tick count passes 40 or
	 * when the user leaves the app.
	 */
	private Timer progressTimer;
    /**
     * Seconds counted since the progress timer's first tick; each tick is reposted to the handler,
     * so this is only written on the handler's thread.
     */
    private int progressTicks;

    // Interface : BaseActivity

    @Override
	public void onGeofenceToggled() {
	}

    @Override
	public void onGeofenceEditClicked() {
	}

    @Override
	public void onTemperatureHelpClick() {
	}

    /**
     * Posted rather than run inline, so the timer checks and the rescan request happen on the
     * handler's thread whichever thread calls refreshView.
     */
    @Override
    public void refreshView() {
        // Rescan if we are not already scanning
        handler.post(new Runnable() {
            public void run() {
                rescanIfNeeded();
            }
        });
    }

	// Overrides : Activity

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setSetupTitle();
		setActionBarTitle(R.string.hdcam_hd_camera_setup);
		
		// Set up screen contents
		setContentView(R.layout.hdcameras_base_unit_search_add);
		TextView textHdCamera = (TextView)findViewById(R.id.tv_first_register_linking_this);
		textHdCamera.setText(R.string.hdcam_first_register_linking_this);
		TextView text = (TextView)findViewById(R.id.tv_add_phone_comment);
		text.setText(R.string.hdcam_add_phone_comment);

        // Set up scan progress bar
		scanProgressBar = (ProgressBar) findViewById(R.id.progressBarScan);
        // Forty steps at one tick per second fill the bar in about 40 seconds.
        scanProgressBar.setMax(40);

		// Set up progress icon
		if(appSettings.getSetupStep() == 6) {
			ImageView icon = (ImageView)findViewById(R.id.imageProgress3);
			if(icon != null) {
				icon.setVisibility(View.INVISIBLE);
			}
			icon = (ImageView)findViewById(R.id.imageProgress6);
			if(icon != null) {
				icon.setVisibility(View.VISIBLE);
			}
		} else if(appSettings.getSetupStep() == 3) {
			ImageView icon = (ImageView)findViewById(R.id.imageProgress3);
			if(icon != null) {
				icon.setVisibility(View.VISIBLE);
			}
			icon = (ImageView)findViewById(R.id.imageProgress6);
			if(icon != null) {
				icon.setVisibility(View.INVISIBLE);
			}
		}

		// Reset scan results
		appSettings.setScanResults(null);
        appSettings.setFoundDevices(null);
        appSettings.clearScanState();

		// Start scan
        appController.selectTab(UiEvent.HDCAM_RESCAN);
        
		appController.hideOnMainThread();

		// Start the scan timeout timer after one second
		new Handler().postDelayed(timeoutStarter, 1000L);
		progressTicks = 0;

		// Start progress timer that updates progress bar
		progressTimer = new Timer(true);
		progressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
                handler.post(new Runnable() {
                	@Override
                	public void run() {
                		progressTicks++;
                		scanProgressBar.setProgress(progressTicks);
                		if (progressTicks > 40) {
                			progressTimer.cancel();
                		}
                	};
                });
			}}, 1000L, 1000L);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onKeyDown");
		// Back is consumed on key down so that only the key-up handler acts on it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// handled in onKeyUp
			return true;
		}
		return (super.onKeyDown(keyCode, event));
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onKeyUp");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Passing false stops the timers but leaves this activity registered; navigation is
			// left to the BACK event.
			stopScanTimers(false);
			appController.selectTab(UiEvent.BACK);
			return true;
		}
		return (super.onKeyUp(keyCode, event));
	}

	@Override
	protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        if (appController.getScreenState() == ScreenId.HDCAM_SEARCH_ADD)
        {
            CameraLogger.logTrace("onUserLeaveHint : Match Activity.");
            setSwitch(false);
        }
        else
        {
            CameraLogger.logTrace("onUserLeaveHint : Unmatch Activity.");
            setSwitch(true);
        }

		// The progress timer is cancelled on every leave hint, even when the scan carries on.
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		super.onUserLeaveHint();
		//If the scan timeout timer or scan WPS timeout timer is active
		if((modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN_TIMEOUT) ||
				modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT)) &&
				(appSettings.getSetupStep() == 3)) {
			
			stopScanTimers(true);

			if (isTopScreen() == false) {
				//If Top Activity is not this Activity, clean up Activity.
                appController.clearCurrentActivity(this);
                appController.selectTab(UiEvent.INITIAL);
                appController.finishAllActivities();
			}
		}
		
	}
	
	// Internal methods and data
	
	private void rescanIfNeeded()
	{
		// Check if scanning
		if (modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN) == false)
		{
	        // If either the scan timeout timer or scan WPS timeout timer is active,
			// schedule a rescan.
			if (modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN_TIMEOUT) ||
					modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT))
			{
				appController.selectTab(UiEvent.HDCAM_RESCAN);
			}
		}
	}

	/**
	 * Stops the scan timer and both timeout timers. With finishActivity true it also clears this
	 * activity from the controller: back passes false and leaving the app passes true.
	 */
	private void stopScanTimers(boolean finishActivity)
	{
		modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN);
		modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN_TIMEOUT);
		modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT);

		if (finishActivity)
		{
	        appController.clearCurrentActivity(this);
		}
	}
	
	/**
	 * Posted with a one-second delay from onCreate, and starts the timeout timer through the
	 * ModelInterface singleton.
	 */
	private final Runnable timeoutStarter = new Runnable() {
		@Override
		public void run() {
			ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAM_SCAN_TIMEOUT);
		}
	};

	private ProgressBar scanProgressBar;
}
