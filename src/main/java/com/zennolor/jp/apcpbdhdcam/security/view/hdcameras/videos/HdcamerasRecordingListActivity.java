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
import com.zennolor.jp.apcpbdhdcam.cloud.record.RecordItemManager;
import com.zennolor.jp.apcpbdhdcam.cloud.record.model.CloudRecordFile;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.NetworkState;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.util.CommonUtils;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomListItem;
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

public class HdcamerasRecordingListActivity extends HdcamConnectBaseActivity
        implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener,
        View.OnClickListener, NetworkState.StatusListener,
        RecordingAdapter.OnItemActionListener,
        RecordingAdapter.OnItemClickListener,
        RecordingAdapter.OnItemHoldListener, RecordingAdapter.OnScrollLoadListener {

    RelativeLayout rootLayout;
    private RecyclerView recordingList;
    private FrameLayout listContainer;
    private View contentView;
    private TextView countText;
    private Button actionButton;
    private CustomLinearLayoutManager layoutManager;
    private RecordingAdapter recordingAdapter;

    /**
     * -1 means no row is selected.
     */
    private int selectedIndex = -1;
    private CustomListItem.Entry selectedEntry;
    private List<CustomListItem.Entry> entryList = new ArrayList<>();
    private DropdownController dropdownController;
    private File targetFile;
    private RecordingAdapter.RecordingItem currentRecording;

    private boolean isLoading = false;
    private boolean isRefreshing = false;
    private boolean allSelected = false;
    private int currentPage = 1;
    private int dateIndex = 0;
    private List<Integer> pendingIndices = new ArrayList();

    private ActionMode2 actionMode = ActionMode2.VIEW;

    private boolean isSelectMode = false;
    private boolean ignoreResponses = false;
    private boolean isDeleting = false;
    private boolean shareFiles = false;
    private CommonUtils commonUtils = CommonUtils.getInstance();
    public enum ViewMode {
        NORMAL, TIME_LINE
    }
    private ViewMode listMode = ViewMode.NORMAL;

    Map<Integer, TimelineBuilder.TimeBucket> thumbnailMap = new TreeMap<>();
    Map<Integer, Integer> groupCounts = new TreeMap<>();

    private PopupMenu popupMenu = null;
    TimelineBuilder groupManager = new TimelineBuilder();

    private List<RecordingAdapter.RecordingItem> protectList = new ArrayList<>();
    private List<RecordingAdapter.RecordingItem> eventList = new ArrayList<>();
    private List<RecordingAdapter.RecordingItem> dropboxList = new ArrayList<>();
    private List<RecordingAdapter.RecordingItem> deletedRecords = new ArrayList<>();
    private RecordingAdapter.RecordingItem selectedRecording = null;

    private ArrayList<RecordingAdapter.RecordingItem> cachedRecordings = new ArrayList<>();
    private ArrayList<RecordingAdapter.RecordingItem> adapterItems = new ArrayList<>();

    /**
     * Message 1000 hands the next pending recording to processPendingRecording. Returning false
     * lets the Handler's own handleMessage run as well.
     */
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
    private int cameraNumber = 0;
    private boolean isFirstLoad = true;
    private boolean cloudRegistered = false;
    public List<Integer> selectedPositions = new ArrayList<>();
    public ArrayList<RecordItem> cameraInfos = new ArrayList<>();
    private boolean hasQuickSummary = false;
    private Boolean sdCardError = false;
    private List<RecordingAdapter.RecordingItem> dayRecords = new ArrayList<>();
    private List<RecordingAdapter.RecordingItem> hourRecords = new ArrayList<>();
    private List<RecordingAdapter.RecordingItem> favoriteList = new ArrayList<>();
    private List<RecordingAdapter.RecordingItem> archivedList = new ArrayList<>();
    private List<RecordingAdapter.RecordingItem> digaList = new ArrayList<>();
    private TimelineBuilder sharedTimelineBuilder = TimelineBuilder.getInstance();
    private boolean listUpdated = false;

    /**
     * Turns auto-measure off at construction and again after every layout pass. An
     * IndexOutOfBoundsException thrown while laying out children is logged and that pass is
     * dropped instead of crashing.
     */
    public class CustomLinearLayoutManager extends LinearLayoutManager {
        public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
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

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false; // Disable predictive animations
        }
    }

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
    private View actionBar;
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
     * Sorts record dates newest first: the arguments are parsed in swapped order, so a later date
     * compares as smaller. If either date fails to parse, the pair counts as equal and keeps its
     * relative order in a stable sort.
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

    private List<String> dateList = new ArrayList<>();
    private List<String> cachedDateList = new ArrayList<>();

    private TimeSpan timelineInterval;

    public enum TimeSpan {
        NORMAL,
        ONE_HOURS,
        THIRTY_MIN,
        TEN_MIN
    }

    private static CameraSettings.ScreenId screenId;

    private enum LoadType {
        NORMAL, LOAD_MORE, REFRESH, CHANGE_DATE, TIMElINE
    }

    private LoadType loadMode;

    public enum ActionMode2 {
        VIEW,
        DELETE,
        PROTECT,
        DROPBOX,
        DIGA
    }

    /**
     * One-shot listener: it removes itself first, so each registration loads thumbnails for one
     * layout only. Nothing is loaded when no row is visible.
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
                loadThumbnails(firstPos, lastPos);
            }
        }
    };

    /**
     * Both spinners are stopped at once, whichever list is showing. The cloud switch stays
     * disabled until it is re-enabled elsewhere.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshLayout.setRefreshing(false);
            noItemRefreshLayout.setRefreshing(false);
            // With the bottom bar hidden, the adapter is reloaded in REFRESH mode. Otherwise the
            // list is cleared and a new request is started.
            if (isBottomBarHidden()) {
                setAdapterItem(LoadType.REFRESH);
            } else {
                resetRecordingList();
                startRefreshRequest();
            }
            cloudSwitch.setEnabled(false);
        }
    };

    /**
     * Turns cloud files into list rows. A null list gives an empty result. Outside timeline mode,
     * row 0 is a summary row and the hour map is reset for selectedDate before any entries are
     * added.
     */
    private ArrayList<RecordingAdapter.RecordingItem> buildCloudRecords(List<CloudRecordFile> newList, String vid, int cameraNumber, String selectedDate) {
        ArrayList<RecordingAdapter.RecordingItem> indexedList = new ArrayList<>();
        if (newList != null) {
            int pos = 0;
            // Offset for the timeline entry indexes when appending to an existing list. With 10
            // rows already loaded, pos is 8 and the first new file is indexed 9. With an empty
            // list, the first file gets index 1, after the summary row.
            if (recordings.size() == 0) {
                pos = 0;
            } else {
                pos = recordings.size() - 2;
            }
            hasQuickSummary = false;
            if (!recordingAdapter.isTimelineMode()) {
                groupManager.setTargetDate(selectedDate);
                groupManager.initHourMap(thumbnailMap, groupCounts, 0);

                RecordingAdapter.RecordingItem item1 = null;
                try {
                    // Summary placeholder row: kind 0, zero duration, label text instead of a
                    // date, and no movie URL.
                    item1 = new RecordingAdapter.RecordingItem(0, 0, 0,
                            getString(R.string.hdcameras_timeline_summary), 0, false,
                            false, "", cameraNumber, vid, false, 3, 3, false, new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                indexedList.add(item1);
            }

            for (int i = 0; i < newList.size(); i++) {
                CloudRecordFile rec = newList.get(i);
                // Null entries are skipped, but i still counts them, so the timeline indexes leave
                // a gap.
                if (rec != null) {
                    String movieUrl = rec.getMovieUrl();
                    rec.getThumbnailUrl();
                    String recDate = rec.getRecordDate();
                    RecordingAdapter.RecordingItem item = null;
                    int recKind = rec.getRecordKind();
                    int recTime = rec.getRecordTime();
                    boolean isMute = rec.isMute();

                    try {
                        item = new RecordingAdapter.RecordingItem(recKind, 0, 0, recDate, recTime, false, isMute, movieUrl, cameraNumber, vid, false, 0, 3, false, new JSONObject());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    item.setCloudFile(rec);
                    if (rec.getThumbnail() != null) {
                        item.setThumbnail(rec.getThumbnail());
                    }
                    indexedList.add(item);
                    if (isRecordingOnly()) {
                        // Timeline entries are only recorded when isRecordingOnly() holds.
                        groupManager.addEntry(thumbnailMap, item, 0, i + pos + 1);
                    }
                    // Cloud records never carry a quick summary, so the flag always ends false
                    // here.
                    hasQuickSummary = false;
                }
            }
        }
        return indexedList;
    }

    /**
     * Builds rows from a local "recordList" array. Returns an empty list when the object is null
     * or has no such key. Unlike the cloud builders, the summary row is added only when the list
     * is recording-only and not in timeline mode.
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
                        // The last array element supplies the target date and path for the summary
                        // row. An empty array makes getJSONObject(-1) throw JSONException, which
                        // propagates to the caller.
                        JSONObject list = jsonArray.getJSONObject(jsonArray.length() - 1);
                        String recDate = list.optString("recordDate");
                        groupManager.setTargetDate(recDate);
                        groupManager.initHourMap(thumbnailMap, groupCounts, 0);
                        RecordingAdapter.RecordingItem recordingItem = new RecordingAdapter.RecordingItem(0, 0, 0, getString(R.string.hdcameras_timeline_summary),
                                0, false, false, list.optString("filePath"), 0, vid, false, 3, 3, false, new JSONObject());
                        // selectedRecording gets its own separate instance of the summary row, not
                        // a shared reference to the one added to the list.
                        selectedRecording = new RecordingAdapter.RecordingItem(0, 0, 0, getString(R.string.hdcameras_timeline_summary),
                                0, false, false, list.optString("filePath"), 0, vid, false, 3, 3, false, new JSONObject());
                        indexedList.add(recordingItem);
                    }

                }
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
                    // Flags are true only for the exact value 1. A missing key reads as 0 through
                    // optInt, so it is false.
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

                    // A preset flag counts only when the camera supports presets. Otherwise the
                    // record's value is ignored.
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
                    // Unlike cloud rows, local rows take the camera number from each record rather
                    // than from the parameter. The detection times default to an empty object.
                    RecordingAdapter.RecordingItem item = new RecordingAdapter.RecordingItem(recKind, sensor, person, recDate, recTime, protectValue, mute, url, cameraNo, vid, isPreset, diga, 3, quickSummary, dJson);

                    indexedList.add(item);
                    // Besides being returned, every parsed row is also passed to addRecord.
                    addRecord(item);

                    if (isRecordingOnly()) {
                        groupManager.addEntry(thumbnailMap, item, 0, i + pos + 1);
                    }

                    // Sticky: once any record is a quick summary, the flag stays true for the rest
                    // of the parse.
                    if (quickSummary != hasQuickSummary && quickSummary == true) {
                        hasQuickSummary = quickSummary;
                    }
                }
            }
        }
        return indexedList;
    }

    /**
     * Builds rows from a cloud "record_file_list" response. A null response gives an empty list,
     * but a response without that key gives null, so callers must handle both.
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
                groupManager.initHourMap(thumbnailMap, groupCounts, 0);

                RecordingAdapter.RecordingItem recordingItem = null;
                try {
                    recordingItem = new RecordingAdapter.RecordingItem(0, 0, 0, getString(R.string.hdcameras_timeline_summary),
                            0, false, false, "", 0, vid, false, 3, 3, false, new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                indexedList.add(recordingItem);
            }
            // One set of signed-cookie credentials from "cookie_info" is shared by every file in
            // this response. It is null when the response has none.
            CloudRecordFile.Credentials credentials = null;
            JSONObject cookieInfo = recordList.optJSONObject("cookie_info");

            if (cookieInfo != null) {
                String policy = cookieInfo.optString("policy");
                String keyPairID = cookieInfo.optString("key_pair_id");
                String signature = cookieInfo.optString("signature");
                credentials = new CloudRecordFile.Credentials(policy, keyPairID, signature);
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                if (obj != null) {
                    // Missing URLs and dates become empty strings rather than null.
                    String movieUrl = obj.optString("movie_url", "");
                    String thumbnailUrl = obj.optString("thumbnail_url", "");
                    JSONObject recordInfoObj = obj.optJSONObject("record_info");
                    // Records without "record_info" are skipped entirely: they get no row, no
                    // registry entry and no timeline index.
                    if (recordInfoObj != null) {
                        String recDate = recordInfoObj.optString("record_date", "");
                        int recKind = recordInfoObj.optInt("record_kind");
                        int recTime = recordInfoObj.optInt("record_time");
                        int isMute = recordInfoObj.optInt("isMute");
                        boolean mute = (isMute == 1);

                        RecordingAdapter.RecordingItem item = null;
                        try {
                            // The camera number here is the caller's, applied to every file. Mute
                            // is the only per-file flag. Sensor, person, protect and preset stay
                            // off.
                            item = new RecordingAdapter.RecordingItem(recKind, 0, 0, recDate, recTime, false, mute, movieUrl, cameraNumber, vid, false, 0, 3, false, new JSONObject());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CloudRecordFile rec = new CloudRecordFile(vid, cameraNumber, selectedDate, movieUrl, thumbnailUrl, recordInfoObj);
                        rec.setCredentials(credentials);
                        RecordItemManager cManager = RecordItemManager.getInstance();
                        // Each file is also registered with the shared RecordItemManager under
                        // accountId and selectedDate. This registration is kept apart from this
                        // screen's lists.
                        cManager.setRecordFile(accountId, selectedDate, rec);
                        item.setCloudFile(rec);
                        indexedList.add(item);
                        if (isRecordingOnly()) {
                            groupManager.addEntry(thumbnailMap, item, 0, i + pos + 1);
                        }
                        hasQuickSummary = false;
                    }
                }
            }
        }
        return indexedList;
    }

}
