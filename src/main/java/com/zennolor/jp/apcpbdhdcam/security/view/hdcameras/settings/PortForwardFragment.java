/*
 * Settings screen for turning port forwarding on or off and entering its port. onResume and
 * onStringChanged call isProcessing, which loads the cached camera info's Network object into the
 * radio buttons and the port field. The OK button validates the port when forwarding is enabled,
 * and submitPortForward then sends a Network JSON payload. onWebSocketResult handles the reply to
 * either request code used here and shows a restart dialog on success. The dialog click handler
 * opens the security home screen when that dialog's positive button is pressed. bindViews must run
 * before any method that touches the view fields.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is representing Port forward item on setting screen.
 */
public class PortForwardFragment extends BaseSettingFragment implements View.OnClickListener {

    /**
     * Result of validatePort; the OK handler uses it to choose between submitting and one of two
     * error messages.
     */
    private enum ValidationResult{
        SETTING_DATA_OK,
        ERR_PORT_WRONG,
        ERR_BLANK
    }

    private RadioButton disableRadio;
    private RadioButton enableRadio;
    private RelativeLayout disableTab;
    private RelativeLayout enableTab;
    private Button cancelButton;
    private Button okButton;
    private EditText portEdit;
    private TextView assignText;

    /**
     * Get instance of PortForwardFragment
     *
     * @return instance
     */
    public static PortForwardFragment newInstance() {
        return (new PortForwardFragment());
    }

    /**
     * Validate entered port number.
     */
    private ValidationResult validatePort() {
        // Called only when forwarding is enabled; bindViews sets the field to numeric input.
        String portString = portEdit.getText().toString();

        // A blank field gets its own result, so the user is asked to enter the port rather than
        // told it is out of range.
        if (portString.isEmpty()) {
            return ValidationResult.ERR_BLANK;
        }

        int port = Integer.parseInt(portString);
        // accepted port range
        if (port >= 55000 && 65000 >= port) {
            // Both bounds are inclusive: 55000 and 65000 return SETTING_DATA_OK, while 54999 and
            // 65001 fall through to ERR_PORT_WRONG.
            return ValidationResult.SETTING_DATA_OK;
        }
        return ValidationResult.ERR_PORT_WRONG;
    }

