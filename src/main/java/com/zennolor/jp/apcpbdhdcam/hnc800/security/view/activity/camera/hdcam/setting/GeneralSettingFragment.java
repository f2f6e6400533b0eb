/*
 * Shows the camera's general settings menu, where each row click either opens another setting page
 * through switchScreen or, for automatic login, opens a choice dialog. onCreateView sends request
 * 10301 and shows a loading dialog; onNetworkResult closes that dialog when the reply arrives.
 * While the dialog is up, getSettingType answers SKIP, so back navigation is held until the reply.
 * The rows for reset, password and Wi-Fi are enabled or greyed out twice: first in onCreateView
 * from the "inHouse" extra, then in onViewCreated from the camera's connection state.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.hnc800.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting.HNC800HdcamSettingActivity.SettingPage;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import org.json.JSONObject;

/**
 * Fragment for general setting
 */
public class GeneralSettingFragment extends BaseHdcamSettingFragment {

    /**
     * One dialog instance is reused. showAutoLoginDialog tags it with id 1009, and
     * onClick(DialogInterface) reads that id back to know which choice was made.
     */
    private HdcamDialogFragment optionDialog = HdcamDialogFragment.newInstance();
    private TextView resetText;
    private TextView passwordText;
    private TextView wirelessText;
    /**
     * These layouts are fields rather than locals so that onViewCreated, which runs after
     * onCreateView, can disable them again.
     */
    LinearLayout resetLayout;
    LinearLayout passwordLayout;
    LinearLayout wifiLayout;
    LinearLayout deregisterLayout;

    /**
     * create instance of class GeneralSettingFragment
     */
    public static GeneralSettingFragment newInstance() {
        return new GeneralSettingFragment();
    }

    /**
     * show auto login dialog
     */
    private void showAutoLoginDialog() {
        CameraLogger.logTrace("showDialogAutomaticLoginSetting");
        // Position 0 is the automatic choice and position 1 the manual one; the index mapping
        // below depends on this order.
        CharSequence[] items = new CharSequence[]{getString(R.string.auto), getString(R.string.mode_manual)};
        items = items.clone();

        int index = SecurityExtDeviceInfoUtility.getIntValueByNumber(
                activity.getContentResolver(), appSettings.getHdcamNumber(),
                "auto_login");
        // A stored 0 maps to manual (index 1), and any other stored value maps to automatic (index
        // 0). For example, a stored 1 preselects "auto".
        optionDialog.setSelectedIndex(index == 0 ? 1 : 0);
        optionDialog.setItems(items);
        // This id must match the case in onClick(DialogInterface), or the user's choice is never
        // saved.
        optionDialog.setDialogId(1009);
        optionDialog.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onNetworkResult(HttpRequest request) {
        switch (request.getRequestCode()) {
            // Reply to the request sent in onCreateView: it closes the loading dialog shown there
            // and stops the activity's bitrate monitor.
            case 10301:
                dismissLoadingDialog();
                activity.cancelBitrateMonitor();
                break;
        }
    }

    // return setting screen value
    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {
        // Back presses are ignored while the 10301 request is still pending.
        if (isLoadingDialogShown()) {
            CameraLogger.logTrace("Back key is skip in request.");
            return SettingPage.SKIP;
        }
        return SettingPage.EXIT;
    }

    // listener of dialog click event
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (optionDialog.getDialogId()) {
            case 1009:
                SecurityExtDeviceInfoUtility.setIntColumnByNumber(
                        activity.getContentResolver(), appSettings.getHdcamNumber(),
                        "auto_login",
                        optionDialog.getSelectedIndex() == 0 ? 1 : 0);
                break;
        }
    }

