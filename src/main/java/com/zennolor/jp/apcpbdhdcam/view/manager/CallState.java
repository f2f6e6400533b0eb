/*
 * Three constants, NON, INCOMING and CLOSING, naming a call state.
 */
package com.zennolor.jp.apcpbdhdcam.view.manager;

public enum CallState {
    NON,
    INCOMING,
    CLOSING
}