    /**
     * Submit port forward settings to Camera
     */
    private void submitPortForward() {
        try {
            // The payload has the form {"Network": {...}}. When forwarding is enabled it carries
            // userPortA and isEnPortforwarding 1; otherwise it carries only isEnPortforwarding 0
            // and no port.
            JSONObject sendObject = new JSONObject();
            JSONObject slaveObject = new JSONObject();

            if (enableRadio.isChecked()) {
                String portString = portEdit.getText().toString();
                slaveObject.put("userPortA",
                        (!portString.isEmpty() ? Integer.parseInt(portString) : 0));
                slaveObject.put("isEnPortforwarding", 1);
            } else {
                slaveObject.put("isEnPortforwarding", 0);
            }
            sendObject.put("Network", slaveObject);

            // The wait dialog is dismissed in onWebSocketResult when a reply with either request
            // code arrives.
            showPleaseWait();
            // A camera device wraps the payload under data30402 together with the camera number
            // and sends it as request 30401; other devices send the bare payload as request 30402.
            if (settingsStore.isCameraDevice()) {
                JSONObject datasObject = new JSONObject();
                datasObject.put("data30402", sendObject);
                datasObject.put("cameraNo", settingsStore.getCameraNo());
                sendRequest(30401, datasObject);
            } else {
                sendRequest(30402, sendObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            viewController.showCommonErrorDialog(1,
                    "HTTP status error. JSONException = " + e);
        }
    }

    /**
     * Initialize views
     *
     * @param view object holds create view.
     */
    private void bindViews(final View view) {
        portEdit = (EditText) view.findViewById(R.id.edit_a_port_forward_fragment);
        disableRadio = (RadioButton) view.findViewById(R.id.disable_port_forward_fragment);
        enableRadio = (RadioButton) view.findViewById(R.id.enable_port_forward_fragment);
        okButton = (Button) view.findViewById(R.id.ok_port_forward_fragment);
        cancelButton = (Button) view.findViewById(R.id.cancel_port_forward_fragment);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // Each radio button and its surrounding tab share one onClick handler, so tapping either
        // sets the same state.
        disableRadio.setOnClickListener(this);
        enableRadio.setOnClickListener(this);
        disableTab = (RelativeLayout) view.findViewById(R.id.disable_port_forward_tab);
        enableTab = (RelativeLayout) view.findViewById(R.id.enable_port_forward_tab);
        disableTab.setOnClickListener(this);
        enableTab.setOnClickListener(this);

        //input mode
        portEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The explanation text is different for a camera used without a base station.
        assignText = (TextView) view.findViewById(R.id.assign_port_forward_fragment);
        if (settingsStore.isCameraWithoutBaseStation()) {
            assignText.setText(R.string.hdcameras_portforward_without_bs_msg);
        } else {
            assignText.setText(R.string.hdcameras_portforward_message);
        }
    }

    /**
     * Set user port is enabled
     *
     * @param isEnabled true to enable port forwarding else false
     */
    private void setPortForwardEnabled(final boolean isEnabled) {
        // Keeps the two radio buttons mutually exclusive and locks the port field while forwarding
        // is off.
        enableRadio.setChecked(isEnabled);
        disableRadio.setChecked(!isEnabled);
        portEdit.setEnabled(isEnabled);
    }

    /**
     * Update status to main screen of port forward settings.
     */
    public void isProcessing() {
        try {
            // If nothing is cached yet for the current camera, only the wait dialog is shown. A
            // later onStringChanged for that camera id calls this again.
            JSONObject jsonObject = settingsStore.getCameraInfo(settingsStore.getCurrentCameraId());
            if (jsonObject == null) {
                showPleaseWait();
            } else {
                // get network settings
                JSONObject settingsJson = jsonObject.getJSONObject("Network");
                // get port forwarding info
                int port = settingsJson.optInt("userPortA");
                // A port of 0, which optInt also returns when userPortA is missing, leaves the
                // field empty; a port of 56000 shows as "56000".
                portEdit.setText(String.valueOf((port == 0) ? "" : port));
                // Only an isEnPortforwarding value of exactly 1 enables forwarding; any other
                // value or a missing key disables it.
                setPortForwardEnabled(
                        settingsJson.optInt("isEnPortforwarding") == 1);
            }
        } catch (JSONException e) {
            // A missing Network object throws in getJSONObject and is only logged, so the fields
            // keep their previous content.
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    /**
     * Get id of setting item
     *
     * @return id
     */
    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_NETWORK_SETTING;
    }

    /**
     * Event will receive when web socket return result with code
     *
     * @param message Received message
     * @param result Received result
     */
    @Override
    public void onWebSocketResult(WebSocketMessage message, int result) {
        // Replies to any other request are ignored, and the progress dialog stays open.
        if (!(message.getRequestCode() == 30402
                || message.getRequestCode() == 30401)) {
            CameraLogger.logTrace("Invalid case.");
            return;
        }
        dismissProgressDialog();
        switch (result) {
            // On success a restart dialog is shown whose type depends on whether the device is a
            // camera; its positive button is handled in onClick(DialogInterface, int).
            case 0:
                showDialog(settingsStore.isCameraDevice()
                        ? new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA150_CAMERA_RESTART)
                        : new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA101_ACCESS_POINT_RESTART));
                break;
            case 602:
                // the IP address mode has to be changed to static first
                viewController
                        .showErrorResId(R.string.hdcameras_change_the_ip_address_mode_from_auto_dhcp_to_manual_static);
                break;
            default:
                // Any other result code goes to checkResponse together with the message.
                checkResponse(message);
                break;

        }
    }

    @Override
    protected void onStringChanged(final String id) {
        // Every string change dismisses the progress dialog, but the fields are reloaded only when
        // the changed id is the current camera's; TextUtils.equals also matches two nulls.
        super.onStringChanged(id);
        dismissProgressDialog();
        if (TextUtils.equals(settingsStore.getCurrentCameraId(), id)) {
            isProcessing();
        }
    }

    /**
     * Listening event of app after a dialog dismiss.
     *
     * @param dialog dialog which is contain this object
     * @param which button what is clicked
     */
    @Override
    @SuppressWarnings("PMD.AvoidInstantiatingObjectsInLoops")
    public void onClick(final DialogInterface dialog, final int which) {
        // Nothing happens unless a dialog tag is recorded and the fragment with that tag is still
        // shown as a dialog.
        if (TextUtils.isEmpty(dialogTag)) {
            return;
        }

        DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(dialogTag);
        if (dialogFragment == null || !dialogFragment.getShowsDialog()) {
            return;
        }

        // Only the two restart dialogs react, and only to the positive button, which dismisses the
        // dialog and opens the security home screen.
        if (HdcamerasDialogFactory.DialogType.DIA101_ACCESS_POINT_RESTART.name().equals(dialogTag)
                || HdcamerasDialogFactory.DialogType.DIA150_CAMERA_RESTART.name().equals(dialogTag)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dismissCurrentDialog();
                viewController.openSecurityHome();
            }
        }
    }

    /**
     * Event for click view
     *
     * @param v view which is clicked
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.disable_port_forward_tab:
            case R.id.disable_port_forward_fragment:
                setPortForwardEnabled(false);
                break;
            case R.id.enable_port_forward_tab:
            case R.id.enable_port_forward_fragment:
                setPortForwardEnabled(true);
                break;
            // Cancel sends nothing and switches to the network setting screen, the same item that
            // getSettingItem reports.
            case R.id.cancel_port_forward_fragment:
                changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_NETWORK_SETTING);
                break;
            case R.id.ok_port_forward_fragment:
                // With forwarding disabled the port field is not validated; submitPortForward
                // ignores it in that case.
                if (disableRadio.isChecked()) {
                    submitPortForward();
                } else {
                    switch(validatePort()) {
                        case SETTING_DATA_OK:
                            submitPortForward();
                            break;
                        case ERR_PORT_WRONG:
                            viewController.showErrorResId(R.string.hdcameras_setting_port_forwarding_port_erorr_wrong);
                            break;
                        case ERR_BLANK:
                            viewController.showErrorResId(R.string.hdcameras_enter_all_port_numbers);
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Initialize views
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hdcameras_setting_port_forwarding_fragment_2, container, false);
        new ActionBarFactory().createActionBar(settingActivity,
                ActionBarFactory.ActionBarScreen.SETTING_PORT_FORWARDING_SETTING);
        return view;
    }

    /**
     * Create view
     */
    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Posted to the button's queue so the text is shrunk after the view has been attached and
        // laid out.
        cancelButton.post(new Runnable() {
            @Override
            public void run() {
                viewController.shrinkButtonText(cancelButton);
            }
        });
        okButton.post(new Runnable() {
            @Override
            public void run() {
                viewController.shrinkButtonText(okButton);
            }
        });
    }

    /**
     * Resume the fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The fields are refreshed from the cached camera info each time the screen resumes.
        isProcessing();
    }
}
