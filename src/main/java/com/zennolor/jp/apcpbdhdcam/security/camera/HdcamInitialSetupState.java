/*
 * Runs the HD camera's first-time setup over two transports, and keeps each transport's progress
 * in fields of this one object. The SoftAP path scans for exactly one matching access point
 * (scanState), connects with fixed credentials and then steps through the AP-information exchange
 * (apState). That exchange sends HTTP requests whose answers return through onWebApiCallback. It
 * ends by reconnecting to the network stored in the camera settings. The Bluetooth path scans,
 * connects, reads MTU and GATT info, then sends GATT requests 40001 to 40004 in order, and
 * currentRequestTag tells each callback which step answered. Timers started here fire back into
 * the on...Timeout methods, which retry a bounded number of times or pass an error result to the
 * view.
 */
package com.zennolor.jp.apcpbdhdcam.security.camera;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.call.control.ControlManager;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.ApiClient;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.RegionResolver;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HdcamInitialSetupState — HD camera initial setup state handler.
 *
 * <p>Handles the camera setup flow: SoftAP connection, AP information notification
 * via HTTP API, camera registration, and the Bluetooth GATT initial setup. Also responds
 * to scan results, WiFi connection callbacks, HTTP response routing, and common UI events.
 */
public class HdcamInitialSetupState extends BaseApiHandler {

    /**
     * Step of the SoftAP scan read by handleScanResult. 1 is the first scan, 2 means one match was
     * seen, 3 means the match was seen again while the rescan timer still runs, and 4 means a
     * connect was issued. showErrorDialog resets it to 0, which handleScanResult treats like 1.
     */
    private int scanState = 0;
    /**
     * Step of notifyApInfoState. 0 is idle and 9 means waiting for the camera restart.
     * showErrorDialog sets 10. onWifiConnectResult reads it to choose which network to retry (5
     * and 8), and onNotifyApInfoTimeout reads it to choose between finishing and failing.
     */
    private int apState = 0;
    /**
     * The one SSID matched by the last scan. connectToParentAp connects to it and copies it into
     * the camera settings.
     */
    private String targetSsid = null;
    /**
     * Set when a matched AP disappears in scan states 2 or 3. While it is set, a single match in
     * state 0 or 1 connects at once instead of confirming with further scans. onUiConnectSoftAp
     * clears it.
     */
    private boolean rescanPending = false;
    /**
     * Failed WiFi connects in a row. The failure path retries while the incremented count is at
     * most 2, so the third failure shows the error dialog. Every successful connect and
     * onUiConnectSoftAp reset it.
     */
    private int connectRetryCount = 0;
    /**
     * Extra BLE scan timeouts already allowed. onBtScanTimeout restarts the timer while this is
     * below 2, and onBtScanCallback and onStartScanBtInitial reset it.
     */
    private int btScanRetryCount = 0;
    /**
     * Shared retry counter. It counts 40004 "not finished" retries (limit 18) and also the single
     * timeout retry for 40001 and 40002. It is reset whenever a step succeeds and when the GATT
     * sequence starts.
     */
    private int retry40004Count = 0;
    /**
     * Tags that the callbacks compare with equals to learn which GATT step is outstanding.
     * currentRequestTag always holds one of these four objects.
     */
    private String requestTag40001 = "BT_INITIAL_RQ_40001";
    private String requestTag40002 = "BT_INITIAL_RQ_40002";
    private String requestTag40003 = "BT_INITIAL_RQ_40003";
    private String requestTag40004 = "BT_INITIAL_RQ_40004";
    /**
     * The tag of the last GATT request sent or scheduled. onGattRequestCallback,
     * handleInitialSetupError and onRequestGattServerTimeout branch on it.
     */
    private String currentRequestTag = this.requestTag40001;
    /**
     * Each of these three timeout counters goes 0 to 1 to 0, which gives one retry before TIME_OUT
     * is reported.
     */
    private int btConnectTimeoutCount = 0;
    private int btMtuTimeoutCount = 0;
    private int btGattInfoTimeoutCount = 0;
    /**
     * Holds the helpers (error dialog, scan start, parent connect, timer teardown). Being an inner
     * class, they read and write this object's fields directly.
     */
    private HdcamInitialSetupState.StateActions stateActions = new HdcamInitialSetupState.StateActions();
    /**
     * These ids are pasted as bare text after "request": in the JSON, so they must stay numeric
     * strings.
     */
    private static String requestId40001 = "40001";
    private static String requestId40002 = "40002";
    private static String requestId40003 = "40003";
    private static String requestId40004 = "40004";
    /**
     * The cached 40001 payload. The first send fetches it and a timeout retry resends the same
     * text. onRequestGattServer clears it so each new sequence fetches fresh data.
     */
    private String requestSsid = null;
    /**
     * The cached 40002 key parameter. It is fetched once per sequence, reused on retry, and
     * cleared by onRequestGattServer.
     */
    String publicKey = null;
    /**
     * Set true by sendRequest40001. It is cleared when 40004 succeeds or a timeout result is
     * reported. While it is false, onInitialSetupBtTimeout and onRequestGattServerTimeout return
     * without acting.
     */
    private boolean gattRequestActive = false;

    public HdcamInitialSetupState() {
    }

    /**
     * Counts how many entries in {@code networkList} have an SSID that exactly matches
     * {@code ssid}. Returns 0 if {@code ssid} is null.
     */
    private int countMatchingSsid(List<WifiConfiguration> networkList, String ssid) {
        // A null candidate counts as no match, so filterFoundDevices never adds a null entry.
        if (ssid == null) {
            return 0;
        } else {
            int count = 0;
            for (WifiConfiguration config : networkList) {
                // The comparison is exact and case-sensitive, with no trimming of quotes. Each
                // entry's SSID must be non-null, because equals is called on it.
                if (config.SSID.equals(ssid)) {
                    ++count;
                }
            }
            CameraLogger.logTrace("[findDevice] " + ssid + " is " + count);
            return count;
        }
    }

    /**
     * Builds a JSON request string with the given request ID and optional data block.
     * Format: {@code {"request":<id>}} or {@code {"request":<id>,"data":{<data>}}}
     */
    private String buildRequestJson(String requestId, String data) {
        // Example: ("40004", null) gives {"request":40004}, and ("40003", "\"a\":1") gives
        // {"request":40003,"data":{"a":1}}. The data is pasted unescaped, so callers must pass
        // valid JSON members.
        String json = "{\"request\":" + requestId;
        if (data != null && !data.isEmpty()) {
            json = json + ",\"data\":{" + data + "}";
        }
        return json + "}";
    }

    /**
     * Filters a list of scan results to only include SSIDs found in the given list.
     * Returns a list with one entry per matching WifiConfiguration.
     */
    private List<String> filterFoundDevices(List<WifiConfiguration> networkList, List<String> ssidList) {
        // Example: ssidList [A, B] against networks A, A, C gives [A, A]. Duplicates are kept on
        // purpose, so a size above 1 tells handleScanResult that more than one matching AP is
        // visible.
        ArrayList<String> result = new ArrayList<>();
        for (String ssid : ssidList) {
            int count = this.countMatchingSsid(networkList, ssid);
            for (int i = 0; i < count; ++i) {
                result.add(ssid);
            }
        }
        return result;
    }

