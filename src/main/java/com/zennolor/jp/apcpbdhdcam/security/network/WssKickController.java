/*
 * Declares a controller that registers WSS targets singly, in bulk or with a key, starts kicks,
 * and reports readiness and connection state.
 */
package com.zennolor.jp.apcpbdhdcam.security.network;

import com.zennolor.remotemanager.WssKickReqInfo;

/**
 * WebSocket による WSS 連携コントローラのインターフェース.
 */

public interface WssKickController {
    int kick(WssKickReqInfo reqInfo);

    void setListener(WssKickListener listener);

    boolean addTargets(String[] targets);

    boolean addTarget(String target);

    boolean addTargetWithKey(String target, String key);

    boolean isReady();

    boolean isConnected();
}
