/*
 * Provides one text-entry screen that is reused for five IP settings and six port-forward entries,
 * with the page chosen by the fragment's tag, which must be the name of a SettingPage constant.
 * When the view is built, the tag is parsed into settingType, and then the title, the keyboard
 * type and character filters, and the current value are set up in that order. IP-type values are
 * read from and written into the JSON object held in the app settings extra "HdcamNetworkSetting".
 * Port values are read from "userPortX" extras and written to separate "userPortXEdit" extras. For
 * the listed pages, OK saves and Cancel does not, and both return to IP_SETTINGS or
 * PORT_FORWARDING.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting.HNC800HdcamSettingActivity.SettingPage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Fragment makes it possible to edit several parameters.
 */
public class EnterSettingFragment extends BaseHdcamSettingFragment implements View.OnClickListener, View.OnFocusChangeListener {

    private TextView titleView;
    private EditText inputField;
    private Button okButton;
    private Button cancelButton;

    /**
     * The match pattern tests whether the typed text holds any character other than a digit or a
     * dot, and the second pattern removes each such character.
     */
    private final String invalidCharPattern = "[^0-9\\.]";
    private final String invalidCharMatchPattern = ".*[^0-9\\.]+.*";

    /**
     * Parsed from the tag in onCreateView; every switch on it below needs that step to have run
     * first.
     */
    private SettingPage settingType;
    /**
     * Null when the extra is absent; IP values then load as empty and are not saved.
     */
    private JSONObject settingsJson;


    public static EnterSettingFragment newInstance(){
        EnterSettingFragment _return = new EnterSettingFragment();
        return _return;
    }

    private String getStoredValue(String key){
        // Returns "" both when no settings object was loaded and when the key is absent, so the
        // field starts blank in either case.
        if((settingsJson == null)){
            return "";
        }

        return settingsJson.optString(key, "");
    }

    private void saveValue(String key){
        // With no settings object the typed text is dropped, yet onClick still navigates back
        // afterwards.
        if(settingsJson != null) {
            try {
                // Stores the text as typed; nothing here checks that it forms a valid address.
                settingsJson.put(key, inputField.getText().toString());
            } catch(JSONException ex){
                ex.printStackTrace();
            }
        }
    }


    private void applyTitle(){
        // Pages that are not listed keep the title text from the layout.
        switch(settingType){
            case SETTING_IP_SETTING_IP_FRAGMENT:
                titleView.setText(R.string.enter_ip_address);
                break;

            case SETTING_IP_SETTING_GATEWAY_FRAGMENT:
                titleView.setText(R.string.enter_default_gateway);
                break;

            case SETTING_IP_SETTING_SUBNET_FRAGMENT:
                titleView.setText(R.string.enter_subnet_mask);
                break;

            case SETTING_IP_SETTING_DNS1_FRAGMENT:
                titleView.setText(R.string.enter_dns1);
                break;

            case SETTING_IP_SETTING_DNS2_FRAGMENT:
                titleView.setText(R.string.enter_dns2);
                break;

            case EDIT_PORT_FORWARD_A:
            case EDIT_PORT_FORWARD_B:
            case EDIT_PORT_FORWARD_C:
            case EDIT_PORT_FORWARD_D:
            case EDIT_PORT_FORWARD_E:
            case EDIT_PORT_FORWARD_F:
                // All six port pages share one title, so the page letter is not shown.
                titleView.setText(R.string.hdcam_settings_enter_code_fragment);
                break;

        }
    }


