/*
 * Waits for a pairing to finish by polling the server, then turns the returned result code into a
 * step back or an error dialog. onCreate picks the instruction panel from the stored request data
 * and sends the first request with code 703. handleResponse reposts each reply to uiHandler, and
 * handleRegistrationResponse acts on its "result". While the result is 304 and the
 * SETTING_WAIT_REGISTER timer runs, timerRunnable sends 703 again after 3 seconds. A cancel from
 * the button or the back key only sets a flag, so the cancel request goes out on the next 304
 * reply. onPause removes the posted runnables and stops the timer, which ends the polling.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingRegistrationCheckActivity extends SettingActivity implements View.OnClickListener {
    /**
     * Disabled on the first cancel so that it cannot be pressed twice.
     */
    private Button registerCancelButton;
    private Runnable timerRunnable;
    /**
     * Set once by cancelRegistration and never cleared here; handleRegistrationResponse reads it
     * only when the result is 304.
     */
    private boolean cancelRequested = false;
    private Runnable pendingRunnable;

    /**
     * Clears the pending state and stops the wait timer before the dialog opens; the dialog has
     * the setting_error title, the given message and one OK button tied to SETTING_REGISTRATION.
     */
    private void showRegistrationError(final int messageId) {
        screenController.clearPendingState();
        networkInfo2.stopTimer(TIMER_TYPE.SETTING_WAIT_REGISTER);
        appController.showTransition(new ViewManager.TransitionRequest(
                R.string.setting_error,
                messageId,
                new ViewManager.TransitionParams(
                        R.string.ok,
                        ScreenId.SETTING_REGISTRATION,
                        true
                )
        ));

    }

    private void cancelRegistration() {
        // Repeated taps or back presses after the first cancel do nothing.
        if (cancelRequested) {
            return;
        }

        registerCancelButton.setEnabled(false);
        cancelRequested = true;
        // No cancel request is sent here; it is sent when the next 304 reply arrives.
        screenController.resetSetupIfNeeded();
    }

    private void handleRegistrationResponse(int statusCode, JSONObject data) throws JSONException {
        // Default message, used unchanged for result 300 and for any unknown result.
        int r = R.string.setting_device_system_busy;
        if (data == null) {
            showRegistrationError(R.string.setting_device_system_busy);
            return;
        }
        int reqCode = appState.getRequestCode();

        // 703: ペアリング結果確認要求
        if (reqCode != 703) {
            // A reply that arrives while another request code is current is dropped, and the
            // screen goes back.
            CameraLogger.logTrace("ReqCode:" + reqCode + "->破棄");
            screenController.clearPendingState();
            screenController.selectTab(UiEvent.BACK);
            return;
        }

        CameraLogger.logTrace("ペアリング結果確認結果");
        // ペアリング結果確認レスポンスを受け取った
        int result;
        // getInt throws when "result" is missing or not numeric; handleResponse catches and prints
        // the exception and leaves the screen as it is.
        result = data.getInt("result");
        switch (result) {
            case 0:
                // 戻る
                screenController.setActionBarTitleDummy(R.string.setting_device_registered);
                screenController.selectTab(UiEvent.BACK);
                break;
            // 300 keeps the default system-busy message in r.
            case 300:
                showRegistrationError(r);
                break;
            case 301:
                r = R.string.setting_excess_error_by_camera;
                showRegistrationError(r);
                break;
            case 303:
                r = R.string.setting_excess_error_by_handset;
                showRegistrationError(r);
                break;
            case 302:
                r = R.string.setting_excess_error_by_device;
                showRegistrationError(r);
                break;
            case 304:
                // 登録未完了: キャンセル要求済みならキャンセルを送信し、そうでなければ再確認する
                if (cancelRequested) {
                    // Switches the current request code to 710 and sends it, so the pending
                    // registration is cancelled instead of checked again.
                    appState.setRequestCode(710);
                    screenController.selectTab(UiEvent.HTTP_REQUEST);
                    break;
                }
                // Polling goes on only while the timer is running; once it has stopped, a 304
                // schedules nothing and shows no error.
                if (ModelInterface.getInstance().isTimerStart(TIMER_TYPE.SETTING_WAIT_REGISTER)) {
                    // Each 304 schedules exactly one more 703 request 3000 ms later, so the check
                    // repeats every 3 s until another result arrives, a cancel is requested or the
                    // timer stops.
                    uiHandler.postDelayed(timerRunnable, 3000L);
                }
                break;
            default:
                CameraLogger.logErrorTrace("invalid response received:" + result);
                showRegistrationError(r);
                break;
        }
    }

    @Override
    public void handleResponse(
            final int requestId,
            final int statusCode,
            final JSONObject data,
            final UiEvent errorEvent) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Replies with a status other than 200, or with no body, are ignored and give no
                // feedback.
                if (statusCode == 200 && data != null) {
                    try {
                        handleRegistrationResponse(statusCode, data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back in a dialog navigates back on key-down; returning false still leaves the event to
        // the dialog's default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                screenController.selectTab(UiEvent.BACK);
            }
        }
        return false;
    }

    @Override
    public void onGeofenceToggled() {
        showRegistrationError(R.string.setting_device_system_busy);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.regist_cancel:
            cancelRegistration();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.setting_registration);
        setContentView(R.layout.setting_registration_check_activity);
        // optInt returns 0 when "pairingType" is missing, so a request without it shows the phone
        // panel.
        JSONObject requestSetting = (JSONObject) appState.getRequestData("RequestData");
        final int registD = requestSetting.optInt("pairingType");
        CameraLogger.logTrace("device is " + registD);

        /*If registD is 0, it is  mobile phone. Otherwise other type*/
        ((LinearLayout) findViewById((registD == 0) ? R.id.phone : R.id.camera_other)).setVisibility(View.VISIBLE);
        registerCancelButton = (Button) findViewById(R.id.regist_cancel);
        registerCancelButton.setOnClickListener(this);
        registerCancelButton.setEnabled(true);
        // When the activity is already finishing, the first request is not sent and timerRunnable
        // is never created.
        if (isFinishing()) {
            return;
        }

        appState.setRequestCode(703);
        screenController.selectTab(UiEvent.HTTP_REQUEST);
        // Checks the timer again when it runs, because it runs 3 s after it was scheduled and the
        // timer may have stopped in between.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                if (ModelInterface.getInstance().isTimerStart(TIMER_TYPE.SETTING_WAIT_REGISTER)) {
                    appState.setRequestCode(703);
                    screenController.selectTab(UiEvent.HTTP_REQUEST);
                }
            }
        };
        Window terminalWindow = getWindow();
        // Keeps the display on while the user finishes pairing on the device.
        terminalWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onKeyUp(final int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key, so it cancels the registration instead of
                // leaving the screen.
                cancelRegistration();
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, keyEvent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing both runnables makes sure no scheduled 703 request runs after the screen is
        // paused.
        uiHandler.removeCallbacks(pendingRunnable);
        uiHandler.removeCallbacks(timerRunnable);
        networkInfo2.stopTimer(TIMER_TYPE.SETTING_WAIT_REGISTER);
    }
}
