/*
 * Renders a detection-area cell as a bitmap matching the view's measured size. It can show a
 * filled background with a small, medium or large icon centred on it, a white outlined rectangle
 * on a transparent bitmap, or flat cleared and detected fills. Each draw routine builds a fresh
 * bitmap and canvas, paints onto them and hands the bitmap to the ImageView. When neither measured
 * dimension is positive, a routine instead sets its pending flag and registers the view as a
 * global-layout listener. onGlobalLayout then reruns every flagged routine and unregisters.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.zennolor.jp.apcpbdhdcam.R;

/**
 * Extends the platform ImageView directly; the lint suppression silences the suggestion to use the
 * AppCompat variant.
 */
@SuppressLint("AppCompatCustomView")
public class HdcamerasDetectionArea extends ImageView implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * First loading, view not yet drawn.
     */
    private boolean pendingBlank = false;
    /**
     * Like pendingBlank, each of these flags marks a draw routine that found no measured size and
     * must be rerun by onGlobalLayout.
     */
    private boolean pendingOutline = false;
    private boolean pendingSmallIcon = false;
    private boolean pendingMediumIcon = false;
    private boolean pendingLargeIcon = false;
    /**
     * Read by the background, icon and outline routines to add the border rectangle; the four show
     * methods for icons and outline set it to false before drawing.
     */
    private boolean drawBorder;
    /**
     * Becomes 1 after an icon is drawn and 0 after the outline; createBackground, clearImage and
     * showDetectedBackground leave it unchanged.
     */
    private int state = 0;
    /**
     * Canvas over the current bitmap; drawBorderRect paints onto whatever this holds, so it must
     * run after a routine has created it.
     */
    private Canvas canvas;
    private Bitmap bitmap;
    private Bitmap icon;

    public HdcamerasDetectionArea(Context context) {
        super(context);
    }

    public HdcamerasDetectionArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills the view with the background colour and, if drawBorder is set, the border; with no
     * measured size it defers through the layout listener using pendingBlank.
     */
    private void createBackground() {
        if (getMeasuredWidth() > 0 || getMeasuredHeight() > 0) {
            bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawColor(getResources().getColor(R.color.hdcameras_motion_background_detected_2));
            if (drawBorder) {
                drawBorderRect();
            }
            setImageBitmap(bitmap);
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(this);
            pendingBlank = true;
        }
    }

    /**
     * Decodes the small icon and centres it over the background. For example, a 200x100 view and a
     * 48x48 icon give x = (200-48)*0.5 = 76 and y = (100-48)*0.5 = 26. An icon larger than the
     * view gets a negative offset and is clipped evenly on both sides.
     */
    private void drawSmallIcon() {
        if ((getMeasuredWidth() > 0) || (getMeasuredHeight() > 0)) {
            state = 1;
            bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawColor(getResources().getColor(R.color.hdcameras_motion_background_detected_2));
            Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_detectionarea_not_act_s);
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            //draw the icon
            float x = ((float) (w - icon.getWidth())) * 0.5f;
            float y = ((float) (h - icon.getHeight())) * 0.5f;
            canvas.drawBitmap(icon, x, y, paint1);
            //draw the border
            if (drawBorder) {
                drawBorderRect();
            }
            setImageBitmap(bitmap);
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(this);
            pendingSmallIcon = true;
        }
    }

    /**
     * Same steps as drawSmallIcon, using the medium icon resource and the pendingMediumIcon flag.
     */
    private void drawMediumIcon() {
        if ((getMeasuredWidth() > 0) || (getMeasuredHeight() > 0)) {
            state = 1;
            bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawColor(getResources().getColor(R.color.hdcameras_motion_background_detected_2));
            Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_detectionarea_not_act_m);
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            //draw the icon
            float x = ((float) (w - icon.getWidth())) * 0.5f;
            float y = ((float) (h - icon.getHeight())) * 0.5f;
            canvas.drawBitmap(icon, x, y, paint1);
            //draw the border
            if (drawBorder) {
                drawBorderRect();
            }
            setImageBitmap(bitmap);
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(this);
            pendingMediumIcon = true;
        }
    }

    /**
     * Same steps as drawSmallIcon, using the large icon resource and the pendingLargeIcon flag.
     */
    private void drawLargeIcon() {
        if ((getMeasuredWidth() > 0) || (getMeasuredHeight() > 0)) {
            state = 1;
            bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawColor(getResources().getColor(R.color.hdcameras_motion_background_detected_2));
            Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_detectionarea_not_act_l);
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            //draw the icon
            float x = ((float) (w - icon.getWidth())) * 0.5f;
            float y = ((float) (h - icon.getHeight())) * 0.5f;
            canvas.drawBitmap(icon, x, y, paint1);
            //draw the border
            if (drawBorder) {
                drawBorderRect();
            }
            setImageBitmap(bitmap);
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(this);
            pendingLargeIcon = true;
        }
    }

    /**
     * Strokes a white rectangle along the bitmap edges. Because a stroke is centred on its path,
     * only the inner half of its width is visible: 0.5 px at width 1, or 5 px at width 10.
     */
    private void drawOutline() {
        if ((getMeasuredWidth() > 0) || (getMeasuredHeight() > 0)) {
            state = 0;
            // create bitmap & canvas
            bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);

            // draw transparent background
            canvas.drawColor(0);

            // draw outline
            Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setColor(getResources().getColor(R.color.hmdect_pure_white));
            paint1.setStrokeWidth(drawBorder ? 10 : 1);
            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint1);
            //draw the border
            if (drawBorder) {
                drawBorderRect();
            }
            setImageBitmap(bitmap);
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(this);
            pendingOutline = true;
        }
    }

    /**
     * Call only after layout: this has no deferral path, and Bitmap.createBitmap throws for a zero
     * width or height.
     */
    private void createEmptyCanvas() {
        bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        setImageBitmap(bitmap);
    }

    /**
     * Fills the whole bitmap with the detected colour; the same after-layout precondition as
     * createEmptyCanvas applies.
     */
    private void drawDetectedBackground() {
        bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(getResources().getColor(R.color.hdcameras_background_detected));
        setImageBitmap(bitmap);
    }

    /**
     * Draws a 5 px border in the non-detected border colour on the current canvas; callers invoke
     * it after their own fill or icon, so the border sits on top.
     */
    private void drawBorderRect() {
        // create paint object
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // draw border
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.hdcameras_motion_boder_out_non_detected));
        paint.setStrokeWidth(5);
        canvas.drawRect(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight(), paint);
    }

    public void showSmallIcon() {
        drawBorder = false;
        drawSmallIcon();
    }

    public void showMediumIcon() {
        drawBorder = false;
        drawMediumIcon();
    }

    public void showLargeIcon() {
        drawBorder = false;
        drawLargeIcon();
    }

    public void showOutline() {
        drawBorder = false;
        drawOutline();
    }

    public void clearImage() {
        createEmptyCanvas();
    }

    public void showDetectedBackground() {
        drawDetectedBackground();
    }

    /**
     * Lets callers tell whether the view last showed an icon (1) or the outline (0); the value
     * starts at 0.
     */
    public int getState() {
        return state;
    }

    @Override
    public void onGlobalLayout() {
        // The checks run in sequence, so when several flags are set, the outline is drawn last and
        // its bitmap is the one left showing.
        if (pendingBlank) {
            createBackground();
        }
        if (pendingSmallIcon) {
            drawSmallIcon();
        }
        if (pendingMediumIcon) {
            drawMediumIcon();
        }
        if (pendingLargeIcon) {
            drawLargeIcon();
        }
        if (pendingOutline) {
            drawOutline();
        }
        // Unregistering here keeps later layout passes from redrawing.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
