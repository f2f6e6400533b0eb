/*
 * Turns server replies for smart plug, smart switch, fan and device-control requests into the
 * shared lists in cameraSettings and into view updates, and sends the request that cameraSettings
 * has queued for the current screen. onResponse dispatches on the request method. List replies
 * (501, 508, 742) clear and rebuild the device and per-area summary lists through the update and
 * parse helpers. On/off replies patch the selected entry, and setting replies answered with result
 * 500 are resent through networkController, except when a send is in progress. A finished setting
 * stores a pending code and selects the HTTP request tab, onHttpRequest reads that pending code
 * and its params back, and onBack chooses the next screen from the current activity.
 */
package com.zennolor.jp.apcpbdhdcam.security.camera;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkJsonBuilder;
import com.zennolor.jp.apcpbdhdcam.security.settings.ApiResponse;
import com.zennolor.jp.apcpbdhdcam.security.settings.HoneywellApi;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScenarioEntry;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScenarioItem;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.control.ControlListActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.control.fan.FanControllerActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.control.smartswitch.SmartSwitchActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.control.smartswitch.SmartSwitchDimmerSettingActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.control.thermostat.ThermostatControllerActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.control.thermostat.ThermostatDeviceListActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.plug.SmartPlugActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.plug.SmartPlugAlertActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.plug.SmartPlugPowerActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles API responses for the smart plug, smart switch and fan screens. It rebuilds the device
 * and summary lists held in cameraSettings, retries settings that answer 500, and decides back
 * navigation and which queued request to send.
 */
@Deprecated
public class DeviceResponseHandler extends BaseApiHandler {
    /**
     * Shared singleton. onHttpRequest asks it whether the resource lock is held before a list
     * load, and requests control when it is not.
     */
    protected ResourceControl deviceManager = ResourceControl.getInstance();

    /**
     * Builds the flat switch list. Each nonempty group is preceded by a ScenarioItem marker built
     * with -1, -2 or 0, in argument order, and empty groups get no marker. Example: groups of
     * sizes 2, 0 and 3 give 7 entries: marker -1, two items, marker 0, three items.
     */
    private List<ScenarioItem> combineSwitchLists(List<ScenarioItem> alarmLights, List<ScenarioItem> errorLights, List<ScenarioItem> onLights) {
        List<ScenarioItem> combinedList = new ArrayList<>();

        if (alarmLights.size() > 0) {
            combinedList.add(new ScenarioItem(-1));
            combinedList.addAll(alarmLights);
        }
        if (errorLights.size() > 0) {
            combinedList.add(new ScenarioItem(-2));
            combinedList.addAll(errorLights);
        }
        if (onLights.size() > 0) {
            combinedList.add(new ScenarioItem(0));
            combinedList.addAll(onLights);
        }

        return combinedList;
    }

    /**
     * Builds the flat plug list the same way, with ScenarioEntry markers -1, 1 and 0.
     * updatePlugList passes its status -1 group first and the alarm plugs second, so the first
     * group sits under marker -1 and the alarm plugs under marker 1.
     */
    private List<ScenarioEntry> combinePlugLists(List<ScenarioEntry> alarmPlugs, List<ScenarioEntry> writableErrorPlugs, List<ScenarioEntry> onPlugs, List<ScenarioEntry> offPlugs) {
        List<ScenarioEntry> combinedList = new ArrayList<>();

        if (alarmPlugs.size() > 0) {
            combinedList.add(new ScenarioEntry(-1));
            combinedList.addAll(alarmPlugs);
        }
        if (writableErrorPlugs.size() > 0) {
            combinedList.add(new ScenarioEntry(1));
            combinedList.addAll(writableErrorPlugs);
        }
        // On and off plugs share the one marker 0, with every on plug placed before any off plug.
        // The marker appears when either list has entries.
        if (onPlugs.size() > 0 || offPlugs.size() > 0) {
            combinedList.add(new ScenarioEntry(0));
            combinedList.addAll(onPlugs);
            combinedList.addAll(offPlugs);
        }

        return combinedList;
    }

