/*
 * Plays back a demo recording on a SurfaceView with a seek bar, elapsed and total time labels,
 * and, in landscape, sliding top and bottom control panels that auto-hide. onViewCreated binds the
 * views, starts a background thread (run) that posts a message every 100 ms through
 * ProgressHandler to updateProgress, and posts the creation of a pop-up hint anchored to the stop
 * button. surfaceCreated builds and prepares the MediaPlayer, sizes the video and creates the
 * handler; surfaceDestroyed clears both, so progress updates flow only while a surface exists. The
 * shared fields savedPosition, playState and seeking carry the position across surface re-creation
 * and pause updates during seeks. Stop and reaching endPosition both lead to DEMO_MENU, while the
 * other controls only show the trial notice.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.demo;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.demo.DemoActivity.DemoAction;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class RecordingPlayFragment extends DemoFragment implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener, SurfaceHolder.Callback, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, Runnable{

    private TextView cameraNameText = null;
    private TextView recordingDateText = null;
    private TextView playTimePositionText = null;
    private TextView playTimeText = null;
    private ImageView stopImage = null;
    private ImageView stopGrayImage = null;
    private ImageView playImage = null;
    private ImageView pauseImage = null;
    private ImageView trashImage = null;
    private SurfaceView playSurface = null;
    private SurfaceHolder surfaceHolder =null;
    private MediaPlayer mediaPlayer = null;
    private SeekBar seekBar = null;
    /**
     * True from seekTo until onSeekComplete; updateProgress skips ticks meanwhile so the bar does
     * not jump back to a stale position.
     */
    private boolean seeking;
    /**
     * Last known playback position in milliseconds; surfaceCreated seeks back to it, so a
     * re-created surface resumes where it stopped.
     */
    private int savedPosition;
    /**
     * 0 on entry; updateProgress turns 2 into 1 after rewinding, and surfaceCreated pauses the
     * player for any non-zero value on newer API levels.
     */
    private int playState;
    /**
     * Loop flag for run(); onPause clears it, and the thread then exits after its current 100 ms
     * sleep.
     */
    private boolean progressRunning;
    private Thread progressThread;
    /**
     * Null while no surface exists; run() checks it before sending, so ticks before surfaceCreated
     * are skipped.
     */
    private ProgressHandler progressHandler;

    private ImageButton moreButton = null;
    protected PopupWindow overflowPopup;
    protected CountDownTimer hideTimer = null;
    protected SlidingPanels slidingPanels = null;

    /**
     * updateProgress compares the seek bar progress, which holds milliseconds, against this value
     * and sends DEMO_MENU once it is reached or passed.
     */
    private int endPosition=30100;

    /**
     * The view the hint popup drops down from; set to stopImage in onViewCreated.
     */
    private View anchorView;


    /**
     * The mode goes into the arguments under MODE_SELECT, and onAttach copies it into demoMode, so
     * it is restored when the fragment is re-created.
     */
    public static RecordingPlayFragment newInstance(int mode) {
        RecordingPlayFragment frag = new RecordingPlayFragment();
        Bundle args = new Bundle();
        args.putInt("MODE_SELECT", mode);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Requires the fragment's view to exist, since it uses getView(). It binds the controls, makes
     * this fragment their listener, builds the sliding panels and registers for surface callbacks,
     * which later create the player.
     */
    private void initViews(){
        View contentView = getView();

        cameraNameText = (TextView) contentView.findViewById(R.id.recording_camera_name_txt);
        recordingDateText = (TextView) contentView.findViewById(R.id.recording_date_text);
        playTimePositionText = (TextView) contentView.findViewById(R.id.play_time_position);
        playTimeText = (TextView) contentView.findViewById(R.id.play_time);
        stopImage = (ImageView) contentView.findViewById(R.id.recording_stop_img);
        stopGrayImage = (ImageView) contentView.findViewById(R.id.recording_stop_gray_img);
        playImage = (ImageView) contentView.findViewById(R.id.recording_play_img);
        pauseImage = (ImageView) contentView.findViewById(R.id.recording_pause_img);
        trashImage = (ImageView) contentView.findViewById(R.id.recording_trash_img);

        playSurface = (SurfaceView)contentView.findViewById(R.id.play_surface);
        seekBar=(SeekBar)contentView.findViewById(R.id.play_seek);

        stopImage.setOnClickListener(this);
        stopGrayImage.setOnClickListener(this);
        playImage.setOnClickListener(this);
        pauseImage.setOnClickListener(this);
        trashImage.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        FrameLayout topLayout = (FrameLayout) contentView.findViewById(R.id.movelayouttop);
        LinearLayout underLayout = (LinearLayout) contentView.findViewById(R.id.movelayoutunder);
        slidingPanels = new SlidingPanels(topLayout, underLayout);
        // In portrait this returns early and the four animations stay null; toggle also refuses to
        // run there.
        slidingPanels.initAnimations();

        surfaceHolder = playSurface.getHolder();
        surfaceHolder.addCallback(this);

        // A NullPointerException from the lookups below is printed, and setup continues with the
        // position label.
        try {
            String cameraName = getString(R.string.location_name_4)+" : "+getString(R.string.camera)+" 1";
            cameraNameText.setText(cameraName);

            // Portrait shows the recording date; landscape instead wires the overflow button.
            if(!isLandscape()) {
                String dateText = formatDateTime("2015-08-15 15:35:00");
                recordingDateText.setText(dateText);
            }else{
                moreButton = (ImageButton) contentView.findViewById(R.id.menu_moreoverflow);
                moreButton.setOnClickListener(this);
                configureMoreButton();
            }

            // The total time starts as 00:31 (0 minutes, 31 seconds) until surfaceCreated replaces
            // it with the player's duration.
            playTimeText.setText(String.format("%1$02d", 0) + ":" + String.format("%1$02d", 31));
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        playTimePositionText.setText("00:00");
    }

    @Override
    public DemoAction getNextAction() {
        return DemoAction.DEMO_RECORDING_LIST;
    }


    /**
     * Holds the fragment only weakly, so queued messages do not keep a destroyed fragment alive;
     * messages that arrive after it is collected are dropped.
     */
    private static class ProgressHandler extends Handler{
        private final WeakReference<RecordingPlayFragment> fragmentRef;
        ProgressHandler(RecordingPlayFragment fragment){
            fragmentRef = new WeakReference<RecordingPlayFragment>(fragment);
        }
        @Override
        public void handleMessage (Message msg){
            RecordingPlayFragment fragment = fragmentRef.get();
            if(fragment != null){
                fragment.updateProgress(msg);
            }
        }
    };

    /**
     * Runs on the thread that created progressHandler. It ignores the message's contents and takes
     * the position from the player or from savedPosition instead. Nothing happens while there is
     * no player or while a seek is pending.
     */
    public void updateProgress(Message message){
        if(mediaPlayer == null)
            return;
        if(seeking)
            return;

        int position;
        // On API levels above KITKAT_WATCH, playState decides the source: 2 rewinds to 0 and
        // switches to 1, 1 freezes the bar at savedPosition, and any other value follows the
        // player and records its position.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            if(playState==2) {
                seekTo(0);
                seekBar.setProgress(0);
                playTimePositionText.setText("00:00");
                playState=1;
                return;
            }
            if(playState==1) {
                position=savedPosition;
                seekBar.setProgress(position);
            }else {
                position=mediaPlayer.getCurrentPosition();
                seekBar.setProgress(position);
                savedPosition=position;
            }
            // Minutes and seconds come from whole seconds; for example 75400 ms gives 75 s, so
            // 75/60 = 1 and 75%60 = 15, and the label reads 01:15.
            playTimePositionText.setText(String.format("%1$02d", (position/1000)/60)+":"+ String.format("%1$02d", (position/1000)%60));
        }else{
            position=mediaPlayer.getCurrentPosition();
            seekBar.setProgress(position);
            savedPosition=position;
            playTimePositionText.setText(String.format("%1$02d", (position / 1000) / 60) + ":" + String.format("%1$02d", (position / 1000) % 60));
        }

        // Checked on every tick after the bar is updated, using whichever position that branch
        // chose.
        if(seekBar.getProgress()>=endPosition){
            activity.handleAction(DemoAction.DEMO_MENU);
        }
    }

    /**
     * Any touch toggles the panels, which only happens in landscape through canAnimate, and
     * restarts the four-second auto-hide timer.
     */
    @Override
    public void handleTouch(MotionEvent ev){
        slidingPanels.toggle();
        scheduleHide();
    }

    /**
     * seeking is set before the asynchronous seek so updateProgress pauses until onSeekComplete
     * clears it. savedPosition takes the target at once, so a surface re-created mid-seek resumes
     * there. Requires a non-null mediaPlayer.
     */
    public void seekTo(int msec){
        seeking = true;
        savedPosition=msec;
        mediaPlayer.seekTo(msec);
    }

    public void stopProgressLoop(){
        progressRunning = false;
    }

    /**
     * Every listed exception is printed and swallowed, so surfaceCreated carries on with the
     * player in whatever state prepare left it.
     */
    public void prepareMediaPlayer(){
        try {
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Landscape fits the video to the screen height minus the status bar and scales the width to
     * keep the aspect ratio; portrait fits the width and scales the height. For example, a
     * 1280x720 video on a 1080 px wide portrait screen gives 1080 by 720*1080/1280 = 607 with
     * integer division. A zero video dimension makes the division throw ArithmeticException.
     */
    public LinearLayout.LayoutParams adjustVideoSize(){
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        int surfaceWidth = displaySize.x;
        int surfaceHeight = displaySize.y;
        int videoHeight = mediaPlayer.getVideoHeight();
        int videoWidth = mediaPlayer.getVideoWidth();

        int width;
        int height;
        if (isLandscape()) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // The top of the window's visible display frame is taken as the status bar height.
            int statusBarHeight = frame.top;
            surfaceHeight = surfaceHeight - statusBarHeight;

            width = videoWidth * surfaceHeight / videoHeight;
            height = surfaceHeight;
        } else {
            width = surfaceWidth;
            height = videoHeight * surfaceWidth / videoWidth;
        }

        // Sets the surface buffer to the computed size; the same size is also returned as layout
        // params.
        surfaceHolder.setFixedSize(width , height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        return params;
    }

    protected void configureMoreButton() {
        ImageButton menuValue = (ImageButton) getView().findViewById(R.id.menu_moreoverflow);
        if (!ViewConfiguration.get(activity).hasPermanentMenuKey()) {
            // No hardware menu key: show the overflow icon
            menuValue.setImageResource(getResources().
                    getIdentifier("@drawable/ic_menu_moreoverflow_normal_holo_dark", null, null));
        } else {
            // Hardware menu key present: hide the button
            menuValue.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Slides the top panel up and the bottom panel down out of view and back again. toggle,
     * applyLayout and initAnimations all check canAnimate first, so in portrait they do nothing.
     */
    public class SlidingPanels{

        private FrameLayout topLayout = null;
        private LinearLayout bottomLayout = null;

        private TranslateAnimation showTopAnimation = null;
        private TranslateAnimation showBottomAnimation = null;

        private TranslateAnimation hideTopAnimation = null;
        private TranslateAnimation hideBottomAnimation = null;

        public SlidingPanels(FrameLayout topLayout, LinearLayout bottomLayout){
            this.topLayout = topLayout;
            this.bottomLayout = bottomLayout;
        }

        /**
         * True only in landscape, with a top layout whose animation has ended or never started, so
         * a toggle during a running slide is ignored.
         */
        private boolean canAnimate(){
            if(!isLandscape()){
                return false;
            }

            if(topLayout == null){
                return false;
            }

            if(topLayout.getAnimation() == null
                    || topLayout.getAnimation().hasEnded()){
                return true;
            }

            return false;
        }

        public void toggle(){
            if (!canAnimate()) {
                return;
            }

            // Margins are reset to 0 before animating, so the panels slide from their laid-out
            // position rather than from an offset left by applyLayout(false).
            applyLayout(true);

            // Visibility is flipped right after starting the animation; with fillAfter false the
            // view ends at its laid-out place in the new visibility.
            if (View.INVISIBLE == topLayout.getVisibility()) {
                topLayout.startAnimation(showTopAnimation);
                topLayout.setVisibility(View.VISIBLE);

                // Without a bottom layout, only the top panel moves.
                if (null == bottomLayout) {
                    return;
                }

                bottomLayout.startAnimation(showBottomAnimation);
                bottomLayout.setVisibility(View.VISIBLE);
            }else{
                topLayout.startAnimation(hideTopAnimation);
                topLayout.setVisibility(View.INVISIBLE);

                if (null == bottomLayout) {
                    return;
                }

                bottomLayout.startAnimation(hideBottomAnimation);
                bottomLayout.setVisibility(View.INVISIBLE);
            }

        }


        /**
         * With false, each panel is pushed off screen by its own height through a negative margin
         * and hidden; a 120 px top panel, for example, gets a top margin of -120.
         */
        protected void applyLayout(boolean enable){
            if(!canAnimate()){
                return;
            }

            ViewGroup.MarginLayoutParams marginLayoutParams = null;
            int top = 0;
            int bottom = 0;


            if(enable){
                if(topLayout != null) {
                    marginLayoutParams = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                    marginLayoutParams.setMargins(0, 0, 0, 0);
                    topLayout.setLayoutParams(marginLayoutParams);
                }



                if (null != bottomLayout) {
                    marginLayoutParams = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
                    marginLayoutParams.setMargins(0, 0, 0, 0);
                    bottomLayout.setLayoutParams(marginLayoutParams);
                }

            }else{
                if(topLayout != null) {
                    top = topLayout.getHeight();
                    marginLayoutParams = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                    marginLayoutParams.setMargins(0, 0 - top, 0, 0);
                    topLayout.setLayoutParams(marginLayoutParams);
                    topLayout.setVisibility(View.INVISIBLE);
                }



                if (null != bottomLayout) {
                    bottom = bottomLayout.getHeight();
                    marginLayoutParams = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
                    marginLayoutParams.setMargins(0, 0, 0, 0-bottom);
                    bottomLayout.setLayoutParams(marginLayoutParams);
                    bottomLayout.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Offsets are fractions of the parent's size: the top panel moves between -1.0 (one parent
         * height above) and 0, the bottom panel between 1.0 and 0, each over 500 ms, and neither
         * holds its end state.
         */
        public void initAnimations(){
            if (!canAnimate()) {
                return;
            }

            showTopAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0f);
            showTopAnimation.setDuration(500);
            showTopAnimation.setFillAfter(false);

            showBottomAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0f);
            showBottomAnimation.setDuration(500);
            showBottomAnimation.setFillAfter(false);

            hideTopAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1.0f);
            hideTopAnimation.setDuration(500);
            hideTopAnimation.setFillAfter(false);

            hideBottomAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1.0f);
            hideBottomAnimation.setDuration(500);
            hideBottomAnimation.setFillAfter(false);

        }

        /**
         * Judged by the top layout alone, and only INVISIBLE counts as hidden, so a GONE panel
         * reports as showing.
         */
        protected boolean isShowing(){
            if(topLayout == null){
                return false;
            }
            if(View.INVISIBLE == topLayout.getVisibility()){
                return false;
            }
            return true;
        }
    }


    /**
     * Replaces any pending timer. Only if the panels are showing does it start a 4000 ms
     * countdown; the 1000 ms ticks do nothing, and the finish toggles the panels hidden.
     */
    protected void scheduleHide(){
        cancelHide();
        if(slidingPanels == null){
            return;
        }
        if(!slidingPanels.isShowing()){
            return;
        }
        hideTimer = new CountDownTimer(4000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // cancelHide nulls hideTimer, so a finish that arrives after cancellation skips
                // the toggle.
                if (hideTimer != null) {
                    slidingPanels.toggle();
                }
                hideTimer = null;
            }
        }.start();
    }

    /**
     * Cancels and forgets the pending auto-hide; does nothing when none is pending.
     */
    protected void cancelHide(){
        if(hideTimer == null){
            return;
        }
        hideTimer.cancel();
        hideTimer = null;
    }

    /**
     * Requires the arguments set by newInstance; without them getArguments() returns null and the
     * getInt call throws.
     */
    @Override
    public void onAttach(Activity arg0) {
        super.onAttach(arg0);
        Bundle bundle = getArguments();
        demoMode = bundle.getInt("MODE_SELECT");
    }

    @Override
    public void onClick(View v) {
        if (!isClickAllowed()) {
            return;
        }
        // Overflow, pause, play and trash only show the trial notice in this demo; stop leaves for
        // DEMO_MENU.
        switch (v.getId()) {
            case R.id.menu_moreoverflow:
            case R.id.recording_pause_img:
            case R.id.recording_play_img:
            case R.id.recording_trash_img:
                showTrialNotice();
                break;

            case R.id.recording_stop_img:
                activity.handleAction(DemoAction.DEMO_MENU);
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recording_play, container, false);
        return view;
    }

    /**
     * Releases the player if surfaceDestroyed has not already done so, and stops any pending
     * auto-hide.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        cancelHide();
    }

    /**
     * Ends the progress loop, the auto-hide timer and the hint popup, and lets the screen turn off
     * again; onResume does not restart any of these.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissPopup(overflowPopup);
        stopProgressLoop();
        cancelHide();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Relies on the options menu holding action_save_to_smartphone, because findItem returns
        // null when the item is absent.
        menu.findItem(R.id.action_save_to_smartphone).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags seek; the setProgress calls in updateProgress report fromUser false and
        // do not loop back into seekTo.
        if(fromUser)
            seekTo(progress);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Clears the flag set in seekTo, so progress updates resume.
        seeking = false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) { }

    @Override
    public void onStopTrackingTouch(SeekBar bar) { }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because everything below uses the views and panels it binds.
        initViews();
        if(isLandscape()){
            // In landscape the panels are toggled once on entry and the auto-hide is scheduled.
            slidingPanels.toggle();
            scheduleHide();
        }

        // The thread starts before the player exists; run() sends nothing until surfaceCreated
        // creates progressHandler.
        progressRunning = true;
        progressThread = new Thread(this);
        progressThread.start();

        // Playback state starts fresh: position 0, playState 0 (play on start), no pending seek.
        seekBar.setProgress(0);
        savedPosition = 0;
        playState = 0;
        seeking = false;

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playImage.setVisibility(View.GONE);
        pauseImage.setVisibility(View.VISIBLE);
        stopImage.setVisibility(View.VISIBLE);
        stopGrayImage.setVisibility(View.GONE);
        // The seek bar is disabled, so the user cannot drag it on this screen.
        seekBar.setEnabled(false);

        anchorView = stopImage;
        // Posted so it runs after layout, when stopImage has a measured size for the offsets.
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                if (RecordingPlayFragment.this.overflowPopup == null) {
                    RecordingPlayFragment.this.overflowPopup = createPopup(R.drawable.demo_recording_play);
                    if (RecordingPlayFragment.this.overflowPopup == null) {
                        return;
                    }
                    // For example, a 100 px high stop icon and a 200 px high bitmap give -(100 +
                    // 180) = -280, lifting the popup above its anchor.
                    int yOffset = (-1 * (stopImage.getHeight() + getBitmapHeight(R.drawable.demo_recording_play)* 9/10));
                    CameraLogger.logTrace("yoff:" + String.valueOf(yOffset));
                    int xOffset = getBitmapWidth(R.drawable.demo_recording_play);
                    // Half the stop icon's width minus a tenth of the bitmap's width; a 100 px
                    // icon and a 300 px bitmap give 50 - 30 = 20.
                    int xOffset2 = ((stopImage.getWidth() / 2) - (xOffset/10));
                    CameraLogger.logTrace("xoff:" + String.valueOf(xOffset2));
                    RecordingPlayFragment.this.overflowPopup.showAsDropDown(RecordingPlayFragment.this.anchorView,xOffset2, yOffset);
                }
            }
        });
    }

    @Override
    public void run() {
        // The 100 ms sleep sets the update rate; an interrupt is only printed and the loop
        // continues. The player's position goes in as the message's what value.
        while(progressRunning) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(progressHandler != null)
                progressHandler.sendMessage(Message.obtain(progressHandler, mediaPlayer.getCurrentPosition()));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Returns early without a player if the surface is missing or invalid. Otherwise it creates
     * and prepares the player, sets the seek bar maximum to the duration in ms, sizes the video
     * and creates the handler. It then seeks to savedPosition, so a re-created surface resumes
     * where playback stopped.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Surface surface = holder.getSurface();
        if (surface == null) {
            CameraLogger.logWarn("[CAMERA_LOG] surface is null");
            return;
        }
        if (!surface.isValid()) {
            CameraLogger.logWarn("[CAMERA_LOG] surface is invalid");
            return;
        }

        mediaPlayer = new MediaPlayer();
        prepareMediaPlayer();
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
        seekBar.setMax(mediaPlayer.getDuration());
        adjustVideoSize();
        progressHandler = new ProgressHandler(this);
        seekTo(savedPosition);

        // On API levels above KITKAT_WATCH the player is always started and then paused if
        // playState is non-zero; on older levels it is started only when playState is 0.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            mediaPlayer.start();
            if (playState != 0) {
                mediaPlayer.pause();
            }
        }else {
            if(playState == 0){
                mediaPlayer.start();
            }
        }

        
        // The duration in whole seconds; for example 31500 ms gives 31, shown as 00:31.
        int totalTime=mediaPlayer.getDuration()/1000;
        playTimeText.setText(String.format("%1$02d", (totalTime)/60)+":"+ String.format("%1$02d", (totalTime)%60));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the handler first stops run() from posting; messages already queued still reach
        // updateProgress, which returns early once mediaPlayer is null.
        progressHandler = null;
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
