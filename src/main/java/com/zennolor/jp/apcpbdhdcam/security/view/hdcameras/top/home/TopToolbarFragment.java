/*
 * Top toolbar with a settings-camera button and previous and next camera buttons; onCreateView
 * finds them and hooks them to the home activity's shared toolbar listener. The previous and next
 * visibility is kept in a field, so a value set before the view exists is applied when it is
 * created. The base class's drawer icon is shown only when shouldShowTopButtons allows it. Preset
 * positions of the selected camera are read from CameraSettings on demand.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.util.app.HmdectLauncher;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasToolbarFragment;

public class TopToolbarFragment extends HdcamerasToolbarFragment {
    private ImageView settingsCamButton = null;
    /**
     * GONE by default, so previous and next stay hidden until setCameraButtonVisibility is called.
     */
    private int cameraButtonVisibility = View.GONE;
    private ImageView prevButton = null;
    private ImageView nextButton = null;

    @Override
    public int getLayoutResId() {
        return R.layout.hdcameras_home_toolbar_top_fragment;
    }

    public ImageView getSettingsCamButton() {
        return settingsCamButton;
    }

    public ImageView getPrevButton() {
        return prevButton;
    }

    public ImageView getNextButton() {
        return nextButton;
    }

    /** The preset positions of the selected camera. */
    public DetectionArea[] getPresetInfo() {
        CameraInfo info = settings.findCameraByIndex(settings.getBaseViannaId(), settings.getSelectedCameraNumber());
        // Null when no camera matches the base id and selected number.
        return info == null ? null : info.getPresetPositions();
    }

    /** The preset selected in the preset list, or null when none is selected. */
    public DetectionArea getSelectedPreset() {
        DetectionArea[] presets = getPresetInfo();
        int index = settings.getPositionPresetSelected2();
        // For example, index -1 (nothing chosen), or 5 with only three presets, both give null.
        if (presets == null || index < 0 || index >= presets.length) {
            return null;
        }
        return presets[index];
    }

    /**
     * ボタン操作設定
     * @param enabled true:有効 false:無効
     */
    public void setButtonsEnabled(boolean enabled) {
        // No null checks: calling this before onCreateView throws a NullPointerException.
        settingsCamButton.setEnabled(enabled);
        prevButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
    }

    /**
     * Barの表示非表示設定
     * @param visibility Visibility
     */
    public void setBarVisibility(int visibility) {
        // Despite its name, this toggles only the drawerIcon from the base class.
        if (drawerIcon != null) {
            drawerIcon.setVisibility(visibility);
        }
    }

    /**
     * Camera選択ボタンの表示非表示設定
     * @param visibility Visibility
     */
    public void setCameraButtonVisibility(int visibility) {
        cameraButtonVisibility = visibility;
        if (prevButton != null) {
            prevButton.setVisibility(visibility);
        }
        if (nextButton != null) {
            nextButton.setVisibility(visibility);
        }

        CameraLogger.logTrace("mCameraButtonVisibility111 = " + cameraButtonVisibility);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        CameraLogger.logTrace("HdcamerasHomeToolbarTopFragment createToolbar");
        settingsCamButton = (ImageView) view.findViewById(R.id.toolbar_setting_cam);
        prevButton = (ImageView) view.findViewById(R.id.prev_button);
        // Applies any visibility stored by setCameraButtonVisibility before the view existed.
        prevButton.setVisibility(cameraButtonVisibility);
        nextButton = (ImageView) view.findViewById(R.id.next_button);
        nextButton.setVisibility(cameraButtonVisibility);
        Activity activity = getActivity();
        if (activity != null && (activity instanceof HdcamerasHomeActivity)) {
            HdcamerasHomeActivity ac = (HdcamerasHomeActivity) activity;

            settingsCamButton.setOnClickListener(ac.getToolbarClickListener());
            prevButton.setOnClickListener(ac.getToolbarClickListener());
            nextButton.setOnClickListener(ac.getToolbarClickListener());
            // Visibility is decided only when the host is HdcamerasHomeActivity; otherwise the
            // drawer icon keeps its layout default.
            setBarVisibility(shouldShowTopButtons(ac) ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    private boolean shouldShowTopButtons(HdcamerasHomeActivity ac) {
        // All four must hold: at least one access point, no other cameras, launcher not installed,
        // no HD camera registered. One access point, zero others and neither installed nor
        // registered gives true; installing the launcher alone makes it false.
        boolean cameraAccessPoint = settings.getAccessPointList().size() != 0;
        boolean noOtherCamera = ac.getOtherCameras().length == 0;
        boolean launcherInstalled = HmdectLauncher.isInstalled(ac);
        boolean hasRegistered = HdCameraManager.getInstance().hasHdcamRegistered();
        return cameraAccessPoint && noOtherCamera && !launcherInstalled && !hasRegistered;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
