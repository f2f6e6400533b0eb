/*
 * Stores and reads wireless access point entries, each with an SSID, MAC address and base index,
 * through WirelessApInfoUtility, converting WirelessApInfo rows to and from WirelessApData
 * objects. setContext must be called first, because every method uses mContext's ContentResolver.
 * The current add path writes a row only when no row already has the same SSID, base index and
 * MAC. Other methods read or clear rows by record id, base index, SSID or MAC. The deprecated
 * methods treat the table as numbered slots with ids 1 to 10, and write into the first empty slot
 * or the slot already holding the same SSID.
 */
package com.zennolor.jp.apcpbdhdcam.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.WirelessApInfoTable.WirelessApInfo;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.WirelessApInfoUtility;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.WirelessApData;

import java.util.ArrayList;
import java.util.List;

public class WirelessAp {
    private String TAG = "WirelessAp";
    /**
     * Sets how many slot ids, 1 to 10, getWirelessApInfos() queries.
     */
    public static final int MAX_WIRELESS_AP_NUMBER = 10;
    /**
     * Stays null until setContext is called; every other method depends on it.
     */
    Context mContext = null;

    @Deprecated
    public boolean addWirelessApInfo(WirelessApData wirelessApData) {
        WirelessApInfo wirelessApInfo = new WirelessApInfo();
        WirelessApData setWirelessApData = null;
        boolean writeSuccess = false;
        boolean deleteSuccess = false;

        wirelessApInfo.ssid = wirelessApData.getSsid();
        wirelessApInfo.macAddress = wirelessApData.getMacAddress();
        wirelessApInfo.baseIndex = wirelessApData.getBaseNumber();

        int i = 0;
        List<WirelessApData> wirelessApList = getWirelessApInfos();
        for (i = 0; i < wirelessApList.size(); ++i) {
            setWirelessApData = wirelessApList.get(i);
            // A null entry ends the scan.
            if (setWirelessApData == null) {
                break;
            }

            // Once the new entry is written, the rest of the scan only removes a second slot with
            // the same SSID.
            if (writeSuccess) {
                if (setWirelessApData.getSsid() != null) {
                    if (setWirelessApData.getSsid().equals(wirelessApInfo.ssid)) {
                        WirelessApInfoUtility.clearById(
                                mContext.getContentResolver(), i + 1);
                        deleteSuccess = true;
                    }
                }
            } else {
                if (setWirelessApData.getBaseNumber() == 0) {
                    // if current setting is empty
                    writeSuccess = WirelessApInfoUtility.setWirelessApInfo(mContext.getContentResolver(), i + 1, wirelessApInfo);
                    if (writeSuccess == false) {
                        return false;
                    }
                } else {
                    // Check if the same ap info is set already.
                    if (setWirelessApData.getSsid().equals(wirelessApInfo.ssid)) {
                        writeSuccess = WirelessApInfoUtility.setWirelessApInfo(mContext.getContentResolver(), i + 1, wirelessApInfo);
                        if (writeSuccess == false) {
                            return false;
                        }
                        deleteSuccess = true;
                    }
                }
            }

            // Both the write and the duplicate removal are done, so no later slot needs checking.
            if (writeSuccess && deleteSuccess) {
                break;
            }
        }

        return writeSuccess;
    }

    /**
     * Builds the entry from the device's current SSID and MAC, obtained from ModelInterface, with
     * id 0.
     */
    public boolean addWirelessApInfoIfNothing(int baseIndex) {
        String deviceSSID = ModelInterface.getInstance().getWirelessSsid();
        String deviceMAC = ModelInterface.getInstance().getWirelessMacAddress();
        WirelessApData wirelessApData = new WirelessApData(0, deviceSSID, deviceMAC, baseIndex);
        return addWirelessApInfoIfNothingForSecurity(wirelessApData);
    }

    @Deprecated
    public boolean addWirelessApInfoIfNothing(int baseIndex, WirelessApData wirelessApData) {
        boolean is_success = false;
        boolean is_matched = false;
        Cursor cursor;

        Object[] selectionProperty = new Object[]{"ssid", "baseindex", "macaddress"};
        String selection = String.format("%s=? AND %s=? AND %s=?", selectionProperty);
        String[] selectionArgs = new String[]{wirelessApData.getSsid(), String.valueOf(baseIndex), wirelessApData.getMacAddress()};

        cursor = WirelessApInfoUtility.queryRecords(mContext.getContentResolver(), new String[]{"_id"}, selection, selectionArgs, null);
        if (cursor == null) {
            is_matched = false;
        } else {
            if (cursor.moveToFirst()) {
                is_matched = true;
            }
        }
        if (is_matched == false) {
            // if there is not matched, write the given ap info.
            is_success = addWirelessApInfo(wirelessApData);
        }

        if (cursor != null) {
            cursor.close();
        }

        return is_success;
    }

