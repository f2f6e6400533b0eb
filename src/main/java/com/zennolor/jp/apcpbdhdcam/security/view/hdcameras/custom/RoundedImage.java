/*
 * Draws its image with rounded corners when a drawable is set, using a corner radius in pixels
 * picked from the screen density. Each draw builds a new BitmapShader from the drawable's bitmap,
 * paints a rounded rectangle of the bitmap's own size, then clears the shader again.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * Rounded image
 */
public class RoundedImage extends ImageView{

    private BitmapShader shader;

    public RoundedImage(Context context) {
        super(context);
    }

    public RoundedImage(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public RoundedImage(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * Corner radius in pixels per density bucket; any density not listed, such as a value between
     * two buckets, gets 25.
     */
    private int getRadius() {

        // Get screen resolution
        int densityDpi = getResources().getDisplayMetrics().densityDpi;

        // Find out on which type of screen we are and use corresponding radius
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM: return 10; //MEDIUM
            case DisplayMetrics.DENSITY_HIGH: return 10; //HIGH
            case DisplayMetrics.DENSITY_XHIGH: return 15; //XHIGH
            case DisplayMetrics.DENSITY_XXHIGH: return 25; //XXHIGH
            case DisplayMetrics.DENSITY_XXXHIGH: return 35; //XXXHIGH
            default: return 25;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The cached shader is dropped when the view leaves its window.
        shader = null;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        Drawable drawable = getDrawable();
        // Because the shader is cleared after every rounded draw, the plain ImageView drawing in
        // the else branch runs only when no drawable is set.
        if (drawable != null && shader == null) {

            // The drawable must be a BitmapDrawable for this cast to succeed.
            Bitmap bmpImg = ((BitmapDrawable)drawable).getBitmap();
            shader = new BitmapShader(bmpImg, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);

            // The rectangle covers the bitmap at its own pixel size from the view's top-left
            // corner, so the ImageView's scaling and padding are not applied here.
            RectF rect = new RectF(0.0f, 0.0f, bmpImg.getWidth(), bmpImg.getHeight());
            canvas.drawRoundRect(rect, getRadius(), getRadius(), paint);

            // No need to keep the shader around anymore
            shader = null;

        } else {
            // Otherwise draw the regular image
            super.onDraw(canvas);
        }
    }
}
