/*
 * Base for the registration steps hosted by HdcamerasRegistrationActivity. It routes step changes
 * through that activity and supplies defaults that deny dialogs and ignore received VIANA ids.
 * Subclasses must handle back presses through onBack.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup.registration;

import android.app.Activity;
import android.app.Fragment;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

public abstract class RegistrationFragment extends Fragment {

    abstract protected void onBack();

    /**
     * By default every dialog is refused; the activity returns this result from
     * canDialogDisplayed.
     */
    public boolean canDisplayDialog(String baseVianaId) {
        CameraLogger.logTrace("BaseRegistration canDialogDisplayed check for "  + baseVianaId);
        return false;
    }

    protected HdcamerasRegistrationActivity getRegistrationActivity() {

        // Null when the fragment is detached or hosted by a different activity.
        Activity activity = getActivity();
        if (activity instanceof HdcamerasRegistrationActivity) {
            CameraLogger.logTrace("activity found.");
            return (HdcamerasRegistrationActivity)activity;
        }
        CameraLogger.logTrace("activity not found.");
        return null;
    }


    protected void showFragment(RegistrationFragment fragment) {
        showFragment(fragment,false);
    }

    protected void showFragment(RegistrationFragment fragment,boolean isBack) {
        if(fragment == null) {
            CameraLogger.logTrace("fragment:null");
            return;
        }
        CameraLogger.logTrace("fragment:" + fragment.getClass().getName() + " back:" + isBack);

        HdcamerasRegistrationActivity activity = getRegistrationActivity();
        // Without a registration activity, the step change is dropped silently.
        if (activity != null) {
            activity.showFragment(fragment, isBack);
        }
    }

    protected void onVianaIdReceived(String vianaId) {

    }

    /**
     * Ends the flow by sending the view manager to the device select home screen.
     */
    protected void completeRegistration() {
        CameraLogger.logTrace("complete...");
        ViewManager manager = ViewManager.getInstance();
        manager.setView(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT_HOME);
    }
}
