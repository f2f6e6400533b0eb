/*
 * Shows a camera's alert log, fetched with request code 10308 on start and when the update button
 * is pressed, and lets the user filter it by alert kind or delete it. Replies arrive in
 * setSettings, which caches the latest reply and passes successful 10308 replies to populateLogs.
 * populateLogs keeps only the kinds enabled in filterEnabled, sorted newest first. The filter
 * dialog works on one of two flag arrays, and its buttons decide which array is copied over the
 * other. Deleting sends code 10309 with dates taken from the current logs, then refetches on
 * success.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.sensor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.network.ApiClient;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.HdcamCameraBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.sensor.SensorLogAdapter.SensorLog;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.sensor.SensorLogAdapter.SensorLogComparator;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.CameraDialogFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HdcamSensorLogActivity extends HdcamCameraBaseActivity implements DialogInterface.OnClickListener, View.OnClickListener {

    private TextView emptyText;
    private ListView logList;
    private SensorLogAdapter sensorAdapter;
    /**
     * Holds only the enabled kinds from the last parsed reply, newest first; null until
     * populateLogs first runs.
     */
    private ArrayList<SensorLog> logs;
    
    private CharSequence[] filterLabels;
    /**
     * Indexes 0 to 2 hold motion, temperature and sound, in the same order as filterLabels and
     * alert kinds 1 to 3.
     */
    private boolean[] filterEnabled;
    private boolean[] savedFilterEnabled;
    /**
     * True when the dialog was last given filterEnabled and false when it was given
     * savedFilterEnabled. onClick uses this to tell which array is the source.
     */
    private boolean filterDialogChoice;
	private boolean filterApplied;
	/**
	 * Holds whichever reply came last, for either request code. It starts as an empty object, so
	 * accepting the filter before any reply makes populateLogs hit a JSONException and leave logs
	 * empty without touching the list view.
	 */
	private JSONObject responseJson;

    // Alert kinds start at 1; filterEnabled is indexed from 0
    private boolean onStatusChanged2(int type) {
        // type must be 1 to 3. Any other kind throws an index exception out of populateLogs, which
        // catches only JSONException.
        return filterEnabled[type - 1];
    }

    @Override
	protected void onStart(){
		// The fetch is issued before super.onStart, so the log reloads each time the activity
		// starts.
		getTimeMillis();
		super.onStart();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setSensorLogTitle();

        setContentView(R.layout.hdcam_sensor_log);
        
        filterLabels = new CharSequence [] {
        	getResources().getString(R.string.hdcam_message_hdcam_alert_motion),
        	getResources().getString(R.string.hdcam_message_hdcam_alert_temperature),
        	getResources().getString(R.string.hdcam_message_hdcam_alert_sound),
        };
        
        filterEnabled = new boolean [] { true, true, true };
        savedFilterEnabled = new boolean [] { true, true, true };
        filterApplied = true;
        filterDialogChoice = true;
        responseJson = new JSONObject();

        logList = (ListView) findViewById(R.id.hdcam_list_sensor_calling);
        emptyText = (TextView) findViewById(R.id.hdcam_list_no_item_text);
        findViewById(R.id.hdcam_update).setOnClickListener(this);

    }

    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			// Back is handled here and not passed to the superclass.
			appController.selectTab(UiEvent.BACK);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hdcam_update: {
                getTimeMillis();
                break;
            }
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case R.id.action_hdcam_filter_sensor_log:

        	dialogFragment = CameraDialogFragment.newInstance();
        	dialogFragment.setDialogId(1038);
        	// After an accept the dialog starts from the applied flags. After a cancel it starts
        	// from savedFilterEnabled, which the cancel made equal to them anyway.
        	if (filterApplied) {
        		filterDialogChoice = true;
        		dialogFragment.setCheckedItems(filterEnabled);
        	}
        	else {
        		filterDialogChoice = false;
        		dialogFragment.setCheckedItems(savedFilterEnabled);
        	}
        	dialogFragment.setItems(filterLabels);
        	dialogFragment.show(getFragmentManager(), "filterdialog");

			break;

		case R.id.action_hdcam_delete_all_sensor_log:

			showDialogId(1036);

            break;

		}
		// The superclass still runs for every item, including the two handled here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_hdcam_filter_sensor_log).setVisible(true);
		menu.findItem(R.id.action_hdcam_delete_all_sensor_log).setVisible(true);

		return super.onPrepareOptionsMenu(menu);
	}
    
	@Override
	public void setSettings(HttpRequest hReq) {
		responseJson = hReq.parseResponseJson();

		// In this case responseJson is left null and only the error dialog is shown.
		if (responseJson == null) {
			appController.showCommonErrorDialog(1, "HTTP status error. WebAPIData is NULL ");
			return;
		}
		// parse webapi
		try {
			switch (hReq.getRequestCode()) {
			case 10308:

				if (responseJson.getInt("result") == 0) {

					appController.stopProgress();
					populateLogs(responseJson);

				} else {
					appController.stopProgress();
					appController.showCommonErrorDialog(32, "HTTP status error. JSON Result = 2");
				}
				break;
				
			case 10309:

				if (responseJson.getInt("result") == 0) {

					// Progress stays up after a successful delete; the reply to the follow-up
					// fetch stops it.
					getTimeMillis();

				} else {
					appController.stopProgress();
					appController.showCommonErrorDialog(32, "HTTP status error. JSON Result = 2");
				}
				break;
			}
		} catch (JSONException e) {
			appController.stopProgress();
			appController.showCommonErrorDialog(1, "HTTP status error. JSONException ");
			e.printStackTrace();
		}
	}
    
    private void stopBitrateCheck() {
    	String date;
    	// With nothing listed, nothing is deleted and the list is simply refetched.
    	if (logs.size() == 0) {
    		getTimeMillis();
    	} else {
    		try {
	    		JSONObject dataToSend = new JSONObject();
	    		if (filterEnabled[0] && filterEnabled[1] && filterEnabled[2]) {
	    			// all kinds shown: delete everything up to the newest log
	        		date = logs.get(0).getDate();
	        		dataToSend.put("deleteAllLogs", date);
	    		}
	    		else {
	    			// Each enabled kind sends the date of its newest listed log, or an empty
	    			// string if none is listed. For example, with motion and sound enabled but
	    			// only sound logs listed, deleteMotionDate is "" and deleteSoundDate is the
	    			// newest sound log's date.
	    			if (filterEnabled[0]) {
	        			date = getDateOfType(1);
		        		dataToSend.put("deleteMotionDate", date);
	    			}
	    			if (filterEnabled[1]) {
	        			date = getDateOfType(2);
		        		dataToSend.put("deleteTemperatureDate", date);
	    			}
	    			if (filterEnabled[2]) {
	        			date = getDateOfType(3);
		        		dataToSend.put("deleteSoundDate", date);
	    			}
	    		}
				ApiClient.getInstance().request(10309, dataToSend);
				appController.resetSetupIfNeeded();
    		} catch (ApiClient.ApiException e) {
    			appController.stopProgress();
    			appController.showCommonErrorDialog(32, "HTTP request error. ExtDeviceNetworkException");
			e.printStackTrace();
    		} catch (JSONException e) {
    			appController.stopProgress();
    			appController.showCommonErrorDialog(1, "HTTP request error. JSONException");
				e.printStackTrace();
			}
    	}

    }

    /**
     * logs is sorted newest first, so the first match is the newest log of that kind.
     */
    private String getDateOfType(int type) {
		for (SensorLog log: logs) {
			if (log.getType() == type) {
				return log.getDate();
			}
		}
		return "";
	}

    private void getTimeMillis() {

		try {
			// There is no request body. The reply arrives in setSettings under code 10308.
			ApiClient.getInstance().request(10308, (JSONObject) null);
			appController.resetSetupIfNeeded();
		} catch (ApiClient.ApiException e) {
			appController.showCommonErrorDialog(32, "HTTP request error. ExtDeviceNetworkException");
			e.printStackTrace();
		}
    }

	public void populateLogs(JSONObject response) {
		logs = new ArrayList<>();
		try {
			// If data or alertLogs is missing, this throws. The exception is only printed, leaving
			// logs as the new empty list while the view keeps its old rows.
			JSONArray temp = response.getJSONObject("data").getJSONArray("alertLogs");
			for (int i = 0; i < temp.length(); i++) {
				int type = temp.getJSONObject(i).getInt("alertKind");
				String date = temp.getJSONObject(i).getString("alertDate");
				SensorLog crtLog = new SensorLog(type, date);
				// Filtering happens during parsing, so hidden kinds are dropped from logs. Showing
				// them again requires populateLogs to run once more.
				if (onStatusChanged2(type)) {
					logs.add(crtLog);
				}
			}
			// SensorLogComparator compares the date strings as text, newest first.
			Collections.sort(logs, new SensorLogComparator());

            if (logs != null && logs.size() > 0) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
            
            if (sensorAdapter == null)
            {
                sensorAdapter = new SensorLogAdapter(HdcamSensorLogActivity.this, logs);
                logList.setAdapter(sensorAdapter);
            }
            else
            {
	            sensorAdapter.setLogs(logs);
            }

		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With no dialog fragment, the superclass handler is skipped too.
		if (this.dialogFragment == null)
			return;
		
		switch (dialogFragment.getDialogId()) {

		case 1036:

			if (which == DialogInterface.BUTTON_POSITIVE) {
				this.stopBitrateCheck();
			}
			break;
		case 1038:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				filterApplied = true;
				// Accepting copies the array that was passed to the dialog into the other one, so
				// both hold the same flags before the cached reply is filtered again.
				if (filterDialogChoice) {
					savedFilterEnabled[0] = filterEnabled[0];
					savedFilterEnabled[1] = filterEnabled[1];
					savedFilterEnabled[2] = filterEnabled[2];
				}
				else {
					filterEnabled[0] = savedFilterEnabled[0];
					filterEnabled[1] = savedFilterEnabled[1];
					filterEnabled[2] = savedFilterEnabled[2];
				}
				populateLogs(responseJson);
			}
			// Cancelling does the reverse: it overwrites the array passed to the dialog with the
			// other one and leaves the shown list unchanged.
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				filterApplied = false;
				if (!filterDialogChoice) {
					savedFilterEnabled[0] = filterEnabled[0];
					savedFilterEnabled[1] = filterEnabled[1];
					savedFilterEnabled[2] = filterEnabled[2];
				}
				else {
					filterEnabled[0] = savedFilterEnabled[0];
					filterEnabled[1] = savedFilterEnabled[1];
					filterEnabled[2] = savedFilterEnabled[2];
				}
			}
			break;
			
		}

		// Every dialog click reaches the superclass, whether or not it was handled here.
		super.onClick(dialog, which);
	}
	
}
