/*
 * Abstract base activity for smart-control scenario screens. It builds the dialogs for choosing an
 * action device, a trigger sensor, a target device and weekdays, and turns the choice into a
 * SensorScenario held in appState for the edit screen. Choices travel through shared state: an
 * action-choice click sets selectedKind and a trigger request code, then recordUserInteraction
 * sends an HTTP request event whose reply comes back through handleResponse. Thermostat work goes
 * through the repository singleton: the user id is checked, the device list is merged with
 * scenario counts from stored node data, and a default setting is derived from current thermostat
 * and fan data. The list dialogs tag their ListViews with ids 5, 6 and 10 so that
 * adjustDialogHeight and the weekday helpers can find them again.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.HoneywellApi;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.security.settings.SensorScenario;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkJsonBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class SmartControlScenarioActivity extends HdcamConnectBaseActivity
        implements AdapterView.OnItemClickListener {

    protected ListView scenarioListView;
    protected ListView actionListView;
    protected ListView thermostatListView;
    /**
     * Device kind picked in the action-choice dialog (2, 3, 18, 21 or 131 in this class);
     * setupScenarioList reads it to choose which devices to list.
     */
    protected int selectedKind = 2;
    protected int initialMode = 1;
    /**
     * Filled only when showDialogMessage builds screen 9, so it stays null until that dialog has
     * been shown.
     */
    protected CheckBox motionLightCheckBox = null;
    /**
     * Shared singleton used for user id, tokens, device list and thermostat/fan data in every
     * thermostat path below.
     */
    protected HoneywellApi repository = HoneywellApi.getInstance();

    /**************************************************************
     *                                                             *
     *                     Inner Class                             *
     *                                                             *
     **************************************************************/
    private class ScenarioComparator implements Comparator {
        /**
         * Orders devices by ascending device number, e.g. numbers 5, 2, 9 sort to 2, 5, 9; equal
         * numbers compare as 0, so their relative order depends on the sort.
         */
        public int compareDeviceNo(DeviceInfo a, DeviceInfo b)  {
            if (a.getDeviceNo() > b.getDeviceNo()) { return 1; }
            else if (a.getDeviceNo() == b.getDeviceNo()) { return 0; }
            else { return -1; }
        }
        @Override
        public int compare(Object arg0, Object arg1) {
            // Raw Comparator: both arguments are cast to DeviceInfo, so passing any other type
            // throws ClassCastException.
            return compareDeviceNo((DeviceInfo)arg0, (DeviceInfo)arg1);
        }
    }

    /**************************************************************
     *                                                             *
     *                Overriding Function Area                     *
     *                                                             *
     **************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the base activity is set up before the title is applied.
        setAutomationTitle();

        if(appSettings.isDemoMode()) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears any progress indicator left by recordUserInteraction or sendCommandIfReady so it
        // does not remain when the screen loses focus.
        screenController.dismissProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both runnables are posted on the inherited handler; removing them here stops a queued
        // BACK event or pending work from firing after the activity is gone.
        if (handler != null) {
            if (pendingTask != null) {
                handler.removeCallbacks(pendingTask);
            }
            if (backTask != null) {
                handler.removeCallbacks(backTask);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is turned into a BACK event for the screen controller and consumed, so
            // super.onKeyUp is not called and the Activity's default back handling does not run
            // here.
            screenController.dispatchEvent(UiEvent.BACK);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Always returns true, so the options menu is shown whatever super returned.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Returns true for every item, marking each selection as handled even if super did nothing
        // with it.
        return true;
    }

    /**
     * Does nothing here, yet every list built below registers this activity as its item listener,
     * so clicks only take effect where this is overridden.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    @Override
    public void onTemperatureHelpClick() {
    }

    @Override
    public void updateSession() {
        super.updateSession();
        // A session refresh ends any wait, so the progress indicator is cleared after the base
        // update.
        screenController.dismissProgress();
    }

    @Override
    public void onGeofenceEditClicked(){
    }

    @Override
    public void onGeofenceToggled(){
    }

    /**
     * Compares the user id held in appState with the repository's user id. On a mismatch the
     * stored tokens are cleared, dialog 12 with the no-access message is shown and false is
     * returned; true means the ids agree and the caller may continue.
     */
    public boolean createLocationCallback(){
        CameraLogger.logTrace("checkUserId");
        int server_userid = appState.getConnectionState2();
        int hserver_userid = repository.getUserId();
        if (server_userid != hserver_userid) {
            repository.clearTokens();
            CameraLogger.logWarn("[WebAPI] userid diff. hub=" + server_userid
                    + " H_SERVER=" + hserver_userid);
            ViewManager.TransitionRequest req = new ViewManager.TransitionRequest(
                    12,
                    R.string.dialog_title_notice,
                    R.string.thermostat_no_access_msg,
                    new ViewManager.TransitionParams(
                            R.string.ok));
            showDialog(req);
            return false;
        }
        return true;
    }

    /**
     * Rebuilds appState's thermostat device list from the repository devices and the node data
     * stored under SmartControlNode. It returns true only when the device list is non-empty and
     * the node has a data object; each other path shows dialog 7 and returns false.
     */
    public boolean requestGpsUpdates(){
        CameraLogger.logTrace("[Thermostat] createThermostatActionList");
        JSONArray deviceList = repository.getDevices();
        if (deviceList != null && deviceList.length() > 0) {
            JSONObject jobj_node = (JSONObject)appState.getData("SmartControlNode");
            if (jobj_node == null) {
                CameraLogger.logErrorTrace("nodeData is null.");
                ViewManager.TransitionRequest req = new ViewManager.TransitionRequest(
                        7,
                        R.string.dialog_title_notice,
                        R.string.thermostat_no_registered_errmsg,
                        new ViewManager.TransitionParams(
                                R.string.ok));
                showDialog(req);
            } else {
                JSONObject jobj_data = jobj_node.optJSONObject("data");
                if (jobj_data != null) {
                    // Total and maximum scenario counts apply to the whole node, so every
                    // DeviceInfo below gets the same two values.
                    int nodeNum =
                            jobj_data.optInt("scenarioTotal");
                    int max = jobj_data.optInt("scenarioMax");
                    // Cleared before the loop so repeated calls replace the list instead of
                    // appending duplicates.
                    appState.clearThermostatDevices();
                    for (int i = 0; i < deviceList.length(); i++) {
                        JSONObject jsonDevice = deviceList.optJSONObject(i);
                        if (jsonDevice == null) continue;
                        // Defaults differ on purpose: a device without deviceID gives -2 and a
                        // node entry without thermostatId gives -1, so two missing ids never match
                        // each other.
                        int thermostatId = jsonDevice.optInt("deviceID", -2);
                        int thermostatScenarioNum = 0;
                        JSONArray jDeviceList =
                                jobj_data.optJSONArray("deviceList");
                        if (jDeviceList != null) {
                            // Linear search for the node entry of this thermostat; the first match
                            // wins and scenarioNum stays 0 when none is found.
                            for (int j = 0; j < jDeviceList.length(); j++) {
                                JSONObject jItem = (JSONObject) jDeviceList.opt(j);
                                if (jItem != null) {
                                    int id = jItem.optInt("thermostatId", -1);
                                    if (id == thermostatId) {
                                        thermostatScenarioNum = jItem.optInt("scenarioNum");
                                        break;
                                    }
                                }
                            }
                        }
                        try {
                            // A device whose JSON cannot be parsed is skipped after the stack
                            // trace, and the loop goes on with the rest.
                            DeviceInfo deviceInfo = new DeviceInfo(
                                    131, jsonDevice);
                            deviceInfo.setScenarioNum(thermostatScenarioNum);
                            // Position carries scenarioMax and selected index carries
                            // scenarioTotal; e.g. data with scenarioTotal 3 and scenarioMax 10
                            // gives every device position 10 and selected index 3.
                            deviceInfo.setPosition(max);
                            deviceInfo.setSelectedIndex(nodeNum);
                            appState.addDevice(deviceInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                } else {
                    CameraLogger.logErrorTrace("data is null");
                    ViewManager.TransitionRequest req = new ViewManager.TransitionRequest(
                            7,
                            R.string.dialog_title_notice,
                            R.string.thermostat_no_registered_errmsg,
                            new ViewManager.TransitionParams(
                                    R.string.ok));
                    showDialog(req);
                }
            }
        } else {
            ViewManager.TransitionRequest req = new ViewManager.TransitionRequest(
                    7,
                    R.string.dialog_title_notice,
                    R.string.thermostat_no_registered_errmsg,
                    new ViewManager.TransitionParams(
                            R.string.ok));
            showDialog(req);
        }
        return false;
    }

    /**
     * Builds request parameters for the thermostat chosen in SmartControlData and stores them in
     * appState before sending the scenario fetch event. The progress indicator stays up until a
     * response reaches handleResponse or the screen pauses.
     */
    public void requestThermostatScenario(){
        DeviceInfo device = (DeviceInfo)appState.getData("SmartControlData");
        JSONObject json = new JSONObject();
        try {
            // Fixed server id 2 and device kind 131 are sent with every thermostat scenario
            // request.
            json.put("serverId", 2);
            json.put("userId",
                    repository.getUserId());
            json.put("deviceKind", 131);
            json.put("thermostatId",
                    device.getThermostatId());
            appState.setRequestParams(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        screenController.showProgress();
        screenController.sendEvent(UiEvent.GET_MULTI_TRIGGER_THERMOSTAT_SCENARIO);
    }

    @Override
    public void verifyLink(){
    }

    /**************************************************************
     *                                                             *
     *                    Override API Area                       *
     *                                                             *
     **************************************************************/
    protected void recordUserInteraction() {
        // Shared send path for all action-choice clicks: the trigger request code must already be
        // set in appState, because only the generic HTTP_REQUEST event is sent here.
        CameraLogger.logTrace("send HTTP Request");
        screenController.showProgress();
        screenController.sendEvent(UiEvent.HTTP_REQUEST);
    }

    /**
     * Empty here; setSettings and the thermostat click call it, so those paths only take effect
     * where it is overridden.
     */
    protected void startOutsideHouseConnect() {
    }

    @Override
    public void handleResponse(int request, int result, JSONObject response, UiEvent event) {
        super.handleResponse(request, result, response, event);
        // Request 1201, set by the thermostat click in the multi-trigger case, keeps the progress
        // indicator up; every other request clears it after the base handler runs.
        if (request == 1201) {
            return;
        }
        screenController.dismissProgress();
    }

    /**************************************************************
     *                                                             *
     *                     Override Honeywell API                  *
     *                                                             *
     **************************************************************/
    @Override
    public void setSettings(HttpRequest request){
        // Callback for finished web requests; the base handler runs first, then only requests
        // whose URL matches the group string are handled here.
        super.setSettings(request);
        CameraLogger.logTrace("[WebAPI] notifyWebAPICallback");
        if (!request.matchesUrl("Honeywell")) {
            CameraLogger.logTrace("[WebAPI] different groups");
            return;
        }
        // A 401 on any request except code 1 triggers a token refresh and stops, so codes 2 to 4
        // are handled only on non-401 replies.
        if (request.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED &&
                request.getRequestCode() != 1) {
            CameraLogger.logWarn("[WebAPI] unauthorized");
            repository.requestAccessTokenRefresh();
            return;
        }

        switch (request.getRequestCode()) {
            case 2:
                // Code 2 ends the token update; on the expected status the connect step is run
                // again.
                if (HoneywellApi.isExpectedStatus(request)) {
                    CameraLogger.logTrace("[WebAPI] update token success");
                    startOutsideHouseConnect();
                } else {
                    CameraLogger.logWarn("[WebAPI] update token failed");
                }
                break;
            case 3:
                if (HoneywellApi.isExpectedStatus(request)) {
                    // Code 3: when the user id from CameraSettings equals the account user id, the
                    // access list is requested and tokens restored; otherwise the connect step is
                    // started instead.
                    if (CameraSettings.getInstance().getConnectionState2() == repository.getUserId()) {
                        repository.requestAccessControlList();
                        repository.restoreTokens();
                    } else {
                        CameraLogger.logWarn("[WebAPI] userid is diff");
                        startOutsideHouseConnect();
                    }
                } else {
                    CameraLogger.logWarn("[WebAPI] get account info failed");
                }
                break;
            case 4:
                if (HoneywellApi.isExpectedStatus(request)) {
                    // Code 4 only logs the access-list result; nothing else changes.
                    CameraLogger.logTrace("[WebAPI] get ACL success");
                } else {
                    CameraLogger.logWarn("[WebAPI] get ACL failed");
                }
                break;
            default:
                break;
        }
    }

    /**************************************************************
     *                                                             *
     *                Scenario API                                 *
     *                                                             *
     **************************************************************/
    protected void loadScenarioListAll(JSONObject json, DeviceInfo device) {
        // Replaces the device's scenario entries with data.scenarioList in server order. Missing
        // data, a missing key or an empty array return before clearEntries, so existing entries
        // are kept in those cases.
        JSONObject dataObj = json.optJSONObject("data");
        if (dataObj == null) {
            CameraLogger.logErrorTrace("data is null");
            return;
        }
        if (!dataObj.has("scenarioList")) return;
        try {
            JSONArray ary = dataObj.getJSONArray("scenarioList");
            if (ary.length() == 0) return;
            // Entries are cleared only once a non-empty array is in hand; a JSONException on a
            // later element leaves the device with the entries added before it.
            device.clearEntries();
            for (int idx = 0; idx < ary.length(); idx++) {
                device.addEntry(ary.getJSONObject(idx));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void loadScenarioList(JSONObject json, DeviceInfo device) {
        // Same input rules as loadScenarioListAll, but entries with scenarioKind 1 come first,
        // reordered by startingTime, followed by all other entries in their original order.
        JSONObject dataObj = json.optJSONObject("data");
        if (dataObj == null) {
            CameraLogger.logErrorTrace("data is null");
            return;
        }
        if (!dataObj.has("scenarioList")) {
            return;
        }
        try {
            JSONArray ary = dataObj.getJSONArray("scenarioList");
            if (ary.length() == 0) {
                return;
            }
            device.clearEntries();

            JSONArray homeAry = new JSONArray();
            JSONArray otherAry = new JSONArray();
            for (int idx = 0; idx < ary.length(); idx++) {
                JSONObject json_sub = ary.getJSONObject(idx);
                // getInt throws when scenarioKind is absent, which aborts the load after
                // clearEntries has already emptied the device.
                if (json_sub.getInt("scenarioKind") == 1) {
                    homeAry.put(json_sub);
                } else {
                    otherAry.put(json_sub);
                }
            }
            // A single kind-1 entry needs no sorting; e.g. input [A kind 3, B kind 1, C kind 1]
            // becomes B and C in startingTime order, then A.
            if (homeAry.length() > 1) {
                homeAry = NetworkJsonBuilder.sortJsonByKeyAlt(
                        homeAry, "startingTime");
            }

            // Other kinds are appended after the kind-1 entries, keeping their server order.
            if (otherAry.length() > 0) {
                for (int idx = 0; idx < otherAry.length(); idx++) {
                    homeAry.put(otherAry.getJSONObject(idx));
                }
            }
            for (int idx = 0; idx < homeAry.length(); idx++) {
                device.addEntry(homeAry.getJSONObject(idx));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the session's resource is not locked and the control request was
     * issued; the progress indicator is shown in that case only. A locked resource or a
     * JSONException gives false with no progress shown.
     */
    protected boolean sendCommandIfReady(UiEvent event) {
        if (!sessionManager.isResourceLocked()) {
            ResourceControl resCtrl = ResourceControl.getInstance();
            try {
                resCtrl.requestResourceControl(6, event);
                screenController.showProgress();
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    // Builds the default thermostat setting from the current device, thermostat and fan data.
    public SensorScenario.ThermostatState buildThermostatSetting(int thermostatId) {
        // Returns null unless the device id is found and both thermostat and fan data are
        // non-empty; each null path logs which piece was missing.
        JSONObject deviceInfo = repository.findDeviceById(thermostatId);
        if (deviceInfo != null && deviceInfo.length() != 0) {
            JSONObject thermostatData = repository.getThermostatData();
            if (thermostatData != null && thermostatData.length() != 0) {
                HoneywellApi.ThermostatState thermostatState =
                        new HoneywellApi.ThermostatState(thermostatData);
                JSONObject fanData = repository.getFanData();
                if (fanData != null && fanData.length() != 0) {
                    // Fan state is built with the thermostat's schedule capability, so thermostat
                    // data must be read first.
                    HoneywellApi.FanState fanState =
                            new HoneywellApi.FanState(fanData, thermostatState.isScheduleCapable());
                    SensorScenario.ThermostatState setting = new SensorScenario.ThermostatState();
                    // Template only: openScenarioEdit copies it nine times and overwrites mode and
                    // profileType on each copy.
                    setting.triggerKind = 0;
                    setting.profileType = 0;
                    setting.mode = convertSystemMode(thermostatState.getMode());
                    setting.heatSetPoint = thermostatState.getHeatSetpoint();
                    setting.coolSetPoint = thermostatState.getCoolSetpoint();
                    // Status is fixed at 3 for every default setting.
                    setting.status = 3;
                    setting.fan = convertFanMode(fanState.getMode());
                    return setting;
                }
                CameraLogger.logTrace("[Thermostat] thermostat fan data null");
                return null;
            }
            CameraLogger.logErrorTrace("[Thermostat] thermostat data is null");
            return null;
        }
        CameraLogger.logErrorTrace("[Thermostat] thermostat device info is null");
        return null;
    }

    /**
     * Case-insensitive match of the thermostat mode string to a numeric mode, e.g. "cool" gives 4
     * and any unlisted string gives 0. mode must not be null, since equalsIgnoreCase is called on
     * it.
     */
    public int convertSystemMode(String mode) {
        if (mode.equalsIgnoreCase("Auto")) {
            return 6;
        }
        if (mode.equalsIgnoreCase("Cool")) {
            return 4;
        }
        if (mode.equalsIgnoreCase("Off")) {
            return 3;
        }
        if (mode.equalsIgnoreCase("Heat")) {
            return 2;
        }
        if (mode.equalsIgnoreCase("EmergencyHeat")) {
            return 1;
        }
        return 0;
    }

    /**
     * Case-insensitive match of the fan mode string, e.g. "ON" gives 2 and an unlisted string
     * gives 0; mode must not be null.
     */
    public int convertFanMode(String mode) {
        if (mode.equalsIgnoreCase("FollowSchedule")) {
            return 4;
        }
        if (mode.equalsIgnoreCase("Circulate")) {
            return 3;
        }
        if (mode.equalsIgnoreCase("On")) {
            return 2;
        }
        if (mode.equalsIgnoreCase("Auto")) {
            return 1;
        }
        return 0;
    }

    /**************************************************************
     *                                                             *
     *                Event Handler                                *
     *                                                             *
     **************************************************************/
    protected final Runnable backTask = new Runnable() {
        @Override
        public void run() {
            screenController.sendEvent(UiEvent.BACK);
        }
    };
    /**
     * Null until assigned; when set, onDestroy removes it from the handler together with backTask.
     */
    protected Runnable pendingTask = null;

    /**************************************************************
     *                                                             *
     *                Dialog Show Area                             *
     *                                                             *
     **************************************************************/
    protected void showRecordingAlert() {
        // Dialog 14 with a single OK button warns about smart recording.
        ViewManager.TransitionRequest req = new ViewManager.TransitionRequest(
                14,
                R.string.dialog_title_notice,
                R.string.hdcam_notify_scenario_smart_recording_alert,
                new ViewManager.TransitionParams(
                        R.string.ok));
        showDialog(req);
    }

    @SuppressLint("InflateParams")
    protected void showMaxScenariosDialog(AlertDialog.Builder builder, int max_scenarios) {
        // Inflated with a null parent because the view is handed to the AlertDialog builder, which
        // supplies the parent.
        View dialogView = getLayoutInflater().inflate(R.layout.description_dialog_kakin_link, null);

        TextView dialogMessage = (TextView) dialogView.findViewById(R.id.message);
        String message = getString(R.string.max_scenarios_message, max_scenarios);

        // The upgrade hint and link are added only when neither plan flag is set and the limit is
        // not 50; e.g. limit 10 on neither plan adds them, while limit 50 never does.
        if(!appState.isPremiumPlan() && !appState.isKeepPlan()
                && max_scenarios != 50)
        {
            message += "\n\n" + getString(R.string.smart_control_presentation_premium_plan);

            View btn_goto_webpage = dialogView.findViewById(R.id.btn_goto_webpage);
            // The layout may lack this button, so the null check keeps the message path working
            // without it.
            if(btn_goto_webpage != null) {
                btn_goto_webpage.setVisibility(View.VISIBLE);
                btn_goto_webpage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(getString(R.string.kakin_website_url));
                    }
                });
            }
        }

        // Text is set after the optional append, so the hint lands below the limit message.
        dialogMessage.setText(message);

        builder.setView(dialogView);
    }

    /**
     * Attaches a message layout to the builder for screens 13 and 9 only; any other id returns
     * without calling setView, leaving the builder unchanged.
     */
    protected void showDialogMessage(int screenId, AlertDialog.Builder builder){
        LayoutInflater inflater = (LayoutInflater)getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog, null);
        TextView message;
        switch (screenId) {
            case 13:
                message = (TextView) layout.findViewById(R.id.dialog_message);
                message.setText(R.string.switch_mode_help_message_for_smart_control);
                break;
            case 9:
                // Screen 9 reveals the checkbox and keeps it in motionLightCheckBox so its state
                // can be read after the dialog closes.
                motionLightCheckBox = (CheckBox) layout.findViewById(R.id.dialog_check);
                motionLightCheckBox.setVisibility(View.VISIBLE);
                message = (TextView) layout.findViewById(R.id.dialog_message);
                message.setText(R.string.smart_control_motion_light_dialog_message);
                break;
            default:
                return;
        }
        builder.setView(layout);
    }

    /**
     * Builds the action-device choice view. Each row click checks that a device of its kind exists
     * (else dialog 7), sets selectedKind and a trigger request code, then sends the HTTP request.
     * nextActivity picks the multi-trigger or single-trigger request slot.
     */
    protected void showActionChoiceDialog(int screenId, AlertDialog.Builder builder, final Class<?> nextActivity){
        LayoutInflater inflater = (LayoutInflater)getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_multitrigger_action_choice, null);

        TextView cam = (TextView) layout.findViewById(R.id.camera_recording_view);
        TextView plug = (TextView) layout.findViewById(R.id.smart_plug_view);
        TextView motion_light = (TextView) layout.findViewById(R.id.motion_light_view);
        LinearLayout motion_light_layout = (LinearLayout)
                layout.findViewById(R.id.motion_light_layout);
        // Motion-light row shows when the hub is at 330 or above and rate 14 is allowed, or when
        // any kind-18 device already exists.
        if((appState.getHubVersion() >= 330
                && isAllowedRate(14, 330))
                || !appState.getDevicesByKind(18).isEmpty())
        {
            motion_light_layout.setVisibility(View.VISIBLE);
        }
        TextView thermostat = (TextView) layout.findViewById(R.id.thermostat_view);
        LinearLayout thermostat_layout = (LinearLayout) layout.findViewById(R.id.thermostat_layout);
        // Thermostat row needs both a linked thermostat and a hub device that reports one
        // available.
        if (appState.isThermostatLinked()) {
            DeviceInfo device = appState.getHubDevice();
            if (device.isThermostatAvailable()) {
                thermostat_layout.setVisibility(View.VISIBLE);
            }
        }
        TextView smartswitch = (TextView) layout.findViewById(R.id.smartswitch_view);
        LinearLayout smartswitch_layout =
                (LinearLayout) layout.findViewById(R.id.smartswitch_layout);
        // Smart-switch row needs hub 340 or above plus device support or either allowed rate 15 or
        // 16.
        if((appState.getHubVersion() >= 340) && (appState.getHubDevice().isSmartSwitchAvailable()
                || (isAllowedRate(15, 340)) || (isAllowedRate(16, 340))))
        {
            smartswitch_layout.setVisibility(View.VISIBLE);
        }

        // Setting action for action choice dialog.
        cam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each click handler runs grantPermission before its device check.
                grantPermission();
                if (appState.getDevicesByKind(2).isEmpty()) {
                    ViewManager.TransitionRequest req = new ViewManager.TransitionRequest(
                            7,
                            R.string.dialog_title_notice,
                            R.string.scenario_not_camera_message,
                            new ViewManager.TransitionParams(
                                    R.string.ok));
                    showDialog(req);
                    return;
                }
                selectedKind = 2;
                // Class identity decides the request slot; both slots get request code 708.
                if (nextActivity.equals(SmartControlMultiTriggerActivity.class)) {
                    appState.setMultiTriggerRequest(708);
                } else {
                    appState.setSingleTriggerRequest(708);
                }
                recordUserInteraction();
            }
        });
        plug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                grantPermission();
                if (appState.getDevicesByKind(3).isEmpty()) {
                    ViewManager.TransitionRequest req = new ViewManager.TransitionRequest(
                            7,
                            R.string.dialog_title_notice,
                            R.string.scenario_not_plug_message,
                            new ViewManager.TransitionParams(
                                    R.string.ok));
                    showDialog(req);
                    return;
                }
                selectedKind = 3;
                if (nextActivity.equals(SmartControlMultiTriggerActivity.class)) {
                    appState.setMultiTriggerRequest(708);
                } else {
                    appState.setSingleTriggerRequest(708);
                }
                recordUserInteraction();
            }
        });
        motion_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grantPermission();
                if(appState.getDevicesByKind(18).isEmpty()) {
                    ViewManager.TransitionRequest req = new ViewManager.TransitionRequest(
                            7,
                            R.string.dialog_title_notice,
                            R.string.scenario_not_motion_light_message,
                            new ViewManager.TransitionParams(R.string.ok));
                    showDialog(req);
                    return;
                }
                selectedKind = 18;
                if(nextActivity.equals(SmartControlMultiTriggerActivity.class)) {
                    appState.setMultiTriggerRequest(708);
                }
                else {
                    appState.setSingleTriggerRequest(708);
                }
                recordUserInteraction();
            }
        });

        thermostat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                grantPermission();
                // The thermostat row has no device-count check; in the multi-trigger case it
                // clears the repository devices and sends request 1201, which handleResponse
                // leaves with progress showing.
                selectedKind = 131;
                if (nextActivity.equals(SmartControlMultiTriggerActivity.class)) {
                    repository.clearDevices();
                    appState.setMultiTriggerRequest(1201);
                    recordUserInteraction();
                } else {
                    // Single-trigger thermostat goes straight to the connect step, with no HTTP
                    // request from here.
                    startOutsideHouseConnect();
                }
            }
        });
        smartswitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                grantPermission();
                if (appState.getDevicesByKind(21).isEmpty()) {
                    ViewManager.TransitionRequest req = new ViewManager.TransitionRequest(
                            7,
                            R.string.dialog_title_notice,
                            R.string.scenario_not_smart_switch_message,
                            new ViewManager.TransitionParams(
                                    R.string.ok));
                    showDialog(req);
                    return;
                }
                selectedKind = 21;
                if (nextActivity.equals(SmartControlMultiTriggerActivity.class)) {
                    appState.setMultiTriggerRequest(708);
                } else {
                    appState.setSingleTriggerRequest(708);
                }
                recordUserInteraction();
            }
        });

        builder.setView(layout);
    }

    /**
     * Builds the trigger list (id 6) for the target device. Thermostats (kind 131) get three fixed
     * entries with sensor kinds 1 to 3; other kinds get the sensor list sorted by device number
     * with synthetic schedule entries inserted at the front.
     */
    protected void showSensorListDialog(int screenId, AlertDialog.Builder builder, DeviceInfo device) {
        actionListView = new ListView(this);
        List<DeviceInfo> deviceList = new ArrayList<>();
        if (device.getDeviceKind() == 131) {
            for (int i = 0; i < 3; i++) {
                JSONObject obj = new JSONObject();
                try {
                    switch(i) {
                        case 0:
                            obj.put("sensorKind", 1);
                            obj.put("sensorName",
                                    this.getString(R.string.sensor_home_arm));
                            break;
                        case 1:
                            obj.put("sensorKind", 2);
                            obj.put("sensorName",
                                    this.getString(R.string.sensor_out_arm));
                            break;
                        case 2:
                            obj.put("sensorKind", 3);
                            obj.put("sensorName",
                                    this.getString(R.string.sensor_disarm));
                            break;
                    }
                    // Each fixed entry is a DeviceInfo of kind 131 built from the small JSON
                    // object above; a JSONException skips just that entry.
                    deviceList.add(new DeviceInfo(131, obj));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            List<DeviceInfo> asyncList = appState.getSensorList();
            if (asyncList != null && !asyncList.isEmpty()) {
                // Collections.sort reorders the list object that appState returned.
                Collections.sort(asyncList, new ScenarioComparator());
            }
            List<DeviceInfo> source = asyncList;

            // Motion light: other motion lights with the same device number are left out, and one
            // entry of sensor kind 7 goes first unless the list already starts with kind 7.
            if (device.getDeviceKind() == 18) {
                List<DeviceInfo> filtered = new ArrayList<>();
                for (DeviceInfo item : source) {
                    if (item.getDeviceKind() == 18 &&
                            device.getDeviceNo() == item.getDeviceNo()) {
                        continue;
                    }
                    filtered.add(item);
                }
                source = filtered;
                DeviceInfo add_schedule = new DeviceInfo();
                add_schedule.setSensorAreaNo(31);
                add_schedule.setSensorKind(7);
                add_schedule.setSensorName("");
                add_schedule.setSensorNo(0);

                if (!source.isEmpty()) {
                    if (source.get(0).getSensorKind() != 7) {
                        source.add(0, add_schedule);
                    }
                } else {
                    source.add(add_schedule);
                }

            } else {
                if (source != null && !source.isEmpty()) {
                    // Elements are copied into deviceList, so the insertions below change
                    // deviceList and not the list from appState.
                    deviceList.addAll(source);
                }
                DeviceInfo add_schedule = new DeviceInfo();
                add_schedule.setSensorAreaNo(31);
                add_schedule.setSensorKind(-1);
                add_schedule.setSensorName("");
                add_schedule.setSensorNo(0);
                // A sensor-kind -1 entry is kept at index 0; it is added when the list is empty or
                // its first entry is not kind -1.
                if (deviceList.isEmpty()) {
                    deviceList.add(add_schedule);
                } else if (deviceList.get(0).getSensorKind() != -1) {
                    deviceList.add(0, add_schedule);
                }

                // For hub 330 or above, or a plug target (kind 3), a kind 7 entry goes at index 1;
                // e.g. sensors [A, B] become [-1, A, B] and then [-1, 7, A, B], while a list
                // holding only the -1 entry gets 7 appended.
                if (appState.getHubVersion() >= 330
                        || device.getDeviceKind() == 3) {
                    add_schedule = new DeviceInfo();
                    add_schedule.setSensorAreaNo(31);
                    add_schedule.setSensorKind(7);
                    add_schedule.setSensorName("");
                    add_schedule.setSensorNo(0);
                    if (deviceList.size() != 1) {
                        if (deviceList.get(1).getSensorKind() != 7) {
                            deviceList.add(1, add_schedule);
                        }
                    } else {
                        deviceList.add(add_schedule);
                    }
                }

                source = deviceList;
            }
            deviceList = source;
        }

        // The same row order is what openScenarioEdit receives via getSensorKind, where -1 and 131
        // select their own branches.
        actionListView.setAdapter(new SensorListAdapter(this, deviceList));
        actionListView.setOnItemClickListener(this);

        // Id 6 lets adjustDialogHeight tell this list from the scenario and weekday lists.
        actionListView.setId(6);
        builder.setView(actionListView);
    }

    protected void setupScenarioList(int screenId, AlertDialog.Builder builder) {
        scenarioListView = new ListView(this);
        // Lists devices of the kind last chosen in the action dialog, sorted by device number; a
        // null list is passed to the adapter unchanged.
        List<DeviceInfo> asyncList = appState.getDevicesByKind(selectedKind);
        if (asyncList != null && !asyncList.isEmpty()) {
            Collections.sort(asyncList, new ScenarioComparator());
        }
        scenarioListView.setAdapter(new MultiTriggerNodeAdapter(this, asyncList));
        scenarioListView.setOnItemClickListener(this);

        // Id 5 is the key adjustDialogHeight uses for this list.
        scenarioListView.setId(5);
        builder.setView(scenarioListView);
    }

    protected void showWeekdayDialog(int screenId, AlertDialog.Builder builder, SensorScenario scenario) {
        thermostatListView = new ListView(this);
        // The adapter takes the scenario's week bitmask as its initial check state.
        thermostatListView.setAdapter(new WeekdayAdapter(this, scenario.week));
        thermostatListView.setOnItemClickListener(this);
        thermostatListView.setId(10);

        builder.setView(thermostatListView);
    }

    /**
     * Precondition: the list view matching the id must already exist, because each is created only
     * by its own show method. Lists of more than five rows get 75% of the screen height, e.g. a
     * 1920-pixel-high screen gives 1440 pixels.
     */
    protected void adjustDialogHeight(int id, AlertDialog dialog) {
        int count = 0;
        if (id == 5) {
            count = scenarioListView.getCount();
        } else if (id == 6) {
            count = actionListView.getCount();
        } else if (id == 10) {
            count = thermostatListView.getCount();
        }
        if (count > 5) {
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.75);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.height = height;
            dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * Toggles the clicked weekday row and rebuilds the adapter from the resulting bitmask. Row 0
     * selects all seven bits (127) or clears them; row i maps to bit i-1, e.g. row 1 already
     * checked plus clicking row 3 gives 1 | 4 = 5.
     */
    protected void toggleCheckBox(View v, int position, Button btn) {
        CheckBox checkbox = (CheckBox) v.findViewById(R.id.check_box);
        if (checkbox != null) {
            // Other rows' states come from fresh views made by adapter.getView with a null convert
            // view, so they reflect adapter data rather than what is on screen.
            int count = thermostatListView.getAdapter().getCount();
            boolean checked = !checkbox.isChecked();
            int result = 0;
            // 所有
            if (position == 0) {
                result = (checked) ? 127 : 0;
            } else {
                for (int i = 1; i < count; i++) {
                    boolean tmp = (i == position) ? checked
                            : ((CheckBox) thermostatListView.getAdapter()
                            .getView(i, null, thermostatListView)
                            .findViewById(R.id.check_box)).isChecked();
                    if (tmp) {
                        result |= (1 << (i - 1));
                    }
                }
            }
            // Scroll position and the first child's top offset are saved before setAdapter resets
            // the list, then restored so the list does not jump; this needs at least one visible
            // child.
            int index = thermostatListView.getFirstVisiblePosition();
            int top = thermostatListView.getChildAt(0).getTop();
            thermostatListView.setAdapter(new WeekdayAdapter(this, result));
            thermostatListView.setSelectionFromTop(index, top);
            // The confirm button is enabled only while at least one day bit is set.
            if (result == 0) {
                btn.setEnabled(false);
            } else {
                btn.setEnabled(true);
            }
        }
    }

    /**
     * Reads rows 1 onward into a bitmask, row i giving bit i-1, and skips the all-days row 0. With
     * nothing checked the mask is 0 and scenario.week keeps its previous value.
     */
    protected void collectSelectedDays(SensorScenario scenario) {
        int checkedValue = 0;
        int count = thermostatListView.getAdapter().getCount();
        for (int i = 1; i < count; i++) {
            CheckBox checkBox = (CheckBox) thermostatListView.getAdapter()
                    .getView(i, null, thermostatListView)
                    .findViewById(R.id.check_box);
            if (checkBox.isChecked()) {
                checkedValue |= (1 << (i - 1));
            }
        }
        if (checkedValue != 0) {
            scenario.week = checkedValue;
        }
    }

    /**
     * With operation true it only shows confirmation dialog 8 and returns. Otherwise it builds a
     * SensorScenario from the picked row and the device in SmartControlData, stores it under
     * SmartControlScenarioEdit and opens the multi-trigger edit screen; the thermostat error paths
     * return before storing anything or switching screens.
     */
    protected void openScenarioEdit(boolean operation, DeviceInfo data) {
        if (operation) {
            ViewManager.TransitionRequest req = new ViewManager.TransitionRequest(
                    8,
                    R.string.dialog_title_notice,
                    R.string.setting_confirm_indoor_camera_sensor,
                    new ViewManager.TransitionParams(
                            R.string.cancel),
                    new ViewManager.TransitionParams(
                            R.string.ok));
            showDialog(req);
            return;
        }
        SensorScenario scenario;
        DeviceInfo smartcontrol = (DeviceInfo) appState.getData("SmartControlData");

        // Kind -1 is the schedule row from showSensorListDialog. Camera targets (kind 2) get start
        // 0:00 and end 0:03; the rest get 9:00 to 10:00, since only minuteEnd's default of 3
        // survives the camera branch.
        if(data.getSensorKind() == -1) {
            scenario = new SensorScenario();
            int hourEnd;
            int minuteEnd = 3;

            int hourStart = 9;

            if (smartcontrol.getDeviceKind() == 2) {
                hourEnd = 0;
                hourStart = 0;
            } else {
                hourEnd = 10;
                minuteEnd = 0;
            }
            scenario.setStartTime(hourStart, 0);
            scenario.setEndHourAndMinute(hourEnd, minuteEnd);
            scenario.setScenarioKind(1);
            scenario.enable = true;
            appState.putData("SmartControlScenarioEdit",
                    scenario);
        } else {
            // Thermostat targets build a kind-4 scenario whose trigger kind is the picked row's
            // sensor kind (1 to 3).
            if (smartcontrol.getDeviceKind() == 131) {
                scenario = new SensorScenario();
                scenario.setScenarioKind(4);
                scenario.setTriggerKind(data.getSensorKind());
                JSONObject thermostatScenario =
                        (JSONObject)appState.getData("SmartControlThermostatScenario");
                if (thermostatScenario == null) {
                    CameraLogger.logErrorTrace("jobj is null");
                    return;
                }
                JSONObject data_obj =
                        thermostatScenario.optJSONObject("data");
                if (data_obj == null) {
                    CameraLogger.logErrorTrace("data is null");
                    return;
                }
                try {
                    boolean fUpdate = false;
                    JSONArray ary = new JSONArray();
                    // fUpdate is true only when a non-empty profileList exists; actions are
                    // cleared in both cases before being refilled.
                    if (data_obj.has("profileList")) {
                        ary = data_obj.getJSONArray("profileList");
                        if (ary.length() != 0) {
                            fUpdate = true;
                        }
                    }
                    smartcontrol.clearActions();
                    if (fUpdate) {
                        // A stored profile list is loaded only when it has exactly nine entries;
                        // any other non-zero length leaves the action list empty.
                        if (ary.length() == 9) {
                            for (int i = 0; i < ary.length(); i++) {
                                smartcontrol.addActionFromJson(ary.getJSONObject(i));
                            }
                            smartcontrol.setDisplayMode(
                                    data_obj.optInt("units"));
                        }
                    } else {
                        SensorScenario.ThermostatState setting = buildThermostatSetting(
                                smartcontrol.getThermostatId());
                        // Without device, thermostat or fan data the method returns early, so no
                        // scenario is stored and no transition happens.
                        if (setting == null) {
                            CameraLogger.logErrorTrace("[Thermostat]device data get failed.");
                            return;
                        }
                        // Defaults are the 3 x 3 combinations of mode 1 to 3 and profile type 1 to
                        // 3, giving nine copies of the template, which matches the length accepted
                        // above.
                        for (int mode = 0; mode < 3; mode++) {
                            for (int triggerKind = 0; triggerKind < 3;
                                    triggerKind++)
                            {
                                SensorScenario.ThermostatState deviceInfo =
                                        new SensorScenario.ThermostatState(setting);
                                deviceInfo.mode = mode + 1;
                                deviceInfo.profileType = triggerKind + 1;
                                smartcontrol.addAction(deviceInfo);
                            }
                        }
                        JSONObject jsonThermostatSetting = repository.getThermostatData();
                        HoneywellApi.ThermostatState deviceInfo =
                                new HoneywellApi.ThermostatState(jsonThermostatSetting);
                        // Display mode 2 is used when the thermostat reports Celsius, else 1.
                        smartcontrol.setDisplayMode((deviceInfo.isCelsius())
                                ? 2 : 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Any other sensor row gives a kind-3 scenario copying the sensor's area, name,
                // number and kind.
                scenario = new SensorScenario();
                scenario.setScenarioKind(3);
                scenario.setSensorAreaNo(data.getSensorAreaNo());
                scenario.setSensorName(data.getSensorName());
                scenario.setSensorNo(data.getSensorNo());
                scenario.setSensorKind(data.getSensorKind());
                if (smartcontrol.getDeviceKind() == 18) {
                    // Motion-light targets (kind 18) get an operating time of 20.
                    scenario.setOperatingTime(20);
                }
                scenario.enable = true;
                // Hub 330 or above sets bit 0x10 in mode and a start of 8:00 (with first argument
                // 3) and an end of 17:00.
                if (appState.getHubVersion() >= 330) {
                    scenario.mode |= 0x10;
                    scenario.setStartTimeAndShift(3, 8, 0, 0);
                    scenario.setEndTime(17, 0, 0);
                }
            }

            appState.putData("SmartControlScenarioEdit",
                    scenario);
        }
        // Progress is shown before the transition, so the screen switch runs with the indicator
        // already up.
        screenController.showProgress();
        screenController.transitionTo(ScreenId.SMART_CONTROL_MULTI_TRIGGER_SCENARIO_EDIT);
    }
}
