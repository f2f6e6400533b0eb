/*
 * Keeps one shared set of JSON objects, one public field per reply kind, behind the single
 * instance that getInstance returns. Screens read and assign the fields directly, and each reset
 * method swaps one field for a fresh empty JSONObject. Only nine fields have a reset here; the
 * others change only when a caller assigns them.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import org.json.JSONObject;

/**
 * The replies of the telephone and answering-device requests, one per request, which the
 * screens read their data from.
 */
public class EventJsonStore {

    /**
     * Created eagerly, so getInstance never returns null and every caller works on the same
     * fields.
     */
    private static final EventJsonStore instance = new EventJsonStore();

    /** Each starts, and is reset to, an empty object, so isNull("data") holds until a reply is stored. */
    public JSONObject bannerJson = new JSONObject();
    public JSONObject contactJson = new JSONObject();
    public JSONObject draftJson = new JSONObject();
    public JSONObject exportJson = new JSONObject();
    public JSONObject inboxJson = new JSONObject();
    public JSONObject linkJson = new JSONObject();
    public JSONObject menuJson = new JSONObject();
    public JSONObject modeJson = new JSONObject();
    public JSONObject navJson = new JSONObject();
    public JSONObject packJson = new JSONObject();
    public JSONObject pairJson = new JSONObject();
    public JSONObject photoJson = new JSONObject();
    public JSONObject pingJson = new JSONObject();
    public JSONObject pointJson = new JSONObject();
    public JSONObject previewJson = new JSONObject();
    public JSONObject rateJson = new JSONObject();
    public JSONObject scanJson = new JSONObject();
    public JSONObject shareJson = new JSONObject();
    /**
     * This is a separate field from ApiJsonStore.telephoneJson, and resetting that one leaves this
     * one untouched. This class has no reset method for it.
     */
    public JSONObject telephoneJson = new JSONObject();
    public JSONObject themeJson = new JSONObject();
    public JSONObject tokenJson = new JSONObject();
    public JSONObject trackJson = new JSONObject();
    public JSONObject viewJson = new JSONObject();
    public JSONObject widgetJson = new JSONObject();

    public static EventJsonStore getInstance() {
        return instance;
    }

    public void resetMenuJson() {
        menuJson = new JSONObject();
    }

    public void resetModeJson() {
        modeJson = new JSONObject();
    }

    public void resetPhotoJson() {
        photoJson = new JSONObject();
    }

    public void resetPingJson() {
        pingJson = new JSONObject();
    }

    public void resetPreviewJson() {
        previewJson = new JSONObject();
    }

    public void resetRateJson() {
        rateJson = new JSONObject();
    }

    public void resetScanJson() {
        scanJson = new JSONObject();
    }

    public void resetThemeJson() {
        themeJson = new JSONObject();
    }

    /**
     * Drops the reference instead of clearing the object, so a screen still holding the previous
     * viewJson reads it unchanged.
     */
    public void resetViewJson() {
        viewJson = new JSONObject();
    }
}
