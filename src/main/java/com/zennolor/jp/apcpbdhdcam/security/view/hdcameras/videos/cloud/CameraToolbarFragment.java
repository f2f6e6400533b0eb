/*
 * Camera-screen toolbar built on the inflated parent toolbar layout. The settings icon is hidden,
 * and the camera icon starts disabled until a caller enables it. When tapped, the camera icon
 * suspends the current state and opens the security home screen. Whether the camera name shows is
 * decided once, at view creation, from the inherited `settings` object.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos.cloud;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasToolbarFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

/**
 * The Class CameraToolbarFragment.
 */
public class CameraToolbarFragment extends HdcamerasToolbarFragment {


    /* The settings icon. */
    private ImageView settingsIcon;
    /* The cam icon. */
    private ImageView camIcon;
    /* The CameraName **/
    private TextView cameraName;

    @Override
    public int getLayoutResId() {
        return R.layout.hdcameras_home_toolbar_camera_fragment;
    }

    /**
     * Enables or disables the camera icon.
     *
     * @param isEnabled the enabled
     */
    public void setCamIconEnabled(boolean isEnabled){
        // camIcon is only assigned in onCreateView, so this must not be called before the view has
        // been created.
        camIcon.setEnabled(isEnabled);
    }

    /** Shows or hides the whole toolbar view (shown once the player page has loaded). */
    public void setToolbarVisible(boolean visible) {
        View v = getView();
        // getView is null before onCreateView and after the view is destroyed; in that case the
        // call does nothing.
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        settingsIcon = (ImageView) v.findViewById(R.id.toolbar_settings);
        settingsIcon.setVisibility(View.GONE);
        camIcon = (ImageView) v.findViewById(R.id.toolbar_cam_icon_home);
        // The icon stays disabled until setCamIconEnabled(true) is called.
        camIcon.setEnabled(false);
        cameraName = (TextView) v.findViewById(R.id.camera_name);
        camIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // will redirect for Home Screen
                ViewManager.getInstance().createSuspendState();
                ViewManager.getInstance().openSecurityHome();
            }
        });
        // The name is hidden when the base id and selected camera number give no camera info, or
        // when a BS camera without a user is selected.
        if (settings.getCameraInfo(settings.getBaseViannaId(),
                settings.getSelectedCameraNumber()) == null
                || (settings.isBsCameraWithoutUserSelected() && cameraName != null)) {
            cameraName.setVisibility(View.GONE); // Hide the camera name and let the icon fill the toolbar height
            LinearLayout ll_toolbar_cam_icon_home = (LinearLayout) v.findViewById(R.id.ll_toolbar_cam_icon_home);
            final LinearLayout.LayoutParams params =  (LinearLayout.LayoutParams) ll_toolbar_cam_icon_home.getLayoutParams();
            // With the name gone, the icon's container is stretched to the full toolbar height.
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            ll_toolbar_cam_icon_home.setLayoutParams(params);
        } else if (!settings.isBsCameraWithoutUserSelected() && cameraName != null) {
            cameraName.setVisibility(View.VISIBLE);
        }
        return v;
    }
}
