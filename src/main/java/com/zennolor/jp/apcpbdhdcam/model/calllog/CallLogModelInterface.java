/*
 * A single shared instance sends call log requests through `NetworkController` and receives their
 * replies. It uses code 801 to fetch the log, 802 and 803 to delete, and 8 to release the
 * resource. A lock state moves from NONE to GETTING (fetch sent) to LOCKED (first good reply) to
 * RELEASING (release sent), and back to NONE when the release reply arrives. The state changes are
 * mirrored to `CameraSettings`. A good fetch reply is stored in `CallLogResponseData` and switches
 * to the call log tab; a delete reply triggers a new fetch.
 */
package com.zennolor.jp.apcpbdhdcam.model.calllog;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkListener;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkJsonBuilder;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallLogModelInterface implements NetworkListener {

    private static CallLogModelInterface mInstance;
    protected ViewManager vm = ViewManager.getInstance();

    protected NetworkJsonBuilder    mSecurityJsonInterface = NetworkJsonBuilder.getInstance();
    private List<Integer>           mListBbicIndex = null;
    private  String                 mCallLogSelectName;
    private  String                 mCallLogSelectNumber;

    private static enum STATE_RESOURCE {
        NONE ,
        GETTING,
        LOCKED,
        RELEASING,
    };
    private STATE_RESOURCE m_StateLock = STATE_RESOURCE.NONE;

    protected CameraSettings mSecurityModelInterface = CameraSettings.getInstance();

    private CallLogModelInterface() {
        mInstance = null;
    }

    /**
     * Returns true when the reply must not be used: an HTTP status other than 200, a null body, or
     * a listed `result` code. A body with no `result` gives 0 and passes. Code 100 also shows the
     * "other user accessing" notice, and code 110 marks the resource as released.
     */
    private boolean checkRequestError(int camera_client_code, int response_code, int request_code, JSONObject jsonObj, UiEvent event) {
        if (camera_client_code != 200) {
            CameraLogger.logErrorTrace("HTTP Status Error:" + camera_client_code);
            return true;
        }

        if (jsonObj == null) {
            CameraLogger.logErrorTrace("JSONObject is null!");
            return true;
        }

        int header_result = jsonObj.optInt("result");
        CameraLogger.logTrace("A result of the response: " + String.valueOf(header_result));
        switch (header_result) {
            case 1:
            case 2:
            case 10000:
            case 10002:
            case 10003:
                CameraLogger.logErrorTrace("result error:" + header_result);
                return true;
            case 100:
                vm.showOtherUserAccessing();
                return true;
            case 110:
                mSecurityModelInterface.onResourceReleased();
                return true;
        }
        return false;
    }

    /**
     * If building the request throws, `endRequest` closes the view manager's request state so it
     * is not left waiting for a reply that will never come.
     */
    private void eventHttpRequest(int uiEvent, int requestCode, JSONObject requestBody) {
        CameraLogger.logTrace("[CallLog] SEND reqCode:" + requestCode);
        try {
            vm.resetSetupIfNeeded();
            NetworkController.getInstance().sendRequest(uiEvent, requestCode, requestBody, this);
        } catch (JSONException e) {
            e.printStackTrace();
            vm.endRequest();
        }
    }

    public static synchronized CallLogModelInterface getInstance() {
        if (mInstance == null) {
            mInstance = new CallLogModelInterface();
        }
        return mInstance;
    }

    /**
     * Does nothing unless a fetch is pending or the lock is held. RELEASING is set before the
     * send, so fetch calls made during the release are ignored.
     */
    public void eventHttpRequestCallLogResourceRelease() {
        switch (m_StateLock) {
            case LOCKED:
            case GETTING:
                m_StateLock = STATE_RESOURCE.RELEASING;
                // 8: release the call log resource
                eventHttpRequest(0, 8, null);
                mSecurityModelInterface.onResourceReleased();
                break;
            default:
                break;
        }
    }

    @Override
    public void eventHttpRequestCallback(int camera_client_code, int response_code, int request_code, JSONObject jsonObj, UiEvent event) {
        CameraLogger.logTrace("[CallLog] RECV reqCode:" + request_code);

        // The release reply is handled before the error check, so any release reply, even a failed
        // one, sets the state back to NONE.
        if (8 == request_code) {
            m_StateLock = STATE_RESOURCE.NONE;
            mSecurityModelInterface.onResourceReleased();
            vm.endRequest();
            return;
        }

        // Header error check
        if(checkRequestError(camera_client_code,response_code,request_code,jsonObj,event)){
            // A failed fetch clears the stored log so the view does not show stale data.
            if(request_code == 801 ){
                CallLogResponseData.getInstance().dataClearmCallLogGet();
                vm.hideOnMainThread();
            }
            // Only a pending fetch is rolled back, so the next fetch can run again; a lock that is
            // already held stays LOCKED.
            if(m_StateLock == STATE_RESOURCE.GETTING) {
                m_StateLock = STATE_RESOURCE.NONE;
            }
            vm.endRequest();
            CameraLogger.logTrace("[CallLog] ERROR");
            return ;
        }

        // After a delete (802: by bbic index, 803: other), fetch the call log (801) again
        if( request_code == 802 ||
                request_code == 803){
            eventHttpRequest(0,801, null);
            return;
        }


        // A fetch reply that arrives while RELEASING keeps that state but is still stored and
        // shown.
        if(m_StateLock == STATE_RESOURCE.NONE || m_StateLock == STATE_RESOURCE.GETTING){
            m_StateLock = STATE_RESOURCE.LOCKED;
            mSecurityModelInterface.onResourceLocked();
        }
        CallLogResponseData.getInstance().mCallLogGet = jsonObj;
        vm.switchView(UiEvent.TAB_CALL_LOG);
    }

    /**
     * For 802 with a non-empty index list, the body `{"bbicIndexs":[...]}` is sent, and the same
     * body wrapped as `{"data":{...}}` is kept in `CallLogRequestData`. For 803, or when the list
     * is empty or null, the request body is null and `mCallLogDel` becomes null.
     */
    public void eventHttpRequestDeteleCallLog(int requestCode) {
        CallLogRequestData mCallLogRequestData = CallLogRequestData.getInstance();
        try {

            JSONObject data2 = null;
            JSONObject data = null;
            if(requestCode == 802 ) {
                JSONArray jsonArray = new JSONArray();
                List<Integer> list = getListBbicIndex();
                if (list != null && 0 < list.size()) {
                    data2 = new JSONObject();
                    data = new JSONObject();
                    int len = list.size();
                    for (int i = 0; i < len; i++) {
                        jsonArray.put(list.get(i));
                    }
                    data2.put("bbicIndexs", jsonArray);
                    data.put("data", data2);
                }
            }
            vm.resetSetupIfNeeded();
            mCallLogRequestData.mCallLogDel = data;
            eventHttpRequest(0, requestCode, data2);
        } catch (JSONException e){e.printStackTrace();}
    }

    /**
     * A fetch is ignored while one is pending or a release is running. From NONE it moves to
     * GETTING, while LOCKED stays LOCKED and simply fetches again.
     */
    public void eventHttpRequestGetResourceAndCallLog() {
        switch (m_StateLock) {
            case GETTING:
            case RELEASING:
                return;
            default:
                break;
        }
        switch (m_StateLock) {
            case NONE:  m_StateLock = STATE_RESOURCE.GETTING;   break;
            default:
                break;
        }
        eventHttpRequest(0, 801, null);
    }
    public String getCallLogSelectName() {
        return mCallLogSelectName;
    }

    public String getCallLogSelectNumber() {
        return mCallLogSelectNumber;
    }

    public List<Integer> getListBbicIndex() {
        return mListBbicIndex;
    }

    public synchronized boolean isResourceLock(){
        return (m_StateLock == STATE_RESOURCE.LOCKED);
    }

    public void setCallLogSelectName(String name) {
        this.mCallLogSelectName = name;
    }

    public void setCallLogSelectNumber(String number) {
        this.mCallLogSelectNumber = number;
    }

    public void setListBbicIndex(List<Integer> listBbicIndex) {
        this.mListBbicIndex = listBbicIndex;
    }


}
