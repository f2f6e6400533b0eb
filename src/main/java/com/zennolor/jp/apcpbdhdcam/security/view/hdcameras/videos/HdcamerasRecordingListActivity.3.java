package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos;

import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.NetworkState;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CameraListAdapter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.TimelineBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.DropdownController;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos.RecordingAdapter.RecordingItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HdcamerasRecordingListActivity extends HdcamConnectBaseActivity implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener, View.OnClickListener, NetworkState.StatusListener, RecordingAdapter.OnItemActionListener, RecordingAdapter.OnItemClickListener, RecordingAdapter.OnItemHoldListener, RecordingAdapter.OnScrollLoadListener {

    public enum ViewMode {
        NORMAL,
        TIME_LINE
    }

    public enum TimeSpan {
        NORMAL,
        ONE_HOURS,
        THIRTY_MIN,
        TEN_MIN
    }

    /**
     * A comparator that sorts date strings: latest first, oldest last
     */
    private class DateComparator implements Comparator<String> {
        public int compareDates(String date1String, String date2String) {
            Date date2 = parseRecordDate(date2String);
            Date date1 = parseRecordDate(date1String);
            if ((date2 != null) && (date1 != null)) {
                return date2.compareTo(date1);
            }
            return 0;
        }

        @Override
        public int compare(String lhs, String rhs) {
            return compareDates(lhs, rhs);
        }
    }

    public enum ActionMode2 {
        VIEW, DELETE, PROTECT, DROPBOX, DIGA
    }

    private static DeviceRepository.FilterType presetFilterType;

    RelativeLayout rootLayout;

    private View loadingView;

    private TextView emptyText;

    private Button cancelButton;

    private CameraListAdapter.ListItem cameraItem;

    private DropdownController dropdownController;

    private File targetFile;

    private LoadType loadType;

    private FrameLayout listContainer;
    private HorizontalScrollView filterScrollView;
    private LinearLayout filterButtonLayout;

    private Button actionButton;

    private SwipeRefreshLayout noItemRefreshLayout;

    private TextView dateText;
    private View dateSelectView;
    private TextView countText;

    private TextView deviceInUseText;

    private ArrayList<RecordingItem> recordings = new ArrayList<>();

    private boolean isRefreshing = false;

    private boolean allSelected = false;
    private ActionMode2 actionMode = ActionMode2.VIEW;
    private boolean filterEnabled = false;

    private boolean isDeleting = false;

    private CheckBox selectAllCheckBox;

    private ThumbnailManager thumbnailManager = ThumbnailManager.getInstance();

    Map<Integer, TimelineBuilder.TimeBucket> thumbnailMap = new TreeMap<>();

    private CustomLinearLayoutManager layoutManager;

    private PopupMenu popupMenu = null;
    private ImageView iconView;
    private ImageView rightArrow;

    // grouping recordings by timeline
    TimelineBuilder groupManager = new TimelineBuilder();

    // Filter lists
    private List<RecordingItem> eventList = new ArrayList<>();
    private List<RecordingItem> dropboxList = new ArrayList<>();
    private List<RecordingItem> deletedRecords = new ArrayList<>();

    private List<RecordingItem> favoriteList = new ArrayList<>();
    private RecordingItem selectedRecording = null;

    private ArrayList<RecordingItem> cachedRecordings = new ArrayList<>();
    private ArrayList<RecordingItem> allRecordings = new ArrayList<>();
    private DeviceRepository appSettings2 = DeviceRepository.getInstance();
    private List<RecordingItem> dayRecords = new ArrayList<>();
    private List<RecordingItem> hourRecords = new ArrayList<>();
    private List<RecordingItem> favoriteList2 = new ArrayList<>();
    private List<RecordingItem> archivedList = new ArrayList<>();
    private List<RecordingItem> pendingList = new ArrayList<>();

    private TimelineBuilder filterManager = TimelineBuilder.getInstance();

    /**
     * Sends the delete request for every selected recording, then shows the wait dialog; on a JSON
     * error no request is sent and no dialog appears.
     */
    private void requestDeleteRecordings() {
        try {
            JSONObject arg_param = new JSONObject();
            arg_param.put("deleteList", buildDeleteJson());
            sendRecordingRequest(30311, arg_param);

            showPleaseWait(PleaseWaitDialog.PleaseWaitType.REC003_PLEASE_WAIT_DELETING);

        } catch (JSONException e) {
            showError("JSON error");
        }
    }

    private ArrayList<RecordingItem> getSelectedRecordings() {
        ArrayList<RecordingItem> arg_list = new ArrayList<>();

        // Never returns null: a null or empty list gives an empty result, so callers can iterate
        // without checks.
        if (recordings == null || recordings.isEmpty()) {
            return arg_list;
        }

        for (RecordingItem item : recordings) {
            if (item != null && item.isSelected()) {
                arg_list.add(item);
            }
        }
        return arg_list;
    }

    /**
     * Each element carries only "filePath". Nothing selected gives an empty array; a JSON error is
     * logged and the entries built so far are still returned.
     */
    private JSONArray buildDeleteJson() {
        JSONArray json = new JSONArray();
        try {
            ArrayList<RecordingItem> deletable = getSelectedRecordings();
            if (deletable != null && deletable.size() > 0) {
                for (RecordingItem item : deletable) {
                    JSONObject element = new JSONObject();
                    element.put("filePath", item.getFilePath());
                    json.put(element);
                }
            }
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
        return json;
    }

    // return array of item/s which has been changed selected
    private JSONArray buildProtectChangeJson() {
        JSONArray json = new JSONArray();
        try {
            for (RecordingItem item : recordings) {
                if (item != null) {
                    if (item.isProtected() != item.isSelected()) {
                        JSONObject jsonItem = new JSONObject();
                        jsonItem.put("filePath", item.getFilePath());
                        jsonItem.put("fileProtected", item.isSelected() ? 1 : 0);
                        json.put(jsonItem);
                    }
                }
            }
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
        return json;
    }

    private List<CameraListAdapter.ListItem> buildCameraFilterItems() {
        List<CameraListAdapter.ListItem> listItems = new ArrayList<>();

        // A base with no cameras still gets one disabled entry with camera id -1, so it stays
        // visible in the list.
        List<BaseInformation> baseList = createLocationCallback();
        if (baseList != null) {
            //loop base list
            for (int i = 0; i < baseList.size(); i++) {
                BaseInformation baseInformation = baseList.get(i);
                String baseViana = baseInformation.getBaseVianaId();
                int baseColumn = appSettings2.getBaseVianaId(baseViana);
                CameraInfo[] cameraArray = getDeviceModels(baseColumn);
                if (cameraArray == null || cameraArray.length == 0) {
                    CameraListAdapter.ListItem listItem = new CameraListAdapter.ListItem.Builder()
                            .setTitle(baseInformation.getBaseName())
                            .setEnabled(false)
                            .setColumn(baseColumn)
                            .setCameraId(-1)
                            .setIconResource(R.drawable.accsess_box)
                            .setBaseUpdate(new FirmUpdateTarget(baseViana, 0, false, true))
                            .build();

                    listItems.add(listItem);
                } else {
                    List<CameraInfo> cameraInfos = Arrays.asList(cameraArray);
                    // Sorts by camera number, ascending. Arrays.asList is backed by cameraArray,
                    // so cameraArray is reordered too.
                    Collections.sort(cameraInfos, new Comparator<CameraInfo>() {
                        @Override
                        public int compare(CameraInfo lhs, CameraInfo rhs) {
                            return lhs.getCameraNo() - rhs.getCameraNo();
                        }
                    });
                    // The "all cameras" entry only appears when the base has more than one camera.
                    // It uses camera id -1 and carries an update target for every camera on the
                    // base.
                    if (cameraArray.length > 1) {
                        //1st is Access Box: all cameras
                        CameraListAdapter.ListItem.Builder allCameraItem = new CameraListAdapter.ListItem.Builder()
                                .setTitle(baseInformation.getBaseName())
                                .setStatusText(getString(R.string.hdcameras_all_cameras))
                                .setEnabled(true)
                                .setColumn(baseColumn)
                                .setCameraId(-1)
                                .setIconResource(R.drawable.accsess_box)
                                .setBaseUpdate(new FirmUpdateTarget(baseViana, 0, false, true));
                        for (CameraInfo cameraInfo : cameraInfos) {
                            allCameraItem.addCameraUpdate(new FirmUpdateTarget(baseViana, cameraInfo.getCameraNo(), false, true));
                        }

                        listItems.add(allCameraItem.build());
                    }
                    //loop cameras
                    for (CameraInfo cameraInfo : cameraInfos) {
                        // The base name becomes the title only when isRecoverableError returns
                        // true for the device kind; otherwise the title is null.
                        CameraListAdapter.ListItem.Builder listItem = new CameraListAdapter.ListItem.Builder()
                                .setTitle(isRecoverableError(cameraInfo.getDeviceKind()) ? baseInformation.getBaseName() : null)
                                .setStatusText(cameraInfo.getCameraName())
                                .setEnabled(true)
                                .setColumn(baseColumn)
                                .setCameraId(cameraInfo.getCameraNo())
                                .setDeviceKind(cameraInfo.getDeviceKind())
                                .setIconResource(appSettings2.getDeviceIconRes(cameraInfo.getDeviceKind()));
                        listItem.setBaseUpdate(new FirmUpdateTarget(baseViana, 0, false, true));
                        // Every camera entry carries update targets for all cameras of its base,
                        // not just its own.
                        for (CameraInfo tmp : cameraInfos) {
                            listItem.addCameraUpdate(new FirmUpdateTarget(baseViana, tmp.getCameraNo(), false, true));
                        }

                        listItems.add(listItem.build());
                    }
                }
            }
        }
        return listItems;
    }

    /**
     * Date controls are disabled before the request so the date cannot change while the lock is
     * pending. isRefreshing makes refreshRecordingList a no-op until it is cleared.
     */
    private void requestLockResource() {
        try {
            dateText.setEnabled(false);
            rightArrow.setEnabled(false);
            iconView.setEnabled(false);
            JSONObject arg_param = new JSONObject();
            arg_param.put("kind", 0);
            sendRecordingRequest(30406, arg_param);

            isRefreshing = true;
            showLoadingState();

        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            showError("sendRequestLockResource: JSON error");
        }
    }

    /**
     * Unlike the lock request, only the date text is disabled here; the arrow and icon keep their
     * state.
     */
    private void requestReleaseResource() {
        try {
            dateText.setEnabled(false);
            JSONObject arg_param = new JSONObject();
            arg_param.put("kind", 0);
            sendRecordingRequest(30407, arg_param);

            isRefreshing = true;
            showLoadingState();
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            showError("JSON error");
        }
    }

    private enum LoadType {
        NORMAL, LOAD_MORE, REFRESH, CHANGE_DATE, TIMElINE
    }

    // get items with correct filter type
    private ArrayList<RecordingItem> filterRecordingsByType() {
        ArrayList<RecordingItem> result = new ArrayList<>();
        ArrayList<RecordingItem> resultTotal = new ArrayList<>();
        boolean isFound=false;

        if (isPreset1FilterAvailable()&& presetFilterType.PRESET1_FILTER_TYPE.isEnabled()) {
            isFound=true;
            resultTotal.addAll(dayRecords);
        }

        if (isDetectionFilterAvailable()) {

            if (presetFilterType.MOTION_FILTER_TYPE.isEnabled()) {
                isFound=true;
                resultTotal.addAll(eventList);
            }

            if (presetFilterType.MANUAL_FILTER_TYPE.isEnabled()) {
                isFound=true;
                resultTotal.addAll(dropboxList);
            }

            if (presetFilterType.PERSON_FILTER_TYPE.isEnabled()) {
                isFound=true;
                resultTotal.addAll(deletedRecords);
            }
        }
        result.addAll(resultTotal);

        CameraLogger.logTrace("getReclistWithType resultTotal = " + resultTotal.size());

        if (presetFilterType.PROTECT_FILTER_TYPE.isEnabled()) {
            result.clear();
            if (resultTotal.size() == 0 && isFound == false) {
                result.addAll(favoriteList);
            } else {
                Iterator iter = resultTotal.iterator();
                while (iter.hasNext()) {
                    RecordingItem ri = (RecordingItem) iter.next();
                    if (ri.isProtected()) {
                        result.add(ri);
                    }
                }
            }
        }
        CameraLogger.logTrace("getReclistWithType resultFinsh = " + resultTotal.size());

        // Newest first; null entries compare as equal.
        Collections.sort(result, new Comparator<RecordingItem>() {
            @Override
            public int compare(RecordingItem lhs, RecordingItem rhs) {
                if (lhs != null && rhs != null) {
                    return rhs.getDate().compareTo(lhs.getDate());
                } else {
                    return 0;
                }
            }
        });

        cachedRecordings.clear();
        // Insert a summary item at the beginning of the list

        if (result.size()>0){
            int cursorPos = result.size()-1;
            RecordingItem ri = result.get(cursorPos);

            try {
                selectedRecording = new RecordingItem(0, 0,
                        0, getString(R.string.hdcameras_timeline_summary), 0, false, false, ri.getFilePath(), 0, ri.getThumbnailPath(), false, 3, 3, false,new JSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
                CameraLogger.logTrace("set item summary error");
            }

            cachedRecordings.add(selectedRecording);
            cachedRecordings.addAll(result);
        }

        // The hour map is rebuilt from the list that includes the summary entry, so both stay in
        // step.
        thumbnailMap.clear();
        thumbnailMap.putAll(groupManager.buildHourMap(cachedRecordings));
        return cachedRecordings;
    }

    /**
     * Skipped while a request is in flight or before anything has been loaded. The shown list is
     * rebuilt from the filtered or full set.
     */
    private void refreshRecordingList() {
        if (this.isRefreshing) {
            return;
        }

        if (allRecordings.isEmpty()) {
            return;
        }

        recordings.clear();
        if (isFilterTypeActive() || isPreset1FilterOn()) {
            addRecordings(filterRecordingsByType());
        } else {
            addRecordings(allRecordings);
        }
        if (this.actionMode != ActionMode2.VIEW) {

            selectAllCheckBox.setEnabled(!this.recordings.isEmpty());
            selectAllCheckBox.setChecked(false);

            if (!this.recordings.isEmpty()) {
                boolean allProtected = true;

                // Index 0 is skipped; in the filtered path that is the summary entry. Null items
                // are ignored.
                for (int i=1; i<this.recordings.size();i++){
                    RecordingItem item = this.recordings.get(i);

                    if (item != null) {
                        // Items are preselected when they are already protected (PROTECT mode) or
                        // have DIGA status 1 (DIGA mode). In DELETE mode nothing is preselected.
                        if ((item.isProtected() && this.actionMode == ActionMode2.PROTECT)
                                || (item.getDigaStatus() == 1 && this.actionMode == ActionMode2.DIGA)) {
                            item.setSelected(true);
                        } else {
                            item.setSelected(false);
                            if (!item.isProtected())
                                allProtected = false;
                        }
                    }
                }
                // In DELETE mode, select-all is disabled when every item past index 0 is
                // protected. In other modes it starts checked when every such item is either
                // preselected or protected. A list holding only index 0 counts as all protected.
                if (this.actionMode == ActionMode2.DELETE) {
                    selectAllCheckBox.setEnabled(!allProtected);
                }
                else {
                    selectAllCheckBox.setEnabled(true);
                    selectAllCheckBox.setChecked(allProtected);
                }
            }
            // Nothing has been chosen yet after the rebuild, so the action stays disabled until
            // the user selects something.
            actionButton.setEnabled(false);
        }
    }

    /**
     * Empties every per-filter list so a new load does not mix in items from the previous one.
     */
    private void clearAllLists () {
        this.favoriteList.clear();
        this.eventList.clear();
        this.dropboxList.clear();
        this.deletedRecords.clear();
        this.dayRecords.clear();
        this.hourRecords.clear();
        this.favoriteList2.clear();
        this.archivedList.clear();
        this.pendingList.clear();
    }

    // check position of selected filter button and scroll to display it on screen
    private void scrollToCheckedFilter() {

        // Only needed when a filter is active.
        if (!isFilterTypeActive()) {
            return;
        }

        // Resets to the start so on-screen positions are measured from the left edge.
        filterScrollView.scrollTo(0, 0);
        // Runs after layout so child positions and widths are known. The listener removes itself,
        // so it runs once per call.
        filterScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                filterScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                List<String> filterLabels = filterManager.buildFilterLabels(appSettings2.isDeviceKindFiveAlt());
                for (int i = 0; i < filterLabels.size(); i++) {
                    // Labels are expected as "name-true" or "name-false"; the part after the first
                    // '-' is the checked flag.
                    String[] arrStr = filterLabels.get(i).split("-");
                    boolean isChecked = arrStr[1].equals("true");
                    if (isChecked) {
                        if (filterButtonLayout.getChildAt(i) != null) {
                            CameraLogger.logTrace("checkPositionScrollButtonFilter button " + i);
                            View view = filterButtonLayout.getChildAt(i);
                            int widthScroll = filterScrollView.getWidth();
                            int location[] = new int[2];
                            view.getLocationOnScreen(location);
                            CameraLogger.logTrace("checkPositionScrollButtonFilter view.getLeft() = " + view.getLeft() + ", view.getWidth() = " + view.getWidth() + ", widthScroll = " + widthScroll + ", view locationX = " + location[0]);
                            // Scrolls only if the checked button is partly off screen. For
                            // example, with a scroll width of 1080, a button at x=1000 and 200
                            // wide ends at 1200 > 1080, so the view scrolls to 1000.
                            if (location[0] < 0 || ((location[0] + view.getWidth()) > widthScroll)) {
                                filterScrollView.scrollTo(location[0], 0);
                            }
                            // Only the first checked button with a child view is handled; a
                            // missing child is logged and the search goes on.
                            break;
                        } else {
                            CameraLogger.logTrace("mScrollViewLayoutFilter.getChildAt(" + i + ") = null");
                        }
                    }
                }
            }
        });
    }

    /**
     * INVISIBLE keeps the list's space in the layout while loading. Selection is cleared and every
     * action control is disabled so nothing can act on stale items.
     */
    private void showLoadingState() {
        dateSelectView.setEnabled(false);
        loadingView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        noItemRefreshLayout.setVisibility(View.GONE);
        listContainer.setVisibility(View.INVISIBLE);
        deviceInUseText.setVisibility(View.GONE);
        clearListSelection();
        actionButton.setEnabled(false);
        cancelButton.setEnabled(false);
        selectAllCheckBox.setEnabled(false);
        countText.setEnabled(false);
    }

    /**
     * Only switches visibility; buttons disabled by showLoadingState stay disabled here.
     */
    private void showListState() {
        listContainer.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        noItemRefreshLayout.setVisibility(View.GONE);
    }

}
