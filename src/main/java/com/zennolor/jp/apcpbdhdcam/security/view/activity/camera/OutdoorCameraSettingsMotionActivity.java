/*
 * Shows a radio group of motion sensitivity levels plus an advanced option, and on the set button
 * writes the chosen level into deviceState.outdoorSettings. onCaptureFinished runs from onCreate
 * and from each onResume. It selects the radio that matches the stored PIRSensitivity and
 * imageSensitivity pair while the change listener is detached. The set button turns the checked
 * radio into a PIR value and an image value through two mapping methods, passes the old and new
 * image values to applyImageAreaFlags, and raises a settings event. Tapping the advanced radio
 * opens one of two advanced screens, chosen by the screen state recorded in onCreate, which also
 * decides the title layout.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import org.json.JSONException;

/**
 * Lets the user pick a motion sensitivity level, or open the advanced screen. It writes
 * PIRSensitivity and imageSensitivity into deviceState.outdoorSettings.
 */
public class OutdoorCameraSettingsMotionActivity extends CameraBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{


    private RadioGroup radioGroup;
    private Button setButton;
    private RadioButton advanceRadio;
    /**
     * Screen state read once in onCreate; it decides where the advanced radio leads.
     */
    private ScreenId screen;



    /**
     * Maps a radio id to a PIRSensitivity value: high 4, normal 3, low 2, ultra low 1, and any
     * other id, the advanced radio included, 0. These are the same values onCaptureFinished maps
     * back to radios.
     */
    private int onStatusChanged2(int resId)
    {
        int value;

        switch (resId) {

            case R.id.outdoor_settings_high_radio:
                value = 4;
                break;

            case R.id.outdoor_settings_normal_radio:
                value = 3;
                break;

            case R.id.outdoor_settings_low_radio:
                value = 2;
                break;
            case R.id.outdoor_settings_ultra_low_radio:
                value = 1;
                break;

            default:
                value = 0;
        }

        return value;
    }

    /**
     * Maps a radio id to an imageSensitivity value; the result of returnHomeIfNeeded picks one of
     * two tables.
     */
    private int radioToImageSensitivity(int resId){
        int value;

        if (!returnHomeIfNeeded()) {
            // In this table each level is one below its PIR value, so normal gives 2 where PIR
            // gets 3, and ultra low and the default both give 0.
            switch (resId) {

                case R.id.outdoor_settings_high_radio:
                    value = 3;
                    break;

                case R.id.outdoor_settings_normal_radio:
                    value = 2;
                    break;

                case R.id.outdoor_settings_low_radio:
                    value = 1;
                    break;

                case R.id.outdoor_settings_ultra_low_radio:
                    value = 0;
                    break;

                default:
                    value = 0;
            }
        }else{
            // This table equals the PIR mapping, so normal gives 3.
            switch (resId) {

                case R.id.outdoor_settings_high_radio:
                    value = 4;
                    break;

                case R.id.outdoor_settings_normal_radio:
                    value = 3;
                    break;

                case R.id.outdoor_settings_low_radio:
                    value = 2;
                    break;
                case R.id.outdoor_settings_ultra_low_radio:
                    value = 1;
                    break;

                default:
                    value = 0;
            }
        }
        return value;
    }



    @Override
    public void onCaptureFinished() {
        updateSession();
        // Detached so that the programmatic checks below do not reach onCheckedChanged.
        radioGroup.setOnCheckedChangeListener(null);

        int PIRSensitivity;
        int imageSensitivity;
        try {
            PIRSensitivity = deviceState.outdoorSettings.getInt("PIRSensitivity");
            imageSensitivity = deviceState.outdoorSettings.getInt("imageSensitivity");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }

        // For a matched pair the PIR value picks the radio, and a matched value outside 0 to 4
        // leaves the current check unchanged. Any unmatched pair selects advanced.
        if (isQualityIndexMatched(PIRSensitivity, imageSensitivity)) {
            switch (PIRSensitivity) {
                case 4:
                    radioGroup.check(R.id.outdoor_settings_high_radio);
                    break;

                case 3:
                    radioGroup.check(R.id.outdoor_settings_normal_radio);
                    break;

                case 2:
                    radioGroup.check(R.id.outdoor_settings_low_radio);
                    break;
                case 1:
                    radioGroup.check(R.id.outdoor_settings_ultra_low_radio);
                    break;

                case 0:
                    radioGroup.check(R.id.outdoor_settings_advance_radio);
                    break;
            }
        }
        else{
              radioGroup.check(R.id.outdoor_settings_advance_radio);
        }

        // Reattached only after the stored selection is shown.
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        switch (i) {

            case R.id.outdoor_settings_high_radio:
                break;
            case R.id.outdoor_settings_normal_radio:
                break;
            case R.id.outdoor_settings_low_radio:
                break;
            case R.id.outdoor_settings_ultra_low_radio:
                break;
            case R.id.outdoor_settings_advance_radio:
                break;
        }

    }


