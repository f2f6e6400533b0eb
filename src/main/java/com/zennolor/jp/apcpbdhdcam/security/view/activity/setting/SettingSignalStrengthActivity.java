/*
 * Lists the device kinds whose signal strength can be checked and lets the user pick one. onResume
 * greys out the selectable rows, drops their click listeners and calls setHttpRequestCommand.
 * handleResponse then posts updateDeviceViews to uiHandler, which re-enables the rows for kinds
 * found in the returned "devices" array and shows or hides the optional rows. Several rows are
 * enabled only when the repository's data interface version reaches a threshold, even though their
 * layouts can still be shown below it. onClick turns the tapped row back into a device kind,
 * stores it as "SelectDeviceKind" and opens the selection screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingSignalStrengthActivity extends SettingActivity implements View.OnClickListener {

    /**
     * Row labels that onResume disables and updateDeviceViews re-enables; each view's id is what
     * onClick maps back to a device kind.
     */
    private TextView cameraText;
    private TextView windowDoorSensorText;
    private TextView motionSensorText;
    private TextView smartPlugText;
    private TextView sirenText;
    private TextView glassBreakSensorText;
    private TextView waterLeakSensorText;
    /**
     * Containers of optional rows. This class only ever sets the siren, glass break, water leak,
     * keypad, bub, garage, motion light and smart switch layouts to VISIBLE, while the antenna and
     * fan layouts are set both ways.
     */
    private LinearLayout sirenLayout;
    private LinearLayout glassBreakSensorLayout;
    private LinearLayout waterLeakSensorLayout;
    private TextView keypadText;
    private LinearLayout keypadLayout;
    private TextView bubText;
    private LinearLayout bubLayout;
    private TextView garageOtherDoorText;
    private LinearLayout garageOtherDoorLayout;
    private TextView motionLightText;
    private LinearLayout motionLightLayout;
    private TextView smartSwitchText;
    private LinearLayout smartSwitchLayout;
    private TextView antennaText;
    private LinearLayout antennaLayout;
    private TextView fanText;
    private LinearLayout fanLayout;

    /**
     * Applies a device list response. It requires "result" to be 0 and a "data" object holding a
     * "devices" array; otherwise it logs and returns, leaving the rows as onResume left them. A
     * missing key throws JSONException to the caller. statusCode is not read here.
     */
    private void updateDeviceViews(int statusCode,JSONObject object) throws JSONException {
        int result = object.getInt("result");
        if(result != 0){
            CameraLogger.logErrorTrace("invalid response received:"+result);
            return;
        }
        JSONObject data = object.getJSONObject("data");
        if(data == null) {
            CameraLogger.logErrorTrace("data is null");
            return;
        }

        JSONArray devices = data.getJSONArray("devices");
        // Saved before the loop, so the list is already in the repository even if a later entry
        // throws.
        super.deviceRepository.putProperty("devices", devices);
        // collects the kinds of registered devices, used below for the layout visibility
        ArrayList<Integer> deviceKindArray = new ArrayList<>();
        // An empty array enables no row and leaves deviceKindArray empty, so only the version and
        // flag checks below can show optional layouts.
        for (int index = 0; index < devices.length(); index++) {
            JSONObject device = devices.getJSONObject(index);
            // Kinds with no case below are skipped: their row stays disabled and nothing is added
            // to deviceKindArray.
            int deviceKind = device.getInt("deviceKind");
            // R.color.hmdect_text_gray marks an enabled row, in contrast to hmdect_text_disable,
            // which onResume sets.
            int clickableColor = this.getResources().getColor(R.color.hmdect_text_gray);
            // newer device kinds are only selectable from a minimum data interface version
            switch(deviceKind) {
                // The raw kind from the response is translated into the number stored in
                // deviceKindArray. The layout checks below test these stored numbers, not the raw
                // kinds; for example, raw 12 becomes 11 and raw 14 becomes 17.
                case 2: {
                    this.cameraText.setTextColor(clickableColor);
                    this.cameraText.setOnClickListener(this);
                    this.cameraText.setClickable(true);
                    // Outdoor cameras are recorded as 2 and indoor ones as 1; neither value is
                    // tested by the layout checks below.
                    int deviceKindard = 2;
                    if (device.getBoolean("isIndoorCamera"))
                        deviceKindard = 1;
                    deviceKindArray.add(deviceKindard);
                    break;
                }

                // Raw kinds 4 and 5 both enable the window/door row and record 3.
                case 4: {
                    this.windowDoorSensorText.setTextColor(clickableColor);
                    this.windowDoorSensorText.setOnClickListener(this);
                    this.windowDoorSensorText.setClickable(true);
                    deviceKindArray.add(3);
                    break;
                }

                case 5: {
                    this.windowDoorSensorText.setTextColor(clickableColor);
                    this.windowDoorSensorText.setOnClickListener(this);
                    this.windowDoorSensorText.setClickable(true);
                    deviceKindArray.add(3);
                    break;
                }

                case 6: {
                    this.motionSensorText.setTextColor(clickableColor);
                    this.motionSensorText.setOnClickListener(this);
                    this.motionSensorText.setClickable(true);
                    deviceKindArray.add(4);
                    break;
                }

                // Records 3, the same value as the window/door kinds.
                case 3: {
                    this.smartPlugText.setTextColor(clickableColor);
                    this.smartPlugText.setOnClickListener(this);
                    this.smartPlugText.setClickable(true);
                    deviceKindArray.add(3);
                    break;
                }

                case 12:{
                    // Below version 300 the row stays disabled but 11 is still recorded, so the
                    // siren layout below becomes visible with a row that cannot be tapped.
                    if(deviceRepository.getDataInterfaceVersion() >= 300) {
                        this.sirenText.setOnClickListener(this);
                        this.sirenText.setClickable(true);
                        this.sirenText.setTextColor(clickableColor);
                    }
                    deviceKindArray.add(11);
                    break;
                }

                case 11:{
                    if(deviceRepository.getDataInterfaceVersion() >= 300) {
                        this.glassBreakSensorText.setOnClickListener(this);
                        this.glassBreakSensorText.setClickable(true);
                        this.glassBreakSensorText.setTextColor(clickableColor);
                    }
                    deviceKindArray.add(9);
                    break;
                }
                case 10:{
                    if(deviceRepository.getDataInterfaceVersion() >= 300) {
                        this.waterLeakSensorText.setOnClickListener(this);
                        this.waterLeakSensorText.setClickable(true);
                        this.waterLeakSensorText.setTextColor(clickableColor);
                    }
                    deviceKindArray.add(8);
                    break;
                }
                case 8: {
                    if (deviceRepository.getDataInterfaceVersion() >= 310) {
                        this.keypadText.setOnClickListener(this);
                        this.keypadText.setClickable(true);
                        this.keypadText.setTextColor(clickableColor);
                    }
                    deviceKindArray.add(7);
                    break;
                }
                case 13: {
                    if (deviceRepository.getDataInterfaceVersion() >= 310) {
                        this.bubText.setOnClickListener(this);
                        this.bubText.setClickable(true);
                        this.bubText.setTextColor(clickableColor);
                    }
                    deviceKindArray.add(12);
                    break;
                }
                // Both raw kinds share the garage/other door row. For example, one device of kind
                // 16 at interface version 320 leaves the row disabled (320 < 330) but still
                // records 13, which makes garageOtherDoorLayout visible.
                case 16:
                case 17: {
                    if (deviceRepository.getDataInterfaceVersion() >= 330) {
                        this.garageOtherDoorText.setOnClickListener(this);
                        this.garageOtherDoorText.setClickable(true);
                        this.garageOtherDoorText.setTextColor(clickableColor);
                    }
                    deviceKindArray.add(13);
                    break;
                }
                case 18: {
                    if (deviceRepository.getDataInterfaceVersion() >= 330) {
                        this.motionLightText.setOnClickListener(this);
                        this.motionLightText.setClickable(true);
                        this.motionLightText.setTextColor(clickableColor);
                    }
                    deviceKindArray.add(14);
                    break;
                }
                // Raw kinds 20 and 21 both enable the smart switch row; they record 15 and 16, and
                // the smart switch layout check accepts either.
                case 20: {
                    if (deviceRepository.getDataInterfaceVersion() >= 340){
                        this.smartSwitchText.setOnClickListener(this);
                        this.smartSwitchText.setClickable(true);
                        this.smartSwitchText.setTextColor(clickableColor);
                    }
                    deviceKindArray.add(15);
                    break;
                }
                case 21: {
                    if (deviceRepository.getDataInterfaceVersion() >= 340){
                        this.smartSwitchText.setOnClickListener(this);
                        this.smartSwitchText.setClickable(true);
                        this.smartSwitchText.setTextColor(clickableColor);
                    }
                    deviceKindArray.add(16);
                    break;
                }
                // No version check applies here, but the fan layout is shown only when
                // deviceRepository.isFeature512() also holds.
                case 22: {
                    this.fanText.setTextColor(clickableColor);
                    this.fanText.setOnClickListener(this);
                    this.fanText.setClickable(true);
                    deviceKindArray.add(22);
                    break;
                }
                // Records 17, but the antenna layout check below does not read deviceKindArray.
                case 14:{
                    if(deviceRepository.getDataInterfaceVersion() >= 350) {
                        this.antennaText.setTextColor(clickableColor);
                        this.antennaText.setOnClickListener(this);
                        this.antennaText.setClickable(true);
                    }
                    deviceKindArray.add(17);
                    break;
                }
            }
        }

        // The antenna and fan layouts are set to VISIBLE or GONE on each call; the layouts checked
        // in between are only ever switched to VISIBLE here.
        if(deviceRepository.hasDatabaseFlag(8) ||
            this.isSupportedKindAtVersion(17, 350))
            this.antennaLayout.setVisibility(View.VISIBLE);
        else
            this.antennaLayout.setVisibility(View.GONE);
        // Each optional layout is shown when a matching stored number was collected, or when
        // isSupportedKindAtVersion reports support for that number at the given version.
        if(deviceKindArray.contains(11) ||
            this.isSupportedKindAtVersion(11, 300))
            this.sirenLayout.setVisibility(View.VISIBLE);
        if(deviceKindArray.contains(9) ||
            this.isSupportedKindAtVersion(9, 300))
            this.glassBreakSensorLayout.setVisibility(View.VISIBLE);
        if(deviceKindArray.contains(8) ||
            this.isSupportedKindAtVersion(8, 300))
            this.waterLeakSensorLayout.setVisibility(View.VISIBLE);
        if (deviceKindArray.contains(7) ||
            this.isSupportedKindAtVersion(7, 310))
            this.keypadLayout.setVisibility(View.VISIBLE);
        if (deviceKindArray.contains(12) ||
            this.isSupportedKindAtVersion(12, 310))
            this.bubLayout.setVisibility(View.VISIBLE);
        if (deviceKindArray.contains(13) ||
            this.isSupportedKindAtVersion(13, 330))
            this.garageOtherDoorLayout.setVisibility(View.VISIBLE);
        if (deviceKindArray.contains(14) ||
            this.isSupportedKindAtVersion(14, 330))
            this.motionLightLayout.setVisibility(View.VISIBLE);
        if (deviceKindArray.contains(15) ||
            this.isSupportedKindAtVersion(15, 340) ||
            deviceKindArray.contains(16) ||
            this.isSupportedKindAtVersion(16, 340))
            this.smartSwitchLayout.setVisibility(View.VISIBLE);
            
        // Both conditions are required, so a kind-22 device without isFeature512 hides the fan
        // layout.
        if (deviceKindArray.contains(22) &&
            deviceRepository.isFeature512())
            this.fanLayout.setVisibility(View.VISIBLE);
        else
            this.fanLayout.setVisibility(View.GONE);
    }

    /**
     * Runs the base handling first, then posts the view update to uiHandler so it runs on that
     * handler's thread. Only status 200 with a non-null body is applied; anything else leaves the
     * rows disabled as onResume set them. A JSONException is only printed, so rows processed
     * before the failing entry keep their new state.
     */
    @Override
    public void handleResponse(int requestCode,final int statusCode,final JSONObject response,UiEvent event) {
        super.handleResponse(requestCode,statusCode,response,event);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (statusCode == 200 && response != null) {
                    try {
                        updateDeviceViews(statusCode,response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // 0 is never stored, because the default branch returns before the property is written.
        int selectDeviceKind = 0;
        // The stored value is the raw device kind, not the number collected in deviceKindArray.
        // The window/door row stores 4 even when the device was reported as kind 5, and the smart
        // switch row stores 21 for both 20 and 21.
        switch (v.getId()) {
            case R.id.selecet_camera: {
                selectDeviceKind = 2;
                break;
            }
            case R.id.selecet_window_door_sensor: {
                selectDeviceKind = 4;
                break;
            }
            case R.id.selecet_motion_sensor: {
                selectDeviceKind = 6;
                break;
            }
            case R.id.selecet_smart_plug: {
                selectDeviceKind = 3;
                break;
            }
            case R.id.selecet_siren: {
                selectDeviceKind = 12;
                break;
            }
            case R.id.selecet_glassbreaksensor: {
                selectDeviceKind = 11;
                break;
            }
            case R.id.selecet_waterleaksensor: {
                selectDeviceKind = 10;
                break;
            }
            case R.id.selecet_keypad: {
                selectDeviceKind = 8;
                break;
            }
            case R.id.select_bub: {
                selectDeviceKind = 13;
                break;
            }
            case R.id.select_garage_otherdoor: {
                selectDeviceKind = 16;
                break;
            }
            case R.id.select_motionlight: {
                selectDeviceKind = 18;
                break;
            }
            case R.id.select_smartswitch: {
                selectDeviceKind = 21;
                break;
            }
            case R.id.select_fan: {
                selectDeviceKind = 22;
                break;
            }
            case R.id.select_antenna: {
                selectDeviceKind = 14;
                break;
            }
            default :{
                CameraLogger.logErrorTrace("invalid case:" + v.getId());
                return;
            }
        }
        // SelectDeviceKind is written to deviceRepository before openScreen, so it is already set
        // when the selection screen opens.
        super.deviceRepository.putProperty("SelectDeviceKind", selectDeviceKind);
        super.screenController.openScreen(ScreenId.SETTING_SIGNAL_SELECT);
    }

    /**************************/
    /*	 Activity Override	  */
    /**************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(R.string.setting_signal_strength);
        // The findViewById lookups below depend on this layout being set first.
        setContentView(R.layout.setting_signal_strength_activity);

        cameraText = (TextView)findViewById(R.id.selecet_camera);
        windowDoorSensorText = (TextView)findViewById(R.id.selecet_window_door_sensor);
        motionSensorText = (TextView)findViewById(R.id.selecet_motion_sensor);
        smartPlugText = (TextView)findViewById(R.id.selecet_smart_plug);
        sirenText = (TextView)findViewById(R.id.selecet_siren);
        glassBreakSensorText = (TextView)findViewById(R.id.selecet_glassbreaksensor);
        waterLeakSensorText = (TextView)findViewById(R.id.selecet_waterleaksensor);
        sirenLayout = (LinearLayout) findViewById(R.id.selecet_siren_layout);
        glassBreakSensorLayout = (LinearLayout) findViewById(R.id.selecet_glassbreaksensor_layout);
        waterLeakSensorLayout = (LinearLayout) findViewById(R.id.selecet_waterleaksensor_layout);
        keypadText = (TextView)findViewById(R.id.selecet_keypad);
        keypadLayout = (LinearLayout) findViewById(R.id.selecet_keypad_layout);
        bubText = (TextView)findViewById(R.id.select_bub);
        bubLayout = (LinearLayout) findViewById(R.id.select_bub_layout);
        garageOtherDoorText = (TextView)findViewById(R.id.select_garage_otherdoor);
        garageOtherDoorLayout = (LinearLayout) findViewById(R.id.select_garage_otherdoor_layout);
        motionLightText = (TextView)findViewById(R.id.select_motionlight);
        motionLightLayout = (LinearLayout) findViewById(R.id.select_motionlight_layout);
        smartSwitchText = (TextView)findViewById(R.id.select_smartswitch);
        smartSwitchLayout = (LinearLayout) findViewById(R.id.select_smartswitch_layout);

        antennaLayout = (LinearLayout) findViewById(R.id.select_antenna_layout);
        antennaText = (TextView)findViewById(R.id.select_antenna);
        fanText = (TextView)findViewById(R.id.select_fan);
        fanLayout = (LinearLayout) findViewById(R.id.select_fan_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Holds the disabled color despite its name: every row starts greyed out, unclickable and
        // without a listener until a device list is applied.
        int clickableColor = this.getResources().getColor(R.color.hmdect_text_disable);
        this.cameraText.setOnClickListener(null);
        this.smartPlugText.setOnClickListener(null);
        this.windowDoorSensorText.setOnClickListener(null);
        this.motionSensorText.setOnClickListener(null);
        this.sirenText.setOnClickListener(null);
        this.glassBreakSensorText.setOnClickListener(null);
        this.waterLeakSensorText.setOnClickListener(null);
        this.keypadText.setOnClickListener(null);
        this.bubText.setOnClickListener(null);
        this.garageOtherDoorText.setOnClickListener(null);
        this.motionLightText.setOnClickListener(null);
        this.smartSwitchText.setOnClickListener(null);
        this.cameraText.setTextColor(clickableColor);
        this.smartPlugText.setTextColor(clickableColor);
        this.windowDoorSensorText.setTextColor(clickableColor);
        this.motionSensorText.setTextColor(clickableColor);
        this.sirenText.setTextColor(clickableColor);
        this.glassBreakSensorText.setTextColor(clickableColor);
        this.waterLeakSensorText.setTextColor(clickableColor);
        this.keypadText.setTextColor(clickableColor);
        this.bubText.setTextColor(clickableColor);
        this.garageOtherDoorText.setTextColor(clickableColor);
        this.motionLightText.setTextColor(clickableColor);
        this.smartSwitchText.setTextColor(clickableColor);
        this.cameraText.setClickable(false);
        this.smartPlugText.setClickable(false);
        this.windowDoorSensorText.setClickable(false);
        this.motionSensorText.setClickable(false);
        this.sirenText.setClickable(false);
        this.glassBreakSensorText.setClickable(false);
        this.waterLeakSensorText.setClickable(false);
        this.keypadText.setClickable(false);
        this.bubText.setClickable(false);
        this.garageOtherDoorText.setClickable(false);
        this.motionLightText.setClickable(false);
        this.smartSwitchText.setClickable(false);

        this.antennaText.setTextColor(clickableColor);
        this.antennaText.setClickable(false);
        this.antennaText.setOnClickListener(null);

        // Called after the reset, so a reply applied by updateDeviceViews starts from all rows
        // disabled.
        setHttpRequestCommand();
    }
}
