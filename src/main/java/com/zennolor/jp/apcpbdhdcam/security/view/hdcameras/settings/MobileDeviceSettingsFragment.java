/*
 * Builds the settings screen for this phone: its name, the remote access mode, speaker and
 * microphone levels, and a link to the country/region screen. A confirmed name edit is stored and
 * sent once per base listed by ModelInterface, with requestCount and responseCount tracking those
 * requests so the name label is refreshed only after the matching number of successful replies.
 * Slider positions 0..4 are kept as levels -2..+2 in a DspConfig that is saved when a slider is
 * released. The remote access choice is written to settingsStore as soon as an item is picked.
 * onCreateView must run first, because it binds every view and loads the DspConfig that the other
 * methods use.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.model.DspConfig;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.SingleChoiceDialog2;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.CameraNameDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.CommonInputDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileDeviceSettingsFragment extends BaseSettingFragment implements SeekBar.OnSeekBarChangeListener {
	private SeekBar speakerSlider;
	private SeekBar microphoneSlider;
	private TextView smartphoneNameText;
	private TextView remoteAccessText;
	private LinearLayout remoteAccessLayout;
	private LinearLayout countryRegionLayout;
	private LinearLayout nameLayout;
	/**
	 * Set in onCreateView from the stored mode, and used only to choose the label shown at start.
	 */
	private int remoteAccessIndex;
	private TextView speakerValue;
	private TextView microphoneValue;
	/**
	 * Held so onSettingUpdate can read the typed name; it is set to null once the name has been
	 * handled.
	 */
	private CommonInputDialog nameDialog;
	/**
	 * The most recently opened choice dialog; onIntEvent writes the picked index into it before
	 * reading the mode back.
	 */
	private SingleChoiceDialog2 choiceDialog;
	private DspConfig dspConfig;
	/**
	 * Counts successful replies to request 30415 since the last name save; onWebSocketResult
	 * compares it with requestCount.
	 */
	private int responseCount = 0;
	/**
	 * Counts only requests that were actually sent, so a base skipped for an invalid id does not
	 * hold back completion.
	 */
	private int requestCount = 0;

	public static MobileDeviceSettingsFragment newInstance() {
		Bundle args = new Bundle();
		MobileDeviceSettingsFragment fragment = new MobileDeviceSettingsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void showNameDialog() {
		nameDialog = new CommonInputDialog(
				getString(R.string.hdcameras_set_name),
				getString(R.string.hdcameras_set_mobile_name_message),
				settingsStore.getSmartphoneName(false),
				getString(R.string.hdcameras_ok),
				getString(R.string.hdcameras_cancel));
		showDialog(nameDialog);
	}

	/**
	 * Maps the stored mode to a list index; any stored value other than 1 gives index 0.
	 */
	private int getRemoteAccessModeIndex() {
		switch (settingsStore.getRemoteAccessMode()) {
			case 0:
				return 0;
			case 1:
				return 1;
			default:
				return 0;
		}
	}

	/**
	 * Mode 0 shows the UDP label; every other value, including unknown ones, shows the TCP label.
	 */
	private String getRemoteAccessLabel(int remoteAccessMode) {
		switch (remoteAccessMode) {
			case 0:
				return getString(R.string.hdcameras_udp);
			case 1:
				return getString(R.string.hdcameras_tcp);
			default:
				return getString(R.string.hdcameras_tcp);
		}
	}

	/**
	 * Index 0 gives mode 0, and any other index gives mode 1.
	 */
	private int getRemoteAccessModeFromDialog() {
		switch (choiceDialog.getSelectedIndex()) {
			case 0:
				return 0;
			default:
				return 1;
		}
	}

	/**
	 * The name is stored before the label is updated, and the label is then read back from the
	 * store rather than taken from the argument.
	 */
	private void saveSmartphoneName(int baseNo, String smartPhoneName) {
		settingsStore.setSmartphoneName(smartPhoneName);
		if (!smartphoneNameText.getText().equals(smartPhoneName)) {
			smartphoneNameText.setText(settingsStore.getSmartphoneName(false));
		}
		sendSmartphoneName(baseNo, smartPhoneName);
		CameraLogger.logTrace("Update smart phone name ["
				+ smartPhoneName
				+ "] for baseNo: "
				+ baseNo);
	}

	/**
	 * Acts only while the name dialog with the current tag is still showing. Both counters are
	 * reset before the new round of requests. With three listed bases, the name is saved three
	 * times and up to three requests are sent.
	 */
	@Override
	public void onSettingUpdate() {
		if (!TextUtils.isEmpty(dialogTag)) {
			DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(dialogTag);
			if (dialogFragment != null && dialogFragment.getShowsDialog()) {
				if (CommonInputDialog.CommonInputSettingKey.SETTING_NAME.name().equals(dialogTag)) {
					responseCount = 0;
					requestCount = 0;
					String inputName = nameDialog.getInputName();

					// With a null or empty list, the name is neither stored nor sent, and the
					// dialog is still released.
					List<BaseUnitData> baseList = ModelInterface.getInstance().getBaseInfos(true);

					if (baseList != null && !baseList.isEmpty()) {
						CameraLogger.logTrace("BaseStationRegistered size: " + baseList.size());
						for (BaseUnitData base : baseList) {
							saveSmartphoneName(base.getId(), inputName);
						}
					}

					nameDialog = null;
				}
			}
		}
	}

	/**
	 * The incoming code is the index of the picked item. It is written into the dialog first, so
	 * getRemoteAccessModeFromDialog reads the new choice; the label and the store are updated only
	 * for the remote access dialog.
	 */
	@Override
	public void onIntEvent(int requestCode) {
		CameraLogger.logTrace("click OK on diaglog fragment !!!" + requestCode);
		if (choiceDialog != null) {
			choiceDialog.setSelectedIndex(requestCode);
			if (SingleChoiceDialog2.DialogType.SET212_REMOTE_ACCESS_MODE.name()
					.equals(dialogTag)) {
				remoteAccessText.setText(getRemoteAccessLabel(getRemoteAccessModeFromDialog()));
				settingsStore.setRemoteAccessMode(getRemoteAccessModeFromDialog());
			}
		}

	}

	private void showChoiceDialog(SingleChoiceDialog2.DialogType type, int checkedIndex, String[] items) {
		choiceDialog = new SingleChoiceDialog2(type);
		choiceDialog.setSelectedIndex(checkedIndex);
		choiceDialog.setItems(items);
		showDialog(choiceDialog);
	}

	// Slider progress 0..4 maps to level -2..+2
	private int toSliderValue(int progress) {
		return (progress - 2);
	}

	/**
	 * Clamps before shifting, so out-of-range levels pin to an end: 5 gives progress 4, and -7
	 * gives progress 0.
	 */
	private int toSliderProgress(int value) {
		if (value < -2) {
			value = -2;
		} else if (value > 2) {
			value = 2;
		}
		return (value + 2);
	}

	public int getSpeakerLevel() {
		return toSliderValue(speakerSlider.getProgress());
	}

	public int getMicrophoneLevel() {
		return toSliderValue(microphoneSlider.getProgress());
	}

	public void setSpeakerLevel(int value) {
		int progress = toSliderProgress(value);
		speakerSlider.setProgress(progress);
		updateSliderLabel(speakerSlider);
	}

	public void setMicrophoneLevel(int value) {
		int progress = toSliderProgress(value);
		microphoneSlider.setProgress(progress);
		updateSliderLabel(microphoneSlider);
	}

	/**
	 * Returns null for any SeekBar other than the two bound here, which makes updateSliderLabel do
	 * nothing.
	 */
	private TextView findValueView(SeekBar slider) {
		if (slider == speakerSlider) {
			return speakerValue;
		} else if (slider == microphoneSlider) {
			return microphoneValue;
		}
		return null;
	}

	/**
	 * Positive levels get a plus sign; for example progress 3 shows "+1", 2 shows "0" and 0 shows
	 * "-2".
	 */
	private void updateSliderLabel(SeekBar seekBar) {
		TextView valueView = findValueView(seekBar);
		if (valueView != null) {
			int value = seekBar.getProgress() - 2;
			String label = String.valueOf(value);
			if (value > 0) {
				label = "+" + label;
			}
			valueView.setText(label);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		updateSliderLabel(seekBar);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		updateSliderLabel(seekBar);
	}

	/**
	 * Both levels are written and saved on every release, even when only one slider moved.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		updateSliderLabel(seekBar);
		dspConfig.setSpeakerVolume(getSpeakerLevel());
		dspConfig.setMicrophoneVolume(getMicrophoneLevel());
		dspConfig.save(settingActivity.getApplicationContext());
	}


	@Override
	public HdcamerasSettingActivity.SettingScreen getSettingItem() {
		return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_LIST;
	}

	public void onRangeChanged(int minRange, int maxRange) {
	}

	/**
	 * Returns without sending anything when the base's id is rejected by networkManager.
	 * requestCount rises only after the request has been sent. On a JSONException an error dialog
	 * is shown instead, and the count stays unchanged.
	 */
	private void sendSmartphoneName(int baseNo, String smartPhoneName) {
		String baseId = settingsStore.getVianaIdByBaseNo(baseNo);
		if (!networkManager.isVianaIdValid(baseId)) {
			return;
		}
		settingsStore.clearNameFlag(baseNo);// clear flag
		JSONObject params = new JSONObject();
		try {
			params.put("smartphoneName", smartPhoneName);
			sendRequest(30415, params);
			showPleaseWait();
			requestCount++;
			CameraLogger.logTrace("Send request set smart phone name ["
					+ smartPhoneName
					+ "] for baseNo: "
					+ baseNo);
		} catch (JSONException e) {
			CameraLogger.logErrorTrace(e.getMessage());
			viewController.showCommonErrorDialog(1, "Request error. : Request "
					+ "30415" + ". ");
			return;
		}
	}

	/**
	 * Only codes 30401, 30402 and 30415 get past the switch. A non-zero response code goes to
	 * checkResponse and is not counted, so a single failed name reply means responseCount never
	 * reaches requestCount. For example, two requests sent and two successful replies make the
	 * counts meet at 2, and the label is refreshed from the store.
	 */
	@Override
	protected void onWebSocketResult(WebSocketMessage message, int responseCode) {
		switch (message.getRequestCode()) {
			case 30401:
				break;
			case 30402:
				break;
			case 30415:
				break;
			default:
				CameraLogger.logTrace("Invalid case. ");
				return;
		}
		dismissProgressDialog();

		if (responseCode != 0) {
			checkResponse(message);
			return;
		}

		if (message.getRequestCode() == 30415) {
			responseCount++;
			CameraLogger.logTrace("Count response request 30415: " + responseCount);
			if (responseCount == requestCount) {
				CameraLogger.logTrace("[30415] Set smartPhone name completed.");
				dismissProgressDialog();
				String smartPhoneName = settingsStore.getSmartphoneName(false);
				if (!smartphoneNameText.getText().equals(smartPhoneName)) {
					smartphoneNameText.setText(smartPhoneName);
				}
			}
		}

	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		ActionBarFactory actionBarFactory = new ActionBarFactory();
		actionBarFactory.createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_MOBILE_DEVICES);

		View view = inflater.inflate(R.layout.hdcameras_mobile_device_settings_fragment, container, false);
		speakerSlider = (SeekBar) view.findViewById(R.id.speaker_slider);
		// A maximum of 4 gives five positions, matching levels -2..+2.
		speakerSlider.setMax(4);
		speakerSlider.setOnSeekBarChangeListener(this);
		microphoneSlider = (SeekBar) view.findViewById(R.id.microphone_slider);
		microphoneSlider.setMax(4);
		microphoneSlider.setOnSeekBarChangeListener(this);
		speakerValue = (TextView) view.findViewById(R.id.speaker_value);
		microphoneValue = (TextView) view.findViewById(R.id.microphone_value);

		nameLayout = (LinearLayout) view.findViewById(R.id.ln_layout_name);
		nameLayout.setOnClickListener(this);
		// The name row and its divider are hidden when HdCameraManager reports a registered HD
		// camera but getAllCameras returns none.
		if (HdCameraManager.getInstance().hasHdcamRegistered() && getAllCameras().size() == 0) {
			view.findViewById(R.id.first_divider).setVisibility(View.GONE);
			nameLayout.setVisibility(View.GONE);
		}
		remoteAccessLayout = (LinearLayout) view.findViewById(R.id.ln_layout_remote_access_mode);
		remoteAccessLayout.setOnClickListener(this);
		remoteAccessText = (TextView) view.findViewById(R.id.text_remote_access);
		remoteAccessIndex = getRemoteAccessModeIndex();
		remoteAccessText.setText(getRemoteAccessLabel(remoteAccessIndex));

		smartphoneNameText = (TextView) view.findViewById(R.id.text_name_SMP);
		smartphoneNameText.setText(settingsStore.getSmartphoneName(false));

		// Loaded before the sliders are set, so both start at the saved levels.
		dspConfig = new DspConfig();
		dspConfig.load(settingActivity);

		setSpeakerLevel(dspConfig.getSpeakerVolume());
		setMicrophoneLevel(dspConfig.getMicrophoneVolume());

		countryRegionLayout = (LinearLayout) view.findViewById(R.id.ln_layout_country_region);
		countryRegionLayout.setOnClickListener(this);

		// In dual camera mode with no HD camera registered, both volume rows and their dividers
		// are hidden.
		if (settingsStore.isDualCameraMode()) {
			if (!HdCameraManager.getInstance().hasHdcamRegistered()) {
				RelativeLayout rll = (RelativeLayout) view.findViewById(R.id.rl_mic_volume);
				RelativeLayout rls = (RelativeLayout) view.findViewById(R.id.rl_speaker_volume);
				View v1 = view.findViewById(R.id.divider_mic);
				View v2 = view.findViewById(R.id.divider_speaker);
				rll.setVisibility(View.GONE);
				rls.setVisibility(View.GONE);
				v1.setVisibility(View.GONE);
				v2.setVisibility(View.GONE);
			}
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ln_layout_remote_access_mode:
				// The dialog opens with the stored mode preselected, not the last index picked in
				// this session.
				showChoiceDialog(SingleChoiceDialog2.DialogType.SET212_REMOTE_ACCESS_MODE, getRemoteAccessModeIndex(), getResources().getStringArray(R.array.hdcameras_remote_access_mode_value_array));
				break;
			case R.id.ln_layout_name:
				showNameDialog();
				break;
			case R.id.ln_layout_country_region:
				changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_COUNTRY_REGION);
				break;
			default:
				CameraLogger.logTrace("Invalid case.");
				break;
		}
	}

	/**
	 * Checks the requested id against the in-use id, falling back to the selected id when the
	 * in-use id is null. Returns true only when they match and the camera name dialog is currently
	 * showing.
	 */
	@Override
	public boolean canDialogDisplayed(String requestCode) {
		CameraLogger.logTrace("SettingList canDialogDisplayed check for " + requestCode);
		String vianaID = settingsStore.getInUseVianaId();
		if (vianaID == null) {
			vianaID = settingsStore.getSelectedVianaId();
		}
		CameraLogger.logTrace("inuseVianaId " + settingsStore.getInUseVianaId() + " UserSelected :" + settingsStore.getSelectedVianaId());
		if (null != vianaID && TextUtils
				.equals(requestCode, vianaID)) {
			DialogFragment message = (DialogFragment) getFragmentManager()
					.findFragmentByTag(
							CameraNameDialog.CameraNameSettingKey.SETTING_NAME.name()
					);
			if (message != null && message.getShowsDialog()) {
				CameraLogger.logTrace("SettingList canDialogDisplayed check for " + requestCode + " need show");
				return true;
			}
		}
		CameraLogger.logTrace("SettingLists canDialogDisplayed check for " + requestCode + " no need show");
		return false;

	}
}
