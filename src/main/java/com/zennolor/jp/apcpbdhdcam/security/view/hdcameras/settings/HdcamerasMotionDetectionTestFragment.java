/*
 * Runs a live motion-detection test for the current camera. bindViews sets up one of two layouts,
 * chosen by isBsCameraWithoutUserSelectedAlt: eight fixed area views, or a 16-column grid of 192
 * cells. The cached detection JSON then decides which areas are enabled, and events with codes
 * 31205 and 31212 (arriving through onWebSocketError) tint the areas and PIR sectors that were
 * hit. Each hit restarts a CountDownTimer for its slot, whose onFinish reverts the view. A
 * WebSocket request chain sets detectionEnabled and resumeStreamPending, and getSettingItem reads
 * both to pick the next screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkJsonBuilder;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.util.app.FeatureMapProvider;
import com.zennolor.jp.apcpbdhdcam.security.util.status.StatusHolder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasDetectionTest;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasVideoOverlay;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.RelayRestartDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Touches on the video surface are consumed by onTouch, which returns true without acting.
 */
public class HdcamerasMotionDetectionTestFragment extends BaseSettingFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * The eight fixed area views, indexed 0 to 7 to match the low bits of EnDetectionArea. The
     * list is filled only when the BS flag is off, and each entry is cast to
     * HdcamerasDetectionTest when used.
     */
    private List<View> detectionTestViews = new ArrayList<>();
    /**
     * Three PIR overlays, indexed 0 to 2. The index matches pirTimers and the image tables below.
     */
    private List<ImageView> pirImages = new ArrayList<>();
    /**
     * Holds 192 false entries after bindViews on the grid path. Each 31212 event replaces the
     * whole list with the parsed payload, so its size then follows that payload.
     */
    private List<Boolean> blockFlags = new ArrayList<>();
    /**
     * Cached settings JSON for the current camera. While it is null, loadCameraDetection loads no
     * area flags.
     */
    private JSONObject detectionJson;

    private ImageView irSensorImage;

    private int cameraType;
    private int subType;
    /**
     * Set only by getSettingItem. Once true, a successful 30302 goes on to request 30409.
     */
    private boolean settingClosing = false;
    /**
     * Both this flag and detectionEnabled are set true by a successful 30408. getSettingItem
     * consumes this one.
     */
    private boolean resumeStreamPending = false;
    private boolean detectionEnabled = false;

    //if set PetLimit(12-16) detection area, show some blocks
    private RecyclerView petShelfRecyclerView;
    private LinearLayout imageAreaLayout;
    private DetectionTestAdapter petShelfAdapter;

    private HdcamerasVideoOverlay videoOverlay;
    private TextView infraRedSensorText;

    /**
     * Image tables are indexed by PIR slot. A zero entry sets resource 0, the same value the PIR
     * timers use to blank a slot, so that sector shows no image.
     */
    private static final int[] detectionTest2Images = {
            R.drawable.detection_test2_r, R.drawable.detection_test2_center, R.drawable.detection_test2_l
    };

    private static final int[] detectionTest1Images = {
            R.drawable.detection_test1_r, 0, R.drawable.detection_test1_l
    };

    private static final int[] petCamImages = {
            R.drawable.detection_test_petcam_r, 0, R.drawable.detection_test_petcam_l
    };

    private static final int[] babyCamGreenImages = {
            R.drawable.detectiontest_petcam_r_green, 0, R.drawable.detectiontest_petcam_l_green
    };

    private static final int[] pet2CamGreenImages = {
            R.drawable.detectiontest_petcam_r_green, 0, R.drawable.detectiontest_petcam_l_green
    };

    private RelativeLayout cardLayout;

    private FrameLayout shutterCloseLayout;
    private ImageView shutterMotionImage;

    /**
     * One timer per block position: 8 on the fixed-view path, 192 on the grid path.
     */
    private ArrayList<CountDownTimer> blockTimers = new ArrayList<>();
    private ArrayList<CountDownTimer> pirTimers = new ArrayList<>();

    /**
     * Only filled for non-shelf camera types; the 12_16 list below is only filled for shelf types.
     */
    private List<Boolean> detectionAreaFlags;
    private List<Boolean> detectionAreaFlags12To16;

    /**
     * Passes an empty argument bundle; all state comes from settingsStore once the view exists.
     */
    public static HdcamerasMotionDetectionTestFragment newInstance() {
        Bundle args = new Bundle();

        HdcamerasMotionDetectionTestFragment fragment = new HdcamerasMotionDetectionTestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //set time delay processing
    private void isProcessing() {
        // Creates reset timers for the eight fixed views and the three PIR slots. onTick is empty,
        // so only onFinish matters: it reverts the view once the timer runs out.
        for (int i = 0; i < 8; i++) {
            final int blockPosition = i;

            blockTimers.add(new CountDownTimer(500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    CameraLogger.logTrace("Hdcameras onFinish timer");

                    // Guards against a layout where findViewById returned null for this slot.
                    if (detectionTestViews.get(blockPosition) != null) {
                        ((HdcamerasDetectionTest) detectionTestViews.get(blockPosition)).showPlain();
                    }
                }
            });
        }

        for (int i = 0; i < 3; i++) {
            final int pirPosition = i;

            // PIR highlights last 2000 ms, four times the 500 ms used for area blocks.
            pirTimers.add(new CountDownTimer(2000, 2000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    CameraLogger.logTrace("Hdcameras onFinish timer");

                    if (pirImages.get(pirPosition) != null) {
                        pirImages.get(pirPosition).setImageResource(0);
                    }
                }
            });
        }
    }

    /**
     * Creates one 500 ms timer per grid cell (192 = 16 columns × 12 rows), plus the three PIR
     * timers, matching the cell count set up in bindViews.
     */
    private void createBlockTimers() {
        //slots/blocks in BS Shelf cameras
        for (int i = 0; i < 192; i++) {
            final int blockPosition = i;

            blockTimers.add(new CountDownTimer(500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    CameraLogger.logTrace("Hdcameras onFinish timer");

                    // This checks that the Boolean object is non-null, not its value, so a false
                    // entry still lets the cell reset.
                    if (blockFlags.get(blockPosition) != null) {
                        //1.get the block's item view from the grid
                        LinearLayout relativeLayout = (LinearLayout) petShelfRecyclerView.getChildAt(blockPosition);
                        // getChildAt indexes the attached child views of the RecyclerView. Null
                        // means no child is attached at that index, and then nothing is reset.
                        if (relativeLayout != null) {
                            //2.find the detection view inside the item
                            HdcamerasDetectionTest image = (HdcamerasDetectionTest) relativeLayout.findViewById(R.id.hdcam_image_test);

                            if (image != null) {
                                image.showPlain();
                            }
                        }
                    }
                }
            });
        }

        for (int i = 0; i < 3; i++) {
            final int pirPosition = i;

            pirTimers.add(new CountDownTimer(2000, 2000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    CameraLogger.logTrace("Hdcameras onFinish timer");

                    if (pirImages.get(pirPosition) != null) {
                        pirImages.get(pirPosition).setImageResource(0);
                    }
                }
            });
        }
    }

    /**
     * Reads detection flags for the camera's type. Shelf types use the EnDetectionArea12_16 array;
     * others turn EnDetectionArea into bits. A missing key or a wrong type returns false and
     * leaves the previous flags in place. Needs detectionJson to be non-null.
     */
    private boolean loadDetectionData() {
        try {
            if (!settingsStore.isPetShelfCamera(cameraType)) {
                long detectionAreaLong = detectionJson.getJSONObject("Detection")
                        .getLong("EnDetectionArea");

                detectionAreaFlags = NetworkJsonBuilder.longToBooleanBits(detectionAreaLong);

            } else {
                JSONArray detectionArea12To16Array = detectionJson.getJSONObject("Detection")
                        .getJSONArray("EnDetectionArea12_16");

                detectionAreaFlags12To16 = parseBooleanArray(detectionArea12To16Array);
            }
        } catch (JSONException e) {
            CameraLogger.logErrorTrace("json parsed error");

            return false;
        }

        return true;
    }

    private void applyPetShelfData() {
        if (loadDetectionData()) {
            // Loaded shelf flags decide which grid cells the adapter shows as enabled.
            petShelfAdapter.setCells(detectionAreaFlags12To16);
        } else {
            viewController.showCommonErrorDialog(1, "no cache data");
        }
    }

    /**
     * Enabled areas are shown plain. Disabled areas get an icon. Only indexes below the number of
     * bound views are touched, so extra bits beyond eight are ignored.
     */
    private void applyCachedDetection() {
        boolean loaded = loadDetectionData();

        if (loaded) {
            int size = detectionAreaFlags.size();
            for (int i = 0; i < size; i++) {
                if (i < detectionTestViews.size()) {
                    boolean isEnabled = detectionAreaFlags.get(i);
                    if (isEnabled) {
                        ((HdcamerasDetectionTest) detectionTestViews.get(i)).showPlain();
                    } else {
                        // Shelf types take the small icon, others the large one.
                        if (settingsStore.isPetShelfCamera(cameraType)) {
                            ((HdcamerasDetectionTest) detectionTestViews.get(i)).showSmallIcon();
                        } else {
                            ((HdcamerasDetectionTest) detectionTestViews.get(i)).showLargeIcon();
                        }
                    }
                }
            }
        } else {
            viewController.showCommonErrorDialog(1, "no cache data");
        }
    }

    private void refreshIrSensorImage() {
        updateIrSensorImage();
    }

    /**
     * Posts the stop-live event first, then checks stream status, which may send request 30409.
     */
    private void stopLive() {
        viewController.postEvent(UiEvent.CAMERA_LIST_STOP_LIVE);

        stopStreamIfStopped();
    }

    /**
     * Builds a fresh StatusHolder and loads it on each call. When its state is not PROCESSING and
     * the store reports the current base's stream as running, it sends request 30409 for the
     * current camera.
     */
    private void stopStreamIfStopped() {
        StatusHolder holder = new StatusHolder(new FeatureMapProvider());
        holder.load();

        if (holder.getState() != StatusHolder.State.PROCESSING) {
            String baseId = settingsStore.getCurrentBaseId();
            if (settingsStore.isStreamRunning(baseId)) {
                CameraLogger.logTrace("skip stopStream(). the reason is that the stream already stopped.");
                handleRemoteLoginFailure(30409);
            }
        }
    }

    /**
     * Picks the sensor artwork by device kind. Types 1, 2, 6 and 7 hide the middle PIR overlay,
     * which matches the zero middle entries in their tables. Types 3, 4 and 8 hide the sensor
     * image and the card. Other values change nothing. Needs pirImages to have been filled by
     * bindViews.
     */
    private void updateIrSensorImage() {
        switch (cameraType) {
            case 0:
                irSensorImage.setImageResource(R.drawable.detection_test2);
                break;
            case 1:
                irSensorImage.setImageResource(R.drawable.detection_test1);
                pirImages.get(1).setVisibility(View.GONE);
                break;
            case 2:
                irSensorImage.setImageResource(R.drawable.detection_test_petcam);
                pirImages.get(1).setVisibility(View.GONE);
                break;
            case 3:
            case 4:
            case 8:
                irSensorImage.setVisibility(View.INVISIBLE);
                cardLayout.setVisibility(View.GONE);
                break;
            case 6:
                irSensorImage.setImageResource(R.drawable.detection_test_pet2cam);
                pirImages.get(1).setVisibility(View.GONE);
                break;
            case 7:
                irSensorImage.setImageResource(R.drawable.detection_test_hdbabycam);
                pirImages.get(1).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Both branches need the JSON, so a null cache skips loading silently, with no error dialog.
     */
    private void loadCameraDetection() {
        detectionJson = settingsStore.getCameraDetectionJson(settingsStore.getCurrentBaseId(), settingsStore.getCurrentCameraNo());
        if (detectionJson != null) {
            if (settingsStore.isPetShelfCamera(cameraType)) {
                applyPetShelfData();
            } else {
                applyCachedDetection();
            }
        }
    }

    //Highlight the detected blocks of the pet shelf grid
    private void updateBlocks() {
        // Loops over the latest event flags in blockFlags. A cell is tinted only when it is inside
        // the adapter and enabled in detectionAreaFlags12To16. Example: cell 5 is hit at 0 ms and
        // again at 300 ms. The restart moves its reset to 800 ms, so the cell stays tinted through
        // both hits.
        final int size = blockFlags.size();
        for (int i = 0; i < size; i++) {
            // The bound check comes first so it short-circuits before the flag list is read. The
            // 12_16 flags must already be loaded.
            if (i < petShelfAdapter.getItemCount() && detectionAreaFlags12To16.get(i)) {
                if (blockFlags.get(i)) {
                    // Cancelling before starting makes every hit restart the full 500 ms, so the
                    // timer does not keep its earlier deadline.
                    blockTimers.get(i).cancel();
                    blockTimers.get(i).start();

                    //get the block's item view from the grid
                    LinearLayout relativeLayout = (LinearLayout) petShelfRecyclerView.getChildAt(i);
                    if (relativeLayout != null) {
                        //find the detection view inside the item
                        HdcamerasDetectionTest image = (HdcamerasDetectionTest) relativeLayout.findViewById(R.id.hdcam_image_test);

                        if (image != null) {
                            image.showTinted();
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancelled timers never fire onFinish, so any view tinted at this moment stays tinted.
     */
    private void cancelAllTimers() {
        for (int i = 0; i < blockTimers.size(); i++) {
            blockTimers.get(i).cancel();
        }

        for (int i = 0; i < pirTimers.size(); i++) {
            pirTimers.get(i).cancel();
        }
    }

    private int getPrivacyStatus() {
        return settingsStore.getPrivacyMode(settingsStore.getCurrentBaseId(),
                settingsStore.getCurrentCameraNo());
    }

    /**
     * Acts only on the grid path. Privacy status 1 swaps the grid for the shutter overlay; any
     * other value shows the grid.
     */
    private void updatePrivacyView() {

        if (!(settingsStore.isBsCameraWithoutUserSelectedAlt())) {
            return;
        }

        if (getPrivacyStatus() == 1) {
            //show privacy
            shutterCloseLayout.setVisibility(View.VISIBLE);
            petShelfRecyclerView.setVisibility(View.GONE);

            showPrivacyIcon();

        } else {
            shutterCloseLayout.setVisibility(View.GONE);
            petShelfRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showPrivacyIcon() {
        shutterMotionImage.setImageResource(R.drawable.ic_status_privacy_wh);
    }

    /**
     * A null array gives an empty list. optInt turns missing or non-numeric entries into 0.
     * Example: [0, 1, 2] becomes [false, true, true].
     */
    private List<Boolean> parseBooleanArray(JSONArray jsonArray) {
        List<Boolean> tempFlags = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                tempFlags.add(i, jsonArray.optInt(i) == 0 ? false : true);
            }
        }

        return tempFlags;
    }

    /**
     * Tints areas whose bit is set in the event and that are enabled in detectionAreaFlags. Bits
     * for disabled areas, or at index 8 and above, are ignored. Needs detectionAreaFlags to be
     * loaded.
     */
    private void updateDetectionBlock(long enDetectionAreaValue) {
        List<Boolean> detectingFlags = NetworkJsonBuilder.longToBooleanBits(enDetectionAreaValue);
        CameraLogger.logTrace("Hdcameras updateDetectionBlock" + detectingFlags.toString());

        int size = detectingFlags.size();
        for (int i = 0; i < size; i++) {
            if (i < detectionTestViews.size() && detectionAreaFlags.get(i)) {
                if (detectingFlags.get(i)) {
                    blockTimers.get(i).cancel();
                    blockTimers.get(i).start();

                    ((HdcamerasDetectionTest) detectionTestViews.get(i)).showTinted();
                }
            }
        }
    }

    /**
     * Reads only bits 0 to 2, so the list from longToBooleanBits must have at least three entries.
     * Type 0 uses the three-sector images. Every other type uses the table whose middle entry is
     * zero.
     */
    private void updatePirDetection(long enDetectionPirValue) {
        List<Boolean> pirFlags = NetworkJsonBuilder.longToBooleanBits(enDetectionPirValue);
        boolean isMotionSensorCamera = cameraType == 0;

        CameraLogger.logTrace("Hdcameras updatePirDetection : " + pirFlags.toString());

        for (int i = 0; i < 3; i++) {
            if (pirFlags.get(i)) {
                pirTimers.get(i).cancel();
                pirTimers.get(i).start();
                int drawable;

                if (isMotionSensorCamera) {
                    drawable = detectionTest2Images[i];
                } else {
                    drawable = detectionTest1Images[i];
                }

                pirImages.get(i).setImageResource(drawable);
            }
        }
    }

    /**
     * Must run before loadCameraDetection and before any event handling: it fills the view, flag
     * and timer lists those methods index into. The same BS flag picks both the views and the
     * timer set, so blockTimers stays the same length as the bound positions.
     */
    private void bindViews(final View fragment) {
        surfaceView = (SurfaceView) fragment.findViewById(R.id.hdcam_image_video);
        surfaceContainer = (FrameLayout) fragment.findViewById(R.id.image_camera_video_layout);
        surfaceView.setOnTouchListener(this);

        if (!(CameraSettings.getInstance().isBsCameraWithoutUserSelectedAlt())) {
            detectionTestViews.add(fragment.findViewById(R.id.hdcam_image0));
            detectionTestViews.add(fragment.findViewById(R.id.hdcam_image1));
            detectionTestViews.add(fragment.findViewById(R.id.hdcam_image2));
            detectionTestViews.add(fragment.findViewById(R.id.hdcam_image3));
            detectionTestViews.add(fragment.findViewById(R.id.hdcam_image4));
            detectionTestViews.add(fragment.findViewById(R.id.hdcam_image5));
            detectionTestViews.add(fragment.findViewById(R.id.hdcam_image6));
            detectionTestViews.add(fragment.findViewById(R.id.hdcam_image7));

        } else {
            // initialize blockFlags
            //slots/blocks in BS Shelf cameras
            for (int i = 0; i < 192; i++) {
                blockFlags.add(false);
            }
        }

        pirImages.add((ImageView) fragment.findViewById(R.id.img_pir_detection1));
        pirImages.add((ImageView) fragment.findViewById(R.id.img_pir_detection2));
        pirImages.add((ImageView) fragment.findViewById(R.id.img_pir_detection3));

        irSensorImage = (ImageView) fragment.findViewById(R.id.img_ir_sensor);
        imageAreaLayout = (LinearLayout) fragment.findViewById(R.id.image_area_layout);
        infraRedSensorText = (TextView) fragment.findViewById(R.id.txt_infra_red_sensor);

        // The stream client renders into this surface. The overlay shows a waiting state with an
        // alternate thumbnail until onRefresh hides it.
        streamClient = NetworkController.getInstance().createStreamClient(surfaceView);
        videoOverlay = (HdcamerasVideoOverlay) fragment.findViewById(R.id.video_overlay);
        videoOverlay.showPleaseWait(ThumbnailManager.getInstance().loadAlternateThumbnail());

        petShelfRecyclerView = (RecyclerView) fragment.findViewById(R.id.image_area_layout_for_pet_shelf_floor_rv);
        petShelfAdapter = new DetectionTestAdapter(blockFlags, settingsStore.isPetShelfCamera(cameraType));
        // Sixteen columns with vertical scrolling disabled give a fixed grid whose child order
        // follows cell position.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 16) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        petShelfRecyclerView.setLayoutManager(mLayoutManager);
        petShelfRecyclerView.setHasFixedSize(true);
        petShelfRecyclerView.setAdapter(petShelfAdapter);
        shutterCloseLayout = (FrameLayout) fragment.findViewById(R.id.image_shuttle_close);
        shutterMotionImage = (ImageView) fragment.findViewById(R.id.img_shutter_motion_detection_test);

        cardLayout = (RelativeLayout) fragment.findViewById(R.id.layout_img_card);

        if (CameraSettings.getInstance().isBsCameraWithoutUserSelectedAlt()) {
            createBlockTimers();
        } else {
            isProcessing();
        }
    }

    /**
     * Handles PIR hits from 31212 events. Types 7, 2 and 6 get their tables. Any other type keeps
     * drawable 0, so a hit restarts the timer but leaves the slot blank.
     */
    private void updatePirArea(long pirDetectionArea) {
        List<Boolean> detectingFlags = NetworkJsonBuilder.longToBooleanBits(pirDetectionArea);
        CameraLogger.logTrace("pirDetectionArea : " + detectingFlags.toString());

        for (int i = 0; i < 3; i++) {
            if (detectingFlags.get(i)) {
                pirTimers.get(i).cancel();
                pirTimers.get(i).start();
                int drawable = 0;

                if (cameraType == 7) {
                    drawable = babyCamGreenImages[i];
                } else if (cameraType == 2) {
                    drawable = petCamImages[i];
                } else if (cameraType == 6) {
                    drawable = pet2CamGreenImages[i];
                }

                pirImages.get(i).setImageResource(drawable);
            }
        }
    }

    // Sends the given request for the current camera
    private void handleRemoteLoginFailure(int requestCode) {
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("cameraNo", settingsStore.getCurrentCameraNo());
            sendRequest(requestCode, requestJson);
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    @Override
    public void onSettingEnter() {
        viewController.postEvent(UiEvent.CAMERA_LIST_STOP_LIVE);
    }

    /**
     * Marks the screen as closing. When a 30408 has left resumeStreamPending set, it cancels the
     * timers and shows waiting. If detection is then off, it returns the motion-detection screen
     * and leaves the flag set. Otherwise it stops live view, clears the flag and returns SKIP.
     * With nothing pending it always returns SKIP.
     */
    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        settingClosing = true;

        if (resumeStreamPending) {
            cancelAllTimers();
            showPleaseWait();

            if (!detectionEnabled) {
                return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_CAMERA_MOTION_DETECTION;
            }

            stopLive();
            resumeStreamPending = false;
        }

        return HdcamerasSettingActivity.SettingScreen.SKIP;
    }

    /**
     * Any non-zero result for the five chained codes goes to checkResponseError and ends the
     * chain. On success, 30301 leads to 30408 unless detection is already on, 30302 leads to 30409
     * only while closing, and 30408 and 30409 set the detection flags. Other codes are only
     * logged.
     */
    @Override
    public void onWebSocketResult(WebSocketMessage message, int result) {
        int requestCode = message.getRequestCode();
        int nextRequestCode;

        switch (requestCode) {
            case 30301:
            case 30302:
            case 30401:
            case 30408:
            case 30409:
                if (result != 0) {
                    checkResponseError(message, true);
                    return;
                }

                switch (requestCode) {
                    case 30301:
                        // attachSurfaceView runs later on the handler's thread, so the follow-up
                        // 30408 request below can be sent before it runs.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                attachSurfaceView();
                            }
                        });

                        // When detection is already enabled, the chain ends after the surface is
                        // attached.
                        if (!detectionEnabled) {
                            nextRequestCode = 30408;
                        } else {
                            return;
                        }

                        break;
                    case 30302:
                        if (settingClosing) {
                            nextRequestCode = 30409;
                        } else {
                            dismissProgressDialog();
                            return;
                        }
                        break;
                    case 30408:
                        dismissProgressDialog();

                        // Both flags go true together, so the next getSettingItem call stops live
                        // view and returns SKIP.
                        detectionEnabled = true;
                        resumeStreamPending = true;
                        return;

                    case 30409:
                        detectionEnabled = false;
                        dismissProgressDialog();

                        changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_CAMERA_MOTION_DETECTION);
                        return;
                    // A successful 30401 needs nothing beyond the result check above.
                    default:
                        return;
                }

                handleRemoteLoginFailure(nextRequestCode);
                return;
            default:
                CameraLogger.logTrace("Invalid case.");
        }
    }

    /**
     * The key is compared with the current base id and the value with the current camera number.
     * Only a change for this camera reloads the flags and the sensor image.
     */
    @Override
    protected void onStringIntChanged(String key, int value) {
        super.onStringChanged(key);

        String baseId = settingsStore.getCurrentBaseId();
        int cameraNo = settingsStore.getCurrentCameraNo();

        if (TextUtils.equals(baseId, key) && cameraNo == value) {
            if (CameraSettings.getInstance().isPetShelfCamera(cameraType)) {
                applyPetShelfData();
            } else {
                applyCachedDetection();
            }

            refreshIrSensorImage();
        }
    }

    /**
     * Carries the live detection events as well as 31202. For both event codes, every JSON read
     * happens before any view update, so a missing key logs the error and leaves all views as they
     * were.
     */
    @Override
    public void onWebSocketError(WebSocketMessage message) {
        int requestCode = message.getRequestCode();
        long enDetectionAreaValue;
        long enDetectionPirValue;
        long pirDetectionArea;
        JSONObject data;

        switch (requestCode) {

            case 31202:
                stopStreamIfStopped();
                break;

            case 31205: {
                try {
                    data = message.getRequestJson().getJSONObject("data");
                    enDetectionPirValue = data.getLong("detectionPIRNum");
                    enDetectionAreaValue = data.getLong("EnDetectionArea");

                    updatePirDetection(enDetectionPirValue);
                    updateDetectionBlock(enDetectionAreaValue);
                } catch (JSONException e) {
                    CameraLogger.logErrorTrace(e.getMessage());
                }
                break;
            }
            case 31212: {
                try {
                    data = message.getRequestJson().getJSONObject("data");
                    pirDetectionArea = data.getLong("detectionPIRNum");

                    JSONArray detectionArea12To16Array = data.getJSONArray("EnDetectionArea12_16");

                    // The field is replaced before updateBlocks, which loops over the new list's
                    // size.
                    blockFlags = parseBooleanArray(detectionArea12To16Array);

                    updateBlocks();
                    updatePirArea(pirDetectionArea);
                } catch (JSONException e) {
                    CameraLogger.logErrorTrace(e.getMessage());
                }
                break;
            }
            default:
        }
    }

    @Override
    protected void onTagEvent(String baseId) {
        super.onTagEvent(baseId);

        if (TextUtils.equals(settingsStore.getCurrentBaseId(), baseId)) {
            updatePrivacyView();
        }
    }

    /**
     * Sizes the surface buffer from the screen and the stream aspect; both aspect values must be
     * non-zero. Portrait example: screen 720×1920 with aspect 16:9 gives width 1920*9/16 = 1080.
     * That is wider than 720, so width becomes 720 and height 720*16/9 = 1280.
     */
    @Override
    protected void onConnectionReady() {

        if (surfaceView != null) {
            if (surfaceView.getHolder() != null) {
                CameraLogger.logInfo("[HD_CAMERA_LOG]adjustSurfaceViewSize");

                Display display = settingActivity.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;
                int aspectWidth = networkManager.getAspectWidth();
                int aspectHeight = networkManager.getAspectHeight();

                if (isPortrait()) {
                    Rect outRect = new Rect();
                    settingActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                    width = height * aspectHeight / aspectWidth;
                    if (width > size.x) {
                        width = size.x;
                        height = width * aspectWidth / aspectHeight;
                    }

                } else {
                    height = width * aspectWidth / aspectHeight;
                }

                surfaceView.getHolder().setFixedSize(width, height);

                // Adjust size
                LinearLayout.LayoutParams videoParams = adjustSurfaceViewSize();

                // The area overlay takes the same size as the video layout, so the detection
                // blocks line up with the picture.
                ViewGroup.LayoutParams layoutParams = imageAreaLayout.getLayoutParams();
                layoutParams.width = videoParams.width;
                layoutParams.height = videoParams.height;
                imageAreaLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Live view starts at attach time, before the fragment's views are created.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        NetworkController.getInstance().setNetworkState(3);
        startLiveView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.hdcameras_motion_detection_test_fragment_2, container, false);
        new ActionBarFactory().createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_CAMERA_DETECTION_TEST);

        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Timers are cancelled after stopping live view, so no pending reset fires on views of a
     * stopped screen.
     */
    @Override
    public void onStop() {
        dismissProgressDialog();
        stopLive();
        cancelAllTimers();
        super.onStop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CameraInfo cameraInfo = settingsStore.findCameraByIndex
                (settingsStore.getCurrentBaseId(), settingsStore.getCurrentCameraNo());

        // Type 0 is the fallback when no camera entry is found, and it then picks the type-0
        // artwork and PIR images.
        cameraType = 0;
        subType = 0;

        if (cameraInfo != null) {
            cameraType = cameraInfo.getDeviceKind();
            subType = cameraInfo.getCameraStatus();

        } else {
            viewController.showCommonErrorDialog(1, "no cache data");
        }

        // bindViews must come first, since loadCameraDetection and refreshIrSensorImage use the
        // views and lists it fills.
        bindViews(view);
        loadCameraDetection();
        refreshIrSensorImage();

        // These are the types given sensor artwork in updateIrSensorImage, so the infrared label
        // appears only with that artwork.
        if (cameraType == 0
                || cameraType == 1
                || cameraType == 2
                || cameraType == 7
                || cameraType == 6) {
            infraRedSensorText.setVisibility(View.VISIBLE);
        } else {
            infraRedSensorText.setVisibility(View.GONE);
        }

        updatePrivacyView();
    }

    /**
     * Hides the waiting overlay, then shows either the fixed-area layout or the grid, chosen by
     * the same flag as in bindViews.
     */
    @Override
    protected void onRefresh() {
        super.onRefresh();

        videoOverlay.hide();

        if (settingsStore.isBsCameraWithoutUserSelectedAlt()) {
            imageAreaLayout.setVisibility(View.GONE);
            petShelfRecyclerView.setVisibility(View.VISIBLE);
        } else {
            imageAreaLayout.setVisibility(View.VISIBLE);
            petShelfRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSettingShow() {
        stopLive();
        showDialog(new RelayRestartDialog());
    }

    /**
     * Sets the LimitTimerReStart flag and restarts the list's live view. The overlay goes back to
     * waiting until the next refresh.
     */
    @Override
    public void onSettingHide() {
        settingsStore.putFlag("LimitTimerReStart", true);
        viewController.postEvent(UiEvent.CAMERA_LIST_START_LIVE);
        videoOverlay.showPleaseWait(ThumbnailManager.getInstance().loadAlternateThumbnail());
    }

    /**
     * Loading this setting starts with request 30409. Its success clears detectionEnabled and
     * switches to the motion-detection screen.
     */
    @Override
    public void onSettingLoad() {
        handleRemoteLoginFailure(30409);
    }
}
