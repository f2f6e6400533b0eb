/*
 * Builds one settings row per camera for a mode-settings list, showing or hiding sections by
 * device kind and display mode and filling each control from a CameraSettings3 record. getView
 * picks the row's record, stores it in the shared device field, and then reads that field from
 * getSoundValues and updatePrivacyLabel, so those helpers are only valid during or after a getView
 * call. Every tap is passed on to the ModeActionListener with the row position; the adapter itself
 * never writes to the records.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings3;

import java.util.Arrays;
import java.util.List;

/**
 * List adapter over a caller-owned list of camera settings; the list is held by reference, so the
 * caller's changes show up on the next getView.
 */
public class ModeSettingAdapter extends BaseAdapter {
    /**
     * Last sound-label array loaded for a row that is not a supported kind; it is overwritten on
     * each such row.
     */
    private String[] soundValues;
    /**
     * Record of the row most recently bound in getView, shared with the helper methods below.
     */
    private CameraSettings3 device;
    private List<CameraSettings3> devices;
    private HdcamerasModeControlActivity activity;
    ModeActionListener listener;
    /**
     * 0 shows the normal layout; for kind-5 devices 1 hides the recording section and 2 switches
     * it to 24-hour editing.
     */
    private int displayMode = 0;

    /**
     * Callbacks for every tappable item in a row; the adapter only reports taps, and the listener
     * changes the settings and refreshes the list.
     */
    public interface ModeActionListener {
        void onGeofenceToggled();

        void onGeofenceEditClicked();

        void onDetectedHelpClick();

        void onTemperatureHelpClick();

        void onBrightnessClick(CameraSettings3 device, int i);

        void onDurationClick(CameraSettings3 device, int i);

        void onLightingClick(CameraSettings3 device, int i);

        void onMotionClick(CameraSettings3 device, int i);

        void onSoundTypeClick(CameraSettings3 device, int i);

        void onPrivacyClick(CameraSettings3 device, int i);

        /**
         * Shared by all the row's toggle buttons; the view argument tells them apart, and the
         * boolean is the state passed by that button's click handler.
         */
        void onToggle(View view, boolean z, int i);
    }

    public ModeSettingAdapter(HdcamerasModeControlActivity activity, List<CameraSettings3> devices, ModeActionListener listener) {
        this.activity = activity;
        this.devices = devices;
        this.listener = listener;
    }

    /**
     * Same as the three-argument constructor, but also sets how kind-5 rows are laid out.
     */
    public ModeSettingAdapter(HdcamerasModeControlActivity activity, List<CameraSettings3> devices, ModeActionListener listener, int displayMode) {
        this.activity = activity;
        this.devices = devices;
        this.listener = listener;
        this.displayMode = displayMode;
    }

