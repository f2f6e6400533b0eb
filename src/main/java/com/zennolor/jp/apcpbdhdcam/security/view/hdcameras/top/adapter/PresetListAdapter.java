/*
 * Feeds a RecyclerView of preset tiles for one camera: onCreateViewHolder inflates each tile, and
 * onBindViewHolder hands it to bindPreset, which picks a look per preset. An unset preset shows an
 * add selector that calls onPresetAdd. A set preset shows its stored thumbnail and calls
 * onPresetSelected, unless the camera status is out of range; then it is drawn as failed and opens
 * a dialog instead. Afterwards the connection state and the disabled flag, both fixed at
 * construction, can grey out and disable any tile.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.NetworkState;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home.DetectionArea;

import java.util.List;

public class PresetListAdapter extends RecyclerView.Adapter {

    /**
     * Receives tile taps; the adapter only forwards these events and never changes the presets
     * list itself.
     */
    public interface PresetListener {
        void onPresetAdd(CameraInfo currentCamera, int position);

        void onPresetSelected(HdcamerasHomeActivity aaHomeActivity, DetectionArea preset, CameraInfo currentCamera);
    }

    /**
     * Caches the tile's views. thumbnail carries the click listener, and shadow is hidden only by
     * the disabled look.
     */
    public static class PresetViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView shadow;
        View itemView;
        
        public PresetViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.img_registered_preset);
            shadow = (ImageView) itemView.findViewById(R.id.img_shadow);
            this.itemView = itemView;
        }
    }

    private HdcamerasHomeActivity activity;
    private List<DetectionArea> presets;
    private final LayoutInflater inflater;
    CameraInfo currentCamera;
    private PresetListener listener;
    private NetworkState.Status2 connectionState;
    /**
     * When true, bindPreset ends by greying and disabling every tile, whatever the connection
     * state.
     */
    private boolean disabled = false;

    /**
     * Clears the previous image first because holders are recycled. It then loads the thumbnail
     * stored for this preset's position number and camera, re-enables the tile, and removes any
     * tint left over from an earlier disabled binding.
     */
    private void bindRegisteredPreset(final PresetViewHolder holder, final CameraInfo camera, final DetectionArea preset, final int position) {
        holder.thumbnail.setImageBitmap(null);
        holder.thumbnail.setImageDrawable(null);
        holder.thumbnail.setImageBitmap(ThumbnailManager.getInstance().loadPresetThumbnailOf(preset.readPositionNo(), camera));
        holder.thumbnail.setEnabled(true);
        holder.thumbnail.clearColorFilter();
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPresetSelected(activity, preset, camera);
            }
        });
    }

    /**
     * Hides the shadow, disables the thumbnail and tints it. The image and click listener are left
     * in place, but a disabled view does not deliver clicks.
     */
    private void bindDisabledPreset(final PresetViewHolder holder, CameraInfo camera,
        DetectionArea preset) {
       holder.shadow.setVisibility(View.INVISIBLE);
       holder.thumbnail.setEnabled(false);
       holder.thumbnail.setColorFilter(R.color.black,PorterDuff.Mode.SRC_OVER);
    }

    /**
     * Applies the disabled look, then drops the image and fills the background with the failed
     * colour, leaving a solid colour block.
     */
    private void bindFailedPreset(final PresetViewHolder holder,
                                  final CameraInfo camera, final DetectionArea preset) {
        bindDisabledPreset(holder, camera, preset);
        holder.thumbnail.setImageDrawable(null);
        holder.thumbnail.setBackgroundColor(activity.getResources().getColor(R.color.hdcameras_text_failed_color));
    }

    public PresetListAdapter(final Context context,
                             HdcamerasHomeActivity activity,
                             List<DetectionArea> presets,
                             CameraInfo camera,
                             PresetListener listener,
                             NetworkState.Status2 connectionState,
                             boolean disabled) {
        this.activity = activity;
        this.presets = presets;
        this.currentCamera = camera;
        inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.listener = listener;
        this.connectionState = connectionState;
        this.disabled = disabled;
    }

    public PresetViewHolder inflatePresetHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.preset_list_custom, parent, false);
        return new PresetViewHolder(itemView);
    }

    /**
     * Order matters. The content branch sets the image and listener first; the connection switch
     * and the disabled flag can then only add greying on top. The final state is therefore the
     * most restrictive of the three.
     */
    public void bindPreset(final PresetViewHolder holder, final int position) {
        final DetectionArea preset =presets.get(position);
        if (!preset.readIsSet()) {
            // empty preset
            holder.thumbnail.setImageResource(R.drawable.hdcameras_selector_preset_add);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the holder's adapter position at click time, because the holder may
                    // have moved since binding. It adds 1, so the first tile reports 1.
                    listener.onPresetAdd(currentCamera, holder.getAdapterPosition() + 1);
                }
            });
        } else {
            final NetworkController network = NetworkController.getInstance();
            network.isBaseConnected(currentCamera.getBaseVianaId());
            
            final int cameraStatusResourcesId = currentCamera.getStatusMessageRes();
            // Only the out-of-range status gets the failed look; every other status takes the
            // registered path.
            if (R.string.hdcameras_out_of_range == cameraStatusResourcesId) {
                CameraLogger.logTrace("cameraStatusResourcesId is Out of Range.");
                bindFailedPreset(holder, currentCamera, preset);
                
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CameraLogger.logTrace("show DIA132_PLEASE_CHECK_CAMERA_CONDITION_FOR_CAM_WHITHOUT_BS");

                        DialogPresenter p = new DialogPresenter(activity,
                                new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA132_PLEASE_CHECK_CAMERA_CONDITION_FOR_CAM_WHITHOUT_BS));
                        p.show();
                    }
                });
                // Re-enables the tile that bindFailedPreset disabled so the dialog click can fire.
                // The checks below may still disable it again.
                holder.thumbnail.setEnabled(true);
            } else {
                bindRegisteredPreset(holder, currentCamera, preset, position);
            }
        }
        // Only CONNECTED clears the tint and keeps the tile active. Any other state applies the
        // disabled look on top of every branch, including the add tile.
        switch (connectionState) {
            case CONNECTED:
                holder.thumbnail.setColorFilter(null);
                break;
            default:
                bindDisabledPreset(holder, currentCamera, preset);
                break;
        }

        if (disabled) {
            holder.thumbnail.setColorFilter(R.color.black,PorterDuff.Mode.SRC_OVER);
            holder.thumbnail.setEnabled(false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflatePresetHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PresetViewHolder instances.
        bindPreset((PresetViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return presets.size();
    }
}
