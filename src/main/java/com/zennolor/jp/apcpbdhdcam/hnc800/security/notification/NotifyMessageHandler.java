/*
 * Turns incoming intents that carry a JSON "message" extra into user notifications for registered
 * external camera devices. handleIntent checks that the extra exists and names a device MAC,
 * handleNotifyIntent accepts only device kind 1, and handleDeviceMessage checks registration and
 * walks the JSON keys. A "camera" key fills the shared notifyRecord, message, action and icon
 * fields through parseCameraMessage. notifyUser then sends, toasts and stores the result, and the
 * screen is either switched at once or the notification is kept pending. The fields carry state
 * from one call to the next and are not cleared per intent, so later steps read what earlier steps
 * wrote.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.notification;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.DeviceActionInfoTable.DeviceActionInfoEntry;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable.BaseInfo;
import com.zennolor.jp.hnc800.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.CameraStatusInfo;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.TONE_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMessageHandler {
	private ModelInterface modelInterface = ModelInterface.getInstance();
	private HdCameraManager securityPrefs = HdCameraManager.getInstance();
	private HdcamConnectionManager networkManager = HdcamConnectionManager.getInstance();
	private NotificationHelper notifyDatabase = NotificationHelper.getInstance();
	private ConnectionEventHandler securityStateManager = ConnectionEventHandler.getInstance();
	private ViewManager viewManager = ViewManager.getInstance();

	/**
	 * Set from getNotificationId and passed to sendNotification as its second argument; stays 600
	 * until a camera entry has been parsed.
	 */
	private int notifyInterval = 600;
	/**
	 * Only parseCameraMessage sets this, and it is never cleared, so after one camera message it
	 * stays non-empty for later intents on the same instance.
	 */
	private String notifyMessage = "";
	private String notifyExtra = null;
	private String notifyAction = null;
	private CameraStatusInfo notifyRecord = null;
	private String dbKey = null;
	/**
	 * Result of getIconResource, passed to sendNotification and showToast.
	 */
	private int displayMode = 0;
	private boolean alarmSoundEnabled = false; // 警告音再生可否
	private int baseIndex = 0;

	/**
	 * save info
	 */
	private void saveNotifyData() {
		// dbKey stays null until parseCameraMessage has handled a "camera" key, so nothing is
		// stored before that.
		if (dbKey == null) {
			return;
		}

		CameraLogger.logDebug("[saveNotifyData] baseIndex : " + baseIndex + ", DbKey : " + dbKey);
		// A missing stored record for this base and key means there is nothing to compare against,
		// and the method stores nothing.
		DeviceActionInfoEntry record = notifyDatabase.getNotifyRecord(modelInterface.getAppContext(), baseIndex, dbKey);
		if (record == null) {
			return;
		}

		int code = this.notifyRecord.getCode();
		// The new record carries only the code, location (as number) and time of the current
		// notification.
		CameraStatusInfo newRecord = new CameraStatusInfo();
		newRecord.setStatusCode(code);
		newRecord.setNumber(this.notifyRecord.getLocation());
		newRecord.setTime(this.notifyRecord.getTime());

		int codePriority = 0;
		int dbCodePriority = 0;
		int dbCode = record.state;
		boolean forceUpdate = false;

		if (dbKey.equals("camera")) {
			codePriority = notifyDatabase.getCategory(code);
			dbCodePriority = notifyDatabase.getCategory(dbCode);
			// Two alert-type codes from different locations force the save even when the priority
			// rule alone would allow it; same-location alerts keep forceUpdate false.
			if (notifyDatabase.isAlertType(code) && notifyDatabase.isAlertType(dbCode)) {
				if (this.notifyRecord.getLocation() != record.deviceNo) {
					forceUpdate = true;
				}
			}

		} else if (dbKey.equals("sensor")) {
			// Example: a sensor code of priority 3 against a stored code of priority 2 gives
			// needUpdate true; priority 1 against 2 gives false unless the stored checkFlag is 1.
			codePriority = notifyDatabase.getPriority(code);
			dbCodePriority = notifyDatabase.getPriority(dbCode);

		} else if (dbKey.equals("plug")) {
			codePriority = notifyDatabase.getFlag(code);
			dbCodePriority = notifyDatabase.getFlag(dbCode);

		}
		boolean needUpdate = false;
		// A priority of 0 means the code does not take part in ranking. Otherwise the new code
		// wins when the stored record is cleared (checkFlag 1) or its priority is equal or higher,
		// so a tie overwrites.
		if (codePriority != 0) {
			if (record.checkFlag == 1 || codePriority >= dbCodePriority) {
				needUpdate = true;
			}
		}
		// These keys bypass the priority rule, so they are saved whatever the ranking gave; for
		// "other" this happens only for code 40.
		if (dbKey.equals("other")
				&& code == 40) {
			needUpdate = true;

		} else if (dbKey.equals("sdAlert")) {
			needUpdate = true;

		} else if (dbKey.equals("glassAlert")) {
			needUpdate = true;

		} else if (dbKey.equals("garageAlert")) {
			needUpdate = true;

		} else if (dbKey.equals("autoDimmerAlert")) {
			needUpdate = true;

		} else if (dbKey.equals("hdCameraRegisteredAlert")) {
			needUpdate = true;
		}

		if (needUpdate) {
			notifyDatabase.saveNotifyRecord(modelInterface.getAppContext(), baseIndex, dbKey, newRecord,
					forceUpdate);
		}
	}

	/**
	 * Sets the notify action and extra text for the given notify code.
	 * 
	 * @param code
	 */
	private void applyNotifyCode(int code) {
		// The action is changed only in these cases; otherwise it keeps the value set earlier in
		// handleDeviceMessage. Callers pass notifyRecord's own code, so both checks look at the
		// same code.
		if (notifyDatabase.isAlertType(notifyRecord.getCode()) != false
				|| code == 10008
				|| code == 10001
				|| code == 10003
				|| code == 10002
				|| code == 10010
				|| code == 10011
				|| code == 10013)
		{
			notifyAction = "com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_TOP_INTENT_ACTION";
		}

		if(code == 10013) {
			securityPrefs.setHdcamRecvSdNearlyFull(true);
		}

		// Copies the message into the extra text. This relies on parseCameraMessage having set
		// notifyMessage before calling here.
		if (code == 10012
				|| code == 10013
				|| code == 10015) {
			this.notifyExtra = this.notifyMessage;
		}
	}

	private void handleDeviceMessage(Intent intent, JSONObject json) throws JSONException {
		// validate device
		JSONObject deviceObj = json.getJSONObject("device");
		String macAddress = deviceObj.optString("mac");
		if (!isRegisteredMac(macAddress)) {
			CameraLogger.logInfo("Unregistered");
			return;
		}

		// A fresh record and the default action are set per intent, but message, extra, dbKey and
		// display mode keep their earlier values until a camera key replaces them.
		this.notifyRecord = new CameraStatusInfo();
		this.notifyAction = "com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_TOP_INTENT_ACTION";
		this.baseIndex = securityPrefs.getUserSelectedBaseNumber();
		ExtDeviceInfoEntry extDevice = SecurityExtDeviceInfoUtility
				.getSecurityExtDeviceInfoByMacAddress(modelInterface.getAppContext().getContentResolver(),
						macAddress);
		for (Iterator<?> iter = json.keys(); iter.hasNext();) {
			String key = (String) iter.next();
			// Keys that handleStateChange accepts are consumed there and never reach the camera
			// parser; any other key is offered to parseCameraMessage, and each camera key that
			// parses fires a notification.
			if (notifyDatabase.handleStateChange(key, json)) {
				continue;
			}
			if (parseCameraMessage(json, key, false, 0, null, extDevice)) {
				notifyUser();
			}
		}

		// when message is empty
		if (this.notifyMessage.isEmpty()) {
			return;
		}

		// when receive notify message
		boolean isScreenOn;
		PowerManager powerManager = (PowerManager) modelInterface.getAppContext().getSystemService(Context.POWER_SERVICE);
		isScreenOn = powerManager.isScreenOn();
		if (!isScreenOn) {
			// Acquiring and releasing at once with ACQUIRE_CAUSES_WAKEUP and ON_AFTER_RELEASE
			// turns the screen on and keeps it on for a short while after release.
			WakeLock wakeLock = powerManager.newWakeLock( PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Your App Tag");
			wakeLock.acquire();
			wakeLock.release();
		}

		// In the background the system notification sent by notifyUser is all the user gets.
		if (!notifyDatabase.isAppInForeground()) {
			return;
		}

		KeyguardManager keyGua = (KeyguardManager) modelInterface.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
		// The screen is checked again after the wake-up. If it is still off or the lock screen
		// blocks input, the action and record are kept as pending for later handling instead of
		// switching screens now.
		if (!powerManager.isScreenOn() || keyGua.inKeyguardRestrictedInputMode()) {
			securityPrefs.setPendingNotify(true);
			securityPrefs.setPendingAction(this.notifyAction);
			securityPrefs.setListener(this.notifyRecord);
		} else {
			switchHdcamActivity();
		}
	}

	/**
	 * MAC
	 * 
	 * @param macAddress
	 * @return true:registered false:not_registered
	 */
	private boolean isRegisteredMac(String macAddress) {
		String errorMsg = "";
		// Returns true only when the device row exists and its initialSettingState is 2; each
		// failure path logs its own reason and returns false.
		if(macAddress == null) {
			errorMsg = "MAC Address is null.";
		} else {
			ExtDeviceInfoEntry extDevice = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoByMacAddress(
					modelInterface.getAppContext().getContentResolver(), macAddress);
			if (extDevice == null) {
				errorMsg = "Data not found from database. MACAddress:" + macAddress;
			} else if (extDevice.initialSettingState != 2) {
				errorMsg = "Initial setting : Unregistered";
			} else {
				CameraLogger.logDebug("Initial setting : Registered");
				return true;
			}
		}
		CameraLogger.logDebug(errorMsg);
		return false;
	}

	/**
	 * Reads a "camera" entry into the notify record; returns false for other keys.
	 */
	private boolean parseCameraMessage(JSONObject json, String key, boolean isSelect, int extDeviceType,
			BaseInfo deviceInfo, ExtDeviceInfoEntry extDevice) {
		// Other keys return false, so handleDeviceMessage does not notify for them.
		if (!key.equals("camera")) {
			return false;
		}

		try {
			this.notifyRecord.setName(json.getJSONObject("device").optString("name"));
			// optInt gives 0 and optString an empty string when the field is missing; a missing
			// "device" or "camera" object throws and ends in false.
			this.notifyRecord.setStatusCode(json.getJSONObject("camera").optInt("state"));
			this.notifyRecord.setTime(json.getJSONObject("camera").optString("time"));

			this.notifyRecord.setLocation(json.getJSONObject("device").optInt("location"));

			int code = this.notifyRecord.getCode();

			switch (code) {
			case 10001:
			case 10002:
			case 10003:
			case 10004:
			case 10005:
			case 10006:
			case 10008:
				CameraLogger.logDebug("HD camera launcher. camera number is " + this.notifyRecord.getNumber());
				this.notifyRecord.setNumber(notifyRecord.getNumber());
				break;
			}

			// These fields are set before applyNotifyCode, which reads notifyMessage.
			this.dbKey = key;
			this.displayMode = notifyDatabase.getIconResource(key, code, isSelect);
			this.notifyInterval = notifyDatabase.getNotificationId(key, code, extDeviceType);
			this.notifyMessage = notifyDatabase.getMessage(key, code);

			applyNotifyCode(code);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private JSONObject extractJsonMessage(Intent intent) {
		Bundle bundle = intent.getExtras();
		// Returns null when the extra is absent or is not valid JSON; parse errors are printed,
		// not thrown.
		String message = bundle.getString("message");

		//when message is null
		if (message == null) {
			CameraLogger.logDebug("message is null.");
			return null;
		}

		JSONObject json = null;
		try {
			json = new JSONObject(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private void notifyUser() {
		CameraLogger.logDebug("NotifyMsg:" + this.notifyMessage);

		// Order matters: the record is handed to the camera listener and the notification is sent
		// before the toast, and saveNotifyData runs last, reading the same record and dbKey.
		securityPrefs.setCameraListener(notifyRecord);
		notifyDatabase.sendNotification(modelInterface.getAppContext(), notifyInterval, displayMode, notifyMessage, notifyExtra, notifyAction,
				notifyRecord);

		// The alarm tone plays only when the flag is set and isModeInCommunication returns exactly
		// 1.
		if (alarmSoundEnabled && modelInterface.isModeInCommunication() == 1) {
			modelInterface.playTone( TONE_TYPE.SENSOR_ALARM, null, null);
		}

		notifyDatabase.showToast(modelInterface.getAppContext(), displayMode, notifyMessage, notifyRecord);
		saveNotifyData();
	}

	private void switchHdcamActivity() {
		ScreenResult securityState = securityStateManager.getCurrentState().getScreenResult();
		ScreenId viewState = viewManager.getScreenState();

		boolean isForeGround = notifyDatabase.isAppInForeground();

		CameraLogger.logDebug("[switchHdcamActivity] SECURITY_STATE_KEY : " +
				securityState + ", VIEW_KEY : " + viewState + " isForeGround:" + isForeGround );

		// Outside the foreground only the view state EXIT is recorded and no screen is changed.
		if (!isForeGround) {
			securityPrefs.setViewState(ScreenId.EXIT);
			return;
		}

		securityPrefs.setViewState(viewState);

		// Checked before the wider camera-list case below, so codes 10012 and 10014 on this home
		// view take this path and also set the bitrate state and clear the pending reset.
		if (securityState == ScreenResult.HNC800_CAMERA_LIST) {
			if (viewState == ScreenId.HNC800_START_CAMERA_SELECT_HOME) {
				int notifyCode = notifyRecord.getCode();
				if (notifyCode == 10014
						|| notifyCode == 10012) {

					securityPrefs.setBitrateState(notifyCode);
					securityPrefs.setListener(notifyRecord);
					securityPrefs.setPendingReset(false);

					viewManager.hideOnMainThread();
					return;
				}
			}
		}

		// On the camera select view, 10012 and 10014 are not in this list and fall to the default
		// return, so nothing happens for them there.
		if (securityState == ScreenResult.HNC800_CAMERA_LIST) {
			if (viewState == ScreenId.HNC800_START_CAMERA_SELECT_HOME
					|| viewState == ScreenId.CAMERA_SELECT) {

				switch (notifyRecord.getCode()) {
				case 10001:
				case 10002:
				case 10003:
				case 10004:
				case 10005:
				case 10006:
				case 10008:
				case 10010:
				case 10011:
				case 10013:
					break;
				default:
					return;
				}

				CameraLogger.logInfo("Go to HdcamActivity. Via the CameraSelectStartActivity.");

				securityPrefs.setListener(notifyRecord);
				viewManager.hideOnMainThread();

				return;
			}
		}

		// Example: state HOME, view START_HOME and code 10004 sets the listener and refreshes the
		// activity; code 10015 returns with only the view state recorded. Any state and view pair
		// not matched above also ends with only the view state recorded.
		if (securityState == ScreenResult.HOME) {
			if (viewState == ScreenId.START_HOME || viewState == ScreenId.HOME_ARM_MODE_SETTING) {
				switch (notifyRecord.getCode()) {
				case 10001:
				case 10002:
				case 10003:
				case 10004:
				case 10005:
				case 10006:
				case 10008:
				case 10010:
				case 10011:
				case 10012:
				case 10013:
				case 10014:
					break;
				default:
					return;
				}

				CameraLogger.logInfo("Go to HdcamActivity. Via the HomeActivity.");

				securityPrefs.setListener(notifyRecord);
				viewManager.notifyActivityRefresh(false);

				return;
			}
		}
	}

	private boolean hasExtrasMessage(Intent intent) {
		Bundle extras = intent.getExtras();

		// An empty bundle means no message, so the intent is rejected before any JSON is read.
		if (extras.isEmpty()) {
			CameraLogger.logDebug("extras.isEmpty");
			return false;
		}

		CameraLogger.logDebug("extras:" + extras.toString());
		String message = extras.getString("message");

		if (message != null) {
			CameraLogger.logDebug("message: " + extras.toString());
			return true;
		}

		CameraLogger.logDebug("message is null");
		return false;
	}

	private boolean hasDeviceMac(Intent intent) {
		try {
			// Parses the message on its own; handleNotifyIntent parses the same extra again, so
			// this check only decides validity.
			JSONObject json = extractJsonMessage(intent);
			if (json == null) {
				return false;
			}
			if (json.has("device")) {
				if (json.getJSONObject("device")
						.has("mac")) {
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			CameraLogger.logErrorTrace("Initial setting : Unregistered(JSONException)");
		}
		return false;
	}

	/**
	 * Both checks must pass: a "message" extra must exist, and it must be JSON with a device
	 * object holding a "mac" key.
	 */
	private boolean hasValidMessage(Intent intent) {
		if (!hasExtrasMessage(intent)) {
			return false;
		}
		if (!hasDeviceMac(intent)) {
			return false;
		}
		return true;
	}

	private void handleNotifyIntent(Intent intent) {
		JSONObject json = extractJsonMessage(intent);
		if (json == null) {
			return; 
		}


		try {
			JSONObject deviceObj = json.getJSONObject("device");
			// getInt throws if "kind" is missing; the catch below then drops the intent without
			// notifying.
			int kind = deviceObj.getInt("kind");
			if (kind != 1) {
				CameraLogger.logErrorTrace("invalid Kind.");
				return;
			}

			handleDeviceMessage(intent, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entry point: invalid intents are dropped without logging an error or notifying.
	 */
	public void handleIntent(Intent intent) {
		if (!hasValidMessage(intent)) {
			return;
		}

		handleNotifyIntent(intent);
	}

}