    /**
     * Waits on this object's monitor for the specified number of milliseconds.
     * Catches and ignores InterruptedException.
     */
    private synchronized void waitMillis(long millis) {
        try {
            // Object.wait releases this monitor until it returns, so other synchronized calls on
            // this object can run during the pause. The pause can end early on notify or
            // interrupt.
            this.wait(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Runs the step of the AP information state machine selected by {@code apState}.
     *
     * <p>State machine steps (apState values):
     * <ul>
     *   <li>1 — Make sure the parent SoftAP is connected, then request an AP scan (10001) and go to 2.</li>
     *   <li>2 — Handle the scan response: no AP found goes back to 1, otherwise to 5.</li>
     *   <li>5 — Send the AP settings update (10004) and go to 6.</li>
     *   <li>6 — Settings updated; go to 7.</li>
     *   <li>7 — Reconnect to the original access point (on Android 10+ only disable WiFi) and go to 8.</li>
     *   <li>8 — Once reconnected, go to 9 and wait 50 seconds for the camera restart before finishing.</li>
     *   <li>10 — Error state.</li>
     * </ul>
     *
     * @param arg the JSON response handled in step 2, otherwise null
     */
    private synchronized void notifyApInfoState(Object arg) {
        // Each step first waits for network connectivity. If it fails, nothing advances and
        // apState is unchanged, so a later WiFi callback must call this method again.
        if (this.networkController.waitNetworkConnected()) {
            CameraLogger.logTrace("Network connected");
            // getGateway's value is the connection identity passed to every isConnectedTo check in
            // the steps below.
            String gateway = this.networkController.getGateway();
            CameraLogger.logVerbose("NotifyAPInfoState：" + this.apState + "/現在接続中のSSID:" + gateway);
            String parentSsid = this.cameraSettings.getParentSsid();
            // Without a parent SSID no step can check the connection. Error 3 also sets apState to
            // 10, which stops the machine.
            if (parentSsid == null) {
                CameraLogger.logInfo("親機SSID不明の為エラー");
                this.stateActions.showErrorDialog(3, ScreenId.HDCAM18_SEARCH_FIRST);
            } else {
                switch (this.apState) {
                    case 0:
                        CameraLogger.logTrace("親機へAP情報通知処理 未処理");
                        break;
                    case 1:
                        // The overall deadline starts only on the first entry into step 1.
                        // Reconnect retries that re-enter step 1 keep the original deadline, and
                        // onNotifyApInfoTimeout handles its expiry.
                        if (!this.callManager.isTimerStart(TIMER_TYPE.NOTIFY_AP_INFO_TIMER)) {
                            CameraLogger.logTrace("[startTimer] NOTIFY_AP_INFO_TIMER");
                            this.callManager.startTimer(TIMER_TYPE.NOTIFY_AP_INFO_TIMER);
                            this.viewManager.toggleProgress(true);
                        }
                        // When not on the parent SoftAP, it reconnects with the fixed SoftAP
                        // credentials and stays in step 1. The connect result then comes through
                        // onWifiConnectResult (WIFI_CHECK screen), which calls this method again.
                        if (!this.networkController.isConnectedTo(parentSsid, gateway)) {
                            CameraLogger.logTrace("別のAPへ接続の為リトライ");
                            this.networkController.resetConnection();
                            this.networkController.setWifiChannel(4);
                            this.networkController.connectToAccessPoint(
                                    parentSsid,
                                    this.defaultPassword(),
                                    this.getPasswordLength(),
                                    null, null, null, null);
                            // State unchanged
                        } else {
                            CameraLogger.logTrace("親機にスキャン要求");
                            // apState becomes 2 before the send, so the 10001 response that
                            // onWebApiCallback routes back here with its JSON is handled by step
                            // 2.
                            this.apState = 2;
                            this.networkController.stopWifiMonitor();
                            this.networkController.setWifiChannel(0);
                            try {
                                JSONObject infoRequest = this.requestBuilder.buildEmptyRequest();
                                // Secure mode picks between the secured and the plain send, and
                                // step 5 repeats the same choice for 10004.
                                if (ApiClient.getInstance().isSecureMode()) {
                                    ApiClient.getInstance().sendSecureRequest(10001, infoRequest, false);
                                } else {
                                    ApiClient.getInstance().sendRequest(10001, infoRequest);
                                }
                            } catch (ApiClient.ApiException ex) {
                                // A send failure turns WiFi off and reports the communication
                                // error, and apState stays 2.
                                this.networkController.disableWifi();
                                this.viewManager.reportInitialCommError();
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                this.networkController.disableWifi();
                                this.viewManager.reportInitialCommError();
                            }
                        }
                        break;
                    case 2:
                        if (!this.networkController.isConnectedTo(parentSsid, gateway)) {
                            CameraLogger.logTrace("別のAPへ接続してしまっているのでエラーを表示");
                            this.stateActions.showErrorDialog(2, ScreenId.HDCAMERAS_SOFTAP_PASSWORD);
                            break;
                        } else if (arg != null && (arg instanceof JSONObject)) {
                            int apCount = 0;
                            JSONObject jsonObj = (JSONObject) arg;
                            try {
                                // A missing "data" object throws and ends in error 2. A missing
                                // "numOfAP" reads as 0 and loops back to step 1.
                                apCount = jsonObj.getJSONObject("data").optInt("numOfAP", 0);
                            } catch (JSONException ex) {
                                CameraLogger.logTrace("JSONデータ異常");
                                this.stateActions.showErrorDialog(2, ScreenId.HDCAMERAS_SOFTAP_PASSWORD);
                                break;
                            }
                            // Example: numOfAP 0 sets apState 1 and re-enters at once, which asks
                            // for a new scan. numOfAP 3 goes on to step 5. The recursive call is
                            // allowed because Java monitors are reentrant.
                            if (apCount == 0) {
                                CameraLogger.logTrace("APスキャン要求レスポンス AP数0件");
                                this.apState = 1;
                                this.notifyApInfoState(null);
                            } else {
                                CameraLogger.logTrace("デバイスのAP設定を更新");
                                this.apState = 5;
                                this.notifyApInfoState(null);
                            }
                        } else {
                            CameraLogger.logTrace("JSONデータ異常");
                            this.stateActions.showErrorDialog(2, ScreenId.HDCAMERAS_SOFTAP_PASSWORD);
                            break;
                        }
                        break;
                    case 5:
                        if (!this.networkController.isConnectedTo(parentSsid, gateway)) {
                            CameraLogger.logTrace("別のAPへ接続の為リトライ");
                            // When the link is not on the parent, step 5 reconnects and waits
                            // without sending. Unlike step 1, it does not reset the connection or
                            // set the channel first.
                            this.networkController.connectToAccessPoint(
                                    parentSsid,
                                    this.defaultPassword(),
                                    this.getPasswordLength(),
                                    null, null, null, null);
                            // State unchanged
                        } else {
                            CameraLogger.logTrace("親機AP設定更新");
                            try {
                                // If building the JSON throws, apState stays 5. If the send
                                // throws, apState is already 6, and only a 10004 response leads
                                // back into step 6.
                                JSONObject jsonObj = this.requestBuilder.buildApModeSettingsJson();
                                this.apState = 6;
                                if (ApiClient.getInstance().isSecureMode()) {
                                    ApiClient.getInstance().sendSecureRequest(10004, jsonObj, false);
                                } else {
                                    ApiClient.getInstance().sendRequest(10004, jsonObj);
                                }
                            } catch (JSONException ex) {
                                this.networkController.disableWifi();
                                this.viewManager.reportInitialCommError();
                            } catch (ApiClient.ApiException ex) {
                                this.networkController.disableWifi();
                                this.viewManager.reportInitialCommError();
                            }
                        }
                        break;
                    case 6:
                        if (!this.networkController.isConnectedTo(parentSsid, gateway)) {
                            CameraLogger.logTrace("別のAPへ接続してしまっているのでエラーを表示");
                            this.stateActions.showErrorDialog(2, ScreenId.HDCAMERAS_SOFTAP_PASSWORD);
                            break;
                        } else {
                            // Step 6 is reached with the 10004 response JSON but does not read it.
                            // A success result was already checked in onWebApiCallback, so it just
                            // chains into step 7.
                            CameraLogger.logTrace("親機AP設定更新成功 ->AccessPoint情報設定完了を通知");
                            this.apState = 7;
                            this.notifyApInfoState(null);
                        }
                        break;
                    case 7:
                        if (!this.networkController.isConnectedTo(parentSsid, gateway)) {
                            CameraLogger.logTrace("別のAPへ接続してしまっているのでエラーを表示");
                            this.stateActions.showErrorDialog(2, ScreenId.HDCAMERAS_SOFTAP_PASSWORD);
                            break;
                        } else {
                            CameraLogger.logTrace("AccessPoint情報設定完了 -> 元APへ元の状態で接続");
                            // apState moves to 8 before any connect call, so the next
                            // connect-result callback lands in step 8.
                            this.apState = 8;
                            this.networkController.resetConnection();
                            this.networkController.setWifiChannel(4);
                            // On API 29 and later, WiFi is only turned off and no connect is
                            // issued. Step 8 then waits for the system to rejoin the network by
                            // itself.
                            if (Build.VERSION.SDK_INT >= 29) {
                                this.networkController.disableWifi();
                            } else {
                                // Below API 29 it connects to the network stored in the camera
                                // settings, with its security type and optional static addressing.
                                this.networkController.connectToAccessPoint(
                                        this.cameraSettings.getCameraSsid(),
                                        this.cameraSettings.getCameraPassword(),
                                        this.cameraSettings.getCameraSecurityType(),
                                        this.cameraSettings.getCameraIpAddress(),
                                        this.cameraSettings.getCameraGateway(),
                                        this.cameraSettings.getCameraSubnetMask(),
                                        this.cameraSettings.getCameraDnsServer());
                            }
                        }
                        break;
                    case 8:
                        // Step 8 checks the camera-settings SSID rather than the parent SSID,
                        // because the phone is expected to have left the SoftAP.
                        if (!this.networkController.isConnectedTo(this.cameraSettings.getCameraSsid(), gateway)) {
                            CameraLogger.logTrace("別のAPへ接続の為リトライ");
                            if (Build.VERSION.SDK_INT >= 29) {
                                // On API 29 and later, step 8 never retries itself. It only leaves
                                // the switch and waits for the next callback.
                                break;
                            }
                            if (!this.cameraSettings.isStaticIpConfigured()) {
                                CameraLogger.logTrace("Static指定なので3secWaitする");
                                // A 3-second pause before retrying when isStaticIpConfigured
                                // returns false. The lock is released during the pause because the
                                // wait happens on this monitor.
                                this.waitMillis(3000L);
                            }
                            this.networkController.connectToAccessPoint(
                                    this.cameraSettings.getCameraSsid(),
                                    this.cameraSettings.getCameraPassword(),
                                    this.cameraSettings.getCameraSecurityType(),
                                    this.cameraSettings.getCameraIpAddress(),
                                    this.cameraSettings.getCameraGateway(),
                                    this.cameraSettings.getCameraSubnetMask(),
                                    this.cameraSettings.getCameraDnsServer());
                        } else {
                            CameraLogger.logTrace("元AP接続成功  -> SIP処理へ");
                            this.networkController.stopWifiMonitor();
                            this.networkController.setWifiChannel(0);
                            this.networkController.resetWifiManager();
                            this.apState = 9;
                            // Clears the forced-HTTP mode that onWebApiCallback may have set for
                            // the HTTPS fallback.
                            ApiClient.getInstance().setForceHttp(false);
                            // Flag the camera restart for 50 seconds, then clear it and finish the setup.
                            this.cameraSettings.setFlag("wait_camera_restart", Boolean.TRUE);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        CameraLogger.logTrace(50 + "秒待機");
                                        Thread.sleep(50000L);
                                        CameraLogger.logTrace("再開");
                                        HdcamInitialSetupState.this.cameraSettings.setFlag("wait_camera_restart", Boolean.FALSE);
                                        // Finishing happens only if apState is still 9 after the
                                        // sleep. An error (10) or onNotifyApInfoTimeout (which
                                        // finishes and sets 0) makes this thread skip, so
                                        // finishApSetup runs on one path only.
                                        if (HdcamInitialSetupState.this.apState == 9) {
                                            HdcamInitialSetupState.this.stateActions.stopAllSetupTimers();
                                            HdcamInitialSetupState.this.viewManager.toggleProgress(false);
                                            HdcamInitialSetupState.this.finishApSetup();
                                        }
                                    } catch (InterruptedException e) {
                                        // An interrupted wait is treated as a failure: it shows
                                        // error 3 and still clears the restart flag.
                                        HdcamInitialSetupState.this.stateActions.showErrorDialog(3, ScreenId.HDCAMERAS_SOFTAP_PASSWORD);
                                        HdcamInitialSetupState.this.cameraSettings.setFlag("wait_camera_restart", Boolean.FALSE);
                                    }
                                }
                            }).start();
                        }
                        break;
                    case 10:
                        // Any later call that reaches apState 10 (set by showErrorDialog) just
                        // shows the SoftAP password screen.
                        this.viewManager.setView(ScreenId.HDCAMERAS_SOFTAP_PASSWORD);
                        break;
                }
            }
        } else {
            CameraLogger.logTrace("executeApInfoStateMachine, network notconnected");
            // With no network, this call's return value is ignored and apState is unchanged.
            this.networkController.isWifiSecure();
        }
    }

    /**
     * Logs a camera request, optionally including a data block.
     */
    private void logRequest(String requestId, String data) {
        // Builds the same prefix as buildRequestJson and appends the closing brace in the log
        // line. Example: ("40001", "") logs {"request":40001}, so callers pass "" or a masked copy
        // to keep secrets out of the log.
        String json = "{\"request\":" + requestId;
        if (data != null && !data.isEmpty()) {
            json = json + ",\"data\":{" + data + "}";
        }
        CameraLogger.logTrace("Request:" + requestId + ",parameters:" + json + "}");
    }

    /**
     * Returns the default password string used in the SoftAP setup flow.
     */
    private String defaultPassword() {
        // The fixed SoftAP password that every connect to the parent AP uses, together with
        // getPasswordLength.
        return "12345678";
    }

    // -----------------------------------------------------------------------
    // Bluetooth / GATT helpers and error handling
    // -----------------------------------------------------------------------

    /**
     * Sends BT GATT request 40001 (initial setup step 1).
     */
    private void sendRequest40001() {
        CameraLogger.logTrace("Hdcam18 BT log start at sendRequest40001ToGATTServer() func");
        // The per-request timer starts before the send, so an unanswered request reaches the
        // timeout handler. Raising gattRequestActive turns on both BT timeout handlers.
        this.callManager.startTimer(TIMER_TYPE.HDCAM18_REQUEST_GATT_SERVER_TIMER);
        this.gattRequestActive = true;
        this.currentRequestTag = this.requestTag40001;
        String dataParam;
        // The first call fetches and caches the data. A timeout retry from
        // onRequestGattServerTimeout reuses the cache, so both sends carry identical text.
        if (this.requestSsid == null) {
            dataParam = this.networkController.getDataWithEncryptParam2();
            this.requestSsid = dataParam;
        } else {
            dataParam = this.requestSsid;
        }
        String request = this.buildRequestJson(requestId40001, dataParam);
        // Only an empty data part is logged, so the 40001 payload never reaches the log.
        this.logRequest(requestId40001, "");
        this.networkController.sendGattRequest(request, 40001);
    }

    /**
     * Sends BT GATT request 40002 (initial setup step 2, public key exchange).
     */
    private void sendRequest40002() {
        // Uses the same general request timer as 40001, and its timeout is retried once the same
        // way.
        this.callManager.startTimer(TIMER_TYPE.HDCAM18_REQUEST_GATT_SERVER_TIMER);
        this.currentRequestTag = this.requestTag40002;
        if (this.publicKey == null) {
            this.publicKey = this.networkController.getPublicKeyParam();
        }
        // Example: a key parameter of "1,2,3" gives data "publicKey":[1,2,3]. The value is pasted
        // between the brackets unchanged, so it must already be valid array contents.
        String publicKeyData = "\"publicKey\":[" + this.publicKey + "]";
        String request = this.buildRequestJson(requestId40002, publicKeyData);
        this.logRequest(requestId40002, "");
        this.networkController.sendGattRequest(request, 40002);
    }

    /**
     * Sends BT GATT request 40003 (WiFi setup, step 3).
     * The logged copy of the request leaves the password out.
     */
    private void sendRequest40003() {
        // 40003 uses its own timer type. onGattRequestCallback stops it together with the other
        // request timers.
        this.callManager.startTimer(TIMER_TYPE.HDCAM18_REQUEST_40003_GATT_SERVER_TIMER);
        this.currentRequestTag = this.requestTag40003;
        String ssid = this.cameraSettings.getCameraSsid();
        String password = this.cameraSettings.getCameraPassword();
        int ssidLength = 0;
        int passwordLength = 0;
        if (ssid != null && !ssid.isEmpty()) {
            // The SSID length is counted in UTF-8 bytes, while the password length below is
            // counted in Java chars. Example: "Café" counts 5 as an SSID but 4 as a password. A
            // null or empty value gives length 0 and an empty string.
            ssidLength = ssid.getBytes(StandardCharsets.UTF_8).length;
        } else {
            ssid = "";
        }
        if (password != null && !password.isEmpty()) {
            passwordLength = password.length();
        } else {
            password = "";
        }
        // Escape backslashes and double quotes in the SSID
        String escapedSsid = "";
        char[] chars = ssid.toCharArray();
        for (char c : chars) {
            // Puts a backslash before each backslash or double quote. Example: SSID a"b\c is sent
            // as a\"b\\c, while SSID_length still counts the unescaped bytes.
            if ("\\\"".contains(Character.toString(c))) {
                escapedSsid = escapedSsid + "\\";
            }
            escapedSsid = escapedSsid + c;
        }
        String bleData = "\"SSID_length\":" + ssidLength + ",\"SSID\":\"" + escapedSsid + "\",\"password_length\":" + passwordLength + ",\"password\":\"" + password + "\"";
        // The logged copy keeps the SSID but blanks both password fields, including the length.
        String logData = "\"SSID_length\":" + ssidLength + ",\"SSID\":\"" + escapedSsid + "\",\"password_length\":\"\",\"password\":\"\"";
        String request = this.buildRequestJson(requestId40003, bleData);
        this.logRequest(requestId40003, logData);
        this.networkController.sendGattRequest(request, 40003);
    }

    /**
     * Sends BT GATT request 40004 after a 6-second delay (initial setup step 4).
     */
    private void sendRequest40004Delayed() {
        // The tag switches to 40004 immediately, so a callback that arrives during the 6-second
        // gap is treated as the 40004 answer.
        this.currentRequestTag = this.requestTag40004;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 40004 timer starts only when the delayed runnable runs on the main thread,
                // which is 6 seconds after this call.
                HdcamInitialSetupState.this.callManager.startTimer(TIMER_TYPE.HDCAM18_REQUEST_40004_GATT_SERVER_TIMER);
                String request = HdcamInitialSetupState.this.buildRequestJson(requestId40004, null);
                HdcamInitialSetupState.this.logRequest(requestId40004, null);
                HdcamInitialSetupState.this.networkController.sendGattRequest(request, 40004);
            }
        }, 6000L);
    }

    /**
     * Re-sends BT GATT request 40004 after a 5-second delay (retry).
     */
    private void retrySendRequest40004() {
        CameraLogger.logTrace("retrySendRequest40004ToGATTServer on: " + this.retry40004Count);
        // The count rises before the post. onGattRequestCallback stops retrying once it reaches
        // 18, which allows 18 retries after the first 40004.
        ++this.retry40004Count;
        this.currentRequestTag = this.requestTag40004;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The retry starts the general request timer, not the 40004-specific timer that
                // the first send uses.
                HdcamInitialSetupState.this.callManager.startTimer(TIMER_TYPE.HDCAM18_REQUEST_GATT_SERVER_TIMER);
                String request = HdcamInitialSetupState.this.buildRequestJson(requestId40004, null);
                HdcamInitialSetupState.this.logRequest(requestId40004, null);
                HdcamInitialSetupState.this.networkController.sendGattRequest(request, 40004);
            }
        }, 5000L);
    }

    /**
     * Returns the value passed as the third connect argument when connecting to the SoftAP.
     */
    private int getPasswordLength() {
        // The value passed where camera-network connects pass the camera security type. Every
        // SoftAP connect here uses it.
        return 16;
    }

    /**
     * Finishes the AP setup: if the current SSID matches the registered camera SSID,
     * clears the setup data and hides the view; otherwise shows the restart-app prompt.
     */
    private void finishApSetup() {
        // Reached from the 50-second restart thread or from onNotifyApInfoTimeout, and in both
        // cases only when apState is 9.
        String connectedSsid = this.networkController.getGateway();
        String cameraSsid = this.cameraSettings.getCameraSsid();
        if (this.networkController.isConnectedTo(cameraSsid, connectedSsid)) {
            // On success the registered devices, the registered sensors and the setup data are
            // cleared before the view is hidden on the main thread.
            this.cameraSettings.setRegisteredDevices(null);
            this.cameraSettings.setRegisteredSensors(null);
            this.cameraSettings.clearSetupData();
            this.viewManager.hideOnMainThread();
        } else {
            this.viewManager.setView(ScreenId.HDCAMERAS_SOFTAP_SETUP_RESTART_APP);
        }
    }

    /**
     * Handles BT initial-setup errors: stops any active BT/GATT timers, maps the error code
     * to a SecurityResult and reports it via notifyInitialSetupBtCallback.
     *
     * @param errorCode the error code from the failed BT GATT transaction
     */
    private void handleInitialSetupError(int errorCode) {
        // If either the overall BT timer or the request timer runs, both are stopped. The 40004
        // timer is checked separately.
        if (this.callManager.isTimerStart(TIMER_TYPE.HDCAM18_INITIAL_SETUP_BT_TIMER)
                || this.callManager.isTimerStart(TIMER_TYPE.HDCAM18_REQUEST_GATT_SERVER_TIMER)) {
            this.callManager.stopTimer(TIMER_TYPE.HDCAM18_INITIAL_SETUP_BT_TIMER);
            this.callManager.stopTimer(TIMER_TYPE.HDCAM18_REQUEST_GATT_SERVER_TIMER);
        }
        if (this.callManager.isTimerStart(TIMER_TYPE.HDCAM18_REQUEST_40004_GATT_SERVER_TIMER)) {
            this.callManager.stopTimer(TIMER_TYPE.HDCAM18_REQUEST_40004_GATT_SERVER_TIMER);
        }
        SecurityResult result;
        // Codes 600, 601 and 602 map directly. Any other code, including the 2 passed when 40004
        // retries run out, is mapped by the outstanding tag: 40001/40002 give INITIAL_SETUP_NG,
        // 40004 gives NG_40004, and 40003 gives NG_OTHERS_ERROR.
        switch (errorCode) {
            case 600:
                result = new SecurityResult(SecurityResult.ResultCode.INITIAL_SETUP_NG_SSID_NOT_FOUND);
                break;
            case 601:
                result = new SecurityResult(SecurityResult.ResultCode.INITIAL_SETUP_NG_PASSWORD_WRONG);
                break;
            case 602:
                result = new SecurityResult(SecurityResult.ResultCode.INITIAL_SETUP_NG_OTHER_ERROR_40003);
                break;
            default:
                if (this.currentRequestTag.equals(this.requestTag40001)
                        || this.currentRequestTag.equals(this.requestTag40002)) {
                    result = new SecurityResult(SecurityResult.ResultCode.INITIAL_SETUP_NG);
                } else if (this.currentRequestTag.equals(this.requestTag40004)) {
                    CameraLogger.logTrace("Blutooth connect 40004 reponse NG others error");
                    result = new SecurityResult(SecurityResult.ResultCode.INITIAL_SETUP_NG_40004);
                } else {
                    result = new SecurityResult(SecurityResult.ResultCode.INITIAL_SETUP_NG_OTHERS_ERROR);
                }
                break;
        }
        this.viewManager.notifyInitialSetupBtCallback(result);
    }

    /**
     * Processes a scan result from the WiFi manager.
     *
     * @param scanResults list of WifiConfiguration entries from the scan
     * @return the resulting ScreenResult (always NOT_CHANGE)
     */
    private ScreenResult handleScanResult(List<WifiConfiguration> scanResults) {
        // Stop the timeout timer if running
        if (this.callManager.isTimerStart(TIMER_TYPE.SOFTAP_STARTSCAN_TIMEOUT_TIMER)) {
            // Stops the start-scan deadline because results arrived. The next startSoftApScan
            // starts it again.
            CameraLogger.logTrace("stopTimer SOFTAP_STARTSCAN_TIMEOUT_TIMER");
            this.callManager.stopTimer(TIMER_TYPE.SOFTAP_STARTSCAN_TIMEOUT_TIMER);
        }
        // No scan results available
        if (scanResults == null) {
            // A null list counts as a failed scan: WiFi is turned off and the communication error
            // is reported, without changing scanState.
            this.networkController.disableWifi();
            this.viewManager.reportInitialCommError();
            return ScreenResult.NOT_CHANGE;
        }
        CameraLogger.logTrace("[eventUiScanResult]");
        CameraLogger.logTrace("findResult is " + scanResults);
        CameraLogger.logTrace("Scan state is " + this.scanState);
        // The candidate SSIDs come from the camera settings with argument 3. Only these are
        // counted against the scan.
        List<String> targetSsids = this.cameraSettings.getSsidsForScan(3);
        // Results are acted on only while the SoftAP search screen is shown. Scan states 4 and
        // above, and any other screen, ignore them.
        switch (this.viewManager.getScreenState()) {
            case HDCAMERAS_SOFTAP_SEARCH_AP:
                switch (this.scanState) {
                    case 0:
                    case 1: {
                        List<String> found = this.filterFoundDevices(scanResults, targetSsids);
                        int count = found.size();
                        CameraLogger.logTrace("[findDevice] Found devices:" + count);
                        CameraLogger.logTrace("[findDevice] Scan state is " + this.scanState);
                        // Example: a first scan showing one match moves to state 2 and scans
                        // again. The camera must stay visible until the rescan timer is stopped
                        // before state 2 or 3 connects.
                        if (count == 0) {
                            // Not found yet — keep scanning
                            this.stateActions.startSoftApScan();
                        } else if (count == 1) {
                            // Exactly one parent found
                            if (!this.callManager.isTimerStart(TIMER_TYPE.SOFTAP_RESCAN_TIMER)) {
                                this.callManager.startTimer(TIMER_TYPE.SOFTAP_RESCAN_TIMER);
                            }
                            // After a lost AP (rescanPending), one match is enough: it connects
                            // straight away as state 4 without the confirmation scans.
                            if (this.rescanPending) {
                                this.targetSsid = found.get(0);
                                if (this.targetSsid != null) {
                                    // Clears the stored target before connectToParentAp writes the
                                    // new one.
                                    this.cameraSettings.setTargetSsid(null);
                                    this.scanState = 4;
                                    this.stateActions.connectToParentAp();
                                    break;
                                }
                            }
                            this.scanState = 2;
                            this.stateActions.startSoftApScan();
                        } else {
                            // Multiple devices found — stop timers and show error
                            if (this.callManager.isTimerStart(TIMER_TYPE.SOFTAP_CONNECT_TIMER)) {
                                this.callManager.stopTimer(TIMER_TYPE.SOFTAP_CONNECT_TIMER);
                                CameraLogger.logTrace("[stopTimer] SOFTAP_CONNECT_TIMER");
                                this.viewManager.toggleProgress(false);
                            }
                            if (this.callManager.isTimerStart(TIMER_TYPE.SOFTAP_TIMEOUT_TIMER)) {
                                this.callManager.stopTimer(TIMER_TYPE.SOFTAP_TIMEOUT_TIMER);
                                CameraLogger.logTrace("[stopTimer] SOFTAP_TIMEOUT_TIMER");
                            }
                            this.stateActions.showErrorDialog(1, ScreenId.HDCAM18_SEARCH_FIRST);
                        }
                        break;
                    }
                    case 2: {
                        List<String> found = this.filterFoundDevices(scanResults, targetSsids);
                        int count = found.size();
                        CameraLogger.logTrace("[findDevice] Scan state is " + this.scanState);
                        // The AP vanished between scans. Stopping the rescan timer and setting
                        // rescanPending means the next single match connects at once.
                        if (count == 0) {
                            // Lost — stop the rescan timer and scan again from state 1
                            this.rescanPending = true;
                            this.scanState = 1;
                            this.callManager.stopTimer(TIMER_TYPE.SOFTAP_RESCAN_TIMER);
                            this.stateActions.startSoftApScan();
                        } else if (count == 1) {
                            this.targetSsid = found.get(0);
                            if (this.targetSsid != null) {
                                this.cameraSettings.setTargetSsid(null);
                                // While the rescan timer still runs, the scan repeats in state 3.
                                // Once onSoftApRescanTimeout has stopped it, the next single match
                                // connects.
                                if (this.callManager.isTimerStart(TIMER_TYPE.SOFTAP_RESCAN_TIMER)) {
                                    this.scanState = 3;
                                    this.stateActions.startSoftApScan();
                                } else {
                                    this.scanState = 4;
                                    this.stateActions.connectToParentAp();
                                }
                            } else {
                                CameraLogger.logInfo("接続先SSID不明");
                                this.stateActions.showErrorDialog(1, ScreenId.HDCAM18_SEARCH_FIRST);
                            }
                        } else {
                            this.stateActions.showErrorDialog(1, ScreenId.HDCAM18_SEARCH_FIRST);
                        }
                        break;
                    }
                    case 3: {
                        List<String> found = this.filterFoundDevices(scanResults, targetSsids);
                        int count = found.size();
                        CameraLogger.logTrace("[findDevice] Scan state is " + this.scanState);
                        if (count == 0) {
                            // Lost — stop the rescan timer and scan again from state 1
                            this.rescanPending = true;
                            this.scanState = 1;
                            this.callManager.stopTimer(TIMER_TYPE.SOFTAP_RESCAN_TIMER);
                            this.stateActions.startSoftApScan();
                        } else if (count == 1) {
                            this.targetSsid = found.get(0);
                            if (this.targetSsid != null) {
                                this.cameraSettings.setTargetSsid(null);
                                if (this.callManager.isTimerStart(TIMER_TYPE.SOFTAP_RESCAN_TIMER)) {
                                    // State 3 keeps scanning without changing state until the
                                    // rescan timer has been stopped. Then a single match connects.
                                    this.stateActions.startSoftApScan();
                                } else {
                                    this.scanState = 4;
                                    this.stateActions.connectToParentAp();
                                }
                            } else {
                                CameraLogger.logInfo("接続先SSID不明");
                                this.stateActions.showErrorDialog(1, ScreenId.HDCAM18_SEARCH_FIRST);
                            }
                        } else {
                            this.stateActions.showErrorDialog(1, ScreenId.HDCAM18_SEARCH_FIRST);
                        }
                        break;
                    }
                }
                break;
            default:
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    // -----------------------------------------------------------------------
    // Overridden interface methods
    // -----------------------------------------------------------------------

    @Override
    public ScreenResult getScreenType() {
        // Identifies this handler as the HD camera initial-setup state.
        return ScreenResult.HDCAM18_INITIAL;
    }

    /**
     * Called when the WiFi connection attempt completes.
     *
     * @param resultCode 0=connected, 1=disconnected, 2=failed
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onWifiConnectResult(int resultCode) {
        // Code 0 continues the current screen's flow, code 1 matters only on the password screen,
        // and code 2 retries or shows an error. Any other code is ignored.
        CameraLogger.logTrace("eventUiChangeWiFi connct-Result is " + resultCode);
        switch (resultCode) {
            case 0: {
                // Connected
                CameraLogger.logInfo("eventUiChangeWiFi connectedSSID is Null. Trial start.");
                // Even with a connected result, the handler waits for real connectivity. Otherwise
                // it calls isWifiSecure, ignores the result and returns without changing anything.
                if (this.networkController.waitNetworkConnected()) {
                    String connectedSsid = this.networkController.getGateway();
                    CameraLogger.logInfo("eventUiChangeWiFi connectedSSID is not null: " + connectedSsid);
                    String targetSsid = this.cameraSettings.getParentSsid();
                    CameraLogger.logTrace("[Connect] Complete!! ConnectedSSID is " + connectedSsid);
                    // A successful connect clears the failure count, so each later connect gets
                    // its own two retries.
                    this.connectRetryCount = 0;
                    switch (this.viewManager.getScreenState()) {
                        case HDCAMERAS_SOFTAP_SEARCH_AP:
                            if (targetSsid == null) {
                                CameraLogger.logInfo("親機SSID不明の為エラー");
                                this.stateActions.showErrorDialog(3, ScreenId.HDCAM18_SEARCH_FIRST);
                            } else if (this.networkController.isConnectedTo(connectedSsid, targetSsid)) {
                                // On API 29 and later, it proceeds only while isNetworkScanning
                                // reports true. Otherwise it stays on the search screen without an
                                // error.
                                if (Build.VERSION.SDK_INT >= 29) {
                                    if (!this.networkController.isNetworkScanning()) {
                                        CameraLogger.logInfo("Soft Ap is not available.");
                                        break;
                                    }
                                    CameraLogger.logInfo("Soft Ap on available.");
                                }
                                String macAddr = this.callManager.getOwnMacAddress();
                                // The phone's own MAC address is required. It is saved in the
                                // base-info database under a newly allocated base id before the
                                // WiFi check screen opens.
                                if (macAddr == null) {
                                    CameraLogger.logInfo("自端末MACアドレス取得失敗->エラー表示");
                                    this.stateActions.showErrorDialog(3, ScreenId.HDCAM18_SEARCH_FIRST);
                                } else {
                                    int baseId = this.cameraSettings.allocateBaseId();
                                    this.cameraSettings.setCurrentBaseId(baseId);
                                    SecurityBaseInfoUtility.setString(
                                        this.callManager.getAppContext().getContentResolver(),
                                        baseId,
                                        "own_mac_address",
                                        macAddr);
                                    CameraLogger.logTrace("MAC address save to baseinfo DB. macAddr=" + macAddr);
                                    this.stateActions.stopAllSetupTimers();
                                    this.viewManager.toggleProgress(false);
                                    // The WiFi check screen is where later connect results feed
                                    // notifyApInfoState, starting once onUiNotifyApInfo sets
                                    // apState 1.
                                    this.viewManager.setView(ScreenId.HDCAMERAS_SOFTAP_WIFI_CHECK);
                                }
                            } else {
                                CameraLogger.logTrace("別APへ接続している為リトライ");
                                // When joined to some other network, it reconnects to the parent
                                // with the SoftAP credentials, and the result comes back to this
                                // method.
                                this.networkController.connectToAccessPoint(
                                        targetSsid,
                                        this.defaultPassword(),
                                        this.getPasswordLength(),
                                        null, null, null, null);
                            }
                            break;
                        case HDCAMERAS_SOFTAP_PASSWORD:
                            if (targetSsid == null) {
                                CameraLogger.logInfo("親機SSID不明の為エラー");
                                this.stateActions.showErrorDialog(3, ScreenId.HDCAM18_SEARCH_FIRST);
                            } else if (!this.networkController.isConnectedTo(connectedSsid, targetSsid)) {
                                this.stateActions.showErrorDialog(3, ScreenId.HDCAM18_SEARCH_FIRST);
                            }
                            break;
                        case HDCAMERAS_SOFTAP_WIFI_CHECK:
                            // Every connected event on the WiFi check screen advances the AP-info
                            // machine. This is how steps 1, 5 and 8 continue after their connect
                            // calls.
                            this.notifyApInfoState(null);
                            break;
                    }
                } else {
                    CameraLogger.logInfo("[HdcamInitial re-connect to access point]");
                    this.networkController.isWifiSecure();
                    return ScreenResult.NOT_CHANGE;
                }
                break;
            }
            case 1: {
                // Disconnected
                CameraLogger.logTrace("[disconnect] Complete!!");
                switch (this.viewManager.getScreenState()) {
                    case HDCAMERAS_SOFTAP_PASSWORD:
                        // A disconnect counts as a failure only on the SoftAP password screen.
                        // Elsewhere it is ignored.
                        this.stateActions.showErrorDialog(3, ScreenId.HDCAM18_SEARCH_FIRST);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 2: {
                // Connection failed
                CameraLogger.logTrace("[FAIL] Complete!!");
                ScreenId screen = this.viewManager.getScreenState();
                switch (screen) {
                    case HDCAMERAS_SOFTAP_SEARCH_AP:
                        // Failed to connect to parent AP — retry up to twice, then error
                        ++this.connectRetryCount;
                        // Example: failures 1 and 2 reconnect, and failure 3 shows dialog 2. In
                        // this branch the screen is the SoftAP search screen, so errScreen becomes
                        // HDCAM18_SEARCH_FIRST. Dialog 2 picks its retry screen from the current
                        // screen anyway.
                        if (this.connectRetryCount > 2) {
                            CameraLogger.logInfo("[BASE_SEARCH_AP] Connect SoftAP error.");
                            ScreenId errScreen = ScreenId.BASE_SEARCH_FIRST;
                            if (screen != ScreenId.BASE_SEARCH_AP) {
                                errScreen = ScreenId.HDCAM18_SEARCH_FIRST;
                            }
                            this.stateActions.showErrorDialog(2, errScreen);
                        } else {
                            CameraLogger.logInfo("[BASE_SEARCH_AP] Retry connect SoftAP : " + this.connectRetryCount);
                            String targetSsid = this.cameraSettings.getParentSsid();
                            this.networkController.setWifiSsid(targetSsid);
                            this.networkController.setWifiChannel(4);
                            this.networkController.connectToAccessPoint(targetSsid, this.defaultPassword(), this.getPasswordLength(), null, null, null, null);
                        }
                        break;
                    case HDCAMERAS_SOFTAP_PASSWORD:
                        this.stateActions.showErrorDialog(2, ScreenId.HDCAM18_SEARCH_FIRST);
                        break;
                    case HDCAMERAS_SOFTAP_WIFI_CHECK:
                        // The retry target depends on the AP step. apState 5 retries the parent
                        // SoftAP and apState 8 retries the camera-settings network. Any other step
                        // fails at once with dialog 2.
                        if (this.apState != 5) {
                            if (this.apState != 8) {
                                CameraLogger.logInfo("[WIFI_CHECK] Connect error.");
                                // The screen in this branch is the SoftAP WiFi check screen, not
                                // WIFI_CHECK, so nextScreen resolves to HDCAMERAS_SOFTAP_PASSWORD.
                                ScreenId nextScreen = screen == ScreenId.WIFI_CHECK
                                        ? ScreenId.WIFI_PASSWORD
                                        : ScreenId.HDCAMERAS_SOFTAP_PASSWORD;
                                this.stateActions.showErrorDialog(2, nextScreen);
                            } else {
                                // Shares connectRetryCount with the SoftAP retries. A connected
                                // event in between resets it, so each network gets up to two
                                // retries.
                                ++this.connectRetryCount;
                                if (this.connectRetryCount <= 2) {
                                    CameraLogger.logInfo("[WIFI_CHECK] Retry connect WiFiAP : " + this.connectRetryCount);
                                    this.networkController.setWifiChannel(4);
                                    String cameraSsid = this.cameraSettings.getCameraSsid();
                                    String camPassword = this.cameraSettings.getCameraPassword();
                                    int newSecType = this.cameraSettings.getCameraSecurityType();
                                    String newIp = this.cameraSettings.getCameraIpAddress();
                                    String newGateway = this.cameraSettings.getCameraGateway();
                                    String newSubnet = this.cameraSettings.getCameraSubnetMask();
                                    String newDns = this.cameraSettings.getCameraDnsServer();
                                    this.networkController.connectToAccessPoint(cameraSsid, camPassword, newSecType, newIp, newGateway, newSubnet, newDns);
                                } else {
                                    CameraLogger.logInfo("[WIFI_CHECK] Connect WiFiAP error.");
                                    ScreenId nextScreen = screen == ScreenId.WIFI_CHECK
                                            ? ScreenId.WIFI_PASSWORD
                                            : ScreenId.HDCAMERAS_SOFTAP_PASSWORD;
                                    this.stateActions.showErrorDialog(2, nextScreen);
                                }
                            }
                        } else {
                            ++this.connectRetryCount;
                            if (this.connectRetryCount <= 2) {
                                CameraLogger.logInfo("[WIFI_CHECK] Retry connect SoftAP : " + this.connectRetryCount);
                                String targetSsid = this.cameraSettings.getParentSsid();
                                this.networkController.setWifiSsid(targetSsid);
                                this.networkController.setWifiChannel(4);
                                this.networkController.connectToAccessPoint(targetSsid, this.defaultPassword(), this.getPasswordLength(), null, null, null, null);
                            } else {
                                CameraLogger.logInfo("[WIFI_CHECK] Connect SoftAP error.");
                                ScreenId nextScreen = screen == ScreenId.WIFI_CHECK
                                        ? ScreenId.WIFI_PASSWORD
                                        : ScreenId.HDCAMERAS_SOFTAP_PASSWORD;
                                this.stateActions.showErrorDialog(2, nextScreen);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the GATT request callback fires (BT initial setup steps).
     *
     * @param resultCode  0=success, 1=request 40004 not finished yet, other=error code
     * @param result      the callback data
     * @param restartFlag after 40001, whether the public key exchange (40002) is needed
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onGattRequestCallback(int resultCode, String result, boolean restartFlag) {
        CameraLogger.logTrace("Hdcam18 BT log start at eventRequestGATTServerCallBack() func");
        // Any answer stops the general, 40003 and 40004 request timers, whichever step was
        // outstanding. The overall BT timer keeps running until 40004 succeeds.
        this.callManager.stopTimer(TIMER_TYPE.HDCAM18_REQUEST_GATT_SERVER_TIMER);
        if (this.callManager.isTimerStart(TIMER_TYPE.HDCAM18_REQUEST_40003_GATT_SERVER_TIMER)) {
            this.callManager.stopTimer(TIMER_TYPE.HDCAM18_REQUEST_40003_GATT_SERVER_TIMER);
        }
        if (this.callManager.isTimerStart(TIMER_TYPE.HDCAM18_REQUEST_40004_GATT_SERVER_TIMER)) {
            this.callManager.stopTimer(TIMER_TYPE.HDCAM18_REQUEST_40004_GATT_SERVER_TIMER);
        }
        if (resultCode == 0) {
            // Success — advance to next step in the BT setup flow
            if (this.currentRequestTag.equals(this.requestTag40001)) {
                this.retry40004Count = 0;
                if (restartFlag) {
                    this.sendRequest40002();
                } else {
                    this.sendRequest40003();
                }
            } else if (this.currentRequestTag.equals(this.requestTag40002)) {
                this.retry40004Count = 0;
                this.sendRequest40003();
            } else if (this.currentRequestTag.equals(this.requestTag40003)) {
                this.retry40004Count = 0;
                this.sendRequest40004Delayed();
            } else {
                // Request 40004 answered: report success and disconnect Bluetooth.
                this.gattRequestActive = false;
                SecurityResult successResult = new SecurityResult(SecurityResult.ResultCode.INITIAL_SETUP_SUCCESS);
                this.viewManager.notifyConnectBtCallback(successResult);
                CameraLogger.logTrace("DISCONNECT BT WHEN SEND DATA COMPLETED!!!");
                // After the final answer, Bluetooth is disconnected and re-initialized, and the
                // overall setup timer stops.
                this.networkController.disconnectBluetooth();
                this.networkController.initializeBluetooth();
                this.callManager.stopTimer(TIMER_TYPE.HDCAM18_INITIAL_SETUP_BT_TIMER);
            }
        } else if (resultCode == 1) {
            // Retry request 40004 up to 18 times, otherwise fail
            if (!this.currentRequestTag.equals(this.requestTag40004) || this.retry40004Count >= 18) {
                CameraLogger.logTrace("cancel retry request 40004 and set to NG case");
                this.networkController.initializeBluetooth();
                this.retry40004Count = 0;
                this.handleInitialSetupError(2);
            } else {
                this.retrySendRequest40004();
            }
        } else {
            // Bluetooth is re-initialized before the error is mapped and reported. Codes 600 to
            // 602 have their own results and others are mapped by tag.
            this.networkController.initializeBluetooth();
            this.handleInitialSetupError(resultCode);
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the user selects a Bluetooth device from the list.
     *
     * @param selectedDevice the Bluetooth device chosen by the user
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onBluetoothDeviceSelected(BluetoothDevice selectedDevice) {
        CameraLogger.logTrace("Hdcam18 BT log start at saveSelectedBTID() func");
        // Stores the chosen device for the later BLE connect and moves to the connect screen.
        this.networkController.selectBluetoothDevice(selectedDevice);
        this.viewManager.setView(ScreenId.HDCAM18_BT_CONNECT);
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the Bluetooth connection callback fires.
     *
     * <p>On {@code RESULT_RETRY} the BT connect timeout timer is restarted; otherwise the
     * view is notified.
     *
     * @param result the callback result from the BLE layer
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onConnectBtCallback(SecurityResult result) {
        CameraLogger.logTrace("Hdcam18 BT log start at eventConnectBTCallBack() func");
        // The progress indicator turns off only when the connect timer was running, so a late
        // callback after a timeout leaves the UI alone.
        if (this.callManager.isTimerStart(TIMER_TYPE.HDCAM18_CONNECT_BT_TIMEOUT)) {
            this.callManager.stopTimer(TIMER_TYPE.HDCAM18_CONNECT_BT_TIMEOUT);
            this.viewManager.toggleProgress(false);
        }
        // A retry result restarts the timeout and keeps the progress shown instead of notifying,
        // so the view receives only final results.
        if (result.getResult() == SecurityResult.ResultCode.RESULT_RETRY) {
            this.callManager.startTimer(TIMER_TYPE.HDCAM18_CONNECT_BT_TIMEOUT);
            this.viewManager.toggleProgress(true);
        } else {
            this.viewManager.notifyConnectBtCallback(result);
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Routes HTTP responses by request code and handles WiFi / AP info flow.
     *
     * <p>Request codes: 10001/10002/10004 → AP info state machine, 10003 → get AP info.
     *
     * @param response the HTTP response to process
     * @return ScreenResult.NOT_CHANGE or the result of the base handler
     */
    @Override
    public ScreenResult onWebApiCallback(HttpRequest response) {
        CameraLogger.logTrace("reqId is " + response.getRequestCode());

        // Error status on request 10002
        if (response.getStatusCode() != 200
                && response.getRequestCode() == 10002
                && response.getStatusCode() != 401) {
            this.networkController.disableWifi();
            this.viewManager.showInitialCommError();
            return ScreenResult.NOT_CHANGE;
        }

        try {
            // An empty or unparsable body makes the AP-info codes either fall back from HTTPS to
            // HTTP or fail. Other codes show the communication error.
            JSONObject json = response.parseResponseJson();
            if (json == null) {
                // No JSON body — for AP-info codes over HTTPS, retry by HTTP
                switch (response.getRequestCode()) {
                    case 10001:
                    case 10002:
                    case 10003:
                    case 10004:
                        // The response body is parsed as a URI and its scheme checked. Only an
                        // "https" scheme triggers the forced-HTTP retry of 10003. A non-HTTPS body
                        // fails at once.
                        String query = Uri.parse(response.getBody()).getScheme();
                        if (query.equals("https")) {
                            CameraLogger.logTrace("Retry by HTTP");
                            ApiClient.getInstance().setForceHttp(true);
                            this.retryGetApInfoByHttp();
                        } else {
                            this.networkController.disableWifi();
                            this.viewManager.reportInitialCommError();
                        }
                        break;
                    default:
                        this.viewManager.showInitialCommError();
                        break;
                }
                return ScreenResult.NOT_CHANGE;
            }

            // A missing "result" throws JSONException, which the catch below turns into the
            // communication error for this request code.
            int resultCode = json.getInt("result");

            // A 302 result on 10001 goes to the view as it is and skips the AP-info machine.
            if (resultCode == 302 && response.getRequestCode() == 10001) {
                this.viewManager.notifyHttpResponse(response);
                return ScreenResult.NOT_CHANGE;
            }

            // Request code 20004
            if (response.getRequestCode() == 20004) {
                // The body is parsed again. A missing "result" reads as 2, so only an explicit 0
                // stores the forwarding place and interface version. The base handler then
                // processes the response either way.
                JSONObject jData = response.parseResponseJson();
                int resultCode20004 = jData.optInt("result", 2);
                if (resultCode20004 == 0) {
                    JSONObject jsonData = jData.getJSONObject("data");
                    int forwardingPlace = jsonData.getInt("forwardingPlace");
                    LogUploadHelper.instance().setForwardingPlace(forwardingPlace);
                    LogUploadHelper.instance().setDeviceVersion(jsonData.optInt("dataInterfaceVer"));
                }
                return super.onWebApiCallback(response);
            }

            // Request code 20009
            if (response.getRequestCode() == 20009) {
                // Same pattern as 20004: an explicit 0 result stores the returned id for log
                // upload before the base handler runs.
                JSONObject jData2 = response.parseResponseJson();
                int resultCode20009 = jData2.optInt("result", 2);
                if (resultCode20009 == 0) {
                    JSONObject jsonData2 = jData2.getJSONObject("data");
                    String vianaID = jsonData2.optString("vianaID");
                    LogUploadHelper.instance().setVianaId(vianaID);
                }
                return super.onWebApiCallback(response);
            }

            switch (response.getRequestCode()) {
                case 10001:
                case 10002:
                case 10004:
                    // Any non-zero result on the AP-info requests turns WiFi off and reports the
                    // error. A zero result is handed with its JSON to notifyApInfoState.
                    if (resultCode != 0) {
                        this.networkController.disableWifi();
                        this.viewManager.reportInitialCommError();
                        return ScreenResult.NOT_CHANGE;
                    }
                    this.notifyApInfoState(json);
                    break;

                case 10003: {
                    if (resultCode != 0) {
                        this.networkController.disableWifi();
                        this.viewManager.reportInitialCommError();
                        return ScreenResult.NOT_CHANGE;
                    }
                    CameraLogger.logTrace("Get AP info.");
                    // The AP info is flagged as loaded before the fields are read. A missing field
                    // throws and ends in the catch below, so the flag can be set even when parsing
                    // fails.
                    this.cameraSettings.setApInfoLoaded(true);
                    JSONObject apData = json.getJSONObject("data");
                    String getSsid = apData.getString("SSID");
                    // An empty SSID leaves the stored network fields untouched. The MAC address is
                    // stored in every case.
                    if (getSsid != null && !getSsid.isEmpty()) {
                        this.cameraSettings.setSsid(apData.getString("SSID"));
                        this.cameraSettings.setBaseUnitDhcp(apData.getBoolean("isBaseUnitDhcp"));
                        this.cameraSettings.setIpAddress(apData.getString("ipAddress"));
                        this.cameraSettings.setGateway(apData.getString("gateway"));
                        this.cameraSettings.setSubnetMask(apData.getString("subnetMask"));
                        this.cameraSettings.setDnsServer1(apData.getString("dnsserver1"));
                        this.cameraSettings.setDnsServer2(apData.getString("dnsserver2"));
                    }
                    this.cameraSettings.setMacAddress(apData.getString("macAddress"));
                    LogUploadHelper.instance().setDeviceMac(apData.optString("macAddress"));
                    // While waiting for the 10004 answer (apState 6), a 10003 reply such as one
                    // from the HTTP retry is stored but not forwarded to the view.
                    if (this.apState == 6) {
                        CameraLogger.logWarn("HDCAMERAS_SOFTAP_JSON_SET_WIFI_INFO in NOTIFY_APINFO_REQ_APINFO");
                        return ScreenResult.NOT_CHANGE;
                    }
                    this.viewManager.notifyHttpResponse(response);
                    break;
                }

                default:
                    return super.onWebApiCallback(response);
            }
        } catch (JSONException e) {
            // The AP-info codes turn WiFi off before reporting, and other request codes only show
            // the communication error.
            e.printStackTrace();
            switch (response.getRequestCode()) {
                case 10001:
                case 10002:
                case 10003:
                case 10004:
                    this.networkController.disableWifi();
                    this.viewManager.reportInitialCommError();
                    break;
                default:
                    this.viewManager.showInitialCommError();
                    break;
            }
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when a WiFi scan completes.
     *
     * @param results list of android.net.wifi.ScanResult entries from the scan
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onWifiScanResult(List<ScanResult> results) {
        // Each scan result becomes a configuration carrying only the SSID, copied as it is, so
        // both scan paths share handleScanResult. A null list here would throw on iteration.
        List<WifiConfiguration> configs = new ArrayList<>();
        for (ScanResult sr : results) {
            WifiConfiguration wc = new WifiConfiguration();
            wc.SSID = sr.SSID;
            configs.add(wc);
        }
        return this.handleScanResult(configs);
    }

    @Override
    protected String defaultCameraName() {
        // Example: with 0 cameras the count is 1 and the plain first name is used. With 2 cameras
        // the count is 3, and the second string is formatted with 3, so it must hold a placeholder
        // for one integer.
        int count = this.cameraSettings.getCameraCount() + 1;
        int RESNO_HDCAM18_DEFAULT_NAME_FIRST = R.string.hdcam18_default_camera_name_first;
        Context context = this.callManager.getAppContext();
        String result = context.getString(RESNO_HDCAM18_DEFAULT_NAME_FIRST);
        if (count > 1) {
            int RESNO_HDCAM18_DEFAULT_NAME = R.string.hdcam18_default_camera_name;
            result = String.format(this.callManager.getAppContext().getString(RESNO_HDCAM18_DEFAULT_NAME), count);
        }
        CameraLogger.logTrace("New camera name : " + result);
        return result;
    }

    /**
     * Handles back-navigation from the camera setup screens.
     *
     * <p>During the initial setup, back from the first search screen returns to the device
     * selection or country screen; otherwise it returns to the home device selection.
     *
     * @return ScreenResult.INITIAL, ScreenResult.HOME or ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onBack() {
        CameraLogger.logTrace("[eventUiBack]");
        // Every back press first tears down the SoftAP work (timers, WiFi monitor, progress, WiFi
        // manager), whichever screen is shown.
        this.stateActions.stopAllSetupTimers();
        this.callManager.stopTimer(TIMER_TYPE.SOFTAP_TIMEOUT_TIMER);
        this.viewManager.toggleProgress(false);
        this.networkController.resetWifiManager();
        // isInitial selects between two nearly identical tables. They differ on the first search
        // screen (initial mode returns INITIAL, otherwise HOME) and in the screens listed
        // explicitly at the end of the second table.
        if (this.callManager.isInitial()) {
            switch (this.viewManager.getScreenState()) {
                case HDCAM18_SEARCH_FIRST: {
                    RegionResolver regionResolver = new RegionResolver();
                    regionResolver.setContext(this.callManager.getAppContext());
                    // The country's region index decides the screen. An HD-capable region goes to
                    // device selection, otherwise several regions go to region choice. If neither
                    // holds, the screen stays but INITIAL is still returned.
                    if (regionResolver.isHdSupported(regionResolver.indexForCountry(this.cameraSettings.getCountryName()))) {
                        this.viewManager.setView(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT);
                    } else if (regionResolver.hasMultipleRegions()) {
                        this.viewManager.setView(ScreenId.HDCAM_COUNTRY_REGION);
                    }
                    return ScreenResult.INITIAL;
                }
                case HDCAM18_SEARCH_CONFIRM:
                    if (this.viewManager.isScreenShowing(ScreenId.HDCAM18_REMOVE_COVER)) {
                        // Coming back from search confirm while the remove-cover screen is showing
                        // sets its state to 2. The plug-in branch below sets 1.
                        this.viewManager.setScreenState(2, ScreenId.HDCAM18_REMOVE_COVER);
                    } else if (this.viewManager.isScreenShowing(ScreenId.HDCAM18_STARTING_UP)) {
                        this.viewManager.setView(ScreenId.HDCAM18_PLUG_IN);
                    } else {
                        this.viewManager.setView(ScreenId.HDCAM18_SEARCH_FIRST);
                    }
                    break;
                case HDCAMERAS_WIFI_REGISTRATION_LED_CONFIRM:
                    this.viewManager.setView(ScreenId.HDCAM18_SEARCH_CONFIRM);
                    break;
                case HDCAM18_PLUG_IN:
                    if (this.viewManager.isScreenShowing(ScreenId.HDCAM18_REMOVE_COVER)) {
                        this.viewManager.setScreenState(1, ScreenId.HDCAM18_REMOVE_COVER);
                    } else {
                        this.viewManager.setView(ScreenId.HDCAM18_SEARCH_FIRST);
                    }
                    break;
                case HDCAM18_REMOVE_COVER:
                case BASE_SEARCH_REGIST:
                case HDCAM_CHECK_PASSWORD:
                case HDCAM_CHECK_LOGIN_PASSWORD:
                case HDCAM_SET_LOGIN_PASSWORD:
                    this.viewManager.setView(ScreenId.HDCAM18_SEARCH_FIRST);
                    break;
                case HDCAM18_STARTING_UP:
                    this.viewManager.setView(ScreenId.HDCAM18_PLUG_IN);
                    break;
                case HDCAM18_RESTARTING_UP:
                    this.viewManager.setView(ScreenId.HDCAM18_RESTART);
                    break;
                case HDCAM18_SSID_CHECK:
                    if (!this.viewManager.isScreenShowing(ScreenId.HDCAM18_RETRY_BUTTON)) {
                        this.viewManager.setView(ScreenId.HDCAM18_SEARCH_CONFIRM);
                    }
                    break;
                case HDCAM18_SSID_CHECK_CHANGE_NET_WORK:
                case HDCAM18_REGISTRATION_METHOD:
                    this.viewManager.setView(ScreenId.HDCAM18_SSID_CHECK);
                    break;
                case HDCAM18_WIFI_CAMERA_CONNECTING_ERROR_5GHZ:
                case HDCAMERAS_WPS_ROUTER:
                case HDCAM18_TURN_ON_BT:
                    this.viewManager.setView(ScreenId.HDCAM18_REGISTRATION_METHOD);
                    break;
                case HDCAMERAS_WPS_CAMERA:
                    this.viewManager.setView(ScreenId.HDCAMERAS_WPS_ROUTER);
                    break;
                case HDCAMERAS_SOFTAP_SEARCH_AP:
                    // Leaving the SoftAP search clears the SoftAP state before showing the
                    // password screen.
                    this.cameraSettings.clearSoftApState();
                    this.viewManager.setView(ScreenId.HDCAMERAS_SOFTAP_PASSWORD);
                    break;
                case HDCAMERAS_SOFTAP_PASSWORD:
                    // Back is ignored on the password screen while the restarting screen is
                    // showing.
                    if (!this.viewManager.isScreenShowing(ScreenId.HDCAM18_RESTARTING_UP)) {
                        this.cameraSettings.clearSoftApState();
                        this.viewManager.setView(ScreenId.HDCAM18_REGISTRATION_METHOD);
                    }
                    break;
                case HDCAMERAS_SOFTAP_WIFI_CHECK:
                    this.cameraSettings.clearSoftApState();
                    this.viewManager.setView(ScreenId.HDCAM18_SEARCH_FIRST);
                    break;
                case HDCAM18_SEARCH_ADD:
                    // When the setup-failed screen shows or this is the first setup, back goes to
                    // the setup-failed screen. Otherwise it returns to search confirm.
                    if (!this.viewManager.isScreenShowing(ScreenId.HDCAM18_SETUP_FAILED) && !this.cameraSettings.isFirstSetup()) {
                        this.viewManager.isScreenShowing(ScreenId.HDCAMERAS_WIFI_REGISTRATION_LED_CONFIRM);
                        this.viewManager.setView(ScreenId.HDCAM18_SEARCH_CONFIRM);
                    } else {
                        this.viewManager.setView(ScreenId.HDCAM18_SETUP_FAILED);
                    }
                    break;
                case HDCAM18_SOFTAP_FAILED_PASSWORD:
                case HDCAM18_WPS_FAILED_PASSWORD:
                case HDCAM18_RETRY_BUTTON:
                case HDCAM18_BT_FAILED_PASSWORD:
                    this.viewManager.setView(ScreenId.HDCAM18_SETUP_FAILED);
                    break;
                case HDCAM18_OUT_OF_SERVICE:
                    if (this.viewManager.isScreenShowing(ScreenId.HDCAM18_SETUP_FAILED)) {
                        this.viewManager.setView(ScreenId.HDCAM18_SETUP_FAILED);
                    } else {
                        this.viewManager.setView(ScreenId.HDCAM18_SEARCH_CONFIRM);
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (this.viewManager.getScreenState()) {
                case HDCAM18_SEARCH_FIRST:
                    this.viewManager.setView(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT_HOME);
                    return ScreenResult.HOME;
                case HDCAM18_SEARCH_CONFIRM:
                    if (this.viewManager.isScreenShowing(ScreenId.HDCAM18_REMOVE_COVER)) {
                        this.viewManager.setScreenState(2, ScreenId.HDCAM18_REMOVE_COVER);
                    } else if (this.viewManager.isScreenShowing(ScreenId.HDCAM18_STARTING_UP)) {
                        this.viewManager.setView(ScreenId.HDCAM18_PLUG_IN);
                    } else {
                        this.viewManager.setView(ScreenId.HDCAM18_SEARCH_FIRST);
                    }
                    break;
                case HDCAMERAS_WIFI_REGISTRATION_LED_CONFIRM:
                    this.viewManager.setView(ScreenId.HDCAM18_SEARCH_CONFIRM);
                    break;
                case HDCAM18_PLUG_IN:
                    if (this.viewManager.isScreenShowing(ScreenId.HDCAM18_REMOVE_COVER)) {
                        this.viewManager.setScreenState(1, ScreenId.HDCAM18_REMOVE_COVER);
                    } else {
                        this.viewManager.setView(ScreenId.HDCAM18_SEARCH_FIRST);
                    }
                    break;
                case HDCAM18_REMOVE_COVER:
                case BASE_SEARCH_REGIST:
                case HDCAM_CHECK_PASSWORD:
                case HDCAM_CHECK_LOGIN_PASSWORD:
                case HDCAM_SET_LOGIN_PASSWORD:
                    this.viewManager.setView(ScreenId.HDCAM18_SEARCH_FIRST);
                    break;
                case HDCAM18_STARTING_UP:
                    this.viewManager.setView(ScreenId.HDCAM18_PLUG_IN);
                    break;
                case HDCAM18_RESTARTING_UP:
                    this.viewManager.setView(ScreenId.HDCAM18_RESTART);
                    break;
                case HDCAM18_SSID_CHECK:
                    if (!this.viewManager.isScreenShowing(ScreenId.HDCAM18_RETRY_BUTTON)) {
                        this.viewManager.setView(ScreenId.HDCAM18_SEARCH_CONFIRM);
                    }
                    break;
                case HDCAM18_SSID_CHECK_CHANGE_NET_WORK:
                case HDCAM18_REGISTRATION_METHOD:
                    this.viewManager.setView(ScreenId.HDCAM18_SSID_CHECK);
                    break;
                case HDCAM18_WIFI_CAMERA_CONNECTING_ERROR_5GHZ:
                case HDCAMERAS_WPS_ROUTER:
                case HDCAM18_TURN_ON_BT:
                    this.viewManager.setView(ScreenId.HDCAM18_REGISTRATION_METHOD);
                    break;
                case HDCAMERAS_WPS_CAMERA:
                    this.viewManager.setView(ScreenId.HDCAMERAS_WPS_ROUTER);
                    break;
                case HDCAMERAS_SOFTAP_SEARCH_AP:
                    this.cameraSettings.clearSoftApState();
                    this.viewManager.setView(ScreenId.HDCAMERAS_SOFTAP_PASSWORD);
                    break;
                case HDCAMERAS_SOFTAP_PASSWORD:
                    if (!this.viewManager.isScreenShowing(ScreenId.HDCAM18_RESTARTING_UP)) {
                        this.cameraSettings.clearSoftApState();
                        this.viewManager.setView(ScreenId.HDCAM18_REGISTRATION_METHOD);
                    }
                    break;
                case HDCAMERAS_SOFTAP_WIFI_CHECK:
                    this.cameraSettings.clearSoftApState();
                    this.viewManager.setView(ScreenId.HDCAM18_SEARCH_FIRST);
                    break;
                case HDCAM18_SEARCH_ADD:
                    if (!this.viewManager.isScreenShowing(ScreenId.HDCAM18_SETUP_FAILED) && !this.cameraSettings.isFirstSetup()) {
                        this.viewManager.isScreenShowing(ScreenId.HDCAMERAS_WIFI_REGISTRATION_LED_CONFIRM);
                        this.viewManager.setView(ScreenId.HDCAM18_SEARCH_CONFIRM);
                    } else {
                        this.viewManager.setView(ScreenId.HDCAM18_SETUP_FAILED);
                    }
                    break;
                case HDCAM18_SOFTAP_FAILED_PASSWORD:
                case HDCAM18_WPS_FAILED_PASSWORD:
                case HDCAM18_RETRY_BUTTON:
                case HDCAM18_BT_FAILED_PASSWORD:
                    this.viewManager.setView(ScreenId.HDCAM18_SETUP_FAILED);
                    break;
                case HDCAM18_OUT_OF_SERVICE:
                    if (this.viewManager.isScreenShowing(ScreenId.HDCAM18_SETUP_FAILED)) {
                        this.viewManager.setView(ScreenId.HDCAM18_SETUP_FAILED);
                    } else {
                        this.viewManager.setView(ScreenId.HDCAM18_SEARCH_CONFIRM);
                    }
                    break;
                // These screens are left unchanged, and they return NOT_CHANGE the same as
                // unlisted screens.
                case HDCAMERAS_WPS_CONNECT:
                case HDCAM18_SETUP_FAILED:
                case HDCAMERAS_SOFTAP_SETUP_RESTART_APP:
                case HDCAM18_INITIAL_RESTART:
                case BASE_SET_NAME:
                    break;
                default:
                    return ScreenResult.NOT_CHANGE;
            }
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the scan timer expires. Stops the base search and, depending on the
     * current screen, shows the found devices or a not-found notice.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onScanTimeout() {
        CameraLogger.logTrace("eventTimerScanTimeout() : mViewKey = " + this.viewManager.getScreenState());
        // The branches key on ScreenId ordinals rather than constants, so reordering or inserting
        // ScreenId values changes which branch runs.
        int viewKeyOrdinal = this.viewManager.getScreenState().ordinal();
        switch (viewKeyOrdinal) {
            case 358:
                this.callManager.stopBaseSerch();
                // No device is reported when nothing is registered, or when on the SoftAP WiFi
                // check screen and the base unit list has no base unit. Otherwise the registration
                // tab opens.
                if (this.cameraSettings.getRegisteredDevices().size() == 0
                        || (this.viewManager.getScreenState() == ScreenId.HDCAMERAS_SOFTAP_WIFI_CHECK
                        && !this.cameraSettings.containsBaseUnit(this.cameraSettings.getBaseUnitList()))) {
                    this.viewManager.showNoDeviceFound();
                } else {
                    this.viewManager.selectTab(UiEvent.SEARCH_REGIST);
                }
                break;
            case 361:
                this.callManager.stopBaseSerch();
                if (this.cameraSettings.getRegisteredDevices().size() == 0
                        || (this.viewManager.getScreenState() == ScreenId.HDCAMERAS_SOFTAP_WIFI_CHECK
                        && !this.cameraSettings.containsBaseUnit(this.cameraSettings.getBaseUnitList()))) {
                    this.viewManager.showNoDeviceFound();
                } else {
                    this.viewManager.selectTab(UiEvent.SEARCH_REGIST);
                }
                break;
            default:
                // These ordinals differ in the notice shown when nothing is registered, and one
                // just ends the base search and hides progress.
                switch (viewKeyOrdinal) {
                    case 378:
                        this.callManager.stopBaseSerch();
                        if (this.cameraSettings.getRegisteredDevices().size() == 0) {
                            this.viewManager.showSearchTimeout();
                        } else {
                            this.viewManager.selectTab(UiEvent.SEARCH_REGIST);
                        }
                        break;
                    case 43:
                        this.callManager.stopBaseSerch();
                        this.viewManager.toggleProgress(false);
                        this.viewManager.endBaseSearch();
                        break;
                    case 42:
                        this.callManager.stopBaseSerch();
                        if (this.cameraSettings.getRegisteredDevices().size() == 0) {
                            this.viewManager.showSearchTimeout();
                        } else {
                            this.viewManager.selectTab(UiEvent.SEARCH_REGIST);
                        }
                        break;
                    case 397:
                        this.callManager.stopBaseSerch();
                        if (this.cameraSettings.getRegisteredDevices().size() == 0) {
                            this.viewManager.showNoDeviceFound();
                        } else {
                            this.viewManager.selectTab(UiEvent.SEARCH_REGIST);
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the SoftAP connect timeout expires.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onSoftApConnectTimeout() {
        CameraLogger.logTrace("[eventTimerSoftAPConnectTimeout]");
        // Error 8 with search confirm selects the SoftAP connect-timeout message, and it also
        // resets apState and scanState.
        this.stateActions.showErrorDialog(8, ScreenId.HDCAM18_SEARCH_CONFIRM);
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the SoftAP rescan timeout expires.
     *
     * <p>Stops the rescan timer and, if in state 0 or 1, shows an error dialog.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onSoftApRescanTimeout() {
        CameraLogger.logTrace("[eventTimerSoftApReScanTimeout]mScanState is " + this.scanState);
        // Stopping this timer is what lets scan states 2 and 3 connect on their next single match.
        // In states 0 and 1 no stable AP was found, so error 3 follows.
        this.callManager.stopTimer(TIMER_TYPE.SOFTAP_RESCAN_TIMER);
        if (this.viewManager.getScreenState() != ScreenId.HDCAMERAS_SOFTAP_SEARCH_AP) {
            return ScreenResult.NOT_CHANGE;
        }
        switch (this.scanState) {
            case 0:
            case 1:
                this.stateActions.showErrorDialog(3, ScreenId.HDCAM18_SEARCH_FIRST);
                break;
            default:
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the AP info notification timer expires.
     *
     * <p>While waiting for the camera restart (state 9) the setup is finished;
     * otherwise an error dialog is shown.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onNotifyApInfoTimeout() {
        CameraLogger.logTrace("[eventTimerSoftNotifyApInfoTimeout] " + this.apState);
        // At the deadline in state 9 the setup finishes without waiting for the 50-second thread.
        // Setting apState 0 makes that thread skip its own finish.
        if (this.apState == 9) {
            this.stateActions.stopAllSetupTimers();
            this.viewManager.toggleProgress(false);
            this.apState = 0;
            this.finishApSetup();
        } else {
            this.stateActions.showErrorDialog(5, ScreenId.HDCAM18_SEARCH_FIRST);
            // showErrorDialog has just set apState to 10, and this line overrides it to 0.
            this.apState = 0;
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the user initiates the "notify AP info" action.
     *
     * <p>Sets apState to 1 (start AP info state machine) then calls notifyApInfoState(Object).
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onUiNotifyApInfo() {
        CameraLogger.logTrace("[eventUiNotifyAPInfo]");
        // Setting step 1 and calling in at once starts the AP-info machine. Later steps run from
        // WiFi and HTTP callbacks.
        this.apState = 1;
        this.notifyApInfoState(null);
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Starts the SoftAP discovery flow.
     *
     * <p>Starts the connect and total timeout timers, resets the scan state to 1
     * and starts a SoftAP scan.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onUiConnectSoftAp() {
        CameraLogger.logTrace("eventUiConnectSoftAP");
        // The connect timer and its progress start only if not already running, while the total
        // SoftAP timeout restarts on every call.
        if (!this.callManager.isTimerStart(TIMER_TYPE.SOFTAP_CONNECT_TIMER)) {
            CameraLogger.logTrace("[startTimer] SOFTAP_CONNECT_TIMER");
            this.callManager.startTimer(TIMER_TYPE.SOFTAP_CONNECT_TIMER);
            this.viewManager.toggleProgress(true);
        }
        CameraLogger.logTrace("[startTimer] SOFTAP_TIMEOUT_TIMER");
        this.callManager.startTimer(TIMER_TYPE.SOFTAP_TIMEOUT_TIMER);
        this.rescanPending = false;
        this.connectRetryCount = 0;
        // Resets the scan and AP steps so that stale flags from an earlier attempt cannot skip the
        // confirmation scans.
        this.scanState = 1;
        this.apState = 0;
        this.stateActions.startSoftApScan();
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the SoftAP total timeout expires.
     *
     * <p>Shows an error dialog if the current screen is any of the SoftAP setup steps.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onSoftApTimeout() {
        CameraLogger.logTrace("[eventTimerSoftApTimeout]");
        ScreenId screen = this.viewManager.getScreenState();
        // The total timeout matters only while a SoftAP screen is shown. Error 8 with the first
        // search screen shows the search-failure message.
        if (screen == ScreenId.HDCAMERAS_SOFTAP_SEARCH_AP
                || screen == ScreenId.HDCAMERAS_SOFTAP_PASSWORD
                || screen == ScreenId.HDCAMERAS_SOFTAP_WIFI_CHECK) {
            this.stateActions.showErrorDialog(8, ScreenId.HDCAM18_SEARCH_FIRST);
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the scan start timeout expires without scan results.
     *
     * <p>Below Android 10, the configured networks are handed over as the scan list.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onStartScanTimeout() {
        CameraLogger.logTrace("[eventTimerStartScanTimeout]");
        this.callManager.stopTimer(TIMER_TYPE.SOFTAP_STARTSCAN_TIMEOUT_TIMER);
        // On API 29 and later the timeout is ignored and the next scan callback is awaited.
        if (Build.VERSION.SDK_INT >= 29) {
            return ScreenResult.NOT_CHANGE;
        }
        if (this.viewManager.getScreenState() == ScreenId.HDCAMERAS_SOFTAP_SEARCH_AP) {
            List<WifiConfiguration> configs = this.networkController.getWifiConfigurations();
            if (configs != null) {
                // The saved configurations go to applyWifiConfigurations only on the SoftAP search
                // screen and only when the list is non-null.
                this.networkController.applyWifiConfigurations(configs);
            }
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called on the initial security UI event.
     *
     * <p>Stops all setup timers, resets the AP state and picks the next state.
     *
     * @return the next ScreenResult
     */
    @Override
    public ScreenResult onInitialSecurity() {
        // The base handler runs first. Then the SoftAP teardown and apState 0 leave no running
        // step behind.
        super.onInitialSecurity();
        CameraLogger.logTrace("[eventUiInitialSecurity]");
        this.stateActions.stopAllSetupTimers();
        this.callManager.stopTimer(TIMER_TYPE.SOFTAP_TIMEOUT_TIMER);
        this.viewManager.toggleProgress(false);
        this.networkController.resetWifiManager();
        this.apState = 0;
        if (this.callManager.isInitial()) {
            return ScreenResult.HDCAM18_INITIAL;
        }
        // No base info and no country registered: ask for the country
        if (this.callManager.getBaseInfoCount(true) < 1 && !this.cameraSettings.isCountryRegistered()) {
            this.viewManager.setView(ScreenId.HDCAM_COUNTRY_REGION);
            return ScreenResult.INITIAL;
        }
        // If currently on name entry — stay without navigating
        if (this.viewManager.getScreenState() == ScreenId.BASE_SET_NAME) {
            return ScreenResult.NOT_CHANGE;
        }
        return viewManager.showHomeOrCameraList();
    }

    /**
     * Called when a BLE MTU callback fires. Stops the MTU timeout timer and forwards the
     * result to the view.
     *
     * @param result the result from the BLE MTU callback
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onGetMtuCallback(SecurityResult result) {
        CameraLogger.logTrace("Hdcam18 BT log start at eventGetMTUCallBack() func");
        // Progress turns off only if the MTU timer was running, and the result always goes to the
        // view.
        if (this.callManager.isTimerStart(TIMER_TYPE.HDCAM18_BT_GET_MTU_TIMEOUT)) {
            this.callManager.stopTimer(TIMER_TYPE.HDCAM18_BT_GET_MTU_TIMEOUT);
            this.viewManager.toggleProgress(false);
        }
        this.viewManager.notifyDeviceEvent(result);
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the WiFi scan list results arrive during SoftAP setup.
     *
     * <p>Delegates to handleScanResult().
     *
     * @param networkList list of WifiConfiguration from the scan
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onWifiScanList(List<WifiConfiguration> networkList) {
        // Accepts a list that may be null, which handleScanResult reports as a communication
        // error.
        return this.handleScanResult(networkList);
    }

    /**
     * Called when the user presses HOME. Shows the home device selection screen.
     *
     * @return ScreenResult.HOME
     */
    @Override
    public ScreenResult onHomeEvent() {
        // Always shows the home device selection and reports HOME.
        this.viewManager.setView(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT_HOME);
        return ScreenResult.HOME;
    }

    /**
     * Called when the user taps the "OK" button.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onUiHdcamOk() {
        CameraLogger.logTrace("eventUiHdcamOk() mViewKey = " + this.viewManager.getScreenState());
        switch (this.viewManager.getScreenState()) {
            case BASE_SEARCH_REGIST:
                // Only the base registration screen reacts to OK, by running the inherited
                // registration commit.
                this.onBaseRegistCommit();
                break;
            default:
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the camera scan timer expires.
     *
     * <p>On HDCAM_SEARCH_ADD or HDCAM_SEARCH_REGIST, hides the view.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onHdcamScanTimer() {
        CameraLogger.logTrace("eventTimerHdcamScan() mViewKey = " + this.viewManager.getScreenState());
        switch (this.viewManager.getScreenState()) {
            case HDCAM_SEARCH_ADD:
            case HDCAM_SEARCH_REGIST:
                // Any other screen ignores the camera scan timer.
                this.viewManager.hideOnMainThread();
                break;
            default:
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the Bluetooth GATT connection and info exchange callback fires.
     *
     * <p>Stops the info-exchange timeout timer then forwards to {@code viewManager.notifyMtuSizeChanged()}.
     *
     * @param result the GATT connection result
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onGattInfoCallback(SecurityResult result) {
        CameraLogger.logTrace("Hdcam18 BT log start at eventConnectGATTAndGetInformationCallBack() func");
        // As with MTU, progress turns off only if the timer ran, and the result always goes to
        // notifyMtuSizeChanged.
        if (this.callManager.isTimerStart(TIMER_TYPE.HDCAM18_BT_GET_INFO_GATT_TIMEOUT)) {
            this.callManager.stopTimer(TIMER_TYPE.HDCAM18_BT_GET_INFO_GATT_TIMEOUT);
            this.viewManager.toggleProgress(false);
        }
        this.viewManager.notifyMtuSizeChanged(result);
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the Bluetooth device scan callback delivers scan results.
     *
     * <p>Stops the initial scan timeout timer, resets the retry counter, and forwards
     * the scan result list to the view via notifyScanBluetoothCompleted2.
     *
     * @param results list of android.bluetooth.le.ScanResult from the scan
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onBtScanCallback(List<android.bluetooth.le.ScanResult> results) {
        CameraLogger.logTrace("Hdcam18 BT log start at eventStartScanBTCallback() func");
        if (this.callManager.isTimerStart(TIMER_TYPE.HDCAM18_BT_INITIAL_SCAN_TIMEOUT)) {
            CameraLogger.logTrace("[startTimer] HDCAM18_BT_INITIAL_SCAN_TIMEOUT");
            // Stops the scan deadline and clears the retry count, so a later scan starts with its
            // full retry budget.
            this.callManager.stopTimer(TIMER_TYPE.HDCAM18_BT_INITIAL_SCAN_TIMEOUT);
        }
        this.viewManager.toggleProgress(false);
        this.btScanRetryCount = 0;
        this.viewManager.notifyScanBluetoothCompleted2(results);
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Forwards a received message to the view.
     *
     * @param wsMsg the received message
     */
    @Override
    protected void onBtNotice(WebSocketMessage wsMsg) {
        // Passes the message straight to the view.
        this.viewManager.handleResponse(wsMsg);
    }

    /**
     * Starts the Bluetooth LE connection with its own timeout timer.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onStartScanBt() {
        CameraLogger.logTrace("Hdcam18 BT log start at eventStartScanBT() func");
        // A running connect timer is stopped first so the timeout below starts fresh. The retry
        // counter is not reset here.
        if (this.callManager.isTimerStart(TIMER_TYPE.HDCAM18_CONNECT_BT_TIMEOUT)) {
            this.callManager.stopTimer(TIMER_TYPE.HDCAM18_CONNECT_BT_TIMEOUT);
        }
        if (!this.callManager.isTimerStart(TIMER_TYPE.HDCAM18_CONNECT_BT_TIMEOUT)) {
            CameraLogger.logTrace("[startTimer] HDCAM18_CONNECT_BT_TIMEOUT");
            this.viewManager.toggleProgress(true);
        }
        CameraLogger.logTrace("[startTimer] HDCAM18_CONNECT_BT_TIMEOUT");
        this.callManager.startTimer(TIMER_TYPE.HDCAM18_CONNECT_BT_TIMEOUT);
        this.networkController.startConnectBluetoothLE();
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the connect-BT timeout timer fires.
     *
     * <p>Retries the connection once; then notifies the view with a TIME_OUT result.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onConnectBtTimeout() {
        CameraLogger.logTrace("Hdcam18 BT log start at eventConnectBTTimeout() func");
        // Example: the first timeout moves the count from 0 to 1, restarts the timer and retries.
        // The second reports TIME_OUT and resets to 0. onConnectBtCallback leaves the count as it
        // is.
        if (this.btConnectTimeoutCount == 1) {
            SecurityResult timeoutResult = new SecurityResult(SecurityResult.ResultCode.TIME_OUT);
            this.btConnectTimeoutCount = 0;
            this.viewManager.notifyConnectBtCallback(timeoutResult);
        } else {
            ++this.btConnectTimeoutCount;
            this.callManager.startTimer(TIMER_TYPE.HDCAM18_CONNECT_BT_TIMEOUT);
            this.networkController.retryConnectBluetoothLE();
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Requests the MTU size from the BLE stack.
     *
     * <p>Stops the MTU timeout timer, then starts a fresh one before requesting
     * the MTU size.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onGetMtuSize() {
        CameraLogger.logTrace("Hdcam18 BT log start at eventGetMTUSize() func");
        if (this.callManager.isTimerStart(TIMER_TYPE.HDCAM18_BT_GET_MTU_TIMEOUT)) {
            this.callManager.stopTimer(TIMER_TYPE.HDCAM18_BT_GET_MTU_TIMEOUT);
        }
        // Unlike the connect and GATT info paths, a new MTU request resets its timeout counter, so
        // every request gets one retry.
        this.btMtuTimeoutCount = 0;
        CameraLogger.logTrace("[startTimer] HDCAM18_BT_GET_MTU_TIMEOUT");
        this.callManager.startTimer(TIMER_TYPE.HDCAM18_BT_GET_MTU_TIMEOUT);
        this.networkController.getBluetoothMtu();
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the get-MTU timeout timer fires.
     *
     * <p>Retries the MTU request once; then notifies the view with a TIME_OUT result.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onGetMtuTimeout() {
        CameraLogger.logTrace("Hdcam18 BT log start at eventGetMTUBTTimeOut() func");
        // Same one-retry pattern: the second consecutive timeout sends TIME_OUT to the
        // device-event callback.
        if (this.btMtuTimeoutCount == 1) {
            SecurityResult timeoutResult = new SecurityResult(SecurityResult.ResultCode.TIME_OUT);
            this.btMtuTimeoutCount = 0;
            this.viewManager.notifyDeviceEvent(timeoutResult);
        } else {
            ++this.btMtuTimeoutCount;
            this.callManager.startTimer(TIMER_TYPE.HDCAM18_BT_GET_MTU_TIMEOUT);
            this.networkController.retryGetBluetoothMtu();
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the GATT info exchange is requested.
     *
     * <p>Stops the GATT info timeout timer then starts a new connection attempt
     * with its own timeout timer.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onConnectGattAndGetInfo() {
        CameraLogger.logTrace("Hdcam18 BT log start at eventConnectGATTAndGetInfo() func");
        if (this.callManager.isTimerStart(TIMER_TYPE.HDCAM18_BT_GET_INFO_GATT_TIMEOUT)) {
            this.callManager.stopTimer(TIMER_TYPE.HDCAM18_BT_GET_INFO_GATT_TIMEOUT);
        }
        // The timer restarts on each request, and the timeout counter is left as it is.
        this.callManager.startTimer(TIMER_TYPE.HDCAM18_BT_GET_INFO_GATT_TIMEOUT);
        this.networkController.startConnectGattServer();
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the GATT info exchange timeout timer fires.
     *
     * <p>Retries the GATT connection once; then notifies the view with a TIME_OUT result.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onGattInfoTimeout() {
        CameraLogger.logTrace("Hdcam18 BT log start at eventConnectGATTAndGetInfoTimeout() func");
        // The second timeout reports TIME_OUT through notifyMtuSizeChanged, the same callback as a
        // normal GATT info result.
        if (this.btGattInfoTimeoutCount == 1) {
            SecurityResult timeoutResult = new SecurityResult(SecurityResult.ResultCode.TIME_OUT);
            this.btGattInfoTimeoutCount = 0;
            this.viewManager.notifyMtuSizeChanged(timeoutResult);
        } else {
            ++this.btGattInfoTimeoutCount;
            this.callManager.startTimer(TIMER_TYPE.HDCAM18_BT_GET_INFO_GATT_TIMEOUT);
            this.networkController.retryStartConnectGattServer();
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Starts the GATT server requests of the initial setup.
     *
     * <p>Restarts the initial setup BT timer, clears the cached request data and key,
     * and sends request 40001.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onRequestGattServer() {
        CameraLogger.logTrace("Hdcam18 BT log start at eventRequestGATTServer() func");
        if (this.callManager.isTimerStart(TIMER_TYPE.HDCAM18_INITIAL_SETUP_BT_TIMER)) {
            this.callManager.stopTimer(TIMER_TYPE.HDCAM18_INITIAL_SETUP_BT_TIMER);
        }
        // Bluetooth is re-initialized and both caches are cleared, so this sequence fetches fresh
        // 40001 data and a fresh key before the overall BT timer starts.
        this.networkController.initializeBluetooth();
        this.requestSsid = null;
        this.publicKey = null;
        this.callManager.startTimer(TIMER_TYPE.HDCAM18_INITIAL_SETUP_BT_TIMER);
        this.retry40004Count = 0;
        this.sendRequest40001();
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Disconnects Bluetooth.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onDisconnectBt() {
        CameraLogger.logTrace("Hdcam18 BT log start at eventDisconnectBT() func");
        // Disconnects without touching any timers or request state.
        this.networkController.disconnectBluetooth();
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Requests the AP info (10003) again in a background thread.
     * Used after an HTTPS AP-info request returned no JSON.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult retryGetApInfoByHttp() {
        // The flag in the camera settings allows one background retry at a time. It is cleared in
        // finally, so a failed send does not block later retries.
        if (!this.cameraSettings.isHttpRetryActive()) {
            this.cameraSettings.setHttpRetryActive(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Wait until network is connected
                        HdcamInitialSetupState.this.networkController.waitNetworkConnected();
                        if (ApiClient.getInstance().isSecureMode()) {
                            ApiClient.getInstance().sendSecureRequest(
                                    10003, null, false);
                        } else {
                            ApiClient.getInstance().sendRequest(
                                    10003, null);
                        }
                    } catch (ApiClient.ApiException e) {
                        e.printStackTrace();
                    } finally {
                        HdcamInitialSetupState.this.cameraSettings.setHttpRetryActive(false);
                    }
                }
            }).start();
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Starts the initial Bluetooth scan.
     *
     * <p>Restarts the initial scan timeout timer, resets the retry count, registers the
     * BT receiver and starts the BLE scan.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onStartScanBtInitial() {
        CameraLogger.logTrace("Hdcam18 BT log start at eventStartScanBT() func");
        if (this.callManager.isTimerStart(TIMER_TYPE.HDCAM18_BT_INITIAL_SCAN_TIMEOUT)) {
            CameraLogger.logTrace("[StopTimer] HDCAM18_BT_INITIAL_SCAN_TIMEOUT");
            this.callManager.stopTimer(TIMER_TYPE.HDCAM18_BT_INITIAL_SCAN_TIMEOUT);
        }
        this.viewManager.toggleProgress(true);
        CameraLogger.logTrace("[startTimer] HDCAM18_BT_INITIAL_SCAN_TIMEOUT");
        // The retry budget resets and the BT receiver is registered before the BLE scan starts, so
        // the scan callback has somewhere to arrive.
        this.btScanRetryCount = 0;
        this.callManager.startTimer(TIMER_TYPE.HDCAM18_BT_INITIAL_SCAN_TIMEOUT);
        this.networkController.registerBluetoothReceiver();
        this.networkController.startScanBluetoothLE();
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the BT scan timeout timer fires.
     *
     * <p>Stops the BLE scan; if no callback is pending, restarts the timer up to twice,
     * then stops the Bluetooth scan.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onBtScanTimeout() {
        CameraLogger.logTrace("Hdcam18 BT log start at eventTimerBTScanTimeout() func");
        // A true return means a scan callback will follow (onBtScanCallback), so nothing else
        // happens here.
        if (this.networkController.stopScanBluetoothLE()) {
            // Callback from BluetoothManager will handle the result
            CameraLogger.logTrace("Wait for callback from BluetoothManager");
        } else if (this.btScanRetryCount < 2) {
            CameraLogger.logTrace("Retry to scan bluetooth LE");
            ++this.btScanRetryCount;
            this.callManager.startTimer(TIMER_TYPE.HDCAM18_BT_INITIAL_SCAN_TIMEOUT);
        } else {
            this.networkController.stopScanBluetooth();
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the initial-setup BT timeout timer fires.
     *
     * <p>Notifies the view of an INITIAL_SETUP_TIME_OUT result while requests are active.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onInitialSetupBtTimeout() {
        CameraLogger.logTrace("Hdcam18 BT log start at eventInitialSetupBTTimeOut() func");
        // Only one timeout result is sent per active sequence. Clearing the flag also silences a
        // later request timeout.
        if (!this.gattRequestActive) {
            return ScreenResult.NOT_CHANGE;
        }
        this.gattRequestActive = false;
        SecurityResult timeoutResult = new SecurityResult(SecurityResult.ResultCode.INITIAL_SETUP_TIME_OUT);
        this.viewManager.notifyInitialSetupBtCallback(timeoutResult);
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the GATT request timeout timer fires.
     *
     * <p>Stops initial-setup BT and request timers; retries once for requests 40001/40002;
     * otherwise notifies the view with a timeout result.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onRequestGattServerTimeout() {
        CameraLogger.logTrace("Hdcam18 BT log start at eventRequestGATTServerTimeOut() func");
        // A timeout after the sequence ended or already failed is ignored.
        if (!this.gattRequestActive) {
            return ScreenResult.NOT_CHANGE;
        }
        if (this.callManager.isTimerStart(TIMER_TYPE.HDCAM18_INITIAL_SETUP_BT_TIMER)
                || this.callManager.isTimerStart(TIMER_TYPE.HDCAM18_REQUEST_GATT_SERVER_TIMER)) {
            this.callManager.stopTimer(TIMER_TYPE.HDCAM18_INITIAL_SETUP_BT_TIMER);
            this.callManager.stopTimer(TIMER_TYPE.HDCAM18_REQUEST_GATT_SERVER_TIMER);
        }
        if (this.callManager.isTimerStart(TIMER_TYPE.HDCAM18_REQUEST_40004_GATT_SERVER_TIMER)) {
            this.callManager.stopTimer(TIMER_TYPE.HDCAM18_REQUEST_40004_GATT_SERVER_TIMER);
        }
        SecurityResult result;
        // 40004 and 40003 timeouts report at once and leave gattRequestActive as it is.
        if (this.currentRequestTag.equals(this.requestTag40004)) {
            CameraLogger.logTrace("Hdcam18 BT log eventRequestGATTServerTimeOut() 40004");
            result = new SecurityResult(SecurityResult.ResultCode.INITIAL_SETUP_NG_TIMEOUT);
        } else if (this.currentRequestTag.equals(this.requestTag40003)) {
            CameraLogger.logTrace("Hdcam18 BT log eventRequestGATTServerTimeOut() 40003");
            result = new SecurityResult(SecurityResult.ResultCode.INITIAL_SETUP_NG_OTHERS_ERROR);
        } else {
            // Retry once for 40001 and 40002
            if (this.currentRequestTag.equals(this.requestTag40001)) {
                if (this.retry40004Count < 1) {
                    ++this.retry40004Count;
                    this.sendRequest40001();
                    return ScreenResult.NOT_CHANGE;
                }
            } else if (this.currentRequestTag.equals(this.requestTag40002)) {
                if (this.retry40004Count < 1) {
                    ++this.retry40004Count;
                    this.sendRequest40002();
                    return ScreenResult.NOT_CHANGE;
                }
            }
            this.gattRequestActive = false;
            result = new SecurityResult(SecurityResult.ResultCode.INITIAL_SETUP_TIME_OUT);
        }
        this.viewManager.notifyInitialSetupBtCallback(result);
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the user navigates to "add camera" screen.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onUiAddHdcam() {
        // Only switches the screen, with no scan or timer work.
        this.viewManager.setView(ScreenId.HDCAM18_SEARCH_ADD);
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the user navigates to base registration.
     *
     * @return ScreenResult.NOT_CHANGE
     */
    @Override
    public ScreenResult onUiBaseRegist() {
        // Only switches the screen, and the commit happens later through onUiHdcamOk.
        this.viewManager.setView(ScreenId.BASE_SEARCH_REGIST);
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Called when the user presses Home from the initial setup flow.
     *
     * <p>If isInitial() is true, selects the initial tab. Otherwise shows the home or
     * camera list, resets the initialization and posts a WiFi state change.
     *
     * @return ScreenResult.NOT_CHANGE or the result of showHomeOrCameraList()
     */
    @Override
    public ScreenResult onUiStartHome() {
        CameraLogger.logTrace("[eventUiStartHome]");
        if (this.callManager.isInitial()) {
            // In initial mode only the initial tab is selected, and the home flags are untouched.
            this.viewManager.selectTab(UiEvent.INITIAL);
            return ScreenResult.NOT_CHANGE;
        }
        ScreenResult result = this.viewManager.showHomeOrCameraList();
        // The home view is chosen before the initialization reset, and its result is what this
        // method returns.
        this.viewManager.resetInitialization();
        this.cameraSettings.setStartFlag(false);
        this.cameraSettings.setHomeFlag(true);
        // new Handler() binds to the calling thread's looper, so this must be called on a looper
        // thread. The WiFi-state notice runs after this method returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ControlManager.getInstance().wifiStateChanged(true);
            }
        });
        return result;
    }

    /**
     * Inner class containing state action helpers.
     */
    private class StateActions {

        /**
         * Displays an error dialog appropriate to the error state and current screen.
         *
         * @param errorState error code (1–8 mapping to error dialog types)
         * @param screenId   the screen passed on to the dialog
         */
        private void showErrorDialog(int errorState, ScreenId screenId) {
            CameraLogger.logErrorTrace("Err Dialog / errstate is " + errorState);
            // The teardown runs for every code before the switch. apState 10 and scanState 0 stop
            // later scan results and AP steps from advancing.
            HdcamInitialSetupState.this.viewManager.clearDialogs();
            HdcamInitialSetupState.this.networkController.disableWifi();
            HdcamInitialSetupState.this.stateActions.stopAllSetupTimers();
            HdcamInitialSetupState.this.callManager.stopTimer(TIMER_TYPE.SOFTAP_TIMEOUT_TIMER);
            HdcamInitialSetupState.this.viewManager.toggleProgress(false);
            // The WiFi manager is reset only when no camera is registered yet.
            if (!HdcamInitialSetupState.this.cameraSettings.isCameraRegistered()) {
                HdcamInitialSetupState.this.networkController.resetWifiManager();
            }
            HdcamInitialSetupState.this.apState = 10;
            HdcamInitialSetupState.this.scanState = 0;
            switch (errorState) {
                case 1:
                    HdcamInitialSetupState.this.viewManager.showMultipleDevicesError();
                    break;
                case 2:
                    ScreenId retryScreen;
                    // Code 2 takes its retry screen from the current screen and ignores screenId.
                    // On any screen other than the three SoftAP ones it logs and returns without
                    // showing a dialog.
                    switch (HdcamInitialSetupState.this.viewManager.getScreenState()) {
                        case HDCAMERAS_SOFTAP_SEARCH_AP:
                        case HDCAMERAS_SOFTAP_PASSWORD:
                            retryScreen = ScreenId.HDCAM18_SEARCH_FIRST;
                            break;
                        case HDCAMERAS_SOFTAP_WIFI_CHECK:
                            retryScreen = ScreenId.HDCAMERAS_SOFTAP_PASSWORD;
                            break;
                        default:
                            CameraLogger.logErrorTrace("想定外State:" + HdcamInitialSetupState.this.viewManager.getScreenState());
                            return;
                    }
                    // Code 2 sets the camera SSID as the WiFi target instead of reconnecting, and
                    // returns early.
                    HdcamInitialSetupState.this.networkController.setWifiSsid(HdcamInitialSetupState.this.cameraSettings.getCameraSsid());
                    HdcamInitialSetupState.this.viewManager.showAssociateError(retryScreen);
                    return;
                case 3:
                    HdcamInitialSetupState.this.viewManager.showSetupFailedDialog();
                    break;
                case 4:
                    HdcamInitialSetupState.this.viewManager.showSetupWarning(screenId);
                    break;
                case 5:
                    HdcamInitialSetupState.this.viewManager.showAssociateFailure(screenId);
                    break;
                case 6:
                    HdcamInitialSetupState.this.viewManager.showNoFanWarning(screenId);
                    // Code 6 also returns before the reconnect below.
                    return;
                case 7:
                    HdcamInitialSetupState.this.viewManager.showOtherUserWarning(screenId);
                    break;
                case 8:
                    // Example: onSoftApConnectTimeout passes search confirm and gets the
                    // connect-timeout message. onSoftApTimeout passes the first search screen and
                    // gets showSearchFailure.
                    if (screenId == ScreenId.HDCAM18_SEARCH_CONFIRM) {
                        HdcamInitialSetupState.this.viewManager.showSoftApConnectTimeoutError();
                        break;
                    } else {
                        HdcamInitialSetupState.this.viewManager.showSearchFailure(screenId);
                        break;
                    }
                default:
                    return;
            }
            // Codes 1, 3, 4, 5, 7 and 8 end by reconnecting to the camera-settings SSID. Codes 2
            // and 6 and unknown codes skip it.
            HdcamInitialSetupState.this.networkController.reconnectToSsid(HdcamInitialSetupState.this.cameraSettings.getCameraSsid());
        }

        /**
         * Starts the SoftAP scan sequence: resets the connection, sets channel 2,
         * enables WiFi, and starts the scan start timeout timer when not already running.
         *
         * @return true (always)
         */
        private boolean startSoftApScan() {
            // Results arrive through onWifiScanList or onWifiScanResult. handleScanResult stops
            // the start-scan timer on each result, and this method restarts it only when stopped,
            // so back-to-back rescans keep a pending deadline.
            HdcamInitialSetupState.this.networkController.resetConnection();
            HdcamInitialSetupState.this.networkController.setWifiChannel(2);
            HdcamInitialSetupState.this.networkController.enableWifi();
            if (!HdcamInitialSetupState.this.callManager.isTimerStart(TIMER_TYPE.SOFTAP_STARTSCAN_TIMEOUT_TIMER)) {
                CameraLogger.logTrace("[startTimer] SOFTAP_STARTSCAN_TIMEOUT_TIMER");
                HdcamInitialSetupState.this.callManager.startTimer(TIMER_TYPE.SOFTAP_STARTSCAN_TIMEOUT_TIMER);
            }
            return true;
        }

        /**
         * Connects to the discovered parent AP or shows an error if SSID is not known.
         */
        private void connectToParentAp() {
            // A null target gives error 4 with search confirm. Otherwise the target is stored in
            // the settings and joined with the SoftAP credentials on channel setting 4.
            if (HdcamInitialSetupState.this.targetSsid == null) {
                CameraLogger.logInfo("親機SSID不明の為エラー");
                this.showErrorDialog(4, ScreenId.HDCAM18_SEARCH_CONFIRM);
            } else {
                CameraLogger.logInfo("接続先親機SSID is " + HdcamInitialSetupState.this.targetSsid);
                HdcamInitialSetupState.this.cameraSettings.setTargetSsid(HdcamInitialSetupState.this.targetSsid);
                HdcamInitialSetupState.this.networkController.setWifiChannel(4);
                HdcamInitialSetupState.this.networkController.connectToAccessPoint(
                        HdcamInitialSetupState.this.targetSsid,
                        HdcamInitialSetupState.this.defaultPassword(),
                        HdcamInitialSetupState.this.getPasswordLength(),
                        null, null, null, null);
            }
        }

        /**
         * Stops the WiFi monitor and all setup-related timers.
         */
        private void stopAllSetupTimers() {
            CameraLogger.logTrace("[stopTimer] Network Initial");
            // The total SoftAP timeout is not stopped here. onBack, onInitialSecurity and
            // showErrorDialog stop it separately after calling this.
            HdcamInitialSetupState.this.networkController.stopWifiMonitor();
            HdcamInitialSetupState.this.networkController.setWifiChannel(0);
            CameraLogger.logTrace("[stopTimer] SOFTAP_CONNECT_TIMER");
            CameraLogger.logTrace("[stopTimer] SOFTAP_RESCAN_TIMER");
            CameraLogger.logTrace("[stopTimer] NOTIFY_AP_INFO_TIMER");
            HdcamInitialSetupState.this.callManager.stopTimer(TIMER_TYPE.SOFTAP_CONNECT_TIMER);
            HdcamInitialSetupState.this.callManager.stopTimer(TIMER_TYPE.SOFTAP_RESCAN_TIMER);
            HdcamInitialSetupState.this.callManager.stopTimer(TIMER_TYPE.NOTIFY_AP_INFO_TIMER);
            CameraLogger.logTrace("[stopTimer] HDCAM_SCAN");
            HdcamInitialSetupState.this.callManager.stopTimer(TIMER_TYPE.HDCAM_SCAN);
            CameraLogger.logTrace("[stopTimer] SOFTAP_STARTSCAN_TIMEOUT_TIMER");
            HdcamInitialSetupState.this.callManager.stopTimer(TIMER_TYPE.SOFTAP_STARTSCAN_TIMEOUT_TIMER);
        }
    }
}
