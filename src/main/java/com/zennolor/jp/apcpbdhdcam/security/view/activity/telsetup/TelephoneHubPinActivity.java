/*
 * Runs a three-step hub PIN change screen: check the current PIN, enter a new PIN, then confirm
 * it. runState holds the step (0, 1 or 2) and selects the prompt, the input length limit, the
 * request body and how a reply or dialog result is handled. OK in step 0 or a matching step 2
 * builds a body into requestHolder.videoJson and sends it through sendHttpRequest, which sets
 * waiting. The reply arrives through verifyLink, which posts onPinResponse to read the result code
 * from responseHolder.viewJson and then advance, show an error dialog or start a timed return.
 * Dialog outcomes come back through applyTransitionParams, keyed by request code.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.ApiJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.EventJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneHubPinActivity extends SettingActivity implements View.OnClickListener {

    /**
     * Set by BackKeyTask just before it injects a back key; onKeyUp clears it on the next back
     * key-up.
     */
    protected boolean backKeyInjected = false;
    private TextView  stateText       = null;
    private EditText  pinEdit         = null;
    private Button    cancelButton    = null;
    private Button    okButton        = null;

    /**
     * Non-null once the success countdown has been created; from then on onClick ignores every
     * click, even after onPause cancels it.
     */
    protected CountDownTimer backTimer = null;
    private String    currentPin   = null;
    private String    newPin       = null;
    /**
     * True from sending a request until the first onPinResponse; blocks clicks and makes any later
     * reply return early.
     */
    private boolean   waiting      = false;
    /**
     * 0 = current PIN, 1 = new PIN, 2 = confirm new PIN.
     */
    private int       runState     = 0;

    protected ApiJsonStore    requestHolder = ApiJsonStore.getInstance();
    protected EventJsonStore  responseHolder = EventJsonStore.getInstance();

    /** ################################################################
     * Toggle the display state between the 3 string prompts
     * and clear the input.
     * @param runState select the state.
     */
    private void showPrompt(int runState) {
        // A value outside 0 to 2 keeps the old prompt, but the input is still cleared below.
        switch (runState) {
        case 0: stateText.setText(R.string.telephone_menu_enter_current_pin); break;
        case 1: stateText.setText(R.string.telephone_menu_enter_new_pin);     break;
        case 2: stateText.setText(R.string.telephone_menu_confirm_new_pin);   break;
        default: break;
        }
        pinEdit.setText("");
    }

    /** ################################################################
     * Refresh and trace the exception.
     * @param e exception.
     */
    private void handleError(Exception e) {
        refreshAll();
        e.printStackTrace();
    }

    /** ################################################################
     * Handle the response to the pin request.
     */
    private void onPinResponse() throws JSONException {
        // Progress is dismissed before the waiting check, so even a reply that is ignored removes
        // it.
        appController.dismissProgress();
        if (!waiting) {
            return;
        }
        waiting = false;

        int httpStat;
        try {
            // If "result" is missing, waiting is already false and no dialog is shown, so the
            // screen stays on the same step.
            httpStat = responseHolder.viewJson.getInt("result");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        TransitionRequest job;
        // Result 0 is success. State 1 never sends a request, so only 0 and 2 act here.
        if (httpStat == 0) {
            switch (runState) {
            case 0:
                // If the screen state is no longer START_TELEPHONE_HUB_PIN when the new screen is
                // created, its onCreate starts at runState 1.
                this.finish();
                appController.setView(ScreenId.START_TELEPHONE_HUB_PIN_NEW);
                return;

            case 2:
                // Hides the keyboard so the accept message is seen; onFinish selects the BACK tab
                // about 4 seconds later, and onTick does nothing.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                pinEdit.clearFocus();
                appController.showWarningResId(R.string.setting_login_password_accept);

                backTimer = new CountDownTimer(4000L, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {   }

                    @Override
                    public void onFinish() {
                        appController.selectTab(UiEvent.BACK);
                    }
                };
                backTimer.start();
                return;

            default:
                return;
            }
        }
        else if (httpStat == 1100){
            // Request codes 1 and 2 decide in applyTransitionParams whether to retry the current PIN or
            // re-enter the new one.
            switch (runState) {
            case 0:
                job = new TransitionRequest(1, R.string.telephone_menu_hub_pin,
                        R.string.telephone_menu_current_pin_dont_match, new TransitionParams(R.string.ok));
                break;
            case 1:
            case 2:
                job = new TransitionRequest(2, R.string.telephone_menu_hub_pin,
                        R.string.telephone_menu_new_pin_dont_match, new TransitionParams(R.string.ok));
                break;
            default:
                return;
            }
        }
        else {
            // Any other result code uses request code 3, which applyTransitionParams maps to the
            // telephone menu.
            job = new TransitionRequest(3, R.string.telephone_menu_hub_pin,
                    R.string.setting_error_setting_change, new TransitionParams(R.string.ok));
        }
        showRequestDialog(job);
    }

    /** ################################################################
     * Build a pin JSON request.
     * NOTE: special handling for telephone hub pin
     * @param runState select the state.
     */
    private void buildPinRequest(int runState) {
        // Step 0 sends currentPin with pinNoKind 0 and step 2 sends newPin with pinNoKind 1; any
        // other step builds nothing and leaves videoJson unchanged. resetPreviewJson is called on
        // responseHolder before each body is stored.
        JSONObject submit = new JSONObject();
        switch (runState) {
        case 0:
            try {
                responseHolder.resetPreviewJson();
                submit.put("pinNo",  currentPin);
                submit.put("pinNoKind", 0);
                requestHolder.videoJson = submit;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case 2:
            try {
                responseHolder.resetPreviewJson();
                submit.put("pinNo",  newPin);
                submit.put("pinNoKind", 1);
                requestHolder.videoJson = submit;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
    }

    /** ################################################################
     * Send pin request.
     * NOTE: special handling for telephone hub pin
     * @param urlRequest request code
     * @param subJson request body
     */
    @Override
    protected void sendHttpRequest(int urlRequest, JSONObject subJson) throws JSONException {
        // waiting is set before sendRequest, so the reply, which reaches onPinResponse through
        // verifyLink, is not skipped by the waiting check.
        new BackKeyTask().execute();
        waiting = true;
        appController.resetSetupIfNeeded();
        networkManager.sendRequest(0, urlRequest, subJson, (UiEvent) null);
    }

    /* ############################### POPUP DIALOGS ####################
     */

    @Override
    public void applyTransitionParams(DialogInterface dialog,
            int       reason,
            int       requestCode,
            TransitionParams params)
    {
        // Code 2 returns to new-PIN entry with a cleared field; code 1 closes and reopens the
        // current-PIN screen; code 3 opens the telephone menu; other codes do nothing.
        switch (requestCode) {
        case 2:
            runState = 1;
            showPrompt(runState);
            break;

        case 1:
            finish();
            appController.setView( ScreenId.START_TELEPHONE_HUB_PIN );    /* again */
            break;

        case 3:
            appController.setView( ScreenId.START_TELEPHONE_MENU );
            break;

        default:
            break;
        }
    }

    /* ########################## TEXT LISTENER #################################
     */

    @Override
    protected void onInputTextChanged(Editable text) {
        if (text == null) {
            okButton.setEnabled(false);
            return;
        }

        // a leading '*' on the current pin allows one extra character
        int mexLen = ((runState==0)
            && (text.toString().indexOf("*")==0)) ? 5
                : 4;

        // Keeps only digits and '*', then cuts to the limit. Example in state 1: "12a345" becomes
        // "12345", then "1234".
        String corrText = text.toString().replaceAll(
                "[^0-9*]", "");
        if (corrText.length()>mexLen) {
            corrText = corrText.substring( 0, mexLen);
        }

        // The Editable is rewritten only when filtering changed it, so a clean entry is left as it
        // is.
        if (!text.toString().equals(corrText)) {
            CharSequence cS = corrText.subSequence(0, corrText.length());
            text.replace(0, text.toString().length(), cS);
        }

        // Truncation caps the length at mexLen, so OK turns on only at exactly that length; "*123"
        // in state 0 (limit 5) stays disabled.
        okButton.setEnabled(text.length()>= mexLen);
    }

    @Override
    public void onDialogCanceled(DialogInterface dialog, int requestCode) {
        // Cancelling a dialog runs the same step as confirming it, with reason 0 and null params.
        applyTransitionParams(dialog, 0, requestCode, null);
    }

    @Override
    public void onClick(View v) {
        if (backTimer != null) {
            return;
        }
        if (waiting) {
            return;
        }
        switch( v.getId() ) {
        case R.id.cancel:
            // Cancel first clears a non-empty field; with an empty field, step 2 goes back to step
            // 1 and steps 0 and 1 leave for the telephone menu.
            if (!(pinEdit.getText().toString().isEmpty())) {
                pinEdit.setText("");
            } else {
                if (runState != 2) {
                    appController.setView( ScreenId.START_TELEPHONE_MENU );
                    return;
                } else {
                    runState = 1;
                    showPrompt(runState);
                }
            }
            break;

        case R.id.ok:
            try {
                TransitionRequest job;
                switch (runState) {
                case 0:
                    currentPin = pinEdit.getText().toString();
                    buildPinRequest(runState);
                    // Request code 929 is sent for both the current-PIN check and the new-PIN
                    // change.
                    sendHttpRequest(929, requestHolder.videoJson);
                    break;
                case 1:
                    newPin = pinEdit.getText().toString();
                    // Step 1 only records the new PIN locally and moves to confirmation; no
                    // request is sent.
                    runState = 2;
                    showPrompt(runState);
                    break;
                case 2:
                    // A mismatch shows the dialog with code 2, which sends the user back to step 1
                    // to enter the new PIN again.
                    if (newPin.equals(pinEdit.getText().toString())) {
                        buildPinRequest(runState);
                        sendHttpRequest(929, requestHolder.videoJson);
                    } else {
                        job = new TransitionRequest(2, R.string.telephone_menu_hub_pin,
                                R.string.telephone_menu_new_pin_dont_match,
                                new TransitionParams(R.string.ok));
                        showRequestDialog(job);
                    }
                    break;

                default:
                    break;
                }
            } catch (JSONException e) {
                // handleError calls refreshAll and then prints the trace.
                handleError(e);
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.telephone_menu_hub_pin);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.setting_change_arm_pin_activity);
        pinEdit = (EditText) findViewById(R.id.password);
        pinEdit.addTextChangedListener(textWatcher);
        okButton = (Button) findViewById(R.id.ok);
        cancelButton = (Button) findViewById(R.id.cancel);
        stateText = (TextView) findViewById(R.id.state_text);
        // The screen state picks the start step: START_TELEPHONE_HUB_PIN starts at the current
        // PIN; any other state starts at the new PIN.
        runState = appController.getScreenState()==ScreenId.START_TELEPHONE_HUB_PIN ? 0 : 1;
        showPrompt(runState);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        pinEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // setRawInputType changes the keyboard to a phone keypad without resetting the
        // transformation, so the password masking from the line above stays.
        pinEdit.setRawInputType(InputType.TYPE_CLASS_PHONE);
    }

    /* ################### USES BACK KEY INJECTION ###################
     */
    public class BackKeyTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... nothing) {
            // The flag is set before the key is sent so that onKeyUp sees it when the injected
            // back key-up arrives.
            TelephoneHubPinActivity.this.backKeyInjected = true;
            (new Instrumentation()).sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
            return null;
        }
    }

    @Override   /* swallow the injected back key once */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the first back key-up after an injection returns false; later ones go to the
        // superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && backKeyInjected) {
            backKeyInjected = false;
            return false;
        }
        return super.onKeyUp( keyCode, event );
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard and cancels the countdown so the BACK tab is not selected after the
        // screen is left.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        pinEdit.clearFocus();
        if (backTimer != null) {
            backTimer.cancel();
        }
    }

    @Override
    public void verifyLink() {
        // The reply is handled on the handler's thread; a JSONException from onPinResponse is only
        // printed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onPinResponse();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
