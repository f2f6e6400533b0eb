/*
 * Horizontal seek bar that paints one or two thumb bitmaps itself on top of the base drawing and
 * reports drags as a value centred on zero. readAttributes, setCurrentPosition and
 * setCurrentPosition2 turn a progress value into thumb coordinates kept in fields, and onDraw
 * reads those fields on each frame. animatePosition and animateProgress map an incoming signed
 * value to progress and animate the second thumb toward it. Touch down calls the listener's
 * onTouchDown and starts a one-second poll that reports changed progress; touch up stops the poll
 * and reports the final value through notifyStopTracking. attachChangeListener and the listener
 * callbacks call animator.cancel(), so one of the animate methods must have run before them.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 *
 * CustomSeekbar for HorizontalPantil. It uses horizontal positioning.
 *
 */

public class CustomSeekbarHorizontalPantil extends CustomSeekBar {
    private Drawable thumbDrawable;
    private Drawable progressDrawable;
    /**
     * Bitmaps rendered from the first and second thumb drawables. secondThumbBitmap must be set
     * before setCurrentPosition runs, and firstThumbBitmap must be set before setCurrentPosition2
     * runs when a first thumb exists.
     */
    private Bitmap firstThumbBitmap;
    private Bitmap secondThumbBitmap;
    /**
     * Top-left corners, in view pixels, where onDraw paints each thumb bitmap. Only readAttributes
     * and the setCurrentPosition methods write them.
     */
    private int firstThumbX;
    private int firstThumbY;
    private int secondThumbX;
    private int secondThumbY;

    private OnCustomSeekBarChangeListener onChangeListener;
    private ValueAnimator animator;
    /**
     * Raw getCustomProgress() value from the poll's last report, so an unchanged position is not
     * reported twice.
     */
    private int lastReportedProgress = 0;
    /**
     * Signed value last passed to an animate method; onSizeChanged replays it.
     */
    private int storedProgress = 0;
    /**
     * Progress value the current animation last reached. The next animation starts from here, so
     * the thumb does not jump back.
     */
    private int animatedPosition = 0;

    /**
     * Constructors.
     *
     */

    public CustomSeekbarHorizontalPantil(Context context) {
        super(context);
    }

