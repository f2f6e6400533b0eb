/*
 * Pins the heading of the topmost visible section by drawing it over the RecyclerView after the
 * rows are drawn. On each onDrawOver it asks the StickyHeaderAdapter for the nearest heading at or
 * above the first visible child, then inflates and binds a new header and lays it out at the
 * list's width. It next finds the row under the header's bottom edge. If that row is itself a
 * heading, the pinned header is drawn shifted up so the next heading appears to push it off;
 * otherwise it is drawn at the top with a shadow.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.cloudservice;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws the heading of the top visible section over a RecyclerView.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private StickyHeaderAdapter adapter;
    /**
     * Rebuilt on every onDrawOver; only the most recent one is kept.
     */
    private View headerView;

    public interface StickyHeaderAdapter {

        /**
         * Returns the adapter position of the heading that owns adapterPosition, or -1 when there
         * is none.
         */
        int findHeaderPosition(int adapterPosition);

        void bindHeaderView(View headerView, int headerPosition);

        int getHeaderLayoutId(int headerPosition);

        boolean isHeader(int position);
    }

    public StickyHeaderDecoration(@NonNull StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Creating the View of the header
     */
    private View createHeaderView(int position, RecyclerView parent) {

        // The header's layout and binding come from the heading's position, not from the child's.
        int headerPosition = adapter.findHeaderPosition(position);
        int layoutId = adapter.getHeaderLayoutId(headerPosition);
        View header = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        adapter.bindHeaderView(header, headerPosition);
        return header;
    }

    /**
     * Finding the top elements (header) to replace
     */
    private View findChildAtOffset(RecyclerView parent, int offsetY) {
        View childAtPosition;
        for (int i = 0; i < parent.getChildCount(); i++) {
            childAtPosition = parent.getChildAt(i);
            // The top edge is inclusive and the bottom exclusive. With offsetY 48, a child
            // spanning 40 to 88 matches, and one ending exactly at 48 does not.
            if (childAtPosition.getBottom() > offsetY && childAtPosition.getTop() <= offsetY) {
                return childAtPosition;
            }
        }
        return null;
    }

    /**
     * drawHeader
     */
    private void drawHeader(Canvas canvas, View header) {
        canvas.save();
        canvas.translate(0, 0);
        header.draw(canvas);
        drawShadow(header, canvas);
        canvas.restore();
    }

    /**
     * draw pushed header
     */
    private void drawPushedHeader(Canvas canvas, View header, View nextHeader) {
        canvas.save();
        // Aligns the header's bottom with the next heading's top. A next heading at 30 with a
        // 48-pixel header shifts it by -18; by the time that heading reaches 0, the pinned one has
        // gone fully off screen.
        canvas.translate(0, nextHeader.getTop() - header.getHeight());
        header.draw(canvas);
        canvas.restore();
    }

    /**
     * draw Shadow
     */
    private void drawShadow(View header, Canvas canvas) {
        Paint paint = new Paint();
        // Radius 10 with a 2-pixel downward offset in black; the shadow is drawn only when the
        // header is not being pushed.
        paint.setShadowLayer(10, 0, 2, Color.BLACK);
        ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
        canvas.drawRect(0, 0, layoutParams.width, layoutParams.height, paint);
    }

    private void layoutHeader(ViewGroup parent, View header) {
        // Width is exactly the list's width and height is unspecified, so the header takes its
        // natural height; getChildMeasureSpec subtracts the list padding.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        final int childWidth = ViewGroup.getChildMeasureSpec(
                widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
        final int childHeight = ViewGroup.getChildMeasureSpec(
                heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
        header.measure(childWidth, childHeight);
        // Laid out at the origin, so getBottom equals the measured height, which onDrawOver uses
        // as the probe offset.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }

        int topChildPosition = parent.getChildAdapterPosition(topChild);
        // A child with no adapter position, such as one being removed, gives no section to look
        // up.
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }

        int headerPosition = adapter.findHeaderPosition(topChildPosition);
        if (headerPosition == -1) {
            return;
        }
        headerView = createHeaderView(topChildPosition, parent);
        layoutHeader(parent, headerView);

        // Finds the row lying under the pinned header's bottom edge, to decide whether a following
        // heading is pushing it.
        View currentHeader = findChildAtOffset(parent, headerView.getBottom());
        if (currentHeader == null) {
            return;
        }
        int currentHeaderPosition = parent.getChildAdapterPosition(currentHeader);
        if (adapter.isHeader(currentHeaderPosition)) {
            drawPushedHeader(canvas, headerView, currentHeader);
        } else {
            drawHeader(canvas, headerView);
        }
    }

}
