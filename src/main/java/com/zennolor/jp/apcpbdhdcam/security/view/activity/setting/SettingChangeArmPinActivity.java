/*
 * PIN change flow in three steps, driven by the step field. First the current PIN is sent with
 * request code 628 and pinNoKind 0. Next the new PIN is only stored locally. Then the repeated
 * entry is compared with the stored one and sent with code 628 and pinNoKind 1. OK stores the
 * input, fills requestModel through sendPin, shows progress and posts HTTP_REQUEST. handleResponse
 * dismisses progress and passes the reply to handleResult on the handler, which either advances
 * step or shows an error dialog. That dialog's request code is handled by applyTransitionParams,
 * which rewinds step or leaves the screen. Step 3 marks completion and keeps the number pad from
 * reopening.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Arm PINを変更する画面
 */
public  class SettingChangeArmPinActivity extends SettingActivity implements View.OnClickListener{

    /**
     * All four views are bound in onCreate and are null before it runs.
     */
    private TextView stateText = null;
    private EditText passwordInput = null;
    private Button cancelButton = null;
    private Button okButton = null;

    /**
     * firstPin is captured at step 0 and sent. secondPin is captured at step 1, compared with the
     * entry at step 2, and then sent.
     */
    private String firstPin = null;
    private String secondPin = null;

    private int step = 0;           // 0のとき現在のPIN入力、1のとき新しいPIN入力、2のとき確認入力、3のとき完了

    /**
     * The parameter shadows the field, and callers pass the field. Step 3 or any other value
     * leaves the label unchanged, but the input is still cleared.
     */
    private void showStepLabel(int step) {
        CameraLogger.logTrace("updateInputState:" + step);
        switch(step) {
            case 0:
                stateText.setText(R.string.setting_change_arm_current);
                break;
            case 1:
                stateText.setText(R.string.setting_change_arm_new);
                break;
            case 2:
                stateText.setText(R.string.setting_change_arm_confirm);
                break;
        }
        passwordInput.setText("");
    }

