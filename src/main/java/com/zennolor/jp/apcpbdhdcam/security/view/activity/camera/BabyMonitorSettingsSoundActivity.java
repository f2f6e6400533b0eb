/*
 * Edits the sound sensor of a baby monitor: an on/off image switch plus high, normal and low radio
 * buttons. All of them read and write "soundSensitivity" in deviceState.G, where 0 means off and
 * 3, 2, 1 mean high, normal, low. onCaptureFinished redraws the widgets from that value. User
 * changes from the switch or radios write the JSON, show dialog 1 and send a keep-settings event.
 * lastSensitivity and awaitingSoundRestore carry state between a switch tap and the next redraw.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import org.json.JSONException;

public class BabyMonitorSettingsSoundActivity extends CameraBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener {

    private ImageView switchImage;
    private TextView soundCheckText;
    private RadioGroup radioGroup;
    private RadioButton highRadio;
    private RadioButton normalRadio;
    private RadioButton lowRadio;

    /**
     * Last non-zero level seen, restored when the switch turns sound back on. It starts at 2
     * (normal) in onCreate.
     */
    private int lastSensitivity;
    /**
     * Set when the switch turns sound on, so the next redraw with a non-zero level shows dialog 26
     * once.
     */
    private boolean awaitingSoundRestore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupHeader();

        setContentView(R.layout.baby_monitor_settings_sound);
        switchImage = (ImageView) findViewById(R.id.switch_sound_on);
        soundCheckText = (TextView) findViewById(R.id.baby_sound_check_sound_text);
        radioGroup = (RadioGroup) findViewById(R.id.baby_sound_radioGroup);
        highRadio = (RadioButton) findViewById(R.id.baby_sound_high_radio);
        normalRadio = (RadioButton) findViewById(R.id.baby_sound_normal_radio);
        lowRadio = (RadioButton) findViewById(R.id.baby_sound_low_radio);
        switchImage.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);


        lastSensitivity = 2;
        awaitingSoundRestore = false;

        // Must run after the views are bound, since it writes to every widget.
        onCaptureFinished();

    }

    /**
     * When the current screen is BABY_MONITOR_SETTINGS_SOUND, the subtitle is the device name.
     * Otherwise it is the device-kind string from appState.
     */
    public void setupHeader() {

        final ScreenId screenId = appController.getCurrentScreen();
        if (screenId == ScreenId.BABY_MONITOR_SETTINGS_SOUND) {
            clearTitleBar();
            setActionBarTitle(R.string.indoor_camera_setting);
            try {
                setActionBarSubTitleText("[ " + deviceState.b.getString("deviceName") + " ]");
                setSubTitleTextSize(17);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
        {
            setActionBarLayout(false, true);
            setActionBarTitle(R.string.setting_device_setting);

            setActionBarSubTitleText((String)appState.getValue("SelectDeviceKindStr"));
        }
    }


    @Override
    public void onCaptureFinished()
    {
        updateSession();
        // The listener is detached so that the check and clearCheck calls below do not trigger
        // onCheckedChanged, which would write the JSON and send an event.
        radioGroup.setOnCheckedChangeListener(null);
        try {
            int sensitivity = deviceState.G.getInt("soundSensitivity");
            // At 0 the radios are greyed out, disabled and unchecked, and lastSensitivity keeps
            // its previous non-zero value.
            if (sensitivity == 0) {
                switchImage.setImageResource(R.drawable.bt_off);
                soundCheckText.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
                highRadio.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
                normalRadio.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
                lowRadio.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
                soundCheckText.setEnabled(false);
                highRadio.setEnabled(false);
                normalRadio.setEnabled(false);
                lowRadio.setEnabled(false);
                radioGroup.clearCheck();
            } else {
                switchImage.setImageResource(R.drawable.bt_on);
                soundCheckText.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
                highRadio.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
                normalRadio.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
                lowRadio.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
                soundCheckText.setEnabled(true);
                highRadio.setEnabled(true);
                normalRadio.setEnabled(true);
                lowRadio.setEnabled(true);
                // Shows the restore dialog only once, on the first non-zero redraw after the
                // switch turned sound on.
                if (awaitingSoundRestore) {
                    showDialogId(26);
                    awaitingSoundRestore = false;
                }
                lastSensitivity = sensitivity;
            }
            // 0 and any value outside 1 to 3 leave the group unchecked.
            switch (sensitivity) {
                case 3:
                    radioGroup.check(R.id.baby_sound_high_radio);
                    break;
                case 2:
                    radioGroup.check(R.id.baby_sound_normal_radio);
                    break;
                case 1:
                    radioGroup.check(R.id.baby_sound_low_radio);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reattached only after the redraw finishes, so only user taps on the radios reach the
        // handler.
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            switch (buttonView.getId()) {
                case R.id.switch_sound_on:
                    if (isChecked)
                        deviceState.G.put("soundSensitivity", lastSensitivity);
                    else
                        deviceState.G.put("soundSensitivity", 0);
                    onCaptureFinished();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        try {
            // Radio ids map to 3, 2 and 1. For any other id nothing is written, but the dialog and
            // event below still run.
            switch (checkedId) {
                case R.id.baby_sound_high_radio:
                    deviceState.G.put("soundSensitivity", 3);
                    break;
                case R.id.baby_sound_normal_radio:
                    deviceState.G.put("soundSensitivity", 2);
                    break;
                case R.id.baby_sound_low_radio:
                    deviceState.G.put("soundSensitivity", 1);
                    break;
            }
            showDialogId(1);
            appController.sendEvent(UiEvent.BABY_MONITOR_SETTING_SET_KEEP);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while allowQuickAction() is false.
        if (!allowQuickAction()) {
            return;
        }
        try {
            int sensitivity = deviceState.G.getInt("soundSensitivity");
            switch (v.getId()) {
                case R.id.switch_sound_on:
                    // Example: stored 0 with lastSensitivity 3 writes 3 and marks the restore as
                    // pending. Any non-zero value writes 0.
                    if (sensitivity == 0) {
                        deviceState.G.put("soundSensitivity", lastSensitivity);
                        awaitingSoundRestore = true;
                    } else
                        deviceState.G.put("soundSensitivity", 0);

                    // The image is not changed here; it is redrawn by a later onCaptureFinished
                    // call from the stored value.
                    showDialogId(1);
                    appController.sendEvent(UiEvent.BABY_MONITOR_SETTING_SET_KEEP);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
