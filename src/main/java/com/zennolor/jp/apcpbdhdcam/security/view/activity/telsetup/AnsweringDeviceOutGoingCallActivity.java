/*
 * Shows and edits a device setting for an outgoing call on a new message: an outgoing-call toggle,
 * a remote-code toggle, a name, a number, a contacts picker and an OK button. onCreate binds the
 * views, sets initialLoad and calls refreshView, which posts loadViewData to uiHandler.
 * loadViewData fills the screen from the "data" object in EventJsonStore.viewJson, but local
 * values held in appState win over it. Toggle changes, contact picks and name or number taps write
 * into appState, and onResume reads those values back. OK clears the view JSON and sends the
 * chosen values through networkManager as request 907.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.ApiJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.settings.EventJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class AnsweringDeviceOutGoingCallActivity extends HdcamConnectBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * View references, bound in onCreate; any method that touches them must run after onCreate has
     * bound them.
     */
    private ToggleButton outgoingSwitch;
    private TextView addFromContactsText;
    private TextView nameEdit;
    private TextView numberEdit;
    private ToggleButton remoteSwitch;
    private Button okButton;

    /**
     * Server values from the last loadViewData; after the first load the two flags may be replaced
     * by appState's local flags.
     */
    private boolean outgoingCall = false;
    private boolean remoteCodeActive = false;
    /**
     * savedName is trimmed and savedNumber passed through mirrorNumber; onResume falls back to
     * them when appState holds no local name or number.
     */
    private String savedName = "";
    private String savedNumber = "";

    protected ApiJsonStore apiStore = ApiJsonStore.getInstance();
    /**
     * Set to true in onCreate. The first loadViewData that finds data keeps the server switch
     * values and clears this flag; every later load takes the switch values from appState.
     */
    private Boolean initialLoad = false;

    private void loadViewData() {
        EventJsonStore eventStore = EventJsonStore.getInstance();

        // isNull is true both when "data" is absent and when it is JSON null; the views are then
        // left untouched until a later refreshView finds data.
        if (eventStore.viewJson.isNull("data")) {
            CameraLogger.logTrace("refleshViewReal mOutgoingCallGet please Wait 継続");
            return;
        }
        screenController.onDataLoaded();

        final JSONObject greetingData = eventStore.viewJson.optJSONObject("data");
        outgoingCall = greetingData.optBoolean("outgoingCall", false);
        remoteCodeActive = greetingData.optBoolean("remoteCodeActive", false);

        savedName = greetingData.optString("name");
        savedName = savedName.trim();

        savedNumber = greetingData.optString("number");
        // mirrorNumber is applied only to the server number, not to a number stored locally.
        savedNumber = mirrorNumber(savedNumber);


        // 名前をセットする。
        String localName = appState.getLocalName();
        String localNumber = appState.getLocalNumber();
        // A name or number picked from contacts or typed on the edit screens is kept in appState,
        // so it survives a reload of server data.
        if (!TextUtils.isEmpty(localName)) {
            nameEdit.setText(localName);
        } else {
            nameEdit.setText(savedName);
        }
        // 番号
        if (!TextUtils.isEmpty(localNumber)) { // ローカルデータが有る場合
            numberEdit.setText(localNumber);
        } else { // ローカルデータが無い場合
            numberEdit.setText(savedNumber);  //番号
        }

        // On later loads both switches follow appState, so a toggle the user changed is not reset
        // by a fresh server response.
        if (!initialLoad) { // 初回以外はローカル情報で上書き
            if (remoteCodeActive != appState.isLocalRemoteCodeActive()) { // サーバー情報とローカル情報が違う場合
                remoteCodeActive = appState.isLocalRemoteCodeActive(); // ローカル情報に合わせる
            }
            if (outgoingCall != appState.isLocalOutgoingCall()) { // サーバー情報とローカル情報が違う場合
                outgoingCall = appState.isLocalOutgoingCall(); // ローカル情報に合わせる
            }
        } else {
            initialLoad = false;
        }
        // CompoundButton.setChecked calls onCheckedChanged only when the state actually changes,
        // and that listener also copies the value into appState's local flags.
        remoteSwitch.setChecked(remoteCodeActive);
        outgoingSwitch.setChecked(outgoingCall);

        Resources res = getResources();
        if (outgoingCall) {
            outgoingSwitch.setBackgroundDrawable(res.getDrawable(R.drawable.bt_on));
        } else {
            outgoingSwitch.setBackgroundDrawable(res.getDrawable(R.drawable.bt_off));
        }
        if (remoteCodeActive) {
            remoteSwitch.setBackgroundDrawable(res.getDrawable(R.drawable.bt_on));
        } else {
            remoteSwitch.setBackgroundDrawable(res.getDrawable(R.drawable.bt_off));
        }

        // The check uses the displayed number together with the trimmed server name, not the
        // displayed name. For example, an empty number and a server name of "  " give "", so OK is
        // disabled.
        String mName = greetingData.optString("name").trim();
        if (numberEdit.getText().length() <= 0 && mName.isEmpty()) { // 両方空白になる場合は[OK]ボタンを押下不可
            okButton.setEnabled(false);
        } else { // 両方空白以外になる場合は[OK]ボタンを押下可能
            okButton.setEnabled(true);
        }

    }

    // リコール設定に応じて番号中の F と R を入れ替える
    private String mirrorNumber(String _in) {
        String mPhoneNo = "";
        String FR, RF;

        if (_in == null) return _in;
        else if (_in.isEmpty()) return _in;

        if (networkInfo2.isRecall())
        {
            FR = "F";
            RF = "R";
        }
        else
        {
            FR = "R";
            RF = "F";
        }

        mPhoneNo = _in.replaceAll(FR, RF);

        return mPhoneNo;
    }

    public void saveSettings() {
        try {

            // The JSON carries the current toggle states and the displayed texts, not the server
            // values; the name is passed through truncateUtf8 with a limit of 32.
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("outgoingCall", outgoingSwitch.isChecked()); // 発信設定
            if (nameEdit.getText() != null)
                deviceInfo.put("name", truncateUtf8(nameEdit.getText().toString(), 32)); // 名前
            if (numberEdit.getText() != null)
                deviceInfo.put("number", numberEdit.getText()); // 電話番号

            deviceInfo.put("remoteCodeActive", remoteSwitch.isChecked()); // 遠隔操作

            // Stored on apiStore and flagged as changed before the request goes out, with request
            // code 907 and no UiEvent.
            this.apiStore.deviceInfoJson = deviceInfo;
            appState.setSettingChanged(true);
            networkManager.sendRequest(0, 907, this.apiStore.deviceInfoJson, (UiEvent) null);

        } catch (JSONException e) {
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // setSwitch(true) runs for every result, before the request code is checked, and pairs
        // with setSwitch(false) in onClick.
        super.onActivityResult(requestCode, resultCode, data);

        String displayName = "";
        String phoneNumber = "";
        String[] phones = null;
        setSwitch(true);
        switch (requestCode) {
            // Request code 0 is the contacts pick started in onClick.
            case 0:
                if (RESULT_OK == resultCode) {
                    if (data != null) {
                        // 電話帳からの取得(成功)
                        Uri uri = data.getData();
                        if (uri != null) {
                            displayName = getDisplayName(uri); // 名前取得
                            phones = getContactPhones(displayName); // 番号取得 一名前に対して複数番号を取得できるようにするため配列に
                            // 対1だけチェックする
                            if (phones.length > 1) { // 一名前に対して複数番号の場合は何もしない
                                return;

                            } else if (phones.length == 1) { // 一名前に対して一番号の場合正常
                                phoneNumber = phones[0];

                                CameraLogger.logTrace("displayName:" + displayName);
                                CameraLogger.logTrace("phoneNumber:" + phoneNumber);

                                // Saved to appState, not to the views; onResume, which runs after
                                // this callback, shows them and updates the OK button.
                                appState.setLocalName(displayName);
                                appState.setLocalNumber(phoneNumber);
                            }
                        } else {
                            CameraLogger.logErrorTrace("Get Failed Uri");
                        }
                    } else {
                        CameraLogger.logErrorTrace("Get Failed Intent");
                    }
                }
                break;
        }
    }

    /* (非 Javadoc)
     * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (buttonView == outgoingSwitch) {
            // isChecked already equals the current state, so this setChecked does not call the
            // listener again.
            outgoingSwitch.setChecked(isChecked);
            if (outgoingSwitch.isChecked()) {
                outgoingSwitch.setBackgroundDrawable(buttonView.getResources().getDrawable(R.drawable.bt_on));
                // The local flag written here is what loadViewData uses in place of the server
                // value after the first load.
                appState.setLocalOutgoingCall(true);
            } else {
                outgoingSwitch.setBackgroundDrawable(buttonView.getResources().getDrawable(R.drawable.bt_off));
                appState.setLocalOutgoingCall(false);
            }
        } else if (buttonView == remoteSwitch) {
            remoteSwitch.setChecked(isChecked);
            if (remoteSwitch.isChecked()) {
                remoteSwitch.setBackgroundDrawable(buttonView.getResources().getDrawable(R.drawable.bt_on));
                appState.setLocalRemoteCodeActive(true);
            } else {
                remoteSwitch.setBackgroundDrawable(buttonView.getResources().getDrawable(R.drawable.bt_off));
                appState.setLocalRemoteCodeActive(false);
            }
        }
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // 電話帳から追加
            case R.id.settings_add_from_contacts_text:
                // The contacts picker uses request code 0 so that onActivityResult can recognise
                // its result.
                setSwitch(false);
                setChecked(true);
                final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 0);
                break;
            case R.id.new_msg_alert_name_edittext:
                // The displayed text and the view id go to appState before the screen changes, so
                // the editing screen and onResume can use them.
                appState.setEditingViewId(R.id.new_msg_alert_name_edittext);
                appState.setLocalName(nameEdit.getText().toString());
                screenController.selectTab(UiEvent.START_ANS_DEV_EDIT);
                break;
            case R.id.new_msg_alert_number_edittext:
                appState.setEditingViewId(R.id.new_msg_alert_number_edittext);
                appState.setLocalNumber(numberEdit.getText().toString());
                screenController.selectTab(UiEvent.START_ANS_DEV_TELNUMBER_EDIT);
                break;
            case R.id.new_msg_alert_ok_button:
                // The cached view data is reset and the setup reset through screenController
                // before saveSettings sends the values.
                EventJsonStore.getInstance().resetViewJson();
                screenController.resetSetupIfNeeded();

                saveSettings();

                break;
        }
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before findViewById. initialLoad is set before refreshView so
        // that the first load keeps the server switch values.
        super.onCreate(savedInstanceState);

        setSetupTitle();
        setActionBarTitle(R.string.new_msg_alert_title_outgoing_call);

        setContentView(R.layout.answering_device_new_msg_alert);

        outgoingSwitch = (ToggleButton) findViewById(R.id.new_msg_alert_outgoing_switch);
        addFromContactsText = (TextView) findViewById(R.id.settings_add_from_contacts_text);
        nameEdit = (TextView) findViewById(R.id.new_msg_alert_name_edittext);
        numberEdit = (TextView) findViewById(R.id.new_msg_alert_number_edittext);
        remoteSwitch = (ToggleButton) findViewById(R.id.new_msg_alert_remote_button);
        okButton = (Button) findViewById(R.id.new_msg_alert_ok_button);

        addFromContactsText.setOnClickListener(this);
        okButton.setOnClickListener(this);
        nameEdit.setOnClickListener(this);
        numberEdit.setOnClickListener(this);

        outgoingSwitch.setOnCheckedChangeListener(this);
        remoteSwitch.setOnCheckedChangeListener(this);

        initialLoad = true;

        refreshView();
    }


    /* (非 Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Only writes a trace log.
        CameraLogger.logTrace("onItemClick() View=" + view + " position=" + position);
    }

    @Override
    protected void onResume() {
        // Reapplies the text after any return from the contacts picker or the edit screens,
        // preferring appState's values over the saved server ones.
        super.onResume();

        // 名前をセットする。
        String localName = appState.getLocalName();
        String localNumber = appState.getLocalNumber();
        if (TextUtils.isEmpty(localName)) {
            nameEdit.setText(savedName);
        } else {
            nameEdit.setText(localName);
        }
        // 番号
        if (TextUtils.isEmpty(localNumber)) {// ローカルデータが無い場合
            numberEdit.setText(savedNumber); // 番号
        } else { // ローカルデータが有る場合
            numberEdit.setText(localNumber);
        }

        final EventJsonStore eventStore = EventJsonStore.getInstance();
        final JSONObject greetingData = eventStore.viewJson.optJSONObject("data");
        String mNumber = "";
        // Unlike loadViewData, this check pairs the displayed number with the raw server number,
        // not the name. An empty display and a missing "data" object give "" for both, so OK is
        // disabled.
        if (greetingData != null) { // dataが無いときあり。その場合mNumberは""
            mNumber = greetingData.optString("number");
        }

        if (numberEdit.getText().length() <= 0 && mNumber.isEmpty()) { // 両方空白になる場合は[OK]ボタンを押下不可
            okButton.setEnabled(false);
        } else { // 両方空白以外になる場合は[OK]ボタンを押下可能
            okButton.setEnabled(true);
        }
    }

    /* (非 Javadoc)
     * @see com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity#refreshView()
     */
    @Override
    public void refreshView() {
        // loadViewData runs later on uiHandler's thread, not inside this call.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                loadViewData();
            }
        });
    }


}
