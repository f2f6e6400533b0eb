package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.common.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasCustomButton;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasCustomEditText;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogFactory;

/**
 * Mode name input (one field holding the mode name, one OK button). The key's name is the title,
 * which is also the fragment tag. OK goes to the activity's DialogInterface.OnClickListener as the
 * positive button; the caller reads getText() and dismisses the dialog itself.
 */
public class ModeNameDialog extends DialogConfig implements DialogFactory {

    public enum Key {
        MOD028_OFF_MODE_NAME_EDIT
    }

    private final String title;
    private final String okLabel;
    private String modeName;
    private transient HdcamerasCustomEditText nameInput;

    public ModeNameDialog(String title, String modeName, String okLabel) {
        super();
        this.title = title;
        this.modeName = modeName;
        this.okLabel = okLabel;
    }

    @Override
    public Dialog createDialog(final Activity activity) {
        setCancelable(false);
        final Dialog dialog = new Dialog(activity, R.style.HdcamerasCustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(activity).inflate(R.layout.hdcameras_input_common_dialog, null);

        ((TextView) v.findViewById(R.id.tv_title)).setText(title);
        v.findViewById(R.id.tv_message).setVisibility(View.GONE);
        v.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        nameInput = (HdcamerasCustomEditText) v.findViewById(R.id.edt_input_name);
        setText(modeName);

        HdcamerasCustomButton okButton = (HdcamerasCustomButton) v.findViewById(R.id.btn_ok);
        okButton.setText(okLabel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity instanceof DialogInterface.OnClickListener) {
                    ((DialogInterface.OnClickListener) activity).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        dialog.setContentView(v);
        return dialog;
    }

    @Override
    public String getTitle() {
        return Key.MOD028_OFF_MODE_NAME_EDIT.name();
    }

    /**
     * Sets the mode name, also into the input field when the dialog is shown.
     */
    public void setText(String text) {
        modeName = text;
        if (nameInput != null) {
            nameInput.setText(text);
            if (text != null) {
                nameInput.setSelection(text.length());
            }
        }
    }

    /**
     * @return the typed mode name (the given one before the dialog is shown)
     */
    public String getText() {
        return nameInput != null ? nameInput.getText().toString() : modeName;
    }
}
