/*
 * Drives the multi-trigger smart control flow. It picks which numbered request to send for the
 * screen the view manager reports, sends scenario fetches on UI events, and turns JSON responses
 * into the sensor, camera and coop device lists kept in cameraSettings. On the top multi-trigger
 * screen, prepareHttpRequest sends nothing until ResourceControl reports the resource as locked.
 * onSessionStart calls requestResourceControl with code 6 while the lock is held. The parsers
 * share the scenarioTotal and scenarioMax fields, so the scenario list must be parsed before those
 * values are copied into the SmartControlData entry. Every response, good or bad, ends in
 * viewManager.handleResponse.
 */
package com.zennolor.jp.apcpbdhdcam.security.camera;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol.SmartControlMultiTriggerActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol.SmartControlMultiTriggerScenarioEditActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol.SmartControlMultiTriggerScenarioListActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol.SmartControlMultiTriggerSensorListActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol.SmartControlMultiTriggerThermostatEditActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import java.net.HttpURLConnection;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the multi-trigger smart control screens. It picks the request to send from the current
 * screen and the stored codes, and it parses responses into cameraSettings. Every entry point
 * returns NOT_CHANGE except getNextScreen.
 */
@Deprecated
public class SmartControlMultiTriggerApiHandler extends BaseApiHandler {

    /**
     * Written only by collectAvailableDevices from the response's scenarioTotal. It is then copied
     * into each available device's and SmartControlData's selected index. The local of the same
     * name in onResponse shadows this field.
     */
    private int scenarioTotal = 0;
    /**
     * Starts at 50 and is replaced only when a response carries scenarioMax. A later response
     * without the key keeps whatever value was read last. It is stored as the position of each
     * available device and of SmartControlData.
     */
    private int scenarioMax = 50;
    /**
     * Kept for the handler's life. prepareHttpRequest and onSessionStart read its lock state and
     * call requestResourceControl on it.
     */
    protected ResourceControl requestManager;

    public SmartControlMultiTriggerApiHandler() {
        super();

        requestManager = ResourceControl.getInstance();
    }

    @Override
    public ScreenResult getScreenType(){
        return ScreenResult.SMART_CONTROL;
    }

    @Override
    public ScreenResult getNextScreen(){
        // Defaults apply to any activity not listed below: the result stays
        // SMART_CONTROL_MULTI_TRIGGER and navigation goes to START_HOME. Only the top
        // multi-trigger activity changes the result, to HOME.
        ScreenResult result = ScreenResult.SMART_CONTROL_MULTI_TRIGGER;
        ScreenId id = ScreenId.START_HOME;
        // Each branch maps the current activity to its parent screen. For example, the thermostat
        // edit screen returns to scenario edit, and the scenario list returns to the top
        // multi-trigger screen.
        if(viewManager.getActivityClass() == SmartControlMultiTriggerScenarioEditActivity.class){
            id = ScreenId.SMART_CONTROL_MULTI_TRIGGER_SCENARIO_LIST;
        } else if(viewManager.getActivityClass() == SmartControlMultiTriggerActivity.class){
            result = ScreenResult.HOME;
            id = ScreenId.START_HOME;
        } else if(viewManager.getActivityClass() == SmartControlMultiTriggerSensorListActivity.class){
            id = ScreenId.SMART_CONTROL_MULTI_TRIGGER_SCENARIO_LIST;
        } else if(viewManager.getActivityClass() == SmartControlMultiTriggerScenarioListActivity.class){
            id = ScreenId.SMART_CONTROL_MULTI_TRIGGER;
        } else if(viewManager.getActivityClass() == SmartControlMultiTriggerThermostatEditActivity.class){
            id = ScreenId.SMART_CONTROL_MULTI_TRIGGER_SCENARIO_EDIT;
        }
        // Navigation happens here for every branch, including the default, before the result is
        // handed back to the caller.
        viewManager.navigateTo(id);

        return result;
    }

