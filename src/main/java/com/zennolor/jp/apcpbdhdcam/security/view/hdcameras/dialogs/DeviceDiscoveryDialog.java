/*
 * Builds a dialog that lists Bluetooth LE scan results so the user can pick a device. createDialog
 * caps the list at ten entries and sizes it to three rows or to its content. It then wires row
 * selection and both buttons back to the hosting activity, which must implement both
 * DiscoveredDeviceAdapter.DeviceSelectListener and DialogInterface.OnClickListener. The dialog is
 * modal: touches outside it are ignored and every key event sent to it is consumed.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18.DiscoveredDeviceAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing the discovered devices so that the user can pick one.
 */
public class DeviceDiscoveryDialog extends DialogConfig implements DialogFactory {

    private Button cancelButton;
    private Button okButton;
    private TextView titleView;
    private ListView deviceList;
    private DiscoveredDeviceAdapter deviceAdapter;
    /**
     * Holds the full result list passed at construction; only its first ten entries are ever
     * shown.
     */
    private final List<ScanResult> scanResults;

    public DeviceDiscoveryDialog(List<ScanResult> results) {
        this.scanResults = results;
    }

    @Override
    public String getTitle() {
        // Gives no title string, whereas SingleChoiceDialog and StringPickerDialog return their
        // mode name here.
        return null;
    }

    @Override
    public Dialog createDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.HdcamerasCustomDialogTheme);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout rootLayout = new LinearLayout(activity);
        final View root = inflater.inflate(R.layout.hdcam18_custom_multiple_device_discovered_dialog, rootLayout);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deviceList = root.findViewById(R.id.listView);
        deviceList.setVisibility(View.VISIBLE);

        // With 14 results, entries 0 to 9 are copied into temp and the other four are dropped.
        // With 10 or fewer, the original list goes to the adapter unchanged.
        List<ScanResult> temp = new ArrayList<>(10);
        // only show ten val
        if (scanResults.size() > 10) {
            for (int i = 0; i < 10; i++) {
                temp.add(scanResults.get(i));
            }
            deviceAdapter = new DiscoveredDeviceAdapter(activity, temp);
        } else {
            deviceAdapter = new DiscoveredDeviceAdapter(activity, scanResults);
        }
        // Three or more results fix the list height at three row heights, so longer lists scroll
        // inside it. One or two results let the list wrap its content.
        if (scanResults.size() >= 3) {
            deviceList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) activity
                    .getResources().getDimension(R.dimen.hdcam18_device_discovered_item_row) * 3));
        } else {
            deviceList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        deviceList.setAdapter(deviceAdapter);
        // This is an unchecked cast: an activity that does not implement the listener interface
        // throws ClassCastException here.
        deviceAdapter.setOnDeviceSelectListener((DiscoveredDeviceAdapter.DeviceSelectListener) activity);
        dialog.setContentView(root);
        titleView = root.findViewById(R.id.txt_title);
        titleView.setText(R.string.hdcameras_select_device);
        cancelButton = root.findViewById(R.id.btn_cancel);
        okButton = root.findViewById(R.id.btn_ok);
        // The buttons do not dismiss the dialog themselves. Closing is left to the activity's
        // onClick, which receives BUTTON_NEGATIVE or BUTTON_POSITIVE.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View pView) {
                ((DialogInterface.OnClickListener) activity).onClick(dialog, Dialog.BUTTON_NEGATIVE);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View pView) {
                ((DialogInterface.OnClickListener) activity).onClick(dialog, Dialog.BUTTON_POSITIVE);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // Returning true consumes every key event, including Back, so the key cannot close the
        // dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                return true;
            }
        });
        return dialog;
    }
}
