package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;

/**
 * Pages of ModeTutorialDialogFragment, one per tutorial layout (hdcameras_mode_tutorial_1 to 5).
 * The geofence page is the fifth and exists only when isEnabledForModel holds for the current
 * base, as the dialog's last-page test expects.
 */
class TutorialPagerAdapter extends FragmentPagerAdapter {
    private final CameraSettings settings = CameraSettings.getInstance();

    TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return settings.isEnabledForModel(settings.getBaseVianaId()) ? 5 : 4;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ModeTutorialFragment();
            case 1:
                return new AwayModeTutorialFragment();
            case 2:
                return new HomeModeTutorialFragment();
            case 3:
                return new BasicModeTutorialFragment();
            default:
                return new GeofenceTutorialFragment();
        }
    }
}
