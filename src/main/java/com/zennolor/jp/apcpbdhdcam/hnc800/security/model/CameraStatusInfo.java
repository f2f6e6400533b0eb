/*
 * A notice record built on NotificationSettings that keeps title, message, level, priority,
 * timeout and the legacy values in its own fields by overriding the base accessors. The getters in
 * the lower block give the record's names. getTime returns the title, getText the message, and
 * getCode and getStatus the status code. getState, getBaseId and getCategory pass through to
 * base-class getters.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.model;

import com.zennolor.jp.apcpbdhdcam.security.settings.NotificationSettings;

public class CameraStatusInfo extends NotificationSettings {

    private boolean enabled;
    private String title;
    private String message;
    private int level;
    private int priority;
    private int timeout;
    private boolean legacyFlag;
    private int legacyNumber;
    private int legacyIndex;
    private int legacyB;
    private int legacyC;
    private int legacyD;
    private int legacyE;
    private String legacyValue;

    /**
     * A new record starts disabled.
     */
    public CameraStatusInfo() {
        setEnabled(false);
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getLegacyValue() {
        return legacyValue;
    }

    @Override
    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void setLegacyFlag(boolean legacyFlag) {
        this.legacyFlag = legacyFlag;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * The count is stored in legacyNumber, so getLegacyNumber returns what setLegacyCount was
     * given.
     */
    @Override
    public void setLegacyCount(int legacyCount) {
        this.legacyNumber = legacyCount;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public void setLegacyIndex(int legacyIndex) {
        this.legacyIndex = legacyIndex;
    }

    @Override
    public int getLegacyNumber() {
        return legacyNumber;
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * Returns the value stored by setLegacyIndex.
     */
    @Override
    public int getLegacyA() {
        return legacyIndex;
    }

    @Override
    public int getLegacyB() {
        return legacyB;
    }

    @Override
    public int getLegacyC() {
        return legacyC;
    }

    @Override
    public int getLegacyD() {
        return legacyD;
    }

    @Override
    public int getLegacyE() {
        return legacyE;
    }

    // ---- the notice record's names (state, time and base are held by NotificationSettings) ----
    private int statusCode;
    private int number;
    private int location;
    private String name;

    public void setStatusCode(int code) {
        this.statusCode = code;
    }

    /**
     * getCode and getStatus both return the value given to setStatusCode.
     */
    public int getCode() {
        return statusCode;
    }

    public int getStatus() {
        return statusCode;
    }

    public int getState() {
        return getNotifyState();
    }

    /**
     * Returns the title field, so the text given to setTitle is also the time text.
     */
    public String getTime() {
        return getTitle();
    }

    public String getText() {
        return getMessage();
    }

    public int getBaseId() {
        return getBaseNo();
    }

    /** "camera", "sensor", ...: the notice type. */
    public String getCategory() {
        return getType();
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getLocation() {
        return location;
    }

    public void setName(String name) {
        this.name = name;
    }
}
