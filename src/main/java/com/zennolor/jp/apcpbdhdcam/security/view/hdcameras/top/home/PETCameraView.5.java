package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.GL2JNIView;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.VideoViewHolder;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekBarLighting;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekbarHorizontalPantil;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekbarVerticalPantil;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFrameLayout;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasLoadingView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PETCameraView extends HdcamerasFrameLayout implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, TouchHandler.GestureListener, PresetAdapter.PresetListener {
    private LinearLayout talkTopLayout;
    private ImageView talkMicTop;
    private TextView recLabel;
    private TextView autoTrackLabel;
    private TextView recLabelTop;
    private ImageView cameraIcon;
    private ImageView recordIcon;
    private LinearLayout recIconLayout;
    private LinearLayout connectingLayout;
    private LinearLayout connectingSubLayout;
    private ImageView connectionIcon;
    private TextView errorText;
    private Button autoTrackButton;
    private ImageView leftIcon;
    private ImageView portraitIconA;
    private ImageView portraitIconB;
    private ImageView landscapeIconA;
    private ImageView landscapeIconB;
    private ImageView panIconA;
    private ImageView landscapeRecIcon;
    private GL2JNIView mainVideoView;
    private GL2JNIView subVideoView;
    private LinearLayout bottomBar;
    private LinearLayout panelSecondary;
    private LinearLayout errorContainer;
    private LinearLayout statusLayout;
    private RelativeLayout bottomPortraitBar;
    private RelativeLayout bottomLayout3;
    public ImageView btmVideoText;
    private ImageView micIcon;
    private ImageView controlIconLeft;
    private HdcamerasLoadingView connectingTopLoading;
    private ImageView controlIconE;
    private ImageView portraitLockIcon;
    private ImageView openIcon;
    private FrameLayout openFrameB;
    private FrameLayout closeFrame;
    private FrameLayout liveFrame;
    private ImageView closeIconImage;
    private Button buttonTop;
    private RelativeLayout bottomLayout;
    private RelativeLayout controlLayout;
    private Button autoTrackButtonTop;
    private CustomSeekBarLighting lightingSeekBarTop;
    private Button autoTrackButtonHori;
    private Button buttonBottom;
    private FrameLayout bottomFrame;
    private CustomSeekbarHorizontalPantil horizontalPanSeekBarSub;
    private CustomSeekbarHorizontalPantil horizontalPanSeekBar;
    private CustomSeekbarVerticalPantil portraitVerticalSeek;
    private CustomSeekbarVerticalPantil landscapeVerticalSeek;
    private LinearLayout btmBarLayout;
    private RelativeLayout actionLogLayout;
    public ImageView centerIcon;
    private LinearLayout lullabyPanel;
    private VideoViewHolder liveViewPanel;
    private VideoViewHolder secondaryStream;
    private HdcamerasFrameLayout liveStartFrame;
    private ImageView enableButton;
    private HdcamerasLoadingView loadingView;
    private HdcamerasFrameLayout previewFrame;
    private TouchHandler touchHandler;

    private HdcamerasFrameLayout contentFrame;
    private HdcamerasTopFragment cameraController;
    protected boolean active;
    protected ElapsedTimer recordingTimer;

    private boolean allowScroll = true;
    private boolean flinging = false;
    private boolean connected = true;
    private boolean isFirstNotify = false;
    private boolean clickAutoTrack = false;
    public boolean isEoliaMode = false;
    private boolean fixedToolbar = false;

    /**
     * getValue exposes the fixed integer codes 0, 1 and 2 for the three states.
     */
    public enum TalkState {
        CALL_NON(0), CALL_PRESS_TALK(1), CALL_MUTUAL_TALK(2);

        private final int value;

        TalkState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * viewMode starts in VIEW.
     */
    public ViewMode viewMode = ViewMode.VIEW;
    public ArrayList<DetectionArea> presetList = new ArrayList<>();
    private FrameLayout presetFrame;
    private CameraSettings cameraSettings = CameraSettings.getInstance();
    public boolean isDisplayed = false;
    private PanTiltController subView;
    private float panX = 0.0F;
    private float panY = 0.0F;
    private int recordMode = 0;

    public void hideVoiceTutorial() {
        CameraLogger.logTrace("Petcamera requestHideVoiceTutorial");
        if (cameraController == null) {
            return;
        }

        Activity activity = cameraController.getActivity();
        if (activity == null)
            return;

        if (activity.findViewById(com.zennolor.jp.apcpbdhdcam.R.id.hdcameras_tutorial_layout) != null) {
            activity.findViewById(com.zennolor.jp.apcpbdhdcam.R.id.hdcameras_tutorial_layout).setVisibility(VISIBLE);
        }
    }

    /**
     * The tutorial layout is removed from its parent rather than hidden, so isShowingTutorial
     * returns false afterwards. The toolbar is hidden only when a tutorial was actually present.
     */
    public void clearVoiceTutorial() {
        CameraLogger.logTrace("Petcamera requestClearVoiceTutorial");
        if (cameraController == null) {
            return;
        }

        Activity activity = cameraController.getActivity();
        if (activity == null)
            return;

        if (activity.findViewById(com.zennolor.jp.apcpbdhdcam.R.id.hdcameras_tutorial_layout) != null) {
            ((ViewGroup) activity.findViewById(com.zennolor.jp.apcpbdhdcam.R.id.hdcameras_tutorial_layout).getParent()).removeView(activity.findViewById(com.zennolor.jp.apcpbdhdcam.R.id.hdcameras_tutorial_layout));
            // The layout is restored only for the second tutorial.
            if (isShowingTutorial2()) {
                restoreAfterTutorial();
            }
            cameraController.hideToolbar();
        }
    }

    public boolean isShowingTutorial() {
        CameraLogger.logTrace("Petcamera isShowingTutorial");
        Activity activity = cameraController.getActivity();
        if (activity == null) {
            return false;
        }
        return activity.findViewById(com.zennolor.jp.apcpbdhdcam.R.id.hdcameras_tutorial_layout) != null;
    }

    public boolean hasPresetListLayout() {
        return cameraController.getActivity().findViewById(com.zennolor.jp.apcpbdhdcam.R.id.petcam_preset_list_layout) != null;
    }

    public enum ViewMode {
        VIEW, DELETE
    }

    public void showSecondaryPanel() {
        bottomBar.setVisibility(GONE);
        panelSecondary.setVisibility(VISIBLE);
    }

    public void showPrimaryPanel() {
        bottomBar.setVisibility(VISIBLE);
        panelSecondary.setVisibility(GONE);
    }

    /**
     * This does nothing while playing. Only camera index 0 also hides the centre icon and video
     * text.
     */
    public void handleCloseButton() {
        CameraLogger.logTrace("Petcamera handleOperationCloseButon()");
        if (cameraController.isPlaying()) {
            return;
        }
        btmBarLayout.setVisibility(GONE);
        liveFrame.setVisibility(GONE);
        openFrameB.setVisibility(GONE);
        closeFrame.setVisibility(VISIBLE);
        if (cameraController.cameraIndex == 0) {
            centerIcon.setVisibility(View.GONE);
            btmVideoText.setVisibility(View.GONE);
        }
        handleVisibilitySeekbarPortrait(GONE);
        presetNameText.setVisibility(VISIBLE);
    }

    /**
     * This does nothing while playing. The mic icon is refreshed only when it is enabled, so a
     * disabled icon keeps its current image.
     */
    public void handleOpenButton() {
        CameraLogger.logTrace("Petcamera handleOperationOpenButon()");
        if (cameraController.isPlaying()) {
            return;
        }
        btmBarLayout.setVisibility(VISIBLE);
        liveFrame.setVisibility(VISIBLE);
        openFrameB.setVisibility(VISIBLE);
        closeFrame.setVisibility(GONE);
        handleVisibilitySeekbarPortrait(VISIBLE);
        setDisplayIconEolia(isEoliaMode);
        presetNameText.setVisibility(GONE);
        TalkState talkState = getTalkState();
        if (micIcon.isEnabled()) {
            if (talkState == TalkState.CALL_MUTUAL_TALK) {
                micIcon.setImageResource(R.drawable.talk_2way_white_act);
            } else {
                micIcon.setImageResource(R.drawable.ic_mic_grey);
            }
        }
        liveStartFrame.setVisibility(GONE);
        enableDisablePanTilt();
        // With a fixed toolbar the bottom bar stays hidden. Otherwise the portrait bar is
        // re-anchored above the portrait bottom bar, and the value 0 clears any earlier
        // ALIGN_PARENT_BOTTOM rule.
        if (!fixedToolbar) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, R.id.ln_bar_bottom_portrait);
            bottomPortraitBar.setLayoutParams(params);
            buttonBottom.setVisibility(GONE);
            openIcon.setVisibility(VISIBLE);
            // The enable button stays disabled for camera index 1.
            if (cameraController.cameraIndex == 1) {
                enableButton.setEnabled(false);
            }
            btmBarLayout.setVisibility(VISIBLE);
        } else {
            btmBarLayout.setVisibility(GONE);
        }
    }

    public boolean isPanelHidden() {
        return fixedToolbar;
    }

    public void enableDisablePanTilt() {
        CameraLogger.logTrace("Petcamera enableDisablePanTilt");
        Activity mainActivity = cameraController.getActivity();
        HdcamerasHomeActivity homeActivity = null;
        boolean isLandScapeMode = false;
        // Orientation is read only from HdcamerasHomeActivity. Any other or missing activity is
        // treated as portrait.
        if (mainActivity != null && mainActivity instanceof HdcamerasHomeActivity) {
            homeActivity = (HdcamerasHomeActivity) mainActivity;
            isLandScapeMode = homeActivity.isLandscape();
        }
        // Pan/tilt is enabled only when this is not camera index 1, the secondary surface is
        // ready, no camera was auto-opened, and the view is live. Otherwise control falls through
        // to the disabling branch below.
        if (cameraController.cameraIndex != 1 && secondaryStream.isSurfaceReady() && (!isShowActionLogDetectArea2() || cameraController.cameraIndex != 1) && !cameraController.hasAutoOpenedCamera && !cameraController.isNotLive()) {
            if (isLandScapeMode) {
                horizontalPanSeekBarSub.setEnableForCircle(true);
                landscapeVerticalSeek.setEnableForCircle(true);
                setEnableBottomLandscape(true);
            } else {
                horizontalPanSeekBar.setEnableForCircle(true);
                portraitVerticalSeek.setEnableForCircle(true);
                setEnableBottomPortrait(true);
            }
            checkActivityCountSet();
            return;
        }
        if (isLandScapeMode) {
            horizontalPanSeekBarSub.setEnableForCircle(false);
            landscapeVerticalSeek.setEnableForCircle(false);
            buttonTop.setVisibility(GONE);
            setEnableBottomLandscape(false);
            if (secondaryStream.isSurfaceReady() && !cameraController.hasAutoOpenedCamera && !cameraController.isNotLive()) {
                landscapeIconA.setEnabled(true);
                landscapeIconB.setEnabled(true);
                leftIcon.setEnabled(true);
                controlIconLeft.setEnabled(true);
            }
        } else {
            horizontalPanSeekBar.setEnableForCircle(false);
            portraitVerticalSeek.setEnableForCircle(false);
            setEnableBottomPortrait(false);
            if (secondaryStream.isSurfaceReady() && !cameraController.hasAutoOpenedCamera && !cameraController.isNotLive()) {
                portraitIconA.setEnabled(true);
                portraitIconB.setEnabled(true);
                leftIcon.setEnabled(true);
                controlIconLeft.setEnabled(true);
            }
        }
        // Only the disabling path clears the auto-open flag. The next call can then enable the
        // controls. The enabling path returns early, and it can only be reached with the flag
        // already false.
        cameraController.hasAutoOpenedCamera = false;
    }

    /**
     * isFirstNotify is cleared before the listeners are reattached, so the next seek bar
     * notification is treated as the first one.
     */
    public void resetPanTiltSeekbars() {
        isFirstNotify = false;
        horizontalPanSeekBar.attachChangeListener();
        portraitVerticalSeek.attachChangeListener();
        horizontalPanSeekBarSub.attachChangeListener();
        landscapeVerticalSeek.attachChangeListener();
    }

    /**
     * A preset list layout that exists but is GONE or INVISIBLE counts as not showing.
     */
    public boolean isShowingPresetList() {
        CameraLogger.logTrace("Petcamera isShowingPresetList");
        View v = cameraController.getActivity().findViewById(com.zennolor.jp.apcpbdhdcam.R.id.petcam_preset_list_layout);
        return v != null && v.getVisibility() == VISIBLE;
    }

    private TextView presetNameText;
    private PresetAdapter presetAdapter;

    public void hideSecondDialog() {
        if (presetDialog != null) {
            presetDialog.dismiss();
        }
    }

    private Dialog presetDialog;

    public boolean isAllowScroll() {
        return allowScroll;
    }

    public boolean isFlinging() {
        return flinging;
    }

    /**
     * An empty name together with index -1 means no preset is selected.
     */
    private String presetName = "";
    private int presetIndex = -1;

    /**
     * This only ever clears the flag. A false value stays false.
     */
    public void toggleSelectionFlag() {
        if (isDisplayed)
            isDisplayed = !isDisplayed;
    }

    /**
     * This acts only while a name is shown. An empty name leaves the label untouched. If the
     * stored preset at presetIndex is no longer set, the name, the local index and the persisted
     * index are all cleared together.
     */
    public void updatePresetLabel() {
        if (!presetName.isEmpty()) {
            if (presetIndex != -1) {
                // presetIndex is used directly as an array index into the base camera's list. It
                // must be a valid slot whenever it is not -1.
                DetectionArea _area = cameraSettings.getTopCameraList(cameraSettings.getBaseViannaId())[presetIndex];
                CameraLogger.logTrace("Petcameara preset = " + presetIndex +  " isSet = " + _area.readIsSet());
                presetName = truncateName(_area.readName());
                if (!_area.readIsSet()) {
                    presetName = "";
                    presetIndex = -1;
                    cameraSettings.setPresetIndex(-1);
                }
            } else {
                presetName = "";
                presetIndex = -1;
            }
            presetNameText.setText(presetName);
        }
    }

    /**
     * Only enabled presets are written. A JSON failure is logged and drops just that entry. An
     * empty or fully disabled list yields an empty array.
     */
    public JSONArray buildPresetJsonArray(ArrayList<DetectionArea> presetList) {
        JSONArray presetJson = new JSONArray();
        for (DetectionArea presetArea : presetList) {
            if (presetArea.isEnabled()) {
                try {
                    JSONObject presetObj = new JSONObject();
                    presetObj.put("positionKind", 1);
                    presetObj.put("registKind", 0);
                    presetObj.put("positionNo", presetArea.readPositionNo());
                    presetObj.put("name", presetArea.readName());
                    presetJson.put(presetObj);
                } catch (JSONException e) {
                    CameraLogger.logErrorTrace(e.getMessage());
                }
            }
        }
        return presetJson;
    }

    @Override
    public void showErrorMessage(int textResourceId) {
        showErrorMessageWithGravity(textResourceId, null, false);
    }

    @Override
    public void sendPresetCommand(int position, int action, int label, String name, int registKind, JSONArray positions) {
        cameraController.sendPositionRegist(position, action, label, name, registKind, positions);
    }

    /**
     * A null gravity centres the text on both axes. useMiniText shrinks the whole message to 60%
     * of its size.
     */
    public void showErrorMessageWithGravity(int textId, Integer gravity, boolean useMiniText) {
        CameraLogger.logTrace("Petcamera dispErrorMes");
        if (gravity == null) {
            errorText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        } else {
            errorText.setGravity(gravity);
        }
        SpannableStringBuilder word = new SpannableStringBuilder();
        final Activity activity = cameraController.getActivity();
        // The text is added only while the fragment is attached and has an activity. Otherwise the
        // label is left empty.
        if (cameraController.isAdded() && activity != null)
            word.append(cameraController.getResources().getString(textId));

        if (useMiniText) {
            word.setSpan(new RelativeSizeSpan(0.6f), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set size
        }
        errorText.setText(word);
        connectingSubLayout.setVisibility(View.GONE);
        connectingTopLoading.setVisibility(View.GONE);
        // The error view is always shown, but the message text is hidden while disconnected.
        if (!connected) {
            errorText.setVisibility(View.GONE);
        } else {
            errorText.setVisibility(View.VISIBLE);
        }
        connectionIcon.setVisibility(VISIBLE);
        connectingLayout.setVisibility(VISIBLE);
        loadingView.setVisibility(View.GONE);
        cameraIcon.setVisibility(VISIBLE);
        errorContainer.setVisibility(VISIBLE);
        setEnalbleForButtonLiveViewTop013(false);
        closeIconImage.setVisibility(View.GONE);
        actionLogLayout.setVisibility(View.GONE);
        handleVisibilitySeekbarPortrait(GONE);
        liveFrame.setVisibility(GONE);
        closeFrame.setVisibility(GONE);
        statusLayout.setVisibility(INVISIBLE);
        bottomLayout3.setVisibility(GONE);
        openFrameB.setVisibility(View.GONE);
        // If playback started while the live-start frame was up, the content frame is brought back
        // in its place.
        if (cameraController.isPlaying() && liveStartFrame.getVisibility() == VISIBLE) {
            contentFrame.setVisibility(VISIBLE);
            liveStartFrame.setVisibility(GONE);
        }
        connectionIcon.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
        cameraIcon.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
        // This must run after the live-start frame visibility changes above, because the talk
        // bar's anchor depends on it.
        updateBottomLayoutRule();
    }

    /**
     * While recording, the rec icon replaces the lullaby panel. Otherwise the rec icon becomes
     * INVISIBLE, so it keeps its space, and the lullaby panel takes the given visibility. It is
     * indented only while playing.
     */
    public void setRecIconVisibility2(int visibility, boolean isRec) {
        CameraLogger.logTrace("Petcamera setRecIconVisibility");
        if (isRec) {
            recIconLayout.setVisibility(visibility);
            lullabyPanel.setVisibility(GONE);
        } else {
            if (cameraController.isPlaying()) {
                Resources resources = cameraController.getActivity().getResources();
                int paddingLeft = (int) resources.getDimension(com.zennolor.jp.apcpbdhdcam.R.dimen.hdcameras_padding_10);
                lullabyPanel.setPadding(paddingLeft, 0, 0, 0);
            } else {
                lullabyPanel.setPadding(0, 0, 0, 0);
            }
            recIconLayout.setVisibility(INVISIBLE);
            lullabyPanel.setVisibility(visibility);
        }
    }

    public void startRecordingTimer(long startTime) {
        CameraLogger.logTrace("recording new recording at: " + startTime);
        // In record mode 4 the labels show a fixed REC text and no timer is started.
        if (recordMode == 4) {
            recLabelTop.setText(R.string.hdcameras_rec);
            recLabel.setText(R.string.hdcameras_rec);
            return;
        }
        // Any running timer is cancelled first, so only one timer writes to the two REC labels.
        cancelRecordingTimer();
        recordingTimer = new ElapsedTimer(Long.MAX_VALUE, 1000L);
        recordingTimer.setStartTime(startTime);
        recordingTimer.setPrimaryView(recLabel);
        recordingTimer.setSecondaryView(recLabelTop);
        recordingTimer.start();
    }

    /**
     * Every autotrack button's drawable and text colour follow the settings flag.
     */
    public void setResourceImageAutoTrack() {
        CameraLogger.logTrace("Petcamera setResourceImageAutoTrack");
        setAutoTrackFlag(cameraSettings.hasAutotrack());
        if (!cameraSettings.hasAutotrack()) {
            autoTrackButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.petcameras_selector_bt_autotrack_off), null, null);
            autoTrackButton.setTextColor(getResources().getColor(R.color.hdcameras_color_auto_track_off));

            autoTrackButtonHori.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.petcameras_selector_bt_autotrack_off_hori), null, null);
            autoTrackButtonHori.setTextColor(getResources().getColor(R.color.hdcameras_color_auto_track_off_hori));

            autoTrackButtonTop.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.petcameras_selector_bt_autotrack_off_top013), null, null);
            autoTrackButtonTop.setTextColor(getResources().getColor(R.color.hdcameras_color_auto_track_off));
            panIconA.setImageResource(R.drawable.hdcameras_selector_icon_pan_2);
            landscapeRecIcon.setImageResource(R.drawable.hdcameras_selector_icon_pan_2);
        } else {

            // The pan icons switch to the auto image only while the panel is shown. With the panel
            // hidden they keep their previous image.
            if (!isPanelHidden()) {
                autoTrackLabel.setVisibility(View.GONE);
                landscapeRecIcon.setImageResource(R.drawable.selector_icon_pan_auto);
                panIconA.setImageResource(R.drawable.selector_icon_pan_auto);
            }
            autoTrackButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.petcameras_selector_bt_autotrack_on), null, null);
            autoTrackButton.setTextColor(getResources().getColorStateList(R.color.hdcameras_color_text_auto_track));

            autoTrackButtonHori.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.petcameras_selector_bt_autotrack_on_hori), null, null);
            autoTrackButtonHori.setTextColor(getResources().getColorStateList(R.drawable.hdcameras_selector_auto_track_color_hori));

            autoTrackButtonTop.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.petcameras_selector_bt_auto_track_on_top013), null, null);
            autoTrackButtonTop.setTextColor(getResources().getColorStateList(R.color.hdcameras_color_text_auto_track));
        }
    }

    /**
     * Default images are set first and then replaced for mutual talk, so every other talk state
     * gets the defaults.
     */
    public void setImageNoAct() {
        CameraLogger.logTrace("Petcamera setImageNoAct");
        talkMicTop.setImageResource(R.drawable.hdcameras_selector_bt_voice_in_top_2);
        micIcon.setImageResource(R.drawable.ic_mic_grey);
        controlIconE.setImageResource(R.drawable.ic_mic_white);

        if (getTalkState() == TalkState.CALL_MUTUAL_TALK) {
            talkMicTop.setImageResource(R.drawable.hdcameras_selector_bt_voice_mutual_in_top);
            micIcon.setImageResource(R.drawable.talk_2way_white_act);
            controlIconE.setImageResource(R.drawable.talk_2way_yoko_act);
        }
    }

    /**
     * Resetting applies the inverse of the current scale to the stream, centred on panX/panY. For
     * example, a scale of 2.0 gives a ratio of 0.5. Nothing happens when there is no stream or
     * view, or when the scale is already 1.0.
     */
    public void resetRatioVideo() {
        if (secondaryStream != null && subView != null && subView.getScale() != 1.0F) {
            CameraLogger.logTrace("resetRatioVideo");
            PanTiltController panTiltController = subView;
            float zoomScale = 1.0F / subView.getScale();
            secondaryStream.setVideoRatio(panX, panY, zoomScale);
            subView.resetScale();
        }
    }

    /**
     * This resets only the view's scale. Unlike resetRatioVideo, the stream ratio is left as it
     * is.
     */
    public void refreshZoomRatio() {
        if (subView != null)
            subView.resetScale();
    }

    public void notifyPresetListChanged() {
        if (presetAdapter != null) {
            presetAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The talk bar sits below the pet video layout when the live-start frame is GONE, and below
     * the shutter layout otherwise. Call this after every change to that frame's visibility.
     */
    public void updateBottomLayoutRule() {
        RelativeLayout.LayoutParams btmLayoutParam = (RelativeLayout.LayoutParams) talkTopLayout.getLayoutParams();
        int layoutId = liveStartFrame.getVisibility() == GONE ? R.id.hdcameras_main_video_layout_pet : R.id.hdcameras_main_video_layout_shutter;
        btmLayoutParam.addRule(RelativeLayout.BELOW, layoutId);
        talkTopLayout.setLayoutParams(btmLayoutParam);
    }
}
