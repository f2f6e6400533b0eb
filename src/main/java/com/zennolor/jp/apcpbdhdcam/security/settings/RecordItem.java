/*
 * Represents one recording as a JSON object. The object carries the record fields plus the device
 * id and camera number, and keeps view state outside the JSON: thumbnail, selection set, display
 * index and active flag. Three factories build it: from a cloud record, from a movie-info response
 * with signing credentials, or from plain JSON. The first two copy kind, duration, mute flag, file
 * URL and date into the JSON and attach the cloud record, which then reports thumbnail loads back
 * to this object. Getters read JSON keys with defaults, and helpers classify the record kind and
 * format its date and duration for display.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos.RecordingAdapter;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordItem extends JSONObject implements
        com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem.ThumbnailListener {

    /**
     * Set only through setThumbnail and never written into the JSON, so it is not part of toString
     * output.
     */
    private Bitmap thumbnail = null;
    private boolean active = false;
    private int displayIndex = 0;
    /**
     * Becomes true in setCloudFile and is never reset in this class.
     */
    private boolean cloudAttached = false;
    private com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem cloudFile;
    private ArrayList<RecordingAdapter.RecordingItem> videoItems = new ArrayList<>();
    /**
     * Package-private, so code in this package may replace it with null; addSelectedKind and
     * getSelectedCount guard against that.
     */
    Set<Integer> selectedKinds = new HashSet<>();

    /**
     * Parses the full JSON text first and then writes baseVianaID and cameraNo, so these two
     * always override same-named keys from the response. Throws JSONException when the text is not
     * a JSON object.
     */
    public RecordItem(String inCameraId, int inPosition, String inJsonResponse) throws JSONException {
        super(inJsonResponse);
        put("baseVianaID", inCameraId);
        put("cameraNo", inPosition);
    }

    public RecordItem(String inCameraId, int inPosition, JSONObject inJsonObject) throws JSONException {
        // Goes through toString and re-parsing, so the new item holds its own parsed data and
        // later changes to inJsonObject do not reach it.
        this(inCameraId, inPosition, inJsonObject.toString());
    }

    /**
     * Starts from the cloud record's raw JSON, then overwrites recordKind, recordTime, isMute,
     * filePath and recordDate with the values the cloud model reports, so those getters follow the
     * model even if the raw JSON differs.
     */
    public static RecordItem fromCloudFile(String inBaseVianaId, int inCameraNo, com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem inFile) throws JSONException {
        RecordItem item = new RecordItem(inBaseVianaId, inCameraNo, inFile.getRawJson());

        String recordFileUrl = inFile.getRecordFileUrl();
        String recordDate = inFile.getDate();
        int recordKind = inFile.getRecordKind();
        int recordTime = inFile.getRecordTime();
        // Stored as 1 or 0 because getMute and isMuted compare against the integer 1.
        int isMute = inFile.isMute() ? 1 : 0;


        item.put("recordKind", recordKind);
        item.put("recordTime", recordTime);
        item.put("isMute", isMute);
        item.put("filePath", recordFileUrl);
        item.put("recordDate", recordDate);


        // Attaching also registers this item as the cloud record's thumbnail listener.
        item.setCloudFile(inFile);

        return item;
    }

    /**
     * The cloud record is created, registered with CloudManager and attached only when record_info
     * is present. Without record_info the item keeps just the response JSON plus device id and
     * camera number, and isCloudAttached stays false.
     */
    public static RecordItem fromMovieInfo(String inBaseVianaId, int inCameraNo, String inClientId, JSONObject inMovieInfo, JSONObject inCredentials, String inAccountId) throws JSONException {
        com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem cloudFile = null;

        com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem.Credentials creds = null;
        // Credentials are built only when given, and absent fields become empty strings through
        // optString. When inCredentials is null, the cloud record receives null credentials.
        if (inCredentials != null) {
            String policy = inCredentials.optString("policy");
            String keyPairId = inCredentials.optString("key_pair_id");
            String signature = inCredentials.optString("signature");
            creds = new com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem.Credentials(policy, keyPairId, signature);
        }

        RecordItem item = new RecordItem(inBaseVianaId, inCameraNo, inMovieInfo);

        // Both URLs default to empty strings when missing; an empty movie_url ends up as filePath.
        String recordFileUrl = inMovieInfo.optString("movie_url", "");
        String thumbUrl = inMovieInfo.optString("thumbnail_url", "");

        JSONObject recordInfo = inMovieInfo.optJSONObject("record_info");
        if (recordInfo != null) {
            String recordDate = recordInfo.optString("record_date", "");
            int recordKind = recordInfo.optInt("record_kind");
            int recordTime = recordInfo.optInt("record_time");
            // Missing numeric fields read as 0 through optInt. A missing isMute is therefore
            // stored as 0 (not muted), unlike getMute's default of 1 for an absent key.
            int isMute = recordInfo.optInt("isMute");

            cloudFile = new com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem(inBaseVianaId, inCameraNo, inClientId, recordFileUrl, thumbUrl, recordInfo);
            cloudFile.setCredentials(creds);

            // The record is registered under account and client id before its fields are copied
            // into this item.
            CloudManager.getInstance().setRecordFile(inAccountId, inClientId, cloudFile);

            item.put("recordKind", recordKind);
            item.put("recordTime", recordTime);
            item.put("isMute", isMute);
            item.put("filePath", recordFileUrl);
            item.put("recordDate", recordDate);

            item.setCloudFile(cloudFile);
        }

        return item;
    }

    public static RecordItem fromJson(String inBaseVianaId, int inCameraNo, JSONObject inInfo) throws JSONException {
        return new RecordItem(inBaseVianaId, inCameraNo, inInfo);
    }

    /**
     * Returns 0 when detectionTimeList is absent or when the kind key inside it is missing. Throws
     * JSONException if the key exists but does not hold a JSON object. The other three kind
     * getters follow the same rule.
     */
    public int getDetectionKind1() throws JSONException {
        if (!this.has("detectionTimeList"))
            return 0;
        JSONObject detectionTimeList = this.getJSONObject("detectionTimeList");
        return detectionTimeList.optInt("detectionKind1");
    }

    public int getDetectionKind2() throws JSONException {
        if (!this.has("detectionTimeList"))
            return 0;
        JSONObject detectionTimeList = this.getJSONObject("detectionTimeList");
        return detectionTimeList.optInt("detectionKind2");
    }

    public int getDetectionKind3() throws JSONException {
        if (!this.has("detectionTimeList"))
            return 0;
        JSONObject detectionTimeList = this.getJSONObject("detectionTimeList");
        return detectionTimeList.optInt("detectionKind3");
    }

    public int getDetectionKind4() throws JSONException {
        if (!this.has("detectionTimeList"))
            return 0;
        JSONObject detectionTimeList = this.getJSONObject("detectionTimeList");
        return detectionTimeList.optInt("detectionKind4");
    }

    public int getPlaybackMode() {
        return optInt("playbackMode", 0);
    }

    /**
     * Returns the field itself, so callers that modify it change this item's selection.
     */
    public Set<Integer> getSelectedKinds() {
        return selectedKinds;
    }

    public int getSelectedCount() {
        if (selectedKinds != null) {
            return selectedKinds.size();
        } else {
            return 0;
        }
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public boolean isCloudAttached() {
        return cloudAttached;
    }

    public com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem getCloudFile() {
        return cloudFile;
    }

    public int getDisplayIndex() {
        return displayIndex;
    }

    public String getBaseVianaId() {
        return optString("baseVianaID", "");
    }

    public void setRecordSizeList(int inRecordSize) throws JSONException {
        put("recordSizeList", inRecordSize);
    }

    public void setThumbnail(Bitmap inThumbnail) {
        CameraLogger.logTrace("setThumbnailBitmap");
        thumbnail = inThumbnail;
    }

    /**
     * Null is ignored, so once a cloud record is attached the item stays attached. A new record
     * replaces the previous reference and is given this item as its listener.
     */
    public void setCloudFile(com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem inFile) {
        if (inFile != null) {
            cloudFile = inFile;
            cloudFile.setListener(this);
            cloudAttached = true;
        }
    }

    /**
     * Called by the cloud record; shows the given response text as a status message and does not
     * touch the thumbnail field.
     */
    @Override public void onThumbnailLoaded(String cloudJsonResponse) {
        ViewManager.getInstance().showStatusMessage(cloudJsonResponse);
    }

    public void setActive(boolean inActive) {
        active = inActive;
    }

    public int getCameraNo() {
        return optInt("cameraNo", 0);
    }

    public void setRecordingDataPosition(int inPosition) throws JSONException {

        put("recordingDataPosition", inPosition);
    }

    public String getRecordDate() {
        return optString("recordDate", "");
    }

    public void setPlaybackMode(int inMode) throws JSONException {
        put("playbackMode", inMode);
    }


    /**
     * Returns null for an empty or missing recordDate. The date is parsed and formatted again with
     * the same pattern, which normalizes it. If parsing fails, an empty string is handed to
     * CameraSettings.formatDateTimeString instead.
     */
    public String getDisplayDate() {
        if (TextUtils.isEmpty(getRecordDate())) {
            return null;
        }

        String formattedDateTimeString = "";
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date date = parser.parse(getRecordDate());
            parser.applyPattern("yyyy-MM-dd HH:mm:ss");
            formattedDateTimeString = parser.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return CameraSettings.formatDateTimeString(formattedDateTimeString, true);

    }

    /**
     * Recreates the set if it was nulled; adding a kind already present has no effect because the
     * set ignores duplicates.
     */
    public void addSelectedKind(int kind) {
        if (selectedKinds == null) {
            selectedKinds = new HashSet<>();
        }
        selectedKinds.add(kind);
    }

    /**
     * Returns null for an empty date. If parsing fails, the returned calendar still holds the
     * current time from Calendar.getInstance().
     */
    public Calendar getRecordCalendar() {
        if (TextUtils.isEmpty(getRecordDate())) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date date = parser.parse(getRecordDate());
            cal.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal;
    }

    public void setDisplayIndex(int inIndex) {
        displayIndex = inIndex;
    }

    public int getRecordKind() {
        return optInt("recordKind", 0);
    }

    public int getWithPersonDetection() {
        return optInt("withPersonDetection", 0);
    }

    public int getWithSensorDetection() {
        return optInt("withSensorDetection", 0);
    }

    /**
     * Kinds 1 and 3 map to the manual label. Kinds 2 and 7 check person detection before motion,
     * so a kind 2 record with withPersonDetection 1 gets the person label even though
     * isMotionRecord is also true for it. Returns 0 when no label applies, for example kind 7 with
     * neither detection flag set, or any other kind.
     */
    public int getRecordKindLabelRes() {
        int res;
        switch (getRecordKind()) {
            case 1: // Manual
            case 3: // Repeat
                res = R.string.hdcameras_record_kind_manual;
                break;
            case 2: // Detection
            case 7: // Watch/Repeat
                if (isPersonRecord()) {
                    res = R.string.hdcameras_person_filter_type;
                } else if (isMotionRecord()) {
                    res = R.string.hdcameras_record_kind_motion;
                } else {
                    res = 0;
                }
                break;
            default:
                res = 0;
        }
        return res;
    }

    /**
     * Kind 2 is always a motion record; kind 7 counts only when withSensorDetection is 1.
     */
    public boolean isMotionRecord() {
        boolean res = false;
        int recordKind = getRecordKind();
        if (recordKind == 2) {
            res = true;
        } else if (getRecordKind() == 7) {
            if (getWithSensorDetection() == 1) {
                res = true;
            }
        }
        return res;
    }

    /**
     * Only kinds 2 and 7 qualify, and only with withPersonDetection equal to 1.
     */
    public boolean isPersonRecord() {
        boolean res = false;
        if (getRecordKind() == 7 || getRecordKind() == 2) {
            if (getWithPersonDetection() == 1) {
                res = true;
            }
        }
        return res;
    }

    public int getRecordTime() { // second to play
        return optInt("recordTime", 0);
    }

    /**
     * Returns null for a negative duration. Hours appear only when at least one full hour is
     * present: 3725 seconds gives 1 hour, 2 minutes, 5 seconds and formats as 01:02:05, while 125
     * seconds gives 02:05. Each part is padded to at least two digits, so 100 hours shows as 100.
     */
    public String getRecordTimeText() {
        int inDuration = getRecordTime();
        if (inDuration < 0) return null;
        int hours = inDuration / 3600;
        int minutes = (inDuration % 3600) / 60;
        int seconds = inDuration % 60;
        String timeTxt = "";

        if (hours > 0) {
            timeTxt = String.format("%1$02d", hours);
            timeTxt += ":";
            timeTxt += String.format("%1$02d", minutes);
            timeTxt += ":";
            timeTxt += String.format("%1$02d", seconds);
        } else {
            timeTxt = String.format("%1$02d", minutes);
            timeTxt += ":";
            timeTxt += String.format("%1$02d", seconds);
        }

        return timeTxt;
    }

    public String getFilePath() {
        return optString("filePath", "");
    }

    public int getFileProtected() { // 0 : unprotected
        return optInt("fileProtected", 0);
    }

    public boolean isProtected() {
        return getFileProtected() != 0;
    }

    /**
     * Defaults to 1, so a record without an isMute key counts as muted.
     */
    public int getMute() {
        return optInt("isMute", 1);
    }

    public boolean isMuted() {
        return getMute() == 1;
    }

    public boolean isQuickSummary() {
        return optInt("isQuickSummary", 0) != 0;
    }

    public int getQuickSummary() {
        return optInt("isQuickSummary", 0);
    }

    // Diga Mode
    public int getDigaForwarding() {
        return optInt("digaFowarding", 0);
    }

    /**
     * A cloud-attached item is never preset-only; otherwise isPreset decides. It defaults to 1
     * when absent, so a local item without the key counts as preset-only.
     */
    public boolean isPresetOnly() {
        if (isCloudAttached())
            return false;
        return getIsPreset() == 1;
    }

    public int getIsPreset() {
        return optInt("isPreset", 1);
    }

    /**
     * Returns 0 until setRecordingDataPosition has stored a value.
     */
    public int getRecordingDataPosition() {
        return optInt("recordingDataPosition");
    }

    public int getRecordSizeList() {
        return optInt("recordSizeList");
    }

    /**
     * Wraps getDetectionKind1 so callers get false instead of a JSONException when
     * detectionTimeList is not an object.
     */
    public boolean isKind1Detected() {
        try {
            return getDetectionKind1() == 1;
        } catch (JSONException e) {
            e.printStackTrace();
            CameraLogger.logTrace("setListDataFilterType get list detection kind error");
            return false;
        }
    }
}
