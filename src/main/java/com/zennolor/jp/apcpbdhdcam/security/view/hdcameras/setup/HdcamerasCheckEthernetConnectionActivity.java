/*
 * Shows a setup screen asking the user to check the ethernet cable. OK moves on to the first
 * base-search screen, and back returns to the base-search confirmation screen. onCreate wires the
 * button, sets the cable image and registers a one-shot layout listener that stores the plugin
 * header's measured height. stopBlinkTimer runs on each focus change and system UI visibility
 * change; it passes that height and the card and button heights to LayoutHeightCalculator and sets
 * the header to the returned card top. onResume leaves for a tab and finishes unless registration
 * is in progress.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory.ActionBarScreen;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

/**
 * Activity that asks the user to check the ethernet connection.
 * 
 * Use project : APCPBDHDCam
 * 
 *
 */

public class HdcamerasCheckEthernetConnectionActivity extends BaseActivity implements View.OnClickListener {
    private Button okButton;
    private ImageView ethernetImage;
    private LayoutHeightCalculator layoutHelper;
    /**
     * Header height in pixels from the first layout pass. It is 0 until that pass, and it is never
     * overwritten by the resized value.
     */
    private int headerHeight = 0;

    @Override
    public void verifyLink() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(this,ActionBarScreen.ACTION_BAR_TRANSPARENT);

        setContentView(R.layout.hdcameras_check_ethernet_connection);

        okButton = (Button) findViewById(R.id.btn_check_ethernet_ok);
        okButton.setOnClickListener(this);

        // Raised when the screen is created. This screen's onResume does not lower it again.
        appSettings.setActivityFlag(true);
        ethernetImage = (ImageView) findViewById(R.id.img_ethernet);
        ethernetImage.setImageResource(R.drawable.check_the_cable_2);

        layoutHelper = new LayoutHeightCalculator(this);

        final LinearLayout headerLayout = (LinearLayout) findViewById(R.id.layout_header_plugin);
        // The header has no measured size until layout, so it is read here once, and the listener
        // detaches itself before reading.
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int widthHeader;
                // Before API 16 only the deprecated removeGlobalOnLayoutListener name exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    headerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                widthHeader = headerLayout.getMeasuredWidth();
                headerHeight = headerLayout.getMeasuredHeight();
                CameraLogger.logTrace("width header = " + widthHeader);
                CameraLogger.logTrace("height header = " + headerHeight);
            }
        });

        // A system bar change alters the space left for content, so the header height is
        // recalculated each time.
        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);

                stopBlinkTimer();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace(  "keyCode:"+keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and replaced by a jump to the base-search confirmation screen
            // instead of the default activity back behaviour.
            appController.setView(ScreenId.BASE_SEARCH_CONFIRM);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Outside registration this screen is left straight away: to the initial tab when the
        // model is initial, otherwise to the home-security top tab.
        if (appSettings.isRegistrationInProgress()) {
            // keep screen
        } else {
            if (modelInterface.isInitial()) {
                appController.selectTab(UiEvent.INITIAL);
            } else {
                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
            }
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on each focus change, after the button has been laid out, so the controller can fit
        // the OK text to the button.
        appController.shrinkButtonText(okButton);

        //workaround to avoid blink of layout when changing visibility of system ui
        stopBlinkTimer();
    }

    @Override
    public void onClick(View v) {
        // Only the OK button uses this listener; any other id matches no case and is ignored.
        switch (v.getId()) {
            case R.id.btn_check_ethernet_ok:
                appController.setView(ScreenId.BASE_SEARCH_FIRST);
                break;
        }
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
     * Measures the content area (with or without a navigation bar), the plugin image card, the
     * button area and the card. It combines these with the stored header height in the calculator
     * and applies calculateCardTop to the plugin header.
     */
    public void stopBlinkTimer() {

        boolean navbar = layoutHelper.hasNavigationBar(this);
        int contentHeight = layoutHelper.getContentHeight(navbar);
        int imgCardHeight = layoutHelper.getViewMeasuredHeight(R.id.layout_img_card_plugin);
        int btnLayoutHeight = layoutHelper.getViewMeasuredHeight(R.id.btn_layout);
        int cardHeight = layoutHelper.getViewMeasuredHeight(R.id.layout_card);

        layoutHelper.setLayoutHeights(contentHeight, headerHeight, imgCardHeight, cardHeight, btnLayoutHeight);

        // This local shadows the field, so the stored first-layout height is what every later call
        // passes to setLayoutHeights.
        int headerHeight = layoutHelper.calculateCardTop();
        // A zero card top leaves the header height as it is; the same params are reapplied.
        if (headerHeight == 0) {
            LinearLayout container = (LinearLayout) findViewById(R.id.layout_header_plugin);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
            container.setLayoutParams(lp);
        } else {
            LinearLayout container = (LinearLayout) findViewById(R.id.layout_header_plugin);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
            lp.height = headerHeight;
            container.setLayoutParams(lp);
        }
    }
}