    /**
     * Load parameter only from saved value.
     * No API request will be sent.
     */
    public void loadValue(){
        // Fetched again on every call, and saveValue later writes into this same reference.
        settingsJson = (JSONObject) appSettings.getExtra("HdcamNetworkSetting");

        switch(settingType){

            case SETTING_IP_SETTING_IP_FRAGMENT:
                inputField.setText(getStoredValue("ipAddress"));
                break;

            case SETTING_IP_SETTING_GATEWAY_FRAGMENT:
                inputField.setText(getStoredValue("gateway"));
                break;

            case SETTING_IP_SETTING_SUBNET_FRAGMENT:
                inputField.setText(getStoredValue("subnetMask"));
                break;

            case SETTING_IP_SETTING_DNS1_FRAGMENT:
                inputField.setText(getStoredValue("dnsserver1"));
                break;

            case SETTING_IP_SETTING_DNS2_FRAGMENT:
                inputField.setText(getStoredValue("dnsserver2"));
                break;

            case EDIT_PORT_FORWARD_A:
                // The extra is cast to String, so it must hold a String or be absent.
                inputField.setText((String)appSettings.getExtra("userPortA"));
                break;

            case EDIT_PORT_FORWARD_B:
                inputField.setText((String)appSettings.getExtra("userPortB"));
                break;

            case EDIT_PORT_FORWARD_C:
                inputField.setText((String)appSettings.getExtra("userPortC"));
                break;

            case EDIT_PORT_FORWARD_D:
                inputField.setText((String)appSettings.getExtra("userPortD"));
                break;

            case EDIT_PORT_FORWARD_E:
                inputField.setText((String)appSettings.getExtra("userPortE"));
                break;

            case EDIT_PORT_FORWARD_F:
                inputField.setText((String)appSettings.getExtra("userPortF"));
                break;

        }
    }


    public void navigateBack(){
        SettingPage nextPage;

        // navigate back to appropriate screen of various
        switch(settingType){

            case SETTING_IP_SETTING_IP_FRAGMENT:
            case SETTING_IP_SETTING_GATEWAY_FRAGMENT:
            case SETTING_IP_SETTING_SUBNET_FRAGMENT:
            case SETTING_IP_SETTING_DNS1_FRAGMENT:
            case SETTING_IP_SETTING_DNS2_FRAGMENT:
                nextPage = SettingPage.IP_SETTINGS;
                break;

            case EDIT_PORT_FORWARD_A:
            case EDIT_PORT_FORWARD_B:
            case EDIT_PORT_FORWARD_C:
            case EDIT_PORT_FORWARD_D:
            case EDIT_PORT_FORWARD_E:
            case EDIT_PORT_FORWARD_F:
                nextPage = SettingPage.PORT_FORWARDING;
                break;

            // Any other page stays on screen, since there is no target for it.
            default:
                return;
        }
        switchScreen(nextPage);
    }


    @Override
    public SettingPage getSettingType() {
        // Reads the tag again instead of using settingType, so it works even before onCreateView
        // has set that field.
        SettingPage currentPage = SettingPage.valueOf(getTag());

        // Return back to appropriate screen of various
        switch (currentPage){

            case EDIT_PORT_FORWARD_A:
            case EDIT_PORT_FORWARD_B:
            case EDIT_PORT_FORWARD_C:
            case EDIT_PORT_FORWARD_D:
            case EDIT_PORT_FORWARD_E:
            case EDIT_PORT_FORWARD_F:
                return SettingPage.PORT_FORWARDING;

            case SETTING_IP_SETTING_IP_FRAGMENT:
            case SETTING_IP_SETTING_GATEWAY_FRAGMENT:
            case SETTING_IP_SETTING_SUBNET_FRAGMENT:
            case SETTING_IP_SETTING_DNS1_FRAGMENT:
            case SETTING_IP_SETTING_DNS2_FRAGMENT:
            // Any page that is not a port page, including an unlisted one, maps to IP_SETTINGS;
            // navigateBack instead stays put for unlisted pages.
            default:
                return SettingPage.IP_SETTINGS;

        }
    }