    @Override
    public ScreenResult prepareHttpRequest() {
        CameraLogger.logTrace("eventHttpRequest");
        int reqCode;
        JSONObject requestJson = null;

        // Each screen fixes the request code and, for some codes, the JSON body. A null body is
        // still passed to sendRequest for codes that need none.
        switch(viewManager.getCurrentScreen()) {
        case SMART_CONTROL_MULTI_TRIGGER:
            CameraLogger.logTrace("view:SMART_CONTROL_MULTI_TRIGGER");
            // Refreshes the screen before the lock check, so it runs on every pass through this
            // case whether or not a request is sent.
            viewManager.refreshScreen();
            // Without the lock, only a code-5 resource control request tagged HTTP_REQUEST is
            // made. No multi-trigger request is sent on this pass, and the method returns early.
            if(!requestManager.isResourceLocked()) {
                try {
                    requestManager.requestResourceControl(5, UiEvent.HTTP_REQUEST);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ScreenResult.NOT_CHANGE;
            }else{
                // The stored request code decides the body. 629 and 631 turn on loading, and 631
                // also takes the stored JSON. 708 and 1201 go out without a body, and 1204 takes
                // the JSON without loading. Any other code is replaced by 101 and sent with no
                // body.
                switch(reqCode = cameraSettings.getRequestCode()){
                    case 629:
                        cameraSettings.setLoading(true);
                        break;
                    case 631:
                        requestJson = cameraSettings.getRequestJson();
                        cameraSettings.setLoading(true);
                        break;
                    case 708:
                    case 1201:
                        break;
                    case 1204:
                        requestJson = cameraSettings.getRequestJson();
                        break;
                    default: {
                        reqCode = 101;
                        break;
                    }
                }
            }
            break;
        case SMART_CONTROL_MULTI_TRIGGER_SCENARIO_LIST:
            // On the scenario list, the scenario action doubles as the request code. Only 632,
            // 633, 1207 and 1208 carry the stored JSON. Loading is turned on for every code here,
            // and onResponse turns it off again only for 608, 629, 631 and 708.
            reqCode = cameraSettings.getScenarioAction();
            if( reqCode == 633
              ||reqCode == 632
              ||reqCode == 1207
              ||reqCode == 1208){
                requestJson = cameraSettings.getRequestJson();
            }
            cameraSettings.setLoading(true);
            break;
        case SMART_CONTROL_MULTI_TRIGGER_SCENARIO_EDIT:
            // The coop code is sent whatever its value. Only 632 and 1207 attach the stored JSON;
            // any other code breaks out early and goes with a null body.
            reqCode = cameraSettings.getCoopCode();
            if (reqCode != 632
            && reqCode != 1207) {
                break;
            }
            requestJson = cameraSettings.getRequestJson();
            break;
        case SMART_CONTROL_MULTI_TRIGGER_SENSOR_LIST:
            reqCode = 708;
            break;
        case SMART_CONTROL_INFO:
            reqCode = 609;
            requestJson = cameraSettings.getRequestJson();
            break;
        // Any other screen sends nothing and returns without logging a code.
        default:
            return ScreenResult.NOT_CHANGE;
        }
        CameraLogger.logTrace("reqCode:" + reqCode);
        sendRequest(reqCode, requestJson);

        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onUiEvent(UiEvent event){
        int req;
        JSONObject requestJson;
        switch (event){
            // Both scenario fetches send only the auth JSON from the CameraSettings singleton.
            // They return right away, and the response arrives later through onResponse.
            case GET_MULTI_TRIGGER_SCENARIO:
                req = 630;
                requestJson = CameraSettings.getInstance().getAuthJson();
                sendRequest(req, requestJson);
                break;
            case GET_MULTI_TRIGGER_THERMOSTAT_SCENARIO:
                req = 1206;
                requestJson = CameraSettings.getInstance().getAuthJson();
                sendRequest(req, requestJson);
                break;
            default:
                break;
        }

        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onResponse(int resType, int resData, int reqCode, JSONObject jobj, UiEvent event) {
        CameraLogger.logTrace("httpStatus:" + resType);
        // 1201 keeps the view manager's pending request, and every other code clears it before the
        // response is handled.
        if (reqCode != 1201){
            viewManager.clearPendingRequest();
        }
        // Loading is turned off for these four codes before the status check, so the indicator
        // stops even when the request failed.
        switch (reqCode){
            case 608:
            case 629:
            case 631:
            case 708:
                cameraSettings.setLoading(false);
                break;
        }
        // Any HTTP status other than 200 shows the communication error dialog. The screen is then
        // told the result with -1 and no JSON.
        if (resType != HttpURLConnection.HTTP_OK){
            viewManager.showDialog(new TransitionRequest(R.string.setting_error, R.string.setting_communication_error, new TransitionParams(R.string.ok)));
            viewManager.handleResponse(reqCode, -1, null, event);
        } else {
            if(jobj != null){
                String logMessage;
                JSONObject monitorJson;
                // 10003 stays as the result when the key is missing or not an int, because
                // org.json's get and getInt throw and the exception is only printed. Such a
                // response then skips parsing but still reaches handleResponse.
                int responseResult = 10003;
                try {
                    Object result = jobj.get("result");
                    if (result != null){
                        responseResult = jobj.getInt("result");
                        CameraLogger.logTrace("Responce Result:" + responseResult);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Parsing happens only when the body's result is 0 and resData is 1. Otherwise the
                // JSON goes to handleResponse untouched.
                if (responseResult == 0 && resData == 1){
                    switch(reqCode){
                        case 629:
                        case 631:
                            // The raw node is kept so that scenario add and remove responses can
                            // update its counts later. parseDeviceListResponse fills the sensor
                            // devices, and parseScenarioListResponse fills the camera devices and
                            // sets scenarioTotal and scenarioMax.
                            cameraSettings.putValue("SmartControlNode", jobj);
                            parseDeviceListResponse(jobj);
                            parseScenarioListResponse(jobj);
                            // This must run after parseScenarioListResponse, which is what sets
                            // scenarioMax and scenarioTotal from this response.
                            DeviceInfo multiTriggerData = (DeviceInfo)cameraSettings.getValue("SmartControlData");
                            if (multiTriggerData != null) {
                                multiTriggerData.setPosition(scenarioMax);
                                multiTriggerData.setSelectedIndex(scenarioTotal);
                            }
                            break;
                        case 708:
                            // The coop device list is built only from the 708 response; the node
                            // is stored through setSmartControlNode, not putValue.
                            cameraSettings.setSmartControlNode(jobj);
                            parseCoopDeviceList(jobj);
                            break;
                        case 632:
                        case 633:
                        case 1207:
                        case 1208: {
                            // 1 counts a scenario up, any other non-zero value counts it down
                            int action = cameraSettings.getScenarioUpdateType();
                            if(action != 0){
                                multiTriggerData = (DeviceInfo)cameraSettings.getValue("SmartControlData");
                                if (multiTriggerData == null) {
                                    logMessage = "MutitriggerData is null.";
                                    CameraLogger.logErrorTrace(logMessage);
                                    break;
                                }
                                monitorJson = (JSONObject) cameraSettings.getValue("SmartControlNode");
                                if (monitorJson == null) {
                                    logMessage = "nodeData is null.";
                                    CameraLogger.logErrorTrace(logMessage);
                                    break;
                                }
                                JSONObject dataJson = monitorJson.optJSONObject("data");
                                if (dataJson == null) {
                                    logMessage = "data is null";
                                    CameraLogger.logErrorTrace(logMessage);
                                    break;
                                }
                                try {
                                    // Works on the stored SmartControlNode rather than on this
                                    // response. For example, a total of 3 becomes 4 when action is
                                    // 1, and 2 for any other non-zero action. A total of 0 never
                                    // goes below 0.
                                    int scenarioTotal = dataJson.getInt("scenarioTotal");
                                    if (action == 1) {
                                        scenarioTotal++;
                                    } else if (scenarioTotal > 0) {
                                        scenarioTotal--;
                                    }
                                    dataJson.put("scenarioTotal", scenarioTotal);
                                    // An empty deviceList leaves the switch after the total has
                                    // already been written, so the scenario list is not re-parsed.
                                    JSONArray dataJsonArray = dataJson.getJSONArray("deviceList");
                                    if (dataJsonArray.length() < 1) {
                                        CameraLogger.logTrace("data is null");
                                        break;
                                    }
                                    // Stays 0 when no entry's deviceNo matches SmartControlData,
                                    // and that 0 is then stored as its scenario count. Only the
                                    // first matching entry is adjusted, by the same rule as the
                                    // total.
                                    int scenarioNum = 0;
                                    for (int i = 0; i < dataJsonArray.length(); i++) {
                                        JSONObject obj_data = (JSONObject) dataJsonArray.get(i);
                                        int deviceNo = obj_data.getInt("deviceNo");
                                        if (deviceNo == multiTriggerData.getDeviceNo()) {
                                            scenarioNum = obj_data.getInt("scenarioNum");
                                            if (action == 1) {
                                                scenarioNum++;
                                            } else if (scenarioNum > 0) {
                                                scenarioNum--;
                                            }
                                            obj_data.put("scenarioNum", scenarioNum);
                                            break;
                                        }
                                    }
                                    // Re-parsing the adjusted node rebuilds the camera device list
                                    // and refreshes the scenarioTotal and scenarioMax fields, so
                                    // the entries it builds see the new total.
                                    parseScenarioListResponse(monitorJson);
                                    DeviceInfo mtd = (DeviceInfo) cameraSettings.getValue("SmartControlData");
                                    if (mtd != null) {
                                        mtd.setSelectedIndex(scenarioTotal);
                                        mtd.setScenarioNum(scenarioNum);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // Reached for every successful response with a body, whether or not it was parsed.
                // The original status and JSON are passed on.
                viewManager.handleResponse(reqCode, resType, jobj, event);
            }else{
                CameraLogger.logTrace("Responce Data is Null!!");
                // A 200 response with no body is reported to the screen the same way as a failed
                // request, with -1 and no JSON.
                viewManager.handleResponse(reqCode, -1, null, event);
            }
        }
        return ScreenResult.NOT_CHANGE;
        }

    @Override
    public ScreenResult onWebApiCallback(HttpRequest request) {
        CameraLogger.logTrace("[WebAPI] eventWebAPICallback");
        // Web API results go straight to the view manager; this handler adds no processing.
        viewManager.handleWebApi(request);
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onSessionStart() {
        // While a lock is held, every session start outside INITIAL_HMDECT issues a code-6
        // resource control request with no UI event, before the base class handles the session
        // start.
        if (viewManager.getCurrentScreen() != ScreenId.INITIAL_HMDECT && requestManager.isResourceLocked()) {
            try {
                requestManager.requestResourceControl(6, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return super.onSessionStart();
    }

    /**
     * Rebuilds the sensor device list from deviceList, keeping only kinds 2, 3, 18, 20, 21 and
     * 132.
     */
    private void parseDeviceListResponse(JSONObject jObj){
        try {
            if (jObj == null) {
                CameraLogger.logTrace("jObj is null");
                return;
            }
            // The list returned by getSensorDevices is cleared first. A non-zero result, missing
            // data, missing or empty deviceList, or no kept kinds therefore leave it empty rather
            // than stale. A JSONException is only printed.
            List<DeviceInfo> mtList = cameraSettings.getSensorDevices();
            if (mtList != null) {
                mtList.clear();
            }

            int nResult = jObj.getInt("result");
            if (nResult != 0) {
                CameraLogger.logTrace("invalid response received:" + nResult);
                return;
            }

            JSONObject dataJson = jObj.optJSONObject("data");
            if (dataJson == null) {
                CameraLogger.logTrace("data is null");
                return;
            }
            if(!dataJson.has("deviceList")){
                CameraLogger.logErrorTrace("deviceList is emp");
                return;
            }
            JSONArray dataJsonArray = dataJson.getJSONArray("deviceList");
            if (dataJsonArray.length() < 1) {
                CameraLogger.logWarn("deviceList is zero");
                return;
            }
            // Each kept entry becomes one DeviceInfo built from the raw entry. The list is stored
            // only when at least one entry matched, and in response order, unlike the other two
            // lists, which are passed through sortDevicesByLocation.
            List<DeviceInfo> data= new ArrayList<DeviceInfo>();
            for (int i = 0; i < dataJsonArray.length(); i++) {
                JSONObject obj_data = (JSONObject) dataJsonArray.get(i);
                int deviceKind = obj_data.getInt("deviceKind");
                switch(deviceKind){
                    case 2:
                    case 3:
                    case 18:
                    case 20:
                    case 21:
                    case 132:
                        data.add(new DeviceInfo(obj_data));
                        break;
                    default:
                        continue;
                }
            }
            if (data.isEmpty()) {
                CameraLogger.logTrace("nodeList is null");
                return;
            }
            cameraSettings.setSensorDevices(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds the camera device list from the devices that collectAvailableDevices picks. As a
     * side effect it updates scenarioTotal and scenarioMax.
     */
    private void parseScenarioListResponse(JSONObject jObj){
        try {
            if (jObj == null) {
                CameraLogger.logTrace("jObj is null");
                return;
            }
            // Cleared up front, so any early return leaves the list returned by getCameraDevices
            // empty.
            List<DeviceInfo> mtList = cameraSettings.getCameraDevices();
            if (mtList != null) {
                mtList.clear();
            }

            int nResult = jObj.getInt("result");
            if (nResult != 0) {
                CameraLogger.logTrace("invalid response received:" + nResult);
                return;
            }

            JSONObject dataJson = jObj.optJSONObject("data");
            if (dataJson == null) {
                CameraLogger.logTrace("data is null");
                return;
            }
            // Takes the whole response, not dataJson; collectAvailableDevices looks up data again
            // itself. Null or an empty result means no device qualified, and the list is left
            // cleared.
            List<DeviceInfo> data = collectAvailableDevices(jObj);
            if (data == null || data.isEmpty()) {
                CameraLogger.logTrace("nodeList is null");
                return;
            }
            cameraSettings.setCameraDevices(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when jobj is null, when scenarioTotal or deviceList is missing, or when
     * deviceList is empty. Otherwise it returns a list, which can be empty.
     */
    private List<DeviceInfo> collectAvailableDevices(JSONObject jobj) {
        CameraLogger.logDebug("Start.");
        List<DeviceInfo> nAvailableDevices = null;
        if(jobj == null) {
            CameraLogger.logErrorTrace("jobj is null");
            return nAvailableDevices;
        }

        try {
            JSONObject dataJson = jobj.optJSONObject("data");
            if(!dataJson.has("scenarioTotal") || !dataJson.has("deviceList")){
                CameraLogger.logErrorTrace("deviceList is emp");
                return nAvailableDevices;
            }
            // These fields are set as soon as both keys are found, before the device list is
            // checked. They therefore change even when an empty deviceList makes the method return
            // null.
            scenarioTotal = dataJson.getInt("scenarioTotal");
            if(dataJson.has("scenarioMax")) {
                scenarioMax = dataJson.getInt("scenarioMax");
            }
            JSONArray dataJsonArray = dataJson.getJSONArray("deviceList");
            if (dataJsonArray.length() < 1) {
                CameraLogger.logErrorTrace("deviceList is zero");
                return nAvailableDevices;
            }
            nAvailableDevices = new ArrayList<DeviceInfo>();
            for (int i = 0; i < dataJsonArray.length(); i++) {
                JSONObject obj_data = (JSONObject) dataJsonArray.get(i);
                int deviceKind = obj_data.getInt("deviceKind");
                // Only kinds 2, 3, 18 and 132 with a scenarioNum of 0 or less are kept. For
                // example, a kind-3 device with scenarioNum 2 is left out, and one with 0 is
                // added. Each added device carries the current scenarioMax as its position and
                // scenarioTotal as its selected index.
                switch(deviceKind) {
                    case 2:
                    case 3:
                    case 18:
                    case 132:
                        int scenarioNum = obj_data.getInt("scenarioNum");
                        if(scenarioNum <= 0){
                            DeviceInfo d = new DeviceInfo(obj_data);
                            d.setPosition(scenarioMax);
                            d.setSelectedIndex(scenarioTotal);
                            nAvailableDevices.add(d);
                        }
                        break;
                }
            }

            // The sorted list replaces the gathered one. A JSONException earlier in the loop skips
            // this and returns the devices gathered so far, unsorted.
            List<DeviceInfo> sortedDevices = sortDevicesByLocation(nAvailableDevices);
            nAvailableDevices = sortedDevices;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CameraLogger.logDebug("End.");
        return nAvailableDevices;
    }

    /**
     * Builds the coop device list from data.devices. Each device kind maps to a fixed sensor kind,
     * and some kinds produce several entries.
     */
    private void parseCoopDeviceList(JSONObject jobj){
        try {
            // Cleared up front, so a non-zero result, missing data or an empty devices array leave
            // the list empty. Unlike the other parsers, a non-empty array always ends in
            // setCoopDevices, even if no kind matched.
            List<DeviceInfo> mtList = cameraSettings.getCoopDevices();
            if (mtList != null) {
                mtList.clear();
            }

            int nResult = jobj.getInt("result");
            if (nResult != 0) {
                CameraLogger.logErrorTrace("invalid response received:" + nResult);
                return;
            }

            JSONObject dataJson = jobj.optJSONObject("data");
            if (dataJson == null) {
                CameraLogger.logTrace("data is null");
                return;
            }
            JSONArray  dataJsonArray = dataJson.getJSONArray("devices");
            if (dataJsonArray.length() < 1) {
                CameraLogger.logErrorTrace("coopList is emp");
                return;
            }
            List<DeviceInfo> data = new ArrayList<DeviceInfo>();
            for (int i = 0; i < dataJsonArray.length(); i++) {
                JSONObject obj_data = (JSONObject) dataJsonArray.get(i);
                int deviceKind = obj_data.getInt("deviceKind");
                // deviceNo, deviceName and the area number are read for every entry before the
                // kind is checked. A missing key on any entry, even one of a skipped kind, throws
                // and stops the whole parse with nothing stored.
                int deviceNo = obj_data.getInt("deviceNo");
                String deviceName = obj_data.getString("deviceName");
                int areaNo;
                // Kind 13 takes its area from the connected device. For example,
                // connectedDeviceKind 255 gives area 31, 0 gives 255, and any other value reads
                // connectedDeviceAreaNo. Every other kind reads deviceAreaNo.
                if(deviceKind == 13){
                    int connectedDeviceKind = obj_data.getInt("connectedDeviceKind");
                    if(connectedDeviceKind == 255)
                        areaNo = 31;
                    else if(connectedDeviceKind == 0)
                        areaNo = 255;
                    else
                        areaNo = obj_data.getInt("connectedDeviceAreaNo");
                }else
                    areaNo = obj_data.getInt("deviceAreaNo");
                // Each case builds its last entry here, and the shared add below stores it. Cases
                // that produce extra entries add those inside the case.
                DeviceInfo obj = null;
                switch(deviceKind)
                {
                    case 2:
                        // An indoor camera yields three entries, with sensor kinds 4, 6 and then
                        // 5, the last added after the switch. Any other kind-2 device yields a
                        // single entry of sensor kind 3.
                        if(obj_data.optBoolean("isIndoorCamera", false)) {
                            obj = new DeviceInfo(obj_data);
                            obj.setSensorNo(deviceNo);
                            obj.setSensorKind(4);
                            obj.setSensorName(deviceName);
                            obj.setSensorAreaNo(areaNo);
                            data.add(obj);

                            obj = new DeviceInfo(obj_data);
                            obj.setSensorNo(deviceNo);
                            obj.setSensorKind(6);
                            obj.setSensorName(deviceName);
                            obj.setSensorAreaNo(areaNo);
                            data.add(obj);

                            obj = new DeviceInfo(obj_data);
                            obj.setSensorNo(deviceNo);
                            obj.setSensorKind(5);
                            obj.setSensorName(deviceName);
                            obj.setSensorAreaNo(areaNo);
                            break;
                        }else{
                            obj = new DeviceInfo(obj_data);
                            obj.setSensorNo(deviceNo);
                            obj.setSensorKind(3);
                            obj.setSensorName(deviceName);
                            obj.setSensorAreaNo(areaNo);
                            break;
                        }
                    // From here on, each single-entry case maps device kind to sensor kind: 4 to
                    // 0, 5 to 1, 6 to 2, 10 to 9, 11 to 8, 13 to 10, 16 to 11, 17 to 12, 18 to 13,
                    // 20 to 16 and 21 to 17.
                    case 4:
                        obj = new DeviceInfo(obj_data);
                        obj.setSensorNo(deviceNo);
                        obj.setSensorKind(0);
                        obj.setSensorName(deviceName);
                        obj.setSensorAreaNo(areaNo);
                        break;
                    case 5:
                        obj = new DeviceInfo(obj_data);
                        obj.setSensorNo(deviceNo);
                        obj.setSensorKind(1);
                        obj.setSensorName(deviceName);
                        obj.setSensorAreaNo(areaNo);
                        break;
                    case 6:
                        obj = new DeviceInfo(obj_data);
                        obj.setSensorNo(deviceNo);
                        obj.setSensorKind(2);
                        obj.setSensorName(deviceName);
                        obj.setSensorAreaNo(areaNo);
                        break;
                    case 10:
                        obj = new DeviceInfo(obj_data);
                        obj.setSensorNo(deviceNo);
                        obj.setSensorKind(9);
                        obj.setSensorName(deviceName);
                        obj.setSensorAreaNo(areaNo);
                        break;
                    case 11:
                        obj = new DeviceInfo(obj_data);
                        obj.setSensorNo(deviceNo);
                        obj.setSensorKind(8);
                        obj.setSensorName(deviceName);
                        obj.setSensorAreaNo(areaNo);
                        break;
                    case 13:
                        obj = new DeviceInfo(obj_data);
                        obj.setSensorNo(deviceNo);
                        obj.setSensorKind(10);
                        obj.setSensorName(deviceName);
                        obj.setSensorAreaNo(areaNo);
                        break;
                    case 16:
                        obj = new DeviceInfo(obj_data);
                        obj.setSensorNo(deviceNo);
                        obj.setSensorKind(11);
                        obj.setSensorName(deviceName);
                        obj.setSensorAreaNo(areaNo);
                        break;
                    case 17:
                        obj = new DeviceInfo(obj_data);
                        obj.setSensorNo(deviceNo);
                        obj.setSensorKind(12);
                        obj.setSensorName(deviceName);
                        obj.setSensorAreaNo(areaNo);
                        break;
                    case 18:
                        obj = new DeviceInfo(obj_data);
                        obj.setSensorNo(deviceNo);
                        obj.setSensorKind(13);
                        obj.setSensorName(deviceName);
                        obj.setSensorAreaNo(areaNo);
                        break;
                    case 20:
                        obj = new DeviceInfo(obj_data);
                        obj.setSensorNo(deviceNo);
                        obj.setSensorKind(16);
                        obj.setSensorName(deviceName);
                        obj.setSensorAreaNo(areaNo);
                        break;
                    case 21:
                        obj = new DeviceInfo(obj_data);
                        obj.setSensorNo(deviceNo);
                        obj.setSensorKind(17);
                        obj.setSensorName(deviceName);
                        obj.setSensorAreaNo(areaNo);
                        break;
                    case 132:
                        // Kind 132 yields three entries. The first uses the entry's own
                        // sensorKind, or 18 when absent, followed by 20 and 19. Their names come
                        // from DeviceInfo.getName rather than the deviceName read above.
                        int sensorKind = obj_data.optInt("sensorKind", 18);
                        obj = new DeviceInfo(obj_data);
                        obj.setSensorNo(deviceNo);
                        obj.setSensorKind(sensorKind);
                        obj.setSensorName(obj.getName());
                        obj.setSensorAreaNo(areaNo);
                        data.add(obj);

                        obj = new DeviceInfo(obj_data);
                        obj.setSensorNo(deviceNo);
                        obj.setSensorKind(20);
                        obj.setSensorName(obj.getName());
                        obj.setSensorAreaNo(areaNo);
                        data.add(obj);

                        obj = new DeviceInfo(obj_data);
                        obj.setSensorNo(deviceNo);
                        obj.setSensorKind(19);
                        obj.setSensorName(obj.getName());
                        obj.setSensorAreaNo(areaNo);
                        break;
                    // Unlisted kinds skip the shared add below, so they produce no entry.
                    default:
                        continue;
                }
                if(obj != null)
                    data.add(obj);
            }
            // Every coop entry built from the response is sorted before it is stored, including
            // the extra entries for indoor cameras and kind 132.
            List<DeviceInfo> sortedDevices = sortDevicesByLocation(data);
            cameraSettings.setCoopDevices(sortedDevices);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
}
