/*
 * Plain mutable holder used two ways: as a set of settings values and, per the comment below, as
 * one row of the sensor screen's lists. No method checks or converts a value. Many getters read a
 * field under another name, such as getItemId returning deviceNo and getPstnResult returning
 * startHour, so a setter and the getter that reads it often carry different names. Each field
 * starts at a fixed default and keeps the last value set.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

public class SecuritySettings {
    /**
     * Unset int settings read as -10 and unset strings as null until their setter runs; profile is
     * the one int setting that starts at 0.
     */
    private int mode = -10;
    private String ssid=null;
    private int channel=-10;
    private String password=null;
    private int sensitivity=-10;
    private int duration=-10;
    private int interval=-10;
    private int threshold=-10;
    private String serverUrl=null;
    private int retryCount=-10;
    private int timeoutSec=-10;
    private int level=-10;
    /**
     * Neither enabled nor recording has a setter, so isSelectable returns true and isSelected
     * false for every instance.
     */
    private boolean enabled=true;
    private boolean recording=false;
    private boolean notify=false;
    private String label=null;
    private String token=null;
    private int startHour=-10;
    private int endHour=-10;
    private int profile=0;
    /**
     * active starts true, so a row counts as available until setActive(false) is called.
     */
    private boolean active=true;

    public int getMode() {
        return this.mode;
    }
    public void setMode(int mode) {
        this.mode=mode;
    }
    public void setPassword(String password) {
        this.password=password;
    }
    public void setActive(boolean active) {this.active=active;}
    public String getPassword() { return password;}
    public void setInterval(int interval) {this.interval=interval;}
    public void setServerUrl(String url) { this.serverUrl=url; }
    public void setNotify(boolean notify) { this.notify=notify; }
    public int getInterval() { return interval; }
    public void setThreshold(int threshold) { this.threshold=threshold; }
    public void setToken(String token) { this.token=token; }
    public int getThreshold() { return this.threshold; }
    public void setDuration(int duration) { this.duration=duration; }
    public int getDuration() { return duration; }
    public void setRetryCount(int retryCount) { this.retryCount=retryCount; }
    public String getServerUrl() { return serverUrl; }
    public void setLevel(int level) { this.level=level; }
    public int getRetryCount() { return retryCount; }
    public void setSensitivity(int sensitivity) { this.sensitivity=sensitivity; }
    public int getLevel() { return level; }
    public void setChannel(int channel) { this.channel=channel; }
    public int getSensitivity(){ return  sensitivity; }
    public void setStartHour(int startHour) { this.startHour=startHour; }
    public int getChannel() { return channel; }
    public void setEndHour(int endHour) { this.endHour=endHour; }
    public String getToken() { return token; }
    public void setProfile(int profileId) { this.profile=profileId; }
    public int getStartHour() { return startHour; }
    public int getEndHour() { return endHour; }
    public boolean isEnabled() { return enabled; }
    public boolean isRecording(){ return recording; }
    public boolean isActive() { return active; }
    public int getProfile(){ return profile; }

    // The same object is the row of the sensor screen's lists: what the row shows and the sensor it stands for.
    private int itemType;
    private boolean separator;
    private String title;
    private int iconResId;
    private String lastTimeText;
    private String notificationTime;
    private String reactionText;
    private int alertKind;
    private int alertMode;
    private int areaNo;
    private int changeMode;
    private int deviceKind;
    private String deviceName;
    private int deviceNo;
    private int deviceStatus;
    private int enableStatus;
    private int logKind;
    private String operationDate;
    private boolean timeReliable;

    /**
     * getViewType and getItemType both return this value.
     */
    public void setItemType(int itemType) { this.itemType = itemType; }
    public int getViewType() { return itemType; }
    public void setSeparator(boolean separator) { this.separator = separator; }
    public void setTitle(String title) { this.title = title; }
    public void setIconResId(int iconResId) { this.iconResId = iconResId; }
    public void setLastTimeText(String lastTimeText) { this.lastTimeText = lastTimeText; }
    public void setNotificationTime(String notificationTime) { this.notificationTime = notificationTime; }
    public void setReactionText(String reactionText) { this.reactionText = reactionText; }
    public void setAlertKind(int alertKind) { this.alertKind = alertKind; }
    /**
     * Reads alertKind, which setAlertKind sets.
     */
    public int getAlertSensing() { return alertKind; }
    public void setAlertMode(int alertMode) { this.alertMode = alertMode; }
    public int getAlertMode() { return alertMode; }
    public void setAreaNo(int areaNo) { this.areaNo = areaNo; }
    public int getAreaNo() { return areaNo; }
    /** The area the row's sensor is in: 31 for none, 255 for the base unit. */
    public int getCameraId() { return areaNo; }
    public void setChangeMode(int changeMode) { this.changeMode = changeMode; }
    /**
     * Returns changeMode, which setChangeMode sets.
     */
    public int getSystemMode() { return changeMode; }
    public void setDeviceKind(int deviceKind) { this.deviceKind = deviceKind; }
    public int getDeviceKind() { return deviceKind; }
    /**
     * Same value as getDeviceKind.
     */
    public int getDeviceType() { return deviceKind; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getDeviceName() { return deviceName; }
    /**
     * Same value as getDeviceName.
     */
    public String getName() { return deviceName; }
    public void setDeviceNo(int deviceNo) { this.deviceNo = deviceNo; }
    /**
     * Returns deviceNo, which setDeviceNo sets.
     */
    public int getItemId() { return deviceNo; }
    public void setDeviceStatus(int deviceStatus) { this.deviceStatus = deviceStatus; }
    public void setEnableStatus(int enableStatus) { this.enableStatus = enableStatus; }
    /**
     * Returns enableStatus from setEnableStatus; setDeviceStatus feeds getState instead.
     */
    public int getOperationState() { return enableStatus; }
    public void setLogKind(int logKind) { this.logKind = logKind; }
    /**
     * Returns logKind, which setLogKind sets.
     */
    public int getLogType() { return logKind; }
    public void setOperationDate(String operationDate) { this.operationDate = operationDate; }
    /**
     * Returns operationDate as given, with no parsing.
     */
    public String getDate() { return operationDate; }
    public void setTimeReliable(boolean timeReliable) { this.timeReliable = timeReliable; }
    /**
     * These two read the settings flags enabled and recording, not row fields.
     */
    public boolean isSelectable() { return isEnabled(); }
    public boolean isSelected() { return isRecording(); }
    public int getItemType() { return itemType; }
    /** The row sensor's state: 0 ok, 1, -1 out of range, -2 low battery, -3 defect. */
    public int getState() { return deviceStatus; }
    /** False for the filler row that shows "no item". */
    public boolean isAvailable() { return isActive(); }
    /** PSTN call-log rows: the destination's name or number (held as the token). */
    public String getPstnName() { return getToken(); }
    /** PSTN call-log rows: the call result, 0 when absent (held as the start hour). */
    public int getPstnResult() { return getStartHour(); }
}
