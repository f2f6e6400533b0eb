/*
 * Collects the Wi-Fi password for the SSID stored in appSettings and then moves to the Wi-Fi check
 * screen. onResume fills the SSID, password and MAC from appSettings. Unless the password is
 * fixed, it also shows the input section and checkbox and attaches the text watcher that drives
 * onInputTextChanged. onInputTextChanged enables OK only for lengths and formats valid for the
 * current security type. OK and the settings menu both save the typed password before navigating,
 * and back opens a cancel dialog that restores the stored SSID. A response from the controller
 * refreshes state and the MAC line.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

import org.json.JSONObject;

@Deprecated
public class WifiPasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText passwordField;
	private CheckBox passwordCheckBox;
	private Button okButton;
	private int baseInputType;
	private TextView ssidView;
	private TextView macAddressView;
	protected AlertDialog dialog;

    /**
     * The null check covers calls made before onCreate has found the view.
     */
    private void updateMacAddress() {
        CameraLogger.logTrace("updateMacAddress()");
        
        if (macAddressView == null) {
            return;
        }
        
        String mac = appSettings.getMacAddress();
        if (mac == null) {
            macAddressView.setText("");
        } else {
			macAddressView.setText(this.getString(R.string.macaddress_for_hub) + " : " + mac);
        }
    }

    /**
     * Clears the field, focuses it and asks for the soft keyboard. It runs after dialog
     * transitions and dialog keys so the user can type again straight away.
     */
    private void showPasswordInput() {
        passwordField.setText("");
        passwordField.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
	}
    
    @Override
	public void handleResponse(int requestCode, int resultCode, JSONObject response, UiEvent ev) {
		appController.refreshState();
		updateMacAddress();
	}
    
    @Override
    public void applyTransitionParams(DialogInterface dialog, int which, 
            int code, TransitionParams nextTransitParams) {
        super.applyTransitionParams(dialog, which, code, nextTransitParams);
        showPasswordInput();
    }

	@Override
	protected void onInputTextChanged(Editable s) {
        int length = 0;
        String pw;
        boolean correctLength = false;
        if (s != null) {
            length = s.length();
        }
        // Type 0 accepts any text. Type 1 accepts hex text of length 5, 10, 13 or 26, and non-hex
        // text of length 5 or 13, so "abcdef1234" passes but "abcdefghij" fails. Types 2 and 3
        // accept exactly 64 hex digits or any text of 8 to 63 characters. Any other type leaves OK
        // disabled.
        switch (appSettings.getSecurityType()) {
        case 0:
			correctLength = true;
            break;
        case 1:
            correctLength = false;
            if (s != null) {
                pw = s.toString();
                // An empty string also matches this pattern, but its length 0 matches none of the
                // allowed lengths, so it is rejected.
                if (pw.matches("[0-9A-Fa-f]*")) { // hex
                    
                    if (length == 5) {
                        correctLength = true;
                    }
                    if (length == 10) {
                        correctLength = true;
                    }
                    if (length == 13) {
                        correctLength = true;
                    }
                    if (length == 26) {
                        correctLength = true;
                    }
                    
                } else {
                    if (length == 5) {
                        correctLength = true;
                    }
                    if (length == 13) {
                        correctLength = true;
                    }
                }
            }
            break;
        case 2:
        case 3:
            if (s != null) {
                pw = s.toString();
                if (pw.matches("[0-9A-Fa-f]{64}")) { // hex
                    correctLength = true;
                }
            }
            // A 64-character non-hex string fails both checks, while any 63-character string
            // passes here.
            if (correctLength == false && 8 <= length && length <= 63) {
                correctLength = true;
            }
            break;
        }
        this.okButton.setEnabled(correctLength);
    }

	@Override
	protected boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false lets the dialog still process the key after the keyboard is requested.
        showPasswordInput();
        return false;
    }

	@Override
    public void onGeofenceToggled() {}

    @Override
    public void onGeofenceEditClicked() {}

    @Override
    public void onTemperatureHelpClick() {}

    /**
     * Built once and reused. Yes restores the stored SSID and sends BACK, No dismisses, and back
     * on key-up also dismisses.
     */
    protected void showCancelDialog() {
        if (dialog != null) {
            return;
        }
        dialog = new AlertDialog.Builder(this)
        .setTitle(this.getString(R.string.warning))
        .setMessage(this.getString(R.string.apselect_cancel))
        .setNegativeButton(this.getString(R.string.button_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WifiPasswordActivity.this.networkManager.selectSsid(appSettings.getSsid());
                WifiPasswordActivity.this.appController.selectTab(UiEvent.BACK);
            }
        })
        .setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    WifiPasswordActivity.this.dialog.dismiss();
                }
                return false;
            }
        })
        .setPositiveButton(this.getString(R.string.button_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WifiPasswordActivity.this.dialog.dismiss();
            }
        })
        .create();
        dialog.setCanceledOnTouchOutside(false);
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.passwordcheckbox:{
			// The visibility variation is ORed onto the input type saved before any change, so
			// toggling switches between visible and hidden text without piling up flags.
			if(passwordCheckBox.isChecked()){
				//show password
				passwordField.setInputType(baseInputType | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			else{
				passwordField.setInputType(baseInputType | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// Moves the cursor back to the end after the input type change.
			passwordField.setSelection(passwordField.getText().length());
			break;
		}
		case R.id.ok:{
            // A fixed password is never overwritten by the field's contents.
            if (!appSettings.isPasswordFixed()) {
                 String wifiPassword = passwordField.getText().toString();
                 appSettings.setPassword(wifiPassword);
            }
			appController.setView(ScreenId.WIFI_CHECK);
			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSetupTitle();
        setActionBarTitle(R.string.first_register_setup);
		setContentView(R.layout.wifi_password);
		
		passwordField = (EditText)findViewById(R.id.password);
		
		okButton = (Button)findViewById(R.id.ok);
		ssidView = (TextView) findViewById(R.id.ssid);
		macAddressView = (TextView) findViewById(R.id.macaddress);
		// Read again in onResume before the checkbox first applies it.
		baseInputType = passwordField.getInputType();
        // Hidden until onResume knows whether the password is fixed.
        findViewById(R.id.input_password).setVisibility( View.GONE );
        
    	// When settings aren't loaded yet, setup is reset and an HTTP request is fired to load
    	// them.
    	if (!appSettings.isSettingsLoaded()) {
    	    appController.resetSetupIfNeeded();
			appController.selectTab(UiEvent.HTTP_REQUEST);
		}
    	networkManager.resetWifiState();
    	networkManager.setSecurityType(4);
    	getWindow().setSoftInputMode(
    	        LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showCancelDialog();
			dialog.show(); 
			// In the initial state, maintenance mode is ended while the cancel dialog is shown.
			// The back press is still consumed either way.
			if( modelInterface.isInitial() )
				appController.selectTab(UiEvent.FINISH_MAINTENANCE_MODE_FAN_PROFILES);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	};

	// ====================================================================================
	// Menu
	// ====================================================================================

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Show setting button
        menu.findItem(R.id.setting_menu).setVisible(true);
        // The setting button's visibility is set before super runs.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case R.id.setting_menu: {
            // Saves the typed password first, so it is kept while the static settings screen is
            // shown.
            if (!appSettings.isPasswordFixed()) {
                String wifiPassword = passwordField.getText().toString();
                appSettings.setPassword(wifiPassword);
            }
            appController.setView(ScreenId.WIFI_STATIC_SETTING);
            return true;
        }
        default:
            return false;
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// If the controller considers a different activity current, the view is switched to the
		// controller's current screen and this screen is not filled.
		if (appController.getCurrentActivityClass() != getClass()) {
		    appController.setView(appController.getScreenState());
		} else {
		    ssidView.setText(appSettings.getSsid());
		    passwordField.setText(appSettings.getPassword());
            updateMacAddress();
		    okButton.setOnClickListener(this);
            // With a fixed password, the input section stays hidden and no checkbox listener or
            // text watcher is attached.
            if (appSettings.isPasswordFixed()) {
                findViewById(R.id.input_password).setVisibility( View.GONE );
                return;
            }
            findViewById(R.id.input_password).setVisibility( View.VISIBLE );
            passwordCheckBox = (CheckBox)findViewById(R.id.passwordcheckbox);
            passwordCheckBox.setOnClickListener(this);
            passwordField.addTextChangedListener(textWatcher);
            // Validation runs on the loaded password, then OK is forced off. Checking the box and
            // calling onClick starts the field in visible-text mode.
            onInputTextChanged(passwordField.getText());
            okButton.setEnabled(false);
            baseInputType = passwordField.getInputType();
            passwordCheckBox.setChecked(true);
            onClick(passwordCheckBox);
        }
    }
	
	@Override
    protected void onUserLeaveHint() {
        // Moving to the check or static settings screen is this screen's own navigation, so
        // nothing is restored and super is not called.
        if( this.appController.getScreenState()==ScreenId.WIFI_CHECK
                || this.appController.getScreenState()==ScreenId.WIFI_STATIC_SETTING ){
            return;
        } else {
            // Leaving the app at any other time restores the stored SSID. It then routes to the
            // initial screen, or detaches this activity and shows the home top screen.
            networkManager.selectSsid(appSettings.getSsid());
            if( modelInterface.isInitial() )
                appController.selectTab(UiEvent.INITIAL);
            else{
                this.appController.clearCurrentActivity(this);
                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
            }
            super.onUserLeaveHint();
        }
    }

    @Override
    public void verifyLink() {}
	
}