    /**
     * The privacy warning shows only while the shutter value is 1 and at least one of recording,
     * motion notify, new-camera motion alert, sound detection or temperature detection is active.
     * With a shutter of 1 and all five off it is hidden, and with any other shutter value it is
     * hidden too. A null device leaves the label unchanged.
     */
    private void updatePrivacyLabel(CameraSettings3 device, TextView txtNotePrivacy) {
        if (device != null) {
            if (device.getIsPrivacyShutter() == 1) {
                if (device.getIsRecording() != 1 && device.getNotifyMotion() != 1 && device.getMotionAlertNewCamera() == 0 && device.getSoundDetection() != 1 && device.getTemperatureDetection() != 1) {
                    txtNotePrivacy.setVisibility(View.GONE);
                    return;
                }
                // Kind-6 and kind-7 devices get the sound/motion wording; other kinds keep the
                // text from the layout.
                if (this.device.isDeviceKind6() || this.device.isDeviceKind7()) {
                    txtNotePrivacy.setText(R.string.hdcames_privacy_mode_warning_sound_motion);
                }
                txtNotePrivacy.setVisibility(View.VISIBLE);
                return;
            }
            txtNotePrivacy.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses labels by camera number: entrance cameras use the entrance array, swapped for its
     * canada-named variant when the forwarding place matches AREA_CODE.C; all other cameras use
     * the regular array. This reads the shared device field, so getView must set it first.
     */
    private String[] getSoundValues(int cameraNo) {
        String[] arrayValues;
        if (device.isEntranceCamera(cameraNo)) {
            arrayValues = activity.getResources().getStringArray(R.array.hdcameras_mode_setting_sound_entrance_camera_value_array);
            if (device.getForwardingPlace() == AREA_CODE.C.getCode()) {
                arrayValues = activity.getResources().getStringArray(R.array.hdcameras_mode_setting_sound_entrance_camera_canada_value_array);
            }
        } else {
            arrayValues = activity.getResources().getStringArray(R.array.hdcameras_mode_setting_sound_regular_camera_value_array);
        }
        CameraLogger.logTrace("getCharListSoundItems = " + Arrays.toString(arrayValues));
        return arrayValues;
    }


    public CameraSettings3 getDevice(int location) {
        return devices.get(location);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int pos) {
        return getDevice(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids follow list order rather than any camera
        // identity.
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int index;
        TextView txtNotePrivacy;
        String strSoundValue;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        // This assignment must come before any read of the device field, including the ones inside
        // getSoundValues and updatePrivacyLabel.
        device = getDevice(position);
        View view = inflater.inflate(R.layout.hdcameras_mode_setting, parent, false);

        final View duringRecording = view.findViewById(R.id.item_during_recording);
        View lighting = view.findViewById(R.id.item_lighting);
        final View itemSoundAlert = view.findViewById(R.id.item_sound_detection_notification);
        final View itemTemperatureAlert = view.findViewById(R.id.item_temperature_notification);
        TextView cameraNameTxt = (TextView) view.findViewById(R.id.camera_name_text);
        final TextView textLighting = (TextView) view.findViewById(R.id.lighting_value);
        final TextView textBrightness = (TextView) view.findViewById(R.id.brighness_value);
        final TextView textPrivacy = (TextView) view.findViewById(R.id.privacy_mode_value);
        txtNotePrivacy = (TextView) view.findViewById(R.id.txt_note_privacy_mode);
        final ToggleButton cm24hRecord = (ToggleButton) view.findViewById(R.id.switch_24_7_record);
        final ToggleButton cmRecord = (ToggleButton) view.findViewById(R.id.switch_record);
        final TextView textDuration = (TextView) view.findViewById(R.id.duration_value);
        final ToggleButton cmSync = (ToggleButton) view.findViewById(R.id.switch_sync);
        final ToggleButton cmNotify = (ToggleButton) view.findViewById(R.id.switch_notify);
        final ToggleButton cmSoundAlerts = (ToggleButton) view.findViewById(R.id.switch_sound_detection_notify);
        final ToggleButton cmTemperatureAlerts = (ToggleButton) view.findViewById(R.id.switch_temperature_detection_notify);
        final TextView motionNotice = (TextView) view.findViewById(R.id.motion_detect_notice);
        final View soundType = view.findViewById(R.id.item_sound);
        final TextView soundValue = (TextView) view.findViewById(R.id.sound_type_value);
        TextView tv24hMode = (TextView) view.findViewById(R.id.recording_24h_mode);
        LinearLayout llSync = (LinearLayout) view.findViewById(R.id.linear_mode_sync);
        ImageView btnSyncHelp = (ImageView) view.findViewById(R.id.btn_mode_sync_help);
        ImageView btnMotionHelp = (ImageView) view.findViewById(R.id.btn_mode_detected_help);
        ImageView btnSoundDetectedHelp = (ImageView) view.findViewById(R.id.btn_mode_sound_detected_help);
        ImageView btnTemperatureDetectedHelp = (ImageView) view.findViewById(R.id.btn_mode_temperature_detected_help);
        LinearLayout llFloorCamera = (LinearLayout) view.findViewById(R.id.mode_layout_floor_cameras);

        // Sync links cameras together, so it is hidden when the list has 0 or 1 cameras.
        if (devices.size() < 2) {
            llSync.setVisibility(View.GONE);
        }

        if (device.isSupportedKind()) {
            // Kind-5 rows hide lighting, the motion-notify switch and the sound item, and show a
            // motion-notice text in their place.
            if (device.isDeviceKind5()) {
                if (displayMode == 1) {
                    duringRecording.setVisibility(View.GONE);
                } else {
                    // Mode 2 keeps the recording section visible but replaces the 24-hour switch
                    // with an editing label and drops the normal recording item.
                    if (displayMode == 2) {
                        tv24hMode.setText(R.string.hdcameras_mode_24_recording_editing);
                        cm24hRecord.setVisibility(View.GONE);
                        view.findViewById(R.id.item_normal_record_mode).setVisibility(View.GONE);
                    }
                    duringRecording.setVisibility(View.VISIBLE);
                }

                lighting.setVisibility(View.GONE);
                cmNotify.setVisibility(View.GONE);
                view.findViewById(R.id.tv_msg_notification).setPadding(0, (int) activity.getResources().getDimension(R.dimen.hdcameras_padding_15), 0, 0);
                motionNotice.setVisibility(View.VISIBLE);

                soundType.setVisibility(View.GONE);
            } else {
                // Other supported kinds show lighting and hide the recording section; only kinds 6
                // and 7 get sound and temperature alerts, kind 7 drops the sound item, and only
                // kind 3 shows the floor-camera block.
                if (device.isDeviceKind6() || device.isDeviceKind7()) {
                    itemSoundAlert.setVisibility(View.VISIBLE);
                    itemTemperatureAlert.setVisibility(View.VISIBLE);
                }
                lighting.setVisibility(View.VISIBLE);
                duringRecording.setVisibility(View.GONE);

                if (device.isDeviceKind7()) {
                    soundType.setVisibility(View.GONE);
                } else {
                    soundType.setVisibility(View.VISIBLE);
                }

                if (device.isDeviceKind3()) {
                    llFloorCamera.setVisibility(View.VISIBLE);
                } else {
                    llFloorCamera.setVisibility(View.GONE);
                }
            }
        } else {
            lighting.setVisibility(View.GONE);
        }

        CameraLogger.logTrace("mDevicesList.get(i).getCameraName() = " + device.getCameraName());
        cameraNameTxt.setText(device.getCameraName());
        // 1 means on and 0 means off; any other value shows the not-changed text. Brightness can
        // be tapped only while lighting is 1.
        if (device.getIsLighting() == 1) {
            textLighting.setText(R.string.hdcameras_on);
            textBrightness.setEnabled(true);
        } else if (device.getIsLighting() == 0) {
            textLighting.setText(R.string.hdcameras_off);
            textBrightness.setEnabled(false);
        } else {
            textLighting.setText(R.string.hdcameras_privacy_mode_notchange);
            textBrightness.setEnabled(false);
        }
        textLighting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onLightingClick(device, position);
            }
        });

        // 1 shows low and 2 shows mid; every other value, including 0, shows high.
        switch (device.getLightBrightness()) {
            case 1:
                textBrightness.setText(R.string.hdcameras_mode_low);
                break;
            case 2:
                textBrightness.setText(R.string.hdcameras_mode_mid);
                break;
            default:
                textBrightness.setText(R.string.hdcameras_mode_high);
                break;
        }
        textBrightness.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onBrightnessClick(device, position);
            }
        });

        // Any motion notify value other than 0 shows all-motion whatever the person flag is.
        // Otherwise a nonzero person flag shows person-only, and both at 0 shows off.
        if (device.getNotifyPerson() == 0) {
            if (device.getNotifyMotion() != 0) {
                motionNotice.setText(R.string.hdcamera_all_motion);
            } else {
                motionNotice.setText(R.string.hdcameras_off);
            }
        } else if (device.getNotifyMotion() != 0) {
            motionNotice.setText(R.string.hdcamera_all_motion);
        } else {
            motionNotice.setText(R.string.hdcamera_person_only);
        }

        motionNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMotionClick(device, position);
            }
        });

        // Values outside 0 to 2 leave the layout's default text.
        switch (device.getIsPrivacyShutter()) {
            case 0:
                textPrivacy.setText(R.string.hdcameras_privacy_mode_deactivate);
                break;
            case 1:
                textPrivacy.setText(R.string.hdcameras_privacy_mode_activate);
                break;
            case 2:
                textPrivacy.setText(R.string.hdcameras_privacy_mode_notchange);
                break;
        }

        textPrivacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onPrivacyClick(device, position);
            }
        });
        boolean recordingRecording = device.getIsRecording() == 1;
        cmRecord.setChecked(recordingRecording);
        // The handler sets the switch back to the stored recording value before reporting it, so
        // the switch only changes when the listener updates the record and the list is redrawn.
        // The record is fetched again by position at click time.
        cmRecord.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CameraSettings3 device = getDevice(position);
                cmRecord.setChecked(device.getIsRecording() == 1);
                listener.onToggle(v, cmRecord.isChecked(), position);
            }
        });

        // Only kind-5 rows wire up the 24-hour switch, and it follows the same restore-then-report
        // pattern as the record switch.
        if (device.isDeviceKind5()) {
            cm24hRecord.setChecked(device.getIs24hRecording() == 1);
            cm24hRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CameraSettings3 device = getDevice(position);
                    cm24hRecord.setChecked(device.getIs24hRecording() == 1);
                    listener.onToggle(v, cm24hRecord.isChecked(), position);
                }
            });
        }

        String minUnit = activity.getString(R.string.hdcameras_time_unit_min);
        String secUnit = activity.getString(R.string.hdcameras_time_unit_sec);
        // Recording time is in seconds, e.g. 125 gives 2 and 5 and shows both parts, while 45
        // gives 0 minutes, so only the seconds part is shown.
        String minutes = device.getRecordingTime() / 60 + minUnit;
        String second = device.getRecordingTime() % 60 + secUnit;
        if (device.getRecordingTime() / 60 > 0) {
            textDuration.setText(minutes + " " + second);
        } else {
            textDuration.setText(second);
        }
        // Duration can be tapped only while the record switch shows recording on.
        textDuration.setEnabled(cmRecord.isChecked());
        textDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDurationClick(devices.get(position), position);
            }
        });

        boolean syncChecked = device.getIsCameraCollaboration() == 1;
        cmSync.setChecked(syncChecked);
        // Unlike the record switch, this handler and the ones below pass on the state the toggle
        // has after the tap, without restoring it.
        cmSync.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onToggle(v, cmSync.isChecked(), position);
            }
        });

        cmNotify.setChecked(device.getNotifyMotion() == 1);
        cmNotify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onToggle(v, cmNotify.isChecked(), position);
            }
        });

        boolean soundAlertChecked = device.getSoundDetection() == 1;
        cmSoundAlerts.setChecked(soundAlertChecked);
        cmSoundAlerts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onToggle(view, cmSoundAlerts.isChecked(), position);
            }
        });

        boolean temperatureAlertChecked = device.getTemperatureDetection() == 1;
        cmTemperatureAlerts.setChecked(temperatureAlertChecked);
        cmTemperatureAlerts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onToggle(view, cmTemperatureAlerts.isChecked(), position);
            }
        });

        // Supported kinds read the new-camera motion alert against the without-bs label array;
        // other kinds read the older motion alert against the per-camera array. In both cases a
        // stored 0 picks the last label, and n picks label n, e.g. with 4 labels 0 gives index 3
        // and 2 gives index 1.
        if (device.isSupportedKind()) {
            String[] values = activity.getResources().getStringArray(R.array.hdcameras_mode_setting_sound_withoutbs_camera_value_array);
            if (device.getMotionAlertNewCamera() == 0) {
                index = values.length;
            } else {
                index = device.getMotionAlertNewCamera();
            }

            strSoundValue = values[index - 1];
        } else {
            soundValues = getSoundValues(device.getCameraNo());

            if (device.getMotionAlert() == 0) {
                index = soundValues.length;
            } else {
                index = device.getMotionAlert();
            }

            CameraLogger.logTrace("position check = " + (index - 1));
            strSoundValue = soundValues[index - 1];
        }

        soundValue.setText(strSoundValue);
        soundValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSoundTypeClick(devices.get(position), position);
            }
        });

        // Runs after all controls are filled, and depends on the device field set at the top of
        // this method.
        updatePrivacyLabel(device, txtNotePrivacy);

        btnSyncHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onGeofenceToggled();
            }
        });

        btnMotionHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDetectedHelpClick();
            }
        });

        btnSoundDetectedHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onGeofenceEditClicked();
            }
        });

        btnTemperatureDetectedHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTemperatureHelpClick();
            }
        });

        return view;
    }
}
