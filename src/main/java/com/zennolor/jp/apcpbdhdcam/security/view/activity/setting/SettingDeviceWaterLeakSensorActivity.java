/*
 * Shows and edits a water-leak sensor's alert duration and alert volume. onCreate sends request
 * 718, and handleResponse passes the reply to parseAlertSettings on the UI handler; that method
 * fills the minute, second and volume fields only when the current request code is still 718. The
 * buttons open transitions that are built in onPrepareDialog. The timer picker is read back in
 * applyTransitionParams, while the volume dialog acts through its own buttons. The two dialogs
 * share alertMinutes, alertSeconds and alertVolume, so every save with request 717 sends both the
 * duration and the volume together.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingDeviceWaterLeakSensorActivity extends com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingActivity
        implements View.OnClickListener {
    private Button okButton;
    private Button timerButton;
    private ImageButton volumeButton;
    private NumberPicker minutePicker, secondPicker;

    /**
     * Shown and saved until a 718 reply arrives: 3 min 0 s. alertVolume starts at 0 until that
     * reply sets it.
     */
    private int alertMinutes = 3;
    private int alertSeconds = 0;
    private int alertVolume;
    /**
     * The volume shown in the open volume dialog. It is copied into alertVolume only when the
     * dialog's positive button is pressed with a different value.
     */
    private int pendingVolume;



    /**
     * Sets the icon for volume levels 0 to 6 inside the given dialog view. The default label sits
     * just above case 3 with no break, so any value outside 0–6 shows the level-3 icon.
     */
    private void applyVolumeIcon(View volumeView, int volume) {
        ImageView iconView = (ImageView) volumeView.findViewById(R.id.volume_icon);
        switch (volume) {
            case 0: iconView.setBackgroundResource(R.drawable.volset_off); break;
            case 1: iconView.setBackgroundResource(R.drawable.volset_01); break;
            case 2: iconView.setBackgroundResource(R.drawable.volset_02); break;
            case 4: iconView.setBackgroundResource(R.drawable.volset_04); break;
            case 5: iconView.setBackgroundResource(R.drawable.volset_05); break;
            case 6: iconView.setBackgroundResource(R.drawable.volset_06); break;
            default:
            case 3: iconView.setBackgroundResource(R.drawable.volset_03); break;}
        iconView.refreshDrawableState();
    }

    /**
     * Acts only on result 0 while the request code is 718; replies to 717 or 607 with result 0
     * change nothing here. Any non-zero result is logged and an error transition is shown.
     */
    private void parseAlertSettings(int resultCode, JSONObject response) throws JSONException {

        int result = response.getInt("result");
        switch (result) {
            case 0:
                if(apiRequest.getRequestCode() == 718) {
                    JSONObject dataDevice = response.getJSONObject("data");
                    // The device reports the duration in whole seconds, which is split for the two
                    // pickers: AlertDuration 185 gives 3 min and 5 s.
                    alertMinutes = dataDevice.getInt("AlertDuration") / 60;
                    alertSeconds = dataDevice.getInt("AlertDuration") % 60;
                    alertVolume = dataDevice.getInt("AlertVolume");

                    String minSuffix = getString(R.string.setting_min);
                    String secSuffix = getString(R.string.setting_sec);
                    // The button shows two lines, minutes above seconds, each followed by its
                    // localized suffix.
                    timerButton.setText(this.alertMinutes + minSuffix + "\n" + this.alertSeconds + secSuffix);
                }
                break;
            default:
                CameraLogger.logErrorTrace("invalid response received:" + result);
                appController.showTransition(new ViewManager.TransitionRequest(R.string.error, R.string.setting_error_setting_change,
                        new ViewManager.TransitionParams(R.string.ok)));
                break;
        }
    }

    /**
     * Limits are 0 to 29 minutes and 0 to 59 seconds, so the largest value chosen here is 29*60+59
     * = 1799 s. The pickers are kept in fields so applyTransitionParams can read them.
     */
    private void buildTimerDialog(final int kind, AlertDialog.Builder builder) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_number_picker, null);
        this.minutePicker = (NumberPicker) view.findViewById(R.id.number_picker_min);
        this.secondPicker = (NumberPicker) view.findViewById(R.id.number_picker_sec);
        TextView minPickerDefaultLabel = (TextView) view.findViewById(R.id.number_picker_min_text);

        this.minutePicker.setMinValue(0);
        this.minutePicker.setMaxValue(29);
        this.secondPicker.setMinValue(0);
        this.secondPicker.setMaxValue(59);

        // The pickers are preset from the stored values only for the timer kind; for any other
        // kind they stay at their minimum of 0.
        if (kind == R.id.alert_timer) {
            this.minutePicker.setValue(this.alertMinutes);
            this.secondPicker.setValue(this.alertSeconds);
        }
        minPickerDefaultLabel.setText(R.string.setting_min);
        builder.setView(view);
    }

    /**
     * Builds the volume dialog. Plus and minus change only pendingVolume, and each step also sends
     * request 607 right away. The positive button copies pendingVolume into alertVolume and saves
     * with 717.
     */
    private void buildVolumeDialog(final int kind, AlertDialog.Builder builder) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View volumeView = inflater.inflate(R.layout.dialog_alert_volume, null);



        Button positive = (Button) volumeView.findViewById(R.id.positive_button);
        positive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The save with 717 runs only when the volume actually changed. grantPermission is
                // called on every press either way.
                if (kind == R.id.alert_volume) {
                    if (SettingDeviceWaterLeakSensorActivity.this.alertVolume != SettingDeviceWaterLeakSensorActivity.this.pendingVolume) {
                        SettingDeviceWaterLeakSensorActivity.this.alertVolume = SettingDeviceWaterLeakSensorActivity.this.pendingVolume;
                        SettingDeviceWaterLeakSensorActivity.this.saveAlertSettings(kind, 717);
                    }
                }
                SettingDeviceWaterLeakSensorActivity.this.grantPermission();
            }
        });

        ImageButton plus = (ImageButton) volumeView.findViewById(R.id.volume_plus);
        plus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (kind == R.id.alert_volume) {
                    int temporaryVolume = SettingDeviceWaterLeakSensorActivity.this.pendingVolume;
                    // 6 is the upper bound; at 6 a press does nothing and sends nothing.
                    if (temporaryVolume != 6) {
                        // The pre-increment keeps the local copy equal to pendingVolume, so the
                        // icon and the request show the same level, for example 3 becoming 4.
                        SettingDeviceWaterLeakSensorActivity.this.pendingVolume = ++temporaryVolume;
                        // The step is sent as request 607 with kind 1 before anything is
                        // committed; alertVolume is left unchanged until the positive button is
                        // pressed.
                        SettingDeviceWaterLeakSensorActivity.this.sendVolumeChange(SettingDeviceWaterLeakSensorActivity.this.pendingVolume, 1);
                        SettingDeviceWaterLeakSensorActivity.this.applyVolumeIcon(volumeView, temporaryVolume);
                    }

                }
            }
        });

        ImageButton minus = (ImageButton) volumeView.findViewById(R.id.volume_minus);
        minus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (kind == R.id.alert_volume) {
                    int temporaryVolume = SettingDeviceWaterLeakSensorActivity.this.pendingVolume;
                    // 0 is the lower bound, matching the volset_off icon in applyVolumeIcon.
                    if (temporaryVolume != 0) {
                        SettingDeviceWaterLeakSensorActivity.this.pendingVolume = --temporaryVolume;
                        SettingDeviceWaterLeakSensorActivity.this.sendVolumeChange(SettingDeviceWaterLeakSensorActivity.this.pendingVolume, 1);
                        SettingDeviceWaterLeakSensorActivity.this.applyVolumeIcon(volumeView, temporaryVolume);
                    }

                }
            }
        });

        if (kind == R.id.alert_volume) {
            applyVolumeIcon(volumeView, this.alertVolume);
        }
        // Each time the dialog is built, it starts from the committed volume, so a level that was
        // stepped to earlier but not confirmed is dropped.
        this.pendingVolume = this.alertVolume;
        builder.setView(volumeView);
    }

    /**
     * Only step 717 does anything. It sends both settings from the fields, for example 3 min 5 s
     * becomes AlertDuration 185. The request code and JSON are set before setHttpRequestCommand
     * sends them. On a JSONException the trace is printed and nothing is sent.
     */
    private void saveAlertSettings(int kind, int step) {
        switch (step) {
            case 717:
                JSONObject changedSettings = new JSONObject();
                try {
                    changedSettings.put("AlertDuration", this.alertMinutes * 60 + this.alertSeconds);
                    changedSettings.put("AlertVolume", this.alertVolume);
                    apiRequest.setRequestCode(717);
                    apiRequest.setRequestJson(changedSettings);
                    setHttpRequestCommand();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends request 607 with the lowercase keys alertVolume and alertKind; the shown callers
     * always pass 1 as the kind.
     */
    private void sendVolumeChange(int configValue, int calledFrom) {

        try {
            JSONObject changedSettings = new JSONObject();
            changedSettings.put("alertVolume", configValue);
            changedSettings.put("alertKind", calledFrom);
            apiRequest.setRequestJson(changedSettings);
            apiRequest.setRequestCode(607);
            setHttpRequestCommand();
        }   catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleResponse(final int step, final int resultCode, final JSONObject response, UiEvent event) {
        // The base handling runs first on the calling thread; the view updates that follow are
        // posted to uiHandler.
        super.handleResponse(step, resultCode, response, event);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only HTTP 200 with a body is parsed here; any other code is left to the base
                // class, and a JSONException is printed and ignored.
                if (resultCode == 200 && response != null) {
                    try{
                        parseAlertSettings(resultCode, response);
                        return;
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }

            }
        });

    }

    @Override
    public void onPrepareDialog(final int kind, AlertDialog.Builder builder) {
        switch (kind) {
            case R.id.alert_timer:
                buildTimerDialog(kind, builder);
                break;
            case R.id.alert_volume:
                buildVolumeDialog(kind, builder);
                break;
            default:
                CameraLogger.logErrorTrace("invalid dialog kind:" + kind);
        }

    }

    @Override
    public void applyTransitionParams(DialogInterface dialog, int which, int kind, ViewManager.TransitionParams params) {
        // Clearing focus makes a number still being typed into a picker's text field count before
        // getValue reads it.
        if (this.minutePicker != null) {
            this.minutePicker.clearFocus();
        }
        if (this.secondPicker != null) {
            this.secondPicker.clearFocus();
        }
        String minSuffix = getString(R.string.setting_min);
        String secSuffix = getString(R.string.setting_sec);

        switch (kind) {
            case R.id.alert_timer:
                int minutes = this.minutePicker.getValue();
                int seconds = this.secondPicker.getValue();
                // A duration of 0:00 is raised to 0 min 1 s, so the shortest duration ever saved
                // is 1 s.
                if (minutes == 0 && seconds == 0)
                    seconds = 1;
                // The timer button is updated and a save is sent only when the picked time differs
                // from the stored one. The base handling runs in both branches.
                if (this.alertMinutes != minutes || this.alertSeconds != seconds) {
                    this.alertMinutes = minutes;
                    this.alertSeconds = seconds;
                    this.timerButton.setText(this.alertMinutes + minSuffix + "\n" + this.alertSeconds + secSuffix);
                    saveAlertSettings(kind, 717);
                    super.applyTransitionParams(dialog, which, kind, params);
                    return;
                }
                break;
            default:
                CameraLogger.logErrorTrace("invalid dialog kind:" + kind);
        }
        super.applyTransitionParams(dialog, which, kind, params);
    }

    @Override
    public void onClick(View view) {
        ViewManager.TransitionParams params = new ViewManager.TransitionParams(R.string.ok);
        switch (view.getId()) {
            case R.id.ok:
                screenController.postEvent(UiEvent.BACK);
                break;
            case R.id.alert_timer:
                appController.showTransition(new ViewManager.TransitionRequest(R.id.alert_timer, R.string.setting_alert_timer,
                        -1, params));
                break;
            case R.id.alert_volume:
                appController.showTransition(new ViewManager.TransitionRequest(R.id.alert_volume, R.string.setting_alert_volume,
                        -1));
                break;
            default:
                CameraLogger.logErrorTrace("invalid case:" + view.getId());
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarLayout(false, true);
        setActionBarTitle(R.string.setting_device_setting);
        setActionBarSubTitle(R.string.setting_device_kind_water_leak);
        setContentView(R.layout.setting_device_waterleak_activity);
        this.okButton = (Button) findViewById(R.id.ok);
        this.timerButton = (Button) findViewById(R.id.alert_timer);
        this.volumeButton = (ImageButton) findViewById(R.id.alert_volume);
        this.okButton.setOnClickListener(this);
        this.timerButton.setOnClickListener(this);
        this.volumeButton.setOnClickListener(this);
        // Gives minutePicker a value before any timer dialog exists; buildTimerDialog replaces it
        // with the inflated picker.
        this.minutePicker = new NumberPicker(this);
        // The request code is set to 718 before the isFinishing check. The check only skips
        // sending, and 718 is the code that parseAlertSettings accepts.
        apiRequest.setRequestCode(718);
        if (isFinishing()) {
            return;
        }
        setHttpRequestCommand();
    }
}
