package com.zennolor.jp.apcpbdhdcam.security.util.app;

/**
 * Common base of the app launchers and data providers in this package.
 */
public abstract class AppLauncher {

    AppLauncher() {}
}
