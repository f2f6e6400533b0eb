/*
 * Manages Wi-Fi and cellular connectivity for the app. It joins a given access point, reports
 * connection outcomes, caches scan results, and answers queries about the current link, its
 * addresses and its security. On Q and later it joins through ConnectivityManager.requestNetwork
 * with a WifiNetworkSpecifier and tracks Wi-Fi and cellular through a default-network callback.
 * Earlier releases build a WifiConfiguration and drive WifiManager directly, keeping the
 * AccessPointConnection so retryConnect can repeat it. WifiScanReceiver keeps the shared scan
 * cache that the Q-and-later security checks read, and WifiStateReceiver turns Wi-Fi broadcasts
 * into result codes for NetworkController according to its mode bits. On Q and later the cellular
 * flag stays false and the scan cache stays empty until registerNetworkCallbacks runs, and
 * startMonitoring and stopMonitoring are meant to be called in pairs.
 */
package com.zennolor.jp.apcpbdhdcam.security.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;

import com.zennolor.jp.apcpbdhdcam.callstate.StateResult;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.BaseUnitCheckPasswordActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class NetworkManager {
    /**
     * One receiver instance is reused for every registration, so its monitoring flag and failure
     * count carry over between startMonitoring and the registration made when a requested network
     * becomes available.
     */
    private WifiStateReceiver  wifiStateReceiver = new WifiStateReceiver();
    /**
     * Registered only in registerNetworkCallbacks on Q and later; it keeps the shared scan cache
     * in step with scan and network state broadcasts.
     */
    private WifiScanReceiver scanReceiver = new WifiScanReceiver();

    /**
     * Last network the default callback saw as Wi-Fi with internet capability; onLost compares
     * against it to decide which flag to clear.
     */
    private Network wifiNetwork;
    private Network cellularNetwork;
    private boolean wifiConnected = false;
    /**
     * Read by isMobileConnected and isNetworkConnected on Q and later; only the default network
     * callback changes it.
     */
    private boolean cellularConnected = false;
    /**
     * Receives cellular availability changes; may be null, and each call site checks for that
     * before calling.
     */
    private NetworkListener listener;

    /**
     * Set only on releases before Q, so retryConnect and getAccessPointPassword refer to the last
     * pre-Q join attempt.
     */
    private AccessPointConnection accessPointConnection;
    /**
     * True between requestNetwork and releaseAccessPoint; it decides whether releaseAccessPoint
     * unregisters networkCallback.
     */
    private boolean networkRequested = false;
    /**
     * Network handed to networkCallback.onAvailable for the current request; null before it
     * arrives and after releaseAccessPoint.
     */
    private Network boundNetwork;

    /**
     * Returns null only when no WifiManager can be obtained; otherwise whatever BSSID the current
     * connection info reports.
     */
    public String getBssid() {
        WifiManager wifiManager = getWifiManager();
        if (wifiManager == null) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        return info.getBSSID();
    }
    /**
     * Wifi・モバイルLTEネットワークを登録
     */
    public void registerNetworkCallbacks() {
        //Wifi接続結果をブロードキャストで受け取る
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            {
                //CallBackを追加
                ConnectivityManager connectivityManager = (ConnectivityManager) getAppContext3().getSystemService(Context.CONNECTIVITY_SERVICE);
                // Registers a default network callback that keeps the Wi-Fi and cellular fields
                // current. Then it registers the scan receiver, empties the cache and starts a
                // scan so the cache is refilled from fresh results. All of it runs only on Q and
                // later; on older releases the method does nothing.
                if (connectivityManager != null && Build.VERSION.SDK_INT >= 24/* Build.VERSION_CODES.N */) {
                    //デフォルトネットワークのコールバックを登録
                    connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            CameraLogger.logInfo("onAvailable:" + network.toString());
                            // Capabilities are looked up per network; a network lacking INTERNET
                            // capability leaves every field and the listener untouched.
                            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);

                            if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                                // Wi-Fi is tested before cellular, so a network reporting both
                                // transports is recorded as Wi-Fi and does not fire
                                // onCellularAvailable.
                                CameraLogger.logInfo("onAvailable NET_CAPABILITY_INTERNET");
                                //Wifi接続通知
                                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                    CameraLogger.logInfo("onAvailable TRANSPORT_WIFI");
                                    wifiConnected = true;
                                    wifiNetwork = network;
                                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                    //モバイル接続状態を通知
                                    CameraLogger.logInfo("onAvailable TRANSPORT_CELLULAR");
                                    cellularConnected = true;
                                    cellularNetwork = network;
                                    if (listener != null) {
                                        listener.onCellularAvailable();
                                    }
                                }
                            }
                            super.onAvailable(network);
                        }

                        @Override
                        public void onLost(Network network) {
                            CameraLogger.logInfo("onLost:" + network);
                            // Matching is by the stored Network object, so losing a network that
                            // was never recorded, or was replaced by a later onAvailable, changes
                            // nothing.
                            if (wifiNetwork != null && wifiNetwork.equals(network)) {
                                CameraLogger.logInfo("onLost TRANSPORT_WIFI");

                                wifiConnected = false;
                                wifiNetwork = null;
                            } else if (cellularNetwork != null && cellularNetwork.equals(network)) {
                                CameraLogger.logInfo("onLost TRANSPORT_CELLULAR");
                                cellularConnected = false;
                                cellularNetwork = null;
                                if (listener != null) {
                                    listener.onCellularLost();
                                }
                            }
                            super.onLost(network);
                        }
                    }

                    );
                }
            }

            //登録
            Context context = getAppContext3();
            // The two action strings are the values of SCAN_RESULTS_AVAILABLE_ACTION and
            // NETWORK_STATE_CHANGED_ACTION, the constants WifiScanReceiver compares against.
            IntentFilter filter = new IntentFilter();

            filter.addAction("android.net.wifi.SCAN_RESULTS");
            filter.addAction("android.net.wifi.STATE_CHANGE");
            context.registerReceiver(scanReceiver, filter);

            // Emptying first means entries from an earlier session are not found by
            // findScanResult, and the empty cache forces WifiScanReceiver to take the next result
            // list whatever its size.
            clearScanResults();

            WifiManager wifiManager = getWifiManager();
            if (wifiManager != null) {
                wifiManager.startScan(); //スキャン実施
            }
        }
    }
    /**
     * Wifi状態受信のモードを設定
     */
    public void setWifiStateFilter(int mode) {
        // Changing the mode also resets the tracked supplicant state and failure count, so each
        // new mode starts counting failures from zero.
        wifiStateReceiver.setMode(mode);
    }

    /**
     * Wifiの状態を受け取るためのBroadcastReceiver
     *
     */
    public class WifiStateReceiver extends BroadcastReceiver {
        /**
         * Bit mask set through setWifiStateFilter. Bit value 2 lets scan results through, bit
         * value 4 lets connection events through, and the supplicant error branch runs only when
         * the mode equals 4 exactly. Example: with mode 6 supplicant errors are ignored.
         */
        private int mode = 0;
        /**
         * Last detailed state seen from supplicant broadcasts before Q; used to spot a drop from
         * OBTAINING_IPADDR to DISCONNECTED.
         */
        private NetworkInfo.DetailedState state = NetworkInfo.DetailedState.IDLE;
        /**
         * Counts those drops; reset on a successful connection, on an authentication error, and by
         * setMode or setMonitoring.
         */
        private int failCount = 0;
        /**
         * Records whether startMonitoring registered this receiver, so startMonitoring and
         * stopMonitoring register and unregister it at most once each.
         */
        private boolean monitoring = false;

        private void resetState() {
            state = NetworkInfo.DetailedState.IDLE;
            failCount = 0;
        }

        public void setMode(int mode) {
            this.mode = mode;
            resetState();
        }

        /**
         * Each change of monitoring state also clears the supplicant tracking.
         */
        public void setMonitoring(boolean monitoring) {
            this.monitoring = monitoring;
            resetState();
        }

        public boolean isMonitoring() {
            return monitoring;
        }

        /**
         * BroadcastReceiverの受取処理。
         * Wifiの状態を受け取って、NetworkControllerに通知する
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Turns a broadcast into a NetworkController call. When bit 2 is set, scan results are
            // forwarded. Otherwise connection changes map to result 0 for connected, 1 for
            // disconnected and 2 for an authentication failure. The scan test comes first and the
            // rest is an else, so with mode 6 a scan broadcast goes only to
            // onScanResultsAvailable, while network state broadcasts still reach the connection
            // branch. Nothing happens when no WifiManager is available.
            NetworkController controller = NetworkController.getInstance();
            WifiManager wifiManager = getWifiManager();
            if (wifiManager == null) {
                return;
            }

            String action = intent.getAction();

            CameraLogger.logTrace("### getAction is " + action);
            // スキャン結果を通知
            if (((mode & 2) > 0) && action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // The controller receives the list read at this broadcast directly, not the shared
                // scanResults cache.
                List<ScanResult> scanResults = wifiManager.getScanResults(); // スキャン終了を通知するインテントなので、新しいリストを渡す
                controller.onScanResultsAvailable(scanResults);
            }
            //Wifiの接続状態を取得
            else if ((mode & 4) > 0) {
                // WiFi接続関連以外、無視
                if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    // On Q and later the intent extra is not read; the current supplicant state
                    // decides, so only COMPLETED and DISCONNECTED produce a result and
                    // intermediate states are ignored.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        WifiInfo info = wifiManager.getConnectionInfo();
                        if (info.getSupplicantState().equals(SupplicantState.COMPLETED)) {
                            CameraLogger.logInfo("### WiFi Connect !! ssid =  " + info.getSSID());
                            controller.notifyConnectionResult(0);
                            resetState();
                        }

                        if (info.getSupplicantState().equals(SupplicantState.DISCONNECTED)) {
                            controller.notifyConnectionResult(1);
                        }
                    } else {
                        // Before Q the NetworkInfo extra in the broadcast decides; CONNECTED and
                        // DISCONNECTED are reported, and other states such as CONNECTING produce
                        // nothing.
                        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        NetworkInfo.State ntstate = info.getState();
                        // 接続
                        if (ntstate == NetworkInfo.State.CONNECTED) {
                            CameraLogger.logInfo("### WiFi Connect !! ");
                            controller.notifyConnectionResult(0);
                            resetState();
                        }
                        // 切断
                        else if (ntstate == NetworkInfo.State.DISCONNECTED) {
                            CameraLogger.logInfo("### WiFi Disconnect !! ");
                            controller.notifyConnectionResult(1);
                        }
                    }
                } else if ((mode == 4) && action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                    // 認証エラー状態
                    int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
                    // EXTRA_SUPPLICANT_ERROR defaults to 0 when absent, which is not
                    // ERROR_AUTHENTICATING, so ordinary supplicant changes fall to the else
                    // branch.
                    if (error == WifiManager.ERROR_AUTHENTICATING) {
                        CameraLogger.logInfo("### WiFi ERROR_AUTHENTICATING !! ");
                        controller.notifyConnectionResult(2);
                        failCount = 0;
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // On Q and later the state change is only logged; failure counting
                            // happens only on older releases.
                            WifiInfo info = wifiManager.getConnectionInfo();
                            CameraLogger.logInfo("SUPPLICANT_STATE_CHANGED_ACTION info = " + info.toString());
                        } else {
                            NetworkInfo.DetailedState curState = WifiInfo.getDetailedStateOf((SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE));
                            CameraLogger.logInfo("SUPPLICANT_STATE_CHANGED_ACTION is " + curState);
                            // A drop from OBTAINING_IPADDR straight to DISCONNECTED counts as one
                            // failed attempt. Example: failures one to three only log. The fourth
                            // makes failCount 4, which passes the check and reports 2. Each
                            // further failure reports 2 again until something resets the count.
                            if (this.state == NetworkInfo.DetailedState.OBTAINING_IPADDR && curState == NetworkInfo.DetailedState.DISCONNECTED) {
                                failCount++;
                                CameraLogger.logInfo("接続失敗 " + failCount + "回目");

                                //3回を超えて失敗すれば、認証エラー状態
                                if (failCount > 3) {
                                    CameraLogger.logInfo("### WiFi ERROR_AUTHENTICATING !! ");
                                    controller.notifyConnectionResult(2);
                                }
                            }
                            // Stored after the comparison so the next broadcast is compared
                            // against this one.
                            state = curState;
                        }
                    }
                }
            }
        }
    }

    /**
     * Implemented by callers of setListener; both methods are called only from the default network
     * callback on Q and later.
     */
    public interface NetworkListener
    {
        void onCellularAvailable();
        void onCellularLost();
    }

    //Wifi無線機器のリスト
    private List<android.net.wifi.ScanResult> scanResults = new ArrayList<ScanResult>();
    /**
     * Keeps the scanResults cache declared just above in step with scan broadcasts, and empties it
     * when Wi-Fi disconnects, through the synchronized helpers.
     */
    public class WifiScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            WifiManager wifiManager = getWifiManager();
            if (wifiManager == null) {
                return;
            }

            String action = intent.getAction();

            CameraLogger.logTrace("### getAction is " + action);
            // Results are read for every action received, but only used for
            // SCAN_RESULTS_AVAILABLE_ACTION.
            List<android.net.wifi.ScanResult> scanResults = wifiManager.getScanResults(); // スキャン終了を通知するインテントなので、新しいリストを渡す
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // The cache is replaced only when it is empty or the new list has a different
                // size. A scan returning the same number of entries keeps the entries already
                // cached.
                if (NetworkManager.this.scanResults.isEmpty() || (scanResults.size() != NetworkManager.this.scanResults.size())) {
                    CameraLogger.logTrace("ScanResultList add . size = " + scanResults.size());
                    updateScanResults(scanResults);
                }
            }

            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                WifiInfo info = wifiManager.getConnectionInfo();
                CameraLogger.logTrace("onReceive NETWORK_STATE_CHANGED_ACTION" + info.toString());
                // The current connection info decides, not the intent extra; after DISCONNECTED
                // the cache is empty and findScanResult returns null until the next scan arrives.
                if (info.getSupplicantState().equals(SupplicantState.DISCONNECTED))
                {
                    CameraLogger.logTrace("Wi-Fi disconnected.");// WIFIのスキャン結果をクリアする

                    clearScanResults();
                }
            }
        }
    }

    /**
     * requestNetworkのコールバック
     */
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        // Callback passed to requestNetwork in connectWifiWithRequest and removed in
        // releaseAccessPoint. When the requested network arrives, it is stored as boundNetwork and
        // wifiStateReceiver is registered for network state changes, so connection results reach
        // NetworkController. This registration leaves the receiver's monitoring flag unchanged.
        @Override
        public void onAvailable(Network network) {
            CameraLogger.logInfo("onAvailable network = " + network.toString());
            boundNetwork = network;
            super.onAvailable(network);

            Context context = getAppContext3();
            // Without a context the network is still recorded; only the receiver registration is
            // skipped.
            if (context == null) {
                return;
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            context.registerReceiver(wifiStateReceiver, filter);
        }

        @Override
        public void onLost(Network network) {
            CameraLogger.logInfo("onLost network = " + network.toString());
            super.onLost(network);
        }
    };

    /**
     * Fetches the Wi-Fi service through the application context. It logs and returns null when
     * either the context or the service is missing, so callers have to handle a null manager.
     */
    private WifiManager getWifiManager() {
        Context context = getAppContext3();
        if (context == null) {
            CameraLogger.logTrace("context is null!");
            return null;
        }
        WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null) {
            CameraLogger.logTrace("WiFiManager is null!");
        }
        return wifiManager;
    }

    /**
     * System service lookups in this class go through this context from ModelInterface; it can be
     * null, which guarded callers turn into a null, false or empty result.
     */
    private Context getAppContext3()
    {
        return ModelInterface.getInstance().getAppContext();
    }

    /**
     * Holds one set of join parameters for releases before Q, so retryConnect can repeat the join
     * with the same values.
     */
    public class AccessPointConnection {
        private String ssid = null;
        private String password = null;
        private int securityType = 0;
        private String bssid = null;
        private String username = null;
        private String eapPassword = null;
        private String eapAnonymous = null;

        public AccessPointConnection(String ssid, String password, int securityType, String bssid, String username, String eapPassword, String eapAnonymous) {
            this.ssid = ssid;
            this.password = password;
            this.securityType = securityType;
            this.bssid = bssid;
            this.username = username;
            this.eapPassword = eapPassword;
            this.eapAnonymous = eapAnonymous;
        }

        /**
         * Returns false when no WifiManager is available or connectToAccessPoint could not start
         * the join. With a null or empty bssid, a started join returns true.
         */
        private boolean connectIfNeeded() {
            // 接続する

            WifiManager wifiManager = getWifiManager();
            if (wifiManager == null) {
                return false;
            }
            boolean result = connectToAccessPoint(ssid, password, securityType);

            if (!result) {
                return false;
            }

            if (bssid != null && !bssid.isEmpty()) {
                WifiConfiguration conf = null;
                List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
                for (Iterator it = configs.iterator(); it.hasNext(); ) {
                    conf = (WifiConfiguration) it.next();
                    if (isSameSsid(getConfigSsid(conf), ssid)) {
                        break;
                    }
                }

                return false;
            }

            return true;
        }

        /**
         * 指定ssidに接続
         * @param ssid 接続先のssid
         * @return 正常に接続を始められたらtrue
         */
        private boolean connectToAccessPoint(String ssid, String password, int securityType) {
            // 既に接続されている場合は何もしない
            if (isConnectedToSsid(ssid)) {
                // An existing connection to the same SSID, compared without quotes, counts as
                // success and skips every step below, including enabling Wi-Fi and disconnecting.
                return true;
            }
            // Builds the configuration first so its quoted SSID can be matched against saved
            // configurations. The join then runs in three stages: find or add a saved
            // configuration to get a network ID; switch to that network in a way that depends on
            // the API level; and, before M, call reconnect, whose result is returned.
            WifiConfiguration configuration = createWifiConfiguration(ssid, password, securityType);

            WifiManager wifiManager = getWifiManager();
            if (wifiManager == null) {
                CameraLogger.logWarn("WifiManager is null");
                return false;
            }

            int networkId = 0;
            boolean configExist = false;

            // Wi-Fiを有効化。すでに有効化されている場合でも操作する
            if (wifiManager.setWifiEnabled(true) || wifiManager.isWifiEnabled()) {
                List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                for (Iterator it = configuredNetworks.iterator(); it.hasNext(); ) {
                    WifiConfiguration conf = (WifiConfiguration) it.next();
                    // Saved SSIDs are compared in quoted form, matching createWifiConfiguration;
                    // if several share the SSID, the last one in the list supplies the ID.
                    if (conf.SSID.equals(configuration.SSID)) {
                        configExist = true;
                        networkId = conf.networkId; // 対象SSIDがすでにあれば、そのIDを使う
                    }
                }
                if (!configExist) {
                    // 無ければ追加登録
                    networkId = wifiManager.addNetwork(configuration);

                   // addNetwork returns a negative ID on failure. The fallback takes the first
                   // saved configuration whose unquoted SSID matches, and gives up with false only
                   // if none matches.
                   if (networkId < 0) {
                    // 登録に失敗
                        CameraLogger.logWarn("addNetwork is failed");

                        // その場合、対象SSIDを探す
                        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();

                        if (configs != null) {
                            for (WifiConfiguration conf : configs) {
                                String ssid2 = getConfigSsid(conf);
                                if (isSameSsid(ssid, ssid2)) {
                                    if (networkId < 0) {
                                        networkId = conf.networkId;
                                    }
                                    CameraLogger.logInfo("Found networkId=" + conf.networkId + ", ssid=" + conf.SSID + ", bssid=" + conf.BSSID);
                                }
                            }
                        }
                        if (networkId < 0) {
                            return false;
                        }
                    }
                }
            }

            // API 21 and later: disconnect first, then enable each saved configuration with the
            // target SSID with disableOthers set, and disable every other configuration
            // explicitly. Example: with saved networks A and target B, A is disabled and B is
            // enabled and joined.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {

                // API21以上（Android5.0以上）の場合
                if (wifiManager.setWifiEnabled(true) || wifiManager.isWifiEnabled()) {

                    List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                    Iterator it = configuredNetworks.iterator();
                    wifiManager.disconnect(); // 手動で切断
                    while (it.hasNext()) {
                        WifiConfiguration conf = (WifiConfiguration) it.next();

                        if (conf.SSID.equals(configuration.SSID)) {
                            // SSIDが一致
                            wifiManager.enableNetwork(conf.networkId, true); // 接続を開始
                        } else {
                            wifiManager.disableNetwork(conf.networkId); // 接続しているSSIDと異なるなら無効化
                        }
                    }
                }
            } else {
                // API20以下の場合
                if (!configExist) {
                    // Only a newly added configuration is saved and written back with its network
                    // ID; an existing one is used as found.
                    wifiManager.saveConfiguration();   // 新規の場合は、保存
                    configuration.networkId = networkId;
                    wifiManager.updateNetwork(configuration);
                }

                // Quotes are removed on both sides so scan SSIDs and the configured SSID compare
                // as plain text.
                String cSSID = configuration.SSID.replace("\"", "");
                // 本体部
                boolean connectSucceed = false;

                int count = 0;
                try {
                    // SSIDが一致した場合に限り再接続を試みる
                    do {
                        // Makes up to five passes. Each pass starts a scan and then reads the
                        // results available at that moment, and the loop stops at the first pass
                        // that finds the SSID with a valid network ID. Example: if the SSID
                        // appears in the third pass, count is 3 and no more scans start; if it
                        // never appears, the loop ends when count reaches 5.
                        wifiManager.startScan();

                        List<ScanResult> scanResults = wifiManager.getScanResults();

                        for (ScanResult item : scanResults) {

                            String iSSID = item.SSID;
                            iSSID = iSSID.replace("\"", "");

                            if (iSSID.equals(cSSID)) {
                                // Every saved network is re-enabled first without disabling
                                // others; then the target is enabled with disableOthers so it is
                                // the one joined.
                                if (networkId >= 0) {
                                    List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                                    for (WifiConfiguration conf : configuredNetworks) {
                                        wifiManager.enableNetwork(conf.networkId, false);
                                    }
                                    wifiManager.enableNetwork(networkId, true);
                                    connectSucceed = true;
                                }
                            }
                        }

                        count++;
                    }
                    while (!connectSucceed && count < 5);
                }
                catch (NullPointerException npe) {
                    // A NullPointerException inside the retry loop ends the loop here, and the
                    // method still goes on to the reconnect step.
                    CameraLogger.logTrace("NullPointerException");
                }
            }

            boolean result = true;

            // reconnect is called only below M; from M on, result stays true, so the return value
            // there only means the join was started.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                result = wifiManager.reconnect();
            }

            CameraLogger.logTrace("### WiFi接続 : result is " + result);

            return result;
        }
    }

    /**
     * On Q and later, any earlier request is dropped before the new network is requested, and the
     * return value says whether the request was submitted. Earlier releases keep the
     * AccessPointConnection and run its join. On Q and later the accessPointConnection field is
     * not replaced, so retryConnect and getAccessPointPassword do not reflect this call.
     */
    public boolean connectWifi(String ssid, String password, int securityType,
                               String bssid, String username, String eapPassword, String eapAnonymous) {
        AccessPointConnection accessPointConnection = new AccessPointConnection(ssid, password, securityType, bssid, username, eapPassword, eapAnonymous);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                releaseAccessPoint();
                boolean result = connectWifiWithRequest(ssid, password, securityType, bssid, username, eapPassword, eapAnonymous);
                return result;
            } else {
                this.accessPointConnection = accessPointConnection;
                return this.accessPointConnection.connectIfNeeded();
            }
    }

    /**
     * Builds a configuration with the SSID quoted and marked hidden, WPA and RSN protocols, and
     * CCMP and TKIP pairwise ciphers. The key setup then follows the single highest-priority bit
     * of securityType.
     */
    private WifiConfiguration createWifiConfiguration(String ssid, String password, int securityType) {
        WifiConfiguration configuration = new WifiConfiguration();

        configuration.SSID = "\"" + ssid + "\"";
        configuration.hiddenSSID = true;
        CameraLogger.logTrace("接続先SSID：" + configuration.SSID);

        // WPA/WPA2
        configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

        // AES/TKIP
        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

        // セキュリティ種別のうち優先するものを選ぶ
        int securityType1 = 0;

        // Bits are tested from 0x80 down to 1 and only the first set bit is kept. Example:
        // securityType 6 has bits 4 and 2 set; 4 is tested first, so securityType1 becomes 4 and
        // the WPA_PSK case applies. A value with none of these bits set stays 0 and gets the open
        // setup.
        if ((securityType & 0x80) > 0) {
            securityType1 = 128;
        } else if ((securityType & 0x10) > 0) {
            securityType1 = 16;
        } else if ((securityType & 8) > 0) {
            securityType1 = 8;
        } else if ((securityType & 4) > 0) {
            securityType1 = 4;
        } else if ((securityType & 2) > 0) {
            securityType1 = 2;
        } else if ((securityType & 1) > 0) {
            securityType1 = 1;
        }

        // Cases 2, 4, 8 and 16 share the pre-shared key setup. Case 0 is open and case 1 gets the
        // WEP key setup. Case 128 and any other value leave key management unset.
        switch (securityType1) {
            case 2:
            case 16:
            case 4:
            case 8:

                // 秘密鍵管理
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

                // 暗号化アルゴリズム
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

                // 秘密暗号設定
                if (password.length() != 0) {
                    // 64桁の16進数
                    if (password.matches("[0-9A-Fa-f]{64}")) {
                        // A 64-character hex string is stored unquoted as a raw key; any other
                        // non-empty text is quoted as a passphrase. Example: "secret12" is stored
                        // with surrounding quotes. An empty password sets no key at all.
                        configuration.preSharedKey = password;  // 16進数の場合
                    } else {
                        configuration.preSharedKey = "\"" + password + "\""; // 非16進数(ASCIIのみ)
                    }
                }
                break;
            case 0:
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

                // Clearing the auth algorithms leaves the open configuration without the OPEN and
                // SHARED settings used by the WEP case.
                configuration.allowedAuthAlgorithms.clear();
                break;
            case 1:
                // WEP設定
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

                // 10or26or58 && 16進数のみ → 16進数、それ以外 → ASCIIにする
                if ((password.length() == 10 || password.length() == 26 || password.length() == 58) &&
                        (password.matches("[0-9A-Fa-f]*"))) {

                    // Passwords of length 10, 26 or 58 made only of hex digits are stored unquoted
                    // as a hex key; everything else is quoted as ASCII. Example: a 10-digit hex
                    // string is stored as given, while a 5-character password is stored in quotes.
                    // The key always goes in slot 0, which is also set as the transmit index.
                    configuration.wepKeys[0] = (password);     // 16進数の場合
                } else {
                    configuration.wepKeys[0] = "\"" + password + "\"";  // ASCIIにする
                }
                configuration.wepTxKeyIndex = 0;
                break;
            case 128:
            default:
                break;
        }
        return configuration;
    }

    /**
     * Builds a request for a Wi-Fi transport, narrowed by a WifiNetworkSpecifier to the SSID with
     * the password as a WPA2 passphrase, and submits it with networkCallback. Returns false only
     * when ConnectivityManager is missing; the actual outcome arrives later through the callback.
     */
    private boolean connectWifiWithRequest(String ssid, String password, int securityType,
                                           String bssid, String username, String eapPassword, String eapAnonymous) {
        CameraLogger.logTrace("connnectWifiRequest ssid = " + ssid);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();

            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

            WifiNetworkSpecifier.Builder specifierBuilder = new WifiNetworkSpecifier.Builder();

            specifierBuilder.setSsid(ssid);
            specifierBuilder.setWpa2Passphrase(password);

            builder.setNetworkSpecifier(specifierBuilder.build());

            NetworkRequest request = builder.build();

            ConnectivityManager cm = (ConnectivityManager) getAppContext3().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {

                // Set before requestNetwork so releaseAccessPoint unregisters the callback for
                // this request.
                networkRequested = true;

                cm.requestNetwork(request, networkCallback);
                // Cleared after submitting, so a later boundNetwork value comes from onAvailable
                // for this request.
                boundNetwork = null;
            } else {
                CameraLogger.logWarn("CONNECTIVITY_SERVICE is failed");
                return false;
            }
        }

        return true;

    }

    /**
     * On Q and later, disconnecting means releasing the requested network. Earlier releases
     * disable the current network, re-enable it without joining, and then disconnect, so its saved
     * configuration stays enabled for later joins.
     */
    public void disconnectWifi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            releaseAccessPoint();
        } else {
            WifiManager wm = getWifiManager();
            if (wm == null) {
                return;
            }
            WifiInfo info = wm.getConnectionInfo();
            wm.disableNetwork(info.getNetworkId());
            wm.enableNetwork(info.getNetworkId(), false);
            wm.disconnect();
        }
    }

    /**
     * Returns null only when no WifiManager is available.
     */
    public DhcpInfo getDhcpInfo() {
        WifiManager wm = getWifiManager();
        if (wm == null) {
            return null;
        }
        return wm.getDhcpInfo();
    }

    public String getWifiIpAddress() {
        WifiManager wm = getWifiManager();
        if (wm == null) {
            return null;
        }
        WifiInfo wifiInfo = wm.getConnectionInfo();
        if (wifiInfo != null) {
            int ip = wifiInfo.getIpAddress();
            StringBuilder ipStr = new StringBuilder()
                    .append(((ip >> 0) & 0xff)).append(".")
                    .append(((ip >> 8) & 0xff)).append(".")
                    .append(((ip >> 16) & 0xff)).append(".")
                    .append(((ip >> 24) & 0xff));
            return new String(ipStr);
        }
        return null;
    }

    // IPv4アドレスを取得
    public String getIpv4Address() {
        // Walks every interface and address in enumeration order and returns the first IPv4
        // address that is neither loopback nor link-local. Returns an empty string, never null,
        // when there are no interfaces, no such address, or a SocketException occurs.
        try {

            Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();

            if (networkInterfaces == null) {
                CameraLogger.logWarn("NetworkInterface.getNetworkInterfaces(): is Null");
                return "";
            }

            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface netInterface = (NetworkInterface) networkInterfaces.nextElement();
                Enumeration inetAddresses = netInterface.getInetAddresses();

                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress) inetAddresses.nextElement();
                    // From M the check uses Inet4Address; earlier releases test the host string
                    // with InetAddressUtils instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (inetAddress instanceof Inet4Address) {
                            if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                                CameraLogger.logTrace("ipv4 get");
                                return inetAddress.getHostAddress();
                            }
                        }
                    } else if (InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                            CameraLogger.logTrace("ipv4 get");
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }

        } catch (SocketException e) {
            CameraLogger.logErrorTrace(e.toString());
        }
        return "";
    }

    // IPv6アドレスを取得
    public String getIpv6Address() {
        // Same walk as getIpv4Address but for IPv6; before M, any address whose host string is not
        // IPv4 counts as IPv6. Returns an empty string on no match or failure.
        try {

            Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();

            if (networkInterfaces == null) {
                CameraLogger.logWarn("NetworkInterface.getNetworkInterfaces(): is Null");
                return "";
            }

            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface netInterface = (NetworkInterface) networkInterfaces.nextElement();
                Enumeration inetAddresses = netInterface.getInetAddresses();

                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress) inetAddresses.nextElement();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (inetAddress instanceof Inet6Address) {
                            if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                                CameraLogger.logTrace("ipv6 get");
                                return inetAddress.getHostAddress();
                            }
                        }
                    } else if (!InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                            CameraLogger.logTrace("ipv6 get");
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }

        } catch (SocketException e) {
            CameraLogger.logErrorTrace(e.toString());
        }
        return "";
    }

    /**
     * Chooses between a stored address and the DHCP server of the current Wi-Fi. The stored path
     * needs three things: the session state is not INITIAL, maintenance mode is off, and either
     * the state is not the IDLE-with-INITIAL-screen pair or the current activity is
     * BaseUnitCheckPasswordActivity. Every other case falls to the DHCP server.
     */
    public String getDhcpServerAddress() {
        StateResult sessionResult = ConnectionEventHandler.getInstance().getSessionInfo().dispatchEvent();
        ScreenResult screenResult = ConnectionEventHandler.getInstance().getCurrentState().getScreenType();

        if (sessionResult != StateResult.INITIAL && !CameraSettings.getInstance().isMaintenanceMode() &&
                (!(sessionResult == StateResult.IDLE && screenResult == ScreenResult.INITIAL) ||
                ViewManager.getInstance().getCurrentActivityClass() == BaseUnitCheckPasswordActivity.class)) {

            // Outside a base unit connection, the camera address held by NetworkController is
            // returned as is.
            if (!NetworkController.getInstance().isBaseUnitConnection()) {
                return NetworkController.getInstance().getCameraIpAddress();
            }

            // 選択中のベースの情報をDBから引く
            CameraSettings cs = CameraSettings.getInstance();
            ModelInterface mi = ModelInterface.getInstance();
            // Reading the base info also records the selected base number as the current connected
            // base, so this getter writes to CameraSettings.
            int selectPos = cs.getSelectedBaseNumber();
            cs.setCurrentConnectedBase(selectPos);
            DataContract.SettingsContract.BaseInfoTable.BaseInfo bi = mi.getBaseInfo(selectPos);
            CameraLogger.logTrace("baseInfo is " + bi);
            if (bi != null) {
                return bi.ipAddress;
            } else {
                return null;
            }
        } else {
            WifiManager wm = getWifiManager();
            if (wm == null) {
                return null;
            }
            DhcpInfo dhcpInfo = wm.getDhcpInfo();
            // serverAddress uses the same low-byte-first layout as getWifiIpAddress, so the same
            // shifts produce dotted form.
            int ip = dhcpInfo.serverAddress;
            StringBuilder ipStr = new StringBuilder()
                    .append(((ip >> 0) & 0xff)).append(".")
                    .append(((ip >> 8) & 0xff)).append(".")
                    .append(((ip >> 16) & 0xff)).append(".")
                    .append(((ip >> 24) & 0xff));
            return new String(ipStr);
        }
    }

    /**
     * Strips one pair of surrounding quotes. A value of exactly two quotes, or an unquoted SSID,
     * comes back unchanged, and a null configuration or SSID yields null.
     */
    private String getConfigSsid(WifiConfiguration info) {
        if(info == null) {
            return null;
        }

        String ssid = info.SSID;
        // 前後の"を取り除く
        if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 2) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Like getConfigSsid but for connection info; quotes are stripped only from Jelly Bean on.
     */
    private String getConnectionSsid(WifiInfo info) {
        if (info == null) {
            return null;
        }
        String ssid = info.getSSID();

        // 前後の"を取り除く
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 2) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        return ssid;
    }

    /**
     * Exact, case-sensitive comparison that is false when either side is null, so two null SSIDs
     * never match.
     */
    public boolean isSameSsid(String ssid1, String ssid2) {
        return ((ssid1 != null && ssid2 != null) && ssid1.equals(ssid2));
    }

    /**
     * Returns the unquoted SSID only when the supplicant state is COMPLETED; any other state, or a
     * missing manager or info, gives null.
     */
    public String getConnectedSsid() {
        WifiManager wm = getWifiManager();
        if (wm == null) {
            return null;
        }
        WifiInfo info = wm.getConnectionInfo();
        if (info == null) {
            return null;
        }
        if (info.getSupplicantState() == SupplicantState.COMPLETED) {
            return getConnectionSsid(info);
        }
        return null;
    }

    /**
     * Same checks as getConnectedSsid, but the SSID is returned as the platform reports it, quotes
     * included.
     */
    public String getConnectedSsidRaw() {
        WifiManager wm = getWifiManager();
        if (wm == null) {
            return null;
        }
        WifiInfo info = wm.getConnectionInfo();
        if (info == null) {
            return null;
        }
        if (info.getSupplicantState() == SupplicantState.COMPLETED) {
            return info.getSSID();
        }
        return null;
    }

    /**
     * Removes every saved configuration whose unquoted SSID matches; on Lollipop each removal is
     * followed by turning Wi-Fi off and on.
     */
    public void removeWifiNetwork(String ssid) {
        WifiManager wm = getWifiManager();
        if (wm == null) {
            return;
        }
        List<WifiConfiguration> configs = wm.getConfiguredNetworks();

        if (configs != null) {
            for (Iterator it = configs.iterator(); it.hasNext(); ) {
                WifiConfiguration conf = (WifiConfiguration) it.next();

                String ssid2 = getConfigSsid(conf);
                if (isSameSsid(ssid2, ssid)) {
                    wm.removeNetwork(conf.networkId);
                    if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                        wm.setWifiEnabled(false);
                        wm.setWifiEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * On Q and later the answer comes from the cached scan entry matching the connected SSID: a
     * capabilities string without WPA or WEP means open, and no cached entry means not open.
     * Earlier releases use the saved configuration matching both the connected SSID and network ID
     * and decide from its key management and WEP key; with no match the result stays false.
     */
    public boolean isOpenNetwork() {
        WifiManager wm = getWifiManager();
        boolean isOpenNetwork = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ScanResult result = findScanResult(wm.getConnectionInfo());

            if (result != null) {
                if(result.capabilities.contains("WPA2")) {
                    isOpenNetwork = false;
                } else if(result.capabilities.contains("WPA")) {
                    isOpenNetwork = false;
                } else if(result.capabilities.contains("WEP")) {
                    isOpenNetwork = false;
                } else {
                    isOpenNetwork = true;
                }
            } else {
                isOpenNetwork = false;
            }
        } else {
            WifiInfo info = wm.getConnectionInfo();

            List<WifiConfiguration> configs = wm.getConfiguredNetworks();

            // A null list is retried once after enabling Wi-Fi; a second null returns false.
            if (configs == null) {
                wm.setWifiEnabled(true);
                configs = wm.getConfiguredNetworks();
                if (configs == null) {
                    CameraLogger.logErrorTrace("エラー, List configuredNetworks is null");
                    return false;
                }
            }
            for (Iterator it = configs.iterator(); it.hasNext(); ) {
                WifiConfiguration conf = (WifiConfiguration) it.next();


                String ssid2 = getConnectionSsid(info);

                String ssid3 = getConfigSsid(conf);
                CameraLogger.logTrace("conf.ssid is " + ssid3 + "/conf.status is " + conf.status);

                // Requiring both SSID and network ID picks the configuration in use even when
                // several share the SSID.
                if(isSameSsid(ssid2, ssid3) && conf.networkId == info.getNetworkId()) {
                    // The checks run from WPA_PSK to SAE and only a NONE bit marks the network
                    // open; a configuration matching none of them leaves the loop going.
                    if(conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)){
                        isOpenNetwork = false;
                        break;
                    } else if(conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
                        isOpenNetwork = false;
                        break;
                    } else if(conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                        isOpenNetwork = false;
                        break;
                    } else if(conf.wepKeys[0] != null) {
                        isOpenNetwork = false;
                        break;
                    } else if(conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.SAE)) {
                        isOpenNetwork = false;
                        break;
                    } else if(conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
                        isOpenNetwork = true;
                        break;
                    }
                }
            }
        }
        return isOpenNetwork;
    }

    /**
     * Returns 2 for a pre-shared key, 3 for EAP or 802.1X, 1 for WEP and 0 for open or unknown. Q
     * and later read the cached scan entry for the connected SSID, checking PSK before EAP before
     * WEP, and keep 0 when there is no entry. Earlier releases use the saved configuration
     * matching the connected SSID and network ID, and log an error and return 0 when none matches.
     * Example: capabilities containing "WPA2-PSK" give 2.
     */
    public int getSecurityType() {
        WifiManager wm = getWifiManager();
        int secType = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ScanResult result = findScanResult(wm.getConnectionInfo());

            if (result != null) {
                if (result.capabilities.contains("WPA2-PSK")) {
                    secType = 2;
                } else if (result.capabilities.contains("WPA-PSK")) {
                    secType = 2;
                } else if (result.capabilities.contains("WPA-EAP")) {
                    secType = 3;
                } else if (result.capabilities.contains("WEP")) {
                    secType = 1;
                } else {
                    secType = 0;
                }
            }
        } else {

            WifiInfo info = wm.getConnectionInfo();

            List<WifiConfiguration> configs = wm.getConfiguredNetworks();

            // As in isOpenNetwork, a null list gets one retry after enabling Wi-Fi, then 0.
            if (configs == null) {
                wm.setWifiEnabled(true);
                configs = wm.getConfiguredNetworks();
                if (configs == null) {
                    CameraLogger.logErrorTrace("エラー, List configuredNetworks is null");
                    return 0;
                }
            }
            WifiConfiguration config = null;
            for (Iterator it = configs.iterator(); it.hasNext(); ) {
                WifiConfiguration conf = (WifiConfiguration) it.next();


                String ssid2 = getConnectionSsid(info);

                String ssid3 = getConfigSsid(conf);
                CameraLogger.logTrace("conf.ssid is " + ssid3 + "/conf.status is " + conf.status);

                if (isSameSsid(ssid2, ssid3) && conf.networkId == info.getNetworkId()) {
                    config = conf;
                    break;
                }
            }

            if (config != null) {
                if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                    secType = 2;
                } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
                    secType = 3;
                } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                    secType = 3;
                } else if (config.wepKeys[0] != null) {
                    secType = 1; // WEP
                } else {
                    secType = 0;
                }
            } else {
                CameraLogger.logErrorTrace("エラー");
            }
        }
        return secType;
    }

    /**
     * Returns the saved configurations with each SSID field rewritten in place to its unquoted
     * form, so callers compare plain SSIDs. Returns null when there is no manager or no list.
     */
    public List<WifiConfiguration> getConfiguredSsids() {
        WifiManager wm = getWifiManager();
        if (wm == null) {
            return null;
        }
        List<WifiConfiguration> configs = wm.getConfiguredNetworks();

        if(configs != null) {
            for (Iterator it = configs.iterator(); it.hasNext(); ) {
                WifiConfiguration conf = (WifiConfiguration) it.next();

                String ssid = getConfigSsid(conf);
                conf.SSID = ssid;
            }
        }
        return configs;
    }

    /**
     * On Q and later this only releases the requested network. Earlier releases enable each saved
     * configuration with the SSID, each call asking the system to disable other networks.
     */
    public void enableWifiNetwork(String ssid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            releaseAccessPoint();
        } else {
            WifiManager wm = getWifiManager();
            if (wm == null) {
                return;
            }

            List<WifiConfiguration> configs = wm.getConfiguredNetworks();
            if (configs != null) {
                for (Iterator it = configs.iterator(); it.hasNext(); ) {
                    WifiConfiguration conf = (WifiConfiguration) it.next();

                    String ssid2 = getConfigSsid(conf);
                    if (isSameSsid(ssid2, ssid)) {
                        wm.enableNetwork(conf.networkId, true);
                    }
                }
            }
        }
    }

    /**
     * First disconnects when hasTelephoneName(0, ...) is true for the current SSID. Then removes
     * each saved configuration for which it is true. On Lollipop a removal leads to a Wi-Fi
     * off-and-on toggle, which is skipped while isHdcamSetupScreen is true.
     */
    public void resetWifiNetworks() {
        WifiManager wm = getWifiManager();
        if (wm == null) {
            return;
        }

        String currentSSID = getConnectedSsid();
        if (CameraSettings.getInstance().hasTelephoneName(0, currentSSID)) {
            // 切断
            disconnectWifi();
        }

        List<WifiConfiguration> configs = wm.getConfiguredNetworks();
        boolean ssidRemoved = false;
        if (configs != null) {

            for (Iterator it = configs.iterator(); it.hasNext(); ) {
                WifiConfiguration conf = (WifiConfiguration) it.next();

                if (CameraSettings.getInstance().hasTelephoneName(0, getConfigSsid(conf))) {

                    wm.removeNetwork(conf.networkId);

                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                        ssidRemoved = true;
                    }
                }
            }

            if (CameraSettings.getInstance().isHdcamSetupScreen()) {
                return;
            }

            if (CameraSettings.getInstance().isHdcamSetupScreen()) {
                return;
            }

            if (ssidRemoved) {
                wm.setWifiEnabled(false);
                wm.setWifiEnabled(true);
            }
        }
    }

    /**
     * Compares the connected SSID, unquoted, with the argument. While isHdcamSetupScreen is true,
     * or the screen type is HDCAM18_INITIAL, isWifiConnected must also be true before the
     * comparison is made.
     */
    public boolean isConnectedToSsid(String ssid) {
        WifiManager wm = getWifiManager();
        if (wm == null) {
            return false;
        }

        if (CameraSettings.getInstance().isHdcamSetupScreen()) {
            if (!isWifiConnected()) {
                return false;
            }
        }

        if (ConnectionEventHandler.getInstance().getCurrentState().getScreenType() == ScreenResult.HDCAM18_INITIAL) {
            if (!isWifiConnected()) {
                return false;
            }
        }

        WifiInfo info = wm.getConnectionInfo();
        if (info == null) {
            return false;
        }
        return isSameSsid(getConnectionSsid(info), ssid);
    }

    /**
     * Q and later only check for a COMPLETED supplicant state, so Ethernet plays no part there.
     * Earlier releases accept a connected active network of type Wi-Fi, WiMAX or Ethernet.
     */
    public boolean isWifiOrEthernetConnected()
    {
        Context context = getAppContext3();
        if (context == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiManager wifiManager = getWifiManager();
            if (wifiManager == null) {
                CameraLogger.logErrorTrace("checkConnectWifi WifiManager is null!");
                return false;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            CameraLogger.logTrace("checkConnectWifi WifiInfo = " + wifiInfo.toString());
            if (wifiInfo.getSupplicantState().equals(SupplicantState.COMPLETED)) {
                return true;
            }

            return false;
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if(networkInfo == null){
                return false;
            }

            if (networkInfo.isConnected()) {
                int type = networkInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_WIMAX || type == ConnectivityManager.TYPE_ETHERNET) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Q and later use the same supplicant check as isWifiOrEthernetConnected. Earlier releases
     * require the active network to be connected and of type Wi-Fi exactly.
     */
    public boolean isWifiOnlyConnected()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiManager wifiManager = getWifiManager();
            if (wifiManager == null) {
                CameraLogger.logErrorTrace("checkConnectWifiOnly WifiManager is null!");
                return false;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            CameraLogger.logTrace("checkConnectWifiOnly WifiInfo = " + wifiInfo.toString());
            if (wifiInfo.getSupplicantState().equals(SupplicantState.COMPLETED)) {
                return true;
            }

            return false;
        } else {
            Context context = getAppContext3();
            if (context == null) {
                return false;
            }

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }

            if (networkInfo.isConnected()) {
                int type = networkInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Q and later return the cellular flag set by the default network callback, but report false
     * whenever Wi-Fi is connected. Earlier releases accept a connected active network of any of
     * the listed mobile types.
     */
    public boolean isMobileConnected()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            CameraLogger.logTrace("checkConnectMobile:" + cellularConnected);
            if (isWifiConnected()) {
                return false;
            }

            return cellularConnected;
        }
        else {
            Context context = getAppContext3();
            if (context == null) {
                return false;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }

            if (networkInfo.isConnected()) {
                int type = networkInfo.getType();
                CameraLogger.logInfo("MobileConnect:" + type);
                if (type == ConnectivityManager.TYPE_MOBILE_DUN || type == ConnectivityManager.TYPE_MOBILE_HIPRI || type == ConnectivityManager.TYPE_MOBILE_MMS ||
                        type == ConnectivityManager.TYPE_MOBILE_SUPL || type == ConnectivityManager.TYPE_MOBILE) {

                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Only starts a scan; results arrive later through the scan broadcast to whichever receivers
     * are registered.
     */
    public void startScan() {
        WifiManager wm = getWifiManager();
        if (wm == null) {
            return;
        }

        CameraLogger.logTrace("スキャン実施 ");
        wm.startScan();
    }

    /**
     * The three cache helpers share the instance lock so the cache is never read while
     * half-updated; the list object is emptied and refilled, never replaced.
     */
    private synchronized void updateScanResults(List<ScanResult> scanResults) {
        CameraLogger.logTrace("ScanResultList update");
        this.scanResults.clear();
        this.scanResults.addAll(scanResults);
    }

    private synchronized void clearScanResults() {
        CameraLogger.logTrace("ScanResultList clear");
        scanResults.clear();
    }

    /**
     * Returns the first cached entry whose SSID equals the connected SSID unquoted; when several
     * access points share an SSID, the earliest in cached order is used. Returns null when the
     * cache is empty or nothing matches.
     */
    private synchronized ScanResult findScanResult(WifiInfo info) {
        CameraLogger.logTrace("ScanResultList search info = " + info.toString());

        for (ScanResult result : scanResults) {
            if (isSameSsid(result.SSID, getConnectionSsid(info))) {
                return result;
            }
        }

        return null;
    }

    /**
     * Password of the access point last connected through connectToAccessPoint, or null.
     */
    public String getAccessPointPassword() {
        return accessPointConnection == null ? null : accessPointConnection.password;
    }

    /**
     * Network from the most recent requestNetwork callback; null before it arrives and after
     * releaseAccessPoint.
     */
    public Network getBoundNetwork() {
        return boundNetwork;
    }

    public boolean hasBoundNetwork() {
        return boundNetwork != null;
    }

    /**
     * Q and later require a COMPLETED supplicant state. Earlier releases take the active network
     * if it is Wi-Fi, WiMAX or Ethernet, and otherwise search all networks for one of type Wi-Fi.
     * That network must be connected and getConnectedSsid must be non-null. Example: with mobile
     * data active and Wi-Fi also up, the Wi-Fi entry found by the search decides.
     */
    public boolean isWifiConnected()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiManager wifiManager = getWifiManager();
            if (wifiManager == null) {
                CameraLogger.logErrorTrace("isWiFiConnect WifiManager is null!");
                return false;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            CameraLogger.logTrace("isWiFiConnect WifiInfo = " + wifiInfo.toString());

            return wifiInfo.getSupplicantState().equals(SupplicantState.COMPLETED);
        } else {
            Context context = getAppContext3();
            if (context == null) {
                return false;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                int type = networkInfo.getType();
                NetworkInfo wifiNetworkInfo;
                if (type != ConnectivityManager.TYPE_WIFI && type != ConnectivityManager.TYPE_WIMAX && type != ConnectivityManager.TYPE_ETHERNET) {
                    wifiNetworkInfo = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // From Lollipop the search goes through getAllNetworks; older releases use
                        // getAllNetworkInfo.
                        for (Network network : cm.getAllNetworks()) {
                            NetworkInfo netInfo = cm.getNetworkInfo(network);
                            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                wifiNetworkInfo = netInfo;
                                break;
                            }
                        }
                    } else {
                        for (NetworkInfo netInfo : cm.getAllNetworkInfo()) {
                            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                wifiNetworkInfo = netInfo;
                                break;
                            }
                        }
                    }
                } else {
                    CameraLogger.logTrace("[" + networkInfo.getTypeName() + "] connected=" + networkInfo.isConnected() + " ssid=" + getConnectedSsid());
                    wifiNetworkInfo = networkInfo;
                }

                if (wifiNetworkInfo == null) {
                    CameraLogger.logTrace("[" + networkInfo.getTypeName() + "] connected=" + networkInfo.isConnected());
                } else {
                    CameraLogger.logTrace("[" + wifiNetworkInfo.getTypeName() + "] connected=" + wifiNetworkInfo.isConnected() + " ssid=" + getConnectedSsid());
                }
                networkInfo = wifiNetworkInfo;
            }
            // With no active network, networkInfo stays null and the result is false.
            return networkInfo != null && networkInfo.isConnected() && getConnectedSsid() != null;
        }
    }

    /**
     * On Q and later: true if Wi-Fi is connected, otherwise the cellular flag. Earlier releases:
     * true when any active network is connected, whatever its type.
     */
    public boolean isNetworkConnected()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!isWifiConnected()) {
                return cellularConnected;
            }
            return true;
        }

        Context context = getAppContext3();
        if (context == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public boolean isNetworkRequested() {
        return networkRequested;
    }
    /**
     * Unbinds the process from any network, unregisters networkCallback if a request is
     * outstanding, and forgets boundNetwork; does nothing before Q. networkRequested guards the
     * unregister call because unregisterNetworkCallback throws IllegalArgumentException for a
     * callback that is not registered.
     */
    public void releaseAccessPoint() {
        CameraLogger.logTrace("releaseAccessPoint, ");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ConnectivityManager cm = (ConnectivityManager) getAppContext3().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                CameraLogger.logTrace("bindProcessToNetwork to null, ");
                cm.bindProcessToNetwork(null);

                if (networkRequested) {
                    CameraLogger.logTrace("unregisterNetworkCallback, ");
                    cm.unregisterNetworkCallback(networkCallback);
                    networkRequested = false;
                }
            }
            boundNetwork = null;
        }
    }

    /**
     * Repeats the last pre-Q join with the same parameters; returns false when no such join was
     * made.
     */
    public boolean retryConnect() {
        if (accessPointConnection == null) {
            return false;
        }

        CameraLogger.logTrace("retry to access point: " + accessPointConnection.ssid);

        return accessPointConnection.connectIfNeeded();
    }

    /**
     * Replaces any earlier listener; null stops notifications, since the callback checks for it.
     */
    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    /**
     * Registers wifiStateReceiver for scan, network state, supplicant state and Wi-Fi state
     * broadcasts, and marks it as monitoring, which also resets its failure tracking. A call while
     * already monitoring returns early, so the receiver is not registered twice.
     */
    public void startMonitoring() {
        if (wifiStateReceiver.isMonitoring()) {
            return;
        }

        Context context = getAppContext3();
        if (context == null) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(this.wifiStateReceiver, filter);

        wifiStateReceiver.setMonitoring(true);
    }

    /**
     * Unregisters only when startMonitoring registered the receiver, because unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered. A missing context
     * leaves both the registration and the flag as they are.
     */
    public void stopMonitoring() {
        if (!wifiStateReceiver.isMonitoring()) {
            return;
        }

        Context context = getAppContext3();
        if (context == null) {
            return;
        }

        context.unregisterReceiver(wifiStateReceiver);

        wifiStateReceiver.setMonitoring(false);
    }
}
