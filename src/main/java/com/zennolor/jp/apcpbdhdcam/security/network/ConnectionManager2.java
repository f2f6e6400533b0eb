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
    void sendMessage(WebSocketData message);

    /**
     * 切断.
     * @param target
     */
    void disconnectDevice(String target);

    /**
     * コネクション削除通知の受信設定.
     * @param editor
     */
    boolean registerEditor(ItemListEditor editor);

    /**
     * WebSocketコネクションの確立.
     * @param target
     * @param mode
     */
    boolean connectDevice(String target, int mode);

    /**
     * フォワードキーを利用したWebSocketコネクションの確立.
     * @param target
     * @param forward
     */
    boolean connectWithKey(String target, String forward);

    /**
     * 複数のWebSocketコネクションの一括確立.
     * @param targetList
     */
    boolean connectAll(List<String> targetList);

    /**
     * 全切断.
     */
    void closeAll();

    /**
     * 機器が接続されたかの有無チェック.
     * @param target
     */
    boolean isOnline(String target);

    /**
     * 接続モード判定.
     * @param target
     * @param mode
     */
    boolean checkStatus(String target, int mode);

    /**
     * 全コネクション・制御情報のリセット.
     */
    void reset();

    /**
     * Unlike isOnline and hasDevice, this takes no target and reports on the manager as a whole.
     */
    boolean isActive();

    /**
     * Unlike most methods here, this takes no target.
     */
    void startMonitoring();

    /**
     * @param target
     */
    void forget(String target);

    /**
     * 接続数.
     */
    int getCount();

    /**
     * This is listed apart from closeAll and reset, so implementations may treat it differently.
     */
    void stop();

    /**
     * @param target
     */
    void removeDevice(String target);

    /**
     * コネクション有無.
     * @param target
     */
    boolean hasDevice(String target);

}
