/*
 * Lets the user choose which parts of a camera's picture trigger motion detection, and saves the
 * choice to the camera over the web socket. Without dual video, eight fixed views edit
 * motionAreaFlags, which is read from and written back as the long EnDetectionArea. With dual
 * video, two RecyclerViews show either a 16-column grid of 192 fine cells or an 8-column grid of
 * 48 coarse cells, and each coarse cell stands for a 2x2 block of fine cells through cellIndexMap.
 * loadCameraInfo fills the state from the cached camera JSON during onCreateView, taps and drags
 * change it through toggleDetectionState and setDetectionState, and sendDetectionSettings sends
 * request 30401, whose successful answer calls changeSettingItem with BACK. Orientation changes
 * resize the video surfaces and swap between the two sets of grid, video and button views.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.AndroidVideoView;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkJsonBuilder;
import com.zennolor.jp.apcpbdhdcam.security.network.VideoViewHolder;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasDetectionArea;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasVideoOverlay;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.RelayRestartDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotionDetectionAreaFragment extends BaseSettingFragment  {
    private HdcamerasVideoOverlay videoOverlay;
    private HdcamerasVideoOverlay videoOverlayH;
    private ScrollView scrollView;
    private LinearLayout imageAreaLayout;
    private FrameLayout videoLayoutH;
    private SurfaceView videoSurfaceH;
    private RecyclerView detectionListView;
    private RecyclerView detectionListViewH;
    private TextView apNameText;
    private TextView cameraNameText;
    private TextView subCameraNameText;
    private TextView noteText;
    private TextView noteContentText;
    private LinearLayout bottomBar;
    private LinearLayout bottomButton;
    private LinearLayout bottomNote;
    private ImageView btnUp;
    private ImageView btnDown;
    private FrameLayout shutterCloseFrame;
    private FrameLayout shutterCloseFrameH;
    private ImageView shutterCloseImage;
    private ImageView shutterCloseImageH;
    private LinearLayout verticalHeader;
    private RelativeLayout nameLayout;
    private ImageView rangeSwitch;
    private ImageView rangeSwitchH;
    private View setButton;
    private View setButtonH;
    /**
     * Both are created by createVideoViews, and only in dual-video mode. onConfigurationChanged
     * shows the primary in one orientation and the secondary in the other, and it returns before
     * touching them without dual video.
     */
    private VideoViewHolder primaryVideoController;
    private VideoViewHolder secondaryVideoController;
    /**
     * Fine grid state, 16 columns by 12 rows, indexed row*16+col. onCreateView pre-fills it with
     * 192 false values, and loadCameraInfo then replaces it with the parsed list.
     */
    private List<Boolean> detectionStates192 = new ArrayList<>();
    /**
     * Coarse grid state, 8 columns by 6 rows. Cell k is on only when all four fine cells in
     * cellIndexMap[k] are on, and it is recomputed from the fine grid whenever the coarse grid is
     * loaded or switched to.
     */
    private List<Boolean> detectionStates48 = new ArrayList<>();
    /**
     * Areas used without dual video, decoded from the EnDetectionArea long by longToBooleanBits.
     * Only the first detectionViews.size() entries are drawn, but the whole list is packed back
     * when saving.
     */
    private List<Boolean> motionAreaFlags;

    /**
     * The eight fixed area views hdcam_image0 to hdcam_image7 in that order, so a list index
     * equals the area number that onClick toggles.
     */
    private List<View> detectionViews = new ArrayList<>();

    private View rootView;

    private DetectionAreaAdapter adapter;

    /**
     * True while the 192-cell grid is edited and false for the 48-cell grid. It decides which
     * state list a position refers to and which icon marks an unselected cell.
     */
    private Boolean isHighRangeMode = false;
    /**
     * Row k holds the four fine indices covered by coarse cell k, filled by initCellIndexMap.
     */
    private int[][] cellIndexMap = new int[48][4];
    /**
     * Position of the last tap passed to toggleDetectionState; onItemSelected falls back to it to
     * decide which state a drag spreads.
     */
    private int lastClickedPosition;
    /**
     * Static, so it is shared by every instance. While it is null, the next drag-selected item
     * takes its value from the cell at lastClickedPosition, and later items in the same drag
     * receive that cached value.
     */
    public static Boolean cachedAreaState;
    /**
     * Pixel widths captured once by the layout listeners in setupLayoutListeners; both stay 0
     * until the first layout pass runs.
     */
    int measuredNameWidth;
    int measuredHeaderWidth;

    @Override
    public void onSettingEnter() {
        viewController.sendEvent(UiEvent.CAMERA_LIST_STOP_LIVE);
    }

    public static MotionDetectionAreaFragment newInstance() {
        MotionDetectionAreaFragment motionDetectionAreaFragment = new MotionDetectionAreaFragment();
        return motionDetectionAreaFragment;
    }

    /**
     * Builds the save request. Without dual video the flags are packed into one long under
     * EnDetectionArea; with dual video the 192 fine cells go as a 0/1 array under
     * EnDetectionArea12_16. Both sit inside a Detection object next to cameraNo. onWebSocketResult
     * dismisses the please-wait dialog when the answer succeeds. A JSONException is reported
     * through notifyError, and sendRequest is then not reached.
     */
    private void sendDetectionSettings() {
        try {
            JSONObject request = new JSONObject();

            if (!settingsStore.isDualVideoEnabled()){
                long deteArea = NetworkJsonBuilder.booleanBitsToLong(motionAreaFlags);
                JSONObject params = new JSONObject();
                params.put("EnDetectionArea", deteArea);
                CameraLogger.logTrace("Set enDetectionArea = " + deteArea);
                request.put("Detection", params);
            } else {
                JSONArray flags = buildDetectionArray();
                JSONObject params = new JSONObject();
                params.put("EnDetectionArea12_16", flags);
                CameraLogger.logTrace("Set enDetectionArea12_16 = " + flags.toString());
                request.put("Detection", params);
            }
            showPleaseWait();
            request.put("cameraNo", settingsStore.getCameraNo());
            sendRequest(30401, request);
        } catch (JSONException e) {
            e.printStackTrace();
            viewController.notifyError(1, "Web Socket Request error. : JSONException. ");
        }
    }

    /**
     * Returns the fine grid as 192 entries of 1 or 0. In coarse mode it first normalises both
     * lists: each coarse cell becomes the AND of its four fine cells, and those fine cells are
     * then overwritten with the coarse value, so a partly selected block is sent as unselected.
     * Example: fine cells 0, 1 and 16 on and 17 off make coarse cell 0 off, and all four are sent
     * as 0.
     */
    private JSONArray buildDetectionArray() {
        if (!isHighRangeMode) {
            for (int i = 0; i < detectionStates48.size(); i++) {
                detectionStates48.set(i, detectionStates192.get(cellIndexMap[i][0]) &&
                        detectionStates192.get(cellIndexMap[i][1]) &&
                        detectionStates192.get(cellIndexMap[i][2]) &&
                        detectionStates192.get(cellIndexMap[i][3]));
            }
            // Writes each coarse value back onto the four fine cells of its block, so the array
            // built below matches what the coarse grid shows.
            for (int i = 0; i < detectionStates192.size(); i++) {
                for (int j = 0; j < 4; j++) {
                    for (int k = 0; k < detectionStates48.size(); k++) {
                        detectionStates192.set(cellIndexMap[k][j], detectionStates48.get(k));
                    }
                }
            }
        }
        JSONArray array = new JSONArray();
        for (Boolean state : detectionStates192) {
            if (state) {
                array.put(1);
            } else {
                array.put(0);
            }
        }
        return array;
    }

    /**
     * Repaints every cell from the current state. Without dual video it walks motionAreaFlags but
     * only touches indices that have a fixed view, because the decoded list can be longer than the
     * eight views. With dual video it reads the fine or the coarse list according to
     * isHighRangeMode and paints child i of both RecyclerViews. An index is skipped unless both
     * lists currently have that many children, so cells not yet laid out keep their old look until
     * a later call.
     */
    private void refreshDetectionViews() {
        if (!settingsStore.isDualVideoEnabled()) {
            for (int i = 0, size = motionAreaFlags.size(); i < size; i++) {
                if (i < detectionViews.size()) {
                    if (motionAreaFlags.get(i)) {
                        ((HdcamerasDetectionArea) detectionViews.get(i)).showOutline();
                    } else {
                        ((HdcamerasDetectionArea) detectionViews.get(i)).showMediumIcon();
                    }
                }
            }
        } else {
            // Unselected cells look different per grid: showSmallIcon for 192 cells,
            // showLargeIcon for 48.
            if (isHighRangeMode) {
                for (int i = 0, size = detectionStates192.size(); i < size; i++) {
                    if (i < detectionListView.getChildCount() && i < detectionListViewH.getChildCount()) {
                        LinearLayout container = (LinearLayout) detectionListView.getChildAt(i);
                        if (container != null) {
                            HdcamerasDetectionArea imageAreaView = container.findViewById(R.id.hdcam_image_area);

                            if (imageAreaView != null) {
                                if (detectionStates192.get(i)) {
                                    imageAreaView.showOutline();
                                } else {
                                    imageAreaView.showSmallIcon();
                                }
                            }
                        }
                        container = (LinearLayout) detectionListViewH.getChildAt(i);
                        if (container != null) {
                            HdcamerasDetectionArea imageAreaView = container.findViewById(R.id.hdcam_image_area);

                            if (imageAreaView != null) {
                                if (detectionStates192.get(i)) {
                                    imageAreaView.showOutline();
                                } else {
                                    imageAreaView.showSmallIcon();
                                }
                            }
                        }
                    }
                }
            } else {
                int size = detectionStates48.size();
                for (int i = 0; i < size; i++) {
                    if (i < detectionListView.getChildCount() && i < detectionListViewH.getChildCount()) {
                        LinearLayout container = (LinearLayout) detectionListView.getChildAt(i);
                        if (container != null) {
                            HdcamerasDetectionArea imageAreaView = container.findViewById(R.id.hdcam_image_area);
                            if (imageAreaView != null) {
                                if (detectionStates48.get(i)) {
                                    imageAreaView.showOutline();
                                } else {
                                    imageAreaView.showLargeIcon();
                                }
                            }
                        }

                        container = (LinearLayout) detectionListViewH.getChildAt(i);
                        if (container != null) {
                            HdcamerasDetectionArea imageAreaView = container.findViewById(R.id.hdcam_image_area);

                            if (imageAreaView != null) {
                                if (detectionStates48.get(i)) {
                                    imageAreaView.showOutline();
                                } else {
                                    imageAreaView.showLargeIcon();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Maps each of the 48 coarse cells (6 rows of 8) to its 2x2 block in the 16-column fine grid.
    private void initCellIndexMap() {
        // Each coarse cell moves i on by 2, since a block is two fine columns wide. After 8 cells,
        // i moves on by another 16 to skip the fine row already covered by the +16 and +17
        // entries. Trace: cell 0 gets 0,1,16,17 and cell 7 gets 14,15,30,31; i is then 16+16 = 32,
        // so cell 8 gets 32,33,48,49. Cell 47 ends at 174,175,190,191, the last fine index.
        int count = 0;
        int i = 0;
        for (int row = 0; row < 6; row++) {
            for (int j = count; j < count + 8; j++) {
                cellIndexMap[j][0] = i;
                cellIndexMap[j][1] = i + 1;
                cellIndexMap[j][2] = i + 16;
                cellIndexMap[j][3] = i + 17;
                i += 2;
            }
            i += 16;
            count += 8;
        }
    }
    /**
     * Attaches drag selectors to both grids in dual-video mode; loadCameraInfo calls it once,
     * after the adapters are set. A press toggles the cell at the offset the selector reports.
     * Each item reached while dragging is set to cachedAreaState; while that is still null, the
     * state is read from lastClickedPosition and that position is set instead of the dragged item.
     */
    public void isProcessing() {
        detectionListView.addOnItemTouchListener(new GridDragSelector(getActivity(), new OnItemGestureListener() {
            @Override
            public void onItemPressed(RecyclerView recyclerView, RecyclerView.ViewHolder vh, int offset) {
                toggleDetectionState(offset);
            }

            @Override
            public void onItemsSelected(RecyclerView recyclerView, List<RecyclerView.ViewHolder> vhs) {
                // No implementation required
            }

            @Override
            public void onItemSelected(RecyclerView recyclerView, RecyclerView.ViewHolder vh) {
                int index = vh.getAdapterPosition();

                // Example: pressing selected cell 5 turns it off and records 5. The first dragged
                // item then caches false from cell 5, so every cell the drag reaches afterwards is
                // cleared.
                if (cachedAreaState == null) {
                    index = lastClickedPosition;
                    cachedAreaState = !isHighRangeMode ? detectionStates48.get(index) : detectionStates192.get(index);
                }
                setDetectionState(index, cachedAreaState);
            }
        }));
        // Same handling for the grid shown when isPortrait() is true; both listeners share
        // lastClickedPosition and cachedAreaState.
        detectionListViewH.addOnItemTouchListener(new GridDragSelector(getActivity(), new OnItemGestureListener() {
            @Override
            public void onItemPressed(RecyclerView recyclerView, RecyclerView.ViewHolder vh, int offset) {
                toggleDetectionState(offset);
            }

            @Override
            public void onItemsSelected(RecyclerView recyclerView, List<RecyclerView.ViewHolder> vhs) {
                // No implementation required
            }

            @Override
            public void onItemSelected(RecyclerView recyclerView, RecyclerView.ViewHolder vh) {
                int index = vh.getAdapterPosition();

                if (cachedAreaState == null) {
                    index = lastClickedPosition;
                    cachedAreaState = !isHighRangeMode ? detectionStates48.get(index) : detectionStates192.get(index);
                }
                setDetectionState(index, cachedAreaState);
            }
        }));
    }

    /**
     * Besides naming this screen, it stops the camera-list live stream each time it is asked.
     */
    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        viewController.sendEvent(UiEvent.CAMERA_LIST_STOP_LIVE);
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_CAMERA_MOTION_DETECTION;
    }

    /**
     * Handles answers to requests 30301 and 30401 only, and a non-zero result code goes to
     * checkResponse. Success of 30301 attaches the surface view through a post to the handler.
     * Success of 30401 closes the progress dialog and leaves the screen with BACK.
     */
    @Override
    public void onWebSocketResult(WebSocketMessage wsm, int rsltCd) {
        switch (wsm.getRequestCode()) {
            case 30301:
            case 30401:
                if (rsltCd != 0) {
                    checkResponse(wsm);
                } else {
                    switch (wsm.getRequestCode()) {
                        case 30301:
                            this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    attachSurfaceView();
                                }
                            });
                            break;
                        // 30401 answers the request sent by sendDetectionSettings()
                        case 30401:
                            dismissProgressDialog();
                            changeSettingItem(HdcamerasSettingActivity.SettingScreen.BACK);
                            break;
                        default:
                            CameraLogger.logTrace("Invalid case.");
                            break;
                    }
                }
                break;
            default:
                CameraLogger.logTrace("Invalid case.");
                break;
        }
    }

    /**
     * Re-applies the mode layout only when the event tag equals the current camera's uid.
     */
    @Override
    protected void onTagEvent(String tag) {
        super.onTagEvent(tag);
        String selectedTag = settingsStore.getCurrentUid();
        if (TextUtils.equals(selectedTag, tag)) {
            updateLayoutForMode();
        }
    }

    /**
     * Sizes both video surfaces to the stream's aspect ratio and fits the grid to the result; it
     * returns at once until surfaceView has a holder. In portrait the width comes from the display
     * height and is clamped to the display width: a 1080x1920 display with a 1280x720 stream gives
     * 1920*1280/720 = 3413, clamped to 1080, with height 720*1080/1280 = 607. In landscape only
     * the height is derived: 720*1920/1280 = 1080.
     */
    @Override
    protected void onConnectionReady() {
        if (surfaceView == null || surfaceView.getHolder() == null) return;
        // Cells are repainted on every call, including each orientation change that arrives
        // through onConfigurationChanged.
        refreshDetectionViews();

        CameraLogger.logInfo("[HD_CAMERA_LOG]adjustSurfaceViewSize");
        Display display = settingActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        int streamHeight = networkManager.getVideoHeight();
        int streamWidth = networkManager.getVideoWidth();

        if (isPortrait()) {
            Rect frame = new Rect();
            settingActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

            width = height * streamWidth / streamHeight;
            if (width > size.x) {
                width = size.x;
                height = streamHeight * width / streamWidth;
            }

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;

            // In portrait the H grid is given the whole display size in pixels rather than the
            // computed video size.
            detectionListViewH.getLayoutParams().width = screenWidth;
            detectionListViewH.getLayoutParams().height = screenHeight;
        } else {
            height = streamHeight * width / streamWidth;
        }

        surfaceView.getHolder().setFixedSize(width, height);
        videoSurfaceH.getHolder().setFixedSize(width, height);

        // The fixed eight-area layout takes the size returned by adjustSurfaceViewSize. The main
        // grid keeps that width with a height of width*0.5625 (9/16): a width of 1080 gives a
        // height of 607.
        LinearLayout.LayoutParams params = adjustSurfaceViewSize();

        ViewGroup.LayoutParams imageAreaLayoutParams = imageAreaLayout.getLayoutParams();
        imageAreaLayoutParams.width = params.width;
        imageAreaLayoutParams.height = params.height;
        imageAreaLayout.setLayoutParams(imageAreaLayoutParams);

        detectionListView.getLayoutParams().width = params.width;
        detectionListView.getLayoutParams().height = (int) (params.width * 0.5625);
    }

    /**
     * Starts the live view as soon as the fragment is attached, which is before onCreateView
     * builds its views.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        startLiveView();
    }

    @Override
    public void onClick(View v) {
        // Starting at -1, each case passed through adds one and the final +1 gives N: hdcam_image3
        // reaches 2 after three increments and toggles 3, and hdcam_image0 toggles 0. Area taps
        // return here, before the isClickEvent check below.
        int index = -1;
        // Falls through so that hdcam_imageN toggles area N.
        switch (v.getId()) {
            case R.id.hdcam_image7:
                index++;
            case R.id.hdcam_image6:
                index++;
            case R.id.hdcam_image5:
                index++;
            case R.id.hdcam_image4:
                index++;
            case R.id.hdcam_image3:
                index++;
            case R.id.hdcam_image2:
                index++;
            case R.id.hdcam_image1:
                index++;
            case R.id.hdcam_image0:
                toggleDetectionState(index + 1);
                return;
        }

        // Only the buttons below go through isClickEvent, so a false result drops the click.
        if (!isClickEvent()) return;

        switch (v.getId()) {
            case R.id.hdcam_settings_image_set:
            case R.id.hdcam_settings_image_set_h: {
                sendDetectionSettings();
            }
            break;
            case R.id.hdcam_settings_cancel:
            case R.id.hdcam_settings_cancel_h: {
                changeSettingItem(HdcamerasSettingActivity.SettingScreen.BACK);
            }
            break;
            case R.id.img_detection_range_switch:
            case R.id.img_detection_range_switch_h: {
                // Flips between the grids and stores the choice. A new adapter over the chosen
                // list is shared by both RecyclerViews, and its click listener toggles cells the
                // same way a press does.
                isHighRangeMode = !isHighRangeMode;
                settingsStore.setHighRangeMode(isHighRangeMode);

                if (isHighRangeMode) {
                    setupWideGrid();
                    adapter = new DetectionAreaAdapter(getActivity(), R.layout.item_detection_area, detectionStates192, isHighRangeMode);
                    detectionListView.setAdapter(adapter);
                    detectionListViewH.setAdapter(adapter);
                    adapter.setOnAreaClickListener(new DetectionAreaAdapter.OnAreaClickListener() {
                        @Override
                        public void onAreaClick(View v, int position) {
                            toggleDetectionState(position);
                            Log.d("Drag", "onClick " + position);
                        }
                    });

                } else {
                    // Switching to the coarse grid recomputes each coarse cell as the AND of its
                    // four fine cells, so a block that was only partly selected in the fine grid
                    // shows as unselected. Switching to the fine grid needs no conversion, because
                    // coarse edits already write through to the fine list.
                    setupNarrowGrid();
                    int size = detectionStates48.size();
                    for (int i = 0; i < size; ++i) {
                        detectionStates48.set(i, detectionStates192.get(cellIndexMap[i][0]) &&
                                detectionStates192.get(cellIndexMap[i][1]) &&
                                detectionStates192.get(cellIndexMap[i][2]) &&
                                detectionStates192.get(cellIndexMap[i][3]));
                    }
                    adapter = new DetectionAreaAdapter(getActivity(), R.layout.item_detection_area, detectionStates48, isHighRangeMode);
                    detectionListView.setAdapter(adapter);
                    detectionListViewH.setAdapter(adapter);
                    adapter.setOnAreaClickListener(new DetectionAreaAdapter.OnAreaClickListener() {
                        @Override
                        public void onAreaClick(View v, int position) {
                            toggleDetectionState(position);
                        }
                    });
                }

                // refreshDetectionViews skips any cells of the new adapter that are not yet
                // children of both lists.
                refreshDetectionViews();
            }
            break;
            case R.id.btn_up: {
                // The position is saved so that onConfigurationChanged can re-apply it from
                // settingsStore.
                settingsStore.setBottomBarAtTop(true);
                setBottomBarPosition(true);
            }
            break;
            case R.id.btn_down: {
                settingsStore.setBottomBarAtTop(false);
                setBottomBarPosition(false);
            }
            break;
        }
    }

    /**
     * Flips one cell, repaints it and records the position for drag selection. Without dual video
     * an out-of-range position is ignored. In the coarse grid the new value is copied onto the
     * four fine cells, so toggling coarse cell 8 on also turns on fine cells 32, 33, 48 and 49. In
     * the fine grid only that cell changes, and its coarse cell is recomputed only when the coarse
     * grid is next built.
     */
    private void toggleDetectionState(int position) {
        lastClickedPosition = position;
        if (!settingsStore.isDualVideoEnabled()) {
            if (position >= motionAreaFlags.size()) return;

            motionAreaFlags.set(position, !motionAreaFlags.get(position));
            refreshDetectionViews();
        } else {
            if (!isHighRangeMode) {
                detectionStates48.set(position, !detectionStates48.get(position));
                for (int i = 0; i < 4; i++) {
                    detectionStates192.set(cellIndexMap[position][i], detectionStates48.get(position));
                }
            } else {
                detectionStates192.set(position, !detectionStates192.get(position));
            }

            handleRemoteLoginFailure(position);
        }
    }

    /**
     * Resizes first through onConnectionReady, then swaps the two view sets. When isPortrait() is
     * true the screen goes full screen with the H surface, the H grid and the movable bottom bar.
     * Otherwise the scrolling layout returns, with the main surface, the main grid and the bottom
     * buttons. Without dual video it returns before notifying the video holders, which exist only
     * in that mode.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onConnectionReady();
        if (isPortrait()) {
            settingsStore.setFullScreen(getActivity(), true);
            settingActivity.enterFullScreen();

            scrollView.setVisibility(View.GONE);
            detectionListView.setVisibility(View.GONE);
            detectionListViewH.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.GONE);
            videoSurfaceH.setVisibility(View.VISIBLE);

            surfaceContainer.setVisibility(View.GONE);
            videoLayoutH.setVisibility(View.VISIBLE);

            bottomBar.setVisibility(View.VISIBLE);
            bottomButton.setVisibility(View.GONE);

            rangeSwitch.setVisibility(View.GONE);
            // The saved bar position is re-applied each time the portrait layout is entered.
            if (settingsStore.isBottomBarAtBottom()) {
                setBottomBarPosition(false);
            } else {
                setBottomBarPosition(true);
            }

            if (!settingsStore.isDualVideoEnabled()) return;

            primaryVideoController.notifyVisibility(View.GONE);
            secondaryVideoController.notifyVisibility(View.VISIBLE);
        } else {
            settingsStore.setFullScreen(getActivity(), false);
            settingActivity.exitFullScreen();

            scrollView.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.VISIBLE);
            surfaceContainer.setVisibility(View.VISIBLE);
            videoSurfaceH.setVisibility(View.GONE);
            videoLayoutH.setVisibility(View.GONE);
            detectionListView.setVisibility(View.VISIBLE);
            detectionListViewH.setVisibility(View.GONE);

            bottomBar.setVisibility(View.GONE);
            bottomButton.setVisibility(View.VISIBLE);
            rangeSwitch.setVisibility(View.VISIBLE);

            if (!settingsStore.isDualVideoEnabled()) return;

            secondaryVideoController.notifyVisibility(View.GONE);
            primaryVideoController.notifyVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the action bar, finds the views and wires clicks, then loads the camera's saved
     * state. The state lists are filled and cellIndexMap is built before loadCameraInfo, which
     * reads them. detectionListView and detectionListViewH are also found before it, because it
     * sets their adapters in dual-video mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        new ActionBarFactory().createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_CAMERA_MOTION_DETECTION_AREA);
        View view = inflater.inflate(R.layout.hdcameras_setting_camera_motion_detection_area_2, container, false);

        rootView = view.findViewById(R.id.root_view);

        scrollView = view.findViewById(R.id.hdcameras_scroll_view);
        surfaceView = view.findViewById(R.id.hdcam_image_video);
        surfaceContainer = view.findViewById(R.id.image_camera_video_layout);
        videoSurfaceH = view.findViewById(R.id.hdcam_image_video_h);
        videoLayoutH = view.findViewById(R.id.image_camera_video_layout_h);

        detectionViews.add(view.findViewById(R.id.hdcam_image0));
        detectionViews.add(view.findViewById(R.id.hdcam_image1));
        detectionViews.add(view.findViewById(R.id.hdcam_image2));
        detectionViews.add(view.findViewById(R.id.hdcam_image3));
        detectionViews.add(view.findViewById(R.id.hdcam_image4));
        detectionViews.add(view.findViewById(R.id.hdcam_image5));
        detectionViews.add(view.findViewById(R.id.hdcam_image6));
        detectionViews.add(view.findViewById(R.id.hdcam_image7));

        view.findViewById(R.id.hdcam_settings_cancel).setOnClickListener(this);
        view.findViewById(R.id.hdcam_settings_cancel_h).setOnClickListener(this);
        imageAreaLayout = view.findViewById(R.id.image_area_layout);

        // The fine list must hold 192 entries and the coarse list 48 to match cellIndexMap;
        // loadCameraInfo later replaces the fine list with the parsed array.
        for (int i = 0; i < 192; ++i) {
            detectionStates192.add(false);
        }

        for (int i = 0; i < 48; ++i) {
            detectionStates48.add(false);
        }

        initCellIndexMap();

        detectionListView = view.findViewById(R.id.image_area_layout_for_pet_shelf_floor);
        detectionListViewH = view.findViewById(R.id.image_area_layout_for_pet_shelf_floor_h);

        noteText = view.findViewById(R.id.txt_note);
        noteContentText = view.findViewById(R.id.txt_note_content);

        videoOverlay = view.findViewById(R.id.video_overlay);
        videoOverlayH = view.findViewById(R.id.video_overlay_h);

        for (int i = 0; i < detectionViews.size(); ++i) {
            detectionViews.get(i).setOnClickListener(this);
        }

        setButton = view.findViewById(R.id.hdcam_settings_image_set);
        setButton.setOnClickListener(this);
        setButtonH = view.findViewById(R.id.hdcam_settings_image_set_h);
        setButtonH.setOnClickListener(this);
        rangeSwitch = view.findViewById(R.id.img_detection_range_switch);
        rangeSwitch.setOnClickListener(this);
        rangeSwitchH = view.findViewById(R.id.img_detection_range_switch_h);
        rangeSwitchH.setOnClickListener(this);
        
        btnUp = view.findViewById(R.id.btn_up);
        btnUp.setOnClickListener(this);
        btnDown = view.findViewById(R.id.btn_down);
        btnDown.setOnClickListener(this);

        // In dual-video mode rotation is allowed, and the range switches stay disabled until
        // onRefresh enables them.
        if (settingsStore.isDualVideoEnabled()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            videoOverlayH.showPleaseWait(ThumbnailManager.getInstance().loadAlternateThumbnail());

            rangeSwitch.setVisibility(View.VISIBLE);
            rangeSwitch.setEnabled(false);
            rangeSwitchH.setEnabled(false);
        }

        if (settingsStore.isDualVideoEnabled()) {
            // Dual video gets one holder per surface; without it a single stream client drives
            // surfaceView. The renderers are told to survive surface destruction, since a
            // SurfaceView's surface is destroyed while it is GONE after a rotation.
            VideoViewHolder[] viewHolders = NetworkController.getInstance().createVideoViews(surfaceView, videoSurfaceH);
            primaryVideoController = viewHolders[0];
            secondaryVideoController = viewHolders[1];
            primaryVideoController.setDestroyRendererOnSurfaceDestroyed(false);
            secondaryVideoController.setDestroyRendererOnSurfaceDestroyed(false);
            // While isPortrait() is true, each draw of the second surface reports the main
            // container's size to ViewManager.
            secondaryVideoController.setDrawListener(new AndroidVideoView.DrawOnSurfaceChangedListener() {
                @Override
                public void onDraw() {
                    if (isPortrait()) {
                        ViewManager.getInstance().notifyActivityDialog(surfaceContainer.getWidth(), surfaceContainer.getHeight());
                    }
                }
            });
        } else {
            streamClient = NetworkController.getInstance().createVideoView(surfaceView);
        }

        apNameText = view.findViewById(R.id.hdcameras_select_ap_name);
        cameraNameText = view.findViewById(R.id.hdcameras_select_camera_name);
        subCameraNameText = view.findViewById(R.id.hdcameras_sub_camera_name);

        // If no camera data is cached or a required key is missing, the error is reported and the
        // view is returned at once. The bottom bar, shutter frames, name layout and the listeners
        // set up below then stay unassigned.
        if (!loadCameraInfo(view)) {
            viewController.notifyError(1, "no cache data");
            return view;
        }
        NetworkController.getInstance().setStreamMode(3);
        videoOverlay.showPleaseWait(ThumbnailManager.getInstance().loadAlternateThumbnail());

        bottomBar = view.findViewById(R.id.bottom_bar);
        bottomButton = view.findViewById(R.id.bottom_button);
        verticalHeader = view.findViewById(R.id.vertical_header);
        bottomNote = view.findViewById(R.id.bottom_note);
        shutterCloseFrame = view.findViewById(R.id.image_shuttle_close);
        shutterCloseFrameH = view.findViewById(R.id.image_shuttle_close_h);
        shutterCloseImage = view.findViewById(R.id.img_shutter_close_motion_detection);
        shutterCloseImageH = view.findViewById(R.id.img_shutter_close_motion_detection_h);
        // These calls use the views found just above, so they run only after a successful load.
        updateNoteVisibility();
        setupTouchListener();
        nameLayout = view.findViewById(R.id.layout_name);
        setupLayoutListeners();

        return view;
    }

    /**
     * The note is shown when dual video is off, and with dual video only for device types 2, 6 and
     * 7. Nothing here hides it, so in all other cases it keeps the visibility the layout gives it.
     */
    private void updateNoteVisibility() {
        int camType = settingsStore.getCamera(settingsStore.getCurrentUid(), settingsStore.getCameraNo()).getDeviceType();
        if (!settingsStore.isDualVideoEnabled()
                || camType == 2
                || camType == 6
                || camType == 7) {
            noteText.setVisibility(View.VISIBLE);
            noteContentText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the stored state for the current uid and camera number; updateLayoutForMode branches
     * on it.
     */
    private int getCurrentMode() {
        String uuid = settingsStore.getCurrentUid();
        int cameraNo = settingsStore.getCameraNo();
        return settingsStore.getCameraState(uuid, cameraNo);
    }

    /**
     * Checks once, after the first layout, whether the full camera name fits; each listener
     * removes itself after running. The header listener uses measuredNameWidth from the name
     * listener, which is still 0 if that has not run yet. When the name width minus 60 dp is not
     * larger than the header width, it swaps cameraNameText for subCameraNameText. Example at 480
     * dpi: 60 dp is 180 px, so a 900 px name layout leaves 720, and a 750 px header triggers the
     * swap.
     */
    private void setupLayoutListeners() {
        nameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                measuredNameWidth = nameLayout.getMeasuredWidth();
                CameraLogger.logTrace("" + nameLayout.getMeasuredWidth());
                CameraLogger.logTrace("" + nameLayout.getWidth());

                nameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        verticalHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                measuredHeaderWidth = verticalHeader.getMeasuredWidth();
                verticalHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int measuredVerticalHeaderWidth = measuredNameWidth - scaleByDensity(60, getActivity());
                if (measuredVerticalHeaderWidth <= measuredHeaderWidth) {
                    cameraNameText.setVisibility(View.GONE);
                    subCameraNameText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Converts dp to pixels with integer division against the 160 dpi baseline, truncating any
     * fraction: 60 at 320 dpi gives 60*320/160 = 120.
     */
    private int scaleByDensity(int value, Context context) {
        int density = context.getResources().getDisplayMetrics().densityDpi;
        return value * density / DisplayMetrics.DENSITY_DEFAULT;
    }


    /**
     * Puts the privacy icon on both shutter images; updateLayoutForMode calls it when the camera
     * is in the shutter state.
     */
    private void showPrivacyIcons() {
        shutterCloseImage.setImageResource(R.drawable.ic_status_privacy_wh);
        shutterCloseImageH.setImageResource(R.drawable.ic_status_privacy_wh);
    }

    /**
     * Every event is forwarded to the grid itself and true is returned, so the event is consumed
     * by this listener.
     */
    private void setupTouchListener() {
        detectionListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow the scroll view to intercept touch events.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Allow the scroll view to intercept touch events.
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        viewController.sendEvent(UiEvent.CAMERA_LIST_STOP_LIVE);
        super.onDestroy();
    }

    /**
     * Leaving the screen always restores portrait orientation and normal screen mode. This undoes
     * what onConfigurationChanged and the dual-video setup in onCreateView may have set.
     */
    @Override
    public void onPause() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        settingActivity.exitFullScreen();
        settingsStore.setFullScreen(getActivity(), false);
        super.onPause();
    }

    /**
     * Clears the please-wait overlays and re-enables the set buttons that onSettingHide disabled.
     * With dual video the RecyclerView grid replaces the fixed eight-area layout and the range
     * switches become usable; without it the fixed layout is shown instead.
     */
    @Override
    protected void onRefresh() {
        super.onRefresh();
        updateLayoutForMode();
        videoOverlay.hide();
        if (settingsStore.isDualVideoEnabled()) {
            videoOverlayH.hide();
            detectionListView.setVisibility(View.VISIBLE);
            imageAreaLayout.setVisibility(View.GONE);

            rangeSwitch.setEnabled(true);
            rangeSwitchH.setEnabled(true);
        } else {
            imageAreaLayout.setVisibility(View.VISIBLE);
            detectionListView.setVisibility(View.GONE);
        }

        setButton.setEnabled(true);
        setButtonH.setEnabled(true);
    }

    /**
     * Acts only with dual video, and shows the shutter frames and the grids in opposite states on
     * both view sets.
     */
    private void updateLayoutForMode() {
        if (settingsStore.isDualVideoEnabled()) {
            // Mode 1 shows the privacy shutter instead of the detection grid
            if (getCurrentMode() == 1) {
                shutterCloseFrame.setVisibility(View.VISIBLE);
                shutterCloseFrameH.setVisibility(View.VISIBLE);

                detectionListView.setVisibility(View.GONE);
                detectionListViewH.setVisibility(View.GONE);
                showPrivacyIcons();
            } else {
                shutterCloseFrame.setVisibility(View.GONE);
                shutterCloseFrameH.setVisibility(View.GONE);

                detectionListView.setVisibility(View.VISIBLE);
                detectionListViewH.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Both grids get 16 columns, so the 192 fine cells form 12 rows; only the main grid's manager
     * refuses vertical scrolling.
     */
    private void setupWideGrid() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 16) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        detectionListView.setLayoutManager(layoutManager);
        detectionListView.setHasFixedSize(true);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 16);
        detectionListViewH.setLayoutManager(gridLayoutManager);
        detectionListViewH.setHasFixedSize(true);
    }

    /**
     * Same as setupWideGrid but with 8 columns, so the 48 coarse cells form 6 rows.
     */
    private void setupNarrowGrid() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 8) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        detectionListView.setLayoutManager(layoutManager);
        detectionListView.setHasFixedSize(true);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 8);
        detectionListViewH.setLayoutManager(gridLayoutManager);
        detectionListViewH.setHasFixedSize(true);
    }

    /**
     * Drag counterpart of toggleDetectionState. In dual-video mode it sets the cell to the given
     * state instead of flipping it, copies a coarse value onto its four fine cells and repaints
     * that cell in both grids. Unlike a toggle, it leaves lastClickedPosition unchanged.
     */
    private void setDetectionState(int position, boolean state) {
        if (!settingsStore.isDualVideoEnabled()) {
            if (position >= motionAreaFlags.size()) return;

            motionAreaFlags.set(position, !motionAreaFlags.get(position));
            refreshDetectionViews();
        } else {
            if (!isHighRangeMode) {
                detectionStates48.set(position, state);
                for (int i = 0; i < 4; i++) {
                    // Apply to the four fine cells of this coarse cell
                    detectionStates192.set(cellIndexMap[position][i], detectionStates48.get(position));
                }
            } else {
                detectionStates192.set(position, state);
            }
            handleRemoteLoginFailure(position);
        }
    }

    @Override
    public void onSettingShow() {
        viewController.sendEvent(UiEvent.CAMERA_LIST_STOP_LIVE);
        showDialog(new RelayRestartDialog());
    }

    /**
     * Puts the screen back into its waiting state: the overlays show a thumbnail, and the set and
     * range buttons stay disabled until onRefresh runs again. It also stores LimitTimerReStart and
     * restarts the camera-list live stream.
     */
    @Override
    public void onSettingHide() {
        settingsStore.putValue("LimitTimerReStart", true);
        viewController.sendEvent(UiEvent.CAMERA_LIST_START_LIVE);
        videoOverlay.showPleaseWait(ThumbnailManager.getInstance().loadAlternateThumbnail());
        setButton.setEnabled(false);
        setButtonH.setEnabled(false);

        if (settingsStore.isDualVideoEnabled()) {
            videoOverlayH.showPleaseWait(ThumbnailManager.getInstance().loadAlternateThumbnail());
            rangeSwitch.setEnabled(false);
            rangeSwitchH.setEnabled(false);
        }
    }

    @Override
    public void onSettingLoad() {
        changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_CAMERA_MOTION_DETECTION);
    }

    /**
     * Turns each entry into a Boolean, with 0 as false and any other value as true; optInt yields
     * 0 for an entry that is not a number, so such entries become false. The result has the JSON
     * array's length, and callers index it up to 191, so the array needs at least 192 entries.
     */
    private List<Boolean> parseDetectionArray(JSONArray arr) {
        List<Boolean> array = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            array.add(i, arr.optInt(i) == 0 ? Boolean.FALSE : Boolean.TRUE);
        }
        return array;
    }

    /**
     * Fills in the names and the stored detection state from the cached camera JSON. Returns false
     * when no camera JSON is cached, or when Name, Detection or, with dual video,
     * EnDetectionArea12_16 is missing, because getJSONObject and getJSONArray throw in those
     * cases. A missing EnDetectionArea is read by optLong as 0.
     */
    private boolean loadCameraInfo(View view) {

        String uid = settingsStore.getCurrentUid();
        int cameraNumber = settingsStore.getCameraNo();
        JSONObject cameraInfo = settingsStore.getCameraJson(uid, cameraNumber);
        if (cameraInfo == null) {
            return false;
        }
        try {
            String apName = settingsStore.getBaseJson(uid).optString("baseName");
            String camName = cameraInfo.getJSONObject("Name").optString("cameraName");
            TextView camNameText = (TextView) view.findViewById(R.id.hdcameras_select_camera_name);
            camNameText.setText(camName);
            subCameraNameText.setText(camName);

            TextView apNameText = (TextView) view.findViewById(R.id.hdcameras_select_ap_name);
            if (!settingsStore.isDualVideoEnabled()) {
                apNameText.setVisibility(View.VISIBLE);
                apNameText.setText(apName + ", ");
            } else {
                apNameText.setVisibility(View.GONE);
                camNameText.setTextAppearance(getActivity(), R.style.HdcamerasBody1);
            }

            if (!settingsStore.isDualVideoEnabled()) {
                JSONObject detectionJson = cameraInfo.getJSONObject("Detection");

                long deteArea = detectionJson.optLong("EnDetectionArea");
                motionAreaFlags = NetworkJsonBuilder.longToBooleanBits(deteArea);
            } else {
                JSONObject detectionJson = cameraInfo.getJSONObject("Detection");

                JSONArray detectionArray = detectionJson.getJSONArray("EnDetectionArea12_16");
                detectionStates192 = parseDetectionArray(detectionArray);

                // The coarse list is derived from the parsed fine list before either grid is
                // shown.
                int size = detectionStates48.size();
                for (int i = 0; i < size; ++i) {
                    detectionStates48.set(i, detectionStates192.get(cellIndexMap[i][0]) &&
                            detectionStates192.get(cellIndexMap[i][1]) &&
                            detectionStates192.get(cellIndexMap[i][2]) &&
                            detectionStates192.get(cellIndexMap[i][3]));
                }

                // The saved coarse-mode setting picks the starting grid, and the adapter built
                // here is shared by both RecyclerViews.
                if (!settingsStore.isCoarseAreaMode()) {
                    isHighRangeMode = true;
                    setupWideGrid();
                    adapter = new DetectionAreaAdapter(getActivity(), R.layout.item_detection_area, detectionStates192, isHighRangeMode);
                } else {
                    isHighRangeMode = false;
                    setupNarrowGrid();
                    adapter = new DetectionAreaAdapter(getActivity(), R.layout.item_detection_area, detectionStates48, isHighRangeMode);
                }
                detectionListView.setAdapter(adapter);
                detectionListView.setNestedScrollingEnabled(false);
                detectionListViewH.setAdapter(adapter);
                // Drag listeners are added only here, once each time the view is created in
                // dual-video mode.
                isProcessing();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Repaints one cell in both grids after a tap or a drag. It reads the state from the current
     * list and uses the unselected icon of the current grid. The child index is taken as the cell
     * position, and a grid without a child at that index is skipped.
     */
    private void handleRemoteLoginFailure(int position) {
        LinearLayout container = (LinearLayout) detectionListView.getChildAt(position);
        HdcamerasDetectionArea imageAreaView;
        if (container != null) {
            imageAreaView = container.findViewById(R.id.hdcam_image_area);

            if (imageAreaView != null) {
                boolean status = isHighRangeMode ? detectionStates192.get(position) : detectionStates48.get(position);
                if (status) {
                    imageAreaView.showOutline();
                } else {
                    if (isHighRangeMode) {
                        imageAreaView.showSmallIcon();
                    } else {
                        imageAreaView.showLargeIcon();
                    }
                }
            }
        }
        container = (LinearLayout) detectionListViewH.getChildAt(position);
        if (container != null) {
            imageAreaView = container.findViewById(R.id.hdcam_image_area);

            if (imageAreaView != null) {
                boolean status = isHighRangeMode ? detectionStates192.get(position) : detectionStates48.get(position);
                if (status) {
                    imageAreaView.showOutline();
                } else {
                    if (isHighRangeMode) {
                        imageAreaView.showSmallIcon();
                    } else {
                        imageAreaView.showLargeIcon();
                    }
                }
            }
        }
    }

    /**
     * Moves the bar by clearing the opposite parent alignment before adding the new one: addRule
     * with 0 removes a rule, and keeping both would stretch the bar from top to bottom. The arrow
     * that stays visible is the one that moves the bar back.
     */
    private void setBottomBarPosition(boolean isTop) {
        if (isTop) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bottomBar.setLayoutParams(layoutParams);

            btnUp.setVisibility(View.GONE);
            btnDown.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomBar.setLayoutParams(layoutParams);

            btnUp.setVisibility(View.VISIBLE);
            btnDown.setVisibility(View.GONE);
        }
    }
}
