/*
 * Shows a scanning screen while the app searches for cameras. onCreate clears the found-camera
 * lists, sends HDCAM_RESCAN and starts the HDCAM_SCAN_TIMEOUT timer one frame interval later. A
 * daemon Timer cycles six connecting images through the UI handler. Each status update sends
 * HDCAM_RESCAN again when the HDCAM_SCAN timer is idle but a timeout timer still runs, so scan
 * rounds repeat until a timeout ends them. A back key-down is swallowed; on key-up the scan timers
 * stop and BACK is sent. Leaving the app stops the animation, and in a three-step setup with a
 * timeout running it also stops the scan.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.setup.hdcam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.view.activity.HNC800BaseActivity;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HNC800HdcamSearchAddActivity extends HNC800BaseActivity {
	/**
	 * Drives the frame animation. It is cancelled in refreshView, in onUserLeaveHint, or by its
	 * own task once progressStep passes maxProgressStep.
	 */
	private Timer progressTimer;
	/**
	 * Read and incremented only inside the Runnable posted to handler, never on the Timer thread
	 * itself.
	 */
	private int progressStep;
	private ImageView scanProgressView;

        private static final int[] connectingFrames = new int[] {
                R.drawable.etcam_connecting01,
                R.drawable.etcam_connecting02,
                R.drawable.etcam_connecting03,
                R.drawable.etcam_connecting04,
                R.drawable.etcam_connecting05,
                R.drawable.etcam_connecting06
        };
        /**
         * 20 cycles of 6 frames gives 120. Frames are drawn while progressStep <= 120, which is
         * 121 frames. At 333 ms each that is about 40 seconds.
         */
        private static final int maxProgressStep = 20 * connectingFrames.length;

	@Override
	public void refreshView() {
		// Only the animation timer is cancelled here; the model's scan timers are left running. A
		// cancelled Timer cannot be scheduled again.
		if (progressTimer != null) {
			progressTimer.cancel();
		}
	}

	/**
	 * Stops all three scan timers and any Wi-Fi operation. Passing true also closes this activity:
	 * the back key passes false and onUserLeaveHint passes true.
	 */
	private void stopScanTimers(final boolean fireServerEndCmd) {
		modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN);
		modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN_TIMEOUT);
		modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT);
		networkManager.cancelWifiOperation();
		if (fireServerEndCmd) {
			uiController.closeActivity(this);
		}

	}

	/**
	 * Asks for a new scan round when the HDCAM_SCAN timer has finished but the overall or WPS
	 * timeout is still counting. If no timeout is running, nothing happens and the screen waits.
	 */
	private void getTitleView() {
		if (!modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN) &&
		    (modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN_TIMEOUT) || modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT))) {
		 	uiController.sendEvent(UiEvent.HDCAM_RESCAN);
		}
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

		setContentView(R.layout.hnc800_base_unit_search_add);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		scanProgressView = (ImageView) findViewById(R.id.progressBarScan);

                // A step count of 6 or 3 picks which step indicator is visible; any other value
                // keeps the layout's defaults. findViewById returns null when the layout lacks an
                // id, hence the checks.
                if (settings.getSetupStepCount() == 6) {
                    ImageView view2 = (ImageView) findViewById(R.id.imageProgress3);
                    if(view2!=null) view2.setVisibility(View.INVISIBLE);
                    ImageView view91 = (ImageView) findViewById(R.id.imageProgress6);
                    if(view91!=null) view91.setVisibility(View.VISIBLE);
                }
		else if (settings.getSetupStepCount() == 3) {
                    ImageView view2 = (ImageView) findViewById(R.id.imageProgress3);
                    if(view2!=null) view2.setVisibility(View.VISIBLE);
                    ImageView view91 = (ImageView) findViewById(R.id.imageProgress6);
                    if(view91!=null) view91.setVisibility(View.INVISIBLE);
                }
		// Earlier results are dropped before HDCAM_RESCAN, so this scan starts from an empty list.
		settings.setFoundCameraList((List)null);
		settings.setFoundCameraHistory((List)null);
		settings.clearFoundCameras();
		uiController.sendEvent(UiEvent.HDCAM_RESCAN);
		uiController.onScanStarted();

		// set scan process timer
		final int progressInterval = 2000 / connectingFrames.length;
		final long progressIntervalLong = progressInterval;
		// Starts the scan timeout one frame interval after HDCAM_RESCAN was sent, not at the same
		// moment.
		new Handler().postDelayed(scanTimeoutStarter, progressIntervalLong);
		progressStep = 0;
		// A daemon timer runs its task off the UI thread, so the task only posts to handler, and
		// the view is changed there.
		progressTimer = new Timer(true);
		progressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						CameraLogger.logTrace("progress step: " + progressStep);
						// Example: progressStep 7 selects index 7 % 6 = 1, the second frame, and
						// then becomes 8.
						if (progressStep <= maxProgressStep) {
							scanProgressView.setImageDrawable(uiController.getContext().getResources().getDrawable(connectingFrames[(progressStep++) % connectingFrames.length]));
						} else {
							progressTimer.cancel();
						}
					}
				});
			}
		}, 0, progressIntervalLong);
	}

	@Override
	public void onDialogBuilding(int dialogType, AlertDialog.Builder builder) {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customDialogView = layoutInflater.inflate(R.layout.hdn105_dialog_first_not_found_jp, null);
		TextView connecting_ssid = (TextView) customDialogView.findViewById(R.id.connecting_ssid);
		connecting_ssid.setText(networkManager.getConnectedWifiSsid());
		Button jumpFaqButton = (Button) customDialogView.findViewById(R.id.jump_faq);
		jumpFaqButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.openUrl(HNC800HdcamSearchAddActivity.this, R.string.hdn105_check_faq_url);
			}
		});
		builder.setView(customDialogView);
		TextView notify_message_1 = (TextView) customDialogView.findViewById(R.id.notify_message_1);
		TextView notify_message_2 = (TextView) customDialogView.findViewById(R.id.notify_message_2);
		TextView notify_message_3 = (TextView) customDialogView.findViewById(R.id.notify_message_3);
		// Joined in display order: message 1, message 2, the SSID, then message 3.
		String logMessage = new StringBuilder(notify_message_1.getText()).append(notify_message_2.getText()).append(connecting_ssid.getText()).append(notify_message_3.getText()).toString();
		CameraLogger.logTrace("[HD_CAMERA_LOG]adjustCustomDialog log : " + logMessage);
		LogUploadHelper.instance().uploadLogs(HNC800HdcamSearchAddActivity.this, logMessage);
	}

	@Override
	protected boolean onDialogKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		// Consuming back means the dialogs on this screen cannot be closed with the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onDialogKey(dialog, keyCode, event);
	}

	@Override
	public void onStatusUpdate() {
		// Posted to handler so the timer checks and HDCAM_RESCAN run on the handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				getTitleView();
			}
		});
	}

        private final Runnable scanTimeoutStarter = new Runnable() {
            @Override
            public void run() {
                ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAM_SCAN_TIMEOUT);
            }
        };

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the animation timer so its task no longer posts frames for a destroyed view.
		refreshView();
	}
	
	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		CameraLogger.logTrace("[HD_CAMERA_LOG]onKeyDown");
		switch (keyCode) {

		// Back key
		case KeyEvent.KEYCODE_BACK:
			// Key-down is consumed so that all back handling happens in onKeyUp.
			return true;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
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
			// Passes false: the activity is not closed here, and leaving the screen is handled
			// through the BACK event.
			stopScanTimers(false);
                        uiController.sendEvent(UiEvent.BACK);
			return true;

		default:
			break;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onUserLeaveHint(){

		CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");

		// setSwitch gets false when the controller still reports this screen as current, and true
		// otherwise.
		if(uiController.getCurrentScreen() == ScreenId.HNC800_HDCAM_SEARCH_ADD){
			CameraLogger.logTrace("onUserLeaveHint : Match Activity.");
			setSwitch(false);
		}
		else{
			CameraLogger.logTrace("onUserLeaveHint : Unmatch Activity.");
			setSwitch(true);
		}
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		super.onUserLeaveHint();
		// Acts only if a scan timeout is running and the setup has three steps.
		// stopScanTimers(true) closes the activity; without an enabled title the flow also resets
		// to the initial screen.
		if (modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN_TIMEOUT) || modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT)) {
			if (settings.getSetupStepCount() == 3) {
				stopScanTimers(true);
				if(!this.isTitleEnabled()) {
					uiController.closeActivity(this);
					uiController.sendEvent(UiEvent.INITIAL);
					uiController.returnToInitialScreen();
				}
			}
		}
	}
}
