/*
 * Base activity for the HD camera screens: it sizes the video surface from the stream size, shows
 * a count-up recording clock, and adapts the stream bitrate to packet loss. Bitrate monitoring
 * starts when a 10106 response arrives. The bitrateMonitor Runnable then runs on handler at an
 * interval derived from the session bitrate, and counts consecutive good or bad loss readings.
 * When a count reaches its threshold, it sends a temporary max bitrate as request 10128, and the
 * 10128 response stores that rate in AppSession and resumes the checks. The rest handles
 * push-to-talk (the orientation is locked while the button is held), the mute state, an inactivity
 * timer, alert status and temperature text.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppPreferences;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppSession;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.CameraActivity;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.sensor.HNC800HdcamSensorLogActivity;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting.BrightnessSettingFragment;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting.HNC800HdcamSettingActivity;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting.HdcamImageSettingFragment;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting.UpsideDownFragment;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.smartrecording.HNC800SmartRecordingConfigureTriggerActivity;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.smartrecording.HNC800SmartRecordingListActivity;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.view.TrackingPopupMenu;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses get empty hooks for loss rate, counts and bitrate changes, and the surface and status
 * events, so they can display the monitoring state without touching the loop.
 */
public abstract class BaseHdCameraActivity extends CameraActivity {
	/**
	 * When true, showVolumeLevel turns the unmuted audio codes into muted ones, and updateMuteIcon
	 * shows the mute_off icon whatever the other state is.
	 */
	protected boolean muteEnabled;

	protected TextView voiceButtonPrimary;
	protected TextView voiceButtonSecondary;
	/**
	 * Source of the temperature limit JSON read by getTempLowerLimitText and
	 * getTempUpperLimitText.
	 */
	private AppPreferences settingsStore = AppPreferences.getInstance();
	/**
	 * Null while no clock is running; startRecordingTimer only creates a timer when this is null.
	 */
	protected RecordingTimer recordingTimer;
	/**
	 * The value from the last startRecordingTimer call; a later call with a smaller value restarts
	 * the clock.
	 */
	private long recordingStartTime;

	/**
	 * Counts consecutive bad checks; any good or middle check, or an applied bitrate, resets it to
	 * 0.
	 */
	private int bitrateErrorCount = 0;
	/**
	 * Refreshed from settings for the current session bitrate on every scheduleBitrateCheck, so
	 * the thresholds follow bitrate changes.
	 */
	private int bitrateErrorThreshold;
	/**
	 * Gate for scheduleBitrateCheck; while false, no new check is posted.
	 */
	boolean isBitrateMonitoring = false;
	protected boolean isVoiceTalking;

	/**
	 * Counts consecutive good checks; any middle or bad check, or an applied bitrate, resets it to
	 * 0.
	 */
	private int bitrateSuccessCount = 0;
	private int bitrateSuccessThreshold;
	/**
	 * Passed to settings.getDownBitrate. Only a bad check with loss below 20 sets it false; every
	 * other path that touches it sets it true.
	 */
	private boolean isHighRateError;
	/**
	 * The last rate chosen by applyNewBitrate; it is copied into AppSession only when the 10128
	 * response is handled.
	 */
	private int temporaryMaxBitrate;

	private CountDownTimer autoOffTimer = null;

	/**
	 * Counts up, not down: it is built with Long.MAX_VALUE, so in practice it never finishes. Each
	 * tick shows remainingMillis as minutes:seconds and then adds one second. For example, 65000
	 * shows "01:05" and the next tick shows "01:06"; minutes are not wrapped, so 3600000 shows
	 * "60:00".
	 */
	public class RecordingTimer extends CountDownTimer {
		TextView timerText;
		private long remainingMillis;
		public RecordingTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		/**
		 * Must be called before bindTimerText, because binding renders the value at once.
		 */
		public void setRemainingMillis(long remainingMillis)
		{
			this.remainingMillis = remainingMillis;
		}

		/**
		 * Must run before start(), since onTick writes to timerText without a null check.
		 */
		public void bindTimerText(TextView timerText)
		{
			this.timerText = timerText;
			String timerString = String.format("%1$02d", remainingMillis/1000/60);
			timerString += ":";
			timerString += String.format("%1$02d", remainingMillis/1000 % 60);
			this.timerText.setText(timerString);
		}

		/**
		 * millisUntilFinished is ignored; the shown value comes only from remainingMillis.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			String timerString = String.format("%1$02d", (remainingMillis/1000)/60);
			timerString += ":";
			timerString += String.format("%1$02d", (remainingMillis/1000) % 60);
			this.timerText.setText(timerString);
			remainingMillis += 1000;
		}

		@Override
		public void onFinish() {

		}
	}

	/**
	 * A single shared instance, so removeCallbacks can drop a pending adjustment before a new one
	 * is posted.
	 */
	private SurfaceAdjuster surfaceAdjuster = new SurfaceAdjuster();

	public class SurfaceAdjuster implements Runnable {
		@Override
		public void run() {
			requestSurfaceAdjust();
		}
	}

	/**
	 * Removing and then posting folds repeated requests into one run on the view's message queue,
	 * after any layout work already queued.
	 */
	protected void delayedAdjustSurfaceViewSize() {
		CameraLogger.logInfo("[HD_CAMERA_LOG]delayedAdjustSurfaceViewSize");
		if (surfaceAdjuster == null || videoView == null) {
			CameraLogger.logErrorTrace("[HD_CAMERA_LOG]mDelayAdjustView or mVideoView is null.");
			return;
		}
		videoView.removeCallbacks(surfaceAdjuster);
		videoView.post(surfaceAdjuster);
	}

