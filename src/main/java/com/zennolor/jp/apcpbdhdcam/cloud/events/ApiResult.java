/*
 * Plain holder for the outcome of one API call: status code, retry count, JSON body, cancelled
 * flag and the HttpRequest it belongs to. Nothing is computed or checked; each getter returns what
 * a caller last set, and body and request stay null until set.
 */
package com.zennolor.jp.apcpbdhdcam.cloud.events;

import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;

import org.json.JSONObject;

public class ApiResult {
    private int statusCode = 0;
    private int retryCount = 0;
    private JSONObject body;
    /**
     * Created empty with the object and never replaced, so getParams never returns null and
     * callers fill this same object.
     */
    private JSONObject params = new JSONObject();

    private boolean cancelled = false;

    private HttpRequest request = null;

    public int getStatusCode(){
        return statusCode;
    }
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
    public void setRequest(HttpRequest request){
        this.request = request;
    }
    public void setBody(JSONObject body){
        this.body = body;
    }
    public void setCancelled(boolean cancelled){
        this.cancelled = cancelled;
    }
    public int getRetryCount(){
        return retryCount;
    }
    public void setRetryCount(int retryCount){
        this.retryCount = retryCount;
    }

    public JSONObject getBody(){
        return body;
    }
    public JSONObject getParams(){
        return params;
    }
    public boolean isCancelled(){
        return cancelled;
    }
    public HttpRequest getRequest(){
        return request;
    }
}
