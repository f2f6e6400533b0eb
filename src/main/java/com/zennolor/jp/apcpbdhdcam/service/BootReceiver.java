/*
 * Reacts to boot, connectivity, location-mode and Wi-Fi broadcasts by starting the phone service,
 * passing Wi-Fi and mobile network state on to the model and connection handler, or ending the
 * process. Until a service is marked started, each broadcast is held for 500 ms on the main
 * thread. markServiceStarted cancels that wait and dispatches at once, so a start from elsewhere
 * does not leave the broadcast waiting. The static serviceStarted flag is shared by all receiver
 * instances and set both here and by markServiceStarted. The context and resolver fields are
 * refreshed on every onReceive and read by the helpers, so the helpers rely on onReceive having
 * run first.
 */
package com.zennolor.jp.apcpbdhdcam.service;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.StartupFactory;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.GeneralSettingUtility;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_AndroidSystem;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.controller.NetworkState;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.List;

public class BootReceiver extends BroadcastReceiver {
    private Context context;
    private ContentResolver resolver;
    /**
     * Static so it survives across receiver instances within the process; the code in this class
     * only ever sets it to true.
     */
    private static Boolean serviceStarted = false;
    /**
     * Bound to the main looper, so deferred dispatches run on the main thread whichever thread
     * posted them.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the latest deferred dispatch. A second broadcast inside the 500 ms window
     * overwrites this reference, so markServiceStarted cancels only that one while the earlier
     * post still fires from the handler.
     */
    private static Runnable pendingRunnable;
    /**
     * 1 and 0 are the integer forms used for on/off values in the stored settings that this
     * receiver reads and writes.
     */
    private final int onValue = 1;
    private final int offValue = 0;

    /**
     * Other components call this after starting the service. The flag is set before the pending
     * dispatch runs, so that dispatch already sees a started service. The delayed post is removed
     * first so the same runnable cannot run a second time from the handler, and the direct run
     * happens on the caller's thread.
     */
    public static void markServiceStarted() {
        serviceStarted = true;
        if (pendingRunnable != null) {
            mainHandler.removeCallbacks(pendingRunnable);
            // Kept in a local because run() sets pendingRunnable to null while it executes.
            Runnable pRunnable = pendingRunnable;
            pRunnable.run();
        }
        Log.d("BootReceiver", "setStartService. startService:" + serviceStarted);
    }

