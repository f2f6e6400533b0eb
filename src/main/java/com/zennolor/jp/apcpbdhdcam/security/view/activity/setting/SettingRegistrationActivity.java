/*
 * Lets the user pick a kind of device to register (handset, camera, device, thermostat, HD camera
 * or repeater) and drives the pairing request exchange. A click stores the kind in pairingType and
 * sends request 708. Its reply comes through handleResponse, posted to the handler, into
 * handleResponseCode, which branches on the controller's screen state. In SETTING_REGISTRATION the
 * reply's device list is counted against a limit for that kind. The result is either a warning
 * dialog, whose confirmation resumes through applyTransitionParams, a repeater dialog, or
 * sendPairingRequest, which switches the state to SETTING_REGISTRATION_PAIRING. In that state the
 * next reply's result code picks the next screen or an error dialog, and onClick ignores input.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.HoneywellApi;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registrationの表示クラス
 */
public class SettingRegistrationActivity extends SettingActivity implements View.OnClickListener {
    LinearLayout dummyLayout;
    /**
     * Counts registered devices that match the current pairingType. It is reset only when a
     * reply's result is 0, so a non-zero result reuses the previous count.
     */
    private int deviceCount = 0;
    /**
     * Written in onClick and read later by the response handler and applyTransitionParams. The
     * value is also sent to the server as "pairingType" in sendPairingRequest.
     */
    private int pairingType = PAIRING_TYPE_DEFAULT;
    private static final int PAIRING_TYPE_DEFAULT = 0;
    private static final int PAIRING_TYPE_CAMERA = 1;
    private static final int PAIRING_TYPE_DEVICE_REGISTER = 2;
    private static final int PAIRING_TYPE_REPEATER = 3;

    /**
     * エラーダイアログ表示
     *
     * @param stringId String id
     */
    private void showErrorDialog(int stringId) {
        // Shows a one-button error dialog titled setting_error. For error_string_08,
        // setConflictDialogView adds the U507 title.
        appController.showTransition(new TransitionRequest(
                R.string.setting_error,
                stringId,
                new TransitionParams(R.string.ok)));
    }

