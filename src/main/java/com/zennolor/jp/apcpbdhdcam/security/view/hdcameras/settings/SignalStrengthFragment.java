/*
 * Shows the camera's signal strength as one of five icons. onCreateView sends request 30419 with
 * the camera number and shows a wait dialog. The 30419 result only closes that dialog or reports
 * an error. The strength value itself is read from a code 31206 message with websocket result 0,
 * which arrives through onWebSocketError. Leaving the screen sends request 30420 with no body.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class SignalStrengthFragment extends BaseSettingFragment {
    private ImageView signalImage;
    /**
     * -1 means no data. It, like any value outside 0 to 3, shows the none_undo icon.
     */
    private int rssi = -1;

    public SignalStrengthFragment() {
    }

    public static SignalStrengthFragment newInstance() {
        SignalStrengthFragment fragment = new SignalStrengthFragment();
        return fragment;
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        sendRequest(30420, null);
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_SETTING;
    }

    @Override
    protected void onWebSocketResult(WebSocketMessage message, int resultCode) {
        switch (message.getRequestCode()) {
            case 30419:
                // A null request JSON shows the error dialog and returns before the wait dialog is
                // dismissed.
                if (message.getRequestJson() == null) {
                    viewController.showCommonErrorDialog(1, "Response null");
                    return;
                }
                dismissProgressDialog();
                // A zero result only closes the wait dialog; the icon changes only when the 31206
                // message arrives.
                if (resultCode != 0) {
                    viewController.showCommonErrorDialog(1, "Web Socket Request error");
                }
                break;
        }
    }

    @Override
    protected void onWebSocketError(WebSocketMessage message) {
        if (message.getWebsocketResult() == 0) {
            if (message.getRequestCode() == 31206) {
                JSONObject requestJson = message.getRequestJson();
                if (requestJson != null) {
                    try {
                        // A missing data object throws, which sets rssi to -1. A missing rssi key
                        // inside it gives 0 from optInt, which shows the none icon.
                        rssi = requestJson.getJSONObject("data").optInt("rssi");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        rssi = -1;
                    }
                } else {
                    rssi = -1;
                }
                updateSignalIcon();
            }
        }
    }

    private void updateSignalIcon() {
        switch (rssi) {
            case 3:
                signalImage.setImageResource(R.drawable.high);
                break;
            case 2:
                signalImage.setImageResource(R.drawable.medium);
                break;
            case 1:
                signalImage.setImageResource(R.drawable.low);
                break;
            case 0:
                signalImage.setImageResource(R.drawable.none);
                break;
            default:
                signalImage.setImageResource(R.drawable.none_undo);
                break;
        }
    }

    private void requestSignalStrength() {
        try {
            JSONObject jsonTx = new JSONObject();
            jsonTx.put("cameraNo", settingsStore.getCameraNo());
            // The wait dialog is shown only after the request is sent; a JSON error skips both
            // steps.
            sendRequest(30419, jsonTx);
            showPleaseWait();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new ActionBarFactory().createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_CAMERA_SIGNAL_STRENGTH);

        View view = inflater.inflate(R.layout.hdcameras_setting_camera_signal_strength, container, false);

        signalImage = (ImageView) view.findViewById(R.id.img_signal);

        requestSignalStrength();

        return view;
    }
}
