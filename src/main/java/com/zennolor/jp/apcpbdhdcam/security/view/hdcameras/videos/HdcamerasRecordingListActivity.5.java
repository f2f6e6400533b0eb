package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.cloud.api.model.RecordItem;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ApiResult;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.NetworkState;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CameraListAdapter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.TimelineBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.DropdownController;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONException;
import org.json.JSONObject;

public class HdcamerasRecordingListActivity extends HdcamConnectBaseActivity implements DialogInterface.OnClickListener,
        DialogInterface.OnKeyListener,
        View.OnClickListener,
        NetworkState.StatusListener,
        RecordingAdapter.OnItemClickListener,
        RecordingAdapter.OnItemHoldListener,
        RecordingAdapter.OnScrollLoadListener,
        RecordingAdapter.OnItemActionListener{
    RelativeLayout rootLayout;

    private RecordingAdapter recordingAdapter;
    private List<CameraListAdapter.ListItem> adapterItems = new ArrayList<>();
    private DropdownController dropdown;
    private CameraListAdapter.ListItem currentListItem;

    private TextView countText;
    private ImageView infoIcon;
    private RecyclerView recordingList;
    private Button actionButton;
    private View calendarView;
    private View dateSelectView;
    private ImageView rightArrow;
    private ImageView iconView;
    private CheckBox selectAllCheckBox;
    private View dateBar;
    private View deleteButton;
    private View bottomBarView;
    private View contentView;
    private RelativeLayout contentLayout;
    private View bottomDivider;
    private LinearLayout bottomBar;
    private TextView dateText;
    private ToggleButton cloudSwitch;

    private View deleteSelectedView;
    private ImageView deleteButton2;
    private View digaSelectedView;
    private ImageView digaButton;
    private View protectSelectedView;
    private ImageView protectButton;

    private TextView dayLabel;
    private TextView filterLabel2;
    private TextView filterLabel3;
    private TextView filterLabel4;
    private TextView filterLabel5;
    private TextView dateFilterLabel;

    private List<String> dateList = new ArrayList<>();
    /**
     * Static, so the filter state is shared by every instance of this screen.
     */
    private static CameraSettings.FilterType filterType;
    private ImageView filterActionCountIcon;

    private List<Integer> pendingIndices = new ArrayList<>();
    private RecordingAdapter.RecordingItem selectedItem;
    private DialogFragment dialogFragment;
    private String currentDialogTag;
    private ArrayList<RecordingAdapter.RecordingItem> recordings = new ArrayList<>();
    private ArrayList<RecordingAdapter.RecordingItem> cachedRecordings = new ArrayList<>();
    private ArrayList<RecordingAdapter.RecordingItem> allRecordings = new ArrayList<>();

    private boolean isLoading = false;
    private int currentPage = 1;
    private int dateIndex = 0;
    private LoadType loadMode;
    private static final int PLAY_RECORDING = 1000;

    /**
     * Returning false lets the message fall through to the handler's own handleMessage.
     */
    private Handler handler11 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case PLAY_RECORDING:
                    processPendingRecording();
                    break;
            }
            return false;
        }
    });
    private CameraSettings appSettings2 = CameraSettings.getInstance();
    private boolean isRefreshing = false;

    private ActionMode2 actionMode = ActionMode2.VIEW;
    private boolean exportEnabled = true;
    private boolean exportSupported;

    /**
     * Export counts as enabled only when the base allows it and no restriction is set. The adapter
     * is refreshed so the rows pick up the new flags.
     */
    private void refreshCloudState() {
        exportEnabled = appSettings2.isExportEnabled(appSettings2.getBaseVianaId()) && !appSettings2.isExportRestricted();
        exportSupported = appSettings2.isExportSupported(appSettings2.getBaseVianaId());
        recordingAdapter.refresh();
    }

    /**
     * The top screen selects the in-use camera. Other screens prefer the "all cameras" row. The
     * current item is only updated when the list is non-empty, but the index, 0 in that case, is
     * returned either way.
     */
    private int selectCameraIndex() {
        if (appController.getCurrentScreen() == ScreenId.HDCAMERAS_RECORDING_LIST_FROM_TOP) {
            int i = findSelectedCameraIndex();
            if (adapterItems != null && adapterItems.size() > 0) {
                currentListItem = adapterItems.get(i);
            }
            return i;
        } else {
            int i = findAllCamerasIndex();
            if (adapterItems != null && adapterItems.size() > 0) {
                currentListItem = adapterItems.get(i);
            }
            return findAllCamerasIndex();
        }
    }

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

    public enum ActionMode2 {
        VIEW,
        DELETE,
        PROTECT,
        DROPBOX,
        DIGA
    }

    private ThumbnailManager thumbnailManager = ThumbnailManager.getInstance();
    Map<Integer, TimelineBuilder.TimeBucket> thumbnailMap = new TreeMap<>();
    Map<Integer, Integer> groupCounts = new TreeMap<>();

    /**
     * Shows today's date, disabled, and empties the date list, so getSelectedDate returns null
     * until a new list arrives.
     */
    private void clearDateSelection() {
        if (dateText != null) {
            String date = CameraSettings.formatDateFollowOs(new Date(), true);
            dateText.setText(date);
            dateText.setEnabled(false);
        }
        dateList.clear();
    }

    private void reloadCameraList() {
        adapterItems = buildCameraFilterItems();
        dropdown.setItems(adapterItems);
        dropdown.setSelectedIndex(findSelectedCameraIndex());
        refreshRecordingList();
    }

    private void startDeleteRequest() {
        dismissDialog();
        showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
        sendRecordingRequest(30318, null);
    }

    /**
     * Clears the date list before the request so no stale date can be picked while the refresh
     * runs.
     */
    private void startRefreshRequest() {
        dateText.setEnabled(false);
        clearDateSelection();
        updateButtonStates();
        sendRecordingRequest(30303, null);
        isRefreshing = true;
        showLoadingState();
    }

    private void sendProtectRequest() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("protectList", buildProtectChangeJson());
            sendRecordingRequest(30312, jsonObject);
            showPleaseWait(PleaseWaitDialog.PleaseWaitType.REC004_PLEASE_WAIT_PROTECTING);
        } catch (JSONException e) {
            showError("JSON error");
        }
    }

    /**
     * Returns -1 for a null message, for a missing "deleteResult", or when "data" is missing or is
     * not an object, which getJSONObject reports as a JSONException.
     */
    private int parseDeleteResult(JSONObject jsonObject) {
        int deleteResult = -1;
        if (jsonObject != null) {
            try {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data.has("deleteResult")) {
                    deleteResult = data.getInt("deleteResult");
                }
            } catch (JSONException e) {
                CameraLogger.logErrorTrace(e.getMessage());
                CameraLogger.logTrace("notify:31204, notify parse error.");
            }
        }
        return deleteResult;
    }

    /**
     * The view must be a TextView. Its state is matched by its visible text against the filter
     * names, so a label whose text matches none of them is left unchanged.
     */
    private void updateFilterSelection(View view) {
        if (view == null) {
            return;
        }
        if (appSettings2.isFilterSupported()) {
            TextView textView = (TextView) view;
            if (textView.getText().equals(getResources().getString(R.string.hdcameras_person_filter_type))) {
                view.setSelected(filterType.PERSON_FILTER_TYPE.isEnabled());
            }

            if (textView.getText().equals(getResources().getString(R.string.hdcameras_record_kind_motion))) {
                view.setSelected(filterType.MOTION_FILTER_TYPE.isEnabled());
            }

            if (textView.getText().equals(getResources().getString(R.string.hdcameras_record_kind_manual))) {
                view.setSelected(filterType.MANUAL_FILTER_TYPE.isEnabled());
            }

            if (textView.getText().equals(getResources().getString(R.string.hdcameras_protected_filter_type))) {
                view.setSelected(filterType.PROTECT_FILTER_TYPE.isEnabled());
            }
        }
    }

    /**
     * The dialog title is kept as the current dialog tag alongside the shown fragment.
     */
    private void showPleaseWait(PleaseWaitDialog.PleaseWaitType type) {
        PleaseWaitDialog dialog = new PleaseWaitDialog(type);
        currentDialogTag = dialog.getTitle();
        dialogFragment = new DialogPresenter(this, dialog).show();
    }

    /**
     * Loads the recordings for the selected date. REFRESH empties the cloud cache for this camera
     * and date, asks for a new date list, and returns early without a file request. NORMAL and
     * CHANGE_DATE restart at page 1 with an empty list. LOAD_MORE and TIMElINE keep the page and
     * the current items.
     */
    private void loadRecordingList(LoadType mode) {
        String baseViannaId = appSettings2.getBaseVianaId();
        String date = formatRequestDate(getSelectedDate());
        // The cloud cache key is the base id followed by the camera number, so "ABC" with camera 2
        // gives "ABC2".
        String requestId = baseViannaId.concat(String.valueOf(appSettings2.getInUseCameraNo()));

        switch (mode) {
            case NORMAL:
            case CHANGE_DATE:
                currentPage = 1;
                resetRecordingList();
                break;
            case REFRESH:
                currentPage = 1;
                resetRecordingList();
                CloudManager.getInstance().clearRecordDates(requestId);
                CloudManager.getInstance().clearRecordFiles(requestId, date);
                requestDateListFromCloud();
                return;
            case LOAD_MORE:
                break;
            case TIMElINE:
                break;
        }

        if (date.isEmpty()) {
            CameraLogger.logTrace("sendRequestGetRecordingListFromCloud date is empty.");
            return;
        }

        // Cached files are shown at once and clear the loading flags. An empty cache sends a cloud
        // request instead, and the flags stay set until that request answers.
        List<RecordItem> list = CloudManager.getInstance().getRecordFiles(requestId, date);
        if (list.size() > 0) {
            isLoading = false;
            isRefreshing = false;
            setControlsEnabled(true);

            addRecordings(buildCloudRecords(list, baseViannaId, appSettings2.getInUseCameraNo(), date));
        } else {
            ApiResult result = new ApiResult();
            result.setStatusCode(2);
            // The retry count field carries the request code, which is read back below for
            // "request_code".
            result.setRetryCount(50002);

            JSONObject json = new JSONObject();
            JSONObject body = new JSONObject();
            String access_token = CloudManager.getInstance().getAccessToken();
            String account_id = CloudManager.getInstance().getAccountId();
            try {
                body.put("access_token", access_token);
                body.put("account_id", account_id);
                body.put("camera_equipment_id", requestId);
                body.put("request_record_date", date);
                json.put("request_code", result.getRetryCount());
                json.put("body", body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result.setBody(json);

            // The cache entry for this date is cleared before the request, so the response fills
            // an empty entry.
            CloudManager.getInstance().clearRecordFiles(requestId, date);

            try {
                result.getParams().put("camera_no", appSettings2.getInUseCameraNo());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            appController.sendCloudRequest(result);

            // LOAD_MORE appends to a visible list, so it skips the full loading state. The loading
            // flags are still set.
            if (mode != LoadType.LOAD_MORE) {
                showLoadingState();
            }

            isRefreshing = true;
            isLoading = true;
            setSwipeEnabled(false);
        }
    }

    private void updateTabSelection(ActionMode2 mode) {
        switch (mode) {
            case DELETE:
                deleteButton2.setSelected(true);
                digaButton.setSelected(false);
                protectButton.setSelected(false);
                deleteSelectedView.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_solid));
                digaSelectedView.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_light));
                protectSelectedView.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_light));
                actionButton.setBackground(getResources().getDrawable(R.drawable.hdcameras_selector_recording_btn_delete));
                break;
            case PROTECT:
                deleteButton2.setSelected(false);
                digaButton.setSelected(false);
                protectButton.setSelected(true);
                deleteSelectedView.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_light));
                digaSelectedView.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_light));
                protectSelectedView.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_solid));
                actionButton.setBackground(getResources().getDrawable(R.drawable.hdcameras_selector_recording_btn_protect));
                break;
            case DIGA:
                deleteButton2.setSelected(false);
                digaButton.setSelected(true);
                protectButton.setSelected(false);
                deleteSelectedView.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_light));
                digaSelectedView.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_solid));
                protectSelectedView.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_light));
                actionButton.setBackground(getResources().getDrawable(R.drawable.hdcameras_selector_recording_btn_protect));
                break;
            // VIEW and DROPBOX clear every tab highlight and leave the action button background as
            // it was.
            default:
                deleteButton2.setSelected(false);
                digaButton.setSelected(false);
                protectButton.setSelected(false);
                deleteSelectedView.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_light));
                digaSelectedView.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_light));
                protectSelectedView.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_light));
                break;
        }
    }

    /**
     * Each label keeps the text before the first hyphen, so "Motion-3" shows "Motion". The list
     * must hold at least four entries. When day is false, every label is shown unselected whatever
     * the filter state.
     */
    private void updateFilterLabels(boolean day) {
        if (!isFilterVisible()) {
            return;
        }

        if (appSettings2.isFilterSupported()) {
            List<String> list = filterManager.buildFilterLabels(true);
            dayLabel.setText(list.get(0).split("-")[0]);
            filterLabel2.setText(list.get(1).split("-")[0]);
            filterLabel3.setText(list.get(2).split("-")[0]);
            filterLabel4.setText(list.get(3).split("-")[0]);
        }

        filterActionCountIcon.setEnabled(filterType.PRESET1_FILTER_TYPE.isEnabled());

        if (day) {
            updateFilterSelection(dayLabel);
            updateFilterSelection(filterLabel2);
            updateFilterSelection(filterLabel3);
            updateFilterSelection(filterLabel4);
            updateFilterSelection(filterLabel5);
            updateFilterSelection(dateFilterLabel);
        } else {
            dayLabel.setSelected(false);
            filterLabel2.setSelected(false);
            filterLabel3.setSelected(false);
            filterLabel4.setSelected(false);
            filterLabel5.setSelected(false);
            dateFilterLabel.setSelected(false);
        }
    }

    /**
     * A protect state of 1 marks a protected recording. Any other value counts as unprotected.
     */
    private boolean isProtectedRecording(RecordingAdapter.RecordingItem item) {
        return item.getProtectState() == 1;
    }

    /**
     * Besides disabling the controls, this unchecks select-all and records the SD card error flag.
     */
    private void lockControls() {
        dateSelectView.setEnabled(true);
        iconView.setEnabled(false);
        rightArrow.setEnabled(false);
        deleteButton.setEnabled(false);
        contentView.setEnabled(false);
        dateText.setEnabled(false);
        selectAllCheckBox.setEnabled(false);
        selectAllCheckBox.setChecked(false);
        actionButton.setEnabled(false);
        countText.setEnabled(false);
        updateModeSelection(true);
        sdCardError = true;
    }

    private String getSelectedDate() {
        CameraLogger.logTrace("getCurrentDateSelected mCurrentDateIndexSelected = " + dateIndex);
        // Returns null when the list is null or the index is out of range. The inner branch only
        // resets the index to 0 when the list is non-empty and the index is more than one past its
        // end.
        if (dateList == null || dateList.size() <= dateIndex || dateIndex <= -1) {
            if (dateList.size() > 0 && dateList.size() < dateIndex && dateIndex > -1) {
                // default dateList get first date.
                dateIndex = 0;
            } else {
                return null;
            }
        }

        return dateList.get(dateIndex);
    }

    private int countSelectedRecordings() {
        int checkedCount = 0;
        if (isRecordingOnly() || actionMode == ActionMode2.VIEW) {
            if (recordings != null && recordings.size() > 0) {
                // In view mode, or when only recording is shown, counting starts at index 1, so
                // the first entry is never counted. Other modes count every non-null checked item.
                for (int i = 1; i < recordings.size(); i++) {
                    RecordingAdapter.RecordingItem item = recordings.get(i);
                    if (item != null) {
                        if (item.isChecked()) {
                            checkedCount++;
                        }
                    }
                }
            }
        } else {
            if (recordings != null && recordings.size() > 0) {
                for (RecordingAdapter.RecordingItem item : recordings) {
                    if (item != null) {
                        if (item.isChecked()) {
                            checkedCount++;
                        }
                    }
                }
            }
        }
        return checkedCount;
    }

    private int findSelectedCameraIndex() {
        if (adapterItems != null) {
            for (int i = 0; i < adapterItems.size(); i++) {
                CameraListAdapter.ListItem item = adapterItems.get(i);
                if (item.getCameraNo() == appSettings2.getInUseCameraNo() && item.getBaseNo() == appSettings2.getInUseBaseNo()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the first entry that is either the "all cameras" row of the in-use base or the
     * in-use camera itself, whichever comes first in the list. Returns 0 when neither is found or
     * the list is empty.
     */
    private int findAllCamerasIndex() {
        if (adapterItems != null) {
            for (int i = 0; i < adapterItems.size(); i++) {
                CameraListAdapter.ListItem item = adapterItems.get(i);
                if (item.getBaseNo() == appSettings2.getInUseBaseNo()
                        && TextUtils.equals(item.getName(), getString(R.string.hdcameras_all_cameras))) {
                    return i;
                }
                if (item.getCameraNo() == appSettings2.getInUseCameraNo() && item.getBaseNo() == appSettings2.getInUseBaseNo()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Same rules as the delete result: -1 unless "data.protectResult" is present and readable.
     */
    private int parseProtectResult(JSONObject jsonObject) {
        int protectResult = -1;
        if (jsonObject != null) {
            try {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data.has("protectResult")) {
                    protectResult = data.getInt("protectResult");
                }
            } catch (JSONException e) {
                CameraLogger.logErrorTrace(e.getMessage());
                CameraLogger.logTrace("notify:31208, notify parse error.");
            }
        }
        return protectResult;
    }

    /**
     * The cloud switch is shown only in VIEW mode, and only when the base supports cloud recording
     * and the cloud manager knows the device.
     */
    private void updateViewVisibility(ActionMode2 mode) {
        if (mode == ActionMode2.VIEW) {
            bottomBar.setVisibility(View.GONE);
            countText.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            bottomBarView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            dateBar.setVisibility(View.GONE);

            cloudSwitch.setVisibility(View.GONE);
            if (appSettings2.isCloudRecordingSupported(appSettings2.getBaseVianaId()) && CloudManager.getInstance().hasDevice(appSettings2.getBaseVianaId())) {
                cloudSwitch.setVisibility(View.VISIBLE);
            }
        } else {
            countText.setVisibility(View.GONE);
            cloudSwitch.setVisibility(View.GONE);
        }
    }

    private void openCloudPlayer(RecordingAdapter.RecordingItem item) {
        CameraLogger.logWarn("gotoCloudRecordPlayer camera no = " + item.getCameraNo());
        appController.changeScreen(ScreenId.HDCAMERAS_CLOUD_RECORD_PLAY);
        appSettings2.setPlaybackRecordId(item.getRecordId());
        CloudManager.getInstance().setRecordQuery(item.getEquipmentId(), formatRequestDate(getSelectedDate()), item.getRecordId(),
                item.getRecordInfo().getValue());
    }

    private void sendFilePath(String filePath) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("filePath", filePath);
            sendRecordingRequest(30203, jsonObject);
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }

    }

    /**
     * Removes a queued PLAY_RECORDING as well as the pending indices, so a late message finds
     * nothing to play.
     */
    private void clearPendingLoad() {
        selectedItem = null;
        pendingIndices.clear();
        handler11.removeMessages(PLAY_RECORDING);
    }

    /**
     * The removal is announced with the old size, before the lists are cleared. Queued playback is
     * also dropped, so an index taken from the old list is never applied to the new one.
     */
    private void resetRecordingList() {
        recordingAdapter.notifyItemRangeRemoved(0, recordings.size());
        recordings.clear();
        allRecordings.clear();
        clearAllLists();
        clearPendingLoad();
        thumbnailMap.clear();
        groupCounts.clear();
        recordingList.removeAllViews();
        updateButtonStates();
    }

    /**
     * Takes the first pending index only. An index past the end of the list returns early and
     * leaves the entry in the queue. The entry is removed only after its file path has been sent.
     */
    private void processPendingRecording() {
        if (pendingIndices.isEmpty()) return;
        Integer pos = pendingIndices.get(0);
        if (pos >= recordings.size()) return;
        selectedItem = recordings.get(pos);
        sendFilePath(selectedItem.getFilePath());
        pendingIndices.remove(0);
    }


    private enum LoadType {
        NORMAL,
        LOAD_MORE,
        REFRESH,
        CHANGE_DATE,
        TIMElINE
    }

    private Boolean sdCardError = false;
    private TimelineBuilder filterManager = TimelineBuilder.getInstance();

    /**
     * Sorts dates newest first. The arguments are swapped before the comparison. A date that
     * cannot be parsed compares equal to any other date.
     */
    private class DateComparator implements Comparator<String> {

        @Override
        public int compare(String s, String t1) {
            return compareDates(s, t1);
        }

        public int compareDates(String date1, String date2) {

            Date d1 = parseRecordDate(date2);
            Date d2 = parseRecordDate(date1);

            if (d1 != null && d2 != null) {
                return d1.compareTo(d2);
            }
            return 0;
        }
    }
}
