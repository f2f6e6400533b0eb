/*
 * Lists the registered devices of the kind stored under "SelectDeviceKind", asks for confirmation
 * when one is tapped, and deregisters it. The list is rebuilt from the "devices" array in
 * apiRequest on every resume. A tap stores the device's kind and number in apiRequest, which
 * requestDeregistration reads back. The flow then either sends an HTTP request answered through
 * handleResponse, or, for an HD camera, dispatches a UI event that is finished in verifyLink. The
 * deregisteringHdCamera and deregisteringMyDevice flags carry state between these asynchronous
 * callbacks, and selectedPosition must index the adapter and deviceObjects alike.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmRemoteState;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingDeregistrationSelectActivity extends SettingActivity implements AdapterView.OnItemClickListener {

    /**
     * Raw JSON of each listed device, in the same order as the adapter rows, so a click position
     * indexes both; every removal must be applied to both lists at the same index.
     */
    private ArrayList<JSONObject> deviceObjects;
    /**
     * Set in onResume from SelectDeviceKind and used as the confirm dialog title and the
     * completion transition title; it stays 0 until a known kind has been seen.
     */
    private int titleResId;
    private AlertDialog confirmDialog3;
    private ListView deviceListView;
    private TwoLineSettingAdapter deviceAdapter;
    /**
     * Set when an HD camera removal is started through CAMERA_COMMON_SETTING_DISP instead of an
     * HTTP request; verifyLink checks it to finish that removal.
     */
    private boolean deregisteringHdCamera;
    /**
     * Set when this phone deregisters itself and is not the last device; cleared once UNREGISTER
     * is raised, either in handleDeregistrationResponse or in updateCounter.
     */
    private boolean deregisteringMyDevice = false;
    private int selectedPosition;

    /**
     * Rebuilds the rows from apiRequest "devices", keeping entries whose kind passes
     * isMatchingDeviceKind; for example, selecting kind 7 lists kinds 7 and 1. Repeaters are built
     * entirely by loadRepeaterDeviceList.
     */
    private void loadDeviceList(int selectDeviceKind) {
        List<TwoLineSettingAdapter.TwoLineItem> list = new ArrayList<>();
        deviceObjects = new ArrayList<>();
        // A true result means the repeater list and adapter are already in place, so the general
        // loop must not run.
        if (loadRepeaterDeviceList()) {
            return;
        }
        try {
            JSONArray devices = (JSONArray) apiRequest.get("devices");
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.getJSONObject(i);
                int deviceKind = device.getInt("deviceKind");
                // The item is created before the kind filter, so it is simply dropped for devices
                // that are skipped.
                TwoLineSettingAdapter.TwoLineItem item = new TwoLineSettingAdapter.TwoLineItem();

                if (!isMatchingDeviceKind(selectDeviceKind, deviceKind)) {
                    continue;
                }
                deviceObjects.add(device);
                int deviceAreaNo;
                // A battery box is listed under the area of the device connected to it
                if (deviceKind == 13) {
                    int connDeviceKind = device.getInt("connectedDeviceKind");
                    // Connected kind 255 maps to area 31, giving a bare name; kind 0 maps to 255,
                    // giving the base unit label; any other kind uses the connected device's area.
                    if (connDeviceKind == 255) {
                        deviceAreaNo = 31;
                    } else if (connDeviceKind == 0) {
                        deviceAreaNo = 255;
                    } else {
                        deviceAreaNo = device.getInt("connectedDeviceAreaNo");
                    }
                } else {
                    deviceAreaNo = device.getInt("deviceAreaNo");
                }

                String name = device.getString("deviceName");
                // Kinds 1, 7 and 132 show only the name, with a default when it is empty. For kind
                // 1 the default number is deviceNo minus 10, floored at 1: deviceNo 12 gives 2,
                // and deviceNo 5 gives 1.
                switch (deviceKind) {
                    case 1:
                        if (name.isEmpty()) {
                            name = getString(R.string.default_handset_name, Math.max(1, device.getInt("deviceNo") - 10));
                        }
                        item.title = name;
                        break;
                    case 7:
                        if (name == null || name.isEmpty()) {
                            name = getString(R.string.setting_device_kind_smartphone);
                        }
                        item.title = name;
                        break;
                    case 132:
                        if (name == null || name.isEmpty()) {
                            name = getString(R.string.hdcam_hd_camera);
                        }
                        item.title = name;
                        break;
                    default:
                        // Area 31 or kind 9 shows the bare name, area 255 shows the base unit
                        // label with the name as subtitle, and any other area shows its area name
                        // with the name as subtitle.
                        if ((deviceAreaNo == 31) || (deviceKind == 9)) {
                            item.title = name;
                        } else if (deviceAreaNo == 255) {
                            item.title = getString(R.string.base_unit) + " :";
                            item.subtitle = name;
                        } else {
                            item.title = apiRequest.getDeviceAreaName(deviceAreaNo) + " :";
                            item.subtitle = name;
                        }
                        break;
                }
                list.add(item);
            }
            // The adapter is set only after the whole loop succeeds; on JSONException nothing is
            // set, so the list stays as onResume cleared it.
            deviceAdapter = new TwoLineSettingAdapter(this, 0, list);
            deviceListView.setAdapter(deviceAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when SelectDeviceKind is not 14, or when the devices array or an entry is
     * null, so that the caller runs its general loop. Otherwise it lists only kind 14 entries and
     * returns true.
     */
    private boolean loadRepeaterDeviceList() {
        if ((int) apiRequest.get("SelectDeviceKind") != 14) {
            return false;
        }
        try {
            List<TwoLineSettingAdapter.TwoLineItem> list = new ArrayList<>();
            deviceObjects = new ArrayList<>();
            JSONArray devices = (JSONArray) apiRequest.get("devices");
            if (devices == null) {
                return false;
            }
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.getJSONObject(i);
                if (device == null) {
                    return false;
                }
                int deviceKind = device.getInt("deviceKind");
                if (deviceKind != 14) {
                    continue;
                }
                deviceObjects.add(device);
                int deviceAreaNo = device.getInt("deviceAreaNo");
                String name = device.getString("deviceName");
                TwoLineSettingAdapter.TwoLineItem item = new TwoLineSettingAdapter.TwoLineItem();
                // Uses the same title rules as the default branch in loadDeviceList.
                if ((deviceAreaNo == 31) || (deviceKind == 9)) {
                    item.title = name;
                } else if (deviceAreaNo == 255) {
                    item.title = getString(R.string.base_unit) + " :";
                    item.subtitle = name;
                } else {
                    item.title = apiRequest.getDeviceAreaName(deviceAreaNo) + " :";
                    item.subtitle = name;
                }
                list.add(item);
            }
            deviceAdapter = new TwoLineSettingAdapter(this, 0, list);
            deviceListView.setAdapter(deviceAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * OK starts requestDeregistration and Cancel dismisses the dialog;
     * setCanceledOnTouchOutside(false) keeps a touch outside the dialog from dismissing it.
     */
    private void showDeregistrationConfirm() {
        confirmDialog3 = new AlertDialog.Builder(this)
                .setTitle(titleResId)
                .setMessage(R.string.setting_deregistration_check)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        requestDeregistration();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        confirmDialog3.dismiss();
                    }
                })
                .create();
        confirmDialog3.setCanceledOnTouchOutside(false);
        confirmDialog3.show();
    }

    /**
     * Reads the deviceKind and deviceNo that onItemClick stored. An HD camera (132) takes no HTTP
     * path: the flag and the event hand completion over to verifyLink.
     */
    private void requestDeregistration() {
        int deviceKind = (int) apiRequest.get("deviceKind");
        int deviceNo = (int) apiRequest.get("deviceNo");
        if (deviceKind == 132) {
            deregisteringHdCamera = true;
            screenController.dispatchEvent(UiEvent.CAMERA_COMMON_SETTING_DISP);
            screenController.showProgress();
            return;
        }
        if (deviceKind == 7) {
            // The phone's own number is turned into its decimal text and then parsed as hex before
            // comparing. For example, own number 12 becomes "12", which parses to 18, so it
            // matches deviceNo 18.
            String smartPhoneDeviceNo = String.valueOf(modelInterface.getOwnNumber());
            if (deviceNo == Integer.parseInt(smartPhoneDeviceNo, 16)) {
                apiRequest.put("DeregistrationMyDevice", Boolean.valueOf(true));
                // When this is the last device the flag stays false, so a success response takes
                // the normal completion path instead of raising UNREGISTER.
                if (!featureCheck.isLastDevice()) {
                    deregisteringMyDevice = true;
                }
            } else {
                apiRequest.put("DeregistrationMyDevice", Boolean.valueOf(false));
            }
        }
        try {
            // The body carries only deviceKind and deviceNo, and it must be in apiRequest under
            // RequestData before setHttpRequestCommand is called.
            JSONObject body = new JSONObject();
            body.put("deviceKind", deviceKind);
            body.put("deviceNo", deviceNo);
            apiRequest.put("RequestData", (Object) body);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        screenController.showProgress();
        setHttpRequestCommand();
    }

    /**
     * A result of 0 is success. Any other value hides progress and shows system_busy for kinds 1
     * and 7, or error_string_08 for other kinds.
     */
    private void handleDeregistrationResponse(int requestId, JSONObject response) throws JSONException {
        int result = response.getInt("result");
        if (result == 0) {
            // Deregistering this phone keeps the progress indicator up. While Viana is connected,
            // the flag stays set so that updateCounter can complete the unregister; otherwise the
            // unregister completes here.
            if (deregisteringMyDevice) {
                if (featureCheck.isVianaConnected()) {
                    screenController.dispatchEvent(UiEvent.VIANA_DISCONNECT);
                } else {
                    deregisteringMyDevice = false;
                    int curDeviceNo = apiRequest.getCurrentDeviceNo();
                    apiRequest.setCurrentDeviceNo(curDeviceNo);
                    homeNavigator.remoteStateChanged(HdvcmRemoteState.State.UNREGISTER);
                }
                return;
            }
            screenController.hideProgress();
            // Both lists drop the same index so that later clicks still map rows to the right
            // JSON.
            deviceAdapter.removeItem(selectedPosition);
            deviceObjects.remove(selectedPosition);
            appController.showTransition(new TransitionRequest(
                    titleResId,
                    R.string.setting_completed,
                    new TransitionParams(
                            R.string.ok,
                            ScreenId.SETTING_DEREGISTRATION,
                            true
                    )
            ));
            // backRunnable runs 2000 ms after the completion transition is shown.
            handler.postDelayed(backRunnable, 2000);
        } else {
            screenController.hideProgress();
            CameraLogger.logErrorTrace("invalid response received:" + result);
            int deviceKind = (int) apiRequest.get("deviceKind");
            int errorMessageId;
            switch (deviceKind) {
                case 1:
                case 7:
                    errorMessageId = R.string.system_busy;
                    break;
                default:
                    errorMessageId = R.string.error_string_08;
                    break;
            }
            appController.showTransition(new TransitionRequest(
                    R.string.setting_error, errorMessageId,
                    new TransitionParams(
                            R.string.ok,
                            ScreenId.SETTING_DEREGISTRATION,
                            true
                    )
            ));
        }
    }

    /**
     * Matches the exact kind, plus four one-way pairs: 4 lists 5, 7 lists 1, 16 lists 17 and 21
     * lists 20. Selecting 5 does not list kind 4.
     */
    private boolean isMatchingDeviceKind(int selectDeviceKind, int deviceKind) {
        if (selectDeviceKind == deviceKind) {
            return true;
        } else if (selectDeviceKind == 4 &&
                deviceKind == 5) {
            return true;
        } else if (selectDeviceKind == 7 &&
                deviceKind == 1) {
            return true;
        } else if (selectDeviceKind == 16 &&
                deviceKind == 17) {
            return true;
        } else if (selectDeviceKind == 21 &&
                deviceKind == 20) {
            return true;
        }
        return false;
    }

    @Override
    public void updateCounter(int result, int errFactor) {
        CameraLogger.logInfo("result is " + result + ". errFactor=" + errFactor);
        if (result != 0) {
            screenController.hideProgress();
            screenController.showErrorById(errFactor);
            return;
        }
        int currentState = featureCheck.getConnectType();
        if ((currentState == 0 || currentState == 4) && deregisteringMyDevice) {
            screenController.showProgress();
            int curDeviceNo = apiRequest.getCurrentDeviceNo();
            apiRequest.setCurrentDeviceNo(curDeviceNo);
            homeNavigator.remoteStateChanged(HdvcmRemoteState.State.UNREGISTER);
            deregisteringMyDevice = false;
        } else {
            screenController.hideProgress();
        }
    }

    @Override
    public void handleResponse(final int requestId, final int code, final JSONObject response, UiEvent nextEvent) {
        // Work is posted to uiHandler so the UI is touched from that handler's thread. Only code
        // 200 with a non-null body is handled, and any other response is passed over here.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if ((code == 200) && (response != null)) {
                    try {
                        handleDeregistrationResponse(code, response);
                    } catch (JSONException e) {
                        screenController.hideProgress();
                        e.printStackTrace();
                    }
                    return;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarLayout(false, true);
        setActionBarTitle(R.string.setting_deregistration);
        setContentView(R.layout.setting_deregistration_select_activity);
        deviceListView = (ListView) findViewById(R.id.device_list);
        deviceListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        try {
            JSONObject item = deviceObjects.get(i);
            int deviceKind = item.getInt("deviceKind");
            int deviceNo = item.getInt("deviceNo");
            apiRequest.put("deviceKind", Integer.valueOf(deviceKind));
            apiRequest.put("deviceNo", Integer.valueOf(deviceNo));
            selectedPosition = i;
            showDeregistrationConfirm();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the adapter first means that a failed load leaves an empty list rather than
        // stale rows.
        deviceListView.setAdapter(null);
        int selectDeviceKind = (int) apiRequest.get("SelectDeviceKind");
        loadDeviceList(selectDeviceKind);
        switch (selectDeviceKind) {
            case 2:
                titleResId = R.string.setting_device_kind_camera;
                break;
            case 4:
                titleResId = R.string.setting_device_kind_window_door_sensor;
                break;
            case 8:
                titleResId = R.string.setting_device_kind_keypad;
                break;
            case 9:
                titleResId = R.string.setting_device_kind_keychain_remote;
                break;
            case 12:
                titleResId = R.string.setting_device_kind_siren;
                break;
            case 3:
                titleResId = R.string.setting_device_kind_smart_plug;
                break;
            case 6:
                titleResId = R.string.setting_device_kind_motion_sensor;
                break;
            case 10:
                titleResId = R.string.setting_device_kind_water_leak;
                break;
            case 11:
                titleResId = R.string.setting_device_kind_glass_break;
                break;
            case 132:
                titleResId = R.string.hdcam_hd_camera;
                break;
            case 7:
                titleResId = R.string.setting_device_kind_telephone;
                break;
            case 13:
                titleResId = R.string.setting_device_kind_battery_box;
                break;
            case 16:
                titleResId = R.string.setting_device_kind_garage_otherdoor_sensor;
                break;
            case 18:
                titleResId = R.string.setting_device_kind_outdoor_motion_light;
                break;
            case 14:
                titleResId = R.string.repeater;
                break;
            case 21:
                titleResId = R.string.smart_switch;
                break;
            case 22:
                titleResId = R.string.e_fan;
                break;
            default:
                // An unknown kind is logged and returns before the subtitle is set, so titleResId
                // keeps its previous value.
                CameraLogger.logErrorTrace("invalid case:" + selectDeviceKind);
                return;
        }
        setActionBarSubTitle(titleResId);
    }

    @Override
    public void verifyLink() {
        // If the device number is still found in apiRequest after the camera step,
        // HDCAM_DEREGISTRATION_FROM_SETTING is dispatched and the method returns without calling
        // super, with the flag still set. Otherwise it shows completion, clears the flag, and
        // falls through to super.verifyLink.
        if (deregisteringHdCamera) {
            screenController.hideProgress();
            deviceAdapter.removeItem(selectedPosition);
            deviceObjects.remove(selectedPosition);

            int deviceNo = (int) apiRequest.get("deviceNo");
            if (apiRequest.findDeviceIndex(deviceNo) != -1) {
                screenController.dispatchEvent(UiEvent.HDCAM_DEREGISTRATION_FROM_SETTING);
                return;
            }
            appController.showTransition(new TransitionRequest(
                    titleResId,
                    R.string.setting_completed,
                    new TransitionParams(
                            R.string.ok,
                            ScreenId.SETTING_DEREGISTRATION,
                            true
                    )
            ));
            handler.postDelayed(backRunnable, 2000);
            deregisteringHdCamera = false;
        }
        super.verifyLink();
    }
}
