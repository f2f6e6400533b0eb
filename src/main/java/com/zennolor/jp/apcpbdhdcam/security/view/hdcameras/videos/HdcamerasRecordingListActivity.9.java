package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.NetworkState;
import com.zennolor.jp.apcpbdhdcam.security.settings.AppSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CameraListAdapter.ListItem;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.TimelineBuilder.TimeBucket;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.DropdownController;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home.PresetPosition;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a camera's recordings. Most replies are matched against the base and camera shown in
 * the action bar before they are applied, so replies for a view the user has left are not shown.
 */
public class HdcamerasRecordingListActivity extends HdcamConnectBaseActivity implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener, View.OnClickListener, NetworkState.StatusListener, RecordingAdapter.OnItemClickListener, RecordingAdapter.OnItemHoldListener, RecordingAdapter.OnScrollLoadListener, RecordingAdapter.OnItemActionListener {

    /**
     * Static, so the value is shared by every instance of this screen and outlives any one of
     * them.
     */
    private static AppSettings.FilterType filterType;

    private View loadingView;
    private TextView emptyText;
    private TextView deviceInUseText;
    private View contentView;
    private ListItem actionBar;
    private DropdownController dropdownController;
    private RecordingAdapter.RecordingItem selectedItem;
    private LoadType loadMode;
    private CustomLinearLayoutManager layoutManager;
    private RecordingAdapter recordingAdapter;
    private View dateSelectView;
    private View connectingView;
    private LinearLayout filterActionCountLayout;
    private ImageView filterActionCountIcon;
    private LinearLayout filterContainer;
    private RelativeLayout bottomLayout;
    private ImageView bottomTransparentView;
    private TextView dateText;
    private View calendarView;
    private CheckBox selectAllCheckBox;
    private ImageView iconView;
    private List<String> dateList = new ArrayList<>();
    /**
     * Copy of the last date list received, used only to tell whether a refresh changed the dates;
     * while they stay the same, dateIndex keeps the user's chosen date.
     */
    private List<String> cachedDateList = new ArrayList<>();

    private boolean isLoading = false;
    private boolean isRefreshing = false;
    private boolean allSelected = false;
    private int dateIndex = 0;
    /**
     * While set, every handled reply is dropped except 30407, which then sends the user to the
     * home screen.
     */
    private boolean ignoreResponses = false;
    private boolean filterEnabled = false;
    private boolean isDeleting = false;

    private ThumbnailManager thumbnailManager = ThumbnailManager.getInstance();

    /**
     * TreeMap keeps the buckets ordered by ascending key.
     */
    Map<Integer, TimeBucket> thumbnailMap = new TreeMap<>();

    private List<RecordingAdapter.RecordingItem> eventList = new ArrayList<>();
    private List<RecordingAdapter.RecordingItem> dropboxList = new ArrayList<>();
    private List<RecordingAdapter.RecordingItem> deletedRecords = new ArrayList<>();
    private List<RecordingAdapter.RecordingItem> favoriteList = new ArrayList<>();
    private ArrayList<RecordingAdapter.RecordingItem> cachedRecordings = new ArrayList<>();
    private ArrayList<RecordingAdapter.RecordingItem> allRecordings = new ArrayList<>();

