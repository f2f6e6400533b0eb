/*
 * Shows a list of smart-control devices built from a server reply, and opens the detail screen for
 * the device the user taps. A reply reaches handleResponse, is posted to handler and is parsed by
 * populateDeviceList. That method keeps kind-2 entries and then kind-3 entries, and fills two
 * lists in the same order: DeviceSchedule objects for the adapter, and their JSON text in
 * deviceJsonList. onItemClick rebuilds the schedule from that text and hands it to the next screen
 * through appSettings. A first-visit attention dialog, ID 0, is built in onPrepareDialog, and its
 * check box is saved in onDialogResult.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceSchedule;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartControlActivity extends SmartControlScenarioActivity {

    /**
     * Placeholder shown instead of the list when there is nothing to display or when parsing
     * fails.
     */
    private LinearLayout noItemText = null;
    /**
     * Check box of the attention dialog; it is set only when setupAttentionDialog runs and is read
     * in onDialogResult.
     */
    private CheckBox dialogCheck = null;
    private ListView listView = null;
    /**
     * JSON text of each listed device, index-aligned with the adapter's rows so that onItemClick
     * can map a position back to its device.
     */
    private List<String> deviceJsonList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeControlTitle();
        setContentView(R.layout.smart_control_activity);
        noItemText = (LinearLayout) findViewById(R.id.list_no_item_text);
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        // The screen starts in the empty state; only a successful populateDeviceList shows the
        // list.
        listView.setVisibility(View.GONE);
        noItemText.setVisibility(View.VISIBLE);
        // When the activity is already finishing, neither the attention dialog nor
        // recordUserInteraction runs.
        if(isFinishing())return;
        // show the attention dialog while its check box has not been checked
        if ( Integer.parseInt("0")  == SecuritySettingUtility.getInt(
                getContentResolver(), "smart_control_checked")) {
            // Dialog ID 0 is the one that onPrepareDialog and onDialogResult treat as the
            // attention dialog.
            requestDialog(new TransitionRequest(
                    0,
                    R.string.setting_autmation,
                    -1,
                    new TransitionParams(R.string.ok)));
        }
        recordUserInteraction();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A BACK press that sendCommandIfReady accepts is consumed here; otherwise default key
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && sendCommandIfReady(UiEvent.BACK)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When settings need reloading, the screen is refreshed and the stored JSON texts are
        // dropped, so the next reply starts from an empty list.
        if( appSettings.needsReload() ){
            appController.refreshScreen();
            deviceJsonList = new ArrayList<>();

        }

    }

    @Override
    public void handleResponse(final int request, final int result, final JSONObject data, final UiEvent event) {
        super.handleResponse(request, result, data, event);
        // Parsing and view changes run inside a Runnable posted to handler, not directly in the
        // callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only a 200 result with a body is parsed here; anything else leaves the views
                // unchanged.
                if (result != 200 || data == null)
                    return;

                try {
                    populateDeviceList(result,data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listView.setVisibility(View.GONE);
                    noItemText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        JSONObject json = null;
        try {
            // position indexes deviceJsonList directly, which works because populateDeviceList
            // adds to this list and to the adapter's list together.
            json = new JSONObject(deviceJsonList.get(position));
            DeviceSchedule deviceSchedule = new DeviceSchedule(json);
            // SmartControlInfoActivity reads this schedule back from the same "SmartControlData"
            // key in refreshViews.
            appSettings.putData("SmartControlData", deviceSchedule);
            appController.changeScreen(ScreenId.SMART_CONTROL_INFO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void populateDeviceList(int res, JSONObject response) throws JSONException{

        int result;
        result = response.getInt("result");
        // A non-zero application result is only logged; the current views are left as they are.
        if ( result != 0){
            CameraLogger.logErrorTrace("invalid response received:" + result);
            return;
        }
        JSONArray coopList;
        List<DeviceSchedule> deviceList = new ArrayList<>();
        JSONObject data = response.optJSONObject("data");
        if ( data == null ) {
            CameraLogger.logErrorTrace("data is null");
            ((TextView)findViewById(R.id.smartcontrol_dynamic_text)).setText(R.string.no_devices);
            listView.setVisibility(View.GONE);
            noItemText.setVisibility(View.VISIBLE);
            return;
        }if (data.has("coopList")){
            coopList = data.getJSONArray("coopList");
        }else {
            CameraLogger.logErrorTrace("coopList is 0");
            ((TextView)findViewById(R.id.smartcontrol_dynamic_text)).setText(R.string.no_devices);
            listView.setVisibility(View.GONE);
            noItemText.setVisibility(View.VISIBLE);
            return;
        }

        // device kinds shown in the list, in display order
        int[] supportDevice = new int[] { 2, 3 };
        int listLength=coopList.length();
        // An empty coopList also shows the no-devices state.
        if ( listLength <1 ){
            ((TextView)findViewById(R.id.smartcontrol_dynamic_text)).setText(R.string.no_devices);
            listView.setVisibility(View.GONE);
            noItemText.setVisibility(View.VISIBLE);
            return;
        }else {
            // Kinds are the outer loop, so rows are grouped by kind in supportDevice order. For
            // coopList kinds [3, 2, 5, 2] the rows are entries 1 and 3, then entry 0, and the
            // kind-5 entry is skipped.
            for( int i = 0; i<supportDevice.length;i++){
                for( int j = 0; j<coopList.length();j++){
                    JSONObject jsonObject = coopList.getJSONObject(j);
                    // This getInt call is outside the inner try, so a missing "deviceKind" aborts
                    // the whole list through handleResponse's catch.
                    if(supportDevice[i]== jsonObject.getInt("deviceKind")) {
                        try {
                            // If the DeviceSchedule constructor throws, neither list gets the
                            // entry, which keeps both lists in step.
                            deviceList.add(new DeviceSchedule(jsonObject));
                            deviceJsonList.add(jsonObject.toString());
                        } catch ( JSONException e ) {
                            e.printStackTrace();
                            appController.reportError("invalid json data is included");
                        }
                    }

                }
            }
        }


        // Reached whenever coopList is non-empty, even when no entry matched a supported kind; in
        // that case the list is shown with no rows.
        listView.setVisibility(View.VISIBLE);
        noItemText.setVisibility(View.GONE);
        HomeAutomationAdapter coopListAdapter = new HomeAutomationAdapter(deviceList);
        listView.setAdapter(coopListAdapter);

    }

    /**
     * Builds the attention dialog body and keeps its check box in dialogCheck for onDialogResult.
     */
    private void setupAttentionDialog(int currentScreen, AlertDialog.Builder builder) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.dialog, null);
        TextView message = (TextView)content.findViewById(R.id.dialog_message);
        message.setText(getString(R.string.smart_control_attention));
        dialogCheck = (CheckBox)content.findViewById(R.id.dialog_check);
        dialogCheck.setVisibility(View.VISIBLE);
        builder.setView(content);
    }

    @Override
    public void onPrepareDialog(int currentScreen, AlertDialog.Builder builder) {
        switch (currentScreen) {
        case 0:
            setupAttentionDialog(currentScreen, builder);
            break;
        default:
            // Other IDs are logged, and the builder is left without a custom view.
            CameraLogger.logErrorTrace("invalid dialog kind:" + currentScreen);
            break;
        }
    }
    
    @Override
    public void onDialogResult(DialogInterface dialog, int result, int ID, TransitionParams targetParamsSnapshot) {
        switch (ID) {
        case 0:
            // dialogCheck comes from setupAttentionDialog, so this relies on onPrepareDialog
            // having built dialog 0 first.
            boolean isChecked = dialogCheck.isChecked();
            SecuritySettingUtility.setInt(
                    getContentResolver(),
                    "smart_control_checked",
                    isChecked ? 1 : 0);
            break;

        default:
            CameraLogger.logErrorTrace("invalid dialog kind:" + ID);
            break;
        }
        // The setting is written before the superclass sees the result.
        super.onDialogResult(dialog, result, ID, targetParamsSnapshot);
    }

}
