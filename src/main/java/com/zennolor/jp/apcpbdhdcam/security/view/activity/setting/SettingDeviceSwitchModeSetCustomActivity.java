/*
 * Edits the motion-sensor auto-on mode and auto-off switch, and saves them to appSettings only
 * when OK is pressed. onCreate loads both values into fields, and onResume shows them through
 * updateDisplay. The mode dialog and the toggle listener change only those fields, and the OK
 * click writes them back under the same keys before navigating back.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

public class SettingDeviceSwitchModeSetCustomActivity extends SettingActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Stored values for the auto-on mode; the dialog lists the same choices in a different order
     * (always, night only, off), so indexes are mapped explicitly.
     */
    private static final int AUTO_POWER_OFF = 0;
    private static final int AUTO_POWER_ALWAYS = 1;
    private static final int AUTO_POWER_NIGHT_ONLY = 2;

    /**
     * Working copies of the two settings; changes stay here until the OK button puts them into
     * appSettings.
     */
    private int autoOnMode;
    private TextView autoOnValueText;
    private int autoOffMode;
    private ToggleButton autoOffToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarLayout(false, true);
        setActionBarTitle(R.string.setting_device_setting);
        setActionBarSubTitleText(getResources().getString(R.string.smart_switch));

        setContentView(R.layout.switch_setting_mode_set_custom);

        LinearLayout autoOnLayout = (LinearLayout) findViewById(R.id.layout_auto_on_motion_sensor);
        autoOnValueText = (TextView) findViewById(R.id.auto_on_motion_sensor_value);
        autoOffToggle = (ToggleButton) findViewById(R.id.switch_auto_off_motion_sensor);
        Button okButton = (Button) findViewById(R.id.ok);

        autoOnLayout.setOnClickListener(this);
        autoOffToggle.setOnCheckedChangeListener(this);
        okButton.setOnClickListener(this);
        // Both settings are cast straight to Integer, so they must already be stored as Integer
        // values under these keys.
        autoOnMode = (Integer)this.appSettings.get("autoOnByMotionSensor");
        autoOffMode = (Integer)this.appSettings.get("autoOffByMotionSensor");
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDisplay();
    }

    /**
     * Builds a single-choice dialog whose taps update autoOnMode at once; OK only refreshes the
     * text, while cancelling restores the mode held before the dialog opened.
     */
    private void showModeDialog() {
        Resources resources = getResources();
        CharSequence[] modeNames = new CharSequence[]{
                resources.getString(R.string.setting_always),
                resources.getString(R.string.setting_night_only),
                resources.getString(R.string.off),

        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // An unknown stored mode falls through the default branch and preselects the first entry.
        int selectedIndex = 0;
        // Maps a stored mode to its list index, for example AUTO_POWER_OFF (0) becomes index 2 and
        // AUTO_POWER_ALWAYS (1) becomes index 0.
        switch (autoOnMode) {
        case AUTO_POWER_ALWAYS:
            selectedIndex = 0;
            break;
        case AUTO_POWER_NIGHT_ONLY:
            selectedIndex = 1;
            break;
        case AUTO_POWER_OFF:
            selectedIndex = 2;
            break;
        default:
            break;
        }

        builder.setTitle(resources.getString(R.string.switch_motion_sensor));
        // Captured before the dialog opens so the cancel listener can undo changes made by taps.
        final int originalMode = autoOnMode;
        builder.setSingleChoiceItems(modeNames, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reverse mapping from list index to stored value: index 1 gives
                // AUTO_POWER_NIGHT_ONLY (2).
                switch (which) {
                case 0:
                    autoOnMode = AUTO_POWER_ALWAYS;
                    break;
                case 1:
                    autoOnMode =  AUTO_POWER_NIGHT_ONLY;
                    break;
                case 2:
                    autoOnMode =  AUTO_POWER_OFF;
                    break;
                default:
                    break;
                }
            }
        });

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateDisplay();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                // Reverts any tapped choice, so a cancelled dialog leaves the setting as it was.
                autoOnMode = originalMode;
            }
        });
        builder.show();
    }

    /**
     * Shows the current field values; an auto-on mode outside the three constants leaves the text
     * unchanged.
     */
    public void updateDisplay() {
        switch (autoOnMode) {
        case AUTO_POWER_ALWAYS:
            autoOnValueText.setText(R.string.setting_always);
            break;
        case AUTO_POWER_NIGHT_ONLY:
            autoOnValueText.setText(R.string.setting_night_only);
            break;
        case AUTO_POWER_OFF:
            autoOnValueText.setText(R.string.off);
            break;
        default:
            break;
        }
        // Only the value 1 counts as on; setChecked may fire onCheckedChanged, which writes the
        // same value back to autoOffMode.
        autoOffToggle.setChecked(autoOffMode == 1);
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        switch (view.getId()) {
        case R.id.switch_auto_off_motion_sensor:
            // Stores 1 or 0 to match the encoding that updateDisplay reads.
            autoOffMode = isChecked ? 1 : 0;
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_auto_on_motion_sensor:
            showModeDialog();
            break;
        case R.id.ok:
            // Saves both working values together, then leaves the screen.
            this.appSettings.put("autoOnByMotionSensor", autoOnMode);
            this.appSettings.put("autoOffByMotionSensor", autoOffMode);
            this.appController.switchViewItem(UiEvent.BACK);
            break;
        default:
            break;
        }
    }
}
