/*
 * Shows the soft-AP restart instructions, listing the SSID stored in the app settings, with a help
 * button for the restart FAQ. The help button is hidden when the FAQ string is not a web address,
 * and the SSID line is rebuilt on every resume. Back and leaving the app are routed through the
 * app controller as events.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.softap;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

public class SoftApSetupRestartActivity extends BaseActivity implements View.OnClickListener {
    private ImageView helpButton;
    private TextView ssidText;

    @Override
    public void onGeofenceToggled() {
    }

    @Override
    public void onGeofenceEditClicked() {

    }

    @Override
    public void onTemperatureHelpClick() {
    }

    @Override
    public void verifyLink() {

    }

    /**
     * Used by onCreate to decide whether the help button stays visible.
     */
    @Override
    public String getHelpUrl() {
        return getString(R.string.hdcameras_faq_link_softap_restard);
    }

    @Override
    public void onClick(View view) {
        // Only the help image is handled; clicks from other views are ignored.
        switch (view.getId()) {
            case R.id.img_help:
                openHelpPage();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarFactory accionBarFactory = new ActionBarFactory();
        accionBarFactory.createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
        setContentView(R.layout.softap_setup_restart_2);

        ssidText = (TextView) findViewById(R.id.ssid);
        helpButton = (ImageView) findViewById(R.id.img_help);

        helpButton.setOnClickListener(this);
        String helpUrl = getHelpUrl();
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // there is no web address.
        if (null != helpButton && !helpUrl.startsWith("http")) {
            helpButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes to the app controller as an event and is consumed.
            appController.sendEvent(UiEvent.BACK);
            return true;
        }
        // then pass it to the system. Don't consume the action.
        return super.onKeyUp(keyCode, e);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilt on each resume so a changed SSID is shown after returning; the text is the
        // check-SSID message, a space, then the SSID.
        StringBuilder msgSsidGuid = new StringBuilder();
        msgSsidGuid.append(getString(R.string.hdcameras_check_ssid));
        msgSsidGuid.append(" ");
        msgSsidGuid.append(appSettings.getSoftApSsid());
        ssidText.setText(msgSsidGuid);
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.info("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        // Only acts when this screen is current; if it is not also on top, the activity is removed
        // and the flow resets to the initial screen with a cleared stack.
        if (appController.getCurrentScreen() != ScreenId.HDCAMERAS_SOFTAP_SETUP_RESTART_APP) {
            return;
        }
        if (!isTopScreen()) {

            appController.removeActivity(this);
            appController.sendEvent(UiEvent.INITIAL);
            appController.resetScreenStack();
        }
    }

}
