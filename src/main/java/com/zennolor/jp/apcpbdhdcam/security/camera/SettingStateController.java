/*
 * Runs the settings screens as one screen-state handler. buildRequest picks a request code and
 * JSON body from the current ScreenId and from cameraSettings, then sends it through
 * networkController. onResponse routes each reply by its response key, stores results in the
 * cameraSettings, CameraSettings2 and SystemSettings singletons, and passes key, status and data
 * on to viewManager. resolveNextState maps the current activity class to the screen to go back to
 * and returns the ScreenResult to enter. Three callManager wait timers guard pairing, registration
 * and signal checks, and a two-timer maintenance loop ends through handleMaintenanceEnd. Several
 * camera calls must run in order, because a get response fills the object that a later set request
 * sends.
 */
package com.zennolor.jp.apcpbdhdcam.security.camera;

import android.os.Handler;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings2;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.NotificationSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.security.settings.SystemSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.DeviceSettingActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.BabyMonitorSettingsSoundActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.BabyMonitorSettingsTempActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.OutdoorCameraSettingsAdvancedActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.OutdoorCameraSettingsMotionActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingArmActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingArmDisarmSettingActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingAutoLoginPasswordActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingAutomaticLoginActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingCameraLoginPasswordActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingCameraPeerExplanation;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingCameraSelectRegistration;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingChangeArmPinActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingContractNumberActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingCurrentStatusActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingDeregistrationActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingDeregistrationSelectActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingDeviceBatteryBoxConnectedDeviceActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingDeviceCameraCommonActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingDeviceChangeActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingDeviceFanAbilityActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingDeviceFanCommonActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingDeviceFanInstallationTestActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingDeviceKeypadSettingActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingDeviceLocationActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingDeviceNameActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingDeviceResistrasionActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingDeviceSelectActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingDeviceSettingsActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingDeviceSmartButtonActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingDeviceSmartButtonSelectPlugActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingDeviceSwitchModeSelectActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingDeviceSwitchModeSetCustomActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingDeviceThermostatActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingDeviceUpdateActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingDeviceWaterLeakSensorActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingFirmwareUpdateActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingGeneralActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingIPSettingActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingLoginPasswordActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingMimamoriEditActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingMimamoriRepeatSettingActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingMtuSettingActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingPortForwardingActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingQuickAccessMonitorActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingRegistrationActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingRegistrationCheckActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingResetActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingSelectWirelessApActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingSensorAlertDeleteActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingSensorAlertEditActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingSensorAlertRegisterActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingSensorAlertToTelephoneActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingShortcutMenuActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingSignalCheckActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingSignalSelectActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingSignalStrengthActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingStatusbarNotificationActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingStatusbarNotificationGarageSensorActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingThermostatAccountActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingThermostatLocationListActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingTimeSettingActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingWifiSettingActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol.SmartControlMultiTriggerSensorListActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup.AnsweringDeviceActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup.TelephoneMenuActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup.TelephoneNumberEditActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its own state only in pendingResult and fanMaintenanceActive. Everything else is read from
 * or written to shared singletons and the inherited cameraSettings, callManager, viewManager and
 * networkController members, so two instances see the same settings data.
 */
@Deprecated
public class SettingStateController extends BaseApiHandler {
    /** The screen handleCameraNavigation chose before returning true. */
    private ScreenResult pendingResult = ScreenResult.NOT_CHANGE;

    /**
     * Fetched once when the instance is created. onResponse and sendCameraSettingRequest call
     * ResourceControl.getInstance() again instead of using this field, while resolveNextState,
     * handleCameraNavigation, handleMaintenanceEnd and onResumeState use the field.
     */
    protected ResourceControl webApi = ResourceControl.getInstance();

    /**
     * Set to true just before END_MAINTENANCE_MODE_FAN_PROFILES is selected, and cleared when the
     * range check finds the device gone. The FINISH_MAINTENANCE_MODE_FAN_PROFILES case of
     * handleMaintenanceEnd writes this value into the stored "maintenance_mode" flag.
     */
    private boolean fanMaintenanceActive = false;

    /**
     * Turns a device-list response (result, data.devices[]) into DeviceInfo entries for the
     * mimamori screens and stores them sorted through setDeviceList. onResponse calls it for key
     * 708 only while SETTING_MIMAMORI_SELECT_SENS or SETTING_MIMAMORI is the screen state.
     */
    private void parseDeviceList(JSONObject json) {
        try {
            List<DeviceInfo> deviceList = cameraSettings.getDeviceList();

            // The list that getDeviceList returns is cleared before any check. The early returns
            // below never call setDeviceList, so an error result, a missing data object or an
            // empty devices array leaves that cleared list behind.
            if (deviceList != null) {
                deviceList.clear();
            }

            // getInt throws when "result" is missing. The catch at the end of the method then
            // prints the trace and nothing more is done.
            int res = json.getInt("result");
            if (res != 0) {
                CameraLogger.logErrorTrace("invalid response received:" + res);
                return;
            }

            JSONObject data = json.optJSONObject("data");

            if (data == null) {
                CameraLogger.logTrace("data is null");
                return;
            }
            // A data object without a "devices" array throws here and is caught below, which also
            // leaves the list cleared.
            JSONArray coopeArray = data.getJSONArray("devices");

            if (coopeArray.length() < 1) {
                CameraLogger.logErrorTrace("coopList is emp");
                return;
            }

            List<DeviceInfo> coopList = new ArrayList<DeviceInfo>();
            // Each entry must carry deviceKind, deviceNo, deviceName and deviceAreaNo. If any one
            // is missing the whole parse stops, and the partly built coopList is dropped.
            for (int i = 0; i < coopeArray.length(); i++) {
                DeviceInfo info;
                JSONObject obj = (JSONObject) coopeArray.get(i);
                int deviceKind = obj.getInt("deviceKind");
                int sensorNo = obj.getInt("deviceNo");
                String sensorName = obj.getString("deviceName");
                int sensorAreaNo = obj.getInt("deviceAreaNo");
                // Maps the device kind to one or more sensor kinds: 4→0, 5→1, 6→2, 16→11, 17→12,
                // 18→13, 20→16, 21→17. Kind 2 gives 3, or 4, 6 and 5 when isIndoorCamera is set,
                // and 132 gives 18, 19 and 20. For example, {deviceKind:17, deviceNo:3} becomes
                // one DeviceInfo with sensorKind 12 and sensorNo 3.
                switch (deviceKind) {
                    case 2:
                        // デバイスがインドアカメラｋｋがきたら、センサーを追加
                        boolean isIndoor = obj.optBoolean("isIndoorCamera", false);
                        // Indoor kind-2 devices yield three entries that share number, name and
                        // area. The first two are added here, and the third falls through to the
                        // shared add after the switch.
                        if (isIndoor) {
                            info = new DeviceInfo(obj);
                            info.setSensorNo(sensorNo);
                            info.setSensorKind(4);
                            info.setSensorName(sensorName);
                            info.setSensorAreaNo(sensorAreaNo);
                            coopList.add(info);

                            info = new DeviceInfo(obj);
                            info.setSensorNo(sensorNo);
                            info.setSensorKind(6);
                            info.setSensorName(sensorName);
                            info.setSensorAreaNo(sensorAreaNo);
                            coopList.add(info);

                            info = new DeviceInfo(obj);
                            info.setSensorNo(sensorNo);
                            info.setSensorKind(5);
                            info.setSensorName(sensorName);
                            info.setSensorAreaNo(sensorAreaNo);
                        } else {
                            info = new DeviceInfo(obj);
                            info.setSensorNo(sensorNo);
                            info.setSensorKind(3);
                            info.setSensorName(sensorName);
                            info.setSensorAreaNo(sensorAreaNo);
                        }
                        break;
                    case 4:
                        info = new DeviceInfo(obj);
                        info.setSensorNo(sensorNo);
                        info.setSensorKind(0);
                        info.setSensorName(sensorName);
                        info.setSensorAreaNo(sensorAreaNo);
                        break;
                    case 5:
                        info = new DeviceInfo(obj);
                        info.setSensorNo(sensorNo);
                        info.setSensorKind(1);
                        info.setSensorName(sensorName);
                        info.setSensorAreaNo(sensorAreaNo);
                        break;
                    case 6:
                        info = new DeviceInfo(obj);
                        info.setSensorNo(sensorNo);
                        info.setSensorKind(2);
                        info.setSensorName(sensorName);
                        info.setSensorAreaNo(sensorAreaNo);
                        break;

                    case 16:
                        info = new DeviceInfo(obj);
                        info.setSensorNo(sensorNo);
                        info.setSensorKind(11);
                        info.setSensorName(sensorName);
                        info.setSensorAreaNo(sensorAreaNo);
                        break;

                    case 17:
                        info = new DeviceInfo(obj);
                        info.setSensorNo(sensorNo);
                        info.setSensorKind(12);
                        info.setSensorName(sensorName);
                        info.setSensorAreaNo(sensorAreaNo);
                        break;

                    case 18:
                        info = new DeviceInfo(obj);
                        info.setSensorNo(sensorNo);
                        info.setSensorKind(13);
                        info.setSensorName(sensorName);
                        info.setSensorAreaNo(sensorAreaNo);
                        break;

                    case 20:
                        info = new DeviceInfo(obj);
                        info.setSensorNo(sensorNo);
                        info.setSensorKind(16);
                        info.setSensorName(sensorName);
                        info.setSensorAreaNo(sensorAreaNo);
                        break;

                    case 21:
                        info = new DeviceInfo(obj);
                        info.setSensorNo(sensorNo);
                        info.setSensorKind(17);
                        info.setSensorName(sensorName);
                        info.setSensorAreaNo(sensorAreaNo);
                        break;

                    case 132:
                        // one device of this kind is listed with three sensor kinds
                        info = new DeviceInfo(obj);
                        info.setSensorNo(sensorNo);
                        info.setSensorKind(18);
                        info.setSensorName(sensorName);
                        info.setSensorAreaNo(sensorAreaNo);
                        coopList.add(info);

                        info = new DeviceInfo(obj);
                        info.setSensorNo(sensorNo);
                        info.setSensorKind(19);
                        info.setSensorName(sensorName);
                        info.setSensorAreaNo(sensorAreaNo);
                        coopList.add(info);

                        // The third entry is not added here; the common add after the switch
                        // appends it. An added line here would list it twice.
                        info = new DeviceInfo(obj);
                        info.setSensorNo(sensorNo);
                        info.setSensorKind(20);
                        info.setSensorName(sensorName);
                        info.setSensorAreaNo(sensorAreaNo);

                        break;

                    // Kinds not mapped above are skipped entirely by continue, so the shared add
                    // below never sees an unassigned info.
                    default:
                        continue;
                }

                // Appends the last DeviceInfo built by whichever case ran. Entries are not
                // deduplicated, so a device repeated in the response appears twice.
                coopList.add(info);
            }

            // センサーリストをソートする
            List<DeviceInfo> sortList = sortDevicesByLocation(coopList);

            // This is the only path that replaces the stored list. It holds the sorted result
            // built from coopList, not the JSON order.
            cameraSettings.setDeviceList(sortList);

        } catch (JSONException e) {
            // Only JSON errors are caught here. They are printed, and the list stays as it was
            // after the clear above.
            e.printStackTrace();
        }
    }