    /**
     * Returns true only when a new row was added; an identical existing row gives false.
     */
    public boolean addWirelessApInfoIfNothingForSecurity(WirelessApData wirelessApData) {
        boolean is_success = false;
        boolean is_matched = false;
        Cursor cursor;
        Object[] selectionProperty = new Object[]{"ssid", "baseindex", "macaddress"};
        // The format fills in the column names, giving "ssid=? AND baseindex=? AND macaddress=?",
        // and the values are bound separately through selectionArgs.
        String selection = String.format("%s=? AND %s=? AND %s=?", selectionProperty);
        String[] selectionArgs = new String[]{wirelessApData.getSsid(), String.valueOf(wirelessApData.getBaseNumber()), wirelessApData.getMacAddress()};

        cursor = WirelessApInfoUtility.queryRecords(mContext.getContentResolver(), new String[]{"_id"}, selection, selectionArgs, null);
        if (cursor == null) {
            is_matched = false;
        } else {
            // moveToFirst is false on an empty cursor, so is_matched stays false; the getCount
            // check runs only when a row exists.
            if (cursor.moveToFirst()) {
                if (cursor.getCount() == 0) {
                    is_matched = false;
                } else {
                    is_matched = true;
                }
            }
        }
        if (is_matched == false) {
            // if there is not matched, write the given ap info.
            WirelessApInfo wirelessApInfo = new WirelessApInfo();

            wirelessApInfo.baseIndex = wirelessApData.getBaseNumber();
            wirelessApInfo.macAddress = wirelessApData.getMacAddress();
            wirelessApInfo.ssid = wirelessApData.getSsid();

            // Adds a row through the utility's add call rather than the slot logic, so there is no
            // ten-slot search here.
            is_success = WirelessApInfoUtility.addWirelessApInfo(mContext.getContentResolver(), wirelessApInfo);
        }

        if (cursor != null) {
            cursor.close();
        }

        return is_success;
    }

    @Deprecated
    public boolean changeWirelessApInfo(int baseIndex) {
        String deviceSSID = ModelInterface.getInstance().getWirelessSsid();
        String deviceMAC = ModelInterface.getInstance().getWirelessMacAddress();
        WirelessApData wirelessApData = new WirelessApData(0, deviceSSID, deviceMAC, baseIndex);
        return changeWirelessApInfo(baseIndex, wirelessApData);
    }

    @Deprecated
    public boolean changeWirelessApInfo(int baseIndex, WirelessApData wirelessApData) {
        int is_effective;
        ContentValues contentValues;
        boolean is_success = true;

        if ((wirelessApData == null) || (wirelessApData.getSsid() == null)) {
            return false;
        } else if (wirelessApData.getSsid().isEmpty()) {
            return false;
        }

        contentValues = new ContentValues();
        contentValues.put("macaddress", wirelessApData.getMacAddress());
        contentValues.put("baseindex", baseIndex);
        is_effective = WirelessApInfoUtility.updateRecords(mContext.getContentResolver(), contentValues,
                "ssid=?",
                new String[]{wirelessApData.getSsid()});
        if (is_effective <= 0) {
            is_success = addWirelessApInfo(wirelessApData);
        }

        return is_success;
    }

    public boolean clearAllWirelessApInfo() {
        return WirelessApInfoUtility.clearAll(mContext.getContentResolver());
    }

    public boolean clearWirelessApInfo(int id) {
        return WirelessApInfoUtility.clearById(mContext.getContentResolver(), id);
    }

    public boolean clearWirelessApInfoFromBaseNum(int baseNumber) {
        // A count of 0 is reported as failure, including when no row had that base index.
        int deletedCount = WirelessApInfoUtility.clearByBaseIndex(mContext.getContentResolver(), baseNumber);
        boolean is_success = true;
        if (deletedCount == 0) {
            is_success = false;
        }

        return is_success;
    }

    public int getSavedWirelessApCount(int baseNumber) {
        return WirelessApInfoUtility.getWirelessApInfoCount(mContext.getContentResolver(), baseNumber);
    }

