/*
 * Edits the contract number. onStart requests the current contract info with code 643, and that
 * reply fills contractInfo and the input field. OK submits a changed value with code 644, and a
 * successful reply posts BACK. A non-empty value is validated, truncated, and sent after a
 * confirmation dialog when every destination entry has a number; otherwise it is sent directly.
 * Replies go to the base class first, then are processed on the handler.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingContractNumberActivity extends SettingActivity implements View.OnClickListener {
    private Button okButton;
    private Button cancelButton;
    /**
     * Stays null until a 643 reply carries data. While it is null, hasIncompleteDestination
     * returns true, so submission skips the confirmation dialog.
     */
    private JSONObject contractInfo;
    private EditText contractNumberInput;
    /**
     * Holds the trimmed number from the last 643 reply and is the baseline for the unchanged
     * check. It starts as "", so an empty field counts as unchanged before loading.
     */
    private String contractNumber = "";

    /**
     * Only the input is trimmed here, because the stored value was already trimmed on load. For
     * example, stored "DW11234567" and input " DW11234567 " count as unchanged.
     */
    private boolean isContractNumberUnchanged() {
        String newContractNumber = contractNumberInput.getText().toString();
        return contractNumber.equals(newContractNumber.trim());
    }

    private void submitContractNumber() {
        String newContractNumber = contractNumberInput.getText().toString().trim();
        // An empty value skips validation, truncation and confirmation, and is sent as "".
        if (!newContractNumber.isEmpty()) {
            // An invalid number shows an error, clears the field and sends nothing.
            if (!isValidContractNumber(newContractNumber)) {
                viewManager.showTransition(new TransitionRequest(R.string.error, R.string.contract_number_incorrect, null, true));
                contractNumberInput.setText("");
                return;
            }
            newContractNumber = truncateUtf8(newContractNumber, 16);
            // The truncated value is written back, so the field shows exactly what will be sent.
            contractNumberInput.setText(newContractNumber);
            // 緊急通報先情報入力チェック
            if (!hasIncompleteDestination(contractInfo)) {
                // 確認ダイアログでOKが押されたら送信
                final String number = newContractNumber;
                // Sends only on the positive button. The number is copied into a final local so
                // the listener can use it.
                showSettingDialog(1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            sendContractNumber(number);
                        }
                    }
                });
                return;
            }
        }
        sendContractNumber(newContractNumber);
    }

    private void handleResponse3(int id, int httpStatus, JSONObject json, UiEvent caller) {
        // A status other than 200 or a null body is ignored with no message.
        if (httpStatus != 200) {
            return;
        }
        if (json == null) {
            return;
        }
        // A missing "result" defaults to 2, and every non-zero result returns silently below.
        int result = json.optInt("result", 2);
        JSONObject data  = json.optJSONObject("data");
        if (result != 0) {
            switch (result) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 100:
                default:
                    return;
            }
        }
        switch (id) {
            case 643:
                if (data == null) {
                    return;
                }
                // The whole data object is kept for the destination check at the next submit, and
                // the cursor is placed at the end of the loaded number.
                contractInfo = data;
                contractNumber = contractInfo.optString("contractNum");
                contractNumber = contractNumber.trim();
                contractNumberInput.setText(contractNumber);
                contractNumberInput.setSelection(contractNumber.length());
                break;
            case 644:
                // A successful 644 reply leaves the screen.
                viewManager.postEvent(UiEvent.BACK);
                allowQuickAction();
                return;
        }
    }

    /**
     * Returns true when the info or its destinationList is missing, or when any entry has an empty
     * or absent number. Null entries are skipped, and an empty list returns false.
     */
    private boolean hasIncompleteDestination(JSONObject contractInfo) {
        if (contractInfo == null) {
            return true;
        }
        JSONArray destinationList = contractInfo.optJSONArray("destinationList");
        if (destinationList == null) {
            return true;
        }
        for (int i = 0; i < destinationList.length(); i++) {
            JSONObject dest = destinationList.optJSONObject(i);
            if (dest == null) {
                continue;
            }
            if (dest.optString("number").isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private boolean isValidContractNumber(String contractNumber) {
        // Accepts exactly 10 characters: "DW1" followed by seven digits. For example, "DW11234567"
        // passes, while "DW21234567" or "DW1123456" fails.
        if (contractNumber.length() != 10 || !contractNumber.matches("^DW1[0-9]{7}")) {
            return false;
        }
        return true;
    }

    /**
     * Sets code 644 and a body holding the number plus the company phone number and name taken
     * from requestModel. The request is issued even if building the JSON fails.
     */
    private void sendContractNumber(String contractNumber) {
        requestModel.setRequestCode(644);

        try {
            JSONObject json = new JSONObject();
            json.put("contractNum", contractNumber);
            json.put("companyTelNo", requestModel.getCompanyTelNo());
            json.put("companyName", requestModel.getCompanyName());
            requestModel.setRequestBody(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setHttpRequestCommand();
    }

    @Override
    public void handleResponse(final int id, final int httpStatus, final JSONObject json, final UiEvent caller) {
        super.handleResponse(id, httpStatus, json, caller);
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleResponse3(id, httpStatus, json, caller);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while allowQuickAction returns false.
        if (!allowQuickAction()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ok:
                if (!isContractNumberUnchanged()) {
                    submitContractNumber();
                    return;
                }
                // 変更がなければそのまま戻る
            case R.id.cancel:
                viewManager.postEvent(UiEvent.BACK);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(R.string.setting_contract_number_title);
        setContentView(R.layout.setting_contract_number_activity);

        cancelButton  = (Button) findViewById(R.id.cancel);
        okButton = (Button) findViewById(R.id.ok);
        contractNumberInput = (EditText) findViewById(R.id.contract_number);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        contractInfo = null;
        // The keyboard is kept open, because this screen is a single text entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void onStart() {
        // The fetch runs on every start, so returning to this screen reloads the data and
        // overwrites whatever was typed.
        super.onStart();
        requestModel.setRequestCode(643);
        setHttpRequestCommand();
    }
}
