/*
 * Configures the action bar for the cloud service screens. The bar gets the cloud service title
 * and text color, no back icon, and the home icon shown, and its title depends on the screen type.
 * apply() builds and shows it. An unsupported type throws IllegalArgumentException there, before
 * anything is shown.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders;

import android.app.Activity;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;

public class CloudServiceActionBar implements ActionBarStyle {

    private Activity activity;
    private ActionBarFactory.ActionBarScreen barType;

    public CloudServiceActionBar(Activity activity,
                               ActionBarFactory.ActionBarScreen barType) {
        this.activity = activity;
        this.barType = barType;
    }

    private HdcamerasActionBar.Builder createBar() {
        HdcamerasActionBar.Builder builder = new HdcamerasActionBar.Builder(activity,
                R.string.hdcameras_cloud_service_title,
                R.color.hdcameras_text,
                false);
        builder.setHelpVisible(true);

        switch (barType) {
            case CLOUD_SIGN_IN:
            case CLOUD_SIGN_IN_ACCOUNT_INFORMATION:
                // Sign-in screens keep the resource title, but setHelpUrl writes the builder's
                // title text, and show() applies that text over the resource title.
                builder.setHelpUrl("");
                break;

            case CLOUD_SERVICE_SETTINGS:
                builder.setTitleRes(R.string.hdcameras_cloud_service_title);
                break;

            case CLOUD_DEVICE_LIST:
                builder.setTitleRes(R.string.hdcameras_cloud_devices_list);
                break;
            default:
                throw new IllegalArgumentException("Unsupported BarType. [" + barType + "]");
        }

        return builder;
    }

    @Override
    public void apply() {
        createBar().build().show();
    }
}
