/*
 * RecyclerView adapter for lullaby items, each shown with a cover image and a title. At bind time
 * it reads the selected camera's lullaby number from CameraSettings and marks the cover of the
 * matching item as selected. A tap on a cover passes that item's lullaby number, not its adapter
 * position, to OnSongSelectedListener. Null entries in the list act as blank slots.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

import java.util.ArrayList;

public class LullabySongAdapter extends RecyclerView.Adapter {
    ArrayList<LullabyItem> items;
    private CameraSettings settings;
    private OnSongSelectedListener listener;
    private HdcamerasHomeActivity activity;
    private final LayoutInflater inflater;
    /**
     * Set during binding to a lullaby number, not an adapter index; -1 until a matching item is
     * bound or a caller sets it.
     */
    private int selectedPosition;
    private Integer[] displayOrder;

    public interface OnSongSelectedListener {
        void onSongSelected(int songPosition);
    }

    public static class SongViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView titleText;
        ImageView stopIcon;
        View rootView;

        public SongViewHolder(View view) {
            super(view);
            coverImage = (ImageView) view.findViewById(R.id.img_lullaby);
            titleText = (TextView) view.findViewById(R.id.txt_lullaby);
            stopIcon = (ImageView) view.findViewById(R.id.img_stop);
            rootView = view;
        }
    }

    public LullabySongAdapter(ArrayList<LullabyItem> items, HdcamerasHomeActivity activity, OnSongSelectedListener songSelectedListener) {
        this.settings = CameraSettings.getInstance();
        this.selectedPosition = -1;
        this.displayOrder = new Integer[]{0, 5, 1, 6, 2, 7, 3, 8, 4, 9};
        this.items = items;
        this.activity = activity;
        this.listener = songSelectedListener;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void bindSongViewHolder(SongViewHolder holder, int position) {
        CameraLogger.logTrace("Lullaby onBindViewHolder in.. pos = " + position);
        final LullabyItem item = this.items.get(position);
        // The camera is looked up again on every bind, and cameraInfo is used without a null
        // check, so a selected camera must exist while the list is bound.
        CameraInfo cameraInfo = this.settings.findCameraByIndex(this.settings.getBaseViannaId(), this.settings.getSelectedCameraNumber());
        if (item != null) {
            // Matching is by lullaby number; for example if the camera stores 3, only the item
            // whose getLullabyNo is 3 shows as selected.
            if (item.getLullabyNo() == cameraInfo.getLullabyNo()) {
                this.selectedPosition = item.getLullabyNo();
                holder.coverImage.setSelected(true);
            } else {
                holder.coverImage.setSelected(false);
            }
            holder.coverImage.setImageResource(item.getIconResId());
            holder.titleText.setText(item.getTitle());
            holder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the lullaby number, so selection does not depend on
                    // list order.
                    LullabySongAdapter.this.listener.onSongSelected(item.getLullabyNo());
                }
            });
        } else if (!this.activity.isLandscape()) {
            holder.coverImage.setVisibility(View.INVISIBLE);
            holder.titleText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public SongViewHolder createSongViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.lullaby_song_item, parent, false);
        return new SongViewHolder(view);
    }

    /**
     * Both overrides pass straight to the typed methods, casting the holder to SongViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSongViewHolder((SongViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSongViewHolder(parent, viewType);
    }
}
