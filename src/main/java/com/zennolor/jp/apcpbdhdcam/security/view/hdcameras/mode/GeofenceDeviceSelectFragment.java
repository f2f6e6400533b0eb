/*
 * Shows which smartphones take part in geofence judgment and sends the user's choice to the
 * camera. On view creation it sends request 30413. A successful reply fills the toggle list from
 * appState's access location info, with names looked up in the smartphone list JSON. Toggling a
 * row may open a confirmation dialog or start a 60-second location fix, and pendingIndex carries
 * the toggled row into the dialog and location callbacks. Pressing OK sends request 30609 with the
 * selected IDs. On success it stores them as the last response and replaces this fragment with
 * GeofenceSettingFragment.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives row toggles from DeviceListAdapter and socket, dialog and location results from the
 * HdcamerasModeFragment base class.
 */
public class GeofenceDeviceSelectFragment extends HdcamerasModeFragment implements DeviceListAdapter.OnDeviceToggleListener {

    private DeviceListAdapter deviceAdapter;
    private ListView deviceList;
    private View cardLayout;
    /**
     * Row position whose outcome waits on a dialog or a location result; -1 means none.
     */
    private int pendingIndex = -1;
    /**
     * Null whenever no location timeout is running, so cancelLocationTimeout can be called at any
     * time.
     */
    private CountDownTimer locationTimer = null;

    /**
     * Must run before setupDeviceList, which uses deviceList and cardLayout.
     */
    private void bindViews(View view) {
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        deviceList = (ListView) view.findViewById(R.id.list_mobile_device);
        cardLayout = view.findViewById(R.id.layout_card);
    }

    /**
     * Sizes the ListView to the full height of its rows, so the list itself does not scroll. For
     * example, three rows of 120 px with a 2 px divider give 120*3 + 2*2 = 364 px.
     */
    private void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            if (listItem != null) {
                // Zero for both specs is MeasureSpec.UNSPECIFIED, so each row reports its natural
                // height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    public static GeofenceDeviceSelectFragment newInstance() {
        return new GeofenceDeviceSelectFragment();
    }

