/*
 * Shows the signal-strength reading for the device picked on the select screen and keeps asking
 * for it until a reading arrives. onResume sets up the guide and progress views from
 * "SelectDeviceKind" and sends a request through requestSignal. For kind 22 it first sends
 * sendSignalRequest, and that reply (request id 749) switches the id to 706 and then calls
 * requestSignal. Replies go through handleResponse onto the handler and are routed by signalState:
 * the first good reading goes to handleSignalResponseWithCheck, later ones to
 * handleSignalResponse. Result 305 re-posts waitSignalRunnable every 3 seconds while the
 * SETTING_WAIT_SIGNAL timer runs, and onPause cancels both; other failures open a dialog back to
 * the select screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingSignalCheckActivity extends SettingActivity implements View.OnClickListener {

    /**
     * Calls requestSignal(false) again only while the wait timer is running, so a post that fires
     * after onPause has stopped the timer does nothing.
     */
    private Runnable waitSignalRunnable;

    /**
     * 0 until the first successful reading, then 1; it picks which response handler runs and
     * whether onResume resets the views.
     */
    private int signalState;

    /**
     * Hidden until the first reading is shown; tapping it asks again through requestSignal(true).
     */
    private Button updateButton = null;

    /**
     * Shown at start for kinds 4, 5, 6, 10, 11, 16, 17 and 18 (see onResume); hidden once a
     * reading arrives.
     */
    private LinearLayout guideLayout;

    /**
     * Shown at start for kinds 2, 3, 8, 12, 13, 14, 21 and 22; these are the same kinds the
     * response handlers hide it for.
     */
    private LinearLayout progressLayout;

    private ImageView signalImage;

    /**
     * Error dialog with the no-link message whose OK button leads to the SETTING_SIGNAL_SELECT
     * screen.
     */
    private void showNoLinkDialog() {
        TransitionParams parameter = new TransitionParams(R.string.ok, ScreenId.SETTING_SIGNAL_SELECT, true);
        TransitionRequest request = new TransitionRequest(R.string.error, R.string.setting_no_link, parameter);
        appController.showTransition(request);
    }

    /**
     * Called only from onResume for kind 22. It posts a request with id 749 that is built from
     * "deviceKind" and "deviceNo", which the select screen stored. Exceptions are only printed, so
     * a missing or wrongly typed value posts nothing and the screen goes on waiting.
     */
    private void sendSignalRequest() {
        try {
            Integer deviceKind = (Integer) ApiRequest.getValue("deviceKind");
            Integer deviceNo = (Integer) ApiRequest.getValue("deviceNo");
            JSONObject jsn = new JSONObject();
            jsn.put("deviceKind", deviceKind);
            // When the stored kind is 22, device number 0 is sent in place of the stored one.
            if (22 == deviceKind.intValue()) {
                jsn.put("deviceNo", Integer.valueOf(0));
            } else {
                jsn.put("deviceNo", deviceNo);
            }
            // The id must be set before HTTP_REQUEST is posted, because handleResponse compares it
            // with 749 to tell this reply apart from signal replies.
            ApiRequest.setRequestId(749);
            ApiRequest.putValue("RequestData", (Object) jsn);
            ScreenController.postEvent(UiEvent.HTTP_REQUEST);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        } catch (ClassCastException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Dispatches on signalState, so only the first successful reply runs the setup steps in
     * handleSignalResponseWithCheck.
     */
    private void onSignalResponse(int statusCode, JSONObject body) throws JSONException {
        if (this.signalState == 0) {
            handleSignalResponseWithCheck(statusCode, body);
        } else {
            handleSignalResponse(statusCode, body);
        }
    }

    /**
     * Sends kind and number under whichever request id is current and does not set one itself.
     * isUpdate is true only from the update button, which adds a progress indicator. The values
     * are unboxed outside the try, so a missing "deviceKind" throws a NullPointerException out of
     * this method.
     */
    private void requestSignal(boolean isUpdate) {
        int deviceKind = ((Integer) ApiRequest.getValue("deviceKind")).intValue();
        int deviceNo = ((Integer) ApiRequest.getValue("deviceNo")).intValue();
        try {
            JSONObject jsn = new JSONObject();
            jsn.put("deviceKind", deviceKind);
            jsn.put("deviceNo", deviceNo);
            ApiRequest.putValue("RequestData", (Object) jsn);
            CameraLogger.logTrace("send HTTP Request");
            if (isUpdate) {
                ScreenController.showProgress();
            }
            ScreenController.postEvent(UiEvent.HTTP_REQUEST);
            // The timer is started only if it is not already running, so retries from
            // waitSignalRunnable do not restart the wait window.
            if (!modelInterface.isTimerStart(TIMER_TYPE.SETTING_WAIT_SIGNAL)) {
                modelInterface.startTimer(TIMER_TYPE.SETTING_WAIT_SIGNAL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the first reading. Example: result 0, signalStrength 2, kind 8 hides progressLayout
     * (8 is View.GONE), shows the level-2 image and the update button (0 is View.VISIBLE), and
     * sets signalState to 1. A strength outside 0 to 3 is logged and falls through to the no-link
     * dialog.
     */
    private void handleSignalResponseWithCheck(int statusCode, JSONObject body) throws JSONException {
        LinearLayout guideLayout;
        int deviceKind = ((Integer) ApiRequest.getValue("SelectDeviceKind")).intValue();
        int result = body.getInt("result");
        if (result == 0) {
            int signalStrength = body.getJSONObject("data").getInt("signalStrength");
            // These kinds start with progressLayout visible in onResume and the others start with
            // guideLayout, so whichever one was showing gets hidden.
            if (deviceKind == 2 || deviceKind == 3 || deviceKind == 14 || deviceKind == 12 || deviceKind == 8 || deviceKind == 13 || deviceKind == 21 || deviceKind == 22) {
                guideLayout = this.progressLayout;
            } else {
                guideLayout = this.guideLayout;
            }
            guideLayout.setVisibility(8);
            switch (signalStrength) {
                case 0:
                    this.signalImage.setImageResource(R.drawable.setup_signallevel_0);
                    this.updateButton.setVisibility(0);
                    this.signalState = 1;
                    return;
                case 1:
                    this.signalImage.setImageResource(R.drawable.setup_signallevel_1);
                    this.updateButton.setVisibility(0);
                    this.signalState = 1;
                    return;
                case 2:
                    this.signalImage.setImageResource(R.drawable.setup_signallevel_2);
                    this.updateButton.setVisibility(0);
                    this.signalState = 1;
                    return;
                case 3:
                    this.signalImage.setImageResource(R.drawable.setup_signallevel_3);
                    this.updateButton.setVisibility(0);
                    this.signalState = 1;
                    return;
                default:
                    CameraLogger.logTrace("signalStrength:" + signalStrength);
                    break;
            }
        } else if (result == 305) {
            // retry while the wait timer is running
            if (ModelInterface.getInstance().isTimerStart(TIMER_TYPE.SETTING_WAIT_SIGNAL)) {
                // Retries after 3000 ms. If the timer has already stopped it returns without the
                // dialog, and the screen stays as it is.
                handler.postDelayed(this.waitSignalRunnable, 3000L);
                return;
            }
            return;
        } else {
            // Before the dialog, only the progress-layout kinds have that layout hidden; the guide
            // layout stays as it was.
            CameraLogger.logErrorTrace("invalid response received:" + result);
            if (deviceKind == 2 || deviceKind == 3 || deviceKind == 14 || deviceKind == 12 || deviceKind == 8 || deviceKind == 13 || deviceKind == 21 || deviceKind == 22) {
                this.progressLayout.setVisibility(8);
            }
        }
        showNoLinkDialog();
    }

    /**
     * Handles readings after the first one, which come from the update button. It hides the
     * progress indicator only on success and changes neither signalState nor the button. On 305
     * the indicator stays up while retries run.
     */
    private void handleSignalResponse(int statusCode, JSONObject body) throws JSONException {
        int result = body.getInt("result");
        if (result == 0) {
            ScreenController.hideProgress();
            int signalStrength = body.getJSONObject("data").getInt("signalStrength");
            LinearLayout guideLayout;
            // Same kind set as the check in handleSignalResponseWithCheck, written as a switch.
            switch (((Integer) ApiRequest.getValue("SelectDeviceKind")).intValue()) {
                case 2:
                case 3:
                case 8:
                case 12:
                case 14:
                case 13:
                case 21:
                case 22:
                    guideLayout = this.progressLayout;
                    break;
                default:
                    guideLayout = this.guideLayout;
                    break;
            }
            guideLayout.setVisibility(8);
            switch (signalStrength) {
                case 0:
                    this.signalImage.setImageResource(R.drawable.setup_signallevel_0);
                    return;
                case 1:
                    this.signalImage.setImageResource(R.drawable.setup_signallevel_1);
                    return;
                case 2:
                    this.signalImage.setImageResource(R.drawable.setup_signallevel_2);
                    return;
                case 3:
                    this.signalImage.setImageResource(R.drawable.setup_signallevel_3);
                    return;
                default:
                    CameraLogger.logTrace("signalStrength:" + signalStrength);
                    break;
            }
        } else if (result == 305) {
            // retry while the wait timer is running
            if (ModelInterface.getInstance().isTimerStart(TIMER_TYPE.SETTING_WAIT_SIGNAL)) {
                handler.postDelayed(this.waitSignalRunnable, 3000L);
                return;
            }
            return;
        } else {
            CameraLogger.logErrorTrace("invalid response received:" + result);
        }
        showNoLinkDialog();
    }

    /**
     * The 749 reply is handled on the calling thread without looking at status or body: it
     * switches the id to 706 and sends the signal request itself. Other replies run on the
     * handler; a non-200 status or null body is dropped with no dialog, and a JSONException such
     * as a missing "result" is only printed.
     */
    @Override
    public void handleResponse(int requestId, final int statusCode, final JSONObject body, UiEvent event) {
        if (requestId == 749) {
            ApiRequest.setRequestId(706);
            requestSignal(false);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusCode == 200 && body != null) {
                    try {
                        SettingSignalCheckActivity.this.onSignalResponse(statusCode, body);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.update) {
            requestSignal(true);
            return;
        }
        CameraLogger.logErrorTrace("invalid case:" + id);
    }

    /**
     * signalState starts at 0 so that each new instance begins with the first-reading path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarLayout(false, true);
        setActionBarTitle(R.string.setting_signal_strength);
        setContentView(R.layout.setting_signal_check_activity);
        this.guideLayout = (LinearLayout) findViewById(R.id.guide);
        this.signalImage = (ImageView) findViewById(R.id.signal_strength_image);
        this.updateButton = (Button) findViewById(R.id.update);
        this.updateButton.setOnClickListener(this);
        this.progressLayout = (LinearLayout) findViewById(R.id.emb_progress);
        this.signalState = 0;
        this.waitSignalRunnable = new Runnable() {
            @Override
            public void run() {
                if (ModelInterface.getInstance().isTimerStart(TIMER_TYPE.SETTING_WAIT_SIGNAL)) {
                    // If a progress indicator is already showing, showProgress is called again
                    // before the request is sent again.
                    if (SettingSignalCheckActivity.this.isProgressShowing()) {
                        SettingSignalCheckActivity.this.ScreenController.showProgress();
                    }
                    SettingSignalCheckActivity.this.requestSignal(false);
                }
            }
        };
        // keep the screen on
        getWindow().addFlags(128);
    }

    /**
     * Removing the pending post and stopping the timer together ends polling, because both 305
     * branches and the runnable check the timer before they retry.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(this.waitSignalRunnable);
        modelInterface.stopTimer(TIMER_TYPE.SETTING_WAIT_SIGNAL);
    }

    /**
     * Views are reset only while signalState is 0, so coming back after a reading keeps the image
     * and button as they were. Progress kinds hide the button with 4 (View.INVISIBLE), which keeps
     * its space. Kinds 4, 5 and 6 do the same, and kinds 10, 11, 16, 17 and 18 use 8 (View.GONE),
     * which removes it from the layout.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int deviceKind = ((Integer) ApiRequest.getValue("SelectDeviceKind")).intValue();
        switch (deviceKind) {
            case 2:
                if (this.signalState == 0) {
                    this.guideLayout.setVisibility(8);
                    this.progressLayout.setVisibility(0);
                    this.updateButton.setVisibility(4);
                    break;
                }
                break;
            case 3:
                if (this.signalState == 0) {
                    this.guideLayout.setVisibility(8);
                    this.progressLayout.setVisibility(0);
                    this.updateButton.setVisibility(4);
                    break;
                }
                break;
            case 4:
            case 5:
                if (this.signalState == 0) {
                    this.guideLayout.setVisibility(0);
                    this.progressLayout.setVisibility(8);
                    this.updateButton.setVisibility(4);
                    break;
                }
                break;
            case 6:
                if (this.signalState == 0) {
                    this.guideLayout.setVisibility(0);
                    this.progressLayout.setVisibility(8);
                    this.updateButton.setVisibility(4);
                    break;
                }
                break;
            case 8:
                setActionBarSubTitle(R.string.setting_device_kind_keypad);
                if (this.signalState == 0) {
                    this.guideLayout.setVisibility(8);
                    this.progressLayout.setVisibility(0);
                    this.updateButton.setVisibility(4);
                    break;
                }
                break;
            case 10:
                setActionBarSubTitle(R.string.setting_device_kind_water_leak);
                if (this.signalState == 0) {
                    this.guideLayout.setVisibility(0);
                    this.progressLayout.setVisibility(8);
                    this.updateButton.setVisibility(8);
                    break;
                }
                break;
            case 11:
                setActionBarSubTitle(R.string.setting_device_kind_glass_break);
                if (this.signalState == 0) {
                    this.guideLayout.setVisibility(0);
                    this.progressLayout.setVisibility(8);
                    this.updateButton.setVisibility(8);
                    break;
                }
                break;
            case 12:
                setActionBarSubTitle(R.string.setting_device_kind_siren);
                if (this.signalState == 0) {
                    this.guideLayout.setVisibility(8);
                    this.progressLayout.setVisibility(0);
                    this.updateButton.setVisibility(4);
                    break;
                }
                break;
            case 13:
                setActionBarSubTitle(R.string.setting_device_kind_battery_box);
                if (this.signalState == 0) {
                    this.guideLayout.setVisibility(8);
                    this.progressLayout.setVisibility(0);
                    this.updateButton.setVisibility(4);
                    break;
                }
                break;
            case 14:
                if (this.signalState == 0) {
                    this.guideLayout.setVisibility(8);
                    this.progressLayout.setVisibility(0);
                    this.updateButton.setVisibility(4);
                    break;
                }
                break;
            case 16:
                setActionBarSubTitle(R.string.setting_device_kind_garage_otherdoor_sensor);
                if (this.signalState == 0) {
                    this.guideLayout.setVisibility(0);
                    this.progressLayout.setVisibility(8);
                    this.updateButton.setVisibility(8);
                    break;
                }
                break;
            case 17:
                setActionBarSubTitle(R.string.setting_device_kind_garage_otherdoor_sensor);
                if (this.signalState == 0) {
                    this.guideLayout.setVisibility(0);
                    this.progressLayout.setVisibility(8);
                    this.updateButton.setVisibility(8);
                    break;
                }
                break;
            case 18:
                setActionBarSubTitle(R.string.setting_device_kind_outdoor_motion_light);
                if (this.signalState == 0) {
                    this.guideLayout.setVisibility(0);
                    this.progressLayout.setVisibility(8);
                    this.updateButton.setVisibility(8);
                    break;
                }
                break;
            case 21:
                if (this.signalState == 0) {
                    this.guideLayout.setVisibility(8);
                    this.progressLayout.setVisibility(0);
                    this.updateButton.setVisibility(4);
                    break;
                }
                break;
            // Kind 22 sends the preliminary request here, and its reply in handleResponse then
            // calls requestSignal, so the direct request at the end is skipped.
            case 22:
                if (this.signalState == 0) {
                    this.guideLayout.setVisibility(8);
                    this.progressLayout.setVisibility(0);
                    this.updateButton.setVisibility(4);
                }
                sendSignalRequest();
                break;
            // Unknown kinds keep the layout's default visibility, but the request at the end is
            // still sent.
            default:
                CameraLogger.logErrorTrace("invalid case:" + deviceKind);
                break;
        }
        // "SelectDevice" is the label stored by the select screen's onItemClick.
        setActionBarSubTitleText((String) ApiRequest.getValue("SelectDevice"));
        if (deviceKind != 22) {
            requestSignal(false);
        }
    }
}
