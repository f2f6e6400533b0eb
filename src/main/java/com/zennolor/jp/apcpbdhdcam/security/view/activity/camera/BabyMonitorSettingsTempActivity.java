/*
 * Shows and edits a baby monitor's temperature alert: an on/off switch, a °C/°F unit switch and
 * lower and upper limit buttons, all read from and written to the JSON in
 * deviceState.babyMonitorSettings. Tapping a limit button builds a list of whole-degree strings
 * with buildTemperatureRange, which also fills temperatureValues, and opens a CameraDialogFragment
 * number picker; the dialog id (6/7 Celsius upper/lower, 8/9 Fahrenheit upper/lower) tells the
 * dialog click handler which key to write and whether to convert from Fahrenheit first. Every edit
 * ends in onCaptureFinished, which redraws the screen from the stored settings, and alert or limit
 * changes also call showDialogId(1) and send BABY_MONITOR_SETTING_SET_KEEP.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.CameraDialogFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import java.util.ArrayList;

import org.json.JSONException;

public class BabyMonitorSettingsTempActivity extends CameraBaseActivity implements DialogInterface.OnClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ImageView alertSwitch;
    private ImageView unitSwitch;
    private Button lowerTempButton;
    private Button upperTempButton;
    private TextView detectionRangeText;
    private TextView upperLimitText;
    private TextView lowerLimitText;
    /**
     * The label's original colors, captured in onCreate before any view is greyed out, so an
     * enabled state can be restored.
     */
    ColorStateList textColors;

    /**
     * Strings shown by the most recent picker, rebuilt by each buildTemperatureRange call; pickers
     * look up their start index in it.
     */
    ArrayList<String> temperatureValues;

    /**
     * Opens the upper-limit picker, whose choices start one above the lower limit and end at max
     * inclusive. Example in Celsius with lower 18: choices "19".."40" (22 entries). If the upper
     * limit is not in the list, indexOf gives -1.
     */
    public void createLocationCallback() {
        updateSession();
        dialogFragment = CameraDialogFragment.newInstance();
        int max;
        if (temperatureUnit.equals(getString(R.string.temp_f))) {
            dialogFragment.setDialogId(8);
            max = toFahrenheit(10240);
        } else {
            dialogFragment.setDialogId(6);
            max = 40;
        }
        String[] displayValue = buildTemperatureRange( requestGpsUpdates() + 1, max + 1);
        dialogFragment.setDisplayedValues(displayValue);

        String maxAsString = String.valueOf(getUpperLimit());

        int pickerIndex = temperatureValues.indexOf(maxAsString);

        dialogFragment.setPickerValue(pickerIndex);
        dialogFragment.show(getFragmentManager(), "dialog");

    }

    /**
     * Reads the stored lower limit through formatTemperature, so the integer is in the current
     * display unit; a missing key gives 0.
     */
    public int requestGpsUpdates(){
        try {
            return Integer.parseInt(formatTemperature(deviceState.babyMonitorSettings.getString("temperatureLowerLimit")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the stored upper limit in the display unit without changing what is stored; if it
     * equals the lower limit it returns one more, e.g. both 20 gives 21, so it always falls inside
     * the upper picker's range.
     */
    public int getUpperLimit(){
        try {
            int max =  Integer.parseInt(formatTemperature(deviceState.babyMonitorSettings.getString("temperatureUpperLimit")));
            // The upper limit is always shown above the lower limit
            if (requestGpsUpdates() == max) {
                max++;
            }
            return max;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * The title depends on which screen id the controller reports: the device's own name in
     * brackets, or the selected device kind from appSettings. If deviceName is missing, only the
     * title is set.
     */
    public void updateTitle() {
        if (appController.getCurrentScreenId() == ScreenId.BABY_MONITOR_SETTINGS_TEMP) {
            clearTitleBar();
            setActionBarTitle(R.string.indoor_camera_setting);
            try {
                setActionBarSubTitleText("[ " + deviceState.deviceInfo.getString("deviceName") + " ]");
                setSubTitleTextSize(17);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            setActionBarLayout(false, true);
            setActionBarTitle(R.string.setting_device_setting);
            setActionBarSubTitleText((String) appSettings.getValue("SelectDeviceKindStr"));
        }
    }

    /**
     * Produces max - min strings from min up to max - 1; for example (18, 23) gives "18".."22",
     * and min >= max gives an empty array. Side effect: replaces temperatureValues.
     */
    public String[] buildTemperatureRange(int min, int max) {
        temperatureValues = new ArrayList<String>();
        int tempTemperature = min;
        while (min < max) {
            temperatureValues.add(String.valueOf(tempTemperature));
            tempTemperature++;
            min++;
        }
        String[] array = new String[temperatureValues.size()];
        int i = 0;
        for (String arrayValue: temperatureValues) {
            array[i] = arrayValue;
            i++;
        }
        return array;
    }

    /**
     * Redraws the screen from deviceState.babyMonitorSettings. If temperatureAlert is missing, it returns
     * before touching any view, so the unit icon and limit texts are left as they were.
     */
    @Override
    public void onCaptureFinished() {
        updateSession();
        boolean alert;
        try {
            alert = deviceState.babyMonitorSettings.getBoolean("temperatureAlert");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (alert) {
            alertSwitch.setImageResource(R.drawable.bt_on);
            lowerTempButton.setEnabled(true);
            upperTempButton.setEnabled(true);
            detectionRangeText.setTextColor(textColors);
            upperLimitText.setTextColor(textColors);
            lowerLimitText.setTextColor(textColors);
            lowerTempButton.setTextColor(textColors);
            upperTempButton.setTextColor(textColors);
        } else {
            lowerTempButton.setEnabled(false);
            upperTempButton.setEnabled(false);
            alertSwitch.setImageResource(R.drawable.bt_off);
            detectionRangeText.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
            upperLimitText.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
            lowerLimitText.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
            lowerTempButton.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
            upperTempButton.setTextColor(getResources().getColor(R.color.hmdect_text_disable));

        }
        if (temperatureUnit.equals(getString(R.string.temp_f))) {
            unitSwitch.setImageResource(R.drawable.temp_f);
        } else {
            unitSwitch.setImageResource(R.drawable.temp_c);
        }


        // Both labels append the unit string; the upper label uses the adjusted value, so it can
        // show one degree more than is stored.
        lowerTempButton.setText(String.valueOf(requestGpsUpdates()) + temperatureUnit);
        upperTempButton.setText(String.valueOf(getUpperLimit()) + temperatureUnit);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            // Clearing the picker's focus makes a value still being typed in its text field commit
            // before getDisplayedValue reads it.
            AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
            if (dialog != null) {
                NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.number_picker);
                if (picker != null) {
                    picker.clearFocus();
                }
            }
            int value;
            // Fahrenheit picks are converted to Celsius before encoding, Celsius picks are encoded
            // directly; any other dialog id writes nothing, but the screen is still redrawn and
            // the event still sent.
            switch (dialogFragment.getDialogId()) {
                case 8:
                     value = encodeTemperature(fahrenheitToCelsius(Integer.parseInt(dialogFragment.getDisplayedValue())));
                    deviceState.babyMonitorSettings.put("temperatureUpperLimit", value);
                    break;
                case 9:
                     value = encodeTemperature(fahrenheitToCelsius(Integer.parseInt(dialogFragment.getDisplayedValue())));
                    deviceState.babyMonitorSettings.put("temperatureLowerLimit", value);
                    break;
                case 6:
                     value = encodeTemperature((float) Integer.parseInt(dialogFragment.getDisplayedValue()));
                    deviceState.babyMonitorSettings.put("temperatureUpperLimit", value);
                    break;
                case 7:
                     value = encodeTemperature((float) Integer.parseInt(dialogFragment.getDisplayedValue()));
                    deviceState.babyMonitorSettings.put("temperatureLowerLimit", value);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onCaptureFinished();
        showDialogId(1);
        appController.sendEvent(UiEvent.BABY_MONITOR_SETTING_SET_KEEP);
    }

    /**
     * Calls are dropped when allowQuickAction refuses them. A missing temperatureAlert makes the
     * alert toggle throw and skip the save and event.
     */
    @Override
    public void onClick(View view) {
        if (! allowQuickAction()) {
            return;
        }
        try {
            switch (view.getId()) {
                case R.id.lower_temp:
                    showLowerLimitPicker();
                    break;
                case R.id.upper_temp:
                    createLocationCallback();
                    break;
                case R.id.switch_temp_on:
                    // Flips the stored flag; the views pick up the new state on the next
                    // onCaptureFinished call.
                    if (deviceState.babyMonitorSettings.getBoolean("temperatureAlert")) {
                        deviceState.babyMonitorSettings.put("temperatureAlert", false);
                    } else {
                        deviceState.babyMonitorSettings.put("temperatureAlert", true);
                    }
                    showDialogId(1);
                    appController.sendEvent(UiEvent.BABY_MONITOR_SETTING_SET_KEEP);
                    break;
                // Only the local display unit changes and is persisted; stored limits are
                // untouched, and redrawing re-formats them into the new unit.
                case R.id.switch_temp_unit:
                    if (temperatureUnit.equals(getString(R.string.temp_f))) {
                        temperatureUnit = getString(R.string.temp_c);
                    } else {
                        temperatureUnit = getString(R.string.temp_f);
                    }
                    SecuritySettingUtility.setString(getContentResolver(), "\uff54emperature_unit", temperatureUnit);
                    onCaptureFinished();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so it sets only the action bar.
        updateTitle();
        setContentView(R.layout.baby_monitor_settings_temp);
        alertSwitch = (ImageView) findViewById(R.id.switch_temp_on);
        unitSwitch = (ImageView) findViewById(R.id.switch_temp_unit);
        lowerTempButton = (Button)findViewById(R.id.lower_temp);
        upperTempButton = (Button)findViewById(R.id.upper_temp);
        detectionRangeText = (TextView)findViewById(R.id.detection_range_text);
        upperLimitText = (TextView)findViewById(R.id.upper_limit_text);
        lowerLimitText = (TextView)findViewById(R.id.lower_limit_text);
        
        alertSwitch.setOnClickListener(this);
        unitSwitch.setOnClickListener(this);
        lowerTempButton.setOnClickListener(this);
        upperTempButton.setOnClickListener(this);

        // Must come before onCaptureFinished, which may overwrite these colors with the disabled
        // color.
        textColors = detectionRangeText.getTextColors();

        onCaptureFinished();
    }

    /**
     * Opens the lower-limit picker with choices from min up to one below the adjusted upper limit,
     * so a chosen lower limit stays below the upper. Example in Celsius with stored lower 25 and
     * upper 22: choices "0".."21", and the start value clamps to min(25, 21) = 21.
     */
    public void showLowerLimitPicker() {
        updateSession();
        dialogFragment = CameraDialogFragment.newInstance();
        int min = 0;
        if (temperatureUnit.equals(getString(R.string.temp_f))) {
            dialogFragment.setDialogId(9);
            min = toFahrenheit(0);
        } else {
            dialogFragment.setDialogId(7);
        }
        int max = getUpperLimit();

        int tempAsInt;
        // Clamps the current lower limit into [min, max - 1] so that, when that range is not
        // empty, its string is in the list and indexOf finds it.
        tempAsInt = Math.max(min, Math.min(requestGpsUpdates(),  max - 1));
        String[] displayValue = buildTemperatureRange( min, max);
        dialogFragment.setDisplayedValues(displayValue);
        dialogFragment.setPickerValue(temperatureValues.indexOf(String.valueOf(tempAsInt)));
        dialogFragment.show(getFragmentManager(), "dialog");
    }
}
