/*
 * Shows the add-device screen, which switches between a connecting message and a tappable
 * no-camera panel that navigates to device setup selection. onResume starts a connection and, if
 * the WebSocket is not ready yet, forces the connecting view. Connection callbacks then switch the
 * views as the state changes. showAddDeviceHint shows the panel directly, but only while the
 * add-device container is current and the view exists.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasBaseFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

public class AddDeviceFragment extends HdcamerasBaseFragment {
    View addDeviceView;

    @Override
    protected void onConnectionStateChanged(ConnectionState state) {
        // CONNECTED leaves both views as they are. Any state other than CONNECTING and CONNECTED
        // reveals the panel only when the last initial device kind is 0 or 1; for any other kind
        // the views stay unchanged.
        switch (state) {
            case CONNECTING:
                addDeviceView.findViewById(R.id.nocamera_layout).setVisibility(View.GONE);
                addDeviceView.findViewById(R.id.connectiong_text).setVisibility(View.VISIBLE);
                break;
            case CONNECTED:
                break;
            default:
                final int deviceKind = CameraSettings.getInstance().getLastInitialDeviceKind();
                switch (deviceKind) {
                    case 0:
                    case 1:
                        addDeviceView.findViewById(R.id.nocamera_layout).setVisibility(View.VISIBLE);
                        addDeviceView.findViewById(R.id.connectiong_text).setVisibility(View.GONE);
                        break;
                }
                break;
        }
    }

    public void refreshHome(HdcamerasHomeActivity act, String title) {
        act.getCurrentContainer();
    }

    public void showAddDeviceHint(HdcamerasHomeActivity act, String title) {
        // The null check covers calls made before onCreateView has inflated the view.
        if (act.getCurrentContainer() == HdcamerasHomeActivity.ContainerType.ADD_DEVICE && addDeviceView != null) {
            addDeviceView.findViewById(R.id.nocamera_layout).setVisibility(View.VISIBLE);
            addDeviceView.findViewById(R.id.connectiong_text).setVisibility(View.GONE);
        }
    }

    public void reset() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final HdcamerasHomeActivity homeActivity = (HdcamerasHomeActivity) getActivity();
        addDeviceView= inflater.inflate(R.layout.hdcameras_add_device_fragment, container, false);
        addDeviceView.findViewById(R.id.nocamera_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewManager.navigate(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT_HOME);
            }
        });
        // Installs a new add-device toolbar each time the view is created.
        homeActivity.setToolbar(new AddDeviceToolbarFragment());
        return addDeviceView;
    }

    @Override
    public void onResume() {
        networkManager.connect(NetworkController.ConnectMode.CONNECT_AND_REQUEST);
        super.onResume();
        HdcamerasHomeActivity act = (HdcamerasHomeActivity) getActivity();
        act.getCurrentContainer();
        // If the socket is already ready, nothing is forced here, and later connection callbacks
        // decide which view shows.
        if (!(networkManager.isWebSocketReady())) {
            onConnectionStateChanged(ConnectionState.CONNECTING);
        }
    }
}
