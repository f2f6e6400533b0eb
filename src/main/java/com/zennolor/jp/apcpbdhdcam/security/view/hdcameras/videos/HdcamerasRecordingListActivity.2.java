package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.connection.status.StatusNotifier;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CameraListAdapter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.TimelineBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.SingleChoiceDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.DropdownController;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos.RecordingAdapter.RecordingItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONException;
import org.json.JSONObject;

public class HdcamerasRecordingListActivity extends HdcamConnectBaseActivity implements DialogInterface.OnClickListener,
        DialogInterface.OnKeyListener, View.OnClickListener,
        StatusNotifier.StatusListener, RecordingAdapter.OnItemClickListener, RecordingAdapter.OnItemActionListener,
        RecordingAdapter.OnItemHoldListener, RecordingAdapter.OnScrollLoadListener {

    // *************************************************
    // Constants
    // *************************************************

    private static final int PREVIEW_PHOTO_LIMIT = 65535;
    private static final int PREVIEW_VIDEO_LIMIT = 100;
    /**
     * TreeMap keeps the keys in ascending order.
     */
    Map<Integer, TimelineBuilder.TimeBucket> thumbnailMap = new TreeMap<>();
    private View filterBar;
    // *************************************************
    // View Components
    // *************************************************
    private SwipeRefreshLayout noItemRefreshLayout, refreshLayout;
    private ImageView bottomTransparentView;
    private RecyclerView recordingList;

    private View contentView, dateSelectView, dateBar, calendarView, bottomBarView, actionLayout;
    private CheckBox selectAllCheckBox;
    private TextView dateText;
    private Button actionButton;
    private View deleteButton;
    private View connectingView;
    private ImageView iconView, rightArrow;

    // *************************************************
    // Adapter and Data
    // *************************************************

    private RecordingAdapter recordingAdapter;
    private ArrayList<RecordingItem> recordings = new ArrayList<>();
    private CustomLinearLayoutManager layoutManager;
    private CameraListAdapter.ListItem actionBar;
    private boolean isLoading = false;
    private boolean isRefreshing = false;
    private int currentPage = 1;
    private int dateIndex = 0;
    private ActionMode2 actionMode = ActionMode2.VIEW;
    private ThumbnailManager thumbnailManager = ThumbnailManager.getInstance();
    private DropdownController dropdownController;
    // *************************************************
    // State Management
    // *************************************************

    private LoadType loadMode;
    private File recordingDir;
    private ViewMode listMode = ViewMode.NORMAL;
    private String currentDialogTag;
    /**
     * Static, so the filter state is shared by every instance of this activity.
     */
    private static CameraSettings.FilterType filterType;
    TimelineBuilder groupManager = new TimelineBuilder();
    public enum ViewMode {
        NORMAL, TIME_LINE
    }

    public enum TimeSpan {
        NORMAL, ONE_HOURS, THIRTY_MIN, TEN_MIN
    }

    public enum ActionMode2 {
        VIEW, DELETE, PROTECT,
        DROPBOX,
        DIGA
    }

    private enum LoadType {
        NORMAL, LOAD_MORE, REFRESH, CHANGE_DATE, TIMElINE
    }

    private RecordingAdapter.RecordingItem selectedRecording = null;
    private ArrayList<RecordingAdapter.RecordingItem> allRecordings = new ArrayList<>();
    private CameraSettings appSettings2 = CameraSettings.getInstance();
    private boolean isFirstLoad = true;

    /**
     * Sorts date strings newest first, since the second argument is parsed into the left side of
     * compareTo. A string that fails to parse makes the pair compare as equal (0), not first or
     * last. Any element that is not a String throws ClassCastException.
     */
    private class DateComparator implements Comparator {
        public int compare(Object first, Object second) {
            return compareDates((String) first, (String) second);
        }
        public int compareDates(String first, String second) {
            Date date1 = parseRecordDate(second);
            Date date2 = parseRecordDate(first);
            return (date1 != null && date2 != null) ? date1.compareTo(date2) : 0;
        }
    }

    /**
     * Returns positions that still need a thumbnail, in priority order: the visible range, then up
     * to 5 after it, then up to 5 before it, nearest first. For example, with 20 items and a range
     * of 3..8 the order is 3..8, then 9..13, then 2, 1, 0. Null or empty input gives an empty
     * list.
     */
    private List<Integer> getPriorityThumbnailPositions(int from,
                                                        int to,
                                                        List<RecordingItem> recordings) {
        List<Integer> result = new ArrayList<>();

        if (recordings == null || recordings.isEmpty()) return result;

        if (from < 0) from = 0;
        if (to >= recordings.size()) to = recordings.size() - 1;

        // When the caller passes NO_POSITION (-1) as `to`, the clamped range comes out reversed.
        // Swapping and clamping again turns it into 0..0, so the loops never index below 0.
        if (to < from) {
            int tmp = from;
            from = to;
            to = tmp;
        }

        if (from < 0) from = 0;
        if (to < 0) to = 0;

        CameraLogger.logTrace(
                "RecordingList sortPriorityGetThumbnail from "
                        + from
                        + "to "
                        + to
        );

        // 1) FIRST PRIORITY — visible items
        for (int i = from; i <= to; i++) {
            loadItemThumbnail(i, from, to, recordings, result);
        }

        // 2) SECOND PRIORITY — next items
        if (to < recordings.size() - 1) {
            int nextRangeEnd = (recordings.size() - 1 - to > 5)
                    ? to + 5
                    : recordings.size() - 1;

            CameraLogger.logTrace(
                    "RecordingList sortPriorityGetThumbnail from "
                            + (to + 1)
                            + "to "
                            + nextRangeEnd
            );

            for (int i = to + 1; i <= nextRangeEnd; i++) {
                loadItemThumbnail(i, from, to, recordings, result);
            }
        }

        // 3) THIRD PRIORITY — previous items
        if (from > 0) {
            int prevRangeStart = (from >= 5)
                    ? from - 5
                    : 0;

            CameraLogger.logTrace(
                    "RecordingList sortPriorityGetThumbnail from "
                            + (from - 1)
                            + "to "
                            + prevRangeStart
            );

            for (int i = from - 1; i >= prevRangeStart; i--) {
                loadItemThumbnail(i, from, to, recordings, result);
            }
        }

        return result;
    }

    private void loadItemThumbnail(int position,
                                   int from,
                                   int to,
                                   List<RecordingItem> recordings,
                                   List<Integer> result) {

        RecordingItem item = recordings.get(position);
        if (item == null) return;

        boolean hasThumb = thumbnailManager.hasRecordingThumbnail(
                item.getCameraSerial(),
                item.getRecordDate(),
                recordingDir
        );

        item.setHasThumbnail(hasThumb);
        // This compares against the field list's size, not the list passed in. In recording-only
        // mode the last position is added here and may be added again below when it has no
        // thumbnail.
        if(isRecordingOnly() && position == this.recordings.size()-1){
            result.add(position);
        }
        if(!hasThumb) {
            CameraLogger.logTrace("Reclist Handle item thumbnail add result position = " + position + ", file path = " + item.getFilePath());
            result.add(position);
            return;
        }

        String path = thumbnailManager.getRecordingThumbnailPath(
                item.getFilePath(),
                item.getBaseUnitId()
        );

        Bitmap bmp = thumbnailManager.getCachedBitmap(path);
        // In recording-only mode, after the first load, the range check uses the position minus
        // one. For example, position 6 with a range of 3..5 becomes 5 and so still gets a
        // background request.
        int currentPosition = position;
        if(currentPosition > 0 && !isFirstLoad && isRecordingOnly()){
            currentPosition --;
        }
        // A cached bitmap is attached only when the item has none yet, and a background load is
        // still started afterwards.
        if (bmp != null && item.getThumbnail() == null) {
            CameraLogger.logTrace("Reclist Handle item thumbnail check have thumbnail position = " + currentPosition);
            item.setThumbnail(bmp);
            // Background decode if needed
            thumbnailManager.loadThumbnailInBackground(item);
        }

        // With no cached bitmap, a load is requested only for items inside the range, so items in
        // the look-ahead and look-behind ranges are only reported in the result.
        if (bmp == null  && item.getThumbnail() == null && from <= currentPosition && currentPosition <= to) {
            CameraLogger.logTrace("Reclist Handle item thumbnail check no thumbnail position = " + currentPosition);
            // Request the thumbnail for items inside the priority range
            thumbnailManager.loadThumbnailInBackground(item);
        }
    }

    /**
     * Unlike loadItemThumbnail, positions outside the list are ignored here. For an item with a
     * thumbnail, a background load is always started whether or not a cached bitmap was found.
     */
    private void loadTimeLineThumbnail(
            int position, List<RecordingItem> recordings, List<Integer> result) {
        if(position >= recordings.size()) return;
        if(position < 0) return;
        RecordingAdapter.RecordingItem item = recordings.get(position);
        if (item == null) return;

        boolean hasThumb =
                thumbnailManager.hasRecordingThumbnail(
                        item.getCameraSerial(),
                        item.getRecordDate(),
                        recordingDir
                );

        item.setHasThumbnail(hasThumb);
        if (!hasThumb) {
            result.add(position);
            return;
        }
        String path = thumbnailManager.getRecordingThumbnailPath(
                        item.getFilePath(),
                        item.getBaseUnitId());

        Bitmap bmp = thumbnailManager.getCachedBitmap(path);

        if(bmp != null && item.getThumbnail() == null){
            CameraLogger.logTrace("Reclist handle item TimeLine thumbnail check have thumbnail position = " + position);
            item.setThumbnail(bmp);
        }
        thumbnailManager.loadThumbnailInBackground(item);
    }

    private void sendRecordingRequest(int requestCode, JSONObject params) {
        this.appController.sendRequest(this.appSettings2.getBaseUnitId(), requestCode, params);
    }

    private void toggleFilterByView(View view) {
        /*Only process settings here when it's open*/
        if(isFilterVisible()) {
            TextView rec_person = (TextView) view;
            if (rec_person.getText().equals(getResources().getString(R.string.hdcameras_person_filter_type))) {
                HdcamerasRecordingListActivity.filterType.PERSON_FILTER_TYPE.setEnabled(!HdcamerasRecordingListActivity.filterType.PERSON_FILTER_TYPE.isEnabled());
            }
            if (rec_person.getText().equals(getResources().getString(R.string.hdcameras_record_kind_motion))) {
                HdcamerasRecordingListActivity.filterType.MOTION_FILTER_TYPE.setEnabled(!HdcamerasRecordingListActivity.filterType.MOTION_FILTER_TYPE.isEnabled());
            }
            if (rec_person.getText().equals(getResources().getString(R.string.hdcameras_record_kind_manual))) {
                HdcamerasRecordingListActivity.filterType.MANUAL_FILTER_TYPE.setEnabled(!HdcamerasRecordingListActivity.filterType.MANUAL_FILTER_TYPE.isEnabled());
            }
            if (rec_person.getText().equals(getResources().getString(R.string.hdcameras_protected_filter_type))) {
                HdcamerasRecordingListActivity.filterType.PROTECT_FILTER_TYPE.setEnabled(!HdcamerasRecordingListActivity.filterType.PROTECT_FILTER_TYPE.isEnabled());
            }
        }
        // PRESET1 is toggled by view id and only on this device kind, whether or not the filter is
        // visible.
        if(appSettings2.isDeviceKindSixAlt()) {
            switch (view.getId()) {
                case R.id.filter_action_count:
                    HdcamerasRecordingListActivity.filterType.PRESET1_FILTER_TYPE.setEnabled(!HdcamerasRecordingListActivity.filterType.PRESET1_FILTER_TYPE.isEnabled());
                    break;
            }
        }
    }

    /**
     * NORMAL and CHANGE_DATE fall through into LOAD_MORE on purpose. They reset to position 1 and
     * clear the list, then share the "isReflesh" flag. TIMElINE and any other type send neither a
     * reset nor that flag.
     */
    private void applyAdapterItem(final LoadType loadType) {
        // Recording-only mode requests up to 65535 items per call; otherwise the limit is 100.
        int limit = isRecordingOnly() ? PREVIEW_PHOTO_LIMIT : PREVIEW_VIDEO_LIMIT;
        try {
            JSONObject params = new JSONObject();
            this.loadMode = loadType;
            CameraLogger.logTrace("List sendRequestGetRecordingList LoadType = " + loadType);
            switch (loadType) {
                case NORMAL:
                case CHANGE_DATE:
                    this.currentPage = 1;
                    resetRecordingList();
                case LOAD_MORE:
                    params.put("isReflesh", 1);
                    break;
                case REFRESH:
                    this.currentPage = 1;
                    params.put("isReflesh", 1);
                    // A refresh asks for as many items as are currently loaded, read before
                    // resetRecordingList runs. If nothing was loaded, getRecordNum is sent as 0.
                    limit = allRecordings.size();
                    resetRecordingList();
                    break;
                default:
                    break;
            }

            // cameraNo is sent only when a camera is in use; -1 means none.
            if(this.appSettings2.getInUseCameraNo() != -1){
                params.put("cameraNo", this.appSettings2.getInUseCameraNo());
            }
            String currentDateSelected = getSelectedDate();
            String dateFormat = formatRequestDate(currentDateSelected);
            CameraLogger.logTrace("sendRequestGetRecordingList"
                    + " LoadType = " + loadType + ", currentDateSelected = "
                    + currentDateSelected + ", mCurrentDateIndexSelected = " + this.dateIndex);
            // With no formatted date, nothing is sent and the loading flags stay unchanged. Swipe
            // is turned off only once a request has gone out; addRecordings turns it back on.
            if (!TextUtils.isEmpty(dateFormat)) {
                params.put("recordReqDate", dateFormat);
                params.put("startPosition", this.currentPage);
                params.put("getRecordNum", limit);
                params.put("sortKind", 1);
                sendRecordingRequest(30304, params);
                // LOAD_MORE skips the full loading state, since the list stays visible with its
                // footer.
                if (loadType != LoadType.LOAD_MORE) {
                    showLoadingState();
                }
                isRefreshing = true;
                isLoading = true;
                setSwipeEnabled(false);
                return;
            }
        } catch (JSONException ex) {
            CameraLogger.logErrorTrace(ex.getMessage());
            showError("JSON error");
        }
    }

    private void switchMode(final ActionMode2 requestedMode) {
        // Asking for the current mode is a no-op, so selections are not reset by repeated taps.
        if (this.actionMode == requestedMode)
            return;

        bottomTransparentView.setVisibility(recordings.size() > 0 ? View.VISIBLE : View.GONE);
        selectAllCheckBox.setChecked(false);

        this.actionMode = requestedMode;

        updateTabSelection(this.actionMode);
        applyModeLayout(requestedMode);

        if (requestedMode == ActionMode2.VIEW) {
            deleteButton.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the date bar's space when the date selector is hidden; GONE gives
            // that space to the selector.
            dateBar.setVisibility(dateSelectView.getVisibility() == View.VISIBLE ? View.GONE : View.INVISIBLE);
            bottomBarView.setVisibility(View.INVISIBLE);
            connectingView.setVisibility(View.GONE);
            filterBar.setVisibility(View.VISIBLE);

            // Hide action UI
            actionLayout.setVisibility(View.GONE);
            selectAllCheckBox.setVisibility(View.GONE);

            // Show toggle button / icon
            iconView.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
            updateViewState();
        } else {
            // ----------------------- Action Mode (DELETE / PROTECT / DROPBOX / DIGA) -----------------------

            // Hide normal view UI
            deleteButton.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            bottomBarView.setVisibility(View.GONE);
            dateBar.setVisibility(View.GONE);
            filterBar.setVisibility(View.GONE);

            // Show action UI
            actionLayout.setVisibility(View.VISIBLE);
            selectAllCheckBox.setVisibility(View.VISIBLE);

            // Hide icon/arrow
            iconView.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);

            // Disable delete/protect button by default
            actionButton.setEnabled(false);

            boolean isAllItemsDigaForwarding = true;

            boolean isAllItemsSelected = true;
            // In recording-only mode the loop starts at index 1, so the first item keeps whatever
            // selection it had. That item also has no effect on the select-all state.
            if (!isRecordingOnly()) {

                // ---- 1) Apply protection selection ----
                for (RecordingItem item : recordings) {
                    if (item != null) {
                        if (item.isProtected() && (requestedMode == ActionMode2.PROTECT)) {
                            item.setSelected(true);
                        } else {
                            item.setSelected(false);

                            // If any unprotected item exists → not "all selected"
                            if (!item.isProtected()) {
                                isAllItemsSelected = false;
                            }
                        }
                    }
                }

            } else {

                // The first item is skipped here
                for (int i = 1; i < this.recordings.size(); i++) {
                    RecordingItem item = this.recordings.get(i);
                    if (item != null) {
                        if ((item.isProtected() && (requestedMode == ActionMode2.PROTECT)) || (item.getDigaForwarding() == 1 && requestedMode == ActionMode2.DIGA)) {
                            item.setSelected(true);
                        } else {
                            item.setSelected(false);

                            // If any unprotected item → not all selected
                            if (!item.isProtected() && requestedMode != ActionMode2.DIGA) {
                                isAllItemsSelected = false;
                            }

                            if (item.getDigaForwarding() != 1 && requestedMode == ActionMode2.DIGA) {
                                isAllItemsDigaForwarding = false;
                            }
                        }
                    }
                }
            }

            // ---------------------------------------------------------
            //               SelectAll CheckBox Logic
            // ---------------------------------------------------------
            if (requestedMode == ActionMode2.DELETE) {

                // In delete mode: select-all is disabled when every item is protected
                selectAllCheckBox.setEnabled(!isAllItemsSelected);

            } else {

                // In the other modes: always enabled
                selectAllCheckBox.setEnabled(true);

                if (requestedMode == ActionMode2.DIGA)
                    selectAllCheckBox.setChecked(isAllItemsDigaForwarding);
                else
                    selectAllCheckBox.setChecked(isAllItemsSelected);
            }

            // Disable everything if no items exist
            if (recordings.isEmpty()) {
                selectAllCheckBox.setEnabled(false);
                selectAllCheckBox.setChecked(false);
            }

            // ---------------------------------------------------------
            //               Button Label
            // ---------------------------------------------------------
            if (requestedMode == ActionMode2.DROPBOX || requestedMode == ActionMode2.DIGA)
                actionButton.setText(requestedMode == ActionMode2.DROPBOX ? R.string.hdcameras_button_dropbox : R.string.hdcameras_button_diga);
            else
                actionButton.setText(
                        requestedMode == ActionMode2.PROTECT ? R.string.hdcameras_protect : R.string.hdcameras_button_delete
                );

            // Posted so the button state is updated after the label and enabled changes above have
            // been applied.
            actionButton.post(new Runnable() {
                @Override
                public void run() {
                    appController.updateButtonState(actionButton);
                }
            });

            // ---------------------------------------------------------
            //               RefreshLayouts: disabled in Action Mode
            // ---------------------------------------------------------
            refreshLayout.setEnabled(false);
            noItemRefreshLayout.setEnabled(false);
        }

        updateViewVisibility(requestedMode);

        updateViewState();
        recordingAdapter.notifyDataSetChanged();
        // The layout listener is added only when there are rows to lay out.
        if (recordings.size() > 0)
            recordingList.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void sendStringRequest(String baseUnitId, int requestCode, JSONObject params) {
        this.appController.sendRequest(baseUnitId, requestCode, params);
    }

    private void addRecordings(ArrayList<RecordingItem> newItems) {

        // The loading footer occupies the last slot, so it is removed before new items are
        // appended. The notify index is the size after removal, which is the footer's old
        // position.
        if (recordingAdapter.isLoadingFooterShown() && recordings.size() > 0) {
            recordings.remove(recordings.size() - 1);
            recordingAdapter.notifyItemRemoved(recordings.size());
            recordingAdapter.notifyDataSetChanged();
        }
        boolean isEmptyList = false;
        if (newItems != null && newItems.size() > 0) {
            // Only PROTECT preselects new items (the protected ones). Every other action mode,
            // DIGA included, starts them unselected.
            if (actionMode != ActionMode2.VIEW) {
                for (RecordingItem item : newItems) {
                    if (item != null) {
                        if (item.isProtected() && (actionMode == ActionMode2.PROTECT)) {
                            item.setSelected(true);
                        } else {
                            item.setSelected(false);
                        }
                    }
                }
            }

            isEmptyList = recordings.isEmpty();
            recordings.addAll(newItems);
            updateSelectAll();
        }

        // The start position sent with the next request is a 1-based item offset, not a page
        // number. For example, after 100 items have been loaded the next request asks from
        // position 101. It is set even when newItems is empty.
        this.currentPage = allRecordings.size() + 1;

        if (recordings.isEmpty()) {
            bottomTransparentView.setVisibility(View.GONE);
            // With no items at all, the no-data message is shown. With items that are all filtered
            // out, the message depends on whether the shooting-position filter is on.
            int messageResId = allRecordings.isEmpty() ? R.string.hdcameras_no_data :
                    HdcamerasRecordingListActivity.filterType.SHOOTING_POSITION_FILTER_TYPE.isEnabled() ? R.string.hdcameras_no_preset_status : R.string.hdcameras_no_item_data;

            showEmptyMessage(messageResId);
        } else {
            bottomTransparentView.setVisibility(View.VISIBLE);
            showListState();
        }
        // When the first batch lands in an empty list, the visible range is unknown until layout.
        // The listener stays registered until a real last position exists, then removes itself.
        if (isEmptyList && !recordings.isEmpty()){
            recordingList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    CameraLogger.logTrace("REC ListView > onGlobalLayout");
                    int firstPos = layoutManager.findFirstVisibleItemPosition();
                    int lastPos = layoutManager.findLastVisibleItemPosition();
                    if (lastPos != RecyclerView.NO_POSITION) {
                        CameraLogger.logTrace("REC ListView > onGlobalLayout lastPos :" + lastPos);
                        loadThumbnails(firstPos, lastPos);
                        recordingList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        } else {
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            if (lastPos != RecyclerView.NO_POSITION) {
                CameraLogger.logTrace("REC ListView  lastPos :" + lastPos);
                loadThumbnails(firstPos, lastPos);
            }
        }
        checkDigaItems();
        recordingList.getRecycledViewPool().clear();
        initViewMode();
        setSwipeEnabled(true);
        // The hour map is rebuilt from the whole list after each batch so timeline grouping covers
        // the appended items too.
        if(listMode == ViewMode.TIME_LINE){
            thumbnailMap.clear();
            thumbnailMap.putAll(groupManager.buildHourMap(recordings));
        }
        recordingAdapter.notifyDataSetChanged();
        recordingAdapter.notifyLoadingComplete();
    }

    private void showDateSelectDialog(List<String> dates ,int selected) {
        // A null or empty date list shows no dialog.
        if(dates == null || dates.isEmpty()) return;

        SingleChoiceDialog dialog = new SingleChoiceDialog(this,
                SingleChoiceDialog.ListDialogMode.REC011_DATE_LIST);
        dialog.setItems(dates.toArray(new String[dates.size()]));
        dialog.setSelection(selected);
        currentDialogTag = dialog.getTitle();
        DialogPresenter presenter = new DialogPresenter(this,dialog);
        presenter.show();
    }

    /**
     * Returns false when either string is null or empty, even when both are empty.
     */
    private boolean equalsNonEmpty(String first, String second) {
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second))
            return false;
        return first.equals(second);
    }

}
