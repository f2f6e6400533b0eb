package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders;

/**
 * Style that configures the action bar of an activity.
 */

public interface ActionBarStyle {

    /**
     * apply style to current actionbar.
     */
    void apply();
}
