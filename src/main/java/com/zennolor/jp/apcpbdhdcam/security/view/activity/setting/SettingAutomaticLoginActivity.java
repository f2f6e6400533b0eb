/*
 * Shows an on/off toggle for automatic login, backed by the auto_login integer that
 * SecurityBaseInfoUtility stores per device. Turning it off writes 0 directly, while turning it on
 * opens the password screen, which writes 1 only after the server accepts the password. onResume
 * re-reads the stored value, so the toggle reflects what that screen saved when the user comes
 * back.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

public class SettingAutomaticLoginActivity extends SettingActivity implements View.OnClickListener {

    private ToggleButton toggleButton = null;
    private final int loginOnValue = 1;
    private final int loginOffValue = 0;
    /**
     * Mirrors the stored auto_login value; a value other than 0 or 1 matches neither branch,
     * leaving the background unchanged and making taps do nothing.
     */
    private int loginState = loginOffValue;

    private TextView bodyText = null;
    private TextView bodyNoteText = null;

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        switch (resId) {
            case R.id.automatic:
                if (loginState == loginOnValue) {
                    // State and the off image change only if the write reports success; if it
                    // fails the toggle keeps showing on.
                    if (SecurityBaseInfoUtility.setInt(getContentResolver(), appSettings.getDeviceId(),
                            "auto_login", loginOffValue)) {
                        loginState = loginOffValue;
                        this.toggleButton.setBackgroundResource(R.drawable.bt_off);
                    }
                } else if (loginState == loginOffValue) {
                    // Off to on is not written here; the state and toggle update when this screen
                    // resumes after the password screen.
                    appController.setView(ScreenId.SETTING_AUTO_LOGIN_PASSWORD);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.setting_automatic_login);
        setContentView(R.layout.setting_automatic_login_activity);

        this.bodyText = (TextView) findViewById(R.id.automatic_body);
        String text = this.getString(R.string.setting_auto_login_messeage) + "\n" + "\n"
                + this.getString(R.string.setting_auto_login_messeage_off);
        this.bodyText.setText(text);

        this.bodyNoteText = (TextView) findViewById(R.id.automatic_body_note);
        String notetext = "\n" + "\n" + this.getString(R.string.setting_auto_login_messeage_note) + "\n"
                + this.getString(R.string.setting_auto_login_messeage_note_body);
        this.bodyNoteText.setText(notetext);

        this.toggleButton = (ToggleButton) findViewById(R.id.automatic);
        // A missing entry reads as loginOffValue, so a device with no stored flag starts off.
        this.loginState = SecurityBaseInfoUtility.getInt(getContentResolver(), appSettings.getDeviceId(),
                "auto_login", loginOffValue);
        if (this.loginState == loginOnValue) {
            this.toggleButton.setBackgroundResource(R.drawable.bt_on);
        } else if (this.loginState == loginOffValue) {
            this.toggleButton.setBackgroundResource(R.drawable.bt_off);
        }
        this.toggleButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Needed after returning from the password screen, which may have written 1 in the
        // meantime.
        this.loginState = SecurityBaseInfoUtility.getInt(getContentResolver(), appSettings.getDeviceId(),
                "auto_login", loginOffValue);
        if (this.loginState == loginOnValue) {
            this.toggleButton.setBackgroundResource(R.drawable.bt_on);
        } else if (this.loginState == loginOffValue) {
            this.toggleButton.setBackgroundResource(R.drawable.bt_off);
        }
    }
}
