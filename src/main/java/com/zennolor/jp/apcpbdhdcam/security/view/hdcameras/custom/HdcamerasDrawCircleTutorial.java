package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zennolor.jp.apcpbdhdcam.R;

/**
 * Tutorial overlay: a background colour with a transparent circular hole, and optionally a rounded
 * rectangle, both outlined in blue. It is drawn into an off-screen buffer and then copied to the
 * view. Each frame erases the buffer first because drawColor blends over whatever is already
 * there.
 */
public class HdcamerasDrawCircleTutorial extends View {

    /**
     * radius
     */
    int radius;
    int strokeWidth;
    /**
     * x, y coordinate to draw circle
     */
    int xCoordinate, yCoordinate;
    /**
     * paint object to draw
     */
    Paint clearPaint;
    Paint strokePaint;
    /**
     * off screen bitmap
     */
    Bitmap buffer;
    /**
     * off screen canvas
     */
    Canvas canvas;

    /**
     * rect to draw
     */
    private int drawLeft = 0;
    private int drawRight = 0;
    private int drawTop = 0;
    private int drawBottom = 0;

    /**
     * flag for PanTilt
     */
    private boolean panTiltEnabled = false;

    /**
     * Constructor
     *
     * @param context
     */
    public HdcamerasDrawCircleTutorial(Context context) {
        super(context);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public HdcamerasDrawCircleTutorial(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public HdcamerasDrawCircleTutorial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }


    /**
     * Initialise paint objects
     */
    private void initPaints() {

        // create paint of clearing
        clearPaint = new Paint();
        // CLEAR sets pixels to transparent, which is how the hole is cut. This works because
        // drawing goes to the off-screen buffer rather than straight to the view's canvas.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);

        // create paint of stroke
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#009EFF"));
        // Truncated to whole pixels; for example, 2.6 px becomes 2.
        strokeWidth = (int)getResources().getDimension(R.dimen.hdcameras_size_2);
        strokePaint.setStrokeWidth(strokeWidth);

        radius = 0;

    }

    /**
     * Sets the centre point of the circle.
     *
     * @param x x-axis coordinate of centre point of the circle
     * @param y y-axis coordinate of centre point of the circle
     */
    public void setCoordinates(int x, int y) {
        // Takes effect on the next onDraw; nothing here invalidates the view.
        xCoordinate = x;
        yCoordinate = y;
    }

    /**
     * Sets the radius of the circle to the lesser of the two values.
     *
     * @param width  Width in pixels.
     * @param height Height in pixels.
     */
    public void setRadius(int width, int height) {

        // set the radius as the smallest of the width or height
        radius = width < height ? width : height;
    }

    /**
     * Getter for radius
     *
     * @return Radius of the circle being drawn or 0.
     */
    public int getRadius() {
        return radius;
    }

    /**
     * Getter for x-axis coordinate of centre point of the circle
     *
     * @return
     */
    public int getXCoordinate() {
        return xCoordinate;
    }

    /**
     * Getter for y-axis coordinate of centre point of the circle
     *
     * @return
     */
    public int getYCoordinate() {
        return yCoordinate;
    }

    //region -- override methods --

    /*
     * Override methods
     */
    @Override
    protected void onDraw(Canvas canvasToUse) {

        // reset the off-screen bitmap
        buffer.eraseColor(0);

        // draw background
        canvas.drawColor(getResources().getColor(R.color.hdcameras_tutorial_background_talk));

        // clear the circle and draw its outline
        canvas.drawCircle(xCoordinate, yCoordinate, radius, clearPaint);
        // The outline is drawn after the hole. The stroke straddles the circle edge, so clearing
        // afterwards would erase its inner half.
        canvas.drawCircle(xCoordinate, yCoordinate, radius, strokePaint);

        // The rectangle comes from the setmDraw* setters in view pixels and has 20-px corner
        // radii. It uses the same clear-then-stroke order as the circle.
        if ( panTiltEnabled ) {
            RectF rectf = new RectF(drawLeft, drawTop, drawRight, drawBottom);
            canvas.drawRoundRect(rectf, 20, 20, clearPaint);
            canvas.drawRoundRect(rectf, 20, 20, strokePaint);
        }

        // draw off-screen buffer on on-screen canvas
        canvasToUse.drawBitmap(buffer, 0, 0, null);
        super.onDraw(canvasToUse);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // The first call arrives with an old size of 0 x 0, so any positive size allocates the
        // buffer before onDraw needs it.
        if ((w != oldw) || (h != oldh)) {
            // create off-screen bitmap
            buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            // create off-screen canvas
            canvas = new Canvas(buffer);
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }
    //endregion

    public void setTutorialPanTilt(boolean enable){
        // When true, onDraw also cuts and outlines the rounded rectangle.
        panTiltEnabled = enable;
    }

    public void setmDrawBottom(int mDrawBottom) {
        this.drawBottom = mDrawBottom;
    }

    public void setmDrawLeft(int mDrawLeft) {
        this.drawLeft = mDrawLeft;
    }

    public void setmDrawRight(int mDrawRight) {
        this.drawRight = mDrawRight;
    }

    public void setmDrawTop(int mDrawTop) {
        this.drawTop = mDrawTop;
    }
}
