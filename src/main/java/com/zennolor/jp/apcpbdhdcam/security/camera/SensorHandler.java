/*
 * Sends the sensor screens' requests and forwards their results to the view. onHttpRequest picks
 * one command from the screen state, except SENSOR_CONDITION, which goes through sensorStore
 * instead. onResponse drops failed responses and releases the resource after 402 and 645. For 407
 * it asks sensorStore again when the log list is empty and the resource is not locked, and
 * otherwise passes the data to the view. onBack picks the next screen from the exact class of the
 * current activity.
 */
package com.zennolor.jp.apcpbdhdcam.security.camera;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecuritySettings;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.sensor.SensorActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.sensor.SensorInfoActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.sensor.SensorPSTNLogActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the sensor screens and its store.
 */
@Deprecated
public class SensorHandler extends BaseApiHandler {
    /**
     * Resource control store
     */
    protected ResourceControl sensorStore = ResourceControl.getInstance();

    /**
     * This method returns the type of this screen.
     *
     * @return Screen type. SENSOR
     */
    @Override
    public ScreenResult getScreenType() {
        return ScreenResult.SENSOR;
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
        // The progress stays up for 407 until its log list has been checked, because an empty list
        // leads to another request instead of a result.
        if (requestId != 407) {
            viewManager.dismissProgress();
        }
        try {
            // A non-200 status, a null body or a nonzero result ends here without notifying the
            // view.
            if ((status != 200)
                    || json == null
                    || json.getInt("result") != 0) {
                CameraLogger.logErrorTrace("Callback error");
                return ScreenResult.NOT_CHANGE;
            }
        }
        catch (JSONException error) {
            // A response with no "result" key lands here and then goes on as if it had succeeded.
            CameraLogger.logErrorTrace("JSON error");
        }
        // After 402 or 645 the resource is released with command 6 before the view is notified.
        if (requestId == 402 || requestId == 645) {
            viewManager.dismissProgress();
            try {
                this.sensorStore.requestResourceControl(6, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            viewManager.notifyCodeWithData(requestId, status, json, uiEvent);
            return ScreenResult.NOT_CHANGE;
        }
        if (requestId != 407) {
            viewManager.notifyCodeWithData(requestId, status, json, uiEvent);
            return ScreenResult.NOT_CHANGE;
        }
        try {
            // A missing data object or log array is printed, and the response is passed to the
            // view as it stands.
            JSONObject mimamoriLog = json.getJSONObject("data");
            JSONArray mimamoriLogs = mimamoriLog.getJSONArray("mimamoriLogs");
            if(mimamoriLogs.length() == 0 && !this.sensorStore.isResourceLocked()) {
                this.sensorStore.requestResourceControl(5, UiEvent.SETTING_MIMAMORI_GET);
                return ScreenResult.NOT_CHANGE;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        viewManager.dismissProgress();
        viewManager.notifyCodeWithData(requestId, status, json, uiEvent);
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onBack() {
        // The PSTN log screen stays on SENSOR and goes back to the screen kept as the transfer
        // state (as the other back paths set their screen).
        if (viewManager.getCurrentActivityClass() == SensorPSTNLogActivity.class) {
            viewManager.setView(viewManager.getTransferState());
            return ScreenResult.SENSOR;
        }
        // The classes are compared exactly, so a subclass of these activities goes to the home
        // branch at the end.
        if (viewManager.getCurrentActivityClass() == SensorActivity.class) {
            viewManager.setView(ScreenId.START_HOME);
            return ScreenResult.HOME;
        }
        if (viewManager.getCurrentActivityClass() == SensorInfoActivity.class) {
            viewManager.setView(ScreenId.SENSOR_CONDITION);
            return ScreenResult.SENSOR;
        } else {
            viewManager.setView(ScreenId.START_HOME);
            return ScreenResult.HOME;
        }
    }

    @Override
    public ScreenResult onHttpRequest() throws JSONException {
        JSONObject param = null;
        int command = 0;
        // resetSetupIfNeeded runs before the screen state is read, on every call.
        viewManager.resetSetupIfNeeded();
        switch (viewManager.getScreenState()) {
            case SENSOR:
                command = 401;
                break;
            case SENSOR_CONDITION:
                this.sensorStore.requestResourceControl(5, UiEvent.START_SENSOR);
                return ScreenResult.NOT_CHANGE;
            case SENSOR_RECORD_INFO:
                SecuritySettings settings = cameraSettings.getSecuritySettings();
                // With no security settings, the view gets status -1 and request id 0, and nothing
                // is sent.
                if (settings == null) {
                    viewManager.notifyCodeWithData(0, -1, null, null);
                    return ScreenResult.NOT_CHANGE;
                }
                command = 403;
                param = requestBuilder.buildDeviceKindJson(settings.getMode(), settings.getChannel());
                break;
            case SENSOR_PSTN_CALLING_LOG:
                command = 404;
                break;
            case MIMAMORI_LOG:
                command = 407;
                break;
            default:
                return ScreenResult.NOT_CHANGE;
        }
        // param is null for every command except 403, which carries the device mode and channel.
        networkController.sendRequest(0, command, param, null);
        return ScreenResult.NOT_CHANGE;
    }
}
