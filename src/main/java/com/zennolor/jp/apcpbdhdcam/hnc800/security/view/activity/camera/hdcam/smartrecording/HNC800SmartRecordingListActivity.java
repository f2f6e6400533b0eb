/*
 * Lists the smart recording scenarios of the selected HD camera and manages adding and deleting
 * them, up to a limit of 10. Each onStart sends request 10311. Replies to 10310, 10311 and 10312
 * pass through handleHnc800Command, which reloads the scenario model, redraws the list and updates
 * the "remaining" count. Other codes return without reaching the superclass. Confirmation dialogs
 * are told apart by the id stored on the shared dialogFragment field, and the dialog onClick acts
 * on that id. For example, a positive answer to dialog 1011 sends request 10312 with the selected
 * scenario number.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.smartrecording;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.SmartRecording;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HNC800SmartRecordingListActivity extends SmartRecordingBaseActivity implements
        View.OnClickListener {

    private ListView listView;

    private SmartRecordingListAdapter adapter;

    private TextView remainingText;

    private TextView emptyListText;

    /**
     * Setup the action bar.
     */
    private void getDownBitrate() {
        setActionBarBackground(R.color.hmdect_action_bar_hdcam);
        setActionBarLayout(false, true);
        int titleTextColor = getResources().getColor(R.color.hmdect_text_gray);
        setTitleColor(titleTextColor);
        setTitleText(R.string.hdcam_smart_recording);
        setSubTitleColor(titleTextColor);
        ExtDeviceInfoEntry baseStation = settings.getSelectedHdcamRecord();
        String baseStationName = baseStation != null ? baseStation.deviceName : null;
        setSubTitle("[ " + baseStationName + " ]");
    }

    /**
     * Show the max scenarios dialog.
     */
    private void getUpBitrate() {
        // Shows dialog 1057, with the limit of 10 formatted into the max-scenarios message.
        dialogFragment = HdcamDialogFragment.newInstance();
        dialogFragment.setDialogId(1057);
        dialogFragment.setMessage(getString(R.string.max_scenarios_message,
                10));
        dialogFragment.show(getFragmentManager(), "maxscenario");
    }

    /**
     * Show the dialog that reloads the list when confirmed.
     */
    private void sendMaxBitrateRequest() {
        // Shows dialog 1033. Its positive button only clears messages and redraws the list,
        // without sending a request.
        dialogFragment = HdcamDialogFragment.newInstance();
        dialogFragment.setDialogId(1033);
        dialogFragment.show(getFragmentManager(), "");
    }

    @Override
    public void handleHnc800Command(HttpRequest response) {
        // Clears pending UI messages for every reply, even for codes this method then ignores.
        uiController.clearMessages();
        switch (response.getRequestCode()) {
            case 10312:
            case 10310:
            case 10311:

                try {
                    JSONObject jsonData = response.getResponseJson();
                    // A missing body reports an error and returns before the superclass handler
                    // runs.
                    if (jsonData == null) {
                        uiController.showError(10001, "HTTP Request error. Response is not success");
                        return;
                    }
                    int result = jsonData.getInt("result");
                    // On success, loads the model from the JSON first, because
                    // getBitrateLimitFromFramerate reads smartRecordingList.
                    if (result == 0) {
                        loadScenarioList(jsonData);
                        getBitrateLimitFromFramerate();

                    } else {
                        // Result 632 shows dialog 1033. Like every non-zero result, it returns at
                        // the end of this block without calling super.
                        if (result == 632) {
                            sendMaxBitrateRequest();
                        }

                        // For request 10310 only, result 721 still refreshes the list. If the
                        // selected adapter item is enabled, it also shows dialog 1065.
                        if (response.getRequestCode() == 10310
                                && result == 721) {
                            loadScenarioList(jsonData);
                            getBitrateLimitFromFramerate();
                            if (adapter.getSelectedItem().isEnabled()) {
                                uiController.showDialog(1065);
                            }
                        }
                        return;
                    }
                } catch (JSONException e) {
                    uiController.showError(10001, "HTTP Request error. Response is not success");
                    CameraLogger.e(e.getMessage());
                }

                break;

            default:
                return;
        }
        super.handleHnc800Command(response);
    }

    /**
     * ListViewを作成
     */
    public void getBitrateLimitFromFramerate() {
        // Starts from the limit of 10 and subtracts the number of scenarios. For example, 3
        // scenarios leave 7, and an empty list shows 10 along with the empty-list text.
        int remaining = 10;
        List<SmartRecording> smartRecordings = smartRecordingList.getScenarios();
        if (smartRecordings == null || smartRecordings.isEmpty()) {
            CameraLogger.logInfo("List smart recording is empty");
            emptyListText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            List<SmartRecording> triggers = sortTriggers(smartRecordings);
            emptyListText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The adapter is created once and reused with new items on later refreshes, so scroll
            // state can persist.
            if (adapter == null) {
                adapter = new SmartRecordingListAdapter(this, triggers);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(triggers);
            }
            remaining = remaining - triggers.size();
        }
        remainingText.setText(getResources().getString(R.string.remaining, remaining));

    }

    /**
     * Returns the list's first visible position.
     */
    public int getErrorCountThreshold() {
        int firstVisible = listView.getFirstVisiblePosition();
        return firstVisible;
    }

    /**
     * Returns the list's last visible position.
     */
    public int getSuccessCountThreshold() {
        int lastVisible = listView.getLastVisiblePosition();
        return lastVisible;
    }

    /**
     * Show the delete confirmation dialog.
     */
    protected void getCheckIntervalMillis() {
        dialogFragment = HdcamDialogFragment.newInstance();
        dialogFragment.setDialogId(1011);
        dialogFragment.show(getFragmentManager(), "deletedialog");

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // The superclass runs first. After that, a missing dialogFragment means there is no id to
        // act on.
        if (dialogFragment == null) {
            return;
        }
        // Only the positive button is handled. Other buttons do nothing here.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                switch (dialogFragment.getDialogId()) {
                    case 1011:
                        try {
                            JSONObject json = new JSONObject();
                            // Sends the selected item's id as "scenarioNum" in delete request
                            // 10312, whose reply is handled above.
                            json.put("scenarioNum", adapter.getSelectedItemId());
                            sendScenarioRequest(10312, json);
                        } catch (JSONException e) {
                            uiController.showError(10001, "HTTP Request error. Response is not success");
                            CameraLogger.e(e.getMessage());
                        }
                        break;
                    case 1033:
                        uiController.clearMessages();
                        getBitrateLimitFromFramerate();
                        break;
                    case 1019:
                        uiController.handleEvent(UiEvent.SMART_RECORDING_TRIGGER_ADD);
                        return;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_smart_recording_add_scenario:
                // Exactly 10 scenarios shows the max dialog instead of continuing. Any other count
                // calls cancelBitrateMonitor.
                if (smartRecordingList.getScenarios().size() == 10) {
                    getUpBitrate();
                    return;
                }
                cancelBitrateMonitor();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hnc800_smart_recording_list_layout);
        getDownBitrate();
        findViewById(R.id.img_smart_recording_add_scenario).setOnClickListener(this);
        remainingText = (TextView) findViewById(R.id.tv_smart_recording_remaining);
        emptyListText = (TextView) findViewById(R.id.list_no_scenario_txt);
        listView = (ListView) findViewById(R.id.lv_smart_recording);
    }

    /**
     * Occur when the user clicks on a {@link SmartRecording}.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        // Ignores taps while a dialog is showing, so a second screen cannot open over it.
        if (dialogFragment != null && dialogFragment.isAdded()) {
            return;
        }
        // Acts only when the adapter view's id is 6. It stores a copy of the tapped scenario under
        // an extra before dispatching the add event.
        if (arg0.getId() == 6) {
            cancelBitrateMonitor();
            SmartRecording trigger = (SmartRecording) arg0.getItemAtPosition(pos);
            settings.putExtra("HdcamSmartRecordingTriggerItem", trigger.copy());
            uiController.handleEvent(UiEvent.SMART_RECORDING_TRIGGER_ADD);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("onKeyUp : keyCode = " + keyCode + " , event = " + event);
        // Until isIntervalElapsed is true, every key-up is consumed. After that, back dispatches a
        // BACK event and other keys go to the superclass.
        if (isIntervalElapsed()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    uiController.handleEvent(UiEvent.BACK);
                    return true;
                default:
                    return super.onKeyUp(keyCode, event);
            }
        } else {
            return true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requests the scenario list with a null body on every start, so the list is reloaded each
        // time the activity becomes visible again.
        sendScenarioRequest(10311, (JSONObject) null);
    }
}
