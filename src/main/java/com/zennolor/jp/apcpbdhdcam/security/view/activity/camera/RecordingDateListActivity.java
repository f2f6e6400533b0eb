/*
 * Screen logic for a list of recording dates, driven by a request-and-redraw cycle. Each action
 * writes its request options into a deviceState params object, shows a dialog and dispatches a
 * UiEvent through appController. The results are read back from cameraData.recordDateListResult,
 * and onCaptureFinished rebuilds the adapter from them. Dialog buttons and keys are routed by the
 * current dialogFragment id. The fields editMode, loadingMore, loadedNum and scrollPosition are
 * shared by the scroll, delete and redraw paths and must stay consistent between them.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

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
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.CameraDialogFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the recording dates held in cameraData.recordDateListResult under data.recordList.
 * Rows are fetched in pages of 100, and dates can be deleted singly, by selection or all at once,
 * and sorted.
 */
public class RecordingDateListActivity extends CameraBaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    //For layout
    private ListView listView = null;
    private TextView noItemText = null;
    private Button updateButton = null;

    //Flag
    private boolean editMode;
    /**
     * Set by onItemClick and cleared by onResume, so the list is redrawn once on the next resume
     * after a row is opened.
     */
    private boolean reloadOnResume;
    /**
     * True from a page request in onScroll until onCaptureFinished redraws, so further scroll
     * callbacks cannot send duplicate page requests.
     */
    private boolean loadingMore;
    /**
     * Row index of the last long-press, used by dialog 19 to check that single row before
     * deleting.
     */
    private int selectedPosition;
    /**
     * First visible row, saved on each scroll and restored with setSelection after every redraw;
     * it is reset to 0 when the list is reloaded from the start.
     */
    private int scrollPosition;
    /**
     * List size when the last page was requested, lowered by one for each deleted row and reset to
     * 0 by a reload; onScroll compares it with the current total to tell whether the last page
     * came back full.
     */
    private int	loadedNum ;

    //For Recording List

    RecordingListAdapter recordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showTitleRecordingList();

        setContentView(R.layout.common_camera_list);
        listView = (ListView) findViewById(R.id.common_camera_list_view);
        noItemText = (TextView) findViewById(R.id.camera_list_no_item_txt);
        updateButton = (Button) findViewById(R.id.update_button);
        updateButton.setOnClickListener(this);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);
        // The views and listeners are wired before this check, but the loading dialog, the
        // activity-list registration and the flag setup are skipped when the activity is already
        // finishing.
        if (isFinishing()) {
            return;
        }
        // Dialog 28 is also the dialog shown before every list fetch in this class.
        showDialogId(28);
        appController.getActivityList().add(this);
        editMode = false;
        reloadOnResume = false;
        scrollPosition = 0;
        loadingMore = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    public void onScroll(AbsListView view, int firstItem, int visibleItem, int totalItem) {
        try {
            // Skip while more items are being loaded
            if (loadingMore) {
                return;
            }
            // Save current position
            scrollPosition = firstItem;
            int listSize = 100;

            //Request the next part of the list when the end is reached.
            if(firstItem != 0 && (totalItem != 0 && totalItem == firstItem + visibleItem)) {
                // A page shorter than 100 means there is nothing more to fetch: with loadedNum 0
                // and total 100 the gap is 100, so a request is made and loadedNum becomes 100; if
                // only 50 more rows arrive, total 150 leaves a gap of 50 and scrolling stops
                // requesting.
                if(totalItem - loadedNum < listSize) {
                    return;
                }
                showDialogId(28);
                // Both flags false ask for the next page appended to the current list, rather than
                // a fresh first fetch.
                deviceState.recordDateListParams.put("isGetFirst", false);
                deviceState.recordDateListParams.put("isReflesh", false);
                appController.dispatchEvent(UiEvent.RECORDING_DATE_LIST_GET);
                loadingMore = true;
                loadedNum = totalItem ;
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // Do nothing
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int pos, long id) {
        if (!allowQuickAction()) {
            return;
        }
        try {
            // These sort settings are read under keys that differ from the one dialog 31 writes,
            // with defaults of 1 and 2 when unset.
            int recordSortKey = SecuritySettingUtility.getInt(getContentResolver(), "recording_list_sort_key", 1);
            int recordSortKind = SecuritySettingUtility.getInt(getContentResolver(), "recording_list_sort_type", 2);
            // pos indexes recordList directly, which relies on the adapter rows being built in the
            // same order as recordList.
            String date = cameraData.recordDateListResult
                    .getJSONObject("data")
                    .getJSONArray("recordList").getJSONObject(pos)
                    .getString("recordDate");
            deviceState.recordListAtDateParams.put("recordDate", date);
            deviceState.recordListAtDateParams.put("isGetFirst", true);
            // The first page of the per-date list is 100 rows, matching the page size used by
            // onScroll.
            int getNumber = 100;
            deviceState.recordListAtDateParams.put("getNumber", getNumber);
            deviceState.recordListAtDateParams.put("sortKey", recordSortKey);
            deviceState.recordListAtDateParams.put("sortKind", recordSortKind);
            deviceState.recordListAtDateParams.put("isReflesh", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog and the dispatch still run if building the params threw, in which case the
        // request goes out with whatever params were left from before.
        showDialogId(28);
        //Start refresh
        appController.dispatchEvent(UiEvent.RECORDING_LIST_AT_DATE_GET);
        reloadOnResume = true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        selectedPosition = position;
        showDialogId(19);
        return true;
    }

    /**
     * Builds one adapter row per recordList entry, in order, using formatTimeLocal for the text.
     * Each JSON entry is marked with reliabilityOfTime = true before formatting, so the shared
     * result object is changed in place. On a JSON error the rows built so far are returned.
     */
    private List<RecordingListAdapter.RecordingItem> requestGpsUpdates() {
        List<RecordingListAdapter.RecordingItem> items = new ArrayList<RecordingListAdapter.RecordingItem>();
        try {
            JSONArray recordList = cameraData.recordDateListResult
                    .getJSONObject("data").getJSONArray("recordList");
            for (int i = 0; i < recordList.length(); i++) {
                RecordingListAdapter.RecordingItem item = new RecordingListAdapter.RecordingItem();
                String date = recordList.getJSONObject(i).getString("recordDate");
                recordList.getJSONObject(i).put("reliabilityOfTime", true);
                item.setMainText(formatTimeLocal(recordList.getJSONObject(i), date));
                // Rows are checkable only in edit mode, so a redraw is needed after editMode
                // changes for the checkboxes to appear or disappear.
                item.setCheckable(editMode);
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    //Request the record date list from the beginning
    public void createLocationCallback() {
        // Callers set isReflesh beforehand. This method sets isGetFirst and resets the scroll and
        // paging state, so the next redraw starts at the top and paging starts over.
        try {
            showDialogId(28);
            deviceState.recordDateListParams.put("isGetFirst", true);
            //Start refresh
            appController.dispatchEvent(UiEvent.RECORDING_DATE_LIST_GET);
            scrollPosition = 0;
            loadedNum = 0 ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int buttonPressed) {
        // The return value is ignored here, so dialog buttons are handled whatever
        // allowQuickAction returns.
        allowQuickAction();
        try {
            switch (dialogFragment.getDialogId()) {

                //Confirm to delete selected item
                case 19:
                    if (buttonPressed == DialogInterface.BUTTON_NEGATIVE) {
                        return;
                    }
                    //To display processing dialog
                    showDialogId(27);
                    // The long-pressed row is checked first, so deleteSelectedRecords picks it up
                    // together with any rows checked before.
                    recordAdapter.checkItem(selectedPosition);
                    deleteSelectedRecords();
                    appController.dispatchEvent(UiEvent.RECORDING_DATE_LIST_DELETE);
                    return;

                //Confirm delete selected items
                case 12:
                    //To display processing dialog
                    showDialogId(27);
                    deleteSelectedRecords();
                    appController.dispatchEvent(UiEvent.RECORDING_DATE_LIST_DELETE);
                    editMode = false;
                    return;

                //Confirm delete all items
                case 13:
                    if (buttonPressed == DialogInterface.BUTTON_NEGATIVE) {
                        return;
                    }
                    //Move to "Deleting" dialog
                    showDialogId(27);
                    appController.dispatchEvent(UiEvent.RECORDING_DATE_LIST_DELETE_ALL);
                    editMode = false;
                    return;

                //Sort order selected
                case 31:
                    int recordSortKind;
                    // new order
                    if (dialogFragment.getSelectedIndex() == 0) {
                        recordSortKind = 2;
                    } else {
                        recordSortKind = 1;
                    }
                    deviceState.recordDateListParams.put("sortKind", recordSortKind);
                    deviceState.recordDateListParams.put("isReflesh", false);
                    // The chosen kind is persisted before the list is fetched again from the first
                    // page.
                    SecuritySettingUtility.setInt(getContentResolver(), "recording_date_list_sort_kind", deviceState.recordDateListParams.getInt("sortKind"));
                    createLocationCallback();
                    return;

                case 28:
                    //Dismiss dialog
                    showDialogId(1);
                    // When the list is not at the top, the saved position steps back one row and
                    // the page counter restarts at 0.
                    if (scrollPosition != 0) {
                        scrollPosition--;
                        loadedNum = 0 ;
                    }
                    return;

                case 29:
                case 30:
                    // Ids 29 and 30 both lead to a full reload with isReflesh true.
                    deviceState.recordDateListParams.put("isReflesh", true);
                    createLocationCallback();
                    return;
                case 27:
                    showDialogId(1);
                    scrollPosition = 0;
                    return;
                default:
                    return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Splits recordList into the dates to delete and the rows to keep. For example, with 5 rows
     * and rows 1 and 3 checked, deleteList gets those two dates, recordList becomes the other 3
     * rows and loadedNum drops by 2. The local list is trimmed at once, before the delete event is
     * dispatched. checkedStates must hold at least recordList.length() entries, which holds while
     * the adapter was built from this same list.
     */
    private void deleteSelectedRecords() {
        JSONArray recordList;

        try {
            recordList = cameraData.recordDateListResult
                    .getJSONObject("data").getJSONArray("recordList");
            List<Boolean> checkedStates = recordAdapter.getCheckedStates();
            JSONArray deleteArray = new JSONArray();
            JSONArray newArray = new JSONArray();
            for (int iChecked = 0; iChecked < recordList.length(); iChecked++) {
                if (checkedStates.get(iChecked)) {
                    deleteArray.put(recordList.getJSONObject(iChecked).getString("recordDate"));
                    loadedNum-- ;
                } else {
                    newArray.put(recordList.get(iChecked));
                }
            }
            deviceState.recordDateDeleteParams.put("deleteList", deleteArray);
            cameraData.recordDateListResult.getJSONObject("data")
                    .put("recordList", newArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (!allowQuickAction()) {
                return;
            }

            switch (view.getId()) {
                //Confirm to delete selected items or update message list
                case R.id.update_button:
                    // Outside edit mode the button acts as Refresh and reloads from the first
                    // page.
                    if (!editMode) {
                        deviceState.recordDateListParams.put("isReflesh", true);
                        createLocationCallback();
                        return;
                    }

                    //Ok button is clicked
                    //If no item is selected, return message list mode
                    if (!recordAdapter.getCheckedStates().contains(true)) {
                        editMode = false;
                        onCaptureFinished();
                        return;
                    }

                    //To display processing dialog
                    showDialogId(27);
                    deleteSelectedRecords();
                    appController.dispatchEvent(UiEvent.RECORDING_DATE_LIST_DELETE);
                    return;

                default:
                    return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        try {
            // Only the key-down of Back is acted on. Every path returns false, so the key is never
            // marked as consumed here.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return false;
            }
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            switch (dialogFragment.getDialogId()) {
                case 27:
                    //Dismiss dialog
                    showDialogId(1);
                    return false;
                case 28:
                    showDialogId(1);
                    return false;

                //Reload the list
                case 29:
                case 30:
                    deviceState.recordDateListParams.put("isReflesh", true);
                    createLocationCallback();
                    return false;
                default:
                    break;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!allowQuickAction()) {
            return false;
        }
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        //Leave edit mode, otherwise finish the recording list
        if (editMode) {
            editMode = false;
            onCaptureFinished();
            return false;
        } else {
            showDialogId(1);
            appController.dispatchEvent(UiEvent.RECORDING_LIST_FINISH);
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_erase_all_messages:
                showDialogId(13);
                return true;

            case R.id.action_erase_selected_items:
                // Entering edit mode needs a redraw so the rows become checkable and the button
                // reads OK.
                editMode = true;
                onCaptureFinished();
                return true;

            case R.id.action_sort:
                showSortDialog();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // All three actions are always visible; they are enabled only when recordList exists and
        // is non-empty. A missing data object throws and also disables them.
        menu.findItem(R.id.action_sort).setVisible(true);
        menu.findItem(R.id.action_erase_all_messages).setVisible(true);
        menu.findItem(R.id.action_erase_selected_items).setVisible(true);
        try {
            JSONArray messageArray = cameraData.recordDateListResult
                    .getJSONObject("data").optJSONArray("recordList");
            // If no record, disable all options
            if (messageArray == null || messageArray.length() == 0) {
                menu.findItem(R.id.action_sort).setEnabled(false);
                menu.findItem(R.id.action_erase_all_messages).setEnabled(false);
                menu.findItem(R.id.action_erase_selected_items).setEnabled(false);
            } else {
                menu.findItem(R.id.action_sort).setEnabled(true);
                menu.findItem(R.id.action_erase_all_messages).setEnabled(true);
                menu.findItem(R.id.action_erase_selected_items).setEnabled(true);
            }
        } catch (JSONException e) {
            menu.findItem(R.id.action_sort).setEnabled(false);
            menu.findItem(R.id.action_erase_all_messages).setEnabled(false);
            menu.findItem(R.id.action_erase_selected_items).setEnabled(false);
            e.printStackTrace();
        }

        return super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (reloadOnResume) {
            onCaptureFinished();
        }
        reloadOnResume = false;
    }

    // Refresh the list from the received data.
    @Override
    public void onCaptureFinished() {
        // The action bar title and button text follow editMode on every redraw.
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

        JSONArray recordList;

        try {
            recordList = cameraData.recordDateListResult
                    .getJSONObject("data")
                    .optJSONArray("recordList");
            if (recordList != null && recordList.length() != 0) {
                listView.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.INVISIBLE);
            } else {
                listView.setVisibility(View.INVISIBLE);
                noItemText.setVisibility(View.VISIBLE);
                // On an empty list this returns before the adapter is rebuilt and before
                // loadingMore is cleared.
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new adapter is built on every redraw, so the checked states from the previous adapter
        // are dropped.
        recordAdapter = new RecordingListAdapter(this, requestGpsUpdates());
        listView.setAdapter(recordAdapter);
        recordAdapter.notifyDataSetChanged();
        // Restores the row saved by onScroll, or row 0 after a reload.
        listView.setSelection(scrollPosition);
        loadingMore = false;
    }

    public void showSortDialog() {
        updateSession();
        int selectedIndex;
        CharSequence[] items = new CharSequence[]
                {
                        getString(R.string.new_to_old), getString(R.string.old_to_new),
                };
        dialogFragment = CameraDialogFragment.newInstance();
        // Sort kind 1 is old to new, the second item
        if (deviceState.recordDateListParams.optInt("sortKind") == 1) {
            selectedIndex = 1;
        } else {
            selectedIndex = 0;
        }
        dialogFragment.setSelectedIndex(selectedIndex);
        dialogFragment.setItems(items);
        // Id 31 routes the user's choice back to the case 31 branch of onClick(DialogInterface,
        // int).
        dialogFragment.setDialogId(31);
        dialogFragment.show(getFragmentManager(), "dialog");
    }


}
