/*
 * Sends JSON POST requests to the HD camera at one stored address, through a single
 * WebApiRequester owned by a process-wide singleton. Each URL is scheme, address, "/api/" and the
 * request code, and each body wraps the code and optional data as {"request":code,"data":{...}}.
 * While cancelRequests(true) has paused the client, submit parks requests in a queue, and
 * sendNextRequest releases them one per call. Answers come back through onResponse into
 * saveResponse, which keeps the JSON and turns on secure mode after the first HTTPS answer.
 * requestConnection has to run before any send, or buildUrl throws.
 */
package com.zennolor.jp.apcpbdhdcam.security.network;

import android.text.TextUtils;

import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web API client of the HD camera reached directly (its own address, not through the hub).
 * Requests go out one at a time through a WebApiRequester; a request code names the API.
 */
public class ApiClient implements WebApiRequester.ResponseListener {
    private static ApiClient instance = null;

    /**
     * Any failure of a camera API call.
     */
    public static class ApiException extends Exception {
        public ApiException(String message) {
            super(message);
        }
    }

    /**
     * The camera refused the credentials.
     */
    public static class AuthException extends ApiException {
        public AuthException(String message) {
            super(message);
        }
    }

    /**
     * No camera address to send to, or the request could not be handed to the network.
     */
    public static class ExtDeviceNetworkException extends ApiException {
        public ExtDeviceNetworkException(String message) {
            super(message);
        }
    }

    private static final String API_PATH = "/api/";

    private final WebApiRequester requester = new WebApiRequester();
    /**
     * Filled only while requestsPaused is set. sendNextRequest drains it one entry at a time;
     * resetRequests, cancelRequests and disconnect empty it.
     */
    private final LinkedList<HttpRequest> pendingRequests = new LinkedList<HttpRequest>();
    private String cameraAddress = null;
    private boolean forceHttp = false;
    /**
     * Set to true by saveResponse after an HTTPS answer that carried JSON. Nothing in this class
     * sets it back to false, and forceHttp still overrides it in buildUrl and isSecureMode.
     */
    private boolean secureMode = false;
    private boolean requestsPaused = false;
    /**
     * The request recover resends. submit sets it only when a request is actually handed to the
     * requester, not when it is queued; an immediate secure request also sets it.
     */
    private HttpRequest lastRequest = null;
    private JSONObject lastResponse = null;

