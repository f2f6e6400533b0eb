/*
 * Plays recorded camera video in an Android activity, either one file with a free seek bar
 * (playbackMode 0) or a chain of files shown as one seek bar split into equal segments (modes 1
 * and 2). Each resume sends start request 30308. Its response supplies stream keys and parameters,
 * and control requests 30309 then play, pause, seek or switch files, with the follow-up chosen
 * from the echoed control code. A SeekUpdateTask polls the play position once a second while
 * playingState is 0. Completion notify 31214 or playNextRunnable advances the chain. recordData
 * holds the current file and is written back to appSettings, and stopPlay ends everything with
 * request 30310.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.VideoStreamController;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.DetectionItem;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.HdcamCameraBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.player.RecordingTime;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.CameraBaseActivity.SlidePanel;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFrameLayout;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasLoadingView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory.DialogType;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.HdcamerasDialogBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.RatingTracker;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.RelayRestartDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasToolbarFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HdcamerasRecordingPlayActivity extends
    HdcamCameraBaseActivity
    implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
    VideoStreamController.StatusCallback, VideoStreamController.EventCallback, VideoStreamController.CompletionCallback {

  /**
   * Span of the seek bar in the chained modes. onCreate divides it by the number of chained files
   * to get timePerSegment, so 4 files give segments of 25000 and a full bar of 100000. 3 files
   * give 33333 each and a full bar of 99999.
   */
  private static int seekBarRange = 100000;
  /**
   * Permission list passed to requestPermissions with request code 4 from the download button;
   * onRequestPermissionsResult reacts only to that code.
   */
  private static final String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
  // 0: playing, 1: paused, 2: finished
  private int playingState;
  /**
   * The single running position poller. startSeekTask creates one only when this is null and
   * stopSeekTask cancels and clears it, so restartSeekTask is the way to start polling again after
   * the position changed.
   */
  private SeekUpdateTask seekTask;
  private HdcamerasFrameLayout playLayout;
  private PleaseWaitDialog downloadDialogInfo;
  private CameraInfo cameraInfo;
  private TextView summaryTextV;
  private TextView summaryTextH;
  private TextView guideTextH;
  private TextView guideTextV;
  private ImageView rapidPlayImgV;
  private ImageView rapidPlayImgH;
  private ImageView normalImgV;
  private ImageView normalImgH;
  private ImageView digestImgV;
  private ImageView digestImgH;
  private LinearLayout rapidPlayLayoutV;
  private LinearLayout rapidPlayLayoutH;
  private LinearLayout normalLayoutV;
  private LinearLayout normalLayoutH;
  private LinearLayout digestLayoutV;
  private LinearLayout digestLayoutH;
  private ImageView presetImgV;
  private ImageView presetImgH;
  private RelativeLayout modeChangeLayoutH;
  private LinearLayout modeChangeLayoutV;
  private LinearLayout transferLayoutV;
  private LinearLayout transferLayoutH;
  private View loadingV;
  /**
   * True from the stream start callback onEvent until onCompleted or the end of a file in mode 0.
   * While it is true, showCommonErrDialog marks the rating tracker's stream as active.
   */
  private boolean streamActive;
  private LinearLayout downloadLayoutV;
  private LinearLayout downloadLayoutH;
  private HdcamerasLoadingView loadingView;
  private ImageView thumbnail;
  private LinearLayout bsNameLayout;
  private LinearLayout camNameLayout;
  private LinearLayout actionButtonsV;
  private LinearLayout actionButtonsH;
  private CountDownTimer controlsTimer;
  private ImageView landscapeIcon;
  /**
   * File being played, loaded from the HdCamerasPlaySelectItem property in onCreate.
   * updateRecordData overwrites its fields in place when moving to another file, and request
   * payloads read its filePath at the moment they are built, so recordData must be moved before a
   * control for the new file is sent.
   */
  private RecordItem recordData;
  /**
   * Mute state in effect. The chained modes force it to true; in mode 0 it follows the file's mute
   * flag, the saved setting and the user's toggle.
   */
  private boolean muted;
  private DialogFragment progressDialog;
  /**
   * Set by stopPlay. onPause skips its own stop-and-return-home while a stop is already under way.
   */
  private boolean stopRequested;
  private ImageView downloadImgV;
  private ImageView downloadImgH;
  private int presetThumbWidthV;
  private int presetThumbWidthH;
  private RelativeLayout presetLayoutV;
  private RelativeLayout presetLayoutH;
  /**
   * Positions whose start or control request failed with 727 in digest mode. It is created in
   * onCreate only for digest mode or device kind two, and the previous-file button reads it to
   * refuse moving onto such files.
   */
  private SparseBooleanArray deletedRecords;
  RatingTracker ratingTracker = new RatingTracker();
  HdCameraToolbarFragment toolbarFragment = null;
  /**
   * Position shown on the seek bar. In mode 0 it is the value reported by getVideoPlayPos; in the
   * chained modes it is in segment units over the whole chain. The poller writes it from a pool
   * thread and the UI thread reads it.
   */
  private int seekPos = 0;
  /**
   * Last position reading the poller compared against; a new reading is only processed when it
   * differs, and it is the reference for spotting stale readings after a seek.
   */
  private int lastPosInfo = 0;
  /**
   * preMoveSeekPos and afterMoveSeekPos bracket one seek-bar drag; their difference is added to
   * totalMoveSeekPos, which goes back to 0 when the seek state is reset or playback starts over.
   */
  private int preMoveSeekPos = 0;
  private int afterMoveSeekPos = 0;
  private int totalMoveSeekPos = 0;
  private SurfaceHolder surfaceHolder = null;
  private LinearLayout toolbarBottomV = null;
  private View verticalHeader = null;
  private View verticalFooter = null;
  private FrameLayout moveLayoutTop = null;
  private LinearLayout moveLayoutUnder = null;
  private ImageView playbackTimeV = null;
  private ImageView playbackTimeH = null;
  private TextView recordingKindV = null;
  private TextView recordingKindH = null;
  private TextView timePositionV = null;
  private TextView timePositionH = null;
  private TextView timeTextV = null;
  private TextView dateTextV = null;
  private TextView timeTextH = null;
  private TextView dateTextH = null;
  private TextView currentPlaybackTextV = null;
  private TextView currentPlaybackTextH = null;
  private ImageView muteImgV = null;
  private ImageView muteImgH = null;
  private LinearLayout muteLayoutV = null;
  private LinearLayout muteLayoutH = null;
  private ImageView trashImgV = null;
  private ImageView trashImgH = null;
  private View playLayoutV = null;
  private View playLayoutH = null;
  private View pauseLayoutV = null;
  private View pauseLayoutH = null;
  private SeekBar seekBarV = null;
  private SeekBar seekBarH = null;
  private ImageView protectImgV = null;
  private ImageView protectImgH = null;
  private LinearLayout transferLayout = null;
  private ImageView pauseImgV = null;
  private ImageView pauseImgH = null;
  private ImageView nextImgV = null;
  private ImageView nextImgH = null;
  private ImageView forwardImgV = null;
  private ImageView forwardImgH = null;
  private ImageView transferImgV = null;
  private ImageView transferImgH = null;
  private ImageView transferStatusImgV = null;
  private ImageView transferStatusImgH = null;
  /**
   * Holds the current file's record time, used for the end check and the duration label, plus the
   * delete flag that makes the 30310 response send the delete request.
   */
  private HdcamerasRecordingPlayActivity.ResponseFlag recordTimeInfo = null;
  private TextView cameraNameTxtH = null;
  private TextView baseNameTxtH = null;
  /**
   * Stream action applied by applyStreamingState when a 30309 response arrives. 1 starts the
   * stream and sends control; 2 (set by startPlay) and 3 (set by restartPlay) only send control. 4
   * is stored when playback ends and has no case there, and the value goes back to 0 after each
   * application.
   */
  private int streamCommand = 0;
  /**
   * Protection of the current file. 1 shows the lock icon and disables delete; 0 shows the unlock
   * icon.
   */
  private int protectState = 1;
  /**
   * Value asked for by the last 30312 request. 2 means no protect request is waiting, and the
   * protect button sends a new request only in that state.
   */
  private int pendingProtectState = 2;
  /**
   * Forwarding state drawn by the transfer icon. 1 shows the forward arrow, 2 the reservation
   * check and 0 the plain icon; any other value makes updateButtonImages hide the transfer
   * controls.
   */
  private int digaForwardState = 1;
  /**
   * Chosen from the file's forwarding value when 30824 is sent, and read back when notify 31210
   * reports success to pick the new value. Target 0 gives 1, target 1 gives 0 and target 2 gives
   * 1.
   */
  private int digaForwardTarget = 0;
  private String fileStatusText = "";
  /**
   * Pending action for when the relay restart dialog is answered. 1 means playback was paused for
   * the dialog and restarts, 2 means a seek happened behind the dialog and playback restarts at
   * the new position, 3 means it was already paused and stays paused, and 0 means nothing is
   * pending.
   */
  private int resumeModeInDialog = 0;
  /**
   * Orientation last laid out, so onConfigurationChanged rebuilds the layout only when the
   * orientation really flips.
   */
  private boolean lastLandscape = false;
  /**
   * 0 plays the one file with seeking. 1 chains quick summary files at 2 frames per second. 2
   * steps through the list one index at a time (digest). savePlaybackMode copies the value into
   * recordData, which the start request reads.
   */
  private int playbackMode = 0;
  private final int stateRestart = 3;
  private final int stateFinish = 6;
  private final int stateRepeat = 2;
  private final int stateSeek = 4;
  private final int stateStop = 5;
  private final int stateEnd = 6;
  /**
   * Direction of the last file move. 0 goes toward lower list indexes (next button), 1 toward
   * higher indexes (previous button), and -1 is set by mode switches. Chains run from high index
   * to low, and index 0 is never played in a chain.
   */
  private int moveDirection = -1;
  private ArrayList<RecordItem> recordList = new ArrayList<>();
  /**
   * Seek-bar units given to each chained file, seekBarRange divided by totalFilePlayBack.
   */
  private int timePerSegment = 0;
  private int currentSeekPosQuick = 0;
  /**
   * Frame rate from the last 30308 response, 2 until one arrives. setVideoFramerate applies it in
   * modes 0 and 2.
   */
  private int frameRate = 2;
  /**
   * Set when a move toward lower indexes would reach index 0. It tells the caller to finish the
   * chain instead of sending a control for another file, and the caller clears it.
   */
  private boolean isEndQuickSummary = false;
  private int totalFilePlayBack = 0;
  private boolean hasQuickSummaryFiles = false;
  /**
   * How many chained files come before the current one, from countDigestFilesFrom. Multiplied by
   * timePerSegment it gives where the current file's segment starts on the bar.
   */
  private int indexQuickSummary = 0;
  private int controlCode = 0;
  private boolean finishedQuickSummary = false;
  /**
   * Set by the next and previous buttons before their pause. The 30309 response to control 1 with
   * this set sends control 4 to load the newly chosen file. Completion handling skips its
   * automatic advance once while it is set.
   */
  private boolean flagStop = false;
  /**
   * Mute choice made with the mute button in mode 0. It is kept across mode switches so
   * updateUIQuickSummary can apply it again.
   */
  private boolean userMuted = true;
  /**
   * True from sending control 4 for another chained file until a 30309 response in a chained mode
   * clears it. Meanwhile the poller creeps the bar forward instead of trusting readings that may
   * still belong to the previous file.
   */
  private boolean waitingNextFile = false;
  private int lastPosQuickSummary = 0;
  /**
   * True when the activity opened in a chained mode. The first switch to mode 0 copies the file's
   * mute flag into userMuted and clears it.
   */
  private boolean resetMuteOnFirstLoad = false;
  private boolean wasTouching = false;
  private boolean streamStarted = false;
  private boolean isDigestMode = false;
  /**
   * Set when play-finish notify 31214 arrives before the stream started. onEvent then runs
   * playNextRunnable at once instead of waiting for the delay.
   */
  private boolean waitingStreamStart = false;
  private int digestSeekBase = 0;
  private int digestIndex = 0;
  private int digestStep = 0;
  private int digestLimit = 0;
  private int digestCount = 0;
  private int digestReserved = 0;
  private int digestReserved2 = 0;
  private int digaUnused = 0;
  /**
   * Detection marks of the current file. They are rebuilt from 30308 and 30309 responses for
   * device kinds six and two and drawn above the seek bar.
   */
  private List<DetectionItem> detectionList = new ArrayList<>();
  private boolean isForeground = false;
  private boolean downloading = false;
  /**
   * True while the storage permission dialog is open. onPause then does not stop playback, and
   * returnHomeInBack defers its home return.
   */
  private boolean permissionPending = false;
  private boolean homeReturnPending = false;
  /**
   * Makes the onResume that follows the permission dialog skip resending start request 30308.
   */
  private boolean permissionAsked = false;
  /**
   * Set once a 30308 response succeeds. Digest navigation and the digest-to-normal switch wait for
   * it.
   */
  private boolean startPlaySucceeded = false;
  /**
   * Whether the last 30309 succeeded. The play button does not restart a finished digest chain
   * while it is false.
   */
  private boolean controlPlayOkFlag = true;
  /**
   * Set when the digest button switches to mode 0 before start succeeded. The successful 30308
   * response then sends control 6 for it.
   */
  private boolean digestToNormalPending = false;
  /**
   * When true, the detection markers are cleared before they are rebuilt. Play, pause and seek set
   * it false.
   */
  private boolean resetSeekOnLayout = true;
  /**
   * Main-thread handler that delays or posts playNextRunnable; stopPlay removes any pending run.
   */
  private Handler handler = new Handler();
  /**
   * Moves on to the next quick summary file once the current one has finished.
   */
  private Runnable playNextRunnable = new Runnable() {
    @Override
    public void run() {
      // Only the chained modes advance, and a paused chain waits until play is pressed.
      if (playbackMode != 0) {
        if (playingState == 1) {
          return;
        }
        // The current file is the last of the chain (the index counts from 0), so playback is
        // stopped instead of advanced.
        if (totalFilePlayBack - 1 == indexQuickSummary) {
          CameraLogger.info("REC021 Special play is finish");
          finishedQuickSummary = true;
          streamCommand = 4;
          networkManager.stopPlayback();
          return;
        }
        CameraLogger.info("REC021 Special play send play next file stop = " + flagStop);
        // A pending next or previous move owns the file change, so the automatic advance is
        // skipped once and the flag cleared.
        if (!flagStop) {
          // Moves recordData to the next chained file; when none remains, isEndQuickSummary asks
          // for a stop instead.
          updateRecordDataPlayQuickSummary();
          if (isEndQuickSummary) {
            networkManager.stopPlayback();
            isEndQuickSummary = false;
          } else {
            networkManager.stopKeepAlive();
            currentSeekPosQuick = 0;
            waitingNextFile = true;
            // Control 4 at position 0 plays the file now named in recordData from its start.
            sendControlWithPosition(4, 0);
          }
        }
        flagStop = false;
      }
    }
  };
  private boolean downloadCanceled = false;
  /**
   * Set by stopPlay. It blocks button clicks and makes touches on the mode 0 seek bar disable it.
   */
  private boolean processingStop = false;
  AlphaAnimation blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
  /**
   * Usable track width of the seek bar, measured on the first layout pass after a marker draw
   * request and then reused for marker placement.
   */
  private int presetWidthV = 0;
  private int presetWidthH = 0;

  public HdcamerasRecordingPlayActivity() {
  }

  /**
   * Adjusts auto-hide before a click is handled. The file action buttons cancel the timer when not
   * playing and do nothing more while playing. The play button starts the timer when not playing
   * and then falls into the default case, which shows the controls briefly as for every other
   * view.
   */
  private void controlVisibilityForView(int viewId) {
    switch (viewId) {
      case R.id.img_download_horizontal:
      case R.id.img_download_vertical:
      case R.id.recording_mute_img_h:
      case R.id.recording_mute_img_v:
      case R.id.recording_protection_img_h:
      case R.id.recording_protection_img_v:
      case R.id.recording_transfer_img_h:
      case R.id.recording_transfer_img_v:
      case R.id.recording_trash_img_h:
      case R.id.recording_trash_img_v:
        if (playingState != 0) {
          cancelAutoHide();
          return;
        }
        break;
      case R.id.recording_play_img_h:
      case R.id.recording_play_img_v:
        if (playingState != 0) {
          startAutoHide();
        }
      default:
        showControlsTemporarily();
        break;
    }
  }

  /**
   * Switches between loadingV and loadingView, giving the second the opposite visibility. Nothing
   * changes until the stream has started.
   */
  private void setThumbnailVisibility(int visibleType) {
    CameraLogger.info("REC021 PlayBack setVisibleThumbnail visibility = " + visibleType);

    if (playingState == 1 && visibleType == View.VISIBLE) {
      // Paused playback keeps the thumbnail hidden
      visibleType = View.GONE;
    }

    if (isStreamStarted()) {
      loadingV.setVisibility(visibleType);
      loadingView.setVisibility(
          visibleType != View.VISIBLE ? View.VISIBLE : View.GONE);
    }
  }

  private void setSeekPos(int pos) {
    this.seekPos = pos;
  }

  /**
   * Moves both seek bars and time labels. Negative values are ignored, and before the stream
   * starts only 0 is accepted, so a reset still shows. The chained modes show 00:00 because their
   * bar is not a time scale.
   */
  private void refreshSeekBar(int value) {
    CameraLogger.info("REC021 refleshSeekBar in. mIsStreamStarted = " + streamStarted);

    if (value >= 0 && (streamStarted || value == 0)) {
      CameraLogger.debug("SeekBar pos: " + value);
      seekBarV.setProgress(value);
      seekBarH.setProgress(value);
      String minutes = CameraSettings.formatMinutes(value);
      if (playbackMode == 0) {
        timePositionV.setText(minutes);
        timePositionH.setText(minutes);
        return;
      }
      timePositionV.setText("00:00");
      timePositionH.setText("00:00");
      return;
    }
    CameraLogger.info("REC021 refleshSeekBar not start seekbar");
  }

  /**
   * Keeps the screen on while playing (0) and releases it when finished (2). Pausing (1) leaves
   * the flag as it was.
   */
  private void setPlayState(int playState) {
    CameraLogger.info("setPlayState: " + playState);
    playingState = playState;
    if (playState == 0) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      return;
    }
    if (playState == 2) {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  /**
   * Maps a failing result code to a reaction. 721 stops playback; 722, 723 and 725 show the SD
   * card dialog variant for the camera kind; 727 shows the no-file dialog; anything else shows the
   * common error. A notify without its result field defaults to 725 in handleNotifyResult and so
   * lands on the SD card dialog.
   */
  private void checkCommonSdStatus(int result) {
    CameraLogger.info("Playback commonSdCheck status = " + result);
    DialogType dialogType;
    switch (result) {
      case 721:
        stopPlay();
        return;
      case 722:
      case 723:
      case 725:
        dialogType = !appSettings.isBsCameraWithoutUserSelected()
            ? DialogType.DIA059_SD_CARD_STATUS_FAILED : DialogType.DIA127_SD_CARD_STATUS_FAILED;
        break;
      case 727:
        dialogType = DialogType.DIA078_RECORDINGPLAY_FAILED_NO_FILE;
        break;
      default:
        showCommonErrDialog(null);
        return;
    }
    showDialogOfType(dialogType);
  }

  /**
   * Searches from positionFile down for the nearest quick summary file. It returns 0 when the
   * search reaches index 0 or the position is out of range. With entries 3 and 2 not summaries and
   * entry 1 a summary, a call with 3 returns 1.
   */
  private int findQuickSummaryIndex(int positionFile) {
    if (positionFile < recordList.size()) {
      if (positionFile <= 0) {
        return 0;
      }
      for (int index = positionFile; index >= 0; index--) {
        if (index == 0) {
          return 0;
        }
        if (recordList.get(index).isQuickSummary()) {
          return index;
        }
      }
      return positionFile;
    }
    return 0;
  }

  /**
   * Counts chained files from the end of the list down to startIndex, taking every file when the
   * record is in mode 2 and only quick summary files otherwise, then subtracts one for the current
   * file. With six entries all chained and startIndex 3, indexes 5, 4 and 3 count, so the result
   * is 2: two files were played before the current one.
   */
  private int countDigestFilesFrom(int startIndex) {
    int count = 0;
    for (int index = recordList.size() - 1; index >= startIndex; index--) {
      RecordItem fileVideoItem = recordList.get(index);
      if (recordData.getPlaybackMode() == 2 || fileVideoItem.isQuickSummary()) {
        count++;
      }
    }
    return count > 0 ? count - 1 : count;
  }

  /**
   * Copies the file at newPosition into recordData in place and publishes it as the selected item.
   * Everything that reads recordData afterwards (the path for the next control, labels, thumbnail)
   * sees the new file. playbackMode is saved as 0 in mode 0, otherwise as 2 on device kind six and
   * 1 on other kinds.
   */
  private void updateRecordData(int newPosition) {
    CameraLogger.info("updateRecordData position = " + newPosition);

    try {
      RecordItem fileVideo = recordList.get(newPosition);
      if (fileVideo == null) {
        return;
      }
      recordData.put("recordDate", fileVideo.getRecordDate());
      recordData.put("recordKind", fileVideo.getRecordKind());
      recordData.put("withSensorDetection", fileVideo.getWithSensorDetection());
      recordData.put("withPersonDetection", fileVideo.getWithPersonDetection());
      recordData.put("recordTime", fileVideo.getRecordTime());
      recordData.put("filePath", fileVideo.getFilePath());

      if (playbackMode == 0) {
        recordData.put("playbackMode", 0);
      } else {
        recordData.put("playbackMode", appSettings.isDeviceKindSix() ? 2 : 1);
      }

      int protect = fileVideo.getFileProtected();
      recordData.put("fileProtected", protect);
      int mute = fileVideo.isMuted() ? 1 : 0;
      recordData.put("isMute", mute);
      recordData.put("recordingDataPosition", newPosition);
      recordData.put("recordSizeList", recordData.getRecordSizeList());
      recordData.put("digaFowarding", fileVideo.getDigaForwarding());
      // A newly loaded file is not a deleted one, so the flag read by the list screen is cleared.
      recordData.put("recordingDataIsDeleted", false);
      recordData.put("isQuickSummary", fileVideo.getQuickSummary());

      appSettings.putProperty("HdCamerasPlaySelectItem", (Object) recordData);
      CameraLogger.info("REC021 Playback after updateRecordData file = " + recordData.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Moves recordData one entry down (playState 0, the next button) or up (the previous button) in
   * the list. Going down to index 0 sets isEndQuickSummary and leaves recordData unchanged; going
   * up past the end also leaves it unchanged.
   */
  private void handleDataNextForwardForDigestMode(int playState) {
    int positionFile = recordData.getRecordingDataPosition();
    CameraLogger.info("hanldeDataNextForwardForDigestMode playState = " + playState);
    int newPosition;
    if (playState == 0) {
      newPosition = positionFile - 1;
      if (newPosition <= 0) {
        isEndQuickSummary = true;
        return;
      }
    } else {
      newPosition = positionFile + 1;
    }
    CameraLogger.info("hanldeDataNextForwardForDigestMode mNewPosition = " + newPosition);
    if (newPosition < recordList.size()) {
      if (newPosition <= 0) {
        return;
      }
      CameraLogger.info("hanldeDataNextForwardForDigestMode " + recordList.size());
      updateRecordData(newPosition);
    }
  }

  private void setTextBothViews(int vertResId, int horizResId, String text) {
    ((TextView) findViewById(vertResId)).setText(text);
    ((TextView) findViewById(horizResId)).setText(text);
  }

  /**
   * A label resource of 0 clears both views.
   */
  private void setRecordingKindText(RecordItem recordItem) {
    if (recordItem != null) {
      int stringResource = recordItem.getRecordKindLabelRes();
      if (stringResource == 0) {
        recordingKindV.setText("");
        recordingKindH.setText("");
        return;
      }
      CameraLogger.info("Hdcam18 BT log start at setTextRecordingKind() func with stringId = "
          + getResources().getString(stringResource));
      recordingKindV.setText(stringResource);
      recordingKindH.setText(stringResource);
    }
  }

  /**
   * Acts on notifies forwarded by notifyWebSocketNotify. 31204 is a finished delete, 31210 a
   * finished forwarding, 31214 a file played to its end, and the default branch (31208) a finished
   * protection. A successful delete stops playback. Failures of 31204, 31210 and the default
   * branch fall through to checkCommonSdStatus.
   */
  private void handleNotifyResult(int notifyCode, JSONObject resData) throws JSONException {
    int result;
    switch (notifyCode) {
      case 31204:
        result = resData.getJSONObject("data").optInt("deleteResult", 725);
        if (result == 0) {
          // The deleted flag is set only when the screen came from the list and the record already
          // carries that key.
          if (appController.getScreenSource() == ScreenId.HDCAMERAS_REC_PLAY_FROM_LIST
              && recordData.has("recordingDataIsDeleted")) {
            try {
              recordData.put("recordingDataIsDeleted", true);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
          stopPlay();
          return;
        }
        break;
      case 31210:
        result = resData.getJSONObject("data").optInt("downloadResult", 725);
        CameraLogger.info("notifyCompleted result = " + result);
        if (result == 0) {
          if (recordData.has("digaFowarding")) {
            // digaForwardTarget was chosen in sendRequest(30824) from the value before the
            // request.
            if (digaForwardTarget == 0) {
              digaForwardState = 1;
              recordData.put("digaFowarding", 1);
            } else if (digaForwardTarget == 1) {
              recordData.put("digaFowarding", 0);
              digaForwardState = 0;
            } else {
              recordData.put("digaFowarding", 1);
              digaForwardState = 1;
            }
          }
          updateButtonImages();
          saveRecordState();
          return;
        }
        break;
      case 31214:
        // A finish notify before the stream started is deferred. playNextRunnable runs after 5
        // seconds, or sooner from onEvent once the stream starts.
        if (!streamStarted) {
          CameraLogger.info("REC021 Special play AVF quick summary file finish while not streaming");
          waitingStreamStart = true;
          handler.postDelayed(playNextRunnable, 5000L);
          return;
        }
        waitingStreamStart = false;
        int playResult = resData.getInt("result");
        CameraLogger.info(
            "REC021 PlayBack notifyCompleted HdcamerasNetworkInterface.AVF_EVENT_PLAY_FINISH result = "
                + playResult + ", jsonData = " + resData);
        CameraLogger.info(
            "REC021 PlayBack notifyCompleted AVF_EVENT_PLAY_FINISH indexFilePlayQuickSummary = "
                + indexQuickSummary + ", positionFile = " + recordData.getRecordingDataPosition()
                + ", mFlagStop = " + flagStop);
        if (playResult == 0) {
          // In mode 0 the end of a file is detected by the poller reaching the record time, so
          // this notify is ignored.
          if (playbackMode == 0) {
            return;
          }
          if (playingState == 1) {
            return;
          }
          // Same decision as playNextRunnable: end the chain on its last file, otherwise load the
          // next one unless a manual move is pending.
          if (!flagStop) {
            if (playbackMode != 0 && totalFilePlayBack - 1 == indexQuickSummary) {
              CameraLogger.info("REC021 PlayBack notifyCompleted play finish");
              finishedQuickSummary = true;
              streamCommand = 4;
              networkManager.stopPlayback();

              // Puts the bar at its full range, timePerSegment times totalFilePlayBack, for
              // example 25000 × 4 = 100000.
              setSeekPos(timePerSegment * totalFilePlayBack);
              seekBarV.setProgress(timePerSegment * totalFilePlayBack);
              seekBarH.setProgress(timePerSegment * totalFilePlayBack);
              setPlayState(2);
              setAudioControl3(3);
              updateButtonImages();
              cancelAutoHide();
              LinearLayout actionButtonsLayout =
                  isLandscape() ? actionButtonsH : actionButtonsV;
              actionButtonsLayout.setVisibility(View.VISIBLE);

              if (isLandscape()) {
                moveLayoutTop.setVisibility(View.VISIBLE);
                moveLayoutUnder.setVisibility(View.VISIBLE);
              }
            } else {
              CameraLogger.info("REC021 PlayBack notifyCompleted to send play next file mFlagStop = "
                  + flagStop + ", isEndQuickSummary = " + isEndQuickSummary);

              updateRecordDataPlayQuickSummary();
              if (isEndQuickSummary) {
                setPlayState(2);
                networkManager.stopPlayback();
                updateButtonImages();
                isEndQuickSummary = false;
              } else {
                // Keep-alive is stopped while the control for the next file is outstanding.
                networkManager.stopKeepAlive();
                currentSeekPosQuick = 0;
                waitingNextFile = true;

                updateTextDateTime();

                sendControlWithPosition(4, 0);
              }
            }
          }
          flagStop = false;
        } else {
          showCommonErrDialog(null);
        }
        stopBitrateMonitoring();
        return;
      default:
        // pendingProtectState holds the value sent with 30312. On success it becomes the shown
        // state, and 2 marks that no protect request is waiting.
        result = resData.getJSONObject("data").optInt("protectResult", 725);
        if (result == 0) {
          if (appController.getScreenSource() == ScreenId.HDCAMERAS_REC_PLAY_FROM_LIST
              && recordData.has("fileProtected")) {
            recordData.put("fileProtected", pendingProtectState);
          }
          protectState = pendingProtectState;
          pendingProtectState = 2;
          updateButtonImages();
          saveRecordState();
          return;
        }
        break;
    }
    checkCommonSdStatus(result);
  }

  /**
   * Stores the dialog's title in dialogTag. onClick and the SD checks compare that tag with type
   * names to find which dialog is showing.
   */
  private void showDialogOfType(DialogType type) {
    DialogConfig dialogInfo = new HdcamerasDialogFactory(type);
    dialogTag = dialogInfo.getTitle();
    new DialogPresenter(this, dialogInfo).show();
    CameraLogger.info("show dialog tag : " + dialogTag);
  }

  /**
   * Toggles the controls on each new finger-down on the video. When the controls are hidden,
   * playback is paused or finished, or loading is shown, it shows them, with auto-hide running
   * only while playing; this is skipped in a chained mode before the stream starts. Otherwise it
   * hides both panels and stops auto-hide. wasTouching keeps a repeated down with no other action
   * in between from toggling twice.
   */
  private void handleTouchAction(View v, MotionEvent event) {
    boolean touching = false;
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touching = true;
        if (!wasTouching) {
          if (actionButtonsH.getVisibility() != View.VISIBLE
              && actionButtonsV.getVisibility() != View.VISIBLE
              || 1 == playingState
              || playingState == 2
              || loadingV.getVisibility() != View.GONE) {
            if (1 != playingState && playingState != 2) {
              startAutoHide();
            } else {
              cancelAutoHide();
            }
            if (!streamStarted && playbackMode != 0) {
              break;
            }
            showControlsTemporarily();
            break;
          }
          actionButtonsH.setVisibility(View.GONE);
          actionButtonsV.setVisibility(View.GONE);

          if (isLandscape()) {
            moveLayoutTop.setVisibility(View.GONE);
            moveLayoutUnder.setVisibility(View.GONE);
          }

          cancelAutoHide();
        }
        break;
      default:
        break;
    }
    wasTouching = touching;
  }

  /**
   * Like pausePlay, except the state stays 1 only if already paused and otherwise becomes 0. The
   * next and previous buttons rely on that state in the 30309 response to control 1 to decide
   * whether the newly chosen file ends up playing or paused.
   */
  private void pauseBeforeMove() {
    CameraLogger.info("pause");
    if (playingState == 1) {
      setPlayState(1);
    } else {
      setPlayState(0);
    }
    sendPlayControl(1, 0);
    stopSeekTask();
    networkManager.stopPlayback();
    setAudioControl3(3);
  }

  private void refreshAfterRotation() {
  }

  /**
   * Redraws icons from playingState, muted, protectState and digaForwardState. Delete is disabled
   * while protected, and re-enabled only in mode 0 once loading is hidden or playback is paused.
   * Transfer icons show the forwarding state when the file is in mode 0 with loading not visible,
   * or when the camera has no registration; otherwise they are drawn disabled.
   */
  private void updateButtonImages() {
    CameraLogger.info("mPlayingState = " + playingState);
    switch (playingState) {
      case 0:
        playLayoutV.setVisibility(View.GONE);
        playLayoutH.setVisibility(View.GONE);
        pauseLayoutV.setVisibility(View.VISIBLE);
        pauseLayoutH.setVisibility(View.VISIBLE);
        break;
      case 1:
      case 2:
        playLayoutV.setVisibility(View.VISIBLE);
        playLayoutH.setVisibility(View.VISIBLE);
        pauseLayoutV.setVisibility(View.GONE);
        pauseLayoutH.setVisibility(View.GONE);
        break;
      default:
        break;
    }

    if (muted) {
      muteImgH.setImageResource(R.drawable.hdcameras_selector_sound_off_h);
      muteImgV.setImageResource(R.drawable.hdcameras_selector_sound_off);
    } else {
      muteImgH.setImageResource(R.drawable.hdcameras_selector_sound_on_h);
      muteImgV.setImageResource(R.drawable.hdcameras_selector_sound_on);
    }

    if (protectState == 1) {
      protectImgH.setImageResource(R.drawable.hdcameras_selector_lock_wh);
      protectImgV.setImageResource(R.drawable.hdcameras_selector_lock);
      trashImgV.setEnabled(false);
      trashImgH.setEnabled(false);
    } else {
      protectImgH.setImageResource(R.drawable.hdcameras_selector_unlock_wh);
      protectImgV.setImageResource(R.drawable.hdcameras_selector_unlock);
      if (loadingV.getVisibility() == View.GONE || playingState == 1) {
        trashImgV.setEnabled(playbackMode == 0);
        trashImgH.setEnabled(playbackMode == 0);
      }
    }

    boolean digaCapable = cameraInfo != null ? cameraInfo.isDigaRegistered() : false;

    if ((recordData.getPlaybackMode() == 0 && loadingV.getVisibility() != View.VISIBLE) || !digaCapable) {
      CameraLogger.info("notifyCompleted mFileDIGA = " + digaForwardState);
      if (digaForwardState == 1) {
        transferImgV.setImageResource(R.drawable.hdcameras_diga_forward_arrow);
        transferImgH.setImageResource(R.drawable.hdcameras_diga_forward_arrow_wh);
      } else if (digaForwardState == 2) {
        transferImgV.setImageResource(R.drawable.hdcameras_diga_reservation_check);
        transferImgH.setImageResource(R.drawable.hdcameras_diga_reservation_check_wh);
      } else if (digaForwardState == 0) {
        transferImgV.setImageResource(R.drawable.diga);
        transferImgH.setImageResource(R.drawable.diga_wh);
      } else {
        transferStatusImgV.setVisibility(View.GONE);
        transferStatusImgH.setVisibility(View.GONE);
        transferLayoutV.setVisibility(View.GONE);
        transferLayoutH.setVisibility(View.GONE);
      }
      return;
    }
    transferImgV.setEnabled(false);
    transferImgH.setEnabled(false);
    transferImgV.setImageResource(R.drawable.diga_disable);
    transferImgH.setImageResource(R.drawable.diga_wh_disable);
  }

  /**
   * Called from the 30309 response, so the stream action follows the device's acceptance of the
   * control. streamCommand is cleared so that one command is applied only once.
   */
  private void applyStreamingState() {
    CameraLogger.info("streamingControl");
    String deviceMode;
    switch (streamCommand) {
      case 1:
        CameraLogger.info("state:STATE_PLAY_START");
        networkManager.startPlayStream();
        networkManager.sendPlayControl();
        break;
      case 2:
        deviceMode = "state:STATE_PLAY_REPEAT";
        CameraLogger.info(deviceMode);
        networkManager.sendPlayControl();
        break;
      case 3:
        deviceMode = "state:STATE_PLAY_RESTART";
        CameraLogger.info(deviceMode);
        networkManager.sendPlayControl();
        break;
      default:
        break;
    }
    streamCommand = 0;
  }

  /**
   * Inflates the layout, binds views and listeners, and fills labels from recordData. recordData
   * and the counts from countDigestTargets must therefore be set before it runs. Mode switch
   * controls are wired only when isBsCameraWithoutUserSelected holds. Delete, protect, download,
   * pause, mute and transfer start disabled until onEvent reports the stream.
   */
  private void initViews() {
    CameraLogger.info("[HD_CAMERA_LOG] viewSetting");
    setContentView(R.layout.hdcameras_recording_play_2);
    previewSurface = (SurfaceView) findViewById(R.id.play_surface);
    verticalHeader = findViewById(R.id.vertical_header);
    verticalFooter = findViewById(R.id.vertical_footer);
    toolbarBottomV = (LinearLayout) findViewById(R.id.hdcameras_toolbar_bottom_vertical);
    moveLayoutTop = (FrameLayout) findViewById(R.id.movelayouttop);
    moveLayoutUnder = (LinearLayout) findViewById(R.id.movelayoutunder);
    timePositionV = (TextView) findViewById(R.id.play_time_position_v);
    timePositionH = (TextView) findViewById(R.id.play_time_position_h);
    muteImgV = (ImageView) findViewById(R.id.recording_mute_img_v);
    muteImgH = (ImageView) findViewById(R.id.recording_mute_img_h);
    muteLayoutV = (LinearLayout) findViewById(R.id.ll_recording_mute_img_v);
    muteLayoutH = (LinearLayout) findViewById(R.id.ll_recording_mute_img_h);
    trashImgV = (ImageView) findViewById(R.id.recording_trash_img_v);
    trashImgH = (ImageView) findViewById(R.id.recording_trash_img_h);
    playLayoutV = findViewById(R.id.recording_play_layout_v);
    playLayoutH = findViewById(R.id.recording_play_layout_h);
    pauseLayoutV = findViewById(R.id.recording_pause_layout_v);
    pauseLayoutH = findViewById(R.id.recording_pause_layout_h);

    pauseImgV = (ImageView) findViewById(R.id.recording_pause_img_v);
    pauseImgH = (ImageView) findViewById(R.id.recording_pause_img_h);
    nextImgV = (ImageView) findViewById(R.id.recording_next_img_v);
    nextImgH = (ImageView) findViewById(R.id.recording_next_img_h);
    forwardImgV = (ImageView) findViewById(R.id.recording_forward_img_v);
    forwardImgH = (ImageView) findViewById(R.id.recording_forward_img_h);
    transferImgV = (ImageView) findViewById(R.id.recording_transfer_img_v);
    transferImgH = (ImageView) findViewById(R.id.recording_transfer_img_h);
    transferStatusImgH = (ImageView) findViewById(R.id.recording_status_transfer_img_h);

    seekBarV = (SeekBar) findViewById(R.id.play_seek_v);
    seekBarH = (SeekBar) findViewById(R.id.play_seek_h);

    cameraNameTxtH = (TextView) findViewById(R.id.recording_camera_name_txt_h);
    recordingKindV = (TextView) findViewById(R.id.tv_recording_kind_v);
    recordingKindH = (TextView) findViewById(R.id.tv_recording_kind_h);
    timeTextV = (TextView) findViewById(R.id.recording_time_text_v);
    timeTextH = (TextView) findViewById(R.id.recording_time_text_h);
    dateTextV = (TextView) findViewById(R.id.recording_date_text_v);
    dateTextH = (TextView) findViewById(R.id.recording_date_text_h);
    CameraLogger.info("mPlayStartTimeTxtV/mPlayStartDateTxtV " + timeTextV.getTextSize()
        + "/" + dateTextV.getTextSize());
    currentPlaybackTextV = (TextView) findViewById(R.id.recording_current_playback_text_v);
    currentPlaybackTextH = (TextView) findViewById(R.id.recording_current_playback_text_h);
    playLayout = (HdcamerasFrameLayout) findViewById(R.id.play_layout);
    protectImgV = (ImageView) findViewById(R.id.recording_protection_img_v);
    protectImgH = (ImageView) findViewById(R.id.recording_protection_img_h);

    loadingV = findViewById(R.id.loading_v);
    loadingView = (HdcamerasLoadingView) findViewById(R.id.txt_loading);
    thumbnail = (ImageView) findViewById(R.id.thumbnail);
    baseNameTxtH = (TextView) findViewById(R.id.recording_base_name_txt_h);
    bsNameLayout = (LinearLayout) findViewById(R.id.ll_bs_name);
    camNameLayout = (LinearLayout) findViewById(R.id.ll_cam_name);
    actionButtonsV = (LinearLayout) findViewById(R.id.hdcameras_toolbar_action_button_vertical);
    actionButtonsH = (LinearLayout) findViewById(R.id.hdcameras_toolbar_action_button_horizontal);

    downloadLayoutV = (LinearLayout) findViewById(R.id.layout_download_vertical);
    downloadLayoutH = (LinearLayout) findViewById(R.id.layout_download_horizontal);
    downloadImgV = (ImageView) findViewById(R.id.img_download_vertical);
    downloadImgH = (ImageView) findViewById(R.id.img_download_horizontal);
    presetImgV = (ImageView) findViewById(R.id.img_preset_v);
    presetImgH = (ImageView) findViewById(R.id.img_preset_h);
    presetLayoutV = (RelativeLayout) findViewById(R.id.layout_preset_v);
    presetLayoutH = (RelativeLayout) findViewById(R.id.layout_preset_h);

    landscapeIcon = (ImageView) findViewById(R.id.imageIcon_landscape_s);

    transferImgV.setOnClickListener(this);
    transferImgH.setOnClickListener(this);
    nextImgV.setOnClickListener(this);
    nextImgH.setOnClickListener(this);
    forwardImgV.setOnClickListener(this);
    forwardImgH.setOnClickListener(this);
    muteImgV.setOnClickListener(this);
    muteImgH.setOnClickListener(this);
    findViewById(R.id.recording_play_img_v).setOnClickListener(this);
    findViewById(R.id.recording_play_img_h).setOnClickListener(this);
    findViewById(R.id.recording_pause_img_v).setOnClickListener(this);
    findViewById(R.id.recording_pause_img_h).setOnClickListener(this);
    seekBarV.setOnSeekBarChangeListener(this);
    seekBarH.setOnSeekBarChangeListener(this);
    trashImgV.setOnClickListener(this);
    trashImgH.setOnClickListener(this);
    previewSurface.setOnTouchListener(this);
    protectImgV.setOnClickListener(this);
    protectImgH.setOnClickListener(this);
    downloadImgV.setOnClickListener(this);
    downloadImgH.setOnClickListener(this);

    surfaceHolder = previewSurface.getHolder();
    surfaceHolder.addCallback(this);

    if (!appSettings.isBsCameraWithoutUserSelected()) {
      currentPlaybackTextV.setVisibility(View.GONE);
      currentPlaybackTextH.setVisibility(View.GONE);
    } else {
      currentPlaybackTextV.setVisibility(View.VISIBLE);
      currentPlaybackTextH.setVisibility(View.VISIBLE);
    }

    recordTimeInfo = new ResponseFlag();

    updateThumbnail();

    // Update date time of video file
    setRecordingKindText(recordData);
    // Counter arguments count from the end of the list. With 10 records and position 8, the first
    // argument is 10 − 8 + 1 = 3 and the second is 10.
    String currentPlaybackText = String
        .format(getString(R.string.hdcameras_current_playback_file_videos),
            Integer.toString(recordData.getRecordSizeList() - recordData.getRecordingDataPosition() + 1),
            Integer.toString(recordData.getRecordSizeList()));
    currentPlaybackTextV.setText(currentPlaybackText);
    currentPlaybackTextH.setText(currentPlaybackText);

    String timeStr = recordData.getRecordDate();
    dateTextV.setText(CameraSettings.dateStringToDisplay(timeStr, true));
    timeTextV.setText(CameraSettings.dateTimeStringNoLocale(timeStr, true));
    dateTextH.setText(CameraSettings.dateStringToDisplay(timeStr, true));
    timeTextH.setText(CameraSettings.dateTimeStringNoLocale(timeStr, true));

    int mediaLimitTime = recordData.getRecordTime();
    recordTimeInfo.setRecordTime(mediaLimitTime);

    setTextBothViews(R.id.play_time_v, R.id.play_time_h,
        recordTimeInfo.getRecordTimeText());
    refreshSeekBar(seekPos);
    protectState = recordData.getFileProtected();

    summaryTextV = (TextView) findViewById(R.id.txt_recording_summary_v);
    summaryTextH = (TextView) findViewById(R.id.txt_recording_summary_h);
    guideTextH = (TextView) findViewById(R.id.txt_button_guide_h);
    guideTextV = (TextView) findViewById(R.id.txt_button_guide_v);
    rapidPlayImgV = (ImageView) findViewById(R.id.recording_rapidplay_img_v);
    rapidPlayImgH = (ImageView) findViewById(R.id.recording_rapidplay_img_h);
    normalImgV = (ImageView) findViewById(R.id.recording_normal_img_v);
    normalImgH = (ImageView) findViewById(R.id.recording_normal_img_h);
    digestImgV = (ImageView) findViewById(R.id.recording_digest_img_v);
    digestImgH = (ImageView) findViewById(R.id.recording_digest_img_h);
    rapidPlayLayoutV = (LinearLayout) findViewById(R.id.ll_recording_rapidplay_img_v);
    rapidPlayLayoutH = (LinearLayout) findViewById(R.id.ll_recording_rapidplay_img_h);
    normalLayoutV = (LinearLayout) findViewById(R.id.ll_recording_normal_img_v);
    normalLayoutH = (LinearLayout) findViewById(R.id.ll_recording_normal_img_h);
    digestLayoutV = (LinearLayout) findViewById(R.id.ll_recording_digest_img_v);
    digestLayoutH = (LinearLayout) findViewById(R.id.ll_recording_digest_img_h);
    modeChangeLayoutH = (RelativeLayout) findViewById(R.id.play_recording_mode_change_h);
    modeChangeLayoutV = (LinearLayout) findViewById(R.id.play_recording_mode_change_v);
    transferLayoutV = (LinearLayout) findViewById(R.id.ll_recording_transfer_img_v);
    transferLayoutH = (LinearLayout) findViewById(R.id.ll_recording_transfer_img_h);

    if (appSettings.isBsCameraWithoutUserSelected()) {
      rapidPlayImgV.setOnClickListener(this);
      rapidPlayImgH.setOnClickListener(this);
      normalImgV.setOnClickListener(this);
      normalImgH.setOnClickListener(this);
      digestImgV.setOnClickListener(this);
      digestImgH.setOnClickListener(this);

      setSeekTouchListeners();

      if (appSettings.isFeatureSixteenEnabled(appSettings.getBaseViannaId()) && hasQuickSummaryFiles) {
        if (recordData.getPlaybackMode() == 1) {
          summaryTextV.setVisibility(View.VISIBLE);
          summaryTextH.setVisibility(View.VISIBLE);

          normalLayoutV.setVisibility(View.GONE);
          normalLayoutH.setVisibility(View.GONE);

          modeChangeLayoutH.setVisibility(View.VISIBLE);
          rapidPlayLayoutH.setVisibility(View.VISIBLE);
          guideTextH.setVisibility(View.VISIBLE);
          guideTextH.setText(R.string.hdcameras_normal_playback);

          modeChangeLayoutV.setVisibility(View.VISIBLE);
          rapidPlayLayoutV.setVisibility(View.VISIBLE);
          guideTextV.setVisibility(View.VISIBLE);
          guideTextV.setText(R.string.hdcameras_normal_playback);
        } else {
          summaryTextV.setVisibility(View.GONE);
          summaryTextH.setVisibility(View.INVISIBLE);

          modeChangeLayoutV.setVisibility(View.VISIBLE);
          modeChangeLayoutH.setVisibility(View.VISIBLE);
          normalLayoutV.setVisibility(View.VISIBLE);
          normalLayoutH.setVisibility(View.VISIBLE);
          guideTextH.setVisibility(View.VISIBLE);
          guideTextH.setText(R.string.hdcameras_timeline_summary);

          rapidPlayLayoutH.setVisibility(View.GONE);
          rapidPlayLayoutV.setVisibility(View.GONE);
          guideTextV.setVisibility(View.VISIBLE);
          guideTextV.setText(R.string.hdcameras_timeline_summary);
        }
      } else if (isDigestMode) {
        CameraLogger.info("isFilePlayDigest");
        if (recordData.getPlaybackMode() == 2) {
          summaryTextV.setVisibility(View.VISIBLE);
          summaryTextH.setVisibility(View.VISIBLE);
          summaryTextV.setText(R.string.hdcameras_degist_playback);
          summaryTextH.setText(R.string.hdcameras_degist_playback);

          normalLayoutV.setVisibility(View.GONE);
          normalLayoutH.setVisibility(View.GONE);

          modeChangeLayoutH.setVisibility(View.VISIBLE);
          digestLayoutH.setVisibility(View.VISIBLE);
          guideTextH.setVisibility(View.VISIBLE);
          guideTextH.setText(R.string.hdcameras_normal_playback);

          modeChangeLayoutV.setVisibility(View.VISIBLE);
          digestLayoutV.setVisibility(View.VISIBLE);
          guideTextV.setVisibility(View.VISIBLE);
          guideTextV.setText(R.string.hdcameras_normal_playback);

          nextImgH.setVisibility(View.VISIBLE);
          nextImgV.setVisibility(View.VISIBLE);
          forwardImgH.setVisibility(View.VISIBLE);
          forwardImgV.setVisibility(View.VISIBLE);
        } else {
          summaryTextV.setVisibility(View.GONE);
          summaryTextH.setVisibility(View.INVISIBLE);
          modeChangeLayoutV.setVisibility(View.GONE);
          modeChangeLayoutH.setVisibility(View.GONE);
          guideTextH.setVisibility(View.GONE);
          guideTextV.setVisibility(View.GONE);
        }
      } else {
        modeChangeLayoutH.setVisibility(View.GONE);
        guideTextH.setVisibility(View.GONE);
        modeChangeLayoutV.setVisibility(View.GONE);
        guideTextV.setVisibility(View.GONE);
        summaryTextH.setVisibility(View.INVISIBLE);
      }

      if (playbackMode != 0) {
        disableDigestControls();
      }

      updateModeButtonsEnabled();
      guideTextH.setOnClickListener(this);
      guideTextV.setOnClickListener(this);
    } else {
      nextImgV.setVisibility(View.INVISIBLE);
      nextImgH.setVisibility(View.INVISIBLE);
      forwardImgV.setVisibility(View.INVISIBLE);
      forwardImgH.setVisibility(View.INVISIBLE);
      summaryTextH.setVisibility(View.INVISIBLE);
    }

    disableButtons();

    CameraLogger.info("REC log start at viewSetting() func isWindowCameraUserSelected is "
        + appSettings.isDeviceKindTwo());
    if (appSettings.isDeviceKindTwo()) {
      muteLayoutV.setVisibility(View.GONE);
      muteLayoutH.setVisibility(View.GONE);
    }
  }

  /**
   * Mode 1 plays at session mode 2; modes 0 and 2 use the frame rate from the start response.
   */
  private void setVideoFramerate() {
    if (playbackMode != 0 && playbackMode != 2) {
      CameraLogger.info("setVideoFramerate FPS  = 2");
      networkManager.setSessionMode(2);
      return;
    }
    CameraLogger.info("setVideoFramerate FPS  = " + frameRate);
    networkManager.setSessionMode(frameRate);
  }

  /**
   * Writes the forwarding and protection state of the current file into its list entry, then
   * publishes both the list and the item. From the list screen, recordData is the source because
   * handleNotifyResult already updated it; otherwise the fields are copied into both.
   */
  private void saveRecordState() {
    int position = recordData.getRecordingDataPosition();
    try {
      if (recordList.get(position).has("digaFowarding")) {
        if (appController.getScreenSource() == ScreenId.HDCAMERAS_REC_PLAY_FROM_LIST) {
          recordList.get(position).put("digaFowarding", recordData.getDigaForwarding());
        } else {
          recordData.put("digaFowarding", digaForwardState);
          recordList.get(position).put("digaFowarding", digaForwardState);
        }
      }
      if (recordList.get(position).has("fileProtected")) {
        if (appController.getScreenSource() == ScreenId.HDCAMERAS_REC_PLAY_FROM_LIST) {
          recordList.get(position).put("fileProtected", recordData.getFileProtected());
        } else {
          recordData.put("fileProtected", protectState);
          recordList.get(position).put("fileProtected", protectState);
        }
      }
      recordData.addSelectedKind(position);
      // Update recorded data in main screen
      appSettings.putProperty("HdCamerasPlayList", recordList);
      appSettings.putProperty("HdCamerasPlaySelectItem", (Object) recordData);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * The next button moves to a lower index and index 0 is never played, so it is disabled at
   * position 1. Both orientations share the result.
   */
  private void updatePrevNextEnabled() {
    boolean prevNextEnabled = true;
    int positionFile = recordData.getRecordingDataPosition();
    if (positionFile - 1 == 0) {
      nextImgV.setEnabled(false);
      prevNextEnabled = false;
    } else {
      nextImgV.setEnabled(true);
    }

    nextImgH.setEnabled(prevNextEnabled);
  }

  /**
   * Finds the highest index above 0 that belongs to the chain (any entry in digest mode), which is
   * the chain's first file, and loads it. With none it loads index 0.
   */
  private void seekToLastFile() {
    int position = 0;
    RecordItem item;

    int startIndex = recordList.size() - 1;
    for (int index = startIndex; index > 0; index--) {
      item = recordList.get(index);
      if (isDigestMode || item.isQuickSummary()) {
        position = index;
        break;
      }
    }
    updateRecordData(position);
  }

  /**
   * Connection types 1–2 and 3–4 show two different out-of-home icons in landscape; other types
   * hide the icon.
   */
  private void refreshTitleAndIcon() {
    String baseId = appSettings.getBaseViannaId();
    CameraInfo selectedCamera = appSettings.findCameraByIndex(baseId, appSettings.getSelectedCameraNumber());
    cameraInfo = selectedCamera;
    BaseInformation baseInformation = appSettings.getBaseInformationData(baseId);
    int baseInfoType = networkManager.getConnectionTypeOf(recordData.getBaseVianaId());
    if (selectedCamera != null && toolbarFragment != null) {
      CameraLogger.info("refreshActionToolbarTitle bs name = " + selectedCamera.getBaseName() + " cam name = "
          + selectedCamera.getCameraName());
      toolbarFragment.setTexts(selectedCamera.getBaseName(), selectedCamera.getCameraName());
      toolbarFragment.setOutOfHomeIcon(baseInfoType);
      setCameraNameTitle(selectedCamera.getBaseName(), selectedCamera.getCameraName());
    } else if (baseInformation != null && toolbarFragment != null) {
      CameraLogger.info("refreshActionToolbarTitle bs name = " + baseInformation.getBaseName());
      toolbarFragment.setTexts(baseInformation.getBaseName(), "");
      toolbarFragment.setOutOfHomeIcon(baseInfoType);
      setCameraNameTitle(baseInformation.getBaseName(), "");
    }

    switch (baseInfoType) {
      case 1:
      case 2:
        landscapeIcon.setImageResource(R.drawable.out_of_home_access_wh);
        landscapeIcon.setVisibility(View.VISIBLE);
        break;
      case 3:
      case 4:
        landscapeIcon.setImageResource(R.drawable.out_of_home_access_r_wh);
        landscapeIcon.setVisibility(View.VISIBLE);
        break;
      default:
        landscapeIcon.setVisibility(View.GONE);
        break;
    }
  }

  /**
   * Shows the panel for the current orientation and restarts a 2-second timer. When the timer ends
   * during playback with the stream started, the panel hides. When playback is paused or finished
   * in landscape, the slide panel's 4-second timer takes over.
   */
  private void showControlsTemporarily() {
    if (controlsTimer != null) {
      controlsTimer.cancel();
    }

    final LinearLayout panel = isLandscape() ? actionButtonsH : actionButtonsV;
    panel.setVisibility(View.VISIBLE);
    controlsTimer = new CountDownTimer(2000L, 1000L) {
      @Override
      public void onFinish() {
        CameraLogger.info("REC021 Playback onFinish mPlayingState = " + playingState);
        if (controlsTimer != null) {
          if (1 != playingState && playingState != 2) {
            CameraLogger.info("REC021 Playback onFinish in. REC_PAUSE != mPlayingState && mPlayingState != REC_END");
            if (streamStarted) {
              panel.setVisibility(View.GONE);
            }
          } else if (isLandscape()) {
            startEraseTimerForLayout();
          }
        }
        controlsTimer = null;
      }

      @Override
      public void onTick(long millisUntilFinished) {
      }
    }.start();
  }

  /**
   * True while one of the SD card or protected-delete failure dialogs is visible; stopPlay returns
   * early then.
   */
  private boolean isSdErrorDialogShowing() {
    DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(dialogTag);
    return fragment != null
        && fragment.getDialog() != null
        && fragment.getDialog().isShowing()
        && (DialogType.DIA059_SD_CARD_STATUS_FAILED.name().equals(dialogTag)
        || DialogType.DIA127_SD_CARD_STATUS_FAILED.name().equals(dialogTag)
        || DialogType.DIA059_REC_DELETE_PROTECT_RECORD_FAIL.name().equals(dialogTag)
        || DialogType.DIA127_REC_DELETE_PROTECT_RECORD_FAIL.name().equals(dialogTag));
  }

  /**
   * Draws detection markers above the portrait seek bar once layout has measured it. Each marker's
   * left padding is timestamp / max × track width. presetWidthV / 100 is integer division, so an
   * 850-pixel track places a mark at timestamp 30 of 120 at 8 × 25 = 200 pixels. A marker closer
   * than one icon width to the last drawn one is skipped; the first fits because previousLeft
   * starts one track width to the left.
   */
  private void setupPresetThumbnails() {
    presetImgV.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {

          @Override
          public void onGlobalLayout() {
            presetImgV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            presetThumbWidthV = presetImgV.getWidth();
          }
        });
    if (resetSeekOnLayout) {
      presetLayoutV.removeAllViews();
    }
    seekBarV.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {

          @Override
          public void onGlobalLayout() {
            seekBarV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (presetWidthV == 0) {
              presetWidthV = seekBarV.getWidth() - seekBarV.getPaddingRight() - seekBarV.getPaddingLeft();
            }
            double max = seekBarV.getMax();
            double previousLeft = -presetWidthV;

            if (playbackMode == 0) {
              for (int i = 0; i < detectionList.size(); i++) {
                ImageView presetThumb = new ImageView(getApplicationContext());
                double percent = detectionList.get(i).getTimeStamp() / max * 100.0;
                double currentLeft = presetWidthV / 100 * percent;

                Drawable image = getResources().getDrawable(R.drawable.ic_footprint);
                if (appSettings.isDeviceKindTwo()) {
                  image = getResources().getDrawable(R.drawable.ic_person);
                }
                int presetWidthPx = image.getIntrinsicWidth();

                presetThumb.setImageDrawable(image);
                if (currentLeft - previousLeft >= presetWidthPx) {
                  presetThumb.setPadding((int) currentLeft, 0, 0, 0);
                  presetLayoutV.addView(presetThumb);
                  previousLeft = currentLeft;
                }
              }
            }
          }
        });
  }

  /**
   * Shows the storage restriction dialog and returns false when write permission is not granted.
   */
  private boolean checkStoragePermission() {
    if (PermissionChecker.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
        != PermissionChecker.PERMISSION_GRANTED) {
      showDialog(new HdcamerasDialogFactory(DialogType.DIA232_RESTRICTION_STORAGE));
      return false;
    }
    return true;
  }

  private void showDownloadConfirm() {
    showDialog(new HdcamerasDialogFactory(DialogType.DIA253_CONFIRM_DOWNLOAD));
  }

  /**
   * Refreshes the kind, date, time and file counter labels after recordData moved to another file.
   */
  private void updateTextDateTime() {
    // Update date time of video file
    setRecordingKindText(recordData);
    String timeStr = recordData.getRecordDate();
    dateTextV.setText(CameraSettings.dateStringToDisplay(timeStr, true));
    timeTextV.setText(CameraSettings.dateTimeStringNoLocale(timeStr, true));
    dateTextH.setText(CameraSettings.dateStringToDisplay(timeStr, true));
    timeTextH.setText(CameraSettings.dateTimeStringNoLocale(timeStr, true));
    String currentPlaybackText = String
        .format(getString(R.string.hdcameras_current_playback_file_videos),
            Integer.toString(recordData.getRecordSizeList() - recordData.getRecordingDataPosition() + 1),
            Integer.toString(recordData.getRecordSizeList()));
    currentPlaybackTextV.setText(currentPlaybackText);
    currentPlaybackTextH.setText(currentPlaybackText);
    CameraLogger.info("REC021 PlayBack updateTextDateTime = " + dateTextV.getText() + "--" + dateTextH.getText());
  }

  /**
   * Landscape gives the video the display's aspect (height/width, for example 1080/1920 = 0.5625)
   * and a slide panel over the controls. Portrait uses a fixed 9:16 frame and a panel without
   * views. Keep-screen-on is requested only in landscape.
   */
  private void switchViewLayout() {
    View hiddenLayout;

    CameraLogger.debug("[HD_CAMERA_LOG]viewSwitch");
    if (isLandscape()) {
      appSettings.setKeepScreenOn(this, true);
      CameraLogger.info("Playback is landscape");
      verticalHeader.setVisibility(View.GONE);
      verticalFooter.setVisibility(View.GONE);
      toolbarBottomV.setVisibility(View.GONE);
      moveLayoutTop.setVisibility(View.INVISIBLE);
      moveLayoutUnder.setVisibility(View.INVISIBLE);
      slidePanel = new SlidePanel(moveLayoutTop, moveLayoutUnder);
      slidePanel.createAnimations();
      playLayout.setBackgroundColor(getResources().getColor(
          R.color.black));

      Display display = getWindowManager().getDefaultDisplay();
      DisplayMetrics metrics = new DisplayMetrics();
      display.getMetrics(metrics);
      int windowHeight = metrics.heightPixels;
      int windowWidth = metrics.widthPixels;
      playLayout.setAspectRatio((float) windowHeight / windowWidth);

      actionButtonsV.setVisibility(View.GONE);
      actionButtonsH.setVisibility(View.VISIBLE);

      // The from-SD label for the current orientation is shown only when the base has the
      // capability and CloudManager knows the device.
      if (appSettings.hasCapability(appSettings.getBaseViannaId())
          && CloudManager.getInstance().hasDevice(appSettings.getBaseViannaId())) {
        findViewById(R.id.recording_from_sd_v).setVisibility(View.GONE);
        hiddenLayout = findViewById(R.id.recording_from_sd_h);
        hiddenLayout.setVisibility(View.VISIBLE);
      }
    } else {
      appSettings.setKeepScreenOn(this, false);
      CameraLogger.info("Playback is portrait");
      verticalHeader.setVisibility(View.VISIBLE);
      verticalFooter.setVisibility(View.VISIBLE);
      toolbarBottomV.setVisibility(View.VISIBLE);

      moveLayoutTop.setVisibility(View.GONE);
      moveLayoutUnder.setVisibility(View.GONE);

      actionButtonsV.setVisibility(View.VISIBLE);
      actionButtonsH.setVisibility(View.GONE);

      playLayout.setBackgroundColor(getResources().getColor(
          R.color.hmdect_white_background));

      playLayout.setAspectRatio(9f / 16f);
      slidePanel = new SlidePanel(null, null);

      if (appSettings.hasCapability(appSettings.getBaseViannaId())
          && CloudManager.getInstance().hasDevice(appSettings.getBaseViannaId())) {
        findViewById(R.id.recording_from_sd_h).setVisibility(View.GONE);
        hiddenLayout = findViewById(R.id.recording_from_sd_v);
        hiddenLayout.setVisibility(View.VISIBLE);
      }
    }

    slidePanel.createAnimations();
  }

  private boolean isStreamStarted() {
    return streamStarted;
  }

  private void startSeekTask() {
    if (seekTask == null) {
      seekTask = new SeekUpdateTask();
      // Runs on the thread pool, so it is not queued behind other AsyncTasks on the serial
      // executor.
      seekTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  private void stopSeekTask() {
    if (seekTask != null) {
      // cancel(true) interrupts the task's sleep, ending its loop through the caught
      // InterruptedException. A cancelled AsyncTask gets no onPostExecute, so stopping the poller
      // never marks playback finished.
      seekTask.cancel(true);
      seekTask = null;
    }
  }

  private void restartSeekTask() {
    stopSeekTask();
    startSeekTask();
  }

  /**
   * Reads sdStatus from the base settings. 0–2 need nothing and 3 stops playback. A missing value
   * reads as 4 and shows the SD card dialog, and other values show the common error.
   */
  private void checkSdStatusFromJson() throws JSONException {
    switch (appSettings.readBaseSettingsJson(appSettings.getBaseViannaId()).getJSONObject("Recording")
        .optInt("sdStatus", 4)) {
      case 0:
      case 1:
      case 2:
        break;
      case 3:
        stopPlay();
        break;
      case 4:
        showDialogOfType(!appSettings.isBsCameraWithoutUserSelected()
            ? DialogType.DIA059_SD_CARD_STATUS_FAILED : DialogType.DIA127_SD_CARD_STATUS_FAILED);
        return;
      default:
        showCommonErrDialog(null);
        return;
    }
  }

  /**
   * Used during view setup so no file action can run before the stream starts; enableButtons
   * undoes it from onEvent.
   */
  private void disableButtons() {
    trashImgV.setEnabled(false);
    trashImgH.setEnabled(false);
    protectImgV.setEnabled(false);
    protectImgH.setEnabled(false);
    downloadImgV.setEnabled(false);
    downloadImgH.setEnabled(false);
    findViewById(R.id.recording_pause_img_v).setEnabled(false);
    findViewById(R.id.recording_pause_img_h).setEnabled(false);
    pauseImgV.setEnabled(false);
    pauseImgH.setEnabled(false);
    muteImgV.setEnabled(false);
    muteImgH.setEnabled(false);
    updateDigaTransferButtons(false);
    updateTimeVisibility(false);
  }

  /**
   * Delete is enabled only when unprotected, and protect and download only in mode 0 with the
   * stream started. Mute is enabled only in mode 0, and only for files the record does not mark as
   * muted.
   */
  private void enableButtons() {
    if (protectState == 0) {
      trashImgV.setEnabled(playbackMode == 0 && isStreamStarted());
      trashImgH.setEnabled(playbackMode == 0 && isStreamStarted());
    }
    protectImgV.setEnabled(playbackMode == 0 && isStreamStarted());
    protectImgH.setEnabled(playbackMode == 0 && isStreamStarted());
    downloadImgV.setEnabled(playbackMode == 0 && isStreamStarted());
    downloadImgH.setEnabled(playbackMode == 0 && isStreamStarted());
    updateModeButtonsEnabled();
    findViewById(R.id.recording_pause_img_v).setEnabled(true);
    findViewById(R.id.recording_pause_img_h).setEnabled(true);
    pauseImgV.setEnabled(true);
    pauseImgH.setEnabled(true);
    if (playbackMode != 0) {
      muteImgH.setEnabled(false);
      muteImgV.setEnabled(false);
    } else {
      muteImgH.setEnabled(!recordData.isMuted());
      muteImgV.setEnabled(!recordData.isMuted());
    }
    updateDigaTransferButtons(true);
    updateTimeVisibility(true);
  }

  /**
   * Reloads digaForwardState from recordData. For a registered camera it draws that state in mode
   * 0 with loading not visible, and a disabled icon otherwise.
   */
  private void updateDigaIcons() {
    digaForwardState = recordData.getDigaForwarding();
    if (cameraInfo != null ? cameraInfo.isDigaRegistered() : false) {
      if (recordData.getPlaybackMode() == 0 && loadingV.getVisibility() != View.VISIBLE) {
        switch (recordData.getDigaForwarding()) {
          case 1:
            transferImgV.setImageResource(R.drawable.hdcameras_diga_forward_arrow);
            transferImgH.setImageResource(R.drawable.hdcameras_diga_forward_arrow_wh);
            break;
          case 2:
            transferImgV.setImageResource(R.drawable.hdcameras_diga_reservation_check);
            transferImgH.setImageResource(R.drawable.hdcameras_diga_reservation_check_wh);
            break;
          default:
            transferImgV.setImageResource(R.drawable.diga);
            transferImgH.setImageResource(R.drawable.diga_wh);
            break;
        }
        return;
      }
      transferImgV.setEnabled(false);
      transferImgH.setEnabled(false);
      transferImgV.setImageResource(R.drawable.diga_disable);
      transferImgH.setImageResource(R.drawable.diga_wh_disable);
    }
  }

  /**
   * Device kinds 2, 6 and 7 send the toggle request 30824, and 3 and 4 send 30813; other
   * kinds send nothing.
   */
  private void sendWebSocketTransfer() {
    CameraLogger.info("sendWebSocketTranfer in.");
    String baseVianaId = recordData.getBaseVianaId();
    int requestCode;
    switch (appSettings.getBaseInformationData(baseVianaId).getDeviceKind()) {
      case 2:
      case 6:
      case 7:
        CameraLogger.info("sendWebSocketTranfer");
        requestCode = 30824;
        break;
      case 3:
      case 4:
        requestCode = 30813;
        break;
      default:
        return;
    }
    sendRequest(requestCode, (JSONObject) null);
  }

  /**
   * Chooses the file for a move. In mode 0, any direction other than 0 steps one index up,
   * otherwise one down. In mode 1 the step down then skips to the nearest quick summary file
   * below. Index 0 sets isEndQuickSummary in mode 2, or in mode 1 when no summary is found below;
   * recordData is then left unchanged.
   */
  private void updateRecordDataPlayQuickSummary() {
    int positionFile = recordData.getRecordingDataPosition();
    int newPosition;
    if (moveDirection != 0 && playbackMode == 0) {
      newPosition = positionFile + 1;
    } else {
      newPosition = positionFile - 1;
      if (newPosition <= 0) {
        if (playbackMode == 2) {
          isEndQuickSummary = true;
        }
        return;
      }
      if (playbackMode == 1) {
        // The loop ends as soon as newPosition names a summary file, because findQuickSummaryIndex
        // returns either a summary index or 0.
        while (!recordList.get(newPosition).isQuickSummary()) {
          newPosition = findQuickSummaryIndex(newPosition);
          if (newPosition == 0) {
            isEndQuickSummary = true;
            return;
          }
        }
      }
    }
    CameraLogger.info("updateRecordDataPlayQuickSummary mNewPosition = " + newPosition);
    if (newPosition < recordList.size()) {
      if (newPosition <= 0) {
        return;
      }
      CameraLogger.info("updateRecordDataPlayQuickSummary " + recordList.size());
      updateRecordData(newPosition);
    }
  }

  private void savePlaybackMode() {
    try {
      recordData.put("playbackMode", playbackMode);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Rebuilds the UI after a mode or file change. Mode 0 shows the summary switch (hidden in digest
   * mode), enables controls and restores the file's mute. The chained modes show the
   * back-to-normal switch and the blinking summary label, disable file actions and force mute. In
   * the chained modes, labels are refreshed only once the stream has started.
   */
  private void updateUIQuickSummary() {
    setSeekTouchListeners();
    if (playbackMode == 0 && (hasQuickSummaryFiles || isDigestMode)) {
      modeChangeLayoutV.setVisibility(View.VISIBLE);
      modeChangeLayoutH.setVisibility(View.VISIBLE);
      normalLayoutV.setVisibility(View.VISIBLE);
      normalLayoutH.setVisibility(View.VISIBLE);
      guideTextH.setVisibility(View.VISIBLE);
      guideTextH.setText(R.string.hdcameras_timeline_summary);
      rapidPlayLayoutH.setVisibility(View.GONE);
      rapidPlayLayoutV.setVisibility(View.GONE);
      guideTextV.setVisibility(View.VISIBLE);
      guideTextV.setText(R.string.hdcameras_timeline_summary);
      summaryTextV.clearAnimation();
      summaryTextH.clearAnimation();
      summaryTextH.setVisibility(View.INVISIBLE);
      summaryTextV.setVisibility(View.GONE);
      enableNormalControls();
      enableButtons();
      muted = recordData.isMuted();
      if (resetMuteOnFirstLoad) {
        userMuted = muted;
        resetMuteOnFirstLoad = false;
      }
      if (isDigestMode) {
        modeChangeLayoutV.setVisibility(View.GONE);
        modeChangeLayoutH.setVisibility(View.GONE);
        guideTextV.setVisibility(View.GONE);
        guideTextH.setVisibility(View.GONE);
      }
    } else if (playbackMode != 0 && (hasQuickSummaryFiles || isDigestMode)) {
      normalLayoutV.setVisibility(View.GONE);
      normalLayoutH.setVisibility(View.GONE);
      modeChangeLayoutV.setVisibility(View.VISIBLE);
      modeChangeLayoutH.setVisibility(View.VISIBLE);
      rapidPlayLayoutH.setVisibility(View.VISIBLE);
      guideTextH.setVisibility(View.VISIBLE);
      guideTextH.setText(R.string.hdcameras_normal_playback);
      rapidPlayLayoutV.setVisibility(View.VISIBLE);
      guideTextV.setVisibility(View.VISIBLE);
      guideTextV.setText(R.string.hdcameras_normal_playback);
      summaryTextV.setVisibility(View.VISIBLE);
      summaryTextH.setVisibility(View.VISIBLE);
      startBlinkAnimation();
      disableDigestControls();
      muted = true;
      if (isDigestMode) {
        rapidPlayLayoutH.setVisibility(View.GONE);
        rapidPlayLayoutV.setVisibility(View.GONE);
        digestLayoutV.setVisibility(View.VISIBLE);
        digestLayoutH.setVisibility(View.VISIBLE);
      }
    } else {
      modeChangeLayoutH.setVisibility(View.GONE);
      guideTextH.setVisibility(View.GONE);
      modeChangeLayoutV.setVisibility(View.GONE);
      guideTextV.setVisibility(View.GONE);
      muted = recordData.isMuted();
    }
    if (!streamStarted && playbackMode != 0) {
      CameraLogger.info("Hmlog HdcamerasRecordingPlayActivity.java on updateUIQuickSummary in. mIsStreamStarted");
      actionButtonsH.setVisibility(View.GONE);
      actionButtonsV.setVisibility(View.GONE);
      return;
    }
    setRecordingKindText(recordData);
    String currentPlaybackText = String
        .format(getString(R.string.hdcameras_current_playback_file_videos),
            Integer.toString(recordData.getRecordSizeList() - recordData.getRecordingDataPosition() + 1),
            Integer.toString(recordData.getRecordSizeList()));
    currentPlaybackTextV.setText(currentPlaybackText);
    currentPlaybackTextH.setText(currentPlaybackText);
    String timeStr = recordData.getRecordDate();
    dateTextV.setText(CameraSettings.dateStringToDisplay(timeStr, true));
    timeTextV.setText(CameraSettings.dateTimeStringNoLocale(timeStr, true));
    dateTextH.setText(CameraSettings.dateStringToDisplay(timeStr, true));
    timeTextH.setText(CameraSettings.dateTimeStringNoLocale(timeStr, true));
    protectState = recordData.getFileProtected();
    int mediaLimitTime = recordData.getRecordTime();
    recordTimeInfo.setRecordTime(mediaLimitTime);
    setTextBothViews(R.id.play_time_v, R.id.play_time_h, recordTimeInfo.getRecordTimeText());
    updateModeButtonsEnabled();
    updateTimeVisibility(true);
    updateButtonImages();
    // Passes the user's mute choice in mode 0 when it differs from the file default: a file that
    // is not muted with userMuted true passes true. In the chained modes, muted (true) is passed
    // unchanged.
    setMuteAndUpdate(userMuted != muted && playbackMode == 0 ? !muted : muted);
  }

  /**
   * In the chained modes, protect, delete, mute, download and transfer are disabled and the time
   * labels hidden. The transfer area stays visible but greyed when the camera is registered.
   */
  private void disableDigestControls() {
    protectImgV.setEnabled(false);
    protectImgH.setEnabled(false);
    if (cameraInfo != null ? cameraInfo.isDigaRegistered() : false) {
      transferLayoutH.setVisibility(View.VISIBLE);
      transferLayoutV.setVisibility(View.VISIBLE);
      transferImgV.setEnabled(false);
      transferImgH.setEnabled(false);
      transferImgV.setImageResource(R.drawable.diga_disable);
      transferImgH.setImageResource(R.drawable.diga_wh_disable);
    } else {
      transferLayoutH.setVisibility(View.GONE);
      transferLayoutV.setVisibility(View.GONE);
    }
    findViewById(R.id.play_time_v).setVisibility(View.INVISIBLE);
    findViewById(R.id.play_time_h).setVisibility(View.INVISIBLE);
    timePositionV.setVisibility(View.INVISIBLE);
    timePositionH.setVisibility(View.INVISIBLE);
    trashImgV.setEnabled(false);
    trashImgH.setEnabled(false);
    muteImgH.setEnabled(false);
    muteImgV.setEnabled(false);
    downloadImgV.setEnabled(false);
    downloadImgH.setEnabled(false);
  }

  private void enableNormalControls() {
    protectImgV.setEnabled(true);
    protectImgH.setEnabled(true);
    downloadImgV.setEnabled(true);
    downloadImgH.setEnabled(true);
    updateDigaIcons();
    findViewById(R.id.play_time_v).setVisibility(View.VISIBLE);
    findViewById(R.id.play_time_h).setVisibility(View.VISIBLE);
    timePositionV.setVisibility(View.VISIBLE);
    timePositionH.setVisibility(View.VISIBLE);
    trashImgV.setEnabled(true);
    trashImgH.setEnabled(true);
  }

  /**
   * Fades the summary label in and out every 500 ms with no end, only in the chained modes.
   */
  private void startBlinkAnimation() {
    if (playbackMode != 0 && (hasQuickSummaryFiles || isDigestMode)) {
      blinkAnimation.setDuration(500L);
      blinkAnimation.setRepeatCount(Animation.INFINITE);
      blinkAnimation.setRepeatMode(Animation.REVERSE);

      summaryTextV.startAnimation(blinkAnimation);
      summaryTextH.startAnimation(blinkAnimation);
    }
  }

  private void stopBlinkAnimation() {
    if (playbackMode != 0) {
      blinkAnimation.cancel();
      summaryTextV.clearAnimation();
      summaryTextH.clearAnimation();
    }
  }

  /**
   * Clears progress bookkeeping and stops the poller, then sets the bar range and start point.
   * Mode 0 ranges over the record time from 0. The chained modes range over all segments and start
   * at the current file's segment: with 4 files of 25000 and two played before, the bar starts at
   * 50000.
   */
  private void resetSeekState() {
    lastPosQuickSummary = 0;
    lastPosInfo = 0;
    waitingNextFile = false;
    finishedQuickSummary = false;
    currentSeekPosQuick = 0;
    stopRequested = false;
    seekPos = 0;
    totalMoveSeekPos = 0;
    stopSeekTask();

    int totalTimeSeekbar = recordData.getRecordTime();
    if (playbackMode != 0) {
      totalTimeSeekbar = totalFilePlayBack * timePerSegment;
      indexQuickSummary = countDigestFilesFrom(recordData.getRecordingDataPosition());
      seekPos = indexQuickSummary * timePerSegment;
    }

    seekBarV.setMax(totalTimeSeekbar);
    seekBarH.setMax(totalTimeSeekbar);

    seekBarV.setProgress(seekPos);
    seekBarH.setProgress(seekPos);
    setSeekPos(seekPos);
    refreshSeekBar(seekPos);
  }

  /**
   * In mode 0, touches reach the seek bar except while finishing or stopping, when the bar is
   * disabled and the touch consumed. The chained modes consume every touch and hide the thumb with
   * alpha 0.
   */
  private void setSeekTouchListeners() {
    Drawable thumbDrawable;
    int alpha;
    if (playbackMode == 0) {
      seekBarV.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
          if (!isFinishing() && !processingStop) {
            return false;
          }
          CameraLogger.info("REC021 PlayBack mSeekBarV TrackingTouch activity finish, mIsProcessingStop = "
              + processingStop);
          seekBarV.setEnabled(false);
          return true;
        }
      });
      seekBarH.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
          if (!isFinishing() && !processingStop) {
            return false;
          }
          CameraLogger.info("REC021 PlayBack mSeekBarH TrackingTouch activity finish, mIsProcessingStop = "
              + processingStop);
          seekBarH.setEnabled(false);
          return true;
        }
      });
      // mutate() keeps the alpha change from reaching other views that share the same thumb
      // drawable.
      thumbDrawable = seekBarV.getThumb().mutate();
      alpha = 255;
    } else {
      // Seeking is not available in quick summary and digest playback
      seekBarV.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
          return true;
        }
      });
      seekBarH.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
          return true;
        }
      });
      thumbDrawable = seekBarV.getThumb().mutate();
      alpha = 0;
    }
    thumbDrawable.setAlpha(alpha);
    seekBarH.getThumb().mutate().setAlpha(alpha);
  }

  /**
   * The switch to quick summary is enabled only when the current file is a summary at position 1
   * or above. Otherwise the guide text stays enabled unless it offers the timeline summary.
   */
  private void updateModeButtonsEnabled() {
    CameraLogger.info("REC021 Playback setEnableButtonQuickSummary file position "
        + recordData.getRecordingDataPosition() + ", file isSummary = " + recordData.isQuickSummary());
    int position = recordData.getRecordingDataPosition();
    if (position >= 1 && recordData.isQuickSummary()) {
      normalImgV.setEnabled(true);
      normalImgH.setEnabled(true);
      guideTextV.setEnabled(true);
      guideTextH.setEnabled(true);
    } else {
      normalImgV.setEnabled(false);
      normalImgH.setEnabled(false);
      guideTextV.setEnabled(!guideTextV.getText()
          .equals(getResources().getString(R.string.hdcameras_timeline_summary)));
      guideTextH.setEnabled(!guideTextH.getText()
          .equals(getResources().getString(R.string.hdcameras_timeline_summary)));
    }
  }

  /**
   * Refuses at position 1, since index 0 is not played; otherwise moves recordData one step down
   * through updateRecordDataPlayQuickSummary.
   */
  private boolean moveNextIfAvailable() {
    if (recordData.getRecordingDataPosition() - 1 <= 0) {
      return false;
    }
    moveDirection = 0;
    updateRecordDataPlayQuickSummary();
    return true;
  }

  /**
   * For non-negative positions, only 0 through 3 qualify. 2 gives 2 / 60 = 0 and 2 ≤ 3; 61 gives
   * 61 / 60 = 1.
   */
  private boolean isNearStart() {
    return seekPos / 60 == 0 && seekPos % 60 <= 3;
  }

  /**
   * Refuses when the entry above is past the end of the list; otherwise moves recordData one index
   * up.
   */
  private boolean movePrevIfAvailable() {
    int posPrev = recordData.getRecordingDataPosition() + 1;
    CameraLogger.info("REC021 actionButtonPrev posPrev = " + posPrev
        + ",  mRecordData.getPosition() = " + recordData.getRecordingDataPosition());
    if (posPrev >= recordList.size()) {
      return false;
    }
    moveDirection = 1;
    updateRecordDataPlayQuickSummary();
    return true;
  }

  /**
   * The last file is the highest index: of recordList when isBsCameraWithoutUserSelected holds,
   * otherwise of the record's own list size.
   */
  private boolean isLastFile() {
    if (appSettings.isBsCameraWithoutUserSelected()
        && recordData.getRecordingDataPosition() == recordList.size() - 1) {
      return true;
    }
    return !appSettings.isBsCameraWithoutUserSelected()
        && recordData.getRecordingDataPosition() == recordData.getRecordSizeList() - 1;
  }

  /**
   * Counts the files that take part in quick summary or digest playback.
   */
  private void countDigestTargets() {
    // The result drives timePerSegment in onCreate. A single-entry list leaves the count at 0, so
    // the whole bar is one segment of seekBarRange. When isAreaG holds, every entry after index 0
    // counts and digest mode is switched on, replacing the summary count.
    totalFilePlayBack = 0;
    if (recordList != null) {
      if (recordList.size() == 1) {
        return;
      }
      if (appSettings.isFeatureSixteenEnabled(appSettings.getBaseViannaId()) && !appSettings.isDeviceKindSix()) {
        // The first entry is skipped
        for (int index = 1; index < recordList.size(); index++) {
          if (recordList.get(index).isQuickSummary()) {
            totalFilePlayBack++;
            hasQuickSummaryFiles = true;
          }
        }
      }

      if (appSettings.isAreaG(appSettings.getBaseViannaId())) {
        isDigestMode = true;
        totalFilePlayBack = recordList.size() - 1;
      }
    }
  }

  /**
   * Handles a 727 failure in digest mode by marking the position as unplayable and moving on. At
   * position 1, the chain's last file, the chain ends: before any successful start as an SD status
   * error, otherwise by showing the finished state with the controls. Elsewhere, a failed start
   * (30308) moves one down and resends start. A failed control (30309) moves one down and sends
   * control 4, unless another control is still pending.
   */
  private void handleNextDigestOnError(int requestCode, int result) {
    CameraLogger.info("REC021 PlayBack handleNextDigestFileWhenErrorResult Start with requestCode = "
        + requestCode + ", position file = " + indexQuickSummary
        + "-" + recordData.getRecordingDataPosition() + ", TotalFilePlayBack = " + totalFilePlayBack);
    if (!deletedRecords.get(recordData.getRecordingDataPosition())) {
      deletedRecords.put(recordData.getRecordingDataPosition(), true);
    }
    CameraLogger.info("REC021 PlayBack set index record has been deleted " + recordData.getRecordingDataPosition()
        + ", value = " + deletedRecords.get(recordData.getRecordingDataPosition()));

    if (recordData.getRecordingDataPosition() == 1 && !startPlaySucceeded) {
      seekBarV.setProgress(seekBarV.getMax());
      seekBarH.setProgress(seekBarH.getMax());
      checkCommonSdStatus(result);
      ratingTracker.setActiveStreamVideo(getApplicationContext(), true);
      return;
    }
    if (recordData.getRecordingDataPosition() == 1 && startPlaySucceeded) {
      controlPlayOkFlag = true;
      dismissPleaseWaitDialog();
      seekBarV.setProgress(seekBarV.getMax());
      seekBarH.setProgress(seekBarH.getMax());
      stopSeekTask();
      setPlayState(2);
      networkManager.stopPlayback();
      updateButtonImages();
      updateThumbnail();
      updateTextDateTime();
      setThumbnailVisibility(View.VISIBLE);
      updatePrevNextEnabled();
      LinearLayout actionButtonsLayout =
          isLandscape() ? actionButtonsH : actionButtonsV;
      actionButtonsLayout.setVisibility(View.VISIBLE);
      if (isLandscape()) {
        moveLayoutTop.setVisibility(View.VISIBLE);
        moveLayoutUnder.setVisibility(View.VISIBLE);
      }
      isEndQuickSummary = false;
      return;
    }

    switch (requestCode) {
      case 30308:
        CameraLogger.info("REC021 PlayBack resend ID_REQ_START_RECORD");
        moveDirection = 0;
        handleDataNextForwardForDigestMode(moveDirection);
        currentSeekPosQuick = 0;
        waitingNextFile = true;
        resetSeekState();
        savePlaybackMode();
        updateThumbnail();
        updateTextDateTime();
        updatePrevNextEnabled();
        sendRequest(30308, (JSONObject) null);
        break;
      case 30309:
        if (recordData.getRecordingDataPosition() != 1
            && !networkManager.isRequestPending(appSettings.getBaseViannaId(), 30309)) {
          CameraLogger.info("REC021 PlayBack resend ID_REQ_CONTROL_PLAY");
          moveDirection = 0;
          handleDataNextForwardForDigestMode(moveDirection);
          currentSeekPosQuick = 0;
          waitingNextFile = true;
          resetSeekState();
          savePlaybackMode();
          updateThumbnail();
          updateTextDateTime();
          updatePrevNextEnabled();
          networkManager.stopKeepAlive();
          sendControlWithPosition(4, 0);
          setThumbnailVisibility(playingState != 1 ? View.GONE : View.VISIBLE);
        }
        break;
      default:
        break;
    }

    CameraLogger.info("REC021 PlayBack handleNextDigestFileWhenErrorResult End with position file = "
        + indexQuickSummary + "-" + recordData.getRecordingDataPosition()
        + ", TotalFilePlayBack = " + totalFilePlayBack + "pathFile = " + recordData.getFilePath());
  }

  /**
   * Sends a play control request (30309); the start position is added for control 0.
   */
  private void sendPlayControl(int control, int startPosition) {
    try {
      JSONObject dataObject = new JSONObject();
      dataObject.put("control", control);
      if (control == 0) {
        dataObject.put("startPosition", Integer.toString(startPosition));
      }
      // The file path is added only for BS cameras in a chained mode, and only with control 0.
      if (appSettings.isBsCameraWithoutUserSelected() && playbackMode != 0 && control == 0) {
        dataObject.put("filePath", recordData.getFilePath());
      }
      sendRequest(30309, dataObject);
    } catch (JSONException e) {
      e.printStackTrace();
      showCommonErrDialog("RecordingPlay Error. : do pause");
    }
  }

  /**
   * Sends 30309 with the path in recordData at the time of the call, so callers move recordData
   * first. It carries control 4 to play a file from a position, and controls 2, 3 and 6 for mode
   * switches.
   */
  private void sendControlWithPosition(int control, int startPosition) {
    try {
      JSONObject dataObject = new JSONObject();
      dataObject.put("control", control);
      dataObject.put("startPosition", Integer.toString(startPosition));
      dataObject.put("filePath", recordData.getFilePath());
      sendRequest(30309, dataObject);
    } catch (JSONException e) {
      e.printStackTrace();
      appController.showError(1, "RecordingPlay Error. : do pause");
    }
  }

  /**
   * A file muted by the record stays muted whatever is asked, and no audio control is sent.
   * Otherwise audio control 3 is sent for muted and 2 for sound.
   */
  private void setMuteAndUpdate(boolean forceMute) {
    if (recordData.isMuted()) {
      muted = true;
    } else {
      muted = forceMute;
      setAudioControl3(muted ? 3 : 2);
    }
    updateButtonImages();
  }

  /**
   * Cameras without registration hide the transfer area. In mode 0 with loading not visible,
   * device kinds 2, 6 and 7 refresh and show the icons, while kinds 3 and 4 keep the current
   * visibility; both then take isEnabled, and other kinds hide the area. Otherwise the area shows
   * a disabled icon.
   */
  private void updateDigaTransferButtons(boolean isEnabled) {
    if (cameraInfo == null) {
      return;
    }
    if (!cameraInfo.isDigaRegistered()) {
      transferLayoutH.setVisibility(View.GONE);
      transferLayoutV.setVisibility(View.GONE);
      transferImgV.setEnabled(false);
      transferImgH.setEnabled(false);
      return;
    }
    if (recordData.getPlaybackMode() == 0 && loadingV.getVisibility() != View.VISIBLE) {
      String baseVianaId = recordData.getBaseVianaId();
      switch (appSettings.getBaseInformationData(baseVianaId).getDeviceKind()) {
        case 2:
        case 6:
        case 7:
          updateDigaIcons();
          transferLayoutH.setVisibility(View.VISIBLE);
          transferLayoutV.setVisibility(View.VISIBLE);
          break;
        case 3:
        case 4:
          break;
        default:
          transferLayoutH.setVisibility(View.GONE);
          transferLayoutV.setVisibility(View.GONE);
          transferImgV.setEnabled(false);
          transferImgH.setEnabled(false);
          return;
      }
      transferImgV.setEnabled(isEnabled);
      transferImgH.setEnabled(isEnabled);
      return;
    }
    transferLayoutH.setVisibility(View.VISIBLE);
    transferLayoutV.setVisibility(View.VISIBLE);
    transferImgV.setEnabled(false);
    transferImgH.setEnabled(false);
    transferImgV.setImageResource(R.drawable.diga_disable);
    transferImgH.setImageResource(R.drawable.diga_wh_disable);
  }

  /**
   * Shows the file counter and the next/previous buttons. Mode 0 on BS cameras shows both, with
   * the buttons hidden on device kind three. Mode 2 on BS cameras hides the counter but keeps the
   * buttons, and the remaining cases hide the buttons.
   */
  private void updateTimeVisibility(boolean enabled) {
    if (playbackMode == 0 && appSettings.isBsCameraWithoutUserSelected()) {
      currentPlaybackTextV.setVisibility(View.VISIBLE);
      currentPlaybackTextH.setVisibility(View.VISIBLE);
      if (appSettings.isDeviceKindThree()) {
        nextImgV.setVisibility(View.GONE);
        nextImgH.setVisibility(View.GONE);
        forwardImgV.setVisibility(View.GONE);
        forwardImgH.setVisibility(View.GONE);
        updatePrevNextEnabled();
        return;
      }
    } else if (playbackMode == 2 && appSettings.isBsCameraWithoutUserSelected()) {
      currentPlaybackTextV.setVisibility(View.GONE);
      currentPlaybackTextH.setVisibility(View.GONE);
    } else {
      currentPlaybackTextV
          .setVisibility(appSettings.isBsCameraWithoutUserSelected() ? View.VISIBLE : View.GONE);
      currentPlaybackTextH
          .setVisibility(appSettings.isBsCameraWithoutUserSelected() ? View.VISIBLE : View.GONE);
      nextImgV.setVisibility(View.GONE);
      nextImgH.setVisibility(View.GONE);
      forwardImgV.setVisibility(View.GONE);
      forwardImgH.setVisibility(View.GONE);
      return;
    }
    nextImgV.setVisibility(View.VISIBLE);
    nextImgH.setVisibility(View.VISIBLE);
    forwardImgV.setVisibility(View.VISIBLE);
    forwardImgH.setVisibility(View.VISIBLE);
    updatePrevNextEnabled();
  }

  private void showCommonErrDialog(String errDialogTag) {
    CameraLogger.info("Playback showCommonErrDialog in.");
    if (streamActive) {
      ratingTracker.setActiveStreamVideo(getApplicationContext(), true);
    }
    appController.showError(1, errDialogTag);
  }

  @Override
  public void onStatusChanged2(int times) {
    CameraLogger.info("REC021 BlackScreenCheck(AP) onStandbyLooping in. times = " + times);
  }

  /**
   * Builds the payload for a request code and sends it through appController. 30308 and the
   * delete, protect and forward requests build their own payload from recordData, so the data
   * argument only matters for 30309 and 30407. Other codes such as 30310 are sent without data.
   */
  public void sendRequest(int requestCode, JSONObject data) {
    try {
      switch (requestCode) {
        case 30308:
          data = new JSONObject();
          data.put("filePath", recordData.getFilePath());
          // Stream endpoint fields are added only when NetworkController reports a playback
          // connection.
          if (NetworkController.getInstance().isPlaybackConnected()) {
            data.put("IPAddress", networkManager.getIpAddress());
            data.put("videoPort", networkManager.getVideoPort());
            data.put("soundPort", networkManager.getSoundPort());
          }
          data.put("playbackMode", recordData.getPlaybackMode());
          break;
        case 30309:
          // The control code is remembered as a fallback for responses that do not carry the
          // request data.
          controlCode = data.optInt("control");
          break;
        case 30311: {
          JSONObject item = new JSONObject();
          JSONArray array = new JSONArray();
          JSONObject request = new JSONObject();
          item.put("filePath", recordData.getFilePath());
          array.put(item);
          request.put("deleteList", array);
          data = request;
          break;
        }
        case 30312: {
          JSONObject item = new JSONObject();
          JSONObject request = new JSONObject();
          item.put("filePath", recordData.getFilePath());
          // The request asks for the opposite of protectState, and pendingProtectState holds that
          // value until the notify arrives.
          if (protectState == 0) {
            item.put("fileProtected", 1);
            pendingProtectState = 1;
          } else {
            item.put("fileProtected", 0);
            pendingProtectState = 0;
          }
          JSONArray array = new JSONArray();
          array.put(item);
          request.put("protectList", array);
          data = request;
          break;
        }
        case 30407:
          break;
        case 30813: {
          JSONObject item = new JSONObject();
          JSONObject request = new JSONObject();
          item.put("filePath", recordData.getFilePath());
          JSONArray array = new JSONArray();
          array.put(item);
          request.put("fowardList", array);
          data = request;
          break;
        }
        case 30824: {
          CameraLogger.info("webSocketEventSend getDigaFowarding() = " + recordData.getDigaForwarding());
          JSONObject item = new JSONObject();
          JSONObject request = new JSONObject();
          item.put("filePath", recordData.getFilePath());
          // A forwarding value of 0 or 2 requests fileFowarded 1, and any other value requests 0.
          // digaForwardTarget records which case was taken, for notify 31210.
          int digaForwarding = recordData.getDigaForwarding();
          if (digaForwarding != 0) {
            if (digaForwarding != 2) {
              item.put("fileFowarded", 0);
              digaForwardTarget = 1;
            } else {
              item.put("fileFowarded", 1);
              digaForwardTarget = 2;
            }
          } else {
            digaForwardTarget = 0;
            item.put("fileFowarded", 1);
          }
          JSONArray array = new JSONArray();
          array.put(item);
          request.put("fowardList", array);
          data = request;
          break;
        }
        default:
          data = null;
          break;
      }
      CameraLogger.info("requestCode:" + requestCode + " data:" + data);
      // Starting playback shows the loading view until onEvent hides it when the stream begins.
      if (requestCode == 30308) {
        loadingV.setVisibility(View.VISIBLE);
      }
      appController.sendWebSocketRequest(requestCode, data);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public void onAnimationDone(Animation animation) {
  }

  /**
   * Handles responses to this activity's requests. Errors not handled inside a case fall through
   * to showCommonErrDialog at the end.
   */
  public void notifyWebSocketCallback(WebSocketMessage message) {
    // A 30407 response returns to home unless the screen was opened from the list.
    if (message.getCode() == 30407 && appController.getScreenSource() != ScreenId.HDCAMERAS_REC_PLAY_FROM_LIST) {
      CameraLogger.info("on back");
      appController.changeScreen(ScreenId.START_HOME);
      return;
    }
    JSONObject resData = message.getData();
    CameraLogger.info("Playback notifyWebSocketCallback status = "
        + resData.optInt("result") + " for requestCode = " + message.getCode());
    int requestCode = message.getCode();
    switch (requestCode) {
      case 30308: {
        int result = resData.optInt("result");
        CameraLogger.info("REC021 PlayBack requestCode = 30308 with result = " + result);
        CameraLogger.info("REC021 PlayBack requestCode = 30308 with currentPlayBackMode = "
            + playbackMode + " positionFile  = " + recordData.getRecordingDataPosition());
        dismissPleaseWaitDialog();
        // In digest mode a missing file (727) is skipped instead of reported.
        if (result != 0) {
          if (playbackMode == 2 && result == 727) {
            handleNextDigestOnError(30308, result);
            return;
          }
          checkCommonSdStatus(result);
          ratingTracker.setActiveStreamVideo(getApplicationContext(), true);
          return;
        }
        // A digest-to-normal switch pressed before this success is sent now.
        if (digestToNormalPending) {
          CameraLogger.info("REC021 PlayBack : There is a transition from digest to normal before start play");
          digestToNormalPending = false;
          sendControlWithPosition(6, 0);
        }
        startPlaySucceeded = true;
        if (networkManager.isPlaybackConnected()) {
          networkManager.onConnectedState(true);
        }
        JSONObject data = resData.optJSONObject("data");
        try {
          networkManager.resetCryptKeys();
          JSONObject videoCrypt = data.optJSONObject("videoCryptData");
          JSONObject audioCrypt = data.optJSONObject("audioCryptData");
          // resetCryptKeys runs first, so a response without both key sets leaves no keys set.
          if (videoCrypt != null && audioCrypt != null) {
            String videoMasterKey = videoCrypt.optString("masterKey");
            String videoSaltKey = videoCrypt.optString("saltKey");
            long videoMki = videoCrypt.optLong("mki");
            long videoSsrc = videoCrypt.optLong("ssrc");
            String audioMasterKey = audioCrypt.optString("masterKey");
            String audioSaltKey = audioCrypt.optString("saltKey");
            long audioMki = audioCrypt.optLong("mki");
            long audioSsrc = audioCrypt.optLong("ssrc");
            networkManager.setCryptKeys(videoMki, videoMasterKey, videoSaltKey, videoSsrc, audioMki,
                audioMasterKey, audioSaltKey, audioSsrc);
          }
          if (appSettings.isDeviceKindSix() || appSettings.isDeviceKindTwo()) {
            detectionList.clear();
            detectionList = parseDetectionList(data);
            if (!isLandscape()) {
              setupPresetThumbnails();
            } else {
              setupPresetLayout(View.VISIBLE);
            }
          }
          String ipAddress = data.has("IPAddress") ? data.optString("IPAddress", "") : "";
          int videoPort = data.has("videoPort") ? data.optInt("videoPort", 0) : 0;
          int soundPort = data.has("soundPort") ? data.optInt("soundPort", 0) : 0;
          // width, height and framerate are required. A missing one throws JSONException, which is
          // logged and leaves the stream unstarted.
          int width = data.getInt("width");
          int height = data.getInt("height");
          int framerate = frameRate = data.getInt("framerate");
          // These device kinds are streamed at a fixed 1920×1080 whatever the response reports.
          if (appSettings.isDeviceKindFive() || appSettings.isDeviceKindFour() || appSettings.isDeviceKindThree()
              || appSettings.isDeviceKindSix() || appSettings.isDeviceKindSeven()) {
            width = 1920;
            height = 1080;
          }
          int fps = playbackMode == 1 ? 2 : framerate;
          int streamKind = appSettings.isDeviceKindTwo() ? 5 : 0;
          if (!networkManager.startStream(ipAddress, videoPort, soundPort, false, height, width, fps, 1, 1, 1,
              streamKind)) {
            showCommonErrDialog(null);
            CameraLogger.error("stat video error!!");
          }
          setMuteAndUpdate(muted);
        } catch (JSONException e) {
          CameraLogger.error("start play error: " + e.getMessage());
        }
        return;
      }
      case 30309: {
        JSONObject requestData = message.getRequestData();
        JSONObject responseData = message.getData().optJSONObject("data");
        int result = resData.optInt("result");
        CameraLogger.info("REC021 PlayBack requestCode = 30309 with result = "
            + result + ", positionFile = " + recordData.getRecordingDataPosition());
        // A failed control stops the play button from restarting a finished digest chain until a
        // later control succeeds.
        if (result != 0) {
          controlPlayOkFlag = false;
          if (playbackMode == 2 && result == 727) {
            handleNextDigestOnError(30309, result);
            return;
          }
          checkCommonSdStatus(result);
          return;
        }
        controlPlayOkFlag = true;
        // A response that arrives while paused in a chained mode. In digest mode, control 4 (a
        // file change) recomputes the segment index and pauses the new file. In mode 1 the stream
        // action is applied and polling restarts.
        if (playbackMode != 0 && playingState == 1) {
          CameraLogger.info("REC021 play different normal play : pause");
          if (playbackMode == 2) {
            int control = controlCode;
            if (requestData != null) {
              control = requestData.optInt("control", 0);
            }
            CameraLogger.info("REC021 pause play digest with control = " + control);
            if (control == 4) {
              indexQuickSummary = countDigestFilesFrom(recordData.getRecordingDataPosition());
              waitingNextFile = false;
              updateUIQuickSummary();
              pausePlay();
            }
          } else {
            applyStreamingState();
            restartSeekTask();
            networkManager.sendPlayControl();
          }
          updateButtonImages();
          dismissPleaseWaitDialog();
          return;
        }
        if (appSettings.isDeviceKindSix() || appSettings.isDeviceKindTwo()) {
          try {
            if (responseData != null) {
              detectionList.clear();
              detectionList = parseDetectionList(responseData);
              if (isLandscape()) {
                setupPresetLayout(View.VISIBLE);
              } else {
                setupPresetThumbnails();
              }
            } else {
              detectionList.clear();
              if (isLandscape()) {
                setupPresetLayout(View.GONE);
              } else {
                setupPresetThumbnails();
              }
            }
          } catch (JSONException e) {
            CameraLogger.error("start control play error: " + e.getMessage());
          }
        }
        int control = controlCode;
        if (requestData != null) {
          control = requestData.optInt("control", 0);
        }
        CameraLogger.info("REC021 notify controlplay = " + control);
        // Second step of a move while paused: the new file was loaded with control 4, so it is
        // paused again.
        if (playbackMode == 0 && control == 4 && flagStop && playingState == 1) {
          flagStop = false;
          pausePlay();
          updateButtonImages();
          return;
        }
        // First step of a next or previous move in mode 0: the pause (control 1) is confirmed, so
        // control 4 loads the file now in recordData. flagStop stays set when paused, so the
        // control 4 response pauses the new file.
        if (playbackMode == 0 && control == 1 && flagStop) {
          showPleaseWaitDialog();
          if (playingState == 1) {
            setThumbnailVisibility(View.VISIBLE);
          } else {
            if (playingState == 1) {
              return;
            }
            flagStop = false;
          }
          sendControlWithPosition(4, 0);
          return;
        }
        dismissPleaseWaitDialog();
        if (isStreamStarted() && playingState != 1) {
          setThumbnailVisibility(View.GONE);
        }
        // Any control other than pause means playback runs again, so the state goes to 0 and
        // polling restarts from the new position.
        if (control != 1) {
          setPlayState(0);
          restartSeekTask();
        }
        flagStop = false;
        applyStreamingState();
        networkManager.sendPlayControl();
        CameraLogger.info("setVideoFramerate request = 30309 Control = " + control);
        // Mode switches (controls 2, 3 and 6) and control 4 after a move apply the session frame
        // rate for the mode now in effect.
        if (control == 3 || control == 2 || control == 6) {
          setVideoFramerate();
        }
        if (control == 4 && (moveDirection == 1 || moveDirection == 0)) {
          setVideoFramerate();
        }
        if (moveDirection == 0 || moveDirection == 1) {
          updateUIQuickSummary();
          updatePrevNextEnabled();
        }
        // The new chained file is playing, so its segment index is recomputed and the wait for the
        // next file ends.
        if (playbackMode != 0 && playingState == 0) {
          indexQuickSummary = countDigestFilesFrom(recordData.getRecordingDataPosition());
          waitingNextFile = false;
          updateUIQuickSummary();
        }
        updateButtonImages();
        return;
      }
      case 30310:
        // The stop request 30310 finished. A delete confirmed by the user sends the delete request
        // now; otherwise the screen finishes.
        if (recordTimeInfo.isDeleteRequested()) {
          sendRequest(30311, (JSONObject) null);
          return;
        }
        appController.sendEvent(UiEvent.HDCAM_REC_FINISH);
        return;
      case 30311:
      case 30312: {
        int result = resData.optInt("result");
        // 721 on delete or protect stops playback. Success needs nothing here, because the outcome
        // arrives as a notify.
        if (result == 721) {
          recordTimeInfo.setDeleteRequested(false);
          stopPlay();
          return;
        }
        if (result != 0) {
          break;
        }
        return;
      }
      case 30824: {
        int result = resData.optInt("result");
        CameraLogger.info("notifyWebSocketCallback result = " + result);
        if (result == 0) {
          return;
        }
        if (result == 721) {
          stopPlay();
          return;
        }
        break;
      }
      default:
        return;
    }
    showCommonErrDialog(null);
  }

  /**
   * Ignored for other bases and during a stop. Status 1 and 2 need nothing, 3 cancels a running
   * download or else stops playback, and other values show the SD card dialog.
   */
  public void notifySdcardStatusError(BaseInformation baseInformation) {
    CameraLogger.info("Playback notifySdcardStatusError in.");
    if (!TextUtils.equals(appSettings.getBaseViannaId(), baseInformation.getVianaId()) || processingStop) {
      return;
    }

    int status = baseInformation.getSdCardStatus();
    CameraLogger.warn("Playback SD card Status Error. status = " + status);
    switch (status) {
      case 1:
      case 2:
        break;
      case 3:
        if (downloading) {
          CameraLogger.info("HDCAM19_CANCEL_DL_RECORD");
          downloadCanceled = true;
          downloading = false;
          appController.sendEvent(UiEvent.HDCAM19_CANCEL_DL_RECORD);
          return;
        }
        stopPlay();
        break;
      default:
        showDialogOfType(!appSettings.isBsCameraWithoutUserSelected()
            ? DialogType.DIA059_SD_CARD_STATUS_FAILED : DialogType.DIA127_SD_CARD_STATUS_FAILED);
        break;
    }
  }

  public void setToolbarFragment(HdcamerasToolbarFragment fragment) {
    if (fragment == null) {
      return;
    }
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    try {
      transaction.replace(R.id.toolbar, fragment, "ToolbarFragment");
    } finally {
      // Committed with state loss allowed, so a call after the activity saved its state does not
      // throw.
      transaction.commitAllowingStateLoss();
    }
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
  }

  /**
   * For BS cameras only the camera name is shown, placed in the base name view with its own style.
   * Otherwise the camera and base names go to their own views.
   */
  public void setCameraNameTitle(String baseName, String cameraName) {
    if (cameraNameTxtH != null) {
      cameraNameTxtH.setText(cameraName);
      if (appSettings.isBsCameraWithoutUserSelected() && bsNameLayout != null && baseNameTxtH != null) {
        camNameLayout.setVisibility(View.GONE);
        baseNameTxtH.setText(cameraName);
        baseNameTxtH.setTextAppearance(this, R.style.HdcamerasSubHead3);
        baseNameTxtH.setTextColor(getResources().getColor(R.color.hmdect_pure_white));
        baseNameTxtH.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        return;
      }
      if (camNameLayout != null && !appSettings.isBsCameraWithoutUserSelected()) {
        camNameLayout.setVisibility(View.VISIBLE);
        baseNameTxtH.setText(baseName);
      }
    }
  }

  public void onStreamRefresh() {
  }

  /**
   * State 1 is set before control 1 goes out, so the 30309 response handlers see a paused player.
   */
  public void pausePlay() {
    CameraLogger.info("pause");
    setPlayState(1);
    sendPlayControl(1, 0);
    stopSeekTask();
    networkManager.stopPlayback();
    setAudioControl3(3);
  }

  public void requestSurfaceResize() {
    adjustSurfaceViewSize();
  }

  /**
   * In landscape the slide panels are made visible before the base class starts its hide timer.
   */
  @Override
  protected void startAutoHide() {
    if (isLandscape()) {
      moveLayoutTop.setVisibility(View.VISIBLE);
      moveLayoutUnder.setVisibility(View.VISIBLE);
    }
    super.startAutoHide();
  }

  @Override
  protected void resetCamera2() {
    networkManager.stopVideo();
  }

  public LinearLayout.LayoutParams adjustSurfaceViewSize() {
    if (previewSurface != null) {
      if (previewSurface.getHolder() == null) {
        return null;
      }
      Display display = getWindowManager().getDefaultDisplay();
      Point point = new Point();
      display.getSize(point);
      int videoHeight = networkManager.getVideoHeight();
      int videoWidth = networkManager.getVideoWidth();
      CameraLogger.info("adjustSurfaceViewSize height =  " + videoHeight);
      CameraLogger.info("adjustSurfaceViewSize  width =  " + videoWidth);
    }
    return null;
  }

  public void onSurfaceReset() {
  }

  /**
   * The stream ended, so later errors no longer mark the rating tracker's stream as active.
   */
  @Override
  public void onCompleted() {
    CameraLogger.info("Playback onPreStopStream in.");
    streamActive = false;
  }

  /** ダウンロード中の待機ダイアログを閉じる (ダイアログのタグはタイトル) */
  private void dismissDownloadDialog() {
    if (downloadDialogInfo == null) {
      return;
    }
    DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(downloadDialogInfo.getTitle());
    if (dialog != null) {
      dialog.dismissAllowingStateLoss();
    }
  }

  /**
   * Handles the end of a download. Status -9 shows the DIA046 dialog. A cancelled request only
   * closes the wait dialog. 200 without a result field means success: the wait dialog is marked
   * cancelled and left open. Result 101 shows the DIA255 dialog. Every other outcome, and any
   * after an SD-status cancel, closes the dialog and stops playback.
   */
  public void notifyDLRecordWebAPICallBack(HttpRequest data) {
    CameraLogger.info("REC021 download notifyDLRecordWebAPICallBack in");
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    if (data == null) {
      CameraLogger.info("REC021 download data == null");
      return;
    }
    int errorCode = 0;
    downloading = false;
    if (!downloadCanceled) {
      if (data.getStatusCode() != 200 && !data.isCanceled() && data.getStatusCode() != 503) {
        if (data.getStatusCode() == -9) {
          CameraLogger.info("REC021 download show DIA046_CAPTURE_DEVICE_MEMORY_FULL_ERROR");
          dismissDownloadDialog();
          showDialog(new HdcamerasDialogFactory(DialogType.DIA046_CAPTURE_DEVICE_MEMORY_FULL_ERROR));
          return;
        }
      } else {
        if (data.isCanceled()) {
          CameraLogger.info("REC021 download dismissHdcamerasCameraDialog");
          dismissDownloadDialog();
          return;
        }

        JSONObject resData = data.getResponseJson();
        CameraLogger.info("REC021 download resData = " + resData);
        if ((resData == null || !resData.has("result")) && data.getStatusCode() == 200) {
          CameraLogger.info("REC021 download is success");
          downloadDialogInfo.setCancelled(true);
          return;
        }

        if (resData != null) {
          errorCode = resData.optInt("result");
        }
        CameraLogger.info("REC021 download is fail result = " + errorCode);
        if (errorCode == 101) {
          dismissDownloadDialog();
          showDialog(new HdcamerasDialogFactory(DialogType.DIA255_DL_FAIL_CAMERA_PROCESSING));
          return;
        }
      }
    }
    dismissDownloadDialog();
    dialogTag = null;
    stopPlay();
  }

  /**
   * Notifies are dropped while the dialog tagged dialogTag is showing. 31201 rechecks the SD
   * status. 31204 clears the delete flag and falls through, with 31208, 31210 and 31214, into
   * handleNotifyResult.
   */
  public void notifyWebSocketNotify(WebSocketMessage message) {
    CameraLogger.info("Playback notifyWebSocketNotify in.");
    DialogFragment fragment = (DialogFragment) getFragmentManager()
        .findFragmentByTag(dialogTag);
    if (fragment != null && fragment.getShowsDialog()) {
      return;
    }

    JSONObject resData = message.getData();
    if (resData == null) {
      CameraLogger.warn("json no data");
      return;
    }

    int notifyCode = message.getCode();
    CameraLogger.debug("notifyCode=" + notifyCode);
    CameraLogger.info("JSON_DATA = " + resData);

    switch (notifyCode) {
      case 31201:
        try {
          checkSdStatusFromJson();
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;

      case 31204:
        recordTimeInfo.setDeleteRequested(false);
      case 31208:
      case 31210:
      case 31214:
        try {
          handleNotifyResult(notifyCode, resData);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public boolean canDialogDisplayed(String name) {
    CameraLogger.info("RecordingPlay canDialogDisplayed check for " + name);
    String baseId = appSettings.getBaseViannaId();
    CameraLogger.info("RecordingPlay canDialogDisplayed selected :" + baseId);
    if (baseId != null && TextUtils.equals(name, baseId)) {
      CameraLogger.info("RecordingPlay canDialogDisplayed check for " + name + " need show");
      return true;
    }
    CameraLogger.info("RecordingPlay canDialogDisplayed check for " + name + " no need show");
    return false;
  }

  /**
   * Begins leaving the screen: it stops the camera and sends 30310, whose response finishes the
   * screen or sends the pending delete. It also stops the limit timers and screen-on and drops a
   * pending automatic advance. processingStop then blocks clicks and seek touches.
   */
  public void stopPlay() {
    CameraLogger.info("stop");
    if (isSdErrorDialogShowing()) {
      return;
    }

    processingStop = true;
    showPleaseWaitDialog();
    resetCamera2();

    sendRequest(30310, (JSONObject) null);

    appSettings.stopLimitTimers();

    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    stopRequested = true;
    handler.removeCallbacks(playNextRunnable);
  }

  /**
   * A new wait dialog is shown only when none is visible, so repeated calls do not stack dialogs.
   */
  protected void showPleaseWaitDialog() {
    CameraLogger.info("Debug lg showPleaseWaitDialog() called mProgressDialogFragment = " + progressDialog);
    if (progressDialog == null || !progressDialog.isVisible()) {
      PleaseWaitDialog dialogInfo = new PleaseWaitDialog(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
      progressDialog = new DialogPresenter(this, dialogInfo).show();
    }
  }

  /**
   * Dismissed only while attached to an activity that is not finishing, with state loss allowed.
   */
  public void dismissPleaseWaitDialog() {
    if (progressDialog != null
        && progressDialog.getShowsDialog()
        && progressDialog.getActivity() != null
        && !progressDialog.getActivity().isFinishing()) {
      progressDialog.dismissAllowingStateLoss();
      progressDialog = null;
    }
  }

  /**
   * Uses the stored thumbnail for recordData's file, or the default image when none exists. A file
   * that fails to decode, or runs out of memory, leaves the current image.
   */
  public void updateThumbnail() {
    File thumbFile = ThumbnailManager.getInstance()
        .getRecordingThumbnailFile(recordData.getFilePath(), recordData.getBaseVianaId());
    if (thumbFile == null || !thumbFile.exists()) {
      CameraLogger.info("thumbnail not exist");
      thumbnail.setImageBitmap(ThumbnailManager.getInstance().getDefaultCameraThumbnail());
      return;
    }

    try {
      Bitmap decodedImage = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
      if (decodedImage == null) {
        CameraLogger.info("decode error. path:" + thumbFile.getAbsolutePath());
        return;
      }
      thumbnail.setImageBitmap(decodedImage);
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    }
  }

  /**
   * After 4 seconds it toggles the slide panel out while playing. No timer starts when there is no
   * panel, the panel is hidden, or a camera dialog is open.
   */
  protected void startEraseTimerForLayout() {
    if (isLandscape()) {
      moveLayoutTop.setVisibility(View.VISIBLE);
      moveLayoutUnder.setVisibility(View.VISIBLE);
    }
    CameraLogger.info("[HD_CAMERA_LOG]startEraseTimerForLayout");
    cancelAutoHide();
    if (slidePanel == null) {
      return;
    }
    if (!slidePanel.isVisible()) {
      return;
    }
    if (cameraData.isShowing() && cameraData.dialogView != null) {
      return;
    }
    autoHideTimer = new CountDownTimer(4000L, 1000L) {
      @Override
      public void onFinish() {
        if (autoHideTimer != null) {
          if (1 == playingState || playingState == 2) {
            return;
          }
          slidePanel.toggle();
        }
        autoHideTimer = null;
      }

      @Override
      public void onTick(long millisUntilFinished) {
      }
    }.start();
  }

  public void updateUIStartVideoSuccess() {
    CameraLogger.info("REC021 updateUIStartVideoSuccess");
    requestSurfaceResize();
    setPlayState(0);
    startSeekTask();
    updateButtonImages();
    startBlinkAnimation();
  }

  /**
   * The relay time limit was reached. A playing stream is paused and remembered as 1 (resume), a
   * paused one as 3 (stay paused), before the restart dialog opens.
   */
  public void eventNotifyRelayTimers() {
    CameraLogger.info("Debug lg eventNotifyRelayTimers() called mPlayingState = " + playingState);
    CameraLogger.info("Playback eventNotifyRelayTimers in.");

    switch (playingState) {
      case 0:
        pausePlay();
        updateButtonImages();
        resumeModeInDialog = 1;
        break;
      case 1:
        resumeModeInDialog = 3;
        break;
      default:
        break;
    }

    showDialog(new RelayRestartDialog());
  }

  /**
   * For modes 1 and 2 it restarts at seekPos in playback mode 0, or at currentSeekPosQuick in the
   * chained modes. It then clears the mode and restarts the limit timer.
   */
  public void selectRelayPreviewRestart() {
    CameraLogger.info("Debug lg selectRelayPreviewRestart() called mReseumeModeInDialog = " + resumeModeInDialog);
    appSettings.putProperty("LimitTimerReStart", Boolean.valueOf(true));
    if (resumeModeInDialog == 1) {
      restartPlay(playbackMode == 0 ? seekPos : currentSeekPosQuick);
      updateButtonImages();
    }
    if (resumeModeInDialog == 2) {
      restartPlay(playbackMode == 0 ? seekPos : currentSeekPosQuick);
    }
    resumeModeInDialog = 0;
    appSettings.restartLimitTimer();
  }

  public void onRelayConnectionStop() {
    CameraLogger.debug("Preview Stop in Relay connection.");
    stopSeekTask();
    stopPlay();
    showPleaseWaitDialog();
  }

  public void onIncomingStop() {
    CameraLogger.debug("Preview Stop in Incomming.");
    stopSeekTask();
    stopPlay();
  }

  /**
   * Builds the detection marks from detectionTimeList.
   *
   * @param detectionData data that contains the list of detections
   */
  public List<DetectionItem> parseDetectionList(JSONObject detectionData) throws JSONException {
    List<DetectionItem> detectionItems = new ArrayList<>();
    JSONArray detectionTimeList = detectionData.optJSONArray("detectionTimeList");
    if (detectionTimeList != null) {
      for (int index = 0; index < detectionTimeList.length(); index++) {
        JSONObject detectionItem = detectionTimeList.getJSONObject(index);
        int detectionKind1 = detectionItem.optInt("detectionKind1", 0);
        int detectionKind2 = detectionItem.optInt("detectionKind2", 0);
        int detectionKind3 = detectionItem.optInt("detectionKind3", 0);
        int detectionKind4 = detectionItem.optInt("detectionKind4", 0);
        int timeStamp = detectionItem.optInt("timeStamp", 0);

        // One entry per set kind flag: an element with kinds 1 and 3 at timeStamp 12 yields (1,
        // 12) and (3, 12).
        if (detectionKind1 != 0) {
          detectionItems.add(new DetectionItem(1, timeStamp));
        }
        if (detectionKind2 != 0) {
          detectionItems.add(new DetectionItem(2, timeStamp));
        }
        if (detectionKind3 != 0) {
          detectionItems.add(new DetectionItem(3, timeStamp));
        }
        if (detectionKind4 != 0) {
          detectionItems.add(new DetectionItem(4, timeStamp));
        }
      }
    }

    return detectionItems;
  }

  /**
   * isNotView 1 shows the communication error dialog, whose confirmation stops playback; other
   * values go to the base handler.
   */
  public void handleViewResponse(WebSocketMessage message) {
    try {
      JSONObject data = message.getData().getJSONObject("data");
      if (data == null) {
        CameraLogger.warn("response no data");
        return;
      }
      int isNotView = data.getInt("isNotView");
      CameraLogger.info("isNotView:" + isNotView);
      if (isNotView == 1) {
        showDialogOfType(DialogType.DIA068_START_RECORDING_COMMUNICATION_ERROR);
        return;
      }
      super.handleResponse(message);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public void notifyBaseInformation(String baseId) {
    CameraLogger.info("Playback notifyBaseInformation in.");
    refreshTitleAndIcon();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    Rect rect = new Rect();
    playLayoutV.getGlobalVisibleRect(rect);
    if (!rect.contains((int) event.getRawX(), (int) event.getRawY()) && 1 != playingState && playingState != 2) {
      loadingV.getVisibility();
    }
    return super.dispatchTouchEvent(event);
  }

  public void notifyCameraInformation(String cameraId) {
    CameraLogger.info("Playback notifyCameraInformation in.");
    refreshTitleAndIcon();
  }

  /**
   * Reports a disconnection only for this base, and only while playing or downloading.
   */
  public void notifyBaseDisconnected(String vianaId) {
    CameraLogger.info("baseVianaId = " + vianaId);
    CameraSettings.currentUser = vianaId;
    if (TextUtils.equals(vianaId, appSettings.getBaseViannaId())
        && (playingState == 0 || downloading)) {
      appController.showError(43, "BaseStation Disconnection");
    }
  }

  /**
   * Deferred while the permission dialog is open; onRequestPermissionsResult completes the return.
   */
  @Override
  protected void returnHomeInBack() {
    if (!permissionPending) {
      super.returnHomeInBack();
      return;
    }
    // Return home after the permission dialog has been answered
    homeReturnPending = true;
  }

  /**
   * Dispatches dialog answers by dialogTag. The failure dialogs (SD card, no file, deleted,
   * download failure) stop playback, and the no-file one also asks for a list reload. The delete
   * confirmation sends 30310 with the delete flag set, so the delete follows the stop. The storage
   * dialog opens app settings, and the download confirmation starts the download and keeps the
   * screen on.
   */
  @Override
  public void onClick(DialogInterface dialog, int button) {
    CameraLogger.info("onClick(DialogInterface)");
    if (!TextUtils.isEmpty(dialogTag)) {
      DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(dialogTag);
      if (fragment != null && fragment.getShowsDialog()) {
        if (!DialogType.DIA059_SD_CARD_STATUS_FAILED.name().equals(dialogTag)
            && !DialogType.DIA078_RECORDINGPLAY_FAILED_NO_FILE.name().equals(dialogTag)
            && !DialogType.DIA020_REC_DELETED_RECORD.name().equals(dialogTag)
            && !DialogType.DIA127_SD_CARD_STATUS_FAILED.name().equals(dialogTag)
            && !DialogType.DIA262_FAIL_DOWNLOAD_RECORD.name().equals(dialogTag)) {
          if (DialogType.DIA018_RECORDINGPLAY_DELETE.name().equals(dialogTag)) {
            if (button == DialogInterface.BUTTON_POSITIVE) {
              recordTimeInfo.setDeleteRequested(true);
              resetCamera2();
              sendRequest(30310, (JSONObject) null);
              showPleaseWaitDialog();
              return;
            }
            dialogTag = null;
          }

          if (DialogType.DIA068_START_RECORDING_COMMUNICATION_ERROR.name().equals(dialogTag)) {
            dialogTag = null;
            stopSeekTask();
            stopPlay();
            showPleaseWaitDialog();
          }

          if (DialogType.DIA232_RESTRICTION_STORAGE.name().equals(dialogTag)
              && button == DialogInterface.BUTTON_POSITIVE) {
            dialogTag = null;
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            return;
          }

          if (DialogType.DIA253_CONFIRM_DOWNLOAD.name().equals(dialogTag)
              && button == DialogInterface.BUTTON_POSITIVE) {
            downloading = true;
            dialogTag = null;
            appSettings.setFileNamePrefix(recordData.getFilePath());
            appSettings.setFileNameDownload(recordData.getRecordDate());
            appController.sendEvent(UiEvent.HDCAM19_DOWNLOAD_RECORD);
            downloadDialogInfo = new PleaseWaitDialog(PleaseWaitDialog.PleaseWaitType.REC022_PLEASE_WAIT_DOWNLOAD_RECORD,
                recordData.getRecordTime());
            showDialog(downloadDialogInfo);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            return;
          }
        } else {
          if (DialogType.DIA078_RECORDINGPLAY_FAILED_NO_FILE.name().equals(dialogTag)) {
            appSettings.setRecordingListReloadRequired(true);
          }
          dialogTag = null;
          stopPlay();
        }
      }
    }
  }

  @Override
  public void onClick(View view) {
    CameraLogger.info("onClick : view = " + view.getId());
    // Clicks are ignored when they come too fast, while finishing, or once stopPlay has begun.
    if (!allowQuickAction()) {
      CameraLogger.info("onClick : view = " + view.getId() + " click fast");
      return;
    }
    if (isFinishing() || processingStop) {
      CameraLogger.info("REC021 PlayBack activity finish");
      return;
    }

    startAutoHide();
    controlVisibilityForView(view.getId());
    switch (view.getId()) {
      case R.id.btn_cancel_progress:
        CameraLogger.info("Log develop in onClick() btn_cancel_progress() in.");
        downloading = false;
        appController.sendEvent(UiEvent.HDCAM19_CANCEL_DL_RECORD);
        return;

      case R.id.img_download_horizontal:
      case R.id.img_download_vertical:
        // Pause when streaming
        if (playingState == 0) {
          playingState = 1;
          setPlayState(1);
          pausePlay();
          updateButtonImages();
        }

        if (!networkManager.isPlaybackConnected()) {
          DialogConfig dialogInfo = new HdcamerasDialogFactory(DialogType.DIA256_FAIL_DOWNLOAD_OUTSIDE);
          new DialogPresenter(this, dialogInfo).show();
          return;
        }

        // On Android M and later the permission is requested at runtime, and the result continues
        // in onRequestPermissionsResult with code 4.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && PermissionChecker.checkSelfPermission(this,
            "android.permission.WRITE_EXTERNAL_STORAGE") != PermissionChecker.PERMISSION_GRANTED) {
          permissionPending = true;
          requestPermissions(storagePermissions, 4);
          return;
        }

        if (!checkStoragePermission()) {
          return;
        }

        showDownloadConfirm();
        return;

      // Switches back to mode 0, with control 6 on device kind six and 3 otherwise. Before the
      // first start succeeded, the digest button only marks the switch, and the 30308 response
      // sends it.
      case R.id.recording_digest_img_h:
      case R.id.recording_digest_img_v:
      case R.id.recording_rapidplay_img_h:
      case R.id.recording_rapidplay_img_v: {
        resetSeekOnLayout = true;
        showPleaseWaitDialog();
        flagStop = false;
        timePositionV.setText("00:00");
        timePositionH.setText(timePositionV.getText());
        playbackMode = 0;
        moveDirection = -1;
        if (playingState == 1 || playingState == 2) {
          playingState = 0;
        }
        savePlaybackMode();
        if (!startPlaySucceeded && (view.getId() == R.id.recording_digest_img_v
            || view.getId() == R.id.recording_digest_img_h)) {
          digestToNormalPending = true;
          CameraLogger.info("REC021 PlayBack digest to normal not start when not yet start play success positionFile : "
              + recordData.getRecordingDataPosition() + ", path : " + recordData.getFilePath());
          updateUIQuickSummary();
          resetSeekState();
          updatePrevNextEnabled();
          return;
        }
        int control = appSettings.isDeviceKindSix() ? 6 : 3;
        sendControlWithPosition(control, 0);
        updateUIQuickSummary();
        resetSeekState();
        updatePrevNextEnabled();
        return;
      }

      // Previous file. In digest mode it is refused until start succeeded, when it would land on a
      // deleted file, and while a control is pending.
      case R.id.recording_forward_img_h:
      case R.id.recording_forward_img_v:
        resetSeekOnLayout = false;
        CameraLogger.info("REC021 PlayBack previous video mSecurityNetworkInterface.getVideoPlayPos() = "
            + networkManager.getVideoPlayPos());
        if (playbackMode == 2 && !startPlaySucceeded) {
          CameraLogger.info("REC021 PlayBack can not previous video when not start play success");
          return;
        }
        if (playbackMode == 2 && deletedRecords != null) {
          boolean previousFileDeleted = deletedRecords.get(recordData.getRecordingDataPosition() + 1);
          boolean currentFileDeleted = deletedRecords.get(recordData.getRecordingDataPosition());
          int currentPosition = networkManager.getVideoPlayPos();
          CameraLogger.info("REC021 PlayBack previous video mSecurityNetworkInterface.getVideoPlayPos() = "
              + currentPosition);
          CameraLogger.info("REC021 PlayBackprevious video pos curent file = " + recordData.getRecordingDataPosition()
              + ", previousFileDeleted = " + previousFileDeleted + ", currentFileDeleted = " + currentFileDeleted);
          // Refused when the earlier file is deleted and the current one is within its first 3
          // position units, or when the current file is deleted, has played past 3 units and is
          // above position 1.
          if (previousFileDeleted && currentPosition <= 3
              || recordData.getRecordingDataPosition() > 1 && currentFileDeleted && currentPosition > 3) {
            CameraLogger.info("REC021 PlayBack can not previous file");
            return;
          }
        }
        if (playbackMode == 2 && networkManager.isRequestPending(appSettings.getBaseViannaId(), 30309)) {
          CameraLogger.info("REC021 PlayBack previous : has sending control play ");
          return;
        }
        flagStop = true;
        showPleaseWaitDialog();
        if (playbackMode == 2) {
          moveDirection = 1;
          CameraLogger.info("REC021 PlayBack previous video mSecurityNetworkInterface.getVideoPlayPos() = "
              + networkManager.getVideoPlayPos());
          // Within the first 3 units, or at a deleted position 1, the move goes to the earlier
          // file; otherwise control 4 replays the current file from 0.
          if (networkManager.getVideoPlayPos() <= 3
              || recordData.getRecordingDataPosition() == 1 && deletedRecords.get(recordData.getRecordingDataPosition())) {
            handleDataNextForwardForDigestMode(moveDirection);
          }
          networkManager.stopKeepAlive();
          currentSeekPosQuick = 0;
          waitingNextFile = true;
          sendControlWithPosition(4, 0);
          resetSeekState();
          savePlaybackMode();
          updateThumbnail();
          if (playingState == 1) {
            setThumbnailVisibility(View.VISIBLE);
            updateTextDateTime();
            return;
          }
          setThumbnailVisibility(View.GONE);
          updateTextDateTime();
          return;
        }
        // Mode 0 pauses first, and the 30309 response to that pause then loads recordData's file
        // with control 4. Near the start and not on the last file, recordData moves one index up;
        // otherwise the same file restarts.
        pauseBeforeMove();
        if (isNearStart() && !isLastFile() && movePrevIfAvailable()) {
          resetSeekOnLayout = true;
          savePlaybackMode();
        } else {
          timePositionV.setText("00:00");
          timePositionH.setText(timePositionV.getText());
          totalMoveSeekPos = 0;
          setMuteAndUpdate(muted);
        }
        updateTextDateTime();
        resetSeekState();
        updateThumbnail();
        return;

      case R.id.recording_mute_img_h:
      case R.id.recording_mute_img_v:
        if (playbackMode != 0) {
          return;
        }
        // userMuted records the toggle so mode switches can apply it again, and the new state is
        // saved as the recording mute setting.
        userMuted = !muted;
        setMuteAndUpdate(!muted);
        appSettings.setRecordingPlayMute(muted);
        return;

      case R.id.recording_next_img_h:
      case R.id.recording_next_img_v:
        resetSeekOnLayout = true;
        // Digest next needs a successful start and no pending control.
        if (playbackMode == 2 && (!startPlaySucceeded
            || networkManager.isRequestPending(appSettings.getBaseViannaId(), 30309))) {
          CameraLogger.info("REC021 PlayBack next : has sending control play or start play not success = "
              + startPlaySucceeded);
          return;
        }
        flagStop = true;
        showPleaseWaitDialog();
        // Digest moves at once with control 4. Mode 0 pauses and lets the pause response load the
        // file, as the previous button does.
        if (playbackMode == 2) {
          moveDirection = 0;
          handleDataNextForwardForDigestMode(moveDirection);
          networkManager.stopKeepAlive();
          currentSeekPosQuick = 0;
          waitingNextFile = true;
          sendControlWithPosition(4, 0);
          resetSeekState();
          savePlaybackMode();
          updateThumbnail();
          if (playingState == 1) {
            setThumbnailVisibility(View.VISIBLE);
            updateTextDateTime();
            return;
          }
          setThumbnailVisibility(View.GONE);
          updateTextDateTime();
          return;
        }
        pauseBeforeMove();
        if (!moveNextIfAvailable()) {
          return;
        }
        resetSeekState();
        savePlaybackMode();
        updateTextDateTime();
        updatePrevNextEnabled();
        updateThumbnail();
        return;

      case R.id.recording_normal_img_h:
      case R.id.recording_normal_img_v:
        // Switches to mode 1 with control 2 for the current file, in the playing state.
        resetSeekOnLayout = true;
        showPleaseWaitDialog();
        flagStop = false;
        moveDirection = -1;
        if (playingState == 1 || playingState == 2) {
          playingState = 0;
        }
        setPlayState(0);
        playbackMode = 1;
        savePlaybackMode();
        sendControlWithPosition(2, 0);
        updateUIQuickSummary();
        resetSeekState();
        return;

      case R.id.recording_pause_img_h:
      case R.id.recording_pause_img_v:
        pausePlay();
        updateButtonImages();
        resetSeekOnLayout = false;
        return;

      case R.id.recording_play_img_h:
      case R.id.recording_play_img_v: {
        resetSeekOnLayout = false;
        CameraLogger.info("REC021 play currentPlayBackMode = " + playbackMode + ", playingState = " + playingState);
        int startPlayPosition;
        // Finished in mode 0 starts again from 0 with control 0. Playing or paused resumes at
        // seekPos in mode 0 or at currentSeekPosQuick in a chain. A finished chain restarts from
        // its first file with control 4 at 0.
        if (playingState == 2 && playbackMode == 0) {
          setSeekPos(0);
          seekBarV.setProgress(0);
          seekBarH.setProgress(0);
          timePositionV.setText("00:00");
          timePositionH.setText(timePositionV.getText());
          startPlayPosition = seekPos;
        } else {
          if (playbackMode == 0 || playingState != 2) {
            restartPlay(playbackMode == 0 && playingState != 2 ? seekPos : currentSeekPosQuick);
            updateButtonImages();
            return;
          }
          // A finished digest chain is not restarted while the last control failed.
          if (playbackMode == 2 && !controlPlayOkFlag) {
            return;
          }
          networkManager.stopKeepAlive();
          finishedQuickSummary = false;
          indexQuickSummary = 0;
          currentSeekPosQuick = 0;
          seekToLastFile();
          updateUIQuickSummary();
          resetSeekState();
          startPlayPosition = currentSeekPosQuick;
        }
        startPlay(startPlayPosition);
        totalMoveSeekPos = 0;
        return;
      }

      case R.id.recording_protection_img_h:
      case R.id.recording_protection_img_v:
        // Only one protect request at a time.
        if (pendingProtectState != 2) {
          return;
        }
        sendRequest(30312, (JSONObject) null);
        return;

      case R.id.recording_transfer_img_h:
      case R.id.recording_transfer_img_v:
        sendWebSocketTransfer();
        return;

      case R.id.recording_trash_img_h:
      case R.id.recording_trash_img_v:
        // Deletion starts only after the user confirms DIA018 in onClick(DialogInterface).
        showDialogOfType(DialogType.DIA018_RECORDINGPLAY_DELETE);
        return;

      case R.id.txt_button_guide_h:
      case R.id.txt_button_guide_v:
        CameraLogger.info("Log develop in onClick() txt_button_guide_v in.");
        showPleaseWaitDialog();
        // The guide text toggles the mode: from a chained mode back to 0 like the digest button,
        // and from 0 to mode 1 like the normal button.
        if (playbackMode != 0) {
          timePositionV.setText("00:00");
          timePositionH.setText(timePositionV.getText());
          playbackMode = 0;
          moveDirection = -1;
          if (playingState == 1 || playingState == 2) {
            playingState = 0;
          }
          savePlaybackMode();
          int control = appSettings.isDeviceKindSix() ? 6 : 3;
          sendControlWithPosition(control, 0);
          updateUIQuickSummary();
          resetSeekState();
          updatePrevNextEnabled();
          return;
        }
        moveDirection = -1;
        if (playingState == 1 || playingState == 2) {
          playingState = 0;
        }
        setPlayState(0);
        playbackMode = 1;
        savePlaybackMode();
        sendControlWithPosition(2, 0);
        updateUIQuickSummary();
        resetSeekState();
        return;

      default:
        return;
    }
  }

  /**
   * Rebuilds layout and controls only when the orientation flips. Device kinds six and two redraw
   * the detection markers for the new seek bar, with the old ones cleared.
   */
  @Override
  public void onConfigurationChanged(Configuration configuration) {
    CameraLogger.info("onConfigurationChanged");
    super.onConfigurationChanged(configuration);
    boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    if (lastLandscape != landscape) {
      switchViewLayout();
      showControlsTemporarily();
      delayAdjustSurfaceViewSize();
      if (isLandscape()) {
        startAutoHide();
        if (appSettings.isDeviceKindSix() || appSettings.isDeviceKindTwo()) {
          resetSeekOnLayout = true;
          setupPresetLayout(View.VISIBLE);
        }
      } else if (appSettings.isDeviceKindSix() || appSettings.isDeviceKindTwo()) {
        resetSeekOnLayout = true;
        setupPresetThumbnails();
      }
      refreshAfterRotation();
      lastLandscape = landscape;
    }
  }

  /**
   * Order matters: recordData and recordList come from appSettings, countDigestTargets sets the
   * chain size before timePerSegment and initViews use it, and mute is settled before the views
   * are drawn. Mode 0 mutes when the file or the saved setting says so, and the chained modes
   * start muted.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    CameraLogger.info("onCreate");
    super.onCreate(savedInstanceState);

    new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
    toolbarFragment = new HdCameraToolbarFragment();
    setToolbarFragment(toolbarFragment);

    recordData = (RecordItem) appSettings.getProperty("HdCamerasPlaySelectItem");
    recordList = (ArrayList<RecordItem>) appSettings.getProperty("HdCamerasPlayList");
    cameraInfo = appSettings.findCameraByIndex(appSettings.getBaseViannaId(), appSettings.getSelectedCameraNumber());
    if (recordList == null) {
      recordList = new ArrayList<>();
      recordList.add(recordData);
    }
    countDigestTargets();

    // With no chained files the whole range is one segment.
    timePerSegment = totalFilePlayBack != 0 ? seekBarRange / totalFilePlayBack : seekBarRange;

    playbackMode = recordData.getPlaybackMode();
    CameraLogger.info("REC021 PlayBack total file playBack = " + totalFilePlayBack);

    if (playbackMode == 0) {
      muted = recordData.isMuted() || appSettings.getRecordingPlayMuteSetting() == 1;
      userMuted = muted;
      resetMuteOnFirstLoad = false;
    } else {
      resetMuteOnFirstLoad = true;
      muted = true;
    }

    isEndQuickSummary = false;
    stopRequested = false;

    initViews();
    switchViewLayout();

    BaseInformation baseInformation = appSettings.getBaseInformationData(appSettings.getBaseViannaId());
    // Bit 0x20 of the base's enabled functions turns on the download button.
    if (baseInformation != null && (baseInformation.getEnableFunctions() & 0x20) != 0) {
      downloadLayoutH.setVisibility(View.VISIBLE);
      downloadLayoutV.setVisibility(View.VISIBLE);
    }
    if (appSettings.isDeviceKindSix() || appSettings.isDeviceKindTwo()) {
      presetLayoutV.setVisibility(View.VISIBLE);
      presetLayoutH.setVisibility(View.VISIBLE);
    }
    if (isDigestMode || appSettings.isDeviceKindTwo()) {
      detectionList = new ArrayList<>();
      deletedRecords = new SparseBooleanArray();
    }

    // A finishing activity does not attach the preview surface.
    if (isFinishing()) {
      return;
    }

    networkClient = networkManager.attachPrimaryView(previewSurface);

    if (isLandscape()) {
      startAutoHide();
    }
    lastLandscape = isLandscape();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    CameraLogger.info("REC021 PlayBack onDestroy");
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    CameraLogger.info("onKeyUp : keyCode = " + keyCode + " , event = " + event);
    if (!allowQuickAction()) {
      return false;
    }
    // Back stops polling and playback, marks a pending rating dialog when due, and waits for the
    // 30310 response to finish.
    if (keyCode != KeyEvent.KEYCODE_BACK) {
      return super.onKeyUp(keyCode, event);
    }
    isForeground = false;
    if (ratingTracker.shouldShowRateDialog(getApplicationContext())) {
      appSettings.setRateDialogPending(true);
    }
    stopSeekTask();
    stopPlay();
    stopBlinkAnimation();
    showPleaseWaitDialog();
    return true;
  }

  @Override
  public void onPause() {
    CameraLogger.debug("onPause");
    super.onPause();

    // Leaving the foreground during a download cancels it.
    if (isForeground && downloading) {
      appSettings.setDownloadCanceledOnPause(true);
      appController.sendEvent(UiEvent.HDCAM19_CANCEL_DL_RECORD);
    }

    // Unless a stop is already under way or the permission dialog caused the pause, playback stops
    // and the app returns home.
    if (!stopRequested && !permissionPending) {
      CameraLogger.info("Stop processing, not implemented");
      stopSeekTask();
      stopPlay();
      stopBlinkAnimation();
      returnHomeInBack();
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    CameraLogger.info("Recording Play Tracking Now. mSeekPos = " + seekPos);
    // Only user drags move seekPos; the poller's own updates arrive with fromUser false.
    if (fromUser) {
      setSeekPos(progress);
      refreshSeekBar(progress);
      startEraseTimerForLayout();
      showControlsTemporarily();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode != 4) {
      return;
    }
    // A home return deferred by returnHomeInBack is completed instead of continuing the download.
    if (homeReturnPending) {
      appController.clearPending();
      appController.getNotifier().notifyResult(0);
    } else {
      // When the system reports no rationale to show, the restriction dialog pointing to settings
      // is shown.
      if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
        showDialog(new HdcamerasDialogFactory(DialogType.DIA232_RESTRICTION_STORAGE));
      }
      permissionAsked = true;
      if (grantResults[0] == PermissionChecker.PERMISSION_GRANTED) {
        if (playingState == 0) {
          startAutoHide();
          controlVisibilityForView(0);
          pausePlay();
          updateButtonImages();
        }
        showDownloadConfirm();
      }
    }
    permissionPending = false;
  }

  @Override
  public void onResume() {
    CameraLogger.info("onResume");
    super.onResume();

    // Every resume except the one right after the permission dialog sends 30308 to open the file
    // again, and restarts the limit timer when connected and not already running.
    if (!permissionAsked) {
      isForeground = true;
      if (networkManager.isPlaybackConnected()) {
        networkManager.onConnectedState(true);
      }
      sendRequest(30308, (JSONObject) null);
      if (networkManager.isPacketConnected() && !appSettings.isLimitTimerRunning()) {
        appSettings.restartLimitTimer();
      }
    } else {
      permissionAsked = false;
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    refreshTitleAndIcon();
    toolbarFragment.setCameraIconEnabled(true);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    CameraLogger.info("Recording Play Tracking Start. mSeekPos = " + seekPos);
    // Polling and playback stop during a drag, so the poller does not move the bar under the
    // finger.
    preMoveSeekPos = seekPos;
    stopSeekTask();
    networkManager.stopPlayback();
    setAudioControl3(3);
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    CameraLogger.info("Recording Play Tracking End. mSeekPos = " + seekPos
        + " , mTotalMoveSeekPos = " + totalMoveSeekPos);
    afterMoveSeekPos = seekPos;
    // Adds the drag distance to totalMoveSeekPos, for example a drag from 40 to 90 adds 50.
    // Playback then restarts at seekPos, unless the relay restart dialog is showing, in which case
    // the restart waits for its answer. The bar of the other orientation is synced.
    totalMoveSeekPos += afterMoveSeekPos - preMoveSeekPos;
    CameraLogger.info("Calculated mSeekPos = " + seekPos
        + " , mTotalMoveSeekPos = " + totalMoveSeekPos
        + " , mPreMoveSeekPos = " + preMoveSeekPos + " , mAfterMoveSeekPos ="
        + afterMoveSeekPos);

    // While the relay restart dialog is shown, playback restarts once it is answered
    boolean restart = true;
    if (!TextUtils.isEmpty(dialogTag) && dialogTag.contentEquals(RelayRestartDialog.class.getName())) {
      DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(dialogTag);
      if (fragment != null && fragment.getShowsDialog()) {
        resumeModeInDialog = 2;
        restart = false;
      }
    }

    if (restart) {
      resetSeekOnLayout = false;
      restartPlay(seekPos);
    }
    switch (seekBar.getId()) {
      case R.id.play_seek_h:
        seekBarV.setProgress(seekBar.getProgress());
        break;
      case R.id.play_seek_v:
        seekBarH.setProgress(seekBar.getProgress());
        break;
      default:
        return;
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    CameraLogger.debug("[HDCAM_REC_PLAY]onTouch viewId=" + v.getId() + "MotionEvent:0x"
        + Integer.toHexString(event.getAction()));

    if (isFinishing()) {
      CameraLogger.info("REC021 PlayBack activity finish");
      return true;
    }

    // Only the video surface toggles the controls, and returning false lets the event continue.
    if (v.getId() == R.id.play_surface) {
      handleTouchAction(v, event);
    }

    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    startAutoHide();
    return true;
  }

  /**
   * The stream has started: loading hides, actions unlock, and a finish notify that arrived early
   * now advances the chain.
   */
  @Override
  public void onEvent() {
    CameraLogger.info("REC021 Playback onStartStream in.");
    loadingV.setVisibility(View.GONE);
    streamStarted = true;
    enableButtons();
    updateDigaIcons();
    updatePrevNextEnabled();
    showControlsTemporarily();
    ratingTracker.setActiveStreamVideo(getApplicationContext(), false);
    streamActive = true;
    if (waitingStreamStart) {
      waitingStreamStart = false;
      updateUIQuickSummary();
      handler.removeCallbacks(playNextRunnable);
      handler.post(playNextRunnable);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    CameraLogger.info("surfaceChanged width = " + width + ", height = " + height);
  }

  /**
   * Once the surface is valid, the seek bar is sized for the mode: the record time in mode 0, all
   * segments otherwise.
   */
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    CameraLogger.info("surfaceCreated");

    Surface surface = holder.getSurface();
    if (surface == null) {
      CameraLogger.warn("surface is null");
      return;
    }
    if (!surface.isValid()) {
      CameraLogger.warn("surface is invalid");
      return;
    }

    int vRecordingLimitTime = recordData.getRecordTime();
    if (recordData.getPlaybackMode() != 0) {
      vRecordingLimitTime = totalFilePlayBack * timePerSegment;
    }
    seekBarV.setMax(vRecordingLimitTime);
    seekBarH.setMax(vRecordingLimitTime);
    delayAdjustSurfaceViewSize();
    setSeekPos(seekPos);
    updateButtonImages();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    CameraLogger.info("surfaceDestroyed()");
    stopSeekTask();
  }

  /**
   * Resumes at playTime with control 0; streamCommand 3 is applied when the response arrives.
   */
  public void restartPlay(int playTime) {
    CameraLogger.info("playRestart startPos:" + playTime);
    setMuteAndUpdate(muted);
    setPlayState(0);
    sendPlayControl(0, playTime);
    showPleaseWaitDialog();
    streamCommand = 3;
  }

  /**
   * Mode 0 starts with control 0; the chained modes start with control 4 for recordData's file.
   * streamCommand 2 is applied on the response.
   */
  public void startPlay(int playTime) {
    CameraLogger.info("playStart startPos:" + playTime);
    setMuteAndUpdate(muted);
    setPlayState(0);
    if (playbackMode == 0) {
      sendPlayControl(0, playTime);
    } else {
      sendControlWithPosition(4, playTime);
    }
    streamCommand = 2;
  }

  public void showToast(int stringId) {
    Toast toast = Toast.makeText(getApplicationContext(), stringId, Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.BOTTOM, 0,
        (int) getResources().getDimension(R.dimen.hdpet2_baby_dl_toast_complete_offset));
    toast.show();
  }

  /**
   * Landscape twin of setupPresetThumbnails, using the horizontal seek bar and white icons. It
   * also sets the marker layout's visibility, and GONE is passed when a response has no detection
   * data.
   */
  public void setupPresetLayout(int visibility) {
    presetImgH.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {

          @Override
          public void onGlobalLayout() {
            presetImgH.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            presetThumbWidthH = presetImgH.getWidth();
          }
        });
    presetLayoutH.setVisibility(visibility);
    if (resetSeekOnLayout) {
      presetLayoutH.removeAllViews();
    }
    seekBarH.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

      @Override
      public void onGlobalLayout() {
        seekBarH.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        if (presetWidthH == 0) {
          presetWidthH = seekBarH.getWidth() - seekBarH.getPaddingRight() - seekBarH.getPaddingLeft();
        }
        double max = seekBarH.getMax();
        double previousLeft = -presetWidthH;
        if (playbackMode == 0) {
          for (int i = 0; i < detectionList.size(); i++) {
            ImageView presetThumb = new ImageView(getApplicationContext());
            double percent = detectionList.get(i).getTimeStamp() / max * 100.0;
            double currentLeft = presetWidthH / 100 * percent;

            Drawable image = getResources().getDrawable(R.drawable.ic_footprint_wh_disable);
            if (appSettings.isDeviceKindTwo()) {
              image = getResources().getDrawable(R.drawable.ic_person_wh);
            }
            int presetWidthPx = image.getIntrinsicWidth();

            presetThumb.setImageDrawable(image);
            if (currentLeft - previousLeft >= presetWidthPx) {
              presetThumb.setPadding((int) currentLeft, 0, 0, 0);
              presetLayoutH.addView(presetThumb);
              previousLeft = currentLeft;
            }
          }
        }
      }
    });
  }

  /**
   * Polls the play position once a second on a pool thread while playing and publishes it.
   * onProgressUpdate, on the UI thread, moves the bar and detects the end. Leaving the loop
   * without cancellation runs onPostExecute, which marks playback finished unless paused.
   */
  private class SeekUpdateTask extends AsyncTask<Void, Integer, Void> {

    @Override
    protected Void doInBackground(Void... params) {
      try {
        CameraLogger.info("REC021 start doInBackground");
        // Equals lastPosInfo − seekPos. It is positive after a backward seek, and it allows that
        // many later readings beyond the old position to be treated as stale: seeking from 50 back
        // to 10 gives 40.
        int maxSkipCount = (int) ((lastPosInfo - seekPos) * 1000L / 1000L);

        if (playbackMode == 0) {
          while (playingState == 0 && seekPos <= recordTimeInfo.getRecordTime()) {
            CameraLogger.info("HdcamRecordingPlaySeekReviceThread run." + seekPos);

            int playPos = networkManager.getVideoPlayPos();
            CameraLogger.info("HdcamRecordingPlaySeekReviceThread PlayPos="
                + playPos + "  mSeekPos=" + seekPos);
            if (playPos != lastPosInfo) {
              // A reading is skipped when stale: after a backward seek, one past the old position
              // while skips remain; after a forward seek, one still behind the new position
              // (seekPos 80, old 50, reading 51).
              if (seekPos < lastPosInfo && playPos > lastPosInfo && maxSkipCount > 0
                  || seekPos > lastPosInfo && playPos < seekPos) {
                CameraLogger.info("Skipped posinfo:MaxSkipCount ="
                    + maxSkipCount + " PlayPos=" + playPos
                    + "  mSeekPos=" + seekPos + " mLastPosInfo="
                    + lastPosInfo);
              } else {
                seekPos = playPos;
                maxSkipCount = 0;
              }

              if (maxSkipCount > 0) {
                maxSkipCount--;
              }

              lastPosInfo = playPos;
              if (seekPos < 0) {
                seekPos = 0;
              }
              publishProgress();
            }
            Thread.sleep(1000L);
          }
        } else {
          int vRecordingLimitTime = timePerSegment * totalFilePlayBack;
          CameraLogger.info("REC021 doInBackground mTimeAverageQuickSummary = "
              + timePerSegment + ", mSeekPos = " + seekPos
              + ", totalTimeSeekBar = " + vRecordingLimitTime
              + ", mPlayingState = " + playingState);

          while (playingState == 0 && seekPos <= vRecordingLimitTime) {
            int playPos = networkManager.getVideoPlayPos();
            currentSeekPosQuick = playPos;
            CameraLogger.info("REC021 doInBackground mcurrentSeekBarPosQuickSummary = " + currentSeekPosQuick);
            int time;
            // Digest files count as 5 position units long, and quick summary files use their
            // record time.
            if (playbackMode == 2) {
              time = 5;
            } else {
              time = recordData.getRecordTime();
            }
            if (playPos < 0) {
              playPos = 0;
            }
            if (playPos == 0) {
              lastPosQuickSummary = 0;
            }
            // For files longer than 5 units, a jump of 6 or more, or a repeated nonzero reading,
            // is replaced by the last reading plus 6.
            if (time > 5 && (playPos - lastPosQuickSummary >= 6
                || playPos == lastPosQuickSummary && lastPosQuickSummary != 0)) {
              playPos = lastPosQuickSummary + 6;
            }
            lastPosQuickSummary = playPos;
            CameraLogger.info("REC021 doInBackground lastPosFilePlayQuickSummary = "
                + lastPosQuickSummary + " time = " + time);
            CameraLogger.info("REC021 doInBackground indexFilePlayQuickSummary = "
                + indexQuickSummary + "start pos = " + playPos);
            int startEp;
            // startEp converts file units to bar units. A 25000 segment over 5 units gives 5000
            // per unit, so reading 2 in the file with index 1 maps to 5000 × 2 + 25000 = 35000.
            if (time != 0) {
              startEp = timePerSegment / time;
            } else {
              startEp = 0;
            }
            CameraLogger.info("REC021 doInBackground start ep = " + startEp);

            int progressPos = startEp * playPos + indexQuickSummary * timePerSegment;
            CameraLogger.info("REC021 doInBackground start Begin playPos = " + progressPos);
            // While the next file loads, a value still inside the current segment moves the bar an
            // eighth of a segment past seekPos. Values past the bar, past the segment end or
            // behind seekPos advance it by only 1.
            if (waitingNextFile && progressPos < (indexQuickSummary + 1) * timePerSegment) {
              progressPos = timePerSegment / 8 + seekPos;
            } else if (progressPos > vRecordingLimitTime
                || progressPos >= (indexQuickSummary + 1) * timePerSegment
                || progressPos < seekPos) {
              progressPos = seekPos + 1;
            }
            CameraLogger.info("REC021 doInBackground start End playPos = " + progressPos
                + ", mLastPosInfo = " + lastPosInfo + ",maxSkipCount = " + maxSkipCount);
            // Only forward movement is published in the chained modes.
            if (progressPos != lastPosInfo && progressPos > seekPos) {
              if (seekPos < lastPosInfo && progressPos > lastPosInfo && maxSkipCount > 0
                  || seekPos > lastPosInfo && progressPos < seekPos) {
                CameraLogger.info("REC021 doInBackground Skipped posinfo:MaxSkipCount ="
                    + maxSkipCount + " PlayPos=" + progressPos
                    + "  mSeekPos=" + seekPos + " mLastPosInfo="
                    + lastPosInfo);
              } else {
                seekPos = progressPos;
                maxSkipCount = 0;
              }

              if (maxSkipCount > 0) {
                maxSkipCount--;
              }

              lastPosInfo = progressPos;
              if (seekPos < 0) {
                seekPos = 0;
              }
              publishProgress();
            }
            Thread.sleep(1000L);
          }
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      CameraLogger.info("REC021 onPostExecute");
      // Reached only when the loop ended on its own, not after cancel; unless paused, the bar is
      // put at its end and the state set to finished.
      if (playbackMode == 0) {
        if (playingState != 1) {
          setPlayState(2);
          refreshSeekBar(recordTimeInfo.getRecordTime());
        }
      } else {
        int vRecordingLimitTime = timePerSegment * totalFilePlayBack;
        if (playingState != 1) {
          setPlayState(2);
          refreshSeekBar(vRecordingLimitTime);
        }
      }
    }

    /**
     * In mode 0, reaching the record time ends playback, stops the stream and may offer the rating
     * dialog. In the chained modes, the end comes from completion handling through
     * finishedQuickSummary.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
      refreshSeekBar(seekPos);
      if (playbackMode == 0) {
        if (seekPos >= recordTimeInfo.getRecordTime()) {
          CameraLogger.debug("onProgressUpdate Seek End: " + seekPos);
          setSeekPos(recordTimeInfo.getRecordTime());
          setPlayState(2);
          streamCommand = 4;
          networkManager.stopPlayback();
          setAudioControl3(3);
          updateButtonImages();
          startEraseTimerForLayout();
          showControlsTemporarily();
          if (ratingTracker.shouldShowRateDialog(getApplicationContext())) {
            showDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP060_EVALUATION_PROMOTION));
          }
          streamActive = false;
        }
      } else {
        int vRecordingLimitTime = timePerSegment * totalFilePlayBack;
        if (finishedQuickSummary) {
          CameraLogger.debug("REC021 onProgressUpdate Seek End: " + seekPos);
          setSeekPos(vRecordingLimitTime);
          setPlayState(2);
          streamCommand = 4;
          networkManager.stopPlayback();
          setAudioControl3(3);
          updateButtonImages();
        }
      }
      super.onProgressUpdate(values);
    }
  }

  /**
   * Record time of the played file together with the pending delete request.
   */
  private class ResponseFlag extends RecordingTime {
    /**
     * Set when the user confirms deletion, and cleared by notify 31204 or a 721 delete result.
     */
    private boolean deleteRequested = false;

    public void setDeleteRequested(boolean requested) {
      deleteRequested = requested;
    }

    public boolean isDeleteRequested() {
      return deleteRequested;
    }
  }
}
