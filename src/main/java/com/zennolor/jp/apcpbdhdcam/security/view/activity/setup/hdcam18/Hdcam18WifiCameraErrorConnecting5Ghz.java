/*
 * Shows a static error screen built from the 5 GHz connecting-error layout and has no actions of
 * its own beyond navigation. onCreate sets the transition flag that onResume checks and clears, so
 * any resume without a new onCreate sends the user to the initial or top screen and finishes. The
 * header height, measured once after the first layout, feeds stopBlinkTimer. That method sizes the
 * header through LayoutHeightCalculator on focus and system UI changes. The back key and
 * leave-hint events are handed to the app controller.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

public class Hdcam18WifiCameraErrorConnecting5Ghz extends BaseActivity  implements View.OnClickListener {

	private LayoutHeightCalculator layoutHelper;
	/**
	 * Stays 0 until the header's first layout pass, and stopBlinkTimer reads it.
	 */
	private int headerHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
		setContentView(R.layout.hdcam18_wifi_camera_error_connecting_5ghz_int_323);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Set before the first onResume so that resume keeps the screen open.
		appSettings.setTransitionInProgress(true);

		layoutHelper =  new LayoutHeightCalculator(this);
		final LinearLayout headerLayout = (LinearLayout)findViewById(R.id.layout_header_int_323);
        final ViewTreeObserver observeHeader = headerLayout.getViewTreeObserver();
        // Captures the header height once, because the listener removes itself on its first call.
        // It uses the older removal method below API 16.
        observeHeader.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    headerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                int width = headerLayout.getMeasuredWidth();
                headerHeight = headerLayout.getMeasuredHeight();
                CameraLogger.logTrace("width header = " + width);
                CameraLogger.logTrace("height header = " + headerHeight);
            }

        });

		// Bars showing or hiding change the usable height, so the header is sized again.
		this.getWindow().getDecorView()
			.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);

					Hdcam18WifiCameraErrorConnecting5Ghz.this.stopBlinkTimer();
				}
			});
	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("keyCode:" + keyCode);

        // Back is consumed and routed through the controller rather than the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appController.selectTab(UiEvent.BACK);
            appController.handleBackKey(true);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();

		// False means no onCreate preceded this resume, so the screen exits to the initial or top
		// screen and finishes.
		if(appSettings.isTransitionInProgress() == false){
			//initial
			if(modelInterface.isInitial()){
				appController.selectTab(UiEvent.INITIAL);
			}
			//top
			else {
				appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
			}
			
			finish();
		}
		
		// Reset every time, so only the resume right after onCreate keeps this screen open.
		appSettings.setTransitionInProgress(false);
	}

	@Override
	protected void onUserLeaveHint() {
		CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
		super.onUserLeaveHint();
		// Acts only while the controller reports this 5 GHz error screen as current.
		if (appController.getScreenState() != ScreenId.HDCAM18_WIFI_CAMERA_CONNECTING_ERROR_5GHZ) {
			return;
		}

		// When this activity is not on top, all activities are finished and the app starts over
		// from the initial screen.
		if (!isTopScreen()) {
			appController.clearCurrentActivity(this);
			appController.selectTab(UiEvent.INITIAL);
			appController.finishAllActivities();
		}
	}

	@Override
	public void verifyLink() {

	}

	@Override
	public void onGeofenceToggled() {

	}

	@Override
	public void onGeofenceEditClicked() {

	}

	/**
	 * Supertype callback with no action on this screen.
	 */
	@Override
	public void onTemperatureHelpClick() {
		
	}

  @Override
    public void onClick(View v) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on each focus gain and loss, sizing the header every time.
        stopBlinkTimer();
    }

    // Resizes the header so the card fits into the visible screen height
    public void stopBlinkTimer() {
        // Whether a navigation bar is present decides which content height the helper returns.
        boolean hasNavigationBar = layoutHelper.hasNavigationBar(this);

        int fullHeight = layoutHelper.getContentHeight(hasNavigationBar);
        int heightImage = layoutHelper.getViewMeasuredHeight(R.id.img_card);
        int heightLayoutBottom = layoutHelper.getViewMeasuredHeight(R.id.layout_bottom);
        int heightLayoutCard = layoutHelper.getViewMeasuredHeight(R.id.layout_card);

        // headerHeight is still 0 if the header has not been laid out yet.
        layoutHelper.setLayoutHeights(fullHeight, headerHeight, heightImage, heightLayoutCard, heightLayoutBottom);
        int headerIntHeight = layoutHelper.calculateCardTop();

        // A 0 result keeps the header's current height. The else branch reapplies the unchanged
        // params.
        if(headerIntHeight != 0){
            LinearLayout layoutHeaderInt = (LinearLayout) findViewById(R.id.layout_header_int_323);
            LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) layoutHeaderInt.getLayoutParams();

            headerParams.height = headerIntHeight;
            layoutHeaderInt.setLayoutParams(headerParams);
        } else {
                LinearLayout layoutHeaderInt = (LinearLayout) findViewById(R.id.layout_header_int_323);
                LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) layoutHeaderInt.getLayoutParams();
                layoutHeaderInt.setLayoutParams(headerParams);
        }
    }

}
