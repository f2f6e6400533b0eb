package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base.CustomTitleDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.AlertDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;

/**
 * The "already deregistered" notice (DIA063) for a named device: the device name is the title.
 * The tag is DIA063's, so the host's DIA063 handling applies to it; OK goes to the host when it
 * is a DialogInterface.OnClickListener.
 */
public class HdcamDialogArgs extends DialogConfig implements AlertDialogFactory {

    private final String deviceName;

    public HdcamDialogArgs(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public AlertDialog createFragment(Activity activity) {
        AlertDialog.Builder builder = ((CustomTitleDialog) createDefaultBuilder(activity)).getBuilder();
        setCancelable(false);
        builder.setTitle(deviceName);
        builder.setMessage(R.string.hdcameras_already_deregistered_camera);
        if (activity instanceof DialogInterface.OnClickListener) {
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener) activity);
        }
        return builder.create();
    }

    @Override
    public String getTitle() {
        return HdcamerasDialogFactory.DialogType.DIA063_ALREADY_DEREGISTRATION_CAMERA.name();
    }
}
