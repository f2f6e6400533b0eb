/*
 * Shows the linked account's upload mode and user id, and lets the user change the mode or unlink
 * the account. On view creation it binds the views and sends request 30807, and the response fills
 * uploadSetting and userId. Confirming the forwarding-mode dialog sends 30812 with the chosen
 * index, and the response updates the view. Confirming the unlink dialog sends 30810, and success
 * returns to the unlinked-account screen. Each request shows a wait dialog, which
 * onWebSocketResult closes for these three codes.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.SingleChoiceDialog2;

import org.json.JSONException;
import org.json.JSONObject;

public class DropboxAccountLinkedFragment extends BaseSettingFragment {
	/**
	 * Assigned in bindViews, so the handlers that set text depend on bindViews having run first.
	 */
	private TextView transferModeText, accountText;
	private String userId;
	/**
	 * Kept so that the dialog callbacks can read the selected index; a new one replaces it on each
	 * showDialog call.
	 */
	private SingleChoiceDialog2 dialog;
	/**
	 * 0 shows "transfer all", and any other value shows "selective transfer".
	 */
	private int uploadSetting;

	public static DropboxAccountLinkedFragment newInstance() {
		Bundle args = new Bundle();
		DropboxAccountLinkedFragment instance = new DropboxAccountLinkedFragment();
		instance.setArguments(args);
		return instance;
	}

	// Requests the current upload setting and linked account (30807)
	private void isProcessing() {
		JSONObject request = new JSONObject();
		try {
			request.put("serverId", 0);
			request.put("versionSmp", 100);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Closed when the 30807 result arrives in onWebSocketResult.
		showPleaseWait();
		sendRequest(30807, request);
	}

	private void updateTransferModeView() {
		if (uploadSetting == 0) {
			transferModeText.setText(R.string.hdcameras_dropbox_transfer_all);
		} else {
			transferModeText.setText(R.string.hdcameras_dropbox_selective_transfer);
		}
		if (userId != null) {
			accountText.setText(userId);
		}
	}

	private void requestUnlink () {
		JSONObject request = new JSONObject();
		try {
			request.put("serverId", 0);
			// If building the JSON fails, both the send and the wait dialog are skipped and only a
			// log entry is written.
			sendRequest(30810, request);
			showPleaseWait();
		} catch (JSONException e) {
			CameraLogger.logErrorTrace(e.getMessage());
		}
	}

	private void showDialog(SingleChoiceDialog2.DialogType type, int currentIndex, CharSequence[] items) {
		dialog = new SingleChoiceDialog2(type);
		dialog.setSelectedIndex(currentIndex);
		dialog.setItems(items);
		showDialog(dialog);
	}

	private void handleDropboxInfo(JSONObject jsonObject) {
		// A null message leaves the fields and the view unchanged.
		if (jsonObject != null) {
			try {
				// getJSONObject throws if "data" is missing, which the catch below handles; optInt
				// gives 0 for a missing key, so the view then shows "transfer all".
				JSONObject data = jsonObject.getJSONObject("data");
				uploadSetting = data.optInt("uploadSetting");
				if (uploadSetting == 0) {
					transferModeText.setText(R.string.hdcameras_dropbox_transfer_all);
				} else {
					transferModeText.setText(R.string.hdcameras_dropbox_selective_transfer);
				}
				// optString gives an empty string when the key is missing.
				userId = data.optString("userId");
				if (userId != null) {
					accountText.setText(userId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// Sends the chosen upload setting (30812)
	private void handleRemoteLoginFailure(int index) {
		JSONObject request = new JSONObject();
		try {
			request.put("uploadSetting", index);
			sendRequest(30812, request);
			showPleaseWait();
		} catch (JSONException e) {
			CameraLogger.logErrorTrace(e.getMessage());
		}
	}

	@Override
	public HdcamerasSettingActivity.SettingScreen getSettingItem() {
		return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_SETTING;
	}

	@Override
	protected void onWebSocketResult(WebSocketMessage message, int errCode) {
		int requestCode = message.getRequestCode();
		// Any other code is logged and dropped without closing the wait dialog.
		if (requestCode != 30807 &&
				requestCode != 30810 &&
				requestCode != 30812) {
			CameraLogger.logTrace("Invalid case.");
			return;
		}
		dismissProgressDialog();

		// A non-zero errCode skips every state update, but the checkResponse call below still
		// runs.
		if (errCode == 0) {
			switch (message.getRequestCode()) {
				case 30807:
					handleDropboxInfo(message.getRequestJson());
					break;
				case 30810:
					changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_DROPBOX_ACCOUNT);
					break;
				case 30812:
					try {
						// The view shows the mode the device sends back, not the index that was
						// sent.
						JSONObject jsonData = message.getRequestJson().getJSONObject("data");
						uploadSetting = jsonData.optInt("uploadSetting");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					updateTransferModeView();
					break;

				default:
					checkResponse(message);
					break;
			}
		}
		checkResponse(message);
	}

	public void bindViews(View v) {
		View transferNode = v.findViewById(R.id.dropbox_transfer_mode);
		View removeNode = v.findViewById(R.id.unlink_dropbox_account);
		transferModeText = (TextView) v.findViewById(R.id.dropbox_transfer_mode_Subtitle);
		accountText = (TextView) v.findViewById(R.id.txt_dropbox_account);
		transferNode.setOnClickListener(this);
		removeNode.setOnClickListener(this);
	}

	@Override
	public void onIntEvent(int index) {
		CameraLogger.logTrace("click OK on diaglog fragment !!!" + index);
		// Nothing happens until a dialog has been created; the request is sent only while the
		// forwarding-mode dialog's tag is current.
		if (dialog != null) {
			dialog.setSelectedIndex(index);
			if (SingleChoiceDialog2.DialogType.SET174_FORWARDING_MODE.name().equals(dialogTag)) {
				handleRemoteLoginFailure(dialog.getSelectedIndex());
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CameraLogger.logDebug(which + " - " + dialog);
		// Any button other than the positive one simply closes the dialog.
		if (which != DialogInterface.BUTTON_POSITIVE) {
			dismissCurrentDialog();
			return;
		}
		// The two tag checks are independent, and dialogTag can equal at most one of them.
		if (SingleChoiceDialog2.DialogType.SET174_FORWARDING_MODE.name().equals(dialogTag)) {
			handleRemoteLoginFailure(this.dialog.getSelectedIndex());
		}
		if (HdcamerasDialogFactory.DialogType.DIA137_UNLINK_DROPBOX_CONFIRM.name().equals(dialogTag)) {
			requestUnlink();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.dropbox_transfer_mode:
				// The preselected item is the inverse of uploadSetting: 0 preselects item 1, and
				// any other value (for example 1) preselects item 0.
				showDialog(
						SingleChoiceDialog2.DialogType.SET174_FORWARDING_MODE,
						uploadSetting == 0 ? 1 : 0,
						getResources().getStringArray(R.array.hdcameras_forwarding_mode));
				break;
			case R.id.unlink_dropbox_account:
				showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA137_UNLINK_DROPBOX_CONFIRM));
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.hdcameras_setting_dropbox_account_linked, container, false);

		ActionBarFactory actionBarFactory = new ActionBarFactory();
		actionBarFactory.createActionBar(settingActivity,
				ActionBarFactory.ActionBarScreen.SETTING_DROPBOX_ACCOUNT_LINKED);

		return root;
	}

	@Override
	public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		bindViews(v);
		// Sent after bindViews so that the response handler has text views to fill.
		isProcessing();
	}
}
