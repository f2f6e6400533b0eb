package com.zennolor.jp.apcpbdhdcam.model;

import android.net.Uri;

import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;

/**
 * Callbacks from the service for network, call, timer, image, expansion file and audio-route
 * changes. An implementer must provide every method, even ones it ignores. Expansion download
 * failure also covers failed verification. The telephone state uses TELEPHONE_STATE, and the on
 * flags mean active or connected.
 */
public interface OtherEventListener {
    /**
     * サービスからのIPアドレス変更リスナー<br>
     * サービスからのIPアドレス変更通知
     */
    void ownIpAddressChanged();

    /**
     * サービスからのWiFi状態変更リスナー<br>
     * サービスからのWiFi状態変更通知
     * @param enabled WiFiの状態
     */
    void wifiStateChanged(boolean enabled);

    /**
     * サービスからの通話制御Intent送信リスナー<br>
     * サービスからの通話制御Intent送信
     */
    void callPrivilegedEventSend(String p_intent);

    /**
     * サービスからのNotifyEvent送信リスナー<br>
     * サービスからのNotifyEvent送信イベント<br>
     * @param notify 送信されたEvent
     */
    void notifyEventSend(NOTIFY_EVENT notify);

    /**
     * モニター転送の終了リスナー<br>
     * モニター転送の終了イベント
     */
    void notifyMonitorTimeouted();

    /**
     * サービスからのTimer送信リスナー<br>
     * サービスからのTimer送信イベント
     * @param timerType 送信されたTimer
     */
    void timerEventSend(TIMER_TYPE timerType);

    /**
     * サービスからのSendImage送信のイベントリスナー<br>
     * サービスからの画像送信のイベント
     */
    void sendImageEventSend(Uri uri);

    /**
     * Expansion Check: ファイルのダウンロード/検証に失敗した場合
     */
    void expansionFileDownloadFailed();

    /**
     * Expansion Check: ファイルのダウンロードに成功した場合
     */
    void expansionFileDownloadCompleted();

    /**
     * 電話状態が変わった際に通知するリスナー<br>
     * 電話状態が変わった際の通知イベント<br>
     * @param state 変わった電話状態(TELEPHONE_STATE)
     */
    void telephoneStateChanged(TELEPHONE_STATE state);

    /**
     * サービスから電話への通知リスナー<br>
     * サービスからの電話への近接センサーの状態通知イベント<br>
     * @param on 近接センサーの変化
     */
    void proximitySensorChanged(boolean on);

    /**
     * サービスから電話への通知リスナー<br>
     * サービスから電話へのBluetoothのSCO有効状態変更リスナー<br>
     * @param on SCOの変更
     */
    void bluetoothScoStateChanged(boolean on);

    /**
     * サービスから電話への通知リスナー<br>
     * サービスから電話へのヘッドセットの接続状態変更リスナー<br>
     * @param on ヘッドセットの接続状態
     */
    void wiredHeadsetStateChanged(boolean on);
}
