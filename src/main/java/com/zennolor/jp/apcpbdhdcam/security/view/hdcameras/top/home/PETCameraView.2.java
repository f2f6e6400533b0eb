package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.GL2JNIView;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.network.VideoViewHolder;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekBar;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekBarLighting;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekbarHorizontalPantil;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekbarVerticalPantil;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFrameLayout;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.HdcamerasFirmUpdateProgressBar;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasBaseFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

import java.util.ArrayList;

/**
 * <p>
 * Pet Camera Screen
 * </p>
 */

public class PETCameraView extends HdcamerasFrameLayout implements GestureDetector.OnGestureListener,
        View.OnClickListener, View.OnTouchListener, TouchHandler.GestureListener, PresetAdapter.PresetListener {

    private RelativeLayout contentLayout;
    private ImageView connectionIcon;
    private GL2JNIView mainVideoView;
    private VideoViewHolder liveViewPanel;
    private HdcamerasFrameLayout contentFrame;
    private ImageView cameraIcon;
    private GL2JNIView subVideoView;
    private VideoViewHolder secondaryStream;
    private TouchHandler gestureHandler;
    private ImageView enableButton;
    public ImageView centerIcon;
    private LinearLayout bottomBar;
    private ImageView leftIconTop;
    private ImageView leftIconMiddle;
    private ImageView leftIconLower;
    private ImageView micIcon;
    private ImageView leftIcon;

    private CustomSeekbarHorizontalPantil horizontalPanSeekBar;

    private CustomSeekbarHorizontalPantil horizontalPanSeekBarSub;

    private CustomSeekbarVerticalPantil portraitVerticalSeek;
    private CustomSeekbarVerticalPantil landscapeVerticalSeek;

    private CustomSeekBarLighting lightingSeekBarTop;


    private CustomSeekBarLighting landscapeLightingSeek;
    private CustomSeekBarLighting lightingSeekBar;
    private Button buttonTop;
    private Button buttonBottom;
    private ImageView muteIcon;

    private RelativeLayout bottomLayout2;

    private ImageView controlIconLeft;
    private ImageView controlIconB;
    private ImageView controlIconC;
    private ImageView controlIconD;
    private ImageView controlIconE;
    private ImageView cameraPositionIcon;
    private ImageView bottomIcon;
    private ImageView iconSetC;
    private TextView toastText;
    private ImageView bufferIcon;
    private ImageView landscapeIconA;
    private ImageView landscapeIconB;
    /**
     * Used without null checks by the setup, layout and seek-bar code, so it must be assigned
     * before any of them runs.
     */
    private HdcamerasTopFragment cameraController;
    private ScaleCallback callbackListener;

    protected boolean active;

    //timer
    protected ElapsedTimer recordingTimer;

    HdcamerasFirmUpdateProgressBar firmUpdateProgressBar;

    public ImageView cameraIcon2;

    //Screen state
    private boolean cancelClicked = false;
    private boolean backKeyPressed = false;
    private boolean isFirstNotify = false;
    public ViewMode viewMode = ViewMode.VIEW;

    /**
     * Taken from the singleton when the view is created. Every pan/tilt support check in this
     * class reads this instance.
     */
    private DeviceRepository cameraSettings = DeviceRepository.getInstance();

    public boolean isPaused = false;

    /**
     * getValue returns the explicit code. It equals ordinal() for every constant today, but
     * callers should use getValue so that reordering the constants does not change the codes.
     */
    public enum TalkState
    {
        CALL_NON(0),
        CALL_PRESS_TALK(1),
        CALL_MUTUAL_TALK(2);

        private final int value;
        TalkState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Lays out the icon rows for three camera types: no pan/tilt support, extended pan/tilt, and
     * plain pan/tilt. Extended is tested first, so a camera reporting several kinds gets the
     * extended layout. Every branch ends by giving lastIcon the margin_25 value as its first
     * margin.
     */
    private void arrangeIcons() {
        int callPortrait;
        ImageView lastIcon;
        if(!cameraSettings.supportsPanTilt() && !cameraSettings.supportsPanTiltWithLight() && !cameraSettings.supportsExtendedPanTilt())
        {
            int landTop = (int)getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_36);
            setLinearMargins(0, landTop, leftIcon);
            setLinearMargins(0, landTop, leftIconTop);
            setLinearMargins(0, landTop, leftIconMiddle);
            setLinearMargins(0, landTop, leftIconLower);
            setLinearMargins(0, landTop, micIcon);
            setLinearMargins(0 , 0 , enableButton);
            // center the bottom bar
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
            // Without pan/tilt the bottom bar is centred. Both pan/tilt branches use LEFT gravity
            // instead.
            layoutParams.gravity = Gravity.CENTER;
            bottomBar.setLayoutParams(layoutParams);

            int callLandscape = (int)getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_36);
            callPortrait = (int)getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_25);
            setLinearMargins(callPortrait, callLandscape , controlIconLeft);
            setLinearMargins(0, callLandscape , controlIconB);
            setLinearMargins(0, callLandscape , controlIconC);
            setLinearMargins(0, callLandscape , controlIconD);
            setLinearMargins(0, callLandscape , controlIconE);
            lastIcon = iconSetC;
        }
        else
        {
            int callLandscape;
            int bottomLayoutTop;
            if(cameraSettings.supportsExtendedPanTilt())
            {
                int controlIconsA = (int)getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_30);
                int CallMarginLeft = (int)getContext().getResources().getDimension(R.dimen.hdcameras_padding_15);
                setLinearMargins(CallMarginLeft , controlIconsA, leftIcon);
                setLinearMargins(0, controlIconsA, leftIconTop);
                setLinearMargins(0, controlIconsA, leftIconMiddle);
                setLinearMargins(0, controlIconsA, leftIconLower);
                setLinearMargins(0, controlIconsA , micIcon);
                setLinearMargins(0 , controlIconsA , enableButton);

                // set layout gravity at left for the bottom bar
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                layoutParams.gravity = Gravity.LEFT;
                bottomBar.setLayoutParams(layoutParams);

                // Extended pan/tilt uses padding_20 for the call row, where plain pan/tilt uses
                // margin_28.
                callLandscape = (int)getContext().getResources().getDimension(R.dimen.hdcameras_padding_20);
                callPortrait = (int)getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_25);
                setLinearMargins(callPortrait, callLandscape , controlIconLeft);
                setLinearMargins(0, callLandscape , controlIconB);
                setLinearMargins(0, callLandscape , controlIconC);
                setLinearMargins(0, callLandscape , controlIconD);
                setLinearMargins(0, callLandscape , controlIconE);
                setLinearMargins(0, callLandscape , iconSetC);
                setLinearMargins(0, 0 , landscapeIconA);
                setLinearMargins(0, 0 , landscapeIconB);
                // Literal values, not resolved from dimension resources like the other margins in
                // this method.
                bottomLayoutTop = 5;
            }
            else
            {
                int controlIconsA = (int)getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_30);
                int CallMarginLeft = (int)getContext().getResources().getDimension(R.dimen.hdcameras_padding_15);
                setLinearMargins(CallMarginLeft , controlIconsA, leftIcon);
                setLinearMargins(0, controlIconsA, leftIconTop);
                setLinearMargins(0, controlIconsA, leftIconMiddle);
                setLinearMargins(0, controlIconsA, leftIconLower);
                setLinearMargins(0, controlIconsA , micIcon);
                setLinearMargins(0 , controlIconsA , enableButton);

                // set layout gravity at left for the bottom bar
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                layoutParams.gravity = Gravity.LEFT;
                bottomBar.setLayoutParams(layoutParams);

                callLandscape = (int)getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_28);
                callPortrait = (int)getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_25);
                setLinearMargins(callPortrait, callLandscape , controlIconLeft);
                setLinearMargins(0, callLandscape , controlIconB);
                setLinearMargins(0, callLandscape , controlIconC);
                setLinearMargins(0, callLandscape , controlIconD);
                setLinearMargins(0, callLandscape , controlIconE);
                // iconSetC gets a literal 8 here, and callLandscape in the extended branch.
                // Without pan/tilt it is lastIcon instead.
                setLinearMargins(0, 8 , iconSetC);
                bottomLayoutTop = 13;
            }
            setLinearMargins(0 , bottomLayoutTop , bottomLayout2);
            //top VI
            setLinearMargins(0, callLandscape , bottomIcon);
            //portrait VI
            lastIcon = cameraPositionIcon;
        }
        setLinearMargins(0, callPortrait, lastIcon);
    }


    /**
     * The reference is cleared after cancelling. A repeated call then does nothing, and a null
     * timer means none is pending.
     */
    private void cancelTimeout(){
        if (recordingTimer != null) {
            recordingTimer.cancel();
            recordingTimer = null;
        }
    }

    /**
     * The listener removes itself, so the resize and the stream switch run once, on the first
     * layout pass after registration. Each call to this method adds a fresh listener.
     */
    private void setupGlobalLayoutListener() {
        CameraLogger.logTrace("Petcamera setGlobalLayoutListener");
        contentFrame.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The scale callback is optional. When it is null, only the scale reset is
                        // skipped.
                        if(callbackListener!=null)
                        {
                            callbackListener.resetScale();
                        }
                        adjustSurfaceViewSize();
                        contentFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Exactly one GL view is visible: the main one while playing, the sub one
                        // otherwise. Each holder is notified with the same visibility as its view,
                        // so they stay in step.
                        if(cameraController.isPlaying()){
                            mainVideoView.setVisibility(View.VISIBLE);
                            subVideoView.setVisibility(View.GONE);


                            liveViewPanel.notifyVisibility(View.VISIBLE);
                            secondaryStream.notifyVisibility(View.GONE);}
                        else{
                            if (cameraController.getActivity() instanceof HdcamerasHomeActivity
                                    && ((HdcamerasHomeActivity) cameraController.getActivity()).isLandscape()) {
                                mainVideoView.setVisibility(View.GONE);
                            }
                            mainVideoView.setVisibility(View.GONE);
                            subVideoView.setVisibility(View.VISIBLE);
                            liveViewPanel.notifyVisibility(View.GONE);
                            secondaryStream.notifyVisibility(View.VISIBLE);
                        }

                        // Posted rather than run inline, so the tutorial check happens after this
                        // layout pass has finished. new Handler() binds to the looper of the
                        // thread running this callback.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(isShowingTutorial())
                                { showPendingTutorial();}
                            }
                        });

                    }
                });
    }

    /**
     * The base station's status takes precedence. The selected camera's status is checked only
     * when no base status exists. When neither exists, nothing on screen changes.
     */
    private void checkFirmUpdate()
    {
        CameraLogger.logTrace("Petcamera firmUpdateSetting");
        FirmwareUpdateManager firmUpdateManager = FirmwareUpdateManager.getInstance();
        String vianna = cameraSettings.getBaseViannaId();
        if(firmUpdateManager.getBaseStatus(vianna) != null) {
            UpdateStatus updStates = FirmwareUpdateManager.getInstance().getBaseStatus(vianna);
            // Status 1 takes the updating path, which shows the progress bar. Any other base
            // status only moves the connection state to CONNECTING.
            if(updStates != null && updStates.getUpdateStatus() == 1) {
                CameraLogger.logTrace("FirmwareUpdating.");
                onConnectionStateChanged(HdcamerasBaseFragment.ConnectionState.CONNECTED);
                connectionIcon.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
                cameraIcon.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
                firmUpdateProgressBar.setVisibility(View.VISIBLE);
                firmUpdateProgressBar.setPrimaryText(R.string.hdcameras_updating_access_point);
                firmUpdateProgressBar.setSecondaryText(R.string.hdcameras_updating_wait_message);
                // The base is observed with camera number 0, while the camera path below uses the
                // selected camera's number.
                firmUpdateProgressBar.setObserveBs(new FirmUpdateTarget(vianna, 0));
            } else {
                CameraLogger.logTrace("FirmwareUpdating and rebooting.");
                onConnectionStateChanged(HdcamerasBaseFragment.ConnectionState.CONNECTING);
            }
        } else {
            int selectedCameraNumber = cameraSettings.getSelectedCameraNumber();
            if(firmUpdateManager.getCameraStatus(vianna, selectedCameraNumber) != null) {
                onConnectionStateChanged(HdcamerasBaseFragment.ConnectionState.CONNECTED);
                connectionIcon.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
                cameraIcon.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
                firmUpdateProgressBar.setVisibility(View.VISIBLE);
                firmUpdateProgressBar.setPrimaryText(R.string.hdcameras_updating_camera);
                firmUpdateProgressBar.setSecondaryText(R.string.hdcameras_updating_wait_message);
                firmUpdateProgressBar.setObserveCamera(new FirmUpdateTarget(vianna, selectedCameraNumber));
            }

        }

    }

    /**
     * Wires the four pan/tilt bars as two mirrored pairs: horizontalPanSeekBar with
     * horizontalPanSeekBarSub, and portraitVerticalSeek with landscapeVerticalSeek. Each release
     * copies the progress to the partner bar, so either orientation starts from the same position.
     */
    private void setupPantilSeekBars() {
        String vianna =  cameraSettings.getBaseViannaId();
        applyCameraSettings(vianna);
        horizontalPanSeekBar.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener() {
            @Override
            public void onTouchDown(CustomSeekBar seekBar) {
            }

            @Override
            public void onTouchUp(CustomSeekBar seekBar, final int progress) {
                horizontalPanSeekBarSub.setProgressAndThumb(progress);
                // Every command carries both axes, so the axis not being dragged is read from
                // another bar. Tilt here comes from portraitVerticalSeek.
                cameraController.sendPointMove(30326,1, progress, portraitVerticalSeek.getCurrentPosition());

                // Set by the first pan or tilt command from any bar. Nothing here sets it back to
                // false.
                if(!isFirstNotify) {
                    isFirstNotify = true;
                }
            }

            @Override
            public void onProgressChanged2(CustomSeekBar seekBar, int progress, boolean fromUser) {
                // Commands are also sent on every progress change during a drag, not only on
                // release.
                cameraController.sendPointMove(30326,1, progress, portraitVerticalSeek.getCurrentPosition());
                if(!isFirstNotify){
                    isFirstNotify = true;
                }
            }
        });


        portraitVerticalSeek.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener(){
            @Override
            public void onTouchDown(CustomSeekBar seekBar) {
            }

            @Override
            public void onTouchUp(CustomSeekBar seekBar, int progress) {
                landscapeVerticalSeek.setProgressAndThumb(progress);
                cameraController.sendPointMove(30326,1, horizontalPanSeekBar.getCurrentPosition(), progress);
                if(!isFirstNotify){
                    isFirstNotify = true;
                }
            }

            @Override
            public void onProgressChanged2(CustomSeekBar seekBar, int progress, boolean fromUser) {
                cameraController.sendPointMove(30326, 1, horizontalPanSeekBar.getCurrentPosition(), progress);
                if(!isFirstNotify){
                    isFirstNotify = true;
                }
            }
        });
        horizontalPanSeekBarSub.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener(){
            @Override
            public void onTouchDown(CustomSeekBar seekBar) {
            }

            @Override
            public void onTouchUp(CustomSeekBar seekBar, int progress) {
                horizontalPanSeekBar.setProgressAndThumb(progress);
                // Tilt is read from portraitVerticalSeek even for this landscape pan bar. Its
                // value stays equal to landscapeVerticalSeek only through the touch-up mirroring.
                // Mid-drag, the two bars can differ.
                cameraController.sendPointMove(30326,1, progress ,portraitVerticalSeek.getCurrentPosition());
                if(!isFirstNotify){
                    isFirstNotify = true;
                }
                // Only the landscape bars restart the erase-bar timer. A release uses the activity
                // variant and a drag uses the plain one.
                cameraController.startEraseBarTimerFromActivity();
            }

            @Override
            public void onProgressChanged2(CustomSeekBar seekBar, int progress, boolean fromUser) {
                cameraController.sendPointMove(30326, 1, progress, portraitVerticalSeek.getCurrentPosition());
                if(!isFirstNotify){
                    isFirstNotify = true;
                }
                cameraController.startEraseBarTimer();
            }
        });
        landscapeVerticalSeek.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener(){
            @Override
            public void onTouchDown(CustomSeekBar seekBar) {
            }

            @Override
            public void onTouchUp(CustomSeekBar seekBar, int progress) {
                portraitVerticalSeek.setProgressAndThumb(progress);
                // Pan comes from horizontalPanSeekBarSub here, while the portrait bars read
                // horizontalPanSeekBar. The two agree only after a release has mirrored them.
                cameraController.sendPointMove(30326, 1, horizontalPanSeekBarSub.getCurrentPosition(), progress);
                if(!isFirstNotify){
                    isFirstNotify = true;
                }
                cameraController.startEraseBarTimerFromActivity();
            }

            @Override
            public void onProgressChanged2(CustomSeekBar seekBar, int progress, boolean fromUser) {
                cameraController.sendPointMove(30326, 1, horizontalPanSeekBarSub.getCurrentPosition(), progress);
                if(!isFirstNotify){
                    isFirstNotify = true;
                }
                cameraController.startEraseBarTimer();
            }
        });
    }


    /**
     * Brightness is sent only when a lighting bar is released; dragging sends nothing. Unlike the
     * pan/tilt bars, the three lighting bars are not mirrored into one another.
     */
    private void setupLightingSeekBars() {
        lightingSeekBar.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener() {
            @Override
            public void onTouchDown(CustomSeekBar seekBar) {
            }

            @Override
            public void onTouchUp(CustomSeekBar seekBar, final int progress) {
                cameraController.sendBrightnessRequest(30324, progress);
                // Posted so the custom progress is applied after the current touch event has been
                // handled, not from inside the bar's own callback.
                lightingSeekBar.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        lightingSeekBar.setCustomProgress(progress);
                    }
                });
            }

            @Override
            public void onProgressChanged2(CustomSeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        lightingSeekBarTop.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener() {
            @Override
            public void onTouchDown(CustomSeekBar seekBar) {
            }

            @Override
            public void onTouchUp(CustomSeekBar seekBar, final int progress) {
                cameraController.sendBrightnessRequest(30324,progress);
                lightingSeekBarTop.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        lightingSeekBarTop.setCustomProgress(progress);
                    }
                });
            }

            @Override
            public void onProgressChanged2(CustomSeekBar seekBar, int progress, boolean fromUser) {
            }
        });


        landscapeLightingSeek.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener() {
            @Override
            public void onTouchDown(CustomSeekBar seekBar) {
            }

            @Override
            public void onTouchUp(CustomSeekBar seekBar, final int progress) {
                cameraController.sendBrightnessRequest(30324,progress);
                landscapeLightingSeek.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        landscapeLightingSeek.setCustomProgress(progress);
                    }
                });
                cameraController.startEraseBarTimerFromActivity();
            }

            // Only the landscape lighting bar reacts during a drag, and it only restarts the
            // erase-bar timer.
            @Override
            public void onProgressChanged2(CustomSeekBar seekBar, int progress, boolean fromUser) {
                CameraLogger.logTrace("onProgressChanged mSeekbarLightingLandscape");
                cameraController.startEraseBarTimer();
            }
        });
    }

    /**
     * Anchors the toast in one of two ways. While playing, it always sits above ln_bottom_top13
     * with a 5 dp gap. Otherwise the anchor depends on orientation and pan/tilt support.
     */
    private void layoutToast() {
        // positions the toast text above the bottom controls for the current orientation and camera type
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)toastText.getLayoutParams();

        // The framed toast background is applied only from API 27 (O_MR1). Older versions keep the
        // view's existing background.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 ) {            toastText.setBackgroundResource(R.drawable.hdcameras_toast_frame);
        }

        int sizeDpPortrait = 65;
        int sizeDpLandscape = 5;
        if(!cameraController.isPlaying())
        {
            HdcamerasHomeActivity homeActivity = (HdcamerasHomeActivity)cameraController.getActivity();
            // A null activity adds no rule and sets no margin, but the existing params are still
            // reapplied at the end.
            if(homeActivity!=null)
            {
                if(homeActivity.isLandscape()) {
                    if(cameraSettings.supportsPanTilt() || cameraSettings.supportsPanTiltWithLight() || cameraSettings.supportsExtendedPanTilt()) {
                        params.addRule(RelativeLayout.ABOVE, R.id.fr_pantil_horizontal_landscape);
                    }
                    else
                    {
                        // Without pan/tilt in landscape, the toast sits directly above the gray
                        // bottom bar with all margins cleared.
                        params.addRule(RelativeLayout.ABOVE, R.id.rl_gray_foudation_bottom_horizontal);
                        setViewMargins(toastText, 0, 0, 0, 0);
                    }
                }
                else {//portrait
                    if(cameraSettings.supportsPanTilt() || cameraSettings.supportsPanTiltWithLight() || cameraSettings.supportsExtendedPanTilt()) {
                        params.addRule(RelativeLayout.ABOVE, R.id.fr_pantil_horizontal_portrait);
                    }
                    else{
                        // Portrait without pan/tilt adds no ABOVE rule here. Only the 65 dp bottom
                        // margin lifts the toast.
                        setViewMargins(toastText, 0, 0, 0, dpToPx(sizeDpPortrait));
                    }
                }
            }
        }
        else{//playing
            params.addRule(RelativeLayout.ABOVE, R.id.ln_bottom_top13);
            setViewMargins(toastText, 0, 0, 0, dpToPx(sizeDpLandscape));
        }
        toastText.setLayoutParams(params);
    }

    /**
     * Counts entries whose isEnabled() is true. An empty list gives 0, and a null list throws
     * NullPointerException from the loop.
     */
    private int countEnabled(ArrayList<DetectionArea> list) {
        int enable = 0;
        for (DetectionArea detection : list) {
            if (detection.isEnabled()) enable++;
        }
        return enable;
    }

    /**
     * Builds a new delete-preset dialog on every call and hands it to the activity to show.
     */
    private void showDeletePresetDialog(HdcamerasHomeActivity homeActivity){
        HdcamerasDialogFactory deleteDialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA129_DELETE_PRESET_LIST);
        homeActivity.showDialog(deleteDialog);
    }
}
