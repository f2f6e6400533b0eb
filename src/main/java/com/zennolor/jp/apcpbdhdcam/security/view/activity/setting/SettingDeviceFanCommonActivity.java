/*
 * Shows and edits one fan setting, the total Ashrae volume, and links to the ability and
 * installation-test screens. Each time the screen resumes it fetches the current value with
 * request 738 and shows it. Tapping the value opens a warning dialog (code 2), which can lead to a
 * number-picker dialog (code 3) whose choice is sent with request 739. Replies reach
 * handleResponse and are posted to the handler, where handleAshraeResponse updates
 * totalAshraeVolume and the label. savedAshraeVolume holds the requested value until the 739 reply
 * decides whether it becomes current or is reset.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingDeviceFanCommonActivity extends SettingActivity implements View.OnClickListener {

	/**
	 * totalAshraeVolumeの選択肢に使う文字列を保持する配列
	 */
	private final static String[] ashraeVolumeLabels = new String[34];
	static {
		for (int i = 0; i < ashraeVolumeLabels.length; i++) {
			ashraeVolumeLabels[i] = String.valueOf(indexToValue(i));
		}
	}
	
	/**
	 * 選択肢のインデックスから選択肢に対応する数値を返す
	 * @param index	選択肢のインデックス(0-33の範囲)
	 * @return	選択肢に対応する数値(30から5刻みで最大195まで)
	 */
	private static int indexToValue(int index) {
		// Example: index 14 gives 30 + 14 * 5 = 100.
		return 30 + index * 5;
	}
	
	/**
	 * 数値から選択肢のインデックスを返す
	 * @param value	30から195までの5刻みで指定されている数値
	 * @return	数値に対応する選択肢のインデックス(0-33の範囲)
	 */
	private static int valueToIndex(int value) {
		// Inverse of indexToValue; integer division truncates, so 100 gives 14 and an off-step 102
		// also gives 14.
		return (value - 30) / 5;
	}
	
	/**
	 * Ashraeヘルプダイアログを表示する
	 */
	private void showAshraeHelpDialog() {
		TransitionParams tPositive = new TransitionParams(R.string.ok);
		// Code 1 is matched in applyTransitionParams, where it takes no action, so this dialog
		// only informs.
		TransitionRequest tRequest = new TransitionRequest(1,
				R.string.e_total_ashrae, R.string.e_ashrae_dialog_message, tPositive);
		appController.showTransition(tRequest);
	}
	
	/**
	 * Ashrae値変更警告ダイアログを表示する
	 */
	private void showAshraeWarningDialog() {
		TransitionParams positive = new TransitionParams(R.string.button_yes);
		TransitionParams negative = new TransitionParams(R.string.button_no);
		// Code 2 gates the change: applyTransitionParams opens the picker only when the reported
		// button is BUTTON_NEUTRAL.
		TransitionRequest req = new TransitionRequest(2,
				R.string.warning, R.string.e_ashrae_dialog_warning_message, negative, positive);
		appController.showTransition(req);
	}
	
	/**
	 * Ashraeダイアログを表示する
	 */
	private void showAshraeDialog() {
		TransitionParams tPositive = new TransitionParams(R.string.ok);
		// Code 3 has no message text; onPrepareDialog adds the number picker to this dialog's
		// builder.
		TransitionRequest tRequest = new TransitionRequest(3,
				R.string.e_total_ashrae, (String)null, tPositive);
		appController.showTransition(tRequest);
	}
	
	/**
	 * Last value reported by the device, shown in totalAshraeVolumeView and used to preselect the
	 * picker.
	 */
	private int totalAshraeVolume;
	/**
	 * Value requested by the pending 739 change; after any 739 reply it equals totalAshraeVolume
	 * again.
	 */
	private int savedAshraeVolume;
	
	private void handleAshraeResponse(final int reqId, final int httpStatus, final JSONObject response, final UiEvent uiEvent) {
		// A reply counts as successful only with HTTP 200, a non-null body and a "result" of 0; a
		// missing or non-integer result is treated as failure.
		boolean success = (httpStatus == HttpURLConnection.HTTP_OK && response != null);
		
		if (success) {
			try {
				int resResult = response.getInt("result");
				success = resResult == 0;
			} catch (JSONException e) {
				e.printStackTrace();
				success = false;
			}
		}
		
		switch(reqId){
		case 738:
			if (success) {
				JSONObject data = response.optJSONObject("data");
				// Without a data object the label and stored value are left unchanged.
				if (data == null) {
					break;
				}
				// optInt yields 0 when the key is missing or not numeric.
				int totalAshraeVolume = data.optInt("totalAshraeVolume");
				totalAshraeVolumeView.setText(String.valueOf(totalAshraeVolume));
				this.totalAshraeVolume = totalAshraeVolume;
			}
			break;
		case 739:
			if (success) {
				// 変更要求した値を現在値として反映する
				this.totalAshraeVolume = savedAshraeVolume;
				totalAshraeVolumeView.setText(String.valueOf(totalAshraeVolume));
			} else {
				// 変更要求した値を現在値に戻す
				savedAshraeVolume = this.totalAshraeVolume;
			}
			break;
		default:
			break;
		}
	}	

	@Override
	public void handleResponse(final int reqId, final int httpStatus, final JSONObject response, final UiEvent uiEvent) {
		super.handleResponse(reqId, httpStatus, response, uiEvent);

		// Handling is posted to handler so the label updates run on that handler's thread rather
		// than the caller's.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				handleAshraeResponse(reqId, httpStatus, response, uiEvent);
			}
		});
	}

	@SuppressLint("InflateParams")
	@Override
	public void onPrepareDialog(int ID, android.app.AlertDialog.Builder build) {
		switch(ID){
		case 3:
			LayoutInflater mInflater = this.getLayoutInflater();
			View ashraeDialogLayout = mInflater.inflate(R.layout.dialog_change_total_ashrae, null, false);
			NumberPicker ashraeValue = (NumberPicker) ashraeDialogLayout.findViewById(R.id.ashrae_value_picker);
			ashraeValue.setMinValue(0);
			// Picker values are indices 0 to 33, and setDisplayedValues shows the labels in their
			// place; a clone is passed rather than the shared static array.
			ashraeValue.setMaxValue(ashraeVolumeLabels.length - 1);
			ashraeValue.setDisplayedValues(ashraeVolumeLabels.clone());
			ashraeValue.setWrapSelectorWheel(false);
			// Preselects the current value, for example 100 selects index 14.
			ashraeValue.setValue(valueToIndex(this.totalAshraeVolume));
			build.setView(ashraeDialogLayout);
			break;
		}
	}

	@Override
	public void applyTransitionParams(DialogInterface dialog, int which, int code, TransitionParams result) {
		switch(code){
		case 3:
			// Only BUTTON_NEGATIVE sends the change; any other button closes the picker with
			// nothing sent.
			if(DialogInterface.BUTTON_NEGATIVE != which){
				return;
			}
			AlertDialog ashraeDialog = (AlertDialog)dialog;
			NumberPicker ashraeValuePicker = (NumberPicker) ashraeDialog.findViewById(R.id.ashrae_value_picker);
			int selectedIndex = ashraeValuePicker.getValue();
			if (selectedIndex < 0 || selectedIndex >= ashraeVolumeLabels.length) {
				break;
			}
			// If building the body throws, refreshAll runs and no request is sent.
			screenController.showProgress();
			try {
				JSONObject body = new JSONObject();
				body.put("totalAshraeVolume", indexToValue(selectedIndex));
				apiRequest.setRequestId(739);
				apiRequest.setRequestBody(body);
				setHttpRequestCommand();
			} catch (JSONException e) {
				e.printStackTrace();
				refreshAll();
			}
			// 変更要求中のAshrae値を一時保存
			savedAshraeVolume = indexToValue(selectedIndex);
			break;
		case 1:
			break;
		case 2:
			// Only BUTTON_NEUTRAL from the warning dialog moves on to the picker dialog.
			if(DialogInterface.BUTTON_NEUTRAL != which){
				return;
			}
			showAshraeDialog();
			break;
		}
	}
	
	// UI elements
	private TextView totalAshraeVolumeView;
	private View ashraeHelpView;
	private View abilityView;
	private View installationTestView;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.ashrae_help:
			showAshraeHelpDialog();
			break;
		case R.id.total_ashrae_volume_value:
			showAshraeWarningDialog();
			break;
		case R.id.ability:
			screenController.setView(ScreenId.SETTING_DEVICE_FAN_ABILITY);
			break;
		case R.id.installation_test:
			screenController.setView(ScreenId.SETTING_DEVICE_FAN_INSTALLATION_TEST);
			break;
		}
				
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.setting_common_settings);
		setContentView(R.layout.setting_device_fan_common_activity);
		ashraeHelpView = findViewById(R.id.ashrae_help);
		totalAshraeVolumeView = (TextView) findViewById(R.id.total_ashrae_volume_value);
		// Sizes the value label to three widths of the digit 0 plus its horizontal padding, enough
		// for a three-digit label such as 195.
		float[] sizeBuffer = new float[1];
		totalAshraeVolumeView.getPaint().getTextWidths("0", sizeBuffer);
		float size = sizeBuffer[0] * 3;
		int padding = totalAshraeVolumeView.getPaddingLeft() + totalAshraeVolumeView.getPaddingRight();
		totalAshraeVolumeView.getLayoutParams().width = padding + Math.round(size);
		abilityView = findViewById(R.id.ability);
		installationTestView = findViewById(R.id.installation_test);
		ashraeHelpView.setOnClickListener(this);
		totalAshraeVolumeView.setOnClickListener(this);
		abilityView.setOnClickListener(this);
		installationTestView.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 全般設定のデータ取得
		screenController.showProgress();
		// Request 738 has no body; its reply fills the label in handleAshraeResponse, and running
		// it in onResume refetches on every return to this screen.
		apiRequest.setRequestId(738);
		apiRequest.setRequestBody((JSONObject) null);
		setHttpRequestCommand();
	}

}
