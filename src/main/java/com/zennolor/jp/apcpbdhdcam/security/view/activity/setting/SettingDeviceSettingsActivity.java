/*
 * Builds the device-settings list from a device-list JSON response and sends row taps on to a
 * per-kind selection screen. On resume it either reuses the response cached in appSettings or
 * issues request 708, whose reply arrives through handleResponse and is parsed on the handler.
 * handleDeviceListResponse maps each raw deviceKind to an internal type, records which raw kinds
 * are present, and adds rows for those kinds. Registered kinds get clickable rows listed first,
 * and the remaining offered kinds get non-clickable rows after them. Tapping a row stores the
 * chosen kind and its label in appSettings, except where a notice dialog or the thermostat request
 * 1201 comes first; onPrepareDialog and applyTransitionParams share noticeCheckBox for the outdoor
 * motion light notice.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity of device setting
 */
public class SettingDeviceSettingsActivity extends SettingActivity implements View.OnClickListener,AdapterView.OnItemClickListener {


    /**
     * Set by onPrepareDialog when the notice view is inflated and read by applyTransitionParams to
     * persist the checkbox; it stays null until a notice dialog with a custom view has been
     * prepared.
     */
    private CheckBox noticeCheckBox = null;
    /**
     * Receives a new SettingItemAdapter every time a device-list response is parsed, so the rows
     * always reflect the last response handled.
     */
    private ListView deviceList = null;
    private View notRegisteredView;
    private Button okButton;
    /**
     * Registered kinds go into mainItems and unregistered ones into subItems. Both lists are
     * recreated on each parse, and subItems is appended to mainItems before the adapter is built.
     */
    SettingItemAdapter adapter;
    List<SettingItemAdapter.SettingItem> mainItems;
    List<SettingItemAdapter.SettingItem> subItems;
    int listPosition = 0;
    int listOffset = 0;
    /**
     * Row ids for the device kinds; onItemClick switches on them. menuItemId2 and menuItemId13
     * also serve as dialog ids for showTransition, which is why onPrepareDialog and
     * applyTransitionParams compare against menuItemId2.
     */
    protected final int menuItemId1 = 1;
    protected final int menuItemId2 = 2;
    protected final int menuItemId3 = 3;
    protected final int menuItemId4 = 4;
    protected final int menuItemId5 = 5;
    protected final int menuItemId6 = 6;
    protected final int menuItemId7 = 7;
    protected final int menuItemId8 = 8;
    protected final int menuItemId9 = 9;
    protected final int menuItemId10 = 10;
    protected final int menuItemId11 = 11;
    protected final int menuItemId12= 12;
    protected final int menuItemId13 = 13;
    protected final int menuItemId14 = 14;
    protected final int menuItemId15 = 15;
    protected final int menuItemId16 = 16;
    protected final int menuItemId17 = 17;
    protected final int menuItemIdNone = 0;

    /**
     * Creates one row whose "main" value is the label and whose indent holds the menu id. isAlloc
     * decides both clickability and which list the row joins, so a registered kind is tappable and
     * sorted ahead of unregistered ones. Example: with a camera registered, the camera row lands
     * in mainItems and is clickable.
     */
    private void addItem(String name, int id, boolean isAlloc) {

        Map<String, String> list1 = new HashMap<String, String>();
        list1.put("main", name);
        SettingItemAdapter.SettingItem item = new SettingItemAdapter.SettingItem();
        item.setValues(list1);

        item.setEnabled(true);
        item.setIndent(id);

        if (isAlloc) {
            item.setClickable(true);
            mainItems.add(item);
        } else {
            item.setClickable(false);
            subItems.add(item);
        }
    }

