/*
 * TextView whose constructors all chain into the three-argument one, which applies a shared
 * condensed font. The font is loaded from resources on the first construction and reused by every
 * later instance.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

public class HdcamerasCustomTextViewH4 extends TextView {
    /**
     * Static, so it is shared by all instances and loaded only while it is still null.
     */
    private static Typeface typeface;

    public HdcamerasCustomTextViewH4(Context context) {
        this(context, null);
    }

    public HdcamerasCustomTextViewH4(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HdcamerasCustomTextViewH4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (typeface == null) {
            typeface = ResourcesCompat.getFont(context, R.font.roboto_condensed_medium);
        }

        setTypeface(typeface);
    }

}
