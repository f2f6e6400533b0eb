/*
 * Shows the camera's smart recording scenarios as a list and handles adding and deleting them.
 * onStart sends request 10311, and setSettings handles replies 10310, 10311 and 10312: it parses
 * the scenarios into the shared backup list, then getFramerateSetting redraws the list and the
 * remaining count. The add button opens either the max-scenarios dialog or the trigger dialog.
 * Picking a trigger stores a copy and moves to the trigger-add screen. The positive button of
 * dialog 1011 sends request 10312 with the adapter's selected position.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.smartrecording;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.SmartRecording;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.CameraDialogFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartRecordingListActivity extends SmartRecordingBaseActivity implements View.OnClickListener {

    private TextView remainingText;
    private TextView emptyText;
    private ListView listView;
    private SmartRecordingAdapter adapter;

    /**
     * Sets up the action bar colours and title, with the current device's name in brackets as the
     * subtitle.
     */
    private void calcDownBitrate() {
        setActionBarBackground(R.color.hmdect_action_bar_hdcam);
        setActionBarLayout(false, true);
        int color = getResources().getColor(R.color.hmdect_text_gray);
        setActionBarTitleColor(color);
        setActionBarTitle(R.string.hdcam_smart_recording);
        setActionBarSubTitleColor(color);
        SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry currentDevice = appSettings.getCurrentDevice();
        String namedPrefix = currentDevice != null ? currentDevice.deviceName : null;
        setActionBarSubTitleText("[ " + namedPrefix + " ]");
    }

    private void calcUpBitrate() {
        dialogFragment = CameraDialogFragment.newInstance();
        dialogFragment.setDialogId(1057);
        // The 10 passed into the message is the same limit checked in onClick(View) and used for
        // the remaining count.
        dialogFragment.setMessage(getString(R.string.max_scenarios_message, 10));
        dialogFragment.show(getFragmentManager(), "maxscenario");
    }

    private void sendSetTemporaryMaxBitrateRequest() {
        dialogFragment = CameraDialogFragment.newInstance();
        // No message is set on dialog 1033. Its positive button dismisses the progress and redraws
        // the list.
        dialogFragment.setDialogId(1033);
        dialogFragment.show(getFragmentManager(), "");
    }

    @Override
    public void setSettings(HttpRequest httpRequest) {
        appController.dismissProgress();
        // Only codes 10310, 10311 and 10312 are handled. Any other code returns before
        // super.setSettings, after the progress has already been dismissed.
        if (httpRequest.getRequestCode() != 10312
                && httpRequest.getRequestCode() != 10310
                && httpRequest.getRequestCode() != 10311) {
            return;
        }
        try {
            JSONObject jsonObject = httpRequest.parseResponseJson();
            if (jsonObject == null) {
                appController.showError(1, "HTTP Request error. Response is not success");
                return;
            }
            int err = jsonObject.getInt("result");
            if (err != 0) {
                // Result 632 opens dialog 1033. Every non-zero result returns without calling
                // super.setSettings.
                if (err == 632) {
                    sendSetTemporaryMaxBitrateRequest();
                }
                // A 10310 reply with result 721 still refreshes the list from the response, and
                // opens dialog 1065 when the selected row is enabled.
                if (httpRequest.getRequestCode() == 10310 && err == 721) {
                    parseScenarios(jsonObject);
                    getFramerateSetting();
                    if (adapter.getSelectedItem().isEnabled()) {
                        appController.showDialogCameraActivity(1065);
                    }
                }
                return;
            }

            parseScenarios(jsonObject);
            getFramerateSetting();
        } catch (JSONException e) {
            appController.showError(1, "HTTP Request error. Response is not success");
            CameraLogger.logErrorTrace(e.getMessage());
        }
        super.setSettings(httpRequest);
    }

    public void getFramerateSetting() {
        List<SmartRecording> scencorios = scenarioManager.getBackupScenarios();
        // Remaining slots are 10 minus the scenario count. For example, 3 stored scenarios show 7.
        // With no scenarios the count stays 10 and the empty text replaces the list.
        int remaining = 10;
        if (scencorios != null && !scencorios.isEmpty()) {
            List<SmartRecording> sortedScenarios = sortScenarios(scencorios);
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The adapter is created once, then only gets new items, so scroll position and
            // selection live on it.
            if (adapter == null) {
                adapter = new SmartRecordingAdapter(this, sortedScenarios);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(sortedScenarios);
            }
            remaining = remaining - sortedScenarios.size();
        } else {
            CameraLogger.logInfo("List smart recording is empty");
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        remainingText.setText(getResources().getString(R.string.remaining, remaining));

    }

    /**
     * Returns the adapter position of the first visible row.
     */
    public int calcErrorCountThreshold() {
        return listView.getFirstVisiblePosition();
    }

    /**
     * Returns the adapter position of the last visible row.
     */
    public int calcSuccessCountThreshold() {
        return listView.getLastVisiblePosition();
    }

    protected void calcCheckInterval() {
        dialogFragment = CameraDialogFragment.newInstance();
        dialogFragment.setDialogId(1011);
        // The tag "deletedialog" labels dialog 1011. Its positive button sends request 10312.
        dialogFragment.show(getFragmentManager(), "deletedialog");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Calling super first keeps the return to the camera display when no scenarios are stored.
        // After that, only the positive button is handled here.
        super.onClick(dialog, which);
        if (dialogFragment != null) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    switch (dialogFragment.getDialogId()) {
                        case 1011:
                            try {
                                JSONObject jsonObject = new JSONObject();
                                // The scenarioNum sent is the adapter's selected position, not a
                                // value read from the scenario.
                                jsonObject.put("scenarioNum", adapter.getSelectedPosition());
                                sendRequest(10312, jsonObject);
                            } catch (JSONException e) {
                                appController.showError(1, "HTTP Request error. Response is not success");
                                CameraLogger.logErrorTrace(e.getMessage());
                            }
                            break;
                        case 1033:
                            appController.dismissProgress();
                            getFramerateSetting();
                            break;
                        case 1019:
                            appController.sendUiEvent(UiEvent.SMART_RECORDING_TRIGGER_ADD);
                            break;
                    }
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_smart_recording_add_scenario:
                // Exactly 10 stored scenarios show the max-scenarios dialog. Any other count opens
                // the trigger dialog.
                if (scenarioManager.getBackupScenarios().size() == 10) {
                    calcUpBitrate();
                } else {
                    stopBitrateCheck();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_recording_list_layout);
        calcDownBitrate();
        // The views must be looked up here, before onStart's request, because the reply handled in
        // setSettings writes to them.
        findViewById(R.id.img_smart_recording_add_scenario).setOnClickListener(this);
        remainingText = (TextView) findViewById(R.id.tv_smart_recording_remaining);
        emptyText = (TextView) findViewById(R.id.list_no_scenario_txt);
        listView = (ListView) findViewById(R.id.lv_smart_recording);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row clicks are ignored while any dialog fragment is attached.
        if (dialogFragment != null && dialogFragment.isAdded()) {
            return;
        }
        switch (parent.getId()) {
            case 6:
                // Only the trigger dialog's list (id 6) is handled. The dialog is dismissed first,
                // then a copy of the picked scenario is stored for the trigger-add screen.
                getTimeMillis();
                SmartRecording scenarioItem = (SmartRecording) parent.getItemAtPosition(position);
                appSettings.putValue("HdcamSmartRecordingTriggerItem", scenarioItem.copy());
                appController.sendUiEvent(UiEvent.SMART_RECORDING_TRIGGER_ADD);
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("onKeyUp : keyCode = " + keyCode + " , event = " + event);
        // A key within 300 ms of the last accepted action is consumed.
        if (!allowQuickAction()) {
            return true;
        }

        switch (keyCode) {
            // Back sends the BACK event and consumes the key, so the default back handling does
            // not run.
            case KeyEvent.KEYCODE_BACK:
                appController.sendUiEvent(UiEvent.BACK);
                return true;

        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The scenarios are requested on every start, and setSettings redraws the view from the
        // reply.
        sendRequest(10311, (JSONObject) null);
    }
}
