/*
 * A TextView that, once enabled through setLabelText, redoes its text on every layout. It shortens
 * the label with a trailing ellipsis so that the label plus its suffix fit the view's current
 * width.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class SmartControlMultiTriggerScenarioListTextView extends TextView {

    private String labelText;
    private String suffixText;
    private boolean truncateEnabled = false;

    public SmartControlMultiTriggerScenarioListTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SmartControlMultiTriggerScenarioListTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartControlMultiTriggerScenarioListTextView(Context context) {
        super(context);
    }

    /**
     * Null parts become empty strings. The label gets the view's width minus the suffix's measured
     * width; for example, a 300 px view with a 60 px suffix leaves 240 px. The suffix is then
     * appended unshortened.
     */
    public String ellipsizeLabel(TextView view, String text, String suffix) {
        if (text == null) text = "";
        if (suffix == null) suffix = "";
        TextPaint paint = new TextPaint(view.getPaint());
        return TextUtils.ellipsize(text,
                paint,
                view.getWidth() - paint.measureText(suffix),
                TextUtils.TruncateAt.END).toString()
                + suffix;
    }

    public void setLabelText(boolean truncated, String label, String suffix) {
        truncateEnabled = truncated;
        labelText = label;
        suffixText = suffix;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The width is only known after layout, so the fitting is done here; setLabelText alone
        // does not change the text.
        if (truncateEnabled) setText(ellipsizeLabel(this, labelText, suffixText));
    }

}
