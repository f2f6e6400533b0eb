/*
 * Builds a confirmation alert from a custom layout with OK and Cancel buttons, which report the
 * choice to the ViewManager singleton. A key listener swallows the back key, so the user must pick
 * a button.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.AlertDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

public class RelayRestartDialog extends DialogConfig implements AlertDialogFactory
{
    @Override
    public AlertDialog createFragment(final Activity activity)
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        // With a null root, layout parameters on the layout's top element are not applied when it
        // is inflated.
        View dialogView = inflater.inflate(R.layout.hdcameras_relay_restart_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.hdcameras_timeput_reconnect_confirm_title);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // The buttons only forward the choice; the alert dismisses itself after a button
                // click as standard AlertDialog behaviour.
                ViewManager.getInstance().onRelayRestartConfirmed();
            }
        });

        builder.setNegativeButton(R.string.hdcameras_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                ViewManager.getInstance().onRelayRestartCancelled();
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
            {
                // Returning true consumes the back key, so it neither cancels nor dismisses the
                // alert.
                if(keyCode == KeyEvent.KEYCODE_BACK )
                {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // These DialogConfig settings are applied before the AlertDialog is created.
        setCancelable(false);
        setCanceledOnTouchOutside(true);

        return builder.create();
    }

    @Override
    public String getTitle()
    {
        return RelayRestartDialog.class.getName();
    }
}
