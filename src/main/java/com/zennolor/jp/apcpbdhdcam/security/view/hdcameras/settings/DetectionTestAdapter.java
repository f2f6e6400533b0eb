/*
 * Feeds a RecyclerView with one cell per Boolean in a 16 by 12 detection grid. True cells are
 * tinted. False cells are plain in testing mode and show a small icon otherwise.
 * onCreateViewHolder and onBindViewHolder hand off to inflateCell and bindCell, and setCells swaps
 * the list and rebinds every cell.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasDetectionTest;

import java.util.ArrayList;
import java.util.List;

public class DetectionTestAdapter extends RecyclerView.Adapter {
    private List<Boolean> cells = new ArrayList<>();
    private boolean testing;

    /**
     * Keeps the given list itself, replacing the empty initial list.
     */
    public DetectionTestAdapter(List<Boolean> cells, boolean testing) {
        this.cells = cells;
        this.testing = testing;
    }

    /**
     * Size comes from the parent's current size. A 960 by 720 parent gives 60 by 60 cells, and a
     * parent not yet laid out gives 0. The cast assumes the RecyclerView uses a GridLayoutManager.
     */
    public CellViewHolder inflateCell(ViewGroup group, int viewType) {
        View view = LayoutInflater.from(group.getContext()).inflate(R.layout.item_detection_test, group, false);
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        // The detection grid is 16 columns by 12 rows
        layoutParams.height = (int) Math.round(group.getHeight() / 12.0);
        layoutParams.width = (int) Math.round(group.getWidth() / 16.0);
        view.setLayoutParams(layoutParams);
        return new CellViewHolder(view);
    }

    /**
     * The list needs an entry for every position the RecyclerView binds.
     */
    public void bindCell(@NonNull CellViewHolder holder, int position) {
        if (cells.get(position).booleanValue()) {
            holder.detectionView.showTinted();
            return;
        }
        if (testing) {
            holder.detectionView.showPlain();
            return;
        }
        holder.detectionView.showSmallIcon();
    }

    /**
     * Stores the list reference and redraws all cells, since no per-item change is reported.
     */
    public void setCells(List<Boolean> cells) {
        this.cells = cells;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindCell((CellViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return inflateCell(group, viewType);
    }

    public class CellViewHolder extends RecyclerView.ViewHolder {
        HdcamerasDetectionTest detectionView;

        public CellViewHolder(View view) {
            super(view);
            detectionView = (HdcamerasDetectionTest) view.findViewById(R.id.hdcam_image_test);
        }
    }
}
