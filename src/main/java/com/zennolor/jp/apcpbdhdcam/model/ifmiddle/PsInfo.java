/*
 * Holds one handset's extension number, name and Wi-Fi capability bits, plus display and
 * transfer-progress values (type icon, send status, completed and total counts, target flag).
 * ChangeCheckParam.changeStringToPsInfo builds instances with the three-argument constructor from
 * parallel string arrays. The Wi-Fi value is a bit set, 0x01 for talk and 0x02 for data transfer,
 * read by isWifiTalk and isWifiDataTransfer. Equality uses only name and number, and the view
 * helpers turn the stored strings into display text. PsInfoForTransfer overrides the progress
 * accessors with fields of its own.
 */
package com.zennolor.jp.apcpbdhdcam.model.ifmiddle;

import android.content.Context;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusView;

/**
 * PS(Portable Station:子機)情報を保持するクラス
 */
public class PsInfo {
    private static final String TAG = "PsInfo";
    /**
     * Extension numbers above this value are treated as smartphones by isSmartphone.
     */
    private static final int MAX_HANDSET_NUMBER = 6;
    /**
     * WiFi通話モード:通話モード
     */
    protected static final int WIFI_TALK = 0x01;

    /**
     * WiFi通話モード:データ転送モード
     */
    protected static final int WIFI_DATA_TRAMSFER = 0x02;
    /**
     * Start as "" and the constructors skip null arguments, so equals and hashCode can call
     * methods on them directly as long as the setters are not given null.
     */
    protected String mExtName = "";
    protected String mExtNumber = "";
    protected int mExtWifi;
    protected int mTypeIconId;
    protected DataTransferStatusView.TransferStatus mSendStatus;
    /**
     * Progress counters for a transfer, completed items and total items, both starting at 0.
     */
    protected int mTransComp = 0;
    protected int mTransAll = 0;
    protected boolean mTransferTarget;

    /**
     * コンストラクタ
     * 
     * @param extNumber 内線番号
     * @param extName 内線名称
     * @param extWifi WiFi通話/データ転送
     */
    public PsInfo(String extNumber, String extName, int extWifi) {
        super();
        if (extNumber != null) {
            mExtNumber = extNumber;
        }
        if (extName != null) {
            mExtName = extName;
        }
        // Any int is stored; only bits 0x01 and 0x02 are read back.
        mExtWifi = extWifi;
    }

    /**
     * コンストラクタ
     * 
     * @param extNumber 内線番号
     * @param extName 内線名称
     * @param extWifi WiFi通話モード/データ転送モード
     * @param typeIconId スマートホン/携帯種別アイコン
     * @param sendStatus お知らせ音/データ転送アイコン
     * @param transComp 転送/送信完了データ数
     * @param transAll 転送/送信対象データ総数
     */
    public PsInfo(String extNumber, String extName, int extWifi, int typeIconId,
            DataTransferStatusView.TransferStatus sendStatus, int transComp, int transAll) {
        // Delegates to the three-argument constructor so the null-to-"" handling of number and
        // name applies here too.
        this(extNumber, extName, extWifi);
        this.mTypeIconId = typeIconId;
        this.mSendStatus = sendStatus;
        this.mTransComp = transComp;
        this.mTransAll = transAll;
    }

    /*
     * (非 Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } // 同じレファレンスを持つか
        if (obj == null) {
            return false;
        } // objがNULLか
        // The getClass comparison means a PsInfo never equals a PsInfoForTransfer, even with the
        // same name and number.
        if (getClass() != obj.getClass()) {
            return false;
        } // classによる分類
        PsInfo other = (PsInfo) obj;
        String extName = other.getPsName();
        // Only name and number decide equality; Wi-Fi bits, icon and progress fields are ignored.
        if (!mExtName.equals(extName)) {
            return false;
        }
        String extNumber = other.getPsNumber();
        if (!mExtNumber.equals(extNumber)) {
            return false;
        }
        return true;
    }

    /**
     * 内線名を取得
     * 
     * @return extName 内線名
     */
    public String getPsName() {
        return mExtName;
    }

    /**
     * 内線番号を取得
     * 
     * @return extNumber 内線番号 (String type)
     */
    public String getPsNumber() {
        return mExtNumber;
    }

    /**
     * 内線番号を取得
     * 
     * @return extNumber 内線番号 (int type)
     */
    public int getPsNumberInt() {
        int number = 0;
        try {
            // A non-numeric number yields 0; for example "03" gives 3 and "-1" gives -1.
            number = Integer.parseInt(mExtNumber);
        } catch (NumberFormatException e) {
        }
        return number;
    }

    /**
     * WiFi通話/データ転送を取得
     * 
     * @return extWifi WiFi通話/データ転送
     */
    public int getPsWifi() {
        return mExtWifi;
    }

    /**
     * お知らせ音/データ転送アイコンを取得
     * 
     * @return sendStatus お知らせ音/データ転送アイコン
     */
    public DataTransferStatusView.TransferStatus getSendStatus() {
        return mSendStatus;
    }

