/*
 * Waits while the app connects to the camera's access point. onStart sends SOFTAP_CONNECT when
 * this screen is current and the SOFTAP_CONNECT_TIMER is not running. resetView then advances a
 * 180-step progress bar once a second while that timer runs. Back opens a confirmation dialog
 * whose "yes" button sends BACK. Leaving the app or destroying the activity cancels Wi-Fi work and
 * stops both soft-AP timers, except on Android Q and later while a soft-AP connection is in
 * progress.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.setup.hdcam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.view.activity.HNC800BaseActivity;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

public class HNC800HdcamSearchApActivity extends HNC800BaseActivity {
	/**
	 * Seconds elapsed, shown as the bar's progress. resetView sets it to 1 before the first tick.
	 */
	private int progressSeconds = 0;
	private Runnable progressTicker = null;

	@Override
	public void refreshView() {
		// Removing the callbacks stops the once-a-second repost loop of progressTicker.
		handler.removeCallbacks(progressTicker);
		progressTicker = null;
	}

	private ProgressBar setupProgressBar;
	protected AlertDialog cancelDialog;
	/**
	 * Built lazily once and reused, so repeated back presses show the same dialog.
	 */
	protected void createCancelDialog() {
		if (cancelDialog != null) {
			return;
		}

		cancelDialog = new AlertDialog.Builder(HNC800HdcamSearchApActivity.this)
		.setTitle(this.getString(R.string.warning))
		.setMessage(this.getString(R.string.apselect_cancel))
		.setNegativeButton(this.getString(R.string.button_yes),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				uiController.sendEvent(UiEvent.BACK);
			}
		}).setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Dismisses on ACTION_UP of back but returns false, so the key event is not marked
				// as consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					cancelDialog.dismiss();
				}
				return false;
			}
		}).setPositiveButton(this.getString(R.string.button_no),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelDialog.dismiss();
			}
		}).create();

		cancelDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void resetView() {
		// The first tick runs one second after this call and sets progress to 1.
		progressSeconds = 1;

		ProgressBar bar = (ProgressBar)findViewById(R.id.hdcamSetupprogressBar);
		// One step per second up to 180. Example: after 90 ticks the bar is half full; once the
		// connect timer stops, the bar jumps to 180 and the ticker is not reposted.
		bar.setMax(180);
		bar.incrementProgressBy(0);

		progressTicker = new Runnable() {
			@Override
			public void run() {
				if (modelInterface.isTimerStart(TIMER_TYPE.SOFTAP_CONNECT_TIMER)) {
					// Uses the field set in onCreate, which points to the same view as bar.
					setupProgressBar.setProgress(progressSeconds);
					progressSeconds++;
					handler.postDelayed(this, 1000);
				} else {
					setupProgressBar.setProgress(180);
				}
			}
		};
		handler.postDelayed(progressTicker, 1000);
	}

	@Override
	public void onGeofenceToggled() {
	}

	@Override
	public void onConnectionError() {
	}

	@Override
	public void onConnectionRestored() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar();
		setTitleText(R.string.hdcam_hd_camera_setup);
		setContentView(R.layout.hnc800_hdcam_search_ap);

		((TextView)findViewById(R.id.tv_first_setting_initial_setup)).setText(R.string.hnc800_setup_press_setup_button);

		setupProgressBar = (ProgressBar)findViewById(R.id.hdcamSetupprogressBar);
	}

	@Override
	public void onStatusUpdate() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		refreshView();
		// Cleanup only runs if the connect timer is still active, so a finished or stopped
		// connection is left alone.
		if (modelInterface.isTimerStart(TIMER_TYPE.SOFTAP_CONNECT_TIMER)) {
			networkManager.cancelWifiOperation();
			modelInterface.stopTimer(TIMER_TYPE.SOFTAP_CONNECT_TIMER);
			modelInterface.stopTimer(TIMER_TYPE.SOFTAP_TIMEOUT_TIMER);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			createCancelDialog();
			cancelDialog.show();
			return true;
		default:
			break;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onStart() {
		CameraLogger.logTrace("check softAp Scan start condition.");
		// Checking the timer avoids a second SOFTAP_CONNECT when onStart runs again after
		// returning to the foreground.
		if(uiController.getCurrentScreen() == ScreenId.HNC800_HDCAM_SEARCH_AP &&
		   !modelInterface.isTimerStart(TIMER_TYPE.SOFTAP_CONNECT_TIMER)) {
			CameraLogger.logTrace("currentView is HNC800_HDCAM_SEARCH_AP and not started softAp Scan. start softAp Scan.");

			uiController.sendEvent(UiEvent.SOFTAP_CONNECT);
		}
		CameraLogger.logTrace("end of softAp Scan Control. call onStart of the super class.");

		super.onStart();
	}

	@Override
	protected void onUserLeaveHint(){

		CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");

		// On Q and later, during an active soft-AP connect, this returns early and keeps the
		// connection and its timers running.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
				&& networkManager.isSoftApConnecting()){
			setSwitch(false);
			super.onUserLeaveHint();
			return;
		}

		super.onUserLeaveHint();
		if (modelInterface.isTimerStart(TIMER_TYPE.SOFTAP_CONNECT_TIMER)) {
			networkManager.cancelWifiOperation();
			modelInterface.stopTimer(TIMER_TYPE.SOFTAP_CONNECT_TIMER);
			modelInterface.stopTimer(TIMER_TYPE.SOFTAP_TIMEOUT_TIMER);
			// Without an enabled title the flow also closes this screen and returns to the initial
			// screen.
			if(!this.isTitleEnabled()) {
				uiController.closeActivity(this);
				uiController.sendEvent(UiEvent.INITIAL);
				uiController.returnToInitialScreen();
			}
		}
	}
}
