package com.zennolor.jp.apcpbdhdcam.security.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.zennolor.jp.apcpbdhdcam.R;

/**
 * Custom view class for detection area.
 */
@Deprecated
@SuppressLint("AppCompatCustomView")
public class CustomViewDetectionArea extends ImageView implements ViewTreeObserver.OnGlobalLayoutListener {

    private Bitmap bitmap;
    private Canvas canvas;
    private boolean focused;
    private boolean pendingFrame = false;
    private boolean pendingBlank = false;

    public CustomViewDetectionArea(Context context) {
        super(context);
    }

    public CustomViewDetectionArea(Context context, AttributeSet atr) {
        super(context, atr);
    }

    /**
     * Draw detection area.
     */
    private void drawDetectionArea() {
        // Check camera view size; wait for layout until both sides are measured.
        if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0) {
            // Drawing is put off until layout has given the view a size. The flag tells
            // onGlobalLayout which draw to run again.
            getViewTreeObserver().addOnGlobalLayoutListener(this);
            pendingFrame = true;
            return;
        }

        // Each draw makes a new bitmap at the measured size. drawFrame draws on this canvas, so
        // the canvas must be assigned before drawFrame is called.
        bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        // Draw toning form.
        canvas.drawColor(Color.argb(255, 191, 191, 191));

        // Draw diagonal line.
        Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        crossPaint.setColor(Color.RED);
        crossPaint.setStrokeWidth(3.0f);
        canvas.drawLine(0f, 0f, (float) getMeasuredWidth(), (float) getMeasuredHeight(), crossPaint);

        // Draw frame.
        Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.RED);
        // check status of focus, thick if status is focused
        framePaint.setStrokeWidth(this.focused ? 10.0f : 5.0f);
        canvas.drawRect(0f, 0f, (float) getMeasuredWidth(), (float) getMeasuredHeight(), framePaint);

        // When focused, the colored frame is drawn over the red one. The red stroke is 10 and the
        // colored stroke is 5.
        if (focused) {
            drawFrame();
        }

        // The bitmap is set only after all drawing on it is done.
        setImageBitmap(bitmap);
    }

    /**
     * Draw blank area.
     */
    private void drawBlankArea() {
        // Check camera view size; wait for layout until both sides are measured.
        if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(this);
            pendingBlank = true;
            return;
        }

        bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        // Draw color.
        canvas.drawColor(Color.TRANSPARENT);

        if (focused) {
            drawFrame();
        }

        setImageBitmap(bitmap);
    }

    /**
     * Draw frame.
     */
    private void drawFrame() {
        // This relies on the canvas assigned by the calling draw method, and it only works after
        // one of those methods has set it.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.hmdect_text_camera));
        paint.setStrokeWidth(5.0f);
        canvas.drawRect(0f, 0f, (float) getMeasuredWidth(), (float) getMeasuredHeight(), paint);
    }

    /**
     * Draw detection area with focus frame.
     */
    public void showFocusFrame() {
        // Focus is set before drawing because the draw reads it. If drawing is put off, the value
        // at layout time is the one used.
        this.focused = true;
        drawDetectionArea();
    }

    /**
     * Draw detection area without focus frame.
     */
    public void hideFocusFrame() {
        this.focused = false;
        drawDetectionArea();
    }

    /**
     * Draw blank area with focus frame.
     */
    public void showBlankArea() {
        this.focused = true;
        drawBlankArea();
    }

    /**
     * Draw blank area without focus frame.
     */
    public void hideBlankArea() {
        this.focused = false;
        drawBlankArea();
    }

    /**
     * @see ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout()
     */
    @Override
    public void onGlobalLayout() {
        // The pending draws run with the current focus state, so the last show or hide call made
        // before layout decides the frame.
        if (pendingFrame) {
            drawDetectionArea();
        }
        if (pendingBlank) {
            drawBlankArea();
        }
        // The listener is removed after one layout pass.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

}
