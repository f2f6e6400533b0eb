/*
 * Holds one shared set of JSON objects, one public field per request kind, behind the single
 * instance that getInstance returns. Callers read and assign the fields directly, and each reset
 * method swaps one field for a fresh empty JSONObject. A reset assigns a new object rather than
 * emptying the old one, so a reference taken before it still holds the former contents.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import org.json.JSONObject;

/**
 * The request bodies the telephone and answering-device screens send, kept by request until
 * its reply has been handled.
 */
public class ApiJsonStore {

    /**
     * Created once when the class loads, so getInstance never returns null and every caller shares
     * the same fields.
     */
    private static final ApiJsonStore instance = new ApiJsonStore();

    /** Each starts, and is reset to, an empty object, so isNull("data") holds until a reply is stored. */
    public JSONObject accessCache = new JSONObject();
    public JSONObject alarmJson = new JSONObject();
    public JSONObject apiJson = new JSONObject();
    /**
     * Ten fields have no reset method here: backupJson, eventJson, historyJson, historyDeleteJson,
     * mediaJson, mediaDeleteJson, notifyJson, sensorJson, videoJson and zoneJson. Each keeps
     * whatever was last assigned until a caller overwrites it.
     */
    public JSONObject backupJson = new JSONObject();
    public JSONObject channelJson = new JSONObject();
    public JSONObject deviceInfoJson = new JSONObject();
    public JSONObject errorJson = new JSONObject();
    public JSONObject eventJson = new JSONObject();
    public JSONObject fileJson = new JSONObject();
    public JSONObject historyDeleteJson = new JSONObject();
    public JSONObject historyJson = new JSONObject();
    public JSONObject mediaDeleteJson = new JSONObject();
    public JSONObject mediaJson = new JSONObject();
    public JSONObject networkJson = new JSONObject();
    public JSONObject notifyJson = new JSONObject();
    public JSONObject presetJson = new JSONObject();
    public JSONObject profileJson = new JSONObject();
    public JSONObject sensorJson = new JSONObject();
    public JSONObject settingJson = new JSONObject();
    public JSONObject statusJson = new JSONObject();
    public JSONObject storageJson = new JSONObject();
    public JSONObject telephoneJson = new JSONObject();
    public JSONObject timerJson = new JSONObject();
    public JSONObject videoJson = new JSONObject();
    public JSONObject wifiJson = new JSONObject();
    public JSONObject zoneJson = new JSONObject();

    public static ApiJsonStore getInstance() {
        return instance;
    }

    /** The reply to 909 clears the body 909 was sent with. */
    public void resetAccessJson() {
        // Replaces apiJson, not accessCache. Only resetAccessCache clears accessCache, so a caller
        // that wants both emptied must call both methods.
        apiJson = new JSONObject();
    }

    public void resetAccessCache() {
        accessCache = new JSONObject();
    }

    public void resetAlarmJson() {
        alarmJson = new JSONObject();
    }

    public void resetChannelJson() {
        channelJson = new JSONObject();
    }

    public void resetDeviceInfoJson() {
        deviceInfoJson = new JSONObject();
    }

    public void resetErrorJson() {
        errorJson = new JSONObject();
    }

    public void resetFileJson() {
        fileJson = new JSONObject();
    }

    public void resetNetworkJson() {
        networkJson = new JSONObject();
    }

    public void resetPresetJson() {
        presetJson = new JSONObject();
    }

    public void resetProfileJson() {
        profileJson = new JSONObject();
    }

    public void resetSettingJson() {
        settingJson = new JSONObject();
    }

    public void resetStatusJson() {
        statusJson = new JSONObject();
    }

    public void resetStorageJson() {
        storageJson = new JSONObject();
    }

    public void resetTelephoneJson() {
        telephoneJson = new JSONObject();
    }

    public void resetTimerJson() {
        timerJson = new JSONObject();
    }

    /**
     * Like every reset here, this cannot fail and takes effect at once for all callers, since they
     * share one instance.
     */
    public void resetWifiJson() {
        wifiJson = new JSONObject();
    }
}
