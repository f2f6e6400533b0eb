package com.zennolor.jp.apcpbdhdcam.security.network;

import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;

import java.util.List;

/**
 * WebSocket でのアプリ連携における、
 * 確立済コネクションの追加と削除をできるようにする処理のインターフェース.
 */

public interface ItemListEditor {
    WebSocketData findCancelRequest(WebSocketData item, List<WebSocketData> items);

    /**
     * Result-based methods take an int code with the item, while id-based ones take a String.
     */
    void onResponse(int result, WebSocketData item);

    void onCompleted(int result, WebSocketData item);

    void onWebSocketData(WebSocketData item);

    void onResponseReceived(int kickId, WebSocketData item);

    void onNotify(WebSocketData item);

    void onNotifyRetry(WebSocketData item);

    void onDeviceEvent(String id);

    boolean handlesNotify(WebSocketData item);

    void onRequestSucceeded(String id);

    /**
     * onKeepAlive and onSslError take a device id as well.
     */
    void onKeepAlive(String deviceId);

    void onSslError(String deviceId);

    void onRequestFailed(String id);

    void onStatusChanged(int status);
}