    private ApiClient() {
        requester.setListener(this);
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private String buildUrl(int requestCode, boolean secure) throws ExtDeviceNetworkException {
        if (TextUtils.isEmpty(cameraAddress)) {
            throw new ExtDeviceNetworkException("no camera address");
        }
        String scheme = (secure && !forceHttp) ? "https://" : "http://";
        return scheme + cameraAddress + API_PATH + requestCode;
    }

    private HttpRequest buildRequest(int requestCode, JSONObject body, boolean secure) throws ExtDeviceNetworkException {
        String url = buildUrl(requestCode, secure);
        HttpRequest request = new HttpRequest(requestCode, url, HttpRequest.HttpMethod.POST, url);
        request.setBody(url);
        // With a null body the JSON is only {"request":20009}; otherwise the body object is nested
        // whole under "data".
        JSONObject json = new JSONObject();
        try {
            json.put("request", requestCode);
            if (body != null) {
                json.put("data", body);
            }
        } catch (JSONException e) {
            throw new ExtDeviceNetworkException("request " + requestCode + ": " + e.getMessage());
        }
        request.setRequestBody(json.toString().getBytes(StandardCharsets.UTF_8));
        return request;
    }

    /**
     * Synchronized so that the pause check and the queueing cannot interleave with cancelRequests
     * or sendNextRequest. lastRequest is set before sending, so a request the requester refuses
     * can still be resent by recover.
     */
    private synchronized void submit(HttpRequest request) throws ExtDeviceNetworkException {
        if (requestsPaused) {
            pendingRequests.add(request);
            return;
        }
        lastRequest = request;
        if (!requester.sendRequest(request)) {
            throw new ExtDeviceNetworkException("request " + request.getRequestCode() + " not sent");
        }
    }

    @Override
    public void onResponse(HttpRequest request) {
        CameraLogger.logInfo("[ApiClient] response id=" + request.getRequestCode()
                + " status=" + request.getStatusCode());
        saveResponse(request);
    }

    /**
     * Sets the camera address the requests go to (host or host:port).
     */
    public synchronized void requestConnection(String address) {
        cameraAddress = address;
    }

    public void sendRequest(int requestCode, JSONObject body) throws ExtDeviceNetworkException {
        submit(buildRequest(requestCode, body, secureMode));
    }

    /**
     * Request to a device the camera links to: the body carries the device id and its key.
     */
    public void sendRequest(JSONObject body, int requestCode, String deviceId, String key) throws ExtDeviceNetworkException {
        // A non-null body object is itself given the "deviceID" and "key" members before it is
        // sent.
        JSONObject data = body == null ? new JSONObject() : body;
        try {
            data.put("deviceID", deviceId);
            data.put("key", key);
        } catch (JSONException e) {
            throw new ExtDeviceNetworkException("request " + requestCode + ": " + e.getMessage());
        }
        sendRequest(requestCode, data);
    }

    public void sendSecureRequest(int requestCode, JSONObject body, boolean immediate) throws ExtDeviceNetworkException {
        HttpRequest request = buildRequest(requestCode, body, true);
        // The immediate path skips the pause queue and has no failure result, so nothing is thrown
        // if the request does not go out.
        if (immediate) {
            lastRequest = request;
            requester.executeRequest(request, true);
        } else {
            submit(request);
        }
    }

    public void request(int requestCode, JSONObject body) throws ApiException {
        sendRequest(requestCode, body);
    }

    public void request(int requestCode, Properties params) throws ApiException {
        JSONObject body = null;
        if (params != null) {
            body = new JSONObject();
            try {
                // Only properties with String keys and values are copied, and every value becomes
                // a JSON string.
                for (String name : params.stringPropertyNames()) {
                    body.put(name, params.getProperty(name));
                }
            } catch (JSONException e) {
                throw new ApiException("request " + requestCode + ": " + e.getMessage());
            }
        }
        sendRequest(requestCode, body);
    }

    public void send(int requestCode, JSONObject body) throws ApiException {
        sendRequest(requestCode, body);
    }

    public void startRequest(int requestCode) {
        // Network failures are only logged here, so sendConfirm and sendTermination never throw.
        try {
            sendRequest(requestCode, null);
        } catch (ExtDeviceNetworkException e) {
            CameraLogger.logWarn("[ApiClient] startRequest " + requestCode + ": " + e.getMessage());
        }
    }

    /**
     * Sends the request held back while requests were paused, one per call.
     */
    public void sendNextRequest() {
        HttpRequest next;
        synchronized (this) {
            // The pause is lifted before polling, so the submit below sends the request instead of
            // queueing it again.
            requestsPaused = false;
            next = pendingRequests.poll();
        }
        if (next != null) {
            try {
                submit(next);
            } catch (ExtDeviceNetworkException e) {
                CameraLogger.logWarn("[ApiClient] sendNextRequest: " + e.getMessage());
            }
        }
    }

    public synchronized void resetRequests() {
        pendingRequests.clear();
        requestsPaused = false;
    }

    /**
     * Drops the queued requests; with pause set, later requests wait for sendNextRequest.
     */
    public synchronized void cancelRequests(boolean pause) {
        for (Iterator<HttpRequest> i = pendingRequests.iterator(); i.hasNext();) {
            // Each queued request is flagged cancelled as it is removed, so analyzeResponse
            // rejects any answer that still refers to it.
            i.next().setCancelled(true);
            i.remove();
        }
        requestsPaused = pause;
    }

    /**
     * Resends the last request after a failure.
     */
    public void recover() throws ApiException {
        HttpRequest request;
        synchronized (this) {
            request = lastRequest;
        }
        if (request == null) {
            throw new ApiException("nothing to recover");
        }
        JSONObject sent = request.getRequestJson();
        // Only the old "data" member is carried over, and the scheme follows the current
        // secureMode rather than the old URL. A request with no JSON is resent without data.
        submit(buildRequest(request.getRequestCode(), sent == null ? null : sent.optJSONObject("data"), secureMode));
    }

    public void sendConfirm() {
        startRequest(20009);
    }

    public void sendTermination() {
        // Sends termination (20013), then empties the queue and lifts any pause.
        startRequest(20013);
        resetRequests();
    }

    public void disconnect() throws ApiException {
        synchronized (this) {
            cameraAddress = null;
            pendingRequests.clear();
        }
        requester.shutdown();
    }

    public synchronized void setForceHttp(boolean force) {
        forceHttp = force;
    }

    public synchronized boolean isSecureMode() {
        return secureMode && !forceHttp;
    }

    /**
     * Keeps the JSON answer of a request. True when the camera answered with result 0; an answer
     * over HTTPS switches the client to secure mode.
     */
    public boolean saveResponse(HttpRequest request) {
        if (request == null) {
            return false;
        }
        JSONObject json = request.getResponseJson();
        synchronized (this) {
            lastResponse = json;
            // Secure mode turns on only when an HTTPS answer could be read as JSON.
            if (json != null && request.getUrl().startsWith("https://")) {
                secureMode = true;
            }
        }
        // Example: {"result":0} gives true. {"result":5} gives false, and so does a missing
        // result, which optInt reads as -1.
        return json != null && json.optInt("result", -1) == 0;
    }

    /**
     * False when the response is to be dropped: cancelled, or not from this client's camera.
     */
    public boolean analyzeResponse(HttpRequest request) {
        if (request == null || request.isCanceled()) {
            return false;
        }
        String address;
        synchronized (this) {
            address = cameraAddress;
        }
        // The check is a substring match of the address against the URL. After disconnect the
        // address is null, so every answer is rejected.
        return address != null && request.getUrl().contains(address);
    }
}
