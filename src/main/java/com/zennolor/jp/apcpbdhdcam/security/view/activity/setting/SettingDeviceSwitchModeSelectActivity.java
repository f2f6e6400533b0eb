/*
 * Lets the user pick a smart switch mode (0 manual, 1 occupancy, 2 vacancy, 3 custom) and sends it
 * to the device. The mode comes from the "mode" extra in onCreate, is shown in onResume and
 * changes with row taps; the custom row also opens the custom settings screen. OK calls saveMode,
 * which builds a command 730 request and starts it with setHttpRequestCommand. handleResponse
 * posts the reply to handler, and handleResult stores the mode and goes back on success. For
 * occupancy and vacancy, OK first shows a notice dialog unless its checkbox was ticked before, and
 * saving then continues from that dialog.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingDeviceSwitchModeSelectActivity extends SettingActivity implements View.OnClickListener {

    private RadioButton radioManual;
    private RadioButton radioOccupancy;
    private RadioButton radioVacancy;
    private RadioButton radioCustom;
    private CheckBox dialogCheck = null;
    /**
     * Last value read from the "smart_switch_mode_checked" setting; 0 means the notice dialog
     * still has to be shown. It is refreshed on each OK press for occupancy or vacancy.
     */
    private int savedChecked = 1;
    /**
     * Mode code being edited: 0 manual, 1 occupancy, 2 vacancy, 3 custom. It is written to the
     * "mode" property only after the device accepts it.
     */
    private int mode;

    /**
     * Sets all four radios at once, so a call with a single true leaves exactly one ticked.
     */
    private void setRadioChecked(boolean m, boolean o, boolean v, boolean c) {
        radioManual.setChecked(m);
        radioOccupancy.setChecked(o);
        radioVacancy.setChecked(v);
        radioCustom.setChecked(c);
    }
    private void saveMode() {
        // These casts unbox, so all four extras must already hold Integers; the two motion sensor
        // values are read even when they are not sent.
        int deviceKind = (Integer) appSettings.getExtra2("deviceKind");
        int deviceNo = (Integer) appSettings.getExtra2("deviceNo");
        int autoOnByMotionSensor = (Integer) appSettings.getExtra2("autoOnByMotionSensor");
        int autoOffByMotionSensor = (Integer) appSettings.getExtra2("autoOffByMotionSensor");
        try {
            JSONObject jsonObj = new JSONObject();
            // Selects command 730, the same number handleResult switches on for the reply.
            appSettings.setSelectedIndex(730);
            jsonObj.put("deviceKind", deviceKind);
            jsonObj.put("deviceNo", deviceNo);
            jsonObj.put("mode", mode);
            // Only custom mode carries the motion sensor flags; for example mode 1 sends just
            // deviceKind, deviceNo and mode.
            if (mode == 3) {    // Custom
                jsonObj.put("autoOnByMotionSensor", autoOnByMotionSensor);
                jsonObj.put("autoOffByMotionSensor", autoOffByMotionSensor);
            }
            // The body is handed over through the "RequestData" property before
            // setHttpRequestCommand is called.
            appSettings.putProperty("RequestData", (Object) jsonObj);
            setHttpRequestCommand();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleResult(int command, int statusCode, JSONObject data) {
        int result = -1;

        // A null body is treated as error result 10002 and so leads to the error dialog for
        // command 730. A body without an int "result" is dropped after printing the exception,
        // with no dialog.
        if (data != null) {
            try {
                result = data.getInt("result");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        } else {
            result = 10002;
        }

        switch (command) {
        case 730:
            if (result == 0) {
                // Stores the mode only after a success result, so the previous screen sees the
                // value the device accepted.
                appSettings.putProperty("mode", Integer.valueOf(mode));
                appController.handleResponseEvent(UiEvent.BACK);
            } else {
                CameraLogger.logErrorTrace("invalid response received:" + result);
                TransitionRequest request = new TransitionRequest(
                        R.string.error,
                        R.string.setting_error_setting_change,
                        new TransitionParams(
                                R.string.ok
                                ));
                showRequestDialog(request);
            }
            break;
        default:
            CameraLogger.logErrorTrace("invalid case:" + command);
            break;
        }

    }
    private void buildDialog(int dialogType, AlertDialog.Builder builder) {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog,null);
        StringBuilder str = new StringBuilder();
        str.append(getString(R.string.switch_mode_help_message));
        TextView mainMessage = (TextView) layout.findViewById(R.id.dialog_message);
        mainMessage.setText(str);
        // Kept in a field so applyTransitionParams can read the checkbox state when the dialog closes.
        dialogCheck = (CheckBox) layout.findViewById(R.id.dialog_check);
        dialogCheck.setVisibility(View.VISIBLE);
        builder.setView(layout);
    }

    @Override
    public void handleResponse(final int command, final int statusCode, final JSONObject data, final UiEvent trigger) {
        // Runs handleResult through handler rather than on the calling thread; the arguments are
        // final so the Runnable can capture them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleResult(command, statusCode, data);
            }
        });
    }

    @Override
    public void onPrepareDialog(int dialogType, AlertDialog.Builder builder) {
        // Only dialog type 1, the notice from the OK button, gets the custom view with the
        // checkbox; other dialogs keep the builder as given.
        switch (dialogType) {
        case 1:
            buildDialog(dialogType, builder);
            break;
        default:
            break;
        }
    }

    @Override
    public void applyTransitionParams(DialogInterface dialog, int which,int dialogType, TransitionParams params) {
        // For the notice dialog, saves the checkbox as 1 or 0 and then runs saveMode, so the mode
        // is sent from here instead of from onClick. A ticked box means later OK presses skip the
        // notice.
        switch (dialogType) {
        case 1:
            if (dialogCheck!= null) {
                int value = 0;
                if (dialogCheck.isChecked()) {
                    value = 1;
                }
                SecuritySettingUtility.setInt(getContentResolver(),
                          "smart_switch_mode_checked", value);
            }
            saveMode();
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped whenever allowQuickAction returns false.
        if (!allowQuickAction()) {
            return;
        }

        switch (v.getId()) {
        case R.id.layout_switch_mode_manual:
            mode = 0;
            setRadioChecked(true, false, false, false);
            break;
        case R.id.layout_switch_mode_occupancy:
            mode = 1;
            setRadioChecked(false, true, false, false);
            break;
        case R.id.layout_switch_mode_vacancy:
            mode = 2;
            setRadioChecked(false, false, true, false);
            break;
        case R.id.layout_switch_mode_custom:
            // mode stays 3 while the custom screen is open, so onResume ticks custom again when
            // this screen resumes.
            mode = 3;
            setRadioChecked(false, false, false, true);
            appController.openScreen(ScreenId.SETTING_SMARTSWITCH_MODE_SET_CUSTOM);
            break;
        case R.id.occupancy_help_btn: {
            // Help dialogs use the button's view id as their dialog type, so they do not reach the
            // type 1 handling in onPrepareDialog or applyTransitionParams.
            TransitionRequest request = new TransitionRequest(
                    v.getId(),
                    R.string.mode_occupancy,
                    R.string.switch_mode_occupancy_help_message,
                    new TransitionParams(
                            R.string.ok
                            ));
            showRequestDialog(request);
            break;
        }
        case R.id.vacancy_help_btn: {
            TransitionRequest request = new TransitionRequest(
                    v.getId(),
                    R.string.mode_vacancy,
                    R.string.switch_mode_vacancy_help_message,
                    new TransitionParams(
                            R.string.ok
                            ));
            showRequestDialog(request);
            break;
        }
        case R.id.ok:
            // Manual and custom save at once; occupancy and vacancy first check the stored
            // setting.
            if ((mode == 1) || (mode == 2)) {
                savedChecked = SecuritySettingUtility.getInt(getContentResolver(),
                                                    "smart_switch_mode_checked");

                // A stored 0 shows notice dialog type 1 and stops here; saveMode then runs from
                // applyTransitionParams for that dialog type.
                if (savedChecked == Integer.parseInt("0")) {
                    TransitionRequest request = new TransitionRequest(
                        1,
                        R.string.dialog_title_notice,
                        -1,
                        new TransitionParams(
                            R.string.ok
                            ));
                    showRequestDialog(request);
                    break;
                }
            }
            saveMode();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarLayout(false,true);
        setActionBarTitle(R.string.setting_device_setting);
        setActionBarSubTitleText(getResources().getString(R.string.smart_switch));
        setContentView(R.layout.switch_setting_mode);

        LinearLayout layoutManual = (LinearLayout) findViewById(R.id.layout_switch_mode_manual);
        LinearLayout layoutOccupancy = (LinearLayout) findViewById(R.id.layout_switch_mode_occupancy);
        LinearLayout layoutVacancy = (LinearLayout) findViewById(R.id.layout_switch_mode_vacancy);
        LinearLayout layoutCustom = (LinearLayout) findViewById(R.id.layout_switch_mode_custom);

        radioManual = (RadioButton) layoutManual.findViewById(R.id.switch_mode_manual_radio);
        radioOccupancy = (RadioButton) layoutOccupancy.findViewById(R.id.switch_mode_occupancy_radio);
        radioVacancy = (RadioButton) layoutVacancy.findViewById(R.id.switch_mode_vacancy_radio);
        radioCustom = (RadioButton) layoutCustom.findViewById(R.id.switch_mode_custom_radio);

        Button okButton = (Button) findViewById(R.id.ok);
        ImageButton occupancyHelpButton = (ImageButton) findViewById(R.id.occupancy_help_btn);
        ImageButton vacancyHelpButton = (ImageButton) findViewById(R.id.vacancy_help_btn);

        okButton.setOnClickListener(this);
        layoutManual.setOnClickListener(this);
        layoutOccupancy.setOnClickListener(this);
        layoutVacancy.setOnClickListener(this);
        layoutCustom.setOnClickListener(this);
        occupancyHelpButton.setOnClickListener(this);
        vacancyHelpButton.setOnClickListener(this);

        // Unboxed, so "mode" must hold an Integer. Because it is read in onCreate rather than
        // onResume, a mode picked on this screen survives a resume, for example after returning
        // from the custom screen.
        mode = (Integer)appSettings.getExtra2("mode");
    }

    @Override
    public void onResume() {
        super.onResume();

        // A mode outside 0 to 3 leaves every radio as the layout set it.
        switch (mode) {
        case 0:
            setRadioChecked(true, false, false, false);
            break;
        case 1:
            setRadioChecked(false, true, false, false);
            break;
        case 2:
            setRadioChecked(false, false, true, false);
            break;
        case 3:
            setRadioChecked(false, false, false, true);
            break;
        default:
            break;
        }
    }
}
