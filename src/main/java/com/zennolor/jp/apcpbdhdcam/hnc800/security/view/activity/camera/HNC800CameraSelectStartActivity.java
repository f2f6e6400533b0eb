/*
 * Entry version of the camera-select screen: before the parent's onCreate runs, it registers
 * itself with uiController, sets the selected camera to 999 and turns off auto-connect. An intent
 * extra can make it finish at once instead. On resume, volume keys control the ring stream and a
 * stored false hdcamLogin flag is cleared.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera;

import android.media.AudioManager;
import android.os.Bundle;

/**
 * activity for start camera select
 */
public class HNC800CameraSelectStartActivity extends HNC800CameraSelectActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    if (getIntent().getBooleanExtra("kill_immediately", false)) {
      // super.onCreate is still called before finish, because the platform requires every onCreate
      // to call through to Activity.onCreate.
      super.onCreate(savedInstanceState);
      finish();
      return;
    }
    uiController.setCurrentActivity(this);
    settings.setSelectedCamera(999);
    settings.setAutoConnect(false);

    super.onCreate(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    setVolumeControlStream(AudioManager.STREAM_RING);

    /* checking stored hdcamLogin flag */
    Boolean isLoggedin = (Boolean) settings.getExtra("hdcamLogin");
    // Only an explicit false is cleared; a missing or true flag is left in place.
    if (isLoggedin != null && isLoggedin == false) {
      settings.putExtra("hdcamLogin", null);
    }
  }

  @Override
  public void onHoldFinished() {
    // Finishing a hold restarts the screen's timeout.
    resetTimeout();
  }
}
