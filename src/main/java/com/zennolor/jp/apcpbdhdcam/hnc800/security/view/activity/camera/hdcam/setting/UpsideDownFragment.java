/*
 * Shows a live camera preview with a button that flips the camera's image direction, and keeps a
 * loading dialog open until the camera answers its commands. Attaching the fragment opens the
 * dialog. onCreateView binds the preview surface and the location and device-name labels. A button
 * click reads the stored imageDirection and sends its opposite as command 10300. onNetworkResult
 * answers a 10300 reply with a 10301 command and closes the dialog when the 10301 reply arrives. A
 * failed 10100 reply schedules a switch to the VIDEO_OTHER_SETTING page, and streaming stops
 * whenever the fragment pauses.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager.HdcamRequestException;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting.HNC800HdcamSettingActivity.SettingPage;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class UpsideDownFragment extends BaseHdcamSettingFragment
{
    // Location value meaning that no location label is shown
    private final int unsetLocation = 31;
    
    public static UpsideDownFragment newInstance()
    {
        return new UpsideDownFragment();
    }

    @Override
    public SettingPage getSettingType()
    {
        return SettingPage.VIDEO_OTHER_SETTING;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        appSettings.putSetting("LimitTimerFirst", true);
        messageLogger.postEvent(UiEvent.CAMERA_LIST_START_LIVE);
        // The loading dialog opened here stays up until a 10301 or 10100 reply reaches
        // onNetworkResult.
        showLoadingDialog();

        notifyActivityFlag(true);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops the preview stream whenever the fragment leaves the foreground.
        cameraInfo.stopStreaming();
    }

    @Override
    public void onNetworkResult(final HttpRequest request)
    {
        switch (request.getRequestCode()) {
            // A 10300 reply is answered by sending 10301 with no body, and the dialog stays open
            // until that reply arrives.
            case 10300:
                try {
                    HdcamRequestManager.getInstance().sendJsonCommand(10301, (JSONObject) null);
                } catch (HdcamRequestException e) {
                    e.printStackTrace();
                }
                break;

            case 10301:
                dismissLoadingDialog();
                break;
                
            case 10100:
                JSONObject obj = request.parseResponseJson();
                // optInt returns 0 when "result" is absent, so a body without that key counts as
                // success; only a missing body or a nonzero result triggers the page switch.
                if (obj == null || obj.optInt("result") != 0) {
                    switchScreenDelayed(SettingPage.VIDEO_OTHER_SETTING);
                }
                dismissLoadingDialog();
                break;
        }
        // Every reply, handled above or not, is also passed to the base class.
        super.onNetworkResult(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.hnc800_hdcam_video_setting_upside_down, container, false);
        layout.findViewById(R.id.upside_down_button).setOnClickListener(this);
        surfaceView = (SurfaceView) layout.findViewById(R.id.upside_down_video_setting);
        // The preview surface is handed to the connection manager, which returns the view kept in
        // streamView.
        streamView = HdcamConnectionManager.getInstance().attachSurface(surfaceView);
        TextView location = (TextView) layout.findViewById(R.id.hdcam_location);
        int locValue = appSettings.getSelectedCamera().locationId;
        if (locValue == unsetLocation) {
            location.setVisibility(View.GONE);
        } else {
            location.setVisibility(View.VISIBLE);
            location.setText(appSettings.getLocationName(locValue));
            // The location label ends with " : " as a separator before the device name label.
            location.append(" : ");
        }

        TextView label = (TextView) layout.findViewById(R.id.upside_down_label);
        label.setText(appSettings.getSelectedCamera().deviceName);
        // updateSurfaceAndActivity is deferred by 100 ms instead of running here, so it runs after
        // onCreateView has returned the layout.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                updateSurfaceAndActivity();
            }
        }, 100);
        // Keeps the screen from sleeping while the preview is open.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        activity.showUpsideDown();
        return layout;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.upside_down_button) {
            JSONObject object = settingsStore.getFunction();
            int value = -1;
            try {
                // If imageDirection is missing or not an integer, value stays -1.
                value = object.getInt("imageDirection");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Toggles between 0 and 1: a stored 0 sends 1, and any other value, including -1,
            // sends 0.
            sendImageDirection(value == 0 ? 1 : 0);
        }
        super.onClick(v);
    }

    private void sendImageDirection(int value)
    {
        JSONObject jObject = new JSONObject();
        JSONObject function = new JSONObject();
        try {
            function.put("imageDirection", value);
            jObject.put("Function", function);

            HdcamRequestManager.getInstance().sendJsonCommand(10300, jObject);
        } catch (JSONException e) {
        	// Error 10001 is reported when building the JSON fails, and 10032 when sending the
        	// command fails.
        	messageLogger.showError(10001, "HTTP Request error. Response is not success");
        	
            e.printStackTrace();
        } catch (HdcamRequestException e) {
        	messageLogger.showError(10032, "HTTP Request error. Response is not success");
        	
			e.printStackTrace();
		}
        
        // The dialog shown here is closed by the 10301 or 10100 reply handled in onNetworkResult.
        showLoadingDialog();
    }
}
