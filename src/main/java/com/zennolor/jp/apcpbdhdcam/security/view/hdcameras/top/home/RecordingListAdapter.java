/*
 * Binds RecordItem entries to ListView rows showing a thumbnail, recording length, date, lock,
 * kind label and mute icon. getView inflates a row or reuses one and keeps the row's child views
 * in a holder stored as the view tag, then sets every widget from the item. updateThumbnail lets a
 * caller refresh only one row's thumbnail once the item's bitmap exists, without rebinding the
 * list. A row off screen is skipped and picks up the bitmap the next time getView binds it.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;

public class RecordingListAdapter extends ArrayAdapter<RecordItem> {

    /**
     * Per-row cache of child views, stored with setTag so recycled rows skip findViewById.
     */
    private static class RecordingViewHolder {
        TextView dateView;
        TextView timeView;
        TextView durationView;
        TextView kindView;
        ImageView thumbnailView;
        ImageView readingView;
        ImageView statusView;
        ImageView lockView;
        ImageView muteView;
        CardView cardView;
    }

    private LayoutInflater inflater;
    private int layoutId;
    private ThumbnailManager thumbnails = ThumbnailManager.getInstance();
    private CameraSettings formatter = CameraSettings.getInstance();

    public RecordingListAdapter(Context context, int resourceId) {
        super(context, resourceId);
        inflater = LayoutInflater.from(context);
        layoutId = resourceId;
    }

    /**
     * thumbnailIndex is an adapter position, and subtracting the first visible position gives the
     * child index: position 12 with first visible 10 is child 2. With a null list, or an index
     * outside the visible children, there is no view and nothing changes.
     */
    public void updateThumbnail(int thumbnailIndex, ListView listView) {
        View view = null;
        if (listView != null) {
            int index = thumbnailIndex - listView.getFirstVisiblePosition();
            view = listView.getChildAt(index);
        }
        ImageView thumbnailView = null, readingView = null;
        RecordItem item;
        Bitmap thumbnail;
        if (view != null) {
            thumbnailView = (ImageView) view.findViewById(R.id.thumbnail_view);
            readingView = (ImageView) view.findViewById(R.id.thumbnail_reading);
            item = getItem(thumbnailIndex);
            thumbnail = item.getThumbnail();
            // With a bitmap the thumbnail replaces the loading indicator. Without one the
            // thumbnail view is still shown and the indicator hidden, so the view keeps whatever
            // image it already held.
            if (thumbnail != null) {
                thumbnailView.setVisibility(View.VISIBLE);
                readingView.setVisibility(View.GONE);
                CameraLogger.logTrace("Top Recording updateView thumbnail : has been taken from mem cache");
                thumbnailView.setImageBitmap(thumbnail);
            } else {
                thumbnailView.setVisibility(View.VISIBLE);
                readingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordingViewHolder holder;
        // A row is inflated only when there is no view to reuse; otherwise its holder comes back
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hdcameras_top_recording_list_item_new_ui, parent, false);

            holder = new RecordingViewHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.date_view);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail_view);
            holder.statusView = (ImageView) convertView.findViewById(R.id.status_view);
            holder.lockView = (ImageView) convertView.findViewById(R.id.img_rec_lock);
            holder.timeView = (TextView) convertView.findViewById(R.id.time_view);
            holder.readingView = (ImageView) convertView.findViewById(R.id.thumbnail_reading);
            holder.cardView = (CardView) convertView.findViewById(R.id.cardview_thumbnail);
            holder.kindView = (TextView) convertView.findViewById(R.id.txt_record_kind);
            holder.muteView = (ImageView) convertView.findViewById(R.id.video_mute_icon);
            holder.durationView = (TextView) convertView.findViewById(R.id.txt_time_and_videolenght);
            convertView.setTag(holder);
        } else {
            holder = (RecordingViewHolder) convertView.getTag();
        }

        // Before Lollipop the card corners are squared; later versions keep the radius set by the
        // layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            holder.cardView.setRadius(0F);
        }

        RecordItem item = getItem(position);

        // dateView receives the recording length from formatMinutes, and timeView receives the
        // recording date string.
        String recordLength = CameraSettings.formatMinutes(item.getRecordTime());
        holder.dateView.setText(recordLength);
        holder.timeView.setText(CameraSettings.dateTimeStringNoLocale(item.getRecordDate(), true));
        Bitmap thumbnail = item.getThumbnail();

        // Until the item holds a bitmap the row shows the reading indicator instead;
        // updateThumbnail swaps the two once the bitmap arrives.
        if (thumbnail != null) {
            CameraLogger.logTrace("Recording thumbnail has been taken from mem cache");
            holder.thumbnailView.setImageBitmap(thumbnail);
            holder.thumbnailView.setVisibility(View.VISIBLE);
            holder.readingView.setVisibility(View.GONE);
        } else {
            holder.thumbnailView.setVisibility(View.GONE);
            holder.readingView.setVisibility(View.VISIBLE);
        }

        // Any nonzero protection flag shows the lock icon.
        boolean needShowLock = (item.getFileProtected() != 0);
        holder.lockView.setVisibility(needShowLock ? View.VISIBLE : View.GONE);

        int type = item.getRecordKindLabelRes();
        // A label resource of 0 means no kind, so the text is cleared instead of passing 0 to
        // setText(int), which needs a valid string resource id.
        if (type == 0) {
            holder.kindView.setText("");
        } else {
            holder.kindView.setText(type);
        }
        // Only the value 1 shows the mute icon; any other value hides it.
        boolean hasMute = (item.getMute() == 1);
        holder.muteView.setVisibility(hasMute ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