    public CustomSeekbarHorizontalPantil(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public CustomSeekbarHorizontalPantil(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     *
     * Convert a drawable to bitmap.
     * @param drawable
     */

    private Bitmap drawableToBitmap(Drawable drawable) {
        // Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap. A drawable with
        // no intrinsic size reports -1, and createBitmap then throws.
        android.graphics.Canvas canvas = new android.graphics.Canvas();
        Bitmap result = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        canvas.setBitmap(result);
        // This sets the bounds on the passed drawable object itself, not on a copy.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return result;
    }

    /**
     * Set position of the thumb.
     * @param attrs
     */

    private void readAttributes(AttributeSet attrs) {
        // getSecondThumb() is used here without a null check, so a second thumb must be supplied.
        // This runs from the constructor before layout, while getWidth() and getHeight() still
        // return 0, so the coordinates below stay provisional until setCurrentPosition recomputes
        // them.
        secondThumbBitmap = drawableToBitmap(getSecondThumb());

        // Left and right padding of half the thumb width lets the thumb centre reach both ends of
        // the track. On API 22 and lower, extraOffset is also applied as vertical padding.
        if (Build.VERSION.SDK_INT <= 22)
            setPadding(secondThumbBitmap.getWidth() / 2, extraOffset, secondThumbBitmap.getWidth() / 2, extraOffset);
        else
            setPadding(secondThumbBitmap.getWidth() / 2, 0, secondThumbBitmap.getWidth() / 2, 0);

        secondThumbX = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centres the bitmap on the progress point along the padded track. Example: width 400,
        // padding 20 on each side, a thumb 40 wide and progress 500 of max 1000 give a track of
        // 360 and x = 20 + 180 - 20 = 180.
        secondThumbX = getPaddingLeft() + ((secondThumbX * getProgress()) / getMax()) - secondThumbBitmap.getWidth() / 2;

        secondThumbY = getHeight() / 2 - secondThumbBitmap.getHeight() / 2 - getPaddingTop() - getPaddingBottom();

        if (getFirstThumb() != null) {
            firstThumbBitmap = drawableToBitmap(getFirstThumb());

            firstThumbX = getWidth() - getPaddingLeft() - getPaddingRight();
            firstThumbX = getPaddingLeft() + ((firstThumbX * getProgress()) / getMax()) - firstThumbBitmap.getWidth() / 2;
            // The first thumb sits half the second thumb's height lower than its own centred
            // position.
            firstThumbY = getHeight() / 2 - firstThumbBitmap.getHeight() / 2 - getPaddingTop() - getPaddingBottom() + (secondThumbBitmap.getHeight() / 2);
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
        // Swaps the progress drawable at the midpoint. With max 2000, progress 999 selects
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
        // Saved before mapping, so onSizeChanged can replay the signed value.
        storedProgress = progress;
        // Shifts a value centred on zero into 0..max in steps of 100. Example: if getCustomMax()
        // returns 20 and getMax() is 2000, -3 becomes (-3 + 10) * 100 = 700. Results past either
        // end are clamped.
        progress = (progress + getCustomMax() / 2) * 100;
        if (progress >= getMax())
            progress = getMax();
        else if (progress <= 0)
            progress = 0;

        // The first thumb moves straight to the target; only the second thumb is animated.
        setCurrentPosition2(progress);

        // Runs for one second from the last reached position with ease-in and ease-out. Each frame
        // moves only the second thumb's coordinates and leaves the bar's progress unchanged.
        animator = ValueAnimator.ofInt(animatedPosition, progress);
        animator.cancel();
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animator != null && animation.getAnimatedValue() != null) {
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
        // Uses the same mapping as animatePosition, but each animation frame also calls
        // setProgress, so the base progress follows the second thumb.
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
                if (animator != null && animation.getAnimatedValue() != null) {
                    setCurrentPosition((Integer) animation.getAnimatedValue());
                    setProgress((Integer) animation.getAnimatedValue());
                    animatedPosition = (Integer) animation.getAnimatedValue();
                }
            }
        });
        animator.start();
    }

    /**
     * onDraw method from 'View' class, this draws the widget elements and both thumb bitmaps.
     * @param canvas
     */

    @Override
    protected void onDraw(Canvas canvas) {
        // The base draws the track first, so both thumb bitmaps land on top of it.
        super.onDraw(canvas);

        // The bitmap is rebuilt from the current drawable on every frame, so a replaced second
        // thumb drawable appears on the next draw.
        secondThumbBitmap = drawableToBitmap(getSecondThumb());

        // extraOffset is half the second thumb's height. Once a first thumb bitmap exists, it
        // becomes the difference between the two half heights.
        extraOffset = secondThumbBitmap.getHeight() / 2;
        if (firstThumbBitmap != null)
            extraOffset = secondThumbBitmap.getHeight() / 2 - firstThumbBitmap.getHeight() / 2;

        if (Build.VERSION.SDK_INT <= 22) {
            // On API 22 and lower, both thumbs are drawn twice extraOffset lower, and extraOffset
            // is set as the top and bottom padding.
            canvas.drawBitmap(secondThumbBitmap, secondThumbX, secondThumbY + extraOffset * 2, null);
            setPadding(secondThumbBitmap.getWidth() / 2, extraOffset, secondThumbBitmap.getWidth() / 2, extraOffset);
        } else {
            canvas.drawBitmap(secondThumbBitmap, secondThumbX, secondThumbY, null);
            setPadding(secondThumbBitmap.getWidth() / 2, 0, secondThumbBitmap.getWidth() / 2, 0);
        }


        if (getFirstThumb() != null) {
            firstThumbBitmap = drawableToBitmap(getFirstThumb());
            if (Build.VERSION.SDK_INT <= 22)
                canvas.drawBitmap(firstThumbBitmap, firstThumbX, firstThumbY + extraOffset * 2, null);
            else
                canvas.drawBitmap(firstThumbBitmap, firstThumbX, firstThumbY, null);
        }

        // On each draw, the view's layout height is set to the second thumb's height.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = secondThumbBitmap.getHeight();
        setLayoutParams(params);
    }

