package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

/**
 * Button class to fit font size to the button's width
 */
public class HdcamerasFitTextButtonView  extends Button {

    // paint to measure font size
    private Paint measurePaint = new Paint();

    // size of text
    private float textSize = 1.0f;


    /**
     * Constructor
     * @param context
     */
    public HdcamerasFitTextButtonView(Context context) {
        super(context);
        // Captured once at construction. Every measure shrinks from this size, not from the last
        // fitted one, so the text can grow back when the width grows.
        captureTextSize();
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public HdcamerasFitTextButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        captureTextSize();
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public HdcamerasFitTextButtonView(Context context, AttributeSet attrs, int defStyle) {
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

    /**
     * Adjust text size to fit TextView size by width
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width of the parent - specifies the "shrink to" size.
        int shrinkToWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Maintain a reference to the current text size.
        float availableTextSize = this.textSize;

        // Get the requested text.
        String text = this.getText().toString();

        // Set the measuring paint to the current text size.
        measurePaint.setTextSize(availableTextSize);

        // Horizontal padding added to the measured text width.
        int fitTo = this.getPaddingLeft() + this.getPaddingRight();

        // The size the text actually is.
        float textFitSize = measurePaint.measureText(text) + fitTo;

        // Loop through, reducing by 1 the availableTextSize
        // until fits exactly.
        while (textFitSize > shrinkToWidth) {
            // Steps down 1 px at a time. For example, text 250 px wide at 40 px with 20 px padding
            // in a 200-px width must fit 180 px, which is reached at 28 px (175 px).
            availableTextSize = availableTextSize - 1;
            measurePaint.setTextSize(availableTextSize);
            textFitSize = measurePaint.measureText(text) + fitTo;
            // Bail out if no text left.
            if (availableTextSize <= 1) {
                // 1 px is the floor. A spec width of 0 shrinks the text all the way down to it.
                break;
            }
        }

        // Set the derived text size, measuring in pixels.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, availableTextSize);

        // Determine the width to use.
        int widthModeSpec = MeasureSpec.getMode(widthMeasureSpec);
        int widthSizeSpec = MeasureSpec.getSize(widthMeasureSpec);
        int width = 0;
        // EXACTLY keeps the parent width, AT_MOST caps it at the fitted width, and UNSPECIFIED
        // uses the fitted width as is.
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
        this.setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));

        // Measures again with the new text size; its result replaces the dimensions set above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


}
