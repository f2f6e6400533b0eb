/*
 * Holds one device's number, area number and name, read from a JSON object.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo2  {

    private int deviceKind;
    private int deviceAreaNo;
    private int deviceNo;
    private String deviceName;


    public DeviceInfo2(){}

    /**
     * deviceKind, deviceNo and deviceName are required and throw JSONException when absent;
     * deviceAreaNo is read through a helper with 31 as its default.
     */
    public DeviceInfo2(JSONObject jsonObj) throws JSONException {
        this.deviceKind = jsonObj.getInt("deviceKind");
        this.deviceAreaNo = DeviceRepository.getIntOrDefault(jsonObj, "deviceAreaNo", 31);
        this.deviceNo = jsonObj.getInt("deviceNo");
        this.deviceName = jsonObj.getString("deviceName");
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
}
