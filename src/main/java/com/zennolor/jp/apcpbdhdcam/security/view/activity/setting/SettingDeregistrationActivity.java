/*
 * Shows which kinds of device can be deregistered and sends the user on to pick one, with a
 * separate confirm-and-request path for the thermostat. Each resume greys out and detaches the
 * device rows, then asks for the device list with request code 708 through the HTTP_REQUEST tab.
 * The reply comes back through handleResponse, which posts onto uiHandler and hands status-200
 * bodies to processResponse. That method stores the device array in appState, enables the row for
 * each reported device kind and decides which optional containers to show. Tapping an enabled row
 * records its device kind under SelectDeviceKind and opens the selection screen. The thermostat
 * row instead runs resource-control request 5, then request 1203, then request 6, and leaves the
 * screen only if deregistration succeeded.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.HoneywellApi;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses appState, screenController, sessionManager, appController and uiHandler, none of which are
 * declared here, so they come through SettingActivity; the view fields below are bound in onCreate
 * and must not be touched before it.
 */
public class SettingDeregistrationActivity extends SettingActivity implements View.OnClickListener {

    /**
     * Tappable rows, one per device group; processResponse turns a row on (gray text, this
     * activity as listener, clickable) when a matching device kind appears in the list reply.
     */
    private TextView cameraItem;
    private TextView windowDoorSensorItem;
    private TextView smartPlugItem;
    private TextView motionSensorItem;
    private TextView telephoneItem;
    private TextView sirenItem;
    private TextView glassBreakSensorItem;
    private TextView waterLeakSensorItem;
    private TextView keypadItem;
    private TextView bubItem;

    private TextView kcrItem;

    /**
     * Containers whose visibility processResponse decides from the collected list values and
     * version checks.
     */
    private LinearLayout sirenLayout;
    private LinearLayout glassBreakSensorLayout;
    private LinearLayout waterLeakSensorLayout;
    private LinearLayout keypadLayout;
    private LinearLayout kcrLayout;
    private LinearLayout bubLayout;

    /**
     * Set by the request-1203 reply and read by the request-6 reply to decide whether to leave the
     * screen; it starts false, so a code-6 reply before any 1203 reply does nothing.
     */
    private boolean deregistered;

    private TextView garageOtherDoorItem;
    private TextView motionLightItem;
    private TextView smartSwitchItem;
    private TextView thermoItem;
    private TextView hdCameraItem;

    private LinearLayout garageOtherDoorLayout;
    private LinearLayout motionLightLayout;
    private LinearLayout smartSwitchLayout;
    private LinearLayout thermoLayout;
    private LinearLayout hdCameraLayout;

    private TextView antennaItem;
    private LinearLayout antennaLayout;

    private TextView fanItem;
    private LinearLayout fanLayout;

