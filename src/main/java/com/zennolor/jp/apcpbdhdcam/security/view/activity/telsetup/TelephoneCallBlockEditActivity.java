/*
 * Lets the user type one blocked number or number range and sends it as a JSON request through the
 * inherited sendHttpRequest. onCreate wires the views and reads the selected entry from
 * telephoneSettings, then verifyLink posts setupInputFilters to UiHandler, which picks the length
 * limit and title by call-block mode and prefills an existing entry. The OK button stays disabled
 * until the text watcher sees at least minLength characters. OK calls submitNumber; Cancel hides
 * the keyboard and sends the list-screen event for the current mode.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.ApiJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.SettingItem;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for adding or editing a blocked number.
 */
public class TelephoneCallBlockEditActivity extends SettingActivity  implements View.OnClickListener {
	
	private EditText numberInput;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Entry being edited, read from telephoneSettings.getSelectedItem() in onCreate; null means a
	 * new entry, so submitNumber uses the add task and sends no index.
	 */
	private SettingItem blockEntry;
	private InputFilter[] filters;

	protected ApiJsonStore	requests	= ApiJsonStore.getInstance();
	
	/**
	 * Characters needed before OK is enabled: 1 by default, raised to 2 by setupInputFilters in
	 * range mode.
	 */
	private int minLength = 1;
		
	private TextWatcher numberWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// Skips the check while okButton has not been assigned.
			if(okButton == null)
				return;
			// Example: in range mode minLength is 2, so "1" keeps OK disabled and "12" enables it;
			// this also runs when setupInputFilters prefills an existing number.
			okButton.setEnabled(s.length() >= minLength);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
	
	/**
	 * Input filters and initial content of the number field.
	 */
	private void setupInputFilters() {
		
		// Slot 0 gets the mode's length limit below and slot 1 the character filter, and
		// setFilters applies both together.
		filters=new InputFilter[2];

		// Allow only digits, asterisk (*) and pound (#)
		filters[1]=new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String filtered=String.valueOf(source);
				if (filtered.matches("[^0-9#\\*]"))
					return filtered.replaceAll("[^0-9#\\*]","");
				// Returning null tells the framework to accept the source as typed; a non-null
				// result replaces it.
				return null;
			}
		};

		// Mode 0 allows up to 24 characters and mode 1 up to 8; any other mode sets no filters and
		// keeps the title from onCreate.
		switch (telephoneSettings.getCallBlockMode()) {
		case 0:
            setActionBarTitle(R.string.call_block_title_single);
			filters[0] = new InputFilter.LengthFilter(24);
			numberInput.setFilters(filters);
			break;
		case 1:
            setActionBarTitle(R.string.call_block_title_range);
			minLength = 2;
			filters[0] = new InputFilter.LengthFilter(8);
			numberInput.setFilters(filters);
			break;
		default:
			break;
		}
		// Both the list's add menu and a list tap set edit mode 2 before opening this screen; a
		// null blockEntry leaves the field empty.
		if(telephoneSettings.getEditMode() == 2) {
			// Phone keypad; prefill the number of an existing entry
			numberInput.setInputType(InputType.TYPE_CLASS_PHONE);
			if(blockEntry != null) {
				String number = blockEntry.getText();
				if(number != null) {
					numberInput.setText(number);
					// Puts the cursor after the prefilled text so typing appends to it.
					numberInput.setSelection(number.length());
				}
			}
		}
	}
	
	/**
	 * Send the entered number.
	 */
	public void submitNumber() {
		try {

			JSONObject json = new JSONObject();
			// Stays 0 when the mode is neither 0 nor 1, and the empty JSON is still sent with it.
			int task=0;

			switch (telephoneSettings.getCallBlockMode()) {
			case 0:
				// A new single entry uses task 912 with no index; editing sends the entry's
				// resource id as index with task 913.
				if(blockEntry == null) {
					task=912;
				}
				else
				{
					json.put("index", blockEntry.getResourceId());
					task=913;
				}
				json.put("blockSingleNumber", numberInput.getText().toString());
				// The same body is kept in the shared ApiJsonStore singleton and passed to
				// sendHttpRequest.
				requests.historyJson = json;
				break;
			// Range mode mirrors the single case with tasks 915 and 916 and stores the body in
			// mediaJson; the number still goes under the blockSingleNumber key.
			case 1:
				if(blockEntry == null) {
					task=915;
				}
				else
				{
					json.put("index", blockEntry.getResourceId());
					task=916;
				}
				json.put("blockSingleNumber", numberInput.getText().toString());
				requests.mediaJson = json;
				break;
			default:
				break;
			}
		
			sendHttpRequest(task, json);

		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * OnClick listener for buttons on Number Edit screen.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.telephone_edit_button_ok: {// Click
			submitNumber();
			break;
		}
		case R.id.telephone_edit_button_cancel: {// Click
			// Hides the soft keyboard before leaving the screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
			// Returns to the list for the current mode by sending its start event; other modes
			// stay on this screen.
			switch (telephoneSettings.getCallBlockMode()) {
			case 0:
				screenController.sendEvent(UiEvent.START_TELEPHONE_CALL_BLOCK_SINGLE);
				break;
			case 1:		
				screenController.sendEvent(com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent.START_TELEPHONE_CALL_BLOCK_RANGE);
				break;
			default:
				break;
			}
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

		setActionBarTitle(R.string.telephone_menu_call_block);
		setContentView(R.layout.telephone_edit);

		numberInput = (EditText) findViewById(R.id.telephone_edit_text);
		okButton = (Button) findViewById(R.id.telephone_edit_button_ok);
		cancelButton = (Button) findViewById(R.id.telephone_edit_button_cancel);

		// Starts disabled; numberWatcher enables it once enough characters are typed or prefilled.
		okButton.setEnabled(false);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		numberInput.addTextChangedListener(numberWatcher);

		final TextView titleText = ((TextView) findViewById(R.id.telephone_edit_title));
		titleText.setText(getString(R.string.new_msg_alert_title_number));
		
		// Must be read before verifyLink, because the posted setupInputFilters uses it for the
		// prefill.
		blockEntry = telephoneSettings.getSelectedItem();
		
		verifyLink();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Refresh the input setup on the UI thread.
	 */
	@Override
	public void verifyLink() {
		
		// Posting runs setupInputFilters after onCreate returns, so the mode's title replaces the
		// generic one set in onCreate.
		UiHandler.post(new Runnable() {
			@Override
			public void run() {
				setupInputFilters();
			}
		});
    }
	
}
