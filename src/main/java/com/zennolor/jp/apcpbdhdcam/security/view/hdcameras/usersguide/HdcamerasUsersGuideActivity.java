/*
 * Hosts one camera-specific guide page. In onCreate it reads ViewManager's current screen state
 * and places the matching front-door, outdoor or window-camera fragment into R.id.container. Any
 * other state leaves the container empty. A Back key release sets ViewManager's view to the guide
 * top screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.usersguide;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

public class HdcamerasUsersGuideActivity extends HdcamConnectBaseActivity {

    /**
     * Shared singleton. The screen state read in onCreate is expected to have been set before this
     * activity starts, for example by the top guide list's onItemClick.
     */
    ViewManager viewManager = ViewManager.getInstance();

    @Override
    public void verifyLink() {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hdcameras_users_guide);

        ActionBarFactory bar = new ActionBarFactory();
        bar.createActionBar(this, ActionBarFactory.ActionBarScreen.USERS_GUIDE);

        CameraLogger.logTrace("VIEW_KEY=" + viewManager.getScreenState());

        Fragment fragment;

        // Example: a state of HDCAMERAS_USERS_GUIDE_OUTDOOR selects OutdoorFragment.
        switch (viewManager.getScreenState()) {
            case HDCAMERAS_USERS_GUIDE_FRONT_DOOR:
                CameraLogger.logTrace("create HdcamerasUsersGuideFrontDoorFragment.");
                fragment = FrontDoorFragment.newInstance();
                break;

            case HDCAMERAS_USERS_GUIDE_OUTDOOR:
                CameraLogger.logTrace("create HdcamerasUsersGuideOutdoorFragment.");
                fragment = OutdoorFragment.newInstance();
                break;

            case HDCAMERAS_USERS_GUIDE_WINDOW_CAMERA:
                CameraLogger.logTrace("create HdcamerasUsersGuideWindowCameraFragment.");
                fragment = WindowCameraFragment.newInstance();
                break;

            default:
                CameraLogger.logTrace("create Fragment null.");
                // A null fragment makes the transaction below be skipped.
                fragment = null;
                break;
        }

        if(fragment != null){
            CameraLogger.logTrace("fragmentTransaction.commit."+"TAG is "+fragment.getClass().getSimpleName());
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // replace removes whatever is already in the container, so running onCreate again
            // leaves a single guide fragment there rather than a stack.
            transaction.replace(R.id.container, fragment);
            transaction.commit();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        CameraLogger.logTrace("onKeyUp.");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                CameraLogger.logTrace("KEYCODE_BACK. return HDCAMERAS_USERS_GUIDE_TOP.");
                viewManager.setView(ScreenId.HDCAMERAS_USERS_GUIDE_TOP);
                break;
        }
        return false;
    }
}