    /**
     * Created during field setup, so the handler is bound to the looper of the thread that builds
     * the activity.
     */
    private Handler handler11 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 1000 is sent by the 30203 branch once the reply matches the selected item.
            if (msg.what == 1000) {
                processPendingRecording();
            }
            // Returning false still lets Handler.handleMessage run after this callback.
            return false;
        }
    });

    private AppSettings appSettings2 = AppSettings.getInstance();
    private boolean isFirstLoad = true;
    private Boolean sdCardError = false;
    private List<RecordingAdapter.RecordingItem> dayRecords = new ArrayList<>();

    /**
     * Orders record date strings with the newest date first.
     */
    private class DateComparator implements Comparator<String> {
        /**
         * Arguments are parsed in reverse order so the newer date sorts first. If either string
         * does not parse, the two compare as equal and keep their relative order in a stable sort.
         */
        public int compareDates(String dateStr1, String dateStr2) {
            Date date2 = parseRecordDate(dateStr2);
            Date date1 = parseRecordDate(dateStr1);
            if (date2 != null && date1 != null) {
                return date2.compareTo(date1);
            } else {
                return 0;
            }
        }

        @Override
        public int compare(String date1, String date2) {
            return compareDates(date1, date2);
        }
    }

    public enum TimeSpan {NORMAL, ONE_HOURS, THIRTY_MIN, TEN_MIN}

    public enum ViewMode {NORMAL, TIME_LINE}

    private enum LoadType { NORMAL, LOAD_MORE, REFRESH, CHANGE_DATE, TIMElINE }

    public enum ActionMode2 {
        VIEW, DELETE, PROTECT, DROPBOX, DIGA
    }

    @Override
    public void applyDeviceInfo(WebSocketMessage msg) {
        super.applyDeviceInfo(msg);
        switch (msg.getRequestCode()) {
            case 30103:
            case 30203:
            case 30303:
            case 30304:
            case 30311:
            case 30312:
            case 30316:
            case 30318:
            case 30406:
            case 30407:
            case 30813:
            case 30824:
                int result;
                // Replies arriving while responses are ignored are discarded. A 30407 reply in
                // that state clears the in-use numbers and leaves the screen; with DF active it
                // also marks the settings changed and clears the target.
                if (ignoreResponses) {
                    if (msg.getRequestCode() == 30407) {
                        appSettings2.initInUseNumbers();
                        dismissProgressDialog();
                        CameraLogger.logTrace("on back");
                        screenManager.navigateTo(ScreenId.START_HOME);

                        if (appSettings2.isDfActive()) {
                            appSettings2.updateChangedFlag(true);
                            appSettings2.setTargetState(false, "");
                        }
                    }
                    return;
                }

                // Nothing is applied while the bottom bar is hidden.
                if (isBottomBarHidden()) return;

                if (msg.getRequestJson() == null) {
                    showError("Response null");
                    return;
                }

                // 2 stays as the result when the reply has no readable "result" field. Note that
                // the 30407 branch treats 2 the same as 0. A transport failure gives -1, which
                // every branch handles as an error.
                result = 2;
                if (msg.getWebsocketResult() == 0) {
                    try {
                        JSONObject requestJson = msg.getRequestJson();
                        if (requestJson != null) {
                            result = requestJson.getInt("result");
                        }
                    } catch (JSONException e) {
                        CameraLogger.logErrorTrace(e.getMessage());
                    }
                } else {
                    result = -1;
                }
                handleResponse(msg, result);
                return;

            default:
                return;
        }
    }

    protected void handleResponse(WebSocketMessage msg, int result) {
        // The action bar's type and flags serve as the displayed base number and camera number.
        // Replies are compared against these to detect stale ones.
        int baseNoDisplay = actionBar.getType();
        int cameraNoDisplay = actionBar.getFlags();

        JSONObject requestJson = msg.getRequestJson();
        JSONObject responseData = msg.getResponseData();
        String vianaIdRequest = msg.getDeviceId();

        int vianaIdRequestBaseNo = appSettings2.getBaseVianaId(vianaIdRequest);

        CameraLogger.logTrace("Request vianaIdRequest: " + vianaIdRequest);
        CameraLogger.logTrace("Request baseNo: " + vianaIdRequestBaseNo);
        JSONObject dataBaseNo = requestJson.optJSONObject("data");

        CameraLogger.logTrace("List notifyWebSocketCallback request code = " + msg.getRequestCode() + " result = " + result + ", data = " + dataBaseNo);

        String errorMessage;
        switch (msg.getRequestCode()) {
            case 30103:
                if (result != 0) {
                    showResultError(result);
                    return;
                }
                startPlayback();
                screenManager.startScreen(UiEvent.HDCAMERAS_REC_PLAY_FROM_LIST);
                break;

            case 30203:
                errorMessage = "Get record notify image ERROR";
                try {
                    String filePath = responseData.getString("filePath");
                    CameraLogger.logTrace("Reclist notify path: " + filePath);

                    boolean fileFound = false;
                    if (selectedItem != null) {
                        String selectedPath = selectedItem.getFilePath();
                        String vianaIdResponse = selectedItem.getVianaId();
                        fileFound = equalsNonEmpty(selectedPath, filePath)
                                && equalsNonEmpty(vianaIdResponse, vianaIdRequest);
                    }
                    // Both 0 and 1240 reach the pending-recording step. Only 0 decodes a
                    // thumbnail, and it falls through even when no binary is attached.
                    switch (result) {
                        case 0:
                            if (!msg.isBinaryAttached()) {
                                CameraLogger.logErrorTrace("BINARY data not found.");
                            } else {
                                thumbnailManager.decodeThumbnailAsync(msg);
                                if (recordingAdapter != null) {
                                    recordingAdapter.notifyDataSetChanged();
                                }
                            }
                            // fall through
                        case 1240:
                            // Replies for anything other than the selected item, by file path and
                            // device id, stop here without advancing the pending work.
                            if (!fileFound) return;
                            else handler11.sendEmptyMessage(1000);
                            break;
                        default:
                            showError(errorMessage);
                    }
                } catch (JSONException e) {
                    showError(errorMessage);
                }
                break;

            case 30303:
                // A reply for a base other than the displayed one releases the resource and is not
                // applied.
                if (baseNoDisplay != vianaIdRequestBaseNo) {
                    requestReleaseResource();
                    return;
                }

                errorMessage = "JSON ERROR: request get record date list.";
                if (result == 0) {
                    if (dataBaseNo == null) {
                        showError(errorMessage);
                        return;
                    }
                    sdCardError = false;
                    try {
                        dateList = getRecordDates(dataBaseNo);
                        // A changed date list moves the selection back to the first date. An
                        // unchanged list keeps the current dateIndex across refreshes.
                        if (!cachedDateList.equals(dateList)) {
                            CameraLogger.logTrace("notifyWebSocketCallback new date list different date list old ");
                            dateIndex = 0;
                            cachedDateList.clear();
                            cachedDateList.addAll(dateList);
                        }

                        // A null or empty date list clears the date selection and shows the
                        // no-data text instead of loading files.
                        if (dateList != null && dateList.size() > 0) {
                            dateText.setText(getSelectedDate());
                            dateText.setEnabled(true);
                            selectAllCheckBox.setEnabled(true);
                            applyAdapterItem(LoadType.NORMAL);
                        } else {
                            isRefreshing = false;
                            clearDateSelection();
                            showEmptyMessage(R.string.hdcameras_no_data);
                            setSwipeEnabled(true);
                        }
                        updateButtonStates();
                    } catch (JSONException e) {
                        showError(errorMessage);
                    }
                } else if (result == 721) {
                    isRefreshing = false;
                    setSwipeEnabled(true);
                    showEmptyMessage(R.string.hdcameras_no_sd_card);
                } else if (result == 723 || result == 725) {
                    isRefreshing = false;
                    setSwipeEnabled(true);
                    // The dialog variant depends on isRecordingOnly. The empty text is set as
                    // well, so the list does not keep stale rows behind the dialog.
                    showDialog(!isRecordingOnly()
                            ? HdcamerasDialogFactory.DialogType.DIA059_SD_CARD_STATUS_FAILED
                            : HdcamerasDialogFactory.DialogType.DIA127_SD_CARD_STATUS_FAILED);
                    showEmptyMessage(R.string.hdcameras_sd_read_error);
                } else {
                    showError(errorMessage);
                }
                break;

            case 30304:
                // Loading flags are cleared and controls re-enabled before any check, so every
                // outcome ends the load. The base-mismatch and null-data returns below skip
                // setSwipeEnabled at the end of this case.
                isLoading = false;
                isRefreshing = false;
                setControlsEnabled(true);

                try {
                    int cameraNoResponse = -1;

                    if (responseData.has("cameraNo")) {
                        cameraNoResponse = responseData.getInt("cameraNo");
                    }

                    String recordFileDate = responseData.getString("recordReqDate");

                    CameraLogger.logTrace("Request CameraNo: " + cameraNoResponse);
                    CameraLogger.logTrace("Request date: " + recordFileDate);

                    String currentDate = formatRequestDate(getSelectedDate());

                    if (baseNoDisplay != vianaIdRequestBaseNo) {
                        requestReleaseResource();
                        return;
                    }

                    // A reply for another camera or another date is not shown; the list is
                    // requested again for the current selection.
                    if (cameraNoDisplay != cameraNoResponse || !equalsNonEmpty(recordFileDate, currentDate)) {
                        applyAdapterItem(LoadType.NORMAL);
                    } else if (result == 0) {

                        // the list may also arrive as a binary payload
                        if (appSettings2.isCameraWithoutBaseStation(vianaIdRequest) && msg.isBinaryAttached()) {
                            try {
                                byte[] binaryPayload = msg.getBinaryPayloadCopy();
                                String out = appSettings2.inflateData(binaryPayload);
                                dataBaseNo = new JSONObject(out).optJSONObject("data");
                                CameraLogger.logTrace("List notifyWebSocketCallback request code = 30304 , result = " + result + ", data = " + dataBaseNo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if (dataBaseNo == null) {
                            showError("JSON ERROR: request get record date list.");
                            return;
                        }

                        try {
                            // Second date check, this time against the date inside the data
                            // itself. A mismatch reloads instead of showing the page.
                            if (TextUtils.equals(formatRequestDate(getSelectedDate()), dataBaseNo.optString("recordReqDate"))) {
                                // LOAD_MORE appends the page to the existing list. Every other
                                // load mode starts from an empty list.
                                if (loadMode != LoadType.LOAD_MORE) {
                                    resetRecordingList();
                                }

                                ArrayList<RecordingAdapter.RecordingItem> pageRecordings = parseRecordList(dataBaseNo, vianaIdRequest);

                                // allRecordings collects every page unfiltered. When a type or
                                // preset-1 filter is on, the adapter gets the filtered result
                                // instead of just this page.
                                allRecordings.addAll(pageRecordings);
                                CameraLogger.logTrace("Reclist recordlist size = " + allRecordings.size());

                                addRecordings(isFilterTypeActive() || isPreset1FilterOn() ? getFilteredRecordings() : pageRecordings);
                            } else {
                                applyAdapterItem(LoadType.NORMAL);
                            }

                            dateText.setEnabled(true);
                            selectAllCheckBox.setEnabled(true);
                            updateButtonStates();
                        } catch (JSONException e) {
                            showError("JSON ERROR: Request get record file list");
                        }

                    } else if (result == 721) {
                        showEmptyMessage(R.string.hdcameras_no_sd_card);

                    } else if (result == 723 || result == 725) {
                        showEmptyMessage(R.string.hdcameras_sd_read_error);

                    } else {
                        showError("Request get record file list ERROR");
                    }

                } catch (JSONException e) {
                    showError("DATA response error");
                }
                setSwipeEnabled(true);
                break;

            case 30311:
            case 30312:
                if (result == 0) {
                    break;
                } else if (result == 721) {
                    dismissDialog();
                    showDialog(!isRecordingOnly()
                            ? HdcamerasDialogFactory.DialogType.DIA059_REC_DELETE_PROTECT_RECORD_FAIL
                            : HdcamerasDialogFactory.DialogType.DIA127_REC_DELETE_PROTECT_RECORD_FAIL);
                    break;
                }
                errorMessage = "Request delete record file ERROR";
                showError(errorMessage);
                break;

            case 30316:
                dismissDialog();

                if (result == 0) {
                    // Expects a RecordItem to have been stored under "HdCamerasPlaySelectItem"
                    // before this reply. The base and camera numbers are switched to that record
                    // before moving to playback.
                    RecordItem selectedRecord = (RecordItem) appSettings2.getExtra2("HdCamerasPlaySelectItem");
                    appSettings2.setBaseNumber(appSettings2.getBaseVianaId(selectedRecord.getVianaId()));
                    appSettings2.setCameraNumber(selectedRecord.getCameraNo());
                    onCloudEvent(UiEvent.HDCAMERAS_REC_PLAY_FROM_LIST);
                    break;

                } else if (result == 1222) {
                    showDialog(HdcamerasDialogFactory.DialogType.DIA017_OTHER_IN_USE);
                    break;
                }
                errorMessage = "Judgement start play ERROR";
                showError(errorMessage);
                break;

            case 30318:
                dismissDialog();
                if (result != 0) {
                    errorMessage = "Request cancel delete record file list ERROR";
                    showError(errorMessage);
                    break;
                }
                applyAdapterItem(LoadType.NORMAL);
                break;

            case 30406:
                if (baseNoDisplay != vianaIdRequestBaseNo) {
                    requestReleaseResource();
                    return;
                }
                if (result == 0) {
                    // Even after a successful lock, an account mismatch hides the bottom layout
                    // and shows the mismatch text instead of loading.
                    if (CloudManager.getInstance().isAccountMismatch(appSettings2.getBaseVianaId())) {
                        deviceInUseText.setText(R.string.hdcameras_cloud_usage_device_account_unmatch_login);
                        deviceInUseText.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        connectingView.setEnabled(true);
                        bottomTransparentView.setVisibility(View.GONE);
                        findViewById(R.id.layout_bottom).setVisibility(View.GONE);
                    } else {
                        deviceInUseText.setVisibility(View.GONE);
                        bottomTransparentView.setVisibility(View.VISIBLE);
                        startRefreshRequest();
                    }
                } else if (result == 100) {
                    loadingView.setVisibility(View.GONE);
                    deviceInUseText.setText(R.string.hdcameras_device_is_in_use);
                    deviceInUseText.setVisibility(View.VISIBLE);
                    connectingView.setEnabled(true);
                    bottomTransparentView.setVisibility(View.GONE);
                    findViewById(R.id.layout_bottom).setVisibility(View.GONE);

                    isRefreshing = false;
                    setSwipeEnabled(true);
                } else {
                    errorMessage = "Request lock resource ERROR";
                    showError(errorMessage);
                }
                break;

            case 30407:
                // After unlock, the displayed numbers become the in-use numbers. A base already in
                // use goes straight to refresh; otherwise a lock is requested first.
                if (result == 0 || result == 2) {
                    appSettings2.setInUseCameraNo(cameraNoDisplay);
                    appSettings2.setInUseBaseNo(baseNoDisplay);
                    if (appSettings2.isBaseInUse(appSettings2.getBaseVianaId()))
                        startRefreshRequest();
                    else
                        requestLockResource();
                } else {
                    errorMessage = "Request unlock resource ERROR";
                    showError(errorMessage);
                }
                break;

            case 30813:
            case 30824:
                if (result == 0) {
                    break;
                } else if (result == 721) {
                    dismissDialog();
                    showDialog(HdcamerasDialogFactory.DialogType.DIA127_REC_DELETE_PROTECT_RECORD_FAIL);
                    break;
                }
                errorMessage = "Request transfer record file ERROR";
                showError(errorMessage);
                break;

            default:
                break;
        }
    }

    @Override
    public void applyCameraStatus(BaseInformation bsInfoData1) {
        if (isBottomBarHidden()) {
            return;
        }

        // Only status for the displayed base is handled. sdCardError is left true for statuses 3
        // and 4 and reset for any other.
        if (TextUtils.equals(appSettings2.getBaseVianaId(), bsInfoData1.getVianaId())) {

            sdCardError = true;
            CameraLogger.logTrace("notifySdcardStatusError bsInfoData.getSdCardStatus() = " + bsInfoData1.getSdCardStatus());
            switch (bsInfoData1.getSdCardStatus()) {
                case 3:
                    switchMode(ActionMode2.VIEW);
                    showEmptyMessage(R.string.hdcameras_no_sd_card);
                    break;

                case 4:
                    switchMode(ActionMode2.VIEW);
                    // The dialog is skipped when the empty text already shows the no-SD-card
                    // message, so the two states do not stack.
                    if (emptyText != null && TextUtils
                            .equals(emptyText.getText().toString(), getString(R.string.hdcameras_no_sd_card)))
                        return;
                    showDialog(!isRecordingOnly()
                            ? HdcamerasDialogFactory.DialogType.DIA059_SD_CARD_STATUS_FAILED
                            : HdcamerasDialogFactory.DialogType.DIA127_SD_CARD_STATUS_FAILED);
                    break;

                default:
                    sdCardError = false;
                    break;
            }
        }
    }

    public void updateFilterVisibility(CameraInfo cameraInfo) {
        PresetPosition[] presets = cameraInfo.getPresetPositions();
        // An empty preset array counts as preset 1 having no setting.
        boolean position1hasSetting = presets.length > 0 && presets[0].isEnabled();

        if (!position1hasSetting) {
            filterEnabled = false;

            // Filter state lives on the enum constant and is shared app-wide. Turning it off here
            // also refreshes the list, so filtered-out rows come back.
            if (AppSettings.FilterType.PRESET1_FILTER_TYPE.isEnabled()) {
                AppSettings.FilterType.PRESET1_FILTER_TYPE.setEnabled(false);
                refreshRecordingList();
            }
            filterContainer.setVisibility(View.GONE);
            filterActionCountLayout.setVisibility(View.GONE);
        } else {
            filterEnabled = true;
            filterContainer.setVisibility(View.VISIBLE);
            filterActionCountLayout.setVisibility(View.VISIBLE);
            filterActionCountIcon.setEnabled(AppSettings.FilterType.PRESET1_FILTER_TYPE.isEnabled());
        }
    }

    @Override
    public void applyUpdateStatus(UpdateStatus mUpdateStatus) {
        super.applyUpdateStatus(mUpdateStatus);

        reloadCameraList();
        recordingAdapter.notifyDataSetChanged();
    }

    /**
     * One item can land in several lists. Person records take precedence over motion records, and
     * dropbox membership is independent of both. The kind lists are filled only while the kind
     * filter is on, and preset records only while the preset filter is on.
     */
    public void addRecord(RecordingAdapter.RecordingItem item) {

        if (item.isFavorite()) {
            favoriteList.add(item);
        }

        if (isPresetFilterOn() && item.getRecordKind() == 1) {
            dayRecords.add(item);
        }

        if (isKindFilterOn()) {

            if (item.getSourceType() == 3) {
                dropboxList.add(item);
            }

            if (item.isPersonRecord()) {
                deletedRecords.add(item);
            } else if (item.isMotionRecord()) {
                eventList.add(item);
            }
        }
    }

    protected List<BaseInformation> createLocationCallback() {
        List<BaseInformation> locationDataList = new ArrayList<>();
        List<BaseUnitData> allBase = ModelInterface.getInstance().getBaseInfos(true);

        // Bases are ordered by ascending id before lookup. The list returned by getBaseInfos is
        // sorted in place.
        Collections.sort(allBase, new Comparator<BaseUnitData>() {
            @Override
            public int compare(BaseUnitData value1, BaseUnitData value2) {
                return value1.getId() - value2.getId();
            }
        });
        for (BaseUnitData base : allBase) {
            BaseInformation baseInformation = appSettings2.getBaseInformationData(appSettings2.getBaseNumberString(base.getId()));
            // Bases with no stored information are skipped, so the result can be shorter than the
            // base list or empty.
            if (baseInformation != null) {
                locationDataList.add(baseInformation);
            }
        }
        CameraLogger.logTrace("getAllBaseStation, size = " + locationDataList.size());
        return locationDataList;
    }
}
