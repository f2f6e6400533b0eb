/*
 * Lets the user edit and test a camera's motion-detection area while its live video plays. The
 * area is shown either as a 16x12 grid of 192 cells or as an 8x6 grid of 48 blocks, each block
 * covering a 2x2 group of cells. onCreateView fills both state lists and the block-to-cell map,
 * then loadCameraData reads the cached setting and binds one adapter to two grids, one shown in
 * landscape and one in portrait. Taps and drags change the lists through toggleArea and
 * setAreaState, and Set sends all 192 cells as 0 or 1 with request 30401. Detection reports
 * arriving through onWebSocketError highlight matching cells and restart 500 ms blink timers that
 * put the outline back.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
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
import com.zennolor.jp.apcpbdhdcam.security.util.app.FeatureMapProvider;
import com.zennolor.jp.apcpbdhdcam.security.util.status.StatusHolder;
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

/**
 * Depends on onCreateView having run before any callback, since the grids, lists, timers and
 * layout fields it sets are read by the click, web socket and lifecycle handlers.
 */
public class HdcamerasMotionDetectionFragment extends BaseSettingFragment {
    /**
     * Count of leading entries of the decoded PIR bit list that updatePirDetection checks; each
     * one needs a matching entry in pirTimers.
     */
    private static final int PIR_AREA_LENGTH = 3;
    /**
     * Value painted onto cells while a drag selects them; when null, the next onItemSelected takes
     * it from the cell at selectedAreaIndex. Being static, it is shared by every instance of this
     * fragment and by both grids.
     */
    public static Boolean pendingToggleValue = null;
    /**
     * Enable state of each fine cell, row by row on a 16-column grid, so index = row * 16 +
     * column; filled with 192 false values in onCreateView and then replaced by the cached list in
     * loadCameraData.
     */
    private List<Boolean> fullAreaStates = new ArrayList<>();
    /**
     * Enable state of each 8x6 block; a block is true only when all four cells it covers in
     * fullAreaStates are true.
     */
    private List<Boolean> compactAreaStates = new ArrayList<>();
    /**
     * Chooses which list, grid width (16 or 8) and blink timer set is in use; set from the stored
     * coarse-mode flag and flipped by the range switch.
     */
    private Boolean isFullRangeMode = false;
    /**
     * For each of the 48 blocks, the four fullAreaStates indexes it covers: top-left, top-right,
     * bottom-left, bottom-right; filled by initAreaCellIndex.
     */
    private int[][] areaCellIndex = new int[48][4];
    private LinearLayout bottomButtons, bottomBar, verticalHeader;
    private RelativeLayout nameLayout;
    private ImageView shutterCloseIcon, rangeSwitch, btnDown, shutterCloseIconSub, rangeSwitchSub, btnUp;
    /**
     * One 500 ms timer per fine cell (192) and, in the next list, per block (48); restarting a
     * timer keeps a cell highlighted until 500 ms after its latest detection report.
     */
    private ArrayList<CountDownTimer> blinkTimersMain = new ArrayList<CountDownTimer>();
    private ArrayList<CountDownTimer> blinkTimersSub = new ArrayList<CountDownTimer>();
    /**
     * Timers indexed by PIR entry, restarted by updatePirDetection and cancelled with the blink
     * timers in cancelAllTimers.
     */
    private ArrayList<CountDownTimer> pirTimers = new ArrayList<CountDownTimer>();
    /**
     * Set once request 30408 succeeds and cleared by a successful 30409; while set, a successful
     * 30301 does not send 30408 again.
     */
    private boolean pendingStreamStop = false;
    /**
     * Latest detection report per fine cell (192) and per block (48); a block counts as detected
     * when any of its four cells is, unlike the all-four rule used for enable state.
     */
    private List<Boolean> mainAreaDetected = new ArrayList<>();
    private List<Boolean> subAreaDetected = new ArrayList<>();
    private ScrollView scrollView;
    private boolean stopStreamPending = false;
    private View setImageButton, setImageButtonSub;
    private RecyclerView areaListMain, areaListSub;
    private HdcamerasVideoOverlay videoOverlayMain, videoOverlaySub;
    private FrameLayout shuttleCloseLayout, shuttleCloseLayoutSub, videoLayoutSub;
    private LinearLayout imageAreaLayout;
    private SurfaceView surfaceViewSub;
    private VideoViewHolder videoStreamMain, videoStreamSub;
    private DetectionAreaAdapter adapter;
    /**
     * Cell last toggled by a press; onItemSelected reads it to seed pendingToggleValue.
     */
    private int selectedAreaIndex;

