package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * TextView that shrinks its text size until the text plus horizontal padding is narrower than the
 * measure width.
 */
public class HdcamerasFitTextView extends AppCompatTextView {

    // paint to measure font size
    private Paint measurePaint = new Paint();

    // size of text
    private float textSize = 1.0f;

    // Flag for fitting or not
    private boolean fitEnabled = true;

    /**
     * Constructor
     * @param context
     */
    public HdcamerasFitTextView(Context context) {
        super(context);
        // Captured once. Each measure starts again from this size, so the text can grow back when
        // more width is available.
        captureTextSize();
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public HdcamerasFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        captureTextSize();
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public HdcamerasFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        captureTextSize();
    }

    /**
     * Capture text size from TextView
     */
    private void captureTextSize() {
        // get text size
        textSize = this.getTextSize();
    }

    public void setFitEnabled(boolean fitEnabled) {
        // Read on the next measure; nothing here requests a layout.
        this.fitEnabled = fitEnabled;
    }

    /**
     * Adjust text size to fit TextView size by width
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Skip fitting when the flag is disabled
        if (!fitEnabled) {
            // Whatever text size the last fitted measure set is kept.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // The width of the parent - specifies the "shrink to" size.
        int shrinkToWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Maintain a reference to the current text size.
        float availableTextSize = this.textSize;

        // Get the requested text.
        String text = this.getText().toString();

        // Copy the view's paint and set it to the current text size.
        measurePaint.set(this.getPaint());
        // The paint is copied from the view so typeface and style match what is drawn, then sized
        // from the captured size rather than the current one.
        measurePaint.setTextSize(availableTextSize);

        // Horizontal padding added to the measured text width.
        int fitTo = this.getPaddingLeft() + this.getPaddingRight();

        // The size the text actually is.
        float textFitSize = measurePaint.measureText(text) + fitTo;

        // Loop through, reducing by 1 the availableTextSize
        // until fits exactly.
        while (textFitSize >= shrinkToWidth) {
            // Uses >=, so the fitted text ends strictly narrower than the width. The loop stops at
            // 1 px.
            availableTextSize = availableTextSize - 1;
            measurePaint.setTextSize(availableTextSize);
            textFitSize = measurePaint.measureText(text) + fitTo;
            // Bail out if no text left.
            if (availableTextSize <= 1) {
                break;
            }
        }

        // Set the derived text size, measuring in pixels.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, availableTextSize);

        // Determine the width to use.
        int widthModeSpec = MeasureSpec.getMode(widthMeasureSpec);
        int widthSizeSpec = MeasureSpec.getSize(widthMeasureSpec);
        int width = 0;
        switch (widthModeSpec) {
            case MeasureSpec.EXACTLY:
                width = widthSizeSpec;
                break;
            case MeasureSpec.AT_MOST:
                width = Math.min(widthSizeSpec, (int) textFitSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                width = (int) textFitSize;
        }
        // use height measured by measurePaint
        int height = (int) (measurePaint.getFontMetrics().bottom - measurePaint.getFontMetrics().top);
        // Height is the font's top-to-bottom extent at the fitted size; for example, top -30 and
        // bottom 8 give 38.
        this.setMeasuredDimension(width, height);

        // Measures again with the new text size; its result replaces the dimensions set above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