	/**
	 * Hook that subclasses can override; by default it only resets the holder's fixed size.
	 */
	protected void requestSurfaceAdjust() {
		computeVideoLayoutParams();
	}

	/**
	 * Empty hook, also reached through onVoiceRecordStopped.
	 */
	protected synchronized void onSurfaceAdjusted()
	{
	}

	/**
	 * Sets the surface holder's fixed size and returns null on both paths, so callers receive no
	 * LayoutParams. Both video dimensions are used as divisors in integer math, so they must be
	 * nonzero, and the results are truncated.
	 */
	@Override
	public LinearLayout.LayoutParams computeVideoLayoutParams()
	{
		if (videoView == null || videoView.getHolder() == null) {
			return null;
		}

		CameraLogger.logInfo("[HD_CAMERA_LOG]adjustSurfaceViewSize");

		Display display = this.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;
		int screenHeight = size.y;
		int videoWidth = networkManager.getVideoWidth();
		int videoHeight = networkManager.getVideoHeight();
		int surfaceHeight = 0;
		int surfaceWidth = 0;

		// In landscape, it starts from the full screen height. If the derived width is wider than
		// the display, it clamps the width to the display and derives the height from that width.
		if (isLandscape()) {
			Rect rect = new Rect();
			this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			surfaceHeight = screenHeight;
			surfaceWidth = surfaceHeight * videoHeight / videoWidth;
			if (surfaceWidth > size.x) {
				surfaceWidth = size.x;
				surfaceHeight = videoWidth * surfaceWidth / videoHeight;
			}
		} else {
			// In portrait, the width fills the screen and the height is derived from the video
			// dimensions.
			surfaceWidth = screenWidth;
			surfaceHeight = videoWidth * surfaceWidth / videoHeight;
		}

		videoView.getHolder().setFixedSize(surfaceWidth, surfaceHeight);

		return null;
	}

	@Override
	public void onVoiceRecordStopped()
	{
		onSurfaceAdjusted();
	}

	/**
	 * A running clock is replaced only when the new start value is smaller than the stored one.
	 * For example, with a clock started at 120000, a call with 30000 cancels it and starts a new
	 * one at 30000. A call with 150000 only stores the value and lets the current clock keep
	 * counting.
	 */
	public void startRecordingTimer(TextView timerText, long millisInFuture)
	{
		if (recordingTimer != null && recordingStartTime > millisInFuture) {
			CameraLogger.logTrace("new recording at: " + millisInFuture);
			cancelRecordingTimer();
		}
		this.recordingStartTime = millisInFuture;
		// recording timer
		if (recordingTimer == null) {
			recordingTimer = new RecordingTimer(Long.MAX_VALUE, 1000);
			recordingTimer.setRemainingMillis(millisInFuture);
			recordingTimer.bindTimerText(timerText);
			recordingTimer.start();
		}
	}

	/**
	 * Cancels any earlier hold timer first, so at most one is pending. It then closes a visible
	 * sliding panel after 4 seconds, but not while audio is active with talk properties set.
	 */
	@Override
	protected void startHoldTimer() {
		CameraLogger.logTrace("[HD_CAMERA_LOG]startBarEraseTimer");
		cancelHoldTimer();

		if (slidingPanel == null) {
			return;
		}

		if (!slidingPanel.isVisible()) {
			return;
		}

		//音声中、スライドパネルは閉じない
		if (!status.isAudioActive() || status.talkProperties == null) {

			holdTimer = new CountDownTimer(4000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					// The panel is closed only if holdTimer is still set when the countdown ends.
					if (holdTimer != null) {
						slidingPanel.close();
					}
					holdTimer = null;
				}

			};
			holdTimer.start();
		}
	}

	/**
	 * A 10106 response starts monitoring only when it is not already running, so a repeated
	 * response does not reset the counters. A 10128 response commits temporaryMaxBitrate to the
	 * session before rescheduling, so the next thresholds and interval come from the new rate.
	 */
	@Override
	public void handleHnc800Command(HttpRequest request) {
		CameraLogger.logInfo("notifyWebAPICallback ReqestCode=" + request.getRequestCode());
		switch(request.getRequestCode()) {
			case 10106:
				if (!isBitrateMonitoring) {
					startBitrateMonitoring();
				}
				break;
			case 10128:
				AppSession session = AppSession.getInstance();
				session.setBitrate(temporaryMaxBitrate);
				scheduleBitrateCheck();
				break;

			default:
				super.handleHnc800Command(request);
				break;
		}

	}

	/**
	 * Clearing the field lets the next startRecordingTimer build a fresh timer.
	 */
	public void cancelRecordingTimer()
	{
		if (recordingTimer != null) {
			recordingTimer.cancel();
			recordingTimer = null;
		}
	}

	@Override
	protected void stopPlayback() {
		uiController.trackEvent(UiEvent.CAMERA_LIST_STOP_LIVE);
		super.stopPlayback();
	}

