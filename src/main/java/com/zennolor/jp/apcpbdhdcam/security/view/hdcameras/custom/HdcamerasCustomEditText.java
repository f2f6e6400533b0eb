/*
 * EditText subclass whose three constructors pass straight to the platform EditText and add no
 * behaviour; it only also declares Serializable, without fields or methods of its own.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.io.Serializable;

public class HdcamerasCustomEditText extends EditText implements Serializable {
    public HdcamerasCustomEditText(Context context) {
        super(context);
    }

    public HdcamerasCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HdcamerasCustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
