/*
 * Entry screen for linking an account, with a single clickable row. onViewCreated attaches the
 * click listener once onCreateView has inflated the layout. A click fires the login-URL UiEvent
 * through viewController, and a 30808 WebSocket result then switches to the browser screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

public class DropboxAccountFragment extends BaseSettingFragment {

	public static DropboxAccountFragment newInstance() {
		Bundle args = new Bundle();
		DropboxAccountFragment instance = new DropboxAccountFragment();
		instance.setArguments(args);
		return instance;
	}

	@Override
	public HdcamerasSettingActivity.SettingScreen getSettingItem() {
		return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_SETTING;
	}

	@Override
	protected void onWebSocketResult(WebSocketMessage message, int errCode) {

		// Every request code other than 30808 is ignored.
		switch (message.getRequestCode()) {
			case 30808:
				changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_DROPBOX_ACCOUNT_BROWSER);
				break;
		}
	}

	public void bindViews(View v) {
		View dropboxAccount = v.findViewById(R.id.link_to_dropbox_account);
		// The fragment is its own listener, and onClick dispatches on the view id.
		dropboxAccount.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.link_to_dropbox_account:
				viewController.selectTab(UiEvent.HDCAMERAS_DROPBOX_GET_LOGIN_URL);
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.hdcameras_setting_dropbox_account, container, false);

		ActionBarFactory actionBarFactory = new ActionBarFactory();
		actionBarFactory.createActionBar(settingActivity,
				ActionBarFactory.ActionBarScreen.SETTING_DROPBOX_ACCOUNT);

		return root;
	}

	@Override
	public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		// Binding must come after super so that the inflated view tree exists.
		bindViews(v);
	}
}
