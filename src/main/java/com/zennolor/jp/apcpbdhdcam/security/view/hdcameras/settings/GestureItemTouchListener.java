/*
 * Turns RecyclerView touch events into item-press callbacks on an OnItemGestureListener.
 * onInterceptTouchEvent2 finds the item under the touch, stores its holder in touchedHolder and
 * passes the event to a GestureDetector. That detector's PressGestureListener reports the press in
 * onDown and marks the same holder as activeHolder. While activeHolder is set, later calls return
 * false at once.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class GestureItemTouchListener extends RecyclerView.SimpleOnItemTouchListener {

    /**
     * Gets each event that lands on an item; its callbacks arrive in PressGestureListener.
     */
    private final GestureDetector gestureDetector;
    protected final OnItemGestureListener listener;
    public RecyclerView.ViewHolder touchedHolder;
    protected RecyclerView.ViewHolder activeHolder;

    public GestureItemTouchListener(final Context context, OnItemGestureListener listener) {
        gestureDetector = new GestureDetector(context, new PressGestureListener());
        this.listener = listener;
    }


    public boolean onInterceptTouchEvent2(final RecyclerView recyclerView, final MotionEvent event) {
        if (activeHolder != null) return false;

        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (child != null) {
            touchedHolder = recyclerView.findContainingViewHolder(child);
            if (gestureDetector.onTouchEvent(event))
                if (listener != null)
                    listener.onItemPressed(recyclerView, touchedHolder, recyclerView.getChildAdapterPosition(child));

            // A non-null activeHolder here means onDown has just marked this item, so the gesture
            // is intercepted by returning true.
            if (activeHolder != null) {
                return true;
            }
        }
        return false;

    }

    class PressGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(final MotionEvent e) {
            if (touchedHolder != null) {
                if (listener != null) {
                    // onDown does not receive the RecyclerView, so it is taken from the parent of
                    // the holder's item view.
                    RecyclerView recyclerView = (RecyclerView) touchedHolder.itemView.getParent();
                    listener.onItemPressed(recyclerView, touchedHolder, touchedHolder.getAdapterPosition());
                    activeHolder = touchedHolder;
                }
            }
            // activeHolder is cleared only when the event seen here is an up action.
            if (e.getAction() == MotionEvent.ACTION_UP
                    || e.getAction() == MotionEvent.ACTION_POINTER_UP) activeHolder = null;
            return super.onDown(e);
        }


    }
}
