/*
 * Shows and manages the SMART CONTROL scenarios of one device, which is taken from appState under
 * "SmartControlData". The list is drawn by handleScenarioResponse from scenario JSON cached in
 * appState, either straight from the cache in onResume or after handleResponse has cached a fresh
 * server reply on the UI handler. A long tap records selectedPosition and opens deleteConfirm,
 * which queues a delete request as a pending action. The reply to that request removes the entry
 * at that same position, so selectedPosition must not change in between. Dialogs are opened by id
 * through showRequest, filled in onPrepareDialog and answered in onDialogButton and
 * onDialogCancelled. Device kind 131, marked as thermostat in the code, switches each step to its
 * own commands, cache key and request layout.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkJsonBuilder;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.SensorScenario;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multi-trigger SMART CONTROL scenario list screen.
 *
 * Shows the scenarios of the selected device and lets the user add,
 * edit (tap) or delete (long tap) them.
 */
public class SmartControlMultiTriggerScenarioListActivity extends SmartControlScenarioActivity implements View.OnClickListener,
    AdapterView.OnItemLongClickListener {

    /**
     * Device whose scenarios are listed; it is never null after onCreate. handleScenarioResponse
     * clears and refills its entries, and a successful delete reply removes one entry. Its
     * selectedIndex and position feed the remaining-count text and the add buttons.
     */
    private DeviceInfo scenarioData;
    private TextView noScenarioText;
    private ImageView addButton;
    private ImageView addDisabledButton;
    private TextView scenarioCountText;
    /**
     * Row picked in the sensor choice list, kept so that a later confirm on dialog 8 can open the
     * editor for the same item.
     */
    private DeviceInfo pendingItem;

    /**
     * Set only when dialog 1 is prepared in onPrepareDialog; onDialogButton type 1 reads it, so
     * that button depends on dialog 1 having been prepared first.
     */
    private CheckBox dialogCheckBox = null;

    /**
     * Holds the scroll position of the scenario ListView
     */
    public static class ScrollPosition {
        /**
         * Adapter position of the first visible row when the user left for the edit screen.
         */
        public int firstVisible;
        /**
         * Top pixel of that row's view, passed back to setSelectionFromTop when the list is
         * redrawn.
         */
        public int topOffset;

        ScrollPosition(int first, int top) {
            firstVisible = first;
            topOffset = top;
        }
    }

    /**
     * Its adapter yields SensorScenario items, which onItemClick and deleteConfirm cast to that
     * type.
     */
    public ListView scenarioListView2 = null;

    private TextView mHintText = null;
    private TextView mTitleText = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setActionBarBackground(0);
        setActionBarLayout(false, true);

        int color = getResources().getColor(com.zennolor.jp.apcpbdhdcam.R.color.hmdect_text_smart_control);
        setActionBarTitleColor(color);
        setActionBarSubTitleColor(color);

        // A missing device falls back to an empty DeviceInfo, so later getters on scenarioData run
        // against an object instead of null.
        this.scenarioData = (DeviceInfo) this.appState.getExtra2("SmartControlData");
        if (this.scenarioData == null) {
            this.scenarioData = new DeviceInfo();
        }
        String title = this.scenarioData.getName();
        int area = this.scenarioData.getDeviceAreaNo();

        CameraSettings settings = CameraSettings.getInstance();
        String areaName = "";
        // Non-131 devices get the area label plus " :" as the title and the device name as the
        // subtitle. Area 31 maps to the location_other string, area 3 to settings.getEntryText(3),
        // and a negative area leaves the title empty.
        if (this.scenarioData.getDeviceKind() != 131) {
            if (area == 31) {
                areaName = ModelInterface.getInstance().getAppContext().getResources().getString(com.zennolor.jp.apcpbdhdcam.R.string.location_other);
            } else if (area >= 0) {
                areaName = settings.getEntryText(area);
            }
            StringBuilder sb = new StringBuilder();
            if (areaName.length() > 0) {
                // joinLabelWrapped is passed 28 here, while the subtitle formatter below is passed
                // 19.
                sb.append(DeviceInfo.joinLabelWrapped(settings, "", areaName, 28, false));
                sb.append(" :");
            }
            setActionBarTitleText(sb.toString());
            setActionBarSubTitleText(DeviceInfo.formatLocationLabelWrapped(appState, -1, title, 19, false));
        } else {//for ThermoStat
            // The 131 branch redoes the layout call with the second flag false and puts only the
            // device name in the title, with no area.
            setActionBarLayout(false, false);
            setActionBarTitleText(DeviceInfo.formatLocationLabelWrapped(appState, -1, title, 19, false));
        }

        setContentView(R.layout.smart_control_multi_trigger_scenario_list_activity);

        this.scenarioCountText = (TextView) findViewById(R.id.scenario_num_text);

        this.scenarioListView2 = (ListView) findViewById(R.id.scenariolistview);
        this.scenarioListView2.setOnItemClickListener(this);
        this.scenarioListView2.setOnItemLongClickListener(this);

        View footerRow = new View(this);
        // The blank footer is added as selectable, so the list view holds one row beyond the
        // scenario rows.
        this.scenarioListView2.addFooterView(footerRow, null, true);

        this.noScenarioText = ((TextView) findViewById(R.id.list_no_scenario_txt));
        this.noScenarioText.setText("");
        this.noScenarioText.setVisibility(View.GONE);

        // selectedIndex and position reach updateAddButtons as the used count and the maximum
        // count of scenarios.
        int max = this.scenarioData.getSelectedIndex();
        int scenariomax = this.scenarioData.getPosition();

        this.addButton = ((ImageView) findViewById(R.id.add_scenario));
        this.addButton.setOnClickListener(this);
        
        // Stored notice flag. onItemClick compares it with 0 to decide whether device kind 18
        // first needs notice dialog 9, and confirming dialog 9 with its checkbox ticked writes it
        // back as 1.
        initialMode = SecuritySettingUtility.getInt(getContentResolver(), "smartcontrol_motionlight_notice_checked");

        this.addDisabledButton = ((ImageView) findViewById(R.id.add_scenario_disable));

        // Runs before any scenario list is loaded, so the first remaining count comes from the
        // DeviceInfo values taken from appState.
        updateAddButtons(max, scenariomax);
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.scenarioListView2.setVisibility(View.VISIBLE);
        this.noScenarioText.setVisibility(View.GONE);

        // Picks the command number that handleScenarioResponse will see: 632 for normal devices,
        // 1207 for kind 131. Neither is a delete command, so replaying the cache skips the
        // leave-after-delete check.
        int method = -1;
        JSONObject data = null;
        if (this.scenarioData.getDeviceKind() != 131) {
            method = 632;
            data = (JSONObject) this.appState.getExtra2("SmartControlScenario");
        } else {
            method = 1207;
            data = (JSONObject) this.appState.getExtra2("SmartControlThermostatScenario");
        }

        if (data != null) {
            try {
                // Replays the cached reply as if it were a fresh HTTP 200, so the list is rebuilt
                // without a new request.
                handleScenarioResponse(method, HttpURLConnection.HTTP_OK, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no cached reply the list is hidden and the empty-state text is shown instead.
            this.scenarioListView2.setVisibility(View.GONE);
            this.noScenarioText.setVisibility(View.VISIBLE);
            this.noScenarioText.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        // A tap that allowQuickAction rejects is dropped with no feedback.
        if (!allowQuickAction()) {
            return;
        }
        TransitionRequest request = null;
        CameraLogger.logTrace("onClick");

        switch (view.getId()) {
            case R.id.add_scenario:
                // Dialog id 4 is filled by showActionChoiceDialog in onPrepareDialog, where the
                // user picks the device the new scenario acts on.
                request = new TransitionRequest(4, R.string.scenario_message, -1, new TransitionParams(
                    R.string.cancel));
                break;

            case R.id.add_scenario_disable:
                // The disabled add button is only clickable when the limit is reached; it opens
                // dialog 2, which showMaxScenariosDialog fills.
                request = new TransitionRequest(2, R.string.error, -1, new TransitionParams(R.string.ok));
                break;

            default:

        }
        if (request != null) {
            showRequest(request);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long parameter) {
        if (!allowQuickAction()) {
            return;
        }
        switch (listView.getId()) {
            case R.id.scenariolistview:
                // Saves the scroll state before leaving, so that handleScenarioResponse can bring
                // the list back to the same spot when this screen is shown again.
                int position2 = this.scenarioListView2.getFirstVisiblePosition();
                int offset = this.scenarioListView2.getChildAt(0).getTop();
                ScrollPosition pos = new ScrollPosition(position2, offset);
                this.appState.putProperty("SmartControlScrollPos", pos);
                // Hands the tapped scenario and the current device to the edit screen through
                // appState before switching screens.
                SensorScenario item = (SensorScenario) this.scenarioListView2.getAdapter().getItem(position);
                this.appState.putProperty("SmartControlScenarioEdit", item);
                this.appState.putProperty("SmartControlData", this.scenarioData);
                this.screenController.showScreen(ScreenId.SMART_CONTROL_MULTI_TRIGGER_SCENARIO_EDIT);
                break;
            // A device picked in the action choice dialog (dialog 4).
            case R.id.actionChoiceListView:
                grantPermission();
                DeviceInfo info = (DeviceInfo) this.actionListView.getAdapter().getItem(position);
                // Rows without a name are ignored, so tapping one leaves the dialog as it is.
                if (info.getName() == null) {
                    return;
                }
                // The picked device inherits the used and maximum scenario counts of the listed
                // device, and inherits its scenario number only when the device number matches.
                info.setSelectedIndex(this.scenarioData.getSelectedIndex());
                info.setPosition(this.scenarioData.getPosition());
                if (info.getDeviceNo() == this.scenarioData.getDeviceNo()) {//same device
                    info.setScenarioNum(this.scenarioData.getScenarioNum());
                }
                this.appState.putProperty("SmartControlData", info);

                // Integer.parseInt("0") is just 0. Kind 18 with the notice not yet acknowledged,
                // and kinds 20 and 21, first show a notice dialog (9 or 13); the scenario request
                // is sent only when that dialog is confirmed in onDialogButton.
                if(info.getDeviceKind() == 18 && initialMode == Integer.parseInt("0")){
                    TransitionRequest request = new TransitionRequest(9, R.string.dialog_title_notice,
                            -1, new TransitionParams(R.string.cancel), new TransitionParams(R.string.ok));
                    showRequest(request);
                } else if (info.getDeviceKind() == 20 || info.getDeviceKind() == 21) {
                    TransitionRequest request = new TransitionRequest(13, R.string.dialog_title_notice,
                            -1, new TransitionParams(R.string.cancel), new TransitionParams(R.string.ok));
                    showRequest(request);
                } else if (info.getDeviceKind() == 131) {
                    // Kind 131 takes the thermostat request path and records the thermostat id as
                    // the selected device in the repository.
                    this.screenController.resetState();
                    requestThermostatScenario();
                    this.repository.setSelectedDeviceId(info.getThermostatId());
                } else {
                    // Other kinds send deviceNo as camera info and request
                    // GET_MULTI_TRIGGER_SCENARIO; the reply comes back through handleResponse.
                    JSONObject json = null;
                    try {
                        json = new JSONObject();
                        json.put("deviceNo", info.getDeviceNo());
                        this.appState.setCameraInfo(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    this.screenController.resetState();
                    this.screenController.requestEvent(UiEvent.GET_MULTI_TRIGGER_SCENARIO);
                }
                break;
            case R.id.sensorChoiceListView:
                grantPermission();
                // The picked sensor is kept in pendingItem so that the confirm on dialog 8 can
                // reuse it after the recording alert.
                this.pendingItem = ((DeviceInfo) this.actionListView.getAdapter().getItem(position));
                if (this.pendingItem.getSensorName() == null) {
                    return;
                }
                // item2 is the action device stored in appState when the user picked it from
                // dialog 4.
                DeviceInfo item2 = (DeviceInfo) this.appState.getExtra2("SmartControlData");

                // Because && binds tighter than ||, the alert shows when item2 has kind 132 and
                // either the sensor kind is -1, or the sensor is on the same device with kind 18,
                // 19 or 20. For example, device 5 with sensor kind 19 on device 5 shows the alert,
                // while the same sensor on device 6 opens the editor.
                if (item2.getDeviceKind() == 132
                        && (this.pendingItem.getSensorKind() == -1
                        || item2.getDeviceNo() == this.pendingItem.getDeviceNo()
                        && (this.pendingItem.getSensorKind() == 18 || this.pendingItem.getSensorKind() == 19
                        || this.pendingItem.getSensorKind() == 20))) {
                    showRecordingAlert();
                } else if (this.pendingItem.getDeviceKind() != 131) {
                    // Sensor kinds 5 and 6 pass true to openScenarioEdit; the cached
                    // non-thermostat scenarios are then loaded for item2.
                    openScenarioEdit(this.pendingItem.getSensorKind() == 5 || this.pendingItem.getSensorKind() == 6, this.pendingItem);
                    JSONObject json2 = (JSONObject) this.appState.getExtra2("SmartControlScenario");
                    loadScenarioList(json2, item2);
                } else {
                    // A kind-131 sensor always passes false and loads from the thermostat cache
                    // with loadScenarioListAll.
                    openScenarioEdit(false, this.pendingItem);
                    JSONObject json2 = (JSONObject) this.appState.getExtra2("SmartControlThermostatScenario");
                    loadScenarioListAll(json2, item2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        CameraLogger.logTrace("onItemLongClick");
        // The position is read again at OK time in deleteConfirm and after the delete reply in
        // handleResponse. Returning true consumes the long tap, so onItemClick does not also fire
        // for it.
        this.selectedPosition = position;
        deleteConfirm();
        return true;
    }

    /**
     * Stays -1 until the first long tap.
     */
    private int selectedPosition = -1;

    /**
    * delete confirm dialog
    */
    private void deleteConfirm() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.delete_scenario))
            .setMessage(getString(R.string.confirm_delete_scnenario_message))
            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The scenario is looked up when OK is pressed, using the position saved at
                    // long-tap time.
                    SensorScenario item = (SensorScenario) SmartControlMultiTriggerScenarioListActivity.this.scenarioListView2.getAdapter().getItem(SmartControlMultiTriggerScenarioListActivity.this.selectedPosition);
                    try {
                        JSONObject json = new JSONObject();
                        if (SmartControlMultiTriggerScenarioListActivity.this.scenarioData.getDeviceKind() != 131) {
                            // For non-131 devices the delete request carries only the scenario and
                            // device numbers and is queued as pending action 633.
                            json.put("scenarioNo", item.scenarioNo);
                            json.put("deviceNo", SmartControlMultiTriggerScenarioListActivity.this.scenarioData.getDeviceNo());
                            SmartControlMultiTriggerScenarioListActivity.this.appState.setCameraInfo(json);
                            SmartControlMultiTriggerScenarioListActivity.this.appState.setPendingAction(633);
                        } else {
                            // The thermostat delete sends the full profile list. Each action of
                            // the device is copied, and only the one whose triggerKind equals the
                            // deleted scenario's triggerKind takes the values from
                            // buildThermostatSetting. With actions of trigger kinds 1, 2 and 3 and
                            // a scenario of kind 2, only the second entry is replaced.
                            json.put("serverId", 2);
                            json.put("userId", SmartControlMultiTriggerScenarioListActivity.this.repository.getUserId());
                            json.put("deviceKind", 131);
                            json.put("thermostatId", SmartControlMultiTriggerScenarioListActivity.this.scenarioData.getThermostatId());
                            json.put("scenarioNo", item.scenarioNo);
                            JSONArray profileList = new JSONArray();
                            SensorScenario.ThermostatState data = SmartControlMultiTriggerScenarioListActivity.this.buildThermostatSetting(SmartControlMultiTriggerScenarioListActivity.this.scenarioData.getThermostatId());
                            if (data != null) {
                                // The loop runs over every action the last render loaded, which is
                                // nine when the profileList held nine entries and none otherwise.
                                for (int i = 0; i < SmartControlMultiTriggerScenarioListActivity.this.scenarioData.getActions().size(); i++) {
                                    JSONObject profileItem = new JSONObject();
                                    profileItem.put("triggerKind", SmartControlMultiTriggerScenarioListActivity.this.scenarioData.getAction(i).triggerKind);
                                    profileItem.put("profileType", SmartControlMultiTriggerScenarioListActivity.this.scenarioData.getAction(i).profileType);
                                    if (item.getTriggerKind() == SmartControlMultiTriggerScenarioListActivity.this.scenarioData.getAction(i).triggerKind) {
                                        profileItem.put("mode", data.mode);
                                        profileItem.put("heatSetPoint", data.heatSetPoint);
                                        profileItem.put("coolSetPoint", data.coolSetPoint);
                                        profileItem.put("status", data.status);
                                        profileItem.put("fan", data.fan);
                                    } else {
                                        //keep
                                        profileItem.put("mode", SmartControlMultiTriggerScenarioListActivity.this.scenarioData.getAction(i).mode);
                                        profileItem.put("heatSetPoint", SmartControlMultiTriggerScenarioListActivity.this.scenarioData.getAction(i).heatSetPoint);
                                        profileItem.put("coolSetPoint", SmartControlMultiTriggerScenarioListActivity.this.scenarioData.getAction(i).coolSetPoint);
                                        profileItem.put("status", SmartControlMultiTriggerScenarioListActivity.this.scenarioData.getAction(i).status);
                                        profileItem.put("fan", SmartControlMultiTriggerScenarioListActivity.this.scenarioData.getAction(i).fan);
                                    }
                                    profileList.put(profileItem);
                                }
                                json.put("profileList", profileList);
                                json.put("units", SmartControlMultiTriggerScenarioListActivity.this.scenarioData.getDisplayMode());
                                SmartControlMultiTriggerScenarioListActivity.this.appState.setCameraInfo(json);
                                SmartControlMultiTriggerScenarioListActivity.this.appState.setPendingAction(1208);
                            } else {
                                // Without the values from buildThermostatSetting, nothing is
                                // queued and the dialog just closes.
                                CameraLogger.logErrorTrace("[WebAPI] default thermostat data is null");
                                return;
                            }
                        }
                        // Reached only when the request JSON was built and stored without a
                        // JSONException, for either branch.
                        SmartControlMultiTriggerScenarioListActivity.this.appState.setBatteryLevel(2);
                        SmartControlMultiTriggerScenarioListActivity.this.recordUserInteraction();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Key code 4 is KeyEvent.KEYCODE_BACK, which here closes the dialog without
                    // deleting.
                    if (keyCode == 4) {
                        dialog.dismiss();//cancel;
                        return true;
                    }
                    return false;
                }
            }).create();
        // Tapping outside the dialog cancels it, which has the same effect as Cancel.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void handleResponse(final int rawCommand, final int rawCode, final JSONObject rawData, UiEvent pendingEvent) {
        // The base class handles the reply first; the view work below is then posted to uiHandler
        // so that it runs on that handler's thread.
        super.handleResponse(rawCommand, rawCode, rawData, pendingEvent);
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Replies that are not HTTP 200, or that carry no body, are ignored here.
                if ((rawCode == HttpURLConnection.HTTP_OK) && (rawData != null)) {
                    try {
                        final JSONObject json = rawData;
                        final int result = json.getInt("result");
                        // A 630 reply is cached and opens trigger selection dialog 6, then still
                        // falls through to handleScenarioResponse below.
                        if (rawCommand == 630) {
                            SmartControlMultiTriggerScenarioListActivity.this.appState.putProperty("SmartControlScenario", json);

                            SmartControlMultiTriggerScenarioListActivity.this
                                .showRequest(new TransitionRequest(6, R.string.select_trigger, -1,
                                    new TransitionParams(R.string.cancel)));
                        } else if (rawCommand == 633) {
                            // A successful delete reply is cached and the deleted row is removed
                            // by the position saved at long tap. On failure the cache is left as
                            // it was.
                            if (result == 0) {
                                SmartControlMultiTriggerScenarioListActivity.this.appState.putProperty("SmartControlScenario", json);
                                SmartControlMultiTriggerScenarioListActivity.this.scenarioData.removeEntry(SmartControlMultiTriggerScenarioListActivity.this.selectedPosition);
                            }
                        } else if (rawCommand == 632) {
                            if (result == 0) {
                                SmartControlMultiTriggerScenarioListActivity.this.appState.putProperty("SmartControlScenario", json);
                            }
                        } else if (rawCommand == 708) {
                            // open the node selection dialog that fits the selected kind
                            TransitionRequest request;
                            // selectedKind picks the title for node selection dialog 5. An unknown
                            // kind returns without a dialog, and both paths return before
                            // handleScenarioResponse.
                            switch (SmartControlMultiTriggerScenarioListActivity.this.selectedKind) {
                                case 18:
                                    request = new TransitionRequest(5, R.string.select_motion_light, -1,
                                            new TransitionParams(R.string.cancel));
                                    break;
                                case 21:
                                    request = new TransitionRequest(5, R.string.select_smart_switch, -1,
                                            new TransitionParams(R.string.cancel));
                                    break;
                                case 2:
                                    request = new TransitionRequest(5, R.string.select_camera, -1,
                                            new TransitionParams(R.string.cancel));
                                    break;
                                case 3:
                                    request = new TransitionRequest(5, R.string.select_plug, -1,
                                            new TransitionParams(R.string.cancel));
                                    break;
                                default:
                                    return;
                            }
                            SmartControlMultiTriggerScenarioListActivity.this.showRequest(request);
                            return;
                        } else if (rawCommand == 1206) {
                            // Unlike 630, a 1206 reply returns right after opening dialog 6 and
                            // does not redraw the list.
                            SmartControlMultiTriggerScenarioListActivity.this.appState.putProperty("SmartControlThermostatScenario", json);
                            SmartControlMultiTriggerScenarioListActivity.this
                                .showRequest(new TransitionRequest(6, R.string.select_trigger, -1,
                                    new TransitionParams(R.string.cancel)));
                            return;
                        } else if (rawCommand == 1207) {
                            if (result == 0) {
                                SmartControlMultiTriggerScenarioListActivity.this.appState.putProperty("SmartControlThermostatScenario", json);
                            }
                        } else if (rawCommand == 1208) {
                            if (result == 0) {
                                SmartControlMultiTriggerScenarioListActivity.this.appState.putProperty("SmartControlThermostatScenario", json);
                                SmartControlMultiTriggerScenarioListActivity.this.scenarioData.removeEntry(SmartControlMultiTriggerScenarioListActivity.this.selectedPosition);
                            }
                        }
                        // Every other command reaches this point, including ones with no branch
                        // above, and must carry an integer "result" field.
                        SmartControlMultiTriggerScenarioListActivity.this.handleScenarioResponse(rawCommand, rawCode, json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply hides the list and shows the empty-state text.
                        SmartControlMultiTriggerScenarioListActivity.this.scenarioListView2.setVisibility(View.GONE);
                        SmartControlMultiTriggerScenarioListActivity.this.noScenarioText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Handle scenario response
     * @param json scenario response
     * @throws JSONException
     */
    private void handleScenarioResponse(int rawCommand, int rawCode, JSONObject json) throws JSONException {
        JSONArray scenarioList = null;
        int scenarioNum = 0;
        int result = json.getInt("result");
        SmartControlScenarioListAdapter adapter = null;

        // A nonzero result of 620 shows the scenario_running message and continues with the cached
        // reply. Any other nonzero result shows error dialog 3, listing the command and the code,
        // and stops.
        if (result != 0) {
            CameraLogger.logErrorTrace("invalid response received:" + result);
            if (result != 620) {
                String message = ModelInterface.getInstance().getAppContext().getResources().getString(R.string.setting_communication_error)
						+ "\nRequest:" + rawCommand + "\nResult Error:" + result + " (BBIC error)";
                showRequest(new TransitionRequest(3, R.string.setting_error, message,
                        new TransitionParams(R.string.ok)));
                return;
            }
            CameraLogger.logErrorTrace("invalid response received:" + result);
            showMessage(new TransitionRequest(R.string.setting_error, R.string.scenario_running));

            // fall back to the stored scenario list
            if (this.scenarioData.getDeviceKind() != 131) {
                json = (JSONObject) this.appState.getExtra2("SmartControlScenario");
            } else {
                json = (JSONObject) this.appState.getExtra2("SmartControlThermostatScenario");
            }
        }

		// after a delete, leave this screen when nothing is left
		if (rawCommand == 633 || rawCommand == 1208) {
			JSONObject node = (JSONObject) this.appState.getExtra2("SmartControlNode");
			if (node != null) {
				if (node.optJSONObject("data").getInt("scenarioTotal") == 0) {
					sendCommandIfReady(UiEvent.START_HOMESECURITY_TOP);
				} else if (this.scenarioData.getScenarioNum() == 0) {
					this.screenController.handleEvent(UiEvent.BACK);
				}
			}
		}

		// No data, no scenarioList key, or an empty array each show the empty-state text and
		// refresh the buttons, leaving scenarioData's entries untouched.
		JSONObject data = json.optJSONObject("data");
        if (data == null) {
            CameraLogger.logErrorTrace("data is null");
            this.scenarioListView2.setVisibility(View.GONE);
            this.noScenarioText.setVisibility(View.VISIBLE);
            updateAddButtons(this.scenarioData.getSelectedIndex(), this.scenarioData.getPosition());
            return;
        }
        if (!data.has("scenarioList")) {
            this.scenarioListView2.setVisibility(View.GONE);
            this.noScenarioText.setVisibility(View.VISIBLE);
            updateAddButtons(this.scenarioData.getSelectedIndex(), this.scenarioData.getPosition());
            return;
        }
        scenarioList = data.getJSONArray("scenarioList");
        if (scenarioList.length() == 0) {
            this.scenarioListView2.setVisibility(View.GONE);
            this.noScenarioText.setVisibility(View.VISIBLE);
            updateAddButtons(this.scenarioData.getSelectedIndex(), this.scenarioData.getPosition());
            return;
        }
        // Entries are cleared only once a non-empty list is known to be present.
        this.scenarioData.clearEntries();
        if (this.scenarioData.getDeviceKind() != 131) {
            // scenarios of kind 1 are sorted by starting time and listed first
            JSONArray groupOne = new JSONArray();
            JSONArray groupTwo = new JSONArray();
            for (int i = 0; i < scenarioList.length(); i++) {
                JSONObject scenario = scenarioList.getJSONObject(i);
                int kind = scenario.getInt("scenarioKind");
                if (kind == 1) {
                    groupOne.put(scenario);
                } else {
                    groupTwo.put(scenario);
                }
            }
            // A single kind-1 entry is already in order, so the sort is skipped.
            if (groupOne.length() > 1) {
                groupOne = NetworkJsonBuilder.sortJsonByKeyAlt(groupOne, "startingTime");
            }
            if (groupTwo.length() > 0) {
                for (int i = 0; i < groupTwo.length(); i++) {
                    groupOne.put(groupTwo.getJSONObject(i));
                }
            }
            scenarioNum = groupOne.length();
            for (int i = 0; i < scenarioNum; i++) {
                JSONObject scenario = groupOne.getJSONObject(i);
                this.scenarioData.addEntry(scenario);
            }
        } else {//for ThermoStat model
            // Actions are always cleared, but they are refilled only when profileList has exactly
            // nine entries; any other length leaves the device with no actions.
            this.scenarioData.clearActions();
            scenarioNum = scenarioList.length();
            for (int i = 0; i < scenarioList.length(); i++) {
                JSONObject scenario = scenarioList.getJSONObject(i);
                this.scenarioData.addEntry(scenario);
            }
            if (data.has("profileList")) {
                JSONArray profileList = data.getJSONArray("profileList");
                if (profileList.length() == 9) {//must be 9
                    for (int i = 0; i < profileList.length(); i++) {
                        JSONObject profile = profileList.getJSONObject(i);
                        this.scenarioData.addActionFromJson(profile);
                    }
                }
            }
            // "units" is read with getInt, so a thermostat reply without it throws before the
            // adapter is set.
            int units = data.getInt("units");
            this.scenarioData.setDisplayMode(units);
        }
        // The count is the raw list length, which is the same value as scenarioNum in both
        // branches.
        this.scenarioData.setScenarioNum(scenarioList.length());

        updateAddButtons(this.scenarioData.getSelectedIndex(), this.scenarioData.getPosition());
        // A new adapter is built over scenarioData on each render, so the rows reflect the entries
        // just loaded.
        adapter = new SmartControlScenarioListAdapter(this.scenarioData, this);
        this.scenarioListView2.setAdapter(adapter);
        ScrollPosition pos = (ScrollPosition) this.appState.getExtra2("SmartControlScrollPos");
        if (pos != null) {
            // The saved scroll state is applied only when both its position and its offset are
            // below the number of scenarios.
            if ((pos.firstVisible < scenarioNum) && (pos.topOffset < scenarioNum)) {
                this.scenarioListView2.setSelectionFromTop(pos.firstVisible, pos.topOffset);
            }
        }
    }

    @Override
    public void onPrepareDialog(int id, AlertDialog.Builder builder) {
        // The id is the first argument of the TransitionRequest passed to showRequest.
        switch (id) {
            case 1:
            {
                // Create custom dialog view
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialog, null);

                TextView text = (TextView) layout.findViewById(R.id.dialog_message);
                text.setText(getString(R.string.smart_control_attention));

                // Keeps the checkbox so that onDialogButton type 1 can read its state.
                dialogCheckBox = (CheckBox)layout.findViewById(R.id.dialog_check);
                dialogCheckBox.setVisibility(View.VISIBLE);

                builder.setView(layout);
                break;
            }
            case 2:
                // The device's position value is passed as the maximum scenario count.
                showMaxScenariosDialog(builder, this.scenarioData.getPosition());
                break;
            case 4:
                showActionChoiceDialog(id, builder, getClass());
                break;
            case 5:
                setupScenarioList(id, builder);
                break;
            case 6:
                // Dialog 6 lists the sensors for the action device currently stored in appState.
                DeviceInfo device = (DeviceInfo) this.appState.getExtra2("SmartControlData");
                showSensorListDialog(id, builder, device);
                break;
            case 9:
            case 13:
                showDialogMessage(id,builder);
                break;
            default:
                CameraLogger.logErrorTrace("invalid dialog kind:" + id);
        }
    }
    
    private void updateAddButtons(int hasScenario, int maxDeviceType) {
        // The remaining count is the maximum minus the used count; with 3 used of 10 the text is
        // formatted with 7.
        int scenarioRemaining = maxDeviceType - hasScenario;
        String remainingText = getString(R.string.remaining, scenarioRemaining);
        
        this.scenarioCountText.setText(remainingText);
        // Only an exact match of the two counts swaps to the disabled button. At that point only
        // the disabled button has this activity as its click listener, so a tap there opens dialog
        // 2 instead of the add flow.
        if (hasScenario == maxDeviceType) {
            this.addButton.setEnabled(false);
            this.addButton.setOnClickListener(null);
            this.addButton.setVisibility(View.GONE);

            this.addDisabledButton.setOnClickListener(this);
            this.addDisabledButton.setVisibility(View.VISIBLE);
        } else {
            this.addDisabledButton.setOnClickListener(null);
            this.addDisabledButton.setVisibility(View.GONE);
            this.addButton.setEnabled(true);
            this.addButton.setOnClickListener(this);
            this.addButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDialogShown(int id, AlertDialog dialog) {
        // Every dialog on this screen can be closed by an outside touch; only the list dialogs 5
        // and 6 also get their height adjusted.
        dialog.setCanceledOnTouchOutside(true);
        switch (id) {
            case 5:
            case 6:
                adjustDialogHeight(id, dialog);
                break;
        }
    }

    @Override
    public void onDialogButton(final DialogInterface dialog, int kind, int type, final TransitionParams param) {
        JSONObject json = null;
        // type is the dialog id, and kind -3 is the button the code treats as confirming.
        switch (type) {
            case 4:
            case 5:
            case 6:
            case 7:
                // Closing any of the list dialogs 4 to 7 through a button also leaves this screen.
                dialog.dismiss();
                this.screenController.handleEvent(UiEvent.BACK);
                break;
            case 14:
                // Dialog 14 leads on to camera selection in dialog 5.
                showRequest(new TransitionRequest(5, R.string.select_camera, -1,
                    new TransitionParams(R.string.cancel)));
                break;
            case 1:
                // The checkbox state is saved as 1 when ticked and 0 otherwise.
                int checked = 0;
                if (this.dialogCheckBox.isChecked()) {
                    checked = 1;
                }
                SecuritySettingUtility.setInt(getContentResolver(), "smart_control_checked", checked);
                break;
            case 3:
                sendCommandIfReady(UiEvent.START_HOMESECURITY_TOP);
                break;
            case 8:
                // Confirming dialog 8 opens the editor for the sensor kept in pendingItem, and any
                // other button leaves the screen.
                if (kind == -3) {
                    openScenarioEdit(false, this.pendingItem);
                } else {
                    this.screenController.handleEvent(UiEvent.BACK);
                }
                break;
            case 13:
                if (kind == -3) {
                    // The device saved by onItemClick before dialog 13 was shown is used for the
                    // scenario request.
                    DeviceInfo device = (DeviceInfo) this.appState.getExtra2("SmartControlData");
                    try {
                        json = new JSONObject();
                        json.put("deviceNo", device.getDeviceNo());
                        this.appState.setCameraInfo(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    this.screenController.resetState();
                    this.screenController.requestEvent(UiEvent.GET_MULTI_TRIGGER_SCENARIO);
                } else {
                    this.screenController.handleEvent(UiEvent.BACK);
                }
                break;
            case 9:
                if (kind == -3) {
                    // A ticked notice checkbox stores 1, so later picks of a kind-18 device skip
                    // dialog 9.
                    if(motionLightCheckBox != null && motionLightCheckBox.isChecked()){
                        initialMode = 1;
                        SecuritySettingUtility.setInt(getContentResolver(), "smartcontrol_motionlight_notice_checked", initialMode);
                    }
                    
                    DeviceInfo info = (DeviceInfo) this.appState.getExtra2("SmartControlData");
                    json = null;
                    try {
                        json = new JSONObject();
                        json.put("deviceNo", info.getDeviceNo());
                        this.appState.setCameraInfo(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    this.screenController.resetState();
                    this.screenController.requestEvent(UiEvent.GET_MULTI_TRIGGER_SCENARIO);
                } else {
                    this.screenController.handleEvent(UiEvent.BACK);
                }
            	break;
            default:
                CameraLogger.logErrorTrace("invalid dialog kind:" + type);
        }
        // The base class sees every button press after the handling here, including ids this
        // switch does not know.
        super.onDialogButton(dialog, kind, type, param);
    }

    @Override
    public void onDialogCancelled(final DialogInterface dialog, int kind) {
        // Cancelling any of these dialogs, for example with Back or an outside touch, closes it
        // and leaves the screen; the base class is then called for every id.
        switch (kind) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 13:
                dialog.dismiss();
                this.screenController.handleEvent(UiEvent.BACK);
                break;
            default:
                break;
        }
        super.onDialogCancelled(dialog, kind);
    }

    @Override
    protected void startOutsideHouseConnect() {
        CameraLogger.logTrace("[Thermostat] refleshInfo");
        // The thermostat node dialog opens only when requestGpsUpdates returns true; refreshState
        // runs in either case.
        if (requestGpsUpdates()) {
            showRequest(new TransitionRequest(5, R.string.select_node_thermostat_title, -1,
                new TransitionParams(R.string.cancel)));
        } else {
            CameraLogger.logErrorTrace("[Thermostat] action list creation failed.");
        }
        this.screenController.refreshState();
    }
}
