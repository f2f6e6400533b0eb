/*
 * Hold kinds for a call: NONE, HOLD or TRANSFER.
 */
package com.zennolor.jp.apcpbdhdcam.model.ifmiddle;

public enum HOLD_TYPE {
    NONE,
    HOLD,
    TRANSFER,
}
