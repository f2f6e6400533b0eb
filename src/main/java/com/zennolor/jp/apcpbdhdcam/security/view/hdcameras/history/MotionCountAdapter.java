/*
 * Adapts MotionCountItems to RecyclerView rows, each showing a day and its motion count. An item
 * stores its day as a yyyyMMdd string, which bindHolder parses and reformats through
 * CameraSettings.formatDateFollowOs. It also stores a count, where -1 means no matching data.
 * MotionCountDivider works like EventLogAdapter.EventLogDivider, drawing a drawable in a gap below
 * every row but the last.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.history;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MotionCountAdapter extends RecyclerView.Adapter {
    /**
     * Refers to the list passed in rather than a copy, so changes the caller makes to that list
     * show up on the next redraw.
     */
    private List<MotionCountItem> items = new ArrayList<>();
    private Context context;

    public MotionCountAdapter(List<MotionCountItem> items, final Context context) {
        this.items = items;
        this.context = context;
    }

    public MotionCountHolder createHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.hdcameras_row_motion_count, parent, false);
        return new MotionCountHolder(itemView);
    }

    /**
     * Count text rules: -1 shows as 0, values below 999 show as they are, and anything from 999 up
     * shows 999, so 1500 displays as 999.
     */
    public void bindHolder(final MotionCountHolder viewHolder, final int position) {
        final MotionCountItem item = items.get(position);
        if (item != null) {
            String dayString;
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            Date currentDate = null;
            try {
                currentDate = format.parse(item.getDate());

                dayString = CameraSettings.formatDateFollowOs(currentDate, true);
                viewHolder.dayView.setText(dayString);
                if (item.getCount() != -1) {
                    //show motion log item with count
                    if (item.getCount() < 999) {
                        viewHolder.countView.setText(String.format(context.getResources().getString(R.string.hdcameras_count_log_times), item.getCount()));
                    } else {
                        viewHolder.countView.setText(String.format(context.getResources().getString(R.string.hdcameras_count_log_times), 999));
                    }

                } else {
                    //show log with count = 0
                    viewHolder.countView.setText(String.format(context.getResources().getString(R.string.hdcameras_count_log_times), 0));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Null only when the constructor received null, in which case no rows are shown.
        if (this.items != null) {
            return this.items.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MotionCountHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    static class MotionCountHolder extends RecyclerView.ViewHolder {

        private TextView dayView;
        private TextView countView;

        public MotionCountHolder(final View itemView) {
            super(itemView);
            dayView = (TextView) itemView.findViewById(R.id.tv_day);
            countView = (TextView) itemView.findViewById(R.id.tv_motion_count);
        }
    }

    /**
     * count is -1 for a day with no matching entry, and bindHolder renders that as 0.
     */
    static class MotionCountItem implements Comparable {

        private String date;
        private int count;

        public MotionCountItem(final String date, final int count) {
            this.date = date;
            this.count = count;
        }

        public String getDate() {
            return date;
        }

        public int getCount() {
            return count;
        }

        @Override
        public int compareTo(Object o) {

            return 0;
        }

    }

    public static class MotionCountDivider extends RecyclerView.ItemDecoration {
        private Drawable divider;
        private final Rect bounds = new Rect();

        public MotionCountDivider(final Drawable divider) {
            this.divider = divider;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Reserves the drawable's height below each row except the final adapter position.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.setEmpty();
            } else {
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Clips to the padded area when clipToPadding is set, and restores the canvas
            // afterwards. The loop skips the last attached child and adds translationY so the
            // lines follow animating rows.
            c.save();
            final int left;
            final int right;
            if (parent.getClipToPadding()) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
                c.clipRect(left, parent.getPaddingTop(), right,
                        parent.getHeight() - parent.getPaddingBottom());
            } else {
                left = 0;
                right = parent.getWidth();
            }
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                parent.getDecoratedBoundsWithMargins(child, bounds);
                final int bottom = bounds.bottom + Math.round(child.getTranslationY());
                final int top = bottom - divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            c.restore();
        }

    }

}
