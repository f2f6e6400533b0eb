package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.AndroidVideoView;
import com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.GL2JNIView;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.VideoViewHolder;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekBarLighting;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasDrawCircleTutorial;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFrameLayout;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.LullabySettingDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasBaseFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Pet camera home view. It handles gestures, clicks and touches on the live view and answers
 * callbacks from the preset list adapter.
 */
public class PETCameraView extends HdcamerasFrameLayout implements
        GestureDetector.OnGestureListener, View.OnClickListener,
        View.OnTouchListener, TouchHandler.GestureListener,
        PresetAdapter.PresetListener {

    private HdcamerasTopFragment cameraController;

    private CameraSettings cameraSettings = CameraSettings.getInstance();

    /**
     * VIEW shows the delete icon and pads the list with placeholders. DELETE hides the icon and
     * shows the delete and cancel layout instead.
     */
    public enum ViewMode {
        VIEW,
        DELETE
    }

    private boolean isPresetLocked = false;

    public ViewMode viewMode = ViewMode.VIEW;

    /**
     * Replaced by a fresh list on every refresh in VIEW mode. In DELETE mode the previous list is
     * kept, so marks made on it survive the rebuild.
     */
    public ArrayList<DetectionArea> presetList = new ArrayList<>();

    private ImageView bufferIcon;

    public ImageView cameraIcon2;

    public HdcamerasDrawCircleTutorial circleTutorial;

    private GL2JNIView subVideoView;

    private VideoViewHolder secondaryStream;

    private LullabySettingDialog lullabyDialog;

    /**
     * Zero-based index of the shown preset. -1 means no preset matches the current view.
     */
    private int presetIndex = -1;//for preset

    private ImageView connectionIcon;
    private VideoViewHolder liveViewPanel;
    private ImageView cameraIcon;
    private PanTiltController subView;
    private TouchHandler touchHandler;
    private FrameLayout contentFrame;
    private FrameLayout presetFrame;
    private LinearLayout statusLayout;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private CustomSeekBarLighting lightingSeekBarTop;
    private CustomSeekBarLighting landscapeLightingSeek;
    private CustomSeekBarLighting lightingSeekBar;
    private TextView presetNameText;
    private ImageView tutorialIcon;
    private LinearLayout deleteLayout;
    private LinearLayout deleteLayoutH;
    private Button deleteButton;
    private Button cancelButton;
    private ImageView deleteIcon;
    private Button deleteButton2;
    private Button cancelButtonH;
    private ImageView deleteIconH;
    private TextView explanatoryText;
    private TextView explanatoryTextH;
    private TextView presetTitleText;
    private TextView presetTitleTextH;
    private DetectionArea currentCamera;
    public ImageView thumbnailIcon;
    private boolean isTouching = false;
    private boolean connected = true;
    private boolean isBarVisible = false;
    private boolean isTutorialShown = false;
    public boolean isZoomed = false;
    private String presetName = "";
    public boolean isDisplayed = false;
    /**
     * When set, the first entry of the top camera list is skipped, and placeholder numbers are
     * shifted up by one.
     */
    private boolean hasOffsetIndex = false;
    private DetectionArea pendingCamera = null;

    public void clearClickListener(View v) {
        v.setOnClickListener(null);
    }


    /**
     * Capture goes to the live view panel while playing, otherwise to the secondary stream.
     */
    public void setCaptureListener(AndroidVideoView.OnCaptureListener captureListener) {
        VideoViewHolder holder = cameraController.isPlaying() ? liveViewPanel
                : secondaryStream;
        holder.requestCapture(captureListener);
    }

    /**
     * Acts only for device kind three. With no info, it shows the light status of the first media
     * of the base id. With info, it redraws only when the stored status differs from lightStatus.
     */
    public void updateLightStatus(CameraInfo info, int lightStatus) {

        if (!cameraSettings.isDeviceKindThree()) {
            return;
        }

        if (info == null) {
            CameraInfo tmp = cameraSettings.getFirstMedia(cameraSettings.getBaseViannaId());
            if (tmp != null) {
                int status = tmp.getLightStatus();
                // The status is used both as an index into hdcameras_icon_light_array and as seek
                // bar progress, so it must lie within that array.
                landscapeLightingSeek.setCustomProgressIcon(MyApplication.getResourcesStatic().obtainTypedArray(R.array.hdcameras_icon_light_array).getDrawable(status));
                lightingSeekBarTop.setCustomProgressIcon(MyApplication.getResourcesStatic().obtainTypedArray(R.array.hdcameras_icon_light_array).getDrawable(status));
                lightingSeekBar.setCustomProgressIcon(MyApplication.getResourcesStatic().obtainTypedArray(R.array.hdcameras_icon_light_array).getDrawable(status));
                landscapeLightingSeek.setCustomProgress(status);
                lightingSeekBarTop.setCustomProgress(status);
                lightingSeekBar.setCustomProgress(status);
            }
            return;
        } else {
            int status = info.getLightStatus();
            // Equal values leave all three seek bars untouched.
            if (lightStatus != status) {
                cameraController.retryCount = status;
                CameraLogger.logTrace("updateLightStatusDisp is " + status);
                landscapeLightingSeek.setCustomProgressIcon(MyApplication.getResourcesStatic().obtainTypedArray(R.array.hdcameras_icon_light_array).getDrawable(status));
                lightingSeekBarTop.setCustomProgressIcon(MyApplication.getResourcesStatic().obtainTypedArray(R.array.hdcameras_icon_light_array).getDrawable(status));
                lightingSeekBar.setCustomProgressIcon(MyApplication.getResourcesStatic().obtainTypedArray(R.array.hdcameras_icon_light_array).getDrawable(status));
                landscapeLightingSeek.setCustomProgress(status);
                lightingSeekBarTop.setCustomProgress(status);
                lightingSeekBar.setCustomProgress(status);
                return;
            }
            return;
        }
    }


    /**
     * The status layout is made INVISIBLE so it keeps its space, while the preset frame is GONE
     * and frees its space.
     */
    public void showBarLandscape(HdcamerasHomeActivity a) {
        CameraLogger.logTrace("Petcamera showBarLandscape");
        cameraController.setBarLandscape(a);
        statusLayout.setVisibility(View.INVISIBLE);

        presetFrame.setVisibility(View.GONE);

    }


    @Override
    public void onPresetClick(HdcamerasHomeActivity activity, DetectionArea cr) {
        currentCamera = cr;
        presetName = truncateName(cr.name);
        presetNameText.setText(presetName);
        // Position numbers are one-based, so position 1 gives presetIndex 0.
        presetIndex = cr.getPositionNo() - 1;
        requestClearPresetList2(false);
        cameraController.sendPositionMove(30326, 3, currentCamera.readPositionNo());
        // The stored selection is cleared to -1 unless it is the preset just clicked.
        if (cameraSettings.getSelectedIndex() != cr.getPositionNo()) {
            cameraSettings.resetSelectedIndex(-1);
        }
        resetPanTiltSeekbars();
    }

    /**
     * Only NO_CONNECTION and CONNECTED change the connected flag. CONNECTING leaves it as it was.
     */
    public void onConnectionStateChanged(
            HdcamerasBaseFragment.ConnectionState type) {
        CameraLogger.logTrace("notifyConnecting. type is "+type);
        CameraLogger.logTrace("Petcamera notifyConnecting: " + type);
        switch (type) {
            case NO_CONNECTION:
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                connected = false;
                setVideoTextVisibility(View.GONE);
                setLiveStartBtnVisibility(View.GONE);
                setRecIconVisibility(View.INVISIBLE);
                setRequestedOrientationNone(R.string.hdcameras_no_connection);
                // Losing the connection always forces portrait orientation.
                cameraController.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                if (cameraController.isRecording()) {
                    // While recording, the viewport is reset to the full 0 to 100 range. The sub
                    // video view and its holder are then hidden and shown again, each notified of
                    // both changes.
                    NetworkController.getInstance().setViewport(1, 0.0F, 0.0F, 100.0F, 100.0F, false);
                    subVideoView.setVisibility(View.GONE);
                    secondaryStream.notifyVisibility(View.GONE);
                    subVideoView.setVisibility(View.VISIBLE);
                    secondaryStream.notifyVisibility(View.VISIBLE);
                }

                return;
            case CONNECTING:
                resetLiveView();
                setVideoTextVisibility(View.GONE);
                setLiveStartBtnVisibility(View.GONE);
                setRecIconVisibility(View.INVISIBLE);
                statusLayout.setVisibility(View.INVISIBLE);
                connectionIcon.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
                cameraIcon.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
                findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                // Live view top buttons stay disabled while connecting.
                setEnalbleForButtonLiveViewTop013(false);
                updateBottomLayoutRule();
                return;
            case CONNECTED:
                connected = true;
                resetLiveView();
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }
    private PresetAdapter presetAdapter;

    @Override
    public void onPresetEdit(DetectionArea cr) {
        if (cameraSettings.isDeviceKindSix() || cameraSettings.isDeviceKindSeven()) {
            cameraController.setViewState(4);
            pendingCamera = cr;
            cameraController.handleRequestResult(30331);
        } else {
            currentCamera = cr;
            cameraController.sendPositionMove(30326, 3, currentCamera.readPositionNo());
            requestClearPresetList2(false);
            showPresetNameDialog(cr, false);
        }
    }

    /**
     * Each call inflates a new preset list layout and adds it to the activity. Nothing happens
     * without a home activity or while not recording.
     */
    public void showPresetList(ViewMode modeNormal) {
        CameraLogger.logTrace("Petcamera requestShowPresetList : " + modeNormal);
        // Every rebuild unlocks the presets.
        isPresetLocked = false;
        ArrayList<DetectionArea> tempPresetList = new ArrayList<>();
        viewMode = modeNormal;
        requestClearPresetList2(false);
        HdcamerasHomeActivity homeActivity = null;
        Activity activity = cameraController.getActivity();
        if (activity != null && activity instanceof HdcamerasHomeActivity) {
            homeActivity = (HdcamerasHomeActivity) activity;
        }
        if (homeActivity == null) {
            return;
        }

        if (!cameraController.isRecording()) {
            return;
        }
        View view = View.inflate(cameraController.getActivity(), R.layout.petcam_preset_list,
                (RelativeLayout) findViewById(R.id.drawer_layout));
        cameraController.getActivity().addContentView(view, new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        deleteLayout = (LinearLayout) view.findViewById(R.id.btn_delete_layout);
        deleteButton = (Button) view.findViewById(R.id.btn_delete);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        deleteIcon = (ImageView) view.findViewById(R.id.img_delete);
        deleteIcon.setOnClickListener(this);

        deleteLayoutH = (LinearLayout) view.findViewById(R.id.btn_delete_layout_h);
        deleteButton2 = (Button) view.findViewById(R.id.btn_delete_h);
        cancelButtonH = (Button) view.findViewById(R.id.btn_cancel_h);
        cancelButtonH.setOnClickListener(this);
        deleteButton2.setOnClickListener(this);

        explanatoryText = (TextView) view.findViewById(R.id.tv_explanatory_preset_item);
        explanatoryTextH = (TextView) view.findViewById(R.id.tv_explanatory_preset_item_h);
        presetTitleText = (TextView) view.findViewById(R.id.txt_preset_title);
        presetTitleTextH = (TextView) view.findViewById(R.id.txt_preset_title_h);

        deleteIconH = (ImageView) view.findViewById(R.id.img_delete_h);
        deleteIconH.setOnClickListener(this);
        FrameLayout fl_presets_layout = (FrameLayout) view.findViewById(R.id.petcam_preset_list_layout);
        fl_presets_layout.setOnClickListener(this);
        if (!cameraController.isRecording()) {
            fl_presets_layout.setVisibility(View.GONE);
        } else {
            FrameLayout presetListLayout = (FrameLayout) view.findViewById(R.id.fl_preset_list_layout);
            presetListLayout.setOnClickListener(this);
            RecyclerView mPresetListView = (RecyclerView) view.findViewById(R.id.rv_preset_list);
            mPresetListView.setHasFixedSize(true);
            LinearLayoutManager llmPresetListView = new LinearLayoutManager(homeActivity);
            mPresetListView.setLayoutManager(llmPresetListView);

            FrameLayout presetListLayoutH = (FrameLayout) view.findViewById(R.id.fl_preset_list_layout_h);
            presetListLayoutH.setOnClickListener(this);
            RecyclerView mPresetListView_H = (RecyclerView) view.findViewById(R.id.rv_preset_list_h);
            LinearLayoutManager llmPresetListView_H = new LinearLayoutManager(homeActivity);
            llmPresetListView_H.setOrientation(LinearLayoutManager.HORIZONTAL);
            mPresetListView_H.setHasFixedSize(true);
            mPresetListView_H.setLayoutManager(llmPresetListView_H);

            int resourceID = R.string.hdcameras_preset_list_title;
            if (cameraSettings.isDeviceKindSix()) {
                resourceID = R.string.hdcameras_preset_list_title_2;
            }
            presetTitleText.setText(resourceID);
            presetTitleTextH.setText(resourceID);

            DetectionArea[] tmpPresets = cameraSettings.getTopCameraList(cameraSettings.getBaseViannaId());
            Collections.addAll(tempPresetList, tmpPresets);
            // Drops the entry skipped by hasOffsetIndex before the list is shown or counted.
            if (hasOffsetIndex) {
                tempPresetList.remove(0);
            }
            if (modeNormal != ViewMode.DELETE) {
                presetList = tempPresetList;
            }
            // Delete buttons are enabled only when at least one preset counts as enabled.
            deleteButton.setEnabled(countEnabled(presetList) > 0);
            deleteButton2.setEnabled(countEnabled(presetList) > 0);

            int size = countPresets(presetList);
            if (homeActivity.isLandscape()) {
                presetAdapter = new PresetAdapter(presetList, homeActivity, this, modeNormal, true);
                cameraController.startEraseBarTimer();
                presetListLayoutH.setVisibility(View.VISIBLE);
                presetListLayout.setVisibility(View.GONE);
                // With no presets, the delete icon can't be pressed.
                if (size == 0) {
                    deleteIconH.setEnabled(false);
                    deleteIconH.setClickable(false);
                }
                // Placeholders are added only in VIEW mode, so DELETE mode lists only real
                // entries.
                if (modeNormal == ViewMode.VIEW) {
                    fillEmptyPresets(presetAdapter, presetList);
                    deleteIconH.setVisibility(View.VISIBLE);
                    deleteLayoutH.setVisibility(View.GONE);
                } else {
                    deleteIconH.setVisibility(View.INVISIBLE);
                    deleteLayoutH.setVisibility(View.VISIBLE);
                }
                mPresetListView_H.setAdapter(presetAdapter);
            } else {
                presetAdapter = new PresetAdapter(presetList, homeActivity, this, modeNormal, false);
                presetListLayout.setVisibility(View.VISIBLE);
                presetListLayoutH.setVisibility(View.GONE);
                if (size == 0) {
                    deleteIcon.setEnabled(false);
                    deleteIcon.setClickable(false);
                }
                if (modeNormal == ViewMode.VIEW) {
                    fillEmptyPresets(presetAdapter, presetList);
                    deleteIcon.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.INVISIBLE);
                } else {
                    deleteIcon.setVisibility(View.INVISIBLE);
                    deleteLayout.setVisibility(View.VISIBLE);
                }
                mPresetListView.setAdapter(presetAdapter);
            }

            // When isDisplayed is set, the adapter and layouts are built a second time and the
            // flag is cleared, so this happens once per setting.
            if (isDisplayed) {
                if (homeActivity.isLandscape()) {
                    presetAdapter = new PresetAdapter(presetList, homeActivity, this, modeNormal, true);
                    cameraController.startEraseBarTimer();
                    presetListLayoutH.setVisibility(View.VISIBLE);
                    presetListLayout.setVisibility(View.GONE);
                    if (size == 0) {
                        deleteIconH.setEnabled(false);
                        deleteIconH.setClickable(false);
                    }
                    if (modeNormal == ViewMode.VIEW) {
                        fillEmptyPresets(presetAdapter, presetList);
                        deleteIconH.setVisibility(View.VISIBLE);
                        deleteLayoutH.setVisibility(View.GONE);
                    } else {
                        deleteIconH.setVisibility(View.INVISIBLE);
                        deleteLayoutH.setVisibility(View.VISIBLE);
                    }
                    mPresetListView_H.setAdapter(presetAdapter);
                } else {
                    presetAdapter = new PresetAdapter(presetList, homeActivity, this, modeNormal, false);
                    presetListLayout.setVisibility(View.VISIBLE);
                    presetListLayoutH.setVisibility(View.GONE);
                    if (size == 0) {
                        deleteIcon.setEnabled(false);
                        deleteIcon.setClickable(false);
                    }
                    if (modeNormal == ViewMode.VIEW) {
                        fillEmptyPresets(presetAdapter, presetList);
                        deleteIcon.setVisibility(View.VISIBLE);
                        deleteLayout.setVisibility(View.INVISIBLE);
                    } else {
                        deleteIcon.setVisibility(View.INVISIBLE);
                        deleteLayout.setVisibility(View.VISIBLE);
                    }
                    mPresetListView.setAdapter(presetAdapter);
                }
                isDisplayed = false;
            }
            // Posted so that it runs after the current work on this thread. If the lullaby dialog
            // is showing at that point, its list is closed.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (null != lullabyDialog && lullabyDialog.getDialog() != null) {
                        CameraLogger.logTrace("Petcamera requestShowPresetList but isShowingLullabySetting");
                        requestClearLullabyList();
                    }
                }
            });
        }
    }

    @Override
    public void onDrag(TouchHandler.DragState state) {
        if (subView == null) {
            return;
        }
        subView.onMove(state);

    }

    /**
     * Any pinch marks the view as zoomed, even one that ends at the starting scale.
     */
    @Override
    public void onPinch(TouchHandler.PinchState state, float someValue) {
        if (subView == null) {
            return;
        }
        CameraLogger.logTrace("ratio:" + someValue);

        subView.onPinch(state, someValue);

        isZoomed = true;

        // Scales strictly between 1 and 8 clear the preset name and index. A scale of exactly 1.0
        // or 8.0 keeps them.
        if (subView.getScale() > 1.0F && subView.getScale() < 8.0F) {
            presetName = "";
            presetNameText.setText(presetName);
            presetIndex = -1;
        }
    }

    private float panX = 0;
    private float panY = 0;

    /**
     * Taps are ignored during press-to-talk. The raw finger position is stored before conversion,
     * so panX and panY change even when no move is sent.
     */
    @Override
    public void onPoint(TouchHandler.Point2 finger) {
        if (subView == null || getTalkState() == TalkState.CALL_PRESS_TALK) {
            CameraLogger.logTrace("Talk state = " + getTalkState());
            return;
        }
        panX = finger.x;
        panY = finger.y;

        PanTiltController.Point2 coordinate = subView.calculatePointFromEvent(finger);
        // The converted point can be null, and then no move request goes out.
        if (coordinate != null) {
            CameraLogger.logTrace("coordinate x:" + coordinate.x);
            CameraLogger.logTrace("coordinate y:" + coordinate.y);
            cameraController.sendPointMove(30326, 1, coordinate.x, coordinate.y);
        }
    }

    // Pads the list with placeholder presets until the adapter shows four slots (one less with an offset index).
    public void fillEmptyPresets(PresetAdapter mAdapter, ArrayList<DetectionArea> presets) {
        int emptySize = 4 - (hasOffsetIndex ? 1 : 0);
        // The loop ends only if the adapter's item count grows as presets grows, so presets must
        // be the list backing mAdapter.
        while (mAdapter.getItemCount() < emptySize) {
            // Example: without an offset and one real preset, this adds Preset 2, 3 and 4. With an
            // offset the target is 3 slots, so one preset gets Preset 3 and Preset 4.
            int position = mAdapter.getItemCount() + 1;
            int pos = position + (hasOffsetIndex ? 1 : 0);
            DetectionArea da = new DetectionArea(pos, false, "Preset " + pos, 0L);
            presets.add(da);
        }
    }


    /**
     * Talk modes with the numeric values 0, 1 and 2 returned by getValue.
     */
    public enum TalkState {

        CALL_NON(0),
        CALL_PRESS_TALK(1),
        CALL_MUTUAL_TALK(2);

        private TalkState(int value) {
            this.value = value;
        }

        private final int value;

        public int getValue() {
            return value;
        }
    }
}