    /**
     * Stops the pairing, registration and signal-check wait timers together. resolveNextState
     * calls it on every exit except from the pairing screen, so leaving a check screen cannot fire
     * its timeout later.
     */
    private void stopSettingTimers() {
        callManager.stopTimer(TIMER_TYPE.SETTING_WAIT_PAIRING);
        callManager.stopTimer(TIMER_TYPE.SETTING_WAIT_REGISTER);
        callManager.stopTimer(TIMER_TYPE.SETTING_WAIT_SIGNAL);
    }

    @Override
    public ScreenResult getScreenType() {
        return ScreenResult.SETTING;
    }

    @Override
    public ScreenResult onResponse(int httpStatusCode, int camId, int responseKey, JSONObject data, UiEvent requestState) {
        CameraLogger.logTrace("httpStatus:" + httpStatusCode);
        // Decides whether the progress indicator stays. Most keys hide it at once. The listed keys
        // keep it for a later step, and 616 keeps it only during the firmware pre-check.
        switch (responseKey) {
            // Key 115 ends here with no progress change and no notifyCodeWithData.
            // handleMaintenanceEnd sends this request.
            case 115:
                return ScreenResult.NOT_CHANGE;
            case 116:
                // A 116 reply restarts both maintenance timers. When SOFTAP_MAINTENANCE_MODE
                // expires, onTimerExpired sends 116 again with mode 0, so each reply keeps the
                // loop going.
                callManager.startTimer(TIMER_TYPE.SOFTAP_MAINTENANCE_MODE);
                callManager.startTimer(TIMER_TYPE.SOFTAP_MAINTENANCE_RANGE_CHECK);
                return ScreenResult.NOT_CHANGE;
            case 616:
                // While the contract-number firmware check runs, the indicator stays up until the
                // chosen screen appears.
                if (requestState != UiEvent.START_DEVICE_SETTING_CONTRACT_NUMBER_BEFORE_CHECK_FW_UPDATE) {
                    viewManager.hideProgress();
                }
                break;
            // These keys do not hide the progress indicator at this point.
            case 650:
            case 651:
            case 652:
            case 703:
            case 705:
            case 706:
            case 709:
            case 733:
            case 740:
            case 749:
                break;
            default:
                viewManager.hideProgress();
                break;
        }

        TransitionRequest activityMsg = null;

        // Only key 711 has its own failure dialog for a non-200 status. Every other non-200 reply
        // reaches the general communication-error branch at the end.
        if (httpStatusCode != 200 &&
                responseKey == 711) {
            activityMsg = new TransitionRequest(R.string.setting_error, R.string.setting_sound_play_alert, new TransitionParams(R.string.ok));
            viewManager.addToActivityHistory(activityMsg);
            viewManager.notifyCodeWithData(responseKey, -1, null, requestState);
            return ScreenResult.NOT_CHANGE;
        } else if (httpStatusCode == 200) {
            // Fallback used when no result is read. The screen checks below compare against it, so
            // 10003 counts as neither 304 nor 305.
            int result = 10003;
            if (data != null) {
                try {
                    if (data.get("result") != null) {
                        result = data.getInt("result");
                        CameraLogger.logTrace("Response Result:" + result);
                        switch (result) {
                            // Results 310 and 320 share one handling, apart from the case of 310
                            // together with key 745.
                            case 310:
                            case 320:
                                // 310 with key 745 shows the plug failure and hides progress. The
                                // break leaves the result switch, skipping the inner key switch.
                                if (result == 310 && responseKey == 745) {
                                    viewManager.hideProgress();
                                    viewManager.showDialogById(R.string.plug_setting_failed);
                                    break;
                                }
                                switch (responseKey) {
                                    case 746: {
                                        // Key 746 inspects data.failure. A true flag shows the
                                        // plug failure, and the break leaves the inner switch so
                                        // the busy message is not shown.
                                        JSONObject jsonData = data.getJSONObject("data");
                                        if (jsonData != null) {
                                            boolean bool = jsonData.optBoolean("failure");
                                            if (bool) {
                                                viewManager.showDialogById(R.string.plug_setting_failed);
                                                break;
                                            }
                                        }
                                    }
                                    // without a failure flag the busy message is shown
                                    case 745:
                                        viewManager.showDialogById(R.string.system_busy);
                                        break;
                                    default:
                                        break;
                                }
                                // Runs for both 310 and 320 after the key-specific dialog, so the
                                // indicator kept for those keys is removed here.
                                viewManager.hideProgress();
                                break;
                            // Result 100 shows the other-user notice. Processing continues, so the
                            // reply is still passed to notifyCodeWithData.
                            case 100:
                                viewManager.showOtherUserAccessing();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Timer handling and per-key storage run only for camera id 1. Replies for other
                // ids skip to notifyCodeWithData with their data untouched.
                if (camId == 1) {
                    switch (viewManager.getScreenState()) {
                        case SETTING_REGISTRATION_PAIRING:
                            // ペアリング登録中タイマー停止
                            if (callManager.isTimerStart(TIMER_TYPE.SETTING_WAIT_PAIRING)) {
                                callManager.stopTimer(TIMER_TYPE.SETTING_WAIT_PAIRING);
                            } else {
                                return ScreenResult.NOT_CHANGE;
                            }
                            break;
                        case SETTING_REGISTRATION_CHECK:
                            // センサー登録中タイマー停止
                            if (!callManager.isTimerStart(TIMER_TYPE.SETTING_WAIT_REGISTER)) {
                                return ScreenResult.NOT_CHANGE;
                            }
                            // The key is replaced by the request code in cameraSettings. The key
                            // switch below and the final notifyCodeWithData therefore see that
                            // code, not the key the reply arrived with.
                            responseKey = cameraSettings.getRequestCode();
                            // Result 304 keeps the registration timer running, so the screen waits
                            // for a later reply or onRegisterTimeout. Any other result for 703
                            // ends the wait.
                            if (responseKey == 703 && result != 304) {
                                callManager.stopTimer(TIMER_TYPE.SETTING_WAIT_REGISTER);
                            }
                            break;
                        case SETTING_SIGNAL_CHECK:
                            // 通信強度チェック中のタイマー停止
                            if (result != 305 && responseKey != 749) {
                                callManager.stopTimer(TIMER_TYPE.SETTING_WAIT_SIGNAL);
                            }
                            break;
                        default:
                            break;
                    }

                    switch (responseKey) {
                        case 616:
                            // Only the contract-number pre-check reads the firmware data here.
                            // Other 616 replies go on to notifyCodeWithData.
                            if (requestState == UiEvent.START_DEVICE_SETTING_CONTRACT_NUMBER_BEFORE_CHECK_FW_UPDATE) {
                                boolean updateReady = false;
                                try {
                                    JSONObject firmwareInfo = data.getJSONObject("data");
                                    if (firmwareInfo.getBoolean("isFirmwareUpdate")) {

                                        JSONArray firmwareVersionArray = firmwareInfo.getJSONArray("firmwareVer");

                                        JSONObject object = firmwareVersionArray.getJSONObject(0);

                                        // Takes the first firmwareVer entry, drops the dots and
                                        // compares the last three digits with 426. For example,
                                        // "1.4.26" becomes "1426", 426 ≤ 426, so the update screen
                                        // opens. "4.3.0" becomes 430 and opens the contract-number
                                        // tab instead. A version shorter than three digits after
                                        // removing the dots never counts as ready.
                                        String targetVer = object.getString("bbic1").replace(".", "");

                                        int targetLength = targetVer.length();
                                        if (targetLength >= 3) {
                                            int versionNum = Integer.parseInt(targetVer.substring(targetLength - 3, targetLength));
                                            if (versionNum <= 426) {
                                                updateReady = true;
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The pre-check always ends here without notifying the view. Any
                                // JSON error above leaves updateReady false and opens the
                                // contract-number tab.
                                if (updateReady) {
                                    viewManager.setView(ScreenId.SETTING_FIRMWARE_UPDATE_FROM_CONTRACT_NUMBER);
                                } else {
                                    viewManager.selectTab(UiEvent.START_DEVICE_SETTING_CONTRACT_NUMBER);
                                }
                                return ScreenResult.NOT_CHANGE;
                            }
                            break;
                        case 708:
                            // On the mimamori screens the device list is parsed into DeviceInfo.
                            // On any other screen the raw reply is kept, with its devices array
                            // replaced by the sorted one.
                            if (viewManager.getScreenState() == ScreenId.SETTING_MIMAMORI_SELECT_SENS || viewManager.getScreenState() == ScreenId.SETTING_MIMAMORI) {
                                parseDeviceList(data);
                            } else {
                                try {
                                    JSONObject devicesData = data.getJSONObject("data");
                                    if (devicesData != null) {
                                        JSONArray devices = devicesData.getJSONArray("devices");
                                        // Overwrites data.devices in place. storeResponse and
                                        // notifyCodeWithData below therefore both receive the
                                        // sorted array.
                                        devicesData.put("devices", cameraSettings.sortDevices(devices));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                cameraSettings.storeResponse(data);
                            }
                            break;
                        case 733:
                            try {
                                // Key 733 (sent by buildRequest for deregistering kind 132) is not
                                // passed to the view. Resource control 6 is requested instead, and
                                // the method returns here.
                                ResourceControl.getInstance().requestResourceControl(6, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return ScreenResult.NOT_CHANGE;
                        case 318:
                            CameraLogger.logInfo("CAMERA_SET_INDIVIDUAL_SETTING");
                            try {
                                // Rebuilding the object from its string gives individualSettings
                                // its own copy. The puts below then change that copy, not the
                                // stored reply, which SystemSettings keeps as it arrived.
                                String jsonStr = data.getJSONObject("data").toString();
                                SystemSettings.getInstance().lastIndividualResponse = data;
                                CameraSettings2.getInstance().individualSettings = new JSONObject(jsonStr);
                                // Adds deviceNo and deviceKind from cameraInfo, the same object
                                // sendCameraSettingRequest sent with 318. A later 319 request then
                                // names the device it changes.
                                CameraSettings2.getInstance().individualSettings.put("deviceNo", CameraSettings2.getInstance().cameraInfo.getInt("deviceNo"));
                                CameraSettings2.getInstance().individualSettings.put("deviceKind", CameraSettings2.getInstance().cameraInfo.getInt("deviceKind"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 326:
                            CameraLogger.logInfo("CAMERA_GET_COMMON_SETTING");
                            try {
                                // Unlike 318 and 328, commonSettings holds the reply's own data
                                // object, not a copy. A change to one is seen through both
                                // references.
                                SystemSettings.getInstance().commonSettingResponse = data;
                                CameraSettings2.getInstance().commonSettings = data.getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            CameraLogger.logInfo("CAMERA_LIST_SETTING");
                            break;
                        case 327:
                            CameraLogger.logInfo("CAMERA_SET_COMMON_SETTING");
                            break;
                        case 328:
                            CameraLogger.logInfo("CAMERA_SET_INDIVIDUAL_SETTING");
                            try {
                                String jsonStr = data.getJSONObject("data").toString();
                                SystemSettings.getInstance().individualSettingResponse = data;
                                // Same copy-and-tag step as 318, for the detail view. The device
                                // fields come from detailCameraInfo, which case 208 of
                                // sendCameraSettingRequest sent.
                                CameraSettings2.getInstance().detailSettings = new JSONObject(jsonStr);
                                CameraSettings2.getInstance().detailSettings.put("deviceNo", CameraSettings2.getInstance().detailCameraInfo.getInt("deviceNo"));
                                CameraSettings2.getInstance().detailSettings.put("deviceKind", CameraSettings2.getInstance().detailCameraInfo.getInt("deviceKind"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 319:
                        case 329:
                            // After a set request, the screen stored in ConnectionEventHandler
                            // decides the result. Plain set screens return to
                            // SETTING_DEVICE_CHANGE, and the _KEEP variants stay and only hide.
                            switch (ConnectionEventHandler.getInstance().screen) {
                                case OUTDOOR_CAMERA_SETTING_SET:
                                case BABY_MONITOR_SETTING_SET:
                                    viewManager.setView(ScreenId.SETTING_DEVICE_CHANGE);
                                    break;
                                case OUTDOOR_CAMERA_SETTING_SET_KEEP:
                                case BABY_MONITOR_SETTING_SET_KEEP:
                                    viewManager.hideOnMainThread();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 645:
                            // Replies without a data object are logged and passed on unchanged.
                            if (data.optJSONObject("data") == null) {
                                CameraLogger.logWarning("Response Data is Null!!");
                                break;
                            }
                            cameraSettings.putData("MimamoriData", (Object) data.optJSONObject("data"));
                            cameraSettings.setDeviceList((List<DeviceInfo>) null);
                            // optInt gives 0 when "total" is missing, so an absent total also
                            // counts as empty. The device list is then requested with 708, and
                            // this reply is not passed to the view.
                            if (data.optJSONObject("data").optInt("total") == 0) {
                                cameraSettings.setDeviceList((List<DeviceInfo>) null);
                                sendRequest(708, null);
                                return ScreenResult.NOT_CHANGE;
                            }
                            break;
                        case 646:
                        case 647:
                            // Replies to the set and delete requests store their data only when
                            // present. Otherwise the earlier MimamoriData stays.
                            if (data.has("data")) {
                                cameraSettings.putData("MimamoriData", (Object) data.optJSONObject("data"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // A 200 reply without a body is reported with status -1, the same as a failed
                // request.
                CameraLogger.logTrace("Response Data is Null!!");
                viewManager.notifyCodeWithData(responseKey, -1, null, requestState);
                return ScreenResult.NOT_CHANGE;
            }

            // The path that passes the real status and data on. The registration-check screen
            // reaches it with the key replaced above.
            viewManager.notifyCodeWithData(responseKey, httpStatusCode, data, requestState);
        } else {
            // Any other non-200 status: a communication-error dialog is queued, and the key is
            // reported with status -1 and no data.
            activityMsg = new TransitionRequest(R.string.setting_error, R.string.setting_communication_error, new TransitionParams(R.string.ok));
            viewManager.addToActivityHistory(activityMsg);
            viewManager.notifyCodeWithData(responseKey, -1, null, requestState);
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onWebApiCallback(HttpRequest request) {
        CameraLogger.logTrace("[WebAPI] eventWebAPICallback");
        cameraSettings.setLastRequest(request);
        this.viewManager.notifyAvEvent(request);
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult resolveNextState() {
        ScreenResult stateId = ScreenResult.SETTING;
        ScreenId viewId = ScreenId.DEVICE_SETTING;
        ScreenId currentViewKey = this.viewManager.getScreenState();
        // Back on the pairing screen leaves everything as is, including the pairing timer, and
        // only reports SETTING.
        if (currentViewKey == ScreenId.SETTING_REGISTRATION_PAIRING) {
            CameraLogger.logTrace("currentViewKey:" + currentViewKey);
            return stateId;
        }
        // Runs before any branch, so the early maintenance and navigation returns below also end
        // the three wait timers.
        stopSettingTimers();

        // For camera entries started from the device settings menu, the view is already set and
        // the state chosen, so the mapping below is skipped.
        if (handleCameraNavigation())
            return pendingResult;

        // Activity classes are compared by identity. A class not named in any branch, including a
        // subclass of a named one, keeps viewId DEVICE_SETTING and stateId SETTING.
        if (viewManager.getCurrentActivityClass() == SettingArmDisarmSettingActivity.class ||
                viewManager.getCurrentActivityClass() == SettingDeviceResistrasionActivity.class ||
                viewManager.getCurrentActivityClass() == SettingDeviceSettingsActivity.class ||
                viewManager.getCurrentActivityClass() == SettingGeneralActivity.class ||
                viewManager.getCurrentActivityClass() == SettingWifiSettingActivity.class ||
                viewManager.getCurrentActivityClass() == TelephoneMenuActivity.class ||
                viewManager.getCurrentActivityClass() == AnsweringDeviceActivity.class ||
                viewManager.getCurrentActivityClass() == SettingContractNumberActivity.class ||
                viewManager.getCurrentActivityClass() == SettingResetActivity.class) {
            viewId =  ScreenId.DEVICE_SETTING;
        } else if (viewManager.getCurrentActivityClass() == SettingStatusbarNotificationActivity.class) {
            // Clears the stored request data on leaving the status-bar notification screen, before
            // going to the device settings menu.
            this.cameraSettings.setRequestData((JSONObject) null);
            viewId = ScreenId.DEVICE_SETTING;
        } else if (viewManager.getCurrentActivityClass() == SettingArmActivity.class ||
                viewManager.getCurrentActivityClass() == SettingSensorAlertToTelephoneActivity.class ||
                viewManager.getCurrentActivityClass() == SettingChangeArmPinActivity.class) {
            // These screens serve two entry paths. Opened from the notification screen they return
            // to device selection, otherwise to the arm/disarm settings.
            if (currentViewKey != ScreenId.SETTING_DEVICE_BUB_NOTIFICATION) {
                viewId = ScreenId.SETTING_ARM_DISARM_SETTING;
            } else {
                viewId = ScreenId.SETTING_DEVICE_SELECT;
            }
        } else if (viewManager.getCurrentActivityClass() == SettingSensorAlertRegisterActivity.class ||
                viewManager.getCurrentActivityClass() == SettingSensorAlertDeleteActivity.class) {
            if (currentViewKey != ScreenId.SETTING_BUB_ALERT_REGISTER
                    && currentViewKey != ScreenId.SETTING_BUB_ALERT_DELETE) {
                viewId = ScreenId.SETTING_SENSOR_ALEART_TO_TELEPHONE;
            } else {
                viewId = ScreenId.SETTING_DEVICE_BUB_NOTIFICATION;
            }
        } else if (viewManager.getCurrentActivityClass() == SettingSensorAlertEditActivity.class) {
            if (currentViewKey == ScreenId.SETTING_BUB_ALERT_EDIT_NAME) {
                viewId = ScreenId.SETTING_BUB_ALERT_REGISTER;
            } else {
                viewId = ScreenId.SETTING_SENSOR_ALERT_REGISTER;
            }
        } else if (viewManager.getCurrentActivityClass() == SettingRegistrationActivity.class) {
            // A set BackFromRegistration entry, of any value, sends Back from registration to the
            // start screen in the HOME state.
            if (cameraSettings.getData("BackFromRegistration") != null) {
                viewId =  ScreenId.START_HOME;
                stateId = ScreenResult.HOME;
            } else {
                viewId = ScreenId.SETTING_DEVICEREGISTRATION;
            }
        } else if(viewManager.getCurrentActivityClass() == SettingDeregistrationActivity.class ||
                viewManager.getCurrentActivityClass() == SettingSignalStrengthActivity.class){

            viewId = ScreenId.SETTING_DEVICEREGISTRATION;

        } else if (viewManager.getCurrentActivityClass() == SettingRegistrationCheckActivity.class) {
            viewId = ScreenId.SETTING_REGISTRATION;
        } else if (viewManager.getCurrentActivityClass() == SettingDeregistrationSelectActivity.class) {
            viewId = ScreenId.SETTING_DEREGISTRATION;
        } else if (viewManager.getCurrentActivityClass() == SettingSignalSelectActivity.class) {
            viewId = ScreenId.SETTING_SIGNAL_STRENGTH;
        } else if (viewManager.getCurrentActivityClass() == SettingSignalCheckActivity.class) {
            viewId = ScreenId.SETTING_SIGNAL_SELECT;
        } else if (viewManager.getCurrentActivityClass() == SettingDeviceSelectActivity.class) {

            // In maintenance mode with a fan profile ready, Back ends maintenance instead of
            // navigating. The same check appears on the device change, camera common and fan
            // screens below.
            if (cameraSettings.isMaintenanceActive()) {
                if (cameraSettings.isFanProfileReady()) {
                    fanMaintenanceActive = true;
                    viewManager.selectTab(UiEvent.END_MAINTENANCE_MODE_FAN_PROFILES);
                    return ScreenResult.NOT_CHANGE;
                }
            }

            viewId = ScreenId.SETTING_DEVICE_SETTING;

        } else if (viewManager.getCurrentActivityClass() == SettingDeviceChangeActivity.class ||
                viewManager.getCurrentActivityClass() == SettingDeviceCameraCommonActivity.class) {

            if (cameraSettings.isMaintenanceActive()) {
                if (cameraSettings.isFanProfileReady()) {
                    fanMaintenanceActive = true;
                    viewManager.selectTab(UiEvent.END_MAINTENANCE_MODE_FAN_PROFILES);
                    return ScreenResult.NOT_CHANGE;
                }
            }

            viewId = ScreenId.SETTING_DEVICE_SELECT;

        } else if (viewManager.getCurrentActivityClass() == SettingDeviceKeypadSettingActivity.class ||
                viewManager.getCurrentActivityClass() == SettingDeviceLocationActivity.class ||
                viewManager.getCurrentActivityClass() == SettingDeviceNameActivity.class ||
                viewManager.getCurrentActivityClass() == SettingDeviceWaterLeakSensorActivity.class ||
                viewManager.getCurrentActivityClass() == BabyMonitorSettingsTempActivity.class ||
                viewManager.getCurrentActivityClass() == BabyMonitorSettingsSoundActivity.class ||
                viewManager.getCurrentActivityClass() == OutdoorCameraSettingsMotionActivity.class) {
            viewId = ScreenId.SETTING_DEVICE_CHANGE;
        } else if (viewManager.getCurrentActivityClass() == OutdoorCameraSettingsAdvancedActivity.class) {
            viewId = ScreenId.OUT_SETTINGS_MOTION_PROFILE;
        } else if (viewManager.getCurrentActivityClass() == SettingCurrentStatusActivity.class ||
                viewManager.getCurrentActivityClass() == SettingPortForwardingActivity.class ||
                viewManager.getCurrentActivityClass() == SettingIPSettingActivity.class ||
                viewManager.getCurrentActivityClass() == SettingMtuSettingActivity.class || viewManager.getCurrentActivityClass() == SettingSelectWirelessApActivity.class) {
            // Leaving the network screens during the starting-wireless step goes home. Otherwise
            // it returns to the Wi-Fi settings.
            if (currentViewKey == ScreenId.SETTING_SELECT_STARTING_WIRELESS) {
                viewId = ScreenId.START_HOME;
                stateId = ScreenResult.HOME;
            } else {
                viewId = ScreenId.SETTING_WIFI_SETTING;
            }

        } else if (viewManager.getCurrentActivityClass() == SettingQuickAccessMonitorActivity.class ||
                viewManager.getCurrentActivityClass() == SettingLoginPasswordActivity.class ||
                viewManager.getCurrentActivityClass() == SettingTimeSettingActivity.class ||
                viewManager.getCurrentActivityClass() == SettingAutomaticLoginActivity.class) {
            viewId = ScreenId.SETTING_GENERAL;
        } else if (viewManager.getCurrentActivityClass() == SettingAutoLoginPasswordActivity.class) {
            viewId = ScreenId.SETTING_AUTOMATIC_LOGIN;
        } else if (viewManager.getCurrentActivityClass() == SettingFirmwareUpdateActivity.class) {
            // The firmware screen goes home while an update is starting, back to device settings
            // when entered from the contract number, and otherwise to general settings.
            if (currentViewKey == ScreenId.SETTING_FIRMWARE_STARTING_UPDATE) {
                viewId = ScreenId.START_HOME;
                stateId = ScreenResult.HOME;
            } else if (currentViewKey == ScreenId.SETTING_FIRMWARE_UPDATE_FROM_CONTRACT_NUMBER) {
                viewId = ScreenId.DEVICE_SETTING;
            } else {
                viewId = ScreenId.SETTING_GENERAL;
            }
        } else if (viewManager.getCurrentActivityClass() == DeviceSettingActivity.class) {
            viewId =  ScreenId.START_HOME;
            stateId = ScreenResult.HOME;
        } else if (viewManager.getCurrentActivityClass() == TelephoneNumberEditActivity.class) {
            if (currentViewKey == ScreenId.SETTING_BUB_ALERT_EDIT_NUMBER) {
                viewId = ScreenId.SETTING_BUB_ALERT_REGISTER;
            } else {
                viewId = ScreenId.SETTING_SENSOR_ALERT_REGISTER;
            }
        } else if (viewManager.getCurrentActivityClass() == SettingDeviceBatteryBoxConnectedDeviceActivity.class ||
                viewManager.getCurrentActivityClass() == SettingDeviceSmartButtonActivity.class) {
            viewId = ScreenId.SETTING_DEVICE_CHANGE;
        } else if (viewManager.getCurrentActivityClass() == SettingDeviceSmartButtonSelectPlugActivity.class) {
            viewId = ScreenId.SETTING_KCR_GET_SMART_BUTTON;
        } else if (viewManager.getCurrentActivityClass() == SettingShortcutMenuActivity.class) {
            viewId = ScreenId.SETTING_GENERAL;
        } else if (viewManager.getCurrentActivityClass() == SettingStatusbarNotificationGarageSensorActivity.class) {
            viewId = ScreenId.SETTING_STATUSBAR_NOTIFICATION_REFLESH;
        } else if (viewManager.getCurrentActivityClass() == SettingDeviceUpdateActivity.class) {
            // Leaving the home device-update list goes home and also requests resource control 6
            // here. The later request at the end of the method covers only three other target
            // screens.
            if (currentViewKey == ScreenId.HOME_DEVICE_UPDATE_DEVICE_LIST) {
                viewId =  ScreenId.START_HOME;
                stateId = ScreenResult.HOME;
                try {
                    webApi.requestResourceControl(6, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                viewId = ScreenId.SETTING_GENERAL;
            }
        } else if (viewManager.getCurrentActivityClass()==SettingThermostatLocationListActivity.class) {
            // A finishing thermostat location list returns to registration and turns off the
            // view's notify flag. Otherwise it returns to the thermostat screen.
            if(viewManager.isFinishing2()){
                viewId =  ScreenId.SETTING_REGISTRATION;
                viewManager.setNotifyFlag(false);
            } else {
                viewId =  ScreenId.SETTING_DEVICE_THERMOSTAT;
            }
        } else if (viewManager.getCurrentActivityClass()==SettingDeviceThermostatActivity.class) {
            viewId =  ScreenId.SETTING_DEVICE_SETTING;
        } else if (viewManager.getCurrentActivityClass()==SettingThermostatAccountActivity.class) {
            viewId =  ScreenId.SETTING_DEVICE_THERMOSTAT;

        } else if(viewManager.getCurrentActivityClass()==SettingDeviceSwitchModeSelectActivity.class ){
            viewId =  ScreenId.SETTING_DEVICE_CHANGE;
        } else if(viewManager.getCurrentActivityClass()==SettingDeviceSwitchModeSetCustomActivity.class ){
            viewId =  ScreenId.SETTING_SMARTSWITCH_MODE;
        } else if (viewManager.getCurrentActivityClass() == SmartControlMultiTriggerSensorListActivity.class ||
                viewManager.getCurrentActivityClass() == SettingMimamoriEditActivity.class) {
            viewId = ScreenId.SETTING_MIMAMORI;
        } else if (viewManager.getCurrentActivityClass() == SettingMimamoriRepeatSettingActivity.class) {
            viewId = ScreenId.SETTING_MIMAMORI_EDIT;
        }
        else if(viewManager.getCurrentActivityClass()==SettingCameraSelectRegistration.class ){
            viewId =  ScreenId.SETTING_REGISTRATION;
        } else if(viewManager.getCurrentActivityClass()==SettingCameraPeerExplanation.class ){
            // The peer-explanation and camera-password screens return home only when the transfer
            // state is START_HOME. Otherwise they return to registration.
            if(viewManager.getTransferState() == ScreenId.START_HOME) {
                viewId =  ScreenId.START_HOME;
                stateId = ScreenResult.HOME;
            }else {
                viewId = ScreenId.SETTING_REGISTRATION;
            }
        } else if(viewManager.getCurrentActivityClass()==SettingCameraLoginPasswordActivity.class ){
            if(viewManager.getTransferState() == ScreenId.START_HOME) {
                viewId = ScreenId.START_HOME;
                stateId = ScreenResult.HOME;
            } else {
                viewId = ScreenId.SETTING_REGISTRATION;
            }
        } else if (viewManager.getCurrentActivityClass() == SettingDeviceFanCommonActivity.class) {
            if (cameraSettings.isMaintenanceActive()) {
                if (cameraSettings.isFanProfileReady()) {
                    fanMaintenanceActive = true;
                    viewManager.selectTab(UiEvent.END_MAINTENANCE_MODE_FAN_PROFILES);
                    return ScreenResult.NOT_CHANGE;
                }
            }
            viewId = ScreenId.SETTING_DEVICE_SELECT;
        } else if (viewManager.getCurrentActivityClass() == SettingDeviceFanAbilityActivity.class || viewManager.getCurrentActivityClass() == SettingDeviceFanInstallationTestActivity.class) {

            if (cameraSettings.isMaintenanceActive()) {

                if (cameraSettings.isFanProfileReady()) {
                    fanMaintenanceActive = true;
                    viewManager.selectTab(UiEvent.END_MAINTENANCE_MODE_FAN_PROFILES);
                    return ScreenResult.NOT_CHANGE;
                }
            }

            viewId = ScreenId.SETTING_DEVICE_FAN_COMMON;

        }

        // These three targets, including the DEVICE_SETTING fallback, request resource control 6
        // before the view changes.
        if (viewId == ScreenId.DEVICE_SETTING || viewId == ScreenId.SETTING_DEVICEREGISTRATION || viewId == ScreenId.SETTING_SIGNAL_SELECT) {
            try {
                webApi.requestResourceControl(6, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // With settings pending, Back from the device settings screen clears the flag and opens
        // the home-security tab instead of the chosen view. The resource request above has already
        // been sent by then.
        if (cameraSettings.isPendingSettings()) {
            if (viewManager.getCurrentActivityClass() == SettingDeviceSettingsActivity.class){
                cameraSettings.setPendingSettings(false);
                viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
                return ScreenResult.NOT_CHANGE;
            }
        }

        CameraLogger.logTrace("viewKey:" + viewId +
                ", stateKey:" + stateId
                + ", currentActivity:" + viewManager.getCurrentActivityClass());
        // The view is set only at this point, after all early returns, so branches that returned
        // before never call setView with viewId.
        this.viewManager.setView(viewId);
        return stateId;
    }

    @Override
    public ScreenResult onBack() {

        if(cameraSettings.isMaintenanceActive()){
            fanMaintenanceActive = true;
            viewManager.selectTab(UiEvent.END_MAINTENANCE_MODE_FAN_PROFILES);
        }

        return super.onBack();
    }

    @Override
    public ScreenResult buildRequest() {
        int requestCode = 103;
        JSONObject paramJson = null;
        int state = 0;
        Object obj;

        switch (this.viewManager.getScreenState()) {
            case SETTING_HOME_ARM:
            case SETTING_OUT_ARM:
            case SETTING_DEVICE_WATERLEAK_SENSOR:
                // The arm screens and the water-leak screen reuse the stored request code. Only
                // the four codes listed carry a JSON body; others go out with no parameters.
                requestCode = cameraSettings.getRequestCode();
                if (requestCode == 604 ||
                        requestCode == 717 ||
                        requestCode == 606 ||
                        requestCode == 607) {
                    paramJson = cameraSettings.getRequestJson();
                }
                break;
            case SETTING_SENSOR_ALEART_TO_TELEPHONE://センサー警報・電話通知画面
            case SETTING_SENSOR_ALERT_DELETE://削除画面
            case SETTING_DEVICE_BUB_NOTIFICATION:
            case SETTING_BUB_ALERT_DELETE://削除画面
                requestCode = cameraSettings.getRequestCode();
                if (requestCode == 611 || requestCode == 719) {
                    paramJson = cameraSettings.getRequestJson();
                }
                break;
            case SETTING_REGISTRATION_PAIRING://ペアリング登録
                // Pairing always sends 702 with the stored RequestData and starts the pairing
                // timer. onResponse stops that timer, or onPairingTimeout ends the wait.
                paramJson = (JSONObject) cameraSettings.getData("RequestData");
                requestCode = 702;
                // ペアリング登録中タイマー開始
                this.callManager.startTimer(TIMER_TYPE.SETTING_WAIT_PAIRING);
                break;
            case SETTING_REGISTRATION_CHECK://センサー登録完了画面
                requestCode = cameraSettings.getRequestCode();
                // The registration timer starts only if it is not already running, so re-entering
                // this screen does not reset its countdown.
                if (requestCode == 703) {
                    if (!this.callManager.isTimerStart(TIMER_TYPE.SETTING_WAIT_REGISTER)) {
                        this.callManager.startTimer(TIMER_TYPE.SETTING_WAIT_REGISTER);
                    }
                }
                break;
            case SETTING_DEREGISTRATION://登録解除メニュー
                requestCode = cameraSettings.getRequestCode();
                // Only 1203 keeps its code and body. Any other stored code becomes a plain 708
                // request.
                if (requestCode == 1203) {
                    paramJson = cameraSettings.getRequestJson();
                } else {
                    requestCode = 708;
                }
                break;
            case SETTING_DEVICE_SETTING://機器設定メニュー
                requestCode = cameraSettings.getRequestCode();
                // Every stored code except 1201 is replaced by 708, which then carries no body.
                if (requestCode != 1201) {
                    requestCode = 708;
                }
                break;
            case SETTING_DEREGISTRATION_SELECT://登録解除画面
                // state is sent as the first argument of sendRequest. It becomes 8 only when
                // nothing is being transferred and DeregistrationMyDevice is true.
                if (!this.networkController.isTransferring()) {
                    Boolean value = (Boolean) cameraSettings.getData("DeregistrationMyDevice");
                    if (value != null && value.booleanValue()) {
                        CameraLogger.logInfo("deregistration of my device.");
                        state = 8;
                    }
                }

                // The stored device kind picks the request: 132 sends 733 and any other kind 705,
                // both with the stored RequestData.
                Integer kind = (Integer) cameraSettings.getData("deviceKind");
                if (kind.intValue() == 132) {
                    requestCode = 733;
                } else {
                    requestCode = 705;
                }
                paramJson = (JSONObject) cameraSettings.getData("RequestData");
                break;
            case SETTING_SIGNAL_STRENGTH://センサー通信強度確認選択
            case SETTING_DEVICE_SELECT://センサー選択（各種設定）
            case HOME_DEVICE_UPDATE_DEVICE_LIST://センサー選択（ファームウェア設定）
            case SETTING_DEVICE_UPDATE_DEVICE_LIST://センサー選択（ファームウェア設定）
            case SETTING_STATUSBAR_NOTIFICATION_ONDEVICE:
                requestCode = 708;
                break;
            case SETTING_SIGNAL_CHECK:
                int code = this.cameraSettings.getRequestCode();
                // The signal check sends 749 when that was the stored code and 706 otherwise,
                // always with RequestData as the body.
                if (code == 749) {
                    requestCode = 749;
                } else {
                    requestCode = 706;
                }
                paramJson = (JSONObject) cameraSettings.getData("RequestData");
                break;
            case SETTING_DEVICE_GET:
                requestCode = this.cameraSettings.getRequestCode();
                CameraLogger.logInfo("jsonObj_reqCode_" + requestCode);
                // For these stored codes the body comes from getRequestJson. Any other code sends
                // RequestData from the data map. SETTING_DEVICE_CHANGE below uses the same rule
                // with its own list of codes.
                if (requestCode == 716 ||
                        requestCode == 726 ||
                        requestCode == 728 ||
                        requestCode == 731 ||
                        requestCode == 737 ||
                        requestCode == 711 ||
                        requestCode == 712 ||
                        requestCode == 713 ||
                        requestCode == 714 ||
                        requestCode == 722 ||
                        requestCode == 723) {
                    paramJson = this.cameraSettings.getRequestJson();
                } else {
                    paramJson = (JSONObject) cameraSettings.getData("RequestData");
                }
                break;
            case SETTING_DEVICE_CHANGE://機器別設定変更
                requestCode = this.cameraSettings.getRequestCode();
                CameraLogger.logInfo("jsonObj_reqCode_" + requestCode);
                if (requestCode == 721 ||
                        requestCode == 727 ||
                        requestCode == 730 ||
                        requestCode == 744 ||
                        requestCode == 711 ||
                        requestCode == 712 ||
                        requestCode == 713 ||
                        requestCode == 714 ||
                        requestCode == 715 ||
                        requestCode == 716 ||
                        requestCode == 724 ||
                        requestCode == 725 ||
                        requestCode == 736 ||
                        requestCode == 737) {
                    paramJson = this.cameraSettings.getRequestJson();
                } else {
                    paramJson = (JSONObject) cameraSettings.getData("RequestData");
                }
                break;
            case SETTING_DEVICE_KEYPAD://キーパッド設定変更
            case SETTING_DEVICE_KEYPAD_GET:
            case SETTING_DEVICE_FAN_COMMON:
            case SETTING_DEVICE_FAN_ABILITY:
            case SETTING_DEVICE_FAN_INSTALLATION_TEST:
            case SETTING_CHANGE_ARM_PIN:
                requestCode = cameraSettings.getRequestCode();
                paramJson = cameraSettings.getRequestJson();
                break;
            // Sends the default 103 with no body.
            case SETTING_CURRENT_STATUS:
                break;
            case SETTING_IP_SETTING:
                // Sends 636 only when the stored IP status code is 200 or higher. Below that the
                // default 103 is sent.
                int code_ip_setting = this.cameraSettings.getIpStatusCode();
                if (code_ip_setting >= 200) {
                    requestCode = 636;
                }
                break;
            case SETTING_IP_SETTING_REFLESH:
                requestCode = 621;
                paramJson = cameraSettings.getRequestJson();
                break;
            case SETTING_PORT_FORWARDING:
                requestCode = 624;
                break;
            case SETTING_PORT_FORWARDING_REFLESH:
                requestCode = 625;
                paramJson = cameraSettings.getRequestJson();
                break;
            case SETTING_MTU_SETTING:
                requestCode = 626;
                break;
            case SETTING_MTU_SETTING_REFLESH:
                requestCode = 627;
                paramJson = cameraSettings.getRequestJson();
                break;
            case SETTING_STATUSBAR_NOTIFICATION:
                requestCode = 614;
                break;
            case SETTING_STATUSBAR_NOTIFICATION_REFLESH:
            case SETTING_STATUSBAR_NOTIFICATION_GARAGE_SENSOR:
                paramJson = cameraSettings.getRequestJson();
                requestCode = 615;
                break;
            case SETTING_GENERAL:
            case SETTING_DEVICE_CAMERA_COMMON:
            case SETTING_REGISTRATION:
                requestCode = cameraSettings.getRequestCode();
                break;
            case SETTING_GENERAL_REFLESH:
                requestCode = 617;
                paramJson = cameraSettings.getRequestJson();
                break;
            case SETTING_TIME_SETTING:
                requestCode = 622;
                break;
            case SETTING_TIME_SETTING_REFLESH:
                requestCode = 623;
                paramJson = cameraSettings.getRequestJson();
                break;
            case SETTING_LOGIN_PASSWORD:
                requestCode = 602;
                paramJson = cameraSettings.getRequestJson();
                break;
            case SETTING_AUTO_LOGIN_PASSWORD:
                requestCode = 107;
                paramJson = cameraSettings.getRequestJson();
                break;
            case SETTING_PORT_QUICK_ACCESSMOTION:
                requestCode = 301;
                break;
            case SETTING_RESET:
            case SETTING_SMARTSWITCH_MODE:
                requestCode = this.cameraSettings.getRequestCode();
                paramJson = (JSONObject) cameraSettings.getData("RequestData");
                break;
            case SETTING_CONTRACT_NUMBER:
                requestCode = this.cameraSettings.getRequestCode();
                if (requestCode == 644) {
                    paramJson = cameraSettings.getRequestJson();
                }
                break;
            case SETTING_THERMOSTAT_LOCATIONS:
                // For thermostat locations only the three listed codes are sent. Any other code
                // returns without a request and without the setup reset below.
                requestCode = this.cameraSettings.getRequestCode();
                if (requestCode == 1202
                        || requestCode == 1204
                        || requestCode == 1205) {
                    paramJson = cameraSettings.getRequestJson();
                } else {
                    return ScreenResult.NOT_CHANGE;
                }
                break;
            case SETTING_CAMERA_LOGIN_PASSWORD://カメラログインパスワード設定
                paramJson = (JSONObject) cameraSettings.getData("RequestData");
                requestCode = 702;
                break;
            default:
                return ScreenResult.NOT_CHANGE;
        }
        CameraLogger.logTrace("reqCode:" + requestCode);
        // The setup reset is skipped for the registration-wait (703) and signal-check (706)
        // requests. It is also skipped when SelectDeviceKind is 22 or the screen is the fan
        // installation test. For example, a 708 request with SelectDeviceKind unset calls
        // resetSetupIfNeeded.
        if (703 != requestCode &&
                706 != requestCode) {
            obj = cameraSettings.getData("SelectDeviceKind");
            if ((obj == null || (Integer) obj != 22)
                    && viewManager.getScreenState() != ScreenId.SETTING_DEVICE_FAN_INSTALLATION_TEST) {
                viewManager.resetSetupIfNeeded();
            }
        }

        try {
            // JSON errors while sending are only printed, and the screen gets no response for that
            // request.
            this.networkController.sendRequest(state, requestCode, paramJson, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onPairingTimeout() {
        // ペアリングモード中のタイマー停止
        this.callManager.stopTimer(TIMER_TYPE.SETTING_WAIT_PAIRING);
        if (viewManager.getScreenState() != ScreenId.SETTING_REGISTRATION_PAIRING) {
            CameraLogger.logErrorTrace("invalid viewKey:" + viewManager.getScreenState());
        } else {
            this.viewManager.resetActivity();
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onRegisterTimeout() {
        // センサー登録中のタイマー停止
        this.callManager.stopTimer(TIMER_TYPE.SETTING_WAIT_REGISTER);
        if (viewManager.getScreenState() != ScreenId.SETTING_REGISTRATION_CHECK) {
            CameraLogger.logErrorTrace("invalid viewKey:" + viewManager.getScreenState());
        } else {
            this.viewManager.resetActivity();
        }

        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onSignalTimeout() {
        // 通信強度チェック タイムアウト判定
        this.callManager.stopTimer(TIMER_TYPE.SETTING_WAIT_SIGNAL);
        if (this.viewManager.getScreenState() != ScreenId.SETTING_SIGNAL_CHECK) {
            CameraLogger.logErrorTrace("invalid viewKey:" + viewManager.getScreenState());
        } else {
            viewManager.hideProgress();
            // Queues a no-link error whose OK button returns to SETTING_SIGNAL_SELECT. The true
            // flag is passed through TransitionParams unchanged.
            this.viewManager.addToActivityHistory(
                    new TransitionRequest(R.string.error, R.string.setting_no_link,
                            new TransitionParams(R.string.ok, ScreenId.SETTING_SIGNAL_SELECT, true)));
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onTimerExpired(TIMER_TYPE tag) {

        try {
            JSONObject jsonObj = new JSONObject();

            switch (tag) {
                case SOFTAP_MAINTENANCE_MODE:
                    // Expiry of the mode timer sends 116 with mode 0. The 116 reply in onResponse
                    // starts both timers again, which keeps the maintenance loop running.
                    jsonObj.put("mode", 0);
                    networkController.sendRequest(0, 116, jsonObj, null);

                    break;

                case SOFTAP_MAINTENANCE_RANGE_CHECK:

                    // The range check runs only when the condition below holds. Otherwise the
                    // rescan timer is stopped and this timer is not rearmed, which ends the
                    // periodic check.
                    if (cameraSettings.isMaintenanceActive() && viewManager.getScreenState() == ScreenId.SETTING_DEVICE_SELECT ||
                            viewManager.getScreenState() == ScreenId.SETTING_DEVICE_GET ||
                            viewManager.getScreenState() == ScreenId.SETTING_DEVICE_FAN_COMMON ||
                            viewManager.getScreenState() == ScreenId.SETTING_DEVICE_FAN_ABILITY ||
                            viewManager.getScreenState() == ScreenId.SETTING_DEVICE_FAN_INSTALLATION_TEST) {
                        // A passing status check rearms only the range-check timer. The mode timer
                        // continues on its own cycle.
                        if (this.cameraSettings.checkStatusResult(1, networkController.getCameraId())) {
                            this.callManager.startTimer(TIMER_TYPE.SOFTAP_MAINTENANCE_RANGE_CHECK);
                        } else {

                            fanMaintenanceActive = false;
                            // On failure the fan flag is cleared and the last recorded Web API
                            // request is sent again. Both maintenance timers stop, and the
                            // setup-failed warning points to BASE_SEARCH_FIRST.
                            networkController.sendRequest(cameraSettings.getLastRequest());

                            callManager.stopTimer(TIMER_TYPE.SOFTAP_MAINTENANCE_MODE);
                            callManager.stopTimer(TIMER_TYPE.SOFTAP_MAINTENANCE_RANGE_CHECK);

                            viewManager.showSetupFailedWarning(ScreenId.BASE_SEARCH_FIRST);

                            return ScreenResult.INITIAL;
                        }
                    } else {
                        CameraLogger.logTrace("[stopTimer] SOFTAP_RESCAN_TIMER");
                        callManager.stopTimer(TIMER_TYPE.SOFTAP_RESCAN_TIMER);
                    }
                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult sendCameraSettingRequest(UiEvent eventType) {

        JSONObject paramJson;
        int requestCode;
        CameraSettings2 settings = CameraSettings2.getInstance();

        // the event is matched by its position in UiEvent
        switch (eventType.ordinal()) {
            // Cases match UiEvent.ordinal(), not named constants. Adding, removing or reordering
            // UiEvent constants changes which event sends which request. Here ordinal 202 sends
            // 318 with cameraInfo.
            case 202:
                requestCode = 318;
                paramJson = settings.cameraInfo;

                break;
            case 203:
            case 204:
                requestCode = 319;
                // Sends the individualSettings copy that the 318 reply created and tagged with
                // deviceNo and deviceKind.
                paramJson = settings.individualSettings;

                break;
            case 206:
                requestCode = 329;
                // Sends the detailSettings copy that the 328 reply created, so ordinal 208 must
                // have completed first.
                paramJson = settings.detailSettings;

                break;
            case 208:
                requestCode = 328;
                paramJson = settings.detailCameraInfo;

                break;
            case 212:
                // Ordinal 212 sends no camera request. It asks for resource control 5 with
                // CAMERA_COMMON_SETTING_GET as the follow-up event.
                try {
                    ResourceControl.getInstance().requestResourceControl(5, UiEvent.CAMERA_COMMON_SETTING_GET);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return ScreenResult.NOT_CHANGE;
            case 213:
                // The camera state update timer stops before the common settings are read.
                callManager.stopTimer(TIMER_TYPE.CAMERA_STATE_UPDATE);

                requestCode = 326;
                paramJson = settings.commonSettingsRequest;

                break;
            case 214:
                // Sends back the commonSettings object taken from the 326 reply, including any
                // edits made through that shared reference.
                requestCode = 327;
                paramJson = settings.commonSettings;

                break;
            default:
                return ScreenResult.NOT_CHANGE;
        }

        // Uses the inherited sendRequest, unlike buildRequest, which calls networkController
        // directly with an explicit state.
        sendRequest(requestCode, paramJson);

        return ScreenResult.NOT_CHANGE;
    }

    /**
     * メインメニューから遷移可能なカメラ設定系画面に対するリクエストを行う
     */
    public boolean handleCameraNavigation() {

        // Acts only on the device settings screen and only when a transfer state is set. Otherwise
        // resolveNextState falls through to its activity mapping.
        if (viewManager.getCurrentActivityClass() != SettingDeviceSettingsActivity.class)
            return false;

        if (viewManager.getTransferState() == null)
            return false;

        try {
            // Opens the transfer-state screen directly and records the state resolveNextState must
            // return. Fan and smart switch share the SMART_PLUG state but send no resource
            // request.
            switch (viewManager.getTransferState()) {
                case BABY_MONITOR:
                case OUTDOOR_CAMERA:
                    viewManager.setView(viewManager.getTransferState());
                    webApi.requestResourceControl(6, UiEvent.CAMERA_LIST_START_LIVE);
                    pendingResult = ScreenResult.OUTDOOR_BABY_CAMERA;
                    return true;
                case FAN:
                case SMART_SWITCH:
                    viewManager.setView(viewManager.getTransferState());
                    pendingResult = ScreenResult.SMART_PLUG;
                    return true;
                case SMART_PLUG:
                    viewManager.setView(viewManager.getTransferState());
                    // Smart plug stores request code 501 before asking for resource control with
                    // HTTP_REQUEST as the follow-up event.
                    cameraSettings.setRequestCode(501);
                    webApi.requestResourceControl(6, UiEvent.HTTP_REQUEST);
                    pendingResult = ScreenResult.SMART_PLUG;
                    return true;
                case SENSOR:
                case SENSOR_CONDITION:
                case MIMAMORI_LOG:
                    viewManager.setView(viewManager.getTransferState());
                    webApi.requestResourceControl(6, null);
                    pendingResult = ScreenResult.SENSOR;
                    return true;
                default:
                    return false;
            }

        } catch (JSONException e) {
            // If the resource request throws, the view has already been set, yet false is
            // returned. resolveNextState then applies its own mapping and sets a view again.
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public ScreenResult onReload() {

        viewManager.hideOnMainThread();
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult handleMimamoriRequest(UiEvent event) {

        switch (event) {
            case SETTING_MIMAMORI_DISP:
                viewManager.setView(ScreenId.SETTING_MIMAMORI);
                break;
            case SETTING_MIMAMORI_GET:
                sendRequest(645, null);
                break;
            case SETTING_MIMAMORI_SET:
                sendRequest(646, cameraSettings.getRequestJson());
                break;
            case SETTING_MIMAMORI_DEL:
                sendRequest(647, cameraSettings.getRequestJson());
                break;
            case SETTING_MIMAMORI_SELECT:
                // センサー一覧を取得
                sendRequest(708, null);
                viewManager.setView(ScreenId.SETTING_MIMAMORI_SELECT_SENS);
                break;
            default:
                break;
        }

        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult handleContractNumberRequest(UiEvent event) {
        switch (event) {
            case START_DEVICE_SETTING_CONTRACT_NUMBER_BEFORE_CHECK_FW_UPDATE:
                int code = 616;
                CameraLogger.logTrace(new StringBuilder().append("reqCode:").append(code).toString());

                try {
                    // Passing the event as the request state lets onResponse recognise the 616
                    // reply as the pre-check. It keeps the progress indicator and runs the version
                    // comparison.
                    networkController.sendRequest(0, code, null, event);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ScreenResult.NOT_CHANGE;
            default:
                return ScreenResult.NOT_CHANGE;
        }
    }

    @Override
    public ScreenResult handleMaintenanceEnd(UiEvent event) {

        ScreenResult newState = ScreenResult.NOT_CHANGE;
        JSONObject jsonObj = new JSONObject();

        try {
            switch (event) {
                case END_MAINTENANCE_MODE_FAN_PROFILES:
                    // Only asks for resources. The actual mode-1 request is sent when
                    // FINISH_MAINTENANCE_MODE_FAN_PROFILES arrives.
                    webApi.requestResourceControl(6, UiEvent.FINISH_MAINTENANCE_MODE_FAN_PROFILES);
                    break;
                case FINISH_MAINTENANCE_MODE_FAN_PROFILES:
                    jsonObj.put("mode", 1);

                    // The 115 reply returns in onResponse without hiding progress or notifying the
                    // view. The flag is then set from fanMaintenanceActive, which the Back paths
                    // set to true.
                    networkController.sendRequest(8, 115, jsonObj, null);

                    setMaintenanceFlag(fanMaintenanceActive);

                    break;
                case END_MAINTENANCE_MODE_TO_TOP_SCREEN:
                    // With at least one base registered, only the setup is reset and the state
                    // stays NOT_CHANGE. Without one, the camera list opens if HD cameras exist,
                    // otherwise the initial selection.
                    if (ModelInterface.getInstance().getBaseInfoCount(true) >= 1) {
                        viewManager.resetSetupIfNeeded();
                    } else {
                        if (CameraSettings.getInstance().hasHdCameras()) {
                            viewManager.selectTab(UiEvent.START_CAMERA_SELECT_TOP);
                            newState = ScreenResult.CAMERA_LIST;
                        } else {
                            viewManager.selectTab(UiEvent.INITIAL_SELECT);
                            newState = ScreenResult.INITIAL;
                        }
                    }

                    // Requested after the screen choice, so the
                    // FINISH_MAINTENANCE_MODE_TO_TOP_SCREEN event arrives once the tab is already
                    // switching.
                    webApi.requestResourceControl(6, UiEvent.FINISH_MAINTENANCE_MODE_TO_TOP_SCREEN);


                    break;
                case FINISH_MAINTENANCE_MODE_TO_TOP_SCREEN:

                    // The mode-1 request is sent only while maintenance is still active. The flag
                    // is cleared here and again by setMaintenanceFlag(false) below.
                    if (cameraSettings.isMaintenanceActive()) {
                        jsonObj.put("mode", 1);
                        networkController.sendRequest(8, 115, jsonObj, null);
                        cameraSettings.putData("maintenance_mode", Boolean.valueOf(false));
                    }

                    if (ModelInterface.getInstance().getBaseInfoCount(true) >= 1) {

                        // new Handler() binds to the calling thread's Looper, so this case must
                        // run on a thread that has one. HOME is returned at once, and the
                        // home-security tab opens 2000 ms later.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
                            }
                        }, 2000L);

                        newState = ScreenResult.HOME;

                    } else {
                        if (CameraSettings.getInstance().hasHdCameras()) {
                            viewManager.selectTab(UiEvent.START_CAMERA_SELECT_TOP);
                            newState = ScreenResult.CAMERA_LIST;
                        } else {
                            viewManager.selectTab(UiEvent.INITIAL_SELECT);
                            newState = ScreenResult.INITIAL;
                        }
                    }

                    // Every path through the top-screen finish leaves maintenance marked off,
                    // whether or not the mode-1 request was sent.
                    setMaintenanceFlag(false);
                    break;
                default:
                    return ScreenResult.NOT_CHANGE;
            }

            return newState;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return newState;
    }

    @Override
    public ScreenResult onResumeState() {

        try {
            if (viewManager.getScreenState() != ScreenId.INITIAL_HMDECT) {

                // Runs once per link, because the linking flag is cleared first. The
                // registration-to-hub timer stops if it is running.
                if (viewManager.getScreenState() == ScreenId.SETTING_CAMERA_LINKING && cameraSettings.isCameraLinking()) {
                    cameraSettings.setCameraLinking(false);

                    if (callManager.isTimerStart(TIMER_TYPE.HDCAM_REGISTRATED_TO_HUB)) {
                        callManager.stopTimer(TIMER_TYPE.HDCAM_REGISTRATED_TO_HUB);
                    }

                    NotificationSettings settings = cameraSettings.getNotificationSettings();
                    // A notification priority of 50 opens DEVICE_REGISTERED and returns HOME
                    // directly, skipping the base onResumeState.
                    if (settings.getPriority() == 50) {
                        viewManager.setView(ScreenId.DEVICE_REGISTERED);
                        return ScreenResult.HOME;
                    }
                    settings.getPriority();
                } else {
                    UiEvent state = null;
                    if (cameraSettings.isMaintenanceActive()) state = UiEvent.FINISH_MAINTENANCE_MODE_FAN_PROFILES;
                    // Resource control 6 is requested only while the resource is locked. With
                    // maintenance active, its follow-up event finishes the fan-profile
                    // maintenance.
                    if (webApi.isResourceLocked()) {
                        webApi.requestResourceControl(6, state);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every path except the priority-50 return and thrown JSON errors ends in the base
        // handling's result.
        return super.onResumeState();
    }

    /** Stores whether maintenance mode stays on (the "maintenance_mode" data isMaintenanceMode reads). */
    private void setMaintenanceFlag(boolean active) {
        // Stored as a Boolean object under "maintenance_mode", the same key handleMaintenanceEnd
        // clears directly.
        cameraSettings.putData("maintenance_mode", Boolean.valueOf(active));
    }
}
