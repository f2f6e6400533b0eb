/*
 * Draws a button whose background and alpha follow a style read from attributes and a state of 0
 * for normal, 1 for pressed and 2 for disabled. Touch events move the state between pressed and
 * normal and stop the parent from intercepting the gesture while pressed. drawableStateChanged
 * switches to and from the disabled look when the enabled flag changes. Every state change ends in
 * updateBackground, which picks the drawable and the alpha.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.attrs.CustomAttrStyleables;

public class HdcamerasCustomButton extends HdcamerasFitTextButtonView {
	private int state = 0;

	private int buttonStyle;

	/**
	 * Only this constructor calls initState; the attribute constructors read buttonStyle instead.
	 */
	public HdcamerasCustomButton(Context context) {
		super(context);
		initState();
	}

	public HdcamerasCustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public HdcamerasCustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	private void initState() {
		if (!isEnabled()) {
			state = 2;
		}

		updateBackground();
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, CustomAttrStyleables.HdcamerasCustomButton, 0, 0);

		// Style 1 when the attribute is absent.
		buttonStyle = a.getInt(0, 1);

		a.recycle();
	}

	/**
	 * Pressed and disabled return with alpha 0.7 and 0.4, and other states fall through to full
	 * alpha; for example, style 3 pressed gives the cta3 background at 0.7. Style 6 changes only
	 * the alpha, and any style other than 1, 3 and 6 uses the secondary drawables.
	 */
	private void updateBackground() {
		if (buttonStyle == 1) {
			switch (state) {
			case 1:
				setBackground(getResources().getDrawable(R.drawable.hdcameras_bt_background_cta1));
				setAlpha(.7f);
				return;
			case 2:
				setBackground(getResources().getDrawable(R.drawable.hdcameras_bt_background_cta1_disable));
				setAlpha(.4f);
				return;
			default:
				setBackground(getResources().getDrawable(R.drawable.hdcameras_bt_background_cta1));
				break;
			}
		} else if (buttonStyle == 3) {
			switch (state) {
			case 1:
				setBackground(getResources().getDrawable(R.drawable.hdcameras_bt_background_cta3));
				setAlpha(.7f);
				return;
			case 2:
				setBackground(getResources().getDrawable(R.drawable.hdcameras_bt_background_cta3_disable));
				setAlpha(.4f);
				return;
			default:
				setBackground(getResources().getDrawable(R.drawable.hdcameras_bt_background_cta3));
				break;
			}
		} else if(buttonStyle == 6) {
			switch(state) {
			case 1:
				setAlpha(.7f);
				return;
			case 2:
				setAlpha(.4f);
				return;
			}
		} else {
			switch (state) {
			case 1:
				setBackground(getResources().getDrawable(R.drawable.hdcameras_bt_background_cta1_secondary));
				setAlpha(.7f);
				return;
			case 2:
				setBackground(getResources()
						.getDrawable(R.drawable.hdcameras_bt_background_cta1_secondary_disable));
				setAlpha(.4f);
				return;
			default:
				setBackground(getResources().getDrawable(R.drawable.hdcameras_bt_background_cta1_secondary));
				break;
			}
		}

		setAlpha(1f);
	}

	/**
	 * Set while disabled, so that re-enabling redraws the background once.
	 */
	private boolean wasDisabled = false;

	@Override
	protected void drawableStateChanged() {
		if (!isEnabled()) {
			state = 2;
			updateBackground();
			wasDisabled = true;
		} else {
			state = 0;

			// When enabled and not coming from disabled, the method returns before the superclass
			// call and leaves the look set by onTouchEvent in place.
			if (!wasDisabled) {
				return;
			}
			wasDisabled = false;
			updateBackground();
		}

		super.drawableStateChanged();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			state = 2;
			updateBackground();
			// A disabled button consumes nothing and skips super, so it gets no click.
			return false;
		}

		// rect is in parent coordinates, so the local event position is shifted by left and top
		// before the test.
		Rect rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			state = 1;
			// While pressed, the parent may not intercept, so a scrolling container cannot take
			// the gesture; moving out or lifting releases it.
			getParent().requestDisallowInterceptTouchEvent(state != 0);
			updateBackground();
			break;
		case MotionEvent.ACTION_MOVE:
			if (rect.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY()) == false) {
				state = 0;
				getParent().requestDisallowInterceptTouchEvent(state != 0);
				updateBackground();
			}
			break;
		case MotionEvent.ACTION_UP:
			state = 0;
			getParent().requestDisallowInterceptTouchEvent(state != 0);
			updateBackground();
			break;
		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void setOnClickListener(final OnClickListener l) {
		// The given listener is wrapped in one that forwards each click to it.
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				l.onClick(v);
			}
		});
	}
}
