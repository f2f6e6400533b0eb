/*
 * Kinds of call-log entry; CallLogData.getStatus returns NON for an index past its entries.
 */
package com.zennolor.jp.apcpbdhdcam.model;

public enum CALL_LOG_STATUS {
    NON,
    OUTGOING_CALL,
    INCOMING_CALL,
    MISSED_CALL,
    MISSED_CALL_CHECKED,
    MISSED_CALL_NOT_CHECKED,
    MISSED_CALL_BLOCK
};
