/*
 * A settings screen that shows and edits general options: app auto-launch, the base unit LED, the
 * status icon, SD card usage, firmware versions and the hub id with its service plan. onCreate
 * wires every row to the single onClick and ends by storing request code 616 and calling
 * setHttpRequestCommand. Replies arrive through the public handleResponse, which posts the work to
 * handler. The private overload then picks a branch by request code: 655 for the hub id and plan,
 * 660 for a firmware inquiry, and any other code for the general settings payload. The fields
 * hubIdReceived, tapExclamationMark, firmwareUpdateAvailable and deviceUpdateAvailable are set by
 * those replies and read later by onClick.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkJsonBuilder;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing View.OnClickListener lets one onClick serve every row, toggle and icon on this
 * screen, dispatching on view id.
 */
public class SettingGeneralActivity extends SettingActivity
					implements View.OnClickListener {

	/**
	 * Set only from the required "isFirmwareUpdate" key of the general reply. onClick checks it
	 * before every other firmware option.
	 */
	private boolean				firmwareUpdateAvailable;
	private TextView			firmwareUpdateButton;
	/**
	 * Divisor that turns raw SD sizes into the numbers shown with a "GB" suffix. For example,
	 * 8,388,608 divided by 1,048,576 gives 8.00.
	 */
	private int					byteUnit = 1024 * 1024;
	private ToggleButton		autoLaunchToggle = null;
	private ToggleButton		ledForBaseUnitToggle = null;
	private ToggleButton		statusIconToggle = null;
	private TextView			sdCardText = null;
	private ProgressBar			sdCardProgressBar = null;
	private TextView			firmwareVersionText = null;
	/**
	 * Overwritten only when a general reply contains "nodeupdate"; otherwise it keeps its previous
	 * value, which starts as false.
	 */
	private boolean				deviceUpdateAvailable = false;
	private TextView			autoLaunchText = null;
	private TextView			quickAccessText = null;

	//Kakin
	private ImageView 			hubIdNoneIcon = null;
	private ImageView 			servicePlanNoneIcon = null;
	private TextView 			hubIdText = null;
	/**
	 * Kept empty until a reply supplies "contractHubId"; copyHubIdToClipboard does nothing while
	 * it is empty.
	 */
	private String 				hubId = "";
	private TextView 			servicePlanText = null;
	/**
	 * Becomes true after a successful 655 reply, so later general replies neither overwrite the
	 * hub id and plan text nor send PRICE_PLAN_GET again.
	 */
	private boolean 			hubIdReceived = false;
	/**
	 * True only when the user tapped a warning icon. A failed 655 reply then shows an error dialog
	 * instead of silently marking the fields as failed.
	 */
	private boolean				tapExclamationMark = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.setting_general);

		setContentView(R.layout.setting_general_activity);
		TextView loginPassword = (TextView)findViewById(R.id.login_password);
		TextView AutoLogin = (TextView)findViewById(R.id.automatic_login);
		TextView smartphoneTabletName = (TextView)findViewById(R.id.smartphone_tablet_name);
		LinearLayout autoLaunch = (LinearLayout)findViewById(R.id.auto_launch);
		// The three toggle rows reuse the same inner view ids, so each child is looked up inside
		// its own parent layout rather than from the whole activity.
		autoLaunchToggle = (ToggleButton) autoLaunch.findViewById(R.id.button_setting_statusbar_notification);
		autoLaunchText = (TextView) autoLaunch.findViewById(R.id.text_setting_statusbar_notification_item);
		autoLaunchText.setText(R.string.auto_launch);
		LinearLayout ledForBaseUnitLayout = (LinearLayout)findViewById(R.id.led_for_base_unit);
		ledForBaseUnitToggle = (ToggleButton) ledForBaseUnitLayout.findViewById(R.id.button_setting_statusbar_notification);
		TextView ledForBaseUnitText = (TextView) ledForBaseUnitLayout.findViewById(R.id.text_setting_statusbar_notification_item);
		ledForBaseUnitText.setText(R.string.setting_led_for_base_unit);

		LinearLayout connectionStatusIcon = (LinearLayout) findViewById(R.id.connection_status_icon);
		statusIconToggle = (ToggleButton) connectionStatusIcon.findViewById(R.id.button_setting_statusbar_notification);
		TextView txt = (TextView) connectionStatusIcon.findViewById(R.id.text_setting_statusbar_notification_item);
		txt.setText(R.string.display_status_icon);
		ImageView img = (ImageView) connectionStatusIcon.findViewById(R.id.icon_setting_statusbar_notification_item);
		img.setImageResource(R.drawable.status_login);

		TextView timeSetting = (TextView)findViewById(R.id.time_setting);
		quickAccessText = (TextView)findViewById(R.id.quick_access);
		firmwareUpdateButton = (TextView)findViewById(R.id.firmware_update);
		firmwareVersionText = (TextView)findViewById(R.id.firmware_version);
		TextView appVersionText = (TextView)findViewById(R.id.app_version);
		hubIdNoneIcon = (ImageView) findViewById(R.id.hub_id_none);
		servicePlanNoneIcon = (ImageView) findViewById(R.id.service_plan_none);
		hubIdText = (TextView)findViewById(R.id.hub_id_text);
		servicePlanText = (TextView)findViewById(R.id.service_plan_text);

		// Toggle ids are handled in onClick
		autoLaunchToggle.setOnClickListener(this);
		// Replacing the shared inner id with 0, 2 and 3 is what lets onClick tell the three
		// toggles apart through its case 0, 2 and 3 labels.
		autoLaunchToggle.setId(0);
		ledForBaseUnitToggle.setOnClickListener(this);
		ledForBaseUnitToggle.setId(2);

		statusIconToggle.setOnClickListener(this);
		statusIconToggle.setId(3);

		loginPassword.setOnClickListener(this);
		AutoLogin.setOnClickListener(this);
		// In this mode the automatic login row and its divider are removed, although its click
		// listener stays registered.
		if (appSettings.isEnvOnlyChangeArm()) {
			AutoLogin.setVisibility(View.GONE);
			findViewById(R.id.divider_automatic_Login).setVisibility(View.GONE);
		}
		smartphoneTabletName.setOnClickListener(this);
		firmwareUpdateButton.setOnClickListener(this);
		timeSetting.setOnClickListener(this);
		quickAccessText.setOnClickListener(this);
		findViewById(R.id.id_shortcut_menu).setOnClickListener(this);

		// If the package lookup throws, versionCode stays null and null is what gets passed to
		// setText.
		String versionCode = null;
		PackageManager packageManager = getApplicationContext().getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
			versionCode = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			// ignore exception
		}
		appVersionText.setText(versionCode);

		autoLaunchToggle.setChecked(modelInterface.isApplicationAutoBootEnabled());
		sdCardProgressBar = (ProgressBar) findViewById(R.id.sdcard_bar);
		sdCardText = (TextView) findViewById(R.id.sdcard_text);

		statusIconToggle.setChecked(appSettings.isStatusIconEnabled());

		// The hub id and service plan rows appear only when a hub id is available. If the hub is
		// hidden they are removed again and the hub row loses its listener, but the two warning
		// icons still get theirs.
		if(appSettings.isHubIdAvailable()){
			LinearLayout hubIdLayout = (LinearLayout) findViewById(R.id.hub_id_layout);
			hubIdLayout.setVisibility(View.VISIBLE);
			hubIdLayout.setOnClickListener(this);
			LinearLayout servicePlanLayout = (LinearLayout) findViewById(R.id.service_plan_layout);
			servicePlanLayout.setVisibility(View.VISIBLE);
			if (appSettings.isHubHidden()) {
				hubIdLayout.setVisibility(View.GONE);
				hubIdLayout.setOnClickListener(null);
				servicePlanLayout.setVisibility(View.GONE);
			}
			hubIdNoneIcon.setOnClickListener(this);
			servicePlanNoneIcon.setOnClickListener(this);
		}

		// While offline, the auto-launch and LED toggles are hidden and their parent layouts take
		// the clicks instead. onClick then answers those layout ids, and the other greyed rows,
		// with a notice dialog.
		if (!networkManager.isConnected()) {
			int disableTextColor = getResources().getColor(R.color.hmdect_text_disable);
			loginPassword.setTextColor(disableTextColor);
			autoLaunchText.setTextColor(disableTextColor);
			autoLaunch.setOnClickListener(this);
			autoLaunchToggle.setVisibility(View.INVISIBLE);

			ledForBaseUnitText.setTextColor(disableTextColor);
			ledForBaseUnitLayout.setOnClickListener(this);
			ledForBaseUnitToggle.setVisibility(View.INVISIBLE);
			timeSetting.setTextColor(disableTextColor);
			firmwareUpdateButton.setTextColor(disableTextColor);
		}

		// Feature flag 8 removes the quick access row and its divider. The same flag is checked
		// again in onClick's firmware branch.
		if (appSettings.hasFeatureFlag(8)) {
			quickAccessText.setVisibility(View.GONE);
			findViewById(R.id.divider_quick_access).setVisibility(View.GONE);
		}

		// Nothing is requested if the activity is already closing. Otherwise the code is stored
		// first so that setHttpRequestCommand sends the request under 616.
		if(isFinishing()) return;
		appSettings.setRequestCode(616);
		setHttpRequestCommand();

	}

	/**
	 * Copies the last received hub id, labelled with the hub id string, onto the primary clip.
	 * With no id yet it only logs.
	 */
	private void copyHubIdToClipboard(){
		if(hubId.isEmpty()){
			CameraLogger.logInfo("ProductKey is not found.");
			return;
		}
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(getString(R.string.kakin_hub_id), hubId);
		clipboard.setPrimaryClip(clip);
		CameraLogger.logTrace("Copy to clipboard. -> " + clip);
	}

	@Override
	public void handleResponse(final int requestCode, final int resultCode, final JSONObject cmd, final UiEvent triggerEvent) {
		super.handleResponse(requestCode, resultCode, cmd, triggerEvent);

		handler.post(new Runnable() {

			@Override
			public void run() {
				handleResponse(requestCode, resultCode, cmd);
			}
		});
	}

	/**
	 * Every branch ends in a return. Any JSONException from a required key falls to the catch at
	 * the bottom, which rolls back the LED toggle.
	 */
	private void handleResponse(int requestCode, int resultCode, JSONObject cmd) {
		try {
			if (requestCode == 655) {
				// A non-200 status, no body or no "data" object all end in the same display: a
				// failure text, the free plan and both warning icons.
				if (resultCode != 200 || cmd == null || cmd.optJSONObject("data") == null) {
					CameraLogger.logWarn("Request receive error. : reqCode = " + requestCode + " , reqResult = " + resultCode);
					hubIdText.setText(getString(R.string.kakin_hub_id_get_fail));
					servicePlanText.setText(R.string.free_plan);
					hubIdNoneIcon.setVisibility(View.VISIBLE);
					servicePlanNoneIcon.setVisibility(View.VISIBLE);
					return;
				}
				JSONObject data = cmd.getJSONObject("data");
				int result = cmd.getInt("result");
				CameraLogger.logTrace("mIsTapExclamationMark = " + tapExclamationMark);
				// A non-zero result is shown as a dialog only when the request came from an icon
				// tap. Requests triggered automatically fail silently into the failure display.
				if (result != 0) { // Error
					if (!tapExclamationMark) {
						hubIdText.setText(getString(R.string.kakin_hub_id_get_fail));
						servicePlanText.setText(R.string.free_plan);
						hubIdNoneIcon.setVisibility(View.VISIBLE);
						servicePlanNoneIcon.setVisibility(View.VISIBLE);
					}else {
						showErrorDialog(result, cmd);
					}
					return;
				}
				// optString yields an empty string when the key is missing, which takes the
				// failure branch below and shows the warning icons.
				hubId = data.optString("contractHubId");
				String showHubId = hubId;
				String servicePlan = getString(R.string.free_plan);
				if (hubId.isEmpty()) {
					showHubId = getString(R.string.kakin_hub_id_get_fail);
					hubIdNoneIcon.setVisibility(View.VISIBLE);
					servicePlanNoneIcon.setVisibility(View.VISIBLE);
				}else {
					hubIdNoneIcon.setVisibility(View.INVISIBLE);
					servicePlanNoneIcon.setVisibility(View.INVISIBLE);
				}
				hubIdText.setText(showHubId);
				// Only a plan type of 1 shows the premium plan. A missing key or any other value
				// shows the free plan.
				int servicePlanType = data.optInt("servicePlan", 0);
				if(servicePlanType == 1){
					servicePlan = getString(R.string.premium_plan);
				}
				servicePlanText.setText(servicePlan);
				hubIdReceived = true;
				return;
			}
			// Firmware inquiry reply. An sdmResult of 0 opens the no-update screen and 1 opens the
			// update screen. A missing key becomes -1 and, like any other value, opens the
			// failed-inquiry screen. A bad status or a non-zero result returns without opening any
			// screen.
			if (requestCode == 660) {
				if (resultCode != 200 || cmd == null) {
					return;
				}
				int result = cmd.getInt("result");
				if(result != 0){
					return;
				}
				JSONObject data = cmd.getJSONObject("data");
				int firmwareStatus = data.optInt("sdmResult", -1);
				switch (firmwareStatus) {
				case 0:
					appController.showScreen(ScreenId.SETTING_FIRMWARE_NOUPDATE);
					break;
				case 1:
					appController.showScreen(ScreenId.SETTING_FIRMWARE_UPDATE);
					break;
				default:
					appController.showScreen(ScreenId.SETTING_FIRMWARE_UPDATE_FAILED_INQUIRY);
				}
				return;
			}

			// Every remaining request code is treated as the general settings reply. On failure
			// the LED toggle's enabled state is set to the inverse of its checked state.
			if (resultCode != 200 || cmd == null || cmd.getInt("result") != 0) {
				// Request receive error.
				ledForBaseUnitToggle.setEnabled(!ledForBaseUnitToggle.isChecked());
				return;
			}

			// The reply is ignored if the user has already moved to another screen, so no views
			// are updated.
			if (appController.getCurrentScreen() != ScreenId.SETTING_GENERAL) { return; }

			JSONObject data = cmd.getJSONObject("data");
			{
				// getBoolean throws when "LEDbaseUnit" is missing, which skips everything below
				// and lands in the catch.
				boolean isOn = data.getBoolean("LEDbaseUnit");
				ledForBaseUnitToggle.setChecked(isOn);
			}

			// A missing SDStatus counts as 0. Status values other than 0, 201 and 204 leave the SD
			// views unchanged.
			int sdStatus = CameraSettings.getIntOrDefault(data, "SDStatus", 0);
			// SdStatusから判定しSD未挿入はSdCapacityが無いに応じて処理を変えている。
			switch (sdStatus) {
				case 0: {
					// SdStatus = 0
					boolean sdCapacityCheck = data.has("SDCapacity");
					CameraLogger.logTrace("[SDカード] SdCapacity →" + sdCapacityCheck);
					if (sdCapacityCheck) {
						// When the keys are missing, capacity and usage both default to 0.
						showSdCardUsage(CameraSettings.getIntOrDefault(data, "SDCapacity", 0), CameraSettings.getIntOrDefault(data, "SDUsage", 0));
					} else {
						// SD未挿入はSdCapacityが無い。
						sdCardText.setText(R.string.setting_general_no_sdcard);
						sdCardText.setGravity(Gravity.LEFT);
						sdCardProgressBar.setVisibility(View.GONE);
					}
					break;
				}

				case 201: {
					sdCardText.setText(R.string.setting_general_no_sdcard);
					sdCardText.setGravity(Gravity.LEFT);
					sdCardProgressBar.setVisibility(View.GONE);
					break;
				}

				case 204: {
					sdCardText.setText(R.string.sd_error);
					sdCardText.setGravity(Gravity.LEFT);
					sdCardProgressBar.setVisibility(View.GONE);
					break;
				}
			}

			// This key is required; if it is absent, the version text and hub id below are never
			// reached.
			firmwareUpdateAvailable = data.getBoolean("isFirmwareUpdate");
			if (data.has("nodeupdate")) {
				deviceUpdateAvailable = data.getBoolean("nodeupdate");
			}

			// The warning icon on the firmware row is only changed while online, so offline it
			// keeps whatever it last showed.
			if (networkManager.isConnected()) {
				if (firmwareUpdateAvailable || deviceUpdateAvailable) {
					firmwareUpdateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.firmware_exclamation, 0);
				} else {
					firmwareUpdateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			}

			// Only the first array entry is used, and all four keys are required. The ti string
			// has its prefix rewritten, then any run of three or more underscores is cut to two.
			// For example, "HNB6__1.0" becomes "HUB(HNB600)___1.0" and then "HUB(HNB600)__1.0".
			JSONArray versions = data.getJSONArray("firmwareVer");
			JSONObject version0 = versions.getJSONObject(0);
			String fwVer1 = version0.getString("bbic1");
			String fwVer2 = version0.getString("bbic2");
			String fwVer3 = version0.getString("bbic3");
			String fwVer4 = version0.getString("ti");
			fwVer4 = fwVer4.replace("HNB6_", "HUB(HNB600)__");
			fwVer4 = fwVer4.replaceAll("_{3,}", "__");
			firmwareVersionText.setText(fwVer1 + "\n" + fwVer2 + "\n" + fwVer3 + "\n" + fwVer4);

			// A missing key counts as connected. Only an explicit false greys out and disables
			// quick access, and nothing here re-enables it.
			boolean isConnectCamera = data.optBoolean("isConnectCamera", true);

			if(isConnectCamera == false){
				quickAccessText.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
				quickAccessText.setEnabled(false);
			}

			// Once the dedicated 655 reply has filled the hub fields, this payload must not
			// overwrite them.
			if(hubIdReceived){
				return;
			}
			// This fallback fills the hub id from the general payload, but always shows the free
			// plan because no plan type is read here.
			hubId = data.optString("contractHubId");
			String showHubId = hubId;
			String servicePlan = getString(R.string.free_plan);

			if (hubId.isEmpty()) {
				showHubId = getString(R.string.kakin_hub_id_get_fail);
			}
			hubIdText.setText(showHubId);
			servicePlanText.setText(servicePlan);

			// The plan request is sent only when the hub rows were shown in onCreate.
			// tapExclamationMark is cleared so that any failure stays silent.
			if(appSettings.isHubIdAvailable() && appSettings.isSecurityAvailable() && !appSettings.isHubHidden()){
				appController.showProgress();
				CameraLogger.logTrace("trigger request info. : reqCode = " + requestCode + " , result = " + resultCode);
				tapExclamationMark = false;
				appController.sendEvent(UiEvent.PRICE_PLAN_GET);
			}
		} catch (JSONException ex) {
			// Rollback.
			ledForBaseUnitToggle.setEnabled(!ledForBaseUnitToggle.isChecked());
			return;
		}
	}

	/**
	 * A result of 9000 shows the error code from CameraSettings.getLmsErrorCode, or -1 when that
	 * returns 0. A result of 9004 shows the overdue notice as dialog 2 instead. Every other result
	 * shows the system alert with -1.
	 */
	private void showErrorDialog(int result, JSONObject cmd){
		if(cmd == null){
			return;
		}
		int errorCode = -1;
		if(result == 9000){
			int retErrorCode = CameraSettings.getLmsErrorCode(cmd);
			if(retErrorCode != 0){
				errorCode = retErrorCode;
			}
		}else if(result == 9004){
			TransitionParams params = new TransitionParams(R.string.ok);
			TransitionRequest request = new TransitionRequest(2,
					R.string.dialog_title_notice,  R.string.kakin_payment_overdue_alert, params);
			showConfirmDialog(request);
			return;
		}
		String message = getString(R.string.kakin_system_alert, errorCode);

		TransitionParams params = new TransitionParams(R.string.ok);
		TransitionRequest request = new TransitionRequest(1,
				R.string.error,  message, params);
		showConfirmDialog(request);
	}

	/**
	 * Marks the screen for refresh, stores the LED request body and sends it. If building the JSON
	 * throws, nothing is sent and the toggle keeps its new state.
	 */
	private void requestInfo(boolean isLedOn) {
		try {
			appController.updateScreen(ScreenId.SETTING_GENERAL_REFLESH);
			JSONObject jsonobj = NetworkJsonBuilder.getInstance().buildLedJson(isLedOn);
			appSettings.setRequestJson(jsonobj);
			setHttpRequestCommand();

		} catch (JSONException ex) {
		}
	}

	/**
	 * Saves the preference first so that notifyConnectChange sees the new value.
	 */
	private void saveStatusIconSetting(boolean isStatusIconOn) {
		appSettings.setStatusIconEnabled(isStatusIconOn);
		homeNavigator.notifyConnectChange();
	}


	/**
	 * The progress bar uses the raw values, and the text uses the scaled values at two decimals.
	 * For example, capacity 8,388,608 with usage 2,097,152 gives "2.00 GB/ 8.00 GB". Locale.US
	 * keeps the decimal point a dot.
	 */
	private void showSdCardUsage(int sdCapacity, int sdUsage) {
		sdCardProgressBar.setMax(sdCapacity);
		sdCardProgressBar.setProgress(sdUsage);
		double doubleSdCapa = ((double) sdCapacity / (double) byteUnit);
		double doubleSdUse = ((double) sdUsage / (double) byteUnit);
		CameraLogger.logTrace("[sdcardVeiw] SdCapacity →" + doubleSdCapa);
		CameraLogger.logTrace("[sdcardVeiw] SdUsage →" + doubleSdUse);
		final String solidSd = String.format(Locale.US, "%.2f", doubleSdUse);
		final String solidSdCapa = String.format(Locale.US, "%.2f", doubleSdCapa);
		sdCardText.setText(solidSd + " GB/ " + solidSdCapa + " GB");
		sdCardProgressBar.setVisibility(View.VISIBLE);
		sdCardText.setGravity(Gravity.RIGHT);
	}

	/**
	 * Ids used on this screen are 1 for error dialogs, 2 for the overdue notice and 3 for the
	 * offline notice, so all of them remain cancelable.
	 */
	@Override
	public void onDialogShown(int dialogId, AlertDialog dialog) {
		// Dialogs other than types 1, 2 and 3 cannot be cancelled
		if (dialogId != 1) {
			if (dialogId == 2) {
				return;
			}
			if (dialogId == 3) {
				return;
			}
			dialog.setCancelable(false);
		}
	}

	@Override
	public void applyTransitionParams(DialogInterface dialog, int which, int dialogId, TransitionParams params) {
		super.applyTransitionParams(dialog, which, dialogId, params);
		if (dialogId != 1 && dialogId == 2) {
			return;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (networkManager.isConnected()){
			if (!modelInterface.enableOwnNumber()) {
				int disableTextColor = getResources().getColor(R.color.hmdect_text_disable);
				autoLaunchText.setTextColor(disableTextColor);
				//アカウント登録していない場合は、自動起動設定を有効にできない。
				autoLaunchToggle.setVisibility(View.INVISIBLE);
			} else {
				int darkTextColor = getResources().getColor(R.color.hmdect_text_gray);
				autoLaunchText.setTextColor(darkTextColor);
				autoLaunchToggle.setVisibility(View.VISIBLE);
			}
		}
	}

	private AlertDialog wifiTalkAbortDialog;
	/**
	 * The value 0 preselects the first item, and any other value preselects the second. Picking an
	 * item stores 0 or 1, refreshes the view and closes the dialog.
	 */
	public void showWifiTalkAbortDialog() {
		final CharSequence[] items = new CharSequence[]{
				getString(R.string.voice_quality_alarm_hold),
				getString(R.string.voice_quality_alarm_disconnect) };

		int val = modelInterface.getWifiTalkAbortExec();

		// Dismissing the earlier dialog before building a new one keeps repeated calls from
		// stacking dialogs.
		if(wifiTalkAbortDialog != null) {
			wifiTalkAbortDialog.dismiss();
		}

		wifiTalkAbortDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.select))
				.setSingleChoiceItems(items, (val == 0)? 0 : 1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								modelInterface.setWifiTalkAbortExec( (which == 0)? 0 : 1 );
								refreshView();
								dialog.cancel();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
				.create();
		wifiTalkAbortDialog.show();
	}

	@Override
	public void onClick(View view) {

		// These ids need the hub, so while offline they get notice dialog 3 instead of their
		// action. They include the layout ids that take toggle clicks when offline.
		if (!networkManager.isConnected() &&
				(view.getId() == R.id.auto_launch
				|| view.getId() == R.id.led_for_base_unit
				|| view.getId() == R.id.login_password
				|| view.getId() == R.id.time_setting
				|| view.getId() == R.id.firmware_update)) {
			TransitionParams params = new TransitionParams(R.string.ok);
			TransitionRequest request = new TransitionRequest(3,
					R.string.dialog_title_notice,  R.string.setting_error_not_available, params);
			showConfirmDialog(request);
			return;
		}

		switch (view.getId()) {
		case R.id.login_password :
			appController.showScreen(ScreenId.SETTING_LOGIN_PASSWORD);
			break;

		case R.id.automatic_login :
			appController.showScreen(ScreenId.SETTING_AUTOMATIC_LOGIN);
			break;


		case R.id.smartphone_tablet_name :
			showSetMobileNameDialog();
			break;

		case 0:
			// Without a registered own number the setting is not written, although the toggle's
			// checked state has already changed.
			if( modelInterface.enableOwnNumber()){	// 電話帳登録しているかチェック
				modelInterface.setApplicationAutoBootEnabled(autoLaunchToggle.isChecked());
			}
			break;

		case 2:
			// The view is the LED toggle, so its checked state after the click is the value sent.
			requestInfo(((CompoundButton) view).isChecked());
			break;

		case 3:
			saveStatusIconSetting(statusIconToggle.isChecked());
			break;

		case R.id.landline_call_handling :
			if( modelInterface.enableOwnNumber()){	// 電話帳登録しているかチェック
				showWifiTalkAbortDialog();
			}
			break;
		case R.id.time_setting :
			appController.showScreen(ScreenId.SETTING_TIME_SETTING);
			break;
		case R.id.quick_access:
			appController.showScreen(ScreenId.SETTING_PORT_QUICK_ACCESSMOTION);
			break;
		case R.id.id_shortcut_menu :
			appController.showScreen(ScreenId.SETTING_SHORTCUT_MENU);
			break;
		// Pending firmware updates take priority over device updates. Only when neither is pending
		// and both feature flags are set is a 660 inquiry sent, whose reply picks the screen.
		case R.id.firmware_update :
			if (firmwareUpdateAvailable) {
				appController.showScreen(ScreenId.SETTING_FIRMWARE_UPDATE);
			} else if (deviceUpdateAvailable) {
				appController.showScreen(ScreenId.SETTING_DEVICE_UPDATE_DEVICE_LIST);
			} else if (appSettings.hasFeatureFlag(8) && appSettings.hasFeatureFlag(1024)){
				appController.showProgress();
				appSettings.setRequestCode(660);
				setHttpRequestCommand();
			} else {
				appController.showScreen(ScreenId.SETTING_FIRMWARE_NOUPDATE);
			}
			break;

		case R.id.hub_id_layout:
			copyHubIdToClipboard();
			break;
		// Setting the flag before the request makes a failed 655 reply show an error dialog rather
		// than fail silently.
		case R.id.hub_id_none:
		case R.id.service_plan_none:
			appController.showProgress();
			tapExclamationMark = true;
			appController.sendEvent(UiEvent.PRICE_PLAN_GET);
			break;
		}

	}

}