	/**
	 * If the device has no permanent menu key, the button shows the overflow icon; otherwise it is
	 * hidden but keeps its layout space.
	 */
	@Override
	protected void setupMenuButton() {
		ImageButton menuButton = (ImageButton) findViewById(R.id.menu_moreoverflow);
		// devices without a hardware menu key get the overflow icon, others hide the button
		if (!ViewConfiguration.get(this).hasPermanentMenuKey()) {
			menuButton.setImageResource(getResources()
					.getIdentifier("@drawable/ic_menu_moreoverflow_normal_holo_dark", null, null));
			return;
		}
		menuButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Each check sorts the loss rate into three bands: at or below getMinBitrateRatio() counts
	 * as good, below getBitrateRatio() holds the current rate, anything else counts as bad.
	 * The middle band only exists when the high threshold is below the low one. Every check in a
	 * different band resets the other counters, so the counts are always consecutive.
	 */
	private Runnable bitrateMonitor = new Runnable() {
		@Override
		public void run() {
			// The loss rate is passed to the hook before classification, so subclasses see every
			// reading.
			float lossRate = networkManager.getLossRate();
			onLossRateUpdate(lossRate);
			if(lossRate <= settings.getMinBitrateRatio()) {
				//error更新
				bitrateErrorCount = 0;
				onErrorCountChanged(bitrateErrorCount);
				isHighRateError = true;
				bitrateSuccessCount++;
				CameraLogger.logTrace("LossRate:" + lossRate + " BitrateErrorCount:" + bitrateErrorCount + " mIsHighRateError:" + isHighRateError);
				onSuccessCountChanged(bitrateSuccessCount);
				CameraLogger.logTrace("LossRate:" + lossRate + " BitrateSuccessCount:" + bitrateSuccessCount);
				// For example, with a success threshold of 3, the first two good checks only
				// reschedule, and the third falls through to the raise logic.
				if (bitrateSuccessCount < bitrateSuccessThreshold) {
					scheduleBitrateCheck();
					return;
				}
				// A bitrate state of 0 keeps the count pinned at the threshold and just keeps
				// checking. Each later good check is then immediately eligible to raise.
				if (settings.getBitrateState() == 0) {
					bitrateSuccessCount = bitrateSuccessThreshold;
					scheduleBitrateCheck();
					return;
				}
				//UP bitrate
				int upBitrate = getUpBitrate();
				CameraLogger.logTrace("upBitrate:" + upBitrate);

				// getUpBitrate returns -1 when the session bitrate is 0; the count stays at the
				// threshold, so the next good check tries again.
				if (upBitrate == -1) {
					CameraLogger.logTrace("Bitrate reduction not.");
					scheduleBitrateCheck();
					return;
				}
				// applyNewBitrate posts no check. The loop resumes when the 10128 response reaches
				// handleHnc800Command.
				applyNewBitrate(upBitrate);
			} else if (lossRate < settings.getBitrateRatio()) {
				bitrateErrorCount = 0;
				onErrorCountChanged(bitrateErrorCount);
				bitrateSuccessCount = 0;
				onSuccessCountChanged(bitrateSuccessCount);
				//維持
				isHighRateError = true;
				CameraLogger.logTrace("LossRate:" + lossRate + " BitrateErrorCount:" + bitrateErrorCount + " mIsHighRateError:" + isHighRateError);
				scheduleBitrateCheck();
				return;
			} else {
				bitrateSuccessCount = 0;
				onSuccessCountChanged(bitrateSuccessCount);
				//error更新
				bitrateErrorCount++;
				onErrorCountChanged(bitrateErrorCount);
				// isHighRateError stays false after this, even when later bad checks are at 20 or
				// above, until a good check, a middle check or an applied bitrate sets it true
				// again.
				if (lossRate < 20) {
					isHighRateError = false;
				}
				CameraLogger.logTrace("LossRate:" + lossRate  + " BitrateErrorCount:" + bitrateErrorCount + " mIsHighRateError:" + isHighRateError);
				// For example, with an error threshold of 2, the first bad check reschedules and
				// the second asks getDownBitrate for a lower rate.
				if (bitrateErrorCount < bitrateErrorThreshold) {
					scheduleBitrateCheck();
					return;
				}
				//DOWN bitrate
				int downBitrate = getDownBitrate();
				CameraLogger.logTrace("downBitrate:" + downBitrate);

				if (downBitrate == -1) {
					CameraLogger.logTrace("Bitrate reduction not.");
					scheduleBitrateCheck();
					return;
				}
				applyNewBitrate(downBitrate);
			}
		}
	};

	/**
	 * Empty hooks called on every reading and every counter change; subclasses override them to
	 * display the monitor state.
	 */
	protected void onLossRateUpdate(float lossRate) {
	}

	protected void onErrorCountChanged(int count) {
	}

	protected void onSuccessCountChanged(int count) {
	}

	protected void onTemporaryBitrateChanged(int newBitrate) {
	}

	/**
	 * Resets both counters, loads the thresholds and applies the frame-rate-based limit to the
	 * network manager. The flag must be set before scheduleBitrateCheck, because that method
	 * returns early while the flag is false.
	 */
	protected void startBitrateMonitoring() {
		CameraLogger.logInfo("startBitreateMonitoring BitrateMode:" + settings.getBitrateCase());
		bitrateErrorCount = 0;
		onErrorCountChanged(bitrateErrorCount);
		bitrateSuccessCount = 0;
		onSuccessCountChanged(bitrateSuccessCount);
		isHighRateError = true;
		bitrateErrorThreshold = getErrorCountThreshold();
		bitrateSuccessThreshold = getSuccessCountThreshold();
		int bitrateLimit = getBitrateLimitFromFramerate();
		networkManager.setBitrate(bitrateLimit);
		isBitrateMonitoring = true;
		scheduleBitrateCheck();
	}

	/**
	 * Only RELAY_LIMIT_STREAMING_TIMER is acted on. On the qualifying screens, streaming stops and
	 * dialog 1067 opens; onClick handles its buttons.
	 */
	@Override
	public void startTimer(TIMER_TYPE timerType) {
		switch(timerType){
			case RELAY_LIMIT_STREAMING_TIMER:
				if (isSettingFragmentVisible()) {
					networkManager.stopStreaming();
					uiController.showDialogById(1067);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Clearing the flag before removing the callback means a check already running reschedules
	 * nothing.
	 */
	protected void stopBitrateMonitoring() {
		CameraLogger.logInfo("stopBitreateMonitoring");
		isBitrateMonitoring = false;
		cancelBitrateMonitor();
	}

	private void cancelBitrateMonitor() {
		handler.removeCallbacks(bitrateMonitor);
	}

	/**
	 * A session bitrate of 0 counts as unknown, so the default bitrate selects the threshold
	 * instead.
	 */
	private int getErrorCountThreshold() {
		int errorCountThreshold = -1;
		int latestBitrate = AppSession.getInstance().getBitrate();
		if (latestBitrate == 0) {
			CameraLogger.logTrace("Fail to get latest Bitrate. So Default Thresholds set.\n");
			latestBitrate = settings.getDefaultBitrate();
		}
		errorCountThreshold = settings.getBitrateErrorThreshold(latestBitrate);
		CameraLogger.logTrace("bitrateErrorCountThresholds = " + errorCountThreshold);
		return errorCountThreshold;
	}

	private int getSuccessCountThreshold() {
		int successCountThreshold = -1;
		int latestBitrate = AppSession.getInstance().getBitrate();
		if (latestBitrate == 0) {
			CameraLogger.logTrace("Fail to get latest Bitrate. So Default Thresholds set.\n");
			latestBitrate = settings.getDefaultBitrate();
		}
		successCountThreshold = settings.getBitrateSuccessThreshold(latestBitrate);
		CameraLogger.logTrace("bitrateSuccessCountThresholds = " + successCountThreshold);
		return successCountThreshold;
	}

	/**
	 * Unlike the thresholds, an unknown (0) session bitrate gives a fixed 300 ms interval rather
	 * than one derived from the default bitrate.
	 */
	private int getCheckIntervalMillis() {
		int intervalTimeResult = -1;
		CameraLogger.logTrace("defaultBitrate = " + settings.getDefaultBitrate());
		int nowBitrate = AppSession.getInstance().getBitrate();
		if (nowBitrate == 0) {
			intervalTimeResult = 300;
			CameraLogger.logTrace("Fail to get latest Bitrate. So Default interval tiem set.\n" +
					"intervalTimeResult = " + intervalTimeResult);
		} else {
			intervalTimeResult = settings.getBitrateCheckInterval(nowBitrate);
			CameraLogger.logTrace("Success to calc intervalTime : nowBitrate = " +
					nowBitrate + " , intervalTimeResult = " + intervalTimeResult);
		}

		return intervalTimeResult;
	}

	/**
	 * Returns -1 when the session bitrate is 0; otherwise settings picks the lower rate, with
	 * isHighRateError as an input.
	 */
	private int getDownBitrate() {
		int nowBitrate = AppSession.getInstance().getBitrate();
		if (nowBitrate == 0) {
			CameraLogger.logWarn("Not found. name:bitrate");
			return -1;
		}

		return settings.getDownBitrate(nowBitrate, isHighRateError);
	}

	/**
	 * Returns -1 when the session bitrate is 0; otherwise it returns settings' next higher rate.
	 */
	private int getUpBitrate() {
		int upBitrate = -1;
		int nowBitrate = AppSession.getInstance().getBitrate();
		if (nowBitrate == 0) {
			CameraLogger.logWarn("Not found. name:bitrate");
			return upBitrate;
		}

		upBitrate = settings.getUpBitrate(nowBitrate);

		return upBitrate;
	}

	/**
	 * Uses the frame rate from the session JSON and the current video height. A missing framerate
	 * key gives a fixed 400.
	 */
	private int getBitrateLimitFromFramerate() {
		int videoHeight = networkManager.getVideoHeight();
		int framerate;

		AppSession session = AppSession.getInstance();
		try {
			framerate = session.json.getInt("framerate");
		} catch (JSONException e) {
			CameraLogger.logWarn("Not found. name:framerate");
			e.printStackTrace();
			return 400;
		}
		return settings.getSampleBuffer(videoHeight, framerate);
	}

	/**
	 * Cancels first, so at most one check is ever pending. When monitoring is off or another
	 * screen is shown, it posts nothing, and the loop stays idle until something calls this again,
	 * such as a 10128 response.
	 */
	private void scheduleBitrateCheck() {
		cancelBitrateMonitor();
		if (!isBitrateMonitoring) {
			return;
		}
		if (uiController.getScreenId() != ScreenId.HNC800_HD_CAMERA) {
			return;
		}
		bitrateErrorThreshold = getErrorCountThreshold();
		bitrateSuccessThreshold = getSuccessCountThreshold();
		int checkIntervalMillis = getCheckIntervalMillis();
		handler.postDelayed(bitrateMonitor, checkIntervalMillis);
	}
	/**
	 * Sends {"maxBitrate": temporaryMaxBitrate} as command 10128. Exceptions are only printed, in
	 * which case no 10128 response arrives to resume the checks.
	 */
	private void sendMaxBitrateRequest()
	{
		CameraLogger.logInfo("sendSetTemporaryMaxBitrateRequest bitrate:" + temporaryMaxBitrate);
		JSONObject setTmpMaxBitrateJsonReq = new JSONObject();
		try {
			setTmpMaxBitrateJsonReq.put("maxBitrate", temporaryMaxBitrate);
			HdcamRequestManager.getInstance().sendJsonCommand(10128, setTmpMaxBitrateJsonReq);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (HdcamRequestManager.HdcamRequestException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stores the chosen rate, notifies the hook and resets both counters and isHighRateError, so
	 * counting starts again from zero at the new rate.
	 */
	private void applyNewBitrate(int newBitrate) {
		CameraLogger.logTrace("sendTemporaryMaxBitrateRequest " +
				"Bitrate:" + AppSession.getInstance().getBitrate() +
				" NewBitrate" + newBitrate +
				" BitrateErrorCount:" + bitrateErrorCount +
				" BitrateSuccessCount:" + bitrateSuccessCount +
				" IsHighRateError:" + isHighRateError +
				" BitrateMode:" + settings.getBitrateCase());

		temporaryMaxBitrate = newBitrate;
		// While firmware is updating, the request is skipped but the new rate is still recorded
		// and reported to the hook.
		if (!settings.isFirmwareUpdating()) {
			sendMaxBitrateRequest();
		} else {
			CameraLogger.logTrace("During the firmware update. Request Code:10128");
		}

		onTemporaryBitrateChanged(temporaryMaxBitrate);
		bitrateErrorCount = 0;
		onErrorCountChanged(bitrateErrorCount);
		bitrateSuccessCount = 0;
		onSuccessCountChanged(bitrateSuccessCount);
		isHighRateError = true;
	}


	/**
	 * Returns the device name of the selected HD camera record, or "" when none is selected.
	 */
	public String getStatusDate(boolean fromCache) {
		ExtDeviceInfoEntry record = settings.getSelectedHdcamRecord();
		if (record == null) {
			return "";
		}

		return record.deviceName;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The redirect check runs before the auto-off timer, so a finishing activity starts no
		// timer.
		if (redirectIfCameraList()) {
			return;
		}

		startAutoOffTimer();

		temperatureUnit = SecuritySettingUtility.getStringOrDefault(getContentResolver(),
				"hdcam_temperature_unit", "");
	}

	/**
	 * Returns "" when no record is selected or its locationId is 31; otherwise it returns the
	 * location name from settings.
	 */
	public String getStatusLabel()
	{
		ExtDeviceInfoEntry record = settings.getSelectedHdcamRecord();
		if (record == null) {
			return "";
		}
		///シーンモードが不明な時、空を返す
		if (record.locationId == 31) {
			return "";
		}

		return settings.getLocationName(record.locationId);
	}
	
	/**
	 * Drops a pending surface adjustment so it does not run after the activity stops; the auto-off
	 * timer is then cancelled.
	 */
	@Override
	protected void onStop()
	{
		if (surfaceAdjuster != null && videoView != null) {
			videoView.removeCallbacks(surfaceAdjuster);
		}
		super.onStop();
		cancelAutoOffTimer();
	}
	/**
	 * Every interaction restarts the countdown, so the timeout fires only after a full interval
	 * with no input.
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		startAutoOffTimer();
	}

	/**
	 * Setting, sensor log, thumbnail and smart recording screens get 3 minutes. Recording date,
	 * list and play screens get 30 minutes, but no timer while the camera is recording or when the
	 * check throws. Every other screen gets no timer. When it fires, error 10003 is shown.
	 */
	protected void startAutoOffTimer() {
		cancelAutoOffTimer();

		long interval;
		if (uiController.getActivityClass() == HNC800HdcamSettingActivity.class ||
				uiController.getActivityClass() == HNC800HdcamSensorLogActivity.class ||
				uiController.getActivityClass() == HNC800HdcamThumbnailActivity.class ||
				uiController.getActivityClass() == HNC800SmartRecordingListActivity.class ||
				uiController.getActivityClass() == HNC800SmartRecordingConfigureTriggerActivity.class) {
			interval = 180 * 1000;

		} else if (uiController.getActivityClass() == HNC800HdcamRecordingDateListActivity.class ||
				uiController.getActivityClass() == HNC800HdcamRecordingListActivity.class ||
				uiController.getActivityClass() == HNC800HdcamRecordingPlayActivity.class) {
			boolean isRecording;
			try {
				isRecording = networkManager.isRecordingActive();
			} catch (HdcamRequestManager.CameraDisconnectedException e) {
				e.printStackTrace();
				return;
			}
			if (isRecording) {
				return;
			}
			interval = 1800 * 1000;

		} else {
			return;
		}

		// The tick interval equals the duration, and onTick does nothing, so only onFinish
		// matters.
		autoOffTimer = new CountDownTimer(interval, interval) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				uiController.showError(10003, null);
			}
		};
		autoOffTimer.start();
	}

	protected void cancelAutoOffTimer() {
		if (autoOffTimer != null) {
			autoOffTimer.cancel();
			autoOffTimer = null;
		}
	}

	/**
	 * The login activity is exempt. Otherwise, when the state manager's result is the camera list,
	 * the activity finishes and navigates to the camera selection home, and true tells onCreate to
	 * stop.
	 */
	protected boolean redirectIfCameraList() {
		if (this instanceof HNC800HdcamLoginActivity) {
			return false;
		}

		if (hdcamStateManager.getCurrentState().getScreenResult() == ScreenResult.HNC800_CAMERA_LIST) {
			CameraLogger.logWarn("[HD_CAMERA_LOG] state CAMERA_LIST !!!");
		} else {
			return false;
		}

		finish();
		uiController.navigateTo(ScreenId.HNC800_START_CAMERA_SELECT_HOME);
		return true;
	}

	/**
	 * True on the HD camera, thumbnail and recording playback screens. On the general settings
	 * screen, it is true only when the fragment area holds one of the three listed fragments; all
	 * other cases return false.
	 */
	private boolean isSettingFragmentVisible() {
		ScreenId screen = uiController.getScreenId();
		switch(screen) {
			case HNC800_HD_CAMERA:
			case HNC800_HDCAM_THUMBNAIL:
			case HNC800_HDCAM_REC_PLAY:
				return true;
			case HNC800_SETTING_HDCAM_GENERAL:
				Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_area);
				if (fragment != null) {
					if (fragment instanceof BrightnessSettingFragment) {
						return true;
					} else if (fragment instanceof HdcamImageSettingFragment) {
						return true;
					} else if (fragment instanceof UpsideDownFragment) {
						return true;
					}
				} break;
		}
		return false;
	}

	@Override
	protected String startOutsideHouseConnection() {
		// Returns the photo file name resource followed by the timestamp suffix from settings.
		return getString(R.string.hdcam_photo_file_name) + settings.getTimestampSuffix();
	}

	/**
	 * Does nothing while audio is active, so the active icons set in onVoiceTouch stay. Otherwise,
	 * portrait uses the _h selector and landscape the plain one, on both buttons.
	 */
	protected void updateVoiceIcons() {
		Configuration config = getResources().getConfiguration();
		if (status.isAudioActive()) {
			return;
		}
		int drawableId;
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			drawableId = R.drawable.selector_bt_voice_hdcam_h;
		} else {
			drawableId = R.drawable.selector_bt_voice_hdcam;
		}

		setCompoundDrawableTop(voiceButtonPrimary,  drawableId);
		setCompoundDrawableTop(voiceButtonSecondary, drawableId);
	}

	/**
	 * alertStatus 0 hides the hint, 1 shows it blue and 2 shows it red. Any other value, or a
	 * missing or null key, leaves the hint as it is, and only 1 and 2 reach setEnabled.
	 */
	protected void updateAlertStatus() {
		try {
			if (settings2.json == null || settings2.json.isNull("alertStatus")) {
				return;
			}

			int alertStatus = settings2.json.getInt("alertStatus");
			switch (alertStatus) {
				case 0:
					hintText.setVisibility(View.INVISIBLE);
					return;
				case 1:
					hintText.setVisibility(View.VISIBLE);

					hintText.setCompoundDrawablesWithIntrinsicBounds(
							0, R.drawable.selector_camera_alert_blue, 0, 0);
					hintText.setTextColor(getResources().getColor(R.color.hmdect_text_blue));
					break;
				case 2:
					hintText.setVisibility(View.VISIBLE);
					hintText.setCompoundDrawablesWithIntrinsicBounds(
							0, R.drawable.selector_camera_alert_red, 0, 0);
					hintText.setTextColor(getResources().getColor(R.color.hmdect_text_red));
					break;
				default:
					return;
			}
			hintText.setEnabled(true);

		} catch (JSONException e) {
			e.printStackTrace();
			uiController.showError(10001, "HTTP RESPONSE Error. : Get Status(10307) JSONException");
		}
	}


	/**
	 * Inflates the action menu with the debug and voice quality alarm items hidden, and routes
	 * clicks to this activity; the caller must show the popup.
	 */
	protected TrackingPopupMenu createActionMenu(View anchorView)
	{
		TrackingPopupMenu popup = new TrackingPopupMenu(this, anchorView);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.action, popup.getMenu());
		Menu menu = popup.getMenu();
		menu.findItem(R.id.action_debug).setVisible(false);
		menu.findItem(R.id.action_test_voice_quality_alarm).setVisible(false);
		popup.setOnMenuItemClickListener(this);
		return popup;
	}

	/**
	 * Error 10001 is shown on both paths; only the message tells whether cancelling the request
	 * itself threw.
	 */
	@Override
	protected void onResponseError() {
		try {
			HdcamRequestManager.getInstance().cancelHdcam();
		} catch (HdcamRequestManager.HdcamRequestException e) {
			e.printStackTrace();
			uiController.showError(10001, "Unexpected Exception with ExtDeviceNetworkException.");
			return;
		}
		uiController.showError(10001, "Unexpected Exception.");
	}

	/**
	 * Rounds 32 + 1.8 × Celsius; for example, 25 gives 77 and -5 gives 23.
	 */
	private static int celsiusToFahrenheit2(float tempe) {
		return Math.round(32+1.8f*tempe);
	}

	/**
	 * Null input gives null, and so do values at or below -20. Text that is not a number throws
	 * NumberFormatException uncaught. For example, "21.6" gives "22" in Celsius, or 32 + 38.88
	 * rounded to "71" in Fahrenheit.
	 */
	@Override
	public String formatTemperature(String temperature) {
		if(temperature == null) {
			return null;
		}

		float tempVal = Float.parseFloat(temperature);
		if(tempVal <= -20f) {
			//目安範囲外
			return null;
		}
		String valueStr = null;
		if(temperatureUnit.equals(getString(R.string.temp_c))){
			//摂氏表示
			valueStr=""+Math.round(tempVal);
		}else{
			//華氏表示
			valueStr=""+celsiusToFahrenheit2(tempVal);
		}
		return valueStr;
	}

	/** Talk can start only with the microphone permission granted. */
	protected boolean canStartVoice() {
		return android.support.v4.content.ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.RECORD_AUDIO) == android.content.pm.PackageManager.PERMISSION_GRANTED;
	}

	@Override
	protected void onVoiceTouch(View v, MotionEvent event) {
		CameraLogger.logInfo("[HD_CAMERA_LOG]onTouchVoice");
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			CameraLogger.logTrace("[HD_CAMERA_LOG]onTouchVoice : ACTION_DOWN");
			// A missing microphone permission ends the touch silently, without the toast shown for
			// a blocked voice.
			if (!canStartVoice()) {
				return;
			}
			boolean canControlVoice = !voiceBlocked;
			if (!canControlVoice) {
				uiController.showToast(R.string.cant_operate);
				return;
			}

			verifyLink();

			// On press, it marks talking, shows dialog 1, switches both buttons to the active
			// icons and sets voiceState to START.
			isVoiceTalking = true;
			showHdcamDialog(1);
			uiController.trackEvent(UiEvent.CAMERA_VOICE_START);
			setCompoundDrawableTop(voiceButtonPrimary, R.drawable.hdcam_bt_hd_voice_l_act);
			setCompoundDrawableTop(voiceButtonSecondary, R.drawable.hdcam_bt_hd_voice_act);
			voiceState = VoiceState.START;
			//ROTATION_ANGLE_CHANGE
            Configuration config = this.getResources().getConfiguration();
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            int rotate = wm.getDefaultDisplay().getRotation();
            CameraLogger.logInfo("[HD_CAMERA_LOG] Rotation fixed. orientation=" + config.orientation + " rotation=" + rotate);
            // Locks the screen to its current orientation while the button is held. The same
            // rotation maps differently depending on the configured orientation; for example,
            // ROTATION_90 gives LANDSCAPE in a landscape configuration and REVERSE_PORTRAIT in a
            // portrait one.
            switch (rotate) {
                case Surface.ROTATION_90:
                    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }
                    break;
                case Surface.ROTATION_180:
                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    } else {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                    break;
                case Surface.ROTATION_270:
                    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    } else {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                default:
                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;
            }
			// Sends audio control 1, the code setMute uses for muting when talkProperties are set.
			showVolumeLevel(1);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			CameraLogger.logTrace("[HD_CAMERA_LOG]onTouchVoice : ACTION_UP");
			//解除orientation
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			isVoiceTalking = false;
			if(muted) {
				// Mute
				showVolumeLevel(3);
			} else {
				// Un-Mute
				showVolumeLevel(2);
			}
			// A release while the state is still START becomes START_IN_STOP. Otherwise, the
			// dialog and end event follow only when talkProperties are set.
			if (voiceState == VoiceState.START) {
				voiceState = VoiceState.START_IN_STOP;
				showHdcamDialog(1);
				uiController.trackEvent(UiEvent.CAMERA_VOICE_END);
				return;
			}
			if (status.talkProperties != null) {
				showHdcamDialog(1);
				uiController.trackEvent(UiEvent.CAMERA_VOICE_END);
			}
		}
	}

	/**
	 * A null TextView is ignored, so either voice button may be absent.
	 */
	protected void setCompoundDrawableTop(TextView textView, int drawableRsrcId) {
		CameraLogger.logInfo("[HD_CAMERA_LOG]setCompoundDrawablesTop");
		if (textView == null) {
			return;
		}
		textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableRsrcId, 0, 0);
	}

	/**
	 * Skips the call when the dialog with the same id is already showing, so repeated press and
	 * release events do not stack copies.
	 */
	@Override
	public void showHdcamDialog(final int requestCode, Bundle args) {
		if (dialogFragment != null && dialogFragment.getDialogId() == requestCode && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()){
			return;
		}
		super.showHdcamDialog(requestCode, args);
	}

	/**
	 * For dialog 35, positive sets camera state 1 and disconnects. For dialog 1067, any button but
	 * positive disconnects. The remaining choices fall through to the live start tracking events,
	 * and other ids do nothing.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialogFragment == null) {
			return;
		}
		int dialogId = dialogFragment.getDialogId();
		switch (dialogId) {
			case 35:
				if (DialogInterface.BUTTON_POSITIVE == which) {
					settings.setCameraState(1);
					uiController.closeCameraSession();
					uiController.trackEvent(UiEvent.CAMERA_FINISH);
					networkManager.executeDisconnect();
					return;
				}
				break;

			case 1067:
				if (DialogInterface.BUTTON_POSITIVE != which) {
					uiController.closeCameraSession();
					uiController.trackEvent(UiEvent.CAMERA_FINISH);
					networkManager.executeDisconnect();
					return;
				}
				break;

			default:
				return;
		}
		uiController.trackEvent(UiEvent.CAMERA_LIST_START_LIVE);
		uiController.trackEvent(UiEvent.CAMERA_START_DECODE_COUNT_TIMER);
	}

	/**
	 * Joins the two integer parts with a dot, so 5 and 3 give "5.3"; a missing key leaves "".
	 */
	public String getTempLowerLimitText(){
		JSONObject json = settingsStore.getTemperatureLimits();
		String text = "";
		try {
			text = json.getInt("tempeLowerLimitUp")+"."+json.getInt("tempeLowerLimitDown");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return text;
	}

	public String getTempUpperLimitText(){
		JSONObject json = settingsStore.getTemperatureLimits();
		String text = "";
		try {
			text = json.getInt("tempeUpperLimitUp")+"."+json.getInt("tempeUpperLimitDown");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * Builds a deleteList holding the selected recordDate and shows a dialog chosen by the screen.
	 * It then replaces the "Recoding" array in the response data with an empty one; a
	 * JSONException at any step only prints.
	 */
	protected void deleteSelectedDates() {
		try {
			JSONArray ja = new JSONArray();
			JSONArray jDeleteArray = new JSONArray();
			JSONObject itemObj = new JSONObject();
			itemObj.put("recordDate", settings2.recordData.getString("recordDate"));
			jDeleteArray.put(itemObj);

			if (uiController.getScreenId() == ScreenId.HNC800_HDCAM_REC_PLAY) {
				showHdcamDialog(1);
			} else if (uiController.getScreenId() == ScreenId.HNC800_HDCAM_RECORDING_LIST) {
				showHdcamDialog(1061);
			}

			settings2.deleteRequest.put("deleteList", jDeleteArray);
			status.responseData.getJSONObject("data").put("Recoding", ja);
			uiController.trackEvent(UiEvent.HDCAM_REC_DELETE_DATE_SELECT_LIST);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With talkProperties set, mute maps to code 1 and unmute to 0; otherwise to 3 and 2. The code
	 * passes through showVolumeLevel, so muteEnabled can still force a muted code, and the muted
	 * field is left unchanged.
	 */
	protected void setMute(boolean mute) {
		CameraLogger.logInfo("[HD_CAMERA_LOG]setMute mute=" + mute + " mIsAudioStreamMuted=" + muted);
		int audioControl;
		if (status.talkProperties != null) {
			audioControl = mute ? 1 : 0;
		} else {
			audioControl = mute ? 3 : 2;
		}
		showVolumeLevel(audioControl);
		updateMuteIcon();
	}

	/**
	 * No-op when talkProperties are set or the camera is already unmuted.
	 */
	@Override
	public void unmuteCamera() {
		if (status.talkProperties != null) {
			return;
		}
		if (!muted) {
			return;
		}
		showVolumeLevel(2);
		muted = false;
		updateMuteIcon();
	}

	/**
	 * When muteEnabled is true, the unmuted codes 0 and 2 become 1 and 3, the values setMute uses
	 * for mute in each mode; other codes pass through.
	 */
	protected void showVolumeLevel(int control) {
		CameraLogger.logInfo("[HD_CAMERA_LOG]setAudioControl audioControl=" + control);
		switch (control) {
			case 0:
				if (muteEnabled) {
					control = 1;
				}
				break;

			case 2:
				if (muteEnabled) {
					control = 3;
				}
				break;

			default:
				break;
		}
		CameraLogger.logInfo("[HD_CAMERA_LOG]setAudioControl Execution audioControl=" + control);
		networkManager.setAudioControl(control);
	}

	/**
	 * Toggles the muted flag and sends 2 or 3, only when talkProperties are absent.
	 */
	@Override
	public void handleUserInteraction() {
		CameraLogger.logInfo("[HD_CAMERA_LOG]onClickMute");
		if (status.talkProperties != null) {
			return;
		}

		if (muted) {
			showVolumeLevel(2);
			muted = false;
		} else {
			showVolumeLevel(3);
			muted = true;
		}
		updateMuteIcon();
	}

	/**
	 * With talkProperties set, the icon follows whether audio is active. Otherwise, muted shows
	 * mute_off and unmuted shows mute_on.
	 */
	@Override
	public void updateMuteIcon() {
		CameraLogger.logInfo("[HD_CAMERA_LOG]viewMute");
		if (muteEnabled) {
			muteIcon.setImageResource(R.drawable.hdcam_camera_mute_off);
			return;
		}
		if (status.talkProperties != null) {
			if (status.isAudioActive()) {
				muteIcon.setImageResource(R.drawable.hdcam_camera_mute_on);
			} else {
				muteIcon.setImageResource(R.drawable.hdcam_camera_mute_off);
			}
		} else {
			if (muted) {
				muteIcon.setImageResource(R.drawable.hdcam_camera_mute_off);
			} else {
				muteIcon.setImageResource(R.drawable.hdcam_camera_mute_on);
			}
		}
	}

	/**
	 * Default of -1; subclasses with a real mode override it.
	 */
	public int getCameraMode()
	{
		return -1;
	}

	public int getRecordMode()
	{
		return -1;
	}

	/**
	 * Empty hook for subclasses.
	 */
	public void onStatusChanged()
	{

	}
}
