/*
 * Vertical seek bar that paints one or two thumb bitmaps itself and reports drags as a value
 * centred on zero, like the horizontal pan-tilt bar, but draws into a canvas rotated by -90
 * degrees. onMeasure and onSizeChanged swap width and height for the base class, so the base lays
 * out a horizontal bar whose length is the view's height. In the thumb fields, Y runs along the
 * track upward from the bottom and X runs across it, which is why onDraw passes Y as the canvas x.
 * setProgress re-enters onSizeChanged with a zero old size, and that zero keeps progress changes
 * from restarting the animation.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 *
 * CustomSeekbar for VerticalPantil. It uses vertical positioning.
 *
 */

public class CustomSeekbarVerticalPantil extends CustomSeekBar {
    private Drawable thumbDrawable;
    private Drawable progressDrawable;
    private Bitmap firstThumbBitmap;
    private Bitmap secondThumbBitmap;
    /**
     * In the rotated canvas, the Y fields hold the position along the track and the X fields the
     * offset across it.
     */
    private int firstThumbY;
    private int firstThumbX;
    private int secondThumbY;
    private int secondThumbX;

    private OnCustomSeekBarChangeListener onChangeListener;
    private ValueAnimator animator;
    /**
     * Raw getCustomProgress() value from the poll's last report, so an unchanged position is not
     * reported twice.
     */
    private int lastReportedProgress = 0;
    /**
     * Signed value last passed to an animate method; onSizeChanged replays it after a real resize.
     */
    private int storedProgress = 0;
    /**
     * Progress value the current animation last reached, used as the start of the next animation.
     */
    private int animatedPosition = 0;

    /**
     *
     * Constructors.
     *
     */

    public CustomSeekbarVerticalPantil(Context context) {
        super(context);
    }

