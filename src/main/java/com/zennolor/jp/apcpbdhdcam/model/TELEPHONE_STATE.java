package com.zennolor.jp.apcpbdhdcam.model;

/**
 * Call state passed to OtherEventListener.telephoneStateChanged.
 */
public enum TELEPHONE_STATE {
    RINGING,    // 着信中
    OFFHOOK,    // 通話中
    IDLE        // 待機中
}
