/*
 * Runs a firmware-style update for one device kind (set in onCreate to the outlet kind) and shows
 * which of those devices need it. Every HTTP response is posted to the main thread and passed to
 * two handlers. One drives the update sequence FUNCTION_UPDATE, then repeated FUNCTION_RECEPTION,
 * then FUNCTION_UPDATE_FINISH. The other builds or refreshes the device list and finishes the
 * sequence. screenState chooses between the list view and the update view, and stopRequested, set
 * when the progress dialog is cancelled, cuts the reception loop short. A repeating timer resets
 * settings after each minute of its schedule until onStop cancels it.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.TwoLineImageAdapter.ImageRowItem;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingDeviceUpdateActivity extends SettingActivity implements View.OnClickListener {

    /**
     * Both the first delay and the repeat period of the timer, in milliseconds (one minute).
     */
    private final static int UPDATE_NON_OPERATION_TIME_OUT = 60 * 1000;
    
    /**
     * Request codes sent to networkManager; the same codes come back as requestCode in
     * handleResponse.
     */
    private static final int FUNCTION_UPDATE = 650;
    private static final int FUNCTION_RECEPTION = 651;
    private static final int FUNCTION_UPDATE_FINISH = 652;
    private static final int FUNCTION_SCREEN_REFLESH = 708;

    private static final int DEVICE_AC_OUTLET = 11;

    private static final int SCREEN_STATE_LIST = 1;
    private static final int SCREEN_STATE_UPDATE = 2;

    private static final int DIALOG_UPDATING = 1;
    private static final int DIALOG_ERROR = 2;
    private static final int DIALOG_DEVICE_ERROR = 3;

    /**
     * Result values from the reception step; resultCode keeps the last one so
     * FUNCTION_UPDATE_FINISH can decide between success and an error dialog.
     */
    private static final int NODE_UPDATE_OK = 0;
    private static final int NODE_UPDATE_NOT_FULL_RECEPTION = 630;
    private static final int NODE_UPDATE_NODE_NOT_FOUND = 631;
    private static final int NODE_UPDATE_NODE_UPDATE_NG = 632;

    private int screenState;
    private int deviceKind;
    private int resultCode;

    private LinearLayout deviceListLayout;
    private LinearLayout updateLayout;
    private ListView deviceList;
    private Button updateButton;
    private Button nextButton;
    private Button okButton;

    private TwoLineImageAdapter deviceAdapter;
    /**
     * Ordered by device number because it is a TreeMap; null until the first list response
     * arrives, which decides whether the list is built or refreshed.
     */
    private Map<Integer, ImageRowItem> devicesByNo;
    private boolean hasUpdatableDevices = false;

    private Timer nonOperationTimer;
    /**
     * Set when the updating dialog is cancelled; checked by the reception and finish steps, and
     * cleared once the finish response returns the screen to the list.
     */
    private boolean stopRequested;

    /**
     * Runs on the Timer's own thread, not the main thread.
     */
    private class NonOperationTimeoutTask extends TimerTask {
        @Override
        public void run() {
            CameraLogger.logTrace("NonOperationUpdateTimerTask run");
            appSettings.resetSettings();
        }
    }

    /**
     * Entering the list state calls setHttpRequestCommand, while the update state only hides the
     * progress indicator.
     */
    private void setScreenState(int next) {
        screenState = next;

        if (screenState == SCREEN_STATE_LIST) {
            setHttpRequestCommand();
        } else {
            appController.hideOnMainThread();
        }
    }

    /**
     * Keeps only entries of this screen's deviceKind whose nodeupdate flag is true, so
     * hasUpdatableDevices ends up true exactly when at least one row is added.
     */
    private void createDeviceList(JSONArray array) throws JSONException {
        CameraLogger.logTrace("createDeviceList");
        devicesByNo = new TreeMap<>();
        JSONObject jsonObject;
        hasUpdatableDevices = false;

        for (int i=0; i<array.length(); i++) {
            jsonObject = array.getJSONObject(i);
            int kind = jsonObject.getInt("deviceKind");
            if (deviceKind == kind) {
                boolean hasUpdate = jsonObject.getBoolean("nodeupdate");
                if (hasUpdate) {
                    hasUpdatableDevices = true;

                    ImageRowItem item = new ImageRowItem();
                    int areaNo = jsonObject.getInt("deviceAreaNo");
                    // For an area number other than 31 the title is the area name plus " : " and
                    // the device name goes in the subtitle; for 31 the device name alone is the
                    // title.
                    if (areaNo != 31) {
                        item.title = appSettings.getAreaName(areaNo) + " : ";
                        item.subtitle = jsonObject.getString("deviceName");
                    } else {
                        item.title = jsonObject.getString("deviceName");
                    }
                    // hasUpdate is true at this point, so listed devices start with hasIcon false.
                    item.hasIcon = !hasUpdate;
                    // A repeated deviceNo replaces the earlier entry, and the TreeMap keeps rows
                    // sorted by deviceNo.
                    devicesByNo.put(jsonObject.getInt("deviceNo"), item);
                }
            }
        }

        ArrayList<ImageRowItem> list = new ArrayList<ImageRowItem>(devicesByNo.values());
        deviceAdapter = new TwoLineImageAdapter(this, 0, list);

        deviceList.setAdapter(deviceAdapter);
    }

    private int getDeviceIcon() {
        switch (deviceKind) {
        case DEVICE_AC_OUTLET:
            // Any other kind returns 0, which setCompoundDrawablesWithIntrinsicBounds treats as no
            // drawable.
            return R.drawable.gbs_set;
        default:
            return 0;
        }
    }

    /**
     * 無操作画面Timer開始処理
     */
    private void startNonOperationTimer() {
        CameraLogger.logInfo("startNonOperationUpdateTimer");
        TimerTask screenTimerTask = new NonOperationTimeoutTask();
        // Runs after one minute and then every minute until cancelled.
        this.nonOperationTimer = new Timer();
        this.nonOperationTimer.schedule(screenTimerTask, UPDATE_NON_OPERATION_TIME_OUT, UPDATE_NON_OPERATION_TIME_OUT);
    }

    /**
     * 無操作画面Timer停止処理
     */
    private void cancelNonOperationTimer() {
        CameraLogger.logInfo("cancelNonOperationUpdateTimer");
        if (this.nonOperationTimer != null) {
            this.nonOperationTimer.cancel();
            // Cleared so a second cancel call does nothing.
            this.nonOperationTimer = null;
        }
    }

    /**
     * Sends FUNCTION_UPDATE for the current kind and opens the cancellable updating dialog; only a
     * JSONException while building params skips the dialog.
     */
    private void startUpdate() {
        try {
            JSONObject params = new JSONObject();
            params.put("deviceKind", deviceKind);
            sendHttpRequest(FUNCTION_UPDATE, params);

            ViewManager.TransitionRequest transitionRequest =
                    new ViewManager.TransitionRequest(DIALOG_UPDATING, R.string.device_updating, -1,
                            new ViewManager.TransitionParams(R.string.cancel, null, true));
            appController.showTransition(transitionRequest);
        } catch (JSONException e) {
            appController.notifyBeReady();
            e.printStackTrace();
        }
    }

    /**
     * Only the not-found (631) and update-failed (632) results produce a dialog; any other
     * resultCode shows nothing.
     */
    private void showUpdateError() {
        ViewManager.TransitionRequest transitionRequest = null;
        switch (resultCode) {
        case NODE_UPDATE_NODE_NOT_FOUND: // アップデート対象デバイスが接続されていません
            transitionRequest = new ViewManager.TransitionRequest(DIALOG_ERROR,
                    R.string.error, R.string.device_not_found,
                    new ViewManager.TransitionParams(R.string.ok, null, true));
            break;
        case NODE_UPDATE_NODE_UPDATE_NG:
            transitionRequest = new ViewManager.TransitionRequest(DIALOG_DEVICE_ERROR,
                    R.string.error, R.string.device_update_has_failed,
                    new ViewManager.TransitionParams(R.string.ok, null, true));
            break;
        default:
            break;
        }

        if (transitionRequest != null) {
            appController.showTransition(transitionRequest);
        }
    }

    /**
     * Moves the update sequence forward by one request; requestCode values it does not handle are
     * ignored.
     */
    private void handleUpdateResponse(int requestCode, JSONObject json) throws JSONException {
        CameraLogger.logTrace("sendNextHttpRequest");
        final String resultKey = "result";

        int result = json.getInt(resultKey);

        switch (requestCode) {
        case FUNCTION_UPDATE:
            // A nonzero start result ends the sequence with no reception or finish request.
            if (result != 0) {
                appController.notifyBeReady();
                return;
            } else {
                resultCode = NODE_UPDATE_OK;
            }
            sendHttpRequest(FUNCTION_RECEPTION, (JSONObject) null);
            break;

        case FUNCTION_RECEPTION:
            // Once stopRequested is set, the result is not recorded and the sequence jumps
            // straight to the finish request.
            if (stopRequested == false) {
                // Example: 630, then 630, then 0 gives two re-polls, then finish with resultCode
                // 0, and the list is shown.
                resultCode = result;
                // レスポンスに応じて、次のリクエストを送信
                switch (result) {
                case NODE_UPDATE_OK:
                    break;
                case NODE_UPDATE_NOT_FULL_RECEPTION: // 未受信あり：もう一度受信
                    sendHttpRequest(FUNCTION_RECEPTION, (JSONObject) null);
                    return;
                case NODE_UPDATE_NODE_NOT_FOUND: // アップデート対象デバイスが接続されていません
                case NODE_UPDATE_NODE_UPDATE_NG:
                    break;
                // An unexpected result stops the sequence without sending the finish request.
                default:
                    appController.notifyBeReady();
                    return;
                }
            }
            sendHttpRequest(FUNCTION_UPDATE_FINISH, (JSONObject) null);

            break;
        }
    }

    /**
     * Updates only devices already in the map, so devices that were missing from the first
     * response are never added here.
     */
    private void refleshDeviceList(JSONArray array) throws JSONException {
        CameraLogger.logTrace("refleshDeviceList");

        JSONObject jsonObject;
        int deviceNo;
        hasUpdatableDevices = false;
        for (int i=0; i<array.length(); i++) {
            jsonObject = array.getJSONObject(i);
            int kind = jsonObject.getInt("deviceKind");
            if (deviceKind != kind) {
                continue;
            }
            deviceNo = jsonObject.getInt("deviceNo");
            if (devicesByNo.containsKey(deviceNo)) {
                ImageRowItem item = devicesByNo.get(deviceNo);

                boolean hasUpdate = jsonObject.getBoolean("nodeupdate");
                // A device whose update is finished gets its icon shown.
                item.hasIcon = !hasUpdate;
                devicesByNo.put(deviceNo, item);
                if (hasUpdate) {
                    hasUpdatableDevices = true;
                }
            }
        }

        ArrayList<ImageRowItem> list = new ArrayList<ImageRowItem>(devicesByNo.values());
        deviceAdapter.replaceAll(list);

    }

    /**
     * Handles the list reload and the final step of the update sequence; other request codes pass
     * through untouched.
     */
    private void handleDeviceListResponse(int requestCode, JSONObject json) throws JSONException {
        CameraLogger.logTrace("refleshViewReal");
        final String resultKey = "result";

        int result = json.getInt(resultKey);

        switch (requestCode) {
        case FUNCTION_SCREEN_REFLESH:
            if (result == 0) {
                // optJSONObject gives null rather than throwing when "data" is absent.
                JSONObject deviceJson = json.optJSONObject("data");
                try {
                    JSONArray array=deviceJson.getJSONArray("devices");
                    // The first successful response builds the rows and later ones refresh them in
                    // place.
                    if ( devicesByNo == null ) {
                        createDeviceList(array);
                    } else {
                        refleshDeviceList(array);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (deviceAdapter != null) {
                        // On a malformed devices array the visible rows are emptied, but
                        // devicesByNo is kept.
                        deviceAdapter.clear();
                    }
                    break;
                }
            }
            break;
        case FUNCTION_UPDATE_FINISH:
            // After a cancel the screen goes back to the list whatever resultCode holds.
            if (stopRequested == true) {
                setScreenState(SCREEN_STATE_LIST);
                stopRequested = false;
            }

            if (result == 0) {
                // resultCode comes from the last reception response, or stays NODE_UPDATE_OK when
                // the reception results were skipped.
                if (resultCode != NODE_UPDATE_OK) {
                    showUpdateError();
                } else {
                    appController.notifyBeReady();
                    setScreenState(SCREEN_STATE_LIST);
                }
            }
            break;
        }
    }

    @Override
    public void handleResponse(final int requestCode, final int status, final JSONObject json, final UiEvent dialogId) {
        // Network callbacks may arrive off the main thread, so all handling is posted to handler.
        handler.post(new Runnable() {
            public void run() {
                if (status == HttpURLConnection.HTTP_OK) {
                    if (json != null) {
                        try {
                            // Both handlers see every response and each switches on requestCode,
                            // so only the matching one acts.
                            handleUpdateResponse(requestCode, json);
                            handleDeviceListResponse(requestCode, json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after any parse failure as well, but not for non-200 status or a
                        // null body.
                        appController.hideOnMainThread();
                    }
                }
            }
        });
    }

    @SuppressLint("InflateParams")
    @Override
    public void setConflictDialogView(int dialogId, AlertDialog.Builder builder) {
        // Only the updating dialog gets the custom wait view; other dialog ids keep the builder as
        // given.
        if (dialogId == DIALOG_UPDATING) {
            LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            final View innerView = inflater.inflate(R.layout.dialog_device_updating, null);
            TextView textview = (TextView)innerView.findViewById(R.id.dialogtext);
            textview.setText(R.string.please_wait_30_seconds);
            builder.setView(innerView);
        }
    }

    @Override
    protected void sendHttpRequest(int requestCode, JSONObject params) {
        try {
            CameraLogger.logTrace("send HTTP Request");
            // The trailing null means no UiEvent is passed to networkManager with the request.
            networkManager.sendRequest(0, requestCode, params, (UiEvent) null);
        } catch (JSONException e) {
            // On failure the pending request is reset and the controller is told it is ready, so
            // the screen is not left waiting.
            CameraLogger.logErrorTrace("HTTPリクエスト失敗");
            appController.resetRequest();
            appController.notifyBeReady();
        }
    }

    @Override
    public void applyTransitionParams(DialogInterface dialog, int which, int dialogId, ViewManager.TransitionParams params) {
        switch (dialogId) {
        case DIALOG_UPDATING:
            // cancel
            if (params.id == R.string.cancel) {
                onDialogCanceled(dialog, dialogId);
            }
            break;
        case DIALOG_ERROR:
        case DIALOG_DEVICE_ERROR:
            onDialogCanceled(dialog, dialogId);
            break;
        default:
            break;
        }
    }

    @Override
    public void onDialogCanceled(DialogInterface dialog, int dialogId) {
        switch (dialogId) {
        case DIALOG_UPDATING:
            // Does not abort the current request; the flag takes effect when the next reception
            // response arrives.
            stopRequested = true;

            appController.resetSetupIfNeeded();
            break;
        case DIALOG_ERROR:
        case DIALOG_DEVICE_ERROR:
            // Closing either error dialog returns to the list and reloads it.
            setScreenState(SCREEN_STATE_LIST);
            break;
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored whenever allowQuickAction returns false.
        if (!allowQuickAction()) {
            return;
        }

        switch (view.getId()) {
        case R.id.device_update_next: // 次へ
            CameraLogger.logTrace("onClick Next");
            setScreenState(SCREEN_STATE_UPDATE);
            break;

        case R.id.device_update_update: // 今すぐアップデート
            CameraLogger.logTrace("onClick Update");
            startUpdate();
            break;

        case R.id.device_update_ok: // OK
            CameraLogger.logTrace("onClick OK");
            appController.selectTab(UiEvent.BACK);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.device_update);

        setContentView(R.layout.setting_device_update_activity);

        deviceListLayout = (LinearLayout) findViewById(R.id.device_list_layout);
        updateLayout = (LinearLayout) findViewById(R.id.device_update_layout);

        deviceList = (ListView) findViewById(R.id.device_list);

    nextButton = (Button) findViewById(R.id.device_update_next);
    updateButton = (Button) findViewById(R.id.device_update_update);
    okButton = (Button) findViewById(R.id.device_update_ok);

    nextButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
    okButton.setOnClickListener(this);

        // Fixed here, so every list filter, icon and update request uses the outlet kind.
        deviceKind = DEVICE_AC_OUTLET;

        TextView message = (TextView)findViewById(R.id.device_update_message);
        int icon = getDeviceIcon();
        message.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);

        // If the activity is already finishing, no request is sent and no timer is started.
        if (isFinishing()) {
            return;
        }
        setScreenState(SCREEN_STATE_LIST);
        startNonOperationTimer();

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In the update state, back returns to the list (which reloads it) and is consumed;
            // otherwise the default behaviour applies.
            if (screenState == SCREEN_STATE_UPDATE) {
                setScreenState(SCREEN_STATE_LIST);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onStop() {
        // Cancelled before the parent stops so the reset task cannot fire while the activity is
        // stopped.
        cancelNonOperationTimer();
        super.onStop();
    }

    @Override
    public void verifyLink() {

        // Shows one layout and one set of buttons for each state; a screenState outside the two
        // constants changes nothing.
        switch (screenState) {
        case SCREEN_STATE_LIST: // デバイスリスト画面表示
            deviceListLayout.setVisibility(View.VISIBLE);

            updateLayout.setVisibility(View.GONE);

            updateButton.setVisibility(View.GONE);

            // With updatable devices the user can go on to the update view; with none only OK is
            // offered.
            if (hasUpdatableDevices) {
                nextButton.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.GONE);

                CameraLogger.logTrace("\u30c7\u30d0\u30a4\u30b9\u30ea\u30b9\u30c8\u753b\u9762\u8868\u793a\uff08\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u5bfe\u8c61\u30c7\u30d0\u30a4\u30b9\u6709\u308a\uff09");
            } else {
                nextButton.setVisibility(View.GONE);
                okButton.setVisibility(View.VISIBLE);

                CameraLogger.logTrace("\u30c7\u30d0\u30a4\u30b9\u30ea\u30b9\u30c8\u753b\u9762\u8868\u793a\uff08\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u5bfe\u8c61\u30c7\u30d0\u30a4\u30b9\u7121\u3057\uff09");
            }
            break;

        case SCREEN_STATE_UPDATE: // ノードアップデート実行画面表示
            deviceListLayout.setVisibility(View.GONE);

            updateLayout.setVisibility(View.VISIBLE);

            updateButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);

            CameraLogger.logTrace("\u30ce\u30fc\u30c9\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u5b9f\u884c\u753b\u9762\u8868\u793a");
            break;
        }
    }

}
