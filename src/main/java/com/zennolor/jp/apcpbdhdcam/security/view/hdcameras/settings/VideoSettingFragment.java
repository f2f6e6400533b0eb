/*
 * Shows and edits one camera's video settings: bit rate, resolution, frame rate, upside-down
 * mounting, backlight compensation (HDR) and a link to the brightness screen. The status JSON for
 * the camera currently selected in settingsStore is held in videoSettings, and refreshViews reads
 * its "Video" object to fill the subtitles and switches. Camera-type checks decide which rows and
 * which option lists appear. A resolution or frame-rate pick comes back through onIntEvent or the
 * positive button, is mapped to concrete values and sent as request 30401 with cameraNo and a
 * "Video" object. Replies reach onWebSocketResult and fresh status reaches onStringIntChanged, and
 * both redraw the views.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.SingleChoiceDialog2;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoSettingFragment extends BaseSettingFragment {

    private static VideoSettingFragment instance;

    /**
     * The arguments bundle is empty, because the fragment reads everything from settingsStore once
     * its view exists. Each call also clears the static instance.
     */
    public static VideoSettingFragment newInstance() {
        Bundle args = new Bundle();
        instance = null;
        VideoSettingFragment fragment = new VideoSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private TextView resolutionSubtitle;
    private TextView frameRateSubtitle;
    /**
     * Together with the two subtitles, this switch is the null guard in refreshViews, so views are
     * touched only after bindViews has looked them up.
     */
    private ToggleButton bitRateSwitch;
    //Upside-down setting views
    private LinearLayout upsideDownView;
    private View upsideDownDivider;
    private ToggleButton upsideDownSwitch;
    private LinearLayout hdrLayout;
    private View hdrDivider;
    private ImageView hdrHelpImage;
    private ToggleButton hdrSwitch;

    //Current upside-down and backlight compensation state
    private boolean upsideDown;
    /**
     * Both cached values are written only by refreshViews and read by the send methods, which
     * request the opposite state. For the switch, backlightCompensation 1 means on and any other
     * value means off.
     */
    private int backlightCompensation;

    /**
     * Status JSON for the selected camera, or null while none is cached. Its "Video" object
     * supplies width, framerate, isUpsideDown and backlightCompensation.
     */
    private JSONObject videoSettings;

    /**
     * Redraws every row from the held videoSettings. It does not fetch anything, so it shows new
     * data only after videoSettings has been replaced.
     */
    private void refreshViews() {

        // Calls made before bindViews, such as from an early network callback, return here without
        // effect.
        if (bitRateSwitch == null || resolutionSubtitle == null || frameRateSubtitle == null) {
            return;
        }

        bitRateSwitch.setChecked(isBitRateHigh());
        resolutionSubtitle.setText(getResolutionLabel());
        frameRateSubtitle.setText(getFrameRateLabel());

        // Only camera types four and eight get the upside-down row. Every other type has it
        // hidden.
        if (isTypeFour() || isTypeEight()) {
            //Show the upside-down setting item
            upsideDownDivider.setVisibility(View.VISIBLE);
            upsideDownView.setVisibility(View.VISIBLE);

            try {
                // optBoolean gives false for a missing key, so only a missing "Video" object
                // throws and falls into the catch, which shows the switch off.
                upsideDown = videoSettings.getJSONObject("Video").optBoolean("isUpsideDown");
                upsideDownSwitch.setChecked(upsideDown);
            } catch (JSONException e) {
                e.printStackTrace();
                upsideDownSwitch.setChecked(false);
            }
        } else {
            upsideDownDivider.setVisibility(View.GONE);
            upsideDownView.setVisibility(View.GONE);
        }
        // Backlight compensation (HDR) state
        if (isTypeFive()){
            // For type five the HDR switch is on only when backlightCompensation is exactly 1.
            // optInt yields 0 for a missing key, which shows it off.
            try {
                upsideDownSwitch.setChecked(upsideDown);
                backlightCompensation = videoSettings.getJSONObject("Video").optInt("backlightCompensation");
                hdrSwitch.setChecked(backlightCompensation == 1);
            } catch (JSONException e) {
                e.printStackTrace();
                hdrSwitch.setChecked(false);
            }
        }
    }


    /**
     * Level 1 means high, and any other stored level shows the switch off.
     */
    private boolean isBitRateHigh() {
        return settingsStore.getBitRateLevel() == 1;
    }
    /**
     * Each type check looks up the camera value for the current key and number on every call. The
     * result therefore follows a change of selected camera without any cached copy.
     */
    private boolean isTypeTwo() {
        return settingsStore.getCameraValue(settingsStore.getCameraKey(), settingsStore.getCameraNo())
                == 2;
    }

    private boolean isTypeSix() {
        return settingsStore.getCameraValue(settingsStore.getCameraKey(), settingsStore.getCameraNo())
                == 6;
    }

    private boolean isTypeSeven() {
        return settingsStore.getCameraValue(settingsStore.getCameraKey(), settingsStore.getCameraNo())
                == 7;
    }

    private boolean isTypeFour() {
        return settingsStore.getCameraValue(settingsStore.getCameraKey(), settingsStore.getCameraNo())
                == 4;
    }

    private boolean isTypeEight() {
        return settingsStore.getCameraValue(settingsStore.getCameraKey(), settingsStore.getCameraNo())
                == 8;
    }

    private boolean isTypeFive() {
        return settingsStore.getCameraValue(settingsStore.getCameraKey(), settingsStore.getCameraNo())
                == 5;
    }

    /**
     * Writes level 1 or 0 to settingsStore from the switch's new checked state. Unlike the other
     * settings, no request 30401 is built here.
     */
    private void toggleBitRate() {
        settingsStore.setBitRateLevel(bitRateSwitch.isChecked() ? 1 : 0);
    }

    /**
     * Picks the option list and preselected row from the current width, then opens the resolution
     * dialog.
     */
    private void showResolutionDialog() {
        int defaultSelectedItem = 0;
        int resId;
        if (settingsStore.isPetShelfFloor()) {
            resId = R.array.hdcameras_video_resolution_for_pet_shelf_floor;
            int videoWidth = getVideoWidth();

            // Example: a 1920-wide stream preselects POS_FULL_HD (0) and a 640-wide one POS_VGA
            // (2). A width not listed leaves item 0.
            switch (videoWidth) {
                case 640:
                    defaultSelectedItem = VideoResolutionPosition.POS_VGA.getValue();
                    break;
                case 1280:
                    defaultSelectedItem = VideoResolutionPosition.POS_HD.getValue();
                    break;
                case 1920:
                    defaultSelectedItem = VideoResolutionPosition.POS_FULL_HD.getValue();
                    break;
                default:
                    break;
            }
        } else {
            resId = R.array.hdcameras_video_resolution;

            // On this list 1280 is item 0, so it relies on the initial 0. Widths 640 and 320 map
            // to 1 and 2, matching sendResolutionRequest.
            int videoWidth = getVideoWidth();
            switch (videoWidth) {
                case 640:
                    defaultSelectedItem = 1;
                    break;
                case 320:
                    defaultSelectedItem = 2;
                    break;
                default:
                    break;
            }
        }
        showChoiceDialog(SingleChoiceDialog2.DialogType.SET105_VIDEO_RESOLUTION, defaultSelectedItem,
                getResources().getStringArray(resId));
    }

    /**
     * Works out a position in the full frame-rate order, then lets showAdjustedChoiceDialog shift
     * it for the shorter lists some types use.
     */
    private void showFrameRateDialog() {
        int defaultSelectedItem = 0;
        int resId;

        // For types two, six and seven, 3 (the 15fps position) is the fallback when the stored
        // rate matches none of the cases below.
        if (isTypeTwo() || isTypeSeven() || isTypeSix()) {
            defaultSelectedItem = 3;
        }

        int frameRate = getFrameRate();
        // Positions follow the five-item order 30, 25, 20, 15, 10 used by sendFrameRateRequest.
        // Example: 20fps gives 2 and 10fps gives 4.
        switch (frameRate) {
            case 10:
                defaultSelectedItem = 4;
                break;
            case 15:
                defaultSelectedItem = 3;
                break;
            case 20:
                defaultSelectedItem = 2;
                break;
            case 25:
                defaultSelectedItem = 1;
                break;
            case 30:
                defaultSelectedItem = 0;
                break;
            default:
                break;
        }

        if (!isTypeTwo() && !isTypeSeven() && !isTypeSix()) {

            if (!isTypeFive())
            {
                resId = R.array.hdcameras_video_frame_rate;

            }
            else
            {
                // Type five gets its own list, which sendFrameRateRequest and
                // showAdjustedChoiceDialog treat as lacking the 20fps entry.
                resId = R.array.hdcameras_video_window_frame_rate;
            }

            showAdjustedChoiceDialog(SingleChoiceDialog2.DialogType.SET106_VIDEO_FRAME_RATE, defaultSelectedItem,
                    getResources().getStringArray(resId));

        } else {
            // Types two, six and seven share one list, which the +3 and -3 shifts treat as
            // starting at 15fps.
            resId = R.array.hdcameras_video_pet_hdbaby_frame_rate;
            showAdjustedChoiceDialog(SingleChoiceDialog2.DialogType.SET106_VIDEO_FRAME_RATE, defaultSelectedItem,
                    getResources().getStringArray(resId));
        }


    }


    /**
     * Keeps the dialog in request so the selection callbacks can later read and overwrite its
     * selected index.
     */
    private void showChoiceDialog(SingleChoiceDialog2.DialogType dialogType, int selectedPosition, CharSequence[] items) {
        request = new SingleChoiceDialog2(dialogType);
        request.setSelectedIndex(selectedPosition);
        request.setItems(items);
        showDialog(request);
    }


    //Shifts the selected position to match the shorter frame rate lists
    private void showAdjustedChoiceDialog(SingleChoiceDialog2.DialogType dialogType, int selectedPosition, CharSequence[] items) {
        request = new SingleChoiceDialog2(dialogType);
        if (isTypeTwo() || isTypeSix() || isTypeSeven()) {
            request.setSelectedIndex(selectedPosition - 3);
        }
        else {
            if (isTypeFive()) {
                // With no 20fps item on type five, 15fps moves from position 3 to 2. Positions 0
                // and 1 pass through unchanged.
                if (selectedPosition == 3) {
                    selectedPosition = selectedPosition - 1;
                }
            }

            request.setSelectedIndex(selectedPosition);
        }

        request.setItems(items);
        showDialog(request);
    }


    /**
     * Falls back to 30 when there is no status, or when the "Video" object or framerate key is
     * missing, because getInt throws rather than returning a default.
     */
    private int getFrameRate() {
        int framerate = 30;

        if (videoSettings != null) {
            try {
                framerate = videoSettings.getJSONObject("Video").getInt("framerate");
            } catch (JSONException e) {
                CameraLogger.logErrorTrace(e.getMessage());
            }
        }
        return framerate;
    }

    /**
     * Returns an empty label for any width not listed, so the subtitle is blanked rather than left
     * stale.
     */
    private String getResolutionLabel() {
        String label = "";
        int videoWidth = getVideoWidth();

        switch (videoWidth) {
            case 1920:
                label = getString(R.string.hdcameras_full_hd_resolution);
                break;
            case 1280:
                label = getString(R.string.hdcameras_hd_resolution);
                break;
            case 640:
                // VGA has a separate label when the pet-shelf-floor flag is set.
                if (settingsStore.isPetShelfFloor()) {
                    label = getString(R.string.hdcameras_vga_no_bs);
                } else {
                    label = getString(R.string.hdcameras_vga);
                }
                break;
            case 320:
                label = getString(R.string.hdcameras_qvga);
                break;
            default:
                break;
        }
        return label;
    }

    /**
     * Falls back to 1280 when status is absent or lacks "Video" or width. That makes HD the row
     * shown and preselected by default.
     */
    public int getVideoWidth() {
        int constant = 1280;
        if (videoSettings != null) {
            try {
                constant = videoSettings.getJSONObject("Video").getInt("width");
            } catch (JSONException e) {
                CameraLogger.logErrorTrace(e.getMessage());
            }
        }

        return constant;
    }

    /**
     * Each type family labels only the rates its list offers. Example: type five at 20fps, or type
     * two at 30fps, yields an empty label.
     */
    private String getFrameRateLabel() {
        String label = "";
        if (isTypeTwo() || isTypeSeven() || isTypeSix()) {
            int frameRate = getFrameRate();
            switch (frameRate) {
                case 10:
                    label = getString(R.string.hdcameras_10fps);
                    break;
                case 15:
                    label = getString(R.string.hdcameras_15fps);
                    break;
                default:
                    break;
            }
        } else if (isTypeFive())
        {
            int frameRate = getFrameRate();
            switch (frameRate) {
                case 15:
                    label = getString(R.string.hdcameras_15fps);
                    break;
                case 25:
                    label = getString(R.string.hdcameras_25fps);
                    break;
                case 30:
                    label = getString(R.string.hdcameras_30fps);
                    break;
                default:
                    break;
            }
        }
        else {
            int frameRate = getFrameRate();
            switch (frameRate) {
                case 10:
                    label = getString(R.string.hdcameras_10fps);
                    break;
                case 15:
                    label = getString(R.string.hdcameras_15fps);
                    break;
                case 20:
                    label = getString(R.string.hdcameras_20fps);
                    break;
                case 25:
                    label = getString(R.string.hdcameras_25fps);
                    break;
                case 30:
                    label = getString(R.string.hdcameras_30fps);
                    break;
                default:
                    break;
            }
        }
        return label;
    }

    /**
     * Reports this screen's identifier to the settings activity.
     */
    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_SETTING;
    }


    /**
     * Row positions in the pet-shelf-floor resolution list. They are used both to preselect a row
     * and to decode the chosen row, so they must follow the array's order.
     */
    protected enum VideoResolutionPosition {
        POS_FULL_HD(0),
        POS_HD(1),
        POS_VGA(2);

        private final int value;

        VideoResolutionPosition(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Returns false when no CameraInfo is found, so an unknown camera counts as not idle.
     */
    private boolean isRecordStatusIdle() {
        CameraInfo cameraInfo = settingsStore.findCameraByIndex(settingsStore.getCameraKey(), settingsStore.getCameraNo());
        return cameraInfo != null && cameraInfo.getRecordStatus() == 0;
    }

    /**
     * Returns false when no status JSON is cached. optInt gives 0 for a missing cameraStatus,
     * which counts as not running.
     */
    private boolean isCameraNotRunning() {
        JSONObject jsonObject = settingsStore.getCameraStatusJson(settingsStore.getCameraKey(), settingsStore.getCameraNo());
        return jsonObject != null && jsonObject.optInt("cameraStatus") != 1;
    }

    /**
     * The dialog most recently opened by this fragment. Both selection callbacks read it, and a
     * null value makes them do nothing.
     */
    private SingleChoiceDialog2 request;

    @Override
    public void onWebSocketResult(WebSocketMessage message, int resultCode) {
        // Only replies to 30401, the code every send method here uses, and to 30315 are handled.
        // Anything else is logged and ignored, leaving any wait dialog open.
        if (message.getRequestCode() != 30401 &&
                message.getRequestCode() != 30315) {
            CameraLogger.logTrace("Invalid case.");
            return;
        }

        dismissProgressDialog();

        switch (resultCode) {
            case 0:
                // Redraws from the held videoSettings. The reply's data is inspected only for the
                // keys checked below.
                refreshViews();
                JSONObject json = message.getResponseData().optJSONObject("Video");
                if (json != null){
                // When the change touched height, frame rate or backlight compensation and either
                // status check fails, the recording-status dialog is shown. Both helpers return
                // false for a missing camera record, so that case also shows it.
                if (json.has("height")|| json.has("framerate") || json.has("backlightCompensation")){
                    if (!isRecordStatusIdle() || !isCameraNotRunning())
                    showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA057_RECORDING_STATUS));
                }
                }
                break;
            case 1221:
                // Code 1221 shows the in-use dialog only for 30315. For 30401 it returns after the
                // wait dialog has already been dismissed.
                if (message.getRequestCode() != 30315) {
                    return;
                }
                showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA017_OTHER_IN_USE));
                break;
            default:
                // Every other result code is passed to checkResponse.
                checkResponse(message);
        }
    }

    @Override
    protected void onStringIntChanged(String cameraKey, int cameraNo) {
        super.onStringIntChanged(cameraKey, cameraNo);

        String key = settingsStore.getCameraKey();
        int no = settingsStore.getCameraNo();

        if (TextUtils.equals(key, cameraKey)
                && no == cameraNo) {
            videoSettings = settingsStore.getCameraStatusJson(settingsStore.getCameraKey(), settingsStore.getCameraNo());
            if (videoSettings != null) {
                refreshViews();
            }
        }
    }

    @Override
    public void onIntEvent(int index) {
        CameraLogger.logTrace("click OK on diaglog fragment !!!" + index);
        if (request != null) {
            request.setSelectedIndex(index);
            if (SingleChoiceDialog2.DialogType.SET105_VIDEO_RESOLUTION.name().equals(dialogTag)) {
                sendResolutionRequest(request.getSelectedIndex());
            } else if (SingleChoiceDialog2.DialogType.SET106_VIDEO_FRAME_RATE.name().equals(dialogTag)) {
                //These types list only the lower frame rates, so the index is shifted by 3
                if (isTypeTwo() || isTypeSix() || isTypeSeven()) {
                    sendFrameRateRequest(request.getSelectedIndex() + 3);
                } else {
                    sendFrameRateRequest(request.getSelectedIndex());
                }
            }
        }
    }

    /**
     * Sends the negation of the cached upsideDown, so a tap asks for the opposite of the last
     * known state. Example: an upright camera gets "Video": {"isUpsideDown": true}.
     */
    private void sendUpsideDownRequest() {

        JSONObject upsideDown = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("cameraNo", settingsStore.getCameraNo());
            upsideDown.put("isUpsideDown", !this.upsideDown);
            data.put("Video", upsideDown);
            // The wait dialog appears only once the body is built, and onWebSocketResult dismisses
            // it on a 30401 reply.
            showPleaseWait();
            sendRequest(30401, data);
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    private void sendBacklightRequest() {

        JSONObject hdrCompObject = new JSONObject();
        JSONObject data = new JSONObject();
        // A cached 0 asks for 1, and any other value, including 1, asks for 0.
        int state = backlightCompensation == 0 ? 1 :0;
        try {
            data.put("cameraNo", settingsStore.getCameraNo());
            hdrCompObject.put("backlightCompensation", state);
            data.put("Video", hdrCompObject);
            showPleaseWait();
            sendRequest(30401, data);
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    /**
     * Turns a full-order index (0 to 4) into frames per second and sends it. Callers for types
     * two, six and seven have already added 3.
     */
    private void sendFrameRateRequest(int selectedIndex) {
        int frameRate;
        //Initialising default value based on type
        int defaultFrameRate = 30;
        // The type-based default is used only for indexes outside 0 to 4.
        if (isTypeTwo() || isTypeSeven() || isTypeSix()) {
            defaultFrameRate = 15;
        }

        //Type five has no 20fps item, so its index 2 is mapped to index 3 (15fps)
        if (isTypeFive())
        {
            if (selectedIndex == 2)
            {
                selectedIndex = selectedIndex + 1;
            }
        }

        // Example: a type-two pick of row 1 arrives as 4 and sends 10fps. A type-five pick of row
        // 2 becomes 3 and sends 15fps.
        switch (selectedIndex) {
            case 0:
                frameRate = 30;
                break;
            case 1:
                frameRate = 25;
                break;
            case 2:
                frameRate = 20;
                break;
            case 3:
                frameRate = 15;
                break;
            case 4:
                frameRate = 10;
                break;
            default:
                frameRate = defaultFrameRate;
                break;
        }

        JSONObject frameRateObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("cameraNo", settingsStore.getCameraNo());
            frameRateObject.put("framerate", frameRate);
            data.put("Video", frameRateObject);
            showPleaseWait();
            sendRequest(30401, data);
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    /**
     * Decodes the chosen row into width and height with the same list choice showResolutionDialog
     * made, then sends both in one request.
     */
    private void sendResolutionRequest(int selectedIndex) {
        int width;
        int height;
            // The pet-shelf-floor list follows VideoResolutionPosition, and an unknown row falls
            // back to 1280x720.
            if (settingsStore.isPetShelfFloor()) {
                if (selectedIndex == VideoResolutionPosition.POS_FULL_HD.getValue()) {
                    width = 1920;
                    height = 1080;
                } else if (selectedIndex == VideoResolutionPosition.POS_HD.getValue()) {
                    width = 1280;
                    height = 720;
                } else if (selectedIndex == VideoResolutionPosition.POS_VGA.getValue()) {
                    width = 640;
                    height = 480;
                }//Default wide 1280 and height = 720
                else {
                    width = 1280;
                    height = 720;
                }
            }
            else {
                // Rows follow the standard list: 0 is 1280x720, 1 is 640x352 and 2 is 320x176.
                switch (selectedIndex) {
                    case 0:
                        width = 1280;
                        height = 720;
                        break;
                    case 1:
                        width = 640;
                        height = 352;
                        break;
                    case 2:
                        width = 320;
                        height = 176;
                        break;
                    default:
                        width = 1280;
                        height = 720;
                        break;
                }
            }

        JSONObject resolutionObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("cameraNo", settingsStore.getCameraNo());
            // A height key in this request is one of the keys onWebSocketResult looks for before
            // running the recording-status check.
            resolutionObject.put("height", height);
            resolutionObject.put("width", width);
            data.put("Video", resolutionObject);
            showPleaseWait();
            sendRequest(30401, data);
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    @Override
    protected void onRemoteLoginStart() {
        super.onRemoteLoginStart();

        if (settingsStore.isBrightnessAvailable(settingsStore.getCameraKey())){
            changeSettingItem(HdcamerasSettingActivity.SettingScreen.SETTING_CAMERA_VIDEO_BRIGHTNESS);
        }

    }

    /**
     * Same index mapping as onIntEvent. The row stored in request is sent only on the
     * positive button.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        if (which != DialogInterface.BUTTON_POSITIVE) {
            // Cancel action;
            return;
        }
        if (request == null) return;
        if (SingleChoiceDialog2.DialogType.SET105_VIDEO_RESOLUTION.name().equals(dialogTag)) {
            sendResolutionRequest(request.getSelectedIndex());
        } else if (SingleChoiceDialog2.DialogType.SET106_VIDEO_FRAME_RATE.name().equals(dialogTag)) {
            // These types see a list starting at 15fps, so the row is shifted back into the full
            // order before sending.
            if (isTypeTwo() || isTypeSix() || isTypeSeven()) {
                sendFrameRateRequest(request.getSelectedIndex() + 3);
            } else {
                sendFrameRateRequest(request.getSelectedIndex());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.brightness:
                changeSettingItem(HdcamerasSettingActivity.SettingScreen.SETTING_CAMERA_VIDEO_BRIGHTNESS);
                break;
            case R.id.switchBitRateLevel:
                toggleBitRate();
                break;
            case R.id.videoResolution:
                showResolutionDialog();
                break;
            case R.id.videoFrameRate:
                showFrameRateDialog();
                break;
            case R.id.switchUpsideDown:
                // A ToggleButton flips itself when tapped. Resetting it to the cached state means
                // the switch changes only when refreshViews later reads the camera's new value.
                upsideDownSwitch.setChecked(upsideDown);
                sendUpsideDownRequest();
                break;
            case R.id.imgHDRHelp:
                showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA243_HDR_HELP));
                break;
            case R.id.switchHDR:
                // Reverted for the same reason as the upside-down switch, and the request then
                // asks for the opposite state.
                hdrSwitch.setChecked(backlightCompensation == 1);
                sendBacklightRequest();
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the rows and switches, hides rows by camera type, registers this fragment as click
     * listener, and then loads status if one is cached.
     */
    private void bindViews(View rootView) {
        LinearLayout brightness = (LinearLayout) rootView.findViewById(R.id.brightness);
        View mVideoResolution = rootView.findViewById(R.id.videoResolution);
        View mVideoFrameRate = rootView.findViewById(R.id.videoFrameRate);

        // The brightness row reuses a generic item layout, so its title is set in code.
        TextView title = (TextView) brightness.findViewById(R.id.itemSettings);
        title.setText(getString(R.string.hdcameras_camera_brightness));

        resolutionSubtitle = (TextView) mVideoResolution.findViewById(R.id.resolutionSubtitle);
        frameRateSubtitle = (TextView) mVideoFrameRate.findViewById(R.id.frameRateSubtitle);
        bitRateSwitch = (ToggleButton) rootView.findViewById(R.id.switchBitRateLevel);

        //upside-down setting item for shelf cameras.
        upsideDownView = (LinearLayout) rootView.findViewById(R.id.hdcameras_shelf_upside_down_view);
        upsideDownDivider = (View)rootView.findViewById(R.id.hdcameras_shelf_divider);
        upsideDownSwitch = (ToggleButton) rootView.findViewById(R.id.switchUpsideDown);
        upsideDownSwitch.setOnClickListener(this);

        hdrLayout = (LinearLayout) rootView.findViewById(R.id.ln_layout_hdr);
        hdrDivider= (View)rootView.findViewById(R.id.hdcameras_divider_hdr);
        hdrHelpImage = (ImageView) rootView.findViewById(R.id.imgHDRHelp);
        hdrSwitch = (ToggleButton) rootView.findViewById(R.id.switchHDR);

        // Types two, six and seven have their frame-rate row and its divider hidden.
        if (isTypeTwo() || isTypeSix() || isTypeSeven()) {
            mVideoFrameRate.setVisibility(View.GONE);
            rootView.findViewById(R.id.hdcameras_divider_frame_rate).setVisibility(View.GONE);
        }
        // HDR setting item only for type five
        if (isTypeFive())
        {
            // The HDR row and divider are shown only for type five, matching the HDR handling in
            // refreshViews.
            hdrLayout.setVisibility(View.VISIBLE);
            hdrDivider.setVisibility(View.VISIBLE);
        }
        else {
            hdrLayout.setVisibility(View.GONE);
            hdrDivider.setVisibility(View.GONE);
        }

        // Each listener is this fragment, so all taps arrive in onClick(View), which tells them
        // apart by view id.
        bitRateSwitch.setOnClickListener(this);
        mVideoResolution.setOnClickListener(this);
        mVideoFrameRate.setOnClickListener(this);
        brightness.setOnClickListener(this);
        hdrHelpImage.setOnClickListener(this);
        hdrSwitch.setOnClickListener(this);

        // With no cached status the wait dialog is shown. The views are filled later, when
        // onStringIntChanged delivers status for this camera.
        videoSettings = settingsStore.getCameraStatusJson(settingsStore.getCameraKey(), settingsStore.getCameraNo());
        if (videoSettings != null) {
            refreshViews();
        } else {
            showPleaseWait();
        }
    }

    /**
     * Only inflates the layout and sets up the action bar. Finding and wiring views waits for
     * onViewCreated.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hdcameras_setting_camera_video_2,
                container, false);

        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_CAMERA_VIDEO);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding here means the inflated view tree exists, and bindViews may show status at once
        // or show the wait dialog.
        bindViews(view);
    }
}
