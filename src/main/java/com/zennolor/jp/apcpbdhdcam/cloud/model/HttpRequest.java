/*
 * Carries one HTTP exchange for the cloud client. The destination, method and endpoint are set at
 * construction, and headers, cookie and body are added through setters. The response fields are
 * filled through the setters after sending. The parsing helpers then read the stored response body
 * as JSON, as Properties, or for its "status_code" field. Retry bookkeeping lives on the object:
 * one counter behind both the attempt and the retry methods, plus a RetryPolicy and a
 * WebApiRetryBase, each made on first request. clearResponse wipes the response side between
 * attempts, while the request side, the counter and the cancel flag stay.
 */
package com.zennolor.jp.apcpbdhdcam.cloud.model;

import com.zennolor.jp.apcpbdhdcam.cloud.events.CloudSessionManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.WebApiRetryBase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
    public static enum Scheme2{AUTO,HTTP,HTTPS;}
    public static enum HttpMethod{NONE,GET,POST,PUT;}

    // Request parameters.
    private int requestId = 0;
    private String url = "";
    private int connectTimeout = 10000;
    private int readTimeout = 10000;
    private int writeTimeout = 10000;
    private int errorCode = -1;
    /** -1: the port that the URL names. */
    private int port = -1;
    private Scheme2 scheme = Scheme2.HTTPS;
    private int maxSize = 1280;
    private CloudSessionManager.RetryPolicy sessionState;
    private int retryCount = 0;
    private HttpMethod method = HttpMethod.NONE;
    private String cookie = null;
    private String endpoint = null;
    private Map<String, String> headers = null;
    private byte[] requestBody = null;

    // Response parameters.
    private int responseCode = -1;
    private String responseContentType = null;
    private Map<String, List<String>> responseHeaders = null;
    private byte[] responseBody = null;
    private String charset = null;
    private String responseMessage = null;
    private int statusCode = -1;
    private int responseLength = -1;
    /** The request's retry and abort state, made on first use. */
    private WebApiRetryBase transport = null;
    /**
     * Created empty with the object and handed out by reference from getParams, so callers fill
     * request parameters into it in place.
     */
    private JSONObject params = new JSONObject();

    // Result parameters.
    private boolean cancelled = false;
    /**
     * Parent request.
     */
    private HttpRequest parent = null;

    /**
     * A null URL becomes "", so url is never null and getUrl and matchesUrl need no null check.
     * endpoint, by contrast, may stay null.
     */
    public HttpRequest(int requestId, String requestUrl, HttpMethod method, String endpoint) {

        this.requestId = requestId;
        this.url = requestUrl;
        if (this.url == null) {
            this.url = "";
        }
        this.method = method;
        this.endpoint = endpoint;
    }

    /** A request whose endpoint URL is set later with setBody. */
    public HttpRequest(int requestId, String requestUrl, HttpMethod method) {
        this(requestId, requestUrl, method, null);
    }

    public String getUrl(){return url;}

    /** The destination name given at construction ("Honeywell", "Webapi Server" ...). */
    public String getGroup() {
        // Returns the url field, the same value as getUrl.
        return url;
    }

    public boolean matchesUrl(String destination) {
        // Exact, case-sensitive comparison; a null destination gives false.
        return url.equals(destination);
    }

    public int getRequestCode() {
        return requestId;
    }

    /** The endpoint URL that the request is sent to. */
    public String getBody() {
        // Same field as getEndpoint, which the constructor's endpoint argument also fills.
        return endpoint;
    }

    public void setBody(String endpointUrl) {
        this.endpoint = endpointUrl;
    }

    public WebApiRetryBase getTransport() {
        // Created once and then returned on every later call, so all callers share one instance
        // for the life of this request.
        if (transport == null) {
            transport = new WebApiRetryBase();
        }
        return transport;
    }

    /** True for a request that goes over the bound Wi-Fi network first; none here does. */
    public boolean isCached() {
        return false;
    }

    public void setContentType(String contentType) {
        // Writes the same field as setResponseContentType, so whichever setter runs last wins.
        this.responseContentType = contentType;
    }

    public void setResponseLength(int length) {
        this.responseLength = length;
    }

    /** Drops the response of an earlier attempt. */
    public void clearResponse() {
        // Codes and length go back to -1 and the objects to null, their starting values.
        // retryCount, cancelled and the request fields are kept for the next attempt.
        responseCode = -1;
        statusCode = -1;
        responseLength = -1;
        responseContentType = null;
        responseHeaders = null;
        responseBody = null;
        charset = null;
        responseMessage = null;
    }

    public int getPort() {
        return port;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isCanceled() {
        return cancelled;
    }

    public int getAttemptCount() {
        // Same counter as getRetryCount. incrementAttemptCount and incrementRetryCount both
        // advance it, so each call of either one counts once.
        return retryCount;
    }

    public void incrementAttemptCount() {
        retryCount++;
    }

    public SSLSocketFactory getSslSocketFactory() {
        // Returns the process-wide HttpsURLConnection defaults on each call; the request holds no
        // TLS settings of its own.
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    public HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    public String formatResponseHeaders() {
        return getResponseHeadersText();
    }

    public JSONObject getResponseJson() {
        // getResponseJson and getJson both parse the body afresh on each call; neither caches the
        // result.
        return parseResponseJson();
    }

    public JSONObject getJson() {
        return parseResponseJson();
    }

    public JSONObject getRequestJson() {
        return parseRequestJson();
    }

    /** The response body read as key=value lines; empty when there is no body. */
    public Properties parseResponseProperties() {
        Properties properties = new Properties();
        if (responseBody != null) {
            try {
                // Properties.load reads the bytes as ISO 8859-1, so a body "a=1\nb=2" yields a→1
                // and b→2. On a read error the exception is logged and whatever loaded before it
                // is returned.
                properties.load(new ByteArrayInputStream(responseBody));
            } catch (IOException e) {
                CameraLogger.logTrace("parseResponseProperties: " + e);
            }
        }
        return properties;
    }

    public void setResponseCode(int httpResponseCode) {
        this.responseCode = httpResponseCode;
    }

    public void setParent(HttpRequest parent) {
        this.parent = parent;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setRequestBody(byte[] requestBody) {
        // Stores a copy, so later changes to the caller's array don't alter the body. A null array
        // throws NullPointerException at .length.
        this.requestBody = Arrays.copyOf(requestBody, requestBody.length);
    }

    public int getRequestId() {
        return requestId;
    }

    public void setResponseHeaders(Map<String, List<String>> headers) {
        this.responseHeaders = headers;
    }

    public void setResponseContentType(String contentType) {
        this.responseContentType = contentType;
    }

    public void setResponseBody(byte[] body) {
        // Copied like the request body; a null array throws NullPointerException.
        this.responseBody = Arrays.copyOf(body, body.length);
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setCharset(String accept) {
        // Stored as the response charset only; parseResponseJson decodes as UTF-8 regardless.
        this.charset = accept;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setResponseMessage(String message) {
        this.responseMessage = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCookie () {
        return cookie;
    }

    public CloudSessionManager.RetryPolicy getSessionState () {
        // Made on first call and kept, like getTransport.
        if(sessionState == null) {
            sessionState = new CloudSessionManager.RetryPolicy();
        }
        return sessionState;
    }

    public void incrementRetryCount () {
        retryCount++;
    }

    public int getRetryCount () {
        return retryCount;
    }

    public HttpMethod getMethod () {
        return method;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getRequestBody() {
        // Returns a fresh copy on each call. Calling before setRequestBody throws
        // NullPointerException, since requestBody starts null.
        return Arrays.copyOf(requestBody, requestBody.length);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public byte[] getResponseBody () {
        // Same copy rule as getRequestBody; it throws NullPointerException while no response body
        // has been set.
        return Arrays.copyOf(responseBody, responseBody.length);
    }

    public String getResponseHeadersText() {
        // Writes one line per header as "name : v1 v2 \n", each value followed by a space. For
        // example, Content-Type with [application/json] gives "Content-Type : application/json
        // \n". A null key prints as "null", and a null value list leaves just "name : ". Unset or
        // empty headers give "".
        StringBuilder sb = new StringBuilder();
        // Get string representation of headers.
        if (responseHeaders == null || responseHeaders.size() <= 0) {
            return sb.toString();
        }
        Iterator<Map.Entry<String, List<String>>> entries = responseHeaders.entrySet().iterator();
        if (entries == null) {
            return sb.toString();
        }
        while (entries.hasNext()) {
            Map.Entry<String, List<String>> entry = entries.next();
            sb.append(entry.getKey());
            sb.append(" : ");
            List<String> values = entry.getValue();
            if (values != null) {
                Iterator<String> itr = values.iterator();
                if (itr != null) {
                    while (itr.hasNext()) {
                        String value = itr.next();
                        sb.append(value);
                        sb.append(" ");
                    }
                }
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    public JSONObject parseResponseJson() {
        JSONObject resultObject = null;

        try {
            // Returns null when the body was never set (the caught NullPointerException) or isn't
            // a JSON object. The second decode feeds the trace log only.
            resultObject = new JSONObject(new String(responseBody, "UTF-8"));
            CameraLogger.logTrace("new String(mResponseBody, \"UTF-8\"): " + new String(responseBody, "UTF-8"));

        } catch (NullPointerException e) {
            CameraLogger.logTrace("mResponseBody is null.");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();

        }

        return resultObject;
    }

    public JSONObject parseRequestJson() {
        JSONObject resultObject = null;

        try {
            // Same as parseResponseJson, but over the bytes given to setRequestBody.
            resultObject = new JSONObject(new String(requestBody, "UTF-8"));
            CameraLogger.logTrace("new String(mRequestBody, \"UTF-8\"): " + new String(requestBody, "UTF-8"));

        } catch (NullPointerException e) {
            CameraLogger.logTrace("mRequestBody is null.");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();

        }

        return resultObject;
    }

    public JSONObject getParams() {
        return params;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public int parseStatusCode() {
        // Reads "status_code" from the JSON body, not the statusCode field set by setStatusCode.
        // For example, {"status_code":0} gives 0, while a missing field, a missing body or a
        // non-JSON body gives -1.
        JSONObject resultObject = parseResponseJson();

        if (resultObject != null) {
            return resultObject.optInt("status_code", -1);
        }

        return -1;
    }

    public HttpRequest getParent() {
        return parent;
    }
}
