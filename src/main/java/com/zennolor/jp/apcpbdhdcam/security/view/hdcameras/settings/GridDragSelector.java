/*
 * Turns a drag across a RecyclerView into item selections. Once the inherited activeHolder is
 * non-null after onInterceptTouchEvent2, the touch stream is intercepted. Each move then reports
 * the child under the pointer to the listener. If the pointer has crossed into another
 * GridLayoutManager span column, every item between the anchor and the pointer is reported
 * instead, as one batch. Lifting a finger clears the holders, the batch and two static fields of
 * motion-detection fragments.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GridDragSelector extends GestureItemTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Anchor of the drag. It is seeded from activeHolder on the first move, then replaced by every
     * holder passed to selectHolder, so a range runs from the previously reported item, not the
     * first one.
     */
    private RecyclerView.ViewHolder startHolder = null;
    private Rect selectionRect = new Rect();
    /**
     * Reused for each batch and cleared before refilling, so the listener receives the same list
     * instance every time.
     */
    private List<RecyclerView.ViewHolder> selectedHolders = new ArrayList<>();

    public GridDragSelector(Context context, OnItemGestureListener listener) {
        super(context, listener);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_POINTER_UP) {
            resetState();
            return false;
        } else {
            onInterceptTouchEvent2(rv, e);
            // Returning true makes the RecyclerView send the rest of the gesture to onTouchEvent.
            return activeHolder != null;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_POINTER_UP) {
            resetState();
        } else if ((activeHolder != null && motionEvent.getAction() == MotionEvent.ACTION_MOVE) || motionEvent.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
            beginSelection(recyclerView, motionEvent);
        }
    }

    private void resetState() {
        MotionDetectionAreaFragment.cachedAreaState = null;
        HdcamerasMotionDetectionFragment.pendingToggleValue = null;

        activeHolder = null;
        touchedHolder = null;
        startHolder = null;
        selectedHolders.clear();
    }

    private void selectHolder(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        // A same-column or non-grid move is reported as one item; a column change was already
        // reported as a range inside isSameSpan.
        if (!isSameSpan(recyclerView, holder)) {
            if (listener != null) {
                listener.onItemSelected(recyclerView, holder);
            }
        }
        startHolder = holder;
    }

    /**
     * Returns true only when the layout is a GridLayoutManager and the two span indexes differ,
     * after reporting the range; non-grid layouts always return false.
     */
    private boolean isSameSpan(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        boolean isSameSpan = true;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager.LayoutParams lp1 = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            GridLayoutManager.LayoutParams lp2 = (GridLayoutManager.LayoutParams) startHolder.itemView.getLayoutParams();
            isSameSpan = lp1.getSpanIndex() == lp2.getSpanIndex();
            if (!isSameSpan) {
                selectSpanRange(recyclerView, holder);
            }
        }
        return !isSameSpan;
    }

    private boolean beginSelection(RecyclerView recyclerView, MotionEvent motionEvent) {
        if (activeHolder != null && startHolder == null) {
            startHolder = activeHolder;
        }

        View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        if (child == null) {
            return false;
        }

        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
        selectHolder(recyclerView, holder);
        return true;
    }

    private void selectSpanRange(RecyclerView recyclerView, RecyclerView.ViewHolder currentHolder) {
        if (listener != null) {
            // changed span, reselect all entries between initial and current
            selectedHolders.clear();
            // The +1 excludes the anchor itself. Anchor at 3 and current at 5 gives 4 and 5;
            // anchor at 5 and current at 2 gives min(6,2)=2 to max(6,2)=6, that is 2 through 6.
            for (int i = Math.min(startHolder.getAdapterPosition() + 1, currentHolder.getAdapterPosition()); i <= Math.max(startHolder.getAdapterPosition() + 1, currentHolder.getAdapterPosition()); i++) {
                selectedHolders.add(recyclerView.findViewHolderForAdapterPosition(i));
            }
            listener.onItemsSelected(recyclerView, selectedHolders);
        }
    }
}
