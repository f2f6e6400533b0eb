/*
 * Lets the user edit one network value at a time: an IP address, gateway, subnet mask, DNS server
 * or forwarded port. The current screen id from uiController picks the value, the title text, the
 * input rules and where the result is stored. onCreate sets up the title and input rules first,
 * then fills the field from the shared settings object. OK writes the text back, either through a
 * dedicated Wi-Fi setter or as a key in the setting JSON. OK, Cancel and the Back key then all
 * switch to the parent screen for the same screen id.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.setting;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import org.json.JSONException;
import org.json.JSONObject;

public class HNC800SettingEnterActivity extends SettingBaseActivity implements View.OnClickListener, View.OnFocusChangeListener
{
    private TextView titleView;
    private EditText editView;
    private Button okButton;
    private Button cancelButton;

    /**
     * Input rules are set up before the field is prefilled, because EditText.setText runs the
     * installed InputFilters and so the stored text passes through the same length and character
     * rules as typed text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hnc800_setting_enter);

        titleView = (TextView)findViewById(R.id.title);
        editView = (EditText)findViewById(R.id.edit);
        okButton = (Button)findViewById(R.id.ok);
        cancelButton = (Button)findViewById(R.id.cancel);

        editView.setOnFocusChangeListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        setupInputField();
        startOutsideHouseConnection();
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            // The setting JSON may be null when nothing has been stored yet; a fresh object is
            // used so that put() has a target and setSettingJson receives a non-null object.
            JSONObject json = settings.getSettingJson();

            // The text is read once, before the button id is checked, and is stored exactly as
            // typed; the input filters are the only check on its content.
            String value = editView.getText().toString();

            if(json == null)
            {
                json = new JSONObject();
            }

            switch(v.getId())
            {
                case R.id.ok:
                    // The screen id decides where the value goes: Wi-Fi screens write through
                    // dedicated setters and leave the JSON unchanged, while the other screens put
                    // a named key into the setting JSON.
                    switch(uiController.getCurrentScreen())
                    {
                        case WIFI_SETTING_IP:
                        case HNC800_HDCAM_WIFI_SETTING_IP:
                        settings.setWifiIpAddress(value);
                        break;

                        case WIFI_SETTING_GATEWAY:
                        case HNC800_HDCAM_WIFI_SETTING_GATEWAY:
                        settings.setWifiGateway(value);
                        break;

                        case WIFI_SETTING_SUBNET:
                        case HNC800_HDCAM_WIFI_SETTING_SUBNET:
                        settings.setWifiSubnetMask(value);
                        break;

                        case WIFI_SETTING_DNS1:
                        case HNC800_HDCAM_WIFI_SETTING_DNS1:
                        settings.setWifiDns1(value);
                        break;

                        case WIFI_SETTING_DNS2:
                        case HNC800_HDCAM_WIFI_SETTING_DNS2:
                        settings.setWifiDns2(value);
                        break;

                        case SETTING_IP_SETTING_IP:
                        json.put("ipAddress", value);
                        break;

                        case SETTING_IP_SETTING_GATEWAY:
                        json.put("gateway", value);
                        break;

                        case SETTING_IP_SETTING_SUBNET:
                        json.put("subnetMask", value);
                        break;

                        case SETTING_IP_SETTING_DNS1:
                        json.put("dnsServer1", value);
                        break;

                        case SETTING_IP_SETTING_DNS2:
                        json.put("dnsServer2", value);
                        break;


                        // Ports are stored as the raw text, for example "8080" rather than the
                        // number 8080; startOutsideHouseConnection reads them back with optInt,
                        // which parses numeric strings.
                        case SETTING_PORT_FORWARDING_A:
                        json.put("userPortA", value);
                        break;

                        case SETTING_PORT_FORWARDING_B:
                        json.put("userPortB", value);
                        break;

                        case SETTING_PORT_FORWARDING_C:
                        json.put("userPortC", value);
                        break;
                    }

                    // The JSON is written back for every screen, including the Wi-Fi screens where
                    // it was not modified.
                    settings.setSettingJson(json);

                    // With no break after the OK branch, control falls through into the Cancel
                    // case, so both buttons end by returning to the parent screen; OK simply saves
                    // first.
                    case R.id.cancel:
                    applyViewState();
                    break;
                }
        }
        catch (JSONException e)
        {
            // On a JSONException the error is only logged, and the screen stays open because
            // applyViewState is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Overrides the base class Back handling: instead of its generic back navigation and countdown
     * cancel, Back goes to the same parent screen as Cancel and nothing is saved.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean keyUp = false;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                applyViewState();
                keyUp = true;
                break;
        }

        if(!keyUp)
        {
            return super.onKeyUp(keyCode, event);
        }
        else
        {
            return true;
        }
    }

    /**
     * When the field gains focus, the cursor is moved to the end of the existing text so the user
     * can append or delete from the end.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if(hasFocus)
        {
            switch(v.getId())
            {
                case R.id.edit:
                String val = editView.getText().toString();
                int val_length = val.length();
                editView.setSelection(val_length);
                break;
            }
        }
    }

    /**
     * Prefills the edit field from stored settings according to the current screen id; it is
     * called once from onCreate after setupInputField.
     */
    public void startOutsideHouseConnection()
    {
        JSONObject json = settings.getSettingJson();

        // A missing setting JSON stops all prefilling, including the Wi-Fi screens whose values
        // come from settings getters rather than from the JSON.
        if(json == null)
        {
            return;
        }

        // Screen ids not listed here leave the field as the layout created it.
        switch(uiController.getCurrentScreen())
        {
            case WIFI_SETTING_IP:
            case HNC800_HDCAM_WIFI_SETTING_IP:
            editView.setText(settings.getWifiIpAddress());
            break;

            case WIFI_SETTING_GATEWAY:
            case HNC800_HDCAM_WIFI_SETTING_GATEWAY:
            editView.setText(settings.getWifiGateway());
            break;

            case WIFI_SETTING_SUBNET:
            case HNC800_HDCAM_WIFI_SETTING_SUBNET:
            editView.setText(settings.getWifiSubnetMask());
            break;

            case WIFI_SETTING_DNS1:
            case HNC800_HDCAM_WIFI_SETTING_DNS1:
            editView.setText(settings.getWifiDns1());
            break;

            case WIFI_SETTING_DNS2:
            case HNC800_HDCAM_WIFI_SETTING_DNS2:
            editView.setText(settings.getWifiDns2());
            break;

            case SETTING_IP_SETTING_IP:
            editView.setText(json.optString("ipAddress"));
            break;

            case SETTING_IP_SETTING_GATEWAY:
            editView.setText(json.optString("gateway"));
            break;

            case SETTING_IP_SETTING_SUBNET:
            editView.setText(json.optString("subnetMask"));
            break;

            case SETTING_IP_SETTING_DNS1:
            editView.setText(json.optString("dnsServer1"));
            break;

            case SETTING_IP_SETTING_DNS2:
            editView.setText(json.optString("dnsServer2"));
            break;


            case SETTING_PORT_FORWARDING_A:
            // optInt returns 0 when the key is missing or cannot be parsed; for example, an empty
            // string saved by OK reads back as 0.
            int porta = json.optInt("userPortA");
            // Zero is shown as an empty field instead of "0". The conditional mixes "" and an int,
            // so the result is an Object; for example, 443 is boxed and String.valueOf turns it
            // into "443".
            editView.setText(String.valueOf(porta == 0 ? "" : porta));
            break;

            case SETTING_PORT_FORWARDING_B:
            int portb = json.optInt("userPortB");
            editView.setText(String.valueOf(portb == 0 ? "" : portb));
            break;

            case SETTING_PORT_FORWARDING_C:
            int portc = json.optInt("userPortC");
            editView.setText(String.valueOf(portc == 0 ? "" : portc));
            break;
        }
    }    

    /**
     * Sets the screen and field titles and the keyboard type and filters for the current screen
     * id; the Wi-Fi, HD camera and IP-setting variants share field titles but differ in screen
     * title.
     */
    public void setupInputField()
    {
        switch (uiController.getCurrentScreen())
        {
            case WIFI_SETTING_IP:
            setTitleText(R.string.first_register_setup);
            titleView.setText(getString(R.string.enter_ip_address));
            break;

            case HNC800_HDCAM_WIFI_SETTING_IP:
            setTitleText(R.string.hdcam_hd_camera_setup);
            titleView.setText(getString(R.string.enter_ip_address));
            break;

            case SETTING_IP_SETTING_IP:
            setTitleText(R.string.setting_ip_setting);
            titleView.setText(getString(R.string.enter_ip_address));
            break;

            case WIFI_SETTING_GATEWAY:
            setTitleText(R.string.first_register_setup);
            titleView.setText(getString(R.string.enter_default_gateway));
            break;

            case HNC800_HDCAM_WIFI_SETTING_GATEWAY:
            setTitleText(R.string.hdcam_hd_camera_setup);
            titleView.setText(getString(R.string.enter_default_gateway));
            break;

            case SETTING_IP_SETTING_GATEWAY:
            setTitleText(R.string.setting_ip_setting);
            titleView.setText(getString(R.string.enter_default_gateway));
            break;

            case WIFI_SETTING_SUBNET:
            setTitleText(R.string.first_register_setup);
            titleView.setText(getString(R.string.enter_subnet_mask));
            break;

            case HNC800_HDCAM_WIFI_SETTING_SUBNET:
            setTitleText(R.string.hdcam_hd_camera_setup);
            titleView.setText(getString(R.string.enter_subnet_mask));
            break;

            case SETTING_IP_SETTING_SUBNET:
            setTitleText(R.string.setting_ip_setting);
            titleView.setText(getString(R.string.enter_subnet_mask));
            break;

            case WIFI_SETTING_DNS1:
            setTitleText(R.string.first_register_setup);
            titleView.setText(getString(R.string.enter_dns1));
            break;

            case HNC800_HDCAM_WIFI_SETTING_DNS1:
            setTitleText(R.string.hdcam_hd_camera_setup);
            titleView.setText(getString(R.string.enter_dns1));
            break;

            case SETTING_IP_SETTING_DNS1:
            setTitleText(R.string.setting_ip_setting);
            titleView.setText(getString(R.string.enter_dns1));
            break;

            case WIFI_SETTING_DNS2:
            setTitleText(R.string.first_register_setup);
            titleView.setText(getString(R.string.enter_dns2));
            break;

            case HNC800_HDCAM_WIFI_SETTING_DNS2:
            setTitleText(R.string.hdcam_hd_camera_setup);
            titleView.setText(getString(R.string.enter_dns2));
            break;

            case SETTING_IP_SETTING_DNS2:
            setTitleText(R.string.setting_ip_setting);
            titleView.setText(getString(R.string.enter_dns2));
            break;

            case SETTING_PORT_FORWARDING_A:
            case SETTING_PORT_FORWARDING_B:
            case SETTING_PORT_FORWARDING_C:
            setTitleText(R.string.setting_port_forwarding);
            titleView.setText(getString(R.string.enter_port));
            break;
        }

        // Starts as plain text; it is only applied when one of the cases below matches.
        int inpType = InputType.TYPE_CLASS_TEXT;
        InputFilter[] filters = null;

        switch (uiController.getCurrentScreen())
        {
            case WIFI_SETTING_IP:
            case HNC800_HDCAM_WIFI_SETTING_IP:
            case WIFI_SETTING_GATEWAY:
            case HNC800_HDCAM_WIFI_SETTING_GATEWAY:
            case WIFI_SETTING_SUBNET:
            case HNC800_HDCAM_WIFI_SETTING_SUBNET:
            case WIFI_SETTING_DNS1:
            case HNC800_HDCAM_WIFI_SETTING_DNS1:
            case WIFI_SETTING_DNS2:
            case HNC800_HDCAM_WIFI_SETTING_DNS2:
            case SETTING_IP_SETTING_IP:
            case SETTING_IP_SETTING_GATEWAY:
            case SETTING_IP_SETTING_SUBNET:
            case SETTING_IP_SETTING_DNS1:
            case SETTING_IP_SETTING_DNS2:

            // TYPE_TEXT_VARIATION_FILTER is combined with the text class, so the keyboard is a
            // text keyboard rather than a numeric one, and the filter below narrows what is
            // accepted.
            inpType = InputType.TYPE_TEXT_VARIATION_FILTER | InputType.TYPE_CLASS_TEXT;

            filters = new InputFilter[] {
                    new InputFilter.LengthFilter(15),
                    new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                        {
                            // strip everything except digits and dots
                            String dest_ = String.valueOf(source);
                            String result = null;
                            // Returning null tells Android to accept the inserted text unchanged;
                            // only text containing something other than digits or dots is
                            // rewritten. For example, pasting "192.168a.1" is replaced with
                            // "192.168.1".
                            if (dest_.matches(".*[^0-9\\.]+.*"))
                            {
                                result = source.toString().replaceAll("[^0-9\\.]", "");
                            }
                            return result;
                        }
                    }
            };
            break;

            case SETTING_PORT_FORWARDING_A:
            case SETTING_PORT_FORWARDING_B:
            case SETTING_PORT_FORWARDING_C:
            // Ports use the numeric keyboard and are capped at 5 characters, enough for 65535. The
            // range itself is not checked, so values such as 99999 are accepted.
            inpType = InputType.TYPE_CLASS_NUMBER;

            filters = new InputFilter[] {
                    new InputFilter.LengthFilter(5)
            };
            break;

            // For any other screen the method returns before touching the field, so the layout's
            // own input type and filters stay in effect.
            default:
            return;
        }

        editView.setInputType(inpType);
        editView.setFilters(filters);
        return;
    }

    /**
     * Maps each edit screen to the list screen it belongs to and switches there. A screen id not
     * listed here causes no navigation, so Cancel and Back do nothing on such a screen.
     */
    public void applyViewState()
    {
        switch (uiController.getCurrentScreen())
        {
            case WIFI_SETTING_IP:
            case WIFI_SETTING_GATEWAY:
            case WIFI_SETTING_SUBNET:
            case WIFI_SETTING_DNS1:
            case WIFI_SETTING_DNS2:
            uiController.changeScreen(ScreenId.WIFI_STATIC_SETTING);
            break;

            case HNC800_HDCAM_WIFI_SETTING_IP:
            case HNC800_HDCAM_WIFI_SETTING_GATEWAY:
            case HNC800_HDCAM_WIFI_SETTING_SUBNET:
            case HNC800_HDCAM_WIFI_SETTING_DNS1:
            case HNC800_HDCAM_WIFI_SETTING_DNS2:
            uiController.changeScreen(ScreenId.HNC800_HDCAM_WIFI_STATIC_SETTING);
            break;

            case SETTING_IP_SETTING_IP:
            case SETTING_IP_SETTING_GATEWAY:
            case SETTING_IP_SETTING_SUBNET:
            case SETTING_IP_SETTING_DNS1:
            case SETTING_IP_SETTING_DNS2:
            uiController.changeScreen(ScreenId.SETTING_IP_SETTING);
            break;

            case SETTING_PORT_FORWARDING_A:
            case SETTING_PORT_FORWARDING_B:
            case SETTING_PORT_FORWARDING_C:
            uiController.changeScreen(ScreenId.SETTING_PORT_FORWARDING);
            break;
        }
    }
}
