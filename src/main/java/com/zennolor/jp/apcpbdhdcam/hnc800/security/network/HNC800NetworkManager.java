/*
 * Wraps the Android Wi-Fi and connectivity services so the app can join a camera or base-unit
 * access point, track which networks are up, and report the current Wi-Fi link's SSID, security,
 * IP and server address. On API 29 (Q) and above, connect issues a WifiNetworkSpecifier request,
 * and the shared networkCallback records the granted network in boundNetwork; startWifiScan
 * registers a default-network callback that maintains the Wi-Fi and cellular flags, plus a
 * ScanReceiver that fills the scan cache read by getCapabilities, isOpenNetwork, getSecurityType
 * and getBssid. Below Q, connect runs a ConnectTask that adds or reuses a saved WifiConfiguration
 * and enables it, keeping the task for retryConnect. ConnectReceiver, registered by
 * registerReceivers, turns Wi-Fi broadcasts into HdcamConnectionManager events according to the
 * flags given to setReceiverFlags. Many methods fetch WifiManager afresh and return null, false, 0
 * or -1 when it is unavailable.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.network;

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
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.text.TextUtils;

import com.zennolor.jp.apcpbdhdcam.callstate.StateResult;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.BaseUnitCheckPasswordActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HNC800NetworkManager {
    /**
     * The single receiver instance used for connection events. It is registered by
     * registerReceivers with four actions, and by networkCallback.onAvailable with only the
     * network-state action.
     */
    private ConnectReceiver connectReceiver = new ConnectReceiver();
    /**
     * Set by networkCallback.onAvailable. It is cleared right after each requestNetwork call and
     * by releaseAccessPoint, so it is non-null only while a requested Wi-Fi network is available.
     */
    private Network boundNetwork;
    /**
     * Filled and cleared by the default-network callback from startWifiScan. onLost compares a
     * lost network against this field and wifiNetwork to decide which flag to drop.
     */
    private Network cellularNetwork;
    private Network wifiNetwork;
    private boolean wifiConnected = false;
    private boolean cellularConnected = false;
    /**
     * True from requestNetwork until releaseAccessPoint unregisters networkCallback, so that the
     * unregister call happens only for an outstanding request.
     */
    private boolean networkRequested = false;
    /**
     * Set only on the pre-Q path of connect; retryConnect replays it with the same arguments.
     */
    private ConnectTask lastTask;
    /**
     * Snapshot kept by getStableSsid on API 27 and above, used to detect an SSID change while the
     * IP and network id stay the same.
     */
    private WifiInfo lastWifiInfo;
    
    /**
     * Resolves the service through ModelInterface's context and its application context. It logs
     * and returns null when the context or the service is missing, and callers test for that null.
     */
    private WifiManager getWifiManager() {
        Context appContext = getAppContext2();
        Context applicationContext = appContext.getApplicationContext();
        if (applicationContext == null)
        {
        	CameraLogger.logTrace("context is null!");
        	return null;
        }

        WifiManager wifiManager = (WifiManager) applicationContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            CameraLogger.logTrace("WiFiManager is null!");
        } 
        return wifiManager;
    }
    
    private Context getAppContext2()
    {
    	return ModelInterface.getInstance().getAppContext();
    }
    
    /**
     * Builds the legacy WifiConfiguration used by connectAccessPoint. The SSID is wrapped in
     * quotes as WifiManager expects. hiddenSSID is set so the network can be joined even when it
     * does not broadcast. The protocol and cipher bits set first are common to every security
     * type.
     */
    private WifiConfiguration createConfiguration(String ssid, String passphrase, int security)
    {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.hiddenSSID = true;
        CameraLogger.logTrace("接続先SSID：" + config.SSID);

        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);//WPA2
        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);//WPA

        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);//WPA2(AES)
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);//WPA(TKIP)

        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

        // The highest set bit decides the security type
        final int type;
        // Only bits 0 to 4 and bit 7 are tested. For example, security 0x12 has bits 4 and 1 set,
        // so type becomes 16 and the WPA-PSK branch runs. Security 0x20 sets none of the tested
        // bits, so type becomes 0 and the open branch runs. Security 0x80 reaches the default
        // branch.
        if ((security & (1<<7)) > 0) {
            type = (1<<7);
        } else if ((security & (1<<4)) > 0) {
            type = (1<<4);
        } else if ((security & (1<<3)) > 0) {
            type = (1<<3);
        } else if ((security & (1<<2)) > 0) {
            type = (1<<2);
        } else if ((security & (1<<1)) > 0) {
            type = (1<<1);
        } else if ((security & (1<<0)) > 0) {
            type = (1<<0);
        } else {
            type = 0;
        }


        switch (type) {
            case 2:
            case 4:
            case 8:
            case 16: {
                // WPA-PSK
                // WPA/WPA2
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                // WAP encryption with Pre-Shared Key
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

                // The passphrase must be non-null, because length() is called on it. An empty
                // passphrase leaves preSharedKey unset.
                if (passphrase.length() != 0) {
                    // Exactly 64 hex digits are passed through unquoted as a raw key. Anything
                    // else is wrapped in quotes and treated as an ASCII passphrase, so "abc12345"
                    // is stored as "\"abc12345\"".
                    if (passphrase.matches("[0-9A-Fa-f]{64}")) {
                        //HEX
                        config.preSharedKey = passphrase;
                    } else {
                        //ASCII
                        config.preSharedKey = '"' + passphrase + '"';
                    }
                }

                break;
            }

            case 1: {
                // WEP
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                // Hex WEP keys of 10, 26 or 58 digits are stored unquoted. Any other input, such
                // as the 5-character "hello", is quoted and taken as ASCII.
                if ((passphrase.length() == 10 || passphrase.length() == 26
                        || passphrase.length() == 58)
                        && passphrase.matches("[0-9A-Fa-f]*")) {
                    config.wepKeys[0] = passphrase;
                } else {
                    config.wepKeys[0] = '"' + passphrase + '"';
                }

                // Transmits with slot 0, the only key slot filled above.
                config.wepTxKeyIndex = 0;
                break;
            }

            case 0: {
                // Open
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                // Clearing the auth algorithms means no shared-key authentication is forced on the
                // open network.
                config.allowedAuthAlgorithms.clear();
                break;
            }

            default: {
                // Other types keep only the common settings
                break;
            }
        }
        return config;
    }
    
    /**
     * Strips one pair of surrounding quotes so saved SSIDs can be compared with plain names:
     * "\"Cam\"" becomes "Cam". The two-character "\"\"" is returned unchanged, and a null config
     * gives null.
     */
    private String unquoteSsid(WifiConfiguration conf) {
        if (conf == null) {
            return null;
        }
        String ssid = conf.SSID;
        if (ssid != null
                && ssid.startsWith("\"")
                && ssid.endsWith("\"")
                && ssid.length() > 2) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
    
    /**
     * Applies the same quote stripping to the connected SSID, but only on API 16 and above; on
     * older versions the raw value is returned.
     */
    private String getWifiSsid(WifiInfo info) {
        if (info == null) {
            return null;
        }
        String ssid = info.getSSID();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ssid != null
                    && ssid.startsWith("\"")
                    && ssid.endsWith("\"")
                    && ssid.length() > 2) {
                return ssid.substring(1, ssid.length() - 1);
            }
        }

        return ssid;
    }

    /**
     * On Q and above, requests a Wi-Fi network matching the SSID and a WPA2 passphrase; security,
     * bssid and the EAP arguments play no part here. A true result only means the request was
     * issued, because the connection itself arrives later through networkCallback. Below Q nothing
     * is done and true is returned.
     */
    private boolean  connectWithRequest(String ssid, String password, int security, String bssid, String identity, String anonymousIdentity,
			String caCertificate) {
		CameraLogger.logTrace("connnectWifiRequest ssid = " + ssid);
        boolean result = true;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			NetworkRequest.Builder builder = new NetworkRequest.Builder();
			builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

			WifiNetworkSpecifier.Builder ws_builder = new WifiNetworkSpecifier.Builder();
	        ws_builder.setSsid(ssid);
	        ws_builder.setWpa2Passphrase(password);
	        WifiNetworkSpecifier specifier = ws_builder.build();
            builder.setNetworkSpecifier(specifier);
            NetworkRequest request = builder.build();
            
    		ConnectivityManager cm = (ConnectivityManager) getAppContext2().getSystemService(Context.CONNECTIVITY_SERVICE);
    		if( cm != null ) {
            	// Set before requestNetwork so that releaseAccessPoint knows networkCallback must
            	// be unregistered.
            	networkRequested = true;
            	cm.requestNetwork(request, networkCallback);
            	// Clears any previous network so that hasBoundNetwork stays false until
            	// onAvailable reports the newly requested one.
            	boundNetwork = null;
            } else {
            	CameraLogger.logWarn("CONNECTIVITY_SERVICE is failed");
            	result = false;
            }
        }
        return result;
	}
	
	/**
	 * The scan cache. Every read and write goes through the synchronized methods below, which lock
	 * on the manager.
	 */
	private List<ScanResult> scanResults = new ArrayList<ScanResult>();
	private ScanReceiver scanReceiver = new ScanReceiver();
    private List<WifiNetworkSuggestion> suggestions = new ArrayList<>();
	
    /**
     * Registered by startWifiScan on Q and above. It keeps the scan cache current, and clears it
     * when the supplicant reports a disconnect.
     */
    public class ScanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            WifiManager wm = getWifiManager();
            if (wm == null) {
                return;
            }

			String action = intent.getAction();
            CameraLogger.logTrace("### getAction is " + action);
            // Results are read for every action but are used only for the scan-results action.
            List<ScanResult> results = wm.getScanResults();
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // The cache is replaced only when it is empty or the result count changed. For
                // example, a cache of 5 followed by a scan of 5 keeps the old entries, while a
                // scan of 6 replaces them.
                if (scanResults.isEmpty() || results.size() != scanResults.size()) {
            		CameraLogger.logTrace("ScanResultList add . size = " + results.size());
            		updateScanResults(results);
                }
            }

            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            	// 接続状態を示す NetworkInfo が含まれいる
            	WifiInfo info = wm.getConnectionInfo();
            	CameraLogger.logTrace("onReceive NETWORK_STATE_CHANGED_ACTION" + info.toString());
            	// After a disconnect, lookups for the previous network return null until the next
            	// scan refills the cache.
            	if( info.getSupplicantState().equals(SupplicantState.DISCONNECTED)) {
            		CameraLogger.logTrace("Wi-Fi disconnected.");
            		clearScanResults();
            	} 
            }
        }
    }
    
	public synchronized void clearScanResults() {
		CameraLogger.logTrace("ScanResultList clear");
		scanResults.clear();
	}

	/**
	 * Copies the entries into the manager's own list, so later scans change the cache only through
	 * this method.
	 */
	public synchronized void updateScanResults(List<ScanResult> results) {
		CameraLogger.logTrace("ScanResultList update");
		scanResults.clear();
		scanResults.addAll(results);
	}

	/**
	 * Returns the first cached entry whose raw SSID equals the unquoted SSID of the given
	 * connection. It returns null when nothing matches or the connection's SSID is null.
	 */
	public synchronized ScanResult findScanResult(WifiInfo info) {
    	CameraLogger.logTrace("ScanResultList search info = " + info.toString());
    	ScanResult sr = null;
		for(ScanResult result : scanResults) {
			if(ssidEquals(result.SSID, getWifiSsid(info))) {
    	    	sr = result;
    	        break;
    	    }
		}
    	return sr;
    }

	/**
	 * When several access points share the SSID, the first one in scan order is returned.
	 */
	public synchronized ScanResult findScanResultBySsid(String ssid) {
		CameraLogger.logTrace("ScanResultList search ssid = " + ssid);
		ScanResult sr = null;
		for(ScanResult result : scanResults) {
			if(ssidEquals(result.SSID, ssid)) {
    	    	sr = result;
    	        break;
    	    }
		}
    	return sr;
    }

	/**
	 * Reads the int with the most significant byte first. For example, 0xC0A80001 gives
	 * 192.168.0.1. The byte cast keeps only the low 8 bits, so sign extension from the shift of a
	 * negative int does no harm. It returns "" if the lookup throws.
	 */
	public String intToIpAddress(int ip) {
		try {
			byte[] bytes = new byte[4];
			bytes[0] = (byte) ((ip & 0xFF000000) >> 24);
			bytes[1] = (byte) ((ip & 0x00FF0000) >> 16);
			bytes[2] = (byte) ((ip & 0x0000FF00) >> 8);
			bytes[3] = (byte) ((ip & 0x000000FF) >> 0);
			return InetAddress.getByAddress(bytes).getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
    
    /**
     * Does its work only on Q and above; below that it returns without registering or scanning.
     * Each call registers another default-network callback and registers the scan receiver again.
     */
    public void startWifiScan() {
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    		ConnectivityManager cm = (ConnectivityManager) getAppContext2().getSystemService(Context.CONNECTIVITY_SERVICE);
    		if( cm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
    			// registerDefaultNetworkCallback reports the system default network, so
    			// wifiNetwork and cellularNetwork follow whichever of them is the default.
    			ConnectivityManager.NetworkCallback networkId = new ConnectivityManager.NetworkCallback() {
    	            @Override
    	            public void onAvailable(Network network) {
    	            	CameraLogger.logInfo("onAvailable:" + network.toString());
    	            	// A network that has neither the Wi-Fi nor the cellular transport leaves
    	            	// both flags unchanged.
    	            	NetworkCapabilities nwc = cm.getNetworkCapabilities(network);
        	        	if (nwc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
        	        		CameraLogger.logInfo("onAvailable TRANSPORT_WIFI");
        	        		wifiConnected = true;
        	        		wifiNetwork = network;
        	        	} else if (nwc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
        	        		CameraLogger.logInfo("onAvailable TRANSPORT_CELLULAR");
        	        		cellularConnected = true;
        	        		cellularNetwork = network;
        	        	}
                        super.onAvailable(network);
    	            }
    	            @Override
    	            public void onLost(Network network) {
    	            	CameraLogger.logInfo("onLost:" + network);
        	        	// The lost network is matched by equality with the stored ones; a network
        	        	// that matches neither changes nothing.
        	        	if (wifiNetwork != null && wifiNetwork.equals(network)) {
        	        		CameraLogger.logInfo("onLost TRANSPORT_WIFI");
        	        		wifiConnected = false;
        	        		wifiNetwork = null;
        	        	} else if (cellularNetwork != null && cellularNetwork.equals(network)) {
        	        		CameraLogger.logInfo("onLost TRANSPORT_CELLULAR");
        	        		cellularConnected = false;
        	        		cellularNetwork = null;
        	        	}
            			super.onLost(network);
    	            }
    	            @Override
    	            public void onUnavailable() {
    	            	CameraLogger.logInfo("onUnavailable");
                        super.onUnavailable();
    	            }
    	        };
    			cm.registerDefaultNetworkCallback(networkId);
    		}
    		
    		Context appContext = getAppContext2();
    		IntentFilter filter = new IntentFilter();
    		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        	filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    		appContext.registerReceiver(scanReceiver, filter);	   
    		
    		// Emptying the cache before scanning guarantees that ScanReceiver accepts the first
    		// scan result, through its isEmpty check.
    		clearScanResults();
    		
    		WifiManager wm = getWifiManager();
            if (wm != null) {
            	wm.startScan();
            }
    	}
    }

	/**
	 * Removes every saved configuration whose unquoted SSID equals targetSsid; a null target
	 * matches nothing. On API 21 exactly, Wi-Fi is switched off and on after each removal.
	 */
	public void removeNetworks(String targetSsid) {
		final WifiManager wm = getWifiManager();
        if (wm == null) {
            return;
        }

		List<WifiConfiguration> confs = wm.getConfiguredNetworks();
        if (confs != null) {
            for (WifiConfiguration conf : confs) {
                if (ssidEquals(unquoteSsid(conf), targetSsid)) {
                    wm.removeNetwork(conf.networkId);
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                        wm.setWifiEnabled(false);
                        wm.setWifiEnabled(true);
                    }
                }
            }
        }
	}
	
	/**
	 * Routes broadcasts to HdcamConnectionManager.onWifiEvent with code 0 on connect, 1 on
	 * disconnect and 2 on an authentication failure. Bit 0x2 of eventFlags enables forwarding of
	 * scan results, and bit 0x4 enables forwarding of connection events.
	 */
	@SuppressWarnings("unused")
	public class ConnectReceiver extends BroadcastReceiver {
        private int eventFlags = 0;
        /**
         * Below Q, holds the previous supplicant detailed state, so that a drop from
         * OBTAINING_IPADDR to DISCONNECTED can be counted as a failed attempt.
         */
        private NetworkInfo.DetailedState lastDetailedState = NetworkInfo.DetailedState.IDLE;
        private int errorCount = 0;
        /**
         * Mirrors registration done by registerReceivers and unregisterReceivers only, not the
         * registration made in networkCallback.
         */
        private boolean enabled = false;

        /**
         * Called on any flag change, on enable or disable, and on each successful connection, so
         * failure counting restarts from zero.
         */
        private void resetState() {
            lastDetailedState = NetworkInfo.DetailedState.IDLE;
            errorCount = 0;
        }

        public void setEventFlags(int flags) {
            this.eventFlags = flags;
            resetState();
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            resetState();
        }

        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            HdcamConnectionManager hcm = HdcamConnectionManager.getInstance();
            WifiManager wm = getWifiManager();
            if (wm == null) {
                return;
            }

			String action = intent.getAction();
            CameraLogger.logTrace("### getAction is " + action);
            // A scan-results broadcast returns here, so it never reaches the connection checks
            // even when 0x4 is also set.
            if ((this.eventFlags & 0x2) > 0 && action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                List<ScanResult> results = wm.getScanResults();
                hcm.notifyScanResults(results);
                return;
            }

            // Bit 0x4 is tested with a mask, but the supplicant branch requires eventFlags to
            // equal exactly 0x4. With flags 0x6, network-state events are forwarded while
            // supplicant errors are not.
            if ((this.eventFlags & 0x4) > 0) {
                
                if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                	// On Q and above, the live WifiInfo is read instead of the intent extra.
                	// Supplicant states other than COMPLETED and DISCONNECTED send no event.
                	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            			// 接続状態を示す NetworkInfo が含まれいる
            			WifiInfo info = wm.getConnectionInfo();
            			if (info.getSupplicantState().equals(SupplicantState.COMPLETED)) {
                            CameraLogger.logInfo("### WiFi Connect !! ssid =  " + info.getSSID());
                            hcm.onWifiEvent(0);
                            resetState();
                        }
            			if (info.getSupplicantState().equals(SupplicantState.DISCONNECTED)) {
                            hcm.onWifiEvent(1);
                        }
            		} else {
	                    // Below Q, the NetworkInfo extra decides: CONNECTED sends 0, DISCONNECTED
	                    // sends 1, and other states are ignored.
	                    NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
	                    NetworkInfo.State state = info.getState();
	                    if (state == NetworkInfo.State.CONNECTED) {
	                        CameraLogger.logInfo("### WiFi Connect !! ");
	                        hcm.onWifiEvent(0);
	                        resetState();
	                        
	                    } else if (state == NetworkInfo.State.DISCONNECTED) {
	                        CameraLogger.logInfo("### WiFi Disconnect !! ");
	                        hcm.onWifiEvent(1);
	                    }
            		}
                } else if (this.eventFlags == 0x4 && action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                    int supplicantErrorValue = intent.getIntExtra(
                            WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
                    // An authentication error is reported at once, and the drop counter restarts.
                    if (supplicantErrorValue == WifiManager.ERROR_AUTHENTICATING) {
                        CameraLogger.logInfo("### WiFi ERROR_AUTHENTICATING !! ");
                        hcm.onWifiEvent(2);
                        errorCount = 0;
                    } else {
                    	// On Q and above, other supplicant changes are only logged.
                    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    		WifiInfo info = wm.getConnectionInfo();
                			CameraLogger.logInfo("SUPPLICANT_STATE_CHANGED_ACTION info = " +  info.toString());
                		} else {
	                        SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
	                        NetworkInfo.DetailedState detailed = WifiInfo.getDetailedStateOf(state);
	
	                        //SUPPLICANT_STATE_CHANGED_ACTIONがDISCONNECTED時にも連打されるのでステートチェックで弾く
	                        CameraLogger.logInfo("SUPPLICANT_STATE_CHANGED_ACTION is " + detailed);
	                        // Example: four drops from OBTAINING_IPADDR to DISCONNECTED bring the
	                        // counter to 1, 2 and 3 silently, and the fourth sends event 2. Later
	                        // drops also send it until a connection or a flag change resets the
	                        // counter.
	                        if (lastDetailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR && detailed == NetworkInfo.DetailedState.DISCONNECTED) {
	                            errorCount++;
	                            CameraLogger.logInfo("接続失敗 " + errorCount + "回目");
	                            if (errorCount > 3) {
	                                CameraLogger.logInfo("### WiFi ERROR_AUTHENTICATING !! ");
	                                hcm.onWifiEvent(2);
	                            }
	                        }
	                        // Saved after the comparison so that the next broadcast is compared
	                        // against this one.
	                        lastDetailedState = detailed;
	                    }
                        
                    }
                }
            }
        }
    }
    
	/**
	 * Exact, case-sensitive comparison. Either side being null gives false, even when both are
	 * null, so callers must strip quotes before calling.
	 */
	public boolean ssidEquals(String ssid1, String ssid2) {
        if (ssid1 != null && ssid2 != null) 
        {
    		return ssid1.equals(ssid2);
        }
        else {
        	return false;
        }
    }
    
	/**
	 * Holds the arguments of a pre-Q connect call so that retryConnect can run the same attempt
	 * again; tryConnect reads ssid, password, security and bssid.
	 */
	public class ConnectTask {
        private String ssid = null;
        private String password = null;
        private int security = 0;
        private String bssid = null;
        private String identity = null;
        private String anonymousIdentity = null;
        private String caCertificate = null;

        public ConnectTask(String ssid, String password, int security, String bssid, String identity, String anonymousIdentity, String caCertificate)
        {
        	this.ssid = ssid;
        	this.password = password;
        	this.security = security;
        	this.bssid = bssid;
        	this.identity = identity;
        	this.anonymousIdentity = anonymousIdentity;
        	this.caCertificate = caCertificate;
        }

        /**
         * Fails when WifiManager is missing or connectAccessPoint fails. A true result from that
         * step means the configuration was enabled, not that the link is already up.
         */
        private boolean tryConnect() {
            WifiManager wm = getWifiManager();
            if (wm == null) {
                return false;
            }

            if (!connectAccessPoint(this.ssid, this.password, this.security)) {
                return false;
            }

            if (this.bssid != null && !this.bssid.isEmpty()) {
                WifiConfiguration conf = null;
                for (Iterator<WifiConfiguration> i = wm.getConfiguredNetworks().iterator(); i.hasNext();) {
                    conf = i.next();
                    if (ssidEquals(unquoteSsid(conf), this.ssid)) {
                        break;
                    }
                }
                return false;
            }

            return true;
        }

        /**
         * Returns true at once when already on the SSID. Otherwise it turns Wi-Fi on, reuses the
         * saved networkId whose quoted SSID equals the new config's (for example "\"Cam\"") or
         * adds the config, and then enables that network.
         */
        private boolean connectAccessPoint(String ssid, String password, int security) {
            if (isConnectedTo(ssid)) {
                return true;
            }

            WifiConfiguration wifiConfig = createConfiguration(ssid, password, security);

            WifiManager wm = getWifiManager();
            if (wm == null) {
                CameraLogger.logWarn("WifiManager is null");
                return false;
            }

            // setWifiEnabled can return false, so isWifiEnabled is checked as well. If both are
            // false, netId stays 0, the lookup and add are skipped, and the enable steps below
            // still run.
            final boolean wifiEnabled = wm.setWifiEnabled(true);
            boolean found = false;
            int netId = 0;
            if (wifiEnabled || wm.isWifiEnabled()) {
            	List<WifiConfiguration> configList = wm.getConfiguredNetworks();
            	// There is no break, so when duplicates exist the last saved entry with that SSID
            	// supplies netId.
            	for(WifiConfiguration config : configList)
            	{
            		if(config.SSID.equals(wifiConfig.SSID))
            		{
            			netId = config.networkId;
            			found = true;
            		}
            	}
                if(!found)
                {
                	// addNetwork returns a negative id on failure. The fallback then searches
                	// saved entries by unquoted SSID and keeps the first match, because after that
                	// netId is no longer negative.
                	netId = wm.addNetwork(wifiConfig);
                    if (netId < 0) {
                    	CameraLogger.logWarn("addNetwork is failed");
                        //上のコードでエラーとなるケースが確認されている。
                        //とりあえず登録済みのAPからFindしてみる
                        List<WifiConfiguration> confs = wm.getConfiguredNetworks();
                        if (confs != null) {
                            for (WifiConfiguration conf : confs) {
                                String confSsid = unquoteSsid(conf);
                                if (ssidEquals(ssid, confSsid)) {
                                    if(netId < 0)
                                    {
                                    	netId = conf.networkId;	
                                    }
                                    CameraLogger.logInfo("Found networkId=" + conf.networkId + ", ssid=" + conf.SSID + ", bssid=" + conf.BSSID);
                                }
                            }
                        }

                        // With neither an added nor an existing entry, the method gives up before
                        // touching any network.
                        if (netId < 0) {
                            return false;
                        }
                    }
                }
            }
            
            boolean result = true;
            // From API 21 onward, the device disconnects, then the target is enabled with
            // disableOthers and every other saved network is disabled, leaving only the target to
            // join. Matching here is by quoted SSID, not by netId.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                if( (wm.setWifiEnabled(true) || wm.isWifiEnabled()))
                {
                    Iterator<WifiConfiguration> i = wm.getConfiguredNetworks().iterator();
                    wm.disconnect();
                    while(i.hasNext())
                    {
                        WifiConfiguration iwc = i.next();
                        if(iwc.SSID.equals(wifiConfig.SSID))
                        {
                        	wm.enableNetwork(iwc.networkId, true);
                        }
                        else
                        {
                        	wm.disableNetwork(iwc.networkId);
                        }
                    }
                }
            } else { 
            	// On API 20 and below, a newly added network is saved and updated under its id.
            	// The method then scans up to five times looking for the SSID before enabling it.
            	if (!found) {
            		wm.saveConfiguration();
                	wifiConfig.networkId = netId; 
                	wm.updateNetwork(wifiConfig);
                } 
            
                //接続先がFindするまで接続を試み続ける
                boolean jadgFind = false;
                int repeatCount = 0;
                int maxCount = 5;
                // Change ssid format
                String configssid = wifiConfig.SSID.replace("\"", "");
                try{
                    // Each pass reads whatever results getScanResults holds right after startScan.
                    // On a match, all saved networks are enabled without exclusivity, and then
                    // netId is enabled exclusively. With no match, the loop stops after five
                    // passes and result stays true.
                    do {
                        wm.startScan();
                        List<ScanResult> results = wm.getScanResults();
                        for (ScanResult scanResult : results) {
                            String resultssid = scanResult.SSID.replace("\"", "");
                            if (resultssid.equals(configssid) && netId >= 0) {
                                List<WifiConfiguration> configList = wm.getConfiguredNetworks();
                                for(WifiConfiguration config : configList)
                                {
                                    wm.enableNetwork(config.networkId, false);
                                    
                                }
                                wm.enableNetwork(netId, true);
                                jadgFind = true;
                            }
                        }
                        repeatCount++;
                    } while (!jadgFind && (repeatCount < maxCount));
                }catch(NullPointerException e){
                    CameraLogger.logTrace("NullPointerException");
                }
            }
            
            // Only below API 23 does reconnect() decide the result; from API 23 onward the method
            // returns true whenever it gets this far.
            if(Build.VERSION.SDK_INT < 23) {
            	result = wm.reconnect();
            }

            CameraLogger.logTrace("### WiFi接続 : result is " + result);
            return result;
        }
    }

    /**
     * True between networkCallback.onAvailable and the next releaseAccessPoint or connect request.
     */
    public boolean hasBoundNetwork() {
        return boundNetwork != null;
    }

    public boolean isNetworkRequested() {
        return networkRequested;
    }
    
    /**
     * One callback object serves every Q request. On availability it records the network and
     * registers connectReceiver for network-state broadcasts only, so connect and disconnect
     * events reach HdcamConnectionManager when eventFlags include 0x4.
     */
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
        	CameraLogger.logInfo("onAvailable network = " + network.toString());
        	boundNetwork = network;
            super.onAvailable(network);
            
        	Context context = getAppContext2();
        	if(context == null)
        	{
        		return;	
        	}
        	
        	IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            context.registerReceiver(connectReceiver, filter);
        }
        @Override
        public void onLost(Network network) {
        	// Only logs; boundNetwork stays set until releaseAccessPoint or a new request clears
        	// it.
        	CameraLogger.logInfo("onLost network = " + network.toString());
            super.onLost(network);
        }
    };

    /**
     * Also resets the receiver's failure counter and last state.
     */
    public void setReceiverFlags(int flags) {
    	connectReceiver.setEventFlags(flags);
	}
    
    /**
     * On Q and above, any earlier request is released before a new specifier request is made. The
     * task is not stored on that path, so retryConnect replays only the most recent pre-Q attempt.
     * Below Q, the attempt runs synchronously and its task becomes lastTask.
     */
    public boolean connect(String ssid, String password, int security, String bssid, String identity, String anonymousIdentity, String caCertificate) {
    	ConnectTask task = new ConnectTask(ssid, password, security, bssid, identity, anonymousIdentity, caCertificate);
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            releaseAccessPoint();
            return connectWithRequest(ssid, password, security, bssid, identity, anonymousIdentity, caCertificate);
		}

        lastTask = task;
        return task.tryConnect();
    }
    
    public Network getWifiNetwork() {
        return wifiNetwork;
    }
    
    /**
     * On Q and above, this only releases the requested network. Below Q, each saved match is
     * enabled with disableOthers, so when several entries share the SSID, the last one enabled is
     * left as the only enabled network.
     */
    public void enableNetworks(String targetSsid) {
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            releaseAccessPoint();
            return;
        }

        WifiManager wm = getWifiManager();
        if (wm == null) {
            return;
        }

        List<WifiConfiguration> confs = wm.getConfiguredNetworks();
        if (confs != null) {
            for (WifiConfiguration conf : confs) {
                if (ssidEquals(unquoteSsid(conf), targetSsid)) {
                    wm.enableNetwork(conf.networkId, true);
                }
            }
        }
	}
    
    public Network getBoundNetwork() {
        return boundNetwork;    		
    }

    /**
     * On the camera setup screen, a completed Wi-Fi connection is also required. Otherwise only
     * the current unquoted SSID is compared, whatever the supplicant state.
     */
    public boolean isConnectedTo(String ssid) {
        WifiManager wm = getWifiManager();
        if (wm == null) {
            return false;
        }
        
        if(HdCameraManager.getInstance().isHdcamSetupScreen()) {
        	if(!isWifiConnected()){
                return false;
            }
        }
        
        WifiInfo info = wm.getConnectionInfo();
        return info != null && ssidEquals(getWifiSsid(info), ssid);
    }
    
    /**
     * Returns the cached scan capability string on Q and above. Below Q, or when the SSID is not
     * in the cache, it returns "".
     */
    public String getCapabilities(String ssid) {
    	String capabilities = "";
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    		ScanResult scanResult = findScanResultBySsid(ssid);
    		if(scanResult != null) {
    			return scanResult.capabilities;
    		}
    	}
    	return capabilities;
    }

    /**
     * Disconnects first if the current SSID is one HdCameraManager accepts, then removes every
     * matching saved entry. On API 21 exactly, Wi-Fi is restarted once at the end, but never while
     * the setup screen is shown.
     */
    public void removeStoredNetworks() {
        WifiManager wm = getWifiManager();
        if (wm == null) {
            return;
        }

        String currentSsid = getConnectedSsid();
        if (HdCameraManager.getInstance().matchesSsid(0, currentSsid)) {
            disconnectWifi();
        }

        boolean hasCache = false;
        List<WifiConfiguration> confs = wm.getConfiguredNetworks();
        if (confs != null) {
            for (WifiConfiguration conf : confs) {
                if (HdCameraManager.getInstance().matchesSsid(0, unquoteSsid(conf))) {
                    wm.removeNetwork(conf.networkId);
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                        hasCache = true;
                    }
                }
            }
        }

        // Returning here on the setup screen skips the Wi-Fi restart below, so the connection used
        // by setup is not dropped.
        if (HdCameraManager.getInstance().isHdcamSetupScreen()) {
            return;
        }
        //Android5の場合、Wi-Fiを再起動する
        if (HdCameraManager.getInstance().isHdcamSetupScreen()) {
            return;
        }
        if (hasCache) {
            wm.setWifiEnabled(false);
            wm.setWifiEnabled(true);
        }
    }

    /**
     * On Q and above, this reads the cached scan entry for the current SSID. Any capability
     * containing WPA2, WPA or WEP means not open. No cached entry also gives false.
     */
    public boolean isOpenNetwork() {
        WifiManager wm = getWifiManager();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        	ScanResult result = findScanResult( wm.getConnectionInfo() );
        	if( result != null ) {
                if (result.capabilities.contains("WPA2")) {
                    return false;
                } else if (result.capabilities.contains("WPA")) {
                    return false;
                } else if (result.capabilities.contains("WEP")) {
                    return false;
                }
                else {
                    return true;
                }
            }
        	return false;
        }
        

        // Below Q, this finds the saved entry for the current connection. If the list is null,
        // Wi-Fi is switched on and the list is read once more before giving up with false.
        WifiInfo info = wm.getConnectionInfo();
        List<WifiConfiguration> configs = wm.getConfiguredNetworks();
        if (configs == null) {
            wm.setWifiEnabled(true);
            configs = wm.getConfiguredNetworks();
            if (configs == null) {
                CameraLogger.logErrorTrace("エラー, List configuredNetworks is null");
                return false;
            }
        }
        WifiConfiguration conf = null;
        for (WifiConfiguration config : configs) {
            String currentSsid = getWifiSsid(info);
            String configSsid = unquoteSsid(config);
            CameraLogger.logTrace("conf.ssid is " + configSsid + "/conf.status is " + config.status);
            // Both the SSID and the network id must match, so a different saved profile with the
            // same name is not taken by mistake.
            if (ssidEquals(currentSsid, configSsid)) {
                if (config.networkId == info.getNetworkId()) {
                    conf = config;
                    break;
                }
            }
        }
        if (conf != null) {
            if (conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                return false;
            }
            if (conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
                return false;
            }
            if (conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                return false;
            }

            // A filled WEP key slot 0 marks a WEP network.
            if (conf.wepKeys[0] != null) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 0 for open or unknown, 1 for WEP, 2 for WPA or WPA2 PSK, and 3 for EAP or 802.1X.
     * The values 0, 1 and 2, passed back as security to createConfiguration, select its open, WEP
     * and PSK branches. On Q, for example, "[WPA2-PSK-CCMP][ESS]" gives 2, "[WEP][ESS]" gives 1
     * and "[ESS]" gives 0.
     */
    public int getSecurityType() {
        WifiManager wm = getWifiManager();
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        	ScanResult result = findScanResult( wm.getConnectionInfo() );
        	if( result != null ) {
                if (result.capabilities.contains("WPA2-PSK")) {
                    return 2;
                } else if (result.capabilities.contains("WPA-PSK")) {
                    return 2;
                } else if (result.capabilities.contains("WPA-EAP")) {
                    return 3;
                } else if (result.capabilities.contains("WEP")) {
                    return 1;
                }
            }
        	return 0;
        }
        
        
        
        // Below Q, the same saved-entry lookup as isOpenNetwork is used, with the key-management
        // bits mapped to codes; a missing entry is logged and gives 0.
        WifiInfo info = wm.getConnectionInfo();
        List<WifiConfiguration> configs = wm.getConfiguredNetworks();
        if (configs == null) {
            wm.setWifiEnabled(true);
            configs = wm.getConfiguredNetworks();
            if (configs == null) {
            	CameraLogger.logErrorTrace("エラー, List configuredNetworks is null");
                return 0;
            }
        }
        WifiConfiguration conf = null;
        for (WifiConfiguration config : configs) {
            String currentSsid = getWifiSsid(info);
            String configSsid = unquoteSsid(config);
            CameraLogger.logTrace("conf.ssid is " + configSsid + "/conf.status is " + config.status);
            if (ssidEquals(currentSsid, configSsid)) {
                if (config.networkId == info.getNetworkId()) {
                    conf = config;
                    break;
                }
            }
        }
        if (conf != null) {
            if (conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                return 2;
            }
            if (conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
                return 3;
            }
            if (conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                return 3;
            }

            if (conf.wepKeys[0] != null) {
                return 1;
            }
            return 0;
        } else {
        	CameraLogger.logErrorTrace("エラー");
            return 0;
        }
    }
    
	/**
	 * On Q and above, true only when the supplicant state is COMPLETED. Below Q, true when the
	 * active network is connected and is of Wi-Fi, WiMAX or Ethernet type.
	 */
	public boolean isConnectedToWifi() {
        Context appContext = getAppContext2();
		if( appContext == null )
		{
			return false;
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			WifiManager wm = getWifiManager();
	        if (wm == null) {
	        	CameraLogger.logErrorTrace("checkConnectWifi WifiManager is null!");
	            return false;
	        }
	        else {
	            WifiInfo info = wm.getConnectionInfo();
	    		CameraLogger.logTrace("checkConnectWifi WifiInfo = " +  info.toString());
	            if (info.getSupplicantState().equals(SupplicantState.COMPLETED)) {
	                return true;
	            }
	            return false;
	        }
		} else {
	        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if( cm == null )
	        {
	            return false;
	        }
	        NetworkInfo networkinfo = cm.getActiveNetworkInfo();
	        if(networkinfo!=null) {
	                if(networkinfo.isConnected()){
	                        int type = networkinfo.getType();
	                        if (type == ConnectivityManager.TYPE_WIFI) {
	                                //Wi-Fi接続時
	                                return true;
	                        }
	                        if (type == ConnectivityManager.TYPE_WIMAX) {
	                                return true;
	                        }
	                        if (type == ConnectivityManager.TYPE_ETHERNET) {
	                                return true;
	                        }
	                }
	        }
		}
		return false;
    }
	
	/**
	 * Like isConnectedToWifi, but below Q WiMAX and Ethernet do not count; on Q and above the two
	 * methods behave the same.
	 */
	public boolean isConnectedToWifiOnly() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			WifiManager wm = getWifiManager();
	        if (wm == null) {
	        	CameraLogger.logErrorTrace("checkConnectWifiOnly WifiManager is null!");
	            return false;
	        }
	        else {
	            WifiInfo info = wm.getConnectionInfo();
	    		CameraLogger.logTrace("checkConnectWifiOnly WifiInfo = " +  info.toString());
	            if (info.getSupplicantState().equals(SupplicantState.COMPLETED)) {
	                return true;
	            }
	            return false;
	        }
		} else {
	        Context appContext = getAppContext2();
	        if( appContext == null )
	        {
	        	return false;
	        }
			
	        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if( cm == null )
	        {
	            return false;
	        }
	        NetworkInfo networkinfo = cm.getActiveNetworkInfo();
	        if(networkinfo!=null) {
	                if(networkinfo.isConnected() &&  networkinfo.getType() == ConnectivityManager.TYPE_WIFI){
	                        return true;
	                }
	        }
		}
		return false;
	}

	/**
	 * On Q and above, this relies on cellularConnected, which only the callback from startWifiScan
	 * updates. It also gives false whenever Wi-Fi is COMPLETED, so having both networks up counts
	 * as Wi-Fi.
	 */
	public boolean isMobileConnected() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			CameraLogger.logTrace("checkConnectMobile:" +  this.cellularConnected);
			if(isWifiConnected()) {
				// 同時につながった場合(Wi-FiはつながっていてCellularはtimeoutやinternetなしは除外する
				return false;
			}
			return this.cellularConnected;
		} else {
	        Context appContext = getAppContext2();
	        if( appContext == null )
	        {
	            return false;
	        }
			
	        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if( cm == null )
	        {
	            return false;
	        }
	        NetworkInfo networkinfo = cm.getActiveNetworkInfo();
	        if(networkinfo!=null) {
	                if(networkinfo.isConnected()){
	                        int type = networkinfo.getType();
	                        CameraLogger.logInfo("MobileConnect:" + type);
	                        if (type == ConnectivityManager.TYPE_MOBILE_DUN
	                          || type == ConnectivityManager.TYPE_MOBILE_HIPRI
	            	          || type == ConnectivityManager.TYPE_MOBILE_MMS
	            	          || type == ConnectivityManager.TYPE_MOBILE_SUPL
	            	          || type == ConnectivityManager.TYPE_MOBILE){
	                                //MobileNW接続時
	                                return true;
	                        }
	                }
	        }
		}
		return false;
	}
    
    /**
     * On Q and above, this combines the live Wi-Fi supplicant state with the cellular flag. Below
     * Q, any connected active network counts.
     */
    public boolean isAnyNetworkConnected() {
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
    		if (isWifiConnected() || this.cellularConnected ) {
            	return true;
            }
    	} else {
    		Context context = getAppContext2();
            if(context == null) return false;
            
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if( cm == null ) return false;
            
            NetworkInfo networkinfo = cm.getActiveNetworkInfo();
            if(networkinfo!=null) {
                    if(networkinfo.isConnected()){
                            return true;
                    }
            }
    	}
    	return false;
    }
    
    /**
     * Below Q, the active network must be connected and the Wi-Fi supplicant must have COMPLETED,
     * which getConnectedSsid returning non-null shows.
     */
    public boolean isWifiConnected()
    {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    		WifiManager wm = getWifiManager();
            if (wm == null) {
            	CameraLogger.logErrorTrace("isWiFiConnect WifiManager is null!");
                return false;
            }
            else {
                WifiInfo info = wm.getConnectionInfo();
        		CameraLogger.logTrace("isWiFiConnect WifiInfo = " +  info.toString());
                if (info.getSupplicantState().equals(SupplicantState.COMPLETED)) {
                    return true;
                }
                return false;
            }
    	} else {
    		Context context = getAppContext2();
            if(context == null) return false;
            
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm == null) return false;
            
            
            
            NetworkInfo networkinfo = cm.getActiveNetworkInfo();
            if(networkinfo!=null) {
                    if(networkinfo.isConnected() && getConnectedSsid() != null){
                            return true;
                    }
            }
    	}
        
        return false;
    }

    /**
     * The enabled flag stops a second registration. setEnabled(true) also restarts failure
     * counting.
     */
    public void registerReceivers() {
        if (connectReceiver.isEnabled()) {
            return;
        }

        Context context = getAppContext2();
        if (context == null) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(connectReceiver, filter);
        connectReceiver.setEnabled(true);
    }

    public void scanWifi() {
		WifiManager wm = getWifiManager();
        if (wm == null) {
            return;
        }
        
        CameraLogger.logTrace("スキャン実施 ");
        wm.startScan();
	}

	/**
	 * Unregisters only what registerReceivers registered, as tracked by the enabled flag.
	 */
	public void unregisterReceivers() {
        if (!connectReceiver.isEnabled()) {
            return;
        }

        Context context = getAppContext2();
        if (context == null) {
            return;
        }

        context.unregisterReceiver(connectReceiver);
        connectReceiver.setEnabled(false);
    }
    
    /**
     * On Q and above, unbinds the process, unregisters networkCallback if a request is
     * outstanding, and clears boundNetwork. A second call finds networkRequested false and skips
     * the unregister. Below Q it does nothing.
     */
    public void releaseAccessPoint() {
    	CameraLogger.logTrace("releaseAccessPoint, ");
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    		Context context = getAppContext2();
    		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    		if( cm != null )
            {
    			CameraLogger.logTrace("bindProcessToNetwork to null, ");
            	cm.bindProcessToNetwork(null);
            	if(networkRequested) {
            		CameraLogger.logTrace("unregisterNetworkCallback, ");
                	cm.unregisterNetworkCallback(networkCallback);
                	networkRequested = false;
            	}
            }
    		boundNetwork = null;
        }
    }
    
    /**
     * Below Q, the current profile is disabled and then re-enabled without disabling others before
     * disconnect, so it stays saved and enabled while the link drops.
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
     * Replays the last pre-Q ConnectTask with its original arguments, and returns false when none
     * exists.
     */
    public boolean retryConnect() {
        if (lastTask == null) {
            return false;
        }

        CameraLogger.logTrace("retry to access point: " + lastTask.ssid);
        return lastTask.tryConnect();
    }
    
    public DhcpInfo getDhcpInfo() {
        WifiManager wm = getWifiManager();
        if(wm == null)
        {
        	return null;
        }
        
        DhcpInfo info = wm.getDhcpInfo();
        return info;
    }
    
    /**
     * Treats the lowest byte as the first octet, the reverse of intToIpAddress. For example,
     * 0x0100A8C0 gives 192.168.0.1.
     */
    public String getWifiIpAddress() {
    	
    	WifiManager wm = getWifiManager();
        if(wm == null)
        {
        	return null;
        }
        
        WifiInfo info = wm.getConnectionInfo();
        if(info == null)
        {
        	return null;
        }
        
        int ipAddress = info.getIpAddress();
    	
        String ipString = new StringBuilder().append((ipAddress >> 0) & 0xFF).append(".").append(
                ((ipAddress >> 8) & 0xFF)).append(".").append(
                        ((ipAddress >> 16) & 0xFF)).append(".").append(
                                ((ipAddress >> 24) & 0xFF)).toString();
        

        return new String(ipString);
    }
    
    /**
     * Uses the Wi-Fi DHCP server as the target in these cases: while the session is INITIAL, in
     * direct mode, or when idle on the HNC800 initial screen outside the password-check activity.
     * In all other cases, the address comes from HdcamConnectionManager for a local connection, or
     * from the stored base info for an outside connection.
     */
    public String getServerAddress() 
    {
        StateResult sessionState = ConnectionEventHandler.getInstance().getSessionInfo().dispatchEvent();
        ScreenResult screenState = ConnectionEventHandler.getInstance().getCurrentState().getResult();
		if(  sessionState == StateResult.INITIAL
			  || HdCameraManager.getInstance().isDirectMode()
			||( 
					( sessionState == StateResult.IDLE 
					 && screenState == ScreenResult.HNC800_INITIAL
					 && ViewManager.getInstance().getCurrentActivityClass() != BaseUnitCheckPasswordActivity.class)
				  
				)
		  )
		{
        	WifiManager wm = getWifiManager();
            if(wm == null)
            {
            	return null;
            }

            DhcpInfo info = wm.getDhcpInfo();
            // The same lowest-byte-first conversion as getWifiIpAddress.
            int serverAddress = info.serverAddress;
            String server = new StringBuilder().append((serverAddress >> 0) & 0xFF).append(".").append(
                    ((serverAddress >> 8) & 0xFF)).append(".").append(
                            ((serverAddress >> 16) & 0xFF)).append(".").append(
                            		((serverAddress >> 24) & 0xFF)).toString();
            return new String(server);        
		}
        else
        {
        	HdcamConnectionManager connMan = HdcamConnectionManager.getInstance();
        	if( !connMan.isOutsideConnection() )
        	{
        		return connMan.getServerAddress();
        	}
        	else
        	{
        		HdCameraManager camMan = HdCameraManager.getInstance();
        		ModelInterface info = ModelInterface.getInstance();
        		//number取得
        		int userSelectedBaseNum = camMan.getUserSelectedBaseNumber();
        		// Records the selected base as the current one even when no base info is found for
        		// it.
        		camMan.setCurrentConnectedBaseNumber(userSelectedBaseNum);
	        	DataContract.SettingsContract.BaseInfoTable.BaseInfo baseInfo;

	            baseInfo = info.getBaseInfo(userSelectedBaseNum);
	            CameraLogger.logTrace("baseInfo is " + baseInfo);

	            if (baseInfo != null) {
	            	return baseInfo.ipAddress;
	            }
        	}
        }

    	return null;
    }

    /**
     * A fixed HTTP port; no other value is ever returned.
     */
    public int getHttpPort() {
		return 80;
	}
    
    /**
     * Returns the unquoted SSID only once the supplicant has COMPLETED, so it returns null while
     * authenticating or associating.
     */
    public String getConnectedSsid() {
        WifiManager wm = getWifiManager();
        if (wm == null) {
            return null;
        }

        WifiInfo info = wm.getConnectionInfo();
        if (info != null && info.getSupplicantState() == SupplicantState.COMPLETED) {
            return getWifiSsid(info);
        }

        return null;
    }
    
    /**
     * Unlike getConnectedSsid, this returns the raw quoted SSID. On API 27 and above, if only the
     * SSID differs from the last snapshot while the IP and network id are equal, the earlier info
     * is used instead, and the snapshot is kept.
     */
    public String getStableSsid() {
    	WifiManager wm = getWifiManager();
        if (wm == null) {
            return null;
        }

        WifiInfo info = wm.getConnectionInfo();
        //SSIDだけが変わりIPとネットワークIDが同じ場合は前回の情報を使う
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 ) {
            if(lastWifiInfo != null) {
                if( !TextUtils.equals(lastWifiInfo.getSSID(), info.getSSID())
                        && lastWifiInfo.getIpAddress() == info.getIpAddress()
                        && lastWifiInfo.getNetworkId() == info.getNetworkId()) {
                    info = lastWifiInfo;
                }
            }
            lastWifiInfo = info;
        }
        
        if (info != null && info.getSupplicantState() == SupplicantState.COMPLETED) {
            return info.getSSID();
        }

        return null;
	}

	/**
	 * Rewrites each returned config's SSID in place to its unquoted form. These objects then no
	 * longer match the quoted form that connectAccessPoint compares against.
	 */
	public List<WifiConfiguration> getNetworksWithPlainSsid() {
		final WifiManager wm = getWifiManager();
        if (wm == null) {
            return null;
        }

        List<WifiConfiguration> confs = wm.getConfiguredNetworks();
        for (WifiConfiguration conf : confs) {
            conf.SSID = unquoteSsid(conf);
        }

		return confs;
	}

    public boolean isWifiEnabled() {
        WifiManager wm = getWifiManager();
        return wm != null && wm.isWifiEnabled();
    }

    public void enableWifi() {
        WifiManager wm = getWifiManager();
        if (wm != null) {
            wm.setWifiEnabled(true);
        }
    }

    /** Null when the Wi-Fi service is missing. */
    public List<WifiConfiguration> getConfiguredNetworks() {
        WifiManager wm = getWifiManager();
        return wm == null ? null : wm.getConfiguredNetworks();
    }

    public int getWifiState() {
        WifiManager wm = getWifiManager();
        return wm == null ? WifiManager.WIFI_STATE_UNKNOWN : wm.getWifiState();
    }

    public void disableNetwork(int networkId) {
        WifiManager wm = getWifiManager();
        if (wm != null) {
            wm.disableNetwork(networkId);
        }
    }

    /** Removes every saved network with this SSID; true when at least one was removed. */
    public boolean removeWifiNetwork(String ssid) {
        List<WifiConfiguration> list = getConfiguredNetworks();
        if (list == null || ssid == null) {
            return false;
        }
        boolean removed = false;
        WifiManager wm = getWifiManager();
        for (WifiConfiguration conf : list) {
            // Short-circuit evaluation means removeNetwork is called only for matching entries.
            // The result is true if any of those removals reports success.
            if (ssid.equals(unquoteSsid(conf)) && wm.removeNetwork(conf.networkId)) {
                removed = true;
            }
        }
        return removed;
    }

    // ---- names HdcamConnectionManager uses ----
    private String targetSsid = null;

    /**
     * Read only by isWifiApEnabled; a null value makes that method return false.
     */
    public void setTargetSsid(String ssid) {
        targetSsid = ssid;
    }

    public boolean isOnline() {
        return isAnyNetworkConnected();
    }

    /** A scan can run: Wi-Fi is on, or the platform keeps scanning with Wi-Fi off. */
    public boolean isScanAvailable() {
        WifiManager wm = getWifiManager();
        return wm != null && (wm.isWifiEnabled() || wm.isScanAlwaysAvailable());
    }

    /** Location mode is on (scan results on API 23+ need it). A missing setting counts as off. */
    public boolean isLocationEnabled() {
        Context context = getAppContext2();
        if (context == null) {
            return false;
        }
        return android.provider.Settings.Secure.getInt(context.getContentResolver(),
                android.provider.Settings.Secure.LOCATION_MODE, 0) != 0;
    }

    /** Connected to the access point set by setTargetSsid (the camera's or the base's AP). */
    public boolean isWifiApEnabled() {
        return targetSsid != null && isConnectedTo(targetSsid);
    }

    /** Network id of the current Wi-Fi connection, -1 without one. */
    public int getNetworkId() {
        WifiManager wm = getWifiManager();
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? -1 : info.getNetworkId();
    }

    /** WPA/WPA2-PSK for a password, an open network without one. */
    public boolean connectWifi(String ssid, String password) {
        // Example: an empty password gives security 0, the open branch; "pw" gives 16, the PSK
        // branch below Q. On Q the password goes to setWpa2Passphrase whatever the security value.
        return connect(ssid, password, TextUtils.isEmpty(password) ? 0 : (1 << 4), null, null, null, null);
    }

    public boolean hasNetworkCallback() {
        return isNetworkRequested();
    }

    /** The network the process is bound to while the camera's SoftAP is in use. */
    public Network getSoftApNetwork() {
        return getBoundNetwork();
    }

    /**
     * Read from the scan cache, so this returns null until startWifiScan has received results
     * containing the SSID.
     */
    public String getBssid(String ssid) {
        ScanResult result = findScanResultBySsid(ssid);
        return result == null ? null : result.BSSID;
    }
}
