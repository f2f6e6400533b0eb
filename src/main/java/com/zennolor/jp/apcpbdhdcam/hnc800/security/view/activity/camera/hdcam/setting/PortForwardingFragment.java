/*
 * Edits six camera port-forwarding ports and an on/off switch, then pushes them to the camera in
 * two requests. On each resume, loadSettings fills the six fields from pending appSettings extras
 * (keys userPortAEdit to userPortFEdit) and falls back to the stored function JSON. The radio
 * group toggles the fields through setEditorsEnabled and records the choice in the
 * isEnPortforwarding extra. Pressing OK validates the ports unless forwarding is disabled, then
 * sends request 10300 with a Network object. When onNetworkResult sees result 0 for it, it calls
 * sendPortForwardSettings again to send 10301, and a successful 10301 after OK shows a completion
 * message and returns to WIFI_SETTING two seconds later.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppPreferences;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PortForwardingFragment extends BaseHdcamSettingFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Extra keys for pending per-port text, with index 0 for port A through index 5 for port F.
     * fillSequentialPorts writes indexes 1 to 5 by position.
     */
    private static final String[] PORT_EDIT_KEYS = {"userPortAEdit", "userPortBEdit", "userPortCEdit", "userPortDEdit", "userPortEEdit", "userPortFEdit"};

    private TextView portAEditText = null;
    private TextView portBEditText = null;
    private TextView portCEditText = null;
    private TextView portALabel = null;
    private TextView portBLabel = null;
    private TextView portCLabel = null;
    private TextView portDEditText = null;
    private TextView portEEditText = null;
    private TextView portFEditText = null;
    private TextView portDLabel = null;
    private TextView portELabel = null;
    private TextView portFLabel = null;
    private RadioGroup portRadioGroup = null;
    private RadioButton disableRadio = null;
    private RadioButton enableRadio = null;
    private Button okButton = null;

    /**
     * Codes returned by validatePorts and matched in onClick to pick the error message.
     * RESULT_ALL_FILLED_CODE is returned when no field is blank but some value lies outside
     * MIN_PORT..MAX_PORT.
     */
    private final int RESULT_OK_CODE = 0;
    private final int RESULT_ALL_FILLED_CODE = 1;
    private final int RESULT_BLANK_CODE = 2;
    private final int RESULT_SAME_CODE = 3;
    /**
     * Inclusive bounds checked by validatePorts. fillSequentialPorts wraps a value past MAX_PORT
     * back to MIN_PORT.
     */
    private final int MIN_PORT = 62000;
    private final int MAX_PORT = 63000;

    /**
     * Selects which of the two requests sendPortForwardSettings sends. Only onNetworkResult sets
     * it, after request 10300 returns result 0.
     */
    private boolean applyRequested = false;
    /**
     * Set when OK is pressed. A successful 10301 reply shows the completion message and switches
     * pages only when this is true.
     */
    private boolean okPressed = false;

    public PortForwardingFragment() {
    }

    public static PortForwardingFragment newInstance() {
        PortForwardingFragment fragment = new PortForwardingFragment();
        return fragment;
    }

    /**
     * With enabled true and no text in any of the six fields, everything is disabled except field
     * A and its label, so entry starts with port A. With text in any field, all twelve views are
     * enabled. With enabled false, all twelve are disabled and the field text turns white. The
     * hasAnyPortInput call also updates the shared port-input flag in appSettings.
     */
    private void setEditorsEnabled(boolean enabled) {
        List<TextView> editText = new ArrayList<TextView>();
        editText.add(portAEditText);
        editText.add(portBEditText);
        editText.add(portCEditText);
        editText.add(portDEditText);
        editText.add(portEEditText);
        editText.add(portFEditText);
        List<TextView> labelText = new ArrayList<TextView>();
        labelText.add(portALabel);
        labelText.add(portBLabel);
        labelText.add(portCLabel);
        labelText.add(portDLabel);
        labelText.add(portELabel);
        labelText.add(portFLabel);
        if (enabled) {
            if (!hasAnyPortInput()) {
                for (TextView text : editText) {
                    text.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
                    text.setEnabled(false);
                }
                for (TextView label : labelText) {
                    label.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
                    label.setEnabled(false);
                }
                // The loops above disabled every view, so field A and its label are re-enabled
                // here on their own; their text color stays gray.
                portAEditText.setEnabled(true);
                portALabel.setEnabled(true);
            } else {
                for (TextView text : editText) {
                    text.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
                    text.setEnabled(true);
                }
                for (TextView label : labelText) {
                    label.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
                    label.setEnabled(true);
                }
            }
        } else {
            for (TextView text : editText) {
                text.setTextColor(getResources().getColor(R.color.white));
                text.setEnabled(false);
            }
            for (TextView label : labelText) {
                label.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
                label.setEnabled(false);
            }
        }
    }

    /**
     * Checks run in a fixed order: blank fields, then the inclusive range, then duplicates.
     * Example: 62000 to 62005 gives RESULT_OK_CODE, any field at 63001 gives
     * RESULT_ALL_FILLED_CODE, and A and B both at 62000 gives RESULT_SAME_CODE. A single empty
     * field gives RESULT_BLANK_CODE before any parsing.
     */
    private int validatePorts() {
        String portA = portAEditText.getText().toString();
        String portB = portBEditText.getText().toString();
        String portC = portCEditText.getText().toString();
        String portD = portDEditText.getText().toString();
        String portE = portEEditText.getText().toString();
        String portF = portFEditText.getText().toString();
        if (portA.isEmpty() || portB.isEmpty() || portC.isEmpty() || portD.isEmpty() || portE.isEmpty() || portF.isEmpty()) {
            return RESULT_BLANK_CODE;
        }
        int a = Integer.parseInt(portA);
        int b = Integer.parseInt(portB);
        int c = Integer.parseInt(portC);
        int d = Integer.parseInt(portD);
        int e = Integer.parseInt(portE);
        int f = Integer.parseInt(portF);
        if (a >= MIN_PORT && MAX_PORT >= a && b >= MIN_PORT && MAX_PORT >= b && c >= MIN_PORT && MAX_PORT >= c && d >= MIN_PORT && MAX_PORT >= d && e >= MIN_PORT && MAX_PORT >= e && f >= MIN_PORT && MAX_PORT >= f) {
            // Duplicates are looked for only after every value is known to be in range, so an
            // out-of-range entry reports the range error even if it also repeats.
            if (hasDuplicatePorts()) {
                return RESULT_SAME_CODE;
            }
            // The pending JSON is stored only on success, just before onClick goes on to
            // sendPortForwardSettings.
            saveLocalPortSettings();
            return RESULT_OK_CODE;
        }
        return RESULT_ALL_FILLED_CODE;
    }

    /**
     * Runs in two phases chosen by applyRequested. In the first, request 10300 carries the
     * settings. In the second, triggered from onNetworkResult after 10300 succeeds, request 10301
     * is sent with no body. Both phases show the loading dialog, which onNetworkResult dismisses.
     */
    private void sendPortForwardSettings() {
        try {
            if (applyRequested) {
                // The settings were accepted; send the follow-up request
                HdcamRequestManager.getInstance().sendJsonCommand(10301, null);
                showLoadingDialog();
            } else {
                JSONObject object = new JSONObject();
                JSONObject networkObject = new JSONObject();
                boolean isEnablePortForwarding = enableRadio.isChecked();
                // getBoolean throws JSONException when isBaseUnitDhcp is absent. That exception is
                // caught below and shown as error dialog 10001.
                boolean isDhcp = AppPreferences.getInstance().getFunction().getBoolean("isBaseUnitDhcp");
                // The Network object is sent when forwarding is enabled or the base unit is not on
                // DHCP. Each parse below also requires isEnablePortForwarding, so with forwarding
                // disabled on a static base unit all six ports go out as 0 with isEnPortforwarding
                // false.
                if (isEnablePortForwarding || !isDhcp) {
                    String a = portAEditText.getText().toString();
                    String b = portBEditText.getText().toString();
                    String c = portCEditText.getText().toString();
                    String d = portDEditText.getText().toString();
                    String e = portEEditText.getText().toString();
                    String f = portFEditText.getText().toString();
                    int portA = 0;
                    int portB = 0;
                    int portC = 0;
                    int portD = 0;
                    int portE = 0;
                    int portF = 0;
                    if (!a.isEmpty() && isEnablePortForwarding) {
                        portA = Integer.parseInt(a);
                    }
                    if (!b.isEmpty() && isEnablePortForwarding) {
                        portB = Integer.parseInt(b);
                    }
                    if (!c.isEmpty() && isEnablePortForwarding) {
                        portC = Integer.parseInt(c);
                    }
                    if (!d.isEmpty() && isEnablePortForwarding) {
                        portD = Integer.parseInt(d);
                    }
                    if (!e.isEmpty() && isEnablePortForwarding) {
                        portE = Integer.parseInt(e);
                    }
                    if (!f.isEmpty() && isEnablePortForwarding) {
                        portF = Integer.parseInt(f);
                    }
                    networkObject.put("userPortA", portA);
                    networkObject.put("userPortB", portB);
                    networkObject.put("userPortC", portC);
                    networkObject.put("userPortD", portD);
                    networkObject.put("userPortE", portE);
                    networkObject.put("userPortF", portF);
                    networkObject.put("isEnPortforwarding", isEnablePortForwarding);
                    object.put("Network", networkObject);
                } else {
                    // Forwarding disabled on a DHCP base unit takes this branch. org.json's put
                    // with a null value removes the key, so request 10300 carries an empty object.
                    object.put("data", null);
                }
                // The reply is handled in onNetworkResult under request code 10300.
                HdcamRequestManager.getInstance().sendJsonCommand(10300, object);
                showLoadingDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON failures are reported with code 10001 and request failures with code 10032.
            messageLogger.showCommonErrorDialog(10001,
                    "HTTP status error. JSONException = " + e);
        } catch (HdcamRequestManager.HdcamRequestException e) {
            e.printStackTrace();
            messageLogger.showCommonErrorDialog(10032,
                    "HTTP status error. ExtDeviceNetworkException = " + e);
        }
    }

    /**
     * Builds the same Network shape as the first-phase request and passes it to
     * appSettings.setPendingJson. A field that is blank, or any field while forwarding is
     * disabled, becomes 0. A JSONException is only printed, and nothing is stored.
     */
    private void saveLocalPortSettings() {
        try {
            boolean isEnablePortForwarding = enableRadio.isChecked();
            String a = portAEditText.getText().toString();
            String b = portBEditText.getText().toString();
            String c = portCEditText.getText().toString();
            String d = portDEditText.getText().toString();
            String e = portEEditText.getText().toString();
            String f = portFEditText.getText().toString();
            int portA = (a.isEmpty() || !isEnablePortForwarding) ? 0 : Integer.parseInt(a);
            int portB = (b.isEmpty() || !isEnablePortForwarding) ? 0 : Integer.parseInt(b);
            int portC = (c.isEmpty() || !isEnablePortForwarding) ? 0 : Integer.parseInt(c);
            int portD = (d.isEmpty() || !isEnablePortForwarding) ? 0 : Integer.parseInt(d);
            int portE = (e.isEmpty() || !isEnablePortForwarding) ? 0 : Integer.parseInt(e);
            int portF = (f.isEmpty() || !isEnablePortForwarding) ? 0 : Integer.parseInt(f);
            JSONObject object = new JSONObject();
            JSONObject networkObject = new JSONObject();
            networkObject.put("userPortA", portA);
            networkObject.put("userPortB", portB);
            networkObject.put("userPortC", portC);
            networkObject.put("userPortD", portD);
            networkObject.put("userPortE", portE);
            networkObject.put("userPortF", portF);
            networkObject.put("isEnPortforwarding", isEnablePortForwarding);
            object.put("Network", networkObject);
            appSettings.setPendingJson(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if any of the six fields has text. It also records that result in appSettings
     * through markPortInput or clearPortInput, and hasOnlyPortA later reads that flag through
     * isPortInputSet.
     */
    private boolean hasAnyPortInput() {
        boolean result = false;
        String[] ports = {(String) portAEditText.getText(), (String) portBEditText.getText(),
                (String) portCEditText.getText(), (String) portDEditText.getText(),
                (String) portEEditText.getText(), (String) portFEditText.getText()};
        for (String port : ports) {
            if (port != null && !port.isEmpty()) {
                result = true;
            }
        }
        if (result) {
            appSettings.markPortInput();
        } else {
            appSettings.clearPortInput();
        }
        return result;
    }

    /**
     * Reads the pending extras, not the fields. It returns true only when the port-input flag is
     * set, userPortAEdit is non-empty and userPortBEdit to userPortFEdit are all null or empty.
     * Example: A is "62100" and the rest are null, which gives true; if B is also "62101", it
     * gives false.
     */
    private boolean hasOnlyPortA() {
        if (!appSettings.isPortInputSet()) {
            return false;
        }
        String[] ports = {(String) appSettings.getExtra("userPortAEdit"),
                (String) appSettings.getExtra("userPortBEdit"),
                (String) appSettings.getExtra("userPortCEdit"),
                (String) appSettings.getExtra("userPortDEdit"),
                (String) appSettings.getExtra("userPortEEdit"),
                (String) appSettings.getExtra("userPortFEdit")};
        if (ports[0] == null || ports[0].isEmpty()) {
            return false;
        }
        for (int i = 1; i < ports.length; i++) {
            if (ports[i] != null && !ports[i].isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * loadSettings calls this only after hasOnlyPortA has confirmed the A extra is non-empty.
     * Ports B to F each become one more than the previous port, wrapping past MAX_PORT. Example: A
     * 62998 gives B 62999, C 63000, D 62000, E 62001 and F 62002. Port A's own extra is left
     * unchanged.
     */
    private void fillSequentialPorts() {
        int[] ports = new int[6];
        ports[0] = Integer.parseInt((String) appSettings.getExtra("userPortAEdit"));
        for (int i = 1; i < 6; i++) {
            ports[i] = ports[i - 1] + 1;
            if (ports[i] > MAX_PORT) {
                ports[i] = MIN_PORT;
            }
            appSettings.putExtra(PORT_EDIT_KEYS[i], String.valueOf(ports[i]));
        }
    }

    /**
     * Compares the six field texts as strings and reports true if any value repeats an earlier
     * one. Example: 62000, 62001, 62000, … gives true once index 2 is checked.
     */
    private boolean hasDuplicatePorts() {
        String[] ports = {portAEditText.getText().toString(),
                portBEditText.getText().toString(),
                portCEditText.getText().toString(),
                portDEditText.getText().toString(),
                portEEditText.getText().toString(),
                portFEditText.getText().toString()};
        List<String> seen = new ArrayList<String>();
        seen.add(ports[0]);
        boolean hasDuplicate = false;
        for (int i = 1; i < 6; i++) {
            if (seen.contains(ports[i])) {
                hasDuplicate = true;
            }
            seen.add(ports[i]);
        }
        return hasDuplicate;
    }

    /**
     * The superclass handler runs first. Replies are ignored when getHdcamNumber returns -1.
     */
    @Override
    public void onNetworkResult(HttpRequest httpRequest) {
        super.onNetworkResult(httpRequest);
        if (appSettings.getHdcamNumber() == -1) {
            return;
        }
        try {
            JSONObject jsonObject = null;
            switch (httpRequest.getRequestCode()) {
                case 10300:
                    jsonObject = httpRequest.parseResponseJson();
                    if (jsonObject != null) {
                        if (jsonObject.getInt("result") == 0) {
                            // The flag is set before the call, so this second call to
                            // sendPortForwardSettings takes the 10301 branch.
                            applyRequested = true;
                            sendPortForwardSettings();
                        } else if (jsonObject.getInt("result") == 602) {
                            dismissLoadingDialog();
                            messageLogger.showErrorResId(R.string.setting_static_error);
                        } else {
                            messageLogger.showCommonErrorDialog(10032,
                                    "HTTP status error.");
                        }
                    }
                    break;
                case 10301:
                    jsonObject = httpRequest.parseResponseJson();
                    if (jsonObject != null) {
                        if (jsonObject.getInt("result") == 0) {
                            // Without an OK press in this fragment, a successful 10301 reply
                            // changes nothing on screen.
                            if (okPressed) {
                                dismissLoadingDialog();
                                messageLogger.showErrorResId(R.string.setting_completed);
                                // postDelayed waits 2000 ms, so the completion message stays
                                // visible for two seconds before the WIFI_SETTING page opens.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        switchScreen(HNC800HdcamSettingActivity.SettingPage.WIFI_SETTING);
                                    }
                                }, 2000);
                            }
                        } else {
                            messageLogger.showCommonErrorDialog(10032,
                                    "HTTP status error");
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            messageLogger.showCommonErrorDialog(10001,
                    "HTTP status error. JSONException = " + e);
        }
    }

    /**
     * Each port field shows its pending extra when that extra is non-empty, and otherwise the
     * stored function value. The switch state comes from the isEnPortforwarding extra when it is
     * set, and otherwise from the stored JSON. Nothing happens if settingsStore has no function
     * JSON.
     */
    public void loadSettings() {
        JSONObject jsonObject = settingsStore.getFunction();
        if (jsonObject == null) {
            return;
        }
        // optInt returns 0 for a missing key, and loadSettings below shows a 0 as an empty field.
        int usrPortA = jsonObject.optInt("userPortA");
        int usrPortB = jsonObject.optInt("userPortB");
        int usrPortC = jsonObject.optInt("userPortC");
        int usrPortD = jsonObject.optInt("userPortD");
        int usrPortE = jsonObject.optInt("userPortE");
        int usrPortF = jsonObject.optInt("userPortF");
        // Auto-filling runs before the extras are read, so ports B to F derived from a lone port A
        // appear in the fields on this same load.
        if (hasOnlyPortA()) {
            fillSequentialPorts();
        }
        String valuePortA = (String) appSettings.getExtra("userPortAEdit");
        String valuePortB = (String) appSettings.getExtra("userPortBEdit");
        String valuePortC = (String) appSettings.getExtra("userPortCEdit");
        String valuePortD = (String) appSettings.getExtra("userPortDEdit");
        String valuePortE = (String) appSettings.getExtra("userPortEEdit");
        String valuePortF = (String) appSettings.getExtra("userPortFEdit");
        if (valuePortA == null || valuePortA.isEmpty()) {
            // A stored 0 shows as blank. Otherwise the conditional yields a boxed Integer, so
            // 62010 is shown as "62010".
            portAEditText.setText(String.valueOf(usrPortA == 0 ? "" : usrPortA));
        } else {
            portAEditText.setText(valuePortA);
        }
        if (valuePortB == null || valuePortB.isEmpty()) {
            portBEditText.setText(String.valueOf(usrPortB == 0 ? "" : usrPortB));
        } else {
            portBEditText.setText(valuePortB);
        }
        if (valuePortC == null || valuePortC.isEmpty()) {
            portCEditText.setText(String.valueOf(usrPortC == 0 ? "" : usrPortC));
        } else {
            portCEditText.setText(valuePortC);
        }
        if (valuePortD == null || valuePortD.isEmpty()) {
            portDEditText.setText(String.valueOf(usrPortD == 0 ? "" : usrPortD));
        } else {
            portDEditText.setText(valuePortD);
        }
        if (valuePortE == null || valuePortE.isEmpty()) {
            portEEditText.setText(String.valueOf(usrPortE == 0 ? "" : usrPortE));
        } else {
            portEEditText.setText(valuePortE);
        }
        if (valuePortF == null || valuePortF.isEmpty()) {
            portFEditText.setText(String.valueOf(usrPortF == 0 ? "" : usrPortF));
        } else {
            portFEditText.setText(valuePortF);
        }
        // The extra, written by onCheckedChanged and cleared by the menu fragment, takes priority
        // over the stored flag. optBoolean returns false when the key is absent.
        boolean isEnable = appSettings.getExtra("isEnPortforwarding") == null ?
                jsonObject.optBoolean("isEnPortforwarding") :
                (Boolean) appSettings.getExtra("isEnPortforwarding");
        // Checking a radio button in the group fires onCheckedChanged when its state changes,
        // which repeats setEditorsEnabled and writes the extra again.
        setEditorsEnabled(isEnable);
        disableRadio.setChecked(!isEnable);
        enableRadio.setChecked(isEnable);
    }

    /**
     * Clears every appSettings extra before returning the page, so any pending port text and
     * switch choice are dropped whenever this is called.
     */
    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {
        appSettings.clearExtras();
        return HNC800HdcamSettingActivity.SettingPage.WIFI_SETTING;
    }

    /**
     * The choice is stored as an extra so the next loadSettings keeps it over the stored value.
     * Ids outside the two buttons return without changing anything.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        boolean enable = false;
        switch (checkedId) {
            case R.id.disable_port_forward_fragment:
                enable = false;
                break;
            case R.id.enable_port_forward_fragment:
                enable = true;
                break;
            default:
                return;
        }
        setEditorsEnabled(enable);
        appSettings.putExtra("isEnPortforwarding", enable);
    }

    /**
     * A tap on a port field opens that port's edit page and stores the field's current text under
     * userPortA to userPortF, keys without the Edit suffix. The OK button is handled separately.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_a_port_forward_fragment:
                switchScreen(HNC800HdcamSettingActivity.SettingPage.EDIT_PORT_FORWARD_A);
                appSettings.putExtra("userPortA", portAEditText.getText().toString());
                break;
            case R.id.edit_b_port_forward_fragment:
                switchScreen(HNC800HdcamSettingActivity.SettingPage.EDIT_PORT_FORWARD_B);
                appSettings.putExtra("userPortB", portBEditText.getText().toString());
                break;
            case R.id.edit_c_port_forward_fragment:
                switchScreen(HNC800HdcamSettingActivity.SettingPage.EDIT_PORT_FORWARD_C);
                appSettings.putExtra("userPortC", portCEditText.getText().toString());
                break;
            case R.id.edit_d_port_forward_fragment:
                switchScreen(HNC800HdcamSettingActivity.SettingPage.EDIT_PORT_FORWARD_D);
                appSettings.putExtra("userPortD", portDEditText.getText().toString());
                break;
            case R.id.edit_e_port_forward_fragment:
                switchScreen(HNC800HdcamSettingActivity.SettingPage.EDIT_PORT_FORWARD_E);
                appSettings.putExtra("userPortE", portEEditText.getText().toString());
                break;
            case R.id.edit_f_port_forward_fragment:
                switchScreen(HNC800HdcamSettingActivity.SettingPage.EDIT_PORT_FORWARD_F);
                appSettings.putExtra("userPortF", portFEditText.getText().toString());
                break;
            // okPressed is set before any check, so it stays true even when validation fails.
            case R.id.ok_port_forward_fragment:
                okPressed = true;
                // Validation runs only while forwarding is not disabled; with forwarding disabled,
                // the ports are not checked and go straight to sendPortForwardSettings. When
                // validation passes, validatePorts has already stored the pending JSON. Every
                // failing result shows its message and sends nothing.
                if (!disableRadio.isChecked()) {
                    switch (validatePorts()) {
                        case RESULT_OK_CODE:
                            sendPortForwardSettings();
                            return;
                        case RESULT_ALL_FILLED_CODE:
                            messageLogger.showErrorResId(R.string.setting_port_forwarding_port_erorr_wrong);
                            return;
                        case RESULT_BLANK_CODE:
                            messageLogger.showErrorResId(R.string.setting_port_forwarding_port_erorr_blank);
                            return;
                        case RESULT_SAME_CODE:
                            messageLogger.showErrorResId(R.string.setting_port_forwarding_port_erorr_same);
                            return;
                        default:
                            // Do nothing
                            break;
                    }
                } else {
                    sendPortForwardSettings();
                }
                break;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.hnc800_setting_port_forwarding_fragment, container, false);
        portAEditText = (TextView) fragmentView.findViewById(R.id.edit_a_port_forward_fragment);
        portBEditText = (TextView) fragmentView.findViewById(R.id.edit_b_port_forward_fragment);
        portCEditText = (TextView) fragmentView.findViewById(R.id.edit_c_port_forward_fragment);
        portALabel = (TextView) fragmentView.findViewById(R.id.text_a_port_forward_fragment);
        portBLabel = (TextView) fragmentView.findViewById(R.id.text_b_port_forward_fragment);
        portCLabel = (TextView) fragmentView.findViewById(R.id.text_c_port_forward_fragment);
        portDEditText = (TextView) fragmentView.findViewById(R.id.edit_d_port_forward_fragment);
        portEEditText = (TextView) fragmentView.findViewById(R.id.edit_e_port_forward_fragment);
        portFEditText = (TextView) fragmentView.findViewById(R.id.edit_f_port_forward_fragment);
        portDLabel = (TextView) fragmentView.findViewById(R.id.text_d_port_forward_fragment);
        portELabel = (TextView) fragmentView.findViewById(R.id.text_e_port_forward_fragment);
        portFLabel = (TextView) fragmentView.findViewById(R.id.text_f_port_forward_fragment);
        portRadioGroup = (RadioGroup) fragmentView.findViewById(R.id.radiogroup_port_forward_fragment);
        disableRadio = (RadioButton) fragmentView.findViewById(R.id.disable_port_forward_fragment);
        enableRadio = (RadioButton) fragmentView.findViewById(R.id.enable_port_forward_fragment);
        okButton = (Button) fragmentView.findViewById(R.id.ok_port_forward_fragment);
        portRadioGroup.setOnCheckedChangeListener(this);
        portAEditText.setOnClickListener(this);
        portBEditText.setOnClickListener(this);
        portCEditText.setOnClickListener(this);
        portDEditText.setOnClickListener(this);
        portEEditText.setOnClickListener(this);
        portFEditText.setOnClickListener(this);
        okButton.setOnClickListener(this);
        activity.showPortForwarding();
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the HdCameraManager flag that onResume sets, so it stays true from each resume
        // until the fragment is destroyed.
        HdCameraManager.getInstance().setHdcamPortForwardingSetting(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before loadSettings, and the fields are reloaded from extras and stored
        // settings on every resume.
        HdCameraManager.getInstance().setHdcamPortForwardingSetting(true);
        loadSettings();
    }
}
