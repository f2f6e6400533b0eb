/*
 * Shows alert destinations as a multiple-choice list, blanks the checked ones and sends the whole
 * list back. Two modes depend on the screen state: SETTING_BUB_ALERT_DELETE loads with request
 * code 720 and saves with 719 using a boolean callSetting, and any other screen uses 610 and 611
 * with an integer pstnSetting. loadDestinations reuses a reply cached under "AlertToTelephone"
 * when there is one, and otherwise sends a request. handleResponse caches each reply that has
 * "data" and hands it to handleDestinationResponse, which fills the list for load codes and goes
 * back for the rest. saveDestinations clears that cache, so the next load fetches again.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingSensorAlertDeleteActivity extends SettingActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set in onCreate to the "none" string in parentheses; onItemClick also compares labels
     * against it.
     */
    private String noneLabel;
    /**
     * Kept in step with destinations: row i of the list shows label i for JSON object i.
     */
    private List<String> destinationLabels = new ArrayList<>();
    private List<JSONObject> destinations = new ArrayList<>();
    private ListView listView;
    private Button okButton;
    private int pstnSetting;
    private boolean callSetting;
    /**
     * Replaced by appState.getDestinationNames() in loadDestinations, then indexed by row number.
     */
    private String[] destinationNames = new String[5];

    /**
     * The name is shown only when both name and number are present. Example: index 2, number
     * "123", name "" gives "[2] : 123"; name "Home" with no number gives "[2] : " plus noneLabel.
     */
    private String formatLabel(int index, String number, String name) {
        String destinationName = name;
        if (name.isEmpty() || number.isEmpty()) {
            // 番号か名前のどちらかが無い場合は番号を表示する
            destinationName = number;
            if (destinationName.isEmpty()) {
                // それでも無い場合は「設定無」を表示する
                destinationName = noneLabel;
            }
        }
        return "[" + index + "] : " + destinationName;
    }

    private void loadDestinations() {
        destinationNames = appState.getDestinationNames();
        // Set before the cache check so that handleDestinationResponse treats cached data as a
        // list reply and not as a save confirmation.
        if (screenController.getScreenState() == ScreenId.SETTING_BUB_ALERT_DELETE) {
            appState.setRequestCode(720);
        } else {
            appState.setRequestCode(610);
        }

        JSONObject pstnObject = (JSONObject) appState.getRequestData("AlertToTelephone");
        if (pstnObject != null) {
            try {
                // The cached path parses locally as if a 200 reply had arrived, and no request is
                // sent.
                handleDestinationResponse(200, pstnObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (screenController.getScreenState() == ScreenId.SETTING_BUB_ALERT_DELETE) {
                appState.setRequestCode(720);
            } else {
                appState.setRequestCode(610);
            }
            setHttpRequestCommand();
        }
    }

    private void saveDestinations() {
        JSONArray jsonArray = new JSONArray();
        try {
            int i = 0;
            // Rows whose positions are checked get an empty number and name, and their local name
            // is cleared; unchecked rows are sent as they are. Example: with 5 rows and rows 1 and
            // 3 checked, all 5 entries are sent and entries 1 and 3 are blank. The JSON objects in
            // destinations are changed in place.
            for (; i < destinationLabels.size(); i++) {
                JSONObject destinationObject = destinations.get(i);
                SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
                for (int j = 0; j < checkedItemPositions.size(); j++) {
                    int checkPosition = checkedItemPositions.keyAt(j);
                    CameraLogger.logTrace("key:" + checkPosition);

                    if (i == checkPosition && checkedItemPositions.valueAt(j)) {
                        destinationObject.put("number", "");
                        destinationObject.put("name", "");
                        appState.clearDestinationAt(i);
                        destinationNames[i] = "";
                    }
                }
                jsonArray.put(destinationObject);
            }
            // Drops the cached list so that the next load asks the server for the updated one.
            appState.putRequestData("AlertToTelephone", null);
            JSONObject requestData = new JSONObject();
            if (screenController.getScreenState() == ScreenId.SETTING_BUB_ALERT_DELETE) {
                requestData.put("callSetting", callSetting);
                appState.setRequestCode(719);
            } else {
                requestData.put("pstnSetting", pstnSetting);
                appState.setRequestCode(611);
            }
            requestData.put("destinationList", jsonArray);
            // The save body goes through setRequestBody, not RequestData, whose cached list has
            // just been cleared.
            appState.setRequestBody(requestData);
            setHttpRequestCommand();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleDestinationResponse(int statusCode, JSONObject data) throws JSONException {
        int result = data.getInt("result");
        // A nonzero result is only logged; the screen does not change.
        if (result == 0) {
            CameraLogger.logTrace("normal response received");

            // 610/720 は一覧取得、それ以外は削除完了の応答
            if (appState.getRequestCode() != 610 &&
                    appState.getRequestCode() != 720) {
                CameraLogger.logTrace("Pstn Element Delete Success");
                // Any request code other than the two list codes means the save reply, so the
                // screen goes back.
                screenController.selectTab(UiEvent.BACK);

            } else {
                JSONObject calleeStatus = data.getJSONObject("data");
                if (screenController.getScreenState() == ScreenId.SETTING_BUB_ALERT_DELETE) {
                    // optBoolean gives false when "callSetting" is missing, while getInt for
                    // "pstnSetting" throws and stops the list from being built.
                    callSetting = calleeStatus.optBoolean("callSetting");
                } else {
                    pstnSetting = calleeStatus.getInt("pstnSetting");
                }
                destinationLabels.clear();
                destinations.clear();
                JSONArray destinationList = calleeStatus.getJSONArray("destinationList");

                for (int i = 0; i < destinationList.length(); i++) {
                    JSONObject destinationObject = destinationList.getJSONObject(i);
                    destinations.add(destinationObject);
                    String number = CameraSettings.getStringOrDefault(destinationObject, "number", "");
                    String name = CameraSettings.getStringOrDefault(destinationObject, "name", "");

                    // A non-empty name from the server replaces the stored one; an empty one keeps
                    // the stored name, and that stored name is what formatLabel receives.
                    if (!name.isEmpty()) {
                        destinationNames[i] = name;
                    }
                    destinationLabels.add(formatLabel(i + 1, number, destinationNames[i]));
                }
                ArrayAdapter<String> adapter;
                adapter = new ArrayAdapter<>(this, R.layout.row_setting_multiple_choice);

                adapter.addAll(destinationLabels);
                listView.setAdapter(adapter);
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }
        } else {
            CameraLogger.logErrorTrace("invalid response received:" + result);
        }
    }

    @Override
    public void handleResponse(final int requestId, final int statusCode, final JSONObject data,
            final UiEvent errorEvent) {
        super.handleResponse(requestId, statusCode, data, errorEvent);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Replies with a status other than 200, or with no body, are dropped here.
                if (statusCode == 200 && data != null) {
                    try {
                        // Only replies that carry "data" are cached, so a later load can rebuild
                        // the list without a request.
                        if (data.has("data")) {
                            appState.putRequestData("AlertToTelephone", data);
                        }
                        handleDestinationResponse(statusCode, data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.ok) {
            return;
        }
        saveDestinations();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.setting_select_delete);
        setContentView(R.layout.setting_sensor_alert_delete_activity);
        listView = (ListView) findViewById(R.id.contact_listview);
        listView.setOnItemClickListener(this);
        okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        noneLabel = "(" + getString(R.string.setting_time_setting_none) + ")";
        // The list is not loaded when the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        loadDestinations();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // OK is enabled when at least one checked row is not already empty. Example: if only "[3]
        // : " plus noneLabel is checked, nothing would change, so OK stays disabled. This depends
        // on formatLabel building labels in exactly this format.
        int i = 0;
        for (; i < destinationLabels.size(); i++) {

            String ind = "[" + (i + 1) + "] : " + noneLabel;

            if (listView.isItemChecked(i) && !destinationLabels.get(i).equals(ind)) {
                okButton.setEnabled(true);
                break;
            }

        }
        if (i >= destinationLabels.size()) {
            okButton.setEnabled(false);
        }
    }
}
