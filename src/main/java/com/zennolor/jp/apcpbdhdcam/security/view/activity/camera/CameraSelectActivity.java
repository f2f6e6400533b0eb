/*
 * Shows a list of cameras and routes taps on it into camera displays or an HD camera connection.
 * The list is rebuilt from scratch each time. It holds DECT cameras from a hub camera-list JSON
 * (the cached "cameraList" value or a fresh response), then HD camera rows stored in the
 * ext-device table, then HD cameras that the hub reports. When the hub is reached off the home
 * network, a tap on a DECT entry is parked in pendingRequestType and replayed after login. An HD
 * camera connection then runs through notifyConnectionResult and handleHdcamNotify, which send one
 * request per round trip: Viana info exchange, then push ID, then the HD camera display.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.security.LegacyLogFlags;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.ApiClient;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings2;
import com.zennolor.jp.apcpbdhdcam.security.settings.NotificationSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScenarioManager;
import com.zennolor.jp.apcpbdhdcam.security.settings.SystemSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity.HdcamNotifyCode;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lists DECT and HD cameras. It reacts to list taps, option-menu picks, connection
 * callbacks and HTTP responses, and keeps its list in cameraItems and its connect-wait timer in
 * connectTimer.
 */
@Deprecated
public class CameraSelectActivity extends CameraBaseActivity
        implements AdapterView.OnItemClickListener {
    /**
     * Created in onCreate with an empty list. refreshCameraList replaces its items with
     * cameraItems, so a refresh must not run before onCreate.
     */
    protected CameraListAdapter cameraAdapter;
    protected ListView listView;
    /**
     * Rebuilt on every refresh in this order: DECT items from the JSON, then the two extra entries
     * (types 1 and 2) when at least one DECT camera was added, then stored HD cameras, then
     * hub-reported HD cameras that are not yet present. Items of type 5 are the ones matched by
     * MAC address.
     */
    protected List<CameraListAdapter.CameraItem> cameraItems = new ArrayList<>();
    /**
     * Reloaded by buildCameraList and onPrepareOptionsMenu from ext-device rows of device kind 1.
     * removeStaleHdcams and findHdCameraByMac walk this list, so they see whatever the latest
     * reload stored. Null means the query returned no list.
     */
    private List<ExtDeviceInfoEntry> hdCameraEntries;
    /**
     * The single "connection aborted" dialog. A visible one is dismissed before a new one is
     * built, so taps never stack two of them.
     */
    private AlertDialog errorDialog;
    /**
     * Set when stopBlinkTimer runs while the activity is paused. onResume then calls
     * stopBlinkTimer again to handle the deferred notify.
     */
    private boolean pendingHdcamNotify;
    /**
     * Holds the 15-minute wait scheduled by startConnectTimeout. It is cancelled and nulled by
     * cancelConnectTimeout and by onUserLeaveHint.
     */
    private Timer connectTimer;
    /**
     * Null until canExpandSystem first computes an answer. After that the cached value is returned
     * for the rest of this activity's life.
     */
    private Boolean hdcamExpandable = null;
    /**
     * Set on SUCCESS_LOGIN. The next onResume clears it and returns early, skipping its list
     * reload for that one resume.
     */
    private boolean loginSucceeded = false;
    /**
     * 0 means nothing is pending, 2 means open the camera list, and 3 means open one DECT camera.
     * Set by onItemClick when the tap must wait for a remote connection, and reset to 0 by
     * requestGpsUpdates.
     */
    private int pendingRequestType = 0;
    /**
     * Adapter position of the type-3 item whose opening is pending. Read only when
     * pendingRequestType is 3.
     */
    private int pendingItemIndex = 0;
    /**
     * True once the exchange request has been sent for the current connection, so
     * handleHdcamNotify does not send it again. Cleared on each tap of a type-5 item.
     */
    boolean vianaInfoExchanged = false;

    /**
     * Opens one DECT camera. position indexes cameraArray inside cameraData.cameraListJson, and
     * that entry's deviceNo and the index are stored in deviceState before the tab switch. On a
     * JSONException nothing after the failing line runs.
     */
    private void onStatusChanged2(int position) {
        try {
            appController.showDialogCameraActivity(1);
            JSONArray cameraArray = cameraData.cameraListJson.getJSONObject("data").getJSONArray("cameraArray");
            deviceState.setDeviceNo(cameraArray.getJSONObject(position).getInt("deviceNo"));
            deviceState.selectedIndex = position;
            // The isIndoorCamera flag picks the display: true opens the baby-monitor view, false
            // opens the outdoor-camera view.
            if (cameraArray.getJSONObject(position).getBoolean("isIndoorCamera")) {
                appController.selectTab(UiEvent.DIRECT_BABY_MONITOR_DISP);
            } else {
                appController.selectTab(UiEvent.DIRECT_OUTDOOR_CAMERA_DISP);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first type-5 item whose MAC equals newItem's, ignoring case, and overwrites it in
     * place with copyFrom. It returns false when there is no match, so buildCameraList appends the
     * item instead, while removeStaleHdcams only updates.
     */
    private boolean applyCameraEvent(CameraListAdapter.CameraItem newItem) {
        for (CameraListAdapter.CameraItem camera : cameraItems) {
            if (camera.getType() == 5 && camera.getMacAddress().compareToIgnoreCase(newItem.getMacAddress()) == 0) {
                camera.copyFrom(newItem);
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only when HdcamInitialSettingsCompleted is true. It then reads and clears the values
     * left by the HD camera initial setup and resets the completed flag to false, so the result
     * dialog is shown once per setup.
     */
    private void checkInitialSettings() {
        Boolean completed = (Boolean) appSettings.getValue("HdcamInitialSettingsCompleted");
        if (completed != null) {
            boolean isComplete = completed;
            if (isComplete) {
                boolean flag = false;

                try {
                    Integer upnpSetting = (Integer) appSettings.getValue("UpnpSetting");
                    Integer initialSettingHdcamNumber = (Integer) appSettings.getValue("InitialSettingHdcamNumber");
                    appSettings.putValue("UpnpSetting", null);
                    appSettings.putValue("InitialSettingHdcamNumber", null);
                    Boolean upnpSettingReceived = (Boolean) appSettings.getValue("UPnPSettingReceived");
                    // flag ends true only when a UPnP setting was received and UpnpSetting is
                    // non-null and not 1. For example, received true with UpnpSetting 0 gives
                    // true; UpnpSetting 1 or null gives false.
                    if (upnpSettingReceived != null && upnpSettingReceived) {
                        flag = true;
                        if (upnpSetting == null || 1 == upnpSetting) {
                            flag = false;
                        }
                    } else {
                        flag = false;
                    }

                    appSettings.putValue("UPnPSettingReceived", null);
                    isComplete = appSettings.isHdcamInitialSettingSucceeded(initialSettingHdcamNumber);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    isComplete = false;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    isComplete = false;
                }

                int value;
                appSettings.putValue("HdcamInitialSettingsCompleted", false);
                // Dialog 1059 is used only when flag is true and the setup for
                // InitialSettingHdcamNumber did not succeed. For example, UpnpSetting 0 with a
                // failed setup gives 1059, and every other case gives 1032. Dismissing 1059 then
                // leads to 1032 through onClick and onKey.
                if (flag && !isComplete) {
                    value = 1059;
                } else {
                    value = 1032;
                }

                showDialogId(value);
            } else {
                return;
            }
        }
    }

    /**
     * Runs only while an HD camera connect wait is flagged and no timer is already owned;
     * keepDialogOnPause true marks an existing timer. It shows dialog 1035 and schedules a task 15
     * * 60 * 1000 = 900,000 ms ahead.
     */
    private void startConnectTimeout() {
        if (appSettings.isHdcamConnectWaiting()) {
            if (!keepDialogOnPause) {
                showDialogId(1035);
                connectTimer = new Timer();
                connectTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs on the Timer's own thread. If a different dialog has
                        // replaced 1035, the wait is dropped without side effects. A null
                        // dialogFragment does not stop it.
                        if (dialogFragment != null && dialogFragment.getDialogId() != 1035) {
                            return;
                        }

                        // On expiry the session is updated, both wait flags are cleared, and
                        // notify 10012 is sent through appSettings.
                        updateSession();
                        keepDialogOnPause = false;
                        appSettings.setHdcamConnectWaiting(false);
                        appSettings.sendHdcamNotify(10012);
                    }
                }, 15 * 60 * 1000L);

                // Set after scheduling so that a second onResume does not create a second timer.
                // cancelConnectTimeout checks this flag before doing anything.
                keepDialogOnPause = true;
            }
        }
    }

    /**
     * Not cancelable, and the back key is swallowed (keyCode 4 is KeyEvent.KEYCODE_BACK), so only
     * OK closes it. OK does nothing else, and the user stays on the list.
     */
    private void showMaxRegisteredDialog() {
        new AlertDialog.Builder(CameraSelectActivity.this)
                .setTitle(R.string.warning)
                .setMessage(R.string.hdcam_setup_max_registered)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == 4) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Both OK and the back key leave for the home-security top screen. The dialog is not
     * cancelable, so no other path closes it.
     */
    private void showConnectHomeWifiDialog() {
        new AlertDialog.Builder(CameraSelectActivity.this)
                .setTitle(R.string.warning)
                .setMessage(R.string.hdcam_connect_home_wifi_to_regist)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
                                return true;
                            default:
                                return false;
                        }
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Any registered base makes the answer false. Without one, the code from appSettings.at() is
     * matched to an AREA_CODE by getCode, and the answer is true only if that AREA_CODE appears in
     * loadAreaCodes(). A code of -1, or one that matches no AREA_CODE, gives false. The first
     * answer is cached in hdcamExpandable.
     */
    private boolean canExpandSystem() {
        AREA_CODE area_code;
        if (hdcamExpandable != null) {
            return hdcamExpandable;
        }

        boolean hasBase = modelInterface.getBaseInfoCount(true) > 0;
        if (hasBase) {
            hdcamExpandable = false;
            return false;
        }

        int code = appSettings.at();
        area_code = null;
        if (code != -1) {
            for (AREA_CODE value : AREA_CODE.values()) {
                if (value.getCode() == code) {
                    area_code = value;
                    break;
                }
            }
        }

        if (area_code != null) {
            for (AREA_CODE areaCode : loadAreaCodes()) {
                if (areaCode == area_code) {
                    hdcamExpandable = true;
                    return true;
                }
            }
        }

        hdcamExpandable = false;
        return false;
    }

    /**
     * Adds HD cameras registered directly to those registered through the hub and compares the sum
     * with 96. For example, 90 direct plus 6 hub gives 96, which is at the limit and blocks a new
     * interim registration in onItemClick.
     */
    private boolean isHdcamLimitReached() {
        int myHdCamerasConnectedNum = appSettings.getDirectRegisteredHdcamCount();
        CameraLogger.info("[HD_CAMERA_LOG]Direct Registerted HDCAM = " + myHdCamerasConnectedNum);
        int countHDCameraConnectedNumFromHub = appSettings.getHubRegisteredHdcamCount();
        CameraLogger.info("[HD_CAMERA_LOG]Hub Registerted HDCAM = " + countHDCameraConnectedNumFromHub);
        return myHdCamerasConnectedNum + countHDCameraConnectedNumFromHub >= 96;
    }

    /**
     * Checks in order: the legacy skip flag, then whether a Viana ID is stored, then the
     * per-camera exchange state for the current HD camera. The last check also returns false once
     * vianaInfoExchanged shows the request already went out on this connection.
     */
    private boolean needsVianaExchange() {
        int currentConnectHdcamNum = appSettings.getCurrentConnectHdcamNum();
        CameraLogger.info("currentConnectHdcamNum:" + currentConnectHdcamNum);
        if (LegacyLogFlags.legacyFlagB) {
            CameraLogger.info("VIANA_INFO_SETTING SKIP");
            return false;
        }
        if (!appSettings.hasVianaId()) {
            CameraLogger.error("Viana id not acquired.");
            return false;
        }
        if (appSettings.needsVianaInfoExchange(currentConnectHdcamNum)) {
            return !vianaInfoExchanged;
        }
        return false;
    }

    private boolean needsRegistrationIdSend() {
        CameraLogger.info("[HD_CAMERA_LOG]currentConnectHdcamNum = " + appSettings.getCurrentConnectHdcamNum());
        // A missing row or column gives the default 0. Only 0 means the registration ID still has
        // to be sent, so any non-zero stored value skips that step.
        int setRegid = SecurityExtDeviceInfoUtility.getIntColumnOrDefault(getContentResolver(), appSettings.getCurrentConnectHdcamNum(),
                "set_registration_id", 0);
        CameraLogger.info("[HD_CAMERA_LOG]setRegid = " + setRegid);
        return setRegid == 0;
    }

    /**
     * Sends request 10018 with the stored Viana ID and certificate; a value that is not stored is
     * sent as an empty string. The reply comes back through notifyConnectionResult as
     * SUCCESS_EXCHANGE_VIANA_INFO.
     */
    private void sendVianaInfoRequest() {
        CameraLogger.info("sendRequestExchangeVianaInfo");
        // Set before sending, so a send that throws still counts as done for handleHdcamNotify. A
        // retry needs a new item tap, which resets the flag.
        vianaInfoExchanged = true;

        try {
            String vianaId = SecuritySettingUtility.getStringOrDefault(modelInterface.getAppContext().getContentResolver(),
                    "viana_id", "");
            String certificate = SecuritySettingUtility.getStringOrDefault(modelInterface.getAppContext().getContentResolver(),
                    "certificate", "");
            JSONObject json = new JSONObject();
            json.put("vianaID", vianaId);
            json.put("cert", certificate);

            ApiClient.getInstance().sendRequest(10018, json);
        } catch (ApiClient.ExtDeviceNetworkException e) {
            e.printStackTrace();
            appController.showCommonErrorDialog(1, "HTTP Request Send error. : Exchange viana info.(ExtDeviceNetworkException)");
        } catch (JSONException e) {
            e.printStackTrace();
            appController.showCommonErrorDialog(1, "HTTP Request Send error. : Exchange viana info.(JSONException)");
        }
    }

    private void sendPushIdRequest() {
        CameraLogger.info("[HD_CAMERA_LOG]sendRequestSetPushId");
        try {
            JSONObject json = new JSONObject();

            // Uses the in-memory registration ID first and falls back to loadRegistrationId only
            // when that is null. The reply to request 10010 comes back as SUCCESS_SET_PUSH_ID.
            String push_id = SecurityNotifier.getInstance().getRegistrationId();
            if (push_id == null) {
                push_id = SecurityNotifier.getInstance().loadRegistrationId(ModelInterface.getInstance().getAppContext());
            }

            json.put("pushID", push_id);
            json.put("phoneType", 1);

            ApiClient.getInstance().sendRequest(10010, json);
        } catch (ApiClient.ExtDeviceNetworkException e) {
            e.printStackTrace();
            appController.showCommonErrorDialog(1, "HTTP Request Send error. : Update PUSH ID.(ExtDeviceNetworkException)");
        } catch (JSONException e) {
            e.printStackTrace();
            appController.showCommonErrorDialog(1, "HTTP Request Send error. : Update PUSH ID.(JSONException)");
        }
    }

    /**
     * Returns a new JSONObject parsed from the stored one's text, so edits by the caller do not
     * reach the stored "cameraList". It returns null when nothing is stored or the text does not
     * parse.
     */
    private JSONObject getCachedCameraList() {
        JSONObject jsonObject = null;
        try {
            Object cameraList = appSettings.getValue("cameraList");
            if (cameraList != null) {
                jsonObject = new JSONObject(((JSONObject) cameraList).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Performs at most one step per call. Each sent request returns here through
     * notifyConnectionResult, so a camera that needs both steps goes exchange, then push ID, then
     * SUCCESS_SET_PUSH_ID opens the display. A camera that needs neither opens the HD camera
     * display at once.
     */
    private void handleHdcamNotify(HdcamNotifyCode code) {
        CameraLogger.debug("HDCAM_NOTIFY_CODE" + code);
        if (needsVianaExchange()) {
            CameraLogger.debug("isNeedExchangeVianaInfoHdcam:true");
            sendVianaInfoRequest();
            return;
        }
        if (needsRegistrationIdSend()) {
            CameraLogger.debug("isNeedSendRegistrationidHdcam:true");
            sendPushIdRequest();
            return;
        }
        CameraLogger.debug("not send request.");
        appController.selectTab(UiEvent.HD_CAMERA_DISP);
    }

    @Override
    protected BaseActivity.MenuItemList wrapMenu(Menu menu) {
        BaseActivity.MenuItemList menuItemList = super.wrapMenu(menu);
        // The expand-system entry gets the new_info badge only while unread expand info exists.
        // Icon 0 means no icon.
        menuItemList.findEntry(R.id.action_expand_your_system).iconResId = appSettings.hasExpandSystemInfo() ? R.drawable.new_info : 0;
        return menuItemList;
    }

    /**
     * Builds a single-line dump of a stored HD camera record for the log. A null record gives an
     * empty string.
     */
    protected String describeEntry(ExtDeviceInfoEntry entry) {
        StringBuilder stringBuilder = new StringBuilder();
        if (entry == null) {
            return "";
        }

        stringBuilder.append("[id = " + entry.rowId + "]");
        stringBuilder.append("[number = " + entry.number + "]");
        stringBuilder.append("[baseNumber = " + entry.baseNumber + "]");
        stringBuilder.append("[deviceName = " + entry.deviceName + "]");
        stringBuilder.append("[deviceKind = " + entry.deviceKind + "]");
        stringBuilder.append("[locationId = " + entry.locationId + "]");
        stringBuilder.append("[ipAddress = " + entry.ipAddress + "]");
        stringBuilder.append("[macAddress = " + entry.macAddress + "]");
        stringBuilder.append("[vianaId = " + entry.vianaId + "]");
        // Secrets are masked so they never reach the log
        stringBuilder.append("[certificate = ****]");
        stringBuilder.append("[autoLogin = " + entry.autoLogin + "]");
        stringBuilder.append("[loginPassword = ****]");
        stringBuilder.append("[initialSettingState = " + entry.initialSettingState + "]");
        stringBuilder.append("[mtuSetting = " + entry.mtuSetting + "]");
        stringBuilder.append("[fastReconnect = " + entry.fastReconnect + "]");
        stringBuilder.append("[remoteAddress = " + entry.remoteAddress + "]");
        stringBuilder.append("[remotePort1 = " + entry.remotePort1 + "]");
        stringBuilder.append("[remotePort2 = " + entry.remotePort2 + "]");
        stringBuilder.append("[remotePort3 = " + entry.remotePort3 + "]");
        stringBuilder.append("[local_port_1 = " + entry.localPort1 + "]");
        stringBuilder.append("[local_port_2 = " + entry.localPort2 + "]");
        stringBuilder.append("[local_port_3 = " + entry.localPort3 + "]");
        stringBuilder.append("[setRegistrationId = " + entry.setRegistrationId + "]");
        stringBuilder.append("[firmwareUpdateDisplay = " + entry.firmwareUpdateDisplay + "]");
        stringBuilder.append("[userName = " + entry.userName + "]");
        stringBuilder.append("[list_softkey = " + entry.listSoftkey + "]");
        stringBuilder.append("[forwardingPlace = " + entry.forwardingPlace + "]");
        stringBuilder.append("[smartphone_name = " + entry.smartphoneName + "]");
        stringBuilder.append("[device_no = " + entry.deviceNo + "]");
        stringBuilder.append("[bitrate_display = " + entry.bitrateDisplay + "]");

        return stringBuilder.toString();
    }

    /**
     * With a connect type other than 1, updateFlag drives the outcome. -1 clears the current HD
     * camera, shows the error and rebuilds the list; any other value ends on this list or on exit
     * handling, depending on connect state 2. With type 1, the connect state selects the branch.
     */
    @Override
    public void updateCounter(int updateFlag, int errFactor) {
        CameraLogger.debug("result =" + updateFlag + " errFactor=" + errFactor);
        if (networkManager.getConnectType() != 1) {
            if (updateFlag == -1) {
                appSettings.clearCurrentConnectHdcam();
                appController.showErrorWithAction(errFactor);
                loadCameraList();
            } else {
                // -2 is only logged here and then follows the same path as success.
                if (updateFlag == -2) {
                    CameraLogger.debug("Disconnect failure.");
                }
                if (networkManager.getConnectState() != 2) {
                    appController.hideProgress();
                } else {
                    // State -3 is reset to -1 before leaving, so the exit path runs once. It exits
                    // the hub connection instead of returning to the HD camera select screen.
                    if (appSettings.getHdcamConnectState() == -3) {
                        appSettings.setHdcamConnectState(-1);
                        CameraLogger.debug("Viana completed but disconnect.");
                        appController.setViewKey(ScreenId.DISCONNECT_HMDECT);
                        appController.selectTab(UiEvent.EXIT_HMDECT_FOR_HDCAM);
                        return;
                    }
                    appController.selectTab(UiEvent.HDCAM_HD_CAMERA_SELECT);
                }
            }
        } else {
            switch (networkManager.getConnectState()) {
                case 0:
                case 4:
                    // One-shot flag: it is cleared before the outside-house Viana connect starts,
                    // so the next call with state 0 or 4 goes to the superclass.
                    Boolean isAfterDisconnecting = (Boolean) appSettings.getValue("HdcamIsAfterDisconnectingConnect");
                    if (isAfterDisconnecting != null && isAfterDisconnecting) {
                        appSettings.putValue("HdcamIsAfterDisconnectingConnect", false);
                        CameraLogger.debug("Outside house connection start.");
                        appController.selectTab(UiEvent.HDCAM_VIANA_CONNECT);
                    } else {
                        super.updateCounter(updateFlag, errFactor);
                    }
                    break;
                case 1:
                    super.updateCounter(updateFlag, errFactor);
                    break;
                case 2: {
                    ContentResolver contentResolver = getContentResolver();
                    // The current base number is recorded as the login base before either login
                    // path runs. Auto login sends the base's stored password, defaulting to an
                    // empty string, without showing a screen.
                    int baseNumber = appSettings.getCurrentBaseNumber();
                    appSettings.setLoginBaseNumber(baseNumber);
                    if (appSettings.isAutoLoginEnabled()) {
                        try {
                            CameraLogger.info("[AutoLogin]Login Request...");
                            String loginPassword = SecurityBaseInfoUtility.queryString(contentResolver, baseNumber,
                                    "login_password", "");
                            JSONObject json = new JSONObject();
                            json.put("loginPassword", loginPassword);
                            appSettings.setLoginRequest(json);
                            appController.setViewKey(ScreenId.HOME_REQUEST_LOGIN);
                            appController.selectTab(UiEvent.START_LOGIN);
                        } catch (JSONException e) {
                            appController.hideProgress();
                            CameraLogger.error("auto login err");
                        }
                        return;
                    }
                    appController.hideProgress();
                    // The login screen opens only when the app is in the foreground and the
                    // controller allows it. Otherwise the HD camera connect state is set to 0 and
                    // nothing else happens.
                    if (appSettings.isForeground(false) && appController.canShowLoginScreen()) {
                        CameraLogger.info("To Login-Activity");
                        appController.setView(ScreenId.HOME_LOGIN);
                        return;
                    }
                    appSettings.setHdcamConnectState(0);
                    CameraLogger.info("wait background [to login]");
                    break;
                }
                case 3:
                default:
                    super.updateCounter(updateFlag, errFactor);
                    break;
            }
        }
    }

    @Override
    public void handleResponse(final int reqCode, final int i, final JSONObject jObj, final UiEvent eventInfo) {
        // The whole response is handled inside a Runnable posted to handler, so list and dialog
        // work happens on the handler's thread and not on the caller's.
        handler.post(new Runnable() {
            @Override
            public void run() {
                done:
                {
                    // For request 356 or 301, a non-200 status or a null body ends here without a
                    // refresh. Otherwise the body is tagged with its request code and a copy is
                    // stored as "cameraList".
                    if (reqCode == 356) {
                        if (i != 200 || jObj == null) {
                            return;
                        }

                        try {
                            jObj.put("request", 356);
                            JSONObject cashJObj = new JSONObject(jObj.toString());
                            appSettings.putValue("cameraList", cashJObj);
                            // Both break done and a JSONException caught here leave the labelled
                            // block and reach refreshCameraList. A failed cache write therefore
                            // still refreshes the list from jObj.
                            break done;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            appController.showCommonErrorDialog(1, "HTTP Response error. : Request 356. ");
                        }
                    } else if (reqCode == 301) {
                        if (i != 200 || jObj == null) {
                            return;
                        }

                        try {
                            jObj.put("request", 301);
                            JSONObject cashJObj = new JSONObject(jObj.toString());
                            appSettings.putValue("cameraList", cashJObj);
                            break done;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            appController.showCommonErrorDialog(1, "HTTP Response error. : Request 301. ");
                        }
                    } else {
                        // Request code 1 replays any list tap deferred by onItemClick. Every other
                        // code is ignored.
                        if (reqCode == 1) {
                            CameraLogger.info("notifyHttpRequest. reqCode = SecurityJsonInterface.SECURITY_REQ_LOGIN");
                            requestGpsUpdates();
                        }
                        return;
                    }
                }

                refreshCameraList(jObj);
            }
        });
    }

    /**
     * Cancels any owned connect-wait timer, then rebuilds cameraItems from scratch.
     * addCamerasFromJson runs first, so DECT items come before HD items, and buildCameraList
     * depends on hdCameraEntries being reloaded inside it. A null jObj leaves only the stored HD
     * cameras.
     */
    private void refreshCameraList(JSONObject jObj) {
        cancelPendingConnect();
        cameraItems.clear();
        addCamerasFromJson(jObj);
        updateHdCameraMacs(jObj);
        buildCameraList(jObj);
        cameraAdapter.updateItems(cameraItems);
        invalidateOptionsMenu();
        appController.hideProgress();
    }

    /**
     * Does anything only when result is 0. Each hub-reported HD camera whose MAC matches a type-5
     * item already in cameraItems has its stored IP address and name updated through appSettings.
     */
    private void updateHdCameraMacs(JSONObject jObj) {
        if (jObj != null && jObj.optInt("result") == 0) {
            try {
                JSONArray hdCameraArray = jObj.getJSONObject("data").optJSONArray("hdCameraArray");
                if (hdCameraArray == null) {
                    return;
                } else {
                    for (int i = 0; i < hdCameraArray.length(); i++) {
                        ExtDeviceInfoEntry entry = new ExtDeviceInfoEntry();
                        JSONObject jsonObject = hdCameraArray.getJSONObject(i);
                        entry.macAddress = jsonObject.optString("mac");
                        if (hasCameraWithMac(entry.macAddress)) {
                            appSettings.updateHdcamAddress(jsonObject.optString("mac"), jsonObject.optString("ipAddress"), jsonObject.optString("deviceName"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when jObj is null, when result is non-zero, or when a JSONException is thrown.
     * Otherwise it returns the number of DECT items added.
     */
    private int addCamerasFromJson(JSONObject jObj) {
        if (null == jObj) {
            return 0;
        }

        try {
            if (jObj.getInt("result") != 0) {
                return 0;
            }

            JSONArray cameraArray = jObj.getJSONObject("data").optJSONArray("cameraArray");
            int baseNumber = 0;
            for (int i = 0; i < cameraArray.length(); i++) {
                JSONObject jsonObject = cameraArray.getJSONObject(i);
                CameraListAdapter.CameraItem cameraItem = CameraListAdapter.createCameraItem(
                        jsonObject.optInt("deviceNo"),
                        jsonObject.optString("deviceName"),
                        jsonObject.optInt("deviceStatus"),
                        i);
                // Items whose number is 0 are left out and not counted. For example, three array
                // entries with one numbered 0 add two cameras and return 2.
                if (0 != cameraItem.getNumber()) {
                    cameraItems.add(cameraItem);
                    baseNumber++;
                }
            }

            // The type-1 header and the type-2 quad-view entry are appended only when at least one
            // DECT camera was added. In the example above the list then holds four items.
            if (1 <= baseNumber) {
                CameraListAdapter.CameraItem cameraItem = new CameraListAdapter.CameraItem(
                        1,
                        0, -1,
                        ModelInterface.getInstance().getAppContext().getString(R.string.setting_device_kind_camera),
                        0, -1, false, null,
                        null, 0, false, 0);
                cameraItems.add(cameraItem);
                cameraItem = new CameraListAdapter.CameraItem(
                        2,
                        0, R.drawable.sal_quad_view,
                        ModelInterface.getInstance().getAppContext().getString(R.string.setting_quick_access_4screen),
                        0, -1, false, null,
                        null, 0, false, 0);
                cameraItems.add(cameraItem);
            }

            return baseNumber;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Every stored kind-1 record becomes an item first. Then each hub-reported HD camera is either
     * skipped as already bound, released and re-added, or added or merged as a new hub entry.
     */
    private void buildCameraList(JSONObject jObj) {
        List<ExtDeviceInfoEntry> allHdCameras = new ArrayList<>();
        List<ExtDeviceInfoEntry> connectedHdCameras = new ArrayList<>();
        hdCameraEntries = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoListByDeviceKind(getContentResolver(), 1, false);
        int allHdCamSize = 0;
        if (hdCameraEntries != null) {
            allHdCameras.addAll(hdCameraEntries);
            allHdCamSize = allHdCameras.size();
        }

        if (!allHdCameras.isEmpty()) {
            for (ExtDeviceInfoEntry entry : allHdCameras) {
                CameraListAdapter.CameraItem item = CameraListAdapter.createFromRecord(entry, false, true);
                cameraItems.add(item);
                CameraLogger.info("HD camera data " + describeEntry(entry));
            }
        }

        if (jObj != null && jObj.optInt("result") == 0) {
            try {
                JSONArray hdCameraArray = jObj.getJSONObject("data").optJSONArray("hdCameraArray");
                if (hdCameraArray != null) {
                    for (int i = 0; i < hdCameraArray.length(); i++) {
                        ExtDeviceInfoEntry entry = new ExtDeviceInfoEntry();
                        JSONObject jsonObject = hdCameraArray.getJSONObject(i);
                        entry.macAddress = jsonObject.optString("mac");
                        // A hub camera already listed as a type-5 item is looked up among the
                        // stored records. If the record is bound to a base (baseNumber not -1),
                        // the camera is only noted as connected. If it is unbound, it is released,
                        // and the loop goes on to build a fresh hub entry for it.
                        if (hasCameraWithMac(entry.macAddress)) {
                            ExtDeviceInfoEntry record = findHdCameraByMac(entry.macAddress);
                            if (record.baseNumber != -1) {
                                connectedHdCameras.add(entry);
                                continue;
                            } else {
                                appSettings.releaseHdcam(record.number);
                            }
                        }
                        entry.ipAddress = jsonObject.optString("ipAddress");
                        // -2 marks a hub entry that has no stored number yet. An empty name falls
                        // back to the generic HD camera label.
                        entry.number = -2;
                        entry.deviceName = jsonObject.optString("deviceName");
                        if (entry.deviceName == null || entry.deviceName.isEmpty()) {
                            entry.deviceName = getString(R.string.hdcam_hd_camera);
                        }
                        entry.baseNumber = appSettings.getCurrentBaseNumber();
                        // The soft-key value puts hub entries after the stored ones. For example,
                        // with 2 stored records, i = 0 and deviceNo 3, the value is 2 + 0 + 3 + 1
                        // = 6.
                        entry.listSoftkey = allHdCamSize + i + jsonObject.optInt("deviceNo") + 1;
                        entry.deviceNo = jsonObject.optInt("deviceNo");

                        CameraListAdapter.CameraItem item = CameraListAdapter.createFromRecord(entry, false, false);
                        // Entries whose item number is 0 are dropped. Others either overwrite a
                        // type-5 item with the same MAC or are appended, so one MAC never appears
                        // twice.
                        if (item.getNumber() != 0) {
                            if (!applyCameraEvent(item)) {
                                cameraItems.add(item);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Stale records are checked only while connected and only when stored HD cameras exist.
        if (checkConnectionStatus() && hdCameraEntries != null && !hdCameraEntries.isEmpty()) {
            removeStaleHdcams(connectedHdCameras);
        }
    }

    private boolean hasCameraWithMac(String mac) {
        for (CameraListAdapter.CameraItem camera : cameraItems) {
            if (camera.getType() == 5 && camera.getMacAddress().compareToIgnoreCase(mac) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skips records whose baseNumber is -2. For each other record, removed ends true if the
     * record's MAC contains any connected hub MAC as a substring; an empty hub MAC therefore
     * matches every record.
     */
    private void removeStaleHdcams(List<ExtDeviceInfoEntry> connectedHdCameras) {
        boolean removed = false;
        for (ExtDeviceInfoEntry entry : hdCameraEntries) {
            if (entry.baseNumber == -2) {
                continue;
            }
            removed = false;
            for (ExtDeviceInfoEntry conn : connectedHdCameras) {
                if (entry.macAddress.contains(conn.macAddress)) {
                    removed = true;
                }
            }
            // A record that is not reported by the hub and is bound to the currently connected
            // base is unbound (baseNumber -1). The record is written back to the table and its
            // list item is updated in place.
            if (!removed && entry.baseNumber != -1 && entry.baseNumber == appSettings.getConnectedBaseNumber()) {
                entry.baseNumber = -1;
                SecurityExtDeviceInfoUtility.updateSecurityExtDeviceInfoRecord(getContentResolver(), entry.deviceKind, entry.baseNumber, entry.number, entry);
                CameraListAdapter.CameraItem removedItem = CameraListAdapter.createFromRecord(entry, false, true);
                applyCameraEvent(removedItem);
            }
        }
    }

    /**
     * Returns the first stored record whose MAC matches, ignoring case. If none matches it returns
     * a new empty entry, never null, so callers read that entry's default fields.
     */
    private ExtDeviceInfoEntry findHdCameraByMac(String mac) {
        for (ExtDeviceInfoEntry entry : hdCameraEntries) {
            if (entry.macAddress.compareToIgnoreCase(mac) == 0) {
                return entry;
            }
        }
        return new ExtDeviceInfoEntry();
    }

    @Override
    protected void notifyConnectionResult(HdcamNotifyCode code) {
        CameraLogger.info("notifyHdcamConnect code:" + code);
        // The superclass handles the code first. Each case here then ends with its own return,
        // except SUCCESS_LOGIN.
        super.notifyConnectionResult(code);
        switch (code) {
            case SUCCESS_LOGIN:
                // loginSucceeded makes the next onResume skip its reload. With no break, a manual
                // login then takes the same path as an auto login.
                loginSucceeded = true;
                //回到正常流程
            case SUCCESS_AUTO_LOGIN:
                handleHdcamNotify(code);
                return;
            case SUCCESS_EXCHANGE_VIANA_INFO:
                CameraLogger.info("Exchange viana info success.");
                int currentConnectHdcamNum = appSettings.getCurrentConnectHdcamNum();
                // The exchange is recorded as done for the current HD camera before
                // handleHdcamNotify runs, so the next needsVianaExchange check sees it.
                appSettings.setVianaInfoExchanged(currentConnectHdcamNum);
                handleHdcamNotify(code);
                return;
            case SUCCESS_SET_PUSH_ID:
                CameraLogger.info("[HD_CAMERA_LOG]SET PUSH ID SUCCESS.");
                SecurityNotifier.getInstance().storeRegistrationState(ModelInterface.getInstance().getAppContext(),
                        1,
                        2);
                appController.selectTab(UiEvent.HD_CAMERA_DISP);
                return;
            // Most errors drop the HD camera connection through resetHdcamConnection before
            // showing their result. ERROR_AUTO_LOGIN_NOT_ALLOWING_RETRY leaves the connection as
            // it is.
            case ERROR_DIGEST_AUTH_MAX_REGISTERED:
                resetHdcamConnection();
                showDialogId(1045);
                return;
            case ERROR_AUTO_LOGIN_NOT_ALLOWING_RETRY:
                return;
            case ERROR_UPNP:
                resetHdcamConnection();
                showDialogId(1046);
                return;
            case ERROR_LOGIN_FAILD:
            case ERROR_OTHER:
                resetHdcamConnection();
                appController.showCommonErrorDialog(1,
                        "HD Camera connect error. ErrorCode=" + code);
                return;
            case ERROR_BACK_TO_THE_TOP:
                resetHdcamConnection();
                if (hasBaseInfo()) {
                    appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
                }
                return;
            // This case clears the current HD camera with clearCurrentConnectHdcam instead of
            // calling resetHdcamConnection, then shows dialog 1063.
            case ERROR_DEREGISTERED_BY_OTHER:
                appSettings.clearCurrentConnectHdcam();
                showDialogId(1063);
                return;
            default:
                resetHdcamConnection();
                return;
        }
    }

    /**
     * Appends every stored kind-1 record to the given list and notifies cameraAdapter. If the
     * query returns null, the list is left unchanged and nothing is notified.
     */
    protected void loadHdCamerasInto(List<CameraListAdapter.CameraItem> cameraItemList) {
        List<ExtDeviceInfoEntry> entries = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoListByDeviceKind(this.getContentResolver(),
                1, false);
        if (entries == null) {
            return;
        }

        for (ExtDeviceInfoEntry entry : entries) {
            CameraListAdapter.CameraItem item = CameraListAdapter.createFromRecord(entry, false, true);
            cameraItemList.add(item);
            CameraLogger.info("HD camera data " + describeEntry(entry));
        }

        cameraAdapter.notifyDataSetChanged();
    }

    /**
     * There are three cases. Cached and not connected: the cache is shown, and it also becomes
     * cameraData.cameraListJson when that has no "data". Connected: a fresh list is requested and
     * the response arrives through handleResponse. Neither: only stored HD cameras are shown.
     */
    protected void loadCameraList() {
        JSONObject cachedCameraList = getCachedCameraList();
        if (cachedCameraList != null && !checkConnectionStatus()) {
            // isNull is true when "data" is absent or JSON null. Existing data in cameraData is
            // kept, and the cache is then only shown in the list.
            if (cameraData.cameraListJson.isNull("data")) {
                cameraData.cameraListJson = cachedCameraList;
            }
        } else {
            if (checkConnectionStatus()) {
                appController.resetSetupIfNeeded();
                // The request depends on hub support. A hub that supports HD cameras gets the full
                // camera-list request; otherwise only the DECT camera info is fetched.
                if (appSettings.isHubHdcamSupported()) {
                    CameraLogger.info("Connecting Hub is supported HDCamera.");
                    appController.selectTab(UiEvent.GET_ALL_CAMERA_LIST);
                } else {
                    CameraLogger.info("Connecting Hub is unsupported HDCamera.");
                    appController.selectTab(UiEvent.GET_DECT_CAMERA_INFO);
                }
                return;
            }
            cachedCameraList = null;
        }
        refreshCameraList(cachedCameraList);
    }

    /**
     * Runs a tap that onItemClick deferred. It is called after a login response (request 1) and
     * from onResume. Type 3 re-reads the item at the saved position and skips it when its status
     * is -1. Both pending fields are reset afterwards, so the action runs once.
     */
    public void requestGpsUpdates() {
        switch (pendingRequestType) {
            case 2:
                appController.selectTab(UiEvent.START_CAMERA_LIST);
                break;
            case 3:
                CameraListAdapter.CameraItem selectedItem = (CameraListAdapter.CameraItem) cameraAdapter.getItem(pendingItemIndex);
                if (selectedItem.getDeviceStatus() != -1) {
                    onStatusChanged2(selectedItem.getListSoftkey());
                }
                break;
            default:
                CameraLogger.debug("eventReqVianaConnectCallback illegal type = " + pendingRequestType);
                break;
        }
        pendingRequestType = 0;
        pendingItemIndex = 0;
    }

    protected void cancelPendingConnect() {
        cancelConnectTimeout();
    }

    /**
     * Does nothing unless a timer is owned. While still waiting with dialog 1035 shown, it keeps
     * the wait. If 1035 is shown but the wait has ended, the session is updated before the timer
     * is cancelled.
     */
    protected void cancelConnectTimeout() {
        if (!keepDialogOnPause) {
            return;
        }
        if (appSettings.isHdcamConnectWaiting() && dialogFragment != null && dialogFragment.getDialogId() == 1035) {
            return;
        }
        if (dialogFragment != null && dialogFragment.getDialogId() == 1035) {
            updateSession();
        }
        keepDialogOnPause = false;
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
    }

    @Override
    public void showCount(int errFactor) {
        CameraLogger.debug(" errFactor=" + errFactor);
        // errFactor 4 stops communication and returns to the top screen. Every other value is
        // handled by the superclass.
        if (4 == errFactor) {
            appController.stopCommunication();
            appController.returnToTopScreen();
        } else {
            super.showCount(errFactor);
        }
    }

    @Override
    public void onCaptureFinished() {
        // A pending detach request is handled here right away through stopBlinkTimer, which clears
        // the request flag.
        cancelPendingConnect();
        if (appSettings.isHdcamDetachRequested()) {
            stopBlinkTimer();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closing dialog 1059 always leads to dialog 1032, so both results are shown in that
        // order.
        if (dialogFragment != null && dialogFragment.getDialogId() == 1059) {
            showDialogId(1032);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CameraLogger.debug("onCreate");
        super.onCreate(savedInstanceState);
        setHdCameraTitle();
        setContentView(R.layout.camera_select);
        // The adapter starts empty; refreshCameraList fills it later.
        List<CameraListAdapter.CameraItem> list = new ArrayList<>();
        cameraAdapter = new CameraListAdapter(this, list);
        listView = (ListView) findViewById(R.id.lv_list_camera);
        listView.setOnItemClickListener(this);
        listView.setAdapter(cameraAdapter);
        listView.setDividerHeight(0);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        // The list is loaded here only when the network is not connected. Otherwise onResume loads
        // it.
        if (!networkManager.isConnected()) {
            loadCameraList();
        }
        // The stored camera-list cache has its "request" tag removed (org.json's put with a null
        // value removes the key). It is then stored as "cameraList", or null if there is no cache.
        // This happens after loadCameraList above, so that call sees the earlier "cameraList"
        // value.
        JSONObject cachedCameraList = appSettings.getCameraListCache();
        if (cachedCameraList != null) {
            try {
                cachedCameraList.put("request", null);
            } catch (JSONException e) {
                e.printStackTrace();
                appController.showCommonErrorDialog(1, "cash set error.");
            }
        }
        appSettings.putValue("cameraList", cachedCameraList);
        if (canExpandSystem()) {
            invalidateOptionsMenu();
        }
        appController.setAwaitingResult(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        CameraLogger.debug("onItemClick");
        // Taps are ignored while allowQuickAction is false.
        if (!allowQuickAction()) {
            return;
        }
        CameraLogger.info("Item click position=" + position);
        CameraListAdapter.CameraItem item = (CameraListAdapter.CameraItem) cameraAdapter.getItem(position);
        switch (item.getType()) {
            case 2:
                // On the home network the camera list needs an active connection. Away from home
                // and not in connect mode 3, an available network defers the action and breaks out
                // to requestVianaConnect. No network shows the aborted dialog instead.
                if (networkManager.isHomeNetwork()) {
                    if (!checkConnectionStatus()) {
                        return;
                    }
                } else if (appSettings.getConnectMode() != 3) {
                    if (networkManager.isNetworkAvailable()) {
                        pendingRequestType = 2;
                        break;
                    } else {
                        if (errorDialog != null && errorDialog.isShowing()) {
                            errorDialog.dismiss();
                        }
                        errorDialog = new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.error))
                                .setMessage(getString(R.string.connection_aborted))
                                .setPositiveButton(getString(R.string.ok), null)
                                .create();
                        errorDialog.show();
                        return;
                    }
                }
                appController.selectTab(UiEvent.START_CAMERA_LIST);
                return;
            case 3:
                // Same rules as type 2, and an item with status -1 is also refused. When deferred,
                // the position is saved for requestGpsUpdates.
                if (networkManager.isHomeNetwork()) {
                    if (!checkConnectionStatus() || item.getDeviceStatus() == -1) {
                        return;
                    }
                } else if (appSettings.getConnectMode() != 3) {
                    if (networkManager.isNetworkAvailable()) {
                        pendingRequestType = 3;
                        pendingItemIndex = position;
                        break;
                    } else {
                        if (errorDialog != null && errorDialog.isShowing()) {
                            errorDialog.dismiss();
                        }
                        errorDialog = new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.error))
                                .setMessage(getString(R.string.connection_aborted))
                                .setPositiveButton(getString(R.string.ok), null)
                                .create();
                        errorDialog.show();
                        return;
                    }
                } else if (item.getDeviceStatus() == -1) {
                    return;
                }
                onStatusChanged2(item.getListSoftkey());
                return;
            case 5:
                // Any HD camera tap needs an available network. Without one, the aborted dialog is
                // shown and nothing is reset.
                if (!networkManager.isNetworkAvailable()) {
                    if (errorDialog == null || !errorDialog.isShowing()) {
                    } else {
                        errorDialog.dismiss();
                    }
                    errorDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.error))
                            .setMessage(getString(R.string.connection_aborted))
                            .setPositiveButton(getString(R.string.ok), null)
                            .create();
                    errorDialog.show();
                    return;
                }
                // Each new HD camera attempt clears the exchange flag and the stored HD camera
                // state. It copies the cached camera list into the camera-list cache, which
                // onCreate restores later.
                vianaInfoExchanged = false;
                appSettings.resetHdcamState();
                appSettings.clearCurrentConnectHdcam();
                JSONObject cachedCameraList = getCachedCameraList();
                if (cachedCameraList != null) {
                    appSettings.setCameraListCache(cachedCameraList);
                }
                appSettings.putValue("getNumber", item.getNumber());
                int connectingNumber;
                // A camera already in the database connects by its own number; the log line only
                // records whether its record is missing, unbound or bound. A new camera needs room
                // under the 96 limit and the home network, and then an interim record is inserted.
                // -1 from that insert aborts the tap.
                if (item.isDbRegistered()) {
                    ExtDeviceInfoEntry entry = appSettings.getHdcamEntry(item.getNumber());
                    String str = "onItemClick ";
                    if (entry == null) {
                        str = str + "Null";
                    } else if (entry.baseNumber == -1) {
                        str = str + "Normal";
                    } else {
                        str = str + "Registration";
                    }
                    CameraLogger.info(str);
                    connectingNumber = item.getNumber();
                } else {
                    if (isHdcamLimitReached()) {
                        showMaxRegisteredDialog();
                        return;
                    } else {
                        if (!networkManager.isHomeNetwork()) {
                            showConnectHomeWifiDialog();
                            return;

                        } else {
                            connectingNumber = appSettings.registerInterimHdcam(item.getMacAddress(),
                                    item.getIpAddress(), item.getBaseDeviceNumber());
                            if (connectingNumber == -1) {
                                CameraLogger.error("DB Insert faild.");
                                return;
                            } else {
                                CameraLogger.info("onItemClick Interim registration");
                            }
                        }
                    }
                }
                startHdcamConnection(connectingNumber);
                return;
            // Other item types, such as the type-1 header, do nothing.
            default:
                return;
        }
        // Reached only through the break from the deferred type-2 or type-3 cases. The pending
        // action runs later in requestGpsUpdates.
        requestVianaConnect(-9);
    }

    /** Connects Viana; the state is kept as the HTTP error state for the login result. */
    private void requestVianaConnect(int state) {
        connectAndClick(state);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Any key on dialog 1059 moves on to dialog 1032, in the same way as onClick, before the
        // superclass handles the key.
        if (dialogFragment != null && dialogFragment.getDialogId() == 1059) {
            showDialogId(1032);
        }
        return super.onKey(dialog, keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns false without handling while quick actions are blocked. Otherwise keyCode 4
        // (KEYCODE_BACK) always goes to the top screen, and in connect mode 1 it first turns off
        // remote mode and sets the back-to-top flag.
        if (!allowQuickAction()) {
            return false;
        } else if (keyCode != 4) {
            return super.onKeyUp(keyCode, event);
        } else {
            if (appSettings.getConnectMode() == 1) {
                appSettings.setRemoteMode(false);
                appSettings.setBackToTop(true);
            }
            appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CameraLogger.debug("onOptionsItemSelected");
        // Cases that return true skip the superclass. Cases that break still pass the item to
        // super.onOptionsItemSelected after acting.
        switch (item.getItemId()) {
            case R.id.action_add_hd_camera:
                // Setup mode 1 is stored before the initial HD camera flow opens.
                appSettings.setHdcamSetupMode(1);
                appController.selectTab(UiEvent.INITIAL_HDCAM);
                break;
            case R.id.action_add_hub:
                appController.selectTab(UiEvent.INITIAL_HUB);
                break;
            case R.id.action_deregistration_from_hd_camera:
                appController.saveLastViewKey();
                appController.selectTab(UiEvent.HDCAM_DEREGISTRATION);
                return true;
            case R.id.action_expand_your_system:
                appController.setView(ScreenId.HDCAM_EXPAND_YOUR_SYSTEM);
                break;
            case R.id.action_exit:
                CameraLogger.debug("Exit menu key processing execution start.");
                appController.setViewKey(ScreenId.BACK_HMDECT);
                appController.selectTab(UiEvent.EXIT_HMDECT_FOR_HDCAM);
                break;
            case R.id.action_mobile_volume:
                showVolumeSettings();
                return true;
            case R.id.users_guide:
                String url = getString(R.string.hdcam_website_url);
                // Opens the guide URL with the standard VIEW intent action in whatever app handles
                // it.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                startActivity(intent);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        CameraLogger.debug("onPrepareOptionsMenu");
        // This method only makes items visible and never hides them, except the expand entry,
        // which is set both ways. Adding a hub appears only when no base exists, and the guide,
        // support and exit entries only when there is no base info.
        boolean needAction = hasBaseInfo();
        if (modelInterface.getBaseInfoCount(true) == 0) {
            menu.findItem(R.id.action_add_hub).setVisible(true);
        }
        menu.findItem(R.id.action_add_hd_camera).setVisible(true);
        // As a side effect, hdCameraEntries is reloaded here, so later uses of that list see this
        // query's result.
        hdCameraEntries = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoListByDeviceKind(getContentResolver(), 1, false);
        if (hdCameraEntries != null && hdCameraEntries.size() > 0) {
            menu.findItem(R.id.action_deregistration_from_hd_camera).setVisible(true);
        }
        menu.findItem(R.id.action_mobile_volume).setVisible(true);
        if (!needAction) {
            menu.findItem(R.id.users_guide).setVisible(true);
            menu.findItem(R.id.customer_support).setVisible(true);
            menu.findItem(R.id.action_exit).setVisible(true);
        }
        menu.findItem(R.id.action_expand_your_system).setVisible(canExpandSystem());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        CameraLogger.debug("onResume");
        super.onResume();
        // When a result was awaited, the flag is cleared and the whole refresh below is skipped
        // for this resume.
        if (appController.isAwaitingResult()) {
            appController.setAwaitingResult(false);
        } else {
            // The overlay badge shows only when the system can be expanded and unread expand info
            // exists; every other case sets icon 0.
            if (!canExpandSystem()) {
                setOptionsOverlayIcon(0);
            } else if (appSettings.hasExpandSystemInfo()) {
                setOptionsOverlayIcon(R.drawable.new_info);
            } else {
                setOptionsOverlayIcon(0);
            }
            if (loginSucceeded) {
                CameraLogger.debug("Skip CameraSelectActivity.");
                loginSucceeded = false;
                return;
            }
            // Unless the HD camera session is kept, the current HD camera is cleared. The list is
            // loaded before that, and the HD camera state is reset after it.
            loadCameraList();
            if (!networkManager.isHdcamSessionKept()) {
                appSettings.clearCurrentConnectHdcam();
            }
            appSettings.resetHdcamState();
            if (isFinishing()) {
                return;
            }
            checkInitialSettings();
            startConnectTimeout();
            if (hasBaseInfo()) {
                connectHub();
            }
            // With a base registered, the route is set to 1 on the home network and to 2
            // otherwise, and it is written only when it differs. With no base the route is left
            // unchanged.
            int i = modelInterface.getBaseInfoCount(true) <= 0 ? -1 : 1;
            if (i != -1) {
                if (networkManager.isHomeNetwork()) {
                    i = 1;
                } else {
                    i = 2;
                }
                if (networkManager.getConnectRoute() != i) {
                    networkManager.setConnectRoute(i);
                }
            }
            // A deferred tap runs instead of a second list load.
            if (pendingRequestType == 0) {
                loadCameraList();
            } else {
                requestGpsUpdates();
            }
            // A notify received while away, or one that stopBlinkTimer deferred while paused, is
            // handled here. The received flag is cleared afterwards either way.
            if (appSettings.isHdcamNotifyReceived()) {
                stopBlinkTimer();
            }
            appSettings.setHdcamNotifyReceived(false);
            if (pendingHdcamNotify) {
                stopBlinkTimer();
            }
        }
    }

    @Override
    protected void onStart() {
        // Each time the screen starts, the camera and system settings singletons are reset and
        // backup scenarios are cleared.
        super.onStart();
        CameraSettings2.getInstance().reset();
        SystemSettings.getInstance().reset();
        ScenarioManager.getInstance().clearBackupScenarios();
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.debug("[onUserLeaveHint");
        // Cancels the wait timer when the user leaves the app but leaves keepDialogOnPause as it
        // is. startConnectTimeout therefore does not schedule a new timer until
        // cancelConnectTimeout clears that flag.
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
        super.onUserLeaveHint();
    }

    @Override
    public void stopBlinkTimer() {
        // While paused, the notify is only marked for onResume. Otherwise a pending detach request
        // is consumed first and counts as a reason to connect.
        if (isPaused()) {
            CameraLogger.info("checkHdcamNotify isPaused:true");
            pendingHdcamNotify = true;
            return;
        }
        pendingHdcamNotify = false;
        boolean isDetach = false;
        if (appSettings.isHdcamDetachRequested()) {
            appSettings.setHdcamDetachRequested(false);
            isDetach = true;
        }

        NotificationSettings notifyState = appSettings.getNotifyState();
        CameraLogger.debug("checkHdcamNotify notifyState:" + notifyState.getPriority());

        // Only these notify states lead to connecting to the notified HD camera
        if (!isDetach) {
            // For example, priority 7 or 10008 leads to a connect to the notified device number,
            // while 10012, which is not listed, does nothing without a detach request.
            switch (notifyState.getPriority()) {
                case -7:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 10001:
                case 10002:
                case 10003:
                case 10004:
                case 10005:
                case 10006:
                case 10010:
                case 10011:
                case 10008:
                    isDetach = true;
                    break;
            }
        }

        // 10013 is not in the list above, so this exclusion matters only when a detach request set
        // isDetach. In that case priority 10013 still does not connect.
        if (isDetach && notifyState.getPriority() != 10013) {
            startHdcamConnection(notifyState.getDeviceNumber());
        }

    }

    /**
     * True when at least one base record is counted with the argument true. It is used to gate hub
     * connection, menu entries and the top-screen return.
     */
    protected boolean hasBaseInfo() {
        return modelInterface.getBaseInfoCount(true) > 0;
    }

    /**
     * With a registered hub, its connection is opened when it is not already up, so the hub's
     * cameras can be listed.
     */
    private void connectHub() {
        networkManager.connectWebSocketIfNeeded();
    }
}
