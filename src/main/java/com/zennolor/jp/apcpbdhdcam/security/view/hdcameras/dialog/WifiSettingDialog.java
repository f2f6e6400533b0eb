/*
 * Builds an alert that shows the given Wi-Fi name inside a custom layout under a setup title. The
 * OK button is added only when the activity itself handles dialog clicks, and that activity then
 * receives the click.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.AlertDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base.CustomTitleDialog;

public class WifiSettingDialog extends DialogConfig implements AlertDialogFactory
{
    private String wifiName;
    public WifiSettingDialog(String wifiName)
    {
        this.wifiName = wifiName;
    }

    @Override
    public AlertDialog createFragment(Activity activity)
    {
        // The cast assumes createDefaultBuilder returns a CustomTitleDialog; any other type throws
        // ClassCastException.
        AlertDialog.Builder builder = ((CustomTitleDialog) createDefaultBuilder(activity)).getBuilder();

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing a root attaches the inflated layout and returns the LinearLayout wrapper;
        // findViewById still finds name_wifi inside it.
        View titleLayout = inflater.inflate(R.layout.hdcameras_dialog_setting_wifi, new LinearLayout(activity));
        ((TextView) titleLayout.findViewById(R.id.name_wifi)).setText(wifiName);
        builder.setView(titleLayout);
        builder.setTitle(R.string.hdcameras_setup_wireless_hdcam);

        // If the activity is not a DialogInterface.OnClickListener, the alert gets no button at
        // all.
        if (activity instanceof DialogInterface.OnClickListener)
        {
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener) activity);
        }

        return builder.create();
    }

    @Override
    public String getTitle()
    {
        return WifiSettingDialog.class.getName();
    }

}
