/*
 * Extends PsInfo for transfer screens by declaring its own progress fields (completed and total
 * counts, icon, send status, target flag) plus an error code, and overriding the matching getters
 * and setters to use them. Code holding a PsInfo reference therefore reads and writes these fields
 * through the overrides, while name, number and Wi-Fi bits stay in the parent. A new instance
 * starts as a transfer target with status READY and zero counts, and setTransAllWhenNotSet fills
 * the total once. Equality still uses only name and number, while hashCode adds the fields
 * declared here.
 */
package com.zennolor.jp.apcpbdhdcam.model.ifmiddle;

import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusView.TransferStatus;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorCode;

/**
 * PS(Portable Station:子機)情報を保持するサブクラス (転送用)
 */
public class PsInfoForTransfer extends PsInfo {
    private static final String TAG = "PsInfoForTransfer";
    /**
     * These fields share names with protected fields in PsInfo and hide them; code in this class
     * sees these, and the constructors here leave the parent's copies at their defaults.
     */
    private int mTransComp = 0;
    private int mTransAll = 0;
    /**
     * Null until setErrorCode is called; null means no error recorded.
     */
    private ErrorCode mErrorCode = null;
    private int mTypeIconId = 0;
    private TransferStatus mSendStatus = TransferStatus.READY;
    private boolean mTransferTarget ;
    
    public PsInfoForTransfer(PsInfo info) {
        // Copies only number, name and Wi-Fi bits; the source's icon, status and progress values
        // are not carried over.
        this(info.getPsNumber(), info.getPsName(), info.getPsWifi());
    }
    
    /**
     * コンストラクタ
     * 
     * @param extNumber 内線番号
     * @param extName 内線名称
     * @param extWifi WiFi通話/データ転送
     */
    public PsInfoForTransfer(String extNumber, String extName, int extWifi) {
        super(extNumber, extName, extWifi);
        mTransComp = 0;
        mTransAll = 0;
        // Each new instance starts as a transfer target, unlike PsInfo where the flag defaults to
        // false.
        mTransferTarget = true;
    }

    /**
     * コンストラクタ(転送用)
     * 
     * @param extNumber
     * @param extName
     * @param extWifi
     * @param typeIconId
     * @param sendStatus
     * @param transComp
     * @param transAll
     */
    public PsInfoForTransfer(String extNumber, String extName, int extWifi, int typeIconId, TransferStatus sendStatus, int transComp,
            int transAll) {
        // Chaining through the three-argument constructor sets the target flag and zero counts;
        // the assignments below then overwrite icon, status and counts.
        this(extNumber, extName, extWifi);
        this.mTypeIconId = typeIconId;
        this.mSendStatus = sendStatus;
        this.mTransComp = transComp;
        this.mTransAll = transAll;
        mTransferTarget = true;
    }
    
    /* (非 Javadoc)
     * @see com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfo#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } // 同じレファレンスを持つか
        if (obj == null) {
            return false;
        } // objがNULLか
        // As in PsInfo, exact class matching keeps a PsInfoForTransfer from equalling a plain
        // PsInfo.
        if (getClass() != obj.getClass()) {
            return false;
        } // classによる分類
        PsInfo other = (PsInfo) obj;
        String extName = other.getPsName();
        if (!mExtName.equals(extName)) {
            return false;
        }
        String extNumber = other.getPsNumber();
        if (!mExtNumber.equals(extNumber)) {
            return false;
        }
        return true;
    }
    
    public ErrorCode getErrorCode() {
        return mErrorCode;
    }

    /* (非 Javadoc)
     * @see com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfo#getSendStatus()
     */
    @Override
    public TransferStatus getSendStatus() {
        return mSendStatus;
    }

    /* (非 Javadoc)
     * @see com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfo#getTransAll()
     */
    @Override
    public int getTransAll() {
        return mTransAll;
    }

