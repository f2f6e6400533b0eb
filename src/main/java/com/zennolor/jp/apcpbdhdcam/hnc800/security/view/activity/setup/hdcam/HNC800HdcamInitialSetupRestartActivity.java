/*
 * Asks the user to restart the app, showing a guide text in which the placeholder run of x
 * characters is replaced by the saved Wi-Fi name. The final text is also sent to the log uploader.
 * Leaving the app while this screen is current and the title is disabled resets navigation to the
 * initial tab and closes all activities.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.setup.hdcam;

import android.os.Bundle;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.view.activity.HNC800BaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

public class HNC800HdcamInitialSetupRestartActivity extends HNC800BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setupActionBar();

		this.setTitleText(R.string.hdcam_hd_camera_setup);
		this.setContentView(R.layout.hnc800_hdcam_initial_setup_restart_app);

		TextView message = (TextView)findViewById(R.id.hdcam_please_restart_app);
		// put the Wi-Fi name into the guide text
		String first_setting_softap_guide1 = getString(R.string.first_setting_softap_guide1);
		// String.replace swaps every occurrence and leaves the text unchanged if the placeholder
		// is absent. A null Wi-Fi name would make it throw NullPointerException.
		String replace = first_setting_softap_guide1.replace("xxxxxxxxxxxxx", settings.getWifiName());
		message.setText(replace);

		// The uploaded message is the same text shown on screen, with the Wi-Fi name included.
		LogUploadHelper.instance().uploadLogs(this, replace);
	}

	@Override
	protected void onUserLeaveHint() {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
		super.onUserLeaveHint();
		// Acts only while the controller's screen state is the restart-app screen.
		if(uiController.getScreenState() != ScreenId.HNC800_HDCAM_SETUP_RESTART_APP) {
			return;
		}
		if(!isTitleEnabled()) {
			uiController.clearCurrentActivity(this);
			uiController.selectTab(UiEvent.INITIAL);
			uiController.finishAllActivities();
		}
	}

	@Override
	public void verifyLink() {
	}
	
	@Override
	public void onTemperatureHelpClick(){
		// Do nothing
	}

	@Override
	public void onGeofenceEditClicked(){

	}

	@Override
	public void onGeofenceToggled(){

	}

}
