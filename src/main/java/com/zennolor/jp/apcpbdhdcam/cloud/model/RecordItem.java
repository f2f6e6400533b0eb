/*
 * Describes one cloud recording: ids and file URLs come from the caller, the rest from the
 * record's JSON object, which is also kept whole. The thumbnail loads lazily: getThumbnail returns
 * null and calls loadThumbnail. Its background thread gets a cookie from CloudSessionManager for
 * the thumbnail URL and the Credentials, then downloads and decodes the image. It stores the image
 * through setThumbnail, which tells the ThumbnailListener if one is set. The listener runs on that
 * background thread with the record file URL as key, after which getThumbnail returns the bitmap.
 */
package com.zennolor.jp.apcpbdhdcam.cloud.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zennolor.jp.apcpbdhdcam.cloud.events.CloudSessionManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class RecordItem {
    private String vianaId = "";
    private int cameraNo = 0;
    private int recordKind = 0;
    private int recordTime = 0;
    private String requestDate;
    private String date;
    private String recordFileUrl = "";
    private String thumbnailFileUrl = "";
    private boolean mute = false;
    private int height = 0;
    private int width = 0;
    private int frameRate = 0;
    private Bitmap thumbnail = null;
    /**
     * Passed to CloudSessionManager.applyCookies when the thumbnail is fetched; stays null unless
     * setCredentials is called.
     */
    private Credentials credentials = null;
    private ThumbnailListener listener = null;
    private JSONObject rawJson = null;

    public RecordItem() {
    }

    /**
     * With a null JSON object, the date stays null, the numeric fields 0, mute false and rawJson
     * null. With an object, missing keys read as "" or 0.
     */
    public RecordItem(String vianaId, int cameraNo, String requestDate, String recordFileUrl, String thumbnailFileUrl, JSONObject recordItem) {
        setVianaId(vianaId);
        setCameraNo(cameraNo);
        setRequestDate(requestDate);
        setRecordFileUrl(recordFileUrl);
        setThumbnailFileUrl(thumbnailFileUrl);
        if (recordItem != null) {
            setDate(recordItem.optString("record_date"));
            setRecordKind(recordItem.optInt("record_kind"));
            setRecordTime(recordItem.optInt("record_time"));
            // Only the value 1 counts as muted; 0, 2 or a missing key all give false.
            setMute(recordItem.optInt("isMute") == 1);
            setHeight(recordItem.optInt("height"));
            setWidth(recordItem.optInt("width"));
            setFrameRate(recordItem.optInt("framerate"));
            setRawJson(recordItem);
        }
    }

    public String getVianaId() {
        return vianaId;
    }

    public void setCameraNo(int cameraNo) {
        CameraLogger.logTrace("setCameraNo " + cameraNo);
        this.cameraNo = cameraNo;
    }

    public void setThumbnail(Bitmap thumbnail) {
        CameraLogger.logTrace("setThumbnailBitmap");
        this.thumbnail = thumbnail;
        // The listener fires on every call, even for a null bitmap, and receives the record file
        // URL rather than the thumbnail URL.
        if (listener != null) {
            listener.onThumbnailLoaded(getRecordFileUrl());
        }
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public void setListener(ThumbnailListener listener) {
        this.listener = listener;
    }

    public void setVianaId(String vianaId) {
        CameraLogger.logTrace("setVianaId " + vianaId);
        this.vianaId = vianaId;
    }

    public void setRawJson(JSONObject rawJson) {
        this.rawJson = rawJson;
    }

    public void setMute(boolean isMute) {
        CameraLogger.logTrace("setIsMute " + isMute);
        this.mute = isMute;
    }

    public int getCameraNo() {
        return cameraNo;
    }

    public void setRecordKind(int recordKind) {
        CameraLogger.logTrace("setRecordKind " + recordKind);
        this.recordKind = recordKind;
    }

    public void setRequestDate (String requestDate) {
        CameraLogger.logTrace("setRequestDate " + requestDate);
        this.requestDate = requestDate;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRecordTime(int time) {
        CameraLogger.logTrace("setRecordTime " + time);
        this.recordTime = time;
    }

    public void setDate (String date) {
        CameraLogger.logTrace("setDate " + date);
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setHeight (int height) {
        CameraLogger.logTrace("setHeight " +  height);
        this.height = height;
    }

    public void setRecordFileUrl(String recordFileUrl) {
        CameraLogger.logTrace("setRecordFileUrl " + recordFileUrl);
        this.recordFileUrl = recordFileUrl;
    }

    public int getRecordKind() {
        return recordKind;
    }

    public void setWidth(int width) {
        CameraLogger.logTrace("setWidth " + width);
        this.width = width;
    }

    public void setThumbnailFileUrl(String thumbnailFileUrl) {
        CameraLogger.logTrace("setThumbnailFileUrl " + thumbnailFileUrl);
        this.thumbnailFileUrl = thumbnailFileUrl;
    }

    public int getRecordTime() {
        return recordTime;
    }

    public void setFrameRate(int frameRate) {
        CameraLogger.logTrace("setFrameRate " + frameRate);
        this.frameRate = frameRate;
    }

    public String getRecordFileUrl() {
        return recordFileUrl;
    }

    public String getThumbnailFileUrl() {
        return thumbnailFileUrl;
    }

    public boolean isMute() {
        return mute;
    }

    public Bitmap getThumbnail() {
        // Each call made while no bitmap is stored runs loadThumbnail, which starts a new download
        // thread whenever a thumbnail URL is set.
        if(thumbnail == null) {
            loadThumbnail();
            return null;
        }
        return thumbnail;
    }

    public void loadThumbnail() {
        // With no thumbnail URL nothing is fetched and the listener is never told, so getThumbnail
        // keeps returning null.
        if(TextUtils.isEmpty(thumbnailFileUrl)) {
            thumbnail = null;
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the worker thread. A bitmap stored in the meantime is passed to
                // setThumbnail again, so the listener still fires without a second download.
                if (thumbnail == null) {
                    String cookieValue =  CloudSessionManager.getInstance().applyCookies(getThumbnailFileUrl(), getCredentials(), null);
                    InputStream input;
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(getThumbnailFileUrl()).openConnection();
                        // A null or empty cookie sends the request without a Cookie header.
                        if (cookieValue != null && !cookieValue.isEmpty()) {
                            connection.setRequestProperty("Cookie", cookieValue);
                        }
                        connection.connect();
                        input = connection.getInputStream();
                        // decodeStream returns null for data it cannot decode. That null is still
                        // stored and reported, so the next getThumbnail tries again.
                        Bitmap bitmap = BitmapFactory.decodeStream(input);
                        setThumbnail(bitmap);
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    setThumbnail(thumbnail);
                }
            }
        }).start();
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public JSONObject getRawJson() {
        return rawJson;
    }

    /**
     * Holds the policy, key pair id and signature given by the caller; the thumbnail download
     * hands the whole object to applyCookies.
     */
    public static class Credentials {
        private String policy = "";
        private String keyPairId = "";
        private String signature = "";

        public Credentials(String policy, String keyPairId, String signature) {
            this.policy = policy;
            this.keyPairId = keyPairId;
            this.signature = signature;
            CameraLogger.logTrace("policy " + policy);
            CameraLogger.logTrace("keyPairId " + keyPairId);
            CameraLogger.logTrace("signature " + signature);
        }

        public String getPolicy() {
            return policy;
        }

        public String getKeyPairId() {
            return keyPairId;
        }

        public String getSignature() {
            return signature;
        }
    }

    public interface ThumbnailListener {
        /**
         * key is the record file URL of the item whose thumbnail was stored.
         */
        void onThumbnailLoaded(String key);
    }
}
