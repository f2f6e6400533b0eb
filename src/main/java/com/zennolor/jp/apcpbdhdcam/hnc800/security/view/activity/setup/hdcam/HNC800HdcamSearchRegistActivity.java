/*
 * Waits for a camera to appear after registration, with SCAN_TIMEOUT_LONG as the overall limit.
 * While that timer runs, each status update looks for a camera whose model matches the pattern. If
 * one is found, it stops the scan timers and sends HDCAM_OK; if not, it waits one second and sends
 * HDCAM_RESCAN. A server response with result 300 or 302 stops scanning and shows a warning
 * dialog, and other nonzero results show a communication error. The dialog's OK or back returns to
 * HNC800_HDCAM_SEARCH_FIRST.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.setup.hdcam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.view.activity.HNC800BaseActivity;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class HNC800HdcamSearchRegistActivity extends HNC800BaseActivity {
	/**
	 * Shared by both warning builders. Each builder returns early when it is already set, so
	 * whichever dialog is built first is the one shown afterwards.
	 */
	private AlertDialog dialog = null;

	@Override
	public void handleHnc800Command(HttpRequest cmd) {
		JSONObject obj = cmd.parseResponseJson();
		// Needs both HTTP 200 and a parsed body; a null body or any other status is treated as a
		// communication error.
		if (cmd.getResponseCode() == HttpURLConnection.HTTP_OK && obj != null) {
			try {

				switch (obj.getInt("result")) {
				// Result 0 means no action, and the scan carries on.
				case 0:
					break;
				// 300 shows the not-found dialog and 302 the maximum-registered dialog. Both stop
				// the scan timers first.
				case 300:
					getTitleView();
					disablePermanentMenuKey();
					dialog.show();
					break;
				case 302:
					getTitleView();
					showMaxRegisteredDialog();
					dialog.show();
					break;
				default:
					getTitleView();
					uiController.showCommunicationError();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				uiController.showCommunicationError();
			}
		} else {
			uiController.showCommunicationError();
		}
	}

	/**
	 * Does nothing once SCAN_TIMEOUT_LONG has stopped, so late status updates after a result or a
	 * back press are ignored.
	 */
	private void getIconView() {
		CameraLogger.logTrace("refleshViewReal()");
		if (modelInterface.isTimerStart(TIMER_TYPE.SCAN_TIMEOUT_LONG)) {
			if (settings.findCamerasByModel("^KX-HNC.*") != null) {
				getTitleView();
				uiController.onHdcamFound();
				uiController.sendEvent(UiEvent.HDCAM_OK);
			} else {
				try {
					// The wait runs on the thread that handler posts to, holding it for one second
					// before the rescan request.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				uiController.sendEvent(UiEvent.HDCAM_RESCAN);
			}
		}
	}

	/**
	 * Stops both the per-round scan timer and the overall long timeout.
	 */
	private void getTitleView() {
		modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN);
		modelInterface.stopTimer(TIMER_TYPE.SCAN_TIMEOUT_LONG);
	}

	private void showMaxRegisteredDialog() {
		if (dialog != null) {
			return;
		}
		String message = getString(R.string.hdcam_already_registered_max);
		dialog = new AlertDialog.Builder(HNC800HdcamSearchRegistActivity.this).setTitle(R.string.warning)
				.setMessage(message)
				.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						uiController.changeScreen(ScreenId.HNC800_HDCAM_SEARCH_FIRST);
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Only ACTION_UP is handled: back goes to the first search screen and is
						// consumed, and other keys are passed on.
						if (event.getAction() == KeyEvent.ACTION_UP) {
							switch (keyCode) {
							case KeyEvent.KEYCODE_BACK:
								uiController.changeScreen(ScreenId.HNC800_HDCAM_SEARCH_FIRST);
								return true;
							default:
								return false;
							}
						}
						return false;
					}
				}).create();

		LogUploadHelper.instance().uploadLogs(HNC800HdcamSearchRegistActivity.this,message);
		dialog.setCanceledOnTouchOutside(false);
	}

	private void disablePermanentMenuKey() {
		if (dialog != null) {
			return;
		}
		// The two messages are separated by a blank line.
		String message = String.format("%s\n\n%s", getString(R.string.hdcam_first_setting_not_found),
				getString(R.string.hdcam_add_phone_regist_not_found));

		dialog = new AlertDialog.Builder(HNC800HdcamSearchRegistActivity.this).setTitle(R.string.warning)
				.setMessage(message)
				.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						uiController.changeScreen(ScreenId.HNC800_HDCAM_SEARCH_FIRST);
					}
				}).create();
		LogUploadHelper.instance().uploadLogs(HNC800HdcamSearchRegistActivity.this,message);
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupActionBar();
		setTitleText(R.string.hdcam_hd_camera_setup);

		setContentView(R.layout.hnc800_hdcam_search_regist);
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
		// Starts the timer that getIconView checks, so status updates act only after this point.
		modelInterface.startTimer(TIMER_TYPE.SCAN_TIMEOUT_LONG);
		uiController.onScanStarted();
	}

	@Override
	public void onGeofenceToggled(){
		// Shows the not-found dialog only if no camera matching the pattern has been recorded;
		// otherwise it just logs.
		if (settings.findCamerasByModel("^KX-HNC.*") != null) {
			CameraLogger.logInfo("Active HDCamera find. Time out dialog not disp.");
		} else {
			disablePermanentMenuKey();
			dialog.show();
		}
	}

	@Override
	public void onConnectionError() {
	}

	@Override
	public void onConnectionRestored() {
	}

	@Override
	public void onStatusUpdate() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				getIconView();
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Stops the timers before BACK so that later status updates do not send HDCAM_OK or
			// HDCAM_RESCAN.
			getTitleView();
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

		super.onUserLeaveHint();
		// Acts only while the controller still reports this screen as current.
		if (uiController.getCurrentScreen() == ScreenId.HNC800_HDCAM_SEARCH_REGIST) {
			networkManager.cancelWifiOperation();
			if(!this.isTitleEnabled()) {
				uiController.closeActivity(this);
				uiController.sendEvent(UiEvent.INITIAL);
				uiController.returnToInitialScreen();
			}
			getTitleView();
		}
	}
}
