/*
 * Drives account authorization and web API response handling for the thermostat screens. When no
 * login is held, onCreate posts a launch of the registration message screen, and onActivityResult
 * turns that screen's OK into the OAuth screen. The OAuth result then either requests an access
 * token from the code or backs out of the screen. setSettings drops responses from other URL
 * groups and answers a 401 on any request code but 1 with a token refresh. It then routes request
 * codes 2 to 4, calling the subclass hooks refreshInfo and refreshDeviceList, which are empty
 * here.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.control.thermostat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.HoneywellApi;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.activity.RequestCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity screen which deals with device list
 */
public abstract class ThermostatBaseActivity extends HdcamConnectBaseActivity {

	/** Instance of device management class */
	protected HoneywellApi honeywellApi = HoneywellApi.getInstance();

	/**
	 * Send HTTP request
	 */
	public void sendHttpRequest() {
		CameraLogger.logTrace("set HTTP Request command");
		// No payload travels with this event; callers store the payload and pending action in
		// appSettings before calling, as the device list does for action 1204.
		appController.refreshScreen();
		appController.dispatchEvent(UiEvent.HTTP_REQUEST);
	}

	/**
	 * Send resource control request 0x06
	 * @return true if the request was sent
	 */
	public boolean startAuthorization() {
		boolean result = false;
		// Returns false when the resource is locked or the request throws JSONException, so true
		// only means the request call returned normally.
		if (!sessionManager.isResourceLocked()) {
			ResourceControl resourceControl = ResourceControl.getInstance();
			try {
				resourceControl.requestResourceControl(0x06, null);
				result = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * HTTP Response
	 */
	@Override
	public void setSettings(HttpRequest request) {

		// The superclass runs first; a subclass override that calls this method keeps running
		// after this method returns early.
		super.setSettings(request);
		CameraLogger.logTrace("[WebAPI] notifyWebAPICallback");

		// Verify web API response group
		if (!request.matchesUrl("Honeywell")) {
			CameraLogger.logTrace("[WebAPI] different groups");
			return;
		}

		// Handle unauthorized errors
		int resCode = request.getStatusCode();
		int requestId = request.getRequestCode();
		// Request code 1 is kept out of the 401 branch, so a 401 on it falls through to the
		// switch, whose default case ignores it.
		if (resCode == 401 && requestId != 1) {
			CameraLogger.logWarn("[WebAPI] unauthorized");
			// Request access token refresh
			honeywellApi.requestAccessTokenRefresh();
			return;
		}

		switch (requestId) {
		// Code 2 is the token refresh result; on success refreshInfo repeats the subclass's load
		// with the new token.
		case 2:
			if (HoneywellApi.isExpectedStatus(request)) {
				CameraLogger.logTrace("[WebAPI] update token success");
				// Retry web API
				refreshInfo();
			} else {
				CameraLogger.logWarn("[WebAPI] update token failed");
			}
			break;
		case 3:
			if (HoneywellApi.isExpectedStatus(request)) {
				// Registration mode skips the user check; otherwise a matching repository user ID
				// requests the ACL and restores tokens, and a mismatch goes to refreshDeviceList.
				if (appController.isRegistrationMode()) {
					honeywellApi.requestAccessControlList();
				} else {
					// ログイン済みユーザかチェック
					if (DeviceRepository.getInstance().getConnectionState2() == honeywellApi.getUserId()) {
						honeywellApi.requestAccessControlList();
						honeywellApi.restoreTokens();
					} else {
						CameraLogger.logWarn("[WebAPI] userid is diff");
						refreshDeviceList();
					}
				}
			} else {
				CameraLogger.logWarn("[WebAPI] get account info failed");
			}
			break;
		case 4:
			// Code 4 is only logged here; the device list subclass acts on code 4 in its own
			// setSettings.
			if (HoneywellApi.isExpectedStatus(request)) {
				CameraLogger.logTrace("[WebAPI] get ACL success");
			} else {
				CameraLogger.logWarn("[WebAPI] get ACL failed");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Check user id
	 * 
	 * @param navTarget navigation identifier
	 * @return useId flag
	 */
	public boolean validateUserId(ScreenId navTarget) {
		CameraLogger.logTrace("checkUserId");

		int hubUserId = appSettings.getConnectionState2();
		int serverUserId = honeywellApi.getUserId();
		// For example hub=5 and server=7 clears the tokens, requests a notice transition to
		// navTarget and returns false, so callers stop loading.
		if (hubUserId != serverUserId) {
			honeywellApi.clearTokens();
			CameraLogger.logWarn("[WebAPI] userid diff. hub=" + hubUserId + " H_SERVER=" + serverUserId);
			appController.requestTransition(new ViewManager.TransitionRequest(R.string.dialog_title_notice, R.string.thermostat_no_access_msg,
					navTarget, true));
			return false;
		}
		return true;
	}

	/**
	 * Update device list screen
	 */
	protected void refreshDeviceList() {};

	/**
	 * Refresh
	 */
	protected void refreshInfo() {};

	/**
	 * Create Http request data
	 */
	public JSONObject buildThermostatRequest() {
		JSONObject postDataList = new JSONObject();
		try {
			// serverId and deviceKind are fixed; thermostatIdArray is left out when no IDs are
			// extracted, and a JSONException returns whatever was put so far.
			postDataList.put("serverId", 2);
			postDataList.put("userId", honeywellApi.getUserId());
			postDataList.put("deviceKind", 0x83);
			postDataList.put("locationId", appSettings.getLocationId());
			JSONArray deviceIds = honeywellApi.extractDeviceIds(honeywellApi.getDevices());
			if (deviceIds != null) {
				postDataList.put("thermostatIdArray", deviceIds);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postDataList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handle registration confirmation screen
		if (requestCode == RequestCode.THERMOSTAT_REGIST_MSG_ACTIVITY.getCode()) {
			// OK from the message screen marks this screen as top before opening the OAuth screen;
			// any other result backs out.
			if (resultCode == Activity.RESULT_OK) {
				// Call authorization create screen
				setTopScreen(true);
				startActivityForRequest(honeywellApi.getOAuthIntent(this), RequestCode.THERMOSTAT_OAUTH_ACTIVITY);
			} else {
				appController.postEvent(UiEvent.BACK);
				finish();
			}
		}

		// Handle authorization creation screen
		if (requestCode == RequestCode.THERMOSTAT_OAUTH_ACTIVITY.getCode()) {
			// The OAuth screen reports 1 for success and 2 for cancel, and any other code counts
			// as failure.
			if (resultCode == 1) {
				// Receive access token
				CameraLogger.logTrace("[WebAPI] authorization success");
				honeywellApi.requestAccessTokenFromCode();
			} else if (resultCode == 2) {
				// Confirm if regist mode
				CameraLogger.logWarn("[WebAPI] authorization cancel");
				if (appController.isRegistrationMode()) {
					// Registration mode sends resource control 0x06 when the resource is not
					// locked.
					startAuthorization();
				}

				// Return to previous screen
				appController.postEvent(UiEvent.BACK);
				finish();
			} else {
				CameraLogger.logWarn("[WebAPI] authorization failed");
				// Print notification message
				if (appController.isRegistrationMode()) {
					startAuthorization();
				}
				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.dialog_title_notice)
						.setMessage(R.string.thermostat_no_access_msg)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								// Return to previous screen
								appController.postEvent(UiEvent.BACK);
								finish();
							}
						}).create();
				// Touching outside cannot dismiss the dialog, so the user must tap OK, which posts
				// BACK and finishes.
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
			}
		}

		// Runs for every request code, including codes that neither branch handles.
		clearActivityRequestCode();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Call registration confirmation screen if registration is needed
		if (!honeywellApi.isLoggedIn()) {
			// Posting runs the launch after onCreate returns rather than during creation.
			handler.post(new Runnable() {
				@Override
				public void run() {
					CameraLogger.logTrace("[WebAPI] authorization start");
					Intent intent = honeywellApi.getRegistMsgIntent(ThermostatBaseActivity.this);
					startActivityForRequest(intent, RequestCode.THERMOSTAT_REGIST_MSG_ACTIVITY);
				}
			});
		}
	}

	/*
	 * Back Button pressed
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK: // Back key
			// Back is handed to appController as a BACK event and consumed, so the activity does
			// not finish by itself here.
			appController.postEvent(UiEvent.BACK);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Link checking process (abstract)
	 */
	@Override
	public void verifyLink() {};
}
