/*
 * Edits a port-forwarding switch and three user ports, kept in the shared settings under
 * "portforwarding" and "userPortA" to "userPortC" and exchanged with the device over HTTP.
 * Creation first resets those keys to off and zero, then sends a request. When the state is
 * SETTING_PORT_FORWARDING, its reply fills the fields and copies them back into settings. Tapping
 * a port field opens that port's own screen, and on return onResume rebuilds the fields from
 * settings. OK either sends the switch off with the last fetched ports, or validates, saves and
 * sends the entered ports, and the reply in the REFLESH state reports the result.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//------------------------------------------------------------------------------
/**  ポートフォワーディング  <br>
 ********************************************************************************
 ********************************************************************************
 */
public class SettingPortForwardingActivity extends SettingActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Port fields; tapping one navigates to that port's edit screen instead of editing in place.
     */
    private TextView editA = null;
    private TextView editB = null;
    private TextView editC = null;

    /**
     * Labels for the three ports, greyed and disabled together with the fields.
     */
    private TextView textA = null;
    private TextView textB = null;
    private TextView textC = null;

    private RadioGroup radioGroup = null;
    private RadioButton disableButton = null;
    private RadioButton enableButton = null;
    private Button okButton = null;

    /**
     * Set by onPause, so onResume reloads from settings only after the screen has been left, not
     * on its first resume.
     */
    private boolean paused3;

    /**
     * Ports from the last successful fetch, sent unchanged when OK is pressed with forwarding off.
     * A value of 0 is shown as an empty field.
     */
    private int portA = 0;
    private int portB = 0;
    private int portC = 0;

    /**
     * Result codes returned by validatePorts and switched on in onClick.
     */
    private final int statusOk = 0;
    private final int statusWrong = 1;
    private final int statusBlank = 2;
    private final int statusSame = 3;

    /**
     * Inclusive bounds: 62000 and 63000 pass, while 61999 and 63001 give statusWrong.
     */
    private final int portMin = 62000;
    private final int portMax = 63000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.setting_port_forwarding);
        setContentView(R.layout.setting_port_forwarding_activity);

        editA = (TextView) findViewById(R.id.edit_a);
        editB = (TextView) findViewById(R.id.edit_b);
        editC = (TextView) findViewById(R.id.edit_c);

        textA = (TextView) findViewById(R.id.text_a);
        textB = (TextView) findViewById(R.id.text_b);
        textC = (TextView) findViewById(R.id.text_c);


        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        disableButton = (RadioButton) findViewById(R.id.disable);
        enableButton = (RadioButton) findViewById(R.id.enable);

        okButton = (Button) findViewById(R.id.ok);

        radioGroup.setOnCheckedChangeListener(this);
        editA.setOnClickListener(this);
        editB.setOnClickListener(this);
        editC.setOnClickListener(this);
        okButton.setOnClickListener(this);

        paused3 = false;
        // Settings are reset to off with all ports 0 before the fetch, so a reload before any
        // reply shows the switch off and empty fields.
        JSONObject settingsJson = new JSONObject();
        try {
            settingsJson.put("portforwarding", false);
            settingsJson.put("userPortA", 0);
            settingsJson.put("userPortB", 0);
            settingsJson.put("userPortC", 0);
            appState.saveSettings(settingsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isFinishing()) {
            return;
        }
        // Fetch request; when the state is SETTING_PORT_FORWARDING, its reply fills the form.
        setHttpRequestCommand();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused3 = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused3) {
            loadSettings();
            paused3 = false;
        }
    }

    private int validatePorts() {
        String stringPortA = editA.getText().toString();
        String stringPortB = editB.getText().toString();
        String stringPortC = editC.getText().toString();
        // A blank field is reported before the other checks, so a blank plus an out-of-range port
        // gives statusBlank.
        if (stringPortA.isEmpty() || stringPortB.isEmpty() || stringPortC.isEmpty()) {
            return statusBlank;
        }

        // These locals shadow the fields, so validation leaves the fetched ports untouched.
        int portA = Integer.parseInt(stringPortA);
        int portB = Integer.parseInt(stringPortB);
        int portC = Integer.parseInt(stringPortC);

        // PortNo out of limit validation
        if (portA < portMin || portMax < portA
                || portB < portMin || portMax < portB
                || portC < portMin || portMax < portC) {
            return statusWrong;
        }

        // If port is duplicated
        if (portA == portB || portA == portC
                || portB == portC) {
            return statusSame;
        }

        // Settings are written only when every check passes, so a rejected entry leaves the stored
        // ports as they were.
        saveSettings();
        return statusOk;
    }

    private void saveSettings() {
        try {
            String stringPortA = editA.getText().toString();
            String stringPortB = editB.getText().toString();
            String stringPortC = editC.getText().toString();
            // An empty field is stored as 0, the same value the display turns back into an empty
            // field.
            int userPortA = stringPortA.equals("") ? 0 : Integer.parseInt(stringPortA);
            int userPortB = stringPortB.equals("") ? 0 : Integer.parseInt(stringPortB);
            int userPortC = stringPortC.equals("") ? 0 : Integer.parseInt(stringPortC);

            JSONObject settingsJson = new JSONObject();
            // The switch comes from the enable button, so the saved flag follows the radio group.
            settingsJson.put("portforwarding", enableButton.isChecked());
            settingsJson.put("userPortA", userPortA);
            settingsJson.put("userPortB", userPortB);
            settingsJson.put("userPortC", userPortC);
            appState.saveSettings(settingsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posted through handler by the public overload; a non-200 status or null body shows a common
     * error and reads no JSON.
     */
    private void handleResponse(final int HttpStatus, final JSONObject json) {
        if (HttpStatus != 200 || json == null) {
            screenController.showCommonErrorDialog(1, "HTTP Status Error:" + HttpStatus);
            return;
        }
        try {
            // optInt returns 0 for a missing "result", which leads into the case-0 branches.
            int resResult = json.optInt("result");
            ScreenId getView = screenController.getScreenState();
            CameraLogger.logTrace("httpStatus:" + HttpStatus + "/resResult:" + resResult + "/getView:" + getView);
            switch (getView) {
                case SETTING_PORT_FORWARDING:
                    switch (resResult) {
                        case 0:
                            JSONObject data = json.getJSONObject("data");
                            // getInt throws if a port key is missing; the catch logs it, and the
                            // fields are not updated.
                            portA = data.getInt("userPortA");
                            portB = data.getInt("userPortB");
                            portC = data.getInt("userPortC");

                            editA.setText(String.valueOf(portA == 0 ? "" : portA));
                            editB.setText(String.valueOf(portB == 0 ? "" : portB));
                            editC.setText(String.valueOf(portC == 0 ? "" : portC));

                            // A missing flag reads as false, leaving forwarding off with the
                            // fields disabled.
                            if (data.optBoolean("portforwarding")) {
                                enableButton.setChecked(true);
                                setPortFieldsDisabled(false);
                            } else {
                                disableButton.setChecked(true);
                                setPortFieldsDisabled(true);;
                            }
                            // Copies the displayed values into settings, so a later loadSettings
                            // starts from the fetched state.
                            saveSettings();
                            return;
                        case 100:
                            screenController.showOtherUserAccessing();
                            // Another user holds the device, so the screen shows that and runs
                            // backRunnable 2000 ms later.
                            handler.postDelayed(backRunnable, 2000);
                            return;
                        default:
                            return;
                    }

                case SETTING_PORT_FORWARDING_REFLESH:
                    switch (resResult) {
                        case 0:
                            // Success uses the error display to show the completion message, then
                            // runs backRunnable after 2000 ms.
                            screenController.showErrorResId(R.string.setting_completed);
                            handler.postDelayed(backRunnable, 2000);
                            return;
                        case 100:
                            screenController.showOtherUserAccessing();
                            return;
                        // 602 shows the setting_static_error message and leaves the screen open.
                        case 602:
                            screenController.showErrorResId(R.string.setting_static_error);
                            return;
                        default:
                            return;
                    }

                default:
                    return;
            }
        } catch (JSONException e) {
            CameraLogger.logErrorTrace("error");
        }
    }

    @Override
    public void handleResponse(final int requestCode, final int httpStatus, final JSONObject json, final UiEvent event) {
        super.handleResponse(requestCode, httpStatus, json, event);
        // super runs on the calling thread first; the screen-specific handling is posted to
        // handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleResponse(httpStatus, json);
            }
        });
    }

    /**
     * Applies to the three fields and their labels alike, switching both text color and enabled
     * state.
     */
    private void setPortFieldsDisabled(boolean disabled) {
        List<TextView> ports = new ArrayList<TextView>();
        ports.add(editA);
        ports.add(editB);
        ports.add(editC);

        ports.add(textA);
        ports.add(textB);
        ports.add(textC);

        if (disabled) {
            for (TextView text : ports) {
                text.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
                text.setEnabled(false);
            }
        } else {
            for (TextView text : ports) {
                text.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
                text.setEnabled(true);
            }
        }
    }

    /**
     * Rebuilds the form from settings, which creation, saveSettings and the radio listener write;
     * onResume calls it after the screen has been paused.
     */
    public void loadSettings() {
        JSONObject settingsJson = appState.getSettings();
        int getPortA = settingsJson.optInt("userPortA");
        int getPortB = settingsJson.optInt("userPortB");
        int getPortC = settingsJson.optInt("userPortC");
        editA.setText(String.valueOf(getPortA == 0 ? "" : getPortA));
        editB.setText(String.valueOf(getPortB == 0 ? "" : getPortB));
        editC.setText(String.valueOf(getPortC == 0 ? "" : getPortC));
        if (settingsJson.optBoolean("portforwarding")) {
            enableButton.setChecked(true);
            setPortFieldsDisabled(false);
        } else {
            disableButton.setChecked(true);
            setPortFieldsDisabled(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.disable:
                try {
                    setPortFieldsDisabled(true);
                    appState.getSettings().put("portforwarding", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.enable:
                try {
                    setPortFieldsDisabled(false);
                    appState.getSettings().put("portforwarding", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                //Do nothing
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ok:
                // With forwarding off, no validation runs: the ports from the last fetch, not the
                // field text, are saved and sent.
                if (disableButton.isChecked()) {
                    try {
                        JSONObject settingsJson = new JSONObject();
                        settingsJson.put("portforwarding", false);
                        settingsJson.put("userPortA", portA);
                        settingsJson.put("userPortB", portB);
                        settingsJson.put("userPortC", portC);
                        appState.saveSettings(settingsJson);
                        // The view key moves to REFLESH before the request, so the reply goes to
                        // the save branch.
                        screenController.setViewKey(ScreenId.SETTING_PORT_FORWARDING_REFLESH);
                        setHttpRequestCommand();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // With forwarding on, only statusOk sends a request, and by then validatePorts has
                // saved the ports. The other codes show a message and keep the screen open.
                switch (validatePorts()) {
                    case statusOk:
                        screenController.setViewKey(ScreenId.SETTING_PORT_FORWARDING_REFLESH);
                        setHttpRequestCommand();
                        break;
                    case statusWrong:
                        screenController.showErrorResId(R.string.setting_port_forwarding_port_erorr_wrong);
                        break;
                    case statusBlank:
                        screenController.showErrorResId(R.string.setting_port_forwarding_port_erorr_blank);
                        break;
                    case statusSame:
                        screenController.showErrorResId(R.string.setting_port_forwarding_port_erorr_same);
                        break;
                    default:
                        break;
                }
                break;
            // Each port field opens its own edit screen, and paused3 makes onResume reload the
            // form on return.
            case R.id.edit_a:
                screenController.setView(ScreenId.SETTING_PORT_FORWARDING_A);
                break;
            case R.id.edit_b:
                screenController.setView(ScreenId.SETTING_PORT_FORWARDING_B);
                break;
            case R.id.edit_c:
                screenController.setView(ScreenId.SETTING_PORT_FORWARDING_C);
                break;
            default:
                //Do nothing
        }
    }
}
