/*
 * Shows the HD camera's recorded files, read from the "Recoding" array under "data" in
 * status.recordingList, in a ListView backed by RecordingDateAdapter. Tapping a row stores its
 * details and requests playback, and a long press asks to delete that one row. A selection mode
 * lets several rows be checked for deletion, and a menu entry asks to delete everything. Scrolling
 * to the bottom requests the next page. Requests are sent as UiEvent values through
 * uiController.selectTab, and onHoldFinished rebuilds the list from the cached JSON, on create and
 * from onResume when a playback, page load or refresh flag is set. The flags selectionMode,
 * loadingMore, refreshRequested and returningFromPlay, together with lastFirstVisible and
 * loadedCount, carry state between these callbacks.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that shows the list of recorded files of the HD camera.
 */
public class HNC800HdcamRecordingListActivity extends BaseHdCameraActivity implements DialogInterface.OnKeyListener, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /** ListView */
    private ListView listView = null;

    /** Adapter */
    private RecordingDateAdapter adapter;

    /** Update / OK button */
    private Button updateButton = null;

    /** true while items are being selected for deletion */
    private boolean selectionMode;

    /** true after a recording was opened for playback */
    private boolean returningFromPlay;

    /** First visible position of the list */
    private int lastFirstVisible;

    /** true after a full refresh of the list was requested */
    private boolean refreshRequested;

    /** true while additional items are being loaded */
    private boolean loadingMore;

    /** Item count at the last additional load */
    private int loadedCount;

    /** Text shown when the list has no items */
    private TextView noItemText;

    /** Position of the item chosen by a long click */
    private int selectedIndex;

    /**
     * Leaves the selection mode.
     */
    private void exitSelectionMode() {
        selectionMode = false;
        adapter.setSelectionMode(selectionMode, loadingMore);
        setRecordingListTitle();

        // Outside selection mode the button refreshes the whole list, so it is re-enabled whether
        // or not any row is checked.
        updateButton.setText(R.string.refresh);
        updateButton.setEnabled(true);
    }

    /**
     * Enters the selection mode.
     */
    private void getBitrateLimitFromFramerate() {
        selectionMode = true;
        adapter.setSelectionMode(selectionMode, loadingMore);
        setEraseTitle();

        updateButton.setText(R.string.ok);
        // canExecuteUpdate now looks at the checked rows, so this disables the button until at
        // least one row is checked.
        onStatusChanged();
    }

    /**
     * Builds the list items from the received recording list.
     * 
     * @return list items
     */
    private List<RecordingDateAdapter.RecordingDateItem> getErrorCountThreshold() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]createList");
        String rec_type;

        List<RecordingDateAdapter.RecordingDateItem> list;
        // During a page load the adapter's current list is reused, so the loop below starts at its
        // size and only appends. For example, 100 shown rows and 150 in the array append indexes
        // 100 to 149. Otherwise a fresh list is filled from index 0.
        if (loadingMore) {
            list = adapter.getItems();
        } else {
            list = new ArrayList<RecordingDateAdapter.RecordingDateItem>();
        }
        try {
            JSONObject json_getRecordingList = status.recordingList.optJSONObject("data");
            if (json_getRecordingList == null) {
                throw new JSONException("Recording File List get Error.");
            }
            JSONArray json_getRecordingderList = json_getRecordingList.getJSONArray("Recoding");

            // Items already in the list are kept; only the new ones are appended
            for (int i = list.size(); i < json_getRecordingderList.length(); i++) {
                RecordingDateAdapter.RecordingDateItem item = new RecordingDateAdapter.RecordingDateItem();

                // A missing recordStatus gives icon type -1, which toRecordTypeName sends to its
                // default sensor label.
                if (json_getRecordingderList.optJSONObject(i).has("recordStatus")) {
                    item.setIconType(json_getRecordingderList.optJSONObject(i).getInt("recordStatus"));
                    rec_type = toRecordTypeName(json_getRecordingderList.optJSONObject(i).getInt("recordStatus"));
                } else {
                    item.setIconType(-1);
                    rec_type = toRecordTypeName(-1);
                }

                item.setTitle(rec_type);
                item.setRecordDate(json_getRecordingderList.optJSONObject(i).getString("recordDate"));
                item.setDurationSeconds(json_getRecordingderList.optJSONObject(i).getInt("recordTime"));
                item.setFileTime(json_getRecordingderList.optJSONObject(i).getString("filePath"));
                // New rows start checked exactly when selection mode is on.
                item.setSelected(selectionMode);
                // When isAudioEnable is absent, setSoundOn is not called and the item keeps its
                // own default.
                if (json_getRecordingderList.getJSONObject(i).has("isAudioEnable")) {
                    item.setSoundOn(json_getRecordingderList.getJSONObject(i).optBoolean("isAudioEnable"));
                }
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Rows built before the failing entry are still returned after the error dialog.
            uiController.showCommonErrorDialog(10001, "Recording List(File) Disp Error.");
        }
        return list;
    }

    /**
     * Requests deletion of the checked items.
     */
    private void getSuccessCountThreshold() {
        try {
            JSONArray json_check_list = new JSONArray();
            JSONArray json_check_list_tmp = new JSONArray();
            // Splits the rows into a delete list (without filePath) and a kept list (with
            // filePath), both rebuilt as plain JSON from the item fields.
            for (RecordingDateAdapter.RecordingDateItem item : adapter.getItems()) {
                if (item.isSelected()) {
                    JSONObject json = new JSONObject();
                    CameraLogger.logTrace("[HDCAM] Recording List delete File: " + item.getTitle() + " , " + item.getDisplayTime() + " , " + item.getDurationSeconds());
                    json.put("recordStatus", item.getIconType());
                    json.put("recordDate", item.getRecordDate());
                    json.put("recordTime", item.getDurationSeconds());
                    json_check_list.put(json);
                    // loadedCount drops once per deleted row, so the 100-row paging threshold in
                    // onScroll is measured against the shortened list.
                    loadedCount--;
                } else {
                    JSONObject json_tmp = new JSONObject();
                    json_tmp.put("recordStatus", item.getIconType());
                    json_tmp.put("recordDate", item.getRecordDate());
                    json_tmp.put("recordTime", item.getDurationSeconds());
                    json_tmp.put("filePath", item.getFileTime());
                    json_check_list_tmp.put(json_tmp);
                }
            }

            // Every item is checked
            if (json_check_list.length() == adapter.getItems().size()) {
                // With an empty adapter both counts are 0, so this path is taken then as well.
                deleteSelectedDates();
                return;
            }
            // The cached list is replaced with the kept rows before the delete request goes out,
            // so a later rebuild shows only those rows.
            status.recordingList.getJSONObject("data").put("Recoding", json_check_list_tmp);
            settings2.deleteRequest.put("deleteList", json_check_list);

            uiController.selectTab(UiEvent.HDCAM_REC_DELETE_SELECT_LIST);

        } catch (JSONException e) {
            e.printStackTrace();
            uiController.showCommonErrorDialog(10001, "HTTP Request error. : RecordingList(File) Individual Delete.");
        }
    }

    /**
     * Cancels loading the recording list.
     */
    private void getCheckIntervalMillis() {
        CameraLogger.logTrace("[HDCAM] doCancelRecordingListGet()");

        uiController.selectTab(UiEvent.HDCAM_REC_CANCEL_LIST);

        // Stepping lastFirstVisible back one row changes where onHoldFinished later scrolls.
        // Resetting loadedCount to 0 restarts the paging count in onScroll.
        if (lastFirstVisible != 0) {
            lastFirstVisible--;
            loadedCount = 0;
        }

        // Clearing loadingMore lets onScroll record positions and start loads again.
        loadingMore = false;
    }

    /**
     * Cancels deleting from the recording list.
     */
    private void getDownBitrate() {
        CameraLogger.logTrace("[HDCAM] doCancelRecordingListDelete()");
        setRecordingListTitle();
        exitSelectionMode();
        // A position of 0 makes the next rebuild scroll to the top.
        lastFirstVisible = 0;

        uiController.selectTab(UiEvent.HDCAM_REC_DELETE_CANCEL_LIST);
    }

    /**
     * Disables the positive button of the waiting dialog.
     */
    private void getUpBitrate() {
        if (dialogFragment != null) {
            // 1060 and 1061 are the codes notified before a list load and before a delete request.
            if ((dialogFragment.getDialog() != null) && ((dialogFragment.getDialogId() == 1061)
                    || (dialogFragment.getDialogId() == 1060))) {

                // The cast requires these dialogs to be AlertDialog instances; any other type
                // throws ClassCastException.
                AlertDialog tempAlert = (AlertDialog) dialogFragment.getDialog();
                Button button = tempAlert.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setEnabled(false);
            }
        }
    }

    /**
     * Checks whether the update button can be used.
     * 
     * @return true: not in selection mode or at least one item is checked<br>
     *         false: no item is checked
     */
    private boolean canExecuteUpdate() {
        if (!selectionMode) {
            return true;
        } else {
            // Stops at the first checked row. In selection mode an empty adapter yields false.
            for (RecordingDateAdapter.RecordingDateItem item : adapter.getItems()) {
                if (item.isSelected()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns the display name of a record type.
     * 
     * @param rec_type
     * @return display name
     */
    private String toRecordTypeName(int rec_type) {

        // Codes 1 to 5 get fixed labels. Any other value, including the -1 used for a missing
        // recordStatus, gets the sensor label.
        switch (rec_type) {
            case (int) 1:
                return getString(R.string.mode_manual);
            case (int) 2:
                return getString(R.string.setting_schedule);
            case (int) 3:
                return getString(R.string.hdcam_message_hdcam_alert_motion);
            case (int) 4:
                return getString(R.string.hdcam_message_hdcam_alert_temperature);
            case (int) 5:
                return getString(R.string.hdcam_message_hdcam_alert_sound);
            default:
                return getString(R.string.sensor);
        }
    }

    @Override
    public int getCameraMode() {
        return listView.getFirstVisiblePosition();
    }

    @Override
    public int getRecordMode() {
        return listView.getLastVisiblePosition();
    }

    @Override
    public void onStatusChanged() {
        if (canExecuteUpdate()) {
            updateButton.setEnabled(true);
            // The listener is detached as well as the button disabled, so clicks do nothing while
            // no row is checked.
            updateButton.setOnClickListener(this);
        } else {
            updateButton.setEnabled(false);
            updateButton.setOnClickListener(null);
        }
    }

    /**
     * Reloads the whole recording list.
     */
    public void cancelBitrateMonitor() {
        try {
            // Code 1060 is the same one whose dialog back key cancels through
            // getCheckIntervalMillis.
            notifyCode(1060);
            lastFirstVisible = 0;
            loadedCount = 0;
            // refreshRequested makes onResume rebuild the list. isReflesh true asks for the full
            // list, while onScroll sends false to ask for the next page.
            refreshRequested = true;
            settings2.recordingListRequest.put("isReflesh", true);
            uiController.selectTab(UiEvent.HDCAM_REC_GET_LIST);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onClick(DialogInterface)");
        if (dialogFragment == null) {
            return;
        }

        // Dialog 13 is the delete-all confirmation, 19 the long-press confirmation and 1056 a
        // playback confirmation. Dialog 1004 finishes the list screen on any button.
        switch (dialogFragment.getDialogId()) {
            case 13: {
                if ((which == DialogInterface.BUTTON_NEGATIVE)) {
                    return;
                } else {
                    deleteSelectedDates();
                }
                break;
            }
            case 1056: {
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }
                // Playback uses whatever status.playRecording currently holds.
                notifyCode(1);
                uiController.selectTab(UiEvent.HDCAM_REC_PLAY);
                break;
            }
            case 19: {
                if ((which == DialogInterface.BUTTON_NEGATIVE)) {
                    return;
                } else {
                    notifyCode(1061);
                    // The long-pressed row is checked first so that getSuccessCountThreshold puts
                    // it in the delete list along with any other checked rows.
                    adapter.selectItem(selectedIndex);
                    getSuccessCountThreshold();
                }
                break;
            }
            case 1004: {
                uiController.selectTab(UiEvent.HDCAM_RECORDING_LIST_FINISH);
            }
        }
    }

    /**
     * Handles clicks on the update button and the dialog buttons.
     * 
     * @param view
     *            clicked view
     */
    @Override
    public void onClick(View view) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onClick : view = " + view.getId());

        switch (view.getId()) {
            case R.id.hdcam_recording_list_update_button: {
                // Outside selection mode the button reloads everything. In selection mode it
                // notifies 1061 and sends the checked rows for deletion.
                if (!selectionMode) {
                    cancelBitrateMonitor();
                } else {
                    notifyCode(1061);
                    getSuccessCountThreshold();
                }
                break;
            }

            case 1060: {
                // The view is disabled before the cancel runs.
                view.setEnabled(false);
                getCheckIntervalMillis();
                break;
            }
            case 1061: {
                view.setEnabled(false);
                getDownBitrate();
                break;
            }
            default:
                break;
        }

    }

    /**
     * onCreate
     * 
     * @param savedInstanceState
     *            savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onCreate");
        super.onCreate(savedInstanceState);
        // The title is set before setContentView inflates the layout.
        setRecordingListTitle();
        setContentView(R.layout.hnc800_hdcam_recording_list);

        listView = (ListView) findViewById(R.id.hdcam_lv_day);

        updateButton = (Button) findViewById(R.id.hdcam_recording_list_update_button);
        noItemText = (TextView) findViewById(R.id.rec_date_list_no_item_txt);

        updateButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);

        uiController.getActivities().add(this);

        selectionMode = false;
        returningFromPlay = false;
        lastFirstVisible = 0;
        refreshRequested = false;
        loadingMore = false;
        // With the flags reset, onHoldFinished either builds the list from a cached recordingList
        // or requests one.
        onHoldFinished();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onResume");
        super.onResume();

        // The list is rebuilt only after playback, a page load or a full refresh. The two one-shot
        // flags are then cleared here, while loadingMore is cleared at the end of onHoldFinished.
        if (returningFromPlay || loadingMore || refreshRequested) {
            onHoldFinished();
        }
        returningFromPlay = false;
        refreshRequested = false;

    }

    /**
     * Starts playback of the clicked recording.
     * 
     * @param v
     *            v
     * @param position
     *            position
     * @param id
     *            id
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onItemClick");

        if (!isIntervalElapsed()) {
            return;
        }
        if (selectionMode) {
            return;
        }
        if (adapter.getItems() == null) {
            return;
        }

        RecordingDateAdapter.RecordingDateItem item = adapter.getItems().get(position);

        CameraLogger.logTrace("[HDCAM] select data RecTypeName = " + item.getTitle() + " , RecTime" + item.getDurationSeconds() + " , StartTime = " + item.getRecordDate());

        try {
            // The chosen row's fields go into status.playRecording, and its path goes into
            // settings2.playRequest under the key filepath.
            status.playRecording.put("recordStatus", item.getIconType());
            status.playRecording.put("recordDate", item.getRecordDate());
            status.playRecording.put("recordTime", item.getDurationSeconds());
            status.playRecording.put("filepath", item.getFileTime());

            settings2.playRequest.put("filepath", item.getFileTime());

            notifyCode(1);
            uiController.selectTab(UiEvent.HDCAM_REC_PLAY);
        } catch (JSONException e) {
            e.printStackTrace();
            uiController.showCommonErrorDialog(10001, "HTTP Request error. : RecordingPlay Disp Error");
        }

        // This is set after the try, so the next onResume rebuilds the list even when the request
        // failed.
        returningFromPlay = true;
    }

    /**
     * Asks whether the long-clicked item should be deleted.
     * 
     * @param adapterView
     *            adapterView
     * @param v
     *            v
     * @param position
     *            position
     * @param id
     *            id
     * @return always true, so that onItemClick is not called
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long id) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onItemLongClick");

        if (selectionMode) {
            return true;
        }
        // The position is kept for dialog 19, whose positive answer checks this row and deletes
        // it.
        this.selectedIndex = position;
        notifyCode(19);
        return true;
    }

    /**
     * @param view
     *            ListView
     * @param scrollState
     *            scroll state
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Loads more items when the end of the list is reached.
     * 
     * @param firstVisibleItem
     *            first visible position
     * @param visibleItemCount
     *            number of visible items
     * @param totalItemCount
     *            number of items in the list
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            // While a page is loading, positions are not recorded and no new load starts.
            if (loadingMore) {
                return;
            }

            lastFirstVisible = firstVisibleItem;

            // A list whose first visible row is 0, such as one that fits on the screen, never
            // starts a load.
            if (firstVisibleItem == 0) {
                return;
            }

            if (totalItemCount == 0) {
                return;
            }
            // Continues only when the last row is visible, for example total 100 with first 90 and
            // 10 visible.
            if (totalItemCount != firstVisibleItem + visibleItemCount) {
                return;
            }
            // A new page needs at least 100 rows added since the last load. With loadedCount 100,
            // a total of 180 does nothing and a total of 200 starts a load. After a page shorter
            // than 100, no further loads start until loadedCount is reset.
            if (totalItemCount - loadedCount < 100) {
                return;
            }

            CameraLogger.logTrace("[HD_CAMERA_LOG]onScroll : add List get start.");

            notifyCode(1060);
            settings2.recordingListRequest.put("isReflesh", false);
            uiController.selectTab(UiEvent.HDCAM_REC_GET_LIST);
            // With loadingMore set, onHoldFinished appends the next page to the existing rows and
            // keeps selection mode.
            loadingMore = true;
            loadedCount = totalItemCount;
        } catch (JSONException e) {
            e.printStackTrace();
            uiController.showCommonErrorDialog(10001, "HTTP Request error. : RecordingList(File) Scroll");
        }
    }

    /**
     * Leaves the selection mode on the back key.
     * 
     * @param keyCode
     *            key code
     * @param event
     *            key event
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onKeyUp : keyCode = " + keyCode + " , event = " + event);

        if (!isIntervalElapsed()) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // In selection mode the back key only leaves selection mode and is not passed to
                // the superclass.
                if (selectionMode) {
                    exitSelectionMode();
                    return false;
                }
                return super.onKeyUp(keyCode, event);

            default: {
                return super.onKeyUp(keyCode, event);
            }
        }
    }

    /**
     * Handles the back key while a dialog is shown.
     * 
     * @param keyCode
     *            keyCode
     * @param event
     *            event<br>
     *            always returns false
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onKey(DialogInterface)");
        // Acts only on key events other than ACTION_DOWN. Every path returns false.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            if (dialogFragment == null) {
                return false;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {

                    switch (dialogFragment.getDialogId()) {
                        case 1004: {
                            uiController.selectTab(UiEvent.HDCAM_RECORDING_LIST_FINISH);
                            return false;
                        }
                        case 1060: {
                            // Back cancels the pending load or delete, then disables the waiting
                            // dialog's positive button.
                            getCheckIntervalMillis();
                            getUpBitrate();
                            return false;
                        }
                        case 1061: {
                            getDownBitrate();
                            getUpBitrate();
                            return false;
                        }
                        default: {
                            break;
                        }
                    }
                    return false;
                }
                default: {
                    break;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onPrepareOptionsMenu");
        menu.findItem(R.id.action_hdcam_delete_all_recording_list).setVisible(true);
        menu.findItem(R.id.action_hdcam_delete_selected_item_recording_list).setVisible(true);

        // Both delete entries stay visible but are disabled before an adapter exists or while it
        // has no rows.
        if (adapter == null || adapter.getItems() == null || adapter.getItems().size() == 0) {
            menu.findItem(R.id.action_hdcam_delete_all_recording_list).setEnabled(false);
            menu.findItem(R.id.action_hdcam_delete_selected_item_recording_list).setEnabled(false);
        } else {
            menu.findItem(R.id.action_hdcam_delete_all_recording_list).setEnabled(true);
            menu.findItem(R.id.action_hdcam_delete_selected_item_recording_list).setEnabled(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onOptionsItemSelected : item = " + item.getItemId());
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_hdcam_delete_all_recording_list: {
                // Delete-all only raises confirmation dialog 13; onClick(DialogInterface) performs
                // the deletion on its positive answer.
                notifyCode(13);
                break;
            }
            case R.id.action_hdcam_delete_selected_item_recording_list: {
                getBitrateLimitFromFramerate();
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onHoldFinished() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]refleshViewReal");

        updateSession();

        try {
            JSONArray json_getBitrateList = new JSONArray();
            // getJSONObject throws when "data" is absent. The catch shows an error dialog and the
            // code then goes on to build the adapter.
            if (status.recordingList != null && status.recordingList.getJSONObject("data") != null) {
                json_getBitrateList = status.recordingList.getJSONObject("data").optJSONArray("Recoding");
            }

            // No list received yet
            if (json_getBitrateList == null) {
                // With no "Recoding" array, code 1 is notified and the list is requested, and the
                // current view is left unchanged.
                notifyCode(1);
                uiController.selectTab(UiEvent.HDCAM_RECORDING_LIST_DISP);
                return;
            }
            if (json_getBitrateList.length() == 0) {
                // An empty array shows the no-item text and returns before the adapter is
                // replaced. The old adapter stays, and loadingMore is not cleared.
                listView.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
                return;
            } else {
                listView.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
            uiController.showCommonErrorDialog(10001, "Recording List(File) Disp Error.");
        }

        // A new adapter is created on each call. During a page load getErrorCountThreshold reads
        // the rows of the previous adapter, so this must run before the field is reassigned.
        adapter = new RecordingDateAdapter(this, getErrorCountThreshold());
        listView.setAdapter(adapter);

        // Selection mode survives only a page load; every other rebuild leaves it.
        if (loadingMore && selectionMode) {
            getBitrateLimitFromFramerate();
        } else {
            exitSelectionMode();
        }

        adapter.notifyDataSetChanged();
        // Scrolls to the position last recorded by onScroll, reset by a refresh or stepped back by
        // a cancel.
        listView.setSelection(lastFirstVisible);
        // Cleared last so that the row building and the mode check above still see the page-load
        // state.
        loadingMore = false;
    }
}
