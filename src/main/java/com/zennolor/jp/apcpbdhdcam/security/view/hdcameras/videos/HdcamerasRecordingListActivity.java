/*
 * Lists one camera's recordings for one chosen date and lets the user play, delete, protect or
 * forward them. Picking a camera in the dropdown leads to a resource-lock request (30406), then a
 * date-list request (30303), then paged record-list requests (30304) sent by applyAdapterItem.
 * Replies come back through applyDeviceInfo into handleResponse. They are parsed into
 * RecordingItem rows, kept in allRecordings and the filter buckets, and copied by addRecordings
 * into recordings, the list the adapter draws. While cloudEnabled is set (isBottomBarHidden),
 * base-unit replies are dropped and onCloudEvent handles the cloud replies 50001, 50002 and 50003.
 * Thumbnails are fetched one at a time: loadThumbnails queues positions in pendingIndices,
 * handler11 sends a 30203 request for the head of the queue, and each matching 30203 reply
 * triggers the next.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.ToggleButton;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.NetworkState;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.TimelineBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.DropdownController;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Bitmap;
import android.text.TextUtils;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CameraListAdapter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.SingleChoiceDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos.RecordingAdapter.RecordingItem;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import android.support.v7.widget.DefaultItemAnimator;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ApiResult;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import android.view.Gravity;
import android.view.ViewGroup;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory.DialogType;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog.PleaseWaitType;
import android.view.Menu;
import android.view.MenuItem;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.HdcamerasDialogBuilder;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CameraListAdapter.ListItem;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.TimelineBuilder.TimeBucket;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home.DetectionArea;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;
import com.zennolor.jp.apcpbdhdcam.security.util.app.CapabilityMapProvider;
import com.zennolor.jp.apcpbdhdcam.security.util.status.StatusHolder;
import com.zennolor.jp.apcpbdhdcam.view.activity.AbstractBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.KeyEvent;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.controller.MultiNetworkState;
import com.zennolor.jp.apcpbdhdcam.security.controller.PairNetworkState;


/**
 * The activity is itself the listener for dialogs, views, network status and the four
 * RecordingAdapter callbacks, so each event lands in one of its methods. setupRecordingList
 * registers the adapter callbacks, and bindViews and onCreate register the view clicks. Most state
 * lives in fields shared by these callbacks, so the order in which replies and taps arrive decides
 * what the screen shows.
 */