    /* (非 Javadoc)
     * @see com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfo#getTransComp()
     */
    @Override
    public int getTransComp() {
        return mTransComp;
    }


    /* (非 Javadoc)
     * @see com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfo#getTypeIconId()
     */
    @Override
    public int getTypeIconId() {
        return this.mTypeIconId;
    }
    

    /* (非 Javadoc)
     * @see com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfo#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        // super.hashCode mixes in the parent's fields, its hidden progress copies included, before
        // the ones declared here are added.
        int result = super.hashCode();
        result = prime * result + mTypeIconId;
        result = prime * result + (mSendStatus != null ? mSendStatus.hashCode() : 0);
        result = prime * result + mTransComp;
        result = prime * result + mTransAll;
        result = prime * result + (mTransferTarget ? 1 : 0);
        result = prime * result + (mErrorCode != null ? mErrorCode.hashCode() : 0);
        return result;
    }
    
    /* (非 Javadoc)
     * @see com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfo#isAvailable()
     */
    @Override
    public boolean isAvailable() {
        return false;
    }
    
    /* (非 Javadoc)
     * @see com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfo#isSelectable()
     */
    @Override
    public boolean isSelectable() {
        return false;
    }
    
    /* (非 Javadoc)
     * @see com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfo#isTransferTarget()
     */
    @Override
    public boolean isTransferTarget() {
        // Logs the flag at debug level on every call.
        Log.d(TAG, "isTransferTarget() " + mTransferTarget);
        return mTransferTarget;
    }
    
    /**
     * エラーコードを設定
     * 
     * @param errorCode
     */
    public void setErrorCode(ErrorCode errorCode) {
        this.mErrorCode = errorCode;
    }

    /* (非 Javadoc)
     * @see com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfo#setSelectable(boolean)
     */
    @Override
    public void setSelectable(boolean flg) {
    }

    /* (非 Javadoc)
     * @see com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfo#setSendStatus(com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusView.TransferStatus)
     */
    @Override
    public void setSendStatus(TransferStatus sendStatus) {
        this.mSendStatus = sendStatus;
    }
    
    /* (非 Javadoc)
     * @see com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfo#setTransAll(int)
     */
    @Override
    public void setTransAll(int transAll) {
        this.mTransAll = transAll;
    }
    
    /**
     * 転送/送信対象ファイル数を設定
     * (デフォルト値が設定されていなかったらファイル数を設定する)
     * @param numSendData 内線番号が "-1" の時に設定する数
     * @param numAllFile それ以外の時に設定する数
     */
    public void setTransAllWhenNotSet(int numSendData, int numAllFile) {
        // Fills the total only while it is still 0, so a value given to the constructor or
        // setTransAll is kept. Example: number "-1" with (5, 12) sets 5, any other number sets 12;
        // a later call changes nothing unless the chosen value was 0.
        if (mTransAll == 0) {
            if (mExtNumber.equals("-1")) {
                mTransAll = numSendData;
            } else {
                mTransAll = numAllFile;
            }
            Log.d(TAG, "setTransAllWhenNotSet() mExtNumber=" + mExtNumber + " mTransAll=" + mTransAll);
        }
    }
    
    /* (非 Javadoc)
     * @see com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfo#setTransComp(int)
     */
    @Override
    public void setTransComp(int transComp) {
        this.mTransComp = transComp;
    }

    /* (非 Javadoc)
     * @see com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfo#setTransferTarget(boolean)
     */
    @Override
    public void setTransferTarget(boolean flg) {
        // Logs the old and new flag values before changing it.
        Log.d(TAG, "setTransferTarget() " + mTransferTarget +" -> " + flg);
        this.mTransferTarget = flg;
    }
    
    /* (非 Javadoc)
     * @see com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfo#setTypeIconId(int)
     */
    @Override
    public void setTypeIconId(int typeIconId) {
        this.mTypeIconId = typeIconId;
    }

}
