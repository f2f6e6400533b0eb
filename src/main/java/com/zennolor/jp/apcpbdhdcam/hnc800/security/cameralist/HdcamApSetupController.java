/*
 * Runs the phone side of adding a base unit or HD camera. It scans for the unit's soft AP SSID and
 * joins it. It then walks a numbered phase machine that has the unit scan, reads the home AP's
 * encryption, pushes the home Wi-Fi settings and rejoins the home network. On the HDCAM setup
 * screen, requests go out as HdcamRequestManager commands answered in onHncRequest; otherwise they
 * go out as HTTP requests answered in onResponse, and Wi-Fi connect events re-enter through
 * onWifiConnectResult. mScanState, mSetupPhase and the retry counters are shared by these
 * callbacks and the timer callbacks. Failures funnel into ErrorHandler.showErrorDialog, which
 * tears down timers and Wi-Fi and parks the phase at 10.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.cameralist;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.call.control.ControlManager;
import com.zennolor.jp.hnc800.security.database.SecurityBaseInfoDao;
import com.zennolor.jp.hnc800.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppPreferences;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HmdectRequester;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.UpnpDeviceSearch;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.notification.NotificationHelper;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller class for Access point (AP) setup
 *
 */
public class HdcamApSetupController extends AbstractSecurityPresenter {

    /**
     * Single helper instance shared by every callback. Its methods write the outer mSetupPhase and
     * mScanState and stop the outer timers, so an error raised on any path resets the whole setup
     * state, not just the caller's part.
     */
    private ErrorHandler errorHandler = new ErrorHandler();
    /** The base presenter's objects under the names this controller uses. */
    private final HdCameraManager mSettings = hdcamSettings;
    private final ViewManager mViewCtrl = viewController;
    private final HdcamConnectionManager mConnMgr = connectionManager;
    private final ModelInterface mModelIf = modelInterface;
    private final HmdectRequester mCmdSender = commandSender;
    private final CallInterface mDeviceReg = callInterface;
    /**
     * Soft AP scan step read by processScanResults. It is 1 after onWifiConnectSoftAp starts a
     * scan, 2 after a first single match, 3 while confirming that match, 4 once connectToBaseAp
     * has been called, and 0 after showErrorDialog. onSoftApRescanTimeout raises an error only in
     * states 0 and 1, so a target seen at least once still gets a connect attempt.
     */
    private int mScanState = 0;

    /**
     * Step of the AP-info state machine in runApInfoStateMachine, 0 to 10. onWifiNotifyApInfo
     * sets 1, showErrorDialog sets 10, and 9 means every request has gone out and only the wait
     * for the home network remains.
     */
    private int mSetupPhase = 0;
    /**
     * SSID picked from the last scan that matched exactly one target. connectToBaseAp copies it
     * into the settings' SSID and connects to it. It is never set back to null in this class, so
     * only a later single-match scan replaces it.
     */
    private String mTargetSsid = null;
    /**
     * Set when a target seen in state 2 or 3 disappears from a later scan. While it is set, the
     * next single match in state 0 or 1 connects at once instead of starting another confirmation
     * round. onWifiConnectSoftAp clears it for each new search.
     */
    private boolean mIsRescanOrder = false;
    /**
     * Connect-failure counter shared by the soft AP retries on the search screens and by phases 4,
     * 5 and 8 on the check screens. It is incremented before the test and reset on every completed
     * connect and on each new scan. A run of failures therefore gets two reconnects: failure 1
     * retries, failure 2 retries, failure 3 shows the error dialog.
     */
    private int retryCount = 0;

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * this controller. A successful request 114 uses it to run fetchDeviceInfo 15000 ms later.
     */
    private Handler handler = new Handler();
    /**
     * Phase 4 home-AP connect counter, reset when phase 3 starts the test and when phase 4
     * succeeds. It counts only on the HDCAM setup screen, where the third mismatch (count 3) ends
     * phase 4 with an error dialog.
     */
    private int connectRetryCount = 0;

    // リクエストコード105の送信処理
    private Runnable fetchDeviceInfo = new Runnable() {

        // Posted from onResponse after request 114 returns result 0. Builds the request 105 body
        // with interface version 350 and the enabled-function set. A JSON failure goes to the
        // network error dialog, returning to BASE_SEARCH_FIRST.
        @Override
        public void run() {
            try {
                final JSONObject param = new JSONObject();
                param.put("dataInterfaceVer", 350);
                param.put("enableFunctions", mSettings.getEnableFunctions());
                CameraLogger.logTrace("RequestCode:" + 105);
                mConnMgr.sendHttpRequest(0, 105, param, null);
            } catch (JSONException e) {
                CameraLogger.logErrorTrace(e.getMessage());
                errorHandler.showErrorDialog(3, ScreenId.BASE_SEARCH_FIRST);
            }
        }
    };

    /**
     * Counts configurations whose SSID field equals ssid exactly, with no quote stripping, so a
     * value stored with surrounding quote marks does not match the bare name. A null ssid yields 0
     * before the list is touched. The count is logged, and the only caller tests it against 0.
     */
    private int countMatchingSsid(List<WifiConfiguration> results, String ssid) {
        int count = 0;
        if (ssid == null) {
            return 0;
        }
        for (WifiConfiguration conf : results) {
            if (conf.SSID.equals(ssid)) {
                count++;
            }
        }
        CameraLogger.logTrace("[findDevice] " + ssid + " is " + count);
        return count;
    }

    /**
     * ネットワークのSSID部のクォーテーション除去メソッド
     *
     * @param config Wi-Fi接続設定オブジェクト
     * @return サニタイズされたSSID
     */
    private String getUnquotedSsid(WifiConfiguration config) {
        // A null config gives null rather than throwing.
        if (config == null) {
            return null;
        }
        String configSsid = config.SSID;
        // Strips one pair of surrounding double quotes only when both are present and something
        // lies between them. The quoted form of Home becomes Home, while a bare pair of quotes
        // (length 2) or a value quoted on one side only is returned unchanged.
        if (configSsid != null && configSsid.startsWith("\"") && configSsid.endsWith("\"") && configSsid.length() > 2) {
            configSsid = configSsid.substring(1, configSsid.length() - 1);
        }
        return configSsid;
    }

    /**
     * 対象親機検出
     *
     * @param results スキャン結果SSID一覧
     * @param ssids   検索対象SSID一覧
     * @return スキャン結果に含まれる検索対象SSID一覧
     */
    private List<String> filterFoundSsids(List<WifiConfiguration> results, List<String> ssids) {
        // Keeps the order of ssids and adds each target whose match count is above 0. The size
        // tells processScanResults how many distinct targets are on air: targets [A, B] checked
        // against results holding B twice give [B], size 1, not 2.
        List<String> found = new ArrayList<>();
        for (String ssid : ssids) {
            if (countMatchingSsid(results, ssid) > 0) {
                found.add(ssid);
            }
        }
        return found;
    }

    /**
     * スレッドスリープ
     */
    private synchronized void waitMillis(long millis) {
        // Uses Object.wait rather than Thread.sleep. Because the method is synchronized, the
        // monitor is released while waiting, so this controller's other synchronized methods can
        // run during the pause. An interrupt ends the pause early and is swallowed.
        try {
            this.wait(millis);
        } catch (InterruptedException e) {
            // 何もしない
        }
    }