    /**
     * The boot check stands apart from the else-if chain that follows, but an action matches only
     * one constant, so at most one branch does work.
     */
    private void dispatchReceive(Context context, Intent intent) {
        Log.d("BootReceiver", "onReceiveImpl");
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Log.d("BootReceiver", "ACTION_BOOT_COMPLETED receive");
            // OSバージョンが8.0以上の場合
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Before 8.0 the boot broadcast produces no action here.
                startIfLocationEnabled(context);
            }
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            Log.d("BootReceiver", "CONNECTIVITY_ACTION start");
            NetworkInfo nwInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // Wi-Fi state is forwarded only while isActivityPaused returns true; otherwise only
            // the pre-7.0 mobile check below can run.
            if(StartupFactory.isActivityPaused()){
                // Android10の場合
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On 10 and later the broadcast's NetworkInfo is not consulted. If
                    // NetworkController reports Wi-Fi as not available but initialized, true is
                    // sent; if it reports Wi-Fi as available, false is sent; otherwise nothing is
                    // sent.
                    if(!NetworkController.getInstance().isWifiAvailable()) {
                        if(NetworkController.getInstance().isWifiInitialized()) {
                            ModelInterface.getInstance().wifiStateChanged(true);
                        }
                    } else {
                        //wifi接続済みなら切断
                        ModelInterface.getInstance().wifiStateChanged(false);
                    }
                } else {
                    // Before 10, true is sent only when the broadcast's own NetworkInfo is
                    // connected and of Wi-Fi type.
                    if(!NetworkController .getInstance().isWifiAvailable()){
                        if(nwInfo.isConnected()) {
                            if(nwInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                ModelInterface.getInstance().wifiStateChanged(true);
                            }
                        }
                    } else {
                        ModelInterface.getInstance().wifiStateChanged(false);
                    }
                }
            }
            // OSバージョンが7未満の場合
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Below 7.0 the active network is polled and always reported as MOBILE_NETWORK,
                // whatever its real type; a null result counts as disconnected.
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();

                Log.d("BootReceiver", "connectivityManager.getActiveNetworkInfo()･･･" + info);
                // データ通信のみ
                if (info != null && info.isConnected()) {
                    ConnectionEventHandler.getInstance().onNetworkStateChanged(NetworkState.NetworkType.MOBILE_NETWORK, NetworkState.Status2.CONNECTED);
                } else {
                    ConnectionEventHandler.getInstance().onNetworkStateChanged(NetworkState.NetworkType.MOBILE_NETWORK, NetworkState.Status2.DISCONNECT);
                }
            }
            Log.d("BootReceiver", "CONNECTIVITY_ACTION end");
        } else if (LocationManager.MODE_CHANGED_ACTION.equals(action)) {
            Log.d("BootReceiver", "MODE_CHANGED_ACTION start");
            // Mode-changed and providers-changed broadcasts take the same path: start only when
            // any location mode is on.
            startIfLocationEnabled(context);
        } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
            Log.d("BootReceiver", "PROVIDERS_CHANGED_ACTION start");
            startIfLocationEnabled(context);
        }else if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            handleWifiStateChange(intent);
        }
    }

    /**
     * Example: Wi-Fi connected, first detection pending, and both auto-boot and agreement stored
     * as 1 clears the pending flag and starts the service. If either value is not 1, the process
     * is ended instead.
     */
    private void handleWifiStateChange(Intent intent) {
        Log.d("BootReceiver", "NETWORK_STATE_CHANGED_ACTION start");
        NetworkInfo nwInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        boolean wiFiConnect;
        // OSバージョンが10以上の場合
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On 10 and later the connection state comes from the model, and the intent extra is
            // ignored.
            wiFiConnect = ModelInterface.getInstance().isWifiConnected();
        } else {
            wiFiConnect = nwInfo.isConnected();
        }
        if (wiFiConnect) {
            Log.d("BootReceiver", "NETWORK_STATE_CHANGED_ACTION connect end");
            if(isFirstWifiDetectionPending()){
                // Cleared before the settings are checked, so this first-connect branch runs once
                // until the stored flag is written back to 1.
                setFirstWifiDetection(false);
                // The default of 0 means a missing agreement value counts as not agreed.
                int initRegisted = GeneralSettingUtility.getInt(resolver, "eulaagreed",0);
                if(GeneralSettingUtility.getIntWithDefault(resolver, "applicationautobootenabled") == onValue &&
                    initRegisted == onValue) {
                    // プログラム起動(WiFi ON、検知必要、自動起動設定ON)
                    Log.d("BootReceiver", "NETWORK_STATE_CHANGED_ACTION プログラム起動(WiFi ON、検知必要、自動起動設定ON)");
                    // サービス起動
                    startPhoneService();
                } else {
                    // プログラム停止(WiFi ON、検知必要、自動起動設定OFF)
                    Log.d("BootReceiver", "NETWORK_STATE_CHANGED_ACTION プログラム停止(WiFi ON、検知必要、自動起動設定OFF)");
                    exitApp();
                }
            } else {
                // Checked in order: a paused activity forwards the state, then auto-boot decides,
                // and the last branches cover auto-boot off.
                if (StartupFactory.isActivityPaused()) {
                    // 親機登録(WiFi ON、検知不要、Activity ON)
                    Log.d("BootReceiver", "NETWORK_STATE_CHANGED_ACTION 親機登録(WiFi ON、検知不要、Activity ON)");
                    ModelInterface.getInstance().wifiStateChanged(true);
                } else if (GeneralSettingUtility.getIntWithDefault(resolver, "applicationautobootenabled") == onValue) {
                    // With auto-boot on but no started service, a stopped activity means wait, and
                    // any other state ends the process.
                    if (!serviceStarted) {
                        if (StartupFactory.isActivityStopped()) {
                            // なにもしない(WiFi ON、検知不要、Activity StartProcessing、自動起動ON、サービスなし)
                            Log.d("BootReceiver", "NETWORK_STATE_CHANGED_ACTION なにもしない(WiFi ON、検知不要、Activity StartProcessing、自動起動ON、サービスなし)");
                        } else {
                            // プログラム停止(WiFi ON、検知不要、Activity OFF、自動起動ON、サービスなし)
                            Log.d("BootReceiver", "NETWORK_STATE_CHANGED_ACTION プログラム停止(WiFi ON、検知不要、Activity OFF、自動起動ON、サービスなし)");
                            exitApp();
                        }
                    }else{
                        // 親機登録(WiFi ON、検知不要、Activity OFF、自動起動ON、サービスあり)
                        Log.d("BootReceiver", "NETWORK_STATE_CHANGED_ACTION 親機登録(WiFi ON、検知不要、Activity OFF、自動起動ON、サービスあり)");
                        ModelInterface.getInstance().wifiStateChanged(true);
                    }
                } else if(!serviceStarted && ! StartupFactory.isActivityStopped()) {
                    Log.d("BootReceiver", "NETWORK_STATE_CHANGED_ACTION(WiFi ON、検知不要、Activity OFF、自動起動OFF)");
                    boolean startGeofenceFlag = CameraSettings.getInstance().startGeofenceDeviceBoot();
                    List<String> geofenceEventList = CameraSettings.getInstance().getGeofenceNotifyTargetList2();
                    if(!startGeofenceFlag && geofenceEventList.isEmpty() ) {
                        Log.d("BootReceiver", "プログラム停止");
                        exitApp();
                    }
                } else {
                        Log.d("BootReceiver", "NETWORK_STATE_CHANGED_ACTION なにもしない(WiFi ON、検知不要、Activity StartProcessing、自動起動OFF)");
                }
            }
        } else {
            // Wifi切断通知の場合
            Log.d("BootReceiver", "NETWORK_STATE_CHANGED_ACTION disconnect end");
            // The disconnect side mirrors the connect side but reads no auto-boot or agreement
            // setting.
            if(StartupFactory.isActivityPaused()) {
                // Wifi OFF通知(WiFi OFF、Activity ON )
                Log.d("BootReceiver", "NETWORK_STATE_CHANGED_ACTION Wifi OFF通知(WiFi OFF、Activity ON)");
                ModelInterface.getInstance().wifiStateChanged(false);
            } else if (!serviceStarted) {
                if(StartupFactory.isActivityStopped()) {
                    // なにもしない(WiFi OFF、Activity StartProcessing、サービス起動なし)
                    Log.d("BootReceiver", "NETWORK_STATE_CHANGED_ACTION なにもしない(WiFi OFF、Activity StartProcessing、サービス起動なし)");
                } else {
                    Log.d("BootReceiver", "NETWORK_STATE_CHANGED_ACTION プログラム停止(WiFi OFF、Activity OFF、サービス起動なし)");
                    // The same geofence check as in the connected case decides whether the process
                    // may end.
                    boolean startGeofenceFlag = CameraSettings.getInstance().startGeofenceDeviceBoot();
                    List<String> geofenceEventList = CameraSettings.getInstance().getGeofenceNotifyTargetList2();
                    if(!startGeofenceFlag && geofenceEventList.isEmpty() ) {
                        Log.d("BootReceiver", "プログラム停止");
                        exitApp();
                    }
                }
            } else {
                // Wifi OFF通知(WiFi OFF、Activity OFF、サービス起動あり)
                Log.d("BootReceiver", "NETWORK_STATE_CHANGED_ACTION  Wifi OFF通知(WiFi OFF、Activity OFF、サービス起動あり)");
                ModelInterface.getInstance().wifiStateChanged(false);
            }
        }
        Log.d("BootReceiver", "NETWORK_STATE_CHANGED_ACTION end");
    }

    private void setFirstWifiDetection(boolean state){
        // true is stored as 1 and false as 0.
        int stateInt = state?onValue:offValue;
        GeneralSettingUtility.setInt(resolver, "NeedFirstWiFiConnectDetection", stateInt);
    }

    /**
     * Uses the context field, so it depends on onReceive having set it. Setting the flag here
     * makes later broadcasts dispatch at once instead of waiting 500 ms.
     */
    private void startPhoneService() {
        Intent intent = new Intent(context, PhoneService.class);
        intent.putExtra("type", "start");
        // OSバージョンが8.0以上の場合
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        serviceStarted = true;
    }

    private void startIfLocationEnabled(Context context) {
        if (isLocationEnabled(context)) {
            startPhoneService();
            // Geofences are registered only after the service start has been requested.
            ViewManager.getInstance().setGeofence();
        }
    }

    /**
     * With a started service, shutdown goes through IF_AndroidSystem.exitSystem. Without one, it
     * waits 300 ms and then kills its own process; an interruption is only printed, and the kill
     * still happens.
     */
    private void exitApp(){
        if(serviceStarted) {
            Log.e("BootReceiver", "サービスありプログラム停止");
            IF_AndroidSystem systemIf = new IF_AndroidSystem();
            systemIf.setContext(context);
            systemIf.exitSystem();
        } else {
            Log.d("BootReceiver", "サービスなしプログラム停止");
            try {
                Thread.sleep(300);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    // 位置情報設定が使用する場合
    private boolean isLocationEnabled(Context context) {
        // LOCATION_MODE exists from API 19 onward; any non-zero mode counts as enabled, and 0 is
        // the off mode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getLocationMode(context) != 0;
    }

    private boolean isFirstWifiDetectionPending(){
        // Pending only when the stored value equals 1.
        return GeneralSettingUtility.getIntWithDefault(resolver, "NeedFirstWiFiConnectDetection")==onValue;
    }

    /**
     * A missing setting returns 0, which isLocationEnabled treats the same as location turned off.
     */
    public int getLocationMode(Context context) {
        try {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BootReceiver", "onReceive");
        // Stored on every broadcast because the helper methods read these fields rather than
        // taking them as parameters.
        this.context = context;
        resolver = context.getContentResolver();
        // Example: a broadcast arriving at time t with no started service is dispatched at t+500
        // ms, or at once if markServiceStarted is called before then.
        if (!serviceStarted) {
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("BootReceiver", "onReceive stop waiting");
                    // Cleared before dispatching so that markServiceStarted cannot run it again.
                    pendingRunnable = null;
                    dispatchReceive(context, intent);
                }
            };
            mainHandler.postDelayed(pendingRunnable, 500);
            Log.d("BootReceiver", "onReceive start waiting");
        } else {
            dispatchReceive(context, intent);
        }
    }
}
