/*
 * Lets the user pick a country from up to five radio buttons filled from EventJsonStore.rateJson
 * and sends the choice after a confirmation dialog. onCreate collects the five buttons and
 * dividers and fills countryNames, then verifyLink posts loadCountryList to UiHandler. OK opens
 * showConfirmDialog, whose positive button runs submitCountry; that stores the body in
 * ApiJsonStore.zoneJson, resets the rate JSON and sends task 931. The activity listens for both
 * view clicks and dialog buttons, and the two onClick overloads keep them apart.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.ApiJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.EventJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Country selection screen.
 */
public class TelephoneCountryActivity extends SettingActivity implements
        DialogInterface.OnClickListener, View.OnClickListener {

    private RadioGroup countryGroup;
    private Button okButton = null;

    protected ApiJsonStore requests = ApiJsonStore.getInstance();
    protected EventJsonStore dataStore = EventJsonStore.getInstance();
    CameraSettings countryCatalog = CameraSettings.getInstance();
    
    /**
     * Index i here pairs with index i in dividers and with position i in countryList.
     */
    List<RadioButton>countryButtons=new ArrayList<RadioButton>();
	List<View>dividers=new ArrayList<View>();
    /**
     * Maps a country code from countryList to the string resource shown on its button; several
     * codes share the generic "other" name.
     */
    @SuppressLint("UseSparseArrays")
	Map<Integer,Integer>countryNames=new HashMap<Integer,Integer>();

	/**
	 * Populate the countries using the event json data.
	 * 
	 * @throws JSONException
	 *             When a JSON parse error occurs
	 */
	private void loadCountryList() throws JSONException {

		screenController.dismissProgress();
		final JSONObject contactJson = dataStore.rateJson;
		final JSONObject dataObj = contactJson.optJSONObject("data");
		if (dataObj == null)
			return;
		// optInt yields 0 when selectedCountry is missing, so a listed code 0 would then be
		// checked.
		final int activeCountry = dataObj.optInt("selectedCountry");
        final JSONArray countryList = dataObj.optJSONArray("countryList");
        final int countryCount = countryList.length();

		// Only the first countryCount buttons and dividers are made visible here; each filled
		// button carries its code as tag for submitCountry.
		for(int index=0;index<countryCount;index++) {

			final int id = countryNames.get(countryList.getInt(index));
			countryButtons.get(index).setText(getString(id));
			countryButtons.get(index).setVisibility(View.VISIBLE);
			countryButtons.get(index).setTag(countryList.getInt(index));
			dividers.get(index).setVisibility(View.VISIBLE);
			// Example: with countryList [3, 11] and selectedCountry 11, the second button shows
			// the Holland name and is checked.
			if(activeCountry == countryList.getInt(index))
				countryGroup.check(countryButtons.get(index).getId());
		}
	}

	/**
	 * Send the selected country.
	 */
	public void submitCountry() {
		try {

			JSONObject json = new JSONObject();
            final int task = 931;

            // Finds the checked button and sends its tag; if none is checked the body stays empty.
            for(RadioButton button:countryButtons)
            {
				if (countryGroup.getCheckedRadioButtonId() == (button.getId())) {
					json.put("selectedCountry", button.getTag());
				}
			}
			requests.zoneJson = json;
			// Clears the cached rate JSON in EventJsonStore before the request is sent.
			dataStore.resetRateJson();
			sendHttpRequest(task, json);

		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Show the confirmation dialog before changing the country.
     */
    public void showConfirmDialog() {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(getString(R.string.telephone_menu_country));
        alertBuilder.setMessage(getString(R.string.hub_will_restart));
        // Both buttons report to onClick(DialogInterface, int), where only the positive one
        // submits.
        alertBuilder.setPositiveButton(getString(R.string.ok),this);
        alertBuilder.setNegativeButton(getString(R.string.cancel),this);
        final AlertDialog dialog = alertBuilder.create();
        dialog.show();
    }

	@Override
	public void onClick(DialogInterface dialog, int id) {
		
		if(id == DialogInterface.BUTTON_POSITIVE)
			submitCountry();
	}

	/**
	 * OnClick listener for the OK button.
	 * 
	 * @param v View clicked.
	 */
	@Override
	public void onClick(final View v) {

		// Only the OK button is handled; it asks for confirmation before anything is sent.
		switch (v.getId()) {

		case R.id.ok: {// Click
			showConfirmDialog();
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
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setSetupTitle();

		setActionBarTitle(R.string.telephone_menu_country);
		setContentView(R.layout.telephone_country);

		countryGroup = (RadioGroup) findViewById(R.id.coutry_radio_group);
		okButton = (Button) findViewById(R.id.ok);

		okButton.setOnClickListener(this);
		// This order fixes which list position each button and divider fills.
		countryButtons.add((RadioButton) findViewById(R.id.country1));
		countryButtons.add((RadioButton) findViewById(R.id.country2));
		countryButtons.add((RadioButton) findViewById(R.id.country3));
		countryButtons.add((RadioButton) findViewById(R.id.country4));
		countryButtons.add((RadioButton) findViewById(R.id.country5));
		dividers.add(findViewById(R.id.country_div1));
		dividers.add(findViewById(R.id.country_div2));
		dividers.add(findViewById(R.id.country_div3));
		dividers.add(findViewById(R.id.country_div4));
		dividers.add(findViewById(R.id.country_div5));
		
		// Country codes reported by the hub mapped to display names
		countryNames.put(0, R.string.telephone_country_other);
		countryNames.put(1, R.string.telephone_country_other);
		countryNames.put(3, R.string.telephone_country_poland);
		countryNames.put(4, R.string.telephone_country_czech);
		countryNames.put(5, R.string.telephone_country_slovakia);
		countryNames.put(6, R.string.telephone_country_other);
		countryNames.put(7, R.string.telephone_country_other);
		countryNames.put(8, R.string.telephone_country_other);
		countryNames.put(9, R.string.telephone_country_other);
		countryNames.put(10, R.string.telephone_country_other);
		countryNames.put(11, R.string.telephone_country_holland);
		countryNames.put(12, R.string.telephone_country_other);
		countryNames.put(13, R.string.telephone_country_other);
		countryNames.put(14, R.string.telephone_country_hungary);
		countryNames.put(15, R.string.telephone_country_other);
		countryNames.put(16, R.string.telephone_country_other);
		countryNames.put(17, R.string.telephone_country_australia);
		countryNames.put(18, R.string.telephone_country_new_zealand);
		countryNames.put(19, R.string.telephone_country_belgium);
		countryNames.put(20, R.string.telephone_country_other);
		countryNames.put(21, R.string.telephone_country_hong_kong);
		countryNames.put(22, R.string.telephone_country_malaysia);
		countryNames.put(23, R.string.telephone_country_singapore);
		countryNames.put(24, R.string.telephone_country_ukraine);
		countryNames.put(25, R.string.telephone_country_russia);
		
		// Called last, so countryButtons, dividers and countryNames are filled before the posted
		// load runs.
		verifyLink();
	}

	/**
	 * Populate elements on screen with the data fields.
	 */
	@Override
	public void verifyLink() {

		UiHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					loadCountryList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
