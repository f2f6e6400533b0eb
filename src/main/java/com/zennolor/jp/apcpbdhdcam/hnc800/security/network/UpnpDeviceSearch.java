/*
 * Finds UPnP devices on the local network and turns their description documents into DeviceInfo
 * records, working on one background thread at a time. Each search method sends an M-SEARCH or
 * downloads XML on that thread, filters the results, stores them in this instance, and reports
 * through an optional SearchCallback. A static lock and thread slot are shared by every instance,
 * so a second search started anywhere returns false while one is running. Locations gathered by
 * searchUpnpWithCallback can be passed to downloadDevices, which fills the device list that
 * getDevicesMatching and findDevice read.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.network;

import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.evdelix.upnpmwlib.LibUpnp;

public class UpnpDeviceSearch {

    /**
     * Called once per accepted search, on the worker thread, after the busy slot has been cleared,
     * so the callback may start another search.
     */
    public interface SearchCallback {
        void onResult(UpnpDeviceSearch searcher, boolean success);
    }

    /**
     * Guards sSearchThread; it is static, so the lock is shared by all instances.
     */
    private static final Object sSyncObject = new Object();
    /**
     * The one running search for all instances; a non-null, live thread makes new searches refuse
     * to start.
     */
    private static Thread sSearchThread;

    /**
     * Target locations kept across searches; searches only add to it, and setLocations replaces
     * it.
     */
    private List<String> mLocations = new ArrayList<>();
    /**
     * Result of the last downloadDevices run; emptied when a download starts.
     */
    private List<DeviceInfo> mDevices = new ArrayList<>();

    private DeviceInfo mSelectedDevice = null;
    /**
     * Empty until searchUpnpWithCallback reads the wireless SSID at the start of its worker
     * thread.
     */
    private String mSsid = "";

    private void notifyFinished(boolean result, SearchCallback callback) {
        synchronized (sSyncObject) {
            // The slot is freed before the callback runs, so a search started from inside the
            // callback is not refused as busy.
            sSearchThread = null;
        }
        if (callback != null) {
            callback.onResult(this, result);
        }
    }

    private boolean matchesLocation(String extDeviceType, String loc) {
        CameraLogger.logTrace("[UPnP_IF] location : " + loc);
        loc = loc.replaceAll("Location: ", "");
        CameraLogger.logTrace("[UPnP_IF] location replaced : " + loc);
        String fileName;
        try {
            URL location = new URL(loc);
            fileName = location.getFile();
            fileName = fileName.replaceAll("/", "");
        } catch (MalformedURLException e) {
            CameraLogger.logWarn("[NetWorkIF] invalid format location");
            e.printStackTrace();
            // A location that cannot be parsed as a URL is treated as no match, not as an error.
            return false;
        }
        CameraLogger.logTrace("[UPnP_IF] fileName : "+fileName+" , extDeviceType : "+extDeviceType);
        if (fileName.equals(extDeviceType)) {
            return true;
        }
        return false;
    }

    /**
     * Takes friendlyName elements in order and returns a DeviceInfo from the first one that splits
     * on colons into exactly four fields; the fourth field gives true only when it is "1".
     * "a:b:c:1" yields DeviceInfo("a", "b", "c", true). Entries with other field counts are
     * skipped.
     */
    private DeviceInfo parseDevice(List<String> xmlData){
        for (String xmlData2 : xmlData) {
            xmlData2 = xmlData2.replaceAll("<friendlyName>", "");
            xmlData2 = xmlData2.replaceAll("</friendlyName>", "");
            String[] val = xmlData2.split(":", 0);
            if (val == null) {
                break;
            }
            int length = val.length;
            // With limit 0, trailing empty fields are dropped, so an entry such as ":::" splits to
            // nothing and ends the whole parse with null, even if a later entry is valid.
            if (length == 0) {
                return null;
            } else if (length == 4) {
                DeviceInfo tmpDeviceIf = new DeviceInfo(val[0], val[1], val[2], val[3].equals("1"));
                return tmpDeviceIf;
            }
        }
        return null;
    }

    private void addLocation(String location) {
        if (mLocations == null) {
            mLocations = new ArrayList<>();
        }
        // Duplicates are found with equals, so the list keeps first-seen order with no repeats.
        if (mLocations.indexOf(location) < 0) {
            mLocations.add(location);
        }
    }

    /**
     * Returns every friendlyName element with its tags. The dot does not match line breaks and the
     * star is greedy, so two elements on one line come back as a single match from the first
     * opening tag to the last closing tag.
     */
    private List<String> extractFriendlyNames(String xmlData) {
        Pattern pattern = Pattern.compile("<friendlyName>.*</friendlyName>");
        Matcher matcher = pattern.matcher(xmlData);
        ArrayList<String> list = new ArrayList<>();
        while (matcher.find()) {
            list.add(matcher.group());
        }
        return list;
    }

    public List<String> getLocations() {
        return mLocations;
    }

    /**
     * The filter is a regular expression that must match the whole id. A null filter returns the
     * internal list itself, not a copy.
     */
    public List<DeviceInfo> getDevicesMatching(String filter) {
        if (filter == null) {
            return mDevices;
        }
        List<DeviceInfo> result = new ArrayList<>();
        for (DeviceInfo info : mDevices) {
            if (info.getId().matches(filter)) {
                result.add(info);
            }
        }
        return result;
    }

    public void setSelectedDevice(DeviceInfo deviceInfo) {
        mSelectedDevice = deviceInfo;
    }

    /**
     * Copies into a new list, so later changes to the argument do not affect this instance; null
     * leaves it empty.
     */
    public void setLocations(List<String> locations) {
        mLocations = new ArrayList<>();
        if (locations == null) {
            return;
        }
        for (String location : locations) {
            mLocations.add(location);
        }
    }

    public boolean searchUpnp(final String extDeviceType, final int searchTime) {
        return searchUpnpWithCallback(extDeviceType, searchTime, null);
    }

    /**
     * Returns true as soon as the thread starts; the callback later gets true only if this run
     * matched at least one location, even when that location was already stored. When busy it
     * returns false and never calls the callback.
     */
    public boolean searchUpnpWithCallback(final String extDeviceType, final int searchTime, final SearchCallback callback) {
        synchronized (sSyncObject) {
            if (sSearchThread != null && sSearchThread.isAlive()) {
                CameraLogger.logWarn("[UPnP_IF] Now processing!");
                return false;
            }
            sSearchThread = new Thread(new Runnable() {
                public void run() {
                    String[] locations;

                    boolean foundTarget = false;
                    UpnpDeviceSearch.this.mSsid = ModelInterface.getInstance().getWirelessSsid();
                    CameraLogger.logInfo("[UPnP_IF] ssid = " + UpnpDeviceSearch.this.mSsid);

                    CameraLogger.logInfo("[UPnP_IF] MSearch Start ");
                    locations = LibUpnp.getInstance().sendMSearch(searchTime, "upnp:rootdevices");
                    CameraLogger.logInfo("[UPnP_IF] MSearch runned ");

                    CameraLogger.logTrace("[UPnP_IF] Target ExtDevice type : " + extDeviceType);
                    if (locations != null) {
                        CameraLogger.logTrace("[UPnP_IF] locations num : " + locations.length);

                        // Matches are gathered first and then added through addLocation, which
                        // drops any already stored.
                        List<String> targetLocations = new ArrayList<>();
                        for (String location : locations) {
                            CameraLogger.logTrace("[UPnP_IF] Search location : " + location);
                            if (matchesLocation(extDeviceType, location)) {
                                CameraLogger.logTrace("[UPnP_IF] location : " + location + " is Target Device.");
                                targetLocations.add(location);
                                foundTarget = true;
                            }
                        }
                        for (String location : targetLocations) {
                            UpnpDeviceSearch.this.addLocation(location);
                        }

                        if (UpnpDeviceSearch.this.getLocations() == null || UpnpDeviceSearch.this.getLocations().size() <= 0) {
                            CameraLogger.logTrace("[UPnP_IF] locations is not found.");
                        } else {
                            CameraLogger.logTrace("[UPnP_IF] getlocations.size() : " + UpnpDeviceSearch.this.getLocations().size());
                        }
                    } else {
                        CameraLogger.logTrace("[UPnP_IF] locations is not found.(libUPnP)");
                    }
                    UpnpDeviceSearch.this.notifyFinished(foundTarget, callback);
                }
            });
            sSearchThread.start();
            return true;
        }
    }

    /**
     * Searches, downloads the matching descriptions and selects the first device whose id equals
     * targetId exactly, not by pattern. It does not change the stored locations or devices. Every
     * path, including the busy case, reports to the callback.
     */
    public boolean searchTargetDevice(final String extDeviceType, final String targetId, final int searchTime, final SearchCallback callback) {
        synchronized (sSyncObject) {
            if (sSearchThread != null && sSearchThread.isAlive()) {
                CameraLogger.logWarn("[UPnP_IF] Now processing!");
                // When busy, the failure is reported on the calling thread, not on a worker.
                notifyFinished(false, callback);
                return false;
            }
            sSearchThread = new Thread(new Runnable() {
                public void run() {
                    // A null or empty id fails inside the worker, so the callback still runs on
                    // that thread.
                    if (targetId == null || targetId.isEmpty()) {
                        UpnpDeviceSearch.this.notifyFinished(false, callback);
                        return;
                    }
                    // MSearch
                    String[] locations;
                    CameraLogger.logInfo("[UPnP_Search] MSearch Start searchTime:"+searchTime);
                    locations = LibUpnp.getInstance().sendMSearch(searchTime, "upnp:rootdevices");
                    CameraLogger.logInfo("[UPnP_Search] MSearch End");

                    if (locations != null) {
                        CameraLogger.logTrace("[UPnP_Search] Target ExtDevice type:" + extDeviceType + " locations num:" + locations.length);

                        List<String> targetLocations = new ArrayList<>();
                        for (String location : locations) {
                            CameraLogger.logTrace("[UPnP_Search] Search location : " + location);
                            if (matchesLocation(extDeviceType, location)) {
                                CameraLogger.logTrace("[UPnP_Search] location : " + location + " is Target Device.");
                                targetLocations.add(location);
                            }
                        }

                        if (0 < targetLocations.size()) {
                            // Only locations that passed the type check are downloaded.
                            String[] tmplocations = targetLocations.toArray(new String[targetLocations.size()]);

                            CameraLogger.logInfo("[UPnP_Search] Download xmlData Start");
                            String[] xmlDatas = LibUpnp.getInstance().downloadXmlDoc(tmplocations);
                            CameraLogger.logInfo("[UPnP_Search] Download xmlData End");

                            if (xmlDatas != null) {
                                CameraLogger.logTrace("[UPnP_Search] xmlDatas.size() = " + xmlDatas.length);

                                for (String xmlData : xmlDatas) {
                                    CameraLogger.logTrace("[UPnP_Search] xmlData = " + xmlData);
                                    CameraLogger.logTrace("[UPnP_Search] =========================");

                                    List<String> friendlyNames = extractFriendlyNames(xmlData);
                                    DeviceInfo tmpDeviceIf = parseDevice(friendlyNames);

                                    // Descriptions that do not parse to a device are skipped; the
                                    // first equal id stops the loop.
                                    if ((tmpDeviceIf != null) && (tmpDeviceIf.getId().equals(targetId))) {
                                        CameraLogger.logTrace("[UPnP_Search] target device find! : " + tmpDeviceIf.getId());

                                        // The device is selected before the callback runs, so
                                        // getSelectedDevice already returns it inside the
                                        // callback.
                                        setSelectedDevice(tmpDeviceIf);

                                        UpnpDeviceSearch.this.notifyFinished(true, callback);
                                        return;
                                    }
                                }
                                CameraLogger.logTrace("[UPnP_Search] target device is not found.");

                                UpnpDeviceSearch.this.notifyFinished(false, callback);
                            } else {
                                CameraLogger.logTrace("[UPnP_Search] xmlData is not found");

                                UpnpDeviceSearch.this.notifyFinished(false, callback);
                            }
                        } else {
                            CameraLogger.logTrace("[UPnP_Search] target locations is not found.");

                            UpnpDeviceSearch.this.notifyFinished(false, callback);
                        }
                    } else {
                        CameraLogger.logTrace("[UPnP_Search] locations is not found.(libUPnP)");

                        UpnpDeviceSearch.this.notifyFinished(false, callback);
                    }
                }
            });
            sSearchThread.start();
            return true;
        }
    }

    /**
     * Downloads the given locations, parses one device per description and replaces the device
     * list. When the HD camera setup screen is showing, only devices whose isActive is true are
     * kept.
     */
    public boolean downloadDevices(final List<String> locationList, final SearchCallback callback) {
        synchronized (sSyncObject) {
            if (sSearchThread != null && sSearchThread.isAlive()) {
                CameraLogger.logWarn("[UPnP_IF] Now processing!");
                return false;
            }
            sSearchThread = new Thread(new Runnable() {
                public void run() {
                    String[] xmlDatas;

                    // Cleared first, so readers during the download, or after a failed or empty
                    // download, see no devices.
                    UpnpDeviceSearch.this.setDevices((List) null);
                    boolean foundDevice = false;
                    if (locationList != null && locationList.size() != 0) {
                        String[] tmplocations = locationList.toArray(new String[locationList.size()]);

                        CameraLogger.logInfo("[UPnP_IF] GET HTTP Start ");
                        xmlDatas = LibUpnp.getInstance().downloadXmlDoc(tmplocations);
                        CameraLogger.logInfo("[UPnP_IF] GET HTTP runned ");

                        if (xmlDatas != null) {
                            CameraLogger.logTrace("[UPnP_IF] GET xmlDatas.size() = " + xmlDatas.length);

                            List<DeviceInfo> devices = new ArrayList<>();
                            for (String xmlData : xmlDatas) {
                                CameraLogger.logTrace("[UPnP_IF] xmlData = " + xmlData);
                                CameraLogger.logTrace("[UPnP_IF] =========================");

                                List<String> friendlyNames = extractFriendlyNames(xmlData);
                                DeviceInfo temp = parseDevice(friendlyNames);

                                if (temp != null) {
                                    // Outside the setup screen every parsed device is kept; on it,
                                    // inactive devices are dropped.
                                    if (!HdCameraManager.getInstance().isHdcamSetupScreen() || temp.isActive()) {
                                        devices.add(temp);
                                        CameraLogger.logTrace("[UPnP_IF] ADD DEVICE INFO : " + temp.getId());
                                        foundDevice = true;
                                    } else {
                                        // the result follows the last parsed device
                                        foundDevice = false;
                                    }
                                }
                            }
                            // Reached only when the download returned data; with a null result the
                            // list stays empty.
                            UpnpDeviceSearch.this.setDevices(devices);
                            CameraLogger.logTrace("[UPnP_IF] HTTP GET FINISH ");
                        } else {
                            CameraLogger.logTrace("[UPnP_IF] xmlData is not found");
                        }
                    }
                    UpnpDeviceSearch.this.notifyFinished(foundDevice, callback);
                }
            });
            sSearchThread.start();
            return true;
        }
    }

    public DeviceInfo getSelectedDevice() {
        return mSelectedDevice;
    }

    /**
     * Returns the first device whose id fully matches the pattern. Unlike getDevicesMatching, a
     * null filter gives null instead of all devices.
     */
    public DeviceInfo findDevice(String filter) {
        if (filter != null) {
            for (DeviceInfo deviceInfo : mDevices) {
                if (deviceInfo.getId().matches(filter)) {
                    return deviceInfo;
                }
            }
        }
        return null;
    }

    /**
     * Stores a fresh copy; null gives an empty list, which the filter methods treat as no devices.
     */
    public void setDevices(List<DeviceInfo> devices) {
        mDevices = new ArrayList<>();
        if (devices == null) {
            return;
        }
        for (DeviceInfo deviceIf : devices) {
            mDevices.add(deviceIf);
        }
    }

    /**
     * Reflects a search started by any instance, because the thread slot is static.
     */
    public boolean isSearching() {
        return sSearchThread != null && sSearchThread.isAlive();
    }

    public String getSsid() {
        return mSsid;
    }
}
