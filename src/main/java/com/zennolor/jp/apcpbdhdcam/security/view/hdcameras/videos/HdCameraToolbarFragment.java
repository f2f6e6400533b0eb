package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.RatingTracker;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasToolbarFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

/**
 * The Class HdCameraToolbarFragment.
 * This class is implemented to show Toolbar for clips screen
 */
public class HdCameraToolbarFragment extends HdcamerasToolbarFragment{

    /** The camera icon. */
    private ImageView cameraIcon;

    /** The settings icon. */
    private ImageView settingsIcon;

    /** The camera name text. */
    private TextView cameraNameText;

    /** The checker. */
    private RatingTracker checker = new RatingTracker();

    @Override
    public int getLayoutResId() {
        return R.layout.hdcameras_home_toolbar_camera_fragment;
    }

    /**
     * Sets the camera icon enabled.
     *
     * @param isEnable the new camera icon enabled
     */
    public void setCameraIconEnabled(boolean isEnable){
        cameraIcon.setEnabled(isEnable);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater,container,savedInstanceState);
        settingsIcon = (ImageView) root.findViewById(R.id.toolbar_settings);
        // The clips toolbar never shows the settings icon.
        settingsIcon.setVisibility(View.GONE);

        cameraIcon = (ImageView) root.findViewById(R.id.toolbar_cam_icon_home);
        // The home icon starts disabled and becomes tappable only through
        // setCameraIconEnabled(true).
        cameraIcon.setEnabled(false);
        cameraNameText = (TextView)root.findViewById(R.id.camera_name);

        /**
         * The set on click listener. Navigates back to the home screen when the camera icon is tapped.
         */
        cameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rate dialog is only flagged, not shown here, and only when leaving from
                // HdcamerasRecordingPlayActivity; from any other activity the tracker's answer is
                // ignored.
                if(checker.shouldShowRateDialog(getActivity().getApplicationContext())
                        && getActivity() instanceof HdcamerasRecordingPlayActivity){
                    // The flag is set before openSecurityHome, so it is already pending when the
                    // home screen opens.
                    settings.setRateDialogPending(true);
                }
                ViewManager.getInstance().openSecurityHome();
            }
        });

        // Without a camera name to show, hide the label and let the icon container fill the toolbar height
        if(settings.findCameraByIndex(settings.getBaseVianaId(),settings.getInUseCameraNo()) == null || (settings.isBsCameraWithoutUserSelectedAlt() && cameraNameText!=null) ){
            cameraNameText.setVisibility(View.GONE);
            LinearLayout linearLayout = (LinearLayout)root.findViewById(R.id.ll_toolbar_cam_icon_home);
            LinearLayout.LayoutParams params =(LinearLayout.LayoutParams)linearLayout.getLayoutParams();
            // MATCH_PARENT lets the icon container take the height the hidden label would have
            // used.
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            linearLayout.setLayoutParams(params);

        }else if(!settings.isBsCameraWithoutUserSelectedAlt() && cameraNameText!=null){
            // The label is shown only when a state resolves and the device is unsupported.
            cameraNameText.setVisibility(View.VISIBLE);
        }
        return root;
    }
}
