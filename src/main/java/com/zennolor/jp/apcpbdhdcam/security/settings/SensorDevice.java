/*
 * Builds a sensor's kind, area number, number, name and behavior from one JSON object. The object
 * is read once in the constructor, and the getters return those values unchanged.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorDevice {

    private int deviceKind;
    private int deviceAreaNo;
    private int deviceNo;
    private String deviceName;
    private int sensorBehavior;
    CameraSettings appPrefs = CameraSettings.getInstance();

    public SensorDevice(JSONObject deviceObject) throws JSONException {
        deviceKind = deviceObject.getInt("deviceKind");
        // Read with a default of 31 through getIntOrDefault; the other four keys use getInt or
        // getString, which throw JSONException when the key is missing.
        deviceAreaNo = CameraSettings.getIntOrDefault(deviceObject, "deviceAreaNo", 31);
        deviceNo = deviceObject.getInt("deviceNo");
        deviceName = deviceObject.getString("deviceName");
        sensorBehavior = deviceObject.getInt("sensorBehavior");
    }

    public int getDeviceKind() {
        return deviceKind;
    }

    public int getDeviceAreaNo() {
        return deviceAreaNo;
    }

    public int getDeviceNo() {
        return deviceNo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getSensorBehavior() {
        return sensorBehavior;
    }
}
