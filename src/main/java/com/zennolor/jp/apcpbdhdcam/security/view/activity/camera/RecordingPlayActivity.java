/*
 * Plays one recording from the temporary file "recordingFileTmp" in the public Movies folder on a
 * SurfaceView, with play, pause, stop, seek, save-a-copy and delete controls. onCreate builds the
 * views and starts a background thread (run) that posts the player position every 100 ms to
 * PlayHandler, which updates the SeekBar and time text on the handler's thread unless a user seek
 * is pending. The MediaPlayer is built only in surfaceCreated through setupMediaPlayer, and is
 * released in surfaceDestroyed and onDestroy; on API 21 and up it is also rebuilt after playback
 * completes. playState (0 playing, 1 paused, 2 stopped) and currentPosition outlive each rebuild,
 * so surfaceCreated restores the position and the play or pause state, and onCaptureFinished
 * redraws the buttons from playState.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 録画動画を再生するためのActivity
 */
public class RecordingPlayActivity extends CameraBaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener,
        SurfaceHolder.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener, Runnable {

    private TextView cameraNameText = null;
    private TextView dateText = null;

    /**
     * 再生位置を表示するText
     */
    private TextView positionText = null;

    /**
     * 総再生時間を表示するText
     */
    private TextView totalTimeText = null;

    private ImageView stopImage = null;
    private ImageView stopGrayImage = null;
    private ImageView playImage = null;
    private ImageView pauseImage = null;
    private ImageView trashImage = null;

    private SurfaceView surfaceView = null;

    private SurfaceHolder videoHolder = null;
    private SurfaceHolder surfaceHolder = null;
    private MediaPlayer mediaPlayer = null;
    private SeekBar seekBar = null;
    private ImageButton moreButton = null;
    // 0: 再生中, 1: 一時停止, 2: 停止
    private int playState;

    /**
     * Computed once when the class loads; both the temporary source file and saved copies are
     * resolved against this folder.
     */
    public static final String moviesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showMovieTitle();
        initViews();

        // Landscape opens with the slide panel toggled and the auto-hide timer started;
        // onConfigurationChanged repeats the same two calls after rotation.
        if (isLandscape()) {
            slidePanel.toggle();
            startAutoHide();
        }
        // アクティビティが終了しようとしている場合、何もせずに処理を終了
        if (isFinishing()) {
            // Returning here leaves running false and starts no progress thread for an activity
            // that is already closing.
            return;
        }
        // スレッドを立ち上げてそこから再生時間を取得してSeekBarに再生割合を反映
        running = true;
        // The thread loops in run() until createLocationCallback clears running. It posts only
        // while progressHandler is non-null, which is from setupMediaPlayer until the next
        // release.
        playbackThread = new Thread(this);
        playbackThread.start();

        // With currentPosition 0 and playState 0, the first surfaceCreated seeks to the start and
        // begins playing.
        seekBar.setProgress(0);
        currentPosition = 0;
        playState = 0;
        seeking = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * レイアウトから表示するViewを取得し，表示項目を更新する．
     */
    private void initViews() {
        // Also called from onConfigurationChanged, so every view field is rebound and the surface
        // callback is registered on the new SurfaceView. The old surface's player is released by
        // surfaceDestroyed.
        setContentView(R.layout.recording_play);

        // 各参照viewsの設定
        cameraNameText = (TextView) findViewById(R.id.recording_camera_name_txt);
        dateText = (TextView) findViewById(R.id.recording_date_text);
        positionText = (TextView) findViewById(R.id.play_time_position);
        totalTimeText = (TextView) findViewById(R.id.play_time);
        stopImage = (ImageView) findViewById(R.id.recording_stop_img);
        stopGrayImage = (ImageView) findViewById(R.id.recording_stop_gray_img);
        playImage = (ImageView) findViewById(R.id.recording_play_img);
        pauseImage = (ImageView) findViewById(R.id.recording_pause_img);
        trashImage = (ImageView) findViewById(R.id.recording_trash_img);
        //スマートフォン内の再生に必要なsurfaceViewとSeekBar取得
        surfaceView = (SurfaceView) findViewById(R.id.play_surface);
        seekBar = (SeekBar) findViewById(R.id.play_seek);
        // ListenerのセットはBtn系をまとめて処理
        stopImage.setOnClickListener(this);
        stopGrayImage.setOnClickListener(this);
        playImage.setOnClickListener(this);
        pauseImage.setOnClickListener(this);
        trashImage.setOnClickListener(this);
        //スマートフォン内再生に必要なSeekBarのListener登録
        seekBar.setOnSeekBarChangeListener(this);
        //スライドパネルの初期化
        FrameLayout moveLayoutTop = (FrameLayout) findViewById(R.id.movelayouttop);
        LinearLayout moveLayoutUnder = (LinearLayout) findViewById(R.id.movelayoutunder);
        slidePanel = new SlidePanel(moveLayoutTop, moveLayoutUnder);
        slidePanel.createAnimations();
        //スマートフォン内再生に必要なSurfaceHolderの取得
        surfaceHolder = surfaceView.getHolder();
        // This registration drives playback: no MediaPlayer exists until surfaceCreated fires for
        // this holder.
        surfaceHolder.addCallback(this);
        // JSONデータから各項目に挿入する文字列を取得してセット
        try {
            // カメラ名
            String cameraName = getDeviceTitle(cameraData.selectedRecord);
            cameraNameText.setText(cameraName);
            // 録画ステータス
            switch (cameraData.selectedRecord.getInt("recordStatus")) {
                // A recordStatus other than 1, 2 or 3 matches no case and sets no icon.
                case 1:
                    // 手動
                    setActionBarIcon(R.drawable.rl_manual);
                    break;
                case 2:
                    // スケジュール
                    setActionBarIcon(R.drawable.rl_schedule);
                    break;
                case 3:
                    // センサ
                    setActionBarIcon(R.drawable.rl_sensor);
                    break;
            }
            // 日時
            if (isLandscape()) {
                // In landscape the action bar is hidden, so the overflow menu is reached through
                // this button (handled in onClick) and the date text is left unset.
                moreButton = (ImageButton) findViewById(R.id.menu_moreoverflow);
                moreButton.setOnClickListener(this);
                setupMenuButton();
                hideActionBar();
            } else {
                String dateTime = cameraData.selectedRecord.getString("recordDate");
                String formatDateTime = formatTime(cameraData.selectedRecord, dateTime);
                dateText.setText(formatDateTime);
                showActionBar();
            }

            // 総再生時間
            int totalTime = cameraData.selectedRecord.getInt("recordTime");
            totalTimeText.setText(String.format("%1$02d", totalTime / 60) + ":"
                    + String.format("%1$02d", totalTime % 60));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // A null selectedRecord or another null lands here and is passed to onResponseError.
            // JSON errors above are only printed.
            e.printStackTrace();
            onResponseError();
        }
        // Reset on every layout rebuild; the next progress update rewrites it from the player.
        positionText.setText("00:00");
    }

    /**
     * Holds only a weak reference, so queued messages do not keep a destroyed activity alive; they
     * are dropped once it is collected. It is built without a Looper in setupMediaPlayer, so
     * handleMessage runs on the thread that called that method, not on the posting thread.
     */
    private static class PlayHandler extends Handler {

        private final WeakReference<RecordingPlayActivity> activityRef;

        PlayHandler(RecordingPlayActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordingPlayActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.updateProgress(msg);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek. setProgress calls from updateProgress and stopPlayback also
        // reach this listener with fromUser false and are ignored, so they don't seek again.
        if (fromUser) {
            onStatusChanged2(progress);
            startAutoHide();
        }
    }

    /**
     * True from a seekTo request until onSeekComplete. While it is set, updateProgress skips, so
     * the bar does not jump back to the old position before the seek lands.
     */
    private boolean seeking;

    /**
     * progress is in milliseconds, because surfaceCreated sets the SeekBar max to the duration.
     * Storing it in currentPosition lets a rebuilt player resume there. mediaPlayer must be
     * non-null here.
     */
    public void onStatusChanged2(int progress) {
        seeking = true;
        currentPosition = progress;
        mediaPlayer.seekTo(progress);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        seeking = false;
    }

    private PlayHandler progressHandler;

    /**
     * msg is not read; the position is fetched again here, on the handler's thread.
     */
    public void updateProgress(Message msg) {
        if (mediaPlayer == null) {
            return;
        }
        if (seeking) {
            return;
        }
        int progress = mediaPlayer.getCurrentPosition();
        seekBar.setProgress(progress);
        currentPosition = progress;
        // Milliseconds become mm:ss. For example, 125000 becomes 125 s, which shows as "02:05".
        positionText.setText(String.format("%1$02d", (progress / 1000) / 60) + ":"
                + String.format("%1$02d", (progress / 1000) % 60));
    }

    private boolean running;

    private Thread playbackThread;

    /**
     * 再生を停止する
     */
    public void stopPlayback() {
        playState = 2;
        // Above API 20, stop means a seek to 0 plus pause, so the same player can start again. At
        // API 20 or below the player is stopped, then prepared again through requestGpsUpdates,
        // because a stopped MediaPlayer must be prepared before seekTo or start. Only then is it
        // rewound.
        if (Build.VERSION.SDK_INT > 20) {
            onStatusChanged2(0);
            seekBar.setProgress(0);
            mediaPlayer.pause();
        } else {
            mediaPlayer.stop();
            requestGpsUpdates();
            seekBar.setProgress(0);
            onStatusChanged2(0);
        }
    }

    /**
     * Copies the temporary recording to the Movies folder under the selected record's "filename",
     * replacing any file already there, then asks the media scanner to index the new copy. Only a
     * successful copy reaches the scan.
     */
    public void saveRecordingToFile() {
        File file = new File(moviesPath, "recordingFileTmp");
        File output = new File(moviesPath, cameraData.selectedRecord.optString("filename"));
        // Example: "a.mp4" resolves to a file inside Movies and passes. "../a.mp4" resolves to
        // Movies' parent and is refused with a warning, before anything is deleted.
        if (!isInsideFolder(new File(moviesPath), output)) {
            CameraLogger.logWarn("[CAMERA_LOG] filename is outside of movies folder");
            return;
        }
        // The old file is removed before the copy. A failed delete is only logged, and the copy
        // then writes over it.
        if (output.exists()) {
            boolean result = output.delete();
            if (!result) {
                CameraLogger.logWarn("\u30d5\u30a1\u30a4\u30eb\u524a\u9664\u5931\u6557");
            }
        }
        FileChannel in = null;
        FileChannel out = null;
        FileInputStream fin = null;
        FileOutputStream fout = null;
        try {
            fin = new FileInputStream(file);
            fout = new FileOutputStream(output);
            in = fin.getChannel();
            out = fout.getChannel();
            // Transfers from offset 0 through in.size(), which is the whole temporary file.
            in.transferTo(0, in.size(), out);
            MediaScannerConnection.scanFile(this, new String[]{output.getPath()}, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    fin.close();
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    fout.close();
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * keeps a sibling such as "Movies2" from matching "Movies" and keeps the folder itself from
     * counting as inside. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only clears running. The playback thread leaves its loop after its current 100 ms sleep.
     * Called on Back, on a confirmed delete and in onDestroy.
     */
    public void createLocationCallback() {
        running = false;
    }

    /**
     * Prepares synchronously. Every listed exception is printed and swallowed, so on failure the
     * player stays unprepared and callers continue.
     */
    public void requestGpsUpdates() {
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
     * 再生開始
     */
    public void startPlayback() {
        // Starting only when not already playing keeps repeated taps from restarting; playState
        // changes only when start is called.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            playState = 0;
        }
    }

    public void pausePlayback() {
        // playState 1 makes onCaptureFinished show play and stop, and makes surfaceCreated leave a
        // rebuilt player paused.
        mediaPlayer.pause();
        playState = 1;
    }

    /**
     * Scales the video to fill the screen height in landscape, minus rect.top, the space above the
     * visible frame, or to fill the width in portrait, keeping the aspect ratio. Portrait example:
     * a 1080-wide screen with 640x360 video gives 360*1080/640 = 607 high by 1080 wide.
     * surfaceCreated ignores the returned params; only setFixedSize takes effect there.
     */
    @Override
    public LinearLayout.LayoutParams calcPreviewLayout() {
        int dispWindowWidth;
        int dispWindowHeight;
        int viewHeight;
        int viewWidth;
        Display display = getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();

        display.getSize(displaySize);
        dispWindowWidth = displaySize.x;
        dispWindowHeight = displaySize.y;
        viewHeight = mediaPlayer.getVideoHeight();
        viewWidth = mediaPlayer.getVideoWidth();
        //Videoの大きさを、縦幅が全体にゆきわたるように変更（アスペクト比は固定）
        if (isLandscape()) {
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // Width is scaled first because it needs the original video height. Landscape example:
            // 1080 screen height, rect.top 63 and 640x360 video give 1017 high by 640*1017/360 =
            // 1808 wide.
            viewWidth = viewWidth * (dispWindowHeight - rect.top) / viewHeight;
            viewHeight = dispWindowHeight - rect.top;
        } else {
            viewHeight = viewHeight * dispWindowWidth / viewWidth;
            viewWidth = dispWindowWidth;
        }
        surfaceHolder.setFixedSize(viewWidth, viewHeight);
        return new LinearLayout.LayoutParams(viewWidth, viewHeight);
    }

    @Override
    public void onCaptureFinished() {
        // mediaPlayerの状態に合わせてボタンの表示を行う。
        switch (playState) {
            case 2:
                //停止状態だった場合
                playImage.setVisibility(View.VISIBLE);
                pauseImage.setVisibility(View.GONE);
                stopImage.setVisibility(View.GONE);
                stopGrayImage.setVisibility(View.VISIBLE);
                break;
            case 1:
                //ポーズされていた場合
                playImage.setVisibility(View.VISIBLE);
                pauseImage.setVisibility(View.GONE);
                stopImage.setVisibility(View.VISIBLE);
                stopGrayImage.setVisibility(View.GONE);
                break;
            case 0:
                //再生されていた場合
                playImage.setVisibility(View.GONE);
                pauseImage.setVisibility(View.VISIBLE);
                stopImage.setVisibility(View.VISIBLE);
                stopGrayImage.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that allowQuickAction rejects are dropped before the auto-hide timer restarts.
        if (!allowQuickAction()) {
            return;
        }
        startAutoHide();
        switch (v.getId()) {
            case R.id.recording_stop_img:
                stopPlayback();
                onCaptureFinished();
                break;
            case R.id.recording_play_img:
                startPlayback();
                onCaptureFinished();
                break;
            case R.id.recording_pause_img:
                pausePlayback();
                onCaptureFinished();
                break;
            // The listener exists only in landscape, where initViews registers this button. The
            // popup forces the save item visible.
            case R.id.menu_moreoverflow:
                PopupMenu pmpopup = createActionMenu(v);
                pmpopup.getMenu().findItem(R.id.action_save_to_smartphone).setVisible(true);
                pmpopup.show();
                break;
            case R.id.recording_trash_img:
                // 削除確認ダイアログ
                showDialogId(12);
                break;
        }
    }

    /**
     * stopPlayback rewinds and marks stopped in both branches. Above API 20 the player is then
     * released and rebuilt from the temporary file on the same holder, prepared but not started.
     * At 20 or below, the prepare inside stopPlayback is enough.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (Build.VERSION.SDK_INT > 20) {
            stopPlayback();
            setupMediaPlayer();
        } else {
            stopPlayback();
        }
        onCaptureFinished();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The handler is cleared so the thread stops posting until the new layout's surfaceCreated
        // builds a player and handler. seeking is reset because a pending seek belongs to the
        // player that is about to be released.
        progressHandler = null;
        initViews();
        seeking = false;
        if (isLandscape()) {
            slidePanel.toggle();
            startAutoHide();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Opens dialog 14; its positive answer comes back to onClick(DialogInterface), which saves
        // the copy.
        if (itemId == R.id.action_save_to_smartphone) {
            // 保存確認ダイアログ
            showDialogId(14);
            return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_save_to_smartphone).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * メニュー実行時のダイアログコントロール
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Negativeボタンの場合は何もしない
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            return;
        }
        // Any button except Negative proceeds. Id 14 saves and toasts the filename. Id 12 stops
        // the progress thread, shows dialog 1, drops the record from the cached list and sends the
        // delete event.
        final int dialogResult = dialogFragment.getDialogId();
        switch (dialogResult) {
            case 14:
                saveRecordingToFile();
                Toast.makeText(this, cameraData.selectedRecord.optString("filename"), Toast.LENGTH_SHORT).show();
                break;
            case 12:
                createLocationCallback();
                showDialogId(1);
                removeDeletedRecords();
                screenController.sendEvent(UiEvent.RECORDING_LIST_DELETE_ONE);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!allowQuickAction()) {
            return false;
        }
        // Back clears running before normal handling. Other keys go straight to super. A key that
        // allowQuickAction rejects returns false without reaching super.
        final int keyBack = KeyEvent.KEYCODE_BACK;
        switch (keyCode) {
            case keyBack:
                createLocationCallback();
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch not consumed by a child view toggles the panel and restarts auto-hide;
        // returning true consumes the event.
        slidePanel.toggle();
        startAutoHide();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the player if surfaceDestroyed has not already done so. The temporary copy is
        // deleted; a failed delete is only logged.
        super.onDestroy();
        createLocationCallback();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        String filePath = moviesPath + "/recordingFileTmp";
        File file = new File(filePath);
        if (file.exists()) {
            boolean result = file.delete();
            if (!result) {
                CameraLogger.logWarn("\u30d5\u30a1\u30a4\u30eb\u524a\u9664\u5931\u6557");
            }
        }
    }

    /**
     * Splits recordList by the selected record's recordID. Matching IDs go into "deleteList" on
     * deviceState.deleteRequest, and the remaining entries replace "recordList". Example: IDs [5,
     * 7, 9] with 7 selected give deleteList [7] and recordList [5, 9]. Duplicate matches are all
     * moved.
     */
    private void removeDeletedRecords() {
        try {
            JSONArray allDataList = cameraData.recordingListResponse.getJSONObject("data").getJSONArray("recordList");
            JSONArray deleted = new JSONArray();
            JSONArray rlist = new JSONArray();
            for (int i = 0; i < allDataList.length(); i++) {
                if (cameraData.selectedRecord.getInt("recordID") == allDataList.getJSONObject(i).getInt("recordID")) {
                    deleted.put(allDataList.getJSONObject(i).getInt("recordID"));
                } else {
                    rlist.put(allDataList.get(i));
                }
            }
            deviceState.deleteRequest.put("deleteList", deleted);
            cameraData.recordingListResponse.getJSONObject("data").put("recordList", rlist);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Playback position in milliseconds; it survives player rebuilds, and surfaceCreated seeks to
     * it.
     */
    private int currentPosition;

    /**
     * videoHolder must already be set by surfaceCreated. The handler is cleared first so the
     * thread stops posting while no player exists. A setDataSource failure is only printed and
     * prepare is still tried. The player ends up prepared but not started.
     */
    public void setupMediaPlayer() {
        progressHandler = null;
        seeking = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        String filePath = moviesPath + "/recordingFileTmp";
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setDisplay(videoHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        requestGpsUpdates();
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
        progressHandler = new PlayHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Sleeps 100 ms between posts, giving about ten updates a second. The position is sent as the
     * message's what value, but updateProgress reads the player again. An interrupt is printed and
     * the loop goes on while running is true.
     */
    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (progressHandler != null) {
                progressHandler.sendMessage(Message.obtain(progressHandler, mediaPlayer.getCurrentPosition()));
            }
        }
    }

    /**
     * A null or invalid surface is logged and no player is built. Otherwise the player is built,
     * sized, given a SeekBar range of its duration in ms, and moved to the saved currentPosition
     * before any start.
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
        videoHolder = holder;

        setupMediaPlayer();

        // 表示サイズのセット
        calcPreviewLayout();
        // シークバーの初期化
        seekBar.setMax(mediaPlayer.getDuration());
        onStatusChanged2(currentPosition);
        seekBar.setProgress(currentPosition);
        // Above API 20 the player is always started, then paused again unless playState is 0. At
        // 20 or below it starts only when playState is 0.
        if (Build.VERSION.SDK_INT > 20) {
            mediaPlayer.start();
            if (playState != 0) {
                mediaPlayer.pause();
            }
        } else if (playState == 0) {
            mediaPlayer.start();
        }
        onCaptureFinished();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The handler is cleared before the release so the thread stops posting. playState and
        // currentPosition are kept for the next surfaceCreated.
        progressHandler = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
