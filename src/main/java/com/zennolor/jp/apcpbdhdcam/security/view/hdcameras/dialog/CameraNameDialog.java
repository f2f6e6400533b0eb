/*
 * Builds an AlertDialog that asks for a camera name in one text field, prefilled with a default or
 * the device model. createFragment routes the buttons and key events to the hosting activity and
 * keeps the positive button enabled only while the field has text. getInputName gives the name to
 * use: newlines removed, empty text replaced by the device model, and the result cut to at most 40
 * UTF-8 bytes.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;

import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasCustomEditText;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.AlertDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base.CustomTitleDialog;

import java.io.UnsupportedEncodingException;

public class CameraNameDialog extends DialogConfig implements AlertDialogFactory {
    public enum CameraNameSettingKey{
        SETTING_NAME
    }

    private HdcamerasCustomEditText nameInput;
    private String title;
    private String message;
    private String defaultName;
    private String positiveLabel;
    private String negativeLabel;
    /**
     * Walks the string one char at a time, adding each char's UTF-8 size, and cuts just before the
     * char that pushes the total past maxByte. For 39 ASCII chars followed by a 3-byte char and
     * maxByte 40, the total reaches 42 at index 39, so the first 39 chars are returned. A string
     * that fits comes back unchanged.
     */
    private String truncateToBytes(String value, int maxByte) {

        if (value == null) {
            return null;

        } else {
            int byteCount = 0;
            int len = value.length();
            for (int i = 0; i < len; ++i) {
                byteCount = byteCount + getByteSize(value.substring(i, i+1));
                if (byteCount > maxByte) {
                    value = value.substring(0, i);
                    break;
                }
            }
        }
        return value;
    }
    /**
     * If the encoding lookup throws, the char counts as 0 bytes and adds nothing to the running
     * total.
     */
    private int getByteSize(String aString) {
        int charCount = 0;
        try {
            charCount = aString.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return charCount;
    }

    private void initNameInput(Activity activity) {
        nameInput = new HdcamerasCustomEditText(activity);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // getTextSize reports pixels, so setting the scaled value back in px units enlarges the
        // text by half on any screen density.
        nameInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameInput.getTextSize() * 1.5f);

        if (defaultName == null || defaultName.isEmpty()) {
            defaultName = Build.MODEL;
        }
        nameInput.setText(defaultName);
        if ( defaultName != null ) {
            nameInput.setSelection( defaultName.length() ); //it's positon to last character
        }
    }

    /**
     * The activity must implement DialogInterface.OnClickListener and OnKeyListener, because both
     * buttons and key events are cast to it, and createDefaultBuilder must return a
     * CustomTitleDialog.
     */
    @Override
    public AlertDialog createFragment(final Activity activity) {
        setCancelable(false);
        AlertDialog.Builder builderDialog = ((CustomTitleDialog) createDefaultBuilder(activity)).getBuilder();
        builderDialog.setTitle(title).setMessage(message).setPositiveButton(positiveLabel,
                (DialogInterface.OnClickListener) activity).setNegativeButton(negativeLabel,
                (DialogInterface.OnClickListener) activity).setOnKeyListener((DialogInterface.OnKeyListener) activity);

        // The field is filled before the text watcher below is added, so the prefilled text does
        // not run the button-enabling logic.
        initNameInput(activity);

        builderDialog.setView(nameInput);
        final AlertDialog alertDialog = builderDialog.create();
        // When the base class runs this action, it raises the soft keyboard for the name field.
        setDialogAction(new DialogAction() {
            @Override
            public void onDialogAction(Context context, DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameInput, 0);
            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only an emptied field disables the button; getInputName substitutes the device
                // model for empty text, so the editable check is the one that catches deletions.
                boolean isEnable = !TextUtils.isEmpty(editable) && !TextUtils.isEmpty(getInputName());
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isEnable);
            }
        });
        return alertDialog;
    }

    @Override
    public String getTitle() {
        return CameraNameSettingKey.SETTING_NAME.name();
    }

    /**
     * Can be called before createFragment: with no field yet, it returns the device model cut to
     * 40 bytes.
     */
    public String getInputName() {
        String name = "";
        if (nameInput!=null) {
            name = nameInput.getText().toString();
            name = name.replace("\n","");
        }
        if (name.length() == 0) {
            name = Build.MODEL;
        }

        String truncatedString = truncateToBytes(name, 40);
        return truncatedString;
    }
}
