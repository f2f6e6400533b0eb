/*
 * Holds one alert's kind together with the number, name, kind and area number of its device,
 * filled by parseFromJson from the "data" object of a response.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAlert {
    private int alertKind;
    private int deviceKind;
    private int deviceNo;
    private String deviceName;
    private int deviceAreaNo;

    public int getAlertKind() {
        return alertKind;
    }
    public void setDeviceName(String deviceName) {
        this.deviceName=deviceName;
    }
    public void setAlertKind(int alertKind) {
        this.alertKind = alertKind;
    }

    /**
     * Null input returns with the fields unchanged. Keys are read in the order alertKind,
     * deviceNo, deviceName, deviceKind, deviceAreaNo; a missing "data" or key throws
     * JSONException, and keys read before it stay set.
     */
    public void parseFromJson(JSONObject result_json) throws JSONException {
        if(result_json==null) return;
        result_json=result_json.getJSONObject("data");
        setAlertKind(result_json.getInt("alertKind"));
        setDeviceNo(result_json.getInt("deviceNo"));
        setDeviceName(result_json.getString("deviceName"));
        setDeviceKind(result_json.getInt("deviceKind"));
        setDeviceAreaNo(result_json.getInt("deviceAreaNo"));
    }

    public int getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(int deviceNo) {
        this.deviceNo = deviceNo;
    }

    public int getDeviceKind() {
        return deviceKind;
    }

    public void setDeviceKind(int deviceKind) {
        this.deviceKind = deviceKind;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceAreaNo(int deviceAreaNo) {
        this.deviceAreaNo = deviceAreaNo;
    }

    public int getDeviceAreaNo() {
        return this.deviceAreaNo;
    }


}
