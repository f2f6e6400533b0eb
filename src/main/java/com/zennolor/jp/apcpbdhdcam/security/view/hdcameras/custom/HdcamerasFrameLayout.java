/*
 * Frame layout whose height can be tied to its width by an aspect ratio, read from a custom
 * styleable or set in code. A positive ratio makes onMeasure use the given width and a height of
 * width times ratio. Children are then measured against specs with those sizes and the original
 * modes. Zero, the default, leaves measuring to FrameLayout, and negative ratios are clamped to
 * zero in both the constructor and the setter.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zennolor.jp.apcpbdhdcam.attrs.CustomAttrStyleables;

public class HdcamerasFrameLayout extends FrameLayout {

    private float aspectRatio = 0;

    public HdcamerasFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, CustomAttrStyleables.HdcamerasFrameLayout, 0, 0);
        try {
            // Index 0 of the styleable array holds the ratio; a missing attribute yields 0, which
            // disables the aspect sizing.
            aspectRatio = a.getFloat(0, 0);

        } finally {
            // Recycled in finally so the TypedArray is released even if reading throws.
            a.recycle();
        }

        if (aspectRatio < 0) {
            aspectRatio = 0;
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

            // The product is truncated: a 1080 px width with ratio 0.5625 gives 607.5, stored as
            // 607.
            int measuredHeight = (int) (measuredWidth * aspectRatio);

            this.setMeasuredDimension(measuredWidth, measuredHeight);

            int newWidthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.getMode(widthMeasureSpec));

            int newHeightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.getMode(heightMeasureSpec));

            super.onMeasure(newWidthSpec, newHeightSpec);

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setAspectRatio(float value) {
        aspectRatio = value;
        if (aspectRatio < 0) {
            aspectRatio = 0;
        }
    }

}
