/*
 * Makes ListView report zero top fading-edge strength, so no fade is drawn at the top while the
 * bottom edge keeps ListView's own behavior; every constructor passes straight through to
 * ListView.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.CustomScrollListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView without a top fading edge.
 */
public class HdcamerasCustomFadingEdgeListView extends ListView {

    public HdcamerasCustomFadingEdgeListView(Context context) {
        super(context);
    }

    public HdcamerasCustomFadingEdgeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HdcamerasCustomFadingEdgeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HdcamerasCustomFadingEdgeListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        // Zero strength means the top fade is drawn at full transparency.
        return 0f;
    }
}
