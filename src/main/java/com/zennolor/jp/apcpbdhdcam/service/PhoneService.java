/*
 * Runs as a long-lived Android service that starts the Hdvcm manager, relays its callbacks to
 * CallInterface, and listens for screen, network, doze, restart and security-notification
 * broadcasts. On creation it starts the manager, registers receivers, resets and auto-selects the
 * current base, and prepares a fused-location request. Start commands carry extras that start
 * geofences, begin or end five-minute location polling, send a held location, or pass a
 * push-notification intent to NotificationProcessor. Each location result goes through
 * shouldNotify, which keeps a per-base history of the last two inside/outside states, and only a
 * passing location is sent to RequestDispatcher, either at once or after the network connects.
 */
package com.zennolor.jp.apcpbdhdcam.service;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.StartupFactory;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCall;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCore;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmManager;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmRemoteState;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmSimpleListener;
import com.zennolor.jp.apcpbdhdcam.middle.Remote;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.model.TELEPHONE_STATE;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInterface;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkMonitor;
import com.zennolor.jp.apcpbdhdcam.security.network.RequestDispatcher;
import com.zennolor.jp.apcpbdhdcam.security.notification.NotificationProcessor;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotificationReceiver;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.view.activity.DialActivity;
import com.zennolor.jp.apcpbdhdcam.view.activity.PhoneActivity;
import com.zennolor.jp.apcpbdhdcam.view.activity.SelectActivity;
import com.zennolor.jp.apcpbdhdcam.view.activity.TamActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as both the Hdvcm listener passed to HdvcmManager and a LocationListener, so one instance
 * receives call events and location events.
 */
public class PhoneService extends Service implements HdvcmSimpleListener.HdvcmServiceListener, LocationListener {
    private static final String TAG = "PhoneService";
    /**
     * Action string for in-process broadcasts that ask the service to restart the Hdvcm manager;
     * only localRestartReceiver listens for it.
     */
    private static final String LOCAL_RESTART_ACTION = "com.zennolor.jp.apcpbdhdcam-magager-restart";
    // Context.RECEIVER_NOT_EXPORTED
    private static final int RECEIVER_NOT_EXPORTED = 0x4;

    /**
     * Both receivers are created with the service but registered only on Android N and later, and
     * onDestroy unregisters them under the same check.
     */
    private BootReceiver bootReceiver = new BootReceiver();
    private SecurityNotificationReceiver securityNotificationReceiver = new SecurityNotificationReceiver();

    /**
     *  構築された時
     */
    public PhoneService() {
        super();
    }

    /**
     * サービス生成時の処理
     */
    @Override
    public void onCreate() {
        // The order in onCreate matters: the manager is started before ModelInterface and
        // CallInterface are driven, and location objects are built last so a later start command
        // can use them.
        Log.d(TAG, "onCreate");
        super.onCreate();

        // Dozeモード変化の受信設定
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This receiver is registered with a new instance that is not kept in a field.
            IntentFilter filter = new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
            registerReceiver(new DozeStateReceiver(), filter);
        }

        // Option Manager生成
        startManager();

        // StartupFactory is initialized only when no activity is currently paused.
        if (!StartupFactory.isActivityPaused()) {
            StartupFactory.initialize();
        }