    /**
     * 送信データ総数を取得
     * 
     * @return transAll 送信データ総数
     */
    public int getTransAll() {
        return mTransAll;
    }

    /**
     * 送信完了数を取得
     * 
     * @return transComp 送信完了数
     */
    public int getTransComp() {
        return mTransComp;
    }

    public int getTypeIconId() {
        return this.mTypeIconId;
    }

    public String getViewPsName(Context context) {
        String tempName = getPsName();
        if (tempName == null || tempName.length() == 0) {
            // An empty name is replaced by the localized default handset name formatted with
            // getViewPsNumber(), so number "03" feeds "3" into the resource.
            tempName = context.getString(R.string.default_handset_name, getViewPsNumber());
        }
        return tempName;
    }

    public String getViewPsNumber() {
        String viewNum;
        try {
            // Parsing and reprinting drops leading zeros, so "03" shows as "3"; a non-numeric
            // number is shown unchanged.
            int tempNumber = Integer.parseInt(getPsNumber());
            viewNum = String.valueOf(tempNumber);
        } catch (NumberFormatException e) {
            viewNum = getPsNumber();
        }
        return viewNum;
    }

    /*
     * (非 Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 0;
        // Combines the fields with the usual multiply-by-31 scheme starting from 0; a null send
        // status contributes 0.
        result = prime * result + mExtNumber.hashCode();
        result = prime * result + mExtName.hashCode();
        result = prime * result + mExtWifi;
        result = prime * result + mTypeIconId;
        result = prime * result + (mSendStatus != null ? mSendStatus.hashCode() : 0);
        result = prime * result + mTransComp;
        result = prime * result + mTransAll;
        result = prime * result + (mTransferTarget ? 1 : 0);
        return result;
    }
    
    /**
     * 利用可否情報の取得
     * 
     * @return
     */
    public boolean isAvailable() {
        return false;
    }
    

    /**
     * 宛先として選択可能か
     * 
     * @return 選択状態
     */
    public boolean isSelectable() {
        return false;
    }

    public boolean isSmartphone() {
        // Integer.parseInt throws NumberFormatException for a non-numeric number, so the number
        // must be numeric here. Example: "7" gives true, "6" gives false.
        return MAX_HANDSET_NUMBER < Integer.parseInt(getPsNumber());
    }

    /**
     * 転送/送信対象か
     * 
     * @return 対象とする場合はtrue対象としない場合はfalse。
     */
    public boolean isTransferTarget() {
        return mTransferTarget;
    }

    /**
     * データ転送可能状態か
     * 
     * @return データ転送可能の場合はtrue。データ転送不可能の場合はfalse。
     */
    public boolean isWifiDataTransfer() {
        // Masking tests a single bit: mExtWifi 3 makes both this and isWifiTalk true, 2 only this,
        // 1 only isWifiTalk.
        return WIFI_DATA_TRAMSFER == (mExtWifi & WIFI_DATA_TRAMSFER);
    }

    /**
     * 通話可能状態か
     * 
     * @return 通話可能の場合はtrue。通話不可能の場合はfalse。
     */
    public boolean isWifiTalk() {
        return WIFI_TALK == (mExtWifi & WIFI_TALK);
    }

    /**
     * 内線名を設定
     * 
     * @param extName 内線名
     */
    public void setPsName(String extName) {
        this.mExtName = extName;
    }

    /**
     * 内線番号を設定
     * 
     * @param extNumber 内線番号
     */
    public void setPsNumber(String extNumber) {
        this.mExtNumber = extNumber;
    }

    /**
     * WiFi通話/データ転送を設定
     * 
     * @param extWifi WiFi通話/データ転送
     */
    public void setPsWifi(int extWifi) {
        this.mExtWifi = extWifi;
    }

    /**
     * 宛先として選択可能かを設定
     * 
     * @param flg 選択状態
     */
    public void setSelectable(boolean flg) {
    }

    /**
     * お知らせ音/データ転送アイコンを設定
     * 
     * @param sendStatus お知らせ音/データ転送アイコン
     */
    public void setSendStatus(DataTransferStatusView.TransferStatus sendStatus) {
        this.mSendStatus = sendStatus;
    }

    /**
     * ファイル総数を設定
     * 
     * @param transAll 総数
     */
    public void setTransAll(int transAll) {
        this.mTransAll = transAll;
    }

    /**
     * 転送/送信完了ファイル数を設定
     * 
     * @param transComp 完了数
     */
    public void setTransComp(int transComp) {
        this.mTransComp = transComp;
    }

    /**
     * 転送/送信対象かを設定
     * 
     * @param flg 対象とする場合はtrue、対象としない場合はfalseを指定。
     */
    public void setTransferTarget(boolean flg) {
        this.mTransferTarget = flg;
    }

    public void setTypeIconId(int typeIconId) {
        this.mTypeIconId = typeIconId;
    }
}
