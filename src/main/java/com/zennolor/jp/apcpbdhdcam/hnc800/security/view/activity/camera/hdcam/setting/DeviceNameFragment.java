/*
 * Edits the device name held in the shared device profile. The text box starts with the profile's
 * name, the OK button is enabled only while the box is non-empty, and the soft keyboard is forced
 * open on creation and hidden again on pause. OK copies the text into the profile, Cancel leaves
 * it untouched, and both return to the node detail page.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.DeviceProfile;

public class DeviceNameFragment
        extends BaseHdcamSettingFragment
        implements TextWatcher {

    private Button okButton;
    private EditText deviceNameEdit;
    private DeviceProfile profile;

    public static DeviceNameFragment newInstance() {
        return new DeviceNameFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hnc800_hdcam_setting_device_name_activity, container, false);

        okButton = (Button) v.findViewById(R.id.ok);
        // Starts disabled; the text watcher is attached before the name is filled in below, so
        // setting a non-empty name fires afterTextChanged and enables the button.
        okButton.setEnabled(false);
        okButton.setOnClickListener(this);
        v.findViewById(R.id.cancel).setOnClickListener(this);

        deviceNameEdit = (EditText) v.findViewById(R.id.device_name);
        deviceNameEdit.addTextChangedListener(this);

        profile = (DeviceProfile) appSettings.getExtra("HdcamDeviceProfile");
        if (profile != null) {
            deviceNameEdit.setText(profile.getName());
        }

        deviceNameEdit.requestFocus(deviceNameEdit.getText().length());
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);

        activity.showDeviceSettingBasic();

        return v;
    }

    @Override
    public void onPause() {
        // The keyboard was opened with SHOW_FORCED, which stays up until closed explicitly, so it
        // is hidden here when the fragment pauses.
        super.onPause();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                deviceNameEdit.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                switchScreen(HNC800HdcamSettingActivity.SettingPage.NODE_DETAIL);
                break;
            case R.id.ok:
                if (profile != null) {
                    // The text is stored as typed, with no trimming, so a name made only of spaces
                    // passes the non-empty check.
                    profile.setName(deviceNameEdit.getText().toString());
                }
                switchScreen(HNC800HdcamSettingActivity.SettingPage.NODE_DETAIL);
                break;
            default:
                break;
        }
        super.onClick(v);
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty text enables OK and clearing the box disables it, so OK never saves an
        // empty name.
        okButton.setEnabled(s.length() > 0);
    }

    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {
        return HNC800HdcamSettingActivity.SettingPage.NODE_DETAIL;
    }
}
