package com.zennolor.jp.apcpbdhdcam.security.settings;

import org.json.JSONObject;

/**
 * One row of the smart switch list: a switch as the hub reports it, or an area summary row
 * (deviceKind 20, no settings) that counts how many of its switches are on and off.
 */
public class ScenarioItem {

    private String name;
    private String deviceName;
    private int areaNo;
    private int deviceKind;
    private int deviceNo;
    /** 0 normal, -1 error, -2 overvoltage. */
    private int deviceStatus;
    private boolean power;
    private int brightness;
    private int onCount;
    private int offCount;
    private JSONObject settings;

    public ScenarioItem() {
    }

    /** A heading row of the list, carrying only the status its switches share. */
    public ScenarioItem(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The row title: the area name of a summary row, null for a switch. */
    public String getLabel() {
        return name;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDescription() {
        return deviceName;
    }

    public void setAreaNo(int areaNo) {
        this.areaNo = areaNo;
    }

    /** The area number (31 is the area without a name). */
    public int getKind() {
        return areaNo;
    }

    public void setDeviceKind(int deviceKind) {
        this.deviceKind = deviceKind;
    }

    public int getTriggerType() {
        return deviceKind;
    }

    public void setDeviceNo(int deviceNo) {
        this.deviceNo = deviceNo;
    }

    public int getPriority() {
        return deviceNo;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public int getRepeatCount() {
        return deviceStatus;
    }

    public void setPower(boolean power) {
        this.power = power;
    }

    public boolean isEnabled() {
        return power;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getInterval() {
        return brightness;
    }

    public int getOnCount() {
        return onCount;
    }

    public void setOnCount(int onCount) {
        this.onCount = onCount;
    }

    public int getOffCount() {
        return offCount;
    }

    public void setOffCount(int offCount) {
        this.offCount = offCount;
    }

    public JSONObject getSettings() {
        return settings;
    }

    public void setSettings(JSONObject settings) {
        this.settings = settings;
    }
}