        // screenReceiver is registered on every API level and is always unregistered in onDestroy.
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);

        IntentFilter localRestartFilter = new IntentFilter(LOCAL_RESTART_ACTION);
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this process
        // reach localRestartReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(localRestartReceiver, localRestartFilter);

        // These registrations must stay under the same version check as the matching
        // unregisterReceiver calls in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(bootReceiver, filter);

            // セキュリティアプリ通知用
            IntentFilter secNotifyfilter = new IntentFilter();
            secNotifyfilter.addAction("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_TOP_INTENT_ACTION");
            secNotifyfilter.addAction("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_LIVE_INTENT_ACTION");
            secNotifyfilter.addAction("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_MODE_CHANGE_INTENT_ACTION");
            secNotifyfilter.addAction("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_REC_LIST_INTENT_ACTION");
            secNotifyfilter.addAction("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_SHORTCUT_INTENT_ACTION");
            secNotifyfilter.addAction("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_LULLABY_SETTING_INTENT_ACTION");
            // On Android O and later the flag keeps the security notification actions from being
            // received from other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(securityNotificationReceiver, secNotifyfilter, RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(securityNotificationReceiver, secNotifyfilter);
            }
        }

        // カレントベースNoを初期化
        ModelInterface mdl = ModelInterface.getInstance();
        // Parsing the literal "0" cannot fail, so the current base number always becomes 0 before
        // auto-selection runs.
        try {
            mdl.setCurrentConnectedBaseNumber(Integer.parseInt("0"));
        } catch (NumberFormatException e) {
            Log.w(TAG, "onCreate() Invalid parameter : GeneralSettings.CURRENT_CONNECTED_BASE_NUMBER_DEFAULT_VALUE=0");
            mdl.setCurrentConnectedBaseNumber(0);
        }

        // カレントベースを自動選択
        int autoSelectBaseRet = mdl.autoSelectBase();
        // Only two results of autoSelectBase lead to action: CHANGE_BASE switches the selected
        // base, CHANGE_OUS stops the registration timer and disables registration; any other
        // result leaves both untouched.
        if (autoSelectBaseRet == mdl.CHANGE_BASE) {
            mdl.changeSelectBase();
        } else if (autoSelectBaseRet == mdl.CHANGE_OUS) {
            CallInterface.getInstance().cancelRegisterTimer();
            CallInterface.getInstance().disableRegister();
        }
        // Listeners are told about the connection change only after the base choice above has been
        // applied.
        ConnectionEventHandler.getInstance().notifyConnectChange();

        // When Wi-Fi is already initialized at launch, a background base search is started through
        // the view manager's tab selection.
        if (NetworkController.getInstance().isWifiInitialized())
        {
            Log.d(TAG, "Start BS background search on App Launch!");
            ViewManager viewMan = ViewManager.getInstance();
            viewMan.selectTab(UiEvent.HDCAMERAS_BS_BACKGROUND_SEARCH);
        }

        // ジオフェンスの初期化
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // The settings client is created here but not used elsewhere in this class.
        settingsClient = LocationServices.getSettingsClient(this);

        // Runs on the looper passed to requestLocationUpdates; each result either is dropped, sent
        // now, or held in lastLocation until the network is up.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // lastLocation stays set only in the not-connected branch; the skip and send paths
                // clear it so an old fix is not sent again.
                lastLocation = locationResult.getLastLocation();
                Log.d(TAG, "[Geofence] location result. Latitude = " + lastLocation.getLatitude() + " Longitude = " + lastLocation.getLongitude());

                // The latest coordinates are stored in CameraSettings for every result, whether or
                // not a notification follows.
                CameraSettings.getInstance().setLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
                if (!shouldNotify(lastLocation)) {
                    Log.d(TAG, "[Geofence] send skip. ");
                    lastLocation = null;
                    return;
                }
                if (NetworkMonitor.getInstance().isConnected()) {
                    sendLocation(lastLocation);
                    lastLocation = null;
                } else {
                    // The fix stays in lastLocation while connecting; a later start command with
                    // polling_action notify_send sends it once the network monitor reports a
                    // connection.
                    NetworkController.getInstance().connect(NetworkController.ConnectMode.CONNECT_ONLY);
                }
            }
        };
        // Interval and fastest interval are both pollingIntervalMs, so updates arrive at most
        // every 300000 ms (five minutes).
        locationRequest = new LocationRequest();
        locationRequest.setInterval(pollingIntervalMs);
        locationRequest.setFastestInterval(pollingIntervalMs);
    }

    /**
     * Tears down in reverse of onCreate: receivers are released, the manager is destroyed, then
     * the whole process is ended.
     */
    @Override
    public synchronized void onDestroy() {
        Log.d(TAG, "Thread HdvcmManager: onDestroy");
        unregisterReceiver(screenReceiver);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unregisterReceiver(bootReceiver);
            unregisterReceiver(securityNotificationReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localRestartReceiver);

        // Destroying the manager before killing the process lets it stop its own work first.
        HdvcmManager.destroy();

        // Killing the process ends every singleton held in it, so the next start of the service
        // begins from a fresh onCreate.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The three extras geofence_action, polling_action and fcm_action are checked one after
     * another, so one intent can trigger several of them.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On Android O and later the service is made foreground on every start command unless it
        // already is; below O it goes foreground only when geofencing or polling actually starts.
        Log.d(TAG, "PhoneService onStartCommand");
        //Android OsのバージョンがOREO以降の場合
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //フォアグラウンド状態でない場合
            if (!isServiceForeground()) {
                //notificationIdを発行
                showForegroundNotification();
            }
        }

        // ジオフェンス用使用
        if (intent != null) {
            // A null intent (for example a system restart of a sticky service) skips all extra
            // handling and only the foreground check above runs.
            String action = intent.getStringExtra("geofence_action");
            if (action != null) {
                // Starts geofences for all devices after a boot; the notification is shown below O
                // only when startGeofenceDeviceBoot returns true.
                if (action.equals("set_geofence")) {
                    Log.d(TAG, "action = " + action);
                    boolean ret = CameraSettings.getInstance().startGeofenceDeviceBoot();
                    if (ret && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        showForegroundNotification();
                    }
                } else if (action.equals("set_geofence_for_device")) {
                    // The device id is passed to startGeofence as given, even when the extra is
                    // missing and it is null.
                    String vianaId = intent.getStringExtra("geofence_device_id");
                    Log.d(TAG, "action = " + action);
                    Log.d(TAG, "vianaId = " + vianaId);
                    boolean ret = CameraSettings.getInstance().startGeofence(vianaId);
                    if (ret && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        showForegroundNotification();
                    }
                } else if (action.equals("stop_foreground")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        if (CameraSettings.getInstance().getGeofences() == null || CameraSettings.getInstance().getGeofences().size() == 0) {
                            stopForeground(true);
                        }
                    }
                }
            }

            // The same action variable is reused; a null result here only skips polling handling
            // and does not undo the geofence step above.
            action = intent.getStringExtra("polling_action");
            if (action != null) {
                Log.d(TAG, "[Geofence] intent = " + intent.toString());
                // Clearing both history maps means the first two results after a start cannot
                // satisfy the three-equal check in shouldNotify.
                if (action.equals("polling_start")) {
                    Log.d(TAG, "[Geofence] location polling start.");
                    transitionOneAgo.clear();
                    transitionTwoAgo.clear();
                    lastLocation = null;

                    try {
                        // Looper.myLooper() is the main looper here, since onStartCommand runs on
                        // the main thread, so locationCallback is called there; without location
                        // permission a SecurityException is caught and polling does not start.
                        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        showForegroundNotification();
                    }
                } else if (action.equals("polling_end")) {
                    Log.d(TAG, "[Geofence] location polling end.");
                    transitionOneAgo.clear();
                    transitionTwoAgo.clear();
                    // The callback is removed asynchronously; the listener only logs when removal
                    // completes.
                    if (fusedLocationClient != null) {
                        fusedLocationClient.removeLocationUpdates(locationCallback)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        Log.d(TAG, "[Geofence] location client removed.");
                                    }
                                });
                    }
                } else if (action.equals("notify_send")) {
                    // Sends the held fix only when both a connection exists and a fix is pending,
                    // then clears it so it is sent at most once.
                    if (NetworkMonitor.getInstance().isConnected() && lastLocation != null) {
                        sendLocation(lastLocation);
                        lastLocation = null;
                    }
                }
            }

            action = intent.getStringExtra("fcm_action");
            if (action != null) {
                if (action.equals("fcm_enqueue")) {
                    Log.d(TAG, "[FCM] notification do processing.");
                    // The pushed intent travels nested as the fcm_intent extra and is handled in
                    // this service by NotificationProcessor.
                    Intent data = (Intent)intent.getExtras().get("fcm_intent");
                    if (data != null) {
                        notificationProcessor.onHandleIntent(data);
                    }
                }
            }
        }
        // Returns whatever the base Service returns, which by default asks the system to restart
        // the service after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Started-only service: binding returns null so no client can bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Not used.
        return null;
    }

    @Override
    public void onDisplayStatus(int kind) {
        // Every Hdvcm listener callback from here through onRemoteStateChanged forwards its
        // arguments unchanged to the CallInterface singleton; the service adds no logic of its
        // own.
        CallInterface.getInstance().onDisplayStatus(kind);
    }

    @Override
    public void onRssiNotified(boolean CurrentRssi) {
        CallInterface.getInstance().onRssiNotified(CurrentRssi);
    }

    @Override
    public void onCallStateChanged(HdvcmCall hCall, HdvcmCall.State state, int manageId) {
        CallInterface.getInstance().onCallStateChanged(hCall, state, manageId);
    }

    @Override
    public void onMediastreamStateNotified(HdvcmCall hCall, HdvcmCall.MediastreamState state) {
        CallInterface.getInstance().onMediastreamStateNotified(hCall, state);
    }

    @Override
    public void onDtmfStateChanged(HdvcmCall hCall, Remote.DTMFState state, int manageId) {
        CallInterface.getInstance().onDtmfStateChanged(hCall, state, manageId);
    }

    @Override
    public void onDataTransferNotified(Remote.DataState state) {
        CallInterface.getInstance().onDataTransferNotified(state);
    }

    @Override
    public void onRegistrationStateChanged(HdvcmCore.RegistrationState state, int manageId) {
        CallInterface.getInstance().onRegistrationStateChanged(state, manageId);
    }

    @Override
    public void onMessageStateChanged(Remote.MessageState state, String manageId) {
        CallInterface.getInstance().onMessageStateChanged(state, manageId);
    }

    @Override
    public void onRemoteStateChanged(HdvcmRemoteState self, HdvcmRemoteState.State state, String manageId) {
        CallInterface.getInstance().onRemoteStateChanged(self, state, manageId);
    }

    /**
     *  Screen状態監視用のレシーバ
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen on and screen off are handled the same way.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) || intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                ModelInterface mdl = ModelInterface.getInstance();

                // Activities are only restarted while the model reports a locked state and the
                // telephone state is IDLE; otherwise the broadcast is ignored.
                if (mdl.isLocked() == true) {
                    // ロック状態の場合
                    if (mdl.getTelephoneState() == TELEPHONE_STATE.IDLE) {
                        // 待受
                        ScreenId screenId = ViewManager.getInstance().getScreenState();
                        Intent i;
                        // Maps the screen the view manager last recorded to its activity: call
                        // screens to PhoneActivity, lock intercom selection to SelectActivity,
                        // answering-machine screens to TamActivity, dial add view to DialActivity;
                        // any other screen returns without starting anything.
                        switch (screenId) {
                            case PHONE_INCOMING:
                            case PHONE_CALLING:
                            case PHONE_CALLING_PRE:
                            case PHONE_TALKING:
                            case PHONE_CLOSING:
                            case PHONE_BUSY:
                            case PHONE_LOCK_HOLDING:
                                i = new Intent(getApplicationContext(), PhoneActivity.class);
                                break;
                            case SELECT_LOCK_INTERCOM:
                                i = new Intent(getApplicationContext(), SelectActivity.class);
                                break;
                            case TAM_START:
                            case TAM_PLAY:
                                i = new Intent(getApplicationContext(), TamActivity.class);
                                break;
                            case DIAL_ADDVIEW:
                                i = new Intent(getApplicationContext(), DialActivity.class);
                                break;
                            default:
                                return;
                        }

                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // a service rather than an activity context.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }

                }

            }
        }
    };

    /**
     *  Manager再起動通知受信用のレシーバ
     */
    private BroadcastReceiver localRestartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "Thread HdvcmManager: onReceive getAction = " + intent.getAction());
            // The action is compared even though the filter only admits this action, so any other
            // intent reaching the receiver is ignored.
            if( LOCAL_RESTART_ACTION.equals(action) ) {
                restartManager();
            }
        }
    };

    /**
     *  未生成の場合にManagerを生成・開始する
     */
    public void startManager() {
        Log.d(TAG, "Thread HdvcmManager: createManager HdvcmManager.isInstanciated() = " + HdvcmManager.isInstanciated());

        // Guards against a second manager: the manager is created and started only when none
        // exists, with this service as both context and listener.
        if( !HdvcmManager.isInstanciated() ) {
            HdvcmManager.createAndStart(this, this);
        }
    }

    /**
     * Called on the local restart broadcast; the network state is reset before the manager
     * restarts, and CallInterface is told only after the new manager is running.
     */
    public void restartManager() {
        Log.d(TAG, "Thread HdvcmManager: restartManager");
        NetworkController netCtlr = NetworkController.getInstance();
        netCtlr.resetState();
        HdvcmManager.restart(this, this);
        CallInterface callIf = CallInterface.getInstance();
        callIf.notifyForManagerRestart();
    }

    /**
     * 位置情報変更時の処理
     */
    @Override
    public void onLocationChanged(Location location) {
        // The fused client delivers positions to locationCallback; this LocationListener callback
        // only logs.
        Log.d(TAG, "[Geofence] onLocationChanged. Latitude = " + location.getLatitude() + " Longitude = " + location.getLongitude());
    }

    /**
     * 位置情報ステータス変更時の処理
     *
     * @param provider プロバイダー名
     * @param status   ステータス
     * @param extras   拡張情報
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(TAG, "[Geofence] onStatusChanged status = " + status);
    }

    /**
     * 位置情報プロバイダー有効時の処理
     *
     * @param provider プロバイダー名
     */
    @Override
    public void onProviderEnabled(String provider) {
        Log.d(TAG, "[Geofence] onProviderEnabled");
    }

    /**
     * 位置情報プロバイダー無効時の処理
     *
     * @param provider プロバイダー名
     */
    @Override
    public void onProviderDisabled(String provider) {
        Log.d(TAG, "[Geofence] onProviderDisabled");
    }

    /**
     *  ジオフェンス判定用情報保持クラス
     */
    private class GeofenceState {
        /**
         * transition is -1 before any sample, 0 when outside the range and 1 when inside; location
         * is null only while transition is -1.
         */
        private Location location;
        int transition;
        float distance;

        public GeofenceState() {
            location = null;
            transition = -1;
            distance = 0.0f;
        }

        @Override
        public String toString() {
            StringBuffer out = new StringBuffer();
            out.append(location != null ? "location = " + location.toString() : "location = null");
            out.append(" transition = " + transition + " distance = " + distance);
            return out.toString();
        }
    }

    /**
     * ジオフェンス送信処理
     */
    private void sendLocation(Location location) {
        // Sending means asking RequestDispatcher to check geofences against this location.
        RequestDispatcher.getInstance().checkGeofences(location);
    }

    /**
     * These location objects are set up in onCreate and used by onStartCommand when polling starts
     * or stops.
     */
    public FusedLocationProviderClient fusedLocationClient = null;
    public SettingsClient settingsClient;
    public LocationRequest locationRequest;
    private LocationManager locationManager = null;
    /**
     * Holds at most one fix waiting to be sent; it is cleared after sending, on a skip, and when
     * polling starts.
     */
    private Location lastLocation = null;
    private boolean locationFlag = false;
    public LocationCallback locationCallback;
    /**
     * 300 * 1000 = 300000 ms, used for both the normal and the fastest update interval.
     */
    private final int pollingIntervalMs = 300 * 1000;

    /*
     * リアルタイムに取得されるLocationと
     * Geofenceの変化状態から通知要否を判断する
     */
    private boolean shouldNotify(Location location) {
        // Returns true only when, for some camera, the last three inside/outside states are equal
        // and the three locations are not all identical; it returns at the first camera whose
        // three states match.
        CameraSettings settings = CameraSettings.getInstance();
        List<BaseInformation> registedBases = settings.getAccessPointList();
        // Only bases that pass both the base-station-only and valid-base checks are examined; a
        // base with no camera array is skipped.
        for (BaseInformation info : registedBases) {
            if (settings.isBaseStationOnly(info.getBaseVianaId())) {
                if (settings.isValidBase(info.getDeviceKind())) {
                    CameraInfo[] infos = settings.getCameraArray(info.getBaseVianaId());
                    if (infos == null) {
                        continue;
                    }
                    for (CameraInfo cinfo : infos) {
                        double lat = cinfo.getGeoFenceLatitude();
                        double lon = cinfo.getGeoFenceLongitude();
                        // The stored range is widened by 100; e.g. a range of 200 gives 300, so a
                        // distance of 250 counts as inside and 350 as outside.
                        float range = cinfo.getGeoFenceRange() + 100.0f;
                        // A camera whose geofence latitude or longitude equals 999.0 is skipped.
                        if (lat == 999.0 || lon == 999.0) {
                            continue;
                        }
                        String areaName = info.getBaseVianaId();

                        // History is keyed by the base id, not by camera, so cameras of the same
                        // base read and update the same entries.
                        float distance = GeofenceReceiver.distanceToArea(areaName, location);
                        // USAではヤードからメートルに換算
                        if (settings.getRegion() == AREA_CODE.USA.getCode()) {
                            // In the USA region the widened range is divided by 1.0936; e.g. 300
                            // becomes about 274.3 before the distance comparison.
                            range = (float) (range / 1.0936);
                        }

                        // Missing history is replaced by empty states with transition -1, which
                        // can never equal a current transition of 0 or 1.
                        GeofenceState geofenceState2 = new GeofenceState();
                        GeofenceState geofenceState1 = new GeofenceState();
                        if (transitionTwoAgo.containsKey(areaName)) {
                            geofenceState2 = transitionTwoAgo.get(areaName);
                        }
                        if (transitionOneAgo.containsKey(areaName)) {
                            geofenceState1 = transitionOneAgo.get(areaName);
                        }

                        Log.d(TAG, "[Geofence] isSendNotify 2 times ago: " + geofenceState2.toString());
                        Log.d(TAG, "[Geofence] isSendNotify 1 times ago: " + geofenceState1.toString());

                        // A copy of the location is stored so later changes to the caller's object
                        // do not alter the history.
                        GeofenceState geofenceStateCur = new GeofenceState();
                        geofenceStateCur.location = new Location(location);
                        geofenceStateCur.distance = distance;
                        // 範囲外: 0, 範囲内: 1
                        if (distance > range) {
                            geofenceStateCur.transition = 0;
                        } else {
                            geofenceStateCur.transition = 1;
                        }
                        Log.d(TAG, "[Geofence] isSendNotify current: " + geofenceStateCur.toString());

                        Log.d(TAG, "[Geofence] isSendNotify distance: " + distance + " range: " + range);

                        // 変化履歴更新
                        if (geofenceState1.transition == -1) {
                            // History shifts by one: the previous current becomes two-ago, and an
                            // empty state stays empty rather than storing a -1 entry.
                            transitionTwoAgo.put(areaName, new GeofenceState());
                        } else {
                            transitionTwoAgo.put(areaName, geofenceState1);
                        }
                        // The history is updated before the decision, so a result that is skipped
                        // still counts towards the next check.
                        transitionOneAgo.put(areaName, geofenceStateCur);

                        Log.d(TAG, "[Geofence] isSendNotify current = " + geofenceStateCur.transition
                                + " transition(2times ago) = " + geofenceState2.transition
                                + " transition(1times ago) = " + geofenceState1.transition);

                        // Trace: outside three times gives (-1,-1,0) then (-1,0,0) then (0,0,0);
                        // only the third call reaches this branch. When all three match they are 0
                        // or 1, so both stored locations are non-null here.
                        if (geofenceState2.transition == geofenceState1.transition
                                && geofenceState1.transition == geofenceStateCur.transition) {
                            Log.d(TAG, "[Geofence] transition is same.");
                            // With the same state three times, a move between any of the three
                            // fixes returns true; three identical fixes return false and end the
                            // search.
                            if (!(geofenceState2.location.getLatitude() == geofenceState1.location.getLatitude()
                                    && geofenceState1.location.getLatitude() == location.getLatitude()
                                    && geofenceState2.location.getLongitude() == geofenceState1.location.getLongitude()
                                    && geofenceState1.location.getLongitude() == location.getLongitude())) {
                                Log.d(TAG, "[Geofence] location is different. isSendNotify = true");
                                return true;
                            }
                            Log.d(TAG, "[Geofence] location is same. isSendNotify = false");
                            return false;
                        }
                    }
                }
            }
        }
        // Reached when no camera had three equal states, including when there are no eligible
        // bases or cameras.
        return false;
    }

    /**
     * transitionOneAgo holds the latest state per base and transitionTwoAgo the one before it;
     * both are cleared when polling starts or ends.
     */
    HashMap<String, GeofenceState> transitionOneAgo = new HashMap<String, GeofenceState>();
    HashMap<String, GeofenceState> transitionTwoAgo = new HashMap<String, GeofenceState>();
    /**
     * Receives the nested intents passed in through the fcm_action extra.
     */
    NotificationProcessor notificationProcessor = new NotificationProcessor();

    /*
     * ForegroundNotificationを表示
     *
     */
    private void showForegroundNotification() {

        // On Android O and later the notification is only shown if a channel with this id has been
        // created.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "NOTIFICATION_STATUSBAR_CHANNEL2");

        // 通知形態（タイトル）
        String notifyTitle = getString(R.string.hdcameras_app_name);
        // 通知形態（テキスト）
        String notifyText = getString(R.string.hdcameras_notification_content_text_for_statusbar);
        // Intent(アプリ起動)
        final Intent intent = new Intent("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_SHORTCUT_INTENT_ACTION");
        // Context(アプリ)
        final Context context = MyApplication.getInstance();
        // PendingIntent(アプリ起動)
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // 通知状態を設定
        builder.setSmallIcon(R.drawable.etcam_push_other_small)
                .setContentTitle(notifyTitle)
                .setContentText(notifyText)
                .setContentIntent(pendingIntent);

        // ForegroundNotificationを表示する
        startForeground(1, builder.build());
    }

    /*
     * 既にForegroundNotificationを表示したかどうかのチェック
     *
     * 実行中サービスから自クラスのものを探し、フォアグラウンド状態かを判定する
     */
    private boolean isServiceForeground() {
        // Checks the running-service list instead of tracking a flag, so the answer reflects the
        // system's view of this service.
        ActivityManager activityManager = (ActivityManager)ModelInterface.getInstance().getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so this service is not left out by a
        // small limit.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if(serviceList != null){
            for (ActivityManager.RunningServiceInfo info : serviceList) {
                // Matches on the full class name of this service; other services in the list are
                // ignored.
                if (getClass().getName().equals( info.service.getClassName())) {
                    // Serviceのフォアグランド状態を確認する
                    Log.d(TAG, "isForeground PhoneService = " + info.toString());
                    // A matching entry that is not foreground is passed over and the search
                    // continues, so false is returned unless a foreground entry is found.
                    if (info.foreground) {
                        Log.d(TAG, "isForeground true");
                        return true;
                    }
                }
            }
        }
        Log.d(TAG, "isForeground false");
        return false;
    }
}
