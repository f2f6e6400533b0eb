/*
 * Runs the HD camera selection screen. On resume it restores session state, shows pending setup
 * dialogs, starts a 15-minute timeout while a non-mode registration is in progress, and on the
 * first such resume connects to the current camera, registering it provisionally if it is not yet
 * in the database. List taps open the camera list or a camera view, sometimes only after a Viana
 * connection recorded in pendingRequestType, or they start the same connect-and-register path.
 * Connection results come into notifyConnectionResult, which runs login, Viana info exchange and
 * push ID sending in turn before switching to the camera display. Camera list responses are copied
 * into the settings extra "cameraList", and loadCachedCameraList later copies them back out.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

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
import android.view.WindowManager;
import android.widget.AdapterView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.hnc800.security.database.SecurityBaseInfoDao;
import com.zennolor.jp.hnc800.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppPreferences;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppSession;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.CameraStatusInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScenarioManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.notification.NotificationHelper;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.HdcamConnectActivity.HdcamNotifyCode;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.CameraListAdapter.HdcamCameraItem;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.hnc800.view.activity.HNC800BaseActivity;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.LegacyLogFlags;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adapter.HdCameraData;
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
 * Class: HDCamera selection screen.
 */
public class HNC800CameraSelectActivity extends CameraActivity implements
        AdapterView.OnItemClickListener {

    protected List<HdcamCameraItem> cameraItems = new ArrayList<>();
    /**
     * Supplies the tapped row in onItemClick. The row's type (2, 3 or 5) picks the branch, and any
     * other type is ignored.
     */
    protected CameraListAdapter cameraAdapter;

    /**
     * Refreshed on every onPrepareOptionsMenu from the device-info table for device kind 1. A
     * non-empty result makes the deregistration menu entry visible.
     */
    private List<ExtDeviceInfoEntry> registeredHdcams;
    /**
     * Created by startTimeoutTimer and dropped by cancelTimeoutTimer or onUserLeaveHint. Its task
     * runs on the Timer's own thread, not on the UI thread.
     */
    private Timer timeoutTimer;
    /**
     * Last mode read from settings for the remote access dialog. It is used as the dialog's
     * preselected index, so 0 selects the UDP entry and 1 the TCP entry.
     */
    private int remoteAccessMode;
    /**
     * Connection error dialogs share this one reference. Each place that builds a new one first
     * dismisses the old one if it is still showing, so repeated taps do not stack them.
     */
    private AlertDialog errorDialog;
    /**
     * Set when a login succeeds. The next onResume that gets past the dialog check then returns
     * before the session reset, setup dialogs and connection, and clears the flag.
     */
    private boolean skipCameraSelect = false;
    /**
     * Set by startHomeInBackground when it is called while the screen is paused, and cleared when
     * it runs while not paused.
     */
    protected boolean paused2;
    // Viana情報交換リクエスト送信済みかのフラグ
    boolean vianaInfoSent = false;
    // Viana接続後に行う処理 0:なし 2:カメラリスト 3:カメラ表示
    private int pendingRequestType = 0;
    private int pendingItemPosition = 0;
    private Boolean resumeFlag = null;
    // 初回の接続・登録処理を実行済みのフラグ
    private boolean cameraListRequested = false;
    private String interimHdcamName;

    /**
     * The window flags are set before super.onCreate so the layout draws under a translucent,
     * light-styled status bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CameraLogger.logInfo("onCreate");
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);

        setupActionBar();
        setContentView(R.layout.hdcam_hd_loading_view);
        
        if( !networkManager.isHdcamConnecting() ){
            getSubTitleView();
        }
    	
        // カメラリストを読み出し
        JSONObject cachedCamList = settings.getCameraListCache();
        // Putting null removes the key in org.json, so the request code tag that handleResponse
        // writes is stripped before the cache is republished as "cameraList". A missing cache
        // stores null in that extra.
        if (cachedCamList != null) {
            try {
                // リクエストIDを除去
                cachedCamList.put("request", null);
            } catch (JSONException e) {
                e.printStackTrace();
                uiController.showCommonErrorDialog(10001,
                        "cash set error.");
            }
        }
        settings.putExtra("cameraList", cachedCamList);
        uiController.setAwaitingResult(false);
    }
    
    /**
     * Routes a row tap by item type, after dropping taps that come faster than isIntervalElapsed
     * allows. Type 2 opens the camera list and type 3 opens the tapped camera's view. On the home
     * network both need isConnectedState. Off it, and unless usage mode is 3, both need a live
     * network and are deferred: pendingRequestType is stored, handleVianaState(-9) is called, and
     * onVianaConnectCallback finishes the move later. Type 5 runs the connect-and-register flow
     * for the tapped row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        CameraLogger.logInfo("onItemClick");
        // 連続クリック防止
        if (!isIntervalElapsed()) {
            return;
        }
        CameraLogger.logTrace("Item click position=" + position);

        HdcamCameraItem item = (HdcamCameraItem) cameraAdapter.getItem(position);
        switch (item.getType()) {
        case 2:
            if(networkManager.isHomeNetwork()){
                if (!isConnectedState()) {
                    return;
                }
            } else {
                int mwemoMode = settings.getUsageMode();
                // Usage mode 3 skips both the network check and the deferred Viana step and opens
                // the camera list at once.
                if( mwemoMode != 3 ){
                    if (!networkManager.isNetworkConnected()) {
                        if( errorDialog !=null && errorDialog.isShowing() )
                        {
                            errorDialog.dismiss();
                        }
                        errorDialog = new AlertDialog.Builder(this)
                                .setTitle( getString(R.string.error) )
                                .setMessage( getString(R.string.connection_aborted) )
                                .setPositiveButton( getString(R.string.ok), null)
                                .create();
                        errorDialog.show();
                        return;
                    }
                    // Viana接続後にカメラリストへ遷移する
                    pendingRequestType = 2;
                    handleVianaState(-9);
                    return;
                }
            }
            uiController.selectTab(UiEvent.START_CAMERA_LIST);
            return;

        case 3:
            if (networkManager.isHomeNetwork()) {
                // 自宅ネットワーク
                if (isConnectedState()) {
                    // A device status of -1 blocks the camera view on the home network, and the
                    // same check applies in usage mode 3 off it.
                    if( item.getDeviceStatus() == -1 ){
                        return;
                    }
                }
                else {
                    return;
                }
            } else {
                int mwemoMode = settings.getUsageMode();
                if( mwemoMode != 3 ){
                    if (!networkManager.isNetworkConnected()) {
                        if( errorDialog !=null && errorDialog.isShowing() )
                        {
                            errorDialog.dismiss();
                        }
                        errorDialog = new AlertDialog.Builder(this)
                                .setTitle( getString(R.string.error) )
                                .setMessage( getString(R.string.connection_aborted) )
                                .setPositiveButton( getString(R.string.ok), null)
                                .create();
                        errorDialog.show();
                        return;
                    }
                    // Viana接続後にカメラ表示画面へ遷移する
                    pendingRequestType = 3;
                    pendingItemPosition = position;
                    handleVianaState(-9);
                    return;
                }
                else {
                    if( item.getDeviceStatus() == -1 ){
                        return;
                    }
                }
            }

            // カメラ表示画面へ遷移
            showVolumeLevel(item.getListSoftkey());
            return;

        // Mirrors checkConnectionAndRegister step for step. The difference is that the MAC
        // address, IP address, base device number and registration state come from the tapped row
        // instead of settings.getHdCameraData().
        case 5:
            if (!networkManager.isNetworkConnected()) {
                if( errorDialog !=null && errorDialog.isShowing() )
                {
                    errorDialog.dismiss();
                }
                errorDialog = new AlertDialog.Builder(this)
                        .setTitle( getString(R.string.error) )
                        .setMessage( getString(R.string.connection_aborted) )
                        .setPositiveButton( getString(R.string.ok), null)
                        .create();
                errorDialog.show();
                return;
            }
            
            // Clearing vianaInfoSent lets needsVianaExchange request a fresh exchange for this new
            // connection.
            vianaInfoSent = false;
            settings.resetHdcamSession();
            // 選択中のベースステーションを未選択に
            settings.clearSelectedHdcam();
            // カメラリストを読み出し
            JSONObject cachedCamList = loadCachedCameraList();
            if (cachedCamList != null) {
                settings.setCameraList(cachedCamList);
            }
            
            // The row's own number is published under "getNumber" even for an unregistered row,
            // whose connection then uses the number returned by registerInterimHdcam.
            settings.putExtra("getNumber", Integer.valueOf(item.getNumber()));
            
            int hdcamNumber;
            // An unregistered device is added provisionally only when fewer than 32 devices are
            // registered and the phone is on the home network. A return of -1 from
            // registerInterimHdcam means the insert failed, and the tap ends there without
            // connecting.
            if (!item.isDbRegistered()) { // DBに未登録の場合
                // 仮登録実行
                if (isHdcamRegistrationFull()) {
                    // 登録台数オーバーダイアログ表示
                    showMaxRegisteredDialog();
                    return;
                }
                
                // 自宅ネットワークでなければ先に進めない
                if (!networkManager.isHomeNetwork()) {
                    showConnectHomeWifiDialog();
                    return;
                }
                hdcamNumber = settings.registerInterimHdcam(item.getMacAddress(), item.getIpAddress(), item.getBaseDeviceNumber());
                if(hdcamNumber == -1){
                    CameraLogger.logErrorTrace("DB Insert faild.");
                    return;
                }
                CameraLogger.logTrace("onItemClick Interim registration");
            } else {
                // 登録済み機器
                ExtDeviceInfoEntry record = settings.getHdcamRecord(item.getNumber());
                if (record == null) { // DBに存在しない場合
                    CameraLogger.logTrace("onItemClick Null");
                } else if (record.initialSettingState == -1) {
                    CameraLogger.logTrace("onItemClick Normal");
                } else {
                    CameraLogger.logTrace("onItemClick Registration");
                }
                hdcamNumber = item.getNumber();
            }
            startHdcamConnection(hdcamNumber);
            return;

        default:
            return;
        }
    }

    @Override
    protected HNC800BaseActivity.MenuItemList wrapMenu(final Menu menu) {
        HNC800BaseActivity.MenuItemList menuItems = super.wrapMenu(menu);
        menuItems.findById(R.id.action_expand_your_system).iconResId = 0;
        
        return menuItems;
    }

    /**
     * The order matters. While a dialog is shown, it only clears the awaiting-result flag and
     * stops. A resume right after a successful login is consumed by skipCameraSelect. Otherwise it
     * refreshes the subtitle, clears the selection unless the interim flag is set, resets the
     * session and, unless finishing, shows pending setup dialogs and the registration timeout,
     * then completes a deferred Viana move. The automatic connect runs only on the first such
     * resume, guarded by cameraListRequested.
     */
    @Override
    public void onResume() {
        CameraLogger.logInfo("onResume");
        super.onResume();

        if( uiController.isDialogShown() ){
            uiController.setAwaitingResult(false);
            return;
        }

        setOptionsMenuOverlayIcon(0);

        // Set by SUCCESS_LOGIN in notifyConnectionResult. It skips exactly one resume and is cleared
        // here.
        if( skipCameraSelect ) {
            CameraLogger.logInfo("Skip CameraSelectActivity.");
            skipCameraSelect = false;
            return;
        }
        
        getSubTitleView();

        if( !settings.isIntermFlag() ){
            // 選択中のベースステーションを未選択に
            settings.clearSelectedHdcam();
        }

        settings.resetHdcamSession();
        
        if (isFinishing()) {
            return; // finish reserved.
        }
        
        checkInitialSettings();
        startTimeoutTimer();

        // A nonzero pendingRequestType means a tap is still waiting for a Viana connection.
        // Calling the callback here completes it and resets the type to 0.
        if( pendingRequestType != 0 ) {
            onVianaConnectCallback();
        }

        if( !cameraListRequested ){
            checkConnectionAndRegister();
            cameraListRequested = true;
        }
    }

    /**
     * UPnPとグローバル接続の設定ダイアログ処理後初回だった場合の処理
     */
    private void checkInitialSettings() {
        // Runs once per completed initial setup: the extras it reads are cleared and the
        // completion flag is set back to false, so later resumes return early. Dialog 1059
        // replaces 1032 only when UPnP was reported received with a setting other than 1 and no
        // Viana exchange is on record for the device, either directly or through a hub. For
        // example, received=true with setting 0 and no exchange gives 1059, while setting 1 gives
        // 1032.
        Boolean initialSettingsCompleted = (Boolean) settings.getExtra(
                "HdcamInitialSettingsCompleted");

        if (initialSettingsCompleted == null) {
            return;
        } else if (!initialSettingsCompleted) {
            return;
        }

        boolean isUpnpSettingSetAutomatically = false;
        boolean isExchangeViana = false;
        try {
            Integer upnpSetting = (Integer) settings.getExtra("UpnpSetting");
            Integer hdcamNumber = (Integer) settings.getExtra(
                    "InitialSettingHdcamNumber");

            settings.putExtra("UpnpSetting", null);
            settings.putExtra("InitialSettingHdcamNumber", null);

            Boolean upnpSettingReceived = (Boolean) settings.getExtra(
                    "UPnPSettingReceived");
            if (upnpSettingReceived != null && upnpSettingReceived) {
                if (upnpSetting != null && upnpSetting.intValue() != 1) {
                    isUpnpSettingSetAutomatically = true;
                }
            }

            settings.putExtra("UPnPSettingReceived", null);

            isExchangeViana = settings.isExchangeViana(hdcamNumber.intValue());
            if (!isExchangeViana) {
                isExchangeViana = settings.isExchangeVianaByHub(hdcamNumber.intValue());
            }

        } catch (ClassCastException e) {
            // A missing or wrongly typed extra, such as a null InitialSettingHdcamNumber, stops
            // the reads early with isExchangeViana still false. The completion flag is still reset
            // and a dialog is still shown below.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        settings.putExtra("HdcamInitialSettingsCompleted", Boolean.valueOf(false));

        int dialogNumber = 1032;
        if (isUpnpSettingSetAutomatically && !isExchangeViana) {
            dialogNumber = 1059;
        }

        handleBusyResponse(dialogNumber);
    }

    /**
     * ノンモード本登録中の場合に進捗ダイアログを表示し、15分のタイムアウトタイマーを起動する。
     */
    private void startTimeoutTimer() {

        // keepDialog stays true from the moment the timer starts until cancelTimeoutTimer clears
        // it, so repeated resumes during registration do not restart the countdown.
        if (settings.isNonModeRegistration()) {
            if (keepDialog) {
                return;
            }

            handleBusyResponse(1035);

            // 15 minutes × 60 s × 1000 ms = 900000 ms.
            int duration = 15 * 60 * 1000;
            // タイマーを開始する
            timeoutTimer = new Timer();
            // If a dialog other than 1035 is showing when the task fires, it does nothing.
            // Otherwise, including when there is no dialog fragment at all, it updates the
            // session, releases keepDialog, ends non-mode registration and raises event 10012.
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (dialogFragment != null) {
                        int dialogNumber = dialogFragment.getDialogId();
                        if (dialogNumber != 1035) {
                            return;
                        }
                    }

                    updateSession();

                    keepDialog = false;

                    // タイムアウト時の処理
                    settings.setNonModeRegistration(false);
                    settings.notifyEvent(10012);
                }
            }, duration);

            // 進捗ダイアログを維持させる
            keepDialog = true;
        }
    }

    /**
     * Called by onCameraListUpdated and onHoldFinished. It only delegates, so all of
     * cancelTimeoutTimer's guards apply.
     */
    protected void resetTimeout() {
        cancelTimeoutTimer();
    }

    /**
     * タイムアウトタイマーをキャンセル
     */
    protected void cancelTimeoutTimer() {
        // Nothing is cancelled unless keepDialog shows a timeout was started. While non-mode
        // registration is still active and dialog 1035 is up, the timer is kept so the
        // registration can still time out. Otherwise a showing 1035 dialog gets updateSession
        // before the timer is discarded.
        if (!keepDialog) {
            return;
        }
        if( settings.isNonModeRegistration() ) {
            if( dialogFragment != null ) {
                int dialogNumber = dialogFragment.getDialogId();
                if (dialogNumber == 1035) {
                    return;
                }
            }
        }
        if (dialogFragment != null) {
            int dialogNumber = dialogFragment.getDialogId();
            if (dialogNumber == 1035) {
                updateSession();
            }
        }
        keepDialog = false;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * 選択中のHDカメラへの接続（未登録なら仮登録）を行う
     */
    public void checkConnectionAndRegister() {
        // Works on the device stored as the current HD camera in settings and is called once, from
        // the first full onResume. Without any network it shows the connection-aborted dialog.
        // Otherwise it resets the session, clears the selection, restores the cached camera list
        // into settings, records the number under "getNumber", registers the device provisionally
        // if needed and passes the resulting number to startHdcamConnection.
        HdCameraData hdCamera = settings.getHdCameraData();

        if( !networkManager.isNetworkConnected() ) {
            if( errorDialog !=null && errorDialog.isShowing() )
            {
                errorDialog.dismiss();
            }
            errorDialog = new AlertDialog.Builder(this)
                    .setTitle( getString(R.string.error) )
                    .setMessage( getString(R.string.connection_aborted) )
                    .setPositiveButton( getString(R.string.ok), null)
                    .create();
            errorDialog.show();
            return;
        }

        vianaInfoSent = false;
        settings.resetHdcamSession();
        // 選択中のベースステーションを未選択に
        settings.clearSelectedHdcam();
        // カメラリストを読み出し
        JSONObject cachedCamList = loadCachedCameraList();
        if (cachedCamList != null) {
            settings.setCameraList(cachedCamList);
        }

        settings.putExtra("getNumber", Integer.valueOf(hdCamera.getNumber()));
        
        int hdcamNumber;
        if (!hdCamera.isDbRegistered()) { // DBに未登録の場合
            // 仮登録実行
            if (isHdcamRegistrationFull()) {
                // 登録台数オーバーダイアログ表示
                showMaxRegisteredDialog();
                return;
            }
            
            // 自宅ネットワークでなければ先に進めない
            if (!networkManager.isHomeNetwork()) {
                showConnectHomeWifiDialog();
                return;
            }
            // Same rules as the tap path: a 32-device limit, home network only, and a return of -1
            // ends the attempt without connecting.
            int hdcamNo = settings.registerInterimHdcam(hdCamera.getMacAddress(),
                    hdCamera.getIpAddress(), hdCamera.getBaseDeviceNumber());
            if(hdcamNo == -1){
                CameraLogger.logErrorTrace("DB Insert faild.");
                return;
            }
            CameraLogger.logTrace("onItemClick Interim registration");
            hdcamNumber = hdcamNo;
        } else {
            // 登録済み機器
            ExtDeviceInfoEntry record = settings
                    .getHdcamRecord(hdCamera.getNumber());
            if (record == null) { // DBに存在しない場合
                CameraLogger.logTrace("onItemClick Null");
            } else if (record.initialSettingState == -1) {
                CameraLogger.logTrace("onItemClick Normal");
            } else {
                CameraLogger.logTrace("onItemClick Registration");
            }
            hdcamNumber = hdCamera.getNumber();
        }
        startHdcamConnection(hdcamNumber);
    }

    /**
     * 登録可能台数に達しているかを判定する。
     * 
     * @return 台数に達しているならtrue
     */
    private boolean isHdcamRegistrationFull() {
        // Direct台数取得
        int directCount = settings.getDirectRegisteredHdcamCount();
        CameraLogger.logTrace("[HD_CAMERA_LOG]Direct Registerted HDCAM = "
                + directCount);
        // HUB台数取得
        int hubCount = settings.getHubRegisteredHdcamCount();
        CameraLogger.logTrace("[HD_CAMERA_LOG]Hub Registerted HDCAM = "
                + hubCount);

        // Direct and hub registrations share one limit of 32. For example, 20 direct plus 12 hub
        // gives 32, which counts as full, while 31 in total still allows one more.
        return (directCount + hubCount >= 32);
    }

    /**
     * Viana情報交換が必要かを判定する
     * 
     * @return true:必要
     */
    private boolean needsVianaExchange() {
        // True only when legacyFlagB is off, a Viana ID has been acquired, settings say the
        // connected camera still needs the exchange, and no exchange request has been sent during
        // this connection attempt. vianaInfoSent is reset whenever a new connection starts.
        int currentHdcamNum = settings.getHdcamNumber();
        CameraLogger.logTrace("currentConnectHdcamNum:" + currentHdcamNum);

        if (LegacyLogFlags.legacyFlagB) {
            CameraLogger.logTrace("VIANA_INFO_SETTING SKIP");
            return false;
        }

        boolean isAcquiredVianaId = settings.isVianaIdAcquired();
        if( !isAcquiredVianaId ){
            CameraLogger.logErrorTrace("Viana id not acquired.");
            return false;
        }

        if( settings.isNeedExchangeVianaInfo(currentHdcamNum) ){
            // Viana情報未送信なら交換処理
            if( !vianaInfoSent ){
                return true;
            }
        }
        return false;
    }

    /**
     * Push IDの送信が必要かを判定する
     * 
     * @return true:必要
     */
    private boolean needsRegistrationIdSend() {
        // Reads the set_registration_id column for the connected camera with 0 as the default, so
        // a missing value and a stored 0 both mean the push ID must be sent.
        int connectsdHdcamNum = settings.getHdcamNumber();
        CameraLogger.logTrace("[HD_CAMERA_LOG]currentConnectHdcamNum = "
                + connectsdHdcamNum);
        // DBから取得したset_registration_idが0ならPush IDを送信
        int setRegid = SecurityExtDeviceInfoUtility.getIntByNumberColumn(
                getContentResolver(), settings.getHdcamNumber(),
                "set_registration_id", 0);
        CameraLogger.logTrace("[HD_CAMERA_LOG]setRegid = " + setRegid);
        if (setRegid == 0) {
            return true;
        }
        return false;
    }

    /**
     * Viana情報交換リクエスト
     */
    private void sendVianaInfoRequest() {
        CameraLogger.logTrace("sendRequestExchangeVianaInfo");

        // The flag is set before sending, so even if the send throws, handleHdcamNotifyCode will
        // not request the exchange again until a new connection clears it.
        vianaInfoSent = true;
        try {
            // Viana情報を取得
            String vianaId = SecuritySettingUtility.getStringOrDefault(modelInterface
                    .getAppContext().getContentResolver(),
                    "viana_id",
                    "");
            String cert = SecuritySettingUtility
                    .getStringOrDefault(modelInterface
                            .getAppContext().getContentResolver(),
                            "certificate",
                            "");
            // The body carries vianaID and cert and goes out as command 10018. Send or JSON
            // failures show common error 10001 with a message naming the cause.
            JSONObject json = new JSONObject();
            json.put("vianaID", vianaId);
            json.put("cert", cert);
            // ベースステーションに送信
            HdcamRequestManager.getInstance()
                    .sendJsonCommand(10018, json);
        } catch (HdcamRequestManager.HdcamRequestException e1) {
            e1.printStackTrace();
            uiController
                    .showCommonErrorDialog(10001,
                            "HTTP Request Send error. : Exchange viana info.(ExtDeviceNetworkException)");
        } catch (JSONException e) {
            e.printStackTrace();
            uiController
                    .showCommonErrorDialog(10001,
                            "HTTP Request Send error. : Exchange viana info.(JSONException)");
        }
    }

    /**
     * Push ID送信リクエスト
     */
    private void sendPushIdRequest() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]sendRequestSetPushId");
        try {
            // ベースステーションに送信
            JSONObject requestBody = new JSONObject();
            // The in-memory registration ID is preferred, with the database copy as fallback. If
            // both are null, org.json drops the pushID key and only phoneType 1 is sent with
            // command 10010.
            String pushId = NotificationHelper.getInstance().getRegistrationId();
            if( pushId == null ){
                pushId = NotificationHelper.getInstance().getRegistrationIdFromDb(
                        ModelInterface.getInstance().getAppContext() );
            }
            // Push ID
            requestBody.put("pushID", pushId);
            requestBody.put("phoneType", 1);

            HdcamRequestManager.getInstance().sendJsonCommand(10010, requestBody);
        } catch (HdcamRequestManager.HdcamRequestException e1) {
            e1.printStackTrace();
            uiController
                    .showCommonErrorDialog(10001,
                            "HTTP Request Send error. : Update PUSH ID.(ExtDeviceNetworkException)");
        } catch (JSONException e) {
            e.printStackTrace();
            uiController
            .showCommonErrorDialog(10001,
                    "HTTP Request Send error. : Update PUSH ID.(JSONException)");
        }
    }

    /**
     * A non-cancelable warning shown when the 32-device limit is reached. The key listener
     * consumes the back key, so only OK, which does nothing else, closes it.
     */
    private void showMaxRegisteredDialog(){
        new AlertDialog.Builder(HNC800CameraSelectActivity.this)
        .setTitle(R.string.warning)
        .setMessage(R.string.hdcam_setup_max_registered)
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                return;
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        }).setCancelable(false)
        .create().show();
    }
    
    /**
     * Both OK and the back key send the user to the home-security top screen. Other keys go on to
     * default handling.
     */
    private void showConnectHomeWifiDialog(){
        new AlertDialog.Builder(HNC800CameraSelectActivity.this)
        .setTitle(R.string.warning)
        .setMessage(R.string.hdcam_connect_home_wifi_to_regist)
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                uiController.selectTab(UiEvent.START_HOMESECURITY_TOP);
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    uiController.selectTab(UiEvent.START_HOMESECURITY_TOP);
                    return true;
                }
                return false;
            }
        }).setCancelable(false)
        .create().show();
    }

    /**
     * リモートアクセス方式(UDP/TCP)変更ダイアログ表示。
     */
    private void showRemoteAccessModeDialog() {
        // The stored mode is the preselected index into a two-entry array, UDP at 0 and TCP at 1.
        // The choice is saved only when onClick sees dialog ID 1066.
        updateSession();

        String[] choices = {
                getString(R.string.kakin_remote_access_mode_udp),
                getString(R.string.kakin_remote_access_mode_tcp)
        };

        dialogFragment = HdcamDialogFragment.newInstance();
        // 現在の設定項目を取得
        remoteAccessMode = settings.getRemoteAccessMode();
        dialogFragment.setSelectedIndex(remoteAccessMode);
        dialogFragment.setItems(choices);
        dialogFragment.setDialogId(1066);
        dialogFragment.show(getFragmentManager(), "dialog");
    }

    /**
     * カメラリスト受信後の画面更新
     */
    private void onCameraListUpdated(JSONObject cameraList) {
        // Runs after each stored camera list response and from dialog 3005. It cancels the
        // registration timeout, rebuilds the options menu and removes the busy view. Dialog 1068
        // appears only when interimHdcamName is non-empty, an interim camera exists, settings
        // allow the dialog and the screen is not paused.
        resetTimeout();
        invalidateOptionsMenu();
        uiController.dismissBusyView();
        if (interimHdcamName != null && !interimHdcamName.isEmpty() && settings.hasInterimHdcam()
                && settings.shouldShowIntermHdcamDialog() && !isPaused()) {
            dialogFragment = HdcamDialogFragment.newInstance();
            dialogFragment.setMessage(interimHdcamName);
            dialogFragment.setDialogId(1068);
            dialogFragment.show(getFragmentManager(), "INTERM_HDCAM_EXIST_DIALOG");
        }
    }

    /**
     * 保存済みのカメラリストの複製を返す
     */
    private JSONObject loadCachedCameraList() {
        // Returns a deep copy made by serializing and reparsing the stored JSON, so callers can
        // change it without touching the "cameraList" extra. Returns null when the extra is absent
        // or cannot be reparsed.
        try {
            JSONObject cameraList = (JSONObject) settings.getExtra("cameraList");
            if (cameraList != null) {
                return new JSONObject(cameraList.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 選択されたカメラの種別に応じた表示画面へ遷移する
     */
    private void showVolumeLevel(int listIndex) {
        // Looks up data.cameraArray[listIndex] in status.cameraListResponse, selects that entry's
        // deviceNo, remembers the index, and opens the indoor display when isIndoorCamera is true,
        // else the outdoor one. A missing key or out-of-range index throws JSONException, which is
        // only printed; display mode 1 is already set by then.
        try {
            uiController.setDisplayMode(1);
            JSONArray cameraArray = status.cameraListResponse.getJSONObject("data").getJSONArray("cameraArray");
            cameraState.selectCamera(cameraArray.getJSONObject(listIndex).getInt("deviceNo"));
            status.selectedIndex = listIndex;
            if (cameraArray.getJSONObject(listIndex).getBoolean("isIndoorCamera")) {
                uiController.selectTab(UiEvent.DIRECT_BABY_MONITOR_DISP);
            } else {
                uiController.selectTab(UiEvent.DIRECT_OUTDOOR_CAMERA_DISP);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleResponse(final int reqCode, final int status, final JSONObject response, UiEvent event) {
        // All handling is posted to handler and runs there in order. Inside the Runnable, status
        // is the HTTP status parameter, not the field showVolumeLevel reads. Requests 356 and 301
        // with status 200 tag the response with their request code and store a copy as
        // "cameraList". A failed or empty reply changes nothing. Request 1 finishes a deferred
        // Viana move, and other codes are ignored.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (reqCode == 356) {
                    if (status != 200 || response == null) {
                        return;
                    }
                    try {
                        response.put("request", 356);
                        JSONObject cameraList = new JSONObject(response.toString());
                        settings.putExtra("cameraList", cameraList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uiController.showCommonErrorDialog(10001, "HTTP Response error. : Request 356. ");
                    }
                } else if (reqCode == 301) {
                    if (status != 200 || response == null) {
                        return;
                    }
                    try {
                        response.put("request", 301);
                        JSONObject cameraList = new JSONObject(response.toString());
                        settings.putExtra("cameraList", cameraList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uiController.showCommonErrorDialog(10001, "HTTP Response error. : Request 301. ");
                    }
                } else {
                    if (reqCode == 1) {
                        CameraLogger.logTrace("notifyHttpRequest. reqCode = HNC800SecurityJsonInterface.SECURITY_REQ_LOGIN");
                        // Viana接続完了
                        onVianaConnectCallback();
                    }
                    return;
                }
                // Reached for 356 and 301 after a 200 reply, including when the copy failed and
                // the error dialog was shown, because the catch blocks do not return.
                onCameraListUpdated(response);
            }
        });
    }

    @Override
    public void showCount(int errFactor) {
        CameraLogger.logInfo(" errFactor=" + errFactor);
        // Error factor 4 is handled here by refreshing the view and showing the
        // other-user-accessing notice. Any other factor goes to the base class.
        if (errFactor == 4) {
            uiController.refreshCurrentView();
            uiController.showOtherUserAccessing();
            return;
        }
        super.showCount(errFactor);
    }

    @Override
    public void updateCounter(int resetCount, int errFactor) {
        CameraLogger.logInfo("result =" + resetCount + " errFactor=" + errFactor);

        // With Viana target 1, every path returns inside this block. State 2 starts monitoring for
        // the selected base station. It then either sends an automatic login with the stored
        // password or, with auto login off, opens the login screen only if the app is in the
        // background and login can be shown; otherwise it sets event state 0 and waits. States
        // other than 0, 2 and 4 go straight to the base class.
        if (networkManager.getVianaTarget() == 1) {
            int vianaState = networkManager.getVianaState();
            if (vianaState != 0) {
                if (vianaState == 2) {
                    ContentResolver mContentResolver = getContentResolver();
                    int baseNumber = settings.getSelectedBaseNumber();
                    settings.startMonitoring(baseNumber);

                    if (settings.isAutoLoginEnabled()) {
                        // 自動ログイン要求
                        try {
                            CameraLogger.logTrace("[AutoLogin]Login Request...");
                            // The password comes from login_password for the selected base number
                            // and defaults to empty. A JSONException removes the busy view instead
                            // of navigating.
                            String loginPwd = SecurityBaseInfoDao.getString(
                                    mContentResolver,
                                    baseNumber,
                                    "login_password",
                                    "");
                            JSONObject jsonobj = new JSONObject();
                            jsonobj.put("loginPassword", loginPwd);
                            settings.setLoginRequest(jsonobj);

                            uiController.setViewKey(ScreenId.HOME_REQUEST_LOGIN);
                            uiController.selectTab(UiEvent.START_LOGIN);
                        } catch (JSONException e) {
                            uiController.dismissBusyView();
                            CameraLogger.logErrorTrace("auto login err");
                        }
                        return;
                    }
                    // 自動ログイン無効の場合
                    uiController.dismissBusyView();
                    boolean isRunInBg =
                            settings.isRunningInBackground(false);
                    if( isRunInBg && uiController.canShowLogin()){
                        CameraLogger.logTrace("To Login-Activity");
                        uiController.setView(ScreenId.HOME_LOGIN);
                        return;
                    }
                    settings.setEventState(0);
                    CameraLogger.logTrace("wait background [to login]");
                    return;
                }
                if (vianaState != 4) {
                    super.updateCounter(resetCount, errFactor);
                    return;
                }
            }
            // 屋外からの接続途中か否かの判定
            Boolean isAfterDisconnecting = (Boolean) settings
                    .getExtra("HdcamIsAfterDisconnectingConnect");
            if (isAfterDisconnecting != null && isAfterDisconnecting) {
                settings.putExtra("HdcamIsAfterDisconnectingConnect", Boolean.valueOf(false));
                CameraLogger.logInfo("Outside house connection start.");
                uiController
                        .selectTab(UiEvent.HDCAM_VIANA_CONNECT);
                return;
            }
            super.updateCounter(resetCount, errFactor);
            return;
        }

        // Target -1 with state 0 gets the same one-time check. Any other target or state falls
        // through to the common handling below.
        if (networkManager.getVianaTarget() == -1) {
            CameraLogger.logTrace("Viana Target is NONE.");
            if (networkManager.getVianaState() == 0) {
                // 屋外からの接続途中か否かの判定
                Boolean isAfterDisconnecting = (Boolean) settings
                        .getExtra("HdcamIsAfterDisconnectingConnect");
                if (isAfterDisconnecting != null && isAfterDisconnecting) {
                    settings.putExtra("HdcamIsAfterDisconnectingConnect", Boolean.valueOf(false));
                    CameraLogger.logInfo("Outside house connection start.");
                    uiController
                            .selectTab(UiEvent.HDCAM_VIANA_CONNECT);
                    return;
                }
            }
        }

        // A result of -1 is a connection failure that clears the selection and reports errFactor.
        // A result of -2 is only logged, and processing continues as for other values.
        if (resetCount == -1) {
            // 選択中のベースステーションを未選択に
            settings.clearSelectedHdcam();
            uiController.notifyConnectError(errFactor);
            getSubTitleView();
            if (networkManager.isGuidanceOverlayEnabled()) {
                setOptionsMenuOverlayIcon(0);
            }
            return;
        }

        if (resetCount == -2) {
            CameraLogger.logInfo("Disconnect failure.");
        }

        // Unless the Viana state is 2, the busy view is dismissed and nothing else happens. With
        // state 2, a last error of -3 leads to the disconnect flow with event state -1, and any
        // other last error reopens this selection screen.
        if (networkManager.getVianaState() != 2) {
            // ビジービューを消去
            uiController.dismissBusyView();

            if (networkManager.isGuidanceOverlayEnabled()) {
                setOptionsMenuOverlayIcon(0);
            }
            return;
        }

        if( settings.getLastErrorCode() != -3 ){
            uiController.selectTab(UiEvent.HNC800_HDCAM_HD_CAMERA_SELECT);
            return;
        }

        settings.setEventState(-1);

        CameraLogger.logInfo("Viana completed but disconnect.");
        uiController.setViewKey(ScreenId.DISCONNECT_HMDECT);
        uiController.selectTab(UiEvent.EXIT_HMDECT_FOR_HDCAM);
    }

    public void onVianaConnectCallback() {
        // Finishes the move a tap deferred. Type 2 opens the camera list. Type 3 shows the current
        // camera from settings unless its status is -1. Any other type, including 0 when request 1
        // arrives with nothing pending, is only logged. Both pending fields are then reset, so a
        // deferred move is carried out only once.
        switch( pendingRequestType ){
            case 2:
                uiController.selectTab(UiEvent.START_CAMERA_LIST);
                break;

            case 3:
                HdCameraData hdCamera = settings.getHdCameraData();

                if( hdCamera.getDeviceStatus() != -1 ){
                    showVolumeLevel(hdCamera.getListSoftkey());
                }
                break;

            default:
                CameraLogger.logInfo("eventReqVianaConnectCallback illegal type = "+ pendingRequestType );
                break;
        }

        pendingRequestType = 0;
        pendingItemPosition = 0;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        CameraLogger.logInfo("onPrepareOptionsMenu");

        // Add HD camera is always shown. Deregistration is made visible when at least one device
        // of kind 1 is registered; otherwise its visibility is left unchanged. Remote access mode
        // is shown only to paid or paid-trial members.
        menu.findItem(R.id.action_add_hd_camera).setVisible(true);
        
        // 登録済みHDカメラの確認
        registeredHdcams = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfosByDeviceKind(
                getContentResolver(), 1, false);
        if (registeredHdcams != null && registeredHdcams.size() > 0) {
            menu.findItem(R.id.action_deregistration_from_hd_camera).setVisible(true);
        }

        if (!settings.isPaidMember()
                && !settings.isPaidTrialMember()) {
            menu.findItem(R.id.action_remote_access_mode).setVisible(false);
            return false;
        }
        menu.findItem(R.id.action_remote_access_mode).setVisible(true);
        
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CameraLogger.logInfo("onOptionsItemSelected");
        // Items that end in break also reach the base class handler, while items that return true
        // stop here. The user's guide item opens the website and falls through to return true, as
        // do the access point items, which do nothing else.
        switch (item.getItemId()) {
        case R.id.action_add_hd_camera:
            // Usage mode 1 is set before the HD camera setup flow starts, and onKeyUp checks the
            // same mode when back is pressed.
            settings.setUsageMode(1);
            uiController.selectTab(UiEvent.INITIAL_HDCAM);
            break;

        case R.id.action_add_hub:
            uiController.selectTab(UiEvent.INITIAL_HUB);
            break;

        case R.id.action_deregistration_from_hd_camera:
            // HDカメラ登録解除
            uiController.saveLastViewKey();
            uiController.selectTab(UiEvent.HDCAM_DEREGISTRATION);
            return true;

        case R.id.action_exit:
            CameraLogger.logInfo("Exit menu key processing execution start.");
            uiController.setViewKey(ScreenId.BACK_HMDECT);
            // 切断実行
            uiController.selectTab(UiEvent.EXIT_HMDECT_FOR_HDCAM);
            break;

        case R.id.action_expand_your_system:
            uiController.setView(ScreenId.HDCAM_EXPAND_YOUR_SYSTEM);
            break;
            
        case R.id.action_mobile_volume:
            showVolumePopup();
            return true;

        case R.id.action_remote_access_mode:
            showRemoteAccessModeDialog();
            return true;

        case R.id.users_guide:
            // 使い方webサイトを起動
            Uri courseUri = Uri.parse(getString(R.string.hdcam_website_url));
            Intent intent = new Intent(Intent.ACTION_VIEW, courseUri);
            startActivity(intent);
            // fall through
        case R.id.action_show_access_point:
        case R.id.action_update_access_point:
            return true;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void notifyConnectionResult(HdcamNotifyCode result) {
        CameraLogger.logTrace("notifyHdcamConnect code:" + result);
        // The base class sees every code first. Only SUCCESS_AUTO_LOGIN, SUCCESS_LOGIN and
        // SUCCESS_EXCHANGE_VIANA_INFO break out to handleHdcamNotifyCode; every other code
        // returns. After a login, the Viana exchange is sent if needed. After the exchange
        // succeeds, it is recorded for the camera and the push ID check follows.
        // SUCCESS_SET_PUSH_ID saves the registration state and opens the camera display.
        super.notifyConnectionResult(result);
        switch (result) {
        case SUCCESS_AUTO_LOGIN:
            break;
        case SUCCESS_LOGIN:
            skipCameraSelect = true;
            break;
        case SUCCESS_EXCHANGE_VIANA_INFO:
            CameraLogger.logTrace("Exchange viana info success.");
            int hdcamNumber = settings.getHdcamNumber();
            settings.setVianaInfoExchanged(hdcamNumber);
            break;
        case SUCCESS_SET_PUSH_ID:
            CameraLogger.logTrace("[HD_CAMERA_LOG]SET PUSH ID SUCCESS.");
            NotificationHelper.getInstance().saveRegistrationId(
                    ModelInterface.getInstance().getAppContext(), 1, 2);
            uiController.selectTab(UiEvent.HD_CAMERA_DISP);
            return;
        case ERROR_AUTO_LOGIN_NOT_ALLOWING_RETRY:
            return;
        case ERROR_UPNP:
            refreshAll();
            handleBusyResponse(1046);
            return;
        case ERROR_DIGEST_AUTH_MAX_REGISTERED:
            refreshAll();
            handleBusyResponse(1045);
            return;
        case ERROR_LOGIN_FAILD:
        case ERROR_OTHER:
            refreshAll();
            uiController.showCommonErrorDialog(10001, "HD Camera connect error. ErrorCode="+result);
            return;
        case ERROR_BACK_TO_THE_TOP:
        case SUCCESS_LOGIN_CANCELED:
            refreshAll();
            uiController.selectTab(UiEvent.START_HOMESECURITY_TOP);
            return;
        // A camera deregistered from another device is deleted locally and the selection cleared
        // before dialog 1063 appears; onClick then chooses the next screen for that dialog.
        case ERROR_DEREGISTERED_BY_OTHER:
            // 他の端末から登録解除されている場合
            settings.deleteHdcam(settings.getHdcamNumber());
            settings.clearSelectedHdcam();
            handleBusyResponse(1063);
            return;
        default:
            refreshAll();
            return;
        }
        handleHdcamNotifyCode(result);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dispatches on the ID of the current dialogFragment. 1059 leads on to dialog 1032 and
        // then continues to the checks below. 1066 saves the selected remote access index. 3005
        // redraws from the cached list. 3001 opens the UPnP search only for the positive button.
        // 1063 returns to the top screen when any base station or camera is still registered, and
        // otherwise to initial device selection.
        if( dialogFragment == null ){
            return;
        }
        if (dialogFragment.getDialogId() == 1059) {
            handleBusyResponse(1032);
        }
        
        if (dialogFragment.getDialogId() == 1066) {
            // 選択された接続方式を設定
            int newSetting = dialogFragment.getSelectedIndex();
            settings.setRemoteAccessMode(newSetting);
            return;
        }

        switch (dialogFragment.getDialogId()) {
        case 3004:
            return;
        case 3005:
            JSONObject cachedCamList = loadCachedCameraList();
            onCameraListUpdated(cachedCamList);
            return;
        case 3001:
            if (which != DialogInterface.BUTTON_POSITIVE) {
                return;
            }
            uiController.selectTab(UiEvent.HDN105_UPNP_SEARCH);
            return;
        case 1063:
            if (settings.hasRegisteredBaseStations() || hasRegisteredCameras()) {
                // 登録済み機器がある場合
                uiController.selectTab(UiEvent.START_HOMESECURITY_TOP);
                return;
            } else {
                // 登録済み機器がない場合
                uiController.selectTab(UiEvent.INITIAL_SELECT);
                return;
            }
            
        default:
            return;
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // 連続クリック防止
        if (!isIntervalElapsed()) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if( settings.getUsageMode() == 1 ){
                    settings.setMonitoringFlag(false);
                    settings.setReturnToTop(true);
                }
                // HOME画面に戻る
                uiController.selectTab(UiEvent.START_HOMESECURITY_TOP);
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Any key on dialog 1059 leads on to dialog 1032 before the base class handles the key.
        if( dialogFragment!=null && dialogFragment.getDialogId() == 1059) {
            handleBusyResponse(1032);
        }

        return super.onKey(dialog, keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start discards the backups held by the session, preferences and scenario
        // singletons.
        AppSession.getInstance().clearBackup();
        AppPreferences.getInstance().clearBackup();
        ScenarioManager.getInstance().clearBackupScenarios();
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logInfo("[onUserLeaveHint");
        // Leaving through home or another app cancels the registration timeout so it cannot fire
        // while the screen is in the background.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        super.onUserLeaveHint();
    }

    private boolean hasRegisteredCameras() {
        // Counts base info records with the flag true. Any count above zero means cameras are
        // registered, which the dialog 1063 handler uses to choose between the top screen and
        // initial selection.
        int registeredCameraCount = modelInterface.getBaseInfoCount(true);

        return (registeredCameraCount > 0);
    }

    private void handleHdcamNotifyCode(HdcamNotifyCode result) {
        CameraLogger.logInfo("HDCAM_NOTIFY_CODE" + result);
        // Sends at most one request per call: the Viana exchange first, otherwise the push ID,
        // otherwise it opens the camera display. A successful exchange comes back here through
        // notifyConnectionResult, so the push ID check follows it.
        if (needsVianaExchange()) {
            CameraLogger.logInfo("isNeedExchangeVianaInfoHdcam:true");
            sendVianaInfoRequest();
        } else if (needsRegistrationIdSend()) {
            CameraLogger.logInfo("isNeedSendRegistrationidHdcam:true");
            sendPushIdRequest();
        } else {
            CameraLogger.logInfo("not send request.");
            uiController.selectTab(UiEvent.HD_CAMERA_DISP);
        }
    }

    /**
     * 保留中のHDカメラ通知を確認し、必要なら処理する
     */
    @Override
    public void startHomeInBackground() {
        // While paused it only records paused2 and returns. A pending-notify flag is consumed and
        // makes the camera ready whatever the notify state; without it, only the listed states
        // qualify. State 10013 never starts a connection, which matters only when the flag caused
        // readiness. For example, state 9 without the flag connects to info.getNumber(), while
        // 10013 with the flag clears the flag and connects nothing.
        if (isPaused()) {
            CameraLogger.logTrace("checkHdcamNotify isPaused:true");
            paused2 = true;
            return;
        }

        paused2 = false;
        boolean isReady = false;

        if (settings.hasPendingNotify()) {
            settings.setPendingNotify(false); // 通知を受けた場合、フラグを戻す
            isReady = true;
        }

        CameraStatusInfo info = settings.getCameraStatusInfo();
        CameraLogger.logInfo("checkHdcamNotify notifyState:" + info.getNotifyState());

        if (!isReady) {
            switch (info.getNotifyState()) {
            default:
                break;
            case -7:
            case 10008:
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
                isReady = true;
                break;
            }
        }

        if (isReady) {
            if(info.getNotifyState() != 10013){
                startHdcamConnection(info.getNumber());
            }
        }
    }
    
    @Override
	public void onHoldFinished(){
		// Cancels the registration timeout first, then retries a pending notification through
		// startHomeInBackground. If the screen is paused, that call only sets paused2.
		resetTimeout();

        if (settings.hasPendingNotify()) {
            startHomeInBackground();
        }
	}
}
