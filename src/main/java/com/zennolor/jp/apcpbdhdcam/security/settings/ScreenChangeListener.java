/*
 * Single-method callback that takes the SecurityScreen a change reports.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

public interface ScreenChangeListener {
    void onScreenChanged(SecurityScreen screen);
}
