/*
 * Builds the AlertDialog shown while connecting to the HD camera selected in HdCameraManager, with
 * the camera's name in brackets and an animated progress image. Its one button, labelled cancel,
 * is set with no listener. Its behaviour comes from the DialogConfig button listener, which
 * disables the button and asks HdcamConnectionManager to reserve a cancel. A DialogConfig dialog
 * action also disables the button when the manager reports Viana state 1 and a cancel is already
 * requested. DialogConfig stores both callbacks and is what invokes them.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.AlertDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;

public class ConnectingDialog extends DialogConfig implements AlertDialogFactory {
    public static final String TAG = "com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.a.a.b.e";

    @Override
    public AlertDialog createFragment(final Activity activity) {
        android.view.LayoutInflater inflater = activity.getLayoutInflater();
        final View layout = inflater.inflate(R.layout.hnc800_connecting_to_hdcam, null);
        ExtDeviceInfoEntry selectedHdcamRecord = HdCameraManager.getInstance().getSelectedHdcamRecord();
        // With no selected camera record the name text is left empty; otherwise a device name "X"
        // shows as "[ X ]".
        String deviceName = "";
        if (selectedHdcamRecord != null) {
            deviceName = "[ " + selectedHdcamRecord.deviceName + " ]";
        }
        ((TextView) layout.findViewById(R.id.connecting_to_hdcam)).setText(deviceName);

        ImageView imageView = (ImageView) layout.findViewById(R.id.connecting_to_hdcam_progress);
        final AnimationDrawable animation = (AnimationDrawable) imageView.getDrawable();
        // Starting the animation is posted to the image view's queue, so it runs after the view is
        // attached rather than during dialog creation.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        });
        // The layout's own cancel area is hidden because the dialog's positive button serves as
        // cancel.
        layout.findViewById(R.id.cancel_layout).setVisibility(View.GONE);

        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.hdcam_connecting_to_hd_camera)
                .setView(layout).setPositiveButton(R.string.hdcameras_cancel, null).create();
        setShowsTitle(false);

        final HdcamConnectionManager connectionManager = HdcamConnectionManager.getInstance();
        setButtonListener(new DialogConfig.DialogClickListener() {
            @Override
            public void onClick(View btn) {
                // The button is disabled before the cancel is reserved, so further taps cannot
                // reach reserveCancel again.
                btn.setEnabled(false);
                connectionManager.reserveCancel();
            }
        });

        setDialogAction(new DialogConfig.DialogAction() {
            @Override
            public void onDialogAction(Context context, DialogInterface dialogInterface) {
                if ((connectionManager.getVianaState() == 1)
                        && connectionManager.isCancelRequested()) {
                    // Prevent cancel operation.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });
        return dialog;
    }

    @Override
    public String getTitle() {
        return TAG;
    }

}
