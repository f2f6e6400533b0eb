/*
 * ViewPager whose height, under an UNSPECIFIED or AT_MOST height spec, comes from a child's
 * measured height plus extraHeight and is then measured as EXACTLY. The height is computed once
 * and kept in maxChildHeight. Page selection requests a new layout, but later passes reuse the
 * stored value.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

public class HdcamerasCustomViewPager extends ViewPager {

    private int maxChildHeight = 0;
    private boolean heightMeasured = false;
    /**
     * Raw pixels, not dp, added once to the child height.
     */
    private int extraHeight = 200;


    public HdcamerasCustomViewPager(Context context) {
        super(context);
        init();
    }

    public HdcamerasCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Add listener to track page changes
        this.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When the page changes, request layout to adjust height
                requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
            // Calling super first lets ViewPager set up its child pages before they are measured
            // here.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.UNSPECIFIED));

                int childMeasuredHeight = child.getMeasuredHeight();
                CameraLogger.logTrace("Height childMeasuredHeight = " + childMeasuredHeight);

                // heightMeasured flips after the first child of the first such pass, so only that
                // child sets the height: 600 → 800 for every page, and a zero-height child leaves
                // 0.
                if (!heightMeasured) {
                    if (childMeasuredHeight > maxChildHeight) {
                        maxChildHeight = childMeasuredHeight+extraHeight;
                        CameraLogger.logTrace("Height = " + maxChildHeight);
                    }
                    heightMeasured = true;
                }
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);

            CameraLogger.logTrace("Height heightMeasureSpec = " + heightMeasureSpec);

        }

        // Under an EXACTLY spec the parent's height passes through unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
