/*
 * Shows the second-level telephone menu picked by the menu id stored in appSettings. That menu is
 * either the phone-number settings (international code, country code, trunk prefix), read from the
 * event store's mode JSON, or the line settings (dial mode, flash time, line mode), read from its
 * menu JSON. onCreate sets up the list and calls verifyLink, which posts loadMenu to the handler;
 * loadMenu builds the rows and attaches a fresh adapter. Tapping a phone-number row hands off to
 * the edit screen, while tapping a line row opens a choice or number-picker dialog. The dialog
 * leaves the chosen index in appSettings, and saveSetting turns it into a JSON body holding the
 * changed key and sends it with an HTTP request.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.security.settings.ApiJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.EventJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.SettingItem;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneMenuSecondActivity extends SettingActivity implements
		AdapterView.OnItemClickListener {

	private TelephoneMenuSecondAdapter adapter;
	private ListView listView;

	/**
	 * Rows currently shown, and the same list the adapter holds. The selected index in appSettings
	 * points into this list.
	 */
	List<SettingItem> items;

	protected ApiJsonStore settingsStore = ApiJsonStore.getInstance();

	/**
	 * Phone-number values from the mode JSON. When a key cannot be read they keep their earlier
	 * values, which are null at first.
	 */
	private String internationalCode;
	private String countryCode;
	private String trunkPrefix;

	/**
	 * Line values taken from the menu JSON only while still unset (null, or a negative flash
	 * time). A value saved on this screen therefore survives later reloads of the menu.
	 */
	private Boolean dialMode;
	private int flashTime = -1;
	private Boolean lineMode;

	private void showChoiceDialog(String title, String[] items, final int flag) {
		// Seeds the selection with the current choice, so pressing OK without tapping an option
		// saves the value already in effect.
		appSettings.setSelectedValue(flag);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(
				title).setSingleChoiceItems(items, flag,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						appSettings.setSelectedValue(which);
					}
				});
		dialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveSetting();
					}
				});
		dialog.create().show();
	}

	private void loadMenu() {
		EventJsonStore eventStore = EventJsonStore.getInstance();

		// Leaves the screen before anything is drawn when the JSON that the chosen menu needs has
		// no data.
		int stringID = appSettings.getMenuId();
		switch (stringID) {
		case R.string.telephone_menu_phone_number_settings:
			if (eventStore.modeJson.isNull("data")) {
				appController.goBack();
				return;
			}
			break;
		case R.string.telephone_menu_set_tel_line:
			if (eventStore.menuJson.isNull("data")) {
				appController.goBack();
				return;
			}
			break;

		default:
			break;
		}
		appController.refreshScreen();
		// 1st, set title .
		switch (stringID) {
		case R.string.telephone_menu_phone_number_settings:
			setActionBarTitle(stringID);
			buildPhoneNumberItems();
			break;
		case R.string.telephone_menu_set_tel_line:
			setActionBarTitle(stringID);

			// Defaults apply only to keys missing from data: dial mode true, flash-time index 10,
			// line mode false.
			JSONObject data = eventStore.menuJson.optJSONObject("data");
			if (data != null) {
				if (dialMode == null) {
					dialMode = data.optBoolean("dialMode", true);
				}
				if (flashTime < 0) {
					flashTime = data.optInt("flashTime", 10);
				}
				if (lineMode == null) {
					lineMode = data.optBoolean("lineMode", false);
				}
			}
			buildLineSettingItems();
			break;
		default:
			// Any other menu id returns here, so no adapter is attached and the list is not shown.
			return;
		}

		adapter = new TelephoneMenuSecondAdapter(getApplicationContext(), items);
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * The rows vary: the dial-mode row is left out for the listed area codes, and the line-mode
	 * row appears only when the line type is 0. Because of this, rows are later matched by their
	 * text, not their position. For example, with an excluded area code and line type 0, the list
	 * is flash time then line mode, and index 0 means flash time.
	 */
	private void buildLineSettingItems() {
		items = appSettings.getLineItems();
		items = new ArrayList<SettingItem>();

		int countryCode = appSettings.getAreaCode();
		if (countryCode != AREA_CODE.E.getCode()
				&& countryCode != AREA_CODE.G.getCode()
				&& countryCode != AREA_CODE.SL.getCode()
				&& countryCode != AREA_CODE.SL1.getCode()
				&& countryCode != AREA_CODE.AR.getCode()
				&& countryCode != AREA_CODE.NL.getCode()
				&& countryCode != AREA_CODE.BL.getCode()
				&& countryCode != AREA_CODE.AL.getCode()
				&& countryCode != AREA_CODE.NZ.getCode()
				&& countryCode != AREA_CODE.AZ.getCode()
				&& countryCode != AREA_CODE.NE.getCode()) {
			SettingItem dialModeItem = new SettingItem();
			dialModeItem.setText(getString(R.string.set_tel_line_title_dial_mode));
			items.add(dialModeItem);
		}

		SettingItem flashTimeItem = new SettingItem();
		flashTimeItem.setText(getString(R.string.set_tel_line_title_flash_time));
		items.add(flashTimeItem);

		if (appSettings.getLineType() == 0) {
			SettingItem lineModeItem = new SettingItem();
			lineModeItem.setText(getString(R.string.set_tel_line_title_line_mode));
			items.add(lineModeItem);
		}
		appSettings.setLineItems(items);
	}

	/**
	 * If data or any key is missing, getString throws and the remaining reads are skipped. The
	 * earlier field values are then still used as row details and saved into appSettings.
	 */
	private void buildPhoneNumberItems() {
		items = appSettings.getPhoneItems();
		items = new ArrayList<SettingItem>();

		EventJsonStore eventStore = EventJsonStore.getInstance();
		try {
			internationalCode = eventStore.modeJson.getJSONObject("data")
					.getString("internationalCode");
			countryCode = eventStore.modeJson.getJSONObject("data").getString(
					"countryCode");
			trunkPrefix = eventStore.modeJson.getJSONObject("data").getString(
					"trunkPrefix");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SettingItem icodeItem = new SettingItem();
		icodeItem.setText(getString(R.string.phone_number_settings_title_international_code));
		icodeItem.setDetail(internationalCode);
		items.add(icodeItem);
		appSettings.setInternationalCode(internationalCode);

		SettingItem ccodeItem = new SettingItem();
		ccodeItem.setText(getString(R.string.phone_number_settings_title_country_code));
		ccodeItem.setDetail(countryCode);
		items.add(ccodeItem);
		appSettings.setCountryCode(countryCode);

		SettingItem trunkItem = new SettingItem();
		trunkItem.setText(getString(R.string.phone_number_settings_title_trunk_prefix));
		trunkItem.setDetail(trunkPrefix);
		items.add(trunkItem);
		appSettings.setTrunkPrefix(trunkPrefix);
		appSettings.setPhoneItems(items);
	}

	private void onSettingSelected() {
		SettingItem selectedItem = items.get(appSettings.getSelectedIndex());
		if (selectedItem.getText().equals(
				getString(R.string.set_tel_line_title_dial_mode))) {
			// Index 0 of the choice array stands for true and index 1 for false. saveSetting
			// reverses the same mapping.
			showChoiceDialog(getString(R.string.set_tel_line_title_dial_mode),
					getResources()
							.getStringArray(R.array.radio_button_dial_mode),
					dialMode ? 0 : 1);
		} else if (selectedItem.getText().equals(
				getString(R.string.set_tel_line_title_flash_time))) {
			// The flash-time value is passed straight in as the picker index.
			showNumberPickerDialog(
					getString(R.string.set_tel_line_title_flash_time),
					getResources()
							.getStringArray(R.array.number_picker_flash_time),
					flashTime);
		} else if (selectedItem.getText().equals(
				getString(R.string.set_tel_line_title_line_mode))) {
			showChoiceDialog(
					getString(R.string.set_tel_line_title_line_mode),
					getResources().getStringArray(
							R.array.radio_button_line_mode),
					lineMode ? 0 : 1);
		}
	}

	private void showNumberPickerDialog(String title, String[] array, int intial) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.number_picker, null);
		final NumberPicker picker = (NumberPicker) view
				.findViewById(R.id.number_picker);
		picker.setDisplayedValues(array);
		// Picker values are array indexes from 0 to length − 1, with the array strings shown in
		// their place. The index, not the label, is what gets saved.
		picker.setMaxValue(array.length - 1);
		picker.setMinValue(0);
		picker.setFocusableInTouchMode(true);
		picker.setValue(intial);
		TextView unit = (TextView) view.findViewById(R.id.picker_right_text);
		unit.setText(getString(R.string.dialog_picker_unit_msec));
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setTitle(title).setView(view);
		dialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing focus ends any edit in the picker's text field before its value
						// is read.
						picker.clearFocus();
						appSettings.setSelectedValue(picker.getValue());
						saveSetting();
					}
				});
		dialog.create().show();
	}

	public void saveSetting() {
		try {
			JSONObject postData = new JSONObject();
			EventJsonStore eventStore = EventJsonStore.getInstance();
			// Depends on onItemClick having stored the index of the tapped row.
			SettingItem selectedItem = items.get(appSettings
					.getSelectedIndex());

			// Only the key for the tapped row goes into postData. For example, choosing index 1 in
			// the dial-mode dialog sends {"dialMode":false} and sets dialMode to false, so
			// reopening the dialog preselects index 1.
			if (selectedItem.getText().equals(
					getString(R.string.set_tel_line_title_dial_mode))) {
				postData.put("dialMode",
						appSettings.getSelectedValue() == 0 ? true : false);
				dialMode = appSettings.getSelectedValue() == 0 ? true : false;
			} else if (selectedItem.getText().equals(
					getString(R.string.set_tel_line_title_flash_time))) {
				postData.put("flashTime", appSettings.getSelectedValue());
				flashTime = appSettings.getSelectedValue();
			} else if (selectedItem.getText().equals(
					getString(R.string.set_tel_line_title_line_mode))) {
				postData.put("lineMode",
						appSettings.getSelectedValue() == 0 ? true : false);
				lineMode = appSettings.getSelectedValue() == 0 ? true : false;
			}
			// Keeps the posted body in the settings store and resets the event store's mode JSON
			// before the request is sent.
			settingsStore.notifyJson = postData;
			eventStore.resetModeJson();
			sendHttpRequest(919, postData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSetupTitle();
		this.setActionBarTitle(R.string.telephone_menu_title);

		setContentView(R.layout.telephone_menu_second);

		listView = (ListView) findViewById(R.id.list_telephone_menu_second);
		listView.setOnItemClickListener(this);
		// Skips the menu load when the activity is already finishing.
		if (this.isFinishing())
			return;

		verifyLink();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItem returns null for a position past the end of the list, which ends the click here.
		SettingItem item = (SettingItem) adapter.getItem(position);
		if (item == null) {
			return;
		}
		// Stored before the edit screen or any dialog runs, because they find the tapped row
		// through this index.
		appSettings.setSelectedIndex(position);
		int stringID = appSettings.getMenuId();
		switch (stringID) {
		case R.string.telephone_menu_phone_number_settings:
			this.appController
					.handleUiEvent(UiEvent.START_TELEPHONE_EDIT);
			break;
		case R.string.telephone_menu_set_tel_line:
			onSettingSelected();
			break;
		default:
			break;
		}
	}

	@Override
	public void verifyLink() {
		// Posting defers loadMenu until the handler runs it, after onCreate has returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadMenu();
			}
		});
	}
}
