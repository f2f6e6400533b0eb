/*
 * Shows password-failure guidance for the connection method named by the controller's screen
 * state: softAP, WPS or Bluetooth. onCreate reveals the matching section and texts. getHelpUrl
 * maps the same three states to FAQ links, and the help icon is hidden when the link doesn't start
 * with "http". Tapping the icon opens the help page, the button moves to the restart screen, and
 * Back steps back through the controller. Leaving the app from one of the three states while this
 * activity is not the top screen resets to the initial tab.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

public class Hdcam18PasswordFailedActivity extends BaseActivity implements View.OnClickListener
{

    private ImageView helpImage;

    /**
     * Text views whose strings and visibility are set per screen state in onCreate.
     */
    private TextView retryDhcpText;
    private TextView retryNetworkText;
    private TextView guideText;
    private TextView descriptionText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
        setContentView(R.layout.hdcam18_password_failed_2);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final Button passFailedBack = (Button) findViewById(R.id.pass_failed_btn);
        passFailedBack.setOnClickListener(this);
        
      
        helpImage = (ImageView) findViewById(R.id.img_help);
        helpImage.setOnClickListener(this);
        retryDhcpText = (TextView) findViewById(R.id.text_retry_dhcp);
        retryNetworkText = (TextView) findViewById(R.id.text_retry_network);
        guideText = (TextView) findViewById(R.id.text_guide_when_password_fail);

        // The help URL is resolved once here, and the help icon's visibility depends on it.
        String helpUrl = getHelpUrl();
        descriptionText = (TextView) findViewById(R.id.text_description);
       
        // INVISIBLE, not GONE, so the hidden icon still takes up its space in the layout.
        if (helpImage != null && !helpUrl.startsWith("http"))
        {
            helpImage.setVisibility(View.INVISIBLE);
        }

        // softAP and Bluetooth both reveal the softap section but with different strings. WPS
        // reveals the wps section and changes only the description.
        if (appController.getScreenState() == ScreenId.HDCAM18_SOFTAP_FAILED_PASSWORD)
        {
            findViewById(R.id.softap).setVisibility(View.VISIBLE);
            retryDhcpText.setText(R.string.hdcameras_notes_follow_instructions);
            retryDhcpText.setVisibility(View.VISIBLE);
            retryNetworkText.setText(R.string.hdcameras_remind_input_password_correct);
            retryNetworkText.setVisibility(View.VISIBLE);
        }
        else if (appController.getScreenState() == ScreenId.HDCAM18_WPS_FAILED_PASSWORD)
        {
            findViewById(R.id.wps).setVisibility(View.VISIBLE);
            // Model type 5 gets the Bluetooth variant of the message
            if (appSettings.getModelType() == 5)
            {
                descriptionText.setText(R.string.hdcamera_password_failed_camera_bluetooth);
            }
            else
            {
                descriptionText.setText(R.string.hdcamera_password_failed);
            }
        }
        // BT
        else if (appController.getScreenState() == ScreenId.HDCAM18_BT_FAILED_PASSWORD)
        {
            findViewById(R.id.softap).setVisibility(View.VISIBLE);
            retryDhcpText.setText(R.string.hdcameras_notes_follow_instructions_BT);
            retryDhcpText.setVisibility(View.VISIBLE);
            retryNetworkText.setText(R.string.hdcameras_remind_input_password_correct_BT);
            retryNetworkText.setVisibility(View.VISIBLE);
            // Only the Bluetooth branch replaces the guide text.
            guideText.setText(R.string.hdcameras_bluetooth_init_guide_when_password_fail);

        }
        else return;

    }

    /**
     * verifyLink and the geofence and temperature-help hooks are no-ops here.
     */
    @Override
    public void verifyLink()
    {

    }


    @Override
    public void onGeofenceToggled()
    {

    }

    @Override
    public void onGeofenceEditClicked()
    {

    }

    @Override
    public void onTemperatureHelpClick()
    {

    }

    @Override
    protected void onUserLeaveHint()
    {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        // Acts only in the three password-failure states; it then resets the flow to the initial
        // tab when this activity is not the top screen.
        if (appController.getScreenState() != ScreenId.HDCAM18_SOFTAP_FAILED_PASSWORD &&
                appController.getScreenState() != ScreenId.HDCAM18_WPS_FAILED_PASSWORD &&
                appController.getScreenState() != ScreenId.HDCAM18_BT_FAILED_PASSWORD)
        {
            return;
        }
        if (!isTopScreen())
        {
            appController.clearCurrentActivity(this);
            appController.selectTab(UiEvent.INITIAL);
            appController.finishAllActivities();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Sets the back-pressed flag before selecting the BACK event, then consumes the key so
            // the superclass never sees it.
            case KeyEvent.KEYCODE_BACK:
                appController.setBackPressed(true);
                appController.selectTab(UiEvent.BACK);
                return true;
        }
        return super.onKeyUp(keyCode, event);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.img_help:
                openHelpPage();
                break;
            case R.id.pass_failed_btn:
                appController.setView(ScreenId.HDCAM18_RESTART);
                break;
        }
    }

    @Override
    public String getHelpUrl()
    {
        // Uses the same three state checks as onCreate. Any other state logs an error and falls
        // back to the BaseActivity URL.
        if (appController.getScreenState() == ScreenId.HDCAM18_SOFTAP_FAILED_PASSWORD)
        {
            return getString(R.string.hdcameras_faq_link_password_failed_softap);
        }
        else if (appController.getScreenState() == ScreenId.HDCAM18_WPS_FAILED_PASSWORD)
        {
            return getString(R.string.hdcameras_faq_link_password_failed_wps);
        }
        else if (appController.getScreenState() == ScreenId.HDCAM18_BT_FAILED_PASSWORD)
        {
            return getString(R.string.hdcameras_faq_link_password_failed_BT);
        }
        else
        {
            CameraLogger.logErrorTrace("Unknown view: " + appController.getScreenState());
            return super.getHelpUrl();
        }
    }
}
