package com.zennolor.jp.apcpbdhdcam.security.settings;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * One message exchanged with a base station over the WebSocket: a request or notify the app sends,
 * or a response or notify it receives. dataKind tells which: 0 request, 1 notify sent, 2 response,
 * 3 notify received.
 */
public class WebSocketMessage {

    protected int kickId;
    protected String deviceId;
    /** -1 until a sequence number is assigned. */
    protected int seqNo = -1;
    protected int requestCode;
    protected int dataKind;
    protected JSONObject requestJson;
    protected byte[] binaryPayload;
    /** Result of the WebSocket send; 0 is success. */
    protected int result;
    protected JSONObject responseData;

    public int getKickId() {
        return kickId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getSequenceNo() {
        return seqNo;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getDataKind() {
        return dataKind;
    }

    public JSONObject getRequestJson() {
        return requestJson;
    }

    public boolean isBinaryAttached() {
        return binaryPayload != null;
    }

    /** A copy, so the caller may change it freely; null when no binary came with the message. */
    public byte[] getBinaryPayloadCopy() {
        return binaryPayload == null ? null : Arrays.copyOf(binaryPayload, binaryPayload.length);
    }

    public int getWebsocketResult() {
        return result;
    }

    public JSONObject getResponseData() {
        return responseData;
    }

    public void setResponseJson(JSONObject json) {
        this.responseData = json;
    }

    // The same members under the other names callers use.
    public int getResultCode() { return getDataKind(); }
    public int getCode() { return getRequestCode(); }
    public int getCommand() { return getRequestCode(); }
    public int getSequenceId() { return getSequenceNo(); }
    public int getRequestId() { return getSequenceNo(); }
    public String getVianaId() { return getDeviceId(); }
    public String getBaseVianaId() { return getDeviceId(); }
    public int getWebSocketResultCode() { return getWebsocketResult(); }
    public JSONObject getJson() { return getResponseData(); }
    public JSONObject getData() { return getResponseData(); }
    public JSONObject getResponseJson() { return getResponseData(); }
    public JSONObject getRequestData() { return getRequestJson(); }
    public JSONObject getJsonObject() { return getRequestJson(); }
    public boolean hasBinaryData() { return isBinaryAttached(); }
    public byte[] getBinaryData() { return getBinaryPayloadCopy(); }

    public WebSocketMessage copy() {
        return copyTo(new WebSocketMessage());
    }

    protected <T extends WebSocketMessage> T copyTo(T to) {
        to.kickId = kickId;
        to.deviceId = deviceId;
        to.seqNo = seqNo;
        to.requestCode = requestCode;
        to.dataKind = dataKind;
        to.requestJson = requestJson;
        to.binaryPayload = binaryPayload;
        to.result = result;
        to.responseData = responseData;
        return to;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[kickId:" + kickId + " deviceId:" + deviceId + " seqNo:" + seqNo
                + " requestCode:" + requestCode + " dataKind:" + dataKind + " result:" + result
                + " json:" + requestJson + " binary:" + (binaryPayload == null ? 0 : binaryPayload.length) + "]";
    }
}
