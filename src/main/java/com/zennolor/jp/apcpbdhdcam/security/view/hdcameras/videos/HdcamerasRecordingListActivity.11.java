package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.NetworkState;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.TimelineBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.SingleChoiceDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.HdcamerasDialogBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.DropdownController;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists recordings for the date selected in dateList, as a plain list or a timeline. It also has
 * modes that check items for delete, protect, DIGA or Dropbox actions. Throughout,
 * isBottomBarHidden() picks between setAdapterItem and applyAdapterItem for reloads, and between
 * the cloud and device delete requests.
 */
public class HdcamerasRecordingListActivity extends HdcamConnectBaseActivity
        implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener, View.OnClickListener,
        NetworkState.StatusListener,
        RecordingAdapter.OnItemHoldListener,
        RecordingAdapter.OnItemClickListener,
        RecordingAdapter.OnScrollLoadListener,
        RecordingAdapter.OnItemActionListener {

    private static CameraSettings.FilterType hdrHelpImage;


    public enum ViewMode {
        NORMAL,
        TIME_LINE
    }

    private enum LoadType {
        NORMAL, LOAD_MORE, REFRESH, CHANGE_DATE, TIMElINE
    }

    public enum TimeSpan {
        NORMAL, ONE_HOURS, THIRTY_MIN, TEN_MIN
    }

    public enum ActionMode2 {
        VIEW, DELETE, PROTECT, DROPBOX, DIGA;
    }



    private TextView countText;

    private Button actionButton;

    RelativeLayout rootLayout;

    private ToggleButton cloudSwitch;

    private ImageView iconView;

    private TextView dateText;

    private View contentView;

    private View deleteButton;

    private View bottomBarView;

    private View dateBar;

    private View connectingView;

    private View dateSelectView;

    private ImageView normalListIcon;

    private ImageView infoIcon;

    private RecyclerView recordingList;

    /**
     * Index into recordings whose check was toggled before a max-file dialog; -1 means no single
     * item is pending.
     */
    private int pendingSelectIndex = -1;

    private List<String> dateList = new ArrayList<>();

    private ArrayList<RecordingAdapter.RecordingItem> recordings = new ArrayList<>();

    private boolean isLoading = false;

    private boolean isRefreshing = false;

    /**
     * Index into dateList. btn_next_day moves toward 0 and btn_prev_day toward the last entry, so
     * index 0 is the newest reachable date.
     */
    private int dateIndex = 0;

    private ActionMode2 actionMode = ActionMode2.VIEW;

    private boolean isSelectMode = false;

    private boolean ignoreResponses = false;

    private RecordingAdapter.RecordingItem selectedItem;

    private boolean isDeleting = false;

    private ThumbnailManager thumbnailManager = ThumbnailManager.getInstance();

    private File recordingDir;

    private ViewMode listMode = ViewMode.NORMAL;

    private String currentDialogTag;

    private RecordingAdapter recordingAdapter;

    /**
     * TreeMap keeps buckets ordered by their integer key.
     */
    Map<Integer, TimelineBuilder.TimeBucket> thumbnailMap = new TreeMap<>();

    private PopupMenu popupMenu = null;

    private ArrayList<RecordingAdapter.RecordingItem> cachedRecordings = new ArrayList<>();

    private ArrayList<RecordingAdapter.RecordingItem> allRecordings = new ArrayList<>();

    private CameraSettings appSettings2 = CameraSettings.getInstance();

    private boolean isFirstLoad = true;

    private DropdownController dropdownController;

    private boolean cloudEnabled = false;

    private TimeSpan timelineInterval;

    private String cameraTitle;

    @Override
    public void onClick(DialogInterface dlg, final int which) {
        // Dialog buttons are routed by the tag of the dialog last shown. Clicks with no tag, or
        // from a fragment no longer showing as a dialog, are dropped.
        if (TextUtils.isEmpty(currentDialogTag)) return;

        DialogFragment frag = (DialogFragment) getFragmentManager().findFragmentByTag(currentDialogTag);
        if (frag == null || !frag.getShowsDialog()) return;

        String tag = currentDialogTag;

        if (HdcamerasDialogFactory.DialogType.DIA019_REC_CONFIRM_DELETE_RECORD.name().equals(tag)) {
            if (which != DialogInterface.BUTTON_POSITIVE) return;

            if (isBottomBarHidden()) {
                requestDeleteCloudRecordings();
            } else {
                requestDeleteRecordings();
            }
        } else if (HdcamerasDialogFactory.DialogType.DIA020_REC_DELETED_RECORD.name().equals(tag)) {
            if (which != DialogInterface.BUTTON_POSITIVE) return;
            // Notify UI deletion completed, then reload the list
            CameraLogger.logTrace("delete complete notify >> send refresh list request");
            if (isBottomBarHidden()) {
                setAdapterItem(LoadType.REFRESH);
            } else {

                applyAdapterItem(LoadType.REFRESH);
            }
            switchMode(ActionMode2.VIEW);
        } else if (HdcamerasDialogFactory.DialogType.DIA093_REC_PROTECTED_RECORD.name().equals(tag)) {
            if (which != DialogInterface.BUTTON_POSITIVE) return;
            // DIGA reloads from the source. Dropbox and the other modes instead copy each item's
            // checked state into local item state without reloading.
            if (actionMode == ActionMode2.DIGA) {
                applyAdapterItem(LoadType.REFRESH);

            } else if (actionMode == ActionMode2.DROPBOX) {

                if (recordings != null && !recordings.isEmpty()) {
                    for (RecordingAdapter.RecordingItem item : recordings) {
                        // Checked maps to dropbox state 1, unchecked to 0.
                        item.setDropboxState(item.isChecked() ? 1 : 0);
                    }
                }

            } else {
                if (recordings != null && !recordings.isEmpty()) {
                    for (RecordingAdapter.RecordingItem item : recordings) {
                        item.setProtected(item.isChecked());
                    }
                }

            }
            CameraLogger.logTrace("update adapter local");
            recordingAdapter.notifyDataSetChanged();
            // The action button stays enabled only while countChangedItems() reports at least one
            // item.
            actionButton.setEnabled(countChangedItems() > 0);
        } else if (PleaseWaitDialog.PleaseWaitType.REC003_PLEASE_WAIT_DELETING.name().equals(tag)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                startDeleteRequest();
            }
        } else if (SingleChoiceDialog.ListDialogMode.REC011_DATE_LIST.name().equals(tag)) {
            // Only a non-negative list position is a date choice; it is used directly as the
            // dateList index.
            if (which > -1) {
                dateIndex = which;
                dateText.setText(getSelectedDate());
                cameraTitle = getSelectedDate();
                updateButtonStates();

                if (isBottomBarHidden()){
                    setAdapterItem(LoadType.CHANGE_DATE);
                }else {
                        applyAdapterItem(LoadType.CHANGE_DATE);
                }
            }
        }else if (HdcamerasDialogFactory.DialogType.DIA059_REC_DELETE_PROTECT_RECORD_FAIL.name().equals(tag)) {
            if (which != DialogInterface.BUTTON_POSITIVE) return;
            applyAdapterItem(LoadType.REFRESH);
            switchMode(ActionMode2.VIEW);
        }  else if (HdcamerasDialogFactory.DialogType.DIA127_REC_DELETE_PROTECT_RECORD_FAIL.name().equals(tag)) {
            if (which != DialogInterface.BUTTON_POSITIVE) return;

            applyAdapterItem(LoadType.REFRESH);
            switchMode(ActionMode2.VIEW);
        } else if (HdcamerasDialogFactory.DialogType.DIA006_LOGIN_PASS_ERROR.name().equals(tag)) {
            if (which != DialogInterface.BUTTON_POSITIVE) return;
            CameraLogger.logTrace("To Login-Dialog");
            showBuilderDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP023_REMOTE_LOGIN));
        } else if (HdcamerasDialogFactory.DialogType.DIA083_MAX_FILE_RECORDING.name().equals(tag)
                || HdcamerasDialogFactory.DialogType.DIA095_MAX_FILE_PROTECT_RECORDING.name().equals(tag)
                || HdcamerasDialogFactory.DialogType.DIA0143_MAX_FILE_DIGA_DROPBOX_RECORDING.name().equals(tag)) {

            // With no pending item the whole selection is cleared. Otherwise only that item's
            // check is flipped, and the marker is reset so a later dialog cannot reuse it. A
            // pending index must still be valid in recordings.
            if (pendingSelectIndex == -1) {
                setAllItemsChecked(false);
                applyItemSelection();
            } else {
                RecordingAdapter.RecordingItem item = recordings.get(pendingSelectIndex);
                item.setChecked(!item.isChecked());
                pendingSelectIndex = -1;
            }
            updateSelectAll();
            recordingAdapter.notifyDataSetChanged();

            actionButton.setEnabled(countChangedItems() > 0);
        }


    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Returning false leaves key handling to the dialog's default behaviour.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Repeated clicks are blocked, except select-all, which is always let through.
        if (!canClick()) {
            if (v.getId() != R.id.btn_check_check_all) {
                CameraLogger.logTrace("Cannot click muiti times");
                return;

            }
        }
        switch (v.getId()) {

            case R.id.filter_action_count:
            case R.id.filter_type_3:
            case R.id.filter_type_1:
            case R.id.filter_type_2:
            case R.id.filter_type_4:
            case R.id.filter_type_5:
            case R.id.filter_type_6:
                // The filter is toggled before the list refresh so the refresh sees the new
                // filter, and labels are updated last.
                toggleFilterByView(v);
                refreshRecordingList();
                updateFilterLabels(true);
                break;
            case R.id.btn_cancel_progress:
                CameraLogger.logTrace("on Click btn cancel REC003");
                startDeleteRequest();
                break;
            case R.id.btn_check_check_all:
                updateSelectionState();
                break;
            case R.id.btn_cancel:
                // Edit from the timeline switches to the normal list and sets isSelectMode.
                // Cancelling returns to the timeline, but not while a delete is in progress.
                if (listMode == ViewMode.NORMAL && isSelectMode && !isDeleting) {
                    listMode = ViewMode.TIME_LINE;
                    switchTimeLine();
                    isSelectMode = false;
                }
                scrollToCheckedFilter();
                switchMode(ActionMode2.VIEW);
                updateModeSelection(true);
                isDeleting = false;
                break;
            case R.id.btn_action:
                // Stop any fling so the checked set cannot change while the action starts.
                recordingList.stopScroll();
                if (actionMode == ActionMode2.DELETE) {
                    showDialog(HdcamerasDialogFactory.DialogType.DIA019_REC_CONFIRM_DELETE_RECORD);
                } else if (actionMode == ActionMode2.PROTECT) {
                    sendProtectRequest();
                } else if (actionMode == ActionMode2.DIGA) {
                    sendDigaTransfer();
                } else if (actionMode == ActionMode2.DROPBOX) {
                    sendDropboxTransfer();
                }
                break;
            case R.id.btn_next_day:
                if (dateList == null || dateList.isEmpty()) return;
                if (dateIndex > 0) {
                    dateIndex--;
                    dateText.setText(getSelectedDate());
                    updateButtonStates();
                    // While a load is running, only the index and label change; no new load is
                    // started for that date.
                    if (!isLoading) {
                        if (isBottomBarHidden()) {
                            setAdapterItem(LoadType.CHANGE_DATE);
                        } else {
                            applyAdapterItem(LoadType.CHANGE_DATE);
                        }
                    }

                }
                break;
            case R.id.img_normal_list:
            case R.id.layout_button_normal:
                // The preference and tab highlight are saved before the early returns, so they
                // change even when the view itself does not switch.
                appSettings2.setTimelineMode(false);
                normalListIcon.setSelected(false);
                infoIcon.setSelected(true);
                updateTabColors(false);
                if (isRefreshing || isLoading || recordings.isEmpty()) {
                    return;
                }

                if (listMode == ViewMode.NORMAL) {
                    return;
                }
                listMode = ViewMode.NORMAL;

                // Both view switches reset the timeline interval to one hour.
                timelineInterval = TimeSpan.ONE_HOURS;
                switchTimeLine();
                break;
            case R.id.img_timeline_list:
            case R.id.layout_button_timeline:
                appSettings2.setTimelineMode(true);
                normalListIcon.setSelected(true);
                infoIcon.setSelected(false);
                updateTabColors(true);
                if (isRefreshing || isLoading || recordings.isEmpty()) {
                    return;
                }

                if (listMode == ViewMode.TIME_LINE) {

                    return;
                }

                timelineInterval = TimeSpan.ONE_HOURS;
                listMode = ViewMode.TIME_LINE;

                switchTimeLine();
                break;
            case R.id.switch_cloud:
                // Ignored during a load or refresh so two list sources are never fetched at once.
                if (!isRefreshing && !isLoading) {
                    setSwipeEnabled(false);
                    if (isBottomBarHidden()) {
                        cloudEnabled = false;
                        cloudSwitch.setChecked(cloudEnabled);
                        // If playback is not locked yet, the lock is requested first. If it is
                        // already held, the list is reset and refreshed directly.
                        if (!appSettings2.isPlaybackLocked(appSettings2.getBaseVianaId())) {
                            requestLockResource();
                        } else {
                            resetRecordingList();
                            startRefreshRequest();
                        }

                    } else {
                        cloudEnabled = true;
                        cloudSwitch.setChecked(cloudEnabled);
                        requestDateListFromCloud();
                    }
                    // CloudManager gets the new cloudEnabled value even before the request sent
                    // above has finished.
                    CloudManager.getInstance().setRecordingListReferenceDevice(cloudEnabled);
                }
                break;
            case R.id.btn_prev_day:
                recordingList.stopScroll();
                if (dateList == null || dateList.isEmpty()) return;
                if (dateIndex < dateList.size() - 1) {
                    dateIndex++;
                    dateText.setText(getSelectedDate());
                    updateButtonStates();

                    if (!isLoading) {
                        if (isBottomBarHidden()) {
                            setAdapterItem(LoadType.CHANGE_DATE);
                        } else {
                            applyAdapterItem(LoadType.CHANGE_DATE);
                        }
                    }
                }
                break;
            case R.id.btn_select_date:
                // The date picker is only offered in VIEW mode, so the date cannot change while
                // items are checked for an action.
                if (actionMode != ActionMode2.VIEW) {
                    return;
                }
                if (dateList == null || dateList.isEmpty()) return;
                showDateSelectDialog(dateList, dateIndex);
                break;
            case R.id.button_delete:
                CameraLogger.logTrace("Click MODE DELETE with [mIsLoadingGetRecordFileList] = " + isLoading);
                if (isRefreshing || isLoading) {
                    return;
                }
                switchMode(ActionMode2.DELETE);
                break;
            case R.id.button_protect:
                CameraLogger.logTrace("Click MODE PROTECT with [mIsLoadingGetRecordFileList] = " + isLoading);
                if (isRefreshing || isLoading) {
                    return;
                }
            switchMode(ActionMode2.PROTECT);
                break;
            case R.id.button_diga:
                if (isRefreshing || isLoading) {
                    return;
                }
                // DIGA mode needs at least one recording; delete and protect do not check this.
                if (recordings.isEmpty()) return;


                switchMode(ActionMode2.DIGA);
                break;
            case R.id.txt_edit:
                // The timeline is switched to the normal list before the emptiness checks. An
                // early return therefore still leaves the normal list showing, with isSelectMode
                // set.
                scrollToCheckedFilter();
                if (listMode == ViewMode.TIME_LINE) {
                    listMode = ViewMode.NORMAL;
                    switchTimeLine();
                    isSelectMode = true;
                }
                if (isBottomBarHidden()) {
                    // A hidden bottom bar checks the loaded recordings; otherwise the check uses
                    // allRecordings.
                    if (isRefreshing || isLoading || recordings.isEmpty()) {
                        return;
                    }

                } else {
                    if (isRefreshing || isLoading) return;
                    if (allRecordings.isEmpty()) return;
                }
                showActionMenu();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // light status bar
        getWindow().getDecorView().setSystemUiVisibility(8192);
        appSettings2.applySelectedNumbers();
        setContentView(R.layout.hdcameras_recording_list_activity_new_ui);
        recordingDir = thumbnailManager.getRecordingThumbnailFolder();

        ActionBarFactory baseActionBarFactory = new ActionBarFactory();
        baseActionBarFactory.createActionBar(this, ActionBarFactory.ActionBarScreen.RECORDING_LIST);

        ActionBar actionBar = getActionBar();

        // Without an action bar, these header views and their listeners are never set and stay
        // null.
        if (actionBar != null) {
            View customView = actionBar.getCustomView();
            countText = (TextView) customView.findViewById(R.id.txt_edit);
            countText.setText(R.string.hdcameras_recording_list_select);
            countText.setOnClickListener(this);

            deleteButton = customView.findViewById(R.id.button_delete);
            deleteButton.setOnClickListener(this);

            contentView = customView.findViewById(R.id.button_protect);
            contentView.setOnClickListener(this);

            bottomBarView = customView.findViewById(R.id.button_delete_anchor);
            dateBar = customView.findViewById(R.id.button_protect_anchor);

            connectingView = customView.findViewById(R.id.icon_home_anchor);
            dateSelectView = customView.findViewById(R.id.icon_home);
        }

        // Views must be bound and the list set up before switchMode(VIEW), which updates those
        // views.
        initViewMode();
        bindViews();
        setupRecordingList();
        switchMode(ActionMode2.VIEW);
        // Clears the stored play selection and the cloud record query so a fresh screen does not
        // reuse them.
        appSettings2.putProperty("HdCamerasPlaySelectItem", null);
        CloudManager.getInstance().clearRecordQuery();


    }

    /**
     * Orders date strings newest first: compare("earlier", "later") returns
     * later.compareTo(earlier), which is positive. If either string fails to parse, the pair
     * counts as equal. Elements must be Strings, or the cast throws.
     */
    private class DateComparator implements Comparator {
        public int compareDates(String o1, String o2) {
            Date date1 = parseRecordDate(o2);
            Date date2 = parseRecordDate(o1);
            if (date1 != null && date2 != null)
                return date1.compareTo(date2);
            else return 0;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareDates((String) lhs, (String) rhs);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is swallowed while clicks are blocked or a refresh runs.
            if (!canClick()) {
                return true;
            }
            if (isRefreshing) {
                return true;
            }
            ActionMode2 mode = startOutsideHouseConnect();
            // In VIEW mode, back leaves the screen. If playback is locked, request 30407 with kind
            // 0 is sent first, and later responses are ignored while the wait dialog shows.
            if (mode == ActionMode2.VIEW) {
                if (appSettings2.isPlaybackLocked(appSettings2.getBaseVianaId())) {
                    CameraLogger.logTrace("isHdcamerasPlaybackLocked true");
                    try {
                        JSONObject jsObj = new JSONObject();
                        jsObj.put("kind", 0);
                        sendRecordingRequest(30407, jsObj);
                        // Set right after sending so responses arriving during the wait dialog are
                        // ignored.
                        ignoreResponses = true;
                        showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
                        return true;
                    } catch (JSONException e) {
                        CameraLogger.logError(e.getMessage());
                        showError("JSON ERROR");
                        return true;
                    }
                } else {
                    CameraLogger.logTrace("isHdcamerasPlaybackLocked false");
                    appController.navigate(ScreenId.START_HOME);

                }
             return true;
            }else {
                // In any action mode, back behaves like the cancel button and returns to VIEW.
                if (listMode == ViewMode.NORMAL && isSelectMode && !isDeleting) {
                    listMode = ViewMode.TIME_LINE;
                    switchTimeLine();
                    isSelectMode = false;
                }
                scrollToCheckedFilter();
                switchMode(ActionMode2.VIEW);
                updateModeSelection(true);
                isDeleting = false;
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dialogs are removed on pause so none remain attached after the activity is hidden.
        removeDialogOnPause();
    }
}
