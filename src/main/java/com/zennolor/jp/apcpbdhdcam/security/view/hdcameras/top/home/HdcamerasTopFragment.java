package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.AndroidVideoView;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.RatingTracker;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.TutorialDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasBaseFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONArray;

// Holds the fragment's state fields and the click handling for the toolbar, camera and
// pet-camera view buttons.
public class HdcamerasTopFragment extends HdcamerasBaseFragment {
    public enum SubRequest {
        SUB_REQ_LOCK_PLAY_BACK,
        SUB_REQ_LOCK_PIR_DETECTION
    }

    /**
     * These are the timers started and cancelled through startTimer and cancelTimer, for example
     * the erase-bar timer restarted on landscape taps.
     */
    private enum TimerType {
        TIMER_SHORT_TOAST,
        TIMER_LONG_TOAST,
        TIMER_ERASE_BAR
    }

    private enum ViewMode {
        REC_LIST,
        CAMERA
    }

    private HdcamerasAnimationManager barController = null;
    private HdcamerasTopCameraView cameraView = null;
    private PETCameraView petCameraView = null;
    private LinearLayout bottomButtonBar = null;
    private ImageView changeViewButton = null;
    /**
     * The shared ThumbnailManager instance is used for saving captured pictures to the gallery.
     */
    ThumbnailManager appState = ThumbnailManager.getInstance();
    private int lastPresetButtonId = 0;
    private int deviceInUseCount = 0;
    private MediaActionSound shutterSound;

    PIRRecordingListAdapter petRecordAdapter;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private LinearLayout bottomBarLayout;
    private RecordingListAdapter recordingListAdapter;
    private JSONArray cloudRecordList;
    private int counter;
    private TutorialDialog tutorialDialog;

    public int cameraIndex;

    private SubRequest subRequest;

    private long lastUpdateTime;
    private long lastEventTime;

    private boolean streamStopPending;
    private View overlayView;

    public boolean hasAutoOpenedCamera = false;

    private boolean isTalking = false;
    private boolean explanationPending = false;

    /**
     * Called when click to tool bar
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menu_setting_h:
                    CameraLogger.logTrace("toolbar_land_settings");
                    barController.setLayoutVisible(false);
                    viewManager.showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
                    setTopMode((HdcamerasHomeActivity) getActivity(), UiEvent.CAMERA_COMMON_SETTING_DISP);
                    break;
            }
        }
    };
    private long lastTapTime;
    private long lastActionTime;

    /**
     * Called when click to bottom bar
     */
    private View.OnClickListener mainClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
            // In landscape any tap on the bottom bar restarts the erase-bar timer, so the bar
            // stays up while the user keeps using it.
            if (activity.isLandscape()) {
                startTimer(activity, TimerType.TIMER_ERASE_BAR);
            }
            switch (v.getId()) {
                case R.id.hdcameras_bt_full:
                    // Full screen is toggled only while video is playing. Taps at other times do
                    // nothing.
                    if (HdcamerasTopFragment.this.isPlaying()) {
                        CameraLogger.logTrace("bottom_toolbar_bt_full");
                        toggleFullScreen(activity);
                    }
                    break;
                case R.id.hdcameras_photo:
                case R.id.hdcameras_photo_h:
                case R.id.hdcameras_photo_in_top:
                case R.id.img_capture_bottom_top13:
                case R.id.img_capture_bottom_window_top13:
                case R.id.icon_shooting_image:
                case R.id.icon_shooting_image_h:
                    CameraLogger.logTrace("bottom_toolbar_photo");

                    // On Android M and later a missing storage permission stops the capture here.
                    // The fragment asks for the permission and marks the photo as pending, so no
                    // capture listener is registered and no shutter sound plays.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int result = PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.CAMERA);

                        if (result != PackageManager.PERMISSION_GRANTED) {
                            PermissionHelper.checkStoragePermission(HdcamerasTopFragment.this);
                            isPhotoPending = true;
                            return;
                        }
                    }

