/*
 * Edits the contact name of one numbered telephone alert entry, keeping it in the shared
 * appSettings map under "PstnName". onCreate picks the action-bar title from the screen state,
 * builds a subtitle from the entry number "no", wires the two buttons and keeps the soft keyboard
 * shown. onResume loads the stored name into the edit field. onClick saves the text on OK, and
 * both buttons then navigate back.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

public class SettingSensorAlertEditActivity extends SettingActivity
        implements View.OnClickListener {

    private EditText nameEditText;
    private Button cancelButton;
    private Button okButton;

    @Override
    public void onClick(View view) {
        // Cancel and OK both reach the BACK navigation after the switch, and cancel leaves
        // "PstnName" unchanged. Any other view id is logged and returns without navigating.
        switch (view.getId()) {
            case R.id.cancel:
                break;

            case R.id.ok:
                String nameText = nameEditText.getText().toString();
                // The text is stored exactly as typed, with no 16-character cut here; the cut is
                // only applied when onResume reads the value back.
                appSettings.put(
                        "PstnName",
                        (Object) nameText);
                break;

            default:
                CameraLogger.logErrorTrace("invalid case:" + view.getId());
                return;
        }
        appController.selectTab(UiEvent.BACK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSetupSubTitle();
        // The battery-box title is used only in the SETTING_BUB_ALERT_EDIT_NAME screen state;
        // every other state gets the telephone-alert title.
        int actionBarTitle =
                (appController.getScreenState() == ScreenId.SETTING_BUB_ALERT_EDIT_NAME) ?
                        R.string.setting_device_kind_battery_box :
                        R.string.setting_sensor_alert_to_telephone;
        setActionBarTitle(actionBarTitle);

        setContentView(R.layout.setting_sensor_alert_edit_activity);

        nameEditText = (EditText) findViewById(R.id.edit);

        cancelButton = (Button) findViewById(R.id.cancel);
        okButton = (Button) findViewById(R.id.ok);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // "no" is unboxed to int for the subtitle. For example, with no = 3 the subtitle becomes
        // the telephone-setting text followed by " [3]".
        int index = (int) appSettings.get("no");

        StringBuilder actionbar_sub_title_sb = new StringBuilder();
        actionbar_sub_title_sb.append(getString(R.string.setting_telephone_number_setting));
        actionbar_sub_title_sb.append(" [");
        actionbar_sub_title_sb.append(index);
        actionbar_sub_title_sb.append("]");

        String actionbar_sub_title = actionbar_sub_title_sb.toString();
        setActionBarSubTitleText(actionbar_sub_title);

        // ソフトキーボードを常に表示するように設定
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();

        String name = (String) appSettings.get("PstnName");

        // A stored name of 20 characters is shown as its first 16; shorter names are shown whole.
        if (name.length() > 16) {
            name = name.substring(0, 16);
        }
        nameEditText.setText(name);
        // This places the cursor after the last shown character, for example at position 16 for a
        // cut name.
        nameEditText.setSelection(name.length());
    }
}
