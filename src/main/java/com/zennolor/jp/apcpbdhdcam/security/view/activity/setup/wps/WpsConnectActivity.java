/*
 * Drives the WPS connect step while the model scans for base units. onCreate shows a
 * device-specific phone image, starts the wave animation, a 131-second elapsed-time display with a
 * progress bar, and a 60-second fallback that restarts the scan. Results arrive through
 * verifyLink, which hops onto handler9; once the SCAN timer has stopped, it copies the model's
 * base infos into setupData and selects SEARCH_REGIST when any exist or RESCAN_18CAM when none do.
 * Back and onUserLeaveHint both stop the scan timers and the base search before leaving, and the
 * transition flag check and header resizing work as on the other WPS screens.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.wps;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

public class WpsConnectActivity extends BaseActivity {

	private ImageView waveImage;
	private AnimationDrawable animation;
	private TextView timerText;
	private ProgressBar progressBar;
	private CountDownTimer countDownTimer;
	private LayoutHeightCalculator layoutHelper;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wps_connect_linking_int_313);
		new ActionBarFactory().createActionBar(this,
				ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);

		setConnectingImage();

		// KEEP SCREEN ALWAYS ON
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Kind 5 swaps in a different wave drawable; every other kind keeps the layout's drawable,
		// which must be an AnimationDrawable for the cast below to succeed.
		waveImage = (ImageView) findViewById(R.id.img_sphone_wave);
		if (setupData.getDeviceKind() == 5) {
			waveImage.setImageDrawable(getResources().getDrawable(
					R.drawable.sphone02_wave_animation));
		}
		animation = (AnimationDrawable) waveImage.getDrawable();
		// Start the animation
		animation.start();
		timerText = (TextView) findViewById(R.id.tv_timer);
		// KEEP SCREEN ALWAYS ON
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setupData.setTransitionInProgress(true);

		layoutHelper = new LayoutHeightCalculator(this);
		// After 60000 ms (60 s), scanTimeoutRunnable runs on handler9's thread and restarts the
		// scan.
		handler9.postDelayed(scanTimeoutRunnable, 60000);
		// progressBar and timerText must both be assigned before getActionBarIcon, because its
		// tick callback writes through these fields.
		progressBar = (ProgressBar) findViewById(R.id.hdcamSetupprogressBar);

		getActionBarIcon();

		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_txt_header);
		linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							linearLayout.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							linearLayout.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
						int width = linearLayout.getMeasuredWidth();
						headerHeight = linearLayout.getMeasuredHeight();
						CameraLogger.logTrace("width header = " + width);
						CameraLogger.logTrace("height header = "
								+ headerHeight);
					}
				});

		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
				new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						CameraLogger.logInfo("onSystemUiVisibilityChange: "
								+ visibility);
						stopBlinkTimer();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further tick callbacks from writing to this activity's views after destruction;
		// countDownTimer is set by getActionBarIcon, which onCreate calls unconditionally.
		countDownTimer.cancel();
	};

	@Override
	public void hideMenu() {

	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// SCAN is stopped only when it is running, SCAN_TIMEOUT is stopped unconditionally,
			// and the base search is stopped before the BACK event is sent.
			if (modelInterface.isTimerStart(TIMER_TYPE.SCAN)) {
				modelInterface.stopTimer(TIMER_TYPE.SCAN);
			}
			modelInterface.stopTimer(TIMER_TYPE.SCAN_TIMEOUT);

			modelInterface.stopBaseSerch();
			viewManager.selectTab(UiEvent.BACK);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (setupData.isTransitionInProgress() == false) {
			if (modelInterface.isInitial() == true) {
				viewManager.selectTab(UiEvent.INITIAL);
			} else {
				viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
			}
			finish();
		}
		setupData.setTransitionInProgress(false);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Cleanup runs only while viewManager still reports this screen as current; it mirrors the
		// back key, then goes to INITIAL or the home security top depending on the model's initial
		// state.
		if (viewManager.getScreenState() == ScreenId.HDCAMERAS_WPS_CONNECT) {
			if (modelInterface.isTimerStart(TIMER_TYPE.SCAN)) {
				modelInterface.stopTimer(TIMER_TYPE.SCAN);
			}
			modelInterface.stopTimer(TIMER_TYPE.SCAN_TIMEOUT);

			modelInterface.stopBaseSerch();
			viewManager.clearCurrentActivity(this);
			if (modelInterface.isInitial() == true) {
				viewManager.selectTab(UiEvent.INITIAL);
			} else {
				viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
			}
		}
	}

	@Override
	public void refreshView() {
		handler9.removeCallbacks(r);
		r = null;
	}

	/**
	 * Created during activity construction, so it posts to the main thread's looper; verifyLink
	 * and the 60-second timeout both run through it.
	 */
	private Handler handler9 = new Handler();

	/**
	 * Ticks counted since the countdown started; both the bar value and the shown time come from
	 * it, and it is capped at 130.
	 */
	private int secondPassed = 0;

	/**
	 * Minute and second parts of secondPassed, recomputed on each tick.
	 */
	private int m = 0;

	private int s = 0;

	/**
	 * Measured header height, 0 until the first layout pass completes.
	 */
	private int headerHeight = 0;

	@Override
	public void verifyLink() {
		// Posting runs the result check on handler9's main thread, whatever thread calls
		// verifyLink.
		handler9.post(new Runnable() {

			@Override
			public void run() {
				getActionBarTitleView();
			}

		});

	}

	@Override
	public void hideHelp() {
		// Here hideHelp sends the flow to the setup-failed screen.
		viewManager.showScreen(ScreenId.HDCAM18_SETUP_FAILED);
	}

	private Runnable r = null;

	/**
	 * Decides the next step after a scan: nothing happens while SCAN is still running, and nothing
	 * happens when neither HDCAM scan timeout timer is running.
	 */
	private void getActionBarTitleView() {
		if (modelInterface.isTimerStart(TIMER_TYPE.SCAN)) {

			return;

		} else if (modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN_TIMEOUT)
				|| modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT)) {
			// For example, with two base infos both timeout timers are stopped and SEARCH_REGIST
			// is selected; with zero, RESCAN_18CAM is selected and the timeout timers are left
			// running.
			setupData.setBaseUnits(modelInterface.getBaseInfos());
			int num = setupData.getBaseUnits().size();
			if (num > 0) {
				modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN_TIMEOUT);
				modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT);
				viewManager.selectTab(UiEvent.SEARCH_REGIST);
				return;
			} else {
				viewManager.selectTab(UiEvent.RESCAN_18CAM);
				return;
			}
		}
	}

	private void setConnectingImage() {
		ImageView sPhoneImageView = (ImageView) findViewById(R.id.img_connecting);
		int deviceKind = setupData.getDeviceKind();
		int imageResource;
		// Unlisted kinds return early, leaving img_connecting as the layout defines it.
		switch (deviceKind) {
			case 3:
				imageResource = R.drawable.sphonefloor;
				break;
			case 2:
				imageResource = R.drawable.sphonepet;
				break;
			case 4:
			case 8:
				imageResource = R.drawable.sphoneshelf;
				break;
			case 6:
				imageResource = R.drawable.sphone_pet2;
				break;
			case 7:
				imageResource = R.drawable.sphone_hdbaby;
				break;
			case 5:
				imageResource = R.drawable.sphone_window;
				break;
			default:
				return;
		}
		sPhoneImageView.setImageResource(imageResource);
	}

	// Gives up the current scan and restarts it under the WPS scan timeout timer.
	private final Runnable scanTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			setupData.clearBaseUnits();
			viewManager.resetUnitData();
			viewManager.selectTab(UiEvent.RESCAN_18CAM);
			viewManager.hideOnMainThread();
			// The WPS timeout timer starts 1000 ms after the rescan event; the new Handler binds
			// to the thread running this runnable, which is handler9's main thread.
			new Handler().postDelayed(startWpsTimerRunnable, 1000);
		}
	};

	private final Runnable startWpsTimerRunnable = new Runnable() {
		@Override
		public void run() {
			ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT);
		}
	};

	/**
	 * Resets the display to 0:00 with a bar maximum of 130, then starts a CountDownTimer of 131000
	 * ms that ticks every 1000 ms; progress and progressBar refer to the same view.
	 */
	public void getActionBarIcon() {
		final ProgressBar progress = (ProgressBar) findViewById(R.id.hdcamSetupprogressBar);
		m = 0;
		s = 0;
		timerText.setText("0:00");
		progress.setMax(130);
		progress.incrementProgressBy(0);
		countDownTimer = new CountDownTimer(131000L, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// For example, secondPassed 65 gives s 5 and m 1; because s is below 10, the "0%s"
				// pattern is used and the text reads 1:05.
				progressBar.setProgress(secondPassed);

				// Elapsed time as minutes and seconds.

				s = (int) secondPassed % 60;
				m = secondPassed / 60;

				String mes = s < 10 ? "0%s" : "%s";
				String seconds = String.format(mes, String.valueOf(s));

				String message = String.format("%s:%s", String.valueOf(m),
						seconds);
				timerText.setText(message);

				secondPassed++;

				// When the bar shows 130, secondPassed has just become 131 and is pinned back to
				// 130, so every later tick shows 2:10 again instead of counting on.
				if (progress.getProgress() == 130) {

					secondPassed = 130;
				}

			}

			@Override
			public void onFinish() {
				// At the end the bar is forced full and the text set to 2:10, which matches 130 s.
				progress.setProgress(130);
				timerText.setText("2:10");

			}
		}.start();

	}

	@Override
	public void onGeofenceToggled() {

	}

	@Override
	public void onGeofenceEditClicked() {

	}

	@Override
	public void onTemperatureHelpClick() {

	}

	/**
	 * Resizes the header like the other screens, measuring layout_img_card_313, layout_bottom and
	 * layout_card; here it is wired to the system UI visibility listener set in onCreate.
	 */
	public void stopBlinkTimer() {

		LinearLayout linearLayout;
		LinearLayout.LayoutParams params;
		boolean hasNavigationBar = layoutHelper.hasNavigationBar(this);
		int contentHeight = layoutHelper.getContentHeight(hasNavigationBar);
		int imageHeight = layoutHelper.getViewMeasuredHeight(R.id.layout_img_card_313);
		int layoutBottom = layoutHelper.getViewMeasuredHeight(R.id.layout_bottom);
		int layoutCard = layoutHelper.getViewMeasuredHeight(R.id.layout_card);
		layoutHelper.setLayoutHeights(contentHeight, headerHeight, imageHeight, layoutCard, layoutBottom);
		int calculateCardTop = layoutHelper.calculateCardTop();
		// A zero result keeps the header's current height and only re-applies its params.
		if (calculateCardTop != 0) {
			linearLayout = (LinearLayout) findViewById(R.id.layout_txt_header);
			params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
			params.height = calculateCardTop;
			linearLayout.setLayoutParams(params);
		} else {
			linearLayout = (LinearLayout) findViewById(R.id.layout_txt_header);
			params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
			linearLayout.setLayoutParams(params);
		}
	}


}
