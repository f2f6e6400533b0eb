/*
 * Radio button screen for the shortcut menu position: onCreate checks the button matching the
 * stored setting, and pressing OK stores the new choice in appState and returns to the general
 * settings screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

@Deprecated
public class SettingShortcutMenuActivity extends SettingActivity implements View.OnClickListener{

    private RadioGroup      shortcutGroup;
    
    private Button          okButton;   
    private RadioButton     rightRadio;
    private RadioButton     leftRadio;
    private RadioButton     offRadio;

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ok:
                String newType;
                int selectedId = shortcutGroup.getCheckedRadioButtonId();
                // Maps the checked button to the stored code: right is 1 and left is 2, while off
                // or no selection is 0, which also resets the zone index to -1.
                switch (selectedId) {
                    case R.id.id_right:
                        newType = "1";
                        break;
                    case R.id.id_left:
                        newType = "2";
                        break;
                    default:
                        newType = "0";
                        appState.setZoneIndex(-1);
                        break;
                }
                appState.setShortcutMenu2(Integer.parseInt(newType));
                viewManager.setView(ScreenId.SETTING_GENERAL);
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.shortcut_menu);

        setContentView(R.layout.setting_shortcut_menu_activity);
        shortcutGroup = (RadioGroup) findViewById(R.id.selectGroup);
        okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        rightRadio = (RadioButton) findViewById(R.id.id_right);
        leftRadio = (RadioButton) findViewById(R.id.id_left);
        offRadio = (RadioButton) findViewById((R.id.id_off));

        int shortcut = appState.getShortcutMenuSetting2();

        RadioButton mSelectButton;

        // Stored 1 and 2 check right and left; any other value, 0 included, checks off.
        if (shortcut == Integer.parseInt("1")) {
            mSelectButton = rightRadio;
        }
        else if (shortcut == Integer.parseInt("2")) {
            mSelectButton = leftRadio;
        }
        else {
            mSelectButton = offRadio;
        }
        mSelectButton.setChecked(true);
        
    }
}
