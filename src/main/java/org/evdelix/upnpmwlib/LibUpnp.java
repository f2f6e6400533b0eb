/*
 * Wraps a native UPnP library as a singleton that loads and starts the library once, then runs
 * M-SEARCH discovery and description downloads through native calls. The private callbacks,
 * invoked from the native side, fill mFoundLocations and mDiscoveryResultMap and wake the thread
 * blocked in sendMSearch when the search times out. Each public operation opens a connection
 * through the connection manager before any native work and calls unbindProcessNetwork and
 * endSecurity afterwards. All public methods and callbacks synchronize on the single instance.
 */
package org.evdelix.upnpmwlib;

import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class LibUpnp {
    private static final String TAG = "LibUpnp";

    /**
     * Built when the class loads, so the native library is loaded and initialized once, the first
     * time LibUpnp is used.
     */
    private static final LibUpnp sInstance = new LibUpnp();
    /**
     * Set only by the timeout callback; sendMSearch loops on it so that a spurious wakeup cannot
     * end the wait early.
     */
    private boolean mFinished = false;
    public HashMap<String, String> mDiscoveryResultMap; // device type -> location
    /**
     * Non-null only while a search is running, because wait() releases the monitor and lets a
     * second caller into sendMSearch; that second caller sees the set and is refused.
     */
    private HashSet<String> mFoundLocations; // for discovery
    
    // For UPnP
    private NetworkController mSecurityNetworkInterface = null;
    private HdcamConnectionManager mHNC800SecurityNetworkInterface = null;

    private native int UpnpInit(final String hostIP, final int destPort);

    private native int UpnpFinish();
    
    // discovery
    private native int UpnpSearchAsync(int mx, String target, String localIP);

    // read Device XMLDescription
    private native String UpnpDownloadXmlDoc(String descDocURL);

    private LibUpnp() {
        // For UPnP
    	mSecurityNetworkInterface = NetworkController.getInstance();
    	mHNC800SecurityNetworkInterface = HdcamConnectionManager.getInstance();

        System.loadLibrary("upnp-jni");
        UpnpInit(null, 0);
    }

    public static LibUpnp getInstance() {
        Log.v(TAG, "getInstance()");
        return LibUpnp.sInstance;
    }

    /**
     * Runs while sendMSearch is waiting, since wait() has released the monitor; the HashSet drops
     * a location reported by more than one response.
     */
    private synchronized void OnDiscoverySearchResult(String location) {
        Log.v(TAG, String.format("OnDiscoverySearchResult(location = %s)", location));
        mFoundLocations.add(location);
    }

    private synchronized void OnDiscoverySearchResultAddDeviceType(String location, String deviceType) {
        Log.v(TAG, String.format("OnDiscoverySearchResultDeviceType(location = %s DeviceType = %s)", location, deviceType));

        mFoundLocations.add(location);
        // A later response with the same device type replaces the earlier location, so the map
        // holds one location per type.
        mDiscoveryResultMap.put(deviceType, location);
    }

    private synchronized void OnDiscoverySearchTimeout() {
        Log.v(TAG, "OnDiscoverySearchTimeout()");
        mFinished = true;
        // sInstance is this same object, the monitor that sendMSearch waits on.
        sInstance.notifyAll();
    }

    /**
     * Download a list of UPnP device description documents. This method will
     * block until all listed description documents have been downloaded or
     * failed.
     * 
     * @param locations
     *            locations of description documents that server has.
     * @return the downloaded device description documents, null if locations is null
     */
    public synchronized String[] downloadXmlDoc(final String[] locations) {
    	if (locations == null)
        	return null;
        ArrayList<String> docList = new ArrayList<String>();

		mHNC800SecurityNetworkInterface.openUrlConnection(( URL ) null);

        // Failed downloads are logged and skipped, so the returned array can be shorter than
        // locations and its indices need not line up with it.
        for (int i = 0; i < locations.length; i++) {
            final String doc = UpnpDownloadXmlDoc(locations[i]);
            if (doc == null) {
                Log.e(TAG, String.format("UpnpDownloadXmlDoc(location = \"%s\") failed", locations[i]));
            } else {
                docList.add(doc);
            }
        }
		mHNC800SecurityNetworkInterface.unbindProcessNetwork();
		mSecurityNetworkInterface.endSecurity();
        return (String[]) docList.toArray(new String[docList.size()]);
    }

    /**
     * Send MSEARCH for a text string regarding UPnP device address.
     * 
     * @param timeout
     *            MX value passed to the search.
     * @param stSearchTarget
     *            search target of the MSEARCH.
     * @return UPnP device locations if success, null otherwise
     */
    public synchronized String[] sendMSearch(final int timeout, final String stSearchTarget) {
        if (stSearchTarget == null) {
        	Log.w(TAG, "target is null");
            return null;
        }
        if (mFoundLocations != null) {
        	Log.w(TAG, "Previous sendMSearch() is not finished");
            return null;
        }
        
        mFinished = false;
        mFoundLocations = new HashSet<String>();
        mDiscoveryResultMap = new HashMap<String, String>();

        // get ip address
        final String localIP = mSecurityNetworkInterface.getWifiIpAddress();
        if (localIP == null) {
            Log.e(TAG, "does not get Wi-Fi IP Address");
            return null;
        }
        CameraLogger.debug ( "[UPnP_IF] Wi-Fi IP Address" + localIP + " " + stSearchTarget);
        
		mHNC800SecurityNetworkInterface.openUrlConnection(( URL ) null);
        
        // The native search returns at once; 0 means it started, and results arrive later through
        // the callbacks.
        final int ret = UpnpSearchAsync(timeout, stSearchTarget, localIP);
        if (ret != 0) {
            Log.e(TAG, "[UPnP_IF] sendMSearch() returns " + ret);
            // Clearing the set lets a later sendMSearch start; otherwise every later call would be
            // refused as still running.
            mFoundLocations = null;
            
    		mHNC800SecurityNetworkInterface.unbindProcessNetwork();
    		mSecurityNetworkInterface.endSecurity();
    		return null;
        }

        Log.v(TAG, "Wait");
        // Waits until the timeout callback sets mFinished; an interrupt is swallowed and the wait
        // starts again.
        while (!mFinished) {
            try {
                sInstance.wait();
                Log.v(TAG, "wake up");
            } catch (InterruptedException e) {
           	}
        }
        Log.v(TAG, "done");
        
		mHNC800SecurityNetworkInterface.unbindProcessNetwork();
		mSecurityNetworkInterface.endSecurity();
		
        // Locations are copied out before the set is cleared, in HashSet order rather than arrival
        // order.
        final String[] result = (String[]) mFoundLocations.toArray(new String[mFoundLocations.size()]);
        mFoundLocations = null;

        return result;
    }

}
