/*
 * Receives touch-downs on the shortcut menu's arrow and touches on its transparent area, given in
 * screen coordinates.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.dialog;

import android.view.MotionEvent;

@Deprecated
public interface ShortcutMenuListener {
    @Deprecated
    public void dispatchTouchEvent2(MotionEvent event);

    @Deprecated
    public void onTouchDown();
}