    /**
     * Called only after a successful 30413 reply. The adapter is attached before setListViewHeight
     * runs, because that method reads it back from the ListView.
     */
    private void setupDeviceList() {
        deviceAdapter = new DeviceListAdapter(getActivity(), buildDeviceList());
        deviceList.setAdapter(deviceAdapter);
        setListViewHeight(deviceList);
        deviceAdapter.setListener(this);
        deviceAdapter.updateItems(buildDeviceList());
        cardLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only 30413 and 30609 are sent; any other code returns without sending. 30413 carries no
     * body, while 30609 carries the current selection, which may be null when no access location
     * info exists.
     */
    private void sendRequestByCode(int code) {
        int request = 0;
        JSONObject msgObj = null;

        switch (code) {
            case 30413:
                request = 30413;
                break;
            case 30609:
                request = 30609;
                msgObj = buildSmartphoneRequest();
                break;
            default:
                return;
        }

        sendCommand(request, msgObj);
    }

    /**
     * Searches smartphoneArray linearly for the entry whose smartphoneID equals number. Returns ""
     * when none matches, or when the JSON or its parts are missing, since both exceptions fall
     * through to the final return.
     */
    private String getSmartphoneName(int number) {
        CameraLogger.logTrace("[Geofence] getSmartphoneName(" + number + ")");
        int n = 0;
        String name = "";
        try {
            JSONObject synDevJson = appState.readSmartphoneListJson(appState.getBaseVianaId());
            JSONArray jsonArray;
            jsonArray = synDevJson.getJSONArray("smartphoneArray");
            while (n < jsonArray.length()) {
                if (number == jsonArray.getJSONObject(n).optInt("smartphoneID")) {
                    name = jsonArray.getJSONObject(n).optString("smartphoneName");
                    CameraLogger.logTrace("[Geofence] getSmartphoneName : " + name);
                    break;
                }
                n++;
            }
            return name;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Builds one row per ID in accessLocationSmartphoneID that has a known name, marked selected
     * when the ID also appears in smartphoneID. For example, all=[1,2,3] and selected=[2], with no
     * name for 3, gives rows (1, off) and (2, on). A JSONException returns the rows built so far.
     */
    private List<DeviceListAdapter.Device> buildDeviceList() {
        List<DeviceListAdapter.Device> devices = new ArrayList<>();

        try {
            JSONObject alldevices = appState.getAccessLocationInfo(false);

            if (alldevices != null) {
                JSONArray allSmartphoneIDArray;
                JSONArray selectedSmartphoneIDArray;
                allSmartphoneIDArray = alldevices.getJSONArray("accessLocationSmartphoneID");
                if (allSmartphoneIDArray == null) {
                    return devices;
                }

                if (allSmartphoneIDArray.length() != 0) {
                    selectedSmartphoneIDArray = alldevices.getJSONArray("smartphoneID");
                    for (int i = 0 ; i < allSmartphoneIDArray.length() ; i ++) {
                        int number = allSmartphoneIDArray.getInt(i);
                        String deviceName = getSmartphoneName(number);
                        boolean selected = false;
                        // Rows without a name are dropped, so adapter positions need not match
                        // indexes in the source array.
                        if (TextUtils.isEmpty(deviceName)) {
                            continue;
                        }

                        for(int j = 0 ; j < selectedSmartphoneIDArray.length() ; j ++) {
                            if (number == selectedSmartphoneIDArray.getInt(j)) {
                                selected = true;
                                break;
                            }
                        }
                        devices.add(new DeviceListAdapter.Device(deviceName, number, selected));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return devices;
    }

    private void showMaxSmartphoneDialog() {
        applyCameraStatus(new HdcamerasDialogFactory(
                HdcamerasDialogFactory.DialogType.DIA160_SMARTPHONE_USE_FOR_JUDGMENT_OF_GEOFENCE_IS_MAXIMUM));
    }

    /**
     * Uses the copy that getAccessLocationInfo(true) returns and replaces its smartphoneID with
     * the IDs of the currently selected rows, in adapter order.
     */
    private JSONObject buildSmartphoneRequest() {
        JSONObject text3;
        JSONArray smartphoneIDArray;

        if (appState.getAccessLocationInfo(true) != null) {
            text3 = appState.getAccessLocationInfo(true);

            smartphoneIDArray = new JSONArray();
            for (int i = 0 ; i < deviceAdapter.getCount() ; i++) {
                if (deviceAdapter.getItemAt(i).isSelected()) {
                    smartphoneIDArray.put(deviceAdapter.getItemAt(i).getNumber());
                }
            }

            try {
                text3.put("smartphoneID", smartphoneIDArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return text3;
        } else {
            return null;
        }
    }

    /**
     * Mirrors buildSmartphoneRequest but on getAccessLocationInfo(false). It runs only after the
     * camera accepted 30609, so the stored last response matches what was sent.
     */
    private void saveSmartphoneSelection() {
        JSONObject text3;
        JSONArray smartphoneIDArray;
        if (appState.getAccessLocationInfo(false) != null) {

            text3 = appState.getAccessLocationInfo(false);

            smartphoneIDArray = new JSONArray();
            for (int i = 0 ; i < deviceAdapter.getCount() ; i++) {
                if (deviceAdapter.getItemAt(i).isSelected()) {
                    smartphoneIDArray.put(deviceAdapter.getItemAt(i).getNumber());
                }
            }

            try {
                text3.put("smartphoneID", smartphoneIDArray);
                appState.setLastResponse(text3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void refreshView() {
        replaceFragment(GeofenceSettingFragment.newInstance(), true);
    }

    @Override
    public void onToggle(int position, boolean isOn) {

        if (isOn) {
            if (deviceAdapter.getItemAt(position).getNumber() == ModelInterface.getInstance().getOwnNumberInBase(CameraSettings.getInstance().getInUseBaseNo())) {
                deviceAdapter.getItemAt(position).setSelected(false);
                return;
            }
            /* The target is other : 171 */
            applyCameraStatus(new HdcamerasDialogFactory(
                    HdcamerasDialogFactory.DialogType.DIA171_OTHER_SMARTPHONE_GEOFENCE_OFF));
        } else {
            if (deviceAdapter.getItemAt(position).getNumber() != ModelInterface.getInstance()
                    .getOwnNumberInBase(CameraSettings.getInstance().getInUseBaseNo())) {
                deviceAdapter.getItemAt(position).setSelected(false);
                return;
            }
            /* The target is own number: GPS case. */
            if (!appState.isOwnNumberInCameraArray() && appState.countEnabledBaseUnits() >= 4) {
                /* At least 4 smartphones are enabled: 160 */
                showMaxSmartphoneDialog();
                return;
            }
            if (!TextUtils.isEmpty(appState.getGpsMode())) {
                deviceAdapter.getItemAt(position).setSelected(true);
                appState.setFlagDU(true);
                return;
            }
            /* Start GPS case */
            CameraLogger.logTrace("[Geofence] Start Get Location(dummy).");
            showDisconnected();
            startLocationTimeout();
            getModeActivity().startLocationTracking();
        }
        // Reached only by the dialog-171 and location-start branches, whose callbacks read this
        // index.
        pendingIndex = position;

    }

    @Override
    public void onDialogClick(DialogInterface dialog, int which) {
        // The super call runs first because the dialogTag3 compared below comes from the base
        // class.
        super.onDialogClick(dialog, which);
        if (dialogTag3.equals(HdcamerasDialogFactory.DialogType.DIA160_SMARTPHONE_USE_FOR_JUDGMENT_OF_GEOFENCE_IS_MAXIMUM.name())) {
            deviceAdapter.notifyDataSetChanged();
            return;
        }
        if (dialogTag3.equals(HdcamerasDialogFactory.DialogType.DIA171_OTHER_SMARTPHONE_GEOFENCE_OFF.name())) {
            // Positive confirms the change and leaves the phone unselected; any other button
            // restores it as selected.
            if (pendingIndex < deviceAdapter.getCount()) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    deviceAdapter.getItemAt(pendingIndex).setSelected(false);
                } else {
                    deviceAdapter.getItemAt(pendingIndex).setSelected(true);
                }
                deviceAdapter.notifyDataSetChanged();
            }
            pendingIndex = -1;
            return;
        }
        if (!dialogTag3.equals(HdcamerasDialogFactory.DialogType.DIA182_GEOFENCE_OFF.name())) {
            return;
        }
        // Dialog 182 follows a location result of 0 or 1 in setProgress3 and unselects the row
        // that started the fix.
        deviceAdapter.getItemAt(pendingIndex).setSelected(false);
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSocketResult(WebSocketMessage msg, int result) {
        // Any nonzero result skips the per-request handling and passes the message to
        // applyDeviceInfo.
        if (result != 0) {
            hideProgress();
            applyDeviceInfo(msg);
            return;
        }
        int code = msg.getRequestCode();
        switch (code) {
            case 30609:
                hideProgress();
                saveSmartphoneSelection();
                replaceFragment(GeofenceSettingFragment.newInstance(), true);
                break;
            case 30413:
                hideProgress();
                setupDeviceList();
                break;
            case 30613:
                CameraLogger.logTrace("receive ID_REQ_GET_GEOFENCE_SETTING is ignore.");
                break;
            default:
                CameraLogger.logTrace("Invalid case.");
                break;
        }
    }

    /**
     * Cancels any earlier timer first, so only one timeout runs. The interval equals the duration,
     * so the timer serves only as a 60-second deadline, and onTick does nothing.
     */
    protected void startLocationTimeout() {
        cancelLocationTimeout();
        locationTimer = new CountDownTimer(60000L, 60000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                CameraLogger.logTrace("[Geofence] Stop Get Location. (TIME OUT)");
                hideProgress();
                // Clears locationTimer so a later start or cancel does not act on a finished
                // timer.
                cancelLocationTimeout();
                getModeActivity().stopLocationUpdates();
                getModeActivity().resetLocationState();
            }
        };
        locationTimer.start();
    }

    @Override
    public void setProgress3(int i) {
        getModeActivity().stopLocationUpdates();
        cancelLocationTimeout();
        getModeActivity().resetLocationState();
        switch (i) {
            case 0:
                // no break
            case 1:
                applyCameraStatus(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA182_GEOFENCE_OFF));
                break;
            case -1:
                deviceAdapter.getItemAt(pendingIndex).setSelected(true);
                pendingIndex = -1;
                break;
            default:
                // do nothing
                break;
        }
    }

    protected void cancelLocationTimeout() {
        if (locationTimer != null) {
            locationTimer.cancel();
            locationTimer = null;
        }
    }

    @Override
    public void showEmpty() {
        CameraLogger.logTrace("[Geofence] Stop Get Location. (Success)");
        hideProgress();
        cancelLocationTimeout();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // stopBlinkTimer is called on every click before the button id is checked, so it runs even
        // for other views.
        if (!stopBlinkTimer() || v.getId() != R.id.btn_ok) {
            return;
        }
        sendRequestByCode(30609);
        showDisconnected();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.hdcameras_geofence_setting_select_mobile_devices_fragment_2, container, false);
        ActionBarFactory factory = new ActionBarFactory();
        factory.createActionBar(getActivity(), ActionBarFactory.ActionBarScreen.MODE_CONTROL_SELECT_MOBILE_DEVICES);
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the window background and light status bar icons each time this view is created.
        getActivity().getWindow().getDecorView().
                setBackground(getResources().getDrawable(R.drawable.hdcameras_background_03_drawable));
        getActivity().getWindow().getDecorView().
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        showDisconnected();
        // Asks for the data that setupDeviceList needs; the list is built only when the 30413
        // reply succeeds.
        sendRequestByCode(30413);
        bindViews(view);
    }
}
