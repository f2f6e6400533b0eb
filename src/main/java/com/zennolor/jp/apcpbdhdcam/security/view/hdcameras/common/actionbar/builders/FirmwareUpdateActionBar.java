/*
 * Builds the firmware update action bar with the firmware update title and text color, no back
 * icon, and the home icon shown. The screen type passed in does not change the result. Each
 * apply() builds and shows a new bar.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders;

import android.app.Activity;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;

public class FirmwareUpdateActionBar implements ActionBarStyle {

    private Activity activity;
    private ActionBarFactory.ActionBarScreen barType;

    public FirmwareUpdateActionBar(Activity activity,
                               ActionBarFactory.ActionBarScreen barType) {
        this.activity = activity;
        this.barType = barType;
    }

    private HdcamerasActionBar.Builder createBar() {
        HdcamerasActionBar.Builder builder = new HdcamerasActionBar.Builder(activity,
                R.string.hdcameras_firmware_update,
                R.color.hdcameras_text,
                false);
        builder.setHelpVisible(true);
        return builder;
    }

    @Override
    public void apply() {
        createBar().build().show();
    }
}
