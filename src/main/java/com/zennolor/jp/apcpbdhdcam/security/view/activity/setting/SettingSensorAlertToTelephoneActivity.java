/*
 * Screen for the telephone alert settings, shown in two variants chosen by the view manager's
 * screen state: the sensor alert variant with an arm mode choice, and the device notification
 * variant with an outage judgement time instead. On resume it either sends a pending destination
 * registration or, when no reply is cached in appState under "AlertToTelephone", requests the
 * current settings with type 610 or 720. handleResponse caches the reply and passes it to
 * handleSettingsResponse, which fills the switch, arm mode label and five destination rows.
 * Changes to the switch, arm mode or judgement time go out through sendSettings or
 * applyTransitionParams. Tapping a destination row stores its slot, name and number in appState
 * and then opens the register screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingSensorAlertToTelephoneActivity extends SettingActivity implements View.OnClickListener {

    /**
     * arm mode setting
     * 0: disabled, 1: stay mode, 2: arm mode
     */
    private int               pstnSetting;
    /**
     * Holds the choice made in the arm mode dialog. applyTransitionParams copies it into pstnSetting only
     * when it differs.
     */
    private int               tmpPstnSetting;
    // ui objects
    private ImageView         pstnSwitchImage;
    private LinearLayout      armModeLayout;
    private TextView          armModeMainText;
    private TextView          armModeSubText;
    private TextView          telephoneNumberText;
    private TextView          bubTelephoneNumberText;
    private TextView          telephoneSettingSubMessage;
    private LinearLayout      telephoneSettingLayout;
    private LinearLayout      bubTelephoneSettingLayout;
    private LinearLayout      outageTimeLayout;
    private TextView          outageTimeLabelText;
    private TextView          outageTimeValueText;
    /**
     * One row per destination slot, added in onCreate in the order name1 to name5; its size, five,
     * bounds the loops over the response and over destinationList.
     */
    private List<TextView>    destinationViews = new ArrayList<>();

    // judgement time
    private int judgementTime = 30;

    private NumberPicker outagePicker;
    /**
     * Both colours are read from resources in onCreate and applied by setControlsEnabled.
     */
    private int          disabledTextColor;
    private int          normalTextColor;

    // destinations
    private List<JSONObject> destinationList = new ArrayList<JSONObject>();
    /**
     * Local name and number per slot, indexed 0 to 4 in step with destinationViews;
     * requestSettings replaces both arrays with the ones held by appState.
     */
    private String[]         destinationNames = new String[5];
    private String[]         destinationNumbers = new String[5];

    /**
     * Only looked up and labelled in the device notification variant.
     */
    private TextView         toggleLabel;

    /**
     * Stores a destination's name and number in the settings and locally.
     *
     * @param aTimeNo
     * @param aPstnName
     * @param aPstnNumber
     */
    private void buildTimeSlots(int aTimeNo, String aPstnName, String aPstnNumber) {
        CameraLogger.logTrace("index:" + aTimeNo + ", pstnName:" + aPstnName + ", pstnNumber:" + aPstnNumber);
        // Writes to appState first so that the shared settings and the local arrays hold the same
        // pair for slot aTimeNo; aTimeNo outside the array bounds throws on the array stores.
        appState.setPstnDestination(aTimeNo, aPstnName, aPstnNumber);
        destinationNames[aTimeNo] = aPstnName;
        destinationNumbers[aTimeNo] = aPstnNumber;
    }

    private void setupArmModeDialog(AlertDialog.Builder aBuilder) {
        CharSequence[] pstnSettingStrings = {
                getString(R.string.setting_alert_to_telephone_arm),
                getString(R.string.setting_alert_to_telephone_arm_at_home)
        };

        // Starting the pending choice from the current setting means that confirming without a tap
        // leaves them equal, so applyTransitionParams sends nothing.
        tmpPstnSetting = pstnSetting;
        // Maps the setting to a list position: setting 2 is item 0 (arm), setting 1 is item 1 (arm
        // at home), and any other value, 0 included, gives position 2, which lies outside the two
        // items.
        int armMode = 2;
        if (tmpPstnSetting == 2) {
            armMode = 0;
        }
        else if (tmpPstnSetting == 1) {
            armMode = 1;
        }
        else {
            armMode = 2;
        }
        aBuilder.setSingleChoiceItems(pstnSettingStrings, armMode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reverses the position mapping above: item 0 gives setting 2 and item 1 gives
                // setting 1.
                if (which == 2) {
                    tmpPstnSetting = 0;
                }
                else if (which == 1) {
                    tmpPstnSetting = 1;
                }
                else {
                    tmpPstnSetting = 2;
                }

                CameraLogger.logTrace("which:" + which + ", mTmpPstnSetting:" + tmpPstnSetting);
            }
        });
    }

    /**
     * send command
     */
    private void requestSettings() {
        // Reloads the local name and number arrays from appState before the read, so
        // clearChangedDestination later compares the response against the stored numbers.
        destinationNames = appState.getBaseDetails();
        destinationNumbers = appState.getCameraDetails();
        // Read request type: 610 for the sensor variant and 720 for the device notification
        // variant; handleSettingsResponse only reads data for these two types.
        int selectTypeId=610;
        if (viewManager.getScreenState() == ScreenId.SETTING_DEVICE_BUB_NOTIFICATION) {
            selectTypeId=720;
        }
        appState.setSelectedIndex(selectTypeId);
        setHttpRequestCommand();
    }

    /**
     * Builds "[n] : text" for a row. When both strings are non-empty the number argument is shown;
     * otherwise the name argument, or the bracketed "none" text when the name is empty. For
     * example aNo 3, name "Home", number "" gives "[3] : Home".
     */
    private String buildDestinationLabel(int aNo, String aPstnName, String aPstnNumber){
        String strNone = "(" + getString(R.string.setting_time_setting_none) + ")";
        String strName = "";
        if (aPstnNumber.isEmpty() || aPstnName.isEmpty()) {
            if(aPstnName.isEmpty()) {
                strName = strNone;
            }
            else {
                strName = aPstnName;
            }
        }
        else {
            strName = aPstnNumber;
                    
        }
    
        return "[" + aNo + "] : " + strName;
    }

    private void clearChangedDestination (int aIndex, String aPstnNumber) {
        // Blanks slot aIndex when the reply's number is null or differs from the stored one, so a
        // name kept for an old number is dropped; an equal number leaves the slot as it is.
        if (aPstnNumber == null || !aPstnNumber.equals(destinationNumbers[aIndex])) {
            buildTimeSlots(aIndex, "", "");
        }
    }

    /**
     * handle settings event
     *
     * @param statusCode
     * @param camera_info
     * @throws JSONException
     */
    private void handleSettingsResponse(int statusCode, JSONObject camera_info) throws JSONException {
        int result = camera_info.getInt("result");
        // A non-zero result reads no data: the screen falls back to setting 1 with the switch on
        // and the controls usable.
        if (result != 0) {
            CameraLogger.logErrorTrace("invalid response received:" + result);
            pstnSetting = 1;
            // The arm mode row is hidden in the device variant, so its text is set only on the
            // sensor screen.
            if (viewManager.getScreenState() == ScreenId.SETTING_SENSOR_ALEART_TO_TELEPHONE) {
                armModeSubText.setText(getString(R.string.setting_alert_to_telephone_arm_at_home));
            }
            pstnSwitchImage.setImageResource(R.drawable.bt_on);
            setControlsEnabled(false);

            return;
        }
        
        CameraLogger.logTrace("mSecurityModelInterface.getSettingReqCode():" + appState.getTypeId());
        // Replies to the two read types carry settings data; any other type id leads to a fresh
        // read through requestSettings.
        if (appState.getTypeId() == 610 || appState.getTypeId() == 720) {

            JSONObject data = camera_info.getJSONObject("data");
            
            if (viewManager.getScreenState() == ScreenId.SETTING_DEVICE_BUB_NOTIFICATION) {
                // The device variant gets a boolean callSetting, mapped to 1 or 0, and a missing
                // key counts as false. The sensor variant reads the integer pstnSetting, which may
                // be 0, 1 or 2.
                pstnSetting = data.optBoolean("callSetting") ? 1 : 0;
            }
            else {
                pstnSetting = data.getInt("pstnSetting");
            }
            
            // Off greys out and disables the controls; any non-zero setting makes them usable.
            if (pstnSetting == 0) {
                pstnSwitchImage.setImageResource(R.drawable.bt_off);
                setControlsEnabled(true);
            }
            else {
                pstnSwitchImage.setImageResource(R.drawable.bt_on);
                setControlsEnabled(false);
            }

            updatePstnLabel();
            destinationList.clear();

            // A missing destinationList throws JSONException, which handleResponse catches after
            // the switch and label are already updated.
            JSONArray datas = data.getJSONArray("destinationList");

            // Loops over the five rows, not the array length; an array with fewer entries throws
            // at getJSONObject, and rows after that point keep their old text.
            int size = destinationViews.size();
            for (int i = 0; i < size; i++) {
                JSONObject destination = datas.getJSONObject(i);
                destinationList.add(destination);

                String pstnNumber = CameraSettings.getStringOrDefault(destination, "number", "");
                clearChangedDestination(i, pstnNumber);
                String pstnName = CameraSettings.getStringOrDefault(destination, "name", "");
                // An empty name keeps the name already stored for the slot, which is "" if
                // clearChangedDestination just blanked it.
                if (!pstnName.isEmpty()) {
                    destinationNames[i] = pstnName;
                }
                
                // Names longer than 16 characters keep their first 16, e.g. a 20-character name
                // loses its last 4.
                if (destinationNames[i].length() > 16) {
                    destinationNames[i] = destinationNames[i].substring(0, 16);
                }
                String info = buildDestinationLabel(i + 1, pstnNumber, destinationNames[i]);
                destinationViews.get(i).setText(info);
            }
            
            if (viewManager.getScreenState() == ScreenId.SETTING_DEVICE_BUB_NOTIFICATION) {
                // Without the key, judgementTime keeps its previous value, 30 before any reply
                // sets it.
                if (data.has("judgementTime")) {
                    judgementTime =  data.getInt("judgementTime");
                    outageTimeValueText.setText(judgementTime + " " + getString(R.string.setting_min));    
                }
            }

        }
        else {
            requestSettings();
        }
    }

    private void setupOutageTimeDialog(int id, AlertDialog.Builder aBuilder) {
        View settingsView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_number_picker, null);

        // Replaces the placeholder picker made in onCreate. applyTransitionParams reads this one.
        outagePicker = (NumberPicker) settingsView.findViewById(R.id.number_picker_min);

        // Only minutes are edited, so the seconds picker and its label are hidden.
        NumberPicker secondPicker = (NumberPicker) settingsView.findViewById(R.id.number_picker_sec);
        secondPicker.setVisibility(View.GONE);

        TextView secondsPickerText = (TextView) settingsView.findViewById(R.id.number_picker_sec_text);
        secondsPickerText.setVisibility(View.GONE);

        // The picker allows 1 to 15 minutes and starts at the current judgementTime.
        int min = 1;
        int max = 15;

        outagePicker.setMinValue(min);
        outagePicker.setMaxValue(max);
        outagePicker.setValue(judgementTime);

        aBuilder.setView(settingsView);
    }
    
    private void sendSettings(boolean hasPickName) {


        updatePstnLabel();

        // Builds the write request from destinationList and pstnSetting, then hands it to the HTTP
        // request tab.
        JSONArray destinationSetting = new JSONArray();
        JSONObject data = new JSONObject();
        try {

            // Destinations go into the request only after a read has filled destinationList;
            // otherwise only the switch setting is sent, plus a judgementTime of 1 in the device
            // variant.
            if (destinationList.size() > 0) {
                for (int i = 0; i < destinationViews.size(); i++) {
                    JSONObject destination = destinationList.get(i);
                    // Each name is cut to 32 bytes of UTF-8 and put back into the same object held
                    // in destinationList, so the list is updated in place.
                    destinationNames[i] = truncateUtf8(destinationNames[i], 32);
                    destination.put("name" , destinationNames[i]);
                    // With hasPickName, the slot chosen on the register screen gets the name and
                    // number that screen left in appState; no is 1-based, so no 3 is index 2.
                    if (hasPickName) {
                        int no = (Integer) appState.getExtra2("no");
                        String name, number;
                        int index = no - 1;
                        if (i == index) {
                            name = (String) appState.getExtra2("PstnName");
                            // Cut to 16 characters first, then to 32 bytes by truncateUtf8.
                            if (name.length() > 16) {
                                name = name.substring(0, 16);
                            }
                            name = truncateUtf8(name, 32);
                            destination.put("name" , name);
                            number = (String) appState.getExtra2("number");
                            destination.put("number" , number);
                            buildTimeSlots(i, name, number);
                            String info = buildDestinationLabel(no, number, name);
                            destinationViews.get(i).setText(info);
                        }
                    }
                    buildTimeSlots(i, "", "");
                    destinationSetting.put(destination);
                }

                data.put("destinationList", destinationSetting);
            }


            // Drops the reply cached by handleResponse under this key.
            appState.putProperty("AlertToTelephone", null);
            
            if (viewManager.getScreenState() == ScreenId.SETTING_DEVICE_BUB_NOTIFICATION) {
                if (destinationList.size() <= 0) {
                    data.put("judgementTime", 1);
                }
                
                // Any non-zero setting is sent as callSetting true.
                data.put("callSetting", pstnSetting != 0);
                
                // Write request type: 719 for the device variant and 611 for the sensor variant.
                appState.setSelectedIndex(719);
            }
            else {
                data.put("pstnSetting", pstnSetting);
                appState.setSelectedIndex(611);
            }
            
            appState.setCameraInfo(data);
            // The request goes out through the view manager's HTTP_REQUEST tab, using the
            // cameraInfo and selected index set just above.
            viewManager.selectTab(UiEvent.HTTP_REQUEST);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Select destinations
     * 
     * @param nNo
     */
    public void selectDestination(int nNo) {
        // Does nothing until a read has filled destinationList.
        if( destinationList.size() <= 0 ) {
            return;
        }
        
        // The slot is stored 1-based; sendSettings(true) turns it back into an index with no - 1
        // when the register screen returns.
        appState.putProperty("no", Integer.valueOf(nNo + 1));
        appState.putProperty("PstnName", destinationNames[nNo]);

        JSONObject destination = destinationList.get(nNo);
        appState.putProperty("number", CameraSettings.getStringOrDefault(destination, "number", ""));
        
        // Opens the register screen that matches the current variant.
        if (viewManager.getScreenState() == ScreenId.SETTING_DEVICE_BUB_NOTIFICATION) {
            viewManager.setView(ScreenId.SETTING_BUB_ALERT_REGISTER);
        }
        else {
            viewManager.setView(ScreenId.SETTING_SENSOR_ALERT_REGISTER);
        }
        
    }

    @Override
    public void handleResponse(final int aIndex, final int statusCode, final JSONObject response, final UiEvent e) {
        super.handleResponse(aIndex, statusCode, response, e);
        // The view updates run through uiHandler because they touch the views.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Replies with any status other than 200, or with no body, are ignored.
                if (statusCode == 200 && response != null) {
                    try {

                        // Only replies with data are cached, and onResume skips the read while a
                        // cached reply exists.
                        if (response.has("data")) {
                            appState.putProperty("AlertToTelephone", response);
                        }
                        handleSettingsResponse(statusCode, response);
                    }
                    catch (JSONException ex) {

                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Display the dialogs for settings
     */
    @Override
    public void onPrepareDialog(int id, AlertDialog.Builder aBuilder) {
        // Dialog ids are the clicked view ids passed in the requests built by onClick.
        switch (id) {

        // Set the arm mode
            case R.id.arm_mode_setting:
                setupArmModeDialog(aBuilder);
                break;
            case R.id.layout_outage_judgement_time:
                setupOutageTimeDialog(id, aBuilder);
                break;
            default:
                CameraLogger.logErrorTrace("invalid dialog kind:" + id);
                break;
        }
    }

    @Override
    public void applyTransitionParams(DialogInterface dialog, int button, int aKind, TransitionParams aParams) {

        switch (aKind) {
            case R.id.arm_mode_setting:
                CameraLogger.logTrace("mPstnSetting:" + pstnSetting + ", mTmpPstnSetting:" + tmpPstnSetting);
                // Sends only when the dialog choice differs, so confirming the current mode again
                // sends nothing.
                if (pstnSetting != tmpPstnSetting) {
                    pstnSetting = tmpPstnSetting;
                    sendSettings(false);
                }
                break;

            case R.id.layout_outage_judgement_time: {
                // Returns before the super call when there is no picker.
                if (outagePicker == null) {
                    return;
                }
                // clearFocus commits a value typed into the picker's text field before getValue
                // reads it.
                outagePicker.clearFocus();
                int min = outagePicker.getValue();
                outageTimeValueText.setText(min + " " + getString(R.string.setting_min));

                // Only the judgement time is sent here, plus callSetting when no destinations are
                // loaded; type 719 is used because this row is clickable only in the device
                // variant.
                JSONObject data = new JSONObject();
                try {
                    data.put("judgementTime", min);
                    if (destinationList.size() <= 0) {
                        data.put("callSetting", pstnSetting != 0);
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                }
                appState.setCameraInfo(data);

                appState.setSelectedIndex(719);
                setHttpRequestCommand();
            }
                break;

            default:
                CameraLogger.logErrorTrace("invalid dialog kind:" + aKind);
                break;
        }
        super.applyTransitionParams(dialog, button, aKind, aParams);
    }

    public void updatePstnLabel() {
        String str;
        // Values outside 0 to 2 leave the label text as it is.
        switch (pstnSetting) {
            case 0:
                armModeSubText.setText("");
                break;
            case 1: {
                str = getString(R.string.setting_alert_to_telephone_arm_at_home);
                armModeSubText.setText(str);
            }
                break;
            case 2:
                str = getString(R.string.setting_alert_to_telephone_arm);
                armModeSubText.setText(str);
                break;
            default:
                break;
        }
    }

    // true greys out and disables the controls, false restores them
    public void setControlsEnabled (boolean aEnable) {
        if(aEnable) {
            armModeMainText.setTextColor(disabledTextColor);
            telephoneNumberText.setTextColor(disabledTextColor);
            telephoneSettingSubMessage.setTextColor(disabledTextColor);
            outageTimeValueText.setTextColor(disabledTextColor);
            outageTimeLabelText.setTextColor(disabledTextColor);
            bubTelephoneNumberText.setTextColor(disabledTextColor);
            
            armModeLayout.setEnabled(false);
            telephoneNumberText.setEnabled(false);
            outageTimeLayout.setEnabled(false);
            
            // Disabled rows deliver no clicks, so selectDestination cannot run while the switch is
            // off.
            for (TextView view:destinationViews){
                view.setTextColor(disabledTextColor); 
                view.setEnabled(false);
            }
        }
        else{
            armModeMainText.setTextColor(normalTextColor);
            telephoneNumberText.setTextColor(normalTextColor);
            telephoneSettingSubMessage.setTextColor(normalTextColor);
            outageTimeValueText.setTextColor(normalTextColor);
            outageTimeLabelText.setTextColor(normalTextColor);
            bubTelephoneNumberText.setTextColor(normalTextColor);
            
            armModeLayout.setEnabled(true);
            telephoneNumberText.setEnabled(true);
            outageTimeLayout.setEnabled(true);
            
            for (TextView view:destinationViews){
                view.setTextColor(normalTextColor); 
                view.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.arm_mode_setting: {
                // Both rows open a confirm dialog whose id is the row id; onPrepareDialog builds
                // its content and applyTransitionParams applies the result.
                TransitionParams params = new TransitionParams(R.string.ok);
                TransitionRequest request = new TransitionRequest(id, R.string.setting_arm_mode, -1, params);
                showConfirmDialog(request);
                return;
            }
            case R.id.layout_outage_judgement_time: {
                TransitionParams params = new TransitionParams(R.string.ok);
                TransitionRequest request = new TransitionRequest(id, R.string.setting_outage_judgement_time, -1, params);
                showConfirmDialog(request);
                return;
            }
            case R.id.switch_pstn:
                // Any non-zero setting, 2 included, turns off to 0; turning on always picks 1 (arm
                // at home). The new value is sent at once.
                if (pstnSetting != 0) {
                    pstnSetting = 0;
                    pstnSwitchImage.setImageResource(R.drawable.bt_off);
                    setControlsEnabled(true);
                }
                else {
                    pstnSetting = 1;
                    pstnSwitchImage.setImageResource(R.drawable.bt_on);
                    setControlsEnabled(false);
                }
                sendSettings(false);
                return;
            case R.id.name1:
                selectDestination(0);
                return;
            case R.id.name2:
                selectDestination(1);
                return;
            case R.id.name3:
                selectDestination(2);
                return;
            case R.id.name4:
                selectDestination(3);
                return;
            case R.id.name5:
                selectDestination(4);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // The theme is set before super.onCreate so that it is in place before the content view is
        // inflated.
        if (viewManager.getScreenState() == ScreenId.SETTING_DEVICE_BUB_NOTIFICATION) {
            super.setTheme(R.style.hmdect2lineTheme);
        }
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_sensor_alert_to_telephone_activity);
        
        if (viewManager.getScreenState() == ScreenId.SETTING_DEVICE_BUB_NOTIFICATION){
            setActionBarLayout(false, true);
            setActionBarTitle(R.string.setting_device_setting);
            setActionBarSubTitleText((String) appState.getExtra2("SelectDeviceKindStr"));
            
            toggleLabel = (TextView) findViewById(R.id.label_toggle_button);
            toggleLabel.setText(R.string.setting_notification_call);
            
        }
        else {
            setActionBarTitle(R.string.setting_sensor_alert_to_telephone);
        }
        
            
        // init the ui objects
        pstnSwitchImage = (ImageView) findViewById(R.id.switch_pstn);
        armModeLayout = (LinearLayout) findViewById(R.id.arm_mode_setting);
        armModeMainText = (TextView) findViewById(R.id.arm_mode_setting_main);
        armModeSubText = (TextView) findViewById(R.id.arm_mode_setting_sub);
        telephoneSettingLayout = (LinearLayout) findViewById(R.id.layout_telephone_setting);
        bubTelephoneSettingLayout = (LinearLayout) findViewById(R.id.layout_bub_telephone_setting);
        telephoneNumberText = (TextView) findViewById(R.id.telephone_number_text);
        bubTelephoneNumberText = (TextView) findViewById(R.id.bub_telephone_number_text);
        telephoneSettingSubMessage = (TextView) findViewById(R.id.telephone_setting_sub_message);
        outageTimeLayout = (LinearLayout) findViewById(R.id.layout_outage_judgement_time);
        outageTimeLabelText = (TextView) findViewById(R.id.txt_outage_jugdement_time);
        outageTimeValueText = (TextView) findViewById(R.id.value_outage_jugdement_time);
        
        TextView name1 = (TextView) findViewById(R.id.name1);
        TextView name2 = (TextView) findViewById(R.id.name2);
        TextView name3 = (TextView) findViewById(R.id.name3);
        TextView name4 = (TextView) findViewById(R.id.name4);
        TextView name5 = (TextView) findViewById(R.id.name5);

        destinationViews.add(name1);
        destinationViews.add(name2);
        destinationViews.add(name3);
        destinationViews.add(name4);
        destinationViews.add(name5);
        
        disabledTextColor = getResources().getColor(R.color.hmdect_text_disable);
        normalTextColor = getResources().getColor(R.color.hmdect_text_gray);

        // register  the click listener
        armModeLayout.setOnClickListener(this);
        pstnSwitchImage.setOnClickListener(this);
        name1.setOnClickListener(this);
        name2.setOnClickListener(this);
        name3.setOnClickListener(this);
        name4.setOnClickListener(this);
        name5.setOnClickListener(this);

        outagePicker = new NumberPicker(this);
        
        // The device variant hides the arm mode row and the standard telephone layout, and shows
        // the outage time row, its sub message and the device telephone layout; the outage row
        // gets its click listener only here.
        if (viewManager.getScreenState() == ScreenId.SETTING_DEVICE_BUB_NOTIFICATION) {
            armModeLayout.setVisibility(View.GONE);
            
            outageTimeLayout.setVisibility(View.VISIBLE);
            outageTimeLayout.setOnClickListener(this);
            telephoneSettingSubMessage.setVisibility(View.VISIBLE);
            telephoneSettingLayout.setVisibility(View.GONE);
            bubTelephoneSettingLayout.setVisibility(View.VISIBLE);
            
        }
        
        // Clears any cached reply so that onResume, which runs after onCreate, issues a fresh
        // read.
        appState.putProperty("AlertToTelephone", null);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        CameraLogger.logTrace("onCreateOptionsMenu()");
        int id = 0;
        // One delete item with id 0 in group 1, disabled until onPrepareOptionsMenu finds a filled
        // slot.
        menu.add(1, id, 0, R.string.setting_select_delete);
        menu.setGroupEnabled(1, false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            // Item 0 opens the delete screen that matches the current variant.
            case 0:{
                if (viewManager.getScreenState() == ScreenId.SETTING_DEVICE_BUB_NOTIFICATION) {
                    viewManager.setView(ScreenId.SETTING_BUB_ALERT_DELETE);
                }
                else {
                    viewManager.setView(ScreenId.SETTING_SENSOR_ALERT_DELETE);
                }
                return true;
            }

            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        menu.setGroupEnabled(1, false);
        // Enables the item when any loaded slot has a non-empty number or stored name, stopping at
        // the first one found.
        for(int i = 0; i < destinationList.size(); i++) {
            JSONObject destination = destinationList.get(i);
            String pstnNumber = CameraSettings.getStringOrDefault(destination, "number", "");
            String pstnName = destinationNames[i];
            if (!pstnNumber.isEmpty()||!pstnName.isEmpty()) {
                CameraLogger.logTrace("pstnNumber:"+pstnNumber);
                CameraLogger.logTrace("pstnName:"+pstnName);
                menu.setGroupEnabled(1, true);
                break;
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public void onResume() {

        super.onResume();
        // A true IsRegiter flag means the register screen has just chosen a destination: its
        // values are sent and the flag reset so they are sent once. Otherwise settings are read
        // only when no reply is cached.
        Boolean isRegiser = (Boolean) appState.getExtra2("IsRegiter");
        CameraLogger.logTrace("isRegiser:"+isRegiser);
        if (isRegiser!=null&&isRegiser) {
            sendSettings(true);
            appState.putProperty("IsRegiter", false);
        }else{
            if (appState.getExtra2("AlertToTelephone")==null) {
                requestSettings();
            }
        }

    }

}
