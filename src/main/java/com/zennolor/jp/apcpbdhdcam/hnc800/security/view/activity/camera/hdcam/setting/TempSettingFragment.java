/*
 * Edits the temperature detection settings: an on/off switch, the Celsius/Fahrenheit display unit,
 * and the upper and lower limits chosen from a number picker. The unit is kept locally through
 * SecuritySettingUtility under hdcam_temperature_unit and only changes what is shown. The switch
 * and the limits are written with request 10300 under a Function object; onNetworkResult then
 * sends 10301 and redraws with refreshTempViews. One reused picker dialog carries an id from 6 to
 * 9 for the upper or lower limit in Celsius or Fahrenheit. onClick(DialogInterface) uses that id
 * to choose the JSON keys and to decide whether the picked value is converted to Celsius.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager.HdcamRequestException;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TempSettingFragment extends BaseHdcamSettingFragment implements
        DialogInterface.OnClickListener, View.OnClickListener {

    private ImageView tempSwitch;
    private ImageView unitSwitch;
    /**
     * Backing list of picker labels from the last getDispArray call; the show methods look up the
     * preselected value in it by its string form.
     */
    private ArrayList<String> disparray;
    private Button upperButton;
    private Button lowerButton;
    private TextView upperLimitText;
    private TextView lowerLimitText;
    private TextView detectionRangeText;
    private TextView outOfRangeText;
    /**
     * Original text colours of the detection-range label, captured in onCreateView before the
     * first refresh and restored whenever detection is enabled.
     */
    private ColorStateList bkup;
    /**
     * A single dialog instance reused by both pickers; the id set before each show tells the click
     * handler which limit and unit the selection belongs to.
     */
    private HdcamDialogFragment pickerDFragment = HdcamDialogFragment.newInstance();

    /**
     * Whole-degree part: intValue truncates toward zero, so 21.66 gives 21.
     */
    private int round(BigDecimal bigdec) {

        return bigdec.intValue();
    }

    public static TempSettingFragment newInstance() {

        return new TempSettingFragment();
    }

    /**
     * Returns the numbers from a up to b - 1 as strings and also keeps them in disparray. For
     * example, (11, 41) gives "11" to "40", and any b <= a gives an empty array.
     */
    private String[] getDispArray(int a, int b) {
        disparray = new ArrayList<>();
        for (int i = 0, j = a; i < b-a; i++, j++) {
            disparray.add(String.valueOf(j));
        }
        String[] years = new String[disparray.size()];
        int i = 0;
        for (String data : disparray) {
            years[i] = data;
            i++;
        }
        return years;
    }

    /**
     * Hundredths part: the fraction left after removing the integer part, times 100 and truncated,
     * so 21.66 gives 0.66 * 100 = 66.
     */
    private int round2(BigDecimal bigdec) {
        return bigdec.subtract(new BigDecimal(bigdec.intValue())).multiply(new BigDecimal(100)).intValue();
    }

    //设置上限温度
    private void showUpperLimitPicker() {

        dismissLoadingDialog();
        int start;
        if (tempUnit.equals(getString(R.string.temp_f))) {
            pickerDFragment.setDialogId(8);
            start = toFahrenheit(40f);
        } else {
            pickerDFragment.setDialogId(6);
            start = 40;
        }
        // getLowerValue reads the activity's upper-limit text and getUpperValue reads its
        // lower-limit text; both must be non-empty numbers, since an empty string makes
        // Float.parseFloat throw NumberFormatException.
        float tempLower = Float.parseFloat(getLowerValue());
        float tempUpper = Float.parseFloat(getUpperValue());
        int temp1 = Math.round(tempLower);
        int temp2 = Math.round(tempUpper);
        pickerDFragment.setDisplayValues(getDispArray(temp2+1, start+1));
        String getPosition = String.valueOf(temp1);
        // indexOf gives -1 when the current value is not in the list, for example when it is not
        // above the getUpperValue reading.
        int tempPosition = disparray.indexOf(getPosition);

        pickerDFragment.setPickerValue(tempPosition);
        pickerDFragment.show(getFragmentManager(), "dialog");
    }

    /**
     * Reloads the unit from storage, where an unset unit gives an empty string and therefore the
     * Celsius icon. Sets the enabled state and colours from isTempeDetEnable, then writes the text
     * of both limit buttons.
     */
    private void refreshTempViews() {

        dismissLoadingDialog();

        tempUnit = SecuritySettingUtility.getStringOrDefault(activity.getContentResolver(),
                "hdcam_temperature_unit", "");

        boolean b;
        try {
            b = settingsStore.getFunction().getBoolean(
                    "isTempeDetEnable");

        } catch (JSONException e) {
            e.printStackTrace();
            // If the flag cannot be read, nothing else is refreshed, so the unit icon and the
            // button texts keep their previous values.
            return;
        }
        if (b) {

            // グレー表示にするために使っている
            lowerButton.setEnabled(true);
            upperButton.setEnabled(true);
            detectionRangeText.setTextColor(bkup);
            upperLimitText.setTextColor(bkup);
            lowerLimitText.setTextColor(bkup);
            lowerButton.setTextColor(bkup);
            upperButton.setTextColor(bkup);

            tempSwitch.setImageResource(R.drawable.hdcam_bt_on);

        } else {

            // グレー表示にするために使っている
            lowerButton.setEnabled(false);
            upperButton.setEnabled(false);
            detectionRangeText.setTextColor(getResources()
                    .getColor(R.color.hmdect_text_disable));
            upperLimitText.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
            lowerLimitText.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
            lowerButton.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
            upperButton.setTextColor(getResources().getColor(R.color.hmdect_text_disable));

            tempSwitch.setImageResource(R.drawable.hdcam_bt_off);

        }

        if (tempUnit.equals(getString(R.string.temp_f))) {
            unitSwitch.setImageResource(R.drawable.hdcam_temp_f);
        } else {
            unitSwitch.setImageResource(R.drawable.hdcam_temp_c);
        }

        // The lower button shows the activity's lower-limit text, obtained through getUpperValue.
        lowerButton.setText(getUpperValue() + tempUnit);

        //上限温度必须大于下限温度
        if (Integer.parseInt(getUpperValue()) >= Integer.parseInt(getLowerValue())){
            // When the lower limit is not below the upper, the upper button shows lower + 1
            // instead: lower 30 with upper 25 shows 31, while lower 10 with upper 30 shows 30.
            // Both strings must parse as integers here.
            int a = Integer.parseInt(getUpperValue()) + 1;
            upperButton.setText(String.valueOf(a) + tempUnit);
        } else {
            upperButton.setText(getLowerValue() + tempUnit);
        }

    }

    /**
     * Returns the activity's lower-limit text passed through formatTemperature, or an empty string
     * when that text is empty.
     */
    private String getUpperValue() {

        String temp = activity.getTempLowerLimitText();
        if (!temp.isEmpty()) {
            return formatTemperature(temp);
        }
        return "";
    }

    /**
     * Returns the activity's upper-limit text passed through formatTemperature, or an empty string
     * when that text is empty.
     */
    private String getLowerValue() {

        String temp = activity.getTempUpperLimitText();
        if (!temp.isEmpty()) {
            return formatTemperature(temp);
        }
        return "";
    }

    @Override
    public void onNetworkResult(HttpRequest data) {
        try {
            // Same two-step exchange as in SoundSettingFragment: the 10300 reply triggers a 10301
            // request, and the 10301 reply redraws the views.
            switch (data.getRequestCode()) {
                case 10300:
                    HdcamRequestManager.getInstance()
                            .sendJsonCommand(10301, null);
                    break;

                case 10301:
                    refreshTempViews();
                    dismissLoadingDialog();
                    break;

                default:
                    break;
            }
        } catch (HdcamRequestException e) {
            e.printStackTrace();
            messageLogger.notifyError(10032, "HTTP Request error. : ExtDeviceNetworkException. data.getId() = " + data.getRequestCode());
        }
    }

    //设置下限温度
    public void showLowerLimitPicker() {

        dismissLoadingDialog();
        int start;
        if (tempUnit.equals(getString(R.string.temp_f))) {
            pickerDFragment.setDialogId(9);
            start = toFahrenheit(0f);
        } else {
            pickerDFragment.setDialogId(7);
            start = 0;
        }

        float tempLower = Float.parseFloat(getLowerValue());
        float tempUpper = Float.parseFloat(getUpperValue());
        int temp1 = Math.round(tempLower);
        // The preselection is clamped to the range from start to the getLowerValue reading minus
        // 1. In Celsius with getLowerValue "30" and getUpperValue "10", the list is "0" to "29",
        // min(29, 10) = 10 and max(0, 10) = 10, so index 10 is chosen.
        temp1 = Math.min(temp1-1, Math.round(tempUpper));
        temp1 = Math.max(start, temp1);
        pickerDFragment.setDisplayValues(getDispArray(start, Math.round(tempLower)));
        String getPosition = String.valueOf(temp1);
        int tempPosition = disparray.indexOf(getPosition);

        pickerDFragment.setPickerValue(tempPosition);
        pickerDFragment.show(getFragmentManager(), "dialog");
    }

    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {

        return HNC800HdcamSettingActivity.SettingPage.SENSOR_SETTING;
    }

    @Override
    public View onCreateView(LayoutInflater inflanter, ViewGroup container,
                             Bundle savedInstance) {

        View root = inflanter.inflate(R.layout.hnc800_hdcam_setting_temp,
                container, false);

        tempSwitch = (ImageView) root.findViewById(R.id.switch_temp_on);
        unitSwitch = (ImageView) root.findViewById(R.id.switch_temp_unit);
        lowerButton = (Button) root.findViewById(R.id.lower_temp);
        upperButton = (Button) root.findViewById(R.id.upper_temp);
        detectionRangeText = (TextView) root
                .findViewById(R.id.detection_range_text);
        upperLimitText = (TextView) root
                .findViewById(R.id.upper_limit_text);
        lowerLimitText = (TextView) root
                .findViewById(R.id.lower_limit_text);
        outOfRangeText = (TextView) root
                .findViewById(R.id.reaction_outofrange_text);

        tempSwitch.setOnClickListener(this);
        unitSwitch.setOnClickListener(this);
        lowerButton.setOnClickListener(this);
        upperButton.setOnClickListener(this);

        // Must run before refreshTempViews, which restores these colours on the enabled branch.
        bkup = detectionRangeText.getTextColors();

        refreshTempViews();

        activity.showSensorSettingsA();
        return root;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        try {

            // Clearing the picker's focus makes it commit any value typed into its text field
            // before the selection is read.
            AlertDialog alert = (AlertDialog) pickerDFragment.getDialog();
            if (alert != null) {
                NumberPicker np = (NumberPicker) alert
                        .findViewById(R.id.number_picker);
                if (np != null) {
                    np.clearFocus();
                }
            }

            JSONObject childJson = new JSONObject();
            BigDecimal updIn = null;
            BigDecimal low = null;
            switch (pickerDFragment.getDialogId()) {
                case 6: // upper limit, Celsius
                    int upperC = Integer.parseInt(pickerDFragment
                            .getSelectedDisplayValue());

                    // Celsius picks are whole degrees, so the hundredths field is sent as 0.
                    childJson.put("tempeUpperLimitUp", upperC);
                    childJson.put("tempeUpperLimitDown", 0);
                    CameraLogger.logTrace("Set tempeUpperLimitUp = " + upperC);
                    CameraLogger.logTrace("Set tempeUpperLimitDown = 0");

                    break;
                case 7: // lower limit, Celsius
                    int lowerC = Integer.parseInt(pickerDFragment
                            .getSelectedDisplayValue());

                    childJson.put("tempeLowerLimitUp", lowerC);
                    childJson.put("tempeLowerLimitDown", 0);
                    CameraLogger.logTrace("Set tempeLowerLimitUp = " + lowerC);
                    CameraLogger.logTrace("Set tempeLowerLimitDown = 0");

                    break;
                case 8: // upper limit, Fahrenheit
                    int upperF = Integer.parseInt(pickerDFragment.getSelectedDisplayValue());

                    // The Fahrenheit pick is converted to Celsius, truncated to two decimals and
                    // split into whole degrees and hundredths. A conversion result of 21.666...
                    // becomes 21.66 and is sent as 21 and 66.
                    updIn = new BigDecimal(toCelsius(upperF))
                            .setScale(2, BigDecimal.ROUND_DOWN);
                    int updInUP = round(updIn);
                    int updInDOWN = round2(updIn);

                    childJson.put("tempeUpperLimitUp", updInUP);
                    childJson.put("tempeUpperLimitDown", updInDOWN);
                    // ログをとるための処理
                    CameraLogger.logTrace("Set tempeUpperLimitUp = " + updInUP);
                    CameraLogger.logTrace("Set tempeUpperLimitDown = " + updInDOWN);

                    break;
                case 9: // lower limit, Fahrenheit
                    int lowerF = Integer.parseInt(pickerDFragment.getSelectedDisplayValue());

                    low = new BigDecimal(toCelsius(lowerF)).setScale(
                            2, BigDecimal.ROUND_DOWN);
                    int lowInUP = round(low);
                    int lowInDOWN = round2(low);

                    childJson.put("tempeLowerLimitUp", lowInUP);
                    childJson.put("tempeLowerLimitDown", lowInDOWN);
                    // ログをとるための処理
                    CameraLogger.logTrace("Set tempeLowerLimitUp = " + lowInUP);
                    CameraLogger.logTrace("Set tempeLowerLimitDown = " + lowInDOWN);

                    break;
            }

            // A dialog id outside 6 to 9 matches no case, and an empty Function object is still
            // sent.
            JSONObject json = new JSONObject();
            json.put("Function", childJson);

            HdcamRequestManager.getInstance().sendJsonCommand(10300, json);

            showLoadingDialog();

        } catch (JSONException e) {
            e.printStackTrace();

            messageLogger.notifyError(10001, "HTTP Request error. : JSONException. ");
        } catch (HdcamRequestException e) {
            e.printStackTrace();

            messageLogger.notifyError(10032, "HTTP Request error. : ExtDeviceNetworkException. ");
        }
    }

    @Override
    public void onClick(View v) {
        if (!isClickAllowed()) {
            return;
        }
        switch (v.getId()) {
            case R.id.switch_temp_on:
                JSONObject settings = settingsStore.getFunction();
                boolean tempDetEnable;
                try {
                    // Sends the inverse of the stored isTempeDetEnable; the views change only
                    // after the 10301 reply.
                    tempDetEnable = !settings.getBoolean("isTempeDetEnable");

                    JSONObject child = new JSONObject();
                    child.put("isTempeDetEnable", tempDetEnable);
                    CameraLogger.logTrace("Set isTempeDetEnable = " + tempDetEnable);

                    JSONObject json = new JSONObject();
                    json.put("Function", child);

                    HdcamRequestManager.getInstance().sendJsonCommand(10300, json);

                    showLoadingDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                    messageLogger.notifyError(10001, "HTTP Request error. : JSONException. ");
                } catch (HdcamRequestException e) {
                    e.printStackTrace();

                    messageLogger.notifyError(10032, "HTTP Request error. : ExtDeviceNetworkException. ");
                }
                break;

            case R.id.switch_temp_unit: {
                // The unit change is stored locally and redrawn with no request. Any stored value
                // other than the Fahrenheit string, including the empty default, switches to
                // Fahrenheit.
                if (tempUnit.equals(getString(R.string.temp_f))) {
                    tempUnit = getString(R.string.temp_c);
                } else {
                    tempUnit = getString(R.string.temp_f);
                }
                SecuritySettingUtility.setString(activity.getContentResolver(), "hdcam_temperature_unit",
                        tempUnit);
                refreshTempViews();
            }
            break;

            case R.id.upper_temp:
                showUpperLimitPicker();
                break;

            case R.id.lower_temp:
                showLowerLimitPicker();
                break;

            default:
                break;
        }

    }
}
