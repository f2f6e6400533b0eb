/*
 * RecyclerView adapter that shows one row per DigaItem name and reports taps to a listener. The
 * framework's onCreateViewHolder and onBindViewHolder delegate to onCreateItemView and bindItem.
 * Each row's click passes the holder's current adapter position and its item to the listener given
 * to setOnItemClickListener, which must be set before any row is tapped.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

import java.util.List;

/**
 * Adapter for rendering list of found Diga
 */
public class DigaSelectAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private HdcamerasSettingActivity.SettingScreen settingType;
    /**
     * Held by reference, so getItemCount follows the list's current size.
     */
    private List<DigaItem> items;

    public interface OnDigaItemClickListener {
        void onItemClick(int position, DigaItem item);
    }

    public class DigaViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;

        public DigaViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.diga_item);
        }
    }

    DigaSelectAdapter(Activity activity, List<DigaItem> items, HdcamerasSettingActivity.SettingScreen settingType) {
        this.activity = activity;
        this.items = items;
        this.settingType = settingType;
    }

    public DigaViewHolder onCreateItemView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diga_select, parent, false);
        return new DigaViewHolder(view);
    }

    private OnDigaItemClickListener listener;
    public void setOnItemClickListener(OnDigaItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Binds by the given position, but on click reports getAdapterPosition, which follows the row
     * if items move after binding.
     */
    public void bindItem(final DigaViewHolder holder, int position) {

        final DigaItem item = items.get(position);
        holder.nameText.setText(item.getName());

        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DigaSelectAdapter.this.listener.onItemClick(holder.getAdapterPosition(), item);
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from onCreateItemView.
        bindItem((DigaViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemView(parent, viewType);
    }

    /**
     * One found device: name is the row text, and options are the strings stored as the
     * selection's description when it is chosen.
     */
    public static class DigaItem {

        private String [] options;
        private String name;

        DigaItem(String [] options, String name) {
            this.options = options;
            this.name = name;
        }

        public String[] getOptions() {
            return options;
        }

        public String getName() {
            return name;
        }

    }
}
