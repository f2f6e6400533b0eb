package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.NetworkState;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CameraListAdapter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.TimelineBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.DropdownController;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HdcamerasRecordingListActivity extends HdcamConnectBaseActivity implements View.OnClickListener, NetworkState.StatusListener, DialogInterface.OnKeyListener, DialogInterface.OnClickListener, RecordingAdapter.OnItemClickListener, RecordingAdapter.OnScrollLoadListener, RecordingAdapter.OnItemHoldListener, RecordingAdapter.OnItemActionListener {

    private View loadingView;
    private TextView messageText;
    private TextView deviceInUseText;
    private RecyclerView recordingList;
    private View deleteButton;
    private View contentView;
    private View filterBar;
    private Button cancelButton;
    private FrameLayout recordListLayout;
    private CameraListAdapter.ListItem actionBar;
    private TextView countText;
    private View headerView;
    private View dateSelectView;
    private ToggleButton cloudSwitch;
    private HorizontalScrollView filterScrollView;
    private LinearLayout filterButtonLayout2;
    private TextView filterTypeButton1;
    private TextView filterTypeButton2;
    private TextView filterTypeButton3;
    private TextView filterTypeButton4;
    private TextView filterTypeButton5;
    private TextView filterTypeButton6;
    private LinearLayout filterActionCountLayout;
    private ImageView filterActionCountIcon;
    private LinearLayout filterButtonLayout;
    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout noItemRefreshLayout;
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
    private LinearLayout dateLeftLayout;
    private RelativeLayout dateLayout;
    RelativeLayout topFadeLayout;
    private TextView dateText;
    private View actionLayout;
    private View calendarView;
    private CheckBox checkAllBox;
    private ImageView iconView;
    private ImageView rightArrow;
    private Button actionButton;

    private CustomLinearLayoutManager layoutManager;
    private RecordingAdapter recordingAdapter;

    /* Khởi tạo giá trị biến */
    private List<String> dateList = new ArrayList<>();
    private DropdownController dropdownController;

    private ArrayList<RecordingAdapter.RecordingItem> recordings = new ArrayList<>();
    private List<CameraListAdapter.ListItem> adapterItems = new ArrayList<>();
    private File recordingDir;

    private boolean isLoading = false;
    private boolean isRefreshing = false;

    private int dateIndex = 0;

    /**
     * TreeMap keeps the bucket keys in ascending order.
     */
    Map<Integer, TimelineBuilder.TimeBucket> thumbnailMap = new TreeMap<>();
    /**
     * Also a TreeMap, so group counts iterate in ascending key order.
     */
    Map<Integer, Integer> groupCounts = new TreeMap<>();


    private PopupMenu popupMenu = null;
    private RecordingAdapter.RecordingItem selectedRecording = null;
    private ArrayList<RecordingAdapter.RecordingItem> cachedRecordings = new ArrayList<>();
    private ArrayList<RecordingAdapter.RecordingItem> allRecordings = new ArrayList<>();

    private Handler handler11 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
                // Only message code 1000 is handled here; any other code falls through with no
                // action.
                if (msg.what ==1000) {
                    processPendingRecording();
                }

            // Returning false lets the Handler's own handleMessage also run after this callback,
            // even for code 1000.
            return false;
        }
    });

    private CameraSettings appSettings2 = CameraSettings.getInstance();
    /**
     * Boxed, but it is unboxed in updateButtonStates, so it must never be set to null.
     */
    private Boolean sdCardError = false;
    private TimelineBuilder filterManager = TimelineBuilder.getInstance();
    /**
     * Static, so the value is shared by every instance of this activity.
     */
    private static CameraSettings.FilterType filterType;
    private boolean cloudEnabled = false;

    /**
     * Orders date strings from newest to oldest.
     */
    private class DateComparator implements Comparator {
        public int compareDates(String first, String second) {
            Date secondDate = parseDate(second);
            Date firstDate = parseDate(first);
            // If either string fails to parse, the pair is treated as equal rather than ordered,
            // so unparseable dates never throw here.
            if (secondDate != null && firstDate != null) {
                return secondDate.compareTo(firstDate);
            }
            return 0;
        }

        @Override
        public int compare(Object o, Object o1) {
            // Elements must be Strings; any other type fails this cast with a ClassCastException.
            return compareDates((String) o, (String) o1);
        }
    }

    private enum LoadType {
        NORMAL,
        LOAD_MORE,
        REFRESH,
        CHANGE_DATE,
        TIMElINE
    }
    public static enum ViewMode {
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
    private void updateButtonStates() {

        // Pending loads are cancelled before the buttons are re-evaluated.
        recordingAdapter.cancelPendingLoads();
        // Example: with 3 dates, index 0 disables iconView and enables rightArrow, and index 2
        // does the reverse. With an empty list both stay disabled, because size - 1 is -1 and the
        // size check fails.
        iconView.setEnabled(dateIndex !=0 && dateList.size() > 0);
        rightArrow.setEnabled(dateIndex != dateList.size() - 1 && dateList.size()  > 0);
        // An SD card error overrides the date checks and disables both arrows.
        if(sdCardError) {
            iconView.setEnabled(false);
            rightArrow.setEnabled(false);
        }

        // With the bottom bar hidden, the counts come from the adapter's current items; otherwise
        // they come from the full allRecordings list.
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
        recordingList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                CameraLogger.logTrace(" onScrollStateChanged newState = " + newState);
                // Any state other than 0, which is RecyclerView.SCROLL_STATE_IDLE, cancels pending
                // loads: dragging and settling both count.
                if (newState != 0 && recordingAdapter != null) {
                    recordingAdapter.cancelPendingLoads();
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
        // The filter manager is initialised with the base context before the filter buttons are
        // wired up.
        filterManager.init(getBaseContext());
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
        // Both refresh layouts share one listener, so pull-to-refresh behaves the same whether the
        // list or the empty view is showing.
        refreshLayout.setOnRefreshListener(refreshListener);
        noItemRefreshLayout = (SwipeRefreshLayout) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.noitem_refresh);
        noItemRefreshLayout.setOnRefreshListener(refreshListener);
    }
    private void setupRecordingList() {
        // The filter items must be built before the dropdown is created, because the dropdown
        // takes this list.
        adapterItems = buildCameraFilterItems();
        // Init camera dropdown
         dropdownController = new DropdownController(this, adapterItems, new DropdownController.SelectionListener() {
            @Override
            public void onSelected(CameraListAdapter.ListItem item, int posistion) {

                int inUseBaseNo = 0;
                String baseVianaId = "";
                // On the first selection actionBar is still null, so the base or camera switch
                // logic is skipped and the item is simply recorded below.
                if (actionBar != null) {
                    inUseBaseNo = appSettings2.getInUseBaseNo();
                    baseVianaId = appSettings2.getBaseVianaId();
                    int baseNo = item.getBaseNo();
                    int cameraNo = item.getCameraNo();
                    cloudEnabled = CloudManager.getInstance().isRecordingListReferenceDevice() && CloudManager.getInstance().hasDevice(appSettings2.getBaseNumberString(item.getBaseNo()));
                    cloudSwitch.setChecked(cloudEnabled);
                    // A different base was picked: the camera number, cloud switch visibility and
                    // SD card error are all reset before loading.
                    if (inUseBaseNo != baseNo) {
                        appSettings2.setInUseBaseNo(baseNo);
                        appSettings2.setInUseCameraNo(cameraNo);
                        cloudSwitch.setVisibility(View.GONE);
                        sdCardError = false;
                        // The cloud switch is shown again only when the base has the capability
                        // and the cloud knows the device. Swipe is then disabled.
                        if(appSettings2.hasCapability(appSettings2.getBaseVianaId())&& CloudManager.getInstance().hasDevice(appSettings2.getBaseVianaId())) {
                            cloudSwitch.setVisibility(View.VISIBLE);
                            setSwipeEnabled(false);
                            cloudEnabled = CloudManager.getInstance().isRecordingListReferenceDevice();
                            cloudSwitch.setChecked(cloudEnabled);
                        }
                        // With the bottom bar hidden, dates come from the cloud. If no refresh is
                        // running, the view is updated and the method returns early. That skips
                        // the list reset, refreshCloudState and the VIEW-mode reset below.
                        if(isBottomBarHidden()) {
                            requestDateListFromCloud();
                            if(!isRefreshing){
                                actionBar = item;
                                initViewMode();
                                refreshSelectionState();
                                refreshRecordingView();
                                return;
                            }
                        }else if(appSettings2.isBaseRegistered(baseVianaId)) {
                            requestRecordingList(baseVianaId);
                        } else {
                            requestLockResource();
                        }
                        // After a base switch, the old date selection, recordings and filters are
                        // cleared so nothing from the previous base stays visible.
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
                refreshSelectionState();
                refreshRecordingView();
                refreshCloudState();
                // Camera info is applied only when recordUserInteraction() returns true and the
                // camera exists on the current base.
                if(recordUserInteraction()){
                    CameraInfo cameraInfo = appSettings2.findCameraByIndex(appSettings2.getBaseVianaId(), appSettings2.getInUseCameraNo());
                    CameraLogger.logTrace("HdcamerasTopFragment cameraArrayDataHead "+cameraInfo);
                    if (cameraInfo != null) {
                        applyCameraInfo(cameraInfo);
                    }
                }
                {
                    applyModeLayout(ActionMode2.VIEW);
                    updateFilterVisibility();
                    updateFilterLabels(true);
                    scrollToCheckedFilter();
                }

            }
        }, 2);
        dropdownController.setupDropdown(calendarView);
        // The dropdown is preselected before the adapter exists, so the selection callback must
        // tolerate an unset list.
        int cameraIndex = selectCameraIndex();
        dropdownController.setSelectedIndex(cameraIndex);
        layoutManager = new HdcamerasRecordingListActivity.CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recordingList.setLayoutManager(layoutManager);
        recordingList.setItemAnimator(new DefaultItemAnimator());
        recordingAdapter = new RecordingAdapter(this, recordingList, recordings, recordingDir, thumbnailMap, groupCounts);
        recordingAdapter.setOnItemClickListener(this);
        recordingAdapter.setOnItemHoldListener(this);
        recordingAdapter.setOnItemActionListener(this);
        recordingAdapter.setOnScrollLoadListener(this);
        recordingList.setAdapter(recordingAdapter);
        // An empty recordings list at setup shows the no-SD-card message instead of the list.
        if(recordings.isEmpty())
            showEmptyMessage(com.zennolor.jp.apcpbdhdcam.R.string.hdcameras_no_sd_card);
        else showListState();
        clearDateSelection();
        updateButtonStates();
        // The date controls start disabled.
        dateText.setEnabled(false);
        dateSelectView.setEnabled(false);
        refreshRecordingView();
        showActionMenu();
        updateFilterLabels(true);
        // The cloud switch is hidden by default and shown only for a base with the capability and
        // a matching cloud device.
        cloudSwitch.setVisibility(View.GONE);
        if(appSettings2.hasCapability(appSettings2.getBaseVianaId())&& CloudManager.getInstance().hasDevice(appSettings2.getBaseVianaId())) {
            cloudSwitch.setVisibility(View.VISIBLE);
            setSwipeEnabled(false);
            // The extra right padding is applied only when the dropdown has more than one item.
            if(adapterItems.size()>1)
                ((LinearLayout) findViewById(com.zennolor.jp.apcpbdhdcam.R.id.switch_cloud_layout)).setPadding(0,0, (int)getResources().getDimension(com.zennolor.jp.apcpbdhdcam.R.dimen.hdcameras_size_margin_40),0);
        }
    }
    /**
     * LinearLayoutManager for the recording list that swallows
     * IndexOutOfBoundsException thrown while laying out children.
     */
    public class CustomLinearLayoutManager extends LinearLayoutManager {
        public CustomLinearLayoutManager(final Context context, final int navigationMode, final boolean transitionToEndOfList) {
            super(context, navigationMode, transitionToEndOfList);
            // Auto-measure is disabled so the RecyclerView measures itself through the normal
            // measure path.
            setAutoMeasureEnabled(false);
        }

        @Override public void onLayoutChildren(final RecyclerView.Recycler recycler, final RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
                // Auto-measure is set off again after every successful layout pass.
                setAutoMeasureEnabled(false);
            } catch (final IndexOutOfBoundsException e) {
                CameraLogger.logErrorTrace("IndexOutOfBoundsException in RecyclerView happens");
            }
        }

        /**
         * Returning false skips RecyclerView's pre-layout pass for predictive animations, so
         * DefaultItemAnimator runs only simple add, remove and change animations.
         */
        @Override public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }
}
