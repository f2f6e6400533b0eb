/*
 * Creates a ProgressDialog whose text title is replaced by a styled custom view. The view matches
 * CustomTitleDialog's builder: the same appearance, minimum height, padding and pixel text size.
 * The dialog is made once in the constructor and kept in a private field.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

/**
 * Создать окно индикации выполнения
 * на основе {@link ProgressDialog}
 */

public class ProgressDialogHolder extends BaseDialog {
    /**
     * Окно диалога с возможностью заменить заголовок.
     */
    private ProgressDialog progressDialog;

    public ProgressDialogHolder(Context context) {
        progressDialog = new TitledProgressDialog(context);
    }

    /**
     * Переопределение заголовка.
     */
    private class TitledProgressDialog extends ProgressDialog {

        public TitledProgressDialog(Context context) {
            super(context);
        }

        @Override
        public void setTitle(int titleId) {
            // Hands the resource id to the platform unchanged; the custom view is built only in
            // the CharSequence overload below.
            super.setTitle(titleId);
        }

        @Override
        public void setTitle(CharSequence titleStr) {
            TextView titleView = new TextView(getContext());
            titleView.setTextAppearance(getContext(),
                    R.style.HdcamerasTextAppearanceDialogWindowTitle);
            titleView.setMinHeight(
                    (int) getContext().getResources().getDimension(R.dimen.hdcameras_home_toolbar_height));
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setPadding(40, 10, 40, 10);
            titleView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.hdcameras_dialog_button_text_size));
            titleView.setText(titleStr);
            // A new view is built on each call, so a later title replaces the earlier view.
            setCustomTitle(titleView);
        }
    }
}
