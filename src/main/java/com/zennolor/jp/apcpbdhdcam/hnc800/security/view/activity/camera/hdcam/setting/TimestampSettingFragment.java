/*
 * Controls the video timestamp through two settings. A switch toggles 12- or 24-hour display,
 * stored as Profile.is12HTime. A chooser sets the corner position or off, stored in Function as
 * timestampPosition and isEnTimestamp. Both edits go through sendSetting with request 10300;
 * onNetworkResult answers with a 10301 request and, on its reply, dismisses the loading dialog and
 * redraws the switch. The position chooser is held in the inherited loadingDialog field with id
 * 1015, which onClick(DialogInterface) checks before building its request.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager.HdcamRequestException;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class TimestampSettingFragment extends BaseHdcamSettingFragment {
    private ImageView timestampFormatSwitch;
    private TextView formatText;
    private TextView positionValueText;
    private String[] positionLabels;
    /**
     * Index of the off label in positionLabels; it is the chooser's preselection when the
     * timestamp is disabled and the choice that disables it.
     */
    private final int defaultPosition = 4;

    public static TimestampSettingFragment newInstance() {
        return new TimestampSettingFragment();
    }

    /**
     * Sends the command and then shows the loading dialog; a send failure is only printed, so no
     * dialog appears and no error is reported.
     */
    private void sendSetting(int reqId, JSONObject obj) {
        try {
            HdcamRequestManager.getInstance().sendJsonCommand(reqId, obj);
            showLoadingDialog();
        } catch (HdcamRequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * The switch shows on for 24-hour time and off for 12-hour time.
     */
    private void refreshFormatSwitch() {
        if (is12HourFormat()) {
            timestampFormatSwitch.setBackgroundResource(R.drawable.hdcam_bt_off);
        } else {
            timestampFormatSwitch.setBackgroundResource(R.drawable.hdcam_bt_on);
        }

    }

    /**
     * Chooser preselection: 0 when no Function settings exist, the stored timestampPosition (0 if
     * absent) when isEnTimestamp is true, otherwise the off entry.
     */
    private int getSavedPosition() {
        if (settingsStore.getFunction() == null) {
            return 0;
        }
        // isEnTimestamp=true时的游标位置
        if (settingsStore.getFunction().optBoolean("isEnTimestamp")) {
            return settingsStore.getFunction().optInt("timestampPosition");
        } else {
            return defaultPosition;
        }
    }

    /**
     * Gives false when no Profile is stored, but true when a Profile exists without is12HTime.
     */
    private boolean is12HourFormat() {
        if (settingsStore.getProfile() == null) {
            return false;
        }
        return settingsStore.getProfile().optBoolean("is12HTime", true);
    }

    /**
     * Indices 0 to 3 are the positions sent as timestampPosition; index 4 equals defaultPosition
     * and means off.
     */
    private void initPositionLabels() {
        positionLabels = new String[5];
        positionLabels[0] = getString(R.string.hdcam_left_top);
        positionLabels[1] = getString(R.string.hdcam_left_bottom);
        positionLabels[2] = getString(R.string.hdcam_right_top);
        positionLabels[3] = getString(R.string.hdcam_right_bottom);
        positionLabels[4] = getString(R.string.off);
    }

    @Override
    public void onNetworkResult(HttpRequest data) {
        // The 10300 reply triggers a 10301 request through sendSetting, which shows the loading
        // dialog again; the 10301 reply dismisses it and redraws the format switch. Every result
        // also reaches the base class.
        switch (data.getRequestCode()) {
            case 10300:
                sendSetting(10301, null);
                break;
            case 10301:
                dismissLoadingDialog();
                refreshFormatSwitch();
                break;
        }
        super.onNetworkResult(data);
    }

    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {
        return HNC800HdcamSettingActivity.SettingPage.VIDEO_OTHER_SETTING;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no dialog in loadingDialog the click is dropped and the base class is not called.
        if (null == loadingDialog) {
            return;
        }
        //时间戳位置
        if (loadingDialog.getDialogId() == 1015) {
            try {
                JSONObject outerObj = new JSONObject();
                JSONObject innerObj = new JSONObject();

                // Choosing off sends only isEnTimestamp false, so the stored position is left
                // unchanged; any other index is sent together with isEnTimestamp true.
                if (loadingDialog.getSelectedIndex() == defaultPosition) {
                    innerObj.put("isEnTimestamp", false);
                } else {
                    innerObj.put("timestampPosition", loadingDialog.getSelectedIndex());
                    innerObj.put("isEnTimestamp", true);
                }
                outerObj.put("Function", innerObj);
                sendSetting(10300, outerObj);
            } catch (JSONException e) {
                messageLogger.notifyError(10001, "HTTP Request not success. JSON error");
                e.printStackTrace();
            }
        }

        super.onClick(dialog, which);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //切换12/24小时格式
            case R.id.time_stamp_24h_format: {
                try {
                    JSONObject outerObj = new JSONObject();
                    JSONObject innerObj = new JSONObject();
                    // Sends the inverse of the current format; the switch is redrawn only after
                    // the 10301 reply.
                    innerObj.put("is12HTime", !is12HourFormat());
                    outerObj.put("Profile", innerObj);

                    sendSetting(10300, outerObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            //显示时间戳位置的选择Dialog
            case R.id.time_stamp_position: {
                // The chooser replaces whatever loadingDialog held; id 1015 lets
                // onClick(DialogInterface) recognise its selection.
                loadingDialog = HdcamDialogFragment.newInstance();
                loadingDialog.setDialogId(1015);
                loadingDialog.setItems((CharSequence[]) positionLabels);
                loadingDialog.setSelectedIndex(getSavedPosition());
                loadingDialog.show(getFragmentManager(), "VideoSettingDialog");
                break;
            }
        }
        // Every click, whether handled here or not, also reaches the base class.
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflanter, ViewGroup container, Bundle savedInstance) {
        View root = inflanter.inflate(R.layout.hnc800_hdcam_time_stamp, container, false);
        View positionLayout = root.findViewById(R.id.time_stamp_position);
        positionLayout.setOnClickListener(this);
        timestampFormatSwitch = root.findViewById(R.id.time_stamp_24h_format);
        timestampFormatSwitch.setOnClickListener(this);
        formatText = root.findViewById(R.id.time_stamp_format_text);
        formatText.setVisibility(View.GONE);
        positionValueText = root.findViewById(R.id.time_stamp_position_value);
        positionValueText.setVisibility(View.GONE);

        activity.showTimeStamp();

        // positionLabels must be filled before the position row can be tapped; filling it here
        // covers that, since the row exists only after inflation.
        initPositionLabels();
        refreshFormatSwitch();

        return root;
    }

}
