/*
 * Supplies the add-device toolbar. The superclass inflates the layout named by getLayoutResId, and
 * onCreateView then sets the title to the app name.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasToolbarFragment;

public class AddDeviceToolbarFragment extends HdcamerasToolbarFragment {
    private TextView titleView;

    @Override
    public int getLayoutResId() {
        return R.layout.hdcameras_home_toolbar_add_device_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the view from getLayoutResId. The title lookup below needs a
        // toolbar_title view in that layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        CameraLogger.logTrace("HdcamerasHomeToolbarAddDeviceFragment createToolbar");
        titleView = (TextView) view.findViewById(R.id.toolbar_title);
        titleView.setText(R.string.hdcameras_app_name);

        return view;
    }

}
