/*
 * Abstract toolbar fragment; subclasses choose the layout through getLayoutResId. It shows
 * base-station and camera names, an out-of-home access icon, and a drawer icon that watches
 * firmware-update targets. Texts live in fields and are reapplied in onCreateView, so the setters
 * may be called before the views exist. The view fields stay null until then, and the setters
 * check for that. When settings report a base-station camera without a user selection, the camera
 * name moves into the base-station text view and the camera line is hidden.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.HdcamerasFirmUpdateImageView;

import java.util.ArrayList;
import java.util.List;

public abstract class HdcamerasToolbarFragment extends Fragment {
    public HdcamerasFirmUpdateImageView drawerIcon;
    private String baseStationText = "";
    private String cameraText = "";
    private FrameLayout camSettingIcon = null;
    private LinearLayout camIconLayout = null;
    private LinearLayout cameraNameLayout = null;
    private TextView baseStationView = null;
    private LinearLayout bsNameLayout = null;
    private ImageView floatingIcon = null;
    protected CameraSettings settings = CameraSettings.getInstance();
    private TextView cameraView = null;

    public abstract int getLayoutResId();

    /**
     * accessKind 1 or 2 shows out_of_home_access and 3 or 4 shows the _r variant. Any other value
     * hides the icon (8 is View.GONE, 0 is View.VISIBLE). Nothing happens before the view is
     * created.
     */
    public void setOutOfHomeIcon(int accessKind) {
        if (this.floatingIcon != null) {
            switch (accessKind) {
                case 1:
                case 2:
                    this.floatingIcon.setImageResource(R.drawable.out_of_home_access);
                    this.floatingIcon.setVisibility(0);
                    return;
                case 3:
                case 4:
                    this.floatingIcon.setImageResource(R.drawable.out_of_home_access_r);
                    this.floatingIcon.setVisibility(0);
                    return;
                default:
                    this.floatingIcon.setVisibility(8);
                    return;
            }
        }
    }

    public void setBaseStationText(String baseStationText) {
        this.baseStationText = baseStationText;
        if (this.baseStationView != null) {
            this.baseStationView.setText(baseStationText);
        }
    }

    /**
     * Base station goes first because setCameraText can overwrite the base-station view with the
     * camera name. The reverse order would undo that.
     */
    public void setTexts(String baseStationText, String cameraText) {
        setBaseStationText(baseStationText);
        setCameraText(cameraText);
    }

    /**
     * Built from the stored strings, not the views. Example: "BS1" and "" give "BS1", while "BS1"
     * and "Cam" give "BS1\nCam".
     */
    public String getDisplayText() {
        if (TextUtils.isEmpty(this.baseStationText) && TextUtils.isEmpty(this.cameraText)) {
            return "";
        }
        if (TextUtils.isEmpty(this.cameraText)) {
            return this.baseStationText;
        }
        if (TextUtils.isEmpty(this.baseStationText)) {
            return this.cameraText;
        }
        return this.baseStationText + "\n" + this.cameraText;
    }

    public void setCameraText(String cameraText) {
        this.cameraText = cameraText;
        if (this.cameraView != null) {
            this.cameraView.setText(cameraText);
            // In this mode the camera name is shown in the base-station view, which is restyled to
            // be vertically centered and larger.
            if (this.settings.isBsCameraWithoutUserSelected() && this.cameraNameLayout != null && this.baseStationView != null) {
                // show the camera name in the base station line instead
                this.cameraNameLayout.setVisibility(8);
                FrameLayout.LayoutParams bs = (FrameLayout.LayoutParams) this.bsNameLayout.getLayoutParams();
                // 16 is Gravity.CENTER_VERTICAL. The setTextSize unit 1 is
                // TypedValue.COMPLEX_UNIT_DIP, giving 22dp.
                bs.gravity = 16;
                this.bsNameLayout.setLayoutParams(bs);
                this.baseStationView.setTextSize(1, 22.0f);
                this.baseStationView.setText(cameraText);
                if (getActivity() != null) {
                    this.baseStationView.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.roboto_condensed_medium));
                    // Keeps the current extra spacing and halves the multiplier.
                    this.baseStationView.setLineSpacing(this.baseStationView.getLineSpacingExtra(), 0.5f);
                    // On API level 22 or lower, extra top padding is applied from a dimension
                    // resource.
                    if (Build.VERSION.SDK_INT <= 22) {
                        this.baseStationView.setPadding(this.baseStationView.getPaddingLeft(), (int) getResources().getDimension(R.dimen.hdcameras_padding_10), this.baseStationView.getPaddingRight(), this.baseStationView.getPaddingBottom());
                    }
                }
                if (this.camSettingIcon != null) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.camSettingIcon.getLayoutParams();
                    // -1 is MATCH_PARENT, so the settings icon spans the toolbar's full height.
                    layoutParams.height = -1;
                    this.camSettingIcon.setLayoutParams(layoutParams);
                    return;
                }
                return;
            } else if (this.cameraNameLayout != null && !this.settings.isBsCameraWithoutUserSelected()) {
                this.cameraNameLayout.setVisibility(0);
                this.cameraView.requestLayout();
                this.cameraView.invalidate();
                return;
            } else {
                return;
            }
        }
        return;
    }

    public String getBaseStationText() {
        return this.baseStationText;
    }

    public String getCameraText() {
        return this.cameraText;
    }

    /**
     * Rebuilds the drawer icon from the current access point list: tint, watched firmware targets
     * and click listener.
     */
    public void refreshDrawerIcon() {
        CameraLogger.logTrace("HdcamerasHomeToolbarFragment get drawerIcon");
        if (this.drawerIcon != null) {
            CameraLogger.logTrace("HdcamerasHomeToolbarFragment drawerIcon != null");
            Activity activity = getActivity();
            if (activity != null && (activity instanceof HdcamerasHomeActivity)) {
                // The full-color menu icon is used only in the GRAN_TOP container; otherwise it is
                // gray.
                if (((HdcamerasHomeActivity) activity).getCurrentContainer() == HdcamerasHomeActivity.ContainerType.GRAN_TOP) {
                    this.drawerIcon.getMainView().setImageResource(R.drawable.menu);
                } else {
                    this.drawerIcon.getMainView().setImageResource(R.drawable.menu_gray);
                }
            }
            CameraLogger.logTrace("HdcamerasHomeToolbarFragment drawerIcon clear all observe target");
            // The old targets and status listener are cleared before the rebuild below.
            this.drawerIcon.clearTargets();
            this.drawerIcon.setFwUpdateStatusListener(null);
            this.drawerIcon.invalidate();
            List<BaseInformation> dataList = this.settings.getAccessPointList();
            CameraLogger.logTrace("HdcamerasHomeToolbarFragment set observe BS size = " + dataList.size());
            if (!dataList.isEmpty()) {
                List<FirmUpdateTarget> listFwForCamera = new ArrayList<>();
                List<FirmUpdateTarget> listFwForBaseStation = new ArrayList<>();
                int i = 0;
                while (i < dataList.size()) {
                    CameraLogger.logTrace("HdcamerasHomeToolbarFragment add start " + i);
                    BaseInformation current = dataList.get(i);
                    if (current != null) {
                        String vianaId = current.getVianaId();
                        // Skips null entries, null ids and ids CloudManager flags as account
                        // mismatches. Example: two base stations, one mismatched and one with
                        // three cameras, give one base target (camera number 0) and three camera
                        // targets.
                        if (vianaId != null && !CloudManager.getInstance().isAccountMismatch(vianaId)) {
                            CameraLogger.logTrace("HdcamerasHomeToolbarFragment add observe bs = " + vianaId);
                            listFwForBaseStation.add(new FirmUpdateTarget(vianaId, 0, true, false));
                            CameraInfo[] cameraArray = this.settings.getCameraArray(vianaId);
                            if (cameraArray != null && cameraArray.length >= 1) {
                                for (CameraInfo camera : cameraArray) {
                                    if (camera != null) {
                                        listFwForCamera.add(new FirmUpdateTarget(vianaId, camera.getCameraNo(), true, false));
                                    }
                                }
                            }
                        }
                    }
                    i++;
                }
                CameraLogger.logTrace("HdcamerasHomeToolbarFragment listFwForBaseStation.size = " + listFwForBaseStation.size());
                // Base-station targets go through addTarget and camera targets through
                // addCameraTarget.
                if (!listFwForBaseStation.isEmpty()) {
                    for (FirmUpdateTarget target : listFwForBaseStation) {
                        if (target != null) {
                            this.drawerIcon.addTarget(target);
                        }
                    }
                }
                CameraLogger.logTrace("HdcamerasHomeToolbarFragment listFWForCamera.size = " + listFwForCamera.size());
                if (!listFwForCamera.isEmpty()) {
                    for (FirmUpdateTarget target2 : listFwForCamera) {
                        if (target2 != null) {
                            this.drawerIcon.addCameraTarget(target2);
                        }
                    }
                }
                this.drawerIcon.invalidate();
            }
            // The click listener is set even when the access point list is empty.
            Activity activity2 = getActivity();
            if (activity2 != null && (activity2 instanceof HdcamerasHomeActivity)) {
                this.drawerIcon.setOnClickListener(((HdcamerasHomeActivity) activity2).getToolbarClickListener());
            }
        }
    }

    /**
     * Unlike getDisplayText, this returns one name: the camera name, or the base-station name if
     * it is empty.
     */
    public String getPrimaryText() {
        return TextUtils.isEmpty(this.cameraText) ? this.baseStationText : this.cameraText;
    }

    /** ツールバーのボタン(ドロワー、カメラ設定)の表示/非表示 */
    public void setButtonVisibility(int visibility) {
        if (drawerIcon != null) {
            drawerIcon.setVisibility(visibility);
        }
        if (camSettingIcon != null) {
            camSettingIcon.setVisibility(visibility);
        }
    }

    public void hideFloatingIcon() {
        if (this.floatingIcon != null) {
            this.floatingIcon.setVisibility(8);
        }
    }

    public void showFloatingIcon() {
        if (this.floatingIcon != null) {
            this.floatingIcon.setVisibility(0);
            // Showing also makes the surrounding icon layout visible. hideFloatingIcon leaves that
            // layout alone.
            this.camIconLayout.setVisibility(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutResId(), container, false);
        this.drawerIcon = (HdcamerasFirmUpdateImageView) rootView.findViewById(R.id.toolbar_drawer);
        // Runs before the other views are found. It only uses drawerIcon and settings.
        refreshDrawerIcon();
        this.cameraNameLayout = (LinearLayout) rootView.findViewById(R.id.layout_cam_name);
        this.bsNameLayout = (LinearLayout) rootView.findViewById(R.id.layout_bs_name);
        this.camSettingIcon = (FrameLayout) rootView.findViewById(R.id.fl_icon_cam_setting);
        this.baseStationView = (TextView) rootView.findViewById(R.id.base_station_name);
        // Reapplies texts stored before the view existed, base station first as in setTexts.
        setBaseStationText(this.baseStationText);
        this.cameraView = (TextView) rootView.findViewById(R.id.camera_name);
        setCameraText(this.cameraText);
        // The floating icon is found last, so setOutOfHomeIcon has no effect until this point.
        // onResume applies it afterwards.
        this.floatingIcon = (ImageView) rootView.findViewById(R.id.toolbar_floating_icon);
        this.camIconLayout = (LinearLayout) rootView.findViewById(R.id.ll_toolbar_cam_icon_home);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null && (activity instanceof HdcamerasHomeActivity)) {
            // Uses the access type of the currently selected base id, and only under
            // HdcamerasHomeActivity.
            setOutOfHomeIcon(NetworkController.getInstance().getAccessType(CameraSettings.getInstance().getBaseViannaId()));
        }
    }
}
