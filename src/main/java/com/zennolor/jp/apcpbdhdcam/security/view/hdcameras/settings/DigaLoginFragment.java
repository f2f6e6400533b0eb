/*
 * Shows the name of the camera in use and a password field. On Next it passes the typed text to
 * CameraSettings.setBaseAddress and then switches to the DIGA registration screen. Two separate
 * controls change how the field shows its text: the checkbox swaps the input-type variation
 * between visible and hidden password, and the show/hide icon swaps the transformation method and
 * records its own state in its tag as a drawable id. onCreateView must run before any click, since
 * it binds the views, records the base input type and seeds the icon tag.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class DigaLoginFragment extends BaseSettingFragment implements View.OnClickListener {

    /**
     * Shared settings singleton. It supplies the network names, base id and camera number, and it
     * receives the entered text.
     */
    protected CameraSettings deviceManager = CameraSettings.getInstance();
    private TextView cameraNameText;
    private EditText passwordField;
    private CheckBox passwordCheckBox;
    private Button nextButton;

    private FrameLayout showHideLayout;
    private ImageView showHideIcon;

    /**
     * Input type the layout gave the password field, kept so each toggle ORs one variation onto
     * this base value rather than onto the previous variation.
     */
    private int inputTypeFlags;

    public static DigaLoginFragment newInstance(){
        return new DigaLoginFragment();
    }
    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        // With more than one network name this screen reports the DIGA select screen, otherwise
        // the plain DIGA screen; for example, two names give
        // HDCAMERAS_SETTING_RECORDING_DIGA_SELECT.
        if(deviceManager.getNetworkNames().size()>1){
            return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_RECORDING_DIGA_SELECT;
        }else{
            return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_RECORDING_DIGA;
        }
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.diga_login_next:
                // Whatever is in the password field is what goes to setBaseAddress, and it is
                // stored before the switch to the registration screen.
                deviceManager.setBaseAddress(passwordField.getText().toString());
                changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_RECORDING_DIGA_REGISTRATION);
                break;

            case R.id.hdcam_password_checkbox:
                if (passwordCheckBox.isChecked()) {
                    passwordField.setInputType(inputTypeFlags
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordField.setInputType(inputTypeFlags
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                // Puts the caret back after the last character once the input type has changed.
                passwordField.setSelection(passwordField.getText().length());
                break;

            case R.id.layout_show_hide_pw:
            case R.id.img_show_hide_pw:
                // The tag holds the drawable id of the icon now showing and is set in
                // onCreateView; without it the unboxing cast would fail.
                int tag = (int) showHideIcon.getTag();
                int showPw;
                int hidePw;

                // Starting from the show_pass tag set in onCreateView, the first click takes the
                // else branch and masks the text, and the second click shows it again.
                if (tag == R.drawable.hide_pasword) {
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showHideIcon.setImageResource(R.drawable.show_pass);
                    showPw = R.drawable.show_pass;
                    showHideIcon.setTag(showPw);
                } else {
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showHideIcon.setImageResource(R.drawable.hide_pasword);
                    hidePw = R.drawable.hide_pasword;
                    showHideIcon.setTag(hidePw);
                }
                // to place the cursor at the last character.
                passwordField.setSelection(passwordField.getText().length());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStated) {
        new ActionBarFactory().createActionBar(getActivity(), ActionBarFactory.ActionBarScreen.SETTING_RECORDING_DIGA_REGISTRATION);

        View view = inflater.inflate(R.layout.hdcameras_diga_login_2, container, false);
        String currentBaseVianaId = deviceManager.getBaseVianaId();
        int currentCameraNo =  deviceManager.getInUseCameraNo();
        String cameraName = "";
        // The camera's JSON settings are looked up by base id and camera number; a missing camera
        // leaves cameraName empty, and so does a missing "Name" object, whose JSONException is
        // only printed.
        JSONObject currentCamera =  deviceManager.loadCameraSettings(currentBaseVianaId, currentCameraNo);
        if (currentCamera != null) {
            try {
                JSONObject name = currentCamera.getJSONObject("Name");
                cameraName = name.optString("cameraName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cameraNameText = (TextView) view.findViewById(R.id.hdcam_password_camera_name);
        // Appends the camera name to the label text the layout already holds.
        cameraNameText.setText((String) cameraNameText.getText() + cameraName);

        nextButton = (Button) view.findViewById(R.id.diga_login_next);
        passwordField = (EditText) view.findViewById(R.id.hdcam_password);
        // Read before any change, so inputTypeFlags holds the layout's own value.
        inputTypeFlags = passwordField.getInputType();
        passwordField.setInputType(inputTypeFlags
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        passwordCheckBox = (CheckBox)view.findViewById(R.id.hdcam_password_checkbox);
        passwordCheckBox.setOnClickListener(this);
        // Checking the box and then calling onClick directly runs the checkbox branch once, so the
        // field starts with the visible-password variation.
        passwordCheckBox.setChecked(true);
        onClick(passwordCheckBox);
        nextButton.setOnClickListener(this);

        showHideLayout = (FrameLayout)view.findViewById(R.id.layout_show_hide_pw);
        showHideLayout.setOnClickListener(this);
        showHideIcon = (ImageView)view.findViewById(R.id.img_show_hide_pw);
        showHideIcon.setOnClickListener(this);
        // Seeds the tag that onClick reads; with show_pass here, the first icon click hides the
        // text.
        showHideIcon.setTag(R.drawable.show_pass);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
