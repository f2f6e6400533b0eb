/*
 * Setup screen that shows a yellow-LED error description and LED images chosen by the saved model
 * type, with an animated green LED. Next moves the controller to the SSID check screen, and the
 * help icon opens the help page. Back posts a BACK event to the controller. Leaving the app while
 * this is the current screen posts INITIAL and hands the leave to the controller.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory.ActionBarScreen;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

/**
 * Class of Hdcam18RetryButton-Activity display
 */
public class Hdcam18RetryButtonActivity extends BaseActivity implements View.OnClickListener {
    private TextView descriptionText;
    private ImageView greenLedImage;
    /**
     * Taken from the green_led view's drawable in onCreate and started there; nothing in this
     * class stops it.
     */
    private AnimationDrawable greenLedAnimation;
    private ImageView yellowLedImage;
    private TextView ledLabelText;
    private ImageView helpImage;

    @Override
    public void verifyLink() {
    }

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
    public String getHelpUrl() {
        // onCreate reads this to decide whether the help icon stays visible.
        return getString(R.string.hdcameras_faq_link_retry_button);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                appController.changeScreen(ScreenId.HDCAM18_SSID_CHECK);
                break;
            case R.id.img_help:
                openHelpPage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new ActionBarFactory().createActionBar(this, ActionBarScreen.ACTION_BAR_TRANSPARENT);
        setContentView(R.layout.hdcam18_retry_button_2);
        descriptionText = (TextView) findViewById(R.id.txt_description_yellow_led_error);
        ((Button) findViewById(R.id.next)).setOnClickListener(this);
        helpImage = (ImageView) findViewById(R.id.img_help);
        helpImage.setOnClickListener(this);

        yellowLedImage = (ImageView) findViewById(R.id.yellow_led);
        ledLabelText = (TextView) findViewById(R.id.txt_yellow_led);

        // Any URL not beginning with "http" hides the help icon. INVISIBLE keeps its layout space,
        // so the other views do not shift.
        String url = getHelpUrl();
        if (helpImage != null) {
            if (!url.startsWith("http")) {
                helpImage.setVisibility(View.INVISIBLE);
            }
        }

        // Model type 5 gets the Bluetooth variant of the error text; every other value gets the
        // default text.
        if (appSettings.getModelType() == 5) {
            descriptionText.setText(R.string.hdcameras_description_yellow_led_error_camera_bluetooth);
        } else {
            descriptionText.setText(R.string.hdcameras_description_yellow_led_error);
        }
        // Models 2, 6 and 7 show the solid yellow image, and 3, 4 and 8 the light yellow one. Any
        // other value keeps whatever image the layout defines.
        switch (appSettings.getModelType()) {
            case 2:
            case 6:
            case 7:
                yellowLedImage.setImageResource(R.drawable.solid_yellow);
                break;
            case 3:
            case 4:
            case 8:
                yellowLedImage.setImageResource(R.drawable.light_yellow);
                break;
        }

        // Only model 8 gets the shelf-specific label. For example, model 4 shows the light yellow
        // image but the orange label.
        if (appSettings.getModelType() == 8) {
            ledLabelText.setText(R.string.hdcameras_set_led_yellow_domestic_shelf);
        } else {
            ledLabelText.setText(R.string.hdcameras_set_led_orange);
        }

        greenLedImage = (ImageView) findViewById(R.id.green_led);
        // The cast needs the layout's green_led drawable to be an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        greenLedAnimation = (AnimationDrawable) greenLedImage.getDrawable();
        greenLedAnimation.start();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Process according to input key value
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back flag is set before BACK is posted so the controller can tell this was a
                // key press. Returning true consumes the key, so the default back handling never
                // runs.
                appController.setIsKeyBack(true);
                appController.postEvent(UiEvent.BACK);
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        // Not where displayed? Do not pass
        if (appController.getCurrentScreen() != ScreenId.HDCAM18_RETRY_BUTTON) {
            return;
        }
        // Not in forefront ?
        if (!isTopScreen()) {
            // The activity is recorded as the one left before INITIAL is posted and the controller
            // handles the leave.
            appController.setLeftActivity(this);
            appController.postEvent(UiEvent.INITIAL);
            appController.handleUserLeave();
        }
    }
}
