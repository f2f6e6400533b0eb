/*
 * Keeps the selected area as a text setting, read and written through a ContentResolver, and
 * reports per-area flags from a fixed table of AreaData entries built in the constructor.
 * setAreaCode maps an integer code to a table entry and stores that entry's label under
 * "areacode". isOper and isRecall read the stored label back and look it up in the table again on
 * every call. Any code or label missing from the table falls back to the first entry, EX.
 */
package com.zennolor.jp.apcpbdhdcam.model.db;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.GeneralSettingUtility;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Get/Set Country/Region data.
 */
public class Area {
    /**
     * Holds the last integer passed to setAreaCode, even when it had no table entry; it starts at
     * 0 and is never loaded from the stored setting.
     */
    private int mAreaCode;
    private ContentResolver mCr;
    private String TAG = "Area";
    private List<AreaData> mDatas = new ArrayList<>();

    public Area() {
        mCr = MyApplication.getInstance().getContentResolver();
        createList();
    }

    /**
     * Order matters: the first entry, EX, is the fallback for every failed lookup. Only USA and C
     * have the Oper flag set; USA, C, LA, LB, LC, ME and AG are the entries with Recall cleared.
     */
    private void createList() {
        mDatas.add(new AreaData(AREA_CODE.EX, false, true));
        mDatas.add(new AreaData(AREA_CODE.E, false, true));
        mDatas.add(new AreaData(AREA_CODE.G, false, true));
        mDatas.add(new AreaData(AREA_CODE.SP, false, true));
        mDatas.add(new AreaData(AREA_CODE.JT, false, true));
        mDatas.add(new AreaData(AREA_CODE.FR, false, true));
        mDatas.add(new AreaData(AREA_CODE.NE, false, true));
        mDatas.add(new AreaData(AREA_CODE.BL, false, true));
        mDatas.add(new AreaData(AREA_CODE.SL, false, true));
        mDatas.add(new AreaData(AREA_CODE.AR, false, true));
        mDatas.add(new AreaData(AREA_CODE.NL, false, true));
        mDatas.add(new AreaData(AREA_CODE.GR, false, true));
        mDatas.add(new AreaData(AREA_CODE.TR, false, true));
        mDatas.add(new AreaData(AREA_CODE.AL, false, true));
        mDatas.add(new AreaData(AREA_CODE.NZ, false, true));
        mDatas.add(new AreaData(AREA_CODE.ML, false, true));
        mDatas.add(new AreaData(AREA_CODE.CX, false, true));
        mDatas.add(new AreaData(AREA_CODE.SA, false, true));
        mDatas.add(new AreaData(AREA_CODE.TU, false, true));
        mDatas.add(new AreaData(AREA_CODE.USA, true, false));
        mDatas.add(new AreaData(AREA_CODE.C, true, false));
        mDatas.add(new AreaData(AREA_CODE.LA, false, false));
        mDatas.add(new AreaData(AREA_CODE.LB, false, false));
        mDatas.add(new AreaData(AREA_CODE.LC, false, false));
        mDatas.add(new AreaData(AREA_CODE.ME, false, false));
        mDatas.add(new AreaData(AREA_CODE.AG, false, false));
        mDatas.add(new AreaData(AREA_CODE.RU, false, true));
        mDatas.add(new AreaData(AREA_CODE.UA, false, true));
        mDatas.add(new AreaData(AREA_CODE.CA, false, true));
        mDatas.add(new AreaData(AREA_CODE.FX, false, true));
        mDatas.add(new AreaData(AREA_CODE.PD, false, true));
        mDatas.add(new AreaData(AREA_CODE.HG, false, true));
        mDatas.add(new AreaData(AREA_CODE.HK, false, true));
        mDatas.add(new AreaData(AREA_CODE.TW, false, true));
        mDatas.add(new AreaData(AREA_CODE.MB, false, true));
        mDatas.add(new AreaData(AREA_CODE.BX, false, true));
    }

    /**
     * Matches the stored label against each entry's label; without a resolver, or when nothing
     * matches, it returns the EX entry.
     */
    private AreaData getAreaData() {
        if (mCr != null) {
            String areaCode = GeneralSettingUtility.getStringOrNull(mCr, "areacode");
            for (AreaData data : mDatas) {
                if (data.getCode().toString().equals(areaCode)) {
                    return data;
                }
            }
            Log.d(TAG, "getAreaData() return default value.");
        }
        return mDatas.get(0);
    }
    
    private AreaData matchAreaData(int areaCode) {
        for (AreaData data : mDatas) {
            if (data.getCode().getCode() == areaCode) {
                return data;
            }
        }
        Log.e(TAG, "unmatch areaCode = " + areaCode);
        return mDatas.get(0);
    }

    public int getAreaCode() {
        return mAreaCode;
    }

    public boolean isOper() {
        return getAreaData().isOper();
    }

    public boolean isRecall() {
        return getAreaData().isRecall();
    }

    /**
     * For example, 37 matches USA, so "USA" is stored and isOper then returns true. 11 (NW) has no
     * entry, so "EX" is stored while getAreaCode still returns 11.
     */
    public void setAreaCode(int aAreaCode) {
        Log.d(TAG, "setAreaCode = " + aAreaCode);
        this.mAreaCode = aAreaCode;
        AreaData data = matchAreaData(mAreaCode);
        GeneralSettingUtility.setString(mCr, "areacode", data.getCode().toString());

    }

    /**
     * Replaces the resolver that the constructor took from the application instance.
     */
    public void setContext(Context context) {
        mCr = context.getContentResolver();
    }
}
