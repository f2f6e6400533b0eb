/*
 * Shows the setup step that tells the user to plug the camera into power, with text and an image
 * chosen by the stored model type, and moves on to the starting-up screen when Next is pressed.
 * The header's height is measured once after the first layout pass, and stopBlinkTimer uses that
 * height to resize the header whenever focus or system UI visibility changes. The transition flag
 * set in onCreate and cleared in onResume lets the first resume pass. A later resume with the flag
 * still false sends the app back to the initial or home-security screen and closes this one.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.LegacyLogFlags;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

public class Hdcam18TutorialPlugInActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Height of the header from its first layout pass; stays 0 until that pass runs and is not
     * updated after stopBlinkTimer resizes the header.
     */
    private int headerHeight = 0;
    /**
     * Created in onCreate before the listeners that call stopBlinkTimer are registered, since that
     * method uses it without a null check.
     */
    private LayoutHeightCalculator cameraHelper;

    @Override
    public void onClick(View view) {
        // Only the Next button is wired to this listener; any other view id is ignored.
        if (view.getId() == R.id.btn_next) {
            appController.setView(ScreenId.HDCAM18_STARTING_UP);
        }
    }

    /**
     * Create Activity
     * @param savedInstanceState : Data when last finished
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdcam18_tutorial_plug_in);

        ActionBarFactory factory = new ActionBarFactory();
        factory.createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
        // Keeps the display awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //It checks when VIANA Info not available
        if(!LegacyLogFlags.legacyFlagA && !appSettings.hasViannaInfo()){
            // Reached only when legacyFlagA is false and no VIANA info is stored; onCreate keeps
            // running after this, so the layout below is still built.
            CameraLogger.logInfo("My Device VIANA Info none. Go to Next Step.");
            appController.resetSetupIfNeeded();
            appController.selectTab(UiEvent.GET_DEVICE_VIANA_INFO);
        }
        final TextView txtCameraDetail = findViewById(R.id.txt_camera_detail);

        // Set true here so the first onResume leaves the screen open; onResume clears it again.
        appSettings.setTransitionInProgress(true);
        cameraHelper = new LayoutHeightCalculator(this);

        // Model type picks both the text and the one image to show: 2 and 6 share the pet text but
        // use different images, 4 and 8 share the shelf case, and any other value (such as 1)
        // leaves every image hidden and the text as the layout sets it.
        switch (appSettings.getModelType()) {

            case 2:
                txtCameraDetail.setText(R.string.hdcameras_connect_power_source_pet);
                findViewById(R.id.img_pet_camera).setVisibility(View.VISIBLE);
                break;
            case 7:
                txtCameraDetail.setText(R.string.hdcameras_connect_power_source_hdbaby);
                findViewById(R.id.img_baby_camera).setVisibility(View.VISIBLE);
                break;
            case 6:
                txtCameraDetail.setText(R.string.hdcameras_connect_power_source_pet);
                findViewById(R.id.img_pet_2_camera).setVisibility(View.VISIBLE);
                break;

            case 3:
                txtCameraDetail.setText(R.string.hdcameras_connect_power_source_floor);
                findViewById(R.id.img_floor_camera).setVisibility(View.VISIBLE);
                break;
            case 4:
            case 8:
                txtCameraDetail.setText(R.string.hdcameras_connect_power_source_shelf);
                findViewById(R.id.img_shelf_camera).setVisibility(View.VISIBLE);
                break;

            case 5:
                txtCameraDetail.setText(R.string.hdcameras_connect_power_source_window);
                findViewById(R.id.img_window_camera).setVisibility(View.VISIBLE);
                break;


        }
        findViewById(R.id.btn_next).setOnClickListener(this);

        final LinearLayout headerLayout = findViewById(R.id.layout_header_plugin);
        // Measuring here, rather than in onCreate, is needed because views have no measured size
        // until layout has run.
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // gets called after layout has been done but before display
                // so we can get the height of the header
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // Removing the listener after its first call means only the first measurement
                    // is kept; API levels below 16 use the older method name for the same removal.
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

        // Showing or hiding the status or navigation bar changes the usable height, so the header
        // is resized again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);
                stopBlinkTimer();
            }
        });
    }

    /**
     * Override the key which has been released
     * @param keyCode : Information of pressing button
     * @param event: Information when releases a key
     * @return true when the back key was handled
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        CameraLogger.logTrace("keyCode:" + keyCode);
        // Back is consumed here and reported to the controller as a BACK event; super.onKeyUp is
        // not called, so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appController.selectTab(UiEvent.BACK);
            appController.setBackHandled(true);
            return true;

        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Resume Activity
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is true only on the first resume after onCreate; on a later resume, for example
        // after returning from the background, it is still false, so the app goes to INITIAL when
        // the model is initial and to the home-security top otherwise, and this activity finishes.
        if (!appSettings.isTransitionInProgress()) {
            if (modelInterface.isInitial()) {
                appController.selectTab(UiEvent.INITIAL);
            } else {
                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
            }
            finish();
        }
        appSettings.setTransitionInProgress(false);
    }

    /**
     * Called when the user is about to leave the activity
     */
    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();

        // Acts only while the controller still reports this screen as current, so leaving after a
        // move to another step does nothing here.
        if (appController.getScreenState() != ScreenId.HDCAM18_PLUG_IN) {
            return;
        }
        // When this is not the top screen, the setup flow is abandoned: the activity is detached
        // from the controller, INITIAL is selected and every activity is finished.
        if (!isTopScreen()) {
            appController.clearCurrentActivity(this);
            appController.selectTab(UiEvent.INITIAL);
            appController.finishAllActivities();
       }
    }

    /**
     * Empty because this screen offers none of these actions.
     */
    @Override
    public void verifyLink() {
        //nothing to do
    }

    @Override
    public void onGeofenceToggled() {
        //nothing to do
    }

    @Override
    public void onGeofenceEditClicked() {
        //nothing to do
    }

    @Override
    public void onTemperatureHelpClick() {
        //nothing to do
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on focus gain and focus loss alike, so the header is recomputed each time the
        // window changes focus.
        stopBlinkTimer();
    }

    // Resizes the header so that the card fits the visible screen height
    public void stopBlinkTimer() {

        // Collects the available content height and the measured heights of the card image, button
        // area and card, then lets the calculator derive the header height.
        boolean hasNavigationBar = cameraHelper.hasNavigationBar(this);
        int contentHeight = cameraHelper.getContentHeight(hasNavigationBar);

        int layoutCardImgHeight = cameraHelper.getViewMeasuredHeight(R.id.layout_img_card_plugin);
        int layoutBtnHeight = cameraHelper.getViewMeasuredHeight(R.id.btn_layout);
        int layoutCardHeight = cameraHelper.getViewMeasuredHeight(R.id.layout_card);

        // headerHeight is still 0 here if this runs before the header's first layout pass.
        cameraHelper.setLayoutHeights(contentHeight, headerHeight, layoutCardImgHeight, layoutCardHeight, layoutBtnHeight);

        final int topHeader = cameraHelper.calculateCardTop();

        // A result of 0 leaves the header at its current height; any other value becomes its new
        // fixed height in pixels.
        if (topHeader != 0) {
            LinearLayout linearLayout = findViewById(R.id.layout_header_plugin);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            layoutParams.height = topHeader;
            linearLayout.setLayoutParams(layoutParams);
        } else {
            // Re-applies the same params without changing the height.
            LinearLayout linearLayout = findViewById(R.id.layout_header_plugin);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            linearLayout.setLayoutParams(layoutParams);
        }
    }

}
