/*
 * Connection-settings screen with two rows. The update row calls handleBusyResponse with 3001 when
 * Wi-Fi is connected and 3002 otherwise. The info row opens the access-point info screen. Dialog
 * results are handled according to the id in dialogFragment, and a positive answer to dialog 3001
 * starts the UPnP search. The back key goes to the home-security top screen, unless it comes
 * within the click interval.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

public class HNC800ConnectionSettingtActivity extends CameraActivity
    implements View.OnClickListener {

  /**
   * Dialog result, keyed on the code in dialogFragment. The 1059 and 1066 checks are independent
   * and run for any button.
   */
  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (dialogFragment == null) {
      return;
    }

    if (dialogFragment.getDialogId() == 1059) {
      handleBusyResponse(1032);
    }

    if (dialogFragment.getDialogId() == 1066) {
      int selectedItem = dialogFragment.getSelectedIndex();
      settings.setRemoteAccessMode(selectedItem);
    }

    // Only a positive answer to dialog 3001 triggers an action here; 3004, 3005 and any other id
    // do nothing in this switch.
    switch (dialogFragment.getDialogId()) {
      case 3001:
        if (which == DialogInterface.BUTTON_POSITIVE) {
          uiController.dispatchEvent(UiEvent.HDN105_UPNP_SEARCH);
        }
        break;
      case 3004:
      case 3005:
        break;
      default:
      break;
    }
  }

  @Override
  public void onClick(View view) {
    // The base class handles the click first, then this screen handles its own two rows.
    super.onClick(view);
    int id = view.getId();
    switch (id) {
      case R.id.ln_update_assess_point:
        // The Wi-Fi state picks which code goes to handleBusyResponse.
        boolean isWifiConnected = networkManager.isWifiConnected();
        if (isWifiConnected) {
          handleBusyResponse(3001);
        } else {
          handleBusyResponse(3002);
        }
        break;
      case R.id.ln_assess_point_info:
        uiController.navigateTo(ScreenId.HDN105_HDCAM_SETTING_ACCESSPOINT_INFO);
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    CameraLogger.logInfo("onCreate");
    super.onCreate(savedInstanceState);

    //create actionbar
    ActionBarFactory factory = new ActionBarFactory();
    // Builds this screen's action bar before the layout is set.
    factory.createActionBar(this, ActionBarFactory.ActionBarScreen.HNC800_CONNECTION_SETTING);
    //create layout
    setContentView(R.layout.hnc800_connection_setting);

    //update button and info button
    View mButUpdate = findViewById(R.id.ln_update_assess_point);
    // Both rows use this activity as listener, so their clicks arrive in onClick(View).
    mButUpdate.setOnClickListener(this);
    View mButInfo = findViewById(R.id.ln_assess_point_info);
    mButInfo.setOnClickListener(this);
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    // Passes dialog key events on to the base class unchanged.
    return super.onKey(dialog, keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Returning false within the click interval leaves the key unconsumed.
    if (!isIntervalElapsed()) {
      return false;
    }

    switch (keyCode) {
      // HDCTOPに戻る
      case KeyEvent.KEYCODE_BACK:
        // Back is consumed and replaced by a navigation event, so the default finish of this
        // activity does not run.
        uiController.dispatchEvent(UiEvent.START_HOMESECURITY_TOP);
        return true;
      default:
        // Every other key goes to the base class.
        return super.onKeyUp(keyCode, event);
    }
  }

  @Override
  public void onResume() {
    CameraLogger.logInfo("onResume");

    super.onResume();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onUserLeaveHint() {
    CameraLogger.logInfo("[onUserLeaveHint");
    super.onUserLeaveHint();
  }
}
