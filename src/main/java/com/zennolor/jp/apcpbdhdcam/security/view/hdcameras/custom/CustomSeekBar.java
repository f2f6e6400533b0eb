package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.attrs.CustomAttrStyleables;

/**
 * This class is used to customise the apperance of a SeekBar. The underlying
 * progress is kept at 100 times the custom progress.
 */
public class CustomSeekBar extends SeekBar implements View.OnTouchListener {
	private OnCustomSeekBarChangeListener changeListener;
	private Drawable firstThumb;
    private Drawable secondThumb;

    protected Drawable backgroundDrawable;

    protected Drawable secondaryDrawable;
	
	private Drawable normalThumb;

	private Drawable pressedThumb;

	private boolean circleEnabled = true;

	public int extraOffset = 0;

    /**
     * Custom units. The underlying SeekBar max is customMax * 100.
     */
    private int customMax;

    private int lastCustomProgress;

    /**
     * Set only in readAttributes. setCustomMax uses it to place the thresholds.
     */
    private int rangeWidth;

    /**
     * Raw progress values that bound the centre range. For example, customMax 10 and rangeWidth 2
     * give max 1000, lowerThreshold 400 and upperThreshold 600.
     */
    protected int lowerThreshold;

    protected int upperThreshold;

    protected int startProgress;

    private int stopProgress;

    private int savedProgress;

    private int initialProgress;

    /**
     * Raw progress rounded to the nearest multiple of 100. For example, 1249 becomes 1200 and 1250
     * becomes 1300.
     */
    private long snappedProgress;

    private int centerProgress;
	/**
	 * CustomSeekBar with no custom drawables attached
	 * @param context
	 */
    public CustomSeekBar(Context context) {
		// This constructor never calls readAttributes, so no drawables or max are read and the
		// internal progress listener is not attached.
		super(context);
		setOnTouchListener(this);
	}

