/*
 * Lets the user switch sound detection on or off and choose its sensitivity. Each change is sent
 * through HdcamRequestManager, and the screen is redrawn from the stored settings once the reply
 * arrives. A tap on the switch or a radio change sends request 10300 with a Function object and
 * shows the loading dialog. onNetworkResult answers the 10300 reply by sending 10301, and the
 * 10301 reply runs refreshSoundState, which rebuilds the screen from settingsStore.getFunction().
 * The pendingSoundEnable flag carries a switch-on from onClick across that round trip, so
 * refreshSoundState can open dialog 1026 once detection reads as enabled.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager.HdcamRequestException;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundSettingFragment extends BaseHdcamSettingFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private ImageView soundSwitch;
    private TextView soundCheckText;
    private RadioGroup sensitivityGroup;
    private RadioButton highRadio;
    private RadioButton normalRadio;
    private RadioButton lowRadio;
    /**
     * Set when the user turns sound detection on; refreshSoundState uses it to show dialog 1026
     * once and then clears it. onCreateView resets it, so a rebuilt view starts with no dialog
     * pending.
     */
    private boolean pendingSoundEnable;
    /**
     * Dialog created by showSoundDialog; onClick(DialogInterface) reads its id to recognise dialog
     * 1026.
     */
    private HdcamDialogFragment progressDialog;

    public static SoundSettingFragment newInstance() {

        return new SoundSettingFragment();
    }

    /**
     * Creates a new dialog with id 1026 on each call; onClick(DialogInterface) matches on that id.
     */
    private void showSoundDialog() {

        progressDialog = HdcamDialogFragment.newInstance();
        progressDialog.setDialogId(1026);
        progressDialog.show(getFragmentManager(), "");
    }

    @Override
    public void onNetworkResult(HttpRequest data) {

        try {
            // Two-step exchange: the reply to the 10300 write triggers a 10301 request with no
            // body, and only the 10301 reply redraws the screen, so the redraw happens after the
            // write has been answered.
            switch (data.getRequestCode()) {
                case 10300:
                    HdcamRequestManager.getInstance()
                            .sendJsonCommand(10301, null);
                    break;

                case 10301:
                    refreshSoundState();
                    dismissLoadingDialog();
                    break;

                default:
                    break;
            }
        } catch (HdcamRequestException e) {
            e.printStackTrace();
            // The error text carries the request code whose reply led to the failed send.
            messageLogger.notifyError(10032, "HTTP Request error. : ExtDeviceNetworkException. data.getId() = " + data.getRequestCode());
        }
    }

    /**
     * Redraws the switch icon, the colour and enabled state of the label and the three radios, and
     * the checked sensitivity, all from settingsStore.getFunction().
     */
    public void refreshSoundState() {

        dismissLoadingDialog();

        // The listener is detached while the group is changed in code. Otherwise clearCheck and
        // check would fire onCheckedChanged and send a new 10300 write for a value that only came
        // from the stored settings.
        sensitivityGroup.setOnCheckedChangeListener(null);

        try {
            JSONObject settings = settingsStore.getFunction();

            // グレー表示にするために使っている
            if (!settings.getBoolean("isSoundDetEnable")) {
                soundSwitch.setImageResource(R.drawable.hdcam_bt_off);

                soundCheckText.setTextColor(getResources()
                        .getColor(R.color.hmdect_text_disable));
                highRadio.setTextColor(getResources()
                        .getColor(R.color.hmdect_text_disable));
                normalRadio.setTextColor(getResources()
                        .getColor(R.color.hmdect_text_disable));
                lowRadio.setTextColor(getResources()
                        .getColor(R.color.hmdect_text_disable));

                soundCheckText.setEnabled(false);
                highRadio.setEnabled(false);
                normalRadio.setEnabled(false);
                lowRadio.setEnabled(false);

                // With detection off the selection is cleared first. The stored sensitivity is
                // still applied below, so a level from 1 to 3 re-checks a radio even while the
                // radios are disabled.
                sensitivityGroup.clearCheck();
            } else {
                soundSwitch.setImageResource(R.drawable.hdcam_bt_on);

                soundCheckText.setTextColor(getResources()
                        .getColor(R.color.hmdect_text_gray));
                highRadio.setTextColor(getResources()
                        .getColor(R.color.hmdect_text_gray));
                normalRadio.setTextColor(getResources()
                        .getColor(R.color.hmdect_text_gray));
                lowRadio.setTextColor(getResources()
                        .getColor(R.color.hmdect_text_gray));

                soundCheckText.setEnabled(true);
                highRadio.setEnabled(true);
                normalRadio.setEnabled(true);
                lowRadio.setEnabled(true);

                // Reached only on the enabled branch: a switch-on from onClick shows dialog 1026
                // once the refreshed settings report detection enabled. If they still report it
                // off, the flag stays set for a later refresh.
                if (pendingSoundEnable) {
                    showSoundDialog();
                    pendingSoundEnable = false;
                }
            }

            // Stored values map 1 to low, 2 to normal and 3 to high; any other value leaves the
            // current check unchanged, which is no check when detection is off.
            switch (settings.getInt("soundDetSensesitivity")) {

                case 1:
                    sensitivityGroup.check(R.id.hdcam_sound_low_radio);
                    break;
                case 2:
                    sensitivityGroup.check(R.id.hdcam_sound_normal_radio);
                    break;
                case 3:
                    sensitivityGroup.check(R.id.hdcam_sound_high_radio);
                    break;
                default:
                    break;

            }
        } catch (JSONException e) {
            // On a missing or mistyped key the rest of the redraw is skipped, but the listener is
            // still reattached below.
            e.printStackTrace();
        }

        sensitivityGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {

        return HNC800HdcamSettingActivity.SettingPage.SENSOR_SETTING;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.hnc800_hdcam_setting_sound, container, false);

        soundSwitch = (ImageView) root.findViewById(R.id.switch_sound_on);
        soundCheckText = (TextView) root.findViewById(R.id.hdcam_sound_check_sound_text);
        sensitivityGroup = (RadioGroup) root.findViewById(R.id.hdcam_sound_radioGroup);
        highRadio = (RadioButton) root.findViewById(R.id.hdcam_sound_high_radio);
        normalRadio = (RadioButton) root.findViewById(R.id.hdcam_sound_normal_radio);
        lowRadio = (RadioButton) root.findViewById(R.id.hdcam_sound_low_radio);

        // Listeners are attached before refreshSoundState runs; the refresh detaches the radio
        // listener while it sets the initial check, so building the view sends no request.
        soundSwitch.setOnClickListener(this);
        sensitivityGroup.setOnCheckedChangeListener(this);

        pendingSoundEnable = false;

        refreshSoundState();

        activity.showSensorSettingsC();

        return root;
    }

    /**
     * Turns the selected radio id into the sensitivity value 3, 2 or 1 and writes it as
     * Function.soundDetSensesitivity with request 10300.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Any id that matches no radio, such as -1 for an empty selection, falls back to 2.
        int radioValue = 2;

        switch (checkedId) {

            case R.id.hdcam_sound_high_radio:
                radioValue = 3;
                break;
            case R.id.hdcam_sound_normal_radio:
                radioValue = 2;
                break;
            case R.id.hdcam_sound_low_radio:
                radioValue = 1;
                break;
            default:
                break;

        }

        try {
            CameraLogger.logTrace("Set SoundDetSensitivity = " + radioValue);

            JSONObject childJson = new JSONObject();
            JSONObject json = new JSONObject();

            childJson.put("soundDetSensesitivity", radioValue);
            json.put("Function", childJson);

            HdcamRequestManager.getInstance().sendJsonCommand(10300, json);

            // Shown only after the send call returns; a thrown exception skips it.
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
    public void onClick(DialogInterface dialog, int which) {
        // Only a button on dialog 1026 triggers dismissLoadingDialog; every click is still passed
        // to the base class.
        if (progressDialog.getDialogId() == 1026) {
            dismissLoadingDialog();
        }
        super.onClick(dialog, which);
    }

    @Override
    public void onClick(View v) {

        if (!isClickAllowed()) {
            return;
        }
        switch (v.getId()) {
            case R.id.switch_sound_on:
                JSONObject settings = settingsStore.getFunction();
                boolean newSoundEnable;
                try {
                    newSoundEnable = !settings.getBoolean("isSoundDetEnable");
                    // Only a switch-on sets pendingSoundEnable; switching off leaves any earlier
                    // flag as it is.
                    if (newSoundEnable) {
                        pendingSoundEnable = true;
                    }
                    JSONObject child = new JSONObject();
                    child.put("isSoundDetEnable", newSoundEnable);
                    CameraLogger.logTrace("Set isSoundDetEnable = " + newSoundEnable);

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

            default:
                break;
        }
    }
}
