/*
 * Builds the first HD camera setup screen: when Wi-Fi is connected it shows the connected SSID in
 * bold and records the phone's network details into the shared settings, otherwise it shows an
 * error panel. Its two buttons lead either to a Wi-Fi setting dialog, whose confirmation clears
 * stored camera details and moves to step 6, or to adding this phone at step 3. onResume resets
 * setup state and, in registration modes 1 and 4, may show a limit warning or leave the screen
 * when there is no interim camera. Otherwise it may show dialog 1045.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.setup.hdcam;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.DhcpInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.notification.NotificationHelper;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.hnc800.view.activity.HNC800BaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.LegacyLogFlags;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.WifiSettingDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

public class HNC800HdcamInitialSettingActivity extends HNC800BaseActivity
		implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener, View.OnClickListener {

	private LinearLayout initialSetupButton = null;
	private LinearLayout addPhoneButton = null;
	private NotificationHelper registrationManager = NotificationHelper.getInstance();
	private String dialogTag = null;
	private NotificationHelper.NotifyCallback notificationCallback = new NotificationHelper.NotifyCallback() {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set screen state
		if (uiController.getCurrentActivityClass() != getClass()) {
			// Only re-syncs the controller's view when it considers another activity current, so
			// recreating this same activity does not trigger navigation again.
			uiController.setView(uiController.getScreenState());
		}

		this.setupActionBar();

		this.setTitleText(R.string.hdcam_hd_camera_setup);
		this.setContentView(R.layout.hnc800_hdcam_initial_setup);

		LinearLayout body	= (LinearLayout)findViewById(R.id.body);
		LinearLayout error	= (LinearLayout)findViewById(R.id.error);
		TextView connectingSSID	 = (TextView)findViewById(R.id.connecting_ssid);

		if(networkManager.isWifiConnected()) {
			body.setVisibility(View.VISIBLE);
			error.setVisibility(View.GONE);
			connectingSSID.setVisibility(View.VISIBLE);
		// set button
		initialSetupButton	= (LinearLayout)findViewById(R.id.initialSetup);
		initialSetupButton.setOnClickListener(this);

		addPhoneButton		= (LinearLayout)findViewById(R.id.addPhone);
		addPhoneButton.setOnClickListener(this);

		// The gateway taken from the network manager here is overwritten below when DHCP info is
		// available.
		settings.setWifiName(networkManager.getConnectedWifiSsid());
		settings.setGateway(networkManager.getGatewayAddress());
		settings.setSubnetMask(networkManager.getSubnetMask());

		DhcpInfo dhcp = networkManager.getDhcpInfo();
		if(dhcp != null) {
			// Any exception stops the remaining assignments and is ignored, so fields set before
			// it keep their new values and later ones keep their old values.
			try {
				settings.setIpAddress(formatIpAddress(dhcp.ipAddress));
				settings.setGateway(formatIpAddress(dhcp.gateway));
				settings.setDns1(formatIpAddress(dhcp.dns1));
				settings.setDns2(formatIpAddress(dhcp.dns2));
			} catch (Exception e) {
				//do nothing
			}
		}

		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(connectingSSID.getText());
		builder.append(networkManager.getConnectedWifiSsid());
		// Bolds only the appended SSID: with a 14-character label and SSID "Home", the span covers
		// indices 14 to 18, leaving the label in its normal weight.
		builder.setSpan(new StyleSpan(Typeface.BOLD)
				,connectingSSID.getText().length(),builder.length()
				,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		connectingSSID.setText(builder);

		// Marks the IP settings as not yet configured each time this screen is created with Wi-Fi
		// connected.
		settings.setIpConfigured(false);

		// With legacyFlagA set, neither check runs and no navigation happens.
		if (!LegacyLogFlags.legacyFlagA) {
			// Without stored VIANA info the controller moves on to fetching it. A missing
			// registration ID is only logged and the screen stays.
			if (!settings.hasVianaInfo()) {
				CameraLogger.logInfo("My Device VIANA Info none. Go to Next Step.");
				// If there is no data, always you need to initial settings
				uiController.resetSetupIfNeeded();
				uiController.selectTab(UiEvent.GET_DEVICE_VIANA_INFO);
			} else if (!registrationManager.hasRegistrationId(this)) {
				CameraLogger.logInfo("RegistrationID none.");
			}
		}

		} else {
			body.setVisibility(View.GONE);
			error.setVisibility(View.VISIBLE);
			connectingSSID.setVisibility(View.GONE);
		}
		// Runs whether or not Wi-Fi is connected. onResume clears it only in registration mode 1
		// or 4, and only when an interim camera exists.
		settings.setAwaitingSetup(true);
	}

	@Override
	public void onResume() {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onResume");
		super.onResume();		
		// Log-upload parameters and the setup phase are reset on every resume, before any of the
		// checks below.
		LogUploadHelper.instance().resetParams();
		settings.resetSetupPhase();

		if (settings.getRegistrationMode() == 1 || settings.getRegistrationMode() == 4) {
			int directCount = settings.getDirectRegisteredCount();
			CameraLogger.logTrace("[HD_CAMERA_LOG]Direct Registerted HDCAM = " + directCount);
			int hubCount = settings.getHubRegisteredCount();
			CameraLogger.logTrace("[HD_CAMERA_LOG]Hub Registerted HDCAM = " + hubCount);
			// at most 32 HD cameras can be registered
			if (directCount + hubCount >= 32){
				// Showing the warning does not stop this method; the interim camera check below
				// still runs and may finish the activity.
				getTitleView();
			}
			// With no interim camera the method returns before setAwaitingSetup(false), so the
			// awaiting flag set in onCreate stays true.
			if (!settings.hasInterimHdcam()) {
				uiController.selectTab(UiEvent.INITIAL);
				finish();
				return;
			}
			settings.setAwaitingSetup(false);
		} else {
            Object temp = settings.getSettingValue("HdcamMaxDeviceRegistered");
            // The stored value counts only if it is a Boolean true; null, a non-Boolean or false
            // shows nothing.
            if (temp != null && temp instanceof Boolean && (Boolean)temp) {
                getIconView();
            }
        }
	}

	private String formatIpAddress(int value) {
		return (0xff & value) + "." + (0xff & (value >> 0x08)) + "."
				+ (0xff & (value >> 0x10)) + "."
				+ (0xff & (value >> 0x18));
	}

	private void getIconView() {
        HdcamDialogFragment dialog = HdcamDialogFragment.newInstance();
        // Dialog id 1045 selects which content the shared HdcamDialogFragment shows.
        dialog.setDialogId(1045);
        dialog.show(getFragmentManager(), "");
    }

	/**
	 * The dialog cannot be cancelled, so OK and the back key are the only ways to dismiss it. Both
	 * send BACK to the controller.
	 */
	private void getTitleView() {
		AlertDialog alertView = null;
		alertView = new AlertDialog.Builder(HNC800HdcamInitialSettingActivity.this).
		setTitle(R.string.warning).
		setMessage(R.string.hdcam_setup_max_registered).
		setPositiveButton(getString(R.string.ok)
				, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						uiController.selectTab(UiEvent.BACK);
					}
				}
		).setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Acts only on key release, so the back press's down event does not send a second
				// BACK.
				if (event.getAction() == KeyEvent.ACTION_UP) {   
					switch (keyCode) {   
					case KeyEvent.KEYCODE_BACK:
						uiController.selectTab(UiEvent.BACK);
						return true;
					default: 
						break;   
					}   
				}
				return false;
			}
		}).setCancelable(false).create();
		// The log upload is started with the warning text before the dialog is shown.
		LogUploadHelper.instance().uploadLogs(this, getString(R.string.hdcam_setup_max_registered));
		alertView.show();
	}

	@Override
	protected void onUserLeaveHint() {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
		super.onUserLeaveHint();
		// Acts only while the controller's screen state is the first search screen; in any other
		// state leaving the app changes nothing here.
		if(uiController.getScreenState() != ScreenId.HNC800_HDCAM_SEARCH_FIRST) {
			return;
		}
		// When the title is not enabled, leaving the app resets navigation to the initial tab and
		// closes every activity.
		if(!isTitleEnabled()) {
			uiController.clearCurrentActivity(this);
			uiController.selectTab(UiEvent.INITIAL);
			uiController.finishAllActivities();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Set up the HD camera
			case R.id.initialSetup:
				CameraLogger.logTrace("Hdcam : [Set up the HD Camera] push !");
				WifiSettingDialog addMainUnitDialog = new WifiSettingDialog(settings.getWifiName());
				// The dialog title is kept as the fragment tag that onClick(DialogInterface) looks
				// up later. That handler proceeds only if this tag equals the WifiSettingDialog
				// class name.
				dialogTag = addMainUnitDialog.getTitle();
				new DialogPresenter(this, addMainUnitDialog).show();
                return;
			// Add this mobile device
			case R.id.addPhone:
				CameraLogger.logTrace("Hdcam : [Add This Mobile Device] push !");
				// Step 3 marks the add-phone path. The Wi-Fi dialog path instead sets step 6 and
				// clears the initial-3-step flag.
				settings.setSetupStep(3);
				LogUploadHelper.instance().setInitial3Step(true);
				uiController.setView(ScreenId.HNC800_HDCAM_SEARCH_ADD);
				return;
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
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning false leaves key handling for this activity's dialogs to their default
		// behaviour.
		return false;
	}

	@Override
	public void onGeofenceEditClicked(){

	}

	@Override
	public void onGeofenceToggled(){

	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		DialogFragment wifiDialog = (DialogFragment)getFragmentManager().findFragmentByTag(dialogTag);
		if (wifiDialog != null && wifiDialog.getShowsDialog() &&
				WifiSettingDialog.class.getName().equals(dialogTag)) {
			// Clearing the tag makes later clicks no-ops, because equals(null) is false.
			dialogTag = null;
			settings.setWifiPassword("");
			// Set flag Setup complete
			settings.setSetupComplete(true);
			// delete camera name and pin code for reset all infomation about camera
			settings.setDeviceMac("");
			settings.setCameraName("");
			settings.setCameraMac("");
			settings.setCameraSerial("");
			settings.setCameraPin("");
			settings.setSetupStep(6);
			LogUploadHelper.instance().setInitial3Step(false);
			// go to search softap screen
			uiController.setView(ScreenId.HNC800_HDCAM_SEARCH_AP);
			// The activity is finished after navigating, so back from the next screen does not
			// return here.
			this.finish();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Consumes the back key and lets the controller decide where BACK leads, instead of
			// the default finish.
			uiController.switchViewItem(UiEvent.BACK);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
