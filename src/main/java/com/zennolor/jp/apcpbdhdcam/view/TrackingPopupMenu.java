/*
 * A PopupMenu that records whether it is showing in a flag and reports closing through an optional
 * DismissCallback. It registers itself as its own dismiss listener, so closing it from code or by
 * the user clears the flag and notifies the callback.
 */
package com.zennolor.jp.apcpbdhdcam.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

/**
 * 閉じた事をコールバックで通知するポップアップメニュー。
 *
 */
public class TrackingPopupMenu extends PopupMenu implements PopupMenu.OnDismissListener {
    private DismissCallback dismissCallback;

    private boolean showing = false;

    public TrackingPopupMenu(Context context, View anchor) {
        super(context, anchor);

        // Another setOnDismissListener call on this menu would replace this registration and stop
        // the flag and callback updates.
        this.setOnDismissListener(this);
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * 表示中かどうかを返す。
     */
    public boolean isShowing() {
        return showing;
    }




    @Override
    public void dismiss() {
        // Cleared before the platform dismiss so isShowing is already false while dismissal
        // proceeds; onDismiss clears it again.
        showing = false;
        super.dismiss();
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        showing = false;
        if (dismissCallback != null) {
            dismissCallback.onDismissed();
        }
    }

    @Override
    public void show() {
        // Set before showing so isShowing is true from the moment show is called.
        showing = true;
        super.show();
    }

}
