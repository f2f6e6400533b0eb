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
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.util.Pair2;
import com.zennolor.jp.apcpbdhdcam.security.util.app.HmdectLauncher;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.demo.DemoFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.Sequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.SequenceRunner;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.TutorialSequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.WebSocketNoticeSequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeLaunchInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeViewState;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.top.autolive.AutoLiveChecker;
import java.util.HashSet;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Surface;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ApiResult;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import java.text.SimpleDateFormat;
import android.content.DialogInterface;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.content.home.ActionLogGuidanceDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.HdcamerasDialogBuilder;
import android.view.Gravity;
import android.widget.Toast;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.security.util.app.EoliaLauncher;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFrameLayout;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.PirDetectionWarningDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;


// Holds the fragment's state fields and the click handling for the toolbar, camera and
// pet-camera view buttons.
public class HdcamerasTopFragment extends HdcamerasBaseFragment {
    /**
     * Tells which purpose a 30406 lock request was sent for. requestLock sends kind 0 for
     * SUB_REQ_LOCK_PLAY_BACK and kind 3 for SUB_REQ_LOCK_PIR_DETECTION, and the success reply in
     * dismissWaitDialog branches on that kind. For kind 3 it also checks that subRequest is the
     * PIR value and that pendingState matches the reply's sequence number before it opens the
     * detection settings; otherwise it releases the lock with 30407.
     */
    public enum SubRequest {
        SUB_REQ_LOCK_PLAY_BACK,
        SUB_REQ_LOCK_PIR_DETECTION
    }

    /**
     * Selects the timer that startTimer and cancelTimer act on. Both toast types share the single
     * field mShortToastTimer, so starting one cancels the other; LONG waits 3000 ms and SHORT 2000
     * ms before the message hides. TIMER_ERASE_BAR uses eraseBarTimer, which hides the landscape
     * bars 4000 ms after it starts unless a talk, tutorial or open panel blocks it.
     */
    private enum TimerType {
        TIMER_SHORT_TOAST,
        TIMER_LONG_TOAST,
        TIMER_ERASE_BAR
    }

    /**
     * REC_LIST is the recording list with the small video above it; CAMERA is the full camera view
     * set up by showCameraView and left through showRecordingList. The mode decides the toolbar
     * fragment in use, which controls get enabled in setViewEnabled, the audio mode, the volume
     * stream and what the back and home keys do, so it must be changed only through those two
     * methods.
     */
    private enum ViewMode {
        REC_LIST,
        CAMERA
    }

    /**
     * Recreated by showTutorial on each layout pass for the current orientation. In landscape it
     * holds the view's top and bottom toolbars (and the two side panels for the pet view) to
     * slide; in portrait it gets null layouts, so its animations do nothing. It stays null until
     * showTutorial first runs, which is why startTimer, toggleToolBar and setBarLandscape check
     * it.
     */
    private HdcamerasAnimationManager barController = null;
    private HdcamerasTopCameraView cameraView = null;
    private PETCameraView petCameraView = null;
    private LinearLayout bottomButtonBar = null;
    private ImageView changeViewButton = null;
    /**
     * Both this field and thumbnailManager take their value from ThumbnailManager.getInstance();
     * this one is used to save captures to the gallery, to load thumbnails into the video area and
     * to clear old thumbnails in onCreate.
     */
    ThumbnailManager appState = ThumbnailManager.getInstance();
    /**
     * Id of the last home-position or preset button pressed while the pet view has a talk pending.
     * A second press of any of those four ids is dropped while the activity does not report
     * presets blocked, so a repeat tap does not send a second lock request before the first one is
     * answered.
     */
    private int lastPresetButtonId = 0;
    /**
     * Used as a flag, not a count: 1 while a mutual (two-way) talk started by a short tap is on, 0
     * otherwise. When a long press is released with it still 1, the talk goes back to mutual talk
     * instead of ending, and onPause leaves such a talk running.
     */
    private int deviceInUseCount = 0;
    /**
     * Loaded in onCreate with the shutter sound, played on every capture press and released in
     * onDestroy; playing it before the capture result arrives gives the click at the moment of the
     * press.
     */
    private MediaActionSound shutterSound;
    /**
     * Adapter for the pet camera's recording list; created in onCreateView and again by
     * notifyRecordListResult if it is null, cleared on disconnection and filled through the list
     * view's cache in notifyRecordList.
     */
    RecordingListAdapter2 petRecordAdapter;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private LinearLayout bottomBarLayout;
    private RecordingListAdapter recordingListAdapter;
    private JSONArray cloudRecordList;
    /**
     * Counts retries of a talk-stop request (30307) that failed with error 1 while no talk is on;
     * removeDialogForRequest reposts hideBarTask every 500 ms while it is below 5, so at most five
     * retries run before the generic error dialog shows.
     */
    private int counter;
    private TutorialDialog tutorialDialog;

    /**
     * Shutter status of the selected camera, set from CameraInfo.getShutterStatus() in
     * applyCameraState or from settings.getShutterState in onCreateView. The 30325 shutter request
     * sends doOpen 1 when it is 0 and doOpen 0 otherwise, and the landscape bars and side panels
     * auto-hide only while it is 0.
     */
    public int cameraIndex;

    /**
     * Purpose of the last lock request; paired with pendingState, the id of that request, so the
     * success or failure reply can be matched to it before either is cleared.
     */
    private SubRequest subRequest;

    /**
     * Length in milliseconds of the last press handled by handleTouch, computed on ACTION_UP from
     * lastEventTime; under 500 counts as a tap.
     */
    private long lastUpdateTime;
    /**
     * Time of the last ACTION_DOWN seen by handleTouch, taken from System.currentTimeMillis().
     */
    private long lastEventTime;

    /**
     * Set by stopStream2 for the pet view when it sends the WebSocket stop 30302; cleared when
     * 30315 is built, when both streams are already stopped at stop time, and in
     * handlePendingStreamStop. Read from outside through isStreamStopRequested.
     */
    private boolean streamStopPending;
    /**
     * Root view inflated in onCreateView; the bottom button bar, the talk and save messages and
     * the record-list button are all looked up inside it.
     */
    private View overlayView;

    /**
     * Set by onOrientationChangeRequested; while set, updateView does not send the camera view
     * back to the list, and onResume forces portrait after a permission dialog.
     */
    public boolean hasAutoOpenedCamera = false;

    private boolean isTalking = false;
    /**
     * Set when a kind-2 position registration carrying an action-log detect area is sent; the
     * 30327 success reply in GD mode then shows the PET016 explanation dialog once and clears it.
     */
    private boolean explanationPending = false;

    /**
     * Called when click to tool bar
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the landscape settings item is handled: it hides the landscape bars, shows the
            // please-wait dialog and reserves the common-settings screen through setTopMode.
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
    /**
     * Time of ACTION_DOWN on a pet talk button; ACTION_UP subtracts it to get lastActionTime,
     * which tells a tap (under 500 ms) from a hold.
     */
    private long lastTapTime;
    private long lastActionTime;

    /**
     * Called when click to bottom bar
     */
    private View.OnClickListener mainClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // In landscape every press restarts the four-second erase-bar timer before anything
            // else, so the bars stay on screen while the user keeps pressing buttons on them.
            final HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
            if (activity.isLandscape()) {
                startTimer(activity, TimerType.TIMER_ERASE_BAR);
            }
            switch (v.getId()) {
                case R.id.hdcameras_bt_full:
                    // Full screen is offered only while isStreaming() is true; toggleFullScreen
                    // switches the requested orientation between portrait and sensor landscape.
                    if (HdcamerasTopFragment.this.isStreaming()) {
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

                    // On Android 6.0 and later a capture without storage permission starts the
                    // permission request and sets isPhotoPending, which onResume and onPause read
                    // when the permission dialog returns; no capture is taken on that press.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int result = PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.CAMERA);

                        if (result != PackageManager.PERMISSION_GRANTED) {
                            PermissionHelper.checkStoragePermission(HdcamerasTopFragment.this);
                            isPhotoPending = true;
                            return;
                        }
                    }

                    // Read at press time and kept final so the capture listener can tag the saved
                    // file with the camera selected when the button was pressed.
                    final int cameraNumber = settings.getSelectedCameraNumber();
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        // The frame arrives later through the capture listener: saveToGallery
                        // returning 0 shows the saved message for 2 s, any other result shows the
                        // DIA046 memory-full dialog. The standard and pet views each get their own
                        // listener, chosen by the view kind in use.
                        cameraView.setOnCaptureListener(new AndroidVideoView.OnCaptureListener() {
                            @Override
                            public void onCapture(Bitmap bitmap) {
                                final int result = appState.saveToGallery(bitmap, cameraNumber);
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

                    // The shutter sound plays on the press itself, before the capture result is
                    // known.
                    shutterSound.play(MediaActionSound.SHUTTER_CLICK);
                    break;
                case R.id.hdcameras_rec_start:
                case R.id.hdcameras_rec_start_h:
                case R.id.icon_movie_start_h:
                case R.id.hdcameras_rec_start_in_top:
                    // isQuickActionAllowed guards against repeated taps; in addition, a
                    // record-start request still pending for this base is not sent a second time.
                    if (!activity.isQuickActionAllowed()) {
                        CameraLogger.logTrace("recording press start record : can not click multi times");
                        return;
                    }
                    CameraLogger.logTrace("bottom_toolbar_rec_start");
                    String viannaId = settings.getBaseViannaId();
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
                    if (!activity.isQuickActionAllowed()) {
                        CameraLogger.logTrace("recording press stop record : can not click multi times");
                        return;
                    }
                    CameraLogger.logTrace("bottom_toolbar_rec_stop");
                    // For device kind five in display mode 4 the stop press only shows the DIA245
                    // notice and sends no stop request.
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
                    // Only the stop button of the top bar sets isRecordStopPending; the 30306
                    // reply then reloads the list when the player runs, and requestRecordList
                    // clears the flag and scrolls the list to the top. Any other stop button
                    // clears the flag.
                    isRecordStopPending = (v.getId() == R.id.hdcameras_rec_stop_in_top) ? true : false;
                    break;
                case R.id.hdcameras_video_btn_layout:
                    CameraLogger.logTrace("camera connect start btn");
                    // The video-area start button forces live, bypassing the automatic-start and
                    // paused checks in connectCurrentCamera.
                    connectCurrentCamera(activity, true);
                    break;

                case R.id.img_shutter_icon_v:
                case R.id.img_shutter_operation_h:
                case R.id.img_shutter_close_petcamera:
                case R.id.img_shutter_close_top013:

                    // These shutter buttons fall through into the next case: they send 30325 only
                    // while the pet panel is not hidden, while img_shutter_top013 sends it in
                    // every case.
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
                // The bar timer is cancelled first so the bars stay while the rectangle tutorial
                // or request runs; for device kind five the tutorial shows once while its stored
                // flag is still "0", and the 30329 toggle is sent otherwise.
                cancelTimer(TimerType.TIMER_ERASE_BAR);
                boolean tutorialUnchecked = settings.getWindowRectangleTutorialChecked().equals("0");
                if (settings.isDeviceKindFive() && tutorialUnchecked) {
                    setRectangleTutorialVisible(true);
                } else {
                    handleRequestResult(30329);
                }

                    break;
                case R.id.icon_operation_close:
                    // Both close buttons do nothing while the pet tutorial shows, so the tutorial
                    // cannot lose its panel.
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
                     // Closing the voice tutorial restarts the bar timer, which startTimer refuses
                     // while a tutorial shows.
                     startTimer(activity, TimerType.TIMER_ERASE_BAR);
                    break;
                case R.id.hdcameras_tutorial_voice_ok:
                    cameraView.dismissTutorial();
                    break;
                case R.id.icon_track_type_h:
                case R.id.icon_track_type:
                case R.id.icon_auto_track_top013:
                    // The click flag is set before 30328 is sent; the request asks for the
                    // opposite of the current auto-track setting.
                    petCameraView.setClickAutoTrack(true);
                    handleRequestResult(30328);
                    break;
                case R.id.icon_home_camera_position:
                case R.id.icon_home_camera_position_h:
                    // Without a pending talk, the home button sends a point move (30326, moveKind
                    // 0) using the two settings values as the point's X and Y and resets the pan
                    // and tilt bars. With a talk pending it records the button, sets cameraMode 1
                    // and sends the 30331 lock; that reply then moves to preset 1 and checks the
                    // first preset position.
                    if (!petCameraView.isTalkPending()) {
                        sendPointMove(30326, 0, settings.getDataInterfaceVersion(settings.getBaseViannaId()),
                                settings.getCameraPosValue(settings.getBaseViannaId()));
                        petCameraView.resetPanTiltSeekbars();

                    } else {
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
                    // While a talk is pending, a repeated press among the home and preset ids is
                    // dropped as above; otherwise the button is recorded and the preset list opens
                    // in view mode.
                    if (petCameraView.isTalkPending()) {
                        if (!activity.isPresetBlocked() && (lastPresetButtonId == R.id.icon_home_camera_position
                            || lastPresetButtonId == R.id.icon_home_camera_position_h
                            || lastPresetButtonId == R.id.icon_preset
                            || lastPresetButtonId == R.id.icon_preset_h)) {
                            return;
                        }

                        lastPresetButtonId = v.getId();
                    }
                    petCameraView.showPresetList(PETCameraView.ViewMode.VIEW);
                    break;
                case R.id.icon_next:
                    petCameraView.showSecondaryPanel();
                    break;
                case R.id.icon_previous:
                    petCameraView.showPrimaryPanel();
                    break;
                case R.id.hdcameras_view_disp_split:
                case R.id.hdcameras_view_disp_split_h:
                    CameraLogger.logTrace("bottom_toolbar_disp_split");
                    // The standard view toggles between its two layouts and stores the choice: a
                    // view showing only the sub video goes to split (mode 0), any other goes to
                    // the full layout (mode 1). The pet view always goes to the full layout with
                    // mode 1.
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
                        if (v.getId() == R.id.img_mute_type_v) {
                            if (activity.isLandscape()) {
                                CameraLogger.logTrace("mute hdcameras_mute_icon");
                                petCameraView.showBarLandscape(activity);
                                return;
                            }
                        }
                        if (petCameraView.getTalkState() != PETCameraView.TalkState.CALL_NON) break;

                        if (petCameraView.getAudioStreamMuted()) {
                            networkManager.sendAudioCommand(2);
                            petCameraView.setAudioStreamMuted(false);
                        } else {
                            networkManager.sendAudioCommand(3);
                            petCameraView.setAudioStreamMuted(true);
                        }

                        settings.setMuteState(petCameraView.getAudioStreamMuted() ? 1 : 0);
                        petCameraView.updateMuteIcons();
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
                    // Trash in landscape shows the DIA263 dialog about disabling the action-count
                    // log.
                    activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA263_DISABLE_ACTION_COUNT_LOG));
                    break;
                default:
                    break;
            }


        }
    };

    private int counterPIR = 0;
    /**
     * Told when the live stream becomes active or inactive (setActiveStreamVideo) and asked on
     * back whether to show the rate dialog; a second instance, ratingTracker, is used by
     * onBackPressed.
     */
    private RatingTracker audioState = new RatingTracker();
    /**
     * X position of the last ACTION_DOWN in handleTouch; an ACTION_UP at exactly the same X within
     * 500 ms counts as a tap.
     */
    private float touchDownX = 0;

    private boolean isUpdating = false;

    private boolean isSplitView = false;
    /**
     * Set when a storage or microphone permission request starts, and through setPhotoPending.
     * While set, onPause keeps the screen on and skips the pet view's pause, refreshOnResume may
     * skip its reconnect and updateView, and onResume restarts the screen when isLiveEnabled is
     * also false.
     */
    private boolean isPhotoPending = false;
    /**
     * Read through isStreaming() and written by setRecording; many branches treat it as the live
     * player running. Building the 30315 request clears it.
     */
    private boolean isRecording = false;
    private boolean isZoomPending = false;

    /**
     * Set false when the microphone permission is missing; talkTask and the talk-release handling
     * then do nothing until a later press or showMicrophonePermissionDenied sets it true.
     */
    private boolean isLiveEnabled = true;
    /**
     * Set from isPhotoPending by onReset and through setBarEnabled; refreshOnResume then calls
     * updateView even when a permission request was pending, and clears both flags afterwards.
     */
    private boolean isBarVisible = false;
    /**
     * Set when 30315 is held back because a stop or a stream is still being processed; the 30302
     * stop reply that completes the stop then sends 30315 again.
     */
    private boolean isCameraReady = false;
    public boolean isAutoTrack = false;
    /**
     * Picks what the 30331 lock reply does: 1 moves to preset 1, 4 and 5 are passed to the pet
     * view, any other value opens the preset list; the reply resets it to 0. Read and written from
     * outside through getCameraIndex and setCameraIndex.
     */
    private int cameraMode = 0;

    /**
     * Set by onOrientationChangeRequested; the next updateView or showRecordingList then moves
     * viewState to CAM_PERMISSION and clears it, and updateView also starts live even when the
     * black-screen checker would not.
     */
    private boolean autoStartLivePermission = false;

    private Handler handler = new Handler();
    public int retryCount = 0;

    /**
     * Re-sends the talk-mode request 30307; the failure handler posts it 500 ms after a failed
     * talk stop, up to five times through counter.
     */
    private Runnable hideBarTask = new Runnable() {
        @Override
        public void run() {
            handleRequestResult(30307);
        }
    };
    /**
     * Set by the top-bar stop button, setManualRecordStopped, setLayoutVisible and onStop; cleared
     * in onResume, when a record-list request scrolls the list to the top, and on a failed 30306.
     */
    private boolean isRecordStopPending = false;

    /**
     * Set when full screen is toggled and cleared in onResume; hideToolbar skips the night-vision
     * tutorial while it is set.
     */
    private boolean fullScreenPending = false;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on a pet talk button; read through
     * isMotionPending, and onPause ends the talk when it is still set and no mutual talk is on.
     */
    private boolean isZoomOpen = false;
    public boolean isPanelOpen = false;

    private Handler handler2 = new Handler();

    /**
     * Posted 500 ms after a pet talk button goes down: if the finger is still down it switches to
     * press-to-talk (one way), drops pending network requests and keeps the bars on screen. An
     * ACTION_UP before then removes it, and the press is handled as a tap.
     */
    private Runnable talkTask = new Runnable() {
        @Override
        public void run() {
            final HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
            if (activity == null) return;

            if (!isLiveEnabled) return;
            CameraLogger.logTrace("talk one way = ");

            applyTalkOrientation(activity, PETCameraView.TalkState.CALL_PRESS_TALK);

            networkManager.clearPendingRequests();

            cancelTimer(TimerType.TIMER_ERASE_BAR);
        }
    };


