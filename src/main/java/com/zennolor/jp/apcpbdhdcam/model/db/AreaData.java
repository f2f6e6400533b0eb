/*
 * Immutable row of Area's lookup table, pairing one AREA_CODE constant with its Oper and Recall
 * flags.
 */
package com.zennolor.jp.apcpbdhdcam.model.db;

public class AreaData {
    private AREA_CODE mCode;
    private boolean mOper;
    private boolean mRecall;

    public AreaData(AREA_CODE mCode, boolean mOper, boolean mRecall) {
        this.mCode = mCode;
        this.mOper = mOper;
        this.mRecall = mRecall;
    }

    public AREA_CODE getCode() {
        return mCode;
    }

    public boolean isOper() {
        return mOper;
    }

    public boolean isRecall() {
        return mRecall;
    }
}
