package com.zennolor.jp.apcpbdhdcam.model.db;

import android.content.ContentValues;
import android.content.Context;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.BaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable.BaseInfo;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;

import java.util.ArrayList;
import java.util.List;

/**
 * Get/Set base unit data.
 * <p/>
 * Save base unit data to DB, and convert to BaseUnitData type.
 *
 */
public class BaseInfoSetting {
    /**
     * This is null until setContext is called, and every other method dereferences it, so call
     * setContext first.
     */
    Context mContext = null;

    /** Max number to register or a connectable number on basic version. */
    public static final int MAX_BASE_NUMBER_FREE = 1;

    /** Max number to register or a connectable number on premium version. */
    public static final int MAX_BASE_NUMBER_PREMIUM = 4;
    
    /**
     *  Max number of base unit entries.
     */
    public static final int MAX_BASE_NUMBER = 36;

    /**
     * Update base unit information.
     * <p/>
     * If info is null, have no substance.
     *
     * @param number     ID to identify which base unit is updated.
     * @param name       Base unit name is displayed on the screen.
     * @param ip_address Base unit IP Address.
     * @param own_name   User name corresponding to a Base unit extension number.
     * @return update completion is true, update failed is false.
     */
    public boolean updateBaseInfo(int number, String name, String ip_address, String own_name) {
        // Null arguments are not put, so those columns keep their current values. Rows are matched
        // on the "number" column, unlike clearBaseInfo, which matches "_id".
        ContentValues cv = new ContentValues();
        if (name != null) {
            cv.put("name", name);
        }
        if (ip_address != null) {
            cv.put("ipaddress", ip_address);
        }
        if (own_name != null) {
            cv.put("ownname", own_name);
        }
        // True only when at least one row was updated. An unknown number gives false.
        return (BaseInfoUtility.updateRecords(mContext.getContentResolver(), cv, "number=?",
                new String[]{Integer.toString(number)}) > 0);
    }

    /**
     * Update the User extension number. which corresponds to the base unit.
     *
     * @param number          ID to identify which base unit is updated.
     * @param ownextensionnum User extension number corresponding to a base unit.
     * @return update completion is true, update failed is false.
     */
    public boolean updateOwnExtensionNumber(int number, int ownextensionnum) {

        ContentValues cv = new ContentValues();
        cv.put("ownextensionnumber", ownextensionnum);

        // Uses the same "number" match as updateBaseInfo, and returns false when no row has that
        // number.
        return (BaseInfoUtility.updateRecords(mContext.getContentResolver(), cv, "number=?",
                new String[]{Integer.toString(number)}) > 0);
    }

    /**
     * Set base unit information.
     *
     * @param baseinfo Base unit info to register refer to{@code SettingsContract.BaseInfoTable.BaseInfo}.
     * @param id       ID to identify which base unit is updated.
     * @return update completion is true, update failed is false.
     */
    public boolean setBaseInfo(DataContract.SettingsContract.BaseInfoTable.BaseInfo baseinfo, int id) {
        return BaseInfoUtility.setBaseInfo(mContext.getContentResolver(), id, baseinfo);
    }

    /**
     * Clear base unit information.
     *
     * @param baseid ID to identify which information is cleared.
     * @return Clear completion is true, clear failed is false.
     */
    public boolean clearBaseInfo(int baseid) {
        // Blanks the text columns and resets ownextensionnumber to 21. The row itself stays and is
        // matched by "_id".
        ContentValues cv = new ContentValues();
        cv.put("name", "");
        cv.put("type", "");
        cv.put("version", "");
        cv.put("ipaddress", "");
        cv.put("macaddress", "");
        cv.put("ownextensionnumber", 21L);
        cv.put("ownname", "");
        return (BaseInfoUtility.updateRecords(mContext.getContentResolver(), cv, "_id=?",
                new String[]{Integer.toString(baseid)}) > 0);
    }

    /**
     * Clear all base unit information.
     */
    public void clearAllBaseInfo() {
        BaseInfoUtility.clearAllBaseInfo(mContext.getContentResolver());
    }

    /**
     * Set Context.
     *
     * @param context Activity or Service.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Get base unit list information.
     *
     * @param is_registerd Selects which base units are collected.
     * @return List of base unit information.
     */
    public List<BaseUnitData> getBaseInfos(boolean is_registerd) {
        List<BaseUnitData> dataList = new ArrayList<>();

        // Only name, IP, MAC and number are carried over. Type, version and the owner fields are
        // dropped.
        DataContract.SettingsContract.BaseInfoTable.BaseInfo[] base_value_r = BaseInfoUtility.getRegisteredBaseInfoList(mContext.getContentResolver(), is_registerd);

        int base_value_size = base_value_r.length;
        for (int i = 0; i < base_value_size; ++i) {
            DataContract.SettingsContract.BaseInfoTable.BaseInfo base_value = base_value_r[i];
            dataList.add(new BaseUnitData(base_value.name, base_value.ipAddress, base_value.macAddress, base_value.type));
        }
        return dataList;
    }

    /**
     * Get base unit list information.
     * <p>
     * Entries without a MAC address get a default name.
     *
     * @return List of base unit information.
     */
    public List<BaseUnitData> getBaseInfos() {
        List<BaseUnitData> dataList = new ArrayList<>();

        DataContract.SettingsContract.BaseInfoTable.BaseInfo[] base_value_r = BaseInfoUtility.getBaseInfoList(mContext.getContentResolver());

        for (int i = 0; i < base_value_r.length; ++i) {
            DataContract.SettingsContract.BaseInfoTable.BaseInfo base_value = base_value_r[i];
            // Entries without a MAC get a generated name, e.g. number 3 becomes the R.string.base
            // text plus " 3". The new name appears only in the returned list and is not written
            // back here.
            if ((base_value.macAddress == null) || (base_value.macAddress.isEmpty())) {
                base_value.name = mContext.getString(R.string.base) + " " + Integer.toString(base_value.type);
            }

            dataList.add(new BaseUnitData(base_value.name, base_value.ipAddress, base_value.macAddress, base_value.type));
        }
        return dataList;
    }

    /**
     * Get base unit information.
     *
     * @param position ID passed to {@link #getBaseInfo(int)}.
     * @return base unit data, or null if none is found.
     */
    public BaseUnitData getBaseUnit(int position) {
        // position is passed directly as the ID to getBaseInfo.
        BaseInfo baseInfo = getBaseInfo(position);
        if (baseInfo != null) {
            return new BaseUnitData(baseInfo.name, baseInfo.ipAddress, baseInfo.macAddress, baseInfo.type);
        }
        return null;
    }

    /**
     * Get base unit information.
     *
     * @param baseId ID to identify which base unit information.
     * @return Baseinfo Base unit information includes ID, name, number, etc.
     */
    public BaseInfo getBaseInfo(int baseId) {
        return BaseInfoUtility.getBaseInfo(mContext.getContentResolver(), baseId);
    }

    /**
     * Returns the registered count if is_all is true, otherwise the remaining free count.
     */
    public int getBaseInfoCount(boolean is_all) {
        int base_count = BaseInfoUtility.getBaseInfoCount(mContext.getContentResolver());

        if (is_all) {
            return base_count;
        } else {
            // Free slots are counted against MAX_BASE_NUMBER (36), not the free or premium limits,
            // e.g. 3 registered gives 33. The result is not clamped, so more than 36 registered
            // gives a negative number.
            return (MAX_BASE_NUMBER - base_count);
        }
    }
}
