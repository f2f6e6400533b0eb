/*
 * A Button whose text follows its enabled state. The label stored by setLabel is shown while the
 * button is enabled and blanked while it is disabled. A third, grey state disables the button but
 * keeps the label visible. Both setEnabled overloads end by passing the final flag to the platform
 * Button, so subclasses that call either one get the same text handling.
 */
package com.zennolor.jp.apcpbdhdcam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ActionButton extends Button {
    /**
     * Kept so setLabel can resolve string resources into the cached label.
     */
    private Context context;

    /** ボタンのラベル文字列 */
    private String label = "";


    /**
     * コンストラクタ
     */
    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * ボタンの状態を変更する。
     */
    public void setEnabled(ButtonState state) {
        // Starts false and only ENABLE flips it, so GLEY and DISABLE both disable the button and
        // differ only in whether the label stays visible.
        boolean enable = false;

        if (ButtonState.ENABLE == state) {
            enable = true;
            setText(label);
        }
        if (ButtonState.GLEY == state) {
            setText(label);
        }

        if (ButtonState.DISABLE == state) {
            setText("");
        }

        super.setEnabled(enable);
    }

    /**
     * ボタンの状態を変更する。
     *
     * @param enabled
     *            true:有効, false:無効
     */
    @Override
    public void setEnabled(boolean enabled) {

        if (enabled) {
            setText(label);
        }
        else {
            setText("");
        }


        super.setEnabled(enabled);
    }

    /**
     * ボタンのラベルを変更する。
     */
    public void setLabel(int resid) {
        // The resolved string is cached so later state changes can restore it, while super.setText
        // shows it at once whatever the current enabled state is.
        label = context.getString(resid);
        super.setText(resid);
    }

    /**
     * ボタンの状態
     *
     */
    public enum ButtonState {
        /** 有効 */
        ENABLE,
        /** グレー表示 */
        GLEY,
        /** 無効 */
        DISABLE
    }

}
