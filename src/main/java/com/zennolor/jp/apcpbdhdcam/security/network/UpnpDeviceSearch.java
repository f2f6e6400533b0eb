/*
 * Finds UPnP devices on the local network through LibUpnp and turns their description XML into
 * ServerEntry records. Three entry points each start one background worker. startLocationSearch
 * gathers matching location strings into mLocations. downloadDeviceXml fetches description XML for
 * given locations and rebuilds mDevices. searchAndDownloadDevice does both in one pass and stores
 * the first entry of the wanted type as the selected device. A static thread reference guarded by
 * a static lock lets only one worker run at a time across all instances, and each worker ends in
 * finishSearch, which frees that slot and calls the SearchCallback on the worker thread.
 */
package com.zennolor.jp.apcpbdhdcam.security.network;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.ServerEntry;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.evdelix.upnpmwlib.LibUpnp;

public class UpnpDeviceSearch {

    /**
     * Static, so it is shared by every instance: a search started on one instance blocks starts on
     * all others until its thread ends or finishSearch clears it.
     */
    private static Thread sSearchThread;
    /**
     * Guards every read and write of sSearchThread, making the alive check and the thread start
     * one step.
     */
    private static final Object LOCK = new Object();
    /**
     * Grows across location searches and is deduplicated by addLocation; only setLocations
     * replaces it.
     */
    private List<String> mLocations = new ArrayList<>();
    /**
     * Replaced wholesale by setDevices, so readers never see a list that a later download is
     * filling.
     */
    private List<ServerEntry> mDevices = new ArrayList<>();
    private ServerEntry mSelectedDevice = null;
    /**
     * Each element is the whole array returned by one downloadDeviceXml call, kept until
     * clearXmlDataList runs.
     */
    private List<String[]> mXmlDataList = new ArrayList<>();

    /**
     * Every worker path calls this once through finishSearch, on the worker thread;
     * searchAndDownloadDevice also calls it with false on the caller's thread when a search is
     * already running.
     */
    public interface SearchCallback {
        void onSearchFinished(UpnpDeviceSearch client, boolean hasDevice);
    }

    // Releases the running search thread and reports the result.
    private void finishSearch(boolean hasDevice, SearchCallback callback) {
        // The slot is cleared before the callback runs, so a callback can start the next search;
        // while it runs on the worker thread, isAlive would still report true for that thread.
        synchronized (LOCK) {
            sSearchThread = null;
        }
        if (callback != null) {
            callback.onSearchFinished(this, hasDevice);
        }
    }

