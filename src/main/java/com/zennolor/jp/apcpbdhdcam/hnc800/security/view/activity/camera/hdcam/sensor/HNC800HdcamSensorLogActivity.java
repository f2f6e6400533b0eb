/*
 * Shows a camera's sensor alert log as a list and lets the user filter it by kind or delete it.
 * Each fetch is request 10308 (sent from onStart, the update button or after a delete), and its
 * reply reaches handleHnc800Command, which passes it to showAlertLogs to filter, sort and feed the
 * adapter. A delete is request 10309, sent once dialog 1036 is confirmed and followed by a new
 * fetch. The filter dialog 1038 works on two flag arrays, with filterApplied and filterShowingAll
 * recording which array the dialog was given.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.sensor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager.HdcamRequestException;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.BaseHdCameraActivity;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.sensor.SensorLogAdapter.DateDescComparator;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.sensor.SensorLogAdapter.SensorLogItem;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HNC800HdcamSensorLogActivity extends BaseHdCameraActivity
		implements DialogInterface.OnClickListener, View.OnClickListener {

	private TextView emptyText;
	private ListView sensorList;
	private SensorLogAdapter adapter;
	private HdcamDialogFragment filterDialog;
	/**
	 * Items of the last shown reply that passed the filter, newest first; cancelBitrateMonitor
	 * takes its delete dates from here.
	 */
	private ArrayList<SensorLogItem> logItems;

	private CharSequence[] filterLabels;
	/**
	 * Flags for motion, temperature and sound, indexed by alert kind minus one; filterSelected
	 * decides which items are listed, and filterSaved is the second copy the filter dialog works
	 * against.
	 */
	private boolean[] filterSelected;
	private boolean[] filterSaved;
	private boolean filterApplied;
	private boolean filterShowingAll;
	/**
	 * Last parsed reply, kept so a filter change can re-list it without a fetch; it starts as an
	 * empty object, and showAlertLogs finds no "data" in it and leaves the shown list unchanged.
	 */
	private JSONObject lastResponse;

	/**
	 * Since logItems is sorted newest first, this gives the newest listed date of that kind, or an
	 * empty string when none is listed.
	 */
	private String getDateByKind(int kind) {
		for (SensorLogItem item : logItems) {
			if (item.getKind() == kind) {
				return item.getDate();
			}
		}
		return "";
	}

	/**
	 * Sends the delete request for the selected kinds, each with its newest listed date; with
	 * nothing listed it only fetches again.
	 */
	private void cancelBitrateMonitor() {
		if (logItems == null || logItems.size() == 0) {
			scheduleBitrateCheck();
			return;
		}
		try {
			JSONObject data = new JSONObject();
			// All three kinds selected: a single deleteAllLogs key carries the newest date
			// overall, which is item 0 after the sort.
			if (filterSelected[0] && filterSelected[1] && filterSelected[2]) {
				data.put("deleteAllLogs", logItems.get(0).getDate());
			} else {
				if (filterSelected[0]) {
					data.put("deleteMotionDate", getDateByKind(1));
				}
				if (filterSelected[1]) {
					data.put("deleteTemperatureDate", getDateByKind(2));
				}
				if (filterSelected[2]) {
					data.put("deleteSoundDate", getDateByKind(3));
				}
			}
			HdcamRequestManager.getInstance().sendJsonCommand(10309, data);
			viewManager.resetSetupIfNeeded();
		} catch (HdcamRequestException e) {
			viewManager.hideProgress();
			viewManager.showCommonErrorDialog(10032,
					"HTTP request error. ExtDeviceNetworkException");
			e.printStackTrace();
		} catch (JSONException e) {
			viewManager.hideProgress();
			viewManager.showCommonErrorDialog(10001,
					"HTTP request error. JSONException");
			e.printStackTrace();
		}
	}

	/**
	 * Requests the whole alert log with no body; the reply is shown through handleHnc800Command
	 * and showAlertLogs.
	 */
	private void scheduleBitrateCheck() {
		try {
			HdcamRequestManager.getInstance().sendJsonCommand(10308, (JSONObject) null);
			viewManager.resetSetupIfNeeded();
		} catch (HdcamRequestException e) {
			viewManager.showCommonErrorDialog(10032,
					"HTTP request error. ExtDeviceNetworkException");
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Kind must be 1 to 3; kind 2 reads filterSelected[1].
	 */
	private boolean applyNewBitrate(int kind) {
		return filterSelected[kind - 1];
	}

	@Override
	public void handleHnc800Command(HttpRequest request) {
		lastResponse = request.parseResponseJson();
		if (lastResponse == null) {
			viewManager.showCommonErrorDialog(10001,
					"HTTP status error. HNC800WebAPIData is NULL ");
			return;
		}
		try {
			// Result 0 is success for both requests: a fetch lists the logs, while a delete
			// triggers a new fetch, so progress stays shown until that fetch's reply.
			switch (request.getRequestCode()) {
			case 10308:
				if (lastResponse.getInt("result") == 0) {
					viewManager.hideProgress();
					showAlertLogs(lastResponse);
				} else {
					viewManager.hideProgress();
					viewManager.showCommonErrorDialog(10032,
							"HTTP status error. JSON Result = 2");
				}
				break;
			case 10309:
				if (lastResponse.getInt("result") == 0) {
					scheduleBitrateCheck();
				} else {
					viewManager.hideProgress();
					viewManager.showCommonErrorDialog(10032,
							"HTTP status error. JSON Result = 2");
				}
				break;
			}
		} catch (JSONException e) {
			viewManager.hideProgress();
			viewManager.showCommonErrorDialog(10001,
					"HTTP status error. JSONException ");
			e.printStackTrace();
		}
	}

	/**
	 * Each alertLogs entry's alertKind and alertDate become an item, kept only if its kind is
	 * selected. The first call creates and attaches the adapter, and later calls swap its list. On
	 * a JSONException logItems may already be empty or partly filled while the shown list keeps
	 * its old contents.
	 */
	public void showAlertLogs(JSONObject data) {
		logItems = new ArrayList<>();
		try {
			JSONArray alertLogs = data.getJSONObject("data").getJSONArray(
					"alertLogs");
			for (int i = 0; i < alertLogs.length(); i++) {
				int kind = alertLogs.getJSONObject(i).getInt("alertKind");
				String date = alertLogs.getJSONObject(i).getString("alertDate");
				SensorLogItem item = new SensorLogItem(kind, date);
				if (applyNewBitrate(kind)) {
					logItems.add(item);
				}
			}
			Collections.sort(logItems, new DateDescComparator());
			// The empty text also shows when the filter removes every entry.
			if (logItems != null && logItems.size() > 0) {
				emptyText.setVisibility(View.GONE);
			} else {
				emptyText.setVisibility(View.VISIBLE);
			}
			if (adapter == null) {
				adapter = new SensorLogAdapter(this, logItems);
				sensorList.setAdapter(adapter);
			} else {
				adapter.updateItems(logItems);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// An answer that arrives before any dialog exists is dropped without calling
		// super.onClick.
		if (filterDialog == null) {
			return;
		}
		switch (filterDialog.getDialogId()) {
		case 1036:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				cancelBitrateMonitor();
			}
			break;
		case 1038:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// Positive commits the array the dialog was given: if it was filterSelected, its
				// flags are copied into filterSaved, otherwise filterSaved is copied into
				// filterSelected; the stored reply is then listed again.
				filterApplied = true;
				if (filterShowingAll) {
					filterSaved[0] = filterSelected[0];
					filterSaved[1] = filterSelected[1];
					filterSaved[2] = filterSelected[2];
				} else {
					filterSelected[0] = filterSaved[0];
					filterSelected[1] = filterSaved[1];
					filterSelected[2] = filterSaved[2];
				}
				showAlertLogs(lastResponse);
			}
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				// Negative resets the array the dialog was given from the other one, and
				// filterApplied false makes the next dialog open on filterSaved.
				filterApplied = false;
				if (!filterShowingAll) {
					filterSaved[0] = filterSelected[0];
					filterSaved[1] = filterSelected[1];
					filterSaved[2] = filterSelected[2];
				} else {
					filterSelected[0] = filterSaved[0];
					filterSelected[1] = filterSaved[1];
					filterSelected[2] = filterSaved[2];
				}
			}
			break;
		}
		super.onClick(dialog, which);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hdcam_update:
			scheduleBitrateCheck();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar();
		setContentView(R.layout.hnc800_hdcam_sensor_log);

		filterLabels = new CharSequence[] {
				getResources().getString(
						R.string.hdcam_message_hdcam_alert_motion),
				getResources().getString(
						R.string.hdcam_message_hdcam_alert_temperature),
				getResources().getString(
						R.string.hdcam_message_hdcam_alert_sound) };
		// Every kind starts selected in both arrays, so the first fetch lists every alert.
		filterSelected = new boolean[] { true, true, true };
		filterSaved = new boolean[] { true, true, true };
		
		filterApplied = true;
		filterShowingAll = true;
		
		lastResponse = new JSONObject();
		sensorList = (ListView) findViewById(R.id.hdcam_list_sensor_calling);
		emptyText = (TextView) findViewById(R.id.hdcam_list_no_item_text);
		findViewById(R.id.hdcam_update).setOnClickListener(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed on key-up and becomes a tab change, so super.onKeyUp never sees it.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				viewManager.selectTab(UiEvent.BACK);
				return true;
			}
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		if (itemId == R.id.action_hdcam_delete_all_sensor_log) {
			sendCommand(1036);
		} else if (itemId == R.id.action_hdcam_filter_sensor_log) {
			filterDialog = HdcamDialogFragment.newInstance();
			filterDialog.setDialogId(1038);
			// filterShowingAll records which array the dialog is given, so onClick knows which way
			// to copy.
			if (filterApplied) {
				filterDialog.setCheckedItems(filterSelected);
				filterShowingAll = true;
			} else {
				filterDialog.setCheckedItems(filterSaved);
				filterShowingAll = false;
			}
			filterDialog.setItems(filterLabels);
			filterDialog.show(this.getFragmentManager(),"filterdialog");
		}
		return super.onOptionsItemSelected(menuItem);
	}

	/** Shows the dialog with the id; its answer comes back through onClick as filterDialog. */
	private void sendCommand(int dialogId) {
		filterDialog = HdcamDialogFragment.newInstance();
		filterDialog.setDialogId(dialogId);
		filterDialog.show(this.getFragmentManager(), "filterdialog");
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem filterSensorLog = menu
				.findItem(R.id.action_hdcam_filter_sensor_log);
		filterSensorLog.setVisible(true);
		MenuItem deleteAllSensorLog = menu
				.findItem(R.id.action_hdcam_delete_all_sensor_log);
		deleteAllSensorLog.setVisible(true);

		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onStart() {
		// Runs on every start, so coming back to the screen refreshes the log.
		scheduleBitrateCheck();
		super.onStart();
	}
}
