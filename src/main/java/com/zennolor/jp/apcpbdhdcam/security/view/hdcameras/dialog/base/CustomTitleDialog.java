/*
 * Wraps an AlertDialog.Builder subclass whose title setters replace the stock title with a styled
 * TextView, so each dialog built from getBuilder() gets the same title look. A caller creates a
 * CustomTitleDialog with a context and an optional theme, takes the builder, then calls setTitle.
 * Both setTitle overloads route to applyTitleView.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

/**
 * Класс диалога с настраиваемым заголовком
 */

public class CustomTitleDialog extends BaseDialog {

    /**
     * Билдер окна диалога.
     */
    private TitledDialogBuilder builder;

    public CustomTitleDialog(Context context) {
        // TitledDialogBuilder is an inner, non-static class, so it is created bound to this
        // instance.
        builder = new TitledDialogBuilder(context);
    }

    public CustomTitleDialog(Context context, int themeResId) {
        builder = new TitledDialogBuilder(context, themeResId);
    }

    /**
     * Получить билдер диалога
     * {@link android.app.AlertDialog.Builder}
     *
     * @return builder
     */
    public TitledDialogBuilder getBuilder() {
        return builder;
    }

    public class TitledDialogBuilder extends AlertDialog.Builder {
        public TitledDialogBuilder(Context context) {
            super(context);
        }

        public TitledDialogBuilder(Context context, int themeResId) {
            super(context, themeResId);
        }

        /**
         * Кастомизация заголовка
         *
         * @param title текст заголовка
         */
        public AlertDialog.Builder applyTitleView(CharSequence title) {
            TextView titleView = new TextView(getContext());
            // The text size is set after the appearance so that the dimension below overrides
            // whatever size the style carries.
            titleView.setTextAppearance(getContext(),
                    R.style.HdcamerasTextAppearanceDialogWindowTitle);
            // getDimension returns pixels as a float, and the cast truncates it; for example, 56.7
            // becomes 56.
            titleView.setMinHeight(
                    (int) getContext().getResources().getDimension(R.dimen.hdcameras_home_toolbar_height));
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            // These padding values are raw pixels and are not scaled by density.
            titleView.setPadding(40, 10, 40, 10);
            // COMPLEX_UNIT_PX is used because getDimension has already converted the resource to
            // pixels; any other unit would scale it twice.
            titleView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.hdcameras_dialog_button_text_size));
            titleView.setText(title);
            setCustomTitle(titleView);
            return this;
        }

        @Override
        public AlertDialog.Builder setTitle(@StringRes int titleId) {
            applyTitleView(getContext().getResources().getText(titleId));
            return this;
        }

        @Override
        public AlertDialog.Builder setTitle(CharSequence title) {
            applyTitleView(title);
            return this;
        }
    }
}