    /**
     * Every path returns NOT_CHANGE. A JSONException thrown while reading the reply, such as a
     * missing result or data key, ends in resetLoadingState and a null-data notification for the
     * same request method.
     */
    @Override
    public ScreenResult onResponse(int responseType, int httpCode, int requestMethod, JSONObject responseBody, UiEvent uiEvent) {
        ModelInterface model = ModelInterface.getInstance();

        if (responseType == 200 && httpCode == 1 && null != responseBody) {
            try{
                switch(requestMethod) {
                    // Passed on to the view unchanged
                    case 105:
                    case 1201:
                    case 1204:
                        viewManager.notifyCodeWithData(requestMethod, responseType, responseBody, uiEvent);
                        break;
                    // Plug list
                    case 501:
                        // The plug list and the area summaries are both rebuilt from the same
                        // data.plugs array. The progress view is hidden only on success, because
                        // the error branch breaks out first.
                        if (responseBody.getInt("result") == 0) {
                            // Update list of power plugs
                            updatePlugList(responseBody);
                            // Update area summary list
                            updatePlugAreaList(responseBody);
                        } else {
                            handleErrorResult(responseBody, responseType);
                            break;
                        }
                        viewManager.hideOnMainThread();
                        break;
                    // Plug on/off
                    case 502:
                        // Progress is hidden before the result is read, so it closes for result 2
                        // as well, which only shows the failure dialog and leaves the stored plug
                        // state alone.
                        viewManager.hideProgress();
                        if (responseBody.getInt("result") == 2) { // ERROR
                            viewManager.showDialogById(R.string.plug_setting_failed);
                            break;
                        }
                        // The update timer is stopped for any result other than 2, before success
                        // is checked.
                        model.stopTimer(TIMER_TYPE.SMART_PLUG_UPDATE);
                        if (responseBody.getInt("result") == 0) { // SUCCEED
                            // The reply carries no device state, so the new power value comes from
                            // the params queued with the request. The target is the entry at the
                            // selected index of getPlugs(), the list that also holds the group
                            // markers.
                            int selectedIndex = cameraSettings.getSelectedIndex();
                            ScenarioEntry plug = cameraSettings.getPlugs().get(selectedIndex);
                            boolean onOff = cameraSettings.getPendingParams().getBoolean("isPower");
                            plug.getSettings().put("isPower", onOff);
                            plug.setPower(onOff);
                            int type = plug.getKind();
                            List<ScenarioEntry> summaryList = cameraSettings.getPlugSummaries();
                            // Summaries whose kind matches the plug, plus the one with kind -1,
                            // move one count between on and off. Example: a summary at 3 on and 2
                            // off becomes 4 on and 1 off after a switch-on.
                            for (ScenarioEntry item : summaryList) {
                                if (item.getKind() == type || item.getKind() == -1) {
                                    if (onOff == true) {
                                        // Counting up on counter and counting down off counter
                                        item.setOnCount(item.getOnCount() + 1);
                                        item.setOffCount(item.getOffCount() - 1);
                                    } else {
                                        // Counting down on counter and counting up off counter
                                        item.setOnCount(item.getOnCount() - 1);
                                        item.setOffCount(item.getOffCount() + 1);
                                    }
                                }
                            }
                            cameraSettings.setPlugSummaries(summaryList);
                            viewManager.hideOnMainThread();
                        } else { // ERROR
                            handleErrorResult(responseBody, responseType);
                        }
                        break;
                    // Plug alert log
                    case 503:
                        if (responseBody.getInt("result") == 0) {
                            updateAlertLogList(responseBody);
                        } else {
                            handleErrorResult(responseBody, responseType);
                            break;
                        }
                        viewManager.hideOnMainThread();
                        break;
                    // Plug usage log
                    case 504:
                        if (responseBody.getInt("result") == 0) {
                            // Update power log array by log date
                            updateUsageLogList(responseBody);
                        } else {
                            handleErrorResult(responseBody, responseType);
                            break;
                        }
                        viewManager.hideOnMainThread();
                        break;
                    // Plug setting with retry
                    case 505:
                    case 506:
                        // Result 0 finishes the setting, 500 means resend, and anything else goes
                        // to handleErrorResult.
                        switch (responseBody.getInt("result")) {
                            case 0:
                                model.stopTimer(TIMER_TYPE.SMART_PLUG_UPDATE);
                                viewManager.notifyBeReady();
                                viewManager.hideProgress();
                                cameraSettings.setRequestActive(false);
                                // A failure reported by an earlier 500 reply in this retry run is
                                // shown once here and then cleared.
                                if (cameraSettings.hasFailureFlag()) {
                                    viewManager.showDialogById(R.string.plug_setting_failed);
                                    cameraSettings.setFailureFlag(false);
                                }
                                // Queues a plug list reload. onHttpRequest sends 501 on the
                                // SMART_PLUG screen when this pending code is set.
                                cameraSettings.setPendingCode(501);
                                viewManager.selectTab(UiEvent.HTTP_REQUEST);
                                break;
                            case 500:
                                // A 505 with result 500 is not retried while a send is in
                                // progress, but a 506 always is. Retries pass 1 as the first
                                // dispatch argument, where onHttpRequest passes 0.
                                if (requestMethod == 505 && cameraSettings.isSending() ) {
                                	// already sending, no retry
                                } else {
                                    // data.failure on a 500 reply only raises the flag, and the
                                    // dialog waits for the final result 0. A 500 reply without
                                    // data throws, which lands in the outer catch.
                                    if(responseBody.getJSONObject("data").getBoolean("failure")){
                                        cameraSettings.setFailureFlag(true);
                                    }
                                	networkController.sendRequest(1, requestMethod, null, null);
                                }
                                break;
                            default:
                                handleErrorResult(responseBody, responseType);
                                break;
                        }
                        break;

                    // Switch list
                    case 508: {
                        if (responseBody.getInt("result") == 0) {
                            updateSwitchList(responseBody);
                            updateSwitchAreaList(responseBody);
                        } else {
                            handleErrorResult(responseBody, responseType);
                            break;
                        }
                        viewManager.hideOnMainThread();
                    } break;
                    // Switch on/off
                    case 509: {
                        viewManager.hideProgress();
                        if (responseBody.getInt("result") == 2) {
                            viewManager.showDialogById(R.string.plug_setting_failed);
                            break;
                        }
                        if (responseBody.getInt("result") == 0) {
                            int selectedIndex = cameraSettings.getSelectedIndex();
                            ScenarioItem deviceItem = cameraSettings.getSwitches().get(selectedIndex);
                            boolean onOff = cameraSettings.getPendingParams().getBoolean("isPower");
                            // The new state is read from the pending params before isPower there
                            // is overwritten with the item's isEnabled() value. That value is read
                            // before the item itself is updated.
                            cameraSettings.putPendingParam("isPower", deviceItem.isEnabled());
                            deviceItem.getSettings().put("isPower", onOff);
                            deviceItem.setPower(onOff);
                            viewManager.notifyCodeWithData(requestMethod, responseType, responseBody, uiEvent);
                        } else{
                            handleErrorResult(responseBody, responseType);
                        }
                    } break;
                    case 511: {
                        viewManager.hideProgress();
                        switch (responseBody.getInt("result")) {
                            // Result 2 has no break, so after the failure dialog it runs case 0
                            // and the body still reaches the view. Other results also reach the
                            // view, after handleErrorResult.
                            case 2:
                                viewManager.showDialogById(R.string.plug_setting_failed);
                            case 0:
                                viewManager.notifyCodeWithData(requestMethod, responseType, responseBody, uiEvent);
                                break;
                            default:
                                handleErrorResult(responseBody, responseType);
                                viewManager.notifyCodeWithData(requestMethod, responseType, responseBody, uiEvent);
                                break;
                        }
                    } break;
                    case 510: {
                        viewManager.hideProgress();
                        if (responseBody.getInt("result") == 0) {
                            viewManager.notifyCodeWithData(requestMethod, responseType, responseBody, uiEvent);
                        } else {
                            handleErrorResult(responseBody, responseType);
                            break;
                        }
                    } break;
                    // Switch setting with retry
                    case 512:
                    case 513: {
                        // Unlike 505 and 506, success here also shows the failure dialog when this
                        // final reply carries data.failure, even if no flag was raised during
                        // retries. A flag raised earlier is shown and cleared instead.
                        if (responseBody.getInt("result") == 0) {
                            viewManager.notifyBeReady();
                            viewManager.hideProgress();
                            cameraSettings.setRequestActive(false);
                            if (cameraSettings.hasFailureFlag()) {
                                viewManager.showDialogById(R.string.plug_setting_failed);
                                cameraSettings.setFailureFlag(false);
                            } else if (responseBody.getJSONObject("data").getBoolean("failure")) {
                                viewManager.showDialogById(R.string.plug_setting_failed);
                            }
                            cameraSettings.setPendingCode(508);
                            try {
                                // Queues a switch list reload for deviceKind 20. onHttpRequest
                                // sends 508 with these params after taking the resource lock. If
                                // put throws, the exception is only printed and the old params
                                // stay.
                                JSONObject params = new JSONObject();
                                params.put("deviceKind", 20);
                                cameraSettings.setPendingParams(params);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            viewManager.selectTab(UiEvent.HTTP_REQUEST);
                        } else if (responseBody.getInt("result") == 500) {
                            // Same rule as 505: a 512 is not resent while a send is in progress,
                            // but a 513 always is.
                            if (requestMethod != 512 || cameraSettings.isSending() == false) {
                                if(responseBody.getJSONObject("data").getBoolean("failure")){
                                    cameraSettings.setFailureFlag(true);
                                }
                                networkController.sendRequest(1, requestMethod, null, null);
                            }
                        } else {
                            handleErrorResult(responseBody, responseType);
                        }
                    } break;

                    // Fan list
                    case 742: {
                        // The fan list and the fan summaries are rebuilt from the same data.fans
                        // array, and then the body goes to the view. On error the view is not
                        // notified here.
                        if (responseBody.getInt("result") == 0) {
                            updateFanList(responseBody);
                            updateFanListWithAll(responseBody);
                        } else {
                            handleErrorResult(responseBody, responseType);
                            break;
                        }
                        viewManager.notifyCodeWithData(requestMethod, responseType, responseBody, uiEvent);
                    } break;
                    case 745: {
                        // Results 310 and 320 still pass the body to the view after their dialog.
                        // Other nonzero results do not.
                        int result = responseBody.getInt("result");
                        if (result == 0) {
                            viewManager.notifyCodeWithData(requestMethod, responseType, responseBody, uiEvent);
                        } else if (result == 310) {
                            viewManager.showDialogById(R.string.plug_setting_failed);
                            viewManager.notifyCodeWithData(requestMethod, responseType, responseBody, uiEvent);
                        } else if (result == 320) {
                            viewManager.showDialogById(R.string.system_busy);
                            viewManager.notifyCodeWithData(requestMethod, responseType, responseBody, uiEvent);
                        } else {
                            handleErrorResult(responseBody, responseType);
                        }
                    } break;
                    // Fan settings
                    case 746:
                    case 747: {
                        // data is optional here, so a reply without it counts as no failure
                        // instead of throwing.
                        JSONObject data = responseBody.optJSONObject("data");
                        boolean failure = data == null ? false : data.optBoolean("failure");

                        // Error handling
                        switch (responseBody.getInt("result")) {
                            case 0:
                                break;
                            case 500:
                                // Unlike 505 and 512, neither fan setting is resent while a send
                                // is in progress. Either way the method returns at once and skips
                                // the completion steps below.
                                if (!cameraSettings.isSending()) {
                                    if (failure) {
                                        cameraSettings.setFailureFlag(true);
                                    }
                                    networkController.sendRequest(1, requestMethod, null, null);
                                }
                                return ScreenResult.NOT_CHANGE;
                            case 320:
                                // system busy: an alert is shown below
                                break;
                            default:
                                handleErrorResult(responseBody, responseType);
                                return ScreenResult.NOT_CHANGE;
                        }

                        // Reached only for results 0 and 320. A flag raised during retries takes
                        // precedence over this reply's failure and over the busy dialog, so at
                        // most one dialog is shown.
                        viewManager.notifyBeReady();
                        cameraSettings.setRequestActive(false);
                        if (cameraSettings.hasFailureFlag()) {
                            viewManager.showDialogById(R.string.plug_setting_failed);
                            cameraSettings.setFailureFlag(false);
                        } else if (failure) {
                            switch (requestMethod) {
                                // For 746 the view gets a null-data notification here and again
                                // after the switch. For 747 it gets only the one below.
                                case 746:
                                    viewManager.showDialogById(R.string.plug_setting_failed);
                                    viewManager.notifyCodeWithData(requestMethod, responseType, null, uiEvent);
                                    break;
                                case 747:
                                    viewManager.showDialogById(R.string.plug_setting_failed);
                                    break;
                            }
                        } else if (responseBody.getInt("result") == 320) {
                            viewManager.showDialogById(R.string.system_busy);
                        }
                        viewManager.notifyCodeWithData(requestMethod, responseType, null, uiEvent);
                    } break;
                    // Request methods not handled above only reset the loading state and notify
                    // the view with no data.
                    default:
                        resetLoadingState();
                        viewManager.notifyCodeWithData(requestMethod, responseType, null, uiEvent);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                resetLoadingState();
                viewManager.notifyCodeWithData(requestMethod, responseType, null, uiEvent);
            }
        } else {
            resetLoadingState();
            viewManager.notifyCodeWithData(requestMethod, responseType, null, uiEvent);
        }
        return ScreenResult.NOT_CHANGE;
    }


    /**
     * Shows the busy message and resets progress for any nonzero result. A null body or result 0
     * does nothing here, and responseType -2 only adds a trace log line.
     */
    private void handleErrorResult(JSONObject responseBody, int responseType) throws JSONException {
        if (responseBody != null && responseBody.getInt("result") != 0) {
            resetLoadingState();
            viewManager.showErrorResId(R.string.system_busy);
        }

        // -2 marks a timed-out request
        if (responseType == -2) {
            CameraLogger.logTrace("要求タイムアウト！");
        }
    }

    /**
     * Copies one fan object into ApiResponse slots: offset holds the total ventilation, total the
     * deviceKind, cursor the deviceName, errorCode the deviceAreaNo, count the deviceNo, page the
     * fanStatus and pageSize the ventilationAmount. FanComparator and countOnFans read count and
     * page with these meanings. Any missing key throws and aborts that fan list update.
     */
    private ApiResponse parseFan(JSONObject fanJson, int ventilationTotal)	throws JSONException {
        ApiResponse fan = new ApiResponse();

        fan.setOffset(ventilationTotal);
        fan.setTotal(fanJson.getInt("deviceKind"));
        fan.setCursor(fanJson.getString("deviceName"));
        fan.setErrorCode(fanJson.getInt("deviceAreaNo"));
        fan.setCount(fanJson.getInt("deviceNo"));
        fan.setPage(fanJson.getInt("fanStatus"));
        fan.setPageSize(fanJson.getInt("ventilationAmount"));
        fan.setErrorMessage((String) null);
        fan.setPayload(fanJson);

        return fan;
    }

    /**
     * Used on failure paths to signal readiness to the view and hide progress.
     */
    private void resetLoadingState() {
        viewManager.notifyBeReady();
        viewManager.hideProgress();
    }


    // Update functions
    private void updatePlugList(JSONObject responseData) {
        // Clears the shared plug list first, so a parse error leaves it empty rather than holding
        // the old data. Plugs are split by deviceStatus, turned into entries, ordered, and joined
        // under markers by combinePlugLists.
        try {
            List<ScenarioEntry> plugsList = cameraSettings.getPlugs();
            plugsList.clear();
            JSONArray pluglist = responseData.getJSONObject("data").getJSONArray("plugs");

            JSONArray sortedList = new JSONArray();

            JSONArray errorPlugsList = new JSONArray();
            JSONArray alarmPlugsList = new JSONArray();
            JSONArray onPlugsList = new JSONArray();
            JSONArray offPlugsList = new JSONArray();

            int index = 0;
            for (index = 0; index < pluglist.length(); index++) {
                JSONObject jsonObj = pluglist.getJSONObject(index);
                // Statuses other than -1, 0, 1 and -2 are not placed in any group, so those plugs
                // do not appear in the list.
                switch (jsonObj.getInt("deviceStatus")) {
                    case -1:
                        errorPlugsList.put(jsonObj);
                        break;
                    case 1:
                        alarmPlugsList.put(jsonObj);
                        break;
                    case 0:
                        if (jsonObj.getBoolean("isPower") == true) {
                            onPlugsList.put(jsonObj);
                        } else {
                            offPlugsList.put(jsonObj);
                        }
                        break;
                    // The change is made on the object inside the response body, so later readers
                    // of that body also see status 1.
                    case -2: // stored with status 1 and listed with the alarm plugs
                        jsonObj.put("deviceStatus", 1);
                        alarmPlugsList.put(jsonObj);
                        break;
                }
            }

            // It is re-sort the order for Alarm status device list by over current time key.
            if (alarmPlugsList.length() > 0) {
                // Alarm plugs are ordered by overcurrentTime through sortJsonByKeyDesc. When there
                // are none, sortedList stays the empty array created above.
                sortedList = NetworkJsonBuilder.sortJsonByKeyDesc(alarmPlugsList , "overcurrentTime");
            }

            // Sort each array by area order
            List<ScenarioEntry> errorList = new ArrayList();
            for (index = 0; index < errorPlugsList.length(); index++) {
                errorList.add(parsePlug(errorPlugsList.getJSONObject(index)));
            }

            // Error, on and off plugs are regrouped in area order. The alarm plugs below keep the
            // overcurrentTime order and are not regrouped.
            List<ScenarioEntry> errorGroupList = groupPlugsByType(errorList);

            List<ScenarioEntry> alarmList = new ArrayList();
            for (index = 0; index < sortedList.length(); index++) {
                alarmList.add(parsePlug(sortedList.getJSONObject(index)));
            }

            List<ScenarioEntry> onList = new ArrayList();
            for (index = 0; index < onPlugsList.length(); index++) {
                onList.add(parsePlug(onPlugsList.getJSONObject(index)));
            }

            List<ScenarioEntry> onGroupList = groupPlugsByType(onList);

            List<ScenarioEntry> offList = new ArrayList();
            for (index = 0; index < offPlugsList.length(); index++) {
                offList.add(parsePlug(offPlugsList.getJSONObject(index)));
            }

            List<ScenarioEntry> offGroupList = groupPlugsByType(offList);

            // Argument order decides the display order: error group, alarm plugs, on group, off
            // group.
            plugsList.addAll(
                combinePlugLists(errorGroupList, alarmList, onGroupList, offGroupList)
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the per-area summaries. Plugs are sorted by area name, area 31 is moved to the end,
     * consecutive plugs of one area are counted into one entry, and an entry with area -1 holding
     * the totals is put first. Example: plugs in area 2 (on, off) and area 5 (on), with area 2's
     * name sorting first, give all 2 on/1 off, area 2 1/1, and area 5 1/0.
     */
    private void updatePlugAreaList(JSONObject responseData) {
        try {

            List<ScenarioEntry> areaPlugs = cameraSettings.getPlugSummaries();
            areaPlugs.clear();

            JSONArray pluglist = responseData.getJSONObject("data").getJSONArray("plugs");
            List<JSONObject> tmpPluglist = new ArrayList<>();
            int index = 0;
            for (index = 0; index < pluglist.length(); index++) {
                tmpPluglist.add(pluglist.getJSONObject(index));
            }

            // Sort array by area name
            Collator col = Collator.getInstance(Locale.getDefault());
            // Exchange sort over index pairs. Whenever the earlier plug's area name collates after
            // the later one's, the two swap, giving ascending order under the default-locale
            // Collator. Example: names C, A, B become A, C, B after the first pass and A, B, C
            // after the second.
            for (index = 0; index < pluglist.length()-1; index++) {
                for (int j = index+1; j < pluglist.length(); j++) {
                    int o1no = (Integer) tmpPluglist.get(index).get("deviceAreaNo");
                    int o2no = (Integer) tmpPluglist.get(j).get("deviceAreaNo");
                    String o1 = cameraSettings.getAreaName(o1no);
                    String o2 = cameraSettings.getAreaName(o2no);
                    if(col.compare(o1,o2) > 0){
                        Collections.swap(tmpPluglist, index, j);
                    }
                }
            }

            // Area 31 goes last
            List<JSONObject> sortPluglist = new ArrayList<>();
            List<JSONObject> areaCameras = new ArrayList<>();
            for (JSONObject item : tmpPluglist) {
                // Plugs of area 31 are moved after all others and keep their sorted order,
                // whatever name that area has.
                if (item.getInt("deviceAreaNo") != 31) {
                    sortPluglist.add(item);
                } else {
                    areaCameras.add(item);
                }
            }
            sortPluglist.addAll(areaCameras);
            JSONArray sortedPlugsList = new JSONArray(sortPluglist);

            // Group by area and aggregated on and off plug count
            int countOn = 0;
            int countOff = 0;
            String areaName = null;
            int prevAreaId = 0;
            // Counts run per area and are written out when the area number changes. The index != 0
            // check stops a write before the first plug. Area 31 takes its name from a string
            // resource, and other areas take theirs from cameraSettings.
            for (index = 0; index < sortedPlugsList.length(); index++) {
                JSONObject jsonObj = sortedPlugsList.getJSONObject(index);

                if (prevAreaId != jsonObj.getInt("deviceAreaNo") && index != 0) {
                    ScenarioEntry areaplg = new ScenarioEntry();
                    areaplg.setOnCount(countOn);
                    areaplg.setOffCount(countOff);
                    areaplg.setName(areaName);
                    areaplg.setAreaNo(prevAreaId);
                    areaplg.setSettings((JSONObject) null);
                    areaPlugs.add(areaplg);

                    countOn = 0;
                    countOff = 0;
                }
                prevAreaId = jsonObj.getInt("deviceAreaNo");
                if (prevAreaId != 31) {
                    areaName = cameraSettings.getAreaName(jsonObj.getInt("deviceAreaNo"));
                } else {
                    areaName = MyApplication.getInstance().getString(R.string.location_name_31);
                }

                if (jsonObj.getBoolean("isPower")) {
                    countOn++;
                } else {
                    countOff++;
                }
            }

            // Writes the last open group, which is nonempty whenever any plug was read.
            if ((countOn + countOff) > 0) {
                ScenarioEntry areaplg = new ScenarioEntry();
                areaplg.setOnCount(countOn);
                areaplg.setOffCount(countOff);
                areaplg.setName(areaName);
                areaplg.setAreaNo(prevAreaId);
                areaplg.setSettings((JSONObject) null);
                areaPlugs.add(areaplg);
            }

            // length is taken before the all entry is added. When the first summary's kind is 31,
            // it is swapped with the last one.
            int length = areaPlugs.size();
            if(length > 1) {
                if(areaPlugs.get(0).getKind() == 31) {
                    Collections.swap(areaPlugs, 0, areaPlugs.size()-1);
                }
            }

            // Push "all" summary
            if (length  > 0) {
                int onall = 0;
                int offall = 0;
                for (index = 0; index < areaPlugs.size(); index++) {
                    onall += areaPlugs.get(index).getOnCount();
                    offall += areaPlugs.get(index).getOffCount();
                }

                // With flag 8 set, only the all entry is kept. Its totals were summed before the
                // per-area entries were cleared.
                if (cameraSettings.isFlagSet(8)) {
                    areaPlugs.clear();
                }

                ScenarioEntry areaplg = new ScenarioEntry();
                areaplg.setOnCount(onall);
                areaplg.setOffCount(offall);
                areaplg.setName(MyApplication.getInstance().getString(R.string.all_plugs));
                areaplg.setAreaNo(-1);
                areaplg.setSettings((JSONObject) null);  // No setting data
                areaPlugs.add(0, areaplg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the usage logs with those dated in the last 31 days, ordered by the date key. A
     * date that fails to parse stops the loop, keeping only the logs added before it.
     */
    private void updateUsageLogList(JSONObject responseData) {
        try {
            List<ScenarioEntry> plgLogs = cameraSettings.getUsageLogs();
            plgLogs.clear();
            JSONArray pwrlogArray = NetworkJsonBuilder.sortJsonByKeyDesc(responseData.getJSONObject("data").getJSONArray("usageLogs"), "date");

            Calendar today = Calendar.getInstance();
            Calendar aMonthAgo = Calendar.getInstance();
            // The window start keeps the current time of day, while parsed dates fall at midnight.
            // So a log dated exactly 31 days back is excluded unless it is now midnight, and
            // today's log is kept.
            aMonthAgo.add(Calendar.DATE, -31);

            Date beginDate = aMonthAgo.getTime();
            Date endDate = today.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            // Keep only logs of the last 31 days
            for (int index = 0; index < pwrlogArray.length(); index++) {
                JSONObject jsonObj = pwrlogArray.getJSONObject(index);
                // Parsed in yyyy-MM-dd form with the default time zone, the same one the two
                // Calendar bounds use.
                Date jsonDate = sdf.parse(jsonObj.getString("date"));
                if (beginDate.compareTo(jsonDate) <= 0 && jsonDate.compareTo(endDate) <= 0) {
                    ScenarioEntry plog = new ScenarioEntry();
                    plog.setSettings(jsonObj);
                    plgLogs.add(plog);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces the alert logs with every entry of data.alertLogs, ordered by operationDate through
     * sortJsonByKeyDesc. Each entry is wrapped with its JSON as settings, with no date filtering.
     */
    private void updateAlertLogList(JSONObject responseData) {
        try {
            List<ScenarioEntry> oclLogs = cameraSettings.getAlertLogs();
            oclLogs.clear();
            JSONArray organizeLogList = NetworkJsonBuilder.sortJsonByKeyDesc(responseData.getJSONObject("data").getJSONArray("alertLogs"), "operationDate");

            for (int index = 0; index < organizeLogList.length(); index++) {
                JSONObject jsonObj = organizeLogList.getJSONObject(index);
                ScenarioEntry plog = new ScenarioEntry();
                plog.setSettings(jsonObj);

                oclLogs.add(plog);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a plug entry from its JSON. The name is left null and the whole object is kept as
     * settings, which the on/off reply later updates in place.
     */
    private ScenarioEntry parsePlug(JSONObject jsonObject) throws JSONException {
        ScenarioEntry plug = new ScenarioEntry();
        plug.setAreaNo(jsonObject.getInt("deviceAreaNo"));
        plug.setDeviceNo(jsonObject.getInt("deviceNo"));
        plug.setDeviceStatus(jsonObject.getInt("deviceStatus"));
        plug.setPower(jsonObject.getBoolean("isPower"));

        plug.setName((String) null);
        plug.setSelected(false);
        plug.setSettings(jsonObject);	 // Setting data
        return plug;
    }

    /**
     * For each number from getAreaNos(true), in that order, collects the plugs whose getKind()
     * equals it and sorts them with PlugComparator. Plugs matching no listed number are left out.
     * Example: numbers [3, 1] and plug kinds 1, 3, 1 give the kind-3 plug first, then the two
     * kind-1 plugs by sequence.
     */
    private List<ScenarioEntry> groupPlugsByType(List<ScenarioEntry> plugsList) {
        List<ScenarioEntry> groupList = new ArrayList();
        List<Integer> kindList = cameraSettings.getAreaNos(true);

        for (int index = 0; index < kindList.size(); index++) {
            Integer typeNo = kindList.get(index);
            List<ScenarioEntry> plugs = new ArrayList();
            int size = plugsList.size();

            for (int i = 0; i < size; i++) {
                ScenarioEntry item = plugsList.get(i);
                if (item.getKind() == typeNo.intValue()) {
                    try {
                        plugs.add(item);
                    } catch (Exception localException) {
                        localException.printStackTrace();
                        viewManager.showTextMessage("invalid sensor data");
                    }
                }
            }

            if (plugs != null) {
                Collections.sort(plugs, new PlugComparator());
                groupList.addAll(plugs);
            }
        }
        return groupList;
    }


    /**
     * Orders plugs by ascending getSequence(). The three-way comparison uses relational operators,
     * so large values cannot overflow as a subtraction could.
     */
    private class PlugComparator implements Comparator<ScenarioEntry> {
        public PlugComparator() {
        }

        public int compareByOrder(ScenarioEntry summary1, ScenarioEntry summary2) {
            return summary1.getSequence() > summary2.getSequence() ? 1 : summary1.getSequence() == summary2.getSequence() ? 0 : -1;
        }

        public int compare(ScenarioEntry summary1, ScenarioEntry summary2) {
            return compareByOrder(summary1, summary2);
        }
    }


    /**
     * Rebuilds the shared switch list from data.switches. Only deviceKind 20 and 21 are taken,
     * split by status, parsed, grouped in area order and joined under markers. The list is cleared
     * first, so an error leaves it empty.
     */
    private void updateSwitchList(JSONObject responseData) {
        try {
            List<ScenarioItem> switchList = cameraSettings.getSwitches();
            switchList.clear();
            JSONArray switchArray = responseData.getJSONObject("data").getJSONArray("switches");

            JSONArray errorSwitchesList = new JSONArray();
            JSONArray alarmSwitchesList = new JSONArray();
            JSONArray onSwitchesList = new JSONArray();

            int index = 0;
            for (index = 0; index < switchArray.length(); index++) {
                JSONObject jsonObj = switchArray.getJSONObject(index);
                int deviceKind = jsonObj.getInt("deviceKind");
                if (deviceKind == 20 || deviceKind == 21) {

                    // Status -1 goes to the error group, -2 to the alarm group, and 0 to the on
                    // group whatever isPower says. Other statuses are dropped.
                    switch (jsonObj.getInt("deviceStatus")) {
                        case -1:
                            errorSwitchesList.put(jsonObj);
                            break;
                        case -2:
                            alarmSwitchesList.put(jsonObj);
                            break;
                        case 0:
                            onSwitchesList.put(jsonObj);
                            break;
                    }
                }
            }

            List<ScenarioItem> errorList = new ArrayList<>();
            for (index = 0; index < errorSwitchesList.length(); index++) {
                errorList.add(parseSwitch(errorSwitchesList.getJSONObject(index)));
            }

            List<ScenarioItem> errorGroupList = groupSwitchesByType(errorList);

            List<ScenarioItem> alarmList = new ArrayList<>();
            for (index = 0; index < alarmSwitchesList.length(); index++) {
                alarmList.add(parseSwitch(alarmSwitchesList.getJSONObject(index)));
            }

            List<ScenarioItem> alarmGroupList = groupSwitchesByType(alarmList);

            List<ScenarioItem> onList = new ArrayList<>();
            for (index = 0; index < onSwitchesList.length(); index++) {
                onList.add(parseSwitch(onSwitchesList.getJSONObject(index)));
            }

            List<ScenarioItem> onGroupList = groupSwitchesByType(onList);

            // Markers follow this order: error group under -1, alarm group under -2, on group
            // under 0.
            switchList.addAll(
                    combineSwitchLists(errorGroupList, alarmGroupList, onGroupList)
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same area-order grouping as groupPlugsByType, applied to switches and sorted within each
     * group by SwitchComparator.
     */
    private List<ScenarioItem> groupSwitchesByType(List<ScenarioItem> switchesList) {
        List<ScenarioItem> groupList = new ArrayList();
        List<Integer> kindList = cameraSettings.getAreaNos(true);

        for (int index = 0; index < kindList.size(); index++) {
            Integer kindNo = kindList.get(index);
            List<ScenarioItem> switches = new ArrayList();
            int size = switchesList.size();

            for (int i = 0; i < size; i++) {
                ScenarioItem item = switchesList.get(i);
                if (item.getKind() == kindNo.intValue()) {
                    try {
                        switches.add(item);
                    } catch (Exception localException) {
                        localException.printStackTrace();
                        viewManager.showTextMessage("invalid sensor data");
                    }
                }
            }

            if (switches != null) {
                Collections.sort(switches, new SwitchComparator());
                groupList.addAll(switches);
            }
        }
        return groupList;
    }


    /**
     * Orders switches by ascending getPriority() with a three-way comparison.
     */
    private class SwitchComparator implements Comparator<ScenarioItem> {
        public SwitchComparator() {
        }

        public int compareByBrightness(ScenarioItem switch1, ScenarioItem switch2) {
            return switch1.getPriority() > switch2.getPriority() ? 1 : switch1.getPriority() == switch2.getPriority() ? 0 : -1;
        }

        public int compare(ScenarioItem switch1, ScenarioItem switch2) {
            return compareByBrightness(switch1, switch2);
        }
    }

    /**
     * Builds one summary per area that has a deviceKind 20 or 21 switch, with no counts. Summaries
     * are ordered by area name with area 31 last, an all entry with area -1 goes first, and each
     * summary is given deviceKind 20.
     */
    private void updateSwitchAreaList(JSONObject responseData) {
        try {

            List<ScenarioItem> areaSwitches = cameraSettings.getSwitchSummaries();
            areaSwitches.clear();
            JSONArray switchList = responseData.getJSONObject("data").getJSONArray("switches");
            List<JSONObject> sortSwitchList = new ArrayList<>();

            // Pick out only light
            int deviceKind = 0;
            for (int index = 0; index < switchList.length(); index++) {
                JSONObject jsonObj = switchList.getJSONObject(index);
                deviceKind = jsonObj.getInt("deviceKind");
                if (deviceKind == 20 || deviceKind == 21) {
                    sortSwitchList.add(jsonObj);
                }
            }
            // With no such switches, the summaries stay cleared and no all entry is added.
            if(sortSwitchList.size() == 0) return;


            Collator col = Collator.getInstance(Locale.getDefault());
            // Same exchange sort by Collator-compared area names as in updatePlugAreaList.
            for (int index = 0; index < sortSwitchList.size()-1; index++) {
                for (int j =index+1; j < sortSwitchList.size(); j++) {
                    int o1no = (Integer) sortSwitchList.get(index).get("deviceAreaNo");
                    int o2no = (Integer) sortSwitchList.get(j).get("deviceAreaNo");
                    String o1 = cameraSettings.getAreaName(o1no);
                    String o2 = cameraSettings.getAreaName(o2no);
                    if(col.compare(o1,o2) > 0){
                        Collections.swap(sortSwitchList, index, j);
                    }
                }
            }

            List<JSONObject> tmpswitchList = new ArrayList<>();
            List<JSONObject> areaCameras = new ArrayList<>();
            for (JSONObject item : sortSwitchList) {
                if (item.getInt("deviceAreaNo") != 31) {
                    tmpswitchList.add(item);
                } else {
                    areaCameras.add(item);
                }
            }
            tmpswitchList.addAll(areaCameras);

            JSONArray sortedSwitchList = new JSONArray(tmpswitchList);

            // Starts at -1 so the first switch opens a summary. After that, a new summary starts
            // whenever the area number differs from the previous switch's.
            int prevAreaNo = -1;
            for (int index = 0; index < sortedSwitchList.length(); index++) {

                JSONObject jsonObj = sortedSwitchList.getJSONObject(index);
                int areaId = jsonObj.getInt("deviceAreaNo");
                String areaName = (areaId != 31) ? cameraSettings.getAreaName(jsonObj.getInt("deviceAreaNo")) : MyApplication.getInstance().getString(R.string.location_name_31);
                if (areaId != prevAreaNo) {
                    ScenarioItem areaSwitch = new ScenarioItem();
                    areaSwitch.setName(areaName);
                    areaSwitch.setAreaNo(areaId);
                    areaSwitch.setDeviceKind(20);
                    areaSwitch.setSettings((JSONObject) null);  // No setting data
                    areaSwitches.add(areaSwitch);

                    prevAreaNo = areaId;
                }
            }

            // Push "all" summary
            if(areaSwitches.size()>0) {

                // With flag 8 set, only the all entry remains.
                if (cameraSettings.isFlagSet(8)) {
                    areaSwitches.clear();
                }

                ScenarioItem areaSwitch = new ScenarioItem();
                areaSwitch.setName(MyApplication.getInstance().getString(R.string.all_switches));
                areaSwitch.setAreaNo(-1);
                areaSwitch.setDeviceKind(20);
                areaSwitch.setSettings((JSONObject) null);  // No setting data
                areaSwitches.add(0, areaSwitch);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads each listed key with a throwing getter, so a missing key stops updateSwitchList. The
     * JSON object is kept as settings and is later updated by the 509 handler.
     */
    private ScenarioItem parseSwitch(JSONObject jsonSwitch) throws JSONException {
        ScenarioItem switchItem = new ScenarioItem();
        switchItem.setDeviceKind(jsonSwitch.getInt("deviceKind"));
        switchItem.setDeviceName(jsonSwitch.getString("deviceName"));
        switchItem.setAreaNo(jsonSwitch.getInt("deviceAreaNo"));
        switchItem.setDeviceNo(jsonSwitch.getInt("deviceNo"));
        switchItem.setDeviceStatus(jsonSwitch.getInt("deviceStatus"));
        switchItem.setPower(jsonSwitch.getBoolean("isPower"));
        switchItem.setBrightness(jsonSwitch.getInt("brightness"));

        switchItem.setName((String) null);
        switchItem.setSettings(jsonSwitch); // Setting data
        return switchItem;
    }

    /**
     * Replaces the shared fan list with every fan, parsed by parseFan and sorted by deviceNo
     * through FanComparator.
     */
    private void updateFanList(JSONObject responseData) {
        try {
            List<ApiResponse> fanList = cameraSettings.getFans();
            fanList.clear();
            JSONArray fans = responseData.getJSONObject("data").getJSONArray("fans");
            // optJSONObject and optInt give 0 when totalVentilationAmount is absent. The data
            // object itself is already required by the line above.
            int totalVentilation = responseData.optJSONObject("data").optInt("totalVentilationAmount");
            List<ApiResponse> fanApiList = new ArrayList();

            for (int index = 0; index < fans.length(); index++) {
                fanApiList.add(parseFan(fans.getJSONObject(index), totalVentilation));
            }

            Collections.sort(fanApiList, new FanComparator());
            fanList.addAll(fanApiList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the fan summary list from the same data and adds an all-fans entry at index 0 when
     * countOnFans finds more than one fan. Example: statuses 0, 5 and 3 count 2, so the entry is
     * added, while statuses 2 and 7 count 1, so it is not.
     */
    private void updateFanListWithAll(JSONObject responseData) {
        try {
            List<ApiResponse> fanSummaries = cameraSettings.getFanSummaries();
            fanSummaries.clear();
            JSONArray fans = responseData.getJSONObject("data").getJSONArray("fans");
            int totalVentilation = responseData.optJSONObject("data").optInt("totalVentilationAmount");
            List<ApiResponse> fanApiList = new ArrayList();

            for (int index = 0; index < fans.length(); index++) {
                fanApiList.add(parseFan(fans.getJSONObject(index), totalVentilation));
            }

            Collections.sort(fanApiList, new FanComparator());
            fanSummaries.addAll(fanApiList);

            // The all entry uses the slots parseFan fills: -1 in the area slot errorCode, 22 in
            // the deviceKind slot total, and its label in errorMessage.
            if (countOnFans(fanApiList) > 1) {
                ApiResponse afre = new ApiResponse();
                afre.setErrorMessage(MyApplication.getInstance().getString(R.string.e_all_ventilation_fans));
                afre.setErrorCode(-1);
                afre.setTotal(22);
                afre.setPayload((JSONObject) null);  // No setting data
                fanSummaries.add(0, afre);
            }
        } catch(JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Counts fans whose page slot, the fanStatus from parseFan, is 0 to 3. A null list counts 0.
     */
    private int countOnFans(List<ApiResponse> fans) {
        if (fans == null) {
            return 0;
        }
        int count = 0;
        for (ApiResponse fan : fans) {
            switch(fan.getPage()){
                case 0: /* FALL-THROUGH */
                case 1: /* FALL-THROUGH */
                case 2: /* FALL-THROUGH */
                case 3:
                    count++;
                    break;
            }
        }
        return count;
    }
    /**
     * Orders fans by the ascending count slot, which parseFan fills with deviceNo.
     */
    private class FanComparator implements Comparator<ApiResponse> {
        public FanComparator() {
        }

        public int compareByVentilation(ApiResponse afr1, ApiResponse afr2) {
            return afr1.getCount() > afr2.getCount() ? 1 : afr1.getCount() == afr2.getCount() ? 0 : -1;
        }

        public int compare(ApiResponse afr1, ApiResponse afr2) {
            return compareByVentilation(afr1, afr2);
        }
    }

    @Override
    public ScreenResult getScreenType() {
        return ScreenResult.SMART_PLUG;
    }

    /**
     * Logs the callback and hands the request to the view manager unchanged.
     */
    @Override
    public ScreenResult onWebApiCallback(HttpRequest request) {
    	CameraLogger.logTrace("[WebAPI] eventWebAPICallback");
    	viewManager.notifyAvEvent(request);
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Sends any queued thermostat data through the thermostat API singleton. No screen change
     * follows.
     */
    @Override
    public ScreenResult cleanupRequests() {
        HoneywellApi.getInstance().sendPendingThermoData();
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Picks the next screen from the current activity and switches to it. The result is HOME when
     * that screen is START_HOME, except for activities not listed below, which go to START_HOME
     * with NOT_CHANGE.
     */
    @Override
    public ScreenResult onBack() {
    	ScreenId next = ScreenId.START_HOME;
        ScreenResult response = ScreenResult.NOT_CHANGE;

        // The alert and usage screens return to the plug screen and queue a plug list reload. They
        // return SMART_PLUG without reaching the setView at the end.
        if (viewManager.getCurrentActivityClass() == SmartPlugAlertActivity.class
            || viewManager.getCurrentActivityClass() == SmartPlugPowerActivity.class) {
            viewManager.setView(ScreenId.SMART_PLUG);
            cameraSettings.setPendingCode(501);
            viewManager.selectTab(UiEvent.HTTP_REQUEST);
            return ScreenResult.SMART_PLUG;
        } else if (viewManager.getCurrentActivityClass() == SmartPlugActivity.class) {
            viewManager.hideProgress();
            // With no home selections, the plug screen goes back to the device control list;
            // otherwise it goes home. The thermostat list, switch and fan branches below apply the
            // same rule, with the condition written reversed in two of them.
            next = cameraSettings.getHomeState().getSelectionCount() == 0
                ? ScreenId.CONTROL_DEVICES
                : ScreenId.START_HOME;
            if(next == ScreenId.START_HOME) {
            	response = ScreenResult.HOME;
            }
        }else if (viewManager.getCurrentActivityClass() == ControlListActivity.class) {
            viewManager.hideProgress();
            next = ScreenId.START_HOME;
            response = ScreenResult.HOME;
        }else if (viewManager.getCurrentActivityClass() == ThermostatDeviceListActivity.class) {
            next = cameraSettings.getHomeState().getSelectionCount() != 0
                ? ScreenId.START_HOME
                : ScreenId.CONTROL_DEVICES;
			if (next == ScreenId.START_HOME) {
				response = ScreenResult.HOME;
			}
        }else if (viewManager.getCurrentActivityClass() == ThermostatControllerActivity.class) {
            next = ScreenId.CONTROL_THERMOSTAT_DEVICES;
        }else if (viewManager.getCurrentActivityClass() == SmartSwitchActivity.class) {
            next = cameraSettings.getHomeState().getSelectionCount() != 0
                ? ScreenId.START_HOME
                : ScreenId.CONTROL_DEVICES;
            if(next == ScreenId.START_HOME) {
            	response = ScreenResult.HOME;
            }
        } else if (viewManager.getCurrentActivityClass() == SmartSwitchDimmerSettingActivity.class) {
            next = ScreenId.SMART_SWITCH;
        } else if (viewManager.getCurrentActivityClass() == FanControllerActivity.class) {
            viewManager.hideProgress();
            next = cameraSettings.getHomeState().getSelectionCount() == 0
                ? ScreenId.CONTROL_DEVICES
                : ScreenId.START_HOME;
            if(next == ScreenId.START_HOME) {
            	response = ScreenResult.HOME;
            }
        }

        // Runs for every branch except the alert and usage one.
        viewManager.setView(next);
        return response;
    }

    
    /**
     * Sends the request queued in cameraSettings for the current screen. The list loads 501, 508
     * and 742 first need the resource lock. Without it, control is requested and nothing is sent
     * on this call.
     */
    @Override
    public ScreenResult onHttpRequest() throws JSONException {
        JSONObject params = null;
        ScreenResult result = ScreenResult.NOT_CHANGE;
        int payload = -1;
        // Chooses the request from the screen state rather than the current activity. Log screens
        // send a fixed code, and the other screens mostly send the pending code.
        switch (viewManager.getScreenState()) {
            case SMART_PLUG:
                // A plug list load first resets setup if needed and then needs the lock. It is
                // sent without params.
                if (cameraSettings.getPendingCode() == 501) {
                    viewManager.resetSetupIfNeeded();
                    if (!deviceManager.isResourceLocked()) {
                        deviceManager.requestResourceControl(5, UiEvent.HTTP_REQUEST);
                        return ScreenResult.NOT_CHANGE;
                    }
                    networkController.sendRequest(0, 501, null, null);
                    break;
                }
                // Any other pending code on the plug screen is sent with the pending params.
                payload = cameraSettings.getPendingCode();
                params = cameraSettings.getPendingParams();
                networkController.sendRequest(0, payload,
                    params, null);
                break;
            case SMART_PLUG_POWER:
                networkController.sendRequest(0, 504, null, null);
                break;
            case SMART_PLUG_ALERT:
                networkController.sendRequest(0, 503, null, null);
                break;
            case SMART_SWITCH:
                // A switch list load takes the lock first, then falls through and is sent like any
                // pending switch request, with the pending params (deviceKind 20 after a 512 or
                // 513 success).
                if (cameraSettings.getPendingCode() == 508) {
                    viewManager.resetSetupIfNeeded();
                    if (!deviceManager.isResourceLocked()) {
                        deviceManager.requestResourceControl(5, UiEvent.HTTP_REQUEST);
                        return ScreenResult.NOT_CHANGE;
                    }
                }
                /* FALL-THROUGH */
            case CONTROL_THERMOSTAT_DEVICES:
            case SMART_SWITCH_DIMMER:
            	// Thermostat list and dimmer screens send the pending code and params as they are.
            	payload = cameraSettings.getPendingCode();
                params = cameraSettings.getPendingParams();
                networkController.sendRequest(0, payload, params, null);
                break;
            case FAN:
            	// A fan list load needs the lock, with no setup reset. Codes 742 and 747 are sent
            	// without params, and every other fan code is sent with the pending params.
            	switch(cameraSettings.getPendingCode()) {
	                case 742:
                        if (!deviceManager.isResourceLocked()) {
                            deviceManager.requestResourceControl(5, UiEvent.HTTP_REQUEST);
                            return ScreenResult.NOT_CHANGE;
                        }
                        /* FALL-THROUGH */
	                case 747:
	                    payload = cameraSettings.getPendingCode();
	                    break;
	                default:
	                    payload = cameraSettings.getPendingCode();
	                    params = cameraSettings.getPendingParams();
	                    networkController.sendRequest(0, payload, params, null);
                    return ScreenResult.NOT_CHANGE;
	                	}
                networkController.sendRequest(0, payload, null, null);
                break;
            case CONTROL_DEVICES:
            case CONTROL_DEVICES_SKIP:
                // Code 105 is sent with dataInterfaceVer 350 and the enabled functions from
                // cameraSettings. Any other pending code is sent without params.
                payload = cameraSettings.getPendingCode();
             
                params = new JSONObject();
                if(payload == 105) {
                    params.put("dataInterfaceVer", 350);
                    params.put("enableFunctions", cameraSettings.getEnableFunctions());
                    networkController.sendRequest(0, payload, params, null);
                    break;
                }
                networkController.sendRequest(0, payload, null, null);
                break;
            // Same as above, except that code 105 carries only dataInterfaceVer.
            case CONTROL_DEVICES_SKIP_THERMOSTAT_ACCOUNT_GET:
                payload = cameraSettings.getPendingCode();
             
                params = new JSONObject();
                if(payload == 105) {
                	params.put("dataInterfaceVer", 350);
                    networkController.sendRequest(0, payload, params, null);
                    break;
                }
                networkController.sendRequest(0, payload, null, null);
                break;
            // Other screens send nothing and notify the view with method 0 and responseType -1.
            default:
            	resetLoadingState();
                viewManager.notifyCodeWithData(0, -1, null, null);
                return ScreenResult.NOT_CHANGE;
        }

        return result;
    }

    @Override
    public ScreenResult onIdle() {
        // nothing to do
        return ScreenResult.NOT_CHANGE;
    }
}
