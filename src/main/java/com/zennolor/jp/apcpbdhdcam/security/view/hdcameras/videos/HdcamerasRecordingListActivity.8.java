package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.NetworkState;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CameraListAdapter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.TimelineBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.HdcamerasDialogBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.DropdownController;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONException;
import org.json.JSONObject;

public class HdcamerasRecordingListActivity extends HdcamConnectBaseActivity implements
    DialogInterface.OnClickListener,
    DialogInterface.OnKeyListener,
    View.OnClickListener,
    NetworkState.StatusListener,
        RecordingAdapter.OnItemActionListener,
        RecordingAdapter.OnItemClickListener,
        RecordingAdapter.OnItemHoldListener,
        RecordingAdapter.OnScrollLoadListener{

    // === Other ===
    private CameraSettings appSettings = CameraSettings.getInstance();

    /**
     * Static, so the filter is shared by every instance of this activity.
     */
    private static CameraSettings.FilterType filterType;

    private Boolean sdCardError = false;

    // === UI Elements ===
    private TextView countText;
    private ToggleButton cloudSwitch;
    private ImageView normalListIcon;
    private ImageView rightArrow;
    private ImageView iconView;
    private ImageView infoIcon;
    private View dateSelectView;
    private View calendarView;
    private View leftTab;
    private View bottomDivider;
    private CheckBox selectAllCheckBox;
    private DropdownController dropdownController;
    private CameraListAdapter.ListItem actionBar;
    private View filterBar;
    private ActionMode2 actionMode = ActionMode2.VIEW;
    private ViewMode listMode = ViewMode.NORMAL;
    RelativeLayout rootLayout;
    private View loadingView;
    private View connectingView;
    private TextView dateText;
    private FrameLayout listContainer;

    // === RecyclerView / Adapters ===
    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout noItemRefreshLayout;
    private RecyclerView recordingList;
    private RecordingAdapter recordingAdapter;
    private CustomLinearLayoutManager layoutManager;

    // === Data Handling ===
    private File recordingDir;
    private List<String> dateList = new ArrayList<>();
    private ArrayList<RecordingAdapter.RecordingItem> recordings = new ArrayList<>();
    private ArrayList<RecordingAdapter.RecordingItem> cachedRecordings = new ArrayList<>();
    private TextView emptyText;

    // === Pagination & Loading States ===
    private boolean isLoading = false;
    private boolean isRefreshing = false;
    private int currentPage = 1;
    private boolean allSelected = false;
    private LoadType loadMode;
    private RecordingAdapter.RecordingItem selectedItem;

    // === Date / Page Index ===
    private int dateIndex = 0;

    // === Timeline/Thumbnail ===
    Map<Integer, TimelineBuilder.TimeBucket> thumbnailMap = new TreeMap<>();
    private List<Integer> pendingIndices = new ArrayList<>();
    /**
     * Message 1000 runs processPendingRecording on the looper of the thread that builds the
     * activity. Returning false lets the Handler's own handleMessage also run.
     */
    private Handler handler11 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1000) {
                processPendingRecording();
            }
            return false;
        }
    });

    // === App State Flags ===
    private boolean isFirstLoad = true;
    public ArrayList<RecordItem> cameraInfos = new ArrayList<>();
    private boolean cloudRegistered = false;

    private void loadThumbnails(int first, int last) {
        CameraLogger.logTrace("Reclist handleGetThumbnail [" + first + ", " + last + "] , mode = " + getViewMode());
        // Pending work from an earlier range is dropped, so only the current range is queued.
        clearPendingLoad();
        if(getViewMode() == ViewMode.TIME_LINE) {
            ArrayList<Integer> pendingThumbnailIndices = new ArrayList<>();
            int row = 0;
            // In timeline mode the last item is loaded only on the first load, and only when the
            // visible range starts at 0. The first item is loaded whenever the range starts at 0.
            if(first == 0 && isFirstLoad == true) {
                loadTimeLineThumbnail(recordings.size() - 1, recordings, pendingThumbnailIndices);
            }
            if(first == 0) {
                loadTimeLineThumbnail(0, recordings, pendingThumbnailIndices);
            }
            // The loop skips the first and last entries, which are handled above. Items with a
            // timeline row of 0 or less are never loaded here.
            for(int i = 1; i < recordings.size() - 1; i++) {
                RecordingAdapter.RecordingItem item = recordings.get(i);
                row = item.getTimelineRow();
                if(row != 0) {
                    CameraLogger.logTrace("Reclist handleGetThumbnail position row = " + row + ", firstPos = " + first + ", lastPos = " + last);
                }
                if(row > 0) {
                    if((row >= first) && (row <= last)) {
                        loadTimeLineThumbnail(i, recordings, pendingThumbnailIndices);
                    }
                }
            }
            pendingIndices.addAll(pendingThumbnailIndices);
            // While the bottom bar is shown, indices are queued but no message is sent. They wait
            // until a later call sends message 1000.
            if (isBottomBarHidden()) return;
        }
        else {
            List<Integer> thumbnailIndexList = getPriorityThumbnailPositions(first, last, recordings);
            pendingIndices.addAll(thumbnailIndexList);
            if (isBottomBarHidden()) return;
        }

        handler11.sendEmptyMessage(1000);
    }

    private void setAllItemsChecked(boolean isChecked) {
        if (hasSummaryItem() || actionMode == ActionMode2.VIEW) {
            // Index 0 is skipped when a summary row exists or in VIEW mode. In DELETE mode,
            // protected files keep their checked state.
            for (int i = 1; i < recordings.size(); i++) {
                RecordingAdapter.RecordingItem item = recordings.get(i);

                if (item != null && (actionMode != ActionMode2.DELETE || !item.isFileProtected())) {
                    item.setChecked(isChecked);
                }
            }
        } else {
            for (RecordingAdapter.RecordingItem item : recordings) {
                if (item != null && (actionMode != ActionMode2.DELETE || !item.isFileProtected())) {
                    item.setChecked(isChecked);
                }
            }
        }
    }

    private void requestRecordingList(String url) {
        try {
            // The date control stays disabled until the reply arrives. isRefreshing marks the
            // request as in flight.
            dateText.setEnabled(false);
            JSONObject json = new JSONObject().put("kind", 0);
            sendStringRequest(url, 30407, json);
            isRefreshing = true;
            showLoadingState();
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            showError("JSON error");
        }
    }

    private void updateModeSelection(boolean enabled) {
        updateListModeViews();

        if (enabled) {
            switch (listMode) {
                case TIME_LINE:
                    normalListIcon.setSelected(true);
                    infoIcon.setSelected(false);
                    updateTabColors(true);
                    break;

                case NORMAL:
                    updateTabColors(false);
                    normalListIcon.setSelected(false);
                    infoIcon.setSelected(true);
                    break;
            }
        } else {
            // With selection disabled, both mode icons are cleared whatever the current mode is.
            normalListIcon.setSelected(false);
            infoIcon.setSelected(false);
        }
    }

    /**
     * Returns null when the id has no base number.
     */
    private CameraInfo[] getDeviceModels(int vianaId)
    {
        String baseNo = appSettings.getBaseNumberString(vianaId);
        if (baseNo == null) {
            return null;
        }
        return appSettings.getCameraArray(baseNo);
    }

    private boolean isRecoverableError(int status) {
        // Statuses 2 to 8 count as non-recoverable. Every other value, negative ones included,
        // counts as recoverable.
        return !(status == 4 || status == 2 || status == 6 || status == 7 || status == 5 || status == 3 || status == 8);
    }

    private void showEmptyMessage(int messageResId) {
        dateSelectView.setEnabled(true);
        loadingView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(messageResId);
        noItemRefreshLayout.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.INVISIBLE);
        updateButtonStates();
        // Only the three no-data messages leave the controls usable. Any other message locks them.
        if (messageResId != R.string.hdcameras_no_data
                && messageResId != R.string.hdcameras_no_item_data
                && messageResId != R.string.hdcameras_no_preset_status
        ) {
            lockControls();
        }
        updateListModeViews();
    }

    private int getForwardKind(int diaIndex) {
        int kind = 0;
        CameraLogger.logTrace("sendFileForWarded value = " + diaIndex);
        // Dialog indices 0 and 2 map to kind 1, and every other index maps to kind 0.
        if ((diaIndex == 0) ||(diaIndex == 2)) {
            kind = 1;
        }
        return kind;
    }

    private void updateTabColors(boolean isLeftSelected){
        if(isLeftSelected){
            bottomDivider.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_solid));
            leftTab.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_light));
        }else{
            leftTab.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_solid));
            bottomDivider.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_light));
        }

    }
    private void setSwipeEnabled(boolean isEnabled) {
        if(cloudSwitch.getVisibility() == View.VISIBLE){
            cloudSwitch.setEnabled(isEnabled);
            // Disabling only turns off the cloud switch and leaves both refresh layouts as they
            // are. Pull-to-refresh is enabled only when the switch is visible and the bottom bar
            // is hidden.
            if(!isEnabled)return;
            else if(isBottomBarHidden()){
                refreshLayout.setEnabled(true);
                noItemRefreshLayout.setEnabled(true);
            }else{
                refreshLayout.setEnabled(false);
                noItemRefreshLayout.setEnabled(false);
                return;
            }

        }else{
            refreshLayout.setEnabled(false);
            noItemRefreshLayout.setEnabled(false);
        }
    }
    private String formatRequestDate(String date) {
        if (ModelInterface.getInstance().getAppContext() == null) {
            CameraLogger.logErrorTrace("convert2RequestDateFormat context is null");
            return "";
        }

        if (!TextUtils.isEmpty(date)) {
            // Style 2 equals DateFormat.MEDIUM. The Japan locale uses LONG, so the date text must
            // be in the same style it was shown in. Any parse failure returns an empty string.
            int style = 2;
            boolean isDateFormatJapanese = Locale.getDefault().getCountry().equals(Locale.JAPAN.getCountry());
            if(isDateFormatJapanese) {
                style = DateFormat.LONG;
            }

            DateFormat dateFormat = DateFormat.getDateInstance(style);
            try {
                Date d = dateFormat.parse(date);
                // Locale.US keeps the digits ASCII whatever the device locale. The output is a
                // four-digit year, then a two-digit month and day, joined by hyphens.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                return sdf.format(d);
            } catch (ParseException e) {
                CameraLogger.logErrorTrace(e.getMessage());
            }
        }

        return "";
    }

    /**
     * This uses the same locale-dependent style as formatRequestDate. It returns null when there
     * is no app context, the text is empty or parsing fails.
     */
    private Date parseRecordDate(String date) {
        if (ModelInterface.getInstance().getAppContext() == null) {
            CameraLogger.logErrorTrace("convert2RequestDateFormat context is null");
            return null;
        }

        if (!TextUtils.isEmpty(date)) {
            int style = 2;
            boolean isDateFormatJapanese = Locale.getDefault().getCountry().equals(Locale.JAPAN.getCountry());
            if(isDateFormatJapanese) {
                style = DateFormat.LONG;
            }

            DateFormat dateFormat = DateFormat.getDateInstance(style);
            try {
                Date d = dateFormat.parse(date);
                return d;
            } catch (ParseException e) {
                CameraLogger.logErrorTrace(e.getMessage());
            }
        }

        return null;
    }

    public enum TimeSpan {
        NORMAL,      // 通常モード
        ONE_HOURS, THIRTY_MIN,TEN_MIN // タイムライン
    }

    public enum ViewMode {
        NORMAL,
        TIME_LINE
    }

    private enum LoadType {
        NORMAL,
        LOAD_MORE,
        REFRESH,
        CHANGE_DATE,
        TIMElINE
    }

    public enum ActionMode2 {
        VIEW,
        DELETE,
        PROTECT,
        DROPBOX,
        DIGA
    }

    private class DateComparator implements Comparator {
        public int compareDates(String date1, String date2) {
            Date d2 = parseRecordDate(date2);
            Date d1 = parseRecordDate(date1);
            // Newest dates come first. If either date fails to parse, the pair compares as equal.
            if ((d1 != null) && (d2 != null)) {
                return d2.compareTo(d1); // 降順
            }
            return 0;
        }

        @Override
        public int compare(Object object1, Object object2) {
            String s1 = (String) object1;
            String s2 = (String) object2;
            return compareDates(s1, s2);
        }
    }

    private void showError(String msg) {
        CameraLogger.logErrorTrace(msg);
        appController.notifyError(1, msg);
    }

    private void onSDcardChanged(String vianaId){
        CameraLogger.logTrace("List notifySDCardChanged in.");
        // Events for any device other than the base device are ignored. The later lookups use the
        // base id, so they assume this match.
        if(!vianaId.equals(appSettings.getBaseVianaId())) return;
        boolean isHdcamerasPlaybackLocked = appSettings.isPlaybackLocked(appSettings.getBaseVianaId());
        CameraLogger.logTrace("List notifySDCardChanged in. isHdcamerasPlaybackLocked = " +isHdcamerasPlaybackLocked);

        BaseInformation baseInfo = appSettings.getBaseInformationData(vianaId);
        if(this.sdCardError) {
            // Runs only when an SD card error was flagged earlier. A refresh is requested only
            // while playback for the base device is locked, and the flag is cleared afterwards.
            if ((baseInfo.getSdCardStatus() != 3) ||
                    (baseInfo.getSdCardStatus() != 4)) {
                CameraLogger.logTrace("List notifySDCardChanged in. isSDCardError = " + this.sdCardError);
                if (isHdcamerasPlaybackLocked) {
                    startRefreshRequest();
                }
                this.sdCardError = false;
            }
        }

    }

    @Override
    public void showOutsideConnectDialog() {
        int checked = Integer.parseInt("0");
        int settingValue = SecuritySettingUtility.getInt(getContentResolver(), "confirm_viana_connect", checked);
        // A stored value of 0, which is also the default when the setting is absent, asks for
        // confirmation first. Any other value connects directly.
        if(settingValue == checked) {
            CameraLogger.logInfo("Outside house connection confirmation dialog display.");
            HdcamerasDialogBuilder.DialogType type = HdcamerasDialogBuilder.DialogType.TOP020_REMOTE_CONFIRM_CONNECTION;
            HdcamerasDialogBuilder dialogBuilder = new HdcamerasDialogBuilder(type);
            showDialog(dialogBuilder);
        } else {
            CameraLogger.logInfo("Outside house connection start.");
            appController.sendEvent(UiEvent.HDCAMERAS_REMOTE_CONNECT_START);
        }
    }

    public boolean recordUserInteraction() {
        return cloudRegistered;
    }

    public ActionMode2 startOutsideHouseConnect() {
        return actionMode;
    }

    @Override
    public void onRefreshRequested(int pagePosition) {
        // The count text's click handler runs before the adapter reloads its items.
        countText.callOnClick();
        recordingAdapter.reloadItems();
    }

    @Override
    public void updateRange(int mode, int step, int errorId){
        // Mode 0 with step -4 is ignored completely, and the remote connection is left open.
        if(mode == 0 && step == -4) return;
        CameraLogger.logTrace("remote connect failed");
        closeRemoteConnect();

        HdcamerasDialogFactory.DialogType type;
        // Error 1230 takes priority over mode and step.
        if(errorId == 1230){
            showDialog(HdcamerasDialogFactory.DialogType.DIA017_OTHER_IN_USE);
            return;
        }

        if(mode == 2){
            type = HdcamerasDialogFactory.DialogType.DIA053_OUTSIDE_HOME_ERROR_FACTOR_OTHER;
        }else if(mode == 1){
            if(step == -5){//Portfowarding NG error factor
                type = HdcamerasDialogFactory.DialogType.DIA061_OUTSIDE_HOME_ERROR_FACTOR_PORTFOWARD_NG;
            }else{//Other error factors
                type = HdcamerasDialogFactory.DialogType.DIA053_OUTSIDE_HOME_ERROR_FACTOR_OTHER;
            }
        }else if(step == 0){
            return;
        }else{
            type = HdcamerasDialogFactory.DialogType.DIA053_OUTSIDE_HOME_ERROR_FACTOR_OTHER;
        }

        showDialog(type);
        return;
    }

    @Override
    public void onItemClicked(int position, RecordingAdapter.RecordingItem clickedItem){
        // Clicks are dropped while a page is loading, because the recordings list may be changing.
        if (isLoading) {
            CameraLogger.logTrace("can not click item when loading");
            return;
        }

        CameraLogger.logTrace("vianaId = " + clickedItem.getVianaId() + " cameraNo = " + clickedItem.getCameraNo() + " positon = " + position);
        CameraLogger.logTrace("filepath = " + clickedItem.getFilePath());

        RecordingAdapter.RecordingItem item;
        try {
            boolean isSummary;
            RecordItem recordItem;

            int index = 0;
            // Position 0 in summary playback is the summary row. It plays the item at
            // findLastProtected(), and a result of -1 means there is nothing to play.
            if (position == 0 && isSummaryPlayback()) {
                index = findLastProtected();
                if (index == -1) {
                    return;
                }
                item = recordings.get(index);
                isSummary = true;
            } else {
                item = clickedItem;
                isSummary = false;
            }

            // In timeline mode, tapping a normal item does not start playback. It switches to the
            // normal list, scrolls to the same position and returns. The please-wait dialog is
            // dismissed after 1000 ms.
            if(!isSummary && listMode == ViewMode.TIME_LINE){
                PleaseWaitDialog.PleaseWaitType pleaseWaitType = PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT;
                showPleaseWait(pleaseWaitType);

                listMode = ViewMode.NORMAL;
                appSettings.setTimelineMode(false);
                updateListModeViews();

                recordingAdapter.notifyDataSetChanged();
                recordingAdapter.rebuildItems();

                LinearLayoutManager layoutManager = (LinearLayoutManager) recordingList.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(position, 0);
                recordingAdapter.notifyDataSetChanged();

                if(recordings.size() > 0)
                { recordingList.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener); }

                final Handler handler8 = new Handler();
                handler8.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                    }
                }, 1000);

                updateModeSelection(true);
                return;
            }

            // set picked position
            if (!isSummaryPlayback() && hasSummaryItem()) {
                position++;
            }

            JSONObject josnObj = new JSONObject();
            josnObj.put("recordDate", item.getRecordDate());
            josnObj.put("recordKind", item.getRecordKind());
            josnObj.put("withPersonDetection", item.getWithPersonDetection());
            josnObj.put("recordTime", item.getRecordTime());
            josnObj.put("filePath", item.getFilePath());
            josnObj.put("fileProtected", item.isFileProtected() ? 1 : 0);
            josnObj.put("isMute", item.isMute() ? 1 : 0);
            josnObj.put("recordingDataPosition", position);

            if (recordings != null) {
                // The summary row is not a recording, so it is left out of the count. For example,
                // 11 entries including the summary row report 10.
                if((recordings.size() > 0) && recordings.get(0).getRecordDate().equals(getString(R.string.hdcameras_timeline_summary))) {
                    josnObj.put("recordSizeList", recordings.size() - 1);
                } else {
                    josnObj.put("recordSizeList", recordings.size());
                }
            }

            // set mode
            if (hasSummaryItem() && position == 0) {
                josnObj.put("playbackMode", 1);
                josnObj.put("recordingDataPosition", index);
            } else {
                josnObj.put("playbackMode", 0);
            }
            josnObj.put("isQuickSummary", item.isQuickSummary() ? 1 : 0);
            josnObj.put("digaFowarding", item.getDigaForwarding());
            josnObj.put("recordingDataIsDeleted", false);
            recordItem = RecordItem.fromJson(item.getVianaId(), item.getCameraNo(), josnObj);
            preparePlayList();

            appSettings.putProperty("HdCamerasPlayList", cameraInfos);
            appSettings.putProperty("HdCamerasPlaySelectItem", (Object) recordItem);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Cloud items are played through the cloud player. The stored selected item is cleared
        // first, so the local player entry is not left behind.
        if(item != null && item.isCloudItem()){
            appSettings.putProperty("HdCamerasPlaySelectItem", (Object) null);
            openCloudPlayer(item);
            return;
        }

        // Local playback goes ahead only while playback is locked for the item's device. Otherwise
        // both ids are logged and nothing is played.
        if (appSettings.isPlaybackLocked(item.getVianaId())) {
            PleaseWaitDialog.PleaseWaitType pleaseWaitType = PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT;
            showPleaseWait(pleaseWaitType);
            appController.sendCommand(appSettings.getBaseVianaId(), 30316, (JSONObject) null);
        } else {
            CameraLogger.logWarn("datas vianaID = " + item.getVianaId());
            CameraLogger.logWarn("screens vianaID = " + appSettings.getBaseVianaId());
            return;
        }
    }

    @Override
    public void onCloudEvent(HttpRequest httpRequest) {
        CameraLogger.logTrace("sendRequestGetDateListFromCloud id = " + httpRequest.getRequestId());
        if(!httpRequest.getUrl().equals("Webapi Server")) {
            CameraLogger.logWarn("sendRequestGetDateListFromCloud group = " + httpRequest.getUrl());
            return;
        }

        if(httpRequest.getResponseCode() != 200) {
            showError("Status Code = " + httpRequest.getResponseCode());
            return;
        }

        JSONObject responseJson = httpRequest.parseResponseJson();
        if(responseJson == null) {
            showError("Response null");
            return;
        }

        int statusCode = responseJson.optInt("status_code", -1);
        // A non-zero status_code is tolerated only for request 50003, which still goes on to show
        // the deleted-record dialog. Every other request stops here with an error.
        if(statusCode != 0) {
            if(httpRequest.getRequestId() == 50003) {
                CameraLogger.logWarn("sendRequestGetDateListFromCloud Status Code = " + statusCode);
            } else {
                showError("Status Code = " + statusCode);
                return;
            }
        }

        String vianaId = null;
        String equipmentId = "";
        String conVerted = "";
        JSONObject requestJson = httpRequest.parseRequestJson();
        if((requestJson != null) && (requestJson.has("body"))){
            JSONObject reqBodyJson = requestJson.optJSONObject("body");
            equipmentId = reqBodyJson.optString("camera_equipment_id");
            conVerted = CloudManager.getInstance().convertEquipmentToViana(equipmentId);
        }

        // The device id comes from the camera_equipment_id sent in the request body. If that is
        // absent or does not convert, the base device id is used.
        if((conVerted != null) && (!conVerted.isEmpty())) {
            vianaId = conVerted;
        } else {
            vianaId = appSettings.getBaseVianaId();
        }

        switch (httpRequest.getRequestId()) {
            case 50001: {
                JSONObject closdDatesJson = responseJson.optJSONObject("body");
                if (closdDatesJson == null) {
                    showError("Response null");
                    return;
                }
                dateList = parseRecordDateList(closdDatesJson);

                CloudManager.getInstance().setRecordDates(equipmentId, dateList);
                if (dateList == null || dateList.size() <= 0) {
                    resetRecordingList();
                    isRefreshing = false;
                    setSwipeEnabled(true);
                    // An empty date list still breaks out of the switch rather than returning, so
                    // updateButtonStates runs for the empty state too.
                    clearDateSelection();
                    showEmptyMessage(R.string.hdcameras_no_data);
                    break;
                }
                dateText.setText(getSelectedDate());
                dateText.setEnabled(true);
                setAdapterItem(LoadType.NORMAL);
                break;
            }

            case 50002: {
                JSONObject cloudListJson = responseJson.optJSONObject("body");
                if (cloudListJson == null) {
                    showError("Response null");
                    return;
                }

                isLoading = false;
                isRefreshing = false;
                setControlsEnabled(true);
                String date = getSelectedDate();
                String requestDate = formatRequestDate(date);
                String resultDate = cloudListJson.optString("request_record_date");

                // Both sides are yyyy-MM-dd strings. A reply whose request_record_date no longer
                // matches the selected date is stale, so the list is reloaded for the current date
                // instead of being appended.
                if (TextUtils.equals(requestDate, resultDate)) {
                    addRecordings(parseCloudRecords(cloudListJson, vianaId, appSettings.getInUseCameraNo(), resultDate, equipmentId));
                } else {
                    setAdapterItem(LoadType.NORMAL);
                }
                dateText.setEnabled(true);
                break;
            }

            case 50003: {
                dismissDialog();
                showDialog(HdcamerasDialogFactory.DialogType.DIA020_REC_DELETED_RECORD);
                // Returns rather than breaks, so updateButtonStates is skipped after a delete
                // reply.
                return;
            }

            default: {
                CameraLogger.logWarn("sendRequestGetDateListFromCloud request id is not support. id = " + httpRequest.getRequestId());
                return;
            }
        }
        updateButtonStates();
    }

}