    /**
     * HTTPリクエスト発行
     *
     */
    private void requestRegistration() {
        appController.showProgress();
        try {
            // Sends request code 708 with no body. The progress indicator is shown first, and a
            // JSONException is only printed.
            networkManager.sendRequest(0, 708, (JSONObject)null, (UiEvent) null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * リピーター登録時の最大数超過ダイアログ表示
     *
     * @param なし
     */
    private void showRepeaterExcessDialog(){
        // Raised when six or more repeaters already exist. The OK button has an empty handler, so
        // it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.warning))
                .setMessage(getString(R.string.setting_excess_error_by_repeater))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
                    /**
                     * ダイアログボタンの押下時
                     *
                     * @param dialog DialogInterface
                     * @param which int
                     */
                    public void onClick(DialogInterface dialog, int which){
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener(){
                    /**
                     * ダイアログのキーリスナー
                     *
                     * @param dialog DialogInterface
                     * @param keyCode int
                     * @param event KeyEvent
                     * @return boolean
                     */
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
                        //Backボタン押下時に端末登録画面に戻る
                        if (keyCode == KeyEvent.KEYCODE_BACK){
                            // The Back key leaves this screen for the device registration activity
                            // and finishes this one.
                            startActivity(new Intent(getApplicationContext(), SettingDeviceResistrasionActivity.class));
                            finish();
                        }
                        // Returning false leaves the key event unconsumed, so the dialog's normal
                        // Back handling still runs.
                        return false;
                    }
                })
                .show();

    }


    /**
     * handleResponseCodeメソッド
     * <p>レスポンスコードで処理する</p>
     * @param requestCode
     * @param httpStatus
     * @param response
     * @throws JSONException
     * @return なし
     */
    private void handleResponseCode(int requestCode, int httpStatus, JSONObject response) throws JSONException {
        // レスポンスはJSONObject nullは想定外
        if (response == null) {
            // handleResponse forwards only non-null replies, so this branch matters only for
            // callers that pass null directly.
            showErrorDialog(R.string.error_string_08);
            return;
        }

        // The "result" code is read before branching; a reply without it throws JSONException,
        // which handleResponse catches.
        int errorCode = response.getInt("result");
        switch (appController.getScreenState()) {
            case SETTING_REGISTRATION:
                // The thermostat request (1201, set in onClick) is handled fully here and returns
                // without any device counting or pairing.
                if (requestCode == 1201){
                    if (errorCode == 0) {
                        appController.postDialog(new TransitionRequest(R.string.thermostat,R.string.thermostat_registered_msg));
                    } else if (errorCode == 8000){
                        // Result 8000 clears the thermostat API tokens, sets the notify flag,
                        // opens the thermostat locations tab and closes this screen.
                        HoneywellApi.getInstance().clearTokens();
                        appController.setNotifyFlag(true);
                        appController.selectTab(UiEvent.START_THERMOSTAT_LOCATIONS);
                        finish();
                        return;
                    } else {
                        CameraLogger.logWarn("[Thermo] regist failed.");
                        appController.postDialog(new TransitionRequest(R.string.dialog_title_notice,R.string.thermostat_no_access_msg));
                    }
                    return;
                }

                final JSONObject message;
                // リピーター数
                int pairingPer2Device = 0;
                // When the result is not 0 nothing is counted, so the limit check below uses the
                // kept deviceCount and a repeater count of 0.
                if (errorCode == 0) {
                    message = response.getJSONObject("data");
                    if (message == null) {
                        String errorLog = "data is null";
                        CameraLogger.logErrorTrace(errorLog);
                        return;
                    }
                    else {
                        // Recounted from zero on every successful reply, so repeated clicks do not
                        // accumulate.
                        deviceCount = 0;
                        final JSONArray devicesObject = message.getJSONArray("devices");

                        for (int i = 0; i < devicesObject.length(); i++) {
                            JSONObject dataObject = devicesObject.getJSONObject(i);
                            // Each kind counts only toward its own pairing type. Kind 1 counts for
                            // handsets, kind 2 for cameras, and the listed kinds for general
                            // devices. Example: pairingType CAMERA with kinds [2, 2, 1, 14] gives
                            // deviceCount 2 and a repeater count of 1.
                            switch (dataObject.getInt("deviceKind")) {
                                case 1:
                                    if (pairingType != PAIRING_TYPE_DEFAULT) {
                                        continue;
                                    }
                                    break;
                                case 2:
                                    if (pairingType != PAIRING_TYPE_CAMERA) {
                                        continue;
                                    }
                                    break;
                                case 14:
                                    // Kind 14 adds to the repeater count for every pairing type
                                    // and never reaches deviceCount.
                                    pairingPer2Device++;
                                    continue;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 16:
                                case 17:
                                case 18:
                                case 20:
                                case 21:
                                case 22:
                                    // Kinds 7, 15 and 19 are absent from this list and fall to
                                    // default, so they are never counted.
                                    if (pairingType != PAIRING_TYPE_DEVICE_REGISTER) {
                                        continue;
                                    }
                                    break;
                                // Unlisted kinds are skipped without affecting either count.
                                default:
                                    continue;
                            }
                            deviceCount++;
                        }
                    }
                }

                // Limits per type: 6 handsets, 4 cameras, 50 devices, 6 repeaters. Reaching the
                // limit triggers the warning; for example, 4 cameras already registered gives
                // deviceCount 4, which is at least 4.
                boolean isQuantityError = false;
                int messageId = 0;
                switch (pairingType) {
                    case PAIRING_TYPE_DEFAULT:
                        if (deviceCount >= 6) {
                            isQuantityError = true;
                            messageId = R.string.setting_excess_error_by_handset_continue;
                        }
                        break;
                    case PAIRING_TYPE_CAMERA:
                        if (deviceCount >= 4) {
                            isQuantityError = true;
                            messageId = R.string.setting_excess_error_by_camera_continue;
                        }
                        break;
                    case PAIRING_TYPE_DEVICE_REGISTER:
                        if (deviceCount >= 50) {
                            isQuantityError = true;
                            messageId = R.string.setting_excess_error_by_device_continue;
                        }
                        break;
                    case PAIRING_TYPE_REPEATER:
                        //登録デバイス数の最大数超過チェック
                        if (pairingPer2Device >= 6) {
                            // The repeater limit shows its own dialog and returns without sending
                            // a pairing request.
                            showRepeaterExcessDialog();
                            return;
                        }
                        break;
                    default:
                        String errorLog;
                        errorLog = "invalid case:";
                        errorLog += pairingType;
                        CameraLogger.logErrorTrace(errorLog);
                        return;
                }
                // The quantity error only warns. Pairing resumes from applyTransitionParams when the kind
                // 10 dialog is answered.
                if (isQuantityError) {
                    showQuantityError(messageId);
                    break;
                }

                // Under the limit, pairing starts at once with the type chosen in onClick.
                sendPairingRequest(pairingType);
                break;
            case SETTING_REGISTRATION_PAIRING:
                // Every handled non-zero result except 300 resets the screen key to
                // SETTING_REGISTRATION before showing its dialog. This lets onClick accept input
                // again.
                switch (errorCode) {
                    case 100:
                    // 他ユーザーがアクセス中
                    appController.setViewKey(ScreenId.SETTING_REGISTRATION);
                    appController.showOtherUserAccessing();
                    return;

                    // 300 has no case of its own and falls to the generic error below, like
                    // unknown codes.
                    case 300:
                    break;

                    case 0:
                        // Result 0 means pairing was accepted, and the flow moves on to the
                        // registration check screen.
                        appController.setView(ScreenId.SETTING_REGISTRATION_CHECK);
                        return;

                    case 301:
                        // 301, 302 and 303 are limit errors reported by the server for cameras,
                        // devices and handsets.
                        appController.setViewKey(ScreenId.SETTING_REGISTRATION);
                        showErrorDialog(R.string.setting_excess_error_by_camera);
                        return;

                    case 302:
                        appController.setViewKey(ScreenId.SETTING_REGISTRATION);
                        showErrorDialog(R.string.setting_excess_error_by_device);
                        return;

                    case 303:
                        appController.setViewKey(ScreenId.SETTING_REGISTRATION);
                        showErrorDialog(R.string.setting_excess_error_by_handset);
                        return;

                    default:
                        CameraLogger.logErrorTrace("invalid response received:" + errorCode);
                        break;
                }

                // その他の応答はエラーとする
                appController.setViewKey(ScreenId.SETTING_REGISTRATION);
                // Reached for 300 and for any unlisted code.
                showErrorDialog(R.string.error_string_08);
                break;
        }

    }

    /**
     * showQuantityErrorメソッド
     * <p>警告ダイアログを表示するメソッド</p>
     * @param messageId
     * @return なし
     */
    private void showQuantityError(int messageId) {
        // Kind 10 is the value applyTransitionParams matches to resume pairing. The two must stay in
        // step.
        appController.showTransition(new TransitionRequest(
                10,
                R.string.warning,
                messageId,
                new TransitionParams(R.string.cancel),
                new TransitionParams(R.string.ok)));
    }

    /**
     * sendPairingRequestメソッド
     * <p>ペアリングリクエストを送るメソッド</p>
     * @param type
     * @return なし
     */
    private void sendPairingRequest(int type) {
        try {
            // The chosen type is stored in appSettings under "RequestData"; setHttpRequestCommand
            // below sends the request that uses it.
            JSONObject object = new JSONObject();
            object.put("pairingType", type);
            appSettings.putValue("RequestData", (Object) object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        appController.showProgress();
        // The state is switched before the request goes out, so its reply is handled as a pairing
        // reply and onClick is blocked meanwhile.
        appController.setViewKey(ScreenId.SETTING_REGISTRATION_PAIRING);
        setHttpRequestCommand();
    }

    /**
     * isValidTargetメソッド
     * <p>接続しているかの確認するメソッド</p>
     * @param targetId
     * @return true or false
     */
    private boolean isValidTarget(int targetId) {
        // HD カメラ
        if (targetId == R.id.e_type_device) {
            // HD camera registration opens a selection screen and does not need a connection, so
            // it skips the connection check.
            return true;
        }

        // 未接続時はエラー
        if (! isConnected()) {
            // Every other kind shows a not-connected error and is blocked when isConnected is
            // false.
            showErrorDialog(R.string.not_connected_at_the_time_of_registration);
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * handleResponseメソッド
     * <p>レスポンス処理する</p>
     * @param requestCode
     * @param httpStatus
     * @param response
     * @return なし
     */
    @Override
    public void handleResponse(final int requestCode, final int httpStatus, final JSONObject response, UiEvent uiEvent) {
        super.handleResponse(requestCode, httpStatus, response, uiEvent);

        // Only replies with HTTP 200 and a body reach handleResponseCode, on the handler's thread.
        // Other replies are dropped here, after the base handler has seen them.
        handler.post(new Runnable() {
            public void run() {
                // 正常応答のみ処理する
                if (httpStatus == 200 && response != null) {
                    try {
                        handleResponseCode(requestCode, httpStatus, response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * setConflictDialogViewメソッド
     * <p>エラーダイアログのタイトル設定</p>
     * @param resultStateId
     * @param builder
     * @return なし
     */
    @Override
    public void setConflictDialogView(int resultStateId, AlertDialog.Builder builder) {
        super.setConflictDialogView(resultStateId, builder);

        // Adds the U507 suffix to the title only for the generic error string; other dialogs keep
        // the base title.
        if (resultStateId == R.string.error_string_08) {
            builder.setTitle(getString(R.string.error_string_18) + "(U507)");
        }
    }

    /**
     * onDialogActionメソッド
     * <p>ダイアログのボタン操作時の処理</p>
     * @param dialog
     * @param which
     * @param kind
     * @param dialogParam
     * @return なし
     */
    @Override
    public void applyTransitionParams(DialogInterface dialog, int which, int kind, TransitionParams dialogParam) {
        CameraLogger.logDebug("kind:" + kind + ", which:" + which);

        // -3 is DialogInterface.BUTTON_NEUTRAL. Only that button on the kind 10 quantity warning
        // resumes pairing with the pairingType kept from the click.
        if (kind == 10 && which == -3) {
            CameraLogger.logDebug("runPairing");
            sendPairingRequest(pairingType);
        }

        // The base handler runs after the pairing request for every dialog, including the kind 10
        // one.
        super.applyTransitionParams(dialog, which, kind, dialogParam);
    }

    /**
     * onDialogKeyメソッド
     * <p>ダイアログのキー処理</p>
     * @param dialog
     * @param keyCode
     * @param event
     * @return true or false
     */
    @Override
    protected boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts only on key down, so the matching key up does not trigger a second Back.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // バックキーを押すと戻る
                    appController.selectTab(UiEvent.BACK);
                    break;
                default:
                    break;
            }
        }
        // Always returns false, so the dialog still processes the key itself.
        return false;
    }

    /**
     * onGeofenceToggledメソッド
     * <p>エラーダイアログを表示する</p>
     * @param なし
     * @return なし
     */
    @Override
    public void onGeofenceToggled() {
        // Resets the screen state out of pairing and shows the generic error dialog.
        appController.setViewKey(ScreenId.SETTING_REGISTRATION);
        showErrorDialog(R.string.error_string_08);
    }

    /**
     * onClickメソッド
     * <p>登録種別の選択</p>
     * @param view
     * @return なし
     */
    @Override
    public void onClick(View view) {
        // Clicks are ignored while a pairing request is in progress; the states that leave pairing
        // reset this key.
        if (appController.getScreenState() == ScreenId.SETTING_REGISTRATION_PAIRING) {
            return;
        }

        int viewId = view.getId();
        // The connection check runs before the type switch, so a failed check leaves pairingType
        // unchanged.
        if (! isValidTarget(viewId)) {
            return;
        }

        switch (viewId) {
            case R.id.a_type_device:
                // 子機
                pairingType = PAIRING_TYPE_DEFAULT;
                requestRegistration();
                break;
            case R.id.b_type_device:
                // カメラ
                pairingType = PAIRING_TYPE_CAMERA;
                requestRegistration();
                break;
            case R.id.c_type_device:
                // デバイス
                pairingType = PAIRING_TYPE_DEVICE_REGISTER;
                requestRegistration();
                break;
            case R.id.d_type_device:
                // サーモスタット
                appSettings.setRequestId(1201);
                setHttpRequestCommand();
                break;
            case R.id.e_type_device:
                // カメラ
                appController.setView(ScreenId.SETTING_CAMERA_SELECT_REGISTRATION);
                break;
            case R.id.f_type_device:
                //リピーター
                pairingType = PAIRING_TYPE_REPEATER;
                requestRegistration();
                break;
            // An unexpected view id is logged and still sends request 708 with whatever
            // pairingType is current.
            default:
                CameraLogger.logErrorTrace("invalid case:" + viewId);
                requestRegistration();
                break;
        }
    }

    /**
     * onCreateメソッド
     * <p>画面の作成</p>
     * @param savedInstanceState
     * @return なし
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(R.string.setting_registration);
        setContentView(R.layout.setting_registration_activity);

        ((ImageView) findViewById(R.id.f_type_device)).setOnClickListener(this);
        dummyLayout = (LinearLayout) findViewById(R.id.dummy_layout);
        // The extra layout is shown only when device kind 8 is registered or kind 17 is supported
        // at 350.
        if((appSettings.hasDeviceKind(8))
                || (isSupportedKindAtVersion(17,350))){
            dummyLayout.setVisibility(View.VISIBLE);
        }
        else {
            dummyLayout.setVisibility(View.GONE);
        }
        ImageView imgView = (ImageView) findViewById(R.id.a_type_device);
        imgView.setOnClickListener(this);

        imgView = (ImageView) findViewById(R.id.b_type_device);
        // In this mode the camera button is greyed and gets no listener, so camera pairing cannot
        // be started here.
        if (appSettings.isEnvOnlyChangeArm()) {
            imgView.setImageResource(R.drawable.top_camera_gray);
            TextView textView = (TextView) findViewById(R.id.txt_b_type_device);
            textView.setTextColor(getResources().getColor(R.color.hmdect_text_disable));  // グレー
        }else {
            imgView.setOnClickListener(this);
        }
        imgView = (ImageView) findViewById(R.id.c_type_device);
        imgView.setOnClickListener(this);

        imgView = (ImageView) findViewById(R.id.d_type_device);
        imgView.setOnClickListener(this);

        LinearLayout layout = (LinearLayout) findViewById(R.id.thermostat_layout);
        // The thermostat option is shown only when remote access is allowed; its button still gets
        // a listener when hidden.
        if (appSettings.isRemoteAccessAllowed()) {
            layout.setVisibility(View.VISIBLE);
        }else{
            layout.setVisibility(View.GONE);
        }

        layout = (LinearLayout) findViewById(R.id.hdcamera_layout);
        // The HD camera button gets its listener only when it is both supported and enabled.
        if (appSettings.isHdCameraSupported() && appSettings.isHdCameraEnabled()) {
            layout.setVisibility(View.VISIBLE);
            imgView = (ImageView) findViewById(R.id.e_type_device);
            imgView.setOnClickListener(this);
        } else {
            layout.setVisibility(View.GONE);
        }

        LinearLayout handsetLayout = (LinearLayout) findViewById(R.id.handset_layout);
        LinearLayout cameraLayout = (LinearLayout) findViewById(R.id.camera_layout);
        // INVISIBLE hides the handset and camera options but keeps their space in the layout.
        if (appSettings.isLimitedMode(8)){
            handsetLayout.setVisibility(View.INVISIBLE);
            cameraLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * onResumeメソッド
     * <p>画面状態の設定</p>
     * @param なし
     * @return なし
     */
    @Override
    public void onResume() {
        super.onResume();

        // Resuming always sets the state back to SETTING_REGISTRATION, which clears any pairing
        // state left from before and re-enables onClick.
        appController.setViewKey(ScreenId.SETTING_REGISTRATION);
    }
}
