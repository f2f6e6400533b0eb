/*
 * Lets the user choose what a smart button is assigned to: a smart plug, a smart switch, an alert
 * call or nothing. onResume reads the camera info JSON and counts plug devices (kind 3) and switch
 * devices (kinds 20 and 21). It then greys out or enables the matching rows and ticks the radio
 * that matches the stored "SmartButton" DeviceOption. Tapping plug or switch stores a device kind
 * under "SelectDevice" and opens a device picker screen, which writes the final DeviceOption.
 * Tapping alert call or not assigned writes the DeviceOption here and goes back. The DeviceOption
 * kind codes used are 0 not assigned, 1 smart plug, 2 alert call and 3 smart switch.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceOption;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingDeviceSmartButtonActivity extends SettingActivity implements View.OnClickListener{

    private LinearLayout layoutSmartSwitch;
    private ImageView imageSmartSwitch;
    private TextView txtSmartSwitch;
    private RadioButton radioSmartSwitch;

    private LinearLayout layoutSmartPlug;
    private LinearLayout layoutAlertCall;
    private LinearLayout layoutNotAssigned;
    private ImageView imageSmartPlug;
    private TextView txtSmartPlug;
    private RadioButton radioSmartPlug;
    private RadioButton radioAlertCall;
    private RadioButton radioNotAssigned;

    /**
     * Set after the first alert call or not assigned tap, so later taps on those two rows neither
     * write the option again nor send a second BACK. Nothing shown here resets it, and the plug
     * and switch rows return before it is set.
     */
    private Boolean clicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarLayout(false,true);
        setActionBarTitle(R.string.setting_device_setting);
        setActionBarSubTitle(R.string.smart_button);
        setContentView(R.layout.setting_device_smart_button_activity);

        layoutSmartPlug = (LinearLayout) findViewById(R.id.layout_smart_plug);
        layoutAlertCall = (LinearLayout) findViewById(R.id.layout_alert_call);
        layoutNotAssigned = (LinearLayout) findViewById(R.id.layout_not_assigned);
        imageSmartPlug = (ImageView) findViewById(R.id.image_smart_plug);
        txtSmartPlug = (TextView) findViewById(R.id.txt_smart_plug);

        radioSmartPlug = (RadioButton) findViewById(R.id.radio_smart_plug);
        radioAlertCall = (RadioButton) findViewById(R.id.radio_alert_call);
        radioNotAssigned = (RadioButton) findViewById(R.id.radio_not_assigned);

        layoutSmartSwitch = (LinearLayout) findViewById(R.id.layout_smart_switch);
        imageSmartSwitch = (ImageView) findViewById(R.id.image_smart_switch);
        txtSmartSwitch = (TextView) findViewById(R.id.txt_smart_switch);
        radioSmartSwitch = (RadioButton) findViewById(R.id.radio_smart_switch);

        // Only these two rows get listeners here; the plug and switch rows get theirs in onResume,
        // and only when a matching device exists.
        layoutAlertCall.setOnClickListener(this);
        layoutNotAssigned.setOnClickListener(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Filled by the device loop and also read after the try block by the smart switch
        // visibility check.
        int smartPlug = 0;
        int smartSwitch = 0;
        try {
            JSONObject cameraInfo = appSettings.getCameraInfo();
            int result = -1;

            result = cameraInfo.getInt("result");
            // A non-zero result and the missing-key returns below leave the method early, skipping
            // the smart switch visibility check at the end; a JSONException instead falls through
            // to it.
            if (result == 0) {
                if (cameraInfo.has("data") == false) {
                    CameraLogger.logErrorTrace("data key is null");
                    return;
                } else {
                    JSONObject data = cameraInfo.optJSONObject("data");
                    if (data.has("devices") == false) {
                        CameraLogger.logErrorTrace("devices key is null");
                        return;
                    }
                    JSONArray devices = data.getJSONArray("devices");
                    // Example: devices with kinds 3, 20 and 7 give smartPlug 1 and smartSwitch 1;
                    // kind 7 is counted in neither.
                    for (int i = 0; i < devices.length(); i++) {
                        JSONObject dev = (JSONObject) devices.get(i);

                        // get a value from key device kind
                        int devKind = dev.getInt("deviceKind");
                        if(devKind == 3){
                            smartPlug++;
                        }
                        else if ((devKind == 21) || (devKind == 20)) {
                            smartSwitch++;
                        }
                    }
                    // smart plug enabled/disabled
                    if (smartPlug<=0) {
                        layoutSmartPlug.setEnabled(false);
                        imageSmartPlug.setImageResource(R.drawable.top_plug_gray);
                        txtSmartPlug.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
                    } else {
                        layoutSmartPlug.setOnClickListener(this);
                        layoutSmartPlug.setEnabled(true);
                        imageSmartPlug.setImageResource(R.drawable.top_plug);
                        txtSmartPlug.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
                    }

                    // smart switch enabled/disabled
                    if (smartSwitch<=0) {
                        layoutSmartSwitch.setEnabled(false);
                        imageSmartSwitch.setImageResource(R.drawable.sal_smartswitch_gray);
                        txtSmartSwitch.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
                    } else {
                        layoutSmartSwitch.setOnClickListener(this);
                        layoutSmartSwitch.setEnabled(true);
                        imageSmartSwitch.setImageResource(R.drawable.sal_smartswitch_3);
                        txtSmartSwitch.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
                    }

                    // Ticks exactly one radio from the stored option's kind; kind 2 and any
                    // unknown kind land on the alert call case, so alert call is the fallback.
                    DeviceOption deviceOption = (DeviceOption)appSettings.getExtra2("SmartButton");
                    switch (deviceOption.getKind()) {
                        case 1: //Smart Plug
                            radioSmartPlug.setChecked(true);
                            radioSmartSwitch.setChecked(false);
                            radioAlertCall.setChecked(false);
                            radioNotAssigned.setChecked(false);
                            break;
                        case 2: //Alert Call
                        default:
                            radioSmartPlug.setChecked(false);
                            radioSmartSwitch.setChecked(false);
                            radioAlertCall.setChecked(true);
                            radioNotAssigned.setChecked(false);
                            break;
                        case 3: // Smart Switch
                            radioSmartPlug.setChecked(false);
                            radioSmartSwitch.setChecked(true);
                            radioAlertCall.setChecked(false);
                            radioNotAssigned.setChecked(false);
                            break;
                        case 0: //Not Assigned
                            radioSmartPlug.setChecked(false);
                            radioSmartSwitch.setChecked(false);
                            radioAlertCall.setChecked(false);
                            radioNotAssigned.setChecked(true);
                            break;
                    }
                }
            } else {
                CameraLogger.logErrorTrace("invalid response received:" + result);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shows the smart switch row when the data interface version is at least 340 and either a
        // switch is registered or kind 16 or 15 is supported at 340; nothing here hides it again.
        if (appSettings.getDataInterfaceVersion() >= 340) {
            if ((smartSwitch > 0) ||
                    isSupportedKindAtVersion(16, 340) ||
                    isSupportedKindAtVersion(15, 340)) {
                layoutSmartSwitch.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        // Plug and switch taps only tick the radio and hand "SelectDevice" (3 or 21) to the picker
        // screen, which filters devices by that kind; they return before clicked is set, so they
        // can be repeated.
        case R.id.layout_smart_plug:
            radioSmartPlug.setChecked(true);
            radioSmartSwitch.setChecked(false);
            radioAlertCall.setChecked(false);
            radioNotAssigned.setChecked(false);

            appSettings.putProperty("SelectDevice", Integer.valueOf(3));
            appController.openScreen(ScreenId.SETTING_KCR_GET_PLUG);
            return;
        case R.id.layout_smart_switch:
            radioSmartPlug.setChecked(false);
            radioSmartSwitch.setChecked(true);
            radioAlertCall.setChecked(false);
            radioNotAssigned.setChecked(false);

            appSettings.putProperty("SelectDevice", Integer.valueOf(21));
            appController.openScreen(ScreenId.SETTING_KCR_GET_PLUG);
            return;
        case R.id.layout_alert_call:
            if(!clicked)
            {
                radioSmartPlug.setChecked(false);
                radioSmartSwitch.setChecked(false);
                radioAlertCall.setChecked(true);
                radioNotAssigned.setChecked(false);

                // Alert call refers to no device, so its value is 0.
                DeviceOption deviceOption = new DeviceOption(2, 0);
                appSettings.putProperty("SmartButton", deviceOption);
                appController.handleEvent(UiEvent.BACK);
            }
            break;
        case R.id.layout_not_assigned:
            if(!clicked)
            {
                radioSmartPlug.setChecked(false);
                radioSmartSwitch.setChecked(false);
                radioAlertCall.setChecked(false);
                radioNotAssigned.setChecked(true);

                DeviceOption deviceOption = new DeviceOption(0, 0);
                appSettings.putProperty("SmartButton", deviceOption);
                appController.handleEvent(UiEvent.BACK);
            }
            break;
        default:
            return;
        }
        // Reached only through the two break statements, that is after an alert call or not
        // assigned tap.
        clicked = true;
    }
}
