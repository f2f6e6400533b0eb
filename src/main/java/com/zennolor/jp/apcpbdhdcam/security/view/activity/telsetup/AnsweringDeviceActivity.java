/*
 * Shows the answering-device menu with three entries, routes taps on them, and builds the menu off
 * the handler queue. onCreate binds the list and calls verifyLink, which posts
 * recordUserInteraction to build the SettingItem list, store it in appSettings and attach the
 * adapter. Taps on the new-message-alert or settings entries reset setup and request resource
 * control with START_ANSWERING_DEVICE rather than switching tab. The greeting entry switches tab
 * only while the phone line state is IDLE; in any other state it shows a busy dialog.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PSTN_STATE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.ApiJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.SettingItem;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AnsweringDeviceActivity extends HdcamConnectBaseActivity implements AdapterView.OnItemClickListener
{
	private ListView menuList;
	private AnsweringDeviceMenuAdapter menuAdapter;
	/**
	 * This is first read from appSettings in onCreate, then replaced by the freshly built list
	 * once recordUserInteraction runs.
	 */
	List<SettingItem> menuItems;
	protected ApiJsonStore settings = ApiJsonStore.getInstance();

	/**
	 * Each item carries its string resource id, so onItemClick can switch on that id rather than
	 * on the displayed text. This must run after onCreate has bound menuList.
	 */
	private void recordUserInteraction() throws JSONException
	{
		menuItems = new ArrayList<>();
		SettingItem item;

		item = new SettingItem();
		item.setText((String) getText(R.string.answering_device_menu_greeting));
		item.setResourceId(R.string.answering_device_menu_greeting);
		menuItems.add(item);

		item = new SettingItem();
		item.setText((String) getText(R.string.answering_device_menu_new_msg_alert));
		item.setResourceId(R.string.answering_device_menu_new_msg_alert);
		menuItems.add(item);

		item = new SettingItem();
		item.setText((String) getText(R.string.answering_device_menu_settings));
		item.setResourceId(R.string.answering_device_menu_settings);
		menuItems.add(item);
		// The list is stored in appSettings so that a later onCreate reads the same list back.
		appSettings.setSettingItems(menuItems);
		menuAdapter = new AnsweringDeviceMenuAdapter(getApplicationContext(), menuItems);
		menuList.setAdapter(menuAdapter);
		menuList.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setSetupTitle();
		setActionBarTitle(R.string.answering_device_menu_title);
		setContentView(R.layout.answering_device);
		menuList = (ListView) findViewById(R.id.list_answering_device_menu);
		menuList.setOnItemClickListener(this);
		menuItems = appSettings.getSettingItems();
		// Building the menu is posted to the handler, so the list fills in after onCreate returns.
		verifyLink();
	}

	/**
	 * Shows a busy dialog that ignores outside touches. OK has no listener, so it only dismisses
	 * the dialog.
	 */
	private void startOutsideHouseConnect()
	{
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setTitle(getString(R.string.answering_device_menu_greeting));
		dlgAlert.setMessage(getString(R.string.system_busy));
		dlgAlert.setPositiveButton(getString(R.string.ok), null);
		AlertDialog dialog = dlgAlert.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		SettingItem item = (SettingItem) menuAdapter.getItem(position);
		// If the adapter yields no item for this position, the tap does nothing.
		if (item == null) {
			return;
		}
		UiEvent nextTab;
		// The switch is on the stored resource id, not on the position, so reordering the items
		// does not change which action runs.
		switch(item.getResourceId()) {
			case R.string.answering_device_menu_new_msg_alert:
				CameraLogger.logTrace("onItemClick NEW MSG ALERT please Wait Open");
				appController.resetSetupIfNeeded();
				try {
					// A failure here is only printed, and the last menu item is recorded either
					// way.
					sessionManager.requestResourceControl(5, UiEvent.START_ANSWERING_DEVICE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				appSettings.setLastMenuItem(R.string.answering_device_menu_new_msg_alert);
				return;

			case R.string.answering_device_menu_greeting:
				// The greeting is refused while the phone line is in any state other than IDLE.
				if (callInterface.getPstnState() != PSTN_STATE.IDLE)
				{
					startOutsideHouseConnect();
					return;
				}
				appSettings.setLastMenuItem(R.string.answering_device_menu_greeting);
				nextTab = UiEvent.START_ANS_DEV_GREETING;
				break;

			case R.string.answering_device_menu_settings:
				CameraLogger.logTrace("onItemClick SETTING please Wait Open");
				appController.resetSetupIfNeeded();
				try {
					sessionManager.requestResourceControl(5, UiEvent.START_ANSWERING_DEVICE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				appSettings.setLastMenuItem(R.string.answering_device_menu_settings);
				return;

			default:
				nextTab = UiEvent.START_DEVICE_SETTING;
				break;
		}
		// Only the greeting and default paths reach this line; the other two cases return after
		// requesting resource control.
		appController.selectTab(nextTab);

	}
	@Override
	public void verifyLink()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try {
					recordUserInteraction();
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		CameraLogger.logTrace("onResume please Wait Close");
		appController.refreshDetection();
	}
}
