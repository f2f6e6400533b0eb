/*
 * Shows a camera's recording list as a scrollable list and drives its refresh, paging, sorting,
 * download and delete actions. The list data lives in the shared cameraData.recordingListResponse
 * JSON, and request parameters are written into deviceState request objects before an event is
 * sent to appController. Data flows from the response through buildItemList into a new
 * RecordingListAdapter each time onCaptureFinished redraws. Dialog callbacks branch on the id of
 * the current dialogFragment, so each dialog must be shown with its id set before its buttons or
 * keys arrive.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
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
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.CameraDialogFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RecordingListActivity extends CameraBaseActivity
        implements DialogInterface.OnKeyListener
                , View.OnClickListener
                , AbsListView.OnScrollListener
                , AdapterView.OnItemClickListener
                , AdapterView.OnItemLongClickListener {

    /**
     * Bound once in onCreate; onCaptureFinished shows either listView or emptyText, never both.
     */
    private ListView listView = null;
    private TextView emptyText = null;
    private Button updateButton = null;

    RecordingListAdapter adapter;
    /**
     * When true, rows are built checkable, the title and button switch to deleting selected items,
     * and Back or an empty selection turns it off again.
     */
    private boolean editMode;
    /**
     * Set after a download is started from a row, so the next onResume redraws the list once and
     * clears the flag.
     */
    private boolean reloadOnResume;
    /**
     * Last first-visible row seen by onScroll; onCaptureFinished scrolls back to it after
     * rebuilding the adapter.
     */
    private int firstVisibleIndex;
    /**
     * Blocks further page requests from onScroll until onCaptureFinished runs after the requested
     * page arrives.
     */
    private boolean loading;
    /**
     * Row total at the last page request; another page is asked for only once the total has grown
     * by at least 100 beyond it.
     */
    private int itemCount;
    /**
     * Row that was long-pressed, kept until the single-delete dialog (id 19) is confirmed.
     */
    private int selectedPosition;

    /**
     * Turns each record in data.recordList into a row: name with optional area prefix, formatted
     * date, status icon, duration and audio flag. A JSON error stops the loop and returns the rows
     * built so far.
     */
    private List<RecordingListAdapter.RecordingItem> buildItemList() {
        List<RecordingListAdapter.RecordingItem> items = new ArrayList<>();
        try {
            JSONArray recordList = cameraData.recordingListResponse.getJSONObject("data").getJSONArray("recordList");
            for (int i = 0; i < recordList.length(); i++) {
                RecordingListAdapter.RecordingItem item = new RecordingListAdapter.RecordingItem();
                String prefix = "";
                int deviceAreaNo = recordList.getJSONObject(i).optInt("deviceAreaNo");
                // Any area number other than 31 puts the area name and a line break before the
                // device name.
                if (deviceAreaNo != 31) {
                    prefix = appSettings.getAreaName(deviceAreaNo) + " : \n";
                }
                item.setMainText(prefix + getDeviceName(recordList.getJSONObject(i)));
                String recordDate = recordList.getJSONObject(i).getString("recordDate");
                item.setSubText(formatTime(recordList.getJSONObject(i), recordDate));
                item.setIconKey(recordList.getJSONObject(i).getInt("recordStatus"));
                int recordTime = recordList.getJSONObject(i).getInt("recordTime");
                // Seconds become mm:ss, for example recordTime 125 gives 125/60 = 2 and 125%60 =
                // 5, shown as "02:05".
                item.setRecTimeText(String.format("%1$02d", recordTime / 60) + ":" + String.format("%1$02d", recordTime % 60));
                item.setCheckable(editMode);
                // The audio flag is set only when the key is present, so rows from records without
                // it keep the item's default.
                if (recordList.getJSONObject(i).has("isAudioRec")) {
                    item.setSoundOn(recordList.getJSONObject(i).optBoolean("isAudioRec"));
                }
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Splits the records by the adapter's checked states: checked record IDs go into
     * deleteRequest.deleteList, the rest replace data.recordList locally. Callers send
     * RECORDING_LIST_DELETE afterwards so the request carries this list.
     */
    private void deleteSelectedRecords() {
        try {
            JSONArray recordedList = cameraData.recordingListResponse.getJSONObject("data").getJSONArray("recordList");
            List<Boolean> states = adapter.getCheckedStates();
            JSONArray deleteList = new JSONArray();
            JSONArray saveRecord = new JSONArray();
            for (int i = 0; i < recordedList.length(); i++) {
                // Assumes the checked states are in the same order as recordList and have at least
                // as many entries.
                if (states.get(i)) {
                    deleteList.put(recordedList.getJSONObject(i).getInt("recordID"));
                    // Each removed record lowers itemCount so the paging threshold in onScroll
                    // follows the shorter list.
                    itemCount = itemCount - 1;
                } else {
                    saveRecord.put(recordedList.get(i));
                }
            }
            deviceState.deleteRequest.put("deleteList", deleteList);
            cameraData.recordingListResponse.getJSONObject("data").put("recordList", saveRecord);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the three-entry sort dialog (id 25) with the stored sort key preselected; the choice
     * is handled in the dialog onClick.
     */
    public void createLocationCallback() {
        updateSession();
        String[] menuItems = new String[]{
                getString(R.string.recording_time)
                , getString(R.string.name_of_camra)
                , getString(R.string.recording_duation)};
        dialogFragment = CameraDialogFragment.newInstance();
        // sortKey is one-based and the dialog index zero-based, so sortKey 2 preselects the second
        // entry.
        dialogFragment.setSelectedIndex(deviceState.listRequest.optInt("sortKey") - 1);
        dialogFragment.setItems((CharSequence[]) menuItems);
        dialogFragment.setDialogId(25);
        dialogFragment.show(getFragmentManager(), "dialog");
    }

    /**
     * Starts a fresh list fetch from the first page: shows the fetching dialog, sets isGetFirst
     * and sends the fetch event.
     */
    public void requestGpsUpdates() {
        try {
            showDialogId(28);
            deviceState.listRequest.put("isGetFirst", true);
            appController.sendEvent(UiEvent.RECORDING_LIST_AT_DATE_GET_KEEP);
            // Resetting scroll and itemCount makes paging and the restored position begin again
            // from the top.
            firstVisibleIndex = 0;
            itemCount = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the screen from the current state: action bar and button text by editMode, then the
     * list or the empty text. It is called after data arrives and whenever editMode changes.
     */
    @Override
    public void onCaptureFinished() {
        updateSession();
        if (!editMode) {
            setActionBarLayout(true, false);
            setActionBarTitle(R.string.recording_list);
            updateButton.setText(getString(R.string.refresh));
        } else {
            setActionBarLayout(false, false);
            setActionBarTitle(R.string.erase_selected_items);
            updateButton.setText(getString(R.string.ok));
        }
        try {
            JSONArray list = cameraData.recordingListResponse.getJSONObject("data").optJSONArray("recordList");
            if (list != null && list.length() != 0) {
                listView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.INVISIBLE);
            } else {
                listView.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                // With no records the old adapter stays attached but hidden, and loading is not
                // cleared here.
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new adapter is built each time so checkable rows follow the current editMode.
        adapter = new RecordingListAdapter(this, buildItemList());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setSelection(firstVisibleIndex);
        // Clearing loading lets onScroll request the next page again.
        loading = false;
    }

    /**
     * Handles button presses for whichever dialog is current, identified by dialogFragment's id.
     * JSON and null pointer exceptions are printed and the press otherwise ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        allowQuickAction();
        try {
            switch (dialogFragment.getDialogId()) {
                // Unlike cases 13 and 19, this runs for any button.
                case 12: // delete selected items
                    showDialogId(27);
                    deleteSelectedRecords();
                    appController.sendEvent(UiEvent.RECORDING_LIST_DELETE);
                    editMode = false;
                    break;

                case 13: // delete all items
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        break;
                    }
                    showDialogId(27);
                    appController.sendEvent(UiEvent.RECORDING_LIST_DELETE_ALL);
                    editMode = false;
                    break;

                case 18: // download confirmation
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        showDownloadDialog();
                        appController.sendEvent(UiEvent.RECORDING_DOWNLORD);
                    }
                    break;

                case 16: // downloading
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        showDialogId(1);
                    }
                    break;

                case 25: // sort order
                    // The chosen index is stored one-based; positive sets sortKind 2 and negative
                    // sets 1, and any other button keeps the previous kind.
                    deviceState.listRequest.put("sortKey", dialogFragment.getSelectedIndex() + 1);
                    deviceState.listRequest.put("isReflesh", false);
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        deviceState.listRequest.put("sortKind", 2);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        deviceState.listRequest.put("sortKind", 1);
                    }
                    // Both sort values are saved to settings, then the list is fetched again from
                    // the start.
                    SecuritySettingUtility.setInt(getContentResolver(), "recording_list_sort_key", deviceState.listRequest.getInt("sortKey"));
                    SecuritySettingUtility.setInt(getContentResolver(), "recording_list_sort_type", deviceState.listRequest.getInt("sortKind"));
                    requestGpsUpdates();
                    break;

                case 19: // delete a single item
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        break;
                    }
                    showDialogId(27);
                    // Only the long-pressed row is checked before deleteSelectedRecords reads the
                    // checked states.
                    adapter.checkItem(selectedPosition);
                    deleteSelectedRecords();
                    appController.sendEvent(UiEvent.RECORDING_LIST_DELETE);
                    break;

                case 28: // fetching the list
                    showDialogId(1);
                    // Steps the remembered position back one row and clears itemCount, unless it
                    // is already at the top.
                    if (firstVisibleIndex != 0) {
                        firstVisibleIndex = firstVisibleIndex - 1;
                        itemCount = 0;
                    }
                    break;

                case 27: // deleting
                    showDialogId(1);
                    firstVisibleIndex = 0;
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the bottom button: outside edit mode it refreshes the list from the start with
     * isReflesh true; in edit mode it deletes the checked rows.
     */
    @Override
    public void onClick(View v) {
        try {
            if (!allowQuickAction())
                return;
            int id = v.getId();
            switch (id) {
                case R.id.update_button:
                    if (!editMode) {
                        deviceState.listRequest.put("isReflesh", true);
                        requestGpsUpdates();
                    } else {
                        List<Boolean> states = adapter.getCheckedStates();
                        // With nothing checked, edit mode is simply left and the list redrawn.
                        if (!states.contains(true)) {
                            editMode = false;
                            onCaptureFinished();
                        } else {
                            showDialogId(27);
                            deleteSelectedRecords();
                            appController.sendEvent(UiEvent.RECORDING_LIST_DELETE);
                        }
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views and listeners, resets all state and draws the list from whatever response is
     * already in cameraData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleRecordingList();
        setContentView(R.layout.common_camera_list);
        listView = (ListView) findViewById(R.id.common_camera_list_view);
        emptyText = (TextView) findViewById(R.id.camera_list_no_item_txt);
        updateButton = (Button) findViewById(R.id.update_button);
        updateButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);
        // The activity registers itself in appController's activity list.
        appController.getActivities().add(this);
        editMode = false;
        reloadOnResume = false;
        firstVisibleIndex = 0;
        loading = false;
        // Runs after the flags are reset so the first draw uses normal mode.
        onCaptureFinished();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Starts a download of the tapped record after ensuring the Movies directory exists and has
     * free space. It is ignored when allowQuickAction returns false.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!allowQuickAction())
            return;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        boolean isDirectoryCreated = dir.exists();
        if (!isDirectoryCreated) {
            isDirectoryCreated = dir.mkdirs();
            String message = isDirectoryCreated ? String.format("%s%s%s", "Created the directory ", dir.getAbsolutePath(), " success") : "The directory is exists";
            CameraLogger.logTrace(message);
        }

        // 容量チェック
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        long sizeFree = path.getFreeSpace();
        // 60L << 20 is 62,914,560 bytes (60 MiB); below that dialog 17 is shown and nothing is
        // requested.
        if (sizeFree < (60L << 20)) {
            showDialogId(17);
            return;
        }
        try {
            JSONArray recordList = cameraData.recordingListResponse.getJSONObject("data").getJSONArray("recordList");
            int recordId = recordList.getJSONObject(position).getInt("recordID");
            deviceState.downloadRequest.put("recordID", recordId);
            // Must be set before showDownloadDialog, which reads fileSize from selectedRecord.
            cameraData.selectedRecord = recordList.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showDownloadDialog();
        appController.sendEvent(UiEvent.RECORDING_DOWNLORD);
        // Makes the next onResume redraw the list.
        reloadOnResume = true;
    }

    /**
     * Consumes the long press and asks to confirm deleting that single row.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        showDialogId(19);
        return true;
    }

    /**
     * Key listener for the camera dialogs: a Back press while dialog 27, 28 or 16 is current
     * switches to dialog 1.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only key-down events are acted on, so each press is handled once.
        if (event.getAction() == KeyEvent.ACTION_UP)
            return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                switch (dialogFragment.getDialogId()) {
                    case 27:
                    case 28:
                        showDialogId(1);
                        break;
                    case 16:
                        showDialogId(1);
                        break;
                }
                // Returns false so the dialog's own Back handling still runs.
                return false;
        }
        return false;
    }

    /**
     * Back in edit mode leaves edit mode and redraws instead of closing the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!allowQuickAction())
            return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (editMode) {
                    editMode = false;
                    onCaptureFinished();
                    // Returning without calling super keeps this Back press from reaching the
                    // default handling.
                    return false;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sort opens the sort dialog, erase-selected enters edit mode, erase-all asks for confirmation
     * with dialog 13.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_sort:
                createLocationCallback();
                return true;

            case R.id.action_erase_selected_items:
                editMode = true;
                onCaptureFinished();
                return true;

            case R.id.action_erase_all_messages:
                showDialogId(13);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * All three menu entries stay visible but are enabled only when the record list is non-empty;
     * a JSON error disables them.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem sortItem = menu.findItem(R.id.action_sort);
        sortItem.setVisible(true);

        MenuItem deleteAllItem = menu.findItem(R.id.action_erase_all_messages);
        deleteAllItem.setVisible(true);

        MenuItem deleteSelectedItem = menu.findItem(R.id.action_erase_selected_items);
        deleteSelectedItem.setVisible(true);
        try {
            JSONArray list = cameraData.recordingListResponse.getJSONObject("data").optJSONArray("recordList");
            if (list != null && list.length() != 0) {
                sortItem.setEnabled(true);
                deleteAllItem.setEnabled(true);
                deleteSelectedItem.setEnabled(true);
            } else {
                sortItem.setEnabled(false);
                deleteAllItem.setEnabled(false);
                deleteSelectedItem.setEnabled(false);
            }
        } catch (JSONException e) {
            sortItem.setEnabled(false);
            deleteAllItem.setEnabled(false);
            deleteSelectedItem.setEnabled(false);
            e.printStackTrace();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Redraws only when a download was started from this screen, then clears the request.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (reloadOnResume) {
            onCaptureFinished();
        }
        reloadOnResume = false;
    }

    /**
     * Requests the next page when the user reaches the bottom of a list that has grown by at least
     * 100 rows since the last request.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            // While a page is loading the position is not updated and no new request is made.
            if (loading) {
                return;
            }

            firstVisibleIndex = firstVisibleItem;

            // At the top nothing is loaded, even if the whole list fits on screen.
            if (firstVisibleItem == 0) {
                return;
            }

            // Bottom reached means the last visible row is the last row, e.g. first 80 plus 20
            // visible equals a total of 100.
            if (totalItemCount == 0 || totalItemCount != (firstVisibleItem + visibleItemCount)) {
                return;
            }

            // With itemCount 0 and total 100 the request goes out; itemCount becomes 100, so the
            // next needs a total of 200.
            if (totalItemCount - itemCount < 100) {
                return;
            }

            showDialogId(28);
            deviceState.listRequest.put("isGetFirst", false);
            deviceState.listRequest.put("isReflesh", false);
            appController.sendEvent(UiEvent.RECORDING_LIST_AT_DATE_GET_KEEP);

            loading = true;
            // Recorded with loading set so the threshold moves up and duplicate requests are
            // blocked.
            itemCount = totalItemCount;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Shows the download dialog (id 16), passing the selected record's fileSize as "max";
     * cameraData.selectedRecord must be set first.
     */
    public void showDownloadDialog() {
        updateSession();
        dialogFragment = CameraDialogFragment.newInstance();
        // optInt yields 0 when the record has no fileSize.
        int max = cameraData.selectedRecord.optInt("fileSize");
        Bundle args = new Bundle();
        args.putInt("max", max);
        dialogFragment.setArguments(args);
        dialogFragment.setDialogId(16);
        dialogFragment.show(getFragmentManager(), "dialog16");
    }
}
