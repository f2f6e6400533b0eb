/*
 * Shows the list of controllable home devices and opens the screen for the one tapped. Each
 * onResume asks for the initial settings with request 105. The reply is posted to handler's thread
 * and checked for HTTP 200 and result 0; the first reply builds the adapter, and every reply
 * refreshes each entry's enabled state. Tapping the thermostat first requests its account info
 * (1201), and that reply stores the user and location ids before opening the thermostat devices
 * screen. The other entries open their screens at once.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.control;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.HomeInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlListActivity extends HdcamConnectBaseActivity
		implements AdapterView.OnItemClickListener {
	/**
	 * Set in onCreate; the 105 reply reads it, so it must exist before any reply is handled.
	 */
	private ListView m_lv;
	/**
	 * Created once, on the first 105 reply while the list has no adapter; later replies only
	 * change enabled flags.
	 */
	private ControlListAdapter m_adapter;

	private void handleResponse(int requestCode, int httpStatus, JSONObject jsonObject) throws JSONException {
		// A non-200 status or a null body shows an error and stops before anything else in the
		// reply is read.
		if (httpStatus != 200 || jsonObject == null) {
			appController.showError(1, "HTTP Status Error:" + httpStatus);
			return;
		}

		// optInt gives 0 when result is absent, so a missing field counts as success; any other
		// value shows the no-access dialog.
		int result  = jsonObject.optInt("result");
		if ( result != 0 )
		{
			showDialog(new ViewManager.TransitionRequest(R.string.dialog_title_notice, R.string.thermostat_no_access_msg, new ViewManager.TransitionParams(R.string.ok)));
			return;
		}
		switch (requestCode){

			case 105:
				// Request listener (Called in the UI thread) -- START
				// Get the Initial setting information.
				appSettings.getHomeInfo().parseInitialSettings(jsonObject);
				HomeInfo homeInfo = appSettings.getHomeInfo();
				// Entries and their order (plug, smart switch, fan, thermostat) are fixed on the
				// first reply; their ids, 1 plug, 3 smart switch, 4 fan and 2 thermostat, are what
				// onItemClick switches on.
				if (m_lv.getAdapter()==null) {
					List<ControlListAdapter.ControlItem> controlItemList = new ArrayList<>();
					controlItemList.add(new ControlListAdapter.ControlItem(1, R.drawable.sal_plug, R.drawable.sal_plug_gray, getString(R.string.plug)));

					// The smart switch entry is added when one is connected or when
					// isAllowedRate(15, 340) or isAllowedRate(16, 340) returns true.
					if (homeInfo.isSmartSwitchConnected()
					|| isAllowedRate(15, 340)
					|| isAllowedRate(16, 340))
						controlItemList.add(new ControlListAdapter.ControlItem(3, R.drawable.sal_smartswitch_3, R.drawable.sal_smartswitch_gray, getString(R.string.smart_switch)));
					if ( appSettings.isFeature512Enabled() && homeInfo.isVentilationFanConnected() )
						controlItemList.add(new ControlListAdapter.ControlItem(4, R.drawable.sal_fan_yellow, R.drawable.sal_fan_gray, getString(R.string.e_fan)));
					if (appSettings.isThermostatEnabled())
						controlItemList.add(new ControlListAdapter.ControlItem(2, R.drawable.sal_thermostat, R.drawable.sal_thermostat_gray, getString(R.string.thermostat)));

					m_adapter = new ControlListAdapter(this, controlItemList);
					m_lv.setAdapter(m_adapter);
					m_lv.setDivider(null);
				}

				// setItemEnabled on an id not in the list does nothing, so these calls have no
				// effect for entries never added.
				if(homeInfo.isPlugConnected())
				{
					m_adapter.setItemEnabled(1, true);
				}
				else {
					m_adapter.setItemEnabled(1, false);
				}

				if(homeInfo.isSmartSwitchConnected())
				{
					m_adapter.setItemEnabled(3, true);
				}
				else {
					m_adapter.setItemEnabled(3, false);
				}

				// The thermostat flag is changed only while the thermostat feature is on.
				if(appSettings.isThermostatEnabled())
				{
					if( CameraSettings.getInstance().getHomeInfo().isRegisteredThermostat() )
					{
						m_adapter.setItemEnabled(2, true);
					}
					else {
						m_adapter.setItemEnabled(2, false);
					}

				}
				// The fan is only ever enabled here, never cleared; a ControlItem starts disabled.
				if ( appSettings.isFeature512Enabled() && homeInfo.isVentilationFanConnected() )
				{
					m_adapter.setItemEnabled(4, true);
				}

				// Request listener (Called in the UI thread) -- END
				appController.hideProgress();
				break;
			case 1201:
				// getJSONObject throws JSONException when data is missing or not an object, and
				// the posting wrapper catches it.
				JSONObject body = jsonObject.getJSONObject("data");
				if (body == null) {
					CameraLogger.logErrorTrace("THERMOSTAT_ACCOUNT_INFO_GET data is null");
					showDialog(new ViewManager.TransitionRequest(R.string.dialog_title_notice, R.string.thermostat_no_access_msg, new ViewManager.TransitionParams(R.string.ok)));
					return;
				}
				// optInt gives 0 for a missing id; both ids are stored before
				// START_THERMOSTAT_DEVICES is dispatched.
				int userId = body.optInt("userId");
				int locationId = body.optInt("locationId");

				appSettings.setThermostatUserId(userId);
				appSettings.setThermostatLocationId(locationId);
				appController.dispatchEvent(UiEvent.START_THERMOSTAT_DEVICES);
				return;
		}
	}
	/**
	 * Posting moves parsing and view updates onto handler's thread. A JSONException is only
	 * printed, with no dialog.
	 */
	@Override
	public void handleResponse(final int requestCode, final int httpStatus,final JSONObject jsonObject, UiEvent responseUiEvent) {

		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					handleResponse(requestCode,httpStatus,jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onDialogClick(DialogInterface dialog, int which, int kind, ViewManager.TransitionParams ti)
	{
		CameraLogger.logDebug("kind:" + kind + ", which:" + which);

		// Any dialog's negative button returns to the home security top; every click, that one
		// included, is still passed to the base class.
		if(which == -2)		// Negative button
			appController.dispatchEvent(UiEvent.START_HOMESECURITY_TOP);

		super.onDialogClick( dialog, which, kind, ti );
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setControlledDevicesTitle();

		setContentView(R.layout.control_list_activity);

		m_lv  = (ListView)findViewById(R.id.control_list);
		m_lv.setOnItemClickListener(this);
	}

	@Override
	public void verifyLink() {

	}

	/**
	 * Callback method to be invoked when an item in this AdapterView has been clicked.
	 * <p/>
	 * Implementers can call getItemAtPosition(position) if they need to access the
	 * data associated with the selected item.
	 *
	 * @param parent   The AdapterView where the click happened.
	 * @param view     The view within the AdapterView that was clicked (this
	 *                 will be a view provided by the adapter)
	 * @param position The position of the view in the adapter.
	 * @param id       The row id of the item that was clicked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// id comes from ControlListAdapter.getItemId, which returns the item's own id, not its
		// position; disabled entries do not reach here because the adapter reports them as not
		// enabled.
		switch ((int) id) {
			case 1:
				SecurityNotifier.getInstance().resetDeviceActionFlags(this, appSettings.getCurrentBaseNo(), "plug");
				appController.dispatchEvent(UiEvent.START_SMART_PLUG);
				break;

			case 3:
				appController.dispatchEvent(UiEvent.START_SMART_SWITCH);
				break;
			case 2:
				// The thermostat does not open directly: the 1201 reply handled above stores the
				// account ids and then opens it.
				appSettings.setPendingRequestCode(1201);
				appController.dispatchEvent(UiEvent.HTTP_REQUEST);
				break;
			case 4:
				// Uses the same plug reset as case 1 before opening the fan screen.
				SecurityNotifier.getInstance().resetDeviceActionFlags(this, appSettings.getCurrentBaseNo(), "plug");
				appController.dispatchEvent(UiEvent.START_FAN);
				break;
			default:
				appController.dispatchEvent(null);
				break;

		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed and routed through the app controller instead of going to the default
		// key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			appController.dispatchBackEvent(UiEvent.BACK);
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Nothing is requested while deregistration is pending.
		if( isDeregistrationPending() ) return;

		// This progress is hidden at the end of a successful 105 reply.
		appController.showProgress();
		appSettings.setPendingRequestCode(105);	// Initial setting取得のリプライを受け取る
		appController.dispatchEvent(UiEvent.HTTP_REQUEST);						// Initial setting取得リクエスト発行
	}
}