    /**
     * An exception from the lookup is logged and gives an empty list, as does a null result. Null
     * entries are skipped, and each result keeps its stored record id.
     */
    public List<WirelessApData> getWirelessApInfofromMacAddress(String macAddress) {
        List<WirelessApInfo> wirelessApData = null;
        WirelessApInfo wirelessApInfo;

        List<WirelessApData> returnData = new ArrayList<>();

        try {
            wirelessApData =  WirelessApInfoUtility.getWirelessApInfoByMacAddress(mContext.getContentResolver(), macAddress);
        } catch (Exception e) {
            Log.d(TAG, "getWirelessApInfofromMacAddress():Exception  " + e.getMessage());
        }

        if (wirelessApData == null) {
            return returnData;
        }

        for (int i = 0;i < wirelessApData.size(); i++) {
            wirelessApInfo = wirelessApData.get(i);
            if (wirelessApInfo != null) {
                returnData.add(new WirelessApData(wirelessApInfo.recordId, wirelessApInfo.ssid, wirelessApInfo.macAddress, wirelessApInfo.baseIndex));
            }
        }

        return returnData;
    }

    /**
     * Follows the same rules as the MAC address lookup: exceptions and null results give an empty
     * list.
     */
    public List<WirelessApData> getWirelessApInfofromSsid(String ssid) {
        List<WirelessApInfo> wirelessApData = null;
        WirelessApInfo wirelessApInfo;

        List<WirelessApData> returnData = new ArrayList<>();

        try {
            wirelessApData = WirelessApInfoUtility.getWirelessApInfoBySsid(mContext.getContentResolver(), ssid);
        } catch (Exception e) {
            Log.d(TAG, "getWirelessApInfofromSsid():Exception  " + e.getMessage());
        }

        if (wirelessApData == null) {
            return returnData;
        }

        for (int i = 0;i < wirelessApData.size(); i++) {
            wirelessApInfo = wirelessApData.get(i);
            if (wirelessApInfo != null) {
                returnData.add(new WirelessApData(wirelessApInfo.recordId, wirelessApInfo.ssid, wirelessApInfo.macAddress, wirelessApInfo.baseIndex));
            }
        }

        return returnData;
    }

    @Deprecated
    public List<WirelessApData> getWirelessApInfos() {
        List<WirelessApData> wirelessApDevices = new ArrayList<>();
        List<WirelessApInfo> wirelessApInfos = null;
        for(int id = 0; id < MAX_WIRELESS_AP_NUMBER; ++id) {
            wirelessApInfos = WirelessApInfoUtility.getWirelessApInfoById(mContext.getContentResolver(), id + 1);
            if (wirelessApInfos == null) {
                continue;
            }
            WirelessApInfo wirelessApInfo = wirelessApInfos.get(0);
            if (wirelessApInfo == null) {
                continue;
            }

            WirelessApData wirelessApData = new WirelessApData(
                    id + 1,
                    wirelessApInfo.ssid,
                    wirelessApInfo.macAddress,
                    wirelessApInfo.baseIndex);
            wirelessApDevices.add(wirelessApData);
        }

        return wirelessApDevices;
    }

    /**
     * Returns an empty list when the lookup returns null; each entry keeps its stored record id.
     */
    public List<WirelessApData> getWirelessApInfos(int baseIndex) {
        List<WirelessApInfo> wirelessApInfos = WirelessApInfoUtility.getWirelessApInfoByBaseIndex(mContext.getContentResolver(), baseIndex);
        List<WirelessApData> wirelessApDevices = new ArrayList<>();

        int count = 0;

        if (wirelessApInfos == null) {
            return wirelessApDevices;
        }

        count = wirelessApInfos.size();

        for(int index = 0; index < count; ++index) {
            WirelessApInfo wirelessApInfo = wirelessApInfos.get(index);
            WirelessApData wirelessApData = new WirelessApData(
                    wirelessApInfo.recordId,
                    wirelessApInfo.ssid,
                    wirelessApInfo.macAddress,
                    wirelessApInfo.baseIndex);
            wirelessApDevices.add(wirelessApData);
        }

        return wirelessApDevices;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    @Deprecated
    public boolean setWirelessApInfo(WirelessApData wirelessApData) {
        WirelessApInfo wirelessApInfo = new WirelessApInfo();
        wirelessApInfo.ssid = wirelessApData.getSsid();
        wirelessApInfo.macAddress = wirelessApData.getMacAddress();
        wirelessApInfo.baseIndex = wirelessApData.getBaseNumber();

        if (wirelessApData.getId() == 0) {
            return addWirelessApInfo(wirelessApData);
        }
        return WirelessApInfoUtility.setWirelessApInfo(mContext.getContentResolver(), wirelessApData.getId(), wirelessApInfo);
    }
}
