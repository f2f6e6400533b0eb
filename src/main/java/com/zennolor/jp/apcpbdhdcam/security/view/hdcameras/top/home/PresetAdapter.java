/*
 * Shows detection-area presets as RecyclerView cards and forwards taps to a PresetListener. The
 * constructor fixes the preset list, the display mode and which of two item layouts is inflated,
 * and onCreateViewHolder and onBindViewHolder delegate to createHolder and bindHolder. bindHolder
 * first loads the stored thumbnail for the preset's position number and then lets the mode decide
 * what appears. In VIEW mode set presets can be opened or edited and unset ones offer an add
 * action. In DELETE mode only set presets take space, each with a checkbox.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

import java.util.ArrayList;
import java.util.List;

public class PresetAdapter extends RecyclerView.Adapter {

    /**
     * Caches the child views of one preset card so binding needs no repeated lookups; every id
     * looked up must exist in both item layouts.
     */
    public static class PresetViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;
        CheckBox checkBox;
        ImageView editIcon;
        /**
         * Holds the same root view the base class keeps; whole-card click listeners are attached
         * to it.
         */
        View itemView;

        public PresetViewHolder(View convertView) {
            super(convertView);
            imageView = (ImageView) convertView.findViewById(R.id.img_registered_preset);
            nameView = (TextView) convertView.findViewById(R.id.txt_preset_name);
            checkBox = (CheckBox) convertView.findViewById(R.id.img_check);
            editIcon = (ImageView) convertView.findViewById(R.id.img_preset_edit);

            this.itemView = convertView;
        }
    }

    /**
     * Receives user actions on a card: add for an unset preset and click for a set one in VIEW
     * mode, select in DELETE mode, and edit from the edit icon.
     */
    public interface PresetListener {
        void onPresetAdd(DetectionArea preset);

        void onPresetClick(HdcamerasHomeActivity activity, DetectionArea preset);

        void onPresetSelect(DetectionArea preset);

        void onPresetEdit(DetectionArea preset);
    }

    private List<DetectionArea> presets;
    private HdcamerasHomeActivity activity;
    private PresetListener listener;
    private final LayoutInflater inflater;
    /**
     * Assigned only in the constructor, so every card in this adapter is bound in the same mode.
     */
    private PETCameraView.ViewMode mode;
    private boolean useAltLayout;

    PresetAdapter(ArrayList<DetectionArea> presets, HdcamerasHomeActivity activity,
                  PresetListener listener, PETCameraView.ViewMode mode,
                  boolean useAltLayout) {
        this.presets = presets;
        this.activity = activity;
        this.listener = listener;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mode = mode;
        this.useAltLayout = useAltLayout;

    }

    /**
     * Loads the stored thumbnail for the preset's position number and restores the enabled state
     * and an untinted image, since a recycled holder may still carry an earlier card's state.
     */
    private void bindThumbnail(PresetViewHolder holder, DetectionArea preset) {
        holder.imageView.setImageBitmap(null);
        holder.imageView.setImageDrawable(null);
        holder.imageView.setImageBitmap(ThumbnailManager.getInstance().loadCurrentPresetThumbnail(preset.readPositionNo()));
        holder.imageView.setEnabled(true);
        holder.imageView.clearColorFilter();
    }

    /**
     * Both layouts are inflated without attaching to parent, because RecyclerView adds the view
     * itself.
     */
    public PresetViewHolder createHolder(ViewGroup parent, int viewType) {
        View view =
                useAltLayout
                        ? inflater.inflate(R.layout.petcam_preset_item_h_2, parent, false)
                        : inflater
                                .inflate(R.layout.petcam_preset_item_2, parent, false);
        return new PresetViewHolder(view);
    }

    /**
     * The click handlers created here capture this call's preset, so each tap reports the preset
     * bound most recently to the holder.
     */
    public void bindHolder(PresetViewHolder holder, int position) {
        final DetectionArea preset = presets.get(position);
        // Runs before the mode switch so the add drawable in VIEW mode can replace the thumbnail
        // for unset presets.
        bindThumbnail(holder, preset);
        switch (mode) {
            case VIEW:
                if (preset.readIsSet()) {
                    holder.editIcon.setVisibility(View.VISIBLE);
                    holder.nameView.setVisibility(View.VISIBLE);
                    holder.nameView.setText(preset.readName());
                } else {
                    holder.editIcon.setVisibility(View.GONE);
                    holder.imageView.setImageResource(R.drawable.hdcameras_selector_thumbnail_add);
                    holder.nameView.setVisibility(View.VISIBLE);
                }
                holder.checkBox.setVisibility(View.GONE);

                // Image and card taps share one rule: add when the preset is unset, click when
                // set. readIsSet is checked at tap time, not at bind time.
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!preset.readIsSet()) {
                            listener.onPresetAdd(preset);
                        } else {
                            listener.onPresetClick(activity, preset);
                        }
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!preset.readIsSet()) {
                            listener.onPresetAdd(preset);
                        } else {
                            listener.onPresetClick(activity, preset);
                        }
                    }
                });
                break;
            case DELETE:
                if (!preset.readIsSet()) {
                    // Hiding alone would keep an empty slot, so the zero-size layout params also
                    // remove the space an unset preset takes.
                    holder.imageView.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(View.GONE);
                    holder.nameView.setVisibility(View.GONE);
                    holder.itemView.setVisibility(View.GONE);
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                } else {
                    holder.nameView.setText(preset.readName());
                    holder.nameView.setVisibility(View.VISIBLE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.checkBox.setVisibility(View.VISIBLE);
                    // The checkbox mirrors isEnabled; a card tap reports the preset through
                    // onPresetSelect instead of toggling the box here.
                    holder.checkBox.setChecked(preset.isEnabled());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onPresetSelect(preset);
                        }
                    });

                }
                // The edit action is hidden in DELETE mode whatever the preset state.
                holder.editIcon.setVisibility(View.GONE);
                break;
        }
        // Attached in every mode, but the icon is visible only for set presets in VIEW mode.
        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPresetEdit(preset);
            }
        });
    }

    @Override
    public int getItemCount() {
        return presets.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns holders made by createHolder.
        bindHolder((PresetViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
