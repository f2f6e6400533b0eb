/*
 * Names eleven screens, from HOME to LULLABY_SETTING, which ScreenChangeListener receives.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

public enum SecurityScreen {
    HOME,
    CAMERA_LIST,
    CAMERA,
    SENSOR,
    MIMAMORI,
    HDCAM,
    TOP,
    LIVE,
    MODE_CHANGE,
    REC_LIST,
    LULLABY_SETTING;
}
