/*
 * Shows a list of camera entries in a RecyclerView, with one row per entry holding only its name.
 * onCreateViewHolder and onBindViewHolder pass straight through to createHolder and bindItemView.
 * Those inflate the picker row layout and copy each entry's name into the row's text view.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraEntry;

import java.util.ArrayList;

/**
 * Adapter that lists camera names in a picker.
 */

class CameraItemAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * This is the caller's list itself, not a copy, so the row count and names follow that list.
     */
    private ArrayList<CameraEntry> items;

    public CameraItemAdapter(final Context context, ArrayList<CameraEntry> items){
        this.context = context;
        this.items  = items;
    }

    public CameraItemHolder createHolder(final ViewGroup parent, final int itemType){
        View view =
                LayoutInflater.from(context).inflate(R.layout.list_camera_item_picker, parent, false);
        return  new CameraItemHolder(view);
    }

    /**
     * RecyclerView supplies the position, which stays below getItemCount, so items.get does not go
     * out of range.
     */
    public void bindItemView(final CameraItemHolder holder, final int position){
        final CameraEntry entry = items.get(position);
        holder.label.setText(entry.getName());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class CameraItemHolder extends RecyclerView.ViewHolder{

        private AppCompatTextView label;
        CameraItemHolder(final View itemView) {
            super(itemView);
            this.label = itemView.findViewById(R.id.tv_data);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns CameraItemHolder instances.
        this.bindItemView((CameraItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return this.createHolder(parent, viewType);
    }

}
