package com.zennolor.jp.apcpbdhdcam.security.camera;

import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the sensor alert screens and its store.
 */
@Deprecated
public class SensorAlertHandler extends BaseApiHandler {
    /**
     * This method returns the type of this screen.
     *
     * @return Screen type. SENSOR_ALERT
     */
    @Override
    public ScreenResult getScreenType() {
        return ScreenResult.SENSOR_ALERT;
    }

    /**
     * Handles the response of a request.
     *
     * @param status    Status
     * @param errorCode Error code which depend to each error
     * @param requestId Request Id
     * @param json      Json
     * @param uiEvent   UiEvent
     * @return Screen type
     */
    @Override
    public ScreenResult onResponse(int status, int errorCode, int requestId, JSONObject json, UiEvent uiEvent) {
        // status and errorCode are not checked. The json is handed to the alert store as received.
        try {
            switch (requestId) {
                case 405:
                    this.cameraSettings.getDeviceAlert().parseFromJson(json);
                    viewManager.hideOnMainThread();
                    break;
                case 406:
                    viewManager.hideOnMainThread();
                    break;
                default:
                    break;
            }
        } catch (JSONException jsonError) {
            jsonError.printStackTrace();
            viewManager.notifyCodeWithData(requestId, -1, null, uiEvent);
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onBack() {
        // Back moves to the stop screen but returns NOT_CHANGE, so the screen type stays
        // SENSOR_ALERT.
        viewManager.setView(ScreenId.SENSOR_ALERT_STOP);
        viewManager.hideOnMainThread();
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onHttpRequest() {
        switch (viewManager.getScreenState()) {
            case SENSOR_ALERT:
                // The casts select the JSONObject/UiEvent overload of sendRequest for the null
                // arguments.
                try {
                    this.networkController.sendRequest(0, 405, (JSONObject) null, (UiEvent) null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case SENSOR_ALERT_STOP:
                try {
                    this.networkController.sendRequest(0, 406, (JSONObject) null, (UiEvent) null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }
}