    /**
     * Dispatches a status-200 reply by request code: 5, 1203 and 6 form the thermostat sequence,
     * and any other code is treated as the device list reply. A missing or non-integer result
     * throws JSONException before any branch runs, and handleResponse catches it.
     */
    private void processResponse(int requestCode, int statusCode, final JSONObject json) throws JSONException {
        JSONObject requestJson;
        JSONObject data;
        final int result = json.getInt("result");

        switch (requestCode) {
            // the thermostat deregistration was confirmed: request it from the server
            case 5:
                // This branch does not look at result; it builds the request body and stores it
                // together with code 1203 on appState before selecting the HTTP_REQUEST tab, the
                // same order onResume uses for request 708.
                requestJson = new JSONObject();
                try {
                    requestJson.put("serverId", 2);
                    requestJson.put("deviceKind", 131);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                appState.setRequestJson(requestJson);
                appState.setRequestCode(1203);
                screenController.selectTab(UiEvent.HTTP_REQUEST);
                break;
            // result of the thermostat deregistration
            case 1203:
                try {
                    // Request 6 is asked for before result is checked, so it goes out on success
                    // and failure alike; its reply is handled in a later uiHandler task, by which
                    // time deregistered below has been set.
                    sessionManager.requestResourceControl(6, UiEvent.DEREGISTRATION);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                if (result == 0) {
                    deregistered = true;

                    // thermostat specific action
                    HoneywellApi.getInstance().clearTokens();
                    // Cleared only on success; on failure the registered-thermostat flag keeps its value and
                    // only the notice dialog is shown.
                    appState.getHomeInfo().setRegisteredThermostat(false);
                } else {
                    deregistered = false;
                    // On failure the screen stays put: deregistered is false, so the later code-6
                    // reply does not go back, and the user only sees the notice.
                    appController.showTransition(new ViewManager.TransitionRequest(R.string.dialog_title_notice, R.string.thermostat_no_access_msg,
                            new ViewManager.TransitionParams(R.string.ok)));
                }
                break;
            case 6:
                // Leaves only after a successful thermostat deregistration; a code-6 reply after a
                // failure is ignored.
                if (deregistered) {
                    screenController.goBack(UiEvent.BACK);
                }
                break;
            default:
                // Every request code other than 5, 1203 and 6 lands here, including the 708 list
                // request from onResume; a non-zero result only logs and leaves the rows as
                // onResume left them.
                if (result == 0) {
                    // With org.json, getJSONObject throws JSONException when data is absent or not
                    // an object, and getJSONArray does the same for devices, so both cases end in
                    // handleResponse's catch.
                    if ((data = json.getJSONObject("data")) == null) {
                        CameraLogger.logErrorTrace("data is null");
                        return;
                    }
                    final JSONArray devices = data.getJSONArray("devices");
                    // The array is stored before any row changes, so it is kept even if a later
                    // entry throws part way through the loop.
                    appState.putProperty("devices", devices);

                    // valueList holds one list value per recognised device in reply order,
                    // duplicates included; the checks after the loop only ask whether a value is
                    // present.
                    ArrayList<Integer> valueList = new ArrayList<Integer>();
                    // value lives outside the loop and is not reset per device, which is what lets
                    // kind 7 reuse the value of the entry before it; if kind 7 comes first, 0 is
                    // added.
                    int value = 0;
                    // enable the entry of every registered device and collect its list value
                    for (int ii = 0; ii < devices.length(); ii++) {
                        // Each entry needs an integer deviceKind; a missing one throws and stops
                        // the whole reply, leaving earlier rows enabled and the containers
                        // unchanged.
                        int deviceKind = devices.getJSONObject(ii).getInt("deviceKind");
                        // Enabled rows get this gray, while onResume paints disabled ones with the
                        // disable color; that difference is how a row shows it can be tapped.
                        final int color = getResources().getColor(R.color.hmdect_text_gray);
                        switch (deviceKind) {
                            case 3:
                                value = 5;
                                smartPlugItem.setTextColor(color);
                                smartPlugItem.setOnClickListener(this);
                                smartPlugItem.setClickable(true);
                                break;
                            case 4:
                            // Kinds 4 and 5 share the window/door row and list value 3, but
                            // onClick always reports 4 for that row.
                            case 5:
                                value = 3;
                                windowDoorSensorItem.setTextColor(color);
                                windowDoorSensorItem.setOnClickListener(this);
                                windowDoorSensorItem.setClickable(true);
                                break;
                            case 6:
                                value = 4;

                                motionSensorItem.setTextColor(color);
                                motionSensorItem.setOnClickListener(this);
                                motionSensorItem.setClickable(true);
                                break;
                            // Example: devices of kinds 3 then 7 give values 5 and 5, while kinds
                            // 1 then 7 give 6 and 6; both kinds enable the telephone row, which
                            // onClick reports as 7.
                            case 1:
                                value = 6;
                                // fall through; kind 7 keeps the previous value
                            case 7:
                                telephoneItem.setTextColor(color);
                                telephoneItem.setOnClickListener(this);
                                telephoneItem.setClickable(true);
                                break;
                            case 2:
                                cameraItem.setTextColor(color);
                                cameraItem.setOnClickListener(this);
                                cameraItem.setClickable(true);
                                // Camera entries must also carry isIndoorCamera, since getBoolean
                                // throws if it is missing; an indoor camera gives 1 and any other
                                // camera 2.
                                boolean isIndoor = devices.getJSONObject(ii).getBoolean("isIndoorCamera");
                                value = isIndoor ? 1 : 2;
                                break;
                            case 12:
                                // For the version-gated kinds from here on, the row is enabled
                                // only at or above the data interface version, yet the list value
                                // is added regardless, so its container can be shown while the row
                                // stays disabled. Example: kind 12 at version 290 adds 11, which
                                // shows the siren container with a greyed-out row.
                                if (appState.getDataInterfaceVersion() >= 300) {
                                    sirenItem.setTextColor(color);
                                    sirenItem.setOnClickListener(this);
                                    sirenItem.setClickable(true);
                                }
                                value = 11;
                                break;
                            case 9:
                                // kcr, keypad and bub rows use threshold 310 rather than 300.
                                if (appState.getDataInterfaceVersion() >= 310) {
                                    kcrItem.setTextColor(color);
                                    kcrItem.setOnClickListener(this);
                                    kcrItem.setClickable(true);
                                }
                                value = 10;
                                break;
                            case 11:
                                if (appState.getDataInterfaceVersion() >= 300) {
                                    glassBreakSensorItem.setTextColor(color);
                                    glassBreakSensorItem.setOnClickListener(this);
                                    glassBreakSensorItem.setClickable(true);
                                }
                                value = 9;
                                break;
                            case 10:
                                if (appState.getDataInterfaceVersion() >= 300) {
                                    waterLeakSensorItem.setTextColor(color);
                                    waterLeakSensorItem.setOnClickListener(this);
                                    waterLeakSensorItem.setClickable(true);
                                }
                                value = 8;
                                break;
                            case 8:
                                if (appState.getDataInterfaceVersion() >= 310) {
                                    keypadItem.setTextColor(color);
                                    keypadItem.setOnClickListener(this);
                                    keypadItem.setClickable(true);
                                }
                                value = 7;
                                break;
                            case 13:
                                if (appState.getDataInterfaceVersion() >= 310) {
                                    bubItem.setTextColor(color);
                                    bubItem.setOnClickListener(this);
                                    bubItem.setClickable(true);
                                }
                                value = 12;
                                break;
                            case 16:
                                // Kinds 16 and 17 both give value 13 and the same garage row;
                                // onClick reports 16 for it.
                                if (appState.getDataInterfaceVersion() >= 330) {
                                    garageOtherDoorItem.setTextColor(color);
                                    garageOtherDoorItem.setOnClickListener(this);
                                    garageOtherDoorItem.setClickable(true);
                                }
                                value = 13;
                                break;
                            case 17:
                                if (appState.getDataInterfaceVersion() >= 330) {
                                    garageOtherDoorItem.setTextColor(color);
                                    garageOtherDoorItem.setOnClickListener(this);
                                    garageOtherDoorItem.setClickable(true);
                                }
                                value = 13;
                                break;
                            case 18:
                                if (appState.getDataInterfaceVersion() >= 330) {
                                    motionLightItem.setTextColor(color);
                                    motionLightItem.setOnClickListener(this);
                                    motionLightItem.setClickable(true);
                                }
                                value = 14;
                                break;
                            case 20:
                                // Kinds 20 and 21 share the smart switch row but give different
                                // values, 15 and 16, both accepted by the smart switch visibility
                                // check; onClick reports 21.
                                if (appState.getDataInterfaceVersion() >= 340) {
                                    smartSwitchItem.setTextColor(color);
                                    smartSwitchItem.setOnClickListener(this);
                                    smartSwitchItem.setClickable(true);
                                }
                                value = 15;
                                break;

                            case 21:
                                if (appState.getDataInterfaceVersion() >= 340) {
                                    smartSwitchItem.setTextColor(color);
                                    smartSwitchItem.setOnClickListener(this);
                                    smartSwitchItem.setClickable(true);
                                }
                                value = 16;
                                break;
                            // Kind 132 has no version gate and gives 18, which alone is enough to
                            // show the HD camera container.
                            case 132:
                                value = 18;
                                hdCameraItem.setTextColor(color);
                                hdCameraItem.setOnClickListener(this);
                                hdCameraItem.setClickable(true);
                                break;
                            // Kind 14 gives 17 and is gated at 350, but the antenna check after
                            // the loop does not look for 17 in valueList.
                            case 14:
                                value = 17;
                                if (appState.getDataInterfaceVersion() >= 350) {
                                    antennaItem.setTextColor(color);
                                    antennaItem.setOnClickListener(this);
                                    antennaItem.setClickable(true);
                                }
                                break;

                            // Kind 22 keeps its own number as its value and enables the fan row
                            // with no version gate; whether the row is visible is decided by the
                            // fan check after the loop.
                            case 22:
                                value = 22;
                                fanItem.setTextColor(color);
                                fanItem.setOnClickListener(this);
                                fanItem.setClickable(true);
                                break;

                            default:
                                // Unknown kinds are logged and skipped with continue, so they add
                                // nothing to valueList; a later kind 7 then reuses the value of
                                // the last recognised entry.
                                CameraLogger.logErrorTrace("invalid case:" + deviceKind);
                                continue;
                        }
                        valueList.add(value);
                    }

                    // The antenna container is shown when appState reports device kind 8 or
                    // isSupportedKindAtVersion(17, 350) holds, and is hidden otherwise.
                    if (appState.hasDeviceKind(8) || isSupportedKindAtVersion(17, 350)) {
                        antennaLayout.setVisibility(View.VISIBLE);
                    } else {
                        antennaLayout.setVisibility(View.GONE);
                    }

                    // The siren, glass-break and water-leak containers are set both ways on each
                    // reply, using the list value plus the same threshold, 300, that the loop used
                    // to enable their rows.
                    if (valueList.contains(11) || isSupportedKindAtVersion(11, 300)) {
                        sirenLayout.setVisibility(View.VISIBLE);
                    } else {
                        sirenLayout.setVisibility(View.GONE);
                    }
                    if (valueList.contains(9) || isSupportedKindAtVersion(9, 300)) {
                        glassBreakSensorLayout.setVisibility(View.VISIBLE);
                    } else {
                        glassBreakSensorLayout.setVisibility(View.GONE);
                    }

                    if (valueList.contains(8) || isSupportedKindAtVersion(8, 300)) {
                        waterLeakSensorLayout.setVisibility(View.VISIBLE);
                    } else {
                        waterLeakSensorLayout.setVisibility(View.GONE);
                    }

                    // From here on, containers other than fan are only ever made VISIBLE; nothing
                    // in this class hides them again, so once shown they stay shown for this
                    // activity instance even if a later reply lacks the device.
                    if (valueList.contains(10) || isSupportedKindAtVersion(10, 310)) {
                        kcrLayout.setVisibility(View.VISIBLE);
                    }
                    if (valueList.contains(7) || isSupportedKindAtVersion(7, 310)) {
                        keypadLayout.setVisibility(View.VISIBLE);
                    }
                    if (valueList.contains(12) || isSupportedKindAtVersion(12, 310)) {
                        bubLayout.setVisibility(View.VISIBLE);
                    }

                    if (valueList.contains(13) || isSupportedKindAtVersion(13, 330)) {
                        garageOtherDoorLayout.setVisibility(View.VISIBLE);
                    }

                    if (valueList.contains(14) || isSupportedKindAtVersion(14, 330)) {
                        motionLightLayout.setVisibility(View.VISIBLE);
                    }

                    // The thermostat row depends on remote access, not on the device list. The
                    // item is enabled only when the hub reports a registered thermostat, so the row can be
                    // shown but greyed out.
                    if (appState.isRemoteAccessAllowed()) {
                        thermoLayout.setVisibility(View.VISIBLE);

                        // Whether the thermostat row becomes tappable comes from CameraSettings
                        // rather than from the device list; otherwise the row stays visible in the
                        // disable color set by onResume.
                        if (CameraSettings.getInstance().isThermostatEnabled()) {
                            final int color = getResources().getColor(R.color.hmdect_text_gray);

                            thermoItem.setOnClickListener(this);
                            thermoItem.setTextColor(color);
                            thermoItem.setClickable(true);
                        }
                    }

                    // Either smart switch value, 15 from kind 20 or 16 from kind 21, shows the one
                    // shared container.
                    if (valueList.contains(16) || isSupportedKindAtVersion(16, 340)
                            || valueList.contains(15) || isSupportedKindAtVersion(15, 340)) {
                        smartSwitchLayout.setVisibility(View.VISIBLE);
                    }

                    // The HD camera container also appears with no HD camera in the list when
                    // appState reports both the advanced filter and hasFeature18.
                    if (valueList.contains(18) || (appState.isAdvancedFilter() && appState.hasFeature18())) {
                        hdCameraLayout.setVisibility(View.VISIBLE);
                    }

                    // The fan container needs both a kind-22 device in this reply and
                    // isFeature512; there is no version fallback, and otherwise it is hidden.
                    if (valueList.contains(22) && appState.isFeature512()) {
                        fanLayout.setVisibility(View.VISIBLE);
                    } else {
                        fanLayout.setVisibility(View.GONE);
                    }

                } else {
                    CameraLogger.logErrorTrace("invalid response received:" + result);
                }
        }
    }

    @Override
    public void handleResponse(final int requestCode, final int statusCode, final JSONObject json, final UiEvent event) {
        // The work is posted to uiHandler, so replies are processed one at a time in posting
        // order, after any task already running on that handler, which the thermostat sequence
        // relies on.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only status 200 with a non-null body reaches processResponse; other statuses and
                // null bodies are dropped without logging, and event is not used.
                switch (statusCode) {
                    case 200:
                        if (json != null) {
                            try {
                                processResponse(requestCode, statusCode, json);
                            } catch (JSONException e) {
                                // A JSONException from processResponse, such as a missing result,
                                // data, deviceKind or isIndoorCamera, only prints the stack trace
                                // and leaves the screen in whatever state it reached.
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void applyTransitionParams(final DialogInterface dialog, final int which, final int dialogKind, final ViewManager.TransitionParams params) {
        CameraLogger.logDebug("kind:" + dialogKind + ", which:" + which);

        // A negative button on any transition dialog handled here sends the user to the home
        // security top screen; every button is then passed on to the superclass.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                screenController.selectTab(UiEvent.START_HOMESECURITY_TOP);
                break;
        }
        super.applyTransitionParams(dialog, which, dialogKind, params);
    }

    @Override
    public void onClick(final View v) {
        int deviceKind;
        switch (v.getId()) {
            case R.id.selecet_camera:
                deviceKind = 2;
                break;
            case R.id.selecet_window_door_sensor:
                deviceKind = 4;
                break;
            case R.id.selecet_motion_sensor:
                deviceKind = 6;
                break;
            case R.id.selecet_smart_plug:
                deviceKind = 3;
                break;
            case R.id.selecet_telephone:
                deviceKind = 7;
                break;
            case R.id.selecet_siren:
                deviceKind = 12;
                break;
            case R.id.selecet_kcr:
                deviceKind = 9;
                break;
            case R.id.selecet_waterleaksensor:
                deviceKind = 10;
                break;
            case R.id.selecet_glassbreaksensor:
                deviceKind = 11;
                break;
            case R.id.selecet_keypad:
                deviceKind = 8;
                break;
            case R.id.selecet_bub:
                deviceKind = 13;
                break;
            case R.id.select_garage_otherdoor:
                deviceKind = 16;
                break;
            case R.id.select_motionlight:
                deviceKind = 18;
                break;
            case R.id.selecet_thermo:
                // The thermostat row skips the selection screen: after confirmation it starts the
                // request-5 sequence that processResponse continues, and the return skips storing
                // SelectDeviceKind.
                AlertDialog confirmDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.thermostat)
                .setMessage(R.string.setting_deregistration_check)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        try {
                            // Runs only from the OK button; request 5 is the code whose reply
                            // processResponse answers by sending request 1203.
                            sessionManager.requestResourceControl(5, UiEvent.DEREGISTRATION);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }})
                .setNegativeButton(R.string.cancel, null)
                .create();
                // Touching outside does not dismiss the dialog, so the user must choose; cancel
                // has no listener and just closes it without sending anything.
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.show();
                return;
            case R.id.select_smartswitch:
                deviceKind = 21;
                break;
            case R.id.selecet_hdcamera:
                deviceKind = 132;
                break;
            case R.id.select_antenna:
                deviceKind = 14;
                break;
            case R.id.select_fan:
                deviceKind = 22;
                break;
            default:
                // An unknown id is logged and returns before SelectDeviceKind is written.
                CameraLogger.logErrorTrace("invalid case:" + v.getId());
                return;
        }
        // The kind is stored on appState before the tab switch so the selection screen can find
        // it; a row shared by several kinds always reports the one fixed kind set above.
        appState.putProperty("SelectDeviceKind", deviceKind);
        screenController.selectTab(UiEvent.START_DEVICE_SETTING_DEREGISTRATION_SELECT);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // setContentView must run before the lookups, which bind every row and container used by
        // onResume and processResponse; an id missing from the layout leaves its field null and
        // fails on first use.
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.setting_deregistration);

        setContentView(R.layout.setting_deregistration_activity);
        cameraItem = (TextView) findViewById(R.id.selecet_camera);
        windowDoorSensorItem = (TextView) findViewById(R.id.selecet_window_door_sensor);
        motionSensorItem = (TextView) findViewById(R.id.selecet_motion_sensor);
        smartPlugItem = (TextView) findViewById(R.id.selecet_smart_plug);
        telephoneItem = (TextView) findViewById(R.id.selecet_telephone);
        sirenItem = (TextView) findViewById(R.id.selecet_siren);
        kcrItem = (TextView) findViewById(R.id.selecet_kcr);
        glassBreakSensorItem = (TextView) findViewById(R.id.selecet_glassbreaksensor);
        waterLeakSensorItem = (TextView) findViewById(R.id.selecet_waterleaksensor);
        keypadItem = (TextView) findViewById(R.id.selecet_keypad);
        bubItem = (TextView) findViewById(R.id.selecet_bub);
        garageOtherDoorItem = (TextView) findViewById(R.id.select_garage_otherdoor);
        motionLightItem = (TextView) findViewById(R.id.select_motionlight);
        hdCameraItem = (TextView) findViewById(R.id.selecet_hdcamera);

        sirenLayout = (LinearLayout) findViewById(R.id.selecet_siren_layout);
        glassBreakSensorLayout = (LinearLayout) findViewById(R.id.selecet_glassbreaksensor_layout);
        waterLeakSensorLayout = (LinearLayout) findViewById(R.id.selecet_waterleaksensor_layout);
        keypadLayout = (LinearLayout) findViewById(R.id.selecet_keypad_layout);
        kcrLayout = (LinearLayout) findViewById(R.id.selecet_kcr_layout);
        bubLayout = (LinearLayout) findViewById(R.id.selecet_bub_layout);
        garageOtherDoorLayout = (LinearLayout) findViewById(R.id.select_garage_otherdoor_layout);
        motionLightLayout = (LinearLayout) findViewById(R.id.select_motionlight_layout);
        hdCameraLayout = (LinearLayout) findViewById(R.id.selecet_hdcamera_layout);

        thermoItem = (TextView) findViewById(R.id.selecet_thermo);
        thermoLayout = (LinearLayout) findViewById(R.id.selecet_thermo_layout);

        smartSwitchItem = (TextView) findViewById(R.id.select_smartswitch);
        smartSwitchLayout = (LinearLayout) findViewById(R.id.select_smartswitch_layout);

        antennaLayout = (LinearLayout) findViewById(R.id.select_antenna_layout);
        antennaItem = (TextView) findViewById(R.id.select_antenna);

        fanItem = (TextView) findViewById(R.id.select_fan);
        fanLayout = (LinearLayout) findViewById(R.id.select_fan_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This disable color differs from the gray used by processResponse, so rows listed here
        // look disabled until a fresh list reply enables them again.
        final int color = getResources().getColor(R.color.hmdect_text_disable);

        cameraItem.setOnClickListener(null);
        smartPlugItem.setOnClickListener(null);
        windowDoorSensorItem.setOnClickListener(null);
        motionSensorItem.setOnClickListener(null);
        telephoneItem.setOnClickListener(null);
        sirenItem.setOnClickListener(null);
        kcrItem.setOnClickListener(null);
        glassBreakSensorItem.setOnClickListener(null);
        waterLeakSensorItem.setOnClickListener(null);
        keypadItem.setOnClickListener(null);
        bubItem.setOnClickListener(null);
        garageOtherDoorItem.setOnClickListener(null);
        motionLightItem.setOnClickListener(null);
        thermoItem.setOnClickListener(null);
        smartSwitchItem.setOnClickListener(null);
        hdCameraItem.setOnClickListener(null);

        cameraItem.setTextColor(color);
        smartPlugItem.setTextColor(color);
        windowDoorSensorItem.setTextColor(color);
        motionSensorItem.setTextColor(color);
        telephoneItem.setTextColor(color);
        sirenItem.setTextColor(color);
        kcrItem.setTextColor(color);
        glassBreakSensorItem.setTextColor(color);
        waterLeakSensorItem.setTextColor(color);
        keypadItem.setTextColor(color);
        bubItem.setTextColor(color);
        garageOtherDoorItem.setTextColor(color);
        motionLightItem.setTextColor(color);
        thermoItem.setTextColor(color);
        smartSwitchItem.setTextColor(color);
        hdCameraItem.setTextColor(color);

        cameraItem.setClickable(false);
        smartPlugItem.setClickable(false);
        windowDoorSensorItem.setClickable(false);
        motionSensorItem.setClickable(false);
        telephoneItem.setClickable(false);
        sirenItem.setClickable(false);
        kcrItem.setClickable(false);
        glassBreakSensorItem.setClickable(false);
        waterLeakSensorItem.setClickable(false);
        keypadItem.setClickable(false);
        bubItem.setClickable(false);
        garageOtherDoorItem.setClickable(false);
        motionLightItem.setClickable(false);
        smartSwitchItem.setClickable(false);
        thermoItem.setClickable(false);
        hdCameraItem.setClickable(false);

        // The antenna row is reset with the same three steps as the rows above.
        antennaItem.setOnClickListener(null);
        antennaItem.setTextColor(color);
        antennaItem.setClickable(false);

        // Code 708 is stored before the HTTP_REQUEST tab is selected; since it is not 5, 1203 or
        // 6, processResponse treats its reply as the device list.
        appState.setRequestCode(708);
        screenController.selectTab(UiEvent.HTTP_REQUEST);
    }
}
