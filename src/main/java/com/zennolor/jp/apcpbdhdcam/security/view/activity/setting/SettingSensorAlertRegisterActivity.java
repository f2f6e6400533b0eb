/*
 * Shows the name and number of one numbered telephone alert entry and lets the user change them.
 * Both values pass through the shared appSettings map under "PstnName" and "number". onResume
 * copies them into the two views. The contact picker and the long press write them. OK writes the
 * view contents back, sets "IsRegiter" and navigates back. The screen state chooses between
 * battery-box and sensor-alert titles and edit screens. The contact pick is started from onClick
 * with request code 0 and handled in onActivityResult, and the following onResume shows what the
 * pick stored.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

public class SettingSensorAlertRegisterActivity extends SettingActivity
        implements View.OnClickListener, View.OnLongClickListener {
    private TextView nameView;
    private TextView numberView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs for every result, before the request code is checked, and pairs with the
        // setSwitch(false) made when the picker was opened.
        setSwitch(true);

        switch (requestCode) {
            case 0:
                if (resultCode != RESULT_OK) {
                    // 結果が正常でなければ何もしない
                    return;
                }
                if (data == null) {
                    CameraLogger.logErrorTrace("Get Failed Intent");
                    return;
                }
                Uri contactUri = data.getData();
                if (contactUri == null) {
                    CameraLogger.logErrorTrace("Get Failed Uri");
                    return;
                }
                // 端末からコンタクトの情報を取得します
                String displayName = getDisplayName(contactUri);
                // Names longer than 16 characters are cut to their first 16. The cut name is the
                // one used for the phone lookup and the one stored.
                if (displayName.length() > 16) {
                    displayName = displayName.substring(0, 16);
                }

                String[] phoneNumbers = getContactPhones(displayName);

                // Both values are stored only when exactly one number is found. With zero or
                // several numbers the settings stay untouched, so onResume shows the earlier
                // values again.
                if (phoneNumbers.length > 1) {
                    // 電話番号が複数ある場合は登録しない
                } else if (phoneNumbers.length == 1) {
                    CameraLogger.logTrace("displayName:" + displayName);
                    CameraLogger.logTrace("phoneNumber:" + phoneNumbers[0]);

                    appSettings.put("PstnName", (Object) displayName);
                    appSettings.put("number", (Object) phoneNumbers[0]);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.contacts:
                // 本体内のコンタクトデータを取得し、指定された電話番号、名前を取得します
                setSwitch(false);
                setTopScreen(true);

                // ACTION_PICK on the contacts URI returns the chosen contact's URI through
                // data.getData(). Request code 0 is the case onActivityResult handles.
                Intent intentContacts = new Intent(
                        Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intentContacts, 0);
                break;

            case R.id.name:
                // In the battery-box register state this opens the battery-box edit screen; in any
                // other state it opens the sensor-alert edit screen. The number case below follows
                // the same rule.
                if (appController.getScreenState() == ScreenId.SETTING_BUB_ALERT_REGISTER) {
                    appController.setView(ScreenId.SETTING_BUB_ALERT_EDIT_NAME);
                }
                else {
                    appController.setView(ScreenId.SETTING_SENSOR_ALERT_EDIT_NAME);
                }
                break;

            case R.id.number:
                if (appController.getScreenState() == ScreenId.SETTING_BUB_ALERT_REGISTER) {
                    appController.setView(ScreenId.SETTING_BUB_ALERT_EDIT_NUMBER);
                }
                else {
                    appController.setView(ScreenId.SETTING_SENSOR_ALERT_EDIT_NUMBER);
                }
                break;

            case R.id.ok:
                String number = (String) numberView.getText();
                String name;
                // When the number is empty, the name is saved as empty too, so an entry is never
                // kept with a name but no number. "IsRegiter" is set to true in both cases.
                if (number.isEmpty()) {
                    name = "";
                }
                else {
                    name = (String) nameView.getText();
                }
                appSettings.put("IsRegiter", Boolean.valueOf(true));
                appSettings.put(
                        "PstnName",
                        (Object) name);
                appSettings.put(
                        "number",
                        (Object) number);
                appController.selectTab(UiEvent.BACK);
                break;

            default:
                CameraLogger.logErrorTrace("invalid case:" + view.getId());
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSetupSubTitle();

        // The battery-box title is used only in the SETTING_BUB_ALERT_REGISTER state; every other
        // state gets the telephone-alert title.
        int actionBarTitle = (appController.getScreenState() == ScreenId.SETTING_BUB_ALERT_REGISTER) ?
                R.string.setting_device_kind_battery_box :
                R.string.setting_sensor_alert_to_telephone;
        setActionBarTitle(actionBarTitle);

        setContentView(R.layout.setting_sensor_alert_register_activity);

        nameView = (TextView) findViewById(R.id.name);
        numberView = (TextView) findViewById(R.id.number);

        View contats = findViewById(R.id.contacts);
        contats.setOnClickListener(this);

        nameView.setOnClickListener(this);
        numberView.setOnClickListener(this);
        numberView.setOnLongClickListener(this);

        View ok = findViewById(R.id.ok);
        ok.setOnClickListener(this);

        // The subtitle is built as on the edit screen. For example, no = 2 gives the
        // telephone-setting text followed by " [2]".
        int index = (int) appSettings.get("no");

        StringBuilder actionbar_sub_title_sb = new StringBuilder();
        actionbar_sub_title_sb.append(getString(R.string.setting_telephone_number_setting));
        actionbar_sub_title_sb.append(" [");
        actionbar_sub_title_sb.append(index);
        actionbar_sub_title_sb.append("]");

        String actionbar_sub_title = actionbar_sub_title_sb.toString();
        setActionBarSubTitleText(actionbar_sub_title);

    }

    @Override
    public boolean onLongClick(View view) {
        // A long press on the number clears both the view and the stored number at once, without
        // waiting for OK. Returning true consumes the event. Other ids return false, leaving the
        // event unconsumed.
        switch (view.getId()) {
            case R.id.number:
                numberView.setText("");
                appSettings.put(
                        "number",
                        (Object) "");
                break;

            default:
                CameraLogger.logErrorTrace("invalid viewId:" + view.getId());
                return false;

        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // As in the edit screen, a stored name is shown cut to at most 16 characters. The number
        // is shown exactly as stored.
        String name = (String) appSettings.get("PstnName");
        if (name.length() > 16) {
            name = name.substring(0, 16);
        }
        String number = (String) appSettings.get("number");

        nameView.setText(name);
        numberView.setText(number);
    }
}
