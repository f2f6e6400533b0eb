/*
 * First WPS setup step. It shows router instructions, choosing the Japan or the global text and
 * image groups from the camera settings' country region, and OK asks viewManager for the WPS
 * camera screen. It sets setupData's transition flag in onCreate and leaves the flow from onResume
 * when the flag is found already false. The header height is recorded once after layout, and
 * stopBlinkTimer resizes the header on focus changes and system UI changes.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.wps;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.db.HDCAMERAS_COUNTRY_NAME;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

public class WpsRouterActivity extends BaseActivity implements View.OnClickListener {
    private LayoutHeightCalculator layoutHelper;
    private int headerHeight = 0;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wps_router_int_311);
		new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);

		Button button = (Button) findViewById(R.id.ok);
		button.setOnClickListener(this);

		// KEEP SCREEN ALWAYS ON
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Lets the first onResume after this onCreate pass its check; onResume clears the flag
		// again.
		setupData.setTransitionInProgress(true);
		layoutHelper = new LayoutHeightCalculator(this);

		// Only one pair of view groups is made visible; the other pair stays as the layout
		// declares it.
		if (CameraSettings.getInstance().getCountryRegion() == HDCAMERAS_COUNTRY_NAME.JAPAN.getCode()) {
			this.findViewById(R.id.setup_jp).setVisibility(View.VISIBLE);
			this.findViewById(R.id.pet_image).setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.setup_global).setVisibility(View.VISIBLE);
			this.findViewById(R.id.shelf_floor_image).setVisibility(View.VISIBLE);
		}
		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_header);
		// Removes itself on the first layout so that resizing the header later does not overwrite
		// the recorded headerHeight; the API check picks the removal method that the running
		// release provides.
		linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
						public void onGlobalLayout() {
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
									linearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							} else {
								linearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}
							int width = linearLayout.getMeasuredWidth();
							headerHeight = linearLayout.getMeasuredHeight();
							CameraLogger.logTrace("width header = " + width);
							CameraLogger.logTrace("height header = " + headerHeight);
						}
				}
		);
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);
				stopBlinkTimer();
			}
		});
	} // close onCreate

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		CameraLogger.logTrace("keyCode:" + keyCode);
		// Consumes back: the key is flagged handled and viewManager gets a BACK event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			viewManager.setKeyHandled(true);
			viewManager.selectTab(UiEvent.BACK);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A false flag means no transition started since the last resume, so the screen leaves the
		// flow, to INITIAL or the home security top, and finishes.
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
		CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
		super.onUserLeaveHint();
		// Acts only when viewManager reports this router screen as current and isTopScreen is
		// false: this activity is dropped, INITIAL is sent and all activities viewManager tracks
		// are finished.
		if (viewManager.getScreenState() == ScreenId.HDCAMERAS_WPS_ROUTER) {
			boolean isTopScreen = this.isTopScreen();
			if (!isTopScreen) {
				viewManager.clearCurrentActivity(this);
				viewManager.selectTab(UiEvent.INITIAL);
				viewManager.finishAllActivities();
			}
		}
	}
	
	@Override
	public void hideMenu() {

	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();

		switch (id) {
			case R.id.ok :
				// OK advances to the WPS camera step.
				viewManager.showScreen(ScreenId.HDCAMERAS_WPS_CAMERA);
			    break;
		    default:
		    	break;
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		stopBlinkTimer();
	}

	/**
	 * Measures img_card, btn_layout and layout_card, combines them in LayoutHeightCalculator with
	 * the content height and headerHeight, and sets the header height to calculateCardTop when
	 * that is nonzero; zero leaves the header's height as it is.
	 */
	public void stopBlinkTimer() {

		LinearLayout linearLayout;
		LinearLayout.LayoutParams params;
		boolean hasNavigationBar = layoutHelper.hasNavigationBar(this);
		int contentHeight = layoutHelper.getContentHeight(hasNavigationBar);
		int imageHeight = layoutHelper.getViewMeasuredHeight(R.id.img_card);
		int layoutBottom = layoutHelper.getViewMeasuredHeight(R.id.btn_layout);
		int layoutCard = layoutHelper.getViewMeasuredHeight(R.id.layout_card);
		layoutHelper.setLayoutHeights(contentHeight, headerHeight, imageHeight, layoutCard, layoutBottom);
		int calculateCardTop = layoutHelper.calculateCardTop();
		if (calculateCardTop != 0) {
			linearLayout = (LinearLayout) findViewById(R.id.layout_header);
			params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
			params.height = calculateCardTop;
			linearLayout.setLayoutParams(params);
		} else {
			linearLayout = (LinearLayout) findViewById(R.id.layout_header);
			params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
			linearLayout.setLayoutParams(params);
		}
	}

	/**
	 * Empty overrides here and below leave these inherited callbacks without effect on this
	 * screen.
	 */
	@Override
	public void verifyLink() {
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

}
