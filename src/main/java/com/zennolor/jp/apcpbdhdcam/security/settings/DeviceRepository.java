package com.zennolor.jp.apcpbdhdcam.security.settings;

/**
 * The app-wide settings singleton under its other name: every member stands in CameraSettings, and
 * CameraSettings.getInstance() builds this one instance, so both names reach the same object.
 */
public class DeviceRepository extends CameraSettings {

    public static DeviceRepository getInstance() {
        return (DeviceRepository) CameraSettings.getInstance();
    }
}
