/*
 * Lists four menu categories, with NONE as the first constant.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

public enum MenuCategory {
    NONE,
    SETUP,
    CALL_LOG,
    OTHER
}
