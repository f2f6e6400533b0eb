/*
 * Adds a message-waiting query to the Progress contract.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

public interface Message extends Progress {
    boolean isMessageWaiting();
}