    // listener of component click event
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_settings:
                // Clears any stored profile before the node detail page opens.
                appSettings.putExtra("HdcamDeviceProfile", null);
                switchScreen(SettingPage.NODE_DETAIL);
                break;
            case R.id.automatic_login:
                showAutoLoginDialog();
                break;
            case R.id.login_password:
                switchScreen(SettingPage.CHANGE_PASSWORD);
                break;
            case R.id.sensor_settings:
                switchScreen(SettingPage.SENSOR_SETTING);
                break;
            case R.id.notification_settings:
                switchScreen(SettingPage.NOTIFICATION_SETTING);
                break;
            case R.id.deregister_mobile:
                switchScreen(SettingPage.DEREGISTER_DEVICE);
                break;
            case R.id.wifi_settings:
                switchScreen(SettingPage.WIFI_SETTING);
                break;
            case R.id.video_settings:
                switchScreen(SettingPage.VIDEO_SETTING);
                break;
            case R.id.wireless_ap:
                switchScreen(SettingPage.WIRELESS_AP);
                break;
            case R.id.reset_hdcam:
                switchScreen(SettingPage.RESET_HD_CAMERA);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.hnc800_setting_hdcam_general_activity, container, false);
        // set listener
        view.findViewById(R.id.automatic_login).setOnClickListener(this);
        TextView automatic_login_text = (TextView) view.findViewById(R.id.automatic_login_setting);

        automatic_login_text.setText(R.string.setting_automatic_login);
        view.findViewById(R.id.device_settings).setOnClickListener(this);
        view.findViewById(R.id.sensor_settings).setOnClickListener(this);
        view.findViewById(R.id.notification_settings).setOnClickListener(this);
        view.findViewById(R.id.video_settings).setOnClickListener(this);
        view.findViewById(R.id.wireless_ap).setOnClickListener(this);

        passwordLayout = (LinearLayout) view.findViewById(R.id.login_password);
        deregisterLayout = (LinearLayout) view.findViewById(R.id.deregister_mobile);
        wifiLayout = (LinearLayout) view.findViewById(R.id.wifi_settings);
        resetLayout = (LinearLayout) view.findViewById(R.id.reset_hdcam);

        resetText = (TextView) view.findViewById(R.id.text_reset_hdcam);
        passwordText = (TextView) view.findViewById(R.id.text_change_login_pass);
        wirelessText = (TextView) view.findViewById(R.id.text_wireless_setting);

        passwordLayout.setOnClickListener(this);
        deregisterLayout.setOnClickListener(this);
        wifiLayout.setOnClickListener(this);
        resetLayout.setOnClickListener(this);

        // The loading dialog is shown only if sending succeeds. If the send throws, no dialog is
        // shown and back navigation is not blocked.
        try {
            HdcamRequestManager.getInstance().sendJsonCommand(10301, (JSONObject) null);
            showLoadingDialog();
        } catch (HdcamRequestManager.HdcamRequestException e) {
            e.printStackTrace();
        }
        // The extra has three states. false greys out and disables the three rows, true enables
        // them with normal gray text, and null (not set) leaves the layout's defaults.
        Boolean useInHouseAP=(Boolean) HdCameraManager.getInstance().getExtra("inHouse");
        if (useInHouseAP!=null && !useInHouseAP) {
            resetText.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
            passwordText.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
            wirelessText.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
            resetLayout.setEnabled(false);
            passwordLayout.setEnabled(false);
            wifiLayout.setEnabled(false);
        }
        if (useInHouseAP!=null && useInHouseAP) {
            resetText.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
            passwordText.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
            wirelessText.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
            resetLayout.setEnabled(true);
            passwordLayout.setEnabled(true);
            wifiLayout.setEnabled(true);
        }
        activity.getDownBitrate();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Runs after onCreateView, so disableView here overrides the enabling done for an
            // in-house AP. It applies when the camera is home-connected but not connected through
            // the home AP. If the camera is disconnected, the exception is only logged and the
            // rows stay as set before.
            if (cameraInfo.isHomeConnected()) {
                if (!cameraInfo.isHomeApConnected()) {
                    disableView(passwordLayout);
                    disableView(wifiLayout);
                    disableView(resetLayout);
                }
            }
        } catch (HdcamRequestManager.CameraDisconnectedException e) {
            e.printStackTrace();
        }
    }
}
