/*
 * Collects the Wi-Fi password for the SSID stored in appSettings during HD camera setup. Unless
 * the camera is directly connected, onCreate shows progress and, on a worker thread, connects to
 * the camera and sends request 10013; setSettings later hides that progress and refreshes the MAC
 * line. onResume fills in the SSID, saved password and MAC. For secured networks it also shows the
 * password area and attaches the text watcher, so onInputTextChanged enables OK only for lengths
 * valid for the security type. OK or the settings menu stores the password and opens the check or
 * static-setting screen. Back opens a yes/no dialog, and yes sends BACK and disconnects.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.ApiClient;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

import org.json.JSONObject;

/**
 * This class displays wifi-password
 */
@Deprecated
public class HdcamWifiPasswordActivity extends BaseActivity
        implements View.OnClickListener {
    private EditText passwordField;
    private CheckBox passwordCheckBox;
    private TextView ssidView;
    private TextView macAddressView;
    private Button okButton;
    /**
     * Input type captured in onResume before any visibility flag is added; both checkbox branches
     * OR their variation onto this base value.
     */
    private int defaultInputType;

    /**
     * A null Editable counts as length 0. The result only toggles the OK button, and the text
     * itself is not changed.
     */
    @Override
    protected void onInputTextChanged(Editable s) {
        int len = 0;

        if (s != null) {
            len = s.length();
        }
        boolean enabled = true;
        // Security type codes follow the case comments: 1 is WEP, 2 and 3 are WPA, and 0 is open.
        // Any other value disables OK.
        switch(appSettings.getSecurityType()){
            // WEP: 5/13 characters, or 10/26 hex digits
            case 1:
                // An all-hex string may have 5, 13, 10 or 26 characters, so "0123456789" (10)
                // passes. A non-hex string must have 5 or 13, so "password12" (10) fails. The
                // empty string matches the hex pattern with length 0 and fails.
                if(s != null && s.toString().matches("[0-9A-Fa-f]*")){
                    if (len == 5 || len == 13
                            || len == 10 || len == 26) {
                        enabled = true;
                    } else {
                        enabled = false;
                    }
                }else {
                 if (len == 5 || len == 13) {
                        enabled = true;
                    } else {
                        enabled = false;
                    }
                }
                break;
            // WPA: 8 to 63 characters, or 64 hex digits
            case 2:
            case 3:
                // 64 hex digits pass through the pattern. Any string of 8 to 63 characters passes
                // through the length test. A 64-character string with a 'g' fails both tests, and
                // so does a 7-character one.
                if((s != null && s.toString().matches("[0-9A-Fa-f]{64}")) || (len >= 8 && len <= 63)) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                break;
            // no security
            case 0:
                enabled = true;
                break;
            default:
                enabled = false;
                break;
        }
        okButton.setEnabled(enabled);
    }

    /**
     * Any key event in a dialog resets the password field. Returning false lets normal key
     * handling go on.
     */
    @Override
    protected boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        getActionBarIcon();
        return false;
    }

    /**
     * After the base class applies the transition, the password field is cleared and refocused.
     */
    @Override
    public void applyTransitionParams(DialogInterface dialog, int id,
                               int errorCode, ViewManager.TransitionParams transitionInfo) {

        super.applyTransitionParams(dialog, id, errorCode, transitionInfo);
        getActionBarIcon();
    }

    /**
     * set focus for text box
     */
    private void getActionBarIcon() {
        // Clearing the text fires the watcher when it is attached, and for WEP and WPA an empty
        // field disables OK.
        passwordField.setText("");
        passwordField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it on.
        imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Builds the cancel dialog only once; later calls return at once and the caller shows the
     * stored instance.
     */
    protected void showCancelDialog() {

        /** Create the dialog if it has not already been created */
        if (null != passwordDialog) {
            return;
        }
        passwordDialog = new AlertDialog.Builder(HdcamWifiPasswordActivity.this)
                .setTitle(getString(R.string.warning))
                .setMessage(getString(R.string.apselect_cancel))
                .setNegativeButton(getString(R.string.button_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                // Sends BACK first and then disconnects from the SSID held in
                                // appSettings.
                                viewManager.sendEvent(UiEvent.BACK);
                                networkManager.disconnect(appSettings.getSsid());
                            }
                        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog,
                                         int keyCode,
                                         KeyEvent event) {
                        // Dismisses when Back is released inside the dialog. Returning false still
                        // lets the dialog run its default key handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK &&
                                event.getAction() == KeyEvent.ACTION_UP) {
                            passwordDialog.dismiss();
                        }
                        return false;
                    }

                })
                .setPositiveButton(getString(R.string.button_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                passwordDialog.dismiss();
                            }
                        })
                .create();
        // Keeps a stray touch from closing the dialog, so the user must pick yes, no or Back.
        passwordDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Created lazily by showCancelDialog and kept for reuse by onKeyUp.
     */
    protected AlertDialog passwordDialog;

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // For open networks the stored password is left as it is.
                if (!appSettings.isOpenNetwork()) {
                    appSettings.setPassword(passwordField.getText().toString());
                }
                viewManager.showScreen(ScreenId.HDCAM_WIFI_CHECK);
                break;
            case R.id.passwordcheckbox:
                if (passwordCheckBox.isChecked()) {
                    // The checked box makes the password readable, and the unchecked box masks it;
                    // both build on the saved base type.
                    passwordField.setInputType(defaultInputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordField.setInputType(defaultInputType | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Puts the cursor at the end of the current text after the input type changes.
                passwordField.setSelection(passwordField.getText().length());
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSetupTitle();
        setActionBarTitle(R.string.hdcam_hd_camera_setup);
        setContentView(R.layout.wifi_password);
        ((TextView) findViewById(R.id.tv_first_setting_connect_wifi_message)).setText(R.string.hdcam_setting_connect_wifi_message);
        ((TextView) findViewById(R.id.enter_password_msg)).setText(R.string.hdcam_enter_the_password);
        passwordField = (EditText) findViewById(R.id.password);
        okButton = (Button) findViewById(R.id.ok);
        ssidView = (TextView) findViewById(R.id.ssid);
        macAddressView = (TextView) findViewById(R.id.macaddress);
        // Hidden until onResume decides from the network type whether a password is needed.
        findViewById(R.id.input_password).setVisibility(View.GONE);
        if(!appSettings.isHdcamDirectConnect()) {
            viewManager.showProgress();
            // The camera connection and request run off the UI thread. An ApiException only prints
            // the trace and shows the communication error, and the progress shown above is not
            // hidden here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        networkManager.connectToCamera();
                        ApiClient.getInstance().sendRequest(10013, (JSONObject) null);
                    } catch (ApiClient.ApiException e) {
                        e.printStackTrace();
                        viewManager.showCommunicationError();
                    }
                }
            }).start();
        }
        networkManager.startWifiScan();
        networkManager.setScanMode(4);
        // Keeps the soft keyboard visible while this window has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        ssidView.setText(appSettings.getSsid());
        passwordField.setText(appSettings.getPassword());
        stopBlinkTimer();

        okButton.setOnClickListener(this);
        if (appSettings.isOpenNetwork()) {
            findViewById(R.id.input_password).setVisibility(View.GONE);
        } else {
            findViewById(R.id.input_password).setVisibility(View.VISIBLE);
            passwordCheckBox = (CheckBox) findViewById(R.id.passwordcheckbox);
            passwordCheckBox.setOnClickListener(this);
            passwordField.addTextChangedListener(textWatcher);
            // OK stays disabled until the watcher or the explicit check below finds a valid
            // password.
            okButton.setEnabled(false);
            defaultInputType = passwordField.getInputType();
            // Checks the box and calls onClick directly, so the password starts out visible with
            // the base input type set.
            passwordCheckBox.setChecked(true);
            onClick(passwordCheckBox);
        }

        // The saved password was set above before the watcher was attached, so it is validated
        // here to enable OK when it is already valid.
        if (!passwordField.getText().toString().isEmpty()) {
            onInputTextChanged(passwordField.getText());
        }
    }


    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint. VIEW_KEY:" + viewManager.getViewKey());
        // Moving on to the check or static-setting screen is a normal step, so nothing is reset.
        if (viewManager.getViewKey() == ScreenId.HDCAM_WIFI_CHECK) {
            return;
        }
        if (viewManager.getViewKey() == ScreenId.HDCAM_WIFI_STATIC_SETTING) {
            return;
        }

        // Returns when another app is on top while this activity is not stopped.
        if (!isTopAppThisApp() && !isStopped()) {
            return;
        }
        // Off the top screen, setup is torn down: disconnect, unregister, send INITIAL, clear the
        // stack and stop the soft-AP timeout timer.
        if (!isTopScreen()) {
            networkManager.disconnect(appSettings.getSsid());
            viewManager.removeActivity(this);
            viewManager.sendEvent(UiEvent.INITIAL);
            viewManager.clearActivityStack();

            modelInterface.stopTimer(TIMER_TYPE.SOFTAP_TIMEOUT_TIMER);
        }

        // The early returns above skip this call to the base class.
        super.onUserLeaveHint();

    }

    /**
     * Despite its name, this sets the MAC line to "label : address" from appSettings, or blanks it
     * when there is no address. It does nothing if the view has not yet been found.
     */
    private void stopBlinkTimer() {
        CameraLogger.logTrace("updateMacAddress()");
        String macAddr = null;

        if (null == macAddressView) {
            return;
        }
        macAddr = appSettings.getMacAddress();
        if (macAddr == null) {
            macAddressView.setText("");
        } else {
            String mac = getString(R.string.hdcam_mac_address_of_hd_camera) + " : " + macAddr;
            macAddressView.setText(mac);
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {

            // Back is handled on key release. It builds the dialog if needed, shows it and
            // consumes the event.
            case KeyEvent.KEYCODE_BACK:
                showCancelDialog();
                passwordDialog.show();
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Makes the settings entry visible, which assumes the menu holds R.id.setting_menu.
        MenuItem item = menu.findItem(R.id.setting_menu);
        item.setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.setting_menu:
                if (!appSettings.isOpenNetwork()) {
                    appSettings.setPassword(passwordField.getText().toString());
                }
                viewManager.showScreen(ScreenId.HDCAM_WIFI_STATIC_SETTING);
                break;
            default:
                // Items other than settings are not handled here and return false.
                return false;
        }
        return true;
    }

    @Override
    public void setSettings(HttpRequest request) {
        // Hides the progress shown in onCreate and refreshes the MAC line from appSettings.
        viewManager.hideProgress();
        stopBlinkTimer();
    }

    @Override
    public void onGeofenceToggled() {
        // no implementation is required here.
    }

    @Override
    public void onGeofenceEditClicked() {
        // no implementation is required here.
    }

    @Override
    public void onTemperatureHelpClick() {
        // no implementation
    }

    @Override
    public void verifyLink() {
        //no implementation
    }
}
