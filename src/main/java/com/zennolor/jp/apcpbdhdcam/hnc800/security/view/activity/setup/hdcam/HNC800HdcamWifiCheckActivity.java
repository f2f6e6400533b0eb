/*
 * Shows an animated progress image while the access-point details are sent to the camera. onCreate
 * marks the Wi-Fi password as set for log upload, clears the notified flag and sends
 * NOTIFY_AP_INFO. Status updates send HDCAM_RESCAN while either scan timeout timer runs. Leaving
 * the app stops the scan timers, and without an enabled title it cancels Wi-Fi work, resets to the
 * initial screen and records the goneBgWhileWifiPw flag.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.setup.hdcam;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.view.activity.HNC800BaseActivity;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

public class HNC800HdcamWifiCheckActivity extends HNC800BaseActivity {
	private ImageView scanProgressView;
	private AnimationDrawable progressAnimation;

	@Override
	public void refreshView() {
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupActionBar();
		setTitleText(R.string.hdcam_hd_camera_setup);

		setContentView(R.layout.hnc800_wifi_check);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		LogUploadHelper.instance().setWifiPasswordSet(true);

		scanProgressView = (ImageView) findViewById(R.id.progressBarScan);
		// The layout's image must hold an AnimationDrawable; any other drawable type makes this
		// cast throw.
		progressAnimation = (AnimationDrawable) scanProgressView.getDrawable();
		progressAnimation.start();
		// The flag is cleared before NOTIFY_AP_INFO is sent, so it reflects only this
		// notification.
		settings.setApInfoNotified(false);
		uiController.sendEvent(UiEvent.NOTIFY_AP_INFO);
	}

	@Override
	public void onStatusUpdate() {
		// Runs directly, without posting to handler, and does not check whether the HDCAM_SCAN
		// timer is running.
		if (modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN_TIMEOUT) || modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT)) {
			uiController.sendEvent(UiEvent.HDCAM_RESCAN);
		}
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {

		CameraLogger.logTrace("[HD_CAMERA_LOG]onKeyUp");
		switch (keyCode) {

		// Back key
		case KeyEvent.KEYCODE_BACK:
			// In setup states 0, 1 and 3 back is consumed; in other states it goes to the
			// superclass.
			if ((settings.getSetupState() == 0 || settings.getSetupState() == 1 || settings.getSetupState() == 3)) {
				return true;
			}
			break;

		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onUserLeaveHint() {

		CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");

		// When another screen is current, only the soft-AP timeout is stopped, and
		// super.onUserLeaveHint is not called.
		if (uiController.getCurrentScreen() != ScreenId.HNC800_HDCAM_WIFI_CHECK) {
			modelInterface.stopTimer(TIMER_TYPE.SOFTAP_TIMEOUT_TIMER);

		} else if (!this.isTopAppSelf() && !this.isStopped()) {
			return;
		} else {
			super.onUserLeaveHint();
			if (modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN_TIMEOUT) || modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT)) {
				modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN);
				modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN_TIMEOUT);
				modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT);
			}
			if (!this.isTitleEnabled()) {
				networkManager.cancelWifiOperation();
				uiController.closeActivity(this);
				uiController.sendEvent(UiEvent.INITIAL);
				uiController.returnToInitialScreen();
				// Recorded only on the path that resets to the initial screen.
				settings.putFlag ( "goneBgWhileWifiPw" , true);
			}
		}
	}
}