    /**
     * A null json keeps the default 10002, which is neither 0 nor 100, so it goes to the error
     * branch. For example, with status 200, id 628 and step 0, a null json shows the code-1
     * incorrect-PIN dialog. A json without an int "result" throws instead and returns silently.
     */
    private void handleResult(int id, int httpStatus, JSONObject json) {
        int resResult = 10002;  // JSON情報無し（異常）
        try {
            if(json!=null) {
                resResult = json.getInt("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        CameraLogger.logTrace("httpStatus:" + httpStatus);
        CameraLogger.logTrace("resResult:" + resResult);
        // Any status other than 200 returns before the result is read, so no dialog appears and
        // step is unchanged.
        switch (httpStatus) {
            case 200:
                break;
            default:
                // ここでのHTTP切断はエラーとして扱わない
                return;
        }
        // Result 0 means success, 100 is ignored silently, and any other value is treated as an
        // error.
        switch (resResult) {
            case 0:
                // 成功（正常応答）
                switch (id) {
                    case 628:
                        switch (step) {
                            case 0: // PIN
                                // The current PIN was accepted, so the label moves to the new-PIN
                                // prompt and the field is cleared.
                                step = 1;
                                showStepLabel(step);
                                return;
                            case 1: // PIN2
                                // 認証不要
                                break;
                            case 2: // PIN2再入力（確認入力）
                                // step becomes 3 before clearFocus, so the focus listener's hide
                                // branch runs now and on any later focus.
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                step = 3;
                                passwordInput.clearFocus();

                                viewManager.postEvent(UiEvent.BACK);
                                return;
                            default:
                                // 成功（正常応答）、想定外
                                return;
                        }
                        break;
                    default:
                        // 成功（正常応答）、想定外
                        return;
                }
                break;
            // Result 100 returns with no dialog, so the screen stays on the current step.
            case 100:
                return;
            default:
                // エラー
                TransitionRequest request = null;
                switch (id) {
                    case 628:
                        switch (step) {
                            case 0: // PIN
                                // Request code 1 makes applyTransitionParams go back to step 0.
                                request = new TransitionRequest(1, R.string.arm_pin, R.string.setting_arm_pin_incorrect,
                                        new TransitionParams(R.string.ok));
                                break;
                            case 1: // PIN2
                                // 認証不要
                                return;
                            case 2: // PIN2再入力（確認入力）
                                // Request code 3 makes applyTransitionParams leave for the
                                // arm/disarm settings screen.
                                request = new TransitionRequest(3, R.string.error, R.string.setting_error_setting_change,
                                        new TransitionParams(R.string.ok));
                                break;
                            default:
                                // エラー、想定外
                                return;
                        }
                        break;
                    default:
                        // エラー、想定外
                        return;
                }
                // エラー画面表示
                appController.showTransition(request);
                return;
        }
    }

    /**
     * Only fills requestModel with request code 628 and a JSON body; the caller posts
     * HTTP_REQUEST. Steps 1 and others return without touching requestModel. If a JSONException
     * occurs, the body is still set, possibly without its fields.
     */
    private void sendPin(int step) {
        JSONObject json = new JSONObject();
        switch (step) {
            case 0: // PIN
                requestModel.setRequestCode(628);
                try {
                    json.put("pinNo", firstPin);
                    json.put("pinNoKind", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1: // PIN2
                // 認証不要
                return;
            case 2: // PIN2再入力（確認入力）
                requestModel.setRequestCode(628);
                try {
                    json.put("pinNo", secondPin);
                    json.put("pinNoKind", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                // 想定外
                return;
        }
        requestModel.setRequestBody(json);
    }

    @Override
    public void handleResponse(final int id, final int httpStatus, final JSONObject json, final UiEvent caller) {
        viewManager.dismissProgress();
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleResult(id, httpStatus, json);
            }
        });
    }
    /**
     * Code 2 comes from the mismatch check in onClick and returns to step 1 so the new PIN is
     * entered again. firstPin is kept, so the current PIN is not asked for again.
     */
    @Override
    public void applyTransitionParams(DialogInterface dialog, int which, int requestCode, TransitionParams items) {
        switch (requestCode) {
            case 1: // 現在のPINが不正
                step = 0;
                showStepLabel(step);
                break;
            case 2: // 確認入力の不一致
                step = 1;
                showStepLabel(step);
                break;
            case 3: // 設定エラー
                viewManager.changeScreen(ScreenId.SETTING_ARM_DISARM_SETTING);
                break;
        }
    }

    @Override
    protected void onInputTextChanged(Editable s) {
        boolean enabled = ((s != null)
                            && (s.length() >= 4)
                            && ((s.length() <= 8)));
        okButton.setEnabled(enabled);
    }
    @Override
    public void onDialogCanceled(DialogInterface dialog, int requestCode) {
        applyTransitionParams(dialog, 0, requestCode, null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        View view;
        switch (id) {
            case R.id.cancel:
                InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                view = v;
                CameraLogger.logTrace("hide keyboard");
                // The keyboard is hidden before leaving, so it does not stay open over the next
                // screen.
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                viewManager.changeScreen(ScreenId.SETTING_ARM_DISARM_SETTING);
                break;
            case R.id.ok:
                passwordInput.clearFocus();
                switch(step) {
                    // At step 0, the PIN is stored and execution falls out of the switch to
                    // sendPin(0) and the request.
                    case 0: // for step 1
                        firstPin = passwordInput.getText().toString();
                        break;
                    case 1: // for step 2
                        secondPin = passwordInput.getText().toString();
                        step=2;
                        showStepLabel(step);
                        return;
                    case 2: // for step 3
                        String pin = passwordInput.getText().toString();
                        // On a mismatch, the code-2 dialog is shown and no request is sent.
                        if (!secondPin.equals(pin)) {
                            TransitionRequest request
                                    = new TransitionRequest(2, R.string.arm_pin, R.string.setting_arm_pin_unmatch,
                                            new TransitionParams(R.string.ok));
                            appController.showTransition(request);
                            return;
                        }
                        break;
                    default:
                        return;
                }
                // Reached only for steps 0 and 2, because step 1 and other values return above.
                sendPin(step);
                viewManager.showProgress();
                viewManager.postEvent(UiEvent.HTTP_REQUEST);
                break;
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(R.string.change_arm_pin);

        setContentView(R.layout.setting_change_arm_pin_activity);

        passwordInput = (EditText)findViewById(R.id.password);
        passwordInput.addTextChangedListener(textWatcher);
        okButton = (Button) findViewById(R.id.ok);
        cancelButton  = (Button) findViewById(R.id.cancel);
        stateText = (TextView) findViewById(R.id.state_text);

        // Every new instance starts at the current-PIN prompt.
        step = 0;
        showStepLabel(step);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        //-------------------------------------------------------
        // EditTextがフォーカスされたときにNumberPadを表示する
        //-------------------------------------------------------
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The 12-key input type is applied on every focus change, whether focus was gained
                // or lost.
                passwordInput.setRawInputType(Configuration.KEYBOARD_12KEY);
                InputMethodManager inputMethodManager;
                inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is forced open only while the field has focus and the flow is not
                // complete.
                if (hasFocus && step != 3) {
                    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                }else {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });


    }

}
