/*
 * Shows a detection-area grid in a RecyclerView with one cell per Boolean flag, sized so the grid
 * fills the parent: 16 by 12 cells when twelveRows is set, otherwise 8 by 6. A true flag draws its
 * cell as an outline, and a false one as an icon whose size follows the row mode. Cell taps go
 * through the view holder to the listener set by setOnAreaClickListener, which gets the tapped
 * view and its adapter position.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasDetectionArea;

import java.util.ArrayList;
import java.util.List;

public class DetectionAreaAdapter extends RecyclerView.Adapter {
    private List<Boolean> flags = new ArrayList<>();
    private int spanCount;
    private Context context;
    private Boolean twelveRows;
    private int cellHeight;

    public DetectionAreaAdapter(Context context, int spanCount, List<Boolean> flags, Boolean twelveRows) {
        this.context = context;
        this.spanCount = spanCount;
        // The caller's list is stored by reference, replacing the empty default, and getItemCount
        // and binding read it directly.
        this.flags = flags;
        this.twelveRows = twelveRows;
    }

    @Override
    public DetectionAreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_detection_area, parent, false);

        // The cast requires a GridLayoutManager on the RecyclerView. Sizes come from the parent's
        // current size, so a parent not yet laid out gives zero-sized cells.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int height, width;
        if (twelveRows) {
            // Example for an 800 by 600 parent: height round(600 / 12.0) = 50 and width round(800
            // / 16.0) = 50.
            height = (int) Math.round(parent.getHeight() / 12.0);
            width = (int) Math.round(parent.getWidth() / 16.0);
            cellHeight = height;
        } else {
            height = (int) Math.round(parent.getHeight() / 6.0);
            cellHeight = height;
            // Integer division truncates here, unlike the rounded height: an 805-pixel-wide parent
            // gives 100, not 101.
            width = parent.getWidth() / 8;
        }
        lp.height = height;
        lp.width = width;
        view.setLayoutParams(lp);

        return new DetectionAreaViewHolder(view);
    }

    public interface OnAreaClickListener {
        void onAreaClick(View view, int pos);
    }

    public OnAreaClickListener listener;

    public void setOnAreaClickListener(OnAreaClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DetectionAreaViewHolder areaHolder = (DetectionAreaViewHolder) holder;

        if (flags.get(position)) {
            areaHolder.area.showOutline();
        } else if (twelveRows) {
            areaHolder.area.showSmallIcon();
        } else {
            areaHolder.area.showLargeIcon();
        }
    }

    @Override
    public int getItemCount() {
        return flags.size();
    }

    public class DetectionAreaViewHolder extends RecyclerView.ViewHolder {
        HdcamerasDetectionArea area;

        public DetectionAreaViewHolder(View view) {
            super(view);
            area = (HdcamerasDetectionArea) view.findViewById(R.id.hdcam_image_area);
            area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps are ignored. getAdapterPosition can be
                    // RecyclerView.NO_POSITION while the item is being removed.
                    if (listener != null) {
                        listener.onAreaClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
