/*
 * Hosts the camera registration steps as RegistrationFragment instances, swapped into
 * R.id.fragment_area under the tag currentFragment. That tag is how the activity finds the current
 * step again. The launch intent's isCompleted extra picks the first step, and fragments move
 * between steps by calling showFragment here through RegistrationFragment. Dialog checks, back key
 * presses and labels received by the base activity are forwarded to whichever fragment is current.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup.registration;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;

public class HdcamerasRegistrationActivity extends HdcamConnectBaseActivity {

    /**
     * Looks up the fragment under the shared tag and returns it only if it is a
     * RegistrationFragment. Otherwise it returns null, including when nothing has been shown yet.
     */
    private RegistrationFragment  recordUserInteraction() {
        Fragment fragment = getFragmentManager().findFragmentByTag("currentFragment");
        if (!(fragment instanceof RegistrationFragment)) {
            CameraLogger.logTrace("currentFragment not found");
            return null;
        }
        CameraLogger.logTrace("currentFragment found:" + fragment.getClass().getName());
        return (RegistrationFragment)fragment;
    }

    @Override
    public boolean canDialogDisplayed(String dialogTag) {
        CameraLogger.logTrace("HdcamerasRegistrationActivity canDialogDisplayed check for "  + dialogTag);
        RegistrationFragment fragment = recordUserInteraction();
        // With no current registration step, no dialog is allowed.
        if (fragment == null) {
            return false;
        }
        return fragment.canDisplayDialog(dialogTag);
    }

    @Override
    public void showLabel(String label) {
        super.showLabel(label);
        CameraLogger.logTrace("baseVianaId:" + label);
        // Stored in the static DeviceRepository field, then passed to the current fragment if
        // there is one.
        DeviceRepository.baseVianaId = label;

        if (recordUserInteraction() != null) {
            recordUserInteraction().onVianaIdReceived(label);
        }
    }

    @Override
    public void verifyLink() {
        // not used on this screen
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdcameras_registration_activity);
        ActionBarFactory af = new ActionBarFactory();
        af.createActionBar(this, ActionBarFactory.ActionBarScreen.ADD_CAMERA_BS_SETTING_TUTORIAL);

        Intent intent = getIntent();
        // Defaults to false when the extra is absent, which starts at BaseRegister2Fragment; true
        // jumps to CameraRegisterSet017Fragment.
        boolean isCompleted = intent.getBooleanExtra("isCompleted", false);
        RegistrationFragment fragment = null;
        if (isCompleted) {
            fragment = CameraRegisterSet017Fragment.newInstance();
        } else {
            fragment = BaseRegister2Fragment.newInstance();
        }
        showFragment(fragment);
    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            // When getActionBarIcon() is false, the back key is swallowed with no action;
            // otherwise the current step handles it through onBack.
            if (!getActionBarIcon()) {
                return true;
            }
            RegistrationFragment currentFragment = recordUserInteraction();
            CameraLogger.logTrace("currentFragment:" + currentFragment);
            if (currentFragment != null) {
                currentFragment.onBack();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void showFragment(RegistrationFragment fragment) {
        showFragment(fragment,false);
    }

    public void showFragment(RegistrationFragment fragment,boolean isBack) {
        if(fragment == null) {
            CameraLogger.logTrace("fragment:null");
            return;
        }
        CameraLogger.logTrace("fragment:" + fragment.getClass().getName() + " back:" + isBack);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        try {
            // isBack picks the closing transition for a return to an earlier step and the opening
            // one for moving forward.
            if (isBack) {
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            } else {
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            }
            // replace removes the previous step, so only one fragment carries the tag at a time.
            // commit runs in finally even if an earlier call throws.
            transaction.replace(R.id.fragment_area, fragment,"currentFragment");
        } finally {
            transaction.commit();
        }
    }
}
