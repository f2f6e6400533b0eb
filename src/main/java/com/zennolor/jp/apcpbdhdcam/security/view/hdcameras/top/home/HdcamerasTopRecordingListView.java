/*
 * Shows the selected camera's recordings in a list widget. The list is backed either by a plain
 * record adapter or, when settings report isBsCameraWithoutUserSelected, by a row adapter that has
 * list and timeline forms. Raw records enter through cacheRecordList, which also sorts each record
 * into per-filter buckets; setListAdapterByDuration then merges the enabled buckets into
 * filteredRecords and rebuilds the rows with duration 0 (list) or 60 (timeline). Thumbnails are
 * requested when scrolling stops or after layout: the visible items plus up to five on each side
 * are published through a shared settings property. Item clicks store a play list and the selected
 * item as settings properties, then ask the owning fragment for a playback lock.
 * setHdcamerasTopFragment must run before status updates and clicks, because it binds the mode
 * icons, bars and all button those paths use.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFitTextView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.TimelineBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasBaseFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three listener interfaces and registers itself as the listener for the cloud switch
 * click, list item clicks, and touches on both the title scroll and the list.
 */
public class HdcamerasTopRecordingListView extends RelativeLayout implements
        View.OnClickListener,View.OnTouchListener,
        AdapterView.OnItemClickListener {
    /**
     * Used only to reach the FilterType constants. Their enabled flags belong to the enum
     * constants, so every instance shares them, and isFilterApplied reads the same flags through
     * the type name.
     */
    private static CameraSettings.FilterType filterTypes;
    /**
     * Set by updateCameraInfo from the base id and selected camera number; getCameraArrayData
     * returns it.
     */
    CameraInfo cameraInfo;
    /**
     * Computed by getScrollIndex and applied by restoreScrollPosition. It keeps its previous value
     * whenever getScrollIndex finds no matching row.
     */
    private int savedScrollIndex = 0;
    /**
     * Set by getItemIsQuickSummary to the index of the last quick-summary record in the active
     * list. onItemClick uses it to copy that record and to derive a one-based data position.
     */
    private int selectedFilterIndex = 0;
    private LinearLayout filterCountLayout;
    private LinearLayout filterButtonLayout;
    private RelativeLayout listRecordLayout;
    /**
     * True only after the summary row is clicked in digest mode. While set, buildPlayList appends
     * digestRecords instead of the recording lists. Every onItemClick resets it to false first.
     */
    private boolean playBackMode = false;
    /**
     * Set from outside through setmIsScrollFullScreen; only the pre-API-21 branches of onTouch
     * read it.
     */
    private boolean fullScreenScroll = false;
    /**
     * Combined with digest mode, makes isDigestListShown true, so the placeholder digest row
     * replaces today's list.
     */
    private boolean noRecordToday = false;
    private ViewManager viewRouter = ViewManager.getInstance();
    private RecordingListAdapter recordAdapter;
    private RecordingListAdapter2 petAdapter;
    /**
     * Holds the last result of collectThumbnailTargets: nearby items whose thumbnail file is
     * missing and must be requested.
     */
    private List<RecordItem> visibleThumbnails = new ArrayList<>();
    /**
     * Every record passed to cacheRecordList, in the given order. It is the unfiltered source for
     * rows, play lists and getRecordAt when no filter applies.
     */
    private List<RecordItem> cachedRecords = new ArrayList<>();
    /**
     * Buckets from here to presetRecords are filled by setListDataFilterType and emptied together
     * by clearFilterLists. A record can sit in several buckets at once.
     */
    private List<RecordItem> motionRecords = new ArrayList<>();
    private List<RecordItem> manualRecords = new ArrayList<>();
    private List<RecordItem> personRecords = new ArrayList<>();
    private List<RecordItem> protectedRecords = new ArrayList<>();
    /**
     * Replaced on each getReclistWithType call with the merged and filtered records, newest first.
     * getRecordAt, buildPlayList and hasFilteredItems read it while a filter is applied.
     */
    private List<RecordItem> filteredRecords = new ArrayList<>();
    private List<RecordItem> presetRecords = new ArrayList<>();
    private List<RecordItem> spareRecordsA = new ArrayList<>();
    private List<RecordItem> spareRecordsB = new ArrayList<>();
    private List<RecordItem> spareRecordsC = new ArrayList<>();
    private List<RecordItem> spareRecordsD = new ArrayList<>();
    /**
     * Built by setListRecordDigest: the first input record, then the input in reverse order. Its
     * last element therefore equals the first input record.
     */
    private List<RecordItem> digestRecords = new ArrayList<>();
    private TimelineBuilder filterHelper = TimelineBuilder.getInstance();
    private CameraSettings settings = CameraSettings.getInstance();
    private ThumbnailManager thumbnailCache = ThumbnailManager.getInstance();
    /**
     * True when the list shows cloud records. Thumbnail loading is skipped while it is set, and
     * isLocalRecordAllowed returns false.
     */
    private boolean cloudRecording = false;
    /**
     * Computed in updateCameraInfo. It is true only for a BLE base that is not in preset filter
     * mode.
     */
    private boolean cloudAllowed;
    private boolean digestMode;
    private boolean filterSupported;
    private View gradientView;
    private HdcamerasTopFragment fragment;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout noItemRefreshLayout;
    private LinearLayout contentTextLayout;
    private TextView contentText;
    private File thumbnailDir;
    private OnAllClickListener clickAllListener;
    private View rootView;
    private ToggleButton cloudSwitch;
    private TextView allButton;
    private LinearLayout bottomPetBar;
    private ImageView timelineModeIcon;
    private ImageView listModeIcon;
    private LinearLayout allLayout;
    private HdcamerasFitTextView titleText;
    private View selectedListBar;
    private View selectedTimelineBar;
    private ImageView memoryIcon;
    private NestedScrollView titleScroll;
    private HorizontalScrollView filterScroll;
    private LinearLayout filterButtonContainer;
    private TextView filterText1;
    private TextView filterText2;
    private TextView filterText3;
    private TextView filterText4;
    private TextView filterText5;
    private TextView filterText6;
    private ImageView filterCountIcon;

    /**
     * Camera value read in updateCameraInfo. A value of 5 selects motion filter mode and 6 selects
     * preset filter mode; any other value leaves filtering off.
     */
    int recordMode = 0;

    /**
     * Cleared by restoreScrollPosition when the adapter is still empty. setPetAdapterWithStatus
     * then retries the restore once and sets it back to true.
     */
    private boolean scrollPending = true;

    /**
     * Used when the view is inflated from XML. initView runs immediately, while both adapter
     * fields are still null.
     */
    public HdcamerasTopRecordingListView(Context context, AttributeSet set) {
        super(context, set);
        initView(context);
    }

	/**
	 * Reports whether the active list holds a quick-summary record, using filteredRecords when a
	 * filter is applied and cachedRecords otherwise. The result decides whether the summary row
	 * may start rapid playback, e.g. filtered [motion, quick summary] gives true even if
	 * cachedRecords has none.
	 */
	private boolean hasFilteredItems() {
        if (isFilterApplied()) {
            if (filteredRecords != null) {
                for (int index = 0; index < filteredRecords.size(); index++) {
                    if (filteredRecords.get(index).isQuickSummary()) {
                        return true;
                    }
                }
            }
        } else if (cachedRecords != null) {
            for (int index = 0; index < cachedRecords.size(); index++) {
                if (cachedRecords.get(index).isQuickSummary()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adjust layout based on filter button visibility
     *
     */
    private void updateLayoutMargins() {
        // With the filter bar hidden, the list is anchored below the title and pulled up by
        // padding_15 to close the gap. Otherwise it sits below the filter bar with no offset.
        // addRule overwrites the BELOW slot, so switching anchors does not stack rules.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) listRecordLayout.getLayoutParams();
        if (filterButtonLayout.getVisibility() == GONE) {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.list_title);
            layoutParams.topMargin = -(int) getResources().getDimension(R.dimen.hdcameras_padding_15);
        } else {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.layout_button_filter);
            layoutParams.topMargin = 0;
        }
        listRecordLayout.setLayoutParams(layoutParams);

        // The title scroll is pulled up by padding_10 only while the filter bar is visible, so it
        // overlaps the bar's edge.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) titleScroll.getLayoutParams();
        if (filterButtonLayout.getVisibility() == GONE) {
            params.topMargin = 0;
        } else {
            params.topMargin = -(int) getResources().getDimension(R.dimen.hdcameras_padding_10);
        }
        titleScroll.setLayoutParams(params);
    }

    /**
     * After update thumbnails: get items to be added into queue for update thumbnails
     *
     * @param firstItemPosition position of first item visible
     * @param lastItemPosition  position of last item visible
     * @param listFilePath      full list item path with thumbnail file
     * @return list item path as file path to be added into queue
     */
    private List<RecordItem> collectThumbnailTargets(int firstItemPosition,
                                                     int lastItemPosition,
                                                     List<RecordItem> listFilePath) {
        // Clamps the visible range to the list, then checks items outward: first the visible ones,
        // then up to five after, then up to five before, nearest first. For example, size 20,
        // first 3 and last 7 check 3..7, then 8..12, then 2, 1, 0.
        thumbnailDir = thumbnailCache.getRecordingThumbnailFolder();
        ArrayList<RecordItem> resultList = new ArrayList<>();
        if (listFilePath != null && !listFilePath.isEmpty()) {
            // A negative first position becomes 0, and a last position past the end becomes the
            // final index.
            if (firstItemPosition < 0) {
                firstItemPosition = 0;
            }
            if (lastItemPosition >= listFilePath.size()) {
                lastItemPosition = listFilePath.size() - 1;
            }
            // When the widget reports last before first, for example before any row is laid out,
            // the two are swapped. checkThumbnailAt then skips any index left negative.
            if (lastItemPosition < firstItemPosition) {
                int swapTemp = firstItemPosition;
                firstItemPosition = lastItemPosition;
                lastItemPosition = swapTemp;
            }
            //Check the list item from first visible position to end visible position
            for (int i = firstItemPosition; i <= lastItemPosition; i++) {
                checkThumbnailAt(i, firstItemPosition, lastItemPosition, listFilePath, resultList);
            }
            if (lastItemPosition < listFilePath.size() - 1) {
                // Ends five beyond the last visible item, or at the list end if fewer remain. With
                // size 10 and last 7 only two remain, so end is 9.
                int end =
                        (listFilePath.size() - 1 - lastItemPosition) > 5 ? lastItemPosition + 5 :
                                listFilePath.size() - 1;
                //Check the list item after end visible
                for (int i = lastItemPosition + 1; i <= end; i++) {
                    checkThumbnailAt(i, firstItemPosition, lastItemPosition, listFilePath,
                            resultList);
                }
            }
            if (firstItemPosition > 0) {
                // Starts five before the first visible item, but not below 0. First 3 gives 0 and
                // first 12 gives 7.
                int start = firstItemPosition < 5 ? 0 : firstItemPosition - 5;
                //Check the list item before first visible
                for (int i = firstItemPosition - 1; i >= start; i--) {
                    checkThumbnailAt(i, firstItemPosition, lastItemPosition, listFilePath,
                            resultList);
                }
            }
        }

        return resultList;
    }

    /**
     * Decides for one item whether its thumbnail must be requested. A missing thumbnail file puts
     * the item into resultList. Otherwise the cached bitmap is attached, and visible items get a
     * background load. Items outside the visible range never start a background load here; they
     * only pick up a cached bitmap.
     */
    private void checkThumbnailAt(int i, int firstItemPosition, int lastItemPosition,
                                  List<RecordItem> listFilePath, List<RecordItem> resultList) {
        if (i >= listFilePath.size() || i < 0) {
            return;
        }
        RecordItem item = listFilePath.get(i);
        if (item != null) {

            File thumbnailFile =
                    thumbnailCache.getRecordingThumbnailFile(item.getFilePath(),
                            item.getBaseVianaId());
            if (thumbnailFile != null) {
                // The active flag mirrors whether the thumbnail file exists. It stays unchanged
                // when the manager returns no file at all.
                item.setActive(thumbnailFile.exists());
            }

            // A known but absent file is what marks an item for the request queue. A null file
            // falls through to the cache checks instead.
            if ((thumbnailFile != null) && (!thumbnailFile.exists())) {
                resultList.add(item);
            } else {
                Bitmap thumb =
                        thumbnailCache.getCachedBitmap(thumbnailCache.getRecordingThumbnailPath(
                                item.getFilePath(),
                                item.getBaseVianaId()));
                // A cached bitmap is attached only when the item has none yet. Visible items then
                // also get a background load.
                if ((thumb != null) && (item.getThumbnail() == null)) {
                    CameraLogger.logTrace(" Reclist Handle item thumbnail check have thumbnail position = " +
                            i);
                    item.setThumbnail(thumb);
                    if (firstItemPosition <= i && i <= lastItemPosition) {
                        thumbnailCache.loadThumbnailInBackground(item);
                    }
                }
                // When neither the cache nor the item holds a bitmap, only visible items trigger a
                // load. Items in the five-item margins wait until they scroll into view.
                if (thumb == null && item.getThumbnail() == null &&
                        firstItemPosition <= i && i <= lastItemPosition) {
                    CameraLogger
                            .logTrace("Reclist Handle item thumbnail check no thumbnail position = " +
                                    i);
                    thumbnailCache.loadThumbnailInBackground(item);
                }
            }
        }
    }

    /**
     * Inflates the layout into this view, looks up its children and wires listeners. Both adapter
     * fields are still null here, so the adapter branches set nothing; adapters arrive later
     * through setAdapter, setPETAdapter or cacheRecordDigest.
     */
    private void initView(Context context) {
        rootView = View.inflate(context, R.layout.hdcameras_top_recording_list_view_new_ui,
                this);
        listView = rootView.findViewById(R.id.list_view);
        if (settings.isBsCameraWithoutUserSelected()) {
            if (petAdapter != null) {
                petAdapter.setRecordingListView(this);
                petAdapter.setTimelineMode(0);
                listView.setAdapter(petAdapter);
            }
        } else if (recordAdapter != null) {
            listView.setAdapter(recordAdapter);
        }
        titleText = findViewById(R.id.txt_title_record_list);
        memoryIcon = findViewById(R.id.icon_memory);
        contentTextLayout = findViewById(R.id.layout_content_text);
        contentText = rootView.findViewById(R.id.text_view);
        allLayout = findViewById(R.id.ln_all);
        // Forwards the tap to the listener registered through setClickButtonAllListener.
        allLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAllListener.onAllClick();
            }
        });

        // Must run before updateFilterVisibility below, because that call reads recordMode through
        // isFilterModeActive.
        updateCameraInfo();
        // The cloud list starts active only when the cloud manager's reference flag is on and the
        // current base is registered with it.
        cloudRecording = CloudManager.getInstance().isRecordingListReferenceDevice()
                && (CloudManager.getInstance().hasDevice(settings.getBaseViannaId()));
        listView.setOnItemClickListener(this);
        gradientView = findViewById(R.id.view_gradient);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Thumbnails are requested only once scrolling settles, not on every frame, and
                // never for cloud lists.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!cloudRecording) {
                        loadVisibleThumbnails();
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Whether vertical scrolling is possible in the indicated direction
                if (!view.canScrollVertically(1)) {
                    gradientView.setVisibility(GONE);
                } else {
                    gradientView.setVisibility(VISIBLE);
                }
            }

        });

        titleScroll = rootView.findViewById(R.id.list_title);
        // Both the title scroll and the list route touches to onTouch, which decides per view and
        // API level whether to consume them.
        titleScroll.setOnTouchListener(this);
        listView.setOnTouchListener(this);

        //Filter part
        filterScroll = rootView.findViewById(R.id.scroll_layout_filter);
        filterButtonContainer = rootView.findViewById(R.id.layout_button_filter2);
        filterText1 = rootView.findViewById(R.id.filter_type_1);
        filterText2 = rootView.findViewById(R.id.filter_type_2);
        filterText3 = rootView.findViewById(R.id.filter_type_3);
        filterText4 = rootView.findViewById(R.id.filter_type_4);
        filterText5 = rootView.findViewById(R.id.filter_type_5);
        filterText6 = rootView.findViewById(R.id.filter_type_6);
        filterCountLayout = rootView.findViewById(R.id.filter_action_count);
        filterCountIcon = rootView.findViewById(R.id.icon_filter_action_count_enable);
        filterButtonLayout = rootView.findViewById(R.id.layout_button_filter);
        listRecordLayout = rootView.findViewById(R.id.layout_list_record);

        // Needs the filter views and listRecordLayout looked up above, and titleScroll from
        // earlier, because it ends by adjusting their margins.
        updateFilterVisibility();
        
        this.filterHelper.setContext(this.getContext());

        cloudSwitch = findViewById(R.id.switch_cloud);
        cloudSwitch.setOnClickListener(this);
        cloudSwitch.setChecked(this.isCloudRecording());
        // Hidden by default. It is shown, still disabled, only for a base with the capability that
        // is also registered in the cloud; setContentEnabled(true) enables it later.
        cloudSwitch.setVisibility(GONE);
        if (settings.hasCapability(settings.getBaseViannaId())) {
            if (CloudManager.getInstance().hasDevice(settings.getBaseViannaId())) {
                cloudSwitch.setVisibility(VISIBLE);
                cloudSwitch.setEnabled(false);
            }
        }

        refreshLayout = findViewById(R.id.refresh);
        // Both refresh layouts share one listener, so a pull on the empty-state layout triggers
        // the same reload as a pull on the list.
        refreshLayout.setOnRefreshListener(refreshListener);

        noItemRefreshLayout = findViewById(R.id.noitem_refresh);
        noItemRefreshLayout.setOnRefreshListener(refreshListener);
    }

    /**
     * Launch the cloud record playback screen
     * @param recordItem Contains file info
     */
    private void openCloudRecord(RecordItem recordItem) {
        // Switches the screen to cloud playback, stores the record's camera number, then hands the
        // cloud query the base id, request date, camera number and file URL taken from the
        // attached cloud record.
        com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem record = recordItem.getCloudFile();
        CameraLogger.logWarn("gotoCloudRecordPlayer camera no = " + record.getCameraNo());
        viewRouter.setView(ScreenId.HDCAMERAS_CLOUD_RECORD_PLAY_FROM_TOP);
        settings.setCameraNumber(recordItem.getCameraNo());
        CloudManager.getInstance().setRecordQuery(record.getVianaId(), record.getRequestDate(),
                record.getCameraNo(), record.getRecordFileUrl());
    }

    /**
     * Get the rapid preview item
     * @return the rapid preview item if have otherwise null
     */
    private RecordItem getItemIsQuickSummary() {
        // Scans from the end, so it returns the last quick-summary record in the active list. As a
        // side effect it sets selectedFilterIndex to that index. It returns null and leaves the
        // index unchanged when there is no match.
        if (isFilterApplied()) {
            if (filteredRecords != null) {
                for (int i = filteredRecords.size() - 1; i >= 0; i--) {
                    if (filteredRecords.get(i).isQuickSummary()) {
                        selectedFilterIndex = i;
                        return filteredRecords.get(i);
                    }
                }
            }
        } else {
            if (cachedRecords != null) {
                for (int i = cachedRecords.size() - 1; i >= 0; i--) {
                    if (cachedRecords.get(i).isQuickSummary()) {
                        selectedFilterIndex = i;
                        return cachedRecords.get(i);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Gather all the path files in the list view
     *
     * @return All items whose file path is not empty
     */
    private ArrayList<RecordItem> getListFilePath() {

        // Collects the records that have a non-empty file path, in row order. In list mode the row
        // adapter contributes each row's digest record and in timeline mode its summary record;
        // rows lacking one are skipped. The plain adapter contributes its items directly.
        ArrayList<RecordItem> listFilePath = new ArrayList<>();
        if (settings.isBsCameraWithoutUserSelected()) {
            if (petAdapter == null) {
                return listFilePath;
            }
            for (int i = 0; i < petAdapter.getCount(); i++) {
                if (i >= petAdapter.getCount()) {
                    return listFilePath;
                }

                RecordItem item = null;

                // Timeline mode 0 means list form. Here only rows carrying a digest record with a
                // path count.
                if (petAdapter.getTimelineMode() == 0) {
                    RecordItem digestItem = petAdapter.getItem(i).getDigestRecord();
                    if (digestItem != null && !petAdapter.getItem(i).getDigestRecord().getFilePath().isEmpty()) {
                        item = petAdapter.getItem(i).getDigestRecord();
                    } else {
                        continue;
                    }
                } else {
                    // Any positive timeline mode uses the row's summary record instead.
                    RecordingListAdapter2.RecordingListItem timelineItem = petAdapter.getItem(i);
                    if (timelineItem != null) {
                        RecordItem summaryItem = timelineItem.getSummaryRecord();
                        if (summaryItem != null && !timelineItem.getSummaryRecord().getFilePath().isEmpty()) {
                            item = timelineItem.getSummaryRecord();
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }

                listFilePath.add(item);
            }
        } else {
            if (recordAdapter != null) {
                for (int i = 0; i < recordAdapter.getCount(); i++) {
                    if (i >= recordAdapter.getCount()) {
                        return listFilePath;
                    }

                    RecordItem item = recordAdapter.getItem(i);
                    if (!recordAdapter.getItem(i).getFilePath().isEmpty()) {
                        listFilePath.add(item);
                    }
                }
            }
        }
        return listFilePath;
    }

    /**
     * Filtering of data by type
     *
     * @return processed list
     */
    private List<RecordItem> getReclistWithType() {
        // Merges the buckets whose filters are enabled: the preset bucket only in preset filter
        // mode, and the motion, manual and person buckets only in motion filter mode.
        List<RecordItem> resultTotal = new ArrayList<>();
        List<RecordItem> resultAll = new ArrayList<>();
        boolean haveItemResult = false;

        if (isPresetFilterMode()) {
            if (HdcamerasTopRecordingListView.filterTypes.PRESET1_FILTER_TYPE.isEnabled()) {
                resultTotal.addAll(presetRecords);
                haveItemResult = true;
            }
        }
        if (isMotionFilterMode()) {
            if (HdcamerasTopRecordingListView.filterTypes.MOTION_FILTER_TYPE.isEnabled()) {
                resultTotal.addAll(motionRecords);
                haveItemResult = true;
            }
            if (HdcamerasTopRecordingListView.filterTypes.MANUAL_FILTER_TYPE.isEnabled()) {
                resultTotal.addAll(manualRecords);
                haveItemResult = true;
            }
            if (HdcamerasTopRecordingListView.filterTypes.PERSON_FILTER_TYPE.isEnabled()) {
                resultTotal.addAll(personRecords);
                haveItemResult = true;
            }
        }

        resultAll.addAll(resultTotal);
        CameraLogger.logTrace("getReclistWithType resultTotal = " + resultTotal.size());
        // The protect filter narrows the merge to its protected records. If no other filter is on,
        // it takes every protected record instead. For example, with motion and protect on and
        // three motion records, one of them protected, the result is that one record. With motion
        // on but an empty motion bucket, the result is empty.
        if (HdcamerasTopRecordingListView.filterTypes.PROTECT_FILTER_TYPE.isEnabled()) {
            if (resultAll != null) {
                resultAll.clear();
            }
            if (resultTotal.size() == 0) {
                if (!haveItemResult) {
                    resultAll.addAll(protectedRecords);
                } else {
                    for (RecordItem item : resultTotal) {
                        if (item.isProtected()) {
                            resultAll.add(item);
                        }
                    }
                }
            } else {
                for (RecordItem item : resultTotal) {
                    if (item.isProtected()) {
                        resultAll.add(item);
                    }
                }
            }
        }

        // Orders newest first by comparing record dates in reverse. Null entries compare as equal
        // and keep their place.
        Collections.sort(resultAll, new Comparator<RecordItem>() {
            @Override
            public int compare(RecordItem o1, RecordItem o2) {
                if (o1 != null && o2 != null) {
                    return o2.getRecordDate().compareTo(o1.getRecordDate());
                } else {
                    return 0;
                }
            }
        });

        // Updated in place, so callers holding filteredRecords see the new content.
        filteredRecords.clear();
        filteredRecords.addAll(resultAll);

        return resultAll;
    }

    /**
     * Make the divider line between each item in the list show or hide
     *
     * @param bHideDivider : true is hide, false is show
     */
    private void setDividerListView(final boolean bHideDivider) {
        // Hides the divider or draws it in the list divider gray. The divider height is set to the
        // detection_1 dimension in both cases.
        if (listView != null) {
            if (bHideDivider) {
                listView.setDivider(null);
            } else {
                listView.setDivider(new ColorDrawable(getResources().getColor(R.color.hmdect_list_divider_gray)));
            }

            float dividerHeight = getResources().getDimension(R.dimen.hdcameras_detection_1);
            listView.setDividerHeight((int) dividerHeight);
        }
    }

    /**
     * Check if state of cloud switch/toggle
     *
     * @return true is ON state or false if OFF state
     */
    public boolean isCloudRecording() {
        return cloudRecording;
    }

    /**
     * Refresh the cloud toggle status
     */
    public void refreshCloudSwitch() {
        // Does nothing for a base not registered in the cloud, leaving cloudRecording as it was.
        // Otherwise it re-reads the shared flag, mirrors it on the switch and disables the switch.
        if (!CloudManager.getInstance().hasDevice(settings.getBaseViannaId())) {
            return;
        }
        cloudRecording = CloudManager.getInstance().isRecordingListReferenceDevice();
        cloudSwitch.setChecked(this.isCloudRecording());

        cloudSwitch.setEnabled(false);
    }

    public RecordItem getRecordAt(int position) {
        // Reads from filteredRecords when a filter is applied, so positions must refer to that
        // list; otherwise it reads from cachedRecords.
        List<RecordItem> targetList =
                isFilterApplied() ? filteredRecords : cachedRecords;
        return createRecordAt(targetList, position);
    }

    /**
     * Builds a new record for the given position from a JSON object of its fields. Booleans are
     * written as 1 or 0, and the four detection kinds go into a nested detectionTimeList object.
     * Only JSONException is caught, returning null; a position outside the list throws from
     * List.get.
     */
    public RecordItem createRecordAt(List<RecordItem> targetList, int position) {
        try {
            RecordItem sourceItem = targetList.get(position);
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObjectDetection = new JSONObject();
            jsonObject.put("recordDate", sourceItem.getRecordDate());
            jsonObject.put("recordKind", sourceItem.getRecordKind());
            jsonObject.put("withPersonDetection", sourceItem.getWithPersonDetection());
            jsonObject.put("withSensorDetection", sourceItem.getWithSensorDetection());
            jsonObject.put("recordTime", sourceItem.getRecordTime());
            jsonObject.put("filePath", sourceItem.getFilePath());
            jsonObject.put("isQuickSummary", sourceItem.isQuickSummary() ? 1 : 0);
            jsonObject.put("fileProtected", sourceItem.getFileProtected());
            jsonObject.put("digaFowarding", sourceItem.getDigaForwarding());
            jsonObjectDetection.put("detectionKind1", sourceItem.getDetectionKind1());
            jsonObjectDetection.put("detectionKind2", sourceItem.getDetectionKind2());
            jsonObjectDetection.put("detectionKind3", sourceItem.getDetectionKind3());
            jsonObjectDetection.put("detectionKind4", sourceItem.getDetectionKind4());
            jsonObject.put("detectionTimeList", jsonObjectDetection);
            jsonObject.put("isMute", sourceItem.isMuted() ? 1 : 0);
            return RecordItem.fromJson(sourceItem.getBaseVianaId(), sourceItem
                    .getCameraNo(), jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the given item at the head followed by the whole active list: digestRecords in
     * digest playback, otherwise the filtered or cached records. The played record therefore also
     * appears at its own place. Callers take size minus one as the record count, e.g. four cached
     * records give a list of five and a count of 4.
     */
    public ArrayList<RecordItem> buildPlayList(RecordItem currentItem) {
        ArrayList<RecordItem> listPlay = new ArrayList<>();
        listPlay.add(currentItem);
        if (!playBackMode) {
            if (isFilterApplied()) {
                if (filteredRecords != null) {
                    listPlay.addAll(filteredRecords);
                } else {
                    return new ArrayList<>();
                }
            } else if (cachedRecords != null) {
                listPlay.addAll(cachedRecords);
            } else {
                return new ArrayList<>();
            }
        } else {
            listPlay.addAll(digestRecords);
        }
        return listPlay;
    }

    /**
     * Build a single-entry list holding an empty digest record of the selected camera
     *
     * @return processed list
     */
    public List<RecordItem> cacheRecordDigest(RecordingListAdapter2 adapter) {
        // Adopts a different adapter, attaching this view and resetting it to list mode. It then
        // returns a one-element list whose element is a digest record built from an empty JSON
        // object for the selected camera. The finally block still adds the element, as null, when
        // building fails.
        CameraLogger.logTrace("cacheListRecordDigest ");
        List<RecordItem> resultAll = new ArrayList<>();
        if (adapter != null) {
            if (petAdapter != adapter) {
                petAdapter = adapter;
                petAdapter.setRecordingListView(this);
                if (listView != null) {
                    petAdapter.setTimelineMode(0);
                    listView.setAdapter(petAdapter);
                }
            }
        }

        RecordingListAdapter2.RecordingListItem row = new RecordingListAdapter2.RecordingListItem();
        try {
            row.setDigestRecord(RecordItem.fromJson(settings.getBaseViannaId(), settings
                    .getSelectedCameraNumber(), new JSONObject()));
        } catch (JSONException e) {
            row.setDigestRecord(null);
            e.printStackTrace();
        } finally {
            resultAll.add(row.getDigestRecord());
        }
        return resultAll;
    }

    /**
     * Update information from camera to show record filter
     */
    public void updateCameraInfo() {
        // Reloads every per-camera flag from settings. recordMode must be set before cloudAllowed,
        // because isPresetFilterMode reads it. The alternate flag of the timeline builder follows
        // filterSupported.
        CameraLogger.logTrace("Reclist updateInfoFromCamera");
        String id = settings.getBaseViannaId();
        int number = settings.getSelectedCameraNumber();
        filterSupported = settings.isSpecialModel(id);
        recordMode = settings.getCameraValue(id, number);
        digestMode = settings.isBleEnabledForBase(id);
        cloudAllowed = settings.isBleDevice(id) && !isPresetFilterMode();
        cameraInfo = CameraSettings.getInstance().findCameraByIndex(id, number);
        filterHelper.setAlternateFlag(filterSupported);
    }

    /**
     * Display the filter layer depending on whether the first preset position is set
     *
     * @param cameraArrayData: camera array data
     */
    public void applyFilterLayout(CameraInfo cameraArrayData) {
        // A preset counts as set only if the array is non-empty and its first entry reports set.
        // When it is unset, a preset filter that was enabled is turned off and the rows are
        // rebuilt in the current mode (60 timeline, 0 list). The filter bar is then hidden.
        // Otherwise the bar and count are shown, with the count icon enabled only while the preset
        // filter is on.
        DetectionArea[] presetPositions = cameraArrayData.getPresetPositions();
        boolean checkSet = presetPositions.length > 0 && presetPositions[0].readIsSet();
        if (!checkSet) {
            if (HdcamerasTopRecordingListView.filterTypes.PRESET1_FILTER_TYPE.isEnabled()) {
                HdcamerasTopRecordingListView.filterTypes.PRESET1_FILTER_TYPE.setEnabled(false);
                if (settings.isTimeLineMode()) {
                    setListAdapterByDuration(60);
                } else {
                    setListAdapterByDuration(0);
                }
            }
            filterButtonLayout.setVisibility(GONE);
        } else {
            filterButtonLayout.setVisibility(VISIBLE);
            filterCountLayout.setVisibility(VISIBLE);
            filterCountIcon.setEnabled(HdcamerasTopRecordingListView.filterTypes
                    .PRESET1_FILTER_TYPE.isEnabled());
        }
        updateLayoutMargins();
    }

    /**
     * Refresh logic for List Record
     */
    public void refreshOnShow(HdcamerasHomeActivity activity) {
        // Reloads camera flags first, because filter visibility and the preset layout both depend
        // on them. For special models applyFilterLayout may hide the bar again. The button states
        // are restored last.
        updateCameraInfo();
        updateFilterVisibility();
        if (settings.isSpecialModel(settings.getBaseViannaId())) {
            applyFilterLayout(settings.findCameraByIndex(settings.getBaseViannaId(),
                    settings.getSelectedCameraNumber()));
        }
        scrollFilterToSelected();
        setButtonFilterSelected(true);
        setButtonSelected(true);
    }

    /**
     * Display text when time for connecting
     *
     * @param type : Camera connecting status
     */
    public void notifyConnecting(HdcamerasBaseFragment.ConnectionState type) {
        CameraLogger.logTrace("notifyConnecting. type is " + type);
        // Only the no-connection state acts. It re-applies the row adapter with message id 0, so
        // an empty list shows blank text.
        switch (type) {
            case NO_CONNECTION:
                setPetAdapterWithStatus(petAdapter, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Reset data list record when adapter is not null
     *
     * @param adapter : The list record recordAdapter
     */
    public void setRecordAdapterWithStatus(RecordingListAdapter adapter, final int notifyResId) {
        // During a firmware update the list, loading and empty views are hidden, the all button is
        // disabled and the app bar expanded, and nothing else runs. Otherwise an empty adapter
        // shows the message and a non-empty one shows the list. The all button is enabled only
        // while the network is connected to the base.
        setAdapter(adapter);
        final int count = recordAdapter != null ? recordAdapter.getCount() : 0;
        CameraLogger.logTrace("adapter.getCount():" + count + " resId:" + notifyResId);
        String id = settings.getBaseViannaId();
        if (FirmwareUpdateManager.getInstance().getStatus(id) != null) {
            if (rootView != null) {
                View layoutLoading = rootView.findViewById(R.id.loading_view);
                listView.setVisibility(GONE);
                refreshLayout.setVisibility(GONE);
                layoutLoading.setVisibility(GONE);
                contentTextLayout.setVisibility(GONE);
                noItemRefreshLayout.setVisibility(GONE);
                allButton.setEnabled(false);
                this.fragment.getAppBarLayout().setExpanded(true, true);
            }
            return;
        } else {
            if (rootView != null) {
                CameraLogger.logTrace("update...");
                View layoutLoading = rootView.findViewById(R.id.loading_view);
                if (count == 0) {
                    this.fragment.getAppBarLayout().setExpanded(true, true);
                    listView.setVisibility(GONE);
                    refreshLayout.setVisibility(GONE);
                    if (notifyResId != 0) {
                        // The memory icon is hidden only for the no-recordings-today message and
                        // shown for any other message.
                        memoryIcon.setVisibility(
                                notifyResId == R.string.hdcameras_no_todays_recording ? GONE : VISIBLE);
                        contentText.setText(notifyResId);
                    } else {
                        contentText.setText("");
                    }
                    contentTextLayout.setVisibility(VISIBLE);
                    noItemRefreshLayout.setVisibility(VISIBLE);
                } else {
                    listView.setVisibility(VISIBLE);
                    refreshLayout.setVisibility(VISIBLE);
                    contentTextLayout.setVisibility(GONE);
                    noItemRefreshLayout.setVisibility(GONE);

                    // One-shot listener: after the next layout that has visible rows it loads
                    // thumbnails and removes itself.
                    listView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

                    recordAdapter.notifyDataSetChanged();
                }
                layoutLoading.setVisibility(GONE);
            } else {
                CameraLogger.logTrace("cancel update because view = null.");
                if (recordAdapter != null) {
                    recordAdapter.notifyDataSetChanged();
                }
            }
            if (NetworkController.getInstance().isConnectedTo(id)) {
                allButton.setEnabled(true);
            } else {
                allButton.setEnabled(false);
            }
        }
    }

    /**
     * Reset data list record when adapter is not null
     *
     * @param adapter : The list record recordAdapter
     */
    public void setPetAdapterWithStatus(RecordingListAdapter2 adapter, final int notifyResId) {
        // setPETAdapter has already rebuilt the rows, so count reflects the current mode. A
        // firmware status for the selected camera disables content and filter buttons and stops.
        // Otherwise the list or the empty message is shown, and the rows are rebuilt once more.
        // Socket readiness is applied next, and the connection check runs last, so it decides the
        // final list visibility: connected but socket not ready still ends visible.
        setPETAdapter(adapter);
        final int count = petAdapter != null ? petAdapter.getCount() : 0;
        CameraLogger.logTrace("adapter.getCount():" + count + " resId:" + notifyResId);
        String id = settings.getBaseViannaId();
        if (FirmwareUpdateManager.getInstance().getCameraStatus(id, settings.getSelectedCameraNumber()) != null) {
            if (rootView != null) {
                View layoutLoading = rootView.findViewById(R.id.loading_view);
                listView.setVisibility(GONE);
                refreshLayout.setVisibility(GONE);
                layoutLoading.setVisibility(GONE);
                contentText.setVisibility(GONE);
                setContentEnabled(false);
                setButtonFilterSelected(false);
                this.fragment.getAppBarLayout().setExpanded(true, true);
            }
            return;
        } else {
            if (rootView != null) {
                CameraLogger.logTrace("update...");
                View layoutLoading = rootView.findViewById(R.id.loading_view);
                setContentEnabled(true);
                setButtonFilterSelected(true);
                if (count == 0) {
                    this.fragment.getAppBarLayout().setExpanded(true, true);
                    listView.setVisibility(GONE);
                    refreshLayout.setVisibility(GONE);
                    if (notifyResId != 0) {
                        memoryIcon.setVisibility(
                                notifyResId == R.string.hdcameras_no_todays_recording ? GONE : VISIBLE);
                        contentText.setText(notifyResId);
                    } else {
                        memoryIcon.setVisibility(GONE);
                        contentText.setText("");
                    }
                    contentTextLayout.setVisibility(VISIBLE);
                    noItemRefreshLayout.setVisibility(VISIBLE);
                    setButtonSelected(false);
                } else {
                    listView.setVisibility(VISIBLE);
                    refreshLayout.setVisibility(VISIBLE);
                    contentTextLayout.setVisibility(GONE);
                    noItemRefreshLayout.setVisibility(GONE);

                    listView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

                    petAdapter.notifyDataSetChanged();
                    setButtonSelected(true);
                }
                layoutLoading.setVisibility(GONE);
                // Rebuilding here can replace the empty-state text, since setListAdapterByDuration
                // may set the no-item or preset-status message.
                if (settings.isTimeLineMode()) {
                    setListAdapterByDuration(60);
                } else {
                    setListAdapterByDuration(0);
                }
                // Puts back the caller's message when the shooting position filter in digest mode
                // has replaced it with the preset status text during the rebuild.
                if (count == 0
                        && HdcamerasTopRecordingListView.filterTypes.SHOOTING_POSITION_FILTER_TYPE
                        .isEnabled()
                        && isDigestMode()
                        && ((notifyResId != 0))) {
                    memoryIcon.setVisibility(notifyResId == R.string.hdcameras_no_todays_recording ? GONE : VISIBLE);
                    contentText.setText(notifyResId);
                }
                // Retries a scroll restore that earlier found an empty adapter, then marks it
                // done.
                if (!scrollPending) {
                    restoreScrollPosition();
                    scrollPending = true;
                }
            } else {
                CameraLogger.logTrace("cancel update because view = null.");
                if (petAdapter != null) {
                    petAdapter.notifyDataSetChanged();
                }
            }
            if (!NetworkController.getInstance().isWebSocketReady()) {
                listView.setVisibility(GONE);
                refreshLayout.setVisibility(GONE);
                setContentEnabled(false);
            } else {
                listView.setVisibility(VISIBLE);
                refreshLayout.setVisibility(VISIBLE);
                setContentEnabled(true);
                setButtonSelected(true);
            }

            if (NetworkController.getInstance().isConnectedTo(id)) {
                CameraLogger.logTrace("Check connected");
                listView.setVisibility(VISIBLE);
                refreshLayout.setVisibility(VISIBLE);
                setContentEnabled(true);
                setButtonSelected(true);
            } else {
                listView.setVisibility(GONE);
                refreshLayout.setVisibility(GONE);
                setContentEnabled(false);
            }
        }
    }

    /**
     * Refresh thumbnails in list after generate it success
     *
     * @param filePath : path of thumnails
     */
    public void refreshThumbnailRow(String filePath) {
        // Called with the path of a newly generated thumbnail. It finds the row whose record has
        // that path, refreshes its active flag, attaches the cached bitmap or requests a
        // background load, and redraws the row. Row 0 is handled apart and only redrawn when the
        // list is at the top. The search over later rows stops at the first match.
        if (settings.isBsCameraWithoutUserSelected()) {
            if (petAdapter != null && petAdapter.getCount() > 0) {
                // update DigestList
                if (petAdapter.getTimelineMode() == 0) {
                    // In list form, row 0 carries the head digest record.
                    RecordItem tempItem = petAdapter.getItem(0).getDigestRecord();
                    if (tempItem != null && TextUtils.equals(filePath, tempItem.getFilePath())) {
                        if (listView.getFirstVisiblePosition() == 0) {
                            tempItem.setActive(thumbnailCache.hasRecordingThumbnail(tempItem
                                    .getFilePath(), tempItem.getBaseVianaId(),
                                    this.thumbnailCache.getRecordingThumbnailFolder()));
                            Bitmap thumb = thumbnailCache.getCachedBitmap(thumbnailCache.getRecordingThumbnailPath(tempItem.getFilePath(),
                                    tempItem.getBaseVianaId()));
                            if ((thumb != null) && (tempItem.getThumbnail() == null)) {
                                CameraLogger.logTrace("Reclist updateRowListView check have thumbnail sumary");
                                tempItem.setThumbnail(thumb);
                            } else if (thumb == null) {
                                CameraLogger.logTrace("Reclist updateRowListView check no thumbnail sumary");
                                thumbnailCache.loadThumbnailInBackground(tempItem);
                            }
                            petAdapter.refreshItemThumbnail(0, listView);
                        }
                    }
                    for (int i = 1; i < petAdapter.getCount(); i++) {
                        RecordItem item = petAdapter.getItem(i).getDigestRecord();
                        if (item != null && TextUtils.equals(filePath, item.getFilePath())) {
                            item.setActive(thumbnailCache.hasRecordingThumbnail(item
                                            .getFilePath(), item.getBaseVianaId(),
                                    this.thumbnailCache.getRecordingThumbnailFolder()));
                            // Rows past the first are reloaded and redrawn only while on screen,
                            // but the active flag is updated either way.
                            if (i >= listView.getFirstVisiblePosition() && listView
                                    .getLastVisiblePosition() >= i) {
                                Bitmap thumb = thumbnailCache.getCachedBitmap(thumbnailCache.getRecordingThumbnailPath(item
                                                .getFilePath(),
                                        item.getBaseVianaId()));
                                if ((thumb != null) && (item.getThumbnail() == null)) {
                                    CameraLogger.logTrace("Reclist updateRowListView check have thumbnail position = " +
                                            i);
                                    item.setThumbnail(thumb);
                                } else if (thumb == null) {
                                    CameraLogger.logTrace("Reclist updateRowListView check no thumbnail position = " +
                                            i);
                                    thumbnailCache.loadThumbnailInBackground(item);
                                }
                                petAdapter.refreshItemThumbnail(i, listView);
                            }
                            break;
                        }
                    }
                } else if (petAdapter.getTimelineMode() > 0) {
                    // update TimelineList
                    RecordItem recordItem = petAdapter.getItem(0).getSummaryRecord();
                    if (recordItem != null && TextUtils.equals(filePath, recordItem.getFilePath())) {
                        if (listView.getFirstVisiblePosition() == 0) {
                            recordItem.setActive(thumbnailCache.hasRecordingThumbnail(recordItem
                                    .getFilePath(), recordItem.getBaseVianaId(),
                                    this.thumbnailCache.getRecordingThumbnailFolder()));
                            Bitmap thumb = thumbnailCache.getCachedBitmap(thumbnailCache.getRecordingThumbnailPath(recordItem.getFilePath(),
                                    recordItem.getBaseVianaId()));
                            if ((thumb != null) && (recordItem.getThumbnail() == null)) {
                                CameraLogger.logTrace("Reclist updateRowListView check have thumbnail sumary");
                                recordItem.setThumbnail(thumb);
                            } else if (thumb == null) {
                                CameraLogger.logTrace("Reclist updateRowListView check no thumbnail sumary");
                                thumbnailCache.loadThumbnailInBackground(recordItem);
                            }
                            petAdapter.refreshRowThumbnails(0, 0, listView);
                        }
                    }
                    // Unlike list form, matching timeline rows are reloaded and redrawn without a
                    // visibility check.
                    for (int i = 1; i < petAdapter.getCount(); i++) {
                        RecordItem item = petAdapter.getItem(i).getSummaryRecord();
                        if (item != null && TextUtils.equals(filePath, item.getFilePath())) {
                            item.setActive(thumbnailCache.hasRecordingThumbnail(item
                                            .getFilePath(), item.getBaseVianaId(),
                                    this.thumbnailCache.getRecordingThumbnailFolder()));
                            Bitmap thumb = thumbnailCache.getCachedBitmap(thumbnailCache.getRecordingThumbnailPath(item.getFilePath(),
                                    item.getBaseVianaId()));
                            if ((thumb != null) && (item.getThumbnail() == null)) {
                                CameraLogger.logTrace("Reclist updateRowListView check have thumbnail position = " +
                                        i);
                                item.setThumbnail(thumb);
                            } else if (thumb == null) {
                                CameraLogger.logTrace("Reclist updateRowListView check no thumbnail position = " +
                                        i);
                                thumbnailCache.loadThumbnailInBackground(item);
                            }
                            petAdapter.refreshRowThumbnails(i, 0, listView);
                            break;
                        }

                    }
                }


            }
        } else {
            // For the plain adapter the bitmap is attached or loaded for any match, but the row is
            // redrawn only if it is visible.
            if (recordAdapter != null && recordAdapter.getCount() > 0) {
                for (int i = 0; i < recordAdapter.getCount(); i++) {
                    RecordItem item = recordAdapter.getItem(i);
                    if (item != null && TextUtils.equals(filePath, item.getFilePath())) {
                        item.setActive(thumbnailCache.hasRecordingThumbnail(item
                                .getFilePath(), item.getBaseVianaId(),
                                thumbnailCache.getRecordingThumbnailFolder()));

                        Bitmap thumb = thumbnailCache.getCachedBitmap(thumbnailCache.getRecordingThumbnailPath(item
                                        .getFilePath(),
                                item.getBaseVianaId()));
                        if ((thumb != null) && (item.getThumbnail() == null)) {
                            CameraLogger.logTrace("Reclist updateRowListView check have thumbnail position = " +
                                    i);
                            item.setThumbnail(thumb);
                        } else if (thumb == null) {
                            CameraLogger.logTrace("Reclist updateRowListView check no thumbnail position = " +
                                    i);
                            thumbnailCache.loadThumbnailInBackground(item);
                        }
                        if (i >= listView.getFirstVisiblePosition() && listView
                                .getLastVisiblePosition() >= i) {
                            recordAdapter.updateThumbnail(i, listView);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Set enable / disable for view
     * To control the button do not allow cases clicking occurs widget
     *
     * @param enable : Set enable view or disable
     */
    public void setContentEnabled(boolean enable) {
        // Enables or disables the all layout, mode icons and filter texts together; disabling also
        // clears the mode selection. Pull-to-refresh stays enabled only with a visible cloud
        // switch and cloud recording on. When disabling with the switch visible, it returns early,
        // so the refresh layouts keep their previous state.
        allLayout.setEnabled(enable);
        timelineModeIcon.setEnabled(enable);
        listModeIcon.setEnabled(enable);
        setFilterTextEnabled(enable);

        if (!enable) {
            setButtonSelected(false);
        }

        if (cloudSwitch.getVisibility() == VISIBLE) {
            cloudSwitch.setEnabled(enable);
            if (!enable) {
                return;
            }
            if (isCloudRecording()) {
                refreshLayout.setEnabled(true);
                noItemRefreshLayout.setEnabled(true);
            } else {
                refreshLayout.setEnabled(false);
                noItemRefreshLayout.setEnabled(false);
            }
        } else {
            refreshLayout.setEnabled(false);
            noItemRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Save data to be shown in a common column
     *
     * @param list : content data in list record recordAdapter to save in table recordAdapter
     */
    public void cacheRecordList(RecordItem[] list) {
        // Keeps the records in the given order and sorts each into the filter buckets.
        // filterSupported and recordMode must already be current, which updateCameraInfo ensures.
        // The array must not be null.
        cachedRecords.clear();
        CameraLogger.logTrace("Reclist cacheListRecord recordlist size = " + list.length);
        for (RecordItem item : list) {
            setListDataFilterType(item);
            cachedRecords.add(item);
        }
    }

    /**
     * Check content of table ok, then update thumbnails for all item available
     */
    public void loadVisibleThumbnails() {
        //case digest list shown, does nothing
        if (isDigestListShown()) {
            // The digest placeholder has no per-record thumbnails to fetch.
            return;
        }
        ArrayList<RecordItem> listFilePath = new ArrayList<>();
        listFilePath.addAll(getListFilePath());

        if (listFilePath.size() > 0) {
            int firstItemPosition = listView.getFirstVisiblePosition();
            int lastItemPosition = listView.getLastVisiblePosition();
            visibleThumbnails.clear();
            visibleThumbnails.addAll(
                    collectThumbnailTargets(firstItemPosition, lastItemPosition, listFilePath));

            // A separate copy is published, so clearing visibleThumbnails on the next pass does
            // not change the list the request handler reads.
            ArrayList<RecordItem> needChange = new ArrayList<>();
            needChange.addAll(visibleThumbnails);
            CameraSettings.getInstance().putProperty(
                    "HdcamerasRecordingFilePath", needChange);

            // Fires the record-image event through the view manager. The handler picks up the list
            // published just above.
            viewRouter.selectTab(UiEvent.HDCAMERAS_GET_RECORD_IMAGE);
        }
    }

    /**
     * @param notifyResId : The content text need to show
     */
    public void reloadAdapter(final int notifyResId) {
        // The plain adapter path is cleared and re-shown and then returns. The row path also
        // empties every filter bucket and cachedRecords before re-applying, so stale records
        // cannot reappear.
        if (!settings.isBsCameraWithoutUserSelected() && recordAdapter != null) {
            recordAdapter.clear();
            recordAdapter.notifyDataSetChanged();
            setRecordAdapterWithStatus(recordAdapter, notifyResId);
            return;
        }
        if (petAdapter != null) {
            clearFilterLists();
            petAdapter.clear();
            petAdapter.notifyDataSetChanged();
            setPetAdapterWithStatus(petAdapter, notifyResId);
        }
    }

    /**
     * Enable / Disable the Filter Text View
     *
     * @param enable
     */
    public void setFilterTextEnabled(boolean enable) {
        // Covers all six filter buttons, including those updateFilterVisibility may have hidden.
        filterText1.setEnabled(enable);
        filterText2.setEnabled(enable);
        filterText3.setEnabled(enable);
        filterText4.setEnabled(enable);
        filterText5.setEnabled(enable);
        filterText6.setEnabled(enable);
    }

    /**
     * Display status loading
     */
    public void showLoadingState() {
        // During a firmware update every content view is hidden, including the spinner. Otherwise
        // only the spinner is shown.
        String id = CameraSettings.getInstance().getBaseViannaId();
        if (FirmwareUpdateManager.getInstance().getStatus(id) != null) {
            listView.setVisibility(GONE);
            refreshLayout.setVisibility(GONE);
            contentTextLayout.setVisibility(GONE);
            noItemRefreshLayout.setVisibility(GONE);
            rootView.findViewById(R.id.loading_view).setVisibility(GONE);
            return;
        }
        if (rootView != null) {
            CameraLogger.logTrace("loading...");
            listView.setVisibility(GONE);
            refreshLayout.setVisibility(GONE);
            contentTextLayout.setVisibility(GONE);
            noItemRefreshLayout.setVisibility(GONE);
            rootView.findViewById(R.id.loading_view).setVisibility(VISIBLE);
        } else {
            CameraLogger.logTrace("cancel loading because view = null.");
        }
    }

    /**
     * Check if No Sd Card Displayed
     *
     * @return if No Sd Card Displayed, return true, or return false
     */

    public boolean isNoSdCardShown() {
        // True only while the empty-state text is visible and equals the no-SD-card string, so it
        // depends on that message having been set as the content text.
        CameraLogger.logTrace("isNoSdCard mLayoutContentText.getVisibility() = " + contentTextLayout
                .getVisibility() + ", mContentText.getText() = " + contentText.getText());
        return contentTextLayout.getVisibility() == VISIBLE
                && TextUtils.equals(contentText.getText(), this.getContext().getString(R.string.hdcameras_no_sd_card));
    }

    /**
     * Remove Layout Listener
     */
    public void removeLayoutListener() {
        // Lets a caller cancel the pending thumbnail load before the next layout.
        if (listView != null && globalLayoutListener != null) {
            CameraLogger.logTrace("onGlobalLayoutListener");
            listView.getViewTreeObserver().removeOnGlobalLayoutListener(
                    globalLayoutListener);
        }
    }

    /**
     * Add Layout Listener
     */
    public void addLayoutListener() {
        // Re-arms the one-shot thumbnail load, for example after switching from timeline to list.
        listView.getViewTreeObserver()
                .addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Applies savedScrollIndex once the adapter has rows. With an empty adapter it clears
     * scrollPending so the next setPetAdapterWithStatus retries; with no adapter it does nothing.
     */
    public void restoreScrollPosition() {
        if (listView != null) {
            if (listView.getAdapter() != null) {
                if (listView.getAdapter().getCount() > 0) {
                    listView.setSelection(savedScrollIndex);
                } else {
                    scrollPending = false;
                }
            }
        }
    }

    public CameraInfo getCameraArrayData() {
        return cameraInfo;
    }

    /**
     * @return first visible position of current fragment
     */
    public int getScrollIndex() {
        // Timeline mode maps the first visible row's hour to a row index. The start hour is the
        // later of row 1's hour and the current hour, and the index is start minus the row hour,
        // plus one when a summary row heads the list. E.g. current hour 14, row 1 at 10 and a
        // visible row at 11 with a summary give 14 - 11 + 1 = 4. A visible row at hour 0 never
        // matches, so the saved index stays.
        if (petAdapter != null) {
            if (petAdapter.getCount() > 0) {
                if (settings.isTimeLineMode()) {
                    if (listView.getFirstVisiblePosition() == 0 &&
                            petAdapter.getItemViewType(0) == 1) {
                        savedScrollIndex = 0;
                        return savedScrollIndex;
                    }
                    int valueStartHour = -1;
                    RecordItem itemHour = petAdapter.getItem(1).getDigestRecord();
                    if (itemHour != null && itemHour.getRecordCalendar() != null) {
                        valueStartHour = itemHour.getRecordCalendar().get(Calendar.HOUR_OF_DAY);
                    }
                    int valueCurrentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    if (valueStartHour < valueCurrentHour) {
                        valueStartHour = valueCurrentHour;
                    }
                    RecordItem firstVisbleItemHour = petAdapter.getItem(listView.getFirstVisiblePosition()).getDigestRecord();
                    if (firstVisbleItemHour != null && firstVisbleItemHour.getRecordCalendar() != null) {
                        for (int indexHour = 1; indexHour <= valueStartHour; indexHour++) {
                            if (firstVisbleItemHour.getRecordCalendar().get(Calendar.HOUR_OF_DAY) == indexHour) {
                                if (petAdapter.getItemViewType(0) == 1) {
                                    savedScrollIndex = valueStartHour - indexHour + 1;
                                } else {
                                    savedScrollIndex = valueStartHour - indexHour;
                                }
                                break;
                            }
                        }
                    }
                } else {
                    // List mode scans down from the first visible row for a row with videos and
                    // saves its order; reaching row 0 saves 0.
                    boolean found = false;
                    for (int i = listView.getFirstVisiblePosition(); i < listView.getCount() - 1; i++) {
                        RecordingListAdapter2.RecordingListItem itemNextGDownward = petAdapter.getItem(i);
                        if (i == 0) {
                            savedScrollIndex = 0;
                            found = true;
                            break;
                        }
                        if (itemNextGDownward != null) {
                            if (itemNextGDownward.getVideoCount() > 0) {
                                found = true;
                                savedScrollIndex = itemNextGDownward.getOrder();
                                break;
                            }
                        }
                    }
                    if (!found) {
                        // Failing that, it scans upward and saves the index of that row's last
                        // video, e.g. order 7 with three videos gives 9.
                        for (int i = listView.getFirstVisiblePosition() - 1; i >= 1; i--) {
                            RecordingListAdapter2.RecordingListItem itemBackUpward = petAdapter.getItem(i);
                            if (itemBackUpward != null) {
                                if (itemBackUpward.getVideoCount() > 0) {
                                    savedScrollIndex = itemBackUpward.getOrder() + itemBackUpward.getVideoCount() - 1;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        CameraLogger.logTrace("Petcamera indexToScroll index = " + savedScrollIndex);
        return savedScrollIndex;
    }

    public void scrollToTop() {
        if (listView != null) {
            // Zero duration makes the smooth scroll jump to the top at once.
            listView.smoothScrollToPositionFromTop(0, 0, 0);
        }
    }

    /**
     * Both bar methods hide the all button and show the all layout; they differ only in the bottom
     * pet bar.
     */
    public void showPetBar() {
        this.allButton.setVisibility(GONE);
        this.bottomPetBar.setVisibility(VISIBLE);
        this.allLayout.setVisibility(VISIBLE);
    }

    public void hidePetBar() {
        this.allButton.setVisibility(GONE);
        this.bottomPetBar.setVisibility(GONE);
        this.allLayout.setVisibility(VISIBLE);
    }

    /** The list of today's recordings is on screen (the view shows and the digest list is not shown in its place). */
    public boolean isTodayListDisplayed() {
        return getVisibility() == VISIBLE && !isDigestListShown();
    }

    public boolean isNoRecordToday() {
        return this.noRecordToday;
    }

    /**
     * A recordMode of 5 turns on the motion, manual, person and protect filters.
     */
    public boolean isMotionFilterMode() {
        return recordMode == 5;
    }

    /**
     * A recordMode of 6 turns on the preset filter and turns off cloudAllowed.
     */
    public boolean isPresetFilterMode() {
        return recordMode == 6;
    }

    /**
     * Digest list will show if user has no record today, or quick summary request but filter result empty
     */
    public boolean isDigestListShown() {
        // Requires digest mode. Then either no record today, or an applied filter with an empty
        // result while records exist. E.g. two cached records with every enabled filter matching
        // none gives true.
        return (this.isNoRecordToday() || (isQuickSummaryEmpty() && cachedRecords.size() > 0)) && isDigestMode();
    }

    /**
     * Handle onClick event
     *
     * @param v target view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch_cloud:
                // setCloudRecording also writes the choice to the cloud manager. The switch stays
                // disabled until setContentEnabled or refreshCloudSwitch runs, and the fragment
                // reloads the layout and live view.
                if (isCloudRecording()) {
                    setCloudRecording(false);
                    cloudSwitch.setChecked(false);
                } else {
                    setCloudRecording(true);
                    cloudSwitch.setChecked(true);
                }
                cloudSwitch.setEnabled(false);
                fragment.setLayoutVisible(true);
                fragment.restartLiveIfNeeded();
                break;
            default:
                break;
        }
    }

    /**
     * Disnpatch transition event for each type of list when click
     *
     * @param parent   The AdapterView where the click happened
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter
     * @param id       The row id of the item that was clicked
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Three paths for the row adapter. The summary row at position 0 starts digest or rapid
        // playback. A cloud-attached row opens the cloud player. A timeline row switches to list
        // form. A list row copies its record for playback. Both the list row and the plain adapter
        // fall through to the lock request at the end.
        playBackMode = false;
        if (fragment == null) {
            CameraLogger.logTrace("mHdcamerasTopFragment is null.return.");
            return;
        }
        if (settings.isBsCameraWithoutUserSelected()) {
            RecordingListAdapter2.RecordingListItem listItem = petAdapter.getItem(position);
            if (position == 0 && petAdapter.getItemViewType(0) == 1) {
                //summary view
                if (isDigestMode()) {
                    // Digest playback only marks playBackMode, so buildPlayList later uses
                    // digestRecords; the lock request follows at once.
                    new DialogPresenter(fragment.getActivity(), new PleaseWaitDialog(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT)).show();
                    fragment.requestLock(30406, HdcamerasTopFragment.SubRequest.SUB_REQ_LOCK_PLAY_BACK);
                    settings.clearNotifyStartUpData();
                    playBackMode = true;
                    return;
                } else {
                    // Rapid play needs a quick-summary record in the active list, as computed by
                    // hasFilteredItems.
                    if (!petAdapter.getRapidPlayEnabled()) {
                        return;
                    }
                    new DialogPresenter(fragment.getActivity(), new PleaseWaitDialog(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT)).show();
                    fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    try {
                        // Called so that selectedFilterIndex points at the last quick-summary
                        // record. The item is then replaced by a copy from getRecordAt.
                        RecordItem item = getItemIsQuickSummary();
                        item = getRecordAt(selectedFilterIndex);
                        if (item != null) {
                            item.setPlaybackMode(1);
                            // Play list size minus the head gives the record count, and the index
                            // plus one gives a one-based position. E.g. a quick summary at index 2
                            // of five records gives a count of 5 and position 3.
                            item.setRecordSizeList(buildPlayList(getItemIsQuickSummary()).size() - 1);
                            item.setRecordingDataPosition(selectedFilterIndex + 1);
                            CameraSettings.getInstance().putProperty("HdCamerasPlaySelectItem", item);
                            CameraSettings.getInstance().putProperty("HdCamerasPlayList", buildPlayList(item));
                            fragment.requestLock(30406, HdcamerasTopFragment.SubRequest.SUB_REQ_LOCK_PLAY_BACK);
                            settings.clearNotifyStartUpData();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            } else {
                RecordItem item = listItem.getDigestRecord();
                //open cloud record
                if (item != null && item.isCloudAttached()) {
                    openCloudRecord(item);
                    return;
                }
                // Tapping a timeline row does not play. It switches to list form, jumps to that
                // row's last video at order plus video count minus one, saves list mode and
                // re-arms the thumbnail load.
                if (petAdapter.getTimelineMode() > 0) {
                    setListAdapterByDuration(0);
                    listView.setSelection(listItem.getOrder() + listItem.getVideoCount() - 1);
                    settings.setTimelineMode(false);
                    setButtonSelected(true);
                    addLayoutListener();
                    return;
                } else {
                    if (petAdapter.getTimelineMode() == 0) {
                        RecordItem selectedItem = null;
                        int indexPosition;
                        // A summary row at position 0 shifts record indexes by one. With a
                        // summary, position 3 reads record 2 and sends position 3; without one, it
                        // reads record 3 and sends position 4.
                        if (petAdapter.getItemViewType(0) == 1) {
                            indexPosition = position - 1;
                        } else {
                            indexPosition = position;
                        }
                        selectedItem = getRecordAt(indexPosition);
                        new DialogPresenter(fragment.getActivity(), new PleaseWaitDialog(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT)).show();
                        fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        if (selectedItem != null) {
                            try {
                                selectedItem.setPlaybackMode(0);
                                selectedItem.setRecordSizeList(buildPlayList(listItem.getDigestRecord()).size() - 1);
                                if (petAdapter.getItemViewType(0) == 1) {
                                    selectedItem.setRecordingDataPosition(position);
                                } else {
                                    selectedItem.setRecordingDataPosition(position + 1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        CameraSettings.getInstance().putProperty("HdCamerasPlayList",
                                buildPlayList(listItem.getDigestRecord()));
                        CameraSettings.getInstance().putProperty("HdCamerasPlaySelectItem", selectedItem);
                    } else {
                        // Nothing to do
                        return;
                    }
                }
            }
        } else {
            // The plain adapter shows the wait dialog before the cloud check. Only the selected
            // item is stored, with no play list.
            new DialogPresenter(fragment.getActivity(), new PleaseWaitDialog
                    (PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT)).show();
            fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            RecordItem item = recordAdapter.getItem(position);
            CameraLogger.logTrace("[HDCAMERAS] select data :  getRecordDateString = " + item
                    .getRecordDate() + ", getRecordTimeString = " + item
                    .getRecordTimeText());
            RecordItem selectedItem = recordAdapter.getItem(position);
            if (selectedItem != null && selectedItem.isCloudAttached()) {
                openCloudRecord(selectedItem);
                return;
            }
            CameraSettings.getInstance().putProperty("HdCamerasPlaySelectItem", item);
        }

        fragment.requestLock(30406, HdcamerasTopFragment.SubRequest.SUB_REQ_LOCK_PLAY_BACK);
        settings.clearNotifyStartUpData();
    }

    /**
     * Disable touch event
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On API 21 and above, the title consumes every touch and the list consumes touches only
        // while the fragment reports a pending motion. Below 21 the title consumes when the list
        // is hidden, empty or motion is pending. In full-screen it consumes unless the first row
        // sits exactly at the top. Outside full-screen the list consumes instead.
        int viewID = v.getId();
        switch (viewID) {
            case R.id.list_title:
                if (Build.VERSION.SDK_INT >= 21) {
                    //no work
                } else {
                    if (listView.getVisibility() == VISIBLE) {
                        if (listView.getCount() == 0) {
                            return true;
                        }
                        if (fragment.isMotionPending()) {
                            return true;
                        }
                        if (fullScreenScroll) {
                            if (listView.getFirstVisiblePosition() == 0) {
                                return listView.getChildAt(0).getTop() != 0;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return true;
                    }
                }
                return true;
            case R.id.list_view:
                if (Build.VERSION.SDK_INT >= 21) {
                    //no work
                } else {
                    if (!fullScreenScroll) {
                        return true;
                    }
                }
                return fragment.isMotionPending();
        }
        return false;
    }

    /**
     * Quick Summary is not available
     *
     * @return true if a filter is applied and its result is empty
     */
    public boolean isQuickSummaryEmpty() {
        // True only when a filter is applied and matched nothing; with no filter applied it is
        // false even for an empty list.
        return isFilterApplied() && filteredRecords.size() == 0;
    }

    /**
     * Plays the last digest record, which setListRecordDigest makes equal to the first input
     * record. E.g. input [a,b,c] gives [a,c,b,a]: it plays a with count and position both 3, in
     * playback mode 2.
     */
    public void playLatestDigest() {
        try {
            RecordItem digest = createRecordAt(digestRecords, digestRecords.size() - 1);
            if (digest != null) {
                digest.setPlaybackMode(2);
                digest.setRecordSizeList(digestRecords.size() - 1);
                digest.setRecordingDataPosition(digestRecords.size() - 1);
                CameraSettings.getInstance().putProperty("HdCamerasPlaySelectItem", digest);
                CameraSettings.getInstance().putProperty("HdCamerasPlayList", digestRecords);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties every bucket and cachedRecords; filteredRecords keeps its content until the next
     * getReclistWithType.
     */
    public void clearFilterLists() {
        this.protectedRecords.clear();
        this.motionRecords.clear();
        this.manualRecords.clear();
        this.personRecords.clear();
        this.presetRecords.clear();
        this.spareRecordsA.clear();
        this.spareRecordsB.clear();
        this.spareRecordsC.clear();
        this.spareRecordsD.clear();
        this.cachedRecords.clear();
    }
    
    /**
     * The motion-family filters count only in motion filter mode. The preset filter counts
     * whenever the model supports filtering, regardless of recordMode.
     */
    public boolean isFilterApplied() {
        return (isMotionFilterMode() && (CameraSettings.FilterType.PROTECT_FILTER_TYPE.isEnabled()
                || CameraSettings.FilterType.PERSON_FILTER_TYPE.isEnabled()
                || CameraSettings.FilterType.MOTION_FILTER_TYPE.isEnabled()
                || CameraSettings.FilterType.MANUAL_FILTER_TYPE.isEnabled()))
                || (this.filterSupported && CameraSettings.FilterType.PRESET1_FILTER_TYPE.isEnabled());
    }

    /**
     * Set list view data adapter
     *
     * @param adapter  : item data in view list
     */
    public void setAdapter(RecordingListAdapter adapter) {
        // Ignores null and the current adapter. Only a new instance is attached, which resets the
        // list widget.
        if (adapter != null) {
            if (this.recordAdapter != adapter) {
                this.recordAdapter = adapter;
                if (listView != null) {
                    listView.setAdapter(recordAdapter);
                }

            }
        }
    }

    /**
     * Acts only for device kind five. It matches a button by its label against four filter strings
     * and sets its selected state from that filter's flag; buttons with other labels keep their
     * state.
     */
    public void setButtonFilterSelected(View view) {
        if (view == null) return;
        if (settings.isDeviceKindFive()) {
            TextView s = (TextView) view;
            if (s.getText().equals(getResources().getString(R.string.hdcameras_person_filter_type))) {
                view.setSelected(HdcamerasTopRecordingListView.filterTypes.PERSON_FILTER_TYPE.isEnabled());
            }
            if (s.getText().equals(getResources().getString(R.string.hdcameras_record_kind_motion))) {
                view.setSelected(HdcamerasTopRecordingListView.filterTypes.MOTION_FILTER_TYPE.isEnabled());
            }
            if (s.getText().equals(getResources().getString(R.string.hdcameras_record_kind_manual))) {
                view.setSelected(HdcamerasTopRecordingListView.filterTypes.MANUAL_FILTER_TYPE.isEnabled());
            }
            if (s.getText().equals(getResources().getString(R.string.hdcameras_protected_filter_type))) {
                view.setSelected(HdcamerasTopRecordingListView.filterTypes.PROTECT_FILTER_TYPE.isEnabled());
            }
        }
    }

    public void setButtonFilterSelected(boolean selected) {
        // Runs only in a filter mode. For kind five, the first four buttons are relabelled from
        // the builder's entries, keeping the text before the first dash; elsewhere the part after
        // it is compared with "true".
        if (!isFilterModeActive()) return;
        if (settings.isDeviceKindFive()) {
            List<String> filterButtons = filterHelper.buildFilterLabels(true);
            filterText1.setText(filterButtons.get(0).split("-")[0]);
            filterText2.setText(filterButtons.get(1).split("-")[0]);
            filterText3.setText(filterButtons.get(2).split("-")[0]);
            filterText4.setText(filterButtons.get(3).split("-")[0]);
        }
        filterCountIcon.setEnabled(HdcamerasTopRecordingListView.filterTypes
                .PRESET1_FILTER_TYPE.isEnabled());
        // True re-derives each button from its filter flag; false clears all six.
        if (selected) {
            setButtonFilterSelected(filterText1);
            setButtonFilterSelected(filterText2);
            setButtonFilterSelected(filterText3);
            setButtonFilterSelected(filterText4);
            setButtonFilterSelected(filterText5);
            setButtonFilterSelected(filterText6);
        } else {
            filterText1.setSelected(false);
            filterText2.setSelected(false);
            filterText3.setSelected(false);
            filterText4.setSelected(false);
            filterText5.setSelected(false);
            filterText6.setSelected(false);
        }
    }

    /**
     * With selected true, only the icon of the other mode is clickable. The selected states, title
     * and bar colours always follow the saved mode, whatever the parameter.
     */
    public void setButtonSelected(boolean selected) {
        boolean timeLineMode = settings.isTimeLineMode();
        if (selected) {
            if (!timeLineMode) {
                timelineModeIcon.setEnabled(true);
                listModeIcon.setEnabled(false);
            } else {
                timelineModeIcon.setEnabled(false);
                listModeIcon.setEnabled(true);
            }
        }
        if (!timeLineMode) {
            timelineModeIcon.setSelected(false);
            listModeIcon.setSelected(true);
            titleText.setText(getContext().getResources().getText(R.string.hdcameras_recording_list));
            selectedListBar.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_solid));
            selectedTimelineBar.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_light));
            return;
        }


        timelineModeIcon.setSelected(true);
        listModeIcon.setSelected(false);
        titleText.setText(getContext().getResources().getText(R.string.hdcameras_timeline));
        selectedTimelineBar.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_solid));
        selectedListBar.setBackgroundColor(getResources().getColor(R.color.hdcameras_blue_light));
    }

    /**
     * Set listener for button all for task modify ui
     *
     * @param listener interface of button all
     */
    public void setClickButtonAllListener(OnAllClickListener listener) {
        this.clickAllListener = listener;
    }

    /**
     * Writes through to the cloud manager, which initView and refreshCloudSwitch read back.
     */
    public void setCloudRecording(boolean cloudRecording) {
        this.cloudRecording = cloudRecording;
        CloudManager.getInstance().setRecordingListReferenceDevice(this.cloudRecording);
    }

    /**
     * Looks up the mode icons, bars and all button inside the fragment's record list button view.
     * These fields stay null until this runs. Every filter button, both mode icons and the count
     * layout share the fragment's filter click listener.
     */
    public void setHdcamerasTopFragment(HdcamerasTopFragment fragment) {
        this.fragment = fragment;
        if (this.fragment != null) {
            this.selectedListBar = this.fragment.getRecordListButton().findViewById(R.id.view_selected_list);
            this.selectedTimelineBar = this.fragment.getRecordListButton()
                    .findViewById(R.id.view_selected_timeline);
            this.bottomPetBar = this.fragment.getRecordListButton()
                    .findViewById(R.id.ln_bottom_pet_bar);
            this.timelineModeIcon = this.fragment.getRecordListButton()
                    .findViewById(R.id.img_record_mode_timeline);
            this.listModeIcon = this.fragment.getRecordListButton()
                    .findViewById(R.id.img_record_mode_list);
            this.allButton = this.fragment.getRecordListButton()
                    .findViewById(R.id.button_all);
            this.timelineModeIcon.setOnClickListener(this.fragment.getFilterClickListener());
            this.listModeIcon.setOnClickListener(this.fragment.getFilterClickListener());
            this.allButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickAllListener.onAllClick();
                }
            });

            this.filterText1.setOnClickListener(this.fragment.getFilterClickListener());
            this.filterText2.setOnClickListener(this.fragment.getFilterClickListener());
            this.filterText3.setOnClickListener(this.fragment.getFilterClickListener());
            this.filterText4.setOnClickListener(this.fragment.getFilterClickListener());
            this.filterText5.setOnClickListener(this.fragment.getFilterClickListener());
            this.filterText6.setOnClickListener(this.fragment.getFilterClickListener());
            this.filterCountLayout.setOnClickListener(this.fragment.getFilterClickListener());
        }
    }

    /**
     * Set No Record Today
     *
     * @param noRecord : whether there is no record today
     */
    public void setIsNoRecordToday(boolean noRecord) {
        noRecordToday = noRecord;
    }

    /**
     * Reset the pet adapter content
     *
     * @param duration : sort the list data base on duration
     */
    public void setListAdapterByDuration(int duration) {
        // Rebuilds the rows with change notification off and notifies once at the end; callers
        // pass 0 for list form and 60 for timeline form. getReclistWithType first refreshes
        // filteredRecords. The digest placeholder replaces everything when isDigestListShown is
        // true. With an empty cache otherwise, the adapter stays empty.
        if (petAdapter == null) {
            return;
        }
        petAdapter.setNotifyOnChange(false);
        petAdapter.setTimelineMode(duration);
        petAdapter.clear();
        petAdapter.setDigestEnabled(isDigestMode());
        petAdapter.setSummaryVisible(isLocalRecordAllowed());
        // Computed before getReclistWithType runs, from filteredRecords as left by the previous
        // rebuild.
        petAdapter.setRapidPlayEnabled(hasFilteredItems());
        getReclistWithType();
        if (isDigestListShown()) {
            this.petAdapter.setTimelineMode(0);
            petAdapter.addAll(filterHelper.buildRecordRows(cacheRecordDigest(petAdapter), 0,
                    isLocalRecordAllowed() || isDigestMode()));
        } else if (cachedRecords.size() > 0) {
            List<RecordingListAdapter2.RecordingListItem> result = filterHelper
                    .buildRecordRows(cachedRecords, duration, isLocalRecordAllowed() || isDigestMode());
            // In a filter mode, the cached rows are swapped for filtered rows whenever a filter is
            // applied. An empty result shows the no-item message.
            if (isFilterModeActive()) {
                //filtered result
                if (isFilterApplied()) {
                    result.clear();
                    result = filterHelper
                            .buildRecordRows(filteredRecords, duration, isLocalRecordAllowed() || isDigestMode());
                    // Recomputed now that filteredRecords holds the current merge.
                    petAdapter.setRapidPlayEnabled(hasFilteredItems());
                }
                //no matching records
                if ((result == null) || (result.size() == 0)) {
                    contentText.setText(R.string.hdcameras_no_item_data);
                    contentTextLayout.setVisibility(VISIBLE);
                    memoryIcon.setVisibility(GONE);
                    noItemRefreshLayout.setVisibility(VISIBLE);
                    this.fragment.getAppBarLayout().setExpanded(true, true);
                } else {
                    noItemRefreshLayout.setVisibility(GONE);
                    contentTextLayout.setVisibility(GONE);
                }
                // The preset-status message in digest mode overrides the no-item message even when
                // rows exist.
                if (HdcamerasTopRecordingListView.filterTypes.SHOOTING_POSITION_FILTER_TYPE
                        .isEnabled() && isDigestMode()) {
                    contentText.setText(R.string.hdcameras_no_preset_status);
                    contentTextLayout.setVisibility(VISIBLE);
                    memoryIcon.setVisibility(GONE);
                    noItemRefreshLayout.setVisibility(VISIBLE);
                    this.fragment.getAppBarLayout().setExpanded(true, true);
                }
            }
            // In digest mode the newest digest, the last element of digestRecords, becomes both
            // the digest and the summary of the first row.
            if ((result.size() != 0) && isDigestMode() && digestRecords.size() != 0) {
                CameraLogger.logTrace("set data item digest");
                result.get(0).setDigestRecord(digestRecords.get(digestRecords.size() - 1));
                result.get(0).setSummaryRecord(digestRecords.get(digestRecords.size() - 1));
            }
            petAdapter.addAll(result);
        }
        petAdapter.notifyDataSetChanged();
    }

    /**
     * Set data filter type
     *
     * @param item : content data in list view
     */
    public void setListDataFilterType(RecordItem item) {


        // Protected records are kept in every mode. Presets need filter support and detection kind
        // 1 equal to 1. Motion mode adds record kind 3 to manual, and puts a record in either
        // person or motion, person first.
        if (item.isProtected()) {
            this.protectedRecords.add(item);
        }

        if (this.filterSupported) {
            try {
                if (item.getDetectionKind1() == 1) {
                    this.presetRecords.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CameraLogger.logTrace("setListDataFilterType get list detection kind error");
            }
        }

        if (this.isMotionFilterMode()) {
            if (item.getRecordKind() == 3) {
                this.manualRecords.add(item);
            }

            if (item.isPersonRecord()) {
                this.personRecords.add(item);
            } else if (item.isMotionRecord()) {
                this.motionRecords.add(item);
            }
        }
    }

    /**
     * @param list : digest records, stored in reverse order
     */
    public void setListRecordDigest(List<RecordItem> list) {
        // Stores the first record at the head, then the whole input reversed. A single record x
        // gives [x, x]; an empty input gives an empty list.
        digestRecords.clear();
        //The first item is also kept at the head of the list
        if (list.size() >= 1) {
            digestRecords.add(list.get(0));
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            digestRecords.add(list.get(i));
        }
    }

    /**
     * Set list view data adapter
     *
     * @param adapter  : item data in view list
     */
    public void setPETAdapter(RecordingListAdapter2 adapter) {
        // Adopts a new adapter in list form, then sets the mode from the saved setting, 60 for
        // timeline and 0 for list, and rebuilds. A null adapter changes nothing.
        if (adapter != null) {
            if (this.petAdapter != adapter) {
                this.petAdapter = adapter;
                this.petAdapter.setRecordingListView(this);
                if (listView != null) {
                    this.petAdapter.setTimelineMode(0);
                    listView.setAdapter(this.petAdapter);
                }
            }
        }
        if (adapter != null) {
            if (settings.isTimeLineMode()) {
                this.petAdapter.setTimelineMode(60);
            } else {
                this.petAdapter.setTimelineMode(0);
            }
            // The expression yields the mode just set, 60 or 0.
            setListAdapterByDuration(this.petAdapter.getTimelineMode() > 0 ?
                    this.petAdapter.getTimelineMode() : 0);
        }

    }

    /**
     * Set play back mode
     *
     * @param mode : play back mode
     */
    public void setPlayBackModeDigest(boolean mode) {
        playBackMode = mode;
    }

    /**
     * Set scroll if fullscreen
     *
     * @param isFullscreen : full screen of scrollview
     */
    public void setmIsScrollFullScreen(boolean isFullscreen) {
        fullScreenScroll = isFullscreen;
    }

    /**
     * Scrolls back to the start. When a filter is applied, it waits for one layout pass, then
     * finds the first button marked true. If that button lies left of the screen edge or extends
     * past the scroll width, it scrolls to the button's screen x. It stops at that button even
     * when no scroll is needed.
     */
    public void scrollFilterToSelected() {
        filterScroll.scrollTo(0, 0);
        if (isFilterApplied()) {
            filterScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    filterScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    List<String> filterButtons = filterHelper
                            .buildFilterLabels(settings.isDeviceKindFive());
                    for (int i = 0; i < filterButtons.size(); i++) {
                        if (filterButtons.get(i).split("-")[1].equals("true")) {
                            if (filterButtonContainer.getChildAt(i) != null) {
                                CameraLogger.logTrace("checkPositionScrollButtonFilter button " + i);
                                View view = filterButtonContainer.getChildAt(i);
                                int wLayout = filterScroll.getWidth();
                                int[] location = new int[2];
                                view.getLocationOnScreen(location);
                                CameraLogger.logTrace("checkPositionScrollButtonFilter view.getLeft() = " + view.getLeft() + ", view.getWidth() = " + view.getWidth() + ", widthScroll = " + wLayout + ", view locationX = " + location[0]);
                                if (location[0] < 0 || (location[0] + view.getWidth()) > wLayout) {
                                    filterScroll.scrollTo(location[0], 0);
                                }
                                return;
                            } else {
                                CameraLogger.logTrace("mScrollViewLayoutFilter.getChildAt(" + i + ") = null");
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Cloud recording always disallows local records; otherwise it returns the value computed in
     * updateCameraInfo.
     */
    public boolean isLocalRecordAllowed() {
        if (isCloudRecording()) {
            return false;
        }
        return this.cloudAllowed;
    }

    public boolean isPlayBackMode() {
        return playBackMode;
    }

    public boolean isFilterSupported() {
        return filterSupported;
    }

    public boolean isDigestMode() {
        return digestMode;
    }

    public boolean isFilterModeActive() {
        return this.isPresetFilterMode() || this.isMotionFilterMode();
    }

    /**
     * Check record kind to show or hide filter button:
     * / show if motion filter mode / preset filter mode
     * / otherwise hide
     */
    public void updateFilterVisibility() {
        // In a filter mode the bar is shown. Device kind six hides all six text buttons, while
        // other devices show the first four and hide the count. Outside a filter mode the bar is
        // hidden. Margins are adjusted afterwards in every case.
        if (isFilterModeActive()) {
            filterButtonLayout.setVisibility(VISIBLE);

            if (settings.isDeviceKindSix()) {
                filterText1.setVisibility(GONE);
                filterText2.setVisibility(GONE);
                filterText3.setVisibility(GONE);
                filterText4.setVisibility(GONE);
                filterText5.setVisibility(GONE);
                filterText6.setVisibility(GONE);
            } else {
                filterText1.setVisibility(VISIBLE);
                filterText2.setVisibility(VISIBLE);
                filterText3.setVisibility(VISIBLE);
                filterText4.setVisibility(VISIBLE);
                filterCountLayout.setVisibility(GONE);
            }
        } else {
            filterButtonLayout.setVisibility(GONE);
        }
        updateLayoutMargins();
    }

    // Global listener to detect when the layout is changed to update thumbnails
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    CameraLogger.logTrace("Top013 ListView > onGlobalLayout");
                    int lastPos = listView.getLastVisiblePosition();

                    if (lastPos != -1) {
                        CameraLogger
                                .logTrace("Top013 ListView > onGlobalLayout lastPos:" + lastPos);
                        if (!cloudRecording) {
                            loadVisibleThumbnails();
                        }
                        listView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(globalLayoutListener);
                    }
                }
            };

    /**
     * Callback for taps on the all layout or the all button.
     */
    public interface OnAllClickListener {
        void onAllClick();
    }

    /**
     * Stops both spinners at once. In cloud mode it clears the cached record dates and files keyed
     * by the base id followed by the camera number, e.g. base id plus "2" for camera 2. It then
     * asks the fragment to reload, and disables the switch.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshLayout.setRefreshing(false);
            noItemRefreshLayout.setRefreshing(false);
            if (isCloudRecording()) {
                String id = settings.getBaseViannaId().concat(String.valueOf(settings.getSelectedCameraNumber()));
                CloudManager.getInstance().clearRecordDates(id);
                CloudManager.getInstance().clearRecordFiles(id, fragment.getCurrentDateString());
            }

            fragment.setLayoutVisible(true);
            fragment.restartLiveIfNeeded();
            cloudSwitch.setEnabled(false);
        }
    };
}
