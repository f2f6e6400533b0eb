/*
 * Feeds a RecyclerView with camera event rows. Each EventLogItem carries a time string, a numeric
 * kind, a camera name and a camera number, and bindHolder turns it into a time label, an optional
 * camera name, and an icon and text picked by kind. onCreateViewHolder and onBindViewHolder just
 * forward to createHolder and bindHolder, which inflate the row layout and fill the
 * EventLogHolder's four views. EventLogItem's compareTo orders items newest first. EventLogDivider
 * leaves a gap below every row except the last and draws a drawable into it.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.history;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventLogAdapter extends RecyclerView.Adapter {
    /**
     * Holds the list passed to the constructor itself, not a copy, so setItems clears and refills
     * that same caller-owned list in place.
     */
    private List<EventLogItem> items = new ArrayList<>();
    private Context context;

    public EventLogAdapter(List<EventLogItem> items, final Context context){
        this.items= items;
        this.context= context;
    }
    public EventLogHolder createHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.hdcameras_row_event_log_2, parent, false);
        return new EventLogHolder(itemView);
    }

    /**
     * Fills one recycled row. Every view it touches is set again on each bind, so nothing from an
     * earlier item lingers; a null item leaves the row unchanged.
     */
    public void bindHolder(final EventLogHolder viewHolder, final int position) {
        String mainText = null;
        final EventLogItem item = items.get(position);
        int icResId = 0;
        if(item != null){
            viewHolder.timeView.setText(CameraSettings.dateTimeStringNoLocale(item.getTime(), true));
            // Visibility is reset to VISIBLE first because an earlier item may have hidden this
            // recycled view through the GONE branch below.
            viewHolder.cameraNameView.setVisibility(View.VISIBLE);
            // A null or empty name shows the unknown-camera string. A real name is shown only when
            // isBsCameraWithoutUserSelectedAlt returns false; otherwise the view is removed from
            // the layout.
            if (TextUtils.isEmpty(item.getCameraName())) {
                viewHolder.cameraNameView.setText(R.string.hdcameras_unkown_camera);
            } else if (!CameraSettings.getInstance().isBsCameraWithoutUserSelectedAlt()){
                viewHolder.cameraNameView.setText(item.getCameraName());
            } else {
                viewHolder.cameraNameView.setVisibility(View.GONE);
            }
            // Each listed kind picks a message string and an icon; kinds 3 and 9 share the
            // low-battery icon but use different text. Any other kind leaves icResId at 0 and
            // mainText null.
            switch (item.getKind()) {
                case 7:
                    mainText = context.getString(R.string.hdcameras_audio_detect);
                    icResId = R.drawable.ic_sound_detected;
                    break;
                case 0:
                    mainText = context.getString(R.string.hdcameras_motion_detected);
                    icResId = R.drawable.ic_motion_detected;
                    break;
                case 6:
                    mainText = context.getString(R.string.hdcameras_temp_detect);
                    icResId = R.drawable.ic_temp;
                    break;
                case 4:
                    mainText = context.getString(R.string.hdcameras_abnormal_temperature);
                    icResId = R.drawable.ic_temp_alarm;
                    break;
                case 12:
                    mainText = context.getString(R.string.hdcameras_fan_error);
                    icResId = R.drawable.ic_error_detected;
                    break;
                case 2:
                    mainText = context.getString(R.string.hdcameras_out_of_range_lc);
                    icResId = R.drawable.ic_wifi_outservice;
                    break;
                case 5:
                    mainText = context.getString(R.string.hdcameras_out_of_battery);
                    icResId = R.drawable.ic_out_of_battery;
                    break;
                case 3:
                    mainText = context.getString(R.string.hdcameras_notify_low_battery);
                    icResId = R.drawable.ic_low_battery;
                    break;
                case 9:
                    mainText = context.getString(R.string.hdcameras_reduce_battery_detect);
                    icResId = R.drawable.ic_low_battery;
                    break;
                case 11:
                    mainText = context.getString(R.string.hdcameras_person_detected);
                    icResId = R.drawable.ic_person_detected;
                    break;
                case 10:
                    mainText = context.getString(R.string.hdcameras_diga_transfailure);
                    icResId = R.drawable.ic_forward_error;
                    break;
                default:
                    break;

            }
            // Both are set after the switch even for unlisted kinds, so a recycled row gets
            // resource 0 and null text rather than the previous item's icon and message.
            viewHolder.iconView.setImageResource(icResId);
            viewHolder.typeView.setText(mainText);
        }

    }

    /**
     * Replaces the contents and redraws all rows; a null or empty argument leaves the list empty.
     * notifyDataSetChanged is needed because the list is changed directly, not through range
     * notifications.
     */
    void setItems(final List<EventLogItem> items) {
        this.items.clear();
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // items is null only if the constructor received null, in which case the list reports no
        // rows.
        if(this.items != null){
            return this.items.size();
        }else {
            return 0;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((EventLogHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  createHolder(parent,viewType);
    }

    /**
     * Looks up its four child views once at creation, so bindHolder doesn't search the row layout
     * on every bind.
     */
    static class EventLogHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView timeView;
        private TextView cameraNameView;
        private TextView typeView;

        public EventLogHolder(final View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.image_Hdcameras_event_log_icon);
            timeView = (TextView) itemView.findViewById(R.id.tv_hdcameras_event_log_time);
            cameraNameView = (TextView) itemView.findViewById(R.id.tv_hdcameras_event_camera_name);
            typeView = (TextView) itemView.findViewById(R.id.tv_hdcameras_event_log_type);
        }

    }

    /**
     * One log entry. time must be a string that CameraSettings.parseTimeString can read, because
     * compareTo parses it on every comparison.
     */
    static class EventLogItem implements Comparable {

        private String cameraName;
        private String time;
        private int kind; //enumerates type of events
        private String cameraNo;

        EventLogItem(final String time, int kind, final String cameraName, final String cameraNo) {
            this.time = time;
            this.kind = kind;
            this.cameraName = cameraName;
            this.cameraNo = cameraNo;
        }

        public String getTime() {
            return time;
        }

        public int getKind() {
            return kind;
        }

        public String getCameraName() {
            return cameraName;
        }

        public String getCameraNo() {
            return cameraNo;
        }

        @Override
        public int compareTo(Object o) {
            CameraSettings.getInstance();
            Date self = CameraSettings.parseTimeString(getTime());
            CameraSettings.getInstance();
            EventLogItem another = (EventLogItem)o;
            Date other = CameraSettings.parseTimeString(another.getTime());
            CameraLogger.logTrace("compareTo date :"+ other.equals(self));
            if(other.equals(self)){
                CameraLogger.logTrace("compareTo logKind :"+ (another.getKind() - getKind()));
                if(another.getCameraNo().equals(getCameraNo())){
                    return getKind() - another.getKind();
                } else{
                    CameraLogger.logTrace("compareTo camerasNo :"+ (getCameraNo().compareTo(another.getCameraNo()))+ " date time :"+another.getTime()+" cameraName :"+ another.getCameraName());
                    return getCameraNo().compareTo(another.getCameraNo());
                }
            }else {
                return other.compareTo(self);
            }
        }
    }

    /**
     * getItemOffsets makes the gap and onDraw paints the drawable into it, so the two must agree
     * on the drawable's intrinsic height.
     */
    public static class EventLogDivider extends RecyclerView.ItemDecoration {
        private Drawable divider;
        private final Rect bounds = new Rect();

        public EventLogDivider(final Drawable divider) {
            this.divider = divider;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The last adapter position gets an empty offset, so no space is left below the final
            // row. Every other row reserves the drawable's intrinsic height at its bottom.
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.setEmpty();
            } else {
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // save and restore keep the clip set below from affecting later drawing on the same
            // canvas.
            c.save();
            final int left;
            final int right;
            // With clipToPadding, the divider spans only the padded content width and is clipped
            // out of the padding; otherwise it runs the full width.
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
            // Stops before the last attached child, so the bottom-most visible row gets no line.
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                parent.getDecoratedBoundsWithMargins(child, bounds);
                // Adding translationY keeps the line attached to its row while an animator moves
                // it. The drawable fills its own height ending at the row's decorated bottom,
                // which lies inside the gap made by getItemOffsets.
                final int bottom = bounds.bottom + Math.round(child.getTranslationY());
                final int top = bottom - divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            c.restore();
        }

    }

}
