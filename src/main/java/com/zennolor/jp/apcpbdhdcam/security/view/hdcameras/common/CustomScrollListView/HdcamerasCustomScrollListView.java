package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.CustomScrollListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView that takes the full height of all its items.
 */
public class HdcamerasCustomScrollListView extends ListView {

    public HdcamerasCustomScrollListView(Context context) {
        super(context);
    }

    public HdcamerasCustomScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HdcamerasCustomScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top two bits
     * hold the mode. Writing the result into params.height keeps the list at the full height of
     * all its rows.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Nearly unbounded height so that every item is measured
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Get LayoutParams
        ViewGroup.LayoutParams params = this.getLayoutParams();
        // Set the measured height as the layout height
        params.height = this.getMeasuredHeight();
    }
}