    @Override
    public void onClick(View v) {
        // Read before the switch so the port cases can store it directly.
        String value = inputField.getText().toString();

        switch(v.getId()) {
            case R.id.ok_setting_enter_fragment:
                // store input value
                switch (settingType) {
                    case SETTING_IP_SETTING_IP_FRAGMENT:
                        saveValue("ipAddress");
                        break;

                    case SETTING_IP_SETTING_GATEWAY_FRAGMENT:
                        saveValue("gateway");
                        break;

                    case SETTING_IP_SETTING_SUBNET_FRAGMENT:
                        saveValue("subnetMask");
                        break;

                    case SETTING_IP_SETTING_DNS1_FRAGMENT:
                        saveValue("dnsserver1");
                        break;

                    case SETTING_IP_SETTING_DNS2_FRAGMENT:
                        saveValue("dnsserver2");
                        break;

                    case EDIT_PORT_FORWARD_A:
                        // Ports go to the userPortAEdit key, not the userPortA key that loadValue
                        // reads from.
                        appSettings.putExtra("userPortAEdit", value);
                        break;

                    case EDIT_PORT_FORWARD_B:
                        appSettings.putExtra("userPortBEdit", value);
                        break;

                    case EDIT_PORT_FORWARD_C:
                        appSettings.putExtra("userPortCEdit", value);
                        break;

                    case EDIT_PORT_FORWARD_D:
                        appSettings.putExtra("userPortDEdit", value);
                        break;

                    case EDIT_PORT_FORWARD_E:
                        appSettings.putExtra("userPortEEdit", value);
                        break;

                    case EDIT_PORT_FORWARD_F:
                        appSettings.putExtra("userPortFEdit", value);
                        break;

                    default:
                        // On a page that is not listed, OK neither saves nor navigates.
                        return;
                }

                navigateBack();
                break;

            case R.id.cancel_setting_enter_fragment:
                // Cancel returns without writing anything.
                navigateBack();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hnc800_setting_enter_setting_fragment, container, false);

        titleView = v.findViewById(R.id.title_setting_enter_fragment);
        inputField = v.findViewById(R.id.edit_setting_enter_fragment);
        okButton = v.findViewById(R.id.ok_setting_enter_fragment);
        cancelButton = v.findViewById(R.id.cancel_setting_enter_fragment);

        inputField.setOnFocusChangeListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // valueOf throws if the tag is not exactly the name of a SettingPage constant, so the
        // fragment must be added with such a tag.
        settingType = SettingPage.valueOf(getTag());
        // The title, input setup and value loading all use the bound views and settingType, so
        // these calls must stay after the lookups and this assignment.
        applyTitle();

        // configure how it makes to input
        configureInput();

        // display those data currently used.
        loadValue();

        return v;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(!hasFocus){
            if(v.getId() != R.id.edit_setting_enter_fragment){
                // Move cursor to end of string as focus move out.
                inputField.setSelection(inputField.getText().toString().length());
            }
        }
    }


    /**
     * Configure how it makes to input.
     */
    public void configureInput(){
        SettingPage currentPage = SettingPage.valueOf(getTag());

        InputFilter[] filters = null;
        int inputType = InputType.TYPE_NULL;

        switch(currentPage){
            case SETTING_IP_SETTING_IP_FRAGMENT:
            case SETTING_IP_SETTING_GATEWAY_FRAGMENT:
            case SETTING_IP_SETTING_SUBNET_FRAGMENT:
            case SETTING_IP_SETTING_DNS1_FRAGMENT:
            case SETTING_IP_SETTING_DNS2_FRAGMENT:
                // A text keyboard is used so that the dot can be typed.
                inputType = InputType.TYPE_CLASS_TEXT;
                inputType |= InputType.TYPE_TEXT_VARIATION_FILTER;

                filters = new InputFilter[]{
                        new InputFilter.LengthFilter(15),
                        new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                                if (String.valueOf(source).matches(invalidCharMatchPattern)) {
                                    return source.toString().replaceAll(invalidCharPattern, "");
                                }

                                return null;
                            }
                        }};
                break;

            case EDIT_PORT_FORWARD_A:
            case EDIT_PORT_FORWARD_B:
            case EDIT_PORT_FORWARD_C:
            case EDIT_PORT_FORWARD_D:
            case EDIT_PORT_FORWARD_E:
            case EDIT_PORT_FORWARD_F:
                // Number keyboard with a five-character limit; 65535, the largest port number, has
                // five digits.
                inputType = InputType.TYPE_CLASS_NUMBER;
                inputType |= InputType.TYPE_NUMBER_VARIATION_NORMAL;

                filters = new InputFilter[]{
                        new InputFilter.LengthFilter(5)};
                break;

            default:
                break;
        }

        inputField.setInputType(inputType);
        inputField.setFilters(filters);
    }


}
