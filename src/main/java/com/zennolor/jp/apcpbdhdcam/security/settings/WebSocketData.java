package com.zennolor.jp.apcpbdhdcam.security.settings;

import org.json.JSONObject;

/**
 * A WebSocketMessage with what the send queue keeps for it: how often it may be sent again, how
 * often it was, when it was last sent and how long its response may take.
 */
public class WebSocketData extends WebSocketMessage {

    /** How long a request waits for its response before it is sent again or fails. */
    private static final long RESPONSE_TIMEOUT_MS = 30000L;

    private int sendCount;
    private int retryCount;
    private long timestamp;

    public void setKickId(int kickId) {
        this.kickId = kickId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSequenceNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setDataKind(int dataKind) {
        this.dataKind = dataKind;
    }

    public void setResultCode(int dataKind) {
        setDataKind(dataKind);
    }

    public void setRequestJson(JSONObject json) {
        this.requestJson = json;
    }

    public void setBinaryPayload(byte[] binary) {
        this.binaryPayload = binary;
    }

    public void setWebsocketResult(int result) {
        this.result = result;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimeoutMs() {
        return RESPONSE_TIMEOUT_MS;
    }

    public int getStreamId() {
        return getKickId();
    }

    @Override
    public WebSocketData copy() {
        WebSocketData to = copyTo(new WebSocketData());
        to.sendCount = sendCount;
        to.retryCount = retryCount;
        to.timestamp = timestamp;
        return to;
    }
}
