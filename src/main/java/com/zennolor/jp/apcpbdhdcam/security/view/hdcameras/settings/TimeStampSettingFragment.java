/*
 * Edits the time stamp settings in the current camera's Recording section. Every view starts
 * hidden in onCreateView. onViewCreated calls bindViews, which shows an on/off toggle for device
 * value 5 and a position row for any other value. isProcessing then fills them from the cached
 * Recording object; if nothing is cached, a wait dialog stays up until onStringIntChanged reports
 * this camera and reloads. Every change goes out through sendSetting as request 30401 with
 * cameraNo and a Recording object, and a wait dialog is shown. Clicked toggles are put back to
 * their cached state, so what they show changes only when isProcessing reads new values.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.SingleChoiceDialog2;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeStampSettingFragment extends BaseSettingFragment {

    /**
     * 12 hour format is selected.
     */
    protected static final int TIME_FORMAT_12HOUR = 1;

    /**
     * 24 hour format is selected.
     */
    protected static final int TIME_FORMAT_24HOUR = 0;

    /**
     * Cached timestampPosition for device 5, where 3 means on and 0 off.
     */
    private int timestampPosition = 0;
    /**
     * Cached is12HTime; the value TIME_FORMAT_24HOUR (0) checks the 24h toggle.
     */
    private int is12HTime = 0;

    private TextView positionText;
    private String[] positionLabels;
    /**
     * Camera position value chosen in the dialog, sent by sendSetting(1).
     */
    private int pendingPosition;

    /**
     * The time stamp position value received from the camera.
     */
    private int positionIndex = 0;

    private ToggleButton timeStampToggle;
    private ToggleButton timeStamp24hToggle;


    private LinearLayout timeStampLayout;
    private View timeStampDivider;

    private LinearLayout positionLayout;
    private View positionDivider;

    private SingleChoiceDialog2 positionDialog;

    private JSONObject cachedSettings;
    /**
     * Set once a position has been sent; a later success of request 30401 then switches screen.
     */
    private boolean changed;


    public static TimeStampSettingFragment newInstance() {
        Bundle args = new Bundle();

        TimeStampSettingFragment timeStamp = new TimeStampSettingFragment();
        timeStamp.setArguments(args);
        return timeStamp;
    }

    /**
     * Reads the cache again and fills the views for this device. bindViews must run first, because
     * the toggles and labels used here are assigned there. A missing Recording object raises
     * JSONException, which is only logged, while missing keys read as 0 through optInt.
     */
    private void isProcessing() {
        cachedSettings = settingsStore.getCameraSettingCache(settingsStore.getCameraId(), settingsStore
                .getCameraNo());

        if (cachedSettings != null) {
            try {
                JSONObject recording = cachedSettings.getJSONObject("Recording");
                int device = settingsStore.getCameraValue(settingsStore.getCameraId(), settingsStore.getCameraNo());
                if (device == 5) {
                    timestampPosition = recording.optInt("timestampPosition");
                    timeStampToggle.setChecked(timestampPosition == 3);

                } else {
                    positionIndex = recording.optInt("timestampPosition");
                    // Converts the camera value to a label index; for example value 2 shows label
                    // 1.
                    String value = positionLabels[handleRemoteLoginFailure(positionIndex)];
                    positionText.setText(value);
                }

                is12HTime = recording.optInt("is12HTime");
                timeStamp24hToggle.setChecked(is12HTime == TIME_FORMAT_24HOUR);
            } catch (JSONException e) {
                CameraLogger.logErrorTrace(e.getMessage());
            }
        } else {
            viewController.writeLog(1, "Cache null.");
        }
    }

    private void bindViews(View rootView) {

        // Device value 5 gets the on/off toggle; any other value gets the position row.
        int device = settingsStore.getCameraValue(settingsStore.getCameraId(), settingsStore.getCameraNo());
        if (device == 5) {
            timeStampLayout.setVisibility(View.VISIBLE);
            timeStampDivider.setVisibility(View.VISIBLE);
            timeStampToggle = (ToggleButton) rootView.findViewById(R.id.time_stamp);
            timeStampToggle.setOnClickListener(this);
        } else {
            positionText.setVisibility(View.VISIBLE);
            positionLayout.setVisibility(View.VISIBLE);
            positionDivider.setVisibility(View.VISIBLE);
            positionLayout.setOnClickListener(this);

            // Labels are loaded once and kept for later binds.
            if (positionLabels == null) {
                positionLabels = settingActivity.getResources().getStringArray(R.array.hdcameras_recording_time_stamp_position_value_array);
            }
        }

        // The 24h format toggle is bound for every device.
        timeStamp24hToggle = (ToggleButton) rootView.findViewById(R.id.time_stamp_24h_format);
        timeStamp24hToggle.setOnClickListener(this);
    }

    /**
     * Maps the camera's position value to the index in the position list.
     */
    private int handleRemoteLoginFailure(int index) {
        // Camera value 0 maps to index 4, and values 1 to 4 shift down by one. Any value outside 0
        // to 4 also gives 4.
        switch (index) {
            case 0:
                return 4;
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            default:
                return 4;
        }
    }

    /**
     * Maps the index in the position list to the camera's position value.
     */
    private int toCameraPosition(final int lastPosition) {
        // Reverses the mapping above for indexes 0 to 4; index 4 and any other index give camera
        // value 0. A round trip such as 2 to 1 to 2 returns the same value.
        switch (lastPosition) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            default:
                return 0;
        }
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_RECORDING_WITH_SOUND;
    }

    @Override
    protected void onWebSocketResult(WebSocketMessage message, int resultResponse) {

        // Only request 30401 is handled; other codes are just logged.
        switch (message.getRequestCode()) {
            case 30401:
                dismissProgressDialog();

                // A nonzero result goes to checkResponse. On success, the screen changes only if a
                // position was sent.
                if (resultResponse != 0) {
                    checkResponse(message);
                } else {
                    if (changed) {
                        changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_RECORDING_WITH_SOUND);
                    }

                }

                break;

            default:
                CameraLogger.logTrace("Invalid case.");
                break;
        }
    }

    @Override
    protected void onStringIntChanged(String cameraId, int cameraNo) {
        super.onStringIntChanged(cameraId, cameraNo);

        String cameraID = settingsStore.getCameraId();
        int cameraNO = settingsStore.getCameraNo();

        // Only an update for the camera this screen edits closes the wait dialog and reloads the
        // views.
        if (TextUtils.equals(cameraID, cameraId) && (cameraNO == cameraNo)) {
            dismissProgressDialog();

            isProcessing();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.time_stamp:
                CameraLogger.logTrace("[HDCAM_18_LOG] Button time stamp");
                // ToggleButton flips itself when clicked, so this restores the cached state; the
                // flipped value goes out in the request instead.
                timeStampToggle.setChecked(timestampPosition == 3);
                sendSetting(3);
                break;

            case R.id.time_stamp_24h_format:
                // Restores the 24h toggle the same way before the opposite format is sent.
                timeStamp24hToggle.setChecked(is12HTime == TIME_FORMAT_24HOUR);
                sendSetting(2);
                break;

            case R.id.time_stamp_position:
                positionDialog = new SingleChoiceDialog2(SingleChoiceDialog2.DialogType.SET110_CAMERA_POSITION);
                // Preselects the row that matches the camera's current position.
                positionDialog.setSelectedIndex(handleRemoteLoginFailure(positionIndex));
                positionDialog.setItems(positionLabels);
                showDialog(positionDialog);
                break;
            default:
                break;
        }

        // The base class handles every click after the switch.
        super.onClick(view);
    }


    private void sendSetting(int WrittenType) {
        JSONObject SettingArgs = new JSONObject();
        JSONObject recordingArgs = new JSONObject();
        try {
            SettingArgs.put("cameraNo", settingsStore.getCameraNo());
            switch (WrittenType) {
                case 1:
                    recordingArgs.put("timestampPosition", pendingPosition);
                    SettingArgs.put("Recording", recordingArgs);
                    break;

                case 2:
                    // Sends the opposite of the cached format: cached 0 (24h) sends 1 (12h), and
                    // anything else sends 0.
                    recordingArgs.put("is12HTime", is12HTime == TIME_FORMAT_24HOUR ? TIME_FORMAT_12HOUR : TIME_FORMAT_24HOUR);
                    SettingArgs.put("Recording", recordingArgs);
                    break;

                case 3:
                    CameraLogger.logTrace("[HDCAM_18_LOG] Time Stamp");
                    // Switches between 3 (on) and 0 (off), based on the cached value.
                    recordingArgs.put("timestampPosition", timestampPosition == 3 ? 0 : 3);
                    SettingArgs.put("Recording", recordingArgs);
                    break;

                // An unknown type sends a request that holds only cameraNo.
                default:
                    break;
            }

            // Every type, including unknown ones, shares this request and wait dialog.
            sendRequest(30401, SettingArgs);
            showPleaseWait();

        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            viewController.writeLog(1, "Request error. :, Request 30401. ");
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        switch (i) {
            case DialogInterface.BUTTON_POSITIVE:
                // Only a positive press while the position dialog is current sends the choice; the
                // other buttons do nothing.
                if (SingleChoiceDialog2.DialogType.SET110_CAMERA_POSITION.name().equals(dialogTag)) {
                    // Converts the dialog index to a camera value; for example index 0 becomes
                    // value 1.
                    pendingPosition = toCameraPosition(positionDialog.getSelectedIndex());
                    sendSetting(1);
                    changed = true;
                }

                break;

            case DialogInterface.BUTTON_NEGATIVE:
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                break;

            default:
                break;
        }
    }

    @Override
    public void onIntEvent(final int selectPosition) {
        CameraLogger.logTrace("click OK on diaglog fragment !!!" + selectPosition);
        // A selection event from the dialog updates its index. When the position dialog is
        // current, it sends the same request as the positive button.
        if (positionDialog != null) {
            positionDialog.setSelectedIndex(selectPosition);

            if (SingleChoiceDialog2.DialogType.SET110_CAMERA_POSITION.name().equals(dialogTag)) {
                pendingPosition = toCameraPosition(positionDialog.getSelectedIndex());
                sendSetting(1);
                changed = true;
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.hdcameras_camera_setting_recording_time_stamp_2, container, false);

        positionText = (TextView) view.findViewById(R.id.txt_position);
        positionLayout = (LinearLayout) view.findViewById(R.id.time_stamp_position);

        timeStampLayout = (LinearLayout) view.findViewById(R.id.layout_time_stamp);
        timeStampDivider = view.findViewById(R.id.layout_divider_time_stamp);

        positionDivider = view.findViewById(R.id.layout_divider_position);

        // All device-specific rows start hidden; bindViews shows the ones that apply to this
        // device.
        timeStampLayout.setVisibility(View.GONE);
        positionText.setVisibility(View.GONE);
        positionLayout.setVisibility(View.GONE);

        timeStampDivider.setVisibility(View.GONE);
        positionDivider.setVisibility(View.GONE);


        ActionBarFactory fact = new ActionBarFactory();
        fact.createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_CAMERA_RECORDING_TIME_STAMP);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

        cachedSettings = settingsStore.getCameraSettingCache(settingsStore.getCameraId(), settingsStore
                .getCameraNo());
        // With nothing cached, the views stay empty behind a wait dialog until onStringIntChanged
        // reloads them.
        if (cachedSettings == null) {
            showPleaseWait();
            return;
        }

        isProcessing();
    }

}
