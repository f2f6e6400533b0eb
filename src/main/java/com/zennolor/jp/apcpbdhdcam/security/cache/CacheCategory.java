/*
 * Lists cache categories, each with a text label, a device kind (1 for the two information
 * categories, 2 for the rest) and a numeric code that is -1 for four of them.
 */
package com.zennolor.jp.apcpbdhdcam.security.cache;

/**
 * キャッシュするキー項目のカテゴリです。
 */
public enum CacheCategory {
    BASE_INFORMATION("baseInformation", 1, -1),
    CAMERA_INFORMATION("cameraInformation", 1, -1),
    BASE_SETTINGS("baseSettings", 2, 30402),
    CAMERA_SETTINGS("cameraSettings", 2, 30401),
    SMART_PHONE_LIST("smartPhoneList", 2, 30413),
    NETWORK_IP_SETTING("networkIPSetting", 2, 30418),
    MODE_SETTINGS("modeSettings", 2, -1),
    CAMERAPOS_INFORMATION("cameraPosition", 2, -1);

    public final String label;
    public final int deviceKind;
    public final int code;

    CacheCategory(String label, int deviceKind, int code) {
        this.label = label;
        this.deviceKind = deviceKind;
        this.code = code;
    }
}
