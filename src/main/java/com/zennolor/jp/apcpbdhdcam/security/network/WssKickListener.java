/*
 * Receives kick requests, integer status changes, and progress values paired with a direction
 * code.
 */
package com.zennolor.jp.apcpbdhdcam.security.network;

import com.zennolor.remotemanager.WssKickReqInfo;

/**
 * WSS 連携でのリスナー.
 */

public interface WssKickListener {
    void onKick(WssKickReqInfo reqInfo);

    void onStatus(int state);

    void onProgress(int direction, int progress);
}
