package com.zennolor.jp.apcpbdhdcam.model;

/**
 * Event kinds passed to OtherEventListener.notifyEventSend.
 */
public enum NOTIFY_EVENT {
    CALL,           // 着信
    MISSED_CALL,    // 不在着通知
    TAM,            // 新着メッセージ通知
    VM              // 新着伝言メッセージ通知
}
