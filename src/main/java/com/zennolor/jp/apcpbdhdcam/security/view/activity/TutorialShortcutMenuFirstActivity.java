/*
 * Tutorial screen that lays a ShortcutMenu coach mark over its content; being a TutorialActivity,
 * it closes on the first touch or on pause.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.ShortcutMenu;

@Deprecated
public class TutorialShortcutMenuFirstActivity extends TutorialActivity {
    private ShortcutMenu coachMark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain R.id.guidance when this flag is set, since the lookup is cast
        // and used without a null check.
        if (CameraSettings.getInstance().hasFlagSet(8)) {
            ((TextView)findViewById(R.id.guidance)).setText(R.string.l_shortcut_menu_tutorial_msg);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus change, whether focus is gained or lost, so any earlier menu is
        // dismissed first and only one is shown at a time.
        if (coachMark != null) {
            coachMark.dismiss();
            coachMark = null;
        }

        coachMark = new ShortcutMenu(this, true);

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        View anchorView = findViewById(android.R.id.content);
        coachMark.show(anchorView, frame, 1, true, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraLogger.logTrace("onDestroy");

        // Dismissed here too, so the menu does not outlive the activity window.
        if (coachMark != null) {
            coachMark.dismiss();
            coachMark = null;
        }
    }
}
