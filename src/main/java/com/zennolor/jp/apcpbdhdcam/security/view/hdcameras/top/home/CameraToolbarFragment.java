/*
 * Toolbar for the camera screen: onCreateView finds the settings, home, trash and camera-name
 * views and hooks them to the home activity's shared toolbar click listener. It applies enabled
 * states that setButtonStates may have stored before the view existed. In preset setting mode it
 * swaps the title and hides settings and home; otherwise it sets camera-name visibility and, for
 * the bs-camera case, stretches two containers. It also drives a night vision tutorial overlay:
 * onResume and configuration changes in portrait add it over the activity when
 * shouldShowNightVisionTutorial allows, and onPause or the overlay's button remove it and set the
 * orientation back to unspecified.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasDrawCircleTutorial;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasToolbarFragment;

import java.util.Calendar;

public class CameraToolbarFragment extends HdcamerasToolbarFragment {
    private ImageView settingsButton;
    private LinearLayout settingsContainer;
    private TextView cameraNameText;
    private ImageView homeIcon;
    private ImageView trashIcon;
    private ImageView homeAnchorIcon;
    /**
     * Compared with the selected preset index in onCreateView; nothing here assigns it, so it
     * stays 0 and on device kind six the second preset title appears only when preset 0 is
     * selected.
     */
    private int presetIndex = 0;
    /** Button states carried over from the top toolbar; applied when the view is created. */
    private boolean settingsEnabledState = true;
    private boolean homeEnabledState = true;

    /** Takes the enabled states of the top toolbar's buttons for the settings and home buttons. */
    public void setButtonStates(ImageView settingsSource, ImageView homeSource) {
        // A null source counts as enabled. The values are kept so onCreateView can apply them when
        // this runs before the view exists.
        settingsEnabledState = settingsSource == null || settingsSource.isEnabled();
        homeEnabledState = homeSource == null || homeSource.isEnabled();
        // Before onCreateView these views are null, and only the stored states change.
        if (settingsButton != null) {
            settingsButton.setEnabled(settingsEnabledState);
        }
        if (homeIcon != null) {
            homeIcon.setEnabled(homeEnabledState);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.hdcameras_home_toolbar_camera_fragment;
    }

    /**
     * 設定ボタンを設定
     * @param enabled true:有効 false:無効
     */
    public void setSettingsEnabled(boolean enabled) {
        // No null check: calling this before onCreateView throws a NullPointerException.
        settingsButton.setEnabled(enabled);
    }

    /**
     * 設定ボタンを可視非可視設定
     * @param visibility
     */
    /** 表示中のカメラ名. ビュー生成前は "" */
    public String getCameraTitle() {
        return cameraNameText != null ? cameraNameText.getText().toString() : "";
    }

    public void hideCameraName() {
        if (cameraNameText != null) {
            cameraNameText.setVisibility(View.GONE);
        }
    }

    public void setSettingsVisibility(int visibility) {
        if (settingsButton != null) {
            settingsButton.setVisibility(visibility);
        }
    }

    /**
     * ホームアイコンを設定
     * @param enabled true:有効 false:無効
     */
    public void setHomeIconEnabled(boolean enabled) {
        // Same precondition as setSettingsEnabled: the view must already be created.
        homeIcon.setEnabled(enabled);
    }

    /** The pet camera's own toolbar items (home position and action-log trash). */
    public void setPetMenuEnabled(boolean enabled) {
        if (homeIcon != null) {
            homeIcon.setEnabled(enabled);
        }
        if (trashIcon != null) {
            trashIcon.setEnabled(enabled);
        }
    }

    /** Portrait stays forced while the night vision tutorial is due (see onResume). */
    public static boolean isOrientationLocked() {
        // Device kind five is left out here, just as onResume and onConfigurationChanged never
        // show the tutorial for it.
        return !CameraSettings.getInstance().isDeviceKindFive() && shouldShowNightVisionTutorial();
    }

    /**
     * 可視非可視設定
     * @param visibility
     */
    public void setTrashIconVisibility(int visibility) {
        if (trashIcon != null) {
            trashIcon.setVisibility(visibility);
        }
        CameraLogger.logTrace("Log develop in setTrashIconVisible() in. mImgTrash = " + trashIcon);
    }

    /**
     * 可視非可視設定
     * @param visibility Visibility
     */
    public void setHomeIconVisibility(int visibility) {
        if (homeIcon != null) {
            homeIcon.setVisibility(visibility);
        }
    }

    /**
     * Night Vision Tutorial 表示中？
     * @return true:表示中　false:非表示
     */
    public boolean isNightVisionTutorialShowing() {
        // Reports true when the fragment has no activity, so callers treat a detached fragment
        // like one whose tutorial is showing. The id is searched in the whole activity hierarchy.
        return getActivity() == null || getActivity().findViewById(R.id.hdcameras_night_vision_tutorial_layout) != null;
    }

    /**
     * Night Vision Tutorial 表示させる
     */
    public void showNightVisionTutorialIfNeeded() {
        // The cast needs the host to be HdcamerasHomeActivity; in landscape nothing happens.
        if (!((HdcamerasHomeActivity) this.getActivity()).isLandscape()) {
            showNightVisionTutorial();
        }
    }

    /**
     * True only at night and only when the tutorial is unchecked and the device is none of kinds
     * eight or four, two, six or seven.
     */
    public static boolean shouldShowNightVisionTutorial() {
        Calendar currentTime = Calendar.getInstance();
        Calendar calltoday = Calendar.getInstance();
        Calendar callyesterday = Calendar.getInstance();
        // clear() zeroes every field, so the set calls below give exact boundaries of 20:00:00.000
        // and 05:00:00.000 today; fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH.
        calltoday.clear();
        callyesterday.clear();
        calltoday.set(currentTime.get(1), currentTime.get(2), currentTime.get(5), 20, 0, 0);
        callyesterday.set(currentTime.get(1), currentTime.get(2), currentTime.get(5), 5, 0, 0);
        // Only the exact string "1" counts as already checked.
        boolean isNightVisionTutorialChecked = CameraSettings.getInstance().getNightVisionTutorialChecked().equals("1");
        CameraLogger.logTrace("isNightVisionTutorialChecked = " + isNightVisionTutorialChecked);
        // The time test holds when now is at or after 20:00, or at or before 05:00. For example
        // 22:30 is not before 20:00 and 03:00 is not after 05:00, so both pass, while 12:00 is
        // before 20:00 and after 05:00, so it fails.
        if ((!currentTime.before(calltoday) || !currentTime.after(callyesterday)) && !isNightVisionTutorialChecked && !CameraSettings.getInstance().isDeviceKindEightOrFour() && !CameraSettings.getInstance().isDeviceKindTwo() && !CameraSettings.getInstance().isDeviceKindSix() && !CameraSettings.getInstance().isDeviceKindSeven()) {
            return true;
        }
        CameraLogger.logTrace("no night vision tutorial time.");
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // `settings` comes from the base class; the cast needs the home activity as host.
        if (!((HdcamerasHomeActivity) this.getActivity()).isLandscape() && !settings.isDeviceKindFive()) {
            showNightVisionTutorial();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // settingsButton, homeIcon and trashIcon are used without null checks below, so the layout
        // must contain these ids.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        CameraLogger.logTrace("HdcamerasHomeToolbarCameraFragment createToolbar");
        settingsButton = (ImageView) view.findViewById(R.id.toolbar_settings);
        settingsContainer = (LinearLayout) view.findViewById(R.id.ll_toolbar_settings);
        homeIcon = (ImageView) view.findViewById(R.id.toolbar_cam_icon_home);
        homeAnchorIcon = (ImageView) view.findViewById(R.id.toolbar_cam_icon_home_anchor);
        cameraNameText = (TextView) view.findViewById(R.id.camera_name);
        trashIcon = (ImageView) view.findViewById(R.id.toolbar_trash_action_log);
        // Applies the states stored by setButtonStates, in case it ran before the view existed.
        settingsButton.setEnabled(settingsEnabledState);
        homeIcon.setEnabled(homeEnabledState);
        Activity activity = getActivity();
        int titleId;
        // Listeners are set only under HdcamerasHomeActivity; one listener serves all three
        // buttons.
        if (activity != null && (activity instanceof HdcamerasHomeActivity)) {
            HdcamerasHomeActivity ac = (HdcamerasHomeActivity) activity;

            settingsButton.setOnClickListener(ac.getToolbarClickListener());
            homeIcon.setOnClickListener(ac.getToolbarClickListener());
            trashIcon.setOnClickListener(ac.getToolbarClickListener());
        }
        if (settings.isPresetSettingMode()) {
            // Device kind six uses the second preset title only when the selected preset equals
            // presetIndex; every other case uses the first. setTexts gets the same string twice.
            if (!settings.isDeviceKindSix() || settings.getPositionPresetSelected2() != this.presetIndex) {
                titleId = R.string.hdcameras_preset_title;
                setTexts(getActivity().getString(titleId), getActivity().getString(titleId));

            } else {
                titleId = R.string.hdcameras_preset_title_2;
                setTexts(getActivity().getString(titleId), getActivity().getString(titleId));
            }

            // INVISIBLE keeps the space the buttons take, so the title does not shift.
            settingsButton.setVisibility(View.INVISIBLE);
            homeIcon.setVisibility(View.INVISIBLE);
        } else if (settings.isBsCameraWithoutUserSelected() && cameraNameText != null) {
            cameraNameText.setVisibility(View.GONE);
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)settingsContainer.getLayoutParams();
            params1.height = ViewGroup.LayoutParams.MATCH_PARENT;
            settingsContainer.setLayoutParams(params1);
            LinearLayout homeIconAnchor = (LinearLayout) view.findViewById(R.id.ll_toolbar_cam_icon_home);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)homeIconAnchor.getLayoutParams();
            params2.height = ViewGroup.LayoutParams.MATCH_PARENT;
            homeIconAnchor.setLayoutParams(params2);
        } else if (!settings.isBsCameraWithoutUserSelected() && cameraNameText != null) {
            cameraNameText.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Adds the overlay and marks the tutorial checked only when no tutorial layout is present and
     * shouldShowNightVisionTutorial allows it.
     */
    private void showNightVisionTutorial() {
        CameraLogger.logTrace("requestNightVisionTutorial.");
        // Leaves at once if a view with hdcameras_tutorial_layout is already in the activity.
        if (getActivity().findViewById(R.id.hdcameras_tutorial_layout) != null) {
            return;
        }
        if (shouldShowNightVisionTutorial()) {
            CameraLogger.logTrace("show night vision tutorial.");
            // Portrait is forced and the checked flag is set before the overlay is added. If the
            // fragment is detached before the first layout, the listener below sets the flag back
            // to false.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            settings.setNightVisionTutorialChecked(true);
            final View tutorialView = View.inflate(getActivity(), R.layout.hdcameras_setting_tutorial_layout, null);
            View.OnClickListener btnClickedListener;
            // addContentView places the overlay on top of the activity's whole content, filling
            // it.
            getActivity().addContentView(tutorialView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView colorText = (TextView) tutorialView.findViewById(R.id.night_vision_tutorial_color_message);
            TextView monochromeText = (TextView) tutorialView.findViewById(R.id.night_vision_tutorial_monochrome_message);
            TextView offText = (TextView) tutorialView.findViewById(R.id.night_vision_tutorial_off_message);
            int colorResId = R.string.hdcameras_desc_color;
            int monochromeResId = R.string.hdcameras_desc_monochrome;
            int offResId = R.string.hdcameras_desc_off;
            // Device kind three gets the hdcameras_desc texts; every other kind gets the night
            // vision tutorial messages.
            if (settings.isDeviceKindThree()) {
                colorText.setText(colorResId);
                monochromeText.setText(monochromeResId);
                offText.setText(offResId);
            } else {
                colorText.setText(R.string.hdcameras_night_vision_tutorial_color_message);
                monochromeText.setText(R.string.hdcameras_night_vision_tutorial_monochrome_message);
                offText.setText(R.string.hdcameras_night_vision_tutorial_off_message);
            }
            // The tap target is the circle view drawn around the settings button; tapping it calls
            // clearNightVisionTutorial.
            View btnOk = tutorialView.findViewById(R.id.hdcameras_tutorial_voice_circle);
            btnClickedListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CameraLogger.logTrace("btn_ok onClick.");
                    clearNightVisionTutorial();
                }
            };
            btnOk.setOnClickListener(btnClickedListener);
            final View view = tutorialView;
            // The arrow and circle need measured positions, so they are placed on the first global
            // layout; the listener removes itself so this runs only once.
            tutorialView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    CameraLogger.logTrace("nightVisionTutorialLayout onGlobalLayout.");
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (CameraToolbarFragment.this.getActivity() == null) {
                        CameraToolbarFragment.this.settings.setNightVisionTutorialChecked(false);
                        return;
                    }
                    ImageButton btnSettings = (ImageButton) CameraToolbarFragment.this.getActivity().findViewById(R.id.toolbar_settings);
                    int[] location = new int[2];
                    btnSettings.getLocationOnScreen(location);
                    ImageView imgArrowLeft = (ImageView) CameraToolbarFragment.this.getActivity().findViewById(R.id.arrow_left);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imgArrowLeft.getLayoutParams();
                    // Left margin = button's screen x minus arrow width minus the 35 dimension;
                    // top = button's vertical middle minus 10. For a button at (900, 40), 48 high,
                    // with a 60-wide arrow and the dimension at 35 px, that gives left 805 and top
                    // 54.
                    params.setMargins((location[0] - imgArrowLeft.getWidth()) - ((int) CameraToolbarFragment.this.getActivity().getResources().getDimension(R.dimen.hdcameras_size_margin_35)), location[1] + (btnSettings.getHeight() / 2) - 10, 0, 0);
                    imgArrowLeft.setLayoutParams(params);
                    HdcamerasDrawCircleTutorial dc = (HdcamerasDrawCircleTutorial) CameraToolbarFragment.this.getActivity().findViewById(R.id.hdcameras_tutorial_voice_circle);
                    // The circle radius is the 30 dimension and its centre is the settings
                    // button's centre on screen.
                    int circleSize = (int) CameraToolbarFragment.this.getResources().getDimension(R.dimen.hdcameras_size_margin_30);
                    dc.setRadius(circleSize, circleSize);
                    dc.setCoordinates(location[0] + (btnSettings.getWidth() / 2), location[1] + (btnSettings.getHeight() / 2));
                    dc.invalidate();
                }
            });
        } else {
            CameraLogger.logTrace("no night vision tutorial time.");
        }
    }

    /**
     * Removes the overlay found by hdcameras_night_vision_tutorial_layout; without an activity it
     * only logs.
     */
    private void clearNightVisionTutorial() {
        CameraLogger.logTrace("clearNightVisionTutorial.");
        if (getActivity() == null) {
            CameraLogger.logTrace("getActivity is null. return.");
            return;
        }
        CameraLogger.logTrace("remove nightVisionTutorialLayout.");
        View view = getActivity().findViewById(R.id.hdcameras_night_vision_tutorial_layout);
        // The orientation is set back to unspecified only when the overlay was found and removed.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CameraLogger.logTrace("HdcamerasHomeToolbarCameraFragment onPause.");
        // Removing the overlay on pause keeps it from being left on the screen when it is not
        // visible; onResume decides again whether to show it.
        clearNightVisionTutorial();
    }

    @Override
    public void onResume() {
        CameraLogger.logTrace("HdcamerasHomeToolbarCameraFragment onResume.");
        super.onResume();
        // In landscape while the tutorial is due, only portrait is requested here; the overlay is
        // added later, by onConfigurationChanged or the next onResume in portrait.
        if (!settings.isDeviceKindFive()) {
            if (!((HdcamerasHomeActivity) this.getActivity()).isLandscape()) {
                showNightVisionTutorial();
            } else if (shouldShowNightVisionTutorial()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }
}
