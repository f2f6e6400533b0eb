/*
 * Shows the camera's recording dates as a scrollable list, taken from the `data.Recoding` array of
 * `status.dateListResponse` and turned into `RecordingDateItem` rows for a `RecordingDateAdapter`.
 * A full refresh is requested through `uiController` on create and from the update button.
 * Reaching the bottom requests more dates and appends them, but only after at least 100 rows have
 * been added since the last such request. A delete mode, entered from the menu, lets rows be
 * selected; confirming builds `settings2.deleteDateListRequest` and rewrites the cached response
 * to keep only the unselected dates. The flags `dateListRequested`, `appendingDates` and
 * `dateSelected` record which request is outstanding, so the back key and dialog cancels send the
 * matching cancel event, and `onHoldFinished` rebuilds the adapter from the current response.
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
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the update button and for the list's clicks, long clicks and
 * scrolling; dialog key and click callbacks are handled through the overrides below.
 */
public class HNC800HdcamRecordingDateListActivity extends BaseHdCameraActivity implements
    View.OnClickListener,
    AbsListView.OnScrollListener,
    AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener {

    private ListView listView;
    private RecordingDateAdapter adapter;
    private TextView noItemText;
    private Button updateButton;
    /**
     * True while rows can be selected for deletion; set by scheduleBitrateCheck and cleared by
     * cancelBitrateMonitor, and it changes what the update button, item clicks and back key do.
     */
    private boolean deleteMode;
    /**
     * Set after a tap on a date sends HDCAM_REC_GET_LIST; cleared in onResume and on every cancel
     * path.
     */
    private boolean dateSelected;

    /**
     * Row index stored on long click and marked selected only when dialog 19 is confirmed.
     */
    private int selectedPosition;
    /**
     * Rows backing the adapter; replaced on a full load, extended in place while paging, and null
     * until the first non-empty response.
     */
    private ArrayList<RecordingDateAdapter.RecordingDateItem> dateItems;

    /**
     * Scroll position restored after each adapter rebuild; reset to 0 on refresh and when delete
     * mode is cancelled, and stepped back by one in getDownBitrate.
     */
    private int firstVisibleIndex;

    /**
     * True while a refresh started by getSuccessCountThreshold is outstanding.
     */
    private boolean dateListRequested;

    /**
     * True while a paging request from onScroll is outstanding; it blocks further paging and makes
     * onHoldFinished append rows instead of replacing them.
     */
    private boolean appendingDates;

    /**
     * Row total at the last paging request; paging runs again only once the total has grown by at
     * least 100 beyond it.
     */
    private int lastScrollTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CameraLogger.info( "[HD_CAMERA_LOG]onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hnc800_hdcam_recording_list);
        setRecordingListTitle();

        listView = ((ListView) findViewById(R.id.hdcam_lv_day));
        noItemText = (TextView) findViewById(R.id.rec_date_list_no_item_txt);
        updateButton = ((Button) findViewById(R.id.hdcam_recording_list_update_button));
        updateButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);
        
        // The views and listeners are wired before this check, so the rest of setup, including the
        // first request, is skipped only for an activity that is already finishing.
        if (isFinishing()) {
            return;
        }
        deleteMode = false;
        dateSelected = false;
        firstVisibleIndex = 0;
        dateListRequested = false;
        appendingDates = false;

        // With the cached response cleared, the onHoldFinished call below shows the empty text
        // instead of stale rows until the new list arrives.
        status.dateListResponse = null;

        // スリープ状態にしない
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        onHoldFinished();
        showDialogById(1060);

        try {
            // The refresh paths set isReflesh to true; only the paging path in onScroll sets it to
            // false.
            settings2.dateListRequest.put("isReflesh", true);
        } catch (JSONException e) {
            e.printStackTrace();
            this.uiController.showError(10001, "RecordingList(Date) Disp error.");
        }
        this.uiController.sendEvent(UiEvent.HDCAM_REC_GET_DATE_LIST);
    }

    @Override
    public void onResume() {
        CameraLogger.info( "[HD_CAMERA_LOG]onResume");
        super.onResume();

        // After returning from a tapped date, rows are rebuilt if the adapter's count no longer
        // matches the cached array.
        if (dateSelected) {
            JSONArray objarray = status.dateListResponse.optJSONObject("data").optJSONArray("Recoding");
            if (adapter.getCount() != objarray.length()) {
                onHoldFinished();
            }
        }
        // If a refresh or paging request was outstanding, rows are rebuilt from whatever response
        // is now cached.
        if (appendingDates || dateListRequested) {
            onHoldFinished();
        }
        dateSelected = false;
        dateListRequested = false;

        // 記録した撮影データ一覧情報を表示する。
        JSONArray array = null;
        if (status.dateListResponse != null && status.dateListResponse.optJSONObject("data") != null) {
            array = status.dateListResponse.optJSONObject("data").optJSONArray("Recoding");
        }
        // With no rows, the empty text replaces the list, except while paging, when the existing
        // rows stay visible.
        if (array == null || array.length() == 0) {
            if (!appendingDates) {
                listView.setVisibility(View.INVISIBLE);
                noItemText.setVisibility(View.VISIBLE);
            }
        } else {
            listView.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStatusChanged() {
        // getUpBitrate is true outside delete mode, or in delete mode when at least one row is
        // selected; otherwise the listener is removed as well as the button being disabled, so
        // taps do nothing.
        if (getUpBitrate()) {
            updateButton.setEnabled(true);
            updateButton.setOnClickListener(this);
        } else {
            // 削除モードで選択項目がない場合はボタンを無効にする。
            updateButton.setEnabled(false);
            updateButton.setOnClickListener(null);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        CameraLogger.debug( "[HD_CAMERA_LOG]onPrepareOptionsMenu");
        // Both delete actions are always shown, but they are enabled only when the cached response
        // holds at least one date.
        menu.findItem(R.id.action_hdcam_delete_all_recording_list).setVisible(true);
        menu.findItem(R.id.action_hdcam_delete_selected_item_recording_list).setVisible(true);

        try {
            JSONArray objarray = null;
            if (status.dateListResponse != null && status.dateListResponse.optJSONObject("data") != null) {
                objarray = status.dateListResponse.getJSONObject("data").optJSONArray("Recoding");
            } else {
                objarray = new JSONArray();
            }
            if (objarray == null || objarray.length() == 0) {
                // 日付一覧件数が0件の時はメニューを無効にする
                menu.findItem(R.id.action_hdcam_delete_all_recording_list).setEnabled(false);
                menu.findItem(R.id.action_hdcam_delete_selected_item_recording_list).setEnabled(false);
            } else {
                menu.findItem(R.id.action_hdcam_delete_all_recording_list).setEnabled(true);
                menu.findItem(R.id.action_hdcam_delete_selected_item_recording_list).setEnabled(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.uiController.showError(10001, "RecordingList(Date) Disp error.");
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        CameraLogger.debug( "[HD_CAMERA_LOG]onKey(DialogInterface)");
        // Only non-down (key-up) back events with a dialog fragment present are handled, and every
        // path returns false.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            if (this.dialogFragment == null) {
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                switch (this.dialogFragment.getDialogId()) {
                // Back on dialog 29 or 30 starts a fresh date list request.
                case 29:
                case 30:
                    getSuccessCountThreshold();
                    break;
                case 1004:
                    uiController.sendEvent(UiEvent.HDCAM_RECORDING_LIST_FINISH);
                    return false;
                // Back on 1060 or 1061 disables the dialog's positive button, then cancels the
                // tapped date's request first, otherwise a refresh or paging request, and with
                // nothing pending leaves delete mode through getCheckIntervalMillis.
                case 1060:
                case 1061:
                    getBitrateLimitFromFramerate();
                    if (dateSelected) {
                        uiController.sendEvent(UiEvent.HDCAM_REC_CANCEL_LIST);
                        dateSelected = false;
                        return false;
                    }
                    if (dateListRequested || appendingDates) {
                        uiController.sendEvent(UiEvent.HDCAM_REC_CANCEL_DATE_LIST);
                        dateListRequested = false;
                        appendingDates = false;
                        return false;
                    }
                    getCheckIntervalMillis();
                    return false;
                default:
                    break;
                }
                return false;
            }
        }

        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CameraLogger.debug( "[HD_CAMERA_LOG]onClick(DialogInterface)");
        if (this.dialogFragment == null) {
            return;
        }
        try {
            switch (this.dialogFragment.getDialogId()) {
            case 29:
            case 30:
                getSuccessCountThreshold();
                break;

            case 1004:
                uiController.sendEvent(UiEvent.HDCAM_RECORDING_LIST_FINISH);
                break;

            case 1061:
                getCheckIntervalMillis();
                break;

            // Confirming dialog 19 marks the long-clicked row, builds the delete request from
            // every selected row and sends it while dialog 1061 is shown.
            case 19:
                // 中止の場合はダイアログをキャンセルするのみ
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    break;
                }
                showDialogById(1061);
                adapter.selectItem(selectedPosition);
                getErrorCountThreshold();
                uiController.sendEvent(UiEvent.HDCAM_REC_DELETE_DATE_SELECT_LIST);
                break;

            // Delete-all sends its event without building a deleteList here.
            case 13:
                // 中止の場合はダイアログをキャンセルするのみ
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    break;
                }
                showDialogById(1061);
                uiController.sendEvent(UiEvent.HDCAM_REC_DELETE_DATE_ALL_LIST);
                break;

            default:
                break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        CameraLogger.debug( "[HD_CAMERA_LOG]onClick : view.getId() = " + view.getId());
        int id = view.getId();
        if (id == R.id.hdcam_recording_list_update_button) {
            // Outside delete mode the button refreshes the whole list; in delete mode it submits
            // the selected dates, which onStatusChanged allows only when at least one row is
            // selected.
            if (!deleteMode) {
                getSuccessCountThreshold();
                return;
            }
            // 選択した日付の削除を要求する。
            showDialogById(1061);
            getErrorCountThreshold();
            uiController.sendEvent(UiEvent.HDCAM_REC_DELETE_DATE_SELECT_LIST);
        } else if (id == 1060) {
            view.setEnabled(false);
            getDownBitrate();
        } else if (id == 1061) {
            view.setEnabled(false);
            getCheckIntervalMillis();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.debug( "[HD_CAMERA_LOG]onKeyUp : keyCode = " + keyCode + " , event = " + event);
        // Key-ups that arrive before isIntervalElapsed allows are consumed without action.
        if (!isIntervalElapsed()) {
            return true;
        }
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back while dialog 1061 or 1060 is up cancels the pending work and disables its
            // positive button; otherwise back in delete mode only leaves delete mode, and in
            // normal mode the activity is set to finish on pause before BACK is sent.
            if (this.dialogFragment != null) {
                if (this.dialogFragment.getDialogId() == 1061) {
                    getCheckIntervalMillis();
                    getBitrateLimitFromFramerate();
                    break;
                } else if (this.dialogFragment.getDialogId() == 1060) {
                    getDownBitrate();
                    getBitrateLimitFromFramerate();
                    break;
                }
            }
            if (deleteMode) {
                cancelBitrateMonitor();
                return true;
            }
            setFinishOnPause(true);
            uiController.sendEvent(UiEvent.BACK);
            break;
        default:
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CameraLogger.debug( "[HD_CAMERA_LOG]onOptionsItemSelected : item = " + item.getItemId());
        int itemId = item.getItemId();
        // Delete-all asks for confirmation through dialog 13, and delete-selected enters delete
        // mode; onStatusChanged then matches the update button to the resulting mode.
        if (itemId == R.id.action_hdcam_delete_all_recording_list) {
            showDialogById(13);
        } else if (itemId == R.id.action_hdcam_delete_selected_item_recording_list) {
            scheduleBitrateCheck();
        }
        onStatusChanged();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        try {
            // No new paging request is started while a paging response is pending.
            if (appendingDates) {
                return;
            }

            // 一覧ウインドウの最初のインデックス番号を取得する。
            firstVisibleIndex = firstVisibleItem;
            // Paging never starts at the top, so a list that fits on one screen does not page.
            if (firstVisibleItem == 0) {
                return;
            }

            // 末尾のリスト項目が表示されたかチェックする。
            if ((totalItemCount != 0) && (totalItemCount == (firstVisibleItem + visibleItemCount))) {
                // 前回の追加読み込みから100件以上リストが追加されていない場合は追加読み込みしない
                if (totalItemCount - lastScrollTotal < 100) {
                    // With lastScrollTotal at 0, reaching the bottom of 100 rows gives 100 - 0 =
                    // 100, so paging runs and lastScrollTotal becomes 100; if that page adds 40
                    // rows, 140 - 100 = 40 stops any further paging.
                    return;
                }
                // 日付一覧取得を実行する。
                CameraLogger.debug( "[HD_CAMERA_LOG]onScroll : add List get start.");
                showDialogById(1060);
                // Sets isReflesh to false, unlike the refresh paths; appendingDates then makes
                // onHoldFinished add the returned rows to dateItems.
                settings2.dateListRequest.put("isReflesh", false);
                this.uiController.sendEvent(UiEvent.HDCAM_REC_GET_DATE_LIST);
                appendingDates = true;
                lastScrollTotal = totalItemCount;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            this.uiController.showError(10001, "HTTP Request error. : RecordingList(Date) Scroll");
        }
    }

    //リストアイテムクリック
    @Override
    public void onItemClick(AdapterView<?> parent, View vi, int position, long id) {
        CameraLogger.debug( "[HD_CAMERA_LOG]onItemClick");
        // Taps are ignored during the click interval, in delete mode and before any rows exist.
        if (!isIntervalElapsed()) {
            return;
        }
        if (deleteMode) {
            return;
        }

        if (dateItems == null) {
            return;
        }

        // The row's date goes into recordListRequest with isReflesh true, and dateSelected lets
        // onResume and the cancel paths know that this request was sent.
        String date = dateItems.get(position).getRecordDate();
        CameraLogger.debug("[HDCAM] select date : "+date);

        try {
            settings2.recordListRequest.put("recordDate", date);
            settings2.recordListRequest.put("isReflesh", true);
            showDialogById(1060);
            this.uiController.sendEvent(UiEvent.HDCAM_REC_GET_LIST);
            dateSelected = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // リストアイテムロングクリック
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        CameraLogger.debug( "[HD_CAMERA_LOG]onItemLongClick");
        if (deleteMode) {
            return true;
        }
        // Long clicks are always consumed, even in delete mode, where they do nothing.
        selectedPosition = position;
        showDialogById(19);
        return true;
    }

    @Override
    public void onHoldFinished() {
        CameraLogger.debug( "[HD_CAMERA_LOG]refleshViewReal");
        updateSession();

        // 記録した撮影データ一覧情報を表示する。
        JSONArray objarray = null;
        if (status.dateListResponse != null && status.dateListResponse.optJSONObject("data") != null) {
            objarray = status.dateListResponse.optJSONObject("data").optJSONArray("Recoding");
        } else {
            objarray = new JSONArray();
        }
        // Missing or empty data returns early, so dateItems, the adapter and appendingDates keep
        // their current values.
        if (objarray == null || objarray.length() == 0) {
            if (!appendingDates) {
                listView.setVisibility(View.INVISIBLE);
                noItemText.setVisibility(View.VISIBLE);
            }
            return;
        }
        listView.setVisibility(View.VISIBLE);
        noItemText.setVisibility(View.GONE);

        // A full load starts a new list; during paging the returned rows are appended, so 100
        // existing rows plus 50 returned give an adapter of 150.
        if (!appendingDates) {
            dateItems = new ArrayList<RecordingDateAdapter.RecordingDateItem>();
        }

        for (int i = 0; i < objarray.length(); i++) {
            RecordingDateAdapter.RecordingDateItem item = new RecordingDateAdapter.RecordingDateItem();

            String date = "";
            JSONObject obj = objarray.optJSONObject(i);
            // A missing or non-object entry still yields a row with an empty date.
            if (obj != null) {
                date = obj.optString("recordDate");
            }
            item.setRecordDate(date);
            item.setTitle(HdCameraManager.formatDateOnlyString(date, true));
            dateItems.add(item);
        }

        // The adapter is recreated on every rebuild, and the scroll position is restored from
        // firstVisibleIndex.
        adapter = new RecordingDateAdapter(this, dateItems);
        listView.setAdapter(adapter);
        listView.setSelection(firstVisibleIndex);

        // In delete mode a full load leaves delete mode, while a paged load applies selection mode
        // again to the new adapter, with appendingDates still true.
        if (deleteMode) {
            if (!appendingDates) {
                cancelBitrateMonitor();
            } else {
                scheduleBitrateCheck();
            }
        }

        appendingDates = false;
    }

    @Override
    public int getCameraMode() {
        // Returns the list's first visible row position.
        return listView.getFirstVisiblePosition();
    }

    @Override
    public int getRecordMode() {
        // Returns the list's last visible row position.
        return listView.getLastVisiblePosition();
    }

    /**
     * In delete mode this iterates dateItems, so rows must already have been built.
     */
    private boolean getUpBitrate() {
        if (!deleteMode) {
            // 通常画面
            return true;
        } else {
            for (RecordingDateAdapter.RecordingDateItem item : dateItems) {
                if (item.isSelected()) {
                    // チェック項目がある
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Ends delete mode: the adapter leaves selection mode, and the title and button go back to
     * refresh with the button enabled.
     */
    private void cancelBitrateMonitor() {
        deleteMode = false;
        if (adapter != null) {
            adapter.setSelectionMode(deleteMode, appendingDates);
        }
        setRecordingListTitle();
        updateButton.setText(R.string.refresh);
        updateButton.setEnabled(true);
    }

    /**
     * Enters delete mode; onStatusChanged then keeps the OK button disabled until a row is
     * selected.
     */
    private void scheduleBitrateCheck() {
        deleteMode = true;
        if (adapter != null) {
            adapter.setSelectionMode(deleteMode, appendingDates);
        }
        setEraseTitle();
        updateButton.setText(R.string.ok);
        onStatusChanged();
    }

    /**
     * Ends delete mode, resets the saved scroll position and sends
     * HDCAM_REC_DELETE_CANCEL_DATE_LIST; it runs when dialog 1061 is clicked or backed out of, and
     * on back from 1060 or 1061 when nothing is pending.
     */
    private void getCheckIntervalMillis() {
        setRecordingListTitle();
        cancelBitrateMonitor();
        firstVisibleIndex = 0;
        this.uiController.sendEvent(UiEvent.HDCAM_REC_DELETE_CANCEL_DATE_LIST);
    }

    private void getDownBitrate() {
        // 日付一覧キャンセル要求
        if (dateSelected) {
            this.uiController.sendEvent(UiEvent.HDCAM_REC_CANCEL_LIST);
            dateSelected = false;
        } else if (dateListRequested || appendingDates) {
            this.uiController.sendEvent(UiEvent.HDCAM_REC_CANCEL_DATE_LIST);
            dateListRequested = false;
            appendingDates = false;
        }

        // Steps the saved position back by one and zeroes lastScrollTotal, so paging is allowed
        // again once the list holds 100 or more rows.
        if (firstVisibleIndex != 0) {
            firstVisibleIndex--;
            lastScrollTotal = 0;
        }
    }

    /**
     * Splits dateItems into selected rows, which go to deleteList, and unselected rows, which
     * replace the cached Recoding array so the next rebuild drops the deleted dates without a new
     * fetch. Each selected row lowers lastScrollTotal by one, for example from 100 to 97 after
     * three deletions.
     */
    private void getErrorCountThreshold() {
        // 要求用JSONの作成
        try {
            JSONArray deleteList = new JSONArray();
            JSONArray resultList = new JSONArray();
            for (RecordingDateAdapter.RecordingDateItem item : dateItems) {
                if (item.isSelected()) {
                    JSONObject date = new JSONObject();
                    CameraLogger.debug("[HDCAM] Recording List delete date: "+item.getRecordDate());
                    date.put("recordDate", item.getRecordDate());
                    deleteList.put(date);
                    lastScrollTotal--;
                } else {
                    JSONObject date = new JSONObject();
                    date.put("recordDate", item.getRecordDate());
                    resultList.put(date);
                }
            }
            settings2.deleteDateListRequest.put("deleteList", deleteList);
            // Needs the cached response to contain data; if it does not, getJSONObject throws and
            // the error path below runs.
            status.dateListResponse.getJSONObject("data").put("Recoding", resultList);

        } catch (JSONException e) {
            e.printStackTrace();
            this.uiController.showError(10001, "HTTP Request error. : RecordingList(Date) Individual Delete.");
            return;
        }
    }

    /**
     * Disables the positive button of dialog 1061 or 1060 while either is showing; the dialog is
     * cast to AlertDialog.
     */
    private void getBitrateLimitFromFramerate() {
        if (dialogFragment == null || dialogFragment.getDialog() == null) {
            return;
        }
        if (dialogFragment.getDialogId() == 1061 ||
                dialogFragment.getDialogId() == 1060) {
            Button b = ((AlertDialog)dialogFragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            b.setEnabled(false);
        }
    }

    /**
     * Runs a full refresh, used by the update button outside delete mode and by dialogs 29 and 30.
     * Zeroing lastScrollTotal restarts the paging baseline, and dateListRequested lets back or
     * cancel send HDCAM_REC_CANCEL_DATE_LIST.
     */
    private void getSuccessCountThreshold() {
        try {
            showDialogById(1060);

            // 初期化
            firstVisibleIndex = 0;
            lastScrollTotal = 0;

            // 日付一覧取得を実行する。
            dateListRequested = true;
            settings2.dateListRequest.put("isReflesh", true);
            this.uiController.sendEvent(UiEvent.HDCAM_REC_GET_DATE_LIST);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
