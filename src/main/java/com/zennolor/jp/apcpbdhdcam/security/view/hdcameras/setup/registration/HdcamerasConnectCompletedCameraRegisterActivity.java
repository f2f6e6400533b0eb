/*
 * Shows the final screen after a camera has been registered. The label and image depend on the
 * kind of the last initially set-up device. One button leaves setup for the home security top tab,
 * and the other starts adding another camera at the device select screen. A label received through
 * showLabel that matches the active base station's id raises a common error dialog. The back key
 * is consumed without navigating.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup.registration;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

public class HdcamerasConnectCompletedCameraRegisterActivity extends HdcamConnectBaseActivity {

    TextView nameText;

    @Override
    public void showLabel(String sub) {
        DeviceRepository deviceRepository = DeviceRepository.getInstance();
        // Compares against the default base id when no base is selected (index -1), otherwise
        // against the selected base's id. TextUtils.equals treats two nulls as equal and one null
        // as unequal.
        if (TextUtils.equals(sub, deviceRepository.getSelectedBaseIndex() == -1 ? deviceRepository.getBaseVianaId() : deviceRepository.getSelectedBaseVianaId())) {
            ViewManager manager = ViewManager.getInstance();
            manager.showCommonErrorDialog(43, "base station dissconnection.");
        }
    }

    @Override
    public void verifyLink() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdcameras_press_camera_register_set018);
        ActionBarFactory af = new ActionBarFactory();
        af.createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);

        // camera name
        nameText = (TextView)findViewById(R.id.txt_name);
        final DeviceRepository repository = DeviceRepository.getInstance();
        // Kind 0 shows the front door camera label and the entrance camera image; any other kind
        // shows the outdoor label and the regular camera image.
        if (repository.getLastInitialDeviceKind() == 0) {
            nameText.setText(R.string.hdcameras_font_door_camera);
            findViewById(R.id.img_entrance_camera).setVisibility(View.VISIBLE);
        } else {
            nameText.setText(R.string.hdcameras_outdoor_camera);
            findViewById(R.id.img_regular_camera).setVisibility(View.VISIBLE);
        }

        // explore camera button
        findViewById(R.id.btn_explore_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraLogger.logTrace("button_explore_camera_set018");
                // Leaves the setup flow for the home security top tab.
                ViewManager.getInstance().selectTab(UiEvent.START_HOMESECURITY_TOP);
            }
        });

        // Add Another Camera
        findViewById(R.id.btn_add_another_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraLogger.logTrace("button_add_another_camera_set018");
                // Returns to device selection so another camera can go through setup.
                ViewManager.getInstance().setView(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT_HOME);
            }
        });

        // Successfully added Camera message
        Typeface font = ResourcesCompat.getFont(this, R.font.roboto_condensed_medium);
        TextView tvSuccess = (TextView)findViewById(R.id.txt_successs);
        tvSuccess.setTypeface(font);
    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            // Both branches consume the back key, so it never reaches super or navigates away.
            if (!getActionBarIcon()) {
                return true;
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
