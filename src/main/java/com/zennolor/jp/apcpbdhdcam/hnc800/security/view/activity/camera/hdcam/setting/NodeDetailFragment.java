/*
 * Shows the camera's device profile, meaning its location, name and LED switch, and sends it to
 * the camera when OK is pressed. The profile object is kept in the "HdcamDeviceProfile" extra
 * while the user visits other pages, and the name and location pages edit that same object before
 * returning here. OK sends it as command 10300 under a "Profile" key; a zero result goes to the
 * node list or the general settings page depending on the current screen state, and a failure
 * shows dialog 1037.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.DeviceProfile;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import org.json.JSONException;
import org.json.JSONObject;

public class NodeDetailFragment
        extends BaseHdcamSettingFragment
        implements CompoundButton.OnCheckedChangeListener {

    private Button okButton;
    private TextView locationText;
    private TextView nameText;
    private ToggleButton ledButton;
    private LinearLayout timeAdjustmentLayout;
    private DeviceProfile profile;

    public static NodeDetailFragment newInstance() {
        return new NodeDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.hnc800_hdcam_node_detail_activity, container, false);

        locationText = (TextView) v.findViewById(R.id.detail_node_location_text);
        nameText = (TextView) v.findViewById(R.id.detail_node_name_text);
        okButton = (Button) v.findViewById(R.id.detail_node_ok);
        ledButton = (ToggleButton) v.findViewById(R.id.detail_node_led_button);
        timeAdjustmentLayout = (LinearLayout) v.findViewById(R.id.hdcam_time_adjustment);

        okButton.setOnClickListener(this);
        timeAdjustmentLayout.setOnClickListener(this);
        nameText.setOnClickListener(this);
        locationText.setOnClickListener(this);
        ledButton.setOnCheckedChangeListener(this);

        if (appSettings.isTimeSettingHidden()) {
            timeAdjustmentLayout.setVisibility(View.GONE);
        } else {
            timeAdjustmentLayout.setVisibility(View.VISIBLE);
            try {
                // The time row is greyed out when connected at home but not through the access
                // point; a disconnect exception is only logged and leaves the row enabled.
                if (cameraInfo.isHomeConnected() && !cameraInfo.isHomeApConnected()) {
                    disableView(v.findViewById(R.id.textview_time_adjustment));
                }
            } catch (HdcamRequestManager.CameraDisconnectedException e) {
                e.printStackTrace();
            }
        }

        // Holds the object a sub-page left behind on return, or null on first entry, in which case
        // updateViews builds one from the stored profile.
        profile = (DeviceProfile) appSettings.getExtra("HdcamDeviceProfile");
        updateViews();
        activity.sendMaxBitrateRequest();

        return v;
    }

    @Override
    public void onClick(View v) {
        // Stored before every click so a sub-page gets the current object, including an unsaved
        // LED change.
        appSettings.putExtra("HdcamDeviceProfile", profile);
        switch (v.getId()) {
            case R.id.hdcam_time_adjustment:
                switchScreen(HNC800HdcamSettingActivity.SettingPage.DATE_SETTING);
                break;
            case R.id.detail_node_name_text:
                switchScreen(HNC800HdcamSettingActivity.SettingPage.DEVICE_PROFILE_EDIT_NAME);
                break;
            case R.id.detail_node_location_text:
                switchScreen(HNC800HdcamSettingActivity.SettingPage.DEVICE_PROFILE_SELECT_LOCATION);
                break;
            case R.id.detail_node_ok:
                // profile is non-null here because updateViews created one if needed.
                sendProfile(10300, profile.toJson());
                showLoadingDialog();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onNetworkResult(HttpRequest data) {
        // A missing body or a non-zero result shows the failure dialog and skips super; a missing
        // result field shows the dialog but still reaches super.
        JSONObject responseJson = data.parseResponseJson();
        if (responseJson == null) {
            showSaveFailure();
            return;
        }
        try {
            int result = responseJson.getInt("result");
            if (result == 0) {
                // A zero result for any other request code changes nothing here and only reaches
                // super.
                if (data.getRequestCode() == 10300) {
                    profile = null;
                    switchScreen(messageLogger.getScreenState() == ScreenId.HNC800_DEVICE_PROFILE_HDCAM_NODE_LIST
                            ? HNC800HdcamSettingActivity.SettingPage.NODE_LIST
                            : HNC800HdcamSettingActivity.SettingPage.SETTING_GENERAL);
                }
            } else {
                showSaveFailure();
                return;
            }
        } catch (JSONException e) {
            showSaveFailure();
            e.getMessage();
        }
        super.onNetworkResult(data);
    }

    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {
        // Every call clears the shared extra, so the next entry to this page starts from the
        // stored profile.
        appSettings.putExtra("HdcamDeviceProfile", null);
        if (messageLogger.getScreenState() == ScreenId.HNC800_DEVICE_PROFILE_HDCAM_NODE_LIST) {
            return HNC800HdcamSettingActivity.SettingPage.NODE_LIST;
        }
        return HNC800HdcamSettingActivity.SettingPage.SETTING_GENERAL;
    }

    private void updateViews() {

        dismissLoadingDialog();

        if (profile == null) {
            // Assigned before the toggle is set below, because setChecked can fire
            // onCheckedChanged, which writes to profile.
            profile = new DeviceProfile(settingsStore.getProfile());
        }

        locationText.setText(appSettings.getLocationName(profile.getLocation()));
        nameText.setText(profile.getName());
        ledButton.setChecked(profile.isLedOn());
    }

    /**
     * The parameter shadows the field; either exception shows the same failure dialog.
     */
    private void sendProfile(int requestCode, JSONObject profile) {
        try {
            JSONObject json = new JSONObject();
            json.put("Profile", profile);

            HdcamRequestManager.getInstance().sendJsonCommand(requestCode, json);
        } catch (HdcamRequestManager.HdcamRequestException e) {
            showSaveFailure();
            e.getMessage();
        } catch (JSONException e) {
            showSaveFailure();
            e.getMessage();
        }
    }

    private void showSaveFailure() {
        // The loading dialog is closed first so it does not stay behind the error dialog.
        dismissLoadingDialog();
        CameraLogger.logErrorTrace("Change HD Camera's device profile not success");
        HdcamDialogFragment dialog = HdcamDialogFragment.newInstance();
        dialog.setDialogId(1037);
        dialog.show(getFragmentManager(), "failToSetDialog");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the local profile changes; the camera gets the LED state when OK sends the profile.
        profile.setLedOn(isChecked);
    }
}