    public CustomSeekbarVerticalPantil(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public CustomSeekbarVerticalPantil(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     *
     * Convert a drawable to bitmap.
     * @param drawable
     */

    private Bitmap drawableToBitmap(Drawable drawable) {
        // Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap and sets the
        // drawable's own bounds to match. A drawable with no intrinsic size reports -1, and
        // createBitmap then throws.
        android.graphics.Canvas canvas = new Canvas();
        Bitmap result = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        canvas.setBitmap(result);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return result;
    }

    /**
     * Set position of the thumb.
     * @param attrs
     */

    private void readAttributes(AttributeSet attrs) {
        // A missing second thumb is tolerated here, but the first-thumb branch below reads
        // secondThumbBitmap. This runs from the constructor while the size is still 0, so the
        // coordinates are provisional.
        if (getSecondThumb() != null) {
            secondThumbBitmap = drawableToBitmap(getSecondThumb());
            if (Build.VERSION.SDK_INT <= 22)
                setPadding(secondThumbBitmap.getWidth() / 2, extraOffset, secondThumbBitmap.getWidth() / 2, extraOffset);
            else
                setPadding(secondThumbBitmap.getWidth() / 2, 0, secondThumbBitmap.getWidth() / 2, 0);

            // Across-track offset that centres the bitmap across the bar's width.
            secondThumbX = getWidth() / 2 - secondThumbBitmap.getWidth() / 2 - getPaddingTop() - getPaddingBottom();

            secondThumbY = getHeight() - getPaddingLeft() - getPaddingRight();
            // Along-track position from the bottom: the padded length times progress over max,
            // minus half the bitmap height. Example: height 800, padding 20 at each end, a bitmap
            // 40 high and progress 1500 of 2000 give 20 + 570 - 20 = 570.
            secondThumbY = getPaddingLeft() + ((secondThumbY * getProgress()) / getMax()) - secondThumbBitmap.getHeight() / 2;
        }
        if (getFirstThumb() != null) {
            firstThumbBitmap = drawableToBitmap(getFirstThumb());

            // Shifted across by half the second thumb's width, so a first thumb needs
            // secondThumbBitmap to be set.
            firstThumbX = getWidth() / 2 - firstThumbBitmap.getWidth() / 2 - getPaddingTop() - getPaddingBottom() + (secondThumbBitmap.getWidth() / 2);

            firstThumbY = getHeight() - getPaddingLeft() - getPaddingRight();
            firstThumbY = getPaddingLeft() + ((firstThumbY * getProgress()) / getMax()) - firstThumbBitmap.getHeight() / 2;
        }
    }

    /**
     * Cancel the running thumb animation.
     */

    public void attachChangeListener() {
        // Requires animatePosition or animateProgress to have run first, because animator is
        // assigned only there.
        animator.cancel();
    }

    /**
     * Draw background and progress drawables based on current progress.
     * @param progress
     */

    @Override
    protected void onProgressUpdated(int progress) {
        Drawable targetDrawable;
        // Swaps the progress drawable at the midpoint. With max 2000, 999 selects
        // backgroundDrawable and 1000 selects secondaryDrawable. The early returns skip
        // setProgressDrawable while the value stays on the same side.
        if (progress >= getMax() / 2)
            if (progressDrawable == secondaryDrawable)
                return;
            else
                targetDrawable = secondaryDrawable;
        else if (progressDrawable == backgroundDrawable)
            return;
        else
            targetDrawable = backgroundDrawable;

        progressDrawable = targetDrawable;
        setProgressDrawable(progressDrawable);
    }

    /**
     * Implement custom alternative to setProgress.
     * @param progress
     */

    public void animatePosition(int progress) {
        storedProgress = progress;
        // Shifts a value centred on zero into 0..max in steps of 100. Example: if getCustomMax()
        // returns 20 and getMax() is 2000, 4 becomes (4 + 10) * 100 = 1400. Results past either
        // end are clamped.
        progress = (progress + getCustomMax() / 2) * 100;
        if (progress >= getMax())
            progress = getMax();
        else if (progress <= 0)
            progress = 0;

        setCurrentPosition2(progress);

        // Runs for one second from the last reached position. Each frame moves only the second
        // thumb's coordinates.
        animator = ValueAnimator.ofInt(animatedPosition, progress);
        animator.cancel();
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animator != null) {
                    setCurrentPosition((Integer) animation.getAnimatedValue());
                    animatedPosition = (Integer) animation.getAnimatedValue();
                }
            }
        });
        animator.start();
    }

    /**
     * Implement custom alternative to setProgress.
     * @param progress
     */

    public void animateProgress(int progress) {
        // Like animatePosition, but each frame also calls setProgress. This class's setProgress
        // passes a zero old size to onSizeChanged, so those frames do not start another animation.
        storedProgress = progress;
        progress = (progress + getCustomMax() / 2) * 100;
        if (progress >= getMax())
            progress = getMax();
        else if (progress <= 0)
            progress = 0;

        setCurrentPosition2(progress);

        animator = ValueAnimator.ofInt(animatedPosition, progress);
        animator.cancel();
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animator != null) {
                    setCurrentPosition((Integer) animation.getAnimatedValue());
                    setProgress((Integer) animation.getAnimatedValue());
                    animatedPosition = (Integer) animation.getAnimatedValue();
                }
            }
        });
        animator.start();
    }

    /**
     * onDraw method from 'View' class, this rotate canvas -90deg and draw all widget elements like background, progress and thumb.
     * @param canvas
     */

    @Override
    protected void onDraw(Canvas canvas) {
        // rotate(-90) followed by translate(-height, 0) maps canvas (x, y) to view (y, height -
        // x). Canvas x = 0 is therefore the bottom edge, and larger x goes up.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);

        // The base draws its track in the rotated space, before the thumbs.
        super.onDraw(canvas);

        if (getSecondThumb() != null) {
            // extraOffset is computed from the bitmaps of the previous conversion, before
            // secondThumbBitmap is rebuilt below.
            extraOffset = secondThumbBitmap.getHeight() / 2;
            if (firstThumbBitmap != null)
                extraOffset = secondThumbBitmap.getHeight() / 2 - firstThumbBitmap.getHeight() / 2;

            secondThumbBitmap = drawableToBitmap(getSecondThumb());

            // FILTER_BITMAP_FLAG turns on bitmap filtering when the bitmap is sampled under the
            // rotated canvas transform.
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            if (Build.VERSION.SDK_INT <= 22) {
                // Drawn at (Y, X) because the canvas is rotated. On API 22 and lower, the thumbs
                // also move by twice extraOffset across the track, and extraOffset becomes the top
                // and bottom padding.
                canvas.drawBitmap(secondThumbBitmap, secondThumbY, secondThumbX + extraOffset * 2, paint);
                setPadding(secondThumbBitmap.getWidth() / 2, extraOffset, secondThumbBitmap.getWidth() / 2, extraOffset);
            } else {
                canvas.drawBitmap(secondThumbBitmap, secondThumbY, secondThumbX, paint);
                setPadding(secondThumbBitmap.getWidth() / 2, 0, secondThumbBitmap.getWidth() / 2, 0);
            }
            if (getFirstThumb() != null) {
                if (getFirstThumb() != null) {
                    firstThumbBitmap = drawableToBitmap(getFirstThumb());
                    if (Build.VERSION.SDK_INT <= 22)
                        canvas.drawBitmap(firstThumbBitmap, firstThumbY, firstThumbX + extraOffset * 2, null);
                    else
                        canvas.drawBitmap(firstThumbBitmap, firstThumbY, firstThumbX, null);
                }
            }

            // On each draw, the view's layout width is set to the second thumb's width.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = secondThumbBitmap.getWidth();
            setLayoutParams(params);
        }
    }

    /**
     * Flip measure specs to render CustomSeekBar properly.
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with swapped specs and then swaps the result back, so the base computes a
        // horizontal bar whose length matches the view's height.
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
        // The base receives swapped dimensions to match onMeasure. The animation is replayed only
        // for a real resize: setProgress passes an old size of 0 x 0, and without this check each
        // animateProgress frame would start a new animation.
        super.onSizeChanged(h, w, oldh, oldw);
        if (secondThumbBitmap != null)
            if (!(oldh == 0 && oldw == 0))
                animatePosition(storedProgress);
    }

    /**
     * Change progress when touch events are reported and notify callback listener about some actions. For this widget, we need to swap x and y coordinates.
     * @param event
     * @return
     */

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so touches are not consumed.
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    startProgress = getCustomProgress();

                // Gives 0 at the bottom edge and max at the top. Example: max 2000, height 800 and
                // y 200 give 2000 - 500 = 1500. The clamps cover drags past either end.
                int newProgress = getMax() - (int) (getMax() * event.getY() / getHeight());
                if (newProgress < 0) newProgress = 0;
                if (newProgress > getMax()) newProgress = getMax();

                // Each handled action updates the drawable half, the base progress and the first
                // thumb. The second thumb moves only through animation.
                onProgressUpdated(newProgress);
                setProgress(newProgress);
                setCurrentPosition2(newProgress);
                break;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_DOWN:
                if (onChangeListener != null)
                    onChangeListener.onTouchDown(this);

                // Restarts the poll so its first run comes one second after the press.
                handler.removeCallbacks(pollRunnable);
                handler.postDelayed(pollRunnable, 1000);
                break;
            case MotionEvent.ACTION_UP:
                // The poll is stopped before the final report, so no poll report follows it.
                handler.removeCallbacks(pollRunnable);
                // The callback sends the listener getCustomProgress() minus half of
                // getCustomMax(), centred on zero, and then cancels the animation.
                notifyStopTracking(new OnCustomSeekBarChangeListener() {
                    @Override
                    public void onTouchDown(CustomSeekBar customSeekBar) {
                    }

                    @Override
                    public void onTouchUp(CustomSeekBar customSeekBar, int progress) {
                        if (onChangeListener != null) {
                            int progress2 = getCustomProgress() - getCustomMax() / 2;
                            onChangeListener.onTouchUp(CustomSeekbarVerticalPantil.this, progress2);
                            animator.cancel();
                        }
                    }

                    @Override
                    public void onProgressChanged2(CustomSeekBar customSeekBar, int progress, boolean fromUser) {
                    }

                });
                break;
        }

        // Returns true for every action while enabled, so the rest of the gesture keeps arriving
        // here.
        return true;
    }

    /**
     * Report progress changes every second while the thumb is held.
     */

    private Runnable pollRunnable = new Runnable() {
        // Runs every second from touch down until touch up. On a changed raw progress, it reports
        // the centred value with fromUser false and cancels the animation. It reschedules itself
        // in every case.
        public void run() {
            if (getCustomProgress() != lastReportedProgress) {
                lastReportedProgress = getCustomProgress();
                int progress = getCustomProgress() - getCustomMax() / 2;
                if (onChangeListener != null) {
                    onChangeListener.onProgressChanged2(CustomSeekbarVerticalPantil.this, progress, false);
                    animator.cancel();
                }
            }
            handler.removeCallbacks(pollRunnable);
            handler.postDelayed(pollRunnable, 1000);
        }
    };
    /**
     * Bound to the constructing thread's Looper, so pollRunnable runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Set position of the thumb.
     * @param progress
     */

    public void setCurrentPosition(int progress) {
        // Requires secondThumbBitmap. It uses the same along-track formula as readAttributes with
        // the given progress.
        secondThumbX = getWidth() / 2 - secondThumbBitmap.getWidth() / 2 - getPaddingTop() - getPaddingBottom();

        secondThumbY = getHeight() - getPaddingLeft() - getPaddingRight();
        secondThumbY = getPaddingLeft() + (secondThumbY * progress) / getMax() - secondThumbBitmap.getHeight() / 2;
    }

    /**
     * Set position of the first thumb for double seek bar.
     * @param progress
     */

    public void setCurrentPosition2(int progress) {
        // Does nothing when there is no first thumb. Otherwise firstThumbBitmap must already be
        // set by readAttributes or onDraw.
        if (getFirstThumb() != null) {
            firstThumbX = getWidth() / 2 - firstThumbBitmap.getWidth() / 2 - getPaddingTop() - getPaddingBottom();

            firstThumbY = getHeight() - getPaddingLeft() - getPaddingRight();
            firstThumbY = getPaddingLeft() + (firstThumbY * progress) / getMax() - firstThumbBitmap.getHeight() / 2;
        }
    }

    /**
     * Set listener for callback events.
     * @param listener
     */

    @Override
    public void setOnCustomSeekBarChangeListener(OnCustomSeekBarChangeListener listener) {
        this.onChangeListener = listener;
    }

    /**
     * Call base class method setProgress.
     * @param progress
     */

    @Override
    public synchronized void setProgress(int progress) {
        // After the base update, onSizeChanged runs with the current size and an old size of 0 x
        // 0. This hands the swapped dimensions to the base again, and the zero old size skips the
        // animation replay.
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        thumbDrawable = thumb;
    }
}