public class HdcamerasRecordingListActivity extends HdcamConnectBaseActivity
        implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener,
        View.OnClickListener, NetworkState.StatusListener,
        RecordingAdapter.OnItemActionListener,
        RecordingAdapter.OnItemClickListener,
        RecordingAdapter.OnItemHoldListener, RecordingAdapter.OnScrollLoadListener {

    /**
     * Assigned in bindViews from actionLayout. applyModeLayout shows it in the selection modes and
     * hides it in VIEW, so it is the container for the select-all box and the action button.
     */
    RelativeLayout rootLayout;
    private RecyclerView recordingList;
    private FrameLayout listContainer;
    private View contentView;
    private TextView countText;
    private Button actionButton;
    /**
     * The custom manager defined below. It is kept in a field because the thumbnail code reads
     * findFirstVisibleItemPosition and findLastVisibleItemPosition from it after each layout.
     */
    private CustomLinearLayoutManager layoutManager;
    private RecordingAdapter recordingAdapter;

    private int selectedIndex = -1;
    private ListItem selectedEntry;
    private List<ListItem> entryList = new ArrayList<>();
    private DropdownController dropdownController;
    private File targetFile;
    private RecordingAdapter.RecordingItem currentRecording;

    /**
     * True from the moment applyAdapterItem or a cloud file request goes out until the 30304 or
     * 50002 reply clears it. onItemClick, onItemAction, the date arrows and the mode buttons
     * refuse to act while it is set, so a half-loaded page cannot be changed.
     */
    private boolean isLoading = false;
    /**
     * Set whenever a lock, release, date-list or record-list request is sent, and cleared once its
     * reply is handled. refreshRecordingList, the back key and the mode buttons return early while
     * it is set.
     */
    private boolean isRefreshing = false;
    private boolean allSelected = false;
    /**
     * Sent as startPosition in the 30304 request. NORMAL, CHANGE_DATE and REFRESH reset it to 1.
     * addRecordings then sets it to allRecordings.size() + 1, so after 100 loaded records the next
     * LOAD_MORE asks from record 101.
     */
    private int currentPage = 1;
    /**
     * Index into dateList. The list is sorted newest first, so 0 is the newest date: btn_next_day
     * lowers the index and btn_prev_day raises it.
     */
    private int dateIndex = 0;
    /**
     * Queue of row positions whose thumbnails still need a 30203 request. loadThumbnails fills it,
     * processPendingRecording takes one from the head, and clearPendingLoad empties it.
     */
    private List<Integer> pendingIndices = new ArrayList();

    /**
     * VIEW for browsing, or one of the selection modes. Most counting and checking helpers branch
     * on it, and switchMode is the only place that assigns it.
     */
    private ActionMode2 actionMode = ActionMode2.VIEW;

    /**
     * Set when txt_edit had to leave the timeline for the flat list. Cancel and back then switch
     * the timeline on again, but only while isDeleting is false.
     */
    private boolean isSelectMode = false;
    /**
     * Set by the back key after it sends a 30407 release. From then on applyDeviceInfo drops every
     * listed reply except 30407, which resets the in-use numbers and navigates home.
     */
    private boolean ignoreResponses = false;
    private boolean isDeleting = false;
    private boolean shareFiles = false;
    public enum ViewMode {
        NORMAL, TIME_LINE
    }
    /**
     * Current drawing mode of the list. initViewMode recomputes it from the saved preference, and
     * switchTimeLine and the tab buttons change it.
     */
    private ViewMode listMode = ViewMode.NORMAL;

    /**
     * Timeline groups keyed by an Integer, shared with RecordingAdapter through its constructor.
     * The map is therefore cleared and refilled in place rather than replaced. A TreeMap keeps the
     * keys in ascending order for the adapter.
     */
    Map<Integer, TimelineBuilder.TimeBucket> thumbnailMap = new TreeMap<>();
    Map<Integer, Integer> groupCounts = new TreeMap<>();

    private PopupMenu popupMenu = null;
    /**
     * A private TimelineBuilder that builds the timeline map from rows. filterManager and
     * sharedTimelineBuilder use TimelineBuilder.getInstance() instead.
     */
    TimelineBuilder groupManager = new TimelineBuilder();

    private List<RecordingAdapter.RecordingItem> protectList = new ArrayList<>();
    /**
     * Filled by addRecord with rows whose isMotionRecord() is true and whose isPersonRecord() is
     * false, while a filter type is active. filterRecordingsByType adds it when MOTION_FILTER_TYPE
     * is on.
     */
    private List<RecordingAdapter.RecordingItem> eventList = new ArrayList<>();
    /**
     * Filled by addRecord with rows whose getRecordType() is 3, while a filter type is active.
     * filterRecordingsByType adds it when MANUAL_FILTER_TYPE is on.
     */
    private List<RecordingAdapter.RecordingItem> dropboxList = new ArrayList<>();
    /**
     * Filled by addRecord with rows whose isPersonRecord() is true, while a filter type is active.
     * filterRecordingsByType adds it when PERSON_FILTER_TYPE is on.
     */
    private List<RecordingAdapter.RecordingItem> deletedRecords = new ArrayList<>();
    /**
     * A summary row rebuilt by parseRecordList and filterRecordingsByType from the record at the
     * end of the list. filterRecordingsByType puts it at index 0 of the filtered result.
     */
    private RecordingAdapter.RecordingItem selectedRecording = null;

    /**
     * The result of filterRecordingsByType. The same object is cleared and refilled on every call,
     * so a caller that keeps the returned list sees it change on the next call.
     */
    private ArrayList<RecordingAdapter.RecordingItem> cachedRecordings = new ArrayList<>();
    private List<CameraListAdapter.ListItem> adapterItems = new ArrayList<>();

    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1000) {
                processPendingRecording();
            }
            return false;
        }
    });

    private DialogFragment dialogFragment;
    private String currentDialogTag;
    private String cameraTitle;

    private CameraSettings cameraSettings = CameraSettings.getInstance();
    private int cloudCount = 0;
    private int localCount = 0;
    /**
     * Slot number found by findCameraNumber. It is read by isRecordingOnly, isCameraNumberFive and
     * isCameraNumberSix, and by parseRecordList to check preset support.
     */
    private int cameraNumber = 0;
    /**
     * Starts true and is read by isLocalSource, loadItemThumbnail, loadThumbnails and showHint to
     * choose whether a row index is shifted by one.
     */
    private boolean isFirstLoad = true;
    private boolean cloudRegistered = false;
    public List<Integer> selectedPositions = new ArrayList<>();
    public ArrayList<RecordItem> cameraInfos = new ArrayList<>();
    /**
     * Becomes true only when parseRecordList meets a record whose isQuickSummary is 1. The cloud
     * parsers set it back to false. isHeaderShown and hasQuickSummary() return it, and the
     * counting helpers then start at index 1.
     */
    private boolean hasQuickSummary = false;
    /**
     * Set by lockControls and applyCameraStatus. While it is true, updateButtonStates keeps both
     * date arrows disabled. onSDcardChanged and a successful 30303 reply clear it.
     */
    private Boolean sdCardError = false;
    /**
     * Filled by addRecord with records whose record kind is 1 while the preset-1 filter is on.
     * filterRecordingsByType uses it for the PRESET1 filter.
     */
    private List<RecordingAdapter.RecordingItem> dayRecords = new ArrayList<>();
    private List<RecordingAdapter.RecordingItem> hourRecords = new ArrayList<>();
    /**
     * Filled by addRecord with every row whose isFavorite() is true. filterRecordingsByType
     * returns it when PROTECT is the only filter on.
     */
    private List<RecordingAdapter.RecordingItem> favoriteList = new ArrayList<>();
    private List<RecordingAdapter.RecordingItem> archivedList = new ArrayList<>();
    private List<RecordingAdapter.RecordingItem> digaList = new ArrayList<>();
    private TimelineBuilder sharedTimelineBuilder = TimelineBuilder.getInstance();
    private boolean listUpdated = false;

    /**
     * Layout manager that logs an IndexOutOfBoundsException from layout instead of letting it
     * crash the app. RecyclerView throws that exception when the adapter's data changed without a
     * matching notify call; here such a layout pass is abandoned and the next one draws the list.
     */
    public class CustomLinearLayoutManager extends LinearLayoutManager {
        public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            // With auto-measure off, RecyclerView measures itself from its own layout parameters
            // instead of laying out the children first to find its size.
            setAutoMeasureEnabled(false);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
                setAutoMeasureEnabled(false); // Prevent auto-measurement during layout
            } catch (IndexOutOfBoundsException e) {
                CameraLogger.logErrorTrace("IndexOutOfBoundsException in RecyclerView happens");
                // Handle the exception, just log the error
            }
        }

        /**
         * Returning false makes RecyclerView skip the pre-layout pass that predictive animations
         * need. DefaultItemAnimator still animates with the simpler post-layout information.
         */
        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false; // Disable predictive animations
        }
    }

    /**
     * The rows the adapter draws, handed to it in setupRecordingList. Index 0 may be a summary
     * row, and during load-more the last entry is a null placeholder that addRecordings removes.
     */
    private ArrayList<RecordingAdapter.RecordingItem> recordings = new ArrayList<>();

    private ToggleButton cloudSwitch;
    private View dateSelectView;
    private View bottomBarView;
    private View bottomDivider;
    private CheckBox selectAllCheckBox;
    private TextView emptyText;
    private TextView dateText;
    private TextView dayLabel;
    private Button cancelButton;
    private HorizontalScrollView filterScrollView;
    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout noItemRefreshLayout;
    private LinearLayout bottomBar;
    private View leftTab;
    private RelativeLayout bottomLayout;

    private LinearLayout filterContainer;
    private LinearLayout dateLeftLayout;
    private View calendarView;
    private ImageView rightArrow;
    private CameraListAdapter.ListItem actionBar;
    private TextView dateFilterLabel;
    private View dateBar;
    private View headerView;
    private View footerView;
    private TextView filterTitleText;
    private TextView filterValueText;
    private TextView filterCountText;
    private TextView filterNoteText;
    private LinearLayout filterButtonLayout;
    private ImageView iconView;
    private TextView deviceInUseText;
    private View loadingView;
    private View connectingView;
    private LinearLayout filterActionCountLayout;
    private ImageView filterActionCountIcon;
    private RelativeLayout digaLayout;
    private RelativeLayout deleteLayout;
    private RelativeLayout protectLayout;
    private RelativeLayout dropboxLayout;
    private View digaSelectedView;
    private View deleteSelectedView;
    private View protectSelectedView;
    private ImageView digaIcon;
    private ImageView deleteIcon;
    private ImageView protectIcon;
    private ImageView dropboxIcon;
    private ImageView infoIcon;
    private ImageView normalListIcon;

    /**
     * Sorts display date strings newest first. The arguments are parsed in swapped order, so
     * compare(a, b) returns parse(b).compareTo(parse(a)). If either string fails to parse it
     * returns 0, and because Collections.sort is stable, that pair keeps its incoming order.
     */
    private class DateComparator implements Comparator<String> {

        @Override
        public int compare(String recordDate1, String recordDate2) {
            Date date1 = parseRecordDate(recordDate2);
            Date date2 = parseRecordDate(recordDate1);

            if (date1 != null && date2 != null) {
                return date1.compareTo(date2);
            }

            return 0;
        }
    }

    /**
     * Dates in display format, newest first. It comes from parseRecordDateList for the base unit,
     * or from CloudManager's cache or a 50001 reply in cloud mode. clearDateSelection empties it,
     * after which getSelectedDate returns null.
     */
    private List<String> dateList = new ArrayList<>();
    /**
     * Copy of the last date list from a 30303 reply. dateIndex goes back to 0 only when a new list
     * differs from this copy, so refreshing an unchanged list keeps the chosen date.
     */
    private List<String> cachedDateList = new ArrayList<>();

    /**
     * Set by initViewMode to ONE_HOURS in timeline mode and NORMAL otherwise. The timeline buttons
     * also set it, and getTimeSpan returns it.
     */
    private TimeSpan timelineInterval;

    public enum TimeSpan {
        NORMAL,
        ONE_HOURS,
        THIRTY_MIN,
        TEN_MIN
    }

    private static ScreenId screenId;

    private enum LoadType {
        NORMAL, LOAD_MORE, REFRESH, CHANGE_DATE, TIMElINE
    }

    /**
     * The LoadType of the last applyAdapterItem call. When the 30304 reply arrives, the list is
     * reset first unless this is LOAD_MORE, so a new page is appended instead of replacing the
     * rows.
     */
    private LoadType loadMode;

    public enum ActionMode2 {
        VIEW,
        DELETE,
        PROTECT,
        DROPBOX,
        DIGA
    }

    /**
     * One-shot listener that removes itself before doing anything, so each registration yields
     * exactly one thumbnail pass. switchMode, switchTimeLine and onItemClick register it again
     * after notifyDataSetChanged, so the visible range is read only after the new layout is done.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // First remove the listener to prevent multiple calls
            recordingList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            CameraLogger.logTrace("Reclist list record onGlobalLayout");
            // Now get the visible positions
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            CameraLogger.logTrace("Reclist List view firstPos : " + firstPos + " lastPos :" + lastPos);
            // Load thumbnails for the visible items
            if (lastPos != RecyclerView.NO_POSITION) {
                // NO_POSITION means no row has been laid out, for example with an empty list, and
                // then nothing is loaded.
                loadThumbnails(firstPos, lastPos);
            }
        }
    };

    /**
     * Shared by both pull-to-refresh layouts. The spinners stop at once because showLoadingState
     * shows its own loading view. The cloud switch stays disabled until a reply calls
     * setSwipeEnabled(true), so the source cannot change mid-reload.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshLayout.setRefreshing(false);
            noItemRefreshLayout.setRefreshing(false);
            // In cloud mode the current date is reloaded with REFRESH. For the base unit the rows
            // are cleared and the date list is asked for again, and its reply then reloads the
            // first date.
            if (isBottomBarHidden()) {
                applyAdapterItem(LoadType.REFRESH);
            } else {
                resetRecordingList();
                startRefreshRequest();
            }
            cloudSwitch.setEnabled(false);
        }
    };

    /**
     * Turns cloud RecordItems into adapter rows. Outside timeline mode a summary row comes first.
     * pos offsets the timeline index of each record: with 10 rows already shown, pos is 8 and the
     * first new record gets i + pos + 1 = 9. A null entry in newList is skipped.
     */
    private ArrayList<RecordingAdapter.RecordingItem> buildCloudRecords(List<com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem> newList, String vid, int cameraNumber, String selectedDate) {
        ArrayList<RecordingAdapter.RecordingItem> indexedList = new ArrayList<>();
        if (newList != null) {
            int pos = 0;
            if (recordings.size() == 0) {
                pos = 0;
            } else {
                pos = recordings.size() - 2;
            }
            hasQuickSummary = false;
            // Outside timeline mode, the timeline builder is pointed at selectedDate and the
            // shared maps are prepared before the summary row is built. The summary row carries
            // the summary title as its date and an empty path.
            if (!recordingAdapter.isTimelineMode()) {
                groupManager.setTargetDate(selectedDate);
                groupManager.ensureAllHourBucketsExist(thumbnailMap, groupCounts, 0);

                RecordingAdapter.RecordingItem item1 = null;
                try {
                    item1 = new RecordingAdapter.RecordingItem(0, 0, 0,
                            getString(R.string.hdcameras_timeline_summary), 0, false,
                            false, "", cameraNumber, vid, false, 3, 3, false, new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                indexedList.add(item1);
            }

            for (int i = 0; i < newList.size(); i++) {
                com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem rec = newList.get(i);
                if (rec != null) {
                    String movieUrl = rec.getRecordFileUrl();
                    rec.getThumbnailFileUrl();
                    String recDate = rec.getRequestDate();
                    RecordingAdapter.RecordingItem item = null;
                    int recKind = rec.getRecordKind();
                    int recTime = rec.getRecordTime();
                    boolean isMute = rec.isMute();

                    try {
                        item = new RecordingAdapter.RecordingItem(recKind, 0, 0, recDate, recTime, false, isMute, movieUrl, cameraNumber, vid, false, 0, 3, false, new JSONObject());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The cloud record is attached to the row so that later code (onItemClick,
                    // getRequestRecordDate, buildDeleteFileList) can reach its URL and request
                    // date through getCloudFile().
                    item.setCloudFile(rec);
                    if (rec.getThumbnail() != null) {
                        item.setThumbnail(rec.getThumbnail());
                    }
                    indexedList.add(item);
                    // Timeline entries are added only for cameras that isRecordingOnly accepts.
                    // Other cameras get their groups from buildHourMap later.
                    if (isRecordingOnly()) {
                        groupManager.addEntryWithInterval(thumbnailMap, item, 0, i + pos + 1);
                    }
                    hasQuickSummary = false;
                }
            }
        }
        return indexedList;
    }

    /**
     * Parses the "recordList" array of a 30304 reply into rows and files each row into the filter
     * buckets through addRecord. For recording-only cameras outside timeline mode, a summary row
     * built from the last element's date and path comes first. A missing or null recordList yields
     * an empty list.
     */
    private ArrayList<RecordingAdapter.RecordingItem> parseRecordList(JSONObject recordList, String vid) throws JSONException {
        ArrayList<RecordingAdapter.RecordingItem> indexedList = new ArrayList<>();
        if (recordList != null) {
            if (recordList.has("recordList")) {
                int pos = 0;
                if (recordings.size() == 0) {
                    pos = 0;
                } else {
                    pos = recordings.size() - 2;
                }
                JSONArray jsonArray = recordList.getJSONArray("recordList");
                if (!recordingAdapter.isTimelineMode()) {
                    if (isRecordingOnly()) {
                        // With an empty recordList array, getJSONObject(length - 1) throws
                        // JSONException, which handleResponse reports as a record-list JSON error.
                        JSONObject list = jsonArray.getJSONObject(jsonArray.length() - 1);
                        String recDate = list.optString("recordDate");
                        groupManager.setTargetDate(recDate);
                        groupManager.ensureAllHourBucketsExist(thumbnailMap, groupCounts, 0);
                        RecordingAdapter.RecordingItem recordingItem = new RecordingAdapter.RecordingItem(0, 0, 0, getString(R.string.hdcameras_timeline_summary),
                                0, false, false, list.optString("filePath"), 0, vid, false, 3, 3, false, new JSONObject());
                        // A second summary row with the same values is kept in selectedRecording,
                        // separate from the row that goes into the list.
                        selectedRecording = new RecordingAdapter.RecordingItem(0, 0, 0, getString(R.string.hdcameras_timeline_summary),
                                0, false, false, list.optString("filePath"), 0, vid, false, 3, 3, false, new JSONObject());
                        indexedList.add(recordingItem);
                    }

                }
                // Reset before the loop. It turns true once any record has isQuickSummary 1 and
                // stays true for the rest of the page.
                hasQuickSummary = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    int cameraNo = obj.optInt("cameraNo");
                    String recDate = obj.optString("recordDate");
                    int recKind = obj.optInt("recordKind");
                    int person = obj.optInt("withPersonDetection");
                    int sensor = obj.optInt("withSensorDetection");
                    int recTime = obj.optInt("recordTime");
                    String url = obj.optString("filePath");
                    int p = obj.optInt("fileProtected");
                    boolean protectValue = false;
                    // Integer flags in the reply map to booleans only for the value 1, so 0, 2 or
                    // a missing key all count as false.
                    if (p == 1) {
                        protectValue = true;
                    }
                    int isMute = obj.optInt("isMute");
                    boolean mute = false;
                    if (isMute == 1) {
                        mute = true;
                    }
                    int diga = obj.optInt("digaFowarding");
                    boolean isPreset = false;
                    int presetFlag = obj.optInt("isPreset");

                    // Presets count only when the camera in cameraNumber supports them. The
                    // record's own cameraNo is not used for this check.
                    if (cameraSettings.isPresetSupported(cameraNumber) && presetFlag == 1) {
                        isPreset = true;
                    }

                    int isQSummary = obj.optInt("isQuickSummary");
                    boolean quickSummary = false;

                    if (isQSummary == 1) {
                        quickSummary = true;
                    }

                    JSONObject dJson = new JSONObject();

                    if (obj.has("detectionTimeList")) {
                        dJson = obj.getJSONObject("detectionTimeList");
                    }
                    RecordingAdapter.RecordingItem item = new RecordingAdapter.RecordingItem(recKind, sensor, person, recDate, recTime, protectValue, mute, url, cameraNo, vid, isPreset, diga, 3, quickSummary, dJson);

                    indexedList.add(item);
                    // Every parsed row also goes into the filter buckets. addRecord files it only
                    // under the filters that are on at this moment.
                    addRecord(item);

                    if (isRecordingOnly()) {
                        groupManager.addEntryWithInterval(thumbnailMap, item, 0, i + pos + 1);
                    }

                    // Sets hasQuickSummary once the first quick-summary record appears; later
                    // records without the flag do not clear it.
                    if (quickSummary != hasQuickSummary && quickSummary == true) {
                        hasQuickSummary = quickSummary;
                    }
                }
            }
        }
        return indexedList;
    }

    /**
     * Parses a cloud file-list reply. It returns null when "record_file_list" is missing, and
     * addRecordings treats null as no new rows. The cookie_info fields become one Credentials
     * object shared by every file in this reply. Entries without record_info are skipped.
     */
    private ArrayList<RecordingAdapter.RecordingItem> parseCloudRecords(JSONObject recordList, String vid, int cameraNumber, String selectedDate, String accountId) {
        ArrayList<RecordingAdapter.RecordingItem> indexedList = new ArrayList<>();
        if (recordList != null) {
            if (!recordList.has("record_file_list")) {
                return null;
            }
            int pos = 0;
            if (recordings.size() == 0) {
                pos = 0;
            } else {
                pos = recordings.size() - 2;
            }
            JSONArray jsonArray = recordList.optJSONArray("record_file_list");
            hasQuickSummary = false;
            if (!recordingAdapter.isTimelineMode()) {
                groupManager.setTargetDate(selectedDate);
                groupManager.ensureAllHourBucketsExist(thumbnailMap, groupCounts, 0);

                RecordingAdapter.RecordingItem recordingItem = null;
                try {
                    recordingItem = new RecordingAdapter.RecordingItem(0, 0, 0, getString(R.string.hdcameras_timeline_summary),
                            0, false, false, "", 0, vid, false, 3, 3, false, new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                indexedList.add(recordingItem);
            }
            com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem.Credentials credentials = null;
            // When cookie_info is absent, credentials stays null and each RecordItem receives
            // null.
            JSONObject cookieInfo = recordList.optJSONObject("cookie_info");

            if (cookieInfo != null) {
                String policy = cookieInfo.optString("policy");
                String keyPairID = cookieInfo.optString("key_pair_id");
                String signature = cookieInfo.optString("signature");
                credentials = new com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem.Credentials(policy, keyPairID, signature);
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                if (obj != null) {
                    String movieUrl = obj.optString("movie_url", "");
                    String thumbnailUrl = obj.optString("thumbnail_url", "");
                    JSONObject recordInfoObj = obj.optJSONObject("record_info");
                    if (recordInfoObj != null) {
                        String recDate = recordInfoObj.optString("record_date", "");
                        int recKind = recordInfoObj.optInt("record_kind");
                        int recTime = recordInfoObj.optInt("record_time");
                        int isMute = recordInfoObj.optInt("isMute");
                        boolean mute = (isMute == 1);

                        RecordingAdapter.RecordingItem item = null;
                        try {
                            item = new RecordingAdapter.RecordingItem(recKind, 0, 0, recDate, recTime, false, mute, movieUrl, cameraNumber, vid, false, 0, 3, false, new JSONObject());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem rec = new com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem(vid, cameraNumber, selectedDate, movieUrl, thumbnailUrl, recordInfoObj);
                        rec.setCredentials(credentials);
                        CloudManager cManager = CloudManager.getInstance();
                        // Each file is also registered with the shared CloudManager under
                        // accountId and selectedDate. This registration is kept apart from this
                        // screen's lists.
                        cManager.setRecordFile(accountId, selectedDate, rec);
                        item.setCloudFile(rec);
                        indexedList.add(item);
                        // As in the other parsers, the timeline index i + pos + 1 counts the
                        // summary row, so the first record of an empty list gets 1.
                        if (isRecordingOnly()) {
                            groupManager.addEntryWithInterval(thumbnailMap, item, 0, i + pos + 1);
                        }
                        hasQuickSummary = false;
                    }
                }
            }
        }
        return indexedList;
    }

    // *************************************************
    // Constants
    // *************************************************

    private static final int PREVIEW_PHOTO_LIMIT = 65535;
    /**
     * Page size for list requests. applyAdapterItem asks for up to PREVIEW_PHOTO_LIMIT records
     * when isRecordingOnly is true and for this many otherwise. REFRESH replaces both with the
     * number already loaded.
     */
    private static final int PREVIEW_VIDEO_LIMIT = 100;
    private View filterBar;
    // *************************************************
    // View Components
    // *************************************************
    private ImageView bottomTransparentView;

    private View deleteButton;
    /**
     * Supplies thumbnail file checks, cached bitmaps and background decoding. showHint is called
     * back when a decode finishes.
     */
    private ThumbnailManager thumbnailManager = ThumbnailManager.getInstance();
    /**
     * Folder for thumbnail files, set in onCreate before the adapter is created with it.
     */
    private File recordingDir;
    /**
     * Used only to reach FilterType's constants. Java resolves filterType.PERSON_FILTER_TYPE as a
     * static access, so the field's own value is never read and may stay null. The enabled flags
     * live on the enum constants and outlive this activity.
     */
    private static CameraSettings.FilterType filterType;
    /**
     * Every row of the current date parsed from the base unit, before filtering.
     * refreshRecordingList and refreshCheckedItems rebuild the shown list and the buckets from it,
     * and REFRESH uses its size as the request limit.
     */
    private ArrayList<RecordingAdapter.RecordingItem> allRecordings = new ArrayList<>();
    private CameraSettings appSettings2 = CameraSettings.getInstance();

    /**
     * Returns the positions that need a thumbnail request, in priority order. Visible rows come
     * first, then up to five rows below, then up to five rows above, nearest first. Example with
     * 30 rows, from 10 and to 14: 10 to 14, then 15 to 19, then 9 down to 5. The bounds are
     * clamped and swapped first.
     */
    private List<Integer> getPriorityThumbnailPositions(int from,
                                                        int to,
                                                        List<RecordingItem> recordings) {
        List<Integer> result = new ArrayList<>();

        if (recordings == null || recordings.isEmpty()) return result;

        // Clamping comes before the swap, and the second pair of checks after it covers a range
        // that the clamp inverted, such as to = -1 on a list of size 0 (already excluded above).
        if (from < 0) from = 0;
        if (to >= recordings.size()) to = recordings.size() - 1;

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
            // With more than five rows left below, the extra range ends at to + 5. Otherwise it
            // stops at the last row, so with 3 rows left only those 3 are added.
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

    /**
     * Checks one row's thumbnail file, records the answer on the row, and adds the position to
     * result when the file is missing so that a 30203 request fetches it. When the file exists, a
     * cached bitmap is attached, or a background decode is started for rows inside the visible
     * range.
     */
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
        // For recording-only cameras, the last row of this.recordings, which every caller passes
        // as recordings, is added each time it is reached. If its file is also missing, it is
        // added a second time below.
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
                item.getVianaId()
        );

        Bitmap bmp = thumbnailManager.getCachedBitmap(path);
        int currentPosition = position;
        // After the first load, for recording-only cameras, the range check uses position - 1, so
        // a row just past the visible range is still decoded.
        if(currentPosition > 0 && !isFirstLoad && isRecordingOnly()){
            currentPosition --;
        }
        // A cached bitmap is attached at once for drawing, and a background decode is still
        // requested for the row.
        if (bmp != null && item.getThumbnail() == null) {
            CameraLogger.logTrace("Reclist Handle item thumbnail check have thumbnail position = " + currentPosition);
            item.setThumbnail(bmp);
            // Background decode if needed
            thumbnailManager.loadThumbnailInBackground(item);
        }

        // With no cached bitmap, a decode is started only for rows inside from..to. The extra rows
        // above and below wait until they scroll into view.
        if (bmp == null  && item.getThumbnail() == null && from <= currentPosition && currentPosition <= to) {
            CameraLogger.logTrace("Reclist Handle item thumbnail check no thumbnail position = " + currentPosition);
            // Request the thumbnail for items inside the priority range
            thumbnailManager.loadThumbnailInBackground(item);
        }
    }

    /**
     * Timeline version of loadItemThumbnail. Out-of-range positions return quietly. A missing file
     * adds the position to result. An existing file gets its cached bitmap if any, and a
     * background decode is requested in every case where the file exists.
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
                        item.getVianaId());

        Bitmap bmp = thumbnailManager.getCachedBitmap(path);

        if(bmp != null && item.getThumbnail() == null){
            CameraLogger.logTrace("Reclist handle item TimeLine thumbnail check have thumbnail position = " + position);
            item.setThumbnail(bmp);
        }
        thumbnailManager.loadThumbnailInBackground(item);
    }

    /**
     * Sends a request to the base unit currently in use, as given by
     * appSettings2.getBaseVianaId().
     */
    private void sendRecordingRequest(int requestCode, JSONObject params) {
        this.appController.sendRequest(this.appSettings2.getBaseUnitId(), requestCode, params);
    }

    /**
     * Toggles the filter flag whose label matches the tapped view's text, so the layout order of
     * the buttons does not matter. Text matching runs only while the filter row is visible. For
     * the special device kind, the action-count view toggles PRESET1 by id instead.
     */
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
        if(appSettings2.isDeviceKindSixAlt()) {
            switch (view.getId()) {
                case R.id.filter_action_count:
                    HdcamerasRecordingListActivity.filterType.PRESET1_FILTER_TYPE.setEnabled(!HdcamerasRecordingListActivity.filterType.PRESET1_FILTER_TYPE.isEnabled());
                    break;
            }
        }
    }

    /**
     * Sends the 30304 record-list request for the selected date and marks the screen as loading.
     * NORMAL and CHANGE_DATE fall through into LOAD_MORE, so all three send isReflesh 1, and the
     * first two also restart at page 1 with an empty list. TIMElINE sends neither a reset nor
     * isReflesh.
     */
    private void applyAdapterItem(final LoadType loadType) {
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
                    // The limit is read before resetRecordingList clears allRecordings. So with
                    // 250 rows loaded, a refresh asks for records 1 to 250 in one request.
                    // Swapping these two lines would ask for 0 records.
                    limit = allRecordings.size();
                    resetRecordingList();
                    break;
                default:
                    break;
            }

            // -1 means no single camera is in use, and then cameraNo is left out of the request.
            if(this.appSettings2.getInUseCameraNo() != -1){
                params.put("cameraNo", this.appSettings2.getInUseCameraNo());
            }
            String currentDateSelected = getSelectedDate();
            String dateFormat = formatRequestDate(currentDateSelected);
            CameraLogger.logTrace("sendRequestGetRecordingList"
                    + " LoadType = " + loadType + ", currentDateSelected = "
                    + currentDateSelected + ", mCurrentDateIndexSelected = " + this.dateIndex);
            // With no selected date, formatRequestDate returns an empty string and nothing is
            // sent; the loading flags then keep their previous values.
            if (!TextUtils.isEmpty(dateFormat)) {
                params.put("recordReqDate", dateFormat);
                params.put("startPosition", this.currentPage);
                params.put("getRecordNum", limit);
                params.put("sortKind", 1);
                sendRecordingRequest(30304, params);
                // Load-more keeps the list on screen because the placeholder row already shows
                // progress. Other loads hide it behind the loading view.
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

    /**
     * Enters VIEW or a selection mode and sets the matching chrome. In selection modes, every row
     * is pre-checked to its current state, for example protected rows in PROTECT, so only changes
     * from that state count. Calling it with the current mode does nothing, so callers that need a
     * redraw use other methods.
     */
    private void switchMode(final ActionMode2 requestedMode) {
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
            // The anchor collapses when the date selector is visible and otherwise stays
            // INVISIBLE, keeping its space in the action bar.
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
            updateLayoutVisibility();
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
            // Without a summary row every entry is walked. isAllItemsSelected ends up false as
            // soon as one unprotected row exists, whatever the mode.
            if (!isRecordingOnly()) {

                // ---- 1) Apply protection selection ----
                for (RecordingItem item : recordings) {
                    if (item != null) {
                        if (item.isProtected() && (requestedMode == ActionMode2.PROTECT)) {
                            item.setChecked(true);
                        } else {
                            item.setChecked(false);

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
                            item.setChecked(true);
                        } else {
                            item.setChecked(false);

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

            // Posted so that appController.updateButtonState runs after this pass has applied the
            // visibility, text and enabled changes to the button.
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

        updateLayoutVisibility();
        recordingAdapter.notifyDataSetChanged();
        // Registered after notifyDataSetChanged so the thumbnail pass reads the range after the
        // new layout. An empty list skips it because there is nothing to load.
        if (recordings.size() > 0)
            recordingList.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Like sendRecordingRequest, but to an explicit base id. requestRecordingList uses it to reach
     * a base other than the one in use.
     */
    private void sendStringRequest(String baseUnitId, int requestCode, JSONObject params) {
        this.appController.sendRequest(baseUnitId, requestCode, params);
    }

    /**
     * Appends a page of rows and updates everything that depends on them. It removes the load-more
     * placeholder, pre-checks rows in PROTECT mode, recomputes currentPage, switches between the
     * list and the empty message, starts thumbnail loading and rebuilds the timeline map. null or
     * an empty page adds nothing but still runs the rest.
     */
    private void addRecordings(ArrayList<RecordingItem> newItems) {

        // onLoadMore appended a null placeholder. It is removed before the new page so the new
        // rows follow the last real row.
        if (recordingAdapter.isLoadingMore() && recordings.size() > 0) {
            recordings.remove(recordings.size() - 1);
            recordingAdapter.notifyItemRemoved(recordings.size());
            recordingAdapter.notifyDataSetChanged();
        }
        boolean isEmptyList = false;
        if (newItems != null && newItems.size() > 0) {
            if (actionMode != ActionMode2.VIEW) {
                for (RecordingItem item : newItems) {
                    if (item != null) {
                        if (item.isProtected() && (actionMode == ActionMode2.PROTECT)) {
                            item.setChecked(true);
                        } else {
                            item.setChecked(false);
                        }
                    }
                }
            }

            // Captured before the rows are added. A first page has no layout yet, so its visible
            // range is read in a one-shot layout listener. Later pages read it at once.
            isEmptyList = recordings.isEmpty();
            recordings.addAll(newItems);
            updateSelectAll();
        }

        // Derived from allRecordings rather than from the shown rows, so hidden filtered rows
        // still advance the next startPosition.
        this.currentPage = allRecordings.size() + 1;

        if (recordings.isEmpty()) {
            bottomTransparentView.setVisibility(View.GONE);
            // hdcameras_no_data when nothing was loaded at all. The preset message when the
            // shooting-position filter is on. Otherwise the no-item message, meaning that filters
            // hid every loaded row.
            int messageResId = allRecordings.isEmpty() ? R.string.hdcameras_no_data :
                    HdcamerasRecordingListActivity.filterType.SHOOTING_POSITION_FILTER_TYPE.isEnabled() ? R.string.hdcameras_no_preset_status : R.string.hdcameras_no_item_data;

            showEmptyMessage(messageResId);
        } else {
            bottomTransparentView.setVisibility(View.VISIBLE);
            showListState();
        }
        if (isEmptyList && !recordings.isEmpty()){
            // Unlike layoutListener, this listener removes itself only once a row position exists,
            // so layouts that still show no row keep it waiting.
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
        // Clearing the recycled pool keeps view holders bound for the previous rows from being
        // reused after the list changed.
        recordingList.getRecycledViewPool().clear();
        initViewMode();
        setSwipeEnabled(true);
        if(listMode == ViewMode.TIME_LINE){
            thumbnailMap.clear();
            thumbnailMap.putAll(groupManager.buildHourMap(recordings));
        }
        recordingAdapter.notifyDataSetChanged();
        // Lets the adapter report onLoadMore again once the user scrolls to the end of the new
        // page.
        recordingAdapter.resetLoadingMore();
    }

    /**
     * Shows the date choice with the current index preselected. Its title becomes
     * currentDialogTag, so the choice comes back through onClick(DialogInterface, int) and is
     * matched there against REC011_DATE_LIST's name.
     */
    private void showDateSelectDialog(List<String> dates ,int selected) {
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
     * Two values match only when both are non-empty and equal. Two empty paths therefore do not
     * match, and a 30203 reply without a path never counts as the selected row.
     */
    private boolean equalsNonEmpty(String first, String second) {
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second))
            return false;
        return first.equals(second);
    }

    private static DeviceRepository.FilterType presetFilterType;

    private CameraListAdapter.ListItem cameraItem;

    private LoadType loadType;
    private boolean filterEnabled = false;
    private List<RecordingItem> favoriteList2 = new ArrayList<>();
    private List<RecordingItem> pendingList = new ArrayList<>();

    private TimelineBuilder filterManager = TimelineBuilder.getInstance();

    /**
     * Sends 30311 with the paths of the checked rows and shows the deleting wait dialog. The final
     * outcome arrives as notification 31204, which setDeviceInfo accepts only while that dialog is
     * showing.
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

    /**
     * The checked rows in list order. Null placeholders are skipped, and an empty list gives an
     * empty result, never null.
     */
    private ArrayList<RecordingItem> getSelectedRecordings() {
        ArrayList<RecordingItem> arg_list = new ArrayList<>();

        if (recordings == null || recordings.isEmpty()) {
            return arg_list;
        }

        for (RecordingItem item : recordings) {
            if (item != null && item.isChecked()) {
                arg_list.add(item);
            }
        }
        return arg_list;
    }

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
                    if (item.isProtected() != item.isChecked()) {
                        JSONObject jsonItem = new JSONObject();
                        jsonItem.put("filePath", item.getFilePath());
                        jsonItem.put("fileProtected", item.isChecked() ? 1 : 0);
                        json.put(jsonItem);
                    }
                }
            }
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
        return json;
    }

    /**
     * Builds the camera dropdown entries base by base, in the order returned by
     * createLocationCallback. A base without cameras yields one disabled entry with row -1. A base
     * with several cameras yields an all-cameras entry with row -1, then one entry per camera
     * sorted by number. For cameras 2 and 1 that is [all, 1, 2].
     */
    private List<CameraListAdapter.ListItem> buildCameraFilterItems() {
        List<CameraListAdapter.ListItem> listItems = new ArrayList<>();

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
                            .setEnabled2(false)
                            .setColumn(baseColumn)
                            .setRow(-1)
                            .setResourceId(R.drawable.accsess_box)
                            .addBaseUpdate(new FirmUpdateTarget(baseViana, 0, false, true))
                            .build();

                    listItems.add(listItem);
                } else {
                    // Arrays.asList is backed by cameraArray, so the sort below also reorders the
                    // array.
                    List<CameraInfo> cameraInfos = Arrays.asList(cameraArray);
                    Collections.sort(cameraInfos, new Comparator<CameraInfo>() {
                        @Override
                        public int compare(CameraInfo lhs, CameraInfo rhs) {
                            return lhs.getCameraNo() - rhs.getCameraNo();
                        }
                    });
                    // A single camera gets no all-cameras entry, only its own row.
                    if (cameraArray.length > 1) {
                        //1st is Access Box: all cameras
                        CameraListAdapter.ListItem.Builder allCameraItem = new CameraListAdapter.ListItem.Builder()
                                .setTitle(baseInformation.getBaseName())
                                .setStatusText(getString(R.string.hdcameras_all_cameras))
                                .setEnabled2(true)
                                .setColumn(baseColumn)
                                .setRow(-1)
                                .setResourceId(R.drawable.accsess_box)
                                .addBaseUpdate(new FirmUpdateTarget(baseViana, 0, false, true));
                        for (CameraInfo cameraInfo : cameraInfos) {
                            allCameraItem.addCameraUpdate(new FirmUpdateTarget(baseViana, cameraInfo.getCameraNo(), false, true));
                        }

                        listItems.add(allCameraItem.build());
                    }
                    //loop cameras
                    for (CameraInfo cameraInfo : cameraInfos) {
                        CameraListAdapter.ListItem.Builder listItem = new CameraListAdapter.ListItem.Builder()
                                .setTitle(isRecoverableError(cameraInfo.getDeviceKind()) ? baseInformation.getBaseName() : null)
                                .setStatusText(cameraInfo.getCameraName())
                                .setEnabled2(true)
                                .setColumn(baseColumn)
                                .setRow(cameraInfo.getCameraNo())
                                .setSlot(cameraInfo.getDeviceKind())
                                .setResourceId(appSettings2.getDeviceIconRes(cameraInfo.getDeviceKind()));
                        listItem.addBaseUpdate(new FirmUpdateTarget(baseViana, 0, false, true));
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
     * Sends 30406 to lock the base unit's resource, with the date controls disabled meanwhile. On
     * result 0 the reply handler starts the date-list refresh. On result 100 it shows the
     * device-in-use message instead.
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
     * Sends 30407. The reply handler then stores the displayed base and camera as in use and
     * reloads. It is sent when a reply arrives for a base other than the displayed one.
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

    // get items with correct filter type
    private ArrayList<RecordingItem> filterRecordingsByType() {
        ArrayList<RecordingItem> result = new ArrayList<>();
        ArrayList<RecordingItem> resultTotal = new ArrayList<>();
        boolean isFound=false;

        if (filterEnabled&& presetFilterType.PRESET1_FILTER_TYPE.isEnabled()) {
            isFound=true;
            resultTotal.addAll(dayRecords);
        }

        if (appSettings2.isFilterSupported()) {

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
            // isFound tells an empty union from no filter at all: PROTECT alone returns the
            // favourites, while PROTECT with another filter that matched nothing returns nothing.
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

        Collections.sort(result, new Comparator<RecordingItem>() {
            @Override
            public int compare(RecordingItem lhs, RecordingItem rhs) {
                if (lhs != null && rhs != null) {
                    return rhs.getDateTime().compareTo(lhs.getDateTime());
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
                        0, getString(R.string.hdcameras_timeline_summary), 0, false, false, ri.getFilePath(), 0, ri.getVianaId(), false, 3, 3, false,new JSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
                CameraLogger.logTrace("set item summary error");
            }

            cachedRecordings.add(selectedRecording);
            cachedRecordings.addAll(result);
        }

        thumbnailMap.clear();
        // The timeline map always follows the filtered rows, summary included, so the timeline
        // shows only what passes the filters.
        thumbnailMap.putAll(groupManager.buildHourMap(cachedRecordings));
        return cachedRecordings;
    }

    /**
     * Rebuilds the shown rows from allRecordings, through the filters when any is on. It returns
     * early while a request is running or before any row is loaded. In selection modes it
     * re-applies the pre-checks and the select-all box the same way switchMode does, and it
     * disables the action button until a change is made.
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

                // Starts at 1 because the filtered list begins with its summary row.
                for (int i=1; i<this.recordings.size();i++){
                    RecordingItem item = this.recordings.get(i);

                    if (item != null) {
                        if ((item.isProtected() && this.actionMode == ActionMode2.PROTECT)
                                || (item.getDigaState() == 1 && this.actionMode == ActionMode2.DIGA)) {
                            item.setChecked(true);
                        } else {
                            item.setChecked(false);
                            if (!item.isProtected())
                                allProtected = false;
                        }
                    }
                }
                // Same rule as switchMode: in DELETE the box is usable only if some row is
                // unprotected. Elsewhere it starts checked when all rows are protected.
                if (this.actionMode == ActionMode2.DELETE) {
                    selectAllCheckBox.setEnabled(!allProtected);
                }
                else {
                    selectAllCheckBox.setEnabled(true);
                    selectAllCheckBox.setChecked(allProtected);
                }
            }
            actionButton.setEnabled(false);
        }
    }

    /**
     * Empties every filter bucket. refreshCheckedItems refills them from allRecordings, and
     * resetRecordingList leaves them empty.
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

        if (!isFilterTypeActive()) {
            return;
        }

        // Resetting to 0 first makes the measured on-screen x relative to the unscrolled strip, so
        // it can be passed straight to scrollTo.
        filterScrollView.scrollTo(0, 0);
        filterScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                filterScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                List<String> filterLabels = filterManager.buildFilterLabels(appSettings2.isDeviceKindFiveAlt());
                for (int i = 0; i < filterLabels.size(); i++) {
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
                            if (location[0] < 0 || ((location[0] + view.getWidth()) > widthScroll)) {
                                filterScrollView.scrollTo(location[0], 0);
                            }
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
     * Hides the list with INVISIBLE so it keeps its size, unchecks every row and disables the
     * controls until a reply calls showListState, showEmptyMessage or setControlsEnabled.
     */
    private void showLoadingState() {
        dateSelectView.setEnabled(false);
        loadingView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        noItemRefreshLayout.setVisibility(View.GONE);
        listContainer.setVisibility(View.INVISIBLE);
        deviceInUseText.setVisibility(View.GONE);
        setAllItemsChecked(false);
        actionButton.setEnabled(false);
        cancelButton.setEnabled(false);
        selectAllCheckBox.setEnabled(false);
        countText.setEnabled(false);
    }

    private void showListState() {
        listContainer.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        noItemRefreshLayout.setVisibility(View.GONE);
    }
    private TextView messageText;
    private FrameLayout recordListLayout;
    private LinearLayout filterButtonLayout2;
    private TextView filterTypeButton1;
    private TextView filterTypeButton2;
    private TextView filterTypeButton3;
    private TextView filterTypeButton4;
    private TextView filterTypeButton5;
    private TextView filterTypeButton6;
    private ImageView timelineListButton;
    private ImageView normalListButton;
    private View listSelectedIndicator;
    private View timelineSelectedIndicator;
    private LinearLayout editLayout;
    private RelativeLayout protectButtonLayout;
    private View protectSelectedIndicator;
    private ImageView protectButton;
    private RelativeLayout digaButtonLayout;
    private View digaSelectedIndicator;
    private ImageView digaButton;
    private RelativeLayout deleteButtonLayout;
    private View deleteSelectedIndicator;
    private ImageView deleteIconButton;
    private RelativeLayout listLayout;
    private ImageView bottomFadeView;
    private RelativeLayout dateLayout;
    RelativeLayout topFadeLayout;
    private View actionLayout;
    private CheckBox checkAllBox;
    private Handler handler11 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1000) {
                processPendingRecording();
            }
            return false;
        }
    });
    private boolean cloudEnabled = false;
    /**
     * Recomputes the enabled state of the date arrows and the edit buttons. iconView
     * (btn_next_day) needs a newer date, meaning dateIndex above 0. rightArrow (btn_prev_day)
     * needs an older one. Example with 3 dates and index 0: iconView is off and rightArrow is on.
     * An SD card error turns both off.
     */
    private void updateButtonStates() {

        recordingAdapter.cancelHoldCallback();
        iconView.setEnabled(dateIndex !=0 && dateList.size() > 0);
        rightArrow.setEnabled(dateIndex != dateList.size() - 1 && dateList.size()  > 0);
        if(sdCardError) {
            iconView.setEnabled(false);
            rightArrow.setEnabled(false);
        }

        // In cloud mode the edit buttons follow the adapter's row count. Otherwise they follow
        // allRecordings, so filters that hide every row do not disable editing.
        if(isBottomBarHidden()){
            deleteButton.setEnabled(recordingAdapter.getItemCount() > 0);
            contentView.setEnabled(recordingAdapter.getItemCount() > 0);
            countText.setEnabled(recordingAdapter.getItemCount() > 0);
        }else{
            deleteButton.setEnabled(allRecordings.size() > 0);
            contentView.setEnabled(allRecordings.size() > 0);
            countText.setEnabled(allRecordings.size() > 0);
        }
        updateModeSelection(true);
    }

    /**
     * Finds the views and then gives several of them a second name used by the mode and list code.
     * infoIcon is the flat-list button and normalListIcon the timeline button. headerTitleText
     * aliases countText, so onCreate must fetch the action-bar views before this runs. Every
     * clickable view is routed to onClick(View).
     */
    private void bindViews(){
        filterBar = findViewById(com.zennolor.jp.apcpbdhdcam.R.id.layout_head_select_device);
        calendarView = findViewById(com.zennolor.jp.apcpbdhdcam.R.id.dropdown_parent);
        deviceInUseText = (TextView) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.tv_device_in_use);
        dateText = (TextView) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.btn_select_date);
        iconView = (ImageView) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.btn_next_day);
        checkAllBox = (CheckBox) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.btn_check_check_all);
        rightArrow = (ImageView) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.btn_prev_day);
        actionLayout = findViewById(com.zennolor.jp.apcpbdhdcam.R.id.layout_action);
        actionButton = (Button) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.btn_action);
        loadingView = findViewById(com.zennolor.jp.apcpbdhdcam.R.id.loading_view);
        messageText = (TextView) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.tv_message);
        recordingList = (RecyclerView) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.list_recording);
        recordListLayout = (FrameLayout) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.layout_record_list);
        iconView.setOnClickListener(this);
        dateText.setOnClickListener(this);
        checkAllBox.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        editLayout = (LinearLayout) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.layout_edit);
        protectButtonLayout = (RelativeLayout) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.layout_button_protect);
        protectSelectedIndicator = findViewById(com.zennolor.jp.apcpbdhdcam.R.id.view_selected_protect);
        protectButton = (ImageView) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.button_protect);
        digaButtonLayout = (RelativeLayout) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.layout_button_diga);
        digaSelectedIndicator = findViewById(com.zennolor.jp.apcpbdhdcam.R.id.view_selected_diga);
        digaButton = (ImageView) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.button_diga);
        deleteButtonLayout = (RelativeLayout) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.layout_button_delete);
        deleteSelectedIndicator = findViewById(com.zennolor.jp.apcpbdhdcam.R.id.view_selected_delete);
        deleteIconButton = (ImageView) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.button_delete);
        protectButtonLayout.setOnClickListener(this);
        protectButton.setOnClickListener(this);
        deleteButtonLayout.setOnClickListener(this);
        deleteIconButton.setOnClickListener(this);
        digaButtonLayout.setOnClickListener(this);
        digaButton.setOnClickListener(this);
        listLayout = (RelativeLayout) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.layout_list);
        timelineListButton = (ImageView) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.img_timeline_list);
        timelineListButton.setOnClickListener(this);
        normalListButton = (ImageView) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.img_normal_list);
        normalListButton.setOnClickListener(this);
        listSelectedIndicator = findViewById(com.zennolor.jp.apcpbdhdcam.R.id.view_selected_list);
        timelineSelectedIndicator = findViewById(com.zennolor.jp.apcpbdhdcam.R.id.view_selected_timeline);
        bottomFadeView = (ImageView) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.layout_transparen_bottom_list);
        dateLeftLayout = (LinearLayout) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.layout_date_left);
        dateLayout = (RelativeLayout) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.layout_date);
        topFadeLayout = (RelativeLayout) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.layout_transparen_top_list);
        // The same views under the names the mode and list code use.
        bottomTransparentView = bottomFadeView;
        listContainer2 = listLayout;
        rootLayout = (RelativeLayout) actionLayout;
        recordingList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                CameraLogger.logTrace(" onScrollStateChanged newState = " + newState);
                // Any non-idle scroll state (0 is SCROLL_STATE_IDLE) cancels the adapter's pending
                // long-press, so a drag is not taken as a hold.
                if (newState != 0 && recordingAdapter != null) {
                    recordingAdapter.cancelHoldCallback();
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Hide the bottom fade once the list cannot scroll further down
                if (!view.canScrollVertically(1)) {
                    bottomFadeView.setVisibility(View.GONE);
                } else {
                    bottomFadeView.setVisibility(View.VISIBLE);
                }
            }
        });
        filterScrollView = (HorizontalScrollView) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.scroll_layout_filter);
        filterButtonLayout2 = (LinearLayout) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.layout_button_filter2);
        filterTypeButton1 = (TextView) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.filter_type_1);
        filterTypeButton2 = (TextView) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.filter_type_2);
        filterTypeButton3 = (TextView) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.filter_type_3);
        filterTypeButton4 = (TextView) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.filter_type_4);
        filterTypeButton5 = (TextView) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.filter_type_5);
        filterTypeButton6 = (TextView) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.filter_type_6);
        filterActionCountLayout = (LinearLayout) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.filter_action_count);
        filterActionCountIcon = (ImageView) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.icon_filter_action_count_enable);
        filterButtonLayout = (LinearLayout) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.layout_button_filter);
        filterContainer = filterButtonLayout2;
        listContainer = recordListLayout;
        emptyText = messageText;
        emptyMessageText = messageText;
        selectAllCheckBox = checkAllBox;
        bottomBar = editLayout;
        deleteButton2 = deleteIconButton;
        deleteSelectedView = deleteSelectedIndicator;
        digaSelectedView = digaSelectedIndicator;
        protectSelectedView = protectSelectedIndicator;
        digaLayout = digaButtonLayout;
        infoIcon = normalListButton;
        normalListIcon = timelineListButton;
        leftTab = listSelectedIndicator;
        bottomDivider = timelineSelectedIndicator;
        dayLabel = filterTypeButton1;
        filterLabel2 = filterTypeButton2;
        filterLabel3 = filterTypeButton3;
        filterLabel4 = filterTypeButton4;
        filterLabel5 = filterTypeButton5;
        dateFilterLabel = filterTypeButton6;
        headerTitleText = countText;
        filterManager.setContext(getBaseContext());
        filterTypeButton1.setOnClickListener(this);
        filterTypeButton2.setOnClickListener(this);
        filterTypeButton3.setOnClickListener(this);
        filterTypeButton4.setOnClickListener(this);
        filterTypeButton5.setOnClickListener(this);
        filterTypeButton6.setOnClickListener(this);
        filterActionCountLayout.setOnClickListener(this);
        cloudSwitch = (ToggleButton) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.switch_cloud);
        cloudSwitch.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.refresh);
        refreshLayout.setOnRefreshListener(refreshListener);
        noItemRefreshLayout = (SwipeRefreshLayout) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.noitem_refresh);
        noItemRefreshLayout.setOnRefreshListener(refreshListener);
    }
    /**
     * Builds the camera dropdown and the list adapter, selects the initial camera and sets the
     * starting chrome. The adapter shares recordings, thumbnailMap and groupCounts with this
     * activity, so those objects must be changed in place rather than reassigned.
     */
    private void setupRecordingList() {
        adapterItems = buildCameraFilterItems();
        // Init camera dropdown
         dropdownController = new DropdownController(this, adapterItems, new DropdownController.SelectionListener() {
            @Override
            public void onSelected(CameraListAdapter.ListItem item, int posistion) {

                int inUseBaseNo = 0;
                String baseVianaId = "";
                // The body runs only once actionBar holds a previous selection. The first callback
                // just records the item below.
                if (actionBar != null) {
                    inUseBaseNo = appSettings2.getInUseBaseNo();
                    // Both values are read before setInUseBaseNo, so baseVianaId names the base
                    // being left. requestRecordingList sends its 30407 there, and the 30407 reply
                    // then adopts the new base and reloads.
                    baseVianaId = appSettings2.getBaseVianaId();
                    int baseNo = item.getColumn();
                    // getFlags() serves as the camera number throughout this class.
                    int cameraNo = item.getFlags();
                    cloudEnabled = CloudManager.getInstance().isRecordingListReferenceDevice() && CloudManager.getInstance().hasDevice(appSettings2.getBaseNumberString(item.getColumn()));
                    cloudSwitch.setChecked(cloudEnabled);
                    // A different base clears the rows, dates and filters. A different camera on
                    // the same base only reloads, and only if no load is already running.
                    if (inUseBaseNo != baseNo) {
                        appSettings2.setInUseBaseNo(baseNo);
                        appSettings2.setInUseCameraNo(cameraNo);
                        cloudSwitch.setVisibility(View.GONE);
                        sdCardError = false;
                        if(appSettings2.hasCapability(appSettings2.getBaseVianaId())&& CloudManager.getInstance().hasDevice(appSettings2.getBaseVianaId())) {
                            cloudSwitch.setVisibility(View.VISIBLE);
                            setSwipeEnabled(false);
                            cloudEnabled = CloudManager.getInstance().isRecordingListReferenceDevice();
                            cloudSwitch.setChecked(cloudEnabled);
                        }
                        if(isBottomBarHidden()) {
                            requestDateListFromCloud();
                            if(!isRefreshing){
                                actionBar = item;
                                initViewMode();
                                updateSelectionState();
                                updateLayoutVisibility();
                                return;
                            }
                        }else if(appSettings2.isBaseRegistered(baseVianaId)) {
                            requestRecordingList(baseVianaId);
                        } else {
                            requestLockResource();
                        }
                        clearDateSelection();
                        resetRecordingList();
                        recordingAdapter.notifyDataSetChanged();
                        appSettings2.resetAllFilterTypes();
                        updateFilterLabels(false);
                    } else {
                        appSettings2.setInUseCameraNo(cameraNo);
                        if(!isLoading) {
                            if(isBottomBarHidden()) {
                                    requestDateListFromCloud();
                            } else if(appSettings2.isBaseRegistered(appSettings2.getBaseVianaId())) {
                                startRefreshRequest();
                            } else {
                                requestLockResource();
                            }
                        }
                    }
                }
                actionBar = item ;
                initViewMode();
                updateSelectionState();
                updateLayoutVisibility();
                refreshCloudState();
                if(recordUserInteraction()){
                    CameraInfo cameraInfo = appSettings2.findCameraByIndex(appSettings2.getBaseVianaId(), appSettings2.getInUseCameraNo());
                    CameraLogger.logTrace("HdcamerasTopFragment cameraArrayDataHead "+cameraInfo);
                    if (cameraInfo != null) {
                        updateFilterVisibility(cameraInfo);
                    }
                }
                {
                    // The view layout and filter strip are reset for every selection, whether or
                    // not a reload was started.
                    applyModeLayout(ActionMode2.VIEW);
                    updateFilterVisibility();
                    updateFilterLabels(true);
                    scrollToCheckedFilter();
                }

            }
        }, 2);
        dropdownController.setupDropdown(calendarView);
        // RecyclerView.VERTICAL with no reverse layout, so row 0 is at the top.
        layoutManager = new HdcamerasRecordingListActivity.CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recordingList.setLayoutManager(layoutManager);
        recordingList.setItemAnimator(new DefaultItemAnimator());
        recordingAdapter = new RecordingAdapter(this, recordingList, recordings, recordingDir, thumbnailMap, groupCounts);
        recordingAdapter.setClickListener(this);
        recordingAdapter.setHoldListener(this);
        recordingAdapter.setActionListener(this);
        recordingAdapter.setScrollListener(this);
        recordingList.setAdapter(recordingAdapter);
        // The dropdown is preselected once the list adapter exists: the selection callback
        // refreshes it.
        int cameraIndex = selectCameraIndex();
        // Preselecting the dropdown entry sets actionBar, which isRecordingOnly reads, so it must
        // happen before the list code below runs.
        dropdownController.setSelectedIndex(cameraIndex);
        if(recordings.isEmpty())
            showEmptyMessage(com.zennolor.jp.apcpbdhdcam.R.string.hdcameras_no_sd_card);
        else showListState();
        clearDateSelection();
        updateButtonStates();
        dateText.setEnabled(false);
        dateSelectView.setEnabled(false);
        updateLayoutVisibility();
        // showActionMenu ends by switching to DELETE. onCreate then calls switchMode(VIEW)
        // afterwards to return to browsing.
        showActionMenu();
        updateFilterLabels(true);
        cloudSwitch.setVisibility(View.GONE);
        if(appSettings2.hasCapability(appSettings2.getBaseVianaId())&& CloudManager.getInstance().hasDevice(appSettings2.getBaseVianaId())) {
            cloudSwitch.setVisibility(View.VISIBLE);
            setSwipeEnabled(false);
            // With more than one dropdown entry, right padding is added to the cloud switch row.
            if(adapterItems.size()>1)
                ((LinearLayout) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.switch_cloud_layout)).setPadding(0,0, (int)getResources().getDimension(com.zennolor.jp.apcpbdhdcam.R.dimen.hdcameras_size_margin_40),0);
        }
    }
    private DropdownController dropdown;
    private CameraListAdapter.ListItem currentListItem;
    private RelativeLayout contentLayout;
    private ImageView deleteButton2;
    private TextView filterLabel2;
    private TextView filterLabel3;
    private TextView filterLabel4;
    private TextView filterLabel5;
    private RecordingAdapter.RecordingItem selectedItem;
    private static final int PLAY_RECORDING = 1000;
    private boolean exportEnabled = true;
    private boolean exportSupported;

    /**
     * Recomputes the export flags for the base in use and redraws the rows.
     */
    private void refreshCloudState() {
        exportEnabled = appSettings2.isExportEnabled(appSettings2.getBaseVianaId()) && !appSettings2.isExportRestricted();
        exportSupported = appSettings2.isExportSupported(appSettings2.getBaseVianaId());
        recordingAdapter.notifyDataSetChanged();
    }

    /**
     * Chooses the dropdown entry to preselect. Coming from the top screen it is the exact camera
     * in use. Otherwise it is the all-cameras entry of the base in use, or that camera if it comes
     * first. Both fall back to index 0, and currentListItem follows the chosen entry.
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

    /**
     * Shows today's date as a disabled placeholder and empties dateList, so getSelectedDate
     * returns null until a new date list arrives.
     */
    private void clearDateSelection() {
        if (dateText != null) {
            String date = CameraSettings.formatDateFollowOs(new Date(), true);
            dateText.setText(date);
            dateText.setEnabled(false);
        }
        dateList.clear();
    }

    /**
     * Rebuilds the dropdown after a base or camera notification, reselects the camera in use and
     * reapplies the filters to the loaded rows.
     */
    private void reloadCameraList() {
        adapterItems = buildCameraFilterItems();
        dropdown.setItems(adapterItems);
        dropdown.setSelectedIndex(findSelectedCameraIndex());
        refreshRecordingList();
    }

    /**
     * Sends 30318 with the generic wait dialog. A result-0 reply reloads the list with NORMAL.
     */
    private void startDeleteRequest() {
        dismissDialog();
        showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
        sendRecordingRequest(30318, null);
    }

    /**
     * Asks the base unit for its date list (30303). The reply selects a date and calls
     * applyAdapterItem(NORMAL), or shows the no-data message.
     */
    private void startRefreshRequest() {
        dateText.setEnabled(false);
        clearDateSelection();
        updateButtonStates();
        sendRecordingRequest(30303, null);
        isRefreshing = true;
        showLoadingState();
    }

    /**
     * Sends 30312 with only the rows whose protection changed. The outcome arrives later as
     * notification 31208.
     */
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
     * Returns data.deleteResult, or -1 when the object, the key or the parse is missing.
     * setDeviceInfo handles -1 like the failure codes.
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
     * Sets the selected look of one filter label from its flag. Only the four labels matched by
     * text are touched, and only on devices that support filters.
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
     * Shows a wait dialog and keeps both its title (currentDialogTag) and its fragment, so
     * dismissDialog and removeCameraDialog can find it.
     */
    public void showPleaseWait(PleaseWaitDialog.PleaseWaitType type) {
        PleaseWaitDialog dialog = new PleaseWaitDialog(type);
        currentDialogTag = dialog.getTitle();
        dialogFragment = new DialogPresenter(this, dialog).show();
    }

    /**
     * Cloud counterpart of applyAdapterItem. Files are looked up in CloudManager under the base id
     * followed by the camera number, so base X with camera 2 gives X2. A cache hit builds rows at
     * once. A miss sends a 50002 request whose reply arrives in onCloudEvent. REFRESH drops both
     * caches and starts over from the date list.
     */
    private void loadRecordingList(LoadType mode) {
        String baseViannaId = appSettings2.getBaseVianaId();
        String date = formatRequestDate(getSelectedDate());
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

        // formatRequestDate gives an empty string when no date is selected or the date does not
        // parse, and nothing is requested then.
        if (date.isEmpty()) {
            CameraLogger.logTrace("sendRequestGetRecordingListFromCloud date is empty.");
            return;
        }

        List<com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem> list = CloudManager.getInstance().getRecordFiles(requestId, date);
        if (list.size() > 0) {
            isLoading = false;
            isRefreshing = false;
            setControlsEnabled(true);

            addRecordings(buildCloudRecords(list, baseViannaId, appSettings2.getInUseCameraNo(), date));
        } else {
            ApiResult result = new ApiResult();
            result.setStatusCode(2);
            // The request code travels in the retry-count slot of ApiResult, and getRetryCount()
            // reads it back into request_code below.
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

            // The cache for this camera and date is emptied before the request, so the reply's
            // files are the only ones stored for it.
            CloudManager.getInstance().clearRecordFiles(requestId, date);

            try {
                result.getParams().put("camera_no", appSettings2.getInUseCameraNo());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            appController.sendCloudRequest(result);

            if (mode != LoadType.LOAD_MORE) {
                showLoadingState();
            }

            isRefreshing = true;
            isLoading = true;
            setSwipeEnabled(false);
        }
    }

    /**
     * Marks the mode tab that matches the current mode with the solid colour and the others with
     * the light colour. It also picks the action button background. VIEW clears every tab.
     */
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
     * Refreshes the filter label texts and selected states. Labels come from buildFilterLabels as
     * "text-flag", and only the text before the dash is shown. With day false, every label is
     * shown unselected instead of following its flag. Nothing happens while the filter row is
     * hidden.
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
     * Protection here is read from the protect state, where 1 counts as protected.
     */
    private boolean isProtectedRecording(RecordingAdapter.RecordingItem item) {
        return item.getProtectState() == 1;
    }

    /**
     * Locks the date arrows and the edit controls after an SD card message. Setting sdCardError
     * keeps later updateButtonStates calls from re-enabling the arrows. The date selector itself
     * stays enabled.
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

    /**
     * Returns the date at dateIndex. An index equal to the size, or a negative index, returns
     * null. An index beyond the size falls back to the first date: with 3 dates, index 3 gives
     * null while index 5 becomes 0.
     */
    private String getSelectedDate() {
        CameraLogger.logTrace("getCurrentDateSelected mCurrentDateIndexSelected = " + dateIndex);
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

    /**
     * Counts checked rows. For recording-only cameras and in VIEW, index 0 is skipped as the
     * summary row. In other cases every non-null row counts.
     */
    private int countSelectedRecordings() {
        int checkedCount = 0;
        if (isRecordingOnly() || actionMode == ActionMode2.VIEW) {
            if (recordings != null && recordings.size() > 0) {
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

    /**
     * Index of the dropdown entry whose camera and base match the in-use numbers, or 0 when none
     * matches.
     */
    private int findSelectedCameraIndex() {
        if (adapterItems != null) {
            for (int i = 0; i < adapterItems.size(); i++) {
                CameraListAdapter.ListItem item = adapterItems.get(i);
                if (item.getFlags() == appSettings2.getInUseCameraNo() && item.getColumn() == appSettings2.getInUseBaseNo()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Walks the entries in order and returns the first one that is either the all-cameras entry of
     * the base in use or the exact camera in use. The result is 0 when nothing matches.
     */
    private int findAllCamerasIndex() {
        if (adapterItems != null) {
            for (int i = 0; i < adapterItems.size(); i++) {
                CameraListAdapter.ListItem item = adapterItems.get(i);
                if (item.getColumn() == appSettings2.getInUseBaseNo()
                        && TextUtils.equals(item.getTitle(), getString(R.string.hdcameras_all_cameras))) {
                    return i;
                }
                if (item.getFlags() == appSettings2.getInUseCameraNo() && item.getColumn() == appSettings2.getInUseBaseNo()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Returns data.protectResult, or -1 when it is missing or unreadable. setDeviceInfo treats -1
     * as a failure.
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
     * Second half of the mode change. In VIEW the count text is shown and the cloud switch appears
     * only when the base supports cloud recording and CloudManager knows the device. Selection
     * modes hide both.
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

    /**
     * Opens the cloud player and stores the query it needs: the record's base id, the selected
     * date in request format, the camera number and the file URL.
     */
    private void openCloudPlayer(RecordingAdapter.RecordingItem item) {
        CameraLogger.logWarn("gotoCloudRecordPlayer camera no = " + item.getCameraNo());
        appController.changeScreen(ScreenId.HDCAMERAS_CLOUD_RECORD_PLAY);
        appSettings2.setCameraNumber(item.getCameraNo());
        CloudManager.getInstance().setRecordQuery(item.getCloudFile().getVianaId(), formatRequestDate(getSelectedDate()), item.getCameraNo(),
                item.getCloudFile().getRecordFileUrl());
    }

    /**
     * Requests one thumbnail (30203) by file path. The reply is matched against selectedItem in
     * handleResponse before the next one is sent.
     */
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
     * Stops the thumbnail chain. PLAY_RECORDING equals 1000, so removeMessages also drops the 1000
     * messages that loadThumbnails and handleResponse send.
     */
    private void clearPendingLoad() {
        selectedItem = null;
        pendingIndices.clear();
        handler11.removeMessages(PLAY_RECORDING);
    }

    /**
     * Empties the rows, the filter buckets, the thumbnail queue and the timeline maps. The removal
     * is reported to the adapter before the clear, while the old count is still known. Afterwards
     * the buttons are recomputed against the empty list.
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
     * Sends the thumbnail request for the head of the queue and removes it. selectedItem remembers
     * the row so the reply can be matched. If the head points past the list end, it stays queued
     * and the chain pauses until clearPendingLoad.
     */
    private void processPendingRecording() {
        if (pendingIndices.isEmpty()) return;
        Integer pos = pendingIndices.get(0);
        if (pos >= recordings.size()) return;
        selectedItem = recordings.get(pos);
        sendFilePath(selectedItem.getFilePath());
        pendingIndices.remove(0);
    }

    /**
     * Largest number of changed rows one action may carry. LOAD_NUMBER_ITEM is the row count whose
     * multiples trigger the many-files dialogs in updateSelectionState.
     */
    private static final int MAX_FILE_NUMBER = 500;
    private static final int LOAD_NUMBER_ITEM = 100;

    /**
     * Handler for the select-all checkbox. allSelected becomes true when fewer rows are selected
     * than can be, and false when all are already selected or the cap is reached with a selection.
     * All rows then get that state. If the changes exceed MAX_FILE_NUMBER, the max-files dialog
     * follows. Example: DELETE with 200 unprotected rows and none checked selects all 200.
     */
    private void updateSelectionState() {
        if (recordings == null || recordings.isEmpty()) {
            return;
        }

        int changedCount = countChangedItems();
        int displayedSelectable = countSelectable();
        int selectedCount = countSelectedRecordings();

        if (changedCount == MAX_FILE_NUMBER && selectedCount > 0) {
            allSelected = false;
        } else if ((selectedCount != displayedSelectable)) {
            allSelected = true;
        } else {
            allSelected = false;
        }
        // At the cap, if 500 checked rows are not counted as selected, the choice flips back to
        // selecting, and likewise in DIGA for DIGA-checked rows.
        if (changedCount == MAX_FILE_NUMBER && (countCheckedItems() - selectedCount == MAX_FILE_NUMBER)) {
            allSelected = true;
        }
        if(actionMode == ActionMode2.DIGA && changedCount == MAX_FILE_NUMBER && (countDigaChecked() - selectedCount == MAX_FILE_NUMBER)){
            allSelected = true;
        }

        int originalSize = recordings.size();
        if(isHeaderShown()){
            originalSize --;
        }

        setAllItemsChecked(allSelected);
        int countChangeItems = countChangedItems();
        updateSelectAll();

        // With a summary row, exceeding the cap shows the max-files dialog. Otherwise the rows are
        // redrawn and the action button follows the change count.
        if(isHeaderShown()){

            if(countChangeItems <= MAX_FILE_NUMBER){
                recordingAdapter.notifyDataSetChanged();
                actionButton.setEnabled(countChangedItems() > 0);
            }else{
                pendingSelectIndex = -1;
                showMaxFileDialog();

            }
        }else{

            if(countChangeItems <= MAX_FILE_NUMBER){
                HdcamerasDialogFactory factory;
                // Without a summary row, a row count that is a whole multiple of LOAD_NUMBER_ITEM
                // (for example 200) shows a many-files dialog, chosen by mode and by whether rows
                // were selected or cleared.
                if (actionMode == ActionMode2.DELETE && allSelected && originalSize % LOAD_NUMBER_ITEM == 0) {
                    pendingSelectIndex = -1;
                    factory = new HdcamerasDialogFactory(DialogType.DIA096_HDCAMERS_MANY_FILES_CHECK_APPLIED);
                    showDialog(factory);
                } else if (actionMode == ActionMode2.PROTECT && originalSize % LOAD_NUMBER_ITEM == 0) {
                    pendingSelectIndex = -1;
                    factory = new HdcamerasDialogFactory(allSelected ? DialogType.DIA096_HDCAMERS_MANY_FILES_CHECK_APPLIED : DialogType.DIA097_HDCAMERS_MANY_FILES_REMOVER_CHECK);
                    showDialog(factory);
                }else if (actionMode == ActionMode2.DROPBOX && recordings.size() % LOAD_NUMBER_ITEM == 0) {
                    pendingSelectIndex = -1;
                    factory = new HdcamerasDialogFactory(allSelected ? DialogType.DIA096_HDCAMERS_MANY_FILES_CHECK_APPLIED : DialogType.DIA097_HDCAMERS_MANY_FILES_REMOVER_CHECK);
                    showDialog(factory);

                }
                else if (actionMode == ActionMode2.DIGA && recordings.size() % LOAD_NUMBER_ITEM == 0) {
                    pendingSelectIndex = -1;
                    factory = new HdcamerasDialogFactory(allSelected ? DialogType.DIA096_HDCAMERS_MANY_FILES_CHECK_APPLIED : DialogType.DIA097_HDCAMERS_MANY_FILES_REMOVER_CHECK);
                    showDialog(factory);

                }
                recordingAdapter.notifyDataSetChanged();
                actionButton.setEnabled(countChangedItems() > 0);
            }else{
                pendingSelectIndex = -1;
                showMaxFileDialog();

            }
        }
    }

    /**
     * Number of rows that select-all can change: all rows, minus the summary row in selection
     * modes, and in DELETE minus the rows already checked. Example: DELETE with a summary row, 11
     * entries and 3 checked gives 11 - 1 - 3 = 7.
     */
    private int countSelectable() {
        int count = recordings.size();
        if (isHeaderShown()) {
            if(actionMode != ActionMode2.VIEW){
                count --;
            }
        }
        if(actionMode == ActionMode2.DELETE){
            count -= countCheckedItems();
        }
        return count;
    }

    /**
     * Converts "recordDateList" to display strings and sorts them newest first. A missing or empty
     * array gives an empty list.
     */
    private List<String> parseRecordDateList(JSONObject object) throws JSONException {
        List<String> list = new ArrayList<>();
        JSONArray array = object.optJSONArray("recordDateList");
        if (array != null && array.length() > 0) {
            for (int index = 0; index < array.length(); index++) {
                list.add(CameraSettings.dateStringToDisplay(array.getString(index), true));
            }
        }
        if (list.size() > 0) {
            Collections.sort(list, new DateComparator());
        }
        return list;
    }
    private View mViewTimeLine;
    private TextView headerTitleText;
    private int pendingSelectIndex = -1;
    private RelativeLayout listContainer2;

    /**
     * Adjusts the date row and the list margins for the mode. VIEW centres the date and pulls the
     * list up by a negative margin when the filter strip is hidden. Selection modes left-align the
     * date, give its row a fixed height and push the list down when the strip is hidden.
     */
    private void applyModeLayout(ActionMode2 mode) {
        final boolean show = isFilterVisible();
        filterContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams)listContainer2.getLayoutParams());
        RelativeLayout.LayoutParams dateParams = ((RelativeLayout.LayoutParams)dateLayout.getLayoutParams());
        RelativeLayout.LayoutParams menuParam = ((RelativeLayout.LayoutParams)filterContainer.getLayoutParams());
        rootLayout.setVisibility(mode != ActionMode2.VIEW ? View.VISIBLE : View.GONE);
        int margin;
        if(mode == ActionMode2.VIEW){
            dateText.setGravity(Gravity.CENTER);
            dateLeftLayout.setGravity(Gravity.CENTER);
            dateText.setPadding(0,0,0,0);
            dateText.setTextColor(getResources().getColorStateList(R.drawable.hdcameras_selector_textcolor_a));
            dateParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.setMargins(0,show ? 0: -(int)getResources().getDimension(R.dimen.hdcameras_margin_layout_list),0,0);
            margin = -(int)getResources().getDimension(R.dimen.hdcameras_margin_layout_list);
        }else {
            dateText.setGravity(Gravity.LEFT);
            dateLeftLayout.setGravity(Gravity.LEFT);
            dateText.setPadding((int)getResources().getDimension(R.dimen.hdcameras_padding_14),0,0,0);
            dateText.setTextColor(getResources().getColorStateList(R.drawable.hdcameras_selector_textcolor_b));
            layoutParams.setMargins(0, show?0:(int)getResources().getDimension(R.dimen.hdcameras_size_13),0,0);
            dateParams.height =(int)getResources().getDimension(R.dimen.hdcameras_size_margin_55);
            margin = (int)getResources().getDimension(R.dimen.hdcameras_detection_margin_20);
        }
        menuParam.setMargins(0, margin, 0, 0);
        dateLayout.setLayoutParams(dateParams);
        listContainer2.setLayoutParams(layoutParams);
        filterContainer.setLayoutParams(menuParam);
    }

    /**
     * Enables or disables the controls around the list. updateButtonStates runs last, so its rules
     * for deleteButton, contentView and the arrows win over the values set here.
     */
    private void setControlsEnabled(boolean enabled) {

        if (enabled) {
            dateSelectView.setEnabled(true);
            actionButton.setEnabled(countChangedItems() > 0);
            selectAllCheckBox.setEnabled(true);
            cancelButton.setEnabled(true);
            deleteButton.setEnabled(true);
            contentView.setEnabled(true);
            headerTitleText.setEnabled(true);
           } else {
            dateSelectView.setEnabled(false);
            actionButton.setEnabled(false);
            selectAllCheckBox.setEnabled(false);
            cancelButton.setEnabled(false);
            deleteButton.setEnabled(false);
            contentView.setEnabled(false);
            headerTitleText.setEnabled(false);
        }
        updateButtonStates();
    }

    /**
     * Cloud deletion: sends request 50003 with the account data, the camera id, the first selected
     * row's request date and each selected file's record_date. The reply shows the deleted dialog
     * through onCloudEvent. Confirming that dialog reloads the list.
     */
    private void deleteRecordings() {
        ApiResult apiResult = new ApiResult();
        apiResult.setStatusCode(2);
        apiResult.setRetryCount(50003);
        JSONObject data = new JSONObject();
        JSONObject jsonData = new JSONObject();
        String accessToken = CloudManager.getInstance().getAccessToken();
        String accountId = CloudManager.getInstance().getAccountId();
        String cameraId = appSettings2.getBaseVianaId().concat(String.valueOf(appSettings2.getInUseCameraNo()));
        try {
            jsonData.put("access_token", accessToken);
            jsonData.put("account_id", accountId);
            jsonData.put("camera_equipment_id", cameraId);
            jsonData.put("request_record_date", getRequestRecordDate());
            jsonData.put("delete_file_list", buildDeleteFileList());

            data.put("request_code", apiResult.getRetryCount());
            data.put("body", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        apiResult.setBody(data);
        appController.sendRequest(apiResult);
        showPleaseWait(PleaseWaitType.REC003_PLEASE_WAIT_DELETING);
    }

    /**
     * Uses the first selected row. Only a row with a cloud file gives a date, and any other row
     * gives an empty string.
     */
    private String getRequestRecordDate() {
        RecordingItem item = getSelectedRecordings().get(0);

        if (item != null && item.isCloudAttached()) {
            return item.getCloudFile().getRequestDate();
        }
        return "";
    }

    /**
     * One {record_date} object per selected row, read from its cloud file.
     */
    private JSONArray buildDeleteFileList() {
        JSONArray jsonArray = new JSONArray();
        ArrayList<RecordingItem> items = getSelectedRecordings();
        if (items != null && items.size() > 0) {
            for (RecordingItem item : items) {
                JSONObject recordObj = new JSONObject();
                try {
                    recordObj.put("record_date", item.getCloudFile().getDate());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(recordObj);
            }
        }
        return jsonArray;
    }
    /**
     * Counts checked rows. In selection modes without a summary row every entry counts. Otherwise
     * index 0 is skipped.
     */
    private int countCheckedItems() {
        int count = 0;
        if (!isHeaderShown() && actionMode != ActionMode2.VIEW) {
            for (RecordingItem i : recordings) {
                if (i != null && i.isChecked()) {
                    count++;
                }
            }
        } else {
            for (int index = 1; index < recordings.size(); index++) {
                RecordingItem i = recordings.get(index);
                if (i != null && i.isChecked()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Used after the max-files dialog when select-all went over the cap. The rows were cleared
     * just before, so the mode's existing states are restored first. Rows are then set to
     * allSelected one by one until countChangedItems() reaches exactly MAX_FILE_NUMBER, and the
     * rows after that keep their state.
     */
    private void applyItemSelection() {

        if(countChangedItems() >= MAX_FILE_NUMBER){
            if (!isHeaderShown() && actionMode != ActionMode2.VIEW) {
            for ( RecordingItem i : recordings) {
                if (i != null) {
                    if (actionMode == ActionMode2.PROTECT && i.isChecked()) {
                        i.setChecked(true);
                    }
                }
            }
            } else {
            for (int index = 1; index < recordings.size(); index++) {
                RecordingItem i = recordings.get(index);
                if (i != null) {
                    if (actionMode == ActionMode2.PROTECT && i.isChecked()) {
                        i.setChecked(true);
                    }if ((actionMode == ActionMode2.DROPBOX && i.getDropboxState() == 1) || i.getDropboxState() == 2) {
                        i.setChecked(true);
                    }if (actionMode == ActionMode2.DIGA && i.getDigaState() == 1) {
                        i.setChecked(true);
                    }
                }
            }
            }
        }

        if (!isHeaderShown() && actionMode != ActionMode2.VIEW) {
            for ( RecordingItem i : recordings) {
                if (i != null) {
                    if (actionMode == ActionMode2.PROTECT && i.isChecked()) {
                        i.setChecked(true);
                    }
            }
            }
            for (  RecordingItem i : recordings) {
                if (i != null) {
                    if ((actionMode == ActionMode2.DELETE && !i.isChecked()) || actionMode == ActionMode2.PROTECT) {
                        i.setChecked(allSelected);
                    }
                    // Checked after each row, so the walk stops on the row that brings the change
                    // count to MAX_FILE_NUMBER.
                    if (countChangedItems() == MAX_FILE_NUMBER) {
                        return;
                    }
                }
            }
        } else {
            for (int index = 1; index < recordings.size(); index++) {
                RecordingItem i = recordings.get(index);
                if (i != null) {
                    if (actionMode == ActionMode2.PROTECT && i.isChecked()) {
                        i.setChecked(true);
                    }
                    if ((actionMode == ActionMode2.DROPBOX && i.getDropboxState() == 1) || i.getDropboxState() == 2) {
                        i.setChecked(true);
                    }if (actionMode == ActionMode2.DIGA && i.getDigaState() == 1) {
                        i.setChecked(true);
                    }
                }
            }
            for (int index = 1; index < recordings.size(); index++) {
                RecordingItem i = recordings.get(index);
                if (i != null) {
                    if ((actionMode == ActionMode2.DELETE && !i.isChecked()) || actionMode == ActionMode2.PROTECT || actionMode == ActionMode2.DIGA || actionMode == ActionMode2.DROPBOX) {
                        i.setChecked(allSelected);
                    }
                    if (countChangedItems() == MAX_FILE_NUMBER) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Counts rows that an action would change. DELETE counts rows whose isOriginallyChecked() is
     * true. PROTECT counts rows whose checked state differs from isOriginallyChecked(). With a
     * summary row, DROPBOX and DIGA count rows where isOriginallyChecked() differs from the
     * protect state, and index 0 is skipped.
     */
    private int countChangedItems() {
        int count = 0;

        if (!isHeaderShown() && actionMode != ActionMode2.VIEW) {
            if (recordings != null) {
             for (RecordingItem i : recordings) {
                if (i != null) {
                    if ((actionMode == ActionMode2.DELETE && i.isOriginallyChecked())
                            || ((actionMode == ActionMode2.PROTECT) && (i.isChecked() != i.isOriginallyChecked()))) {
                        count++;
                    }

                }
            }}
        } else {
            if (recordings != null) {
                for (int index = 1; index < recordings.size(); index++) {
                RecordingItem i = recordings.get(index);
                if (i != null) {
                    if ((actionMode == ActionMode2.DELETE && i.isOriginallyChecked()) || ((actionMode == ActionMode2.PROTECT) && (i.isChecked() != i.isOriginallyChecked())) || ((actionMode == ActionMode2.DROPBOX) && (i.isOriginallyChecked() != isProtectedRecording(i))) || ((actionMode == ActionMode2.DIGA) && (i.isOriginallyChecked() != isProtectedRecording(i)))){
                        count++;
                    }
                }
            }}
        }
        return count;
    }

    /**
     * Shows the max-files dialog that fits the mode. VIEW shows nothing. The dialog's confirmation
     * is handled in onClick(DialogInterface, int).
     */
    private void showMaxFileDialog() {
        HdcamerasDialogFactory factory;
        if (actionMode ==ActionMode2.DELETE) {
            factory = new HdcamerasDialogFactory(DialogType.DIA083_MAX_FILE_RECORDING);
        } else if (actionMode ==ActionMode2.PROTECT) {
            factory = new HdcamerasDialogFactory(DialogType.DIA095_MAX_FILE_PROTECT_RECORDING);
        }else if (actionMode ==ActionMode2.DIGA ) {
            factory = new HdcamerasDialogFactory(DialogType.DIA0143_MAX_FILE_DIGA_DROPBOX_RECORDING);
        }else if(actionMode == ActionMode2.DROPBOX){
            factory = new HdcamerasDialogFactory(DialogType.DIA0143_MAX_FILE_DIGA_DROPBOX_RECORDING);
        }
        else {
            return;
        }
        showDialog(factory);
    }

    /**
     * Closes the dialog kept by showPleaseWait, if it is still showing and its activity is not
     * finishing. dismissAllowingStateLoss also works after onSaveInstanceState. The reference is
     * cleared only when the dialog was really dismissed.
     */
    private void dismissDialog() {
        if (dialogFragment != null && dialogFragment.getShowsDialog() && dialogFragment.getActivity() != null && !dialogFragment.getActivity().isFinishing() ) {
            dialogFragment.dismissAllowingStateLoss();
            dialogFragment = null;
        }
    }
    /**
     * On pause, a dialog is dismissed only if one was recorded in currentDialogTag.
     */
    private void removeDialogOnPause() {
        CameraLogger.logTrace("removeDialogOnPause: " + currentDialogTag);
        if (TextUtils.isEmpty(currentDialogTag)) {
            return;
        }
        dismissDialog();
    }
    private TextView emptyMessageText;
    private File recordFile;
    private ToggleButton timelineToggle;
    private View bottomSpaceView;
    private ImageView leftArrowImage;
    private ImageView rightArrowImage;
    private boolean isProcessing = false;
    private int savedNormalPosition = 0;

    /**
     * Prepares the selection UI: shows the mode bar, builds the mode popup anchored to the count
     * text and switches to DELETE. The DIGA entry and layout are shown only for recording-only
     * cameras of kind 2, 6 or 7 with DIGA registered. The DropBox entry is hidden in every branch
     * here. In cloud mode the mode bar is hidden again.
     */
    private void showActionMenu() {
        bottomBar.setVisibility(View.VISIBLE);

        CameraInfo cameraInfo = appSettings2.findCameraByIndex(appSettings2.getBaseVianaId(), appSettings2.getInUseCameraNo());
        boolean isDigaRegistered = cameraInfo != null ? cameraInfo.isDigaRegistered() : false;

        if (popupMenu != null && popupMenu.getMenu().hasVisibleItems()) {
            popupMenu = null;
        }
        popupMenu = new PopupMenu(this, countText);

        popupMenu.getMenuInflater().inflate(R.menu.action_menu_record, popupMenu.getMenu());
        Menu menu = popupMenu.getMenu();

        if (isRecordingOnly()) {
          if ((getDeviceKind() == 2 || getDeviceKind() == 6 || getDeviceKind() == 7) && isDigaRegistered) {
              menu.findItem(R.id.txt_DIGA_transfer).setVisible(true);
              menu.findItem(R.id.txt_DropBox_transfer).setVisible(false);
              digaLayout.setVisibility(View.VISIBLE);
          } else if (getDeviceKind() == 4 || getDeviceKind() == 8 || getDeviceKind() == 3) {
            menu.findItem(R.id.txt_DropBox_transfer).setVisible(false);
            menu.findItem(R.id.txt_DIGA_transfer).setVisible(false);
            digaLayout.setVisibility(View.GONE);
          } else {
            digaLayout.setVisibility(View.GONE);
            menu.findItem(R.id.txt_DIGA_transfer).setVisible(false);
            menu.findItem(R.id.txt_DropBox_transfer).setVisible(false);
          }
        } else {
          menu.findItem(R.id.txt_DIGA_transfer).setVisible(false);
          menu.findItem(R.id.txt_DropBox_transfer).setVisible(false);
          digaLayout.setVisibility(View.GONE);
        }

        switchMode(ActionMode2.DELETE);

        if (isBottomBarHidden()) {
            bottomBar.setVisibility(View.GONE);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.txt_rec_delete:
                        switchMode(ActionMode2.DELETE);
                        break;
                    case R.id.txt_rec_protect:
                        switchMode(ActionMode2.PROTECT);
                        break;
                  case R.id.txt_DIGA_transfer:
                      switchMode(ActionMode2.DIGA);
                      break;
                  case R.id.txt_DropBox_transfer:
                      switchMode(ActionMode2.DROPBOX);
                      break;
                }
                return true;
            }

        });
    }

    /**
     * Lists rows whose checked state differs from their DIGA state (1 counts as on). fileFowarded
     * is derived from the state through getForwardKind: a row with state 0 gives 1.
     */
    private JSONArray buildDigaChangedJson() {
      JSONArray arrayDigaChanged = new JSONArray();
      try {
        for (RecordingAdapter.RecordingItem item : recordings) {
          if (item != null) {
            CameraLogger.logTrace("getArrayDigaChangedData isCheckDiga() = " + item.getDigaState());
            CameraLogger.logTrace("getArrayDigaChangedData isChecked() = " + item.isChecked());
            boolean isOrg = item.getDigaState() == 1;
            if (isOrg != item.isChecked()) {
              JSONObject digaObj = new JSONObject();
              digaObj.put("filePath", item.getFilePath());
              digaObj.put("fileFowarded", getForwardKind(item.getDigaState()));
              int fileForwarded = item.isChecked() ? 1 : 0;
              arrayDigaChanged.put(digaObj);
            }
          }
        }
      } catch (JSONException e) {
        CameraLogger.logErrorTrace(e.getMessage());
      }
      return arrayDigaChanged;
    }

    /**
     * Lists rows whose checked state differs from isOriginallyChecked(). Each entry carries its
     * dropbox state under "fowardList" and the new checked state under "fileProtected".
     */
    private JSONArray buildDropboxChangedJson() {
      JSONArray arrayDropboxChanged = new JSONArray();
      try {
        for (RecordingAdapter.RecordingItem item : recordings) {
          if (item == null) {
            continue;
          }
          boolean isOrg = item.isOriginallyChecked();
          if (isOrg != item.isChecked()) {
            JSONObject digaObj = new JSONObject();
            digaObj.put("filePath", item.getFilePath());
            digaObj.put("fowardList", item.getDropboxState());
            int fileForwarded = item.isChecked() ? 1 : 0;
            digaObj.put("fileProtected", fileForwarded);
            arrayDropboxChanged.put(digaObj);
          }
        }
      } catch (JSONException e) {
        CameraLogger.logErrorTrace(e.getMessage());
      }
      return arrayDropboxChanged;
    }

    /**
     * Sends 30824 with the DIGA changes. The result arrives later as a notification handled by
     * setDeviceInfo.
     */
    private void sendDigaTransfer() {
      try {
        JSONObject request = new JSONObject();
        JSONArray arrayDigaChanged = buildDigaChangedJson();
        request.put("fowardList", arrayDigaChanged);
        sendRecordingRequest(30824, request);
        showPleaseWait(PleaseWaitDialog.PleaseWaitType.REC005_PLEASE_WAIT_DIGA);
      } catch (JSONException e) {
        showError("JSON error");
      }
    }

  /**
   * Sends 30813 with the dropbox changes under the same key and with its own wait dialog.
   */
  private void sendDropboxTransfer() {
    try {
      JSONObject request = new JSONObject();
      JSONArray arrayDropboxChanged = buildDropboxChangedJson();
      request.put("fowardList", arrayDropboxChanged);
      sendRecordingRequest(30813, request);
      showPleaseWait(PleaseWaitDialog.PleaseWaitType.REC006_PLEASE_WAIT_DROPBOX);
    } catch (JSONException e) {
      showError("JSON error");
    }
  }

    /**
     * Moves the scroll position between the two list modes. The caller has already set listMode to
     * the target. Going to TIME_LINE maps the first visible row to its group row. Going to NORMAL
     * maps the first visible group row to the next record. For recording-only cameras outside the
     * local source, the target is one row earlier.
     */
    private void switchTimeLine() {
      LinearLayoutManager lm = (LinearLayoutManager) recordingList.getLayoutManager();
      CameraLogger.logTrace("Reclist switchTimeLine");
      switch (listMode) {
          case TIME_LINE:
              savedNormalPosition = lm.findFirstVisibleItemPosition();
              int groupPos = recordingAdapter.getTimelineHourIndex(savedNormalPosition);
              if (isRecordingOnly() && !isLocalSource()) {
                lm.scrollToPositionWithOffset(groupPos - 1, 0);
              } else {
                lm.scrollToPositionWithOffset(groupPos, 0);
              }
              thumbnailMap.clear();
              thumbnailMap.putAll(groupManager.buildHourMap(recordings));

              // switch timeline mode
              appSettings2.setTimelineMode(true);
              listMode = ViewMode.TIME_LINE;
              break;
          case NORMAL:
            localCount = lm.findFirstVisibleItemPosition();
            // A first visible position at or beyond the number of groups leaves the list as it is
            // and skips the redraw below.
            if (localCount >= thumbnailMap.size()) return;
            int recordItemPos = recordingAdapter.getNextRecordIndex(localCount);
              if (isRecordingOnly() && !isLocalSource()) {
                lm.scrollToPositionWithOffset(recordItemPos - 1, 0);
              } else {
                lm.scrollToPositionWithOffset(recordItemPos, 0);
              }

              // switch normal mode
              appSettings2.setTimelineMode(false);

              listMode = ViewMode.NORMAL;
              break;
      }

      recordingAdapter.notifyDataSetChanged();
      updateButtonStates();
    if (recordings.size() > 0) {
      recordingList.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
    }

    /**
     * Recomputes listMode from the saved preference. The timeline needs a selected camera, and
     * DIGA mode always uses the flat list. timelineInterval follows the mode.
     */
    private void initViewMode() {
        listMode = appSettings2.isTimeLineMode() && appSettings2.isCameraSelected()
                ? ViewMode.TIME_LINE : ViewMode.NORMAL;
        if (actionMode == ActionMode2.DIGA && listMode == ViewMode.TIME_LINE) {
          listMode = ViewMode.NORMAL;
        }

        timelineInterval = listMode == ViewMode.TIME_LINE
            ? TimeSpan.ONE_HOURS
            : TimeSpan.NORMAL;
    }

    /**
     * DIGAモード時、DIGA状態が1の項目にチェックをつける
     */
    private void checkDigaItems() {
        if(actionMode == ActionMode2.DIGA) {
            if(recordings != null && !recordings.isEmpty()) {
                for (RecordingAdapter.RecordingItem item : recordings) {
                  if (item.getDigaState() == 1) {
                        item.setDigaChecked(true);
                    }
                }
            }
        }
    }

    /** DIGA状態が1の行数を取得 */
    private int countDigaChecked() {
        int count = 0;
        // Outside recording-only cameras, or in VIEW, nothing is counted. Index 0 is skipped as
        // the summary row.
        if(!isRecordingOnly() || actionMode == ActionMode2.VIEW) {
            return 0;
        }

        for (int i = 1; i < recordings.size(); i++) {
            RecordingAdapter.RecordingItem item = recordings.get(i);
            if (item == null) continue;

            if (item.getDigaState() == 1) {
                count++;
            }
        }

        return count;
    }

    /**
     * Index of the last protected row, scanning backwards and never reaching index 0, or -1 when
     * none is protected. Tapping the quick-summary row plays from here.
     */
    private int findLastProtected() {
        for (int i = recordings.size() - 1; i > 0; i--) {
            RecordingAdapter.RecordingItem recordingItem = recordings.get(i);
            if (recordingItem.isProtected()) return i;
        }
        return -1;
    }

    /**
     * フィルタボタン表示・非表示切り替え
     */
    private void updateFilterVisibility() {
        filterContainer.setVisibility(isFilterVisible() ? View.VISIBLE : View.GONE);
        // The special device kind hides the text filters and shows the preset label text. Other
        // devices show the first four text filters and hide the action-count button.
        if (appSettings2.isDeviceKindSixAlt()) {
            dayLabel.setText(R.string.hdcameras_no_preset_filter_type);
            dayLabel.setVisibility(View.GONE);
            filterLabel2.setVisibility(View.GONE);
            filterLabel3.setVisibility(View.GONE);
            filterLabel4.setVisibility(View.GONE);
            filterLabel5.setVisibility(View.GONE);
            dateFilterLabel.setVisibility(View.GONE);
        } else {
            dayLabel.setVisibility(View.VISIBLE);
            filterLabel2.setVisibility(View.VISIBLE);
            filterLabel3.setVisibility(View.VISIBLE);
            filterLabel4.setVisibility(View.VISIBLE);
            filterActionCountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * SDカード状態チェック
     */
    private void checkSdStatus() {
        CameraLogger.logTrace("List checkSdStatus in.");
        BaseInformation baseInfo = appSettings2.getBaseInformationData(appSettings2.getBaseVianaId());
        // Without stored base information nothing is checked. Otherwise applyCameraStatus applies
        // the SD card state as if it had just been reported.
        if (null != baseInfo) {
            applyCameraStatus(baseInfo);
        }
    }


  /** 全選択	*/
  private void updateSelectAll() {
    if (recordings == null || recordings.isEmpty() || actionMode == ActionMode2.VIEW) {
      return;
    }
    int changedCount = countChangedItems(); // 変更数
    int totalCount = countSelectable(); // 変更可能数
    int yetCount = countSelectedRecordings();  // 変更分も含む現在の選択数

    // In DELETE the box is also checked when the change count has reached 500 and something is
    // selected, so a capped selection still reads as all selected.
    if (actionMode == ActionMode2.DELETE) {
      if ((changedCount >= 500 && yetCount > 0) || yetCount == totalCount ) {
          selectAllCheckBox.setChecked(true);
          return;
      }
    } else {
      if (yetCount == totalCount ) {
        selectAllCheckBox.setChecked(true);
        return;
      }
    }
    selectAllCheckBox.setChecked(false);
  }

  /**
   * BtnRecOkタッチ
   * 種別毎の処理
   */
  private void applyCheckedStates() {
	  // DIGA reloads the list from the base unit. DROPBOX and PROTECT write the check states into
	  // allRecordings, so the new states survive later filter rebuilds. The buckets are then
	  // rebuilt and the button follows the remaining change count.
	  if (actionMode == ActionMode2.DIGA) {
        applyAdapterItem(LoadType.REFRESH);
      } else if (actionMode == ActionMode2.DROPBOX) {
        // Dropbox: set forwarding state from the check state
        if (recordings != null && !recordings.isEmpty()) {
          for (RecordingAdapter.RecordingItem item : allRecordings) {
            item.setDropboxState(item.isChecked() ? 1 : 0);
          }
        }
      } else {
        // Protection check/uncheck recordings.
        if (recordings != null && !recordings.isEmpty()) {
          for (RecordingAdapter.RecordingItem item : allRecordings) {
            item.setProtectedRecord(item.isChecked());
          }
        }
      }

    CameraLogger.logTrace("update adapter local");
    // 全ページ更新
    refreshCheckedItems();
    recordingAdapter.notifyDataSetChanged();
    actionButton.setEnabled(countChangedItems() > 0);
  }

  // 全ページ更新
  private void refreshCheckedItems() {
    // Buckets are refilled under the filter flags in force now, so rows whose state changed land
    // in the right lists.
    clearAllLists();
    for (RecordingAdapter.RecordingItem item : allRecordings) {
      addRecord(item);
    }
  }

    /**
     * The filter row is visible on the five-kind devices, and on the six-kind devices only while a
     * preset position enables filtering.
     */
    private boolean isFilterVisible() {
        return appSettings2.isDeviceKindFiveAlt() || (appSettings2.isDeviceKindSixAlt() && filterEnabled);
    }

    private boolean isPreset1FilterOn() {
        return filterEnabled && filterType.PRESET1_FILTER_TYPE.isEnabled();
    }

    /** The preset 1 filter is on: rows mark records of the preset area instead of favourites. */
    public boolean isPresetMode() {
        return isPreset1FilterOn();
    }

    /**
     * True when the device supports filters and at least one of the four text filters is on.
     * refreshRecordingList then filters instead of showing allRecordings.
     */
    private boolean isFilterTypeActive() {
        return appSettings2.isFilterSupported() && (filterType.PROTECT_FILTER_TYPE.isEnabled()
                || filterType.PERSON_FILTER_TYPE.isEnabled()
                || filterType.MOTION_FILTER_TYPE.isEnabled()
                || filterType.MANUAL_FILTER_TYPE.isEnabled());
    }

    /**
     * Cloud mode flag. Throughout the class, true means the list comes from the cloud and
     * base-unit replies and notifications are ignored.
     */
    private boolean isBottomBarHidden() { return cloudEnabled; }

    /**
     * Loads the record date list from the cache, or requests it
     * from the cloud when the cache is empty.
     */
    private void requestDateListFromCloud() {
        CameraLogger.logTrace("sendRequestGetDateListFromCloud");
        emptyMessageText.setVisibility(View.GONE);
        bottomTransparentView.setVisibility(View.VISIBLE);
        dateText.setEnabled(false);
        clearDateSelection();
        updateButtonStates();
        String cameraId = appSettings2.getBaseVianaId() + String.valueOf(appSettings2.getInUseCameraNo());
        // The date cache is keyed by base id plus camera number. A cached list is used at once and
        // the first page is requested without a network round trip.
        dateList = CloudManager.getInstance().getRecordDates(cameraId);
        if (dateList.size() > 0) {
            CameraLogger.logTrace("sendRequestGetDateListFromCloud data cache exists");
            if (dateList.size() > 0) {
                dateText.setText(getSelectedDate());
                dateText.setEnabled(true);
                applyAdapterItem(LoadType.NORMAL);
            } else {
                isRefreshing = false;
                setSwipeEnabled(true);
                clearDateSelection();
                showEmptyMessage(R.string.hdcameras_no_data);
            }

            updateButtonStates();
            return;
        }
        // No cache: a 50001 request goes out with the request code in the retry-count slot, and
        // the screen waits for onCloudEvent.
        ApiResult result = new ApiResult();
        result.setStatusCode(2);
        result.setRetryCount(50001);
        JSONObject requestPram = new JSONObject();
        JSONObject body = new JSONObject();
        String accessToken = CloudManager.getInstance().getAccessToken();
        String cameraEquipmentId = CloudManager.getInstance().getAccountId();
        try {
            body.put("access_token", accessToken);
            body.put("account_id", cameraEquipmentId);
            body.put("camera_equipment_id", cameraId);
            requestPram.put("request_code", result.getRetryCount());
            requestPram.put("body", body);
        } catch (JSONException error) {
            error.printStackTrace();
        }
        result.setBody(requestPram);
        appController.sendRequest(result);
        isRefreshing = true;
        showLoadingState();
    }

    /**
     * Returns data.downloadResult, or -1 when it is missing or unreadable. setDeviceInfo treats -1
     * as a failure.
     */
    private int parseDownloadResult(JSONObject json) {
        try {
            if (json != null) {
                JSONObject dataBody = json.getJSONObject("data");
                if (dataBody.has("downloadResult")) {
                    return dataBody.getInt("downloadResult");
                }
            }

        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            CameraLogger.logTrace("notify:31210, notify parse error.");
        }
        return -1;
    }

    /**
     * Same conversion as parseRecordDateList, for the cloud key "record_date_list". Entries that
     * are not strings become empty strings before conversion.
     */
    private List<String> parseCloudRecordDateList(JSONObject data) {
        List<String> result = new ArrayList<>();
        JSONArray jsonArray = data.optJSONArray("record_date_list");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(CameraSettings.dateStringToDisplay(jsonArray.optString(i), true));
            }
        }
        if (result.size() > 0) {
            Collections.sort(result, new DateComparator());
        }
        return result;
    }

    // === Other ===
    private CameraSettings appSettings = CameraSettings.getInstance();

    /**
     * Restarts thumbnail loading for the rows first..last. The old queue is dropped so only the
     * newest range is fetched. In timeline mode, rows whose display index lies in the range are
     * queued, plus row 0 and, on the first load, the last row. Otherwise
     * getPriorityThumbnailPositions decides. In cloud mode the queue is filled but no request
     * chain starts.
     */
    private void loadThumbnails(int first, int last) {
        CameraLogger.logTrace("Reclist handleGetThumbnail [" + first + ", " + last + "] , mode = " + getViewMode());
        clearPendingLoad();
        if(getViewMode() == ViewMode.TIME_LINE) {
            ArrayList<Integer> pendingThumbnailIndices = new ArrayList<>();
            int row = 0;
            if(first == 0 && isFirstLoad == true) {
                loadTimeLineThumbnail(recordings.size() - 1, recordings, pendingThumbnailIndices);
            }
            if(first == 0) {
                loadTimeLineThumbnail(0, recordings, pendingThumbnailIndices);
            }
            // Row 0 and the last row were handled above, so the loop covers the rows between them
            // by their display index.
            for(int i = 1; i < recordings.size() - 1; i++) {
                RecordingAdapter.RecordingItem item = recordings.get(i);
                row = item.getDisplayIndex();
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
            if (isBottomBarHidden()) return;
        }
        else {
            List<Integer> thumbnailIndexList = getPriorityThumbnailPositions(first, last, recordings);
            pendingIndices.addAll(thumbnailIndexList);
            if (isBottomBarHidden()) return;
        }

        // Starts the chain. processPendingRecording sends the first request, and each matching
        // 30203 reply sends the next message.
        handler11.sendEmptyMessage(1000);
    }

    /**
     * Checks or unchecks every row. With a summary row, or in VIEW, index 0 is left alone. In
     * DELETE, protected rows keep their state, so select-all cannot mark them for deletion.
     */
    private void setAllItemsChecked(boolean isChecked) {
        if (hasQuickSummary() || actionMode == ActionMode2.VIEW) {
            for (int i = 1; i < recordings.size(); i++) {
                RecordingAdapter.RecordingItem item = recordings.get(i);

                if (item != null && (actionMode != ActionMode2.DELETE || !item.isProtectedRecord())) {
                    item.setChecked(isChecked);
                }
            }
        } else {
            for (RecordingAdapter.RecordingItem item : recordings) {
                if (item != null && (actionMode != ActionMode2.DELETE || !item.isProtectedRecord())) {
                    item.setChecked(isChecked);
                }
            }
        }
    }

    /**
     * Sends 30407 to the given base id rather than to the base in use. The dropdown uses it to
     * release the base being left.
     */
    private void requestRecordingList(String url) {
        try {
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

    /** 一覧/タイムラインの選択表示を現在の表示モードに合わせる */
    private void updateListModeViews() {
        boolean timeline = listMode == ViewMode.TIME_LINE;
        timelineSelectedIndicator.setVisibility(timeline ? View.VISIBLE : View.INVISIBLE);
        listSelectedIndicator.setVisibility(timeline ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Shows the current list mode on the two mode icons and the tab underlines. With enabled
     * false, both icons are shown unselected.
     */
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
            normalListIcon.setSelected(false);
            infoIcon.setSelected(false);
        }
    }

    /**
     * The int parameter is a base column, which getBaseNumberString turns into the key for the
     * camera array. An unknown column gives null, which buildCameraFilterItems shows as a base
     * without cameras.
     */
    private CameraInfo[] getDeviceModels(int vianaId)
    {
        String baseNo = appSettings.getBaseNumberString(vianaId);
        if (baseNo == null) {
            return null;
        }
        return appSettings.getCameraArray(baseNo);
    }

    /**
     * True for device kinds outside 2 to 8, for example 1 or 9. False for 2 to 8.
     */
    private boolean isRecoverableError(int status) {
        return !(status == 4 || status == 2 || status == 6 || status == 7 || status == 5 || status == 3 || status == 8);
    }

    /**
     * Shows a message instead of the list. The three no-data messages keep the controls. Any other
     * message, such as no SD card or a read error, also calls lockControls, which sets
     * sdCardError.
     */
    private void showEmptyMessage(int messageResId) {
        dateSelectView.setEnabled(true);
        loadingView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(messageResId);
        noItemRefreshLayout.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.INVISIBLE);
        updateButtonStates();
        if (messageResId != R.string.hdcameras_no_data
                && messageResId != R.string.hdcameras_no_item_data
                && messageResId != R.string.hdcameras_no_preset_status
        ) {
            lockControls();
        }
        updateListModeViews();
    }

    /**
     * Maps a DIGA state to the fileFowarded value: 0 or 2 give 1, any other state gives 0.
     */
    private int getForwardKind(int diaIndex) {
        int kind = 0;
        CameraLogger.logTrace("sendFileForWarded value = " + diaIndex);
        if ((diaIndex == 0) ||(diaIndex == 2)) {
            kind = 1;
        }
        return kind;
    }

    /**
     * Solid underline for the selected list-mode tab, light for the other. true selects the
     * timeline tab.
     */
    private void updateTabColors(boolean isLeftSelected){
        if(isLeftSelected){
            bottomDivider.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_solid));
            leftTab.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_light));
        }else{
            leftTab.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_solid));
            bottomDivider.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_light));
        }

    }
    /**
     * Matters only while the cloud switch is visible. false disables the switch and leaves the
     * refresh layouts as they are. true re-enables the switch, and pull-to-refresh only in cloud
     * mode. With the switch hidden, pull-to-refresh stays off.
     */
    private void setSwipeEnabled(boolean isEnabled) {
        if(cloudSwitch.getVisibility() == View.VISIBLE){
            cloudSwitch.setEnabled(isEnabled);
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
    /**
     * Converts a display date to yyyy-MM-dd for requests. It parses with DateFormat.MEDIUM (2), or
     * LONG when the device country is Japan, and formats with Locale.US so the digits are ASCII.
     * It returns an empty string when there is no app context, the date is empty, or the text does
     * not parse in that style.
     */
    private String formatRequestDate(String date) {
        if (ModelInterface.getInstance().getAppContext() == null) {
            CameraLogger.logErrorTrace("convert2RequestDateFormat context is null");
            return "";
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
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                return sdf.format(d);
            } catch (ParseException e) {
                CameraLogger.logErrorTrace(e.getMessage());
            }
        }

        return "";
    }

    /**
     * Parses a display date with the same style rules as formatRequestDate, returning null on any
     * failure. DateComparator relies on it.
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

    /** A failed play request (30103) is reported like the other request errors of this screen. */
    private void showResultError(int result) {
        showError("Play request ERROR result: " + result);
    }

    /**
     * Logs the message and passes it to the controller's error notification with kind 1.
     */
    private void showError(String msg) {
        CameraLogger.logErrorTrace(msg);
        appController.notifyError(1, msg);
    }

    /**
     * Reacts to an SD card change on the base shown. When sdCardError was set, it reloads the date
     * list if playback is locked for that base, and clears the flag. Other bases are ignored.
     */
    private void onSDcardChanged(String vianaId){
        CameraLogger.logTrace("List notifySDCardChanged in.");
        if(!vianaId.equals(appSettings.getBaseVianaId())) return;
        boolean isHdcamerasPlaybackLocked = appSettings.isPlaybackLocked(appSettings.getBaseVianaId());
        CameraLogger.logTrace("List notifySDCardChanged in. isHdcamerasPlaybackLocked = " +isHdcamerasPlaybackLocked);

        BaseInformation baseInfo = appSettings.getBaseInformationData(vianaId);
        if(this.sdCardError) {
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

    /**
     * Reads the secure setting "confirm_viana_connect", with 0 when it is absent. 0 shows the
     * remote-connection confirmation dialog first. Any other value starts the remote connection at
     * once.
     */
    @Override
    public void showOutsideConnectDialog() {
        int checked = Integer.parseInt("0");
        int settingValue = SecuritySettingUtility.getInt(getContentResolver(), "confirm_viana_connect", checked);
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

    /**
     * Returns the current mode. The back key uses it to decide between leaving the screen and
     * leaving a selection mode.
     */
    public ActionMode2 startOutsideHouseConnect() {
        return actionMode;
    }

    /**
     * A long press acts like a tap on the edit text, which opens the selection UI through onClick.
     * The adapter then reloads its rows.
     */
    @Override
    public void onItemHold(int pagePosition) {
        countText.callOnClick();
        recordingAdapter.reloadItems();
    }

    /**
     * Turns a failed remote connection into a dialog. mode 0 with step -4 is ignored before
     * anything else. Every other case first cancels the connection. Error 1230 shows the in-use
     * dialog. Mode 1 with step -5 shows the port-forward dialog, and other mode 1 or 2 cases the
     * general one. Other modes with step 0 end without a dialog.
     */
    @Override
    public void updateRange(int mode, int step, int errorId){
        if(mode == 0 && step == -4) return;
        CameraLogger.logTrace("remote connect failed");
        appController.cancelRemoteConnect();

        HdcamerasDialogFactory.DialogType type;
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

    /**
     * Starts playback for a tapped row. The quick-summary row plays from the last protected row
     * and does nothing without one. A record tapped in the timeline only switches to the flat list
     * and scrolls to it. Otherwise the row, its position and the whole play list are stored in
     * settings for the player, and cloud rows open the cloud player directly.
     */
    @Override
    public void onItemClick(int position, RecordingAdapter.RecordingItem clickedItem){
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
            if (position == 0 && hasQuickSummary()) {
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

            // The timeline tap ends here: the wait dialog covers the switch and closes after 1000
            // ms, and a second tap in the flat list plays the record.
            if(!isSummary && listMode == ViewMode.TIME_LINE){
                PleaseWaitDialog.PleaseWaitType pleaseWaitType = PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT;
                showPleaseWait(pleaseWaitType);

                listMode = ViewMode.NORMAL;
                appSettings.setTimelineMode(false);
                updateListModeViews();

                recordingAdapter.notifyDataSetChanged();
                recordingAdapter.reloadItems();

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
            if (!hasQuickSummary() && hasQuickSummary()) {
                position++;
            }

            JSONObject josnObj = new JSONObject();
            josnObj.put("recordDate", item.getRecordDate());
            josnObj.put("recordKind", item.getRecordKind());
            josnObj.put("withPersonDetection", item.getWithPersonDetection());
            josnObj.put("recordTime", item.getRecordTime());
            josnObj.put("filePath", item.getFilePath());
            josnObj.put("fileProtected", item.isProtectedRecord() ? 1 : 0);
            josnObj.put("isMute", item.isMuted() ? 1 : 0);
            josnObj.put("recordingDataPosition", position);

            if (recordings != null) {
                // recordSizeList leaves out a leading summary row, so a list of 11 entries with a
                // summary reports 10 records.
                if((recordings.size() > 0) && recordings.get(0).getRecordDate().equals(getString(R.string.hdcameras_timeline_summary))) {
                    josnObj.put("recordSizeList", recordings.size() - 1);
                } else {
                    josnObj.put("recordSizeList", recordings.size());
                }
            }

            // set mode
            if (hasQuickSummary() && position == 0) {
                josnObj.put("playbackMode", 1);
                josnObj.put("recordingDataPosition", index);
            } else {
                josnObj.put("playbackMode", 0);
            }
            josnObj.put("isQuickSummary", item.isQuickSummary() ? 1 : 0);
            josnObj.put("digaFowarding", item.getDigaForwarding());
            josnObj.put("recordingDataIsDeleted", false);
            recordItem = RecordItem.fromJson(item.getVianaId(), item.getCameraNo(), josnObj);
            buildCameraInfos();

            appSettings.putProperty("HdCamerasPlayList", cameraInfos);
            appSettings.putProperty("HdCamerasPlaySelectItem", (Object) recordItem);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        if(item != null && item.isCloudAttached()){
            appSettings.putProperty("HdCamerasPlaySelectItem", (Object) null);
            openCloudPlayer(item);
            return;
        }

        // Base-unit playback asks 30316 first. Its result-0 reply selects the record's base and
        // camera and starts playback. Without the playback lock nothing is sent.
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

    /**
     * Handles replies to the cloud requests. Only the "Webapi Server" group with HTTP 200 and a
     * parsed body is accepted. status_code must be 0, except that delete (50003) carries on with a
     * warning. The base id comes from the request's camera_equipment_id through CloudManager, or
     * else the base in use.
     */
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
                // The parsed dates replace dateList and are cached under the equipment id from the
                // request, so the next requestDateListFromCloud for this camera is served from the
                // cache.
                dateList = parseCloudRecordDateList(closdDatesJson);

                CloudManager.getInstance().setRecordDates(equipmentId, dateList);
                if (dateList == null || dateList.size() <= 0) {
                    resetRecordingList();
                    isRefreshing = false;
                    setSwipeEnabled(true);
                    clearDateSelection();
                    showEmptyMessage(R.string.hdcameras_no_data);
                    break;
                }
                dateText.setText(getSelectedDate());
                dateText.setEnabled(true);
                applyAdapterItem(LoadType.NORMAL);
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

                // Files are shown only if they belong to the date selected now. A reply for a date
                // the user has already left triggers a request for the current date instead.
                if (TextUtils.equals(requestDate, resultDate)) {
                    addRecordings(parseCloudRecords(cloudListJson, vianaId, appSettings.getInUseCameraNo(), resultDate, equipmentId));
                } else {
                    applyAdapterItem(LoadType.NORMAL);
                }
                dateText.setEnabled(true);
                break;
            }

            case 50003: {
                dismissDialog();
                showDialog(HdcamerasDialogFactory.DialogType.DIA020_REC_DELETED_RECORD);
                return;
            }

            default: {
                CameraLogger.logWarn("sendRequestGetDateListFromCloud request id is not support. id = " + httpRequest.getRequestId());
                return;
            }
        }
        updateButtonStates();
    }

    /** The replies the camera presenter hands to the screen (ViewManager.handleResponse). */
    @Override
    public void showDeviceInfo(WebSocketMessage msg) {
        applyWebSocketMessage(msg);
    }

    /**
     * Entry point for base-unit replies. After the base class, only the listed request codes go on
     * to handleResponse. The result is the reply's "result" when the websocket result is 0, stays
     * 2 if it cannot be read, and is -1 for any other websocket result.
     */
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
                // After the back key's release, every listed reply is dropped. The 30407 reply
                // resets the in-use numbers, closes progress and goes home, and clears the DF
                // target state when that flag is active.
                if (ignoreResponses) {
                    if (msg.getRequestCode() == 30407) {
                        appSettings2.initInUseNumbers();
                        dismissProgressDialog();
                        CameraLogger.logTrace("on back");
                        appController.navigate(ScreenId.START_HOME);

                        if (appSettings2.isDfActive()) {
                            appSettings2.updateChangedFlag(true);
                            appSettings2.setTargetState(false, "");
                        }
                    }
                    return;
                }

                // In cloud mode base-unit replies are ignored, so a late reply cannot overwrite
                // cloud rows.
                if (isBottomBarHidden()) return;

                if (msg.getRequestJson() == null) {
                    showError("Response null");
                    return;
                }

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

    /**
     * Applies one base-unit reply by request code. Replies for a base other than the one shown
     * lead to a release (30407) instead of being applied, and list replies for another camera or
     * date are requested again for the current selection.
     */
    protected void handleResponse(WebSocketMessage msg, int result) {
        // The action bar item's column and flags serve as the displayed base number and camera number.
        // Replies are compared against these to detect stale ones.
        int baseNoDisplay = actionBar.getColumn();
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
                appController.selectTab(UiEvent.HDCAMERAS_REC_PLAY_FROM_LIST);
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
                        // A reply counts for the queued row only if both the path and the base id
                        // match, so a reply from an earlier range does not advance the current
                        // chain.
                        fileFound = equalsNonEmpty(selectedPath, filePath)
                                && equalsNonEmpty(vianaIdResponse, vianaIdRequest);
                    }
                    // Result 0 decodes the attached image and then falls through to 1240, which
                    // only moves the chain on. A reply without a match stops the chain there.
                    // Other results are reported.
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
                        dateList = parseRecordDateList(dataBaseNo);
                        // A list that differs from the previous one starts again from the newest
                        // date. An equal list keeps dateIndex.
                        if (!cachedDateList.equals(dateList)) {
                            CameraLogger.logTrace("notifyWebSocketCallback new date list different date list old ");
                            dateIndex = 0;
                            cachedDateList.clear();
                            cachedDateList.addAll(dateList);
                        }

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
                    showDialog(!isRecordingOnly()
                            ? HdcamerasDialogFactory.DialogType.DIA059_SD_CARD_STATUS_FAILED
                            : HdcamerasDialogFactory.DialogType.DIA127_SD_CARD_STATUS_FAILED);
                    showEmptyMessage(R.string.hdcameras_sd_read_error);
                } else {
                    showError(errorMessage);
                }
                break;

            case 30304:
                // The loading flags are cleared and the controls enabled before any check, so a
                // stale or failed reply cannot leave the screen locked.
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

                    // A reply for another camera or date is not shown. The first page of the
                    // current selection is requested instead.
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
                            if (TextUtils.equals(formatRequestDate(getSelectedDate()), dataBaseNo.optString("recordReqDate"))) {
                                // Only LOAD_MORE keeps the shown rows, so a repeated NORMAL reply
                                // replaces the list instead of doubling it.
                                if (loadMode != LoadType.LOAD_MORE) {
                                    resetRecordingList();
                                }

                                ArrayList<RecordingAdapter.RecordingItem> pageRecordings = parseRecordList(dataBaseNo, vianaIdRequest);

                                allRecordings.addAll(pageRecordings);
                                CameraLogger.logTrace("Reclist recordlist size = " + allRecordings.size());

                                // The page is added to allRecordings either way. With a filter on,
                                // the whole filtered list is rebuilt instead of appending the
                                // page.
                                addRecordings(isFilterTypeActive() || isPreset1FilterOn() ? filterRecordingsByType() : pageRecordings);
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
                // 0 means accepted, and the outcome comes later as notification 31204 or 31208.
                // 721 closes the wait dialog and shows the failure dialog for the camera type.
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

                // The stored play item names the base and camera to select before playback starts.
                // 1222 means the device is in use.
                if (result == 0) {
                    RecordItem selectedRecord = (RecordItem) appSettings2.getExtra2("HdCamerasPlaySelectItem");
                    appSettings2.setBaseNumber(appSettings2.getBaseVianaId(selectedRecord.getBaseVianaId()));
                    appSettings2.setCameraNumber(selectedRecord.getCameraNo());
                    onOutsideConnectClick(UiEvent.HDCAMERAS_REC_PLAY_FROM_LIST);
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
                    // A lock that succeeds while the cloud account does not match still shows the
                    // mismatch message and hides the bottom bar instead of loading.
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
                // 0 and 2 both adopt the displayed base and camera as in use. Registered bases
                // then reload their dates, and others are locked first.
                if (result == 0 || result == 2) {
                    appSettings2.setInUseCameraNo(cameraNoDisplay);
                    appSettings2.setInUseBaseNo(baseNoDisplay);
                    if (appSettings2.isRegistered(appSettings2.getBaseVianaId()))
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

    /**
     * Applies a reported SD card status to the base shown. 3 returns to VIEW with the no-SD-card
     * message. 4 returns to VIEW and shows the failure dialog, unless the no-SD-card message is
     * already up. Any other status clears sdCardError, which is set before the switch.
     */
    @Override
    public void applyCameraStatus(BaseInformation bsInfoData1) {
        if (isBottomBarHidden()) {
            return;
        }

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

    /**
     * Turns filtering on when preset position 1 is enabled, with the action-count button
     * reflecting the PRESET1 flag. Without that preset, filtering goes off, and a PRESET1 flag
     * that was on is cleared and the rows are refiltered.
     */
    public void updateFilterVisibility(CameraInfo cameraInfo) {
        DetectionArea[] presets = cameraInfo.getPresetPositions();
        boolean position1hasSetting = presets.length > 0 && presets[0].isEnabled();

        if (!position1hasSetting) {
            filterEnabled = false;

            if (CameraSettings.FilterType.PRESET1_FILTER_TYPE.isEnabled()) {
                CameraSettings.FilterType.PRESET1_FILTER_TYPE.setEnabled(false);
                refreshRecordingList();
            }
            filterContainer.setVisibility(View.GONE);
            filterActionCountLayout.setVisibility(View.GONE);
        } else {
            filterEnabled = true;
            filterContainer.setVisibility(View.VISIBLE);
            filterActionCountLayout.setVisibility(View.VISIBLE);
            filterActionCountIcon.setEnabled(CameraSettings.FilterType.PRESET1_FILTER_TYPE.isEnabled());
        }
    }

    /**
     * After a status update the dropdown is rebuilt and the rows redrawn.
     */
    public void onUpdateStatus(UpdateStatus mUpdateStatus) {
        super.onUpdateStatus(mUpdateStatus);

        reloadCameraList();
        recordingAdapter.notifyDataSetChanged();
    }

    /**
     * Files one row into the filter buckets under the filters that are on now. Favourites are
     * always collected. Preset rows need the preset-1 filter and record kind 1. The other buckets
     * fill only while a text filter is active. A person row is not also filed as motion.
     */
    public void addRecord(RecordingAdapter.RecordingItem item) {

        if (item.isFavorite()) {
            favoriteList.add(item);
        }

        if (isPreset1FilterOn() && item.getRecordKind() == 1) {
            dayRecords.add(item);
        }

        if (isFilterTypeActive()) {

            if (item.getRecordType() == 3) {
                dropboxList.add(item);
            }

            if (item.isPersonRecord()) {
                deletedRecords.add(item);
            } else if (item.isMotionRecord()) {
                eventList.add(item);
            }
        }
    }

    /**
     * Collects the BaseInformation of every base unit, sorted by id. Bases without stored
     * information are left out.
     */
    protected List<BaseInformation> createLocationCallback() {
        List<BaseInformation> locationDataList = new ArrayList<>();
        List<BaseUnitData> allBase = ModelInterface.getInstance().getBaseInfos(true);

        Collections.sort(allBase, new Comparator<BaseUnitData>() {
            @Override
            public int compare(BaseUnitData value1, BaseUnitData value2) {
                return value1.getId() - value2.getId();
            }
        });
        for (BaseUnitData base : allBase) {
            BaseInformation baseInformation = appSettings2.getBaseInformationData(appSettings2.getBaseNumberString(base.getId()));
            if (baseInformation != null) {
                locationDataList.add(baseInformation);
            }
        }
        CameraLogger.logTrace("getAllBaseStation, size = " + locationDataList.size());
        return locationDataList;
    }

    /**
     * Appends a null placeholder row and asks for the next page. The insert notification is posted
     * because RecyclerView does not allow adapter notifications while it is scrolling or computing
     * a layout. setLoadMoreEnabled(false) changes nothing, so the adapter stays in loading state
     * until addRecordings resets it.
     */
    @Override
    public void onLoadMore() {
        CameraLogger.logTrace("Load more");
        // placeholder row shown while the next page loads
        recordings.add(null);
        recordingList.post(new Runnable() {
            @Override
            public void run() {
                recordingAdapter.notifyItemInserted(recordings.size() - 1);
            }
        });
        if (isBottomBarHidden()) {
            applyAdapterItem(LoadType.LOAD_MORE);
        } else {
            applyAdapterItem(LoadType.LOAD_MORE);
        }
        setLoadMoreEnabled(false);
    }

    /** With load-more enabled again, the adapter's loading flag is cleared so scrolling can ask for the next page. */
    private void setLoadMoreEnabled(boolean enabled) {
        if (enabled) {
            recordingAdapter.resetLoadingMore();
        }
    }

    /**
     * Dismisses the dialog named in currentDialogTag if it is showing. The login-password-miss
     * dialog is left open. Closing the deleting wait dialog also clears isDeleting.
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
            if (PleaseWaitType.REC003_PLEASE_WAIT_DELETING.name().equals(currentDialogTag)) {
                isDeleting = false;
            }
            fragment.dismissAllowingStateLoss();
            CameraLogger.logTrace("dismiss dialog tag : " + currentDialogTag);
            currentDialogTag = "";
        }
    }

    public ViewMode getViewMode() {
        return listMode;
    }

    /**
     * Re-derives listMode and forces the flat list in selection modes, resetting the adapter's
     * view mode. The bottom layout shows only for recording-only cameras in VIEW without the
     * in-use message. Otherwise the bottom layout and the timeline layout are both hidden.
     */
    public void updateLayoutVisibility() {
        initViewMode();
        if (actionMode != ActionMode2.VIEW && listMode != ViewMode.NORMAL) {
            listMode = ViewMode.NORMAL;
            recordingList.invalidate();
            recordingAdapter.notifyDataSetChanged();
            recordingAdapter.resetViewMode();
        }
        View view;
        int visibility;
        if (isRecordingOnly() && actionMode == ActionMode2.VIEW && deviceInUseText.getVisibility() != View.VISIBLE) {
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

    public TimeSpan getTimeSpan() {
        return timelineInterval;
    }

    /**
     * True if either the action bar's slot or the stored cameraNumber is a device kind without base station (2 to 8).
     */
    public boolean isRecordingOnly() {
        // Reads actionBar, so it needs a dropdown selection to have happened before it is called.
        return cameraSettings.isWithoutBaseStation(actionBar.getSlotNumber()) ? true : cameraSettings.isWithoutBaseStation(cameraNumber);
    }

    /**
     * Finds the dropdown entry for the camera in use and stores its slot number in cameraNumber.
     * It stores and returns 0 when no entry matches.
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
     * false in cloud mode. Otherwise it returns isFirstLoad.
     */
    public boolean isLocalSource() {
        return isBottomBarHidden() ? false : isFirstLoad ? true : false;
    }

    /**
     * Rebuilds cameraInfos, the play list handed to the player, with one RecordItem per row in
     * list order. For recording-only cameras, entry 0 gets playbackMode 1 and points at the last
     * row's position. An exception while building leaves the list partly filled.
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
                json.put("fileProtected", item.isProtectedRecord() ? 1 : 0);
                json.put("isMute", item.isMuted() ? 1 : 0);
                json.put("recordingDataPosition", k);
                if (recordings.size() > 0 && (recordings.get(0)).getRecordDate().equals(getString(R.string.hdcameras_timeline_summary))) {
                    json.put("recordSizeList", recordings.size() - 1);
                } else {
                    json.put("recordSizeList", recordings.size());
                }
                if (isRecordingOnly() && k == 0) {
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

    /** 先頭にクイックサマリーの行(ヘッダー)があるか */
    public boolean isHeaderShown() {
        return hasQuickSummary;
    }

    /** 表示中のカメラの機器種別. カメラが見つからない場合は 0 */
    public int getDeviceKind() {
        CameraInfo camera = appSettings2.findCameraByIndex(appSettings2.getBaseVianaId(), appSettings2.getInUseCameraNo());
        return camera != null ? camera.getDeviceKind() : 0;
    }

    /** 前回のクリックから間もないクリックを無視する */
    private long lastClickTime = 0;

    /**
     * Debounces taps: a click within 500 ms of the last accepted one is refused, and a refused
     * click does not move the window. Accepted clicks at 1000 ms, then attempts at 1300 and 1600,
     * give refused then accepted. elapsedRealtime ignores wall-clock changes.
     */
    public boolean canClick() {
        long now = android.os.SystemClock.elapsedRealtime();
        if (now - lastClickTime < 500) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /** The adapter's filter type is the area filter type of the settings. */
    public int getFilterType() {
        return appSettings2.getFilterType();
    }

    /** True while the camera filter list holds no device. */
    public boolean hasNoDevice() {
        return adapterItems == null || adapterItems.isEmpty();
    }

    /** Keeps the first visible row after a scroll; switchTimeLine maps it to its group row. */
    public void onFirstVisibleChanged(int firstVisiblePosition) {
        savedNormalPosition = firstVisiblePosition;
    }

    /** Leaving for playback: the wait dialog closes and queued thumbnail loads are dropped. */
    private void startPlayback() {
        dismissDialog();
        clearPendingLoad();
    }

    /** ヘッダー以外に再生できる録画があるか */
    public boolean canRapidPlay() {
        return recordings != null && recordings.size() > (hasQuickSummary ? 1 : 0);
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

    /**
     * Toggles the check of one row in a selection mode. For recording-only cameras outside the
     * local source, the row at position + 1 is used. With more than 500 changes the index is kept
     * and the max-files dialog asks; its confirmation reverts the toggle. The action button
     * follows the change count.
     */
    @Override
    public void onItemAction(int position, RecordingItem clickedItem) {
        if (isLoading) {
            return;
        }
        CheckBox checkBox = this.selectAllCheckBox;
        checkBox.setChecked(false);
        RecordingItem item = recordings.get(position);
        // with a summary row at the top, list positions are shifted by one
        RecordingItem target = isRecordingOnly() && !isLocalSource() && actionMode != ActionMode2.VIEW
                ? recordings.get(position + 1) : recordings.get(position);
        target.setChecked(!target.isChecked());
        recordingAdapter.notifyDataSetChanged();
        int count = countChangedItems();
        updateSelectAll();
        if (count > 500) {
            pendingSelectIndex = isRecordingOnly() && !isLocalSource() && actionMode != ActionMode2.VIEW ? position + 1 : position;
            showMaxFileDialog();
        }
        actionButton.setEnabled(count > 0);
    }

    /**
     * Handles the result notifications of delete (31204), protect (31208) and download (31210),
     * but not in cloud mode. A delete result counts only while the deleting wait dialog is
     * showing. Success refreshes or applies the new states. Results -1, 721, 725 and 727 show the
     * failure dialog for the camera type. Other results are ignored.
     */
    @Override
    public void setDeviceInfo(final WebSocketMessage info) {
        if (isBottomBarHidden()) return;
        super.setDeviceInfo(info);
        JSONObject request = info.getRequestJson();
        int type = info.getRequestCode();
        switch (type) {
            case 31204: {
                // delete result
                DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(PleaseWaitType.REC003_PLEASE_WAIT_DELETING.name());
                if (fragment == null || !fragment.getShowsDialog()) {
                    return;
                }
                dismissDialog();
                final int del = parseDeleteResult(request);
                switch (del) {
                    case 0:
                        CameraLogger.logTrace("delete complete notify >> send refresh list request");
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
                        showDialog(DialogType.DIA127_REC_DELETE_PROTECT_RECORD_FAIL);
                        return;
                    default:
                        return;
                }
            }
            default:
                return;
        }
        if (!isRecordingOnly()) {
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
     * Every dialog is shown through DialogPresenter with its title recorded, so the dialog click
     * handler can tell which dialog answered.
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

    /**
     * A dialog for a base is shown only when that base is the one in use, or the user-selected one
     * when none is in use.
     */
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

    /**
     * After a remote connection succeeds, auto-login sends the stored login password at once.
     * Otherwise the login dialog opens only when the app is in front and the receiver is idle. In
     * the remaining case the current dialog is removed and login waits.
     */
    @Override
    public void showRecordingState() {
        CameraLogger.logTrace("remote connect success");
        final int ID = cameraSettings.getSelectedBaseNumber();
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
            showDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP023_REMOTE_LOGIN));
        } else {
            removeCameraDialog();
            CameraLogger.logTrace("wait background [to login]");
        }
    }

    /**
     * On the top screen the base class handles the stop. Elsewhere the current dialog stays while
     * the stored status holds a 30103 entry, and is removed otherwise.
     */
    @Override
    public void showStoppedState() {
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
        showDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP021_REMOTE_CONNECTING));
    }

    /**
     * Base information changed: SD card handling, the dropdown, the export flags and the rows are
     * refreshed. Cloud mode ignores it.
     */
    @Override
    public void showTitle(String baseInfo) {
        if (isBottomBarHidden()) return;
        super.showTitle(baseInfo);
        CameraLogger.logTrace("List notifyBaseInformation in.");
        onSDcardChanged(baseInfo);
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
        // Filter visibility is re-evaluated only for the base in use and only for the special
        // model.
        if (TextUtils.equals(baseVianaID, cameraSettings.getInUseVianaId())) {
            CameraInfo cameraInfo = cameraSettings.findCameraByIndex(cameraSettings.getInUseVianaId(), cameraSettings.getInUseCameraNo());
            if (cameraSettings.isSpecialModel(baseVianaID)) {
                updateFilterVisibility(cameraInfo);
            }
        }
    }

    /**
     * Called when scrolling ends. The thumbnail queue restarts for the new visible range.
     */
    @Override
    public void onVisibleRangeChanged(int startPosition, int endPosition) {
        CameraLogger.logTrace("onScrollEnd [firstVisiblePosition] = " + startPosition + "[lastVisiblePosition] = " + endPosition);
        loadThumbnails(startPosition, endPosition);
    }

    @Override
    public void showUser(final String username) {
        CameraLogger.logTrace("Reclist notifyBaseConnection");
        // initialFlag is set by onNetworkStatusChange2 after a drop. The first connection
        // afterwards locks the resource again, even in cloud mode, because this check comes before
        // the cloud return.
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
        // While the disconnect timer runs, a reconnect is expected and the screen waits. Losing
        // the base in use shows common error dialog 43. Losing another base rebuilds the dropdown.
        if (cameraSettings.isDisconnectTimerRunning()) {
            CameraLogger.logTrace("notifyBaseDisconnection waiting connect websocket again");
            return;
        }
        if (isBottomBarHidden()) return;
        super.showLabel(number);
        CameraLogger.logTrace("baseVianaId:" + number);
        CameraSettings.currentUser = number;
        String viannaId = cameraSettings.getInUseVianaId();
        if (TextUtils.equals(viannaId, number)) {
            ViewManager.getInstance().showCommonErrorDialog(43, "base station disconnection.");
        } else {
            reloadCameraList();
        }
    }

    public void onRemoteModeChanged(boolean isRemote) {
        if (isRemote) {
            appController.resetState();
        }
    }

    /**
     * 400 shows the password error dialog. 401 shows the password-miss dialog and resets the
     * connection state. Any other code shows a communication error.
     */
    public void onRemoteLoginFailed(int result) {
        CameraLogger.logTrace("remote login failed result:" + result);
        switch (result) {
            case 400:
                showDialog(new HdcamerasDialogFactory(DialogType.DIA006_LOGIN_PASS_ERROR));
                break;
            case 401:
                showDialog(new HdcamerasDialogFactory(DialogType.DIA034_LOGIN_PASSMISS_ERROR));
                appController.resetState();
                break;
            default:
                showDialog(new HdcamerasDialogFactory(DialogType.DIA082_COMMUNICATION_ERROR));
                break;
        }
    }

    public void setCloudCount(int n) {
        if (listMode == ViewMode.TIME_LINE) {
            localCount = n;
        } else {
            cloudCount = n;
        }
    }

    private static CameraSettings.FilterType hdrHelpImage;

    /**
     * Routes a dialog button to the action of the dialog named in currentDialogTag. Nothing
     * happens unless that dialog's fragment is showing. Most branches act only on the positive
     * button.
     */
    @Override
    public void onClick(DialogInterface dlg, final int which) {
        if (TextUtils.isEmpty(currentDialogTag)) return;

        DialogFragment frag = (DialogFragment) getFragmentManager().findFragmentByTag(currentDialogTag);
        if (frag == null || !frag.getShowsDialog()) return;

        String tag = currentDialogTag;

        if (HdcamerasDialogFactory.DialogType.DIA019_REC_CONFIRM_DELETE_RECORD.name().equals(tag)) {
            if (which != DialogInterface.BUTTON_POSITIVE) return;

            // Cloud deletion uses the 50003 request; the base unit uses 30311 with the checked
            // paths.
            if (isBottomBarHidden()) {
                deleteRecordings();
            } else {
                requestDeleteRecordings();
            }
        } else if (HdcamerasDialogFactory.DialogType.DIA020_REC_DELETED_RECORD.name().equals(tag)) {
            if (which != DialogInterface.BUTTON_POSITIVE) return;
            // Notify UI deletion completed, then reload the list
            CameraLogger.logTrace("delete complete notify >> send refresh list request");
            if (isBottomBarHidden()) {
                applyAdapterItem(LoadType.REFRESH);
            } else {

                applyAdapterItem(LoadType.REFRESH);
            }
            switchMode(ActionMode2.VIEW);
        } else if (HdcamerasDialogFactory.DialogType.DIA093_REC_PROTECTED_RECORD.name().equals(tag)) {
            if (which != DialogInterface.BUTTON_POSITIVE) return;
            // PROTECTED-record confirmation: DIGA reloads, and the other modes copy check states
            // onto the shown rows. Unlike applyCheckedStates, allRecordings and the buckets are
            // not rebuilt here.
            if (actionMode == ActionMode2.DIGA) {
                applyAdapterItem(LoadType.REFRESH);

            } else if (actionMode == ActionMode2.DROPBOX) {

                if (recordings != null && !recordings.isEmpty()) {
                    for (RecordingAdapter.RecordingItem item : recordings) {
                        item.setDropboxState(item.isChecked() ? 1 : 0);
                    }
                }

            } else {
                if (recordings != null && !recordings.isEmpty()) {
                    for (RecordingAdapter.RecordingItem item : recordings) {
                        item.setProtectedRecord(item.isChecked());
                    }
                }

            }
            CameraLogger.logTrace("update adapter local");
            recordingAdapter.notifyDataSetChanged();
            actionButton.setEnabled(countChangedItems() > 0);
        } else if (PleaseWaitDialog.PleaseWaitType.REC003_PLEASE_WAIT_DELETING.name().equals(tag)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                startDeleteRequest();
            }
        } else if (SingleChoiceDialog.ListDialogMode.REC011_DATE_LIST.name().equals(tag)) {
            // A list dialog passes the chosen index. A negative value means nothing was chosen and
            // is ignored.
            if (which > -1) {
                dateIndex = which;
                dateText.setText(getSelectedDate());
                cameraTitle = getSelectedDate();
                updateButtonStates();

                if (isBottomBarHidden()){
                    applyAdapterItem(LoadType.CHANGE_DATE);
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
            showDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP023_REMOTE_LOGIN));
        } else if (HdcamerasDialogFactory.DialogType.DIA083_MAX_FILE_RECORDING.name().equals(tag)
                || HdcamerasDialogFactory.DialogType.DIA095_MAX_FILE_PROTECT_RECORDING.name().equals(tag)
                || HdcamerasDialogFactory.DialogType.DIA0143_MAX_FILE_DIGA_DROPBOX_RECORDING.name().equals(tag)) {

            // -1 means select-all went over the cap, so the selection is rebuilt up to
            // MAX_FILE_NUMBER. Otherwise the single row toggled in onItemAction is reverted.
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

        return false;
    }

    /**
     * Routes taps on the screen's views. A tap within the debounce window is refused, except for
     * the select-all checkbox.
     */
    @Override
    public void onClick(View v) {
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
                // A filter tap flips its flag, refilters the loaded rows and updates the labels
                // without contacting the device.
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
                // If the edit tap had left the timeline, cancel brings the timeline back. listMode
                // is set first because switchTimeLine switches on it.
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
            // Moves to the next newer date. The date is shown and the arrows updated even while a
            // load runs, but the new date is requested only when no load is running.
            case R.id.btn_next_day:
                if (dateList == null || dateList.isEmpty()) return;
                if (dateIndex > 0) {
                    dateIndex--;
                    dateText.setText(getSelectedDate());
                    updateButtonStates();
                    if (!isLoading) {
                        if (isBottomBarHidden()) {
                            applyAdapterItem(LoadType.CHANGE_DATE);
                        } else {
                            applyAdapterItem(LoadType.CHANGE_DATE);
                        }
                    }

                }
                break;
            case R.id.img_normal_list:
            case R.id.layout_button_normal:
                // The preference and the icons change before the checks, so a refused switch still
                // takes effect at the next initViewMode.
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
                // Flips the list source when nothing is loading. Leaving the cloud locks the
                // resource, or reloads the dates directly if playback is locked already. Entering
                // the cloud loads the cloud dates. The choice is stored in CloudManager.
                if (!isRefreshing && !isLoading) {
                    setSwipeEnabled(false);
                    if (isBottomBarHidden()) {
                        cloudEnabled = false;
                        cloudSwitch.setChecked(cloudEnabled);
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
                            applyAdapterItem(LoadType.CHANGE_DATE);
                        } else {
                            applyAdapterItem(LoadType.CHANGE_DATE);
                        }
                    }
                }
                break;
            case R.id.btn_select_date:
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
                if (recordings.isEmpty()) return;


                switchMode(ActionMode2.DIGA);
                break;
            // Edit leaves the timeline first and remembers that with isSelectMode. The selection
            // UI opens only when rows are loaded and nothing is loading; the check uses the shown
            // rows in cloud mode and allRecordings otherwise.
            case R.id.txt_edit:
                scrollToCheckedFilter();
                if (listMode == ViewMode.TIME_LINE) {
                    listMode = ViewMode.NORMAL;
                    switchTimeLine();
                    isSelectMode = true;
                }
                if (isBottomBarHidden()) {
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

    /**
     * Sets up the screen. The action-bar views must be found before bindViews, which aliases
     * countText. setupRecordingList needs all views, and the final switchMode(VIEW) undoes the
     * DELETE mode that showActionMenu enters. The stored play selection and cloud query are
     * cleared so that onResume finds no stale player result.
     */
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

        initViewMode();
        bindViews();
        setupRecordingList();
        switchMode(ActionMode2.VIEW);
        appSettings2.putProperty("HdCamerasPlaySelectItem", null);
        CloudManager.getInstance().clearRecordQuery();


    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is debounced and ignored while a request runs. In VIEW it releases a locked
        // resource with 30407 and waits, so the reply can navigate home, or it goes home at once.
        // In a selection mode it returns to VIEW, bringing back the timeline if edit had left it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!canClick()) {
                return true;
            }
            if (isRefreshing) {
                return true;
            }
            ActionMode2 mode = startOutsideHouseConnect();
            if (mode == ActionMode2.VIEW) {
                if (appSettings2.isPlaybackLocked(appSettings2.getBaseVianaId())) {
                    CameraLogger.logTrace("isHdcamerasPlaybackLocked true");
                    try {
                        JSONObject jsObj = new JSONObject();
                        jsObj.put("kind", 0);
                        sendRecordingRequest(30407, jsObj);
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
        removeDialogOnPause();
    }

    /**
     * Applies what the player reports. A deleted record is removed at its position, and protection
     * and DIGA states are copied back for the played row and any rows picked in the player.
     * Thumbnails and the SD status are then checked again. A cloud filter reloads the cloud dates,
     * and the CP flag forces a refresh.
     */
    @Override
    protected void onResume() {
        ConnectionEventHandler.getInstance().addListener(this);
        Boolean isDeleted = false;
        initViewMode();
        // Get info of the playing entry from app settings and update new info to the entry
        RecordItem itemPlay = (RecordItem) appSettings2.getExtra2("HdCamerasPlaySelectItem");
        if (itemPlay != null) {
            // Delete item from list
            if (itemPlay.has("recordingDataIsDeleted")) {
                isDeleted = itemPlay.optBoolean("recordingDataIsDeleted", false);
                if (isDeleted) {
                    if (itemPlay.has("recordingDataPosition")) {
                        int position = itemPlay.optInt("recordingDataPosition", -1);
                        if (position >= 0) {
                            if (recordings != null && position < recordings.size()) {
                                recordings.remove(position);
                                thumbnailMap.clear();
                                thumbnailMap.putAll(groupManager.buildHourMap(recordings));
                                // If the row at the end is the summary row, for example when only
                                // it is left, index 0 is removed and the timeline map emptied.
                                if (!recordings.isEmpty() && recordings.get(recordings.size() - 1).getDateTime().equals(
                                        getString(R.string.hdcameras_timeline_summary))) {
                                    recordings.remove(0);
                                    thumbnailMap.clear();
                                }
                                if (recordings.isEmpty()) {
                                    showEmptyMessage(R.string.hdcameras_no_data);
                                } else {
                                    recordingAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }
            if (itemPlay.has("fileProtected")) {
                // Get play position
                if (itemPlay.has("recordingDataPosition")) {
                    int position = itemPlay.optInt("recordingDataPosition", -1);
                    if (position >= 0) {
                        // Update protection status into recording list
                        if (recordings != null && position < recordings.size()) {
                            if (!isDeleted) {
                                recordings.get(position).setProtectedRecord(itemPlay.isProtected());
                            }
                            recordingAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            if (itemPlay.has("digaFowarding")) {
                // Get play position
                if (itemPlay.has("recordingDataPosition")) {
                    int position = itemPlay.optInt("recordingDataPosition", -1);
                    if (position >= 0) {
                        // Update DIGA forwarding status into recording list
                        if (recordings != null && position < recordings.size()) {
                            recordings.get(position).setDigaForwarding(itemPlay.getDigaForwarding());
                            recordingAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            // Update new data (protection status, DIGA forwarding status) of selected items in case user select multiple items
            RecordItem mRecordItem;
            int position;
            ArrayList<RecordItem> playList = (ArrayList) appSettings2.getExtra2("HdCamerasPlayList");
            // For multiple selections, getSelectedKinds() gives indices into the stored play list,
            // and each index is also the row position to update.
            if (itemPlay.getSelectedCount() != 0) {
                for (Integer item : itemPlay.getSelectedKinds()) {
                    mRecordItem = playList.get(item);
                    position = item;
                    if (mRecordItem.has("fileProtected")) {
                        if (position >= 0) {
                            // Update protection status into recording list
                            if (recordings != null && position < recordings.size()) {
                                if (!isDeleted) {
                                    recordings.get(position).setProtectedRecord(mRecordItem.isProtected());
                                }
                            }
                        }
                    }
                    if (mRecordItem.has("digaFowarding")) {
                        if (position >= 0) {
                            // Update DIGA forwarding status into recording list
                            if (recordings != null && position < recordings.size()) {
                                recordings.get(position).setDigaForwarding(mRecordItem.getDigaForwarding());
                            }
                        }
                    }
                    recordingAdapter.notifyDataSetChanged();
                }
            }
        }
        if (layoutManager != null) {
            CameraLogger.logTrace("REC ListView > onResume");
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            if (lastPos != RecyclerView.NO_POSITION) {
                CameraLogger.logTrace("REC ListView > onResume lastPos :" + lastPos);
                loadThumbnails(firstPos, lastPos);
            }
        }
        // Check SD card
        checkSdStatus();

        if (isBottomBarHidden() && !CloudManager.getInstance().getRecordFilter().isEmpty()) {
            requestDateListFromCloud();
        }
        if (appSettings2.isCpActive()) {
            applyAdapterItem(LoadType.REFRESH);
        }


        appSettings2.setFlagCp(false);
        super.onResume();
        if (appSettings2.isDpActive()) {
            showDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP060_EVALUATION_PROMOTION));
            appSettings2.setFlagDP(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The cancel and action buttons are registered with the controller on every focus change.
        appController.addButton(cancelButton);
        appController.addButton(actionButton);
    }


    /**
     * A thumbnail for filePath finished decoding, so the matching row is redrawn if it is visible.
     * Cloud rows compare against the visible range shifted by one and redraw index - 1. Base-unit
     * rows refresh their thumbnail flag and cached bitmap first. In the flat list a missing bitmap
     * starts another decode, and on the first load row 0's bitmap is also given to the last row.
     */
    @Override
    public void showHint(String filePath) {
        super.showHint(filePath);
        CameraLogger.logTrace("Reclist onDecodeBitmapThumbnail path = " + filePath + ", mRecordList size = " + recordings.size());
        if (recordings != null) {
            for (int i = 0; i < recordings.size(); i++) {
                RecordingItem item = recordings.get(i);
                if (item != null && item.isCloudAttached()) {
                    if (item != null && TextUtils.equals(filePath, item.getFilePath())) {
                        if (listMode == ViewMode.TIME_LINE) {
                            int index = item.getDisplayIndex();
                            int firstPos = layoutManager.findFirstVisibleItemPosition();
                            int lastPos = layoutManager.findLastVisibleItemPosition();
                            if (index < firstPos || lastPos < index)
                                return;
                            index--;
                            if (index < 0) return;
                            recordingAdapter.notifyItemChanged(index);
                        } else {
                            int firstPos = layoutManager.findFirstVisibleItemPosition();
                            int lastPos = layoutManager.findLastVisibleItemPosition();
                            if (i < firstPos + 1 || lastPos + 1 < i)
                                return;
                            int index = i - 1;
                            if (index < 0) return;
                            recordingAdapter.notifyItemChanged(index);
                        }
                        break;
                    }
                } else if (item != null && TextUtils.equals(filePath, item.getFilePath())) {
                    item.setHasThumbnail(thumbnailManager.hasRecordingThumbnail(item.getRecordDate(), item.getRecordFileName(), recordingDir));
                    if (listMode == ViewMode.TIME_LINE) {
                        int index = item.getDisplayIndex();
                        CameraLogger.logTrace("Reclist onDecodeBitmap check pos timeline = " + index);
                        int firstPos = layoutManager.findFirstVisibleItemPosition();
                        int lastPos = layoutManager.findLastVisibleItemPosition();
                        if (index < firstPos || lastPos < index)
                            return;
                        String thumbnailFilePath = thumbnailManager.getRecordingThumbnailPath(item.getFilePath(), item.getBaseVianaId());
                        Bitmap bm = thumbnailManager.getCachedBitmap(thumbnailFilePath);
                        if (bm != null && item.getThumbnail() == null) {
                            CameraLogger.logTrace("Reclist onDecodeBitmap set thumbnail for item list");
                            item.setThumbnail(bm);
                        }
                        recordingAdapter.notifyItemChanged(index);
                    } else {
                        CameraLogger.logTrace("Reclist onDecodeBitmapThumbnail at i of list = " + i + ", firstPos = " + layoutManager.findFirstVisibleItemPosition() + ", lastPos = " + layoutManager.findLastVisibleItemPosition());
                        int index = 0;
                        // Same shift as loadItemThumbnail: after the first load, for
                        // recording-only cameras, the adapter position is one less than the list
                        // index.
                        if (i > 0 && !isFirstLoad && isRecordingOnly())
                            index = i - 1;
                        else
                            index = i;
                        CameraLogger.logTrace("Reclist onDecodeBitmapThumbnail at i handle = " + index + ", old index = " + i);
                        int firstPos = layoutManager.findFirstVisibleItemPosition();
                        int lastPos = layoutManager.findLastVisibleItemPosition();
                        if (index < firstPos || lastPos < index)
                            return;
                        String thumbnailFilePath = thumbnailManager.getRecordingThumbnailPath(item.getFilePath(), item.getBaseVianaId());
                        Bitmap bm = thumbnailManager.getCachedBitmap(thumbnailFilePath);
                        if (bm != null && item.getThumbnail() == null) {
                            CameraLogger.logTrace("Reclist onDecodeBitmap set thumbnail for item list");
                            item.setThumbnail(bm);
                        } else if (bm == null) {
                            CameraLogger.logTrace("Reclist onDecodeBitmap thumbnail null continue decode bitmap");
                            List<Integer> list = new ArrayList<Integer>();
                            loadTimeLineThumbnail(i, recordings, list);
                        }
                        recordingAdapter.notifyItemChanged(index);
                        if (index == 0 && isFirstLoad) {
                            CameraLogger.logTrace("Reclist onDecodeBitmap update thumnail for last item");
                            RecordingItem itemLast = recordings.get(recordings.size() - 1);
                            if (itemLast.getThumbnail() == null && bm != null)
                                itemLast.setThumbnail(bm);
                            recordingAdapter.notifyItemChanged(recordings.size() - 1);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Reacts to network changes only while this screen is current. A mobile disconnect sets
     * initialFlag and starts the disconnect timer. A base-network disconnect while that timer runs
     * reconnects the websocket if it is down. EMPTY and CONNECTING only set initialFlag, so the
     * next connection locks the resource again.
     */
    @Override
    public void onNetworkStatusChange2() {
        if (appController.getCurrentScreenId() == ScreenId.HDCAMERAS_RECORDING_LIST_FROM_TOP
                || appController.getCurrentScreenId() == ScreenId.HDCAMERAS_RECORDING_LIST) {
            NetworkState mobileNetwork = ConnectionEventHandler.getInstance().getNetworkState(NetworkState.NetworkType.MOBILE_NETWORK);
            if (((PairNetworkState) mobileNetwork).hasStatus(NetworkState.Status2.DISCONNECT)) {
                CameraLogger.logTrace("mobile network is disconnect.");
                initialFlag = true;
                if (!appSettings2.isDisconnectTimerRunning()) {
                    appSettings2.startDisconnectTimer();
                }
                return;
            }

            MultiNetworkState multiBSNetworkState = (MultiNetworkState) ConnectionEventHandler.getInstance().getNetworkState(NetworkState.NetworkType.BS_NETWORK);
            multiBSNetworkState.setVianaId(appSettings2.getBaseViannaId());
            CameraLogger.logTrace("bs network is " + multiBSNetworkState.currentStatus());

            switch (multiBSNetworkState.currentStatus()) {
                case DISCONNECT:
                    initialFlag = true;
                    if (appSettings2.isDisconnectTimerRunning()) {
                        CameraLogger.logTrace("onNetworkStatusChange DISCONNECT isWebSocketConnected = " + networkManager.isWebSocketConnected());
                        if (!networkManager.isWebSocketConnected()) {
                            networkManager.reconnectWebSocket();
                        }
                    }
                    break;
                case EMPTY:
                case CONNECTING:
                    initialFlag = true;
                    break;
                case FIRM_UPDATING:
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void verifyLink() {
    }
}
