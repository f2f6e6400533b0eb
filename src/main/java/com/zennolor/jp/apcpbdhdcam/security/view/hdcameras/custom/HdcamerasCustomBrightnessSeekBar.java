/*
 * Maps a standard SeekBar onto three levels, 0, 1 and 2, by setting its max to customMax times 100
 * and reading the level from the band the raw progress falls in. Touches are handled in onTouch.
 * It turns the x position into raw progress, keeps it inside an offset computed on the first draw
 * from half the thumb width, swaps the low and high progress drawables at the midpoint, and
 * reports the level to an OnCustomProgressChangeListener. The internal SeekBar listener is
 * installed only at the end of attribute reading, so the one-argument constructor gets neither.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.zennolor.jp.apcpbdhdcam.attrs.CustomAttrStyleables;

/**
 * SeekBar with three custom progress levels (0, 1 and 2) that switches its
 * progress drawable depending on which half of the bar the progress is in.
 */
public class HdcamerasCustomBrightnessSeekBar extends SeekBar implements View.OnTouchListener {
	/**
	 * Listener interface for listening to the changes of value of
	 * {@link HdcamerasCustomBrightnessSeekBar}.
	 */
	public interface OnCustomProgressChangeListener {
		/**
		 * Called on release with the level; at either end of the bar the level is fixed at 0 or 2
		 * instead of read back from the progress.
		 */
		public void onCustomProgressChanged(HdcamerasCustomBrightnessSeekBar seekbar, int progress);
	}

	/**
	 * Bounds of a band normalWidth*100 wide, centred on the raw max and set in setCustomMax; with
	 * customMax 2 and normalWidth 1 they are 50 and 150.
	 */
	protected int normalMin;
	protected int normalMax;

	protected Drawable lowProgressDrawable;
	protected Drawable highProgressDrawable;

	private Drawable normalThumb;
	private Drawable pressedThumb;

	private int normalWidth;
	private int customMax;
	private int initialProgress;

	private int center;

	/**
	 * Level captured when the user stops dragging.
	 */
	private int startProgressLevel;

	private int lastProgressLevel;

	private OnCustomProgressChangeListener changeListener;

	private Drawable currentDrawable;

	/**
	 * The offset needs a non-zero width, so it is computed on the first draw after layout and then
	 * kept.
	 */
	private boolean needsOffsetCalc = true;

	/**
	 * Raw progress reserved at each end so the thumb stays on the track; it is 0 until the first
	 * draw, so setCustomProgress called before that applies no shift.
	 */
	private int offset = 0;

	private boolean ready = true;

	public HdcamerasCustomBrightnessSeekBar(Context context) {
		super(context);
		setOnTouchListener(this);
	}

	public HdcamerasCustomBrightnessSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
		setOnTouchListener(this);
	}

	public HdcamerasCustomBrightnessSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
		
		setOnTouchListener(this);
	}
	
	/**
	 * Installs the listener on super because this class's own setOnSeekBarChangeListener throws;
	 * only the stop-tracking callback has an effect, and it stores the start level.
	 */
	private void setupSeekBarListener() {
		super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(lastProgressLevel != getCustomProgress()) {
				}
				else {
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// record start
				recordStartProgress(changeListener);
			}
		});
		
	}

	/**
	 * Index 8 (normalWidth) is read before setCustomMax so the band bounds use it, and
	 * setCustomMax runs before setCustomProgress so the level is placed against the new max.
	 */
	private void readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, CustomAttrStyleables.CustomSeekBar, 0, 0);
		Drawable cueMarker = a.getDrawable(6);
		Drawable spokeMarker = a.getDrawable(7);

		lowProgressDrawable = a.getDrawable(0);
		highProgressDrawable = a.getDrawable(10);

		normalWidth = a.getInt(8, 0);
		customMax = a.getInt(1, 0);
		initialProgress = a.getInt(2, 0);
		int customSecondaryProgress = a.getInt(3, 0);
		
		setCustomMax(customMax);
		setCustomProgress(initialProgress);
		setCustomSecondaryProgress(customSecondaryProgress);

		if (cueMarker != null) {
			setNormalThumb(cueMarker);
		}

		if (spokeMarker != null) {
			setPressedThumb(spokeMarker);
		}

		a.recycle();
		
		setupSeekBarListener();
	}

	/**
	 * Chooses the high drawable from the midpoint of the raw range upward: with max 200, progress
	 * 100 is high and 99 is low. It returns early when that drawable is already current, so
	 * setProgressDrawable runs only on a crossing.
	 */
	protected void updateProgressDrawable(int progress) {
		if (progress >= getMax() / 2) {
			if (currentDrawable == highProgressDrawable) {
				return;
			}

			currentDrawable = highProgressDrawable;
		} else {
			if (currentDrawable == lowProgressDrawable) {
				return;
			}

			currentDrawable = lowProgressDrawable;
		}

		setProgressDrawable(currentDrawable);
	}

	protected void recordStartProgress(OnCustomProgressChangeListener changeListener) {
		startProgressLevel = getCustomProgress();
	}

	/**
	 * Level relative to the middle; with customMax 2 it gives -1, 0 or 1.
	 */
	public int getCurrentPosition() {
		return getCustomProgress() - (getCustomMax() / 2);
	}

	public int getCustomMax() {
		return customMax;
	}

	/**
	 * unitLen is half of one level step minus the offset. With max 200, customMax 2 and offset 0,
	 * unitLen is 50, so progress below 50 gives 0, above 150 gives 2, and anything else gives 1. A
	 * customMax of 0 makes this divide by zero.
	 */
	public int getCustomProgress() {
	    int unitLen = (getMax() / getCustomMax() - this.offset) / 2;
	    
		int progress = getProgress();
		if (progress < unitLen) {
			return 0;
		} else if (progress > 3 * unitLen) {
			return 2;
		}
		return 1;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The offset reduces to max times half the thumb width over the view width: max 200, thumb
		// 40 and width 400 give 10, and the int compound multiply by 0.98 truncates it to 9.
		if(needsOffsetCalc && getWidth() != 0) {
			int thumbOffset = getThumb().getIntrinsicWidth() / 2;
			offset = getMax() - (getMax() - 
					   		     (getMax() * thumbOffset) 
		   		 				   / getWidth());
			offset *= 0.98;
			needsOffsetCalc = false;
		}
		
		// Six density-independent pixels rounded to the nearest pixel, added to the top padding
		// only while it is zero or less.
		int px = (int) (6 * getResources().getDisplayMetrics().density + 0.5f);
		if (getPaddingTop() <= 0) {
			setPadding(getPaddingLeft(), getPaddingTop() + px, getPaddingRight(), getPaddingLeft());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE: {
			
			int action = event.getAction();
			// Raw progress in proportion to the touch x: max 200, width 400 and x 100 give 50.
			int me = getMax() - (getMax() - (int) (getMax() * event.getX() / getWidth()));
			
			// Near either end the progress snaps to the offset bound and the fixed level is
			// reported on release; returning true here skips the thumb swap below.
			if(me <= offset) {
				updateProgressDrawable(offset);
				setProgress(offset);
				if(event.getAction() == MotionEvent.ACTION_UP && changeListener != null) {
					changeListener.onCustomProgressChanged(this, 0);
				}
				return true;
			} else if (me >= customMax * 100 - offset) {
				updateProgressDrawable(customMax * 100 - offset);
				setProgress(customMax * 100 - offset);
				if(event.getAction() == MotionEvent.ACTION_UP && changeListener != null) {
					changeListener.onCustomProgressChanged(this, 2);
				}
				return true;
			}
			
			updateProgressDrawable(me);
			setProgress(me);
			break;
		}
		default:
			break;
		}

		// ACTION_CANCEL reaches here through default, so for it only the thumb is restored and the
		// level reported.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			super.setThumb(pressedThumb);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			super.setThumb(normalThumb);
			if (changeListener != null) {
				lastProgressLevel = getCustomProgress();
				changeListener.onCustomProgressChanged(this, lastProgressLevel);	
			}
		}

		// Returning false lets SeekBar's own touch handling run after this listener.
		return false;
	}

	/**
	 * Each level spans 100 raw units; the centre and the band bounds are recomputed from the new
	 * max.
	 */
	public void setCustomMax(int customMax) {
		this.customMax = customMax;
		super.setMax(customMax * 100);
		normalMin = (getMax() - (normalWidth * 100)) / 2;
		normalMax = (getMax() + (normalWidth * 100)) / 2;
		center = getMax() / 2;
	}

	/**
	 * The drawable is chosen on the unshifted value, then the end levels are pulled inward by the
	 * offset as touches are; lastProgressLevel is read back from the actual progress, not taken
	 * from the argument.
	 */
	public void setCustomProgress(int progressLevel) {
		int progress = progressLevel * 100;

		updateProgressDrawable(progress);

		if(progressLevel == 0) {
			progress += offset;
		}
		else if(progressLevel == 2) {
			progress -= offset;
		}
		
		setProgress(progress);
		
		lastProgressLevel = getCustomProgress();
	}

	/**
	 * Uses the same 100-unit scale as setCustomProgress but with no offset.
	 */
	public void setCustomSecondaryProgress(int customSecondaryProgress) {
		setSecondaryProgress(customSecondaryProgress * 100);
	}

	/**
	 * Sets the thumb drawable shown while the bar is not touched.
	 */
	public void setNormalThumb(Drawable drawable) {
		// Shown at once and stored so a touch release can restore it.
		setThumb(drawable);
		normalThumb = drawable;
	}

	public void setOnCustomSeekBarChangeListener(OnCustomProgressChangeListener listener) {
		changeListener = listener;
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		// Callers register through setOnCustomSeekBarChangeListener, because the bar keeps its own
		// SeekBar listener on super.
		throw new UnsupportedOperationException(getClass().toString()
				+ " do not support this method. Please using setOnCustomSeekBarChangeListener");
	}

	/**
	 * Sets the thumb drawable shown while the bar is pressed.
	 */
	public void setPressedThumb(Drawable drawable) {
		// Only stored; it becomes visible on the next ACTION_DOWN.
		pressedThumb = drawable;
	}
}