                    // The camera number is read at tap time, so the listener saves the picture
                    // under the camera that was selected when the button was pressed.
                    final int cameraNumber = settings.getSelectedCameraNumber();
                    // The capture goes to cameraView unless a BS camera without a user selection
                    // is active. In that case it goes to petCameraView.
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        cameraView.setOnCaptureListener(new AndroidVideoView.OnCaptureListener() {
                            @Override
                            public void onCapture(Bitmap bitmap) {
                                final int result = appState.saveToGallery(bitmap, cameraNumber);
                                // A result of 0 means the picture was saved. Any other value shows
                                // the device-memory-full dialog.
                                if(result == 0){
                                    showToast(activity, R.string.hdcameras_saved,true,false);
                                }else{
                                    activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA046_CAPTURE_DEVICE_MEMORY_FULL_ERROR));
                                }
                            }
                        });
                    } else {
                        petCameraView.setCaptureListener(new AndroidVideoView.OnCaptureListener() {
                            @Override
                            public void onCapture(Bitmap bitmap) {
                                int result = appState.saveToGallery(bitmap, cameraNumber);
                                if(result == 0){
                                    showToast(activity, R.string.hdcameras_saved,true,false);
                                }else{
                                    activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA046_CAPTURE_DEVICE_MEMORY_FULL_ERROR));
                                }
                            }
                        });
                    }

                    // The shutter sound plays on the tap itself and does not depend on the save
                    // result that the listener reports.
                    shutterSound.play(MediaActionSound.SHUTTER_CLICK);
                    break;
                case R.id.hdcameras_rec_start:
                case R.id.hdcameras_rec_start_h:
                case R.id.icon_movie_start_h:
                case R.id.hdcameras_rec_start_in_top:
                    // Repeated taps are dropped while the activity does not allow clicks, so one
                    // press sends at most one record request.
                    if (!activity.isClickAllowed()) {
                        CameraLogger.logTrace("recording press start record : can not click multi times");
                        return;
                    }
                    CameraLogger.logTrace("bottom_toolbar_rec_start");
                    int viannaId = settings.getBaseViannaId();
                    // If a 30305 request is still pending for the base vianna id, no second one is
                    // sent.
                    boolean isSentRequest = networkManager.isRequestPending(viannaId, 30305);
                    if (isSentRequest) {
                        CameraLogger.logTrace("recording: exists 30305 request.no send 30305 request.");
                        return;
                    }

                    CameraLogger.logTrace("recording: 30305 request start record manual");
                    handleRequestResult(30305);
                    break;
                case R.id.hdcameras_rec_stop:
                case R.id.hdcameras_rec_stop_h:
                case R.id.icon_movie_stop_h:
                case R.id.hdcameras_rec_stop_in_top:
                    if (!activity.isClickAllowed()) {
                        CameraLogger.logTrace("recording press stop record : can not click multi times");
                        return;
                    }
                    CameraLogger.logTrace("bottom_toolbar_rec_stop");
                    // On a kind-five device in display mode 4, stopping is not sent. The
                    // 24h-recording notice is shown instead.
                    if (settings.isDeviceKindFive() && petCameraView.isDisplayMode(4)) {
                        activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA245_NOTICE_RECORDING_24H));
                        break;
                    }
                    viannaId = settings.getBaseViannaId();
                    isSentRequest = networkManager.isRequestPending(viannaId, 30306);

                    // was sent 30306
                    if (isSentRequest) {
                        CameraLogger.logTrace("exists 30306 request.no send 30306 request.");
                    } else {
                        // Stop record
                        CameraLogger.logTrace("send 30306 request.");
                        handleRequestResult(30306);
                    }
                    // This flag is true only for the in-top stop button and is reset to false for
                    // the other stop buttons. It is set whether or not a 30306 request was sent.
                    isRecordStopPending = (v.getId() == R.id.hdcameras_rec_stop_in_top) ? true : false;
                    break;
                case R.id.hdcameras_video_btn_layout:
                    CameraLogger.logTrace("camera connect start btn");
                    connectCurrentCamera(activity, true);
                    break;

                case R.id.img_shutter_icon_v:
                case R.id.img_shutter_operation_h:
                case R.id.img_shutter_close_petcamera:
                case R.id.img_shutter_close_top013:

                    // These close buttons do nothing while the panel is hidden. Otherwise they
                    // fall through and send the same 30325 request as img_shutter_top013.
                    if (petCameraView.isPanelHidden()) return;
                case R.id.img_shutter_top013:
                    handleRequestResult(30325);
                    break;
                case R.id.img_lullaby_stop_type:
                case R.id.img_lullaby_stop_type_h:
                case R.id.img_lullaby_stop_type_top013:
                case R.id.img_lullaby_play_type:
                case R.id.img_lullaby_play_type_h:
                case R.id.img_lullaby_play_type_top013:
                    petCameraView.requestShowLullabySetting();
                    break;
                case R.id.img_rectangle_bottom_window_top13:
                case R.id.icon_rectangle_v:
                case R.id.icon_rectangle_h:
                // The erase-bar timer is cancelled first, so the bar is not removed while the
                // tutorial or the 30329 request is handled.
                cancelTimer(TimerType.TIMER_ERASE_BAR);
                // The tutorial shows only on a kind-five device whose rectangle-tutorial setting
                // is exactly "0". Every other case goes straight to request 30329.
                boolean tutorialUnchecked = settings.getWindowRectangleTutorialChecked().equals("0");
                if (settings.isDeviceKindFive() && tutorialUnchecked) {
                    showRectangleTutorial(true);
                } else {
                    handleRequestResult(30329);
                }

                    break;
                case R.id.icon_operation_close:
                    // Closing is ignored while the tutorial is on screen.
                    if (petCameraView.isShowingTutorial()) return;
                    petCameraView.handleCloseButton();
                    break;
                case R.id.icon_operation_close_landscape:
                    if (petCameraView.isShowingTutorial()) return;
                    barController.setSidePanelVisible(false);
                    break;
                case R.id.icon_operation_open:
                    petCameraView.handleOpenButton();
                    break;
                case R.id.icon_operation_open_landscape:
                    barController.setSidePanelVisible(true);
                    break;
                case R.id.btn_ok:
                case R.id.btn_ok_h:
                case R.id.btn_ok_talk_tutorial:
                case R.id.hdcameras_tutorial_voice_circle:
                    petCameraView.clearVoiceTutorial();
                     startTimer(activity, TimerType.TIMER_ERASE_BAR);
                    break;
                case R.id.hdcameras_tutorial_voice_ok:
                    cameraView.dismissTutorial();
                    break;
                case R.id.icon_track_type_h:
                case R.id.icon_track_type:
                case R.id.icon_auto_track_top013:
                    petCameraView.setClickAutoTrack(true);
                    handleRequestResult(30328);
                    break;
                case R.id.icon_home_camera_position:
                case R.id.icon_home_camera_position_h:
                    // With no talk pending, the button sends the position request and resets the
                    // pan/tilt seekbars at once.
                    if (!petCameraView.isTalkPending()) {
                        sendPositionRequest(30326, 0, settings.getDataInterfaceVersion(settings.getBaseViannaId()),
                                settings.getCameraPosValue(settings.getBaseViannaId()));
                        petCameraView.resetPanTiltSeekbars();

                    } else {
                        // While talk is pending and presets are not blocked, a second tap is
                        // ignored if the last remembered button was a preset or home-position
                        // button. Otherwise the id is remembered, cameraMode becomes 1 and request
                        // 30331 is sent.
                        if (!activity.isPresetBlocked() && (lastPresetButtonId == R.id.icon_preset
                            || lastPresetButtonId == R.id.icon_preset_h
                            || lastPresetButtonId == R.id.icon_home_camera_position
                            || lastPresetButtonId == R.id.icon_home_camera_position_h)) {
                            return;
                        }

                        lastPresetButtonId = v.getId();
                        cameraMode = 1;

                        handleRequestResult(30331);

                    }
                    break;
                case R.id.icon_preset:
                case R.id.icon_preset_h:
                    // The same repeat guard as the home-position button applies here, but the
                    // preset list is shown in every case that is not ignored.
                    if (petCameraView.isTalkPending()) {
                        if (!activity.isPresetBlocked() && (lastPresetButtonId == R.id.icon_home_camera_position
                            || lastPresetButtonId == R.id.icon_home_camera_position_h
                            || lastPresetButtonId == R.id.icon_preset
                            || lastPresetButtonId == R.id.icon_preset_h)) {
                            return;
                        }

                        lastPresetButtonId = v.getId();
                    }
                    petCameraView.showPresetList(PETCameraView.PresetMode.VIEW);
                    break;
                case R.id.icon_next:
                    petCameraView.showNext();
                    break;
                case R.id.icon_previous:
                    petCameraView.showPrevious();
                    break;
                case R.id.hdcameras_view_disp_split:
                case R.id.hdcameras_view_disp_split_h:
                    CameraLogger.logTrace("bottom_toolbar_disp_split");
                    // For a non-BS camera the split setting toggles: sub-video-only goes to split
                    // (mode 0), anything else goes to all (mode 1). The pet camera view is always
                    // set to all (mode 1).
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        if (cameraView.isSubVideoOnly()) {
                            CameraLogger.logTrace("disp split.");
                            cameraView.setVideoViewSetting(true, activity.isLandscape(), false);
                            settings.setSplitMode(0);
                        } else {
                            CameraLogger.logTrace("disp all.");
                            cameraView.setVideoViewSetting(false, activity.isLandscape(), false);
                            settings.setSplitMode(1);
                        }
                    } else {
                        petCameraView.setVideoViewSetting(false, activity.isLandscape(), false);
                        settings.setSplitMode(1);
                    }
                    break;
                case R.id.hdcameras_mute_icon_in_top:
                case R.id.img_mute_type_v:
                case R.id.img_mute_type_top013:
                case R.id.img_mute_type_h:
                case R.id.hdcameras_mute_icon:
                case R.id.hdcameras_view_mute_h:
                    // click to mute button
                    if (settings.isBsCameraWithoutUserSelected()) {
                        // For the pet camera in landscape, this button shows the landscape bar
                        // instead of changing mute.
                        if (v.getId() == R.id.img_mute_type_v) {
                            if (activity.isLandscape()) {
                                CameraLogger.logTrace("mute hdcameras_mute_icon");
                                petCameraView.showBarLandscape(activity);
                                return;
                            }
                        }
                        // Mute cannot be changed during a call. Any talk state other than CALL_NON
                        // leaves the audio as it is.
                        if (petCameraView.getTalkState() != PETCameraView.CallType.CALL_NON) break;

                        // Unmuting sends audio command 2 and muting sends 3. The view's muted flag
                        // is updated right after the command.
                        if (petCameraView.getAudioStreamMuted()) {
                            networkManager.sendAudioCommand(2);
                            petCameraView.setAudioStreamMuted(false);
                        } else {
                            networkManager.sendAudioCommand(3);
                            petCameraView.setAudioStreamMuted(true);
                        }

                        // The saved state is read back from the view after the toggle: 1 when
                        // muted, 0 when not.
                        settings.setMuteState(petCameraView.getAudioStreamMuted() ? 1 : 0);
                        petCameraView.updateMuteIcon();
                    } else {
                        // BD camera
                        if (v.getId() == R.id.hdcameras_mute_icon && activity.isLandscape()) {
                            CameraLogger.logTrace("mute hdcameras_mute_icon");
                            cameraView.switchToLiveView(activity);

                            return;
                        }

                        CameraLogger.logTrace("mute btn");

                        HdcamerasTopCameraView.TalkState state = cameraView.getTalkState();
                        if (state != HdcamerasTopCameraView.TalkState.CALL_NON) break;

                        if (cameraView.getAudioStreamMuted()) {
                            // start e-mike
                            networkManager.sendAudioCommand(2);
                            cameraView.setAudioStreamMuted(false);
                        } else {
                            // e-mike mute
                            networkManager.sendAudioCommand(3);
                            cameraView.setAudioStreamMuted(true);
                        }

                        settings.setMuteState(cameraView.getAudioStreamMuted() ? 1 : 0);
                        cameraView.updateMuteIcon();
                    }
                    break;
                case R.id.menu_trash_h:
                    activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA263_DISABLE_ACTION_COUNT_LOG));
                    break;
                default:
                    break;
            }


        }
    };

    private int counterPIR = 0;
    private RatingTracker audioState = new RatingTracker();
    private float touchDownX = 0;

    private boolean isUpdating = false;

    private boolean isSplitView = false;
    private boolean isPhotoPending = false;
    private boolean isRecording = false;
    private boolean isZoomPending = false;

    private boolean isLiveEnabled = true;
    private boolean isBarVisible = false;
    private boolean isCameraReady = false;
    public boolean isAutoTrack = false;
    private int cameraMode = 0;

    private boolean autoStartLivePermission = false;

    private Handler handler = new Handler();
    public int retryCount = 0;

    /**
     * When posted, this task only sends request 30307.
     */
    private Runnable hideBarTask = new Runnable() {
        @Override
        public void run() {
            handleRequestResult(30307);
        }
    };
    private boolean isRecordStopPending = false;

    private boolean fullScreenPending = false;

    private boolean isZoomOpen = false;
    public boolean isPanelOpen = false;

    private Handler handler2 = new Handler();

    /**
     * This task does nothing once the fragment is detached (no activity) or while live is
     * disabled. Otherwise it applies the press-to-talk orientation, clears the pending network
     * requests, and cancels the erase-bar timer so the bar stays up during the talk.
     */
    private Runnable talkTask = new Runnable() {
        @Override
        public void run() {
            final HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
            if (activity == null) return;

            if (!isLiveEnabled) return;
            CameraLogger.logTrace("talk one way = ");

            applyTalkOrientation(activity, PETCameraView.CallType.CALL_PRESS_TALK);

            networkManager.clearPendingRequests();

            cancelTimer(TimerType.TIMER_ERASE_BAR);
        }
    };
}
