package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.util.Pair;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.VideoViewHolder;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekBarLighting;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekbarHorizontalPantil;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekbarVerticalPantil;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasDrawCircleTutorial;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFrameLayout;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasLoadingView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

import java.util.ArrayList;

/**
 * Live view screen for a pet camera. It keeps separate portrait, landscape and playback control
 * sets and switches their visibility and enabled state. Click and touch handling goes to the
 * fragment passed to setHdcamerasTopFragment.
 */
public class PETCameraView extends HdcamerasFrameLayout implements
        GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, TouchHandler.GestureListener, PresetAdapter.PresetListener {
    private VideoViewHolder liveViewPanel;
    private HdcamerasFrameLayout contentFrame;
    private VideoViewHolder secondaryStream;
    private TopViewDelegate viewDelegate;
    private TouchHandler touchHandler;
    private ImageView recIcon;
    private TextView recLabel;
    private FrameLayout presetFrame;
    private ImageView enableButton;
    private LinearLayout connectingSubLayout;
    public ImageView centerIcon;
    private ImageView landscapeSnapIcon;
    private ImageView portraitRecIcon;
    private ImageView portraitZoomOutIcon;
    private ImageView landscapeZoomInIcon;
    private ImageView portraitZoomInIcon;
    private ImageView landscapeZoomOutIcon;
    private ImageView portraitPresetIcon;
    private ImageView landscapePresetIcon;
    private ImageView portraitFocusIcon;
    private ImageView landscapeFocusIcon;
    private TextView autoTrackLabel;
    private ImageView landscapeRecIcon;
    private GestureDetector gestureDetector;
    private ImageView portraitMuteIcon;
    private ImageView portraitPhotoIcon;
    private FrameLayout closeFrame;
    private FrameLayout shutterTopFrame;
    private ImageView portraitSettingsIcon;
    private ImageView portraitFlipIcon;
    private HdcamerasLoadingView loadingView;
    private LinearLayout statusLayout;
    private LinearLayout btmBarLayout;
    private ImageView leftIconTop;
    private ImageView leftIconMiddle;
    private ImageView leftIconLower;
    private ImageView micIcon;
    private ImageView homeButtonImage;
    private ImageView portraitLockIcon;
    private Button autoTrackButton;
    private ImageView leftIcon;
    private CustomSeekbarHorizontalPantil horizontalPanSeekBar;
    private CustomSeekbarHorizontalPantil landscapeHorizontalSeek;
    private CustomSeekbarVerticalPantil portraitVerticalSeek;
    private CustomSeekbarVerticalPantil landscapeVerticalSeek;
    private CustomSeekBarLighting lightingSeekBarTop;
    private CustomSeekBarLighting landscapeLightingSeek;
    private CustomSeekBarLighting lightingSeekBar;
    private Button autoTrackButtonTop;
    private Button buttonBottom;
    private ImageView portraitSnapIcon;
    public ImageView landscapeCenterIcon;
    private HorizontalScrollView bottomScrollView;
    private ImageView controlIconLeft;
    private ImageView controlIconB;
    private ImageView controlIconC;
    private ImageView controlIconD;
    private ImageView controlIconE;
    private ImageView cameraPositionIcon;
    private ImageView landscapeLockIcon;
    private Button autoTrackButtonHori;
    private ImageView iconSetC;
    private ImageView landscapeBackIcon;
    private ImageView settingsIconTop;
    private LinearLayout landscapeBottomLayout;
    private RelativeLayout closedShutterLayout;
    private ImageView photoIcon;
    private ImageView photoStopIcon;
    private ImageView recStopIcon;
    private ImageView talkMicTop;
    private ImageView playbackToolIcon;
    private ImageView playbackPhotoIcon;
    private FrameLayout btmToolBarFrame;
    private FrameLayout landscapeFrame;
    private ImageView landscapeSettingsIcon;
    private ImageView landscapeFlipIcon;
    private ImageView bitrateIconA;
    private ImageView bitrateIconB;
    private ImageView landscapeMuteIcon;
    private FrameLayout shutterFrame;
    private RelativeLayout bottomBarRelative;
    private ImageView closeIconImage;
    private ImageView muteIcon2;
    private ImageView recTopIcon;
    private Button buttonTop;
    private LinearLayout leftPantilLayout;
    private LinearLayout rightPantilLayout;
    private ImageView recordIconTop;
    private ImageView stopIconTop;
    private ImageView recStopIconTop;
    private ImageView rectangleButtonLeft;
    private ImageView bottomWindowIcon;
    private ImageView bottomWindowIconAlt;
    private ImageView portraitIconA;
    private ImageView portraitIconB;
    private ImageView landscapeIconA;
    private ImageView landscapeIconB;
    private ImageView dirIconA;
    private ImageView dirIconB;
    private int baseHeight;
    private HdcamerasTopFragment cameraController;
    private ImageView extraIcon;
    public HdcamerasDrawCircleTutorial circleTutorial;
    protected boolean active;
    RelativeLayout.LayoutParams layoutParams;
    private int lastStatusR = -1;
    private int selectedIndex = -1;
    private boolean allowScroll = true;
    private boolean flinging = false;
    private boolean clickAutoTrack = false;
    private boolean fixedToolbar = false;
    private int frameHeight = 0;
    public ViewMode viewMode = ViewMode.VIEW;
    public ArrayList<DetectionArea> presetList = new ArrayList<DetectionArea>();

    private CameraSettings cameraSettings = CameraSettings.getInstance();

    private boolean isCallEnabled = false;

    private Pair<Boolean, Boolean> talkPairState = Pair.create(null, null);

    private boolean firstResume = true;

    /**
     * The open-button handler runs only on a resume after the first, and only while the panel is
     * shown.
     */
    public void notifyOnResume() {
        CameraLogger.logTrace("Petcamera notifyOnResume");
        if (!firstResume && !isPanelHidden())
            handleOpenButton();
        // Both holders are told not to drop their renderer on surface destruction before being
        // marked ready. The two streams are always handled together.
        liveViewPanel.setDestroyRendererOnSurfaceDestroyed(false);
        secondaryStream.setDestroyRendererOnSurfaceDestroyed(false);
        liveViewPanel.setSurfaceReady();
        secondaryStream.setSurfaceReady();
    }

    public void releaseLinks() {
        NetworkController.getInstance().unbindViews(liveViewPanel, secondaryStream);
    }

    public void notifyUpdateView() {
        CameraLogger.logTrace("Petcamera notifyUpdateView");

        statusLayout.setVisibility(View.INVISIBLE);
        showErrorMessage(R.string.hdcameras_connecting);
        // The talk state pair is cleared to two nulls. Code reading it must not unbox either value
        // without a null check.
        talkPairState = Pair.create(null, null);
        // Toolbar icons are disabled while showing the connecting message. They remain so until a
        // later call enables them.
        setBtmToolBarIconEnable(false);
        resetLayout();
        updateButtonVisibility();
        checkFirmUpdate();
    }

    public void setAudioStreamMuted(boolean mute) {
        // active holds the mute flag. setIconMuteLandscape reads it to decide whether the mute
        // icon may appear.
        active = mute;
    }

    public void setBaseDisplayHeight(int height) {
        CameraLogger.logTrace("Petcamera setBaseDisplayHeight");
        // Base height is the given height minus the toolbar height. For example, 1920 px with a
        // 168 px toolbar gives 1752 px.
        this.baseHeight = height - getResources().getDimensionPixelSize(R.dimen.hdcameras_home_toolbar_height);
        // getHeight returns 0 if the content frame has not been laid out yet.
        frameHeight = contentFrame.getHeight();
    }

    public void setBitrateIconVisibility(int visibility) {
        CameraLogger.logTrace("Petcamera setBitrateIconVisibility");
        // Visibility changes only when both icons have a drawable. Otherwise both keep their
        // current state, so one never shows without the other.
        if (bitrateIconA.getDrawable() != null && bitrateIconB.getDrawable() != null) {
            bitrateIconA.setVisibility(visibility);
            bitrateIconB.setVisibility(visibility);
        }
    }

    public void setBtmBarVisibility(int visibility) {
        CameraLogger.logTrace("Petcamera setBtmBarVisibility");
        btmBarLayout.setVisibility(visibility);
        // For device kinds other than two, six and seven, the landscape bottom layout is always
        // GONE here. This holds even when the bar itself is made visible.
        if (!cameraSettings.isDeviceKindTwo() && !cameraSettings.isDeviceKindSix() && !cameraSettings.isDeviceKindSeven()) {
            landscapeBottomLayout.setVisibility(View.GONE);
        }
    }

    /***
     * Function: Enable/disable change view buttons
     *
     * @param check
     */
    public void setBtmChangeViewEnable(boolean check) {
        if (cameraSettings.isDeviceKindTwo() || cameraSettings.isDeviceKindSix() || cameraSettings.isDeviceKindSeven()) {
            setColorTextAutoTrack(cameraSettings.hasAutotrack());
            if (cameraController.isPlaying()) {
                buttonTop.setEnabled(check);
                // Direction icons stay disabled during either kind of call, even when check is
                // true. The same rule is applied to the landscape and portrait icon pairs below.
                if (getTalkState() == TalkState.CALL_PRESS_TALK || getTalkState() == TalkState.CALL_MUTUAL_TALK) {
                    dirIconA.setEnabled(false);
                    dirIconB.setEnabled(false);
                } else {
                    dirIconA.setEnabled(check);
                    dirIconB.setEnabled(check);
                }
                playbackPhotoIcon.setEnabled(check);
                closeIconImage.setEnabled(check);
            } else {
                // The host activity must be an HdcamerasHomeActivity. Any other activity throws
                // ClassCastException here, and a detached fragment gives a null activity.
                if (((HdcamerasHomeActivity) cameraController.getActivity()).isLandscape()) {
                    landscapeCenterIcon.setEnabled(check);
                    controlIconLeft.setEnabled(check);
                    landscapeMuteIcon.setEnabled(check);
                    cameraPositionIcon.setEnabled(check);
                    autoTrackButtonHori.setEnabled(check);
                    // Lock icons need both the enable flag and isCallEnabled. check alone is never
                    // enough.
                    landscapeLockIcon.setEnabled(check && isCallEnabled);
                    landscapeSettingsIcon.setEnabled(check);
                    landscapeFlipIcon.setEnabled(check);
                    landscapeVerticalSeek.setEnabled(check);
                    landscapeHorizontalSeek.setEnabled(check);
                    if (getTalkState() == TalkState.CALL_PRESS_TALK || getTalkState() == TalkState.CALL_MUTUAL_TALK) {
                        landscapeIconA.setEnabled(false);
                        landscapeIconB.setEnabled(false);
                    } else {
                        landscapeIconA.setEnabled(check);
                        landscapeIconB.setEnabled(check);
                    }

                } else {
                    leftIcon.setEnabled(check);
                    centerIcon.setEnabled(check);
                    portraitMuteIcon.setEnabled(check);
                    portraitSettingsIcon.setEnabled(check);
                    portraitFlipIcon.setEnabled(check);
                    horizontalPanSeekBar.setEnabled(check);
                    portraitVerticalSeek.setEnabled(check);
                    autoTrackButton.setEnabled(check);
                    portraitLockIcon.setEnabled(check && isCallEnabled);
                    homeButtonImage.setEnabled(check);
                    if (getTalkState() == TalkState.CALL_PRESS_TALK || getTalkState() == TalkState.CALL_MUTUAL_TALK) {
                        portraitIconA.setEnabled(false);
                        portraitIconB.setEnabled(false);
                    } else {
                        portraitIconA.setEnabled(check);
                        portraitIconB.setEnabled(check);
                    }
                }
            }
        } else {
            // For other device kinds, the lighting seek bars are touched only for kind three.
            if (cameraController.isPlaying()) {
                if (cameraSettings.isDeviceKindThree()) {
                    lightingSeekBar.setEnabled(check);
                }
                playbackPhotoIcon.setEnabled(check);
                playbackToolIcon.setEnabled(check);
                closeIconImage.setEnabled(check);
            } else {
                if (((HdcamerasHomeActivity) cameraController.getActivity()).isLandscape()) {
                    controlIconLeft.setEnabled(check);
                    landscapeMuteIcon.setEnabled(check);
                    landscapeFlipIcon.setEnabled(check);
                    if (cameraSettings.isDeviceKindThree()) {
                        landscapeLightingSeek.setEnabled(check);
                    }
                } else {
                    leftIcon.setEnabled(check);
                    portraitFlipIcon.setEnabled(check);
                    if (cameraSettings.isDeviceKindThree()) {
                        lightingSeekBarTop.setEnabled(check);
                    }
                }
            }
        }
    }

    public void setBtmIconVisibility(int visibility) {
        presetFrame.setVisibility(visibility);
    }

    /***
     * Function: icon record
     *
     * @param isRecording
     */
    public void setBtmRecIcon(boolean isRecording) {
        CameraLogger.logTrace("Petcamera setBtmRecIcon : " + isRecording);
        if (isRecording) {
            // INVISIBLE keeps a view's space while GONE releases it. The record and photo slots
            // therefore keep their width as icons swap.
            photoIcon.setVisibility(View.INVISIBLE);
            recStopIcon.setVisibility(View.VISIBLE);
            photoStopIcon.setVisibility(View.GONE);
            recordIconTop.setVisibility(View.INVISIBLE);
            recStopIconTop.setVisibility(View.VISIBLE);
            stopIconTop.setVisibility(View.GONE);
            recIcon.setVisibility(View.VISIBLE);
            recLabel.setVisibility(View.VISIBLE);
            leftIconTop.setVisibility(View.INVISIBLE);
            controlIconB.setVisibility(View.INVISIBLE);
            leftIconMiddle.setVisibility(View.GONE);
            controlIconC.setVisibility(View.GONE);
            leftIconLower.setVisibility(View.VISIBLE);
            controlIconD.setVisibility(View.VISIBLE);
        } else {
            photoStopIcon.setVisibility(View.VISIBLE);
            recStopIcon.setVisibility(View.GONE);
            photoIcon.setVisibility(View.VISIBLE);
            stopIconTop.setVisibility(View.VISIBLE);
            recStopIconTop.setVisibility(View.GONE);
            recordIconTop.setVisibility(View.VISIBLE);
            recIcon.setVisibility(View.GONE);
            recLabel.setVisibility(View.GONE);
            leftIconTop.setVisibility(View.VISIBLE);
            controlIconB.setVisibility(View.VISIBLE);
            leftIconMiddle.setVisibility(View.VISIBLE);
            controlIconC.setVisibility(View.VISIBLE);
            leftIconLower.setVisibility(View.GONE);
            controlIconD.setVisibility(View.GONE);
        }
    }

    /***
     * Function: Enable or disable the toolbar buttons
     *
     * @param isEnable
     */
    public void setBtmToolBarIconEnable(boolean isEnable) {
        CameraLogger.logTrace("Petcamera setBtmToolBarIconEnable");
        portraitSettingsIcon.setEnabled(isEnable);
        portraitFlipIcon.setEnabled(isEnable);
        landscapeFlipIcon.setEnabled(isEnable);
        landscapeSettingsIcon.setEnabled(isEnable);
        leftIcon.setEnabled(isEnable);
        updateToolbar();

        enableButton.setEnabled(isEnable);
        leftIconTop.setEnabled(isEnable);
        leftIconMiddle.setEnabled(isEnable);
        leftIconLower.setEnabled(isEnable);
        micIcon.setEnabled(isEnable);
        bottomWindowIcon.setEnabled(isEnable);
        bottomWindowIconAlt.setEnabled(isEnable);
        controlIconB.setEnabled(isEnable);
        controlIconC.setEnabled(isEnable);
        controlIconD.setEnabled(isEnable);
        controlIconE.setEnabled(isEnable);
        iconSetC.setEnabled(isEnable);

        // Each mic drawable is swapped together with the enabled state. This overwrites any talk
        // drawable set earlier.
        if (isEnable) {
            micIcon.setImageResource(R.drawable.ic_mic_grey);
            controlIconE.setImageResource(R.drawable.ic_mic_white);
        } else {
            micIcon.setImageResource(R.drawable.ic_mic_grey_disable);
            controlIconE.setImageResource(R.drawable.ic_mic_white_disable);
        }
    }

    public void setBtmToolBarVisibility(int visibility) {
        CameraLogger.logTrace("Petcamera setBtmToolBarVisibility");

        // shutter status 1: closed, 0: open
        if (getShutterStatus() == 1 && visibility == View.VISIBLE) {
            closedShutterLayout.setVisibility(View.VISIBLE);
            landscapeFrame.setVisibility(View.GONE);

            bottomBarRelative.setVisibility(View.GONE);
            autoTrackButtonTop.setVisibility(View.GONE);
            btmToolBarFrame.setVisibility(View.GONE);
            statusLayout.setVisibility(View.INVISIBLE);
            // When the shutter is closed, the requested visibility is forced to GONE. This keeps
            // shutterFrame hidden and skips both blocks below that run only on VISIBLE, so the
            // talk drawable and bar layout are left as they are.
            visibility = View.GONE;
        }
        // Any shutter status other than 0 or 1 leaves these layouts as they were. For status 1
        // with a non-VISIBLE request, the closed-shutter layout is not shown either.
        if (getShutterStatus() == 0) {
            closedShutterLayout.setVisibility(View.GONE);
            bottomBarRelative.setVisibility(View.VISIBLE);
            landscapeFrame.setVisibility(View.VISIBLE);
            // This may be undone below: when visibility is VISIBLE and the toolbar is not fixed,
            // autoTrackButtonTop is hidden again, so the order of these two blocks matters.
            autoTrackButtonTop.setVisibility(View.VISIBLE);
        }
        shutterFrame.setVisibility(visibility);
        // In a mutual-talk call, the two-way talk drawable replaces the mic icon whenever the
        // toolbar becomes visible.
        if (visibility == View.VISIBLE) {
            if (getTalkState() == TalkState.CALL_MUTUAL_TALK) {
                controlIconE.setImageResource(R.drawable.talk_2way_yoko_act);
            } else {
                controlIconE.setImageResource(R.drawable.ic_mic_white);
            }
        }
        if (visibility == View.VISIBLE) {
            if (!fixedToolbar) {
                // addRule with a subject of 0 removes the rule. The bottom anchor is dropped first
                // so that it cannot conflict with the ABOVE rule that places the bar above the
                // gray foundation view. Nothing changes on screen until setLayoutParams runs.
                layoutParams = (RelativeLayout.LayoutParams) bottomBarRelative.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.rl_gray_foudation_bottom_horizontal);
                bottomBarRelative.setLayoutParams(layoutParams);
                autoTrackButtonTop.setVisibility(View.GONE);
                landscapeFrame.setVisibility(View.VISIBLE);
                enableDisablePanTilt();
            }
        }
    }

    public void setCheckFlingHasCall(boolean flinging) {
        this.flinging = flinging;
    }

    public void setCheckHasFling(boolean hasFling) {
        this.allowScroll = hasFling;
    }

    public void setClickAutoTrack(boolean clickAuto) {
        this.clickAutoTrack = clickAuto;
    }

    public void setDisplayPantilLandscape(int visibility) {
        CameraLogger.logTrace("Petcamera setDisplayPantilLandscape : " + visibility);

        // Portrait seek bars are always hidden first, so only the landscape set can be shown.
        handleVisibilitySeekbarPortrait(View.GONE);
        handleVisibilitySeekbarLandscape(visibility);
        shutterTopFrame.setVisibility(View.GONE);
        closeFrame.setVisibility(View.GONE);
        // Outside playback the toolbar frame is shown, but it is hidden again just below when the
        // pan-tilt is visible. Net effect: it stays shown only outside playback with the pan-tilt
        // hidden.
        if (!cameraController.isPlaying()) {
            btmToolBarFrame.setVisibility(View.VISIBLE);
            landscapeFrame.setVisibility(View.VISIBLE);
        }
        if (visibility == View.VISIBLE) {
            btmToolBarFrame.setVisibility(View.GONE);
            if (!fixedToolbar) {
                landscapeFrame.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setEnableBottomLandscape(boolean isEnable) {
        CameraLogger.logTrace("Petcamera setEnableBottomLandscape : " + isEnable);

        landscapeHorizontalSeek.setEnabled(isEnable);
        landscapeVerticalSeek.setEnabled(isEnable);
        // The landscape lighting seek bar is set enabled regardless of isEnable.
        landscapeLightingSeek.setEnabled(true);
        controlIconB.setEnabled(isEnable);
        controlIconC.setEnabled(isEnable);
        controlIconD.setEnabled(isEnable);
        controlIconE.setEnabled(isEnable);
        cameraPositionIcon.setEnabled(isEnable);
        landscapeLockIcon.setEnabled(isEnable && isCallEnabled);
        autoTrackButtonHori.setEnabled(isEnable);
        iconSetC.setEnabled(isEnable);
        landscapeSettingsIcon.setEnabled(isEnable);
        landscapeFlipIcon.setEnabled(isEnable);

        landscapeSnapIcon.setEnabled(isEnable);
        landscapeRecIcon.setEnabled(isEnable);
        landscapePresetIcon.setEnabled(isEnable);
        landscapeFocusIcon.setEnabled(isEnable);
        landscapeZoomInIcon.setEnabled(isEnable);
        landscapeZoomOutIcon.setEnabled(isEnable);

        autoTrackLabel.setEnabled(isEnable);

        // The enabled mic drawable is restored only when no call is active. This leaves the talk
        // drawable from setBtmToolBarVisibility in place during a call. Disabling always switches
        // to the disabled drawable.
        if (isEnable) {
            if (getTalkState() == TalkState.CALL_NON) {
                controlIconE.setImageResource(R.drawable.ic_mic_white);
            }
        } else {
            controlIconE.setImageResource(R.drawable.ic_mic_white_disable);
        }
        autoTrackButtonTop.setEnabled(isEnable);
        // The preset icons stay disabled for the whole call, whatever isEnable says. They come
        // back only when the talk state is CALL_NON.
        landscapeIconA.setEnabled(isEnable && getTalkState() == TalkState.CALL_NON);
        landscapeIconB.setEnabled(isEnable && getTalkState() == TalkState.CALL_NON);
        controlIconLeft.setEnabled(isEnable);
    }

    public void setEnableBottomPortrait(boolean isEnable) {
        CameraLogger.logTrace("Petcamera setEnableBottomPortrait : " + isEnable);

        horizontalPanSeekBar.setEnabled(isEnable);
        portraitVerticalSeek.setEnabled(isEnable);
        // The portrait lighting seek bar is set enabled regardless of isEnable.
        lightingSeekBarTop.setEnabled(true);
        portraitPhotoIcon.setEnabled(isEnable);
        portraitMuteIcon.setEnabled(isEnable);
        leftIconTop.setEnabled(isEnable);
        leftIconMiddle.setEnabled(isEnable);
        leftIconLower.setEnabled(isEnable);
        micIcon.setEnabled(isEnable);
        homeButtonImage.setEnabled(isEnable);
        portraitLockIcon.setEnabled(isEnable && isCallEnabled);
        autoTrackButton.setEnabled(isEnable);
        enableButton.setEnabled(isEnable);
        portraitSettingsIcon.setEnabled(isEnable);
        portraitFlipIcon.setEnabled(isEnable);
        portraitSnapIcon.setEnabled(isEnable);
        portraitRecIcon.setEnabled(isEnable);
        portraitPresetIcon.setEnabled(isEnable);
        portraitFocusIcon.setEnabled(isEnable);
        portraitZoomInIcon.setEnabled(isEnable);
        portraitZoomOutIcon.setEnabled(isEnable);
        if (isEnable) {
            // As in landscape, the grey mic drawable is restored only when no call is active.
            if (getTalkState() == TalkState.CALL_NON) {
                micIcon.setImageResource(R.drawable.ic_mic_grey);
            }
        } else {
            micIcon.setImageResource(R.drawable.ic_mic_grey_disable);
        }
        buttonBottom.setEnabled(isEnable);
        // Portrait preset icons also need the talk state to be CALL_NON.
        portraitIconA.setEnabled(isEnable && getTalkState() == TalkState.CALL_NON);
        portraitIconB.setEnabled(isEnable && getTalkState() == TalkState.CALL_NON);
        leftIcon.setEnabled(isEnable);
    }

    // Enables or disables the talk buttons while responding to a call
    public void setEnableTalkWhenResponding(boolean value) {
        // Only the three talk controls change here. Other toolbar icons keep their state.
        talkMicTop.setEnabled(value);
        micIcon.setEnabled(value);
        controlIconE.setEnabled(value);
    }

    public void setEnalbleForButtonLiveViewTop013(boolean check) {
        CameraLogger.logTrace("Petcamera setEnalbleForButtonLiveViewTop013 : " + check);

        if (cameraController != null) {
            // Enabling camera index 1 is a no-op and leaves every control as it was. Disabling
            // still goes through, so index 1 can be turned off here but never turned back on.
            if (cameraController.cameraIndex == 1 && check) {
                return;
            }

            if (cameraSettings.isDeviceKindTwo() || cameraSettings.isDeviceKindSix() || cameraSettings.isDeviceKindSeven()) {
                buttonTop.setEnabled(check);
            }

            // INVISIBLE rather than GONE keeps the close icon's space, so the pan-tilt rows do not
            // shift when it toggles. It shows only when enabling during playback.
            closeIconImage.setVisibility(check && cameraController.isPlaying() ? View.VISIBLE : View.INVISIBLE);
            // Children are enabled one by one because setEnabled on a layout does not change its
            // children. Null children are skipped.
            for (int i = 0; i < leftPantilLayout.getChildCount(); i++) {
                View childView = leftPantilLayout.getChildAt(i);
                if (childView != null) {
                    childView.setEnabled(check);
                }
            }

            for (int i = 0; i < rightPantilLayout.getChildCount(); i++) {
                View childView = rightPantilLayout.getChildAt(i);
                if (childView != null) {
                    childView.setEnabled(check);
                }
            }
        }
    }

    public void setHdcamerasTopFragment(HdcamerasTopFragment fragment) {
        // A null fragment is ignored. The previous controller and listeners stay in place, and the
        // gesture detector stays null if none was ever set.
        if (fragment != null) {
            this.cameraController = fragment;
            connectingSubLayout.setOnClickListener(fragment.getFilterClickListener());
            enableButton.setOnClickListener(fragment.getFilterClickListener());

            iconSetC.setOnClickListener(fragment.getFilterClickListener());
            recTopIcon.setOnClickListener(fragment.getFilterClickListener());
            leftIconTop.setOnClickListener(fragment.getFilterClickListener());
            homeButtonImage.setOnClickListener(fragment.getFilterClickListener());
            portraitLockIcon.setOnClickListener(fragment.getFilterClickListener());
            autoTrackButton.setOnClickListener(fragment.getFilterClickListener());
            buttonTop.setOnClickListener(fragment.getFilterClickListener());

            // These views get both a click and a touch listener. The touch listener runs first,
            // and a view's click fires only if that listener does not consume the event.
            autoTrackButton.setOnTouchListener(fragment.getScrollTouchListener());
            leftIconTop.setOnTouchListener(fragment.getScrollTouchListener());
            leftIconLower.setOnTouchListener(fragment.getScrollTouchListener());
            leftIconMiddle.setOnTouchListener(fragment.getScrollTouchListener());
            portraitMuteIcon.setOnTouchListener(fragment.getScrollTouchListener());
            portraitPhotoIcon.setOnTouchListener(fragment.getScrollTouchListener());
            homeButtonImage.setOnTouchListener(fragment.getScrollTouchListener());
            portraitLockIcon.setOnTouchListener(fragment.getScrollTouchListener());
            portraitIconB.setOnTouchListener(fragment.getScrollTouchListener());
            portraitIconA.setOnTouchListener(fragment.getScrollTouchListener());
            landscapeIconB.setOnTouchListener(fragment.getScrollTouchListener());
            landscapeIconA.setOnTouchListener(fragment.getScrollTouchListener());
            bottomScrollView.setOnTouchListener(fragment.getTouchListener());

            leftIcon.setOnClickListener(fragment.getFilterClickListener());
            controlIconB.setOnClickListener(fragment.getFilterClickListener());
            leftIconMiddle.setOnClickListener(fragment.getFilterClickListener());
            controlIconC.setOnClickListener(fragment.getFilterClickListener());
            leftIconLower.setOnClickListener(fragment.getFilterClickListener());
            controlIconD.setOnClickListener(fragment.getFilterClickListener());
            micIcon.setOnTouchListener(fragment.getControlTouchListener());
            controlIconE.setOnTouchListener(fragment.getControlTouchListener());
            talkMicTop.setOnTouchListener(fragment.getControlTouchListener());

            photoIcon.setOnClickListener(fragment.getFilterClickListener());
            playbackPhotoIcon.setOnClickListener(fragment.getFilterClickListener());

            landscapeMuteIcon.setOnClickListener(fragment.getMenuClickListener());

            cameraPositionIcon.setOnClickListener(fragment.getFilterClickListener());
            landscapeLockIcon.setOnClickListener(fragment.getFilterClickListener());

            autoTrackButtonHori.setOnClickListener(fragment.getFilterClickListener());

            controlIconLeft.setOnClickListener(fragment.getFilterClickListener());

            portraitIconA.setOnClickListener(fragment.getFilterClickListener());
            portraitIconB.setOnClickListener(fragment.getFilterClickListener());

            landscapeIconA.setOnClickListener(fragment.getFilterClickListener());
            landscapeIconB.setOnClickListener(fragment.getFilterClickListener());

            dirIconA.setOnClickListener(fragment.getFilterClickListener());
            dirIconB.setOnClickListener(fragment.getFilterClickListener());

            portraitMuteIcon.setOnClickListener(fragment.getFilterClickListener());
            portraitPhotoIcon.setOnClickListener(fragment.getFilterClickListener());

            // The gesture detector exists only after a non-null fragment has been set.
            this.gestureDetector = new GestureDetector(this);

            portraitFlipIcon.setOnClickListener(fragment.getFilterClickListener());
            portraitSettingsIcon.setOnClickListener(fragment.getFilterClickListener());

            landscapeFlipIcon.setOnClickListener(fragment.getFilterClickListener());
            landscapeSettingsIcon.setOnClickListener(fragment.getFilterClickListener());

            settingsIconTop.setOnClickListener(fragment.getFilterClickListener());
            landscapeBackIcon.setOnClickListener(fragment.getFilterClickListener());

            recordIconTop.setOnClickListener(fragment.getFilterClickListener());
            rectangleButtonLeft.setOnClickListener(fragment.getFilterClickListener());
            bottomWindowIcon.setOnClickListener(fragment.getFilterClickListener());
            bottomWindowIconAlt.setOnClickListener(fragment.getFilterClickListener());
            extraIcon.setOnClickListener(fragment.getFilterClickListener());

        }
    }

    public void setIconMuteLandscape(int visibility) {
        CameraLogger.logTrace("Petcamera setIconMuteLandscape");

        // The landscape mute icon shows only when all of these hold: audio is muted (active),
        // VISIBLE is requested, the toolbar is not fixed, and shutterFrame is GONE. INVISIBLE does
        // not count. In every other case it is GONE.
        if (active && visibility == View.VISIBLE && !fixedToolbar && shutterFrame.getVisibility() == View.GONE) {
            muteIcon2.setVisibility(visibility);
        } else {
            muteIcon2.setVisibility(View.GONE);
        }
    }

    public enum TalkState {
        /**
         * getValue gives 0 for no call, 1 for press-to-talk and 2 for mutual talk.
         */
        CALL_NON(0), CALL_PRESS_TALK(1), CALL_MUTUAL_TALK(2);
        private final int value;

        TalkState(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

}
