/*
 * Plays back one stored camera recording on a surface and drives its play, pause, seek, stop and
 * delete controls in both a portrait and a landscape layout. User actions write a control code and
 * start position into cameraState.playControl and select a UiEvent tab to send the request. The
 * reply comes back through handleHnc800Command by request code, which updates the play state,
 * starts streaming and restarts the SeekTask. SeekTask polls the player's current play time about
 * once a second on a background thread and derives the position from the start time, the total
 * manual seek movement and the time that passed during drags. The play-state fields are shared
 * between the UI thread and that task, and refreshViewState maps the state onto which button
 * layouts are visible.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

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
import com.zennolor.jp.hnc800.security.database.DatabaseContract.DeviceDefaults;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.CameraActivity.SlidingPanel;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 録再音制御画面のActivity.
 */
public class HNC800HdcamRecordingPlayActivity extends BaseHdCameraActivity implements SurfaceHolder.Callback, View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /**
     * 再生区間.
     **/
    private static final int SEEK_POS_DEFAULT = 0;
    /**
     * Built in setupView from status.playRecording; its duration bounds the SeekTask loop and the
     * seek bar, and its status, date and duration are the key isSameRecording matches on.
     */
    private RecordingDateAdapter.RecordingDateItem recordingItem = null;
    private String areaName;
    private String cameraName;
    /**
     * Position in seconds, as updateSeekBar formats it; written by SeekTask on its background
     * thread and by user drags on the UI thread.
     */
    private int seekPos = SEEK_POS_DEFAULT; // 再生時間の表示のための変数
    private int preMoveSeekPos = SEEK_POS_DEFAULT; // シークバーを触ったときの現在の再生時間
    private int afterMoveSeekPos = SEEK_POS_DEFAULT; // シークバーを離したあとの再生時間
    /**
     * Running sum of every manual drag, each adding after minus before; for example a drag from 10
     * to 40 then one from 50 to 20 adds 30 and -30, leaving 0. Reset to 0 on a replay from the
     * start.
     */
    private int totalMoveSeekPos = SEEK_POS_DEFAULT; // 総移動量時間
    /**
     * -1 means the start time is not yet known; SeekTask then fills it on its next reading.
     * onResume and a replay from the end set it back to -1.
     */
    private int playStartTime; // 再生開始時の再生時間
    /**
     * Copied from lastPlayTime when a drag begins; SeekTask's next positive reading adds any
     * forward difference to totalStopSeekTime and then clears this to 0, so each drag is counted
     * once.
     */
    private int stopPlayTime = 0; // 一時停止時の再生時間
    private int totalStopSeekTime = 0; // 一時停止の間に進んだ総時間
    private int lastPlayTime = 0; // 前回の再生時間
    /**
     * Holds STATE_PLAY_PLAYING, STATE_PLAY_PAUSE or STATE_PLAY_SEEK; SEEK is set once playback
     * reaches the end of the recording.
     */
    private int playingState;
    /**
     * Set on a replay from the end so SeekTask takes its first current play time as the start,
     * instead of asking the player for the start time.
     */
    private boolean restartPending = false;

    /**
     * 再生状態通知.
     **/
    private static final int STATE_PLAY_PLAYING = 0;

    private static final int STATE_PLAY_PAUSE = 1;

    private static final int STATE_PLAY_SEEK = 2;

    /**
     * Actions held in pendingAction while dialog 35 or 1067 is open and run by applyPendingAction
     * when it closes; ACTION_PAUSE_ON_SEEK has no branch there, so it only gets cleared and
     * playback stays paused.
     */
    private static final int ACTION_NON = 0;

    private static final int ACTION_PAUSE = 1;

    private static final int ACTION_RESTART = 2;

    private static final int ACTION_PAUSE_ON_SEEK = 3;

    /**
     * Streaming steps stored in streamingState by the play requests and consumed once by
     * streamingControl when the control reply arrives.
     */
    private static final int STATE_PLAY_START = 1;

    private static final int STATE_PLAY_REPEAT = 2;

    private static final int STATE_PLAY_RESTART = 3;

    private static final int STATE_PLAY_STOP = 4;

    private int pendingAction = ACTION_NON;

    /**
     * Set when the delete dialog is confirmed, so the stop reply 10105 runs deleteRecordings
     * instead of leaving the screen.
     */
    private boolean deleteAfterStop;

    private int streamingState = 0;

    /**
     * At most one task runs: startSeekTask creates one only when this is null, and cancelSeekTask
     * nulls it.
     */
    private SeekTask seekTask;

    private SurfaceHolder surfaceHolder = null;
    private SurfaceView surfaceView;
    /**
     * Singleton used for the base station record, the location name, the pending state and stored
     * values.
     */
    private final com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager preferenceStore = com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager.getInstance();

    private View verticalHeader = null;

    private View verticalFooter = null;

    private FrameLayout movableTopLayout = null;

    private LinearLayout movableBottomLayout = null;

    private TextView playTimeVertical = null;

    private TextView playTimeHorizontal = null;

    private TextView recordingDateText = null;

    /**
     * The V and H suffixes pair the portrait and landscape copies of each control; the code
     * updates both together so the two layouts stay in step.
     */
    private View stopLayoutV = null;

    private View stopLayoutH = null;

    private View stopGrayLayoutV = null;

    private View stopGrayLayoutH = null;

    private View playLayoutV = null;

    private View playLayoutH = null;

    private View pauseLayoutV = null;

    private View pauseLayoutH = null;

    /**
     * The maximum of both bars is set to the recording time in surfaceCreated.
     */
    private SeekBar seekBarV = null;

    private SeekBar seekBarH = null;

    private TextView cameraAreaText = null;

    private TextView cameraNameTextV = null;

    private TextView cameraNameTextH = null;

    private FrameLayout playLayout;

    /**
     * @param pos シークバーの位置
     */
    private void setSeekPos(int pos) {
        // Only stores the value; updateSeekBar is what redraws the bars and labels.
        seekPos = pos;
    }

    /** シークバーの表示更新. **/
    private void updateSeekBar(int pos) {
        // Negative positions are ignored, so the bars and labels never show a negative time.
        if (pos < 0) {
            return;
        }
        CameraLogger.logInfo("SeekBar pos: " + pos);
        seekBarV.setProgress(pos);
        seekBarH.setProgress(pos);
        StringBuilder sb = new StringBuilder();
        // Minutes and seconds with two digits each: 125 gives "02:05". Minutes are not capped, so
        // 3600 gives "60:00".
        sb.append(String.format("%1$02d", (pos / 60)));
        sb.append(":");
        sb.append(String.format("%1$02d", (pos % 60)));
        playTimeVertical.setText(sb);
        playTimeHorizontal.setText(sb);
    }


    /**
     * @param playState 再生状態
     */
    private void setPlayState(int playState) {
        CameraLogger.logTrace("setPlayState: " + playState);
        // Does not redraw anything; callers run refreshViewState themselves when the buttons must
        // change.
        playingState = playState;
    }

    /**
     * @param idV     id
     * @param idH     id
     * @param content コンテンツ
     */
    private void setTextViews(int idV, int idH, String content) {
        // Writes the same text to the portrait and landscape views; both ids must exist in the
        // current layout.
        TextView v = (TextView) findViewById(idV);
        v.setText(content);
        v = (TextView) findViewById(idH);
        v.setText(content);
    }


    /**
     * A list entry matches only when its status, date and duration all equal recordingItem's. A
     * null entry or a missing recordingItem gives false, and a missing status reads as -1.
     */
    private boolean isSameRecording(JSONObject item) {
        if (recordingItem != null) {
            if (item == null) {
                return false;
            } else {
                int status = item.optInt("recordStatus", -1);
                String date = item.optString("recordDate");
                int time = item.optInt("recordTime");

                if (status == recordingItem.getIconType()
                        && date.equals(recordingItem.getRecordDate())
                        && time == recordingItem.getDurationSeconds()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void applyPendingAction() {
        // ACTION_PAUSE resumes through restartPlayback's pause path and redraws the buttons;
        // ACTION_RESTART resumes from the position the user dragged to while the dialog was
        // showing.
        if (pendingAction == ACTION_PAUSE) {
            restartPlayback(true, 0);
            refreshViewState();
        }
        if (pendingAction == ACTION_RESTART) {
            restartPlayback(false, seekPos);
        }

        // Cleared after running, so a later dialog close does not repeat the action.
        pendingAction = ACTION_NON;
        preferenceStore.clearPendingState();
    }

    /**
     * Splits the cached recording list into entries matching the shown recording and all the
     * others. The matches become the delete request's "deleteList", and the rest replace the
     * cached list, so the list no longer holds the deleted recording when it is shown again.
     */
    private void deleteRecordings() {
        try {
            JSONArray allItems = status.recordingList.getJSONObject("data").optJSONArray(
                    "Recoding");
            JSONArray deleteList = new JSONArray();
            JSONArray updatedItems = new JSONArray();
            for (int i = 0; i < allItems.length(); i++) {
                JSONObject item = allItems.getJSONObject(i);
                if (isSameRecording(item)) {
                    deleteList.put(item);
                } else {
                    updatedItems.put(allItems.get(i));
                }
            }
            cameraState.deleteRequest.put("deleteList", deleteList);
            status.recordingList.getJSONObject("data").put("Recoding", updatedItems);

            viewManager.selectTab(UiEvent.HDCAM_REC_DELETE_SELECT_LIST);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON failure the delete tab is never selected and a common error dialog is
            // shown.
            viewManager.showCommonErrorDialog(10001, "HTTP Request Error. : RecordingPlayFile Delete.");

        }
    }

    /**
     * Button layouts per state: while playing, pause and stop show; while paused, play and stop
     * show; at the end (SEEK), play and the gray stop show. Any other value leaves the views as
     * they are.
     */
    private void refreshViewState() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]refleshViewInfo");
        CameraLogger.logTrace("[HD_CAMERA_LOG]mPlayingState = " + playingState);

        switch (playingState) {
            case STATE_PLAY_PLAYING:
                playLayoutV.setVisibility(View.GONE);
                playLayoutH.setVisibility(View.GONE);
                pauseLayoutV.setVisibility(View.VISIBLE);
                pauseLayoutH.setVisibility(View.VISIBLE);
                stopLayoutV.setVisibility(View.VISIBLE);
                stopLayoutH.setVisibility(View.VISIBLE);
                stopGrayLayoutV.setVisibility(View.GONE);
                stopGrayLayoutH.setVisibility(View.GONE);
                break;
            case STATE_PLAY_PAUSE:
                playLayoutV.setVisibility(View.VISIBLE);
                playLayoutH.setVisibility(View.VISIBLE);
                pauseLayoutV.setVisibility(View.GONE);
                pauseLayoutH.setVisibility(View.GONE);
                stopLayoutV.setVisibility(View.VISIBLE);
                stopLayoutH.setVisibility(View.VISIBLE);
                stopGrayLayoutV.setVisibility(View.GONE);
                stopGrayLayoutH.setVisibility(View.GONE);
                break;
            case STATE_PLAY_SEEK:
                playLayoutV.setVisibility(View.VISIBLE);
                playLayoutH.setVisibility(View.VISIBLE);
                pauseLayoutV.setVisibility(View.GONE);
                pauseLayoutH.setVisibility(View.GONE);
                stopLayoutV.setVisibility(View.GONE);
                stopLayoutH.setVisibility(View.GONE);
                stopGrayLayoutV.setVisibility(View.VISIBLE);
                stopGrayLayoutH.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the step chosen by the last play request: START prepares the stream before starting it,
     * while RESTART and REPEAT only start it. STOP and 0 do nothing.
     */
    private void streamingControl() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]streamingControl");
        switch (streamingState) {
            case STATE_PLAY_START:
                CameraLogger.logTrace("[HD_CAMERA_LOG]state:STATE_PLAY_START");
                hdcamSettings.prepareStreaming();
                hdcamSettings.startStreaming();
                break;
            case STATE_PLAY_RESTART:
                CameraLogger.logTrace("[HD_CAMERA_LOG]state:STATE_PLAY_RESTART");
                hdcamSettings.startStreaming();
                break;
            case STATE_PLAY_REPEAT:
                CameraLogger.logTrace("[HD_CAMERA_LOG]state:STATE_PLAY_REPEAT");
                hdcamSettings.startStreaming();
                break;
            default:
                break;
        }
        // Reset so the step runs once per control reply and not again on a later one.
        streamingState = 0;
    }

    /**
     * Inflates the layout, caches its views, wires the listeners and fills the labels and
     * recordingItem from status.playRecording. onCreate runs it before switchViewMode, which needs
     * the cached views.
     */
    private void setupView() {
        CameraLogger.logTrace("[HD_CAMERA_LOG] viewSetting");

        setContentView(R.layout.hnc800_hdcam_recording_play);

        surfaceView = (SurfaceView) findViewById(R.id.play_surface);
        verticalHeader = findViewById(R.id.vertical_header);
        verticalFooter = findViewById(R.id.vertical_footer);
        movableTopLayout = (FrameLayout) findViewById(R.id.movelayouttop);
        movableBottomLayout = (LinearLayout) findViewById(R.id.movelayoutunder);
        playTimeVertical = (TextView) findViewById(R.id.play_time_position_v);
        playTimeHorizontal = (TextView) findViewById(R.id.play_time_position_h);
        stopLayoutV = findViewById(R.id.recording_stop_layout_v);
        stopLayoutH = findViewById(R.id.recording_stop_layout_h);
        stopGrayLayoutV = findViewById(R.id.recording_stop_gray_layout_v);
        stopGrayLayoutH = findViewById(R.id.recording_stop_gray_layout_h);
        playLayoutV = findViewById(R.id.recording_play_layout_v);
        playLayoutH = findViewById(R.id.recording_play_layout_h);
        pauseLayoutV = findViewById(R.id.recording_pause_layout_v);
        pauseLayoutH = findViewById(R.id.recording_pause_layout_h);
        seekBarV = (SeekBar) findViewById(R.id.play_seek_v);
        seekBarH = (SeekBar) findViewById(R.id.play_seek_h);
        cameraAreaText = (TextView) findViewById(R.id.recording_camera_area_txt_v);
        cameraNameTextV = (TextView) findViewById(R.id.recording_camera_name_txt_v);
        cameraNameTextH = (TextView) findViewById(R.id.recording_camera_name_txt_h);
        recordingDateText = (TextView) findViewById(R.id.recording_date_text);
        playLayout = (FrameLayout) findViewById(R.id.play_layout);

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

        surfaceView.setOnTouchListener(this);

        //サーフェスホルダーの作成
        surfaceHolder = surfaceView.getHolder();
        // Registering the callback makes surfaceCreated set the seek bar maximum once the surface
        // exists.
        surfaceHolder.addCallback(this);

        ExtDeviceInfoEntry record = preferenceStore.getBaseStationRecord();
        // A location of 31 gives no area name, which hides the area label; the landscape name
        // line then leaves it out too.
        areaName = record.locationId != 31
                ? preferenceStore.getLocationName(record.locationId) : "";
        // A null or empty area name hides the portrait area label.
        if (areaName == null || areaName.isEmpty()) {
            cameraAreaText.setVisibility(View.GONE);
        } else {
            cameraAreaText.setText(areaName + " : ");
        }

        cameraName = record.deviceName;
        cameraNameTextV.setText(cameraName);
        StringBuilder txt = new StringBuilder();
        // The landscape line reads "Area : Camera", or just the camera name when there is no area.
        if (areaName != null && !areaName.isEmpty()) {
            txt.append(areaName).append(" : ");
        }
        txt.append(cameraName);
        cameraNameTextH.setText(txt.toString());

        // Filled one field at a time; a missing key makes getInt or getString throw JSONException,
        // which is caught below and leaves the item only partly set.
        recordingItem = new RecordingDateAdapter.RecordingDateItem();
        try {
            int recordStatus = status.playRecording.getInt("recordStatus");
            recordingItem.setIconType(recordStatus);
            // Statuses 3 to 5 share one title icon; a value outside 1 to 5 leaves the title icon
            // unchanged.
            switch (recordStatus) {
                case 3:
                case 4:
                case 5:
                    setTitleIcon(R.drawable.play_hdcam_title_sensor);
                    break;
                case 1:
                    setTitleIcon(R.drawable.play_hdcam_title_manual);
                    break;
                case 2:
                    setTitleIcon(R.drawable.play_hdcam_title_schedule);
                    break;
                default:
            }
            String recordDate = status.playRecording.getString(
                    "recordDate");
            recordingItem.setRecordDate(recordDate);
            recordingDateText.setText(recordingItem.getDisplayTime());
            // onCreate calls switchViewMode right after this, and that sets the date text again
            // (hidden in landscape, shown in portrait), so its setting is the one that stays.
            if (isLandscape()) {
                recordingDateText.setVisibility(View.VISIBLE);
                hideActionBar();
            } else {
                recordingDateText.setVisibility(View.GONE);
                showActionBar();
            }

            int recordTime = status.playRecording.getInt(
                    "recordTime");
            recordingItem.setDurationSeconds(recordTime);
            setTextViews(R.id.play_time_v, R.id.play_time_h, recordingItem.getDisplayDuration());

        } catch (JSONException e) {
            e.printStackTrace();
            viewManager.showCommonErrorDialog(10001, "RecordingPlay Disp Error. Activity Disp");

        } catch (NullPointerException npe) {
            npe.printStackTrace();
            onResponseError();
        }

        // Draws the stored position, which is 00:00 on first creation because seekPos starts at 0.
        updateSeekBar(seekPos);
    }

    /**
     * Landscape hides the fixed header and footer and builds a sliding panel over the movable
     * layouts on a black background. Portrait shows them and builds a panel with no views. It is
     * rebuilt on each orientation change so slidingPanel always uses the current layout.
     */
    private void switchViewMode() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]viewSwitch");
        if (isLandscape()) {
            verticalHeader.setVisibility(View.GONE);
            verticalFooter.setVisibility(View.GONE);
            movableTopLayout.setVisibility(View.INVISIBLE);
            movableBottomLayout.setVisibility(View.INVISIBLE);
            recordingDateText.setVisibility(View.GONE);

            slidingPanel = new SlidingPanel(movableTopLayout, movableBottomLayout);
            slidingPanel.createAnimations();
            playLayout.setBackgroundColor(getResources().getColor(R.color.black));

            hideActionBar();
        } else {
            verticalHeader.setVisibility(View.VISIBLE);
            verticalFooter.setVisibility(View.VISIBLE);
            recordingDateText.setVisibility(View.VISIBLE);
            movableTopLayout.setVisibility(View.GONE);
            movableBottomLayout.setVisibility(View.GONE);

            playLayout.setBackgroundColor(getResources().getColor(R.color.hmdect_white_background));

            slidingPanel = new SlidingPanel(null, null);

            showActionBar();
        }
        slidingPanel.createAnimations();
    }

    /**
     * Does nothing while a task exists, so repeated calls never start two pollers.
     */
    private void startSeekTask() {
        if (seekTask == null) {
            seekTask = new SeekTask();
            // The thread-pool executor lets the polling loop run alongside other AsyncTasks
            // instead of queuing behind them on the serial executor.
            seekTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void cancelSeekTask() {
        if (seekTask != null) {
            // cancel(true) interrupts the sleep and the loop ends; AsyncTask then skips
            // onPostExecute, so cancelling never marks the end of playback.
            seekTask.cancel(true);
            seekTask = null;
        }
    }

    /**
     * Forces a fresh task, so the loop starts again with the current play state.
     */
    private void restartSeekTask() {
        cancelSeekTask();
        startSeekTask();
    }

    /**
     * Decodes the request body as UTF-8 and parses the text after "&request=" as the control
     * request sent. A reply fails only when that control was not 2 and the result is non-zero:
     * control 0 with result 1 gives false, control 2 with result 1 gives true.
     */
    private boolean isResponseOk(HttpRequest request) {
        String[] params;
        try {
            params = new String(request.getBody(), "UTF-8").split("&request=");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // A null body makes params null, so params[1] below throws NullPointerException and
            // the method returns true.
            params = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            params = null;
        }
        try {
            JSONObject controlRequest = new JSONObject(params[1]);
            // 一時停止以外の制御要求で応答結果がエラーの場合のみ失敗とする
            if (controlRequest != null && controlRequest.optJSONObject("data").optInt(
                    "control") != 2 && request.parseResponseJson().optInt("result") != 0) {
                return false;
            }
        } catch (JSONException e) {
            // A body that does not parse as JSON is logged and the method falls through to return
            // true.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }


    @Override
    protected void stopPlayback() {
        // Releases the player held by hdcamSettings.
        hdcamSettings.releasePlayback();
    }

    /**
     * Dispatches on the request code and then passes every request to the superclass, except when
     * case 10103 or 10104 returns early.
     */
    @Override
    public void handleHnc800Command(HttpRequest request) {

        switch (request.getRequestCode()) {
            // Start reply: a non-zero result leaves through HDCAM_REC_FINISH; otherwise the ports,
            // size and frame rate from "data" start the video.
            case 10103:
                JSONObject response = request.parseResponseJson();
                if (response.optInt("result") != 0) {
                    viewManager.selectTab(UiEvent.HDCAM_REC_FINISH);
                    return;
                }
                JSONObject data = response.optJSONObject("data");
                try {
                    int videoPort = data.getInt("videoPort");
                    int audioPort = data.getInt("soundPort");
                    int videoWidth = data.getInt("width");
                    int videoHeight = data.getInt("height");
                    int videoFramerate = data.getInt("framerate");

                    // When the video fails to start, the hdcam request is cancelled and error
                    // 10032 is pushed onto the error stack.
                    if (!hdcamSettings.startVideo(videoPort, audioPort, false, videoHeight, videoWidth, videoFramerate,
                            1, 1, 1)) {
                        HdcamRequestManager.getInstance().cancelHdcam();
                        viewManager.addErrorStack(10032, "StartVideo Error:PlayBack screen");
                    }
                } catch (JSONException e) {
                    // Parse and cancel errors are only logged, and the screen stays as it is.
                    CameraLogger.logErrorTrace("start play error: " + e.getMessage());

                } catch (NullPointerException npe) {
                    CameraLogger.logErrorTrace("start play error, response data null: " + npe.getMessage());
                } catch (HdcamRequestManager.HdcamRequestException e) {
                    CameraLogger.logErrorTrace("cancel Hdcam error' " + e.getMessage());
                }
                break;
            // Control reply: for any control other than 2 the state becomes playing and the
            // streaming UI is dismissed. When control 2 was sent, the state stays paused, so the
            // restarted SeekTask leaves its loop at once and its onPostExecute keeps the pause.
            case 10104:
                if (cameraState.playControl != null) {
                    if (cameraState.playControl.optInt("control") != 2) {
                        setPlayState(STATE_PLAY_PLAYING);
                        viewManager.dismissStreamingUi();
                    }
                } else {
                    viewManager.dismissStreamingUi();
                }
                // A failed control reply ends playback through finishPlayback.
                if (!isResponseOk(request)) {
                    finishPlayback();
                    return;
                }
                streamingControl();
                restartSeekTask();
                hdcamSettings.startStreaming();
                refreshViewState();
                break;

            // Stop reply: either continues the delete flow or leaves for the finish tab.
            case 10105:
                // Streaming stopped;
                if (deleteAfterStop) {
                    deleteRecordings();
                    deleteAfterStop = false;
                } else {
                    viewManager.dismissStreamingUi();
                    viewManager.selectTab(UiEvent.HDCAM_REC_FINISH);
                }
                break;
            // Goes back to the home-security top screen.
            case 10023:
                // Streaming stopped;
                viewManager.dismissStreamingUi();
                viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
                break;
        }
        super.handleHnc800Command(request);
    }

    /**
     * Only RELAY_LIMIT_STREAMING_TIMER is handled; it shows dialog 1067, stops that timer and
     * records what to do when the dialog closes. Other timer types are ignored here.
     */
    @Override
    public void startTimer(TIMER_TYPE type) {
        boolean matched = false;
        switch (type) {
            case RELAY_LIMIT_STREAMING_TIMER:
                viewManager.showDialogCameraActivity(1067);
                matched = true;
                break;
        }
        if (matched) {
            cameraRegistry.stopTimer(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER);

            // Playing: pause now and resume through ACTION_PAUSE when the dialog closes. Paused:
            // record ACTION_PAUSE_ON_SEEK, which leaves it paused. At the end (SEEK): nothing is
            // recorded.
            switch (playingState) {
                case STATE_PLAY_PLAYING:
                    pausePlayback();
                    refreshViewState();
                    pendingAction = ACTION_PAUSE;
                    break;
                case STATE_PLAY_PAUSE:
                    pendingAction = ACTION_PAUSE_ON_SEEK;
                    break;
                case STATE_PLAY_SEEK:
                    break;
            }


        }

    }

    /**
     * Sets the state to playing before any reply arrives and sets streamingState to RESTART, so
     * the control reply only starts streaming. With isPause, control 3 is sent and the position
     * argument is not used.
     */
    public void restartPlayback(boolean isPause, int position) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]playRestart");
        showVolumeLevel(2);
        setPlayState(STATE_PLAY_PLAYING);
        try {
            if (isPause) {
                cameraState.playControl.put("control", 3);
                // In org.json, put with a null value removes the key, so no start position is
                // sent.
                cameraState.playControl.put("Start Position", null);
            } else {
                cameraState.playControl.put("control", 0);
                // The position is sent as a decimal string, for example 42 becomes "42".
                cameraState.playControl.put("Start Position", Integer.toString(position));
            }
            viewManager.selectTab(UiEvent.HDCAM_REC_PLAY_CONTROL);
            viewManager.resetSetupIfNeeded();

            streamingState = STATE_PLAY_RESTART;
        } catch (JSONException e) {
            e.printStackTrace();
            viewManager.showCommonErrorDialog(10001, "RecordingPlay Error. : do pause");
        }
    }

    @Override
    public void showHdcamToast() {
        findViewById(R.id.hdcam_toast_display_seconds).setVisibility(View.VISIBLE);
        super.showHdcamToast();
    }

    @Override
    public void hideHdcamToast() {
        findViewById(R.id.hdcam_toast_display_seconds).setVisibility(View.GONE);
        super.hideHdcamToast();
    }

    /** 一時停止.**/
    public void pausePlayback() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]pause");
        setPlayState(STATE_PLAY_PAUSE);

        cancelSeekTask();

        hdcamSettings.pauseStreaming();

        showVolumeLevel(3);
        try {
            cameraState.playControl.put("control", 2);
            cameraState.playControl.put("Start Position", null);
            viewManager.selectTab(UiEvent.HDCAM_REC_PLAY_CONTROL);
        } catch (JSONException e) {
            e.printStackTrace();
            viewManager.showCommonErrorDialog(10001, "RecordingPlay Error. : do pause");
        }
    }

    /**
     * 再生終了.
     */
    public void finishPlayback() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]stop");
        showDialogById(1);
        pausePlayback();
        refreshViewState();
        stopPlayback();

        cameraRegistry.stopTimer(TIMER_TYPE.HDCAM_CAMERA_INFO_UPDATE);
        viewManager.selectTab(UiEvent.HDCAM_REC_PLAY_STOP);
    }

    /**
     * The state must be playing before startSeekTask, because the task's loop only runs while
     * playing.
     */
    public void onStreamRestart() {
        requestSurfaceAdjust();

        setPlayState(STATE_PLAY_PLAYING);
        startSeekTask();
        refreshViewState();
    }

    /**
     * @param operation1 再生開始位置
     */
    public void startPlayback(int operation1) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]playStart");
        showVolumeLevel(2);
        setPlayState(STATE_PLAY_PLAYING);
        try {
            cameraState.playControl.put("control", 0);
            cameraState.playControl.put("Start Position", Integer.toString(operation1));
            viewManager.selectTab(UiEvent.HDCAM_REC_PLAY_CONTROL);

            streamingState = STATE_PLAY_REPEAT;
        } catch (JSONException e) {
            e.printStackTrace();
            viewManager.showCommonErrorDialog(10001, "RecordingPlay Error. : do pause");
        }
    }

    /**
     * Negative buttons are handled first: 1056 goes back, 35 runs the pending action and 1067
     * passes the click to the superclass. Every other button goes on to the switch.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onClick(DialogInterface)");
        if (dialogFragment == null) {
            return;
        }

        if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (dialogFragment.getDialogId() == 1056) {
                viewManager.resetSetupIfNeeded();
                viewManager.switchViewItem(UiEvent.BACK);
            }
            if (dialogFragment.getDialogId() == 35) {
                applyPendingAction();
            }
            if (dialogFragment.getDialogId() == 1067) {
                super.onClick(dialog, which);
            }
            return;
        }

        switch (dialogFragment.getDialogId()) {
            // On a positive click, starts playback again when connected to the home access point;
            // otherwise it reconnects. A disconnected camera is only logged.
            case 1056:
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    try {
                        if (networkManager.isHomeApConnected()) {
                            viewManager.selectTab(UiEvent.HDCAM_REC_PLAY_START);
                        } else {
                            networkManager.reconnect();
                        }
                    } catch (HdcamRequestManager.CameraDisconnectedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1067:
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    applyPendingAction();
                }

                break;
            // Reached by any button except the negative one: stops polling and streaming, flags
            // the delete and shows dialog 1; the deletion itself runs when the stop reply 10105
            // arrives.
            case 12:
                cancelSeekTask();

                deleteAfterStop = true;
                hdcamSettings.stopStreaming();
                showDialogById(1);
                break;
            // Only the positive button is passed to the superclass; pendingAction is left as it
            // is.
            case 35:
                if (DialogInterface.BUTTON_POSITIVE != which) {
                    return;
                }
                super.onClick(dialog, which);
                break;
            // A positive click stops streaming and falls through to open the recording list; any
            // other button returns.
            case 1020:
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    hdcamSettings.stopStreaming();
                } else {
                    return;
                }
                // fall through
            case 1004:
                viewManager.setView(ScreenId.HNC800_HDCAM_RECORDING_LIST);
                break;


            default:
                break;
        }
    }

    /**
     * On key-up with dialog 1003, streaming stops and the recording list opens; 1004 only opens
     * the list. It always returns false, so the key event is never consumed.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int key, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (dialogFragment == null) {
                return false;
            }
            switch (dialogFragment.getDialogId()) {
                case 1003:
                    hdcamSettings.stopStreaming();
                    // fall through
                case 1004:
                    viewManager.setView(ScreenId.HNC800_HDCAM_RECORDING_LIST);
                    break;
                default:
                    return false;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onClick : view = " + view.getId());

        // Clicks inside the interval are dropped; each accepted click restarts the hold timer.
        if (!isIntervalElapsed()) {
            return;
        }
        startHoldTimer();

        switch (view.getId()) {
            case R.id.recording_stop_img_v:
            case R.id.recording_stop_img_h:
                finishPlayback();
                break;

            case R.id.recording_play_img_v:
            case R.id.recording_play_img_h:
                // After the end, the counters are reset and playback restarts from 0.
                // setSeekPos(0) must run before startPlayback(seekPos), which reads it;
                // restartPending makes SeekTask take its first reading as the new start.
                if (playingState == STATE_PLAY_SEEK) {
                    // 再生終了後は先頭から再生し直す
                    playStartTime = -1;
                    setSeekPos(0);
                    seekBarV.setProgress(0);
                    seekBarH.setProgress(0);
                    playTimeVertical.setText("00:00");
                    playTimeHorizontal.setText(playTimeVertical.getText());
                    startPlayback(seekPos);
                    restartPending = true;
                    totalMoveSeekPos = 0;
                    stopPlayTime = 0;
                    totalStopSeekTime = 0;
                    lastPlayTime = 0;
                } else {
                    // Resumes through the pause path of restartPlayback, which ignores the 0
                    // position.
                    restartPlayback(true, 0);
                    refreshViewState();
                }
                break;

            case R.id.recording_pause_img_v:
            case R.id.recording_pause_img_h:
                pausePlayback();
                refreshViewState();
                break;

            case R.id.recording_trash_img_v:
            case R.id.recording_trash_img_h:
                showDialogById(12);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the layout for the new orientation; in landscape it also toggles the sliding panel
     * and restarts the hold timer.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        switchViewMode();
        delayedAdjustSurfaceViewSize();
        if (isLandscape()) {
            slidingPanel.toggle();
            startHoldTimer();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onCreate");
        super.onCreate(savedInstanceState);
        setMovieTitle();
        // setupView must come before switchViewMode, which uses the cached views.
        setupView();
        switchViewMode();
        // If the activity is already finishing, the surface is not attached and the panel is not
        // shown.
        if (isFinishing()) {
            return;
        }

        networkClient = networkManager.attachSurface(surfaceView);

        if (isLandscape()) {
            slidingPanel.toggle();
            startHoldTimer();
        }
        
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * A back press outside the interval returns false; otherwise it stops polling, ends playback,
     * clears the selection and consumes the key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onKeyUp : keyCode = " + keyCode + " , event = " + event);
        if (!isIntervalElapsed()) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                cancelSeekTask();
                finishPlayback();
                setSelection(-1, -1);
                return true;

            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onPause");
        super.onPause();
        // Only the info update timer stops here; playback and the SeekTask are left running.
        cameraRegistry.stopTimer(TIMER_TYPE.HDCAM_CAMERA_INFO_UPDATE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        CameraLogger.logTrace("Recording Play Tracking Now. mSeekPos = " + seekPos);
        if (fromUser) {
            setSeekPos(progress);
            updateSeekBar(progress);
            startHoldTimer();
        }

    }

    /**
     * Each resume clears the start time and requests a new start, with "LimitTimerFirst" stored as
     * true.
     */
    @Override
    public void onResume() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onResume");
        super.onResume();
        // 再生開始
        playStartTime = -1;
        preferenceStore.putValue("LimitTimerFirst", true);
        viewManager.selectTab(UiEvent.HDCAM_REC_PLAY_START);
    }

    /**
     * Saves the last play time and the position before the drag, then stops polling and the stream
     * so the position holds still while dragging.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        CameraLogger.logTrace("Recording Play Tracking Start. mSeekPos = " + seekPos);
        stopPlayTime = lastPlayTime;
        preMoveSeekPos = seekPos;
        cancelSeekTask();
        hdcamSettings.pauseStreaming();
        showVolumeLevel(3);
    }

    @Override
    public void onStopTrackingTouch(final SeekBar pSeekBar) {
        CameraLogger.logTrace("Recording Play Tracking End. mSeekPos = " + seekPos + " , mTotalMoveSeekPos = " + totalMoveSeekPos);
        // Example: a drag from 30 to 90 adds 60 to totalMoveSeekPos.
        afterMoveSeekPos = seekPos;
        totalMoveSeekPos += afterMoveSeekPos - preMoveSeekPos;
        CameraLogger.logTrace("Calculated mSeekPos = " + seekPos + " , mTotalMoveSeekPos = " + totalMoveSeekPos
                + " , mPreMoveSeekPos = " + preMoveSeekPos + " , mAfterMoveSeekPos =" + afterMoveSeekPos);

        // ダイアログ表示中は、閉じた後に再開する
        boolean isPortraitMode = true;
        if (dialogFragment != null && dialogFragment.getDialog() != null) {
            if (dialogFragment.getDialog().isShowing()) {
                if (dialogFragment.getDialogId() == 35
                        || dialogFragment.getDialogId() == 1067) {
                    pendingAction = ACTION_RESTART;
                    isPortraitMode = false;
                }
            }
        }
        if (isPortraitMode) {
            restartPlayback(false, seekPos);
        }
        // Copies the dragged bar's progress to the other orientation's bar.
        switch (pSeekBar.getId()) {
            case R.id.play_seek_h:
                seekBarV.setProgress(pSeekBar.getProgress());
                break;
            case R.id.play_seek_v:
                seekBarH.setProgress(pSeekBar.getProgress());
                break;
        }
    }

    /**
     * Touches on the surface go to onHoldTouch; returning false lets the event keep travelling.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        CameraLogger.logInfo("[HDCAM_REC_PLAY]onTouch viewId=" + v.getId() + "MotionEvent:0x" + Integer.toHexString(event
                .getAction()));
        startHoldTimer();

        switch (v.getId()) {
            case R.id.play_surface:
                onHoldTouch(v, event);
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Touches that no view consumes toggle the sliding panel; in portrait the panel has no views.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        slidingPanel.toggle();
        startHoldTimer();
        return true;
    }

    /**
     * Shows the area label when the screen width minus the header width is at most a fifth of the
     * screen. Example: 1080 px screen, 900 px header: 180 ≤ 216, so the label shows as "Name:". In
     * landscape the header is gone, giving 1080 > 216, and nothing changes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // display Area name
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        int widthPixels = outMetrics.widthPixels;
        int remaining = widthPixels / 5;
        int width = widthPixels - verticalHeader.getWidth();
        if (width <= remaining) {
            cameraAreaText.setVisibility(View.VISIBLE);
            if (areaName != null && !areaName.isEmpty()) {
                cameraAreaText.setText(areaName + ":");
            } else {
                cameraAreaText.setVisibility(View.GONE);
            }
            cameraNameTextV.setText(cameraName);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Skips a null or invalid surface; otherwise it sets both seek bar maximums to the recording
     * time and redraws the buttons for the current state.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]surfaceCreated");
        Surface surface = holder.getSurface();
        if (surface == null) {
            CameraLogger.logWarn("[HDCAM_LOG] surface is null");
            return;
        }
        if (!surface.isValid()) {
            CameraLogger.logWarn("[HDCAM_LOG] surface is invalid");
            return;
        }
        try {
            int recordTime = status.playRecording.getInt("recordTime");
            seekBarV.setMax(recordTime);
            seekBarH.setMax(recordTime);

            delayedAdjustSurfaceViewSize();
            setSeekPos(seekPos);
            refreshViewState();

        } catch (JSONException e) {
            e.printStackTrace();
            viewManager.showCommonErrorDialog(10001, "RecordingPlay : surfaceCreated() Error.");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraLogger.logTrace("[HD_CAMERA_LOG] surfaceDestroyed()");
        // Stops polling so no updates arrive while there is no surface.
        cancelSeekTask();
    }

    /**
     * Reads and writes the outer play-state fields directly from its background thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class SeekTask extends AsyncTask<Void, Integer, Void> {
        private static final int SLEEP_MILLIS = 1000;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                CameraLogger.logTrace("start doInBackground");
                // Runs while playing and until the position passes the duration; a pause, the end
                // state or cancellation ends it.
                while (playingState == STATE_PLAY_PLAYING && seekPos <= recordingItem.getDurationSeconds()) {
                    CameraLogger.logTrace("HdcamRecordingPlaySeekReviceThread run." + seekPos);
                    int currentPlayTime = hdcamSettings.getCurrentPlayTime();
                    /* Pause中に再生時間が変わっていないかどうかチェック */
                    if (currentPlayTime > 0 && stopPlayTime > 0) {
                        int diffTime = currentPlayTime - stopPlayTime;
                        if (diffTime > 0) {
                            totalStopSeekTime += diffTime;
                        }
                        CameraLogger.logTrace(" RecordingPlay Seek stopTime.    currentPlayTime = " + currentPlayTime
                                + " , mStopPlayTime = " + stopPlayTime
                                + " , mTotalStopSeekTime = " + totalStopSeekTime
                                + " , diffTime = " + diffTime);
                        stopPlayTime = 0;
                    }
                    // Only positive readings are kept, for the next drag to copy.
                    if (currentPlayTime > 0) {
                        lastPlayTime = currentPlayTime;
                    }
                    /*再生時刻の計算*/
                    if (playStartTime >= 0) {
                        // Example: reading 120, start 100, moves 30, stop time 3 gives a position
                        // of 47.
                        seekPos = currentPlayTime - playStartTime + totalMoveSeekPos - totalStopSeekTime;
                    } else if (currentPlayTime >= 0) {
                        CameraLogger.logTrace("Get play start time. " + restartPending);
                        // The first reading after a replay becomes the start time; otherwise the
                        // player supplies it.
                        if (restartPending) {
                            restartPending = false;
                            playStartTime = currentPlayTime;

                        } else {
                            playStartTime = hdcamSettings.getPlayStartTime();
                        }
                        CameraLogger.logTrace(
                                "is Restart: " + restartPending + " mPlayStartTime = " + playStartTime);
                        seekPos = currentPlayTime - playStartTime + totalMoveSeekPos - totalStopSeekTime;
                    }
                    // Sends no values; onProgressUpdate reads seekPos itself on the UI thread.
                    publishProgress();
                    CameraLogger.logTrace(
                            " Seek Reviced. mSeekPos = " + seekPos + " , currentPlayTime = " + currentPlayTime
                                    + " , mPlayStartTime = " + playStartTime
                                    + " , mTotalMoveSeekPos = " + totalMoveSeekPos
                                    + " , mTotalStopSeekTime = " + totalStopSeekTime);
                    // Negative positions are raised to 0 for the loop check and later reads;
                    // updateSeekBar also skips negative values.
                    if (seekPos < 0) {
                        seekPos = 0;
                    }
                    Thread.sleep(SLEEP_MILLIS);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs only when the loop ends without cancellation; unless the state is paused, it marks
         * the end and fills the bar to the full duration.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (playingState != STATE_PLAY_PAUSE) {
                setPlayState(STATE_PLAY_SEEK);
                updateSeekBar(recordingItem.getDurationSeconds());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateSeekBar(seekPos);
            // At or past the end, the position is fixed at the duration and the state becomes
            // SEEK, which also ends the loop. streamingState becomes STOP, the stream pauses and
            // the buttons switch to replay.
            if (seekPos >= recordingItem.getDurationSeconds()) {
                CameraLogger.logInfo("onProgressUpdate Seek End: " + seekPos);
                setSeekPos(recordingItem.getDurationSeconds()); //100%ぴったりにする
                setPlayState(STATE_PLAY_SEEK); // Refresh時の状態に影響するため
                streamingState = STATE_PLAY_STOP; // ストリームの状態を遷移

                hdcamSettings.pauseStreaming();

                showVolumeLevel(3);
                refreshViewState();
            }
            super.onProgressUpdate(values);
        }

    }


}
