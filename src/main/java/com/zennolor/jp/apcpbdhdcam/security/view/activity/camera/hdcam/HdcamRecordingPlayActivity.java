/*
 * Plays back one stored camera recording on a SurfaceView, with play, pause, stop, seek and delete
 * controls that exist twice, once for the portrait layout (V) and once for the landscape layout
 * (H). The two sets are updated together. Each control action writes "control" and "startPosition"
 * into deviceState.controlRequest, sends HDCAM_REC_PLAY_CONTROL, and records in streamState how
 * the stream should start. setSettings then acts on the response for each request code: it starts
 * video, starts the stream, restarts the seek task or deletes the recording. While playState is
 * PLAY_STATE_SEEK, SeekReceiveTask polls the player's current play time once a second and turns it
 * into a seek position that it pushes to both seek bars and time labels.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract;
import com.zennolor.jp.apcpbdhdcam.security.network.ApiClient;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.RecordingListAdapter.RecordingItem;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.CameraBaseActivity.SlidePanel;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Hdcam recording-play activity.
 * Extends HdcamCameraBaseActivity, implements SurfaceHolder and
 * event listener.
 */
public class HdcamRecordingPlayActivity extends HdcamCameraBaseActivity
        implements SurfaceHolder.Callback, View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Current playback position, in the units of recordTime (the seek bar max), which
     * updateSeekBar formats as minutes and seconds. Written by the seek task on a background
     * thread and by the seek bar callbacks on the UI thread.
     */
    private int seekPos = 0;
    /**
     * Snapshot of seekPos when a drag starts. onStopTrackingTouch compares it with the final
     * position to get how far the user moved the bar.
     */
    private int preMoveSeekPos = 0;
    private int afterMoveSeekPos = 0;
    /**
     * Running sum of all drag offsets since the last replay from the start. The seek task adds it
     * to the raw play time, so the position reflects jumps the stream clock does not show.
     */
    private int totalMoveSeekPos = 0;
    /**
     * Play time captured when a drag begins. It stays non-zero until the seek task next reads a
     * positive play time and folds the gap into totalStopSeekTime.
     */
    private int stopPlayTime = 0;
    /**
     * Sum of stream clock advances measured across drags. It is subtracted from the position so
     * time spent seeking does not count as playback.
     */
    private int totalStopSeekTime = 0;
    /**
     * Last positive play time the seek task saw. It is used as the stop time when a drag starts.
     */
    private int lastPlayTime = 0;
    /**
     * Set after replaying from the end. It tells the seek task to take the first valid play time
     * itself as the start time instead of asking networkManager.
     */
    private boolean isRestart = false;
    /**
     * Set when deletion is confirmed in dialog 12. The next 10105 response then deletes the
     * recording instead of finishing.
     */
    private boolean pendingDelete;
    /**
     * Kept so onWindowFocusChanged can rebuild the area label after layout.
     */
    private String cameraAreaName;
    private String cameraNameText;
    private FrameLayout playLayout;

    /**
     * Playback states. calcErrorCountThreshold maps each one to which buttons are visible, and
     * only PLAY_STATE_SEEK keeps the seek task polling.
     */
    private static final int PLAY_STATE_SEEK = 0;
    private static final int PLAY_STATE_PAUSE = 1;
    private static final int PLAY_STATE_PLAYEND = 2;

    private SurfaceHolder surfaceHolder = null;

    private View verticalHeader = null;
    private View verticalFooter = null;
    private FrameLayout moveLayoutTop = null;
    private LinearLayout moveLayoutBottom = null;
    private TextView playTimeTextV = null;
    private TextView playTimeTextH = null;
    private TextView recordingDateText = null;

    private View stopLayoutV = null;
    private View stopLayoutH = null;
    private View stopGrayLayoutV = null;
    private View stopGrayLayoutH = null;
    private View playControlLayoutV = null;
    private View playControlLayoutH = null;
    private View pauseLayoutV = null;
    private View pauseLayoutH = null;

    private SeekBar seekBarV = null;
    private SeekBar seekBarH = null;

    /**
     * Thread for SeekBar
     */
    private SeekReceiveTask seekTask;

    /**
     * Built from cameraData.recordInfo in calcCheckInterval. Its duration bounds the seek task,
     * and its status, date and duration identify this recording in the cached list when deleting.
     */
    private RecordingItem recordingInfo = null;

    private TextView cameraAreaText = null;
    private TextView cameraNameTextV = null;
    private TextView cameraNameTextH = null;

    private int playState;
    /**
     * Stream time at which playback began. -1 means not yet known, which makes the seek task fetch
     * it on its next read of a non-negative play time.
     */
    private int playStartTime;
    /**
     * Which stream start calcSuccessCountThreshold performs when the next 10104 response arrives.
     * It is reset to STATE_INIT after use.
     */
    private int streamState = STATE_INIT;

    /**
     * Stream states. STATE_PLAY_FINISHED is set at play end and matches no case in
     * calcSuccessCountThreshold, so it starts nothing.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_PLAY_START = 1;
    private static final int STATE_PLAY_REPEAT = 2;
    private static final int STATE_PLAY_RESTART = 3;
    private static final int STATE_PLAY_FINISHED = 4;

    /**
     * Task for receiving current seek position.
     */
    private class SeekReceiveTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                CameraLogger.logTrace("start doInBackground");
                int currentPlayTime;
                // The loop stops as soon as another thread changes playState away from
                // PLAY_STATE_SEEK or the position passes the recording's duration.
                while (playState == PLAY_STATE_SEEK && seekPos <= recordingInfo.getDuration()) {
                    CameraLogger.logTrace("HdcamRecordingPlaySeekReviceThread run." + seekPos);
                    currentPlayTime = networkManager.getCurrentPlayTime();
                    // After a drag, the first positive reading is compared with the play time
                    // captured at drag start. For example, current 150 and stop 140 add 10 to
                    // totalStopSeekTime. A zero or negative gap adds nothing.
                    if (0 < currentPlayTime && 0 < stopPlayTime){
                        int diffTime = currentPlayTime - stopPlayTime;
                        if (0 < diffTime) {
                            totalStopSeekTime += diffTime;
                        }
                        CameraLogger.logTrace(
                                " RecordingPlay Seek stopTime." +
                                        "    currentPlayTime = " + currentPlayTime + " , mStopPlayTime = " + stopPlayTime 
                                + " , mTotalStopSeekTime = " + totalStopSeekTime + " , diffTime = " + diffTime );
                        // Cleared so each drag's gap is counted once.
                        stopPlayTime = 0;
                    }
                    if (0 < currentPlayTime) {
                        lastPlayTime = currentPlayTime;
                    }

                    // Position = play time − start time + drag offsets − stop gaps. For example,
                    // current 130, start 100, moved 20 and stopped 5 give 130 − 100 + 20 − 5 = 45.
                    if (playStartTime >= 0) {
                        seekPos = currentPlayTime - playStartTime + totalMoveSeekPos - totalStopSeekTime;
                    } else if (currentPlayTime >= 0) {
                        CameraLogger.logTrace("Get play start time. " + isRestart);
                        // After a replay from the end, the first reading itself becomes the start,
                        // which makes the position start at the offsets alone.
                        if (isRestart) {
                            isRestart = false;
                            playStartTime = currentPlayTime;
                        } else {
                            playStartTime = networkManager.getPlayStartTime();
                        }
                        CameraLogger.logTrace("is Restart: " + isRestart
                                + " mPlayStartTime = " + playStartTime);
                        seekPos = currentPlayTime - playStartTime + totalMoveSeekPos - totalStopSeekTime;
                    }
                    // No values are passed. onProgressUpdate reads seekPos directly on the UI
                    // thread.
                    this.publishProgress();
                    CameraLogger.logTrace(" Seek Reviced. mSeekPos = " + seekPos
                            + " , currentPlayTime = " + currentPlayTime
                            + " , mPlayStartTime = " + playStartTime 
                            + " , mTotalMoveSeekPos = " + totalMoveSeekPos
                            + " , mTotalStopSeekTime = " + totalStopSeekTime);
                    // The clamp comes after publishing. updateSeekBar ignores negative values, so
                    // a negative reading leaves the bar as it was for that second.
                    if (seekPos < 0) {
                        seekPos = 0;
                    }
                    // cancel(true) interrupts this sleep. The InterruptedException below then ends
                    // the loop, which is how sendSetTemporaryMaxBitrateRequest stops the task.
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateSeekBar(seekPos);
            // Reaching the duration ends playback here on the UI thread: the position is pinned to
            // the duration, the state becomes PLAYEND, the stream is paused and the buttons switch
            // to play with a gray stop.
            if (seekPos >= recordingInfo.getDuration()) {
                CameraLogger.logInfo("onProgressUpdate Seek End: " + seekPos);
                setSeekPos(recordingInfo.getDuration());
                setPlayState(PLAY_STATE_PLAYEND);
                streamState = STATE_PLAY_FINISHED;
                networkManager.pauseStream();
                setAudioControl3(3);
                calcErrorCountThreshold();
            }
            super.onProgressUpdate(values);
        }

        /**
         * AsyncTask skips this after cancel, so it runs only when the loop ends by itself. A
         * paused state is left alone; any other state is shown as the end of the recording.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (playState != PLAY_STATE_PAUSE) {
                //Play End
                setPlayState(PLAY_STATE_PLAYEND);
                updateSeekBar(recordingInfo.getDuration());
            }
        }
    }

    @Override
    protected void onCreate(final Bundle saved) {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onCreate");
        // The views must exist before viewSwitch, so calcCheckInterval (view setup) runs first and
        // viewSwitch second.
        super.onCreate(saved);
        setHdcamMovieTitle();
        calcCheckInterval();
        viewSwitch();
        // Stops before creating the client if the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        // Uses the SurfaceView looked up in calcCheckInterval as the video target.
        networkClient = networkManager.createClient(previewSurface);
        if (isLandscape()) {
            // In landscape the overlay panels start invisible, so toggling shows them and
            // startAutoHide schedules them to hide again.
            slidePanel.toggle();
            startAutoHide();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onResume");
        super.onResume();
        // Resetting to -1 makes the seek task read a fresh start time after any return to the
        // screen.
        playStartTime = -1;
        appController.sendEvent(UiEvent.HDCAM_REC_PLAY_START);
    }

    @Override
    public void onPause() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onPause");
        super.onPause();
        // Stop to receive Update Info API Timer.
        modelInterface.stopTimer(TIMER_TYPE.HDCAM_CAMERA_INFO_UPDATE);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // Re-applies the layout for the new orientation and then resizes the surface to it.
        viewSwitch();
        delayAdjustSurfaceViewSize();
        if (isLandscape()) {
            slidePanel.toggle();
            startAutoHide();

        }
    }

    /**
     * Move the current recording into the delete request and remove it from the list.
     */
    private void getFramerateSetting() {
        try {
            // Splits the cached "Recoding" array. Entries that isCurrentRecording matches go to
            // deleteRequest's "deleteList", and the rest replace the cached array, so the list no
            // longer shows them. Every matching entry is moved, not just the first.
            JSONObject recodingObject = cameraData.responseJson.getJSONObject("data");
            JSONArray recodingArray = recodingObject.optJSONArray("Recoding");
            JSONArray deleteArray = new JSONArray();
            JSONArray recodingNewArray = new JSONArray();
            for (int i = 0; i < recodingArray.length(); i++) {
                JSONObject fileInfo = recodingArray.getJSONObject(i);
                if (isCurrentRecording(fileInfo)) {
                    deleteArray.put(fileInfo);
                } else {
                    recodingNewArray.put(recodingArray.get(i));
                }
            }
            deviceState.deleteRequest.put("deleteList", deleteArray);
            cameraData.responseJson.getJSONObject("data").put("Recoding", recodingNewArray);
            appController.sendEvent(UiEvent.HDCAM_REC_DELETE_SELECT_LIST);
        } catch (final JSONException e) {
            e.printStackTrace();
            appController.showError(1, "HTTP Request Error. : RecordingPlayFile Delete.");
        }
    }

    /**
     * Start or resume the stream depending on the stream state.
     */
    private void calcSuccessCountThreshold() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]streamingControl");
        // STATE_PLAY_START prepares the stream before starting it. REPEAT and RESTART only start
        // it. Any other state does nothing.
        switch (streamState) {
            case STATE_PLAY_START:
                CameraLogger.logTrace("[HD_CAMERA_LOG]state:STATE_PLAY_START");
                networkManager.prepareStream();
                networkManager.startStream();
                break;
            case STATE_PLAY_REPEAT:
                CameraLogger.logTrace("[HD_CAMERA_LOG]state:STATE_PLAY_REPEAT");
                networkManager.startStream();
                break;
            case STATE_PLAY_RESTART:
                CameraLogger.logTrace("[HD_CAMERA_LOG]state:STATE_PLAY_RESTART");
                networkManager.startStream();
                break;
            default:
                break;
        }
        // Reset so one stored state drives at most one start.
        streamState = STATE_INIT;
    }

    /**
     * Refresh the play control buttons for the play state.
     */
    private void calcErrorCountThreshold() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]refleshViewInfo");
        CameraLogger.logTrace("[HD_CAMERA_LOG]mPlayingState = " + playState);
        // SEEK shows pause and hides play. PAUSE shows play and hides pause. Both then fall out of
        // the switch to show the active stop button. PLAYEND returns early with the gray stop
        // button instead. Any other value changes nothing.
        switch (playState) {
            case PLAY_STATE_SEEK:
                playControlLayoutV.setVisibility(View.GONE);
                playControlLayoutH.setVisibility(View.GONE);
                pauseLayoutV.setVisibility(View.VISIBLE);
                pauseLayoutH.setVisibility(View.VISIBLE);
                break;
            case PLAY_STATE_PAUSE:
                playControlLayoutV.setVisibility(View.VISIBLE);
                playControlLayoutH.setVisibility(View.VISIBLE);
                pauseLayoutV.setVisibility(View.GONE);
                pauseLayoutH.setVisibility(View.GONE);
                break;
            case PLAY_STATE_PLAYEND:
                playControlLayoutV.setVisibility(View.VISIBLE);
                playControlLayoutH.setVisibility(View.VISIBLE);
                pauseLayoutV.setVisibility(View.GONE);
                pauseLayoutH.setVisibility(View.GONE);
                stopLayoutV.setVisibility(View.GONE);
                stopLayoutH.setVisibility(View.GONE);
                stopGrayLayoutV.setVisibility(View.VISIBLE);
                stopGrayLayoutH.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
        stopLayoutV.setVisibility(View.VISIBLE);
        stopLayoutH.setVisibility(View.VISIBLE);
        stopGrayLayoutV.setVisibility(View.GONE);
        stopGrayLayoutH.setVisibility(View.GONE);
    }

    /**
     * Set up the views and show the recording's info.
     */
    private void calcCheckInterval() {
        CameraLogger.logTrace("[HD_CAMERA_LOG] viewSetting");
        // The layout must be set before any findViewById call below, or the lookups find nothing.
        setContentView(R.layout.hdcam_recording_play);
        previewSurface = (SurfaceView) findViewById(R.id.play_surface);
        verticalHeader = findViewById(R.id.vertical_header);
        verticalFooter = findViewById(R.id.vertical_footer);
        moveLayoutTop = (FrameLayout) findViewById(R.id.movelayouttop);
        moveLayoutBottom = (LinearLayout) findViewById(R.id.movelayoutunder);
        playTimeTextV = (TextView) findViewById(R.id.play_time_position_v);
        playTimeTextH = (TextView) findViewById(R.id.play_time_position_h);
        stopLayoutV = findViewById(R.id.recording_stop_layout_v);
        stopLayoutH = findViewById(R.id.recording_stop_layout_h);
        stopGrayLayoutV = findViewById(R.id.recording_stop_gray_layout_v);
        stopGrayLayoutH = findViewById(R.id.recording_stop_gray_layout_h);
        playControlLayoutV = findViewById(R.id.recording_play_layout_v);
        playControlLayoutH = findViewById(R.id.recording_play_layout_h);
        pauseLayoutV = findViewById(R.id.recording_pause_layout_v);
        pauseLayoutH = findViewById(R.id.recording_pause_layout_h);
        seekBarV = (SeekBar) findViewById(R.id.play_seek_v);
        seekBarH = (SeekBar) findViewById(R.id.play_seek_h);
        cameraAreaText = (TextView) findViewById(R.id.recording_camera_area_txt_v);
        cameraNameTextV = (TextView) findViewById(R.id.recording_camera_name_txt_v);
        cameraNameTextH = (TextView) findViewById(R.id.recording_camera_name_txt_h);
        recordingDateText = (TextView) findViewById(R.id.recording_date_text);
        playLayout = (FrameLayout) findViewById(R.id.play_layout);

        // Every button, in both orientations, reports to onClick(View), and both seek bars report
        // to this activity.
        findViewById(R.id.recording_stop_img_v).setOnClickListener(this);
        findViewById(R.id.recording_stop_img_h).setOnClickListener(this);
        findViewById(R.id.recording_stop_gray_img_v).setOnClickListener(this);
        findViewById(R.id.recording_stop_gray_img_h).setOnClickListener(this);
        findViewById(R.id.recording_play_img_v).setOnClickListener(this);
        findViewById(R.id.recording_play_img_h).setOnClickListener(this);
        findViewById(R.id.recording_pause_img_v).setOnClickListener(this);
        findViewById(R.id.recording_pause_img_h).setOnClickListener(this);
        seekBarV.setOnSeekBarChangeListener(this);
        seekBarH.setOnSeekBarChangeListener(this);
        findViewById(R.id.recording_trash_img_v).setOnClickListener(this);
        findViewById(R.id.recording_trash_img_h).setOnClickListener(this);

        /* Tap action listener */
        previewSurface.setOnTouchListener(this);

        surfaceHolder = previewSurface.getHolder();
        // Registers for surface lifecycle calls, so surfaceCreated can size the seek bars once the
        // surface is valid.
        surfaceHolder.addCallback(this);
        SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry info = appSettings.getCurrentDeviceInfo();
        // Any locationId other than 31 looks up a location name. For 31 the name is empty and the
        // area label is hidden.
        cameraAreaName = (info.locationId != 31) ? appSettings.getLocationName(info.locationId) : "";
        if (cameraAreaName != null && !cameraAreaName.isEmpty()) {
            cameraAreaText.setText(cameraAreaName + " : ");
        } else {
            cameraAreaText.setVisibility(View.GONE);
        }

        cameraNameText = info.deviceName;
        cameraNameTextV.setText(cameraNameText);
        cameraNameTextH.setText(cameraNameText);

        recordingInfo = new RecordingItem();
        try {
            // recordStatus picks the title icon: 1 and 2 each have their own icon, 3 to 5 share
            // one, and other values set none.
            int iconType = cameraData.recordInfo.getInt("recordStatus");
            recordingInfo.setIconType(iconType);
            switch (iconType) {
                case 1: // manual
                    setActionBarIcon(R.drawable.play_hdcam_title_manual);
                    break;
                case 2: // scheduled
                    setActionBarIcon(R.drawable.play_hdcam_title_schedule);
                    break;
                case 3: // sensor
                case 4:
                case 5:
                    setActionBarIcon(R.drawable.play_hdcam_title_sensor);
                    break;
                default:
            }
            String dateTime = cameraData.recordInfo.getString("recordDate");
            recordingInfo.setDateTime(dateTime);
            recordingDateText.setText(recordingInfo.getSubText());
            // The date label is shown only in landscape, where the action bar is hidden.
            // viewSwitch runs after this in onCreate and sets the label's visibility again, so its
            // setting is the one that stands.
            if (!isLandscape()) {
                recordingDateText.setVisibility(View.GONE);
                showActionBar();

            } else {
                recordingDateText.setVisibility(View.VISIBLE);
                hideActionBar();
            }
            // recordTime becomes the duration that bounds the seek task and the total shown in
            // both time labels.
            int duration = cameraData.recordInfo.getInt("recordTime");
            recordingInfo.setDuration(duration);
            setTextBoth(R.id.play_time_v, R.id.play_time_h, recordingInfo.getDurationText());
        } catch (final JSONException e) {
            e.printStackTrace();
            appController.showError(1, "RecordingPlay Disp Error. Activity Disp");
        } catch (final NullPointerException np) {
            np.printStackTrace();
            onResponseError();
        }
        // seekPos is still 0 here, so both time labels start at "00:00".
        updateSeekBar(seekPos);
    }

    /**
     * Switch the layout for the orientation.
     */
    private void viewSwitch() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]viewSwitch");
        // In landscape the overlay bars start invisible and are animated in and out by the
        // SlidePanel. In portrait they are removed and the SlidePanel gets no views.
        if (isLandscape()) { // landscape
            verticalHeader.setVisibility(View.GONE);
            verticalFooter.setVisibility(View.GONE);
            moveLayoutTop.setVisibility(View.INVISIBLE);
            moveLayoutBottom.setVisibility(View.INVISIBLE);
            recordingDateText.setVisibility(View.GONE);
            // A new SlidePanel is built on every call, so after a rotation it always drives the
            // current layout's views.
            slidePanel = new SlidePanel(moveLayoutTop, moveLayoutBottom);
            slidePanel.createAnimations();
            playLayout.setBackgroundColor(getResources().getColor(R.color.black));
            hideActionBar();
        } else { // portrait
            verticalHeader.setVisibility(View.VISIBLE);
            verticalFooter.setVisibility(View.VISIBLE);
            moveLayoutTop.setVisibility(View.GONE);
            moveLayoutBottom.setVisibility(View.GONE);
            recordingDateText.setVisibility(View.VISIBLE);
            playLayout.setBackgroundColor(getResources().getColor(R.color.hmdect_white_background));
            slidePanel = new SlidePanel(null, null);
            showActionBar();
        }
        slidePanel.createAnimations();
    }

    /**
     * Set both of vertical and horizontal View.
     */
    private void setTextBoth(final int vId, final int hId, final String setText) {
        ((TextView) findViewById(vId)).setText(setText);
        ((TextView) findViewById(hId)).setText(setText);
    }

    /**
     * Update SeekBar.
     * @param pos Position of seek bar.
     */
    private void updateSeekBar(final int pos) {
        // Negative positions are ignored, which covers the seek task's raw readings before
        // clamping.
        if (pos < 0) {
            return;
        }
        CameraLogger.logInfo("SeekBar pos: " + pos);

        // SeekBar clamps progress to its max, but the text below still shows the full value.
        seekBarV.setProgress(pos);
        seekBarH.setProgress(pos);
        StringBuilder posStr = new StringBuilder();
        // Example: pos 125 gives 125 / 60 = 2 and 125 % 60 = 5, shown as "02:05". Values of 100
        // minutes or more show three minute digits.
        String minute = String.format("%1$02d", pos / 60);
        posStr.append(minute);
        posStr.append(":");
        String second = String.format("%1$02d", pos % 60);
        posStr.append(second);

        playTimeTextV.setText(posStr);
        playTimeTextH.setText(posStr);
    }

    /**
     * Set seek position.
     * @param pos Position of seek bar.
     */
    private void setSeekPos(final int pos) {
        seekPos = pos;
    }

    /**
     * Set current play state.
     * @param state Play state.
     */
    private void setPlayState(final int state) {
        CameraLogger.logTrace("setPlayState: " + state);
        playState = state;
    }

    /**
     * Check whether the given entry is the recording being played.
     * @param info Recording entry.
     * @return True if status, date and time match the current recording, else false.
     */
    private boolean isCurrentRecording(final JSONObject info) {
        boolean isCurrentRecording = false;
        // Without a current recording or an entry, nothing matches.
        if (recordingInfo == null || info == null) {
            return isCurrentRecording;
        }
        // Missing fields fall back to -1, "" and 0, so incomplete entries match only if the
        // current recording holds the same defaults.
        int iconType = info.optInt("recordStatus", -1);
        String dateTime = info.optString("recordDate");
        int duration = info.optInt("recordTime");
        // All three values must match, so two recordings with the same date but a different status
        // or duration are kept apart.
        if (iconType == recordingInfo.getIconType()
                && dateTime.equals(recordingInfo.getDateTime())
                && duration == recordingInfo.getDuration()) {
            isCurrentRecording = true;
        }
        return isCurrentRecording;
    }

    /**
     * Start playback from the given position.
     * @param time Start position
     */
    public void onStatusChanged2(int time) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]playStart");
        // Plays from a given position: control 0 with the position as a string. REPEAT makes the
        // 10104 response start the stream without preparing it.
        setAudioControl3(2);
        setPlayState(PLAY_STATE_SEEK);
        try {
            deviceState.controlRequest.put("control", 0);
            deviceState.controlRequest.put("startPosition", Integer.toString(time));
            appController.sendEvent(UiEvent.HDCAM_REC_PLAY_CONTROL);
            streamState = STATE_PLAY_REPEAT;
        } catch (final JSONException e) {
            e.printStackTrace();
            appController.showError(1, "RecordingPlay Error. : do pause");
        }
    }

    /**
     * Play restart mode.
     * @param isUpBitrate True to send a restart request, false to play from restartPos.
     * @param restartPos  Position of restart seek bar.
     */
    public void playRestart(boolean isUpBitrate, int restartPos) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]playRestart");
        setAudioControl3(2);
        setPlayState(PLAY_STATE_SEEK);
        try {
            // With isUpBitrate true, control 3 is sent and putting null removes "startPosition"
            // from the request. Otherwise control 0 resumes from restartPos.
            if (isUpBitrate) {
                deviceState.controlRequest.put("control", 3);
                deviceState.controlRequest.put("startPosition", null);
            } else {
                deviceState.controlRequest.put("control", 0);
                deviceState.controlRequest.put("startPosition", Integer.toString(restartPos));
            }
            appController.sendEvent(UiEvent.HDCAM_REC_PLAY_CONTROL);
            // Dismisses any open dialog before the response arrives.
            appController.dismissDialog();
            streamState = STATE_PLAY_RESTART;
        } catch (final JSONException e) {
            e.printStackTrace();
            appController.showError(1, "RecordingPlay Error. : do pause");
        }
    }

    /**
     * Start the seek position task.
     */
    private void calcUpBitrate() {
        // Starts a task only if none is running. The thread-pool executor keeps it from waiting
        // behind other AsyncTasks on the default serial executor.
        if (seekTask == null) {
            seekTask = new SeekReceiveTask();
            seekTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Cancel the seek position task.
     */
    private void sendSetTemporaryMaxBitrateRequest() {
        if (seekTask != null) {
            // Interrupts the task's sleep and drops the reference, so calcUpBitrate can start a
            // new one.
            seekTask.cancel(true);
            seekTask = null;
        }
    }

    /**
     * Restart seek task.
     */
    private void restartSeekTask() {
        // Cancel first, so the new task is the only one writing seekPos.
        sendSetTemporaryMaxBitrateRequest();
        calcUpBitrate();
    }

    /**
     * Handle dialog button clicks.
     * @param dialog Dialog interface.
     * @param which  DialogInterface.BUTTON_POSITIVE/NEGATIVE.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onClick(DialogInterface)");
        // Only clicks on a tracked dialog are handled.
        if (dialogFragment == null) {
            return;
        }
        // Of the negative buttons, only dialog 1056's does anything: it closes the dialog and goes
        // back.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (dialogFragment.getDialogId() == 1056) {
                appController.dismissDialog();
                appController.dispatchEvent(UiEvent.BACK);
            }
            return;
        }
        switch (dialogFragment.getDialogId()) {
            // Delete confirmed: polling stops, pendingDelete makes the next 10105 response run
            // getFramerateSetting instead of finishing, and dialog 1 is shown.
            case 12:
                sendSetTemporaryMaxBitrateRequest();
                pendingDelete = true;
                networkManager.stopStream();
                showDialogId(1);
                break;
            // Positive on 1020 stops the stream and then falls through to the same navigation as
            // 1004.
            case 1020:
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }
                networkManager.stopStream();
                // fall through
            case 1004:
                appController.navigateTo(ScreenId.HDCAM_RECORDING_LIST);
                break;
            case 1056:
                try {
                    // isStreamReady can throw AuthException, which is logged, and the start event
                    // is then not sent.
                    if (which == DialogInterface.BUTTON_POSITIVE
                            && networkManager.isStreamReady()) {
                        appController.sendEvent(UiEvent.HDCAM_REC_PLAY_START);
                    }
                } catch (ApiClient.AuthException e) {
                    e.printStackTrace();
                }
                break;
            default:
        }
    }

    /**
     * Key event listener.
     */
    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        // Only the key release is acted on, so one press runs each action once.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }

        if (dialogFragment == null) {
            return false;
        }

        switch (dialogFragment.getDialogId()) {
            // 1003 stops the stream and falls through to 1004's return to the recording list. The
            // method still returns false in every case, so the key event is never consumed.
            case 1003:
                networkManager.stopStream();
            case 1004:
                appController.navigateTo(ScreenId.HDCAM_RECORDING_LIST);
                break;
            default:
                return false;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onKeyUp : keyCode = " + keyCode + " , event = " + event);
        // While allowQuickAction says no, the key is not handled and not consumed.
        if (!allowQuickAction()) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back cancels polling, runs the same stop as the stop button, and consumes the
                // key, so the default back handling is skipped.
                sendSetTemporaryMaxBitrateRequest();
                getTimeMillis();
                setSelection(-1, -1);
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent evt) {
        // A touch outside the surface shows or hides the overlay panels and restarts the hide
        // timer.
        slidePanel.toggle();
        startAutoHide();
        return true;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(final View v, final MotionEvent evt) {
        // Surface touches go to onSlideTouch. Returning false lets the touch keep propagating.
        CameraLogger.logInfo("[HDCAM_REC_PLAY]onTouch viewId=" + v.getId() + "MotionEvent:0x" + Integer.toHexString(evt.getAction()));
        startAutoHide();
        switch (v.getId()) {
            case R.id.play_surface:
                onSlideTouch(v, evt);
            default:
                break;
        }
        return false;
    }

    /**
     * Bottom button controller.
     * @param view Current view.
     */
    @Override
    public void onClick(final View view) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onClick : view = " + view.getId());
        // While allowQuickAction says no, all buttons are ignored.
        if (!allowQuickAction()) {
            return;
        }
        startAutoHide();

        switch (view.getId()) {
            case R.id.recording_stop_img_v:
            case R.id.recording_stop_img_h:
                getTimeMillis();
                return;
            case R.id.recording_play_img_v:
            case R.id.recording_play_img_h:
                // From the end, every counter used by the seek formula is reset and playback is
                // requested from 0. isRestart makes the task take the first play time as the new
                // start.
                if (playState == PLAY_STATE_PLAYEND) {
                    playStartTime = -1;
                    setSeekPos(0);
                    seekBarV.setProgress(0);
                    seekBarH.setProgress(0);
                    playTimeTextV.setText("00:00");
                    playTimeTextH.setText(playTimeTextV.getText());
                    onStatusChanged2(seekPos);
                    isRestart = true;
                    totalMoveSeekPos = 0;
                    stopPlayTime = 0;
                    totalStopSeekTime = 0;
                    lastPlayTime = 0;
                    return;
                } else {
                    // Otherwise (paused or seeking) play sends the restart request through
                    // playRestart(true, 0).
                    playRestart(true, 0);
                }
                break;
            case R.id.recording_pause_img_v:
            case R.id.recording_pause_img_h:
                stopBitrateCheck();
                break;
            case R.id.recording_trash_img_v:
            case R.id.recording_trash_img_h:
                showDialogId(12);
                return;
            default:
                return;
        }
        // Only play (non-end case) and pause reach here, so the buttons are refreshed for the new
        // state.
        calcErrorCountThreshold();
    }

    /**
     * Stop playback.
     */
    public void getTimeMillis() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]stop");
        // Shows dialog 1, releases the stream, stops the info timer and asks for playback to stop.
        // The 10105 response then finishes the screen, unless a delete is pending.
        showDialogId(1);
        resetCamera2();
        modelInterface.stopTimer(TIMER_TYPE.HDCAM_CAMERA_INFO_UPDATE);
        appController.sendEvent(UiEvent.HDCAM_REC_PLAY_STOP);
    }

    @Override
    public void setSettings(final HttpRequest req) {
        // Responses are told apart by request code: 10103 starts video, 10104 follows a control
        // request and 10105 follows a stop.
        switch (req.getRequestCode()) {
            case 10103:
                JSONObject json = req.parseResponseJson();
                // A non-zero result sends HDCAM_REC_FINISH and returns before super.setSettings,
                // the only path that skips it.
                if (json.optInt("result") != 0) {
                    appController.sendEvent(UiEvent.HDCAM_REC_FINISH);
                    return;
                }
                JSONObject jsonRes = json.optJSONObject("data");
                try {
                    // Ports, size and frame rate all come from "data". A missing key or missing
                    // "data" is only logged.
                    int videoPort = jsonRes.getInt("videoPort");
                    int audioPort = jsonRes.getInt("soundPort");
                    int width = jsonRes.getInt("width");
                    int height = jsonRes.getInt("height");
                    int framerate = jsonRes.getInt("framerate");
                    // If the video cannot be started, the API client is disconnected and error
                    // dialog 32 is shown.
                    if (!networkManager.startVideo(videoPort, audioPort, false,
                            height, width, framerate, 1, 1, 1)) {
                        ApiClient.getInstance().disconnect();
                        appController.showErrorDialog(32, "StartVideo Error:PlayBack screen");
                    }
                } catch (JSONException e) {
                    CameraLogger.logErrorTrace("start play error: " + e.getMessage());
                } catch (final NullPointerException np) {
                    CameraLogger.logErrorTrace("start play error, response data null: " + np.getMessage());
                } catch (ApiClient.ApiException e) {
                    CameraLogger.logErrorTrace("cancel Hdcam error' " + e.getMessage());
                }
                break;
            case 10104:
                appController.hideProgress();
                if (deviceState.controlRequest != null) {
                    // After anything but a pause (control 2), the state returns to SEEK. After a
                    // pause it stays PAUSE, so the restarted seek task leaves its loop at once and
                    // its onPostExecute leaves the UI as paused.
                    if (deviceState.controlRequest.optInt("control") != 2) {
                        setPlayState(PLAY_STATE_SEEK);
                    }
                }
                // Order matters: the stored streamState decides the stream start first, and then a
                // fresh seek task polls from the new position.
                calcSuccessCountThreshold();
                restartSeekTask();
                networkManager.startStream();
                calcErrorCountThreshold();
                break;
            case 10105:
                // A confirmed delete turns the stop response into the list update. Otherwise the
                // screen finishes.
                if (pendingDelete) {
                    getFramerateSetting();
                    pendingDelete = false;
                } else {
                    appController.hideProgress();
                    appController.sendEvent(UiEvent.HDCAM_REC_FINISH);
                }
                break;
            default:
        }
        super.setSettings(req);
    }

    /**
     * Pause playback.
     */
    public void stopBitrateCheck() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]pause");
        // PAUSE is set before cancelling, so the state is already PAUSE before the stream is
        // paused and control 2 is sent with "startPosition" removed.
        setPlayState(PLAY_STATE_PAUSE);
        sendSetTemporaryMaxBitrateRequest();
        networkManager.pauseStream();
        setAudioControl3(3);
        try {
            deviceState.controlRequest.put("control", 2);
            deviceState.controlRequest.put("startPosition", null);
            appController.sendEvent(UiEvent.HDCAM_REC_PLAY_CONTROL);
        } catch (final JSONException e) {
            e.printStackTrace();
            appController.showError(1, "RecordingPlay Error. : do pause");
        }
    }

    @Override
    public void startScan() {
        // Shows the seconds overlay while the base class scans.
        findViewById(R.id.hdcam_toast_display_seconds).setVisibility(View.VISIBLE);
        super.startScan();
    }

    @Override
    public void stopScan() {
        findViewById(R.id.hdcam_toast_display_seconds).setVisibility(View.GONE);
        super.stopScan();
    }

    @Override
    protected void resetCamera2() {
        // Only the stream is released. The base class version is not called.
        networkManager.releaseStream();
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]surfaceCreated");
        Surface surface = holder.getSurface();
        // The seek bars are sized only for a present, valid surface.
        if (surface == null) {
            CameraLogger.logWarn("[HDCAM_LOG] surface is null");
            return;
        }
        if (!surface.isValid()) {
            CameraLogger.logWarn("[HDCAM_LOG] surface is invalid");
            return;
        }
        try {
            // The seek bar max uses the same recordTime units as seekPos, so progress values map
            // directly.
            int max = cameraData.recordInfo.getInt("recordTime");
            seekBarV.setMax(max);
            seekBarH.setMax(max);
            delayAdjustSurfaceViewSize();
            setSeekPos(seekPos);
            calcErrorCountThreshold();
        } catch (final JSONException e) {
            e.printStackTrace();
            appController.showError(1, "RecordingPlay : surfaceCreated() Error.");
        }
    }

    /**
     * Sizing is handled by delayAdjustSurfaceViewSize from surfaceCreated and
     * onConfigurationChanged.
     */
    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        CameraLogger.logTrace("[HD_CAMERA_LOG] surfaceDestroyed()");
        // Polling stops when the surface goes away.
        sendSetTemporaryMaxBitrateRequest();
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        CameraLogger.logTrace("Recording Play Tracking Now. mSeekPos = " + seekPos);
        // Only user drags move seekPos. Calls from updateSeekBar's setProgress arrive with
        // fromUser false, so the task's updates do not feed back here.
        if (fromUser) {
            setSeekPos(progress);
            updateSeekBar(progress);
            startAutoHide();
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        CameraLogger.logTrace("Recording Play Tracking Start. mSeekPos = " + seekPos);
        // Captures the last play time and the position before the drag, then stops polling and
        // pauses, so the task does not move the bar during the drag.
        stopPlayTime = lastPlayTime;
        preMoveSeekPos = seekPos;
        sendSetTemporaryMaxBitrateRequest();
        networkManager.pauseStream();
        setAudioControl3(3);
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        CameraLogger.logTrace("Recording Play Tracking End. mSeekPos = " + seekPos + " , mTotalMoveSeekPos = " + totalMoveSeekPos);
        // Adds the drag distance to the running offset. For example, a drag from 30 to 50 adds 20,
        // and a drag from 50 back to 10 subtracts 40.
        afterMoveSeekPos = seekPos;
        totalMoveSeekPos += afterMoveSeekPos - preMoveSeekPos;
        CameraLogger.logTrace("Calculated mSeekPos = " + seekPos + " , mTotalMoveSeekPos = " + totalMoveSeekPos
                + " , mPreMoveSeekPos = " + preMoveSeekPos + " , mAfterMoveSeekPos =" + afterMoveSeekPos);
        // Asks for playback to resume at the dropped position, then copies the progress to the
        // other orientation's bar.
        playRestart(false, seekPos);
        switch (seekBar.getId()) {
            case R.id.play_seek_h:
                seekBarV.setProgress(seekBar.getProgress());
                break;
            case R.id.play_seek_v:
                seekBarH.setProgress(seekBar.getProgress());
                break;
            default:
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Example: a width of 1080 px gives a threshold of 216, so the labels are refreshed when
        // the header is at least 864 px wide.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        int w20percent = width / 5;

        if (width - verticalHeader.getWidth() <= w20percent) {
            cameraAreaText.setVisibility(View.VISIBLE);
            if (cameraAreaName != null && !cameraAreaName.isEmpty()) {
                // Reapplies the area label, this time with ":" and no spaces, or hides it when the
                // name is empty.
                cameraAreaText.setText(cameraAreaName + ":");
            } else {
                cameraAreaText.setVisibility(View.GONE);
            }
            cameraNameTextV.setText(cameraNameText);
        }
    }

    @Override
    public void loadHistory() {

        // Called once history is loaded: sizes the surface, enters SEEK, starts polling if no task
        // is running, and refreshes the buttons.
        adjustSurfaceView();

        setPlayState(PLAY_STATE_SEEK);
        calcUpBitrate();
        calcErrorCountThreshold();
    }
}
