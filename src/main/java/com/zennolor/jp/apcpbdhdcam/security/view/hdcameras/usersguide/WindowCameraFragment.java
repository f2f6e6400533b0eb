/*
 * Shows the window-camera guide as six tappable rows for installation, removal and maintenance,
 * each opening an HdcamerasWebViewDialog of the matching type. onCreateView binds a text view and
 * a row layout for each item and registers the fragment as the click listener of the six layouts.
 * onClick maps the tapped layout's id to a ViewType and passes a new dialog to showCameraDialog,
 * which shows it through the fragment manager this fragment belongs to.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.usersguide;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.HdcamerasWebViewDialog;

public class WindowCameraFragment extends Fragment implements View.OnClickListener{

   /**
    * The most recently requested dialog; every showCameraDialog call replaces it, even with null.
    */
   HdcamerasWebViewDialog cameraDialog;
    public static WindowCameraFragment newInstance(){
        CameraLogger.logTrace("VIEW_KEY=HdcamerasUsersGuideWindowCameraFragment newInstance.");
        return  new WindowCameraFragment();
    }

    /**
     * Stores the dialog and returns without showing anything when it is null; otherwise it logs
     * the type and shows the dialog.
     */
    public void showCameraDialog(HdcamerasWebViewDialog dialog) {
        cameraDialog = dialog;
        if (cameraDialog == null) {
            return;
        }

        CameraLogger.logTrace("showHdcamerasCameraDialog dialog type = " + cameraDialog.getViewType().name());

        cameraDialog.show(dialog, this.getFragmentManager());
    }

    @Override
    public void onClick(View v) {
        // Stays null only on the default branch, which returns, so newInstance below always
        // receives a real type.
        HdcamerasWebViewDialog.ViewType viewType = null;
        switch (v.getId()) {
            // Example: tapping the row rl_installation_suction gives
            // USER_GUIDE_INSTALL_SUCTION_CUP.
            case R.id.rl_installation_double_sided:
                viewType = HdcamerasWebViewDialog.ViewType.USER_GUIDE_INSTALL_DOUBLE_SIDED;
                break;
            case R.id.rl_installation_suction:
                viewType = HdcamerasWebViewDialog.ViewType.USER_GUIDE_INSTALL_SUCTION_CUP;
                break;
            case R.id.rl_removal_double_sided:
                viewType = HdcamerasWebViewDialog.ViewType.USER_GUIDE_REMOVAL_DOUBLE_SIDED;
                break;
            case R.id.rl_removal_suction_cup:
                viewType = HdcamerasWebViewDialog.ViewType.USER_GUIDE_REMOVAL_SUCTION_CUP;
                break;
            case R.id.rl_maintenance_replacing:
                viewType = HdcamerasWebViewDialog.ViewType.USER_GUIDE_MAINTENANCE_REPACING;
                break;
            case R.id.rl_maintenance_clean_up:
                viewType = HdcamerasWebViewDialog.ViewType.USER_GUIDE_MAINTENANCE_CLEAN_UP;
                break;
            default:
                return;
        }

        // Each tap builds a fresh dialog instance.
        showCameraDialog(HdcamerasWebViewDialog.newInstance(viewType));
    }

    /**
     * Filled in onCreateView, and null before it has run.
     */
    private TextView suctionText;
    private RelativeLayout suctionLayout;
    private TextView doubleSidedText;
    private RelativeLayout doubleSidedLayout;
    private TextView removalSuctionText;
    private RelativeLayout removalSuctionCupLayout;
    private TextView removalDoubleSidedText;
    private RelativeLayout removalDoubleSidedLayout;
    private TextView replacingText;
    private RelativeLayout replacingLayout;
    private TextView cleanUpText;
    private RelativeLayout cleanUpLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        CameraLogger.logTrace("HdcamerasUsersGuideWindowCameraFragment onCreateView.");

        View view = inflater.inflate(R.layout.hdcameras_users_guide_window_camera, container, false);

        // Each pair binds the text and row of one item; the listener calls below need every row id
        // to be present in the inflated layout.
        suctionText = (TextView)view.findViewById(R.id.txt_installation_suction);
        suctionLayout = (RelativeLayout)view.findViewById(R.id.rl_installation_suction);
        doubleSidedText = (TextView)view.findViewById(R.id.txt_installation_double_sided);
        doubleSidedLayout = (RelativeLayout)view.findViewById(R.id.rl_installation_double_sided);
        removalSuctionText = (TextView)view.findViewById(R.id.txt_removal_suction);
        removalSuctionCupLayout = (RelativeLayout)view.findViewById(R.id.rl_removal_suction_cup);
        removalDoubleSidedText = (TextView)view.findViewById(R.id.txt_removal_double_sided);
        removalDoubleSidedLayout = (RelativeLayout)view.findViewById(R.id.rl_removal_double_sided);
        replacingText = (TextView)view.findViewById(R.id.txt_maintenance_replacing);
        replacingLayout = (RelativeLayout)view.findViewById(R.id.rl_maintenance_replacing);
        cleanUpText = (TextView)view.findViewById(R.id.txt_maintenance_clean_up);
        cleanUpLayout = (RelativeLayout)view.findViewById(R.id.rl_maintenance_clean_up);

        // These are the same six ids the onClick switch handles, so a new row needs both a
        // listener here and a case there.
        suctionLayout.setOnClickListener(this);
        doubleSidedLayout.setOnClickListener(this);
        removalSuctionCupLayout.setOnClickListener(this);
        removalDoubleSidedLayout.setOnClickListener(this);
        replacingLayout.setOnClickListener(this);
        cleanUpLayout.setOnClickListener(this);

        return view;
    }
}
