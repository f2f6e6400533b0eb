/*
 * Shows the motion-detection helpers: a collapsible "reduce unnecessary" header that expands into
 * the detection area, person-only and motion sensitivity rows, each of which opens a web-view
 * dialog of the matching type. onCreate must run first, because it binds the four row layouts that
 * setUnnecessaryDividersVisible dereferences and registers the activity as their single click
 * listener. onClick routes every tap. A header tap flips reduceUnnecessaryOpen and redraws the
 * section. A sub-row tap builds a dialog through HdcamerasWebViewDialog.newInstance and passes it
 * to showCameraDialog.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.usersguide;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.HdcamerasWebViewDialog;

public class HdcamerasUsefulFeatureActivity extends HdcamConnectBaseActivity implements View.OnClickListener{
    /**
     * Holds the most recently requested dialog; showCameraDialog overwrites it on every call, even
     * with null.
     */
    HdcamerasWebViewDialog cameraDialog;
    private LinearLayout reduceUnnecessaryLayout;
    private RelativeLayout detectionAreaLayout;
    private RelativeLayout personOnlyLayout;
    private RelativeLayout motionSensitivityLayout;
    /**
     * Expanded state of the header section. It starts false, so the first header tap expands the
     * section; the visibility before any tap comes from the layout XML.
     */
    boolean reduceUnnecessaryOpen = false;

    /**
     * Stores the dialog, returns without showing anything when it is null, and otherwise logs its
     * view type and shows it through the activity's fragment manager.
     */
    public void showCameraDialog(HdcamerasWebViewDialog dialog) {
        cameraDialog = dialog;
        if (cameraDialog == null) {
            return;
        }

        CameraLogger.logTrace("showHdcamerasCameraDialog web type = " + cameraDialog.getViewType().name());

        cameraDialog.show(dialog, this.getFragmentManager());
    }

    /**
     * Expanding shows both dividers, the pull-up arrow and the detection area and motion
     * sensitivity rows, and hides the pull-down arrow; collapsing reverses each of these. Needs
     * the layout fields bound in onCreate.
     */
    public void setUnnecessaryDividersVisible(boolean isVisible) {
        if (isVisible) {
            findViewById(R.id.view_useful_divider_reduce_unnecessary).setVisibility(View.VISIBLE);
            findViewById(R.id.view_useful_divider_detection_area).setVisibility(View.VISIBLE);
            findViewById(R.id.img_reduce_unnecessary_pull_up).setVisibility(View.VISIBLE);
            findViewById(R.id.img_reduce_unnecessary_pull_down).setVisibility(View.GONE);
            detectionAreaLayout.setVisibility(View.VISIBLE);
            // The setting is read again on every expand, so the person-only row and its divider
            // appear only when it is currently enabled; collapsing hides them regardless.
            if (this.appSettings.isPersonOnlyEnabled()) {
                personOnlyLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.view_useful_divider_person_only).setVisibility(View.VISIBLE);
            } else {
                personOnlyLayout.setVisibility(View.GONE);
                findViewById(R.id.view_useful_divider_person_only).setVisibility(View.GONE);
            }
            motionSensitivityLayout.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.view_useful_divider_reduce_unnecessary).setVisibility(View.GONE);
            findViewById(R.id.view_useful_divider_detection_area).setVisibility(View.GONE);
            findViewById(R.id.view_useful_divider_person_only).setVisibility(View.GONE);
            findViewById(R.id.img_reduce_unnecessary_pull_up).setVisibility(View.GONE);
            findViewById(R.id.img_reduce_unnecessary_pull_down).setVisibility(View.VISIBLE);
            detectionAreaLayout.setVisibility(View.GONE);
            personOnlyLayout.setVisibility(View.GONE);
            motionSensitivityLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void verifyLink() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        CameraLogger.logTrace("HdcamerasUsefulFeatureActivity onPause()");
    }

    @Override
    protected void onResume() {
        CameraLogger.logTrace("HdcamerasUsefulFeatureActivity onResume()");
        super.onResume();
    }

    @Override
    public void onClick(View v){
        // Stays null only on the branches that return early, so newInstance below always receives
        // a real type.
        HdcamerasWebViewDialog.ViewType viewType = null;
        switch (v.getId()) {
            case R.id.rl_layout_item_motion_sensitivity:
                viewType = HdcamerasWebViewDialog.ViewType.MONTION_SENSITIVITY;
                break;
            case R.id.rl_layout_item_reduce_unnecessary:
                // Example: the flag goes false to true and the rows appear, then true to false on
                // the next tap and they hide again.
                reduceUnnecessaryOpen = !reduceUnnecessaryOpen;
                setUnnecessaryDividersVisible(reduceUnnecessaryOpen);
                // Returning here keeps a header tap from opening a dialog.
                return;
            case R.id.rl_layout_item_detection_area:
                viewType = HdcamerasWebViewDialog.ViewType.DETECTION_AREA;
                break;
            case R.id.rl_layout_item_person_only:
                viewType = HdcamerasWebViewDialog.ViewType.PERSON_ONLY;
                break;
                default:
                    return;
        }

        // Each tap builds a fresh dialog instance.
        showCameraDialog(HdcamerasWebViewDialog.newInstance(viewType));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       CameraLogger.logTrace("onConfigurationChanged ()");
       super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hdcameras_useful_feature_activity);

        ActionBarFactory bar = new ActionBarFactory();
        bar.createActionBar(this, ActionBarFactory.ActionBarScreen.USEFUL_FEATURE);

        Window window = getWindow();
        // SDK_INT above LOLLIPOP_MR1 means API 23 or later, the level where a light status bar can
        // be requested.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and the translucent flag cleared for
            // the color set next to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(Color.TRANSPARENT);

            View decor = getWindow().getDecorView();
            // Asks the system for dark status-bar icons so they stay readable over the transparent
            // bar; setSystemUiVisibility replaces any earlier flags with this one.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // On API 22 and below only the translucent flag is cleared; no bar color or icon style
            // is applied.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The casts must match the view types in the layout XML: the header is a LinearLayout and
        // the three sub-rows are RelativeLayouts.
        reduceUnnecessaryLayout = (LinearLayout) findViewById(R.id.rl_layout_item_reduce_unnecessary);
        detectionAreaLayout = (RelativeLayout) findViewById(R.id.rl_layout_item_detection_area);
        personOnlyLayout = (RelativeLayout) findViewById(R.id.rl_layout_item_person_only);
        motionSensitivityLayout = (RelativeLayout) findViewById(R.id.rl_layout_item_motion_sensitivity);
        // All four rows share this activity as their listener, and onClick tells them apart by
        // view id.
        detectionAreaLayout.setOnClickListener(this);
        personOnlyLayout.setOnClickListener(this);
        motionSensitivityLayout.setOnClickListener(this);
        reduceUnnecessaryLayout.setOnClickListener(this);

    }

}
