/*
 * Collects the Wi-Fi password the HD camera should use for the SSID held in the shared
 * HdCameraManager and checks it against the stored security type. On OK it moves to the check
 * screen, and from the menu it moves to the static settings screen. onCreate builds the layout
 * and, outside direct mode, sends command 10013 from a worker thread. onResume then fills in the
 * SSID, the stored password and the MAC line, and wires the checkbox and the text watcher. The
 * password is written back to the model only while the input area is shown. The back-key dialog,
 * and some cases of leaving the app, ask for a Wi-Fi connection to the stored SSID.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.setup.hdcam;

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
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.view.activity.HNC800BaseActivity;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONObject;

public class HNC800HdcamWifiPasswordActivity extends HNC800BaseActivity implements View.OnClickListener {
    // The setup values (SSID, security type, password) are kept by the camera store.
    private final com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager setupModel = com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager.getInstance();

    private EditText passwordEdit;

    private Button okButton;
    private TextView ssidText;
    private TextView macAddressText;

    private CheckBox passwordCheckBox;
    /**
     * Input type the password field had when onResume read it. The checkbox handler ORs a visible
     * or a hidden password variation onto this saved value, not onto the current type, so the
     * flags do not pile up as the box is toggled.
     */
    private int inputTypeBase;

    // confirmation dialog shown when leaving with the back key
    protected AlertDialog cancelDialog;

    /**
     * Writes the MAC line as "label : mac", or empties it when the model has no MAC. Before
     * onCreate has found the view it returns without touching any view.
     */
    private void getTitleView() {
        CameraLogger.logTrace("updateMacAddress()");

        if (macAddressText == null) {
            return;
        }

        String macAddress = setupModel.getMacAddress();
        if (macAddress == null) {
            macAddressText.setText(new String());
            return;
        }
        macAddressText.setText(getString(R.string.hdcam_mac_address_of_hd_camera) + " : " + macAddress);
    }
    /**
     * Clears the field, focuses it and asks for the soft keyboard, so after a dialog button or
     * dialog key the user starts a fresh entry.
     */
    private void resetPasswordInput() {
        // reset passwordEdit after dialog is dismissed
        passwordEdit.setText("");
        passwordEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(passwordEdit, InputMethodManager.SHOW_IMPLICIT);
        return;
    }
    @Override
    public void onDialogButtonPressed(DialogInterface dialog, int which, int id, ViewManager.TransitionParams params) {
        super.onDialogButtonPressed(dialog, which, id, params);
        resetPasswordInput();
    }
    @Override
    protected void onInputChanged(Editable s) {
        boolean enabled = false;
        int length = (s != null) ? s.length() : 0;

        switch (setupModel.getSecurityType()) {
            case 0: //none
                enabled = true;
                break;
            case 1: //WEP
                // For example "pass1" (not hex, length 5) passes, "0123456789" (hex, length 10)
                // passes, and "password12" (not hex, length 10) fails. An empty field matches the
                // hex pattern but no allowed length.
                if (s != null && s.toString().matches("[0-9A-Fa-f]*")) {
                    enabled = (length == 5 || length == 10 || length == 13 || length == 26);
                } else {
                    enabled = (length == 5 || length == 13);
                }
                break;
            case 2: //WPA
            case 3: //WPA2
                // && binds tighter than ||, so this reads as exactly 64 hex digits, or a length of
                // 8 to 63. With s null the length is 0, so neither side holds.
                if ((s != null) && s.toString().matches("[0-9A-Fa-f]{64}") || (8 <= length && length <= 63)) {
                    enabled = true;
                }
                break;
            default:
                break;
        }

        okButton.setEnabled(enabled);
    }

    @Override
    public void handleHnc800Command(HttpRequest hnc800ErrorInfo) {

        // Refreshes the screen and the MAC line from the model on every command callback.
        viewController.refreshScreen();
        getTitleView();
    }

    @Override
    protected boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        resetPasswordInput();
        return false;
    }

    /**
     * Builds the back-key confirmation dialog once and keeps it in cancelDialog for later calls.
     * Yes is the negative button and No the positive one. Yes goes back and asks for a connection
     * to the stored SSID, while No only dismisses.
     */
    protected void getIconView() {
        if (cancelDialog != null) return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getString(R.string.warning));
        alertDialogBuilder.setMessage(getString(R.string.apselect_cancel));
        alertDialogBuilder.setNegativeButton(getString(R.string.button_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                viewController.selectTab(UiEvent.BACK);
                networkController.connectWifiSsid(setupModel.getSsid());
            }
        });
        alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Dismisses when the back key is released. Returning false keeps the default key
                // handling as well.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_UP:
                            cancelDialog.dismiss();
                            break;
                    }
                }
                return false;
            }
        });
        alertDialogBuilder.setPositiveButton(getString(R.string.button_no), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                cancelDialog.dismiss();
            }
        });

        cancelDialog = alertDialogBuilder.create();
        // Touches outside the dialog do not close it, so only its buttons or the back key do.
        cancelDialog.setCanceledOnTouchOutside(false);
        return;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ok:
                // With the input area hidden, the model's existing password is kept and the field
                // is not read.
                if (!setupModel.isPasswordInputHidden()) {
                    setupModel.setPassword(passwordEdit.getText().toString());
                }
                viewController.setView(ScreenId.HNC800_HDCAM_WIFI_CHECK);
                break;

            case R.id.passwordcheckbox:
                // Checked shows the characters and unchecked masks them. Either variation is ORed
                // onto the saved base type.
                passwordEdit.setInputType(
                        inputTypeBase | (passwordCheckBox.isChecked() ?
                                (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) :
                                InputType.TYPE_TEXT_VARIATION_PASSWORD));

                // Puts the cursor at the end after the type change, so further typing appends.
                passwordEdit.setSelection(passwordEdit.getText().length());
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();
        setTitleText(R.string.hdcam_hd_camera_setup);

        setContentView(R.layout.hnc800_wifi_password);

        TextView setting_msg = (TextView)findViewById(R.id.tv_first_setting_connect_wifi_message);
        setting_msg.setText(R.string.hdcameras_connect_network);
        TextView enter_password_msg = (TextView)findViewById(R.id.enter_password_msg);
        enter_password_msg.setText(R.string.hdcameras_password_wireless_network);

        passwordEdit = (EditText) findViewById(R.id.password);
        okButton = (Button) findViewById(R.id.ok);
        ssidText = (TextView) findViewById(R.id.ssid);
        macAddressText = (TextView) findViewById(R.id.macaddress);

        // Hidden here. onResume shows it again only when the model wants a password entry.
        findViewById(R.id.input_password).setVisibility(View.GONE);

        // Outside direct mode, the setup is reset if needed. A worker thread then waits on
        // networkController before sending the command, and a request failure shows the
        // communication error instead.
        if (!setupModel.isDirectMode()) {
            viewController.resetSetupIfNeeded();

            new Thread(new Runnable() {

                @Override
                public void run() {

                    try {

                        networkController.waitNetworkConnected();

                        HdcamRequestManager.getInstance().sendJsonCommand(10013, (JSONObject) null);
                    } catch (HdcamRequestManager.HdcamRequestException e) {

                        e.printStackTrace();
                        viewController.showInitialSettingCommError();
                    }
                }
            }).start();
        }

        networkController.resetState();
        setupModel.setHdcamConnectMode(4);

        // Keeps the soft keyboard shown when this window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up: the dialog is built on first use and shown. The key is
        // consumed, so the activity is not finished by default.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getIconView();
            cancelDialog.show();
            return true;
        } else return super.onKeyUp(keyCode, event);
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.setting_menu:
                // Same password rule as OK, applied before switching to the static settings
                // screen.
                if (!setupModel.isPasswordInputHidden()) {
                    setupModel.setPassword(passwordEdit.getText().toString());
                }

                viewController.setView(ScreenId.HNC800_HDCAM_WIFI_STATIC_SETTING);
                return true;

            default:
                return false;
        }

    }

    /* (非 Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.setting_menu)
                .setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }
    /* (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        ssidText.setText(setupModel.getSsid());
        // This text is set before the watcher is added below.
        passwordEdit.setText(setupModel.getPassword());

        getTitleView();

        okButton.setOnClickListener(this);

        // input password
        if (setupModel.isPasswordInputHidden()) {
            findViewById(R.id.input_password).setVisibility(View.GONE);
        } else {
            findViewById(R.id.input_password).setVisibility(View.VISIBLE);

            passwordCheckBox = (CheckBox) findViewById(R.id.passwordcheckbox);
            passwordCheckBox.setOnClickListener(this);
            passwordEdit.addTextChangedListener(searchTextWatcher);
            // OK starts disabled until the text has been validated.
            okButton.setEnabled(false);

            // Read before the checkbox handler changes the type, so it still holds the layout's
            // type.
            inputTypeBase = passwordEdit.getInputType();

            // Check the box so the password is shown in plain text
            passwordCheckBox.setChecked(true);
            // Called directly because setChecked does not fire the click listener. This applies
            // the visible-password type.
            onClick(passwordCheckBox);
        }

        // If a password is already filled in, validate it to set the button state.
        if (!passwordEdit.getText().toString().isEmpty()) {

            // Validates the stored password explicitly, since it was set before the watcher
            // existed. An empty field leaves OK as set above.
            onInputChanged(passwordEdit.getText());
        }

    }

    @Override
    public void verifyLink() {

        // Do nothing
    }

    @Override
    public void onGeofenceToggled() {
        // Do nothing
    }

    @Override
    public void onGeofenceEditClicked() {
        // Do nothing
    }

    @Override
    protected void onUserLeaveHint() {

        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint. VIEW_KEY:" + viewController.getScreenState());
        // No cleanup when the screen state is the check screen or the static settings screen,
        // which this activity opens itself through OK and the menu.
        if(viewController.getScreenState() == ScreenId.HNC800_HDCAM_WIFI_CHECK) {
            return;
        }
        else if(viewController.getScreenState() == ScreenId.HNC800_HDCAM_WIFI_STATIC_SETTING) {
            return;
        }
        else if(!isTopAppSelf() && !isStopped()) {
            return;
        }
        // Otherwise the connection is closed. When isTitleEnabled is false, the stored SSID is
        // also reconnected, this activity is cleared and all activities are finished on the
        // initial tab. It also records goneBgWhileWifiPw and stops SOFTAP_TIMEOUT_TIMER.
        networkController.closeConnection();
        if(!isTitleEnabled()) {
            networkController.connectWifiSsid(setupModel.getSsid());
            viewController.clearCurrentActivity(this);
            viewController.selectTab(UiEvent.INITIAL);
            viewController.finishAllActivities();
            setupModel.putProperty("goneBgWhileWifiPw", Boolean.TRUE);
            modelInterface.stopTimer(TIMER_TYPE.SOFTAP_TIMEOUT_TIMER);
        }

        super.onUserLeaveHint();
    }
    @Override
    public void onTemperatureHelpClick() {
        // Do nothing
    }
}
