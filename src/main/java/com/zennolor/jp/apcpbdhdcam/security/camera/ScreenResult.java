package com.zennolor.jp.apcpbdhdcam.security.camera;

/**
 * Enum to simplify identification of return states from screen events.
 */
public enum ScreenResult {
    /**
     * NOT_CHANGE is returned by handlers that leave the current screen unchanged.
     */
    NOT_CHANGE, INITIAL, HOME,
    CAMERA_LIST, OUTDOOR_BABY_CAMERA, REC_LIST, SENSOR, SENSOR_ALERT, SMART_PLUG,
    SMART_CONTROL, SMART_CONTROL_MULTI_TRIGGER, SETTING, PHONE_SETTING, ANSWERING_DEVICE, PHONE,
    HNC800_INITIAL, HNC800_CAMERA_LIST, HNC800_HD_CAMERA, HDCAM18_INITIAL, DIGA_INITIAL
}
