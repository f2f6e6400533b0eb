package com.zennolor.jp.apcpbdhdcam.security.network;

import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;

import java.util.List;

/**
 * WebSocketコネクション管理.
 */

interface ConnectionManager2 {

    /**
     * メッセージ送信.
     * @param message
     */
    void sendRequest(WebSocketData message);

    /**
     * 切断.
     * @param target
     */
    void deregisterDevice(String target);

    /**
     * コネクション削除通知の受信設定.
     * @param editor
     */
    boolean addListener(ItemListEditor editor);

    /**
     * 送信済み要求の有無.
     * @param target
     * @param requestCommand
     */
    boolean hasPendingRequest(String target, int requestCommand);

    /**
     * フォワードキーを利用したWebSocketコネクションの確立.
     * @param forward
     * @param target
     */
    boolean connectDevice(String forward, String target);

    /**
     * 複数のWebSocketコネクションの一括確立.
     * @param targetList
     */
    boolean connectDevices(List<String> targetList);

    /**
     * Unlike most methods here, this takes no target.
     */
    void initialize();

    /**
     * コネクション有無.
     * @param target
     */
    boolean hasPendingDevice(String target);

    /**
     * 接続モード判定.
     * @param target
     * @param commandCode
     */
    boolean hasPendingCommand(String target, int commandCode);

    /**
     * 全コネクション・制御情報のリセット.
     */
    void terminate();

    /**
     * @param target
     */
    boolean clearSession(String target);

    /**
     * 全切断.
     */
    void disconnect();

    /**
     * @param target
     */
    void onSslError(String target);

    /**
     * Unlike hasPendingDevice, this takes no target and reports on the manager as a whole.
     */
    boolean isConnected();

    /**
     * This is listed apart from disconnect and terminate, so implementations may treat it differently.
     */
    void clearQueue();

    /**
     * @param target
     */
    void removeDeviceRequests(String target);

    /**
     * 次のキックID.
     */
    int nextKickId();

}
