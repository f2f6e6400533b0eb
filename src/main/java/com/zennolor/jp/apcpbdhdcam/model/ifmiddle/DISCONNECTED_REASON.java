/*
 * Disconnect reasons that changeDisconnectedReason produces from cancel reasons.
 */
package com.zennolor.jp.apcpbdhdcam.model.ifmiddle;

public enum DISCONNECTED_REASON {
    NON,
    BUSY,
    RISTRICTED,
    HOLD,
    CALL_BLOCK,
    STOP_HOLD_ALERM,
}
