/*
 * Draws the detection-area picture into its own bitmap and shows it as this ImageView's image, so
 * the bitmap must match the view's measured size. buildDetectionView paints a gray area with a red
 * diagonal and a red border. drawPlaceholder paints a transparent area. In both,
 * drawDetectionFrame adds a highlight border on top. If either runs before the view is measured,
 * it registers this view as a global layout listener and sets a flag, and onGlobalLayout replays
 * the matching draw once layout gives real sizes.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view;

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

@SuppressLint("AppCompatCustomView")
public class HNC800CustomViewDetectionArea extends ImageView implements ViewTreeObserver.OnGlobalLayoutListener {

    private Canvas canvas;
    private Bitmap bitmap;
    /**
     * Set by each public show/hide method just before the redraw; it picks the doubled red stroke
     * and the extra highlight border.
     */
    private boolean drawDetectionFrame;

    /**
     * Set when buildDetectionView ran on an unmeasured view; onGlobalLayout checks it to redo that
     * draw.
     */
    private boolean pendingDetectionDraw = false;
    /**
     * Set when drawPlaceholder ran on an unmeasured view; onGlobalLayout checks it to redo the
     * placeholder draw.
     */
    private boolean hidePlaceholder = false;

    public HNC800CustomViewDetectionArea(Context context) {
        super(context);
    }

    public HNC800CustomViewDetectionArea(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void buildDetectionView() {
        // Bitmap.createBitmap throws for a zero width or height, so drawing waits for the layout
        // callback.
        if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(this);
            pendingDetectionDraw = true;
            return;
        }
        // Each call makes a new bitmap and canvas, so a redraw starts from an empty image.
        bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.argb(255, 191, 191, 191));

        Paint paint = new Paint (Paint.ANTI_ALIAS_FLAG);
        paint.setColor (Color.RED);
        paint.setStrokeWidth (3);
        canvas.drawLine (0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);

        paint = new Paint (Paint.ANTI_ALIAS_FLAG);
        paint.setStyle (Paint.Style.STROKE);
        paint.setColor (Color.RED);

        // The red border is 5 px wide, or 10 px when the frame is shown; the highlight drawn after
        // it covers the inner part of that stroke.
        float strokeWidth = 5;
        if (drawDetectionFrame) {
            strokeWidth = strokeWidth * 2;
        }
        paint.setStrokeWidth (strokeWidth);
        canvas.drawRect (0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);

        if (drawDetectionFrame) {
            drawHighlightBorder();
        }

        setImageBitmap(bitmap);
    }

    private void drawPlaceholder() {
        if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(this);
            hidePlaceholder = true;
            return;
        }
        bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        if (drawDetectionFrame) {
            drawHighlightBorder();
        }
        setImageBitmap(bitmap);
    }

    /**
     * Uses the canvas field, so it may only run after buildDetectionView or drawPlaceholder has
     * assigned a canvas for the current bitmap.
     */
    private void drawHighlightBorder() {
        Paint paint = new Paint (Paint.ANTI_ALIAS_FLAG);
        paint.setStyle (Paint.Style.STROKE);
        paint.setColor (getResources().getColor(R.color.hmdect_text_camera));
        paint.setStrokeWidth (5);
        canvas.drawRect (0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
    }

    public void showDetectionFrame() {
        drawDetectionFrame = true;
        buildDetectionView();
    }

    public void hideDetectionFrame() {
        drawDetectionFrame = false;
        buildDetectionView();
    }

    public void showPlaceholder() {
        drawDetectionFrame = true;
        drawPlaceholder();
    }

    public void hidePlaceholderView() {
        drawDetectionFrame = false;
        drawPlaceholder();
    }

    @Override
    public void onGlobalLayout() {
        // Both flags can be set, so both draws may run in one callback; the placeholder draw runs
        // second and its bitmap is the one shown.
        if (pendingDetectionDraw) {
            buildDetectionView();
        }
        if (hidePlaceholder) {
            drawPlaceholder();
        }
        // The listener is removed after its first callback, so each deferral triggers at most one
        // replay.
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
