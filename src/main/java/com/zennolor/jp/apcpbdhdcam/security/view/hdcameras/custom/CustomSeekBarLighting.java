package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 *
 * CustomSeekbar for Lighting. It uses vertical positioning.
 *
 */

public class CustomSeekBarLighting extends CustomSeekBar {

    private int lastProgress;
    private OnCustomSeekBarChangeListener onChangeListener;
    private Drawable currentDrawable;

    /**
     *
     * Constructors.
     *
     */

    public CustomSeekBarLighting(Context context) {
        super(context);
    }

    public CustomSeekBarLighting(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public CustomSeekBarLighting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     *
     * Method called from the constructors.
     * @param attrs
     */

    private void readAttributes(AttributeSet attrs) {
    }

    /**
     * Draw background and progress drawables based on current progress.
     * @param progress
     */

    @Override
    protected void onProgressUpdated(int progress) {
        // The drawable swaps at half of max and is set again only when the half changes. With max
        // 10000, 5000 and above uses the secondary drawable and 4999 and below the background one.
        Drawable targetDrawable;
        if (progress >= getMax() / 2)
            if (currentDrawable == secondaryDrawable)
                return;
            else
                targetDrawable = secondaryDrawable;
        else if (currentDrawable == backgroundDrawable)
            return;
        else
            targetDrawable = backgroundDrawable;

        currentDrawable = targetDrawable;
        setProgressDrawable(currentDrawable);
    }

    /**
     * onDraw method from 'View' class, this rotate canvas -90deg and draw all widget elements like background, progress and thumb.
     * @param canvas
     */

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotate first, then shift by the view height, so the base class draws its horizontal
        // track running bottom to top inside this view. The order matters because the translation
        // happens in rotated coordinates.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);

        super.onDraw(canvas);
    }

    /**
     * Flip measure specs to render CustomSeekBar properly.
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width and height specs are swapped going in and the measured result is swapped back,
        // so the base measures a horizontal bar whose length becomes this view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    /**
     * Flip coordinates point because it is swapped because of onDraw and onMeasure adjustments.
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are passed swapped to match the rotated drawing.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    /**
     * Change progress when touch events are reported and notify callback listener about some actions. For this widget, we need to swap x and y coordinates.
     * @param event
     * @return
     */

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    startProgress = getCustomProgress();

                // The top of the view gives max and the bottom gives 0. With max 100 and height
                // 200, y 50 gives 75. The value is clamped because a drag can leave the view.
                int newProgress = getMax() - (int) (getMax() * event.getY() / getHeight());
                if (newProgress < 0)
                    newProgress = 0;
                if (newProgress > getMax())
                    newProgress = getMax();

                onProgressUpdated(newProgress);
                setProgress(newProgress);
                break;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (onChangeListener != null) {
                    // Reports lastProgress, which changes only on ACTION_UP or in
                    // setCustomProgress, not the value set by this move.
                    onChangeListener.onProgressChanged2(this, lastProgress, true);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                lastProgress = getCustomProgress();
                if (onChangeListener != null)
                    onChangeListener.onTouchUp(this, lastProgress);
                break;
        }

        return true;
    }

    /**
     * Set progress to the camera's received status.
     * @param progress
     */

    @Override
    public void setCustomProgress(int progress) {
        // Camera values are scaled by 100 into progress units, so a status of 5 becomes 500.
        progress = progress * 100;
        onProgressUpdated(progress);
        setProgress(progress);
        lastProgress = getCustomProgress();
    }

    /**
     * Set thumb drawables.
     * @param icon
     */

    public void setCustomProgressIcon(Drawable icon) {
        setNormalThumb(icon);
        setPressedThumb(icon);
    }

    /**
     * Set listener for callback events.
     * @param listener
     */

    @Override
    public void setOnCustomSeekBarChangeListener(CustomSeekBar.OnCustomSeekBarChangeListener listener) {
        onChangeListener = listener;
    }

    /**
     * Overridden method from CustomSeekBar class.
     * @param progress
     */

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-runs the size handling with the current dimensions after each progress change, going
        // through the swapping override above.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
