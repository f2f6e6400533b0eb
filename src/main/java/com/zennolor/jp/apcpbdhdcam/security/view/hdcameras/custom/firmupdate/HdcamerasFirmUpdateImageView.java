/*
 * Concrete badge host whose main child is an ImageView; its drawable comes from index 0 of this
 * class's own styleable, read after the base class has added the view and the badge.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zennolor.jp.apcpbdhdcam.attrs.CustomAttrStyleables;

public class HdcamerasFirmUpdateImageView extends FirmUpdateBaseView {

    /**
     * Assigned during the base constructor through getMainView; it has no initializer, so that
     * value survives when this class's fields are initialized afterwards.
     */
    ImageView mainView;

    public HdcamerasFirmUpdateImageView(Context context) {
        super(context);
    }

    public HdcamerasFirmUpdateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, CustomAttrStyleables.HdcamerasFirmUpdateImage, 0, 0);
        applyAttributes(a);
    }

    public HdcamerasFirmUpdateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, CustomAttrStyleables.HdcamerasFirmUpdateImage, defStyleAttr, 0);
        applyAttributes(a);

    }

    @TargetApi(21)
    public HdcamerasFirmUpdateImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, CustomAttrStyleables.HdcamerasFirmUpdateImage, defStyleAttr, defStyleRes);
        applyAttributes(a);

    }

    /**
     * Separate from the base's private method of the same name; it runs after super returns, so
     * mainView already exists and is the first child.
     */
    private void applyAttributes(TypedArray a) {
        mainView = getMainView();
        mainView.setImageDrawable(a.getDrawable(0));
    }


    @Override
    public ImageView getMainView() {
        if (mainView == null) {
            mainView = new ImageView(this.getContext());
            // Reached from the base constructor before any child is added, so the count is 0 and
            // the id becomes 1; the badge alignment rules refer to this id.
            mainView.setId(getChildCount() + 1);
        }
        return mainView;
    }

}