    /**
     * The superclass handles the response first, then the parsing is posted to the handler so the
     * list and dialogs are updated from that thread. Only status 200 with a non-null body is
     * parsed; a JSONException is only printed, which leaves the list as it was.
     */
    @Override
    public void handleResponse(final int requestCode, final int status, final JSONObject response, final UiEvent event) {
        super.handleResponse(requestCode, status, response, event);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (status == 200 && response != null) {
                    try {
                        handleDeviceListResponse(requestCode, status, response);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Serves two callers: handleResponse passes the real request code, and onResume passes 0 with
     * a cached response, so cached data always takes the device-list path rather than the
     * thermostat branch. Missing keys read with getInt, getJSONObject or getJSONArray throw
     * JSONException to the caller.
     */
    private void handleDeviceListResponse(int code, int status, JSONObject response) throws JSONException {
        int result = response.getInt("result");
        // 1201: thermostat account info request
        if (code == 1201) {
            String msg = null;
            // A non-zero result shows the thermostat no-access dialog under the id
            // R.string.thermostat; applyTransitionParams later handles its negative button.
            if (result != 0) {
                appController.showTransition(new ViewManager.TransitionRequest(R.string.thermostat, R.string.dialog_title_notice,
                        R.string.thermostat_no_access_msg, new ViewManager.TransitionParams(R.string.ok)));
                return;
            }
            JSONObject data = response.getJSONObject("data");
            if (data != null) {
                // optInt yields 0 when a key is absent, so a reply without userId or locationId
                // still stores 0 and starts the thermostat screen.
                int userId = data.optInt("userId");
                int locationId = data.optInt("locationId");
                appSettings.setThermostatUserId(userId);
                appSettings.setThermostatLocationId(locationId);
                appController.postEvent(UiEvent.START_DEVICE_THERMOSTAT);
                return;
            } else {
                msg = "THERMOSTAT_ACCOUNT_INFO_GET data is null";
            }
            CameraLogger.logErrorTrace(msg);
            updateListVisibility(false);
            return;
        }
        // Device-list failures are only logged; the previous list and visibility are kept.
        if (result != 0) {
            CameraLogger.logErrorTrace("invalid response received:"+result);
            return;
        }
        JSONObject data = response.getJSONObject("data");
        if (data != null) {
            JSONArray deviceArray = data.getJSONArray("devices");

        // deviceKinds holds the mapped internal types, while alloc is keyed by the raw deviceKind.
        // Rows are offered if their type appears in deviceKinds, and alloc decides whether each
        // row is a registered, clickable one.
        ArrayList<Integer> deviceKinds = new ArrayList<Integer>();
        SparseBooleanArray alloc = new SparseBooleanArray();
        // deviceFound only controls whether the list or the not-registered view is shown. Kinds
        // with a minFieldVersion set it only when getDataInterfaceVersion reaches that value, yet
        // their type is still recorded. Example: a keypad (kind 8) with version 300 adds type 7
        // and marks alloc 8, but leaves deviceFound unchanged because 300 < 310.
        boolean deviceFound = false;
        int minFieldVersion;
            for (int i = 0; i < deviceArray.length(); i++) {
                JSONObject obj = deviceArray.getJSONObject(i);
                int kind = obj.getInt("deviceKind");
                // Kinds 4 and 5 both map to type 3, and kinds 16 and 17 both map to type 13, so
                // each pair shares one row.
                int type = 0;
                switch (kind) {
                    case 1:
                        type = 6;
                        break;
                    case 2: // camera
                        JSONObject deviceObj = deviceArray.getJSONObject(i);
                        // The camera's isIndoorCamera flag chooses type 1 or 2. The camera row
                        // itself depends only on alloc 2, so either type leads to the same row.
                        type = deviceObj.getBoolean("isIndoorCamera") ? 1 : 2;
                        deviceFound = true;
                        break;
                    case 132: // HD camera
                        type = 18;
                        deviceFound = true;
                        break;
                    case 6: // motion sensor
                        type = 4;
                        deviceFound = true;
                        break;
                    case 4: // door sensor
                    case 5: // tilt sensor
                        type = 3;
                        deviceFound = true;
                        break;
                    case 3: // smart plug
                        type = 5;
                        deviceFound = true;
                        break;
                    case 8: // keypad
                        minFieldVersion = 310;
                        if(appSettings.getDataInterfaceVersion() >= minFieldVersion){
                            deviceFound = true;
                        }
                        type = 7;
                        break;
                    case 12: // siren
                        minFieldVersion = 300;
                        if(appSettings.getDataInterfaceVersion() >= minFieldVersion){
                            deviceFound = true;
                        }
                        type = 11;
                        break;
                    case 10: // water leak sensor
                        minFieldVersion = 300;
                        if(appSettings.getDataInterfaceVersion() >= minFieldVersion){
                            deviceFound = true;
                        }
                        type = 8;
                        break;
                    case 11: // glass break sensor
                        minFieldVersion = 300;
                        if(appSettings.getDataInterfaceVersion() >= minFieldVersion){
                            deviceFound = true;
                        }
                        type = 9;
                        break;
                    case 9: // keychain remote
                        minFieldVersion = 310;
                        if(appSettings.getDataInterfaceVersion() >= minFieldVersion){
                            deviceFound = true;
                        }
                        type = 10;
                        break;
                    case 13: // battery box
                        minFieldVersion = 310;
                        if(appSettings.getDataInterfaceVersion() >= minFieldVersion){
                            deviceFound = true;
                        }
                        type = 12;
                        break;
                    case 16: // garage door sensor
                    case 17: // other door sensor
                        minFieldVersion = 330;
                        if(appSettings.getDataInterfaceVersion() >= minFieldVersion) {
                            deviceFound = true;
                        }
                        type = 13;
                        break;
                    case 18: // outdoor motion light
                        minFieldVersion = 330;
                        if(appSettings.getDataInterfaceVersion() >= minFieldVersion){
                            deviceFound = true;
                        }
                        type = 14;
                        break;
                    case 20: // smart dimmer
                        minFieldVersion = 340;
                        if(appSettings.getDataInterfaceVersion() >= minFieldVersion){
                            deviceFound = true;
                        }
                        type = 15;
                        break;
                    case 21: // smart switch
                        minFieldVersion = 340;
                        if(appSettings.getDataInterfaceVersion() >= minFieldVersion){
                            deviceFound = true;
                        }
                        type = 16;
                        break;
                    case 14: // repeater
                        type = 17;
                        deviceFound = true;
                        break;
                    case 22: // ceiling fan
                        type = 1001;
                        deviceFound = true;
                        break;
                    default:
                        // An unlisted kind is skipped completely: it adds nothing to deviceKinds
                        // or alloc and cannot set deviceFound.
                        continue;
                }
                deviceKinds.add(type);
                alloc.put(kind, true);
            }
            // Visibility is decided before the rows are built, so when nothing was found and no
            // device is registered, the list is hidden even though its rows are still filled in.
            updateListVisibility(deviceFound);
            mainItems = new ArrayList<SettingItemAdapter.SettingItem>();
            subItems = new ArrayList<SettingItemAdapter.SettingItem>();
            // The camera, window/door, motion sensor and smart plug rows are always added; only
            // their clickability depends on alloc.
            boolean isMain = alloc.get(2) ? true : false;
            addItem(getString(R.string.setting_device_kind_camera), menuItemId1, isMain);
            // The HD camera row appears if an HD camera was reported (type 18) or the HD camera
            // feature is both supported and enabled in appSettings.
            if (deviceKinds.contains(18) || (appSettings.isHdCameraSupported() && appSettings.isHdCameraEnabled())) {
                isMain = alloc.get(132) ? true : false;
                addItem(getString(R.string.hdcam_hd_camera), menuItemId2, isMain);
            }
            isMain = (alloc.get(4) || alloc.get(5)) ? true : false;
            addItem(getString(R.string.setting_device_kind_window_door_sensor), menuItemId3, isMain);
            isMain = alloc.get(6) ? true : false;
            addItem(getString(R.string.setting_device_kind_motion_sensor), menuItemId4, isMain);
            isMain = alloc.get(3) ? true : false;
            addItem(getString(R.string.setting_device_kind_smart_plug), menuItemId5, isMain);

            // Each optional row appears when its type is in the response or
            // isSupportedKindAtVersion accepts it at the given version. Its clickability still
            // comes from the raw kind in alloc, for example type 11 paired with kind 12 for the
            // siren.
            if (deviceKinds.contains(11) || isSupportedKindAtVersion(11, 300)) {
                isMain = alloc.get(12) ? true : false;
                addItem(getString(R.string.setting_device_kind_siren), menuItemId6, isMain);
            }

            if (deviceKinds.contains(8) || isSupportedKindAtVersion(8, 300)) {
                isMain = alloc.get(10) ? true : false;
                addItem(getString(R.string.setting_device_kind_water_leak), menuItemId9, isMain);
            }
            if (deviceKinds.contains(9) || isSupportedKindAtVersion(9, 300)) {
                isMain = alloc.get(11) ? true : false;
                addItem(getString(R.string.setting_device_kind_glass_break), menuItemId8, isMain);
            }
            if (deviceKinds.contains(7) || isSupportedKindAtVersion(7, 310)) {
                isMain = alloc.get(8) ? true : false;
                addItem(getString(R.string.setting_device_kind_keypad), menuItemId10, isMain);
            }
            if (deviceKinds.contains(10) || isSupportedKindAtVersion(10, 310)) {
                isMain = alloc.get(9) ? true : false;
                addItem(getString(R.string.setting_device_kind_keychain_remote), menuItemId7, isMain);
            }
            if(deviceKinds.contains(12) || isSupportedKindAtVersion(12, 310)) {
                isMain = alloc.get(13) ? true : false;
                addItem(getString(R.string.setting_device_kind_battery_box), menuItemId11, isMain);
            }
            if(deviceKinds.contains(13) || isSupportedKindAtVersion(13, 330)) {
                isMain = (alloc.get(16) || alloc.get(17)) ? true : false;
                addItem(getString(R.string.setting_device_kind_garage_otherdoor_sensor), menuItemId12, isMain);
            }
            if(deviceKinds.contains(14) || isSupportedKindAtVersion(14, 330)) {
                isMain = alloc.get(18) ? true : false;
                addItem(getString(R.string.setting_device_kind_outdoor_motion_light), menuItemId13, isMain);
            }
            // The thermostat row depends on no device in the response. It appears whenever the
            // thermostat is enabled, and is clickable only while networkManager reports the base
            // as connected.
            if (appSettings.isThermostatEnabled()) {
                if(networkManager.isBaseConnected()) {
                addItem(getString(R.string.thermostat), menuItemId14, true);
                } else {
                    addItem(getString(R.string.thermostat), menuItemId14, false);
                }
            }
            // Because of the else-if, at most one smart switch row is added under menuItemId15.
            // Type 15 with alloc 20 is checked first, and type 16 with alloc 21 is used only when
            // the first test fails.
            if(deviceKinds.contains(15) || isSupportedKindAtVersion(15, 340)) {
                isMain = alloc.get(20) ? true : false;
                addItem(getString(R.string.smart_switch), menuItemId15, isMain);
            }
            else if(deviceKinds.contains(16) || isSupportedKindAtVersion(16, 340)) {
                isMain = alloc.get(21) ? true : false;
                addItem(getString(R.string.smart_switch), menuItemId15, isMain);
            }
            // The fan and repeater rows are added only when their raw kind is registered, so they
            // never appear greyed out in subItems.
            if (deviceKinds.contains(1001)){
                isMain = alloc.get(22) ? true : false;
                if(isMain) addItem(getString(R.string.e_fan), menuItemId16, isMain);
            }
            if(appSettings.hasDeviceFlag(8) || isSupportedKindAtVersion(17, 350)) {
                isMain = alloc.get(14) ? true : false;
                if(isMain)  addItem(getString(R.string.repeater), menuItemId17, isMain);
            }
            // Appending subItems to mainItems gives the displayed order: registered kinds first,
            // each group in the order the rows were added above.
            if (mainItems.size() > 0 || subItems.size() > 0) {
                mainItems.addAll(subItems);
            }
            // The adapter is built over the merged mainItems list. The list is then positioned
            // from listPosition and listOffset before being refreshed.
            adapter = new SettingItemAdapter(
                    this, 0, mainItems);
            deviceList.setAdapter(adapter);
            deviceList.setSelectionFromTop(listPosition, listOffset);
            adapter.notifyDataSetChanged();
            return;
        }
        // Reached when the data object is null. The not-registered view then shows if appSettings
        // reports no device registered.
        CameraLogger.logErrorTrace("data is null");
        updateListVisibility(false);

    }

    /**
     * The list is hidden only when nothing was found and appSettings reports no registered device.
     * In that state the OK button is enabled so the user can leave; any other combination shows
     * the list.
     */
    private void updateListVisibility(boolean show) {
        if(!show && appSettings.isNoDeviceRegistered()) {
            deviceList.setVisibility(View.GONE);
            notRegisteredView.setVisibility(View.VISIBLE);
            okButton.setEnabled(true);
        } else {
            deviceList.setVisibility(View.VISIBLE);
            notRegisteredView.setVisibility(View.GONE);
        }
    }

    /**
     * The thermostat and HD camera dialogs keep the builder's standard content. Every other dialog
     * id gets the custom view with a visible checkbox and the outdoor motion light notice, and in
     * this class only menuItemId13 reaches here.
     */
    @Override
    public void onPrepareDialog(int type, AlertDialog.Builder dialog) {
        if(type == R.string.thermostat) {
            return;
        }
        if(type == menuItemId2)
            return;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog, null);

        // Keeping the checkbox in a field lets applyTransitionParams read its state after the
        // dialog closes.
        noticeCheckBox = (CheckBox) dialogView.findViewById(R.id.dialog_check);
        noticeCheckBox.setVisibility(View.VISIBLE);

        TextView textView = (TextView) dialogView.findViewById(R.id.dialog_message);
        textView.setText(R.string.notice_outdoor_motion_light);
        dialog.setView(dialogView);
    }

    /**
     * Dispatches on the dialog id given to showTransition. The thermostat dialog acts only on its
     * negative button, and the HD camera notice does nothing.
     */
    @Override
    public void applyTransitionParams(DialogInterface dialog, int which, int id, ViewManager.TransitionParams params) {
        if(id == R.string.thermostat) {
            if(which == DialogInterface.BUTTON_NEGATIVE) {
                appController.postEvent(UiEvent.START_HOMESECURITY_TOP);
            }
            return;
        }
        if(id == menuItemId2)
            return;
        // For the motion light notice, a checked box stores 1, so onItemClick no longer shows the
        // notice on later taps. Navigation to the select screen with kind 18 then follows
        // whichever button closed the dialog.
        if(noticeCheckBox != null && noticeCheckBox.isChecked()) {
            SecuritySettingUtility.setInt(getContentResolver(), "profile_motionlight_notice_checked",1);
        }
        appSettings.putProperty("SelectDeviceKind", 18);
        appSettings.putProperty("SelectDeviceKindStr",
                getString(R.string.setting_device_kind_outdoor_motion_light));
        appController.navigateTo(ScreenId.SETTING_DEVICE_SELECT);
    }

    /**
     * The OK button posts BACK and disables itself, so a second tap cannot post BACK again;
     * updateListVisibility enables it again when the empty view is shown.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        switch (id) {
            case(R.id.button_ok):
                appController.postEvent(UiEvent.BACK);
                okButton.setEnabled(false);
                break;

            default:
                CameraLogger.logErrorTrace("invalid case:" + id);
        }

    }

    /**
     * Only binds the views and listeners. The list is filled later, when onResume supplies or
     * requests the device list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.setting_device_setting);
        setContentView(R.layout.setting_device_setting_activity);
        deviceList = (ListView) findViewById(R.id.device_list);
        deviceList.setOnItemClickListener(this);
        notRegisteredView = findViewById(R.id.devices_not_registered);
        okButton = (Button)findViewById(R.id.button_ok);
        okButton.setOnClickListener(this);

    }

    /**
     * The row id is cast to int and matched against the menu ids stored with each row by addItem.
     * Cases that break out of the switch store kindVal and kindStr and navigate at the end; cases
     * that return early instead show a dialog or send a request.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // kindVal holds the raw deviceKind code sent to the select screen, the same code that
        // alloc is keyed by. Example: the motion sensor row sends 6.
        String kindStr = null; int kindVal = 0;

        switch ((int) id) {
        case menuItemId1:
            kindVal = 2;
            kindStr = getString(R.string.setting_device_kind_camera);
            break;

        case menuItemId2:
            // The HD camera row only shows a notice dialog. onPrepareDialog and applyTransitionParams
            // both return early for menuItemId2, so no navigation follows.
            appController.showTransition(new ViewManager.TransitionRequest(menuItemId2, R.string.dialog_title_notice,
                    R.string.hdcam_device_profile_alert, new ViewManager.TransitionParams(R.string.ok)));
            return;

        case menuItemId3:
            kindVal = 4;
            kindStr = getString(R.string.setting_device_kind_window_door_sensor);
            break;

        case menuItemId4:
            kindVal = 6;
            kindStr = getString(R.string.setting_device_kind_motion_sensor);
            break;

        case menuItemId5:
            kindVal = 3;
            kindStr = getString(R.string.setting_device_kind_smart_plug);
            break;

        case menuItemId6:
            kindVal = 12;
            kindStr = getString(R.string.setting_device_kind_siren);
            break;

        case menuItemId7:
            kindVal = 9;
            kindStr = getString(R.string.setting_device_kind_keychain_remote);
            break;

        case menuItemId8:
            kindVal = 11;
            kindStr = getString(R.string.setting_device_kind_glass_break);
            break;

        case menuItemId9:
            kindVal = 10;
            kindStr = getString(R.string.setting_device_kind_water_leak);
            break;

        case menuItemId10:
            kindVal = 8;
            kindStr = getString(R.string.setting_device_kind_keypad);
            break;

        case menuItemId11:
            kindVal = 13;
            kindStr = getString(R.string.setting_device_kind_battery_box);
            break;

        case menuItemId12:
            kindVal = 16;
            kindStr = getString(R.string.setting_device_kind_garage_otherdoor_sensor);
            break;

        case menuItemId13:
            kindVal = 18;
            kindStr = getString(R.string.setting_device_kind_outdoor_motion_light);
            // show the notice dialog until the user has checked it
            if(SecuritySettingUtility.getInt(getContentResolver(),"profile_motionlight_notice_checked") == Integer.parseInt("0")){
                // -1 is passed as the message because onPrepareDialog sets the notice text itself.
                appController.showTransition(new ViewManager.TransitionRequest(menuItemId13, R.string.dialog_title_notice, -1 ,new ViewManager.TransitionParams(R.string.ok)));
                return;
            }
            break;

        // The thermostat row does not navigate. It sends request 1201, and the thermostat branch
        // of handleDeviceListResponse either shows the no-access dialog or starts the thermostat
        // screen.
        case menuItemId14:
            apiRequest.setRequestId(1201);
            setHttpRequestCommand();
            return;

        // Both smart switch variants share menuItemId15, and this tap always sends kind 21.
        case menuItemId15:
            kindVal = 21;
            kindStr = getString(R.string.smart_switch);
            break;

        case menuItemId16:
            kindVal = 22;
            kindStr = getString(R.string.e_fan);
            break;

        case menuItemId17:
            kindVal = 14;
            kindStr = getString(R.string.repeater);
            break;

        // This case uses the button's view id instead of a menu id and mirrors onClick: it posts
        // BACK and disables the button.
        case R.id.button_ok:
            appController.postEvent(UiEvent.BACK);
            okButton.setEnabled(false);
            return;

        default:
            CameraLogger.logErrorTrace("invalid case:" + (int) id);
            return;

        }

        // Stores the selected kind and label in appSettings before navigating; these properties
        // are the only values passed to SETTING_DEVICE_SELECT here.
        appSettings.putProperty("SelectDeviceKind", kindVal);
        appSettings.putProperty("SelectDeviceKindStr", kindStr);
        appController.navigateTo(ScreenId.SETTING_DEVICE_SELECT);
    }

    /**
     * updateListVisibility(true) first shows the list and hides the empty view. The cached
     * response is then parsed at once with code 0 and status 200; when there is none, request 708
     * is sent and its reply arrives through handleResponse.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateListVisibility(true);
        JSONObject response = appSettings.getResponseJson();
        if(response == null ) {
            // 708: device list request
            apiRequest.setRequestId(708);
            setHttpRequestCommand();
            return;
        }
        try {
            handleDeviceListResponse(0, 200, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
