/*
 * Shows one of three answering-device menus (greeting, new-message alert, settings), chosen by
 * appSettings.getMenuType(), and turns item taps into dialogs, tab switches or setting requests.
 * onCreate lays out the list and calls verifyLink, which posts createLocationCallback. That
 * callback builds menuItems from the JSON held in EventJsonStore and binds it to the ListView, but
 * returns without binding while the needed "data" object is still null. A setting change is
 * confirmed in a dialog, written as a small JSON object into the shared ApiJsonStore.apiJson, and
 * sent by sendSettingRequest, which first marks a request as pending in appSettings. The created
 * flag tells onResume whether the posted callback has run yet.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.TAM_KIND;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.ApiJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.EventJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.SettingItem;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.DialogDismisser;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.ItemPickerDialogFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list click listener for menu rows and the dialog click listener whose onClick
 * sends the ring count picked in itemPicker.
 */
public class AnsweringDeviceSecondActivity extends HdcamConnectBaseActivity
		implements android.content.DialogInterface.OnClickListener, android.widget.AdapterView.OnItemClickListener {
	/**
	 * Shared singleton; apiJson is replaced with a fresh object before each setting request, so it
	 * holds only the last change sent.
	 */
	protected ApiJsonStore apiStore = ApiJsonStore.getInstance( );
	private AnsweringDeviceAdapter adapter;
	/**
	 * Created once per activity and reused each time the ring count picker is shown.
	 */
	protected ItemPickerDialogFragment itemPicker = ItemPickerDialogFragment.newInstance( );
	private ListView listView;
	/**
	 * Rebuilt by whichever build*Menu method runs; the same list is handed to the adapter and
	 * stored back into appSettings.
	 */
	List<SettingItem> menuItems;
	/**
	 * Device ring count, 1 to 9 in the settings menu, because it is used minus one as an index
	 * into a nine-entry label list.
	 */
	private int ringCount;
	private int recordingTime;
	private String remoteCode;
	private int voicePrompt;
	private boolean answeringDevice;
	private boolean baseUnitBeep;
	/**
	 * Title of the last recording-time dialog, reused as the title of the confirmation shown for
	 * recording value 3.
	 */
	private String recordingTimeTitle;
	/**
	 * Kept so requestGpsUpdates can cancel the dialog later; the same holds for resetDialog and
	 * dismissResetDialog.
	 */
	private AlertDialog recordDialog;
	private AlertDialog resetDialog;
	/**
	 * True from onCreate until createLocationCallback starts; onResume only manages the progress
	 * indicator once it is false.
	 */
	private Boolean created = false;

	private void createLocationCallback() {
		// Cleared before any early return below, so onResume treats the callback as having run
		// even while data is still awaited.
		created = false;
		CameraLogger.logTrace("onCreate mCreate false");
		EventJsonStore eventJsonStore = EventJsonStore.getInstance();

		switch( this.appSettings.getMenuType()) {
			case R.string.answering_device_menu_greeting:
				setActionBarTitle(R.string.answering_device_menu_greeting);
				buildGreetingMenu();
				break;
			case R.string.answering_device_menu_new_msg_alert:
				// With no scan data yet, the method returns before binding an adapter, leaving the
				// progress indicator showing and the list unbound.
				if (eventJsonStore.scanJson.isNull("data")) {
					CameraLogger.logTrace("refleshViewReal mBaseUnitBeepGet please Wait 継続");
					return;
				}
				CameraLogger.logTrace("refleshViewReal mBaseUnitBeepGet please Wait Close");
				// Progress is dismissed only after the awaited data is present, so the menu below
				// is built from real device values.
				appController.dismissProgress();
				setActionBarTitle(R.string.answering_device_menu_new_msg_alert);
				buildNewMsgAlertMenu();
				break;
			case R.string.answering_device_menu_settings:
				if (eventJsonStore.themeJson.isNull("data")) {
					CameraLogger.logTrace("refleshViewReal mSettingsGet please Wait 継続");
					return;
				}
				CameraLogger.logTrace("refleshViewReal mSettingsGet please Wait Close");
				appController.dismissProgress();
				setActionBarTitle(R.string.answering_device_menu_settings);
				buildSettingsMenu();
				break;
			// Any other menu type builds no items and binds no adapter.
			default:
				return;
		}
		// Runs after the chosen builder has filled menuItems, so the adapter always receives the
		// list for the current menu type.
		this.adapter = new AnsweringDeviceAdapter(getApplicationContext(), this.menuItems);
		this.listView.setAdapter(this.adapter);
		this.listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Cancels the record dialog and clears the reference, so repeated calls do nothing once it is
	 * gone.
	 */
	private void requestGpsUpdates() {
		if (this.recordDialog != null) {
			this.recordDialog.cancel();
			this.recordDialog = null;
		}
	}

	/**
	 * On OK the back key is disabled before switching to the TAM tab and calling
	 * resetSetupIfNeeded; Cancel only closes the dialog.
	 */
	private void showResetGreetingDialog() {
		this.resetDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.greeting_menu_pre_recorded))
				.setMessage(getString(R.string.dialog_message_reset_greeting))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						AnsweringDeviceSecondActivity.this.appController.setBackKeyInvalid(true);
						AnsweringDeviceSecondActivity.this.appController.selectTab(UiEvent.TAM);
						AnsweringDeviceSecondActivity.this.appController.resetSetupIfNeeded();
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create();
		this.resetDialog.show();
	}

	private void dismissResetDialog() {
		if (this.resetDialog != null) {
			this.resetDialog.cancel();
			this.resetDialog = null;
		}
	}

	/**
	 * Builds three fixed rows with no detail text; onItemClick dispatches on each row's resource
	 * id, not its position.
	 */
	private void buildGreetingMenu() {
		menuItems = appSettings.getGreetingItems();
		menuItems = new ArrayList<SettingItem>();

		SettingItem item = new SettingItem(this, R.string.greeting_menu_record_greeting);
		menuItems.add(item);

		item = new SettingItem(this, R.string.greeting_menu_check_greeting);
		menuItems.add(item);

		item = new SettingItem(this, R.string.greeting_menu_pre_recorded);
		menuItems.add(item);

		appSettings.setGreetingItems(menuItems);
	}

	private void buildSettingsMenu() {
		EventJsonStore eventJsonStore = EventJsonStore.getInstance();

		menuItems = appSettings.getSettingsItems();
		menuItems = new ArrayList<SettingItem>();

		JSONObject json = eventJsonStore.themeJson.optJSONObject("data");
		// If the theme JSON has no data object, the fields keep the values they held before this
		// call.
		if (null != json) {
			this.ringCount = json.optInt("ringCount", 1);
			this.recordingTime = json.optInt("recordingTime", 1);
			this.remoteCode = json.optString("remoteCode");
			this.voicePrompt = json.optInt("voicePrompt", 0);
			this.answeringDevice = json.optBoolean("answeringDevice", false);
		}
		// All values needed below have already been copied into fields, so the rest of the method
		// does not read the theme JSON again.
		eventJsonStore.resetThemeJson();

//Ring count
		SettingItem item = new SettingItem(this, R.string.settings_menu_ring_count);
		// Stored zero-based, matching the picker index; recordUserInteraction preselects it and
		// onClick adds one back.
		appSettings.setRingCountIndex(this.ringCount - 1);
		List<String> ringCountList = new ArrayList<>();
		ringCountList.add(getString(R.string.dialog_radio_messeage_toll_saver));
		ringCountList.add(getString(R.string.dialog_radio_messeage_2rings));
		ringCountList.add(getString(R.string.dialog_radio_messeage_3rings));
		ringCountList.add(getString(R.string.dialog_radio_messeage_4rings));
		ringCountList.add(getString(R.string.dialog_radio_messeage_5rings));
		ringCountList.add(getString(R.string.dialog_radio_messeage_6rings));
		ringCountList.add(getString(R.string.dialog_radio_messeage_7rings));
		ringCountList.add(getString(R.string.dialog_radio_messeage_8rings));
		ringCountList.add(getString(R.string.dialog_radio_messeage_9rings));
		// Example: ringCount 3 gives index 2, the three-rings label; ringCount 1 gives the first,
		// toll-saver label.
		item.setDetail(ringCountList.get(this.ringCount - 1));
		menuItems.add(item);

//Recording Time
		item = new SettingItem(this, R.string.settings_menu_recording_time);
		// Example: recordingTime 2 maps to index 1, stored in appSettings and shown as the
		// three-minute label.
		int recordingTimeIndex = toRecordingTimeIndex(this.recordingTime);
		appSettings.setRecordingTimeIndex(recordingTimeIndex);
		int resId = R.string.dialog_radio_messeage_greeting_only;
		// Index 0 shows the one-minute label and index 1 the three-minute label; index 2 (value 3)
		// and -1 (an unknown value) both keep the greeting-only label.
		switch (recordingTimeIndex) {
			case 0:
				resId = R.string.dialog_radio_messeage_1min;
				break;
			case 1:
				resId = R.string.dialog_radio_messeage_3min;
		}
		item.setDetail(getString(resId));
		menuItems.add(item);

//Remote code
		item = new SettingItem(this, R.string.settings_menu_remote_code);
		item.setDetail(this.remoteCode);
		// Stored so the remote code edit screen opened from onItemClick can read the current code.
		appSettings.setRemoteCode(this.remoteCode);
		menuItems.add(item);

//Voice Prompt
		appSettings.setVoicePromptIndex(this.voicePrompt);
		// The row appears only where the area offers two or more languages; with a single option
		// there is nothing to choose.
		if (hasMultipleVoicePrompts()) {
			item = new SettingItem(this, R.string.settings_menu_voice_prompt);
			item.setDetail(getVoicePromptName(this.voicePrompt));
			menuItems.add(item);
		}
		item = new SettingItem(this, R.string.setting_answering_device);
		// The on/off state is carried by the item's enabled flag rather than by detail text.
		item.setEnabled(this.answeringDevice);
		menuItems.add(item);

		appSettings.setSettingsItems(menuItems);
	}

	/**
	 * Returns the languages offered for the current area code, tested one code at a time with the
	 * first match winning. Array order matters: the voicePrompt value sent to the device is a
	 * position in this array, so reordering entries changes which language an index means.
	 */
	private String[] getVoicePromptOptions() {
		String english = getString(R.string.dialog_radio_messeage_english);
		String spanish = getString(R.string.dialog_radio_messeage_espanol);
		String french = getString(R.string.dialog_radio_messeage_francais);
		String portuguese = getString(R.string.dialog_radio_messeage_portugues);
		String german = getString(R.string.dialog_radio_messeage_german);
		String italian = getString(R.string.dialog_radio_messeage_italian);
		String greek = getString(R.string.dialog_radio_messeage_greek);
		String turkish = getString(R.string.dialog_radio_messeage_turkish);
		String dutch = getString(R.string.dialog_radio_messeage_dutch);
		String czech = getString(R.string.dialog_radio_messeage_czech);
		String slovak = getString(R.string.dialog_radio_messeage_slovakia);
		String polish = getString(R.string.dialog_radio_messeage_polish);
		String hungarian = getString(R.string.dialog_radio_messeage_hungarian);
		String russian = getString(R.string.dialog_radio_messeage_russian);

		int area = appSettings.getAreaCode();
		if (area == AREA_CODE.USA.getCode()) {
			return new String[]{english, spanish};
		}

		if (area == AREA_CODE.C.getCode()) {
			return new String[] { english, french };
		}

		if (area == AREA_CODE.AG.getCode()) {
			return new String[]{spanish};
		}

		if (area == AREA_CODE.SP.getCode()) {
			return new String[]{spanish};
		}

		if (area == AREA_CODE.ME.getCode()) {
			return new String[]{spanish};
		}

		if (area == AREA_CODE.LC.getCode()) {
			return new String[]{spanish};
		}

		if (area == AREA_CODE.G.getCode()) {
			return new String[]{german};
		}

		if (area == AREA_CODE.AR.getCode()) {
			return new String[]{german};
		}

		if (area == AREA_CODE.PR.getCode()) {
			return new String[]{german};
		}

		if (area == AREA_CODE.JT.getCode()) {
			return new String[]{italian};
		}

		if (area == AREA_CODE.GR.getCode()) {
			return new String[]{greek};
		}

		if (area == AREA_CODE.TR.getCode()) {
			return new String[]{turkish};
		}

		if (area == AREA_CODE.SL.getCode()) {
			return new String[]{german, french, italian};
		}

		if (area == AREA_CODE.SL1.getCode()) {
			return new String[]{german, french, italian};
		}

		if (area == AREA_CODE.FR.getCode()) {
			return new String[]{french};
		}

		if (area == AREA_CODE.TU.getCode()) {
			return new String[]{french};
		}

		if (area == AREA_CODE.NL.getCode()) {
			return new String[]{dutch};
		}

		if (area == AREA_CODE.BL.getCode()) {
			return new String[]{dutch, french};
		}

		if (area == AREA_CODE.CE.getCode()) {
			return new String[]{czech};
		}

		if (area == AREA_CODE.SK.getCode()) {
			return new String[]{slovak};
		}

		if (area == AREA_CODE.FX.getCode()) {
			return new String[]{english, czech, slovak, polish, hungarian};
		}

		if (area == AREA_CODE.PD.getCode()) {
			return new String[]{polish, hungarian};
		}

		if (area == AREA_CODE.HG.getCode()) {
			return new String[]{hungarian};
		}

		if (area == AREA_CODE.RU.getCode()) {
			return new String[]{russian};
		}

		if (area == AREA_CODE.UA.getCode()) {
			return new String[]{russian};
		}

		if (area == AREA_CODE.UC.getCode()) {
			return new String[]{russian};
		}

		if (area == AREA_CODE.CA.getCode()) {
			return new String[]{russian};
		}

		if (area == AREA_CODE.LA.getCode()) {
			return new String[]{spanish, portuguese};
		}

		if (area == AREA_CODE.LB.getCode()) {
			return new String[]{portuguese};
		}

		// Any area code not matched above offers English alone, which also hides the voice prompt
		// row.
		return new String[]{english};
	}

	/**
	 * Builds the full option list just to count it; true only for areas listed with two or more
	 * languages.
	 */
	private boolean hasMultipleVoicePrompts() {
		return getVoicePromptOptions().length > 1;
	}

	/**
	 * Reads only baseUnitBeep from the scan JSON; if data is missing, the previous field value is
	 * shown.
	 */
	private void buildNewMsgAlertMenu() {
		EventJsonStore eventJsonStore = EventJsonStore.getInstance();

		JSONObject json = eventJsonStore.scanJson.optJSONObject("data");
		if (null != json) {
			this.baseUnitBeep = json.optBoolean("baseUnitBeep", false);
		}
		menuItems = appSettings.getNewMsgItems();
		menuItems = new ArrayList();

		SettingItem item = new SettingItem(this, R.string.new_msg_alert_title_outgoing_call);
		menuItems.add(item);

		item = new SettingItem(this, R.string.new_msg_alert_title_base_unit_beep);
		// The beep switch state is carried by the enabled flag, as with the answering device row.
		item.setEnabled(this.baseUnitBeep);
		menuItems.add(item);

		appSettings.setNewMsgItems(menuItems);
	}

	/**
	 * Type 2 shows the record-now message and type 4 the reset-greeting message; any other type
	 * shows an empty message. OK switches to the TAM tab, relying on the TAM kind set by the
	 * caller.
	 */
	private void showRecordDialog(int type) {
		String sMessage = "";
		switch (type) {
			case 2:
				sMessage = getString(R.string.dialog_message_record_now);
				break;
			case 4:
				sMessage = getString(R.string.dialog_message_reset_greeting);
		}
		this.recordDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.greeting_menu_record_greeting))
				.setMessage(sMessage).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						AnsweringDeviceSecondActivity.this.appController.selectTab(UiEvent.TAM);
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create();
		this.recordDialog.show();
	}

	/**
	 * Out-of-range values fall back to the first option; example: value 3 with two options returns
	 * the first language.
	 */
	private String getVoicePromptName(int value) {
		String[] list = getVoicePromptOptions();
		if ((value < 0) || (value >= list.length)) {
			value = 0;
		}
		return list[value];
	}

	/**
	 * Second confirmation used only for recording value 3; its title comes from
	 * recordingTimeTitle, which showSettingDialog sets before this can be reached.
	 */
	private void showChangeRecordingTimeDialog(final int value) {
		new AlertDialog.Builder(this).setTitle(this.recordingTimeTitle).setMessage(getString(R.string.settings_menu_change_recording_time))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						AnsweringDeviceSecondActivity.this.appController.resetSetupIfNeeded();
						JSONObject json = new JSONObject();
						try {
							json.put("recordingTime", value);
							// The confirmed value is sent only after OK here; Cancel sends
							// nothing.
							AnsweringDeviceSecondActivity.this.apiStore.apiJson = json;
							AnsweringDeviceSecondActivity.this.appController.resetSetupIfNeeded();
							AnsweringDeviceSecondActivity.this.sendSettingRequest(909, AnsweringDeviceSecondActivity.this.apiStore.apiJson);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * Maps device values 1, 2, 3 to list indexes 0, 1, 2; anything else gives -1.
	 */
	private int toRecordingTimeIndex(int value) {
		int index;
		switch (value) {
			case 1:
				index = 0;
				break;
			case 2:
				index = 1;
				break;
			case 3:
				index = 2;
				break;
			default:
				index = -1;
				break;
		}

		return index;
	}

	/**
	 * Inverse of toRecordingTimeIndex: index 1 gives value 2, and a round trip returns the
	 * original for 1 to 3.
	 */
	private int toRecordingTimeValue(int index) {
		int value;
		switch (index) {
			case 0:
				value = 1;
				break;
			case 1:
				value = 2;
				break;
			case 2:
				value = 3;
				break;
			default:
				value = -1;
				break;
		}

		return value;
	}

	/**
	 * Shows the ring count picker with the stored zero-based index preselected; the choice is sent
	 * from onClick.
	 */
	public void recordUserInteraction() {
		updateSession();

		this.itemPicker.setItems(startOutsideHouseConnect());
		this.itemPicker.setSelectedIndex(this.appSettings.getRingCountIndex());
		this.itemPicker.show(getFragmentManager(), "dialog");
	}

	/**
	 * The ring count options depend on the area: FR gets the five-entry resource array; TU, CE, SK
	 * and FX get the six-entry array; E, EX, AL, NZ, AZ, HK and HM get the nine-entry array; every
	 * other area gets the seven-entry array.
	 */
	public String[] startOutsideHouseConnect() {
		int areaCode = this.appSettings.getAreaCode();
		if (areaCode == AREA_CODE.FR.getCode()) {
			return getResources().getStringArray(R.array.radio_button_ring_count_5);
		} else if ((areaCode != AREA_CODE.TU.getCode()) && (areaCode != AREA_CODE.CE.getCode()) && (areaCode != AREA_CODE.SK.getCode()) && (areaCode != AREA_CODE.FX.getCode())) {
			if ((areaCode != AREA_CODE.E.getCode()) && (areaCode != AREA_CODE.EX.getCode()) && (areaCode != AREA_CODE.AL.getCode())
					&& (areaCode != AREA_CODE.NZ.getCode()) && (areaCode != AREA_CODE.AZ.getCode()) && (areaCode != AREA_CODE.HK.getCode())
					&& (areaCode != AREA_CODE.HM.getCode())) {
				return getResources().getStringArray(R.array.radio_button_ring_count_7);
			}
			return getResources().getStringArray(R.array.radio_button_ring_count_9);
		} else {
			return getResources().getStringArray(R.array.radio_button_ring_count_6);
		}
	}

	/**
	 * Handles the recording time and voice prompt rows; for any other menuId no items are loaded
	 * and the title stays empty.
	 */
	public void showSettingDialog(final int menuId) {
		int selectValue = -1;
		String[] items = null;
		String dialogTitle = "";

		switch (menuId) {
			case R.string.settings_menu_recording_time:
				dialogTitle = getString(R.string.settings_menu_recording_time);
				this.recordingTimeTitle = dialogTitle;
				items = getResources().getStringArray(R.array.radio_button_recording_time);
				selectValue = this.appSettings.getRecordingTimeIndex();
				break;
			case R.string.settings_menu_voice_prompt:
				dialogTitle = getString(R.string.settings_menu_voice_prompt);
				items = getVoicePromptOptions();
				selectValue = this.appSettings.getVoicePromptIndex();
				break;
		}

		new AlertDialog.Builder(this).setTitle(dialogTitle)
				.setSingleChoiceItems(items, selectValue, new DialogInterface.OnClickListener() {
					// Each tap stores the chosen index in appSettings at once, before OK is
					// pressed.
					public void onClick(DialogInterface dialog, int which) {
						switch (menuId) {
							case R.string.settings_menu_recording_time:
								AnsweringDeviceSecondActivity.this.appSettings.setRecordingTimeIndex(which);
								break;
							case R.string.settings_menu_voice_prompt:
								AnsweringDeviceSecondActivity.this.appSettings.setVoicePromptIndex(which);
						}
					}
				}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						JSONObject json = new JSONObject();
						try {
							switch (menuId) {
								case R.string.settings_menu_recording_time:
									// Example: index 1 becomes value 2 and is sent as
									// {"recordingTime":2}; index 2 becomes value 3.
									int value = AnsweringDeviceSecondActivity.this.toRecordingTimeValue(AnsweringDeviceSecondActivity.this.appSettings.getRecordingTimeIndex());
									// Value 3 is not sent here but diverted to the extra
									// confirmation dialog, which sends it itself.
									if (value == 3) {
										AnsweringDeviceSecondActivity.this.showChangeRecordingTimeDialog(value);
										return;
									}
									json.put("recordingTime", value);
									break;
								case R.string.settings_menu_voice_prompt:
									// The voice prompt is sent as the chosen position in
									// getVoicePromptOptions.
									json.put("voicePrompt", AnsweringDeviceSecondActivity.this.appSettings.getVoicePromptIndex());
							}
							// Only one key is set per request, so each OK sends a single changed
							// setting.
							AnsweringDeviceSecondActivity.this.apiStore.apiJson = json;
							AnsweringDeviceSecondActivity.this.appController.resetSetupIfNeeded();
							AnsweringDeviceSecondActivity.this.sendSettingRequest(909, AnsweringDeviceSecondActivity.this.apiStore.apiJson);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).create().show();
	}

	/**
	 * Sets the pending flag before sending; onResume reads it to keep the progress indicator up.
	 * If sendRequest throws JSONException, the trace is printed and the flag stays set.
	 */
	public void sendSettingRequest(int type, JSONObject apiSetting) {
		this.appSettings.setRequestPending(true);
		try {
			this.networkManager.sendRequest(0, type, apiSetting, (UiEvent) null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showPreviewFrame() {
		// Not cancelable by the user; DialogDismisser closes it after 2000 ms.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.greeting_menu_pre_recorded))
				.setMessage(getString(R.string.dialog_message_pre_recorded)).setCancelable(false).create();
		dialog.show();
		DialogDismisser.dismissDelayed(dialog, 2000L);
	}

	@Override
	public void onTemperatureHelpClick() {
		requestGpsUpdates();
		dismissResetDialog();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.appController.resetSetupIfNeeded();
		JSONObject json = new JSONObject();
		try {
			json.put("ringCount", this.itemPicker.getSelectedIndex() + 1);
			this.apiStore.apiJson = json;
			sendSettingRequest(909, this.apiStore.apiJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(3);
		setSetupTitle();
		setActionBarTitle(R.string.answering_device_menu_title);
		setContentView(R.layout.answering_device_second);
		this.listView = ((ListView) findViewById(R.id.list_answering_device_second));
		this.listView.setOnItemClickListener(this);
		created = true;
		CameraLogger.logTrace("onCreate mCreate true");
		verifyLink();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are looked up through the adapter, which exists only after createLocationCallback
		// has bound a menu.
		SettingItem item = (SettingItem) this.adapter.getItem(position);
		if (item == null) {
			return;
		}
		UiEvent event = null;
		switch (this.appSettings.getMenuType()) {
			case R.string.answering_device_menu_greeting:
				// Every inner case returns, so control never falls through into the new-message
				// case below.
				switch (item.getResourceId()) {
					case R.string.greeting_menu_check_greeting:
						this.appController.setSecurityTamId(R.string.greeting_menu_check_greeting);
						this.appController.selectTab(UiEvent.TAM);
						return;
					case R.string.greeting_menu_pre_recorded:
						this.appController.setSecurityTamId(R.string.greeting_menu_pre_recorded);
						showResetGreetingDialog();
						return;
					case R.string.greeting_menu_record_greeting:
						this.appController.setSecurityTamId(R.string.greeting_menu_record_greeting);
						// The TAM kind is set before the record dialog, whose OK switches to the
						// TAM tab.
						this.modelInterface.setTamKind(TAM_KIND.SECURITY_RECORD_GREETING);
						showRecordDialog(2);
						return;
					default:
						return;
				}
			case R.string.answering_device_menu_new_msg_alert:
				EventJsonStore eventJsonStore = EventJsonStore.getInstance();
				// Both rows of the new-message menu take this path, whichever row was tapped.
				this.appController.selectTab(UiEvent.START_ANS_DEV_NEW_MSG_ALERT_OUTGOING_DETAIL);

				// The outgoing number and name are blanked, and the view JSON is reset, before
				// request 906 is sent without a body.
				this.appSettings.setOutgoingNumber("");
				this.appSettings.setOutgoingName("");

				eventJsonStore.resetViewJson();

				sendSettingRequest(906, null);
				return;
			case R.string.answering_device_menu_settings:
				int resId = item.getResourceId();

				if (R.string.settings_menu_remote_code == resId) {
					// The remote code row opens an edit screen instead of a dialog, so it records
					// the item by resource id rather than position.
					this.appSettings.setSelectedSettingItem(R.string.settings_menu_remote_code);
					event = UiEvent.START_ANS_DEV_EDIT;
				} else {
					// Every settings row other than remote code records its list position before
					// its picker or dialog opens.
					this.appSettings.setSelectedItemIndex(position);
					if (R.string.settings_menu_ring_count == resId) {
						recordUserInteraction();
						return;
					} else {
						showSettingDialog(resId);
					}
				}
				if (event != null) {
					this.appController.selectTab(event);
				}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!created) {
			if (this.appSettings.isSettingsRequestPending()) {
				CameraLogger.logTrace("onResume mSettingsGet please Wait 継続");
				// This early return also skips clearSecurityTamId below.
				return;
			} else {
				CameraLogger.logTrace("onResume please Wait Close");
				appController.dismissProgress();
			}
		}
		this.appController.clearSecurityTamId();
	}

	@Override
	public void verifyLink() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				createLocationCallback();
			}
		});
	}
}