    @Override
    public void onClick(View v) {
        if (!allowQuickAction()) return;
        switch (v.getId()) {
            case R.id.outdoor_camera_settings_motion_set:

                showDialogId(1);

                try {
                    int currentSensitivity;
                    // Read before the puts below, so applyImageAreaFlags receives the old value and
                    // the new one.
                    currentSensitivity = deviceState.outdoorSettings.getInt("imageSensitivity");

                    int checkedId = radioGroup.getCheckedRadioButtonId();
                    // With advanced checked nothing is written, so applyImageAreaFlags receives
                    // the same value twice. For example, normal checked with returnHomeIfNeeded
                    // false writes PIR 3 and image 2.
                    if (checkedId != R.id.outdoor_settings_advance_radio) {
                        deviceState.outdoorSettings.put("PIRSensitivity", onStatusChanged2(checkedId));
                        deviceState.outdoorSettings.put("imageSensitivity", radioToImageSensitivity(checkedId));
                    }

                    applyImageAreaFlags(currentSensitivity, deviceState.outdoorSettings.getInt("imageSensitivity"), deviceState.outdoorSettings);

                } catch (JSONException e){
                    e.printStackTrace();
                }
                // Raised even when a JSONException skipped the writes above.
                appController.selectTab(UiEvent.OUTDOOR_CAMERA_SETTING_SET);
                break;

            case R.id.outdoor_settings_advance_radio:
                // Compares against the screen state captured in onCreate, not the current one.
                if (screen == ScreenId.OUTDOOR_CAMERA_SETTINGS_MOTION) {
                    appController.setView(ScreenId.OUTDOOR_CAMERA_SETTINGS_ADVANCED);
                }
                else{
                    appController.setView(ScreenId.OUT_SETTINGS_ADVANCED_PROFILE);
                }
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Called before setContentView; it reads the screen state itself rather than the screen
        // field, which is set afterwards.
        setupTitle();
        setContentView(R.layout.outdoor_camera_settings_motion);

        radioGroup = (RadioGroup) findViewById(R.id.outdoor_settings_motion_radioGp);
        setButton = (Button) findViewById(R.id.outdoor_camera_settings_motion_set);
        advanceRadio = (RadioButton) findViewById(R.id.outdoor_settings_advance_radio);


        //set listeners
        radioGroup.setOnCheckedChangeListener(this);
        setButton.setOnClickListener(this);
        advanceRadio.setOnClickListener(this);


        //update the radio button with correct selection
        screen = appController.getScreenState();

        // Shows the stored selection now, and onResume repeats it, so it runs twice on first
        // start.
        onCaptureFinished();
    }


    @Override
    public void onResume() {
        super.onResume();
        onCaptureFinished();
    }

    public void setupTitle() {
        // The motion screen gets the camera settings title with the device name. Any other state
        // gets the device settings title and the kind string from appSettings.
        if (appController.getScreenState() == ScreenId.OUTDOOR_CAMERA_SETTINGS_MOTION) {
            //setup screen
            clearTitleBar();
            setActionBarTitle(R.string.outdoor_camera_settings);
            try {
                this.setActionBarSubTitleText("[ " + deviceState.deviceInfo.getString("deviceName") + " ]");
                this.setSubTitleTextSize(17);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        else{
            setActionBarLayout(false, true);
            setActionBarTitle(R.string.setting_device_setting);
            setActionBarSubTitleText((String) appSettings.getValue("SelectDeviceKindStr"));
        }
    }

}
