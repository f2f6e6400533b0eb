/*
 * Drives the screen shown while the app links to a camera over Bluetooth, with a three-minute
 * progress bar and elapsed-time counter. Result callbacks from the model advance a chain of UI
 * events: connect success requests GATT info, get-MTU success requests the MTU size, MTU success
 * starts initial setup. Initial-setup success, or two of the setup failures, wait five seconds and
 * then run a camera rescan loop through verifyLink and refreshScanState. Failures disconnect
 * Bluetooth, stop the countdown and open an error dialog or a failure screen. Leaving the app
 * mid-link stops the Bluetooth timers and tears the flow down.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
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
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

public class Hdcam18BtLinkingConnectActivity extends BaseActivity implements DialogInterface.OnClickListener {
	
	/**
	 * Decides what onClick does with the dialog result; displayDialogAndEnd sets it to NG_TO
	 * before showing the failure dialog.
	 */
	private ConnectErrorState connectErrorState;
	private boolean scanPending = false;
	/**
	 * False until verifyLink has sent its first rescan; onUserLeaveHint resets it, so the next
	 * verifyLink starts a fresh scan.
	 */
	private boolean refreshed = false;

	/** The UI thread Handler */
	private Handler uiHandler = new Handler();
	private AnimationDrawable waveAnimation;
	private ImageView waveImage;
	private TextView timerText;
	private ProgressBar progressBar;
	private CountDownTimer countDownTimer;
	/**
	 * elapsedSeconds counts countdown ticks; the display shows elapsedSeconds / 60 and
	 * elapsedSeconds % 60.
	 */
	private int hours = 0, seconds = 0, elapsedSeconds = 0;
	private LayoutHeightCalculator layoutHeightCalculator;
	/**
	 * Measured header height; it stays 0 until the first global layout pass fills it in.
	 */
	private int headerHeight = 0;
	private Runnable pendingRunnable = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
        setContentView(R.layout.hdcam18_bt_linking_connect);
		progressBar = (ProgressBar) findViewById(R.id.hdcamSetupprogressBar);
		waveImage = (ImageView) findViewById(R.id.img_sphone_wave);
		waveAnimation = (AnimationDrawable) waveImage.getDrawable();
		waveAnimation.start();
		timerText = (TextView) findViewById(R.id.tv_timer);
		// Linking is marked incomplete until a later step records success.
		appSettings.setLinkingCompleted(false);
		appController.sendEvent(UiEvent.HDCAM18_INITIAL_BT_CONNECT);
		// Keeps the display awake for the up to three minutes the link may take.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		LogUploadHelper.instance().setWifiPasswordSet(true);
		layoutHeightCalculator = new LayoutHeightCalculator(this);
		// One progress step per second of the 180 000 ms countdown below.
		progressBar.setMax(180);
		progressBar.incrementProgressBy(0);
		timerText.setText("00:00"); 
		hours = 0;
		seconds = 0;
		countDownTimer = new CountDownTimer(180000, 1000) {

			public void onTick(long millisUntilFinished) {
				// Progress is set before the increment, so the bar trails the text by one second:
				// on tick 75 the bar shows 74 while the text reads "1:15".
				progressBar.setProgress(elapsedSeconds);
				elapsedSeconds++;
				seconds = elapsedSeconds % 60;
				hours = elapsedSeconds / 60;
				// Pads single-digit seconds with a leading zero, so 5 becomes "05"; the minute
				// part is not padded, and the first tick shows "0:01".
				String secString = seconds < 10 ? String.format("0%s",
						String.valueOf(seconds)) : String.format("%s",
						String.valueOf(seconds));
				timerText.setText(String.format("%s:%s",
						String.valueOf(hours), secString));
			}

			public void onFinish() {
				// Fills the bar when the countdown ends, because the last tick only sets it to
				// 179.
				progressBar.setProgress(180);
			}
		}.start();
		final LinearLayout headerLayout = (LinearLayout) findViewById(R.id.layout_header_int_341);
		final ViewTreeObserver vto = headerLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed at once so the header is measured only on the first layout pass.
				headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int width  = headerLayout.getMeasuredWidth();
				headerHeight = headerLayout.getMeasuredHeight();
				CameraLogger.logTrace("width header = " + width);
				CameraLogger.logTrace("height header = " + headerHeight);
			}
		});
		// re-layout whenever the system UI visibility changes
			getWindow().getDecorView()
					.setOnSystemUiVisibilityChangeListener(
							new View.OnSystemUiVisibilityChangeListener() {
								@Override
								public void onSystemUiVisibilityChange(int flags) {
									CameraLogger.logInfo("onSystemUiVisibilityChange: "+flags);
									adjustLayoutHeights();

								}
							});
    }

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Cancelled here so ticks stop touching this activity's views after it is destroyed.
		countDownTimer.cancel();
	}
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onKeyUp");
        // Consumes the Back key-up so the user cannot leave while linking.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
	@Override
	protected void onResume() {
		super.onResume();
	
	}

	@Override
	protected void onUserLeaveHint() {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
		super.onUserLeaveHint();
		
		refreshed = false;
		// Only acts while this linking screen is the current view.
		if (appController.getCurrentView() != ScreenId.HDCAM18_BT_CONNECT) {
			return;
		}
		// If any of the three Bluetooth timers is running, all three are stopped and the link is
		// dropped, so no timeout fires after the user has left.
		if (modelInterface.isTimerStart(TIMER_TYPE.HDCAM18_CONNECT_BT_TIMEOUT)
				|| modelInterface.isTimerStart(TIMER_TYPE.HDCAM18_BT_GET_MTU_TIMEOUT)
				|| modelInterface.isTimerStart(TIMER_TYPE.HDCAM18_INITIAL_SETUP_BT_TIMER)) {
			modelInterface.stopTimer(TIMER_TYPE.HDCAM18_CONNECT_BT_TIMEOUT);
			modelInterface.stopTimer(TIMER_TYPE.HDCAM18_BT_GET_MTU_TIMEOUT);
			modelInterface.stopTimer(TIMER_TYPE.HDCAM18_INITIAL_SETUP_BT_TIMER);
			sendDisconnectToBt();
		}
		// When the activity is no longer on top, the network is disconnected and the flow goes
		// back to the initial state; the extra records that this happened while in the background.
		if (!isTopScreen()) {
			networkManager.disconnect();
			appController.detachActivity( this );
			appController.sendEvent(UiEvent.INITIAL);
			appController.finishScreen();
			HdCameraManager.getInstance().putExtra("goneBgWhileWifiPw", Boolean.TRUE);
		}
	}

	public void goToInitialSetup() {
		appController.sendEvent(UiEvent.INITIAL_BT_INITIAL_SETUP);
	}

	public void sendDisconnectToBt() {
		CameraLogger.logTrace("Hdcam18 BT log start at sendDisconnectToBT() func");
		appController.sendEvent(UiEvent.INITIAL_BT_DISCONNECT);
	}

	public void displayDialogAndEnd() {
        // disconnect, stop the countdown and show the BT connection failure dialog
		CameraLogger.logTrace("Hdcam18 BT log start at displayDIA242AndEndProcessInitialBT() func");
		sendDisconnectToBt();
		countDownTimer.cancel();
		// Lets a positive button press in the dialog move on to the search-confirm screen.
		connectErrorState = ConnectErrorState.NG_TO;
		
        HdcamerasDialogFactory.DialogType type = HdcamerasDialogFactory.DialogType.DIA242_CONNECT_BT_FAIL;
        HdcamerasDialogFactory dialogFactory = new HdcamerasDialogFactory(type);
        new DialogPresenter(this, dialogFactory).show();
	}

	@Override
	public void setSettings(HttpRequest request) {
		
	}

	@Override
	public void verifyLink() {
		CameraLogger.logTrace("SoftApWifiCheckActivity refleshView()");
		// The first call clears the base unit list and asks for a rescan; later calls check the
		// scan result on the UI thread.
		if( !refreshed ) {
			if( !scanPending ) {
				uiHandler.removeCallbacks(timeoutRunnable);
			}
			appSettings.clearBaseUnitList();
			appController.resetState();
			appController.sendEvent(UiEvent.RESCAN_18CAM);
			refreshed = true;
			return;
		}
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				refreshScanState();
			}
		});
	}

    /**
     * Acts only when the scan timer has stopped and the scan timeout timer is still running. If
     * the refreshed list has at least one entry and includes an unregistered unit, the timeout is
     * stopped and registration begins; otherwise another rescan is requested.
     */
    private void refreshScanState() {
        CameraLogger.logTrace("Hdcam18 BT log start at refleshViewReal() func");
        if (!modelInterface.isTimerStart(TIMER_TYPE.SCAN) && modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN_TIMEOUT) ) {
            appSettings.updateBaseUnitList(callInterface.getBaseUnitList());
            int unRegistedCameraCount = appSettings.getBaseUnitList().size();
            // camera scan is stopped, check if camera found
            if(unRegistedCameraCount > 0 &&  appSettings.hasUnregisteredBaseUnit(callInterface.getBaseUnitList()) ) {
                modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN_TIMEOUT);
                appController.sendEvent(UiEvent.SEARCH_REGIST);
                return;
            }
            appController.sendEvent(UiEvent.RESCAN_18CAM);
        }
    }

    @Override
	public void resetView() {
		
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

	@Override
	public void refreshView() {
	    // Drops any queued pending task so it cannot run after the view is refreshed.
	    uiHandler.removeCallbacks(pendingRunnable);
	    pendingRunnable = null;
	}

	@Override
	public void hideMenu() {
		
	}

	@Override
	public void hideHelp() {
		// Both setup flags are cleared before the failed-setup screen is shown.
		appSettings.setSetupRunning( false );
		appSettings.setBtSetupRunning( false );
		appController.setView(ScreenId.HDCAM18_SETUP_FAILED);
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		switch (connectErrorState) {
		case NG_TO:
		case OUT_OF_RANGE:
			// Only the positive button navigates; other buttons just close the dialog.
			if( id == DialogInterface.BUTTON_POSITIVE ) {
				appController.setView( ScreenId.HDCAM18_SEARCH_CONFIRM );
			}
			break;
		case NONE:
			break;
		}		
	}
    /**
	 * Starts the camera scan timeout and checks the link again.
	 */
	private final Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
            // Starts the scan timeout timer, which refreshScanState needs to be running before it
            // reads the scan result.
            ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAM_SCAN_TIMEOUT);
            verifyLink();
		}
	};

	@Override
	public void handleConnectCallback(com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult resultState) {
		switch (resultState.getResult()) {
			case INITIAL_SETUP_SUCCESS: {
				// Waits five seconds after initial setup success before starting the scan timeout
				// and the rescan.
				new Handler().postDelayed(timeoutRunnable, 5000);
				break;
			}
			case SUCCESS:{
				appController.sendEvent(UiEvent.HDCAM18_GET_INFO_GATT);
				break;
			}
			// The empty blocks fall through, so these four results all end in the failure dialog.
			case INITIAL_SETUP_NG:{}
			case NG:{}
			case TIME_OUT:{}
			case OUT_OF_RANGE:{
				displayDialogAndEnd();
				break;
			}
			// Any other result clears the error state, so later dialog clicks do nothing.
			default:
				connectErrorState = ConnectErrorState.NONE;
				break;
		}
	}

	@Override
	public void handleMtuCallback(com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult resultState) {
		CameraLogger.logTrace("Hdcam18 BT log start at notifyMTUSizeCallBack() func in Hdcam18BtLinkingConnectActivity");
		switch (resultState.getResult()) {
			case NG_OTHER_ERROR:
			case NG:
			// Each failure result shows the connection failure dialog; success moves on to initial
			// setup.
			case TIME_OUT: {
				displayDialogAndEnd();
				break;
			}
			case SUCCESS: {
				goToInitialSetup();
				break;
			}
			default:
				break;
		}

	}
	@Override
	public void handleGetMtuCallback(com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult resultState) {
		switch (resultState.getResult()) {
			case NG:
			case NG_OTHER_ERROR:
			case TIME_OUT:{
				displayDialogAndEnd();
				break;
			}
			case SUCCESS:{
				// After the MTU is read, asks for the MTU size to be set; its result arrives in
				// handleMtuCallback.
				appController.sendEvent(UiEvent.HDCAM18_GET_MTU_SIZE);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void handleInitialSetupCallback(com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult resultState) {
		CameraLogger.logTrace("Hdcam18 BT log start at notifyInitialSetupBTCallBack() func in Hdcam18BtLinkingConnectActivity");
		// Cases match the result's ordinal position in its enum, so reordering that enum's
		// constants changes which branch runs.
		switch (resultState.getResult().ordinal()) {
			case 9:
			case 11:{
				displayDialogAndEnd();
				break;
			}
			case 10:{
				CameraLogger.logTrace("Hdcam18 BT log notifyInitialSetupBTCallBack >> INITIAL_SETUP_NG_OTHER_ERROR_40003 > code 602");
				countDownTimer.cancel();
				sendDisconnectToBt();
				appController.setView(ScreenId.HDCAM18_BT_FAILED_PASSWORD);
				break;
			}
			// Cases 16 and 17 stop the countdown, disconnect, then after five seconds start the
			// scan timeout and rescan through timeoutRunnable, as on initial-setup success.
			case 16:{
				CameraLogger.logTrace("Hdcam18 BT log notify Initial setup BT callback 40004 set up NG reponse");
				countDownTimer.cancel();
				sendDisconnectToBt();
				Handler handler = new Handler();
				handler.postDelayed(timeoutRunnable, 5000);
				break;
			}
			case 17:{
				CameraLogger.logTrace("Hdcam18 BT log notify Initial setup BT callback 40004 set up NG timeout");
				countDownTimer.cancel();
				sendDisconnectToBt();
				Handler handler = new Handler();
				handler.postDelayed(timeoutRunnable, 5000);
				break;
			}

			case 13:{
				sendDisconnectToBt();
				countDownTimer.cancel();
				appController.setView(ScreenId.HDCAM18_BT_FAILED_PASSWORD);
				break;
			}
			case 12:{
				sendDisconnectToBt();
				countDownTimer.cancel();
				appController.setView(ScreenId.HDCAM18_RETRY_BUTTON);
				break;
			}
			// Ends at the failed-setup screen through hideHelp, which also clears the
			// setup-running flags.
			case 14:{
				countDownTimer.cancel();
				sendDisconnectToBt();
				hideHelp();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Reads the content height and the measured card and bottom heights, plus headerHeight from
	 * the first layout pass. It then sets the header height to the card top that the calculator
	 * returns. A top of 0 leaves the header's layout params as they are.
	 */
	public void adjustLayoutHeights() {
		boolean hasNavigationBar = layoutHeightCalculator.hasNavigationBar(this);
		int contentHeight = layoutHeightCalculator.getContentHeight(hasNavigationBar);
		int layout_card_341Height = layoutHeightCalculator
				.getViewMeasuredHeight(R.id.layout_card_341);
		int layout_bottomHeight = layoutHeightCalculator
				.getViewMeasuredHeight(R.id.layout_bottom);
		int layout_cardHeight = layoutHeightCalculator
				.getViewMeasuredHeight(R.id.layout_card);
		
		layoutHeightCalculator.setLayoutHeights(
				contentHeight, headerHeight, layout_card_341Height,layout_cardHeight, layout_bottomHeight);
		int top = layoutHeightCalculator.calculateCardTop();
		if (top == 0) {
			LinearLayout headerLayout = (LinearLayout) findViewById(R.id.layout_header_int_341);
			LinearLayout.LayoutParams paramsHeader = (LinearLayout.LayoutParams) headerLayout
					.getLayoutParams();
			headerLayout.setLayoutParams(paramsHeader);
		} else {
			LinearLayout headerLayout = (LinearLayout) findViewById(R.id.layout_header_int_341);
			LinearLayout.LayoutParams paramsHeader = (LinearLayout.LayoutParams) headerLayout
					.getLayoutParams();
			paramsHeader.height = top;
			headerLayout.setLayoutParams(paramsHeader);
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Recomputed on focus change, when the views have final measured sizes.
		adjustLayoutHeights();
	}

    private enum ConnectErrorState {
		NONE,
		NG_TO,
		OUT_OF_RANGE
	}
}