    /**
     * 親機へのAP情報通知処理を進める
     *
     * @param arg レスポンスデータ
     */
    private synchronized void runApInfoStateMachine(Object arg) {
        // Every phase compares the value from getWifiBssid with the SSID it expects through
        // setWifiCredentials(expected, current). A false result sends the phase into its retry or
        // error branch.
        String ssid = mConnMgr.getWifiBssid();
        // On the HDCAM setup screen, the method first waits for the network to be up and then
        // rereads the current value. If the wait fails, it carries on with the value read before
        // the wait.
        if (mSettings.isHdcamSetupScreen()) {
            if (mConnMgr.waitNetworkConnected()) {
                CameraLogger.logTrace("Network connected");
                ssid = mConnMgr.getWifiBssid();
            } else {
                CameraLogger.logTrace("executeApInfoStateMachine, network notconnected");
                mConnMgr.isWifiEnabled();
            }
        }
        CameraLogger.logVerbose("NotifyAPInfoState：" + mSetupPhase + "/現在接続中のSSID:" + ssid);

        // A missing base SSID aborts before the switch in every phase, including 0 and 10. The
        // error dialog that follows sets the phase to 10 itself.
        String baseSsid = mSettings.getBaseSsid();
        if (baseSsid == null) {
            CameraLogger.logInfo("親機SSID不明の為エラー");

            if (mSettings.isHdcamSetupScreen()) {
                errorHandler.showErrorDialog(3, ScreenId.HNC800_HDCAM_SEARCH_FIRST);
            } else {
                errorHandler.showErrorDialog(3, ScreenId.BASE_SEARCH_FIRST);
            }

            return;
        }

        // Each sending phase stores the next phase number before its request goes out, because the
        // reply re-enters this method and the switch must land on the step that handles it.
        // Replies arrive through onResponse (101, 102, 104 and responseCode 4), onHncRequest
        // (10011, 10012, 10014) and onWifiConnectResult on the check screens. Phase 3 can also
        // recurse straight into 5, and phase 6 into 7.
        switch (mSetupPhase) {
            // Phase 0 is the idle value restored by the scan-timeout, abort and notify-timeout
            // paths; an event arriving then is only logged.
            case 0:
                CameraLogger.logTrace("親機へAP情報通知処理 未処理");
                break;

            case 1:
                // The notify timer is started only if it is not already running. Repeated passes
                // through phase 1 after reconnects therefore do not extend the overall deadline
                // that onNotifyApInfoTimeout enforces.
                if (!this.mModelIf.isTimerStart(TIMER_TYPE.NOTIFY_AP_INFO_TIMER)) {
                    CameraLogger.logTrace("[startTimer] NOTIFY_AP_INFO_TIMER");
                    this.mModelIf.startTimer(TIMER_TYPE.NOTIFY_AP_INFO_TIMER);
                    mViewCtrl.toggleProgress(true);
                }

                // Phase 1 needs the phone on the base soft AP. If it is elsewhere, the phone
                // reconnects with the soft AP credentials and stays in phase 1; the
                // connect-complete event on a check screen then calls back in here.
                if (!mConnMgr.setWifiCredentials(baseSsid, ssid)) {
                    CameraLogger.logTrace("別のAPへ接続の為リトライ");

                    this.mConnMgr.enableWifi();
                    this.mConnMgr.setReceiverFlags(4);
                    mConnMgr.connectEnterpriseWifi(baseSsid, getSoftApPassword(), getSoftApEncryption(), null, null, null, null);

                } else {
                    CameraLogger.logTrace("親機にスキャン要求");

                    // Advances before sending so the scan reply is handled by phase 2.
                    mSetupPhase = 2;
                    // Wi-Fi handling is switched off and the receiver flags cleared while a
                    // request is in flight. Elsewhere, enableWifi with flag 4 precedes connects
                    // and flag 2 precedes scans, so these pairs must stay together.
                    this.mConnMgr.disableWifi();
                    this.mConnMgr.setReceiverFlags(0);

                    if (mSettings.isHdcamSetupScreen()) {
                        try {
                            // If the command cannot be sent, only a communication error is shown.
                            // The phase stays at 2 and no error dialog resets the state.
                            HdcamRequestManager.getInstance().sendJsonCommand(10011, (JSONObject) null);
                        } catch (HdcamRequestManager.HdcamRequestException e) {
                            mViewCtrl.showCommunicationError();
                        }
                    } else {
                        try {
                            // The base-unit route names the home SSID in request 101. A JSON build
                            // failure returns the user to WIFI_PASSWORD.
                            final JSONObject param = new JSONObject();
                            param.put("SSID", this.mSettings.getSsid());

                            this.mConnMgr.sendHttpRequest(0, 101, param, null);
                        } catch (JSONException e) {
                            errorHandler.showErrorDialog(3, ScreenId.WIFI_PASSWORD);
                        }
                    }
                }
                break;

            case 2:
                // Phase 2 runs on the scan reply. The phone must still be on the base soft AP, so
                // a mismatch here is a connect error rather than a retry.
                if (!mConnMgr.setWifiCredentials(baseSsid, ssid)) {
                    CameraLogger.logTrace("別のAPへ接続してしまっているのでエラーを表示");

                    if (mSettings.isHdcamSetupScreen()) {
                        errorHandler.showErrorDialog(2, ScreenId.HNC800_HDCAM_WIFI_PASSWORD);
                    } else {
                        errorHandler.showErrorDialog(2, ScreenId.WIFI_PASSWORD);
                    }
                    return;
                }

                CameraLogger.logTrace("スキャン結果一覧を要求");

                // Both routes set phase 3 before asking for the AP list (102 or 10012), so the
                // list reply lands in phase 3 with the reply JSON as arg.
                if (mSettings.isHdcamSetupScreen() == false) {
                    try {
                        mSetupPhase = 3;
                        this.mConnMgr.sendHttpRequest(0, 102, (JSONObject) null, (UiEvent) null);
                    } catch (JSONException e) {
                        errorHandler.showErrorDialog(3, ScreenId.WIFI_PASSWORD);
                    }
                } else {
                    mSetupPhase = 3;
                    try {
                        HdcamRequestManager.getInstance().sendJsonCommand(10012, (JSONObject) null);
                    } catch (HdcamRequestManager.HdcamRequestException e) {
                        e.printStackTrace();
                        mViewCtrl.showCommunicationError();
                    }
                }
                break;

            case 3:
                // Phase 3 is the only phase that reads arg. Callers that pass null, such as
                // onWifiConnectResult on a check screen, reach this error branch if the phase is
                // 3.
                if ((arg == null) || !(arg instanceof JSONObject)) {
                    CameraLogger.logTrace("JSONデータ異常");
                    if (mSettings.isHdcamSetupScreen()) {
                        errorHandler.showErrorDialog(3, ScreenId.HNC800_HDCAM_WIFI_PASSWORD);
                    } else {
                        errorHandler.showErrorDialog(3, ScreenId.WIFI_PASSWORD);
                    }
                    return;
                }

                final JSONObject arg1 = (JSONObject) arg;
                boolean isFound = false;

                try {
                    // Expects data.accessPoints to be an array of objects with string SSID and
                    // Encryption fields. The first entry whose SSID equals the stored home SSID
                    // wins, and its Encryption string is parsed, so "4" is stored as encryption
                    // type 4.
                    final JSONArray listArray = arg1.getJSONObject("data").getJSONArray("accessPoints");
                    for (int i = 0; i < listArray.length(); i++) {
                        final JSONObject ap = listArray.getJSONObject(i);
                        String scanSsid = ap.getString("SSID");
                        CameraLogger.logTrace("[Find List] ssid is " + scanSsid);
                        if (this.mSettings.getSsid().equals(scanSsid)) {
                            int encryption = Integer.valueOf(ap.getString("Encryption"));

                            this.mSettings.setEncryptionType(encryption);

                            isFound = true;
                            break;
                        }
                    }

                } catch (JSONException e) {
                    // A missing data, accessPoints, SSID or Encryption key lands here and ends the
                    // setup with the network error dialog.
                    if (mSettings.isHdcamSetupScreen()) {
                        errorHandler.showErrorDialog(3, ScreenId.HNC800_HDCAM_WIFI_PASSWORD);
                    } else {
                        errorHandler.showErrorDialog(3, ScreenId.WIFI_PASSWORD);
                    }
                    return;
                }

                // On the HDCAM screen, the home SSID need not appear in the unit's list.
                // checkEncryption derives the type from the phone's own Wi-Fi data, and the flow
                // continues as if the SSID were found. On the base-unit route, a missing SSID is
                // an error.
                if (!isFound) {
                    if (mSettings.isHdcamSetupScreen()) {
                        checkEncryption();
                        isFound = true;
                    }
                }

                if (!isFound) {
                    CameraLogger.logTrace("HTTP-Requtest scan result -> Not Found!");
                    if (mSettings.isHdcamSetupScreen()) {
                        errorHandler.showErrorDialog(3, ScreenId.HNC800_HDCAM_WIFI_PASSWORD);
                    } else {
                        errorHandler.showErrorDialog(3, ScreenId.WIFI_PASSWORD);
                    }
                } else if (Build.VERSION.SDK_INT >= 29) {
                    CameraLogger.logTrace("発見  -> 親機AP設定更新");

                    mSetupPhase = 5;
                    runApInfoStateMachine(null);
                } else {
                    CameraLogger.logTrace("スキャン結果確認 -> 発見 -> 元APが接続できるか確認");
                    // Below API 29, the phone first checks that the home credentials work by
                    // joining the home AP with the stored static IP fields. Phase 4 judges the
                    // result on the next connect event.
                    mSetupPhase = 4;
                    this.mConnMgr.enableWifi();
                    this.mConnMgr.setReceiverFlags(4);
                    connectRetryCount = 0;
                    this.mConnMgr.connectWithSettings(this.mSettings.getSsid(), this.mSettings.getPassword(), this.mSettings.getEncryptionType(),
                            this.mSettings.getStaticIpAddress(), this.mSettings.getStaticGateway(), this.mSettings.getStaticSubnetMask(), this.mSettings.getStaticDns());
                }
                break;

            case 4:
                // Home AP reached: the counter is cleared and the phone returns to the base soft
                // AP for phase 5.
                if (mConnMgr.setWifiCredentials(mSettings.getSsid(), ssid)) {
                    connectRetryCount = 0;
                    CameraLogger.logTrace("元AP接続成功  -> SoftAP接続へ");
                    mSetupPhase = 5;
                    this.mConnMgr.connectEnterpriseWifi(baseSsid, this.getSoftApPassword(), this.getSoftApEncryption(), null, null, null, null);

                } else {
                    CameraLogger.logTrace("retryConnectAp :" + connectRetryCount + " getSSID :" + mSettings.getSsid());
                    // connectRetryCount counts only on the HDCAM screen, so only there can the
                    // limit below be reached.
                    if (mSettings.isHdcamSetupScreen()) {
                        connectRetryCount++;
                    }
                    if (connectRetryCount > 2) {
                        CameraLogger.logTrace("retryConnectAp :" + connectRetryCount);
                        connectRetryCount = 0;
                        if (mSettings.isHdcamSetupScreen()) {
                            errorHandler.showErrorDialog(2, ScreenId.HNC800_HDCAM_WIFI_PASSWORD);
                        }
                        return;
                    } else {
                        CameraLogger.logTrace("別のAPへ接続の為リトライ");

                        // From API 29, this branch stops without reconnecting.
                        if (Build.VERSION.SDK_INT >= 29) {
                            return;
                        }

                        // The 3-second waitMillis pause runs when isStaticAddress is false. It
                        // releases this object's monitor for its duration.
                        if (!mSettings.isStaticAddress()) {
                            CameraLogger.logTrace("Static指定なので3secWaitする");
                            waitMillis(3000);
                        }
                        this.mConnMgr.connectWithSettings(mSettings.getSsid(), mSettings.getPassword(), mSettings.getEncryptionType(), mSettings.getStaticIpAddress(), mSettings.getStaticGateway(), mSettings.getStaticSubnetMask(), mSettings.getStaticDns());
                    }
                }
                break;

            case 5:
                // Phase 5 needs the base soft AP again. As in phase 4, the reconnect on a mismatch
                // is skipped from API 29.
                if (!mConnMgr.setWifiCredentials(baseSsid, ssid)) {
                    CameraLogger.logTrace("別のAPへ接続の為リトライ");
                    if (Build.VERSION.SDK_INT >= 29) {
                        return;
                    }

                    this.mConnMgr.connectEnterpriseWifi(baseSsid, this.getSoftApPassword(), this.getSoftApEncryption(), null, null, null, null);
                } else {
                    if (!mSettings.isStaticAddress()) {
                        CameraLogger.logTrace("Static指定なので3secWaitする");
                        waitMillis(3000);
                    }

                    CameraLogger.logTrace("SOFTAP接続成功 -> 親機AP設定更新");
                    // Wi-Fi handling is switched off before the settings are sent, and phase 6 is
                    // set just before each send so the reply lands there. requestFactory builds
                    // the body: buildWifiSettings for command 10014, buildWifiSettingsAlt for
                    // request 104. A build or send failure shows a communication error and leaves
                    // the phase at 6.
                    this.mConnMgr.disableWifi();
                    this.mConnMgr.setReceiverFlags(0);
                    try {
                        if (mSettings.isHdcamSetupScreen()) {
                            JSONObject param = requestFactory.buildWifiSettings();
                            mSetupPhase = 6;
                            HdcamRequestManager.getInstance().sendJsonCommand(10014, param);
                        } else {
                            JSONObject param = requestFactory.buildWifiSettingsAlt();
                            mSetupPhase = 6;
                            this.mConnMgr.sendHttpRequest(0, 104, param, null);
                        }

                    } catch (JSONException e) {
                        mViewCtrl.showCommunicationError();
                    } catch (HdcamRequestManager.HdcamRequestException e) {
                        mViewCtrl.showCommunicationError();
                    }
                }

                break;

            case 6:
                // Phase 6 runs on the settings reply and, like phase 2, treats being off the soft
                // AP as a connect error.
                if (!mConnMgr.setWifiCredentials(baseSsid, ssid)) {
                    CameraLogger.logTrace("別のAPへ接続してしまっているのでエラーを表示");

                    if (mSettings.isHdcamSetupScreen()) {
                        errorHandler.showErrorDialog(2, ScreenId.HNC800_HDCAM_WIFI_PASSWORD);
                    } else {
                        errorHandler.showErrorDialog(2, ScreenId.WIFI_PASSWORD);
                    }
                    return;
                }
                CameraLogger.logTrace("親機AP設定更新成功 ->AccessPoint情報設定完了を通知");

                // The HDCAM route sends no separate completion request and recurses straight into
                // phase 7. The base-unit route sends through mCmdSender with type 4; a reply
                // carrying responseCode 4 is routed by onResponse back here into phase 7.
                if (mSettings.isHdcamSetupScreen()) {
                    mSetupPhase = 7;
                    runApInfoStateMachine(null);
                } else {
                    try {
                        mSetupPhase = 7;
                        mCmdSender.sendRequest(4, 102, null, null);
                    } catch (JSONException e) {
                        errorHandler.showErrorDialog(3, ScreenId.WIFI_PASSWORD);
                    }
                }
                break;
            case 7:
                if (!mConnMgr.setWifiCredentials(baseSsid, ssid)) {
                    CameraLogger.logTrace("別のAPへ接続してしまっているのでエラーを表示");

                    if (mSettings.isHdcamSetupScreen()) {
                        errorHandler.showErrorDialog(2, ScreenId.HNC800_HDCAM_WIFI_PASSWORD);
                    } else {
                        errorHandler.showErrorDialog(2, ScreenId.WIFI_PASSWORD);
                    }
                    return;
                }
                CameraLogger.logTrace("AccessPoint情報設定完了 -> 元APへ元の状態で接続");

                // Phase 8 is set before the phone leaves the soft AP. From API 29 the phone only
                // disconnects. Below that, it joins the home AP using the getSoftApIp, gateway,
                // subnet and DNS fields rather than the static fields used in phase 4.
                mSetupPhase = 8;
                this.mConnMgr.enableWifi();
                this.mConnMgr.setReceiverFlags(4);

                if (Build.VERSION.SDK_INT >= 29) {
                    mConnMgr.disconnectWifi();
                } else {
                    this.mConnMgr.connectWithSettings(this.mSettings.getSsid(), this.mSettings.getPassword(), this.mSettings.getEncryptionType(), this.mSettings.getSoftApIp(), this.mSettings.getSoftApGateway(), this.mSettings.getSoftApSubnet(), this.mSettings.getSoftApDns());
                }
                break;

            case 8:
                // Phase 8 waits for the home AP. A mismatch retries below API 29 and simply
                // returns from API 29 on.
                if (!mConnMgr.setWifiCredentials(mSettings.getSsid(), ssid)) {
                    CameraLogger.logTrace("別のAPへ接続の為リトライ");
                    if (Build.VERSION.SDK_INT >= 29) {
                        return;
                    }

                    if (!mSettings.isStaticAddress()) {
                        CameraLogger.logTrace("Static指定なので3secWaitする");
                        waitMillis(3000);
                    }
                    this.mConnMgr.connectWithSettings(this.mSettings.getSsid(), this.mSettings.getPassword(), this.mSettings.getEncryptionType(), this.mSettings.getSoftApIp(), this.mSettings.getSoftApGateway(), this.mSettings.getSoftApSubnet(), this.mSettings.getSoftApDns());
                } else {
                    CameraLogger.logTrace("元AP接続成功  -> SIP処理へ");

                    // Setting phase 9 before starting the thread marks every request as sent.
                    // onNotifyApInfoTimeout and the thread both test for 9, and whichever acts
                    // first moves the phase off 9.
                    this.mConnMgr.disableWifi();
                    this.mConnMgr.setReceiverFlags(0);
                    mConnMgr.resetNetworkState();
                    mSetupPhase = 9;

                    // A background thread waits 60 s, or 90 s on the HDCAM screen, for the unit to
                    // join the home network without blocking the caller. The base-unit route then
                    // fires RESCAN. The HDCAM route stops timers and restarts the search only if
                    // the phase is still 9: if onNotifyApInfoTimeout ran first it set 0, so the
                    // restart is not done twice.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int wait = 60000;
                            try {
                                if (mSettings.isHdcamSetupScreen()) {
                                    wait = 90000;
                                }

                                CameraLogger.logTrace(wait / 1000 + "秒待機");
                                Thread.sleep(wait);
                                CameraLogger.logTrace("再開");

                                if (!mSettings.isHdcamSetupScreen()) {
                                    CameraLogger.logTrace("No screen transition. Starts target hub searching.");
                                    mViewCtrl.notifyUiEvent(UiEvent.RESCAN);
                                } else {
                                    errorHandler.stopAllTimers();
                                    mViewCtrl.toggleProgress(false);
                                    if (mSetupPhase == 9) {
                                        restartSetupIfConnected();
                                    }
                                }
                            } catch (InterruptedException e) {
                                // An interrupt during the wait is treated as a failure of the
                                // whole setup.
                                if (mSettings.isHdcamSetupScreen()) {
                                    errorHandler.showErrorDialog(3, ScreenId.HNC800_HDCAM_WIFI_PASSWORD);
                                } else {
                                    errorHandler.showErrorDialog(3, ScreenId.WIFI_PASSWORD);
                                }
                            }
                        }
                    }).start();
                }
                break;

            // Phase 10 is set by showErrorDialog. A later pass only returns to the matching
            // password screen.
            case 10:
                if (mSettings.isHdcamSetupScreen()) {
                    mViewCtrl.changeScreen(ScreenId.HNC800_HDCAM_WIFI_PASSWORD);
                } else {
                    mViewCtrl.changeScreen(ScreenId.WIFI_PASSWORD);
                }
                break;

            default:
                break;

        }
    }

    /**
     * カメラ検出タイマーを停止し、未検出エラーを表示する
     */
    private void showHdcamNotFound() {
        // Stops the three HD camera scan timers so none fires after the message. It then shows one
        // transition that joins three strings with blank lines, returns to
        // HNC800_HDCAM_SEARCH_FIRST and carries the FAQ link string as its tag.
        this.mModelIf.stopTimer(TIMER_TYPE.HDCAM_SCAN);
        this.mModelIf.stopTimer(TIMER_TYPE.HDCAM_SCAN_TIMEOUT);
        this.mModelIf.stopTimer(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT);

        Context context = ModelInterface.getInstance().getAppContext();

        StringBuilder message = new StringBuilder()
                .append(context.getString(R.string.hdcam_first_setting_not_found))
                .append("\n\n")
                .append(context.getString(R.string.hdcam_add_phone_not_found))
                .append("\n\n")
                .append(context.getString(R.string.hnc800_faq_refer));

        ViewManager.TransitionRequest request = new ViewManager.TransitionRequest(R.string.error, message.toString(), ScreenId.HNC800_HDCAM_SEARCH_FIRST, true).withTag(context.getString(R.string.hnc800_faq_link_camera_not_found));

        this.mViewCtrl.showTransition(request);
    }

    /**
     * SoftAP接続用パスワード取得
     *
     * @return パスワード
     */
    private String getSoftApPassword() {
        if (this.mSettings.isHdcamSetupScreen()) {
            return "00000000";
        }
        return "00000000";
    }

    /**
     * SoftAP接続用暗号化方式取得
     *
     * @return 暗号化方式
     */
    private int getSoftApEncryption() {
        // Encryption code paired with getSoftApPassword in every connectEnterpriseWifi call to a
        // base SSID: 16 on the HDCAM setup screen, 4 otherwise.
        if (this.mSettings.isHdcamSetupScreen()) {
            return 16;
        }
        return 4;
    }

    /**
     * WiFiManagerの取得メソッド
     *
     * @return WiFiManager
     */
    private WifiManager getWifiManager() {
        // The context is read from ModelInterface. A null context or a null system service yields
        // null, which checkEncryption treats as no saved network, keeping its default of 128.
        Context context = ModelInterface.getInstance().getAppContext().getApplicationContext();
        if (context == null) {
            CameraLogger.logTrace("context is null!");
            return null;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            CameraLogger.logTrace("WiFiManager is null!");
        }
        return wifi;
    }

    /**
     * 元APに接続済みならカメラ検索を再開し、未接続ならアプリ再起動画面へ遷移する
     */
    private void restartSetupIfConnected() {
        // Compares the current connection with the home SSID. On a match, the previous search
        // lists and results are cleared before HDCAM_RESCAN is fired and HDCAM_SCAN_TIMEOUT is
        // started, so the new search starts empty. Otherwise the user is sent to the restart-app
        // screen.
        String ssid = mConnMgr.getWifiBssid();
        String targetSsid = mSettings.getSsid();
        if (mConnMgr.setWifiCredentials(targetSsid, ssid)) {
            mSettings.setFoundSsids(null);
            mSettings.setFoundDevices(null);
            mSettings.clearSearchResult();
            mViewCtrl.notifyUiEvent(UiEvent.HDCAM_RESCAN);
            ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAM_SCAN_TIMEOUT);
            return;
        }
        mViewCtrl.changeScreen(ScreenId.HNC800_HDCAM_SETUP_RESTART_APP);
    }

    /**
     * Leaves maintenance mode after the mode change request: stops the rescan timer started with
     * it. Without a fan, the flag stays for EXIT_HMDECT, which picks its finish event from it.
     */
    private void finishMaintenanceMode(boolean noFan) {
        this.mModelIf.stopTimer(TIMER_TYPE.SOFTAP_RESCAN_TIMER);
        if (!noFan) {
            this.mSettings.putExtra("maintenance_mode", Boolean.FALSE);
        }
    }

    /**
     * stopAllTimers also disables Wi-Fi handling and clears the receiver flags before the network
     * state is reset and the search start screen is shown.
     */
    private void cancelHdcamSetup() {
        errorHandler.stopAllTimers();
        mConnMgr.resetNetworkState();
        mViewCtrl.changeScreen(ScreenId.HNC800_HDCAM_SEARCH_FIRST);
    }

    /**
     * Wi-Fiスキャン結果から親機SoftAPを検出する
     *
     * @param results スキャン結果一覧
     * @return 処理結果
     */
    private ScreenResult processScanResults(List<WifiConfiguration> results) {
        // A result has arrived, so the start-scan timeout that would otherwise run
        // onStartScanTimeout is stopped first.
        if (this.mModelIf.isTimerStart(TIMER_TYPE.SOFTAP_STARTSCAN_TIMEOUT_TIMER)) {
            CameraLogger.logTrace("stopTimer SOFTAP_STARTSCAN_TIMEOUT_TIMER");
            this.mModelIf.stopTimer(TIMER_TYPE.SOFTAP_STARTSCAN_TIMEOUT_TIMER);
        }
        // A null list ends the search: a communication error on the HDCAM screen, the network
        // error dialog otherwise.
        if (results == null) {
            if (mSettings.isHdcamSetupScreen()) {
                mViewCtrl.showCommunicationError();
            } else {
                errorHandler.showErrorDialog(3, ScreenId.BASE_SEARCH_FIRST);
            }
            return ScreenResult.NOT_CHANGE;
        }
        CameraLogger.logTrace("[eventUiScanResult]");
        CameraLogger.logTrace("findResult is " + results);
        int searchType;
        // Search type 2 selects the HDCAM target SSIDs from getSearchSsids, and type 1 the
        // base-unit ones.
        if (mSettings.isHdcamSetupScreen()) {
            searchType = 2;
        } else {
            mSettings.hasBaseUnit();
            searchType = 1;
        }
        final List<String> targets = mSettings.getSearchSsids(searchType);
        // Results matter only on the two search-AP screens; on any other screen they are dropped.
        switch (mViewCtrl.getScreenState()) {
            case BASE_SEARCH_AP:
            case HNC800_HDCAM_SEARCH_AP: {
                List<String> found;
                // Trace for target T. In state 1, a scan finds T, so the rescan timer starts and
                // the state becomes 2 with another scan. T found again while the timer runs gives
                // state 3, and scans repeat until onSoftApRescanTimeout stops the timer; the next
                // hit then gives state 4 and connectToBaseAp. If T vanishes in state 2 or 3, the
                // flag is set, the timer stopped and state 1 resumed, where the next single hit
                // connects at once. Two or more distinct targets at any step give error 1.
                switch (mScanState) {
                    case 0:
                    case 1:
                        found = filterFoundSsids(results, targets);
                        CameraLogger.logTrace("[findDevice] Scan state is " + mScanState);
                        if (found.size() == 0) {
                            // No target yet: scan again in the same state. The search is then
                            // bounded by the timers started in onWifiConnectSoftAp.
                            errorHandler.startSoftApScan();
                        } else if (found.size() == 1) {
                            // Starts the confirmation window only once; a running timer is left as
                            // is.
                            if (!mModelIf.isTimerStart(TIMER_TYPE.SOFTAP_RESCAN_TIMER)) {
                                mModelIf.startTimer(TIMER_TYPE.SOFTAP_RESCAN_TIMER);
                            }
                            if (mIsRescanOrder) {
                                mTargetSsid = found.get(0);
                                if (mTargetSsid != null) {
                                    // The stored SSID is cleared here and replaced by the target
                                    // inside connectToBaseAp. The break leaves the inner switch,
                                    // skipping the state-2 step below.
                                    mSettings.setSsid(null);
                                    mScanState = 4;
                                    errorHandler.connectToBaseAp();
                                    break;
                                }
                            }
                            mScanState = 2;
                            errorHandler.startSoftApScan();
                        } else {
                            errorHandler.showErrorDialog(1, mSettings.isHdcamSetupScreen() ? ScreenId.HNC800_HDCAM_SEARCH_FIRST : ScreenId.BASE_SEARCH_FIRST);
                        }
                        break;
                    case 2:
                        found = filterFoundSsids(results, targets);
                        CameraLogger.logTrace("[findDevice] Scan state is " + mScanState);
                        // Target lost after being seen. The state goes back to 1 with
                        // mIsRescanOrder set and the window closed, so the next sighting connects
                        // without confirming again.
                        if (found.size() == 0) {
                            mIsRescanOrder = true;
                            mScanState = 1;
                            mModelIf.stopTimer(TIMER_TYPE.SOFTAP_RESCAN_TIMER);
                            errorHandler.startSoftApScan();
                        } else if (found.size() == 1) {
                            mTargetSsid = found.get(0);
                            if (mTargetSsid == null) {
                                CameraLogger.logInfo("接続先SSID不明");
                                errorHandler.showErrorDialog(1, mSettings.isHdcamSetupScreen() ? ScreenId.HNC800_HDCAM_SEARCH_FIRST : ScreenId.BASE_SEARCH_FIRST);
                                break;
                            }
                            mSettings.setSsid(null);
                            // While the rescan window runs, confirmation continues in state 3;
                            // once the window has been stopped, the phone connects.
                            if (mModelIf.isTimerStart(TIMER_TYPE.SOFTAP_RESCAN_TIMER)) {
                                mScanState = 3;
                                errorHandler.startSoftApScan();
                            } else {
                                mScanState = 4;
                                errorHandler.connectToBaseAp();
                            }
                        } else {
                            errorHandler.showErrorDialog(1, mSettings.isHdcamSetupScreen() ? ScreenId.HNC800_HDCAM_SEARCH_FIRST : ScreenId.BASE_SEARCH_FIRST);
                        }
                        break;
                    case 3:
                        found = filterFoundSsids(results, targets);
                        CameraLogger.logTrace("[findDevice] Scan state is " + mScanState);
                        if (found.size() == 0) {
                            mIsRescanOrder = true;
                            mScanState = 1;
                            mModelIf.stopTimer(TIMER_TYPE.SOFTAP_RESCAN_TIMER);
                            errorHandler.startSoftApScan();
                        } else if (found.size() == 1) {
                            mTargetSsid = found.get(0);
                            if (mTargetSsid == null) {
                                CameraLogger.logInfo("接続先SSID不明");
                                errorHandler.showErrorDialog(1, mSettings.isHdcamSetupScreen() ? ScreenId.HNC800_HDCAM_SEARCH_FIRST : ScreenId.BASE_SEARCH_FIRST);
                                break;
                            }
                            mSettings.setSsid(null);
                            // State 3 stays 3 while the window runs, so confirmation repeats on
                            // each scan until the timer is stopped.
                            if (mModelIf.isTimerStart(TIMER_TYPE.SOFTAP_RESCAN_TIMER)) {
                                errorHandler.startSoftApScan();
                            } else {
                                mScanState = 4;
                                errorHandler.connectToBaseAp();
                            }
                        } else {
                            errorHandler.showErrorDialog(1, mSettings.isHdcamSetupScreen() ? ScreenId.HNC800_HDCAM_SEARCH_FIRST : ScreenId.BASE_SEARCH_FIRST);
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

    @Override
    public ScreenResult getScreenType() {
        return ScreenResult.HNC800_INITIAL;
    }

    @Override
    public ScreenResult onWifiConnectResult(int status) {

        // Wi-FiのConnection Result通知
        CameraLogger.logTrace("eventUiChangeWiFi connct-Result is " + status);

        switch (status) {
            // Connection Complete
            case 0: {
                String ssid = this.mConnMgr.getWifiBssid();
                // On the HDCAM screen, a connect event is acted on only after waitNetworkConnected
                // succeeds. If the wait fails, nothing changes and a later event or timer decides.
                if (this.mSettings.isHdcamSetupScreen()) {
                    CameraLogger.logInfo("eventUiChangeWiFi connectedSSID is Null. Trial start.");
                    if (!this.mConnMgr.waitNetworkConnected()) {
                        CameraLogger.logInfo("[HdcamInitial re-connect to access point]");
                        this.mConnMgr.isWifiEnabled();
                        return ScreenResult.NOT_CHANGE;
                    }
                    ssid = this.mConnMgr.getWifiBssid();
                    CameraLogger.logInfo("eventUiChangeWiFi connectedSSID is not null: " + ssid);
                }

                String baseSsid = this.mSettings.getBaseSsid();
                CameraLogger.logTrace("[Connect] Complete!! ConnectedSSID is " + ssid);
                // Any completed connect clears the shared failure counter, so retries count only
                // consecutive failures.
                this.retryCount = 0;
                switch (this.mViewCtrl.getScreenState()) {
                    // SoftAP Connect
                    case BASE_SEARCH_AP:
                    case HNC800_HDCAM_SEARCH_AP:
                        if (baseSsid == null) {
                            CameraLogger.logInfo("親機SSID不明の為エラー");
                            this.errorHandler.showErrorDialog(3, (this.mSettings.isHdcamSetupScreen() ? ScreenId.HNC800_HDCAM_SEARCH_FIRST : ScreenId.BASE_SEARCH_FIRST));
                            break;
                        }
                        if (this.mConnMgr.setWifiCredentials(ssid, baseSsid)) {
                            // From API 29, the connection is also checked with isWifiConfigured.
                            // When that is false, the branch ends silently and leaves the running
                            // timers to end the attempt.
                            if (Build.VERSION.SDK_INT >= 29 && !this.mConnMgr.isWifiConfigured()) {
                                CameraLogger.logInfo("Soft Ap is not available.");
                                break;
                            }
                            // The phone's MAC is required. It is stored under the number from
                            // allocateHdcamNumber, which is also set as the override so later
                            // steps use the same number. Without a MAC, the setup ends with the
                            // network error dialog.
                            final String macAddr = mModelIf.getOwnMacAddress();
                            if (macAddr == null) {
                                CameraLogger.logInfo("自端末MACアドレス取得失敗->エラー表示");
                                this.errorHandler.showErrorDialog(3, (this.mSettings.isHdcamSetupScreen() ? ScreenId.HNC800_HDCAM_SEARCH_FIRST : ScreenId.BASE_SEARCH_FIRST));
                                break;
                            }
                            final int newNumber = mSettings.allocateHdcamNumber();
                            mSettings.setHdcamNumberOverride(newNumber);
                            SecurityBaseInfoDao.setString(this.mModelIf.getAppContext().getContentResolver(), newNumber, "own_mac_address", macAddr);
                            CameraLogger.logTrace("MAC address save to baseinfo DB. macAddr=" + macAddr);
                            // The soft AP has been reached, so all search timers stop before the
                            // screen changes.
                            this.errorHandler.stopAllTimers();
                            mViewCtrl.toggleProgress(false);

                            // Three continuations: HDCAM goes to its password screen; a setup
                            // without a base unit goes to WIFI_PASSWORD; one with a base unit
                            // sends request 113 with the enabled functions. A failed 113 reply
                            // shows error 6 in onResponse.
                            if (this.mSettings.isHdcamSetupScreen()) {
                                this.mViewCtrl.changeScreen(ScreenId.HNC800_HDCAM_WIFI_PASSWORD);
                            } else if (!mSettings.hasBaseUnit()) {
                                this.mViewCtrl.changeScreen(ScreenId.WIFI_PASSWORD);
                            } else {
                                try {
                                    final JSONObject param = new JSONObject();
                                    param.put("enableFunctions", mSettings.getEnableFunctions());

                                    this.mConnMgr.sendHttpRequest(0, 113, param, null);

                                } catch (final JSONException e) {
                                    this.errorHandler.showErrorDialog(3, ScreenId.BASE_SEARCH_FIRST);
                                }
                            }
                        } else {
                            CameraLogger.logTrace("別APへ接続している為リトライ");
                            // Connected to some other network: the phone reconnects to the base
                            // soft AP with the same credentials. retryCount has just been reset
                            // above, so this reconnect does not count toward the retry limit.
                            this.mConnMgr.connectEnterpriseWifi(baseSsid, getSoftApPassword(), getSoftApEncryption(), null, null, null, null);
                        }
                        break;
                    case WIFI_PASSWORD:
                    case HNC800_HDCAM_WIFI_PASSWORD:
                        // On the password screens the phone must stay on the soft AP; a connect
                        // event for another network ends the setup with the network error dialog.
                        if (baseSsid == null) {
                            CameraLogger.logInfo("親機SSID不明の為エラー");
                            this.errorHandler.showErrorDialog(3, (this.mSettings.isHdcamSetupScreen() ? ScreenId.HNC800_HDCAM_SEARCH_FIRST : ScreenId.BASE_SEARCH_FIRST));
                            break;
                        }
                        if (!this.mConnMgr.setWifiCredentials(ssid, baseSsid)) {
                            this.errorHandler.showErrorDialog(3, (this.mSettings.isHdcamSetupScreen() ? ScreenId.HNC800_HDCAM_SEARCH_FIRST : ScreenId.BASE_SEARCH_FIRST));
                        }
                        break;
                    case WIFI_CHECK:
                    case HNC800_HDCAM_WIFI_CHECK:
                        // On the check screens, the event drives the phase machine with a null
                        // arg, which only phase 3 rejects.
                        this.runApInfoStateMachine(null);
                        break;
                    default:
                        break;
                }
                break;
            }
            // Connection Disconnect
            case 1: {
                CameraLogger.logTrace("[disconnect] Complete!!");
                // A disconnect matters only on the two password screens; elsewhere it is ignored.
                switch (this.mViewCtrl.getScreenState()) {
                    case WIFI_PASSWORD:
                        this.errorHandler.showErrorDialog(3, ScreenId.BASE_SEARCH_FIRST);
                        break;
                    case HNC800_HDCAM_WIFI_PASSWORD:
                        this.errorHandler.showErrorDialog(3, ScreenId.HNC800_HDCAM_SEARCH_FIRST);
                        break;
                    default:
                        break;
                }
                break;
            }
            // Connection Fail
            case 2: {
                CameraLogger.logTrace("[FAIL] Complete!!");
                final ScreenId failStatus = this.mViewCtrl.getScreenState();
                switch (failStatus) {
                    case BASE_SEARCH_AP:
                    case HNC800_HDCAM_SEARCH_AP:
                        // On the search screens, a failed soft AP join is retried twice, with the
                        // base SSID set again as target. The third failure gives error 2, whose
                        // return screen follows the screen the failure happened on.
                        this.retryCount++;
                        if (this.retryCount <= 2) {
                            CameraLogger.logInfo("[BASE_SEARCH_AP] Retry connect SoftAP : " + this.retryCount);
                            String baseSsid = this.mSettings.getBaseSsid();
                            this.mConnMgr.setTargetSsid(baseSsid);
                            this.mConnMgr.setReceiverFlags(4);
                            this.mConnMgr.connectEnterpriseWifi(baseSsid, getSoftApPassword(), getSoftApEncryption(), null, null, null, null);
                            break;
                        }
                        CameraLogger.logInfo("[BASE_SEARCH_AP] Connect SoftAP error.");
                        this.errorHandler.showErrorDialog(2, failStatus == ScreenId.BASE_SEARCH_AP ? ScreenId.BASE_SEARCH_FIRST : ScreenId.HNC800_HDCAM_SEARCH_FIRST);
                        break;
                    case WIFI_PASSWORD:
                        this.errorHandler.showErrorDialog(2, ScreenId.BASE_SEARCH_FIRST);
                        break;
                    case HNC800_HDCAM_WIFI_PASSWORD:
                        this.errorHandler.showErrorDialog(2, ScreenId.HNC800_HDCAM_SEARCH_FIRST);
                        break;
                    case WIFI_CHECK:
                    case HNC800_HDCAM_WIFI_CHECK:
                        // On the check screens, the phase identifies which join failed: 4 is the
                        // home AP test, 5 the soft AP, 8 the home AP rejoin. Each allows two
                        // reconnects. The third failure, and any failure in another phase, shows
                        // error 2 and returns to the matching password screen.
                        switch (this.mSetupPhase) {
                            case 4:
                                retryCount++;
                                if (retryCount > 2) {
                                    CameraLogger.logInfo("[WIFI_CHECK] Connect TestAP error.");
                                    this.errorHandler.showErrorDialog(2, failStatus == ScreenId.WIFI_CHECK ? ScreenId.WIFI_PASSWORD : ScreenId.HNC800_HDCAM_WIFI_PASSWORD);
                                    break;
                                }
                                CameraLogger.logInfo("[WIFI_CHECK] Retry connect TestAP : " + retryCount);
                                this.mConnMgr.setReceiverFlags(4);
                                this.mConnMgr.connectWithSettings(mSettings.getSsid(), mSettings.getPassword(), mSettings.getEncryptionType(), mSettings.getStaticIpAddress(), mSettings.getStaticGateway(), mSettings.getStaticSubnetMask(), mSettings.getStaticDns());
                                break;
                            case 5:
                                retryCount++;
                                if (retryCount > 2) {
                                    CameraLogger.logInfo("[WIFI_CHECK] Connect SoftAP error.");
                                    this.errorHandler.showErrorDialog(2, failStatus == ScreenId.WIFI_CHECK ? ScreenId.WIFI_PASSWORD : ScreenId.HNC800_HDCAM_WIFI_PASSWORD);
                                    break;
                                }
                                CameraLogger.logInfo("[WIFI_CHECK] Retry connect SoftAP : " + retryCount);
                                String baseSsid = this.mSettings.getBaseSsid();
                                this.mConnMgr.setTargetSsid(baseSsid);
                                this.mConnMgr.setReceiverFlags(4);
                                this.mConnMgr.connectEnterpriseWifi(baseSsid, getSoftApPassword(), getSoftApEncryption(), null, null, null, null);
                                break;
                            case 8:
                                retryCount++;
                                if (retryCount <= 2) {
                                    CameraLogger.logInfo("[WIFI_CHECK] Retry connect WiFiAP : " + retryCount);
                                    this.mConnMgr.setReceiverFlags(4);
                                    this.mConnMgr.connectWithSettings(mSettings.getSsid(), mSettings.getPassword(), mSettings.getEncryptionType(), mSettings.getSoftApIp(), mSettings.getSoftApGateway(), mSettings.getSoftApSubnet(), mSettings.getSoftApDns());
                                    break;
                                }
                                CameraLogger.logInfo("[WIFI_CHECK] Connect WiFiAP error.");
                                this.errorHandler.showErrorDialog(2, failStatus == ScreenId.WIFI_CHECK ? ScreenId.WIFI_PASSWORD : ScreenId.HNC800_HDCAM_WIFI_PASSWORD);
                                break;
                            default:
                                CameraLogger.logInfo("[WIFI_CHECK] Connect error.");
                                this.errorHandler.showErrorDialog(2, failStatus == ScreenId.WIFI_CHECK ? ScreenId.WIFI_PASSWORD : ScreenId.HNC800_HDCAM_WIFI_PASSWORD);
                                break;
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

    @Override
    public ScreenResult onResponse(int cameraType, int responseCode, int requestCode, JSONObject jsonResults, UiEvent uiEvent) {
        CameraLogger.logTrace("reqType is " + responseCode + " / reqCode is " + requestCode);

        // 115 は成功応答として扱う
        if (requestCode == 115) {
            try {
                jsonResults = new JSONObject("{\"result\":0}");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cameraType = HttpURLConnection.HTTP_OK;
        }

        // OK
        if ((cameraType == HttpURLConnection.HTTP_OK) && (jsonResults != null)) {
            try {
                final int resObj = jsonResults.getInt("result");
                if (responseCode == 1) {
                    switch (requestCode) {
                        case 3:
                            // The registration id is saved with arguments 1, 1 before the view
                            // gets the reply.
                            NotificationHelper.getInstance().saveRegistrationId(ModelInterface.getInstance().getAppContext(), 1, 1);
                            mViewCtrl.dispatchHttpResponse(requestCode, cameraType, jsonResults, uiEvent);
                            break;
                        case 101:
                        case 102:
                        case 104:
                            // 101, 102 and 104 are the base-unit steps of the phase machine. A
                            // non-zero result ends the setup; otherwise the reply JSON is passed
                            // in, though only phase 3 reads it.
                            if (resObj != 0) {
                                errorHandler.showErrorDialog(3, ScreenId.BASE_SEARCH_FIRST);
                                return ScreenResult.NOT_CHANGE;
                            }
                            runApInfoStateMachine(jsonResults);
                            break;
                        // APの値取得
                        case 103: {
                            if (resObj != 0) {
                                errorHandler.showErrorDialog(3, ScreenId.BASE_SEARCH_FIRST);
                                return ScreenResult.NOT_CHANGE;
                            }
                            CameraLogger.logTrace("・AP情報を取得");
                            // AP info is marked loaded before parsing. The home network fields are
                            // copied only when the unit reports a non-empty SSID. The unit's MAC
                            // is always stored, and then the view receives the reply.
                            this.mSettings.setApInfoLoaded(true);
                            final JSONObject dataObj = jsonResults.getJSONObject("data");
                            String ssid = dataObj.getString("SSID");
                            if (ssid != null && !ssid.equals("")) {
                                this.mSettings.setSsid(dataObj.getString("SSID"));
                                this.mSettings.setBaseUnitDhcp(dataObj.getBoolean("isBaseUnitDhcp"));
                                this.mSettings.setIpAddress(dataObj.getString("ipAddress"));
                                this.mSettings.setGateway(dataObj.getString("gateway"));
                                this.mSettings.setSubnetMask(dataObj.getString("subnetMask"));
                                this.mSettings.setDnsServer1(dataObj.getString("dnsServer1"));
                                this.mSettings.setDnsServer2(dataObj.getString("dnsServer2"));
                            }
                            mSettings.setBaseMacAddress(dataObj.getString("macAddress"));
                            mViewCtrl.dispatchHttpResponse(requestCode, cameraType, jsonResults, uiEvent);
                            break;
                        }
                        case 107:
                        case 112:
                        case 602:
                            mViewCtrl.dispatchHttpResponse(requestCode, cameraType, jsonResults, uiEvent);
                            break;
                        case 114:
                            if (resObj == 0) {
                                // Result 0 schedules request 105 after 15 seconds through
                                // fetchDeviceInfo; 100 gives error 7, and any other value gives
                                // error 6.
                                handler.postDelayed(fetchDeviceInfo, 15000L);
                            } else if (resObj == 100) {
                                errorHandler.showErrorDialog(7, ScreenId.BASE_SEARCH_FIRST);
                            } else {
                                errorHandler.showErrorDialog(6, ScreenId.BASE_SEARCH_FIRST);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (responseCode == 4) {
                    // Replies with responseCode 4 re-enter the phase machine, as phase 6 on the
                    // base-unit route expects. A non-zero result returns to WIFI_PASSWORD.
                    if (resObj != 0) {
                        this.errorHandler.showErrorDialog(3, ScreenId.WIFI_PASSWORD);
                        return ScreenResult.NOT_CHANGE;
                    }
                    runApInfoStateMachine(jsonResults);
                } else if (responseCode == 8 && requestCode == 115
                        && mViewCtrl.getScreenState() != ScreenId.HDCAM_COUNTRY_REGION && uiEvent == UiEvent.EXIT_HMDECT) {
                    // Acts only on responseCode 8 with UiEvent.EXIT_HMDECT, which
                    // onMaintenanceModeFanProfiles passes only for FINISH_MAINTENANCE_MODE_NO_FAN, and not
                    // on the country/region screen.
                    mConnMgr.resetNetworkState();
                    // The phone rejoins the home network. The pending screen is set before the
                    // event so the EXIT_HMDECT handling finds it.
                    mConnMgr.connectWifi(mSettings.getSsid());
                    this.mViewCtrl.setPendingScreen(ScreenId.EXIT_HMDECT);
                    this.mViewCtrl.notifyUiEvent(UiEvent.EXIT_HMDECT);
                }
            } catch (JSONException e1) {
                // A parse failure still passes the reply to the view before the error dialog is
                // shown.
                e1.printStackTrace();
                mViewCtrl.dispatchHttpResponse(requestCode, cameraType, jsonResults, uiEvent);
                this.errorHandler.showErrorDialog(3, ScreenId.BASE_SEARCH_FIRST);
            }
            return ScreenResult.NOT_CHANGE;
        }

        // --- Error process. ---
        switch (requestCode) {
            // For these requests the view reports the failure itself. 113 gives error 6, and any
            // other request gives the network error dialog.
            case 3:
            case 105:
            case 107:
            case 108:
            case 112:
            case 602:
                CameraLogger.logInfo("eventHttpRequestCallback() notify error");
                this.mViewCtrl.dispatchHttpResponse(requestCode, cameraType, jsonResults, uiEvent);
                break;
            case 113:
                this.errorHandler.showErrorDialog(6, ScreenId.BASE_SEARCH_FIRST);
                break;
            default:
                this.errorHandler.showErrorDialog(3, ScreenId.BASE_SEARCH_FIRST);
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * HDCAM用HttpResponse
     *
     * @param request Http応答内容
     * @return 処理結果
     */
    @Override
    public ScreenResult onHncRequest(HttpRequest request) {
        CameraLogger.logTrace("reqId is " + request.getRequestCode());

        // A non-200 status stops processing only for 10002, and 401 is let through even for it.
        // Other ids go on to the body check whatever their status.
        if ((request.getResponseCode() != HttpURLConnection.HTTP_OK) && (request.getRequestCode() == 10002) && (request.getResponseCode() != HttpURLConnection.HTTP_UNAUTHORIZED)) {
            this.mViewCtrl.showCommunicationError();
            return ScreenResult.NOT_CHANGE;
        }
        try {
            final JSONObject obj = request.getResponseJson();
            if (obj == null) {
                this.mViewCtrl.showCommunicationError();
                return ScreenResult.NOT_CHANGE;
            }
            final int resultCode = obj.getInt("result");
            // Result 302 on 10001 goes straight to the view instead of to the base class.
            if ((resultCode == 302) && (request.getRequestCode() == 10001)) {
                this.mViewCtrl.dispatchHdcamResponse(request);
                return ScreenResult.NOT_CHANGE;
            }
            switch (request.getRequestCode()) {
                case 10001:
                case 10002:
                case 10003:
                    // 10001 to 10003 are handed to the base presenter.
                    super.onHncRequest(request);
                    break;
                case 10007:
                case 10017:
                case 10019:
                case 10022:
                case 10300:
                    this.mViewCtrl.dispatchHdcamResponse(request);
                    break;
                case 10010:
                    // The registration id is saved with arguments 1, 2 on the HDCAM route.
                    NotificationHelper.getInstance().saveRegistrationId(ModelInterface.getInstance().getAppContext(), 1, 2);
                    this.mViewCtrl.dispatchHdcamResponse(request);
                    break;
                case 10011:
                case 10012:
                case 10014:
                    // These are the HDCAM counterparts of 101, 102 and 104. A non-zero result
                    // shows a communication error, which, unlike the base-unit route, does not
                    // reset the phase.
                    if (resultCode != 0) {
                        this.mViewCtrl.showCommunicationError();
                        return ScreenResult.NOT_CHANGE;
                    }
                    runApInfoStateMachine(obj);
                    break;
                case 10013: {
                    if (resultCode != 0) {
                        this.mViewCtrl.showCommunicationError();
                        return ScreenResult.NOT_CHANGE;
                    }
                    CameraLogger.logTrace("Get AP info.");
                    // Parsing follows request 103, with three differences: the DNS keys are read
                    // as dnsserver1 and dnsserver2, the SSID itself is not stored, and the MAC
                    // also goes to LogUploadHelper.
                    this.mSettings.setApInfoLoaded(true);

                    final JSONObject dataObj = obj.getJSONObject("data");

                    String baseSsid = dataObj.getString("SSID");
                    if (baseSsid != null && !baseSsid.isEmpty()) {
                        this.mSettings.setBaseUnitDhcp(dataObj.getBoolean("isBaseUnitDhcp"));
                        this.mSettings.setIpAddress(dataObj.getString("ipAddress"));
                        this.mSettings.setGateway(dataObj.getString("gateway"));
                        this.mSettings.setSubnetMask(dataObj.getString("subnetMask"));
                        this.mSettings.setDnsServer1(dataObj.getString("dnsserver1"));
                        this.mSettings.setDnsServer2(dataObj.getString("dnsserver2"));
                    }

                    this.mSettings.setBaseMacAddress(dataObj.getString("macAddress"));
                    LogUploadHelper.instance().setDeviceMac(dataObj.optString("macAddress"));
                    this.mViewCtrl.dispatchHdcamResponse(request);
                    break;
                }
                case 10015: {
                    final JSONObject responseObj2 = request.getResponseJson();
                    // A missing result counts as 2, a failure, so nothing is stored but the view
                    // still gets the reply. forwardingPlace is read with getInt, so its absence
                    // throws into the communication error branch.
                    if (responseObj2.optInt("result", 2) == 0) {
                        final JSONObject dataObj = responseObj2.optJSONObject("data");
                        if (dataObj != null) {
                            final boolean received = dataObj.optBoolean("UPnPSettingReceived");
                            this.mSettings.putExtra("UPnPSettingReceived", Boolean.valueOf(received));

                            final int upnpSetting = dataObj.optInt("UPnPSetting");
                            this.mSettings.putExtra("UpnpSetting", Integer.valueOf(upnpSetting));

                            this.mSettings.putExtra("InitialSettingHdcamNumber", Integer.valueOf(this.mSettings.getHdcamNumber()));

                            int place = dataObj.getInt("forwardingPlace");
                            mSettings.setBaseForwardingPlace(mSettings.getHdcamNumber(), place);
                            LogUploadHelper.instance().setForwardingPlace(place);
                            LogUploadHelper.instance().setDeviceVersion(dataObj.optInt("dataInterfaceVer"));

                            // The default forwarding place is set only while no device is
                            // registered yet; the current forwarding place is set every time.
                            if (mSettings.getRegisteredCount() == 0) {
                                mSettings.setDefaultForwarding(place);
                            }
                            mSettings.setForwardingPlace(place);
                        }
                    }
                    this.mViewCtrl.dispatchHdcamResponse(request);
                    break;
                }
                case 10018:
                    if (resultCode == 0) {
                        // The ID and certificate are written to the external device info under the
                        // current HDCAM number. Each write result is only logged, and the view
                        // gets the reply whether or not result is 0.
                        final JSONObject jsonObject = obj.getJSONObject("data");
                        if (jsonObject != null) {
                            final String vid = jsonObject.getString("vianaID");
                            boolean isSuccess = SecurityExtDeviceInfoUtility.setStringColumnByNumber(this.mModelIf.getAppContext().getContentResolver(), this.mSettings.getHdcamNumber(), "viana_id", vid);
                            LogUploadHelper.instance().setVianaId(vid);
                            CameraLogger.logInfo("Save results of VIANA_ID : " + isSuccess);

                            String cert = jsonObject.getString("cert");
                            CameraLogger.logInfo("Save results of CERTIFICATE : " + SecurityExtDeviceInfoUtility.setStringColumnByNumber(this.mModelIf.getAppContext().getContentResolver(), this.mSettings.getHdcamNumber(), "certificate", cert));
                            CameraLogger.logTrace("Certificate is " + cert);
                        }
                    }
                    this.mViewCtrl.dispatchHdcamResponse(request);
                    break;
                case 10301:
                    // The whole reply is saved to AppPreferences before the view gets it.
                    AppPreferences.getInstance().saveResponse(request.getResponseJson());
                    this.mViewCtrl.dispatchHdcamResponse(request);
                    break;
                default:
                    break;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            this.mViewCtrl.showCommunicationError();
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Wifi Scanコールバック
     */
    @Override
    public ScreenResult onWifiScanResults(List<ScanResult> results) {
        // Each scan result becomes a WifiConfiguration holding only the SSID, so scan results and
        // configured networks share processScanResults. An empty list simply matches no target.
        final List<WifiConfiguration> configs = new ArrayList<>();
        for (ScanResult result : results) {
            final WifiConfiguration config = new WifiConfiguration();
            config.SSID = result.SSID;
            configs.add(config);
        }
        return this.processScanResults(configs);
    }

    /**
     * 設定継続コールバック
     */
    @Override
    public ScreenResult onStartDeviceSettingDeviceSetting() {
        // Marks setup complete before the setting screen is prepared and opened, and returns
        // SETTING.
        this.mSettings.setSetupCompleted(true);
        this.mViewCtrl.prepareSettingScreen();
        this.mViewCtrl.changeScreen(ScreenId.SETTING_DEVICE_SETTING);
        return ScreenResult.SETTING;
    }

    /**
     * Resumeコールバック
     */
    @Override
    public ScreenResult eventUiResume() {
        // Resume always abandons work in progress: timers, the soft AP timeout, progress and
        // network state are reset before the screen is chosen.
        super.eventUiResume();

        errorHandler.stopAllTimers();
        mModelIf.stopTimer(TIMER_TYPE.SOFTAP_TIMEOUT_TIMER);
        mViewCtrl.toggleProgress(false);
        mConnMgr.resetNetworkState();

        // During the initial setup, each in-flow screen is sent back to its flow's start, and the
        // selection screen goes to country/region.
        if (this.mModelIf.isInitial()) {
            switch (mViewCtrl.getScreenState()) {
                case INITIAL_SELECT:
                    mViewCtrl.changeScreen(ScreenId.HDCAM_COUNTRY_REGION);
                    return ScreenResult.INITIAL;
                case BASE_SEARCH_FIRST:
                case HNC800_HDCAM_SEARCH_FIRST:
                case HDN105_HDCAM_SEARCH_FIRST:
                    mViewCtrl.notifyUiEvent(UiEvent.HNC800_HDCAMERAS_SETUP_DEVICE_SELECT);
                    break;
                case BASE_SEARCH_AP:
                case BASE_SEARCH_ADD:
                case BASE_SEARCH_REGIST:
                case WIFI_PASSWORD:
                case BASE_CHECK_PASSWORD:
                case BASE_CHECK_LOGIN_PASSWORD:
                case BASE_SET_LOGIN_PASSWORD:
                case BASE_VIANA_INFO_SETTING:
                case BASE_REGISTRATION_ID_SETTING:
                    mViewCtrl.changeScreen(ScreenId.BASE_SEARCH_FIRST);
                    break;
                // The registration screen cancels the pending HDCAM request, then falls through to
                // the phase reset shared with the other HNC800 screens.
                case HNC800_HDCAM_REGISTRATION_ID_SETTING:
                    HdcamRequestManager.getInstance().cancelQuietly();
                    // fall through
                case HNC800_HDCAM_SEARCH_AP:
                case HNC800_HDCAM_WIFI_PASSWORD:
                case HNC800_HDCAM_WIFI_CHECK:
                case HNC800_HDCAM_SEARCH_ADD:
                case HNC800_HDCAM_SEARCH_REGIST:
                    this.mSettings.resetSetupPhase();
                    mViewCtrl.changeScreen(ScreenId.HNC800_HDCAM_SEARCH_FIRST);
                    break;
                default:
                    break;
            }
            return ScreenResult.NOT_CHANGE;
        }

        // Trigger types 1, 3 and 4 use the enum switch below. Any other type branches on the
        // ScreenId ordinal, so reordering ScreenId changes which screens stay put here. Ordinals
        // not listed clear the trigger and return to BASE_SEARCH_FIRST.
        if ((mSettings.getSetupTriggerType() != 1)
                && (mSettings.getSetupTriggerType() != 3)
                && (mSettings.getSetupTriggerType() != 4)) {
            // ScreenId の序数で分岐
            switch (mViewCtrl.getScreenState().ordinal()) {
                case 35:
                case 320:
                case 386:
                    break;
                case 336:
                    // Ordinal 336 cancels the pending HDCAM request before the common exit below.
                    HdcamRequestManager.getInstance().cancelQuietly();
                    break;
                case 321:
                case 322:
                case 329:
                case 330:
                case 331:
                    break;
                default:
                    mSettings.setSetupTrigger(0);
                    mViewCtrl.changeScreen(ScreenId.BASE_SEARCH_FIRST);
                    return ScreenResult.NOT_CHANGE;
            }
            // With no base unit stored and no HDCAM registered, the HNC800 search start is shown;
            // otherwise the app returns to its top screen.
            if (this.mModelIf.getBaseInfoCount(true) < 1 && !mSettings.hasHdcamRegistered()) {
                mViewCtrl.changeScreen(ScreenId.HNC800_HDCAM_SEARCH_FIRST);
                return ScreenResult.HNC800_INITIAL;
            }
            return mViewCtrl.backToTop();
        }

        switch (mViewCtrl.getScreenState()) {
            case INITIAL_SELECT:
            case BASE_SEARCH_FIRST:
            case HNC800_HDCAM_SEARCH_FIRST:
            case HDN105_HDCAM_SEARCH_FIRST: {
                final ScreenResult result = ScreenResult.NOT_CHANGE;
                final int type = mSettings.getSetupTriggerType();
                // Type 1 and any type other than 4 fire START_HOMESECURITY_TOP; only type 4 fires
                // the device-select event, and type 3 reaching here is logged as incorrect. The
                // trigger is cleared in every case.
                if (type == 1) {
                    mViewCtrl.notifyUiEvent(UiEvent.START_HOMESECURITY_TOP);
                } else if (type == 4) {
                    mViewCtrl.notifyUiEvent(UiEvent.HNC800_HDCAMERAS_SETUP_DEVICE_SELECT_HOME);
                } else {
                    mViewCtrl.notifyUiEvent(UiEvent.START_HOMESECURITY_TOP);
                    CameraLogger.logTrace("Incorrect HdcamInitSetupStartTrigerType : " + type);
                }
                mSettings.setSetupTrigger(0);
                return result;
            }
            case BASE_SEARCH_AP:
            case BASE_SEARCH_ADD:
            case BASE_SEARCH_REGIST:
            case WIFI_PASSWORD:
            case BASE_CHECK_PASSWORD:
            case BASE_CHECK_LOGIN_PASSWORD:
            case BASE_SET_LOGIN_PASSWORD:
            case BASE_VIANA_INFO_SETTING:
            case BASE_REGISTRATION_ID_SETTING:
                mViewCtrl.changeScreen(ScreenId.BASE_SEARCH_FIRST);
                break;
            case HNC800_HDCAM_REGISTRATION_ID_SETTING:
                HdcamRequestManager.getInstance().cancelQuietly();
                this.mSettings.resetSetupPhase();
                mViewCtrl.changeScreen(ScreenId.HNC800_HDCAM_SEARCH_FIRST);
                break;
            case HNC800_HDCAM_SEARCH_AP:
            case HNC800_HDCAM_WIFI_PASSWORD:
                mViewCtrl.toggleProgress(false);
                this.mSettings.resetSetupPhase();
                // Returns to the home SSID. If that cannot be started, cancelHdcamSetup does the
                // full cleanup and also shows the search start screen.
                if (!mConnMgr.connectWifiSsid(this.mSettings.getSsid())) {
                    cancelHdcamSetup();
                    break;
                }
                mViewCtrl.changeScreen(ScreenId.HNC800_HDCAM_SEARCH_FIRST);
                break;
            case HNC800_HDCAM_WIFI_CHECK:
            case HNC800_HDCAM_SEARCH_ADD:
            case HNC800_HDCAM_SEARCH_REGIST:
                this.mSettings.resetSetupPhase();

                mViewCtrl.changeScreen(ScreenId.HNC800_HDCAM_SEARCH_FIRST);
                break;

            case HNC800_HDCAM_SETUP_RESTART_APP:
                // The restart-app screen leaves setup through the same full cancel path.
                cancelHdcamSetup();
                break;
            default:
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * 検索結果に応じた画面遷移
     */
    @Override
    public ScreenResult onScanTimeout() {
        // ScreenId の序数で分岐
        switch (this.mViewCtrl.getScreenState().ordinal()) {
            // Same ordinal dependency on ScreenId order as in eventUiResume.
            case 42: {
                // Base search finished: found units move on to registration, and none gives a
                // warning transition back to BASE_SEARCH_FIRST.
                this.mModelIf.stopBaseSerch();
                final List<String> baseList = this.mSettings.getFoundBaseList();
                if (baseList.size() != 0) {
                    this.mViewCtrl.notifyUiEvent(UiEvent.SEARCH_REGIST);
                } else {
                    final StringBuilder builder = new StringBuilder();
                    builder.append(ModelInterface.getInstance().getAppContext().getString(R.string.first_setting_not_found));
                    builder.append("\n\n");
                    builder.append(ModelInterface.getInstance().getAppContext().getString(R.string.add_phone_not_found));
                    final ViewManager.TransitionRequest request = new ViewManager.TransitionRequest(R.string.warning, builder.toString(), ScreenId.BASE_SEARCH_FIRST, true);
                    this.mViewCtrl.showTransitionDialog(request);
                }
                break;
            }
            case 43:
                // Aborts the base search and all setup state, resetting the phase to 0, then
                // returns to the previous screen.
                this.mModelIf.stopBaseSerch();
                this.mViewCtrl.releaseScreenLock();
                this.errorHandler.stopAllTimers();
                this.mViewCtrl.toggleProgress(false);
                this.mConnMgr.resetNetworkState();
                mSetupPhase = 0;
                this.mViewCtrl.returnToPreviousScreen();
                break;
            case 329:
            case 330: {
                // Found HD cameras go to registration. With none, last error code 6 leads to the
                // setup-failed screen, and any other code to the not-found message.
                final List<String> hnc800List = this.mSettings.getFoundSsids();
                if (hnc800List != null && hnc800List.size() > 0) {
                    this.mViewCtrl.setPendingScreen(ScreenId.HNC800_HDCAM_SEARCH_REGIST);
                    this.mViewCtrl.changeScreen(ScreenId.HNC800_HDCAM_SEARCH_REGIST);
                } else if (this.mSettings.getLastErrorCode() != 6) {
                    showHdcamNotFound();
                } else {
                    this.mViewCtrl.changeScreen(ScreenId.HNC800_HDCAM_SETUP_FAILED);
                }
                break;
            }
            case 331:
                this.mViewCtrl.releaseScreenLock();
                this.errorHandler.stopAllTimers();
                this.mConnMgr.resetNetworkState();
                mSetupPhase = 0;
                // Like ordinal 43 but without stopping the base search or hiding progress; it also
                // clears registrationStep to 0.
                this.registrationStep = 0;
                this.mViewCtrl.returnToPreviousScreen();
                break;
            default:
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Soft AP への接続タイムアウトコールバック
     */
    @Override
    public ScreenResult onSoftApConnectTimeout() {
        CameraLogger.logTrace("[eventTimerSoftAPConnectTimeout]");

        // Soft AP connect timeout gives error 4, which stops the timers and reconnects to the home
        // SSID.
        if (this.mSettings.isHdcamSetupScreen()) {
            this.errorHandler.showErrorDialog(4, ScreenId.HNC800_HDCAM_SEARCH_FIRST);
        } else {
            this.errorHandler.showErrorDialog(4, ScreenId.BASE_SEARCH_FIRST);
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Soft AP 再スキャンタイムアウトコールバック
     */
    @Override
    public ScreenResult onSoftApRescanTimeout() {
        CameraLogger.logTrace("[stopTimer] SOFTAP_RESCAN_TIMER");
        // The timer is stopped even off the search screens. In states 0 and 1 no target has been
        // confirmed, so the search fails. In states 2 and 3, the stopped timer lets the next scan
        // hit connect.
        this.mModelIf.stopTimer(TIMER_TYPE.SOFTAP_RESCAN_TIMER);
        if ((this.mViewCtrl.getScreenState() != ScreenId.BASE_SEARCH_AP)
                && (this.mViewCtrl.getScreenState() != ScreenId.HNC800_HDCAM_SEARCH_AP)) {
            return ScreenResult.NOT_CHANGE;
        }
        CameraLogger.logTrace("[eventTimerSoftApReScanTimeout]mScanState is " + this.mScanState);
        switch (this.mScanState) {
            case 0:
            case 1:
                // 見つからない
                if (this.mViewCtrl.getScreenState() == ScreenId.HNC800_HDCAM_SEARCH_AP) {
                    this.errorHandler.showErrorDialog(3, ScreenId.HNC800_HDCAM_SEARCH_FIRST);
                    break;
                }
                this.errorHandler.showErrorDialog(3, ScreenId.BASE_SEARCH_FIRST);
                break;
            default:
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * NOTIFY_AP_INFO_TIMER
     */
    @Override
    public ScreenResult onNotifyApInfoTimeout() {
        CameraLogger.logTrace("[eventTimerSoftNotifyApInfoTimeout] " + this.mSetupPhase);
        // Phase 9 means all requests were sent. On HDCAM, timers stop and the phase is set to 0 so
        // the waiting thread skips its own restart, then the search restarts if home is reached.
        // The base-unit route shows error 5 even in phase 9. Before phase 9, error 5 is shown, and
        // on HDCAM the phase is then set to 0 over the 10 written by the dialog.
        if (mSetupPhase == 9) {
            CameraLogger.logInfo("タイムアウトだが、通信処理は全て終えている為次画面へ遷移");

            if (mSettings.isHdcamSetupScreen()) {
                errorHandler.stopAllTimers();
                this.mViewCtrl.toggleProgress(false);
                mSetupPhase = 0;

                restartSetupIfConnected();
            } else {
                this.errorHandler.showErrorDialog(5, ScreenId.BASE_SEARCH_FIRST);
            }
        } else {
            if (mSettings.isHdcamSetupScreen()) {
                this.errorHandler.showErrorDialog(5, ScreenId.HNC800_HDCAM_SEARCH_FIRST);
                mSetupPhase = 0;
            } else {
                this.errorHandler.showErrorDialog(5, ScreenId.WIFI_PASSWORD);
            }
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * NOTIFY_AP_INFO_START
     */
    @Override
    public ScreenResult onWifiNotifyApInfo() {
        mSetupPhase = 1;
        runApInfoStateMachine(null);
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * スキャン開始
     */
    @Override
    public ScreenResult onWifiConnectSoftAp() {
        CameraLogger.logTrace("SoftAP スキャン開始");
        // タイムアウトタイマーの起動
        if (!this.mModelIf.isTimerStart(TIMER_TYPE.SOFTAP_CONNECT_TIMER)) {
            CameraLogger.logTrace("[startTimer] SOFTAP_CONNECT_TIMER");
            this.mModelIf.startTimer(TIMER_TYPE.SOFTAP_CONNECT_TIMER);
            mViewCtrl.toggleProgress(true);
        }
        CameraLogger.logTrace("[startTimer] SOFTAP_TIMEOUT_TIMER");
        this.mModelIf.startTimer(TIMER_TYPE.SOFTAP_TIMEOUT_TIMER);
        this.mIsRescanOrder = false;

        retryCount = 0;
        this.mScanState = 1;

        errorHandler.startSoftApScan();
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * 現在の画面に応じたリクエストを送信する
     */
    @Override
    public ScreenResult onHttpRequest() {
        int sendRequestCode = -1;
        JSONObject jsonObj = null;

        try {
            // ScreenId の序数で分岐
            switch (this.mViewCtrl.getScreenState().ordinal()) {
                case 49:
                    sendRequestCode = 103;
                    jsonObj = null;
                    break;
                case 57: {
                    sendRequestCode = 105;
                    jsonObj = new JSONObject();
                    jsonObj.put("dataInterfaceVer", 350);
                    jsonObj.put("enableFunctions", mSettings.getEnableFunctions());
                    final JSONArray viId = this.mSettings.getVianaIdJsonArray();
                    if (viId.length() > 0) {
                        jsonObj.put("vianaIDList", viId);
                    }
                    break;
                }
                case 58: {
                    sendRequestCode = 112;
                    jsonObj = new JSONObject();
                    final JSONArray viAid = this.mSettings.getVianaIdJsonArray();
                    if (viAid.length() > 0) {
                        jsonObj.put("vianaIDList", viAid);
                    }
                    break;
                }
                case 60:
                    sendRequestCode = 107;
                    jsonObj = new JSONObject();
                    jsonObj.put("loginPassword", mSettings.getPassword());
                    break;
                case 61:
                    sendRequestCode = 602;
                    jsonObj = new JSONObject();
                    jsonObj.put("loginPassword", mSettings.getPassword());
                    break;
                default:
                    sendRequestCode = -1;
                    jsonObj = null;
                    break;
            }
        } catch (final JSONException e) {
            sendRequestCode = -1;
            jsonObj = null;
        }
        try {
            if (sendRequestCode != -1) {
                CameraLogger.logTrace("RequestCode:" + sendRequestCode);
                this.mConnMgr.sendHttpRequest(0, sendRequestCode, jsonObj, null);
            } else {
                this.errorHandler.showErrorDialog(3, ScreenId.BASE_SEARCH_FIRST);
            }
        } catch (final JSONException e) {
            this.errorHandler.showErrorDialog(3, ScreenId.BASE_SEARCH_FIRST);
        }

        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onSoftApTimeout() {
        CameraLogger.logTrace("[eventTimerSoftApTimeout]");
        final ScreenId currentState = this.mViewCtrl.getScreenState();
        // Only the three HNC800 flow screens react, with error 8; on other screens the timeout is
        // ignored.
        if (currentState == ScreenId.HNC800_HDCAM_SEARCH_AP
                || currentState == ScreenId.HNC800_HDCAM_WIFI_PASSWORD
                || currentState == ScreenId.HNC800_HDCAM_WIFI_CHECK) {
            this.errorHandler.showErrorDialog(8, ScreenId.HNC800_HDCAM_SEARCH_FIRST);
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * スキャンスタートのタイムアウト処理
     */
    @Override
    public ScreenResult onStartScanTimeout() {
        CameraLogger.logTrace("[eventTimerStartScanTimeout]");

        // The timer is stopped first. From API 29 nothing more happens. Below that, on the HNC800
        // search-AP screen only, a non-null configured-network list from the connection manager is
        // handed back through notifyConfiguredNetworks.
        this.mModelIf.stopTimer(TIMER_TYPE.SOFTAP_STARTSCAN_TIMEOUT_TIMER);
        if (Build.VERSION.SDK_INT >= 29) {
            return ScreenResult.NOT_CHANGE;
        }
        if (this.mViewCtrl.getScreenState() == ScreenId.HNC800_HDCAM_SEARCH_AP) {

            final List<WifiConfiguration> list = this.mConnMgr.getConfiguredNetworks();
            if (null != list) {
                this.mConnMgr.notifyConfiguredNetworks(list);
            }
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * 戻るボタンの挙動指定
     */
    @Override
    public ScreenResult onBack() {
        // The base handling runs first. A pending HDCAM request is then cancelled on the
        // registration screen, and Wi-Fi is disconnected on every path.
        super.onBack();

        if (this.mViewCtrl.getScreenState() == ScreenId.BASE_REGISTRATION_ID_SETTING) {
            HdcamRequestManager.getInstance().cancelQuietly();
        }

        this.mConnMgr.disconnectWifi();
        // 初回
        if (this.mModelIf.isInitial()) {
            // In the initial setup, everything is torn down and INITIAL is returned without a
            // screen change here.
            this.errorHandler.stopAllTimers();
            this.mModelIf.stopTimer(TIMER_TYPE.SOFTAP_TIMEOUT_TIMER);
            this.mViewCtrl.toggleProgress(false);
            this.mConnMgr.resetNetworkState();
            return ScreenResult.INITIAL;
        }

        this.mViewCtrl.toggleProgress(false);
        // 初回以外
        if (this.mModelIf.getBaseInfoCount(true) < 1 && !this.mSettings.hasHdcamRegistered()) {
            this.mViewCtrl.changeScreen(ScreenId.HDCAM_COUNTRY_REGION);
            return ScreenResult.INITIAL;
        }
        if (this.mViewCtrl.getScreenState() != ScreenId.BASE_SET_LOGIN_PASSWORD
                && this.mViewCtrl.getScreenState() != ScreenId.BASE_CHECK_LOGIN_PASSWORD
                && this.mViewCtrl.getScreenState() != ScreenId.BASE_CHECK_PASSWORD) {
            return mViewCtrl.backToTop();
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onWifiConfigurations(List<WifiConfiguration> configs) {
        return this.processScanResults(configs);
    }

    @Override
    protected synchronized void handleRegistrationResponse(JSONObject response) throws HdcamRequestManager.HdcamRequestException, JSONException {
        String realm;
        String nonce;
        String algorithm;
        String uri;
        JSONObject request;

        // The device is looked up by a name pattern; with none found, no registration step can
        // run.
        final DeviceInfo device = this.mSettings.findDevice("^KX-HNC.*");
        if (device == null) {
            this.mViewCtrl.showCommunicationError();
            return;
        }
        switch (this.registrationStep) {
            // Step 1 sends the register command with the phone's MAC to the device's address and
            // moves to step 2. Replies at step 2, like any unlisted step, fall to the base class
            // through default.
            case 1:
                final String mac = mModelIf.getOwnMacAddress();
                if (mac == null) {
                    this.mViewCtrl.showCommunicationError();
                    return;
                }
                request = this.requestFactory.buildRegister(mac, false);
                if (request != null) {
                    HdcamRequestManager.getInstance().setServerAddress(device.getAddress());
                    this.registrationStep = 2;
                    HdcamRequestManager.getInstance().sendJsonCommand(10001, request);
                } else {
                    this.mViewCtrl.showCommunicationError();
                }
                break;
            case 3:
                realm = response.getString("realm");
                nonce = response.getString("nonce");
                // The digest URI joins the device address and its label with the colons removed
                // and upper-cased; a label a1:b2:c3 gives A1B2C3 after ;transport=udp;.
                uri = "sip:" + device.getAddress() + ";transport=udp;" + device.getLabel().replaceAll(":", "").toUpperCase(Locale.US);
                algorithm = response.getString("algorithm");
                request = this.requestFactory.buildDigestAuth(realm, nonce, "POST", algorithm, uri, this.psnNotifyNumber);
                if (request != null) {
                    this.registrationStep = 4;
                    HdcamRequestManager.getInstance().sendJsonCommand(10003, request);
                } else {
                    this.mViewCtrl.showCommunicationError();
                }
                break;
            case 4:
                // Step 4 stores the camera record. Only on success are the initial flag cleared
                // and the check-password screen shown.
                if (this.saveHdcamRecord(device.getAddress(), device.getLabel(), false)) {
                    this.mViewCtrl.releaseScreenLock();
                    this.mModelIf.setInitial(false);
                    this.mViewCtrl.changeScreen(ScreenId.HNC800_HDCAM_CHECK_PASSWORD);
                } else {
                    CameraLogger.logErrorTrace("An unexpected error in the registration of the HD camera.(DB)");
                    this.mViewCtrl.showCommunicationError();
                }
                break;
            default:
                super.handleRegistrationResponse(response);
                break;
        }
    }

    /**
     * HttpRequestコールバック
     *
     * @return 常にfalse
     */
    @Override
    public boolean isResponseHandled(int result, int cameraType, int requestCode, JSONObject json, UiEvent event) {
        CameraLogger.logInfo("RESPONSE_REQ_RESULT: " + result);

        // Only logs; returning false in all cases leaves the reply to the normal response
        // handlers.
        if (result == HttpURLConnection.HTTP_OK) {
            if (json == null) {
                return false;
            }

            CameraLogger.logInfo("RESPONSE_RESULT: " + json.optInt("result"));
        }

        return false;
    }

    @Override
    public ScreenResult onHdcamRescan() {
        final ScreenId screen = this.mViewCtrl.getScreenState();

        CameraLogger.logTrace("eventUiHdcamRescan() mViewKey=" + screen);
        switch (screen) {
            case HNC800_HDCAM_WIFI_CHECK:
            case HNC800_HDCAM_SEARCH_ADD:
                // When the search is marked skipped, nothing is done and no timer is restarted.
                if (this.mSettings.isSearchSkipped()) {
                    CameraLogger.logTrace("M Search Skip!");
                    break;
                }

                final List<String> foundDevices = this.mSettings.getFoundSsids();
                if (foundDevices != null && foundDevices.size() > 0) {
                    this.mModelIf.stopTimer(TIMER_TYPE.HDCAM_SCAN);
                    this.mModelIf.stopTimer(TIMER_TYPE.HDCAM_SCAN_TIMEOUT);
                    this.mModelIf.stopTimer(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT);

                    this.mViewCtrl.setPendingScreen(ScreenId.HNC800_HDCAM_SEARCH_REGIST);
                    this.mViewCtrl.changeScreen(ScreenId.HNC800_HDCAM_SEARCH_REGIST);
                    break;
                } else {
                    // No camera yet, so a descriptor search starts with argument 10. If it cannot
                    // be sent, a retry count of 0 gives the not-found message; otherwise the
                    // calling thread sleeps one second and HDCAM_RESCAN fires again. On success,
                    // the retry count is reset and HDCAM_SCAN started.
                    boolean isSucceed = this.mSettings.searchDescriptor("camera_landisk_desc.xml", 10);
                    // If search command response fails.
                    if (!isSucceed) {
                        if (this.mSettings.getSearchRetryCount() == 0) {
                            showHdcamNotFound();
                        } else {
                            CameraLogger.logTrace("eventUiHdcamRescan() Mserch retry count = " + this.mSettings.getSearchRetryCount());
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                            this.mViewCtrl.notifyUiEvent(UiEvent.HDCAM_RESCAN);
                        }
                    } else {
                        this.mSettings.resetSearchRetry();
                        this.mModelIf.startTimer(TIMER_TYPE.HDCAM_SCAN);
                    }
                }
                break;
            case HNC800_HDCAM_SEARCH_REGIST:
                final List<String> targets = this.mSettings.getFoundSsids();
                // The callback only redraws the list; the result value is logged, not acted on.
                this.mSettings.searchDevices(targets, new UpnpDeviceSearch.SearchCallback() {

                    @Override
                    public void onResult(UpnpDeviceSearch search, boolean result) {
                        CameraLogger.logTrace("eventUiHdcamRescan result:" + result);
                        mViewCtrl.refreshHdcamList();
                    }
                });
                break;
            default:
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onHdcamOk() {
        CameraLogger.logTrace("eventUiHdcamOk() mViewKey = " + this.mViewCtrl.getScreenState());
        switch (this.mViewCtrl.getScreenState()) {
            // OK on the registration list leaves setup through the full cancel path.
            case HNC800_HDCAM_SEARCH_REGIST:
                this.cancelHdcamSetup();
                break;
            default:
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onHdcamScanTimer() {
        CameraLogger.logTrace("eventTimerHdcamScan() mViewKey=" + this.mViewCtrl.getScreenState());
        // Each HDCAM_SCAN tick only redraws the list on the three search screens; no new search is
        // started here.
        switch (this.mViewCtrl.getScreenState()) {
            case HNC800_HDCAM_WIFI_CHECK:
            case HNC800_HDCAM_SEARCH_ADD:
            case HNC800_HDCAM_SEARCH_REGIST:
                this.mViewCtrl.refreshHdcamList();
                break;
            default:
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * 接続先APの暗号化方式を判定して設定する
     */
    public void checkEncryption() {
        // From API 29, the type is built as bits from the capabilities string of the home SSID. It
        // starts at 16 and drops to 0 when WPA2- is absent. Examples: [WPA2-PSK-CCMP] gives 16;
        // [WPA-PSK-TKIP][WPA2-PSK-TKIP] gives 16|8|4|2 = 30; [WEP] gives 1; an open network gives
        // 0. WPA2- does not contain WPA-, so the two tests are independent.
        int encryptValue = 16;
        if (Build.VERSION.SDK_INT >= 29) {
            CameraLogger.logTrace("setDebugEncryption api29 over");
            String ssid = mSettings.getSsid();
            String getSsid = mConnMgr.getCapabilities(ssid);
            CameraLogger.logTrace("setDebugEncryption capabilities = " + getSsid);

            if (!getSsid.contains("WPA2-")) {
                encryptValue = 0;
            }
            if (getSsid.contains("WPA-")) {
                encryptValue |= 8;
            }
            if (getSsid.contains("WPA2-") && getSsid.contains("TKIP")) {
                encryptValue |= 4;
            }
            if (getSsid.contains("WPA-") && getSsid.contains("TKIP")) {
                encryptValue |= 2;
            }
            if (getSsid.contains("WEP")) {
                encryptValue |= 1;
            }

            CameraLogger.logTrace("set Encrypt Value : " + encryptValue);
            this.mSettings.setEncryptionType(encryptValue);
            return;
        }

        final WifiManager wifi = getWifiManager();
        // Below API 29, the saved configuration for the home SSID decides. The result is 128 when
        // there is no manager, no match or no applicable rule. WPA-PSK with RSN gives 4 for a TKIP
        // group cipher, else 16. WPA-PSK with the WPA protocol gives 2 for a TKIP pairwise cipher,
        // else 8. Shared-key WEP with a first key gives 1.
        int configuredValue = 128;
        if (wifi != null) {
            String ssid = mSettings.getSsid();
            final List<WifiConfiguration> configs = wifi.getConfiguredNetworks();
            WifiConfiguration currentConfig = null;
            for (WifiConfiguration config : configs) {
                String getSsid = getUnquotedSsid(config);
                CameraLogger.logTrace("conf.ssid is " + getSsid + "/conf.status is " + config.status);
                if (getSsid.equals(ssid)) {
                    currentConfig = config;
                    break;
                }
            }
            if (currentConfig != null) {
                if (currentConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                    if (currentConfig.allowedProtocols.get(WifiConfiguration.Protocol.RSN)) {
                        configuredValue = currentConfig.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.TKIP) ? 4 : encryptValue;
                    } else if (currentConfig.allowedProtocols.get(WifiConfiguration.Protocol.WPA)) {
                        if (currentConfig.allowedPairwiseCiphers.get(WifiConfiguration.PairwiseCipher.TKIP)) {
                            configuredValue = 2;
                        } else {
                            configuredValue = 8;
                        }
                    }
                } else if (currentConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)
                        && currentConfig.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED)
                        && (currentConfig.wepKeys[0] != null)) {
                    configuredValue = 1;
                }
            }
        }
        CameraLogger.logTrace("set Encrypt Value : " + configuredValue);
        this.mSettings.setEncryptionType(configuredValue);
    }

    @Override
    public ScreenResult onSearchAdd() {
        // Timers stop before the add screen opens.
        this.errorHandler.stopAllTimers();
        this.mViewCtrl.changeScreen(ScreenId.BASE_SEARCH_ADD);
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onSearchRegist() {
        this.mViewCtrl.changeScreen(ScreenId.BASE_SEARCH_REGIST);
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onMaintenanceModeFanProfiles(UiEvent event) {
        ScreenResult screenState = ScreenResult.NOT_CHANGE;
        final JSONObject obj = new JSONObject();
        try {
            switch (event) {

                // Sets the device kind extras to 22 with the fan label and opens the device-select
                // screen. It then starts SOFTAP_RESCAN_TIMER, which finishMaintenanceMode later
                // stops, sends request 116 with mode 0 and returns SETTING.
                case START_MAINTENANCE_MODE_FAN_PROFILES:
                    this.mViewCtrl.prepareSettingScreen();

                    final Context appCtx = this.mModelIf.getAppContext();
                    this.mSettings.putExtra("SelectDeviceKind", Integer.valueOf(22));
                    this.mSettings.putExtra("SelectDeviceKindStr", appCtx.getString(R.string.e_fan));
                    this.mViewCtrl.releaseScreenLock();
                    // SETTING_DEVICE_SELECT画面に遷移
                    this.mViewCtrl.changeScreen(ScreenId.SETTING_DEVICE_SELECT);
                    this.mModelIf.startTimer(TIMER_TYPE.SOFTAP_RESCAN_TIMER);
                    // Modeチェンジリクエスト
                    final JSONObject maintainObj = new JSONObject();
                    maintainObj.put("mode", 0);
                    this.mConnMgr.sendHttpRequest(0, 116, maintainObj, null);
                    return ScreenResult.SETTING;
                // Finishing with fans sends 115 with mode 0 and type 0. The two other finish cases
                // send mode 1 with type 8.
                case FINISH_MAINTENANCE_MODE_FAN_PROFILES:
                    // Modeチェンジリクエスト
                    obj.put("mode", 0);
                    this.mConnMgr.sendHttpRequest(0, 115, obj, null);
                    break;
                case FINISH_MAINTENANCE_MODE_TO_TOP_SCREEN:
                    // Modeチェンジリクエスト
                    obj.put("mode", 1);
                    this.mConnMgr.sendHttpRequest(8, 115, obj, null);
                    finishMaintenanceMode(false);
                    this.mViewCtrl.openActivity(this.mViewCtrl.getCurrentActivityClass());
                    break;
                case FINISH_MAINTENANCE_MODE_NO_FAN:
                    // Modeチェンジリクエスト
                    obj.put("mode", 1);
                    // Only this case passes EXIT_HMDECT with the request, so only its reply makes
                    // onResponse rejoin home and show the EXIT_HMDECT screen.
                    this.mConnMgr.sendHttpRequest(8, 115, obj, UiEvent.EXIT_HMDECT);
                    finishMaintenanceMode(true);
                    break;
                default:
                    break;
            }
            return ScreenResult.NOT_CHANGE;

        } catch (JSONException e) {
            // A JSON error returns NOT_CHANGE before or instead of sending.
            e.printStackTrace();
            return screenState;
        }
    }

    @Override
    public ScreenResult onAbortBaseRegist() {
        switch (this.mViewCtrl.getScreenState()) {
            // Acts only on the registration screen. Everything is aborted as on scan timeout, the
            // phase is reset to 0, and the register timer and stored base unit are cleared.
            case BASE_SEARCH_REGIST:
                this.mModelIf.stopBaseSerch();
                this.mViewCtrl.releaseScreenLock();
                this.errorHandler.stopAllTimers();
                this.mViewCtrl.toggleProgress(false);
                this.mConnMgr.resetNetworkState();

                mSetupPhase = 0;
                mDeviceReg.cancelRegisterTimer();
                mDeviceReg.clearBaseUnit();
                this.mViewCtrl.returnToPreviousScreen();
                break;
            default:
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * 登録解除通知受信時処理
     */
    @Override
    public ScreenResult onExitHmdect() {
        // The base class handles the exit only for a setup with a base unit while on the
        // EXIT_HMDECT screen.
        if (mSettings.hasBaseUnit() && this.mViewCtrl.getScreenState() == ScreenId.EXIT_HMDECT) {
            return super.onExitHmdect();
        }
        if (this.mModelIf.isInitial()) {
            this.mViewCtrl.notifyUiEvent(UiEvent.INITIAL);
            return ScreenResult.NOT_CHANGE;
        }
        final ScreenResult result = this.mViewCtrl.backToTop();
        this.mViewCtrl.finishSetupScreens();
        mSettings.setRestartPending(false);
        mSettings.setRestartOnExit(true);
        // The Wi-Fi state change is posted so it runs after the current message, once the screens
        // above have been finished. This Handler binds to the calling thread's Looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ControlManager.getInstance().wifiStateChanged(true);
            }
        });
        return result;
    }

    /**
     * Groups the error, scan and connect helpers; as an inner class it writes the controller's
     * fields directly.
     */
    private class ErrorHandler {

        /**
         * Common teardown comes first: screen lock, Wi-Fi, the timers stopAllTimers covers plus
         * SOFTAP_TIMEOUT_TIMER, progress, and the network state when no base unit exists; then
         * phase 10 and scan state 0. States 1, 3, 4, 5, 7 and 8 show their dialog and reconnect to
         * the home SSID. States 2 and 6 return before that reconnect, and an unknown state returns
         * right after the teardown.
         */
        private void showErrorDialog(int errState, ScreenId source) {
            CameraLogger.logErrorTrace("Err Dialog / errstate is " + errState);

            mViewCtrl.releaseScreenLock();
            mConnMgr.disconnectWifi();
            errorHandler.stopAllTimers();
            mModelIf.stopTimer(TIMER_TYPE.SOFTAP_TIMEOUT_TIMER);
            mViewCtrl.toggleProgress(false);

            if (!mSettings.hasBaseUnit()) {
                mConnMgr.resetNetworkState();
            }

            mSetupPhase = 10;
            mScanState = 0;

            ScreenId fail = ScreenId.HNC800_HDCAM_SEARCH_FIRST;
            switch (errState) {
                case 1:
                    mViewCtrl.showSoftApNotFoundDialog(source);
                    break;
                case 2:
                    // Error 2 ignores source and picks the return screen from the current screen.
                    // On an unlisted screen it logs and shows no dialog.
                    switch (mViewCtrl.getScreenState()) {
                        case BASE_SEARCH_AP:
                        case WIFI_PASSWORD:
                            fail = ScreenId.BASE_SEARCH_FIRST;
                            break;
                        case WIFI_CHECK:
                            fail = ScreenId.WIFI_PASSWORD;
                            break;
                        case HNC800_HDCAM_SEARCH_AP:
                        case HNC800_HDCAM_WIFI_PASSWORD:
                            fail = ScreenId.HNC800_HDCAM_SEARCH_FIRST;
                            break;
                        case HNC800_HDCAM_WIFI_CHECK:
                            fail = ScreenId.HNC800_HDCAM_WIFI_PASSWORD;
                            break;
                        default:
                            CameraLogger.logErrorTrace("想定外State:" + mViewCtrl.getScreenState());
                            return;
                    }
                    // The base SSID is set as the connect target before the connect-failed dialog
                    // appears.
                    mConnMgr.setTargetSsid(mSettings.getBaseSsid());
                    mViewCtrl.showConnectFailedDialog(fail);
                    return;
                case 3:
                    mViewCtrl.showNetworkErrorDialog();
                    break;
                case 4:
                    mViewCtrl.showScanTimeoutDialog(source);
                    break;
                case 5:
                    mViewCtrl.showApInfoTimeoutDialog(source);
                    break;
                case 6:
                    mViewCtrl.showDeviceInfoErrorDialog(source);
                    return;
                case 7:
                    mViewCtrl.showNotCompatibleDialog(source);
                    break;
                case 8:
                    mViewCtrl.showSoftApTimeoutDialog(source);
                    break;
                default:
                    return;
            }
            mConnMgr.connectWifi(mSettings.getSsid());
        }

        /**
         * Enables Wi-Fi handling with receiver flag 2 and starts a scan, arming the start-scan
         * timeout only if it is not already running. The return is always true, and the shown
         * callers ignore it.
         */
        private boolean startSoftApScan() {
            mConnMgr.enableWifi();
            mConnMgr.setReceiverFlags(2);
            mConnMgr.startWifiScan();

            if (!mModelIf.isTimerStart(TIMER_TYPE.SOFTAP_STARTSCAN_TIMEOUT_TIMER)) {
                CameraLogger.logTrace("[startTimer] SOFTAP_STARTSCAN_TIMEOUT_TIMER");
                mModelIf.startTimer(TIMER_TYPE.SOFTAP_STARTSCAN_TIMEOUT_TIMER);
            }
            return true;
        }

        /**
         * A null target gives error 4. Otherwise the target replaces the stored SSID, flag 4 is
         * set and the soft AP join is started with the soft AP password and encryption.
         */
        private void connectToBaseAp() {
            if (mTargetSsid == null) {
                CameraLogger.logInfo("親機SSID不明の為エラー");
                this.showErrorDialog(4, (mSettings.isHdcamSetupScreen() ? ScreenId.HNC800_HDCAM_SEARCH_FIRST : ScreenId.BASE_SEARCH_FIRST));
                return;
            }

            CameraLogger.logInfo("接続先親機SSID is " + mTargetSsid);
            mSettings.setSsid(mTargetSsid);
            mConnMgr.setReceiverFlags(4);
            mConnMgr.connectEnterpriseWifi(mTargetSsid, getSoftApPassword(), getSoftApEncryption(), null, null, null, null);
        }

        /**
         * Besides the timers, it disables Wi-Fi handling and clears the receiver flags.
         * SOFTAP_TIMEOUT_TIMER, HDCAM_SCAN_TIMEOUT and HDCAM_SCAN_WPS_TIMEOUT are not stopped
         * here, so callers that need them stopped do so separately.
         */
        private void stopAllTimers() {
            CameraLogger.logTrace("[stopTimer] Network Initial");
            mConnMgr.disableWifi();
            mConnMgr.setReceiverFlags(0);
            CameraLogger.logTrace("[stopTimer] SOFTAP_CONNECT_TIMER");
            CameraLogger.logTrace("[stopTimer] SOFTAP_RESCAN_TIMER");
            CameraLogger.logTrace("[stopTimer] NOTIFY_AP_INFO_TIMER");

            mModelIf.stopTimer(TIMER_TYPE.SOFTAP_CONNECT_TIMER);
            mModelIf.stopTimer(TIMER_TYPE.SOFTAP_RESCAN_TIMER);
            mModelIf.stopTimer(TIMER_TYPE.NOTIFY_AP_INFO_TIMER);

            CameraLogger.logTrace("[stopTimer] HDCAM_SCAN");
            mModelIf.stopTimer(TIMER_TYPE.HDCAM_SCAN);

            CameraLogger.logTrace("[stopTimer] SOFTAP_STARTSCAN_TIMEOUT_TIMER");
            mModelIf.stopTimer(TIMER_TYPE.SOFTAP_STARTSCAN_TIMEOUT_TIMER);
        }
    }

}
