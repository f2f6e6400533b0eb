package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.zennolor.jp.apcpbdhdcam.R;

/**
 * Draws detection test states on canvas
 */
@SuppressLint("AppCompatCustomView")
public class HdcamerasDetectionTest extends ImageView implements ViewTreeObserver.OnGlobalLayoutListener{

	// bitmap & canvas for drawing detection area
	private Bitmap bitmap;
	private Canvas canvas;
	private Bitmap icon;

	private static final int grayColor = Color.argb(255, 191, 191, 191);

    // flag to draw the first time
    private boolean pendingBlank = false;
	/**
	 * Each flag records a draw requested before the view had a size; onGlobalLayout replays it.
	 */
	private boolean pendingPlain = false;
	private boolean pendingTinted = false;
    private boolean pendingSmallIcon = false;
    private boolean pendingLargeIcon = false;


	/**
	 * Constructor
	 * @param context
     */
	public HdcamerasDetectionTest(Context context) {
		super(context);
	}

	/**
	 * Constructor
	 * @param context
	 * @param attrs
     */
	public HdcamerasDetectionTest(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Draw backdrop over the whole view.
     */
    private void drawBackdrop() {

        // Draws only once both sides are measured; otherwise it waits for the next layout.
        if ((this.getMeasuredWidth() > 0) && (this.getMeasuredHeight() > 0)) {

            // create bitmap & canvas
            bitmap = Bitmap.createBitmap(this.getMeasuredWidth(), this.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);

            // draw background
            canvas.drawColor(getResources().getColor(R.color.hdcameras_motion_background_detected_2));

            // set the bitmap to the ImageView
            setImageBitmap(bitmap);

        } else {
            // ImageView not yet drawn, set the flag and return
            getViewTreeObserver().addOnGlobalLayoutListener(this);
            pendingBlank = true;
        }

    }


	/**
	 * Draw small icon in center
	 */
	private void drawSmallIcon() {

		if ((this.getMeasuredWidth() > 0) || (this.getMeasuredHeight() > 0)) {

			// create bitmap & canvas
			bitmap = Bitmap.createBitmap(this.getMeasuredWidth(), this.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);

			// draw background
			canvas.drawColor(getResources().getColor(R.color.hdcameras_motion_background_detected_2));

			// draw icon
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_detectionarea_not_act_s);
			// The icon is centred on half the spare room. For example, a 300-px view and a 100-px
			// icon give x = 100; a larger icon gets a negative offset and is clipped evenly.
			int w = this.getMeasuredWidth();
			int h = this.getMeasuredHeight();
			float x = ((float)(w - icon.getWidth())) * 0.5f;
			float y = ((float)(h - icon.getHeight())) * 0.5f;
			canvas.drawBitmap(icon, x, y, paint);

			// set the bitmap to the ImageView
			setImageBitmap(bitmap);

		} else {
			// ImageView not yet drawn, set the flag and return
			getViewTreeObserver().addOnGlobalLayoutListener(this);
			pendingSmallIcon = true;
		}

	}


	/**
	 * Draw large icon in center
	 */
	private void drawLargeIcon() {

		if ((this.getMeasuredWidth() > 0) || (this.getMeasuredHeight() > 0)) {

			// create bitmap & canvas
			bitmap = Bitmap.createBitmap(this.getMeasuredWidth(), this.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);

			// draw background
			canvas.drawColor(getResources().getColor(R.color.hdcameras_motion_background_detected_2));

			// draw icon
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_detectionarea_not_act_l);
			int w = this.getMeasuredWidth();
			int h = this.getMeasuredHeight();
			float x = ((float)(w - icon.getWidth())) * 0.5f;
			float y = ((float)(h - icon.getHeight())) * 0.5f;
			canvas.drawBitmap(icon, x, y, paint);

			// set the bitmap to the ImageView
			setImageBitmap(bitmap);

		} else {
			// ImageView not yet drawn, set the flag and return
			getViewTreeObserver().addOnGlobalLayoutListener(this);
			pendingLargeIcon = true;
		}

	}



	/**
	 * Draw plain background
	 */
	private void drawPlain() {

		// Nothing is drawn onto the new bitmap; only the blank bitmap is shown.
		if ((this.getMeasuredWidth() > 0) && (this.getMeasuredHeight() > 0)) {

			// create bitmap & canvas
			bitmap = Bitmap.createBitmap(this.getMeasuredWidth(), this.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);

			// set the bitmap to the ImageView
			setImageBitmap(bitmap);

		} else {
			// ImageView not yet drawn, set the flag and return
			getViewTreeObserver().addOnGlobalLayoutListener(this);
			pendingPlain = true;
		}

	}



	/**
	 * Draw detected backdrop over the whole view.
	 */
	private void drawTinted() {

		if ((this.getMeasuredWidth() > 0) && (this.getMeasuredHeight() > 0)) {

			// create bitmap & canvas
			bitmap = Bitmap.createBitmap(this.getMeasuredWidth(), this.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);

			// draw background
			canvas.drawColor(getResources().getColor(R.color.hdcameras_background_detected));

			// set the bitmap to the ImageView
			setImageBitmap(bitmap);

		} else {
			// ImageView not yet drawn, set the flag and return
			getViewTreeObserver().addOnGlobalLayoutListener(this);
			pendingTinted = true;
		}

	}



    //region -- public methods --

    /*
     * public methods
     */
    public void showSmallIcon() {
	    // Draws now if the view is measured, otherwise on the next global layout.
	    drawSmallIcon();
    }

	public void showLargeIcon() {
		drawLargeIcon();
	}

	public void showPlain() {
		drawPlain();
	}


	public void showTinted() {
		drawTinted();
	}

 	//endregion

	@Override
	public void onGlobalLayout() {
		// Removed before the replay so that a draw that still finds no size can register again for
		// the next layout.
		getViewTreeObserver().removeOnGlobalLayoutListener(this);
		// Replay order is fixed, and the last draw wins. If several were requested before layout,
		// tinted beats plain, plain beats the large icon, and the large icon beats the small one.
		if (pendingBlank) {
			drawBackdrop();
		}
		if ( pendingSmallIcon ) {
			drawSmallIcon();
		}
		if ( pendingLargeIcon ) {
			drawLargeIcon();
		}
		if ( pendingPlain ) {
			drawPlain();
		}
		if ( pendingTinted ) {
			drawTinted();
		}
	}

}
