/*
 * Shows the thermostat account's user name in a single list row that cannot be selected. onResume
 * calls refreshInfo, which requests account info when the user id is -1 and otherwise fills the
 * list at once. setSettings handles replies: it ignores those whose URL does not match, and on
 * request code 4 calls refreshDeviceList. Failed replies other than 401 clear the pending
 * thermostat data and post a notice dialog that leads to the device setting screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.HoneywellApi;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.control.thermostat.ThermostatBaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import org.json.JSONObject;

public class SettingThermostatAccountActivity extends ThermostatBaseActivity {
	private ListView accountListView;

	/**
	 * isEnabled returns false for every position, so no row can be tapped or selected.
	 */
	private class AccountAdapter extends ArrayAdapter<String> {
		public AccountAdapter(Context context, int resId, int listId, String[] datas) {
			super(context, resId, listId, datas);
		}
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
	}

	@Override
	public void setSettings(HttpRequest request) {
		super.setSettings(request);
		CameraLogger.logTrace("[WebAPI] notifyWebAPICallback");
		//Honeywell APIからの応答のみ受付ける
		if(!request.matchesUrl("Honeywell")){
			CameraLogger.logTrace("[WebAPI] different groups");
			return;
		}
		int status = request.getStatusCode();
		if (!HoneywellApi.isExpectedStatus(request)) {
			// A 401 only logs and returns; it keeps the pending data and shows no dialog.
			if(status != 401) {
				// Activity側でレスポンスがエラーのときの処理を実行
				// if you go with error, process to perform for the Activity side response
				CameraLogger.logWarn("[WebAPI] get failed.");
				honeywellApi.clearPendingThermoData();
				screenController.postDialog(
						new TransitionRequest(R.string.dialog_title_notice,
								R.string.thermostat_no_access_msg, ScreenId.DEVICE_SETTING, true));
				return;
			} else {
				CameraLogger.logWarn("[WebAPI] get unauthorized.");
				return;
			}
		}
		// request code of the account request
		switch(request.getRequestCode()) {
			case 4:
				CameraLogger.logTrace("[WebAPI] get account success.");
				refreshDeviceList();
				break;
			default:
				break;
		}
	}
	@Override
	protected void refreshDeviceList() {
		CameraLogger.logTrace("[WebAPI] refleshViewReal");
		screenController.refreshView();
		final JSONObject uinf = honeywellApi.getUserInfo();
		// A null user info clears the pending data and shows the notice. A failed validateUserId
		// also clears the data but returns without a dialog from this method.
		if (uinf == null) {
			honeywellApi.clearPendingThermoData();
			screenController.postDialog(
					new TransitionRequest(R.string.dialog_title_notice,
							R.string.thermostat_no_access_msg, ScreenId.DEVICE_SETTING, true));
			return;
		}
		if (!validateUserId(ScreenId.DEVICE_SETTING)){
			honeywellApi.clearPendingThermoData();
			return;
		}
		String[] view = new String[1];
		// optString does not throw when "username" is missing, so the row is still built.
		view[0] = uinf.optString("username");
		AccountAdapter adapter = new AccountAdapter(
				this, R.layout.row_line_setting, R.id.line_text, view);
		accountListView.setAdapter(adapter);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSetupSubTitle();
		setActionBarTitle(R.string.thermostat);
		setActionBarSubTitle(R.string.thermostat_my_account);
		setContentView(R.layout.setting_thermostat);
		accountListView = (ListView)findViewById(R.id.thermostat_list);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back is forwarded as UiEvent.BACK and reported as handled, so the base onKeyUp
				// is not run for it.
				screenController.sendEvent(UiEvent.BACK);
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		refreshInfo();
	}
	@Override
	protected void refreshInfo() {
		CameraLogger.logTrace("[WebAPI] refleshInfo");
		// サーモスタットの値取得前に再開時には取得を開始
		// 既に取得している場合は、更新を行う
		if (honeywellApi.getUserId() == -1) {
			honeywellApi.requestAccountInfo();
			screenController.reloadScreen();
		} else {
			refreshDeviceList();
		}
	}
}
