package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.NetworkState;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.util.app.CapabilityMapProvider;
import com.zennolor.jp.apcpbdhdcam.security.util.status.StatusHolder;
import com.zennolor.jp.apcpbdhdcam.view.activity.AbstractBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.ListItem;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.TimeBucket;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory.DialogType;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog.PleaseWaitType;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.HdcamerasDialogBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.DropdownController;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos.RecordingAdapter.RecordingItem;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONException;
import org.json.JSONObject;

public class HdcamerasRecordingListActivity extends AbstractBaseActivity implements
            DialogInterface.OnClickListener, DialogInterface.OnKeyListener, View.OnClickListener,
        NetworkState.StatusListener,
        RecordingAdapter.OnItemActionListener, RecordingAdapter.OnItemClickListener, RecordingAdapter.OnItemHoldListener, RecordingAdapter.OnScrollLoadListener
 {
    private int pendingSelectIndex = -1;
    private ArrayList<RecordingItem> recordings = new ArrayList<>();
    private List<ListItem> adapterItems = new ArrayList<>();
    private RecordingAdapter recordingAdapter;
    private ToggleButton cloudSwitch;
    private TextView deviceInUseText;
    private View connectingView;
    private ImageView rightArrow;
    private RecyclerView recordingList;
    private SwipeRefreshLayout refreshLayout;
    private boolean isLoading = false;
    private ActionMode2 actionMode = ActionMode2.VIEW;
    private CheckBox selectAllCheckBox;
    private Button actionButton;
    private boolean isDeleting = false;
    private ViewMode listMode = ViewMode.NORMAL;
    private View dateSelectView;
    Map<Integer, TimeBucket> thumbnailMap = new TreeMap<>();
    private CameraSettings cameraSettings = CameraSettings.getInstance();
    private DropdownController dropdownController;
    private int cloudCount = 0;
    private int localCount = 0;
    private int cameraNumber = 0;
    private boolean isFirstLoad = true;
    public ArrayList<RecordItem> cameraInfos = new ArrayList<>();
    private boolean hasQuickSummary = false;
    private TimeSpan timelineInterval;
    private ListItem actionBar;
    private String currentDialogTag;
    private SwipeRefreshLayout noItemRefreshLayout;
    private boolean cloudEnabled = false;

    @Override
    public void onLoadMore() {
        CameraLogger.logTrace("Load more");
        // placeholder row shown while the next page loads
        recordings.add(null);
        // The insert notification is posted to the list's queue rather than sent inside the
        // current callback. It then reports the placeholder's index at the time it runs.
        recordingList.post(new Runnable() {
            @Override
            public void run() {
                recordingAdapter.notifyItemInserted(recordings.size() - 1);
            }
        });
        if (isBottomBarHidden()) {
            setAdapterItem(LoadType.LOAD_MORE);
        } else {
            applyAdapterItem(LoadType.LOAD_MORE);
        }
        // Load-more is turned off once a page request has been queued.
        setLoadMoreEnabled(false);
    }

    /**
     * Dismisses the dialog recorded in currentDialogTag. It does nothing when no tag is recorded
     * or when the tag is the DIA034 password-miss dialog, which is kept open. The tag is cleared
     * only if a showing dialog was found.
     */
    public void removeCameraDialog() {
        if (TextUtils.isEmpty(currentDialogTag)) {
            return;
        }
        if (DialogType.DIA034_LOGIN_PASSMISS_ERROR.name().equals(currentDialogTag)) {
            return;
        }
        DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(currentDialogTag);
        if (fragment != null && fragment.getShowsDialog()) {
            CameraLogger.logTrace("removeHdcamerasCameraDialog: " + currentDialogTag);
            // Dismissing the deleting please-wait dialog also stops the delete first.
            if (PleaseWaitType.REC003_PLEASE_WAIT_DELETING.name().equals(currentDialogTag)) {
                stopDeleting();
            }
            fragment.dismissAllowingStateLoss();
            CameraLogger.logTrace("dismiss dialog tag : " + currentDialogTag);
            currentDialogTag = "";
        }
    }

    public ViewMode getListMode() {
        return listMode;
    }

    public void updateLayoutVisibility() {
        initViewMode();
        // Leaving view mode always forces the normal list mode, so timeline mode exists only in
        // VIEW.
        if (actionMode != ActionMode2.VIEW && listMode != ViewMode.NORMAL) {
            listMode = ViewMode.NORMAL;
            recordingList.invalidate();
            recordingAdapter.notifyDataSetChanged();
            recordingAdapter.resetViewMode();
        }
        View view;
        int visibility;
        // The bottom bar is shown only with a registered slot, in view mode, and while the
        // device-in-use text is not visible. Otherwise both the bottom bar and the timeline layout
        // are set to GONE.
        if (isSlotUsed() && actionMode == ActionMode2.VIEW && deviceInUseText.getVisibility() != View.VISIBLE) {
            view = findViewById(R.id.layout_bottom);
            visibility = View.VISIBLE;
        } else {
            View bottomLayout = findViewById(R.id.layout_bottom);
            visibility = View.GONE;
            bottomLayout.setVisibility(View.GONE);
            view = findViewById(R.id.layout_timeline);
        }
        view.setVisibility(visibility);
    }

    public TimeSpan getTimelineInterval() {
        return timelineInterval;
    }

    /**
     * True if either the action bar's slot or the stored cameraNumber is registered.
     */
    public boolean isSlotUsed() {
        return cameraSettings.isBaseRegistered(actionBar.getSlotNumber()) ? true : cameraSettings.isBaseRegistered(cameraNumber);
    }

    /**
     * Finds the row whose flags match the in-use camera number and whose column matches the in-use
     * base number, and stores its slot number in cameraNumber. If there is no match or no list, it
     * stores and returns 0.
     */
    public int findCameraNumber() {
        if (adapterItems != null) {
            for (int i = 0; i < adapterItems.size(); i++) {
                ListItem item = adapterItems.get(i);
                if (item.getFlags() != cameraSettings.getInUseCameraNo() || item.getColumn() != cameraSettings.getInUseBaseNo()) {
                } else {
                    cameraNumber = item.getSlotNumber();
                    return cameraNumber;
                }
            }
        }
        cameraNumber = 0;
        return cameraNumber;
    }

    /**
     * Always false while the bottom bar is hidden; otherwise it follows isFirstLoad.
     */
    public boolean isFirstLoadPending() {
        return isBottomBarHidden() ? false : isFirstLoad ? true : false;
    }

    /**
     * Rebuilds cameraInfos with one entry per recording, in list order, and stores booleans as 1
     * or 0. On a JSONException, the entries added before the failure are kept.
     */
    public void buildCameraInfos() {
        RecordingItem item;
        JSONObject json;
        RecordItem info;
        try {
            if (cameraInfos != null) {
                cameraInfos.clear();
            } else {
                cameraInfos = new ArrayList<>();
            }
            if (recordings == null) {
                return;
            }
            for (int k = 0; k < recordings.size(); k++) {
                item = recordings.get(k);
                json = new JSONObject();
                json.put("recordDate", item.getRecordDate());
                json.put("recordKind", item.getRecordKind());
                json.put("withPersonDetection", item.getWithPersonDetection());
                json.put("recordTime", item.getRecordTime());
                json.put("filePath", item.getFilePath());
                json.put("isQuickSummary", item.isQuickSummary() ? 1 : 0);
                json.put("fileProtected", item.isFileProtected() ? 1 : 0);
                json.put("isMute", item.isMuted() ? 1 : 0);
                json.put("recordingDataPosition", k);
                // When the first row is the summary row (its record date equals the
                // timeline-summary string), it is left out of the reported size. For example, 11
                // rows with a summary first give recordSizeList 10.
                if (recordings.size() > 0 && (recordings.get(0)).getRecordDate().equals(getString(R.string.hdcameras_timeline_summary))) {
                    json.put("recordSizeList", recordings.size() - 1);
                } else {
                    json.put("recordSizeList", recordings.size());
                }
                // With a registered slot, only the first row gets playback mode 1, and its
                // position is replaced by the last index. Every other row keeps its own index k.
                if (isSlotUsed() && k == 0) {
                    json.put("playbackMode", 1);
                    json.put("recordingDataPosition", recordings.size() - 1);
                } else {
                    json.put("playbackMode", 0);
                }
                json.put("digaFowarding", item.getDigaForwarding());
                json.put("recordingDataIsDeleted", false);
                info = RecordItem.fromJson(item.getVianaId(), item.getCameraNo(), json);
                cameraInfos.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean hasQuickSummary() {
        return hasQuickSummary;
    }

    public boolean isCameraNumberFive() {
        return cameraNumber == 5 ? true : false;
    }

    public boolean isCameraNumberSix() {
        return cameraNumber == 6 ? true : false;
    }

    @Override
    public void onItemClick(int position, RecordingItem clickedItem) {
        // Taps are ignored while a load is running.
        if (isLoading) {
            return;
        }
        CheckBox checkBox = this.selectAllCheckBox;
        // Select-all is cleared on every toggle, and updateSelectAll below sets it again from the
        // current items.
        checkBox.setChecked(false);
        RecordingItem item = recordings.get(position);
        // with a summary row at the top, list positions are shifted by one
        RecordingItem target = isSlotUsed() && !isFirstLoadPending() && actionMode != ActionMode2.VIEW
                ? recordings.get(position + 1) : recordings.get(position);
        target.setSelected(!target.isSelected());
        recordingAdapter.notifyDataSetChanged();
        int count = countChangedItems();
        updateSelectAll();
        // More than 500 changed items opens the maximum-file dialog. The toggle itself has already
        // been applied.
        if (count > 500) {
            // Stores the same index as the target above, so the over-limit dialog refers to the
            // row that was just toggled.
            pendingSelectIndex = isSlotUsed() && !isFirstLoadPending() && actionMode != ActionMode2.VIEW ? position + 1 : position;
            showMaxFileDialog();
        }
        // The action button stays enabled only while at least one item is changed.
        actionButton.setEnabled(count > 0);
    }

    @Override
    public void setDeviceInfo(final WebSocketMessage info) {
        if (isBottomBarHidden()) return;
        super.setDeviceInfo(info);
        JSONObject request = info.getRequestJson();
        int type = info.getRequestCode();
        // Only request codes 31204, 31208 and 31210 are handled; any other code returns without
        // action.
        switch (type) {
            case 31204: {
                // delete result
                DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(PleaseWaitType.REC003_PLEASE_WAIT_DELETING.name());
                // A delete result is acted on only while the deleting please-wait dialog is still
                // showing. Otherwise the result is dropped.
                if (fragment == null || !fragment.getShowsDialog()) {
                    return;
                }
                dismissDialog();
                final int del = parseDeleteResult(request);
                switch (del) {
                    case 0:
                        CameraLogger.logTrace("delete complete notify >> send refresh list request");
                        // A successful delete reloads the list and returns to view mode. Any
                        // result code not listed below is ignored.
                        applyAdapterItem(LoadType.REFRESH);
                        switchMode(ActionMode2.VIEW);
                        return;
                    case -1:
                    case 721:
                    case 725:
                    case 727:
                        break;
                    default:
                        return;
                }
                break;
            }
            case 31208: {
                dismissDialog();
                final int ret = parseProtectResult(request);
                switch (ret) {
                    case 0:
                        applyCheckedStates();
                        isDeleting = true;
                        return;
                    case -1:
                    case 721:
                    case 725:
                    case 727:
                        break;
                    default:
                        return;
                }
                break;
            }
            case 31210: {
                dismissDialog();
                int pro = parseDownloadResult(request);
                switch (pro) {
                    case 0:
                        applyCheckedStates();
                        isDeleting = true;
                        return;
                    case -1:
                    case 721:
                    case 725:
                    case 727:
                        // Download failures show DIA127 directly, whether or not a slot is
                        // registered.
                        showDialog(DialogType.DIA127_REC_DELETE_PROTECT_RECORD_FAIL);
                        return;
                    default:
                        return;
                }
            }
            default:
                return;
        }
        // Reached only for the failure codes -1, 721, 725 and 727 of a delete or protect result.
        // Which failure dialog is shown depends on whether a slot is registered.
        if (!isSlotUsed()) {
            DialogType dialogType = DialogType.DIA059_REC_DELETE_PROTECT_RECORD_FAIL;
            showDialog(dialogType);
            return;
        }
        DialogType dialogType = DialogType.DIA127_REC_DELETE_PROTECT_RECORD_FAIL;
        showDialog(dialogType);
    }

    @Override
    public void setUpdateStatus(UpdateStatus updateStatus) {
        super.setUpdateStatus(updateStatus);
        reloadCameraList();
        recordingAdapter.notifyDataSetChanged();
    }

    /**
     * The tag is recorded so that removeCameraDialog can find this dialog later.
     */
    protected void showDialog(DialogType type) {
        HdcamerasDialogFactory factory = new HdcamerasDialogFactory(type);
        currentDialogTag = factory.getTitle();
        new DialogPresenter(this, factory).show();
    }

    public void showDialog(DialogConfig config) {
        currentDialogTag = config.getTitle();
        new DialogPresenter(this, config).show();
        CameraLogger.logTrace("show dialog tag : " + currentDialogTag);
    }

    @Override
    public boolean canDialogDisplayed(String vianna) {
        CameraLogger.logTrace("RecordingList canDialogDisplayed check for " + vianna);
        String inuseVianna = cameraSettings.getInUseVianaId();
        if (inuseVianna == null) {
            inuseVianna = cameraSettings.getUserSelectedVianaId();
        }
        CameraLogger.logTrace("inuseVianaId " + cameraSettings.getInUseVianaId() + " UserSelected :" + cameraSettings.getUserSelectedVianaId());
        if (inuseVianna != null && TextUtils.equals(vianna, inuseVianna)) {
            CameraLogger.logTrace("RecordingList canDialogDisplayed check for " + vianna + " need show");
            return true;
        }
        CameraLogger.logTrace("RecordingList canDialogDisplayed check for " + vianna + " no need show");
        return false;
    }

    @Override
    public void showRecordingState() {
        CameraLogger.logTrace("remote connect success");
        final int ID = cameraSettings.getSelectedBaseNumber();
        // Auto-login resets the auto-login index to -1 and sends the saved password for the
        // selected base. If building the request fails, the current dialog is removed instead.
        if (cameraSettings.isAutoLoginEnabled()) {
            try {
                CameraLogger.logTrace("[AutoLogin]Login Request...");
                cameraSettings.setAutoLoginIndex(-1);
                String password = cameraSettings.getLoginPassword(ID);
                JSONObject json = new JSONObject();
                json.put("loginPassword", password);
                cameraSettings.setCameraInfo(json);
                appController.dispatch(UiEvent.START_LOGIN);
            } catch (JSONException e) {
                removeCameraDialog();
                CameraLogger.logError("auto login err", e);
            }
        } else if (cameraSettings.isTopActivityInApp(false) && appController.isReceiverIdle()) {
            CameraLogger.logTrace("To Login-Dialog");
            showBuilderDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP023_REMOTE_LOGIN));
        } else {
            removeCameraDialog();
            CameraLogger.logTrace("wait background [to login]");
        }
    }

    @Override
    public void showStoppedState() {
        // Off the top screen, the current dialog is kept if any stored status has request code
        // 30103, and removed otherwise.
        if (appController.isTopScreen()) {
            super.showStoppedState();
            return;
        }
        StatusHolder statusHolder = new StatusHolder(new CapabilityMapProvider());
        statusHolder.load();
        for (Map.Entry entry : statusHolder.getData().entrySet()) {
            if (((WebSocketData) entry.getValue()).getRequestCode() == 30103) return;
        }
        removeCameraDialog();
    }

    @Override
    public void showPairingDialog() {
        showBuilderDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP021_REMOTE_CONNECTING));
    }

    @Override
    public void showTitle(String baseInfo) {
        if (isBottomBarHidden()) return;
        super.showTitle(baseInfo);
        CameraLogger.logTrace("List notifyBaseInformation in.");
        onSdCardChanged(baseInfo);
        reloadCameraList();
        refreshCloudState();
        recordingAdapter.notifyDataSetChanged();
    }

    @Override
    public void showSubtitle(String baseVianaID) {
        if (isBottomBarHidden()) return;
        super.showSubtitle(baseVianaID);
        CameraLogger.logTrace("List notifyCameraInformation in.");
        reloadCameraList();
        refreshCloudState();
        recordingAdapter.notifyDataSetChanged();
        CameraLogger.logTrace("notifyCameraInformation baseVianaID = " + baseVianaID + ", current Device base = " + actionBar.getCameraId());
        if (TextUtils.equals(baseVianaID, cameraSettings.getInUseVianaId())) {
            CameraInfo cameraInfo = cameraSettings.findCameraByIndex(cameraSettings.getInUseVianaId(), cameraSettings.getInUseCameraNo());
            if (cameraSettings.isSpecialModel(baseVianaID)) {
                updateFilterVisibility(cameraInfo);
            }
        }
    }

    @Override
    public void onScrollEnd(int startPosition, int endPosition) {
        CameraLogger.logTrace("onScrollEnd [firstVisiblePosition] = " + startPosition + "[lastVisiblePosition] = " + endPosition);
        loadThumbnails(startPosition, endPosition);
    }

    @Override
    public void showUser(final String username) {
        CameraLogger.logTrace("Reclist notifyBaseConnection");
        // The one-time lock request runs before the bottom-bar check, so it happens even while the
        // bottom bar is hidden.
        if (initialFlag) {
            initialFlag = false;
            requestLockResource();
        }
        if (isBottomBarHidden()) return;
        super.showUser(username);
        reloadCameraList();
        recordingAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLabel(String number) {
        // Disconnect notices are ignored while the disconnect timer runs.
        if (cameraSettings.isDisconnectTimerRunning()) {
            CameraLogger.logTrace("notifyBaseDisconnection waiting connect websocket again");
            return;
        }
        if (isBottomBarHidden()) return;
        super.showLabel(number);
        CameraLogger.logTrace("baseVianaId:" + number);
        CameraSettings.currentUser = number;
        String viannaId = cameraSettings.getInUseVianaId();
        // Losing the in-use base shows common error 43. Losing any other base only reloads the
        // list.
        if (TextUtils.equals(viannaId, number)) {
            ViewManager.getInstance().showCommonErrorDialog(43, "base station disconnection.");
        } else {
            reloadCameraList();
        }
    }

    @Override
    public void onRemoteModeChanged(boolean isRemote) {
        if (isRemote) {
            appController.resetState();
        }
    }

    public void onRemoteLoginFailed(int result) {
        CameraLogger.logTrace("remote login failed result:" + result);
        switch (result) {
            case 400:
                showDialog(new HdcamerasDialogFactory(DialogType.DIA006_LOGIN_PASS_ERROR));
                break;
            case 401:
                // Result 401 also resets the controller state; 400 does not. Any other code is
                // reported as a communication error.
                showDialog(new HdcamerasDialogFactory(DialogType.DIA034_LOGIN_PASSMISS_ERROR));
                appController.resetState();
                break;
            default:
                showDialog(new HdcamerasDialogFactory(DialogType.DIA082_COMMUNICATION_ERROR));
                break;
        }
    }

    public void setCloudCount(int n) {
        // In timeline mode the count goes to localCount; otherwise it goes to cloudCount.
        if (listMode == ViewMode.TIME_LINE) {
            localCount = n;
        } else {
            cloudCount = n;
        }
    }

    // orders record dates newest first
    private class DateComparator implements Comparator {
        public int compareDates(String s1, String s2) {
            Date d2 = parseRecordDate(s2);
            Date d1 = parseRecordDate(s1);

            // If either date fails to parse, the pair compares as equal.
            return d2 != null && d1 != null ? d2.compareTo(d1) : 0;
        }

        @Override
        public int compare(Object first, Object second) {
            return compareDates((String) first, (String) second);
        }
    }

    public enum TimeSpan {
        NORMAL,
        ONE_HOURS,
        THIRTY_MIN,
        TEN_MIN
    }

    public enum ViewMode {
        NORMAL, TIME_LINE
    }

    private enum LoadType {
        NORMAL, LOAD_MORE, REFRESH, CHANGE_DATE, TIMElINE;
    }

    public enum ActionMode2 {
        VIEW, DELETE, PROTECT, DROPBOX, DIGA
    }

}
