/*
 * Edits one of three short phone-number settings, the international code, country code or trunk
 * prefix, chosen by telephoneSettings.getSelectedIndex(). onCreate wires the views, and verifyLink
 * posts setupEditor, which limits input to 4 characters, sets the title and prefills the stored
 * value. OK runs submitNumber, which writes the value to telephoneSettings and to a JSON body
 * stored in ApiJsonStore.sensorJson and sent with task 921. Cancel returns to the second telephone
 * menu. Each of these steps is skipped unless the menu title id is the phone number settings
 * entry.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.ApiJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.EventJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editor for the phone number settings.
 */
public class TelephoneEditActivity extends SettingActivity implements
        View.OnClickListener, View.OnKeyListener {
    private EditText numberInput;
    private Button okButton;
    private Button cancelButton;
    private InputFilter[] filters;
    protected ApiJsonStore requests = ApiJsonStore.getInstance();

    private void setupEditor() {

        // Any other menu title leaves the field empty and unfiltered.
        if (telephoneSettings.getMenuTitleId() != R.string.telephone_menu_phone_number_settings) {
        	return;
        }
		
		filters = new InputFilter[1];
		// Four characters at most, for all three settings.
		filters[0] = new InputFilter.LengthFilter(4);
        numberInput.setFilters(filters);
		// Starts empty, so setSelection below gets 0 for an unknown index.
		String data = "";
		    
		switch(telephoneSettings.getSelectedIndex()) {
	    case 0:
	    	setActionBarTitle(R.string.phone_number_settings_title_international_code);
	    	data = telephoneSettings.getInternationalCode();
		    numberInput.setText(data);
		    // Number input type brings up a digit keypad.
		    numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case 1:	
	    	setActionBarTitle(R.string.phone_number_settings_title_country_code);
	    	data = telephoneSettings.getTelCountryCode();
		    numberInput.setText(data);
		    numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case 2:
	    	setActionBarTitle(R.string.phone_number_settings_title_trunk_prefix);
	    	data = telephoneSettings.getTrunkPrefix();
		    numberInput.setText(data);
		    numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		default:
			break;
		}

	    // Puts the cursor after the prefilled value; a stored code "00" gives position 2.
	    numberInput.setSelection(data.length());
    }

    public void submitNumber() {
        try {

            final EventJsonStore theStore = EventJsonStore.getInstance();
            final JSONObject json = new JSONObject();
            final int task = 921;

            if (telephoneSettings.getMenuTitleId() != R.string.telephone_menu_phone_number_settings) {
            	return;
            }

        	// The same text goes to the JSON body and to telephoneSettings, under the key for the
        	// selected index.
        	String value = numberInput.getText().toString();
            switch(telephoneSettings.getSelectedIndex()) {
            case 0:
                json.put("internationalCode", value);
                // The local setting is updated before the request is sent.
                telephoneSettings.setInternationalCode(value);
                break;
            case 1:
                json.put("countryCode", value);
                telephoneSettings.setCountryCode(value);
                break;
            case 2:
                json.put("trunkPrefix", value);
                telephoneSettings.setTrunkPrefix(value);
                break;
            default:
                break;
            }

            // The body holds only the key for the selected index; an unknown index sends an empty
            // body.
            requests.sensorJson = json;
            // Clears the cached mode JSON in EventJsonStore before sending.
            theStore.resetModeJson();
            sendHttpRequest(task, json);

        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * OnClick listener for buttons on Number Edit screen.
     * 
     * @param v View clicked.
     */
    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
        case R.id.telephone_edit_button_ok: {// Click
            submitNumber();
            break;
        }
        case R.id.telephone_edit_button_cancel: {// Click

            // Cancel, like OK, does nothing outside the phone number settings menu.
            if (telephoneSettings.getMenuTitleId() != R.string.telephone_menu_phone_number_settings) {
            	return;
            }
			screenController.sendEvent(UiEvent.START_TELEPHONE_MENU_SECOND);
            break;
        }

        default:
            break;
        }
    }

    /**
     * Initialization handler.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSetupTitle();

        setActionBarTitle(R.string.telephone_menu_title);
        setContentView(R.layout.telephone_edit);

        numberInput = (EditText) findViewById(R.id.telephone_edit_text);
        okButton = (Button) findViewById(R.id.telephone_edit_button_ok);
        cancelButton = (Button) findViewById(R.id.telephone_edit_button_cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Clicks on the field reach onClick but fall to its default branch.
        numberInput.setOnClickListener(this);
        numberInput.setOnKeyListener(this);

        verifyLink();
        
        // Keeps the soft keyboard visible when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Hide the keyboard once the editing is done.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the release of Enter hides the keyboard; returning false lets the EditText still
        // process the key.
        if ((event.getAction() == KeyEvent.ACTION_UP) &&
            (keyCode == KeyEvent.KEYCODE_ENTER)) {
            InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        return false;
    }

    /**
     * Refresh the editor on the UI thread.
     */
    @Override
    public void verifyLink() {
    	
    	// Deferred through UiHandler so setupEditor runs after onCreate, replacing the generic
    	// title set there.
    	UiHandler.post(new Runnable() {
    		public void run() {
    			setupEditor();
    		}
    	});
    }
}
