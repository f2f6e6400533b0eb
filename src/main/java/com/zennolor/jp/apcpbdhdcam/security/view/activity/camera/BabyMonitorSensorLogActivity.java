/*
 * Lists sensor log entries from the data.alertLogs array in the camera data and lets the user
 * reorder them by time or name and refresh them. onCreate loads the saved sort key and order and
 * builds the list through onCaptureFinished; the sort dialog saves a new key and order and
 * rebuilds the list the same way. The update button shows dialog 1 and sends a sensor-log request
 * event to the app controller. Each rebuild sorts the JSON, writes the sorted array back into the
 * camera data and turns each element into a SensorLogEntry for SensorLogAdapter.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkJsonBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.SensorLogAdapter.SensorLogEntry;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.CameraDialogFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BabyMonitorSensorLogActivity extends CameraBaseActivity implements DialogInterface.OnClickListener, View.OnClickListener {

	private ListView listView = null;
	private Button updateButton = null;
	SensorLogAdapter adapter;
    /**
     * Sort field name and direction, persisted as indoorcamera_log_sort_key and
     * indoorcamera_log_sort_type; an order of 1 uses the descending sort and any other value uses
     * sortJsonByKeyAlt.
     */
    String sortKey;
    int sortOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCameraSettingTitle();
		setActionBarTitle(R.string.sensor_log);
		setContentView(R.layout.common_camera_list);

        listView = (ListView)this.findViewById(R.id.common_camera_list_view);
		updateButton = (Button) findViewById(R.id.update_button);
		updateButton.setOnClickListener(this);

        // The key stays the empty default until the user picks one in the sort dialog.
        sortKey = SecuritySettingUtility.getStringOrDefault(this.getContentResolver(), "indoorcamera_log_sort_key", "");
        sortOrder = SecuritySettingUtility.getInt(this.getContentResolver(), "indoorcamera_log_sort_type", 0);

        onCaptureFinished();
	}

	@Override
	public void onCaptureFinished() {
		updateSession();
		adapter = new SensorLogAdapter (this, buildSensorLogEntries());
        listView.setAdapter(adapter);

        TextView emptyTxt = (TextView) findViewById(R.id.camera_list_no_item_txt);
        if(listView.getCount() == 0) {
        	listView.setVisibility(View.INVISIBLE);
            emptyTxt.setVisibility(View.VISIBLE);
        } else {
        	listView.setVisibility(View.VISIBLE);
        	emptyTxt.setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
	}

    @Override
    public void onClick(DialogInterface dialog, int witch) {
        // dialogFragment is shared with the base class, so the dialog id tells which dialog
        // produced the click; only the sort dialog, id 25, is handled.
        switch (dialogFragment.getDialogId()) {
            case 25:
                // Index 0 is the time item and any other index is the name item, matching the item
                // order in showSortDialog.
                sortKey = (dialogFragment.getSelectedIndex() == 0) ? "operationDate" : "deviceName";

                // Any button other than positive or negative keeps the previous order but still
                // saves the chosen key.
                if(witch == DialogInterface.BUTTON_POSITIVE) {
                    sortOrder = 1;
                } else if(witch == DialogInterface.BUTTON_NEGATIVE) {
                    sortOrder = 0;
                }

                SecuritySettingUtility.setString(getContentResolver(), "indoorcamera_log_sort_key", sortKey);
                SecuritySettingUtility.setInt(getContentResolver(), "indoorcamera_log_sort_type", sortOrder);

                onCaptureFinished();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while allowQuickAction refuses, as key presses are in onKeyDown.
        if(!allowQuickAction()) {
            return;
        }
        switch(v.getId()) {
            case R.id.update_button:
                this.showDialogId(1);
                appController.sendEvent(UiEvent.BABY_MONITOR_SENSOR_LOG_GET);
                break;
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A refusal here returns false for every key, Back included.
		if(!allowQuickAction()) {
			return false;
		}
		switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returns false without calling super, so the base onKeyDown handling for Back
                // does not run here.
                appController.sendEvent(UiEvent.BABY_MONITOR_BACK_SENS);
                return false;
            default:
                return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
  		menu.findItem(R.id.action_sort).setVisible(true);
  		// Sorting is offered only when the list has rows.
  		if(listView.getCount() != 0) {
  			menu.findItem(R.id.action_sort).setEnabled(true);
		} else {
			menu.findItem(R.id.action_sort).setEnabled(false);
		}
  		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            case R.id.action_sort:
                showSortDialog();
                return true;
            default:
            return super.onOptionsItemSelected(item);
		}
	}

    public void showSortDialog() {
        updateSession();
        String[] sortItems = {getString(R.string.alert_time),
                              getString(R.string.name_of_camra)};
        dialogFragment = CameraDialogFragment.newInstance();

        // Any key other than operationDate, including the empty default, preselects the name item.
        if(sortKey.equals("operationDate")) {
            dialogFragment.setSelectedIndex(0);
        } else {
            dialogFragment.setSelectedIndex(1);
        }
        dialogFragment.setItems(sortItems);
        dialogFragment.setDialogId(25);
        dialogFragment.show(getFragmentManager(), "dialog");
    }

	/**
	 * Returns the entries built before any JSONException. An error stops the loop and prints the
	 * stack trace, so later elements are dropped, and a missing data or alertLogs gives an empty
	 * list.
	 */
	private List<SensorLogEntry> buildSensorLogEntries() {
        List<SensorLogAdapter.SensorLogEntry> sensorLogEntryList = new ArrayList<SensorLogEntry>();
        try {
            JSONArray array = cameraData.jsonData.getJSONObject("data").getJSONArray("alertLogs");
            // The array is first ordered by operationDate with the descending sort, then by the
            // chosen key in the chosen direction.
            array = NetworkJsonBuilder.sortJsonByKeyDesc(array, "operationDate");

            if(sortOrder == 1) {
                array = NetworkJsonBuilder.sortJsonByKeyDesc(array, sortKey);
            } else {
                array = NetworkJsonBuilder.sortJsonByKeyAlt(array, sortKey);
            }

            // Storing the sorted array back makes the alertLogs held in the camera data match the
            // list order.
            cameraData.jsonData.getJSONObject("data").put("alertLogs", array);

            for (int i = 0; i < array.length(); i++) {
                SensorLogEntry entry = new SensorLogEntry();
                String temp = "";
                int arealabel = array.getJSONObject(i).optInt("deviceAreaNo");
                // Area number 31 gets no prefix; any other number becomes the area name, " : " and
                // a line break before the device name.
                if(arealabel != 31) {
                    temp = appSettings.getAreaName(arealabel) + " : \n";
                }
				temp += getDeviceName(array.getJSONObject(i));
                entry.setName(temp);
                String displayTime = array.getJSONObject(i).getString("operationDate");
                displayTime = formatTime(array.getJSONObject(i), displayTime);
                entry.setTime(displayTime);
                int sensorType = array.getJSONObject(i).getInt("sensorType");
                entry.setType(sensorType);
                // Only sensor type 0 carries a temperature, which is formatted and suffixed with
                // temperatureUnit; a missing temperature field throws and ends the loop.
                if(sensorType == 0){
                    String sensorTemp = array.getJSONObject(i).getString("temperature");
                    sensorTemp = formatTemperature(sensorTemp);
                    entry.setTemp(sensorTemp+temperatureUnit);
                }
                sensorLogEntryList.add(entry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return sensorLogEntryList;
	}
}