    /**
     * Re-position the thumb after a size change.
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Once the second thumb bitmap exists, the stored signed value is replayed so the thumb
        // coordinates are recomputed for the new width.
        super.onSizeChanged(w, h, oldw, oldh);

        if (secondThumbBitmap != null)
            animatePosition(storedProgress);
    }

    /**
     * Change progress when touch events are reported and notify callback listener about some actions. For this widget,
     * x will be set and y center will be calculated.
     * @param event
     * @return
     */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so touches are not consumed.
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    startProgress = getCustomProgress();

                // This simplifies to max * x / width, so the left edge gives 0 and the right edge
                // gives max. Example: max 2000, width 400 and x 100 give 500. The clamps cover a
                // finger dragged past either edge.
                int newProgress = getMax() - ((getMax() - (int) (getMax() * event.getX() / getWidth())));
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
                // The poll is stopped before the final report, so no poll report arrives after the
                // touch-up one.
                handler.removeCallbacks(pollRunnable);
                // The callback handed to notifyStopTracking sends the listener getCustomProgress()
                // minus half of getCustomMax(), a value centred on zero, and then cancels the
                // animation.
                notifyStopTracking(new OnCustomSeekBarChangeListener() {
                    @Override
                    public void onTouchDown(CustomSeekBar customSeekBar) {
                    }

                    @Override
                    public void onTouchUp(CustomSeekBar customSeekBar, int progress) {
                        if (onChangeListener != null) {
                            int progress2 = getCustomProgress() - getCustomMax() / 2;
                            onChangeListener.onTouchUp(CustomSeekbarHorizontalPantil.this, progress2);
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
        // here. Actions other than down, move and up skip both switches.
        return true;
    }

    /**
     * Report progress changes every second while the thumb is held.
     */

    private Runnable pollRunnable = new Runnable() {
        // Runs every second from touch down until touch up. When the raw custom progress differs
        // from the last report, it sends the centred value with fromUser true and cancels the
        // animation. It reschedules itself in every case.
        public void run() {
            if (getCustomProgress() != lastReportedProgress) {
                lastReportedProgress = getCustomProgress();
                int progress = getCustomProgress() - getCustomMax() / 2;
                if (onChangeListener != null) {
                    onChangeListener.onProgressChanged2(CustomSeekbarHorizontalPantil.this, progress, true);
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
        // Requires secondThumbBitmap. It uses the same centring formula as readAttributes with the
        // given progress, so it needs a laid-out width to give a real position.
        secondThumbX = getWidth() - getPaddingLeft() - getPaddingRight();
        secondThumbX = getPaddingLeft() + (secondThumbX * progress) / getMax() - secondThumbBitmap.getWidth() / 2;
        secondThumbY = getHeight() / 2 - secondThumbBitmap.getHeight() / 2 - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Set position of the first thumb for double seek bar.
     * @param progress
     */

    public void setCurrentPosition2(int progress) {
        // Does nothing when there is no first thumb. Otherwise firstThumbBitmap must already be
        // set by readAttributes or onDraw.
        if (getFirstThumb() != null) {
            firstThumbX = getWidth() - getPaddingLeft() - getPaddingRight();
            firstThumbX = getPaddingLeft() + (firstThumbX * progress) / getMax() - firstThumbBitmap.getWidth() / 2;
            firstThumbY = getHeight() / 2 - firstThumbBitmap.getHeight() / 2 - getPaddingTop() - getPaddingBottom();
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
     * Set the thumb and keep a reference to it.
     * @param thumb
     */

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        thumbDrawable = thumb;
    }
}
