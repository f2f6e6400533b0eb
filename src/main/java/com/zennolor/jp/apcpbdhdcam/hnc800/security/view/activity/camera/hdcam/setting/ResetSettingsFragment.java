/*
 * Offers three reset actions, each confirmed in a dialog before a reset command is sent to the
 * camera. A button tap shows a dialog with id 1023, 1024 or 1025; a positive answer maps that id
 * to initType 0, 1 or 2, stores it in resetType and sends request 10306. When the reply reports
 * result 0, the current device is removed from appSettings, and the user is then moved to the home
 * security top or to the initial selection depending on whether any base or camera remains.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetSettingsFragment extends BaseHdcamSettingFragment {
    /**
     * Kept so the dialog callback can read back which reset the user confirmed.
     */
    private HdcamDialogFragment confirmDialog;
    /**
     * Set just before sending and read again in onNetworkResult to pick the local cleanup; 0, 1 or
     * 2 as mapped from the dialog id.
     */
    private int resetType;

    public static ResetSettingsFragment newInstance() {
        return new ResetSettingsFragment();
    }

    private void showConfirmDialog(final int n) {
        (this.confirmDialog = HdcamDialogFragment.newInstance()).setDialogId(n);
        this.confirmDialog.show(this.getFragmentManager(), "");
    }

    /**
     * All three reset paths remove the current device from appSettings in the same way.
     */
    private void resetAll() {
        appSettings.removeDevice(appSettings.getCurrentDeviceId());
    }

    private void resetHdCamera() {
        appSettings.removeDevice(appSettings.getCurrentDeviceId());
    }

    private void resetWifi() {
        appSettings.removeDevice(appSettings.getCurrentDeviceId());
    }

    private void sendResetRequest() {
        try {
            final JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("initType", this.resetType);
            HdcamRequestManager.getInstance().sendJsonCommand(10306, jsonRequest);
            // Shown only once the command was handed off without an exception.
            this.showLoadingDialog();
        } catch (HdcamRequestManager.HdcamRequestException ex) {
            this.messageLogger.showCommonErrorDialog(10032, "HTTP request error");
            ex.printStackTrace();
        } catch (JSONException ex2) {
            this.messageLogger.showCommonErrorDialog(10001, "HTTP request error");
            ex2.printStackTrace();
        }
    }

    @Override
    public void onNetworkResult(final HttpRequest httpRequest) {
        final JSONObject jsonResponse = httpRequest.parseResponseJson();
        boolean showSecurityTop = false;
        // No parsable reply: an error dialog is shown and neither cleanup nor navigation happens.
        if (jsonResponse == null) {
            this.messageLogger.showCommonErrorDialog(10032, "HTTP status error. HNC800WebAPIData is NULL ");
            return;
        }
        try {
            // A non-zero result leaves the device registered and stays on this page.
            if (jsonResponse.getInt("result") != 0) {
                this.messageLogger.showCommonErrorDialog(10032, "HTTP status error");
                this.dismissLoadingDialog();
                return;
            }
            switch (this.resetType) {
                case 0:
                    this.resetAll();
                    break;
                case 1:
                    this.resetHdCamera();
                    break;
                case 2:
                    this.resetWifi();
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            this.messageLogger.showCommonErrorDialog(10001, "HTTP status error");
        } catch (JSONException e) {
            e.printStackTrace();
            this.messageLogger.showCommonErrorDialog(10001, "HTTP status error");
        }
        this.dismissLoadingDialog();
        // Leave to the initial selection when no device is left registered
        final boolean baseExist = ModelInterface.getInstance().isBaseExist();
        final boolean deviceRegistered = this.appSettings.hasAnyHdcam();
        // For example, with no base and no camera left the user goes to INITIAL_SELECT; if either
        // is present, to START_HOMESECURITY_TOP.
        if (baseExist || deviceRegistered) {
            showSecurityTop = true;
        }
        if (!showSecurityTop) {
            this.messageLogger.selectTab(UiEvent.INITIAL_SELECT);
        } else {
            this.messageLogger.selectTab(UiEvent.START_HOMESECURITY_TOP);
        }
    }

    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {
        return HNC800HdcamSettingActivity.SettingPage.SETTING_GENERAL;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        if (this.confirmDialog == null) {
            return;
        }
        // -2 is DialogInterface.BUTTON_NEGATIVE, so cancelling returns here and super.onClick is
        // not called.
        if (n == -2) {
            return;
        }
        // Any other dialog id sends nothing but still reaches super.onClick.
        switch (this.confirmDialog.getDialogId()) {
            case 1023:
                this.resetType = 0;
                this.sendResetRequest();
                break;
            case 1024:
                this.resetType = 1;
                this.sendResetRequest();
                break;
            case 1025:
                this.resetType = 2;
                this.sendResetRequest();
                break;
            default:
                break;
        }
        super.onClick(dialogInterface, n);
    }

    @Override
    public void onClick(final View view) {
        int n = -2;
        switch (view.getId()) {
            case R.id.reset_all_setting:
                n = 1023;
                this.showConfirmDialog(n);
                break;
            case R.id.reset_hd_camera_setting:
                n = 1024;
                this.showConfirmDialog(n);
                break;
            case R.id.reset_wifi_setting:
                n = 1025;
                this.showConfirmDialog(n);
                break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = layoutInflater.inflate(R.layout.hnc800_reset_hd_camera, viewGroup, false);
        inflate.findViewById(R.id.reset_all_setting).setOnClickListener(this);
        inflate.findViewById(R.id.reset_hd_camera_setting).setOnClickListener(this);
        inflate.findViewById(R.id.reset_wifi_setting).setOnClickListener(this);
        this.activity.getErrorCountThreshold();
        return inflate;
    }
}
