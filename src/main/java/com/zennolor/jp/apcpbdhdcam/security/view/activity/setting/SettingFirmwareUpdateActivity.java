/*
 * Shows a firmware update prompt whose message and visible controls depend on the controller's
 * current screen state, and records the user's answer. onCreate binds the views, registers this
 * activity as their listener, then calls refreshViewState to choose the text and visibility. In
 * onClick, the update button stores a run flag and switches to the top tab. OK and cancel on the
 * starting-update screen save the omission checkbox state as a setting and go to START_HOME; on
 * other screens they go back.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

/**
 * このクラスはファームウェアアップデート画面のクラスです。
 */
public class SettingFirmwareUpdateActivity extends SettingActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * These view fields stay null until onCreate binds them from the layout.
	 */
	private TextView messageView;
	private CheckBox omissionCheckBox;
	private Button okButton;
	private Button cancelButton;
	private Button updateButton;
	private TextView cautionView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setActionBarTitle(R.string.setting_firmware_update);
		this.setContentView(R.layout.setting_firmware_update_activity);

		messageView = (TextView) findViewById(R.id.firmware_message);
		omissionCheckBox = (CheckBox) findViewById(R.id.firmware_omission);
		okButton = (Button) findViewById(R.id.firmware_ok);
		cancelButton = (Button) findViewById(R.id.firmware_cancel);
		updateButton = (Button)findViewById(R.id.firmware_update);
		cautionView = (TextView)findViewById(R.id.firmware_caution);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		omissionCheckBox.setOnCheckedChangeListener(this);
		// This must run after every findViewById above, because refreshViewState dereferences all
		// six views.
		refreshViewState();
	}

	private void refreshViewState() {
		// The screen state is read once here, and exactly one branch below applies.
		ScreenId viewKey = appController.getScreenState();
		if (viewKey == ScreenId.SETTING_FIRMWARE_STARTING_UPDATE) {
			messageView
					.setText(this
							.getString(R.string.setting_general_farmware_notification));
			// The checkbox is hidden only when a device status exists and flag 128 is not set;
			// with no device status at all it stays visible.
			if (SettingStore.hasDeviceStatus() && !(SettingStore.hasStatusFlag
					(128))) {
					omissionCheckBox.setVisibility(View.INVISIBLE);
			} else {
				omissionCheckBox.setVisibility(View.VISIBLE);
			}
		} else if (viewKey == ScreenId.SETTING_FIRMWARE_UPDATE) {
			messageView
					.setText(R.string.setting_general_farmware_question);
		} else if (viewKey == ScreenId.SETTING_FIRMWARE_UPDATE_FROM_CONTRACT_NUMBER) {
			messageView
					.setText(R.string.setting_general_farmware_question);
			// The message matches SETTING_FIRMWARE_UPDATE, but cancel is removed from the layout.
			cancelButton.setVisibility(View.GONE);
		
		} else {
			if (viewKey == ScreenId.SETTING_FIRMWARE_UPDATE_FAILED_INQUIRY) {
				messageView.setText(R.string.setting_communication_error);
			} else {
				messageView.setText(R.string.setting_general_farmware_nothing);
			}
			okButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			updateButton.setVisibility(View.GONE);
			cautionView.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.firmware_update:
			SettingStore.putValue("IsRunFirmWareUpdate", true);
			
			
			CameraLogger.logTrace("[FW_Update]実行 - Top画面へ" );
			appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
			
			break;
		case R.id.firmware_cancel:
		case R.id.firmware_ok:
			// OK and cancel share this path, and the result depends on the screen state when the
			// click happens.
			ScreenId viewKey = appController.getScreenState();
			CameraLogger.logTrace("[cancel]viewKey is " + viewKey);
			if (viewKey == ScreenId.SETTING_FIRMWARE_STARTING_UPDATE) {
				// A ticked checkbox stores 1 and an unticked one stores 0.
				int openFlag = 0;
				if (omissionCheckBox.isChecked()) {
					openFlag = 1;
				} else {
					openFlag = Integer.parseInt("0");
				}
				CameraLogger.logTrace("[FW_Update]cancel - mCheckBox.isChecked() is "+ openFlag);
				// The returned flag is only logged, so navigation goes ahead even if the write
				// fails.
				boolean flag = SecuritySettingUtility.setInt(getContentResolver(), "firmware_update_diplay", openFlag);
				
				CameraLogger.logTrace("[FW_Update]cancel - setInt is " +flag + "/Top画面へ" );
				appController.setView(ScreenId.START_HOME);
			} else {
				appController.selectTab(UiEvent.BACK);
			}
			break;
		default:
			break;
		}

	}

}