	/**
	 * CustomSeekBar initialised with the attributes listed under
	 * CustomSeekBar declare-stylable
	 * @param context
	 * @param attrs
	 */
    public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
        readAttributes(attrs);
		setOnTouchListener(this);
	}

	/**
	 * CustomSeekBar initialised with the attributes listed under
	 * CustomSeekBar declare-stylable
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        readAttributes(attrs);
		setOnTouchListener(this);
	}

    private void attachChangeListener() {
        // This calls super because the override below throws. This internal listener must remain
        // the only SeekBar listener.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
				// Raw progress moves in steps of 1 while custom progress moves every 100 steps.
				// Only changes in the rounded custom value reach the listener.
				if(lastCustomProgress == getCustomProgress()) {
                        return;
                    }
				lastCustomProgress = getCustomProgress();
                if(changeListener != null) {
                    changeListener.onProgressChanged2(CustomSeekBar.this, lastCustomProgress, fromUser);
                }
            }

			@Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                startProgress = getCustomProgress();
				if (changeListener != null) {
					changeListener.onTouchDown(CustomSeekBar.this);
				}
            }

			@Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
				notifyStopTracking(changeListener);
            }
        });

    }
	
	  /**
     * Method for extracting custom drawables provided to the CustomSeekBar
     * they are extracted and set as the relevant thumb for differing
     * progression percentages
     * @param attrs
     */
       private void readAttributes(AttributeSet attrs) {
           // The indices are positions within CustomAttrStyleables.CustomSeekBar.
           TypedArray typedArray = getContext().obtainStyledAttributes(attrs, CustomAttrStyleables.CustomSeekBar, 0, 0);
           
           Drawable thumbNormal = typedArray.getDrawable(6);
           Drawable thumbPressed = typedArray.getDrawable(7);

           secondThumb = typedArray.getDrawable(9);
           firstThumb = typedArray.getDrawable(4);

           backgroundDrawable = typedArray.getDrawable(0);
           secondaryDrawable = typedArray.getDrawable(10);

           // This must be read before setCustomMax, which derives the thresholds from it.
           rangeWidth = typedArray.getInt(8, 0);

           customMax = typedArray.getInt(1, 0);
           initialProgress = typedArray.getInt(2, 0);
           int initialSecondaryProgress = typedArray.getInt(3, 0);

           // The max has to be set before the progress values, because SeekBar clamps progress to
           // the current max.
           setCustomMax(customMax);

           setCustomProgress(initialProgress);
           setCustomSecondaryProgress(initialSecondaryProgress);

           if(thumbNormal != null) {
               setNormalThumb(thumbNormal);
           }

           if(thumbPressed != null) {
               setPressedThumb(thumbPressed);
           }

           typedArray.recycle();

           // Attached last, so the initial progress set above does not go through this listener.
           attachChangeListener();

       }

	protected void onProgressUpdated(int progress) {
    }
	
	/**
	 * The listener receives the custom progress captured at tracking start, not the value at
	 * release.
	 */
	protected void notifyStopTracking(OnCustomSeekBarChangeListener changeListener) {
	    stopProgress = getCustomProgress();

        snappedProgress = Math.round(getProgress() / 100.0) * 100L;
        savedProgress = getProgress();

        if(changeListener != null) {
            changeListener.onTouchUp(this, startProgress);
        }
    }

    /**
     * returns position of the progress indicator from the centerpoint of the seekbar
     * @return
     */
    public int getCurrentPosition() {
        // Offset from the middle. With customMax 10 and progress 7 the result is 2. An odd max
        // rounds the middle down, so customMax 9 has its middle at 4.
        return this.getCustomProgress() - this.getCustomMax()/2;
    }

	/**
	 * returns the value entered in the customMax attribute or via setCustomMax()
	 * @return
	 */
    public int getCustomMax() {
        return customMax;
    }

    /**
     * returns the value of getProgress() divided by a hundred and rounded,
     * rounding towards the centre range when the progress lies just outside of it
     * @return
     */
        public int getCustomProgress() {

            // Just inside either end of the centre range, the value rounds toward the centre. With
            // upperThreshold 600, raw 580 gives 5, not 6. With lowerThreshold 400, raw 420 gives
            // 5, not 4.
            if(rangeWidth != 0 && getProgress() < upperThreshold && getProgress() > (upperThreshold - 100)){
                return (int)Math.floor(getProgress() / 100.0);
            }
            else if(rangeWidth != 0 && getProgress() > lowerThreshold && getProgress() < (lowerThreshold + 100)){
                return (int)Math.ceil(getProgress() / 100.0);
            }
            else{
                return (int)Math.round(getProgress() / 100.0);
            }
        }

	/**
	 * returns first thumb
	 * @return
	 */
	public Drawable getFirstThumb() {
		return firstThumb;
	}

	/**
	 * returns second thumb
	 * @return
	 */
	public Drawable getSecondThumb() {
		return secondThumb;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	// swaps the thumb drawable while pressed and notifies the listener
	@Override
    public boolean onTouch(View v, MotionEvent event) {
		// The listener also gets onTouchDown and onTouchUp from the tracking callbacks, so one
		// gesture can report each event more than once.
		if(event.getAction()==MotionEvent.ACTION_DOWN) {

            // This shows the thumb stored by setPressedThumb. If none was stored, null is passed.
            super.setThumb(pressedThumb);
			if(changeListener != null) {
				changeListener.onTouchDown(this);
			}
		} else if (event.getAction()==MotionEvent.ACTION_UP) {

            super.setThumb(normalThumb);
			if(changeListener != null) {
                // Refreshed here so the next onProgressChanged compares against the value at
                // release.
                lastCustomProgress = getCustomProgress();
                changeListener.onTouchUp(this, lastCustomProgress);
			}
		}

        // returning false lets the SeekBar handle the thumb movements
        return false; 
    }
	
	/**
     * sets the maximum value to the method required 
     * reference progress will be off by a factor of 100 from custom progress
     * reference max will be off by a factor of 100 from custom max
     */
    public void setCustomMax(int max) {
        this.customMax = max;
        // A max above 21,474,836 overflows int when multiplied by 100.
        super.setMax(max*100);
        // The thresholds are fixed from the rangeWidth in effect when this runs.
        lowerThreshold = (getMax() - (rangeWidth*100))/2;
        upperThreshold = (getMax() + (rangeWidth*100))/2;
        centerProgress = getMax()/2;
    }

    /**
     * sets the custom progress for custom progress indicatior which will be
     * a factor of a hundred from the reference progress indicator
     * @param progress
     */
        public void setCustomProgress(int progress) {
            progress = progress*100;
            // Subclasses receive the raw value, already multiplied by 100, before it is applied.
            onProgressUpdated(progress);
            setProgress(progress);
            lastCustomProgress = getCustomProgress();
        }

    public void setCustomSecondaryProgress(int progress) {
        progress = progress*100;

        setSecondaryProgress(progress);
    }
	
	/**	 
	 * Switches the thumb images and the progress transparency
	 * to indicate whether the seekbar is enabled or not
	 * @param enabled
	 */
	public void setEnableForCircle(boolean enabled){
		circleEnabled = enabled;
        Resources resources;
        int drawableId;

        if (!circleEnabled) {
            // Alpha 60 of 255 dims the progress track.
            getProgressDrawable().setAlpha(60);
            firstThumb = getResources().getDrawable(R.drawable.hdcameras_progress_dot_gray);
            resources = getResources();
            drawableId = R.drawable.hdcameras_progress_circle_gray;
        } else {
            getProgressDrawable().setAlpha(255);
            firstThumb = getResources().getDrawable(R.drawable.hdcameras_progress_dot);
            resources = getResources();
            drawableId = R.drawable.hdcameras_progress_circle;
        }
        // Only the stored drawables are replaced. The thumb currently shown is not changed here.
        secondThumb = resources.getDrawable(drawableId);
	}

	/**
	 * sets the provided drawable to the normalThumb
	 * @param thumb
	 */
	public void setNormalThumb(Drawable thumb) {
		setThumb(thumb);
		normalThumb = thumb;
	}

	/**
	 * sets the onChangeListener provided 
	 * @param listener
	 */
	public void setOnCustomSeekBarChangeListener(OnCustomSeekBarChangeListener listener) {
		changeListener = listener;
    }
	
	@Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        throw new UnsupportedOperationException(this.getClass().toString() + " do not support this method. Please using setOnCustomSeekBarChangeListener");
    }

	/**
	 * sets the provided drawable to the pressedThumb
	 * @param thumb
	 */
	public void setPressedThumb(Drawable thumb) {
		// Stored only. It is shown on the next ACTION_DOWN in onTouch.
		pressedThumb = thumb;
	}

	/**
     * sets the seek bar thumb drawable position based on the progress value provided
     * the progress value will be offset by the customMax / 2
     * @param progress
     */
    public synchronized void setProgressAndThumb(int progress){
         // This is the inverse of getCurrentPosition. For example, position -2 with customMax 10
         // sets custom progress 3.
         setCustomProgress(progress + (getCustomMax()/2));
    }

	/**
	 * sets the provided drawable as the thumb and as the secondThumb
	 * @param thumb
	 */
	public void setSecondThumb(Drawable thumb) {
        setThumb(thumb);
        secondThumb = thumb;
	}

	/**
	 * OnChangeListener defined by CustomSeekBar
	 */
	public interface OnCustomSeekBarChangeListener {
		void onTouchDown(CustomSeekBar seekBar);
		void onTouchUp(CustomSeekBar seekBar, int snappedProgress);
        //adding a different name for this method to distinguish it from super method
        void onProgressChanged2(CustomSeekBar seekBar, int snappedProgress, boolean fromUser);
	}
}