    /**
     * Accepts a location only when its URL path, with every slash removed, equals extDeviceType
     * exactly.
     */
    private boolean isTargetLocation(String extDeviceType, String location) {
        CameraLogger.logTrace("[UPnP_IF] location : " + location);
        // Strips the header prefix wherever it appears; a path of /dev/desc.xml then becomes the
        // file name devdesc.xml, which is compared as is.
        String locationReplace = location.replaceAll("Location: ", "");
        CameraLogger.logTrace("[UPnP_IF] location replaced : " + locationReplace);
        try {
            String fileName = new URL(locationReplace).getFile().replaceAll("/", "");
            CameraLogger.logTrace("[UPnP_IF] fileName : " + fileName + " , extDeviceType : " + extDeviceType);
            if (fileName.equals(extDeviceType)) {
                return true;
            }
            return false;
        } catch (MalformedURLException e) {
            CameraLogger.logWarn("[NetWorkIF] invalid format location");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Keeps first-seen order and skips a location already present, using String equality through
     * indexOf.
     */
    private void addLocation(String location) {
        if (this.mLocations == null) {
            this.mLocations = new ArrayList();
        }
        if (this.mLocations.indexOf(location) < 0) {
            this.mLocations.add(location);
        }
    }

    /**
     * Returns the first friendly name that splits into exactly four colon-separated fields. The
     * fourth field is true only if it is exactly 1.
     */
    private ServerEntry parseDeviceInfo(List<String> devices) {
        for (String device : devices) {
            // Split with limit 0 drops trailing empty fields. For example, a:b:c:1 gives four
            // fields and becomes an enabled entry, a:b gives two and the next name is tried, and
            // a:b:c: gives three and is skipped.
            String[] values = device.replaceAll("<friendlyName>", "").replaceAll("</friendlyName>", "").split(":", 0);
            if (values == null) {
                return null;
            }
            // A name made only of colons splits to zero fields and ends the scan with null, even
            // if later names would fit.
            if (values.length == 0) {
                return null;
            }
            if (values.length == 4) {
                return new ServerEntry(values[0], values[1], values[2], values[3].equals("1"));
            }
        }
        return null;
    }

    private List<String> extractFriendlyNames(String xmlData) {
        // The greedy .* does not cross line breaks, so two friendlyName elements on one line form
        // a single match spanning both.
        Matcher matcher = Pattern.compile("<friendlyName>.*</friendlyName>").matcher(xmlData);
        ArrayList<String> result = new ArrayList();
        while (matcher.find()) {
            result.add(matcher.group());
        }
        return result;
    }

    /**
     * serialNo is used as a regular expression that must match the whole serial number. The first
     * matching entry in mDevices wins, and a null serialNo gives null.
     */
    public ServerEntry findDevice(String serialNo) {
        if (serialNo != null) {
            for (ServerEntry device : this.mDevices) {
                if (device.getSerialNo().matches(serialNo)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes reach later searches.
     */
    public List<String> getLocations() {
        return this.mLocations;
    }

    public void setSelectedDevice(ServerEntry serverEntry) {
        this.mSelectedDevice = serverEntry;
    }

    /**
     * Copies the given entries into a fresh list, so later edits to the caller's list have no
     * effect here; null leaves the list empty.
     */
    public void setLocations(List<String> locations) {
        this.mLocations = new ArrayList();
        if (locations != null) {
            for (String location : locations) {
                this.mLocations.add(location);
            }
        }
    }

    /**
     * Returns false without calling the callback when another search is alive; otherwise returns
     * true at once and reports through the callback.
     */
    public boolean startLocationSearch(final String extDeviceType, final int searchTime, final SearchCallback callback) {
        synchronized (LOCK) {
            if (sSearchThread == null || !sSearchThread.isAlive()) {
                Thread th = new Thread(new Runnable() {
                    public void run() {
                        String searchTarget = "upnp:rootdevices";
                        // The branch runs when the argument is that same literal constant. That
                        // device type then becomes the M-SEARCH target, and the stored XML from
                        // earlier downloads is cleared.
                        if (extDeviceType == "urn:panasonic-com:device:p83_camDeviceClient:1") {
                            searchTarget = extDeviceType;
                            UpnpDeviceSearch.this.clearXmlDataList();
                        }
                        CameraLogger.logInfo("[UPnP_IF] MSearch Start ");
                        String[] locations = LibUpnp.getInstance().sendMSearch(searchTime, searchTarget);
                        CameraLogger.logInfo("[UPnP_IF] MSearch runned ");
                        CameraLogger.logTrace("[UPnP_IF] Target ExtDevice type : " + extDeviceType);
                        boolean hasDevice = false;
                        String errMessage;
                        if (locations != null) {
                            CameraLogger.logTrace("[UPnP_IF] locations num : " + locations.length);
                            ArrayList<String> targetLocations = new ArrayList();
                            boolean found;
                            // With the device-specific target, every returned location is taken
                            // without a path check, so hasDevice is true whenever the library
                            // returned at least one location.
                            if (extDeviceType == "urn:panasonic-com:device:p83_camDeviceClient:1") {
                                found = false;
                                int length = locations.length;
                                for (int i = 0; i < length; i++) {
                                    String location = locations[i];
                                    CameraLogger.logTrace("[UPnP_IF] Diga location : " + location + " is Target Device.");
                                    targetLocations.add(location);
                                    found = true;
                                }
                                hasDevice = found;
                            } else {
                                found = false;
                                for (String location2 : locations) {
                                    CameraLogger.logTrace("[UPnP_IF] Search location : " + location2);
                                    if (UpnpDeviceSearch.this.isTargetLocation(extDeviceType, location2)) {
                                        CameraLogger.logTrace("[UPnP_IF] location : " + location2 + " is Target Device.");
                                        targetLocations.add(location2);
                                        found = true;
                                    }
                                }
                                hasDevice = found;
                            }
                            // New matches are merged into the accumulated list, so locations from
                            // earlier searches stay even if this search found none.
                            Iterator it = targetLocations.iterator();
                            while (it.hasNext()) {
                                UpnpDeviceSearch.this.addLocation((String) it.next());
                            }
                            // The logged count covers all accumulated locations, while hasDevice
                            // reflects only this search's matches.
                            if (UpnpDeviceSearch.this.getLocations() == null || UpnpDeviceSearch.this.getLocations().size() <= 0) {
                                errMessage = "[UPnP_IF] locations is not found.";
                            } else {
                                errMessage = "[UPnP_IF] getlocations.size() : " + UpnpDeviceSearch.this.getLocations().size();
                            }
                        } else {
                            errMessage = "[UPnP_IF] locations is not found.(libUPnP)";
                        }
                        CameraLogger.logTrace(errMessage);
                        UpnpDeviceSearch.this.finishSearch(hasDevice, callback);
                    }
                });
                sSearchThread = th;
                th.start();
                return true;
            } else {
                CameraLogger.logWarn("[UPnP_IF] Now processing!");
                return false;
            }
        }
    }

    /**
     * targetType is matched against each parsed entry's getType. The search always targets root
     * devices and keeps only locations that pass isTargetLocation.
     */
    public boolean searchAndDownloadDevice(final String extDeviceType, final String targetType, final int searchTime, final SearchCallback callback) {
        synchronized (LOCK) {
            if (sSearchThread == null || !sSearchThread.isAlive()) {
                Thread th = new Thread(new Runnable() {
                    public void run() {
                        String targetSerialNo = targetType;
                        // A null or empty targetType skips the network and reports false at once
                        // from the worker.
                        if (targetSerialNo != null && !targetSerialNo.isEmpty()) {
                            CameraLogger.logInfo("[UPnP_Search] MSearch Start searchTime:" + searchTime);
                            String[] locations = LibUpnp.getInstance().sendMSearch(searchTime, "upnp:rootdevices");
                            CameraLogger.logInfo("[UPnP_Search] MSearch End");
                            String errMessage;
                            if (locations != null) {
                                CameraLogger.logTrace("[UPnP_Search] Target ExtDevice type:" + extDeviceType + " locations num:" + locations.length);
                                ArrayList<String> targetLocations = new ArrayList();
                                for (String location : locations) {
                                    CameraLogger.logTrace("[UPnP_Search] Search location : " + location);
                                    if (UpnpDeviceSearch.this.isTargetLocation(extDeviceType, location)) {
                                        CameraLogger.logTrace("[UPnP_Search] location : " + location + " is Target Device.");
                                        targetLocations.add(location);
                                    }
                                }
                                // The download runs only for matching locations; with none, the
                                // callback gets false.
                                if (targetLocations.size() > 0) {
                                    String[] locationss = (String[]) targetLocations.toArray(new String[targetLocations.size()]);
                                    CameraLogger.logInfo("[UPnP_Search] Download xmlData Start");
                                    String[] xmlDatas = LibUpnp.getInstance().downloadXmlDoc(locationss);
                                    CameraLogger.logInfo("[UPnP_Search] Download xmlData End");
                                    if (xmlDatas != null) {
                                        CameraLogger.logTrace("[UPnP_Search] xmlDatas.size() = " + xmlDatas.length);
                                        for (String xmlData : xmlDatas) {
                                            CameraLogger.logTrace("[UPnP_Search] xmlData = " + xmlData);
                                            CameraLogger.logTrace("[UPnP_Search] =========================");
                                            ServerEntry deviceInfo = UpnpDeviceSearch.this.parseDeviceInfo(UpnpDeviceSearch.this.extractFriendlyNames(xmlData));
                                            // The first parsed entry whose type equals targetType
                                            // is stored as the selected device, and the loop ends
                                            // there. Entries that fail to parse are passed over.
                                            if (deviceInfo != null && deviceInfo.getType().equals(targetType)) {
                                                CameraLogger.logTrace("[UPnP_Search] target device find! : " + deviceInfo.getSerialNo());
                                                UpnpDeviceSearch.this.setSelectedDevice(deviceInfo);
                                                UpnpDeviceSearch.this.finishSearch(true, callback);
                                                return;
                                            }
                                        }
                                        CameraLogger.logTrace("[UPnP_Search] target device is not found.");
                                        UpnpDeviceSearch.this.finishSearch(false, callback);
                                        return;
                                    }
                                    CameraLogger.logTrace("[UPnP_Search] xmlData is not found");
                                    UpnpDeviceSearch.this.finishSearch(false, callback);
                                    return;
                                }
                                CameraLogger.logTrace("[UPnP_Search] target locations is not found.");
                                UpnpDeviceSearch.this.finishSearch(false, callback);
                                return;
                            }
                            errMessage = "[UPnP_Search] locations is not found.(libUPnP)";
                            CameraLogger.logTrace(errMessage);
                            UpnpDeviceSearch.this.finishSearch(false, callback);
                            return;
                        }
                        UpnpDeviceSearch.this.finishSearch(false, callback);
                    }
                });
                sSearchThread = th;
                th.start();
                return true;
            }
            // When a search is already running, the callback gets false here on the calling thread
            // while LOCK is held. Java's reentrant monitors let finishSearch take LOCK again
            // without blocking.
            CameraLogger.logWarn("[UPnP_IF] Now processing!");
            finishSearch(false, callback);
            return false;
        }
    }

    /**
     * Rebuilds mDevices from the description XML at the given locations, usually the list gathered
     * by a location search.
     */
    public boolean downloadDeviceXml(final List<String> locations, final SearchCallback callback) {
        synchronized (LOCK) {
            if (sSearchThread == null || !sSearchThread.isAlive()) {
                Thread th = new Thread(new Runnable() {
                    public void run() {
                        boolean hasDevice = false;
                        // Empties the device list first, so findDevice returns null until this
                        // download publishes its results.
                        UpnpDeviceSearch.this.setDevices(null);
                        // Null or empty locations skip the download, and the callback gets false.
                        if (locations != null && locations.size() != 0) {
                            String[] locationss = (String[]) locations.toArray(new String[locations.size()]);
                            CameraLogger.logInfo("[UPnP_IF] GET HTTP Start ");
                            String[] xmlDatas = LibUpnp.getInstance().downloadXmlDoc(locationss);
                            CameraLogger.logInfo("[UPnP_IF] GET HTTP runned ");
                            if (xmlDatas != null) {
                                CameraLogger.logTrace("[UPnP_IF] GET xmlDatas.size() = " + xmlDatas.length);
                                // The whole response array is appended to the history, even if no
                                // entry in it parses.
                                UpnpDeviceSearch.this.mXmlDataList.add(xmlDatas);
                                List<ServerEntry> devices = new ArrayList();
                                for (String xmlData : xmlDatas) {
                                    CameraLogger.logTrace("[UPnP_IF] xmlData = " + xmlData);
                                    CameraLogger.logTrace("[UPnP_IF] =========================");
                                    ServerEntry deviceInfo = UpnpDeviceSearch.this.parseDeviceInfo(UpnpDeviceSearch.this.extractFriendlyNames(xmlData));
                                    if (deviceInfo != null) {
                                        // On the setup screen only enabled entries are kept;
                                        // elsewhere every parsed entry is kept.
                                        if (!CameraSettings.getInstance().isHdcamSetupScreen() || deviceInfo.isEnabled()) {
                                            devices.add(deviceInfo);
                                            CameraLogger.logTrace("[UPnP_IF] ADD DEVICE INFO : " + deviceInfo.getSerialNo());
                                            hasDevice = true;
                                        } else {
                                            hasDevice = false;
                                        }
                                    }
                                }
                                // Published through setDevices, which copies the list into a fresh
                                // one.
                                UpnpDeviceSearch.this.setDevices(devices);
                                CameraLogger.logTrace("[UPnP_IF] HTTP GET FINISH ");
                            } else {
                                CameraLogger.logTrace("[UPnP_IF] xmlData is not found");
                            }
                        }
                        UpnpDeviceSearch.this.finishSearch(hasDevice, callback);
                    }
                });
                sSearchThread = th;
                th.start();
                return true;
            }
            CameraLogger.logWarn("[UPnP_IF] Now processing!");
            return false;
        }
    }

    /**
     * Returns the live history list, which clearXmlDataList empties.
     */
    public List<String[]> getXmlDataList() {
        return this.mXmlDataList;
    }

    /**
     * Copies into a new list; null gives an empty list, which findDevice then searches without a
     * hit.
     */
    public void setDevices(List<ServerEntry> devices) {
        this.mDevices = new ArrayList();
        if (devices != null) {
            for (ServerEntry e : devices) {
                this.mDevices.add(e);
            }
        }
    }

    /**
     * Same as startLocationSearch, with the same busy result of false.
     */
    public boolean searchLocations(String deviceType, int timeout, SearchCallback onFinishCallback) {
        return startLocationSearch(deviceType, timeout, onFinishCallback);
    }

    public void clearXmlDataList() {
        this.mXmlDataList.clear();
    }

    /**
     * Set only by searchAndDownloadDevice or setSelectedDevice; it stays null until one of them
     * runs.
     */
    public ServerEntry getSelectedDevice() {
        return this.mSelectedDevice;
    }
}