    public static HdcamerasMotionDetectionFragment newInstance() {
        Bundle args = new Bundle();
        HdcamerasMotionDetectionFragment fragment = new HdcamerasMotionDetectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the blink timers for both modes. They act only in onFinish, so each is a one-shot 500
     * ms delay. On finish, the cell at the same index in each grid gets its outline back unless
     * its state is 1, ending the highlight that restartActiveTimers drew. Must run after the
     * detection lists are filled, since onFinish reads them by index.
     */
    private void createBlinkTimers() {
        for (int index=0;index<192;index++) {
            final int finalIndex = index;
            blinkTimersMain.add(new CountDownTimer(500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    CameraLogger.logTrace("Hdcameras onFinish timer");
                    if (mainAreaDetected.get(finalIndex) != null) {
                        LinearLayout linearLayout = (LinearLayout) areaListMain.getChildAt(finalIndex);
                        LinearLayout linearLayoutSub = (LinearLayout) areaListSub.getChildAt(finalIndex);
                        if (linearLayout != null) {
                            HdcamerasDetectionArea detectionArea = linearLayout.findViewById(R.id.hdcam_image_area);
                            if (detectionArea.getState() != 1) detectionArea.showOutline();
                        }
                        if (linearLayoutSub != null) {
                            HdcamerasDetectionArea detectionArea = linearLayoutSub.findViewById(R.id.hdcam_image_area);
                            if (detectionArea.getState() != 1) detectionArea.showOutline();
                        }
                    }
                }
            });

        }
        // Block timers read subAreaDetected, so they serve compact mode; their view lookups also
        // null-check the found area.
        for (int index=0;index<48;index++) {
            final int finalIndex = index;
            blinkTimersSub.add(new CountDownTimer(500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    CameraLogger.logTrace("Hdcameras onFinish timer");
                    if (subAreaDetected.get(finalIndex) != null) {
                        LinearLayout linearLayout = (LinearLayout) areaListMain.getChildAt(finalIndex);
                        LinearLayout linearLayoutSub = (LinearLayout) areaListSub.getChildAt(finalIndex);
                        if (linearLayout != null) {
                            HdcamerasDetectionArea detectionArea = linearLayout.findViewById(R.id.hdcam_image_area);
                            if (detectionArea != null) if (detectionArea.getState() != 1) detectionArea.showOutline();
                        }
                        if (linearLayoutSub != null) {
                            HdcamerasDetectionArea detectionArea = linearLayoutSub.findViewById(R.id.hdcam_image_area);
                            if (detectionArea != null) if (detectionArea.getState() != 1) detectionArea.showOutline();
                        }
                    }
                }
            });

        }

    }

    /**
     * Wraps the 192 cell values as Detection.EnDetectionArea12_16, adds cameraNo and sends request
     * 30401; a successful result dismisses the wait dialog and goes back. A JSONException reports
     * error 1 instead of sending.
     */
    private void saveDetectionArea() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray enDetectionArea = buildDetectionAreaJson();
            JSONObject detection = new JSONObject();
            detection.put("EnDetectionArea12_16", enDetectionArea);
            CameraLogger.logTrace("Set enDetectionArea12_16 = "  + enDetectionArea.toString());
            jsonObject.put("Detection", detection);
            // Shown before the send so the screen stays blocked until onWebSocketResult handles
            // 30401 and dismisses it.
            showPleaseWait();
            jsonObject.put("cameraNo", settingsStore.getCameraNo());
            sendRequest(30401, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            viewController.reportError(1, "Web Socket Request error. : JSONException. ");
        }
    }

    /**
     * Highlights each cell that is both enabled and in the latest detection report, in both grids,
     * and restarts its blink timer. Full mode walks mainAreaDetected against fullAreaStates;
     * compact mode walks subAreaDetected against compactAreaStates. Disabled cells are not
     * highlighted even when detected.
     */
    private void restartActiveTimers() {
        if(isFullRangeMode) {
            int length = mainAreaDetected.size();
            if (length == 0) return;
            for (int index = 0; index < length; index++) {
                // Skips indexes the adapter does not hold.
                if (index < adapter.getItemCount()) {
                    if (fullAreaStates.get(index) && mainAreaDetected.get(index)) {
                        // Cancel then start restarts the 500 ms countdown: a cell reported every
                        // 300 ms stays highlighted, and its outline returns 500 ms after the
                        // reports stop.
                        blinkTimersMain.get(index).cancel();
                        blinkTimersMain.get(index).start();
                        LinearLayout linearLayout = (LinearLayout) areaListMain.getChildAt(index);
                        LinearLayout linearLayoutSub = (LinearLayout) areaListSub.getChildAt(index);
                        if (linearLayout != null) {
                            HdcamerasDetectionArea detectionArea =linearLayout.findViewById(R.id.hdcam_image_area);
                            if(detectionArea !=null) detectionArea.showDetectedBackground();
                        }
                        if (linearLayoutSub != null) {
                            HdcamerasDetectionArea detectionArea = linearLayoutSub.findViewById(R.id.hdcam_image_area);
                            if(detectionArea != null) detectionArea.showDetectedBackground();
                        }
                    }
                }
            }
        } else {
            int length = subAreaDetected.size();
            for (int index = 0; index < length; index++) {
                if (index < adapter.getItemCount()) {
                    if (compactAreaStates.get(index) && subAreaDetected.get(index)) {
                        blinkTimersSub.get(index).cancel();
                        blinkTimersSub.get(index).start();
                        LinearLayout linearLayout = (LinearLayout) areaListMain.getChildAt(index);
                        LinearLayout linearLayoutSub = (LinearLayout) areaListSub.getChildAt(index);
                        if (linearLayout != null) {
                            HdcamerasDetectionArea detectionArea =linearLayout.findViewById(R.id.hdcam_image_area);
                            if(detectionArea !=null) detectionArea.showDetectedBackground();
                        }
                        if (linearLayoutSub != null) {
                            HdcamerasDetectionArea detectionArea =linearLayoutSub.findViewById(R.id.hdcam_image_area);
                            if(detectionArea !=null) detectionArea.showDetectedBackground();
                        }
                    }
                }
            }

        }
    }

    /**
     * Returns all 192 cells as 1 or 0 in fullAreaStates order. In compact mode it first rebuilds
     * each block from its four cells and then copies each block's value back onto its cells, so
     * only whole 2x2 blocks are sent. For example, cells 0, 1, 16, 17 at true, true, false, true
     * give block 0 false, and all four send 0. Full mode sends fullAreaStates as it stands.
     * Mutates the state lists.
     */
    private JSONArray buildDetectionAreaJson() {
        if (!isFullRangeMode) {
            for (int index = 0; index < compactAreaStates.size(); index++) {
                compactAreaStates.set(index, fullAreaStates.get(areaCellIndex[index][0]) && fullAreaStates.get(areaCellIndex[index][1]) &&
                        fullAreaStates.get(areaCellIndex[index][2]) && fullAreaStates.get(areaCellIndex[index][3]));
            }
            for (int index = 0; index < fullAreaStates.size(); index++) {
                for (int subIndex = 0; subIndex < 4; subIndex++) {
                    for (int counter = 0; counter < compactAreaStates.size(); counter++) {
                        fullAreaStates.set(areaCellIndex[counter][subIndex],compactAreaStates.get(counter));
                    }
                }
            }
        }
        // JSONArray.put(int) stores numbers, so the request carries 0 and 1 rather than booleans.
        JSONArray array = new JSONArray();
        for (boolean state: fullAreaStates) {
            if (state) array.put(1);
            else array.put(0);
        }
        return array;
    }

    /**
     * Redraws every bound cell in both grids from the current mode's list: enabled cells get the
     * outline, disabled ones the small icon in full mode or the large icon in compact mode.
     */
    private void updateAreaViews() {
        if (isFullRangeMode) {
            int length = fullAreaStates.size();
            for (int index = 0; index < length; index++) {
                // getChildAt indexes laid-out children, so positions beyond either grid's child
                // count are skipped.
                if (index < areaListMain.getChildCount() && index < areaListSub.getChildCount()) {
                    LinearLayout linearLayout = (LinearLayout) areaListMain.getChildAt(index);
                    if(linearLayout !=null){
                        HdcamerasDetectionArea detectionArea= linearLayout.findViewById(R.id.hdcam_image_area);
                        if (detectionArea !=null){
                            if (fullAreaStates.get(index)) detectionArea.showOutline();
                            else detectionArea.showSmallIcon();
                        }
                    }

                    linearLayout = (LinearLayout) areaListSub.getChildAt(index);
                    if(linearLayout !=null){
                        HdcamerasDetectionArea detectionArea= linearLayout.findViewById(R.id.hdcam_image_area);
                        if (detectionArea !=null){
                            if (fullAreaStates.get(index)) detectionArea.showOutline();
                            else detectionArea.showSmallIcon();
                        }
                    }
                }
            }
        } else {
            int length = compactAreaStates.size();
            for (int index = 0; index < length; index++) {
                if (index < areaListMain.getChildCount() && index < areaListSub.getChildCount()) {
                    LinearLayout linearLayout = (LinearLayout) areaListMain.getChildAt(index);
                    if(linearLayout !=null){
                        HdcamerasDetectionArea detectionArea= linearLayout.findViewById(R.id.hdcam_image_area);
                        if (detectionArea !=null){
                            if (compactAreaStates.get(index)) detectionArea.showOutline();
                            else detectionArea.showLargeIcon();
                        }
                    }
                    linearLayout = (LinearLayout) areaListSub.getChildAt(index);
                    if(linearLayout !=null){
                        HdcamerasDetectionArea detectionArea= linearLayout.findViewById(R.id.hdcam_image_area);
                        if (detectionArea !=null){
                            if (compactAreaStates.get(index)) detectionArea.showOutline();
                            else detectionArea.showLargeIcon();
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the camera list to stop live view, then sends the stop-stream request only if
     * stopStreamIfNeeded's conditions hold.
     */
    private void stopLiveAndStopStream() {
        viewController.sendEvent(UiEvent.CAMERA_LIST_STOP_LIVE);
        stopStreamIfNeeded();
    }

    /**
     * Sends request 30409 for the current camera only when the loaded StatusHolder is not
     * PROCESSING and the store marks the selected camera's stream as stopped; otherwise it does
     * nothing.
     */
    private void stopStreamIfNeeded() {
        StatusHolder status = new StatusHolder(new FeatureMapProvider());
        status.load();
        if(status.getState() != StatusHolder.State.PROCESSING && settingsStore.isStreamStopped(settingsStore.getSelectedCameraId())){
            CameraLogger.logTrace("skip stopStream(). the reason is that the stream already stopped.");
            sendCommand(30409);
        }
    }

    /**
     * Maps block (row, col) to the cells at 32*row + 2*col, then +1, +16 and +17. Block 0 gives 0,
     * 1, 16, 17; block 7 gives 14, 15, 30, 31; block 8 starts row 1 at 32, 33, 48, 49; block 47
     * ends at 174, 175, 190, 191.
     */
    private void initAreaCellIndex() {
        int counter = 0;
        int number = 0;
        for (int row=0;row<6;row++) {
            for (int col=0;col<8;col++) {
                areaCellIndex[counter][0] = number;
                areaCellIndex[counter][1] = number+1;
                areaCellIndex[counter][2] = number+16;
                areaCellIndex[counter][3] = number+17;
                number+=2;
                counter++;
            }
            // Skips the second cell row that the previous blocks already cover: adding 16 after
            // the row's eight steps of 2 lands on 32*(row+1).
            number += 16;
        }
    }

    /**
     * Reads the state the store holds for the selected camera and its number;
     * updateLayoutForStatus handles 1 by showing the closed-shutter layouts.
     */
    private int getCameraMode(){
        String cameraId = settingsStore.getSelectedCameraId();
        int cameraNo = settingsStore.getCameraNo();
        return settingsStore.getCameraState(cameraId,cameraNo);
    }

    /**
     * In mode 1 hides both grids behind the closed-shutter layouts and sets their icons; in any
     * other mode shows the grids and hides those layouts. Called on refresh and on tag events for
     * the selected camera.
     */
    private void updateLayoutForStatus() {
        if(getCameraMode() == 1){
            shuttleCloseLayout.setVisibility(View.VISIBLE);
            shuttleCloseLayoutSub.setVisibility(View.VISIBLE);
            areaListMain.setVisibility(View.GONE);
            areaListSub.setVisibility(View.GONE);
            setPrivacyIcons();
        }else{
            shuttleCloseLayout.setVisibility(View.GONE);
            shuttleCloseLayoutSub.setVisibility(View.GONE);
            areaListMain.setVisibility(View.VISIBLE);
            areaListSub.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches both grids to 16 columns, so 192 cells fill 12 rows; only the main grid's manager
     * refuses vertical scrolling.
     */
    private void setGridLayoutSixteen() {
        // Full range mode
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 16) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        areaListMain.setLayoutManager(manager);
        areaListMain.setHasFixedSize(true);

        manager = new GridLayoutManager(getActivity(), 16);
        areaListSub.setLayoutManager(manager);
        areaListSub.setHasFixedSize(true);
    }

    /**
     * Same as setGridLayoutSixteen with 8 columns, so 48 blocks fill 6 rows.
     */
    private void setGridLayoutEight() {
        // Compact range mode
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 8) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        areaListMain.setLayoutManager(manager);
        areaListMain.setHasFixedSize(true);

        manager = new GridLayoutManager(getActivity(), 8);
        areaListSub.setLayoutManager(manager);
        areaListSub.setHasFixedSize(true);
    }

    private void setPrivacyIcons() {
        shutterCloseIcon.setImageResource(R.drawable.ic_status_privacy_wh);
        shutterCloseIconSub.setImageResource(R.drawable.ic_status_privacy_wh);
    }

    /**
     * While a finger is down on the main grid, the enclosing ScrollView is told not to intercept,
     * so vertical moves reach the grid instead of scrolling the page; lifting the finger hands
     * scrolling back.
     */
    private void setAreaTouchListener(){
        areaListMain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Passes the event to the grid itself and returns true, so this listener consumes
                // every touch on the grid.
                view.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * One-shot global layout listeners: each removes itself on its first call, so the name
     * layout's widths are logged once.
     */
    private void addLayoutListeners(){
        nameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                CameraLogger.logTrace(""+nameLayout.getMeasuredWidth());
                CameraLogger.logTrace(""+nameLayout.getWidth());
                nameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        verticalHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                verticalHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    /**
     * Cancels every blink and PIR timer; called on leaving the screen and on stop so no onFinish
     * touches the grids afterwards.
     */
    private void cancelAllTimers(){
        for(int i =0; i<blinkTimersMain.size(); i++){
            blinkTimersMain.get(i).cancel();
        }
        for(int i =0; i<blinkTimersSub.size(); i++){
            blinkTimersSub.get(i).cancel();
        }
        for(int i =0; i<pirTimers.size(); i++){
            pirTimers.get(i).cancel();
        }
    }

    /**
     * Maps each entry to false when optInt gives 0 and to true otherwise, so 2 or -1 also count as
     * true; optInt yields 0 for entries that are not numbers. An empty array gives an empty list.
     */
    private List<Boolean> parseBooleanList(JSONArray json) {
        List<Boolean> list = new ArrayList<>();
        for (int index = 0; index < json.length(); index++) {
            Boolean data = (json.optInt(index) == 0) ? false : true;
            list.add(index, data);
        }
        return list;
    }

    /**
     * Sets, rather than flips, one cell or block to value. In compact mode the block's four cells
     * in fullAreaStates follow it, then both grids redraw that position.
     */
    private void setAreaState(int position, boolean value) {
        if (!isFullRangeMode) {
            compactAreaStates.set(position, value);
            for (int index = 0; index < 4; index++) {
                    fullAreaStates.set(areaCellIndex[position][index],compactAreaStates.get(position));

            }
        } else {
            fullAreaStates.set(position, value);
        }
        updateAreaView(position);
    }

    /**
     * Decodes the bits with NetworkJsonBuilder.longToBooleanBits and restarts the timer for each
     * of the first PIR_AREA_LENGTH entries that is true; later entries are ignored.
     */
    private void updatePirDetection(final long pirBits){
        List<Boolean> pirDetection = NetworkJsonBuilder.longToBooleanBits(pirBits);
        CameraLogger.logTrace("pirDetectionArea : " + pirDetection.toString());
        for(int i=0; i<PIR_AREA_LENGTH;i++){
            if(pirDetection.get(i)){
                pirTimers.get(i).cancel();
                pirTimers.get(i).start();
            }
        }
    }

    /**
     * Reads the selected camera's cached JSON, sets the title, loads the enabled cells, picks the
     * mode from the store and binds the grids. Returns false when there is no cached entry or a
     * key is missing, leaving the grids without an adapter.
     */
    private boolean loadCameraData(View view) {

        String cameraId = settingsStore.getSelectedCameraId();
        JSONObject cameraInfoCache = settingsStore.findCameraByIndex(cameraId, settingsStore.getCameraNo());
        if (cameraInfoCache == null) return false;
        try {
            String name = cameraInfoCache.getJSONObject("Name").optString("cameraName");
            TextView title = view.findViewById(R.id.hdcameras_select_camera_name);
            title.setText(name);
            title.setTextAppearance(getActivity(), R.style.HdcamerasBody1);
            // Replaces the 192-false list. The block derivation that follows reads up to index
            // 191, so the cached array needs at least 192 entries.
            fullAreaStates = parseBooleanList(cameraInfoCache.getJSONObject("Detection").getJSONArray("EnDetectionArea12_16"));

            for (int index = 0; index < compactAreaStates.size(); index++) {
                compactAreaStates.set(index, fullAreaStates.get(areaCellIndex[index][0]) && fullAreaStates.get(areaCellIndex[index][1]) &&
                        fullAreaStates.get(areaCellIndex[index][2]) && fullAreaStates.get(areaCellIndex[index][3]));
            }
            // The store's coarse flag selects the 8-column grid; otherwise full mode with 16
            // columns.
            if (!settingsStore.isCoarseAreaMode()) {
                isFullRangeMode = true;
                setGridLayoutSixteen();
                adapter = new DetectionAreaAdapter(getActivity(),R.layout.item_detection_area, fullAreaStates, isFullRangeMode);
            } else {
                isFullRangeMode = false;
                setGridLayoutEight();
                adapter = new DetectionAreaAdapter(getActivity(),R.layout.item_detection_area, compactAreaStates, isFullRangeMode);
            }
            // One adapter serves both grids, so both show the same list; orientation decides which
            // grid is visible.
            areaListMain.setAdapter(adapter);
            areaListMain.setNestedScrollingEnabled(false);
            areaListSub.setAdapter(adapter);

            // Adds drag and press handling to both grids; loadCameraData runs from onCreateView,
            // so this happens once per created view.
            initItemTouchListeners();
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Redraws one position in both grids from the current mode's list; a position that is not laid
     * out as a child is skipped.
     */
    private void updateAreaView(int position) {
        LinearLayout linearLayout = (LinearLayout) areaListMain.getChildAt(position);
        if(linearLayout !=null){
            HdcamerasDetectionArea detectionArea= linearLayout.findViewById(R.id.hdcam_image_area);
            if (detectionArea !=null){
                List<Boolean> areaStates = isFullRangeMode ? fullAreaStates : compactAreaStates;
                if (areaStates.get(position)) detectionArea.showOutline();
                else {
                    if(isFullRangeMode) detectionArea.showSmallIcon();
                    else detectionArea.showLargeIcon();
                }
            }
        }
        linearLayout = (LinearLayout) areaListSub.getChildAt(position);
        if(linearLayout !=null){
            HdcamerasDetectionArea detectionArea= linearLayout.findViewById(R.id.hdcam_image_area);
            if (detectionArea !=null){
                List<Boolean> areaStates = isFullRangeMode ? fullAreaStates : compactAreaStates;
                if (areaStates.get(position)) detectionArea.showOutline();
                else {
                    if(isFullRangeMode) detectionArea.showSmallIcon();
                    else detectionArea.showLargeIcon();
                }
            }
        }
    }

    /**
     * true pins the portrait bottom bar to the top and shows the down button; false pins it to the
     * bottom and shows the up button. addRule(verb, 0) clears the opposite alignment, which
     * RelativeLayout would otherwise keep alongside the new one.
     */
    private void setBottomBarLayout(boolean visible) {
        if (visible) {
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

    /**
     * Flips one cell, or in compact mode one block and its four cells, remembers the position for
     * drag selection and redraws it.
     */
    private void toggleArea(int position) {
        selectedAreaIndex = position;
        if (!isFullRangeMode) {
            compactAreaStates.set(position, !compactAreaStates.get(position));
            for (int index = 0; index < 4; index++) {
                fullAreaStates.set(areaCellIndex[position][index],compactAreaStates.get(position));
            }
        } else fullAreaStates.set(position, !fullAreaStates.get(position));
        updateAreaView(position);
    }

    /**
     * Sends the given request code with only cameraNo; a JSONException is logged and nothing is
     * sent.
     */
    private void sendCommand(int operation) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cameraNo", settingsStore.getCameraNo());
            sendRequest(operation, jsonObject);
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    /**
     * Stops the camera list's live view when this setting screen is entered.
     */
    @Override
    public void onSettingEnter() {
        viewController.sendEvent(UiEvent.CAMERA_LIST_STOP_LIVE);
    }

    /**
     Initialize onItemTouchListeners
     */
    public void initItemTouchListeners() {
        // A press flips the cell under the finger. A selection sets the cell to
        // pendingToggleValue; when that is null, it first takes the value from selectedAreaIndex
        // and applies it there. If a press just turned cell 5 on, the captured value is true and
        // each cell selected after that is turned on too.
        areaListMain.addOnItemTouchListener(new GridDragSelector(getActivity(), new OnItemGestureListener() {
            @Override
            public void onItemSelected(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
                int itemPosition = holder.getAdapterPosition();
                if (pendingToggleValue == null) {
                    itemPosition = selectedAreaIndex;
                    pendingToggleValue = (!isFullRangeMode) ? compactAreaStates.get(itemPosition) : fullAreaStates.get(itemPosition);
                }
                setAreaState(itemPosition, pendingToggleValue);
            }
            @Override
            public void onItemPressed(RecyclerView recyclerView, RecyclerView.ViewHolder holder, int position) {
                toggleArea(position);
            }
            @Override
            public void onItemsSelected(RecyclerView recyclerView, List<RecyclerView.ViewHolder> holders) {
            }
        }));

        // The portrait grid gets the same handlers, sharing selectedAreaIndex and
        // pendingToggleValue with the landscape grid.
        areaListSub.addOnItemTouchListener(new GridDragSelector(getActivity(), new OnItemGestureListener() {
            @Override
            public void onItemSelected(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
                int itemPosition = holder.getAdapterPosition();
                if (pendingToggleValue == null) {
                    itemPosition = selectedAreaIndex;
                    pendingToggleValue = (!isFullRangeMode) ? compactAreaStates.get(itemPosition) : fullAreaStates.get(itemPosition);
                }
                setAreaState(itemPosition, pendingToggleValue);
            }
            @Override
            public void onItemPressed(RecyclerView recyclerView, RecyclerView.ViewHolder holder, int position) {
                toggleArea(position);
            }
            @Override
            public void onItemsSelected(RecyclerView recyclerView, List<RecyclerView.ViewHolder> holders) {
            }
        }));
    }

    /**
     * Cancels the timers, blocks the screen with the wait dialog and stops live view before
     * reporting this screen as the current setting.
     */
    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {

        cancelAllTimers();
        showPleaseWait();
        viewController.sendEvent(UiEvent.CAMERA_LIST_STOP_LIVE);
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_CAMERA_MOTION_DETECTION;
    }

    /**
     * Handles successful results for the stream and save requests; any nonzero code goes to
     * checkResponse and stops there. Codes other than the five listed are only logged.
     */
    @Override
    public void onWebSocketResult(WebSocketMessage message, int code) {
        switch (message.getRequestCode()) {
            case 30301:
            case 30302:
            case 30401:
            case 30408:
            case 30409: {
                if (code != 0) {
                    checkResponse(message);
                    return;
                }
                HdcamerasSettingActivity.SettingScreen screen;
                switch (message.getRequestCode()) {
                    case 30301: {
                        // attachSurfaceView is posted to handler rather than run inside this
                        // callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                attachSurfaceView();
                            }
                        });
                        // Once 30408 has succeeded, later 30301 results attach the surface but
                        // send nothing more.
                        if (pendingStreamStop) return;
                        // Each successful 30301 while the flag is clear sends 30408, whose result
                        // sets the flag.
                        sendCommand(30408);
                        break;
                    }
                    case 30302: {
                        // With stopStreamPending set, a 30302 result moves on to 30409, which
                        // later reopens this screen; otherwise the wait dialog is simply closed.
                        if(stopStreamPending) sendCommand(30409);
                        else dismissProgressDialog();
                        break;
                    }
                    case 30401: {
                        dismissProgressDialog();
                        screen = HdcamerasSettingActivity.SettingScreen.BACK;
                        changeSettingItem(screen);
                        break;
                    }
                    case 30408: {
                        dismissProgressDialog();
                        pendingStreamStop = true;
                        break;
                    }
                    case 30409: {
                        // Clears the flag so the next 30301 result sends 30408 again, then reopens
                        // this setting screen.
                        pendingStreamStop = false;
                        dismissProgressDialog();
                        screen = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_CAMERA_MOTION_DETECTION;
                        changeSettingItem(screen);
                        break;
                    }
                }
                break;
            }
            default:
                CameraLogger.logTrace("Invalid case.");
        }
    }

    /**
     * Request 31202 runs stopStreamIfNeeded; 31212 carries a detection report in its request
     * JSON's data object; other codes are ignored.
     */
    @Override
    public void onWebSocketError(WebSocketMessage message) {
        switch (message.getRequestCode()){
            case 31202:{
                stopStreamIfNeeded();
                break;
            }
            case 31212:{
                try {
                    // detectionPIRNum holds the PIR bits and EnDetectionArea12_16 the detected
                    // cells, one 0 or 1 per fine cell. A missing key throws JSONException, which
                    // is logged and the whole report dropped.
                    final JSONObject json = message.getRequestJson().getJSONObject("data");
                    final long pirBits = json.getLong("detectionPIRNum");
                    mainAreaDetected = parseBooleanList(json.getJSONArray("EnDetectionArea12_16"));
                    // A block is detected when any of its four cells is: cells 0, 1, 16, 17
                    // reported as 0, 0, 1, 0 mark block 0 detected. The loop reads indexes up to
                    // 191, so the report needs 192 entries.
                    for(int i=0;i<subAreaDetected.size();i++){
                        boolean result = false;
                        if(mainAreaDetected.get(areaCellIndex[i][0]) || mainAreaDetected.get(areaCellIndex[i][1]) ||
                                mainAreaDetected.get(areaCellIndex[i][2]) || mainAreaDetected.get(areaCellIndex[i][3])){
                            result = true;
                        }
                        subAreaDetected.set(i,result);
                    }
                    CameraLogger.logTrace(subAreaDetected.toString());
                    // Highlights are redrawn before the PIR timers restart; both use the lists
                    // just updated.
                    restartActiveTimers();
                    updatePirDetection(pirBits);

                } catch (JSONException e) {
                    CameraLogger.logErrorTrace(e.getMessage());
                }
                break;
            }
            default:
            {
                // nothing to do.
                break;
            }
        }
    }

    @Override
    protected void onTagEvent(String tag) {
        super.onTagEvent(tag);
        // Reacts only when the tag matches the selected camera's id, redrawing the closed-shutter
        // or grid layout; TextUtils.equals also accepts null on either side.
        if(TextUtils.equals(settingsStore.getSelectedCameraId(), tag)){
            updateLayoutForStatus();
        }

    }

    /**
     * Sizes the video surfaces and grids once the stream is ready; skipped when surfaceView or its
     * holder is null. Also called from onConfigurationChanged to resize after rotation. Both video
     * dimensions must be nonzero, since the sizes divide by them.
     */
    @Override
    protected void onConnectionReady() {
        if (surfaceView != null && surfaceView.getHolder() != null) {
            updateAreaViews();
            CameraLogger.logInfo("[HD_CAMERA_LOG]adjustSurfaceViewSize");
            Display display = settingActivity.getWindowManager().getDefaultDisplay();
            Point outSize = new Point();
            display.getSize(outSize);
            int width = outSize.x;
            int height = outSize.y;
            int videoWidth = networkManager.getVideoWidth();
            int videoHeight = networkManager.getVideoHeight();
            if (isPortrait()) {
                Rect rect = new Rect();
                Window window = settingActivity.getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rect);
                // Portrait: width follows the screen height in the video's ratio with width and
                // height swapped, then is clamped to the screen width and the height recomputed.
                // For a 1080x2400 screen and 1280x720 video, 2400*720/1280 = 1350 exceeds 1080, so
                // width becomes 1080 and height 1080*1280/720 = 1920.
                width = height * videoHeight / videoWidth;
                if (width > outSize.x) {
                    width = outSize.x;
                    height = width * videoWidth / videoHeight;
                }
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int w = dm.widthPixels;
                int h = dm.heightPixels;
                // The portrait grid takes the full display width and the display height less 48
                // pixels.
                areaListSub.getLayoutParams().width = w;
                areaListSub.getLayoutParams().height = h - 48;
            } else {
                // Landscape: height is the full screen width times videoWidth / videoHeight.
                height = width * videoWidth / videoHeight;
            }
            // Both surfaces get the same fixed buffer size, whichever one is visible.
            surfaceView.getHolder().setFixedSize(width, height);
            surfaceViewSub.getHolder().setFixedSize(width, height);

            LinearLayout.LayoutParams param = adjustSurfaceViewSize();
            ViewGroup.LayoutParams imageAreaLayoutLayoutParams = imageAreaLayout.getLayoutParams();

            // When adjustSurfaceViewSize returns sizes, the area layout copies them and the main
            // grid gets that width at a 16:9 height: width 1280 gives 1280 * 0.5625 = 720.
            if (param != null) {
                imageAreaLayoutLayoutParams.width = param.width;
                imageAreaLayoutLayoutParams.height = param.height;
                imageAreaLayout.setLayoutParams(imageAreaLayoutLayoutParams);
                areaListMain.getLayoutParams().width = param.width;
                areaListMain.getLayoutParams().height = (int) (param.width * 0.5625);

            }
        }
    }

    /**
     * Live view starts as soon as the fragment is attached, before its view exists.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        startLiveView();
    }

    /**
     * Ignored when isClickEvent returns false. Cancel goes back without saving, Set saves, the
     * range switch changes mode, and the arrows move the portrait bottom bar.
     */
    @Override
    public void onClick(View v) {
        if (!isClickEvent()) {
            return;
        }
        switch (v.getId()) {
            case R.id.hdcam_settings_cancel:
            case R.id.hdcam_settings_cancel_h:
                changeSettingItem(HdcamerasSettingActivity.SettingScreen.BACK);
                break;
            case R.id.hdcam_settings_image_set:
            case R.id.hdcam_settings_image_set_h:
                saveDetectionArea();
                break;
            case R.id.img_detection_range_switch:
            case R.id.img_detection_range_switch_h:
                // The new mode is stored and the grids are rebuilt with a new adapter over the
                // other list; no request is sent.
                isFullRangeMode = !isFullRangeMode;
                settingsStore.setHighRangeMode(isFullRangeMode);

                if (isFullRangeMode) {
                    // Full range mode
                    setGridLayoutSixteen();
                    adapter = new DetectionAreaAdapter(getActivity(),R.layout.item_detection_area, fullAreaStates, isFullRangeMode);
                } else {
                    // Compact range mode
                    setGridLayoutEight();
                    // Blocks are rebuilt from cells, so a partly enabled block shows as off: cells
                    // 0, 1, 16, 17 at true, true, true, false give block 0 false. fullAreaStates
                    // keeps the partial pattern until a save in compact mode overwrites it.
                    for (int index = 0; index < compactAreaStates.size(); index++) {
                        compactAreaStates.set(index, fullAreaStates.get(areaCellIndex[index][0]) && fullAreaStates.get(areaCellIndex[index][1]) &&
                                fullAreaStates.get(areaCellIndex[index][2]) && fullAreaStates.get(areaCellIndex[index][3]));
                    }
                    adapter = new DetectionAreaAdapter(getActivity(),R.layout.item_detection_area, compactAreaStates, isFullRangeMode);
                }
                areaListMain.setAdapter(adapter);
                areaListSub.setAdapter(adapter);
                // Redraws the currently bound children from the new mode's list.
                updateAreaViews();
                break;
            case R.id.btn_up:
                // btn_up stores true and calls setBottomBarLayout(true), which pins the bar to the
                // top; btn_down does the reverse.
                settingsStore.setBottomBarVisible(true);
                setBottomBarLayout(true);
                break;
            case R.id.btn_down:
                settingsStore.setBottomBarVisible(false);
                setBottomBarLayout(false);
                break;
            default:
                break;
        }
    }

    /**
     * Resizes first, then swaps views. Portrait shows the second surface, the second grid and the
     * bottom bar, and hides the action bar, scroll view and main grid; landscape shows the
     * originals. The video holders are told which surface is visible.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        onConnectionReady();
        if (isPortrait()) {
            settingsStore.setScreenOrientation(getActivity(), true);
            settingActivity.hideActionBar();
            scrollView.setVisibility(View.GONE);
            areaListMain.setVisibility(View.GONE);
            areaListSub.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.GONE);
            surfaceViewSub.setVisibility(View.VISIBLE);
            surfaceContainer.setVisibility(View.GONE);
            videoLayoutSub.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            bottomButtons.setVisibility(View.GONE);
            rangeSwitch.setVisibility(View.GONE);
            // isBottomBarAtBottom true maps to setBottomBarLayout(false), the bottom-aligned
            // layout.
            if (settingsStore.isBottomBarAtBottom()) {
                setBottomBarLayout(false);
            } else {
                setBottomBarLayout(true);
            }
            videoStreamMain.notifyVisibility(View.GONE);
            videoStreamSub.notifyVisibility(View.VISIBLE);
        } else {
            settingsStore.setScreenOrientation(getActivity(), false);
            settingActivity.showActionBar();
            scrollView.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.VISIBLE);
            surfaceViewSub.setVisibility(View.GONE);
            surfaceContainer.setVisibility(View.VISIBLE);
            videoLayoutSub.setVisibility(View.GONE);
            areaListMain.setVisibility(View.VISIBLE);
            areaListSub.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            bottomButtons.setVisibility(View.VISIBLE);
            rangeSwitch.setVisibility(View.VISIBLE);
            videoStreamSub.notifyVisibility(View.GONE);
            videoStreamMain.notifyVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters here: the state lists and initAreaCellIndex must be ready before
     * loadCameraData derives blocks, and the detection lists must be filled before
     * createBlinkTimers, whose timers read them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        ActionBarFactory factory = new ActionBarFactory();
        factory.createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_CAMERA_MOTION_DETECTION_AREA);
        final View view = inflater.inflate(R.layout.hdcameras_motion_detection_setting_and_test_fragment, container, false);
        scrollView = view.findViewById(R.id.hdcameras_scroll_view);
        surfaceView = view.findViewById(R.id.hdcam_image_video);
        surfaceContainer = view.findViewById(R.id.image_camera_video_layout);
        surfaceViewSub = view.findViewById(R.id.hdcam_image_video_h);
        videoLayoutSub = view.findViewById(R.id.image_camera_video_layout_h);
        view.findViewById(R.id.hdcam_settings_cancel).setOnClickListener(this);
        view.findViewById(R.id.hdcam_settings_cancel_h).setOnClickListener(this);
        imageAreaLayout = view.findViewById(R.id.image_area_layout);

        // Placeholder states of fixed size; loadCameraData replaces the full list with the cached
        // one, while the 48 blocks are rewritten in place.
        for (int index = 0; index < 192; index++) fullAreaStates.add(false);
        for (int index = 0; index < 48; index++) compactAreaStates.add(false);
        initAreaCellIndex();

        areaListMain = view.findViewById(R.id.image_area_layout_for_pet_shelf_floor);
        areaListSub = view.findViewById(R.id.image_area_layout_for_pet_shelf_floor_h);
        videoOverlayMain = view.findViewById(R.id.video_overlay);
        videoOverlaySub = view.findViewById(R.id.video_overlay_h);
        setImageButton = view.findViewById(R.id.hdcam_settings_image_set);
        setImageButton.setOnClickListener(this);
        setImageButtonSub = view.findViewById(R.id.hdcam_settings_image_set_h);
        setImageButtonSub.setOnClickListener(this);
        rangeSwitch = view.findViewById(R.id.img_detection_range_switch);
        rangeSwitch.setOnClickListener(this);
        rangeSwitchSub = view.findViewById(R.id.img_detection_range_switch_h);
        rangeSwitchSub.setOnClickListener(this);
        btnUp = view.findViewById(R.id.btn_up);
        btnUp.setOnClickListener(this);
        btnDown = view.findViewById(R.id.btn_down);
        btnDown.setOnClickListener(this);
        // Lets the screen rotate while this fragment is shown; onPause locks it back to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        videoOverlaySub.showPleaseWait(ThumbnailManager.getInstance().getPlaceholderBitmap());
        // The range switches stay disabled until onRefresh enables them.
        rangeSwitch.setEnabled(false);
        rangeSwitchSub.setEnabled(false);

        VideoViewHolder[] viewHolders = NetworkController.getInstance().initVideoViews(surfaceView, surfaceViewSub);
        videoStreamMain = viewHolders[0];
        videoStreamSub = viewHolders[1];
        videoStreamMain.setDestroyRendererOnSurfaceDestroyed(false);
        videoStreamSub.setDestroyRendererOnSurfaceDestroyed(false);
        // In portrait, each draw of the second surface reports the video container's size to
        // ViewManager.
        videoStreamSub.setDrawListener(new AndroidVideoView.DrawOnSurfaceChangedListener() {
            @Override
            public void onDraw() {
                if(isPortrait()) ViewManager.getInstance().notifyPreviewSize(surfaceContainer.getWidth(), surfaceContainer.getHeight());
            }
        });

        // Without cached camera data an error is reported and the view returned early, so the
        // bars, shutter layouts, detection lists and blink timers below are never set up.
        if (!loadCameraData(view)) {
            viewController.reportError(1, "no cache data");
            return view;
        }
        NetworkController.getInstance().setViewMode(3);
        videoOverlayMain.showPleaseWait(ThumbnailManager.getInstance().getPlaceholderBitmap());
        bottomBar = view.findViewById(R.id.bottom_bar);
        bottomButtons = view.findViewById(R.id.bottom_button);
        verticalHeader = view.findViewById(R.id.vertical_header);
        shuttleCloseLayout = view.findViewById(R.id.image_shuttle_close);
        shuttleCloseLayoutSub = view.findViewById(R.id.image_shuttle_close_h);
        shutterCloseIcon = view.findViewById(R.id.img_shutter_close_motion_detection);
        shutterCloseIconSub = view.findViewById(R.id.img_shutter_close_motion_detection_h);

        setAreaTouchListener();
        nameLayout = view.findViewById(R.id.layout_name);
        addLayoutListeners();
        // Sized to match the blink timer lists, one entry per fine cell and per block.
        for (int index = 0; index < 192; index++) mainAreaDetected.add(false);
        for (int index = 0; index < 48; index++) subAreaDetected.add(false);

        createBlinkTimers();
        return view;
    }

    /**
     * Stops the camera list's live view before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        viewController.sendEvent(UiEvent.CAMERA_LIST_STOP_LIVE);
        super.onDestroy();
    }

    /**
     * On leaving, locks the activity back to portrait and restores the action bar and the stored
     * orientation.
     */
    @Override
    public void onPause() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        settingActivity.showActionBar();
        settingsStore.setScreenOrientation(getActivity(), false);
        super.onPause();
    }

    /**
     * Closes the dialog, stops live view and, when its conditions hold, the stream, then cancels
     * the timers so no highlight callback runs after stop.
     */
    @Override
    public void onStop() {
        dismissProgressDialog();
        stopLiveAndStopStream();
        cancelAllTimers();
        super.onStop();
    }

    /**
     * Shows the grid, hides the overlays and area layout, and re-enables the controls that
     * onSettingHide disabled.
     */
    @Override
    protected void onRefresh() {
        super.onRefresh();
        updateLayoutForStatus();
        videoOverlayMain.hide();
        videoOverlaySub.hide();
        areaListMain.setVisibility(View.VISIBLE);
        imageAreaLayout.setVisibility(View.GONE);
        rangeSwitch.setEnabled(true);
        rangeSwitchSub.setEnabled(true);
        setImageButton.setEnabled(true);
        setImageButtonSub.setEnabled(true);
    }

    /**
     * Stops live view and, when its conditions hold, the stream, then shows a RelayRestartDialog.
     */
    @Override
    public void onSettingShow() {
        stopLiveAndStopStream();
        showDialog(new RelayRestartDialog());
    }

    /**
     * Sets the LimitTimerReStart flag, restarts the camera list's live view, and disables Set and
     * the range switches behind wait overlays until onRefresh.
     */
    @Override
    public void onSettingHide() {
        settingsStore.putFlag("LimitTimerReStart", true);
        viewController.sendEvent(UiEvent.CAMERA_LIST_START_LIVE);
        videoOverlayMain.showPleaseWait(ThumbnailManager.getInstance().getPlaceholderBitmap());
        setImageButton.setEnabled(false);
        setImageButtonSub.setEnabled(false);
        videoOverlaySub.showPleaseWait(ThumbnailManager.getInstance().getPlaceholderBitmap());
        rangeSwitch.setEnabled(false);
        rangeSwitchSub.setEnabled(false);
    }

    /**
     * Reopens this motion detection screen.
     */
    @Override
    public void onSettingLoad() {
        changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_CAMERA_MOTION_DETECTION);
    }
}
