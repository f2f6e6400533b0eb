/*
 * Guides the user through inserting an SD card with a four-page swipeable image pager, a step-dot
 * indicator and a Next/OK button. onCreate measures the header once. Whenever window focus or
 * system UI visibility changes, stopBlinkTimer resizes the header so the card area fits. The
 * transition flag set in onCreate and cleared in onResume lets the first resume pass and sends any
 * later resume back to a top tab. On the last page the button runs the same geofence routing as
 * the setup-complete screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.LegacyLogFlags;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

public class Hdcam18SetupInsertSDCardActivity extends BaseActivity implements View.OnClickListener{
    private ViewPager viewPager;
    private Button nextButton;
    private ImageView dotImage;

    private LayoutHeightCalculator screenHelper;
    /**
     * Stays 0 until the first global layout pass measures the header, so an earlier stopBlinkTimer
     * call passes 0.
     */
    private int headerHeight = 0;
    
    /**
     * Kept in step with the pager by onPageSelected; onClick reads it to decide between advancing
     * and finishing.
     */
    private int currentPage = 0;
    
    /**
     * Supplies four pages, each an SdCardImageFragment built from its position (0 to 3).
     */
    static class SetupPagerAdapter extends FragmentPagerAdapter{

        public SetupPagerAdapter(FragmentManager fm){
            super(fm);
        }
        
        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            return SdCardImageFragment.newInstance(position);
        }
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
        setContentView(R.layout.hdcam18_setup_insert_sdcard_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // if my device VIANA info is not updated, start process to get it
        if (!LegacyLogFlags.legacyFlagA && !appSettings.isDeviceVianaReady()) {
            CameraLogger.logInfo("My Device VIANA Info none. Go to Next Step.");
            appController.resetSetupIfNeeded();
            appController.selectTab(UiEvent.GET_DEVICE_VIANA_INFO);
        }
        // Set here so the first onResume after creation does not close the screen.
        appSettings.setTransitionInProgress(true);
        
        screenHelper = new LayoutHeightCalculator(this);
        final LinearLayout layoutHeader = (LinearLayout) findViewById(R.id.layout_header);
        // The listener removes itself on its first call, so the header is measured only once.
        // Devices below Jelly Bean use the older removal method.
        layoutHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    layoutHeader.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    layoutHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                int headerWidth = layoutHeader.getMeasuredWidth();
                headerHeight = layoutHeader.getMeasuredHeight();
                
                CameraLogger.logTrace("width header = " + headerWidth);
                CameraLogger.logTrace("height header = " + headerHeight);
            }
        });

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);
                // System bars appearing or hiding change the usable height, so the layout is
                // recalculated.
                stopBlinkTimer();
            }
        });
        nextButton = (Button)findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        dotImage = (ImageView)findViewById(R.id.img_dot);
        viewPager = (ViewPager)findViewById(R.id.view_pager);
        viewPager.setAdapter(new SetupPagerAdapter(getFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int state) {
                
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateStepDots(position);
            }
            
        });
        // Page 0 matches currentPage's initial value, so the pager starts on the first step.
        viewPager.setCurrentItem(currentPage);
    }
    
    /**
     * Page 3 shows the fourth dot and an OK label; position 0 and any unexpected value fall to the
     * default of the first dot and Next.
     */
    private void updateStepDots(int position){
        switch(position){
            default:
                dotImage.setImageResource(R.drawable.step_4dot_01);
                nextButton.setText(R.string.hdcameras_next);
                break;
            case 1:
                dotImage.setImageResource(R.drawable.step_4dot_02);
                nextButton.setText(R.string.hdcameras_next);

                break;
            case 2:
                dotImage.setImageResource(R.drawable.step_4dot_03);
                nextButton.setText(R.string.hdcameras_next);
                break;
            case 3:
                dotImage.setImageResource(R.drawable.step_4dot_04);
                nextButton.setText(R.string.hdcameras_ok);
                break;
        }
    }
    
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) { // we're not supposed to pass back from
                                                                      // here, ever
        CameraLogger.logTrace("keyCode:" + keyCode);
        // Back is consumed; the only way forward is the Next/OK button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // If the flag is already false, the screen has been resumed after its first showing. It
        // then returns to the initial tab if modelInterface reports an initial state, otherwise to
        // the home security top, and finishes.
        if (!appSettings.isTransitionInProgress()) {
            // setup is not in progress: select top screen and exit
            if (modelInterface.isInitial()) {
                appController.selectTab(UiEvent.INITIAL);
            } else {
                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
            }
            finish();
        }
        // Cleared on every resume, so only the resume right after onCreate passes unless the flag
        // is set again elsewhere.
        appSettings.setTransitionInProgress(false);
    }
    
    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();

        ScreenId screenId = appController.getScreenState();
        // Acts only while the controller still reports this screen. It then tears down every
        // activity when the user leaves a screen that is not the top one.
        if (screenId != ScreenId.HDCAM18_INSERT_SD_CARD) return;

        if(!this.isTopScreen())  {
            appController.clearCurrentActivity(Hdcam18SetupInsertSDCardActivity.this);
            appController.selectTab(UiEvent.INITIAL);
            appController.finishAllActivities();
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        stopBlinkTimer();
    }

    /**
     * Computes the space left for content from the navigation-bar state, then the measured heights
     * of the card image, the card and the buttons, and asks screenHelper for a card top. A nonzero
     * result becomes the header height.
     */
    public void stopBlinkTimer() {
        boolean hasNavibar = screenHelper.hasNavigationBar(this);
        int remaingHeight = screenHelper.getContentHeight(hasNavibar);
        int sdCardImageHeight = screenHelper.getViewMeasuredHeight(R.id.layout_img_card);
        int buttonHeight = screenHelper.getViewMeasuredHeight(R.id.btn_layout);
        int sdCardHeight = screenHelper.getViewMeasuredHeight(R.id.layout_card);
        screenHelper.setLayoutHeights(remaingHeight,headerHeight,sdCardImageHeight,sdCardHeight, buttonHeight);
        CameraLogger.logTrace("isScroll = " + screenHelper.isScrollOverflowing(R.id.scrollView));
        int calculateCardTop = screenHelper.calculateCardTop();
        if(calculateCardTop != 0){
            LinearLayout headerLayout = (LinearLayout)findViewById(R.id.layout_header);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)headerLayout.getLayoutParams();
            layoutParams.height = calculateCardTop;
            headerLayout.setLayoutParams(layoutParams);
        }else{
            LinearLayout headerLayout = (LinearLayout)findViewById(R.id.layout_header);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)headerLayout.getLayoutParams();
            headerLayout.setLayoutParams(layoutParams);
        }        
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_next ) {
            // On the last page (index 3) the button ends the step; on earlier pages it moves one
            // page forward.
            if(currentPage == 3){
                if (networkManager.isBaseConnected(appSettings.getSelectedBaseId())) {
                    getActionBarIcon();
                }else{
                    getActionBarTitleView();
                }
            }else{
                viewPager.setCurrentItem(currentPage+1);
            }
			return;
		}	
	}

    @Override
    public void onGeofenceEditClicked() {
    	
    }

    @Override
    public void onTemperatureHelpClick() {
    	
    }

    @Override
    public void onGeofenceToggled() {
    	
    }
    
    /**
     * Same routing as on the setup-complete screen, except that no model kind bypasses it. With
     * geofencing off, setup finishes. With it on but no location feature, nothing happens. With
     * more than 4 geofences, setup finishes. A latitude or longitude of 999 opens the
     * area-position screen.
     */
    private void getActionBarIcon() {
        appSettings.setProperty("setup_after_first_top", Boolean.valueOf(false));
        if (!appSettings.isGeofenceEnabled(appSettings.getSelectedBaseId())) {
            getActionBarTitleView();
        } else {
            if (!appSettings.hasLocationFeature()) return;
            
            if (appSettings.getGeofenceCount() > 4) {
                CameraLogger.logDebug("18SetupComplete geofence max registred");
                getActionBarTitleView();
                return;
            }
            if (appSettings.getGeofenceLatitude(appSettings.getSelectedCameraNo()) == 999 || appSettings.getGeofenceLongitude(appSettings.getSelectedCameraNo()) == 999) {
                ViewManager.getInstance().setView(ScreenId.HDCAMERAS_GEOFENCE_SETTING_AREA_POSITION);
            } else {
                getActionBarTitleView();
            }
        }
    }

    /**
     * Marks setup complete and switches to the home security top tab.
     */
    private void getActionBarTitleView() {
        appSettings.setSetupCompleted(true);
        ViewManager.getInstance().selectTab(UiEvent.START_HOMESECURITY_TOP);
    }

    /**
     * Left empty, so link verification does nothing on this screen.
     */
    @Override
    public void verifyLink() {
        
    }
}