    /**
     * Hold-to-talk for the standard camera view: ACTION_DOWN starts press-to-talk after the
     * permission and first-use tutorial checks, and ACTION_UP ends it. Touches on the tutorial
     * overlay are passed on to the voice button as synthetic events, so the same path handles
     * them.
     */
    private View.OnTouchListener mVoiceTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent me) {
            HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
            if (activity.isBarShowing()) {
                startTimer(activity, TimerType.TIMER_ERASE_BAR);
            }

            switch (v.getId()) {
                case R.id.hdcameras_voice:
                case R.id.hdcameras_voice_h:
                case R.id.hdcameras_voice_in_top:
                    CameraLogger.logTrace("bottom_toolbar_voice");
                    // While the bar hide animation runs the touch is consumed and ignored, so a
                    // talk cannot start on a bar that is sliding away.
                    if (animating) {
                        return true;
                    }
                    if (me.getAction() == MotionEvent.ACTION_DOWN) {
                        boolean tutVoice = settings.getVoiceTutorialFlag().equals("1");


                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                            int permissionCheck = PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
                            // isLiveEnabled is reset to true before the check, so one refused
                            // permission does not block later presses once it is granted.
                            isLiveEnabled = true;
                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                isPhotoPending = true;
                                isLiveEnabled = false;
                                PermissionHelper.checkAudioPermission(HdcamerasTopFragment.this);
                                handler2.removeCallbacks(talkTask);
                                return false;
                            }
                        }
                        // A "1" flag means the voice tutorial has been seen; any other value shows
                        // the tutorial on this press instead of talking, and returns false so no
                        // talk starts.
                        if (!tutVoice) {
                            CameraLogger.logTrace("bottom_toolbar_voice show tutorial.");
                            settings.setVoiceTutorialRequested(true);
                            cameraView.inflateTalkTutorial();
                            cameraView.showTalkTutorial();
                            return false;
                        }

                        if (cameraView.getTalkState() != HdcamerasTopCameraView.TalkState.CALL_PRESS_TALK) {

                            // A click not allowed by DemoFragment consumes the press without
                            // starting a talk; a press while press-to-talk is already on is
                            // consumed as well.
                            if (!DemoFragment.isClickAllowed()) {
                                return true;
                            }
                            beginTalk(activity);
                            cancelTimer(TimerType.TIMER_ERASE_BAR);

                        } else {
                            return true;
                        }
                    } else if (me.getAction() == MotionEvent.ACTION_UP) {

                        if (cameraView.getTalkState() == HdcamerasTopCameraView.TalkState.CALL_PRESS_TALK) {
                            endTalk(activity);
                        }
                    }
                    return true;
                case R.id.hdcameras_tutorial_layout:
                    cameraView.hideTalkTutorial();
                    return true;

                case R.id.hdcameras_tutorial_voice:
                    // Forwards the tutorial touch to the voice button as a synthetic event
                    MotionEvent fakeMotionEvent1;
                    if (me.getAction() == MotionEvent.ACTION_DOWN) {
                        cameraView.hideTalkTutorial();
                        // The synthetic DOWN starts now with an event time 100 ms later, at
                        // position (0,0) and with no meta state; the voice button ignores
                        // coordinates, so only the action matters.
                        fakeMotionEvent1 = MotionEvent.obtain(
                                SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis() + 100,
                                MotionEvent.ACTION_DOWN,
                                0.0f,
                                0.0f,
                                0
                        );
                    } else if (me.getAction() == MotionEvent.ACTION_UP) {
                        // An UP while the tutorial layout is still attached is not forwarded, so
                        // no talk is ended for a press that never started one.
                        if (cameraView.hasTutorialLayout()) {
                            return false;
                        }
                        fakeMotionEvent1 = MotionEvent.obtain(
                                SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis() + 100,
                                MotionEvent.ACTION_UP,
                                0.0f,
                                0.0f,
                                0
                        );
                    } else {
                        return false;
                    }

                    // Calls this same listener with the voice button from the activity, so the
                    // forwarded DOWN or UP runs through the hold-to-talk branch above.
                    return mVoiceTouchListener.onTouch(getActivity().findViewById(R.id.hdcameras_voice), fakeMotionEvent1);

                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Shared by the short and long toast types, so one message hide timer runs at a time.
     */
    private CountDownTimer mShortToastTimer = null;
    private CountDownTimer eraseBarTimer = null;

    private UiEvent currentUiEvent = UiEvent.START_HOMESECURITY_TOP;
    private ViewMode viewMode = ViewMode.REC_LIST;
    private HdcamerasTopRecordingListView recordingListView = null;
    /**
     * Keys "baseVianaId:cameraNo" of cameras whose today list has been requested, e.g. base B1
     * camera 2 gives "B1:2"; filled by requestTodayRecording and read by
     * isTodayRecordingRequested.
     */
    private HashSet<String> requestedIds = new HashSet<>();
    private ImageView bottomImage = null;
    /**
     * Holds the hdcameras_recording_icon layout; it serves both as the loading view shown by
     * setToolbarVisible(false) and as the recording indicator that displayRecordingIconInTop shows
     * or hides.
     */
    private LinearLayout loadingLayout = null;
    /**
     * Icon inside the recording indicator; displayRecordingIconInTop sets it to the manual icon
     * for record mode 3 and the motion icon for mode 2.
     */
    private ImageView mVoiceIcon = null;

    /**
     * Set while the bottom bar hide animation runs (from its start to its end callback); both talk
     * touch listeners ignore touches while it is true.
     */
    private boolean animating = false;

    private CameraToolbarFragment cameraToolbar = null;

    private Pair2<Integer> positionPair = new Pair2<>(null, null);

    /**
     * Decides from viewState whether live may start on its own; connectCurrentCamera, updateView
     * and showRecordingList consult it.
     */
    private AutoLiveChecker blackScreenChecker = new AutoLiveChecker();

    /**
     * Screen state (launch type, live state, transition, camera change); every change reassigns it
     * from the value returned by changeProperty, and onReset replaces it with a fresh EMPTY state.
     */
    private HomeViewState viewState = new HomeViewState.HomeViewStateBuilder(HomeLaunchInfo.LaunchType.EMPTY).build();

    ThumbnailManager thumbnailManager = ThumbnailManager.getInstance();

    private int currentIndex = 0;

    /**
     * Filter and list-mode buttons of the recording list. setListAdapterByDuration gets 60 in
     * timeline mode and 0 in list mode, and the layout listener is added only when the list is not
     * in cloud mode (hasPendingRequest).
     */
    private View.OnClickListener mFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.filter_type_1:
                case R.id.filter_type_2:
                case R.id.filter_type_3:
                case R.id.filter_type_4:
                case R.id.filter_type_5:
                case R.id.filter_type_6:
                case R.id.filter_action_count:
                    handleFilterClick(view);
                    if (settings.isTimeLineMode()) {
                        recordingListView.setListAdapterByDuration(60);
                    }
                    else {
                        recordingListView.setListAdapterByDuration(0);
                    }
                    recordingListView.setButtonFilterSelected(true);
                    if (!hasPendingRequest()) {
                        recordingListView.addLayoutListener();
                    }
                    break;
                case R.id.img_record_mode_list:
                    settings.setTimelineMode(false);
                    // The scroll index is read before the adapter is swapped and restored after
                    // it, so switching between list and timeline keeps the user's place.
                    recordingListView.getScrollIndex();
                    recordingListView.setListAdapterByDuration(0);
                    recordingListView.setButtonSelected(true);
                    recordingListView.restoreScrollPosition();
                    if (!hasPendingRequest()) {
                        recordingListView.addLayoutListener();
                    }
                    break;
                case R.id.img_record_mode_timeline:
                    settings.setTimelineMode(true);
                    recordingListView.getScrollIndex();
                    recordingListView.setListAdapterByDuration(60);
                    recordingListView.setButtonSelected(true);
                    recordingListView.restoreScrollPosition();
                    if (!hasPendingRequest()) {
                        recordingListView.addLayoutListener();
                    }
                    break;
            }
        }
    };
    /**
     * Set when the pet talk button receives ACTION_CANCEL, as happens when a parent scroll view
     * takes over the gesture; mScrollViewToolbarTouchListener then finishes the talk on the
     * ACTION_UP it receives and clears the flag.
     */
    private boolean mTouchCancelled = false;

    /**
     * Pet camera talk buttons: a press held past 500 ms becomes press-to-talk through talkTask,
     * and a release before 500 ms is a tap that toggles mutual talk on or off. Moves feed the pet
     * view's gesture detector so the toolbar can still be flung.
     */
    private View.OnTouchListener mTalkTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent me) {

            CameraLogger.logTrace("talk touch event = " + me.getAction());
            HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
            if (animating) {
                return true;
            }

            if (activity.isBarShowing()) {
                startTimer(activity, TimerType.TIMER_ERASE_BAR);
            }
            switch (v.getId()) {

                case R.id.icon_call_type_bottom_top13:
                case R.id.hdcameras_tutorial_voice_h:
                case R.id.icon_call_type_h:
                case R.id.hdcameras_tutorial_voice:
                case R.id.icon_call_type:
                    boolean tut = false;

                    if (me.getAction() == MotionEvent.ACTION_DOWN) {
                        isZoomOpen = true;
                        // The press is time-stamped and talkTask posted before the permission and
                        // tutorial checks; each check that stops the talk removes the task again.
                        handler2.postDelayed(talkTask, 500);
                        lastTapTime = System.currentTimeMillis();
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                            int permissionCheck = PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
                            isLiveEnabled = true;

                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                isPhotoPending = true;
                                isLiveEnabled = false;
                                PermissionHelper.checkAudioPermission(HdcamerasTopFragment.this);
                                handler2.removeCallbacks(talkTask);
                                return false;
                            }
                        }

                        boolean tutVoice = settings.getVoiceTutorialFlag().equals("1");

                        if (tutVoice == false) {
                            CameraLogger.logTrace("bottom_toolbar_voice show tutorial.");
                            settings.setVoiceTutorialRequested(true);
                            petCameraView.addTalkTutorial();
                            petCameraView.showVoiceTutorial();
                            handler2.removeCallbacks(talkTask);
                            tut = true;
                        }

                        // The DOWN is passed to the gesture detector even when the tutorial opens,
                        // so a later fling on the toolbar is still recognised.
                        petCameraView.getGestureDetector().onTouchEvent(me);

                        if (tut == false) {

                            petCameraView.enableTalk();
                            if (v.getId() == R.id.hdcameras_tutorial_voice || v.getId() == R.id.hdcameras_tutorial_voice_h) {
                                petCameraView.clearVoiceTutorial();
                                return true;
                            }
                        }

                        return true;
                    } else if (me.getAction() == MotionEvent.ACTION_UP) {
                        isZoomOpen = false;
                        petCameraView.setImageNoAct();
                        handler2.removeCallbacks(talkTask);
                        // Press length from lastTapTime; compared with the same 500 ms as the
                        // talkTask delay, so a press is either a tap here or was already turned
                        // into press-to-talk by the task.
                        lastActionTime = System.currentTimeMillis() - lastTapTime;

                        if (v.getId() == R.id.hdcameras_tutorial_voice || v.getId() == R.id.hdcameras_tutorial_voice_h) {
                            petCameraView.clearVoiceTutorial();
                        }

                        if (petCameraView.isShowingTutorial() == false) {
                            if (isLiveEnabled == false) {
                                return true;
                            }

                            // Example: down at 1000 ms and up at 1300 ms gives 300, a tap; with
                            // the top not visible or scrolling not allowed it ends a mutual talk,
                            // or starts one and sets deviceInUseCount 1. Down at 1000 and up at
                            // 1700 gives 700, a hold: talkTask has already started press-to-talk,
                            // and the release ends it unless a mutual talk was on, which is
                            // entered again.
                            if (lastActionTime < 500) {
                                petCameraView.getGestureDetector().onTouchEvent(me);
                                if (!petCameraView.isTopVisible() || !petCameraView.isAllowScroll()) {
                                    petCameraView.setCheckHasFling(true);
                                    if (petCameraView.getTalkState() == PETCameraView.TalkState.CALL_MUTUAL_TALK) {
                                        deviceInUseCount = 0;
                                        endTalk(activity);
                                        CameraLogger.logTrace("talk two ways end = ");
                                    } else {
                                        CameraLogger.logTrace("talk two ways start = ");
                                        deviceInUseCount = 1;
                                        applyTalkOrientation(activity, PETCameraView.TalkState.CALL_MUTUAL_TALK);
                                        networkManager.requestMutualTalk();

                                    }
                                }
                                if (petCameraView.isAllowScroll()) {
                                    petCameraView.setCheckFlingHasCall(false);
                                }

                            } else {

                                CameraLogger.logTrace("end talk = ");
                                if (deviceInUseCount == 1) {
                                    applyTalkOrientation(activity, PETCameraView.TalkState.CALL_MUTUAL_TALK);
                                    networkManager.requestMutualTalk();

                                } else {
                                    deviceInUseCount = 0;
                                    endTalk(activity);
                                }
                            }
                            // Returning false after a handled release lets the button's own click
                            // handling run.
                            return false;
                        }
                        return true;
                    } else if (me.getAction() == MotionEvent.ACTION_MOVE) {
                        petCameraView.getGestureDetector().onTouchEvent(me);
                    } else if (me.getAction() == MotionEvent.ACTION_CANCEL) {
                        // A cancel only marks the gesture; the talk is finished by the scroll
                        // view's listener when the finger lifts.
                        mTouchCancelled = true;
                        isZoomOpen = false;
                    }
                    return true;

                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Routes touches on the listed pet toolbar buttons to handleTouch, which binds or clears their
     * click listener depending on whether the touch was a tap or a drag; returning false leaves
     * the event to the button itself.
     */
    private View.OnTouchListener mToolbarButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent me) {
            switch (v.getId()) {
                case R.id.hdcameras_rec_start:
                case R.id.hdcameras_rec_stop:
                case R.id.icon_home_camera_position:
                case R.id.icon_next:
                case R.id.icon_preset:
                case R.id.icon_previous:
                case R.id.icon_shooting_image:
                case R.id.icon_track_type:
                case R.id.img_lullaby_play_type:
                case R.id.img_lullaby_play_type_h:
                case R.id.img_lullaby_stop_type:
                case R.id.img_lullaby_stop_type_h:
                    handleTouch(v, me);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Set on the scrolling toolbar through getTouchListener. It finishes a talk whose touch was
     * cancelled on the talk button, with the same 500 ms tap and hold rules as mTalkTouchListener.
     */
    private View.OnTouchListener mScrollViewToolbarTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent me) {
            CameraLogger.logTrace("mScrollViewToolbar touch event = " + me.getAction());
            HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
            // Ends a talk gesture whose touch was cancelled on the talk button
            if (me.getAction() == MotionEvent.ACTION_UP && mTouchCancelled) {
                petCameraView.setImageNoAct();
                handler2.removeCallbacks(talkTask);
                lastActionTime = System.currentTimeMillis() - lastTapTime;

                if (v.getId() == R.id.hdcameras_tutorial_voice || v.getId() == R.id.hdcameras_tutorial_voice_h) {
                    petCameraView.clearVoiceTutorial();
                }

                if (petCameraView.isShowingTutorial() || !isLiveEnabled) {
                    mTouchCancelled = false;
                    return true;
                }

                if (lastActionTime < 500) {
                    petCameraView.getGestureDetector().onTouchEvent(me);
                    if (!petCameraView.isTopVisible() || !petCameraView.isAllowScroll()) {
                        petCameraView.setCheckHasFling(true);
                        if (petCameraView.getTalkState() == PETCameraView.TalkState.CALL_MUTUAL_TALK) {
                            deviceInUseCount = 0;
                            endTalk(activity);
                            CameraLogger.logTrace("talk two ways end = ");
                        } else {
                            CameraLogger.logTrace("talk two ways start = ");
                            deviceInUseCount = 1;
                            applyTalkOrientation(activity, PETCameraView.TalkState.CALL_MUTUAL_TALK);
                            networkManager.requestMutualTalk();
                        }
                    }
                    if (petCameraView.isAllowScroll()) {
                        petCameraView.setCheckFlingHasCall(false);
                    }
                } else {
                    CameraLogger.logTrace("end talk = ");
                    if (deviceInUseCount == 1) {
                        applyTalkOrientation(activity, PETCameraView.TalkState.CALL_MUTUAL_TALK);
                        networkManager.requestMutualTalk();
                    } else {
                        deviceInUseCount = 0;
                        endTalk(activity);
                    }
                }
                mTouchCancelled = false;
            }
            // When the toolbar is neither in scroll mode nor expanded, the touch is consumed
            // unless the toolbar is being dragged, which stops the scroll view from scrolling on
            // its own; in scroll or expanded mode it is passed on.
            if (!settings.isToolbarScrollMode() && !settings.isToolbarExpanded()) {
                return !settings.isToolbarDragging();
            }
            return false;
        }
    };

    /**
     * Called from onResume. It first starts a tutorial or a WebSocket notice sequence when the
     * runner is ready, then, unless a mode-change notification is pending, refreshes the list,
     * reconnects for a single camera on a single base without the Hmdect app, and either updates
     * the view or shows the disconnected state.
     */
    private void refreshOnResume() {
        HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
        viewState = viewState.changeGeneralProperty(activity.getLaunchType());
        SequenceRunner sr = activity.getSequenceRunner();

        if (sr.isReady()) {
            Sequence sequence;
            // The tutorial sequence runs only when at least one base exists and the tutorial is
            // stored as not finished ("0"); otherwise the WebSocket notice sequence runs.
            if (((HdcamerasHomeActivity) getActivity()).getBaseList().length > 0 && settings.getTutorialFinished().equals("0")) {
                sequence = new TutorialSequence(activity);
            } else {
                CameraLogger.logTrace("sequenceLauncher is StandBy. run  WebSocketNoticeSequence.");
                sequence = new WebSocketNoticeSequence(activity);
            }
            sr.run(sequence);
        }

        if (settings.hasNotificationAction("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_MODE_CHANGE_INTENT_ACTION")) {
            return;
        }

        recordingListView.refreshCloudSwitch();
        recordingListView.refreshOnShow(activity);


        int cameraCount = settings.getCameraList().size();
        int baseCount = activity.getBaseList().length;
        boolean HmdectInstalled = HmdectLauncher.isInstalled(activity);

        if (cameraCount == 1 && baseCount == 1 && HmdectInstalled == false) {
            // The reconnect is skipped only when a permission request was pending and live was on,
            // so returning from the permission dialog does not restart a running stream.
            if (isPhotoPending == false || viewState.isLiveState(HomeViewState.LiveState.LIVE) ==
                    false)
            {
                networkManager.connect(NetworkController.ConnectMode.CONNECT_AND_REQUEST);
            }
        }

        // refresh the display if necessary
        FirmwareUpdateManager fm = FirmwareUpdateManager.getInstance();
        String baseIdInUse = settings.getCurrentBaseId();
        // A base in firmware update counts as connected here, so updateView runs and can show the
        // update's loading state instead of the disconnected views.
        boolean isConnected =
                networkManager.isConnected(baseIdInUse) ||
                        fm.getStatus(baseIdInUse) != null;

        if (isConnected) {
            CameraLogger.logTrace("onResume.call updateView.");
            // After a permission dialog (isPhotoPending) the view is not rebuilt unless onReset
            // asked for it through isBarVisible; both flags are cleared either way.
            if (!isPhotoPending || isBarVisible) {
                updateView(activity);
            }
            isPhotoPending = false;
            isBarVisible = false;
        } else {
            CameraLogger.logTrace("onResume.call viewBaseDisconnection.");
            resetViewsOnDisconnect();
        }

        // check rec list flag
        if (settings.hasNotificationAction("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_REC_LIST_INTENT_ACTION")) {
            settings.dRecList();
        }

        // In camera mode the screen stays on and the volume keys control the voice-call stream
        // used for talk audio.
        if (viewMode == ViewMode.CAMERA) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }

        CameraLogger.logTrace("userselected = " + settings.isUserSelected());
        if (settings.isUserSelected() == false) {
            if (petCameraView != null && !settings.isPetCameraViewKept()) {
                petCameraView.setVisibility(View.GONE);
            }
            if (cameraView != null) {
                cameraView.setVisibility(View.VISIBLE);
                cameraView.setVideoVisibility(View.VISIBLE);
                cameraView.restartVideos();
            }
        } else {
            CameraLogger.logTrace("mPetCameraView = " + petCameraView);
            if (petCameraView != null) {
                updateCameraView();
                petCameraView.notifyOnResume();
            }

        }
    }

    /**
     * When set, the end of a pet recording (status 0) requests the record list once and clears the
     * flag.
     */
    private boolean busy = false;

    /**
     * Screen or action to carry out once live has stopped or a reply arrives; onStreamStopped, the
     * login reply and handleBackKey read it, and CAMERA_COMMON_SETTING_DISP also blocks the back
     * key. START_HOMESECURITY_TOP is the idle value.
     */
    private UiEvent reservedAction = UiEvent.START_HOMESECURITY_TOP;

    // Keys ("baseVianaId_cameraNo") of the video lists that are being loaded.
    private HashSet<String> keptCameraKeys = new HashSet<String>();

    /**
     * Toolbar fragment of the list mode; created in onCreateView and again on each switch to the
     * list in showRecordingList.
     */
    private TopToolbarFragment mTopDelegate = null;
    /**
     * Record-list adapter of the standard camera view, created in onCreateView; notifyRecordList
     * fills it and disconnection clears it.
     */
    private RecordingListAdapter animationHelper;

    /**
     * Shows the base as disconnected: the video area falls back to the stored thumbnail with the
     * live controls hidden, the record list is emptied with no status message (resource 0), and
     * onNetworkStatusChange2 runs last.
     */
    private void resetViewsOnDisconnect() {
        CameraLogger.logTrace("viewBaseDisconnection.");
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (cameraView != null) {
                cameraView.setVideoImage(appState.loadCurrentThumbnail());
                cameraView.setLiveStartBtnVisibility(View.GONE);
                cameraView.setVideoTextVisibility(View.GONE);
                cameraView.clearErrorState();
                cameraView.dismissTutorial();
                setToolbarVisible(false);
            }
        } else {
            if (petCameraView != null) {
                petCameraView.setVideoImage(appState.loadCurrentThumbnail());
                petCameraView.setLiveStartBtnVisibility(View.GONE);
                petCameraView.setVideoTextVisibility(View.GONE);
                petCameraView.stopLiveView();
                petCameraView.setToastMesVisibility(View.GONE);
                petCameraView.stopLoadingDisplay();
            }
        }

        if (!settings.isBsCameraWithoutUserSelected()) {
            if (animationHelper != null) {
                // Change notifications are switched off before the clear; the cleared adapter is
                // then handed to the list view together with the status message.
                animationHelper.setNotifyOnChange(false);
                animationHelper.clear();
                recordingListView.setRecordAdapterWithStatus(animationHelper, 0);
            }
        } else {
            if (petRecordAdapter != null) {
                petRecordAdapter.setNotifyOnChange(false);
                petRecordAdapter.clear();
                recordingListView.setPetAdapterWithStatus(petRecordAdapter, 0);
            }
        }

        onNetworkStatusChange2();
    }

    private void handleFilterClick(View v) {
        // In motion-filter mode the filter to toggle is found by comparing the button text with
        // four string resources, so the clicked view must be a TextView here. Filter state is kept
        // on the CameraSettings.FilterType enum constants, so it is shared by every user of them.
        if (recordingListView.isMotionFilterMode()) {
            TextView textFilter = (TextView) v;
            if (textFilter.getText().equals(getResources().getString(R.string.hdcameras_person_filter_type))) {
                CameraSettings.FilterType.PERSON_FILTER_TYPE.setEnabled(
                        !CameraSettings.FilterType.PERSON_FILTER_TYPE.isEnabled());
            }
            if ((textFilter).getText().equals(getResources().getString(R.string.hdcameras_record_kind_motion))) {
                CameraSettings.FilterType.MOTION_FILTER_TYPE.setEnabled(
                        !CameraSettings.FilterType.MOTION_FILTER_TYPE.isEnabled());
            }
            if ((textFilter).getText().equals(getResources().getString(R.string.hdcameras_record_kind_manual))) {
                CameraSettings.FilterType.MANUAL_FILTER_TYPE.setEnabled(
                        !CameraSettings.FilterType.MANUAL_FILTER_TYPE.isEnabled());
            }
            if ((textFilter).getText().equals(getResources().getString(R.string.hdcameras_protected_filter_type))) {
                CameraSettings.FilterType.PROTECT_FILTER_TYPE.setEnabled(
                        !CameraSettings.FilterType.PROTECT_FILTER_TYPE.isEnabled());
            }
        }
        // In preset-filter mode only the action-count button toggles preset 1; the other filter
        // buttons change nothing.
        if (recordingListView.isPresetFilterMode()) {
            switch (v.getId()) {
                case R.id.filter_action_count:
                    CameraSettings.FilterType.PRESET1_FILTER_TYPE.setEnabled(
                            !CameraSettings.FilterType.PRESET1_FILTER_TYPE.isEnabled());
                    break;
            }
        }

    }

    private void applyCameraState(CameraInfo outCameraInfo) {
        // Acts only when the shutter status changed. It restarts the bar timer in landscape,
        // resets the audio mode from the mute state (3 muted, 2 otherwise), ends any talk with a
        // 30307 request, and redraws the shutter display; status 1 also hides the toast.
        HdcamerasHomeActivity activity = (HdcamerasHomeActivity) this.getActivity();
        int cameraIndex = outCameraInfo.getShutterStatus();
        if (this.cameraIndex != cameraIndex) {
            if (activity.isLandscape())
                startTimer(activity, TimerType.TIMER_ERASE_BAR);
            this.cameraIndex = cameraIndex;

            CameraLogger.logTrace("mShutter Status" + this.cameraIndex);
            if (petCameraView != null) {
                networkManager.setAudioMode(petCameraView.getAudioStreamMuted() ? 3 : 2);

                if (petCameraView.getTalkState() != PETCameraView.TalkState.CALL_NON) {
                    petCameraView.setTalkState(PETCameraView.TalkState.CALL_NON);
                    handleRequestResult(30307);
                    petCameraView.refreshTalkUi();
                    updateTalkUi(activity);
                }

                petCameraView.setShutterDisplay(this.cameraIndex);
                if (this.cameraIndex == 1) {
                    petCameraView.setToastMesVisibility(View.GONE);
                }

            }
        }
    }

    private void applyTalkOrientation(HdcamerasHomeActivity activity, PETCameraView.TalkState talkState) {
        // Used for the pet view. Press-to-talk locks the screen to its current orientation, found
        // from the display rotation together with the configuration orientation; mutual talk
        // unlocks it. It then sets the talk state and audio mode (0 for mutual, 1 for press), and
        // sends 30307 so the camera learns the new mode.
        CameraLogger.logTrace("CALL_PRESS_TALK start = " + talkState);
        Configuration config = getResources().getConfiguration();
        int rotation = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        CameraLogger.logInfo("[HD_CAMERA_LOG] Rotation fixed. orientation=" + config.orientation + " rotation=" + rotation);
        if (talkState != PETCameraView.TalkState.CALL_MUTUAL_TALK) {
            // Example: rotation 90 with a landscape configuration locks
            // SCREEN_ORIENTATION_LANDSCAPE, while rotation 90 with a portrait configuration locks
            // reverse portrait; rotation 0 maps to plain portrait or landscape.
            switch (rotation) {
                case Surface.ROTATION_90:
                    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }
                    break;

                case Surface.ROTATION_180:
                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                    break;

                case Surface.ROTATION_270:
                    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;

                case Surface.ROTATION_0:
                default:
                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;
            }

        }
        if (talkState == PETCameraView.TalkState.CALL_MUTUAL_TALK) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            petCameraView.setTalkState(PETCameraView.TalkState.CALL_MUTUAL_TALK);
            // トークモードを設定
            networkManager.setAudioMode(0);
        } else if (talkState == PETCameraView.TalkState.CALL_PRESS_TALK) {
            petCameraView.setTalkState(PETCameraView.TalkState.CALL_PRESS_TALK);
            networkManager.setAudioMode(1);
        }
        // 30307 is sent after the talk state is set, so its talkMode field carries the new mode;
        // the UI is redrawn last from that same state.
        handleRequestResult(30307);
        petCameraView.refreshTalkUi();
        updateTalkUi(activity);

    }


    /**
     * タイマー開始.
     * 各種タイマーを開始する。
     *
     * @param type タイマー種別
     */
    private void startTimer(final HdcamerasHomeActivity activity, TimerType type) {
        // Any timer of the same type is cancelled first, so at most one toast timer and one
        // erase-bar timer run.
        cancelTimer(type);
        if (type == TimerType.TIMER_SHORT_TOAST || type == TimerType.TIMER_LONG_TOAST) {
            final TimerType timerType = type;
            int wait_time;
            if (timerType == TimerType.TIMER_LONG_TOAST) {
                wait_time = 3000;
            } else {
                wait_time = 2000;
            }
            // The tick interval equals the whole wait, so onTick does nothing and only onFinish
            // matters: it hides the save message and the view's toast, then clears the field.
            mShortToastTimer = new CountDownTimer(wait_time, wait_time) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    setSaveMessageVisible(false);
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        cameraView.setToastMesVisibility(View.GONE);
                    } else {
                        petCameraView.setToastMesVisibility(View.GONE);
                    }
                    cancelTimer(timerType);
                }
            }.start();
        } else if (type == TimerType.TIMER_ERASE_BAR) {
            // Device kinds 2, 6 and 7 never get an erase-bar timer, and none starts before
            // barController exists.
            if (!settings.isDeviceKindTwo() && !settings.isDeviceKindSix()) {
                if (settings.isDeviceKindSeven()) {
                    return;//when it is device kind = 7 do nothing
                }

                if (barController == null) {
                    return;
                }

                // No timer starts while press-to-talk is on or a tutorial shows, and for the pet
                // view also while the side panel is open, so those keep the bars on screen.
                if (!settings.isBsCameraWithoutUserSelected()) {
                    if (cameraView.getTalkState() == HdcamerasTopCameraView.TalkState.CALL_PRESS_TALK) {
                        return;
                    }
                    if (cameraView.hasTutorialLayout()) {
                        return;
                    }
                } else {
                    if (petCameraView.getTalkState() == PETCameraView.TalkState.CALL_PRESS_TALK) {
                        return;
                    }

                    if (petCameraView.isShowingTutorial()) {
                        return;
                    }

                    if (isPanelOpen) {
                        return;
                    }
                }

                // 4000 ms in total with 1000 ms ticks that do nothing.
                eraseBarTimer = new CountDownTimer(4000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // A press-to-talk that started during the four seconds cancels the hide,
                        // so the talk controls are not slid away mid-talk.
                        if (!settings.isBsCameraWithoutUserSelected()) {
                            if (cameraView.getTalkState() == HdcamerasTopCameraView.TalkState.CALL_PRESS_TALK) {
                                cancelTimer(TimerType.TIMER_ERASE_BAR);
                                return;
                            }
                        } else {
                            if (petCameraView.getTalkState() == PETCameraView.TalkState.CALL_PRESS_TALK) {
                                cancelTimer(TimerType.TIMER_ERASE_BAR);
                                return;
                            }
                        }

                        if (eraseBarTimer != null) {
                            if (!settings.isBsCameraWithoutUserSelected()) {
                                barController.setLayoutVisible(false);
                            } else if (!petCameraView.isPanelHidden()) {
                                barController.setSidePanelVisible(false);
                            }
                        }
                        // In landscape the standard view shows its bottom icon, while the pet view
                        // hides its bottom icons, bar and open/close button only when cameraIndex
                        // is 0.
                        if (activity.isLandscape()) {
                            if (!settings.isBsCameraWithoutUserSelected()) {
                                cameraView.setBtmIconVisibility(View.VISIBLE);
                            } else if (cameraIndex == 0) {
                                petCameraView.setBtmIconVisibility(View.GONE);
                                petCameraView.setBtmBarVisibility(View.GONE);
                                petCameraView.setOpenCloseBtnVisibility(View.GONE);
                                if (!petCameraView.isPanelHidden()) {
                                    petCameraView.setDisplayPantilLandscape(ImageView.GONE);
                                }
                            }
                        }
                        // Cancelling at the end clears eraseBarTimer, so later checks see no timer
                        // running.
                        cancelTimer(TimerType.TIMER_ERASE_BAR);
                    }


                }.start();
            }
        }
    }


    private void setTopMode(HdcamerasHomeActivity activity, UiEvent state) {
        // Stores the requested action in reservedAction for the stop, login and back-key handling
        // to read.
        reservedAction = state;
        showCameraSettings(activity);
    }

    private void cancelTimer(TimerType type) {
        // Null-safe: cancelling a timer that is not running does nothing; after a cancel the field
        // is null.
        if (type == TimerType.TIMER_SHORT_TOAST || type == TimerType.TIMER_LONG_TOAST) {
            if (mShortToastTimer == null) return;
            mShortToastTimer.cancel();
            mShortToastTimer = null;
        } else if (type == TimerType.TIMER_ERASE_BAR) {
            if (eraseBarTimer == null) return;
            eraseBarTimer.cancel();
            eraseBarTimer = null;
        }
    }

    private void requestRecordList(String baseVianaId, int cameraNo) {
        // In cloud mode the list comes from the cloud instead. Otherwise, if the base is
        // reachable, it asks the base for the camera's list (30314), up to 0xffff (65535) records
        // for the pet view and 100 for the standard view. The loading state shows only when the
        // request is for the selected base and camera, and the key stays marked loading until
        // notifyRecordList or notifyRecordListResult clears it.
        CameraLogger.logTrace("baseVianaId:" + baseVianaId + " cameraNo:" + cameraNo);
        if (hasPendingRequest()) {
            loadCloudRecordList(baseVianaId, cameraNo);
            return;
        }

        // ベースが接続されていないときは録画リストをリクエストしない
        if (!networkManager.isBaseAvailable(baseVianaId)) {
            return;
        }

        try {
            JSONObject params = new JSONObject();
            params.put("cameraNo", cameraNo);
            if (settings.isBsCameraWithoutUserSelected()) {
                params.put("getRecordNum", 0xffff);
            } else {
                params.put("getRecordNum", 100);
            }
            // A pending top-bar stop is consumed here: the new list scrolls to the top so the
            // recording just stopped is in view.
            if (isRecordStopPending) {
                isRecordStopPending = false;
                recordingListView.scrollToTop();
            }
            if (TextUtils.equals(baseVianaId, settings.getBaseViannaId())
                    && cameraNo == settings.getSelectedCameraNumber()) {
                if (recordingListView != null) {
                    recordingListView.showLoadingState();
                    recordingListView.clearFilterLists();
                }
            }
            setVideoListLoading(baseVianaId, cameraNo, true);
            viewManager.sendRequest(baseVianaId, 30314, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setVideoListLoading(String baseVianaId, int cameraNo, boolean state) {
        // Key is baseVianaId + "_" + cameraNo, e.g. base B1 camera 2 gives "B1_2"; onCreateView
        // checks the same key through isKeptCamera to show the loading state for a list still on
        // its way.
        CameraLogger.logTrace("baseVianaId:" + baseVianaId + " cameraNo:" + cameraNo + " videoListLoading:" + state);
        String key = baseVianaId + "_" + cameraNo;
        if (state) {
            keptCameraKeys.add(key);
        } else {
            keptCameraKeys.remove(key);
        }
    }

    private void updateRecordStatus(JSONObject notifyStatus) {
        // Reads recordStatus (0 when missing) and recordTime in seconds from a status object. A
        // non-zero status shows the recording icons and starts the view's recording timer from
        // recordTime × 1000, e.g. 75 gives 75000 ms; status 0 clears the icons and, for the pet
        // view, may reload the list once through busy.
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (notifyStatus == null || cameraView == null) {
                return;
            }
        } else {
            if (notifyStatus == null) {
                return;
            } else if (petCameraView == null) {
                return;
            }
        }

        try {
            int recStatus = 0;
            if (notifyStatus.has("recordStatus")) {
                recStatus = notifyStatus.getInt("recordStatus");
            }
            CameraLogger.logTrace("recording: updateRecDisp check record status = " + recStatus);

            if (!settings.isBsCameraWithoutUserSelected()) {
                cameraView.updateRecordingState(recStatus);
                displayRecordingIconInTop();
            } else {
                if (!petCameraView.isPanelHidden()) {
                    petCameraView.showRecView(recStatus);
                }
            }

            if (recStatus != 0) {
                if (!settings.isBsCameraWithoutUserSelected()) {
                    if (viewMode == ViewMode.CAMERA) {
                        cameraView.setBtmRecIcon(cameraView.isRecIconVisible());
                    } else {
                        setRecButtonsVisible(cameraView.isRecIconVisible());
                    }
                } else {
                    if (viewMode == ViewMode.CAMERA || viewMode == ViewMode.REC_LIST) {
                        petCameraView.setBtmRecIcon(true);

                        if (viewMode == ViewMode.REC_LIST) {
                            petCameraView.setBtmRecIcon(true);
                        }
                    }
                }

                long recordTime = 0;
                if (notifyStatus.has("recordTime")) {
                    recordTime = 1000 * notifyStatus.getLong("recordTime");
                }
                if (!settings.isBsCameraWithoutUserSelected()) {
                    cameraView.startRecordingTimer(recordTime);
                } else {
                    petCameraView.startRecordingTimer(recordTime);
                }
            } else if (recStatus == 0) {        // 録画終了
                if (!settings.isBsCameraWithoutUserSelected()) {
                    cameraView.setBtmRecIcon(false);
                    setRecButtonsVisible(false);
                } else {
                    if (busy) {
                        requestRecordList(settings.getBaseViannaId(), settings.getSelectedCameraNumber());
                        busy = false;
                    }

                    petCameraView.setBtmRecIcon(false);
                    petCameraView.setBtmRecIcon(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private List<CameraInfo> getRecordList() {
        // Cameras of the current base in the order settings returns them, or an empty list when
        // the base has none; camera switching and the camera button count use it.
        List<CameraInfo> recordInfoList = new ArrayList<CameraInfo>();
        String currentBaseVianaId = settings.getBaseViannaId();
        CameraInfo[] array = settings.getCameraArray(currentBaseVianaId);
        if (array != null) {
            Collections.addAll(recordInfoList, array);
        }
        return recordInfoList;
    }

    private void updateRecordCountVisibility() {
        if (mTopDelegate != null && ViewMode.REC_LIST == viewMode) {
            List<CameraInfo> list = getRecordList();
            // The previous and next camera buttons show only with two or more cameras, e.g. one
            // camera gives GONE.
            int visibility = (2 <= list.size()) ? View.VISIBLE : View.GONE;
            mTopDelegate.setCameraButtonVisibility(visibility);
        }
    }

    private void updateCameraView() {
        // Gives the screen to the pet view: the standard view is hidden first. If the pet view is
        // not ready it is shown, in GD mode full height with the camera toolbar, recording icon
        // and preset check set up, otherwise in place; if it is ready its links are released and
        // its live display stopped.
        CameraLogger.logTrace("checkVisibility = " + petCameraView.isViewReady());
        if (cameraView != null) {
            cameraView.setVideoVisibility(View.GONE);
            cameraView.setVisibility(View.GONE);
        }

        if (!petCameraView.isViewReady()) {
            if (settings.isGdActive()) {
                coordinatorLayout.setVisibility(View.GONE);
                bottomBarLayout.setVisibility(View.GONE);
                bottomImage.setVisibility(View.GONE);
                petCameraView.getVideoRootX(getActivity());

                petCameraView.setAspectRatio(0);
                petCameraView.setVisibility(View.VISIBLE);
                petCameraView.setHdcamerasTopFragment(this);
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) petCameraView.getLayoutParams();
                relativeParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                petCameraView.setLayoutParams(relativeParams);

                HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();

                updateRecIcon(activity);

                petCameraView.initView();

                activity.setToolbarVisibilityView(View.VISIBLE);
                petCameraView.refreshZoomRatio();
                if (cameraToolbar == null) {
                    if (settings.isGdActive()) {
                        cameraToolbar = new CameraToolbarFragment();
                        if (mTopDelegate != null) {
                            cameraToolbar.setButtonStates(
                                    mTopDelegate.getPrevButton(),
                                    mTopDelegate.getNextButton());
                        }
                        activity.setToolbar(cameraToolbar);
                    }
                }

                recordingListView.showPetBar();

                // The preset selected in settings must exist for the selected camera, since its
                // position is read from the preset array by index; index 0 is passed as the home
                // position.
                CameraInfo cameraInfo = settings.findCameraByIndex(settings.getBaseViannaId(),settings.getSelectedCameraNumber());
                int num = settings.getPositionPresetSelected2();
                petCameraView.checkPositionPreset(cameraInfo.getPresetPositions()[num], num == 0);
            } else {
                petCameraView.getVideoRootX(getActivity());

                petCameraView.setVisibility(View.VISIBLE);

                petCameraView.setHdcamerasTopFragment(this);
                recordingListView.showPetBar();
            }
        } else {
            petCameraView.releaseLinks();
            petCameraView.stopLiveDisplay();
        }
    }


    private void hideToastMessage() {
        // Used at the end of a stream stop: the info area returns and the pet toast hides.
        if (petCameraView != null) {
            petCameraView.setInfoVisible(true);
            petCameraView.setToastMesVisibility(View.GONE);
        }
    }

    private boolean isTemperatureTutorialNeeded() {
        // The stored setting is a JSON array of objects; the tutorial is needed unless one entry's
        // basevianaid equals the current base, e.g. [{"basevianaid":"B1"}] with current base B1
        // gives false. Text that cannot be parsed also gives true.
        String dataArrayTutorial = settings.getShowTempTutorialChecked();
        String dataBaseVianaid = settings.getBaseViannaId();

        try {
            JSONArray dataArrayTmp = new JSONArray(dataArrayTutorial);
            CameraLogger.logTrace("isShowTemperatureTutorial dataArrayCurrent= " + dataArrayTmp);
            for (int i = 0; i < dataArrayTmp.length(); i++) {
                JSONObject dataIndex = dataArrayTmp.getJSONObject(i);
                if (dataIndex.optString("basevianaid").equals(dataBaseVianaid)) {
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    // Blocks dragging the app bar and tracks whether it is fully scrolled away.
    private void refreshRecordingList() {
        // A fresh AppBarLayout.Behavior is set so its drag callback can be replaced; the offset
        // listener reports full screen when the offset is minus the bar height, e.g. height 300
        // and offset -300.
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        p.setBehavior(new AppBarLayout.Behavior());
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) p.getBehavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                CameraLogger.logTrace("scroll appbar getHeight = " + appBarLayout.getHeight() + ", verticalOffset = " + offset);
                if (offset * -1 == appBarLayout.getHeight()) {
                    recordingListView.setmIsScrollFullScreen(true);
                } else {
                    recordingListView.setmIsScrollFullScreen(false);
                }
            }
        });
    }

    private boolean hasPendingRequest() {
        // True when the recording list is in cloud mode; false before the list view exists.
        if (recordingListView != null) {
            return recordingListView.isCloudRecording();
        }
        return false;
    }


    private void applyCameraMode(CameraInfo cameraInfo) {
        // The standard view gets the battery icon from the camera info, with resource 0 meaning no
        // icon; the pet view gets its temperature text instead.
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (cameraInfo != null && cameraView != null) {
                int batteryResource = cameraInfo.getBatteryIconRes();
                if (batteryResource != 0) {
                    cameraView.setBatteryIcon(batteryResource);
                }
            }

        } else {
            if (cameraInfo != null && petCameraView != null) {
                petCameraView.setTemperatureText(settings.formatTemperature(cameraInfo.getTemperature())); // 温度を設定
            }

        }
    }

    private void requestFilteredRecordList(String baseVianaId, int cameraNo) {
        // Filtered playback request (30330): up to 7 records for today's date, sort kind 2, with
        // each of the four preset filters and the protect filter sent as 1 when enabled and 0 when
        // not. handleOneWeekDigest handles the reply.
        CameraLogger.logTrace("baseVianaId:" + baseVianaId + " cameraNo:" + cameraNo);

        // ベースが接続されていないときは録画リストをリクエストしない
        if (!networkManager.isBaseAvailable(baseVianaId)) {
            return;
        }

        try {
            JSONObject params = new JSONObject();
            params.put("cameraNo", cameraNo);
            params.put("getRecordNum", 7);
            Date currentDate = Calendar.getInstance().getTime();
            params.put("recordReqDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(currentDate));
            params.put("sortKind", 2);

            JSONObject filterObjects = new JSONObject();
            filterObjects.put("preset1", CameraSettings.FilterType.PRESET1_FILTER_TYPE.isEnabled() ? 1 : 0);
            filterObjects.put("preset2", CameraSettings.FilterType.PRESET2_FILTER_TYPE.isEnabled() ? 1 : 0);
            filterObjects.put("preset3", CameraSettings.FilterType.PRESET3_FILTER_TYPE.isEnabled() ? 1 : 0);
            filterObjects.put("preset4", CameraSettings.FilterType.PRESET4_FILTER_TYPE.isEnabled() ? 1 : 0);
            filterObjects.put("protect", CameraSettings.FilterType.PROTECT_FILTER_TYPE.isEnabled() ? 1 : 0);
            params.put("filter", filterObjects);
            viewManager.sendRequest(baseVianaId, 30330, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleNotification(JSONObject param) {
        // Bitrate notification from the camera: the value goes to the network manager and the
        // bitrate icon, which shows only in camera mode.
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (param == null || cameraView == null) {
                return;
            }
        } else {
            if (param == null) {
                return;
            } else if (petCameraView == null) {
                return;
            }
        }

        try {
            int bitrate = param.getInt("bitrate");
            networkManager.setNetworkResult(bitrate);

            if (!settings.isBsCameraWithoutUserSelected()) {
                cameraView.setBitrateIcon(bitrate);
                if (viewMode == ViewMode.REC_LIST) {
                    cameraView.setBitrateIconVisibility(View.GONE);
                } else {
                    cameraView.setBitrateIconVisibility(View.VISIBLE);
                }
            } else {
                petCameraView.dispBitrateIconSetting(bitrate);
                if (viewMode == ViewMode.REC_LIST) {
                    petCameraView.setBitrateIconVisibility(View.GONE);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** カメラ画像を横幅いっぱいに配置する比率. */
    private static final float CAMERA_IMAGE_ASPECT_RATIO = 0.5625F;
    /** PET画像を横幅いっぱいに配置する比率. */
    private static final float PET_IMAGE_ASPECT_RATIO = 0.7792F;

    private JSONArray jsonArray;

    /**
     * Holds the recent camera statuses passed through shift in updateCameraStatus; the live start
     * button for status 0 shows only when isFirst is neither null nor 0.
     */
    private Pair2<Integer> currentCameraNo = new Pair2<>(null,
            null);

    private void updateCameraStatus(CameraInfo camera) {
        // Does nothing for a missing camera or view, or while the camera's base is in firmware
        // update. Status 0 clears the error and may show the live start button; statuses 1 and 3
        // show the out-of-range notice; any other status changes nothing.
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (camera == null || cameraView == null) {
                return;
            }
        } else {
            if (camera == null) {
                return;
            }
            if (petCameraView == null) {
                return;
            }
        }

        if (FirmwareUpdateManager.getInstance().getStatus(camera.getBaseVianaId()) != null) {
            return;
        }

        int status = camera.getCameraStatus();
        currentCameraNo = currentCameraNo.shift(status);
        // Status 3 skips the switch and goes straight to the notice, and status 1 reaches it by
        // its break.
        if (status != 3) {
            switch (status) {
                case 0:
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        cameraView.clearErrorState();
                        if (!currentCameraNo.isFirst(null) && !currentCameraNo.isFirst(0)) {
                            cameraView.setLiveStartBtnVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    petCameraView.clearErrorState();
                    if (!currentCameraNo.isFirst(null) && !currentCameraNo.isFirst(0)) {
                        petCameraView.setLiveStartBtnVisibility(View.VISIBLE);
                    }
                    return;
                case 1:
                    break;
                default:
                    return;
            }
        }

        // 状態 1, 3 は圏外通知を表示する
        if (!settings.isBsCameraWithoutUserSelected()) {
            cameraView.showErrorText(R.string.hdcameras_camera_out_of_range_notice, Integer.valueOf(3), true);
            return;
        }
        petCameraView.showErrorMessageWithGravity(R.string.hdcameras_camera_no_bs_out_of_range_notice, Integer.valueOf(3), true);
    }

    private void connectCurrentCamera(HdcamerasHomeActivity activity, boolean isForceLive) {
        // Starts live for the selected camera unless its base or the camera is in firmware update.
        // A pending stop from the activity wins and stops the streams. Otherwise live starts when
        // forced, or when the black-screen checker allows it and live is not paused, in both cases
        // only without an error dialog; it sets viewState LOADING and sends 30315, or lets the
        // activity start live when the camera list asked for it.
        CameraSettings cameraSettings = CameraSettings.getInstance();
        String baseViannaId = cameraSettings.getBaseViannaId();
        int cameraNo = cameraSettings.getSelectedCameraNumber();
        FirmwareUpdateManager firmwareManager = FirmwareUpdateManager.getInstance();
        if (firmwareManager.getBaseStatus(baseViannaId) == null) {
            if (firmwareManager.getCameraStatus(baseViannaId, cameraNo) != null) {
                return;
            }

            if (activity.isPendingStop()) {
                stopStreams();
                if (petCameraView != null) {
                    petCameraView.resetView();
                }
                activity.setPendingStop(false);
                return;
            }

            if ((isForceLive || blackScreenChecker.isAvailable(viewState))
                    && !ViewManager.getInstance().hasErrorDialog()
                    && (isForceLive || !settings.isLivePaused())) {
                settings.setLivePaused(false);
                if (!settings.isBsCameraWithoutUserSelected()) {
                    cameraView.startConnecting();
                    CameraLogger.logTrace("mLoadingBlackScreenCheckHandler start.");
                    cameraView.setVideoTextVisibility(View.GONE);
                    // By Java precedence this reads isLiveStarted() || (liveStartPending &&
                    // isLiveConnecting()), so a started live shows the video text even without a
                    // pending start.
                    if (networkManager.isLiveStarted() || liveStartPending && networkManager.isLiveConnecting()) {
                        cameraView.setVideoTextVisibility(View.VISIBLE);
                    }
                    if (NetworkController.getInstance().isManualLiveMode()) {
                        cameraView.setLiveStartBtnVisibility(View.VISIBLE);
                    }
                } else if (petCameraView != null) {
                    petCameraView.notifyUpdateView();
                    CameraLogger.logTrace("pet camera mLoadingBlackScreenCheckHandler start.");
                    petCameraView.setVideoTextVisibility(View.GONE);
                    if (networkManager.isLiveStarted() || liveStartPending && networkManager.isLiveConnecting()) {
                        petCameraView.setVideoTextVisibility(View.VISIBLE);
                    }
                }

                viewState = viewState.changeProperty(HomeViewState.LiveState.LOADING);

                if (activity.isCameraListLiveRequested()) {
                    activity.setCameraListLiveRequested(false);
                    activity.sendUiEvent(UiEvent.CAMERA_LIST_START_LIVE);
                    return;
                }
                handleRequestResult(30315);
                return;
            }

            CameraLogger.logTrace("currentConnectHdcameras isForceLive = " + isForceLive
                    + ", mCurrentViewMode = " + viewMode + ", StopState = "
                    + viewState.isLiveState(HomeViewState.LiveState.STOP)
                    + ", error dialog stack : " + ViewManager.getInstance().hasErrorDialog() + ", isKeepStream = "
                    + isSplitView);

            // When live may not start: outside camera mode it stops the streams if live is stopped
            // or an error dialog shows and no split view is kept; in every other case it calls
            // itself again with live forced.
            if (viewMode != ViewMode.CAMERA && (viewState.isLiveState(HomeViewState.LiveState.STOP)
                    || ViewManager.getInstance().hasErrorDialog()) && !isSplitView) {
                stopStreams();
                return;
            }
            connectCurrentCamera(activity, true);
        }
    }

    public void updateBaseVianaId(String baseViannaId) {
        // The toolbar title comes from the stored base information, or else from the model's base
        // unit found by base number, and stays empty when neither is found.
        String baseName = "";
        BaseInformation baseInformation = settings.getBaseInformation(baseViannaId);
        if (baseInformation != null) {
            baseName = baseInformation.getBaseName();
        } else {
            int baseNumber = settings.getBaseVianaId(baseViannaId);
            BaseUnitData baseUnit = modelInterface.getBaseUnit(baseNumber);
            if (baseUnit != null) {
                baseName = baseUnit.getName();
            }
        }
        setToolbarMainTitle(baseName);
    }

    private void applyLullaby(JSONObject object) {
        // A null object or one without "lullaby" changes nothing; a lullaby without lullabyNo sets
        // 0, since optInt falls back to 0.
        if (object == null) {
            return;
        }
        if (object.has("lullaby")) {
            int lullabyNo = object.optJSONObject("lullaby").optInt("lullabyNo");
            petCameraView.setLullabyNo(lullabyNo);
        }
    }

    private boolean isKeptCamera(String baseViannaId, int cameraNo) {
        // Same key format as setVideoListLoading, so it tells whether that camera's list is still
        // loading.
        String key = baseViannaId + "_" + cameraNo;
        return keptCameraKeys.contains(key);
    }

    private void setToolbarMainTitle(String title) {
        // Shows the base name on the toolbar of the current mode for the standard view. The switch
        // breaks out to hide the pet view only when the pet view exists and isCrActive is false;
        // every other path returns without touching it.
        switch (viewMode) {
            case REC_LIST:
                if (mTopDelegate != null && !settings.isBsCameraWithoutUserSelected()) {
                    mTopDelegate.setBaseStationText(title);
                    cameraView.setToolBarTitle(mTopDelegate.getDisplayText());
                    if (petCameraView != null && !settings.isCrActive()) {
                        break;
                    }
                }
                return;
            case CAMERA:
                if (cameraToolbar != null && !settings.isBsCameraWithoutUserSelected()) {
                    cameraToolbar.setBaseStationText(title);
                    cameraView.setToolBarTitle(cameraToolbar.getDisplayText());
                    if (petCameraView != null && !settings.isCrActive()) {
                        break;
                    }
                }
                return;
            default:
                return;
        }
        petCameraView.setVisibility(View.GONE);
    }

    private void loadCloudRecordList(String baseViannaId, int cameraNo) {
        // Cloud path for today's list. The camera id is the base id followed by the camera number,
        // e.g. B1 and 2 give "B12". Cached files for that id and date are converted and delivered
        // at once; otherwise a web request is built with the account token and date, and
        // onWebApiCallback later reads back the body fields and the camera_no set here.
        CameraLogger.logTrace("baseVianaId:" + baseViannaId + " cameraNo:" + cameraNo);
        String recordDate = getCurrentDateString();
        String cameraEquipmentId = baseViannaId.concat(String.valueOf(cameraNo));
        List cachedFiles = CloudManager.getInstance().getRecordFiles(cameraEquipmentId, recordDate);

        // キャッシュがあればそれを使用する
        if (cachedFiles.size() > 0) {
            List<RecordItem> recordItems = new ArrayList<>();
            CameraLogger.logTrace("CacheCloudRecordFileList size = " + cachedFiles.size());
            // A cached file that fails to convert is skipped, so the delivered list can be shorter
            // than the cache.
            for (com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem recordFile : (List<com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem>) cachedFiles) {
                RecordItem recordItem;
                try {
                    recordItem = RecordItem.fromCloudFile(baseViannaId, cameraNo, recordFile);
                } catch (JSONException e) {
                    e.printStackTrace();
                    recordItem = null;
                }
                if (recordItem != null) {
                    recordItems.add(recordItem);
                }
            }
            viewManager.notifyRecordList(baseViannaId, cameraNo, recordItems.toArray(new RecordItem[0]));
            return;
        }

        if (isRecordStopPending) {
            isRecordStopPending = false;
            recordingListView.scrollToTop();
        }

        if (TextUtils.equals(baseViannaId, settings.getBaseViannaId())
                && cameraNo == settings.getSelectedCameraNumber() && recordingListView != null) {
            recordingListView.showLoadingState();
        }
        setVideoListLoading(baseViannaId, cameraNo, true);

        ApiResult request = new ApiResult();
        // The value stored through setRetryCount is also sent as request_code in the body.
        request.setStatusCode(2);
        request.setRetryCount(50002);
        JSONObject object = new JSONObject();
        JSONObject body = new JSONObject();
        String accessToken = CloudManager.getInstance().getAccessToken();
        String accountId = CloudManager.getInstance().getAccountId();
        try {
            body.put("access_token", accessToken);
            body.put("account_id", accountId);
            body.put("camera_equipment_id", cameraEquipmentId);
            body.put("request_record_date", recordDate);
            object.put("request_code", request.getRetryCount());
            object.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.setBody(object);
        try {
            request.getParams().put("camera_no", cameraNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The requested date is recorded for this camera id before the request goes out.
        CloudManager.getInstance().setRequestRecordDate(cameraEquipmentId, recordDate);
        viewManager.sendCloudRequest(request);
    }

    private void setToolbarSubTitle(String subTitle) {
        // Shows the camera name on the toolbar of the current mode. In list mode the standard view
        // sets the camera text and hides the pet view unless isCrActive, while the pet view sets
        // both texts and takes the screen through updateCameraView; camera mode does the same with
        // the camera toolbar and also redraws the recording indicator.
        switch (viewMode) {
            case REC_LIST:
                if (mTopDelegate != null) {
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        mTopDelegate.setCameraText(subTitle);
                        if (petCameraView != null && !settings.isCrActive()) {
                            petCameraView.setVisibility(View.GONE);
                        }
                        cameraView.setToolBarTitle(mTopDelegate.getDisplayText());
                        return;
                    }
                    CameraLogger.logTrace("REC_LIST mPetCameraView= " + petCameraView + ",, mTopToolbar = "
                            + mTopDelegate + ", getvisibility = "
                            + (petCameraView != null ? petCameraView.getVisibility() : null));
                    if (petCameraView != null) {
                        mTopDelegate.setBaseStationText(subTitle);
                        mTopDelegate.setCameraText(subTitle);
                        updateCameraView();
                        petCameraView.setToolBarTitle(mTopDelegate.getPrimaryText());
                    }
                }
                break;
            case CAMERA:
                if (cameraToolbar != null) {
                    cameraToolbar.setCameraText(subTitle);
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        cameraView.setToolBarTitle(cameraToolbar.getDisplayText());
                        if (petCameraView != null && !settings.isCrActive()) {
                            petCameraView.setVisibility(View.GONE);
                            return;
                        }
                        break;
                    }
                    CameraLogger.logTrace("CAMERA mPetCameraView= " + petCameraView + ",, mCameraToolbar = "
                            + cameraToolbar);
                    if (petCameraView != null && petCameraView.getVisibility() == View.VISIBLE && cameraToolbar != null) {
                        updateCameraView();
                        petCameraView.setToolBarTitle(cameraToolbar.getPrimaryText());
                        displayRecordingIconInTop();
                        return;
                    }
                }
                break;
            default:
                return;
        }
    }

    /** 読み込み中の表示 (setToolbarVisible(true) で消える) */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void setToolbarVisible(boolean visible) {
        // Enables or disables every child of the bottom button bar. The full-screen button stays
        // INVISIBLE (keeping its space) unless the bar is shown and live has started. Hiding in
        // the standard view shows the loading layout; every other case hides it.
        cameraView.setBtmBarVisibility(visible ? View.VISIBLE : View.GONE);
        bottomImage.setVisibility(visible && isSnapshotAvailable() ? View.VISIBLE : View.INVISIBLE);
        for (int i = 0; i < bottomButtonBar.getChildCount(); i++) {
            if (bottomButtonBar.getChildAt(i) != null) {
                bottomButtonBar.getChildAt(i).setEnabled(visible);
            }
        }
        if (!visible && !settings.isBsCameraWithoutUserSelected()) {
            showLoading();
            return;
        }
        loadingLayout.setVisibility(View.GONE);
    }

    private void setRecButtonsVisible(boolean recording) {
        View photoButton = bottomButtonBar.findViewById(R.id.hdcameras_photo_in_top);
        View recStartButton = bottomButtonBar.findViewById(R.id.hdcameras_rec_start_in_top);
        View recStopButton = bottomButtonBar.findViewById(R.id.hdcameras_rec_stop_in_top);
        // While recording, the photo button turns INVISIBLE so the bar keeps its layout, and the
        // stop button replaces the start button; otherwise the reverse.
        if (recording) {
            photoButton.setVisibility(View.INVISIBLE);
            recStartButton.setVisibility(View.GONE);
            recStopButton.setVisibility(View.VISIBLE);
            return;
        }
        photoButton.setVisibility(View.VISIBLE);
        recStartButton.setVisibility(View.VISIBLE);
        recStopButton.setVisibility(View.GONE);
    }

    private void setTalkMessageVisible(boolean visible) {
        View view = overlayView.findViewById(R.id.hdcameras_talk_message_txt_in_top);
        if (view != null) {
            // From API 27 on, the toast frame background is set before showing the talk message.
            if (Build.VERSION.SDK_INT >= 27) {
                view.setBackgroundResource(R.drawable.hdcameras_toast_frame);
            }
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setSaveMessageVisible(boolean visible) {
        View view = overlayView.findViewById(R.id.hdcameras_save_message_txt_in_top);
        if (view != null) {
            // Same API 27 background rule as the talk message.
            if (Build.VERSION.SDK_INT >= 27) {
                view.setBackgroundResource(R.drawable.hdcameras_toast_frame);
            }
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setViewEnabled(boolean enabled) {
        // In list mode the list toolbar, list content and mode button are switched; in camera mode
        // the standard view's change-view button and the settings controls are.
        if (viewMode != ViewMode.CAMERA) {
            mTopDelegate.setButtonsEnabled(enabled);
            recordingListView.setContentEnabled(enabled);
            changeViewButton.setEnabled(enabled);
            return;
        }
        if (!settings.isBsCameraWithoutUserSelected()) {
            cameraView.setBtmChangeViewEnable(enabled);
        }
        setSettingsEnabled(enabled);
    }

    private void setSettingsEnabled(boolean enabled) {
        // The camera toolbar must exist here, since its settings entry is switched first; the pet
        // view also switches its pet menu.
        cameraToolbar.setSettingsEnabled(enabled);
        if (!settings.isBsCameraWithoutUserSelected()) {
            cameraView.setSettingsEnable(enabled);
            return;
        }
        cameraToolbar.setPetMenuEnabled(enabled);
        petCameraView.setSettingsEnable(enabled);
    }

    private void updateView(HdcamerasHomeActivity activity) {

        // Main refresh after a connection change or resume. It shows the right camera view and
        // sets the base title, then stops early while the selected base updates firmware, when
        // there are no cameras, or when the base is offline. Otherwise GD mode opens the camera
        // view, a return from settings reconnects or refreshes, and the default path goes back to
        // the list and starts or stops live; a selected camera (number not 0) also gets its list
        // requested.
        CameraLogger.logTrace("updateView");

        if (!settings.isBsCameraWithoutUserSelected()) {
            if (petCameraView != null && !settings.isCrActive()) {
                petCameraView.setVisibility(View.GONE);
            }
            if (cameraView != null) {
                cameraView.setVisibility(View.VISIBLE);
            }
            cameraView.restartVideos();
        } else {
            if (petCameraView != null) {
                updateCameraView();
                petCameraView.notifyUpdateView();
            }
        }

        final String baseViannaId = settings.getBaseViannaId();

        updateBaseVianaId(baseViannaId);

        int cameraCount = activity.getCameraList().length;
        CameraLogger.logTrace("baseVianaId:" + baseViannaId + " cameraCount:" + cameraCount);

        if (FirmwareUpdateManager.getInstance()
                .getStatus(CameraSettings.getInstance().getBaseViannaId()) != null) {

            recordingListView.showLoadingState();
            CameraLogger.logTrace("selected BS/Camera Firmware Updateing.updateView return.");
            return;
        }

        // カメラがない場合には画面遷移しない
        if (cameraCount == 0) {
            reservedAction = UiEvent.START_HOMESECURITY_TOP;
            return;
        }

        // 基本ユニットがオフラインの場合はグラントップへ遷移する
        if (!networkManager.isCameraOnline(baseViannaId)) {
            // An offline base shows the disconnected views while cameras are listed, and the
            // gran-top container otherwise.
            if (isTopCameraAvailable(activity)) {
                resetViewsOnDisconnect();
                return;
            }
            applyHomeState(activity, HdcamerasHomeActivity.ContainerType.GRAN_TOP);
            return;
        }

        if (settings.isGdActive()) {
            viewMode = ViewMode.CAMERA;
            connectCurrentCamera(activity, true);
            return;
        }

        // Returning from the settings screen: the layout is redone, live is restarted in camera
        // mode, and the reservation is cleared.
        if (reservedAction == UiEvent.CAMERA_COMMON_SETTING_DISP) {
            showTutorial(activity);
            if (viewMode == ViewMode.CAMERA) {
                connectCurrentCamera(activity, true);
            } else {
                refreshView(activity);
            }

            reservedAction = UiEvent.START_HOMESECURITY_TOP;
        } else {
            // Camera mode returns to the list unless the camera view was opened automatically.
            if (viewMode == ViewMode.CAMERA && !hasAutoOpenedCamera) {
                showRecordingList(activity);
            }
            if (!blackScreenChecker.isAvailable(viewState)
                    && !autoStartLivePermission) {
                stopStreams();
            } else {

                if (autoStartLivePermission) {
                    viewState = viewState.changeProperty(HomeViewState.TransitionalState.CAM_PERMISSION);
                    autoStartLivePermission = false;
                }

                connectCurrentCamera(activity, false);
            }
        }

        int cameraNo = settings.getSelectedCameraNumber();
        if (cameraNo != 0) {
            requestRecordList(baseViannaId, cameraNo);
        }

    }

    private void showRecordingList(HdcamerasHomeActivity activity) {
        // Switches to the list mode. It expands the app bar, installs a new list toolbar carrying
        // the camera toolbar's texts, sizes the video area by aspect ratio, ends any talk, forces
        // portrait in landscape, requests the list, restores the audio mode from mute, and drops
        // keep-screen-on when there is not exactly one camera and live will not start on its own.
        CameraLogger.logTrace("currentViewMode:" + viewMode);
        if (viewMode == ViewMode.REC_LIST) {
            return;
        }

        // アプリバーを展開する
        appBarLayout.setExpanded(true, false);

        if (autoStartLivePermission) {
            viewState = viewState.changeProperty(HomeViewState.TransitionalState.CAM_PERMISSION);
            autoStartLivePermission = false;
            CameraLogger.logTrace("viewREC mAutoStartLivePermission = " + viewState.toString());
        } else {
            viewState = viewState.changeProperty(HomeViewState.TransitionalState.CAM);
        }

        viewMode = ViewMode.REC_LIST;

        mTopDelegate = new TopToolbarFragment();
        if (cameraToolbar != null) {
            mTopDelegate.setTexts(cameraToolbar.getBaseStationText(), cameraToolbar.getPrimaryText());
        }

        activity.setBackVisible(!isTopCameraAvailable(activity));

        updateRecordCountVisibility();

        activity.setToolbar(mTopDelegate);

        if (!settings.isBsCameraWithoutUserSelected()) {
            cameraView.setAspectRatio(CAMERA_IMAGE_ASPECT_RATIO);
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) cameraView.getLayoutParams();
            // Paired with setAspectRatio: the list uses a ratio with height 0, while
            // showCameraView uses ratio 0 with MATCH_PARENT.
            layoutParams.height = 0;
            cameraView.setLayoutParams(layoutParams);
        } else {
            petCameraView.setAspectRatio(PET_IMAGE_ASPECT_RATIO);
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) petCameraView.getLayoutParams();
            layoutParams.height = 0;
            petCameraView.setLayoutParams(layoutParams);
            petCameraView.refreshZoomRatio();
        }

        // The same parameters are set back so the list view is laid out again.
        RelativeLayout.LayoutParams p =
                (RelativeLayout.LayoutParams) recordingListView.getLayoutParams();
        recordingListView.setLayoutParams(p);
        recordingListView.scrollFilterToSelected();

        coordinatorLayout.setVisibility(View.VISIBLE);
        bottomBarLayout.setVisibility(View.VISIBLE);

        if (!settings.isBsCameraWithoutUserSelected()) {
            cameraView.endTalk();
        } else {
            petCameraView.endTalk();
        }

        if (activity.isLandscape()) {
            CameraLogger.logTrace("viewRecodingListScreen landscape is true. " +
                    "setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT)");
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.setOrientationLock(0);
        }
        requestRecordList(settings.getBaseViannaId(), settings.getSelectedCameraNumber());

        if (!settings.isBsCameraWithoutUserSelected()) {
            if (cameraView.getAudioStreamMuted()) {
                networkManager.setAudioMode(3);
            } else {
                networkManager.setAudioMode(2);
            }
        } else {
            if (petCameraView.getAudioStreamMuted()) {
                networkManager.setAudioMode(3);
            } else {
                networkManager.setAudioMode(2);
            }

            petCameraView.unmuteAudio();
        }

        // In the list the volume keys control the ring stream again instead of the voice-call
        // stream.
        activity.setVolumeControlStream(AudioManager.STREAM_RING);

        if (!settings.isBsCameraWithoutUserSelected()) {
            cameraView.dismissTutorial();
        } else {
            petCameraView.clearVoiceTutorial();
        }

        if (activity.getCameraInfos().length != 1
                && !blackScreenChecker.isAvailable(viewState)) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        // カメラ未接続時、手動ライブ開始を可能とする
        if (!blackScreenChecker.isAvailable(viewState)) {

            // When live will not start on its own, the manual start button shows; the pet view
            // shows the video text instead while its video is not ready.
            showCameraSettings(activity);

            if (!settings.isBsCameraWithoutUserSelected()) {
                cameraView.setLiveStartBtnVisibility(View.VISIBLE);
            } else {
                CameraLogger.logTrace("LiveStream change view camera screen -> TOP013 check process start live = "
                        + networkStatusManager.getStreamStatus()
                        + ", isVideoStart() = " + isVideoReady());
                if (!isVideoReady()) {
                    petCameraView.setVideoTextVisibility(View.VISIBLE);
                } else {
                    petCameraView.setLiveStartBtnVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 録画アイコンと動画表示設定の更新.
     */
    private void updateRecIcon(HdcamerasHomeActivity activity) {
        // The standard view's split flag 0 selects the split display; the pet view always uses the
        // full layout.
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (cameraView != null) {
                cameraView.setBtmRecIcon(cameraView.isRecIconVisible());
                boolean splitDisplay = (settings.getSplitDisplayFlag() == 0);
                cameraView.setVideoViewSetting(splitDisplay, activity.isLandscape(), false);
            }
        } else {
            petCameraView.setBtmRecIcon(petCameraView.getBtmRecIcon());
            petCameraView.setVideoViewSetting(false, activity.isLandscape(), false);
        }
    }

    /**
     * 先頭のカメラを選択する.
     *
     * @return カメラ選択を行ったかどうか
     */
    private boolean selectFirstCamera(HdcamerasHomeActivity activity) {
        // Selects the first camera the activity lists, switching the base number first when that
        // camera belongs to another base; returns false with no camera.
        CameraInfo[] cameras = activity.getCameraInfos();

        if (cameras == null || cameras.length < 1) {
            return false;
        }

        String baseViannaId = settings.getBaseViannaId();
        CameraInfo firstCamera = cameras[0];

        if (!TextUtils.equals(baseViannaId, firstCamera.getBaseVianaId())) {
            String targetBaseViannaId = firstCamera.getBaseVianaId();
            int selectNumber = settings.getBaseVianaId(targetBaseViannaId);
            settings.setBaseNumber(selectNumber);
        }

        changeCamera(activity, firstCamera);
        return true;
    }
    private TutorialDialog cameraSettings;
    private int subRequestArg;

    public void onStreamStopped(HdcamerasHomeActivity activity) {
        // Runs once live has fully stopped. It dismisses the progress dialog and carries out
        // reservedAction: recording playback opens only if the base is still connected and the
        // reservation is then cleared; the two setting screens store the selected camera and open
        // their tab; any other reservation is left as is.
        CameraLogger.logTrace("Complete to stop stream.");
        activity.dismissProgressDialog();
        if (reservedAction != UiEvent.CAMERA_COMMON_SETTING_DISP && reservedAction != UiEvent.HDCAMERAS_COMMON_SETTING_DETECTION_DISP) {
            if (reservedAction == UiEvent.HDCAMERAS_REC_PLAY) {
                viewState = viewState.changeProperty(HomeViewState.TransitionalState.REC);
                CameraLogger.logTrace("complete stop stream getConnectedWiFiSSID: " + NetworkController.getInstance().isBaseConnected(settings.getBaseVianaId()));
                if (NetworkController.getInstance().isBaseConnected(settings.getBaseVianaId())) {
                    activity.switchScreen(reservedAction);
                }
                reservedAction = UiEvent.START_HOMESECURITY_TOP;
                return;
            }
            return;
        }
        settings.setSelectedCameraNo(settings.getSelectedCameraNo());
        settings.setSelectedCameraIndex(settings.findCameraIndex(settings.getBaseVianaId()));
        viewManager.selectTab(reservedAction);
    }

    private void endTalk(HdcamerasHomeActivity activity) {
        // Unlocks the orientation (-1 is SCREEN_ORIENTATION_UNSPECIFIED) and restores audio
        // control 3 or 2 from the mute state. If a talk was on it sets none and sends 30307 so the
        // camera learns the talk ended; in landscape the bar timer restarts.
        CameraLogger.logTrace("CALL_PRESS_TALK stop");
        activity.setRequestedOrientation(-1);
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (this.cameraView.getAudioStreamMuted()) {
                networkManager.setAudioControl(3);
            } else {
                networkManager.setAudioControl(2);
            }
            if (this.cameraView.getTalkState() != HdcamerasTopCameraView.TalkState.CALL_NON) {
                this.cameraView.setTalkState(HdcamerasTopCameraView.TalkState.CALL_NON);
                handleRequestResult(30307);
                this.cameraView.updateMuteIcon();
                updateTalkUi(activity);
            }
        } else {
            if (this.petCameraView.getAudioStreamMuted()) {
                networkManager.setAudioControl(3);
            } else {
                networkManager.setAudioControl(2);
            }
            if (this.petCameraView.getTalkState() != PETCameraView.TalkState.CALL_NON) {
                this.petCameraView.setTalkState(PETCameraView.TalkState.CALL_NON);
                handleRequestResult(30307);
                this.petCameraView.updateMuteIcons();
                updateTalkUi(activity);
            }
        }
        if (activity.isLandscape()) {
            startTimer(activity, TimerType.TIMER_ERASE_BAR);
        }
    }

    private void beginTalk(HdcamerasHomeActivity activity) {
        // Press-to-talk for the standard or pet view. The screen is locked to its present
        // orientation with the raw ActivityInfo values 0 landscape, 1 portrait, 8 reverse
        // landscape and 9 reverse portrait, where configuration orientation 1 is portrait and 2
        // landscape; e.g. rotation 270 with orientation 2 locks 8.
        CameraLogger.logTrace("CALL_PRESS_TALK start");
        Configuration mConfiguration = getResources().getConfiguration();
        WindowManager mWm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int ot = mConfiguration.orientation;
        int rotation = mWm.getDefaultDisplay().getRotation();
        CameraLogger.logInfo("[HD_CAMERA_LOG] Rotation fixed. orientation=" + ot + " rotation=" + rotation);
        // Lock the screen to its current orientation while talking.
        switch (rotation) {
            case Surface.ROTATION_90:
                if (ot == 2) {
                    activity.setRequestedOrientation(0);
                    break;
                } else {
                    activity.setRequestedOrientation(9);
                    break;
                }
            case Surface.ROTATION_180:
                if (ot == 1) {
                    activity.setRequestedOrientation(9);
                    break;
                } else {
                    activity.setRequestedOrientation(8);
                    break;
                }
            case Surface.ROTATION_270:
                if (ot == 2) {
                    activity.setRequestedOrientation(8);
                    break;
                } else {
                    activity.setRequestedOrientation(1);
                    break;
                }
            default:
                if (ot == 1) {
                    activity.setRequestedOrientation(1);
                    break;
                } else {
                    activity.setRequestedOrientation(0);
                    break;
                }
        }
        if (!settings.isBsCameraWithoutUserSelected()) {
            this.cameraView.setTalkState(HdcamerasTopCameraView.TalkState.CALL_PRESS_TALK);
        } else {
            this.petCameraView.setTalkState(PETCameraView.TalkState.CALL_PRESS_TALK);
        }
        // The talk state is set before 30307 goes out so the payload carries it; audio control 1
        // follows.
        handleRequestResult(30307);
        networkManager.setAudioControl(1);
        if (!settings.isBsCameraWithoutUserSelected()) {
            this.cameraView.updateMuteIcon();
        } else {
            this.petCameraView.updateMuteIcons();
        }
        updateTalkUi(activity);
    }

    private void updateTalkUi(HdcamerasHomeActivity activity) {
        // Redraws the talk controls from the view's talk state. Standard press-to-talk disables
        // the screen's controls and shows the talk message, as an overlay while streaming or as a
        // toast otherwise; the pet view enables controls in mutual talk and disables them in
        // press-to-talk. The default branches, and the standard path after its switch, re-enable
        // the controls.
        if (!settings.isBsCameraWithoutUserSelected()) {
            switch (this.cameraView.getTalkState()) {
                case CALL_PRESS_TALK:
                    this.cameraView.setTalkButtonState(true);
                    setViewEnabled(false);
                    this.bottomImage.setEnabled(false);
                    if (isStreaming()) {
                        setTalkMessageVisible(true);
                        return;
                    } else {
                        // show is false here, so the toast timer is cancelled and the message
                        // stays for the length of the talk.
                        showToast(activity, R.string.hdcameras_alternate_talk_message, false, false);
                        return;
                    }
                default:
                    setTalkMessageVisible(false);
                    this.cameraView.setToastMesVisibility(8);
                    this.cameraView.setTalkButtonState(false);
                    break;
            }
        } else {
            switch (this.petCameraView.getTalkState()) {
                case CALL_MUTUAL_TALK:
                    this.petCameraView.changeBtmPushTalk(true);
                    setViewEnabled(true);
                    // isAutoTrack is set during press-to-talk and cleared afterwards, so the talk
                    // toast is hidden once the talk changes.
                    if (this.isAutoTrack) {
                        if (this.petCameraView.getMesID() == R.string.hecameras_mutual_talk_message || this.petCameraView.getMesID() == R.string.hdcameras_alternate_talk_message) {
                            this.petCameraView.setToastMesVisibility(8);
                        }
                        this.isAutoTrack = false;
                    }
                    this.petCameraView.setBtmChangeViewEnable(true);
                    if (settings.isMutualTalkAvailable() || settings.isAlternateTalkAllowed()) {
                        showToast(activity, R.string.hecameras_mutual_talk_message, true, true);
                        return;
                    }
                    return;
                case CALL_PRESS_TALK:
                    this.petCameraView.changeBtmPushTalk(true);
                    setViewEnabled(false);
                    this.petCameraView.setBtmChangeViewEnable(false);
                    showToast(activity, R.string.hdcameras_alternate_talk_message, false, false);
                    this.isAutoTrack = true;
                    return;
                default:
                    if (this.petCameraView.getMesID() == R.string.hecameras_mutual_talk_message || this.petCameraView.getMesID() == R.string.hdcameras_alternate_talk_message) {
                        this.petCameraView.setToastMesVisibility(8);
                    }
                    this.petCameraView.setBtmChangeViewEnable(true);
                    this.isAutoTrack = false;
                    this.petCameraView.changeBtmPushTalk(false);
                    break;
            }
        }
        setViewEnabled(true);
        this.bottomImage.setEnabled(true);
    }

    private void refreshView(HdcamerasHomeActivity activity) {
        connectCurrentCamera(activity, false);
    }

    private void showTutorial(HdcamerasHomeActivity activity) {
        // Despite the name, it lays out the bars for the current orientation and creates a new
        // barController. In landscape the activity toolbar hides and the view's own toolbars are
        // slid by the manager; in portrait the manager gets null layouts and the view's portrait
        // icons and bottom bar are shown.
        boolean isRecList;
        CameraLogger.logInfo("viewSwitch");
        if (this.viewMode == ViewMode.REC_LIST) {
            isRecList = true;
        } else {
            isRecList = false;
        }
        if (activity.isLandscape()) {
            CameraLogger.logTrace("viewSwitch IsLandscape true.");
            // The raw visibilities in this method are View constants: 0 VISIBLE, 4 INVISIBLE, 8
            // GONE.
            activity.setToolbarVisibilityView(8);
            activity.findViewById(R.id.toolbar_separator).setVisibility(8);
            if (!settings.isBsCameraWithoutUserSelected()) {
                this.cameraView.setBtmBarVisibility(8);
                this.cameraView.setTopToolBarVisibility(0);
                this.cameraView.setBtmToolBarVisibility(0);
                this.barController = new HdcamerasAnimationManager(activity, this.cameraView.getTopBarLayout(), this.cameraView.getBtmBarLayout());
                this.cameraView.setTopIconVisibility(8);
                this.cameraView.setVideoViewSetting(this.cameraView.isMainVideoVisible(), true, isRecList);
            } else {
                this.petCameraView.setBtmBarVisibility(8);
                this.petCameraView.setOpenCloseBtnVisibility(8);
                this.petCameraView.setTopToolBarVisibility(0);
                this.petCameraView.setBtmToolBarVisibility(0);
                this.petCameraView.setDisplayPantilLandscape(0);
                this.barController = new HdcamerasAnimationManager(activity, this.petCameraView.getTopBarLayout(), this.petCameraView.getBtmBarLayout(), this.petCameraView.getLayoutHorizontalPantilLandscape(), this.petCameraView.getLayoutVerticalPantilLandscape());
                this.petCameraView.setTopIconVisibility(4);
                this.petCameraView.setVideoViewSetting(false, true, isRecList);
                if (this.petCameraView.isPanelHidden()) {
                    this.petCameraView.setBtmToolBarVisibility(8);
                } else {
                    this.petCameraView.setBtmToolBarVisibility(0);
                }
            }
        } else {
            CameraLogger.logTrace("viewSwitch IsLandscape false.");
            activity.setToolbarVisibilityView(0);
            activity.findViewById(R.id.toolbar_separator).setVisibility(0);
            if (!settings.isBsCameraWithoutUserSelected()) {
                this.cameraView.setTopIconVisibility(0);
                this.cameraView.setTopToolBarVisibility(8);
                this.cameraView.setBtmToolBarVisibility(8);
                this.barController = new HdcamerasAnimationManager(activity, null, null);
                this.cameraView.setWipeSettingVisibility(8);
                if (!isRecList) {
                    this.cameraView.setBtmIconVisibility(0);
                    this.cameraView.setBtmBarVisibility(0);
                }
                this.cameraView.setTopIconVisibility(0);
                this.cameraView.setVideoViewSetting(this.cameraView.isMainVideoVisible(), false, isRecList);
            } else {
                this.petCameraView.setTopIconVisibility(0);
                this.petCameraView.setTopToolBarVisibility(8);
                this.petCameraView.setBtmToolBarVisibility(8);
                this.petCameraView.setDisplayPantilLandscape(8);
                this.barController = new HdcamerasAnimationManager(activity, null, null);
                if (!isRecList) {
                    this.petCameraView.setBtmIconVisibility(8);
                    this.petCameraView.setBtmBarVisibility(8);
                    this.petCameraView.setOpenCloseBtnVisibility(0);
                }
                this.petCameraView.setTopIconVisibility(0);
                if (!this.petCameraView.isShowActionLogDetectArea()) {
                    this.petCameraView.setVideoViewSetting(false, false, isRecList);
                }
                if (this.petCameraView.isPanelHidden()) {
                    this.petCameraView.resetPanelLayout();
                }
            }
        }
        // The container's top margin is reset to 0 after each layout change.
        RelativeLayout mRelativeLayout = (RelativeLayout) activity.findViewById(R.id.container);
        ViewGroup.MarginLayoutParams mLP = (ViewGroup.MarginLayoutParams) mRelativeLayout.getLayoutParams();
        mLP.setMargins(mLP.leftMargin, 0, mLP.rightMargin, mLP.bottomMargin);
        mRelativeLayout.setLayoutParams(mLP);
    }

    public void resetTalk() {
        // Clears the pet view's lullaby list when its preset list shows; called after errors and
        // failed requests.
        if (this.petCameraView != null && this.petCameraView.isShowingPresetList()) {
            this.petCameraView.requestClearLullabyList();
        }
    }

    public View.OnTouchListener getTouchListener() {
        return this.mScrollViewToolbarTouchListener;
    }

    public void displayRecordingIconInTop() {
        // Record status 0 hides the indicator. Otherwise it shows only while isStreaming() is
        // true, with mode 3 showing the manual icon and mode 2 the motion icon.
        CameraLogger.logTrace("PETCameraView, displayRecordingIconInTop");
        String baseName = settings.getBaseVianaId();
        int cameraNo = settings.getSelectedCameraNo();
        CameraInfo camera = settings.findCameraByIndex(baseName, cameraNo);
        if (camera != null) {
            int cameraRecordMode = camera.getRecordStatus();
            if (cameraRecordMode == 0) {
                this.loadingLayout.setVisibility(8);
                return;
            }
            int i;
            LinearLayout linearLayout = this.loadingLayout;
            if (isStreaming()) {
                i = 0;
            } else {
                i = 8;
            }
            linearLayout.setVisibility(i);
            if (cameraRecordMode == 3) {
                this.mVoiceIcon.setImageResource(R.drawable.mode_manual_white);
            } else if (cameraRecordMode == 2) {
                this.mVoiceIcon.setImageResource(R.drawable.mode_motion_white);
            }
        }
    }

    public LinearLayout getRecordListButton() {
        return (LinearLayout) this.overlayView.findViewById(R.id.bottom_button_record_list);
    }

    public AppBarLayout getAppBarLayout() {
        return this.appBarLayout;
    }

    public void hideToolbar() {
        if (this.cameraToolbar != null && isStreaming() && !this.fullScreenPending) {
            this.cameraToolbar.showNightVisionTutorialIfNeeded();
        }
    }

    public TutorialDialog getListAdapter() {
        return this.cameraSettings;
    }

    public boolean isStreaming() {
        // Reports the isRecording field, which setRecording writes and building 30315 clears.
        return this.isRecording;
    }

    public boolean isVideoReady() {
        // The pet view reports its own streaming state; the standard view reports whether its
        // video frame is hidden.
        if (settings.isBsCameraWithoutUserSelected()) {
            return this.petCameraView.isStreaming();
        }
        return this.cameraView.isVideoFrameHidden();
    }

    void unlockOrientation() {
        // Unlocks the orientation (-1 is unspecified) and clears the pending permission flag; the
        // next method does the same in the reverse order.
        this.isPhotoPending = false;
        getActivity().setRequestedOrientation(-1);
    }

    void releaseOrientationLock() {
        getActivity().setRequestedOrientation(-1);
        this.isPhotoPending = false;
    }

    void showStoragePermissionDenied() {
        // isLiveEnabled is set back to true so later capture and talk presses run their checks
        // again.
        HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
        this.isLiveEnabled = true;
        activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA076_STORAGE_PERMISSION_DENIED));
    }

    void onOrientationChangeRequested() {
        // Unlocks orientation and marks live to start automatically with the camera view opened
        // automatically; updateView and showRecordingList consume the permission flag.
        getActivity().setRequestedOrientation(-1);
        this.autoStartLivePermission = true;
        this.hasAutoOpenedCamera = true;
    }

    void resetOrientationFlag() {
        getActivity().setRequestedOrientation(-1);
        this.isPhotoPending = false;
    }

    void showMicrophonePermissionDenied() {
        // Microphone permission refused: talk is allowed again on later presses and the permission
        // flag is cleared before the dialog shows.
        HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
        this.isLiveEnabled = true;
        this.isPhotoPending = false;
        activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA012_MICROPHONE_PERMISSION_DENIED));
    }

    public void restartLiveIfNeeded() {
        // Reloads the list when a top-bar stop is pending and the player is running.
        if (this.isRecordStopPending && isStreaming()) {
            requestRecordList(settings.getBaseVianaId(), settings.getSelectedCameraNo());
        }
    }

    @SuppressLint("SimpleDateFormat")
    protected String getCurrentDateString() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
    }

    public void openGranTop() {
        applyHomeState((HdcamerasHomeActivity) getActivity(), HdcamerasHomeActivity.ContainerType.GRAN_TOP);
    }

    public void dismissProgressDialog() {
        // Finds the please-wait dialog by its type name and dismisses it allowing state loss, so
        // the call also works after the activity has saved its state.
        DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT.name());
        CameraLogger.logTrace("dismissProgressDialog dialogFragment = " + (dialogFragment != null ? dialogFragment.getTag() : "null"));
        if (dialogFragment != null && dialogFragment.getShowsDialog()) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    // ---- 画面遷移・全画面・ダイアログ表示の状態 ----

    /** ダイアログ表示中 */
    private boolean dialogShowing = false;

    public void setDialogShowing(boolean showing) {
        dialogShowing = showing;
    }

    public boolean isDialogShowing() {
        return dialogShowing;
    }

    /** 全画面(横画面固定)表示中か */
    public boolean isFullScreen() {
        // Full screen here means the activity is an HdcamerasHomeActivity in landscape.
        return getActivity() instanceof HdcamerasHomeActivity && ((HdcamerasHomeActivity) getActivity()).isLandscape();
    }

    /** 全画面表示と通常表示を切り替える */
    public void toggleFullScreen(HdcamerasHomeActivity activity) {
        // Marks a full-screen toggle until the next onResume and flips the requested orientation
        // between portrait and sensor landscape.
        fullScreenPending = true;
        activity.setRequestedOrientation(activity.isLandscape()
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /** 横画面に固定されているか */
    public boolean isLandscapeLocked() {
        if (getActivity() == null) return false;
        // True for any of the three landscape requests, plain, sensor or reverse; false without an
        // activity.
        int requested = getActivity().getRequestedOrientation();
        return requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || requested == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }

    /** カメラ映像ではなく一覧を表示中か */
    public boolean isCameraListShown() {
        return !isCameraMode();
    }

    /** 横画面のバーを表示中か */
    public boolean isBarShown() {
        // True only while a bar manager exists with a top bar that is VISIBLE; portrait managers
        // have no top bar and give false.
        return barController != null && barController.mLayoutTop != null
                && barController.mLayoutTop.getVisibility() == View.VISIBLE;
    }

    /** トークボタンが上部バーにあるか */
    public boolean isTalkInTop() {
        // True while the bottom button bar that holds the talk button is VISIBLE.
        return bottomButtonBar != null && bottomButtonBar.getVisibility() == View.VISIBLE;
    }

    public void setCameraIndex(int mode) {
        this.cameraMode = mode;
    }

    public void setManualRecordStopped(boolean stopped) {
        this.isRecordStopPending = stopped;
    }

    public void setBarEnabled(boolean enabled) {
        this.isBarVisible = enabled;
    }

    /** 上部ツールバーの表示/非表示 */
    public void setToolbarVisibility(int visibility) {
        if (mTopDelegate != null) {
            mTopDelegate.setBarVisibility(visibility);
        }
    }

    /** 他画面へ遷移する前にバーのタイマーを止め、ライブを止める */
    public void prepareTransition() {
        // The bar timer is stopped before the live view is stopped, so no bar hide fires during
        // the screen change.
        cancelTimer(TimerType.TIMER_ERASE_BAR);
        onStopView();
    }

    public void stopStreams() {
        // Plain stop that keeps the pending action; stopLiveStreamOnDisconnect clears it.
        stopStream2((HdcamerasHomeActivity) getActivity(), false);
    }

    /** リモート接続の状態変化後に画面を更新する */
    public void refreshRemoteState() {
        // After a remote-state change the wait dialog is dismissed and the view rebuilt; without
        // an activity nothing happens.
        HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
        if (activity == null) return;
        dismissProgressDialog();
        updateView(activity);
    }

    public boolean isStreamStopRequested() {
        return this.streamStopPending;
    }

    public int getCameraIndex() {
        return this.cameraMode;
    }

    public void resetPetCameraFlag() {
        // Clears the preset list without the option set by requestClearPresetList(true).
        if (this.petCameraView.isShowingPresetList()) {
            this.petCameraView.requestClearPresetList(false);
        }
    }

    public boolean isMotionPending() {
        return this.isZoomOpen;
    }

    public boolean isNotLive() {
        // True in every live state other than LIVE, including LOADING.
        return !this.viewState.isLiveState(HomeViewState.LiveState.LIVE);
    }

    public int getSoftKeyWidth(Activity activity) {
        // Width taken by the on-screen keys: the real display width minus the width available to
        // the app, e.g. 2400 real and 2270 usable give 130 pixels.
        Display d = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        CameraLogger.logTrace("hasSoftKeys real w/h = " + realWidth + "/" + realHeight);
        CameraLogger.logTrace("hasSoftKeys display w/h = " + displayWidth + "/" + displayHeight);
        return realWidth - displayWidth;
    }

    /**
     * Builds the payload for a WebSocket request and sends it through viewManager after the base
     * class has seen the code. Codes not listed send an empty object; 30305, 30306, 30316, 30331
     * and 30332 send null; 30315 and 30332 can return without sending. Several codes also change
     * state here, so this is the single place request side effects live.
     */
    @Override
    public void handleRequestResult(int requestCode) {
        CameraLogger.logTrace("TOP webSocketEventSend request " + requestCode);
        super.handleRequestResult(requestCode);
        JSONObject data = new JSONObject();
        int cameraNo = settings.getSelectedCameraNo();
        try {
            switch (requestCode) {
                case 30302:
                    data.put("cameraNo", cameraNo);
                    break;
                case 30305:
                case 30306:
                case 30316:
                    data = null;
                    break;
                case 30307:
                    data.put("cameraNo", cameraNo);
                    // The talk mode is read from the view in use, through getCode for the standard
                    // view and getValue for the pet view.
                    data.put("talkMode", !settings.isBsCameraWithoutUserSelected() ? this.cameraView.getTalkState().getCode() : this.petCameraView.getTalkState().getValue());
                    break;
                case 30315:
                    this.streamStopPending = false;
                    // While a stop or a stream is still being processed, 30315 is not sent;
                    // isCameraReady asks the 30302 stop reply to send it later.
                    if (CameraSettings.videoSettings() || CameraSettings.upsideDown()) {
                        CameraLogger.logTrace("LiveStream JUDGMENT_START_CAMERA isProcessingStopLiveStream = " + CameraSettings.videoSettings() + ", isProcessingStream() = " + CameraSettings.upsideDown());
                        CameraLogger.logTrace("webSocketEventSend JUDGMENT_START_CAMERA 30315 no call");
                        this.isCameraReady = true;
                        return;
                    }
                    this.isCameraReady = false;
                    if (isStreaming()) {
                        this.isRecording = false;
                    }
                    if (NetworkController.getInstance().isW2Flag()) {
                        NetworkController.getInstance().setStreamRequested(false);
                    }
                    data.put("cameraNo", cameraNo);
                    break;
                case 30325:
                    // doOpen is 1 when cameraIndex is 0 and 0 otherwise; the please-wait dialog
                    // covers the shutter motion until the reply.
                    data = new JSONObject().put("doOpen", this.cameraIndex != 0 ? 0 : 1);
                    viewManager.showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
                    break;
                case 30328:
                    // Requests the opposite of the current setting, as 1 or 0.
                    data = new JSONObject().put("autotrack", settings.isAutoTrackOn() ? 0 : 1);
                    break;
                case 30329:
                    // Like auto-track, the request asks for the opposite of the stored rectangle
                    // setting.
                    data = new JSONObject().put("isRectangleDisplay", settings.isRectangleDisplayOn() ? 0 : 1);
                    break;
                case 30331:
                    viewManager.showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
                    data = null;
                    break;
                case 30332:
                    HdcamerasHomeActivity actibity = (HdcamerasHomeActivity) getActivity();
                    // The drawer lock is sent only from the UNLOCK state and set to LOCK at once,
                    // so a second request before the reply is dropped.
                    if (actibity == null || actibity.getLockState() != HdcamerasHomeActivity.DrawerLockState.UNLOCK) {
                        CameraLogger.logTrace("requestCode:" + requestCode + " not send");
                        return;
                    } else {
                        actibity.setLockState(HdcamerasHomeActivity.DrawerLockState.LOCK);
                        data = null;
                        break;
                    }
                case 30407:
                    data = new JSONObject().put("kind", 0);
                    break;
            }
            CameraLogger.logTrace("requestCode:" + requestCode + " data:" + data);
            viewManager.sendRequest(requestCode, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendBrightnessRequest(int requestCode, int brightness) {
        // Sends the brightness as the only field through sendRequestWithData.
        JSONObject data = new JSONObject();
        try {
            data.put("brightness", brightness);
            viewManager.sendRequestWithData(requestCode, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying = false;
    private int pendingState;

    public void sendPositionMove(int reqCode, int movekind, int positionNo) {
        // Only 30326 fills the body, with moveKind and positionNo; any other code is sent with an
        // empty body.
        JSONObject body = new JSONObject();

        try {
            switch (reqCode) {
                case 30326:
                    body.put("moveKind", movekind);// control of Move
                    body.put("positionNo", positionNo);
                    break;
            }
            viewManager.createRequest2(reqCode, body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void sendPointMove(int reqCode, int movekind, int x, int y) {
        // For 30326 the body is {"moveKind":k,"point":{"X":x,"Y":y},"positionNo":0}; other codes
        // send an empty body.
        JSONObject body = new JSONObject();

        try {
            switch (reqCode) {

                case 30326:

                    JSONObject point = new JSONObject();

                    point.put("X", x);
                    point.put("Y", y);

                    body.put("moveKind", movekind);// control of Move

                    body.put("point", point);
                    body.put("positionNo", 0);
                    break;
            }
            viewManager.createRequest2(reqCode, body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void sendPositionRegist(int reqCode, int registKind, int positionNo, String name, int positionKind, JSONArray arr) {
        // 30205 sends a position number. 30327 sends a positionArray: for registKind other than 1
        // and 2, position 0 sends the first detection area as kind 2 with regist 0 and any other
        // number sends the pet view's whole preset list; for registKind 1 or 2 one entry is built,
        // where kind 2 adds the detect-area array and sets explanationPending. The please-wait
        // dialog shows once the request is built.
        try {
            JSONObject body = null;
            switch (reqCode) {
                case 30205:
                    body = new JSONObject();
                    body.put("positionNo", positionNo);
                    viewManager.createRequest(reqCode, body);
                    break;
                case 30327:
                    JSONArray positionArray = null;
                    body = new JSONObject();
                    isPlaying = true;
                    positionArray = new JSONArray();
                    // Example: sendPresetRegistFirst passes registKind 0 and position -1, which
                    // sends the whole preset list; sendPresetRegistSecond passes position 0, which
                    // sends the first detection area.
                    if (registKind != 1 && registKind != 2) {
                        if (positionNo == 0) {
                            DetectionArea detectionArea = settings.getTopCameraList(settings.getBaseViannaId())[positionNo];
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("positionKind", 2);
                                jsonObject.put("registKind", 0);
                                jsonObject.put("positionNo", detectionArea.readPositionNo());
                                jsonObject.put("name", detectionArea.readName());
                                positionArray.put(jsonObject);
                            } catch (JSONException e) {
                                CameraLogger.logErrorTrace(e.getMessage());
                            }
                        } else {
                            positionArray = petCameraView.buildPresetJsonArray(petCameraView.presetList);
                        }
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        // A positionKind other than 1 or 2 adds an empty object to the array.
                        switch (positionKind) {
                            case 1:
                                jsonObject.put("positionKind", positionKind);
                                jsonObject.put("registKind", registKind);
                                jsonObject.put("positionNo", positionNo);
                                jsonObject.put("name", name);
                                break;
                            case 2:
                                jsonObject.put("positionKind", positionKind);
                                jsonObject.put("registKind", registKind);

                                jsonObject.put("positionNo", positionNo);

                                jsonObject.put("name", name);

                                jsonObject.put("ActionLogDetectArea", arr);
                                explanationPending = true;
                                break;
                        }

                        positionArray.put(jsonObject);
                    }
                    body.put("positionArray", positionArray);
                    viewManager.createRequest(reqCode, body);
                    break;
                default:
                    break;
            }
            viewManager.showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);

        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());

            // A JSON error shows a common error dialog and skips the please-wait dialog.
            ViewManager.getInstance().showCommonErrorDialog(
                    1,
                    "Web Socket Request error");
            return;
        }
    }

    /**
     * @param code Socket code
     */
    public void requestLock(int code, SubRequest subReq) {
        // Sends a lock request and records subReq and the request id in subRequest and
        // pendingState so replies can be matched: the failure handler clears them on error 100 for
        // a PIR lock, and the success handler compares pendingState with the reply's sequence
        // number. Only 30406 builds a payload; other codes, such as the 30331 of
        // overridePresetInUse, send an empty object.
        super.handleRequestResult(code);
        JSONObject object = new JSONObject();

        try {
            switch (code) {
                case 30406:
                    if (subReq == SubRequest.SUB_REQ_LOCK_PLAY_BACK) {
                        object = new JSONObject().put("kind", 0);
                    } else if (subReq == SubRequest.SUB_REQ_LOCK_PIR_DETECTION) {
                        viewManager.showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
                        object = new JSONObject().put("kind", 3);
                    }
                    break;
                default:
                    break;
            }
            CameraLogger.logTrace("requestCode:" + code + " data:" + object);
            subRequest = subReq;
            pendingState = viewManager.createRequest(code, object).getRequestId();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDialogClick(DialogInterface dialog, int which) {
        // Acts only while the PET018 focus guidance shows and OK is pressed: the detect area shows
        // if hidden, and the container reloads 50 ms later, after the dialog has closed.
        DialogFragment fragmentByTag = (DialogFragment) getFragmentManager().findFragmentByTag(ActionLogGuidanceDialog.GuidanceId.PET018_ACTION_LOG_GUIDANCE_FOCUS.name());
        CameraLogger.logTrace("PET017");
        if ((fragmentByTag != null) && fragmentByTag.getShowsDialog()) {
            CameraLogger.logTrace("PET017");
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (!petCameraView.isShowActionLogDetectArea()) {
                    CameraLogger.logTrace("PET017");
                    petCameraView.showActionLogDetectArea();
                }
                CameraLogger.logTrace("PET017");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((HdcamerasHomeActivity) getActivity()).reloadContainer();
                    }
                }, 50);
            }
        }
    }

    public void onWebApiCallback(HttpRequest request) {
        // Turns the cloud list reply into record items. An HTTP code other than 200, an unparsable
        // body or a non-zero status_code reports result -1 for the current base. The base id comes
        // from the request's camera_equipment_id mapped back by CloudManager, or the current base
        // when that mapping is empty.
        List<RecordItem> list = new ArrayList<>();

        if (request.getResponseCode() != 200) {
            CameraLogger.logWarn("notifyWebAPICallback getResponseCode() = " + request.getResponseCode());
            int cameraNo = request.getParams().optInt("camera_no", 0);
            String viannaId = settings.getBaseViannaId();
            viewManager.notifyRecordListResult(viannaId, cameraNo, -1);
            return;
        }

        JSONObject responseJson = request.parseResponseJson();

        if (responseJson == null) {
            CameraLogger.logErrorTrace("notifyWebAPICallback objResponse is null");
            int cameraNo = request.getParams().optInt("camera_no", 0);
            String viannaId = settings.getBaseViannaId();
            viewManager.notifyRecordListResult(viannaId, cameraNo, -1);
            return;
        }

        int statusCode = responseJson.optInt("status_code", -1);
        if (statusCode != 0) {
            CameraLogger.logWarn("notifyWebAPICallback status code = " + statusCode);
            int cameraNo = request.getParams().optInt("camera_no", 0);
            String viannaId = settings.getBaseViannaId();
            viewManager.notifyRecordListResult(viannaId, cameraNo, -1);
            return;
        }

        JSONObject params = request.parseRequestJson();
        String cameraEquipmentId = "";
        String requestRecordDate = "";
        String viannaId = null;

        if (params != null && params.has("body")) {
            cameraEquipmentId = params.optJSONObject("body").optString("camera_equipment_id");
            viannaId = CloudManager.getInstance().convertEquipmentToViana(cameraEquipmentId);
            requestRecordDate = params.optJSONObject("body").optString("request_record_date", "");
        }

        if (viannaId == null || viannaId.isEmpty()) {
            viannaId = settings.getBaseViannaId();
        }

        JSONObject body = responseJson.optJSONObject("body");

        if (body == null) {
            CameraLogger.logErrorTrace("notifyWebAPICallback json body is null");
            int cameraNo = request.getParams().optInt("camera_no", 0);
            viewManager.notifyRecordListResult(viannaId, cameraNo, -1);
            return;
        }

        int cameraNo = request.getParams().optInt("camera_no", 0);

        // A missing record_file_list delivers an empty list; items that fail to convert are
        // skipped.
        if (body.has("record_file_list")) {
            JSONArray lists = body.optJSONArray("record_file_list");
            for (int i = 0; i < lists.length(); i++) {
                JSONObject object = lists.optJSONObject(i);
                RecordItem item = null;
                try {
                    item = RecordItem.fromMovieInfo(viannaId, cameraNo, requestRecordDate, object, body.getJSONObject("cookie_info"), cameraEquipmentId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (item != null) {
                    list.add(item);
                }
            }
        }

        viewManager.notifyRecordList(viannaId, cameraNo, list.toArray(new RecordItem[]{}));
    }

    public void onCameraNotify(WebSocketMessage socketMessage) {
        // Camera notifications: 31207 carries the bitrate, 31213 a motor error that is parsed into
        // settings before its dialog shows, and 31211 and other codes are ignored.
        JSONObject data = socketMessage.getRequestJson();
        if (data == null) {
            CameraLogger.logWarn("json no data");
            return;
        }
        int requestCode = socketMessage.getRequestCode();
        CameraLogger.logInfo("notifyCode=" + requestCode);
        CameraLogger.logTrace("JSON_DATA = " + data);
        switch (requestCode) {
            case 31207:
                try {
                    handleNotification(data.getJSONObject("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 31211:
                break;
            case 31213:
                settings.parseMotorErrorCode(data);
                ((HdcamerasHomeActivity) getActivity())
                        .showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA138_CAMERA_PROBLEM_MOTOR));
                break;
            default:
                break;
        }
    }

    /**
     * Failure reply handler. It ignores replies for another camera, restores the views and talk
     * state, then acts by error code; codes whose case does not return fall through to the generic
     * error dialog at the end. The camera-number check comes before any UI change, and the view
     * resets come before the per-code dialogs.
     */
    @Override
    public void removeDialogForRequest(HdcamerasHomeActivity activity, int requestCode, int errorCode,
                                       WebSocketMessage socketMessage) {
        super.removeDialogForRequest(activity, requestCode, errorCode, socketMessage);

        CameraLogger.logWarn("requestCode=" + requestCode + " result=" + errorCode);

        // A failed live start marks the live stream inactive for the rating tracker.
        if (requestCode == 30315 || requestCode == 30301) {
            audioState.setActiveStreamVideo(activity.getApplicationContext(), true);
        }

        // Ignore a response that belongs to a camera other than the selected one
        if (socketMessage.getResponseData() != null) {
            if (socketMessage.getResponseData().has("cameraNo")) {
                if (socketMessage.getResponseData().optInt("cameraNo") != settings.getSelectedCameraNumber()) {
                    CameraLogger.logTrace("responseFailed not UserSelectedCameraNo.");
                    return;
                }
            }
        }


        if (!settings.isBsCameraWithoutUserSelected()) {
            if (requestCode == 30306) {
                isRecordStopPending = false;
                setRecButtonsVisible(false);
            }

            cameraView.setVideoTextVisibility(View.GONE);

        } else if (petCameraView != null) {
            if (petCameraView.getVisibility() == View.GONE) {
                petCameraView.setVisibility(View.VISIBLE);
            }
            if (cameraView != null) {
                cameraView.setVisibility(View.GONE);
            }
            if (requestCode == 30306) {
                isRecordStopPending = false;
            }
            petCameraView.setVideoTextVisibility(View.GONE);
        }

        activity.dismissCurrentDialog();
        activity.refreshToolbar();
        activity.dismissProgressDialog();

        // Error 300 on 30902 only shows the pet content toast, before the view state is reset.
        if (requestCode == 30902 && errorCode == 300) {
            petCameraView.showContentToast();
            return;
        }

        viewManager.resetViewState();

        // A failed 30103 (login) is handed to the activity with its error code.
        if (requestCode == 30103) {
            activity.onRemoteLoginFailed(errorCode);
            return;
        }
        activity.refreshAll(); // restore UI status
        // If live was on, the audio control is restored from mute and any talk is ended on screen;
        // the list mode repeats this for the pet view.
        if (viewState.isLiveState(HomeViewState.LiveState.LIVE)) {
            if (!settings.isBsCameraWithoutUserSelected()) {
                if (cameraView.getAudioStreamMuted()) {
                    networkManager.setAudioControl(3);
                } else {
                    networkManager.setAudioControl(2);
                }
                if (cameraView.getTalkState() != HdcamerasTopCameraView.TalkState.CALL_NON) {
                    cameraView.setTalkState(HdcamerasTopCameraView.TalkState.CALL_NON);
                    cameraView.updateMuteIcon();
                    updateTalkUi(activity);
                }
            } else if (petCameraView != null) {
                updateCameraView();
                if (petCameraView.getAudioStreamMuted()) {
                    networkManager.setAudioControl(3);
                } else {
                    networkManager.setAudioControl(2);
                }
                if (petCameraView.getTalkState() != PETCameraView.TalkState.CALL_NON) {
                    petCameraView.setTalkState(PETCameraView.TalkState.CALL_NON);
                    petCameraView.updateMuteIcons();
                    updateTalkUi(activity);
                }
            }
        }

        if (viewMode == ViewMode.REC_LIST) {
            if (settings.isBsCameraWithoutUserSelected()) {
                updateCameraView();
                if (petCameraView.getAudioStreamMuted()) {
                    networkManager.setAudioControl(3);
                } else {
                    networkManager.setAudioControl(2);
                }
                if (petCameraView.getTalkState() != PETCameraView.TalkState.CALL_NON) {
                    // Call Off
                    petCameraView.setTalkState(PETCameraView.TalkState.CALL_NON);
                    petCameraView.updateMuteIcons();
                    updateTalkUi(activity);
                }
            }
        }

        switch (errorCode) {
            case 1:
                if (!settings.isBsCameraWithoutUserSelected()) {
                    // Error 1 on a talk stop (30307 with no talk on screen) is retried every 500
                    // ms while counter is below 5; e.g. counter 0 to 4 retry, and at 5 the generic
                    // error dialog shows instead.
                    if (requestCode == 30307 && cameraView.getTalkState() == HdcamerasTopCameraView.TalkState.CALL_NON) {
                        if (counter < 5) {
                            CameraLogger.logTrace("retry STOP CALL.");
                            handler.postDelayed(hideBarTask, 500);
                            counter++;
                            return;
                        }
                        CameraLogger.logTrace("fail STOP CALL.");
                    }
                } else if (requestCode == 30307 && petCameraView.getTalkState() == PETCameraView.TalkState.CALL_NON) {
                    if (counter < 5) {
                        CameraLogger.logTrace("retry STOP CALL.");
                        handler.postDelayed(hideBarTask, 500);
                        counter++;
                        return;
                    }
                    CameraLogger.logTrace("fail STOP CALL.");
                }
                break;
            case 100:
                activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA017_OTHER_IN_USE));
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // A PIR lock refused as in use forgets its pending request so a later reply is not
                // taken for it.
                if (subRequest == SubRequest.SUB_REQ_LOCK_PIR_DETECTION && pendingState == socketMessage.getRequestId()) {
                    subRequest = null;
                    pendingState = 0;
                }
                return;
            case 300:
                // Only a refused preset lock (30331) shows a dialog for 300; other requests end
                // silently.
                if (requestCode == 30331) {
                    activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA268_OTHER_IN_USE_PRESET));
                }
                return;
            case 722:
            case 725:
                activity.showDialog(!settings.isBsCameraWithoutUserSelected()
                        ? new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA059_SD_CARD_STATUS_FAILED)
                        : new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA127_SD_CARD_STATUS_FAILED));
                return;
            case 1251:
                // A failed registration (30327) ends the preset editor: with a reset pending the
                // preset view returns, otherwise the stored preset info comes back and edit and
                // detect-area modes close; the shutter-closed notice shows in both cases.
                if (requestCode == 30327) {
                    petCameraView.endPresetRegistration();
                    if (settings.isPresetResetPending()) {
                        settings.setPresetResetPending(false);
                        activity.dismissProgressDialog();
                        resetPresetView();
                    } else {
                        petCameraView.setPresetInfo(getPetState().getPresetInfo(), false);
                        if (petCameraView.isShowActionLogDetectArea()) {
                            petCameraView.setShowActionLogDetectArea(false);
                        }
                        petCameraView.setEditMode(false);
                    }
                    activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA273_NOTICE_SHUTTER_CLOSE));
                }
                return;
            case 700:
                activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA017_OTHER_IN_USE));
                resetTalk();
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                return;
            case 701:
                // On a talk request the device-in-use toast shows for 3 s and the talk is
                // cancelled; for any other request the device id is kept and error 44 shows.
                if (requestCode == 30307) {
                    deviceInUseCount = 0;
                    showToast(activity, com.zennolor.jp.apcpbdhdcam.R.string.hdcameras_device_use_message,
                            true, true);
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        cameraView.endTalk();
                        return;
                    }
                    petCameraView.cancelTalk();
                    return;
                }
                CameraSettings.lastDeviceId = socketMessage.getDeviceId();

                activity.showErrorDialog(
                        44,
                        "Camera not respnse.");

                resetTalk();
                return;
            case 720:
                return;
            case 721:
                // Both branches choose by the view kind alone: the pet view gets DIA126 and the
                // standard view DIA058 in list and camera mode alike.
                activity.showDialog(viewMode == ViewMode.REC_LIST
                        ? settings.isBsCameraWithoutUserSelected()
                        ? new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA126_HDCAM_NO_SDCARD)
                        : new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA058_NO_SD_CARD)
                        : !settings.isBsCameraWithoutUserSelected()
                        ? new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA058_NO_SD_CARD)
                        : new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA126_HDCAM_NO_SDCARD));
                return;
            case 723:
                // SD status failures show a dialog only in list mode.
                if (viewMode == ViewMode.REC_LIST) {
                    activity.showDialog(!settings.isBsCameraWithoutUserSelected()
                            ? new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA059_SD_CARD_STATUS_FAILED)
                            : new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA127_SD_CARD_STATUS_FAILED));
                }
                return;
            case 1221:
                activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA017_OTHER_IN_USE));
                resetTalk();
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                return;
            case 1222:
                // With live stopped the kind-0 lock is released (30407) and the in-use dialog
                // shows; otherwise the generic failure handling runs.
                if (viewState.isLiveState(HomeViewState.LiveState.STOP)) {
                    handleRequestResult(30407);
                    activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA017_OTHER_IN_USE));
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    return;
                }
                handleResponseFailed(activity, requestCode, socketMessage);
                return;
            default:
                break;
        }

        if (activity.isRestartRequired()) {
            audioState.setActiveStreamVideo(activity.getApplicationContext(), true);
        }
        activity.showErrorDialog(1, "Other Response Failed Code\n requestCode:" + requestCode + "\n result:" + errorCode);
        resetTalk();
    }

    /**
     * @see HdcamerasBaseFragment#dismissWaitDialog(HdcamerasHomeActivity, int, WebSocketMessage)
     */
    @Override
    public void dismissWaitDialog(HdcamerasHomeActivity activity, int requestCode, WebSocketMessage response){
        // Success reply handler. A live-start reply for a camera other than the selected one
        // restarts live (30315) for the selected camera instead of being applied. Each later case
        // updates the views and state for its request code.
        JSONObject objData = response.getRequestJson();
        super.dismissWaitDialog(activity, requestCode, response);
        if (requestCode == 30315 || requestCode == 30301){
            if (settings.isDeviceKindTwo() || settings.isDeviceKindSix() || settings.isDeviceKindSeven()){
                if (petCameraView != null) {
                    petCameraView.applyCameraSettings(settings.getBaseViannaId());
                }
            }
            int cameraNo = response.getResponseData().optInt("cameraNo");
            if (cameraNo != settings.getSelectedCameraNumber()) {
                CameraLogger.logTrace("ID_REQ_START_LIVE_STREAM not UserSelectedCameraNo.");
                showCameraSettings(activity);
                handleRequestResult(30315);
                return;
            }
        }

        CameraLogger.logTrace("requestCode = " + requestCode);
        try {
            switch (requestCode) {
                case 30103:
                    // After login, with the top screen shown, a reserved playback is opened and
                    // the reservation cleared; otherwise the camera list starts live. Without
                    // those, the progress dialogs close and the screen waits for the login.
                    if (settings.isLoginCompleted(false) && viewManager.isTopShown()) {
                        if (reservedAction == UiEvent.HDCAMERAS_REC_PLAY) {
                            activity.dismissProgressDialog();
                            activity.dismissProgressDialog();
                            viewManager.sendUiEvent(reservedAction);
                            reservedAction = UiEvent.START_HOMESECURITY_TOP;
                            break;
                        }
                        viewManager.sendUiEvent(UiEvent.CAMERA_LIST_START_LIVE);
                        break;
                    }
                    activity.dismissProgressDialog();
                    activity.dismissProgressDialog();
                    CameraLogger.logTrace("wait background [to login]");
                    break;
                case 30301:
                    {
                        // Live started: the video text shows unless video is hidden, the rotation,
                        // battery or temperature, record status and bitrate are applied, and the
                        // audio state is restored from mute.
                        CameraLogger.logTrace("LiveStream response start live stream");
                        activity.dismissProgressDialog();
                        if (!networkManager.isVideoHidden()) {
                            if (!settings.isBsCameraWithoutUserSelected()) {
                                cameraView.setVideoTextVisibility(View.VISIBLE);
                            } else {
                                petCameraView.setVideoTextVisibility(View.VISIBLE);
                            }
                        }

                        JSONObject data = objData.getJSONObject("data");
                        if (data == null) {
                            CameraLogger.logWarn("response no data");
                            activity.showError(1, "Response No Data");
                            return;
                        }

                        activity.setCameraRotate(networkManager.getCameraRotate(settings.getBaseViannaId()));
                        applyCameraMode(settings.getCameraSetting(settings.getSelectedBaseNumber(), settings.getSelectedCameraNumber()));
                        if(!settings.isGdActive()){
                            updateRecordStatus(data);
                        }
                        handleNotification(data);

                        if (reservedAction == UiEvent.CAMERA_COMMON_SETTING_DISP && viewMode == ViewMode.CAMERA) {
                            updateRecIcon(activity);
                        }

                        if (!settings.isBsCameraWithoutUserSelected())
                        {
                            if (cameraView.getAudioStreamMuted()) {
                                networkManager.setAudioState(3);
                            } else if (!cameraView.getAudioStreamMuted()) {
                                networkManager.setAudioState(2);
                            }

                            cameraView.updateMuteIcon();
                        }
                        else
                        {
                            updateCameraView();
                            if(petCameraView.getAudioStreamMuted()){
                                networkManager.setAudioState(3);
                            } else if(!petCameraView.getAudioStreamMuted()){
                                networkManager.setAudioState(2);
                            }
                            petCameraView.updateMuteIcons();
                        }
                        // The reservation is cleared only while the stream is still starting; a
                        // stop that arrived in between keeps it.
                        if (networkStatusManager.isStreamStarting()) {
                            reservedAction = UiEvent.START_HOMESECURITY_TOP;
                        } else {
                            CameraLogger.logTrace("start request interrupted by stop request.");
                        }

                        // NO_CHANGE lets the next changeCamera call reconnect; while the state is
                        // ONLIVE or UNLIVE, changeCamera skips its reconnect.
                        viewState = viewState.changeProperty(HomeViewState.LiveState.LIVE);
                        viewState = viewState.changeProperty(HomeViewState.CameraChange.NO_CHANGE);
                    }
                    break;
                case 30302:
                    // Stop reply: acted on only when no camera change is underway. A stop
                    // requested meanwhile is carried out now; if the native stream still runs the
                    // settings path is taken, otherwise the stop completes and a held-back 30315
                    // is sent.
                    if (viewState.isChangeCamera(HomeViewState.CameraChange.NO_CHANGE)) {
                        if (streamStopPending) {
                            handlePendingStreamStop();
                        }
                        streamStopPending = false;
                        if (networkStatusManager.isNativeStreamRunning()) {
                            CameraLogger.logTrace("LiveStream stop response: native stream is running. call stopStream.");
                            showCameraSettings(activity);
                        } else {
                            CameraLogger.logTrace("LiveStream stop response: stream all stopped. call completeStopStream.");
                            onStreamStopped(activity);
                            if (isCameraReady) {
                                handleRequestResult(30315);
                            }
                        }
                    }

                    break;
                case 30305:
                    // Recording started: the icons show and the timer starts from 0, with record
                    // status 3 used when the camera is not found.
                    boolean isShowingRec = false;
                    if (getActivity() instanceof HdcamerasHomeActivity) {
                        isShowingRec = ((HdcamerasHomeActivity) getActivity()).isShowingRec();
                    }

                    CameraInfo cameraInfo = settings.findCameraByIndex(settings.getBaseViannaId(), settings.getSelectedCameraNumber());
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        cameraView.setRecIconState(0, isShowingRec);
                        cameraView.updateRecordingState(cameraInfo != null ? cameraInfo.getRecordStatus() : 3);
                        cameraView.startRecordingTimer(0L);
                        cameraView.setBtmRecIcon(true);
                        setRecButtonsVisible(true);
                    }
                    else
                    {
                        petCameraView.setRecIconVisibility2(0, isShowingRec);
                        int rec_status = cameraInfo != null ? cameraInfo.getRecordStatus() : 3;
                        petCameraView.showRecView(rec_status);

                        CameraLogger.logTrace("recording: response start new recording");
                        petCameraView.setBtmRecIcon(true);
                    }
                    break;

                case 30306:
                    // Recording stopped: the icons clear; the standard view reloads the list when
                    // the top-bar stop was used and the player runs, and the pet view redraws its
                    // list.
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        cameraView.setRecIconVisibility(View.GONE);
                        cameraView.updateRecordingState(0);
                        cameraView.setBtmRecIcon(false);
                        cameraView.setRecFactorIcon(0);
                        setRecButtonsVisible(false);
                        if (isRecordStopPending && isStreaming()) {
                            requestRecordList(settings.getBaseViannaId(), settings.getSelectedCameraNumber());
                        }
                    }
                    else
                    {
                        petCameraView.setRecIconVisibility(View.GONE);
                        CameraInfo cameraInfo_2 = settings.findCameraByIndex(settings.getBaseViannaId(), settings.getSelectedCameraNumber());
                        if (cameraInfo_2 != null && cameraInfo_2.getRecordStatus() == 4) {
                            updateRecordStatus((JSONObject)cameraInfo_2);
                        } else {
                            petCameraView.showRecView(0);
                            petCameraView.setBtmRecIcon(false);
                            petCameraView.setRecFactorIcon(0);
                        }
                        if (!hasPendingRequest()) {
                            recordingListView.addLayoutListener();
                        }
                        //udpate the top list.
                        petRecordAdapter.notifyDataSetChanged();
                    }
                    break;
                case 30202:
                    CameraLogger.logTrace("receive ID_REQ_GET_CAMERA_THUMBNAIL_IMAGE."
                            + "liveState is stop = " + viewState.isLiveState(HomeViewState.LiveState.STOP)
                            + ". ReservedAction = " + reservedAction );
                    // A thumbnail reply refreshes the view only while live is stopped and nothing
                    // is reserved.
                    if (viewState.isLiveState(HomeViewState.LiveState.STOP) && reservedAction == UiEvent.START_HOMESECURITY_TOP) {
                        CameraLogger.logTrace("receive ID_REQ_GET_CAMERA_THUMBNAIL_IMAGE. call updateView.");
                        updateView(activity);
                    }
                    break;
                case 30203:
                    // In cloud mode thumbnail replies are ignored; otherwise the pet thumbnail is
                    // decoded and the adapters redraw.
                    if (hasPendingRequest()) {
                        return;
                    }

                    if (!settings.isBsCameraWithoutUserSelected()) {
                        //update the animation list
                        if (animationHelper != null) {
                            animationHelper.notifyDataSetChanged();
                        }
                    } else {
                        appState.decodeThumbnailAsync(response);
                        //update the animation list
                        if (petRecordAdapter != null) {
                            petRecordAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 30205:
                    if (null != petCameraView) {
                        petCameraView.notifyPresetListChanged();
                    }
                    break;
                case 30307:
                    // Talk-mode reply: the standard view re-enables talk when no talk is on; the
                    // pet view redraws its push-to-talk button.
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        if (cameraView.getTalkState() == HdcamerasTopCameraView.TalkState.CALL_NON) {
                            cameraView.enableTalk();
                        }
                    }
                    else
                    {
                        petCameraView.updatePushTalkEnabled();
                    }
                    break;
                case 30315:
                    // Live accepted: the view in use is shown and its video resumed, then the
                    // activity is told to start the camera list's live.
                    CameraLogger.logTrace("checkCameraWithoutBSUserSelected = " + settings.isBsCameraWithoutUserSelected());
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        if (null != petCameraView && !settings.isCrActive()) {
                            petCameraView.setVisibility(View.GONE);
                        }
                        cameraView.setVisibility(View.VISIBLE);
                        cameraView.resumeVideo();
                    }
                    else
                    {
                        if (null != petCameraView)
                        {
                            updateCameraView();
                            petCameraView.ensureSurfacesReady();
                        }
                    }

                    activity.onUiEvent(UiEvent.CAMERA_LIST_START_LIVE);

                    break;
                case 30316:
                    // Playback accepted: a running live is kept as a split view, and playback is
                    // reserved.
                    if (!viewState.isLiveState(HomeViewState.LiveState.STOP))
                    {
                        isSplitView = true;
                    }

                    setTopMode(activity, UiEvent.HDCAMERAS_REC_PLAY);
                    break;

                case 30325:
                    // The shutter reply removes any talkTask still posted.
                    handler2.removeCallbacks(talkTask);
                    break;

                case 30406:
                    // Lock granted: kind 0 either requests the filtered list in playback mode or
                    // prepares record playback and sends 30316. Kind 3 opens the detection
                    // settings only when it answers the pending PIR lock; any other kind-3 grant
                    // is released with 30407.
                    if (response.getResponseData().optInt("kind") == 0) {
                        // Action for Play
                        if (recordingListView.isPlayBackMode()) {
                            requestFilteredRecordList(settings.getBaseViannaId(), settings.getSelectedCameraNumber());
                        }
                        else  {
                            activity.prepareRecordPlay();
                            handleRequestResult(30316);
                        }
                    } else if (3 == response.getResponseData().optInt("kind")) {
                        // Action for Detect
                        CameraLogger.logTrace("mRequestSubCode : " + subRequest);
                        CameraLogger.logTrace("mPirDetectionWarningReqLockSeqNo : " + pendingState);
                        if (subRequest == SubRequest.SUB_REQ_LOCK_PIR_DETECTION
                                && pendingState == response.getSequenceNo()) {
                            setTopMode((HdcamerasHomeActivity) getActivity(), UiEvent.HDCAMERAS_COMMON_SETTING_DETECTION_DISP);
                            subRequest = null;
                            pendingState = 0;
                        } else {
                            JSONObject sendData = new JSONObject();
                            sendData.put("kind", 3);
                            viewManager.sendRequest(30407, sendData);
                        }
                    }

                    break;

                case 30332:
                    activity.setLockState(HdcamerasHomeActivity.DrawerLockState.LOCK);
                    break;

                case 30331:
                    // Preset lock granted: the progress closes, the drawer unlocks, and cameraMode
                    // picks the action before being reset to 0.
                    activity.dismissProgressDialog();
                    activity.setLockState(HdcamerasHomeActivity.DrawerLockState.UNLOCK);
                    switch (cameraMode)
                    {
                        case 1:
                            CameraInfo cmrInfo = settings.findCameraByIndex(settings.getBaseViannaId(), settings.getSelectedCameraNumber());
                            sendPositionMove(30326, 3, 1);
                            petCameraView.checkPositionPreset(cmrInfo.getPresetPositions()[0], true);
                            break;

                        case 4:
                        case 5:
                            petCameraView.handleUnlockResponse(requestCode);
                            break;

                        default:
                            petCameraView.showPresetList(PETCameraView.ViewMode.VIEW);
                            break;
                    }
                    cameraMode = 0;
                    break;

                case 30329:
                    CameraLogger.logTrace("response success request rectangle control");
                    break;
                case 30327:
                    // In GD mode a successful registration refreshes the view and shows the
                    // action-log explanation once when a detect area was sent.
                    if (settings.isGdActive()) {
                        settings.setFlagDN(false);
                        activity.dismissProgressDialog();
                        refreshView();
                        if (explanationPending) {
                            activity.showDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.PET016_EXPLANATION_ACTION_LOG));
                            explanationPending = false;
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showToast(final HdcamerasHomeActivity activity, int message, boolean show, boolean longMes) {
        // The standard view while streaming shows the saved message as a snack bar; any other
        // message or view uses the view's toast area. show true starts the hide timer (2 s short,
        // 3 s long), while false cancels it so the message stays until hidden elsewhere.
        if (!settings.isBsCameraWithoutUserSelected()) {
            //if player is running, shows toast by snack bar
            if (isStreaming() && message == R.string.hdcameras_saved) {
                showSnackBar(true);
            } else {
                cameraView.setToastMes(message);
                cameraView.setToastMesVisibility(View.VISIBLE);
            }
        } else {
            petCameraView.setToastMes(message);
            petCameraView.setToastMesVisibility(View.VISIBLE);
        }
        TimerType type = TimerType.TIMER_SHORT_TOAST;
        if (longMes) {
            type = TimerType.TIMER_LONG_TOAST;
        }
        if (show) {
            startTimer(activity, type);
        } else {
            cancelTimer(type);
        }
    }

    public void handleOneWeekDigest(HdcamerasHomeActivity activity, WebSocketMessage response) {
        // Reply to the filtered list request (30330). Other bases are ignored. Records are parsed
        // and handed to the list; when result 0 gives at least one record the latest digest plays
        // (30316), otherwise the kind-0 lock is released with 30407 and a no-file toast shows.
        CameraLogger.logTrace("notifyOneWeekDigestRecording");
        String notifyDeviceId = response.getDeviceId();
        if (TextUtils.equals(notifyDeviceId, settings.getBaseViannaId()) == false) {
            // notification is for different base.
            return;
        }
        JSONObject objData = response.getRequestJson();
        int cameraNo = -1;
        try {
            // The camera number from the sent data is a fallback, -1 when that data is missing;
            // the reply's own cameraNo replaces it when the result is 0.
            cameraNo = response.getResponseData().optInt("cameraNo", -1);
            CameraLogger.logTrace("get cameraNo from sentData. cameraNo:" + cameraNo);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            CameraLogger.logTrace("request:30330, WebSocketData.getSentData() error.");
        }
        List<RecordItem> listRecord = new ArrayList<RecordItem>();
        int result = -1;
        // parse data
        if (objData != null) {
            try {
                CameraLogger.logTrace("notifyOneWeekDigestRecording objData =" + objData.toString());
                result = objData.getInt("result");
                if (result == 0) {
                    // For the pet view the list can come as a binary attachment, inflated into
                    // JSON whose data object replaces the reply's data.
                    if(settings.isBsCameraWithoutUserSelected() && response.isBinaryAttached()){
                        byte[] imageData = response.getBinaryPayloadCopy();
                        JSONObject data = new JSONObject(settings.inflateData(imageData));
                        data = data.getJSONObject("data");
                        objData.put("data", data);
                    }

                    JSONObject data = objData.getJSONObject("data");
                    cameraNo = data.getInt("cameraNo");
                    CameraLogger.logTrace("get data from response. baseVianaId:" + notifyDeviceId + " cameraNo:" + cameraNo);
                    if (data.has("recordList")) {
                        JSONArray recordArray = data.getJSONArray("recordList");
                        CameraLogger.logTrace("requestCode = 30330 get data from response. baseVianaId:" + notifyDeviceId + " cameraNo:" + cameraNo
                        + " Record Data = " + recordArray);
                        final int numOfRecord = recordArray.length();
                        for (int i = 0; i < numOfRecord; i++) {
                            JSONObject recordData = recordArray.getJSONObject(i);
                            RecordItem record = RecordItem.fromJson(notifyDeviceId, cameraNo, recordData);
                            listRecord.add(record);
                        }
                    }
                } else {
                    CameraLogger.logTrace("request:30330, error result:" + result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CameraLogger.logTrace("request:30330, response parse error.");
            }
        }
        recordingListView.setListRecordDigest(listRecord);
        if (result == 0 && listRecord.size() > 0) {
            //Play latest recorded digest.
            recordingListView.playLatestDigest();
            handleRequestResult(30316);
        } else {
            handleRequestResult(30407);
            setVisibilityState(R.string.hdcameras_no_file_play_degist);
            dismissProgressDialog();
        }
    }

    private AppBarLayout mAppBarLayout;

    @Override
    protected void onConnectionStateChanged(ConnectionState connectionState) {
        if (!settings.isBsCameraWithoutUserSelected()) {
            cameraView.notifyConnectionState(connectionState);
            if (petCameraView != null) {
                if (!settings.hasPetCamera()) {
                    petCameraView.setVisibility(View.GONE);
                }
            }
            cameraView.unbindVideo();
        } else {
            if (petCameraView != null ) {
                updateCameraView();
                recordingListView.notifyConnecting(connectionState);
                petCameraView.onConnectionStateChanged(connectionState);
            }
        }
    }

    public void setTopState(HomeViewState.TransitionalState transition) {
        // Replaces only the transition part of viewState.
        viewState = viewState.changeProperty(transition);
    }

    public void showRecordDate(String content) {
        // Redraws the thumbnail row for the given content once the adapter for the view in use
        // exists.
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (animationHelper != null && recordingListView != null) {
                recordingListView.refreshThumbnailRow(content);
            }
        } else {
            if (petRecordAdapter != null && recordingListView != null) {
                recordingListView.refreshThumbnailRow(content);
            }
        }
    }

    public void notifyRecordListResult(String baseVianaId, int cameraNo, int result) {
        // Shows a list error for the selected camera: 720 and 722 to 725 show the SD read error,
        // 721 the no-SD-card message, any other result an empty list. In cloud mode the pet
        // adapter gets the no-recording message. The loading mark is cleared for every camera,
        // selected or not.
        CameraLogger.logTrace("baseVianaId:" + baseVianaId + " cameraNo:" + cameraNo + " result:" + result);
        if (TextUtils.equals(baseVianaId, settings.getBaseVianaId()) && cameraNo == settings.getCameraNo()
                && recordingListView != null) {
            if (!settings.isBsCameraWithoutUserSelected()) {
                animationHelper.clear();
            } else{
                if (petRecordAdapter == null) {
                    petRecordAdapter = new RecordingListAdapter2(getActivity(),
                            R.layout.hdcameras_top_recording_list_item);
                }
                petRecordAdapter.clear();
            }

            switch (result) {
                case 720:
                case 722:
                case 723:
                case 724:
                case 725:
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        recordingListView.setRecordAdapterWithStatus(animationHelper, R.string.hdcameras_sd_read_error);
                    } else {
                        recordingListView.setPetAdapterWithStatus(petRecordAdapter, R.string.hdcameras_sd_read_error);
                    }
                    break;
                case 721:
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        recordingListView.setRecordAdapterWithStatus(animationHelper, R.string.hdcameras_no_sd_card);
                    } else {
                        recordingListView.setPetAdapterWithStatus(petRecordAdapter, R.string.hdcameras_no_sd_card);
                    }
                    break;
                default:
                    if(hasPendingRequest()){
                        recordingListView.setPetAdapterWithStatus(petRecordAdapter, R.string.hdcameras_no_todays_recording);
                    }
                    else {
                        if (!settings.isBsCameraWithoutUserSelected()) {
                            recordingListView.setRecordAdapterWithStatus(animationHelper, 0);
                        } else {
                            recordingListView.setPetAdapterWithStatus(petRecordAdapter, 0);
                        }
                    }
                    break;
            }
        }

        setVideoListLoading(baseVianaId, cameraNo, false);
    }

    public void notifyRecordList(String baseVianaId, int cameraNo, RecordItem[] recordList) {
        // Fills the list of the selected camera; lists for other cameras only clear their loading
        // mark. The standard adapter is refilled item by item with a single change notification at
        // the end; the pet list goes through the list view's cache and view mode.
        CameraLogger.logTrace("baseVianaId:" + baseVianaId + " cameraNo:" + cameraNo + " recordList.length:" + recordList.length);
        if (TextUtils.equals(baseVianaId, settings.getBaseVianaId()) && cameraNo == settings.getCameraNo()
                && recordingListView != null) {

            if (!settings.isBsCameraWithoutUserSelected()) {
                animationHelper.setNotifyOnChange(false);
                animationHelper.clear();
                try {
                    for (RecordItem record : recordList) {
                        animationHelper.add(record);
                    }
                } finally {
                    CameraLogger.logTrace("videoAdapter.notifyDataSetChanged()");
                    animationHelper.notifyDataSetChanged();
                }
                recordingListView.setRecordAdapterWithStatus(animationHelper, R.string.hdcameras_no_todays_recording);

            } else {
                if (petRecordAdapter != null) {
                    petRecordAdapter.setNotifyOnChange(false);
                    petRecordAdapter.clear();
                    recordingListView.clearFilterLists();
                    recordingListView.setIsNoRecordToday(recordList.length > 0 ? false : true);

                    try {
                        recordingListView.cacheRecordList(recordList);
                        petRecordAdapter.setViewMode(settings.getRecordViewMode(settings.getBaseVianaId(), settings.getCameraNo()));
                    } finally {
                        CameraLogger.logTrace("videoAdapter.notifyDataSetChanged()");
                        recordingListView.setPetAdapterWithStatus(petRecordAdapter, R.string.hdcameras_no_todays_recording);
                    }
                }
            }
        }
        setVideoListLoading(baseVianaId, cameraNo, false);
    }

    public void setLayoutVisible(boolean flag) {
        isRecordStopPending = flag;
    }

    /**
     * Tells a tap from a drag on a pet toolbar button. DOWN stores the time and X; UP within 500
     * ms at exactly the same X, or any UP after 500 ms, binds the click again; MOVE clears the
     * click so a drag does not also click. Example: down at x 120.0 and up at x 120.0 after 200 ms
     * binds it.
     */
    public boolean handleTouch(View cameraLayout, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            lastEventTime = System.currentTimeMillis();
            touchDownX = event.getX();

            petCameraView.getGestureDetector().onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            lastUpdateTime = System.currentTimeMillis() - lastEventTime;
            if (lastUpdateTime < 500) {

                if (touchDownX == event.getX()) {
                    petCameraView.bindTalkClick(cameraLayout);
                }

                petCameraView.getGestureDetector().onTouchEvent(event);

                if (!petCameraView.isTopVisible() || !petCameraView.isFlinging()) {
                    petCameraView.bindTalkClick(cameraLayout);
                    petCameraView.setCheckHasFling(true);
                }

                if (petCameraView.isFlinging()) {
                    petCameraView.setCheckFlingHasCall(false);
                }

            } else if (lastUpdateTime >= 500) {
                petCameraView.bindTalkClick(cameraLayout);
            }
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            petCameraView.clearClickListener(cameraLayout);

            petCameraView.getGestureDetector().onTouchEvent(event);
        }

        return true;
    }


    /**
     * Handle back key
     */
    public boolean handleBackKey(HdcamerasHomeActivity activity) {
        // Back key in the camera screen; returns true when handled. It is blocked during the
        // settings transition. Outside camera mode only the preset list and press-to-talk take it.
        // In camera mode it closes overlays in order: wipe setting, night-vision tutorial, then
        // the pet view's tutorial, panel, preset and detect-area states; only then does it return
        // to the list, ending a non-press talk first.
        CameraLogger.logTrace("onBackKeyUpInCameraScreen. mReservedAction = " + reservedAction);
        settings.setCameraScreenFlag(false);
        if (reservedAction == UiEvent.CAMERA_COMMON_SETTING_DISP) {
            CameraLogger.logTrace("Disable back key while processing transit to setting screen");
            return true;
        }

        if (ViewMode.CAMERA != viewMode) {
            CameraLogger.logTrace("mCurrentViewMode not CAMERA.");
            if (settings.isBsCameraWithoutUserSelected()) {
                if (petCameraView.isShowingPresetList()) {
                    petCameraView.requestClearLullabyList();
                    return true;
                } else if (petCameraView.getTalkState() == PETCameraView.TalkState.CALL_PRESS_TALK) {
                    return true;
                }
            } else if (cameraView.getTalkState() == HdcamerasTopCameraView.TalkState.CALL_PRESS_TALK) {
                return true;
            }
            return false;
        }
        reservedAction = UiEvent.START_HOMESECURITY_TOP;
        final boolean isPetMode = settings.isBsCameraWithoutUserSelected();
        if (!isPetMode && cameraView.isWipeSettingVisible()) {
            cameraView.hideWipeSetting(false);
            return true;
        }
        if (cameraToolbar.isNightVisionTutorialShowing()) {
            CameraLogger.logTrace("showing NightVisionTutorial.");
            return true;
        }
        if (isPetMode) {
            if (petCameraView.isShowingTutorial()) {
                petCameraView.clearVoiceTutorial();
                return true;
            }
            if (petCameraView.isShowingTutorial()) {
                petCameraView.requestClearPanTiltTutorial();
                return true;
            }
            if (petCameraView.isPanelHidden()) {
                if (!settings.isActionLogSettingChanged()) {
                    if (!petCameraView.isPetPresetLocked()) {
                        petCameraView.checkPositionPreset(mTopDelegate.getSelectedPreset(), true);
                        petCameraView.setToolBarTitle(mTopDelegate.getPrimaryText());
                        petCameraView.showPresetList(PETCameraView.ViewMode.VIEW);
                        return true;
                    } else {
                        petCameraView.checkPositionPreset(mTopDelegate.getSelectedPreset(), true);
                        petCameraView.setToolBarTitle(mTopDelegate.getPrimaryText());
                        return true;
                    }
                } else {
                    settings.setActionLogSettingChanged(false);
                    // With action-log distance state 0 the distance guidance shows first and the
                    // pet modes reset 50 ms later; otherwise they reset at once and the drawer
                    // lock is sent when the action log is on or pending.
                    if (0 == settings.getActionLogDistanceState()) {
                        activity.showGuidance(new ActionLogGuidanceDialog(ActionLogGuidanceDialog.GuidanceId.PET017_ACTION_LOG_GUIDANCE_DISTANCE));
                        // Reset slightly later so the guidance is shown first
                        new Handler().postDelayed(new Runnable() {
                          @Override
                          public void run() {
                            resetAfterGuidance();
                          }
                        }, 50);
                        return true;
                    } else {
                        resetAfterGuidance();
                        if (petCameraView.isActionLogEnabled() || settings.isActionLogPending()) {
                            handleRequestResult(30332);
                        }
                        return true;
                    }
                }
            } else if (petCameraView.getPresetScreenMode() != PETCameraView.ViewMode.VIEW) {
                petCameraView.showPresetList(PETCameraView.ViewMode.VIEW);
                return true;
            } else if (petCameraView.isShowingPresetList()) {
                petCameraView.requestClearPresetList(true);
                return true;
            } else if (petCameraView.isShowingPresetList()) {
                petCameraView.requestClearLullabyList();
                return true;
            } else if (petCameraView.isShowActionLogDetectArea()) {
                activity.showGuidance(new ActionLogGuidanceDialog(ActionLogGuidanceDialog.GuidanceId.PET018_ACTION_LOG_GUIDANCE_FOCUS));
                petCameraView.setShowActionLogDetectArea(false);
                petCameraView.setActionLogFocusMode(true);
                return true;
            }
        }

        CameraLogger.logTrace("hardware_back");

        if (!settings.isBsCameraWithoutUserSelected()) {
            if (cameraView.getTalkState() != HdcamerasTopCameraView.TalkState.CALL_PRESS_TALK) {
                showRecordingList(activity);
            }
        } else {
            if (petCameraView.getTalkState() != PETCameraView.TalkState.CALL_PRESS_TALK) {
                CameraLogger.logTrace("talk state " + petCameraView.getTalkState());
                if (petCameraView.getTalkState() != PETCameraView.TalkState.CALL_NON) {
                    deviceInUseCount = 0;
                    petCameraView.setTalkState(PETCameraView.TalkState.CALL_NON);
                    handleRequestResult(30307);
                }
                showRecordingList(activity);
                petCameraView.setShutterDisplay(cameraIndex);
            }
            if (settings.isBsCameraWithoutUserSelected()) {
                petCameraView.toggleSelectionFlag();
            }
        }

        // After returning to the list, the rating tracker decides whether the evaluation dialog
        // shows.
        if (audioState.shouldShowRateDialog(getActivity().getApplicationContext())) {
            activity.showDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP060_EVALUATION_PROMOTION));
        }
        return true;
    }

    @Override
    public void onReset() {
        // isBarVisible mirrors isPhotoPending, so the next resume after a permission dialog still
        // rebuilds the view; the view state starts over as EMPTY.
        isBarVisible = false;

        if (isPhotoPending) {
            isBarVisible = true;
        }

        viewState = new HomeViewState.HomeViewStateBuilder(HomeLaunchInfo.LaunchType.EMPTY).build();

    }

    public void notifyRemoteConnected(int stream_no) {
        // Passes the stream number of a remote connection to the view in use, if it exists.
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (cameraView != null) {
                    cameraView.setRemoteConnected(stream_no);
            }
        } else {
            if (petCameraView != null) {
                petCameraView.setRemoteConnected(stream_no);
            }
        }
    }

    private boolean exception = false;

    /*
     * Display notification of SD card fault.
     */

    public void notifySdcardStatusError(HdcamerasHomeActivity activity, BaseInformation base) {
        // For the current base, SD status 3 shows no SD card and 4 a read error in the list. The
        // dialog then shows only when the view is in record-factor or display mode 3, and that
        // mode is reset to 0.
        CameraLogger.logTrace("notifySdcardStatusError");
        if (!base.getBaseVianaId().equals(settings.getBaseVianaId())) {
            CameraLogger.logTrace("notifySdcardStatusError other bs.return.");
            return;
        }

        // 3: SD card disconnected, 4: other SD card status
        switch (base.getSdCardStatus()) {
            case 3:
                recordingListView.setIsNoRecordToday(false);
                recordingListView.reloadAdapter(R.string.hdcameras_no_sd_card);
                break;
            case 4:
                recordingListView.setIsNoRecordToday(false);
                recordingListView.reloadAdapter(R.string.hdcameras_sd_read_error);
                break;
        }

        if (!settings.isBsCameraWithoutUserSelected()) {
            if (cameraView == null || !cameraView.isRecFactorMode(3)) {
                return;
            }
        } else {
            if (petCameraView == null || !petCameraView.isDisplayMode(3)) {
                return;
            }
        }
        switch (base.getSdCardStatus()) {
            case 3:
                CameraLogger.logTrace("sd status is HDCAMERAS_SD_STATUS_DISCONNECTED.");
                final HdcamerasDialogFactory noSdCardError;
                if (!settings.isBsCameraWithoutUserSelected()) {
                    HdcamerasDialogFactory.DialogType DIA058_NO_SD_CARD = HdcamerasDialogFactory.DialogType.DIA058_NO_SD_CARD;
                    noSdCardError = new HdcamerasDialogFactory(DIA058_NO_SD_CARD);
                    activity.showErrorDialog(noSdCardError);
                    cameraView.setRecFactorIcon(0);
                } else {
                    noSdCardError = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA127_SD_CARD_STATUS_FAILED);
                    activity.showErrorDialog(noSdCardError);
                    petCameraView.setDisplayMode(0);
                }
                break;
            case 4:
                CameraLogger.logTrace("sd status is HDCAMERAS_SD_STATUS_OTHER.");
                final HdcamerasDialogFactory sdStatusFailedError;
                if (!settings.isBsCameraWithoutUserSelected()) {
                    HdcamerasDialogFactory.DialogType DIA059_SD_CARD_STATUS_FAILED = HdcamerasDialogFactory.DialogType.DIA059_SD_CARD_STATUS_FAILED;
                    sdStatusFailedError = new HdcamerasDialogFactory(DIA059_SD_CARD_STATUS_FAILED);
                    activity.showErrorDialog(sdStatusFailedError);
                    cameraView.setRecFactorIcon(0);
                } else {
                    sdStatusFailedError = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA127_SD_CARD_STATUS_FAILED);
                    activity.showErrorDialog(sdStatusFailedError);
                    petCameraView.setDisplayMode(0);
                }
                break;
            default:
                CameraLogger.logTrace("notifySdcardStatusError something.");
                break;
        }
    }

    public void changeCamera(final HdcamerasHomeActivity activity, final CameraInfo cameraInfo) {
        // Switches the selected camera. It calls showCameraSettings when live or loading, marks
        // the transition TOP unless coming from add-device, updates titles, status, battery or
        // temperature, thumbnail and list, then starts live only when no camera change is already
        // underway, recording whether the change happened during live (ONLIVE) or not (UNLIVE).
        boolean isLive = viewState.isLiveState(HomeViewState.LiveState.LIVE) || viewState.isLiveState(HomeViewState.LiveState.LOADING);
        if (isLive) {
            showCameraSettings(activity);
        }
        if (!viewState.isTransitionalFrom(HomeViewState.TransitionalState.ADD_DEVICE)) {
            viewState = viewState.changeProperty(HomeViewState.TransitionalState.TOP);
        }

        if (!settings.isBsCameraWithoutUserSelected()) {
            cameraView.clearErrorState();
        } else {
            if (petCameraView != null) {
                petCameraView.clearErrorState();
            }
        }

        final int cameraNo = cameraInfo.getCameraNo();

        settings.setCameraNo(cameraNo);

        if (!settings.isBsCameraWithoutUserSelected()) {
            setToolbarMainTitle(cameraInfo.getBaseName());
        }
        setToolbarSubTitle(cameraInfo.getCameraName());
        updateCameraStatus(cameraInfo);
        applyCameraMode(cameraInfo);
        updateRecordStatus((JSONObject)cameraInfo);

        if (!settings.isBsCameraWithoutUserSelected()) {
            if (cameraView != null) {
                cameraView.clearVideoImage();
                cameraView.setVideoImage(appState.loadThumbnail(cameraInfo));
                cameraView.endTalk();
            }
        } else {
            if (petCameraView != null) {
                petCameraView.clearPreviewImages();
                petCameraView.setVideoImage(appState.loadThumbnail(cameraInfo));
                petCameraView.endTalk();
            }
        }

        final String baseVianaId = cameraInfo.getBaseVianaId();
        CameraLogger.logTrace("baseVianaId:" + baseVianaId + " cameraNo:" + cameraNo);

        recordingListView.updateCameraInfo();
        requestRecordList(baseVianaId, cameraNo);

        if (viewState.isChangeCamera(HomeViewState.CameraChange.NO_CHANGE)) {

            HomeViewState.CameraChange value = isLive ? HomeViewState.CameraChange.ONLIVE : HomeViewState.CameraChange.UNLIVE;
            viewState = viewState.changeProperty(value);

            if (!settings.isBsCameraWithoutUserSelected()) {
                cameraView.setVideoTextVisibility(View.GONE);
            } else {
                if (petCameraView != null) {
                    petCameraView.setVideoTextVisibility(View.GONE);
                }
            }

            connectCurrentCamera(activity, false);
        } else {
            CameraLogger.logTrace("changeCamera skip.");
        }
    }

    /**
     * Notify base connection.
     */
    public void notifyBaseConnection(HdcamerasHomeActivity activity, String vianaId) {
        // Ignored unless resumed or while a mode-change notification is pending; for the selected
        // base with cameras it reconnects and requests the list, then clears the pending action.
        if (!isResumed()) {
            CameraLogger.logTrace("HdcamerasTopFragment unResumed.notifyBaseConnection return.");
            return;
        }

        CameraLogger.logTrace("notifyBaseConnection start.");

        int cameraCount = activity.getCameraList().length;
        CameraLogger.logTrace("baseVianaId:" + vianaId + " cameraCount:" + cameraCount);

        if (settings.isIntentActionPending("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_MODE_CHANGE_INTENT_ACTION")) {
            return;
        }

        if (cameraCount > 0) {
            if (TextUtils.equals(vianaId, settings.getBaseVianaId())) {
                connectCurrentCamera(activity, false);
                int cameraNo = settings.getCameraNo();
                if (cameraNo != 0) {
                    requestRecordList(vianaId, cameraNo);
                }
            }
        }

        settings.clearPendingAction();
    }

    public void stopStream2 (HdcamerasHomeActivity activity, boolean clearSettings) {

        // Stops live. It disables the controls, marks viewState STOP, sends the WebSocket stop
        // 30302 if that stream runs and dispatches the player stop if the player runs. When
        // neither runs, the stop completes at once through onStreamStopped; otherwise the 30302
        // reply completes it. clearSettings true also clears the pending action.
        mAppBarLayout.setExpanded(true, false);

        deviceInUseCount = 0;

        if (settings.isBsCameraWithoutUserSelected()) {
            setViewEnabled(false);
            setSettingsEnabled(false);
        }

        setToolbarVisible(false);

        if (clearSettings) {
            settings.clearPendingAction();
        }

        if (settings.isBsCameraWithoutUserSelected() && petCameraView != null) {
            if (isStreaming()) {
                CameraLogger.logTrace("setEnalbleForButtonLiveViewTop013 false at stopStream");
                petCameraView.setEnalbleForButtonLiveViewTop013(false);
            } else {
                petCameraView.setEnableBottomPortrait(false);
                petCameraView.setEnableBottomLandscape(false);
                petCameraView.setBtmToolBarIconEnable(false);
            }
            if (petCameraView.isShowingTutorial()) {
                petCameraView.requestClearPanTiltTutorial();
            }
        } else if (!isStreaming()) {
            cameraView.setBtmToolBarIconEnable(false);
        }

        CameraLogger.logTrace("execute stopStream().");
        viewState = viewState.changeProperty(HomeViewState.LiveState.STOP);

        if (networkStatusManager.isWebSocketStreaming()) {
            if (settings.isBsCameraWithoutUserSelected()) {
                streamStopPending = true;
            }
            CameraLogger.logTrace("LiveStream call request socket Stop stream");

            handleRequestResult(30302);

        } else {
            CameraLogger.logTrace("LiveStream skip stopStream(). the reason is that the WebSocket stream already stopped.");
        }
        if (networkStatusManager.isStreaming()) {
            CameraLogger.logTrace("LiveStream call lib Stop stream");
            viewManager.dispatch(UiEvent.HDCAMERAS_STOP_VIDEO_STREAM);
        } else {
            CameraLogger.logTrace("LiveStream skip stopStream(). the reason is that the stream already stopped.");
        }

        // Stream state is cleared before the completion check below.
        settings.clearStreamState();

        // Both streams are already stopped: finish the stop right away
        if (!networkStatusManager.isWebSocketStreaming() && !networkStatusManager.isStreaming()) {
            CameraLogger.logTrace("LiveStream WebSocket stream and stream already stopped.call completeStopStream()");
            onStreamStopped(activity);
            streamStopPending = false;
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        hideToastMessage();
    }

    /**
     * Second rating tracker, consulted by onBackPressed.
     */
    private RatingTracker ratingTracker = new RatingTracker();

    private boolean isStreamPaused = false;

    /**
     * Set from outside after a preset change; updateCameraInformation consumes it to close the
     * preset editor or update its next button.
     */
    public boolean isPresetUpdated = false;

    private int listPosition = 0;

    public int presetIndex = 0;

    private boolean isStatusReceived = false;

    private int requestCode;

    /**
     * Read by connectCurrentCamera to show the video text while live is connecting;
     * onLiveStartRequested clears it.
     */
    private boolean liveStartPending;

    /**
     * Preset positions from the last camera update; compared with the new ones to switch the
     * preset list back to view mode when they change.
     */
    private JSONArray presetPositions;

    public void setPosition(int x, int y) {
        // Adds the wipe view at the given point for the standard view only.
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (cameraView != null) {
                cameraView.addWipeView(x, y);
            }
        }
    }

    public void notifyBaseDisconnection(HdcamerasHomeActivity homeActivity, String accessPoint) {
        // Ignored while the disconnect timer runs. For the selected base it goes to the gran-top
        // screen, or, while camera registration is pending, returns to the list and shows the
        // disconnected views when offline; the disconnection error then shows.
        CameraLogger.logTrace("notifyBaseDisconnection in.");
        if (settings.isDisconnectTimerRunning()) {
            CameraLogger.logTrace("notifyBaseDisconnection waiting connect websocket again");
            return;
        }
        if (TextUtils.equals(accessPoint, settings.getBaseViannaId())) {

            if (!isPendingCameraRegistration(homeActivity)) {
                applyHomeState(homeActivity, HdcamerasHomeActivity.ContainerType.GRAN_TOP);
                if (homeActivity.isOutsideConnection()) {
                    homeActivity.clearOutsideConnection();
                }
                CameraSettings.disconnectedBaseId = accessPoint;
            } else {
                if (ViewMode.CAMERA == viewMode) {
                    showRecordingList(homeActivity);
                }
                if (!networkStatusManager.isOnline()) {
                    resetViewsOnDisconnect();
                    return;
                } else {
                    CameraLogger.logTrace("Disconnect in Streaming." + settings.isBsCameraWithoutUserSelected());
                }
            }
            homeActivity.showError(43, "base station dissconnection.");
        }
    }

    /**
     * Recording-List表示モードを初期化するメソッド.
     *
     * @param isUpdateView true:表示の更新を行う false:表示の更新を行わない.
     */
    public void initializeScreen(HdcamerasHomeActivity activity, boolean isUpdateView) {
        // Puts the screen back to the list: clears the reservation, stops live (keeping the
        // pending action), ends any talk in camera mode, shows the list, and rebuilds the view
        // when isUpdateView is true.
        CameraLogger.logTrace("initializeScreen isUpdateView:" + isUpdateView);
        reservedAction = UiEvent.START_HOMESECURITY_TOP;
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (cameraView == null || recordingListView == null) {
                return;
            }
        } else {
            if (petCameraView == null) {
                return;
            }
            if (recordingListView == null) {
                return;
            }
        }
        final boolean isDiconnected = false;
        stopStream2(activity, isDiconnected);
        if (viewMode == ViewMode.CAMERA) {
            if (!settings.isBsCameraWithoutUserSelected()) {
                if (cameraView.getTalkState() == HdcamerasTopCameraView.TalkState.CALL_PRESS_TALK) {
                    if (cameraView.getTalkState() != HdcamerasTopCameraView.TalkState.CALL_NON) {
                        cameraView.setTalkState(HdcamerasTopCameraView.TalkState.CALL_NON);
                        updateTalkUi(activity);
                    }
                }
            } else {
                if (petCameraView.getTalkState() == PETCameraView.TalkState.CALL_PRESS_TALK || petCameraView.getTalkState() == PETCameraView.TalkState.CALL_MUTUAL_TALK) {
                    if (petCameraView.getTalkState() != PETCameraView.TalkState.CALL_NON) {
                        petCameraView.setTalkState(PETCameraView.TalkState.CALL_NON);
                        updateTalkUi(activity);
                    }
                }
            }
        }
        showRecordingList(activity);
        if (isUpdateView) {
            updateView(activity);
        }
    }

    public void onCameraPositionChanged(String jsonData) {
        if (null != petCameraView) {
            // Passes a camera position notification to the pet view.
            petCameraView.notifyCameraPosition(jsonData);
        }
    }

    public void setTempTutorialVisible(boolean visible) {
        // The temperature tutorial shows once per base, only for non-kind-five devices with the
        // shutter index 0, in list mode and after the main tutorial has been checked; hiding
        // dismisses it.
        if (visible) {
            if (!settings.isDeviceKindFive() && isTemperatureTutorialNeeded() && cameraIndex == 0
                    && viewMode == ViewMode.REC_LIST && !settings.getTutorialChecked().equals("0")) {
                tutorialDialog = TutorialDialog.newInstance(R.layout.hdcameras_tutorial_temp);
                tutorialDialog.showFragment(tutorialDialog, getActivity().getFragmentManager());
                settings.addTempTutorialData(true, settings.getBaseViannaId());
                return;
            }
        } else if (tutorialDialog != null && !settings.isDeviceKindFive()) {
            tutorialDialog.dismissFragment(tutorialDialog);
        }
    }

    /**
     * onBackPressed処理.
     *
     * @return true:このMethod内で処理を行った false:処理する必要なし.
     */
    public boolean onBackPressed(HdcamerasHomeActivity activity) {
        // Back in the top screen: a tutorial closes first; the pet view ends any talk and marks
        // the rate flag; the standard view may show the rate dialog. In list mode, outside the
        // registration-pending phase, it goes to the gran-top screen.
        if (petCameraView != null && petCameraView.getVisibility() == View.VISIBLE) {
            if (petCameraView.isShowingTutorial()) {
                petCameraView.clearVoiceTutorial();
                return true;
            } else {
                if (ratingTracker.shouldShowRateDialog(getActivity().getApplicationContext())) {
                    settings.setFlagDP(true);
                }
                if (petCameraView.getTalkState() != PETCameraView.TalkState.CALL_NON) {
                    petCameraView.setTalkState(PETCameraView.TalkState.CALL_NON);
                    handleRequestResult(30307);
                }
            }

        }
        if (cameraView != null && cameraView.getVisibility() == View.VISIBLE) {
            if (cameraView.hasTutorialLayout()) {
                cameraView.dismissTutorial();
                return true;
            } else {
                if (ratingTracker.shouldShowRateDialog(getActivity().getApplicationContext())) {
                    activity.showDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP060_EVALUATION_PROMOTION));
                    return true;
                }
            }
        }

        if (ViewMode.REC_LIST != viewMode) {
            return false;
        }
        if (isPendingCameraRegistration(activity)) {
            // no op on registration-pending phase
            return false;
        }
        applyHomeState(activity, HdcamerasHomeActivity.ContainerType.GRAN_TOP);
        return true;
    }

    /**
     * ライブ中であればライブを停止する.
     */
    public void onStopView() {
        // Stops the live of the view in use only when live is on.
        if (viewState.isLiveState(HomeViewState.LiveState.LIVE)) {
            if (!settings.isBsCameraWithoutUserSelected()) {
                cameraView.stopLive();
            } else {
                petCameraView.stopLive();
            }
        }
    }

    public void setChangeViewImage(int resId) {
        changeViewButton.setImageResource(resId);
    }

    public void updateBaseInformation(HdcamerasHomeActivity activity, String baseVianaId) {
        // For the selected base it requests today's list once per base and camera while that list
        // shows, and gives the screen to the view in use; the list toolbar and navigation depend
        // on registration being pending.
        boolean isSelectedBase = TextUtils.equals(baseVianaId, settings.getBaseViannaId());
        int barVisibility = View.GONE;
        if (isSelectedBase) {
            CameraLogger.logTrace("updateBaseInformation");
            if (recordingListView != null && recordingListView.isTodayListDisplayed()
                    && !isTodayRecordingRequested(baseVianaId, settings.getSelectedCameraNumber())) {
                CameraLogger.logTrace("updateBaseInformation requestTodayRecording");
                requestTodayRecording(baseVianaId, settings.getSelectedCameraNumber());
            }
            CameraLogger.logTrace("userselected = " + settings.isBsCameraWithoutUserSelected());
            if (settings.isBsCameraWithoutUserSelected()) {
                if (petCameraView != null) {
                    updateCameraView();
                }
            } else {
                cameraView.setVisibility(View.VISIBLE);
                CameraLogger.logTrace("oncreateView = " + petCameraView);
                if (petCameraView != null && !settings.isPetViewRetained()) {
                    petCameraView.setVisibility(View.GONE);
                }
                cameraView.setHdcamerasTopFragment(this);
            }
            updateBaseVianaId(baseVianaId);
        }
        if (mTopDelegate != null) {
            mTopDelegate.setBarVisibility(isPendingCameraRegistration(activity) ? View.VISIBLE : barVisibility);
        }
        activity.setNavigationEnabled(!isPendingCameraRegistration(activity));
    }

    public void setRectangleTutorialVisible(boolean visible) {
        if (visible) {
            tutorialDialog = TutorialDialog.newInstance(R.layout.hdcameras_tutorial_rectangle);
            tutorialDialog.showFragment(tutorialDialog, getActivity().getFragmentManager());
            settings.setRectangleTutorialShown(true);
            return;
        }
        if (tutorialDialog != null) {
            tutorialDialog.dismissFragment(tutorialDialog);
        }
    }

    /**
     * 拠点は登録済みだがカメラが未登録の状態かを判定する.
     */
    public boolean isPendingCameraRegistration(HdcamerasHomeActivity activity) {
        // True when a base is registered but no camera is, the Hmdect app is absent and no HD
        // camera exists; e.g. 1 base and 0 cameras with neither gives true.
        int baseCount = settings.getRegisteredBases().size();
        int cameraCount = activity.getCameraInfos().length;
        boolean hmdectAvailable = HmdectLauncher.isInstalled(activity);
        boolean hasRegisteredDevice = HdCameraManager.getInstance().hasAnyHdcam();
        return baseCount != 0 && cameraCount == 0 && !hmdectAvailable && !hasRegisteredDevice;
    }

    /**
     * カメラ情報の更新を画面に反映する.
     *
     * @return 全カメラ数.
     */
    public int updateCameraInformation(HdcamerasHomeActivity activity, String baseVianaId) {
        // Applies a camera information update for the selected base and returns the total camera
        // count. With no camera selected it selects the first one, or opens add-device or
        // gran-top; a selected camera that vanished shows the deregistration dialog and falls back
        // the same way. A present camera updates titles, status, settings and, for the pet view,
        // presets, light, lullaby and status views.
        if (!isResumed()) {
            CameraLogger.logTrace("HdcamerasTopFragment unResumed.updateCameraInformation return.");
            return activity.getCameraInfos().length;
        }
        CameraLogger.logTrace("updateCameraInformation start.");
        CameraInfo[] allCameraData = activity.getCameraInfos();
        CameraLogger.logTrace("baseVianaId:" + baseVianaId + " allCameraData.length:" + allCameraData.length);
        if (mTopDelegate != null) {
            mTopDelegate.setBarVisibility(isPendingCameraRegistration(activity) ? View.VISIBLE : View.GONE);
        }
        activity.setNavigationEnabled(!isPendingCameraRegistration(activity));
        if (TextUtils.equals(baseVianaId, settings.getBaseViannaId())) {
            int cameraNo = settings.getSelectedCameraNumber();
            CameraLogger.logTrace("userselected = " + settings.isBsCameraWithoutUserSelected());
            if (settings.isBsCameraWithoutUserSelected()) {
                if (petCameraView != null) {
                    updateCameraView();
                }
            } else {
                cameraView.setVisibility(View.VISIBLE);
                CameraLogger.logTrace("oncreateView = " + petCameraView);
                if (petCameraView != null && !settings.isPetViewRetained()) {
                    petCameraView.setVisibility(View.GONE);
                }
                cameraView.setHdcamerasTopFragment(this);
            }
            if (cameraNo == 0) {
                if (!selectFirstCamera(activity)) {
                    boolean hasRegisteredDevice = HdCameraManager.getInstance().hasAnyHdcam();
                    boolean hmdectAvailable = HmdectLauncher.isInstalled(activity);
                    if (!hasRegisteredDevice && !hmdectAvailable) {
                        applyHomeState(activity, HdcamerasHomeActivity.ContainerType.ADD_DEVICE);
                        return allCameraData.length;
                    }
                    applyHomeState(activity, HdcamerasHomeActivity.ContainerType.GRAN_TOP);
                    return allCameraData.length;
                }
            } else {
                CameraInfo cameraInfo = settings.findCameraByIndex(baseVianaId, cameraNo);
                if (cameraInfo != null) {
                    setToolbarSubTitle(cameraInfo.getCameraName());
                    applyCameraState(cameraInfo);
                    updateCameraSettings(cameraInfo);
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        if (cameraInfo.getStatusCode() == 0 || !cameraView.isLiveRunning()) {
                            updateCameraStatus(cameraInfo);
                        }
                    } else {
                        if (settings.hasRecordingList(baseVianaId)) {
                            recordingListView.updateCameraInfo();
                        }
                        petCameraView.setStatusCode(cameraInfo.getStatusCode());
                        if (cameraInfo.getStatusCode() != 0) {
                            isStatusReceived = true;
                        }
                        if ((cameraInfo.getStatusCode() == 0 || !petCameraView.isStreaming()) && !settings.isUpdateSuppressed()) {
                            updateCameraStatus(cameraInfo);
                        }
                        if (!petCameraView.isStatusHandled(cameraInfo.getStatusCode()) && !settings.isUpdateSuppressed()) {
                            petCameraView.setControlEnabled(false);
                        }
                        updatePetCameraSettings(cameraInfo);
                        petCameraView.refreshCameraLayout();
                        petCameraView.setImageResourceRectangleButton(settings.getRectangleButtonImage());
                        petCameraView.refreshPresetButtons();
                        CameraLogger.logTrace("Log develop in updateCameraInformation() in. receive notify");
                        // The old presetPositions is compared before being replaced, so a changed
                        // preset set returns the list to view mode.
                        if (petCameraView.isShowingPresetList() && cameraInfo.isPresetChanged(presetPositions)) {
                            CameraLogger.logTrace("Log develop in updateCameraInformation() in. isShowingPreset = true");
                            petCameraView.setPresetMode(PETCameraView.ViewMode.VIEW);
                        }
                        presetPositions = cameraInfo.getPresetPositionArray();
                        if (petCameraView.isShowingEditPresetName() && isPresetUpdated) {
                            isPresetUpdated = false;
                            CameraLogger.logTrace("Log develop in isShowingEditPresetName() = true in.");
                            if (petCameraView.isPresetNameInputShown()) {
                                petCameraView.setPresetNameEditing(false);
                            } else {
                                petCameraView.updateNextButton(getPetState().getNextButton(), false);
                                petCameraView.setPresetMode(PETCameraView.ViewMode.VIEW);
                            }
                            petCameraView.closePresetEditor();
                        } else if (isPresetUpdated) {
                            isPresetUpdated = false;
                            petCameraView.updateNextButton(getPetState().getNextButton(), true);
                        }
                        petCameraView.refreshPresetList();
                        petCameraView.updateCameraInfo(cameraInfo, presetIndex);
                        activity.refreshToolbar();
                        if (settings.isExtendedStatusEnabled()) {
                            applyLullaby((JSONObject) cameraInfo);
                            petCameraView.refreshStatusView();
                        }
                    }
                    recordingListView.refreshOnShow(activity);
                } else {
                    activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA063_ALREADY_DEREGISTRATION_CAMERA));
                    boolean hasRegisteredDevice = HdCameraManager.getInstance().hasAnyHdcam();
                    boolean hmdectAvailable = HmdectLauncher.isInstalled(activity);
                    if (allCameraData.length < 1 && !hasRegisteredDevice && !hmdectAvailable) {
                        applyHomeState(activity, HdcamerasHomeActivity.ContainerType.ADD_DEVICE);
                        return allCameraData.length;
                    }
                    if (!isPendingCameraRegistration(activity)) {
                        applyHomeState(activity, HdcamerasHomeActivity.ContainerType.GRAN_TOP);
                        return allCameraData.length;
                    }
                    if (viewMode == ViewMode.CAMERA) {
                        showRecordingList(activity);
                    }
                    selectFirstCamera(activity);
                }
            }
            refreshView();
        }
        return allCameraData.length;
    }

    public ImageView getVoiceIcon() {
        return (ImageView) bottomButtonBar.findViewById(R.id.hdcameras_voice_in_top);
    }

    public void showToast(int messageId) {
        // System toast shown 200 pixels above the bottom of the screen.
        Toast toast = Toast.makeText(getActivity().getApplicationContext(), messageId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 200);
        toast.show();
    }

    public void onLiveStartRequested(HdcamerasHomeActivity activity) {
        // Without a connected base it shows the disconnected state or the gran-top screen. A
        // camera with status 0 starts live through showPlayback; otherwise the start button and
        // top icon hide.
        String baseViannaId = settings.getBaseViannaId();
        if (!networkManager.isBaseConnected(baseViannaId)) {
            if (isPendingCameraRegistration(activity)) {
                resetViewsOnDisconnect();
                return;
            }
            applyHomeState(activity, HdcamerasHomeActivity.ContainerType.GRAN_TOP);
            return;
        }
        int cameraNo = settings.getSelectedCameraNumber();
        CameraInfo cameraInfo = settings.findCameraByIndex(baseViannaId, cameraNo);
        if (cameraInfo != null && cameraInfo.getCameraStatus() == 0) {
            showPlayback(activity);
            liveStartPending = false;
            return;
        }
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (cameraView != null) {
                cameraView.setLiveStartBtnVisibility(View.GONE);
                cameraView.setTopIconVisibility(View.GONE);
            }
        } else if (petCameraView != null) {
            petCameraView.setLiveStartBtnVisibility(View.GONE);
            petCameraView.setTopIconVisibility(View.INVISIBLE);
        }
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public View.OnClickListener getMenuClickListener() {
        return menuClickListener;
    }

    public void setListPosition(int position) {
        listPosition = position;
    }

    /**
     * カメラ映像表示に切り替わるメソッド.
     */
    public void showCameraView(HdcamerasHomeActivity activity) {
        // Switches to camera mode. It may show the Eolia notice for device kinds 2, 6, 7 and 8,
        // installs the camera toolbar, hides the list, makes the video fill the screen, lets the
        // orientation follow the sensor unless locked, sets the audio mode from mute and talk
        // state, and keeps the screen on.
        CameraLogger.logTrace("currentViewMode:" + viewMode);

        if (viewMode == ViewMode.CAMERA) {
            return;
        }
        setSaveMessageVisible(false);

        String baseViannaId = settings.getBaseViannaId();
        CameraInfo cameraInfo = settings.findCameraByIndex(baseViannaId, settings.getSelectedCameraNumber());
        if (cameraInfo != null) {
            if (cameraInfo.getDeviceKind() == 2 || cameraInfo.getDeviceKind() == 6 || cameraInfo.getDeviceKind() == 7 || cameraInfo.getDeviceKind() == 8) {
                if (EoliaLauncher.isAvailable(activity)) {
                    if (settings.isEoliaNoticeEnabled() && petCameraView.isRecordAvailable()) {
                        activity.showDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP018_EOLIA_NOTICE));
                    }
                }
            }
        }
        viewState = viewState.changeProperty(HomeViewState.TransitionalState.TOP);

        viewMode = ViewMode.CAMERA;
        if (!settings.isBsCameraWithoutUserSelected()) {
            // The base display height is taken once from the container, the first time the view is
            // shown.
            if (cameraView.getBaseDisplayHeight() == 0) {
                RelativeLayout top = (RelativeLayout) activity.findViewById(R.id.container);
                cameraView.setBaseDisplayHeight(top.getHeight());
            }
        } else {
            if (petCameraView.getBaseDisplayHeight() == 0) {
                RelativeLayout top = (RelativeLayout) activity.findViewById(R.id.container);
                petCameraView.setBaseDisplayHeight(top.getHeight());
            }
        }

        cameraToolbar = new CameraToolbarFragment();
        if (mTopDelegate != null) {
            cameraToolbar.setButtonStates(mTopDelegate.getSettingsCamButton(), mTopDelegate.getNextButton());
        }
        activity.setToolbar(cameraToolbar);

        coordinatorLayout.setVisibility(View.GONE);
        bottomBarLayout.setVisibility(View.GONE);
        bottomImage.setVisibility(View.GONE);
        if (!settings.isBsCameraWithoutUserSelected()) {
            cameraView.setAspectRatio(0.0F);
            RelativeLayout.LayoutParams cameraViewLp = (RelativeLayout.LayoutParams) cameraView.getLayoutParams();
            cameraViewLp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            cameraView.setLayoutParams(cameraViewLp);
            setRequestedOrientation(activity);
            loadingLayout.setVisibility(View.GONE);
            cameraView.showRecordingUi();
            activity.setNavigationEnabled(true);
            cameraView.setToolBarTitle(cameraToolbar.getCameraTitle());
        } else {
            if (cameraView != null) {
                cameraView.setVisibility(View.GONE);
            }
            petCameraView.setAspectRatio(0.0F);
            RelativeLayout.LayoutParams cameraViewLp = (RelativeLayout.LayoutParams) petCameraView.getLayoutParams();
            cameraViewLp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            petCameraView.setLayoutParams(cameraViewLp);
            setRequestedOrientation(activity);
            petCameraView.showLiveLayout();

            activity.setNavigationEnabled(true);
            petCameraView.setToolBarTitle(cameraToolbar.getPrimaryText());
            petCameraView.refreshZoomRatio();
        }

        if (!CameraToolbarFragment.isOrientationLocked()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (cameraView.getAudioStreamMuted()) {
                networkManager.setAudioMode(3);
            } else {
                networkManager.setAudioMode(2);
            }
            cameraView.updateMuteIcon();
        } else {
            // Pet view audio: muted with no talk gives 3, mutual talk gives 0, unmuted without
            // mutual talk gives 2, and muted during a talk leaves the mode as it is.
            updateCameraView();
            if (petCameraView.getAudioStreamMuted()) {
                if (petCameraView.getTalkState() == PETCameraView.TalkState.CALL_NON) {
                    networkManager.setAudioMode(3);
                }
            } else if (petCameraView.getTalkState() == PETCameraView.TalkState.CALL_MUTUAL_TALK) {
                networkManager.setAudioMode(0);
            } else {
                networkManager.setAudioMode(2);
            }
            petCameraView.updateAudioState();
        }

        // スリープ抑止
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void setPhotoPending(boolean photoPending) {
        isPhotoPending = photoPending;
    }

    public HdcamerasFrameLayout getCameraView(boolean isPetCamera) {
        if (isPetCamera) {
            return petCameraView;
        }
        return cameraView;
    }

    public void stopLiveStreamOnDisconnect(HdcamerasHomeActivity activity) {
        stopStream2(activity, true);
    }

    /**
     * @return true:録画リスト表示中
     */
    public boolean isRecListMode() {
        return viewMode == ViewMode.REC_LIST;
    }

    public void startLiveIfStopped(HdcamerasHomeActivity activity) {
        if (!networkStatusManager.isOnline()) {
            onLiveStartRequested(activity);
        }
    }

    /**
     * @return true:カメラ映像表示中
     */
    public boolean isCameraMode() {
        return viewMode == ViewMode.CAMERA;
    }

    public View.OnClickListener getMainClickListener() {
        return mainClickListener;
    }

    /**
     * 一つ前のカメラに切り替える. 先頭の場合は末尾のカメラに切り替える.
     */
    public void selectPreviousCamera(HdcamerasHomeActivity activity) {
        // Example: cameras 1, 2, 3 with 1 selected gives index 0, which wraps to the last camera,
        // 3; a selected camera not in the list changes nothing.
        int snapIndex = settings.getSelectedCameraNumber();
        List<CameraInfo> cameras = getRecordList();
        for (int i = cameras.size() - 1; i > -1; i--) {
            if (cameras.get(i).getCameraNo() == snapIndex) {
                changeCamera(activity, cameras.get(i == 0 ? cameras.size() - 1 : i - 1));
                return;
            }
        }
    }

    public View.OnTouchListener getVoiceTouchListener() {
        return mVoiceTouchListener;
    }

    /**
     * 次のカメラに切り替える. 末尾の場合は先頭のカメラに切り替える.
     */
    public void selectNextCamera(HdcamerasHomeActivity activity) {
        // Example: cameras 1, 2, 3 with 3 selected wraps to the first, 1; with 1 selected it goes
        // to 2.
        int snapIndex = settings.getSelectedCameraNumber();
        List<CameraInfo> cameras = getRecordList();
        int first = 0;
        for (int i = 0; i < cameras.size(); i++) {
            if (cameras.get(i).getCameraNo() == snapIndex) {
                changeCamera(activity, cameras.get(i != cameras.size() - 1 ? i + 1 : first));
                return;
            }
        }
    }

    public void showVideoStartButton() {
        // Ignored while the disconnect timer runs; marks live stopped and shows the start button
        // when the selected camera has status 0.
        CameraLogger.logTrace("showVideoStartButton");
        if (settings.isDisconnectTimerRunning()) {
            return;
        }
        viewState = viewState.changeProperty(HomeViewState.LiveState.STOP);
        CameraInfo cameraInfo = settings.getCameraSetting(settings.getSelectedBaseNumber(), settings.getSelectedCameraNumber());
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (cameraView != null && cameraInfo != null && cameraInfo.getCameraStatus() == 0) {
                cameraView.setLiveStartBtnVisibility(View.VISIBLE);
            }
        } else {
            if (petCameraView != null && cameraInfo != null && cameraInfo.getCameraStatus() == 0) {
                petCameraView.setLiveStartBtnVisibility(View.VISIBLE);
            }
        }
    }

	/**
	 * タイマーをリセットして再度セットする
	 */
	public void restartEraseBarTimer(HdcamerasHomeActivity activity) {
		// The bars or side panels are shown before the timer starts, so the four seconds count
		// from a visible state.
		if (!settings.isBsCameraWithoutUserSelected()) {
			barController.setLayoutVisible(true);
		}else {
			barController.setSidePanelVisible(true);
		}
		startTimer(activity, TimerType.TIMER_ERASE_BAR);
	}

	public void enableBottomButtons() {
		// The voice icon is enabled only when the first bottom button is enabled.
		if (bottomButtonBar.getChildAt(0).isEnabled()) {
			getVoiceIcon().setEnabled(true);
		}
	}

	public void showCameraSettings(HdcamerasHomeActivity activity) {
		setTopState(HomeViewState.TransitionalState.SETTING);
		setTopMode(activity, UiEvent.CAMERA_COMMON_SETTING_DISP);
	}
	
	public void notifyStartStream() {
		// Live started: errors clear, the PIR warning may show for the standard view, and the
		// views switch to live. The pet view also ends any talk and moves to the default preset
		// when one is set (0 or more), and the live stream is marked active for the rating
		// tracker.
		CameraLogger.logTrace("notifyStartStream.");

		if (!settings.isBsCameraWithoutUserSelected()) {
			cameraView.clearErrorState();
		}else {
			petCameraView.clearErrorState();
		}
		// PIR Detection Warning
		PirDetectionWarningDialog warningDialog = new PirDetectionWarningDialog(settings.getBaseVianaId(), settings.getCameraNo());
		if (warningDialog.canDisplay() && !settings.isBsCameraWithoutUserSelected()) {
			CameraLogger.logTrace("show HdcamerasPirDetectionWarningFactory.");
			new DialogPresenter(getActivity(), warningDialog).show();
		}
		
		if (!settings.isBsCameraWithoutUserSelected()) {
			cameraView.showLiveDisplay(coordinatorLayout.getVisibility() == View.VISIBLE);
			setToolbarVisible(true);
		}else {
			if (!petCameraView.isShowActionLogDetectArea()) {
				petCameraView.showTopVideoConnectView(viewMode == ViewMode.REC_LIST);
				CameraLogger.logTrace("notifyStartStream onTouchVoice start");
				endTalk((HdcamerasHomeActivity) getActivity());
				int defaultPreset = settings.getDefaultPreset();
				if (defaultPreset >= 0) {
					sendPositionMove(30326, 3, settings.getDefaultPreset());
					petCameraView.handleDisplayPresetName();
				}
			}else {
				petCameraView.updateDetectArea();
			}
		}
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		audioState.setActiveStreamVideo(getActivity().getApplicationContext(), false);
	}

	public void returnToTop(HdcamerasHomeActivity activity) {
		setTopMode(activity, UiEvent.START_HOMESECURITY_TOP);
	}

	public void dismissDialogsAndReset() {
		reservedAction = UiEvent.START_HOMESECURITY_TOP;
	}

	public void showLiveView(HdcamerasHomeActivity activity) {
		// In camera mode the view returns to the list and then the toolbar title is refreshed;
		// list mode only refreshes it.
		CameraLogger.logInfo("Preview Stop in Relay connection.");
		switch (viewMode) {
		case REC_LIST:
			break;
		case CAMERA:
			if (isCameraMode()) {
				showRecordingList(activity);
			} else {
				if (settings.isDirectCameraLaunch()) {
					settings.setDirectCameraLaunch(false);
				}
				if(activity.isProgressShowing()){
					activity.hideLoading();
				}
				applyHomeState(activity, HdcamerasHomeActivity.ContainerType.GRAN_TOP);
				return;
			}
			break;
		default:
			return;
		}
		
		refreshView();
	}
	
	public void updateRecordStatus(){
		// Passes the record status redraw to the view in use, if it exists.
		if (!settings.isBsCameraWithoutUserSelected()) {
			if (cameraView != null) {
				cameraView.updateRecordStatus();
			}
		}else {
			if (petCameraView != null){
				petCameraView.updateRecordStatus();
			}
		}
	}

	public void showPlayback(HdcamerasHomeActivity activity) {
		connectCurrentCamera(activity, true);
	}

	public void resetReservedAction() {
		reservedAction = UiEvent.START_HOMESECURITY_TOP;
	}

	public void showTop(HdcamerasHomeActivity activity) {
		setTopMode(activity, UiEvent.START_HOMESECURITY_TOP);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		CameraLogger.logInfo("onConfigurationChanged");
		// Orientation change: the setting is stored, the camera view opens when live runs in
		// landscape, tutorials hide, and the bars are laid out again. In landscape the bar timer
		// restarts unless settings are being opened, and the pet view's centre icon and bottom
		// video text swap visibility.
		super.onConfigurationChanged(newConfig);
		final HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
		final boolean isLandscape = activity.isLandscape(); 
		if (isLandscape) {
			settings.setLandscape(activity, true);
		} else {
			settings.setLandscape(activity, false);
		}
		if (viewMode == ViewMode.REC_LIST && viewState.isLiveState(HomeViewState.LiveState.LIVE) && activity.isLandscape()) {
			showCameraView(activity);
		}
		if (!settings.isBsCameraWithoutUserSelected()) {
			if (cameraView.hasTutorialLayout()) {
				cameraView.hideTalkTutorial();
			}
		}else {
			if (petCameraView.isShowingTutorial()) {
				petCameraView.hideVoiceTutorial();
			}
		}
		showTutorial(activity);
		if (!settings.isBsCameraWithoutUserSelected()) {
			int visibility = cameraView.isRecIconVisible() ? View.VISIBLE : View.GONE;
			cameraView.setRecIconState(visibility, activity.isLandscape());
		}else {
			int visibility = petCameraView.isRecIconVisible() ? View.VISIBLE : View.INVISIBLE;
			petCameraView.setRecIconVisibility2(visibility, activity.isLandscape());
		}

		if (activity.isLandscape()) {
			if (reservedAction != UiEvent.CAMERA_COMMON_SETTING_DISP) {
				restartEraseBarTimer(activity);
				if (!settings.isBsCameraWithoutUserSelected()) {
					cameraView.toggleTopBar();
				}else {
					petCameraView.toggleToolbar();
				}
			}
			
			if (settings.isBsCameraWithoutUserSelected()) {
				petCameraView.btmVideoText.setVisibility(petCameraView.centerIcon.getVisibility());
				petCameraView.centerIcon.setVisibility(View.GONE);
		    }
		} else {
			if (settings.isBsCameraWithoutUserSelected()) {
				petCameraView.centerIcon.setVisibility(petCameraView.btmVideoText.getVisibility());
				petCameraView.btmVideoText.setVisibility(View.GONE);
		    }
		}
		
		// In list mode without live the top icon hides after the layout pass.
		if (viewMode == ViewMode.REC_LIST && !viewState.isLiveState(HomeViewState.LiveState.LIVE)) {
			if (!settings.isBsCameraWithoutUserSelected()) {
				cameraView.setTopIconVisibility(View.GONE);
			}else {
				petCameraView.setTopIconVisibility(View.INVISIBLE);
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The shutter sound is loaded early so it is ready at the first capture; old thumbnails
		// are removed in the background and the lock matching state starts empty.
		super.onCreate(savedInstanceState);
		shutterSound = new MediaActionSound();
		shutterSound.load(MediaActionSound.SHUTTER_CLICK);
		
		new AsyncTask<Void,Void,Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				appState.cleanOldThumbnails();
				return null;
			}
		}.execute();
		subRequest = null;
		pendingState = 0;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
		// Builds the screen. The order matters: the views and adapters are found before
		// setToolbarVisible(false), which uses the camera view, bottom image, bar and loading
		// layout; the list view is set up after that. A list still loading for the selected camera
		// shows its loading state, mute comes from settings, and the screen starts in portrait.
		final HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
        
		overlayView = inflater.inflate(R.layout.hdcameras_top_fragment_new_ui, container, false);
		
		mTopDelegate = new TopToolbarFragment();
		mTopDelegate.setBarVisibility(isCameraMode() ? View.VISIBLE : View.GONE);
		activity.setRecordListMode(!isCameraMode());
		activity.setToolbar(settings.isDirectCameraLaunch()? (cameraToolbar = new CameraToolbarFragment()) : mTopDelegate);

		bottomButtonBar = (LinearLayout) overlayView.findViewById(R.id.hdcameras_bar_bottom_layout_in_top);
		bottomButtonBar.findViewById(R.id.hdcameras_photo_in_top).setOnClickListener(mainClickListener);
		bottomButtonBar.findViewById(R.id.hdcameras_rec_start_in_top).setOnClickListener(mainClickListener);
		bottomButtonBar.findViewById(R.id.hdcameras_rec_stop_in_top).setOnClickListener(mainClickListener);
		bottomButtonBar.findViewById(R.id.hdcameras_voice_in_top).setOnTouchListener(mVoiceTouchListener);
		changeViewButton = (ImageView) bottomButtonBar.findViewById(R.id.hdcameras_mute_icon_in_top);
		changeViewButton.setOnClickListener(mainClickListener);
		
		bottomImage = (ImageView) overlayView.findViewById(R.id.hdcameras_bt_full);
		bottomImage.setOnClickListener(mainClickListener);
		
		loadingLayout = (LinearLayout) overlayView.findViewById(R.id.hdcameras_recording_icon);
		mVoiceIcon  = (ImageView) overlayView.findViewById(R.id.hdcameras_record_type);
		appBarLayout = (AppBarLayout) overlayView.findViewById(R.id.app_bar_layout);
		coordinatorLayout = (CoordinatorLayout) overlayView.findViewById(R.id.layout_record_list);
		bottomBarLayout = (LinearLayout) overlayView.findViewById(R.id.bottom_button_record_list);
		refreshRecordingList();
		
		animationHelper = new RecordingListAdapter(getActivity(), R.layout.hdcameras_top_recording_list_item);
		petRecordAdapter = new RecordingListAdapter2(getActivity(), R.layout.hdcameras_top_recording_list_item);
		
		cameraView = (HdcamerasTopCameraView) overlayView.findViewById(R.id.image_container);
		petCameraView = (PETCameraView) overlayView.findViewById(R.id.image_pet_container);
		if (!settings.isBsCameraWithoutUserSelected()) {
			cameraView.setVisibility(View.VISIBLE);
			if (petCameraView != null) {
				if (!settings.isPetCameraAvailable()) {
					petCameraView.setVisibility(View.GONE);
				}
			}
		}else {
			petCameraView.setVisibility(View.VISIBLE);
			CameraLogger.logTrace("oncreateView = "+petCameraView);
			if (cameraView != null) {
				cameraView.setVisibility(View.GONE);
			}
		}
		cameraView.setHdcamerasTopFragment(this);
		setToolbarVisible(false);
		recordingListView = (HdcamerasTopRecordingListView) overlayView.findViewById(R.id.bottom_container);
		recordingListView.setHdcamerasTopFragment(this);
		if (!settings.isBsCameraWithoutUserSelected()) {
			recordingListView.hidePetBar();
		}
		else {
			recordingListView.showPetBar();
		}
		recordingListView.setClickButtonAllListener(new HdcamerasTopRecordingListView.OnAllClickListener() {

			@Override
			public void onAllClick() {
				reservedAction = UiEvent.START_HOMESECURITY_TOP;
				showCameraSettings(activity);
				viewState = viewState.changeProperty(HomeViewState.TransitionalState.REC);
            	viewManager.showScreen(ScreenId.HDCAMERAS_RECORDING_LIST_FROM_TOP);
				settings.setRecordingListFromTop(true, settings.getBaseVianaId());
			}
		});
		
		boolean needToStallOnStartup = false;
		String baseVianaId = settings.getBaseVianaId();
		settings.setCurrentBaseInfo(settings.findBaseInfo(baseVianaId));
		int cameraNo = settings.getCameraNo();
		needToStallOnStartup = isKeptCamera(baseVianaId, cameraNo);
		CameraLogger.logTrace("baseVianaId:" + baseVianaId + " cameraNo:" + cameraNo + " loading:" + needToStallOnStartup);
		if(needToStallOnStartup) {
			recordingListView.showLoadingState();
		}

		boolean isMutted = (settings.getAudioMuteSetting() == 1);
		if (!settings.isBsCameraWithoutUserSelected())
			cameraView.setAudioStreamMuted(isMutted);	
		else
			petCameraView.setAudioStreamMuted(isMutted);
		isSplitView = true;
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The shutter index for the selected camera is read at creation; the pet view also takes
		// its light status, filter layout and preset positions from the camera info.
		cameraIndex = settings.getShutterState(baseVianaId, cameraNo);
		
		if (settings.isBsCameraWithoutUserSelected()) {
			petCameraView.setShutterDisplay(cameraIndex);
			CameraInfo cameraInfo = settings.getCameraInfo(baseVianaId, cameraNo);
			if (cameraInfo != null) {
				if (settings.isLightSupported()) {
					retryCount = cameraInfo.getLightStatus();
				}
				if (settings.isFilterSupported(baseVianaId)) {
					recordingListView.applyFilterLayout(cameraInfo);
				}
				cloudRecordList = cameraInfo.getPresetPositionArray();
			}
		}
		return overlayView;
	}

	@Override
	public void onDestroy() {
		// Cancels pending talk-stop retries, clears the reservation, stops live and releases the
		// shutter sound.
		super.onDestroy();
		handler.removeCallbacks(hideBarTask);
		reservedAction = UiEvent.START_HOMESECURITY_TOP;
		stopStream2((HdcamerasHomeActivity) getActivity(), false);
		shutterSound.release();
		settings.putValue("HdcamerasRecordingFilePath", null);
		if (getActivity() instanceof HdcamerasHomeActivity) {
			((HdcamerasHomeActivity)getActivity()).setFragmentState(0);
		}
	}

	@Override
	public void onDetach() {
		// Clears the standard view's image and hides the pet view, or releases the pet view's
		// links.
		super.onDetach();
		if (!settings.isBsCameraWithoutUserSelected()) {
			if (cameraView != null) {
				cameraView.clearVideoImage();
			}
			if (petCameraView !=null) {
				petCameraView.setVisibility(View.GONE);
			}
		}else {
			if (petCameraView != null) {
				updateCameraView();
				petCameraView.releaseLinks();
			}
		}
	}
	
	@Override
	public void onPause() {
		// A held talk that is not a mutual talk ends when the screen pauses. While a permission
		// dialog is pending, the pet view is not paused and the screen stays on.
		super.onPause();
    	if (isZoomOpen && deviceInUseCount != 1) {
    		HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
            isZoomOpen = false;
            deviceInUseCount = 0;
            endTalk(activity);
    	}
    	if (settings.isBsCameraWithoutUserSelected()) {
    		setTalkEnabled(false);
    		setStreamEnabled(false);
    	}
		if (!settings.isBsCameraWithoutUserSelected()) {
			cameraView.enableVideoDisplay();
		} else if(!isPhotoPending){
			petCameraView.notifyOnPause();
		}
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (!isPhotoPending){
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
    }

	@SuppressLint("NeedOnRequestPermissionsResult")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		// Permission results are handed to PermissionHelper together with this fragment.
		PermissionHelper.onPermissionResult(this, requestCode, grantResults);
	}
	
	@Override
	public void onResume() {
		// After a permission dialog with talk disabled, it only restarts the screen. Otherwise it
		// sets the camera title and, in the top container, either resumes a stream still being
		// processed with the orientation unlocked and the screen kept on, or refreshes through
		// refreshOnResume. The evaluation dialog may show last.
		super.onResume();
		if (petCameraView.isShowActionLogDetectArea()) {
			petCameraView.showActionLogDetectArea();
		}
		
		CameraLogger.logTrace("onResume at Top.");
		fullScreenPending = false;
		isRecordStopPending = false;
		HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
		String baseVianaId = settings.getBaseVianaId();
		logEvent(baseVianaId);
		if (isPhotoPending && !isLiveEnabled) {
			isPhotoPending = false;
			if(hasAutoOpenedCamera){
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			showCameraSettings((HdcamerasHomeActivity) getActivity());
			refreshOnResume();
			return;
		}

		final CameraInfo info = settings.getCameraInfo(baseVianaId, settings.getCameraNo());
		if(info != null)
			setToolbarSubTitle(info.getCameraName());
		
		if (activity.getCurrentContainer() != HdcamerasHomeActivity.ContainerType.TOP) {
			CameraLogger.logTrace("Container mode mismatch.");
			return;
		}
		if (networkStatusManager.isProcessingStream()) {
			CameraLogger.logTrace("Hmlog isProcessingStream on onResume in.");
			if (!settings.isBsCameraWithoutUserSelected()) {
				if (cameraView == null) {
					stopStream2((HdcamerasHomeActivity) getActivity(), false);
					refreshOnResume();
				} else {
					cameraView.restartVideos();
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			} else {
				if (petCameraView== null) {
					stopStream2((HdcamerasHomeActivity) getActivity(), false);
					refreshOnResume();
				} else {
					CameraLogger.logTrace("Hmlog mPetCameraView != null on onResume in.");
					petCameraView.notifyOnResume();
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		} else {
			CameraLogger.logTrace("Hmlog !isProcessingStream on onResume in.");
			refreshOnResume();
		}
		
		if (settings.isEvaluationPromotionPending()) {
			activity.showDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP060_EVALUATION_PROMOTION));
			settings.setEvaluationPromotionPending(false);
		}

	}
	
	@Override
	public void onStop() {
		// Marks a pending stop for the next list load, ends any talk and closes tutorials, preset
		// and lullaby lists and the preset dialog; it returns early when no base exists.
		super.onStop();
		isRecordStopPending = true;
		settings.setTopScreenActive(false);
		if (modelInterface.getBaseInfoCount(true) < 1) {
			return;
		}
		if(!settings.isBsCameraWithoutUserSelected()) {
			if (cameraView.getTalkState() != HdcamerasTopCameraView.TalkState.CALL_NON) {
				cameraView.setTalkState(HdcamerasTopCameraView.TalkState.CALL_NON);
			updateTalkUi((HdcamerasHomeActivity) getActivity());
				cameraView.enableTalk();
			}
		}
		else {
			if (petCameraView.getTalkState() != PETCameraView.TalkState.CALL_NON) {
				petCameraView.setTalkState(PETCameraView.TalkState.CALL_NON);
				updateTalkUi((HdcamerasHomeActivity) getActivity());
				petCameraView.updatePushTalkEnabled();
			}
		}
		settings.putValue("HdcamerasRecordingFilePath", null);
		recordingListView.removeLayoutListener();
		if (!settings.isBsCameraWithoutUserSelected()) {
			cameraView.dismissTutorial();
		}else{
			petCameraView.clearVoiceTutorial();
			petCameraView.requestClearPanTiltTutorial();
			petCameraView.requestClearPresetList(false);
			petCameraView.checkPositionPreset(mTopDelegate.getSelectedPreset(), !((HdcamerasHomeActivity) getActivity()).isProgressShowing());
			petCameraView.dismissPresetDialog();
			petCameraView.refreshZoomRatio();
			petCameraView.requestClearLullabyList();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A loading indicator still showing when the view is created is hidden 50 ms later.
		final HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
		CameraLogger.logTrace("PET017");
		if (activity!=null && activity.isProgressShowing()) {
			new Handler().postDelayed(new Runnable() {		
				@Override
				public void run() {
					activity.hideLoading();
				}
			}, 50);
        }
	}
	
	public View.OnClickListener getFilterClickListener() {
		return mFilterClickListener;
	}

	/**
	 * called when Home hardware key is depressed on the camera screen.
	 * 
	 * @param activity
	 */
	public boolean handleHomeKeyUpInCameraScreen(HdcamerasHomeActivity activity) {
		// Home key in camera mode: the reservation clears and, unless press-to-talk is on, the
		// view returns to the list with the shutter display updated; returns false outside camera
		// mode.
		CameraLogger.logTrace("onHomeKeyUpInCameraScreen.");
		if (ViewMode.CAMERA != viewMode) {
			CameraLogger.logTrace("mCurrentViewMode not CAMERA.");
			return false;
		}
		reservedAction = UiEvent.START_HOMESECURITY_TOP;
		
		if (petCameraView.getTalkState() != PETCameraView.TalkState.CALL_PRESS_TALK) {
			if (petCameraView.getTalkState() != PETCameraView.TalkState.CALL_NON) {
				deviceInUseCount = 0;
			}
			showRecordingList(activity);
			petCameraView.setShutterDisplay(cameraIndex);
		}
		
		return true;
	}
	
	public View.OnTouchListener getControlTouchListener() {
			return mTalkTouchListener;
		
	}
	
	public void sendPresetRegistFirst() {
		// Registers the whole preset list (registKind 0, position -1).
		sendPositionRegist(30327, 0, -1, null, 1, null);
	}
	
	public void sendPresetRegistSecond() {
		// Registers the first detection area (registKind 0, position 0).
		sendPositionRegist(30327, 0, 0, null, 2, null);
	}

    private boolean isSnapshotAvailable() {
        // The full-screen button may show only after live has started.
        return networkManager.isLiveStarted();
    }

    /** True while the selected base has cameras the top screen can show. */
    private boolean isTopCameraAvailable(HdcamerasHomeActivity activity) {
        return activity.getCameraList().length > 0;
    }

    /** The preset editor is closed: the list goes back to view mode and is refreshed. */
    private void resetPresetView() {
        petCameraView.setPresetMode(PETCameraView.ViewMode.VIEW);
        petCameraView.refreshPresetList();
    }

    /** The generic failure handling of removeDialogForRequest, for codes that end in it early. */
    private void handleResponseFailed(HdcamerasHomeActivity activity, int requestCode, WebSocketMessage socketMessage) {
        if (activity.isRestartRequired()) {
            audioState.setActiveStreamVideo(activity.getApplicationContext(), true);
        }
        activity.showErrorDialog(1, "Other Response Failed Code\n requestCode:" + requestCode + "\n result:" + socketMessage.getResultCode());
        resetTalk();
    }

    /** A stream stop requested while a request was running is carried out now. */
    private void handlePendingStreamStop() {
        streamStopPending = false;
        stopStreams();
    }

    /** While the player runs, the "saved" message shows as a snack bar over the video. */
    private void showSnackBar(boolean shortDuration) {
        android.support.design.widget.Snackbar.make(coordinatorLayout, R.string.hdcameras_saved,
                shortDuration ? android.support.design.widget.Snackbar.LENGTH_SHORT
                        : android.support.design.widget.Snackbar.LENGTH_LONG).show();
    }

    private void setVisibilityState(int messageId) {
        // Shows the message as a system toast.
        showToast(messageId);
    }

    /** After the action-log guidance the detect-area and focus modes of the pet view are cleared. */
    private void resetAfterGuidance() {
        petCameraView.setShowActionLogDetectArea(false);
        petCameraView.setActionLogFocusMode(false);
    }

    private boolean isTodayRecordingRequested(String baseVianaId, int cameraNo) {
        return requestedIds.contains(baseVianaId + ":" + cameraNo);
    }

    /** Requests today's recordings of the camera once; isTodayRecordingRequested is true from then on. */
    private void requestTodayRecording(String baseVianaId, int cameraNo) {
        requestedIds.add(baseVianaId + ":" + cameraNo);
        requestRecordList(baseVianaId, cameraNo);
    }

    private void updateCameraSettings(CameraInfo cameraInfo) {
        applyCameraMode(cameraInfo);
    }

    private void updatePetCameraSettings(CameraInfo cameraInfo) {
        applyCameraMode(cameraInfo);
        petCameraView.updateLightStatus(cameraInfo, cameraInfo.getLightStatus());
    }

    /** The full-screen camera view follows the sensor; the list screens stay portrait. */
    private void setRequestedOrientation(HdcamerasHomeActivity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    private void setTalkEnabled(boolean enabled) {
        petCameraView.setEnableTalkWhenResponding(enabled);
    }

    private void setStreamEnabled(boolean enabled) {
        petCameraView.setEnalbleForButtonLiveViewTop013(enabled);
    }

    private void logEvent(String baseVianaId) {
        CameraLogger.logTrace("onResume baseVianaId = " + baseVianaId);
    }

    /** A tap on the video shows or hides the bars; shown bars hide again by the erase timer. */
    public void toggleToolBar(HdcamerasHomeActivity activity) {
        if (barController == null) {
            return;
        }
        boolean show = !isBarShown();
        barController.setLayoutVisible(show);
        if (show) {
            startTimer(activity, TimerType.TIMER_ERASE_BAR);
        } else {
            cancelTimer(TimerType.TIMER_ERASE_BAR);
        }
    }

    /** Landscape pet view: the side panels show and hide again by the erase timer. */
    public void setBarLandscape(HdcamerasHomeActivity activity) {
        if (barController == null) {
            return;
        }
        barController.setSidePanelVisible(true);
        startTimer(activity, TimerType.TIMER_ERASE_BAR);
    }

    public void setAutoHide(boolean autoHide) {
        if (autoHide) {
            startTimer((HdcamerasHomeActivity) getActivity(), TimerType.TIMER_ERASE_BAR);
        } else {
            cancelTimer(TimerType.TIMER_ERASE_BAR);
        }
    }

    /** The camera view started connecting: its toolbar is disabled and the loading view shows. */
    public void onConnectingStarted() {
        setToolbarVisible(false);
    }

    /** After a login on the top screen the view is brought up to date. */
    public void onLoginResult(HdcamerasHomeActivity activity) {
        updateView(activity);
    }

    /** The relay connection restarted: the running live streams stop. */
    public void onRelayRestart(HdcamerasHomeActivity activity) {
        stopStreams();
    }

    /** Audio mode 3 mutes the stream audio. */
    public void pauseAudio() {
        networkManager.setAudioMode(3);
    }

    /** As onPause does for the view in use. */
    public void pauseVideo() {
        if (!settings.isBsCameraWithoutUserSelected()) {
            cameraView.enableVideoDisplay();
        } else {
            petCameraView.notifyOnPause();
        }
    }

    /** The live time limit is restarted by starting live again. */
    public void restartLimitTimer(HdcamerasHomeActivity activity) {
        connectCurrentCamera(activity, true);
    }

    /** The live frame takes the aspect ratio of the stream (height / width). */
    public void onStreamSizeChanged(int width, int height) {
        if (width <= 0) {
            return;
        }
        // Example: a 1920 × 1080 stream gives 1080 / 1920 = 0.5625; a width of 0 or less is
        // ignored.
        getCameraView(settings.isBsCameraWithoutUserSelected()).setAspectRatio((float) height / width);
    }

    /** Without a camera the top screen can show, the home goes back to the gran-top screen. */
    public boolean shouldReturnToGranTop() {
        return !isTopCameraAvailable((HdcamerasHomeActivity) getActivity());
    }

    /** A volume key unmutes the live audio of the view in use. */
    public void onVolumeKey() {
        if (!settings.isBsCameraWithoutUserSelected()) {
            cameraView.unmuteAudio();
        } else {
            petCameraView.unmuteAudio();
        }
    }

    public void disableActionCountLog() {
        resetAfterGuidance();
    }

    /** The preset lock refused as in use (DIA268) is requested again. */
    public void overridePresetInUse() {
        // requestLock builds no payload for 30331, so an empty object is sent with the current
        // subRequest.
        requestLock(30331, subRequest);
    }

    public TopToolbarFragment getPetState() {
        return mTopDelegate;
    }

    public CameraToolbarFragment getPresetPanel() {
        return cameraToolbar;
    }

    public View.OnTouchListener getScrollTouchListener() {
        return mToolbarButtonTouchListener;
    }

    public void refreshView() {
        // Sets the camera toolbar text: with the pet panel hidden the preset title, changed by the
        // preset lock; in detect-area mode the detect-settings title without the camera name;
        // otherwise the selected camera's name.
        String cameraName = "";
        if (petCameraView.isPanelHidden()) {

            if (NetworkController.getInstance().toConnectCode(CameraSettings.getInstance().getBaseViannaId())
                    != 0) {
                cameraToolbar.setTrashIconVisibility(View.GONE);
            }
            if (!petCameraView.isPetPresetLocked()) {
                cameraName = getString(R.string.hdcameras_preset_title);
                cameraToolbar.setCameraText(cameraName);
            } else {
                cameraName = getString(R.string.hdcameras_preset_title_2);
                cameraToolbar.setCameraText(cameraName);
            }
        } else if (petCameraView.isShowActionLogDetectArea()) {
            cameraName = getString(R.string.hdcameras_title_setting_detect_pet2);
            cameraToolbar.hideCameraName();
            cameraToolbar.setCameraText(cameraName);
            cameraToolbar.setTrashIconVisibility(View.GONE);
        } else {
            String baseViannaId = settings.getBaseViannaId();
            CameraInfo cameraInfo = settings.findCameraByIndex(baseViannaId,
                    settings.getSelectedCameraNumber());
            if (cameraInfo != null && cameraToolbar != null) {
                cameraName = cameraInfo.getCameraName();
                cameraToolbar.setCameraText(cameraName);
                cameraToolbar.setTexts(cameraName, cameraName);
            }
        }
    }

    public void startEraseBarTimerFromActivity() {
        // Starts the bar timer only while the fragment is attached to an activity.
        final HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
        if (activity != null) {
            startTimer(activity, TimerType.TIMER_ERASE_BAR);
        }
    }

	public void startEraseBarTimer() {
		// Only cancels the erase-bar timer.
		cancelTimer(TimerType.TIMER_ERASE_BAR);
	}

    public void onResumeView() {
        // Clears the pet preset list when it shows.
        if (petCameraView != null && petCameraView.isShowingPresetList()) {
            petCameraView.requestClearPresetList(true);
        }
	}


	/**
	 * Slides the landscape bars: the top bar in from above and out upward, the bottom bar in from
	 * and out to below, 500 ms each, with RELATIVE_TO_SELF values where 1 is one full view height
	 * or width. The five-argument constructor adds the two pet side panels. Visibility is set
	 * right after each animation starts, and fillAfter is false, so the view settles in its new
	 * visibility when the animation ends.
	 */
	private class HdcamerasAnimationManager {
		/**
		 * Top bar; isBarShown reads it, and a null value keeps canAnimate false.
		 */
		private FrameLayout mLayoutTop = null;
		private FrameLayout mLayoutUnder = null;
		private HdcamerasHomeActivity mActivity = null;
		private RelativeLayout mSidePanel = null;
		private RelativeLayout mSideUnderPanel = null;
		//animations (top view & under view)
		private TranslateAnimation topIn = null;
		private TranslateAnimation underIn = null;
		private TranslateAnimation topOut = null;
		private TranslateAnimation underOut = null;
		private TranslateAnimation sideIn = null;
		private TranslateAnimation sideUnderIn = null;
		private TranslateAnimation sideOut = null;
		private TranslateAnimation sideUnderOut = null;
		HdcamerasAnimationManager(final HdcamerasHomeActivity activity, final FrameLayout top, final FrameLayout under) {
			CameraLogger.logTrace("HdcamerasAnimationManager activity=" + activity + "/top=" + top + "/under=" + under);
			mActivity = activity;
			mLayoutTop = top;
			mLayoutUnder = under;

			topIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
			topIn.setDuration(500);
			topIn.setFillAfter(false);
			underIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
			underIn.setDuration(500);
			underIn.setFillAfter(false);
			// After the bottom bar slides in, a tutorial that was showing is shown again over it.
			underIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (!settings.isBsCameraWithoutUserSelected()) {
						if (HdcamerasTopFragment.this.cameraView.hasTutorialLayout()) {
							HdcamerasTopFragment.this.cameraView.showTalkTutorial();
						}
					} else {
						if (petCameraView.isShowingTutorial()) {
							petCameraView.showVoiceTutorial();
						}
					}
				}
			});

			topOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
			topOut.setDuration(500);
			topOut.setFillAfter(false);
			underOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
			underOut.setDuration(500);
			underOut.setFillAfter(false);
			// animating is true while the bottom bar slides out, which makes both talk listeners
			// ignore touches.
			underOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animating = false;
				}
			});
		}

		HdcamerasAnimationManager(final HdcamerasHomeActivity activity, final FrameLayout top, final FrameLayout under, final RelativeLayout side, final RelativeLayout sideUnder) {
			// Pet variant: besides the top and bottom bars it slides the vertical side panel from
			// below and the under panel from the right.
			CameraLogger.logTrace("HdcamerasAnimationManager activity=" + activity + "/top=" + top + "/under=" + under);
			mActivity = activity;
			mLayoutTop = top;
			mLayoutUnder = under;
			mSidePanel = side;
			mSideUnderPanel = sideUnder;

			// sideIn starts one height below (Y 1) and sideUnderIn one width to the right (X 1),
			// both ending in place.
			sideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
			sideIn.setDuration(500);
			sideIn.setFillAfter(false);
			sideUnderIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			sideUnderIn.setDuration(500);
			sideUnderIn.setFillAfter(false);

			sideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
			sideOut.setDuration(500);
			sideOut.setFillAfter(false);
			sideUnderOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			sideUnderOut.setDuration(500);
			sideUnderOut.setFillAfter(false);

			topIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
			topIn.setDuration(500);
			topIn.setFillAfter(false);
			underIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
			underIn.setDuration(500);
			underIn.setFillAfter(false);
			underIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (!settings.isBsCameraWithoutUserSelected()) {
						if (HdcamerasTopFragment.this.cameraView.hasTutorialLayout()) {
							HdcamerasTopFragment.this.cameraView.showTalkTutorial();
						}
					} else {
						if (petCameraView.isShowingTutorial()) {
							petCameraView.showVoiceTutorial();
						}
					}
				}
			});

			topOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
			topOut.setDuration(500);
			topOut.setFillAfter(false);
			underOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
			underOut.setDuration(500);
			underOut.setFillAfter(false);
			underOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animating = false;
				}
			});

		}

		private boolean canAnimate() {
			// True only in landscape, with a top bar set and no animation running on it, so a new
			// slide does not interrupt one still running.
			boolean result = false;
			if (mActivity.isLandscape()) {
				if (mLayoutTop != null) {
					if (mLayoutTop.getAnimation() == null || mLayoutTop.getAnimation().hasEnded()) {
						result = true;
					}
				} else {
					CameraLogger.logTrace("checkAnimation return false. mLayoutTop is null.");
				}
			} else {
				CameraLogger.logTrace("checkAnimation return false. isLandscape = false.");
			}
			return result;
		}

		private void setLayoutVisible(boolean isShow) {
			// Acts only on a real change: show needs the top bar INVISIBLE and hide needs it
			// VISIBLE. Without a bottom bar only the top bar slides.
			if (!canAnimate()) return;

			applyLayoutMargins(true);

			if (isShow && View.INVISIBLE == mLayoutTop.getVisibility()) { // show
				mLayoutTop.startAnimation(topIn);
				mLayoutTop.setVisibility(View.VISIBLE);
				if (mLayoutUnder == null) return;
				mLayoutUnder.startAnimation(underIn);
				mLayoutUnder.setVisibility(View.VISIBLE);
			} else if (!isShow && View.VISIBLE == mLayoutTop.getVisibility()) { // hide
				mLayoutTop.startAnimation(topOut);
				mLayoutTop.setVisibility(View.INVISIBLE);
				if (mLayoutUnder == null) return;
				mLayoutUnder.startAnimation(underOut);
				mLayoutUnder.setVisibility(View.INVISIBLE);
			}
		}

		private void setSidePanelVisible(boolean isShow) {
			// Needs landscape and all four layouts. Showing slides in the bars and panels; for
			// device kinds eight or four and five the under panel stays GONE. Hiding happens only
			// while cameraIndex is 0, and a hidden pet panel keeps the bottom bar GONE in both
			// directions.
			if (!mActivity.isLandscape()) {
				CameraLogger.logTrace("checkAnimation return false. isLandscape = false.");
				return;
			}
			if (mLayoutTop == null || mLayoutUnder == null || mSidePanel == null || mSideUnderPanel == null) {
				CameraLogger.logTrace("checkAnimation return false. mLayoutTop is null.");
				return;
			}

			applyLayoutMargins(true);

			if (isShow && View.INVISIBLE == mLayoutTop.getVisibility()) { // show
				mLayoutTop.startAnimation(topIn);
				mLayoutTop.setVisibility(View.VISIBLE);
				if (mLayoutUnder != null) {
					if (petCameraView.isPanelHidden()) {
						mLayoutUnder.setVisibility(View.GONE);
					} else {
						mLayoutUnder.startAnimation(underIn);
						mLayoutUnder.setVisibility(View.VISIBLE);
					}
					petCameraView.setDisplayPantilLandscape(View.VISIBLE);
					petCameraView.setStatusOpenCloseLandscape(View.VISIBLE);
					if (petCameraView.isEoliaMode) {
						petCameraView.btmVideoText.setVisibility(View.VISIBLE);
					}
				}
				mSidePanel.setVisibility(View.VISIBLE);
				mSidePanel.startAnimation(sideIn);
				if (settings.isDeviceKindEightOrFour() || settings.isDeviceKindFive()) {
					mSideUnderPanel.setVisibility(View.GONE);
				} else {
					mSideUnderPanel.startAnimation(sideUnderIn);
					mSideUnderPanel.setVisibility(View.VISIBLE);
				}
			} else if (!isShow && View.VISIBLE == mLayoutTop.getVisibility() && cameraIndex == 0) { // hide
				mLayoutTop.startAnimation(topOut);
				mLayoutTop.setVisibility(View.INVISIBLE);
                if (mLayoutUnder != null) {
                    if (petCameraView.isPanelHidden()) {
                        mLayoutUnder.setVisibility(View.GONE);
                    } else {
                        mLayoutUnder.startAnimation(underOut);
                        mLayoutUnder.setVisibility(View.INVISIBLE);
                    }
                    petCameraView.setStatusOpenCloseLandscape(View.INVISIBLE);
                    if(cameraIndex == 0){
                        petCameraView.btmVideoText.setVisibility(View.GONE);
                    }
			    }

				mSidePanel.startAnimation(sideOut);
				mSidePanel.setVisibility(View.INVISIBLE);
				if (settings.isDeviceKindEightOrFour() || settings.isDeviceKindFive()) {
					mSideUnderPanel.setVisibility(View.GONE);
				} else {
					mSideUnderPanel.startAnimation(sideUnderOut);
					mSideUnderPanel.setVisibility(View.INVISIBLE);
				}
			}
		}

		private void applyLayoutMargins(boolean isShow) {
			// true zeroes the bars' margins so they sit in place; false pushes each bar out by its
			// own height through a negative margin and makes it INVISIBLE, e.g. a 120-pixel top
			// bar gets top margin -120.
			if (!canAnimate()) return;

			if (isShow) {
				if (mLayoutTop != null) {
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mLayoutTop.getLayoutParams();
					mlp.setMargins(0, 0, 0, 0);
					mLayoutTop.setLayoutParams(mlp);
				}
				if (mLayoutUnder != null) {
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mLayoutUnder.getLayoutParams();
					mlp.setMargins(0, 0, 0, 0);
					mLayoutUnder.setLayoutParams(mlp);
				}
			} else {
				if (mLayoutTop != null) {
					int height = mLayoutTop.getHeight();
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mLayoutTop.getLayoutParams();
					mlp.setMargins(0, 0 - height, 0, 0);
					mLayoutTop.setLayoutParams(mlp);
					mLayoutTop.setVisibility(View.INVISIBLE);
				}
				if (mLayoutUnder != null) {
					int height = mLayoutUnder.getHeight();
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mLayoutUnder.getLayoutParams();
					mlp.setMargins(0, 0, 0, 0 - height);
					mLayoutUnder.setLayoutParams(mlp);
					mLayoutUnder.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
